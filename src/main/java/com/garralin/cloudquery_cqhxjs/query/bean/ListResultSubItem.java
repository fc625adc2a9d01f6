/*
 * Public-field data holder with the same id, requestId, bh, name, region, total and state fields
 * as CycleItem, but time in place of type.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

/**
 * 查询结果分组下的子项（subItem）
 */
public class ListResultSubItem {
    public String id;
    public String requestId;
    public String bh;
    public String name;
    public String time;
    public String region;
    public int total;
    public int state;
}
