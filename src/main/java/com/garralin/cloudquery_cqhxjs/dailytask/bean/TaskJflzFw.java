/*
 * Carries one record of field data about a single building as a plain mutable bean: it extends
 * Gallery and adds dozens of private fields, each read and written through a getter and setter
 * with no checks or conversion. Nothing is computed or validated here, so every value comes back
 * exactly as a caller stored it. Unset fields keep Java defaults: null for String, 0 for int, 0.0
 * for double and false for boolean. The class is Serializable without a declared serialVersionUID,
 * so the runtime derives one from the class shape. Adding, removing or retyping a field can change
 * that value, and older serialized copies then fail to deserialize.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;

import java.io.Serializable;

/**
 * Subclassing Gallery lets these records be handled wherever a Gallery is accepted, with the
 * fields below carried in addition to any the parent holds.
 */
public class TaskJflzFw extends Gallery implements Serializable {
    private String jszt;//建设状态
    private String fwxs;//房屋形式
    private String fwzl;//房屋坐落
    /**
     * needhc and ismain are the only boolean fields here, so an object whose setters for them were
     * never called reports false for both.
     */
    private boolean needhc;//是否需要核查
    private String xmlx;//项目类型
    /**
     * status is a bare int with no constants or range check in this class; whatever code sets it
     * decides what each number means.
     */
    private int status;//状态
    /**
     * Areas and other measures are doubles, so sums carry binary rounding: 0.1 + 0.2 gives
     * 0.30000000000000004, which is why comparing such values with == is unreliable.
     */
    private double cgbdqfddzjdmj;
    private int bzgdzfwjsqdgzzt;
    private String bcsm;
    private String fwlb;//房屋类别
    private String jszt_xz;
    private boolean ismain;
    /**
     * The time fields (kgsj, jgsj, dcsj, updatetime, submittime) are plain Strings and are never
     * parsed. Their format is whatever the setter received, and sorting them as text matches time
     * order only if every value uses the same fixed-width layout.
     */
    private String kgsj;//开工时间
    private String fwjsyj;//房屋建设依据
    private int jszt_sfbccm;
    private int cs;//层数
    private String jgsj;//竣工时间
    private String tdqdfs;//取得方式
    /**
     * Kept as a String, so leading zeros and any non-digit characters survive exactly, which a
     * numeric field would lose.
     */
    private String grsfzh;//个人身份证号
    private String lyqk;
    private String fwjtyt;
    private int jslx;//建设类型
    private int fysfsl;
    private String hsjg;
    /**
     * Unlike the int fields nearby, this one is a String, as are sfcz and sfysqblsx, so tests on
     * it need equals rather than a numeric comparison and must allow for null.
     */
    private String sffhyhyzzc;//是否符合一户一宅政策
    /**
     * Nothing ties fwmj to fwzdmj or to the other area fields; each is set on its own and any
     * double, negative included, is stored.
     */
    private double fwmj;//房屋面积
    private String bmmc;//部门名称
    private String jfyy;
    private double zygdmj;
    private String xmmc;//项目名称
    private String wflx;//违法类型
    private String grxm;//个人姓名
    private String hzxm;//户主姓名
    private double czmj;
    private int zygdlx;
    /**
     * Int fields such as this one accept any value; code that treats one as a yes/no switch must
     * decide for itself how to read numbers other than 0 and 1.
     */
    private int sfwyjjbnt;
    private String dcsj;//调查时间
    private String dcrymc;//调查人员名称
    private String dwmc;//单位名称
    /**
     * updatetime, submittime, sjbh, sjpc and fwzl also appear on TaskJflzPrj; each object keeps
     * its own copy and nothing in either class copies values across or keeps them in step.
     */
    private String updatetime;//更新时间
    private String submittime;//提交时间
    private String jszk;
    private String sjbh;
    private int ydsxqk;
    private double zyyjjbntmj;
    private int ybcncpdscxg;
    private int yhdzyy;
    private String jszt_zzmm;
    private String fhtdlyztghqk;//符合土地利用总体规划情况
    private int sfbxzcf;//是否被行政处罚
    private String sjpc;//数据批次
    private int sffpxm;
    private int myhfhgydsxyy;
    private String sfcz;//是否出租
    private int sfczspdz;
    private int sfss;
    private String sfysqblsx;//是否已申请办理手续
    private String fhcxghqk;//符合城乡规划情况
    private double qztdmj;
    private String xmjszgbm;//项目建设主管部门
    private double fwzdmj;//房屋占地面积
    private int sfsjbmymqyq;


    /**
     * Getters return the stored reference or value directly; for Strings that is the same object
     * the setter received, which causes no sharing problems because String is immutable.
     */
    public String getBcsm() {
        return bcsm;
    }

    public String getBmmc() {
        return bmmc;
    }

    public int getBzgdzfwjsqdgzzt() {
        return bzgdzfwjsqdgzzt;
    }

    public double getCgbdqfddzjdmj() {
        return cgbdqfddzjdmj;
    }

    public int getCs() {
        return cs;
    }

    public double getCzmj() {
        return czmj;
    }

    public String getDcrymc() {
        return dcrymc;
    }

    public String getDcsj() {
        return dcsj;
    }

    public String getDwmc() {
        return dwmc;
    }

    public String getFhcxghqk() {
        return fhcxghqk;
    }

    public String getFhtdlyztghqk() {
        return fhtdlyztghqk;
    }

    public String getFwjsyj() {
        return fwjsyj;
    }

    public String getFwjtyt() {
        return fwjtyt;
    }

    public String getFwlb() {
        return fwlb;
    }

    public double getFwmj() {
        return fwmj;
    }

    /**
     * Reads fwsyqk, which is declared near the end of the class; Java lets a method use a field
     * declared further down, so its placement does not affect this getter.
     */
    public String getFwsyqk() {
        return fwsyqk;
    }

    public String getFwxs() {
        return fwxs;
    }

    public double getFwzdmj() {
        return fwzdmj;
    }

    public String getFwzl() {
        return fwzl;
    }

    public int getFysfsl() {
        return fysfsl;
    }

    public String getGrsfzh() {
        return grsfzh;
    }

    public String getGrxm() {
        return grxm;
    }

    public String getHsjg() {
        return hsjg;
    }

    public String getHzxm() {
        return hzxm;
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

    public int getJszt_sfbccm() {
        return jszt_sfbccm;
    }

    public String getJszt_xz() {
        return jszt_xz;
    }

    public String getJszt_zzmm() {
        return jszt_zzmm;
    }

    /**
     * jsztmc and jszt are separate fields; setting one never changes the other, so a caller that
     * fills both must keep them consistent itself.
     */
    public String getJsztmc() {
        return jsztmc;
    }

    public String getKgsj() {
        return kgsj;
    }

    public String getLyqk() {
        return lyqk;
    }

    public int getMyhfhgydsxyy() {
        return myhfhgydsxyy;
    }

    public double getQztdmj() {
        return qztdmj;
    }

    public int getSfbxzcf() {
        return sfbxzcf;
    }

    public String getSfcz() {
        return sfcz;
    }

    public int getSfczspdz() {
        return sfczspdz;
    }

    public String getSffhyhyzzc() {
        return sffhyhyzzc;
    }

    public int getSffpxm() {
        return sffpxm;
    }

    public int getSfsjbmymqyq() {
        return sfsjbmymqyq;
    }

    public int getSfss() {
        return sfss;
    }

    public int getSfwyjjbnt() {
        return sfwyjjbnt;
    }

    public int getSfwyzrbhd() {
        return sfwyzrbhd;
    }

    public String getSfysqblsx() {
        return sfysqblsx;
    }

    public String getSjbh() {
        return sjbh;
    }

    public String getSjpc() {
        return sjpc;
    }

    public int getStatus() {
        return status;
    }

    public String getSubmittime() {
        return submittime;
    }

    public String getTdqdfs() {
        return tdqdfs;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getWflx() {
        return wflx;
    }

    public String getXmjszgbm() {
        return xmjszgbm;
    }

    public String getXmlx() {
        return xmlx;
    }

    public String getXmmc() {
        return xmmc;
    }

    public int getYbcncpdscxg() {
        return ybcncpdscxg;
    }

    public int getYdsxqk() {
        return ydsxqk;
    }

    public int getYhdzyy() {
        return yhdzyy;
    }

    public int getZygdlx() {
        return zygdlx;
    }

    public double getZygdmj() {
        return zygdmj;
    }

    public double getZyyjjbntmj() {
        return zyyjjbntmj;
    }

    public boolean isNeedhc() {
        return needhc;
    }

    public boolean ismain() {
        return ismain;
    }

    /**
     * Setters overwrite without comparing to the old value and return void, so they cannot be
     * chained, and passing null simply clears a String field.
     */
    public void setBcsm(String bcsm) {
        this.bcsm = bcsm;
    }

    public void setBmmc(String bmmc) {
        this.bmmc = bmmc;
    }

    public void setBzgdzfwjsqdgzzt(int bzgdzfwjsqdgzzt) {
        this.bzgdzfwjsqdgzzt = bzgdzfwjsqdgzzt;
    }

    public void setCgbdqfddzjdmj(double cgbdqfddzjdmj) {
        this.cgbdqfddzjdmj = cgbdqfddzjdmj;
    }

    /**
     * Accepts any int, including zero or a negative number; 0 is also what an unset record holds,
     * so reading 0 cannot tell an explicit zero from a field that was never set.
     */
    public void setCs(int cs) {
        this.cs = cs;
    }

    public void setCzmj(double czmj) {
        this.czmj = czmj;
    }

    public void setDcrymc(String dcrymc) {
        this.dcrymc = dcrymc;
    }

    public void setDcsj(String dcsj) {
        this.dcsj = dcsj;
    }

    public void setDwmc(String dwmc) {
        this.dwmc = dwmc;
    }

    public void setFhcxghqk(String fhcxghqk) {
        this.fhcxghqk = fhcxghqk;
    }

    public void setFhtdlyztghqk(String fhtdlyztghqk) {
        this.fhtdlyztghqk = fhtdlyztghqk;
    }

    public void setFwjsyj(String fwjsyj) {
        this.fwjsyj = fwjsyj;
    }

    public void setFwjtyt(String fwjtyt) {
        this.fwjtyt = fwjtyt;
    }

    public void setFwlb(String fwlb) {
        this.fwlb = fwlb;
    }

    /**
     * The double is stored as given, so NaN and infinities are kept too, and any later arithmetic
     * with NaN stays NaN (NaN + 1 is NaN).
     */
    public void setFwmj(double fwmj) {
        this.fwmj = fwmj;
    }

    public void setFwsyqk(String fwsyqk) {
        this.fwsyqk = fwsyqk;
    }

    public void setFwxs(String fwxs) {
        this.fwxs = fwxs;
    }

    public void setFwzdmj(double fwzdmj) {
        this.fwzdmj = fwzdmj;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public void setFysfsl(int fysfsl) {
        this.fysfsl = fysfsl;
    }

    public void setGrsfzh(String grsfzh) {
        this.grsfzh = grsfzh;
    }

    public void setGrxm(String grxm) {
        this.grxm = grxm;
    }

    public void setHsjg(String hsjg) {
        this.hsjg = hsjg;
    }

    public void setHzxm(String hzxm) {
        this.hzxm = hzxm;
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

    public void setJszt_sfbccm(int jszt_sfbccm) {
        this.jszt_sfbccm = jszt_sfbccm;
    }

    public void setJszt_xz(String jszt_xz) {
        this.jszt_xz = jszt_xz;
    }

    public void setJszt_zzmm(String jszt_zzmm) {
        this.jszt_zzmm = jszt_zzmm;
    }

    public void setJsztmc(String jsztmc) {
        this.jsztmc = jsztmc;
    }

    public void setKgsj(String kgsj) {
        this.kgsj = kgsj;
    }

    public void setLyqk(String lyqk) {
        this.lyqk = lyqk;
    }

    public void setMyhfhgydsxyy(int myhfhgydsxyy) {
        this.myhfhgydsxyy = myhfhgydsxyy;
    }

    public void setNeedhc(boolean needhc) {
        this.needhc = needhc;
    }

    public void setQztdmj(double qztdmj) {
        this.qztdmj = qztdmj;
    }

    public void setSfbxzcf(int sfbxzcf) {
        this.sfbxzcf = sfbxzcf;
    }

    public void setSfcz(String sfcz) {
        this.sfcz = sfcz;
    }

    public void setSfczspdz(int sfczspdz) {
        this.sfczspdz = sfczspdz;
    }

    public void setSffhyhyzzc(String sffhyhyzzc) {
        this.sffhyhyzzc = sffhyhyzzc;
    }

    public void setSffpxm(int sffpxm) {
        this.sffpxm = sffpxm;
    }

    public void setSfsjbmymqyq(int sfsjbmymqyq) {
        this.sfsjbmymqyq = sfsjbmymqyq;
    }

    public void setSfss(int sfss) {
        this.sfss = sfss;
    }

    public void setSfwyjjbnt(int sfwyjjbnt) {
        this.sfwyjjbnt = sfwyjjbnt;
    }

    public void setSfwyzrbhd(int sfwyzrbhd) {
        this.sfwyzrbhd = sfwyzrbhd;
    }

    public void setSfysqblsx(String sfysqblsx) {
        this.sfysqblsx = sfysqblsx;
    }

    public void setSjbh(String sjbh) {
        this.sjbh = sjbh;
    }

    public void setSjpc(String sjpc) {
        this.sjpc = sjpc;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubmittime(String submittime) {
        this.submittime = submittime;
    }

    public void setTdqdfs(String tdqdfs) {
        this.tdqdfs = tdqdfs;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setWflx(String wflx) {
        this.wflx = wflx;
    }

    public void setXmjszgbm(String xmjszgbm) {
        this.xmjszgbm = xmjszgbm;
    }

    public void setXmlx(String xmlx) {
        this.xmlx = xmlx;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public void setYbcncpdscxg(int ybcncpdscxg) {
        this.ybcncpdscxg = ybcncpdscxg;
    }

    public void setYdsxqk(int ydsxqk) {
        this.ydsxqk = ydsxqk;
    }

    public void setYhdzyy(int yhdzyy) {
        this.yhdzyy = yhdzyy;
    }

    public void setZygdlx(int zygdlx) {
        this.zygdlx = zygdlx;
    }

    public void setZygdmj(double zygdmj) {
        this.zygdmj = zygdmj;
    }

    public void setZyyjjbntmj(double zyyjjbntmj) {
        this.zyyjjbntmj = zyyjjbntmj;
    }

    /**
     * These three fields are declared after the accessors, but they belong to the class like the
     * rest; declaration order in source does not affect access or default values.
     */
    private String fwsyqk;
    private int sfwyzrbhd;
    private String jsztmc;//建设状态名称


}
