package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.BaseManager;
import com.garralin.cloudquery_cqhxjs.cloud.NewCloudMgr;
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

public class ConfigTaskPlotAreaMgr extends BaseManager
{
	private static int POINT_IN_POLYGONS     = 111;
	private static int POINT_IN_POINTLIST    = 112;

	/**
	 * Decides whether movePoint edits the sketch in m_pointList or the plot area under polygonKey.
	 */
	private int POINTIN = DEFAULT;
	
	public LocalVectorDataSource m_vdsPoint = null;
	
	public LocalVectorDataSource m_vdsLine  = null;
	private LocalVectorDataSource m_vdsPolygon  = null;
	
	private ArrayList<MapPos> m_pointList = null;
	
	private ArrayList<Line> m_lines = null;
	
	private ArrayList<Text> m_texts = null;
	
	private ArrayList<Point> m_points = null;
	
	private Polygon            m_polygon     = null;
	private Text               m_text        = null;
	private LineStyle          lineStyle     = null;
	private PolygonStyle       polygonStyle  = null;

	private PointStyle         pointStyle    = null;
	private PointStyle         lastPointStyle    = null;
	
	private PointStyle         selectPointStyle    = null;
	
	private Projection         m_proj        = null;
	
	private boolean m_bResult = false;
	
	private StringBuffer strErr = new StringBuffer();

	/**
	 * A value of -1 means no vertex is selected.
	 */
	private int selectIndex = -1;
	private MapPos selectMapPos;
	private Point selectPoint;
	private String polygonKey;
	private Map<String,PlotArea> polygons;
	private Handler mHandler;
	private int mNeedQueryTime;
	
	/**
	 * Nudges the selected vertex by the offset NewCloudMgr returns for 0.1: types 1 and 2 raise or
	 * lower y, types 3 and 4 raise or lower x, and any other type keeps the position but still
	 * redraws. It needs a selected index, position and marker, or it only shows a hint.
	 */
	private void movePoint(int type) {
		if (selectIndex != -1 && selectMapPos != null && selectPoint != null) {
			double x = selectMapPos.getX(), y = selectMapPos.getY(), z = selectMapPos
					.getZ();
			switch (type) {
			case 1:
				y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
				break;
			case 2:
				y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
				break;
			case 3:
				x = selectMapPos.getX()
						+ NewCloudMgr.getMoveLng(selectMapPos.getX(), 0.1);
				break;
			case 4:
				x = selectMapPos.getX()
						- NewCloudMgr.getMoveLng(selectMapPos.getX(), 0.1);
				break;
			}
			if (POINTIN == POINT_IN_POINTLIST) {
				MapPos mapPos = new MapPos(x, y, z);
				m_pointList.remove(selectIndex);
				m_pointList.add(selectIndex, mapPos);
				// The list is changed first so the check sees the moved vertex. selectMapPos is
				// updated only after the check passes, so the else branch can put the old position
				// back at the same index and leave the list unchanged.
				if (MissionUtils.isNotSelfIntersecting(m_pointList)) {
					selectMapPos = mapPos;
					if (m_polygon != null) {
						// 删除区
						m_vdsPolygon
												.remove(m_polygon);
					}
					// 删除测区显示
					if (m_text != null) {
						m_vdsPolygon.remove(m_text);
					}
					if (m_lines != null && m_lines.size() > 0) {
						for (Line line : m_lines) {
							m_vdsLine.remove(line);
						}
					}
					if (m_texts != null && m_texts.size() > 0) {
						for (Text text : m_texts) {
							m_vdsLine.remove(text);
						}
					}
					
					// m_points must stay index-aligned with m_pointList, so the marker is replaced
					// at selectIndex rather than appended.
					m_vdsPoint.remove(selectPoint);
					m_points.remove(selectIndex);
					
					selectPoint = new Point(m_proj.fromWgs84(selectMapPos),
							selectPointStyle);
					m_vdsPoint.add(selectPoint);
					m_points.add(selectIndex, selectPoint);
					if (m_pointList.size() >= 2) {
						m_lines.clear();
						m_texts.clear();
						for (int k = 0; k < m_pointList.size() - 1; k++) {
							Line line = MapUtil.getLine(
									m_proj, m_pointList.get(k),
									m_pointList.get(k + 1), lineStyle);
							Text text = getText(
									m_pointList.get(k),
									m_pointList.get(k + 1));

							m_lines.add(line);
							m_texts.add(text);
							m_vdsLine.add(line);
							m_vdsLine.add(text);
						}
					}
					// The closing edge from the last point back to the first exists only from
					// three points up. It is kept as the last entry of m_lines and m_texts, which
					// revoke relies on.
					if (m_pointList.size() >= 3) {
						Line line = MapUtil.getLine(m_proj,
								m_pointList.get(0), m_pointList
										.get(m_pointList.size() - 1),
								lineStyle);
						Text text = getText(m_pointList.get(0),
								m_pointList.get(m_pointList.size() - 1));

						m_lines.add(line);
						m_texts.add(text);
						m_vdsLine.add(line);
						m_vdsLine.add(text);
					}
					if (m_pointList.size() >= 3) {
						m_polygon = MapUtil.getPolygon(m_proj,
								m_pointList, polygonStyle);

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
					m_pointList.remove(selectIndex);
					m_pointList.add(selectIndex, selectMapPos);
				}
			} else if (POINTIN == POINT_IN_POLYGONS) {
				MapPos mapPos = new MapPos(x, y, z);
				PlotArea mPlotArea = polygons.get(polygonKey);
				if (mPlotArea != null) {
					List<MapPos> list = mPlotArea.getPointList();
					list.remove(selectIndex);
					list.add(selectIndex, mapPos);
					// The plot area's own point list is edited in place, so a rejected move must
					// restore it before returning.
					if (MissionUtils.isNotSelfIntersecting(list)) {
						// 删除旧的多边形
						m_vdsPolygon
								.remove(mPlotArea.getGwPolygon());
						m_vdsPolygon.remove(mPlotArea.getAreaPolygon());
						m_vdsPolygon.remove(mPlotArea.getAreaTextOverlay());
						for (Line line : mPlotArea.getLineList()) {
							m_vdsLine.remove(line);
						}

						selectMapPos = mapPos;
						m_vdsPoint.remove(selectPoint);
						
						mPlotArea.getPoints().remove(selectIndex);
						
						selectPoint = new Point(m_proj.fromWgs84(selectMapPos),
								selectPointStyle);
						m_vdsPoint.add(selectPoint);
						mPlotArea.getPoints().add(selectIndex, selectPoint);

						mPlotArea.gwPolygon = MapUtil.getPolygon(m_proj, mPlotArea.getPointList(),
								polygonStyle);
						mPlotArea.areaTextOverlay = getTextOverlay(mPlotArea.getPointList());
						// 添加新的多边形
						m_vdsPolygon.add(mPlotArea.getAreaPolygon());
						m_vdsPolygon.add(mPlotArea
								.getAreaTextOverlay());
						m_vdsPolygon.add(mPlotArea.getGwPolygon());

						// 重新创建各边的线
						List<Line> lines = new ArrayList<Line>();
						if (mPlotArea.getPointList().size() >= 2) {
							for (int k = 0; k < mPlotArea.getPointList().size() - 1; k++) {
								Line line = MapUtil.getLine(m_proj, mPlotArea
										.getPointList().get(k), mPlotArea.getPointList().get(
										k + 1), lineStyle);
								lines.add(line);
							}
						}
						mPlotArea.lineList = lines;
						for (Line line : mPlotArea.getLineList()) {
							m_vdsLine.add(line);
						}

					} else {
						ThreadUtil.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showMsg(mContext, "绘制的多边形不合法");
							}
						});
						list.remove(selectIndex);
						list.add(selectIndex, selectMapPos);
					}
				}
			}

		} else {
			ThreadUtil.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
		}
	}
	
	private void newAddAdvCloudInfo(CloudService cloudService) {
		// The new query is a child of cloudService: it gets a fresh id and uses the parent's id as
		// parentId, and it copies the geometry and region fields.
		final CloudService cloud = new CloudService();
		// Pads use a fixed picture size of 530 by 426. Other devices keep the defaults.
		if (PhoneUtil.isPad(mContext)) {
			cloud.picWidth = 530;
			cloud.picHeight = 426;
		}
		cloud.isCoorTrans = 1;
		cloud.id = UUID.randomUUID().toString();
		cloud.missionId = cloudService.missionId;
		cloud.parentId = cloudService.id;
		cloud.type = cloudService.type;
		cloud.mj = cloudService.mj;
		cloud.radius = cloudService.radius;
		cloud.shape = cloudService.shape;
		cloud.wkt = cloudService.wkt;
		cloud.centerLat = cloudService.centerLat;
		cloud.centerLon = cloudService.centerLon;
		cloud.regionCode = cloudService.regionCode;
		cloud.regionName = cloudService.regionName;
		// Runs off the UI thread. The result always goes to mHandler as message 2, whether or not
		// every query succeeded, so the receiver gets a partly filled cloud on failure.
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				List<AnalyzeTypeTemporal> baoHuList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> choiceList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> generList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> toduiList = new ArrayList<AnalyzeTypeTemporal>();
				// Each temporal query runs only if the previous one succeeded, and m_bResult holds
				// the last result. A failure leaves strErr with the reason and skips building the
				// request.
				m_bResult = mApp
						.getSurveyLogic()
						.getCloudAnalyzeTemporal(
								"遥感影像分析",
								baoHuList, strErr);
				if (m_bResult) {
					m_bResult = mApp
							.getSurveyLogic()
							.getCloudAnalyzeTemporal(
									"地类分析",
									choiceList, strErr);
					if (m_bResult) {
						m_bResult = mApp
								.getSurveyLogic()
								.getCloudAnalyzeTemporal(
										"基本农田分析",
										generList, strErr);
						if (m_bResult) {
							m_bResult = mApp
									.getSurveyLogic()
									.getCloudAnalyzeTemporal(
											"规划分析",
											toduiList, strErr);
							if (m_bResult) {
								StringBuilder shenpi = new StringBuilder();
								StringBuilder choice = new StringBuilder();
								StringBuilder choiceExtra = new StringBuilder();
								shenpi.append(
										"审批备案分析")
										.append("、")
										.append("耕地等别分析")
										.append("、")
										.append("自然保护区分析")
										.append("、")
										.append("遥感影像分析");
								// mNeedQueryTime only grows here and is never reset. For example,
								// lists of sizes 2 and 3 add getQueryTime(2)*4 + 5*getQueryTime(3)
								// + getQueryTime(4).
								mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;
								String baohu = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"遥感影像分析",
												baoHuList);
								String dilei = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"地类分析",
												choiceList);
								String jiben = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"基本农田分析",
												generList);
								String guihua = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"规划分析",
												toduiList);
								// Each non-empty part is followed by "、", and the trailing one is
								// removed below. The order here differs from the query order.
								if (!TextUtils.isEmpty(dilei)) {
									choice.append(dilei).append("、");
								}
								if (!TextUtils.isEmpty(baohu)) {
									choice.append(baohu).append("、");
								}
								if (!TextUtils.isEmpty(jiben)) {
									choice.append(jiben).append("、");
								}
								if (!TextUtils.isEmpty(guihua)) {
									choice.append(guihua).append("、");
								}
								if (choice.length() > 0) {
									choice.deleteCharAt(choice.length() - 1);
								}
								mNeedQueryTime += (baoHuList.size() + choiceList
										.size())
										* CloudUtil.getQueryTime(3);
								choiceExtra.append(
										String.format(Locale.getDefault(),
												"%s|%s|%s",
												"基本农田保护",
												"基本农田分析",
												"地类分析"));
								mNeedQueryTime += CloudUtil.getQueryTime(4);
								cloud.analyzeType_choose = CloudUtil
										.getDisplayAnalyzeTypeJson(mContext,
												null, shenpi.toString(),
												choice.toString(),
												choiceExtra.toString());
								StringBuilder exchangeExtra = new StringBuilder();
								cloud.analyzeType_exchange = CloudUtil
										.getExchangeAnalyzeType(
												null,
												shenpi.toString(),
												choice.toString(),
												choiceExtra.toString(),
												exchangeExtra);
								cloud.requestTime = Constant.SDF_REQUESTTIME_DB
										.format(new Date());
								cloud.mod = CloudMod.Gallery.getValue();
								String arg3 = CloudUtil.changeNotArrayDateToJson(cloud);
								m_bResult = mApp
										.getSurveyLogic()
										.addNewCloudQuery(
												cloud.id, cloud.bh, arg3,
												cloud.centerLon,
												cloud.centerLat,
												cloud.parentId,
												CloudMod.valueOf(cloud.mod),
												true, new StringBuffer(),
												new StringBuffer(), strErr);
							}
						}
					}
				}
				Message message = new Message();
				message.what = 2;
				message.obj = cloud;
				mHandler.sendMessage(message);
			}
		});

	}
	
	/**
	 * 刷新多个多边形的显示
	 * @param polgons 指定多个多边形数据集合
	 */
	private void refreashGWMultiPolygons(Map<String,PlotArea> polgons){
		if(polgons != null){
			for(String key : polgons.keySet()){
				refreashGWMultiPolgyon(polgons.get(key));
			}
		}
	}
	
	/**
	 * 重新生成一个多边形的面、边线、文本和节点，并添加到图层
	 * @param mPlotArea 指定一个多边形数据
	 */
	private void refreashGWMultiPolgyon(PlotArea mPlotArea){
		if (mPlotArea != null) {
			mPlotArea.gwPolygon = MapUtil.getPolygon(m_proj,
					mPlotArea.getPointList(), polygonStyle);
			mPlotArea.areaTextOverlay = getTextOverlay(mPlotArea.getPointList());
			// 添加新的多边形
			
			m_vdsPolygon.add(mPlotArea.getAreaPolygon());
			m_vdsPolygon.add(mPlotArea
					.getAreaTextOverlay());
			m_vdsPolygon.add(mPlotArea.getGwPolygon());

			// 创建各边的线和文本
			List<Line> lines = new ArrayList<Line>();
			List<Text> texts =  new ArrayList<Text>();
			List<MapPos> pointList = mPlotArea.getPointList();
			if (pointList.size() >= 2) {
				for (int k = 0; k < pointList
						.size() - 1; k++) {
					Line line = MapUtil
							.getLine(
									m_proj,
									pointList
											.get(k),
									pointList
											.get(k + 1),
									lineStyle);
					Text text = getText(pointList
							.get(k), pointList
							.get(k + 1));
					lines.add(line);
					texts.add(text);
				}
			}
			mPlotArea.lineList = lines;
			mPlotArea.textList = texts;
			for (Line line : mPlotArea.getLineList())
			{
				m_vdsLine.add(line);
			}
			for (Text text : mPlotArea.getTextList())
			{
				m_vdsLine.add(text);
			}
			
			List<Point> pointlist = new ArrayList<Point>();
			for (int j = 0; j < pointList.size(); j++) {
				// The selected style applies only to the polygon under edit (polygonKey in
				// POINT_IN_POLYGONS mode). Everywhere else the last vertex gets lastPointStyle.
				if(POINTIN == POINT_IN_POLYGONS&&polygons.get(polygonKey) == mPlotArea){
					if(selectIndex == j){
						pointlist.add(new Point(m_proj.fromWgs84(pointList.get(j)),
								selectPointStyle));
					}else{
						pointlist.add(new Point(m_proj.fromWgs84(pointList.get(j)),
								(j == pointList.size() - 1 ? lastPointStyle
										: pointStyle)));
					}
				}else{
					pointlist.add(new Point(m_proj.fromWgs84(pointList.get(j)),
							(j == pointList.size() - 1 ? lastPointStyle
									: pointStyle)));
				}
			}
			mPlotArea.points = pointlist ;

			for (Point point : mPlotArea.getPoints())
			{
				m_vdsPoint.add(point);
			}
		}
	}
	
	private void revoke(){
		if (m_pointList != null&&m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points
					.size() - 1));
			m_points.remove(m_points.size() - 1);
			changeNormalPointToLast();
		}
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines
					.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines
					.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if (m_texts != null&&m_texts.size() > 0) {
			m_vdsLine.remove(m_texts.get(m_texts
					.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		if (m_texts != null&&m_texts.size() > 0) {
			m_vdsLine.remove(m_texts.get(m_texts
					.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		
		
		if (m_pointList != null&&m_pointList.size() > 2) {
			MapPos  firstPoint = m_pointList.get(0);
			MapPos lastPoint = m_pointList.get(m_pointList.size() - 1);
			Line line = MapUtil
					.getLine(m_proj, firstPoint,
							lastPoint, lineStyle);
			Text text = getText(firstPoint,
					lastPoint);
			m_lines.add(line);
			m_texts.add(text);
		}
		
		// All three layers are cleared because refreashGWMultiPolygons only adds elements. Every
		// plot area and the current sketch are then redrawn from the lists.
		m_vdsPolygon.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();
		
		
		refreashGWMultiPolygons(this.polygons);
		
		for (Point point : m_points) {
			m_vdsPoint.add(point);
		}
		for (Line line : m_lines) {
			m_vdsLine.add(line);
		}
		for (Text text : m_texts) {
			m_vdsLine.add(text);
		}
		// The fill and area text come back only from three points up. With fewer points, the
		// cleared layer leaves no polygon.
		if (m_pointList.size() >= 3) {
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList,
					polygonStyle);

			if (m_polygon != null) {
				m_vdsPolygon.add(m_polygon);
			}
			addTextOverlay();
		}
	}
	
}
