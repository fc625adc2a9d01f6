/*
 * Pairs one TaskPrj with its gallery list and a selection flag for the upload list. The flag
 * starts false.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.upload.bean;

import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;

import java.util.ArrayList;

/**
 * 上传列表中一个项目及其图斑
 */
public class GroupPrjTb {
    private TaskPrj prj;
    private ArrayList<Gallery> galleryList;
    private boolean prjSel; // 项目是否选中

    public TaskPrj getPrj() {
        return prj;
    }

    public void setPrj(TaskPrj prj) {
        this.prj = prj;
    }

    public ArrayList<Gallery> getGalleryList() {
        return galleryList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getGalleryList().
     */
    public void setGalleryList(ArrayList<Gallery> galleryList) {
        this.galleryList = galleryList;
    }

    public boolean isPrjSel() {
        return prjSel;
    }

    public void setPrjSel(boolean prjSel) {
        this.prjSel = prjSel;
    }
}
