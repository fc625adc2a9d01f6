/*
 * Serializable record describing one role: id, name, description and tag strings.
 */
package com.garralin.cloudquery_cqhxjs.app;

import java.io.Serializable;

// 角色类型
public class RoleEntity implements Serializable {
	public String id;
	public String name;
	public String desc;

	public String tag;
}
