/*
 * Builds and sends transit requests, returning the raw reply text, or null when sending fails.
 * searchRequest branches on SearchParam.mServiceType. Service type 0 wraps one of three JSON
 * payloads (bus route, keyword query or single line by uuid) into the postStr of the Tianditu
 * transit API, with the key from setTdtKey. Any other value calls a second bus-routing host with
 * start, end and city as query parameters. Each call makes one GET through NetworkUtil, and error
 * text stays in a local buffer.
 */
package garralin.tdtlibrary.search.support;

import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {
	/**
	 * poi检索
	 */
	public static final int REQUEST_POI = 1;
	/**
	 * 单条线路检索
	 */
	public static final int REQUEST_SINGLE_LINE = 2;
	/**
	 * 公交路线检索
	 */
	public static final int REQUEST_BUS_ROUTE = 3;
	/**
	 * 可达性检索服务
	 */
	public static final int REQUEST_STATION = 4;
	
	 // 连接超时
    private final int TIME_OUT_CONNECTION = 20000;
    // 长连接接超时
    private final int TIME_OUT_LONG = 20000;
	private MapView mMapView = null;
	
	public final static int SEARCHNEARBY = 3;
	private String m_tdtKey = "";
	
	public SearchRequest()
	{
		
	}
	public SearchRequest(MapView mapview)
	{
		mMapView = mapview;
	}
	/** 
     * 换乘打包：公交换乘json
     * startPosition	String	起点坐标，以“|”结尾。（格式：经度，纬度）
     * endPosition		String	终点坐标，以“|”结尾
     * linetype			int		查询策略
     * @param param 
     * @return josnString
     */
	private String packageBusJson(SearchParam param)
    {
        JSONObject jsonObject = new JSONObject();
        
        try
        {            
        	// E6 integers become decimal degrees, longitude first. For example, 116397000 and
        	// 39908000 give "116.397,39.908|"; the trailing bar is part of the format.
        	double startX=(double) param.mStartPosition.getLongitudeE6()/1000000;
        	double startY=(double) param.mStartPosition.getLatitudeE6()/1000000;
        	double endX=(double) param.mEndPosition.getLongitudeE6()/1000000;
        	double endY=(double) param.mEndPosition.getLatitudeE6()/1000000;
        	String start=String.valueOf(startX)+","+String.valueOf(startY)+"|";
            String end=String.valueOf(endX)+","+String.valueOf(endY)+"|";
            jsonObject.put("startposition", start);
            jsonObject.put("endposition", end);   
            jsonObject.put("linetype", param.mLineType);   
        }
        catch (JSONException e)
        {
            // A JSONException is only printed, so the method still returns the fields that were
            // added before it.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
	
    /** 
     * poi查询打包：poi查询json
     * keyWord		String  属性搜索关键字
     * mapBound		String  搜索地图范围 
     * queryType	String  查询方式，3 为圆形范围搜索
     * level		String  搜索地图级别 
     * start		int		可搜索数据起始条目
     * count		int		查询数据条目
     * queryRadius	int		查询半径（仅圆形范围搜索）
     * pointLonlat	String  圆形查询中心点坐标(逗号分割lon,lat)
     * specifyAdminCode	String	行政区划编号
     * queryTerminal	int		查询终端	 
     * @param param 
     * @return josnString
     */
	private String packageJson(SearchParam param)
    {
        JSONObject jsonObject = new JSONObject();
        
        try
        {
            jsonObject.put("keyWord", param.mStrSeachName);
            jsonObject.put("mapBound", param.mMapbound);
            jsonObject.put("queryType", param.mQuerytype);
            jsonObject.put("level", param.mScale);
            jsonObject.put("start", param.mStartNum);
            jsonObject.put("count", param.mCount);
            // mQuerytype is a numeric string, and only the circular type 3 adds a radius and a
            // centre. A non-numeric value throws NumberFormatException, which this catch does not
            // handle.
            if(Integer.parseInt(param.mQuerytype) == 3){
            	jsonObject.put("queryRadius", param.mDistance);
            	jsonObject.put("pointLonlat", param.mPointLonlat);           	
            }
            // specifyAdminCode is sent only when the code is neither null nor empty.
            if(param.mAdminCode != null && !param.mAdminCode.equals("")){
            	jsonObject.put("specifyAdminCode", param.mAdminCode.toString());           	
            }
            // positionLonlat comes from a point built at (0, 0), not from param.
            GeoPoint position = new GeoPoint(0, 0);
        	String positionLonlat =  (double)position.getLongitudeE6()/1000000 + ",";
        	positionLonlat += (double) position.getLatitudeE6()/1000000;
            jsonObject.put("positionLonlat", positionLonlat);   //当前位置坐标(经，纬)        
            jsonObject.put("queryTerminal", param.mQueryTerminal);    //查询终端        
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
	
	 /** 
     * 单条线站信息查询打包：
     * uuid		String
     * @param param 
     * @return josnString
     */
	private String packagelineJson(SearchParam param)
    {
        JSONObject jsonObject = new JSONObject();        
        try
        {            
            jsonObject.put("uuid", param.mUuid);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    
    
	/**
	 * 设置地图范围
	 * @param searchParam
	 */
	public void getBoundAndScale(SearchParam searchParam)
	{
		if (mMapView == null)
		{
			return;
		}
	}
	
	/**
	 * 判断用户传入的搜索方式,分别调用天地图或者内网
	 * @param param
	 */
	public String searchRequest(SearchParam param,int requestType) throws java.io.IOException, JSONException
	{	
		String result = null;
		// Service type 0 uses the transit API, and any other value goes to the second host.
		if(param.mServiceType==0)
		{
			String urlParamString = null;
			String requestMode = "query";
			// A bus-route request always uses the route payload. Otherwise, a null or empty mUuid
			// means a keyword query in query mode, while a uuid means a single-line lookup sent in
			// busline mode.
			if (requestType== REQUEST_BUS_ROUTE) {
				urlParamString = packageBusJson(param);
				requestMode = "busline";
			}else if (param.mUuid == null || param.mUuid.equals("")) 
	        {
	        	urlParamString = packageJson(param);
	        }else{
	        	urlParamString = packagelineJson(param);
	        	requestMode = "busline";
	        }
			NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
			httpConfig.isFullUrl = true;
			// The whole JSON payload is URL-encoded into postStr. Set m_tdtKey beforehand, or tk
			// is sent empty.
			httpConfig.strUrl = String.format("http://api.tianditu.gov.cn/transit?type=%s&postStr=%s&tk=%s",requestMode,URLEncoder.encode(urlParamString,"utf-8"),m_tdtKey);

			StringBuffer strErr = new StringBuffer();
			StringBuffer content = new StringBuffer();
			StringBuffer headerContent = new StringBuffer();

			boolean retOk = NetworkUtil.SendToServer_Get_Thread(httpConfig, content, headerContent, strErr);

			// On failure, result stays null and the local strErr is dropped, so callers cannot see
			// the reason.
			if (retOk) {
				result = content.toString();
			}
		}else{
			NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
			httpConfig.isFullUrl = true;
			httpConfig.strUrl = String.format("http://dh.ditu.zj.cn:8880/bus/getBusBigCity.json?orig=%s&dest=%s&encode=utf-8&city=%s&all=1&walkShow=1&customer=2",param.mStartPosition.toDoubleString(),param.mEndPosition.toDoubleString(), URLEncoder.encode(param.mCity,"utf-8"));
			StringBuffer strErr = new StringBuffer();
			StringBuffer content = new StringBuffer();
			StringBuffer headerContent = new StringBuffer();
			boolean retOk = NetworkUtil.SendToServer_Get_Thread(httpConfig, content, headerContent, strErr);

			if (retOk) {
				result = content.toString();
			}
		}
		return result;
	}
	public void setTdtKey(String key) 
	{
		m_tdtKey=key;
	}
}
