package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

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
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the quick-snap detail panel: the sliding bottom sheet, the satellite indicator, map
 * centring and handing off to external navigation apps.
 */
public class SnapDetailMgr extends BaseLayout
                implements View.OnClickListener, BaseFragment.OnKeyBoardLister  {

        private AudioRecordButton audioRecordBt;
        private View dikuaiImg;
        private LinearLayout savePhotoReal, delPhotoReal, backPhotoReal;
        private ScrollLayout scrollLayout;
        private FrameLayout frame, bdsActionLayout;
        private LinearLayout photoSnapDetail, wySnapDetail, wyJbxxDetail;
        private ImageView backSnapDetail, iv_sync, snapDetailDel, snapDetailSave, snapDetailBack,
                        iv_satellite;
        private TextView tv_satellite;
        private ViewGroup snapDetailLayout;
        private List<Media> medias = new ArrayList<>();
        private StringBuffer error = new StringBuffer();
        private int maxOffset;
        private Gallery gallery;
        private int exitOffset;
        private LocationOverlay myLocationOverlay;
        private RelativeLayout snapDetailWidgets;
        private ImageView snapDetailIvFocus;
        private ImageView snapDetailIvLocate, snapDetailIvCloud, snapDetailIvNav, snapDetailIvArchive, snapToTask;
        private Projection m_proj;
        private GeoPoint lastLoca;
        private LinearLayout bottomActionLayout;
        private Button bottomSaveShareBtn, bottomCancelShareBtn;
        private LinearLayout bottomAction;
        private GpsUtils.OnSatelliteListener mOnSatelliteListener;
        private GpsUtils mGpsUtils;

        private void initUI() {
                // The layout is inflated only once and reused on later calls. The lookups below
                // still run every time.
                if (snapDetailLayout == null) {
                        snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.snap_detail_layout, null);
                }
                //--返回按钮
                backSnapDetail = snapDetailLayout.findViewById(R.id.back_snap_detail);
                //--滑动布局
                scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);
                //--详细内容
                photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
                wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
                wyJbxxDetail = snapDetailLayout.findViewById(R.id.wy_jbxx_detail);
                frame = snapDetailLayout.findViewById(R.id.frame);

                iv_sync = snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
                bdsActionLayout = snapDetailLayout.findViewById(R.id.bds_action_layout);
                snapDetailDel = snapDetailLayout.findViewById(R.id.snap_detail_del);
                snapDetailSave = snapDetailLayout.findViewById(R.id.snap_detail_save);
                snapDetailBack = snapDetailLayout.findViewById(R.id.snap_detail_back);

                iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
                tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
                // The listener object is created once. It is added to mGpsUtils on every call, and
                // mGpsUtils must already be set.
                if (mOnSatelliteListener == null) {
                        mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                                @Override
                                public void onSatelliteChange() {
                                        GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                                }
                        };
                }
                mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);

                snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
                snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
                snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
                snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
                snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
                snapDetailIvArchive = snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);

                bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);

                delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
                savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
                backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);

                //为了界面适配，px与dp的转换
                maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);

                scrollLayout.setMaxOffset(maxOffset);
                // At density 3 this is 312px. support-exit is enabled next, so the sheet can be
                // dragged down to this height.
                exitOffset = DensityUtil.dip2px(mContext, 104);
                scrollLayout.setExitOffset(exitOffset);
                scrollLayout.setIsSupportExit(true);
                scrollLayout.setAllowHorizontalScroll(false);
                scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);

                // The sheet is opened before refreshWidgetLoc reads its status, so the widgets are
                // placed for the open state.
                scrollLayout.setToOpen();

                bottomSaveShareBtn = snapDetailLayout.findViewById(R.id.bottom_save_share);
                bottomCancelShareBtn = snapDetailLayout.findViewById(R.id.bottom_cancel_share);
                bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);

                audioRecordBt = snapDetailLayout.findViewById(R.id.audioRecord_bt);
                //-----地块图片
                dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
                snapToTask = snapDetailLayout.findViewById(R.id.snap_to_task);

                refreshWidgetLoc(scrollLayout.getCurrentStatus());
                bindClick();

                // The layer setup runs last, after every view and listener above is bound.
                initLayer();
        }
        //--------跳转导航
        private void intoGuideMap(int nType) {
                Intent intent = new Intent();
                PubDef.GwPoint pt = new PubDef.GwPoint();
                // Nothing happens while no gallery is set.
                if (null != gallery) {
                        //--当前地块无坐标点时，用照片的坐标进行定位
                        if (0 != gallery.getLon() && 0 != gallery.getLat()) {
                                pt.dLat = gallery.getLat();
                                pt.dLon = gallery.getLon();
                        } else {
                                // With no media at all, the method returns without any message.
                                if (medias.size() == 0) {
                                        return;
                                }
                                List<Media> mediaList = new ArrayList<>();
                                for (Media m : medias) {
                                        if (m.getType() == 1) {
                                                mediaList.add(m);
                                        }
                                }
                                // If no media has type 1, pt keeps its initial values and
                                // navigation still goes ahead.
                                if (mediaList.size() != 0) {
                                        Media media = mediaList.get(0);
                                        pt.dLon = media.getLon();
                                        pt.dLat = media.getLat();
                                }
                        }

                        // Type 1 opens Baidu; any other value opens Gaode.
                        if (nType == 1) {
                                // The coordinate check must succeed before the URI is built. On
                                // failure the text collected in error is shown and logged, and no
                                // activity starts.
                                if (!mApp.getSurveyLogic().getBaiDu(pt, error)) {
                                        ToastUtil.showMsg(mContext,
                                                "导航失败" + error.toString());
                                        LogWriter.writeErrorLog(mContext,"百度导航失败" +
                                                error.toString());
                                        return;
                                }

                                intent.setData(Uri.parse("baidumap://map/navi?location="
                                        + pt.dLat + "," + pt.dLon));
                        } else {
                                if (!mApp.getSurveyLogic().getGaoDe(pt, error)) {
                                        ToastUtil.showMsg(mContext,
                                                "导航失败" + error.toString());
                                        LogWriter.writeErrorLog(mContext,"高德导航失败" +
                                                error.toString());
                                        return;
                                }

                                intent.setData(Uri
                                        .parse("androidamap://route?sourceApplication=softname" + "&dlat="
                                                + pt.dLat + "&dlon=" + pt.dLon + "&dname=" + "目的地" + "&dev=0&m=0&t=2&showType=1"));
                        }
                        mContext.startActivity(intent);
                }
        }

        /**
         * Navigates to a point the caller supplies, skipping the gallery and media lookup.
         */
        private void intoGuideMap(int nType, PubDef.GwPoint pt) {
                // This overload uses its own error buffer, so messages from the single-argument
                // form are not carried over.
                StringBuffer error = new StringBuffer();
                Intent intent = new Intent();
                if (nType == 1) {

                        if (!mApp.getSurveyLogic().getBaiDu(pt, error)) {
                                ToastUtil.showMsg(mContext,
                                        "导航失败" + error.toString());
                                LogWriter.writeErrorLog(mContext,"百度导航失败" +
                                        error.toString());
                                return;
                        }

                        intent.setData(Uri.parse("baidumap://map/navi?location="
                                + pt.dLat + "," + pt.dLon));
                } else {
                        if (!mApp.getSurveyLogic().getGaoDe(pt, error)) {
                                ToastUtil.showMsg(mContext,
                                        "导航失败" + error.toString());
                                LogWriter.writeErrorLog(mContext,"高德导航失败" +
                                        error.toString());
                                return;
                        }

                        intent.setData(Uri
                                .parse("androidamap://route?sourceApplication=softname" + "&dlat="
                                        + pt.dLat + "&dlon=" + pt.dLon + "&dname=" + "目的地" + "&dev=0&m=0&t=2&showType=1"));
                }
                mContext.startActivity(intent);

        }

    /**
     * Puts the sheet into the given state. Any other status leaves it unchanged.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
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
            default:
                break;
        }
    }

    /**
     * Centres the map on the device position. Returns false only when no position is available.
     * showTip controls the toasts.
     */
    private boolean locate(boolean showTip) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        //是否按基站定位
        boolean FORCE_DEFINE_LOCATION = Common.IS_LOCATE_BY_CELL;
        //缓存定位数据更新时间
        long CACHE_LOCATION_OUTTIME = 1000 * 60;
        //定位数据更新时间
        int LOACTION_OUTTIME = 200;

        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(myLocationOverlay, FORCE_DEFINE_LOCATION,
                mApp.getGaodeLocation(), CACHE_LOCATION_OUTTIME, mApp.getGaodedLocationTime(),
                LOACTION_OUTTIME, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);

        // A warn type of 3 means there is no position at all and nothing moves. Type 1 only warns
        // about a stale fix, and centring still happens.
        if (locWarnType.get() == 3) {
            if (showTip) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        } else {
            if (locWarnType.get() == 1 && showTip) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
            MapPos mapPosDelay = ((MainActivity) mContext).getMapView().getFocusPos();
            GeoPoint delayPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosDelay));
            if (lastLoca == null) {
                // The first locate always centres on the current position at zoom 16.
                zoomToCenter(myLocationOverlay.getGeoPoint(), 16);
                lastLoca = delayPoint;

            } else {
                // The threshold is 10 millionths of a degree. The map is re-centred only when its
                // focus has moved more than that since the last centring, so repeated taps without
                // panning do not animate again.
                if (Math.abs(lastLoca.getLongitudeE6() - delayPoint.getLongitudeE6()) > 10
                        || Math.abs(lastLoca.getLatitudeE6() - delayPoint.getLatitudeE6()) > 10) {
                    zoomToCenter(myLocationOverlay.getGeoPoint(), 16);
                    // The focus is read again after zooming, so the next comparison is against the
                    // re-centred position.
                    MapPos mapPosDelayToZoom = ((MainActivity) mContext).getMapView().getFocusPos();
                    lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosDelayToZoom));
                }
            }
        }
        return true;
    }

        /**
         * 地图重心显示在滑动到可视区域的中心
         * @param mediaP 要显示的点（84坐标）
         */
        private void moveToCenter(GeoPoint mediaP) {
        // The input is WGS84 and is shifted to GCJ-02 only when the map runs in that system,
        // before it is mixed with the screen-derived points below.
        if (mApp.is_gcj02) {
            //---将点坐标从84坐标系 转到gcj02坐标系
            mediaP = GCJ02Util.gps84ToGcj02Geo(mediaP);
        }
        //--屏幕左上角（状态栏下方）屏幕坐标
                ScreenPos minPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos maxPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
            DensityUtil.getScreenHeight(mContext));
        MapPos minMapPos = ((MainActivity) mContext).getMapView().screenToMap(minPos);
        MapPos maxMapPos = ((MainActivity) mContext).getMapView().screenToMap(maxPos);
        GeoPoint minGP = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(minMapPos));
        GeoPoint maxGP = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(maxMapPos));
                //-----底部弹出框上沿的屏幕纵坐标，maxOffset为底部弹出框高度
        float visibleHeight = DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext,44));
        ScreenPos visible = new ScreenPos(DensityUtil.getScreenWidth(mContext), visibleHeight);
        MapPos visibleMP = ((MainActivity) mContext).getMapView().screenToMap(visible);
        GeoPoint visibleGP = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(visibleMP));
        // center_y holds the longitude and center_x the latitude, because the GeoPoint below takes
        // latitude first.
        int center_y = mediaP.getLongitudeE6();
        //--按全屏与可视区域中心的纬度差平移
        int center_x = (int)(mediaP.getLatitudeE6() + (maxGP.getLatitudeE6() - minGP.getLatitudeE6())*1.0f/2
                - (visibleGP.getLatitudeE6() - minGP.getLatitudeE6())*1.0f/2);
        GeoPoint centerGP = new GeoPoint(center_x, center_y);

        Log.i("haha","moveToCenter: min " + minPos.toString());
        Log.i("haha","moveToCenter: max " + maxPos.toString());
        Log.i("haha","moveToCenter: visible " + visible.toString());
        Log.i("haha","moveToCenter: media " + mediaP.toString());
        Log.i("haha","moveToCenter: minGp " + minGP.toString());
        Log.i("haha","moveToCenter: maxGp " + maxGP.toString());
        Log.i("haha","moveToCenter: visibleGp " + visibleGP.toString());
        Log.i("haha","moveToCenter: center " + centerGP.toString());

        MapPos mapPos84 = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(centerGP));
        ((MainActivity) mContext).getMapView().setFocusPos(mapPos84, 0.5f);
    }

    /**
     * Starts external navigation to the gallery's centre point.
     */
    private void navToGallery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        PubDef.GwPoint point =  getGalleryCenter();
                //--无有效坐标时不能导航
                if ((point.dLat == 0) || (point.dLon ==  0)){
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }

        //--判断是否安装百度、高德地图，两者都安装时弹框选择
        if(MapUtil.isInstalled(mContext,"com.baidu.BaiduMap")&& MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
            showGuideDialog(point);
        }else if(MapUtil.isInstalled(mContext,"com.baidu.BaiduMap")){
            intoGuideMap(1, point);
        }else if(MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
            intoGuideMap(2, point);
        }else {
            ToastUtil.showMsg(mContext,"没有安装百度地图或高德地图");
            LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
        }
    }
}
