package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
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
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图斑手绘
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {
    private ViewGroup mPlotAreaLayout;
    private Projection m_proj;

    private MapView mMapView;
    private int mType = 2;


    private MapClickHandler mNewPolygonOverlay = null;

    private ImageView iv_adjust, new_plot_point_center_iv;
    private boolean isGoneTipView, isGoneTipView2;

    private View popViewGroup;
    private View confirmGroup, backGroup;
    private PopupWindow popupWindowGroup;

    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;

    private LocalVectorDataSource m_vdsPolygon = null;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;

    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;


    private int selectIndex = -1;
    private Point selectPoint;
    private ImageView map_iv_auto_add_point, map_iv_locate_work_area;
    private MapPos selectMapPos;
    private EditText et_group;

    private boolean isShape1;

    private Map<String, PlotArea> polygons;


    private LinearLayout plotAreaOperate;


    private ConfigTaskDataManager dataManager;

    private Map<String, String> tuBanKeyValue = new HashMap<>();

    private ConfigTaskTuban configTaskTuban;

    private ConfigTaskInfo taskInfo;

    private MapPos mCenterPos;
    private float mZoomLevel;

    @Override
    protected boolean isVisible() {
        if (mPlotAreaLayout != null) {
            return mPlotAreaLayout.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    private void showPopViewGroup(View view) {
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
                    List<Double> coordinates = new ArrayList<>();
                    String input = et_group.getText().toString().trim();
                    // Only runs of digits with an optional fractional part are read as numbers.
                    // Signs, separators and any other text between them are ignored, so "-12.5"
                    // yields 12.5 and "1e5" yields 1 and 5.
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(input);
                    while (matcher.find()) {
                        String s = matcher.group(0);
                        coordinates.add(Double.parseDouble(s));
                    }

                    // Numbers are read as (x, y) pairs, so an odd count or no numbers at all
                    // rejects the whole input.
                    if(coordinates.size() == 0 || coordinates.size() % 2 == 1){
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }


                    // More than three numbers means at least two pairs. If the last pair exactly
                    // equals the first, the closing pair is dropped. Example: "100 30 101 30 101
                    // 31 100 30" gives 8 numbers, which become 6, i.e. three vertices.
                    if (coordinates.size() > 3 &&  coordinates.get(0).equals(coordinates.get(coordinates.size() - 2)) && coordinates.get(1).equals(coordinates.get(coordinates.size() - 1))) {
                        //去掉与起点重复的终点坐标
                        coordinates.remove(coordinates.size() - 1);
                        coordinates.remove(coordinates.size() - 1);
                    }
                    List<MapPos> newPolygonPoints = new ArrayList<>();
                    // The loop advances by two. This is always in range because the count was
                    // checked to be even.
                    for (int j = 0; j < coordinates.size(); ) {
                        // The first value of each pair must lie in [70, 140] and the second in [0,
                        // 60], bounds included. The first pair outside these bounds rejects the
                        // entire input.
                        if (coordinates.get(j) < 70 || coordinates.get(j) > 140) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        if (coordinates.get(j + 1) < 0 || coordinates.get(j + 1) > 60) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        newPolygonPoints.add(new MapPos(coordinates.get(j), coordinates.get(j + 1)));
                        j = j + 2;

                    }

                    // Validation ends here, before any point reaches the map, so rejected input
                    // leaves the current drawing unchanged.
                    if (!MissionUtils.isNotSelfIntersecting(newPolygonPoints)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }

                    // Each vertex goes through clickMap in input order, the same path a map tap
                    // uses.
                    for (int i = 0; i < newPolygonPoints.size(); i++) {
                        clickMap(newPolygonPoints.get(i));
                    }
                    // The fit uses m_pointList rather than newPolygonPoints, so the view covers
                    // whatever that list holds after the clickMap calls.
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });

            // The popup covers the whole window and is focusable, so et_group can receive text
            // input.
            popupWindowGroup = new PopupWindow(popViewGroup,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the input on dismiss makes every reopen start empty. The keyboard
                    // is hidden now and again 333 ms later on a Timer thread.
                    et_group.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });

            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowGroup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            popupWindowGroup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }
        // This runs on every open, first or later. The 333 ms delay gives the popup time to appear
        // before the keyboard is requested for et_group.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//显示软键盘
                imm.showSoftInput(et_group, 0);
            }
        }, 333);
    }

    /**
     * Each position is converted with MapPos84ToGeoPoint before the bounds are computed. The
     * target screen area skips the status bar at the top and 90 dp at the bottom, and the move is
     * immediate.
     */
    private void zoomToBound(List<MapPos> mapPosList) {
        ArrayList<GeoPoint> mapBoundPoints = new ArrayList<>();
        GeoPoint geoPoint;
        for (int i = 0; i < mapPosList.size(); i++) {
            geoPoint = PubDef.MapPos84ToGeoPoint(mapPosList.get(i));
            mapBoundPoints.add(geoPoint);
        }
        MapBounds bounds = MapUtil.getMapBounds(m_proj, mapBoundPoints);
        ScreenPos minPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos maxPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(minPos, maxPos);
        mMapView.moveToFitBounds(bounds, screenBounds, false, 0);

    }

    @Override
    protected void addLayout() {
        // initUI runs only when the view is not yet added and not yet built. If it is already in
        // the container, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, btnParams);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Teardown runs before super.backBtnClick(). Afterwards, if the layout now on top is a
        // SnapDetailMgr, the map is refocused on its gallery.
        destroyLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();
        if (mUiMgr.getLayouts().size() != 0) {
            List<BaseLayout> btnLayouts = mUiMgr.getLayouts();
            BaseLayout lastLayout = btnLayouts.get(btnLayouts.size() - 1);
            if (lastLayout instanceof SnapDetailMgr) {//底部还有二级界面显示到地图中心
                ((SnapDetailMgr) lastLayout).focusAndZoomToGallery();
            }
        }
    }

    @Override
    public void destroyLayout() {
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
        m_polygon = null;
        m_text = null;

        // iv_adjust and map_iv_auto_add_point are used without a null check, so this assumes
        // initUI has run.
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // Each layer is removed from the map and its reference dropped, so a later
        // showLayoutFromStack adds nothing back.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (polygons != null) {
            polygons.clear();
        }

        map_iv_auto_add_point.setSelected(false);

    }

    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // Unlike destroyLayout, the layer references are kept here. This lets showLayoutFromStack
        // re-add them later.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);

        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);

        }
        // The focus position and zoom are saved so showLayoutFromStack can restore the same view.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

    }

    public void setData(ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban, boolean shape1, int type) {
        this.isShape1 = shape1;
        this.taskInfo = configTaskInfo;
        this.configTaskTuban = configTaskTuban;
        // The database path and table name come from the first task field, so getTaskFields() must
        // not be empty.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        // Cleared first so keys from a previously loaded tuban never remain.
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                // f_id, f_shape and f_shape1 values are cast to String. f_status is concatenated
                // with "", so a null value is stored as the text "null".
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue()+"");
            }
        }
        mType = 2;
        plotAreaOperate.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();
        new_plot_point_center_iv.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        // The work-area locate button is hidden only when the task remark is "dcwy".
        if ("dcwy".equals(configTaskInfo.f_remark)) {
            map_iv_locate_work_area.setVisibility(View.GONE);
        } else {
            map_iv_locate_work_area.setVisibility(View.VISIBLE);
        }
    }


    /**
     * This overload leaves taskInfo and the work-area locate button as they were and always sets
     * isShape1 to false.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        this.isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue()+"");
            }
        }
        mType = 2;
        plotAreaOperate.setVisibility(View.VISIBLE);
        new_plot_point_center_iv.setVisibility(View.GONE);
        initGeometryStyle();
        initLayer();
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);

        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();

        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        // The saved view is restored only if hiddenLayout ran at least once. Otherwise the map
        // keeps its current position.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();

        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));

    }

    /**
     * show() is called before findViewById because the dialog's views are not created until then.
     */
    public AlertDialog showDialog(final onCheckListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        alertDialog.show();
        TextView contentTv = (TextView) alertDialog.findViewById(R.id.content_tv);
        TextView okTv = (TextView) alertDialog.findViewById(R.id.ok_tv);
        TextView resetWriteTv = (TextView) alertDialog.findViewById(R.id.reset_write_tv);

        // The distance in the message is fixed at 1 km.
        contentTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only when a listener is given. With a null listener,
                // both buttons leave it open.
                if (listener != null) {
                    listener.onOk();
                    alertDialog.dismiss();
                }
            }
        });

        resetWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReWrite();
                    alertDialog.dismiss();
                }
            }
        });
        return alertDialog;
    }

    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

    /**
     * Holds the map elements and vertices of one drawn polygon, keyed by name in polygons.
     */
    class PlotArea {
        private List<Double> xs = new ArrayList<>();
        private List<Double> ys = new ArrayList<>();
        private String name;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text text;
        private List<MapPos> positions;
        private Marker marker;
        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        public PlotArea(String name, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text text, List<MapPos> positions, Marker marker) {
            this.name = name;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.text = text;
            this.positions = positions;
            this.marker = marker;
            // xs, ys and wktPolygon are computed once from positions at construction. Later
            // changes to positions are not reflected in them.
            for (MapPos mapPos : positions) {
                xs.add(mapPos.getX());
                ys.add(mapPos.getY());
            }

            wktPolygon = getWktPolygonByPos(positions);
        }

        public Polygon getPolygon() {
            return polygon;
        }

        public List<MapPos> getPositions() {
            return positions;
        }

        public Marker getMarker() {
            return marker;
        }

        public List<Double> getXs() {
            return xs;
        }

        public List<Double> getYs() {
            return ys;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Text getText() {
            return text;
        }

        public List<Text> getTexts() {
            return texts;
        }
    }
}
