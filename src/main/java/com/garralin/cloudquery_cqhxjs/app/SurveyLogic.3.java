package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyLogic {
    /** 记录sessionID */
    public static final Map<String, String> MAP_SESSION = new HashMap<>();

    /** 应用上下文 */
    private Context mContext;

    /**
     * 云查询添加一条记录
     *
     * @param id         记录id
     * @param param      查询参数
     * @param lng        经度
     * @param lat        纬度
     * @param cloudMod   查询类型
     * @param xzqdm      区域代码
     * @param xzqmc      区域名称
     * @param newId      新记录id
     * @param errMsg     错误信息
     * @return 是否成功
     */
    public boolean addNewCloudQuery(String id, String nodeId, String requestId, String cloudTag,int analyzeType, String num, String param, double lng, double lat, CloudMod cloudMod,
                                    StringBuffer xzqdm, StringBuffer xzqmc, StringBuffer newId, StringBuffer errMsg) {
        errMsg.setLength(0);
        xzqdm.setLength(0);
        xzqmc.setLength(0);
        newId.setLength(0);
        boolean bSuccess = false;
        int queryType = 0;
        if (cloudMod == CloudMod.Wy) {
            queryType = 1;
        } else if (cloudMod == CloudMod.Gallery) {
            queryType = 2;
        }
        String strRequest = String.format(Locale.getDefault(),
                "id=%s&param=%s&lon=%f&lat=%f&type=%d&queryType=0&num=%s&nodeId=%s&requestId=%s&cloudTag=%s&analyzeType=%d",
                id, param, lng, lat, queryType, num, nodeId, requestId, cloudTag,analyzeType);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        Log.i("test", "strRequest::"+strRequest);
        config.strUrl = "/cloudQuery/addOne.action";
        if (SendToServer_Post_Thread(config, strRequest, res, errMsg)) {
            GwJSONObject jo = new GwJSONObject(res.getJSONObject("data"));
            xzqdm.append(StringUtil.getString(jo.getString("xzqdm"),"null",""));
            xzqmc.append(StringUtil.getString(jo.getString("name"),"null",""));
            newId.append(StringUtil.getString(jo.getString("id"),"null",""));
            bSuccess = true;
        }
        return bSuccess;
    }

    public boolean addPersonToWorkGroup(String groipId,List<String> accids,StringBuffer errMsg){
        boolean bSuccess = false;
        errMsg.setLength(0);
        StringBuffer strUsers = new StringBuffer();
        for(int i = 0; i < accids.size() ; ++i) {
            String strTmp = accids.get(i);
            strUsers.append(strTmp+",");
        }
        if(strUsers.length() > 0){
            strUsers.deleteCharAt(strUsers.length() - 1);
        }
        String strRequest = String.format("workGroupId=%s&userIds=%s",groipId,strUsers.toString());
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/workGroup/addUsers.action";
        if (SendToServer_Post_Thread(config, strRequest, res, errMsg)) {
            bSuccess = true;
        }
        return bSuccess;
    }

    public boolean addProjectQuery(String userId, String bh, String ProName, String strNewQuery,StringBuffer errMsg){
        errMsg.setLength(0);
        String strRequest = String.format("name=%s&bh=%s&tag=%s&newquery=%s",userId,bh,ProName,strNewQuery);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/ldlifeQuery/addQuery.action";
        return SendToServer_Post_Thread(config, strRequest, res, errMsg);
    }

    public boolean addVideoRequest(VideoRequest request, StringBuffer videoCode,StringBuffer errMsg) {
        boolean bSuccess = false;
        errMsg.setLength(0);
        videoCode.setLength(0);
        String strRequest = String.format("tbId=%s&tbbh=%s&bizId=%s&projId=%s&name=%s", request.tbId, request.tbbh, request.bizId,
                request.projId, request.name);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/video/callVideo.json";
        if (SendToServer_Post_Thread(config,strRequest,res,errMsg)) {
            videoCode.append(res.getString("data"));
            bSuccess = true;
        }
        return bSuccess;
    }

    public boolean applyVideoAppointment(PubDef.VideoAppointment appointment, StringBuffer errMsg) {
        boolean bSuccess = false;
        errMsg.setLength(0);
        String strRequest = String.format(Locale.getDefault(), "content=%s&xzqdm=%s&appointTimeStr=%d", appointment.content,
                appointment.xzqdm, appointment.appointStartTimeStamp);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/onlineAppoint/applyVideoAppoint.action";
        if(SendToServer_Post_Thread(config,strRequest,res,errMsg)) {
            appointment.videoID = res.getString("data");
            UserDbManager.getInstance(mContext).addVideoToDb(appointment,errMsg);
            bSuccess = true;
        }
        return bSuccess;
    }

    public boolean applyWorkGroupByQRCode(String strQRCodeInfo,StringBuffer errMsg){
        errMsg.setLength(0);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/workGroup/applyWorkGroupByQRCode.action?QRCode="+strQRCodeInfo;
        return SendToServer_Get_Thread(config,res,errMsg);
    }

    public boolean cancelAppointment(String videoCode, StringBuffer errMsg) {
        errMsg.setLength(0);
        String strRequest = String.format("id=%s", videoCode);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/onlineAppoint/cancel.action";
        return SendToServer_Post_Thread(config,strRequest,res,errMsg);
    }

    public boolean cancelMyShareGallery(String shareId, StringBuffer errMsg){
        errMsg.setLength(0);
        String strRequest = String.format("shareIds=%s", shareId);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/share/cancleShare.action";
        GwJSONObject res = new GwJSONObject();
        return SendToServer_Post_Thread(config,strRequest,res,errMsg);
    }

    public boolean cancelMyShareOldGallery(String shareId, String toUserId, StringBuffer errMsg) {
        errMsg.setLength(0);
        String strRequest = String.format("id=%s&userTarget=%s", shareId, toUserId);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/share/cancleShare.action";
        GwJSONObject res = new GwJSONObject();
        return SendToServer_Post_Thread(config, strRequest, res, errMsg);
    }

    public boolean cancelMyShareTask(String shareId, StringBuffer errMsg) {
        errMsg.setLength(0);
        String strRequest = String.format("shareIds=%s", shareId);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/share/cancleShare.action";
        GwJSONObject res = new GwJSONObject();
        return SendToServer_Post_Thread(config, strRequest, res, errMsg);
    }

    public boolean cancelShareCloud(String shareId, StringBuffer errMsg){
        errMsg.setLength(0);
        String strRequest = String.format("shareId=%s", shareId);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/cloudQueryShare/cancel.action";
        GwJSONObject res = new GwJSONObject();
        return SendToServer_Post_Thread(config, strRequest, res, errMsg);
    }

    public boolean changePassword(String userName, String newPsw, String oldPsw, String pswTip, StringBuffer errMsg) {
        errMsg.setLength(0);
        String strRequest = String.format("username=%s&password=%s&oldPassword=%s", userName, PubDef.getMD5(newPsw), PubDef.getMD5(oldPsw));
        if (pswTip != null) {
            strRequest += String.format("&pswtip=%s", pswTip);
        }
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/security/changePassword.action";
        return SendToServer_Post_Thread(config,strRequest,res,errMsg);
    }

    public boolean checkReceivedTask(String serverInfo, String taskId, StringBuffer errMsg) {
        boolean bHas = false;
        errMsg.setLength(0);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl="/myDailyTask/checkRecordByTbIds.action";
        if(SendToServer_Post_Thread(config, String.format(Locale.getDefault(),"bizId=%s&tbIds=%s", serverInfo, taskId), res, errMsg)) {
            try {
                String strTask = "data";
                if (!TextUtils.isEmpty(strTask)) {
                    JSONArray jArray = res.getJSONArray(strTask);
                    if (jArray.length() > 0) {
                        bHas = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("hasReceivedTask error: ").append(e.getMessage());
            }
        }
        return bHas;
    }

    public RegionEntity checkWorkAreaByLocation(String taskId, double lon, double lat, StringBuffer errMsg) {
        errMsg.setLength(0);
        RegionEntity regionEntity = null;
        GwJSONObject res = new GwJSONObject();
        // 使用网络单元类
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        // 访问的URL
        config.strUrl = String.format(Locale.getDefault(), "/myDailyTask/findBizArea2.action?taskId=%s&lon=%f&lat=%f",
                taskId, lon, lat);
        // 发送服务器
        if (SendToServer_Get_Thread(config, res, errMsg)) {
            try {
                String strTask = "data";
                String zyqdmResult = res.getString(StringUtil.getString(strTask,"null",""));
                if (!TextUtils.isEmpty(zyqdmResult)) {
                    regionEntity = new RegionEntity();

                    JSONObject job = new JSONObject(zyqdmResult);
                    if (job.has("name")) {
                        regionEntity.setName(job.getString("name"));
                    }
                    if (job.has("code")) {
                        regionEntity.setCode(job.getString("code"));
                    }
                    if (job.has("x")) {
                        regionEntity.setLon(job.getDouble("x"));
                    }
                    if (job.has("y")) {
                        regionEntity.setLat(job.getDouble("y"));
                    }
                    if (job.has("xmin")) {
                        regionEntity.setXmin(job.getDouble("xmin"));
                    }
                    if (job.has("ymin")) {
                        regionEntity.setYmin(job.getDouble("ymin"));
                    }
                    if (job.has("xmax")) {
                        regionEntity.setXmax(job.getDouble("xmax"));
                    }
                    if (job.has("ymax")) {
                        regionEntity.setYmax(job.getDouble("ymax"));
                    }
                    if (job.has("hasPermission")) {
                        regionEntity.setPermission(job.getInt("hasPermission"));
                    }

                    // 有下级区域时取第一个下级区域
                    if (job.has("childrens") && !TextUtils.isEmpty(StringUtil.getString(job.getString("childrens"),"null",""))) {
                        JSONArray jarry = job.getJSONArray("childrens");
                        if(jarry != null && jarry.length() > 0) {
                            for (int i = 0; i < jarry.length(); i++) {
                                JSONObject jb = jarry.getJSONObject(i);

                                regionEntity = new RegionEntity();
                                regionEntity.setCode(jb.getString("code"));
                                regionEntity.setName(jb.getString("name"));
                                if (jb.has("x")) {
                                    regionEntity.setLon(jb.getDouble("x"));
                                }
                                if (jb.has("y")) {
                                    regionEntity.setLat(jb.getDouble("y"));
                                }
                                if (jb.has("xmin")) {
                                    regionEntity.setXmin(jb.getDouble("xmin"));
                                }
                                if (jb.has("ymin")) {
                                    regionEntity.setYmin(jb.getDouble("ymin"));
                                }
                                if (jb.has("xmax")) {
                                    regionEntity.setXmax(jb.getDouble("xmax"));
                                }
                                if (jb.has("ymax")) {
                                    regionEntity.setYmax(jb.getDouble("ymax"));
                                }
                                if (jb.has("hasPermission")) {
                                    regionEntity.setPermission(jb.getInt("hasPermission"));
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkWorkAreaByLocation error: ").append(e.getMessage());
                return null;
            }
            if (regionEntity == null || TextUtils.isEmpty(regionEntity.getName()) || TextUtils.isEmpty(regionEntity.getCode())) {
                regionEntity = null;
            }
        }
        return regionEntity;
    }

    public boolean checkWorkAreaByXzqdm(StringBuffer xzqdm, StringBuffer xzqmc, String taskId, String zyqdm, double lon, double lat, StringBuffer errMsg) {
        boolean bSuccess = false;
        errMsg.setLength(0);
        if(xzqdm == null) xzqdm = new StringBuffer();
        else xzqdm.setLength(0);
        if(xzqmc == null) xzqmc = new StringBuffer();
        else xzqmc.setLength(0);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = String.format(Locale.getDefault(), "/myDailyTask/getXzqmcByZyqdm.action?taskId=%s&zyqdm=%s&lon=%f&lat=%f",
                taskId, zyqdm, lon, lat);
        if (SendToServer_Get_Thread(config,res,errMsg)) {
            try {
                JSONObject jsonResult = res.getJSONObject("data");
                if (jsonResult != null){
                    xzqdm.append(jsonResult.getString("xzqdm"));
                    xzqmc.append(jsonResult.getString("xzqmc"));
                }
                bSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkWorkAreaByXzqdm error: ").append(e.getMessage());
            }
        }
        return bSuccess;
    }

    public boolean checkXzqdmByLocation(StringBuffer xzqdm, StringBuffer xzqmc, String taskId, double lon, double lat, StringBuffer errMsg) {
        boolean bSuccess = false;
        errMsg.setLength(0);
        if(xzqdm == null) xzqdm = new StringBuffer();
        else xzqdm.setLength(0);
        if(xzqmc == null) xzqmc = new StringBuffer();
        else xzqmc.setLength(0);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = String.format(Locale.getDefault(), "/myDailyTask/getXzqmcByPont.action?taskId=%s&lon=%f&lat=%f", taskId, lon, lat);
        if (SendToServer_Get_Thread(config, res, errMsg)) {
            try {
                JSONObject jsonResult = res.getJSONObject("data");
                if (jsonResult != null) {
                    xzqdm.append(jsonResult.getString("xzqdm"));
                    xzqmc.append(jsonResult.getString("xzqmc"));
                }
                bSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkXzqdmByLocation error: ").append(e.getMessage());
            }
        }
        return bSuccess;
    }

    public void clearSessions() {
        MAP_SESSION.clear();
    }

    public boolean confirmMessage(String ids,StringBuffer errMsg) {
        errMsg.setLength(0);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = String.format("/notice/reply.action?replyIds=%s", ids);
        return SendToServer_Get_Thread(config,res,errMsg);
    }

    public boolean copyFlyResults(String ori, String des, StringBuffer errMsg){
        boolean bSuccess = false;
        errMsg.setLength(0);

        if(TextUtils.isEmpty(ori) || TextUtils.isEmpty(des)){
            return false;
        }

        String strRequest = String.format(Locale.getDefault(), "ori=%s&des=%s", ori,des);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/drone/copyDrone.action";
        if (SendToServer_Post_Thread(config,strRequest,new GwJSONObject(),errMsg)) {
            bSuccess = true;
        }
        return bSuccess;
    }

    public boolean createWorkGroupToServer(String workGroupName,List<String> personList,WorkGroup workGroup,StringBuffer errMsg) {
        boolean bSuccess = false;
        errMsg.setLength(0);
        StringBuffer strUsers = new StringBuffer();
        for(int i = 0; i < personList.size() ; ++i) {
            String strTmp = personList.get(i);
            strUsers.append(strTmp+",");
        }
        if(strUsers.length() > 0){
            strUsers.deleteCharAt(strUsers.length() - 1);
        }
        String strRequest = String.format("ids=%s&groupName=%s",strUsers.toString(),workGroupName);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/workGroup/create.action";
        if (SendToServer_Post_Thread(config, strRequest, res, errMsg)) {

            JSONObject result = res.getJSONObject("data");
            if(result != null){
                try {
                    if(workGroup == null){
                        workGroup = new WorkGroup();
                    }
                    workGroup.setWorkId(result.getString("id"));
                    workGroup.setName(result.getString("name"));
                    workGroup.setAccid(result.getString("accid"));
                    workGroup.setCreateTime(result.getLong("createTime"));
                    workGroup.setOrgIdOfOwner(result.getString("orgIdOfOwner"));
                    workGroup.setOrgNameOfOwner(result.getString("orgNameOfOwner"));
                    workGroup.setOwner(result.getString("owner"));
                    workGroup.setOwnerName(result.getString("ownerName"));
                    workGroup.setSomeOfmembers(result.getString("someOfmembers"));
                    workGroup.setState(result.getInt("state"));
                }catch (JSONException e) {
                    errMsg.append("createWorkGroupToServer:解析后台返回数据失败：" + e.toString());
                    return false;
                }
            }
            bSuccess =true;
        }
        return bSuccess;
    }

    public boolean delCloudServiceFromServer(String id,StringBuffer errMsg){
        errMsg.setLength(0);
        GwJSONObject res = new GwJSONObject();
        String strRequest = String.format(Locale.getDefault(), "id=%s",id);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/cloudQuery/delete.action";
        return SendToServer_Post_Thread(config, strRequest, res, errMsg);
    }

    public boolean delDczfSharedFromServer(String id,StringBuffer errMsg) {
        errMsg.setLength(0);
        String strRequest = String.format("ids=%s", id);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/jctb/deleteShare.action";
        return SendToServer_Post_Thread(config,strRequest,res,errMsg);
    }

    public boolean delGalleryFromServer(String id,StringBuffer errMsg){
        errMsg.setLength(0);
        String strRequest = String.format("ids=%s", id);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/jctb/delete.action";
        return SendToServer_Post_Thread(config,strRequest,res,errMsg);
    }

    public boolean delRootCloudServiceFromServer(String requestId,int analyzeType, StringBuffer errMsg){
        errMsg.setLength(0);
        GwJSONObject res = new GwJSONObject();
        String strRequest = String.format(Locale.getDefault(), "requestId=%s&analyzeType=%d", requestId,analyzeType);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/cloudQuery/deleteByRequestId.action";
        return SendToServer_Post_Thread(config, strRequest, res, errMsg);
    }

    public boolean deleteByRequestId(String requestId, StringBuffer errMsg){
        errMsg.setLength(0);
        String strRequest = String.format("requestid=%s", requestId);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/ldlifeQuery/DeleteByRequestId.do";
        return SendToServer_Post_Thread(config,strRequest,res,errMsg);
    }

    public boolean deleteCloudMediaById(String id,StringBuffer errMsg) {
        errMsg.setLength(0);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/appMedia/deleteById.action?id="+id;
        return SendToServer_Get_Thread(config,res,errMsg);
    }

    public boolean deleteFlyResults(String dczfJzbId,StringBuffer errMsg){
        boolean bSuccess = false;
        errMsg.setLength(0);

        if(TextUtils.isEmpty(dczfJzbId)){
            errMsg.append("galleryId 不可以为空");
            return false;
        }

        String strRequest = String.format(Locale.getDefault(), "jctbid=%s", dczfJzbId);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/drone/deleteDrone.action";
        if (SendToServer_Post_Thread(config,strRequest,new GwJSONObject(),errMsg)) {
            bSuccess = true;
        }
        return bSuccess;
    }

    public boolean deleteFriendToServer(String id,StringBuffer errMsg){
        errMsg.setLength(0);
        String strRequest = String.format("userid=%s", id);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/friends/delete.action";
        return SendToServer_Post_Thread(config,strRequest,res,errMsg);
    }

    public boolean deleteNoticeById(String id,StringBuffer errMsg) {
        errMsg.setLength(0);
        GwJSONObject res = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/workGroup/deleteNotice.action?id="+id;
        return SendToServer_Get_Thread(config,res,errMsg);
    }

}
