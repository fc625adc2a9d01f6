/*
 * Keeps one process-wide map from JSON tag names to service base URLs and exposes a getter for
 * each. initLoadServices fills the map with built-in defaults, then makes sure a JSON config file
 * exists under sourcePath by exporting the bundled asset copy. It then overwrites the defaults
 * with that file's values. After a successful parse it may start a background download that
 * refreshes the file for a later parse. All getters read the shared map and return null until
 * initLoadServices has run.
 */
package garralin.tdtlibrary.util.tdt;

import android.content.Context;
import android.util.Log;

import garralin.tdtlibrary.util.UtilsAssetsFile;
import garralin.tdtlibrary.util.UtilsFile;
import garralin.tdtlibrary.util.UtilsURLToFile;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadServicesURL
{	
	private final 	static String 	TAG							= "LoadServicesURL";
	
	public  final 	static String  	JSON_FILE_NAME				= "mobileServicesURL.json";
			
	/**
	 * Null until the first initLoadServices call. After that it is never reset, so its contents
	 * last for the whole process.
	 */
	private static HashMap<String, String> mURLs				= null;


	/* JSON tag	*/
	private static final String JSON_KEY_URL					= "jsonURL";
	private static final String JSON_KEY_VECTOR					= "vecMapService";
	private static final String JSON_KEY_TILE					= "tileService";
	private static final String JSON_KEY_TILE_ORIGIN			= "tileServiceOrigin";
	private static final String JSON_KEY_NOTICE					= "noticeService";
	private static final String JSON_KEY_LAYER					= "layerService";
	private static final String JSON_KEY_OFFLINEMAP				= "offlinemapService";
	private static final String JSON_KEY_CATEGORY				= "categoryService";
	private static final String JSON_KEY_UPDATE					= "updateService";
	private static final String JSON_KEY_FEEDBACK				= "feedbackService";
	private static final String JSON_KEY_SEARCH					= "searchService";
	private static final String JSON_KEY_DRIVING				= "drivingService";	
	private static final String JSON_KEY_UPLOAD					= "uploadService";
	private static final String JSON_KEY_WEATHERCITY			= "weathercityService";
	
	
	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		initLoadServices()
	 |
	 |	Description:
     |      天地图部分服务资源初始化
	 |	@Param  context：	应用程序上下文
	 |	@Param  sourcePath：文件保存路径
	 |
	 *-------------------------------------------------------------------------------------*/
	public static boolean initLoadServices( Context context, String sourcePath )
	{		
		// Only the first call does any work. Later calls return true at once with whatever the map
		// holds, even if the first call failed and left only defaults.
		if( mURLs == null )
		{
			mURLs = new HashMap<String, String>();
			
			/*--------------------------------------------------------------------
			|	数据源默认设置
			--------------------------------------------------------------------*/			
			mURLs.put( JSON_KEY_URL,        	"http://www.tianditu.com/mobile_url/v223" );	
			// Every key gets a default first, so a key that the JSON file omits still has a value
			// and also takes part in parsing, which walks this map's keys.
			mURLs.put( JSON_KEY_VECTOR,        	"http://mobsv3.tianditu.com" );
			
			mURLs.put( JSON_KEY_NOTICE,        	"http://mobile.tianditu.com/mobileversionandmessage/sendm.action" );	
			mURLs.put( JSON_KEY_LAYER,        	"http://download.tianditu.com/download/mobile/layers201.xml" );
			mURLs.put( JSON_KEY_OFFLINEMAP,     "http://download.tianditu.com/download/mobile/download_v23.xml" );
			mURLs.put( JSON_KEY_TILE,        	"http://t6.tianditu.cn/DataServer?" );	
			mURLs.put( JSON_KEY_TILE_ORIGIN,    "http://t6.tianditu.cn/DataServer?" );
			
			mURLs.put( JSON_KEY_CATEGORY,       "http://download.tianditu.com/download/mobile/category.xml" );	
			mURLs.put( JSON_KEY_UPDATE,       	"http://mobile.tianditu.com/mobileversionandmessage/mobilev.action?" );
			mURLs.put( JSON_KEY_FEEDBACK,     	"http://mobile.tianditu.com/mobileservice/bases.action" );
			
			mURLs.put( JSON_KEY_SEARCH,        	"http://www.tianditu.com/query.shtml" );	
			mURLs.put( JSON_KEY_DRIVING,        "http://mobile.tianditu.com/phoneService/route.do?" );
			mURLs.put( JSON_KEY_UPLOAD,     	"http://mobile.tianditu.com/mobileservice/bases.action" );
			
			mURLs.put( JSON_KEY_WEATHERCITY,   	"http://www.tianditu.cn/mobile_url/weathercode" );

			
			/*--------------------------------------------------------------------
			|	解析配置文件
			--------------------------------------------------------------------*/
 			String url = sourcePath + JSON_FILE_NAME ;
			
			
			if( (new File( url ) ).exists() == false )
			{
				Log.i(TAG, TAG + " exportAssetFile" +  url);
				// The target folder is created before exporting, so the asset copy has somewhere
				// to land on first run.
				UtilsFile.createFolder( sourcePath );
				UtilsAssetsFile.exportAssetFile(context, JSON_FILE_NAME, url, true);
			}
			
			String json = UtilsFile.readFile( url );
			// A file that is empty or holds only whitespace is handled like one that could not be
			// read.
			if( json != null && json.trim().length() != 0 )
			{				
				if( jsonParser( json ) == false )
				{
					Log.i(TAG, TAG + " jsonParser failed" +  url);
					
					/*
					 * 不能解析文件，说明文件错误，删除，下次在读assets
					 */
					UtilsFile.deleteFiles( sourcePath );
					return false;
				}
				else
				{					
					// The refresh is scheduled only after a successful parse. The downloaded file
					// is read on the next parse, which happens only once the static map is null
					// again, as at a new process start.
					updateServicesURL( url );					
					return true;
				}
			}
			else
			{
				/*
				 * 不能读文件，文件不能用,删除，下次在读assets
				 */
				Log.i(TAG, TAG + " readFile failed" +  url);
				
				UtilsFile.deleteFiles( sourcePath );
				return false;
			}			
		}
		
		return true;		
	}


    /*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		jsonParser()
	 |
	 |	Description:
     |      解析 JSON 文件
	 |	@Param  json：	     JSON字符串
	 |
	 *-------------------------------------------------------------------------------------*/	
	private static boolean jsonParser( String json )
	{
		if( mURLs == null )
		{
			return false;
		}
		
		try 
		{
			JSONObject jsonObj		= new JSONObject( json );
			
			// Iteration runs over this map's own keys, so JSON entries with other names are
			// ignored, and a key that is absent or null in the JSON keeps its current value.
			// Replacing the value of an existing key is not a structural change, so the iteration
			// is not disturbed.
			Iterator<String> iter	= mURLs.keySet().iterator();    
			while (iter.hasNext()) 
		 	{    
		  		String key = iter.next();
		  	
		  		if (jsonObj.isNull(key) == false)
		  		{		
		  			mURLs.put( key, jsonObj.getString(key) );
		  			Log.i("tianditu", "set Service URL tag = " + key + " URL = " + mURLs.get(key));
				}
		  	
		  		// tileServiceOrigin is always copied from the JSON tileService entry, whatever its
		  		// own entry holds. For example, {"tileService":"X"} sets both keys to X. If
		  		// tileService is missing, getString throws and the whole parse returns false.
		  		if( key.equals( JSON_KEY_TILE_ORIGIN ) )
		  		{
		  			mURLs.put( key, jsonObj.getString( JSON_KEY_TILE ) );
		  		}
	 		}			
			
			return true;			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}		
		return false;
	}


	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		updateServicesURL()
	 |
	 |	Description:
     |      天地图服务URL配置文件定期更新
	 |	@Param  urlPath：	文件保存地址
	 |
	 *-------------------------------------------------------------------------------------*/	
	private static void updateServicesURL( String urlPath )
	{
		// 更新数据源
		if( UtilsURLToFile.isNeedsUpdateFile( urlPath, 1 ) )
		{
			UtilsURLToFile dhurl = new UtilsURLToFile( );
			// The new file overwrites the one at urlPath in place. The null listener means the
			// result is not reported.
			dhurl.StartDownLoadThread( LoadServicesURL.getJsonURL(), urlPath, null );
		}
	}

	
	/**
	 * 获取矢量服务地址：<br><br>http://mobsv3.tianditu.com<br>
	 */	
	public static String getVectorService()
	{
		return getValue( JSON_KEY_VECTOR );
	}
	
	
	/**
	 * 获取瓦片服务地址：<br><br>http://t6.tianditu.cn/DataServer? <br>
	 */
	public static String getTileService()
	{
		return getValue( JSON_KEY_TILE );
	}
	
	/**
	 * Holds the parsed tileService value, or its default, and is not changed by setTileService.
	 */
	public static String getTileServiceOrigin()
	{
		return getValue( JSON_KEY_TILE_ORIGIN );
	}
	
	/**
	 * 设置瓦片服务：<br><br>http://t6.tianditu.cn/DataServer? <br>
	 */
	public static void setTileService( String value )
	{
		// initLoadServices must have run first, because the map is dereferenced with no null check
		// here.
		mURLs.put( JSON_KEY_TILE, value );
	}
	
	
	/**
	 * 获取提示信息地址：<br><br>http://mobile.tianditu.com/mobileversionandmessage/sendm.action <br>
	 */
	public static String getNoticeService()
	{
		return getValue( JSON_KEY_NOTICE );
	}
	
	
	/**
	 * 获取图层和离线地图属性：<br><br>http://download.tianditu.com/download/mobile/download_v23.xml <br>
	 */
	public static String getOfflineMapService()
	{
		return getValue( JSON_KEY_OFFLINEMAP );
	}

    /**
     * 获取专题图属性：<br><br>http://download.tianditu.com/download/mobile/layers201.xml <br>
     */	
	public static String getLayerService()
	{
		return getValue( JSON_KEY_LAYER );
	}
	
	
	/**
	 * 数据分类机制：<br><br>http://download.tianditu.com/download/mobile/category.xml <br>
	 */
	public static String getCategoryService()
	{
		return getValue( JSON_KEY_CATEGORY );
	}
	
	/**
	 * 应用版本更新：<br><br>http://mobile.tianditu.com/mobileversionandmessage/mobilev.action?<br>
	 */	
	public static String getUpdateService()
	{
		return getValue( JSON_KEY_UPDATE );
	}
	
	
	/**
	 * 意见建议：<br><br>http://mobile.tianditu.com/mobileservice/bases.action <br>
	 */
	public static String getFeedbackService()
	{
		return getValue( JSON_KEY_FEEDBACK );
	}
	
	
	/**
	 * 检索服务：<br><br>http://www.tianditu.com/query.shtml <br>
	 */
	public static String getSearchService()
	{
		return getValue( JSON_KEY_SEARCH );
	}
	
	/**
	 * 导航、路径规划服务：<br><br>http://mobile.tianditu.com/phoneService/route.do? <br>
	 */	
	public static String getDrivingService()
	{
		return getValue( JSON_KEY_DRIVING );
	}	
	
	
	/**
	 * 天地图URL配置文件地址:<br><br>http://www.tianditu.com/mobile_url/v223 <br>
	 */
	public static String getJsonURL()
	{
		return getValue( JSON_KEY_URL );
	}
	
	
	/**
	 * 纠偏功能服务：<br><br>http://mobile.tianditu.com/mobileservice/bases.action <br>
	 */
	public static String getUploadService()
	{
		return getValue( JSON_KEY_UPLOAD );
	}
	
	
	/**
	 * 天气服务，城市定位：<br><br>http://www.tianditu.cn/mobile_url/weathercode <br>
	 */
	public static String getWeathercityService()
	{
		return getValue( JSON_KEY_WEATHERCITY );
	}
	
	
	/**
     * 获取天地图基础服务数据：<br><br>
     * 
	 * @param key 基础服务string string常量，请从 "LoadServicesURL" 中选取服务类型
	 *
	 * @return 天地图基础服务数据
	 */
	private static String getValue( String key )
	{	
		// Returns null before initialization or for a key that is not in the map.
		return mURLs == null ? null : mURLs.get( key );
	}
	
}
