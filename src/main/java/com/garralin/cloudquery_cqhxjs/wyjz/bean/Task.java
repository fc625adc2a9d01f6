/*
 * Bean for one survey task: code, name, time strings, requirement text, two per-user counts and
 * the list of task areas it covers, plus an expand or collapse state.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.bean;

import java.util.List;

public class Task {
    private String code;
    private String name;
    private String curAreaCode;
    /**
     * Times are kept as plain strings, with no parsing or format check here.
     */
    private String startTime;
    private String endTime;
    private String taskRequirement;
    private String loadTime;
    /**
     * myYjzNum and myTotalNum are stored counts; nothing here derives them from the areas in
     * taskAreaMissionList, so they change only through their setters.
     */
    private int myYjzNum;
    private int myTotalNum;
    private String submitTime;

    /**
     * Stays null until setTaskAreaMissionList is called; the setter stores the caller's list
     * itself, so later changes made through either reference are shared.
     */
    private List<TaskAreaEntity> taskAreaMissionList;

    public enum ExpandState {
        NONE, EXPAND, COLLAPSE
    }
    private ExpandState expandState;

    /**
     * The constructor sets COLLAPSE, so getExpandState does not return null on a fresh Task; every
     * other field stays null or 0 until its setter runs.
     */
    public Task(){
        expandState = ExpandState.COLLAPSE;

    }
    public String getCode() {
        return code;
    }

    public String getCurAreaCode() {
        return curAreaCode;
    }

    public String getEndTime() {
        return endTime;
    }

    public ExpandState getExpandState() {
        return expandState;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public int getMyTotalNum() {
        return myTotalNum;
    }

    public int getMyYjzNum() {
        return myYjzNum;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public List<TaskAreaEntity> getTaskAreaMissionList() {
        return taskAreaMissionList;
    }

    public String getTaskRequirement() {
        return taskRequirement;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurAreaCode(String curAreaCode) {
        this.curAreaCode = curAreaCode;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExpandState(ExpandState expandState) {
        this.expandState = expandState;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public void setMyTotalNum(int myTotalNum) {
        this.myTotalNum = myTotalNum;
    }

    public void setMyYjzNum(int myYjzNum) {
        this.myYjzNum = myYjzNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setTaskAreaMissionList(List<TaskAreaEntity> taskAreaMissionList) {
        this.taskAreaMissionList = taskAreaMissionList;
    }

    public void setTaskRequirement(String taskRequirement) {
        this.taskRequirement = taskRequirement;
    }
}
