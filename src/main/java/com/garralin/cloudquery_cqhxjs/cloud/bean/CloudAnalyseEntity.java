/*
 * One analysis item of a cloud query record, built from a CloudQueryItem whose exchange text and
 * display name become its code and shown name.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import com.garralin.cloudquery_cqhxjs.app.SortType;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 云查询分析项，包含分析项名称，云查询的主键、图片集合
 */
public class CloudAnalyseEntity{
    /**
     * 分析项代码
     */
    public String analyseName = "";
    /**
     * 界面显示分析项名称
     */
    public String showAnalyseName = "";
    /**
     * 是否选中
     */
    public boolean isSel = false;
    /**
     * 分析项状态
     */
    public int state = -1;
    /**
     * 检测记录ID
     */
    public String cloudId = "";
    /**
     * 分析模式
     */
    public int mode;
    /**
     * 对应的原始分析项
     */
    public CloudQueryItem cloudQueryItem;
    /**
     * 图片信息集合
     */
    public List<ImageEntity> imageList = new ArrayList<>();
    /**
     * 面积排序方式
     */
    public SortType mjSortType = SortType.Desc;

    public CloudAnalyseEntity(CloudQueryItem cloudQueryItem) {
        this(cloudQueryItem,false);
    }

    /**
     * A null item is allowed: both names then fall back to empty strings and cloudQueryItem stays
     * null. The one-argument form passes false for isSel.
     */
    public CloudAnalyseEntity( CloudQueryItem cloudQueryItem, boolean isSel) {
        this.cloudQueryItem = cloudQueryItem;
        this.analyseName = cloudQueryItem!=null?cloudQueryItem.getExchangeText():"";
        this.showAnalyseName = cloudQueryItem!=null?cloudQueryItem.getDisplayname():"";
        this.isSel = isSel;
    }
}
