/*
 * Public-field holder for one construction-land supply statistics entry, with strings defaulting
 * to empty and numbers to zero.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 建设用地供应   结果统计
 */
public class CqJsydgyEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String xmmc = "";
	public String pzwh = "";
	public String tdyt = "";
	public double zmj = 0; // 总面积
	public double mj = 0;
	public float percent = 0;
	public String year = "";

}
