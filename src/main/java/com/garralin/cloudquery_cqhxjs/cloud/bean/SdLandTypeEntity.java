package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * Has the same fields as LandTypeEntity plus an id; date likewise starts null.
 */
public class SdLandTypeEntity {
	public String id = "";
	public String cloudId = "";
	public String name = "";
	public String code = "";
	public double mj = 0;
	public float percent = 0;
	public String date = null;
}
