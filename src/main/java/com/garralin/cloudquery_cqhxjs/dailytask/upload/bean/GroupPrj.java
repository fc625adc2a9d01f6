/*
 * Holds one header of the upload expandable list. It carries a display name and a list of TaskPrj
 * records. It also keeps a list of Gallery records, which the adapter uses for child counts and
 * selection. A selected flag and a GALLERY_TYPE code complete it, and that code picks the header
 * icon. The type starts at 909 unless set, and every member is a plain getter or setter.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.upload.bean;

import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;

import java.util.List;

public class GroupPrj {

    private String groupName; // 分组名称
    private List<TaskPrj> taskPrjList;
    private List<Gallery> jflzFwList; // 建房落章房屋
    private boolean isSelect; // 是否选中
    private int GALLERY_TYPE = 909;

    public int getGALLERY_TYPE() {
        return GALLERY_TYPE;
    }

    public void setGALLERY_TYPE(int GALLERY_TYPE) {
        this.GALLERY_TYPE = GALLERY_TYPE;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<TaskPrj> getTaskPrjList() {
        return taskPrjList;
    }

    public void setTaskPrjList(List<TaskPrj> taskPrjList) {
        this.taskPrjList = taskPrjList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public List<Gallery> getJflzFwList() {
        return jflzFwList;
    }

    public void setJflzFwList(List<Gallery> jflzFwList) {
        this.jflzFwList = jflzFwList;
    }
}
