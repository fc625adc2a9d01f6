// Stand-in for the AMap search SDK (com.amap.api.services.core.PoiItem): one place of a search result.
package com.amap.api.services.core;

import com.alibaba.fastjson.JSONObject;

/**
 * Holds only these seven fields; the SDK's PoiItem also carries city, province and more, and is
 * Parcelable.
 */
public class PoiItem {
    private final String poiId;
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final String adName;
    private final String typeCode;
    private final int distance;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this(poiId, latLonPoint, title, snippet, null, null, -1);
    }

    private PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String adName, String typeCode, int distance) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.adName = adName;
        this.typeCode = typeCode;
        this.distance = distance;
    }

    /** A place as the web service answers it (id, name, address, location "lon,lat", adname, typecode, distance). */
    public static PoiItem from(JSONObject p) {
        return new PoiItem(p.getString("id"), LatLonPoint.parse(p.getString("location")), p.getString("name"),
                p.getString("address"), p.getString("adname"), p.getString("typecode"), p.getIntValue("distance"));
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getAdName() {
        return adName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public int getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        return title;
    }
}
