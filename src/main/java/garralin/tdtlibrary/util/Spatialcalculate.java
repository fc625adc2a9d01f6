/*
 * Measures polygon area in square metres and point-to-point distance in metres for GeoPoint and
 * MapPos inputs. MapPos values go through MapPosToGeoPoint, so both MapPos methods reuse the
 * GeoPoint versions. toArea turns each vertex into signed east and north metre offsets from the
 * first vertex using Location.distanceTo, then applies the shoelace formula. toMeters uses the
 * haversine formula. PosInfo holds a longitude and latitude pair, and toArea also uses it to hold
 * those metre offsets.
 */
package garralin.tdtlibrary.util;

import android.location.Location;

import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.offline.GeoPointEx;

import java.util.ArrayList;
import java.util.List;

public class Spatialcalculate {
	//点摘要
	public static class PosInfo
	{
		public PosInfo()
		{
			mLon=mLat=0;
		}
		public PosInfo(double lon,double lat)
		{
			mLon=lon;mLat=lat;
		}
		public PosInfo(GeoPoint posgeo)
		{
			// Takes longitude from getdX and latitude from getdY.
			mLon=GeoPointEx.getdX(posgeo);mLat=GeoPointEx.getdY(posgeo);
		}
		public double mLon,mLat;
		/**
		 * Because this takes a PosInfo, it is an overload, not an override of equals(Object), so
		 * collections still compare PosInfo objects by identity.
		 */
		public boolean equals(PosInfo object)
		{
			return mLat==object.mLat&&mLon==object.mLon;
		}
		public GeoPoint getPoint()
		{
			return GeoPointEx.Double2GeoPoint(mLon,mLat);
		}
		public boolean isValid()
		{
			// (0, 0) counts as "not set", which is what the no-argument constructor and a failed
			// parse leave behind.
			return mLon!=0||mLat!=0;
		}
		public boolean parse(String scoord)
		{
			boolean result=true;
			// Splits at the first comma, so "116.4,39.9" sets lon 116.4 and lat 39.9. Without a
			// comma both are zeroed and false is returned. Non-numeric parts throw
			// NumberFormatException.
			int index = scoord.indexOf(",");
			if( index != -1 )
			{
				mLon=Double.parseDouble(scoord.substring(0,index));
				mLat=Double.parseDouble(scoord.substring(index+1));
			}
			else
			{
				mLon=mLat=0;
				result=false;
			}
			return result;
		}
	}

	private static double MAPPROJECT_PI = 3.141592653589793;
	private static double MAPPROJECT_EARTH_RADIUS = 6378137.000;
	
	//度转化为弧度
	private static double MAPPROJECT_RAD(double d)//度转成弧度
	{
		return MAPPROJECT_PI*d/180;
	}
	
	//点对象转换函数：mappos-->geopoint
	public static GeoPoint MapPosToGeoPoint(MapPos pt)
	{
		// Y is passed before X, the same latitude-first order TDTUtil uses. The int cast truncates
		// toward zero after scaling to millionths.
		GeoPoint geopt = new GeoPoint((int)(pt.getY()*1e6),(int)(pt.getX()*1e6));
		return geopt;
	}
	
	//计算一系列点组成的面积
	public static double  toArea(List<GeoPoint>lstPoint)
	{
		// A null list or fewer than three points gives an area of 0.
		double calcarea = 0.0;
		if (lstPoint == null)
			return calcarea;
		int sz =lstPoint.size();
		if ( sz < 3 )
			return calcarea;
		//计算面积
		Location locA=new Location("gps");
		locA.setLongitude(GeoPointEx.getdX(lstPoint.get(0)));
		locA.setLatitude(GeoPointEx.getdY(lstPoint.get(0)));
		Location locB=new Location("gps");

		PosInfo[] adjpto = new PosInfo[sz];
		// The first vertex is the origin of the local metre grid.
		adjpto[0] = new PosInfo();
		for( int i=1;i<sz;i++ )
		{
			// Placing locB at this vertex's longitude but the first vertex's latitude makes
			// distanceTo measure only the east-west distance. The result is negated when the
			// vertex lies west of the origin.
			locB.setLongitude(GeoPointEx.getdX(lstPoint.get(i)));
			locB.setLatitude(GeoPointEx.getdY(lstPoint.get(0)));
			adjpto[i] = new PosInfo();
			adjpto[i].mLon =  locB.distanceTo(locA);
			if( locB.getLongitude() < locA.getLongitude())
			{
				adjpto[i].mLon *= -1;
			}
			// Next, locB moves to the origin's longitude and this vertex's latitude, giving the
			// north-south distance, which is negated when the vertex is south.
			locB.setLongitude(GeoPointEx.getdX(lstPoint.get(0)));
			locB.setLatitude(GeoPointEx.getdY(lstPoint.get(i)));
			adjpto[i].mLat = locB.distanceTo(locA);
			if( locB.getLatitude() < locA.getLatitude())
			{
				adjpto[i].mLat *= -1;
			}
		}
		// Shoelace sum with wraparound. For example, offsets (0,0), (100,0), (100,100), (0,100)
		// sum to 20000, which halves to 10000 m². The sign follows winding direction and is
		// removed below.
		for( int i =0;i<sz;i++ )
		{
			int nIndex = i + 1;
			if( i+1 == sz )
				nIndex = 0;
			calcarea += adjpto[i].mLon*adjpto[nIndex].mLat - 
					adjpto[nIndex].mLon*adjpto[i].mLat;
		}
		calcarea /= 2.0;
		if( calcarea < 0 )
			calcarea *= -1.0;
		return calcarea;
	}

	//计算一系列点组成的面积
	public static double toAreaMapPos(List<MapPos> lstPoint)
	{
		List<GeoPoint> lstptlog=new ArrayList<>();
		for(int i=0;i<lstPoint.size();i++)
		{
			lstptlog.add(MapPosToGeoPoint(lstPoint.get(i)));
		}
		return toArea(lstptlog);
	}
	
	// 经纬度转化为距离
	public static float toMeters(GeoPoint InpPntA, GeoPoint InpPntB) {
		// Microdegree ints are converted to degrees, then to radians with MAPPROJECT_RAD.
		double lon1 = InpPntA.getLongitudeE6() * 1.0 / 1e6;
		double lat1 = InpPntA.getLatitudeE6() * 1.0 / 1e6;
		double lon2 = InpPntB.getLongitudeE6() * 1.0 / 1e6;
		double lat2 = InpPntB.getLatitudeE6() * 1.0 / 1e6;

		double radLat1 = MAPPROJECT_RAD(lat1);
		double radLat2 = MAPPROJECT_RAD(lat2);
		double a = radLat1 - radLat2;
		double b = MAPPROJECT_RAD(lon1) - MAPPROJECT_RAD(lon2);
		// Haversine central angle, which stays well-conditioned for short distances.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		// Multiplies by the radius to get metres and rounds to four decimal places before the
		// float cast. For example, 1° of latitude gives about 111319.4908 m.
		s = Math.round(s * MAPPROJECT_EARTH_RADIUS * 10000) / 10000.0;
		return (float) s;
	}
	public static float toMetersMapPos(MapPos InpPntA,
			MapPos InpPntB) {
		return toMeters(MapPosToGeoPoint(InpPntA),MapPosToGeoPoint(InpPntB));
	}
}
