package com.garralin.cloudquery_cqhxjs.query.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one header row for the expandable adapters, with its texts, a typeCode and its child
 * items.
 */
public class QueryGroup {
    public String name;
    public String time;
    /**
     * SmtpzlAdapter parses this as an integer percentage.
     */
    public String number;
    public String typeCode;
    public String count;
    public List<ListResultSubItem> children = new ArrayList<>();
}
