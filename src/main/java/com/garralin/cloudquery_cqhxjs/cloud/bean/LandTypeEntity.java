/*
 * Holds one land-type statistics item; unlike the other string fields, date starts null.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 地类统计结果 item
 */
public class LandTypeEntity {
	public String cloudId = "";
	public String name = "";
	public String code = "";
	public double mj = 0;
	public float percent = 0;
	public String date = null;
}
