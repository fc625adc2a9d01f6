package com.garralin.cloudquery_cqhxjs.gallery.bean;

/**
 * 上传类型
 */
public class GalleryUploadType {
    //个人
    public static final int TYPE_MY = 1;

    //机构
    public static final int TYPE_ORGAN = 2;

    //工作组
    public static final int TYPE_WORKGROUP = 3;
}
