package garralin.tdtlibrary.util;

/**
 * 地理坐标点
 * 
 * 
 */
public class GeoPoint {
	/** 经度精控10的6次方 */
	public int mLon;
	/** 纬度精控10的6次方 */
	public int mLat;

	/**
	 * 构造函数
	 * 
	 * @param lat
	 *            纬度(按百万度为单位，从赤道0度算起向南北两个方向)
	 * @param lon
	 *            经度(按百万度为单位，从本初子线为0度算起向东西两个方向)
	 */
	public GeoPoint(int lat, int lon) {
		mLon = lon;
		mLat = lat;
	}

	/**
	 * 比较两个geopoint是否相等
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		// Requires an exact class match, so a subclass instance never equals a GeoPoint.
		if (obj.getClass() != this.getClass()) {
			return false;
		}

		return (((GeoPoint) obj).mLat == mLat && ((GeoPoint) obj).mLon == mLon);
	}

	/**
	 * 获取纬度
	 * 
	 * @return 纬度
	 */
	public int getLatitudeE6() {
		return mLat;
	}

	/**
	 * 获取经度
	 * 
	 * @return 经度
	 */
	public int getLongitudeE6() {
		return mLon;
	}

	/**
	 * 获取hashcode
	 * 
	 * @return hashcode
	 */
	@Override
	public int hashCode() {
		// Hashes the "lon,lat" text, which matches equals since both use only mLon and mLat.
		// Changing the public fields changes the hash.
		return this.toString().hashCode();
	}

	/**
	 * 转为以度为单位的"经度,纬度"字符串
	 * 
	 * @return String
	 */
	public String toDoubleString()
	{
		double x=(double) mLon / 1000000;
		double y=(double) mLat / 1000000;
		return Double.toString(x)+","+Double.toString(y);
	}
	/**
	 * 转为String
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		String s = mLon + ",";
		s += mLat;
		return s;
	}
}
