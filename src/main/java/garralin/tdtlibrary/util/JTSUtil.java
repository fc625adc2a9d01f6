/*
 * Converts between GeoPoint values and JTS geometries written or read as WKT. A GeoPoint holds
 * integer E6 latitude and longitude; coordinates put longitude in x and latitude in y. Plain
 * methods scale by 1E6 so WKT carries degrees, while the E6 variants pass the integers through
 * unchanged. The create methods build a JTS geometry and write WKT; the get methods parse WKT with
 * WKTReader and convert each coordinate back.
 */
package garralin.tdtlibrary.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * @name JTS辅助类
 */
public class JTSUtil {

	/**
	 * Multiplies degrees by 1E6 and truncates toward zero; y feeds the first GeoPoint argument and
	 * x the second, the reverse of geoPoint2Coordinate putting longitude in x.
	 */
	private static GeoPoint coordinate2GeoPoint(Coordinate coordinate) {
		GeoPoint geoPoint = null;
		if (coordinate != null) {
			double x = coordinate.x;
			double y = coordinate.y;
			int x6 = (int) (y * 1E6);
			int y6 = (int) (x * 1E6);
			geoPoint = new GeoPoint(x6, y6);
		}

		return geoPoint;
	}

	/**
	 * Same argument order for coordinates already in E6 units; the int cast drops any fraction.
	 */
	private static GeoPoint coordinateE62GeoPoint(Coordinate coordinate) {
		GeoPoint geoPoint = null;
		if (coordinate != null) {
			int x = (int) coordinate.x;
			int y = (int) coordinate.y;
			geoPoint = new GeoPoint(y, x);
		}

		return geoPoint;
	}

	/**
	 * JTS accepts zero coordinates as an empty line but throws IllegalArgumentException for
	 * exactly one, which is why createLineWKT checks for at least two points.
	 */
	public static String createLineStringWKT(Coordinate... coordinates) {
		GeometryFactory factory = new GeometryFactory();
		LineString lineString = factory.createLineString(coordinates);
		WKTWriter writer = new WKTWriter();
		return writer.write(lineString);
	}

	public static String createLineWKT(List<GeoPoint> geoPoints) {
		String wkt = null;
		// Null or fewer than two points yields null rather than a WKT string.
		if (CollectionUtil.isNotEmpty(geoPoints) && geoPoints.size() >= 2) {
			Coordinate[] lineCoordinates = new Coordinate[geoPoints.size()];
			for (int i = 0; i < lineCoordinates.length; i++) {
				lineCoordinates[i] = geoPoint2Coordinate(geoPoints.get(i));
			}
			wkt = JTSUtil.createLineStringWKT(lineCoordinates);
		}
		return wkt;
	}

	public static String createPointWKT(GeoPoint geoPoint) {
		String result = null;
		Coordinate pointCoordinate = geoPoint2Coordinate(geoPoint);
		if (pointCoordinate != null) {
			GeometryFactory factory = new GeometryFactory();
			Point point = factory.createPoint(pointCoordinate);
			result = point.toText();
		}

		return result;
	}

	/**
	 * Example: latitude 39907500 and longitude 116391200 give x 116391200 and y 39907500 here, but
	 * x 116.3912 and y 39.9075 from createPointWKT.
	 */
	public static String createPointWKTE6(GeoPoint geoPoint) {
		String result = null;
		Coordinate pointCoordinate = geoPoint2CoordinateE6(geoPoint);
		if (pointCoordinate != null) {
			GeometryFactory factory = new GeometryFactory();
			Point point = factory.createPoint(pointCoordinate);
			result = point.toText();
		}

		return result;
	}

	public static String createPolygonWKT(List<GeoPoint> geoPoints) {
		String wkt = null;
		if (CollectionUtil.isNotEmpty(geoPoints)) {
			// 多边形需要构成闭合空间
			GeoPoint geoPoint0 = geoPoints.get(0);
			GeoPoint geoPoint2 = geoPoints.get(geoPoints.size() - 1);
			if (!(geoPoint0.getLatitudeE6() == geoPoint2.getLatitudeE6()
					&& geoPoint0.getLongitudeE6() == geoPoint2.getLongitudeE6())) {
				// Appends to the caller's own list, so the caller sees one more point; a list
				// already closed is left as it is. Example: A, B, C becomes A, B, C, A.
				geoPoints.add(geoPoint0);
			}
			// Counted after closing: a ring needs at least four coordinates, so two distinct
			// points (three after closing) or a single point yield null.
			if (geoPoints.size() >= 4) {

				Coordinate[] polygonCoordinates = new Coordinate[geoPoints
						.size()];
				// 将点坐标点转换成图元坐标点
				for (int i = 0; i < polygonCoordinates.length; i++) {
					polygonCoordinates[i] = geoPoint2Coordinate(geoPoints
							.get(i));
				}
				GeometryFactory geometryFactory = new GeometryFactory();
				// The coordinates form the outer shell only; no holes are built.
				Polygon polygon = geometryFactory.createPolygon(
						polygonCoordinates);
				WKTWriter writer = new WKTWriter();
				wkt = writer.write(polygon);
			}
		}
		return wkt;
	}

	private static Coordinate geoPoint2Coordinate(GeoPoint geoPoint) {
		Coordinate coordinate = null;
		if (geoPoint != null) {
			// Example: longitude 116391200 and latitude 39907500 become x 116.3912 and y 39.9075.
			double x = 1.0 * geoPoint.getLongitudeE6() / 1E6;
			double y = 1.0 * geoPoint.getLatitudeE6() / 1E6;
			coordinate = new Coordinate(x, y);
		}
		return coordinate;
	}

	private static Coordinate geoPoint2CoordinateE6(GeoPoint geoPoint) {
		Coordinate coordinate = null;
		if (geoPoint != null) {
			double x = geoPoint.getLongitudeE6();
			double y = geoPoint.getLatitudeE6();
			coordinate = new Coordinate(x, y);
		}
		return coordinate;
	}

	public static GeoPoint getPoint(String wktPoint) throws ParseException {
		if (StringUtil.isNotEmpty(wktPoint)) {
			WKTReader reader = new WKTReader();
			Geometry geometry = reader.read(wktPoint);
			if (geometry != null && geometry instanceof Point) {
				double x = ((Point) geometry).getX();
				double y = ((Point) geometry).getY();
				// The cast truncates rather than rounds, so a product landing just below a whole
				// number loses one unit.
				int x6 = (int) (y * 1E6);
				int y6 = (int) (x * 1E6);
				return new GeoPoint(x6, y6);
			}
		}
		return null;
	}

	public static GeoPoint getPointFromE6(String wktPoint)
			throws ParseException {
		if (StringUtil.isNotEmpty(wktPoint)) {
			WKTReader reader = new WKTReader();
			Geometry geometry = reader.read(wktPoint);
			if (geometry != null && geometry instanceof Point) {
				int x = (int) ((Point) geometry).getX();
				int y = (int) ((Point) geometry).getY();
				return new GeoPoint(y, x);
			}
		}
		return null;
	}

	public static List<GeoPoint> getPointList(String wkt)
			throws ParseException {
		List<GeoPoint> geoPoints = null;
		if (StringUtil.isNotEmpty(wkt)) {
			WKTReader reader = new WKTReader();
			Geometry geometry = reader.read(wkt);
			// 判断是否属于线，若是则将所有点转换为GeoPoint
			if (geometry != null && geometry instanceof LineString) {
				Coordinate[] coordinates = ((LineString) geometry)
						.getCoordinates();
				if (coordinates != null && coordinates.length > 0) {
					geoPoints = new ArrayList<GeoPoint>(coordinates.length);
					for (Coordinate coordinate : coordinates) {
						GeoPoint geoPoint = coordinate2GeoPoint(coordinate);
						if (geoPoint != null) {
							geoPoints.add(geoPoint);
						}
					}
				}
			}

			if (geometry != null && geometry instanceof Polygon) {
				// Only the outer boundary is read, so holes are dropped; the ring ends with its
				// first point repeated.
				LineString lineString = ((Polygon) geometry).getExteriorRing();
				Coordinate[] coordinates = lineString.getCoordinates();
				if (coordinates != null && coordinates.length > 0) {
					geoPoints = new ArrayList<GeoPoint>(coordinates.length);
					for (Coordinate coordinate : coordinates) {
						GeoPoint geoPoint = coordinate2GeoPoint(coordinate);
						if (geoPoint != null) {
							geoPoints.add(geoPoint);
						}
					}
				}
			}
		}
		return geoPoints;

	}

	public static ArrayList<GeoPoint> getPointListFromE6(String wktPoint)
			throws ParseException {
		// Unlike getPointList, this always returns a list, empty when nothing matches.
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>(5);
		if (StringUtil.isNotEmpty(wktPoint)) {
			WKTReader reader = new WKTReader();
			Geometry geometry = reader.read(wktPoint);
			// 判断是否属于线或面，若是则将所有点转换为GeoPoint
			if (geometry != null
					&& (geometry instanceof LineString || geometry instanceof Polygon)) {
				// On a polygon getCoordinates returns points from every ring, holes included,
				// unlike the exterior-only read in getPointList.
				Coordinate[] coordinates = geometry.getCoordinates();
				if (coordinates != null && coordinates.length > 0) {
					for (Coordinate coordinate : coordinates) {
						GeoPoint geoPoint = coordinateE62GeoPoint(coordinate);
						if (geoPoint != null) {
							geoPoints.add(geoPoint);
						}
					}
				}
			}
		}
		return geoPoints;

	}
}
