/*
 * Holds one hazard risk level's area and percentage, defaulting to empty or zero.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

//地灾分析
public class DzfxEntity{
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String level = "";
	public double mj = 0;
	public float percent = 0;
	
}
