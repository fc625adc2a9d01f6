package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryDetail;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method clears errDesc first, fills a caller-supplied output, and returns true only
 * when the server call and parsing succeed. mContext is used for database lookups, preferences and
 * the application object.
 */
public class SurveyLogic {

    private Context mContext;

    // 根据ID获取云查询结果
    public CloudService getCloudResultById(String cloudId, StringBuffer errDesc){
        if (errDesc != null)
            errDesc.setLength(0);

        CloudService cloudService = null;

        if (TextUtils.isEmpty(cloudId)) {
            errDesc.append("getCloudResultById cloudId cannot be null");
        }
        else {
            String strJsonData = null;
            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
            strJsonData = String.format(Locale.getDefault(),
                    "cloudId=%s", cloudId);
            GwJSONObject gwJSONObject = new GwJSONObject();
            httpConfig.strUrl = "/cloudQuery/queryById.action";
            if (true == SendToServer_Post_Thread(httpConfig, strJsonData, gwJSONObject, errDesc)) {

                cloudService = new CloudService();
                JSONArray rows = gwJSONObject.getJSONArray("rows");

                if (rows != null && 0 < rows.length()) {
                    try {
                        JSONObject jsonObj = rows.getJSONObject(0);


                        cloudService.url = StringUtil.getString(jsonObj.getString("result"), "null", "");
                        cloudService.regionCode = StringUtil.getString(jsonObj.getString("xzqdm"), "null", "");
                        if (!TextUtils.isEmpty(cloudService.regionCode)) {
                            PubDef.CountyInfo tmpCountyInfo = new PubDef.CountyInfo();
                            if (UserDbManager.getInstance(mContext).getCountyNameByCode(cloudService.regionCode, tmpCountyInfo, errDesc)) {
                                cloudService.regionName = tmpCountyInfo.name;
                            }
                        }
                        String param = jsonObj.getString("param");
                        JSONObject jsonObject = new JSONObject(param);
                        cloudService.id = StringUtil.getString(jsonObject.getString("id"), "null", "");
                        if(jsonObj.has("num")){
                            cloudService.bh = StringUtil.getString(jsonObj.getString("num"), "null", "");
                        }
                        String relId = StringUtil.getString(jsonObj.getString("relId"), "null", "");
                        // A relId equal to the record's own id means it has no parent, so parentId
                        // keeps its default. Unlike the list query, no "-1" marker is written
                        // here.
                        if (!relId.equals(cloudService.id)) {
                            cloudService.parentId = relId;
                        }
                        cloudService.nodeId = StringUtil.getString(jsonObj.getString("nodeId"), "null", "");
                        cloudService.requestId = StringUtil.getString(jsonObj.getString("requestId"), "null", "");
                        cloudService.tag = StringUtil.getString(jsonObj.getString("tag"), "null", "");
                        cloudService.mj = StringUtil.getDouble(jsonObject.getString("mj"), 0d);
                        cloudService.picWidth = StringUtil.getInt(jsonObject.getString("width"), 0);
                        cloudService.picHeight = StringUtil.getInt(jsonObject.getString("height"), 0);
                        cloudService.analyzeType_exchange = StringUtil.getString(jsonObject.getString("analyzetype"), "null", "");
                        // Geometry source order is sourceRange, then range2000, then range. Only
                        // the first key present is used, and shape is derived from that WKT.
                        if (jsonObject.has("sourceRange"))
                            cloudService.wkt = StringUtil.getString(jsonObject.getString("sourceRange"), "null", "");
                        else if (jsonObject.has("range2000"))
                            cloudService.wkt = StringUtil.getString(jsonObject.getString("range2000"), "null", "");
                        else
                            cloudService.wkt = StringUtil.getString(jsonObject.getString("range"), "null", "");
                        cloudService.shape = GeometryUtil.getWkbFromWkt(cloudService.wkt);
                        // The centre is read only when both lat and lon are present; otherwise
                        // both fields keep their defaults.
                        if(jsonObject.has("lat") && jsonObject.has("lon")) {
                            cloudService.centerLat = StringUtil.getDouble(jsonObject.getString("lat"), 0d);
                            cloudService.centerLon = StringUtil.getDouble(jsonObject.getString("lon"), 0d);
                        }
                        cloudService.requestTime = StringUtil.getString(jsonObj.getString("querytime"), "null", "");
                        cloudService.resultTime = StringUtil.getString(jsonObj.getString("replyTime"), "null", "");

                        // A missing or non-integer type stays 0 and maps to Normal. 1 maps to Wy
                        // and 2 maps to Gallery.
                        int type = 0;
                        try{
                            type = jsonObj.getInt("type");
                        }
                        catch (Exception e){}
                        if(type == 1){
                            cloudService.mod = CloudMod.Wy.getValue();
                        }
                        else if(type == 2){
                            cloudService.mod = CloudMod.Gallery.getValue();
                        }
                        else{
                            cloudService.mod = CloudMod.Normal.getValue();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errDesc.append("解析后台返回数据rows失败：" + e.toString());
                        return null;
                    }
                }

                // Null is returned unless an id was parsed. This includes the case where rows is
                // empty, because the id is never assigned then.
                if(TextUtils.isEmpty(cloudService.id))
                    cloudService = null;
            }
        }

        return cloudService;
    }

    /**
     * Fills cloudServices with every record for a request id, deriving the parent link, requestId
     * and tag for each record.
     */
    public boolean getCloudServicesByRequestId(String requestId, final List<CloudService> cloudServices, StringBuffer errDesc){
        boolean bState = false;

        errDesc.setLength(0);

        // With a null requestId or list, nothing is sent and false is returned with errDesc empty.
        if(requestId != null && cloudServices != null) {
            cloudServices.clear();

            String strJsonData = null;
            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();

            strJsonData = String.format(Locale.getDefault(),
                    "requestId=%s", requestId);

            httpConfig.strUrl = "/cloudQuery/getCloudQuerysByRequestId.action";

            GwJSONObject gwJSONObject = new GwJSONObject();
            if (SendToServer_Post_Thread(httpConfig, strJsonData, gwJSONObject, errDesc)) {
                try {
                    JSONArray jsonArray = gwJSONObject.getJSONArray("data");
                    // An empty or absent data array is still a success and leaves cloudServices
                    // empty.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_BatID = jsonArray.getJSONObject(i);

                            if (json_BatID != null) {
                                GwJSONObject oneObject = new GwJSONObject(json_BatID);
                                CloudService cloudService = new CloudService();
                                cloudService.id = StringUtil.getString(oneObject.getString("id"), "null", "");
                                if (!TextUtils.isEmpty(StringUtil.getString(oneObject.getString("num"), "null", ""))) {
                                    cloudService.bh = StringUtil.getString(oneObject.getString("num"), "null", "");
                                }
                                cloudService.locationName = StringUtil.getString(oneObject.getString("name"), "null", "");
                                cloudService.regionCode = StringUtil.getString(oneObject.getString("xzqdm"), "null", "");
                                if(!TextUtils.isEmpty(cloudService.regionCode)) {
                                    PubDef.CountyInfo tmpCountyInfo = new PubDef.CountyInfo();
                                    // errDesc is passed to the county lookup, so it may hold text
                                    // even when this method returns true.
                                    if(UserDbManager.getInstance(mContext).getCountyNameByCode(cloudService.regionCode, tmpCountyInfo, errDesc)){
                                        cloudService.regionName = tmpCountyInfo.name;
                                    }
                                }

                                cloudService.requestTime = StringUtil.getString(oneObject.getString("querytime"), "null", "");
                                cloudService.resultTime = StringUtil.getString(oneObject.getString("replyTime"), "null", "");
                                cloudService.url = StringUtil.getString(oneObject.getString("result"), "null", "");
                                String relId = StringUtil.getString(oneObject.getString("relId"), "null", "");
                                // parentId is always set here. It is "-1" when relId is empty or
                                // equal to the record's own id, so the requestId fallback below
                                // can tell top-level records from children.
                                if (!TextUtils.isEmpty(relId)) {
                                    if(!relId.equals(cloudService.id))
                                        cloudService.parentId = relId;
                                    else
                                        cloudService.parentId = "-1";
                                }else
                                {
                                    cloudService.parentId = "-1";
                                }
                                cloudService.nodeId = StringUtil.getString(oneObject.getString("nodeId"), "null", "");
                                cloudService.requestId = StringUtil.getString(oneObject.getString("requestId"), "null", "");
                                cloudService.tag = StringUtil.getString(oneObject.getString("tag"), "null", "");
                                // When the server gives no requestId, it is derived from the
                                // parent link. A top-level record (parentId "-1") uses its own id
                                // and is tagged 基础查询; a child uses its parent's id and is tagged
                                // 高级查询.
                                if(TextUtils.isEmpty(cloudService.requestId)){
                                    if("-1".equals(cloudService.parentId)) {
                                        cloudService.requestId = cloudService.id;
                                        cloudService.tag = "基础查询";
                                    }else{
                                        cloudService.requestId = cloudService.parentId;
                                        cloudService.tag = "高级查询";
                                    }

                                }
                                String param = oneObject.getString("param");
                                JSONObject jSONObject = new JSONObject(param);
                                GwJSONObject gwjSONObject_param = new GwJSONObject(jSONObject);

                                cloudService.mj = StringUtil.getDouble(gwjSONObject_param.getString("mj"), 0d);
                                cloudService.picWidth = StringUtil.getInt(gwjSONObject_param.getString("width"), 0);
                                cloudService.picHeight = StringUtil.getInt(gwjSONObject_param.getString("height"), 0);
                                cloudService.analyzeType_exchange = StringUtil.getString(gwjSONObject_param.getString("analyzetype"), "null", "");
                                cloudService.analyzeType_choose = StringUtil.getString(gwjSONObject_param.getString("anlysedisplay"), "null", "");
                                if (gwjSONObject_param.has("sourceRange"))
                                    cloudService.wkt = StringUtil.getString(gwjSONObject_param.getString("sourceRange"), "null", "");
                                else if(gwjSONObject_param.has("range2000"))
                                    cloudService.wkt = StringUtil.getString(gwjSONObject_param.getString("range2000"), "null", "");
                                else
                                    cloudService.wkt = StringUtil.getString(gwjSONObject_param.getString("range"), "null", "");
                                cloudService.shape = GeometryUtil.getWkbFromWkt(cloudService.wkt);
                                if(gwjSONObject_param.has("lat") && gwjSONObject_param.has("lon")) {
                                    cloudService.centerLat = StringUtil.getDouble(gwjSONObject_param.getString("lat"), 0d);
                                    cloudService.centerLon = StringUtil.getDouble(gwjSONObject_param.getString("lon"), 0d);
                                }
                                if(gwjSONObject_param.has("missionId")){
                                    cloudService.missionId = StringUtil.getString(gwjSONObject_param.getString("missionId"), "null", "");
                                }
                                cloudServices.add(cloudService);
                            }
                        }

                        bState = true;
                    }
                    else{
                        bState = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errDesc.append("getFlyResultsByGalleryId error: " + e.getMessage());
                }
            }
        }

        return bState;
    }

    /**
     * Fetches task details for taskId id and tbId. The result goes into taskDczfTb when id is "6",
     * otherwise into map as raw key/value strings.
     */
    public boolean getCloudTaskInfo(final String id, final String tbId, final TaskDczfTb taskDczfTb, final Map<String, String> map, StringBuffer errDesc) {
            boolean state = false;
            errDesc.setLength(0);
            GwJSONObject paramJSONObj = new GwJSONObject();

            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
            // Connect and read timeouts are both 30 000 ms (1000 × 30).
            httpConfig.iConnTimeOut = 1000 * 30;
            httpConfig.iReadTimeOut = 1000 * 30;
            httpConfig.strUrl = String.format(Locale.getDefault(),
                    "/myDailyTask/getTaskInfo.action" +"?taskId=%s&tbId=%s",
                    id,
                    tbId);

            if(SendToServer_Get_Thread(httpConfig, paramJSONObj, errDesc)){
                try {
                    String result = paramJSONObj.getString("data", "null", "");

                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only task id "6" fills taskDczfTb; every other id fills map. The branch
                        // that is not taken leaves its output untouched, and the map is not
                        // cleared before keys are added.
                        if("6".equals(id)){
                            boolean flag = true;

                            taskDczfTb.setId(tbId);
                            taskDczfTb.setPrjid(StringUtil.getString(jsonObject.getString("prjId"), "null", ""));
                            taskDczfTb.setBizid(id);
                            taskDczfTb.setShape(StringUtil.getString(jsonObject.getString("shape"), "null", ""));
                            taskDczfTb.setShape1(StringUtil.getString(jsonObject.getString("shape1"), "null", ""));
                            taskDczfTb.setMj(StringUtil.getString(jsonObject.getString("mj"), "null", ""));
                            taskDczfTb.setCreatTime(StringUtil.getString(jsonObject.getString("createtime"), "null", ""));
                            taskDczfTb.setOutDescBefore(StringUtil.getString(jsonObject.getString("mszzq"), "null", ""));
                            taskDczfTb.setOutDateBefore(StringUtil.getString(jsonObject.getString("timezzq"), "null", ""));
                            taskDczfTb.setOutDescAfter(StringUtil.getString(jsonObject.getString("mszzh"), "null", ""));
                            taskDczfTb.setOutDateAfter(StringUtil.getString(jsonObject.getString("timezzh"), "null", ""));
                            taskDczfTb.setRequestId(StringUtil.getString(jsonObject.getString("requestId"), "null", ""));
                            if(TextUtils.isEmpty(taskDczfTb.getOutDescBefore()) && TextUtils.isEmpty(taskDczfTb.getOutDateBefore()) && TextUtils.isEmpty(taskDczfTb.getOutDescAfter()) && TextUtils.isEmpty(taskDczfTb.getOutDateAfter())){
                                flag = false;
                            }
                        }
                        else {
                            Iterator<String> it = jsonObject.keys();

                            // f_id is left out of the emptiness check. A record whose only
                            // non-empty value is f_id clears the map, so the caller sees no task
                            // info.
                            boolean isAllValueEmpty = true;
                            while (it.hasNext()) {
                                // 获得key
                                String key = it.next();
                                String value = StringUtil.getString(jsonObject.getString(key), "null", "");

                                map.put(key, value);
                                if (!key.equals("f_id") && !TextUtils.isEmpty(StringUtil.getString(value, "null", ""))) {
                                    isAllValueEmpty = false;
                                }
                            }
                            if(isAllValueEmpty){
                                map.clear();
                            }
                        }
                    } else {
                        // Empty data still counts as success, with an empty map.
                        map.clear();
                    }
                    state = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    errDesc.append("getCloudTaskInfo error: ").append(e.getMessage());
                }
            }

            return state;
    }


    /*****************************************
     * 获取同事及领导（不限制）
     * @param orgId 机构id
     * @param orgs 返回结果
     */
    public boolean getColleaguesOfNotUsed(String orgId, List<Personal> orgs, StringBuffer errDesc) {

        boolean result = false;
        errDesc.setLength(0);

        orgs.clear();

        GwJSONObject gwJSONObject = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // Only the first page of up to 99 colleagues is requested, with an empty keyword.
        httpConfig.strUrl = "/organization/getColleaguesOfNotUsed.json"
                + "?orgId=" + orgId + "&page=1&size=99&keyword=";

        if (SendToServer_Get_Thread(httpConfig, gwJSONObject, errDesc)) {
            JSONArray jsonArray = gwJSONObject.getJSONArray("rows");
            if (jsonArray != null) {
                for(int i = 0; i < jsonArray.length(); i++){
                    try {
                        GwJSONObject gw = new GwJSONObject(jsonArray.getJSONObject(i));
                        Personal personal = new Personal();
                        personal.setId(gw.getString("id"));
                        // The JSON "rname" fills setName and "name" fills setrName.
                        personal.setName(gw.getString("rname"));
                        personal.setSex(gw.getString("sex"));
                        personal.setrName(gw.getString("name"));
                        personal.setDepId(gw.getString("depId"));
                        personal.setDesc(gw.getString("desc"));
                        personal.setPost(gw.getString("post"));
                        personal.setPhone(gw.getString("phone"));
                        personal.setBusiness(gw.getString("business"));
                        personal.setAccid(gw.getString("accid"));
                        String imgUrl = StringUtil.getString(
                                gw.getString("imgUrl"), "null", "");
                        if(!TextUtils.isEmpty(imgUrl)) {
                            personal.setIconUrl("http://"+ ((SurveyApp) mContext.getApplicationContext()).getApplyOss().bucket + "." + ((SurveyApp) mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + imgUrl);
                        }
                        orgs.add(personal);
                    } catch (JSONException e) {
                        errDesc.append("getColleaguesOfNotUsed:" + "解析后台返回数据失败：" + e.toString());
                        // One malformed row ends the call with false. Rows already added remain in
                        // orgs.
                        return false;
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /*******************************************
     * 获取同事及领导（不限制）
     * @param orgs 返回结果
     */
    public boolean getColleaguesOfNotUsed(List<Personal> orgs, StringBuffer errDesc) {
        boolean result = false;
        errDesc.setLength(0);

        orgs.clear();

        GwJSONObject gwJSONObject = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/organization/getColleaguesOfNotUsedForApp.json";

        if (SendToServer_Get_Thread(httpConfig, gwJSONObject, errDesc)) {
            JSONArray jsonArray = gwJSONObject.getJSONArray("rows");
            if (jsonArray != null) {
                for(int i = 0; i < jsonArray.length(); i++){
                    try {
                        Personal personal = new Personal();
                        // This endpoint returns each row as an array with the id at index 0 and
                        // the name at index 1, not as an object.
                        JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                        personal.setId(jsonArray2.getString(0));
                        personal.setName(jsonArray2.getString(1));
                        orgs.add(personal);
                    } catch (JSONException e) {
                        errDesc.append("getColleaguesOfNotUsed: " + "解析后台返回数据失败：" + e.toString());
                        return false;
                    }
                }
            }
            result = true;
        }
        return result;
    }

    // 获取拍照配置，并缓存到本地
    public boolean getConfig( List<PhotoConfig> photoConfig, StringBuffer errDesc) {
        boolean state = false;
        errDesc.setLength(0);

        // A null list returns false without a request, leaving errDesc empty.
        if(photoConfig == null) {
            return false;
        }
        else{
            photoConfig.clear();
        }

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/config/getConfig.json" + "?key=" + "photoLimit" ;

        GwJSONObject gwJSONObject = new GwJSONObject();

        if (SendToServer_Get_Thread(httpConfig, gwJSONObject, errDesc)) {
            try {
                String jsonStr = gwJSONObject.getString("data", "");
                // The payload arrives as a JSON string whose array items are quoted and escaped
                // objects, so the quotes around each object are dropped and the escaped quotes
                // restored. For example, "\"{\\\"a\\\":1}\"" becomes {"a":1}. The \r, \n and \t
                // removals take out the two-character escape sequences, not real control
                // characters.
                String changeStr1 = jsonStr.replace("\"{", "{");
                String changeStr2 = changeStr1.replace("}\"", "}");
                String changeStr3 = changeStr2.replace("\\\"", "\"");
                String changeStr4 = changeStr3.replace("\\r", "");
                String changeStr5 = changeStr4.replace("\\n", "");
                String changeStr6 = changeStr5.replace("\\t", "");
                // The cleaned text is written to the "user" preferences before parsing, so it is
                // cached even when the parse below throws and the method returns false.
                SharedPrefrencesUtil.saveData(mContext, "user", "photoConfigs", changeStr6);
                JSONArray jsonArray = new JSONArray(changeStr6);

                if (jsonArray != null && jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++){ {
                        String jsonstr = jsonArray.getString(i);
                        if(!TextUtils.isEmpty(jsonstr)) {
                            // Each array item is parsed with fastjson into a PhotoConfig. Empty
                            // items and null results are skipped.
                            PhotoConfig pc = com.alibaba.fastjson.JSONObject.parseObject(jsonstr,PhotoConfig.class);
                            if (pc != null) {
                                photoConfig.add(pc);
                            }
                        }
                    }
                    }
                }
                state = true;
            } catch (Exception e) {
                e.printStackTrace();
                errDesc.append("getConfig error: ").append(e.getMessage());
            }
        }

        return state;
    }
    // 任务管理获取dburl
    public boolean getConfigTaskDbUrlById(String bizId, final StringBuffer dbUrl, final StringBuffer version, StringBuffer errDesc) {
        boolean state = false;
        errDesc.setLength(0);

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/taskManager/getTaskDbUrl.action" + "?bizId=" + bizId ;

        GwJSONObject gwJSONObject = new GwJSONObject();

        if (SendToServer_Get_Thread(httpConfig, gwJSONObject, errDesc)) {
            try {
                JSONObject data = gwJSONObject.getJSONObject("data");
                if(data != null) {
                    // Values are appended to the caller's buffers without clearing them first. A
                    // missing "data" object still returns true with the buffers untouched.
                    dbUrl.append(data.getString("dburl"));
                    version.append(data.getString("version"));
                }
                state = true;
            } catch (Exception e) {
                e.printStackTrace();
                errDesc.append("getConfigTaskDbUrlById error: ").append(e.getMessage());
            }
        }

        return state;
    }

    // 任务管理获取多个任务的dburl
    public boolean getConfigTaskDbUrls(String bizIds, List<PubDef.GwMessage> taskDbs, StringBuffer errDesc) {
        boolean state = false;
        errDesc.setLength(0);

        if(taskDbs == null){
            taskDbs = new ArrayList<PubDef.GwMessage>();
        }else {
            taskDbs.clear();
        }

        GwJSONObject gwJSONObject = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/taskManager/getTaskDbUrlsByBizIds.action" + "?bizIds=" + bizIds;

        if (SendToServer_Get_Thread(httpConfig, gwJSONObject, errDesc)) {
            try {
                JSONArray jsonArray = gwJSONObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    PubDef.GwMessage gwMessage = new PubDef.GwMessage();
                    // Each element must be a JSON object with bizId and dbUrl. A missing key or
                    // other element type throws, and the method returns false with the entries
                    // read so far kept.
                    JSONObject data = (JSONObject) jsonArray.get(i);
                    gwMessage.bizId = data.getString("bizId");
                    gwMessage.data = data.getString("dbUrl");
                    taskDbs.add(gwMessage);
                }
                state = true;
            } catch (Exception e) {
                e.printStackTrace();
                errDesc.append("getConfigTaskDbList error: ").append(e.getMessage());
            }
        }

        return state;
    }

    // 任务管理获取任务列表
    public boolean getConfigTaskList(List<LownerConfigInfo> configTaskList, StringBuffer errDesc) {
        boolean state = false;
        errDesc.setLength(0);

        if(configTaskList == null) {
            errDesc.append("getConfigTaskList list cannot be null");
        }
        else {
            configTaskList.clear();

            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
            httpConfig.strUrl = "/taskManager/getMyBizList.action";

            GwJSONObject gwJSONObject = new GwJSONObject();
            if (SendToServer_Get_Thread(httpConfig, gwJSONObject, errDesc)) {
                // The permission filter comes from the "task_permission" entry in the "user"
                // preferences, which is read only after a successful request.
                SharedPreferences user =  mContext.getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                String permission = user.getString("task_permission","");

                try {
                    String result = gwJSONObject.getString("data", "null", "");

                    // An empty data string is still a success with an empty list.
                    if (!TextUtils.isEmpty(result)) {
                        JSONArray jsonArray = new JSONArray(result);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            if (jsonObject != null) {
                                LownerConfigInfo configInfo = new LownerConfigInfo();
                                configInfo.lowerId = StringUtil.getString(jsonObject.getString("id"), "null", "");
                                configInfo.configTaskName = StringUtil.getString(jsonObject.getString("name"), "null", "");
                                // myCount defaults to 0. total and mode are set only when present,
                                // otherwise they keep their defaults.
                                configInfo.myTuban = StringUtil.getInt(jsonObject.getString("myCount"), 0);
                                if(jsonObject.has("total")) {
                                    configInfo.totolTuben = StringUtil.getInt(jsonObject.getString("total"), 0);
                                }
                                if(jsonObject.has("mode")) {
                                    configInfo.mode = StringUtil.getInt(jsonObject.getString("mode"), 0);
                                }
                                String busicode = StringUtil.getString(jsonObject.getString("busicode"), "null", "");
                                // A task is kept only if its id is non-empty and its busicode
                                // contains the stored permission. When no permission is stored,
                                // the empty string is contained in every busicode, so every task
                                // with an id passes.
                                if(!configInfo.lowerId.equals("") && busicode.contains(permission)){
                                    configTaskList.add(configInfo);
                                }
                            }
                        }

                        state = true;
                    }
                    else{
                        state = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errDesc.append("getConfigTaskList error: " + e.getMessage());
                }
            }
        }

        return state;
    }
    /**
     * @Description: 根据类型获取数据到List<QueryDetail>
     */
    public boolean getConservativelyList(List<QueryDetail> queryDetailList, String type, StringBuffer errDesc) {
        boolean bState = false;
        errDesc.setLength(0);

        // queryDetailList must not be null; it is cleared before the request, so a failed call
        // leaves it empty.
        queryDetailList.clear();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/zzzcqQuery/getConservativelyList.json" + "?type="+type;

        GwJSONObject gwJSONObject = new GwJSONObject();
        if (SendToServer_Get_Thread(httpConfig, gwJSONObject, errDesc)) {
            try {
                JSONArray array = gwJSONObject.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject tempJsonObject = new GwJSONObject(array.getJSONObject(i));

                        if (tempJsonObject.getJson() != null) {
                                QueryDetail tempQueryDetail = new QueryDetail();
                                tempQueryDetail.id = tempJsonObject.getString("id", "null", "");
                                // The JSON fields map across as follows: code gets zrbhqName, type
                                // gets xzqName, and name gets the JSON "code".
                                tempQueryDetail.code = tempJsonObject.getString("zrbhqName", "null", "");
                                tempQueryDetail.type = tempJsonObject.getString("xzqName", "null", "");
                                tempQueryDetail.name = tempJsonObject.getString("code", "null", "");
                                queryDetailList.add(tempQueryDetail);
                        }
                    }
                }
                bState = true;
            } catch (Exception e) {
                e.printStackTrace();
                errDesc.append(e.toString());
            }
        }

        return bState;
    }
}
