/*
 * Holds an ordered, named category with type and code, plus RecordItem children that start as an
 * empty list.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

import java.util.ArrayList;
import java.util.List;

public class QueryCategory {
    public int order;
    public String name;
    public String type;
    public String code;
    public List<RecordItem> children = new ArrayList<>();
}
