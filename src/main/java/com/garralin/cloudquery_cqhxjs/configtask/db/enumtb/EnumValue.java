/*
 * Plain row holder whose public fields carry @TableField column names and SQL types, so a
 * reflection reader such as ConfigTaskHelper's can fill each f_ field from the column of the same
 * name; it has no behaviour of its own.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.enumtb;

import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.TableField;

public class EnumValue {

    @TableField(fieldName = "f_diccodelen", fieldType = FieldType.INT)
    public int f_diccodelen;
    @TableField(fieldName = "f_dicdesc", fieldType = FieldType.VARCHAR)
    public String f_dicdesc;
    @TableField(fieldName = "f_dicname", fieldType = FieldType.VARCHAR)
    public String f_dicname;
    @TableField(fieldName = "f_dicno", fieldType = FieldType.INT)
    public int f_dicno;
    @TableField(fieldName = "f_dictype", fieldType = FieldType.INT)
    public int f_dictype;
    @TableField(fieldName = "f_key", fieldType = FieldType.VARCHAR)
    public String f_key;

}
