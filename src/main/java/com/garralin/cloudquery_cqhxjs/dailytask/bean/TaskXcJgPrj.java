/*
 * Extends TaskPrj with three plain strings and keeps all inherited state, ownership and
 * serialization behaviour; setZone and the other setters store their argument unchanged, null
 * included.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class TaskXcJgPrj extends TaskPrj {
    private String xclx;
    private String zone;
    private String bz;

    public String getBz() {
        return bz;
    }

    public String getXclx() {
        return xclx;
    }

    public String getZone() {
        return zone;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public void setXclx(String xclx) {
        this.xclx = xclx;
    }

    public void setZone(String zone) {
        this.zone =zone;
    }
}
