/*
 * Carries one column's name and declared type together with a value read from a cursor row.
 */
package com.garralin.cloudquery_cqhxjs.cloud.db;

//表字段名称、类型、值
public class ContentValue {
    public String name;
    public String type;
    public Object value;
}
