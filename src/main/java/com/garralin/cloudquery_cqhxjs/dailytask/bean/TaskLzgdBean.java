/*
 * Pairs an int type code with a TaskLzgdTb and a TaskLzgdPrj. Nothing links the code to which
 * reference is set, and unlike TaskLzgdPrj this holder is not Serializable.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class TaskLzgdBean {
    private int type;
    private TaskLzgdTb tb;
    private TaskLzgdPrj prj;

    public TaskLzgdPrj getPrj() {
        return prj;
    }

    public TaskLzgdTb getTb() {
        return tb;
    }

    public int getType() {
        return type;
    }

    public void setPrj(TaskLzgdPrj prj) {
        this.prj = prj;
    }

    public void setTb(TaskLzgdTb tb) {
        this.tb = tb;
    }

    public void setType(int type) {
        this.type = type;
    }
}
