/*
 * Extends ValueEntity with ownership areas by category, collective and state totals, and unit
 * codes; its mj and percent fields sit beside the inherited value and persent fields.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 权属分析返回实体对象
 */
public class OwnershipEntity extends ValueEntity{
	
	public double jtUseValue = 0;//集体使用权
	public double gyUseValue = 0;//国有使用权
	public double jtOwnValue = 0;//集体所有权
	public double gyOwnValue = 0;//国有所有权
	public double otherValue = 0;//其它
	public double jtValue = 0;
	public double gyValue = 0;
	public String ownerDeptCode = "";  //权属单位代码
	public String locateDeptName = "";//坐落单位名称
	public String locateDeptCode = "";//坐落单位代码
	public double mj = 0;
	public float percent= 0;
}
