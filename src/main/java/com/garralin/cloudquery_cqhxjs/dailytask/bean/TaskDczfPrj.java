/*
 * Extends the generic task project with supervision-rectification fields stored as columns, plus
 * two computed fields, and turns some of them into a JSON object for sharing. Fields are filled
 * one by one through setters. getShareJson reads the id, name and area from the parent class and
 * the two addresses from this class at the moment it is called, so it reflects whatever the
 * setters last stored.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 督查整改项目
 *
 */

public class TaskDczfPrj extends TaskPrj implements Serializable {
    // 数据库字段
    private int level;
    private String code; // 项目编号
    private String innerresult; // 研判结果
    private String kgdl;
    private String kgjs;
    private String xzqdm; // 行政区代码
    private String xzqmc; // 行政区名称
    private String address; // 项目地址
    private String tbAddress; // 图斑地址
    private String desc; // 整改描述
    private String batch; // 批次
    // 计算字段
    private boolean isAddrEdit; // 项目地址是否可编辑
    /**
     * The listed sources match those in DczfSourceDef, whose getSourceCode gives 1 to 3, or -1 for
     * an unknown label.
     */
    private int sourceType;// 来源类型（外业APP新增、内业web端下发、问题线索）

    public String getAddress() {
        return address;
    }

    public String getBatch() {
        return batch;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getInnerresult() {
        return innerresult;
    }
    public String getKgdl() {
        return kgdl;
    }

    public String getKgjs() {
        return kgjs;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Keys carry a prj_ prefix, matching the tb_ prefix that TaskDczfTb uses for patch fields.
     * Each value passes through StringUtil.getString with "" as its fallback.
     */
    public JSONObject getShareJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("prj_id", StringUtil.getString(this.getId(), ""));
            json.put("prj_name", StringUtil.getString(this.getPrjName(), ""));
            json.put("prj_address", StringUtil.getString(this.getAddress(), ""));
            json.put("prj_tbAddress", StringUtil.getString(this.getTbAddress(), ""));
            json.put("prj_area", StringUtil.getString(this.getArea(), ""));
            // prj_fromid carries getId just as prj_id does, so readers of either key see the same
            // id.
            json.put("prj_fromid", StringUtil.getString(this.getId(), ""));
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the partly filled object is dropped and null is returned, so
            // callers must check for null before sending.
            json = null;
        }
        return json;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getTbAddress() {
        return tbAddress;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    /**
     * Defaults to false until setAddrEdit is called.
     */
    public boolean isAddrEdit() {
        return isAddrEdit;
    }

    public void setAddrEdit(boolean addrEdit) {
        isAddrEdit = addrEdit;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setInnerresult(String innerresult) {
        this.innerresult = innerresult;
    }

    public void setKgdl(String kgdl) {
        this.kgdl = kgdl;
    }

    public void setKgjs(String kgjs) {
        this.kgjs = kgjs;
    }

    public void setLevel(int level) {
        this.level = level;
    }
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setTbAddress(String tbAddress) {
        this.tbAddress = tbAddress;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }
}
