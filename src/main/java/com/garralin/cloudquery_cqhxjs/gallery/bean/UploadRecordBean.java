/*
 * Records one upload with the uploaded item's key, its kind, the upload time and, for
 * cloud-annotation uploads only, a service id.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

public class UploadRecordBean {
    private String f_id;
    private int type;//类型：1：上传主客体，2上传云标注，3上传图片/视频/声音
    private String upTime;//上传时间
    private String serviceCloudId;//实时云服务id，只有当type为2：上传云标注 云标注时才有效


    public UploadRecordBean(){}
    /**
     * Arguments follow field order: f_id, type, upTime, serviceCloudId. The no-arg constructor
     * leaves the strings null and type 0, which is none of the three listed kinds.
     */
    public UploadRecordBean(String f_id,int type,String upTime,String serviceCloudId){
        this.f_id=f_id;this.type=type;this.upTime=upTime;this.serviceCloudId=serviceCloudId;
    }

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public String getServiceCloudId() {
        return serviceCloudId;
    }

    public void setServiceCloudId(String serviceCloudId) {
        this.serviceCloudId = serviceCloudId;
    }
}
