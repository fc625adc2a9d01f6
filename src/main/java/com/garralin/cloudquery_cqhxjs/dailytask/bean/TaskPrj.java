/*
 * Describes one task project: identity and naming strings, an int state drawn from the STATE_
 * codes, an int origin drawn from the ORI_ codes, patch counts, drone fields and selection flags.
 * Besides plain accessors it offers checks: canAddTb tests bizId, isEditable compares a user id
 * with the stored userid, and canDelete reports a flag that only setCanDelete changes. The static
 * getStateStr turns a state code into its display label. Subclasses inherit all of this, along
 * with Serializable.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import java.io.Serializable;

public class TaskPrj implements Serializable {
    /**
     * STATE_ALL lies outside the 0 to 2 range that getStateStr labels, so getStateStr(STATE_ALL)
     * returns the empty string.
     */
    public static final int STATE_ALL = 9;
    public static final int STATE_NOT_START = 0;
    public static final String STATE_NOT_START_VALUE = "未调查";
    public static final int STATE_IN_PROCESS = 1;
    public static final String STATE_IN_PROCESS_VALUE = "调查中";
    public static final int STATE_FINISH = 2;
    public static final String STATE_FINISH_VALUE = "已完成";
    /**
     * setOri does not restrict ori to these two values, so any int can be stored there.
     */
    public static final int ORI_XJXZ = 1;
    public static final int ORI_GJXF = 2;

    private String id;
    private String prjNum;
    private String prjName;
    private int state;
    private int ori; //来源：ORI_XJXZ 或 ORI_GJXF
    private String fromId;
    private String userid;
    private String bizId;
    private String createTime;
    private String area;
    private String area1;
    private String assignTime;
    private String galleryId;
    /**
     * tbNum and tbNumWdc are set independently; nothing here keeps tbNumWdc at or below tbNum.
     */
    private int tbNum; //总图斑数
    private int tbNumWdc; //未调查图斑数
    private int changeshape;
    private boolean isMyTask = false;
    private boolean isSelect;

    /**
     * Defaults to false. canDelete() only reports it and does no check against the user or the
     * state.
     */
    private boolean canDelete;
    public boolean canDelete() {
        return canDelete;
    }

    /**
     * Returns true only when bizId is non-null and not exactly "1". For example, null gives false,
     * "1" gives false and "2" gives true; the comparison is case- and whitespace-sensitive, so "
     * 1" also gives true.
     */
    public boolean canAddTb(){
        return bizId!=null && !bizId.equals("1");
    }

    /**
     * Maps 0, 1 and 2 to the NOT_START, IN_PROCESS and FINISH labels. Every other code, including
     * STATE_ALL and negative numbers, falls to default and returns "" rather than null, so callers
     * can display the result without a null check.
     */
    public static String getStateStr(int state){
        String s = "";
        switch(state){
            // The case labels are literals that match the STATE_ constants, so changing a
            // constant's value also requires changing its case here.
            case 0:
                s = STATE_NOT_START_VALUE;
                break;
            case 1:
                s = STATE_IN_PROCESS_VALUE;
                break;
            case 2:
                s = STATE_FINISH_VALUE;
                break;
            default:
                break;
        }
        return s;
    }

    //无人机相关
    private int droneState=0;
    /**
     * droneState and droneTime start at 0; this class does not fix the unit of droneTime.
     */
    private long droneTime=0l;
    private int tjState;
    /**
     * True for a project of the given (logged-in) user.
     */
    public boolean isEditable(String userId) {
        // Uses exact, case-sensitive equality; a null argument returns false even when userid is
        // also null.
        return userId != null && userId.equals(userid);
    }

    public String getArea() {
        return area;
    }

    public String getArea1() {
        return area1;
    }

    public String getAssignTime() {
        return assignTime;
    }

    public String getBizId() {
        return bizId;
    }

    public int getChangeshape() {
        return changeshape;
    }

    public String getCreateTime() {
        return createTime;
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

    public String getGalleryId() {
        return galleryId;
    }

    public String getId() {
        return id;
    }

    public int getOri() {
        return ori;
    }

    public String getPrjName() {
        return prjName;
    }

    public String getPrjNum() {
        return prjNum;
    }

    public int getState() {
        return state;
    }

    public int getTbNum() {
        return tbNum;
    }

    public int getTbNumWdc() {
        return tbNumWdc;
    }

    public int getTjState() {
        return tjState;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isMyTask() {
        return isMyTask;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setArea1(String area1) {
        this.area1 = area1;
    }

    public void setAssignTime(String assignTime) {
        this.assignTime = assignTime;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setChangeshape(int changeshape) {
        this.changeshape = changeshape;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDroneState(int droneState) {
        this.droneState = droneState;
    }

    public void setDroneTime(long droneTime) {
        this.droneTime = droneTime;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMyTask(boolean myTask) {
        isMyTask = myTask;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public void setPrjName(String prjName) {
        this.prjName = prjName;
    }

    public void setPrjNum(String prjNum) {
        this.prjNum = prjNum;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTbNum(int tbNum) {
        this.tbNum = tbNum;
    }

    public void setTbNumWdc(int tbNumWdc) {
        this.tbNumWdc = tbNumWdc;
    }

    public void setTjState(int tjState) {
        this.tjState = tjState;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
