/*
 * Column-name strings for the task record table, kept in one place so queries and stored values
 * share one spelling. Each constant's value is its own name in lowercase.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

public class TaskFieldNameConstant {

    /**
     * Declared apart from the grouped constants below; like them, its value is the column name
     * exactly as written.
     */
    public static final String F_REQUESTID = "f_requestid";

    //图斑编号、标题、服务器id 、统一行政区代码
    public static final String F_ID = "f_id";
    public static final String F_TBBH = "f_tbbh";
    public static final String F_XZQDM = "f_xzqdm";
    public static final String F_XZQDMSYS = "f_xzqdmsys";
    public static final String F_TBMC = "f_tbmc";
    public static final String F_STATUS = "f_status";
    public static final String F_TBMJ = "f_tbmj";

    //图斑是否是自己的、新建、是否改动
    public static final String F_ISMY = "f_ismy"; //是不是自己的图斑
    public static final String F_ISMYCREATE = "f_ismycreate"; //标识是不是自己创建的
    public static final String F_SHAPE = "f_shape";//下载的图斑轮廓
    public static final String F_SHAPE1 = "f_shape1";//自己在上面绘制的轮廓
    public static final String F_LON = "f_lon";//经度
    public static final String F_LAT = "f_lat";//纬度

    //图斑创建、上传时间
    public static final String F_CREATETIME = "f_createtime";//创建时间
    public static final String F_CJSJ = "f_cjsj";//上传时间

}
