/*
 * Holds one captured media item with its capture position, viewing angles, local and server
 * locations, upload and review flags, fly-view settings and 3D download progress, and turns it
 * into JSON. Three full serializers read the same fields. getShareJson and getShareJsonString use
 * plain keys, getOperJsonString uses mostly f_-prefixed keys, and getNoticeJson sends only the
 * server path. Every serializer copies serverpath as it stands, so the JSON carries a full URL
 * only if setFullServerPath has already rewritten it. All fields are plain mutable values with no
 * validation and no synchronization.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Because it implements Serializable, all non-static, non-transient fields are written when an
 * instance is serialized. A non-null videoLocation must itself be serializable for that to
 * succeed.
 */
public class Media implements Serializable {
    /**
     * Record key, written as id in the share JSON and as f_id in the operation JSON; it is the
     * empty string until set.
     */
    private String id="";
    /**
     * Parent key, written under galleryid or f_galleryid rather than under its own field name.
     */
    private String galleryOrDailyTaskId="";
    /**
     * Values 4, 5 and 6 are the TYPE_3DTITLE, TYPE_2DFLY and TYPE_SCREENSHOT constants; setType
     * accepts any int without checking.
     */
    private int type;//类型：1：照片，2视频，3录音，
    private String time="";//获取时间
    private double lon;//经度
    private double lat;//纬度
    private String localPath="";//本地路径
    private String azimuth="";//方位角
    private String pitch="";//俯仰角
    private String shape="";//范围_面，多个点坐标对
    /**
     * Free-form string, copied unchanged into the videorecord key of each full serializer.
     */
    private String videorecord="";
    /**
     * Holds either a relative object key or a full URL; setFullServerPath turns the first form
     * into the second in place.
     */
    private String serverpath="";
    /**
     * Serialized as mediatimelength; this class does not fix its unit.
     */
    private int timeLength;
    /**
     * A double here, while the sync row entry in SynGalleryNetBean declares mediasize as an int.
     */
    private double mediaSize;
    private String fileId="";
    private String downloadUrl="";
    private String rname="";
    /**
     * Extra codes for the type field beyond the 1 to 3 listed on it; together with the constants
     * at the end they give six distinct codes, 1 to 6.
     */
    public static final int TYPE_2DFLY = 5;
    public static final int TYPE_3DTITLE = 4;
    private boolean isCloud =false;//是否上传到云端
    private boolean isApplied =false;//是否通过审批
    /**
     * Serialized as the int 1 or 0 under the key mark by every full serializer.
     */
    private boolean isMark=false;//是否云标注 1-是 0-否
    /**
     * Read and written only through isStart and setStart; no method here consults it.
     */
    private boolean isStart;
    /**
     * Sub-category code sent as typetype, unprefixed even in getOperJsonString. Nothing here
     * checks its range or ties it to the F_TYPE_TYPE constants.
     */
    private int typeType;
    /**
     * Read and set only through its accessors. No serializer includes it, nor flyViewUrl or
     * flyFormat.
     */
    private boolean isFlyNeedProgrees;

    private String flyViewUrl="";
    private String flyFormat="";

    /**
     * Unlike the string fields, this starts null, and no serializer writes it.
     */
    private VideoLocation videoLocation;

    /**
     * Leaves the string fields at their empty-string initializers, numbers at zero and flags
     * false; the 3D strings and videoLocation stay null.
     */
    public Media() {
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }


    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }


    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Builds the full share object with plain keys. If any put throws, it returns null instead of
     * a partial object. org.json throws for a NaN or infinite double, so a NaN lon, lat or
     * mediaSize makes the whole result null, and callers must check for that.
     */
    public JSONObject getShareJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id",StringUtil.getString(id,""));
            jsonObject.put("galleryid",StringUtil.getString(galleryOrDailyTaskId,""));
            jsonObject.put("type",type);
            jsonObject.put("time",StringUtil.getString(time,""));
            jsonObject.put("lon",lon);
            jsonObject.put("lat",lat);
            jsonObject.put("azimuth",StringUtil.getString(azimuth,""));
            jsonObject.put("pitch",StringUtil.getString(pitch,""));
            jsonObject.put("shape",StringUtil.getString(shape,""));
            jsonObject.put("videorecord",StringUtil.getString(videorecord,""));
            jsonObject.put("serverpath",StringUtil.getString(serverpath,""));

            jsonObject.put("mediatimelength",timeLength);
            jsonObject.put("mediasize",mediaSize);
            jsonObject.put("fileId",StringUtil.getString(fileId,""));
            jsonObject.put("downloadUrl",StringUtil.getString(downloadUrl,""));
            jsonObject.put("mark",isMark?1:0);
            jsonObject.put("typetype",typeType);
            // Only this serializer writes rname, and it passes the field without the StringUtil
            // wrapper. org.json drops a key whose value is null, so after setRname(null) the
            // object has no rname key.
            jsonObject.put("rname",rname);

        } catch (Exception e) {
            // The printed stack trace is the only record of the failure; the caller just receives
            // null.
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public void setFullServerPath(PubDef.ApplyOss oss){
        // Returns unchanged when the path is empty or already starts with http, which also covers
        // https. Because a rewritten path starts with http, a second call changes nothing.
        if (!TextUtils.isEmpty(getServerpath())&&!getServerpath().startsWith("http")){
            // If oss, its bucket or its endpoint is null or empty, serverpath stays relative and
            // no error is raised.
            if (oss!=null
                    && !TextUtils.isEmpty(oss.bucket)
                    && !TextUtils.isEmpty(oss.endpoint)){
                // The pattern has only %s slots, so the default locale cannot change the result.
                serverpath = String.format(Locale.getDefault(),
                        "http://%s.%s/%s",
                        oss.bucket,oss.endpoint,getServerpath());
            }
        }
    }

    /**
     * Writes the same keys as getShareJson except rname, returned as text; it returns null on the
     * same put failures.
     */
    public String getShareJsonString(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id",StringUtil.getString(id,""));
            jsonObject.put("galleryid",StringUtil.getString(galleryOrDailyTaskId,""));
            jsonObject.put("type",type);
            jsonObject.put("time",StringUtil.getString(time,""));
            jsonObject.put("lon",lon);
            jsonObject.put("lat",lat);
            jsonObject.put("azimuth",StringUtil.getString(azimuth,""));
            jsonObject.put("pitch",StringUtil.getString(pitch,""));
            jsonObject.put("shape",StringUtil.getString(shape,""));
            jsonObject.put("videorecord",StringUtil.getString(videorecord,""));
            jsonObject.put("serverpath",StringUtil.getString(serverpath,""));

            jsonObject.put("mediatimelength",timeLength);
            jsonObject.put("mediasize",mediaSize);
            jsonObject.put("fileId",StringUtil.getString(fileId,""));
            jsonObject.put("downloadUrl",StringUtil.getString(downloadUrl,""));
            jsonObject.put("mark",isMark?1:0);
            jsonObject.put("typetype",typeType);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Carries only serverpath, so the value sent is relative unless setFullServerPath has already
     * run.
     */
    public JSONObject getNoticeJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("serverpath",StringUtil.getString(serverpath,""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * Operation form. Field keys get an f_ prefix, and fileId and downloadUrl become the
     * lower-case f_fileid and f_downloadurl. The result is null if any put throws.
     */
    public String getOperJsonString(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("f_id",StringUtil.getString(id,""));
            jsonObject.put("f_galleryid",StringUtil.getString(galleryOrDailyTaskId,""));
            jsonObject.put("f_type",type);
            jsonObject.put("f_time",StringUtil.getString(time,""));
            jsonObject.put("f_lon",lon);
            jsonObject.put("f_lat",lat);
            jsonObject.put("f_azimuth",StringUtil.getString(azimuth,""));
            jsonObject.put("f_pitch",StringUtil.getString(pitch,""));
            jsonObject.put("f_shape",StringUtil.getString(shape,""));
            jsonObject.put("f_videorecord",StringUtil.getString(videorecord,""));
            jsonObject.put("f_serverpath",StringUtil.getString(serverpath,""));

            jsonObject.put("f_mediatimelength",timeLength);
            jsonObject.put("f_mediasize",mediaSize);
            jsonObject.put("f_fileid",StringUtil.getString(fileId,""));
            jsonObject.put("f_downloadurl",StringUtil.getString(downloadUrl,""));
            // mark and typetype keep their plain names here, unlike every other key in this
            // object.
            jsonObject.put("mark",isMark?1:0);
            jsonObject.put("typetype",typeType);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    public boolean isFlyNeedProgrees() {
        return isFlyNeedProgrees;
    }

    public void setFlyNeedProgrees(boolean flyNeedProgrees) {
        isFlyNeedProgrees = flyNeedProgrees;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public int getTypeType() {
        return typeType;
    }

    public void setTypeType(int typeType) {
        this.typeType = typeType;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public void setApplied(boolean applied) {
        isApplied = applied;
    }

    public String getFlyViewUrl() {
        return flyViewUrl;
    }

    public void setFlyViewUrl(String flyViewUrl) {
        this.flyViewUrl = flyViewUrl;
    }

    public String getFlyFormat() {
        return flyFormat;
    }

    public void setFlyFormat(String flyFormat) {
        this.flyFormat = flyFormat;
    }


    public VideoLocation getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(VideoLocation videoLocation) {
        this.videoLocation = videoLocation;
    }

    public boolean isMark() {
        return isMark;
    }

    public void setMark(boolean mark) {
        isMark = mark;
    }

    public double getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(double mediaSize) {
        this.mediaSize = mediaSize;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGalleryOrDailyTaskId() {
        return galleryOrDailyTaskId;
    }

    public void setGalleryOrDailyTaskId(String galleryOrDailyTaskId) {
        this.galleryOrDailyTaskId = galleryOrDailyTaskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(String azimuth) {
        this.azimuth = azimuth;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getVideorecord() {
        return videorecord;
    }

    public void setVideorecord(String videorecord) {
        this.videorecord = videorecord;
    }

    public String getServerpath() {
        return serverpath;
    }

    public void setServerpath(String serverpath) {
        this.serverpath = serverpath;
    }

    /**
     * 3D download bookkeeping that starts null or zero. A zero state matches none of the 91 to 99
     * codes below, so a fresh item is in no named state until one is assigned.
     */
    private String _3DdownLoadUrl;
    private int _3DzipState;
    private double _3DtotalSize;
    private double _3DdownSize;
    private String _3dUnzipPath;
    private int _3DdataLoadState;

    /**
     * Plain int codes from 91 to 99 for the 3D state fields. They are compared as whole values,
     * not as bits, and the setters accept any int.
     */
    public static final int _3DSTATE_PASUE=91;
    public static final int _3DSTATE_DOWNLOAD_ERROR=92;

    public static final int _3DSTATE_UNZIPERROR=93;
    public static final int _3DSTATE_UNZIPED=94;
    public static final int _3DSTATE_UNZIPING=95;
    public static final int _3DSTATE_UNZIP=96;
    public static final int _3DSTATE_DODOWN=97;
    public static final int _3DSTATE_DOWNLOING=98;
    public static final int _3DSTATE_NODOWN=99;

    public String get_3DdownLoadUrl() {
        return _3DdownLoadUrl;
    }

    public void set_3DdownLoadUrl(String _3DdownLoadUrl) {
        this._3DdownLoadUrl = _3DdownLoadUrl;
    }

    public int get_3DzipState() {
        return _3DzipState;
    }

    public void set_3DzipState(int _3DzipState) {
        this._3DzipState = _3DzipState;
    }

    public double get_3DtotalSize() {
        return _3DtotalSize;
    }

    public void set_3DtotalSize(double _3DtotalSize) {
        this._3DtotalSize = _3DtotalSize;
    }

    public double get_3DdownSize() {
        return _3DdownSize;
    }

    public void set_3DdownSize(double _3DdownSize) {
        this._3DdownSize = _3DdownSize;
    }

    public String get_3dUnzipPath() {
        return _3dUnzipPath;
    }

    public void set_3dUnzipPath(String _3dUnzipPath) {
        this._3dUnzipPath = _3dUnzipPath;
    }

    public int get_3DdataLoadState() {
        return _3DdataLoadState;
    }

    public void set_3DdataLoadState(int _3DdataLoadState) {
        this._3DdataLoadState = _3DdataLoadState;
    }

    /**
     * Codes in the 100s and 200s, plus 0 as the default below. None of them equals any of the 1 to
     * 6 type codes, so the two sets cannot be confused by value.
     */
    public static final int F_TYPE_TYPE_ZZQ=101;
    public static final int F_TYPE_TYPE_ZZH=102;//专项核查拍摄照片
    public static final int F_TYPE_TYPE_FW=201;//房屋
    public static final int F_TYPE_TYPE_ZDFT=202;//宗地附图
    public static final int F_TYPE_TYPE_FWFT=203;//房屋附图
    public static final int F_TYPE_TYPE_ZS=204;//证书
    public static final int F_TYPE_TYPE_SFZ=205;//身份证

    public static final int F_TYPE_TYPE_DEFAULT=0;//默认
    /**
     * Named values for the type field; 1 to 3 match the codes listed on that field.
     */
    public static final int TYPE_PHOTO=1;
    public static final int TYPE_VIDEO=2;
    public static final int TYPE_AUDIO=3;
    public static final int TYPE_SCREENSHOT=6;
}
