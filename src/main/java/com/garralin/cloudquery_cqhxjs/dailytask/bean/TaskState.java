/*
 * Pairs an int state code with its display text and a selection flag. The three-argument
 * constructor sets all of them at once, while the no-argument one leaves state 0, text null and
 * the flag false.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class TaskState {
    private int state;
    private String strState;
    private boolean isSel=false;

    public TaskState() {
    }

    public TaskState(int state, String strState, boolean isSel){
        this.state = state;
        this.strState = strState;
        this.isSel = isSel;
    }


    public int getState() {
        return state;
    }

    public String getStrState() {
        return strState;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStrState(String strState) {
        this.strState = strState;
    }
}
