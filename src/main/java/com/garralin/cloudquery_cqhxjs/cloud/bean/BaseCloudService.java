/*
 * Shared fields of a cloud query record: its ids, geometry (shape bytes, WKT, centre, radius,
 * area), request and result times, region and location, state, analysis items and sharing ids.
 * Defaults are set where each field is declared, and every field is public and mutable. The one
 * method decides from analyzeType_choose whether the request came from the app.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 云查询的共同基本属性
 */
public class BaseCloudService {
    /**
     * 主键
     */
    public String id = "";
    /**
     * 父记录ID
     */
    public String parentId = "-1";
    /**
     * 形状
     */
    public byte[] shape = null;
    /**
     * 类型
     */
    public int type;
    /**
     * 类型标识
     */
    public int typeMark;
    /**
     * 分析项代码
     */
    public String analyzeType_choose = "";
    /**
     * 分析项displayName
     */
    public String analyzeType_exchange = "";
    /**
     * 点位离线图宽
     */
    public int picWidth = 530;
    /**
     * 点位离线图高
     */
    public int picHeight = 426;
    /**
     * 半径
     */
    public float radius;
    /**
     * 面积
     */
    public double mj;
    /**
     * 中心点经纬度
     */
    public double centerLat;
    public double centerLon;
    /**
     * 返回时间
     */
    public String resultTime = "";
    /**
     * 选图时间
     */
    public String requestTime = "";
    /**
     * 行政区域编码
     */
    public String regionCode = "";
    /**
     * 行政区域名称
     */
    public String regionName = "";
    /**
     * 位置名称
     */
    public String locationName = "";
    /**
     * url地址
     */
    public String url = "";
    /**
     * 云查询状态(0 :失败 1：成功 2：部分成功，3：分析中)
     */
    public int state = 4;
    /**
     * 分析记录项
     */
    public List<CloudAnalyseEntity> analyseEntityList = new ArrayList<>();
    /**
     * 跟分享关联的id
     */
    public String fromId = "";

    /**
     * 点击分享按钮上传分享接口成功后的值。
     */
    public String shareId = "";
    /**
     * WKT形状
     */
    public String wkt = "";
    /**
     * 是否需要生成离线图
     */
    public boolean isPreview = false;
    /**
     * 模式类型
     */
    public int mod;
    /**
     * 配置图斑pdf缓存
     */
    public String pdfPath;
    /**
     * 删除标识(默认为0)
     */
    public int isDeleted = 0;
    /**
     * 结构化字段
     */
    public String nodeId = "";
    public String requestId = "";
    public String tag = "";
    /**
     * 是否是超长的polygon类型
     */
    public boolean isLongPolygon = false;

    /**
     * 判断请求类型是否来自于APP
     *
     * @return true：来自于APP，false：不是来自于APP
     */
    public boolean isRequestFromApp(Context context) {
        // Returns false only when analyzeType_choose contains both the Basic and the MultiTemporal
        // mode names. A null string, or one missing either name, gives true; for example, a string
        // holding only the Basic name gives true.
        return analyzeType_choose == null || !analyzeType_choose.contains(CloudAnalyzeMode.getCloudAnalyzeModeName(context, CloudAnalyzeMode.Basic))
                || !analyzeType_choose.contains(CloudAnalyzeMode.getCloudAnalyzeModeName(context, CloudAnalyzeMode.MultiTemporal));
    }

}
