// Stand-in for the AMap search SDK (com.amap.api.services.district.DistrictItem): a district and its centre.
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

/**
 * Only name, adcode and centre here; the SDK's DistrictItem also has citycode and level.
 */
public class DistrictItem {
    private final String name;
    private final String adcode;
    private final LatLonPoint center;

    DistrictItem(String name, String adcode, LatLonPoint center) {
        this.name = name;
        this.adcode = adcode;
        this.center = center;
    }

    public String getName() {
        return name;
    }

    public String getAdcode() {
        return adcode;
    }

    public LatLonPoint getCenter() {
        return center;
    }
}
