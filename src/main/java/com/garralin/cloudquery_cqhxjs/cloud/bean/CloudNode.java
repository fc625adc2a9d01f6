/*
 * Holds one request node: its id, region code, name and list of analysis items, read and written
 * through accessors. items is null until setItems is called, and the list is stored and returned
 * as given.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import java.util.List;

/**
 * Description: 请求基本参数之分析项集合
 */
public class CloudNode {
    private String id ;
    private String ip;
    private String regioncode;
    private String name;



    /**
     * 分析项集合
     */
    private List<CloudQueryItem> items;

    public String getId() {
        return id;
    }


    public List<CloudQueryItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }


    public String getRegioncode() {
        return regioncode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItems(List<CloudQueryItem> items) {
        this.items = items;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }

}
