/*
 * Process-wide singleton that builds AMap search requests and starts them asynchronously. Each
 * call creates a fresh query and search object. Results arrive only through the listener passed
 * in.
 */
package com.garralin.cloudquery_cqhxjs.search.helper;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.poisearch.PoiSearch;
import com.garralin.cloudquery_cqhxjs.search.callback.SearchResultCallback;

/**
 * 高德搜索：输入提示、周边POI、POI详情、行政区
 */
public class AmapSearchHelper {

    /**
     * Fixed page size, so page N covers results 20(N-1)+1 through 20N.
     */
    private static final int PAGE_SIZE = 20;

    private static AmapSearchHelper instance;

    private Context mContext;

    private AmapSearchHelper(Context context) {
        // Keeping the application context means the static instance does not hold on to the first
        // caller's Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized AmapSearchHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AmapSearchHelper(context);
        }
        return instance;
    }

    /**
     * 以center为参考点的输入提示，结果回调onGetInputtips
     */
    public void searchNearbyTip(String keyword, LatLonPoint center, SearchResultCallback callback) {
        InputtipsQuery query = new InputtipsQuery(keyword, "");
        query.setLocation(center);
        Inputtips inputtips = new Inputtips(mContext, query);
        inputtips.setInputtipsListener(callback);
        // Returns at once; the callback later fills the tip list through its attached TipAdapter.
        inputtips.requestInputtipsAsyn();
    }

    /**
     * 关键字搜索，按离center的距离排序，page从1开始，结果回调onPoiSearched
     */
    public void searchNearbyPoi(String keyword, LatLonPoint center, int page, SearchResultCallback callback) {
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(PAGE_SIZE);
        query.setPageNum(page);
        query.setLocation(center);
        query.setDistanceSort(true);
        PoiSearch poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(callback);
        // Each call uses a new PoiSearch, so overlapping requests may finish out of order, and the
        // result that arrives last is the one left in the adapter.
        poiSearch.searchPOIAsyn();
    }

    /**
     * 按POI编号查询详情，结果回调onPoiItemSearched
     */
    public void searchPoiById(String poiId, SearchResultCallback callback) {
        // Created without a query, because the lookup goes by poiId alone.
        PoiSearch poiSearch = new PoiSearch(mContext, null);
        poiSearch.setOnPoiSearchListener(callback);
        poiSearch.searchPOIIdAsyn(poiId);
    }

    /**
     * 行政区查询
     */
    public void searchDistrict(String keyword, DistrictSearch.OnDistrictSearchListener listener) {
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords(keyword);
        DistrictSearch search = new DistrictSearch(mContext);
        search.setQuery(query);
        // The listener is passed in directly because SearchResultCallback does not implement the
        // district listener.
        search.setOnDistrictSearchListener(listener);
        search.searchDistrictAsyn();
    }
}
