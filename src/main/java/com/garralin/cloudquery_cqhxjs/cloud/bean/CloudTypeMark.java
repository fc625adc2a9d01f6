/*
 * Int codes that mark an entry as a query, 0, or an analysis, 1.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

public class CloudTypeMark {
    public static final int TYPE_QUERY = 0;
    public static final int TYPE_ANALYSE = 1;
}
