/*
 * Public-field data holder with no logic or defaults; total and state are ints, and all other
 * fields are Strings.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

/**
 * 生命周期项目（getMXList）
 */
public class CycleItem {
    public String id;
    public String requestId;
    public String name;
    public String region;
    public String bh;
    public String type;
    public int total;
    public int state;
}
