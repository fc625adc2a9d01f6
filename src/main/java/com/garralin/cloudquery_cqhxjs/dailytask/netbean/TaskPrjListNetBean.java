/*
 * Holds the data list of TaskPrj records from a network response, through one plain getter and
 * setter.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.netbean;

import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;

import java.util.List;

public class TaskPrjListNetBean {

    private List<TaskPrj> data;

    public List<TaskPrj> getData() {
        return data;
    }

    public void setData(List<TaskPrj> data) {
        this.data = data;
    }
}
