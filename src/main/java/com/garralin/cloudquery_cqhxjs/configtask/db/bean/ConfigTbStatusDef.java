/*
 * Integer status codes 2 through 6 as constants; no codes 0 or 1 are defined.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

public class ConfigTbStatusDef {
    public static final int STATUS_WDC = 2;
    public static final int STATUS_YDC = 3; //已调查
    public static final int STATUS_YTJ = 4; //已提交
    public static final int STATUS_BCDC = 5; //补充调查
    public static final int STATUS_WWC = 6;
}
