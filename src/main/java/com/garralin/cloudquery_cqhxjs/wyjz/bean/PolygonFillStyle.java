package com.garralin.cloudquery_cqhxjs.wyjz.bean;

/**
 * 面图层填充风格
 * 
 */
public enum PolygonFillStyle {
	/**
	 * 不填充
	 */
	NONE,
	/**
	 * 透明填充
	 */
	TRANSLUCENT,
	/**
	 * 不透明填充
	 */
	OPAQUE
}
