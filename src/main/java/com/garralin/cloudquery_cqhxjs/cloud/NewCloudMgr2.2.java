package com.garralin.cloudquery_cqhxjs.cloud;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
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
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewCloudMgr2 extends com.garralin.cloudquery_cqhxjs.BaseLayout {

    //是否与已绘制的多边形相交
    private boolean isCover;
    //绘制的多边形是否不合法
    private boolean isIllegal;
    //已绘制的多边形
    private Map<String, CloudPolygon> polygons;
    //点数据源
    public LocalVectorDataSource m_vdsPoint = null;
    //线数据源
    public LocalVectorDataSource m_vdsLine = null;
    //多边形数据源
    private LocalVectorDataSource m_vdsPolygon = null;
    //点列表
    private ArrayList<MapPos> m_pointList = null;
    //线列表
    private ArrayList<Line> m_lines = null;
    //距离文字列表
    private ArrayList<Text> m_texts_distance = null;
    //点对象列表
    private ArrayList<Point> m_points = null;
    //当前绘制的面
    private Polygon m_polygon = null;
    //多边形样式
    private PolygonStyle polygonStyle;
    //线样式
    private LineStyle lineStyle;
    // 面积文字样式
    private TextStyle textStyle;

    //错误信息
    private StringBuffer strErr = new StringBuffer();
    //地图投影系
    private Projection m_proj;
    // 最新一次打点的样式
    private PointStyle lastPointStyle;

    private void clickMap(final MapPos mapPos) {
        //保留七位小数
        MapPos pos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapPos.getX()), mapPos.getX()), StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapPos.getY()), mapPos.getY()));
        // Both flags are reset on every tap and only describe the outcome of this tap.
        isCover = false;
        isIllegal = false;
        //如果所有多边形为null，或者为空
        if (polygons == null || polygons.size() == 0) {

        } else {
            for (Map.Entry<String, CloudPolygon> entry : polygons.entrySet()) {
                //逐个取出已绘制的多边形
                CloudPolygon value = entry.getValue();
                // A tap inside any already drawn polygon is rejected before the point is stored,
                // so the current outline stays unchanged.
                if (MultiPolygonCheackUtil.PositionPnpoly(value.getXs().size(), value.getXs(), value.getYs(), pos.getX(), pos.getY())) {
                    //在主线程中显示提示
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
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos pos1 : m_pointList) {
                            list.add(pos1);
                        }
                        list.add(pos);
                        //绘制线相交的相交判断
                        if (m_pointList.size() == 1) {
                            // With one stored point the list holds two, so the closed string is
                            // A-B-A: just the new segment, tested against the existing polygon.
                            LineString lineString = getWktLineByPos(list);
                            if (value.getWktPolygon().intersects(lineString)) {
                                //在主线程中显示提示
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
                        //绘制多边形相交的判断
                        else if (m_pointList.size() >= 2) {
                            // With two or more stored points the list holds at least three, which
                            // closes to the four coordinates a JTS ring needs.
                            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(list);
                            if (polygon.intersects(value.getWktPolygon())) {
                                //在主线程中显示提示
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


        changeLastPointToNormal();
        // 将点添加到缓存列表
        m_pointList.add(pos);
        Point newPoint = new Point(m_proj.fromWgs84(pos), lastPointStyle);
        // 判断是否自相交
        boolean isNotSelfIntersecting = com.garralin.cloudquery_cqhxjs.image.MissionUtils.isNotSelfIntersecting(m_pointList);
        if (isNotSelfIntersecting) {
            // 将新点添加到点列表
            m_points.add(newPoint);
            // 线多于两条时移除最后一条（闭合线）
            if (m_lines.size()>2) {
                m_lines.remove(m_lines.size()-1);
            }
            // 移除文字
            if (m_texts_distance.size()>2) {
                m_texts_distance.remove(m_texts_distance.size() - 1);
            }
            // 添加距离文字与线
            if (m_pointList.size()>=2) {
                MapPos last2Pos = m_pointList.get(m_pointList.size() - 2);
                MapPos last1Pos = m_pointList.get(m_pointList.size() - 1);
                Line distanceLine = MapUtil.getLine(m_proj, last2Pos, last1Pos, lineStyle);
                Text distanceTextOverlay = getText(last2Pos, last1Pos);
                m_lines.add(distanceLine);
                m_texts_distance.add(distanceTextOverlay);
            }
            //至少3个点才能确定多边形
            //新添加线是模拟多边形闭合效果
            if (m_pointList.size()>2){
                MapPos last2Pos = m_pointList.get(0);
                MapPos last1Pos = m_pointList.get(m_pointList.size() - 1);
                Line distanceLine = MapUtil.getLine(m_proj, last2Pos, last1Pos, lineStyle);
                Text distanceTextOverlay = getText(last2Pos, last1Pos);
                m_lines.add(distanceLine);
                m_texts_distance.add(distanceTextOverlay);
            }
            // 清空数据源
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();

            //刷新已绘制的矢量面
            refreashGWMultiPolygons(polygons);

            // 批量添加点
            for (Point p : m_points) {
                m_vdsPoint.add(p);
            }
            for (Line l : m_lines) {
                m_vdsLine.add(l);
            }
            // 批量添加文字
            for (Text t : m_texts_distance){
                // Distance labels are put in the line source, not the point source.
                m_vdsLine.add(t);
            }
            if (m_pointList.size() >= 3) {
                // 绘制面
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                // 绘制文字
                addTextOverlay();
            }
        } else {
            //在主线程中显示提示
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            isIllegal = true;
            // 由于点不符合规则，将其删除
            m_pointList.remove(pos);
            // 因为最新点不符合规则，因此把上一个点重新高亮显示
            changeNormalPointToLast();
        }
    }
    private boolean formatCoor(String input, List<MapPos> list) {
        List<Double> ids = new ArrayList<>();
        // Only unsigned numbers match; a sign character is not part of any match.
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            ids.add(Double.parseDouble(matcher.group(0)));
        }
        //坐标数值个数须为非零偶数
        if (ids.size() == 0 || ids.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        // A trailing pair equal to the first is a ring closure and is dropped. For example, 100
        // 30, 101 30, 101 31, 100 30 becomes three pairs.
        if (ids.size() > 3) {
            if (ids.get(0).equals(ids.get(ids.size() - 2)) && ids.get(1).equals(ids.get(ids.size() - 1))) {
                ids.remove(ids.size() - 1);
                ids.remove(ids.size() - 1);
            }
        }

        // Pairs are appended as they pass, so on a false return the caller's list may already hold
        // earlier pairs.
        for (int i = 0; i < ids.size(); i = i + 2) {
            // Longitude must lie within 70 to 140 and latitude within 0 to 60.
            if (ids.get(i) < 70 || ids.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            if (ids.get(i + 1) < 0 || ids.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos mappos = new MapPos(ids.get(i), ids.get(i + 1));
            //坐标系转换
            list.add(mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(mappos) : mappos);
        }
        //自相交判断
        boolean isNot_IntersectingRectangle = com.garralin.cloudquery_cqhxjs.image.MissionUtils.isNotSelfIntersecting(list);
        if(!isNot_IntersectingRectangle){
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    public static double getMoveLat(double moveDistance) {
        // The factor equals 180 / 2.0037508342789244E07 degrees per metre. For example, 100 m
        // gives about 0.000898 degrees of latitude.
        return 8.983152841195214e-06 * moveDistance;
    }

    public static double getMoveLng(double curLat, double moveDistance) {
        // Dividing by cos(lat) widens the step away from the equator. At 60 degrees, 100 m gives
        // about 0.0018 degrees, and the value grows without bound toward 90 degrees.
        return 180.0 / (2.0037508342789244E07 * Math.cos(Math.toRadians(curLat))) * moveDistance;
    }

    private int getNewAnalyseBh() {
        // The next number is one past the last stored one. strErr is passed for the lookup to
        // report into.
        return CloudDbManager.getInstance(mContext).getLastAnalyseBh(strErr) + 1;
    }

    private int getNewCloudBh() {
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    /**
     *  绘制两点之间的距离
     * @param mapPos1 84坐标系
     * @param mapPos2 84坐标系
     */
    private Text getText(MapPos mapPos1, MapPos mapPos2) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        //计算两点间的距离（米）
        float distance = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(mapPos1), PubDef.MapPos84ToGeoPoint(mapPos2));
        // Distances over 1000 m are shown in kilometres, so 1234.5 m shows as 1.23千米.
        String sDistance = distance > 1000 ? decimalFormat.format((double) (distance / 1000)) + "千米" : decimalFormat.format((double) distance) + "米";
        // The label sits at the midpoint of the two WGS84 positions, projected afterwards.
        Text text = new Text(m_proj.fromWgs84(new MapPos((mapPos1.getX() + mapPos2.getX()) / 2, (mapPos1.getY() + mapPos2.getY()) / 2)),
                textStyleBuilder.buildStyle(), sDistance);
        return text;
    }

    /**
     * 获取图斑级标注 这里选择图斑的中心点作为标注点
     * @param mapPoses wgs84
     */
    private Text getTextOverlay(List<MapPos> mapPoses) {
        // The anchor is the plain average of the vertices, not the area centroid. The list must
        // not be empty.
        double sumX = 0;
        double sumY = 0;
        for (MapPos pos : mapPoses) {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        //转成亩 1 亩=666.66 平方米
        String area = decimalFormat.format(Spatialcalculate.toAreaMapPos(mapPoses) / 666.66) + "亩";
        Text text = new Text(m_proj.fromWgs84(new MapPos(sumX / mapPoses.size(), sumY / mapPoses.size())),
                textStyle, area);
        return text;
    }

    private LineString getWktLineByPos(List<MapPos> posList) {
        int count = posList.size() + 1;
        Coordinate[] coordinates = new Coordinate[count];
        for (int i = 0; i < posList.size(); i++) {
            coordinates[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        // Repeating the first coordinate closes the string. Two points give A-B-A.
        coordinates[count - 1] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        return factory.createLineString(coordinates);
    }

    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> posList) {
        int count = posList.size() + 1;
        Coordinate[] coordinates = new Coordinate[count];
        for (int i = 0; i < posList.size(); i++) {
            coordinates[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coordinates[count - 1] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        // The ring needs at least four coordinates including the closing one, so posList needs at
        // least three points.
        LinearRing linearRing = factory.createLinearRing(coordinates);
        return factory.createPolygon(linearRing, null);
    }

}
