/*
 * Describes one tab's table: its id, table name, sub code, and the group entries and fields it
 * holds.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;

import java.util.List;

public class TabTaskInfo {
    public String f_id;
    public String tabName;
    public String subCode;
    public List<TaskGroupInfo> infos;
    public List<TaskField> fields;
}
