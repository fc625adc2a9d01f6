/*
 * Holds an identified, named group of SelectBean entries; the list is set apart from id and name
 * and stays null until setSelectBeen is called.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import java.util.List;

public class SelectGroupBean {
    public String id;
    public String name;
    private List<SelectBean> selectBeen;

    public SelectGroupBean(){ }

    public SelectGroupBean(String id,String name){
        this.id = id;
        this.name = name;
    }

    public List<SelectBean> getSelectBeen() {
        return selectBeen;
    }

    public void setSelectBeen(List<SelectBean> selectBeen) {
        this.selectBeen = selectBeen;
    }

}
