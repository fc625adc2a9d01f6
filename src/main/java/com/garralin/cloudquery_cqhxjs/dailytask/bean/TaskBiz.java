/*
 * Holds one business category of tasks for listing: its id, display fields, time range and sync
 * timestamps, plus per-category counters that callers set and read. The id constants name the
 * categories. The two can-add checks decide from the id alone whether new patches or projects may
 * be created under it.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

/**
 * 计划业务root类
 * 
 * 
 */
public class TaskBiz extends BizRoot {
	/**
	 * Category ids are compared as strings, so setId must receive exactly these values for
	 * canAddTb and canAddPrj to recognise the preset-task category.
	 */
	public static final String ID_YBRW = "1"; // 预部任务
	public static final String ID_WJBS = "2";
	public static final String ID_RCXC = "3"; // 日常巡查
	public static final String ID_XMJG = "4"; // 项目监管
	public static final String ID_XFJB = "5"; // 下发举报
	public static final String ID_DCZF = "6"; // 督察整改
	public static final String ID_JFLZ = "7"; // 建房落章
	/**
	 * This is the negative of ID_JFLZ, which gives the already-stamped view its own id next to the
	 * building-stamp category.
	 */
	public static final String ID_LZGD = "-7"; // 已落章的固地
	/**
	 * Kept as a string while lastMsgTime and syncTime are longs, so the two kinds of time cannot
	 * be compared without conversion.
	 */
	private String loadtime;// 上次同步云查询的时间
	private long lastMsgTime;//上次进入任务的时间
	private boolean isCurrent;// 是否是当前所选业务
	/**
	 * The counters start at 0 and change only through their setters. Nothing here keeps numAll
	 * consistent with the other counts.
	 */
	private int numAll; // 任务总数
	private int numsubmit;// 上传数
	private int numXf;// 下发数
	private int numMyCreate; // 我建立的任务
	private int numMyTask; // 我的整改任务
	private int numJflzTb;
	private int numWdc;
	private int numWttz;
	private int numJflzFw;
	private String name;
	private String id;
	private String img;
	private String remark;
	private String starttime;
	private String endtime;
	private long syncTime;

	/**
	 * Expected to hold TYPE_WITHOUT_PRJ, TYPE_WITH_PRJ or TYPE_CONFIG_TASK, though setType accepts
	 * any int.
	 */
	private int type;
	public static final int TYPE_WITHOUT_PRJ = 0;// 圈户任务类型：没有项目名称
	public static final int TYPE_WITH_PRJ = 1; // 圈户任务类型：有项目名称
	public static final int TYPE_CONFIG_TASK = 2; // 配置任务类型

	private String ori;

	public String getLoadtime() {
		return loadtime;
	}

	public void setLoadtime(String loadtime) {
		this.loadtime = loadtime;
	}

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	public int getNumAll() {
		return numAll;
	}

	public void setNumAll(int numAll) {
		this.numAll = numAll;
	}

	public int getNumsubmit() {
		return numsubmit;
	}

	public void setNumsubmit(int numsubmit) {
		this.numsubmit = numsubmit;
	}

	public int getNumXf() {
		return numXf;
	}

	public void setNumXf(int numXf) {
		this.numXf = numXf;
	}

	public int getNumMyCreate() {
		return numMyCreate;
	}

	public void setNumMyCreate(int numMyCreate) {
		this.numMyCreate = numMyCreate;
	}

	public int getNumMyTask() {
		return numMyTask;
	}

	public void setNumMyTask(int numMyTask) {
		this.numMyTask = numMyTask;
	}

	public int getNumJflzTb() {
		return numJflzTb;
	}

	public void setNumJflzTb(int numJflzTb) {
		this.numJflzTb = numJflzTb;
	}

	public int getNumWdc() {
		return numWdc;
	}

	public void setNumWdc(int numWdc) {
		this.numWdc = numWdc;
	}

	public int getNumWttz() {
		return numWttz;
	}

	public void setNumWttz(int numWttz) {
		this.numWttz = numWttz;
	}

	public int getNumJflzFw() {
		return numJflzFw;
	}

	public void setNumJflzFw(int numJflzFw) {
		this.numJflzFw = numJflzFw;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean canAddTb() {
		// Returns false when the id is null or equals ID_YBRW, and true for every other id,
		// including unknown ones. For example, "3" allows adding and "1" does not.
		return !(this.id == null || this.id.equals(ID_YBRW));
	}

	public boolean canAddPrj() {
		// Uses the same rule as canAddTb, so the two answers always agree for a given id.
		return !(this.id == null || this.id.equals(ID_YBRW));
	}

	public String getOri() {
		return ori;
	}

	public void setOri(String ori) {
		this.ori = ori;
	}

}
