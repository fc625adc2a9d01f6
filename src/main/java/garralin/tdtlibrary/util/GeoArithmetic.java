/*
 * Measures polylines and polygons of GeoPoints held in microdegrees, returning kilometre and
 * square-kilometre strings truncated to four decimals by getBigDecimalNum. Length sums
 * great-circle distances between consecutive points, each cut to whole metres. Area converts to
 * degrees, drops points equal to their cyclic successor, then finds the spherical excess from the
 * vertex angles and scales it by the radius squared.
 */
package garralin.tdtlibrary.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GeoArithmetic {
	
	/**
	 * Float approximation of pi/180.
	 */
	private static final float DEG2RAD = 0.017453292F;
	private static final int RADIUS_EARTH_METERS = 6378137; //WGS84地球半径
	/**
	 * Number of decimals kept when truncating results.
	 */
	private static int DEFAULT_NUM = 4;

	private static int distance(GeoPoint geoPointA, GeoPoint geoPointB) {
		// The E6 int is widened to double before DEG2RAD is applied and the result divided by 1e6.
		double lat1 = DEG2RAD * (double) geoPointA.getLatitudeE6() / 1E6D;
		double lng1 = DEG2RAD * (double) geoPointA.getLongitudeE6() / 1E6D;
		double lat2 = DEG2RAD * (double) geoPointB.getLatitudeE6() / 1E6D;
		double lng2 = DEG2RAD * (double) geoPointB.getLongitudeE6() / 1E6D;
		// Spherical law of cosines: the bracket equals cos(lng1 - lng2); the central angle times
		// the radius gives metres, truncated to int; identical points give acos(1) = 0, and a NaN
		// from rounding casts to 0.
		return (int)(6378137D * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * (Math.cos(lng1) * Math.cos(lng2) + Math.sin(lng1) * Math.sin(lng2))));
	}

	/**
	 * 计算点列所形成的面积
	 * @param x x坐标（经度）
	 * @param y y坐标（纬度）
	 * @param units 未使用
	 * @return 面积（平方千米），点数少于3个时为空串
	 */
	private static String calcArea(ArrayList<Double> x,ArrayList<Double> y,String units){
		// Fewer than three input points returns an empty string.
		int pointNum = x.size();
		String area = "";
		if(pointNum>2){
			//去除相邻重复点
			ArrayList<Double> ux = new ArrayList<Double>();
			ArrayList<Double> uy = new ArrayList<Double>();
			// j wraps to 0, so the last point is compared with the first; A,B,C,A keeps A,B,C
			// because the trailing A equals its successor A.
			for(int k=0;k<pointNum;k++){
				int j = (k+1)%pointNum;
				if(x.get(k).doubleValue()!=x.get(j).doubleValue() || y.get(k).doubleValue()!=y.get(j).doubleValue()){
					ux.add(x.get(k));
					uy.add(y.get(k));
				}
			}
			// Fewer than three distinct points gives "0.0000".
			if(ux.size()<3){
				return String.valueOf(getBigDecimalNum(0));
			}
			x = ux;
			y = uy;
			pointNum = x.size();
			double pi = Math.PI;
			double p1Lon = 0;
			double p1Lat = 0;
			double p2Lon = 0;
			double p2Lat = 0;
			double p3Lon = 0;
			double p3Lat = 0;
			double turnAngle = 0;//每个点的转折角
			double sumTurnAngle_p = 0;//顺时针
			double sumTurnAngle_n = 0;//逆时针
			double totalAngle = 0;//总的转折角
			double p1x=0,p1y=0,p1z=0;//点p1的单位向量
			double p2x=0,p2y=0,p2z=0;//点p2的单位向量
			double p3x=0,p3y=0,p3z=0;//点p3的单位向量
			double t1=0,t3=0;//p1、p3沿径向投影到p2处切平面的比例
			double cosC=0;//转折角的余弦
			double m1x=0,m1y=0,m1z=0;//向量p2p1
			double m2x=0,m2y=0,m2z=0;//向量p2p3
			double mx=0,my=0,mz=0;//向量p2p3叉乘p2p1
			double m1 = 0,m2 = 0;//向量p2p1、向量p2p3的模
			int sumPNum_p = 0;//沿顺时针方向的凸点点的个数
			int sumPNum_n = 0;//沿逆时针方向的凸点点的个数

			// For each vertex p2, p1 is the previous and p3 the next point, wrapping at both ends
			// of the list.
			for(int i=0;i<pointNum;i++){
				if(i==0){
					p1Lon = (x.get(pointNum-1)) * pi / 180;
					p1Lat = (y.get(pointNum-1)) * pi / 180;
					p2Lon = (x.get(0)) * pi / 180;
					p2Lat = (y.get(0)) * pi / 180;
					p3Lon = (x.get(1)) * pi / 180;
					p3Lat = (y.get(1)) * pi / 180;
				}else if(i==pointNum-1){
					p1Lon = (x.get(pointNum-2)) * pi / 180;
					p1Lat = (y.get(pointNum-2)) * pi / 180;
					p2Lon = (x.get(pointNum-1)) * pi / 180;
					p2Lat = (y.get(pointNum-1)) * pi / 180;
					p3Lon = (x.get(0)) * pi / 180;
					p3Lat = (y.get(0)) * pi / 180;
				}else{					
					p1Lon = (x.get(i-1)) * pi / 180;
					p1Lat = (y.get(i-1)) * pi / 180;
					p2Lon = (x.get(i)) * pi / 180;
					p2Lat = (y.get(i)) * pi / 180;
					p3Lon = (x.get(i+1)) * pi / 180;
					p3Lat = (y.get(i+1)) * pi / 180;
				}

				// Converts each point to a unit vector on the sphere.
				p2x = Math.cos(p2Lat) * Math.cos(p2Lon);
				p2y = Math.cos(p2Lat) * Math.sin(p2Lon);
				p2z = Math.sin(p2Lat);
				p1x = Math.cos(p1Lat) * Math.cos(p1Lon);
				p1y = Math.cos(p1Lat) * Math.sin(p1Lon);
				p1z = Math.sin(p1Lat);
				p3x = Math.cos(p3Lat) * Math.cos(p3Lon);
				p3y = Math.cos(p3Lat) * Math.sin(p3Lon);
				p3z = Math.sin(p3Lat);

				// Since p2 is a unit vector, t = 1/(p2·p), scaling p along its radius onto the
				// tangent plane at p2; m1 and m2 are then tangent directions toward the
				// neighbours.
				t1 = (p2x*p2x + p2y*p2y + p2z*p2z) / (p2x*p1x + p2y*p1y + p2z*p1z);
				t3 = (p2x*p2x + p2y*p2y + p2z*p2z) / (p2x*p3x + p2y*p3y + p2z*p3z);
				
				//向量p2p1
				m1x = p1x*t1 - p2x;
				m1y = p1y*t1 - p2y;
				m1z = p1z*t1 - p2z;
				
				//向量p2p3
				m2x = p3x*t3 - p2x;
				m2y = p3y*t3 - p2y;
				m2z = p3z*t3 - p2z;
				
				//向量p2p3叉乘p2p1
				mx = m2y*m1z - m2z*m1y;
				my = m2z*m1x - m2x*m1z;
				mz = m2x*m1y - m2y*m1x;
				
				m1 = Math.sqrt(m1x*m1x + m1y*m1y +m1z*m1z);
				m2 = Math.sqrt(m2x*m2x + m2y*m2y +m2z*m2z);
				
				// Clamping to [-1, 1] keeps rounding from making acos return NaN; the result is
				// the angle at p2 between the two neighbour directions.
				cosC = Math.max(-1, Math.min(1, (m2x*m1x + m2y*m1y + m2z*m1z )/(m2*m1)));
				
				//转折角
				turnAngle = Math.acos(cosC);

                // The side is read from the sign of the cross product against p2, using p2's first
                // nonzero component; p2 is a unit vector, so when x and y are zero z is plus or
                // minus 1.
                boolean isTiltPnt = false;
                //根据叉乘结果与p2方向是否一致判断凸点
                if(p2x !=0){
                    if((mx/p2x>0)){
                        isTiltPnt = true;
                    }else{
                        isTiltPnt = false;
                    }              	
                }else if(p2y != 0){
                	if((my/p2y > 0)){
                        isTiltPnt = true;
                    }else{
                        isTiltPnt = false;
                    }              	
                }else{
                    if((mz/p2z>0)){
                        isTiltPnt = true;
                    }else{
                        isTiltPnt = false;
                    }             	
                }
                
                // Vertices are split into two orientation groups, each keeping a count and an
                // angle sum.
                if(isTiltPnt){
                	sumPNum_p += 1;
                	sumTurnAngle_p += turnAngle;
                }else{
                	sumTurnAngle_n += turnAngle;
                	sumPNum_n+=1;
                }
			}
			
			// The group with the larger angle sum keeps its angles and each vertex of the other
			// group counts 2π minus its angle, giving the interior angle sum.
			if(sumTurnAngle_p > sumTurnAngle_n){
				totalAngle = 2 * pi * sumPNum_n-sumTurnAngle_n+sumTurnAngle_p;
			}else{
				totalAngle = 2 * pi * sumPNum_p-sumTurnAngle_p+sumTurnAngle_n;
			}
			// Spherical excess E = interior sum - (n - 2)π times 6378000² m², divided by 1e6; E =
			// 0.0001 gives about 4067.8884 km².
			area = String.valueOf(getBigDecimalNum((Math.abs(totalAngle-(pointNum-2)*pi)*6378000D*6378000D)/1000000));
		}
		return area;
	}

	/**
	 * 保留DEFAULT_NUM位小数（截断）
	 * @param la
	 * @return
	 */
	private static BigDecimal getBigDecimalNum(double la){
		BigDecimal decimal;
		try {
			// new BigDecimal throws for NaN or infinity, which falls back to zero; ROUND_DOWN
			// truncates toward zero, so 1.23459 becomes 1.2345.
			decimal = new BigDecimal(la);
		}catch (Exception e){
			decimal = new BigDecimal(0);
		}
		return decimal.setScale(DEFAULT_NUM, BigDecimal.ROUND_DOWN);
	}
	
	/**
	 * 计算点列折线的总长度（单位：千米）
	 * @param geoPoints
	 * @return 点列为null时为-0.0010，少于两个点时为0.0000
	 */
	public static String getDistances(List<GeoPoint> geoPoints) {
		
		double dis = 0;
		// A null list gives -1 m, which ends as "-0.0010". Segments of 1500.7 m and 499.9 m add as
		// 1500 + 499 = 1999, giving "1.9990".
		if (geoPoints == null) {
			dis = -1;
		} else if (geoPoints.size() != 0 && geoPoints.size() != 1) {
			int nPoint = geoPoints.size();
			for (int i = 0; i < nPoint - 1; i++) {
				GeoPoint p0 = geoPoints.get(i);
				GeoPoint p1 = geoPoints.get(i + 1);
				dis += (double)distance(p0, p1);
			}
		}

		dis/=1000;

		return getBigDecimalNum(dis).toString();
	}

	/**
	 * 获取面积（单位为：平方千米）
	 * @param geoPoints
	 * @return 点数组对应的面积
	 */
	public static String getArea(List<GeoPoint> geoPoints){
		ArrayList<Double> x = new ArrayList<Double>();
		ArrayList<Double> y = new ArrayList<Double>();
		// The list must be non-null, since the loop dereferences it.
		for(GeoPoint point:geoPoints){
			// Microdegrees become degrees: 116400000 gives 116.4.
			x.add(((double)point.getLongitudeE6())/1000000);
			y.add(((double)point.getLatitudeE6())/1000000);
		}
		return calcArea(x, y, null);
	}

	/**
	 * 米转换为千米
	 */
	public static String metre2Km(int meter){
		String str = "";
		// Zero gives an empty string; float division turns 1500 into "1.5千米" and 2000 into
		// "2.0千米".
		if(meter!=0){
			str = (float)meter /1000 +"千米";
		}
		return str;
	}
}
