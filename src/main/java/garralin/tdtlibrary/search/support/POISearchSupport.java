/*
 * Static entry point for POI searches that checks connectivity, then hands a radius, rectangle or
 * city query to a new TDTPOISearchUtil. The server address parts and key sit in static fields
 * shared by every caller, and each new searcher receives a copy of them. Call setImeIpPort and
 * setTdtKey before any search, or the searcher gets empty strings. Each search first empties the
 * caller's result list and error buffer, so results from an earlier call never carry over.
 */
package garralin.tdtlibrary.search.support;

import android.content.Context;
import android.widget.Toast;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;
import garralin.tdtlibrary.util.PoiInfo;
import garralin.tdtlibrary.util.TDTPOISearchUtil;

import java.util.List;

public class POISearchSupport
{
	/**
	 * These connection settings start as empty strings. All three searches read them, and they
	 * change only through the two setters at the bottom.
	 */
	private static String m_ip = "";
	private static String m_port = "";
	private static String m_rootPath = "";
	private static String m_serviceName = "";
	private static String m_tdtKey = "";

	/**
	 * 搜索
	 * @param context
	 * @param type 搜索类型
	 * @param keyword
	 * @param mapPosition 地图当前中心
	 * @param radius  搜索半径
	 * @param listResults 
	 * @param strErr
	 * @return 网络不可用时返回false
	 */
	public static boolean search(Context context,int type, String keyword,GeoPoint mapPosition,int radius,List<PoiInfo> listResults,StringBuffer strErr)
	{
		boolean ok = false;
		// Because the list is cleared first, a false return always leaves it empty here.
		listResults.clear();
		strErr.setLength(0);
		// Without a connection, this overload reports only through a Toast. strErr stays empty and
		// false is returned.
		if (!NetworkUtil.isNetworkConnected(context)) 
		{
			Toast.makeText(context, "网络不可用，请检查网络是否连接", Toast.LENGTH_SHORT).show();
		}
		else
		{
			TDTPOISearchUtil mapSearcher = new TDTPOISearchUtil(context);
			mapSearcher.setImeIpPort(m_ip, m_port, m_rootPath, m_serviceName);
			mapSearcher.setTdtKey(m_tdtKey);
			mapSearcher.search(type, mapPosition, radius, keyword, listResults, strErr);
			// True only means the request was attempted. The searcher's outcome is not checked, so
			// callers must inspect listResults and strErr themselves.
			ok = true;
		}	
		return ok;
	}
	
	
	/**
	 * 在指定矩形范围内搜索
	 * @param context
	 * @param type 搜索类型
	 * @param keyword 不能为空
	 * @param mapPosition1 矩形第一个角点地理坐标
	 * @param mapPosition2 矩形第二个角点地理坐标
	 * @param listResults
	 * @param strErr
	 * @return
	 */
	public static boolean search(Context context,int type, String keyword,GeoPoint mapPosition1,GeoPoint mapPosition2,List<PoiInfo> listResults,StringBuffer strErr)
	{
		boolean ok = true;
		strErr.setLength(0);
		listResults.clear();
		try
		{
			if (!NetworkUtil.isNetworkConnected(context)) 
			{
				strErr.append("网络不可用，请检查网络是否连接");
				ok = false;
			}
			else if (keyword==null || keyword.trim().length()==0)
			{
				strErr.append("请输入关键字进行查询");
				ok = false;
			}
			else
			{
				TDTPOISearchUtil mapSearcher = new TDTPOISearchUtil(context);
				mapSearcher.setImeIpPort(m_ip, m_port, m_rootPath, m_serviceName);
				mapSearcher.setTdtKey(m_tdtKey);
				// Unlike the radius overload, success here is whatever the searcher returns.
				ok = mapSearcher.search(type, mapPosition1, mapPosition2, keyword, listResults, strErr);
			}
		}
		catch(Exception e)
		{
			strErr.append(e.getMessage());
			return false;
		}
		catch(Error e)
		{
			strErr.append(e.getMessage());
			return false;
		}
		
		return ok;
	}
	
	/**
	 * 在指定城市范围内搜索
	 * @param context
	 * @param type 搜索类型
	 * @param keyword
	 * @param city
	 * @param listResult
	 * @param strErr
	 * @return
	 */
	public static boolean search(Context context,int type, String keyword,String city,List<PoiInfo> listResult,StringBuffer strErr)
	{
		boolean ok = false;
		listResult.clear();
		strErr.setLength(0);

		if (!NetworkUtil.isNetworkConnected(context)) 
		{
			strErr.append("网络不可用，请检查网络是否连接");
		}
		else if (keyword==null || keyword.trim().length()==0) 
		{
			strErr.append("请输入关键字进行查询");
		}
		else
		{
			TDTPOISearchUtil mapSearcher = new TDTPOISearchUtil(context);
			mapSearcher.setImeIpPort(m_ip, m_port, m_rootPath, m_serviceName);
			mapSearcher.setTdtKey(m_tdtKey);
			// Only city and keyword reach the searcher. listResult and strErr are not passed on,
			// so they stay as cleared above.
			mapSearcher.search(city, keyword);
			ok = true;
		}	
		return ok;
	}	
	
	/**
	 * 设置ip，端口,地图数据服务名称--根地址
	 * @param ip
	 * @param port
	 * @param rootPath
	 * @param serviceName
	 */
	public static void setImeIpPort(String ip, String port,String rootPath, String serviceName)
	{
		m_ip = ip;
		m_port = port;
		m_rootPath = rootPath;
		m_serviceName = serviceName;
	}
	
	/**
	 * 设置天地图的key值
	 * @param key
	 */
	public static void setTdtKey(String key)
	{
		m_tdtKey = key;
	}
}
