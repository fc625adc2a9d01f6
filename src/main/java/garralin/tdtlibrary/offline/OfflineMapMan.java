/*
 * Single entry point over three collaborators: the catalog of downloadable cities, the download
 * manager for maps in progress, and the store of downloaded maps. The constructor registers this
 * object as the download manager's listener, so each download event passes through here and is
 * forwarded to an optional OfflineDownLoadListener. When a download ends, the downloaded list is
 * rescanned first. Update status comes from comparing a downloaded map's version with the
 * catalog's version for the same city and map type.
 */
package garralin.tdtlibrary.offline;

import android.content.Context;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.MapItem;
import garralin.tdtlibrary.offline.AllCitys.OfflineCitys;
import garralin.tdtlibrary.offline.AllCitys.ProvinceItem;
import garralin.tdtlibrary.offline.DownLoaded.MapInfo;
import garralin.tdtlibrary.offline.DownLoaded.OfflineMap;
import garralin.tdtlibrary.offline.Downloading.MapDownloadItem;
import garralin.tdtlibrary.offline.Downloading.OfflineMapDownloadMan;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapMan implements OfflineMapDownloadMan.MapDownloadListener
{
	/**
	 * Created lazily by sharesInstance; getDownloadingCount reads it without creating it.
	 */
	private static OfflineMapMan mOfflineMapMan = null;
	private OfflineCitys mAllCitys = null;
	private OfflineMapDownloadMan mDownLoading = null;
	private OfflineMap mDownLoaded = null;
	private OfflineNoticeListener mNoticeListener = null;
	private OfflineDownLoadListener mDownLoadListener = null;
	
	/**
	 * Both lists are rescanned before notifying, so a listener that reads them sees the new card
	 * state. The notice codes sent by this class are 1 Wi-Fi lost, 2 Wi-Fi connected, 3 card
	 * removed and 4 card mounted.
	 */
	public void changeSdCardState(boolean bMounted)
	{
		searchDownLoadingList();
		searchDownLoadedList();
		if(mNoticeListener != null)
		{
			if(bMounted)
			{
				mNoticeListener.onOfflineNotice(4);
			}
			else
			{
				mNoticeListener.onOfflineNotice(3);
			}
		}
	}
	
	public void changeWifiState(boolean bConnected)
	{
		if(mNoticeListener != null)
		{
			if(bConnected)
			{
				mNoticeListener.onOfflineNotice(2);
			}
			else
			{
				mNoticeListener.onOfflineNotice(1);
			}
		}
	}
	
	public boolean deleteMap(MapInfo map)
	{
		// The delete listener is told with code 0 whether or not the deletion succeeded.
		boolean bRet = mDownLoaded.deleteMapInfo(map);
		if(null != mDownLoadListener)
		{
			mDownLoadListener.onDownLoadDelete(map.mCityName, map.mMapType, 0);
		}
		return bRet;
	}
	
	public boolean deleteMap(MapDownloadItem map)
	{
		boolean bRet = mDownLoading.deleteMap(map);
		if(null != mDownLoadListener)
		{
			mDownLoadListener.onDownLoadDelete(map.mCityName, map.mMapType, 0);
		}
		return bRet;
	}
	
	public boolean downLoadMap(String cityName,MapItem map)
	{	
		// startDownLoad returns 0 on success; any other return value gives false.
		return (mDownLoading.startDownLoad(cityName,map) == 0);
	}
	
	public ArrayList<ProvinceItem> getCityList()
	{
		return mAllCitys.getMapList();
	}
	
	public ArrayList<MapInfo> getDownLoadedList()
	{
		return mDownLoaded.getMapList();
	}
	
	public List<MapDownloadItem> getDownLoadingList()
	{
		return mDownLoading.getMapList();
	}
	
	// 1: downloadable, 2: downloaded, 3: update available
	public int getMapLoadedStatus(String cityName,MapItem map)
	{
		int iStatus;
		// A downloaded map is found by city name plus map type, so imagery and vector maps of the
		// same city have separate status.
		MapInfo mapInfo =  mDownLoaded.getMapInfo(cityName, map.mMapType);
		if(mapInfo != null)
		{
			if(isUpdateStatus(mapInfo))
			{
				iStatus = 3;
			}
			else
			{
				iStatus = 2;
			}
		}
		else
		{
			iStatus = 1;
		}
		return iStatus;
	}
	
	public MapDownloadItem.DownLoadStatus getMapLoadingStatus(String cityName,MapItem map)
	{
		MapDownloadItem.DownLoadStatus status = MapDownloadItem.DownLoadStatus.STATUS_NONE;
		MapDownloadItem itemLoad = mDownLoading.searchMap(cityName, map.mMapType);
		if(itemLoad != null)
		{
			status = itemLoad.getStatus();
		}
		return status;
	}
	
	public String getMapPath()
	{
		return mDownLoaded.getMapPath();
	}
	
	public int getUpdateSize()
	{
		int iCount = 0;
		// Counts the downloaded maps that isUpdateStatus flags, meaning a newer catalog version or
		// no recorded version.
		if(mAllCitys != null)
		{
			for(MapInfo info:mDownLoaded.getMapList())
			{
				if(isUpdateStatus(info))
				{
					iCount++;
				}
			}
		}
		return iCount;
	}
	
	// A map without version information is treated as needing an update
	public boolean isUpdateStatus(MapInfo map)
	{
		boolean bRet = false;
		if(mAllCitys != null && map != null)
		{
			// Starts as true, so a downloaded map with a null version always counts as needing an
			// update.
			bRet = true;
			if(map.mMapVersion != null)
			{
				MapItem mapItem = mAllCitys.searchMap(map.mCityName, map.mMapType);
				// Versions are parsed as decimal integers, and a non-numeric value throws
				// NumberFormatException. For example, local "3" against catalog "5" keeps true,
				// while local "5" against catalog "5" gives false; a map missing from the catalog
				// also gives false.
				if(mapItem == null || Integer.parseInt(map.mMapVersion) >= Integer.parseInt(mapItem.mMapVersion))
				{
					bRet = false;
				}
			}
		}
		return bRet;
	}
	
	@Override
	public void onDownLoadData(String cityName,int mapType,int iLoadingSize)
	{
		if(null != mDownLoadListener)
		{
			mDownLoadListener.onDownLoadData(cityName, mapType, iLoadingSize);
		}
	}
	
	@Override
	public void onDownLoadOver(String cityName,int mapType,int iCode)
	{
		// The rescan runs before forwarding, so the listener finds the finished map in
		// getDownLoadedList.
		searchDownLoadedList();
		if(null != mDownLoadListener)
		{
			mDownLoadListener.onDownLoadOver(cityName, mapType, iCode);
		}
	}
	
	@Override
	public void onDownLoadStart(String cityName,int mapType,int iCode)
	{
		if(null != mDownLoadListener)
		{
			mDownLoadListener.onDownLoadStart(cityName, mapType, iCode);
		}
	}
	
	@Override
	public void onDownLoadStop(String cityName,int mapType,int iCode)
	{
		if(null != mDownLoadListener)
		{
			mDownLoadListener.onDownLoadStop(cityName, mapType, iCode);
		}
	}
	
	public boolean pauseAllDownLoadMap()
	{
		// True only when stopAll returns a positive value.
		return (mDownLoading.stopAll() > 0);
	}
	
	public boolean pauseDownLoadMap(MapDownloadItem map)
	{
		return (mDownLoading.stopDownLoad(map) == 0);
	}
	
	public boolean restoreDownLoadMap(MapDownloadItem map)
	{
		return (mDownLoading.startDownLoad(map) == 0);
	}
	
	public void searchCityList(OfflineCitys.OnGetMapsResult onMaps)
	{
		mAllCitys.searchAllCitys(onMaps);
	}
	
	public MapItem searchCityMapItemKey(String cityName,int mapType)
	{
		return mAllCitys.searchMap(cityName, mapType);
	}
	
	public List<CityItem> searchCitysKey(String name)
	{
		return mAllCitys.searchCitys(name);
	}
	
	public CityItem searchDistrictKey(String name)
	{
		// Returns the first city, in province order, whose name occurs inside the given text. For
		// example, "Springfield North District" matches a city named "Springfield". A null name
		// throws on the first comparison.
		ArrayList<ProvinceItem> provinceList = getCityList();
		if(provinceList != null && provinceList.size() != 0)
		{
			for(ProvinceItem info:provinceList)
			{
				if(info.mCityList != null)
				{
					for(CityItem cityInfo:info.mCityList)
					{
						if(name.contains(cityInfo.mCityName))
						{
							return cityInfo;
						}
					}
				}
			}
		}
		return null;
	}
	
	public int searchDownLoadedList()
	{
		return mDownLoaded.searchMapFiles();
	}
	
	public MapInfo searchDownLoadedList(String cityName,int mapType)
	{
		return mDownLoaded.searchMap(cityName, mapType);
	}
	
	public int searchDownLoadingList()
	{
		return mDownLoading.searchMapFiles();
	}
	
	public MapDownloadItem searchDownLoadingList(String cityName,int mapType)
	{
		return mDownLoading.searchMap(cityName, mapType);
	}
	
	public ArrayList<MapDownloadItem> searchDownLoadingList(String cityName)
	{
		return mDownLoading.searchMap(cityName);
	}
	
	public void setCachePath(String strCachePath,Context context)
	{
		mAllCitys.setPath(strCachePath,context);	
	}
	
	public void setDinfPath(String strDinfPath)
	{
		mDownLoading.setDinfPath(strDinfPath);
	}
	
	public void setDownLoadListener(OfflineDownLoadListener listener)
	{
		mDownLoadListener = listener;	
	}
	
	/**
	 * Both managers get the same folder, so files written by downloads are found by the
	 * downloaded-map scan.
	 */
	public void setMapPath(String strMapPath)
	{
		mDownLoading.setMapPath(strMapPath);
		mDownLoaded.setMapPath(strMapPath);
	}
	
	public void setNoticeListener(OfflineNoticeListener listener)
	{
		mNoticeListener = listener;
	}
	
	public void stopAllThread()
	{
		mDownLoading.StopAllDownThread();
	}
	
	public void updateAllMap()
	{
		ArrayList<MapInfo> allMaps = mDownLoaded.getMapList();
		if(allMaps != null && allMaps.size() != 0)
		{
			for(int iCount = 0; iCount < allMaps.size();iCount++)
			{		
				MapInfo map = allMaps.get(iCount);
				
				if(isUpdateStatus(map))
				{
					deleteMap(map);
					// The index is stepped back so the element now in this slot is examined. This
					// relies on deleteMap removing the entry from the list being iterated.
					iCount--;
					// The catalog entry is looked up so the new download uses the current catalog
					// data for that city and type.
					MapItem item = mAllCitys.searchMap(map.mCityName, map.mMapType);
					mDownLoading.startDownLoad(map.mCityName, item);
				}
			}
		}
	}
	
	public void updateCityList(OfflineCitys.OnGetMapsResult onMaps)
	{
		mAllCitys.updateAllCitys(onMaps);
	}
	
	public boolean updateMap(MapInfo map)
	{
		// The local copy is deleted before the new download starts, so the result only reports
		// whether the download was accepted (code 0).
		deleteMap(map);
		MapItem item = mAllCitys.searchMap(map.mCityName, map.mMapType);
		return (mDownLoading.startDownLoad(map.mCityName, item) == 0);
	}
	
	public boolean updateMap(String cityName,MapItem map)
	{
		deleteMap(mDownLoaded.getMapInfo(cityName, map.mMapType));
		return (mDownLoading.startDownLoad(cityName, map) == 0);
	}
	
	public OfflineMapMan()
	{
		mAllCitys = new OfflineCitys();
		mDownLoading = new OfflineMapDownloadMan();
		mDownLoaded = new OfflineMap();
		// Without this registration, download events would never reach the onDownLoad* methods or
		// the outside listener.
		mDownLoading.setListener(this);
		mNoticeListener = null;
		mDownLoadListener = null;
	}
	
	/**
	 * Codes for start, stop and over are passed on unchanged from the download manager; delete
	 * events from this class always carry 0.
	 */
	public interface OfflineDownLoadListener
	{
		 public void onDownLoadStart(String cityName,int mapType,int iCode);
		 public void onDownLoadStop(String cityName,int mapType,int iCode);
		 public void onDownLoadData(String cityName,int mapType,int iLoadingSize);
		 public void onDownLoadOver(String cityName,int mapType,int iCode);
		 public void onDownLoadDelete(String cityName,int mapType,int iCode);
	}
	
	public interface OfflineNoticeListener
	{
		public void onOfflineNotice(int iCode);
	}
	
	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static OfflineMapMan sharesInstance()
	{
		if(mOfflineMapMan == null)
		{
			mOfflineMapMan = new OfflineMapMan();
		}
		return mOfflineMapMan;
	}
	public static int getMaxDownLoadingCount()
	{
		int iCount = OfflineMapDownloadMan.MAX_DOWNLOAD_SIZE;
		return iCount;
	}
	
	public static int getDownloadingCount()
	{
		int iCount = 0;
		if(mOfflineMapMan != null)
		{
			// Returns 0 if sharesInstance has never been called.
			iCount = mOfflineMapMan.mDownLoading.getDownloadingCount();
		}
		return iCount;
	}
	
}
