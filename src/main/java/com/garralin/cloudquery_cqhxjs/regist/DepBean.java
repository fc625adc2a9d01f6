/*
 * Serializable bean for an organization unit that keeps every field as a String behind plain
 * getters and setters, with no validation or defaults, so each field stays null until it is set.
 */
package com.garralin.cloudquery_cqhxjs.regist;

import java.io.Serializable;

/**
 * 单位（组织机构）
 */
public class DepBean implements Serializable {

    /**
     * Being Serializable, an instance can be put into an Intent extra or a Bundle as a whole.
     */
    private String name;
    private String code;
    private String description;
    private String email;
    private String id;
    /**
     * Here level is a String, unlike RegionBean's int level, so compare it as text or parse it
     * first.
     */
    private String level;
    private String phone;
    private String pid;
    /**
     * Kept as raw text; no date parsing happens in this class.
     */
    private String registerTime;
    /**
     * A String rather than a numeric code, so compare it with equals.
     */
    private String state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
