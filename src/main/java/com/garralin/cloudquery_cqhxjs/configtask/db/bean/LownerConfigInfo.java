/*
 * Public fields add a local database path, table version, load time, display flags and three
 * counters to BizRoot. mode starts at 1, the other numbers start at 0, and the strings start at
 * null.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;

import java.io.Serializable;

public class LownerConfigInfo extends BizRoot implements Serializable{

	public String lowerId;//数据来源标识

	public String locaDbpath;
	public int tableVersion;
	public long loadtime;

	public String configTaskName; //配置的任务名称
	public int mode = 1;

	public boolean isSelected;//选中，作为抽屉显示
	/**
	 * 0 表示不显示
	 * 1 显示该图层
	 */
	public int isShow;
	//收到的消息数量
	public int isNewMsg;  //大于0显示标红



	public String workArea;//辖区


	public int totolTuben;
	public int updatedTuben;
	public int myTuban;

	public String areaCode;
}
