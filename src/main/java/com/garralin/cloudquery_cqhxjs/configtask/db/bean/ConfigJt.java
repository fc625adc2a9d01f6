/*
 * Plain holder for three public strings: url, label and fieldname.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

public class ConfigJt {
    public String url;
    public String label;
    public String fieldname;
}
