/*
 * Holds one national nature reserve's name, type, area and percentage, all starting empty or zero.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

//国家自然保护区
public class GjzrbhqEntity{
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
	public String lx = ""; //类型
	public double mj = 0;
	public float percent = 0;
	
}
