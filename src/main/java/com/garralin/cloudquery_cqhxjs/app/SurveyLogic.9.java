package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.entity.JobRank;
import com.garralin.cloudquery_cqhxjs.cloudapi.StringBean;
import com.garralin.cloudquery_cqhxjs.query.bean.CycleItem;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryGroup;
import com.garralin.cloudquery_cqhxjs.query.bean.ListResultSubItem;
import com.garralin.cloudquery_cqhxjs.regist.DepBean;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyLogic {

    /**
     * Static connection parts shared by every SurveyLogic instance. getIpInfoFromServerUrl
     * overwrites them for the whole process.
     */
    public static String PROTOCAL = "http";
    public static String IP = "203.0.113.21";
    public static int PORT = -1;
    public static String PACKAGENAME = "";
    private Context mContext;

    /**
     * A single process-wide map shared by every instance. It is passed to NetworkUtil when
     * fetching full-URL images. The reference is final, but its contents can change.
     */
    public final static Map<String, String> MAP_SESSION = new HashMap<>();


	public boolean getJobRank(List<JobRank> rankList, StringBuffer sbError) {
        sbError.setLength(0);
        rankList.clear();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = httpConfig.strUrl+ "/security/getTitleEnum.action";
        GwJSONObject outjson = new GwJSONObject();
        if (!SendToServer_Get_Thread(httpConfig, outjson, sbError))
            return false;
        boolean bRet = false;
        try {
            JSONObject data = outjson.getJSONObject("data");
            // Each key of "data" becomes a JobRank id and its value the name; {"1":"A"} gives id
            // "1", name "A". A parse failure returns false with sbError empty, and any ranks
            // already added stay in rankList.
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                JobRank jobRank = new JobRank();
                jobRank.setId(it.next());
                jobRank.setName(data.getString(jobRank.getId()));
                rankList.add(jobRank);
            }
            bRet = true;
        } catch (Exception e) {
        }
        return bRet;
    }


    public boolean getLikelyParentOrg(String orgType, String prarantId, int page, int rows, String searchKey, List<DepBean> depBeans, StringBuffer sbError){
        sbError.setLength(0);
        depBeans.clear();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // Values go into the body unencoded, and a null argument is written as the text "null".
        // For example, page 2 and rows 20 give "&page=2&rows=20".
        String body = String.format("orgType=%s&sjsf=%s&page=%s&rows=%s&keyWord=%s",orgType,prarantId,page,rows,searchKey);
        GwJSONObject outData = new GwJSONObject();
        httpConfig.strUrl ="/organization/getLikelyParentOrg.action";
        if (!SendToServer_Post_Thread(httpConfig, body,outData,sbError))
            return false;
        try{
            JSONArray array = outData.getJSONArray("rows");
            // A missing or empty rows array still counts as success and leaves depBeans empty.
            // Entries whose object is null are skipped.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    GwJSONObject obj = new GwJSONObject(array.getJSONObject(i));
                    if (obj.getJson() == null)
                        continue;
                    DepBean depBean = new DepBean();
                    depBean.setName(obj.getString("name", "null", ""));
                    depBean.setCode(obj.getString("code", "null", ""));
                    depBean.setDescription(obj.getString("description", "null", ""));
                    depBean.setEmail(obj.getString("email", "null", ""));
                    depBean.setId(obj.getString("id", "null", ""));
                    depBean.setLevel(obj.getString("level", "null", ""));
                    depBean.setPhone(obj.getString("phone","null",""));
                    depBean.setPid(obj.getString("pid","null",""));
                    depBean.setRegisterTime(obj.getString("registerTime","null",""));
                    depBean.setState(obj.getString("state","null",""));
                    depBeans.add(depBean);
                }

            }
            return true;
        }
        catch (Exception e){
            sbError.append(e.getMessage());
            return false;
        }
    }


    public boolean getLoginVerifyCode(String SmsCode, StringBuffer sbError){
        sbError.setLength(0);
        GwJSONObject outData = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // The argument is appended as the phoneNumber query value. The response body is not read,
        // so true only reflects the request itself.
        httpConfig.strUrl = "/login/sendsmscode?phoneNumber=" + SmsCode;
        return SendToServer_Get_Thread(httpConfig, outData, sbError);

    }


    public boolean getGdzldjInfo(double x, double y, boolean getYDBH, StringBuffer ydbh, StringBuffer xzqdm,
                          StringBuffer xzqmc, StringBuffer zlwz, StringBuffer cjfa, StringBuffer szfa, StringBuffer sbError){
        sbError.setLength(0);
        // ydbh is cleared and filled only when getYDBH is true. Otherwise the caller's content is
        // kept untouched.
        if(getYDBH)
            ydbh.setLength(0);
        xzqdm.setLength(0);
        xzqmc.setLength(0);
        zlwz.setLength(0);
        cjfa.setLength(0);
        szfa.setLength(0);

        GwJSONObject outData = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // %f writes six decimals, so lon 106.5 becomes "106.500000". %s turns the boolean into
        // "true" or "false" for genNum.
        httpConfig.strUrl = String.format(Locale.getDefault(), "/landQualityGrade/samplePointInfo.json?lon=%f&lat=%f&genNum=%s",
                x,y,getYDBH);
        if(!SendToServer_Get_Thread(httpConfig, outData, sbError))
            return false;

        try {

            GwJSONObject data = new GwJSONObject(outData.getJSONObject("data"));
            if (getYDBH)
                ydbh.append(data.getString("ydbh", "null", ""));

            xzqdm.append(data.getString("xzqdm","null",""));
            xzqmc.append(data.getString("xzqmc","null",""));
            zlwz.append(data.getString("zlwz","null",""));
            // zrqcode fills cjfa and szcode fills szfa. The output buffers are cleared before the
            // request, so on failure they are empty or only partly filled.
            cjfa.append(data.getString("zrqcode","null",""));
            szfa.append(data.getString("szcode","null",""));

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sbError.append("getGdzldjInfo error: ").append(e.getMessage());
            return false;
        }
    }

    /**
     * 获取变更号码的验证码
     * @param strPhoneNumber 输入的手机号码
     * @param sbError 错误信息
     */
    public boolean getHxChangeNumVerifyCode(String strPhoneNumber, StringBuffer sbError){
        sbError.setLength(0);
        String strPostBody = String.format("phone=%s", strPhoneNumber);
        GwJSONObject outData = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/security/sendVertifyCode3Sthx.action";
        // Only the outcome of the request matters; the response data is not read.
        if(!SendToServer_Post_Thread(httpConfig, strPostBody, outData, sbError))
            return false;
        return true;
    }

    public boolean getIpInfoFromServerUrl(String sServerUrl, StringBuffer sbError){
        sbError.setLength(0);
        if(sServerUrl == null){
            sbError.append("serverUrl cannot be null");
            return false;
        }
        String [] strings = sServerUrl.split("/");
        if(strings != null && strings.length >=3){
            PROTOCAL = strings[0].split(":")[0];
            IP = strings[2].split(":")[0];
            // PORT is only written when a port is present, so a URL without one keeps the previous
            // PORT. A non-numeric port throws NumberFormatException out of this method.
            if(strings[2].split(":").length>1)
                PORT = Integer.parseInt(strings[2].split(":")[1]);
            if(strings.length > 3){
                PACKAGENAME = strings[3];
            }
            else
            {
                PACKAGENAME = "";
            }
        }
        else
        {
            sbError.append("serverUrl split error");
            return false;
        }
        return true;
    }

    public boolean getJFunBoxInfo(String type, String username, String groupName,
                                  StringBean info, StringBuffer sbError){
        sbError.setLength(0);
        String strPostBody = String.format(Locale.getDefault(), "type=%s", type);
        // groupId is sent only when type is exactly "group" and groupName is non-null. Any other
        // type sends type alone.
        if (type != null && "group".equals(type) && groupName != null)
            strPostBody = String.format(Locale.getDefault(), "type=%s&groupId=%s", type, groupName);
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/cloudDiskUtil/getCloudDiskInfo.action";
        GwJSONObject out = new GwJSONObject();
        if(!SendToServer_Post_Thread(httpConfig, strPostBody, out, sbError))
            return false;
        try{
            GwJSONObject data = new GwJSONObject(out.getJSONObject("data"));
            if(data != null){
                // email, password, ownerId and parent fill the first to fourth slots of info, in
                // that order.
                info.setFirst(data.getString("email", "null", ""));
                info.setSecond(data.getString("password", "null", ""));
                info.setThird(data.getString("ownerId", "null", ""));
                info.setFourth(data.getString("parent", "null", ""));
            }
            return true;
        }
        catch(Exception ex){
            ex.printStackTrace();
            sbError.append("getJFunBoxInfo error: " + ex.getMessage());
            return false;
        }
    }

    public boolean getGroupJFunBoxInfo(String groupName, StringBean info, StringBuffer sbError){
        // Fixes the request type to "group" so that groupName is sent as groupId.
        return getJFunBoxInfo("group", null, groupName, info, sbError);
    }

    public boolean getJflzBhByLocation(StringBuffer bh, double x, double y, String type, StringBuffer sbError){
        sbError.setLength(0);
        if (bh == null)
            bh = new StringBuffer();
        else
            bh.setLength(0);

        GwJSONObject outData = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = String.format(Locale.getDefault(), "/v1/lzgdjf/createBh.action?lon=%f&lat=%f&type=%s",
                x, y, type);
        if(!SendToServer_Get_Thread(httpConfig, outData, sbError))
            return false;

        try {
            bh.append(StringUtil.getString(outData.getString("data"), "null", ""));
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            sbError.append("getJflzBhByLocation error: ").append(e.getMessage());
            return false;
        }
    }

    public boolean getInventedLocationList(List<String> packageList, StringBuffer sbError){
        sbError.setLength(0);
        packageList.clear();
        GwJSONObject outJson = new GwJSONObject();
        // Requires mContext to be set. When offline, the list comes from the copy of the last
        // online response stored in the "user" preferences. An empty cache still returns true with
        // an empty list.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            SharedPreferences sp = mContext.getSharedPreferences("user",
                    Context.MODE_PRIVATE);
            String strJson = sp.getString("InventedLocationJson", "");
            if (!TextUtils.isEmpty(strJson)) {
                try {
                    JSONObject json = new JSONObject(strJson);
                    outJson.setJson(json);
                    JSONArray rowArray = outJson.getJSONArray("data");
                    if (rowArray == null)
                        return true;
                    for (int i = 0; i < rowArray.length(); ++i) {
                        JSONObject temObj = rowArray.getJSONObject(i);
                        String packge = temObj.getString("packagename");
                        packageList.add(packge);
                    }
                } catch (JSONException e) {
                    sbError.append("解析后台返回数据rows失败：" + e.toString());
                    return false;
                }
            }
            return true;
        } else {
            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
            httpConfig.strUrl = "/blacklist/list.action";
            if (!SendToServer_Get_Thread(httpConfig, outJson, sbError))
                return false;

            // The whole response is cached before it is parsed, so the stored copy is written even
            // if a row fails to parse below. commit() writes synchronously before parsing
            // continues.
            SharedPreferences sp = mContext.getSharedPreferences("user",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("InventedLocationJson", outJson.getJson().toString());
            editor.commit();

            JSONArray rowArray = outJson.getJSONArray("data");
            if (rowArray == null)
                return true;
            // Both branches read the same "data" array and "packagename" key, so offline results
            // match the last online ones. A row that fails to parse returns false, but packages
            // added before it stay in packageList.
            for (int i = 0; i < rowArray.length(); ++i) {
                try {
                    JSONObject temObj = rowArray.getJSONObject(i);
                    packageList.add(temObj.getString("packagename"));
                } catch (JSONException e) {
                    sbError.append("解析后台返回数据rows失败：" + e.toString());
                    return false;
                }
            }
            return true;
        }
    }

    public boolean getInventedLocationAppList(List<AppInfo> packageList, StringBuffer sbError){
        return true;
    }

    /**
     * 通过一个id获取所有下级id
     * @param idList 获取到的id列表
     * @param strTaskId 任务id
     * @param sbError 错误信息
     */
    public boolean getIdSByLowerId(List<String> idList, String strTaskId, StringBuffer sbError){
        sbError.setLength(0);
        idList.clear();
        GwJSONObject outData = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = String.format(Locale.getDefault(), "/myDailyTask/queryMySubmitIds.json?taskId=%s", strTaskId);
        if(!SendToServer_Get_Thread(httpConfig, outData, sbError))
            return false;

        String strIds = outData.getString("data");
        try {
            // "a,b" yields two ids. An empty data string still yields one empty id, because
            // "".split(",") returns [""].
            String[] ids = strIds.split(",");
            if (ids.length > 0) {
                for(int i = 0; i < ids.length; i++)
                    idList.add(ids[i]);
            }
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            sbError.append("getIdSByLowerId error: ").append(e.getMessage());
            return false;
        }
    }

    /**
     * 获取图片
     * @param response 图片数据
     * @param strUrl url地址
     * @param sbError 错误信息
     */
    public boolean getHttpsUrlImg(PubDef.GwBytes response, String strUrl, StringBuffer sbError){

        sbError.setLength(0);

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // With isFullUrl set, strUrl is passed as the complete address. The call goes through the
        // static NetworkUtil overload with the shared MAP_SESSION, and the raw bytes land in
        // response.
        httpConfig.isFullUrl = true;
        httpConfig.strUrl = strUrl;

        return NetworkUtil.SendToServer_Get_Thread(httpConfig, response, MAP_SESSION, sbError);
    }

    public boolean getListResultByRequestId(List<QueryGroup> queryGroups, String queryContent, String startTime, String endTime, StringBuffer sbError){

        sbError.setLength(0);
        queryGroups.clear();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // startTime is sent as the id parameter and endTime as tag. None of the three values is
        // encoded.
        String strUrl = "/ldlifeQuery/getListResultByRequestId.json?requestid=" + queryContent + "&id="
                + startTime + "&tag=" + endTime;
        httpConfig.strUrl = strUrl;

        GwJSONObject outData = new GwJSONObject();
        if(!SendToServer_Get_Thread(httpConfig, outData, sbError))
            return false;

        try {

            JSONArray array = outData.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    GwJSONObject obj = new GwJSONObject(array.getJSONObject(i));
                    if (obj.getJson() == null)
                        continue;

                    QueryGroup queryGroup = new QueryGroup();
                    queryGroup.name = obj.getString("name", "null", "");
                    queryGroup.time = obj.getString("time", "null", "");
                    queryGroup.type = obj.getString("type", "null", "");
                    queryGroup.percent = obj.getString("percent", "null", "");

                    // Each group collects its nested subItem entries. A missing or empty subItem
                    // array leaves the group with no sub-items.
                    JSONArray subArray = obj.getJSONArray("subItem");
                    if (subArray != null && subArray.length() > 0) {
                        for (int j = 0; j < subArray.length(); j++) {
                            ListResultSubItem item = new ListResultSubItem();
                            GwJSONObject subObj = new GwJSONObject(subArray.getJSONObject(j));
                            item.id = subObj.getString("id", "null", "");
                            item.requestId = subObj.getString("requestid", "null", "");
                            item.bh = subObj.getString("bh", "null", "");
                            item.name = subObj.getString("name", "null", "");
                            item.time = subObj.getString("time", "null", "");

                            queryGroup.subItems.add(item);
                        }
                    }

                    queryGroups.add(queryGroup);
                }
            }

            return true;

        }
        catch (Exception e) {
            e.printStackTrace();
            sbError.append(e.toString());
            return false;
        }
    }

    public boolean getMXList(List<CycleItem> cycleItems, String queryContent, String queryType, int queryBtn, StringBuffer sbError){

        sbError.setLength(0);
        cycleItems.clear();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        String strUrl;
        // A positive queryBtn makes this a paging request that ignores queryContent. For example,
        // queryBtn 3 with queryType "a" gives "?page=3&tag=a". Otherwise it is a name search, and
        // tag is added only when queryType is non-null.
        if(queryBtn > 0)
            strUrl = "/ldlifeQuery/getMXList.json?page=" + queryBtn + "&tag=" + queryType;
        else{
            if(queryType == null)
                strUrl = "/ldlifeQuery/getMXList.json?name=" + queryContent;
            else
                strUrl = "/ldlifeQuery/getMXList.json?name=" + queryContent + "&tag=" + queryType;
        }

        httpConfig.strUrl = strUrl;

        GwJSONObject outData = new GwJSONObject();
        if(!SendToServer_Get_Thread(httpConfig, outData, sbError))
            return false;

        try {
            JSONArray array = outData.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    GwJSONObject obj = new GwJSONObject(array.getJSONObject(i));
                    if (obj.getJson() == null)
                        continue;

                    CycleItem cycleItem = new CycleItem();
                    cycleItem.id = obj.getString("id", "null", "");
                    cycleItem.requestId = obj.getString("requestid", "null", "");
                    cycleItem.name = obj.getString("name", "null", "");
                    cycleItem.region = obj.getString("region", "null", "");
                    cycleItem.bh = obj.getString("bh", "null", "");
                    cycleItem.type = obj.getString("type", "null", "");
                    cycleItem.total = obj.getInt("total");
                    cycleItem.state = obj.getInt("state");

                    cycleItems.add(cycleItem);
                }
            }

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            sbError.append(e.toString());
            return false;
        }
    }


    /**
     * 获取最新一条任务信息
     * @param messageLast 最新一条信息
     * @param sbError 错误信息
     */
    public boolean getLastTaskMessage(PubDef.GwMessage messageLast, StringBuffer sbError){
        sbError.setLength(0);
        GwJSONObject out = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl ="/taskNoticeNew/findLastedTaskNotice.action";
        if(!SendToServer_Get_Thread(httpConfig, out, sbError))
            return false;
        try {
            GwJSONObject dataJson = new GwJSONObject(out.getJSONObject("data"));
            messageLast.id = dataJson.getString("id", "null", "");
            messageLast.title = dataJson.getString("title", "null", "");
            messageLast.content = dataJson.getString("content", "null", "");
            messageLast.time = dataJson.getString("sendTime", "null", "");
            messageLast.type = dataJson.getInt("type");
            messageLast.data = dataJson.getString("data", "null", "");
            messageLast.action = dataJson.getInt("action");
            messageLast.areaCode = dataJson.getString("region", "null", "");
            messageLast.taskOrigType = dataJson.getInt("oriType");
            messageLast.taskOrigId = dataJson.getString("oriId", "null", "");
            messageLast.bizId = dataJson.getString("bizid", "null", "");

            if (dataJson.has("userData"))
                messageLast.userData = dataJson.getString("userData").replace("\\",
                        "").replace("\"[", "[").replace("]\"", "]");

            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            sbError.append("getLastTaskMessage error: ").append(e.getMessage());
            return false;
        }
    }

    /**
     * 获取某个业务类型的最新一条信息
     * @param bizName 业务名
     * @param messageLast 最新一条信息
     * @param sbError 错误信息
     */
    public boolean getLastBizTaskMessage(String bizName, PubDef.GwMessage messageLast, StringBuffer sbError){

        sbError.setLength(0);

        // A null messageLast returns false with sbError left empty.
        if(messageLast == null)
            return false;

        String strPostBody = String.format(Locale.getDefault(), "bizId=%s&startDate=%s&endDate=%s",
                bizName);
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/mywork/getTaskNotices.action";
        GwJSONObject out = new GwJSONObject();
        if(!SendToServer_Post_Thread(httpConfig, strPostBody, out, sbError))
            return false;

        try{
            JSONArray array = out.getJSONArray("data");
            if (array != null && array.length() > 0) {

                // Each element overwrites the same fields, so the last element of the array wins.
                // Fields not set here, such as userData, keep their earlier values.
                for (int i = 0; i < array.length(); i++) {
                    GwJSONObject obj = new GwJSONObject(array.getJSONObject(i));
                    if (obj != null) {
                        messageLast.id = obj.getString("id", "null", "");
                        messageLast.title = obj.getString("title", "null", "");
                        messageLast.content = obj.getString("content", "null", "");
                        messageLast.time = obj.getString("sendTime", "null", "");
                        messageLast.type = obj.getInt("type");
                        messageLast.data = obj.getString("data", "null", "");
                        messageLast.action = obj.getInt("action");
                        messageLast.areaCode = obj.getString("region", "null", "");
                        messageLast.bizId = obj.getString("bizId", "null", "");
                    }
                }
            }

            return true;
        }
        catch(Exception e){
            e.printStackTrace();
            sbError.append("getLastBizTaskMessage error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 获取图源列表
     * @param imageSourceEntityList
     * @param strError
     */
    public boolean getImageSourceListFromServer(List<ImageSourceEntity> imageSourceEntityList, StringBuffer strError){

        strError.setLength(0);

        // A null list fails early with a message. A parse failure later returns false with
        // strError left empty.
        if(imageSourceEntityList == null){
            strError.append("getSourceEnumFromServer imageSourceEntityList cannot be null");
            return false;
        }
        imageSourceEntityList.clear();

        GwJSONObject outData = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/cloudQuery/getDataSourceList";
        if(!SendToServer_Get_Thread(httpConfig, outData, strError))
            return false;

        try {
            JSONArray data = outData.getJSONArray("data");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    ImageSourceEntity serviceEntity = new ImageSourceEntity();
                    GwJSONObject itemData = new GwJSONObject(data.getJSONObject(i));
                    serviceEntity.setCode(StringUtil.getString(itemData.getString("code"),
                            "null", ""));
                    serviceEntity.setName(StringUtil.getString(itemData.getString("name"),
                            "null", ""));

                    imageSourceEntityList.add(serviceEntity);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取地类等级描述等
     * @param landGradeList
     * @param strError
     */
    public boolean getLandGradeLabel(List<LandGradeEntity> landGradeList, StringBuffer strError){

        strError.setLength(0);

        // A null list fails early with a message. A parse failure later returns false with
        // strError left empty.
        if(landGradeList == null){
            strError.append("getLandGradeLabel landGradeList cannot be null");
            return false;
        }

        landGradeList.clear();

        GwJSONObject outData = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/cloudQuery/getGDDBDescribe";
        if(!SendToServer_Get_Thread(httpConfig, outData, strError))
            return false;

        try {

            JSONArray data = outData.getJSONArray("data");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    LandGradeEntity landGrade = new LandGradeEntity();
                    GwJSONObject itemData = new GwJSONObject(data.getJSONObject(i));
                    // code fills landGrade and name fills lable.
                    landGrade.landGrade = StringUtil.getString(itemData.getString("code"),
                            "null", "");
                    landGrade.lable = StringUtil.getString(itemData.getString("name"), "null", "");
                    landGradeList.add(landGrade);
                }
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
