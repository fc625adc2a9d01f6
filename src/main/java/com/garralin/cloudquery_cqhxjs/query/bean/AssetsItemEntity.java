/*
 * Public-field data holder; every figure is kept as a String, so no numeric parsing or validation
 * happens here.
 */
package com.garralin.cloudquery_cqhxjs.query.bean;

/**
 * 自然资源资产明细（地类）：面积、经济价值、名义价值、蓄积量、干草产量
 */
public class AssetsItemEntity {
    public String name;
    public String area;
    public String economic;
    public String nominal;
    public String volume;
    public String hayYield;
}
