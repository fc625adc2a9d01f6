/*
 * Serializable holder for one attachment URL, which stays null until setUrl is called.
 */
package com.garralin.cloudquery_cqhxjs.entity;

import java.io.Serializable;

/**
 * 附件：地址
 */
public class AttchBean implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
