// Stand-in for the AMap search SDK (com.amap.api.services.help.Tip): one input tip.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private String poiID;
    private LatLonPoint point;
    private String name;
    private String district;
    private String address;
    private String typeCode;

    public String getPoiID() {
        return poiID;
    }

    public void setID(String id) {
        this.poiID = id;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public void setPostion(LatLonPoint point) {
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    @Override
    public String toString() {
        return name;
    }
}
