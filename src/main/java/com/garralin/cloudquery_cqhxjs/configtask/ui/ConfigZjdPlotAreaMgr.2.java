package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.util.PolygonUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdPlotAreaMgr extends BaseLayout{
    /**
     * 数据存储
     */
    public LocalVectorDataSource m_vdsPoint = null;// 点图层
    public LocalVectorDataSource m_vdsLine = null;//画线
    private LocalVectorDataSource m_vdsPolygon=null;//画面

    /**
     * m_pointList holds the clicked positions in drawing order. m_points and m_tps hold one
     * element per position.
     */
    private ArrayList<MapPos> m_pointList = null;//绘制点列表
    private ArrayList<Line> m_lines = null;//线列表
    private ArrayList<Text> m_texts = null;//文本列表 --注记（几米、几米）
    private ArrayList<Text> m_tps = null;    //点的坐标 --（1，2）


    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;//多边形
    private Text m_text = null;

    private Projection m_proj;
    private boolean m_bResult = false;//保存查询结果
    private StringBuffer strErr = new StringBuffer();// 保存异常返回
    private StringBuffer strCloudAreaCode = new StringBuffer();//保存云辖区代码
    private StringBuffer strLocationName = new StringBuffer();//保存云辖区名称
    private StringBuffer returnId = new StringBuffer();
    /**
     * -1 means no point is selected.
     */
    private int selectIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;

    private ConfigTaskInfo taskInfo;

    private int step = 1;
    private boolean isCover; //图斑绘制多边形与已经绘制的图斑相交
    private boolean isIllegal;
    private boolean isSuccess;


    private int needStep;

    private ConfigTaskDataManager dataManager;
    private ConfigTaskTuban configTaskTuban;
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    private boolean isShape1;

    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();

    private List<CloudService> cloudServices;
    private ProgressDialog mProgressDialog;
    private ImageView iv_adjust;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private Map<String, PlotAreaItem> polygons;

    class RequestResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                // The result is forwarded only when a request code is present and infoPop exists.
                if (requestCode != -1 && infoPop != null) {
                    infoPop.onRequestResult(requestCode, sign);
                }
            }
        }
    }

    private void checkXzqAndSendCloudQuery() {
        // Cloud queries require an online login and a network connection. Both are checked before
        // any parsing or dialog work.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext))
        {

            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        String shape;
        // isShape1 selects whether f_shape1 or f_shape is the polygon sent in the query.
        if(isShape1){
            shape = tuBanKeyValue.get("f_shape1");
        }else{
            shape = tuBanKeyValue.get("f_shape");
        }
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry;
        byte[] shapeByte;
        try{
            geometry = wktReader.read(shape);
            shapeByte = wkbWriter.write(geometry);
        }catch(ParseException e){
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        final List<GeoPoint> pointlist = MapUtil.getGeoPointList(geometry);
        // An empty or missing point list means the drawn plot cannot be located, so the user is
        // asked to redraw.
        if (pointlist == null || pointlist.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        long sumLat = 0;
        long sumLon = 0;
        for (GeoPoint point : pointlist) {
            sumLat += point.mLat;
            sumLon += point.mLon;
        }
        // The sums are divided as longs before the conversion to double, so the average is
        // truncated to a whole unit before scaling. The division by 1000000.0 treats those units
        // as millionths of a degree. For example, sums of 79800001 over 2 points give 39900000,
        // which becomes 39.9.
        final double centerLat = (double) (sumLat / pointlist.size()) / 1000000.0d;
        final double centerLon = (double) (sumLon / pointlist.size()) / 1000000.0d;
        // A centre of exactly 0 on either axis is treated as lost drawing data, not as a real
        // position.
        if (centerLat == 0 || centerLon == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        final String finalShape = shape;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread. isSuccess, cloudServices and strErr are written
                // here and read later on the UI thread.
                final boolean isXzqChecked = mApp.getSurveyLogic()
                        .checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, centerLon,
                                centerLat, strErr);
                if (isXzqChecked) {
                    String shape = finalShape;
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    if (!CollectionUtil.isEmpty(cloudServices)) {
                        double shapeAreaForSend = MapUtil.getArea(shape);
                        // The area is divided by 666.66 and rounded half-up to 2 decimals. For
                        // example, an area of 1333.32 gives 2.00. Both mj and radius use this
                        // rounded value.
                        BigDecimal bigDecimal = new BigDecimal(shapeAreaForSend / 666.66);
                        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                        String requestId = UUID.randomUUID().toString();
                        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService cloudService : cloudServices) {
                            // Every service gets its own id but shares one requestId and
                            // requestTime, so they form a single request.
                            cloudService.id = UUID.randomUUID().toString();
                            cloudService.requestId = requestId;
                            cloudService.bh = "";
                            if (PhoneUtil.isPad(mContext)) {
                                cloudService.picWidth = 530;
                                cloudService.picHeight = 426;
                            }
                            cloudService.type = 2;
                            cloudService.isCoorTrans = 0;
                            cloudService.wkt = geometry.toText();
                            cloudService.shape = shapeByte;
                            cloudService.mj = bigDecimal.doubleValue();
                            // The radius of a circle with the same rounded area is sqrt(mj / π).
                            // For example, mj 2.00 gives about 0.798.
                            cloudService.radius = (float) (Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal)) / Math.PI));
                            cloudService.centerLat = 1.0d * centerLat;
                            cloudService.centerLon = 1.0d * centerLon;
                            cloudService.requestTime = requestTime;
                            // 默认画廊查询
                            cloudService.mod = CloudMod.Gallery.getValue();
                            cloudService.typeMark = 0;
                        }
                        // The tuban record stores the shared requestId, which links the record to
                        // these cloud queries.
                        for(TaskField taskField : configTaskTuban.getTaskFields()){
                            if(taskField.f_fieldname.equals("f_requestid")){
                                taskField.setValue(requestId);
                                break;
                            }
                        }
                        isSuccess = true;
                        // The loop stops at the first failed request. Requests already added for
                        // earlier services are not rolled back, and none of the services are
                        // written to the cloud database.
                        for (CloudService cloudService : cloudServices) {
                            String options = CloudUtil.changeNotArrayDateToJson(cloudService);
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                    cloudService.nodeId,
                                    cloudService.requestId,
                                    cloudService.tag,
                                    cloudService.typeMark,
                                    cloudService.bh,
                                    options,
                                    cloudService.centerLon,
                                    cloudService.centerLat,
                                    CloudMod.valueOf(cloudService.mod),
                                    strCloudAreaCode, strLocationName, returnId, strErr);
                            if (!m_bResult) {
                                isSuccess = false;
                                break;
                            }
                            PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                            if (UserDbManager.getInstance(mContext)
                                    .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                                cloudService.regionName = countyInfo.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();
                            // 不能重复添加相同id的数据项
                            boolean isExist = CloudDbManager.getInstance(mContext)
                                    .isExistCloudId(cloudService.id, strErr);
                            // An earlier row stored under the locally generated id is removed
                            // before the id is replaced by the one returned in returnId. This
                            // keeps the same id from being added twice.
                            if (isExist) {
                                CloudDbManager.getInstance(mContext)
                                        .delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            cloudService.id = returnId.toString();
                        }
                    } else {
                        strErr.append(
                                mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    }
                }
                // Dialog dismissal, database writes and step changes happen back on the UI thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mProgressDialog!= null && mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        if(isXzqChecked){
                            if(isSuccess){
                                for(CloudService cloudService : cloudServices){
                                    cloudService.state = 0;
                                    boolean isAdd2CloudDbSuccess = CloudDbManager.getInstance(
                                            mContext).addNewCloudToDb(cloudService, strErr);
                                    if(!isAdd2CloudDbSuccess){

                                    }
                                }
                                //更新table数据
                                if(!dataManager.updateData(configTaskTuban, " f_id =? ",
                                        new String[]{tuBanKeyValue.get("f_id")})){
                                    Log.e("haha", "accept: " + strErr);
                                }
                                // Status "4" moves to "5" in both the key-value map and the task
                                // field. The record is then saved a second time so the new status
                                // is persisted.
                                if(tuBanKeyValue.get("f_status").equals("4")){
                                    tuBanKeyValue.put("f_status", "5");
                                    for(TaskField taskField : configTaskTuban.getTaskFields()){
                                        if(taskField.f_fieldname.equals("f_status")){
                                            taskField.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban, " f_id =? ",
                                            new String[]{tuBanKeyValue.get("f_id")});
                                }
                                // The step advances, or the flow finishes at needStep. The failure
                                // branch below does the same after saving the gallery.
                                if(step == needStep){
                                    stepFinish();
                                }else{
                                    step++;
                                    refreshStepView();
                                }
                            }else{
                                // Errors about the permission range are detected by their text and
                                // shown with a dedicated message.
                                if(strErr.toString()
                                        .contains("云查询权限范围")){
                                    ToastUtil.showMsgInCenterLongLager(
                                            mContext, "请在您所在的辖区权限范围内操作",
                                            17);
                                }else{
                                    ToastUtil.showMsgInCenterLong(
                                            mContext, "新增云查询请求失败：" + strErr.toString());
                                }
                                saveGalleryAndRefresh(configTaskTuban);
                                if(step == needStep){
                                    stepFinish();
                                }else{
                                    step++;
                                    refreshStepView();
                                }
                            }
                        }else{
                            ToastUtil.showMsgInCenterLong(
                                    mContext, strErr.toString());
                        }
                    }
                });

            }
        });
    }

    /**
     * This resets all drawing state, including the selection and the existing plot map, so the
     * next drawing starts empty.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_tps.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null) {
            polygons.clear();
        }
    }

    private void clickMap(MapPos pos) {
        // 坐标保留7位小数
        MapPos clickPos = new MapPos(
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", Double.valueOf(pos.getX())), pos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", Double.valueOf(pos.getY())), pos.getY()));
        // Points are only collected while in step 2. Clicks in other steps are ignored.
        if (step == 2) {
            isCover = false;
            isIllegal = false;
            // A click is rejected and no point is added if it falls inside an existing plot. It is
            // also rejected if the new segment (with one prior point) or the new polygon (with two
            // or more prior points) intersects an existing plot's geometry.
            if (polygons != null && polygons.size() != 0) {
                for (Map.Entry<String, PlotAreaItem> entry : polygons.entrySet()) {
                    PlotAreaItem item = entry.getValue();
                    if (MultiPolygonCheackUtil.PositionPnpoly(item.getXList().size(), item.getXList(), item.getYList(),
                            clickPos.getX(), clickPos.getY())) {
                        // The toast is posted to the UI thread, so this check does not depend on
                        // which thread calls clickMap.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形相交");
                            }
                        });
                        isCover = true;
                        return;
                    }
                    if (m_pointList != null && m_pointList.size() > 0) {
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos mapPos : m_pointList) {
                            list.add(mapPos);
                        }
                        list.add(clickPos);
                        if (m_pointList.size() == 1) {
                            LineString wktLineByPos = getWktLineByPos(list);
                            if (item.getGeometry().intersects(wktLineByPos)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        } else if (m_pointList.size() >= 2 && getWktPolygonByPos(list).intersects(item.getGeometry())) {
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
            // The previous last point is restyled before the new one is added. On rejection below,
            // changeNormalPointToLast restores it.
            changeLastPointToNormal();
            m_pointList.add(clickPos);
            // The point is built before the legality check but is only stored in m_points if the
            // polygon stays legal. This keeps m_points, m_tps and m_pointList the same length.
            Point point = new Point(m_proj.fromWgs84(clickPos), lastPointStyle);
            // 检查绘制的多边形是否合法
            if (PolygonUtil.isLegalPolygon(m_pointList)) {
                m_points.add(point);
                m_tps.add(getTextPoint(clickPos, m_pointList.size()));
                // Once there are 3 or more points, the last entry in m_lines and m_texts is the
                // closing edge from the last point back to the first. It is dropped here and
                // rebuilt below. With 3 points the lists are [e1, e2, close]; a 4th click gives
                // [e1, e2, e3, close].
                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts.size() > 2) {
                    m_texts.remove(m_texts.size() - 1);
                }
                if (m_pointList.size() >= 2) {
                    MapPos startPos = m_pointList.get(m_pointList.size() - 2);
                    MapPos endPos = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
                    Text text = getText(startPos, endPos);
                    m_lines.add(line);
                    m_texts.add(text);
                }
                if (m_pointList.size() > 2) {
                    MapPos startPos = m_pointList.get(0);
                    MapPos endPos = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
                    Text text = getText(startPos, endPos);
                    m_lines.add(line);
                    m_texts.add(text);
                }
                // All three data sources are cleared and rebuilt from the lists.
                // refreashGWMultiPolygons runs after the clear so the existing plots stay visible.
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();
                refreashGWMultiPolygons(polygons);
                for (Text text : m_tps) {
                    m_vdsLine.add(text);
                }
                for (Point drawPoint : m_points) {
                    m_vdsPoint.add(drawPoint);
                }
                for (Line line : m_lines) {
                    m_vdsLine.add(line);
                }
                for (Text text : m_texts) {
                    m_vdsLine.add(text);
                }
                // A fill polygon and its area label need at least 3 points.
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
                // The rejected position is taken out so the list again matches the drawn points.
                m_pointList.remove(clickPos);
                changeNormalPointToLast();
            }
        }
    }


}
