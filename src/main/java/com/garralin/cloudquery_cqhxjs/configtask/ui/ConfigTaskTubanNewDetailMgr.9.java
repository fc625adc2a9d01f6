package com.garralin.cloudquery_cqhxjs.configtask.ui;
import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.Constants;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtils;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private ViewGroup snapDetailLayout;//列表详情点击弹出详情布局
    private ConfigTaskTuban configTaskTuban;//图斑数据
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private ConfigTaskInfo taskInfo;
    private List<Media> medias = new ArrayList<>();
    private List<Media> onlineMedias;
    private Marker playingVideoMaker;
    private LocalVectorDataSource m_vdsPolygon = null; // vds
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private Projection m_proj;
    private boolean isShowJt = false;//拓扑叠加
    private boolean mIsDeleted = false;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private RegionEntity chosenRegion;
    private boolean showBottomAction = false;
    private CloudResultReceiver cloudResultReciver;
    private GalleryDelReceiver mGalleryDelReceiver;

    private boolean mIsOnlinePreview;
    private String mChatMsgId;
    private boolean mCanCancel;
    private String mShareId;
    private String mUserTarget;
    /**
     * 隐藏详情页面
     */
    @Override
    public void destroyLayout() {
        isShowJt = false;
        mIsDeleted = false;
        showBottomAction = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            // The vector source is cleared only while the layout exists, so it must already be set
            // whenever snapDetailLayout is non-null.
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        // This layout's own listener is removed first, then satellite listening is stopped.
        if (null != mGpsUtils && null != mOnSatelliteListener) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (null != mGpsUtils) {
            mGpsUtils.removeSatelliteListener();
        }
        // unregisterReceiver throws for a receiver that is not registered, so the field is nulled
        // to let destroyLayout run twice safely.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null) {
            onlineMedias.clear();
        }
        mChatMsgId = null;
        mCanCancel = false;
        mShareId = null;
        mUserTarget = null;

        // Stop failures are swallowed so the scale bar reset below still runs.
        try {
            AudioPlayer.stop();
        }catch(Exception e){}
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(
                new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));

    }

    /**
     * 相册的缩放
     *
     */
    public boolean focusAndZoomToGalleryShape() {
        boolean flag = false;

        ArrayList<GeoPoint> points = new ArrayList<>();
        //图斑中心点
        GeoPoint tubanLoc = null;
        double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        // A missing or unparsable value falls back to 0, so only positive coordinates count as a
        // valid center.
        if (f_lon > 0 && f_lat > 0) {
            // Degrees become integer microdegrees, e.g. 29.563010 becomes 29563010, truncated
            // beyond six decimals.
            tubanLoc = new GeoPoint((int) (f_lat * 1E6), (int) (f_lon * 1E6));
        }
        if (null != tubanLoc)
            points.add(tubanLoc);

        //图斑的范围点集
        ArrayList<GeoPoint> tubanShapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        // The f_shape1 outline is preferred, and f_shape is used only when f_shape1 yields no
        // points.
        if (tubanShapePoints != null && tubanShapePoints.size() > 0) {
            points.addAll(tubanShapePoints);
        } else {
            tubanShapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (tubanShapePoints != null && tubanShapePoints.size() > 0) {
                points.addAll(tubanShapePoints);
            }
        }
        for (int i = 0; i < medias.size(); i++) {
            Media m = medias.get(i);
            // Only media of type 1 with both coordinates non-zero extend the zoom area.
            if (m.getType() == 1) {
                double lat = m.getLat();
                double lon = m.getLon();
                if (lat != 0 && lon != 0) {
                    GeoPoint geoPoint = new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000));
                    if (CollectionUtil.isNotEmpty(points)) {
                        // Each photo point goes in just before the current last point, so the last
                        // point added earlier stays at the end.
                        points.add(points.size() - 1, geoPoint);
                    } else {
                        if (null == points) {
                            points = new ArrayList<>();
                        }
                        points.add(geoPoint);
                    }
                }
            }
        }

        // Returns false and leaves the map unmoved when neither the center, the outline nor any
        // photo gave a point.
        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            flag = true;
        }
        return flag;
    }

    /**
     * 聚焦和缩放无媒体文件的shape
     */
    public boolean focusAndZoomToShapeWithoutMedia() {
        boolean flag = false;

        //图斑中心点
        GeoPoint tubanLoc = null;
        double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        if (f_lon > 0 && f_lat > 0) {
            tubanLoc = new GeoPoint((int) (f_lat * 1E6), (int) (f_lon * 1E6));
        }

        //图斑的范围点集
        ArrayList<GeoPoint> tubanShapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if (null != tubanLoc) {
            if (tubanShapePoints == null) {
                tubanShapePoints = new ArrayList<>();
            }
            // The center, when valid, is appended after the outline points.
            tubanShapePoints.add(tubanLoc);
        }

        if (CollectionUtil.isNotEmpty(tubanShapePoints)) {
            zoomToBound(tubanShapePoints);
            flag = true;
        }
        return flag;
    }
    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        boolean flag = false;
        if (snapDetailLayout != null) {
            flag = snapDetailLayout.getVisibility() == View.VISIBLE;
        }
        return flag;
    }
    /**
     * 缩放到我的工作区域
     */
    public boolean locateToMyWorkArea() {
        boolean flag = false;
        if (null != chosenRegion) {
            // Any zero bound, including a real zero coordinate, makes the box invalid and falls
            // back to the region center.
            if (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0 && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0) {
                MapPos mapPos1, mapPos2;
                // In GCJ-02 mode the WGS84 values are shifted before projection so they match the
                // map tiles.
                if (mApp.is_gcj02) {
                    mapPos1 = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
                    mapPos2 = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
                } else {
                    mapPos1 = m_proj.fromWgs84(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    mapPos2 = m_proj.fromWgs84(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                }
                MapBounds mapBounds = new MapBounds(mapPos1, mapPos2);
                // The fit area starts below the status bar so the region is not drawn under it.
                ScreenPos screenPos1 = new ScreenPos(0f, DensityUtil.getStatusBarHeight(mContext));
                ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
                ScreenBounds screenBound = new ScreenBounds(screenPos1, screenPos2);
                ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBound, false, 0.5f);
                flag = true;
            } else {
                // The center fallback uses a fixed zoom of 14 and needs both coordinates non-zero.
                if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                    ((MainActivity) mContext).getMapView().setZoom(14, 0.5f);
                    if (mApp.is_gcj02) {
                        MapPos mapPos1 = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon()));
                        ((MainActivity) mContext).getMapView().setFocusPos(mapPos1, 0.5f);
                    } else {
                        // Without GCJ-02 the center is rounded through microdegrees, losing
                        // precision past six decimals.
                        GeoPoint p = new GeoPoint((int) (chosenRegion.getLat() * 1000000), (int) (chosenRegion.getLon() * 1000000));
                        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(p)), 0.5f);
                    }
                    flag = true;
                }
            }
        }
        // False means the map was not moved, because no region is chosen or it has no usable
        // coordinates.
        return flag;
    }

    public String getBizId() {
        return null == taskInfo ? null : taskInfo.f_bizid;
    }

    /**
     * 图斑现场编辑是否是自己创建图斑
     */
    public boolean getIsMyCreate() {
        boolean flag = false;
        if (null != configTaskTuban) {
            List<TaskField> fieldList = configTaskTuban.getTaskFields();
            if (CollectionUtil.isNotEmpty(fieldList)) {
                for (TaskField taskField : fieldList) {
                    // The first field named f_ismycreate decides, and only a value of 1 counts as
                    // self-created.
                    if (taskField.f_fieldname.equals("f_ismycreate")) {
                        flag = (int) taskField.getValue() == 1;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 获取图斑ID
     */
    public String getTubanId() {
        return tuBanKeyValue.get("f_id");
    }

    @Permission(value = {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode = 233)
    public void getGps() {
        //开启gps监听器
        mGpsUtils = GpsUtils.getInstense(mContext);
        // The listener is kept in a field so destroyLayout can remove this same instance.
        mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
            @Override
            public void onStauts(boolean isLocation) {
                if (isLocation){
                   ToastUtils.toast(mContext,"正在获取gps，请稍后...");
                }else {
                    ToastUtils.toast(mContext,"gps不可用，请打开gps...");
                }
            }

            @Override
            public void onListener(Location s) {
                // Latitude and longitude are converted to integer microdegrees, so the position is
                // cut to six decimals before drawing.
                GeoPoint gp = new GeoPoint((int)(s.getLatitude()*1E6),(int)(s.getLongitude()*1E6));
                Log.i("minPoint_dis", "onListener: "+gp.getLongitude()+"   "+gp.getLatitude());
                MapPos mp = new MapPos(gp.getLongitude(), gp.getLatitude());
                ConfigTaskDetailMgr.showPointArrowLine(arrowMarkers, m_vdsPolygon, mp);
                //移动到当前中心点位置
                mContext.sendBroadcast(new Intent(Constants.HANDLE_MAP).putExtra(Constants.CTRL, Constants.MOVE_TO_CENTER));
            }
        };
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        mGpsUtils.addSatelliteListener();
    }

}
