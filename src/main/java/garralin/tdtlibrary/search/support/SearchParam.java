package garralin.tdtlibrary.search.support;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 查询参数：兴趣点查询和公交换乘查询共用
 */
public class SearchParam {
	/** 关键字 */
	public String mStrSeachName = "";
	/** 查询范围 "minx,miny,maxx,maxy" */
	public String mMapbound = "";
	/** 查询类型（3 周边查询） */
	public String mQuerytype = "1";
	/** 查询级别 */
	public int mScale = 13;
	/** 起始序号 */
	public int mStartNum = 0;
	/** 返回个数 */
	public int mCount = 10;
	/** 周边查询半径（米） */
	public int mDistance = 0;
	/** 周边查询中心 "经度,纬度" */
	public String mPointLonlat = "";
	/** 指定的行政区编码 */
	public String mAdminCode = "";
	/** 查询终端 */
	public int mQueryTerminal = 10000;
	/** 公交线路编号 */
	public String mUuid = "";
	/** 服务类型：0 天地图，其它为另配的服务 */
	public int mServiceType = 0;
	/** 城市 */
	public String mCity = "";
	/** 起点 */
	public GeoPoint mStartPosition;
	/** 终点 */
	public GeoPoint mEndPosition;
	/** 公交类型 TBusRoute.BUS_TYPE_* */
	public int mLineType = 1;
}
