/*
 * Plain record for one aggregated-statistics image, keyed by id, query record and analysis item,
 * holding a file path and the raw image bytes.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 数据聚合统计的图片信息
 */
public class AggregateImageEntity {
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
     * 图片类型
     */
    public String imageType = "";
    /**
     * 图片路径
     */
    public String imgPath = "";

    /**
     * 图片二进制流
     */
    public byte[] layerPic;
    public int imageSubType = 0;

}
