/*
 * Serializable named value with a percentage, color id and selection flag; LandGradeEntity,
 * OwnershipEntity and ZrbhqEntity extend it.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import java.io.Serializable;

/**
 * 地类统计返回实体对象
 */
public class ValueEntity implements Serializable{

	public String cloudId = "";
	public String name = "";
	public double value = 0;
	public double persent = 0;
	public int colorResId;
	public boolean isSel = false;
	public String codeName = "";
	private static final long serialVersionUID = 1L;
	
}
