/*
 * Describes one column of a field-verification task table and maps it to database columns through
 * TableField annotations, most with an explicit FieldType. Besides the stored values, it keeps a
 * runtime value, a visibility flag and a cached MetaInfoBean parsed lazily from the f_metadata
 * JSON text. copy duplicates everything shallowly and getShareJson exports the same data as an
 * org.json object. The is* methods classify f_fieldtype so callers can choose numeric or text
 * handling.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.TableField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表字段信息 外业核实任务的表
 */
public class TaskField implements Serializable {
    @TableField(fieldName = "f_tablename")
    public String f_tablename;

    @TableField(fieldName = "f_fieldname")
    public String f_fieldname;

    @TableField(fieldName = "f_alias")
    public String f_alias;

    @TableField(fieldName = "f_fieldtype")
    public String f_fieldtype;

    /**
     * Stored as a double, per its FieldType, while f_precision and f_order are kept as Strings.
     */
    @TableField(fieldName = "f_length", fieldType = FieldType.DOUBLE)
    public double f_length;

    @TableField(fieldName = "f_precision")
    public String f_precision;

    @TableField(fieldName = "f_nullable", fieldType = FieldType.INT)
    public int f_nullable;  //0 非空 1 可空

    @TableField(fieldName = "f_order")
    public String f_order;

    @TableField(fieldName = "f_isbase", fieldType = FieldType.INT)
    public int f_isbase;  //是否是核心字段， 0 否  1是

    @TableField(fieldName = "f_isoutwork", fieldType = FieldType.INT)
    public int f_isoutwork; //外业是否可用  0不可用 1可用

    /**
     * The Java field is f_metadata but the column is f_metainfo; getShareJson writes it under the
     * key f_metadata, so that JSON does not use the column name.
     */
    @TableField(fieldName = "f_metainfo", fieldType = FieldType.VARCHAR)
    public String f_metadata; //存放一个json字符串，可能为空

    @TableField(fieldName = "f_isedit", fieldType = FieldType.INT)
    public int f_isedit;  //是否可编辑，     0否，1是

    @TableField(fieldName = "f_displaytype", fieldType = FieldType.INT)
    public int f_displaytype; //显示形式：1 文本。2列表

    @TableField(fieldName = "f_dicno", fieldType = FieldType.VARCHAR)
    public String f_dicno; // 名称对照表编号

    @TableField(fieldName = "f_fieldinneroutersys", fieldType = FieldType.INT)
    public int f_fieldinneroutersys;//内外业分工 1 内业 ,0 外业

    @TableField(fieldName = "f_defaultvalue", fieldType = FieldType.INT)
    public int f_defaultvalue;

    @TableField(fieldName = "f_autoval", fieldType = FieldType.INT)
    public int f_autoval; //自动录入类型

    @TableField(fieldName = "f_rulereg", fieldType = FieldType.INT)
    public int f_rulereg; //规则 0,未知 1:3位小数,2:6位小数,3:手机,4:电话,5:邮编,

    @TableField(fieldName = "f_unit", fieldType = FieldType.VARCHAR)
    public String f_unit; //单位

    @TableField(fieldName = "f_diclevel", fieldType = FieldType.INT)
    public int f_diclevel; //f_displaytype==2时有用，对照表的级别

    /**
     * Carries no TableField annotation; it is filled only by getMetaInfo or copy, and is returned
     * as it stands when f_metadata is empty.
     */
    private MetaInfoBean metaInfo;

    public TaskField() {

    }

    /**
     * Not annotated as a column and defaults to true; copy carries it over, but getShareJson
     * leaves it out.
     */
    public boolean isVisible = true;

    /**
     * Only 0 means not nullable; any other value, for example 1 or 2, returns true.
     */
    public boolean canBeNull(){
        return !(f_nullable==0);
    }

    /**
     * Shallow copy: metaInfo and value are shared by reference, so a change to the MetaInfoBean or
     * to a mutable value made through one instance shows through the other.
     */
    public TaskField copy(){
        TaskField taskField = new TaskField();
        taskField.f_tablename = this.f_tablename;
        taskField.f_fieldname = this.f_fieldname;
        taskField.f_alias = this.f_alias;
        taskField.f_fieldtype = this.f_fieldtype;
        taskField.f_length = this.f_length;
        taskField.f_precision = this.f_precision;
        taskField.f_nullable = this.f_nullable;
        taskField.f_order = this.f_order;
        taskField.f_isbase = this.f_isbase;
        taskField.f_isoutwork = this.f_isoutwork;
        taskField.f_isedit = this.f_isedit;
        taskField.f_metadata = this.f_metadata;
        taskField.f_displaytype = this.f_displaytype;
        taskField.f_dicno = this.f_dicno;
        taskField.f_fieldinneroutersys = this.f_fieldinneroutersys;
        taskField.f_defaultvalue = this.f_defaultvalue;
        taskField.f_autoval = this.f_autoval;
        taskField.f_rulereg = this.f_rulereg;
        taskField.f_unit = this.f_unit;
        taskField.f_diclevel = this.f_diclevel;
        taskField.metaInfo = this.metaInfo;
        taskField.isVisible = this.isVisible;
        taskField.value = this.value;
        return taskField;
    }

    public MetaInfoBean getMetaInfo(){
        // Empty or null metadata skips parsing and returns whatever was cached before, which is
        // null on a fresh instance.
        if(TextUtils.isEmpty(this.f_metadata)){
            return metaInfo;
        }
        try {
            // Reparses on every call that finds text and replaces the cache; if parsing throws,
            // the stack trace is printed and the earlier cached value is returned.
            metaInfo = JSON.parseObject(this.f_metadata,MetaInfoBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return metaInfo;
    }

    /**
     * Keys match the field names, plus value; metaInfo and isVisible are not exported. Any
     * JSONException, such as one from a NaN or infinite f_length, discards the partial object and
     * returns null, so callers must check for null.
     */
    public JSONObject getShareJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("f_tablename", this.f_tablename);
            result.put("f_fieldname", this.f_fieldname);
            result.put("f_alias", this.f_alias);
            result.put("f_fieldtype", this.f_fieldtype);
            result.put("f_length", this.f_length);
            result.put("f_precision", this.f_precision);
            result.put("f_nullable", this.f_nullable);
            result.put("f_order", this.f_order);
            result.put("f_isbase", this.f_isbase);
            result.put("f_isoutwork", this.f_isoutwork);
            result.put("f_metadata", this.f_metadata);
            result.put("f_isedit", this.f_isedit);
            result.put("f_displaytype", this.f_displaytype);
            result.put("f_dicno", this.f_dicno);
            result.put("f_fieldinneroutersys", this.f_fieldinneroutersys);
            result.put("f_defaultvalue", this.f_defaultvalue);
            result.put("f_autoval", this.f_autoval);
            result.put("f_rulereg", this.f_rulereg);
            result.put("f_unit", this.f_unit);
            result.put("f_diclevel", this.f_diclevel);
            result.put("value", this.value);
        } catch (JSONException e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runtime value of the field, with no TableField annotation; copy shares the same object
     * reference.
     */
    private Object value; //当前字段的value值 json转换使用
    public Object getValue() {

        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * True when either classification matches; for example "decimal" or "int4" gives true, and
     * "varchar" gives false.
     */
    public boolean isNumber(){
        return isDecimal() || isInt();
    }

    public boolean isDecimal(){
        boolean result = false;
        // f_fieldtype must not be null, because a switch on a null String throws
        // NullPointerException; matching is exact and case-sensitive, so "Double" returns false.
        switch (f_fieldtype){
            case "double":
            case "decimal":
            case "3":
            case "7":
                result = true;
                break;
        }
        return result;
    }

    public boolean isInt(){
        boolean result = false;
        switch (f_fieldtype){
            case "int4":
            case "int":
            case "8":
                result = true;
                break;
        }
        return result;
    }


    /**
     * 定义的字段是否是 text类型
     * @return
     */
    public boolean isTextInDb(){
        // A type name that none of isTextInDb, isDecimal or isInt matches, such as "date", is
        // treated as neither text nor number.
        boolean result = false;
        switch (f_fieldtype){
            case "varchar":
            case "text":
            case "1":
            case "2":
            case "4":
            case "5":
            case "6":
            case "9":
            case "10":
                result = true;
                break;
        }
        return result;
    }


}
