/*
 * Describes selectable options: a multi flag, a target string and rows, each row naming a field
 * and listing its meta strings. It has plain getters and setters only, so unset lists stay null
 * and multi defaults to false.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import java.util.List;

public class ZdMetaData {
    private boolean multi;
    private String target;
    private List<RowBean> row;

    public List<RowBean> getRow() {
        return row;
    }

    public String getTarget() {
        return target;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setRow(List<RowBean> row) {
        this.row = row;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Static nested class, so rows can be built without an enclosing ZdMetaData instance; a row's
     * meta list is null until set.
     */
    public static class RowBean {
        private String name; //可选择的字段名称
        private List<String> meta;

        public List<String> getMeta() {
            return meta;
        }

        public String getName() {
            return name;
        }

        public void setMeta(List<String> meta) {
            this.meta = meta;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
