/*
 * Plain record of one load pass: its own id, the bizId it belongs to, when the pass ran, and the
 * start and end bounds of the data it covered.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

/**
 * 业务数据加载/同步记录
 */
public class TaskLoadRecord {
    private String id;
    private String bizId;
    private long time; // 加载时间
    private long startTime; // 加载数据的开始时间
    /**
     * Nothing ties startTime to endTime or checks their order. Unset values read as 0, and the
     * units are whatever the caller stores.
     */
    private long endTime; // 加载数据的结束时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
