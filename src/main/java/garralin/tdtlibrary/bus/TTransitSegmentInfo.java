/*
 * Mutable record of one leg of a transit plan: its type code, start and end stations, both null
 * until set, and the list of lines that can serve the leg.
 */
package garralin.tdtlibrary.bus;

import java.util.ArrayList;

/**
 * 换乘方案的一段：类型（TBusRoute.BUS_SEGMENT_TYPE_*）、起止站和线路
 */
public class TTransitSegmentInfo {
	/** 类型 */
	private int mType;
	/** 起点站 */
	private TBusStationInfo mStart;
	/** 终点站 */
	private TBusStationInfo mEnd;
	/** 本段可选的线路 */
	private ArrayList<TTransitSegmentLine> mSegmentLine = new ArrayList<TTransitSegmentLine>();

	public int getType() {
		return mType;
	}

	public void setType(int value) {
		mType = value;
	}

	public TBusStationInfo getStart() {
		return mStart;
	}

	public void setStart(TBusStationInfo value) {
		mStart = value;
	}

	public TBusStationInfo getEnd() {
		return mEnd;
	}

	public void setEnd(TBusStationInfo value) {
		mEnd = value;
	}

	public ArrayList<TTransitSegmentLine> getSegmentLine() {
		return mSegmentLine;
	}

	public void setSegmentLine(ArrayList<TTransitSegmentLine> value) {
		mSegmentLine = value;
	}

	/**
	 * Does exactly what setSegmentLine does: it stores the given list reference itself, null
	 * included.
	 */
	public void setSegmentLines(ArrayList<TTransitSegmentLine> lines) {
		mSegmentLine = lines;
	}
}
