/*
 * Mutable bus stop record: name and id start as empty strings, while the location stays null until
 * setPoint is called, and no setter checks for null.
 */
package garralin.tdtlibrary.bus;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 公交站点
 */
public class TBusStationInfo {
	/** 站名 */
	private String mName = "";
	/** 站点编号 */
	private String mId = "";
	/** 位置 */
	private GeoPoint mPoint;

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public String getId() {
		return mId;
	}

	public void setId(String value) {
		mId = value;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setPoint(GeoPoint value) {
		mPoint = value;
	}
}
