/*
 * Holds one group configuration row, with each public field bound to a column through its
 * TableField annotation and INT columns held as ints. Besides a field-by-field copy, it parses the
 * f_connection JSON into connection rules. It also classifies the row by comparing f_controltype
 * against the control-type constants in AutoUICommom.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.TableField;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoUICommom;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：分组信息
 **/
public class TaskGroupInfo implements Serializable {
    @TableField(fieldName = "f_id")
    public String fid;

    @TableField(fieldName = "f_fieldname")
    public String f_filedname;

    @TableField(fieldName = "f_tablename")
    public String f_tablename;

    @TableField(fieldName = "f_fieldid")
    public String f_fieldid;

    @TableField(fieldName = "f_fieldtype")
    public String f_fieldtype;

    @TableField(fieldName = "f_syscode")
    public String f_syscode;

    @TableField(fieldName = "f_code")
    public String f_code;

    @TableField(fieldName = "f_groupcode")
    public String f_groupcode;

    @TableField(fieldName = "f_subgroupname")
    public String f_subgroupname;

    @TableField(fieldName = "f_controltype", fieldType = FieldType.INT)
    public int f_controltype;

    @TableField(fieldName = "f_tip")
    public String f_tip;

    @TableField(fieldName = "f_regexp")
    public String f_regexp;

    @TableField(fieldName = "f_grouporder", fieldType = FieldType.INT)
    public int f_grouporder;

    @TableField(fieldName = "f_casevalue")
    public String f_casevalue;

    @TableField(fieldName = "f_biztype", fieldType = FieldType.INT)
    public int f_biztype;

    @TableField(fieldName = "f_visible",fieldType = FieldType.INT)
    public int f_visible;//是否显示

    @TableField(fieldName = "f_allowsort", fieldType = FieldType.INT)
    public int f_allowsort;//是否可排序

    @TableField(fieldName = "f_fieldorder", fieldType = FieldType.INT)
    public int f_fieldorder;

    @TableField(fieldName = "f_alias")
    public String f_alias;

    @TableField(fieldName = "f_subgroupcode")
    public String f_subgroupcode;

    @TableField(fieldName = "f_connection")
    public String f_connection;


    /**
     * Field-for-field copy in which strings are shared references. Any field added to the class
     * must also be added here, or copies will silently lose it.
     */
    public TaskGroupInfo copy(){
        TaskGroupInfo temp = new TaskGroupInfo();
        temp.fid = this.fid;
        temp.f_filedname = this.f_filedname;
        temp.f_tablename = this.f_tablename;
        temp.f_fieldid = this.f_fieldid;
        temp.f_fieldtype = this.f_fieldtype;
        temp.f_syscode = this.f_syscode;
        temp.f_code = this.f_code;
        temp.f_groupcode = this.f_groupcode;
        temp.f_subgroupname = this.f_subgroupname;
        temp.f_controltype = this.f_controltype;
        temp.f_tip = this.f_tip;
        temp.f_regexp = this.f_regexp;
        temp.f_grouporder = this.f_grouporder;
        temp.f_casevalue = this.f_casevalue;
        temp.f_biztype = this.f_biztype;
        temp.f_visible = this.f_visible;
        temp.f_allowsort = this.f_allowsort;
        temp.f_fieldorder = this.f_fieldorder;
        temp.f_alias = this.f_alias;
        temp.f_subgroupcode = this.f_subgroupcode;
        temp.f_connection = this.f_connection;

        return temp;
    }

    /**
     * Parses f_connection afresh on each call, so callers needing the list repeatedly should keep
     * the result. When f_connection is null, fastjson's parseArray returns null, so callers must
     * check for it.
     */
    public List<TaskGroupConnection> getConnection() {
        return JSON.parseArray(this.f_connection,TaskGroupConnection.class);
    }

    public boolean isTextType(){
        return f_controltype == AutoUICommom.TEXT_TYPE;
    }

    public boolean isRadioType(){
        return f_controltype == AutoUICommom.RADIO_TYPE;
    }

    public boolean isSignType(){
        return f_controltype == AutoUICommom.SIGN_TYPE;
    }

    public boolean isEditType(){
        return f_controltype == AutoUICommom.EDITE_TYPE;
    }
    /**
     * True when f_controltype equals any of the eight listed constants. A new choice-style control
     * type is not recognised until it is added to this list.
     */
    public boolean isChooseType(){
        return f_controltype == AutoUICommom.MULTI_ONE_LEVEL ||
                f_controltype == AutoUICommom.SING_ONE_LEVEL||
                f_controltype == AutoUICommom.SING_TWO_LEVEL||
                f_controltype == AutoUICommom.MULTI_TWO_LEVEL||
                f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE||
                f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL||
                f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE||
                f_controltype == AutoUICommom.TIME_TYPE;
    }

    /**
     * Editability is read from f_code, not f_controltype. Only the exact string "1" counts, so
     * null, "0" or " 1" all give false.
     */
    public boolean isEditable() {
        return "1".equals(f_code);
    }
}
