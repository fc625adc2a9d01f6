/*
 * Holds header information for an offline tile map and fills it in one of two ways. parseFile
 * reads a binary header starting with "TDTM" through ByteArrayParse: size, checksum, a UTF-16 name
 * that must end in "_w.map", type from "vec"/"img" in the name, scale range, center stored as
 * text, and version. parseNewFile uses only the file name, matching it against the download URLs
 * in the city list loaded from TOfflineMapManager.OFFLINE_PATH. OfflineMap calls parseNewFile.
 */
package garralin.tdtlibrary.offline.DownLoaded;

import android.graphics.PointF;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.OfflineCitys;
import garralin.tdtlibrary.offline.AllCitys.ProvinceItem;
import garralin.tdtlibrary.offline.TOfflineMapManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;

//离线地图的头信息
public class TileMapInfo
{
	public long mFileSize;			//文件大小（以字节为单位）
	protected int mCheckSum;		//校验和
	
	public String mCityName;		//地图所描述区域的名称
	
	/**
	 * Read by GetUnicodeString as 128 two-byte characters.
	 */
	private static final int MAPNAME_LENGTH = 256;					//256字节
	public String mMapName;			//地图文件名
	
	public int mMapType;			//地图类型 1.影像地图 2.矢量地图

	private static final int MAPVERSION_LENGTH = 8;
	public String mMapVersion;

	public short mMinScale;   //最少放大比例（下载的最小比例尺地图）
	public short mMaxScale;   //最大缩小比例
	
	public PointF mMapCenter;	//中心点纬度、经度

	/**
	 * Fields parsed from the header span 4+4+4+256+2+2+32+32+8 = 344 of these bytes.
	 */
	private static final int TILE_MAP_HEADER_LEN = 744;		//744字节
	protected byte[] mHead = new byte[4];	//"TDTM"
	
	public TileMapInfo()
	{
		mHead = new byte[4];
		mMapCenter =new PointF();
	}
	
	//得到当前地图的城市名
	protected String getCityName()
	{
		String cityName = null;
		
		// Returns the text before the first underscore, so "abc_img_w.map" gives "abc". Returns
		// null when the name is empty or has no underscore.
		if(mMapName != null && mMapName.length() != 0)	//不为空
		{
			int index = mMapName.indexOf("_");		//寻找城市名和下划线之间的内容
			if(index >= 0)
				cityName = mMapName.substring(0, index);

		}
		
		return cityName;
	}
	
	//解析离线地图头信息，成功返回true
	protected boolean parseFile( String mapFileName )
	{
		boolean ret = false;
		
		File file = new File(mapFileName);
		// Files shorter than the header are rejected without being opened.
		if(file.exists() && file.length() >= TILE_MAP_HEADER_LEN)
		{
			byte[] buffer = new byte[TILE_MAP_HEADER_LEN];		//地图头文件
			RandomAccessFile randomFile = null;
			try
			{
				randomFile = new RandomAccessFile(mapFileName, "r");		//文件访问
				randomFile.read(buffer);
				ByteArrayParse bap = new ByteArrayParse(buffer);	//二进制数据的解析
				bap.GetByte(mHead, mHead.length);		//判断是否是正确的离线地图资源格式文件
				if((mHead[0] == 'T') && (mHead[1] == 'D') && (mHead[2] == 'T') && (mHead[3] == 'M'))
				{
				  	mFileSize = bap.Getint();		//地图文件大小
					mCheckSum = bap.Getint();		//校验和
					mMapName = bap.GetUnicodeString(MAPNAME_LENGTH).trim();
					if(!mMapName.endsWith("_w.map"))	//地图名必须以_w.map结尾
					{
						randomFile.close();
					}
					else
					{
						// "vec" is tested first, so a name containing both "vec" and "img" becomes
						// type 2.
						if(mMapName.indexOf("vec")>= 0)		//矢量文件
							mMapType = 2;
						else if(mMapName.indexOf("img") >= 0)	//影像文件
							mMapType = 1;
						else{
							randomFile.close();
							return ret;
						}

						mMinScale = bap.GetShort();
						mMaxScale = bap.GetShort();

						 // Each coordinate is 32 bytes of GB2312 text. Unparsable or null text
						 // throws, and the catch below returns false.
						 mMapCenter.x=Float.parseFloat(bap.GetString(32));
						 mMapCenter.y=Float.parseFloat(bap.GetString(32));
						 
						 mMapVersion = bap.GetString(MAPVERSION_LENGTH);
						 	
						randomFile.close();

						ret = true;
					}
				}
				else
				{
					randomFile.close();
				}
			}
			catch(Exception ex)
			{
				// Any failure returns false after closing the file. Fields assigned before the
				// failure keep their values.
				ex.printStackTrace();
				try
				{
					if(randomFile != null)
						randomFile.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	protected boolean parseNewFile( String mapFileName )
	{
		boolean ret = false;
		File file = new File(mapFileName);
		if(!file.exists())
		{
			return ret;
		}
		// Size, name and type are set before the name check, so they stay set even when false is
		// returned.
		mFileSize = file.length();
		mMapName = file.getName();
		mMapType = 1;
		//如果是下载的新地图包
		if( file.getName().contains("_w.map"))
		{
			
			//解析cityname
			mCityName = file.getName();
			// "_w.map" contains an underscore, so indexOf never returns -1 here and the version is
			// the text before the first underscore.
			mMapVersion = file.getName().substring(0, file.getName().indexOf("_"));
			//解析离线地图的中心点经纬度信息
			Iterator<ProvinceItem> it = new OfflineCitys().loadXMLFile(TOfflineMapManager.OFFLINE_PATH).iterator();
			while(it.hasNext())
			{
				ProvinceItem provinceItem = it.next();
				Iterator<CityItem> iterator = provinceItem.mCityList.iterator();
				while(iterator.hasNext())
				{
					CityItem cityItem = iterator.next();
					// Cities without a type-1 item have no URL to compare and are skipped.
					if(cityItem.getItem(1)==null){
						continue;
					}
					String url = cityItem.getItem(1).mMapUrl;
					// Keeps the text after the last "/", so a URL ending in "/abc_w.map" yields
					// "abc_w.map". The file name must contain it.
					url = url.substring(url.lastIndexOf("/")+1);
					//文件名中包含地图下载地址的文件名部分，据此匹配城市
					if(mCityName.contains(url)){
						ret = true;
						mCityName = cityItem.mCityName;
						// Latitude goes into x and longitude into y, as the E6 integers converted
						// to float.
						mMapCenter = new PointF(cityItem.mMapCenter.getLatitudeE6(), cityItem.mMapCenter.getLongitudeE6());
						cityItem.getItem(mMapType);
						return ret;
						
					}
				}
			}
			
		}
		// With no match, mCityName still holds the raw file name.
		return ret;
	}

}
