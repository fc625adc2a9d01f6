/*
 * Holds one item's id, name and code, its int status and type, and area and percent text.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

public class StatusItem {
    public String id;
    public String name;
    public String code;
    public int status;
    public int type;
    public String area;
    public String percent;
}
