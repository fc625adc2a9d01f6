/*
 * Serializable record of a work circle: its identity, owner details, members, notices and the
 * current user's role in it, all held as plain fields behind getters and setters. Two sets of int
 * constants describe the circle kind and the role. Both sets reuse the values 0 to 2, so which
 * meaning applies depends on whether the value sits in type or in myRole. No method checks values
 * against these constants.
 */
package com.garralin.cloudquery_cqhxjs.workmate.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工作圈
 */
public class WorkGroup implements Serializable {
	
	public static final int TYPE_WORK=0;//工作圈
	public static final int TYPE_DEP=1;//部门圈
	public static final int TYPE_FRI=2;//朋友圈
	
	/**
	 * 自己在工作圈中的角色
	 */
	public static final int ROLE_NORMAL=0;
	public static final int ROLE_ADMIN=1;
	public static final int ROLE_OWNER=2;
	
	private String name;
	private String accid;
	private long createTime;
	/**
	 * Starts null, unlike the media list in Notice, so callers must check it before iterating;
	 * setPersonals stores the given list reference as is.
	 */
	private List<Personal> personals;
	private String workId;
	/**
	 * Also starts null until setWorkNoticeList is called.
	 */
	private List<Notice> workNoticeList;
	private String workTask;
	private int state;
	private String owner;
	private String ownerName;
	/**
	 * Holds ROLE_NORMAL, ROLE_ADMIN or ROLE_OWNER; an unset value is 0, which equals ROLE_NORMAL.
	 */
	private int myRole;//我的角色 0-普通用户 1-管理员 2-群主
	
	private int picNum;//最新相册照片数
	/**
	 * A string, not a list, so it is separate from personals and not kept in step with it.
	 */
	private String someOfmembers;//几个圈成员
	private String orgNameOfOwner;//群主部门名称
	private String orgIdOfOwner;//群主部门id
	/**
	 * getType returns TYPE_WORK until setType is called.
	 */
	private int type=TYPE_WORK;//工作圈类型 0-工作圈 1-部门圈 2-朋友圈
	
	
	
	public String getAccid() {
		return accid;
	}
	public long getCreateTime() {
		return createTime;
	}
	public String getName() {
		return name;
	}
	public List<Personal> getPersonals() {
		return personals;
		
	}
	public String getWorkId() {
		return workId;
	}
	public List<Notice> getWorkNoticeList() {
		return workNoticeList;
	}
	public String getWorkTask() {
		return workTask;
	}
	public void setAccid(String accid) {
		this.accid = accid;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPersonals(List<Personal> personals) {
		this.personals = personals;
		
	}
	public void setWorkId(String workId) {
		this.workId = workId;
	}
	public void setWorkNoticeList(List<Notice> workNoticeList) {
		this.workNoticeList = workNoticeList;
	}
	public void setWorkTask(String workTask) {
		this.workTask = workTask;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public int getMyRole() {
		return myRole;
	}
	public void setMyRole(int myRole) {
		this.myRole = myRole;
	}
	public int getPicNum() {
		return picNum;
	}
	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}
	public String getSomeOfmembers() {
		return someOfmembers;
	}
	public void setSomeOfmembers(String someOfmembers) {
		this.someOfmembers = someOfmembers;
	}
	public String getOrgNameOfOwner() {
		return orgNameOfOwner;
	}
	public void setOrgNameOfOwner(String orgNameOfOwner) {
		this.orgNameOfOwner = orgNameOfOwner;
	}
	public String getOrgIdOfOwner() {
		return orgIdOfOwner;
	}
	public void setOrgIdOfOwner(String orgIdOfOwner) {
		this.orgIdOfOwner = orgIdOfOwner;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
	


}
