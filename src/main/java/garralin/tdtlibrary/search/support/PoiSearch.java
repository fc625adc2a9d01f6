/*
 * Builds HTTP GET URLs for keyword POI searches, sends them with
 * NetworkUtil.SendToServer_Get_Thread and parses the JSON reply into PoiInfo objects. The type
 * argument picks the backend: 0 is the Tianditu search API using the key from setTdtKey, and 1 is
 * a place service whose address comes from setImeIpPort. Other values go to the place service in
 * the point search and to a third fixed host in the rectangle search. Coordinates are micro-degree
 * integers (E6) in GeoPoint and decimal degrees in URLs and replies. Set the address, key and page
 * size on the instance before calling either search.
 */
package garralin.tdtlibrary.search.support;

import android.content.Context;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.JTSUtil;
import garralin.tdtlibrary.util.NetworkUtil;
import garralin.tdtlibrary.util.PoiInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <br>类说明：POI/提示搜索
 */
public class PoiSearch 
{
	private static final int SEARCHINVIEW = 2;
	
	private static final int SEARCHONLYPOI = 7;
	
	private static final int SUGGEST = 4;

	private StringBuffer m_StrErr = new StringBuffer();
	
	//搜索结果最大查询个数为300
	private static int mMaxResultCnt = 300;
	
	private static final int RESULT_TYPE_BUS = 0x66;
	private static final int MESSAGE_GET_POI_RESULT = 1;


	protected Context mCon = null;
	//开始点
	private int mStartNum = 0;
	private int mAllCount = 0;
	
	//提示下拉结果
	private String mRetKeyWord = null;
	//搜索个数
	private int mCount = 30;
		
	private String m_ip = "";
	private String m_port = "";
	private String m_rootPath = "";
	private String m_serviceName = "";
	private String m_tdtKey = "";
	
	/**
	 * 获得全部搜索出的poi个数
	 * @return
	 */
	public int getAllCount()
	{
		return mAllCount;
	}
	
	public PoiSearch(Context con)
	{
		mCon = con;
	}
	
	/**
	 * 查询关键字--提示
	 * @param key
	 */
    public void search(String key) 
    {
    }
	
	/**
	 * 提示/关键字查询二参数
	 * @param ime
	 * @param keyWord关键字
	 */
	public void search(String ime, String keyWord)
	{
	}
    
    /**
     * 设置最大搜索结果个数
     * @param count
     */
	public void setCount(int count)
	{
		// mMaxResultCnt is static, so this limit changes for every PoiSearch instance, not only
		// this one.
		mMaxResultCnt = count;
	}
	
	/**
	 * 取消搜索
	 */
	public void cancelSearch()
	{
	}
	
	/**
	 * 搜索最大返回值
	 * @param count
	 */
	public void setSearchCount(int count)
	{
		// mCount is sent as count on type 0 and as page_size on type 1 by both search methods. It
		// defaults to 30.
		mCount = count;
	}
	
	/**
	 * 设置起始序号
	 * @param startNum
	 */
    public void setStartNum(int startNum)
    {
    	mStartNum = startNum;
    }
    
    /**
	 * 根据点查询
	 * 
	 */
	public boolean search(int type, String key, GeoPoint gp, 
			int scale, List<PoiInfo> listResults, StringBuffer strErr)
	{
		// The output buffers are cleared first, so an early false return or an empty true return
		// leaves no stale entries.
		listResults.clear();
		strErr.setLength(0);
		
		// Builds a square 10000 E6 units (0.01 degree) each way around gp. For example, latitude
		// 30000000 gives 29990000 to 30010000, which is 29.99 to 30.01 degrees. The box is sent as
		// mapBound for type 0 and as bounds for the other service.
		GeoPoint p1 = new GeoPoint(gp.mLat-10000, gp.mLon-10000);
		GeoPoint p2 = new GeoPoint(gp.mLat+10000, gp.mLon+10000);

		boolean ok = true;
		
		try
		{
			// The keyword is URL-encoded once and then placed inside the request. A null key makes
			// encode throw, and the catch below turns that into false.
			String strKey = URLEncoder.encode(key, "utf-8");
			
			NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
			httpConfig.isFullUrl = true;
			// Type 0 sends a circular query (queryType 3) centred on gp, with scale as
			// queryRadius. Both mapBound and pointLonlat are written in lon,lat order.
			if(type == 0) {			
				httpConfig.strUrl = String.format(
						"http://api.tianditu.gov.cn/search?type=query&postStr={\"keyWord\":\"%s\",\"mapBound\":\"%f,%f,%f,%f\",\"queryType\":\"3\",\"level\":\"13\",\"start\":0,\"count\":%d,\"queryRadius\":%d,\"pointLonlat\":\"%f,%f\"}&tk=%s", 
						strKey,
						1.0*p1.mLon/1000000.0,
						1.0*p1.mLat/1000000.0,
						1.0*p2.mLon/1000000.0,
						1.0*p2.mLat/1000000.0,
						mCount,
						scale,
						1.0*gp.mLon/1000000.0,
						1.0*gp.mLat/1000000.0,
						m_tdtKey);
			}else{
				// Any other type uses the place service. Its bounds are written in lat,lon order,
				// the reverse of type 0, and scale is not sent on this path.
				httpConfig.strUrl = String.format("http://%s:%s/%s/rest/%s/place/search?format=json&page_num=0&page_size=%d&q=%s&sq_type=bounds&bounds=%f,%f,%f,%f",
						m_ip, m_port, m_rootPath, m_serviceName,
						mCount, strKey,1.0*p1.mLat/1000000.0,1.0*p1.mLon/1000000.0,1.0*p2.mLat/1000000.0,1.0*p2.mLon/1000000.0);
			}

			
			StringBuffer strRet = new StringBuffer();
			StringBuffer headerContent = new StringBuffer();
			boolean retOk = NetworkUtil.SendToServer_Get_Thread(
					httpConfig, strRet, headerContent, strErr);

			// On a failed send, false is returned and strErr keeps whatever NetworkUtil wrote into
			// it.
			if (!retOk)
			{
				ok = false;
			}
			else
			{
				 //解析json
	            JSONObject jsonobj = new JSONObject(strRet.toString());
	            if(type == 0) {
		            // A reply without pois counts as success with an empty list.
		            if (!jsonobj.has("pois"))
		            {
		            	return ok;
		            }
		            
		            JSONArray places = jsonobj.getJSONArray("pois");

		            //从结果中取出poi的地址和经纬度等数据
		            for(int i = 0;i < places.length(); i++) 
		            {	            	 
		            			            	 
		            	PoiInfo aPoi = new PoiInfo();	  
		            	
		            	// hotPointID is optional. When it is absent, mId keeps the PoiInfo
		            	// default.
		            	if(places.getJSONObject(i).has("hotPointID")){
		            		aPoi.mId = places.getJSONObject(i).getString("hotPointID");
		            	}
		            	aPoi.mStrName = places.getJSONObject(i).getString("name");
		            	aPoi.mStrAdd = places.getJSONObject(i).getString("address");
		            	
		            	// lonlat is one string holding longitude, a space, then latitude. For
		            	// example, "120.5 30.25" gives mLon 120500000 and mLat 30250000; the int
		            	// cast truncates toward zero.
		            	String lonlats=places.getJSONObject(i).getString("lonlat");
		            	String[] values=lonlats.split(" ");
			            aPoi.mPoint.mLon =(int) (Double.valueOf(values[0])*1000000);
			            aPoi.mPoint.mLat =(int) (Double.valueOf(values[1])*1000000);
			            listResults.add(aPoi);
		            }
	            }else{
		            // The place service reports success in status, compared without regard to
		            // case. Any other value returns false without writing to strErr.
		            String status = jsonobj.getString("status");
		            
		            if (!status.toUpperCase().equals("OK"))
		            {
		            	return false;
		            }
		            
		            if (!jsonobj.has("results"))
		            {
		            	return ok;
		            }
		            
		            JSONArray places = jsonobj.getJSONArray("results");
		            //从结果中取出poi的地址和经纬度等数据
		            for(int i = 0;i < places.length(); i++) 
		            {	            	 		            			            	 
		            	PoiInfo aPoi = new PoiInfo();	  
		            	
		            	// oid, name, address and location are required. A missing one throws and
		            	// the call returns false, but entries parsed before it stay in
		            	// listResults.
		            	aPoi.mId=places.getJSONObject(i).getString("oid");
		            	aPoi.mStrName = places.getJSONObject(i).getString("name");
		            	aPoi.mStrAdd = places.getJSONObject(i).getString("address");
		            	JSONObject location=places.getJSONObject(i).getJSONObject("location");
		            	double lat=location.getDouble("lat");
		            	double lon=location.getDouble("lon");
		            	aPoi.mPoint.mLon =(int) (lon*1000000);
			            aPoi.mPoint.mLat =(int) (lat*1000000);
			            // shape is optional and is stored unparsed as mWkt.
			            if(places.getJSONObject(i).has("shape")){
			            	String edge=places.getJSONObject(i).getString("shape");
			            	aPoi.mWkt=edge;
			            }
			            listResults.add(aPoi);
		            }
	            }
			}			
		}
		catch(Exception e)
		{
			strErr.append(e.getMessage());
			return false;
		}		
		return ok;
	}

	
	/**
	 * 矩形范围查询
	 */
	public boolean search(int type, String key, GeoPoint gp1, 
			GeoPoint gp2, List<PoiInfo> listResults, StringBuffer strErr)
	{
		listResults.clear();
		strErr.setLength(0);

		boolean ok = true;
		
		try
		{
			String strKey = URLEncoder.encode(key, "utf-8");

			NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
			httpConfig.isFullUrl = true;
			// Type 0 sends a view-bounds query (queryType 2) with gp1 and gp2 as box corners in
			// lon,lat order. No radius or centre is sent.
			if(type == 0) {			
				httpConfig.strUrl = String.format(
						"http://api.tianditu.gov.cn/search?type=query&postStr={\"keyWord\":\"%s\",\"mapBound\":\"%f,%f,%f,%f\",\"queryType\":\"2\",\"level\":\"13\",\"start\":0,\"count\":%d}&tk=%s", 
						strKey,
						1.0*gp1.mLon/1000000.0,
						1.0*gp1.mLat/1000000.0,
						1.0*gp2.mLon/1000000.0,
						1.0*gp2.mLat/1000000.0,
						mCount,
						m_tdtKey);
			}else if(type == 1){
				// Type 1 writes the corners in lat,lon order, as the point search does. Any other
				// type queries a third fixed host with a RECT area of two "lon lat" corners and no
				// count.
				httpConfig.strUrl = String.format("http://%s:%s/%s/rest/%s/place/search?format=json&page_num=0&page_size=%d&q=%s&sq_type=bounds&bounds=%f,%f,%f,%f",
						m_ip, m_port, m_rootPath, m_serviceName,
						mCount, strKey,1.0*gp1.mLat/1000000.0,1.0*gp1.mLon/1000000,1.0*gp2.mLat/1000000.0,1.0*gp2.mLon/1000000.0);
			}else{
				//根据地图范围返回POI
				 httpConfig.strUrl =String.format("http://dh.ditu.zj.cn:18828/search?area=\"RECT(%f %f,%f %f)\"&start=1&output=json&keyword=%s",
	                       1.0*gp1.mLon/1000000.0,
	                       1.0*gp1.mLat/1000000.0, 
	                       1.0*gp2.mLon/1000000.0, 
	                       1.0*gp2.mLat/1000000.0,
	                       strKey);
			}

			StringBuffer strRet = new StringBuffer();
			StringBuffer headerContent = new StringBuffer();
			boolean retOk = NetworkUtil.SendToServer_Get_Thread(
					httpConfig, strRet, headerContent, strErr);

			if (!retOk)
			{
				ok = false;
			}
			else
			{
				 //解析json
	            JSONObject jsonobj = new JSONObject(strRet.toString());
	            if(type == 0) {
		            if (!jsonobj.has("pois"))
		            {
		            	return ok;
		            }
		            
		            JSONArray places = jsonobj.getJSONArray("pois");

		            //从结果中取出poi的地址和经纬度等数据
		            for(int i = 0;i < places.length(); i++) 
		            {	            	 
		            			            	 
		            	PoiInfo aPoi = new PoiInfo();	  
		            	
		            	if(places.getJSONObject(i).has("hotPointID")){
		            		aPoi.mId = places.getJSONObject(i).getString("hotPointID");
		            	}
		            	aPoi.mStrName = places.getJSONObject(i).getString("name");
		            	aPoi.mStrAdd = places.getJSONObject(i).getString("address");
		            	
		            	String lonlats=places.getJSONObject(i).getString("lonlat");
		            	String[] values=lonlats.split(" ");
			            aPoi.mPoint.mLon =(int) (Double.valueOf(values[0])*1000000);
			            aPoi.mPoint.mLat =(int) (Double.valueOf(values[1])*1000000);
			            listResults.add(aPoi);
		            }
	            }else if(type == 1){
		            String status = jsonobj.getString("status");
		            
		            if (!status.toUpperCase().equals("OK"))
		            {
		            	return false;
		            }
		            
		            if (!jsonobj.has("results"))
		            {
		            	return ok;
		            }
		            
		            JSONArray places = jsonobj.getJSONArray("results");
		            //从结果中取出poi的地址和经纬度等数据
		            for(int i = 0;i < places.length(); i++) 
		            {	            	 		            			            	 
		            	PoiInfo aPoi = new PoiInfo();	  
		            	
		            	aPoi.mId=places.getJSONObject(i).getString("oid");
		            	aPoi.mStrName = places.getJSONObject(i).getString("name");
		            	aPoi.mStrAdd = places.getJSONObject(i).getString("address");
		            	JSONObject location=places.getJSONObject(i).getJSONObject("location");
		            	double lat=location.getDouble("lat");
		            	double lon=location.getDouble("lon");
		            	aPoi.mPoint.mLon =(int) (lon*1000000);
			            aPoi.mPoint.mLat =(int) (lat*1000000);
			            if(places.getJSONObject(i).has("shape")){
			            	String edge=places.getJSONObject(i).getString("shape");
			            	aPoi.mWkt=edge;
			            }
			            listResults.add(aPoi);
		            }
	            }else{//其他矩形query
	            	// On the third host, status is an int where 0 means success. total is read
	            	// before status is checked, so a reply without total throws and returns false.
	            	// A total of zero or less gives true with an empty list.
	            	int version = jsonobj.getInt("status");
	            	int total=jsonobj.getInt("total");
	            	if (version != 0)
		            {
		            	return false;
		            }else if (total <= 0){
		            	return ok;
		            }
		            // On the third host, results sit one level down, under pois.poi.
		            JSONArray places=jsonobj.getJSONObject("pois").getJSONArray("poi");			
		            //从结果中取出poi的地址和经纬度等数据
		            for(int i = 0;i < places.length(); i++) 
		            {	 
		            	PoiInfo aPoi = new PoiInfo();	  
		            	
		            	aPoi.mId = places.getJSONObject(i).getString("id");
		            	aPoi.mStrName = places.getJSONObject(i).getString("name");
		            	aPoi.mStrAdd = places.getJSONObject(i).getString("address");
		            	
		            	// Each position is a string in geo.value. JTSUtil.getPoint turns it into a
		            	// GeoPoint, and its E6 values are copied without further scaling.
		            	String geoPoint=places.getJSONObject(i).getJSONObject("geo").getString("value");
		            	GeoPoint gp=JTSUtil.getPoint(geoPoint);
		            	aPoi.mPoint.mLon = gp.getLongitudeE6();
			            aPoi.mPoint.mLat = gp.getLatitudeE6();
			            listResults.add(aPoi);
		            }
	            }
			}			
		}
		catch(Exception e)
		{
			strErr.append(e.getMessage());
			return false;
		}		
		return ok;
	}
	
	/**
	 * Holds a code, a name and a number as strings. ProvinceInfo extends it with a list of cities.
	 */
	public static class CityInfo
    {
        public String mStrCode;
        public String mStrName;
        public String mStrNum;
    }
    
    public static class ProvinceInfo extends CityInfo
    {
        private ArrayList<CityInfo> mCityList = null;
        ProvinceInfo()
        {
            mCityList = new ArrayList<CityInfo>();
        }
        /**
         * This returns the live list, so callers add cities by changing it. The constructor is
         * package-private, so only this package can create instances.
         */
        public ArrayList<CityInfo> getCitys()
        {
            return mCityList;
        }
    }
    
    /**
	 * 设置ip，端口,地图数据服务名称--根地址
	 * @param ip
	 * @param port
	 * @param rootPath
	 * @param serviceName
	 */
	public void setImeIpPort(String ip, String port,String rootPath, String serviceName)
	{
		// These values supply the host, port, root path and service segments of the type 1
		// place-search URL, in that order. Each defaults to an empty string.
		m_ip = ip;
		m_port = port;
		m_rootPath = rootPath;
		m_serviceName = serviceName;
	}
	

	/**
	 * 设置天地图的key值
	 * @param key
	 */
	public void setTdtKey(String key)
	{
		// The key is appended as tk to every type 0 request.
		m_tdtKey = key;
	}
}
