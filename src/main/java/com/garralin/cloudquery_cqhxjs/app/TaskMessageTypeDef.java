/*
 * Integer codes for task message kinds; the values are not contiguous, so compare against these
 * constants.
 */
package com.garralin.cloudquery_cqhxjs.app;

// 任务消息类型定义
public class TaskMessageTypeDef {
	/** 常规消息*/
	public static final  int TYPE_NORMAL = 1;
	/** 分配任务*/
	public static final  int TYPE_ASSIGN = 2;
	/** 脱管*/
	public static final  int TYPE_REVOKE = 3;
	/**
	 * Code for a task deletion message.
	 */
	public static final  int TYPE_DEL_TASK = 15;
	/**
	 * Code for a TB deletion message.
	 */
	public static final  int TYPE_DEL_TB= 14;
	/** 重置图斑*/
	public static final  int TYPE_RESET_TUBAN= 19;

}
