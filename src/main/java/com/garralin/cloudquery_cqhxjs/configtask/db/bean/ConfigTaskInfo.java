/*
 * Describes one configured task as public fields, each annotated with the column name and
 * FieldType it is paired with. The methods only read these fields. Two of them compare f_remark
 * with the remark constants. One checks whether the task's own database file holds groups. One
 * exports a subset of the fields as JSON. The class is Serializable, so an instance can be written
 * out with all its field values.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.TableField;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskInfo implements Serializable {
	@TableField(fieldName = "f_bizid", fieldType = FieldType.VARCHAR)
	public String f_bizid;

	@TableField(fieldName = "f_bizname", fieldType = FieldType.VARCHAR)
	public String f_bizname;

	@TableField(fieldName = "f_tablename", fieldType = FieldType.VARCHAR)
	public String f_tablename;

	@TableField(fieldName = "f_needsign", fieldType = FieldType.INT)
	public int f_needsign;

	@TableField(fieldName = "f_remark", fieldType = FieldType.VARCHAR)
	public String f_remark;// gdzlpd表示耕地质量评定

	@TableField(fieldName = "f_allownew", fieldType = FieldType.INT)
	public int f_allownew;// 是否允许新增

	@TableField(fieldName = "f_allownedit", fieldType = FieldType.INT)
	public int f_allownedit;// 是否允许编辑

	@TableField(fieldName = "f_tableversion", fieldType = FieldType.INT)
	public int f_tableversion;// 0-旧版模板配置任务；1-新版模板配置任务；2-表结构配置图斑信息录入；

	@TableField(fieldName = "f_configinfo", fieldType = FieldType.VARCHAR)
	public String f_configinfo;

	@TableField(fieldName = "f_granularity", fieldType = FieldType.INT)
	public int f_granularity;

    @TableField(fieldName = "f_pic_config", fieldType = FieldType.VARCHAR)
    public String f_pic_config;

    @TableField(fieldName = "f_pic_isdefault", fieldType = FieldType.INT)
    public int f_pic_isdefault=1;

    @TableField(fieldName = "f_busicode",fieldType = FieldType.VARCHAR)
    public String f_busicode;
    @TableField(fieldName = "f_mode",fieldType = FieldType.INT)
    public int f_mode;

	public static final String REMARK_GDZLDJ = "gdzlpd";

	/**
	 * The constant comes first in the comparison, so a null f_remark gives false instead of
	 * throwing.
	 */
	public boolean isGdzldj() {
		return REMARK_GDZLDJ.equals(f_remark);
	}

	//判断是否是新版详情：任务库中存在分组且不是耕地质量评定
	public boolean isUseNewDetail(){
		// The helper is looked up by a path built from f_tablename; for example "tb1" gives
		// CONFIG_TASK_PATH, a separator, then "tb1.db".
		ConfigTaskGroupHelper groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + f_tablename + ".db");
		// Short-circuit order matters: checkGroupExist is never called on a null helper, and all
		// three conditions must hold for true.
		return groupHelper!=null&&groupHelper.checkGroupExist()&&!REMARK_GDZLDJ.equals(f_remark);
	}
	/**
	 * Exports only the fields listed below; f_granularity, f_pic_config and f_pic_isdefault are
	 * left out.
	 */
	public JSONObject getShareJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("f_bizname", f_bizname);
			object.put("f_bizid", f_bizid);
			object.put("f_tablename", f_tablename);
			object.put("f_needsign", f_needsign);
			object.put("f_allownew", f_allownew);
			object.put("f_allownedit", f_allownedit);
			object.put("f_tableversion", f_tableversion);
			object.put("f_mode", f_mode);
			object.put("f_remark", f_remark);
			object.put("f_configinfo", f_configinfo);
			object.put("f_busicode", f_busicode);
			return object;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a put throws JSONException, so callers must handle a null result.
		return null;
	}

	/**
	 * Uses the same null-tolerant comparison as isGdzldj, here against REMARK_ZJD.
	 */
	public boolean isZjd(){
		return REMARK_ZJD.equals(f_remark);
	}
	public static final String REMARK_ZJD = "zjd";
}
