package com.garralin.cloudquery_cqhxjs.wyjz.bean;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.mobile.vectorelements.Marker;

/**
 * Fields map the jcgl_tb_media table, and nothing here validates them. Callers keep angle in 0 to
 * 360. type, subType and operateState hold the codes of MediaTypeDef, PhotoTypeDef and
 * MediaOperateState.
 */
public class MissionMedia{
    /**
     * 对应jcgl_tb_media表
     */
    //JCGL_TB_MEDIA ID
    public String id = "";
    //JCBH
    public String jcbh = "";
    //TBBH
    public String jctbid = "";
    //该照片后存放在area文件夹下的编号
    public String areaCode = "";
    //对照编号
    public String checkCode = "";
    //媒体数据的拍摄方向，取值范围0～360，0代表地理北，90代表地理东，180代表地理南，270代表地理西。
    public float angle;
    //空间位置
    public PubDef.GwPoint pos = new PubDef.GwPoint();
    //拍摄日期
    public String updateTime = "";
    //照片类型 1:远景 2：局部近景 3：利用特征
    public int subType;
    /**
     * 媒体类型 1：照片；2：扫描件；3：视频
     */
    public int type;
    /**
     * 媒体操作状态 0:未操作（默认）1：新建 2：修改 3：删除
     */
    public int operateState;
    /**
     * 上传是否成功 0:未上传 1：上传成功 -1：上传失败
     */
    public int IsSuccess;


    //对应视频实体文件video文件夹下视频名称
    public String videoPath;
    //照片路径
    public String photoPath = "";
    //照片文件数据 本地使用
    public byte[] data;
    //视频标志在photo文件夹下
    public byte[] videoFlag;
    //缩略图
    public byte[] dataMini;
    //视频定位信息
    public String videoInfo;
    public Marker markerOverlay = null;
    public boolean hasMedia = false;
    //预览界面是否选中
    public boolean isSel = false;
    //序号
    public int index;


}
