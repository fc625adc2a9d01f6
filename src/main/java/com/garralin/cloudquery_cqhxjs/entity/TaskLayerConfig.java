/*
 * Holds the display options chosen for one task layer: task id and name, task type, a selection
 * flag, and integer codes for xsxg, isBz and color. Public integer code constants are declared
 * alongside these fields.
 */
package com.garralin.cloudquery_cqhxjs.entity;

public class TaskLayerConfig {

	/**
	 * Values overlap across the constant groups: TS, BZ and COLOR_1 are all 1001. A stored int can
	 * therefore only be read against the field it was set on.
	 */
	public static final int TS = 1001;
	public static final int BTS = 1002;
	public static final int BZ = 1001;
	public static final int BBZ = 1002;
	public static final int BTM = 1003;



	public static final int COLOR_1 = 1001;
	public static final int COLOR_2= 1002;
	public static final int COLOR_3	 = 1003;
	public static final int COLOR_4	 = 1004;
	public static final int COLOR_5 = 1005;

    private String taskId;//对应的任务id

    private String taskName;//任务名称

	private int taskType;

	/**
	 * isSelect is false until setSelect is called, and the int fields read 0 until set, which
	 * matches none of the constants.
	 */
	private boolean isSelect;


	/**
	 * 任务中图斑或照片的显示效果
	 */
	private int xsxg;

	/**
	 * 是否是班组任务
	 */
	private int isBz;

	private int color;



	public int getColor() {
		return color;
	}

	public int getIsBz() {
		return isBz;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public int getTaskType() {
		return taskType;
	}

	public int getXsxg() {
		return xsxg;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setIsBz(int isBz) {
		this.isBz = isBz;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public void setXsxg(int xsxg) {
		this.xsxg = xsxg;
	}
}
