package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.netbean.TaskBizListNetBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.repository.RepositoryEntity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client calls to the survey server. Each method resets the caller's error buffer and usually the
 * output list, sends one request on a path relative to the configured host, and fills the list
 * from the JSON reply. The boolean result reports whether both the request and the parsing
 * succeeded, and the error buffer holds the reason when they did not.
 */
public class SurveyLogic {

    private Context mContext;

    //为每一url前缀保存一个session
    public static final Map<String,String> MAP_SESSION = new HashMap<>();

    //获取任务对应的区域数据
    public boolean getRegionesByTaskId(String id, List<RegionEntity> regionList, StringBuffer err)
    {
        err.setLength(0);
        if(regionList == null)
        {
            regionList = new ArrayList<>();
        }
        else
        {
            regionList.clear();
        }
        //返回的结果以字符串的形式存储于result中
        GwJSONObject result = new GwJSONObject();
        //获取域名参数
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = "/myDailyTask/findBizArea.action?taskId="+id;
        //向服务器发送请求，并获取返回数据，判断是否成功
        if(!SendToServer_Get_Thread(hc, result, err))
        {
            return false;
        }
        try
        {
            String plugData = result.getString("data","null", "");
            String userId = ((SurveyApp)mContext.getApplicationContext()).getUserID();
            //保存区域文件
            SharedPrefrencesUtil.saveData(mContext, "file_task_region" + userId, id, plugData);
            // Empty data is a success with an empty list, and an empty value has already been
            // stored for the task.
            if(TextUtils.isEmpty(plugData))
                return true;
            JSONArray array = new JSONArray(plugData);
            for(int i = 0; i < array.length(); ++i)
            {
                RegionEntity re = new RegionEntity();
                // Every array element must be a JSON object. Any other element throws, the catch
                // below handles it, and the whole call returns false.
                JSONObject obj = (JSONObject) array.get(i);
                if(obj.has("code"))
                    re.setCode(obj.getString("code"));
                if(obj.has("name"))
                    re.setName(obj.getString("name"));
                // x and y arrive as strings and fall back to 0.0 when unparsable.
                // xmin/ymin/xmax/ymax go through getDouble, so a non-numeric bound throws and
                // fails the whole call.
                if(obj.has("x"))
                    re.setLon(StringUtil.getDouble(obj.getString("x"),0.0));
                if(obj.has("y"))
                    re.setLat(StringUtil.getDouble(obj.getString("y"),0.0));
                if(obj.has("xmin"))
                    re.setXmin(obj.getDouble("xmin"));
                if(obj.has("ymin"))
                    re.setYmin(obj.getDouble("ymin"));
                if(obj.has("xmax"))
                    re.setXmax(obj.getDouble("xmax"));
                if(obj.has("ymax"))
                    re.setYmax(obj.getDouble("ymax"));

                // An entry without a code or a name is dropped silently and is not treated as an
                // error.
                if(TextUtils.isEmpty(re.getCode()) || TextUtils.isEmpty(re.getName()))
                    continue;
                regionList.add(re);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            err.append("findBizArea error: ").append(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Success means only that the POST went through. The reply body is never read.
     */
    public boolean getRegisterVerifyCode(String tel, StringBuffer err)
    {

        err.setLength(0);
        // tel goes into the form body as-is, so it must already be form-safe. A '&', '=' or '+' in
        // it would change the request.
        String strData = String.format("phone=%s", tel);

        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = "/security/sendVertifyCode2.action";
        if(!SendToServer_Post_Thread(hc, strData, result, err))
        {
            return false;
        }

        return true;
    }

    /**
     * Requests one page of documents with page and rows as form fields. An empty or missing "rows"
     * array still counts as success. A parsing exception is only printed: the method returns false
     * with an empty error buffer, and any documents added before the failure stay in the list.
     */
    public boolean getRepositorysFromServer(int page, int rows, List<RepositoryEntity> repositoryList, StringBuffer err)
    {
        boolean bSucc = false;
        err.setLength(0);
        repositoryList.clear();

        try{
            String strData = String.format("page=%s&rows=%s", page, rows);

            //获取域名参数
            NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
            hc.strUrl = hc.strUrl + "/doc/list.json";

            //返回的结果以字符串的形式存储于result中
            GwJSONObject result = new GwJSONObject();
            //向服务器发送请求，并获取返回数据，判断是否成功
            if (SendToServer_Post_Thread(hc, strData, result, err)) {

                JSONArray array = result.getJSONArray("rows");

                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject info = new GwJSONObject( array.getJSONObject(i));
                        if( info == null )
                            continue;

                        RepositoryEntity newDoc = new RepositoryEntity();
                        newDoc.setId(info.getString("id", "null", ""));
                        newDoc.setFileNameWithoutSuffix(info.getString("name", "null", ""));
                        newDoc.setUrl(info.getString("path", "null", ""));
                        newDoc.setServerEditTime(info.getString("editTime", "null", ""));
                        newDoc.setDesc(info.getString("desc", "null", ""));
                        newDoc.setFileType(info.getInt("type"));
                        newDoc.setFileSize(info.getLong("flength"));

                        repositoryList.add(newDoc);
                    }
                }
                bSucc = true;
            }

        }catch (Exception e) {e.printStackTrace();}

        return bSucc;
    }

    /**
     * Collects revoked task ids. Empty ids are dropped, and a repeated id is kept only at its
     * first position, so the order follows the reply. contains() scans the list each time, so the
     * cost grows with the square of the id count.
     */
    public boolean getRevokeTask(List<String> taskList, StringBuffer stringBuffer) {
        boolean bSucc = false;
        stringBuffer.setLength(0);
        if(taskList != null)
            taskList.clear();

        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = "/mywork/getRevokeTask.json";

        GwJSONObject result = new GwJSONObject();
        if(SendToServer_Get_Thread(hc, result, stringBuffer))
        {
            try{
                JSONArray array = result.getJSONArray("data");

                if (array != null ) {
                    for (int i = 0; i < array.length(); i++) {
                        String taskId = array.getString(i);
                        if(!TextUtils.isEmpty(taskId))
                        {
                            if(!taskList.contains(taskId))
                                taskList.add(taskId);
                        }
                    }
                }
                bSucc = true;
            }catch (Exception e){
                e.printStackTrace();
                stringBuffer.append("getRevokeTask error: " + e.getMessage());
            }
        }
        return bSucc;
    }

    /**
     * A missing or empty "data" array is a success with an empty list. If any element fails to
     * parse, the call returns false, but the roles added before that element remain in the list.
     */
    public boolean getRoleList(List<RoleEntity> roleList, StringBuffer err)
    {
        boolean bSucc = false;
        err.setLength(0);
        roleList.clear();

        //返回的结果以字符串的形式存储于result中
        GwJSONObject result = new GwJSONObject();
        //获取域名参数
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = "/role/getRoleList.json";

        //向服务器发送请求，并获取返回数据，判断是否成功
        if (SendToServer_Get_Thread(hc, result, err)) {
            JSONArray array = result.getJSONArray("data");

            if (array != null && array.length() != 0) {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject obj = null;

                            obj = new GwJSONObject(array.getJSONObject(i));

                        RoleEntity newRole = new RoleEntity();
                        newRole.id =  obj.getString("id","null", "");
                        newRole.name = obj.getString("name","null", "");
                        newRole.desc = obj.getString("desc","null", "");
                        newRole.tag = obj.getString("tag","null", "");
                        roleList.add(newRole);
                    }
                    bSucc = true;
                }
                catch(Exception e){
                    err.append(e.toString());
                }
            }
            else
            {
                bSucc = true;
            }


        }
        return bSucc;
    }

    //session存放在全局变量中，按url前缀区分
    public String getSession()
    {
        if(MAP_SESSION.containsKey(getUrlPrefix()))
            return MAP_SESSION.get(getUrlPrefix());
        else
            return "";
    }

    /**
     * Unlike the other methods, this one never clears shrGalList, so each call appends to whatever
     * the caller already holds. page and rows go into the GET query string.
     */
    public boolean getSharedGalleryList(List<Gallery> shrGalList,int page, int rows, StringBuffer err)
    {
        boolean bSucc = false;
        err.setLength(0);
        String strData = String.format("page=%s&rows=%s", page, rows);

        //返回的结果以字符串的形式存储于result中
        GwJSONObject result = new GwJSONObject();
        //获取域名参数
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = "/share/getShareList.action?"+strData;

        //向服务器发送请求，并获取返回数据，判断是否成功
        if (SendToServer_Get_Thread(hc, result, err)) {
            JSONArray array = result.getJSONArray("rows");

            if (array != null) {
                for(int i = 0; i < array.length(); i ++){
                    try {
                        GwJSONObject obj = new GwJSONObject(array.getJSONObject(i));
                        Gallery newGall = new Gallery();
                        newGall.setId(obj.getString("id"));
                        newGall.setName(obj.getString("name"));
                        newGall.setCreatTime(obj.getString("createtime"));
                        newGall.setType(obj.getString("type"));
                        newGall.setDesc(obj.getString("desc"));
                        newGall.setShape(obj.getString("shape"));
                        newGall.setCloudId(obj.getString("cloudId"));
                        newGall.setVipCloudId(obj.getString("vipCloudId"));
                        newGall.setRequestId(obj.getString("requestid"));
                        // Only the value 1 maps to true. 0, 2 or any other number gives false for
                        // both isCollect and isDeleted.
                        newGall.setCollect(obj.getInt("isCollect") == 1);
                        newGall.setDel(obj.getInt("isDeleted") == 1);
                        newGall.setLon(obj.getDouble("lon"));
                        newGall.setLat(obj.getDouble("lat"));
                        shrGalList.add(newGall);
                    }
                    catch (JSONException e)
                    {
                        err.append("getSharedGalleryList:解析后台返回数据rows失败："+e.toString());
                        // The first element that fails to parse ends the call with false, and
                        // galleries added before it stay in the list.
                        return bSucc;
                    }
                }
            }
            bSucc = true;
        }
        return bSucc;
    }

    /**
     * Fetches system notices with an empty POST body. Every message gets type 1, whatever the
     * server sends.
     */
    public boolean getSystemMessageFromServer(List<PubDef.GwMessage> sysMsgList, StringBuffer err)
    {
        boolean bSucc = false;
        err.setLength(0);
        sysMsgList.clear();

        //返回的结果以字符串的形式存储于result中
        GwJSONObject result = new GwJSONObject();
        //获取域名参数
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = "/notice/findSysNotices.action";

        //向服务器发送请求，并获取返回数据，判断是否成功
        if (SendToServer_Post_Thread(hc, "", result, err)) {
            try{
                JSONArray array = result.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject jsonObj = new GwJSONObject( array.getJSONObject(i));
                        if( jsonObj == null )
                            continue;

                        PubDef.GwMessage msg = new PubDef.GwMessage();
                        msg.id = jsonObj.getString("id","null", "");
                        msg.title = jsonObj.getString("title","null", "");
                        msg.content = jsonObj.getString("content","null", "");
                        msg.time = jsonObj.getString("sendDate","null", "");
                        msg.type = 1;

                        sysMsgList.add(msg);
                    }
                }
                bSucc = true;
            }catch (Exception e){
                e.printStackTrace();
                err.append("getSystemMessageFromServer error: " + e.getMessage());
                Log.e("haha", err.toString());
            }
        }
        return bSucc;
    }

    /**
     * A null list is rejected with a message, not replaced, so results always reach the caller's
     * list. Empty "data" is a success with an empty list.
     */
    public boolean getTaskBizList(List<TaskBiz> bizList, StringBuffer stringBuffer) {
        boolean success = false;
        stringBuffer.setLength(0);
        if (bizList == null) {
            stringBuffer.append("getTaskBizList bizList cannot be null");
            return success;
        }
        bizList.clear();

        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = "/mywork/getBizList.action";

        GwJSONObject result = new GwJSONObject();
        if (SendToServer_Get_Thread(hc, result, stringBuffer)) {
            try {
                String data = result.getString("data", "null", "");
                if (!TextUtils.isEmpty(data)) {
                    // fastjson binds the array through TaskBizListNetBean's data property, so the
                    // bare array text is wrapped first. For example, [{"id":"a"}] becomes
                    // {"data":[{"id":"a"}]}. data must therefore be raw JSON array text, or
                    // parsing throws.
                    String parseJsonData = "{\"data\":" + data + "}";
                    TaskBizListNetBean bizListNetBean = com.alibaba.fastjson.JSONObject.parseObject(parseJsonData, TaskBizListNetBean.class);
                    if (bizListNetBean != null) {
                        List<TaskBiz> localBizList = bizListNetBean.getData();
                        if (CollectionUtil.isNotEmpty(localBizList)) {
                            bizList.addAll(localBizList);
                        }
                    }
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                stringBuffer.append("getTaskBizList error: " + e.getMessage());
                success = false;
            }
        }

        return success;
    }

    /**
     * Fetches business notices for one bizId sent after timestamp. Every message gets type 3, and
     * count and taskMode are read straight from each element.
     */
    public boolean getTaskMessageByBizIdAndTime(String taskBizId, long timestamp, List<PubDef.GwMessage> taskMsgList, StringBuffer err) {
        boolean bSucc = false;
        err.setLength(0);
        if (taskMsgList == null) {
            taskMsgList = new ArrayList<>();
        } else {
            taskMsgList.clear();
        }

        //返回的结果以字符串的形式存储于result中
        GwJSONObject result = new GwJSONObject();
        //获取域名参数
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = String.format(Locale.getDefault(), "/taskNoticeNew/syncBizAll.json?bizId=%s&time=%d", taskBizId, timestamp);

        //向服务器发送请求，并获取返回数据，判断是否成功
        if (SendToServer_Get_Thread(hc, result, err)) {
            try {
                JSONArray array = result.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject jsonObj = new GwJSONObject(array.getJSONObject(i));
                        if (jsonObj == null)
                            continue;

                        PubDef.GwMessage msg = new PubDef.GwMessage();
                        msg.id = jsonObj.getString("id", "null", "");
                        msg.bizId = jsonObj.getString("bizId", "null", "");
                        msg.title = jsonObj.getString("title", "null", "");
                        msg.content = jsonObj.getString("content", "null", "");
                        msg.time = jsonObj.getString("senddate", "null", "");
                        msg.type = 3;
                        msg.data = jsonObj.getString("data", "null", "");
                        msg.action = jsonObj.getInt("action");
                        msg.count = jsonObj.getInt("count");
                        msg.taskMode = jsonObj.getInt("taskmode");
                        msg.isUpdate = msg.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE || msg.action == PubDef.ReformTaskMessageAction.ACTION_SUMMARY;//核实或汇总都是更新
                        // An assign counts as an update only when taskMode is 2. For example,
                        // ACTION_ASSIGN with taskMode 1 keeps isUpdate false.
                        if (msg.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN) {
                            if (msg.taskMode == 2) {//taskMode为2的分配也视为更新
                                msg.isUpdate = true;
                            }
                        }
                        if (msg.count == 0) {//数量为0时按1计
                            msg.count = 1;
                        }
                        taskMsgList.add(msg);
                    }
                }
                bSucc = true;
            } catch (Exception e) {
                e.printStackTrace();
                err.append("getTaskMessageByTime error: ").append(e.getMessage());
            }
        }
        return bSucc;
    }

    /**
     * Older notice endpoint for one bizId after timestamp. Here type comes from the reply, while
     * count, isUpdate and taskMode come from the optional "addition" string, which carries JSON
     * embedded as text.
     */
    public boolean getTaskMessageByIdAndTime(String taskId, long timestamp, List<PubDef.GwMessage> taskMsgList, StringBuffer err) {
        boolean bSucc = false;
        err.setLength(0);
        if(taskMsgList == null)
        {
            taskMsgList = new ArrayList<>();
        }
        else
        {
            taskMsgList.clear();
        }

        //返回的结果以字符串的形式存储于result中
        GwJSONObject result = new GwJSONObject();
        //获取域名参数
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = String.format(Locale.getDefault(), "/notice/findTaskNoticesBySendTime.action?bizId=%s&time=%d", taskId, timestamp);

        //向服务器发送请求，并获取返回数据，判断是否成功
        if (SendToServer_Get_Thread(hc, result, err)) {
            try{
                JSONArray array = result.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject jsonObj = new GwJSONObject( array.getJSONObject(i));
                        if( jsonObj == null )
                            continue;

                        PubDef.GwMessage msg = new PubDef.GwMessage();
                        msg.id = jsonObj.getString("id","null", "");
                        msg.title = jsonObj.getString("title","null", "");
                        msg.content = jsonObj.getString("content","null", "");
                        msg.time = jsonObj.getString("sendTime","null", "");
                        msg.type = jsonObj.getInt("type");
                        msg.data = jsonObj.getString("data","null", "");
                        msg.action = jsonObj.getInt("action");
                        msg.areaCode = jsonObj.getString("region", "null", "");
                        msg.taskOrigType = jsonObj.getInt("oriType");
                        msg.taskOrigId = jsonObj.getString("oriId", "null", "");
                        msg.bizId = jsonObj.getString("bizId", "null", "");

                        if(jsonObj.has("userData")){
                            //这里开启过滤，将反斜杠干掉
                            msg.userData = jsonObj.getString("userData", "null", "").replace("\\","").replace("\"[","[").replace("]\"","]");
                        }

                        if (jsonObj.has("addition")){
                            String additionStr = jsonObj.getString("addition","null", "");
                            if(!TextUtils.isEmpty(additionStr)){
                                //处理特殊字符
                                additionStr = additionStr.replace("\\","").replace("\\{","{").replace("}\\","}");
                                JSONObject additionJsonObj = new JSONObject(additionStr);
                                if (additionJsonObj != null && additionJsonObj.has("count")) {//数量
                                    msg.count = additionJsonObj.getInt("count");
                                }
                                if (additionJsonObj != null && additionJsonObj.has("addOrUpdate")) {//是否更新
                                    // Only "UPDATE", in any letter case, sets isUpdate true. Any
                                    // other value sets it false. When the key is absent, isUpdate
                                    // keeps its initial value.
                                    msg.isUpdate = "UPDATE".equalsIgnoreCase(additionJsonObj.getString("addOrUpdate"));
                                }
                                if (additionJsonObj != null && additionJsonObj.has("taskMode")) {//任务模式
                                    msg.taskMode = additionJsonObj.getInt("taskMode");
                                }
                            }
                        }

                        // If addition gives no count, count keeps its initial value, and a 0 here
                        // is raised to 1.
                        if (msg.count == 0) {//数量为0时按1计
                            msg.count = 1;
                        }

                        taskMsgList.add(msg);
                    }
                }
                bSucc = true;
            }catch (Exception e){
                e.printStackTrace();
                err.append("getTaskMessageByIdAndTime error: ").append(e.getMessage());
            }
        }
        return bSucc;
    }

    /**
     * Same parsing rules as getTaskMessageByBizIdAndTime, but covering all businesses from
     * timestamp on.
     */
    public boolean getTaskMessageByTime(long timestamp, List<PubDef.GwMessage> taskMsgList, StringBuffer err)
    {
        boolean bSucc = false;
        err.setLength(0);
        if(taskMsgList == null)
        {
            taskMsgList = new ArrayList<>();
        }
        else
        {
            taskMsgList.clear();
        }

        //返回的结果以字符串的形式存储于result中
        GwJSONObject result = new GwJSONObject();
        //获取域名参数
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = String.format(Locale.getDefault(), "/taskNoticeNew/getTaskNoticeNewList.json?time=%d", timestamp);

        //向服务器发送请求，并获取返回数据，判断是否成功
        if (SendToServer_Get_Thread(hc, result, err)) {
            try{
                JSONArray array = result.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject jsonObj = new GwJSONObject( array.getJSONObject(i));
                        if( jsonObj == null )
                            continue;

                        PubDef.GwMessage msg = new PubDef.GwMessage();
                        msg.id = jsonObj.getString("id","null", "");
                        msg.bizId = jsonObj.getString("bizId","null", "");
                        msg.title = jsonObj.getString("title","null", "");
                        msg.content = jsonObj.getString("content","null", "");
                        msg.time = jsonObj.getString("senddate","null", "");
                        msg.type = 3;
                        msg.data = jsonObj.getString("data","null", "");
                        msg.action = jsonObj.getInt("action");
                        msg.count = jsonObj.getInt("count");
                        msg.taskMode = jsonObj.getInt("taskmode");
                        msg.isUpdate = msg.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE || msg.action == PubDef.ReformTaskMessageAction.ACTION_SUMMARY;//核实或汇总都是更新
                        if (msg.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN) {
                            if (msg.taskMode == 2) {//taskMode为2的分配也视为更新
                                msg.isUpdate = true;
                            }
                        }
                        if (msg.count == 0) {//数量为0时按1计
                            msg.count = 1;
                        }
                        taskMsgList.add(msg);
                    }
                }
                bSucc = true;
            }catch (Exception e){
                e.printStackTrace();
                err.append("getTaskMessageByTime error: ").append(e.getMessage());
            }
        }
        return bSucc;
    }

    /**
     * Unlike the time-based variants, this method leaves count, isUpdate and taskMode untouched.
     * Only userData gets the backslash and quote clean-up.
     */
    public boolean getTaskMessageFromServer(List<PubDef.GwMessage> taskMsgList, StringBuffer err) {

        boolean bSucc = false;
        err.setLength(0);
        taskMsgList.clear();

        //返回的结果以字符串的形式存储于result中
        GwJSONObject result = new GwJSONObject();
        //获取域名参数
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = "/notice/findTaskNotices.action";

        //向服务器发送请求，并获取返回数据，判断是否成功
        if (SendToServer_Post_Thread(hc, "", result, err)) {
            try{
                JSONArray array = result.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject jsonObj = new GwJSONObject( array.getJSONObject(i));
                        if( jsonObj == null )
                            continue;

                        PubDef.GwMessage msg = new PubDef.GwMessage();
                        msg.id = jsonObj.getString("id","null", "");
                        msg.title = jsonObj.getString("title","null", "");
                        msg.content = jsonObj.getString("content","null", "");
                        msg.time = jsonObj.getString("sendTime","null", "");
                        msg.type = jsonObj.getInt("type");
                        msg.data = jsonObj.getString("data","null", "");
                        msg.action = jsonObj.getInt("action");
                        msg.areaCode = jsonObj.getString("region", "null", "");
                        msg.taskOrigType = jsonObj.getInt("oriType");
                        msg.taskOrigId = jsonObj.getString("oriId", "null", "");
                        msg.bizId = jsonObj.getString("bizId", "null", "");

                        if(jsonObj.has("userData")){
                            msg.userData = jsonObj.getString("userData").replace("\\","").replace("\"[","[").replace("]\"","]");
                        }

                        taskMsgList.add(msg);
                    }
                }
                bSucc = true;
            }catch (Exception e){
                e.printStackTrace();
                err.append("getTaskMessageFromServer error: " + e.getMessage());
                Log.e("haha", err.toString());
            }
        }
        return bSucc;
    }

    /**
     * Loads task definitions from the layer config. A missing or empty "data" array is a success
     * with an empty list. If any element fails to parse, the call returns false, and tasks added
     * before it remain in the list.
     */
    public boolean getTasks(List<Task> taskList, StringBuffer err)
    {
        boolean bSucc = false;
        err.setLength(0);
        taskList.clear();

        //返回的结果以字符串的形式存储于result中
        GwJSONObject result = new GwJSONObject();
        //获取域名参数
        NetworkUtil.HttpConfig hc = new NetworkUtil.HttpConfig();
        hc.strUrl = "/config/getLayerValue.json";

        //向服务器发送请求，并获取返回数据，判断是否成功
        if (SendToServer_Get_Thread(hc, result, err)) {
            JSONArray array = result.getJSONArray("data");

            if (array != null && array.length() != 0) {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject obj = null;

                            obj = new GwJSONObject(array.getJSONObject(i));

                        Task newTask = new Task();
                        newTask.setCode(obj.getString("code","null", ""));
                        newTask.setName(obj.getString("name","null", ""));
                        newTask.setStartTime(obj.getString("startTime","null", ""));
                        newTask.setEndTime(obj.getString("endTime","null", ""));
                        newTask.setTaskRequirement(obj.getString("taskRequirement","null", ""));
                        taskList.add(newTask);
                    }
                    bSucc = true;
                }
                catch(Exception e){
                    err.append(e.toString());

                }

            }
            else
            {
                bSucc = true;
            }
        }
        return bSucc;

    }

}
