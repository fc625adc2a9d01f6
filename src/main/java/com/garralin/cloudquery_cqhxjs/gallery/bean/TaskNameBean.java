package com.garralin.cloudquery_cqhxjs.gallery.bean;

/**
 * A task name in the quick-snap task filter and the task-layer choice. The list of task layers is
 * stored as JSON (fastjson) in SharedPreferences, hence the empty constructor and the setters.
 */
public class TaskNameBean {
    private boolean select;
    private String taskName;
    private String taskId;
    private int taskType;

    public TaskNameBean() {
    }

    public TaskNameBean(boolean select, String taskName) {
        this.select = select;
        this.taskName = taskName;
    }

    public TaskNameBean(boolean select, String taskName, String taskId, int taskType) {
        this.select = select;
        this.taskName = taskName;
        this.taskId = taskId;
        this.taskType = taskType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
}
