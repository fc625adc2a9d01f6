package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.popup.MeasurePopup;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.overlay.AddPolygonOverlay;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigZjdPlotAreaMgr extends BaseLayout {

    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskDataManager dataManager;
    private boolean isShape1;
    private ImageView iv_adjust;
    private ViewGroup mPlotAreaLayout;
    private Map<String, PolygonInfo> polygons;
    private MapPos selectMapPos;
    private Point selectPoint;
    private ConfigTaskInfo taskInfo;
    private int who;
    private AddPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Text> m_tps = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;
    private StringBuffer strErr = new StringBuffer();
    private int selectIndex = -1;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    private Projection m_proj;

    private View popViewGroup;                          // 坐标组pop对应视图
    private View backGroup;
    private View confirmGroup;
    private EditText et_group;
    private PopupWindow popupWindowGroup;                                           // 坐标组pop

    private MeasurePopup infoPop;

    //! 事件回调
    class InfoPopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            // -1 marks a missing REQUESTCODE. Such intents, and any that arrive while no popup
            // exists, are ignored.
            int requestCode = intent.getIntExtra("REQUESTCODE", -1);
            String result = intent.getStringExtra("sign");
            if (requestCode != -1 && infoPop != null)
                infoPop.setSignature(requestCode, result);
        }
    }

    private InfoPopReceiver signResultReciver;

    //坐标输入
    private void showPopViewGroup(View parent) {
        // The popup and its views are built once and reused. Later calls only show it again, and
        // et_group is emptied on every dismiss.
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = (EditText) popViewGroup.findViewById(R.id.et_group);
            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGroup.dismiss();
                }
            });
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> valueList = new ArrayList<>();
                    String inputStr = et_group.getText().toString().trim();
                    // Only unsigned decimals are picked out. Any separator works, minus signs are
                    // dropped, so "-116.5" reads as 116.5, and exponent forms split into separate
                    // numbers.
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(inputStr);

                    // 查找并收集匹配的数值
                    while (matcher.find()) {
                        valueList.add(Double.parseDouble(matcher.group(0)));
                    }

                    // Values pair up as longitude then latitude, so an odd count cannot be split
                    // into points.
                    if (valueList.size() == 0 || valueList.size() % 2 == 1) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }

                    // A closing vertex that repeats the first is dropped, so a closed ring and an
                    // open one give the same polygon. For example, "116 39, 117 39, 117 40, 116
                    // 39" gives 8 values, and this trims it to 6, which is three vertices. The
                    // size check needs at least two pairs, so a single point is never compared
                    // with itself and removed.
                    if (valueList.size() > 3 && valueList.get(0).equals(valueList.get(valueList.size() - 2)) && valueList.get(1).equals(valueList.get(valueList.size() - 1))) {
                        valueList.remove(valueList.size() - 1);
                        valueList.remove(valueList.size() - 1);
                    }

                    List<MapPos> inputPointList = new ArrayList<>();
                    for (int i = 0; i < valueList.size(); i += 2) {
                        // Longitude must be within 70–140 and latitude within 0–60. One
                        // out-of-range pair rejects the whole input before anything reaches the
                        // map.
                        if (valueList.get(i) < 70 || valueList.get(i) > 140) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        if (valueList.get(i+1) < 0 || valueList.get(i+1) > 60) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        inputPointList.add(new MapPos(valueList.get(i), valueList.get(i+1)));
                    }
                    // Every check runs before the first clickMap call, so a rejected input leaves
                    // the map as it was.
                    if (!MissionUtils.isNotSelfIntersecting(inputPointList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    for (int i = 0; i < inputPointList.size(); i++) {
                        clickMap(inputPointList.get(i));
                    }
                    // Zooms to m_pointList, not inputPointList, after all input points have gone
                    // through clickMap.
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });
            popupWindowGroup = new PopupWindow(popViewGroup, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The keyboard is hidden now and again 333 ms later on a Timer thread.
                            // The Timer uses mContext, so it must still be the hosting
                            // MainActivity.
                            et_group.getText().clear();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                            new Timer().schedule(new TimerTask() {
                                public void run() {
                                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                                }
                            }, 333);
                        }
                    });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowGroup.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
        } else {
            popupWindowGroup.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
        }

        // The keyboard is requested 333 ms after every show, from a Timer thread, not at once.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et_group, 0);
            }
        }, 333);
    }

    //完成处理
    private void stepFinish() {
        // isShape1 alone chooses the shape here. takeCamera and getAudioPermission instead prefer
        // f_shape1 whenever it is non-empty.
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        // Missing lon/lat values are passed as the 0.0 default.
        mUiMgr.getMainPageMgr().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0)
                , shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
        mUiMgr.getMainPageMgr().refreshNavIcon();
        mUiMgr.getMainPageMgr().resetCloudIcon();
        // Runs last, so the main page refresh uses tuBanKeyValue and the xzq buffers before the
        // layout is torn down.
        backBtnClick();
    }

    //拍照入口设置
    final void takeCamera(final int typeType) {
        Intent in = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
        in.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        in.putExtra("isRecordMode", false);//flase是拍照模式，true是录像模式
        in.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        String shape = TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1");
        in.putExtra("gallery_shape", shape);
        int map_type = ((MainActivity) mContext).getMapType();
        in.putExtra("map_type", map_type);
        in.putExtra("taskinfo", taskInfo);
        in.putExtra("tasktuban", configTaskTuban);
        in.putExtra("drone_num", 0);
        // The same code 10003 goes in the extra and in startActivityForResult; both must match
        // what the result handler expects.
        in.putExtra("request_code", 10003);
        // A typeType of 0 means no f_type_type extra is sent at all.
        if (typeType != 0) {
            in.putExtra("f_type_type", typeType);
        }

        ((MainActivity) mContext).startActivityForResult(in, 10003);
    }

    /**
     * Chained permissions: the camera permission (122) gates this method, and it then calls
     * getAudioPermission, which gates on the audio permission (12). Recording starts only after
     * both are granted.
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias(final int typeType) {
        // 取得相机权限后再申请录音权限
        try {
            getAudioPermission(typeType);
        } catch (Throwable thrown) {
            // Checked exceptions from getAudioPermission are passed on through rethrow.
            throw rethrow(thrown);
        }
    }

    //录音
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission(final int typeType) throws IllegalAccessException, NoSuchMethodException {
        Intent in = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
        in.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        in.putExtra("isRecordMode", true);//flase是拍照模式，true是录像模式
        in.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        String shape = TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1");
        in.putExtra("gallery_shape", shape);
        in.putExtra("map_type", ((MainActivity) mContext).getMapType());
        in.putExtra("taskinfo", taskInfo);
        in.putExtra("tasktuban", configTaskTuban);
        in.putExtra("drone_num", 0);
        in.putExtra("request_code", 10003);
        if (typeType != 0) {
            in.putExtra("f_type_type", typeType);
        }
        ((MainActivity) mContext).startActivityForResult(in, 10003);
    }

    private MapView mMapView;
    private MapPos mCenterPos;

    private float mZoomLevel;

    @Override
    protected void addLayout() {
        // The UI is built only on first use or after destroyLayout has nulled mPlotAreaLayout. A
        // layout that is already attached is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null)
                initUI();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    private void zoomToBound(List<MapPos> pointList) {
        ArrayList<GeoPoint> gpList = new ArrayList<GeoPoint>();
        for (int i = 0; i < pointList.size(); i++) {
            gpList.add(PubDef.MapPos84ToGeoPoint(pointList.get(i)));
        }
        MapBounds mapBound = MapUtil.getMapBounds(m_proj, gpList);
        // Fits the points into the screen area below the status bar and above the bottom 90 dp.
        ScreenPos sp1 = new ScreenPos(0f, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos sp2 = new ScreenPos(DensityUtil.getScreenWidth(mContext)
                , DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenRect = new ScreenBounds(sp1, sp2);
        mMapView.moveToFitBounds(mapBound, screenRect, false, 0);
    }

    @Override
    public void backBtnClick() {
        // Map layers are removed and hidden before super.backBtnClick(). The stack top is read
        // only after that call.
        destroyLayout();

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);

        super.backBtnClick();

        //判断返回前界面,是否是SnapDetailMgr
        if (mUiMgr.getLayoutStack().size() != 0) {
            List<BaseLayout> layouts = mUiMgr.getLayoutStack();
            BaseLayout preLayout = layouts.get(layouts.size() - 1);
            if (preLayout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) preLayout).focusAndZoomToGallery();
            } else if (preLayout instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getMainPageMgr().focusAndZoomToShapeWithoutMedia();
            }
        }
    }

    @Override
    public void destroyLayout() {
        // Teardown drops every drawing list, marker and selection, and resets selectIndex to -1.
        // The next addLayout then rebuilds from initUI.
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setEnabled(false);
            mNewPolygonOverlay = null;
        }

        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_tps = null;
        m_polygon = null;
        m_text = null;
        centerMarker = null;
        centerPos = null;
        // iv_adjust is used without a check, so addLayout must have created the UI before this
        // runs.
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // Each layer is taken off the map before its reference is cleared; clearing it first would
        // leave the layer on the map with no way to remove it.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }

        if (polygons != null)
            polygons.clear();

        // The receiver is nulled after unregistering, so a second destroyLayout skips the
        // unregister call.
        if (signResultReciver != null) {
            mContext.unregisterReceiver(signResultReciver);
            signResultReciver = null;
        }

        infoPop = null;
    }

    public void changeMedia(Media m) {
        if (m == null) {
            return;
        }
        // Both lists are reloaded because a type change can move a media item between them. 202
        // fills slot 0 and 203 fills slot 1, newest first.
        dataManager.updateMediaTypetype(m.getTypeType(), " f_id = ? ", new String[]{m.getId()});
        if (infoPop != null) {
            {
                String whereArgs[] = new String[2];
                whereArgs[0] = tuBanKeyValue.get("f_id");
                whereArgs[1] = String.valueOf(202);
                List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
                // A failed query (null) shows as an empty list, not a stale one.
                if (medias == null)
                    medias = new ArrayList<>();

                infoPop.setScanImages(0, medias);
            }

            {
                String whereArgs[] = new String[2];
                whereArgs[0] = tuBanKeyValue.get("f_id");
                whereArgs[1] = String.valueOf(203);
                List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
                if (medias == null)
                    medias = new ArrayList<>();

                infoPop.setScanImages(1, medias);
            }
        }
    }

    public void deleteMedia(Media m) {
        if (m == null) {
            return;
        }
        // The delete also matches this gallery's f_id, so a media id from another tuban removes
        // nothing.
        dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{m.getId(), tuBanKeyValue.get("f_id")});
        if (infoPop != null) {
            String whereArgs[] = new String[2];
            whereArgs[0] = tuBanKeyValue.get("f_id");
            //整改前或者整改后
            whereArgs[1] = who == 0 ? String.valueOf(202) : String.valueOf(203);
            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
            if (medias == null)
                medias = new ArrayList<>();
            infoPop.setScanImages(who, medias);
        }
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Unlike destroyLayout, this removes the layers from the map but keeps the layer and data
     * source references. The focus position and zoom are recorded when hiding.
     */
    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // iv_adjust is used without a check, so initUI must have run before this is called.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }

        //记录中心点和缩放级别
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

    }

    /**
     * Matches the camera request code 122 used on takeMedias.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

}
