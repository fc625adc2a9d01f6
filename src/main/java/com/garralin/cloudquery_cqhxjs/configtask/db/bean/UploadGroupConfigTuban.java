/*
 * Carries one named group of ConfigTaskTuban records together with a configInfo string, through
 * plain getters and setters. All three fields start null, and nothing here checks or copies the
 * list.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import java.util.List;

public class UploadGroupConfigTuban {
    private String name;
    private String configInfo;
    private List<ConfigTaskTuban> tuben;

    public String getConfigInfo() {
        return configInfo;
    }

    public String getName() {
        return name;
    }

    public List<ConfigTaskTuban> getTuben() {
        return tuben;
    }

    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTuben(List<ConfigTaskTuban> tuben) {
        this.tuben = tuben;
    }
}
