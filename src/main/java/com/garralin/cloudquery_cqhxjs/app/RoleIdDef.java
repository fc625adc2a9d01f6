package com.garralin.cloudquery_cqhxjs.app;

// 角色类型，角色id定义
public class RoleIdDef {
	/** 普通用户 */
	public static final String ROLE_PUBLIC = "10007";
	/** 管理用户 */
	public static final String ROLE_ADMIN = "10022";
	/** 全国录入员 */
	public static final String ROLE_NATION = "10012";
	/** 省审核员 */
	public static final String ROLE_PROVINCE = "10003";
	/** 市审核员 */
	public static final String ROLE_CITY = "10018";
	/** 县审核员 */
	public static final String ROLE_COUNTY = "10019";
	/** 联络员 */
	public static final String ROLE_LIANLUOYUAN = "10020";
}
