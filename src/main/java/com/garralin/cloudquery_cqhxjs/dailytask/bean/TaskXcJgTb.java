/*
 * Adds three string fields to Gallery, each with a plain getter and setter that store and return
 * the value unchanged, null included; nothing here validates them or links them to each other.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;

public class TaskXcJgTb extends Gallery {
    private String wylx;
    private String wyjg;
    private String wyjl;

    public String getWyjg() {
        return wyjg;
    }

    public String getWyjl() {
        return wyjl;
    }

    public String getWylx() {
        return wylx;
    }

    public void setWyjg(String wyjg) {
        this.wyjg = wyjg;
    }

    public void setWyjl(String wyjl) {
        this.wyjl = wyjl;
    }

    public void setWylx(String wylx) {
        this.wylx = wylx;
    }
}
