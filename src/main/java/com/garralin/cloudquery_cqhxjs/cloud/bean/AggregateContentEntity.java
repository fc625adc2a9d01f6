/*
 * Plain holder for one aggregated row: two text fields, an area and its share.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

public class AggregateContentEntity {
    public String field1="";
    public String field2="";
    /**
     * 面积
     */
    public double mj;
    /**
     * 占比
     */
    public float percent;

}
