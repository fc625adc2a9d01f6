/*
 * Converts between plain x/y coordinates and GeoPoint, and formats a single coordinate as degrees,
 * minutes and seconds. Throughout, x is treated as longitude and y as latitude, and GeoPoint holds
 * each as an integer scaled by one million.
 */
package garralin.tdtlibrary.offline;

import android.graphics.PointF;

import garralin.tdtlibrary.util.GeoPoint;

import java.math.BigDecimal;
import java.util.Locale;

public class GeoPointEx {

	public static GeoPoint Double2GeoPoint(double x,double y){
		// The cast truncates toward zero, so x = 116.3912345678 gives 116391234 millionths and the
		// rest is dropped.
		return new GeoPoint((int)(y*1E6),(int)(x*1E6));
	}

	public static GeoPoint Float2GeoPoint(float x,float y){
		// A float keeps only about seven significant digits, so the low millionths may already be
		// lost before scaling.
		return new GeoPoint((int)(y*1E6),(int)(x*1E6));
	}

	public static PointF GeoPoint2PoinF(GeoPoint pt) {
        return new PointF(pt.getLongitudeE6()/1E6f, pt.getLatitudeE6()/1E6f);
	}

	public static GeoPoint PointF2GeoPoint(PointF pt) {
		return new GeoPoint((int)(pt.y*1E6), (int)(pt.x*1E6));
	}

	/**
	 * Returns the fraction after the decimal point. It goes through the decimal string, so 1.2
	 * gives 0.2, and the result is kept as a double. Callers pass non-negative values.
	 */
	private static double getDecimalPoint(double f) {
		String str=Double.toString(f);
		BigDecimal big = new BigDecimal(str);
		String intPart=Integer.toString((int)f);
		return big.subtract(new BigDecimal(intPart)).doubleValue();
	}

	public static double getdX(GeoPoint pt) {
		return pt.getLongitudeE6() / 1E6;
	}

	public static double getdY(GeoPoint pt) {
		return pt.getLatitudeE6() / 1E6;
	}

	public static float getfX(GeoPoint pt) {
		return pt.getLongitudeE6() / 1E6f;
	}

	public static float getfY(GeoPoint pt) {
		return pt.getLatitudeE6() / 1E6f;
	}

	public static String toDoubleString(GeoPoint pt){
		double x=getdX(pt);
		double y=getdY(pt);
		String xx = Double.toString(x);
		String yy = Double.toString(y);

		return xx+","+ yy;
	}

	public static String toSexagesimalString(double df) {
		int n1= (int)Math.floor(Math.abs(df));
		// The parts are computed from the absolute value and the sign is printed separately. For
		// example, 116.5 gives 116, then 0.5*60 = 30.0 gives 30, then 0*60 = 0.0, so the result is
		// "116°30′0.0″"; -116.5 gives the same with a leading minus.
		double df2= getDecimalPoint(Math.abs(df))*60;
		int n2=(int)Math.floor(df2);
		double df3=getDecimalPoint(df2)*60;

		// The default locale decides the decimal separator of the seconds field.
		if(df<0)return String.format(Locale.getDefault(),"-%d°%d′%.1f″",n1, n2, df3);
		else return String.format(Locale.getDefault(),"%d°%d′%.1f″",n1, n2, df3);
	}
}
