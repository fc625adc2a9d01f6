package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.util.Log;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lets the user sketch one or more plot-area polygons on the map and writes the result back into
 * the shape fields of a ConfigTaskTuban, either saving it locally or sending it as a cloud query.
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {

    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskDataManager dataManager;
    private boolean isShape1;
    private ConfigTaskInfo taskInfo;

    private PolygonStyle polygonStyle;
    private Projection m_proj;

    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private Map<String, PlotArea> polygons;

    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();

    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban){

        // Only the first field named f_requestid is cleared; the loop stops at the first match.
        for(TaskField taskField : configTaskTuban.getTaskFields()){
            if(taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }

        // Reads the WKT that saveWKTAndSendCloud stored in tuBanKeyValue, so that must run first.
        String shape = "";
        if(isShape1){
            shape = tuBanKeyValue.get("f_shape1");
        }else{
            shape = tuBanKeyValue.get("f_shape");
        }

        // A failed update is only logged; the detail view is still refreshed and the screen still
        // closes.
        if (!dataManager.updateData(configTaskTuban, " f_id = ?",
                new String[]{tuBanKeyValue.get("f_id")})) {
            Log.e("haha","accept: "+strErr);
        }

        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskNewDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskNewDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskNewDetailMgr().resetCloudIcon();
        } else {
            mUiMgr.getConfigTaskDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskDetailMgr().resetCloudIcon();
        }

        //返回地图上
        backBtnClick();
    }

    /**
     * Moves the current sketch into the polygons map as a finished part and clears the sketch
     * state.
     */
    private void savePolygon(){
        // The positions are copied because m_pointList is cleared below, and the saved part must
        // keep its own vertices.
        List<MapPos> mapPosList = new ArrayList<MapPos>();
        for(MapPos mapPos : m_pointList){
            MapPos copyMapPos = new MapPos(mapPos.getX(),mapPos.getY());
            mapPosList.add(copyMapPos);
        }
        Polygon polygon = MapUtil.getPolygon(m_proj,mapPosList,polygonStyle);

        if(polygons == null)
            polygons = new Hashtable<>();

        // New lists are needed because the member lists are cleared below; the Line, Text and
        // Point objects themselves are shared, not copied.
        List<Line> lines = new ArrayList<>();
        for(Line line : m_lines)
            lines.add(line);
        List<Text> texts = new ArrayList<>();
        for(Text text : m_texts)
            texts.add(text);
        List<Point> points = new ArrayList<>();
        for(Point point : m_points)
            points.add(point);

        Text text1 = getTextOverlay(mapPosList);

        String id = UUID.randomUUID().toString();
        Marker marker = addPolygonDeleteIv();
        // The delete marker carries the same ID as the map key, which links a tap on it to its
        // PlotArea.
        marker.setMetaDataElement("ID", new Variant(id));

        PlotArea plotArea = new PlotArea(id, polygon, lines, texts, points, text1, mapPosList, marker);
        polygons.put(id,plotArea);

        // The sketch layers and lists are emptied so the next part starts fresh; saved parts are
        // redrawn from the polygons map.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();

        refreashGWMultiPolygons(polygons);
    }

    /**
     * Writes a single polygon built from the given positions into f_shape or f_shape1, depending
     * on isShape1.
     */
    private void saveWKT(List<MapPos> mapPosList){

        // 图班面积单位为亩
        float areaRev = (float) (Spatialcalculate.toAreaMapPos(mapPosList) / 666.66);

        // An empty sketch returns before any field, key or view is touched.
        if(mapPosList.size()==0)
            return;

        // One slot more than the positions so the ring can be closed. JTS accepts a ring only if
        // it is closed and has at least 4 coordinates, so fewer than 3 positions throws here.
        Coordinate[] coordinates = new Coordinate[mapPosList.size()+1];//相当于写wkt
        for(int i = 0 ; i < mapPosList.size() ; i ++){
            coordinates[i] = new Coordinate(mapPosList.get(i).getX(),mapPosList.get(i).getY());
        }
        // 第一个点再填充一次
        coordinates[mapPosList.size()] = coordinates[0];

        GeometryFactory fac = new GeometryFactory();
        LinearRing linear = fac.createLinearRing(coordinates);
        com.vividsolutions.jts.geom.Polygon polygon = fac.createPolygon(linear, null);

        // 回写工程数据
        if(isShape1) {
            tuBanKeyValue.put("f_shape1",polygon.toText());
            // Only the first matching task field is updated.
            for(TaskField taskField : configTaskTuban.getTaskFields()){
                if(taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(polygon.toText());
                    break;
                }
            }
        }else{
            tuBanKeyValue.put("f_shape",polygon.toText());
            for(TaskField taskField : configTaskTuban.getTaskFields()){
                if(taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(polygon.toText());
                    break;
                }
            }
        }

        // The f_shape1 path only refreshes the detail view and never calls updateData; the f_shape
        // path saves first and leaves the screen only if the save succeeds.
        if(isShape1) {
            if (taskInfo.isUseNewDetail()) {
                mUiMgr.getConfigTaskNewDetailMgr().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskNewDetailMgr().refreshNavIcon();
            } else {
                mUiMgr.getConfigTaskDetailMgr().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskDetailMgr().refreshNavIcon();
            }
            backBtnClick();
        }else {
            if (!dataManager.updateData(configTaskTuban, " f_id = ?",
                    new String[]{tuBanKeyValue.get("f_id")})) {
                Toast.makeText(mContext, "\u5730\u5757\u8303\u56f4\u4fdd\u5b58\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT).show();
            } else {
                mUiMgr.getConfigTaskTubanMgr().refreshLayerDatas(polygon.toText());
                mUiMgr.getConfigTaskTubanMgr().refreshNavIcon();
                backBtnClick();
            }
        }
    }

    /**
     * Combines the current sketch with all saved parts into one geometry, writes it in both
     * coordinate systems, then either queries the cloud or saves locally.
     */
    private void saveWKTAndSendCloud(List<MapPos> mapPosList){
        String wgs84_wkt_all = null;
        String gcj02_wkt_all = null;

        GeometryFactory fac = new GeometryFactory();
        if(mapPosList.size() != 0){
            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(mapPosList);
            List<MapPos> pointList_wgs = new ArrayList<>();
            if( mApp.is_gcj02){
                for(MapPos mapPos : mapPosList)
                    pointList_wgs.add(GCJ02Util.gcj02ToGps84(mapPos));
            }else{
                for(MapPos mapPos : mapPosList)
                    pointList_wgs.add(GCJ02Util.gps84ToGcj02(mapPos));
            }
            com.vividsolutions.jts.geom.Polygon polygon_wgs = getWktPolygonByPos(pointList_wgs);

            if (polygons!=null && polygons.size()!=0){
                com.vividsolutions.jts.geom.Polygon polygonArr[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
                com.vividsolutions.jts.geom.Polygon polygonArr_wgs[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
                int index = 0;
                for(String id : polygons.keySet()){
                    PlotArea plotArea = polygons.get(id);
                    polygonArr[index] = getWktPolygonByPos(plotArea.getPositions());
                    List<MapPos> pointList_wgs_part = new ArrayList<>();
                    if( mApp.is_gcj02){
                        for(MapPos mapPos : plotArea.getPositions())
                            pointList_wgs_part.add(GCJ02Util.gcj02ToGps84(mapPos));
                    }else{
                        for(MapPos mapPos : plotArea.getPositions())
                            pointList_wgs_part.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                    polygonArr_wgs[index] = getWktPolygonByPos(pointList_wgs_part);
                    index ++ ;
                }

                // Saved parts fill indices 0 to size-1 in keySet order and the current sketch
                // takes the extra last slot; with two saved parts the arrays have length 3 and the
                // sketch sits at index 2.
                polygonArr[polygonArr.length - 1] = polygon;
                MultiPolygon multiPolygon = fac.createMultiPolygon(polygonArr);
                gcj02_wkt_all = multiPolygon.toString();
                polygonArr_wgs[polygonArr.length - 1] = polygon_wgs;
                MultiPolygon multiPolygon_wgs = fac.createMultiPolygon(polygonArr_wgs);
                wgs84_wkt_all = multiPolygon_wgs.toString();
            }else{
                gcj02_wkt_all = polygon.toString();
                wgs84_wkt_all = polygon_wgs.toString();
            }
        }else{
            // With no sketch in progress, a single saved part is written as a plain POLYGON and
            // several as a MULTIPOLYGON. An empty map gives a zero-length array and so an empty
            // multipolygon.
            if(polygons.size() == 1){
                for(String id : polygons.keySet()){
                    PlotArea plotArea = polygons.get(id);
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(plotArea.getPositions());
                    gcj02_wkt_all = polygon.toString();
                    List<MapPos> pointList_wgs = new ArrayList<>();
                    if( mApp.is_gcj02){
                        for(MapPos mapPos : plotArea.getPositions())
                            pointList_wgs.add(GCJ02Util.gcj02ToGps84(mapPos));
                    }else{
                        for(MapPos mapPos : plotArea.getPositions())
                            pointList_wgs.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                    com.vividsolutions.jts.geom.Polygon polygon_wgs = getWktPolygonByPos(pointList_wgs);
                    wgs84_wkt_all = polygon_wgs.toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon polygonArr[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon polygonArr_wgs[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                for (String id : polygons.keySet()) {
                    PlotArea plotArea = polygons.get(id);
                    polygonArr[index] = getWktPolygonByPos(plotArea.getPositions());
                    List<MapPos> pointList_wgs_part = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : plotArea.getPositions())
                            pointList_wgs_part.add(GCJ02Util.gcj02ToGps84(mapPos));
                    } else {
                        for (MapPos mapPos : plotArea.getPositions())
                            pointList_wgs_part.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                    polygonArr_wgs[index] = getWktPolygonByPos(pointList_wgs_part);
                    index++;
                }

                MultiPolygon multiPolygon = fac.createMultiPolygon(polygonArr);
                gcj02_wkt_all = multiPolygon.toString();
                MultiPolygon multiPolygon_wgs = fac.createMultiPolygon(polygonArr_wgs);
                wgs84_wkt_all = multiPolygon_wgs.toString();
            }
        }

        // 回写工程数据：f_shape_g 存GCJ02坐标，f_shape/f_shape1 存WGS84坐标
        if(mApp.is_gcj02){
            for(TaskField taskField : configTaskTuban.getTaskFields()){
                if(taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(gcj02_wkt_all);
                    break;
                }
            }
            // The key map gets both f_shape1 and f_shape, but among the task fields only f_shape1
            // is set; saveGalleryAndRefresh later reads f_shape1 from the map.
            if(isShape1) {
                tuBanKeyValue.put("f_shape1",wgs84_wkt_all);
                tuBanKeyValue.put("f_shape",wgs84_wkt_all);
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wgs84_wkt_all);
                        break;
                    }
                }
            }else{
                tuBanKeyValue.put("f_shape",wgs84_wkt_all);
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wgs84_wkt_all);
                        break;
                    }
                }
            }
        }else{
            // When is_gcj02 is false the source positions are WGS84, so the "wgs" lists hold GCJ02
            // output and the two variable names swap meaning. Writing wgs84_wkt_all here keeps
            // f_shape_g in GCJ02 and f_shape/f_shape1 in WGS84 in both modes.
            for(TaskField taskField : configTaskTuban.getTaskFields()){
                if(taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wgs84_wkt_all);
                    break;
                }
            }
            if(isShape1) {
                tuBanKeyValue.put("f_shape1",gcj02_wkt_all);
                tuBanKeyValue.put("f_shape",gcj02_wkt_all);
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gcj02_wkt_all);
                        break;
                    }
                }
            }else{
                tuBanKeyValue.put("f_shape",gcj02_wkt_all);
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gcj02_wkt_all);
                        break;
                    }
                }
            }
        }

        // 在线登录且有网络时发送云查询，否则本地保存
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery(configTaskTuban);
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

}
