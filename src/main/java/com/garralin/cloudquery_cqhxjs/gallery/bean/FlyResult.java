/*
 * Plain data holder for one flight capture result. It ties viewing, tile and download addresses to
 * a bound patch id and a user appkey. It only stores and returns fields, and nothing is checked,
 * so format can hold any string. The comment on format expects FORMAT_OSGB for 3D models or
 * FORMAT_JPG for oblique imagery.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

public class FlyResult {
    /**
     * Values meant for the format field: jpg marks oblique imagery and osgb marks a 3D model. They
     * are plain lower-case strings, so matching against them is case-sensitive unless callers
     * normalise first.
     */
    public static final String FORMAT_JPG = "jpg";
    public static final String FORMAT_OSGB = "osgb";

    private String id;
    private String tag;//飞行内容描述
    private String viewurl;
    private String tileurl;
    //三维模型({@value #FORMAT_OSGB}),倾斜影像({@value #FORMAT_JPG})
    private String format;
    private String jctbid;//绑定的图斑id
    private String createtime;//创建时间
    private String appkey;//用户appkey
    //后台操作状态
    private int tilestate;
    //该影像/模型压缩包的下载地址
    private String downloadurl;

    public String getAppkey() {
        return appkey;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public String getJctbid() {
        return jctbid;
    }

    public String getTag() {
        return tag;
    }

    public int getTilestate() {
        return tilestate;
    }

    public String getTileurl() {
        return tileurl;
    }

    public String getViewurl() {
        return viewurl;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJctbid(String jctbid) {
        this.jctbid = jctbid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTilestate(int tilestate) {
        this.tilestate = tilestate;
    }

    public void setTileurl(String tileurl) {
        this.tileurl = tileurl;
    }

    public void setViewurl(String viewurl) {
        this.viewurl = viewurl;
    }
}
