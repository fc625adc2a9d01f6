/*
 * Represents a supervision-rectification patch as a gallery item with extra problem-type,
 * measurement and before/after rectification fields. It overrides getShareJson to export the patch
 * as JSON. The export combines inherited shape, cloud-id and state values with a center
 * coordinate, which MapUtil.getCenterPoint computes from this object and which is then formatted
 * as degree strings.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 督察整改图斑
 *
 */

public class TaskDczfTb extends Gallery implements Serializable {
    // 数据库字段
    private String userid; // 用户id
    private String wtlx; // 问题类型
    private String yjcds;
    private String yjcts;
    private String yjcmj;
    private String zjds;
    private String zjts;
    private String zjmj;
    private String result;
    private String outresult;
    private String outDescBefore; // 整改描述，整改前
    private String outDescAfter; // 整改描述，整改后
    /**
     * The before and after dates are independent strings, and nothing here checks that the after
     * date follows the before one.
     */
    private String outDateBefore; // 整改时间，整改前
    private String outDateAfter; // 整改时间，整改后

    public String getOutDateAfter() {
        return outDateAfter;
    }

    public String getOutDateBefore() {
        return outDateBefore;
    }

    public String getOutDescAfter() {
        return outDescAfter;
    }

    public String getOutDescBefore() {
        return outDescBefore;
    }

    public String getOutresult() {
        return outresult;
    }

    public String getResult() {
        return result;
    }

    @Override
    public JSONObject getShareJson() {
        // Used only to encode a true isMyCreate() as 1; false becomes 0.
        int isMyCreate = 1;
        JSONObject json = new JSONObject();
        // These defaults stay "0", without a degree suffix, when the center point is null, so
        // readers must accept both forms.
        String lon = "0";
        String lat = "0";
        GeoPoint geoPoint= MapUtil.getCenterPoint(this);
        if(geoPoint != null){
            // The E6 values are degrees scaled by one million, so dividing by the double 1e6
            // restores fractional degrees; for example, 116397000 becomes 116.397.
            double lngDegree = geoPoint.getLongitudeE6()/1e6;
            double latDegree = geoPoint.getLatitudeE6()/1e6;
            // Locale.CANADA forces a '.' decimal separator whatever the device locale. Two-decimal
            // rounding turns 116.397 into "116.40", and then "°E" is appended.
            lon = StringUtil.getString(String.format(Locale.CANADA, "%.2f", lngDegree), "0.00") + "°E";
            lat = StringUtil.getString(String.format(Locale.CANADA, "%.2f", latDegree), "0.00") + "°N";
        }
        try {
            json.put("tb_id", StringUtil.getString(this.getId(), ""));
            json.put("tb_outDescBefore", StringUtil.getString(this.getOutDescBefore(), ""));
            json.put("tb_outDescAfter", StringUtil.getString(this.getOutDescAfter(), ""));
            json.put("tb_shape", StringUtil.getString(this.getShape(), ""));
            json.put("tb_shape1",StringUtil.getString(this.getShape1(), ""));
            json.put("tb_cloudId", StringUtil.getString(this.getCloudId(), ""));
            json.put("tb_vipCloudId", StringUtil.getString(this.getVipCloudId(), ""));
            // The tb_myCloudId key is filled from getWebCloudId, so the key name differs from the
            // getter it reads.
            json.put("tb_myCloudId", StringUtil.getString(this.getWebCloudId(), ""));
            // Unlike the other strings, the request id goes through getStringIgnoreCase, with
            // "null" and "" as extra arguments.
            json.put("tb_requestid", StringUtil.getStringIgnoreCase(this.getRequestId(), "null", ""));
            json.put("tb_lon", lon);
            json.put("tb_lat", lat);
            json.put("tb_isMyCreate", (this.isMyCreate() ? isMyCreate : 0));
            // The remaining values are put in as returned, without the "" fallback applied to the
            // string fields above.
            json.put("tb_sign", this.getSign());
            json.put("tb_droneState", this.getDroneState());
            json.put("tb_droneTime", this.getDroneTime());
            json.put("tb_taskState", this.getTaskState());
            json.put("tb_mj", this.getMj());
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException discards the object and returns null, so callers must check the
            // result for null.
            json = null;
        }
        return json;
    }

    public String getUserid() {
        return userid;
    }

    public String getWtlx() {
        return wtlx;
    }

    public String getYjcds() {
        return yjcds;
    }


    public String getYjcmj() {
        return yjcmj;
    }

    public String getYjcts() {
        return yjcts;
    }

    public String getZjds() {
        return zjds;
    }

    public String getZjmj() {
        return zjmj;
    }

    public String getZjts() {
        return zjts;
    }



    public void setOutDateAfter(String outDateAfter) {
        this.outDateAfter = outDateAfter;
    }

    public void setOutDateBefore(String outDateBefore) {
        this.outDateBefore = outDateBefore;
    }

    public void setOutDescAfter(String outDescAfter) {
        this.outDescAfter = outDescAfter;
    }

    public void setOutDescBefore(String outDescBefore) {
        this.outDescBefore = outDescBefore;
    }

    public void setOutresult(String outresult) {
        this.outresult = outresult;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setWtlx(String wtlx) {
        this.wtlx = wtlx;
    }

    public void setYjcds(String yjcds) {
        this.yjcds = yjcds;
    }

    public void setYjcmj(String yjcmj) {
        this.yjcmj = yjcmj;
    }

    public void setYjcts(String yjcts) {
        this.yjcts = yjcts;
    }

    public void setZjds(String zjds) {
        this.zjds = zjds;
    }

    public void setZjmj(String zjmj) {
        this.zjmj = zjmj;
    }
    public void setZjts(String zjts) {
        this.zjts = zjts;
    }


}
