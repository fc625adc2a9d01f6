/*
 * Holds the data list of TaskBiz records from a network response, through one plain getter and
 * setter.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.netbean;

import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;

import java.util.List;

public class TaskBizListNetBean {

    private List<TaskBiz> data;

    public List<TaskBiz> getData() {
        return data;
    }

    public void setData(List<TaskBiz> data) {
        this.data = data;
    }
}
