/*
 * Holds one record of text values, all kept as Strings, with a getter and setter for each, plus a
 * list of JZDMeasuerBean entries. Nothing is parsed, checked or converted on the way in or out. An
 * area or floor count comes back exactly as it was set, and a field that was never set returns
 * null. No method reads one field to derive another, so the order of set calls does not matter.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import java.util.List;

public class KZInfoBean {
  private String cs;//层数
  private String zdszb;
  private String zdszn;
  private String zdszd;
  private String zdszx;
  private String zsbh;//证书编号
  private String jzxg;
  private String szcs;
  /**
   * Held as text like every other field here, so any numeric use needs parsing by the caller.
   */
  private String mj;//面积
  private String gs;//楼栋号
  private String czmj;//层占面积
  private String fwjg;//房屋结构
  private String fwxz;//房屋性质
  private String zdqsxz;//权属性质
  private String fwyt;
  private String kzsm;

  /**
   * Package-private and set by reference: setBeen keeps the list itself and getBeen returns that
   * same list, so edits through either side are shared.
   */
  List<JZDMeasuerBean> been;

  public List<JZDMeasuerBean> getBeen() {
    return been;
  }

  public void setBeen(List<JZDMeasuerBean> been) {
    this.been = been;
  }

  public String getCs() {
    return cs;
  }

  public void setCs(String cs) {
    this.cs = cs;
  }

  public String getZdszb() {
    return zdszb;
  }

  public void setZdszb(String zdszb) {
    this.zdszb = zdszb;
  }

  public String getZdszn() {
    return zdszn;
  }

  public void setZdszn(String zdszn) {
    this.zdszn = zdszn;
  }

  public String getZdszd() {
    return zdszd;
  }

  public void setZdszd(String zdszd) {
    this.zdszd = zdszd;
  }

  public String getZdszx() {
    return zdszx;
  }

  public void setZdszx(String zdszx) {
    this.zdszx = zdszx;
  }

  public String getZsbh() {
    return zsbh;
  }

  public void setZsbh(String zsbh) {
    this.zsbh = zsbh;
  }

  public String getJzxg() {
    return jzxg;
  }

  public void setJzxg(String jzxg) {
    this.jzxg = jzxg;
  }

  public String getSzcs() {
    return szcs;
  }

  public void setSzcs(String szcs) {
    this.szcs = szcs;
  }

  public String getMj() {
    return mj;
  }

  public void setMj(String mj) {
    this.mj = mj;
  }

  public String getGs() {
    return gs;
  }

  public void setGs(String gs) {
    this.gs = gs;
  }

  public String getCzmj() {
    return czmj;
  }

  public void setCzmj(String czmj) {
    this.czmj = czmj;
  }

  public String getFwjg() {
    return fwjg;
  }

  public void setFwjg(String fwjg) {
    this.fwjg = fwjg;
  }

  public String getFwxz() {
    return fwxz;
  }

  public void setFwxz(String fwxz) {
    this.fwxz = fwxz;
  }

  public String getZdqsxz() {
    return zdqsxz;
  }

  public void setZdqsxz(String zdqsxz) {
    this.zdqsxz = zdqsxz;
  }

  public String getFwyt() {
    return fwyt;
  }

  public void setFwyt(String fwyt) {
    this.fwyt = fwyt;
  }

  public String getKzsm() {
    return kzsm;
  }

  public void setKzsm(String kzsm) {
    this.kzsm = kzsm;
  }
}
