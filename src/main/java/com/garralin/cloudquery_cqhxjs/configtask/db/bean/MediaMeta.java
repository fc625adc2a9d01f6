/*
 * One name-value pair recorded for a certificate photo, built empty for setters or with both
 * values at once; nothing here validates either string.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

/**
 * 证书照片的一项著录信息：名称和填写的值
 */
public class MediaMeta {
    private String name;
    private String value;

    public MediaMeta() {
    }

    public MediaMeta(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
