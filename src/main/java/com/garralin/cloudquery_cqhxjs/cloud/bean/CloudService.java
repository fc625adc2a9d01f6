/*
 * Adds to the base service a bh code, a mission id, favourite and selection flags, an int
 * isCoorTrans, image bytes that stay null until set, and the map overlay drawn for it. The vip
 * list starts empty, and vipState starts at Analyse_None, 4.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import com.garralin.mobile.vectorelements.VectorElement;

import java.util.ArrayList;
import java.util.List;

public class CloudService extends BaseCloudService {
    public String bh="";
    public String missionId="";


    public boolean isFavorite=false;
    public int isCoorTrans;
    public byte[] imageHDByte=null;
    public boolean isSelected;//初始为 false
    public VectorElement overlay;//点或面

    /*******************************************重庆评估*******************************************/
    public List<BaseCloudService> vipCloudServiceList = new ArrayList<>();//重庆评估
    public int vipState = CloudServiceState.Analyse_None;//重庆评估
    /**********************************************************************************************/

}
