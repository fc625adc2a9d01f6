/*
 * Serializable region node holding a code, a name, a parent code, a numeric level and a selected
 * flag; until set, these are null, 0 and false.
 */
package com.garralin.cloudquery_cqhxjs.regist;

import java.io.Serializable;

/**
 * 行政区：id 为区划代码，p_id 为上级区划代码
 */
public class RegionBean implements Serializable {

    private String id;
    private String name;
    private String p_id;
    /**
     * Sort key for RegionComparator; smaller values come first.
     */
    private int level;
    /**
     * UI selection state, which is carried along when the bean is serialized.
     */
    private boolean selected;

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

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
