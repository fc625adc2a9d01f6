/*
 * Plain mutable record for one archive template: id, owner user id, name, creation time, numeric
 * type and creator, each with an unchecked getter and setter.
 */
package com.garralin.cloudquery_cqhxjs.workmate.bean;

/**
 * An archive (PDF) template from /archiveTemplate/getList.json. selected marks the one picked in
 * the template list.
 */
public class ArchiveTemplateBean {
	private String id;
	private String userid;
	private String name;
	/**
	 * Held as a raw long with no unit conversion in this class, so an unset value stays 0.
	 */
	private long createTime;
	private int type;
	private String creater;
	/**
	 * Starts false, so no template is selected until setSelected(true) is called; nothing here
	 * clears the flag on other beans, so keeping only one selected is up to the caller.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
