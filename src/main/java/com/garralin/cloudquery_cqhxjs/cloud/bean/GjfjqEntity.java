/*
 * Holds one national scenic area's name, area and percentage, defaulting to empty or zero.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

//国家风景区
public class GjfjqEntity{
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = ""; //景区名称
	public double mj = 0;
	public float percent = 0;
	
}
