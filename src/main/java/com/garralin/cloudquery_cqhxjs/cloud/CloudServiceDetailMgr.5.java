package com.garralin.cloudquery_cqhxjs.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.github.chrisbanes.photoview.PhotoView;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 云查勘任务详细信息更新view管理类
 * 有地图模式和列表模式
 */

public class CloudServiceDetailMgr extends BaseLayout {

    // 表格默认的排序方式
    private static final SortType DEFAULT_SORT_TYPE;

    private ViewGroup cloudServiceDetailLayout;

    // 标题
    private ViewGroup titleView;
    private View backView;
    private View shareView;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;

    private ImageView iv_edit;

    private View title_cloud_detail_switch;
    private TextView title_cloud_detail_switch_tv;

    /**
     * Index in analyzeTypeList of the page whose isSel flag is true; it starts at the first page.
     */
    private int selAnalyzeTypeIndex = 0;

    private SegmentControl map_cloud_detail_segcontrol;

    // 图片
    private View map_cloud_detail_pic_content;
    private View photo_frame;
    private LinearLayout view_empty;
    private LinearLayout view_long;
    private TextView cloud_detail_empty_text;
    private TextView cloud_detail_long_text;
    private PhotoView photoview_layer;
    private PhotoView photoview_image;

    // 图片样式选择
    private View view_analyze_type;
    private RecyclerView recycleView_analyze_type;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    private ImageView iv_cloud_type_open;
    private TextView tv_cloud_type_choose;
    // 表格
    private ViewGroup tableView;
    private TextView tv_table_result;
    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_cal;

    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private View table_top_right;
    private TextView tv_table_top_right;
    private ImageView iv_table_top_right;
    private View table_top_divider_first;
    private View table_top_divider_second;

    private LinearLayout ll_cloud_detail_table_total;
    private View cloud_detail_total_below_line;
    private TextView tvTotalAreas;
    private ListView lv_table_detail;
    // viewpager
    private ViewPager detailViewPager;

    private View bottom_oper_view;
    private TextView tv_source;
    private Button btn_tochart;

    private Button btn_share_oper;
    // 可视为较高级功能
    private LinearLayout ll_adv_query_btn;
    private ImageView iv_high_query;
    private TextView tv_high_query_two;

    private LinearLayout ll_vip_twobtn;
    // 查看是否有分析图像
    private LinearLayout ll_vip_querystate;
    private View ll_base_querystate;
    private View ll_special_querystate;
    private View ll_temporal_querystate;

    private ImageView iv_base_query;
    private ImageView iv_special_query;
    private ImageView iv_temporal_query;
    private TextView tv_base_query_two;
    private TextView tv_special_query_two;
    private TextView tv_temporal_query_two;

    // 一些查询判断
    private LinearLayout ll_base_query_btn;
    private LinearLayout ll_special_query_btn;
    private LinearLayout ll_temporal_query_btn;

    // 浏览其他进行查询的
    private LinearLayout ll_vip_queryother;

    private ImageView iv_focus;
    private ImageView iv_locate;
    private ImageView iv_gallery;
    private ImageView iv_cloud_analyse;
    private ImageView task_2_task;
    private ImageView iv_nav;

    // 截屏
    private RelativeLayout captureView;

    private CloudService mBasicCloudService;

    private LocationOverlay myLocationOverlay;

    private List<CloudAnalyseEntity> analyzeTypeList;

    private ComonCloudDetailTableAdapter tableAdapter;

    private int initAnalyzeModelIndex;
    private int selAnalyzeModelIndex;
    /**
     * Set to -1 whenever the analysis type changes.
     */
    private int preAnalyzeModelIndex;

    private boolean mIsNeedVipQuery;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    private Projection mProj;

    /**
     * Creates one polygon and one point data source, each with a kd-tree index in the base
     * projection, and adds their layers to the map, polygon first.
     */
    private void initLayer() {
        // mContext must be a MainActivity, or these casts throw ClassCastException.
        mProj = ((MainActivity) mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

    private void initUI() {
        cloudServiceDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_service_detail_layout, null);
        // 截屏view
        captureView = (RelativeLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_capture);
        titleView = (ViewGroup) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_title);
        backView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);

        iv_edit = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_edit);
        iv_edit.setVisibility(View.VISIBLE);

        shareView.setVisibility(View.INVISIBLE);

        title_cloud_detail_switch = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch);
        title_cloud_detail_switch_tv = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch_tv);
        // 云查勘图像类型切换
        map_cloud_detail_segcontrol = (SegmentControl) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_map_pic_segcontrol);
        // 图片总view
        map_cloud_detail_pic_content = cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = (PhotoView) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        photoview_image = (PhotoView) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        view_empty = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        view_long = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_long_pic);
        cloud_detail_empty_text = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_empty_text);
        cloud_detail_long_text = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_long_text);

        // 图像样式选择view
        view_analyze_type = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analyze_type);
        recycleView_analyze_type = (RecyclerView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_recycle_view);
        iv_cloud_type_open = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_type_open);
        tv_cloud_type_choose = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analysetype_choose_tv);

        // 表格view
        tableView = (ViewGroup) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_layout);
        tv_table_result = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_draw.setVisibility(View.GONE);
        tv_table_mj_cal = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_cal);
        tv_table_top_left =(TextView)  cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_iv);
        table_top_divider_first = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);

        ll_cloud_detail_table_total = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.ll_cloud_detail_table_total);
        ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        cloud_detail_total_below_line = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_total_below_line);
        cloud_detail_total_below_line.setVisibility(View.VISIBLE);
        tvTotalAreas = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_areas);
        lv_table_detail = (ListView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_content_lv);
        // viewpager
        detailViewPager = (ViewPager) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_viewpager);


        // 底部view
        bottom_oper_view = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper);
        tv_source = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_source_tv);
        btn_tochart = (Button) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_tochart_btn);

        // 用于查询判断
        ll_base_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_base_button);
        ll_special_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_special_button);
        ll_temporal_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_temporal_button);
        ll_adv_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_high_button);
        iv_high_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_high_state_pic);
        tv_high_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_high_state);
        ll_vip_twobtn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_twobtn);
        ll_vip_querystate = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_querystate);
        ll_vip_queryother = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_queryother);
        btn_share_oper = (Button)cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);
        ll_base_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_base_query_querystate);
        ll_special_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_special_query_querystate);
        ll_temporal_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_temporal_query_querystate);

        iv_base_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_base_state_pic);
        iv_special_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_special_state_pic);
        iv_temporal_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_temporal_state_pic);
        tv_base_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_base_state);
        tv_special_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_special_state);
        tv_temporal_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_temporal_special_state);

        // 定位等操作按钮
        iv_focus = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_focus);
        iv_locate = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_locate);
        iv_cloud_analyse = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_analyse);
        task_2_task = (ImageView) cloudServiceDetailLayout.findViewById(R.id.task_2_task);
        iv_nav = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_nav);

        iv_gallery = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_quick_snap);

        // initAnalyzeModelIndex must be set before initUI, since the segment control takes it as
        // its first selection.
        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);

        // The list is emptied before the adapters are built over it, so it must already be
        // non-null. The analysis adapter and the table adapter hold this same list, so entries
        // added later appear in both once they are notified.
        analyzeTypeList.clear();

        recycleView_analyze_type.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        analyseAdapter = new CloudServiceDetailAnalyseRecyclerAdapter(analyzeTypeList);
        recycleView_analyze_type.setAdapter(analyseAdapter);

        // ViewPager treats a limit below 1 as its default of one page on each side of the current
        // one.
        detailViewPager.setOffscreenPageLimit(-1);
        tableAdapter = new ComonCloudDetailTableAdapter(analyzeTypeList, "", 0.0, mApp.getCloudNodeList());
        detailViewPager.setAdapter(tableAdapter);

        // 根据是否需要会员查询显示相关项
        mIsNeedVipQuery = true;

        if (mIsNeedVipQuery) {
            ll_adv_query_btn.setVisibility(View.VISIBLE);
            btn_tochart.setVisibility(View.GONE);
        } else {
            ll_adv_query_btn.setVisibility(View.GONE);
            btn_tochart.setVisibility(View.VISIBLE);
        }
        // 图片区域布局完成后回调
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // 添加page change event，可以用来确定当前要显示用哪种type进行
        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("haha", "onPageScrollStateChanged: " + state);
            }

            /**
             * This method will be invoked when the current page is scrolled, either as part
             * of a programmatically initiated smooth scroll or a user initiated touch scroll.
             *
             * @param position             Position index of the first page currently being displayed.
             *                             Page position+1 will be visible if positionOffset is nonzero.
             * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
             * @param positionOffsetPixels Value in pixels indicating the offset from position.
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The type switch runs only once the scroll has settled exactly on a page other
                // than the current one, with both offsets at zero. onPageSelected only logs, so
                // the selection state changes here and nowhere else in this listener.
                if (selAnalyzeTypeIndex != position && positionOffset == 0.0f && positionOffsetPixels == 0) {
                    // 切换选中的分析类型
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;

                    // The index is updated before refreshCloudDetail, so the refresh and the next
                    // settled scroll compare against the new page.
                    selAnalyzeTypeIndex = position;
                    // 刷新表格
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    // 切换分析类型时重置图片样式的选中
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                    Log.i("haha", "onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
                }
            }

            /**
             * This method will be invoked when a new page becomes selected. Animation is not
             * necessarily complete.
             *
             * @param position Position index of the new selected page.
             */
            @Override
            public void onPageSelected(int position) {
                Log.i("haha", "onPageSelected: " + position);
            }
        });
        // Click handlers, map layers and the broadcast setup are attached only after all the views
        // and adapters above exist.
        initClick();
        // 图层初始化
        initLayer();

        initBroadcast();

    }

    private void intoGuideMap(int guideType) {
        double dLon = 0.0;
        double dLat = 0.0;
        StringBuffer err = new StringBuffer();

        Intent intent = new Intent();
        PubDef.GwPoint centerPoint = new PubDef.GwPoint();
        // The stored center is used only when both latitude and longitude are nonzero. A zero in
        // either one falls back to averaging the polygon points.
        if (mBasicCloudService.centerLat != 0.0 && mBasicCloudService.centerLon != 0.0) {
            centerPoint.dLat = mBasicCloudService.centerLat;
            centerPoint.dLon = mBasicCloudService.centerLon;
        } else {
            // 利用图斑坐标求中心点
            ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(mBasicCloudService);
            // A null point list ends navigation with a message and starts no activity.
            if (pointList == null) {
                ToastUtil.showMsg(mContext, "图斑为空");
                return;
            }
            for (int i = 0; i < pointList.size(); i++) {
                dLat += pointList.get(i).getLatitudeE6();
                dLon += pointList.get(i).getLongitudeE6();
            }
            // 所有图斑坐标中心点
            int size = pointList.size();
            // The coordinates are summed as E6 integers, the int cast truncates the mean, and the
            // result is divided back to degrees. For example, 30000000 and 30000001 sum to
            // 60000001 and average 30000000.5, which truncates to 30000000, or 30.0. For a
            // non-null but empty list, 0.0 divided by 0 gives NaN, the cast turns it into 0, and
            // the center becomes 0.0, 0.0.
            dLat = (int)(dLat / size) / 1000000.0;
            dLon = (int)(dLon / size) / 1000000.0;

            centerPoint.dLat = dLat;
            centerPoint.dLon = dLon;
        }
        // A guideType of 1 selects the baidumap scheme; every other value selects the androidamap
        // one.
        if (guideType == 1) {
            // On failure the check writes its reason into err, which is shown and logged before
            // returning without starting anything. The URI below is built from centerPoint only
            // after this check has run.
            if (!mApp.getSurveyLogic().getBaiDu(centerPoint, err)) {
                ToastUtil.showMsg(mContext, "导航失败" + err.toString());
                LogWriter.writeErrorLog(mContext, "百度导航失败" + err.toString());
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location=" + centerPoint.dLat + "," + centerPoint.dLon));
        } else {
            if (!mApp.getSurveyLogic().getGaoDe(centerPoint, err)) {
                ToastUtil.showMsg(mContext, "导航失败" + err.toString());
                LogWriter.writeErrorLog(mContext, "高德导航失败" + err.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?" + "sourceApplication=softname" + "&dlat=" + centerPoint.dLat + "&dlon=" + centerPoint.dLon + "&dname=目的地" + "&dev=0&m=0&t=2&showType=1"));
        }
        mContext.startActivity(intent);
    }

    /**
     * 从view的绘制缓存生成bitmap
     * @param view 要生成图片的view，为null时返回null
     */
    private Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap;
        if (view == null) {
            bitmap = null;
        } else {
            // The view must already be laid out with a nonzero size for a drawing cache to exist.
            // The cache stays enabled after this call.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
        }
        return bitmap;
    }

    /**
     * Updates the location overlay's state and zooms to it. Returns false only when the warning
     * type is 3, and messages appear only when isLocate is true.
     */
    private boolean locate(boolean isLocate) {
        boolean rs = true;
        // The overlay is fetched from the application once and reused on later calls.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(),
                200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);
        if(locWarnType.get() == 3) {
            if (isLocate) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            rs = false;
        }
        else {
            // Type 1 warns that the position is not current but still zooms to it.
            if(locWarnType.get() == 1) {
                if (isLocate) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
            }
            // Every type other than 3 zooms to the overlay point at level 16.
            zoomToCenter(myLocationOverlay.getGeoPoint(), 16.0f);
        }
        return rs;
    }
}
