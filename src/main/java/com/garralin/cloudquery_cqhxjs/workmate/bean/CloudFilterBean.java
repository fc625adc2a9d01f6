/*
 * Carries filter and sort choices as plain mutable state, with no logic or validation. A new
 * instance starts with userType -1 (equal to SHARE_ALL), both the time and name sorts set to
 * SortType.Asc, and the three flags off. Callers read and change these values only through the
 * getters and setters.
 */
package com.garralin.cloudquery_cqhxjs.workmate.bean;

import com.garralin.cloudquery_cqhxjs.app.SortType;

public class CloudFilterBean {
	/**
	 * Same value as the userType default, so an untouched filter already holds it.
	 */
	public static final int SHARE_ALL = -1;
	private int userType = -1;
	private SortType timeSort = SortType.Asc;
	private SortType nameSort = SortType.Asc;
	private boolean isNonw = false;
	private boolean isSaved = false;
	private boolean isCaceled = false;

	public SortType getNameSort() {
		return nameSort;
	}

	public SortType getTimeSort() {
		return timeSort;
	}

	public int getUserType() {
		return userType;
	}

	public boolean isCaceled() {
		return isCaceled;
	}

	public boolean isNonw() {
		return isNonw;
	}

	public boolean isSaved() {
		return isSaved;
	}

	public void setCaceled(boolean isCaceled) {
		this.isCaceled = isCaceled;
	}

	public void setNameSort(SortType nameSort) {
		this.nameSort = nameSort;
	}

	public void setNonw(boolean isNonw) {
		this.isNonw = isNonw;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	public void setTimeSort(SortType timeSort) {
		this.timeSort = timeSort;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	

}
