package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private Map<String, String> tuBanKeyValue = new HashMap<>();
    public String getTubanId() {
        return tuBanKeyValue.get("f_id");
    }

    private ConfigTaskInfo taskInfo;
    public String getBizId() {
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    private RegionEntity chosenRegion;

    private ViewGroup snapDetailLayout;

    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean isVisible() {
        // Counts as visible only once the layout exists and is VISIBLE.
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    private Projection m_proj = null;

    /**
     * 聚焦图斑并进行放大
     *
     */
    public boolean focusAndZoomToShapeWithoutMedia() {

        boolean ret = false;
        double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);

        GeoPoint center = null;
        // Only strictly positive coordinates count; getDouble falls back to 0, so a missing or
        // unparsable value leaves the center unset.
        if (f_lon > 0 && f_lat > 0) {
            // GeoPoint takes latitude first, in microdegrees: 116.397 becomes 116397000.
            center = new GeoPoint((int) (f_lat * 1E6), (int) (f_lon * 1E6));
        }

        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));

        // The center is appended to the shape points so the zoom bounds always include it; a null
        // parse result gets a fresh list.
        if (center != null) {
            if (points == null) {
                points = new ArrayList<>();
            }
            points.add(center);
        }

        if (CollectionUtil.isNotEmpty(points)) {

            zoomToBound(points);
            ret = true;

        }

        // False when neither the shape nor the center gave any point, and the map is left
        // unchanged.
        return ret;
    }


    /**
     * 定位到我的工作区
     *
     * */
    public boolean locateToMyWorkArea(){

       // m_proj must be set before this runs; both branches dereference it.
       boolean isCentre = false;

       // A bound of exactly 0 is taken as unset, and the region then falls back to its center
       // point, or to nothing.
       if(chosenRegion != null && (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0 && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0)){
           MapPos bottomLeft = null;
           MapPos upRight = null;
           // On a GCJ-02 base map the WGS84 values are shifted first, so the fitted area lines up
           // with the tiles.
           if (mApp.is_gcj02) {
               bottomLeft = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
               upRight = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
           }else{
               bottomLeft = m_proj.fromWgs84(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
               upRight = m_proj.fromWgs84(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
           }


           MapBounds mapBounds = new MapBounds(bottomLeft, upRight);
           // The target screen area starts below the status bar, so the fitted bounds are not
           // drawn underneath it.
           ScreenPos chancelPt1 = new ScreenPos(0,  DensityUtil.getStatusBarHeight(mContext));
           ScreenPos chancelPt2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
           ScreenBounds screenBounds = new ScreenBounds(chancelPt1, chancelPt2);
           ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
           isCentre = true;
       }else if(chosenRegion != null && (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0)){
           ((MainActivity) mContext).getMapView().setZoom(14, 0.5f);

           if (mApp.is_gcj02) {
               final MapPos gcj02 = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon()));
               ((MainActivity) mContext).getMapView().setFocusPos(gcj02, 0.5f);
           } else {
               GeoPoint pt = new GeoPoint((int) (chosenRegion.getLat() * 1E6), (int) (chosenRegion.getLon() * 1E6));
               ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(pt)), 0.5f);
           }
           isCentre = true;
       }


        return isCentre;
    }

    // The location permission check is woven around this method by PermissionAspect
    @Permission(value = Manifest.permission.ACCESS_FINE_LOCATION, requestCode = 233)
    public void getGps() {
    }
}
