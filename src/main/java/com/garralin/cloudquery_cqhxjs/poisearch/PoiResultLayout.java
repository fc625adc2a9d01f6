/*
 * Drives the POI search result screen over the map. It runs AMap keyword, POI-by-id and district
 * searches, turns each hit into a PoiItem2 with microdegree coordinates, and passes the list to
 * the map manager to draw. Results live in the shared poiItems list. The result list adapter is
 * handed to the search callback, and the detail ViewPager built in initPager reads poiItems. The
 * sheet is a ScrollLayout whose open, closed and exit states switch between the two title bars and
 * show or hide the result-count footer. Views are built lazily in addLayout and dropped in
 * destroyLayout, so addLayout must run before any method that touches the views.
 */
package com.garralin.cloudquery_cqhxjs.poisearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.AddNewInterestPointBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.poi.adapter.PoiCityAdapter;
import com.garralin.cloudquery_cqhxjs.poi.adapter.PoiResultPagerAdapter;
import com.garralin.cloudquery_cqhxjs.poi.bean.CityList;
import com.garralin.cloudquery_cqhxjs.poi.bean.PoiItem2;
import com.garralin.cloudquery_cqhxjs.search.adapter.PoiResultAdapter;
import com.garralin.cloudquery_cqhxjs.search.callback.SearchResultCallback;
import com.garralin.cloudquery_cqhxjs.search.helper.AmapSearchHelper;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.HorizontalListView;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ContentRecyclerView;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout.Status;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.PubDef;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class PoiResultLayout extends BaseLayout {

    /**
     * Current page of converted results. Each successful search clears and refills it, and the
     * list tap, the map focus calls and the detail pager all index into it by position.
     */
    private List<PoiItem2> poiItems = new ArrayList<>();
    // 城市引导列表
    private CityList cityList = new CityList();
    /**
     * Set to null in destroyLayout and created again in initViews over the fresh cityList.
     */
    private PoiCityAdapter cityAdapter;
    /**
     * Search term used by searchPoi; showTip and showKeyword set it before a search runs.
     */
    private String keyword;
    /**
     * Zero-based page index. It is static, so every instance shares it, and AMap receives
     * currentPage + 1.
     */
    private static int currentPage = 0;
    /**
     * Page total from the last successful searchPoi reply; it is the upper bound for the next-page
     * button.
     */
    private static int pageCount = 0;
    private static int pageStep;
    private enum ViewMode{
        map,
        list,
        camera
    }

    private ViewGroup contentView;
    private View titleView;
    private ScrollLayout scrollLayout;
    private ContentRecyclerView resultList;
    private PoiResultAdapter poiListAdapter;
    private TextView footText;
    private LinearLayout titleBanLayout, titleQuanLayout;
    private ImageView backMainBanImage,clearBanImage, searchQuanImage;
    private View backBanView, backQuanView;
    private TextView nameBanText, nameQuanText;
    private HorizontalListView cityListView;
    /**
     * Sheet offsets in pixels, computed in initViews and applied again by updateScrollState.
     */
    private int minOffset, maxOffset,exitOffset = 0;
    private ProgressDialog progressDialog;
    private PopupWindow popupWindow;
    /**
     * Holds the interest-point upload requests so destroyLayout can drop a pending reply;
     * showLayout replaces it with a fresh container.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private View poiItemMoreView;

    // poi detal view
    private RelativeLayout poiItemPagerLayout;
    private ViewPager poiItemPager;
    private PoiResultPagerAdapter poiItemAdapter;

    /**
     * Created on the first searchPoi call and reused afterwards, so every page and city change
     * reports through the same callback object.
     */
    private SearchResultCallback poiSearchCallback;


    //下方分页控件布局
    private RelativeLayout pagerLayout;
    //总数文本
    private TextView totalNumText;
    //上一页
    private TextView lastPagerText;
    //中间页码
    private TextView numPagerText;
    //下一页
    private TextView nextPagerText;
    //总页数
    private TextView totalPagerText;


    /**
     * True when the screen was opened from a tip. Back then leaves the screen instead of only
     * closing the detail, and the detail close view is hidden.
     */
    boolean fromTip = false;

    /**
     * Kept across hide and show so showLayoutFromStack can restore list mode.
     */
    private ViewMode viewMode = ViewMode.map;

    public PoiResultLayout(Context context, ViewGroup container, ManagerHub mgrhub){
        super(context, container, mgrhub);
    }

    /**
     * Fades the sheet background while it is dragged and keeps the title bars and footer in step
     * with the state the sheet settles in.
     */
    private ScrollLayout.OnScrollChangedListener onScrollChangedListener  = new ScrollLayout.OnScrollChangedListener() {

        @Override
        public void onScrollProgressChanged(float currentProgress) {
            // Alpha falls as progress rises. At progress 0.4, precent is 102 and alpha becomes
            // 153; the clamp keeps any progress above 1 at alpha 0. Negative progress leaves the
            // alpha unchanged.
            if (currentProgress >= 0) {
                float precent = 255 * currentProgress;
                if (precent > 255) {
                    precent = 255;
                } else if (precent < 0) {
                    precent = 0;
                }
                scrollLayout.getBackground().setAlpha(255 - (int) precent);
            }
            // Any drag hides the footer; onScrollFinished shows it again only when the sheet
            // settles in EXIT.
            if(footText.getVisibility()==View.VISIBLE){
                footText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollFinished(Status currentStatus) {
            // Only EXIT shows the footer, since there the list itself is out of view.
            if(currentStatus.equals(Status.EXIT)){
                footText.setVisibility(View.VISIBLE);
            }else{
                footText.setVisibility(View.GONE);
            }
            // CLOSED shows the title_quan bar; OPENED and EXIT show the title_ban bar.
            if(currentStatus.equals(Status.CLOSED)){
                titleQuanLayout.setVisibility(View.VISIBLE);
                titleBanLayout.setVisibility(View.GONE);
            }else{
                titleBanLayout.setVisibility(View.VISIBLE);
                titleQuanLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onChildScroll(int top) {
        }

    };

    /**
     * Finds the detail pager views inside the inflated content and wires the pager. It is called
     * from initViews after the sheet is set up, and initListeners relies on poiItemMoreView found
     * here.
     */
    private void initItemViews(View view){
        poiItemPagerLayout = (RelativeLayout) view.findViewById(R.id.poi_item_vp_p);

        poiItemMoreView = view.findViewById(R.id.poi_item_more);
        poiItemPager = (ViewPager) view.findViewById(R.id.poi_item_vp);
        initPager();
    }

    /**
     * Receives the failure text from insertDefaultPoint, which is shown in a toast when the local
     * insert fails.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    /**
     * Saves a point on the server and then, if the reply carries data, in the local database. On a
     * successful insert it closes the interest point layout, this screen and the POI search
     * layout. The request goes into disposables so destroyLayout can drop a pending reply.
     */
    private void addInterestPoint(final InterestBean.InterestPointBean pointBean){
        if(progressDialog ==null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        // In GCJ-02 mode the bean's own coordinates are overwritten with the converted values, so
        // the caller's object changes too.
        if(mApp.is_gcj02) {//GCJ02坐标转WGS84
            double[] p_d = GCJ02Util.gcj02ToGps84Array(pointBean.getLon(), pointBean.getLat());
            pointBean.setLon(p_d[0]);
            pointBean.setLat(p_d[1]);
        }

        // The name is URL-encoded with Uri.encode, the numbers go in as Java's default double
        // text, and the group is always default.
        String path = "/interestPoint/createInterestPoint.action?name="+Uri.encode(pointBean.getName())+"&groupId=default&lat="+pointBean.getLon()+
                "&lon="+pointBean.getLat()+"&drawIndex="+pointBean.getDrawbleIndex();
        Disposable disposable =
                HttpApiClient.getInstance().getText(mApp.getSurveyLogic().getUrlPrefix(), path)
                        .compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // A null parse result or a missing data block ends here, with the dialogs
                        // already dismissed and no toast.
                        AddNewInterestPointBean addBean = JSONObject.parseObject(response, AddNewInterestPointBean.class);
                        if (addBean != null) {
                            AddNewInterestPointBean.DataBean dataBean = addBean.getData();
                            if (dataBean != null) {
                                pointBean.setPointId(dataBean.getId());
                                pointBean.setCity(dataBean.getCity());
                                pointBean.setCityName(dataBean.getCityName());
                                pointBean.setGroupName("");
                                // The server's id and city fill the bean before the local insert,
                                // and the group name is set to empty text.
                                if (InterestDbManager.getInstance(mContext).insertDefaultPoint(pointBean, errorBuffer)) {
                                    Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                                    // The interest point layout closes first, then this screen,
                                    // then the search screen. The broadcast then tells receivers
                                    // that the stored points changed.
                                    mUiMgr.getInterestPoint().backBtnClick();
                                    PoiResultLayout.this.backBtnClick();
                                    mUiMgr.getPoiSearch().backBtnClick();
                                    mContext.sendBroadcast(new Intent("com.interest.data_change"));
                                } else {
                                    // On a failed local insert only the interest point layout
                                    // closes, and this screen stays open.
                                    Toast.makeText(mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                    mUiMgr.getInterestPoint().backBtnClick();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // String.valueOf keeps a null message from breaking the toast; it shows
                        // the text null instead.
                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Applies the stored offsets again before moving the sheet, then sets the title bars and
     * footer to match the target state. It runs after a content height change and when a search
     * finds no pages.
     */
    private void updateScrollState(Status currentStatus){
        scrollLayout.setMinOffset(minOffset);
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);
        switch(currentStatus){
            case EXIT:
                titleBanLayout.setVisibility(View.VISIBLE);
                titleQuanLayout.setVisibility(View.GONE);
                scrollLayout.setToExit();
                footText.setVisibility(View.VISIBLE);
                break;
            case OPENED:
                titleBanLayout.setVisibility(View.VISIBLE);
                titleQuanLayout.setVisibility(View.GONE);
                scrollLayout.setToOpen();
                footText.setVisibility(View.GONE);
                break;
            case CLOSED:
                titleBanLayout.setVisibility(View.GONE);
                titleQuanLayout.setVisibility(View.VISIBLE);
                scrollLayout.setToClosed();
                footText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches one POI by the tip's id, replaces poiItems with that single entry, draws it and
     * opens its detail. Without a network connection only a message is shown.
     */
    private void searchPoiByTip(Tip tip){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }else {
            if (progressDialog ==null) {
                progressDialog = new ProgressDialog(mContext);
            }
            progressDialog.setMessage("请稍后...");
            progressDialog.show();
            AmapSearchHelper.getInstance(mContext).searchPoiById(tip.getPoiID(), new SearchResultCallback() {
                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // 1000 is the AMap success code; any other code only shows the no-result
                    // toast.
                    if (i == 1000) {
                        poiItems.clear();
                        PoiItem2 poi = new PoiItem2();
                        poi.setAddress(poiItem.getSnippet());
                        poi.setTitle(poiItem.getTitle());
                        poi.setDistrict(poiItem.getAdName());
                        //坐标转换
                        LatLonPoint location = poiItem.getLatLonPoint();
                        // Coordinates are kept as given in GCJ-02 mode and converted to WGS-84
                        // otherwise.
                        LatLonPoint lp;
                        if (mApp.is_gcj02){
                            lp = new LatLonPoint(location.getLatitude(), location.getLongitude());
                        }
                        else
                            lp = gcj02ToWgs84(location.getLatitude(), location.getLongitude());

                        // GeoPoint takes microdegrees truncated toward zero, so a latitude of
                        // 29.5630 becomes 29563000.
                        GeoPoint gp = new GeoPoint((int) (lp.getLatitude() * 1E6), (int) (lp.getLongitude() * 1E6));

                        poi.setLocation(gp);

                        poiItems.add(poi);


                        // poiItems was just filled with one entry, so the draw call always runs
                        // here.
                        if (poiItems != null && poiItems.size() != 0) {
                            ((MainActivity) mContext).getMapMgr().loadPoiResult(poiItems);
                        }

                        // The detail is shown before the map focus call. That call is wrapped so a
                        // failure there only prints a stack trace.
                        showPoiDetail();
                        try {
                            ((MainActivity) mContext).getMapMgr().setPoiFocusPos(poiItems.get(0), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, "没有查询到结果", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 高德坐标（GCJ-02）转 WGS-84
     */
    private static LatLonPoint gcj02ToWgs84(double lat, double lon) {
        double[] latLon = GCJ02Util.gcj02ToGps84Array(lat, lon);
        return new LatLonPoint(latLon[0], latLon[1]);
    }

    /**
     * Looks up an administrative area by name and moves the map to its center while hiding the
     * result sheet; no POI list is loaded.
     */
    private void searchDistrictArea(String key){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            if (progressDialog ==null) {
                progressDialog = new ProgressDialog(mContext);
            }
            progressDialog.setMessage("请稍后...");
            progressDialog.show();
            AmapSearchHelper.getInstance(mContext).searchDistrict(key, new DistrictSearch.OnDistrictSearchListener() {
                @Override
                public void onDistrictSearched(DistrictResult districtResult) {
                    // Both branches dismiss the dialog. A code other than 1000 shows the failure
                    // toast and leaves the map as it is.
                    if (districtResult.getAMapException().getErrorCode() == 1000){
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ArrayList<DistrictItem> districtItems = districtResult.getDistrict();
                        if (districtItems != null) {
                            // Each returned district focuses the map again, so with several
                            // districts the last one sets the final view.
                            for (DistrictItem item : districtItems) {
                                LatLonPoint location = item.getCenter();
                                LatLonPoint lp;
                                if (mApp.is_gcj02)
                                    lp = new LatLonPoint(location.getLatitude(), location.getLongitude());
                                else
                                    lp = gcj02ToWgs84(location.getLatitude(), location.getLongitude());
                                scrollLayout.setVisibility(View.GONE);
                                Log.i("district", "center-->" + location);
                                // focusArea receives the longitude first, then the latitude, both
                                // in microdegrees, with 0 as the third argument.
                                GeoPoint gp = new GeoPoint((int) (lp.getLatitude() * 1E6), (int) (lp.getLongitude() * 1E6));
                                ((MainActivity) mContext).getMapMgr().focusArea(gp.getLongitudeE6(), gp.getLatitudeE6(), 0);
                            }
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext, "行政区获取失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Runs a nearby search for keyword around the map's focus point. It fills poiItems, the footer
     * count and the page labels from the reply. page is zero-based and AMap receives page + 1, so
     * currentPage 0 asks for page 1.
     */
    private void searchPoi(int page){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }else {
            if (progressDialog ==null) {
                progressDialog = new ProgressDialog(mContext);
            }
            progressDialog.setMessage("请稍后...");
            progressDialog.show();
            // The callback is built once; later calls only attach the list adapter again.
            if(poiSearchCallback==null){
                poiSearchCallback = new SearchResultCallback(){
                    @Override
                    public void onPoiSearched(PoiResult result, int i) {
                        super.onPoiSearched(result, i);
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        if (i == 1000) {
                            ArrayList<PoiItem> poiItems1 = result.getPois();

                            if(poiItems1!=null){
                                // poiItems is rebuilt only when the reply has a POI list; a null
                                // list keeps the previous entries on the map and in the pager.
                                poiItems.clear();
                                for(int index=0;index<poiItems1.size();index++){
                                    PoiItem poiItem = poiItems1.get(index);
                                    PoiItem2 poi = new PoiItem2();
                                    poi.setAddress(poiItem.getSnippet());
                                    poi.setTitle(poiItem.getTitle());
                                    poi.setDistrict(poiItem.getAdName());
                                    //坐标转换
                                    LatLonPoint location = poiItem.getLatLonPoint();
                                    LatLonPoint lp;
                                    if (mApp.is_gcj02){
                                        lp = new LatLonPoint(location.getLatitude(), location.getLongitude());
                                    }
                                    else
                                        lp = gcj02ToWgs84(location.getLatitude(), location.getLongitude());

                                    GeoPoint gp = new GeoPoint((int) (lp.getLatitude() * 1E6), (int) (lp.getLongitude() * 1E6));

                                    poi.setLocation(gp);

                                    poiItems.add(poi);

                                }
                                // The footer counts the items on this page only. For example, 20
                                // hits on the page gives 共找到20个相关结果, whatever the total across
                                // pages.
                                footText.setText("共找到" + poiItems1.size()+"个相关结果");
                                if (poiItems != null && poiItems.size() != 0) {
                                    ((MainActivity) mContext).getMapMgr().loadPoiResult(poiItems);
                                }
                            }
                            result.getQuery().getCity();
                            result.getPois();
                            // pageCount bounds the next-page button. The labels show currentPage +
                            // 1, so page index 2 reads 第3页.
                            pageCount = result.getPageCount();//取得page总数
                            Log.i("poiResult", "getPageCount-->"+result.getPageCount()+"getPois-->"+result.getPois());
                            //下方文本
                            numPagerText.setText("第" + (currentPage + 1) + "页");
                            totalPagerText.setText("共" + pageCount + "页");
                            // With no pages, both page buttons are hidden and the sheet drops to
                            // EXIT; otherwise both are shown again.
                            if (pageCount == 0) {
                                ToastUtil.showMsg(mContext,"没有查询到结果");
                                if(progressDialog!=null){
                                    progressDialog.dismiss();
                                }
                                lastPagerText.setVisibility(View.INVISIBLE);
                                nextPagerText.setVisibility(View.INVISIBLE);
                                updateScrollState(Status.EXIT);
                            } else {
                                lastPagerText.setVisibility(View.VISIBLE);
                                nextPagerText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtil.showMsg(mContext,"没有查询到结果");
                        }
                    }
                };
            }

            poiSearchCallback.setPoiAdapter(poiListAdapter);


            // The map focus is projected to WGS-84 and passed as a LatLonPoint with Y as latitude
            // and X as longitude.
            MapView mapView = ((MainActivity)mContext).getMapView();
            MapPos focusPos = mapView.getFocusPos();
            MapPos wgs84Pos = mapView.getOptions().getBaseProjection().toWgs84(focusPos);
            LatLonPoint lngLat = new LatLonPoint(wgs84Pos.getY(), wgs84Pos.getX());
            AmapSearchHelper.getInstance(mContext).searchNearbyPoi(keyword,lngLat,page + 1,poiSearchCallback);
        }
    }

    /**
     * Inflates the result layout, looks up every view, and sets up the city strip and the sheet
     * offsets. The detail pager and the listeners are built last because they use the fields found
     * here.
     */
    private void initViews(){
        contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.gpoisearch_result_layout, null);

        titleView = contentView.findViewById(R.id.title);
        titleBanLayout = (LinearLayout) titleView.findViewById(R.id.title_ban);
        backBanView = titleView.findViewById(R.id.back_ban);
        nameBanText = (TextView)titleView.findViewById(R.id.name_ban);
        //清除按钮
        clearBanImage = (ImageView) titleView.findViewById(R.id.clear_ban);
        clearBanImage.setVisibility(View.GONE);
        backMainBanImage = (ImageView)titleView.findViewById(R.id.back_main_ban);
        backMainBanImage.setVisibility(View.VISIBLE);
        titleQuanLayout = (LinearLayout)titleView.findViewById(R.id.title_quan);
        backQuanView = titleView.findViewById(R.id.back_quan);
        nameQuanText = (TextView)titleView.findViewById(R.id.name_quan);
        searchQuanImage = (ImageView)titleView.findViewById(R.id.search_quan);

        //下方分页控件布局
        pagerLayout = (RelativeLayout) contentView.findViewById(R.id.pager_up_and_down);
        //总数文本
        totalNumText = (TextView) contentView.findViewById(R.id.total_num);
        //上一页文本
        lastPagerText = (TextView) contentView.findViewById(R.id.last_pager);
        //中间页码文本
        numPagerText = (TextView) contentView.findViewById(R.id.num_pager);
        //下一页文本
        nextPagerText = (TextView) contentView.findViewById(R.id.next_pager);
        //总页数文本
        totalPagerText = (TextView) contentView.findViewById(R.id.total_pager_num);

        scrollLayout = (ScrollLayout) contentView.findViewById(R.id.poiResultListScrollLayout);
        footText = (TextView)contentView.findViewById(R.id.poiResultListFootTv);
        resultList = (ContentRecyclerView)contentView.findViewById(R.id.poiResultListLv);

        // The footer starts at zero results until a search answers.
        footText.setText("共找到0个相关结果");

        cityListView = (HorizontalListView) contentView.findViewById(R.id.poi_city_hlv);
        cityAdapter = new PoiCityAdapter(cityList.getCities(), mContext);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the city that is already selected does nothing. Otherwise exactly one
                // city is marked, the page resets to 0 and the search runs again.
                if(!cityList.getCities().get(position).isSelected()){
                    currentPage = 0;
                    for(int k = 0; k < cityList.getCities().size(); k++){
                        if(k == position){
                            cityList.getCities().get(k).setSelected(true);
                        }else{
                            cityList.getCities().get(k).setSelected(false);
                        }
                    }
                    cityAdapter.setCities(cityList.getCities());
                    searchPoi(currentPage);
                }
            }
        });

        // Offsets in pixels: 49 dp and 51 dp through dip2px, and 45 percent of the real screen
        // height, e.g. 864 px on a 1920 px screen.
        minOffset = DensityUtil.dip2px(mContext, 49);
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.45);
        exitOffset = DensityUtil.dip2px(mContext,51);

        scrollLayout.setMinOffset(minOffset);
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(onScrollChangedListener);
        // The sheet starts open with a fully transparent background.
        scrollLayout.setToOpen();
        scrollLayout.getBackground().setAlpha(0);

        initItemViews(contentView);
        initListeners();
    }

    /**
     * Sets up the result list with a vertical layout manager and its adapter, then wires the title
     * controls, the page buttons and the detail close view.
     */
    private void initListeners(){

        resultList.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.VERTICAL,false));
        poiListAdapter = new PoiResultAdapter(mContext);
        resultList.setAdapter(poiListAdapter);
        // A list tap moves the sheet to exit and opens the detail, then focuses the map on the
        // item at the same position in poiItems. A failed lookup is only printed.
        poiListAdapter.setOnItemClickListener(new PoiResultAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(PoiItem poiItem, int position) {
                exitScroll();
                showPoiDetail();

                try {
                    ((MainActivity) mContext).getMapMgr().setPoiFocusPos(poiItems.get(position), position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        footText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                scrollLayout.setToOpen();
            }

        });


        // The back, clear and search controls in both title bars all go through backBtnClick.
        backBanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PoiResultLayout.this.backBtnClick();
            }
        });

        backQuanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PoiResultLayout.this.backBtnClick();
            }
        });

        clearBanImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PoiResultLayout.this.backBtnClick();
            }
        });

        // Leaves the screen directly. It hides the detail unless the screen came from a tip, tears
        // the screen down and restores the main view. It then removes this layout from the stack
        // and calls backBtnClick on the new top entry, if one exists.
        backMainBanImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPoiDetailShown() && !fromTip) {
                    poiItemPagerLayout.setVisibility(View.GONE);//隐藏poi详情
                    ((MainActivity)mContext).getMapMgr().removeSelectMarker();
                }

                destroyLayout();
                ((MainActivity) mContext).restoreMainView();
                List<BaseLayout> stack = mUiMgr.getEntries();
                stack.remove(PoiResultLayout.this);//移除自身
                if (stack.size() > 0) {
                    stack.get(stack.size() - 1).backBtnClick();
                }

            }
        });

        searchQuanImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PoiResultLayout.this.backBtnClick();
            }
        });

        // Returning true consumes every touch on this title bar, so touches do not pass through to
        // the views underneath.
        titleBanLayout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });



        //poi下一页
        nextPagerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Steps forward and undoes the step past the end. With pageCount 3 and currentPage
                // 2, it reaches 3, drops back to 2 and shows the last-page toast.
                currentPage++;
                if(currentPage>=pageCount){//最后一页
                    currentPage--;
                    Toast.makeText(mContext, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }else {
                    pageStep = 1;
                    searchPoi(currentPage);
                }
            }
        });

        //poi 上一页
        lastPagerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back and undoes the step below zero. From page 0 it goes to -1, returns to
                // 0 and shows the first-page toast.
                currentPage = currentPage - 1;

                pageStep = -1;
                if (currentPage < 0) {//首页
                    currentPage = currentPage+1;
                    Toast.makeText(mContext, "已经是首页了", Toast.LENGTH_SHORT).show();
                } else {
                    searchPoi(currentPage);
                }
            }
        });

        // Closes the detail and its marker and reopens the sheet, only for keyword searches.
        poiItemMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPoiDetailShown() && !fromTip) {
                    poiItemPagerLayout.setVisibility(View.GONE);//隐藏poi详情
                    ((MainActivity)mContext).getMapMgr().removeSelectMarker();
                    updateScrollState(Status.OPENED);//恢复默认界面
                }
            }
        });


    }

    /**
     * Shows the result list again and records list mode; it does nothing before the views are
     * built.
     */
    private void restoreListMode(){
        if(contentView != null){
            if(resultList !=null)
                resultList.setVisibility(View.VISIBLE);
            contentView.setBackgroundResource(R.color.system_bg);
            contentView.setClickable(true);
            viewMode = ViewMode.list;
        }
       }

    /**
     * Drops the sheet to its exit position with a transparent background; it does nothing before
     * initViews.
     */
    public void exitScroll() {
        if(scrollLayout != null) {
            scrollLayout.getBackground().setAlpha(0);
            scrollLayout.scrollToExit();
            scrollLayout.setBackgroundColor(Color
                    .parseColor("#00000000"));
            scrollLayout.invalidate();
        }
    }

    /**
     * Moves the detail pager only when index lies from 0 up to the adapter count; other values are
     * ignored.
     */
    public void setCurrentPage(int index){
        if(index>=0&&index<= poiItemAdapter.getCount()){
            poiItemPager.setCurrentItem(index);
        }
    }

    /**
     * 新结果上图前回到第一项（MapMgr.loadPoiResult）
     */
    public void clearSelection(){
        // The adapter is notified first, so the pager knows the new item count before it jumps to
        // item 0.
        if(poiItemPager != null && poiItemAdapter != null){
            poiItemAdapter.notifyDataSetChanged();
            poiItemPager.setCurrentItem(0);
        }
    }
    /**
     * 显示tip查询结果
     */
    public void  showTip(Tip tip){
        // Marks the tip path, which hides the detail close view and changes how back behaves, then
        // titles the ban bar with the tip name.
        fromTip = true;
        poiItemMoreView.setVisibility(View.GONE);
        keyword = tip.getName();
        nameBanText.setText(tip.getName());
        nameBanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        nameQuanText.setText(tip.getName());
        // With both tip.getPoiID() and tip.getPoint() non-null, a single-item search runs by tip.getPoiID(). With only
        // a non-empty tip.getPoiID(), a message is shown and nothing else. With a null tip.getPoiID() and a
        // non-null tip.getPoint(), nothing happens. Otherwise a tip.getTypeCode() starting with "19010" runs a
        // district search, and anything else falls back to a keyword search on tip.getName().
        if((tip.getPoiID()!= null&&!tip.getPoiID().equals(""))||tip.getPoint()!= null){
            if(tip.getPoiID()!= null&&tip.getPoint()!= null) {
                exitScroll();
                scrollLayout.setVisibility(View.GONE);
                searchPoiByTip(tip);
            }else if(tip.getPoiID()!= null&&!tip.getPoiID().equals("")&&tip.getPoint() == null){
                Toast.makeText(mContext,"公交路线不支持展示",Toast.LENGTH_SHORT).show();
            }
        }else if(tip.getTypeCode()!= null&&tip.getTypeCode().startsWith("19010")){
            exitScroll();
            searchDistrictArea(tip.getName());
        }else {
            showKeyword(tip.getName());
        }
    }

    /**
     * Starts a fresh keyword search from page 0. It clears the tip flag so back returns from the
     * detail to the list, and titles both bars.
     */
    public void showKeyword(String keyword2){
        fromTip = false;
        poiItemMoreView.setVisibility(View.VISIBLE);
        currentPage = 0;
        this.keyword = keyword2;
        searchPoi(currentPage);
        nameBanText.setText(keyword2);
        nameBanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        nameQuanText.setText(keyword2);
    }

    /**
     * Builds the view on first use and attaches it to the container once; a view that is already
     * attached is only made visible. The map layer flags are applied on every call.
     */
    @Override
    protected void addLayout() {
        if(!ViewUtil.checkViewAdded(mUiContainer, contentView)){
            if(contentView == null){
                initViews();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(contentView, lp);

        }else{
            contentView.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(false, false, true, true,
                true, false, true, false, false, false);
    }

    /**
     * Also reports exited when the sheet has not been built yet.
     */
    public boolean isScrollExited() {
        if(scrollLayout == null || scrollLayout.getCurrentStatus() == Status.EXIT){
            return true;
        }
        return false;
    }

    /**
     * With a detail open on a keyword search, back only closes the detail and its map marker. On a
     * tip search, or with no detail open, it tears the screen down and defers to the base class.
     */
    @Override
    public void backBtnClick() {
        if(isPoiDetailShown()){
            // 如果是从tip进入，则直接退出
            if(fromTip){
                destroyLayout();
                ((MainActivity) mContext).restoreMainView();
                super.backBtnClick();
            }else{
                poiItemPagerLayout.setVisibility(View.GONE);//隐藏poi详情
                ((MainActivity)mContext).getMapMgr().removeSelectMarker();
            }
        }else{
            destroyLayout();
            ((MainActivity) mContext).restoreMainView();
            super.backBtnClick();
        }
    }

    public boolean isPoiDetailShown(){
        // MapMgr asks this before the result screen was ever built: no views yet, no detail shown.
        return poiItemPagerLayout != null && poiItemPagerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs initViews to have run, because the pager layout is used directly.
     */
    public void showPoiDetail(){
        poiItemPagerLayout.setVisibility(View.VISIBLE);//显示poi详情
    }

    /**
     * Resets to map mode, drops pending requests and calls backPoi on the map manager, then
     * detaches the view.
     */
    @Override
    public void destroyLayout() {
        viewMode = ViewMode.map;
        disposables.clear();
        ((MainActivity) mContext).getMapMgr().backPoi();
        if(contentView != null){
            mUiContainer.removeView(contentView);
            // With contentView null, the next addLayout inflates the whole screen again.
            contentView = null;
            resultList = null;
        }

        // The city adapter and the city list are both reset, so a rebuilt screen starts with a
        // fresh city strip.
        if(cityAdapter != null){
            cityAdapter = null;
        }
        // 重置城市引导列表
        cityList = new CityList();
    }

    /**
     * Same check as isPoiDetailShown.
     */
    public boolean hasPoiDetail(){
        return poiItemPagerLayout != null && poiItemPagerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Binds the detail pager to poiItems and keeps the map focus in step with the selected page.
     * Its item callback saves a point and its navigation callbacks step between pages.
     */
    public void initPager(){
        poiItemAdapter = new PoiResultPagerAdapter(poiItems);
        poiItemPager.setAdapter(poiItemAdapter);
        poiItemPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Each page change moves the map focus to the POI at the new index.
            @Override
            public void onPageSelected(int arg0) {
                ((MainActivity) mContext).getMapMgr().setPoiFocusPos(poiItems.get(arg0), arg0);
            }

        });
        poiItemAdapter.setOnItemClickListener(new PoiResultPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, PoiItem2 poi) {
                // The POI's microdegree location becomes a MapPos, whose X goes into lat and whose
                // Y goes into lon of the new point before upload.
                InterestBean.InterestPointBean p_d = new InterestBean.InterestPointBean();
                MapPos m = PubDef.GeoPointToMapPos(poi.getLocation());
                p_d.setLat(m.getX());
                p_d.setLon(m.getY());
                p_d.setName(poi.getTitle());
                p_d.setDrawbleIndex(2001);
                addInterestPoint(p_d);
            }
        });
        poiItemAdapter.setOnNavigateListener(new PoiResultPagerAdapter.OnNavigateListener() {
            @Override
            public void onPrevious(int position) {
                // Previous moves only from positions 1 through the last index, so position 0 stays
                // put.
                if(position>0&&position<poiItems.size()){
                    poiItemPager.setCurrentItem(position - 1);
                }
            }
            @Override
            public void onNext(int position) {
                // Next moves only when another item follows; with 5 items, position 4 stays put.
                if(position<poiItems.size()-1&&position>-1){
                    poiItemPager.setCurrentItem(position + 1);
                }
            }
        });

    }

    /**
     * Hides the view but keeps it attached, so addLayout can show it again without rebuilding.
     */
    @Override
    public void hiddenLayout(){
        if(contentView != null){
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        return contentView!= null&&contentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Applies the offsets and the current state again after the content area changes height; the
     * views must already exist.
     */
    @Override
    public void onContentLayoutHeightChange(int height) {
        updateScrollState(scrollLayout.getCurrentStatus());
    }

    /**
     * The base layout is shown first, then this screen is attached.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        // The container is replaced after the view is added, and any earlier container is disposed.
        disposables.dispose();
        disposables = new CompositeDisposable();
    }

    /**
     * Attaches the screen again when it returns to the top of the stack, and restores list mode if
     * that was the mode in use.
     */
    @Override
    public void showLayoutFromStack(){
        addLayout();
        if(viewMode == ViewMode.list){
            restoreListMode();
        }
    }

}
