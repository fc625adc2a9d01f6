/*
 * Pairs an uploaded item's id with its code. Both are set only by the constructor, since the class
 * has no setters.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

/**
 * 上传返回的标识码(id)与编号(code)对应关系
 */
public class XfjbBackEntitiy {
    private String id; // 标识码
    private String code; // 编号

    public XfjbBackEntitiy(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
