package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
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
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.util.PolygonUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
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
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Layout that builds cloud-analysis requests from the drawn shape: in point mode (mType 1) a
 * 40-gon circle around a centre, in polygon mode (mType 2) the vertices in m_pointList.
 */
public class NewCloudMgr2 extends BaseLayout {

    private ArrayList<MapPos> m_pointList = null;

    private Projection m_proj;

    private boolean m_bResult = false;

    private ProgressDialog mProgressDialog;

    private StringBuffer strErr = new StringBuffer();

    private StringBuffer strCloudAreaCode = new StringBuffer();

    private StringBuffer strLocationName = new StringBuffer();

    private StringBuffer returnId = new StringBuffer();

    private int mType;//1-画点 2-画面)

    private MapView mMapView;

    private LocationOverlay myLocationOverlay;

    private Map<String, CloudPolygon> polygons;

    private ImageView pointView;

    private int mNeedQueryTime = 0;

    /**
     * When true, point mode centres the circle on myLocationOverlay's point instead of the map
     * focus.
     */
    private boolean mIsSendLocatePoint = false;//是否以定位点为中心

    //新增基本云分析数据
    private void newAddBasicCloudInfo() {
        // Sends one basic cloud query. The call runs on a new thread, and its result arrives at
        // mHandler as message what=1.
        final CloudService cloudService = new CloudService();
        final String json;
        // Only pads override the picture size. Other devices keep CloudService's own values.
        if (PhoneUtil.isPad(mContext)) {
            cloudService.picWidth = 530;
            cloudService.picHeight = 426;
        }
        cloudService.isCoorTrans = 0;
        ArrayList<MapPos> mapPolygonPointList = new ArrayList<>();
        if (mType == 2) {
            // This aliases m_pointList rather than copying it, but nothing is added to the list in
            // polygon mode.
            mapPolygonPointList = m_pointList;
            if (mapPolygonPointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!PolygonUtil.isValidPolygon(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
            cloudService.type = 2;
        } else if (mType == 1) {
            cloudService.type = 1;
            int[] location = new int[2];
            pointView.getLocationOnScreen(location);
            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            GeoPoint point = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            LogUtils.i("point", "" + point.getLongitudeE6() / 1.0E6 + point.getLatitudeE6() / 1.0E6);
            float distance = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, point, 20);
            MapPos center = mMapView.getFocusPos();
            //isCoorTrans 为 1 时在经纬度上画圆，半径转换
            if (cloudService.isCoorTrans == 1) {
                MapPos else_point = new MapPos(center.getX() + distance, center.getY());
                GeoPoint geo_else_point = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(else_point));
                double disLen = Math.pow(geo_else_point.getLongitudeE6() - point.getLongitudeE6(), 2) + Math.pow(geo_else_point.getLatitudeE6() - point.getLatitudeE6(), 2);
                double circle_r = Math.sqrt(disLen);
                // Centre plus radius converted to E6 degrees; the circle is traced in lon/lat
                // space.
                for (double t = Math.PI / 20; t <= 2 * Math.PI; t += Math.PI / 20) {
                    int x = (int) (point.getLongitudeE6() + circle_r * Math.cos(t));
                    int y = (int) (point.getLatitudeE6() + circle_r * Math.sin(t));
                    // GeoPoint takes latitude first, so y comes before x here.
                    mapPolygonPointList.add(PubDef.GeoPointToMapPos84(new GeoPoint(y, x)));
                }
            } else {
                // One vertex every π/20 (9 degrees), from t = π/20 up to 2π, giving about 40
                // vertices. x uses sin and y uses cos, so the ring starts just east of north and
                // runs clockwise.
                for (double t = Math.PI / 20; t <= 2 * Math.PI; t += Math.PI / 20) {
                    double x = center.getX() + distance * Math.sin(t);
                    double y = center.getY() + distance * Math.cos(t);
                    MapPos point84 = m_proj.toWgs84(new MapPos(x, y));
                    mapPolygonPointList.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(point84)));
                }
            }
        }
        // The area is in square metres. One mu is 666.66 m², so 6666.6 m² gives 10 mu.
        float mj = (float) Spatialcalculate.toAreaMapPos(mapPolygonPointList);
        //转 亩
        cloudService.mj = (float) (mj / 666.66);
        //r = sqrt(S/PI)
        cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
        if (mapPolygonPointList.size() != 0) {
            // One extra slot holds the closing vertex.
            Coordinate[] coords = new Coordinate[mapPolygonPointList.size() + 1];
            for (int i = 0; i < mapPolygonPointList.size(); i++) {
                coords[i] = new Coordinate(mapPolygonPointList.get(i).getX(), mapPolygonPointList.get(i).getY());
            }
            // A JTS LinearRing must end on its first coordinate, otherwise createLinearRing
            // rejects it.
            coords[mapPolygonPointList.size()] = coords[0];//封闭
            GeometryFactory factory = new GeometryFactory();
            com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(factory.createLinearRing(coords), null);
            String strPolygon = polygon.toText();
            cloudService.wkt = strPolygon;

            GeoBound geoBound = new GeoBound(mapPolygonPointList);
            GeoPoint mapCenter = geoBound.mGeoCenter;
            Spatialcalculate.toMeters(new GeoPoint(geoBound.getTop(), geoBound.getLeft()), new GeoPoint(geoBound.getTop(), geoBound.getRight()));
            Spatialcalculate.toMeters(new GeoPoint(geoBound.getTop(), geoBound.getLeft()), new GeoPoint(geoBound.getBottom(), geoBound.getLeft()));
            //wkt 转字节数组
            WKTReader reader = new WKTReader();
            com.vividsolutions.jts.geom.Geometry read = null;
            // If parsing fails, shape keeps whatever CloudService held before and the request is
            // still sent.
            try {
                read = reader.read(cloudService.wkt);
                WKBWriter wkbWriter = new WKBWriter();
                byte[] wkb = wkbWriter.write(read);
                cloudService.shape = wkb;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // E6 values are microdegrees. 39916345 becomes 39.916345.
            cloudService.centerLat = 1.0 * mapCenter.getLatitudeE6() / 1000000;
            cloudService.centerLon = 1.0 * mapCenter.getLongitudeE6() / 1000000;
            cloudService.bh = getNewCloudBh() + "";
            cloudService.id = UUID.randomUUID().toString();

            String analyzeTypes = mApp.getAnalyzeTypes();
            // The default selection is also saved to mApp, so later requests start from it.
            if (TextUtils.isEmpty(analyzeTypes)) {
                //默认勾选地类分析、权属分析、基本农田分析、规划分析
                String defaultSelectAnalyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";
                mApp.setAnalyzeTypes(defaultSelectAnalyzeTypes);
                analyzeTypes = defaultSelectAnalyzeTypes;
            }
            String displayData = CloudUtil.getDisplayAnalyzeTypeJson(mContext, analyzeTypes, null, null, null);
            cloudService.analyzeType_choose = displayData;
            cloudService.analyzeType_exchange = analyzeTypes;
            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
            cloudService.mod = CloudMod.Normal.getValue();
            json = CloudUtil.changeNotArrayDateToJson(cloudService);
            // The dialog is created once and reused by both request methods.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            mProgressDialog.setTitle("请稍后...");
            mProgressDialog.show();

            mNeedQueryTime = 0;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // This runs off the UI thread. m_bResult and the StringBuffers are filled here
                    // and read after the handler receives the message.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, json, cloudService.centerLon,
                            cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod), false, strCloudAreaCode, strLocationName, strErr);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = cloudService;
                    mHandler.sendMessage(msg);
                }
            });
            t.start();
        }
    }

    //新增云分析数据
    private void newAddCloudAnalyse(final List<CloudService> cloudServiceList) {
        // Sends one request per CloudService in the list. They all share the same geometry,
        // requestId, bh and requestTime. Each is stored locally only if every request succeeds.
        ArrayList<MapPos> mapPolygonPointList = new ArrayList<>();
        GeoPoint mapCenter = null;
        int cloudType = 2;
        if (mType == 2) {//画面
            mapPolygonPointList = m_pointList;
            // In polygon mode an empty drawing is allowed when earlier polygons are kept. They are
            // then sent on their own.
            if (mapPolygonPointList.size() == 0) {//判断是否已绘制
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {
                if (mapPolygonPointList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                if (!PolygonUtil.isValidPolygon(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
            cloudType = 2;
        } else if (mType == 1) {//画点
            cloudType = 1;
            if (!mIsSendLocatePoint) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            GeoPoint point = null;
            if (mIsSendLocatePoint) {
                // The location overlay supplies the centre directly, so the map focus and
                // pointView are not read.
                point = myLocationOverlay.getGeoPoint();
            } else {
                point = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            }
            float distance = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, point, 20);
            MapPos center = null;
            if (mIsSendLocatePoint) {
                // The overlay point is in WGS84, so it is projected into map units before the
                // radius in map units is added.
                center = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(point));
            } else {
                center = mMapView.getFocusPos();
            }
            // This uses the same 9-degree, clockwise ring as the basic request.
            for (double t = Math.PI / 20; t <= 2 * Math.PI; t += Math.PI / 20) {
                double x = center.getX() + distance * Math.sin(t);
                double y = center.getY() + distance * Math.cos(t);
                MapPos point84 = m_proj.toWgs84(new MapPos(x, y));
                mapPolygonPointList.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(point84)));
            }
        }

        float mj = 0;
        float mapAreaPolygon = 0;
        //计算总的wkt
        String wkt = null;
        GeometryFactory factory = new GeometryFactory();
        // A current drawing is combined with any kept polygons into one MultiPolygon. Without one,
        // only the kept polygons are used.
        if (mapPolygonPointList != null && mapPolygonPointList.size() != 0) {
            com.vividsolutions.jts.geom.Polygon polygon_current = getWktPolygonByPos(mapPolygonPointList);
            mapAreaPolygon = (float) Spatialcalculate.toAreaMapPos(mapPolygonPointList);
            if (polygons == null || polygons.size() == 0) {
                mj = (float) (mapAreaPolygon / 666.66);
                wkt = polygon_current.toString();
            } else {
                // The kept polygons fill the slots in map key order. The last slot is reserved for
                // the current drawing.
                com.vividsolutions.jts.geom.Polygon[] jtsPolygons = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int index = 0;
                for (Object object1 : polygons.keySet()) {
                    String key = (String) object1;
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(polygons.get(key).getPositions());
                    jtsPolygons[index] = polygon;
                    index++;
                }
                jtsPolygons[jtsPolygons.length - 1] = polygon_current;
                com.vividsolutions.jts.geom.MultiPolygon multiPolygon = factory.createMultiPolygon(jtsPolygons);
                mj = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                wkt = multiPolygon.toString();
            }
        } else {//未绘制时
            // In polygon mode this branch is reached only when polygons has at least one entry, as
            // checked above.
            if (polygons.size() == 1) {
                for (Object object1 : polygons.keySet()) {
                    String key = (String) object1;
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(polygons.get(key).getPositions());
                    mapAreaPolygon = (float) Spatialcalculate.toAreaMapPos(mapPolygonPointList);
                    mj = (float) (MapUtil.getArea(polygon) / 666.66);
                    wkt = polygon.toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                for (Object object1 : polygons.keySet()) {
                    String key = (String) object1;
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(polygons.get(key).getPositions());
                    if (index == 0)
                        mapAreaPolygon = (float) Spatialcalculate.toAreaMapPos(mapPolygonPointList);
                    polygons2[index] = polygon;
                    index++;
                }
                com.vividsolutions.jts.geom.MultiPolygon multiPolygon = factory.createMultiPolygon(polygons2);
                mj = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                wkt = multiPolygon.toString();
            }
        }

        // The centre comes from the current drawing if there is one, else from the first kept
        // polygon in key order.
        if (mapPolygonPointList != null && mapPolygonPointList.size() != 0) {
            GeoBound geoBound = new GeoBound(mapPolygonPointList);
            mapCenter = geoBound.mGeoCenter;
        } else {
            Iterator<String> it = polygons.keySet().iterator();
            if (it.hasNext()) {
                String key = it.next();
                CloudPolygon cloudPolygon = polygons.get(key);
                GeoBound geoBound = new GeoBound(cloudPolygon.getPositions());
                mapCenter = geoBound.mGeoCenter;
            }
        }
        WKTReader reader = new WKTReader();
        com.vividsolutions.jts.geom.Geometry read = null;
        // This stays an empty array if the WKT fails to parse.
        byte[] shape = new byte[0];
        try {
            read = reader.read(wkt);
            WKBWriter wkbWriter = new WKBWriter();
            byte[] wkb = wkbWriter.write(read);
            shape = wkb;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //设置云服务公共属性
        String requestId = UUID.randomUUID().toString();
        String bh = getNewAnalyseBh() + "";
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServiceList) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = bh;

            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }

            cloudService.type = cloudType;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = wkt;
            cloudService.shape = shape;
            cloudService.mj = mj;
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mapAreaPolygon)) / Math.PI);
            cloudService.centerLat = 1.0 * mapCenter.getLatitudeE6() / 1000000;
            cloudService.centerLon = 1.0 * mapCenter.getLongitudeE6() / 1000000;
            cloudService.requestTime = requestTime;

            cloudService.typeMark = 1;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        mNeedQueryTime = 0;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = true;
                // The loop stops at the first failed call. Services sent before it are not written
                // to the local database, because that happens only when all calls succeed.
                for (CloudService cloudService : cloudServiceList) {
                    String json = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // strCloudAreaCode, strLocationName, returnId and strErr are shared buffers.
                    // They are read right after each call, before the next call fills them again.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark,
                            cloudService.bh, json, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        isSuccess = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // UI work is posted back to the main thread because this runnable
                                // runs on a worker thread.
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "新增云分析请求失败：" + strErr, 4000L);
                            }
                        });
                        break;
                    }
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    //先判断该数据是否已存在，存在则删除原云数据
                    {
                        // The existence check and delete use the locally generated UUID, so they
                        // must run before the id is replaced.
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }
                    }
                    // From here on the service carries the id returned by the call, which is the
                    // id stored in the database.
                    cloudService.id = returnId.toString();
                }
                if (isSuccess) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Database writes happen only after every call has succeeded. Each
                            // service is saved with state 0.
                            for (CloudService cloudService : cloudServiceList) {
                                cloudService.state = 0;
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                                }
                            }
                            mProgressDialog.dismiss();
                            SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15), 1);
                            successDialog.setCancelable(false);
                            successDialog.setCanceledOnTouchOutside(false);
                            successDialog.show();
                            //3.5 秒后自动关闭提示框
                            i.b(3500L, TimeUnit.MILLISECONDS).a(io.reactivex.a.b.a_2.a())
                                    .b(new f() {
                                        public void dismissDialog(Long time) {
                                            successDialog.dismiss();
                                        }

                                        @Override
                                        public void accept(Object value) {
                                            dismissDialog((Long) value);
                                        }
                                    });
                            // This notifies receivers registered for the "basic.cloud.add" action
                            // that new entries were saved.
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            backBtnClick();
                        }
                    });

                }
            }
        });
    }

}
