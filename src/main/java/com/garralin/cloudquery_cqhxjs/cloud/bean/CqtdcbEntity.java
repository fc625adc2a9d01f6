/*
 * Public-field holder for one land-reserve statistics entry; each string starts empty and each
 * number starts at zero.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 土地储备   结果统计
 */
public class CqtdcbEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String cbjgmc = "";
	public String cbpwh = "";
	public String cblx = "";
	public double zmj = 0; // 总面积
	public double mj = 0;
	public float percent = 0;

}
