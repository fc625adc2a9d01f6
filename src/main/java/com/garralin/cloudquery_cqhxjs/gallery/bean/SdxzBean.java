/*
 * Pairs a name string with a selection flag; the constructor requires both, and setSel changes the
 * flag afterward.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

public class SdxzBean {
    private String name;
    private boolean isSel;

    public SdxzBean(String name, boolean isSel) {
        this.name = name;
        this.isSel = isSel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }
}
