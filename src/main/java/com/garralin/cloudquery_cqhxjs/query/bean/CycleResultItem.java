/*
 * Public-field data holder with no validation; lon and lat are Strings, so callers must parse them
 * before using them as numbers.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

/**
 * 生命周期查询记录（getList）：type 为 map（坐标查询，lat/lon）或 project（项目查询，number/tag）
 */
public class CycleResultItem {
    public String id;
    public String order;
    public String requestId;
    public String name;
    public String time;
    public String number;
    public String type;
    public String tag;
    public String lon;
    public String lat;
    public int state;
}
