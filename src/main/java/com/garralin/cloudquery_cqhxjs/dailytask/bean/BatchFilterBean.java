/*
 * Pairs a batch string with a selection flag; the constructor sets both, and the setters can
 * replace them later without any checks.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class BatchFilterBean {
    private String batch;
    private boolean isSelect;

    public BatchFilterBean(String batch, boolean isSelect) {
        this.batch = batch;
        this.isSelect = isSelect;
    }

    public String getBatch() {
        return batch;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
