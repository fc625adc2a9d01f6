/*
 * Holds header information for an offline vector map. parseFile reads a 96-byte header: a flag
 * that must read "TDTVMap", file version, map version, city name, then six little-endian floats
 * for center and bounds. parseNewFile derives the type and version from the file name and finds
 * the city whose English name appears in it. OfflineMap tries parseNewFile after the tile parser
 * fails.
 */
package garralin.tdtlibrary.offline.DownLoaded;

import android.graphics.PointF;
import android.graphics.RectF;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.OfflineCitys;
import garralin.tdtlibrary.offline.AllCitys.ProvinceItem;
import garralin.tdtlibrary.offline.TOfflineMapManager;

import java.io.File;
import java.io.RandomAccessFile;

public class VecMapInfo
{
	public long mFileSize;			//文件大小（以字节为单位）
	
	private static final int FILEFLAG_LENGTH = 8;
	public String mFileFlag;		//文件标识 TDTVMap
	
	private static final int FILEVERSION_LENGTH = 16;
	public String mFileVersion;

	private static final int MAPVERSION_LENGTH = 16;
	public String mMapVersion;
	
	private static final int CITYNAME_LENGTH = 32;
	public String mCityName;		//地图所描述区域的名称
	
	public PointF mMapCenter;	//中心点纬度、经度
	public RectF mMapBound;		//地图范围
	
	/**
	 * 8+16+16+32 string bytes plus six 4-byte floats gives 96.
	 */
	private static final int VEC_MAP_HEADER_LEN = 96;
	
	public VecMapInfo()
	{
		mMapCenter = new PointF();
		mMapBound = new RectF();
	}
	
	//解析离线地图头信息，成功返回true
	protected boolean parseFile( String mapFileName )
	{
		boolean ret = false;
		
		File file = new File(mapFileName);
		if(!file.exists()){
			return ret;
		}
		mFileSize = file.length();
		if(mFileSize < VEC_MAP_HEADER_LEN){
			return ret;
		}
		byte[] head = new byte[VEC_MAP_HEADER_LEN];		//地图头文件
		RandomAccessFile randomFile = null;
		try
		{
			randomFile = new RandomAccessFile(mapFileName, "r");		//文件访问
			randomFile.read(head);
			ByteArrayParse bap = new ByteArrayParse(head);	//二进制数据的解析
			// GetString stops at the first zero byte, so "TDTVMap" plus one zero byte fills the
			// 8-byte field.
			mFileFlag = bap.GetString(FILEFLAG_LENGTH);
			if(!mFileFlag.equals("TDTVMap")){	//判断是否是正确的离线地图文件格式
				randomFile.close();
				return ret;
			}

			mFileVersion = bap.GetString(FILEVERSION_LENGTH);
			mMapVersion = bap.GetString(MAPVERSION_LENGTH);
			mCityName = bap.GetString(CITYNAME_LENGTH);

			mMapCenter.x = bap.GetFloat();
			mMapCenter.y = bap.GetFloat();
			
			// Bounds are stored in the order left, bottom, right, top.
			mMapBound.left = bap.GetFloat();
			mMapBound.bottom = bap.GetFloat();
			mMapBound.right = bap.GetFloat();
			mMapBound.top = bap.GetFloat();
			
			randomFile.close();

			ret = true;
		}
		catch(Exception ex)
		{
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
		
		return ret;
	}

	protected boolean parseNewFile( String mapFileName )
	{
		// Starts true. Each failing path returns false directly.
		boolean ret = true;
		File file = new File(mapFileName);
		if(!file.exists())
		{
			return false;
		}
		mFileSize = file.length();
		// For example, "x_w.map" gives 1, "x_vec.map" gives 2, and "x.data" gives 3.
		int mapType = 1;	//1是影像，2是矢量，3未知，默认是1
		if(file.getName().contains("_w.map"))
			mapType = 1;
		else if (file.getName().contains(".map"))
			mapType = 2;
		else mapType = 3;
		//解析cityname
		mCityName = file.getName();
		int underscore = file.getName().indexOf("_");
		// Names without an underscore are rejected before the city list is loaded.
		if(underscore == -1){
			return false;
		}
		mMapVersion = file.getName().substring(0, underscore);
		//解析离线地图的中心点经纬度信息
		for(ProvinceItem provinceItem : new OfflineCitys().loadXMLFile(TOfflineMapManager.OFFLINE_PATH)){
			for(CityItem cityItem : provinceItem.mCityList){
				//文件名中包含城市拼音，据此匹配城市
				if(mCityName.contains(cityItem.mNameEng)){
					mCityName = cityItem.mCityName;
					mMapCenter = new PointF(cityItem.mMapCenter.getLatitudeE6(), cityItem.mMapCenter.getLongitudeE6());
					cityItem.getItem(mapType);
					return ret;
				}
			}
		}

		// No city matched. The size, version and raw file name in mCityName stay set.
		return false;
	}


}
