package com.garralin.cloudquery_cqhxjs.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.CoordinateInputDialog;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:配置任务图斑处理控件
 */
public class ConfigZjdPlotAreaMgr extends BaseLayout{
    private static int POINT_IN_POLYGONS;//点在面内
    private static int POINT_IN_POINTLIST;//点在m_pointList内
    private static int DEFAULT;
    private ConfigTaskTuban configTaskTuban;
    private int needStep;
    private ImageView plotAreaBack;
    private ImageView plotAreaIvClear, plotAreaIvLayer, plotAreaIvMultipolygon,
            map_iv_locate_work_area;
    private Button plot_area_back_step, plot_area_next_step;

    private View ly_view_move;
    private PointStyle lastPointStyle, pointStyle, selectPointStyle;
    /**
     * -1 means no vertex is selected in adjust mode. Otherwise it indexes m_points, or the points
     * of the polygon stored under polygonKey, depending on POINTIN.
     */
    private int selectIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;
    private Button plotAreaFinishBtn;
    private boolean isGoneTipView, isGoneTipView2;
    private ImageView plotAreaTipCloseIv, plotAreaTipCloseIv2, iv_input_coord_group;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView iv_adjust, plotAreaIvOk, plotAreaIvRevoke, iv_switch_point;
    private ImageView iv_move_top, iv_move_bottom, iv_move_left, iv_move_right,
            iv_move_close;
    /**
     * Records which collection the selected vertex was found in, so the next click or closing
     * adjust mode can restore the right marker.
     */
    private int POINTIN = DEFAULT;
    private String polygonKey;
    private Map<String, PlotAreaItem> polygons;
    private Handler mHandler;
    private boolean isIllegal;//是否不合法
    private boolean isCover;//是否相交
    private Projection m_proj;
    private int step = 1;//1.中心点定位 2.建立边界 3.完成建图
    //图斑里面得值集合
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private boolean isShape1;
    private int mType = 2;
    private MapClickHandler mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    /**
     * Vertices of the polygon being drawn, in the units returned by m_proj.toWgs84. m_points holds
     * the marker drawn for each vertex at the same index, so every remove or insert must be
     * applied to both lists.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Point> m_points = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;

    /**
     * Forwards a request code and sign from a broadcast to infoPop. Nothing happens when the
     * intent carries no REQUESTCODE or when infoPop is null.
     */
    class InfoPopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                // -1 is the default for an absent extra, so it marks a broadcast with no request
                // code.
                int request = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (request != -1 && infoPop != null) {
                    infoPop.onResult(request, sign);
                }
            }
        }
    }


    /**
     * Wires every button on the plotting screen. Most drawing actions are refused while adjust
     * mode (iv_adjust selected) is on, because adjust mode swaps the Point objects in m_points and
     * in the saved polygons for highlighted copies.
     */
    private void initClick() {
        //返回
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        //图层切换
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Layers can only be switched in step 1, before the center point and boundary are
                // drawn.
                if (step != 1) {
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                } else {
                    showPopLayer(view);
                }
            }
        });
        //关闭提示框
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        //撤销上一个点
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        //清空上次所有点
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();

            }
        });
        //确定上一个点
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();

            }
        });
        //完成
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                finishAndSendCloud();

            }
        });
        //关闭坐标录入提示框
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        //打开坐标录入
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Entering coordinates replaces whatever was drawn, so the current drawing is
                // cleared before the dialog opens.
                clear();
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                CoordinateInputDialog coordinateInputDialog = new CoordinateInputDialog();
                coordinateInputDialog.setContext(mContext);
                coordinateInputDialog.show(fm, "");
                coordinateInputDialog.setListener(new CoordinateInputDialog.OnInputListener() {
                    @Override
                    public void onInput(String coordinates) {
                        // Accepts both the ASCII and the full-width semicolon as the separator
                        // between polygons. For example, "a;b；c" gives three polygon strings.
                        String[] polygons = coordinates.split(";|；");
                        List<MapPos> mapPosList;
                        // With several polygons, each one is clicked in point by point and saved
                        // before the next one starts. m_pointList then holds only the polygon
                        // currently being entered.
                        if (polygons.length > 1) {
                            loop:
                            for (int i = 0; i < polygons.length; i++) {
                                mapPosList = new ArrayList<>();
                                // A part that cannot be parsed returns without dismissing the
                                // dialog, so the user can correct the text. Polygons already saved
                                // from earlier parts stay.
                                if (formatCoor(polygons[i], mapPosList)) {

                                    for (int j = 0; j < mapPosList.size(); j++) {
                                        MapPos mapPos = mapPosList.get(j);
                                        clickMap(mapPos);
                                        // An intersecting or invalid point stops all remaining
                                        // parts; the dialog still closes and the reason is shown
                                        // afterwards.
                                        if (isCover || isIllegal) {
                                            break loop;
                                        }
                                    }
                                    if (m_pointList.size() > 0) {
                                        zoomToBound(m_pointList);
                                    }
                                    // A part whose points close into a polygon is saved. A part
                                    // that does not close ends the input, except for the last
                                    // part, whose points are left in m_pointList for further
                                    // drawing.
                                    if (checkIsPolygon()) {
                                        //完成该多边形的绘制
                                        savePolygon();
                                        continue;
                                    } else {
                                        //未构成多边形
                                        if (i != polygons.length - 1) {
                                            return;
                                        }
                                    }
                                } else {
                                    return;
                                }
                            }
                        } else {
                            // Only the illegal flag stops single-polygon input; an intersection is
                            // still reported by the delayed toast.
                            mapPosList = new ArrayList<>();
                            if (formatCoor(coordinates, mapPosList)) {
                                for (int i = 0; i < mapPosList.size(); i++) {
                                    MapPos mapPos = mapPosList.get(i);
                                    clickMap(mapPos);
                                    if (isIllegal) {
                                        break;
                                    }
                                }
                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }
                            } else {
                                return;
                            }
                        }
                        // Reached after all parts are processed or the loop was broken on an
                        // error.
                        coordinateInputDialog.dismiss();
                        // The toast is posted 500 ms later so it appears after the dialog has
                        // gone.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCover) {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
                                }
                                if (isIllegal) {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                                }
                            }
                        }, 500);

                    }
                });

            }
        });
        //打开坐标录入弹框提示
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tip opens the same coordinate input as its button.
                iv_input_coord_group.callOnClick();
            }
        });
        //编辑点
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Discards the current drawing before setData(1) runs.
                clear();
                setData(1);
            }
        });
        //进入调整模式
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!iv_adjust.isSelected()) {
                    // If nothing is drawn yet, the stored shape is loaded and clicked in point by
                    // point, so adjust mode has vertices to move.
                    if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
                        //做容错，如果未初始化点，先生成
                        String slienceWkt = null;
                        Boolean isAdd = false;
                        // With GCJ02 display on, the f_shape_g field value is preferred; it
                        // already holds shifted coordinates, so isAdd skips the conversion below.
                        // Otherwise f_shape1 or f_shape is used, chosen by isShape1.
                        if (mApp.is_gcj02) {
                            List<TaskField> tbFields = configTaskTuban.getTaskFields();
                            for (TaskField tb : tbFields) {
                                if ("f_shape_g".equals(tb.f_fieldname)) {
                                    if (tb.getValue() == null) {
                                        slienceWkt = null;
                                    } else {
                                        slienceWkt = (String) tb.getValue();
                                    }
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(slienceWkt)) {
                                isAdd = true;//已是偏移后的坐标
                            } else {
                                if (isShape1) {
                                    slienceWkt = tuBanKeyValue.get("f_shape1");
                                } else {
                                    slienceWkt = tuBanKeyValue.get("f_shape");
                                }
                            }
                        } else {
                            if (isShape1) {
                                slienceWkt = tuBanKeyValue.get("f_shape1");
                            } else {
                                slienceWkt = tuBanKeyValue.get("f_shape");
                            }
                        }
                        if (TextUtils.isEmpty(slienceWkt)) {
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }
                        // A WKT that cannot be read ends here with a toast, and adjust mode is not
                        // entered.
                        byte[] wkb = GeometryUtil.getWkbFromWkt(slienceWkt);
                        WKBReader wkbReader = new WKBReader();
                        Geometry geofeature = null;
                        try {
                            geofeature = wkbReader.read(wkb);
                        } catch (Exception e) {
                            ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                            return;
                        }
                        String type = geofeature.getGeometryType();
                        // A single Polygon is left in m_pointList as the current drawing and is
                        // not saved. Geometry types other than Polygon and MultiPolygon load
                        // nothing, but adjust mode is still entered.
                        if (type.equalsIgnoreCase("Polygon")) {
                            ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geofeature);
                            ArrayList<GeoPoint> points1 = null;
                            if (points != null && points.size() > 0) {
                                // Plain WGS84 shapes are shifted to GCJ02 only when GCJ02 display
                                // is on and the value did not come from f_shape_g.
                                if (mApp.is_gcj02 && isAdd == false) {
                                    points1 = new ArrayList<>();
                                    for (GeoPoint point : points) {
                                        points1.add(GCJ02Util.gps84ToGcj02Geo(point));
                                    }
                                } else {
                                    points1 = points;
                                }
                            }
                            if (points1 != null && points1.size() > 0) {
                                // Stops one short of the end, so a ring whose last coordinate
                                // repeats the first does not get that vertex clicked twice.
                                for (int j = 0; j < points1.size() - 1; j++) {
                                    clickMap(PubDef.GeoPointToMapPos84(points1.get(j)));
                                }
                            }
                        } else if (type.equalsIgnoreCase("MultiPolygon")) {
                            // Each part of a MultiPolygon is clicked in and saved as its own
                            // polygon before the next part starts.
                            MultiPolygon multiPolygon = (MultiPolygon) (geofeature);
                            int polyNum = multiPolygon.getNumGeometries();
                            for (int i = 0; i < polyNum; i++) {
                                Geometry geofeature1 = multiPolygon.getGeometryN(i);
                                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geofeature1);
                                ArrayList<GeoPoint> points1 = null;
                                if (points != null && points.size() > 0) {
                                    if (mApp.is_gcj02 && isAdd == false) {
                                        points1 = new ArrayList<>();
                                        for (GeoPoint point : points) {
                                            points1.add(GCJ02Util.gps84ToGcj02Geo(point));
                                        }
                                    } else {
                                        points1 = points;
                                    }
                                }
                                if (points1 != null && points1.size() > 0) {
                                    for (int j = 0; j < points1.size() - 1; j++) {
                                        clickMap(PubDef.GeoPointToMapPos84(points1.get(j)));
                                    }
                                    //完成该多边形的绘制
                                    savePolygon();
                                }
                            }
                        }
                    }
                    // Hides the coordinate input and tips while the move pad is shown.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);//拖动模式不再能坐标录入
                    // In adjust mode, tapping a vertex marker selects it for the move buttons.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                            VectorElement element = clickInfo.getVectorElement();// 点击点(有可能重叠)
                            com.garralin.mobile.geometry.Geometry geometry = element.getGeometry();
                            // Converted back to the same units as m_pointList so the coordinates
                            // can be compared directly.
                            MapPos mapPos1 = m_proj.toWgs84(geometry.getCenterPos());
                            // 还原上一个选中点的图标
                            if (POINTIN == POINT_IN_POINTLIST) {
                                //从m_pointList查询到过
                                if (selectIndex != -1) {
                                    Point point2 = null;
                                    // The last vertex of a list is drawn with lastPointStyle and
                                    // every other vertex with pointStyle, so the previous
                                    // selection gets back its own style.
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        point2 = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);

                                    } else {
                                        point2 = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                                    }
                                    // The highlighted marker is swapped for a normal one at the
                                    // same index, keeping the marker list in step with the
                                    // coordinate list.
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(point2);
                                    m_points.add(selectIndex, point2);
                                }

                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    // Assumes polygonKey still names an entry when the previous
                                    // selection came from a saved polygon.
                                    PlotAreaItem aLong = polygons.get(polygonKey);
                                    if (selectIndex != -1) {

                                        Point point2 = null;
                                        if (aLong.getPoints().size() > 0 && selectIndex == aLong.getPoints().size() - 1) {
                                            point2 = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);

                                        } else {
                                            point2 = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        aLong.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(point2);
                                        aLong.getPoints().add(selectIndex, point2);

                                    }

                                }

                            }
                            //恢复正常点击点
                            POINTIN = DEFAULT;
                            //判断点击的是否是当前绘制的点
                            for (int i = 0; i < m_pointList.size(); i++) {
                                // Matches by the text of the coordinates, so a marker is found
                                // only if its position is exactly equal to a stored vertex. The
                                // current drawing is searched before the saved polygons.
                                MapPos mapPos2 = m_pointList.get(i);
                                if (mapPos1.toString().equals(mapPos2.toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;

                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                                    // The tapped marker is replaced by a highlighted one at the
                                    // same index.
                                    m_vdsPoint.remove(element);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // Saved polygons are searched only when no vertex of the current
                            // drawing matched. Within a polygon the first equal vertex wins, but
                            // later polygons are still scanned.
                            if ((POINTIN != POINT_IN_POINTLIST || selectPoint == null)
                                    && polygons != null && polygons.size() != 0) {
                                for (String s : polygons.keySet()) {
                                    PlotAreaItem item = polygons.get(s);
                                    List<MapPos> positions = item.getPositions();
                                    for (int i = 0; i < positions.size(); i++) {
                                        MapPos mapPos2 = positions.get(i);
                                        if (mapPos1.toString().equals(mapPos2.toString())) {
                                            POINTIN = POINT_IN_POLYGONS;
                                            polygonKey = s;
                                            selectIndex = i;
                                            selectMapPos = positions.get(selectIndex);
                                            selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);

                                            m_vdsPoint.remove(element);
                                            item.getPoints().remove(selectIndex);
                                            m_vdsPoint.add(selectPoint);
                                            item.getPoints().add(selectIndex, selectPoint);
                                            break;
                                        }
                                    }
                                }

                            }

                            // Hands the click on to the default handling after the selection has
                            // been updated.
                            return super.onVectorElementClicked(clickInfo);
                        }
                    });
                    // Map taps are ignored in adjust mode, so they do not add vertices.
                    mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
                        @Override
                        public void onClick(MapPos pos) {
                        }
                    });
                }
            }
        });
        //禁用下方地图的事件
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the map underneath from panning while the move pad
                // is shown.
                return true;
            }
        });
        //关闭调整模式
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if (!isGoneTipView2) {
                    //退出调整模式不再显示坐标录入提示
                }
                // Leaving adjust mode restores the selected marker's normal style and resets the
                // selection, so the other buttons see consistent lists.
                if (POINTIN == POINT_IN_POINTLIST) {
                    //从m_pointList查询到过
                    if (selectIndex != -1) {
                        Point point2 = null;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            point2 = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);

                        } else {
                            point2 = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(point2);
                        m_points.add(selectIndex, point2);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;

                    }

                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        // Assumes polygonKey still names a saved polygon while a vertex from it is
                        // selected.
                        List<Point> points = polygons.get(polygonKey).getPoints();
                        Point point2 = null;
                        if (points.size() > 0 && selectIndex == points.size() - 1) {
                            point2 = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);

                        } else {
                            point2 = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point2);
                        points.remove(selectIndex);
                        points.add(selectIndex, point2);

                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;

                    }

                }

                // Vertex taps no longer select anything once adjust mode is off.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });
                // Map taps add vertices again after adjust mode ends.
                mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
                    @Override
                    public void onClick(MapPos pos) {
                        clickMap(pos);
                    }
                });
            }
        });
        //向上移动
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long l = event.getDownTime();
                // A press moves the selected point one step. Once more than 500 ms have passed
                // since the press, each move event while the finger is still down moves it again.
                // Direction codes are 1 up, 2 down, 3 left and 4 right.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        long l1 = event.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        long l2 = event.getEventTime();
                        long l3 = l2 - l;
                        if (l3 > 500) {//长按事件
                            movePoint(1);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                    default:
                        break;
                }
                // Returning true keeps the move and up events coming to this button after the
                // press.
                return true;
            }
        });
        //向下移动
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long l = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long l1 = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        long l2 = event.getEventTime();
                        long l3 = l2 - l;
                        if (l3 > 500) {//长按事件
                            movePoint(2);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        //向左移动
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long l = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long l1 = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        long l2 = event.getEventTime();
                        long l3 = l2 - l;
                        if (l3 > 500) {//长按事件
                            movePoint(3);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        //向右移动
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long l = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long l1 = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        long l2 = event.getEventTime();
                        long l3 = l2 - l;
                        if (l3 > 500) {//长按事件
                            movePoint(4);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        //多边形模式
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Only when mType is 2, the current drawing is saved as its own polygon if it
                // closes, so a new polygon can be started. Nothing is saved otherwise.
                if (mType == 2) {
                    if ((polygons != null && polygons.size() != 0) || !CollectionUtil.isEmpty(m_pointList)) {
                        if (checkIsPolygon()) {
                            savePolygon();
                        }
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                }

            }
        });
        //定位作业区
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // locateToMyWorkArea returns false when no work area is known.
                if (!mUiMgr.getMapMgr().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });
        //上一步
        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // The center marker belongs to step 1, so going back from step 2 removes it
                // together with the boundary points.
                if (step == 2) {
                    //第二步返回回到第一步需要清除第二步数据
                    clear();
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }
                // Going back from step 1 leaves the page instead of lowering step below 1.
                if (step > 1) {
                    step--;
                    refreshStepView();
                } else {//第一步时返回上一页
                    backBtnClick();
                }
            }
        });
        //下一步
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Step 1 only checks the center point against the work area here;
                // checkCenterPointInWorkArea decides whether to advance.
                if (step == 1) {
                    //第一步判断中心点是否在作业区
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    //第二步需要勾绘出合法的多边形
                    if ((m_pointList.size() >= 3 && MissionUtils.isSimpleClosedPolygon(m_pointList)) || (polygons != null && polygons.size() > 0)) {
                        // At step 2, the result is saved and uploaded only when the current
                        // drawing has at least three points forming a simple closed polygon, or
                        // when at least one polygon is already saved.
                        finishAndSendCloud();//保存，上传
                    } else {
                        // When the drawing is not complete, step either finishes, if it already
                        // equals needStep, or moves forward.
                        if (step == needStep) {
                            stepFinish();
                        } else {
                            step++;
                            refreshStepView();
                        }

                    }

                } else if (step == 3) {
                    // Step 3 only opens the info popup.
                    showInfoPop();
                }
            }
        });
    }
}
