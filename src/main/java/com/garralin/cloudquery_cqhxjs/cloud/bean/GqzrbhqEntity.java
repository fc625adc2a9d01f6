/*
 * Holds a reserve entry's name, data type and area, but has no percentage field.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

//国情地区和保护区
public class GqzrbhqEntity{
	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String name = "";
	public String datatype = ""; //数据类型
	public double mj = 0;
	
}
