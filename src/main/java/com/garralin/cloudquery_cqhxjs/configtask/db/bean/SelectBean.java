/*
 * Holds an option's id, name and selected flag, with the id always stored as text.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

public class SelectBean {
    public String id;
    public String name;//code

    public boolean isSelect =false;

    public SelectBean() {

    }

    /**
     * Converts an int id to text, for example 12 becomes "12", so both constructors fill the same
     * String field.
     */
    public SelectBean(int  id,String name,boolean isSelect) {
        this.id = String.valueOf(id);
        this.name = name;
        this.isSelect = isSelect;
    }
    public SelectBean(String  id,String name,boolean isSelect) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
    }
}
