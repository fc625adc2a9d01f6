/*
 * Helpers that turn stored shapes into map content and simple measures: WKT strings, WKB bytes or
 * JTS geometries become styled polygons, lines and points, flat lists of microdegree GeoPoints,
 * vertex-average centres, or ring-based areas. Shape text or bytes on Gallery, CloudService,
 * Mission and ConfigTaskTuban records is parsed first and then handed to the Geometry overloads,
 * so those overloads hold the shared traversal: exterior ring first, then each interior ring, with
 * MultiPolygon parts handled recursively. Map elements are placed by projecting WGS84 positions
 * through the map's base projection. Imagery availability for an area is checked against a
 * per-area tile database file and the download counters kept on the app's area list.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapUtil {
	private static final String LAYER_WP = "mbtile";
	private static boolean isAdd = false;
	
	/**
	 * Scans every package the PackageManager reports, with no extra flags, and returns true on the
	 * first exact package-name match; a null list or no match gives false.
	 */
	public static boolean isInstalled(Context context, String pgName) {
		List<PackageInfo> info = context.getPackageManager().getInstalledPackages(0);

		if(info != null) {
			for (int i = 0; i < info.size(); i++) {
				if(info.get(i).packageName.equals(pgName))
					return true;
			}
		}

		return false;
	}

	/**
	 * 获取显示的地图区域范围
	 * @param listDrawPoints
	 */
	public static MapBounds getMapBounds(Projection proj,ArrayList<GeoPoint> listDrawPoints) {
		MapBounds bounds = null;
		// A null projection or point list yields null rather than bounds, so callers must handle a
		// null result.
		if(null != proj && null !=listDrawPoints) {
			GeoBound geoBound = new GeoBound(listDrawPoints);
			// GeoPoint takes latitude first, so this is the bottom-left corner; the next line
			// builds the top-right corner despite its variable name.
			MapPos leftBottom = proj.fromWgs84(PubDef.GeoPointToMapPos84(new GeoPoint(geoBound.getBottom(),geoBound.getLeft())));
			MapPos upperLeft = proj.fromWgs84(PubDef.GeoPointToMapPos84(new GeoPoint(geoBound.getTop(),geoBound.getRight())));

			// Pads the box by 10% of its width horizontally and 30% of its height vertically; with
			// projected corners (0,0) and (100,100) the low corner becomes (-10,-30).
			MapPos overleftBottom = new MapPos(leftBottom.getX()-(upperLeft.getX()-leftBottom.getX())*0.1,leftBottom.getY()-(upperLeft.getY()-leftBottom.getY())*0.3);
			// The margin here is measured from the already padded low corner, so the far side
			// grows more: continuing the example, (100+110*0.1, 100+130*0.3) = (111,139).
			MapPos overupperLeft = new MapPos(upperLeft.getX()+(upperLeft.getX()-overleftBottom.getX())*0.1,upperLeft.getY()+(upperLeft.getY()-overleftBottom.getY())*0.3);

			bounds = new MapBounds(overleftBottom,overupperLeft);
		}
		return bounds;
	}
	public static com.garralin.mobile.vectorelements.Polygon getPolygon(Projection proj,List<MapPos> listPoints,PolygonStyle polygonstyle) {
		com.garralin.mobile.vectorelements.Polygon polygon = null;
		// Fewer than three points, or a null list, returns null instead of a polygon.
		if(null != listPoints && listPoints.size() >= 3) {
			MapPosVector posVertices = new MapPosVector();
			for(MapPos point : listPoints)
				posVertices.add(proj.fromWgs84(point));
			polygon = new com.garralin.mobile.vectorelements.Polygon(posVertices, polygonstyle);
		}
		return polygon;
	}
	public static LocalVectorDataSource  addLine(MapView mapView,LocalVectorDataSource source,List<MapPos> listPoints,LineStyle linestyle) {
		Projection proj = mapView.getOptions().getBaseProjection();
		// Builds one separate two-vertex Line per consecutive pair, so 4 points give 3 lines and a
		// list with fewer than 2 points adds nothing; the list must not be null.
		for(int i=0; i<listPoints.size();++i)
		{
			if((i+1)<listPoints.size()){
				MapPosVector posVertices = new MapPosVector();
				MapPos p1= listPoints.get(i);
				MapPos p2= listPoints.get(i+1);
				posVertices.add(proj.fromWgs84(p1));
				posVertices.add(proj.fromWgs84(p2));
				Line line = new Line(posVertices, linestyle);
				source.add(line);
			}

		}
		// Returns the same data source that was passed in, now holding the added segments.
		return source;
	}
	/**
	 * Projects both WGS84 ends, adds the segment to the source and returns it so the caller can
	 * keep a handle for later removal or restyling.
	 */
	public static Line  addLine(MapView mapView,LocalVectorDataSource source,MapPos p1,MapPos p2,LineStyle linestyle) {
		Line line = null;
		Projection proj = mapView.getOptions().getBaseProjection();

		MapPosVector posVertices = new MapPosVector();
		posVertices.add(proj.fromWgs84(p1));
		posVertices.add(proj.fromWgs84(p2));
		line = new Line(posVertices, linestyle);
		source.add(line);
		return line;
	}
	/**
	 * Same construction as the two-point addLine but leaves adding the line to a data source up to
	 * the caller.
	 */
	public static Line  getLine(Projection proj,MapPos p1,MapPos p2,LineStyle linestyle) {

		MapPosVector posVertices = new MapPosVector();
		posVertices.add(proj.fromWgs84(p1));
		posVertices.add(proj.fromWgs84(p2));
		Line line = new Line(posVertices, linestyle);
		return line;
	}
	/**
	 * Only projects and wraps the position; nothing is added to any data source.
	 */
	public static Point getPoint(Projection proj,MapPos p1,PointStyle pointstyle) {
		Point point = null;
		point = new Point(proj.fromWgs84(p1), pointstyle);
		return point;
	}
	/**
	 * Uses the view's base projection, adds the point to the given source and returns it.
	 */
	public static Point  addPoint(MapView mapView,LocalVectorDataSource source,MapPos p1,PointStyle pointstyle) {
		Point point = null;
		Projection proj = mapView.getOptions().getBaseProjection();
		point = new Point(proj.fromWgs84(p1), pointstyle);
		source.add(point);
		return point;
	}

	/**
	 * Builds map polygons from a geometry, correcting each vertex and converting it to GCJ-02.
	 */
	public static List<com.garralin.mobile.vectorelements.Polygon> getGcj02PolygonListFromGeom(Projection proj, Geometry geom,
			Mission mission, int fillColor, int lineColor) {
		// Geometry types other than Polygon and MultiPolygon, and a null geometry, yield an empty
		// list rather than null.
		List<com.garralin.mobile.vectorelements.Polygon> listPolygons = new ArrayList<>();
		if(geom != null) {
			String type = geom.getGeometryType();
			if(type.equalsIgnoreCase("Polygon")) {
				MapPosVectorVector holes = new MapPosVectorVector();
				MapPosVector posVertices = new MapPosVector();
				Polygon polygon = (Polygon)geom;
				Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
				for(int j = 0; j < coords.length; j++) {
					PubDef.GwPoint gwPoint = new PubDef.GwPoint();
					// JTS stores longitude in x and latitude in y, so they are swapped into the
					// lat/lon fields here.
					gwPoint.dLat = coords[j].y;
					gwPoint.dLon = coords[j].x;
					// Every vertex goes through correctXY with the mission before the datum shift,
					// so the shift applies to the corrected position.
					PubDef.GwPoint corrected = PubDef.correctXY(gwPoint, null, mission);
					// The corrected WGS84 position is shifted to GCJ-02 and then projected, making
					// the vertices line up with GCJ-02 basemaps.
					posVertices.add(proj.fromWgs84(GCJ02Util.gps84ToGcj02(corrected.dLat, corrected.dLon)));
				}
				// Each interior ring becomes its own vertex list in holes, so holes stay cut out
				// of the rendered fill.
				for (int i = 0; i < polygon.getNumInteriorRing(); i ++) {
					MapPosVector holeVertices = new MapPosVector();
					coords = polygon.getInteriorRingN(i).getCoordinates();
					for(int j = 0; j < coords.length; j++) {
						PubDef.GwPoint gwPoint = new PubDef.GwPoint();
						gwPoint.dLat = coords[j].y;
						gwPoint.dLon = coords[j].x;
						PubDef.GwPoint corrected = PubDef.correctXY(gwPoint, null, mission);
						holeVertices.add(proj.fromWgs84(GCJ02Util.gps84ToGcj02(corrected.dLat, corrected.dLon)));
					}
					holes.add(holeVertices);
				}
				// Fill and outline take the caller's colours as given; the outline is always 2
				// units wide.
				Color fill = new Color(fillColor);
				Color outline = new Color(lineColor);
				PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
				polygonStyleBuilder.setColor(fill);
				LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
				lineStyleBuilder.setWidth(2.0f);
				lineStyleBuilder.setColor(outline);
				polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
				com.garralin.mobile.vectorelements.Polygon mapPolygon = new com.garralin.mobile.vectorelements.Polygon(posVertices,
						holes, polygonStyleBuilder.buildStyle());
				// Turns on automatic change notification for the element, as requested from the
				// map library.
				mapPolygon.autoNotifyElementChanged(true);
				listPolygons.add(mapPolygon);
			} else if(type.equalsIgnoreCase("MultiPolygon")) {
				// Each part of a MultiPolygon is converted by recursion and the results are
				// appended, so the list is flat with one map polygon per part.
				MultiPolygon multiPolygon = (MultiPolygon)geom;
				int count = multiPolygon.getNumGeometries();
				for (int i = 0; i < count; i ++) {
					listPolygons.addAll(getGcj02PolygonListFromGeom(proj, multiPolygon.getGeometryN(i), mission, fillColor, lineColor));
				}
			}
		}
		return listPolygons;
	}

	/**
	 * Builds map polygons from a geometry, correcting each vertex.
	 */
	public static List<com.garralin.mobile.vectorelements.Polygon> getPolygonListFromGeom(Projection proj, Geometry geom,
			Mission mission, int fillColor, int lineColor) {
		// Same traversal and styling as the GCJ-02 variant, but corrected positions are projected
		// directly as WGS84 without a datum shift.
		List<com.garralin.mobile.vectorelements.Polygon> listPolygons = new ArrayList<>();
		if(geom != null) {
			String type = geom.getGeometryType();
			if(type.equalsIgnoreCase("Polygon")) {
				MapPosVectorVector holes = new MapPosVectorVector();
				MapPosVector posVertices = new MapPosVector();
				Polygon polygon = (Polygon)geom;
				Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
				for(int j = 0; j < coords.length; j++) {
					PubDef.GwPoint gwPoint = new PubDef.GwPoint();
					gwPoint.dLat = coords[j].y;
					gwPoint.dLon = coords[j].x;
					PubDef.GwPoint corrected = PubDef.correctXY(gwPoint, null, mission);
					// MapPos takes x first, so longitude is passed before latitude here.
					posVertices.add(proj.fromWgs84(new MapPos(corrected.dLon, corrected.dLat)));
				}
				for (int i = 0; i < polygon.getNumInteriorRing(); i ++) {
					MapPosVector holeVertices = new MapPosVector();
					coords = polygon.getInteriorRingN(i).getCoordinates();
					for(int j = 0; j < coords.length; j++) {
						PubDef.GwPoint gwPoint = new PubDef.GwPoint();
						gwPoint.dLat = coords[j].y;
						gwPoint.dLon = coords[j].x;
						PubDef.GwPoint corrected = PubDef.correctXY(gwPoint, null, mission);
						holeVertices.add(proj.fromWgs84(new MapPos(corrected.dLon, corrected.dLat)));
					}
					holes.add(holeVertices);
				}
				Color fill = new Color(fillColor);
				Color outline = new Color(lineColor);
				PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
				polygonStyleBuilder.setColor(fill);
				LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
				lineStyleBuilder.setWidth(2.0f);
				lineStyleBuilder.setColor(outline);
				polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
				com.garralin.mobile.vectorelements.Polygon mapPolygon = new com.garralin.mobile.vectorelements.Polygon(posVertices,
						holes, polygonStyleBuilder.buildStyle());
				mapPolygon.autoNotifyElementChanged(true);
				listPolygons.add(mapPolygon);
			} else if(type.equalsIgnoreCase("MultiPolygon")) {
				MultiPolygon multiPolygon = (MultiPolygon)geom;
				int count = multiPolygon.getNumGeometries();
				for (int i = 0; i < count; i ++) {
					listPolygons.addAll(getPolygonListFromGeom(proj, multiPolygon.getGeometryN(i), mission, fillColor, lineColor));
				}
			}
		}
		return listPolygons;
	}

	
	/**
	 * Returns null only when the WKT cannot be parsed; a parsed geometry always gives a list,
	 * possibly empty.
	 */
	public static ArrayList<GeoPoint> getGeoPointList(String strWKT) {
		WKTReader reader = new WKTReader();
		ArrayList<GeoPoint> listPoints = null;
		Geometry geom;
		try {
			geom = reader.read(strWKT);
		} catch (Exception e) {
			return null;
		}
		listPoints = getGeoPointList(geom);

		return listPoints;
	}
	
	/**
	 * The shape field is preferred and shape1 is used only when shape is empty; a null gallery or
	 * two empty fields give null.
	 */
	public static ArrayList<GeoPoint> getGeoPointList(Gallery gallery) {
		WKTReader reader = new WKTReader();
		ArrayList<GeoPoint> listPoints = null;
		if (gallery != null
				&& (!TextUtils.isEmpty(gallery.getShape()) || !TextUtils
						.isEmpty(gallery.getShape1()))) {
			String wkt = "";
			if (!TextUtils.isEmpty(gallery.getShape())) {
				wkt = gallery.getShape();
			} else {
				wkt = gallery.getShape1();
			}
			Geometry geom;
			try {
				geom = reader.read(wkt);
			} catch (Exception e) {
				return null;
			}
			listPoints = getGeoPointList(geom);
		}
		return listPoints;
	}
	
	public static ArrayList<GeoPoint> getGeoPointList(CloudService cs) {
		ArrayList<GeoPoint> listPoints = null;
		// Here the shape is WKB bytes, not WKT; a null record, null bytes or an empty array all
		// give null.
		if (cs != null && cs.shape != null && cs.shape.length != 0) {
			WKBReader reader = new WKBReader();
			Geometry geom;
			try {
				geom = reader.read(cs.shape);
			} catch (Exception e) {
				return null;
			}
			listPoints = getGeoPointList(geom);
		}

		return listPoints;
	}

	public static ArrayList<GeoPoint> getGeoPointList(Mission item) {
		ArrayList<GeoPoint> listPoints = null;
		// Mission shapes are WKT text; null item, empty shape or a parse failure give null.
		if (item != null && !TextUtils.isEmpty(item.shape)) {
			WKTReader reader = new WKTReader();
			Geometry geom;
			try {
				geom = reader.read(item.shape);
			} catch (Exception e) {
				return null;
			}
			listPoints = getGeoPointList(geom);
		}
		return listPoints;
	}

	/**
	 * Flattens every vertex into one list and never returns null; a null geometry gives an empty
	 * list.
	 */
	public static ArrayList<GeoPoint> getGeoPointList(Geometry geom) {
		ArrayList<GeoPoint> listPoints = new ArrayList<>();
		if(geom != null) {
			String type = geom.getGeometryType();
			if(type.equalsIgnoreCase("Polygon")) {
				Polygon polygon = (Polygon)geom;
				Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
				for(int j = 0; j < coords.length; j++) {
					// Degrees are scaled to microdegrees and truncated by the int cast, so
					// latitude 30.1234567 becomes 30123456.
					listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
				} 
				
				// Interior-ring vertices follow the exterior ones in the same list, so callers
				// cannot tell ring boundaries apart.
				int count = polygon.getNumInteriorRing();
				for (int i = 0; i < count; i ++) {
					coords = polygon.getInteriorRingN(i).getCoordinates();
					for(int j = 0; j < coords.length; j++) {
						listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
					}  
				}
			} else if(type.equalsIgnoreCase("MultiPolygon")) {
				MultiPolygon multiPolygon = (MultiPolygon)geom;
				int count = multiPolygon.getNumGeometries();
				for (int i = 0; i < count; i ++) {
					listPoints.addAll(getGeoPointList(multiPolygon.getGeometryN(i)));
				}
			} else {
				// Any other geometry type, such as a point or line, contributes all of its
				// coordinates in order.
				Coordinate[] coords = geom.getCoordinates();
				if(coords != null) {
					for(int j = 0; j < coords.length; j++) {
						listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
					}
				}
			}
		} 
		return listPoints;
	}
	
	
	/**
	 * Unlike getGeoPointList, null or empty text also returns null, and the result type is a plain
	 * List.
	 */
	public static List<GeoPoint> getListPoints(String strWKT) {
		WKTReader reader = new WKTReader();
		List<GeoPoint> listPoints = null;

		if(null == strWKT || TextUtils.isEmpty(strWKT)) {
			return listPoints;
		}

		Geometry geom;
		try {
			geom = reader.read(strWKT);
		} catch (Exception e) {
			return listPoints;
		}
		listPoints = getListPoints(geom);

		return listPoints;
	}

	public static List<GeoPoint> getListPoints(Geometry geom) {
		// Stays null for a null geometry, so this overload and getGeoPointList differ on null
		// input.
		List<GeoPoint> listPoints = null;

		if(geom != null) {
			listPoints = new ArrayList<GeoPoint>();

			String type = geom.getGeometryType();
			if(type.equalsIgnoreCase("Polygon")) {
				Polygon polygon = (Polygon)geom;
				Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
				for(int j = 0; j < coords.length; j++) {
					listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
				}

				int count = polygon.getNumInteriorRing();
				for (int i = 0; i < count; i ++) {
					coords = polygon.getInteriorRingN(i).getCoordinates();
					for(int j = 0; j < coords.length; j++) {
						listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
					}
				}
			} else if(type.equalsIgnoreCase("MultiPolygon")) {
				MultiPolygon multiPolygon = (MultiPolygon)geom;
				int count = multiPolygon.getNumGeometries();
				for (int i = 0; i < count; i ++) {
					listPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
				}
			} else {
				Coordinate[] coords = geom.getCoordinates();
				if(coords != null) {
					for(int j = 0; j < coords.length; j++) {
						listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
					}
				}
			}
		}

		return listPoints;
	}

	/**
	 * 获取中心点位置
	 * @param strWKT
	 */
	public static GeoPoint getCenterPoint(String strWKT) {
		GeoPoint centerPoint = null;

		if(null == strWKT || TextUtils.isEmpty(strWKT)) {
			return centerPoint;
		}

		// The WKT is first converted to WKB by GeometryUtil and then read back, rather than parsed
		// directly.
		byte[] bytesWkb = GeometryUtil.getWkbFromWkt(strWKT);

		WKBReader reader = new WKBReader();
		Geometry geom;
		try {
			geom = reader.read(bytesWkb);
			if(null == geom) {
				return centerPoint;
			}
		} catch (Exception e) {
			return centerPoint;
		}

		// Gathers every vertex with the same ring order as getListPoints; MultiPolygon parts are
		// delegated to it.
		ArrayList<GeoPoint> listPoints = new ArrayList<>();
		String type = geom.getGeometryType();
		if(type.equalsIgnoreCase("Polygon")) {
			Polygon polygon = (Polygon)geom;
			Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
			for(int j = 0; j < coords.length; j++) {
				listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
			} 

			for (int i = 0; i < polygon.getNumInteriorRing(); i ++) {
				coords = polygon.getInteriorRingN(i).getCoordinates();
				for(int j = 0; j < coords.length; j++) {
					listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
				}
			}
		} else if(type.equalsIgnoreCase("MultiPolygon")) {
			MultiPolygon multiPolygon = (MultiPolygon)geom;
			for (int i = 0; i < multiPolygon.getNumGeometries(); i ++) {
				listPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
			}
		} else {
			Coordinate[] coords = geom.getCoordinates();
			if(coords != null && coords.length > 0) {
				for(int j = 0; j < coords.length; j++) {
					listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
				}
			}
		}

		// The centre is the plain mean of all collected vertices, not an area centroid; a closed
		// ring repeats its first vertex, so for (0,0),(0,2),(2,2),(2,0),(0,0) the mean latitude is
		// 4/5 = 0.8.
		if(CollectionUtil.isNotEmpty(listPoints)) {
			// Sums are kept in long because adding many microdegree values, each up to 180000000,
			// can exceed the int range.
			long sumLatitudeE6 = 0;
			long sumLongitudeE6 = 0;
			for(GeoPoint p : listPoints) {
				sumLatitudeE6 += p.getLatitudeE6();
				sumLongitudeE6 += p.getLongitudeE6();
			}
			// Integer division truncates the mean toward zero; an empty point list leaves the
			// result null.
			int latitudeE6 = (int)(sumLatitudeE6 / listPoints.size());
			int longitudeE6 = (int)(sumLongitudeE6 / listPoints.size());

			centerPoint = new GeoPoint(latitudeE6, longitudeE6);
		}

		return centerPoint;
	}
	
	public static GeoPoint getCenterPoint(Gallery gallery) {
		GeoPoint centerPoint = null;
		if (gallery != null) {
			String wkt = "";
			// This overload prefers shape1 and falls back to shape, the reverse of
			// getGeoPointList(Gallery).
			if (gallery.getShape1() != null
					&& !gallery.getShape1().equals("")) {
				wkt = gallery.getShape1();
			} else {
				wkt = gallery.getShape();
			}
			if (null == wkt || TextUtils.isEmpty(wkt)) {
				return centerPoint;
			}
			byte[] bytesWkb = GeometryUtil.getWkbFromWkt(wkt);
			WKBReader reader = new WKBReader();
			Geometry geom;
			try {
				geom = reader.read(bytesWkb);
				if (null == geom) {
					return centerPoint;
				}
			} catch (Exception e) {
				return centerPoint;
			}
			ArrayList<GeoPoint> listPoints = new ArrayList<GeoPoint>();
			String type = geom.getGeometryType();
			if (type.equalsIgnoreCase("Polygon")) {
				Polygon polygon = (Polygon) geom;
				Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
				for (int j = 0; j < coords.length; j++) {
					listPoints.add(new GeoPoint((int) (coords[j].y * 1E6),
							(int) (coords[j].x * 1E6)));
				}
				for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
					coords = polygon.getInteriorRingN(i).getCoordinates();
					for (int j = 0; j < coords.length; j++) {
						listPoints.add(new GeoPoint((int) (coords[j].y * 1E6),
								(int) (coords[j].x * 1E6)));
					}
				}
			} else if (type.equalsIgnoreCase("MultiPolygon")) {
				MultiPolygon multiPolygon = (MultiPolygon) geom;
				for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
					listPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
				}
			} else {
				Coordinate[] coords = geom.getCoordinates();
				if (coords != null && coords.length > 0) {
					for (int j = 0; j < coords.length; j++) {
						listPoints.add(new GeoPoint((int) (coords[j].y * 1E6),
								(int) (coords[j].x * 1E6)));
					}
				}
			}
			if (CollectionUtil.isNotEmpty(listPoints)) {
				long sumLatitudeE6 = 0;
				long sumLongitudeE6 = 0;
				for (GeoPoint p : listPoints) {
					sumLatitudeE6 += p.getLatitudeE6();
					sumLongitudeE6 += p.getLongitudeE6();
				}
				int latitudeE6 = (int) (sumLatitudeE6 / listPoints.size());
				int longitudeE6 = (int) (sumLongitudeE6 / listPoints.size());
				centerPoint = new GeoPoint(latitudeE6, longitudeE6);
			}
		}
		return centerPoint;
	}
	
	public static GeoPoint getCenterPoint(ConfigTaskTuban tuban) {
		GeoPoint centerPoint = null;
		if (tuban != null) {
			String shapewkt = null;
			String shapewkt1 = null;
			// Each task field named f_shape or f_shape1 is read; if a name appears more than once,
			// the last one wins, and its value must be a String or the cast throws.
			for (TaskField taskField : tuban.getTaskFields()) {
				if (taskField.f_fieldname.equals("f_shape")) {
					shapewkt = taskField.getValue() == null ? null
							: (String) taskField.getValue();
				} else if (taskField.f_fieldname.equals("f_shape1")) {
					shapewkt1 = taskField.getValue() == null ? null
							: (String) taskField.getValue();
				}
			}
			String wkt = "";
			// f_shape1 is used when it has content, otherwise f_shape; if both are missing or
			// empty the method returns null.
			if (shapewkt1 == null || shapewkt1.equals("")) {
				wkt = shapewkt;
			} else {
				wkt = shapewkt1;
			}
			if (null == wkt || TextUtils.isEmpty(wkt)) {
				return centerPoint;
			}

			byte[] bytesWkb = GeometryUtil.getWkbFromWkt(wkt);

			WKBReader reader = new WKBReader();
			Geometry geom;
			try {
				geom = reader.read(bytesWkb);
				if (null == geom) {
					return centerPoint;
				}
			} catch (Exception e) {
				return centerPoint;
			}

			ArrayList<GeoPoint> listPoints = new ArrayList<GeoPoint>();
			String type = geom.getGeometryType();
			if (type.equalsIgnoreCase("Polygon")) {
				Polygon polygon = (Polygon) geom;
				Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
				for (int j = 0; j < coords.length; j++) {
					listPoints.add(new GeoPoint((int) (coords[j].y * 1E6),
							(int) (coords[j].x * 1E6)));
				}

				for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
					coords = polygon.getInteriorRingN(i).getCoordinates();
					for (int j = 0; j < coords.length; j++) {
						listPoints.add(new GeoPoint((int) (coords[j].y * 1E6),
								(int) (coords[j].x * 1E6)));
					}
				}
			} else if (type.equalsIgnoreCase("MultiPolygon")) {
				MultiPolygon multiPolygon = (MultiPolygon) geom;
				for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
					listPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
				}
			} else {
				Coordinate[] coords = geom.getCoordinates();
				if (coords != null && coords.length > 0) {
					for (int j = 0; j < coords.length; j++) {
						listPoints.add(new GeoPoint((int) (coords[j].y * 1E6),
								(int) (coords[j].x * 1E6)));
					}
				}
			}

			if (CollectionUtil.isNotEmpty(listPoints)) {
				long sumLatitudeE6 = 0;
				long sumLongitudeE6 = 0;
				for (GeoPoint p : listPoints) {
					sumLatitudeE6 += p.getLatitudeE6();
					sumLongitudeE6 += p.getLongitudeE6();
				}
				int latitudeE6 = (int) (sumLatitudeE6 / listPoints.size());
				int longitudeE6 = (int) (sumLongitudeE6 / listPoints.size());

				centerPoint = new GeoPoint(latitudeE6, longitudeE6);
			}

		}
		return centerPoint;
	}

	/**
	 * 获取中心点位置
	 * @param geom
	 */
	public static GeoPoint getCenterPoint(Geometry geom) {
		GeoPoint centerPoint = null;
		if(null == geom) {
			return centerPoint;
		}

		ArrayList<GeoPoint> listPoints = new ArrayList<>();
		String type = geom.getGeometryType();
		// Only Polygon and MultiPolygon contribute vertices here, so points, lines and other types
		// produce a null centre.
		if(type.equalsIgnoreCase("Polygon")) {
			Polygon polygon = (Polygon)geom;
			Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
			for(int j = 0; j < coords.length; j++) {
				listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
			} 

			for (int i = 0; i < polygon.getNumInteriorRing(); i ++) {
				coords = polygon.getInteriorRingN(i).getCoordinates();
				for(int j = 0; j < coords.length; j++) {
					listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
				}
			}
		} else if(type.equalsIgnoreCase("MultiPolygon")) {
			MultiPolygon multiPolygon = (MultiPolygon)geom;
			for (int i = 0; i < multiPolygon.getNumGeometries(); i ++) {
				listPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
			}
		}
		if(CollectionUtil.isNotEmpty(listPoints)) {
			long sumLatitudeE6 = 0;
			long sumLongitudeE6 = 0;
			for(GeoPoint p : listPoints) {
				sumLatitudeE6 += p.getLatitudeE6();
				sumLongitudeE6 += p.getLongitudeE6();
			}
			int latitudeE6 = (int)(sumLatitudeE6 / listPoints.size());
			int longitudeE6 = (int)(sumLongitudeE6 / listPoints.size());

			centerPoint = new GeoPoint(latitudeE6, longitudeE6);
		}

		return centerPoint;
	}

	/**
	 * Empty or unparseable WKT yields 0.0 instead of an error.
	 */
	public static double getArea(String strWKT) {
		double area = 0.0;
		if(null == strWKT || TextUtils.isEmpty(strWKT)) {
			return area;
		}

		WKTReader reader = new WKTReader();
		Geometry geom;
		try {
			geom = reader.read(strWKT);
		} catch (Exception e) {
			return area;
		}
		area = getArea(geom);

		return area;
	}

	public static double getArea(Mission item) {
		double area = 0.0;
		// Returns 0.0 for a null mission, an empty shape or WKT that fails to parse.
		if(null == item || TextUtils.isEmpty(item.shape)) {
			return area;
		}

		WKTReader reader = new WKTReader();
		Geometry geom;
		try {
			geom = reader.read(item.shape);
		} catch (Exception e) {
			return area;
		}
		area = getArea(geom);

		return area;
	}

	public static double getArea(Geometry geom) {
		double area = 0.0;
		if(geom != null) {
			// One list is reused: filled with the exterior ring, then cleared and refilled for
			// each hole.
			ArrayList<GeoPoint> listPoints = new ArrayList<GeoPoint>();

			String type = geom.getGeometryType();
			if(type.equalsIgnoreCase("Polygon")) {
				Polygon polygon = (Polygon)geom;
				Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
				for(int j = 0; j < coords.length; j++) {
					listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
				}
				// The exterior ring's area, computed by Spatialcalculate on microdegree points,
				// starts the total.
				area += Spatialcalculate.toArea(listPoints);

				for(int i=0; i<polygon.getNumInteriorRing();i++) {
					listPoints.clear();
					coords = polygon.getInteriorRingN(i).getCoordinates();
					for(int j = 0; j < coords.length; j++) {
						listPoints.add(new GeoPoint((int)(coords[j].y*1E6),(int)(coords[j].x*1E6)));
					}
					// Each interior ring's area is subtracted, so holes reduce the result.
					area -= Spatialcalculate.toArea(listPoints);
				}
			} else if(type.equalsIgnoreCase("MultiPolygon")) {
				MultiPolygon multiPolygon = (MultiPolygon)geom;
				int count = multiPolygon.getNumGeometries();
				for (int i = 0; i < count; i ++) {
					// Parts are summed recursively; any other geometry type leaves the area at
					// 0.0.
					area += getArea(multiPolygon.getGeometryN(i));
				}
			}
		}

		return area;
	}

	public static boolean showWp(String adminCode, MapView mapView,SurveyApp mApp, StringBuffer err) {

		// The error buffer is cleared first, so after the call it holds only this call's message
		// or nothing.
		err.setLength(0);
		boolean bRet = true;
		//the file path of this required area
		String strFilePath = PubDef.MBTILE_PATH + File.separator
				+ adminCode + ".db";
		// Imagery for an area is expected as one database file named after the admin code inside
		// the tile directory.
		File wpFile = new File(strFilePath);
		if (!wpFile.exists()) {
			err.append("该区域无卫片影像数据！");
			// When the file is missing, the first area entry with this county code has its tile
			// counters reset to zero and saved, so the stored progress no longer claims data that
			// is not on disk.
			for (PubDef.AreaEntity entity : mApp.getAreaList()) {
				if (entity.countyCode.equals(adminCode)) {
					entity.mbtileFinishedLength = 0;
					entity.mbtileLength = 0;
					entity.mbtileVersion = 0;
					entity.mbtileLoadingVersion = 0;

					// A fresh StringBuffer is passed, so any error text from the update is
					// discarded and does not reach the caller's buffer.
					UserDbManager.getInstance(
							mApp.getApplicationContext()).updateMbtileLoadingData(
							entity, new StringBuffer());
					break;
				}
			}
			return false;
		}
		//判断卫片是否完整 
		for (PubDef.AreaEntity entity : mApp.getAreaList()) {
			if (adminCode.equals(entity.countyCode)) {
				// A file that exists but whose expected length is larger than the finished length
				// is treated as an incomplete download and rejected.
				if(entity.mbtileLength > entity.mbtileFinishedLength){
					err.append("该区域卫片影像数据未下载完成！");
					return false;
				}
			} 
		}

		// True means the file exists and no matching area entry reports an unfinished download.
		return bRet;
	}

	
	 public static boolean hideWp(MapView mapView, StringBuffer err) {
		 return true;
	 }

	 public static boolean switchAreaWp(String currentAdminCode, MapView mapView,
	 SurveyApp mApp, StringBuffer err) {
	 // Returns showWp's result unchanged; on failure the caller's buffer still holds the message
	 // set by showWp.
	 boolean bRet = showWp( currentAdminCode,mapView, mApp, err);
	 if(bRet == false){
	 hideWp(mapView, err); 
	 }
	
	 return bRet;
	 }

}
