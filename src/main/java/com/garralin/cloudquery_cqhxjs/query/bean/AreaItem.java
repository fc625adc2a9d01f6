/*
 * Pairs a region code with its name. AssetsActivity shows the name and forwards both.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

public class AreaItem {
    public String code;
    public String name;
}
