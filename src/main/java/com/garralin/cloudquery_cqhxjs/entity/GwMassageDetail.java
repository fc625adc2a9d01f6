/*
 * Plain holder with no logic: getters return what the setters last stored, null until set, and
 * setDataIds keeps the very list passed in, not a copy.
 */
package com.garralin.cloudquery_cqhxjs.entity;

import java.util.List;

/**
 * 消息 userData 中的业务详情：业务名称及相关数据id
 */
public class GwMassageDetail {

    private String taskBizName;
    private List<String> dataIds;

    public String getTaskBizName() {
        return taskBizName;
    }

    public void setTaskBizName(String taskBizName) {
        this.taskBizName = taskBizName;
    }

    public List<String> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<String> dataIds) {
        this.dataIds = dataIds;
    }
}
