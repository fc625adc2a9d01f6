/*
 * Parcel survey states 0 to 3, with a lookup to their Chinese labels.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.bean;

/**
 * 图斑状态
 *  	0：未调查，1：已调查，2：已查收，3：重新调查
 */
public class TubanState{
	/** 未调查：0 */
	public final static int WJZ = 0; 
	/** 已调查：1 */
	public final static int YJZ = 1; 
	/** 已查收 2 */
	public final static int YQR = 2;	
	/** 重新调查 3 */
	public final static int CXJZ = 3;
	/**
	 * 返回当前图斑的状态文本
	 * @param state
	 */
	public static String TubanStateToStr(int state) {
		// Any state outside 0 to 3, such as -1, leaves limits empty, so the method returns ""
		// instead of null.
		String limits = "";
		switch (state) {
			case WJZ:
				limits = "未调查";
				break;
			case YJZ:
				limits = "已调查";
				break;
			case YQR:
				limits = "已查收";
				break;
			case CXJZ:
				limits = "重新调查";
				break;
		}
		return limits;
	}

}
