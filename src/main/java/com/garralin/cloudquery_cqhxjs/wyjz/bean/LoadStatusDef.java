package com.garralin.cloudquery_cqhxjs.wyjz.bean;

/**
 * 下载状态定义
 */
public class LoadStatusDef {
    /**待下载*/
    public static final int TO_LOAD = 1;
    /**已下载*/
    public static final int LOADED = 2;
    /**待更新*/
    public static final int TO_UPDATE = 3;
}
