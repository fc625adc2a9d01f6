/*
 * Helpers for drawing and labelling missions on the map. The colour helpers map draw types 0 and 3
 * to red and any other type to 0xffcc00, and map a fill style to alpha 0xff, 0x88 or 0x00,
 * wrapping the ARGB int in a Color. The naming helpers pick ylTbbh or tbbh depending on isMyCreate
 * and shorten underscore-separated values to their last two segments. decodeCheckCode looks up a
 * task name through MissionDbManager. The polygon checks divide MapPos coordinates by 1000000 and
 * test pairs of segments with QuadIntersection.
 */
package com.garralin.cloudquery_cqhxjs.image;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.geometry.GeoPoint2;
import com.garralin.cloudquery_cqhxjs.geometry.QuadIntersection;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Color;

import java.util.List;

/**
 * Mission 相关辅助函数集合。
 */
public class MissionUtils {

	/** 获取默认颜色值 */
	public static int defaultColorValue(int drawType) {
		return (drawType == 0 || drawType == 3) ? 0xffff0000 : 0xffffcc00;
	}

	/** 获取填充颜色值 */
	public static int fillColorValue(int drawType, PolygonFillStyle polygonStyle) {
		int colorValue;
		if (drawType == 0 || drawType == 3) {
			if (polygonStyle == PolygonFillStyle.OPAQUE) {
				colorValue = 0xffff0000;
			} else if (polygonStyle == PolygonFillStyle.TRANSLUCENT) {
				colorValue = 0x88ff0000;
			} else {
				// Any style other than OPAQUE or TRANSLUCENT, null included, gives alpha 0, which
				// is a fully transparent fill.
				colorValue = 0x00ff0000;
			}
		} else {
			if (polygonStyle == PolygonFillStyle.OPAQUE) {
				colorValue = 0xffffcc00;
			} else if (polygonStyle == PolygonFillStyle.TRANSLUCENT) {
				colorValue = 0x88ffcc00;
			} else {
				colorValue = 0x00ffcc00;
			}
		}
		return colorValue;
	}

	/** 获取当前素材列表的最大序号 */
	public static int maxMediaIndex(List<MissionMedia> mediaList) {
		int index = 0;
		for (MissionMedia media : mediaList) {
			if (media.index > index) {
				index = media.index;
			}
		}
		return index;
	}

	/** 解析校验码 */
	public static String decodeCheckCode(Context context, String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return "";
		} else {
			StringBuffer taskName = new StringBuffer();
			StringBuffer error = new StringBuffer();
			MissionDbManager dbManager = MissionDbManager.getInstance(context);
			// The lookup writes the task name into taskName. On any failure the method returns ""
			// and the error text is dropped.
			if (dbManager != null && MissionDbManager.getInstance(context).loadTaskNameByCode(new StringBuffer(keyword), taskName, error)) {// 校验码
				return taskName.toString();
			} else {
				return "";
			}
		}
	}

	/** 获取 TBBH */
	public static String getDisplayTbbh(Mission mission) {
		// A null mission gives null, whereas getAreaLabel gives "" for a null entity.
		if (mission == null)
			return null;

		String tbbh = null;
		if (mission.isMyCreate) {
			tbbh = mission.ylTbbh;
		} else {
			tbbh = mission.tbbh;
		}
		return tbbh;
	}

	/** 获取地域标签 */
	public static String getAreaLabel(TaskAreaEntity areaEntity) {
		String areaLabel = "";
		if (areaEntity != null) {
			if (!TextUtils.isEmpty(areaEntity.getAreaName())) {
				areaLabel = areaEntity.getAreaName();
			} else if (!TextUtils.isEmpty(areaEntity.getAreaCode())) {
				areaLabel = areaEntity.getAreaCode();
			}
		}
		return areaLabel;
	}

	/** 获取 tbbh 的后两节 */
	public static String lastTwoSegments(String tbbh, boolean contains) {
		String shortTbbh = tbbh;
		if (tbbh == null) {
			shortTbbh = null;
		} else if (contains) {
			if (!TextUtils.isEmpty(tbbh)) {
				String[] segments = tbbh.split("_");
				if (segments != null && segments.length >= 2) {
					shortTbbh = segments[segments.length - 2] + "_" + segments[segments.length - 1];
				} else {
					shortTbbh = null;
				}
			} else {
				shortTbbh = null;
			}
		}
		return shortTbbh;
	}

	/** 转为 Color */
	public static Color toColor(int drawType) {
		int colorValue = MissionUtils.defaultColorValue(drawType);
		Color color = new Color(colorValue);
		return color;
	}

	/** 转为 Color 用于填充 */

	public static Color toFillColor(int drawType, PolygonFillStyle polygonStyle) {
		int colorValue = MissionUtils.fillColorValue(drawType, polygonStyle);
		com.garralin.mobile.graphics.Color color = new Color(colorValue);
		return color;
	}

	/** 获取任务编号的短名称 */
	public static String getShortTbbh(Mission mp) {
		String shortTbbh = null;
		if (mp != null) {
			boolean contains = false;
			if (mp.isMyCreate) {
				contains = true;
			}
			if (contains) {
				String tbbh = mp.ylTbbh;
				if (!TextUtils.isEmpty(tbbh)) {
					String[] segments = tbbh.split("_");
					if (segments != null && segments.length >= 2) {
						shortTbbh = segments[segments.length - 2] + "_" + segments[segments.length - 1];
					} else {
						shortTbbh = null;
					}
				} else {
					shortTbbh = null;
				}
			} else {
				shortTbbh = mp.tbbh;
			}
		}
		return shortTbbh;
	}

	/** 简易合法性校验（始终认为合法） */
	public static boolean isValidAlways(List<MapPos> shape) {
		return true;
	}

	/** 检验首末点连线是否与其他边不相交 */
	public static boolean isSimpleClosedPolygon(List<MapPos> shape) {
		boolean valid = true;
		if (shape != null && shape.size() > 2) {
			for (int i = 1; i < shape.size(); i++) {
				if (i == shape.size() - 2) {
					break;
				}
				GeoPoint2 s11 = new GeoPoint2(shape.get(0).getX() / 1000000, shape.get(0).getY() / 1000000);
				GeoPoint2 s12 = new GeoPoint2(shape.get(shape.size() - 1).getX() / 1000000,
						shape.get(shape.size() - 1).getY() / 1000000);

				GeoPoint2 s21 = new GeoPoint2(shape.get(i).getX() / 1000000, shape.get(i).getY() / 1000000);
				GeoPoint2 s22 = new GeoPoint2(shape.get(i + 1).getX() / 1000000, shape.get(i + 1).getY() / 1000000);

				QuadIntersection intersection = new QuadIntersection(s11, s12, s21, s22);
				if (intersection.intersects()) {
					valid = false;
					break;
				}
			}
		} else {
			valid = false;
		}

		return valid;
	}

	/** 检验最后一条边是否与其他边不相交 */
	public static boolean isNotSelfIntersecting(List<MapPos> shape) {
		boolean valid = true;
		if (shape != null && shape.size() > 2) {
			for (int i = 0; i < shape.size(); i++) {
				if (i == shape.size() - 3) { // 不与最后一条边的相邻边做相交测试
					break;
				}

				GeoPoint2 s11 = new GeoPoint2(shape.get(i).getX() / 1000000, shape.get(i).getY() / 1000000);
				GeoPoint2 s12 = new GeoPoint2(shape.get(i + 1).getX() / 1000000, shape.get(i + 1).getY() / 1000000);

				GeoPoint2 s21 = new GeoPoint2(shape.get(shape.size() - 2).getX() / 1000000,
						shape.get(shape.size() - 2).getY() / 1000000);
				GeoPoint2 s22 = new GeoPoint2(shape.get(shape.size() - 1).getX() / 1000000,
						shape.get(shape.size() - 1).getY() / 1000000);

				QuadIntersection intersection = new QuadIntersection(s11, s12, s21, s22);
				if (intersection.intersects()) {
					valid = false;
					break;
				}
			}
		}

		return valid;
	}
}
