/*
 * Integer request and result codes shared between screens: save and clear results, a cloud-submit
 * request, and camera, video, preview and photo-pick requests, each with a distinct value.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.bean;

/**
 * 公共操作请求码和结果码
 */
public class OperateType {
    /**清除图斑*/
    public final static int CLEAR = 4;
    /**保存图斑*/
    public final static int SAVE = 3;
    /**登记失败提交*/
    public final static int REQUEST_CLOUD_NEW = 5;
    public final static int REQUEST_TAKEPIC = 21; // 拍照请求
    public final static int REQUEST_VIDEO = 22; // 录像请求
    public final static int REQUEST_PREVIEW_PIC = 23; // 预览界面
    public final static int REQUEST_PREVIEW_VIDEO = 24; // 预览界面
    public final static int REQUEST_CHOOSE_PIC = 25; // 选择现有照片
    
}
