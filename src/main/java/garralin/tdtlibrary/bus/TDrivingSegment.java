/*
 * Mutable record for one step of a driving route: the turn instruction, the step's start point and
 * the current and next street names, with the strings starting empty and the start point null.
 */
package garralin.tdtlibrary.bus;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 驾车路线的一段：转向说明、起点、道路
 */
public class TDrivingSegment {
	/** 转向说明 */
	private String mDescription = "";
	/** 本段起点 */
	private GeoPoint mStartPoint;
	/** 当前道路 */
	private String mStreet = "";
	/** 下一条道路 */
	private String mNextStreet = "";

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String value) {
		mDescription = value;
	}

	public GeoPoint getStartPoint() {
		return mStartPoint;
	}

	public void setStartPoint(GeoPoint value) {
		mStartPoint = value;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String value) {
		mStreet = value;
	}

	public String getNextStreet() {
		return mNextStreet;
	}

	public void setNextStreet(String value) {
		mNextStreet = value;
	}

	/**
	 * Writes the same field as setStartPoint, so either one can be used and the last call wins.
	 */
	public void setStart(GeoPoint start) {
		mStartPoint = start;
	}
}
