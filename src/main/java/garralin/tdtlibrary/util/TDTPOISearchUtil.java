/*
 * Forwards point-of-interest searches to one PoiSearch built from the given context and owned by
 * this wrapper. The two setters pass the service address parts and the key straight through. Each
 * search overload hands its arguments on with the keyword moved ahead of the geometry. The two
 * area searches return PoiSearch's boolean and pass on the caller's result list and error buffer,
 * while the city search returns nothing.
 */
package garralin.tdtlibrary.util;

import android.content.Context;

import garralin.tdtlibrary.search.support.PoiSearch;

import java.util.List;

/**
 * 兴趣点查询：天地图查询或配置的地名服务（见 PoiSearch）
 */
public class TDTPOISearchUtil {
	private PoiSearch mPoiSearch;

	public TDTPOISearchUtil(Context context) {
		mPoiSearch = new PoiSearch(context);
	}

	public void setImeIpPort(String ip, String port, String rootPath, String serviceName) {
		mPoiSearch.setImeIpPort(ip, port, rootPath, serviceName);
	}

	public void setTdtKey(String key) {
		mPoiSearch.setTdtKey(key);
	}

	/**
	 * 周边查询：以position为中心、radius为半径
	 */
	public boolean search(int type, GeoPoint position, int radius, String keyword, List<PoiInfo> listResults, StringBuffer strErr) {
		return mPoiSearch.search(type, keyword, position, radius, listResults, strErr);
	}

	/**
	 * 范围查询：左上、右下两点的矩形
	 */
	public boolean search(int type, GeoPoint leftTop, GeoPoint bottomRight, String keyword, List<PoiInfo> listResults, StringBuffer strErr) {
		return mPoiSearch.search(type, keyword, leftTop, bottomRight, listResults, strErr);
	}

	/**
	 * 城市内关键字查询
	 */
	public void search(String city, String keyword) {
		mPoiSearch.search(city, keyword);
	}

	public void cancelSearch() {
		mPoiSearch.cancelSearch();
	}
}
