package com.garralin.cloudquery_cqhxjs.wyjz.common;

/**
 * The parcel number (图斑编号) as the photo watermark shows it. The caller passes the display
 * number (MissionUtils.getDisplayTbbh: the original number ylTbbh for parcels the user created,
 * tbbh otherwise); a parcel the user created without an original number shows "自建".
 */
public class BhUtil {

	public static String formatBh(String bh, boolean isMyCreate) {
		if (bh == null || bh.trim().length() == 0) {
			return isMyCreate ? "自建" : "";
		}
		return bh.trim();
	}
}
