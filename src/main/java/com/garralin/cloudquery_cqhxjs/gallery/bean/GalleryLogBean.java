/*
 * Holds one row of the gallery operation log: a key, a time, an action type and the SQL text. The
 * constructor fills all four in that order, and setters allow each to be replaced later. Nothing
 * here parses or checks the values.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

public class GalleryLogBean {
    private String f_id;//操作的id主键
    private String f_time;//操作时间
    private String f_action;//操作类型
    private String f_sql;//sql语句

    public GalleryLogBean(String f_id, String f_time, String f_action, String f_sql) {
        this.f_id = f_id;
        this.f_time = f_time;
        this.f_action = f_action;
        this.f_sql = f_sql;
    }

    public String getF_action() {
        return f_action;
    }

    public String getF_id() {
        return f_id;
    }

    public String getF_sql() {
        return f_sql;
    }

    public String getF_time() {
        return f_time;
    }

    public void setF_action(String f_action) {
        this.f_action = f_action;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setF_sql(String f_sql) {
        this.f_sql = f_sql;
    }

    public void setF_time(String f_time) {
        this.f_time = f_time;
    }
}
