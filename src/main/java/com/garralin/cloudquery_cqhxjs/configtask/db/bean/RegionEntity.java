/*
 * Administrative or work area node: each entity holds its code, name, level, parent code, centre
 * point, bounding box, a selected flag, a permission state and a list of child regions, and a tree
 * is formed by adding entities to a parent's list. Being Serializable, an entity serializes
 * together with its whole child list.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行政区/作业区：编码、名称、级别、上级编码、中心点和范围，下级区域，是否选中，作业区权限（findBizArea2 的 hasPermission）
 */
public class RegionEntity implements Serializable {
    private String code;
    private String name;
    private int level;
    private String pcode;
    private double lon;
    private double lat;
    /**
     * xmin, ymin, xmax and ymax give the extent and lon, lat the centre; their order is not
     * checked.
     */
    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;
    private boolean chosen;
    /**
     * Starts at -1, meaning no permission value has been set yet.
     */
    private int permission = -1;//1有权限，0无权限
    private List<RegionEntity> regionEntityList = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getXmin() {
        return xmin;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
    }

    public double getYmin() {
        return ymin;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
    }

    public double getXmax() {
        return xmax;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
    }

    public double getYmax() {
        return ymax;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    /**
     * Returns the raw int, so callers compare it against 1, 0 or -1 instead of testing a boolean.
     */
    public int hasPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public List<RegionEntity> getRegionEntityList() {
        return regionEntityList;
    }

    /**
     * Keeps the given list itself, so later changes to it show up here; passing null replaces the
     * empty default list.
     */
    public void setRegionEntityList(List<RegionEntity> regionEntityList) {
        this.regionEntityList = regionEntityList;
    }
}
