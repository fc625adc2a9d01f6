/*
 * Describes one table column: its name, declared SQL type and notnull flag, where 1 means NOT
 * NULL.
 */
package com.garralin.cloudquery_cqhxjs.cloud.db;

//表字段信息
public class Column {
    public String name;
    public String type;
    public int notnull;
}
