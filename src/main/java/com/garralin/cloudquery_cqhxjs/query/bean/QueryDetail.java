/*
 * Plain holder for an item's id, name, code and type strings.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

public class QueryDetail {
    public String id;
    public String name;
    public String code;
    public String type;
}
