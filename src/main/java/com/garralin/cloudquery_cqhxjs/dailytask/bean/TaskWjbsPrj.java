/*
 * Extends TaskPrj with three extra strings, so it inherits all of TaskPrj's fields, state helpers
 * and Serializable support; the new fields are plain stored values with no checks.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class TaskWjbsPrj extends TaskPrj {
    private String stqlx;
    private String zl; //坐落
    private String xfjbPrjId;

    public String getStqlx() {
        return stqlx;
    }

    public String getXfjbPrjId() {
        return xfjbPrjId;
    }

    public String getZl() {
        return zl;
    }

    public void setStqlx(String stqlx) {
        this.stqlx = stqlx;
    }

    public void setXfjbPrjId(String xfjbPrjId) {
        this.xfjbPrjId = xfjbPrjId;
    }

    public void setZl(String zl) {
        this.zl = zl;
    }
}
