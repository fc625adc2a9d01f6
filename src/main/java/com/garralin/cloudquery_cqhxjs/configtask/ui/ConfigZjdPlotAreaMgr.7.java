package com.garralin.cloudquery_cqhxjs.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdPlotAreaMgr extends BaseLayout {
	private TextView plotAreaTipTv;
	private View plotAreaTipStep2Tv;
	private Button plot_area_back_step;
	private Button plot_area_next_step;
	private LinearLayout plotAreaOperate;
	private ImageView plotAreaIvLayer;
	private ImageView iv_adjust;
	private PolygonStyle polygonStyle;
	private LineStyle lineStyle;

	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	private ArrayList<MapPos> m_pointList = null; 
	private ArrayList<Line> m_lines = null; 
	private ArrayList<Text> m_texts = null; 
	private ArrayList<Text> m_tps = null; 
	private ArrayList<Point> m_points = null; 
	private Polygon m_polygon = null; 
	private StringBuffer strErr = new StringBuffer();
	private InfoPopReceiver signResultReciver;
	private Projection m_proj;
	private ImageView new_plot_point_center_iv;
	private boolean hasZs;
	private int step = 1;
	private Map<String, String> tuBanKeyValue = new HashMap<String, String>();
	private StringBuffer xzqdmBuf = new StringBuffer();
	private StringBuffer xzqmcBuf = new StringBuffer();
	private Map<String, PlotAreaItem> polygons;
	private int needStep;// 需要的步骤数
	private boolean isShape1; // 是否保存到f_shape1
	private ConfigTaskTuban configTaskTuban;
	private ConfigTaskDataManager dataManager;

	private void refreshStepView() {
		switch (step) {
		case 1:
			plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
			plotAreaTipTv.setVisibility(View.VISIBLE);
			plotAreaTipStep2Tv.setVisibility(View.GONE);
			plot_area_back_step.setVisibility(View.GONE);
			plot_area_next_step.setVisibility(View.VISIBLE);
			plot_area_next_step.setText("下一步");
			plotAreaOperate.setVisibility(View.GONE);
			new_plot_point_center_iv.setVisibility(View.VISIBLE);
			iv_adjust.setVisibility(View.GONE);
			plotAreaIvLayer.setVisibility(View.VISIBLE);
			break;
		case 2:
			plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
			plotAreaTipTv.setVisibility(View.GONE);
			plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
			plot_area_back_step.setVisibility(View.VISIBLE);
			plot_area_next_step.setVisibility(View.VISIBLE);
			if (step == needStep) {
				plot_area_next_step.setText("完成");
			} else {
				plot_area_next_step.setText("下一步");
			}
			plotAreaOperate.setVisibility(View.VISIBLE);
			new_plot_point_center_iv.setVisibility(View.GONE);
			iv_adjust.setVisibility(View.VISIBLE);
			plotAreaIvLayer.setVisibility(View.INVISIBLE);
			break;
		case 3:
			if (hasZs) {
				plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_zs));
			} else {
				plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_kz));
			}
			plotAreaTipTv.setVisibility(View.VISIBLE);
			plotAreaTipStep2Tv.setVisibility(View.GONE);
			plot_area_back_step.setVisibility(View.VISIBLE);
			plot_area_next_step.setVisibility(View.VISIBLE);
			plot_area_next_step.setText("下一步");
			plotAreaOperate.setVisibility(View.GONE);
			new_plot_point_center_iv.setVisibility(View.GONE);
			iv_adjust.setVisibility(View.GONE);
			plotAreaIvLayer.setVisibility(View.INVISIBLE);
			showInfoPop();
			break;
		default:
			break;
		}
	}

	private void registReciver() {
		signResultReciver = new InfoPopReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.leader.sign_result");
		mContext.registerReceiver(signResultReciver, intentFilter);
	}

	class InfoPopReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int requestCode = intent.getIntExtra("REQUESTCODE", -1);
				String sign = intent.getStringExtra("sign");
				if (requestCode != -1 && infoPop != null) {
					infoPop.onSignResult(requestCode, sign);
				}
			}
		}
	}
	
	private void revoke() {
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}

		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			changeNormalPointToLast();
		}

		if (m_tps != null && m_tps.size() > 0) {
			Text text = m_tps.get(m_tps.size() - 1);
			m_vdsLine.remove(text);
			m_tps.remove(m_tps.size() - 1);
		}
		// 删除线
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}

		// 删除文字
		if (m_texts != null && m_texts.size() > 0) {

			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		if (m_texts != null && m_texts.size() > 0) {

			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}

		// 重建首尾点之间的封闭线
		if (m_pointList != null && m_pointList.size() > 2) {
			MapPos ps = m_pointList.get(0);
			MapPos pe = m_pointList.get(m_pointList.size() - 1);
			Line line = MapUtil.getLine(m_proj, ps, pe, lineStyle);
			Text text = getText(ps, pe);
			m_lines.add(line);
			m_texts.add(text);
		}

		// 清除地块
		m_vdsPolygon.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();

		// 刷新
		refreashGWMultiPolygons(polygons);

		for (Point point : m_points) {
			m_vdsPoint.add(point);
		}
		for (Line line : m_lines) {
			m_vdsLine.add(line);
		}
		for (Text text : m_texts) {
			m_vdsLine.add(text);
		}
		for (Text text : m_tps) {
			m_vdsLine.add(text);
		}
		if (m_pointList.size() >= 3) {
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
			if (m_polygon != null) {
				m_vdsPolygon.add(m_polygon);
			}
			addTextOverlay();
		}
	}

	private void saveGalleryAndRefresh(ConfigTaskTuban tuban) {
		List<TaskField> fields = tuban.getTaskFields();
		for (TaskField field : fields) {
			if (field.f_fieldname.equals("f_requestid")) {
				field.setValue("");
				break;
			}
		}
		if (!dataManager.updateData(tuban, " f_id = ?", new String[] { tuBanKeyValue.get("f_id") })) {
			Log.e("haha", "accept: " + strErr);
		}
	}


	private void savePolygon() {
		{
			ArrayList<MapPos> mapPositions = new ArrayList<MapPos>();
			for (MapPos mapPos : m_pointList) {
				MapPos m = new MapPos(mapPos.getX(), mapPos.getY());
				mapPositions.add(m);
			}
			Polygon polygon = MapUtil.getPolygon(m_proj, mapPositions, polygonStyle);

			if (polygons == null) {
				polygons = new Hashtable<String, PlotAreaItem>();
			}
			List<Line> lineList = new ArrayList<>();
			for (Line line : m_lines) {
				lineList.add(line);
			}
			List<Text> stepList = new ArrayList<>();
			for (Text tp : m_texts) {
				stepList.add(tp);
			}
			List<Point> pointList = new ArrayList<>();
			for (Point point : m_points) {
				pointList.add(point);
			}
			Text areaText = getTextOverlay(mapPositions);

			String uuid = UUID.randomUUID().toString();
			Marker deleteIvMarker = addPolygonDeleteIv();
			deleteIvMarker.setMetaDataElement("ID", new Variant(uuid));
			polygons.put(uuid, new PlotAreaItem(uuid, polygon, lineList, stepList, pointList, areaText, mapPositions,
					deleteIvMarker));

			m_vdsPolygon.clear();
			m_vdsPoint.clear();
			m_vdsLine.clear();
			m_pointList.clear();
			m_points.clear();
			m_lines.clear();
			m_texts.clear();

			// 刷新
			refreashGWMultiPolygons(polygons);
		}
	}

	private void saveWKT(List<MapPos> mapPosList) {
		float area = (float) Spatialcalculate.toAreaMapPos(mapPosList);
		float mu = (float) (area / 666.66);
		if (mapPosList.size() != 0) {
			Coordinate[] coordinates = new Coordinate[mapPosList.size() + 1];
			for (int i = 0; i < mapPosList.size(); i++) {
				coordinates[i] = new Coordinate(mapPosList.get(i).getX(), mapPosList.get(i).getY());
			}
			coordinates[mapPosList.size()] = coordinates[0];
			GeometryFactory gf = new GeometryFactory();
			LinearRing r = gf.createLinearRing(coordinates);
			com.vividsolutions.jts.geom.Polygon polygon = gf.createPolygon(r, null);
			if (isShape1) {
				tuBanKeyValue.put("f_shape1", polygon.toText());
			} else {
				tuBanKeyValue.put("f_shape", polygon.toText());
			}

			if (isShape1) {
				List<TaskField> fields = configTaskTuban.getTaskFields();
				for (TaskField field : fields) {
					if (field.f_fieldname.equals("f_shape1")) {
						field.setValue(polygon.toText());
						break;
					}
				}
				mUiMgr.getShape1DetailMgr().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
				mUiMgr.getShape1DetailMgr().refreshNavIcon();
				backBtnClick();
			} else {
				List<TaskField> fields = configTaskTuban.getTaskFields();
				for (TaskField field : fields) {
					if (field.f_fieldname.equals("f_shape")) {
						field.setValue(polygon.toText());
						break;
					}
				}
				if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[] { tuBanKeyValue.get("f_id") })) {
					Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
				} else {
					mUiMgr.getShapeDetailMgr().refreshLayerDatas(polygon.toText());
					mUiMgr.getShapeDetailMgr().refreshNavIcon();
					backBtnClick();
				}
			}
		}
	}

	private void saveWKTAndSendCloud(List<MapPos> mapPosList) {
		String result = null;
		String result1 = null;
		GeometryFactory gf = new GeometryFactory();// 通过GeometryFactory构建
		if (mapPosList.size() != 0) {
			com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(mapPosList);
			List<MapPos> otherPosList = new ArrayList<>();
			if (mApp.is_gcj02) {
				for (MapPos mapPos : mapPosList) {
					otherPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
				}
			} else {
				for (MapPos mapPos : mapPosList) {
					otherPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
				}
			}
			com.vividsolutions.jts.geom.Polygon otherPolygon = getWktPolygonByPos(otherPosList);
			if (this.polygons == null || this.polygons.size() == 0) {
				result = polygon.toString();
				result1 = otherPolygon.toString();
			} else {
				com.vividsolutions.jts.geom.Polygon polygons[] = new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
				com.vividsolutions.jts.geom.Polygon polygons1[] = new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
				int i = 0;
				for (String key : this.polygons.keySet()) {
					PlotAreaItem plotArea = this.polygons.get(key);
					polygons[i] = getWktPolygonByPos(plotArea.getPositions());
					List<MapPos> mapPosArr = new ArrayList<>();
					if (mApp.is_gcj02) {
						for (MapPos mapPos : plotArea.getPositions()) {
							mapPosArr.add(GCJ02Util.gcj02ToGps84(mapPos));
						}
					} else {
						for (MapPos mapPos : plotArea.getPositions()) {
							mapPosArr.add(GCJ02Util.gps84ToGcj02(mapPos));
						}
					}
					polygons1[i] = getWktPolygonByPos(mapPosArr);
					i++;
				}
				com.vividsolutions.jts.geom.Polygon mPolygon = polygon;
				polygons[polygons.length - 1] = mPolygon;
				result = gf.createMultiPolygon(polygons).toString();

				com.vividsolutions.jts.geom.Polygon mPolygon1 = otherPolygon;
				polygons1[polygons.length - 1] = mPolygon1;
				result1 = gf.createMultiPolygon(polygons1).toString();
			}
		} else if (this.polygons.size() == 1) {
			for (String key : this.polygons.keySet()) {
				PlotAreaItem plotArea = this.polygons.get(key);
				result = getWktPolygonByPos(plotArea.getPositions()).toString();
				List<MapPos> otherMapPosArr = new ArrayList<>();
				if (mApp.is_gcj02) {
					for (MapPos mapPos : plotArea.getPositions()) {
						otherMapPosArr.add(GCJ02Util.gcj02ToGps84(mapPos));
					}
				} else {
					for (MapPos mapPos : plotArea.getPositions()) {
						otherMapPosArr.add(GCJ02Util.gps84ToGcj02(mapPos));
					}
				}
				result1 = getWktPolygonByPos(otherMapPosArr).toString();
				break;
			}
		} else {
			com.vividsolutions.jts.geom.Polygon polygons[] = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
			com.vividsolutions.jts.geom.Polygon polygons1[] = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
			int i = 0;
			for (String key : this.polygons.keySet()) {
				PlotAreaItem plotArea = this.polygons.get(key);
				polygons[i] = getWktPolygonByPos(plotArea.getPositions());
				List<MapPos> otherMapPosArr = new ArrayList<>();
				if (mApp.is_gcj02) {
					for (MapPos mapPos : plotArea.getPositions()) {
						otherMapPosArr.add(GCJ02Util.gcj02ToGps84(mapPos));
					}
				} else {
					for (MapPos mapPos : plotArea.getPositions()) {
						otherMapPosArr.add(GCJ02Util.gps84ToGcj02(mapPos));
					}
				}
				polygons1[i] = getWktPolygonByPos(otherMapPosArr);
				i++;
			}

			result = gf.createMultiPolygon(polygons).toString();
			result1 = gf.createMultiPolygon(polygons1).toString();
		}

		if (mApp.is_gcj02) {
			List<TaskField> fields = configTaskTuban.getTaskFields();
			for (TaskField field : fields) {
				if (field.f_fieldname.equals("f_shape_g")) {
					field.setValue(result);
					break;
				}
			}
			if (isShape1) {
				tuBanKeyValue.put("f_shape1", result1);
				tuBanKeyValue.put("f_shape", result1);
				List<TaskField> fieldList = configTaskTuban.getTaskFields();
				for (TaskField field : fieldList) {
					if (field.f_fieldname.equals("f_shape1")) {
						field.setValue(result1);
						break;
					}
				}
			} else {
				tuBanKeyValue.put("f_shape", result1);
				List<TaskField> fieldList = configTaskTuban.getTaskFields();
				for (TaskField field : fieldList) {
					if (field.f_fieldname.equals("f_shape")) {
						field.setValue(result1);
						break;
					}
				}
			}
		} else {
			List<TaskField> fields = configTaskTuban.getTaskFields();
			for (TaskField field : fields) {
				if (field.f_fieldname.equals("f_shape_g")) {
					field.setValue(result1);
					break;
				}
			}
			if (isShape1) {
				tuBanKeyValue.put("f_shape1", result);
				tuBanKeyValue.put("f_shape", result);
				List<TaskField> fieldList = configTaskTuban.getTaskFields();
				for (TaskField field : fieldList) {
					if (field.f_fieldname.equals("f_shape1")) {
						field.setValue(result);
						break;
					}
				}
			} else {
				tuBanKeyValue.put("f_shape", result);
				List<TaskField> fieldList = configTaskTuban.getTaskFields();
				for (TaskField field : fieldList) {
					if (field.f_fieldname.equals("f_shape")) {
						field.setValue(result);
						break;
					}
				}
			}
		}

		if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
			saveGalleryAndRefresh(configTaskTuban);
			if (step == needStep) {
				stepFinish();
			} else {
				step++;
				refreshStepView();
			}
		} else {
			sendCloudQuery();
		}
	}

	private void saveZdkzxx() {
		String strKzxx = StringUtil.getString(tuBanKeyValue.get("f_zdkzxx"), "null", "");
		boolean haveZdkzxx = false;
		if (!TextUtils.isEmpty(strKzxx)) {
			try {
				KZInfoBean measureBean = JSON.parseObject(strKzxx, KZInfoBean.class);
				if (measureBean != null
						&& (!TextUtils.isEmpty(measureBean.getMj()) || !TextUtils.isEmpty(measureBean.getGs())
								|| CollectionUtil.isNotEmpty(measureBean.getBeen()))) {
					haveZdkzxx = true;
				}
			} catch (Exception e) {
			}
		}

		if (!haveZdkzxx) {
			String result = null;
			if (isShape1) {
				result = tuBanKeyValue.get("f_shape1");
			} else {
				result = tuBanKeyValue.get("f_shape");
			}

			if (!TextUtils.isEmpty(result)) {
				DecimalFormat df = new DecimalFormat("##0.00");
				ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(result);
				if (CollectionUtil.isNotEmpty(geoPointList)) {
					KZInfoBean bean = new KZInfoBean();
					bean.setMj(df.format(Spatialcalculate.toArea(geoPointList)));
					bean.setGs(String.valueOf((geoPointList.size() - 1)));

					ArrayList<JZDMeasuerBean> beanList = new ArrayList<JZDMeasuerBean>();
					for (int i = 0; i < geoPointList.size() - 1; i++) {
						JZDMeasuerBean measuerBean = new JZDMeasuerBean();
						int end = i + 2;
						if (end == geoPointList.size()) {
							end = 1;
						}
						measuerBean.setName("T" + (i + 1) + "T" + end + "(米):");
						measuerBean.setLength(StringUtil.getDouble(
								df.format(com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(geoPointList.get(i), geoPointList.get(i + 1))),
								0.0));
						beanList.add(measuerBean);
					}
					bean.setBeen(beanList);
					String strKz = JSON.toJSONString(bean);
					if (!TextUtils.isEmpty(strKz)) {
						if(configTaskTuban != null) {
							for(TaskField field :configTaskTuban.getTaskFields()) {
								if(field.f_fieldname.equals("f_zdkzxx")) {
									field.setValue(strKz);
									tuBanKeyValue.put("f_zdkzxx", (String)field.getValue());
									break;
								}
							}
						}
					}
				}
			}

		}
	}
}
