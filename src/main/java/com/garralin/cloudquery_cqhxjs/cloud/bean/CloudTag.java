/*
 * Groups cloud query items under one tag and node id, and defines seven fixed tag labels as
 * constants.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import java.util.List;

public class CloudTag {
    /**
     * The last three labels add a Chongqing prefix to the first three query labels; all seven are
     * plain strings.
     */
    public static final String TAG_JICHU = "基础查询";
    public static final String TAG_SHIXU = "时序查询";
    public static final String TAG_GAOJI = "高级查询";
    public static final String TAG_ZHUANTI = "专题";
    public static final String TAG_SJ_JICHU = "重庆基础";
    public static final String TAG_SJ_SHIXU = "重庆时序";
    public static final String TAG_SJ_GAOJI = "重庆高级";


    private String nodeId;
    private String tag;
    /**
     * Stays null until setItems is called.
     */
    private List<CloudQueryItem> items;

    public List<CloudQueryItem> getItems() {
        return items;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getTag() {
        return tag;
    }

    public void setItems(List<CloudQueryItem> items) {
        this.items = items;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
