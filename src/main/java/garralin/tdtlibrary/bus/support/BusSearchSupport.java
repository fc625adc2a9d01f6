/*
 * Static entry point for transit, driving, reverse geocoding and POI searches. Each method first
 * checks connectivity, then creates a search helper, passes it the stored key and hands its result
 * to the caller's callback or, for POIs, fills the caller's list. The key and server settings are
 * shared static fields with empty defaults, so setTdtKey and setImeIpPort must run before a search
 * for their values to be used. A bus search without a city first reverse-geocodes the start point
 * to find one.
 */
package garralin.tdtlibrary.bus.support;

import android.content.Context;
import android.widget.Toast;

import garralin.tdtlibrary.bus.TDrivingRouteResult;
import garralin.tdtlibrary.bus.TTransitResult;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;
import garralin.tdtlibrary.util.PoiInfo;
import garralin.tdtlibrary.util.TDTPOISearchUtil;
import garralin.tdtlibrary.util.tdt.TDTDriveRouteSearchUtil;
import garralin.tdtlibrary.util.tdt.TDTGeoDecodeUtil;
import garralin.tdtlibrary.util.tdt.TDTTransitSearchUtil;
import garralin.tdtlibrary.util.tdt.TGeoAddress;

import java.util.List;

public class BusSearchSupport
{
  private static String m_ip = "";
  private static String m_port = "";
  private static String m_rootPath = "";
  private static String m_serviceName = "";
  private static String m_tdtKey = "";
  
  public static void doBusSearch(final Context context, final int ver, final GeoPoint startPoint, final GeoPoint endPoint, final int l_radius, final String city, final TransitCallBack back)
  {
	  // Offline, only a short toast appears and back is never called; doDrivingSearch and
	  // geoGeoAddr behave the same way.
	  if(!NetworkUtil.isNetworkConnected(context)){
		  Toast.makeText(context, "网络不可用，请检查网络是否连接", Toast.LENGTH_SHORT).show();
	  }
	  else{
		  // Declared final so the geocode callback below can reuse this helper once the city is
		  // known.
		  final TDTTransitSearchUtil transitSearch = new TDTTransitSearchUtil(new TDTTransitSearchUtil.TransitSearchCallBack() {
			
			@Override
			public void onTransitResult(TTransitResult result, int status) {
				back.onTransitResult(result, status);
			}
		});
		transitSearch.setTdtKey(m_tdtKey);	

		if(city!=null && city.length()>0){
			transitSearch.search(ver, startPoint, endPoint, l_radius, city);
		}
		else{
			// no city given: resolve it from the start point first
			TDTGeoDecodeUtil geoDecodeUtil = new TDTGeoDecodeUtil(context, new TDTGeoDecodeUtil.GeoDecodeCallBack() {
				
				@Override
				public void onGeoDecodeResult(TGeoAddress address, int status)  {
					// The Tianditu search (ver 0) needs no city. Another service's search runs only
					// when the decoded address yields a city; otherwise back receives no result with
					// the decode status.
					if(ver != 0 && address.getCity().length() == 0){
						back.onTransitResult(null, status);
						return;
					}
					// With ver 0 this runs even when the decoded city is empty, passing the empty
					// string on.
					transitSearch.search(ver, startPoint, endPoint, l_radius, address.getCity());
				}
			});
			geoDecodeUtil.setTdtKey(m_tdtKey);
			geoDecodeUtil.decode(ver, startPoint);
		}
	  }	
  }
  
  public static void doDrivingSearch(Context context ,final int carver, final GeoPoint startPoint, final GeoPoint endPoint, final int type, final DrivingCallBack back)
  {
	  if(!NetworkUtil.isNetworkConnected(context)){
		  Toast.makeText(context, "网络不可用，请检查网络是否连接", Toast.LENGTH_SHORT).show();
	  }
	  else{
		  TDTDriveRouteSearchUtil drvSearch = new TDTDriveRouteSearchUtil(new TDTDriveRouteSearchUtil.DriveRouteCallBack() {
			
			@Override
			public void onDrivingResult(TDrivingRouteResult result, int status) {
				back.onDrivingResult(result, status);
			}
		});
		drvSearch.setTdtKey(m_tdtKey);
		drvSearch.searchRoute(carver, startPoint, endPoint, null, type);
      }
  }
  
  /**
   * type is passed straight to decode, as ver is in doBusSearch.
   */
  public static void geoGeoAddr(int type, Context context, GeoPoint point, final DecodeCallBack callBack)
  {
	  if(!NetworkUtil.isNetworkConnected(context)){
		  Toast.makeText(context, "网络不可用，请检查网络是否连接", Toast.LENGTH_SHORT).show();
	  }
	  else{
		  TDTGeoDecodeUtil geodecode = new TDTGeoDecodeUtil(context, new TDTGeoDecodeUtil.GeoDecodeCallBack() {
			
			@Override
			public void onGeoDecodeResult(TGeoAddress address, int status) {
				callBack.onGeoDecodeResult(address, status);
			}
		  });
		  
		  geodecode.setTdtKey(m_tdtKey);
		  geodecode.decode(type, point);
	  }
  }
  
  /**
   * Runs synchronously and clears pois and error first, so both reflect only this call; returns
   * false with a message when offline or when the keyword is null or whitespace only.
   */
  public static boolean getPois(Context context, int command, GeoPoint lefttop, GeoPoint bottomright, String keyword, List<PoiInfo> pois, StringBuffer error) 
  {
	 pois.clear();
	 error.setLength(0);
	 if(!NetworkUtil.isNetworkConnected(context)){
		 error.append("网络不可用，请检查网络是否连接");
		 return false;
	 }
	 
	 if(keyword==null || keyword.trim().length()==0){
		 error.append("请输入关键字进行查询");
		 return false;
	 }
	 
	 boolean bRet = false;
	 TDTPOISearchUtil pSearch = new TDTPOISearchUtil(context);
	 // Only the POI search uses the address, port, root path and service name stored by
	 // setImeIpPort.
	 pSearch.setImeIpPort(m_ip, m_port, m_rootPath, m_serviceName);
	 pSearch.setTdtKey(m_tdtKey);
	 bRet = pSearch.search(command, lefttop, bottomright, keyword, pois, error);
	 
	 return bRet;
  }
  
  /**
   * infoName is stored as the service name passed to the POI search.
   */
  public static void setImeIpPort(String ip, String port, String rootPath, String infoName)
  {
	  m_ip = ip;
	  m_port = port;
	  m_rootPath = rootPath;
	  m_serviceName = infoName;
  }
  
  /**
   * Read at each later request, so changing it affects only searches started afterwards.
   */
  public static void setTdtKey(String key)
  {
	  m_tdtKey = key;
  }
  
  /**
   * The status value is passed through unchanged from the search helper.
   */
  public static interface DrivingCallBack{
	  void onDrivingResult(TDrivingRouteResult result, int status);
  }
  
  public static interface TransitCallBack
  {
	  void onTransitResult(TTransitResult result, int status);
  }
  
  /**
   * Receives the helper's address and status unchanged from geoGeoAddr.
   */
  public static interface DecodeCallBack {
	  void onGeoDecodeResult(TGeoAddress address, int status);
  }
}
