/*
 * Field type codes held as numeric strings "1" to "10". Compare them with equals, not ==, because
 * == on strings checks identity rather than content.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

public class FieldTypeDef {
    public static final String TYPE_LONG_TEXT = "1";
    public static final String TYPE_SHORT_TEXT = "2";
    public static final String TYPE_NUMBER = "3";
    public static final String TYPE_DATE = "4";
    public static final String TYPE_TIME = "5";
    public static final String TYPE_BH = "6";//编号
    public static final String TYPE_AREA = "7";//面积
    public static final String TYPE_INT = "8";
    public static final String TYPE_GEOMETRY = "9";//几何
    public static final String TYPE_SIGN = "10";//签字
}
