package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.concurrent.atomic.AtomicInteger;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {


    private View dikuaiImg;

    private ScrollLayout scrollLayout;
    private ViewGroup snapDetailLayout;
    private TextView tvDikuai;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private View iv_layer_style;
    private AudioRecordButton audioRecordBt;
    //影像实测
    private LinearLayout bottomActionLayout;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;
    private RelativeLayout snapDetailWidgets;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GeoPoint lastLoca;
    //属性详情
    private View view_fg_detail;
    private View view_fz_back;
    private View view_fz_title;
    private TextView tv_fz_title;
    private View view_fz_del;
    private View view_fz_top;
    private TextView tv_fz_sxxx;
    private TextView tv_fz_sdzp;
    private FrameLayout frame;
    private View view_fg_fz;
    private ImageView task_detail_video_iv;
    private LinearLayout task_detail_video_ll;
    private TextView task_detail_video_tv;


    private int maxOffset;
    private int exitOffset;
    private ImageView snapDetailIvArchive;
    private ImageView backSnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private TextView tv_wy_name;
    private LinearLayout wjbsJbxxDetail;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private LinearLayout bottomAction;
    private GpsUtils mGpsUtils;
    private View view_draw_zd;
    private View view_add_zd;
    private View view_audio;
    private ImageView ivSync;
    private Projection m_proj;
    private LocationOverlay myLocationOverlay;


    private void initUI() {
        // The layout is inflated only once, but the views are looked up again on every call.
        if (snapDetailLayout == null) {
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.wjbs_detail_layout, null);
        }
        backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);
        view_fg_detail = (View) snapDetailLayout.findViewById(R.id.view_fg_detail);

        //多媒体实测信息查看
        photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);
        //外业实测信息查看
        wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);
        tv_wy_name = (TextView) snapDetailLayout.findViewById(R.id.tv_wy_name);
        //工程属性查看
        wjbsJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);

        //多媒体属性查看
        view_fg_fz = (View) snapDetailLayout.findViewById(R.id.view_fg_fz);
        view_fz_back = (View) snapDetailLayout.findViewById(R.id.view_fz_back);
        view_fz_title = (View) snapDetailLayout.findViewById(R.id.view_fz_title);
        tv_fz_title = (TextView) snapDetailLayout.findViewById(R.id.tv_fz_title);
        view_fz_del = (View) snapDetailLayout.findViewById(R.id.view_fz_del);
        view_fz_top = (View) snapDetailLayout.findViewById(R.id.view_fz_top);
        tv_fz_sxxx = (TextView) snapDetailLayout.findViewById(R.id.tv_fz_sxxx);
        tv_fz_sdzp = (TextView) snapDetailLayout.findViewById(R.id.tv_fz_sdzp);
        frame = (FrameLayout) snapDetailLayout.findViewById(R.id.frame);
        // An empty listener still makes the title clickable, so its touches are consumed instead
        // of reaching the views underneath.
        view_fz_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);


        // The listener object is created once and reused across calls.
        if(mOnSatelliteListener == null){
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite,tv_satellite);
                }
            };
        }

        // mGpsUtils must be assigned before initUI runs.
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);

        snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvArchive = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
        ivSync = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);

        //影像实测部分
        iv_layer_style = snapDetailLayout.findViewById(R.id.iv_layer_style);

        bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.back_photo_real);

        // The opened panel height is half the real screen height plus 54dp. For example, 1920px at
        // density 3 gives 960 + 162 = 1122px.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);

        // The panel starts opened. refreshWidgetLoc below reads this status to position the map
        // widgets.
        scrollLayout.setToOpen();

        bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);

        view_draw_zd = (View) snapDetailLayout.findViewById(R.id.view_draw_zd);
        view_add_zd = (View) snapDetailLayout.findViewById(R.id.view_add_zd);
        view_audio = (View) snapDetailLayout.findViewById(R.id.view_audio);
        audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        tvDikuai = (TextView) snapDetailLayout.findViewById(R.id.tv_dikuai);
        task_detail_video_ll = (LinearLayout) snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = (ImageView) snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = (TextView) snapDetailLayout.findViewById(R.id.task_detail_video_tv);

        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();

        initLayer();
    }


    private void intoGuideMap(int mapType, PubDef.GwPoint guidePoint) {

        StringBuffer buffer = new StringBuffer();
        Intent intent1 = new Intent();
        // 1 selects Baidu. Any other value selects Gaode.
        if (mapType == 1) {
            // On failure the buffer holds the reason, which is shown and logged. No activity is
            // started.
            if (!mApp.getSurveyLogic().getBaiDu(guidePoint, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogWriter.writeErrorLog(mContext, "百度导航失败" + buffer.toString());
                return;
            }
            intent1.setData(Uri.parse("baidumap://map/navi?location=" + guidePoint.dLat + "," + guidePoint.dLon));

        } else {
            if (!mApp.getSurveyLogic().getGaoDe(guidePoint, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogWriter.writeErrorLog(mContext, "高德导航失败" + buffer.toString());
                return;
            }
            intent1.setData(Uri.parse("androidamap://route?sourceApplication=" +
                    "softname" + "&dlat=" + guidePoint.dLat + "&dlon=" + guidePoint.dLon + "&dname=" + "目的地" +
                    "&dev=" + 0 + "&m=" + 0 + "&t=" + 2 + "&showType=" + 1));

        }
        // The intent carries only a URI, so the installed map app is chosen by its scheme.
        mContext.startActivity(intent1);

    }


    //设置scrolllayout滑动到某个状态
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        // Any other status leaves the panel where it is.
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
        }
    }

    /**
     * Returns true whenever a location is available, even when bZoomTo is false. bZoomTo only
     * controls the toasts.
     */
    private boolean locate(boolean bZoomTo) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(myLocationOverlay,
                Common.IS_LOCATE_BY_CELL,
                mApp.getGaodeLocation(),
                60000L,
                mApp.getGaodedLocationTime(),
                200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);
        // Type 3 means no fix at all. This returns false before any map movement, with a toast
        // only for an explicit zoom request.
        if (locWarnType.get() == 3) {
            if (bZoomTo) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        }
        // Type 1 only warns. Execution continues, so the map can still move to an older position.
        if (locWarnType.get() == 1) {
            if (bZoomTo) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }

        MapPos center = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint nowCenter = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(center));
        // 地图中心偏离上次定位点时重新定位到当前位置
        if (lastLoca != null) {
            // Recenter only if the map focus has drifted more than 10 E6 units (0.00001°) from the
            // last recorded location. Smaller moves leave the map untouched.
            if (Math.abs(lastLoca.getLongitudeE6() - nowCenter.getLongitudeE6()) > 10 ||
                    Math.abs(lastLoca.getLatitudeE6() - nowCenter.getLatitudeE6()) > 10) {
                zoomToCenter(myLocationOverlay.getGeoPoint(), 16f);
                center = ((MainActivity) mContext).getMapView().getFocusPos();
                lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(center));
            }
        } else {
            // On the first call the map always zooms to the location. lastLoca then takes the
            // focus read before the zoom.
            zoomToCenter(myLocationOverlay.getGeoPoint(), 16f);
            lastLoca = nowCenter;
        }
        return true;
    }

    /**
     * Longitude is kept as it is. Only latitude is adjusted, because the panel covers the bottom
     * of the screen. This depends on maxOffset having been set in initUI.
     */
    private void moveToCenter(GeoPoint geoPoint){
        // The location is converted to GCJ-02 first when the map runs in that system, so the focus
        // matches the drawn tiles.
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }
        ScreenPos p1ScreenPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos p2ScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        MapPos p1 = ((MainActivity) mContext).getMapView().screenToMap(p1ScreenPos);
        MapPos p2 = ((MainActivity) mContext).getMapView().screenToMap(p2ScreenPos);
        // The top-left corner, just below the status bar, has the larger latitude. The
        // bottom-right corner gives the smaller one.
        GeoPoint maxPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(p1));
        GeoPoint minPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(p2));

        // The screen point where the panel's top edge sits when opened: screen height minus
        // (maxOffset - 44dp). Its latitude gives the visible span used below.
        ScreenPos screenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos uiScreenPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
        GeoPoint uiSize = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(uiScreenPos));

        int x = geoPoint.getLongitudeE6();
        // Shift the focus latitude so the point lands in the middle of the map strip left above
        // the bottom panel, not the middle of the whole screen. Both spans are negative, since the
        // lower screen edge has the smaller latitude, so this works out to lat - D/2 + V/2. With a
        // full-screen span D of 1000 E6 units and a visible span V of 600, the focus sits 200
        // units below the point, which then shows higher on screen.
        int y = (int) (geoPoint.getLatitudeE6() * 1.0f / 1.0f + (minPoint.getLatitudeE6() - maxPoint.getLatitudeE6()) * 1.0f / 2.0f - (uiSize.getLatitudeE6() - maxPoint.getLatitudeE6()) * 1.0f / 2.0f);

        GeoPoint geoPoint1 = new GeoPoint(y, x);

        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint1)), 0.5f);
    }


    private void navToGallery() {
        // Navigation needs both an online login and a working network. Either check failing stops
        // here with a toast.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        PubDef.GwPoint guidePoint = getGalleryCenter();
        // A zero latitude or longitude is taken to mean there is no parcel boundary or photo to
        // navigate to.
        if (guidePoint.dLat == 0 || guidePoint.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }
        // With both map apps installed, the user chooses in a dialog. With only one, it is
        // launched directly.
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog(guidePoint);
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, guidePoint);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, guidePoint);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
        }

    }
}
