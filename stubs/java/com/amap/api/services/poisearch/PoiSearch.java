// Stand-in for the AMap search SDK (com.amap.api.services.poisearch.PoiSearch): keyword search near a point
// (/v3/place/around, nearest first) and a place by its id (/v3/place/detail) from the web service (see
// core.ServiceSettings).
package com.amap.api.services.poisearch;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private LatLonPoint location;
        private boolean distanceSort = true;

        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setLocation(LatLonPoint location) {
            this.location = location;
        }

        public void setDistanceSort(boolean distanceSort) {
            this.distanceSort = distanceSort;
        }

        public String getCity() {
            return city;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ServiceSettings.async(() -> {
            JSONObject answer = ServiceSettings.get("/v3/place/around", "keywords", query.keyword, "types", query.ctgr,
                    "city", query.city, "location", query.location == null ? null : query.location.toString(),
                    "sortrule", query.distanceSort ? "distance" : "weight",
                    "offset", String.valueOf(query.pageSize), "page", String.valueOf(query.pageNum));
            final ArrayList<PoiItem> pois = new ArrayList<>();
            int count = 0;
            if (answer != null) {
                for (Object o : answer.getJSONArray("pois")) {
                    pois.add(PoiItem.from((JSONObject) o));
                }
                count = answer.getIntValue("count");
            }
            final PoiResult result = new PoiResult(query, pois, (count + query.pageSize - 1) / query.pageSize);
            ServiceSettings.onMain(() -> {
                if (listener != null) {
                    listener.onPoiSearched(answer == null ? null : result, answer == null ? 1804 : 1000);
                }
            });
        });
    }

    public void searchPOIIdAsyn(final String poiId) {
        ServiceSettings.async(() -> {
            JSONObject answer = ServiceSettings.get("/v3/place/detail", "id", poiId);
            final PoiItem item = answer == null || answer.getJSONArray("pois").isEmpty() ? null
                    : PoiItem.from(answer.getJSONArray("pois").getJSONObject(0));
            ServiceSettings.onMain(() -> {
                if (listener != null) {
                    listener.onPoiItemSearched(item, item == null ? 1804 : 1000);
                }
            });
        });
    }
}
