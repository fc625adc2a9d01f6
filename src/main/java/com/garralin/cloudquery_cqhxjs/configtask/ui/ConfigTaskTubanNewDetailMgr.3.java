package com.garralin.cloudquery_cqhxjs.configtask.ui;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单图斑信息管理类
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements
        View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ConfigTaskTuban configTaskTuban;// 表单界面项列表
    private List<Media> medias = new ArrayList<>();
    private ConfigTaskInfo taskInfo;

    // 数据库操作帮助类
    private ConfigTaskDataManager dataManager;

    private LocalVectorDataSource m_vdsPolygon = null;
    // 矢量图形渲染层
    private VectorLayer m_layerPolygon = null;
    /**
     * Collects messages from data calls; its text is appended to the failure toasts.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Holds the tuban's keys, and f_id, f_shape and f_shape1 are read from it here.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    // 图斑数据是否为新增的，如果是，则字段项均可编辑
    private boolean isNewAdd;
    private ProgressDialog mProgressDialog;
    /**
     * Decides whether getGalleryCenter reads photos from medias or from the database.
     */
    private boolean mIsOnlinePreview = false;
    /**
     * Set by initTabInfos to the tab containing f_speak; stays empty if no tab has it.
     */
    private String showAudioTabName = "";
    /**
     * Set by initTabInfos to the tab containing f_spot; stays empty if no tab has it.
     */
    private String showWktTabName = "";
    private Projection m_proj;

    // 实时定位管理类
    private GpsUtils mGpsUtils;

    /**
     * Creates the polygon source and layer and adds them to the main map. The layer must be added
     * before the scale bar padding is applied.
     */
    private void initLayer() {
        m_vdsPolygon = new LocalVectorDataSource(m_proj,
                LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);

        // The click listener does no handling and returns false.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {

            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                return false;
            }
        });
        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }

    /**
     * For each tab with groups, builds its fields list in group order from the matching
     * TaskFields. It also records which tab holds f_speak and which holds f_spot; if several do,
     * the last tab wins. Tabs with no groups keep their previous fields. When configTaskTuban is
     * null, each tab gets an empty list.
     */
    private void initTabInfos(List<TabTaskInfo> infos) {
        if (CollectionUtil.isNotEmpty(infos)) {
            List<TaskField> taskFields = null;
            for (TabTaskInfo tabTaskInfo : infos) {
                if (CollectionUtil.isNotEmpty(tabTaskInfo.infos)) {
                    taskFields = new ArrayList<>();
                    for (TaskGroupInfo groupInfo : tabTaskInfo.infos) {
                        if (groupInfo.f_filedname.equals("f_speak")) {
                            showAudioTabName = tabTaskInfo.tabName;
                        } else if (groupInfo.f_filedname.equals("f_spot")) {
                            showWktTabName = tabTaskInfo.tabName;
                        }
                        // Editable controls get f_code "1" only for newly added data or the user's
                        // own data.
                        if ((isNewAdd || getIsMyCreate()) && groupInfo.f_controltype == AutoUICommom.EDITE_TYPE) {
                            groupInfo.f_code = "1";
                        }
                        if (configTaskTuban != null) {
                            // The inner scan stops at the group's field, so f_id is only picked up
                            // if it comes before that field in getTaskFields().
                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_id")) {
                                    tabTaskInfo.f_id = (String) taskField.getValue();
                                }
                                if (taskField.f_fieldname.equals(groupInfo.f_filedname)) {
                                    taskFields.add(taskField);
                                    break;
                                }
                            }
                        }
                    }
                    tabTaskInfo.fields = taskFields;
                }
            }
        }
    }

    /**
     * Fetches this tuban's values from the cloud by f_bizid and f_id, then copies the selected
     * inner or outer fields into configTaskTuban and saves them locally.
     */
    private void getCloudTaskInfo(final boolean fromCloud, final boolean bothSides) {
        // The dialog is created once and reused by later calls.
        if (mProgressDialog == null)
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> infos = new HashMap<>();
                // Runs on the worker thread. infos and error are filled by this call and only read
                // afterwards, on the UI thread.
                final boolean isTrue = mApp.getSurveyLogic().getCloudTaskInfo(
                        taskInfo.f_bizid,
                        tuBanKeyValue.get("f_id"), null, infos, error);
                // Dialog, toasts and views are touched here, so this part must run on the UI
                // thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null &&
                                mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (isTrue) {
                            if (!infos.isEmpty()) {
                                Set<String> key = infos.keySet();
                                // 云端是否没有需要同步的数据
                                boolean cloudEmpty = true;
                                // 云端内业字段是否全部为空
                                boolean innerFull = true;
                                // 云端外业字段是否全部为空
                                boolean outFull = true;

                                // Stops at the first cloud value that is non-empty and selected
                                // for sync. Keys with no matching TaskField, plus f_status and
                                // f_ismy, are ignored. If nothing qualifies, the method reports
                                // "云端无信息" even though infos had entries.
                                cloudLoop:
                                for (String k : key) {
                                    if (k.equals("f_status")) {
                                        continue;
                                    }
                                    if (k.equals("f_ismy")) {
                                        continue;
                                    }
                                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                        if (taskField.f_fieldname.equals(k)) {
                                            boolean isInner;
                                            boolean isOuter;
                                            if (taskField.f_fieldinneroutersys != 0) {
                                                // The inner list is the values up to 7 with bit 0
                                                // set, and the outer list is those with bit 1 set.
                                                // So 3 and 7 count as both, 4 or anything above 7
                                                // counts as neither, and 0 falls back to
                                                // f_isoutwork.
                                                isInner = taskField.f_fieldinneroutersys == 1 ||
                                                        taskField.f_fieldinneroutersys == 3 ||
                                                        taskField.f_fieldinneroutersys == 5 ||
                                                        taskField.f_fieldinneroutersys == 7;
                                                isOuter = taskField.f_fieldinneroutersys == 2 ||
                                                        taskField.f_fieldinneroutersys == 3 ||
                                                        taskField.f_fieldinneroutersys == 6 ||
                                                        taskField.f_fieldinneroutersys == 7;
                                            } else {
                                                isInner = taskField.f_isoutwork != 1;
                                                isOuter = taskField.f_isoutwork == 1;
                                            }
                                            // Bidirectional cloud sync takes every field.
                                            // Otherwise fromCloud picks inner fields and
                                            // !fromCloud picks outer fields. The values always
                                            // come from infos.
                                            boolean needSync = (fromCloud && bothSides) || (fromCloud ? isInner : isOuter);
                                            if (needSync && !TextUtils.isEmpty(infos.get(k))) {
                                                cloudEmpty = false;
                                                break cloudLoop;
                                            }
                                            // Only the first TaskField with a matching name is
                                            // checked for each cloud key. The inner and outer
                                            // scans and the write loop follow the same rule.
                                            break;
                                        }
                                    }
                                }
                                // innerFull and outFull are only computed for bidirectional cloud
                                // sync. In the other modes they stay true but are never read,
                                // because the skip test at the write step also requires fromCloud
                                // && bothSides.
                                if (fromCloud && bothSides) {
                                    innerLoop:
                                    for (String k : key) { //内业
                                        if (k.equals("f_status")) {
                                            continue;
                                        }
                                        if (k.equals("f_ismy")) {
                                            continue;
                                        }
                                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                            if (taskField.f_fieldname.equals(k)) {
                                                boolean isInner;
                                                if (taskField.f_fieldinneroutersys != 0) {
                                                    isInner = taskField.f_fieldinneroutersys == 1 ||
                                                            taskField.f_fieldinneroutersys == 3 ||
                                                            taskField.f_fieldinneroutersys == 5 ||
                                                            taskField.f_fieldinneroutersys == 7;
                                                } else {
                                                    isInner = taskField.f_isoutwork != 1;
                                                }
                                                if (isInner && !TextUtils.isEmpty(infos.get(k))) {
                                                    innerFull = false;
                                                    break innerLoop;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    outLoop:
                                    for (String k : key) { //外业
                                        if (k.equals("f_status")) {
                                            continue;
                                        }
                                        if (k.equals("f_ismy")) {
                                            continue;
                                        }
                                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                            if (taskField.f_fieldname.equals(k)) {
                                                boolean isOuter;
                                                if (taskField.f_fieldinneroutersys != 0) {
                                                    isOuter = taskField.f_fieldinneroutersys == 2 ||
                                                            taskField.f_fieldinneroutersys == 3 ||
                                                            taskField.f_fieldinneroutersys == 6 ||
                                                            taskField.f_fieldinneroutersys == 7;
                                                } else {
                                                    isOuter = taskField.f_isoutwork == 1;
                                                }
                                                if (isOuter && !TextUtils.isEmpty(infos.get(k))) {
                                                    outFull = false;
                                                    break outLoop;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!cloudEmpty) {//有数据已经填写
                                    for (String k : key) {
                                        if (k.equals("f_status")) {
                                            continue;
                                        }
                                        if (k.equals("f_ismy")) {
                                            continue;
                                        }
                                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                            if (taskField.f_fieldname.equals(k)) {
                                                boolean isInner;
                                                boolean isOuter;
                                                if (taskField.f_fieldinneroutersys != 0) {
                                                    isInner = taskField.f_fieldinneroutersys == 1 ||
                                                            taskField.f_fieldinneroutersys == 3 ||
                                                            taskField.f_fieldinneroutersys == 5 ||
                                                            taskField.f_fieldinneroutersys == 7;
                                                    isOuter = taskField.f_fieldinneroutersys == 2 ||
                                                            taskField.f_fieldinneroutersys == 3 ||
                                                            taskField.f_fieldinneroutersys == 6 ||
                                                            taskField.f_fieldinneroutersys == 7;
                                                } else {
                                                    isInner = taskField.f_isoutwork != 1;
                                                    isOuter = taskField.f_isoutwork == 1;
                                                }
                                                boolean needSync = (fromCloud && bothSides) || (fromCloud ? isInner : isOuter);
                                                if (needSync) {
                                                    // 双向同步时，云端对应部分为空的字段不覆盖本地
                                                    if (fromCloud && bothSides && (isInner && isOuter
                                                            ? innerFull && outFull
                                                            : innerFull && isInner || outFull && isOuter)) {
                                                        continue;
                                                    }
                                                    // An empty cloud value still overwrites the local
                                                    // one with "", 0 or 0.0, depending on the type.
                                                    // Values for int/int4 fields must parse with
                                                    // Integer.parseInt, and double/decimal fields with
                                                    // Double.parseDouble, or these calls throw.
                                                    switch (taskField.f_fieldtype) {
                                                        case "varchar":
                                                        case "text":
                                                            taskField.setValue(TextUtils.isEmpty(infos.get(k)) ?
                                                                    "" : infos.get(k));
                                                            break;
                                                        case "int":
                                                        case "int4":
                                                            taskField.setValue(TextUtils.isEmpty(infos.get(k)) ?
                                                                    0 : Integer.parseInt(infos.get(k)));
                                                            break;
                                                        case "double":
                                                        case "decimal":
                                                            taskField.setValue(TextUtils.isEmpty(infos.get(k)) ?
                                                                    0.0 : Double.parseDouble(infos.get(k)));
                                                            break;
                                                        default:
                                                            taskField.setValue(TextUtils.isEmpty(infos.get(k)) ?
                                                                    "" : infos.get(k));
                                                            break;
                                                    }
                                                }
                                                break;
                                            }
                                        }

                                    }
                                    // Rows are matched by f_id. Only after a successful write are
                                    // the lists and tabs refreshed. When pulling from the cloud,
                                    // the polygon is also redrawn and the map refocused.
                                    if (dataManager.updateData(configTaskTuban,
                                            "f_id=?",
                                            new String[]{tuBanKeyValue
                                                    .get("f_id")})) {
                                        refreshListDatas();
                                        if (fromCloud) {
                                            m_vdsPolygon.clear();
                                            showLayerData();
                                            // Falls back to locate(false) when the gallery shape
                                            // cannot be focused.
                                            if (!focusAndZoomToGalleryShape()) {
                                                locate(false);
                                            }
                                        }
                                        refreshTabFrg();
                                        ToastUtil.showMsgInCenterLong(
                                                mContext, "信息同步成功");
                                    } else {
                                        ToastUtil.showMsgInCenterLong(
                                                mContext, "更新本地数据库失败："
                                                        + error.toString());
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(
                                            mContext, "云端无信息");
                                }
                            } else
                                ToastUtil.showMsgInCenterLong(
                                        mContext, "云端无信息");
                        } else {
                            ToastUtil.showMsgInCenterLong(
                                    mContext, "获取信息失败：" + error.toString());
                        }

                    }
                });
            }
        });
    }


    /**
     * Builds a one-entry JSON object keyed by the name of analyze mode 1, for example
     * {"<name>":"<time>"}. If put fails, the result is "{}".
     */
    private String getDistplayAnalyzeTypeJson(String time) {
        JSONObject object = new JSONObject();
        try {
            object.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * True only if some group with this field name has f_visible == 1. Empty or missing groups
     * give false.
     */
    private boolean getFieldIsVisible(TabTaskInfo tabTaskInfos, String f_filedname) {
        if (CollectionUtil.isNotEmpty(tabTaskInfos.infos)) {
            for (TaskGroupInfo taskGroupInfo : tabTaskInfos.infos) {
                if (f_filedname.equals(taskGroupInfo.f_filedname)) {
                    if (taskGroupInfo.f_visible == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the tuban's center for map positioning, taken from its shape or, failing that, from
     * a photo location.
     */
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint point = new PubDef.GwPoint();
        // f_shape1 takes priority whenever it is non-empty; otherwise f_shape is used.
        List<GeoPoint> geoPoints = MapUtil.getGeoPointList(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ?
                tuBanKeyValue.get("f_shape") :
                tuBanKeyValue.get("f_shape1"));
        // With no geometry, the first type-1 media's coordinates are used. If there is none, point
        // keeps its default coordinates.
        if (geoPoints == null) {
            if (mIsOnlinePreview) {
                for (Media m : medias) {
                    if (m.getType() == 1) {
                        point.dLat = m.getLat();
                        point.dLon = m.getLon();
                        break;
                    }
                }
            } else {
                // This local list shadows the medias field and is read from the database, while
                // online preview uses the in-memory list.
                List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media m : medias) {
                    if (m.getType() == 1) {
                        point.dLat = m.getLat();
                        point.dLon = m.getLon();
                        break;
                    }
                }
            }

        } else {
            GeoBound mGeoBound = new GeoBound(
                    geoPoints);
            if (mGeoBound != null && mGeoBound.mGeoCenter != null) {
                point = PubDef.GeoPointToGwPoint(
                        mGeoBound.mGeoCenter);
            } else {
                // This is a plain average of the E6 coordinates, truncated before scaling. For
                // example, 30123456 and 30123457 average to 30123456.5, which becomes 30123456 and
                // then 30.123456.
                double latSum = 0.0f, lonSum = 0.0f;
                for (int i = 0; i < geoPoints.size(); ++i) {
                    latSum += geoPoints.get(i).getLatitudeE6();
                    lonSum += geoPoints.get(i).getLongitudeE6();
                }
                point.dLat = ((int) (latSum / (double) (geoPoints
                        .size()))) / 1e6d;
                point.dLon = ((int) (lonSum / (double) (geoPoints
                        .size()))) / 1e6d;
            }
        }
        return point;
    }

    /**
     * Normal and selected markers differ only in bitmap; size 18 with DPI scaling should stay the
     * same in both.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        builder.setScaleWithDPI(true);
        builder.setSize(18.0f);
        return builder;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        builder.setScaleWithDPI(true);
        builder.setSize(18.0f);
        return builder;
    }

}
