/*
 * Holds one mining-right approval row; group, lx, name and kz are strings and mj is the area.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

//矿权审批
public class KqspEntity{
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String group = ""; //空间分组（矿权行政审批/重叠区）
	public String lx = "";
	public String name = ""; //审批名称/矿山名称
	public String kz = ""; //种类（申请/合法/违法）
	public double mj = 0;
	
}
