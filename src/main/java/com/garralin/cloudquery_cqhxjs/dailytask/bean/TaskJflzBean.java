/*
 * Pairs a TaskJflzPrj and a TaskJflzFw with an int type in one holder. Nothing here ties the type
 * to which of the two is set.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class TaskJflzBean {
	private int type;
	private TaskJflzPrj prj;
	private TaskJflzFw tb;



	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


	public TaskJflzPrj getPrj() {
		return prj;
	}

	public void setPrj(TaskJflzPrj prj) {
		this.prj = prj;
	}

	public TaskJflzFw getTb() {
		return tb;
	}

	public void setTb(TaskJflzFw tb) {
		this.tb = tb;
	}
}
