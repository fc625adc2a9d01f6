/*
 * Groups Gallery objects under a name for list display, along with an album category and a
 * selection flag. GALLERY_TYPE defaults to Gallery.GALLERY_TYPE_SNAP, matching Gallery's own
 * default. galleries stays null until setGalleries, which stores the caller's list by reference.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

import java.util.List;

public class GroupGallery {

    private int GALLERY_TYPE = Gallery.GALLERY_TYPE_SNAP;//图册的类别，是共享图册/任务图册/快拍图册
    private String groupName;//工作组名称，共享图册分组显示使用
    private List<Gallery> galleries;
    private boolean isSelect;//选择图册操作的选择状态

    public int getGALLERY_TYPE() {
        return GALLERY_TYPE;
    }

    public List<Gallery> getGalleries() {
        return galleries;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setGALLERY_TYPE(int GALLERY_TYPE) {
        this.GALLERY_TYPE = GALLERY_TYPE;
    }

    public void setGalleries(List<Gallery> galleries) {
        this.galleries = galleries;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
