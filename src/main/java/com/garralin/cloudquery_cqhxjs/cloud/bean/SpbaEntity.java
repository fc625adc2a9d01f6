package com.garralin.cloudquery_cqhxjs.cloud.bean;

import com.garralin.cloudquery_cqhxjs.app.SortType;

/**
 * Holds one approval-filing row; approvalMj starts at Java's default of 0.0, and each row carries
 * its own area sort order, Desc by default.
 */
public class SpbaEntity {

    public String cloudId = "";
    public String blockBh = "";
    public String licenseNumber = "";
    public String projectName = "";
    public String projectNumber = "";
    public String projectType = "";
    public String approvalTime = "";
    public double approvalMj;
    public SortType mjSortType = SortType.Desc;// 数据集面积排序方式
}
