package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one task plot: shows its shape and media on the map, writes redrawn geometry
 * and derived values back into the plot's TaskFields, and mirrors them in tuBanKeyValue.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private ScrollLayout scrollLayout;
    private int maxOffset;
    private int exitOffset;
    private BaseJbxxFragment jbxxFragment;
    private boolean mIsOnlinePreview;
    private ConfigTaskInfo taskInfo;
    private List<Media> medias = new ArrayList<>();
    private LocalVectorDataSource m_vdsPolygon = null;
    private ConfigTaskTuban configTaskTuban;
    private boolean plotAreaChange;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private ConfigTaskDataManager dataManager;
    private StringBuffer error = new StringBuffer();
    private TextView tv_draw;
    private View view_draw;
    private AudioRecordButton audioRecordBt;
    private boolean isDrawShap = false;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private Media drawMedia;

    /**
     * The offsets are applied again after every height change, then the layout and widgets are
     * refreshed for the current status so they match the new height.
     */
    @Override
    public void onContentLayoutHeightChange(int activityHeight) {
        super.onContentLayoutHeightChange(activityHeight);
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    /**
     * The toast shows only while the button still counts as having permission, so repeated cancels
     * for request code 12 give one message.
     */
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        if (audioRecordBt.getHasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
        }
    }

    /**
     * Only zjd tasks have a sketch. The newest media of type 6 in this plot's gallery becomes
     * drawMedia, and the label and selected state switch between view and generate.
     */
    public void refreshDrawView() {
        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
            String[] condition = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(6)};
            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_type = ?", condition, "order by f_time desc", null, error);
            if (CollectionUtil.isNotEmpty(medias)) {
                drawMedia = medias.get(0);
                tv_draw.setText("查看调查草图");
                view_draw.setSelected(true);
            } else {
                drawMedia = null;
                tv_draw.setText("生成调查草图");
                view_draw.setSelected(false);
            }
        }
    }

    /**
     * Unlike refreshLayerDatas, this takes lat and lon as given and computes no centroid or area.
     * Each value is written to the field and to tuBanKeyValue even when null.
     */
    public void refreshGdzldjLayerDatas(double lon, double lat, String shape, String xzqdm, String xzqmc, String xzqdmsys, String ydbh, String zlwz, String szpr, String sz) {
        // f_requestid is read into the map first so a later save can use it.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                break;
            }
        }
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if ("f_lat".equals(taskField.f_fieldname) || "f_ydwd".equals(taskField.f_fieldname)) {
                taskField.setValue(lat);
                tuBanKeyValue.put(taskField.f_fieldname, String.valueOf(lat));
            } else if ("f_lon".equals(taskField.f_fieldname) || "f_ydjd".equals(taskField.f_fieldname)) {
                taskField.setValue(lon);
                tuBanKeyValue.put(taskField.f_fieldname, String.valueOf(lon));
            } else if ("f_shape1".equals(taskField.f_fieldname)) {
                taskField.setValue(shape);
                tuBanKeyValue.put("f_shape1", shape);
            } else if ("f_shape".equals(taskField.f_fieldname)) {
                taskField.setValue(shape);
                tuBanKeyValue.put("f_shape", shape);
            } else if ("f_ydbh".equals(taskField.f_fieldname)) {
                taskField.setValue(ydbh);
                tuBanKeyValue.put("f_ydbh", ydbh);
            } else if ("f_xzqdm".equals(taskField.f_fieldname)) {
                taskField.setValue(xzqdm);
                tuBanKeyValue.put("f_xzqdm", xzqdm);
            } else if ("f_xzqmc1".equals(taskField.f_fieldname)) {
                taskField.setValue(xzqmc);
                tuBanKeyValue.put("f_xzqmc1", xzqmc);
            } else if ("f_zlwz".equals(taskField.f_fieldname)) {
                taskField.setValue(zlwz);
                tuBanKeyValue.put("f_zlwz", zlwz);
            } else if ("f_szzrq".equals(taskField.f_fieldname)) {
                taskField.setValue(szpr);
                tuBanKeyValue.put("f_szzrq", szpr);
            } else if ("f_sz".equals(taskField.f_fieldname)) {
                taskField.setValue(sz);
                tuBanKeyValue.put("f_sz", sz);
            }
        }
        // Only f_xzqdmsys keeps its old value when the new one is empty.
        if (!TextUtils.isEmpty(xzqdmsys)) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(xzqdmsys);
                    break;
                }
            }
        }
        if (jbxxFragment != null && jbxxFragment instanceof ConfigGdzldjJbxxFragment) {
            ((ConfigGdzldjJbxxFragment) jbxxFragment).refreshYdInfo(ydbh, xzqdm, xzqmc, zlwz, szpr, sz);
        }
        refreshDikuaiView();
        isDrawShap = true;
        // Old polygons and arrows are cleared before showLayerData so the new shape is not drawn
        // on top of the old one.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        jbxxFragment.save(null);
        saveTemp();
        focusAndZoomToShapeWithoutMedia();
    }

    public void refreshLayerDatas(String wkt, String xzqdm, String xzqmc, String xzqdmsys) {
        if(wkt!= null) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(wkt);
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            ArrayList<GeoPoint> polygon = MapUtil.getGeoPointList(geometry);
            if (polygon == null || polygon.size() == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            // The sums are longs, so dividing by the point count is integer division and drops the
            // fraction before scaling. For example, 30123456 and 30123457 sum to 60246913, average
            // to 30123456, and give 30.123456.
            long allLat = 0;
            long allLon = 0;
            for (GeoPoint geoPoint : polygon) {
                allLat += geoPoint.mLat;
                allLon += geoPoint.mLon;
            }
            double avgLat = allLat / polygon.size() / 1000000.;
            double avgLon = allLon / polygon.size() / 1000000.;
            // An average of zero on either axis is treated as lost geometry, and nothing is
            // written.
            if(avgLat == 0 || avgLon == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            // f_requestid is taken from the fields only when the map has no value yet.
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid")))
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_requestid")) {
                        tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                        break;
                    }
                }
            tuBanKeyValue.put("f_shape", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            tuBanKeyValue.put("f_shape1", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            // f_changeshape is set to 1 so the record shows its shape was redrawn.
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_changeshape")) {
                    taskField.setValue(1);
                    break;
                }
            }

            if (!TextUtils.isEmpty(xzqdmsys)) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                        taskField.setValue(xzqdmsys);
                        break;
                    }
                }
            }
            refreshDikuaiView();
            // The old sketch no longer matches the new shape. It is deleted before refreshDrawView
            // so the label goes back to generate.
            deleteDrawScreenShot();
            refreshDrawView();
            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            plotAreaChange = true;
            showLayerData();
            jbxxFragment.save(null);
            // The centroid and the area below are set after jbxxFragment.save(null). The search
            // stops once both f_lat and f_lon are found, so each name is expected only once.
            int count = 0;
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_lat")) {
                    taskField.setValue(avgLat);
                    tuBanKeyValue.put("f_lat", String.valueOf(avgLat));
                    count++;
                } else if (taskField.f_fieldname.equals("f_lon")) {
                    taskField.setValue(avgLon);
                    tuBanKeyValue.put("f_lon", String.valueOf(avgLon));
                    count++;
                }
                if (count == 2) {
                    break;
                }
            }
            // The area is divided by 666.66 and rounded to one decimal. For example, 6666.6 gives
            // 10.0.
            double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(polygon);
            DecimalFormat df = new DecimalFormat("##0.0");
            if (configTaskTuban != null) {
                // The loop stops after four matches. A field counts even when an empty xzqdm or
                // xzqmc leaves it unchanged.
                int tbmjCouunt = 0;
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbmj")) {
                        taskField.setValue(Double.parseDouble(df.format(area / 666.66)));
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                            ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashTbmj(Double.parseDouble(df.format(area / 666.66)));
                        }
                        tbmjCouunt++;
                    } else if (taskField.f_fieldname.equals("f_xzqdm")) {
                        if (!TextUtils.isEmpty(xzqdm)) {
                            taskField.setValue(xzqdm);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqdm(xzqdm);
                            }
                        }
                        tbmjCouunt++;
                    } else if (taskField.f_fieldname.equals("f_xzqmc")) {
                        if (!TextUtils.isEmpty(xzqmc)) {
                            taskField.setValue(xzqmc);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqmc(xzqmc);

                            }
                        }
                        tbmjCouunt++;
                    }else if(taskField.f_fieldname.equals("f_zlwz")){
                        // f_zlwz takes the region name only for dcwy tasks.
                        if("dcwy".equals(taskInfo.f_remark)&&!TextUtils.isEmpty(xzqmc)){
                            taskField.setValue(xzqmc);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashZlwz(xzqmc);
                            }
                        }
                        tbmjCouunt++;
                    }
                    if (tbmjCouunt == 4) {
                        break;
                    }
                }
            }

            saveTemp();
            resetCloudIcon();
            focusAndZoomToShapeWithoutMedia();
        }else{
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
        }
    }


    /**
     * The map layers are rebuilt from scratch. In online preview no media is loaded and the map
     * does not locate.
     */
    public void refreshLayerDatas(boolean focus) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        showGalleryShapeLayer();
        if (!mIsOnlinePreview) {
            // The list is cleared before reloading so media are not listed twice.
            medias.clear();
            List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
            medias.addAll(mediaList);//加载原有多媒体信息
            for (Media media : medias) {
                // Only media of type 1 or 2 get a map marker. The others stay in the list without
                // one.
                if (media.getType() == 1 || media.getType() == 2) {
                    showMediaLayer(media);
                }
            }

            if (focus)
                locate(false);
        }
    }
}
