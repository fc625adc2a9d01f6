/*
 * One required-photo entry from a table's photo configuration, held as plain fields with getters
 * and setters; every string starts null and typetype starts at 0.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

/**
 * table_info.f_pic_config 中的一项必拍照片配置，如
 * {"id":"...","type":"景观照片","color":"#0062FF","amount":"1","typetype":1}
 */
public class AutoMediaConfig {
    private String id;
    private String type;
    private String color;
    /**
     * Kept as text, matching the quoted number in the sample entry, so callers must parse it
     * before using it as a count.
     */
    private String amount;
    private int typetype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getTypetype() {
        return typetype;
    }

    public void setTypetype(int typetype) {
        this.typetype = typetype;
    }
}
