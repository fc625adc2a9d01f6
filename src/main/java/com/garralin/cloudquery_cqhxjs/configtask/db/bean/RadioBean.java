/*
 * Holds an option's id, name and selected flag; they default to null, null and false.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

public class RadioBean {

    public String id=null;
    public String name = null;
    public boolean isSelect = false;

    public RadioBean() {
    }

    public RadioBean(String name) {
        this.name = name;
    }

    public RadioBean(String name, boolean isSelect) {
        this.name = name;
        this.isSelect = isSelect;
    }

    /**
     * Only this constructor sets id; the others leave it null.
     */
    public RadioBean(String id, String name, boolean isSelect) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
    }
}
