/*
 * Public-field holder for one construction-land approval statistics entry; fields start empty or
 * zero rather than null.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 建设用地批准   结果统计
 */
public class CqJsydpzEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String xmmc = "";
	public String pzwh = "";
	public String pzsj = "";
	public double zmj = 0; // 总面积
	public double mj = 0;
	public float percent = 0;

}
