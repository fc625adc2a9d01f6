package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PointUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.LineString;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws a plot as a point ring or a polygon, refuses overlaps with finished areas, labels edge
 * lengths and area, and resolves region codes before sending.
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {

    //绘制类型（1-绘制点，2-绘制多边形）
    private int mType = 2;

    //绘制的点
    public LocalVectorDataSource m_vdsPoint = null;
    //绘制的线
    public LocalVectorDataSource m_vdsLine = null;
    //绘制的多边形
    private LocalVectorDataSource m_vdsPolygon = null;
    //圈划点集合
    private ArrayList<MapPos> m_pointList = null;
    //圈划线集合
    private ArrayList<Line> m_lines = null;
    //圈划文字集合
    private ArrayList<Text> m_texts = null;
    //圈划点集合
    private ArrayList<Point> m_points = null;
    //圈划多边形
    private Polygon m_polygon = null;

    //已圈划的多边形
    private Map<String, PlotArea> polygons;

    //中间手绘中心点
    private ImageView new_plot_point_center_iv;

    /**
     * This error buffer is shared. Database and lookup calls write into it, and toasts show its
     * text.
     */
    private StringBuffer strErr = new StringBuffer();

    private int areaUnit = 1;//面积单位（1-平方米，其他-亩）

    private ProgressDialog mProgressDialog;

    /**
     * The "f_id" entry selects the photos that are checked for distance before sending.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private PointStyle lastPointStyle;
    private TextStyle textStyle;

    private ImageView plotAreaIvClear;
    //行政区代码地址信息
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    //获取计算参数信息
    private StringBuffer xzqdmSysBuf = new StringBuffer();

    private ConfigTaskInfo taskInfo;

    private ConfigTaskDataManager dataManager;
    private boolean isCover;
    private boolean isIllegal;
    private MapView mMapView;
    private Projection m_proj;

    private void clickMap(MapPos pos) {

        // Rounds to seven decimal places so stored points match what is compared and drawn, e.g.
        // 116.123456789 becomes 116.1234568.
        MapPos position = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pos.getX()), pos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pos.getY()), pos.getY()));
        // Both flags are reset on every click so callers only see the result of this click.
        isCover = false;
        isIllegal = false;


        if (polygons != null && polygons.size() != 0) {
            Iterator iter = polygons.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                PlotArea area = (PlotArea) entry.getValue();
                // Any click inside a finished area stops here with isCover set, and no point is
                // added.
                boolean bInside = MultiPolygonCheackUtil.PositionPnpoly(area.getXs().size(), area.getXs(), area.getYs(),
                        position.getX(), position.getY());

                if (bInside) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    isCover = true;
                    return;
                } else {
                    if (m_pointList != null && m_pointList.size() > 0) {

                        List<MapPos> temp = new ArrayList<>();
                        for (MapPos m : m_pointList) {
                            temp.add(m);
                        }
                        temp.add(position);

                        // With one point already placed, the candidate is only a segment, which
                        // getWktLineByPos closes as a, b, a. From two points on, the placed points
                        // plus the new one form a polygon that is tested against the finished
                        // area.
                        if (m_pointList.size() == 1) {
                            LineString lineString = getWktLineByPos(temp);
                            if (area.getWktPolygon().intersects(lineString)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        } else if (m_pointList.size() >= 2) {
                            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(temp);
                            if (polygon.intersects(area.getWktPolygon())) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        }

                    }
                }
            }
        }

        // The previous last point loses its highlight before the new one is added. The invalid
        // branch below restores it, so exactly one point stays highlighted.
        changeLastPointToNormal();

        m_pointList.add(position);

        Point point = new Point(m_proj.fromWgs84(position), lastPointStyle);

        // The point is kept only if the point list stays valid. Otherwise the position is taken
        // out again and nothing is redrawn.
        if (MissionUtils.isValidAlways(m_pointList)) {
            m_points.add(point);

            //如果点大于2可以绘制线和多边形
            //绘制线
            //判断当前线数组中线的个数，如果大于两条则删除最后一条线
            if (m_lines.size() > 2) {
                m_lines.remove(m_lines.size() - 1);
            }

            //绘制文本
            if (m_texts.size() > 2) {
                m_texts.remove(m_texts.size() - 1);
            }

            if (m_pointList.size() >= 2) {
                MapPos temp1;
                MapPos temp2;
                //绘制点两个点直接的线
                temp1 = m_pointList.get(m_pointList.size() - 2);
                temp2 = m_pointList.get(m_pointList.size() - 1);

                Line line = MapUtil.getLine(m_proj, temp1, temp2, lineStyle);
                //获取两个点之间的文字标注
                Text textOverlay = getText(temp1, temp2);

                m_lines.add(line);
                m_texts.add(textOverlay);

            }

            //当点的个数大于两个时，需要绘制首尾两点直接的线段
            if (m_pointList.size() > 2) {
                MapPos temp1;
                MapPos temp2;
                temp1 = m_pointList.get(0);
                temp2 = m_pointList.get(m_pointList.size() - 1);

                Line line = MapUtil.getLine(m_proj, temp1, temp2, lineStyle);
                Text textOverlay = getText(temp1, temp2);
                m_lines.add(line);
                m_texts.add(textOverlay);
            }

            // All three sources are cleared and rebuilt from the lists. Finished areas are redrawn
            // too, because they share these sources.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();

            //重新绘制地图的多边形
            refreashGWMultiPolygons(polygons);

            for (Point aPoint : m_points) {
                m_vdsPoint.add(aPoint);
            }
            for (Line line : m_lines) {
                m_vdsLine.add(line);
            }
            // Edge labels live in the line source, so clearing lines also clears labels.
            for (Text text : m_texts) {
                m_vdsLine.add(text);
            }

            //当点的个数不少于三个时，绘制面
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            isIllegal = true;
            m_pointList.remove(position);
            changeNormalPointToLast();
        }
    }

    //完成
    private void finishAndSendCloud() {

        ArrayList<MapPos> pointList = new ArrayList<>();
        //圈划多边形
        if (mType == 2) {
            // This aliases the live drawing list rather than copying it. Later changes to
            // m_pointList are seen by the upload.
            pointList = m_pointList;
            // An empty list is accepted only when finished areas already exist. Then those areas
            // alone are sent.
            if (pointList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {

                if (pointList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                //判断圈划点是否合法
                if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
        } else {
            //圈划点
            if (mType == 1) {
                int[] location = new int[2];
                new_plot_point_center_iv.getLocationOnScreen(location);
                LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY());
                GeoPoint centerPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));

                //求半径
                float radius = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, centerPoint, 20);

                //获取外围点
                MapPos center = mMapView.getFocusPos();
                // Point mode builds a ring around the map focus in projected units. Steps of 0.05π
                // from 0.05π up to 2π give about 40 vertices, each converted to WGS84.
                double angle = 0.05 * Math.PI;

                for (double kv = 0.05 * Math.PI; kv <= 2.0 * Math.PI; kv += angle) {
                    MapPos pt = new MapPos(center.getX() + radius * Math.sin(kv), center.getY() + radius * Math.cos(kv));
                    pointList.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(pt))));
                }
            }
        }

        //多边形集合
        List<MapPos> totalPoints = new ArrayList<>();
        //全部点
        totalPoints.addAll(pointList);

        if (polygons != null && polygons.size() > 0) {
            for (String key : polygons.keySet()) {
                totalPoints.addAll(polygons.get(key).getPositions());
            }
        }

        // The center covers the current points and every finished area. It is converted from
        // GCJ-02 when the map uses that datum, so region lookups get WGS84.
        MapPos m = PointUtil.getCenterPosWgs84(m_proj, totalPoints);
        if (mApp.is_gcj02) {
            m = GCJ02Util.gcj02ToGps84(m);
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();

        final MapPos centerPos = m;
        final ArrayList<MapPos> positions = pointList;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //检查行政区代码
                boolean b_cqxzqdm = false;

                //根据任务备注判断行政区代码的获取方式
                if ("dcwy".equals(taskInfo.f_remark)) {
                    //直接通过服务器接口获取
                    RegionEntity entity = mApp.getSurveyLogic().getRegionFromServer(
                        centerPos.getX(), centerPos.getY(), strErr);

                    if (entity != null && !TextUtils.isEmpty(entity.getName())
                        && !TextUtils.isEmpty(entity.getCode())) {

                        // Buffers are emptied before appending so a repeated finish does not
                        // concatenate codes.
                        xzqdmBuf.setLength(0);
                        xzqmcBuf.setLength(0);
                        xzqdmBuf.append(entity.getCode());
                        xzqmcBuf.append(entity.getName());

                        b_cqxzqdm = true;
                    } else {
                        //服务器没有则使用本地库受理
                        RegionDatabase regionDB = RegionDatabase.getInstance(mContext);
                        entity = regionDB.getRegionByLocation(centerPos.getX(), centerPos.getY(), 3, strErr);
                        if (entity != null && !TextUtils.isEmpty(entity.getCode())
                            && !TextUtils.isEmpty(entity.getName())) {

                            xzqdmBuf.setLength(0);
                            xzqmcBuf.setLength(0);
                            xzqdmBuf.append(entity.getCode());
                            xzqmcBuf.append(entity.getName());

                            b_cqxzqdm = true;
                        }
                    }
                } else {
                    //根据位置检查行政区代码
                    b_cqxzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,
                    centerPos.getX(), centerPos.getY(), strErr);
                }

                boolean bXzqdm = false;
                // The village code is queried only when the region code was found. Both must
                // succeed or the text in strErr is shown.
                if (b_cqxzqdm && mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, centerPos.getX(), centerPos.getY(), strErr)) {
                    bXzqdm = true;
                }
                final boolean b_hasXzqdm = b_cqxzqdm;
                final boolean b_xzqdm = bXzqdm;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (b_hasXzqdm && b_xzqdm) {
                            List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), strErr);


                            // A null media list shows the error but still uploads. An empty list
                            // uploads directly.
                            if (medias != null) {
                                if (medias.size() != 0) {
                                    for (Media media : medias) {
                                        if (media.getType() == 1) {
                                            com.garralin.mobile.core.MapPos mediaPos = new com.garralin.mobile.core.MapPos(media.getLon(),
                                                    media.getLat() );
                                            float distance1 = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos), PubDef.MapPos84ToGeoPoint(mediaPos));

                                            // The first photo more than 1000 m from the center
                                            // opens a dialog and ends this handler. Upload then
                                            // happens only through onOk, and rewriting clears the
                                            // drawing through the clear button.
                                            if (distance1 >= 1000) {
                                                showDialog(new ConfigTaskPlotAreaMgr.onCheckListener() {
                                                    @Override
                                                    public void onOk() {
                                                        saveWKTAndSendCloud(positions);
                                                    }

                                                    @Override
                                                    public void onReWrite() {
                                                        if (plotAreaIvClear != null) {
                                                            plotAreaIvClear.callOnClick();
                                                        }
                                                    }
                                                });
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                            }


                            saveWKTAndSendCloud(positions);
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    //格式化坐标
    private boolean formatCoor(String stringCoor, List<MapPos> resultList) {
        List<Double> allCoorlist = new ArrayList<>();

        String pattern = "\\d+(\\.\\d+)?";

        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(stringCoor);

        while (m.find()) {
            allCoorlist.add(Double.parseDouble(m.group(0)));
        }

        // Numbers are read in lon/lat pairs, so the count must be even and nonzero. Only unsigned
        // digits match, so a minus sign is not captured.
        if (allCoorlist.size() != 0 && allCoorlist.size() % 2 != 1) {
            // A trailing pair equal to the first pair closes the ring. It is dropped so the first
            // vertex is not stored twice.
            if (allCoorlist.size() > 3 && allCoorlist.get(0).equals(allCoorlist.get(allCoorlist.size() - 2)) && allCoorlist.get(1).equals(allCoorlist.get(allCoorlist.size() - 1))) {
                allCoorlist.remove(allCoorlist.size() - 1);
                allCoorlist.remove(allCoorlist.size() - 1);
            }
            int i = 0;
            while (i < allCoorlist.size()) {
                // Longitude must lie in 70..140 and latitude in 0..60. The first pair out of range
                // rejects the whole input, and resultList may already hold earlier pairs.
                if (allCoorlist.get(i) < 70 || allCoorlist.get(i) > 140) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                    return false;
                }
                if (allCoorlist.get(i + 1) < 0 || allCoorlist.get(i + 1) > 60) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                    return false;
                }
                resultList.add(new MapPos(allCoorlist.get(i), allCoorlist.get(i + 1)));


                i += 2;
            }

            if (!MissionUtils.isNotSelfIntersecting(resultList)) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
                return false;
            }

        } else {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        return true;
    }

    //获取新版的作业单元编号
    private int getNewCloudBh() {
        // The next number is one past the last stored number.
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    //获取分析模式json
    private String getDistplayAnalyzeTypeJson(String m_CustomName) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The key is the display name of analysis mode 1, and the value is the custom name.
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), m_CustomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    //获取相邻两点间的文字标注
    private Text getText(MapPos pos1, MapPos pos2) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(-14352640));
        textStyleBuilder.setColor(new Color(-14352640));
        textStyleBuilder.setHideIfOverlapped(false);

        TextStyle textStyle = textStyleBuilder.buildStyle();

        String distanceStr; // 距离
        DecimalFormat df = new DecimalFormat("##0.00");
        float distance = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2)); // 计算距离

        // Distances over 1000 m switch to kilometres, e.g. 1534.2 gives "1.53千米"; exactly 1000
        // stays "1000.00米".
        if (distance > 1000) { // 大于1000 单位换成千米
            distanceStr = df.format(distance / 1000) + "千米";
        } else {
            distanceStr = df.format(distance) + "米";
        }

        //计算中点位置
        MapPos center = new MapPos((pos1.getX() + pos2.getX()) / 2, (pos1.getY() + pos2.getY()) / 2);

        Text text = new Text(m_proj.fromWgs84(center), textStyle, distanceStr);

        return text;
    }

    private Text getTextOverlay(List<MapPos> positions) {
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        String areaStr;
        String unit = "";
        // 输出面积
        if (areaUnit == 1) {
            areaStr = df2.format(Spatialcalculate.toAreaMapPos(positions));
            unit = "平方米";
        } else {
            // One mu is taken as 666.66 m², so 2000 m² shows as "3.0亩".
            areaStr = df.format(Spatialcalculate.toAreaMapPos(positions) / 666.66);
            unit = "亩";
        }

        double dLon = 0;
        double dLat = 0;
        for (MapPos p : positions) {
            dLon += p.getX();
            dLat += p.getY();
        }

        // The label is placed at the vertex average, not the area centroid.
        MapPos center = new MapPos(dLon / positions.size(), dLat / positions.size());
        Text text = new Text(m_proj.fromWgs84(center), textStyle, areaStr + unit);
        return text;
    }

    //wkt多边形数据
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> points) {
        com.vividsolutions.jts.geom.Coordinate[] polygonCoordinate = new com.vividsolutions.jts.geom.Coordinate[points.size() + 1];
        for (int i = 0; i < points.size(); i++) {
            polygonCoordinate[i] = new com.vividsolutions.jts.geom.Coordinate(points.get(i).getX(), points.get(i).getY());
        }
        // The ring is closed by repeating the first coordinate. JTS needs at least four
        // coordinates here, so the input needs three or more points.
        polygonCoordinate[points.size()] = polygonCoordinate[0];
        com.vividsolutions.jts.geom.GeometryFactory factory = new com.vividsolutions.jts.geom.GeometryFactory();
        com.vividsolutions.jts.geom.LinearRing linearRing = factory.createLinearRing(polygonCoordinate);
        return factory.createPolygon(linearRing, null);
    }

    //wkt线数据
    private LineString getWktLineByPos(List<MapPos> points) {
        com.vividsolutions.jts.geom.Coordinate[] lineCoordinate = new com.vividsolutions.jts.geom.Coordinate[points.size() + 1];

        for (int i = 0; i < points.size(); i++) {
            lineCoordinate[i] = new com.vividsolutions.jts.geom.Coordinate(points.get(i).getX(), points.get(i).getY());
        }

        // The line returns to its start, so two points give the path a, b, a.
        lineCoordinate[points.size()] = lineCoordinate[0];

        com.vividsolutions.jts.geom.GeometryFactory factory = new com.vividsolutions.jts.geom.GeometryFactory();
        return factory.createLineString(lineCoordinate);
    }

    /**
     * onOk continues the upload. onReWrite discards the drawing.
     */
    public interface onCheckListener {
        void onOk();

        void onReWrite();

    }
}
