package com.garralin.cloudquery_cqhxjs.wyjz.bean;

/**
 * The numbers in the comments equal each constant's ordinal(), and reordering the constants breaks
 * that match.
 */
public enum TabType {
	/**
	 * 外业认定状态 0：我的任务
	 */
	MY,

	/**
	 * 外业认定状态 1：已提交
	 */
	YJZ,
	/**
	 * 外业认定状态 2：未提交
	 */
	WJZ
}
