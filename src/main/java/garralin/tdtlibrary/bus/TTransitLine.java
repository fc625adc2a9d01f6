/*
 * Mutable record of one transit plan: its name, total length, total time, station count and an
 * ordered list of segments that starts empty.
 */
package garralin.tdtlibrary.bus;

import java.util.ArrayList;

/**
 * 一个换乘方案：名称、总长、总耗时、总站数和各段
 */
public class TTransitLine {
	/** 方案名 */
	private String mName = "";
	/** 总长度（米） */
	private float mLength;
	/** 总耗时（分钟） */
	private int mCostTime;
	/** 总站数 */
	private int mStationCount;
	/** 各段 */
	private ArrayList<TTransitSegmentInfo> mSegmentInfo = new ArrayList<TTransitSegmentInfo>();

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public float getLength() {
		return mLength;
	}

	public void setLength(float value) {
		mLength = value;
	}

	public int getCostTime() {
		return mCostTime;
	}

	public void setCostTime(int value) {
		mCostTime = value;
	}

	public int getStationCount() {
		return mStationCount;
	}

	public void setStationCount(int value) {
		mStationCount = value;
	}

	public ArrayList<TTransitSegmentInfo> getSegmentInfo() {
		return mSegmentInfo;
	}

	/**
	 * Stores the given list reference rather than a copy, so later changes to that list show here;
	 * passing null makes getSegmentInfo return null instead of a list.
	 */
	public void setSegmentInfo(ArrayList<TTransitSegmentInfo> value) {
		mSegmentInfo = value;
	}
}
