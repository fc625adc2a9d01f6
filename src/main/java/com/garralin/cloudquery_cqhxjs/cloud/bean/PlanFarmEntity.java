/*
 * Holds one farmland or planning item for MultiPlanFarmDataEntity; date starts null.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

public class PlanFarmEntity {
	public double mj = 0;
	public float percent = 0;
	public String date = null;
	public String cloudId = "";
	public String type = "";
	public String codeName = "";
}
