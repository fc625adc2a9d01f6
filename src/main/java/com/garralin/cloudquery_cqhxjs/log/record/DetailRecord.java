/*
 * Extends TimedRecord with one private detail text that starts as null and is exposed only through
 * a getter.
 */
package com.garralin.cloudquery_cqhxjs.log.record;

/**
 * <pre>
 * 含有详细信息文本的时间记录
 * </pre>
 */
public class DetailRecord extends TimedRecord {


    /**
     * 详细信息
     */
    private String detail = null;

    public String getDetail() {
        return detail;
    }
}
