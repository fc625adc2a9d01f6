package com.garralin.cloudquery_cqhxjs.cloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次统计信息，主要是分类类型和面积
 */
public class AggregateFirstEntity {

    /**
     * 名称
     */
    public String name = "";
    /**
     * 面积
     */
    public double mj;
    /**
     * 二次统计信息
     */
    public List<AggregateSecondEntity> secondEntities = new ArrayList<>();
}
