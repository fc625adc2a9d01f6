// Stand-in for the AMap search SDK (com.amap.api.services.district.DistrictSearch): districts by name from the
// web service /v3/config/district (see core.ServiceSettings).
package com.amap.api.services.district;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;

public class DistrictSearch {
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void searchDistrictAsyn() {
        ServiceSettings.async(() -> {
            JSONObject answer = ServiceSettings.get("/v3/config/district", "keywords", query.getKeywords(), "subdistrict", "0");
            final ArrayList<DistrictItem> items = new ArrayList<>();
            if (answer != null) {
                for (Object o : answer.getJSONArray("districts")) {
                    JSONObject d = (JSONObject) o;
                    items.add(new DistrictItem(d.getString("name"), d.getString("adcode"), LatLonPoint.parse(d.getString("center"))));
                }
            }
            final DistrictResult result = new DistrictResult(items, answer == null
                    ? new AMapException("IO 操作异常", 1804) : new AMapException("请求正常", AMapException.CODE_AMAP_SUCCESS));
            ServiceSettings.onMain(() -> {
                if (listener != null) {
                    listener.onDistrictSearched(result);
                }
            });
        });
    }
}
