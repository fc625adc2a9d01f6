/*
 * Pairs a land-type code and name with legend picture bytes, which stay null until set.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 地类统计 图例
 */
public class LegendEntity {
	public String code = "";
	public String name = "";
	public byte[] pic = null;
}
