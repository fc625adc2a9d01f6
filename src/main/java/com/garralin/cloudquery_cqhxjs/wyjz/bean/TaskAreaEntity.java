/*
 * Bean for one area within a task: its code, name and owning task code, three per-user parcel
 * counters, and the parcels themselves with a select-all flag.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.bean;

import java.util.ArrayList;
import java.util.List;

public class TaskAreaEntity {
    private String areaCode;

    private String areaName;

    private String taskCode;

    /**
     * The three counters are set independently and are not recomputed from listMission.
     */
    private int myWjzNum;
    private int myYjzNum;
    private int myNum;

    //图斑列表
    public List<Mission> listMission = new ArrayList<Mission>();
    /**
     * listMission starts as an empty list, not null, and isAllChose starts true, matching the true
     * default of Mission.ischose; nothing here updates either one when the other changes.
     */
    public boolean isAllChose = true;//是否全选

    public TaskAreaEntity(){
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public int getMyNum() {
        return myNum;
    }

    public int getMyWjzNum() {
        return myWjzNum;
    }

    public int getMyYjzNum() {
        return myYjzNum;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setMyNum(int myNum) {
        this.myNum = myNum;
    }

    public void setMyWjzNum(int myWjzNum) {
        this.myWjzNum = myWjzNum;
    }

    public void setMyYjzNum(int myYjzNum) {
        this.myYjzNum = myYjzNum;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }
}
