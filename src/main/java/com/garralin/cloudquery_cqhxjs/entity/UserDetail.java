/*
 * Plain holder for a user's unit, name, role names, role tags, problem type names and sjsf, all
 * kept as strings. It implements Serializable and every field is a String, so an instance can be
 * written and restored whole with Java serialization.
 */
package com.garralin.cloudquery_cqhxjs.entity;

import java.io.Serializable;

public class UserDetail implements Serializable {
	/**
	 * 所在单位
	 */
	private String gzdw;

	private String name;

	/**
	 * 整改关联问题类型
	 */
	private String problemTypeNames;

	private String roleNames;

	/**
	 * 数据所属部分
	 */
	private String sjsf;
	//用户角色标签
	private String tags;

	public String getGzdw() {
		return gzdw;
	}

	public String getName() {
		return name;
	}

	public String getProblemTypeNames() {
		return problemTypeNames;
	}

	public String getRoleNames() {
		return roleNames;
	}

	public String getSjsf() {
		return sjsf;
	}

	public String getTags() {
		return tags;
	}

	public void setGzdw(String gzdw) {
		this.gzdw = gzdw;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProblemTypeNames(String problemTypeNames) {
		this.problemTypeNames = problemTypeNames;
	}

	public void setRoleNames(String roleNames) {
		this.roleNames = roleNames;
	}

	public void setSjsf(String sjsf) {
		this.sjsf = sjsf;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
