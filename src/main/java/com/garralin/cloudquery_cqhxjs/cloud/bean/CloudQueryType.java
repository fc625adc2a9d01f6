/*
 * Int codes 1 and 2 that tell point queries apart from polygon queries.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

public class CloudQueryType {

    /**
     * 根据类型来分云查询类型是点还是面
     */
    public static final int POINT = 1;
    public static final int POLYGON = 2;
}
