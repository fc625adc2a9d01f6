package com.garralin.cloudquery_cqhxjs.wyjz.bean;

/**
 * 媒体数据操作状态：0：未操作；1：新建；2：修改；3：删除
 * 
 */
public class MediaOperateState {
	/** 未操作*/
	public final static int DEFAULT = 0; 
	/** 新建*/
	public final static int NEW = 1; 
	/** 修改*/
	public final static int CHANGE = 2; 
	/** 删除*/
	public final static int DEL = 3; 
}
