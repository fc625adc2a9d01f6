/*
 * Keeps the in-memory list of downloaded offline maps found in one folder. setMapPath must be
 * called before searchMapFiles. That method clears the list and, for each .map or .data file,
 * tries TileMapInfo.parseNewFile and then VecMapInfo.parseNewFile, wrapping the first success in a
 * MapInfo. Entries are unique per city name and map type. Lookups match the city name exactly
 * together with the type, or match a substring of the city name only.
 */
package garralin.tdtlibrary.offline.DownLoaded;

import garralin.tdtlibrary.util.UtilsFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//离线地图列表

public class OfflineMap {
	private ArrayList<MapInfo> mMapList = null;//离线地图列表
	/**
	 * Joined directly to file names, so it must end with a path separator.
	 */
	private String mMapPath;//离线地图存储的路径
	
	public OfflineMap()
	{
		if(mMapList == null)
		{
			mMapList = new ArrayList<MapInfo>();
		}
	}
	
	//====================
	//添加离线地图信息
	//fileName：离线地图文件名（包含文件后缀）
	//====================
	private boolean addMapInfo( String fileName )
	{
		boolean ret = false;
		
		MapInfo info = null; 
		
		TileMapInfo tileMapInfo = new TileMapInfo();
		// The tile parser only succeeds for names containing "_w.map" that match a city, so every
		// other file falls through to the vector parser.
		if(tileMapInfo.parseNewFile(mMapPath+fileName))
		{
			info = new MapInfo(tileMapInfo, fileName);
		}
		else
		{
			VecMapInfo vecMapInfo = new VecMapInfo();
			if(vecMapInfo.parseNewFile(mMapPath+fileName))
			{
				info = new MapInfo(vecMapInfo, fileName);
			}
		}

		System.out.println("info====>"+info);
		if(info != null)
		{
			// A second file with the same city and type is dropped and false is returned, so the
			// first one in listing order is kept.
			if(getMapInfo(info.mCityName, info.mMapType) == null)	//检查是否已经存在
			{
				mMapList.add(info);

				ret = true;
			}
		}
		
		return ret;
	}
	
	//====================
	//删除离线地图信息
	//====================
	public boolean deleteMapInfo( MapInfo info )
	{
		boolean ret = false;
		
		String mapFile = mMapPath + info.mFileName;
		File file = new File(mapFile);
		// The entry is removed only after the file is actually deleted. If the delete fails, the
		// list is unchanged and false is returned.
		if(file.delete())
		{
			if(mMapList != null) 
				mMapList.remove(info);
			ret = true;
		}

		return ret;
	}
	
	//====================
	//获取离线地图信息
	//mapName: 城市名称
	//====================
	public MapInfo getMapInfo( String mapName, int mapType )
	{
		MapInfo ret = null;
		
		// A null name returns null. The first entry matching both name and type is returned.
		if(mMapList != null && mapName != null)
		{
			Iterator<MapInfo> it = mMapList.iterator();
			while(it.hasNext())
			{
				MapInfo info = it.next();
				if(info.mCityName.equals(mapName) && info.mMapType == mapType)
				{
					ret = info;
					break;
				}
			}
		}
		
		return ret;
	}
	
	//==========获取下载好的离线地图列表
	public ArrayList<MapInfo> getMapList() {
		return mMapList;
	}

	//==========获取离线地图存储的路径
	public String getMapPath() {
		return mMapPath;
	}

	//==========根据城市名和类型搜索离线地图，这里简单实现为精确搜索
	public MapInfo searchMap( String key, int mapType )
	{
		MapInfo ret = null;
		
		if(mMapList != null)
		{
			// Same exact match as getMapInfo, except that an empty key also returns null.
			if(key == null || key.length() == 0){
				return ret;
			}
			Iterator<MapInfo> it = mMapList.iterator();
			while(it.hasNext())
			{
				MapInfo info = it.next();
				if(info.mCityName.equals(key) && info.mMapType == mapType)
				{
					ret = info;
					break;
				}
			}
		}
		
		return ret;
	}

	public ArrayList<MapInfo> searchMap( String key )
	{
		ArrayList<MapInfo> ret = null;

		if(mMapList != null)
		{
			// Null or empty key gives null. Otherwise the result is a new list, possibly empty, of
			// every map whose city name contains the key.
			if(key == null || key.length() == 0){
				return ret;
			}
			ret = new ArrayList<MapInfo>();
			Iterator<MapInfo> it = mMapList.iterator();
			while(it.hasNext())
			{
				MapInfo info = it.next();
				if(info.mCityName.contains(key))
				{
					ret.add(info);
				}
			}
		}

		return ret;
	}

	public int searchMapFiles()
	{
		if(mMapPath == null)
			return 0;
		
		// The list is cleared before scanning, so an exception partway through leaves only the
		// maps added so far.
		mMapList.clear();
		try
		{
			//搜索目录下的地图文件
			List<String> listFileName = UtilsFolder.getListFile(mMapPath, String.CASE_INSENSITIVE_ORDER);
			if(listFileName != null)
			{
				Iterator<String> it = listFileName.iterator();
				while(it.hasNext())
				{
					String fileName = it.next();
					// endsWith is case-sensitive, so a file ending in ".MAP" is ignored.
					if(fileName.endsWith(".map") || fileName.endsWith(".data"))
					{
						addMapInfo(fileName);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// This counts accepted maps, not files seen. Rejected and duplicate files are not
		// included.
		return mMapList.size();
	}

	//设置离线地图文件所在文件夹
	public void setMapPath(String mapPath) {
		mMapPath = mapPath;
	}
}
