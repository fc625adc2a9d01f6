/*
 * Nested holder for the list display setting; getList() is null until a list object is set, so
 * check it before calling getFieldname() on it.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

/**
 * table_info.f_configinfo 的列表显示配置，如 {"list":{"fieldname":"f_tbbh"}}：list.fieldname 为列表/地图标注显示的字段
 */
public class ListShowConfigInfo {
    private ListConfig list;

    public ListConfig getList() {
        return list;
    }

    public void setList(ListConfig list) {
        this.list = list;
    }

    public static class ListConfig {
        private String fieldname;

        public String getFieldname() {
            return fieldname;
        }

        public void setFieldname(String fieldname) {
            this.fieldname = fieldname;
        }
    }
}
