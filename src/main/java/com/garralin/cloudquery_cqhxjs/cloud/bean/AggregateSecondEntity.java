package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 二次统计信息，主要是分类类型和面积
 */
public class AggregateSecondEntity {

    /**
     * 名称
     */
    public String name = "";
    /**
     * 面积
     */
    public double mj;
    /**
     * 占比
     */
    public double percent;
}
