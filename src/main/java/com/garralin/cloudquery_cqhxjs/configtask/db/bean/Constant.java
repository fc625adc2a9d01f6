package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

/**
 * 常量
 */
public class Constant {
    //登记资料下的子目录
    public static final String DJZL_S = "1";//地籍调查表(宗地草图)
    /**
     * These codes are strings, so compare them with equals, not ==.
     */
    public static final String DJZL_F = "2";//房屋及附属设施调查表

    //宗地类型
    public static final String ZDLX_JB = "JB";//基本
    public static final String ZDLX_JC = "JC";//机场
    public static final String ZDLX_GB = "GB";//港口

}
