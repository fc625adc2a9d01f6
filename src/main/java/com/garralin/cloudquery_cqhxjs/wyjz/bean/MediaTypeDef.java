package com.garralin.cloudquery_cqhxjs.wyjz.bean;

/**
 *媒体类型 1：照片；2：扫描件；3：视频
 */
public class MediaTypeDef {
	
	/** 照片：1*/
	public static final int PHOTO = 1;

	/** 扫描件：2*/
	public static final int SCANS = 2;

	/** 视频：3*/
	public static final int VIDEO = 3;
	/**
	 * 媒体类型名称转换
	 * @param type 媒体类型代码
	 * @return 媒体类型名称
	 */
	public static final String mediaTypeCodeToStr(int type) {
		String res = "";
		switch (type) {
			case PHOTO:
				res = "照片";
				break;
			case SCANS:
				res = "扫描件";
				break;
			case VIDEO:
				res = "视频";
				break;
		}
		// Unknown codes give an empty string, never null, so the result can be shown as it is.
		return res;
	};
}
