/*
 * Pairs a type name with its MediaMeta list. The no-argument constructor leaves both null for the
 * setters, and the two-argument one stores the given list reference without copying it.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import java.util.List;

public class ZSUploadBean {
    private String typeName;
    private List<MediaMeta> metas;
    public ZSUploadBean(){}

    public ZSUploadBean( String typeName,List<MediaMeta> metas){
        this.typeName = typeName;
        this.metas = metas;
    }

    public List<MediaMeta> getMetas() {
        return metas;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setMetas(List<MediaMeta> metas) {
        this.metas = metas;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
