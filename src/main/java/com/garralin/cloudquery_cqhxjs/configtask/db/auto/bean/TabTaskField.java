/*
 * Pairs a task field with its group information, and can produce a copy whose two parts are copied
 * independently.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;

/**
 * 描述：任务表信息
 **/
public class TabTaskField {
    public TaskField taskField;
    public TaskGroupInfo groupInfo;

    /**
     * Each part is copied through its own copy method only when present, so a null part stays null
     * in the result.
     */
    public TabTaskField copy(){
        TabTaskField temp = new TabTaskField();
        if(taskField!=null){
            temp.taskField = taskField.copy();
        }
        if(groupInfo !=null){
            temp.groupInfo = groupInfo.copy();
        }

        return temp;
    }
}
