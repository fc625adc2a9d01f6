/*
 * One listener shared by asynchronous AMap searches: the caller attaches the adapters, then passes
 * this object to AmapSearchHelper, and each successful result replaces the contents of the
 * matching adapter.
 */
package com.garralin.cloudquery_cqhxjs.search.callback;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.garralin.cloudquery_cqhxjs.search.adapter.PoiResultAdapter;
import com.garralin.cloudquery_cqhxjs.search.adapter.TipAdapter;

import java.util.List;

/**
 * 高德搜索回调：输入提示刷新提示列表，POI结果刷新结果列表（1000为成功）
 */
public class SearchResultCallback implements PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener {

    /**
     * Either adapter may be unset; each handler checks for its own adapter.
     */
    private TipAdapter tipAdapter;
    private PoiResultAdapter poiAdapter;

    public void setTipAdapter(TipAdapter tipAdapter) {
        this.tipAdapter = tipAdapter;
    }

    public void setPoiAdapter(PoiResultAdapter poiAdapter) {
        this.poiAdapter = poiAdapter;
    }

    @Override
    public void onGetInputtips(List<Tip> list, int code) {
        // Any other code, or an adapter not yet attached, leaves the current tips unchanged.
        if (code == 1000 && tipAdapter != null) {
            tipAdapter.setTips(list);
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // A null result is also ignored; a result with an empty POI list clears the list.
        if (code == 1000 && poiAdapter != null && result != null) {
            poiAdapter.setPois(result.getPois());
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {
    }
}
