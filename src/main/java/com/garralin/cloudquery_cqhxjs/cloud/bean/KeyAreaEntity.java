/*
 * Holds one protected-area statistics row with type, reserve name and area, but no percentage.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

//自然保护区统计
public class KeyAreaEntity{
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String lx = "";
	public String bhqmc = "";
	public double mj = 0;

}
