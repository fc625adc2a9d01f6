/*
 * Plain holder for the two strings bsm and wtbh, with getters and setters; both start as null and
 * are never checked.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class DczfBackEntity {
    private String bsm;
    private String wtbh;

    public String getBsm() {
        return bsm;
    }

    public String getWtbh() {
        return wtbh;
    }

    public void setBsm(String bsm) {
        this.bsm = bsm;
    }

    public void setWtbh(String wtbh) {
        this.wtbh = wtbh;
    }
}
