/*
 * One measured boundary edge: its label and its length in metres, with an empty constructor for
 * filling by setters and a two-argument one that sets both.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

/**
 * 勘丈的一条边：名称（如 "J1J2(米)"）和丈量长度（米）
 */
public class JZDMeasuerBean {
    private String name;
    private double length;

    public JZDMeasuerBean() {
    }

    public JZDMeasuerBean(String name, double length) {
        this.name = name;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }
}
