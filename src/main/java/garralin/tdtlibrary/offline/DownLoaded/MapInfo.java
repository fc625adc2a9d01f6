/*
 * Builds one downloaded map entry from a tile or vector file header plus the file name. The tile
 * constructor copies the header's type and uses its minimum scale as the level; the vector
 * constructor derives the type from the name and leaves the level at 0.
 */
package garralin.tdtlibrary.offline.DownLoaded;

import android.graphics.PointF;

/**
 * 已下载的一个离线地图文件的信息，由瓦片地图（TileMapInfo）或矢量地图（VecMapInfo）文件头生成
 */
public class MapInfo {
	/** 地图文件名 */
	public String mFileName;
	/** 文件大小（字节） */
	public long mFileSize;
	/** 地图所描述区域（城市）的名称 */
	public String mCityName;
	/** 地图类型 1.影像地图 2.矢量地图 3.未知 */
	public int mMapType;
	/** 地图版本 */
	public String mMapVersion;
	/** 默认加载层级 */
	public int mMapLevel;
	/** 中心点纬度、经度 */
	public PointF mMapCenter;

	public MapInfo(TileMapInfo info, String fileName) {
		mFileName = fileName;
		mFileSize = info.mFileSize;
		mCityName = info.mCityName;
		mMapType = info.mMapType;
		mMapVersion = info.mMapVersion;
		mMapLevel = info.mMinScale;
		mMapCenter = info.mMapCenter;
	}

	public MapInfo(VecMapInfo info, String fileName) {
		mFileName = fileName;
		mFileSize = info.mFileSize;
		mCityName = info.mCityName;
		// the same rule VecMapInfo.parseNewFile uses on the file name
		if (fileName.contains("_w.map")) {
			// Tested first because a name like city_w.map also contains .map; a plain city.map
			// falls to 2, and anything else gives 3.
			mMapType = 1;
		} else if (fileName.contains(".map")) {
			mMapType = 2;
		} else {
			mMapType = 3;
		}
		mMapVersion = info.mMapVersion;
		mMapCenter = info.mMapCenter;
	}

	@Override
	public String toString() {
		return "MapInfo{" + mFileName + ", " + mCityName + ", type " + mMapType + ", version " + mMapVersion + "}";
	}
}
