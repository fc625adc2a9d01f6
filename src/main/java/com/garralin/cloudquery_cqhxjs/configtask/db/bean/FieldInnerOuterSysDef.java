/*
 * Integer codes 1 to 5 that tag a field by category; compare values against these constants.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

public class FieldInnerOuterSysDef {
    public static final int FIELD_INNER = 1;  //内业
    public static final int FIELD_OUTER = 2;//外业
    public static final int FIELD_INNER_OUTER = 3;//内外业
    public static final int FIELD_SYS_OUTER = 4;
    public static final int FIELD_SYS_INNER = 5;
    public static final int FIELD_SYS=4;
}
