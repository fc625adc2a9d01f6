/*
 * Mutable container for one transit query: the raw service response text, a subway flag, a line
 * type and the list of candidate plans, which starts empty and is handed out and replaced by
 * reference, never copied.
 */
package garralin.tdtlibrary.bus;

import java.util.ArrayList;

/**
 * 公交换乘查询结果
 */
public class TTransitResult {
	/** 服务返回的原始内容 */
	private String mResult = "";
	/** 是否含地铁 */
	private boolean mHasSubway;
	/** 线路类型，-1为未知 */
	private int mType;
	/** 换乘方案 */
	private ArrayList<TTransitLine> mTransitLines = new ArrayList<TTransitLine>();

	public String getResult() {
		return mResult;
	}

	public void setResult(String value) {
		mResult = value;
	}

	public boolean isHasSubway() {
		return mHasSubway;
	}

	public void setHasSubway(boolean value) {
		mHasSubway = value;
	}

	public int getType() {
		return mType;
	}

	public void setType(int value) {
		mType = value;
	}

	public ArrayList<TTransitLine> getTransitLines() {
		return mTransitLines;
	}

	public void setTransitLines(ArrayList<TTransitLine> value) {
		mTransitLines = value;
	}
}
