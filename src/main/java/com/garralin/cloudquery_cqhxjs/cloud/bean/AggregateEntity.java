package com.garralin.cloudquery_cqhxjs.cloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 数据聚合用于记录入库的属性
 */
public class AggregateEntity {
    /**
     * 主键
     */
    public String id = "";
    /**
     * 检测记录ID
     */
    public String cloudId = "";
    /**
     * 分析项代码
     */
    public String analyzeName = "";
    /**
     * 内容
     */
    public String content = "";
    /**
     * 二次分类统计解析的数据
     */
    public List<AggregateFirstEntity> contentDetails = new ArrayList<>();
}
