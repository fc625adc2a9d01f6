/*
 * Adds id, date, grade and label strings to the fields inherited from ValueEntity.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 耕地等别返回实体对象
 */
public class LandGradeEntity extends ValueEntity {

	public String id = "";
	public String date = "";
	public String landGrade = "";
	public String lable = "";
	
}
