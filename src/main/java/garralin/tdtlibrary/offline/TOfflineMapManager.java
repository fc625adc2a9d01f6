/*
 * Wraps an OfflineMapMan instance to browse the offline-map catalogue, to start, pause and delete
 * downloads, and to list local maps, handing results back as TOfflineMapInfo objects grouped in
 * MapAdminSet and City. The constructor wires the notice listener, stores the result listener and
 * the context, then applies the static OFFLINE_PATH through setMapPath, which scans existing
 * downloads. Catalogue queries go through mGetCitysListener, which turns each ProvinceItem into a
 * MapAdminSet, caches the sets in mAllMaps and forwards them with a code translated by TErrorCode.
 * Most download operations find a map by name and data type, checking the downloaded list and the
 * download list before the city catalogue. Download progress reaches the caller only after
 * setOnDownLoadListener installs an adapter that translates each code the same way.
 */
package garralin.tdtlibrary.offline;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.MapItem;
import garralin.tdtlibrary.offline.AllCitys.OfflineCitys;
import garralin.tdtlibrary.offline.AllCitys.ProvinceItem;
import garralin.tdtlibrary.offline.DownLoaded.MapInfo;
import garralin.tdtlibrary.offline.Downloading.MapDownloadItem;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图管理类.
 */
public class TOfflineMapManager {

	/**
	 * 离线地图的存储路径.
	 */
	public static String OFFLINE_PATH = Environment.getExternalStorageDirectory().getPath() + "/gwsdk/staticmap/";

	/**
	 * 未定义.
	 */
	public static final int OFFLINEMAP_DOWNLOAD_UNDEFINE = 0;
	
	/**
	 * 正在下载.
	 */
	public static final int OFFLINEMAP_DOWNLOADING = 1;

	/**
	 * 暂停下载.
	 */
	public static final int OFFLINEMAP_DOWNLOAD_PAUSE = 2;

	/**
	 * 下载完成.
	 */
	public static final int OFFLINEMAP_DOWNLOAD_FINISHED = 3;

	/**
	 * 等待下载.
	 */
	public static final int OFFLINEMAP_DOWNLOAD_WAITING = 4;

	/**
	 * 离线地图管理器对象.
	 */
	public OfflineMapMan mOfflineMapMan = null;

	/**
	 * 该支持的所有离线地图城市列表.
	 */
	private ArrayList<MapAdminSet> mAllMaps = null;

	/**
	 * 查询城市列表结果监听接口.
	 */
	private OnGetMapsResult mReslutListener = null;

	/**
	 * 下载结果监听接口.
	 */
	private OnDownLoadResult mDownLoadListener = null;

	/**
	 * 应用上下文.
	 */
	private Context mContext;

	/**
	 * 构造函数.
	 * 
	 * @param context 应用上下文
	 * @param listener 查询结果监听
	 */
	public TOfflineMapManager(Context context, OnGetMapsResult listener) {
		// The manager is created first because setMapPath at the end of the constructor calls into
		// it.
		mOfflineMapMan = new OfflineMapMan();
		mOfflineMapMan.setNoticeListener(new OfflineMapMan.OfflineNoticeListener() {
			@Override
			public void onOfflineNotice(
					int noticeType) {
				if (mReslutListener != null) {
					switch (noticeType) {
					default:
						break;
					}
				}
			}
		});
		mReslutListener = listener;
		// The context must be stored before setMapPath runs, since setMapPath passes it to
		// setCachePath.
		mContext = context;
		// OFFLINE_PATH is static, so a new instance starts from whatever path an earlier
		// setMapPath call left there, not necessarily the default.
		setMapPath(TOfflineMapManager.OFFLINE_PATH);
	}

	/**
	 * 查询城市列表回调函数.
	 */
	private OfflineCitys.OnGetMapsResult mGetCitysListener = new OfflineCitys.OnGetMapsResult() {
		@Override
		public void onGetResult(ArrayList<ProvinceItem> citysList, int code) {
			// The raw code is translated even when the list is null, so the caller still receives
			// a code for an empty result.
			int errorCode = TErrorCode.getErrorCode(code);

			// A null list clears the cached sets, and the caller then receives null rather than an
			// empty list.
			if (citysList == null) {
				mAllMaps = null;
			} else {
				ArrayList<MapAdminSet> tAdminMaps = new ArrayList<MapAdminSet>();
				// One MapAdminSet is built per province, in the order the catalogue returned them.
				for (ProvinceItem province : citysList) {
					MapAdminSet adminSet = new MapAdminSet(province);
					tAdminMaps.add(adminSet);
				}
				// The cache is replaced only after the new list is fully built.
				mAllMaps = tAdminMaps;
			}

			if (mReslutListener != null) {
				mReslutListener.onGetResult(mAllMaps, errorCode);
			}
		}
	};

	/**
	 * 查询城市列表.
	 */
	public void getMapList() {
		// The result arrives later through mGetCitysListener, not as a return value.
		mOfflineMapMan.searchCityList(mGetCitysListener);
	}

	/**
	 * 刷新城市列表数据.
	 */
	public void refreshMapList() {
		// Uses the same callback as getMapList, so a refresh replaces mAllMaps and notifies the
		// same listener.
		mOfflineMapMan.updateCityList(mGetCitysListener);
	}

	/**
	 * 查询当前已下载和正在下载的离线地图的个数.
	 * 
	 * @return 个数
	 */
	public int scan() {
		// Sum of the two counts; for example two items in the download list and three downloaded
		// maps give 5.
		int cnt = mOfflineMapMan.searchDownLoadingList();
		cnt += mOfflineMapMan.searchDownLoadedList();
		return cnt;
	}
	
	/**
	 * 获取离线地图的存储路径.
	 * 
	 * @return 离线地图存储路径
	 */
	public String getMapPath() {
		return OFFLINE_PATH;
	}

	/**
	 * 设置离线地图路径
	 * <p>
	 * 缺省离线地图路径为共享存储下的"gwsdk/staticmap/"
	 * 
	 * @param path 路径
	 * @return 总是返回true.
	 */
	public boolean setMapPath(String path) {
		// The field is static, so the new path applies to every instance and is what getMapPath,
		// getAllUpdateMaps, searchLocalMaps and mapInfo2TOfflineMapInfo read afterwards.
		OFFLINE_PATH = path;
		// The cache, map and dinf paths all receive the same directory.
		mOfflineMapMan.setCachePath(path,mContext);
		mOfflineMapMan.setMapPath(path);
		mOfflineMapMan.setDinfPath(path);
		// Scans under the new path; the count is discarded and the method returns true whatever it
		// finds.
		this.scan();
		return true;
	}

	/**
	 * 开始或恢复下载离线地图.
	 * 
	 * @param mapName 地图名称 (例如：成都市)
	 * @param dataType 地图数据类型
	 * @return true 表示开始下载；false 表示不存在该离线地图或已是最新版本。
	 */
	public boolean startDownload(String mapName, int dataType) {
		// Stays true unless a lookup fails or the installed copy is not older than the catalogue
		// entry.
		boolean bStart = true;
		MapDownloadItem loadItem = mOfflineMapMan.searchDownLoadingList(
				mapName, dataType);
		// Case one: the map is already in the download list. An item in any status other than
		// STATUS_LOADING is restored, an item already loading is left alone, and both return true.
		if (loadItem != null) {
			if (loadItem.getStatus() != MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
				mOfflineMapMan.restoreDownLoadMap(loadItem);
			}
		} else {
			MapInfo mapInfo = mOfflineMapMan.searchDownLoadedList(mapName,
					dataType);
			// Case two: already downloaded, so it is only updated when the catalogue has a newer
			// version; compareTo below zero means the installed version orders before the
			// catalogue one. A map absent from the catalogue, or with an equal or newer version,
			// returns false.
			if (mapInfo != null) {
				MapItem curItem = mOfflineMapMan.searchCityMapItemKey(mapName,
						dataType);
				if (curItem != null
						&& mapInfo.mMapVersion.compareTo(curItem.mMapVersion) < 0) {
					mOfflineMapMan.updateMap(mapInfo);
				} else {
					bStart = false;
				}
			} else {
				// Case three: a new download, which needs both the city and an item of the
				// requested data type in the catalogue; otherwise false.
				CityItem cityItem = mOfflineMapMan.searchDistrictKey(mapName);
				if (cityItem != null) {
					MapItem mapItem = cityItem.getItem(dataType);
					if (mapItem != null) {
						mOfflineMapMan.downLoadMap(mapName, mapItem);
					} else {
						bStart = false;
					}
				} else {
					bStart = false;
				}
			}
		}
		return bStart;
	}

	/**
	 * 暂停正在下载的离线地图
	 * 
	 * @param mapName 地图名称 (例如：成都市)
	 * @param dataType 地图数据类型
	 */
	public void pauseDownload(String mapName, int dataType) {
		// Does nothing if the map is not in the download list; downloaded maps are not affected.
		MapDownloadItem loadItem = mOfflineMapMan.searchDownLoadingList(
				mapName, dataType);
		if (loadItem != null) {
			mOfflineMapMan.pauseDownLoadMap(loadItem);
		}
	}

	/**
	 * 暂停所有下载的离线地图
	 */
	public void pauseDownload() {
		// Stops every download thread at once instead of pausing items one by one.
		mOfflineMapMan.stopAllThread();
	}

	/**
	 * 删除已下载或下载列表中的离线地图.
	 * 
	 * @param mapName 地图名称 (例如：成都市)
	 * @param dataType 地图数据类型
	 */
	public void deleteMap(String mapName, int dataType) {
		// A downloaded copy is deleted first; the download list is consulted only when no
		// downloaded copy exists.
		MapInfo mapInfo = mOfflineMapMan.searchDownLoadedList(mapName, dataType);
		if (mapInfo != null) {
			mOfflineMapMan.deleteMap(mapInfo);
		} else {
			MapDownloadItem loadItem = mOfflineMapMan.searchDownLoadingList(mapName, dataType);
			if (loadItem != null) {
				// An active download is paused before its entry is removed.
				if (loadItem.getStatus() == MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
					mOfflineMapMan.pauseDownLoadMap(loadItem);
				}
				
				mOfflineMapMan.deleteMap(loadItem);
			}
		}
	}

	/**
	 * 获取下载列表中的全部离线地图（含已暂停的）.
	 * 
	 * @return 离线地图列表
	 */
	public List<TOfflineMapInfo> getDownLoadingList() {
		List<TOfflineMapInfo> offlineMaps = null;
		// A null list from the manager is passed on as null; an empty one gives an empty result.
		List<MapDownloadItem> downloadingMaps = mOfflineMapMan.getDownLoadingList();
		if (downloadingMaps != null) {
			offlineMaps = new ArrayList<TOfflineMapInfo>();
			// Every item is included whatever its status, unlike getDownLoadingMaps and
			// getPausedMaps.
			for (int ii = 0; ii < downloadingMaps.size(); ii++) {
				offlineMaps.add(mapDownloadItem2TOfflineMapInfo(downloadingMaps.get(ii)));
			}
		}
		return offlineMaps;
	}

	/**
	 * 获取正在下载中的离线地图列表.
	 * 
	 * @return 离线地图列表
	 */
	public List<TOfflineMapInfo> getDownLoadingMaps() {
		List<TOfflineMapInfo> offlineMaps = null;
		List<MapDownloadItem> downloadingMaps = mOfflineMapMan.getDownLoadingList();
		if (downloadingMaps != null) {
			offlineMaps = new ArrayList<TOfflineMapInfo>();
			for (int ii = 0; ii < downloadingMaps.size(); ii++) {
				// Keeps only items whose status is STATUS_LOADING; getPausedMaps takes the
				// complement, so the two results together hold the same items as
				// getDownLoadingList.
				if (downloadingMaps.get(ii).getStatus() == MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
					offlineMaps.add(mapDownloadItem2TOfflineMapInfo(downloadingMaps.get(ii)));
				}
			}
		}
		return offlineMaps;
	}

	/**
	 * 获取已暂停下载的离线地图列表.
	 * 
	 * @return 离线地图列表
	 */
	public List<TOfflineMapInfo> getPausedMaps() {
		List<TOfflineMapInfo> offlineMaps = null;
		List<MapDownloadItem> downloadingMaps = mOfflineMapMan.getDownLoadingList();
		if (downloadingMaps != null) {
			offlineMaps = new ArrayList<TOfflineMapInfo>();
			for (int ii = 0; ii < downloadingMaps.size(); ii++) {
				// Any status other than STATUS_LOADING counts as paused here.
				if (downloadingMaps.get(ii).getStatus() != MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
					offlineMaps.add(mapDownloadItem2TOfflineMapInfo(downloadingMaps.get(ii)));
				}
			}
		}
		return offlineMaps;
	}

	/**
	 * 获取离线地图版本过期需要更新的离线地图列表.
	 * 
	 * @return 离线地图列表
	 */
	public ArrayList<TOfflineMapInfo> getAllUpdateMaps() {
		// With no storage path set, null is returned before the downloaded list is read.
		if (OFFLINE_PATH == null || OFFLINE_PATH.length() == 0) {
			return null;
		}

		ArrayList<TOfflineMapInfo> updateMaps = null;

		ArrayList<MapInfo> offlineMaps = mOfflineMapMan.getDownLoadedList();
		if (offlineMaps != null) {
			updateMaps = new ArrayList<TOfflineMapInfo>();

			for (MapInfo downLoaded : offlineMaps) {
				// Downloaded maps whose city or data type is absent from the catalogue are
				// skipped, since there is no version to compare against.
				CityItem matchedCity = mOfflineMapMan.searchDistrictKey(downLoaded.mCityName);
				if (matchedCity != null) {
					MapItem matchedItem = matchedCity.getItem(downLoaded.mMapType);
					if (matchedItem != null
							&& downLoaded.mMapVersion.compareTo(matchedItem.mMapVersion) < 0){
						updateMaps.add(mapInfo2TOfflineMapInfo(downLoaded));
					}
				}
			}
		}

		return updateMaps;
	}

	/**
	 * 根据地图名称查询其对应的本地已下载或下载列表中的离线地图.
	 * 
	 * @param mapName 地图名称 (例如：成都市)
	 * @param dataType 地图数据类型
	 * @return 离线地图
	 */
	public TOfflineMapInfo getDownloadInfo(String mapName, int dataType) {
		// A null or empty name returns null without touching the manager.
		if (mapName == null || mapName.length() == 0) {
			return null;
		}
		TOfflineMapInfo searchMap = null;
		// The downloaded copy takes priority over a download-list entry with the same name and
		// type.
		MapInfo mapInfo = mOfflineMapMan.searchDownLoadedList(mapName, dataType);
		if (mapInfo != null) {
			Log.i("offlinemap--msg", "mapInfo2TOfflineMapInfo-mapInfo=" + mapInfo);
			searchMap = mapInfo2TOfflineMapInfo(mapInfo);
		} else {
			MapDownloadItem loadItem = mOfflineMapMan.searchDownLoadingList(mapName, dataType);
			if (loadItem != null) {
				Log.i("offlinemap--msg", "mapDownloadItem2TOfflineMapInfo-loadItem=" + loadItem);
				searchMap = mapDownloadItem2TOfflineMapInfo(loadItem);
			}
		}

		return searchMap;
	}

	/**
	 * 查询本地已下载的所有离线地图列表.
	 * 
	 * @return 离线地图列表
	 */
	public ArrayList<TOfflineMapInfo> searchLocalMaps() {
		return searchLocalMaps(null);
	}

	/**
	 * 查询本地已下载的离线地图列表.
	 * 
	 * @param searchStr 根据名称查询，如果为null则查询所有
	 * @return 离线地图列表
	 */
	public ArrayList<TOfflineMapInfo> searchLocalMaps(String searchStr) {
		if (OFFLINE_PATH == null || OFFLINE_PATH.length() == 0) {
			return null;
		}

		ArrayList<TOfflineMapInfo> localMaps = null;

		ArrayList<MapInfo> offlineMaps = mOfflineMapMan.getDownLoadedList();
		if (offlineMaps != null) {
			localMaps = new ArrayList<TOfflineMapInfo>();
			for (MapInfo mapInfo : offlineMaps) {
				// Substring match on the city name: searching 成都 keeps 成都市, while a null or empty
				// string keeps every map.
				if (searchStr == null || searchStr.length() == 0 || mapInfo.mCityName.contains(searchStr)) {
					localMaps.add(mapInfo2TOfflineMapInfo(mapInfo));
				}
			}
		}

		return localMaps;
	}

	/**
	 * 将下载项转换为离线地图信息，找不到对应城市或地图条目时只带下载项.
	 */
	private TOfflineMapInfo mapDownloadItem2TOfflineMapInfo(MapDownloadItem item) {
		// Catalogue data is looked up so the result can carry city and map item details; both are
		// dropped together when either is missing, so a city found without the requested type
		// gives a result with neither.
		CityItem cityItem = mOfflineMapMan.searchDistrictKey(item.mCityName);
		MapItem mapItem = null;
		if (cityItem != null) {
			mapItem = cityItem.getItem(item.mMapType);
		}
		
		if (cityItem == null || mapItem == null) {
			return new TOfflineMapInfo(item, null,null);
		} else {
			return new TOfflineMapInfo(item, cityItem, mapItem);
		}
	}

	/**
	 * 将已下载地图转换为离线地图信息，找不到对应城市或地图条目时只带地图信息.
	 */
	private TOfflineMapInfo mapInfo2TOfflineMapInfo(MapInfo mapInfo) {
		// Same lookup as mapDownloadItem2TOfflineMapInfo, but the result also carries OFFLINE_PATH
		// as it stands at the time of the call.
		CityItem cityItem = mOfflineMapMan.searchDistrictKey(mapInfo.mCityName);
		
		MapItem mapItem = null;
		if (cityItem != null) {
			mapItem = cityItem.getItem(mapInfo.mMapType);
		}

		if (cityItem == null || mapItem == null) {
			return new TOfflineMapInfo(mapInfo, null, null,OFFLINE_PATH);
		} else {
			return new TOfflineMapInfo(mapInfo, cityItem, mapItem,OFFLINE_PATH);
		}
	}
	
	/**
	 * 设置下载进度监听.
	 * 
	 * @param listener 监听器
	 */
	public void setOnDownLoadListener(OnDownLoadResult listener) {

		// The adapter reads this field at each callback, so a later call with another listener, or
		// null, changes where events go; each call also hands a new adapter to the manager.
		mDownLoadListener = listener;
		OfflineMapMan.OfflineDownLoadListener downLoadListener = new OfflineMapMan.OfflineDownLoadListener() {
			@Override
			public void onDownLoadData(String strMapName, int mapType, int code) {

				// Every callback translates the manager's code through TErrorCode before
				// forwarding, and drops the event when no listener is set.
				int errorCode = TErrorCode.getErrorCode(code);

				if (mDownLoadListener != null) {
					mDownLoadListener.onDownLoadData(strMapName, mapType, errorCode);
				}
			}

			@Override
			public void onDownLoadStart(String strMapName, int mapType, int code) {
				int errorCode = TErrorCode.getErrorCode(code);

				if (mDownLoadListener != null) {
					mDownLoadListener.onDownLoadStart(strMapName, mapType, errorCode);
				}
			}

			@Override
			public void onDownLoadOver(String strMapName, int mapType, int code) {
				int errorCode = TErrorCode.getErrorCode(code);

				if (mDownLoadListener != null) {
					mDownLoadListener.onDownLoadOver(strMapName, mapType, errorCode);
				}
			}

			@Override
			public void onDownLoadStop(String strMapName, int mapType, int code) {
				int errorCode = TErrorCode.getErrorCode(code);

				if (mDownLoadListener != null) {
					mDownLoadListener.onDownLoadStop(strMapName, mapType, errorCode);
				}
			}

			@Override
			public void onDownLoadDelete(String strMapName, int mapType, int code) {
				int errorCode = TErrorCode.getErrorCode(code);

				if (mDownLoadListener != null) {
					mDownLoadListener.onDownLoadDelete(strMapName, mapType, errorCode);
				}
			}
		};

		// Progress events reach the caller only once this adapter has been handed to the manager.
		mOfflineMapMan.setDownLoadListener(downLoadListener);
	}

	/**
	 * 地图行政区管理子集合.
	 */
	public static class MapAdminSet {
		/**
		 * 地图子集为热门城市集.
		 */
		public static final int MAP_SET_TYPE_HOTCITYS = 0;
		/**
		 * 地图子集为省市集.
		 */
		public static final int MAP_SET_TYPE_PROVINCE = 1;
		/**
		 * 地图子集类型.
		 */
		private int mType;
		/**
		 * 城市列表
		 */
		private ArrayList<City> mCitys;
		/**
		 * 名称.
		 */
		private String mName;

		/**
		 * 构造函数.
		 * 
		 * @param provincedata
		 *            省级离线地图包对象
		 */
		MapAdminSet(ProvinceItem provincedata) {
			// This constructor always sets MAP_SET_TYPE_PROVINCE and builds one City per CityItem,
			// keeping the province's city order.
			mType = MAP_SET_TYPE_PROVINCE;
			mCitys = null;
			mName = provincedata.mProvinceName;
			mCitys = new ArrayList<City>();
			for (CityItem city : provincedata.mCityList) {
				City city2 = new City(city);
				mCitys.add(city2);
			}
		}

		/**
		 * 构造函数.
		 */
		MapAdminSet() {
			// Creates an unnamed set whose city list is empty but non-null, so getCitys does not
			// return null for it.
			mType = MAP_SET_TYPE_PROVINCE;
			mCitys = null;
			mName = null;
			mCitys = new ArrayList<City>();
		}

		/**
		 * 获取地图行政区集合类型.
		 * 
		 * @return 地图子集类型
		 */
		public int getType() {
			return mType;
		}

		/**
		 * 获取该条目集合中对应的地图城市集合.
		 * 
		 * @return 城市对象列表
		 */
		public ArrayList<City> getCitys() {
			return mCitys;
		}

		/**
		 * 获取该条目对应的名称.
		 * 
		 * @return 名称
		 */
		public String getName() {
			return mName;
		}
	}

	/**
	 * 城市对象.
	 */
	public static class City {
		/**
		 * 该城市的地图包条目列表.
		 */
		private ArrayList<TOfflineMapInfo> mMaps;
		/**
		 * 名称.
		 */
		private String mName;
		/**
		 * 中心点.
		 */
		private GeoPoint mCenter;
		/**
		 * 地图等级.
		 */
		private int mLevel;

		/**
		 * 构造函数.
		 */
		City() {
			// Starts with an empty, non-null map list, no name or center, and level 0.
			super();
			mMaps = null;
			mName = null;
			mCenter = null;
			mLevel = 0;
			mMaps = new ArrayList<TOfflineMapInfo>();
		}

		/**
		 * 构造函数.
		 * 
		 * @param city
		 *            离线地图包城市对象
		 */
		City(CityItem city) {
			super();
			mMaps = null;
			// Name, center and level are taken over directly from the catalogue city.
			mName = city.mCityName;
			mCenter = city.mMapCenter;
			mLevel = city.mMapLevel;
			mMaps = new ArrayList<TOfflineMapInfo>();

			// 依次加入类型2和类型1的地图包条目
			MapItem typeTwoItem = city.getItem(2);
			// Each data type is added only if the catalogue city has an item for it, so the list
			// holds zero, one or two entries.
			if (typeTwoItem != null) {
				TOfflineMapInfo typeTwoMap = new TOfflineMapInfo(city, typeTwoItem);
				mMaps.add(typeTwoMap);
			}

			MapItem typeOneItem = city.getItem(1);
			if (typeOneItem != null) {
				TOfflineMapInfo typeOneMap = new TOfflineMapInfo(city, typeOneItem);
				mMaps.add(typeOneMap);
			}
		}

		/**
		 * 获取该城市所对应的地图包条目列表
		 * 
		 * @return 条目列表
		 */
		public ArrayList<TOfflineMapInfo> getMaps() {
			return mMaps;
		}

		/**
		 * 获取该城市所对应的名称.
		 * 
		 * @return 名称
		 */
		public String getName() {
			return mName;
		}

		/**
		 * 获取该城市的地图中心点.
		 * 
		 * @return 城市中心点
		 */
		public GeoPoint getCenter() {
			return mCenter;
		}

		/**
		 * 获取该城市的地图等级.
		 * 
		 * @return 地图等级
		 */
		public int getLevel() {
			return mLevel;
		}

		@Override
		public String toString() {
			// Includes the whole map list, so the text grows with each entry's own toString
			// output.
			return "City{" + "mMaps=" + mMaps + ", mName='" + mName + '\''
					+ ", mCenter=" + mCenter + ", mLevel=" + mLevel + '}';
		}
	}

	/**
	 * 查询离线地图包结果返回接口.
	 */
	public interface OnGetMapsResult {
		/**
		 * 查询结果返回接口.
		 * 
		 * @param mapList 查询的返回结果
		 * @param errorCode 错误码
		 */
		public void onGetResult(
				ArrayList<MapAdminSet> mapList,
				int errorCode);
	}

	/**
	 * 下载离线地图包结果返回接口.
	 */
	public interface OnDownLoadResult {

		/**
		 * 下载过程中数据变化回调接口.
		 * 
		 * @param strMapName
		 *            地图名称 (例如：成都市)
		 * @param dataType
		 *            地图数据类型
		 * @param errorCode
		 *            错误码
		 */
		public void onDownLoadData(
				String strMapName, int dataType, int errorCode);

		/**
		 * 暂停下载回调接口.
		 * 
		 * @param strMapName
		 *            地图名称 (例如：成都市)
		 * @param dataType
		 *            地图数据类型
		 * @param errorCode
		 *            错误码
		 */
		public void onDownLoadStop(
				String strMapName, int dataType, int errorCode);

		/**
		 * 下载完成回调接口.
		 * 
		 * @param strMapName
		 *            地图名称 (例如：成都市)
		 * @param dataType
		 *            地图数据类型
		 * @param errorCode
		 *            错误码
		 */
		public void onDownLoadOver(
				String strMapName, int dataType, int errorCode);

		/**
		 * 开始下载回调接口.
		 * 
		 * @param strMapName
		 *            地图名称 (例如：成都市)
		 * @param dataType
		 *            地图数据类型
		 * @param errorCode
		 *            错误码
		 */
		public void onDownLoadStart(
				String strMapName, int dataType, int errorCode);

		/**
		 * 删除下载回调接口.
		 * 
		 * @param strMapName
		 *            地图名称 (例如：成都市)
		 * @param dataType
		 *            地图数据类型
		 * @param errorCode
		 *            错误码
		 */
		public void onDownLoadDelete(
				String strMapName, int dataType, int errorCode);

	}
}
