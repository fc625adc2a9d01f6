package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.d.f;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NewCloudMgr2 extends BaseLayout {

    private ProgressDialog mProgressDialog;


    /**
     * Compared with POINTIN to tell whether vertex selection inside the stored polygons is active.
     */
    private static int POINT_IN_POLYGONS = 111;
    private MapView mMapView;
    private boolean mIsSendLocatePoint = false;// 是否将定位位置添加到点位
    private Projection m_proj;// 投影
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private ArrayList<MapPos> m_pointList = null;

    private LocationOverlay myLocationOverlay; // 定位

    private Map<String, CloudPolygon> polygons;

    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private ImageView iv_advCheck;
    private ImageView iv_stand_point;
    private PointStyle lastPointStyle;
    private PointStyle selectPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private ImageView pointView;
    private View tipView;

    /**
     * A value of -1 means no vertex is selected.
     */
    private int selectIndex = -1;
    private int POINTIN = DEFAULT;
    private String polygonKey;
    private List<CloudService> cloudServices;
    private int mType;

    private int mNeedQueryTime = 0;

    /**
     * 申请并写入数据库
     */
    private void newAddCloudInfos() {

        // The services are rebuilt from the cloud node list on every call. With none, the buttons
        // are re-enabled and nothing is sent.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            tipView.setEnabled(true);
            return;
        }

        String wkt = null;
        float area = 0f;
        float areaMu = 0f;
        String bh;// 云查询编号
        String requestTime;

        // This value becomes service.type: 1 for the circle around a point, 2 for drawn polygons.
        int choseTypePos = 2;

        List<MapPos> poslist = new ArrayList<>();//点坐标集合 标准点坐标集合
        if (mType == 2) {//地图点位添加
            // poslist is the same list object as m_pointList, so the GCJ-02 conversion below
            // rewrites the drawn points in place.
            poslist = m_pointList;
            // An empty point list means only the polygons already finished in the map are
            // submitted, so at least one must exist.
            if (poslist.size() == 0) {//多边形 多个多边形情况
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }

            } else if (poslist.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                iv_stand_point.setEnabled(true);
                tipView.setEnabled(true);
                return;
            } else if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                iv_stand_point.setEnabled(true);
                tipView.setEnabled(true);
                return;
            }
            choseTypePos = 2;
        } else if (mType == 1) {// 添加定位到的点位

            GeoPoint point = null;
            if (!mIsSendLocatePoint) { // 不是定位的轨迹坐标
                int[] x = new int[2];
                pointView.getLocationOnScreen(x); // 自身坐标位置

                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            if (mIsSendLocatePoint) { // 移动设备位置
                point = myLocationOverlay.getLocation();
            } else { // 地图中间位置
                point = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            }
            if (point == null) {
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                return;
            }

            // The circle around the chosen point uses a radius of 20 passed through getDistOnMap.
            // Steps of PI/20 from PI/20 up to 2*PI give at most 40 vertices.
            float dis = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, point, (float) 20.0);
            com.garralin.mobile.core.MapPos m_pos1 = null;
            if (mIsSendLocatePoint) {
                m_pos1 = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(point));
            } else {
                m_pos1 = mMapView.getFocusPos();
            }
            com.garralin.mobile.core.MapPos m_pos2 = null;

            double angle = Math.PI / 20; // 两段圆弧的圆心角（单位：弧度）

            for (double i = angle; i <= 2 * Math.PI; i = i + angle) {
                // Here y holds the X coordinate and x holds the Y coordinate. Putting sin on X and
                // cos on Y starts the ring at the top and runs it clockwise.
                double y = m_pos1.getX() + dis * Math.sin(i);
                double x = m_pos1.getY() + dis * Math.cos(i);
                m_pos2 = new com.garralin.mobile.core.MapPos(y, x);
                // The round trip through GeoPoint stores each vertex as WGS84, while m_pos1 stays
                // in map projection coordinates.
                GeoPoint pos1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(m_pos2));
                poslist.add(PubDef.GeoPointToMapPos84(pos1));
            }
            choseTypePos = 1;

        }
        GeometryFactory factory = new GeometryFactory();
        //        poslist 点列表
        com.vividsolutions.jts.geom.Polygon mPolygon = null;
        if (poslist.size() != 0) {
            // The conversion clears and refills the lists it is given, so drawn points and each
            // CloudPolygon's positions stay in WGS84 after this call. Running it a second time on
            // the same lists would convert them twice.
            if (mApp.is_gcj02) {
                List<MapPos> mapPosList = new ArrayList<>();

                for (MapPos mapPos : poslist) {
                    MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                    mapPosList.add(mapPos1);
                }
                poslist.clear();
                poslist.addAll(mapPosList);
            }
            mPolygon = getWktPolygonByPos(poslist);
            //计算面积
            area = (float) Spatialcalculate.toAreaMapPos(poslist);
            if (polygons == null || polygons.size() == 0) {
                // Area is divided by 666.66 to get mu. For example, 6666.6 square metres gives 10
                // mu.
                areaMu = (float) (area / 666.66);
                wkt = mPolygon.toString();
            } else {

                // There is one slot for each stored polygon plus one more. The stored polygons
                // fill slots 0 to n-1 in key order, and the last slot holds the polygon just
                // drawn.
                com.vividsolutions.jts.geom.Polygon m_map[] = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int i = 0;
                Set<String> keys = polygons.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    CloudPolygon cloudPolygon = polygons.get(iterator.next());

                    if (mApp.is_gcj02) {
                        List<MapPos> mapPosList = new ArrayList<>();

                        // This rewrites the stored positions of each existing polygon in place,
                        // the same way as the drawn points.
                        for (MapPos mapPos : cloudPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            mapPosList.add(mapPos1);
                        }
                        cloudPolygon.getPositions().clear();
                        cloudPolygon.getPositions().addAll(mapPosList);
                    }

                    com.vividsolutions.jts.geom.Polygon m1 = getWktPolygonByPos(cloudPolygon.getPositions());
                    m_map[i] = m1;
                    ++i;
                }
                m_map[m_map.length - 1] = mPolygon;
                MultiPolygon mMulti2 = factory.createMultiPolygon(m_map);
                areaMu = (float) (MapUtil.getArea(mMulti2) / 666.66);
                wkt = mMulti2.toString();
            }

        } else {
            // A single stored polygon is sent as a plain Polygon WKT rather than a MultiPolygon.
            if (polygons.size() == 1) {
                Set<String> keys = polygons.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {

                    CloudPolygon cloudPolygon = polygons.get(iterator.next());
                    if (mApp.is_gcj02) {
                        List<MapPos> mapPosList = new ArrayList<>();

                        for (MapPos mapPos : cloudPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            mapPosList.add(mapPos1);
                        }
                        cloudPolygon.getPositions().clear();
                        cloudPolygon.getPositions().addAll(mapPosList);
                    }

                    com.vividsolutions.jts.geom.Polygon m = getWktPolygonByPos(cloudPolygon.getPositions());

                    area = (float) Spatialcalculate.toAreaMapPos(poslist);
                    areaMu = (float) (MapUtil.getArea(m) / 666.66);
                    wkt = m.toString();
                }

            } else {
                // Two or more stored polygons, with no drawn points, are sent together as one
                // MultiPolygon.
                com.vividsolutions.jts.geom.Polygon m_map[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int i = 0;
                Set<String> keys = polygons.keySet();
                Iterator<String> iterator = keys.iterator();
                area = 0;
                while (iterator.hasNext()) {
                    CloudPolygon cloudPolygon = polygons.get(iterator.next());
                    if (mApp.is_gcj02) {
                        List<MapPos> mapPosList = new ArrayList<>();

                        for (MapPos mapPos : cloudPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            mapPosList.add(mapPos1);
                        }
                        cloudPolygon.getPositions().clear();
                        cloudPolygon.getPositions().addAll(mapPosList);
                    }

                    com.vividsolutions.jts.geom.Polygon m = getWktPolygonByPos(cloudPolygon.getPositions());

                    if (i == 0) {
                        area = (float) Spatialcalculate.toAreaMapPos(poslist);
                    }
                    m_map[i] = m;
                    ++i;
                }

                MultiPolygon mMulti2 = factory.createMultiPolygon(m_map);
                areaMu = (float) (MapUtil.getArea(mMulti2) / 666.66);
                wkt = mMulti2.toString();

            }


        }


        // The centre comes from the drawn points. If there are none, it comes from the first
        // polygon the key iterator yields.
        GeoPoint center = null;

        if (poslist != null && poslist.size() != 0) {
            center = new GeoBound(poslist).mGeoCenter;
        } else {
            Set<String> keys = polygons.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                CloudPolygon cloudPolygon = polygons.get(iterator.next());
                center = new GeoBound(cloudPolygon.getPositions()).mGeoCenter;
                break;
            }
        }

        // The WKT is parsed back into a geometry so it can be encoded as WKB. If parsing fails,
        // shape stays an empty byte array.
        WKTReader reader = new WKTReader();
        byte[] weKB = new byte[0];
        try {
            com.vividsolutions.jts.geom.Geometry geometry = reader.read(wkt);
            WKBWriter writer = new WKBWriter();
            weKB = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // All services from one request share nodeId, used as requestId, and the same bh, while
        // each service gets its own random id.
        String nodeId = UUID.randomUUID().toString();
        bh = String.valueOf(getNewCloudBh());

        requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date()); // 查询时间

        for (CloudService service : cloudServices) {
            service.id = (UUID.randomUUID().toString());// 唯一标识
            service.requestId = (nodeId);//  父节点唯一标识
            service.bh = (bh);// 查询编号
            // Only on a pad is the picture size forced to 530 by 426. Otherwise the service keeps
            // the size it already had.
            if (PhoneUtil.isPad(mContext)) {
                service.picWidth = (530);
                service.picHeight = (426);
            }
            service.type = (choseTypePos);// 点线面
            service.isCoorTrans = (0);
            service.wkt = (wkt);// wkt
            service.shape = (weKB);
            service.mj = (float) areaMu;// 面积
            // This is the radius of a circle with the same area, sqrt(area / PI). For example, an
            // area of 314.16 gives a radius of 10.
            service.radius = ((float) Math.sqrt(Float.parseFloat(String.valueOf(area)) / Math.PI));// 半径
            // Centre coordinates are stored as integer E6 values. For example, 29563000 becomes
            // 29.563 degrees.
            service.centerLat = (((double) center.getLatitudeE6()) / 1e6);// 纬度
            service.centerLon = (((double) center.getLongitudeE6()) / 1e6);// 经度
            service.requestTime = (requestTime);// 查询时间
            service.mod = (CloudMod.Normal.getValue());
            service.typeMark = (0);
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        mNeedQueryTime = 0;
        // Server requests run off the UI thread. Every dialog and view change is posted back with
        // runOnUiThread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean allSuc = true;
                for (CloudService cs : cloudServices) {
                    // strCloudAreaCode, strLocationName, returnId and strErr are filled by each
                    // addNewCloudQuery call and read right after it, so every service reuses the
                    // same buffers.
                    String tagJson = CloudUtil.changeNotArrayDateToJson(cs);
                    // 新增到服务器
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                            cs.id, cs.nodeId, cs.requestId, cs.tag, cs.typeMark,
                            cs.bh, tagJson, cs.centerLon, cs.centerLat,
                            CloudMod.valueOf(cs.mod), strCloudAreaCode,
                            strLocationName, returnId, strErr);
                    // On the first failure the loop stops and nothing is written to the local
                    // database, including services the server already accepted.
                    if (!m_bResult) {
                        allSuc = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();

                                iv_stand_point.setEnabled(true);
                                tipView.setEnabled(true);
                                ToastUtil
                                        .showMsg(
                                                mContext,
                                                "新增云查询请求失败：" + strErr,
                                                4000L);
                            }
                        });
                        break;
                    }

                    // 读取行政区名称
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cs.regionName = (countyInfo.name);
                    }
                    cs.regionCode = (strCloudAreaCode.toString());
                    cs.locationName = (strLocationName.toString());
                    // Any local row saved under the id made on the client is removed before that
                    // id is replaced by the id the server returns.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cs.id, strErr)) // 判断数据库中是否存在,存在就删除
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cs.id, strErr);
                    // From here on the service carries the server's id, which is the id written to
                    // the local database.
                    cs.id = (returnId.toString());

                }
                // The local database is written only when every service succeeded on the server.
                if (allSuc) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 新增到本地数据库
                            for (CloudService cs : cloudServices) {
                                cs.state = 0;
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cs, strErr)) {
                                }
                            }
                            mProgressDialog.dismiss();
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            final SuccessDialog dialog = new SuccessDialog(
                                    mContext, String.valueOf(15));
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            // The success dialog cannot be cancelled by the user and closes itself
                            // after 3500 ms.
                            i.b(3500L,
                                    TimeUnit.MILLISECONDS).a(
                                    io.reactivex.a.b.a_2.a())
                                    .b(new f<Long>() {
                                        @Override
                                        public void accept(Long along) {
                                            dialog.dismiss();
                                        }
                                    });
                            // Receivers of "basic.cloud.add" are told that new cloud query records
                            // were stored.
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            backBtnClick();
                        }
                    });

                }

            }
        });

    }

    /**
     * This builds the shape, measure text, edge lines with their labels and vertex points for one
     * polygon and adds them to the data sources. It only adds elements and never removes earlier
     * ones.
     */
    private void refreashGWMultiPolgyon(CloudPolygon cloudPolygon) {
        if (cloudPolygon != null) {
            cloudPolygon.shapePolygon = MapUtil.getPolygon(m_proj, cloudPolygon.getPositions(), polygonStyle);
            cloudPolygon.measureText = getTextOverlay(cloudPolygon.getPositions());

            m_vdsPolygon.add(cloudPolygon.getPolygon());
            m_vdsPolygon.add(cloudPolygon.getText2());
            m_vdsPolygon.add(cloudPolygon.getMarker());
            List<com.garralin.mobile.vectorelements.Line> lines = new ArrayList<com.garralin.mobile.vectorelements.Line>();
            List<com.garralin.mobile.vectorelements.Text> texts = new ArrayList<com.garralin.mobile.vectorelements.Text>();
            List<com.garralin.mobile.core.MapPos> posList = cloudPolygon.getPositions();
            // Edges join consecutive positions only, so n positions give n-1 lines and no closing
            // edge from the last point back to the first.
            if (posList.size() >= 2) {
                for (int i = 0; i < posList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, posList.get(i), posList.get(i + 1), lineStyle);
                    com.garralin.mobile.vectorelements.Text text = getText(posList.get(i), posList.get(i + 1));
                    lines.add(line);
                    texts.add(text);
                }
            }
            cloudPolygon.edgeLines = lines;
            cloudPolygon.edgeTexts = texts;
            for (Line line : cloudPolygon.getLines()) {
                m_vdsLine.add(line);
            }
            for (com.garralin.mobile.vectorelements.Text t : cloudPolygon.getTexts()) {
                m_vdsLine.add(t);
            }

            List<Point> pointList = new ArrayList<>();
            for (int i = 0; i < posList.size(); i++) {
                // Vertex highlighting applies only in POINT_IN_POLYGONS mode and only to the
                // polygon stored under polygonKey. The vertex at selectIndex gets selectPointStyle
                // and the last vertex gets lastPointStyle.
                if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == cloudPolygon) {
                    if (selectIndex == i) {
                        // Positions are held in WGS84 and converted to the map projection for
                        // display.
                        pointList.add(new Point(m_proj.fromWgs84(posList.get(i)), selectPointStyle));
                    } else {
                        pointList.add(new Point(m_proj.fromWgs84(posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle));
                    }
                } else {
                    pointList.add(new Point(m_proj.fromWgs84(posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle));
                }
            }
            cloudPolygon.vertexPoints = pointList;
            for (Point pl : cloudPolygon.getPoints()) {
                m_vdsPoint.add(pl);
            }

        }
    }


    /**
     * Each polygon in the map is drawn in key order. A null map draws nothing.
     */
    private void refreashGWMultiPolygons(Map<String, CloudPolygon> cloudPolygons) {
        if (cloudPolygons != null) {
            Set<String> keys = cloudPolygons.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                CloudPolygon cloudPolygon = cloudPolygons.get(iterator.next());
                refreashGWMultiPolgyon(cloudPolygon);
            }

        }

    }


    /**
     * Shows the blue tick when checked and the grey tick otherwise.
     */
    private void refreshAdvCheck(boolean chenck) {
        if (chenck) {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_blue2);
        } else {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_gray2);
        }
    }


}
