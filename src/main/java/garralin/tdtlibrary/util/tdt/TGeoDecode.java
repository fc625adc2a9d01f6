/*
 * Reverse-geocodes a GeoPoint through an HTTP query on a worker thread and hands the address and a
 * status code back to a listener on the thread that created the object. search starts the thread,
 * which calls searchGeocode. Type 0 builds a JSON request with packageJson and reads the full
 * reply with unPackageJson; any other type queries a second service and reads only the city and
 * POI name. The key is static, so setTdtKey affects every instance.
 */
package garralin.tdtlibrary.util.tdt;

import android.os.Handler;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TGeoDecode
{
	private static String	m_tdtKey = "";

	private static final int TIME_OUT_LONG				= 10*1000;			// 异步连接超时时间
	private static final int TIME_OUT_CONNECTION		= 10*1000;			// HTTP 连接超时时间

	
	private OnGeoResultListener mListener = null;
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, and it throws on a
	 * thread that has no Looper.
	 */
	private Handler mHandler = new Handler();
	public interface OnGeoResultListener
	{
		public void onGeoDecodeResult(TGeoAddress addr, int iRet);
	}
	
	
	public TGeoDecode( OnGeoResultListener  listener )
	{
		mListener 	= listener;
	}
	
	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		packageJson()
	 |
	 |	Description:
     |      组装JSON请求
	 |
	 *-------------------------------------------------------------------------------------*/
	private String packageJson( GeoPoint  pt )
	{
		JSONObject json = new JSONObject();

		try
		{
			// Coordinates are stored in millionths of a degree. For example, 116397128 / 1e6 gives
			// 116.397128.
			json.put("lon",  pt.getLongitudeE6()/1e6);
			json.put("lat",  pt.getLatitudeE6()/1e6);

			json.put("appkey", m_tdtKey);
			json.put("ver", 1);
		}
		catch(JSONException ex)
		{
			ex.printStackTrace();
			// Returns null if the JSON cannot be built, so no request string is available.
			return null;
		}
		return json.toString();
	}
	
	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		searchGeocode()
	 |
	 |	Description:
	 |      经纬度查询服务
	 |@param type             服务类型,0：天地图逆地理编码服务，其他：浙江地图逆地理编码服务
	 |@param point            经纬度点
	 |@param address          查询结果
	 |@return	int           0：成功，-1：失败
	 |
	 *-------------------------------------------------------------------------------------*/
	private int searchGeocode( int type, GeoPoint point, TGeoAddress address) 
	{
		// Stays -1 unless a reply is received and fully parsed. Any parse exception below is
		// swallowed and leaves it at -1.
		int nRet = -1;
		if (type == 0)
		{
			String msg = packageJson( point );
			
			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
			config.isFullUrl = true;
			config.strUrl = String.format("http://api.tianditu.gov.cn/geocoder?postStr=%s&type=geocode&tk=%s", msg, m_tdtKey);

			StringBuffer error = new StringBuffer();
			StringBuffer headers = new StringBuffer ();
			StringBuffer strJson = new StringBuffer();

			if( NetworkUtil.SendToServer_Get_Thread(config, strJson, error, headers) )
			{
				try 
				{
					// The parsed fields are copied one by one into the caller's object, because
					// search keeps a final reference to that object and delivers it to the
					// listener.
					TGeoAddress addr = unPackageJson( strJson.toString() );
					if (addr != null){
						address.setAddrDistance (addr.getAddrDistance ());
						address.setAddress (addr.getAddress ());
						address.setAddrDirection (addr.getAddrDirection ());
						address.setCity (addr.getCity ());
						address.setFullName (addr.getFullName ());
						address.setPoiDistance (addr.getPoiDistance ());
						address.setPoiName (addr.getPoiName ());
						address.setPoiDirection (addr.getPoiDirection ());
						address.setRoadDistance (addr.getRoadDistance ());
						address.setRoadName (addr.getRoadName ());
						nRet = 0;
					}
				}
				catch (Exception e) {
				}
			}
		}
		else
		{
			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
			config.isFullUrl = true;
			config.strUrl = String.format("http://dh.ditu.zj.cn:18005/inverse/getInverseGeocoding.json?&detail=1&zoom=11&latlon=%s&customer=2", point.toDoubleString ());

			StringBuffer error = new StringBuffer();
			StringBuffer headers = new StringBuffer ();
			StringBuffer strJson = new StringBuffer();

			if( NetworkUtil.SendToServer_Get_Thread(config, strJson, error, headers) )
			{
				try {
					JSONObject jsonObject = new JSONObject(strJson.toString ());
					// The city is set before the POI name is read. If reading poi throws, the
					// address is partly filled while the result stays -1.
					address.setCity(jsonObject.getJSONObject ("city" ).getString("value"));
					address.setPoiName(jsonObject.getString ("poi"));
					nRet = 0;
				} catch (Exception e) {
				}
			}


		}

		return nRet;
	}
	
	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		unPackageJson()
	 |
	 |	Description:
     |      解析JSON请求
	 |		@Param	strJson:	JSON字符串
	 |
	 *-------------------------------------------------------------------------------------*/
	private TGeoAddress unPackageJson( String strJson ) throws JSONException
	{
		TGeoAddress address = new TGeoAddress();

		JSONObject jsonObjs = new JSONObject(strJson);
		String status = null;
		try
		{
			status = jsonObjs.getString("status");
			// The status must parse to 0. A non-numeric status returns null, while a missing
			// status throws JSONException to searchGeocode.
			if( Integer.parseInt(status) != 0 )
			{
				return null;
			}
		}
		catch( NumberFormatException  e )
		{
			e.printStackTrace();
			return null;
		}
	
		// parse json data...start...
		JSONObject result = jsonObjs.getJSONObject("result");
		
		address.setFullName( result.getString("formatted_address") );
		
		JSONObject addressComponent	= result.getJSONObject("addressComponent");
		address.setPoiName( addressComponent.getString("poi") );
		address.setPoiDistance(addressComponent.getInt("poi_distance"));
		address.setPoiDirection(addressComponent.getString("poi_position"));
	
		address.setRoadName(addressComponent.getString("road"));
		address.setRoadDistance(addressComponent.getInt("road_distance"));
	
		address.setCity(addressComponent.getString("city"));
	
		address.setAddress(addressComponent.getString("address"));
		address.setAddrDistance(addressComponent.getInt("address_distance"));
		address.setAddrDirection(addressComponent.getString("address_position"));
		// parse json data...end...
	
		return address;
	}

	
	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		setTdtKey()
	 |
	 |	Description:
	 |      设置天地图TOKEN
	 |	@Param	key：	APP KEY
	 |
	 *-------------------------------------------------------------------------------------*/
	public static void setTdtKey( String key ) 
	{
		m_tdtKey = key;
	}


	public void search(final int type, final GeoPoint point)
	{
		if( point == null )
		{
			// A null point returns quietly, and the listener is never called.
			return;
		}

		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				// A fresh address is always delivered, even on failure, so listeners must check
				// ret (0 for success, -1 for failure) before trusting its fields.
				final TGeoAddress address = new TGeoAddress ();
				final int ret = searchGeocode(type, point, address);
				// Posting to the Handler moves delivery from the worker thread to the Handler's
				// thread, where the listener is checked and called.
				mHandler.post( new Runnable()
				{
					
					@Override
					public void run()
					{
						if(mListener != null)
						{
							mListener.onGeoDecodeResult(address, ret);
						}
					}
				});
			}
		} ).start();
	}
	
}
