/*
 * Plain holder for one record's name, id, type, time, region and number.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

public class RecordItem {
    public String name;
    public String id;
    public String type;
    public String time;
    public String region;
    public String number;
}
