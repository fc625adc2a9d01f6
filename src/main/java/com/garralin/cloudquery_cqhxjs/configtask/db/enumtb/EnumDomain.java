/*
 * Holds one enumeration row in public fields tagged with @TableField, so a reflection reader keyed
 * on those column names, as in ConfigTaskHelper, can fill it. Rows form a tree through a child
 * list set with setChildEnumDomains, and copy and toSelectBean walk that tree recursively.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.enumtb;

import android.util.Log;

import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.TableField;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;

import java.util.ArrayList;
import java.util.List;

public class EnumDomain {

    @TableField(fieldName = "f_code", fieldType = FieldType.VARCHAR)
    public String f_code;
    @TableField(fieldName = "f_corder", fieldType = FieldType.INT)
    public int f_corder;
    @TableField(fieldName = "f_dicno", fieldType = FieldType.INT)
    public int f_dicno;
    @TableField(fieldName = "f_id", fieldType = FieldType.INT)
    public int f_id;
    @TableField(fieldName = "f_level", fieldType = FieldType.INT)
    public int f_level;
    @TableField(fieldName = "f_name", fieldType = FieldType.VARCHAR)
    public String f_name;
    @TableField(fieldName = "f_pid", fieldType = FieldType.INT)
    public int f_pid;
    @TableField(fieldName = "f_remark", fieldType = FieldType.VARCHAR)
    public String f_remark;

    /**
     * Null means no children, and copy and toSelectBean then skip the child step; an empty list
     * instead yields an empty list in their result.
     */
    private List<EnumDomain> childEnumDomains;

    /**
     * Deep copy: the scalar fields are copied and each child is copied recursively. A node with
     * two children that each have one child builds five new objects and writes five log lines,
     * deepest first.
     */
    public EnumDomain copy(){
        EnumDomain newData = new EnumDomain();
        newData.f_code = this.f_code;
        newData.f_corder = this.f_corder;
        newData.f_dicno = this.f_dicno;
        newData.f_id = this.f_id;
        newData.f_level = this.f_level;
        newData.f_name = this.f_name;
        newData.f_pid = this.f_pid;
        newData.f_remark = this.f_remark;

        if(childEnumDomains != null){
            List<EnumDomain> childs = new ArrayList<>();
            for(EnumDomain domain : getChildEnumDomains()){
                childs.add(domain.copy());
            }
            newData.setChildEnumDomains(childs);
        }

        Log.i("haha","copy: " + newData.toString());
        return newData;
    }

    public List<EnumDomain> getChildEnumDomains() {
        return childEnumDomains;
    }

    /**
     * Stores the given list itself, so later changes to that list show through this node and
     * through getChildEnumDomains.
     */
    public void setChildEnumDomains(List<EnumDomain> childEnumDomains) {
        this.childEnumDomains = childEnumDomains;
    }

    /**
     * Builds a SelectEnumDomain from this node and attaches the converted children in the same
     * order, giving a parallel tree of the same shape.
     */
    public SelectEnumDomain toSelectBean() {
        SelectEnumDomain selectEnumDomain = new SelectEnumDomain(this);
        if (childEnumDomains != null) {
            List<SelectEnumDomain> selectEnumDomains = new ArrayList<>();
            for (EnumDomain domain : childEnumDomains) {
                selectEnumDomains.add(domain.toSelectBean());
            }
            selectEnumDomain.setChildEnumDomains(selectEnumDomains);
        }
        return selectEnumDomain;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("code: ").append(f_code);
        sb.append(", name: ").append(f_name);
        sb.append(", pid: ").append(f_pid);
        sb.append(", dicno: ").append(f_dicno);
        sb.append(", level: ").append(f_level);
        // A null child list prints as size 0, so leaves print without a null dereference.
        sb.append(", child size: ").append(childEnumDomains == null ? 0 : childEnumDomains.size());
        return sb.toString();
    }
}
