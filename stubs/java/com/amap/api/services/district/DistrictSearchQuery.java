// Stand-in for the AMap search SDK (com.amap.api.services.district.DistrictSearchQuery): a district's name.
package com.amap.api.services.district;

public class DistrictSearchQuery {
    private String keywords;

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }
}
