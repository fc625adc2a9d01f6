/*
 * Models an album of photos and videos: a shared album from the server, an album received as a
 * task, or a quick-snap album. It carries the album's shape, map position, task metadata and
 * local-only flags. Static helpers convert the integer survey, submission and investigation state
 * codes to their display labels and back. Instance methods serialise a chosen subset of fields to
 * JSON for the operation log or for sharing. isTaskOpered asks GalleryDao for stored media to
 * decide whether a task album has been worked on.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图册类
 */
public class Gallery implements Serializable {

    /**
     * Values for galleryType. New instances default to GALLERY_TYPE_SNAP, and GroupGallery uses
     * the same default.
     */
    public static final int GALLERY_TYPE_SHARE = 907;//共享图册，服务器回来，未调查过的图册
    public static final int GALLERY_TYPE_TASK = 908;//任务接受下来的图册，或者从共享图册中添加进来的图册
    public static final int GALLERY_TYPE_SNAP = 909;//快拍图册

    //共享类型:表示面向人分享、面向工作组分享等
    public static final int SHARE_TYPE_PERSON = 1;
    public static final int SHARE_TYPE_WORKGROUP = 4;

    /**
     * Survey state codes. getStrState and getStateCode map 0 to 3 to labels and back, and
     * getStrDcState and getDcStateCode cover 0, 1 and 4. STATE_ALL (9) has no label in any helper.
     */
    public static final int STATE_NOT_START = 0;
    public static final int STATE_COLLECTED = 1;
    public static final int STATE_APPLIED = 2;
    public static final int STATE_BCDTJ = 3;//任务补充待提交
    public static final int STATE_BCDC = 4;//任务补充调查
    public static final int STATE_ALL = 9;//全部状态

    /**
     * getStateCode and getTjStateCode match these labels exactly in switch statements, while
     * getDcStateCode matches by substring. Editing a label's text therefore changes which incoming
     * strings parse back to codes.
     */
    public static final String STATE_NOT_START_VALUE = "未调查";
    public static final String STATE_COLLECTED_VALUE = "已调查";
    public static final String STATE_APPLIED_VALUE = "已提交";
    public static final String STATE_BCDTJ_VALUE = "补充待提交";
    public static final String STATE_BCDC_VALUE = "补充调查";

    /**
     * Values for droneState, which starts at STATE_DRONE_WPZ (0).
     */
    public static final int STATE_DRONE_WPZ = 0;//无人机未拍照
    public static final int STATE_DRONE_PZWTJ = 1;//无人机未提交的照片
    public static final int STATE_DRONE_PZYTJ = 2;//无人机已提交的照片

    private int statu;
    private int tjState;//外业提交状态
    private int taskState;//任务状态
    private int droneState = 0;//无人机处理的状态

    /**
     * Submission code and label used by getStrTjState and getTjStateCode. These pair 0 with the
     * applied label under code 2, so tjState reuses the applied text.
     */
    public static final int STATE_WTJ = 0;
    public static final String STATE_WTJ_VALUE = "未提交";

    //本地特有
    private boolean isSelected;
    private boolean isUploaded;
    private boolean isDel;//补充删除
    /**
     * Public field with no accessor methods; it starts true for every new instance.
     */
    public boolean isChoice = true;
    private boolean isSyn;
    private boolean isMyCreate;//快拍图册使用，判断是不是我创建的快拍图册
    private boolean isCollect;//是否调查
    private boolean isApply;//是否提交

    //共有
    private String id = "";
    private String name = "";
    private String galleryName = "";//面向人分享使用，存放分享过来的人名，不是图册名
    private String creatTime = "";
    private String lastModifyTime = "";
    private String synTime = "";
    private String deleteTime = "";
    private String type = "";//图册类别
    private String desc = "";
    private String shape = "";
    //共享时用来区别多个地形是共享的还是自己的
    private String cloudId = "", vipCloudId = "", webCloudId = "";

    //图册对应地图上的范围
    private double lon;
    private double lat;

    private String mj = "";

    /**
     * Starts at -999, outside the GalleryUploadType values 1 to 3, so it cannot match a real
     * upload type until set.
     */
    private int uploadType = -999;//图册下所有图片视频上传服务器类型,取值{@link GalleryUploadType}
    /**
     * Starts empty, not null. getUploadTypeList returns this same list object, so callers that add
     * to it change the gallery directly.
     */
    private List<Integer> uploadTypeList = new ArrayList<>();//图册下所有图片视频上传服务器类型（可能有自建、机构、工作组）,取值{@link GalleryUploadType}

    /**
     * Stays 0 until setDroneTime is called.
     */
    private long droneTime = 0L;//用户点击了该图册，创建了多媒体但是没提交,记录时间
    private List<Media> onlineMediaList = new ArrayList<>();//在线多媒体列表

    //图册类型，任务来的，快拍图册，共享图册等
    private int galleryType = GALLERY_TYPE_SNAP;//"907":共享图册/"908":任务图册/"909":快拍图册

    //面向人和工作组共享
    private int shareType;
    private String requestId;
    private String serverId;
    private int changeshape;//形状是否改变过
    /**
     * Both drawing flags default to true, so a shape is drawn unless one of them is cleared.
     */
    private boolean isDrawShape = true;//是否绘制形状，满足条件的才绘制
    private boolean enableDrawShape = true;//是否绘制形状
    private String shapeB, shapeG;//形状的文字key值

    //单独的性质
    private String fromId;//父图册id

    //任务相关信息
    private String tbbh = "";
    private String xzqdm = "";
    private String xzqmc = "";
    private String assigntime = "";

    private String taskType = "", taskName = "";

    private String tblx = "";//图斑类型
    private String oriType = "";
    private String oriId = "";
    private String bizid = "";
    private String prjid = "";
    private String sign = "";

    //联合调查信息等
    private String shape1 = "";
    private String tbmj;
    private String tbmj1;

    private String lastPhotoOrVideoTime;

    //图册最后一个照片路径
    private String lastPicPath;
    //任务图册位置点
    private GeoPoint taskCenterPoint;

    //图册所属的提交人组织，用于判断图册是否能调查（是否为对应组织下的任务）
    private String task2Taskorgid;
    private int task2TaskfromType;//用来判断是拖放的图斑,还是单独画的图斑

    /**
     * Returns the label for a survey state code. STATE_BCDC, STATE_ALL and any other unknown code
     * fall through to an empty string. For example, getStrState(3) gives the BCDTJ label, but
     * getStrState(4) gives an empty string; use getStrDcState for that code.
     */
    public static String getStrState(int state) {
        switch (state) {
            case STATE_NOT_START:
                return STATE_NOT_START_VALUE;
            case STATE_COLLECTED:
                return STATE_COLLECTED_VALUE;
            case STATE_APPLIED:
                return STATE_APPLIED_VALUE;
            case  STATE_BCDTJ:
                return STATE_BCDTJ_VALUE;
        }
        return "";
    }

    /**
     * Exact-match inverse of getStrState that returns -1 for unmatched text. A switch on a String
     * dereferences it, so a null argument throws NullPointerException rather than returning -1.
     */
    public static int getStateCode(String state) {
        int stateCode = -1;
        switch (state) {
            case STATE_NOT_START_VALUE:
                stateCode = STATE_NOT_START;
                break;
            case STATE_COLLECTED_VALUE:
                stateCode = STATE_COLLECTED;
                break;
            case STATE_APPLIED_VALUE:
                stateCode = STATE_APPLIED;
                break;
            case STATE_BCDTJ_VALUE:
                stateCode = STATE_BCDTJ;
                break;
        }
        return stateCode;
    }

    /**
     * Only submission codes 0 and 2 have labels; 1 or any other value returns an empty string.
     */
    public static String getStrTjState(int state) {
        if (state == 0) {
            return STATE_WTJ_VALUE;
        } else if (state == 2) {
            return STATE_APPLIED_VALUE;
        }
        return "";
    }

    /**
     * Unlike getStateCode, this checks for null first, so null and unknown text both return -1.
     */
    public static int getTjStateCode(String state) {
        int stateCode = -1;
        if (null != state) {
            switch (state) {
                case STATE_WTJ_VALUE:
                    stateCode = 0;
                    break;
                case STATE_APPLIED_VALUE:
                    stateCode = 2;
                    break;
            }
        }
        return stateCode;
    }

    /**
     * Investigation-state variant. It knows STATE_BCDC but not STATE_APPLIED or STATE_BCDTJ, so
     * getStrDcState(2) returns an empty string while getStrState(2) does not.
     */
    public static String getStrDcState(int state) {
        switch (state) {
            case STATE_NOT_START:
                return STATE_NOT_START_VALUE;
            case STATE_COLLECTED:
                return STATE_COLLECTED_VALUE;
            case  STATE_BCDC:
                return STATE_BCDC_VALUE;
        }
        return "";
    }

    /**
     * Matches by substring, so decorated text such as a label followed by a count still resolves.
     * The checks run in order and the first hit wins. Text containing both the not-started and
     * collected labels therefore yields 0. Null or text containing none of the three labels yields
     * -1.
     */
    public static int getDcStateCode(String state) {
        int stateCode = -1;
        if (null!=state){
            if (state.contains(STATE_NOT_START_VALUE)){
                stateCode = STATE_NOT_START;
            }
            else if (state.contains(STATE_COLLECTED_VALUE)){
                stateCode = STATE_COLLECTED;
            }
            else if (state.contains(STATE_BCDC_VALUE)) {
                stateCode = STATE_BCDC;
            }
        }
        return stateCode;
    }

    public String getAssigntime() {
        return assigntime;
    }

    public String getBizid() {
        return bizid;
    }

    public int getChangeshape() {
        return changeshape;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public String getDesc() {
        return desc;
    }

    public int getDroneState() {
        return droneState;
    }

    public long getDroneTime() {
        return droneTime;
    }

    public String getFromId() {
        return fromId;
    }

    public String getGalleryName() {
        return galleryName;
    }

    public int getGalleryType() {
        return galleryType;
    }

    public String getId() {
        return id;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getLastPhotoOrVideoTime() {
        return lastPhotoOrVideoTime;
    }

    public String getLastPicPath() {
        return lastPicPath;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getMj() {
        return mj;
    }

    public String getName() {
        return name;
    }

    public List<Media> getOnlineMediaList() {
        return onlineMediaList;
    }

    /**
     * 获得操作记录的json
     */
    public String getOperJsonString() {
        // Builds the operation-log record with f_-prefixed keys. put throws JSONException for a
        // NaN or infinite double, so a NaN lon or lat makes this return null instead of a string.
        // Callers must handle that null.
        JSONObject object = new JSONObject();
        try {
            object.put("f_id", StringUtil.getString(id,""));
            object.put("f_name", StringUtil.getString(name,""));
            object.put("f_createtime", StringUtil.getString(creatTime,""));
            object.put("f_lastmodifytime", StringUtil.getString(lastModifyTime,""));
            object.put("f_type", StringUtil.getString(type,""));
            object.put("f_desc", StringUtil.getString(desc,""));
            object.put("f_shape", StringUtil.getString(shape,""));
            object.put("f_cloudId", StringUtil.getString(cloudId,""));
            object.put("f_vipCloudId", StringUtil.getString(vipCloudId,""));
            object.put("f_webCloudId", StringUtil.getString(webCloudId,""));
            object.put("f_requestid", StringUtil.getString(requestId,""));
            object.put("f_GalleryName", StringUtil.getString(galleryName,""));
            object.put("f_lon", lon);
            object.put("f_lat", lat);
            object.put("f_mj", mj);
            // The boolean is written as 1 or 0 rather than true or false; the share JSON methods
            // do the same.
            object.put("f_isMyCreate", isMyCreate?1:0);
            object.put("f_gallery_type", galleryType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }

    public String getOriId() {
        return oriId;
    }

    public String getOriType() {
        return oriType;
    }

    public String getPrjid() {
        return prjid;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getShape() {
        return shape;
    }

    public String getShape1() {
        return shape1;
    }

    public String getShapeB() {
        return shapeB;
    }

    public String getShapeG() {
        return shapeG;
    }

    //获取分享的json
    public JSONObject getShareJson() {
        // Share payload as a JSONObject. Several keys differ from the field names: time carries
        // lastModifyTime, myCloudId carries webCloudId, heading carries galleryName, and ori
        // carries galleryType. It returns null if any put fails.
        JSONObject object = new JSONObject();
        try {
            object.put("id", StringUtil.getString(id,""));
            object.put("name", StringUtil.getString(name,""));
            object.put("createtime", StringUtil.getString(creatTime,""));
            object.put("time", StringUtil.getString(lastModifyTime,""));
            object.put("type", StringUtil.getString(type,""));
            object.put("desc",StringUtil.getString(desc,""));
            object.put("shape", StringUtil.getString(shape,""));
            object.put("cloudId", StringUtil.getString(cloudId,""));
            object.put("vipCloudId", StringUtil.getString(vipCloudId,""));
            object.put("myCloudId", StringUtil.getString(webCloudId,""));
            // This is the only entry that differs from getShareJsonString: requestid goes through
            // StringUtil.getStringIgnoreCase with the text null and an empty fallback, instead of
            // getString.
            object.put("requestid", StringUtil.getStringIgnoreCase(getRequestId(),"null",""));
            object.put("heading", StringUtil.getString(galleryName,""));
            object.put("lon", lon);
            object.put("lat", lat);
            object.put("mj", mj);
            object.put("f_isMyCreate", isMyCreate?1:0);
            object.put("ori", galleryType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    //获取分享的json
    public String getShareJsonString() {
        // Same keys and values as getShareJson apart from requestid, returned as text. A field
        // added to one share method has to be added to the other to keep the payloads aligned.
        JSONObject object = new JSONObject();
        try {
            object.put("id", StringUtil.getString(id,""));
            object.put("name", StringUtil.getString(name,""));
            object.put("createtime", StringUtil.getString(creatTime,""));
            object.put("time", StringUtil.getString(lastModifyTime,""));
            object.put("type", StringUtil.getString(type,""));
            object.put("desc",StringUtil.getString(desc,""));
            object.put("shape", StringUtil.getString(shape, ""));
            object.put("cloudId", StringUtil.getString(cloudId,""));
            object.put("vipCloudId", StringUtil.getString(vipCloudId,""));
            object.put("myCloudId", StringUtil.getString(webCloudId,""));
            object.put("requestid", StringUtil.getString(requestId,""));
            object.put("heading", StringUtil.getString(galleryName,""));
            object.put("lon", lon);
            object.put("lat", lat);
            object.put("mj", mj);
            object.put("f_isMyCreate", isMyCreate?1:0);
            object.put("ori", galleryType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }

    public String getSign() {
        return sign;
    }

    public int getStatu() {
        return statu;
    }

    public String getSynTime() {
        return synTime;
    }

    public int getTask2TaskfromType() {
        return task2TaskfromType;
    }

    public String getTask2Taskorgid() {
        return task2Taskorgid;
    }

    public GeoPoint getTaskCenterPoint() {
        return taskCenterPoint;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskState() {
        return taskState;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getTbbh() {
        return tbbh;
    }

    public String getTblx() {
        return tblx;
    }

    public String getTbmj() {
        return tbmj;
    }

    public String getTbmj1() {
        return tbmj1;
    }

    public int getTjState() {
        return tjState;
    }

    public String getType() {
        return type;
    }

    public int getUploadType() {
        return uploadType;
    }

    public List<Integer> getUploadTypeList() {
        return uploadTypeList;
    }

    public String getVipCloudId() {
        return vipCloudId;
    }

    public String getWebCloudId() {
        return webCloudId;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public boolean isApply() {
        return isApply;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public boolean isDel() {
        return isDel;
    }

    public boolean isDrawShape() {
        return isDrawShape;
    }

    public boolean isEnableDrawShape() {
        return enableDrawShape;
    }

    public boolean isMyCreate() {
        return isMyCreate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isSyn() {
        return isSyn;
    }

    /**
     * Only task albums can count as worked on; every other galleryType returns false without
     * touching the database. Any non-empty type, desc, cloudId or vipCloudId is enough to return
     * true. Otherwise the media list is loaded from the database by getId(). The result is true
     * only when that lookup reports success and the list is non-empty.
     */
    public boolean isTaskOpered(Context context) {
        boolean isTaskOpered = false;//判断是否是任务类型的图册，并且已经调查过的
        if (galleryType == GALLERY_TYPE_TASK) {
            String ss = getType();
            String sss = getDesc();
            String ssss = getCloudId();
            String sssss = getVipCloudId();
            // All four fields must be empty before the database is consulted. The query is reached
            // only for task albums that carry none of this locally edited data.
            if (TextUtils.isEmpty(ss)
                    && TextUtils.isEmpty(sss)
                    && TextUtils.isEmpty(ssss)
                    && TextUtils.isEmpty(sssss)) {
                ArrayList<Media> mediaList = new ArrayList<>();
                // The DAO call requires this buffer, but its contents are not read afterwards.
                StringBuffer value = new StringBuffer();
                if (GalleryDao.getInstance(context).getMediaListByGalleryIdFromDb(getId(), mediaList, value)
                        && CollectionUtil.isNotEmpty(mediaList)) {
                    isTaskOpered = true;
                }
            } else {
                isTaskOpered = true;
            }
        }
        return isTaskOpered;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setApply(boolean apply) {
        isApply = apply;
    }

    public void setAssigntime(String assigntime) {
        this.assigntime = assigntime;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public void setChangeshape(int changeshape) {
        this.changeshape = changeshape;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setDel(boolean del) {
        isDel = del;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDrawShape(boolean drawShape) {
        isDrawShape = drawShape;
    }

    public void setDroneState(int droneState) {
        this.droneState = droneState;
    }

    public void setDroneTime(long droneTime) {
        this.droneTime = droneTime;
    }

    public void setEnableDrawShape(boolean enableDrawShape) {
        this.enableDrawShape = enableDrawShape;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setGalleryName(String galleryName) {
        this.galleryName = galleryName;
    }

    public void setGalleryType(int galleryType) {
        this.galleryType = galleryType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setLastPhotoOrVideoTime(String lastPhotoOrVideoTime) {
        this.lastPhotoOrVideoTime = lastPhotoOrVideoTime;
    }

    public void setLastPicPath(String lastPicPath) {
        this.lastPicPath = lastPicPath;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public void setMyCreate(boolean myCreate) {
        isMyCreate = myCreate;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getOnlineMediaList. Passing null replaces the initial empty list with null.
     */
    public void setOnlineMediaList(List<Media> onlineMediaList) {
        this.onlineMediaList = onlineMediaList;
    }

    public void setOriId(String oriId) {
        this.oriId = oriId;
    }

    public void setOriType(String oriType) {
        this.oriType = oriType;
    }

    public void setPrjid(String prjid) {
        this.prjid = prjid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setShape1(String shape1) {
        this.shape1 = shape1;
    }

    public void setShapeB(String shapeB) {
        this.shapeB = shapeB;
    }

    public void setShapeG(String shapeG) {
        this.shapeG = shapeG;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public void setSyn(boolean syn) {
        isSyn = syn;
    }

    public void setSynTime(String synTime) {
        this.synTime = synTime;
    }

    public void setTask2TaskfromType(int task2TaskfromType) {
        this.task2TaskfromType = task2TaskfromType;
    }

    public void setTask2Taskorgid(String task2Taskorgid) {
        this.task2Taskorgid = task2Taskorgid;
    }

    public void setTaskCenterPoint(GeoPoint taskCenterPoint) {
        this.taskCenterPoint = taskCenterPoint;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTbbh(String tbbh) {
        this.tbbh = tbbh;
    }

    public void setTblx(String tblx) {
        this.tblx = tblx;
    }

    public void setTbmj(String tbmj) {
        this.tbmj = tbmj;
    }

    public void setTbmj1(String tbmj1) {
        this.tbmj1 = tbmj1;
    }

    public void setTjState(int tjState) {
        this.tjState = tjState;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * Stores the list by reference and can set it to null, overriding the empty list the field
     * starts with.
     */
    public void setUploadTypeList(List<Integer> uploadTypeList) {
        this.uploadTypeList = uploadTypeList;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public void setVipCloudId(String vipCloudId) {
        this.vipCloudId = vipCloudId;
    }

    public void setWebCloudId(String webCloudId) {
        this.webCloudId = webCloudId;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }
}
