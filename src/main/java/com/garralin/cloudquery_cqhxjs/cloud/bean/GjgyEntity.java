/*
 * Holds one national park's name, area and percentage; fields start empty or zero.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

//国家公园
public class GjgyEntity{
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
	public double mj = 0;
	public float percent = 0;
	
}
