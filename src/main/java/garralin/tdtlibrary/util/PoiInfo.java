package garralin.tdtlibrary.util;

/**
 * 兴趣点信息
 */
public class PoiInfo {
	/** 兴趣点编号 */
	public String mId = "";
	/** 名称 */
	public String mStrName = "";
	/** 地址 */
	public String mStrAdd = "";
	/** 位置（经纬度，E6） */
	public GeoPoint mPoint = new GeoPoint(0, 0);
	/** 范围（WKT），没有时为空串 */
	public String mWkt = "";
}
