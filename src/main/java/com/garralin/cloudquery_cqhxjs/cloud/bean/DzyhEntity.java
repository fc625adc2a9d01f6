/*
 * Holds one hazard-point statistics item; count is an integer tally, not an area.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 地灾隐患点 统计结果 item
 */
public class DzyhEntity {
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
    public int count = 0;
    public String lx = "";
	
}
