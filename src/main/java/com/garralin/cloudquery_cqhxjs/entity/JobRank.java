/*
 * Plain holder: id and name carry the server's values, while sel is local selection state that
 * starts false and changes only through setSel.
 */
package com.garralin.cloudquery_cqhxjs.entity;

/**
 * 职务职称：服务端返回的id与名称，sel 为列表中是否选中
 */
public class JobRank {

    private String id;
    private String name;
    private boolean sel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
