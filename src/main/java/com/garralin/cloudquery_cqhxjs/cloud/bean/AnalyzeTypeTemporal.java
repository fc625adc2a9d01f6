package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 分析项的时相条件
 */
public class AnalyzeTypeTemporal {
    /**
     * 分析项
     */
    public String analyzeName = "";

    /*
    对应的时相信息
     */
    public String time = "";
    /*
    对应的时相名称
     */
    public String displayFormat = "";

    /*
    是否可用
     */
    public boolean isEnabled = true;
}
