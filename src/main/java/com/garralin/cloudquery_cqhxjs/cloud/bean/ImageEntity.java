/*
 * Holds one stored image record; only layerPic starts null, and imageType starts at
 * IMAGE_TYPE_NORMAL, which is 0, versus 1 for thematic.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 图片文件存储实体类
 */
public class ImageEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String imgPath = "";
	public String wkt = "";
	public byte[] layerPic;

	public static final int IMAGE_TYPE_NORMAL = 0;//默认图片
	public static final int IMAGE_TYPE_THEMATIC = 1;//专题图
	
	public int imageType = IMAGE_TYPE_NORMAL;//图片类型,默认图片
}
