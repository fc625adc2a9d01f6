/*
 * Every field starts non-null: the texts as empty strings and keywords, labels and StatusItem
 * results as empty lists.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

import java.util.ArrayList;
import java.util.List;

public class QueryResult {
    public ArrayList<String> keywords = new ArrayList<>();
    public String title = "";
    public String summary = "";
    public String remark = "";
    public List<String> labels = new ArrayList<>();
    public List<StatusItem> results = new ArrayList<>();
}
