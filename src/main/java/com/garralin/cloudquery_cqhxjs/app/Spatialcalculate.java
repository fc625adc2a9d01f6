/*
 * Distance and area helpers for points stored as integer micro-degrees. Distances use the
 * haversine formula on a sphere of radius 6378137 m. getDistInDegree and getDistOnMap run it in
 * reverse, repeatedly scaling a longitude or map-x offset by target over measured until the
 * measured distance is within 1% of the target. toArea turns vertices into signed metre offsets
 * from the first vertex with Android's Location.distanceTo and applies the shoelace formula.
 */
package com.garralin.cloudquery_cqhxjs.app;

import android.location.Location;
import android.location.LocationManager;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.List;

public class Spatialcalculate {

	private static double MAPPROJECT_PI = 3.14159265358979323846; 
	private static double MAPPROJECT_EARTH_RADIUS = 6378137.0; // 地球半径，6378.137公里

	/**
	 * Degrees to radians, e.g. 180 gives pi.
	 */
	private static double MAPPROJECT_RAD(double deg) {
		return deg * MAPPROJECT_PI / 180.0; 
	}

	/*球面两点间距离*/
	public static float toMetersComplete(GeoPoint point1, GeoPoint point2){//单位：米
		// E6 integers become degrees, e.g. 116400000 gives 116.4.
		double longitude1 = point1.getLongitudeE6() * 1.0 / 1E6;
		double longitude2 = point2.getLongitudeE6() * 1.0 / 1E6;
		double latitude1  = point1.getLatitudeE6() * 1.0 / 1E6;
		double latitude2  = point2.getLatitudeE6() * 1.0 / 1E6;


		latitude1 = MAPPROJECT_RAD(latitude1);
		latitude2 = MAPPROJECT_RAD(latitude2);
		longitude1 = MAPPROJECT_RAD(longitude1);
		longitude2 = MAPPROJECT_RAD(longitude2);

		double a = latitude1 - latitude2;
		double b = longitude1 - longitude2;

		// Haversine central angle in radians, which is then scaled by the radius; two equator
		// points 0.001° of longitude apart give 1.745e-5 rad, about 111.3 m.
		double dst = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(latitude1)*Math.cos(latitude2)*Math.pow(Math.sin(b / 2), 2) ));

		dst = dst * MAPPROJECT_EARTH_RADIUS;

		return (float)dst;
	}
	
	/**
	 * Same computation as toMetersComplete, but rounded to four decimals before the float cast.
	 */
	public static float toMeters(GeoPoint point1, GeoPoint point2){//单位：米
		double longitude1 = point1.getLongitudeE6() * 1.0 / 1E6;
		double longitude2 = point2.getLongitudeE6() * 1.0 / 1E6;
		double latitude1  = point1.getLatitudeE6() * 1.0 / 1E6;
		double latitude2  = point2.getLatitudeE6() * 1.0 / 1E6;




		latitude1 = MAPPROJECT_RAD(latitude1);
		latitude2 = MAPPROJECT_RAD(latitude2);
		longitude1 = MAPPROJECT_RAD(longitude1);
		longitude2 = MAPPROJECT_RAD(longitude2);

		double a = latitude1 - latitude2;
		double b = longitude1 - longitude2;

		double dst = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(latitude1)*Math.cos(latitude2)*Math.pow(Math.sin(b / 2), 2) ));

		// Example of the rounding: 111.31949 m becomes 111.3195.
		dst = dst * MAPPROJECT_EARTH_RADIUS;
        //保留4位小数
		dst = Math.round(dst* 10000)/10000.0;

		return (float)dst;
	}
	public static float toMeters(Location point1, Location point2) {//单位：米
		// The int cast truncates toward zero, dropping anything finer than a micro-degree; ±180°
		// is 1.8e8, well inside int range.
		GeoPoint gpoint1 = new GeoPoint((int)(point1.getLatitude()*1E6),(int)(point1.getLongitude()*1E6));
		GeoPoint gpoint2 = new GeoPoint((int)(point2.getLatitude()*1E6),(int)(point2.getLongitude()*1E6));

		return toMeters(gpoint1, gpoint2);
	}
	
	/**
	 * The first guess is 1 degree, and passing dist as lastMeas makes the first scaling step keep
	 * it at 1.
	 */
	public static float getDistInDegree(GeoPoint point, float dist){
		return getDistInDegree(point, dist, 1, dist);
	}
	
	/**
	 * Returns the longitude span in degrees that covers dist metres east of point. At the equator
	 * with dist 1000: 1° measures about 111319 m, so the next guess is 1000/111319 ≈ 0.008983°,
	 * which measures about 1000 m and is returned.
	 */
	private static float getDistInDegree(GeoPoint point, float dist, float dDegree, float lastMeas){
		dDegree = dDegree * dist / lastMeas;
		GeoPoint point1 = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6() + (int)(dDegree*1E6));
		
		float curMeas = Spatialcalculate.toMeters(point, point1);
		// Stop once the error is under 1% of the target, e.g. 10 m for 1000 m.
		if(Math.abs(dist - curMeas) >= dist/100) {
			return getDistInDegree(point, dist, dDegree, curMeas);
		}
		else {
			return dDegree;
		}
	}
	
	/**
	 * Returns the map-x offset, in projection units, covering dist metres east of point; the
	 * starting guess equals dist, which is close when the projection is in metres.
	 */
	public static float getDistOnMap(Projection projection, GeoPoint point, float dist){
		return getDistOnMap(projection, point, dist, dist, dist);
	}

	/**
	 * Projects the point, shifts it by offset along x, converts back to WGS84 and measures the
	 * ground distance of that shift.
	 */
	private static float getDist(Projection projection,GeoPoint point, float offset){
		MapPos mapPos = projection.fromWgs84(PubDef.GeoPointToMapPos84(point));
		MapPos wgs84Pos = projection.toWgs84(new MapPos(mapPos.getX() + offset, mapPos.getY()));
		return Spatialcalculate.toMeters(point, PubDef.MapPos84ToGeoPoint(wgs84Pos));
	}
	
	private static float getDistOnMap(Projection projection,GeoPoint point, float dist, float dOffset, float lastMeas){
		// Same scaling step as getDistInDegree: if an offset of 1000 measured 800 m against a 1000
		// m target, the next offset is 1250.
		dOffset = dist * dOffset / lastMeas;
		
		float curMeas = getDist(projection, point, dOffset);
		
		if(Math.abs(dist - curMeas) >= dist/100) {
			return getDistOnMap(projection, point, dist, dOffset, curMeas);
		}
		else {
			return dOffset;
		}
	}
	
	//米数占地球周长的比例
	public static double meterToRad(double meter) {
		// Divides by the equatorial circumference 2πR, about 40,075,017 m, so the result is a
		// fraction of one full turn: 40075 m gives about 0.001.
		return meter/(2*MAPPROJECT_PI*MAPPROJECT_EARTH_RADIUS);
	}
	
	//计算多边形面积
	public static double toArea(List<GeoPoint> points){
		int i;
		// A null list or one with fewer than three vertices has no area and returns 0.
		if(points==null)
			return 0;
		int count= points.size();
		if(count<3)
			return 0;
		// The first vertex is the origin of a local metre grid.
		Location op=new Location(LocationManager.GPS_PROVIDER);
		op.setLongitude(GeoPointEx.getdX(points.get(0)));
		op.setLatitude(GeoPointEx.getdY(points.get(0)));
		Location p=new Location(LocationManager.GPS_PROVIDER);
		garralin.tdtlibrary.util.Spatialcalculate.PosInfo[] xys=new garralin.tdtlibrary.util.Spatialcalculate.PosInfo[count];
		// Vertex 0 is left as a freshly constructed PosInfo and serves as the origin.
		xys[0]=new garralin.tdtlibrary.util.Spatialcalculate.PosInfo();
		for (i = 1; i < count; i++) {
			// x is the distance along the first vertex's latitude out to this vertex's longitude,
			// negated when the vertex lies west of the origin.
			p.setLongitude(GeoPointEx.getdX(points.get(i)));
			p.setLatitude(GeoPointEx.getdY(points.get(0)));
			xys[i]=new garralin.tdtlibrary.util.Spatialcalculate.PosInfo();
			xys[i].mLon=p.distanceTo(op);
			if(p.getLongitude()<op.getLongitude())
				xys[i].mLon*=-1;
			// y is the distance along the origin's longitude out to this vertex's latitude,
			// negated when the vertex lies south of it.
			p.setLongitude(GeoPointEx.getdX(points.get(0)));
			p.setLatitude(GeoPointEx.getdY(points.get(i)));
			xys[i].mLat=p.distanceTo(op);
			if(p.getLatitude()<op.getLatitude())
				xys[i].mLat*=-1;
		}
		double s=0;
		// Shoelace sum, where the last vertex wraps to vertex 0; a 10 m square
		// (0,0),(10,0),(10,10),(0,10) sums to 200, giving 100 m².
		for(i=0;i<count;i++){
			int n=i+1;
			if(n==count)
				n=0;
			s+=xys[i].mLon*xys[n].mLat-xys[n].mLon*xys[i].mLat;
		}
		s/=2;
		// The sign depends on winding direction, so taking the absolute value makes clockwise and
		// counter-clockwise rings give the same area.
		if(s<0)
			s=s*-1;
		return s;
	}
	
	/**
	 * 经度方向上两点间的距离，按第一个点的纬度计算
	 * @return 距离，单位：米
	 * */
	public static float toLonMeters(GeoPoint p1,GeoPoint p2){
		// The parallel's radius R·cos(lat1) times the absolute longitude difference; at 60°
		// latitude, 1° of longitude gives about 55660 m, and swapping the points gives the same
		// result.
		double longitude1 = p1.getLongitudeE6()*1.0/1E6;
		double longitude2 = p2.getLongitudeE6()*1.0/1E6;
		double latitude1 = p1.getLatitudeE6()*1.0/1E6;
		latitude1 = MAPPROJECT_RAD(latitude1);
		double parallelRadius = MAPPROJECT_EARTH_RADIUS*Math.cos(latitude1);
		longitude1 = MAPPROJECT_RAD(longitude1);
		longitude2 = MAPPROJECT_RAD(longitude2);
		double lonDelta = Math.abs(longitude1 - longitude2);
		return (float)(lonDelta*parallelRadius);
	}
}
