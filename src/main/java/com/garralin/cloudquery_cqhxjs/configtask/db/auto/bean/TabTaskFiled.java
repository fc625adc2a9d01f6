/*
 * Holds a task field alongside one group's information for that field, with no copy logic.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;

/**
 * 描述：同一字段在多个group中的信息
 **/
public class TabTaskFiled {
    public TaskField taskField;
    public TaskGroupInfo groupInfo;
}
