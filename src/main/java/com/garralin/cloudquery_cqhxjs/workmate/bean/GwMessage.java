/*
 * Serializable record with public fields and no methods; replyId starts as an empty string and
 * isNew starts true.
 */
package com.garralin.cloudquery_cqhxjs.workmate.bean;

import java.io.Serializable;

/**
 * 消息
 */
public class GwMessage implements Serializable{
	public String id;

	public String data;

	public String replyId = "";
	
	public String title;

	public String content;
	
	public String time;

	public int type;
	public boolean isNew = true;
	
	public int action;
	public String  areaCode; 
}
