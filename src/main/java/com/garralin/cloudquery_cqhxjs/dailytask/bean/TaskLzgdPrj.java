/*
 * Holds one task entry as a mutable bean extending TaskPrj, with String, int and boolean fields
 * that plain accessors store and return unchanged. It shares eleven of its thirteen fields by name
 * with TaskJflzPrj and adds yhlevel and yhxzqdm. It lacks updatetime, submittime, sjbh, zu, shape,
 * shapeG, mph and requestid, so the two classes are not interchangeable.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import java.io.Serializable;

public class TaskLzgdPrj extends TaskPrj implements Serializable {

    /**
     * These have the same values as the TYPE_ constants on TaskJflzPrj, so a type string set from
     * either class is equal, under equals, to the matching constant of the other.
     */
    public static final String TYPE_TB = "TB";
    public static final String TYPE_FW = "FW";

    private String type;//类型
    private String result;
    private String fwzl;//房屋坐落
    private String tbbh;//图斑编号
    private String xzqmc;//行政区名称
    private String xzqdm;//行政区代码
    private String xzqdmsys;
    private int mpjg;

    /**
     * yhlevel defaults to 0 and yhxzqdm to null; each is set only through its own setter, and
     * nothing checks one against the other.
     */
    private int yhlevel;
    private String yhxzqdm;
    private int sffz;
    private String sjpc;//数据批次
    private boolean ismycreate;//是否我创建

    public String getFwzl() {
        return fwzl;
    }

    public int getMpjg() {
        return mpjg;
    }

    public String getResult() {
        return result;
    }

    public int getSffz() {
        return sffz;
    }

    public String getSjpc() {
        return sjpc;
    }

    public String getTbbh() {
        return tbbh;
    }

    public String getType() {
        return type;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public String getXzqdmsys() {
        return xzqdmsys;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public int getYhlevel() {
        return yhlevel;
    }

    public String getYhxzqdm() {
        return yhxzqdm;
    }

    public boolean ismycreate() {
        return ismycreate;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public void setIsmycreate(boolean ismycreate) {
        this.ismycreate = ismycreate;
    }

    public void setMpjg(int mpjg) {
        this.mpjg = mpjg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSffz(int sffz) {
        this.sffz = sffz;
    }

    public void setSjpc(String sjpc) {
        this.sjpc = sjpc;
    }

    public void setTbbh(String tbbh) {
        this.tbbh = tbbh;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public void setXzqdmsys(String xzqdmsys) {
        this.xzqdmsys = xzqdmsys;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }

    public void setYhlevel(int yhlevel) {
        this.yhlevel = yhlevel;
    }

    public void setYhxzqdm(String yhxzqdm) {
        this.yhxzqdm = yhxzqdm;
    }
}
