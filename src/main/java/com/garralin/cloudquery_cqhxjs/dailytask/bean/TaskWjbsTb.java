/*
 * Adds text-only fields to Gallery for one record. Every field is a String, so no numeric parsing
 * or validation happens here and any text or null is accepted.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;

/**
 * Unlike TaskLzgdTb, this class does not itself declare Serializable.
 */
public class TaskWjbsTb extends Gallery {
    private String bslx;
    /**
     * jsmj is held as text, not a number, so callers must parse it before doing any arithmetic and
     * decide how to treat null or malformed values.
     */
    private String jsmj; //建设面积
    private String jssl;
    private String rzmj;
    private String rzsl;
    private String wyhcjl;
    private String xmyt; //项目用途
    private String ysmj;
    private String yssl;

    public String getBslx() {
        return bslx;
    }

    public String getJsmj() {
        return jsmj;
    }

    public String getJssl() {
        return jssl;
    }

    public String getRzmj() {
        return rzmj;
    }

    public String getRzsl() {
        return rzsl;
    }

    public String getWyhcjl() {
        return wyhcjl;
    }

    public String getXmyt() {
        return xmyt;
    }

    public String getYsmj() {
        return ysmj;
    }

    public String getYssl() {
        return yssl;
    }

    public void setBslx(String bslx) {
        this.bslx = bslx;
    }

    public void setJsmj(String jsmj) {
        this.jsmj = jsmj;
    }

    public void setJssl(String jssl) {
        this.jssl = jssl;
    }

    public void setRzmj(String rzmj) {
        this.rzmj = rzmj;
    }

    public void setRzsl(String rzsl) {
        this.rzsl = rzsl;
    }

    public void setWyhcjl(String wyhcjl) {
        this.wyhcjl = wyhcjl;
    }

    public void setXmyt(String xmyt) {
        this.xmyt = xmyt;
    }

    public void setYsmj(String ysmj) {
        this.ysmj = ysmj;
    }

    public void setYssl(String yssl) {
        this.yssl = yssl;
    }
}
