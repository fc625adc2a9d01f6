/*
 * Groups the cloud services for one request, along with an address, a name, a time, selection and
 * favourite flags and a type mark. getState folds the state field each child inherits from
 * BaseCloudService into one overall state, using the codes from CloudServiceState.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceRoot {
    private String address;
    /**
     * Starts as an empty list. setCloudServices replaces the reference, and passing null makes
     * getState throw NullPointerException in its loop.
     */
    private List<CloudService> cloudServices = new ArrayList<>();
    private String fromId;
    private String name;
    private String requestId;
    private String time;
    private boolean isSelected;//初始为 false
    private boolean isFavorite;
    private int typeMark;

    public String getAddress() {
        return this.address;
    }

    public List<CloudService> getCloudServices() {
        return this.cloudServices;
    }

    public String getFromId() {
        return this.fromId;
    }

    public String getName() {
        return this.name;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public int getState() {
        //当item下所有子项的状态均为“成功”时，item的状态为“成功”；
        //否则，当item下有任意子项的状态为“失败”时，item的状态为“失败”；
        //否则，item的状态为“进行中”；
        int success = 0;
        int analyse = 0;
        int fail = 0;
        // No counter takes children in state Analyse_None, so a root with one Done child and one
        // None child reports 0, the Analysing code.
        for (CloudService cloudService : cloudServices) {
            if (cloudService.state == CloudServiceState.Analyse_Done) {
                success++;
            } else if (cloudService.state == CloudServiceState.Analysing) {
                analyse++;
            } else if (cloudService.state == CloudServiceState.Analyse_Fail) {
                fail++;
            }
        }

        int result = 0;//默认进行中

        // An empty list gives success 0 equal to size 0, so a root with no services reports
        // Analyse_Done. For children Done, Fail and Analysing, the counts are success 1, analyse 1
        // and fail 1. The first test then fails and the second returns Analyse_Fail, 3.
        if (success == cloudServices.size()) {
            result = CloudServiceState.Analyse_Done;
        } else if (fail != 0) {
            result = CloudServiceState.Analyse_Fail;
        }
        return result;
    }

    public String getTime() {
        return this.time;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public int getTypeMark() {
        return typeMark;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCloudServices(List<CloudService> cloudServices) {
        this.cloudServices = cloudServices;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setTypeMark(int typeMark) {
        this.typeMark = typeMark;
    }
}
