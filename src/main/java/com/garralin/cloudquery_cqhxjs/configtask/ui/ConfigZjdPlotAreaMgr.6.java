package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.cloud.NewCloudMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdPlotAreaMgr extends BaseLayout {

    /**
     * 点在点位列表内
     */
    private static int POINT_IN_POINTLIST;

    /**
     * 点在多边形列表内
     */
    private static int POINT_IN_POLYGONS;

    private LineStyle lineStyle;

    private PolygonStyle polygonStyle;

    /**
     * 点样式
     */
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;

    public LocalVectorDataSource m_vdsPoint = null;                           // 图斑中点线数据源
    public LocalVectorDataSource m_vdsLine = null;                            // 图斑中点线数据源
    private LocalVectorDataSource m_vdsPolygon = null;                        // 图斑中多边形数据源
    private ArrayList<MapPos> m_pointList = null;                               // 标点列表
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Text> m_tps = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;                                           // 多边形对象
    private Text m_text = null;
    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private int selectIndex = -1;                                               // 选中标点索引
    private int POINTIN = DEFAULT;

    /**
     * 投影接口对象
     */
    private Projection m_proj;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    private boolean isShape1;
    private Handler mHandler;
    private int mNeedQueryTime;

    /**
     * 图表单点选择对象
     */
    private Point selectPoint;
    private MapPos selectMapPos;

    private Map<String, PlotAreaItem> polygons;
    private String polygonKey;

    class InfoPopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing REQUESTCODE extra reads as -1 and is ignored, as is a broadcast that
                // arrives while infoPop is null.
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestCode != -1) {
                    if (infoPop != null) {
                        infoPop.onRequestResult(requestCode, sign);
                    }
                }
            }
        }
    }

    private void movePoint(int type) {
        // All three selection fields must be set before a move. Otherwise only a hint is shown and
        // nothing changes.
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        // The latitude step does not depend on position, but the longitude step is computed from
        // the point's current X.
        double moveRate = 0.1;
        double mx = selectMapPos.getX();
        double my = selectMapPos.getY();
        // The Z value is carried over unchanged. A type other than 1–4 leaves the position as it
        // is but still rebuilds the drawing.
        double mz = selectMapPos.getZ();
        switch (type) {
            case 1: // TOP
                my = my + NewCloudMgr.getMoveLat(moveRate);
                break;
            case 2: // BOTTOM
                my = my - NewCloudMgr.getMoveLat(moveRate);
                break;
            case 3: // RIGHT
                mx = mx + NewCloudMgr.getMoveLng(selectMapPos.getX(), moveRate);
                break;
            case 4: // LEFT
                mx = mx - NewCloudMgr.getMoveLng(selectMapPos.getX(), moveRate);
                break;
        }

        if (POINTIN == POINT_IN_POINTLIST) {
            MapPos movePos = new MapPos(mx, my, mz);
            // The vertex is replaced in place, so the vertex order and the index-based labels,
            // points and lines stay aligned with m_pointList.
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, movePos);
            // The self-intersection test runs on the list that already holds the moved vertex. A
            // failing result is rolled back in the else branch.
            boolean flag = com.garralin.cloudquery_cqhxjs.image.MissionUtils.isNotSelfIntersecting(m_pointList);
            if (flag) {
                selectMapPos = movePos;
                // 更新选中点的序号标注
                if (selectIndex < m_tps.size()) {
                    // Vertex labels are 1-based, so index 0 is labelled 1. The bounds check skips
                    // the relabel when m_tps is shorter than the point list.
                    m_vdsLine.remove(m_tps.get(selectIndex));
                    m_tps.remove(selectIndex);
                    m_tps.add(selectIndex, getTextPoint(movePos, selectIndex + 1));
                    m_vdsLine.add(m_tps.get(selectIndex));
                }
                // 清除多边形和点
                if (m_polygon != null)
                    m_vdsPolygon.remove(m_polygon);
                if (m_text != null) {
                    m_vdsPolygon.remove(m_text);
                }
                if (m_lines != null && m_lines.size() > 0) {
                    for (Line id : m_lines) {
                        m_vdsLine.remove(id);
                    }
                }
                if (m_texts != null && m_texts.size() > 0) {
                    for (Text id : m_texts) {
                        m_vdsLine.remove(id);
                    }
                }
                m_vdsPoint.remove(selectPoint);
                m_points.remove(selectIndex);
                // The new point goes back in at the same index with selectPointStyle, so the moved
                // vertex stays selected.
                selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                m_vdsPoint.add(selectPoint);
                m_points.add(selectIndex, selectPoint);
                // 更新线段
                if (m_pointList.size() >= 2) {
                    // The old lines and length texts were already removed from m_vdsLine above.
                    // Clearing the lists before that would leave them drawn with no reference left
                    // to remove them.
                    m_lines.clear();
                    m_texts.clear();
                    for (int i = 0; i < m_pointList.size() - 1; i++) {
                        Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                        Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                        m_lines.add(line);
                        m_texts.add(text);
                        m_vdsLine.add(line);
                        m_vdsLine.add(text);
                    }
                }
                if (m_pointList.size() >= 3) {
                    // The closing edge from the last vertex back to the first is added only when
                    // there are at least three points. With n points there are n-1 chain edges
                    // plus this one; for example, 4 points give 4 lines and 4 length texts.
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                    Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                    m_lines.add(line);
                    m_texts.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                }
                if (m_pointList.size() >= 3) {
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (m_polygon != null)
                        m_vdsPolygon.add(m_polygon);
                    addTextOverlay();
                }
            } else {
                //还原选择的点到移动之前
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                // The move is undone by writing back selectMapPos, which still holds the old
                // position because it is only updated on the valid branch.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            MapPos movePos = new MapPos(mx, my, mz);
            PlotAreaItem thisPlotAreaItem = polygons.get(polygonKey);
            if (thisPlotAreaItem != null) {
                // The positions list is edited in place and then re-read through getPositions()
                // when the polygon is rebuilt.
                List<MapPos> pointList = thisPlotAreaItem.getPositions();
                pointList.remove(selectIndex);
                pointList.add(selectIndex, movePos);
                boolean flag = com.garralin.cloudquery_cqhxjs.image.MissionUtils.isNotSelfIntersecting(pointList);
                if (flag) {
                    // 清除多边形和线
                    m_vdsPolygon.remove(thisPlotAreaItem.getMarker());
                    m_vdsPolygon.remove(thisPlotAreaItem.getPolygon());
                    m_vdsPolygon.remove(thisPlotAreaItem.getLabelText());
                    for (Line id : thisPlotAreaItem.getLines()) {
                        m_vdsLine.remove(id);
                    }
                    selectMapPos = movePos;
                    m_vdsPoint.remove(selectPoint);
                    // The point at selectIndex is assumed to be selectPoint, which was just
                    // removed from m_vdsPoint. The replacement keeps selectPointStyle so the
                    // vertex stays highlighted.
                    thisPlotAreaItem.getPoints().remove(selectIndex);
                    selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    thisPlotAreaItem.getPoints().add(selectIndex, selectPoint);
                    // 添加多边形
                    thisPlotAreaItem.polygon = MapUtil.getPolygon(m_proj, thisPlotAreaItem.getPositions(), polygonStyle);
                    thisPlotAreaItem.labelText = getTextOverlay(thisPlotAreaItem.getPositions());
                    m_vdsPolygon.add(thisPlotAreaItem.getPolygon());
                    m_vdsPolygon.add(thisPlotAreaItem.getLabelText());
                    m_vdsPolygon.add(thisPlotAreaItem.getMarker());
                    // 添加组成多边形的线
                    List<Line> linesList = new ArrayList<Line>();
                    // Only the n-1 chain edges are rebuilt for a polygon item, and no length texts
                    // are created.
                    if (thisPlotAreaItem.getPositions().size() >= 2) {
                        for (int i = 0; i < thisPlotAreaItem.getPositions().size() - 1; i++) {
                            linesList.add(MapUtil.getLine(m_proj, thisPlotAreaItem.getPositions().get(i),
                                    thisPlotAreaItem.getPositions().get(i + 1), lineStyle));
                        }
                    }
                    thisPlotAreaItem.lines = linesList;
                    for (Line id : thisPlotAreaItem.getLines()) {
                        m_vdsLine.add(id);
                    }
                } else {
                    //还原选择的点到移动之前
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    // The old vertex is restored from selectMapPos, which has not been reassigned
                    // on this branch.
                    pointList.remove(selectIndex);
                    pointList.add(selectIndex, selectMapPos);
                }

            }
        }


    }

    private void newAddAdvCloudInfo(CloudService cloudService) {
        CloudService service = new CloudService();

        // The picture size is set only on a pad. On other devices the CloudService defaults are
        // used.
        if (PhoneUtil.isPad(mContext)) {
            service.picWidth = 530;
            service.picHeight = 426;
        }
        service.isCoorTrans = 1;
        // The copy gets a fresh random id and points back to the source through parentId, so it is
        // stored as a separate child record.
        service.id = UUID.randomUUID().toString();
        service.missionId = cloudService.missionId;
        service.parentId = cloudService.id;
        service.type = cloudService.type;
        service.mj = cloudService.mj;
        service.radius = cloudService.radius;
        service.shape = cloudService.shape;
        service.wkt = cloudService.wkt;
        service.centerLat = cloudService.centerLat;
        service.centerLon = cloudService.centerLon;

        service.regionCode = cloudService.regionCode;
        service.regionName = cloudService.regionName;

        // The four temporal lookups run in a chain off the UI thread, and the first one that fails
        // skips all later steps. Message 2 is sent with the service whether or not it was stored,
        // so the handler must check m_bResult and strErr.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> yxyxfxAnalyzeTypeTemporal = new ArrayList<>();
                List<AnalyzeTypeTemporal> dlfxAnalyzeTypeTemporal = new ArrayList<>();
                ArrayList<AnalyzeTypeTemporal> jbntfxAnalyzeTypeTemporal = new ArrayList<>();
                ArrayList<AnalyzeTypeTemporal> ghfxAnalyzeTypeTemporal = new ArrayList<>();
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", yxyxfxAnalyzeTypeTemporal, strErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlfxAnalyzeTypeTemporal, strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbntfxAnalyzeTypeTemporal, strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghfxAnalyzeTypeTemporal, strErr);
                            if (m_bResult) {
                                StringBuilder chooseCheck = new StringBuilder();
                                StringBuilder autoIdentify = new StringBuilder();
                                StringBuilder jbntChoose = new StringBuilder();
                                chooseCheck.append("审批备案分析").append("、")
                                        .append("耕地等别分析").append("、")
                                        .append("自然保护区分析").append("、")
                                        .append("遥感影像分析");

                                // Four getQueryTime(2) units are added, one for each of the four
                                // fixed checks appended to chooseCheck. mNeedQueryTime is only
                                // ever added to here and is not reset.
                                mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                                String yxyxfxName = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", yxyxfxAnalyzeTypeTemporal);
                                String dlfxName = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlfxAnalyzeTypeTemporal);
                                String jbntfxName = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbntfxAnalyzeTypeTemporal);
                                String ghfxName = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghfxAnalyzeTypeTemporal);

                                // The land-class names are listed before the remote-sensing names.
                                // This order carries into both the display and exchange strings.
                                if (!TextUtils.isEmpty(dlfxName)) {
                                    autoIdentify.append(dlfxName).append("、");
                                }
                                if (!TextUtils.isEmpty(yxyxfxName)) {
                                    autoIdentify.append(yxyxfxName).append("、");
                                }
                                if (!TextUtils.isEmpty(jbntfxName)) {
                                    autoIdentify.append(jbntfxName).append("、");
                                }
                                if (!TextUtils.isEmpty(ghfxName)) {
                                    autoIdentify.append(ghfxName).append("、");
                                }
                                // Every name is followed by the one-character separator, so
                                // deleting one character removes the trailing one. For example,
                                // "A、B、" becomes "A、B".
                                if (autoIdentify.length() > 0) {
                                    autoIdentify.deleteCharAt(autoIdentify.length() - 1);
                                }
                                // One getQueryTime(3) is added for each remote-sensing and
                                // land-class temporal. For example, 2 remote-sensing and 3
                                // land-class temporals add 5 * getQueryTime(3).
                                mNeedQueryTime += (yxyxfxAnalyzeTypeTemporal.size() + dlfxAnalyzeTypeTemporal.size()) * CloudUtil.getQueryTime(3);

                                jbntChoose.append(String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));

                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                service.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, chooseCheck.toString(), autoIdentify.toString(), jbntChoose.toString());

                                StringBuilder calculateTypeName = new StringBuilder();
                                String exchangeAnalyzeTypeStr = CloudUtil.getExchangeAnalyzeType(null, chooseCheck.toString(), autoIdentify.toString(), jbntChoose.toString(), calculateTypeName);
                                service.analyzeType_exchange = exchangeAnalyzeTypeStr;

                                // The request time and mod are set before serialisation so that
                                // they are included in the stored JSON.
                                service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                service.mod = CloudMod.Gallery.getValue();
                                String json = CloudUtil.changeNotArrayDateToJson(service);

                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.bh, json, service.centerLon, service.centerLat, service.parentId, CloudMod.valueOf(service.mod), true, new StringBuffer(), new StringBuffer(), strErr);
                            }
                        }
                    }
                }


                Message msg = new Message();
                msg.what = 2;
                msg.obj = service;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * This method only adds elements to the data sources. The item's previous polygon, label,
     * marker, lines, texts and points must already be removed, or they are drawn twice.
     */
    private void refreashGWMultiPolgyon(PlotAreaItem item) {
        if (item != null) {
            /** 添加多边形 **/
            item.polygon = MapUtil.getPolygon(m_proj, item.getPositions(), polygonStyle);
            item.labelText = getTextOverlay(item.getPositions());
            m_vdsPolygon.add(item.getPolygon());
            m_vdsPolygon.add(item.getLabelText());
            m_vdsPolygon.add(item.getMarker());
            /** 添加线 **/
            List<Line> linesList = new ArrayList<Line>();
            List<Text> texts = new ArrayList<Text>();
            List<MapPos> pointList = item.getPositions();
            // Only the open chain of n-1 segments is built here, each with one length text. No
            // closing edge is added.
            if (pointList.size() >= 2) {
                for (int i = 0; i < pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, pointList.get(i),
                            pointList.get(i + 1), lineStyle);
                    Text text = getText(pointList.get(i),
                            pointList.get(i + 1));
                    linesList.add(line);
                    texts.add(text);
                }
            }
            item.lines = linesList;
            item.texts = texts;

            for (Line id : item.getLines()) {
                m_vdsLine.add(id);
            }
            for (Text id2 : item.getTexts()) {
                m_vdsLine.add(id2);
            }
            /** 添加点 **/
            List<Point> points = new ArrayList<Point>();
            for (int i = 0; i < pointList.size(); i++) {
                // In the currently selected item, the selected vertex takes selectPointStyle even
                // when it is the last vertex. Every other last vertex takes lastPointStyle.
                if (POINTIN == POINT_IN_POLYGONS
                        && polygons.get(polygonKey) == item) {
                    if (selectIndex == i) {
                        points.add(new Point(m_proj.fromWgs84(pointList.get(i)), selectPointStyle));
                    } else {
                        points.add(new Point(m_proj.fromWgs84(pointList.get(i)),
                                i == pointList.size() - 1 ? lastPointStyle : pointStyle));
                    }
                } else {
                    points.add(new Point(m_proj.fromWgs84(pointList.get(i)),
                            i == pointList.size() - 1 ? lastPointStyle : pointStyle));
                }

            }
            item.points = points;
            for (Point id1 : item.getPoints()) {
                m_vdsPoint.add(id1);
            }
        }
    }

    private void refreashGWMultiPolygons(Map<String, PlotAreaItem> polygons) {
        // A null map is ignored. Each entry is redrawn through refreashGWMultiPolgyon, so the same
        // add-only precondition applies.
        if (polygons != null) {
            for (String thisPolygonKey : polygons.keySet()) {
                refreashGWMultiPolgyon(polygons.get(thisPolygonKey));
            }
        }

    }

    private void refreshShape() {
        // isShape1 chooses which stored shape field is sent. Missing longitude or latitude values
        // use 0, the fallback passed to StringUtil.getDouble.
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        mUiMgr.getMainMgr().refreshZjdLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
                shape, xzqdmBuf.toString(),
                xzqmcBuf.toString(), xzqdmSysBuf.toString()
        );
        mUiMgr.getMainMgr().refreshNavIcon();
        mUiMgr.getMainMgr().resetCloudIcon();
    }

}
