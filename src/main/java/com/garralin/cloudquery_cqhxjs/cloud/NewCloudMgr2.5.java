package com.garralin.cloudquery_cqhxjs.cloud;

import android.os.Message;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class NewCloudMgr2 extends BaseLayout {

    /**
     * The two POINTIN modes: 112 for the sketch point list, 111 for the saved polygons map.
     */
    private static int POINT_IN_POINTLIST = 112;

    private static int POINT_IN_POLYGONS = 111;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    //多边形及其文字
    private LocalVectorDataSource m_vdsPolygon = null;
    // 记录绘制点
    private ArrayList<MapPos> m_pointList = null;
    //记录画线集合
    private ArrayList<Line> m_lines = null;
    //记录测距集合
    private ArrayList<Text> m_texts_distance = null;
    //记录绘制点标记
    private ArrayList<Point> m_points = null;
    //记录绘制多边形
    private Polygon m_polygon = null;
    //记录绘制名称名称
    private Text m_text = null;
    private boolean m_bResult = false;
    private Projection m_proj;
    private StringBuffer strErr = new StringBuffer();
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;

    private PointStyle selectPointStyle;
    private MapPos selectMapPos;
    /**
     * -1 means no vertex is selected; movePoint checks for it.
     */
    private int selectIndex = -1;
    private Point selectPoint;

    private int POINTIN = DEFAULT;
    private int mNeedQueryTime = 0;// 一共需要查询的时间
    private String polygonKey;
    private Map<String, CloudPolygon> polygons;

    /**
     * 移动顶点时,修改点的位置和数的变化
     *
     * @param resId 移动方向
     */
    private void movePoint(int resId) {
        // A vertex must be selected first: selectIndex -1 or a missing position or marker only
        // shows a hint. The toast is posted through ThreadUtil so it is shown on the UI thread.
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }

        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        double z = selectMapPos.getZ();
        // resId 1 to 4 are up, down, right and left. Any other value keeps x and y, but the shapes
        // are still rebuilt and revalidated. Up and down change y by getMoveLat(1). Right and left
        // change x by getMoveLng, which is also given the current x.
        switch (resId) {
            case 1://向上按钮
                y = selectMapPos.getY() + NewCloudMgr2.getMoveLat(1);
                break;
            case 2://向下按钮
                y = selectMapPos.getY() - NewCloudMgr2.getMoveLat(1);
                break;
            case 3://向右按钮
                x = selectMapPos.getX() + NewCloudMgr2.getMoveLng(selectMapPos.getX(), 1);
                break;
            case 4://向左按钮
                x = selectMapPos.getX() - NewCloudMgr2.getMoveLng(selectMapPos.getX(), 1);
                break;
            default:
                break;
        }
        // POINTIN picks what is being edited: the sketch held in m_pointList, or the saved
        // CloudPolygon stored in polygons under polygonKey. Any other value leaves both untouched.
        if (POINTIN == POINT_IN_POINTLIST) {
            MapPos tempPoint = new MapPos(x, y, z);
            // The vertex is swapped in place at selectIndex so the order of edges stays the same.
            // The swap comes before validation because isValidPolygon checks the whole list.
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, tempPoint);
            // 判断多边形是否合法
            if (MissionUtils.isValidPolygon(m_pointList)) {
                // selectMapPos moves only after the shape passes, so the else branch can still put
                // the old position back.
                selectMapPos = tempPoint;
                if (m_polygon != null) {
                    m_vdsPolygon.remove(m_polygon);
                }

                if (m_text != null) {
                    m_vdsPolygon.remove(m_text);
                }


                if (m_lines != null && m_lines.size() > 0) {
                    for (Line lineItem2 : m_lines)
                        m_vdsLine.remove(lineItem2);
                }
                if (m_texts_distance != null && m_texts_distance.size() > 0) {
                    for (Text text : m_texts_distance)
                        m_vdsLine.remove(text);
                }
                // The marker is replaced at the same index so m_points stays parallel to
                // m_pointList.
                m_vdsPoint.remove(selectPoint);
                m_points.remove(selectIndex);
                selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                m_vdsPoint.add(selectPoint);
                m_points.add(selectIndex, selectPoint);

                // All edges and distance labels are rebuilt from scratch. For n points there are
                // n-1 edges between neighbours plus, from 3 points up, a closing edge. For
                // example, 4 points give 3 + 1 = 4 lines and 4 labels.
                if (m_pointList.size() >= 2) {
                    m_lines.clear();
                    m_texts_distance.clear();
                    for (int i = 0; i < m_pointList.size() - 1; i++) {
                        Line lineItem = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                        Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                        m_lines.add(lineItem);
                        m_texts_distance.add(text);
                        m_vdsLine.add(lineItem);
                        m_vdsLine.add(text);
                    }
                }


                // This is the closing edge from the first point to the last one. With only 2
                // points it would repeat the single edge, hence the limit of 3.
                if (m_pointList.size() >= 3) {
                    Line lineItem = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                    Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                    m_lines.add(lineItem);
                    m_texts_distance.add(text);
                    m_vdsLine.add(lineItem);
                    m_vdsLine.add(text);
                }

                // A filled polygon and its name label need at least 3 vertices. getPolygon may
                // return null, so it is added only when present.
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
                // Restore the previous vertex so the sketch list matches what is still drawn on
                // the map.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {

            MapPos tempPoint = new MapPos(x, y, z);
            CloudPolygon polygon = polygons.get(polygonKey);

            // An unknown polygonKey makes this a silent no-op, with no toast.
            if (polygon != null) {
                List<MapPos> points = polygon.getPositions();
                points.remove(selectIndex);
                points.add(selectIndex, tempPoint);
                if (MissionUtils.isValidPolygon(points)) {
                    // The old marker, fill and label come off the layer before fresh objects are
                    // built from the edited positions. All three are added back below so they stay
                    // together.
                    m_vdsPolygon.remove(polygon.getMarker());
                    m_vdsPolygon.remove(polygon.getPolygon());
                    m_vdsPolygon.remove(polygon.getText2());

                    for (Line lineItem2 : polygon.getLines())
                        m_vdsLine.remove(lineItem2);

                    selectMapPos = tempPoint;
                    m_vdsPoint.remove(selectPoint);
                    polygon.getPoints().remove(selectIndex);
                    selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    polygon.getPoints().add(selectIndex, selectPoint);

                    polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPositions(), polygonStyle);
                    polygon.text = getTextOverlay(polygon.getPositions());
                    m_vdsPolygon.add(polygon.getPolygon());
                    m_vdsPolygon.add(polygon.getText2());
                    m_vdsPolygon.add(polygon.getMarker());

                    List<Line> lines = new ArrayList<>();

                    // Only lines between consecutive positions are built here. For example, 5
                    // positions give 4 lines, and these replace polygon.lines.
                    if (polygon.getPositions().size() >= 2) {
                        for (int i = 0; i < polygon.getPositions().size() - 1; i++) {
                            Line lineItem = MapUtil.getLine(m_proj, polygon.getPositions().get(i), polygon.getPositions().get(i + 1), lineStyle);
                            lines.add(lineItem);
                        }
                    }
                    polygon.lines = lines;
                    for (Line lineItem2 : polygon.getLines()) {
                        m_vdsLine.add(lineItem2);
                    }
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    // Put the old vertex back into the saved polygon's position list when the
                    // shape fails validation.
                    points.remove(selectIndex);
                    points.add(selectIndex, selectMapPos);
                }
            }
        }

    }

    /**
     * Creates a child query of cloudInfo. It has a fresh id and parentId set to the source id, and
     * copies shape, area, centre and region. Picture size is set only on a pad, otherwise the
     * CloudService defaults stay.
     */
    private void newAddAdvCloudInfo(CloudService cloudInfo) {
        CloudService cloudInfoNew = new CloudService();

        if (PhoneUtil.isPad(mContext)) {
            cloudInfoNew.picWidth = 530;
            cloudInfoNew.picHeight = 426;
        }

        cloudInfoNew.isCoorTrans = cloudInfo.isCoorTrans;
        cloudInfoNew.id = UUID.randomUUID().toString();
        cloudInfoNew.parentId = cloudInfo.id;
        cloudInfoNew.type = cloudInfo.type;
        cloudInfoNew.mj = cloudInfo.mj;
        cloudInfoNew.radius = cloudInfo.radius;
        cloudInfoNew.shape = cloudInfo.shape;
        cloudInfoNew.wkt = cloudInfo.wkt;
        cloudInfoNew.centerLat = cloudInfo.centerLat;
        cloudInfoNew.centerLon = cloudInfo.centerLon;
        cloudInfoNew.regionCode = cloudInfo.regionCode;
        cloudInfoNew.regionName = cloudInfo.regionName;
        // The server lookups run on a worker thread. The four temporal lookups are chained: the
        // first failure skips the rest and the save. m_bResult and strErr keep the outcome.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> lstTypeAnalyze =// 遥感影像分析的时相
                        new ArrayList<>();
                List<AnalyzeTypeTemporal> lstDltbAnalyze =// 地类分析的时相
                        new ArrayList<>();
                List<AnalyzeTypeTemporal> lstJbntbhAnalyze =// 基本农田分析的时相
                        new ArrayList<>();
                List<AnalyzeTypeTemporal> lstGhAnalyze =// 规划分析的时相
                        new ArrayList<>();
                // 1、遥感分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析",
                        lstTypeAnalyze,
                        strErr);
                if (m_bResult) {
                    // 2、地类分析
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析",
                            lstDltbAnalyze,
                            strErr);
                    if (m_bResult) {
                        // 3、基本农田分析
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析",
                                lstJbntbhAnalyze,
                                strErr);
                        if (m_bResult) {
                            // 4、规划分析
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析",
                                    lstGhAnalyze,
                                    strErr);
                            if (m_bResult) {
                                StringBuilder typeAnalyze = new StringBuilder();// 类型分析(审批备案分析、耕地等别分析、自然保护区分析、遥感影像分析)
                                StringBuilder dltbAnalyze = new StringBuilder();// 各分析的时相
                                StringBuilder jbntAnalyze = new StringBuilder();// 基本农田保护
                                typeAnalyze.append("审批备案分析").append("、")
                                        .append("耕地等别分析").append("、")
                                        .append("自然保护区分析").append("、")
                                        .append("遥感影像分析");

                                //需要查询的时间
                                mNeedQueryTime += (4 * CloudUtil.getQueryTime(2));

                                //遥感影像分析
                                String remoteSensor = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", lstTypeAnalyze);
                                //地类图斑
                                String dltb = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", lstDltbAnalyze);
                                String jbnt = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", lstJbntbhAnalyze);
                                String gh = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", lstGhAnalyze);

                                //地类图斑
                                if (!TextUtils.isEmpty(dltb)) {
                                    // Each non-empty temporal string is followed by "、" and the
                                    // last one is cut off below. For example, "A、B、" becomes
                                    // "A、B". The order here is land, remote sensing, basic
                                    // farmland, then planning, which differs from the lookup
                                    // order.
                                    dltbAnalyze.append(dltb).append("、");
                                }
                                //遥感影像分析
                                if (!TextUtils.isEmpty(remoteSensor)) {
                                    dltbAnalyze.append(remoteSensor).append("、");
                                }
                                //基本农田保护
                                if (!TextUtils.isEmpty(jbnt)) {
                                    dltbAnalyze.append(jbnt).append("、");
                                }
                                //规划分析
                                if (!TextUtils.isEmpty(gh)) {
                                    dltbAnalyze.append(gh).append("、");
                                }
                                if (dltbAnalyze.length() > 0) {
                                    dltbAnalyze.deleteCharAt(dltbAnalyze.length() - 1);
                                }

                                // 每个时相各查询一次
                                mNeedQueryTime += ((lstTypeAnalyze.size() + lstDltbAnalyze.size()
                                        + lstJbntbhAnalyze.size() + lstGhAnalyze.size()) * CloudUtil.getQueryTime(3));

                                //基本农田保护
                                jbntAnalyze.append(String.format(
                                        Locale.getDefault(),
                                        "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));

                                //获取汇总分析类型
                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                // The display JSON and the exchange form are built from the same
                                // three strings, so they describe the same choice.
                                cloudInfoNew.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(
                                        mContext,
                                        null,
                                        typeAnalyze.toString(),
                                        dltbAnalyze.toString(),
                                        jbntAnalyze.toString());

                                StringBuilder exchangeBuilder = new StringBuilder();
                                cloudInfoNew.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(
                                        null,
                                        typeAnalyze.toString(),
                                        dltbAnalyze.toString(),
                                        jbntAnalyze.toString(),
                                        exchangeBuilder);

                                // requestTime and mod must be set before serialising, or the
                                // stored JSON would lack them.
                                cloudInfoNew.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                cloudInfoNew.mod = CloudMod.Normal.getValue();
                                // The JSON is built only after every field is filled. Fields set
                                // later would not be saved.
                                String json = CloudUtil.changeNotArrayDateToJson(cloudInfoNew);// 创建json
                                m_bResult = mApp
                                        .getSurveyLogic()
                                        .addNewCloudQuery(
                                                cloudInfoNew.id,
                                                cloudInfoNew.bh,
                                                json,
                                                cloudInfoNew.centerLon,//lon
                                                cloudInfoNew.centerLat,//lat
                                                cloudInfoNew.parentId,
                                                CloudMod.valueOf(cloudInfoNew.mod),
                                                true,
                                                new StringBuffer(),
                                                new StringBuffer(),
                                                strErr);
                            }
                        }
                    }
                }
                // Message 2 is always sent with cloudInfoNew, even after a failure, so the handler
                // has to check m_bResult and strErr.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = cloudInfoNew;
                mHandler.sendMessage(msg);
            }

        });
    }
}
