/*
 * Carries one point-of-interest result for display: the AMap input Tip it came from, a title, an
 * address, a GeoPoint location, a district and an index, each exposed through plain setters and
 * getters.
 */
package com.garralin.cloudquery_cqhxjs.poi.bean;

import com.amap.api.services.help.Tip;

import garralin.tdtlibrary.util.GeoPoint;

public class PoiItem2
{
    private Tip tip;
    private String title;
    private String address;
    private GeoPoint location;
    //区县信息
    private String district;
    /**
     * Plain int with no range check; it stays 0 until setIndex is called.
     */
    private int index;

    public GeoPoint getLocation() { return location; }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIndex() {
        return index;
    }

    public Tip getTip() {
        return tip;
    }
}
