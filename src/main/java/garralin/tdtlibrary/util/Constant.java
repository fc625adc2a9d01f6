package garralin.tdtlibrary.util;

import android.content.Context;

/** 常量 */
public class Constant {
	/** 上下文 */
	public static Context CONTEXT = null;

	/** 周边查询默认半径 2千米 */
	public static final int SURROUND_RADIUS = 2000;

	/** 经度键 */
	public static final String LON = "lonE6";
	/** 纬度键 */
	public static final String LAT = "latE6";
	/** 比例尺级别 */
	public static final String LEVEL = "level";

	/** 地图类型 */
	public static class TMapType {
		/** 影像图TILE */
		public final static int MAP_TYPE_IMG = 1;
		/** 矢量图TILE */
		public final static int MAP_TYPE_VEC = 2;
		/** 地形图TILE */
		public final static int MAP_TYPE_TERRAIN = 3;
		/** 不支持 */
		public final static int MAP_TYPE_UNSUPPOTED = -1;
	}
}
