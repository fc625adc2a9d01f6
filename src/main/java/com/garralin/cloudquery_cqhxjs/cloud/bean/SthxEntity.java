/*
 * Holds one ecological red-line area's name, type, area and percentage.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

//生态红线
public class SthxEntity{
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
	public String lx = "";
	public double mj = 0;
	public float percent = 0;
	
}
