/*
 * Snapshot of one offline map for callers, built from one of three sources. A catalog city and map
 * entry gives state 0 with no progress. A download-queue item carries progress, queue state and
 * file name. A downloaded map has state 3 and its folder path. The constructors are the only code
 * here that assigns the fields; the getters return them, and getStatus turns download-queue status
 * into the integer state codes.
 */
package garralin.tdtlibrary.offline;

import android.util.Log;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.MapItem;
import garralin.tdtlibrary.offline.DownLoaded.MapInfo;
import garralin.tdtlibrary.offline.Downloading.MapDownloadItem;
import garralin.tdtlibrary.util.GeoPoint;

public class TOfflineMapInfo {
	/** 地图检查更新的状态 */
	public enum CheckStatus {
		/** 己经检查更新过 */
		CHECKED,
		/** 没有检查更新 */
		NOTCHECK,
		/** 不需要检查更新 */
		NOTCHECKABLE
	}

	private String mCity = null;// 城市名称；
	private int mType = 0;// 地图显示类型；1：影像地图 2：矢量地图
	private int mVersion = 0;// 地图数据源版本号；
	private int mSize = 0;// 地图数据源文件大小，以B为单位
	private GeoPoint mCenter = new GeoPoint(0, 0);// 城市中心点

	private int mMapLevel;// 地图默认加载层级；

	private int mDownloadedSize = 0;// 已经下载的地图文件大小

	/** 1：地图正在下载;2：地图暂停下载;3:地图己下载完成;4:等待下载;0: 未下载 */
	private int mState = 0;// 地图更新状态
	private String mUrl = null;// 地图请求的url
	/** 地图的文件名 */
	private String mMapName = null;
	private String mMapPath = null;// Sd卡中离线地图所在的文件夹

	/**
	 * Only catalog data is used, so downloaded size stays 0 and both map name and path stay null.
	 * A non-numeric version string throws NumberFormatException.
	 */
	TOfflineMapInfo(CityItem city, MapItem map) {
		this.mCity = city.mCityName;
		this.mMapLevel = city.mMapLevel;
		this.mCenter = city.mMapCenter;
		this.mSize = (int) map.mFileSize;
		this.mType = map.mMapType;
		this.mVersion = Integer.valueOf(map.mMapVersion);
		this.mUrl = map.mMapUrl;
	}

	TOfflineMapInfo(MapDownloadItem loadItem, CityItem cityItem, MapItem mapItem) {
		this.mCity = loadItem.mCityName;
		// The file size is narrowed to int.
		this.mSize = (int) loadItem.mFileSize;
		this.mType = loadItem.mMapType;
		this.mVersion = Integer.valueOf(loadItem.mMapVersion);
		this.mUrl = loadItem.mMapUrl;
		this.mDownloadedSize = (int) loadItem.mDownedSize;
		this.mState = getStatus(loadItem.getStatus());
		this.mMapName = loadItem.getFileName();
		Log.i("offlinemap--msg", "mState=" + mState + ";loadItem.getStatus()=" + loadItem.getStatus());
		// Without a city item, the level stays 0 and the center stays at (0, 0).
		if (cityItem != null) {
			this.mMapLevel = cityItem.mMapLevel;
			this.mCenter = cityItem.mMapCenter;
		}

	}

	/**
	 * 由己下载完成的地图创建，状态为己下载完成
	 *
	 * @param mapInfo
	 * @param cityItem
	 * @param mapItem
	 * @param mapPath 离线地图所在的文件夹
	 */
	TOfflineMapInfo(MapInfo mapInfo, CityItem cityItem, MapItem mapItem, String mapPath) {
		this.mCity = mapInfo.mCityName;
		this.mSize = (int) mapInfo.mFileSize;
		this.mType = mapInfo.mMapType;
		this.mMapLevel = mapInfo.mMapLevel;
		// The stored PointF holds longitude in x and latitude in y, which PointF2GeoPoint scales
		// back to millionths.
		this.mCenter = GeoPointEx.PointF2GeoPoint(mapInfo.mMapCenter);
		this.mMapName = mapInfo.mFileName;
		this.mVersion = Integer.valueOf(mapInfo.mMapVersion);
		this.mState = 3;
		// Catalog city data, when present, replaces the level and center read from the downloaded
		// map.
		if (cityItem != null) {
			this.mMapLevel = cityItem.mMapLevel;
			this.mCenter = cityItem.mMapCenter;
		}
		if (mapItem != null) {
			// The URL comes only from the catalog entry, so it stays null when no catalog entry is
			// given.
			this.mUrl = mapItem.mMapUrl;

			if (this.mVersion < Integer.valueOf(mapItem.mMapVersion)) {

			}
		}
		this.mMapPath = mapPath;

	}

	/**
	 * STATUS_LOADING maps to 1, STATUS_PAUSE to 2, STATUS_DONE to 3 and STATUS_WAIT to 4; any
	 * other status, such as STATUS_NONE, gives 0. A null status throws NullPointerException at the
	 * switch.
	 */
	private int getStatus(MapDownloadItem.DownLoadStatus status) {
		int iStatus = 0;
		switch (status) {
		case STATUS_LOADING:
			iStatus = 1;
			break;
		case STATUS_PAUSE:
			iStatus = 2;
			break;
		case STATUS_WAIT:
			iStatus = 4;
			break;
		case STATUS_DONE:
			iStatus = 3;
			break;
		default:
			break;
		}

		return iStatus;
	}

	/**
	 * 获取当前地图的中心点
	 */
	public GeoPoint getCenter() {
		return mCenter;
	}

	/**
	 * 获取城市名称
	 */
	public String getCity() {
		return mCity;
	}

	/**
	 * 返回已下载的文件大小 当该地图处于下载状态是，返回正在下载的大小，处于未下载和已下载的大小为0
	 *
	 * @return int 下载文件大小
	 */
	public int getDownloadedSize() {
		return mDownloadedSize;
	}

	/**
	 * 获取该地图默认显示的级别
	 */
	public int getLevel() {
		return mMapLevel;
	}

	/**
	 * 返回地图的文件名 当该地图未下载时，返回为null
	 *
	 * @return String 文件名
	 */
	public String getMapName() {
		return mMapName;
	}

	/**
	 * 如果已下载完成，返回离线地图所在的文件夹。否则返回null
	 */
	public String getMapPath() {
		return mMapPath;
	}

	/**
	 * 获取创建离线地图时地图需要的最大图片级别
	 */
	public int getMaxLevel() {
		// Fixed at 16 for every map, whatever its data.
		return 16;
	}

	/**
	 * 获取创建离线地图时地图需要的最小图片级别
	 */
	public int getMinLevel() {
		// Fixed at 1 for every map.
		return 1;
	}

	/**
	 * 获取文件大小 单位为字节
	 */
	public int getSize() {
		return mSize;
	}

	/**
	 * 获取状态码
	 *
	 * @return int 类型 1：离线地图正在下载； 2：离线地图处于暂停下载状态； 3：地图己下载完成；
	 *		 4:等待下载 0: 未下载并不在下载列表；
	 */
	public int getState() {
		return mState;
	}

	/**
	 * 获取地图类型
	 */
	public int getType() {
		return mType;
	}

	/**
	 * 获取地图请求的url
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * 获取该地图的版本号
	 */
	public int getVersion() {
		return mVersion;
	}

	@Override
	public String toString() {
		return "TOfflineMapInfo{" +
				"mCity='" + mCity + '\'' +
				", mType=" + mType +
				", mVersion=" + mVersion +
				", mSize=" + mSize +
				", mCenter=" + mCenter +
				", mMapLevel=" + mMapLevel +
				", mDownloadedSize=" + mDownloadedSize +
				", mState=" + mState +
				", mUrl='" + mUrl + '\'' +
				", mMapName='" + mMapName + '\'' +
				", mMapPath='" + mMapPath + '\'' +
				'}';
	}
}
