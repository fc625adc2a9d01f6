/*
 * Lets the user draw a parcel boundary for a gallery record on the map, then stores it as WKT on
 * that record and either submits cloud queries or saves locally. The boundary can be drawn by
 * tapping points, typed in as coordinates, or, in point mode, generated as a circle around the map
 * centre. Single map taps go from the MapEventListener set in initLayer through MapClickHandler
 * into clickMap. clickMap rejects points that overlap a finished polygon or make the ring
 * self-intersect, then redraws vertices, edge lines, length labels and the area label into three
 * LocalVectorDataSources. savePolygon moves a valid in-progress ring (m_pointList) into the
 * polygons map. Adjust mode swaps the tap handlers so that movePoint nudges one selected vertex.
 * setData touches views built in initUI, so addLayout must run first; finishing writes shape or
 * shape1 plus shapeG, and backBtnClick then tears down all layers and lists through destroyLayout.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.NewCloudMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.PointUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.CoordinateInputDialog;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlotAreaMgr extends BaseLayout {
	/**
	 * TYPE_POINT and TYPE_POLYGON decide what finishAndSendCloud saves: the tapped ring(s) in
	 * polygon mode, or a circle generated around the map focus position in point mode.
	 */
	public static final int TYPE_POINT = 1;
	public static final int TYPE_POLYGON = 2;
	public static final int FROM_MAP = 1;
	public static final int FROM_LIST = 2;
	private int mFromTag;
	private int mType = TYPE_POLYGON;
	private ViewGroup mPlotAreaLayout;
	private ImageView plotAreaBack;
	private CardView plotAreaTip;
	private TextView plotAreaTipTv, plotAreaTipTv2;
	private ImageView plotAreaTipCloseIv, plotAreaTipCloseIv2;
	private ImageView plotAreaIvLayer;
	/**
	 * mCenterPos and mZoomLevel are read from the map in hiddenLayout and applied again in
	 * showLayoutFromStack, so that returning to this screen shows the same view.
	 */
	private MapPos mCenterPos;
	private float mZoomLevel;

	/**
	 * Receives single map taps, already converted to WGS84, from the MapEventListener installed in
	 * initLayer. Its listener is clickMap while drawing, a no-op while adjust mode is on, and
	 * clickMap again after adjust mode closes.
	 */
	private MapClickHandler mNewPolygonOverlay = null;
	
	/**
	 * Each data source backs one VectorLayer. Vertices go in m_vdsPoint, edge lines and their
	 * length labels share m_vdsLine, and polygon fills, area labels and delete markers share
	 * m_vdsPolygon.
	 */
	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	
	public VectorLayer m_layerPoint = null;
	public VectorLayer m_layerLine = null;
	public VectorLayer m_layerPolygon = null;
	
	/**
	 * Stored MapPos lists hold lon/lat; m_proj.fromWgs84 is applied each time an element is built,
	 * and toWgs84 maps clicked elements back to lon/lat.
	 */
	private Projection m_proj;
	/**
	 * The ring being drawn, in lon/lat. m_points holds one rendered Point per entry at the same
	 * index, which changeLastPointToNormal, movePoint and the adjust selection all rely on.
	 */
	private ArrayList<MapPos> m_pointList = null;
	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts = null;
	private ArrayList<Point> m_points = null;
	/**
	 * Fill and area label of the in-progress ring; both are rebuilt whenever the ring reaches
	 * three or more points.
	 */
	private Polygon m_polygon = null;
	private Text m_text = null;
	private boolean m_bResult = false;

	/**
	 * Out-parameters that DAO and cloud calls fill with error text, area code, location name and
	 * the server-side id; the same buffers are shared by every call in this class.
	 */
	private StringBuffer strErr = new StringBuffer();
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName = new StringBuffer();
	private StringBuffer returnId = new StringBuffer();

	private Button plotAreaFinishBtn;

	private ImageView plotAreaIvMultipolygon;

	private ImageView plotAreaIvRevoke;

	private ImageView plotAreaIvOk;

	private ImageView plotAreaIvClear;

	private LinearLayout plotAreaOperate;

	private static final int REQUEST_CLOUD_NEW = 0x01;

	/**
	 * Filled in sendCloudQuery from the app's cloud node list; the background subscribe and the
	 * result consumer both read this same list.
	 */
	private List<CloudService> cloudServices; // 新建云查询服务

	/**
	 * isShape1 routes the range into shape1 and the DailyTaskPrjTbDetail screen, otherwise into
	 * shape and the SnapDetail screen. isLz switches the area labels from mu to square meters.
	 */
	private boolean isShape1;
	private boolean isLz;

	private Gallery gallery;

	private ImageView new_plot_point_center_iv;

	private View plotAreaTip2;

	private ImageView iv_input_coord_group;

	/**
	 * Vertex picked in adjust mode; -1 with null position and point means none is selected.
	 * POINTIN says whether the index refers to m_pointList or to the finished polygon stored under
	 * polygonKey.
	 */
	private int selectIndex = -1;

	private MapPos selectMapPos;

	private Point selectPoint;

	/**
	 * Finished rings keyed by a random UUID. The map is created lazily in savePolygon as a
	 * Hashtable, so iteration order, which decides member order in saved MultiPolygons, follows
	 * the table and not insertion.
	 */
	private Map<String, PlotPolygon> polygons;

	private LocationOverlay myLocationOverlay;

	private LineStyle lineStyle;

	private PolygonStyle polygonStyle;

	private TextStyle textStyle;

	private PointStyle pointStyle;
	private PointStyle lastPointStyle;
	private PointStyle selectPointStyle;

	private ImageView iv_adjust;
	private View ly_view_move;
	private ImageView iv_move_close;
	private ImageView iv_move_top;
	private ImageView iv_move_bottom;
	private ImageView iv_move_left;
	private ImageView iv_move_right;
	/**
	 * Set by clickMap: isIllegal when the new point would make the ring self-intersect, isCover
	 * when it would overlap a finished polygon. The coordinate input loop reads them after each
	 * point to stop early.
	 */
	private boolean isIllegal;
	private boolean isCover;
	private ImageView iv_switch_point;
	private boolean isZd;
	/**
	 * Remember that the user closed a tip, so closing adjust mode restores only the tips that were
	 * still open; setData resets both to false.
	 */
	private boolean isGoneTipView;
	private boolean isGoneTipView2;
	private ProgressDialog mProgressDialog;

	private String polygonKey;

	/**
	 * Values for POINTIN: the selected vertex belongs to a finished polygon, belongs to the ring
	 * being drawn, or DEFAULT when nothing is selected. The polygon click listener acts only in
	 * DEFAULT.
	 */
	private static int POINT_IN_POLYGONS = 111;
	private static int POINT_IN_POINTLIST = 112;
	private static int DEFAULT = 113;

	private int POINTIN = DEFAULT;

	/**
	 * Used here just to post the delayed result toast after coordinate input; handleMessage has no
	 * body.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
    private MapView mMapView;

	/**
	 * Caches the MapView and the projection from MainActivity, so the context must be a
	 * MainActivity; no views or layers exist until addLayout and setData run.
	 */
	public PlotAreaMgr(Context context, ViewGroup vgContainer, ManagerHub uiMgr) {
		super(context, vgContainer, uiMgr);
        mMapView=((MainActivity)context).getMapView();
        m_proj=((MainActivity)context).getBaseProjection2();
	}

	/**
	 * Saves just the in-progress ring (finished polygons are not included) through saveWKT. In
	 * polygon mode it first requires at least three points forming a simple closed polygon. It
	 * then checks the ring's centre against the gallery's photos before saving.
	 */
	private void addPlotAreaWKT() {
		ArrayList<MapPos> mLstSelObjGeom = new ArrayList<MapPos>();
		if (mType == TYPE_POLYGON) {
			mLstSelObjGeom = m_pointList;
			if (m_pointList.size() < 3) {
				ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
				return;
			}
			if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
				ToastUtil.showMsg(mContext, "绘制的多边形不合法");
				return;
			}
		}

		// Centre of the ring in lon/lat, used as the reference point for the photo distance check
		// below.
		MapPos focusPos = PointUtil.getCenterPosWgs84(m_proj, mLstSelObjGeom);

		final List<Media> mediaList = new ArrayList<>();
		if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(
				gallery.getId(), mediaList, strErr)) {
			if (mediaList.size() != 0) {
				// Only media of type 1 take part. The first one at 1000 m or more from the centre
				// opens the confirm dialog, and the early return leaves saving to onOk, so saveWKT
				// runs at most once per click.
				for (Media media : mediaList) {
					if (media.getType() == 1) {
						double mediaLon = media.getLon();
						double mediaLat = media.getLat();
						MapPos mediaPos = new MapPos(mediaLon, mediaLat);
						GeoPoint startPoint = PubDef.MapPos84ToGeoPoint(focusPos);
						GeoPoint endPoint = PubDef.MapPos84ToGeoPoint(mediaPos);
						float distance = Spatialcalculate.toMeters(startPoint, endPoint);
						if (distance >= 1000) {// 1公里
							// Anonymous classes capture only final locals, so the list is copied
							// into a final reference for onOk.
							final ArrayList<MapPos> fmLstSelObjGeom = mLstSelObjGeom;
							showDialog(new onCheckListener() {
								@Override
								public void onOk() {
									saveWKT(fmLstSelObjGeom);
								}

								@Override
								public void onReWrite() {
									// Rewriting goes through the clear button's click handler,
									// which empties the ring and every finished polygon.
									if (plotAreaIvClear != null)
										plotAreaIvClear.callOnClick();
								}
							});
							return;
						}
					}
				}
			}
		} else {
			// If the media list cannot be read, the error is shown but the range is still saved
			// below.
			Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
		}
		saveWKT(mLstSelObjGeom);
	}

	// 将最后一个点恢复为普通样式
	private void changeLastPointToNormal() {
		if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
			int lastIndex = m_points.size() - 1;
			Point lastPoint = m_points.get(lastIndex);
			MapPos lastPos = m_pointList.get(lastIndex);
			Point normalPoint = new Point(m_proj.fromWgs84(lastPos), pointStyle);
			m_vdsPoint.remove(lastPoint);
			m_points.remove(lastIndex);
			m_vdsPoint.add(normalPoint);
			m_points.add(lastIndex, normalPoint);
		}
	}

	// 将最后一个点设为最后点样式
	private void changeNormalPointToLast() {
		if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
			int lastIndex = m_points.size() - 1;
			Point normalPoint = m_points.get(lastIndex);
			MapPos lastPos = m_pointList.get(lastIndex);
			Point lastPoint = new Point(m_proj.fromWgs84(lastPos), lastPointStyle);
			m_vdsPoint.remove(normalPoint);
			m_points.remove(lastIndex);
			m_vdsPoint.add(lastPoint);
			m_points.add(lastIndex, lastPoint);
		}
	}

	// 1. 绘制是否相交
	private void clickMap(MapPos mapPos) {
		// Both coordinates are rounded to seven decimals through a formatted string, with the raw
		// value given as the second argument; for example 116.123456789 becomes 116.1234568.
		double dlo = StringUtil.getDouble(String.format(Locale.getDefault(),
				"%.7f", mapPos.getX()), mapPos.getX());
		double dla = StringUtil.getDouble(String.format(Locale.getDefault(),
				"%.7f", mapPos.getY()), mapPos.getY());
		final MapPos finalMapPos = new MapPos(dlo, dla);
		// The flags are reset on every call so that callers looping over many points see the
		// result of the latest point only.
		isCover = false;
		isIllegal = false;
		if (polygons != null && polygons.size() != 0) {
			Iterator<Map.Entry<String, PlotPolygon>> iterator = polygons
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, PlotPolygon> next = iterator.next();
				PlotPolygon plotPoloygon = next.getValue();
				// First test: a point-in-polygon check of the new position against the finished
				// polygon's cached xs and ys lists. A hit rejects the point without adding it.
				boolean positionPnpoly = MultiPolygonCheackUtil
						.PositionPnpoly(plotPoloygon.getXs().size(),
								plotPoloygon.getXs(), plotPoloygon.getYs(),
								finalMapPos.getX(), finalMapPos.getY());
				if (positionPnpoly) {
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
					ArrayList<MapPos> temp = new ArrayList<>();
					Iterator<MapPos> tempIte = m_pointList.iterator();
					while (tempIte.hasNext()) {
						MapPos next1 = tempIte.next();
						temp.add(next1);
					}
					temp.add(finalMapPos);
					// With one existing point the candidate has just two positions. A JTS
					// LinearRing needs at least four coordinates, so the pair is tested as the
					// closed line A-B-A instead of as a polygon.
					if (m_pointList.size() == 1) {
						LineString lineLine = getWktLineByPos(temp);
						com.vividsolutions.jts.geom.Polygon wktPolygon = plotPoloygon
								.getWktPolygon();
						boolean boo = wktPolygon.intersects(lineLine);
						if (boo) {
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
						com.vividsolutions.jts.geom.Polygon allPolygon = getWktPolygonByPos(temp);
						if (allPolygon
								.intersects(plotPoloygon.getWktPolygon())) {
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

		// All overlap checks passed: the old last vertex loses its highlight and the position is
		// appended. The self-intersection test below runs on the list that already contains the
		// new point.
		changeLastPointToNormal();
		m_pointList.add(finalMapPos);
		Point point = new Point(m_proj.fromWgs84(finalMapPos),
				lastPointStyle);
		//需要判断是否是合法多边形
		if (MissionUtils.isNotSelfIntersecting(m_pointList)) {
			m_points.add(point);
			// m_lines and m_texts keep consecutive edges first and the closing edge last once
			// there are three points. Trace: for 3 points the list is [0-1, 1-2, 0-2]; adding a
			// fourth removes 0-2 and adds 2-3 then 0-3. At 1 or 2 entries there is no closing edge
			// yet, so nothing is removed.
			if (m_lines.size() > 2) {
				m_lines.remove(m_lines.size() - 1);
			}
			if (m_texts.size() > 2) {
				m_texts.remove(m_texts.size() - 1);
			}
			if (m_pointList.size() >= 2) {
				MapPos lastPos = m_pointList.get(m_pointList.size() - 2);
				MapPos currentPos = m_pointList.get(m_pointList.size() - 1);
				Line line = MapUtil.getLine(m_proj, lastPos, currentPos, lineStyle);
				Text text = getText(lastPos, currentPos);
				m_lines.add(line);
				m_texts.add(text);
			}
			// The closing edge from the first to the newest point is added only once the ring has
			// at least three points.
			if (m_pointList.size() > 2) {
				MapPos firstPointPos = m_pointList.get(0);
				MapPos currentPos = m_pointList.get(m_pointList.size() - 1);
				Line line = MapUtil.getLine(m_proj, firstPointPos, currentPos, lineStyle);
				Text text = getText(firstPointPos, currentPos);
				m_lines.add(line);
				m_texts.add(text);
			}
			// Every data source is cleared and refilled, and refreashGWMultiPolygons rebuilds the
			// finished polygons as well, so each accepted tap redraws the whole scene.
			m_vdsPolygon.clear();
			m_vdsLine.clear();
			m_vdsPoint.clear();
			refreashGWMultiPolygons(polygons);

			for (Point p : m_points) {
				m_vdsPoint.add(p);
			}

			for (Line l : m_lines) {
				m_vdsLine.add(l);
			}

			for (Text t : m_texts) {
				m_vdsLine.add(t);
			}

			// The fill and area label appear from the third point on; addTextOverlay adds the
			// label straight into m_vdsPolygon.
			if (m_pointList.size() >= 3) {
				m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);

				if (m_polygon != null)
					m_vdsPolygon.add(m_polygon);

				addTextOverlay();
			}
		} else {
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
				}
			});
			// The rejected point is taken off the list again and the previous last vertex gets
			// back the last-point style that changeLastPointToNormal removed.
			isIllegal = true;
			m_pointList.remove(m_pointList.size() - 1);
			changeNormalPointToLast();
		}
	}

	// 2.判断字符串格式是否是正确的经纬度
	private boolean formatCoor(String path, List<MapPos> pointList) {
		List<Double> list = new ArrayList<>();
		Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
		Matcher matcher = pattern.matcher(path);
		while (matcher.find()) {
			list.add(Double.parseDouble(matcher.group(0)));
		}

		// An empty input or an odd count of numbers cannot form x,y pairs and is rejected.
		if (list.size() == 0 || list.size() % 2 == 1) {
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}

		// 开头和结尾坐标相同时去掉结尾的闭合点
		if (list.size() > 3 && list.get(0).equals(list.get(list.size() - 2))
				&& list.get(1).equals(list.get(list.size() - 1))) {
			list.remove(list.size() - 1);
			list.remove(list.size() - 1);
		}
		// 判断x，y坐标是否符合相应的范围
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) < 70 || list.get(i) > 140) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			if (list.get(i + 1) < 0 || list.get(i + 1) > 60) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			MapPos mapPos = new MapPos(list.get(i), list.get(i + 1));
			pointList.add(mapPos);
			i++;
		}

		// 判断多边形是否自相交
		if(!MissionUtils.isNotSelfIntersecting(pointList)){
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}
		return true;
	}

	/**
	 * Resets the drawing: empties the in-progress lists and all three data sources, drops every
	 * finished polygon, and ends any vertex selection. POINTIN and the visibility of the adjust
	 * panel are left unchanged.
	 */
	private void clear() {
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts.clear();
		m_polygon = null;
		m_text = null;
		m_vdsPoint.clear();
		m_vdsLine.clear();
		m_vdsPolygon.clear();

		// rest move params
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;

		if (polygons != null)
			polygons.clear();
	}

	// 移动点
	private void movePoint(int type) {
		if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
			return;
		}
		// z is carried over so the new MapPos keeps the original height.
		double x = selectMapPos.getX();
		double y = selectMapPos.getY();
		double z = selectMapPos.getZ();
		switch (type) {
			// Type 1 moves north, 2 south, 3 west and 4 east, by a 0.1 step that NewCloudMgr
			// converts to degrees. The longitude step also takes the current latitude.
			case 1:
				y = selectMapPos.getY()
						+ NewCloudMgr.getMoveLat(0.1);
				break;
			case 2:
				y = selectMapPos.getY()
						- NewCloudMgr.getMoveLat(0.1);
				break;
			case 3:
				x = selectMapPos.getX()
						- NewCloudMgr.getMoveLng(selectMapPos
						.getY(), 0.1);
				break;
			case 4:
				x = selectMapPos.getX()
						+ NewCloudMgr.getMoveLng(selectMapPos
						.getY(), 0.1);
				break;
		}

		// Selected vertex in the ring being drawn: the position is swapped in place in m_pointList
		// first, so the self-intersection test sees the moved ring.
		if (POINTIN == POINT_IN_POINTLIST) {
			// 先判断是否多边形相交
			MapPos targetPos = new MapPos(x, y, z);
			m_pointList.remove(selectIndex);
			m_pointList.add(selectIndex, targetPos);
			if (MissionUtils.isNotSelfIntersecting(m_pointList)) {
				selectMapPos = targetPos;

				// The old fill, area label and all edges are removed before rebuilding, because
				// each rebuild creates new element objects.
				if (m_polygon != null)
					m_vdsPolygon.remove(m_polygon);

				if (m_text != null)
					m_vdsPolygon.remove(m_text);

				if (m_lines != null && m_lines.size() > 0) {
					for (Line l : m_lines) {
						m_vdsLine.remove(l);
					}
				}
				if (m_texts != null && m_texts.size() > 0) {
					for (Text t : m_texts) {
						m_vdsLine.remove(t);
					}
				}

				// The moved vertex is rebuilt with selectPointStyle at the same index, so it stays
				// highlighted and keeps m_points aligned with m_pointList.
				m_vdsPoint.remove(selectPoint);
				m_points.remove(selectIndex);
				selectPoint = new Point(m_proj.fromWgs84(selectMapPos),
						selectPointStyle);
				m_vdsPoint.add(selectPoint);
				m_points.add(selectIndex, selectPoint);

				// Edges are rebuilt in the same order clickMap keeps: consecutive edges first,
				// then the closing edge when there are three or more points, so a later revoke
				// still removes the right two.
				if (m_pointList.size() >= 2) {
					m_lines.clear();
					m_texts.clear();
					for (int i = 0; i < m_pointList.size() - 1; i++) {
						Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
						Text text = getText(m_pointList.get(i),
								m_pointList.get(i + 1));
						m_lines.add(line);
						m_texts.add(text);
						m_vdsLine.add(line);
						m_vdsLine.add(text);
					}
				}

				if (m_pointList.size() >= 3) {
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
			// Selected vertex in a finished polygon: getPositions returns the list the PlotPolygon
			// holds, so editing it here changes that polygon directly.
			MapPos targetPos = new MapPos(x, y, z);
			PlotPolygon plotPolygon = polygons.get(polygonKey);
			if (plotPolygon != null) {
				List<MapPos> positions = plotPolygon.getPositions();
				positions.remove(selectIndex);
				positions.add(selectIndex, targetPos);
				if (MissionUtils.isNotSelfIntersecting(positions)) {
					m_vdsPolygon.remove(plotPolygon.getDeleteMarker());
					m_vdsPolygon.remove(plotPolygon.getPolygon());
					m_vdsPolygon.remove(plotPolygon.getTextOverlay2());
					for (Line line : plotPolygon.getLines()) {
						m_vdsLine.remove(line);
					}
					for (Text t : plotPolygon.getTexts()) {
						m_vdsLine.remove(t);
					}
					selectMapPos = targetPos;
					m_vdsPoint.remove(selectPoint);
					plotPolygon.getPoints().remove(selectIndex);
					selectPoint = new Point(m_proj.fromWgs84(selectMapPos),
							selectPointStyle);
					m_vdsPoint.add(selectPoint);
					plotPolygon.getPoints().add(selectIndex, selectPoint);
					// Fill and area label are rebuilt from the edited positions. The existing
					// delete marker is re-added unchanged, so it stays where it was created.
					plotPolygon.polygon = MapUtil.getPolygon(m_proj, plotPolygon.getPositions(), polygonStyle);
					plotPolygon.textOverlay = getTextOverlay(plotPolygon
							.getPositions());
					m_vdsPolygon.add(plotPolygon.getPolygon());
					m_vdsPolygon.add(plotPolygon.getTextOverlay2());
					m_vdsPolygon.add(plotPolygon.getDeleteMarker());

					List<Line> lines = new ArrayList<>();
					List<Text> texts = new ArrayList<>();
					// Finished polygons get only consecutive edges here, matching
					// refreashGWMultiPolgyon; the fill shows the side from the last vertex back to
					// the first.
					if (plotPolygon.getPositions().size() >= 2) {
						for (int i = 0; i < plotPolygon.getPositions().size() - 1; i++) {
							Line line = MapUtil.getLine(m_proj,
									plotPolygon.getPositions().get(i),
									plotPolygon.getPositions().get(i + 1),
									lineStyle);
							lines.add(line);
							texts.add(getText(plotPolygon.getPositions().get(i),
									plotPolygon.getPositions().get(i + 1)));
						}
					}
					plotPolygon.lines = lines;
					plotPolygon.texts = texts;
					for (Line l : plotPolygon.getLines()) {
						m_vdsLine.add(l);
					}
					for (Text t : plotPolygon.getTexts()) {
						m_vdsLine.add(t);
					}
					// The cached xs, ys and JTS polygon are updated so that later overlap checks
					// in clickMap use the moved shape.
					plotPolygon.xs.set(selectIndex, x);
					plotPolygon.ys.set(selectIndex, y);
					plotPolygon.wktPolygon = getWktPolygonByPos(positions);
				} else {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						}
					});
					// Undo: the original position goes back into the shared list, leaving the
					// polygon as it was.
					positions.remove(selectIndex);
					positions.add(selectIndex, selectMapPos);
				}
			}
		}
	}

	// 刷新多个多边形
	private void refreashGWMultiPolygons(Map<String, PlotPolygon> polygons) {
		if (polygons != null) {
			for (String polygonId : polygons.keySet()) {
				PlotPolygon plotPolygon = polygons.get(polygonId);
				refreashGWMultiPolgyon(plotPolygon);
			}
		}
	}

	/**
	 * Rebuilds one finished polygon's fill, area label, consecutive edges and vertices from its
	 * positions and re-adds its delete marker. It replaces the polygon's element lists, so earlier
	 * Line, Text and Point objects are no longer referenced.
	 */
	private void refreashGWMultiPolgyon(PlotPolygon plotPolygon) {

		if (plotPolygon != null) {
			plotPolygon.polygon = MapUtil.getPolygon(m_proj, plotPolygon.getPositions(), polygonStyle);
			plotPolygon.textOverlay = getTextOverlay(plotPolygon.getPositions());
			m_vdsPolygon.add(plotPolygon.getPolygon());
			m_vdsPolygon.add(plotPolygon.getTextOverlay2());
			m_vdsPolygon.add(plotPolygon.getDeleteMarker());
			List<Line> lines = new ArrayList<>();
			List<Text> texts = new ArrayList<>();
			List<MapPos> positions = plotPolygon.getPositions();
			if (positions.size() >= 2) {
				for (int i = 0; i < positions.size() - 1; i++) {
					Line line = MapUtil.getLine(m_proj, positions.get(i), positions.get(i + 1), lineStyle);
					Text text = getText(positions.get(i), positions.get(i + 1));
					lines.add(line);
					texts.add(text);
				}
			}
			plotPolygon.lines = lines;
			plotPolygon.texts = texts;
			for (Line l : plotPolygon.getLines()) {
				m_vdsLine.add(l);
			}
			for (Text t : plotPolygon.getTexts()) {
				m_vdsLine.add(t);
			}
			List<Point> points = new ArrayList<>();
			for (int i = 0; i < positions.size(); i++) {
				// When the adjust selection lies in this polygon, the selected index keeps
				// selectPointStyle, so a redraw during adjust mode does not lose the highlight.
				// All other vertices use lastPointStyle for the final one and pointStyle for the
				// rest.
				if (POINTIN == POINT_IN_POLYGONS
						&& polygons.get(polygonKey) == plotPolygon) {
					if (selectIndex == i) {
						Point point = new Point(m_proj.fromWgs84(positions
								.get(i)), selectPointStyle);
						points.add(point);
					} else {
						Point point = new Point(m_proj.fromWgs84(positions
								.get(i)), i == positions.size() - 1 ? lastPointStyle
								: pointStyle);
						points.add(point);
					}

				} else {
					Point point = new Point(m_proj.fromWgs84(positions.get(i)),
							i == positions.size() - 1 ? lastPointStyle
									: pointStyle);
					points.add(point);
				}
			}
			plotPolygon.points = points;
			for (Point point : plotPolygon.getPoints()) {
				m_vdsPoint.add(point);
			}
		}
	}

	// 创建多边形的删除按钮
	private Marker addPolygonDeleteIv() {
		double x = 0;
		double y = 0;
		for (MapPos mapPos : m_pointList) {
			x += mapPos.getX();
			y += mapPos.getY();
		}
		MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
    	markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
		markerStyleBuilder.setScaleWithDPI(true);
		markerStyleBuilder.setSize(20);
		MapPos focusPos = m_proj.fromWgs84(new MapPos(x
				/ m_pointList.size(), (y + 0.000001) / m_pointList.size()));
		MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
		return new Marker(focusPos, markerStyle);
	}

	// 多个多边形点击监听
	private class PolygonClickListener extends VectorElementEventListener {
		@Override
		public boolean onVectorElementClicked(VectorElementClickInfo info) {
			// While a vertex is selected for adjusting, taps on this layer are ignored so the
			// selected polygon cannot be deleted mid-edit.
			if (POINTIN != DEFAULT) {
				return false;
			}
			Variant polygonId = info.getVectorElement().getMetaDataElement(
					"ID");
			String id = polygonId.getString();
			if (polygons != null) {
				PlotPolygon plotPolygon = polygons.get(id);
				if (plotPolygon != null) {
					m_vdsPolygon.remove(plotPolygon.getDeleteMarker());
					m_vdsPolygon.remove(plotPolygon.getPolygon());
					m_vdsPolygon.remove(plotPolygon.getTextOverlay2());
					List<Line> lines = plotPolygon.getLines();
					List<Text> texts = plotPolygon.getTexts();
					for (Line l : lines) {
						m_vdsLine.remove(l);
					}
					for (Text t : texts) {
						m_vdsLine.remove(t);
					}
					for (Point point : plotPolygon.getPoints()) {
						m_vdsPoint.remove(point);
					}
					polygons.remove(id);
					return true;
				}
			}
			return false;
		}
	}

	// 自定义多边形
	class PlotPolygon {
		private Polygon polygon;// 存储多边形
		private Text textOverlay;// 显示面积overlay
		private List<MapPos> positions;
		private Marker deleteMarker;// 删除点
		private String id;
		private List<Double> xs = new ArrayList<>();
		private List<Double> ys = new ArrayList<>();
		private com.vividsolutions.jts.geom.Polygon wktPolygon;
		private List<Line> lines;
		private List<Point> points;
		private List<Text> texts;

		public PlotPolygon(String id, Polygon polygon, List<Line> lines,
						   List<Text> texts, List<Point> points, Text textOverlay,
						   List<MapPos> positions, Marker deleteMarker) {
			this.id = id;
			this.polygon = polygon;
			this.lines = lines;
			this.texts = texts;
			this.points = points;
			this.textOverlay = textOverlay;
			this.positions = positions;
			this.deleteMarker = deleteMarker;
			for (MapPos mapPos : positions) {
				xs.add(mapPos.getX());
				ys.add(mapPos.getY());
			}
			// xs, ys and wktPolygon are computed from positions, which is kept by reference and
			// edited in place by movePoint; movePoint refreshes them. clickMap uses them for the
			// overlap checks.
			wktPolygon = getWktPolygonByPos(positions);
		}

		public Polygon getPolygon() {
			return polygon;
		}

		public List<MapPos> getPositions() {
			return positions;
		}

		public Marker getDeleteMarker() {
			return deleteMarker;
		}

		public List<Double> getXs() {
			return xs;
		}

		public List<Double> getYs() {
			return ys;
		}

		public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
			return wktPolygon;
		}

		public List<Line> getLines() {
			return lines;
		}

		public List<Point> getPoints() {
			return points;
		}

		public Text getTextOverlay2() {
			return textOverlay;
		}

		public List<Text> getTexts() {
			return texts;
		}
	}

	// 当前存储文本覆盖物
	private Text getTextOverlay(List<MapPos> list) {
		Text textOverlay;
		double x = 0;
		double y = 0;
		for (MapPos mapPos : list) {
			x += mapPos.getX();
			y += mapPos.getY();
		}
		DecimalFormat df = new DecimalFormat("##0.0");
		String mj = null;
		if (isLz) {
			mj = df.format(Spatialcalculate.toAreaMapPos(list)) + "平方米";
		} else {
			mj = df.format(Spatialcalculate.toAreaMapPos(list) / 666.66) + "亩";
		}
		textOverlay = new Text(m_proj.fromWgs84(new MapPos(x
				/ list.size(), y / list.size())), textStyle, mj);
		return textOverlay;
	}

	/**
	 * Same label as getTextOverlay but for the ring being drawn; it is stored in m_text and added
	 * straight to m_vdsPolygon so movePoint can remove it later.
	 */
	private void addTextOverlay() {
		double x = 0;
		double y = 0;
		for (MapPos mapPos : m_pointList) {
			x += mapPos.getX();
			y += mapPos.getY();
		}
		DecimalFormat df = new DecimalFormat("##0.0");
		String mj = null;
		if (isLz) {
			mj = df.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米";
		} else {
			mj = df.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩";
		}

		m_text = new Text(m_proj.fromWgs84(new MapPos(x
				/ m_pointList.size(), y / m_pointList.size())), textStyle, mj);
		m_vdsPolygon.add(m_text);
	}

	// 获取线段长度文本
	private Text getText(MapPos start, MapPos end) {
		float distance;
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
		textStyleBuilder.setColor(new Color(0xFF24FF00));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();

		GeoPoint startPoint = PubDef.MapPos84ToGeoPoint(start);
		GeoPoint endPoint = PubDef.MapPos84ToGeoPoint(end);
		DecimalFormat df = new DecimalFormat("##0.00");
		distance = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(startPoint, endPoint);
		String dis;
		if (distance > 1000) {
			dis = df.format(distance / 1000) + "千米";
		} else {
			dis = df.format(distance) + "米";
		}

		Text text = new Text(m_proj.fromWgs84(new MapPos((start
				.getX() + end.getX()) / 2,
				(start.getY() + end.getY()) / 2)), textStyleBuilder.buildStyle(), dis);
		return text;
	}

	// 构建多边形
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(
			List<MapPos> posList) {
		int size = posList.size();
		Coordinate[] coordinate = new Coordinate[size + 1];
		for (int i = 0; i < posList.size(); i++) {
			coordinate[i] = new Coordinate(posList.get(i).getX(),
					posList.get(i).getY());
		}
		coordinate[posList.size()] = coordinate[0];
		GeometryFactory geometryFactory = new GeometryFactory();
		LinearRing shell = geometryFactory.createLinearRing(coordinate);
		com.vividsolutions.jts.geom.Polygon polygon = geometryFactory
				.createPolygon(shell, null);
		return polygon;
	}

	// 构建点集成线
	private LineString getWktLineByPos(List<MapPos> posList) {
		int size = posList.size();
		Coordinate[] coordinate = new Coordinate[size + 1];
		for (int i = 0; i < posList.size(); i++) {
			coordinate[i] = new Coordinate(posList.get(i).getX(),
					posList.get(i).getY());
		}
		coordinate[posList.size()] = coordinate[0];
		GeometryFactory geometryFactory = new GeometryFactory();
		LineString lineString = geometryFactory.createLineString(coordinate);
		return lineString;
	}

	// 添加点击监听
	private void initClick() {
		plotAreaBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});

		plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopLayer(v);
			}
		});

		plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plotAreaTip.setVisibility(View.GONE);
				isGoneTipView = true;
			}
		});

		plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
					return;
				}
				revoke();
			}
		});

		plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});

		// The ok button saves only the in-progress ring through addPlotAreaWKT; the finish button
		// below also includes the finished polygons and may send cloud queries.
		plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
					return;
				}
				addPlotAreaWKT();
			}
		});

		plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
					return;
				}
				finishAndSendCloud();
			}
		});

		// Stores the current ring as a finished polygon so that another one can be drawn. The
		// empty check passes when either the map or the ring has content, and checkIsPolygon then
		// still needs a valid current ring.
		plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
					return;
				}
				if (mType == TYPE_POLYGON) {
					if ((polygons == null || polygons.size() == 0)
							&& CollectionUtil.isEmpty(m_pointList)) {
						ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
						return;
					}
					if (checkIsPolygon()) {
						savePolygon();
					}
				}
			}
		});
		plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plotAreaTip2.setVisibility(View.GONE);
				isGoneTipView2 = true;
			}
		});

		// Coordinate input first clears everything, then feeds the typed points through clickMap
		// as if they were taps. The listener runs after the user confirms the dialog.
		iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iv_adjust.isSelected()) {
					ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
					return;
				}
				clear();
				FragmentManager fragmentManager = ((FragmentActivity) mContext)
						.getSupportFragmentManager();

				final CoordinateInputDialog coordinateInputDialog = new CoordinateInputDialog();
				coordinateInputDialog.setContext(mContext);
				coordinateInputDialog.show(fragmentManager, "");
				coordinateInputDialog
						.setListener(new CoordinateInputDialog.OnInputListener() {
							@Override
							public void onInput(String str) {
								// 以半角或全角分号分隔多个多边形
								String[] strings = str.split(";|；");
								// Several rings: each one is parsed, fed point by point and stored
								// with savePolygon when valid. An overlap or an illegal point
								// breaks out of both loops, which still leads to the dismiss and
								// the delayed toast. A parse failure, or an invalid ring that is
								// not the last, returns with the dialog still open and earlier
								// rings kept.
								if (strings.length > 1) {
									polygonLoop:
									for (int i = 0; i < strings.length; i++) {
										List<MapPos> pointList = new ArrayList<MapPos>();
										if (!formatCoor(strings[i], pointList))
											return;
										for (int i1 = 0; i1 < pointList.size(); i1++) {
											MapPos mapPos = pointList.get(i1);
											clickMap(mapPos);
											if (isCover || isIllegal) {
												break polygonLoop;
											}
										}
										if (m_pointList.size() > 0) {
											zoomToBound(m_pointList);
										}
										if (checkIsPolygon()) {
											savePolygon();
										} else {
											if (i != strings.length - 1) {
												return;
											}
										}
									}
								} else {
									// One ring: an illegal point stops the feed, but an
									// overlapping point (isCover) is skipped and the remaining
									// points are still tried. The ring stays in progress instead
									// of being saved.
									List<MapPos> pointList = new ArrayList<>();
									if (!formatCoor(str, pointList)) {
										return;
									}
									for (int i1 = 0; i1 < pointList.size(); i1++) {
										MapPos mapPos = pointList.get(i1);
										clickMap(mapPos);
										if (isIllegal) {
											break;
										}
									}
									if (m_pointList.size() > 0) {
										zoomToBound(m_pointList);
									}
								}
								coordinateInputDialog.dismiss();
								// The result toast is shown again 500 ms after the dialog is
								// dismissed, centred and long, in addition to the toast clickMap
								// already showed.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isCover) {
											ToastUtil.showMsgInCenterLong(
													mContext, "绘制的多边形相交");
										}
										if (isIllegal) {
											ToastUtil.showMsgInCenterLong(
													mContext, "绘制的多边形不合法");
										}
									}
								}, 500);
							}
						});
			}
		});
		// Tapping the second tip opens the same coordinate input.
		plotAreaTip2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_input_coord_group.callOnClick();
			}
		});

		// 切换点模式
		iv_switch_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
					return;
				}
				clear();
				setData(TYPE_POINT);
			}
		});

		// 调整
		iv_adjust.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!iv_adjust.isSelected()) {

					if ((polygons == null || polygons.size() == 0)
							&& m_pointList.size() == 0) {
						String wkt = null;
						int source = 0;
						// In gcj02 mode shapeG is used if present and is already in display
						// coordinates (source 1). Otherwise shape1 or shape is taken as WGS84
						// (source 0) and each vertex is converted with gps84ToGcj02 below.
						if (mApp.is_gcj02) {
							if (!TextUtils.isEmpty(gallery.getShapeG())) {
								wkt = gallery.getShapeG();
								source = 1;
							} else {
								if (isShape1) {
									wkt = gallery.getShape1();
									source = 0;
								} else {
									wkt = gallery.getShape();
									source = 0;
								}
							}
						} else {
							if (isShape1) {
								wkt = gallery.getShape1();
								source = 0;
							} else {
								wkt = gallery.getShape();
								source = 0;
							}
						}

						if (TextUtils.isEmpty(wkt)) {
							ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
							return;
						}
						// The WKT is turned into WKB and parsed with WKBReader; any read failure
						// shows the error and leaves adjust mode off.
						byte[] wkbFromWkt = GeometryUtil.getWkbFromWkt(wkt);
						WKBReader wkbReader = new WKBReader();

						Geometry geometry = null;
						try {
							geometry = wkbReader.read(wkbFromWkt);
						} catch (Exception e) {
							ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());

							return;
						}
						String geometryType = geometry.getGeometryType();
						if (geometryType.equalsIgnoreCase("Polygon")) {
							ArrayList<GeoPoint> geoPointList = MapUtil
									.getGeoPointList(geometry);
							ArrayList<GeoPoint> points = null;
							if (geoPointList != null && geoPointList.size() > 0) {
								if (mApp.is_gcj02 && source == 0) {
									points = new ArrayList<>();
									for (GeoPoint point : geoPointList) {
										GeoPoint geoPoint = GCJ02Util
												.gps84ToGcj02Geo(point);
										points.add(geoPoint);
									}
								} else {
									points = geoPointList;
								}
							}

							// All but the last GeoPoint of the ring are fed through clickMap,
							// which rebuilds the lines and labels as for taps. A single Polygon
							// stays as the ring in progress.
							if (points != null && points.size() > 0) {
								for (int i = 0; i < points.size() - 1; i++) {
									GeoPoint point = points.get(i);
									clickMap(PubDef.GeoPointToMapPos84(point));
								}
							}
						} else if (geometryType.equalsIgnoreCase("MultiPolygon")) {
							MultiPolygon multiPolygon = (MultiPolygon) geometry;
							int size = multiPolygon.getNumGeometries();
							for (int i = 0; i < size; i++) {
								Geometry geometryN = multiPolygon.getGeometryN(i);
								ArrayList<GeoPoint> geoPointList = MapUtil
										.getGeoPointList(geometryN);
								ArrayList<GeoPoint> points = null;
								if (geoPointList != null
										&& geoPointList.size() > 0) {
									if (mApp.is_gcj02 && source == 0) {
										points = new ArrayList<>();
										for (GeoPoint point : geoPointList) {
											GeoPoint geoPoint = GCJ02Util
													.gps84ToGcj02Geo(point);
											points.add(geoPoint);
										}
									} else {
										points = geoPointList;
									}
								}

								if (points != null && points.size() > 0) {
									for (int j = 0; j < points.size() - 1; j++) {
										GeoPoint point = points.get(j);
										clickMap(PubDef.GeoPointToMapPos84(point));
									}
									savePolygon();
								}
							}
						}
					}
					// The move pad replaces the adjust button, tips, coordinate input and layer
					// switch until it is closed.
					iv_adjust.setSelected(true);
					ly_view_move.setVisibility(View.VISIBLE);
					iv_adjust.setVisibility(View.GONE);
					plotAreaTip.setVisibility(View.GONE);
					plotAreaTip2.setVisibility(View.GONE);
					iv_input_coord_group.setVisibility(View.GONE);
					plotAreaIvLayer.setVisibility(View.GONE);

					// 监听点的点击事件
					m_layerPoint
							.setVectorElementEventListener(new VectorElementEventListener() {
								@Override
								public boolean onVectorElementClicked(
										VectorElementClickInfo info) {
									VectorElement vectorElement = info
											.getVectorElement();
									// The clicked element's centre is converted back to lon/lat
									// and matched to a stored vertex by comparing
									// MapPos.toString() texts, so the positions must render
									// identically for the vertex to be found.
									com.garralin.mobile.geometry.Geometry geometry = vectorElement
											.getGeometry();
									MapPos pos = m_proj.toWgs84(geometry
											.getCenterPos());
									// 点在点集合中点击
									if (POINTIN == POINT_IN_POINTLIST) {
										if (selectIndex != -1) {
											Point point;
											if (m_points.size() > 0
													&& selectIndex == m_points
													.size() - 1) {
												point = new Point(
														m_proj.fromWgs84(selectMapPos),
														lastPointStyle);
											} else {
												point = new Point(
														m_proj.fromWgs84(selectMapPos),
														pointStyle);
											}
											m_vdsPoint.remove(selectPoint);
											m_points.remove(selectIndex);
											m_vdsPoint.add(point);
											m_points.add(selectIndex, point);
										}
									} else if (POINTIN == POINT_IN_POLYGONS && polygons != null
											&& polygons.size() > 0) {
										PlotPolygon plotPolygon = polygons.get(polygonKey);
										if (selectIndex != -1) {
											Point point;
											if (plotPolygon.getPoints().size() > 0
													&& selectIndex == plotPolygon.getPoints().size() - 1) {
												point = new Point(
														m_proj.fromWgs84(selectMapPos),
														lastPointStyle);
											} else {
												point = new Point(
														m_proj.fromWgs84(selectMapPos),
														pointStyle);
											}
											m_vdsPoint.remove(selectPoint);
											plotPolygon.getPoints().remove(selectIndex);
											m_vdsPoint.add(point);
											plotPolygon.getPoints().add(selectIndex, point);
										}
									}

									// The ring in progress is searched first. Only when no vertex
									// there matches are the finished polygons scanned, and the
									// first matching position wins.
									POINTIN = DEFAULT;
									for (int i = 0; i < m_pointList.size(); i++) {
										MapPos mapPos = m_pointList.get(i);
										String s1 = pos.toString();
										String s2 = mapPos.toString();
										if (s1.equals(s2)) {
											POINTIN = POINT_IN_POINTLIST;
											selectIndex = i;
											selectMapPos = m_pointList.get(selectIndex);
											selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
											m_vdsPoint.remove(vectorElement);
											m_points.remove(selectIndex);
											m_vdsPoint.add(selectPoint);
											m_points.add(selectIndex, selectPoint);
											break;
										}
									}
									// 点在集合多边形位置
									if (POINTIN != POINT_IN_POINTLIST
											|| selectPoint == null) {
										if (polygons != null
												&& polygons.size() != 0) {
											for (String id : polygons.keySet()) {
												PlotPolygon plotPolygon = polygons.get(id);
												List<MapPos> positions = plotPolygon.getPositions();
												for (int j = 0; j < positions.size(); j++) {
													MapPos mapPos = positions.get(j);
													if (pos.toString().equals(mapPos.toString())) {
														POINTIN = POINT_IN_POLYGONS;
														polygonKey = id;
														selectIndex = j;
														selectMapPos = positions.get(selectIndex);
														selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
														m_vdsPoint.remove(vectorElement);
														plotPolygon.getPoints().remove(selectIndex);
														m_vdsPoint.add(selectPoint);
														plotPolygon.getPoints().add(selectIndex, selectPoint);
														break;
													}
												}
											}
										}
									}
									return super
											.onVectorElementClicked(info);
								}
							});

					// 点击地图不进行加点操作
					mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
						@Override
						public void onClick(MapPos clickPos) {
						}
					});
				}
			}
		});

		// 上下左右event
		ly_view_move.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Closing adjust mode brings back the hidden controls, except tips the user closed, and
		// returns the selected vertex to its normal style. It also resets the selection and
		// POINTIN and reinstalls a plain point-layer listener and the clickMap tap handler.
		iv_move_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_adjust.setSelected(false);
				ly_view_move.setVisibility(View.GONE);
				iv_adjust.setVisibility(View.VISIBLE);
				if (!isGoneTipView){
					plotAreaTip.setVisibility(View.VISIBLE);
				}

				if (!isGoneTipView2) {
					plotAreaTip2.setVisibility(View.VISIBLE);
				}
				iv_input_coord_group.setVisibility(View.VISIBLE);
				plotAreaIvLayer.setVisibility(View.VISIBLE);
				// 释放移动时选择的点
				if (POINTIN == POINT_IN_POINTLIST) {
					if (selectIndex != -1) {
						Point point;
						if (m_points.size() > 0
								&& selectIndex == m_points
								.size() - 1) {
							point = new Point(
									m_proj.fromWgs84(selectMapPos),
									lastPointStyle);
						} else {
							point = new Point(
									m_proj.fromWgs84(selectMapPos),
									pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_points.remove(selectIndex);
						m_vdsPoint.add(point);
						m_points.add(selectIndex, point);
						selectIndex = -1;
						selectMapPos = null;
						selectPoint = null;
						POINTIN = DEFAULT;
					}
				} else if (POINTIN == POINT_IN_POLYGONS) {
					if (selectIndex != -1) {
						PlotPolygon plotPolygon = polygons.get(polygonKey);
						List<Point> points = plotPolygon.getPoints();
						Point point;
						if (points.size() > 0
								&& selectIndex == points.size() - 1) {
							point = new Point(
									m_proj.fromWgs84(selectMapPos),
									lastPointStyle);
						} else {
							point = new Point(
									m_proj.fromWgs84(selectMapPos),
									pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_vdsPoint.add(point);
						points.remove(selectIndex);
						points.add(selectIndex, point);
						selectIndex = -1;
						selectMapPos = null;
						selectPoint = null;
						POINTIN = DEFAULT;
					}
				}
				// 重置点的点击事件
				m_layerPoint
						.setVectorElementEventListener(new VectorElementEventListener() {
							@Override
							public boolean onVectorElementClicked(
									VectorElementClickInfo info) {
								return super
										.onVectorElementClicked(info);
							}
						});
				// 重置地图点击事件
				mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
					@Override
					public void onClick(MapPos clickPos) {
						clickMap(clickPos);
					}
				});
			}
		});
		// Each arrow moves the selected vertex once on ACTION_DOWN. After that, each ACTION_MOVE
		// moves it again once the press has lasted over 500 ms: a MOVE at 300 ms does nothing, one
		// at 650 ms moves again. Direction 1 is north.
		iv_move_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(1);
						long eventTime = event.getEventTime();
						if (!iv_move_top.isSelected()) {
							iv_move_top.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						long eventTime1 = event.getEventTime();
						if (eventTime1 - downTime > 500) {
							movePoint(1);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_top.setSelected(false);
						break;
				}
				return true;
			}
		});
		// Same press handling as the top arrow with direction 2, south.
		iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(2);
						long eventTime = event.getEventTime();
						if (!iv_move_bottom.isSelected()) {
							iv_move_bottom.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						long eventTime1 = event.getEventTime();
						if (eventTime1 - downTime > 500) {
							movePoint(2);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_bottom.setSelected(false);
						break;
				}
				return true;
			}
		});
		// Same press handling with direction 3, west; the longitude step depends on the vertex's
		// latitude.
		iv_move_left.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(3);
						long eventTime = event.getEventTime();
						if (!iv_move_left.isSelected()) {
							iv_move_left.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						long eventTime1 = event.getEventTime();
						if (eventTime1 - downTime > 500) {
							movePoint(3);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_left.setSelected(false);
						break;
				}
				return true;
			}
		});
		// Same press handling with direction 4, east.
		iv_move_right.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(4);
						long eventTime = event.getEventTime();
						if (!iv_move_right.isSelected()) {
							iv_move_right.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						long eventTime1 = event.getEventTime();
						if (eventTime1 - downTime > 500) {
							movePoint(4);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_right.setSelected(false);
						break;
				}
				return true;
			}
		});
	}

	// 检查是否勾绘多边形
	private boolean checkIsPolygon() {
		if (m_pointList.size() < 3) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
			return false;
		}
		if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
			return false;
		}
		return true;
	}

	/**
	 * Finishes drawing and sends the range. In polygon mode an empty current ring is accepted when
	 * finished polygons exist, and a non-empty one must be valid. In point mode a circle is
	 * generated around the map focus position. The shared centre is then checked against the
	 * gallery's photos before saveWKTAndSendCloud runs.
	 */
	private void finishAndSendCloud() {
		ArrayList<MapPos> mLstSelObjGeom = new ArrayList<MapPos>();
		if (mType == TYPE_POLYGON) {
			mLstSelObjGeom = m_pointList;
			if (mLstSelObjGeom.size() == 0) {
				if (polygons == null || polygons.size() == 0) {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}
			} else {
				if (mLstSelObjGeom.size() < 3) {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}
				if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
					return;
				}
			}
		} else if (mType == TYPE_POINT) {
			// 以地图中心点为圆心生成圆形范围
			int[] location = new int[2];
			new_plot_point_center_iv.getLocationOnScreen(location);

			LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
			GeoPoint start = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));

			// Radius in map units for a distance of 20 around the focus position, as computed by
			// getDistOnMap.
			float radius = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj,
					start, 20);

			MapPos center = mMapView.getFocusPos();
			// The angle steps by 2π/40 from one step up to 2π. x uses sin and y uses cos, so
			// points start just clockwise of north. Each map position is converted to lon/lat and
			// passed through GeoPoint before being stored.
			double du = Math.PI * 2 / 40;

			for (double i = du; i <= 2*Math.PI; i+=du) {
				MapPos mapPos = new MapPos(center.getX() + radius * Math.sin(i), center.getY() + radius * Math.cos(i));
				GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
				MapPos mapPos1 = PubDef.GeoPointToMapPos84(geoPoint);
				mLstSelObjGeom.add(mapPos1);
			}
		}

		// The centre covers the current ring plus every finished polygon, so the photo distance
		// check applies to the whole range being saved.
		List<MapPos> focusPos = new ArrayList<>();
		focusPos.addAll(mLstSelObjGeom);
		if (polygons != null && polygons.size() > 0) {
			for (String id : polygons.keySet()) {
				List<MapPos> positions = polygons.get(id).getPositions();
				focusPos.addAll(positions);
			}
		}
		MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, focusPos);

		// In gcj02 mode the centre is converted with gps84ToGcj02 before it is compared with the
		// photo coordinates.
		if (mApp.is_gcj02) {
			centerPos = GCJ02Util.gps84ToGcj02(centerPos);
		}
		final MapPos finalCenterPos = centerPos;
		final List<Media> mediaList = new ArrayList<>();
		if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(
				gallery.getId(), mediaList, strErr)) {
			if (mediaList.size() != 0) {
				for (Media media : mediaList) {
					if (media.getType() == 1) {
						double mediaLon = media.getLon();
						double mediaLat = media.getLat();
						MapPos mediaPos = new MapPos(mediaLon, mediaLat);
						GeoPoint startPoint = PubDef
								.MapPos84ToGeoPoint(finalCenterPos);
						GeoPoint endPoint = PubDef.MapPos84ToGeoPoint(mediaPos);
						float distance = Spatialcalculate.toMeters(startPoint,
								endPoint);
						// As in addPlotAreaWKT, the first type-1 photo 1000 m or more away opens
						// the dialog, and saving waits for onOk.
						if (distance >= 1000) {// 1公里
							final ArrayList<MapPos> fmLstSelObjGeom = mLstSelObjGeom;
							showDialog(new onCheckListener() {
								@Override
								public void onOk() {
									saveWKTAndSendCloud(fmLstSelObjGeom);
								}

								@Override
								public void onReWrite() {
									if (plotAreaIvClear != null)
										plotAreaIvClear.callOnClick();
								}
							});
							return;
						}
					}
				}
			}
		} else {
			Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT)
					.show();
		}
		saveWKTAndSendCloud(mLstSelObjGeom);
	}

	// 检测提示框
	public interface onCheckListener {
		void onOk();

		void onReWrite();
	}

	// 检测提示框
	public AlertDialog showDialog(final onCheckListener listener) {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(
				R.layout.plot_area_tip_dialog_layout).create();
		alertDialog.show();
		TextView contentTv = (TextView) alertDialog.findViewById(R.id.content_tv);
		TextView okTv = (TextView) alertDialog.findViewById(R.id.ok_tv);
		TextView reWriteTv = (TextView) alertDialog.findViewById(R.id.reset_write_tv);

		contentTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");

		okTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk();
					alertDialog.dismiss();
				}
			}
		});

		reWriteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onReWrite();
					alertDialog.dismiss();
				}
			}
		});
		return alertDialog;
	}

	/**
	 * Writes a single polygon as saveWKTAndSendCloud does: shape or shape1 holds the WGS84 range and
	 * shapeG the gcj02 one, whichever of the two was drawn. The shape1 path only updates the modify
	 * time, while the other path saves the whole gallery. Both leave this screen only on success of
	 * the step they run.
	 */
	private void saveWKT(final List<MapPos> pointList) {
		float mzhmj = 0;
		mzhmj = (float) (Spatialcalculate.toAreaMapPos(pointList));
		float shareMu = (float) (mzhmj / 666.66);
		// An empty list writes nothing to the gallery and the screen stays open.
		if (pointList.size() != 0) {
			int size = pointList.size();
			Coordinate[] coordinate = new Coordinate[size + 1];
			for (int i = 0; i < pointList.size(); i++) {
				coordinate[i] = new Coordinate(pointList.get(i).getX(),
						pointList.get(i).getY());
			}
			coordinate[pointList.size()] = coordinate[0];
			GeometryFactory geometryFactory = new GeometryFactory();
			LinearRing shell = geometryFactory.createLinearRing(coordinate);
			com.vividsolutions.jts.geom.Polygon polygon = geometryFactory
					.createPolygon(shell, null);
			// 转换坐标系: gcj02模式下勾绘的范围存为shapeG，转换后的84范围存为shape(shape1)；否则转换后的范围存为shapeG
			List<MapPos> positionsG = new ArrayList<>();
			for (MapPos mapPos : pointList) {
				positionsG.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(mapPos) : GCJ02Util.gps84ToGcj02(mapPos));
			}
			com.vividsolutions.jts.geom.Polygon polygonG = getWktPolygonByPos(positionsG);
			gallery.setShapeG(mApp.is_gcj02 ? polygon.toText() : polygonG.toText());
			if (mApp.is_gcj02) {
				polygon = polygonG;
			}

			if (isShape1) {
				gallery.setShape1(polygon.toText());
			} else {
				// 更新 Gallery 的 shape
				gallery.setShape(polygon.toText());
				if (gallery.getGalleryType() == 908) {
					gallery.setTaskState(1);
				}
			}
			if (isShape1) {
				gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
				GalleryDao.getInstance(mContext).updateLastModifyTimeByID(
						gallery.getBizid(), gallery.getId(),
						gallery.getLastModifyTime(), strErr);

				mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(
						polygon.toText(), gallery.getShapeG(), isZd);
				mUiMgr.getDailyTaskPrjTbDetail().refreshNavIcon();
				backBtnClick();
			} else {
				if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(
						gallery, true, strErr)) {
					Toast.makeText(mContext,
							"地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT)
							.show();
				} else {
					// 地块范围修改同时修改云查询时间
					gallery.setLastModifyTime(String.valueOf(System
							.currentTimeMillis()));
					GalleryDao.getInstance(mContext)
							.updateLastModifyTimeByID(gallery.getBizid(),
									gallery.getId(), gallery.getLastModifyTime(),
									strErr);

					mUiMgr.getSnapDetail().refreshLayerDatas(polygon.toText());
					mUiMgr.getSnapDetail().refreshNavIcon();
					backBtnClick();
				}
			}
		}
	}

	/**
	 * 保存勾绘的多边形，并生成转换到另一坐标系的范围。
	 * gcj02模式下勾绘的范围存为shapeG，转换后的范围存为shape；否则勾绘的范围存为shape，转换后的范围存为shapeG。
	 */
	private void saveWKTAndSendCloud(final List<MapPos> pointList) {
		// shape holds the range in the coordinates it was drawn in and shapeG the converted one.
		// Both are WKT, since JTS geometries print WKT from toString.
		String shapeG = null; // 转换坐标系后的范围
		String shape = null; // 勾绘坐标系的范围

		GeometryFactory geometryFactory;
		// 本次勾绘的多边形
		com.vividsolutions.jts.geom.Polygon polygon;
		com.vividsolutions.jts.geom.Polygon polygonG; // 转换坐标系后的多边形
		List<MapPos> positionsG;
		// With a ring in progress and finished polygons, the output is a MultiPolygon with the
		// finished rings first, in Hashtable order, and the current ring last. For example two
		// finished rings plus the current one fill indexes 0 and 1, with the current ring at 2.
		// With no finished polygons, the current ring alone is written as a Polygon.
		if (pointList.size() != 0) {
			polygon = getWktPolygonByPos(pointList);

			positionsG = new ArrayList<>();
			if (mApp.is_gcj02){
				for (MapPos mapPos : pointList){
					MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
					positionsG.add(mapPos1);
				}
			}else{
				for (MapPos mapPos : pointList){
					MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
					positionsG.add(mapPos1);
				}
			}
			polygonG = getWktPolygonByPos(positionsG);

			com.vividsolutions.jts.geom.Polygon[] polygonsList = null;
			com.vividsolutions.jts.geom.Polygon[] polygonGsList = null;
			if (polygons != null && polygons.size() != 0) {
				polygonsList = new com.vividsolutions.jts.geom.Polygon[polygons
						.size() + 1];
				polygonGsList = new com.vividsolutions.jts.geom.Polygon[polygons
						.size() + 1];
				Iterator<Map.Entry<String, PlotPolygon>> iterator = polygons
						.entrySet().iterator();
				int index = 0;
				while (iterator.hasNext()) {
					Map.Entry<String, PlotPolygon> next = iterator.next();
					PlotPolygon plotPolygon = next.getValue();
					polygonsList[index] = getWktPolygonByPos(plotPolygon.getPositions());

					// 转换坐标系
					List<MapPos> positions = new ArrayList<>();
					if (mApp.is_gcj02){
						for (MapPos mapPos : plotPolygon.getPositions()){
							MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
							positions.add(mapPos1);
						}
					}else{
						for (MapPos mapPos : plotPolygon.getPositions()){
							MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
							positions.add(mapPos1);
						}
					}
					polygonGsList[index]=getWktPolygonByPos(positions);
					index++;
				}

				polygonsList[polygonsList.length - 1] = polygon;
				geometryFactory = new GeometryFactory();
				MultiPolygon multiPolygon = geometryFactory
						.createMultiPolygon(polygonsList);
				shape = multiPolygon.toString();

				polygonGsList[polygonsList.length - 1] = polygonG;
				MultiPolygon multiPolygonG = geometryFactory.createMultiPolygon(polygonGsList);
				shapeG = multiPolygonG.toString();

			} else {
				shape = polygon.toString();
				shapeG = polygonG.toString();
			}
		} else {
			if (this.polygons.size() == 1) {
				Iterator<Map.Entry<String, PlotPolygon>> iterator = polygons.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, PlotPolygon> next = iterator.next();
					PlotPolygon plotPolygon = next.getValue();
					polygon = getWktPolygonByPos(plotPolygon.getPositions());
					shape = polygon.toString();

					// 转换坐标系
					positionsG = new ArrayList<>();
					if (mApp.is_gcj02){
						for (MapPos mapPos : plotPolygon.getPositions()){
							MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
							positionsG.add(mapPos1);
						}
					}else{
						for (MapPos mapPos : plotPolygon.getPositions()){
							MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
							positionsG.add(mapPos1);
						}
					}
					polygonG = getWktPolygonByPos(positionsG);
					shapeG = polygonG.toString();
				}
			} else {
				geometryFactory = new GeometryFactory();
				com.vividsolutions.jts.geom.Polygon[] polygonsList = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
				com.vividsolutions.jts.geom.Polygon[] polygonGsList = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
				Iterator<Map.Entry<String, PlotPolygon>> iterator = polygons.entrySet().iterator();
				int index = 0;
				while (iterator.hasNext()) {
					Map.Entry<String, PlotPolygon> next = iterator.next();
					PlotPolygon plotPolygon = next.getValue();
					polygonsList[index] = getWktPolygonByPos(
							plotPolygon.getPositions());
                    // 转换坐标系
					positionsG = new ArrayList<>();
					if (mApp.is_gcj02){
						for (MapPos mapPos : plotPolygon.getPositions()){
							MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
							positionsG.add(mapPos1);
						}
					}else{
						for (MapPos mapPos : plotPolygon.getPositions()){
							MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
							positionsG.add(mapPos1);
						}
					}
					polygonGsList[index] = getWktPolygonByPos(positionsG);
					index++;
				}
				MultiPolygon multiPolygon = geometryFactory.createMultiPolygon(polygonsList);
				shape = multiPolygon.toString();

				MultiPolygon multiPolygonG = geometryFactory.createMultiPolygon(polygonGsList);
				shapeG = multiPolygonG.toString();
			}
		}

		if (mApp.is_gcj02) {
			// 勾绘的gcj02范围
			gallery.setShapeG(shape);
			// 转换后的84范围
			if (isShape1) {
				gallery.setShape1(shapeG);
			} else {
				gallery.setShape(shapeG);
				if (gallery.getGalleryType() == 908) {
					gallery.setTaskState(1);
				}
			}
		} else {
			// 84
			if (isShape1) {
				gallery.setShape1(shape);
			} else {
				gallery.setShape(shape);
				if (gallery.getGalleryType() == 908) {
					gallery.setTaskState(1);
				}
			}
			// gcj02
			gallery.setShapeG(shapeG);
		}

		// 在线且有网络时发送云查询，否则只保存
		if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext) && !isZd) {
			sendCloudQuery(gallery);
		} else {
			saveGalleryAndRefresh(gallery);
		}
	}

	/**
	 * Builds one request per configured cloud service from the saved WGS84 range and registers
	 * each with the server in the background. The result consumer stores the services, saves the
	 * gallery and returns to the detail screen, while the error consumer falls back to a local
	 * save. With no services, the gallery is saved locally right away.
	 */
	private void sendCloudQuery(final Gallery gallery) {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		// 获取服务列表
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp
				.getCloudNodeList());
		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, mContext.getResources()
					.getString(R.string.no_cloud_query_item_tips));
			saveGalleryAndRefresh(gallery);
			return;
		}

		String geometry = null;
		if (isShape1) {
			geometry = gallery.getShape1();
		} else {
			geometry = gallery.getShape();
		}

		// The range is parsed from WKT and written as WKB; a parse failure shows the message and
		// returns without saving the gallery.
		WKTReader wktReader = new WKTReader();// Convert WKT to WKB
		WKBWriter wkbWriter = new WKBWriter();
		Geometry geometry2;
		byte[] shape = null;// WKB
		try {
			geometry2 = wktReader.read(geometry);
			shape = wkbWriter.write(geometry2);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext,
					"获取多边形信息失败：" + e.getMessage());
			return;
		}

		if (geometry2 == null) {
			ToastUtil.showMsg(mContext, "获取多边形失败");
			return;
		}

		double centerLat = 0;
		double centerLon = 0;
		int size = 0;
		ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry2);
		if (geoPointList != null) {
			size = geoPointList.size();
		}
		// The centre averages the GeoPoints' integer microdegree values in long arithmetic,
		// dividing by the count before scaling by 1e6. For example 39900000 and 39900003 sum to
		// 79800003, which divided by 2 gives 39900001, that is 39.900001.
		if (size != 0) {
			long latTotal = 0;
			long lonTotal = 0;
			for (GeoPoint point : geoPointList) {
				latTotal += point.mLat;
				lonTotal += point.mLon;

			}
			centerLat = latTotal / size / 1e6;
			centerLon = lonTotal / size / 1e6;
		}
		// The area is converted to mu by dividing by 666.6666 and kept to 10 decimals with
		// rounding mode 4, BigDecimal's half-up. The radius sent is sqrt(mu / π), so 3.1415926536
		// mu gives a radius of 1.0.
		double mzhmj = MapUtil.getArea(geometry);
		BigDecimal b = new BigDecimal(mzhmj / 666.6666);
		BigDecimal mj = b.setScale(10, 4);

		String _requestId = UUID.randomUUID().toString();

		String _requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		// Every service gets its own fresh id but shares one requestId and request time. The
		// requestId is also stored on the gallery so records can be linked.
		for (CloudService cloudService : cloudServices) {
			cloudService.id = UUID.randomUUID().toString();
			cloudService.requestId = _requestId;
			cloudService.bh = "";

			if (PhoneUtil.isPad(mContext)) {
				cloudService.picWidth = 530;
				cloudService.picHeight =  426;
			}
			cloudService.type = 2;
			cloudService.isCoorTrans = 0;
			cloudService.wkt = geometry2.toText();
			cloudService.shape = shape;
			cloudService.mj = mj.doubleValue();
			cloudService.radius = (float) Math.sqrt(Float.parseFloat(String
					.valueOf(mj)) / Math.PI);

			cloudService.centerLat = centerLat * 1.0;
			cloudService.centerLon = centerLon * 1.0;
			cloudService.requestTime = _requestTime;
			cloudService.mod = CloudMod.Gallery.getValue();
			cloudService.typeMark = 0;
		}
		gallery.setRequestId(_requestId);
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("请稍后...");
		mProgressDialog.show();
        // For each service the request is registered with the server. The first failure emits
        // onError with strErr and stops the loop, so no onNext follows. On success the region
        // fields are filled, any local row under the pre-assigned id is deleted, and the id is
        // replaced with the one the server returned. The chain is composed with
        // RxJavaUtil.transformerToMain before the consumers, which show dialogs and update views.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> subscriber) {
                boolean add=true;
                for (CloudService cloudService : cloudServices) {
                    String nodeXmlContent = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                            cloudService.id,
                            cloudService.nodeId,
                            cloudService.requestId,
                            cloudService.tag,
                            cloudService.typeMark,
                            cloudService.bh,
                            nodeXmlContent,
                            cloudService.centerLon,
                            cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode, strLocationName,
                            returnId, strErr);

                    if (!m_bResult) {
                        add=false;
                        subscriber.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                    // 更新名称
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(),
                                    countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // check existence first
                    if (CloudDbManager.getInstance(mContext)
                            .isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(
                                cloudService.id, strErr);
                    }
                    // 使用云查询返回的ID
                    cloudService.id = returnId.toString();
                }

                if (add) {
                    subscriber.onNext(cloudServices);
                    subscriber.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain())
				.subscribe(new Consumer<List<CloudService>>() {

					@Override
					public void accept(List<CloudService> list) {
						// Each service is stored with state 0; a service that fails to insert is
						// skipped, and the others are still saved.
						for (CloudService cloudService : list) {
							cloudService.state = 0;
							// 保存到数据库
							if (!CloudDbManager.getInstance(mContext)
									.addNewCloudToDb(cloudService, strErr)) {
								continue;
							}
						}

						mProgressDialog.dismiss();

						// show
						final SuccessDialog successDialog = new SuccessDialog(mContext);
						successDialog.setCancelable(false);
						successDialog.setCanceledOnTouchOutside(false);
						successDialog.show();

						Observable.timer(3000, TimeUnit.MILLISECONDS)
								.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
							@Override
							public void accept(Long aLong) {
								successDialog.dismiss();
							}
						});

						// 保存
						boolean _bInsert = true;

						// The gallery is written to the table that matches its concrete type, and
						// for TaskXcJgTb also its bizid. A failed insert is only logged and does
						// not stop the flow.
						if (gallery instanceof TaskXcJgTb) {
							if (gallery.getBizid().equals("3")) {
								_bInsert = GalleryDao.getInstance(mContext)
										.insertRcxcTb((TaskXcJgTb) gallery,
												strErr);
							} else if (gallery.getBizid().equals("4")) {
								_bInsert = GalleryDao.getInstance(mContext)
										.insertXmjgTb((TaskXcJgTb) gallery,
												strErr);
							}
						} else if (gallery instanceof TaskWjbsTb) {
							_bInsert = GalleryDao.getInstance(mContext)
									.saveWjbsTb((TaskWjbsTb) gallery, strErr);
						} else if (gallery instanceof TaskXfjbTb) {
							_bInsert = GalleryDao.getInstance(mContext)
									.insertXfjbTb((TaskXfjbTb) gallery, strErr);
						} else {
							_bInsert = GalleryDao.getInstance(mContext)
									.insertYbrwTbToDb(gallery, strErr);
						}

						if (!_bInsert) {
							Log.e("haha",
									"accept: " + String.valueOf(strErr));
						}

						// 发送云查询后更新图斑调查状态
						if (gallery.getTaskState() == 2) {
							if (!GalleryDao.getInstance(mContext)
									.changeTaskTbStateFromApplied(
											gallery.getId(),
											gallery.getBizid(), strErr)) {
								Log.e("haha", "修改图斑调查状态失败: "
										+ String.valueOf(strErr));
							} else {
								// 更改内存状态
								gallery.setTaskState(3);
							}
						}

						// 更新galleyr
						gallery.setLastModifyTime(String.valueOf(System
								.currentTimeMillis()));
						if (!GalleryDao
								.getInstance(mContext)
								.updateLastModifyTimeByID(gallery.getBizid(),
										gallery.getId(),
										gallery.getLastModifyTime(), strErr)) {
							Log.e("haha",
									"accept: " + String.valueOf(strErr));
						}

						// show
						final SuccessDialog successDialog1 = new SuccessDialog(
								mContext, String.valueOf(15));
						successDialog1.setCancelable(false);
						successDialog1.setCanceledOnTouchOutside(false);
						successDialog1.show();

						// After the second success dialog closes (3.5 s), the range is chosen as
						// shape when bizid is empty, else shape1. The matching detail screen is
						// refreshed and the screen is left, except when saveOrUpdateGallery fails.
						Observable.timer(3500, TimeUnit.MILLISECONDS)
								.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
							@Override
							public void accept(Long aLong) {
								successDialog1.dismiss();

								String shape3;
								if (TextUtils.isEmpty(gallery.getBizid())) {
									shape3 = gallery.getShape();
								} else {
									shape3 = gallery.getShape1();
								}
								if (isShape1) {
									gallery.setLastModifyTime(String
											.valueOf(System.currentTimeMillis()));
									GalleryDao.getInstance(mContext)
											.updateLastModifyTimeByID(
													gallery.getBizid(),
													gallery.getId(),
													gallery.getLastModifyTime(),
													strErr);
									mUiMgr.getDailyTaskPrjTbDetail()
											.refreshLayerDatas(shape3, gallery.getShapeG(),  isZd);
									mUiMgr.getDailyTaskPrjTbDetail()
											.refreshNavIcon();
									mUiMgr.getDailyTaskPrjTbDetail()
											.resetCloudIcon();
									backBtnClick();
								} else {
									if (!GalleryDao
											.getInstance(mContext)
											.saveOrUpdateGallery(gallery, true,
													strErr)) {
										Toast.makeText(
												mContext,
												"地块范围保存失败"
														+ strErr.toString(),
												Toast.LENGTH_SHORT).show();
									} else {
										// 地块范围修改同时修改云查询时间
										gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
										GalleryDao.getInstance(mContext)
												.updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
										mUiMgr.getSnapDetail()
												.refreshLayerDatas(shape3);
										mUiMgr.getSnapDetail()
												.refreshNavIcon();
										mUiMgr.getSnapDetail()
												.resetCloudIcon();
										backBtnClick();
									}
								}
							}
						});
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(Throwable throwable) {
						mProgressDialog.dismiss();
						if (throwable.getMessage().contains("云查询权限范围")) {
							ToastUtil
									.showMsgInCenterLongLager(
											mContext,
											"请在您所在的辖区权限范围内操作",
											17);
						} else {
							// 显示错误提示
							ToastUtil.showMsgLongTime(mContext,
									throwable.getMessage());
						}
						saveGalleryAndRefresh(gallery);
					}
				});

	}

	/**
	 * Local save without cloud queries: the cloud and request ids are blanked, the gallery is
	 * written to its type's table, and the screen is left along the same shape1 or shape route as
	 * saveWKT. A TaskXcJgTb whose bizid is neither "3" nor "4" skips the table insert and counts
	 * as inserted.
	 */
	private void saveGalleryAndRefresh(Gallery gallery) {
		gallery.setCloudId("");
		gallery.setVipCloudId("");
		gallery.setRequestId("");
		String shape2;
		if (TextUtils.isEmpty(gallery.getBizid())) {
			shape2 = gallery.getShape();
		} else {
			shape2 = gallery.getShape1();
		}

		boolean _bInsert;

		if (gallery instanceof TaskXcJgTb) {
			if (gallery.getBizid().equals("3")) {
				_bInsert = GalleryDao.getInstance(mContext).insertRcxcTb(
						(TaskXcJgTb) gallery, strErr);
			} else if (gallery.getBizid().equals("4")) {
				_bInsert = GalleryDao.getInstance(mContext).insertXmjgTb(
						(TaskXcJgTb) gallery, strErr);
			} else {
				_bInsert = true;
			}
		} else if (gallery instanceof TaskWjbsTb) {
			_bInsert = GalleryDao.getInstance(mContext).saveWjbsTb(
					(TaskWjbsTb) gallery, strErr);
		} else if (gallery instanceof TaskXfjbTb) {
			_bInsert = GalleryDao.getInstance(mContext).insertXfjbTb(
					(TaskXfjbTb) gallery, strErr);
		} else {
			_bInsert = GalleryDao.getInstance(mContext).insertYbrwTbToDb(
					gallery, strErr);
		}

		if (!_bInsert) {
			Log.e("haha", "accept: " + String.valueOf(strErr));
		}
		if (isShape1) {
			gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
			GalleryDao.getInstance(mContext).updateLastModifyTimeByID(
					gallery.getBizid(), gallery.getId(),  gallery.getLastModifyTime(), strErr);

			mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(shape2, gallery.getShapeG(),  isZd);
			mUiMgr.getDailyTaskPrjTbDetail().refreshNavIcon();
			mUiMgr.getDailyTaskPrjTbDetail().resetCloudIcon();
			backBtnClick();
		} else {
			if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery,
					true, strErr)) {
				Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				// 地块范围修改同时修改云查询时间
				gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
				GalleryDao.getInstance(mContext).updateLastModifyTimeByID(
						gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);

				mUiMgr.getSnapDetail().refreshLayerDatas(shape2);
				mUiMgr.getSnapDetail().refreshNavIcon();
				mUiMgr.getSnapDetail().resetCloudIcon();
				backBtnClick();
			}
		}
	}

	/**
	 * Moves the ring in progress into the finished map under a new UUID, which is also set as the
	 * delete marker's "ID". Positions are copied as new MapPos objects without z. The delete
	 * marker is built before the ring is cleared because it needs the ring's vertices. Afterwards
	 * the ring and all sources are emptied and every finished polygon is redrawn.
	 */
	private void savePolygon() {
		List<MapPos> mapPosList = new ArrayList<>();

		for (MapPos mapPos : m_pointList) {
			mapPosList.add(new MapPos(mapPos.getX(), mapPos.getY()));
		}

        Polygon mediaPolygon=MapUtil.getPolygon(m_proj, mapPosList,polygonStyle);

		if (polygons == null) {
			polygons = new Hashtable<>();
		}
		List<Line> lines = new ArrayList<>();
		for (Line l : m_lines) {
			lines.add(l);
		}
		List<Text> texts = new ArrayList<>();
		for (Text t : m_texts) {
			texts.add(t);
		}
		List<Point> points = new ArrayList<>();
		for (Point p : m_points) {
			points.add(p);
		}
		Text textOverlay = getTextOverlay(mapPosList);
		String id = UUID.randomUUID().toString();

		Marker polygonDeleteIv = addPolygonDeleteIv();
		polygonDeleteIv.setMetaDataElement("ID", new Variant(id));

		PlotPolygon plotPolygon = new PlotPolygon(id,mediaPolygon, lines, texts,
				points, textOverlay, mapPosList, polygonDeleteIv);
		polygons.put(id, plotPolygon);
		m_vdsPolygon.clear();
		m_vdsPoint.clear();
		m_vdsLine.clear();
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts.clear();
		refreashGWMultiPolygons(polygons);
	}

	// 撤销最后一个点
	private void revoke() {
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			changeNormalPointToLast();
		}
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if (m_texts != null && m_texts.size() > 0) {
			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		if (m_texts != null && m_texts.size() > 0) {
			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}

		if (m_pointList != null && m_pointList.size() > 2){
			MapPos firstPointPos = m_pointList.get(0);
			MapPos currentPos = m_pointList.get(m_pointList.size() - 1);
			Line line = MapUtil.getLine(m_proj, firstPointPos, currentPos, lineStyle);
			Text text = getText(firstPointPos, currentPos);
			m_lines.add(line);
			m_texts.add(text);
		}
		// As in clickMap, the whole scene is cleared and redrawn; the fill and area label return
		// only while three or more points remain.
		m_vdsPolygon.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();
		refreashGWMultiPolygons(polygons);

		for (Point p : m_points) {
			m_vdsPoint.add(p);
		}

		for (Line l : m_lines) {
			m_vdsLine.add(l);
		}

		for (Text t : m_texts) {
			m_vdsLine.add(t);
		}

		if (m_pointList.size() >= 3) {
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);

			if (m_polygon != null)
				m_vdsPolygon.add(m_polygon);

			addTextOverlay();
		}
	}

	// 隐藏
	@Override
	public void hiddenLayout() {
		if (mPlotAreaLayout != null) {
			mPlotAreaLayout.setVisibility(View.GONE);
		}
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPoint);
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerLine);
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
		}
		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
	}

	// 是否可见
	@Override
	protected boolean isVisible() {
		return mPlotAreaLayout != null
				&& mPlotAreaLayout.getVisibility() == View.VISIBLE;
	}

	// set gallery
	public void setData(Gallery gallery) {
		isShape1 = false;
		this.gallery = gallery;

		mType = TYPE_POLYGON;
		plotAreaOperate.setVisibility(View.VISIBLE);
		new_plot_point_center_iv.setVisibility(View.GONE);
		// 初始化线 多边形 文本 等
		initGeometryStyle();
		// 初始化数据图层
		initLayer();

		// 重置移动时的数据
		iv_adjust.setVisibility(View.VISIBLE);
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;

		// 显示tipview
		isGoneTipView = false;
		isGoneTipView2 = false;
	}

	// set gallery 任务
	public void setData(Gallery gallery, boolean isShape) {
		this.isShape1 = isShape;
		this.gallery = gallery;

		mType = TYPE_POLYGON;
		plotAreaOperate.setVisibility(View.VISIBLE);

		// 初始化线 多边形 文本 等
		initGeometryStyle();
		// 初始化数据图层
		initLayer();

		new_plot_point_center_iv.setVisibility(View.GONE);
		// 重置移动时的数据
		iv_adjust.setVisibility(View.VISIBLE);
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		// 显示tipview
		isGoneTipView = false;
		isGoneTipView2 = false;
	}

	/**
	 * Sets the area unit and isZd, then starts drawing through the two-argument overload.
	 * destroyLayout resets both flags to false.
	 */
	public void setData(Gallery gallery, boolean isShape, boolean isLz, boolean isZd) {
		this.isLz = isLz;
		this.isZd = isZd;
		setData(gallery,isShape);
	}

	//点类型点击事件
	private void setData(final int type) {
		mType = type;
		if (mType == TYPE_POINT) {
			plotAreaOperate.setVisibility(View.GONE);
			iv_adjust.setVisibility(View.GONE);
			new_plot_point_center_iv.setVisibility(View.VISIBLE);

			if (myLocationOverlay == null) {
				myLocationOverlay = mApp.getMyLocationOverlay();
			}
			GeoPoint myLocationGeoPoint = myLocationOverlay.getGeoPoint();
			if (myLocationGeoPoint != null && myLocationGeoPoint.getLatitudeE6() != 0
					&& myLocationGeoPoint.getLongitudeE6() != 0) {
				long currentTimeMillis = System.currentTimeMillis();
				if (currentTimeMillis
						- myLocationOverlay.getLastGarralinTime() > 1 * 60 * 1000) {
					ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
				}
				((MainActivity) mContext).getMapView().setFocusPos(
						m_proj.fromWgs84(PubDef.GeoPointToMapPos84(myLocationGeoPoint)), .5f);
			} else {
				if (mApp.getMyAccount() != null) {
					if (mApp.getMyAccount().dCenterLon > 0
							&& mApp.getMyAccount().dCenterLat > 0) {
						GeoPoint geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6),
								(int) (mApp.getMyAccount().dCenterLon * 1e6));
						((MainActivity) mContext).getMapView().setFocusPos(
								m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), .5f);
					}
				}
			}
		}
	}

	// 切换底图弹窗
	private void showPopLayer(View view) {
		// Shows the base-map switch as a drop-down offset 136 dp to the left of the anchor. The
		// background drawable together with outside-touchable lets taps outside dismiss the popup,
		// and the interceptor returns false so touches are handled normally.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.layersswitch_layout, null);
		final PopupWindow popup = new PopupWindow(v,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		initLayerSwitch(popup, v);
		popup.setTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
		// 动画效果
		popup.setAnimationStyle(R.style.AnimationAlpha);
		popup.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);
	}

	private void initLayerSwitch(final PopupWindow popup, View v) {
		final RelativeLayout vectorItem = (RelativeLayout) v
				.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout imageItem = (RelativeLayout) v
				.findViewById(R.id.layerSwitch_image);
		final RelativeLayout offlineItem = (RelativeLayout) v
				.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout googleItem = (RelativeLayout) v
				.findViewById(R.id.layerSwitch_google);
		final RelativeLayout streetItem = (RelativeLayout) v
				.findViewById(R.id.layerSwitch_google_street);
		ImageView iv_showwp_switch = (ImageView) v
				.findViewById(R.id.user_showwp_switch);

		// The current map type from MainActivity marks one item: 2 vector, 1 online image, 4
		// offline image, 6 google, or the street type constant.
		if (((MainActivity) mContext).getMapType() == 2) {
			vectorItem.setSelected(true);
			imageItem.setSelected(false);
			offlineItem.setSelected(false);
			googleItem.setSelected(false);
			streetItem.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 1) {
			vectorItem.setSelected(false);
			imageItem.setSelected(true);
			offlineItem.setSelected(false);
			googleItem.setSelected(false);
			streetItem.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 4) {
			vectorItem.setSelected(false);
			imageItem.setSelected(false);
			offlineItem.setSelected(true);
			googleItem.setSelected(false);
			streetItem.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 6) {
			vectorItem.setSelected(false);
			imageItem.setSelected(false);
			offlineItem.setSelected(false);
			googleItem.setSelected(true);
			streetItem.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == RtcConstants.MAP_TYPE_GOOGLE_STREET) {
			vectorItem.setSelected(false);
			imageItem.setSelected(false);
			offlineItem.setSelected(false);
			googleItem.setSelected(false);
			streetItem.setSelected(true);
		}

		// Choosing a different base map clears the drawing before switching. Leaving the google or
		// street map sets mapTypeChanged, and then detail screens still in the stack reload their
		// layer data.
		vectorItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!vectorItem.isSelected()) {
					clear();
				}

				boolean mapTypeChanged = googleItem.isSelected()
						|| streetItem.isSelected();
				vectorItem.setSelected(true);
				imageItem.setSelected(false);
				offlineItem.setSelected(false);
				googleItem.setSelected(false);
				streetItem.setSelected(false);
				((MainActivity) mContext).showOnlineVectorMap();
				popup.dismiss();
				if (mapTypeChanged){
					if (mUiMgr.getDailyTaskPrjTbDetail().isLayoutInStack()) {
						mUiMgr.getDailyTaskPrjTbDetail()
								.refreshLayerDatas(false);
					}
					if (mUiMgr.getSnapDetail().isLayoutInStack()) {
						mUiMgr.getSnapDetail().refreshLayerDatas(false);
					}
				}
			}
		});
		imageItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!imageItem.isSelected()) {
					clear();
				}
				boolean mapTypeChanged = googleItem.isSelected()
						|| streetItem.isSelected();
				vectorItem.setSelected(false);
				imageItem.setSelected(true);
				offlineItem.setSelected(false);
				googleItem.setSelected(false);
				streetItem.setSelected(false);

				((MainActivity) mContext).showOnlineImageMap();
				popup.dismiss();
				if (mapTypeChanged){
					if (mUiMgr.getDailyTaskPrjTbDetail().isLayoutInStack()) {
						mUiMgr.getDailyTaskPrjTbDetail()
								.refreshLayerDatas(false);
					}
					if (mUiMgr.getSnapDetail().isLayoutInStack()) {
						mUiMgr.getSnapDetail().refreshLayerDatas(false);
					}
				}
			}
		});
		offlineItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!offlineItem.isSelected()) {
					clear();
				}
				boolean mapTypeChanged = googleItem.isSelected()
						|| streetItem.isSelected();
				vectorItem.setSelected(false);
				imageItem.setSelected(false);
				offlineItem.setSelected(true);
				googleItem.setSelected(false);
				streetItem.setSelected(false);
				((MainActivity) mContext).showTdtOfflineImageMap();
				popup.dismiss();
				if (mapTypeChanged){
					if (mUiMgr.getDailyTaskPrjTbDetail().isLayoutInStack()) {
						mUiMgr.getDailyTaskPrjTbDetail()
								.refreshLayerDatas(false);
					}
					if (mUiMgr.getSnapDetail().isLayoutInStack()) {
						mUiMgr.getSnapDetail().refreshLayerDatas(false);
					}
				}

			}
		});
		// The google item only shows a message and leaves the map and the selection unchanged.
		googleItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToastUtil.showMsg(mContext, "该功能暂停使用！");
			}
		});
		streetItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!streetItem.isSelected()) {
					clear();
				}

				// For the street map the test is reversed: detail screens reload only when
				// switching in from a type other than google or street.
				boolean mapTypeChanged = !googleItem.isSelected()
						&& !streetItem.isSelected();
				vectorItem.setSelected(false);
				imageItem.setSelected(false);
				offlineItem.setSelected(false);
				googleItem.setSelected(false);
				streetItem.setSelected(true);

				((MainActivity) mContext).showGoogleStreetMap();
				popup.dismiss();

				if (mapTypeChanged){
					if (mUiMgr.getDailyTaskPrjTbDetail().isLayoutInStack()) {
						mUiMgr.getDailyTaskPrjTbDetail()
								.refreshLayerDatas(false);
					}
					if (mUiMgr.getSnapDetail().isLayoutInStack()) {
						mUiMgr.getSnapDetail().refreshLayerDatas(false);
					}
				}
			}
		});
	}

	// 加载UI
	private void initUI() {
		// Inflates the layout once and binds every view, then wires listeners through initClick.
		// It runs again only after destroyLayout has nulled the layout.
		mPlotAreaLayout = (ViewGroup) mInflater.inflate(
				R.layout.plot_area_layout, null);

		plotAreaBack = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_back);

		plotAreaTip = (CardView) mPlotAreaLayout
				.findViewById(R.id.plot_area_tip);

		plotAreaTipTv = (TextView) mPlotAreaLayout
				.findViewById(R.id.plot_area_tip_tv);

		plotAreaTipCloseIv = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_tip_close_iv);

		plotAreaIvLayer = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_iv_layer);

		new_plot_point_center_iv = (ImageView) mPlotAreaLayout
				.findViewById(R.id.new_plot_point_center_iv);

		plotAreaOperate = (LinearLayout) mPlotAreaLayout
				.findViewById(R.id.plot_area_operate);

		plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_iv_multipolygon);

		plotAreaIvRevoke = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_iv_revoke);

		plotAreaIvOk = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_iv_ok);

		plotAreaIvClear = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_iv_clear);

		plotAreaFinishBtn = (Button) mPlotAreaLayout
				.findViewById(R.id.plot_area_finish);

		plotAreaTipTv.setText("请点击地图绘制地块范围");

		plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
		plotAreaTipTv2 = (TextView) mPlotAreaLayout
				.findViewById(R.id.plot_area_tip_tv2);
		plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_tip_iv2);
		iv_input_coord_group = (ImageView) mPlotAreaLayout
				.findViewById(R.id.iv_input_coord_group);

		iv_adjust = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust);

		ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);
		iv_move_close = (ImageView) mPlotAreaLayout
				.findViewById(R.id.iv_move_close);
		iv_move_top = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_top);
		iv_move_bottom = (ImageView) mPlotAreaLayout
				.findViewById(R.id.iv_move_bottom);
		iv_move_left = (ImageView) mPlotAreaLayout
				.findViewById(R.id.iv_move_left);
		iv_move_right = (ImageView) mPlotAreaLayout
				.findViewById(R.id.iv_move_right);
		iv_switch_point = (ImageView) mPlotAreaLayout
				.findViewById(R.id.new_plot_switch_point_iv);
		// 工作区 and 自动加点 of the shared layout have no handler on this page
		((View) mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area).getParent()).setVisibility(View.GONE);
		((View) mPlotAreaLayout.findViewById(R.id.plot_area_iv_auto_add_point).getParent()).setVisibility(View.GONE);

		initClick();
	}

	// 初始化图层
	private void initLayer() {
		// Each call builds new data sources with a KD-tree index and adds new layers to the map.
		// Layers added later draw above earlier ones, so the order puts vertices over fills and
		// fills over lines.
		m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
		m_layerLine = new VectorLayer(m_vdsLine);
		m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
		m_pointList = new ArrayList<MapPos>();
		m_points = new ArrayList<Point>();
		m_lines = new ArrayList<Line>();
		m_texts = new ArrayList<Text>();
		mNewPolygonOverlay = new MapClickHandler();
		mNewPolygonOverlay.setEnabled(true);
		mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
			@Override
			public void onClick(MapPos clickPos) {
                clickMap(clickPos);
			}
		});
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // 单击交给勾绘处理，未处理时走默认逻辑
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (mNewPolygonOverlay.dispatchClick(m_proj.toWgs84(mapClickInfo.getClickPos()))) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });
	}

	// geometry style
	private void initGeometryStyle() {
		// Vertices are size-10 dots, the last vertex uses its own colour, the selected one a
		// size-30 bitmap, and edges a width-2 line. Area labels use 6 dp text, larger than the 4
		// dp length labels from getText.
		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(new Color(0xFFBD2828));
		pointStyleBuilder.setSize(10);
		pointStyle = pointStyleBuilder.buildStyle();

		PointStyleBuilder selectPointStyleB = new PointStyleBuilder();
		selectPointStyleB.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		selectPointStyleB.setSize(30);
		selectPointStyle=selectPointStyleB.buildStyle();

		PointStyleBuilder pointStyleBuilder1 = new PointStyleBuilder();
		pointStyleBuilder1.setColor(new Color(0xFF1AFA29));
		pointStyleBuilder1.setSize(10);
		lastPointStyle = pointStyleBuilder1.buildStyle();

		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xFF0000FF));
		lineStyle=lineStyleBuilder.buildStyle();

		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0x660066CC));
		polygonStyle = polygonStyleBuilder.buildStyle();

		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
		textStyleBuilder.setColor(new Color(0xFFFF0000));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyle = textStyleBuilder.buildStyle();
	}

	@Override
	protected void addLayout() {
		// Inflates on first use or after destroyLayout, and attaches the layout to the container
		// when it is not already a child; otherwise it just makes the layout visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
			if (mPlotAreaLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mPlotAreaLayout, lp);
		} else {
			mPlotAreaLayout.setVisibility(View.VISIBLE);
		}
	}

	// 销毁所有
	@Override
	public void destroyLayout() {
		// Full teardown: removes the view, disables the tap handler, drops all lists and layers,
		// and empties the finished map. Drawing methods rely on these fields, so setData has to
		// run again before the next use.
		if (mPlotAreaLayout != null) {
			mUiContainer.removeView(mPlotAreaLayout);
			mPlotAreaLayout = null;
		}

		// 移除地图点击监听
		if (mNewPolygonOverlay != null) {
			mNewPolygonOverlay.setEnabled(false);
			mNewPolygonOverlay = null;
		}
		// 销毁点集
		m_pointList = null;
		m_points = null;
		m_lines = null;
		m_texts = null;
		m_polygon = null;
		m_text = null;
		// rest move params
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		// 移除图层
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
			m_layerPoint = null;
            m_vdsPoint=null;
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
			m_layerLine = null;
            m_vdsLine=null;
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
			m_layerPolygon = null;
            m_vdsPolygon=null;
		}
		if (polygons != null){
			polygons.clear();
		}
		isZd = false;
		isLz = false;
	}

	@Override
	public void backBtnClick() {
		// Tears down first so no drawing layers remain. After the base class pops this screen, a
		// SnapDetailMgr found at the top of the stack refocuses on its gallery.
		destroyLayout();
		((MainActivity) mContext).showMapLayers(false, false, false, false,
				false, false, false, false, false, false);
		super.backBtnClick();
		// 返回图斑详情界面时重新定位到图斑
		if (mUiMgr.getEntries().size() != 0){
			List<BaseLayout> entries = mUiMgr.getEntries();
			BaseLayout baseLayout = entries.get(entries.size() - 1);
			if (baseLayout instanceof SnapDetailMgr){
				SnapDetailMgr snapDetailMgr = (SnapDetailMgr) baseLayout;
				snapDetailMgr.focusAndZoomToGallery();
			}
		}

	}

	// 从堆栈恢复显示布局
	@Override
	public void showLayoutFromStack() {
		// Re-adds the layers that hiddenLayout removed and restores the recorded centre and zoom
		// instantly (duration 0).
		addLayout();
		((MainActivity) mContext).showMapLayers(false, false, false, false,
				false, false, true, false, false, false);
		// 恢复图层
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		}
		if (mCenterPos != null) {
			((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
			((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
		}
		((MainActivity) mContext).hideSobotButton();
		((MainActivity) mContext).getMapView().getOptions()
				.setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
	}

	// 显示布局
	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
		((MainActivity) mContext).showMapLayers(false, false, false, false,
				false, false, true, false, false, false);
		((MainActivity) mContext).hideSobotButton();
		((MainActivity) mContext).getMapView().getOptions()
				.setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
	}

	/**
	 * Fits the map to the given lon/lat points within the screen area between the status bar and
	 * 90 dp above the bottom edge, without animation.
	 */
	private void zoomToBound(List<MapPos> points) {
		ArrayList<GeoPoint> tempPoints = new ArrayList<GeoPoint>();
		for (int i = 0; i < points.size(); i++) {
			tempPoints.add(PubDef.MapPos84ToGeoPoint(points.get(i)));
		}

		MapBounds bounds = MapUtil.getMapBounds(m_proj, tempPoints);
		ScreenPos clientTopLeft = new ScreenPos(
				0,
				DensityUtil.getStatusBarHeight(mContext));
		ScreenPos clientBottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
		ScreenBounds screenRect = new ScreenBounds(clientTopLeft, clientBottomRight);
        mMapView.moveToFitBounds(bounds, screenRect, false, 0);
	}

}
