/*
 * Describes one logged change: who made it, when, whether it added, modified or deleted, whether
 * it came from the app or the web, and which object it touched, with that object's parent key and
 * a data string. It is a plain holder. The int fields are not checked against the constants, and
 * their default of 0 matches none of them.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

public class OperRecord {
    // id: TEXT 主键,对象主键
    private String id;
    //操作用户id: TEXT
    private String operUserid;
    //操作时间: TEXT
    private String operTime;
    //操作类型:int
    public static final int OPER_TYPE_ADD=1;//添加
    /**
     * OPER_TYPE codes run 1 to 3 and are meant for operType.
     */
    public static final int OPER_TYPE_MODIFY=2;//修改
    public static final int OPER_TYPE_DELETE=3;//删除
    //操作类型:类型：1为新增，2为修改，3为删除
    private int operType;
    //操作来源:int
    public static final int OPER_ORI_APP=1;//app
    public static final int OPER_ORI_WEB=2;//web
    /**
     * Takes OPER_ORI_APP or OPER_ORI_WEB; any other int is stored as given.
     */
    private int operOri;
    //操作对象类型 int
    public static final int TYPE_GALLERY=1;//主客体
    public static final int TYPE_CLOUD=2;//云标注
    public static final int TYPE_MEDIA=3;//图片/视频/录音
    /**
     * Uses the same 1 to 3 numbering for the same three kinds of object as the type comment on
     * UploadRecordBean.
     */
    private int objType;
    //操作对象主键 String
    private String objId;
    //操作对象的父类键值，当操作对象为图斑时为相关主客体的记录id，当操作对象为图片/视频/录音时，为相关主客体id,当操作为云标注时，为无 String
    private String parentObjId;
    //数据：操作方法，和数据库接口方法中的入参相关联，字符串为自己解析i赋值 String
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOperUserid() {
        return operUserid;
    }

    public void setOperUserid(String operUserid) {
        this.operUserid = operUserid;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    public int getOperOri() {
        return operOri;
    }

    public void setOperOri(int operOri) {
        this.operOri = operOri;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getParentObjId() {
        return parentObjId;
    }

    public void setParentObjId(String parentObjId) {
        this.parentObjId = parentObjId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
