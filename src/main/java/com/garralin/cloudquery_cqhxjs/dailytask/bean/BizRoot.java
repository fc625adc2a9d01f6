/*
 * Serializable base type that carries a sort order and a public selection flag for its subclasses
 * to share.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import java.io.Serializable;

public class BizRoot implements Serializable
{
	//排序
	protected int order;
	public boolean selected;
	
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	
	
}
