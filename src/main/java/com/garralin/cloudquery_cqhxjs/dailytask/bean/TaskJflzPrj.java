/*
 * Describes one task entry as a mutable bean built on TaskPrj, adding String, int and boolean
 * fields that are each stored and returned unchanged by a plain getter and setter. The class
 * exposes TYPE_TB and TYPE_FW constants, yet setType stores any String it is given. Code that
 * branches on type should compare it with equals against these constants and handle null or other
 * values.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import java.io.Serializable;

public class TaskJflzPrj extends TaskPrj implements Serializable {

    /**
     * These are compile-time constants, so their values are inlined into the classes that use
     * them; changing one here means recompiling those callers too.
     */
    public static final String TYPE_TB = "TB";
    public static final String TYPE_FW = "FW";

    private String updatetime;//更新时间
    private String submittime;//提交时间
    private boolean ismycreate;//是否我创建
    private String type;//类型
    private String result;
    private String fwzl;//房屋坐落
    private String tbbh;//图斑编号
    private String xzqmc;//行政区名称
    private String xzqdm;//行政区代码
    private String xzqdmsys;
    /**
     * mpjg and sffz are ints that default to 0, so a fresh object cannot tell an explicit 0 from a
     * value never set.
     */
    private int mpjg;
    private int sffz;
    private String sjpc;//数据批次
    private String sjbh;
    private String zu;//组

    /**
     * shape and shapeG are opaque Strings here; no geometry is parsed or checked, so malformed
     * text is found only by whatever code later reads it.
     */
    private String shape;
    private String shapeG;
    private String mph;
    private String requestid;



    public String getFwzl() {
        return fwzl;
    }

    public String getMph() {
        return mph;
    }

    public int getMpjg() {
        return mpjg;
    }

    public String getRequestid() {
        return requestid;
    }

    public String getResult() {
        return result;
    }

    public int getSffz() {
        return sffz;
    }

    public String getShape() {
        return shape;
    }

    public String getShapeG() {
        return shapeG;
    }

    public String getSjbh() {
        return sjbh;
    }

    public String getSjpc() {
        return sjpc;
    }

    public String getSubmittime() {
        return submittime;
    }

    public String getTbbh() {
        return tbbh;
    }

    public String getType() {
        return type;
    }

    public String getUpdatetime() {
        return updatetime;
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

    public String getZu() {
        return zu;
    }

    /**
     * The flag is read through ismycreate() and stays false until setIsmycreate(true) is called.
     */
    public boolean ismycreate() {
        return ismycreate;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public void setIsmycreate(boolean ismycreate) {
        this.ismycreate = ismycreate;
    }

    public void setMph(String mph) {
        this.mph = mph;
    }

    public void setMpjg(int mpjg) {
        this.mpjg = mpjg;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSffz(int sffz) {
        this.sffz = sffz;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    /**
     * The parameter is spelled shapeg but is assigned to the shapeG field; there is no separate
     * lowercase field.
     */
    public void setShapeG(String shapeg) {
        this.shapeG = shapeg;
    }

    public void setSjbh(String sjbh) {
        this.sjbh = sjbh;
    }

    public void setSjpc(String sjpc) {
        this.sjpc = sjpc;
    }

    public void setSubmittime(String submittime) {
        this.submittime = submittime;
    }

    public void setTbbh(String tbbh) {
        this.tbbh = tbbh;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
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

    public void setZu(String zu) {
        this.zu = zu;
    }


}
