/*
 * Holds a single shared string constant; the class has no state.
 */
package com.garralin.cloudquery_cqhxjs.workmate.bean;

public class Constant {
	
	/**
	 * 工作圈分享结束广播
	 */
	public static final String BROADCAST_SHARE_OPER = "share.oper";
}
