/*
 * Extends ValueEntity with an id and short-coded protected-area attributes, each a string that
 * starts empty.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

//自然保护地
public class ZrbhqEntity extends ValueEntity{
	public String id = "";
	public String gnfq = "";
	public String sf = "";
	public String lx = "";
	public String sn = "";
	public String xjbpz = "";
	public String tzpz = "";
	public String dj = "";
	
}
