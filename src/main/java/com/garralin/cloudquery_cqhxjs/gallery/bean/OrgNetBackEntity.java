package com.garralin.cloudquery_cqhxjs.gallery.bean;

/**
 * One pair of the "basicIds" array that the upload returns: the local gallery id and the id the
 * server gave it.
 */
public class OrgNetBackEntity {
    private String oldId;
    private String newId;

    public OrgNetBackEntity(String oldId, String newId) {
        this.oldId = oldId;
        this.newId = newId;
    }

    public String getOldId() {
        return oldId;
    }

    public String getNewId() {
        return newId;
    }
}
