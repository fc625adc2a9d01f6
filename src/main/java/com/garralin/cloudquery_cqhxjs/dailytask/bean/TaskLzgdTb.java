/*
 * Holds one record's values as plain fields behind getter and setter pairs, with no validation and
 * no derived values; it extends Gallery and adds Serializable. Most fields fall into two parallel
 * groups with the prefixes syzt_ and jszt_, each carrying identity-number, phone, occupation,
 * ethnicity and political-status text, followed by land and building fields and a few flags.
 * Setters store the argument as given, so null, empty or malformed values pass through unchanged,
 * and each getter returns exactly what was last written.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class's structure; changing its
 * members can stop instances serialized before the change from deserializing.
 */
public class TaskLzgdTb extends Gallery implements Serializable {

    private String xmjszgbm;

    /**
     * The syzt_ fields are declared in two runs: these three and a later run starting at
     * syzt_zzmm. The jszt_ group repeats several of the same suffixes (sfzh, sjh, zy, mz, zzmm)
     * under its own prefix, and the two sets are stored independently of each other.
     */
    private String syzt_sfzh; //身份证号
    private String syzt_sjh; //手机号
    private String syzt;
    /**
     * All jszt_ fields are declared together from here through jszt_syzt_sfyz.
     */
    private String jszt_sfzh; //身份证号
    private String jszt_sjh; //手机号
    private String jszt_frdb;
    private String jszt_frdbsfzh;
    private String jszt;
    private String jszt_jszjly;
    /**
     * Like every boolean here, this defaults to false, so a record where it was never set reads
     * the same as one explicitly set to false.
     */
    private boolean jszt_sfbccm;
    private String jszt_tyshxydm; //统一社会信用代码
    private String jszt_zy; //职业
    private String jszt_mz; //民族
    private String jszt_zzmm; //政治面貌
    private String jszt_xz;
    /**
     * jszt_syzt_sfyz and syzt_jszt_gx are the only names that combine both prefixes; each is an
     * independent value, and nothing here keeps it consistent with the fields of either group.
     */
    private boolean jszt_syzt_sfyz;
    private String tdly; //土地来源
    private String fwsyqk; //房屋使用情况
    private String wysm;
    private String fwlb; //房屋类别
    private String fwjsyj; //房屋建设依据
    private String fwjtyt;
    /**
     * A double defaulting to 0.0, so an unset area cannot be told from a zero one; as binary
     * floating point it cannot hold values such as 0.1 exactly, which matters if the value is
     * compared for equality or summed.
     */
    private double fwjzmj; //房屋建筑面积
    /**
     * jgsj and kgsj are raw strings: this class does no date parsing, no format check and no check
     * that kgsj comes before jgsj.
     */
    private String jgsj; //竣工时间
    private String kgsj; //开工时间
    private String syzt_zzmm; //政治面貌
    private String syzt_zy; //职业
    private String syzt_mz; //民族
    private String syzt_qdfwfs;
    private boolean syzt_bccm;
    private String syzt_jszt_gx;
    /**
     * jslx and cs are ints that default to 0, so 0 is also what a record reports when they were
     * never set.
     */
    private int jslx; //建设类型
    private boolean sfjyfw;
    private String jszk; //建设状况
    private boolean ismain;
    private int cs;
    private String jfyy;
    private boolean needhc;

    public int getCs() {
        return cs;
    }

    public String getFwjsyj() {
        return fwjsyj;
    }

    public String getFwjtyt() {
        return fwjtyt;
    }

    public double getFwjzmj() {
        return fwjzmj;
    }

    public String getFwlb() {
        return fwlb;
    }

    public String getFwsyqk() {
        return fwsyqk;
    }

    public String getJfyy() {
        return jfyy;
    }

    public String getJgsj() {
        return jgsj;
    }

    public int getJslx() {
        return jslx;
    }

    public String getJszk() {
        return jszk;
    }

    public String getJszt() {
        return jszt;
    }

    public String getJszt_frdb() {
        return jszt_frdb;
    }

    public String getJszt_frdbsfzh() {
        return jszt_frdbsfzh;
    }

    public String getJszt_jszjly() {
        return jszt_jszjly;
    }

    public String getJszt_mz() {
        return jszt_mz;
    }

    public String getJszt_sfzh() {
        return jszt_sfzh;
    }

    public String getJszt_sjh() {
        return jszt_sjh;
    }

    public String getJszt_tyshxydm() {
        return jszt_tyshxydm;
    }

    public String getJszt_xz() {
        return jszt_xz;
    }

    public String getJszt_zy() {
        return jszt_zy;
    }

    public String getJszt_zzmm() {
        return jszt_zzmm;
    }

    public String getKgsj() {
        return kgsj;
    }

    public String getSyzt() {
        return syzt;
    }

    public String getSyzt_jszt_gx() {
        return syzt_jszt_gx;
    }

    public String getSyzt_mz() {
        return syzt_mz;
    }

    public String getSyzt_qdfwfs() {
        return syzt_qdfwfs;
    }

    public String getSyzt_sfzh() {
        return syzt_sfzh;
    }

    public String getSyzt_sjh() {
        return syzt_sjh;
    }

    public String getSyzt_zy() {
        return syzt_zy;
    }

    public String getSyzt_zzmm() {
        return syzt_zzmm;
    }

    public String getTdly() {
        return tdly;
    }

    public String getWysm() {
        return wysm;
    }

    public String getXmjszgbm() {
        return xmjszgbm;
    }

    public boolean isJszt_sfbccm() {
        return jszt_sfbccm;
    }

    public boolean isJszt_syzt_sfyz() {
        return jszt_syzt_sfyz;
    }

    public boolean isNeedhc() {
        return needhc;
    }

    public boolean isSfjyfw() {
        return sfjyfw;
    }

    public boolean isSyzt_bccm() {
        return syzt_bccm;
    }

    /**
     * The flag is read with ismain() but written with setIsmain(), so a search for either name
     * alone misses the other accessor.
     */
    public boolean ismain() {
        return ismain;
    }

    public void setCs(int cs) {
        this.cs = cs;
    }

    public void setFwjsyj(String fwjsyj) {
        this.fwjsyj = fwjsyj;
    }

    public void setFwjtyt(String fwjtyt) {
        this.fwjtyt = fwjtyt;
    }

    /**
     * Accepts any double, including negatives, infinities and NaN; no range check is made.
     */
    public void setFwjzmj(double fwjzmj) {
        this.fwjzmj = fwjzmj;
    }

    public void setFwlb(String fwlb) {
        this.fwlb = fwlb;
    }

    public void setFwsyqk(String fwsyqk) {
        this.fwsyqk = fwsyqk;
    }

    public void setIsmain(boolean ismain) {
        this.ismain = ismain;
    }

    public void setJfyy(String jfyy) {
        this.jfyy = jfyy;
    }

    public void setJgsj(String jgsj) {
        this.jgsj = jgsj;
    }

    public void setJslx(int jslx) {
        this.jslx = jslx;
    }

    public void setJszk(String jszk) {
        this.jszk = jszk;
    }

    public void setJszt(String jszt) {
        this.jszt = jszt;
    }

    public void setJszt_frdb(String jszt_frdb) {
        this.jszt_frdb = jszt_frdb;
    }

    public void setJszt_frdbsfzh(String jszt_frdbsfzh) {
        this.jszt_frdbsfzh = jszt_frdbsfzh;
    }

    public void setJszt_jszjly(String jszt_jszjly) {
        this.jszt_jszjly = jszt_jszjly;
    }

    public void setJszt_mz(String jszt_mz) {
        this.jszt_mz = jszt_mz;
    }

    public void setJszt_sfbccm(boolean jszt_sfbccm) {
        this.jszt_sfbccm = jszt_sfbccm;
    }

    public void setJszt_sfzh(String jszt_sfzh) {
        this.jszt_sfzh = jszt_sfzh;
    }

    public void setJszt_sjh(String jszt_sjh) {
        this.jszt_sjh = jszt_sjh;
    }

    public void setJszt_syzt_sfyz(boolean jszt_syzt_sfyz) {
        this.jszt_syzt_sfyz = jszt_syzt_sfyz;
    }

    public void setJszt_tyshxydm(String jszt_tyshxydm) {
        this.jszt_tyshxydm = jszt_tyshxydm;
    }

    public void setJszt_xz(String jszt_xz) {
        this.jszt_xz = jszt_xz;
    }

    public void setJszt_zy(String jszt_zy) {
        this.jszt_zy = jszt_zy;
    }

    public void setJszt_zzmm(String jszt_zzmm) {
        this.jszt_zzmm = jszt_zzmm;
    }

    public void setKgsj(String kgsj) {
        this.kgsj = kgsj;
    }

    public void setNeedhc(boolean needhc) {
        this.needhc = needhc;
    }

    public void setSfjyfw(boolean sfjyfw) {
        this.sfjyfw = sfjyfw;
    }

    public void setSyzt(String syzt) {
        this.syzt = syzt;
    }

    public void setSyzt_bccm(boolean syzt_bccm) {
        this.syzt_bccm = syzt_bccm;
    }

    public void setSyzt_jszt_gx(String syzt_jszt_gx) {
        this.syzt_jszt_gx = syzt_jszt_gx;
    }

    public void setSyzt_mz(String syzt_mz) {
        this.syzt_mz = syzt_mz;
    }

    public void setSyzt_qdfwfs(String syzt_qdfwfs) {
        this.syzt_qdfwfs = syzt_qdfwfs;
    }

    public void setSyzt_sfzh(String syzt_sfzh) {
        this.syzt_sfzh = syzt_sfzh;
    }

    public void setSyzt_sjh(String syzt_sjh) {
        this.syzt_sjh = syzt_sjh;
    }

    public void setSyzt_zy(String syzt_zy) {
        this.syzt_zy = syzt_zy;
    }

    public void setSyzt_zzmm(String syzt_zzmm) {
        this.syzt_zzmm = syzt_zzmm;
    }

    public void setTdly(String tdly) {
        this.tdly = tdly;
    }

    public void setWysm(String wysm) {
        this.wysm = wysm;
    }

    public void setXmjszgbm(String xmjszgbm) {
        this.xmjszgbm = xmjszgbm;
    }
}
