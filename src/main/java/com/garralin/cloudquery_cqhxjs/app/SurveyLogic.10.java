package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.netbean.TaskPrjListNetBean;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryCategory;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryGroup;
import com.garralin.cloudquery_cqhxjs.query.bean.ListResultSubItem;
import com.garralin.cloudquery_cqhxjs.query.bean.RecordItem;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Server query helpers. Each method runs one request and fills the caller's output arguments from
 * the JSON reply. When the request or the parsing fails, it returns false and puts a message in
 * errorInfo.
 */
public class SurveyLogic {

    private Context mContext;

    /**
     * 按请求ID从服务器查询图斑列表
     */
    public boolean getMapListByRequestId(List<QueryGroup> resultItemsList, String requestId, StringBuffer errorInfo) {
        // The outputs are reset first so nothing from an earlier call remains. If the reply has no
        // "data" rows, the method returns true with an empty list.
        errorInfo.setLength(0);
        resultItemsList.clear();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/ldlifeQuery/getMapListByRequestId.json?requestid=" + requestId;
        GwJSONObject gwJson = new GwJSONObject();
        if (!SendToServer_Get_Thread(config, gwJson, errorInfo)) return false;
        boolean result = true;
        try {
            JSONArray jsonArray = gwJson.getJSONArray("data");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return result;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                GwJSONObject jsonObject = new GwJSONObject(jsonArray.getJSONObject(i));
                if (jsonObject.getJson() == null) {
                    continue;
                }

                QueryGroup queryGroup = new QueryGroup();
                queryGroup.name = jsonObject.getString("name", "null", "");
                queryGroup.count = jsonObject.getString("total", "null", "");
                queryGroup.typeCode = jsonObject.getString("type", "null", "");

                JSONArray array = jsonObject.getJSONArray("subItem");
                if (array != null && array.length() > 0) {
                    for (int j = 0; j < array.length(); j++) {
                        ListResultSubItem pubCycleResultItem = new ListResultSubItem();
                        GwJSONObject itemJsonArray = new GwJSONObject(array.getJSONObject(j));
                        pubCycleResultItem.bh = itemJsonArray.getString("bh", "null", "");//图斑编号
                        pubCycleResultItem.id = itemJsonArray.getString("id", "null", "");
                        pubCycleResultItem.name = itemJsonArray.getString("name", "null", "");
                        pubCycleResultItem.region = itemJsonArray.getString("region", "null", "");
                        pubCycleResultItem.total = itemJsonArray.getInt("total");
                        pubCycleResultItem.state = itemJsonArray.getInt("state");

                        queryGroup.children.add(pubCycleResultItem);
                    }
                }
                // If a later row fails to parse, the groups already added stay in resultItemsList
                // even though the method returns false.
                resultItemsList.add(queryGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            errorInfo.append(e.toString());
        }

        return result;
    }


    /**
     * receiverPushId collects every non-empty replyId, each followed by a comma, e.g. "7,9,".
     * newQuestions is not cleared here, so it keeps the caller's text unless a message with data
     * overwrites it. A later message replaces an earlier one. surveyMissionIds collects ids from
     * every message, duplicates included.
     */
    public boolean getMessageFromServer(StringBuffer receiverPushId, StringBuffer newQuestions, List<String> surveyMissionIds, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        receiverPushId.setLength(0);
        surveyMissionIds.clear();
        List<PubDef.GwMessage> gwMessageList = new ArrayList<>();
        String param = "";
        GwJSONObject gwJson = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/notice/findNotices.action";
        if (!SendToServer_Post_Thread(config, param, gwJson, errorInfo))
            return false;

        try {

            JSONArray jsonArray = gwJson.getJSONArray("rows");

            for (int i = 0; i < jsonArray.length(); i++) {
                PubDef.GwMessage message = new PubDef.GwMessage();
                GwJSONObject gwObject = new GwJSONObject(jsonArray.getJSONObject(i));
                message.id = gwObject.getString("id");
                message.title = gwObject.getString("title");
                message.content = gwObject.getString("content");
                message.time = gwObject.getString("createTime");
                message.type = gwObject.getInt("type");
                message.replyId = gwObject.getString("replyId");
                message.areaCode = gwObject.getString("region");
                //将消息进行解析
                message.action = Integer.parseInt(gwObject.getString(("action")));
                message.data = gwObject.getString("data");

                if (!TextUtils.isEmpty(message.replyId)) {
                    //生成一个回复id的字符串
                    receiverPushId.append(message.replyId + ",");
                }
                if (!TextUtils.isEmpty(message.data)) {
                    if (message.action == PubDef.MessageAction.ACTION_TEXT.intValue() || message.action == PubDef.MessageAction.ACTION_APPLY_AREA.intValue() ||
                            message.action == PubDef.MessageAction.ACTION_REVOKE_AREA.intValue()
                    ) {
                        newQuestions.setLength(0);
                        // Text and area messages are reported as "action#content".
                        newQuestions.append(message.action + "#" + message.content);
                    } else if (message.action == PubDef.MessageAction.ACTION_TASK_DEL.intValue()) {

                        // Deletion messages carry one object in data, reported as
                        // "action#layerId#layerName".
                        GwJSONObject json = new GwJSONObject();
                        json.setJson(new JSONObject(message.data));
                        newQuestions.setLength(0);
                        newQuestions.append(message.action + "#" + json.getString("layerId") + "#" + json.getString("layerName"));
                    } else {
                        // Other actions may carry either an array or a single object. Any other
                        // JSON value leaves newQuestions as it was.
                        Object obj = new JSONTokener(message.data).nextValue();
                        if (obj instanceof JSONArray) {
                            JSONArray array = (JSONArray) obj;
                            newQuestions.setLength(0);
                            // Each array element appends its own "action#layerId#layerName" with
                            // no separator between entries.
                            for (int arrayI = 0; arrayI < array.length(); arrayI++) {
                                GwJSONObject json = new GwJSONObject();
                                json.setJson((JSONObject) array.get(arrayI));
                                newQuestions.append(message.action + "#" + json.getString("layerId") + "#" + json.getString("layerName"));
                                JSONArray data = json.getJSONArray("arr");
                                if (data != null) {
                                    for (int arr = 0; arr < data.length(); arr++) {
                                        String missionId = data.getString(arr);
                                        surveyMissionIds.add(missionId);
                                    }
                                }
                            }
                        } else if (obj instanceof JSONObject) {
                            GwJSONObject json = new GwJSONObject();
                            json.setJson((JSONObject) obj);
                            newQuestions.setLength(0);
                            newQuestions.append(message.action + "#" + json.getString("layerId") + "#" + json.getString("layerName"));
                            JSONArray data = json.getJSONArray("arr");
                            if (data != null) {
                                for (int arrayI = 0; arrayI < data.length(); arrayI++) {
                                    String missionId = data.getString(arrayI);
                                    surveyMissionIds.add(missionId);
                                }
                            }
                        }
                    }
                }
                // Every parsed message is kept for saving, including those without data.
                gwMessageList.add(message);
            }
        } catch (Exception e) {
            errorInfo.append("getMessageFromServer error: ");
            errorInfo.append(e.toString());
            return false;
        }

        // Messages are saved only after every row parsed. updateDataMessage runs only when the
        // save succeeded. The method returns true either way, so errorInfo may hold a save error
        // on a true return.
        boolean bSaved = UserDbManager.getInstance(mContext).saveTextMessage(gwMessageList, errorInfo);
        if (bSaved) {
            updateDataMessage(gwMessageList, errorInfo);
        }
        return true;
    }


    /**
     * 据任务返回图斑的位置和行政区划代码信息
     * 包括了坐标和行政区划代码
     *
     * @param missionIdList 需要查询信息的图斑ID
     * @param missionList   返回的结果集合
     */
    public boolean getMissionInfoById(List<String> missionIdList, List<Mission> missionList, StringBuffer errorInfo) {
        // A null or empty id list returns true without contacting the server.
        errorInfo.setLength(0);
        missionList.clear();
        if (missionIdList == null || missionIdList.size() == 0) {
            return true;
        }

        StringBuffer idsbuffer = new StringBuffer();
        for (String missionID : missionIdList) {
            idsbuffer.append(missionID).append(",");

        }
        if (idsbuffer.length() > 0) {
            idsbuffer.deleteCharAt(idsbuffer.length() - 1);
        }

        // Example: ids ["a1","b2"] become "ids=a1,b2". The trailing comma was removed above.
        String param = String.format("ids=%s", idsbuffer.toString());
        GwJSONObject gwJson = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/record/getMyTBData.json";
        if (!SendToServer_Post_Thread(config, param, gwJson, errorInfo))
            return false;

        JSONArray jsonArray = gwJson.getJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0) {
            return true;
        }

        // Only JSONException is caught here. Missions parsed before a failure stay in missionList.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                GwJSONObject gwObject = new GwJSONObject(jsonArray.getJSONObject(i));

                Mission mission = new Mission();
                mission.id = gwObject.getString("id", "null", "");
                mission.xzqdm = gwObject.getString("xzqdm", "null", "");
                mission.xzqmc = gwObject.getString("xzqmc", "null", "");
                mission.tbbh = gwObject.getString("tbbh", "null", "");
                mission.taskCode = gwObject.getString("pid", "null", "");
                mission.tbmj = gwObject.getDouble("tbmj");
                mission.nydlbm = gwObject.getString("nydlbm", "null", "");
                // x is stored as longitude and y as latitude.
                mission.center.dLon = gwObject.getDouble("x");
                mission.center.dLat = gwObject.getDouble("y");
                mission.tblx = gwObject.getString("tblx", "null", "");//图斑类型
                mission.bzsm = gwObject.getString("bz", "null", "");//备注说明
                mission.cjxzqdm = gwObject.getString("cjxzqdm", "null", "");
                mission.cjxzqmc = gwObject.getString("cjxzqmc", "null", "");
                mission.shape = gwObject.getString("wkt", "null", "");//shape字符串
                // Missions fetched here are always marked as assigned to the user, not
                // self-created, state 0 and not applied.
                mission.isMyTask = true;
                mission.isMyCreate = false;
                mission.state = 0;
                mission.isApply = false;
                missionList.add(mission);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean getMultiRegionesByTaskId(String taskId, List<RegionEntity> list, StringBuffer errorInfo) {
        // A null list is replaced by a local one, so the caller receives no regions, although the
        // cache below is still written.
        errorInfo.setLength(0);
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }
        GwJSONObject gwJson = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/myDailyTask/findBizArea2.action?taskId=" + taskId;
        if (!SendToServer_Get_Thread(config, gwJson, errorInfo))
            return false;

        try {
            // mContext's application must be a SurveyApp. Otherwise the cast throws and the call
            // returns false.
            String regionesString = gwJson.getString("data", "null", "");
            String userID = ((SurveyApp) mContext.getApplicationContext()).getUserID();
            // The raw data string is cached before parsing, in the preferences file
            // "file_task_region" plus the user id and under the taskId key. It is stored even if
            // parsing then fails.
            SharedPrefrencesUtil.saveData(mContext, "file_task_region" + userID, taskId, regionesString);
            if (!TextUtils.isEmpty(regionesString)) {

                JSONArray jsonArray = new JSONArray(regionesString);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RegionEntity regionEntity = new RegionEntity();
                        // Each element must be a JSON object. Any other type throws
                        // ClassCastException, which is caught below.
                        JSONObject object = (JSONObject) jsonArray.get(i);

                        if (object.has("code")) {
                            regionEntity.setCode(object.getString("code"));
                        }
                        if (object.has("x")) {
                            regionEntity.setLon(object.getDouble("x"));
                        }
                        if (object.has("y")) {
                            regionEntity.setLat(object.getDouble("y"));
                        }
                        if (object.has("xmin")) {
                            regionEntity.setXmin(object.getDouble("xmin"));
                        }
                        if (object.has("ymin")) {
                            regionEntity.setYmin(object.getDouble("ymin"));
                        }
                        if (object.has("xmax")) {
                            regionEntity.setXmax(object.getDouble("xmax"));
                        }
                        if (object.has("ymax")) {
                            regionEntity.setYmax(object.getDouble("ymax"));
                        }
                        // name is required. org.json throws when it is missing, and that fails the
                        // whole call.
                        regionEntity.setName(object.getString("name"));

                        if (object.has("childrens")) { //子区域
                            // The childrens value is checked as a string before it is read as an
                            // array.
                            if (!TextUtils.isEmpty(StringUtil.getString(object.getString("childrens"), "null", ""))) {
                                JSONArray childrenArray = object.getJSONArray("childrens");
                                if (childrenArray != null && childrenArray.length() > 0) {
                                    List<RegionEntity> regionEntityList = new ArrayList<>();

                                    for (int index = 0; index < childrenArray.length(); index++) {
                                        JSONObject regionJSonObject = childrenArray.getJSONObject(index);
                                        RegionEntity entity = new RegionEntity();
                                        // Children also require code and name. A missing one fails
                                        // the whole call, not just that child.
                                        entity.setCode(regionJSonObject.getString("code"));
                                        entity.setName(regionJSonObject.getString("name"));

                                        if (regionJSonObject.has("x")) {
                                            entity.setLon(regionJSonObject.getDouble("x"));
                                        }
                                        if (regionJSonObject.has("y")) {
                                            entity.setLat(regionJSonObject.getDouble("y"));
                                        }
                                        if (regionJSonObject.has("xmin")) {
                                            entity.setXmin(regionJSonObject.getDouble("xmin"));
                                        }
                                        if (regionJSonObject.has("ymin")) {
                                            entity.setYmin(regionJSonObject.getDouble("ymin"));
                                        }
                                        if (regionJSonObject.has("xmax")) {
                                            entity.setXmax(regionJSonObject.getDouble("xmax"));
                                        }
                                        if (regionJSonObject.has("ymax")) {
                                            entity.setYmax(regionJSonObject.getDouble("ymax"));
                                        }

                                        // Children with an empty code or name are dropped.
                                        if (!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName())) {
                                            regionEntityList.add(entity);
                                        }
                                    }

                                    regionEntity.setRegionEntityList(regionEntityList);
                                }
                            }
                        }

                        // A region is kept when it has both code and name, or when at least one
                        // child was kept.
                        if ((!TextUtils.isEmpty(regionEntity.getCode())
                                && !TextUtils.isEmpty(regionEntity.getName()))
                                || CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                            list.add(regionEntity);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getMultiRegionesByTaskId error: ").append(e.getMessage());
            return false;
        }

        return true;
    }



    /**
     * 获取我的所有任务图斑ID
     */
    public boolean getMyAllTaskMissionIdList(List<String> missionIdList, StringBuffer errorInfo) {
        return getMyMissionIdList(missionIdList, "All", null, errorInfo);
    }

    /**
     * 获取我的任务TaskType
     */
    public boolean getMyTaskFromServer(List<String> missionIdList, StringBuffer errorInfo) {
        // Duplicate ids are dropped and first-seen order is kept. On a parse error, the ids read
        // so far remain in missionIdList.
        errorInfo.setLength(0);
        missionIdList.clear();
        GwJSONObject gwJson = new GwJSONObject();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/record/getTypeList.action";

        if (!SendToServer_Get_Thread(config, gwJson, errorInfo))
            return false;

        JSONArray jsonArray = gwJson.getJSONArray("data");

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    if (!missionIdList.contains(jsonArray.getString(i))) {
                        missionIdList.add(jsonArray.getString(i));
                    }
                } catch (JSONException e) {
                    errorInfo.append("解析后台返回数据失败：" + e.toString());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取我的指定任务的全部任务图斑ID
     */
    public boolean getMyTaskMissionIdList(String missionType, List<String> missionIdList, StringBuffer errorInfo) {
        return getMyMissionIdList(missionIdList, "All", missionType, errorInfo);
    }

    /**
     * 获取我的指定任务的新增任务图斑ID
     */
    public boolean getMyTaskNewMissionIdList(String missionType, List<String> missionIdList, StringBuffer errorInfo) {
        return getMyMissionIdList(missionIdList, "Add", missionType, errorInfo);
    }

    public boolean getMyYbrwPrjList(List<TaskPrj> prjList, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        // A null list is rejected here rather than replaced.
        if (prjList == null) {
            errorInfo.append("getMyYbrwPrjList prjList cannot be null");
            return false;
        }

        prjList.clear();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/mywork/getMyPrjList.action";
        GwJSONObject gwJson = new GwJSONObject();
        if (!SendToServer_Get_Thread(config, gwJson, errorInfo)) {
            return false;
        }

        boolean result = true;
        try {
            String prjListStr = gwJson.getString("data", "null", "");
            // Example: data "[{...},{...}]" is parsed as {"data":[{...},{...}]}.
            if (!TextUtils.isEmpty(prjListStr)) {
                //包装成对象，以便按 TaskPrjListNetBean 解析
                TaskPrjListNetBean bean = com.alibaba.fastjson.JSONObject.parseObject("{\"data\":" + prjListStr + "}",
                        TaskPrjListNetBean.class);
                if (bean != null) {
                    List<TaskPrj> preList = bean.getData();
                    if (CollectionUtil.isNotEmpty(preList)) {
                        prjList.addAll(preList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getMyYbrwPrjList error: " + e.getMessage());
            result = false;
        }

        return result;
    }

    public boolean getNaturalData(List<QueryCategory> list, String identifier, String areaId, StringBuffer url, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        url.setLength(0);
        list.clear();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        // The year is fixed at 2019. identifier is sent as code and areaId as type.
        config.strUrl = "/zzzcqQuery/getConservativelyData.json?year=2019&code=" + identifier + "&type=" + areaId;
        GwJSONObject gwJson = new GwJSONObject();
        if (!SendToServer_Get_Thread(config, gwJson, errorInfo))
            return false;
        try {
            // A missing data value, or the literal text "null", returns true with an empty list
            // and an empty url.
            if (TextUtils.isEmpty(gwJson.getString("data")) || "null".equals(gwJson.getString("data")))
                return true;

            GwJSONObject jsonObject = new GwJSONObject(gwJson.getJSONObject("data"));
            if (jsonObject != null) {
                {
                    // Categories are added in a fixed order: land 1, forest 2, grassland 3,
                    // wetlands 4. An exception in any block leaves the earlier categories in list
                    // and url empty.
                    GwJSONObject object = new GwJSONObject(jsonObject.getJSONObject("land"));
                    if (object != null) {
                        QueryCategory item = new QueryCategory();
                        item.order = 1;
                        // Each category stores its total, nominal and economic values in name,
                        // type and code.
                        item.name = object.getString("total", "null", "");
                        item.type = object.getString("nominal", "null", "");
                        item.code = object.getString("economic", "null", "");

                        JSONArray array = object.getJSONArray("subItem");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                RecordItem subItem = new RecordItem();
                                GwJSONObject itemJsonArray = new GwJSONObject(array.getJSONObject(i));
                                subItem.dlmc = itemJsonArray.getString("dlmc", "null", "");
                                subItem.tbmj = itemJsonArray.getString("tbmj", "null", "");
                                subItem.jjjz = itemJsonArray.getString("jjjz", "null", "");
                                item.children.add(subItem);
                            }
                        }

                        list.add(item);
                    }
                }

                {
                    GwJSONObject object = new GwJSONObject(jsonObject.getJSONObject("forest"));
                    if (object != null) {
                        QueryCategory item = new QueryCategory();
                        item.order = 2;
                        item.name = object.getString("total", "null", "");
                        item.type = object.getString("nominal", "null", "");
                        item.code = object.getString("economic", "null", "");

                        JSONArray array = object.getJSONArray("subItem");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                RecordItem subItem = new RecordItem();
                                GwJSONObject itemJsonArray = new GwJSONObject(array.getJSONObject(i));
                                subItem.dlmc = itemJsonArray.getString("dlmc", "null", "");
                                subItem.tbmj = itemJsonArray.getString("tbmj", "null", "");
                                // Forest rows also carry tbxj.
                                subItem.tbxj = itemJsonArray.getString("tbxj", "null", "");
                                subItem.jjjz = itemJsonArray.getString("jjjz", "null", "");
                                item.children.add(subItem);
                            }
                        }

                        list.add(item);
                    }
                }

                {
                    GwJSONObject object = new GwJSONObject(jsonObject.getJSONObject("grassland"));
                    if (object != null) {
                        QueryCategory item = new QueryCategory();
                        item.order = 3;
                        item.name = object.getString("total", "null", "");
                        item.type = object.getString("nominal", "null", "");
                        item.code = object.getString("economic", "null", "");

                        JSONArray array = object.getJSONArray("subItem");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                RecordItem subItem = new RecordItem();
                                GwJSONObject itemJsonArray = new GwJSONObject(array.getJSONObject(i));
                                subItem.dlmc = itemJsonArray.getString("dlmc", "null", "");
                                subItem.tbmj = itemJsonArray.getString("tbmj", "null", "");
                                subItem.jjjz = itemJsonArray.getString("jjjz", "null", "");
                                // Grassland rows also carry gccl.
                                subItem.gccl = itemJsonArray.getString("gccl", "null", "");
                                item.children.add(subItem);
                            }
                        }

                        list.add(item);
                    }
                }

                {
                    GwJSONObject object = new GwJSONObject(jsonObject.getJSONObject("wetlands"));
                    if (object != null) {
                        QueryCategory item = new QueryCategory();
                        item.order = 4;
                        item.name = object.getString("total", "null", "");
                        item.type = object.getString("nominal", "null", "");
                        item.code = object.getString("economic", "null", "");

                        JSONArray array = object.getJSONArray("subItem");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                RecordItem subItem = new RecordItem();
                                GwJSONObject itemJsonArray = new GwJSONObject(array.getJSONObject(i));
                                subItem.dlmc = itemJsonArray.getString("dlmc", "null", "");
                                subItem.tbmj = itemJsonArray.getString("tbmj", "null", "");
                                // Wetland rows carry myjz instead of jjjz.
                                subItem.myjz = itemJsonArray.getString("myjz", "null", "");
                                item.children.add(subItem);
                            }
                        }

                        list.add(item);
                    }
                }

                // The image url is filled only after all four categories parsed.
                url.append(jsonObject.getString("imgUrl", "null", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append(e.toString());
            return false;
        }

        return true;
    }
}
