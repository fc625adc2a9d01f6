/*
 * Extends TaskPrj with a project's number, region code and name, address, description, source and
 * classification ints, and a flag for whether the current user created it. All of these are plain
 * get/set fields with no validation or cross-checks.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import java.io.Serializable;

/**
 * 信访举报项目
 */
public class TaskXfjbPrj extends TaskPrj implements Serializable {
    private String code; // 项目编号
    private String xzqdm; // 行政区代码
    private String xzqmc; // 行政区名称
    private String address; // 地址
    private String desc; // 描述
    /**
     * source and sourceType are bare int codes whose meanings are not defined in this class.
     */
    private int source; // 来源
    private int sourceType; // 来源类型
    /**
     * level and type carry no comment or defined codes here, and unset int fields read as 0.
     */
    private int level;
    private int type;
    private boolean isMyCreate; // 是否我创建的

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The boolean follows bean naming for a property called myCreate, so the getter is isMyCreate
     * and the setter is setMyCreate.
     */
    public boolean isMyCreate() {
        return isMyCreate;
    }

    public void setMyCreate(boolean myCreate) {
        isMyCreate = myCreate;
    }
}
