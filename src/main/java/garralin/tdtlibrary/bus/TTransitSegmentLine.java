/*
 * Mutable record for one line option within a transit leg: name, id, direction, stations passed,
 * ride time, transfer time, length and shape points, each set field by field with no validation.
 */
package garralin.tdtlibrary.bus;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

/**
 * 换乘方案一段中的一条线路（步行、公交或地铁）
 */
public class TTransitSegmentLine {
	/** 线路名 */
	private String mName = "";
	/** 线路编号 */
	private String mId = "";
	/** 方向 */
	private String mDirection = "";
	/** 经过站数 */
	private int mStationCount;
	/** 耗时（分钟） */
	private int mCostTime;
	/** 换乘耗时（分钟） */
	private int mTransferTime;
	/** 长度（米） */
	private int mLength;
	/** 线路形状点 */
	private ArrayList<GeoPoint> mShapePoints = new ArrayList<GeoPoint>();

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

	public String getDirection() {
		return mDirection;
	}

	public void setDirection(String value) {
		mDirection = value;
	}

	public int getStationCount() {
		return mStationCount;
	}

	public void setStationCount(int value) {
		mStationCount = value;
	}

	public int getCostTime() {
		return mCostTime;
	}

	public void setCostTime(int value) {
		mCostTime = value;
	}

	public int getTransferTime() {
		return mTransferTime;
	}

	public void setTransferTime(int value) {
		mTransferTime = value;
	}

	public int getLength() {
		return mLength;
	}

	/**
	 * Takes whole meters as an int, unlike the float total that TTransitLine keeps.
	 */
	public void setLength(int value) {
		mLength = value;
	}

	public ArrayList<GeoPoint> getShapePoints() {
		return mShapePoints;
	}

	/**
	 * Keeps the given list itself, so the caller and this object share it; null replaces the
	 * initial empty list, and getShapePoints then returns null.
	 */
	public void setShapePoints(ArrayList<GeoPoint> value) {
		mShapePoints = value;
	}
}
