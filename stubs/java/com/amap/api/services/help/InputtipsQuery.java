// Stand-in for the AMap search SDK (com.amap.api.services.help.InputtipsQuery): the words typed, near a point.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class InputtipsQuery {
    final String keyword;
    final String city;
    LatLonPoint location;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public void setLocation(LatLonPoint location) {
        this.location = location;
    }
}
