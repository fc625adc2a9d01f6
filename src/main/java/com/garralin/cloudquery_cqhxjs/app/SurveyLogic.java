package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.app.PubDef.CountyInfo;
import com.garralin.cloudquery_cqhxjs.app.PubDef.GwBytes;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil.HttpConfig;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************
 *类名称：          SurveyLogic
 *类描述：           测区数据逻辑类
 */
public class SurveyLogic {

    public static String PROTOCAL = "http";
    public static String IP = "203.0.113.21";
    public static int PORT = -1;
    public static String PACKAGENAME = "";

    // 连接会话id
    public final static Map<String, String> MAP_SESSION = new HashMap<>();

    private String configCenterUrl = "https://www.configcenter.example:5443";

    public static String getUrlPrefix() {
        String strUrl = PROTOCAL + "://" + IP;
        if (PORT != -1) {
            strUrl += ":" + PORT;
        }
        if (!TextUtils.isEmpty(PACKAGENAME)) {
            strUrl += "/" + PACKAGENAME;
        }
        return strUrl;
    }

    public static String getUrlPrefixWithoutPackage() {
        String strUrl = PROTOCAL + "://" + IP;
        if (PORT != -1) {
            strUrl += ":" + PORT;
        }
        return strUrl;
    }

    private Context mContext;

    // 逻辑接口
    public SurveyLogic(final Context context) {
        mContext = context;
    }

    private String is2String(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        in.close();
        return buffer.toString();
    }

    private boolean parseResponse(StringBuffer responseContent, GwJSONObject jsonObj, StringBuffer strError) {
        boolean success = false;
        try {
            jsonObj.setJson(new JSONObject(responseContent.toString()));
            if (!jsonObj.getString("status").equals("OK")) {
                strError.append(jsonObj.getString("message"));
            } else {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            strError.append("parseResponse: " + e.getMessage());
        }
        return success;
    }

    /**
     * 接受共享过来的云查询数据
     *
     * @param shareid
     * @param cloudServices out
     * @param strError      out
     * @return
     */
    public boolean acceptShareCloud(String shareid, List<CloudService> cloudServices, StringBuffer strError) {
        if (cloudServices == null) {
            strError.append("cloudServices cannot be null");
            return false;
        }
        strError.setLength(0);
        cloudServices.clear();

        String content = String.format("shareId=%s", shareid);
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.iConnTimeOut = 30000;
        httpConfig.strUrl = "/cloudQueryShare/accept.action";
        GwJSONObject jobResult = new GwJSONObject();
        if (!SendToServer_Post_Thread(httpConfig, content, jobResult, strError)) {
            return false;
        }

        try {
            JSONArray json = jobResult.getJSONArray("data");
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    GwJSONObject jobItem = new GwJSONObject(json.get(i));
                    if (jobItem != null) {
                        CloudService curService = new CloudService();
                        curService.mod = CloudMod.Normal.getValue();
                        curService.id = jobItem.getString("id", "null", "");
                        curService.bh = jobItem.getString("num", "null", "");
                        curService.locationName = StringUtil.getString(jobItem.getString("name"),
                                "null","");
                        String relid = jobItem.getString("relId", "null", "");
                        if (!relid.equals(curService.id)) {
                            curService.parentId = relid;
                        }
                        curService.regionCode = jobItem.getString("xzqdm", "null", "");
                        if (!TextUtils.isEmpty(curService.regionCode)) {
                            CountyInfo countyInfo = new CountyInfo();
                            if (UserDbManager.getInstance(mContext).getCountyNameByCode(
                                    curService.regionCode, countyInfo, strError)) {
                                curService.regionName = countyInfo.name;
                            }
                        }
                        curService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        curService.resultTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        curService.url = jobItem.getString("result", "null", "");
                        curService.mj = jobItem.getDouble("area", 0);
                        curService.isFavorite = (jobItem.getInt("isCollect", 0) != 0);
                        curService.fromId = jobItem.getString("shareId", "null", "");
                        String param = jobItem.getString("param", "null", "");
                        if (!TextUtils.isEmpty(param)) {
                            JSONObject jobParam = new JSONObject(param);
                            GwJSONObject gwParamJson = new GwJSONObject(jobParam);
                            if (gwParamJson != null) {
                                curService.picWidth = gwParamJson.getInt("width", 0);
                                curService.picHeight = gwParamJson.getInt("height", 0);
                                curService.analyzeType_choose = gwParamJson
                                        .getString("anlysedisplay", "null", "");
                                curService.analyzeType_exchange = gwParamJson.getString("analyzetype",
                                        "null", "");
                                if (gwParamJson.has("sourceRange")) {
                                    curService.wkt = gwParamJson.getString("sourceRange",
                                            "null", "");
                                } else if (gwParamJson.has("range2000")) {
                                    curService.wkt = gwParamJson.getString("range2000",
                                            "null", "");
                                } else {
                                    curService.wkt = gwParamJson.getString("range", "null", "");
                                }
                                curService.shape = GeometryUtil.getWkbFromWkt(curService.wkt);
                                if (gwParamJson.has("lat") && gwParamJson.has("lon")) {
                                    double lat = StringUtil.getDouble(gwParamJson.getString("lat"),
                                            0);
                                    double lon = StringUtil.getDouble(gwParamJson.getString("lon"),
                                            0);
                                    curService.centerLat = lat;
                                    curService.centerLon = lon;
                                }
                            }
                        }
                        curService.requestId = jobItem.getString("requestId", "null", "");
                        curService.nodeId = jobItem.getString("nodeId", "null", "");
                        curService.tag = jobItem.getString("tag", "null", "");
                        curService.typeMark = jobItem.getInt("mark", 0);
                        cloudServices.add(curService);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            strError.append("previewShareCloud error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 工作组下接收云查询记录
     */
    public boolean acceptShareCloudInWorkGroup(String shareid, List<CloudService> cloudServices, StringBuffer strError) {
        if (cloudServices == null) {
            strError.append("cloudServices cannot be null");
            return false;
        }
        strError.setLength(0);
        cloudServices.clear();

        String content = String.format("shareId=%s", shareid);
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.strUrl = "/cloudQueryShare/acceptInWorkGroup.action";
        GwJSONObject jobResult = new GwJSONObject();
        if (!SendToServer_Post_Thread(httpConfig, content, jobResult, strError)) {
            return false;
        }

        try {
            JSONArray json = jobResult.getJSONArray("data");
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    GwJSONObject jobItem = new GwJSONObject(json.get(i));
                    if (jobItem != null) {
                        CloudService curService = new CloudService();
                        curService.mod = CloudMod.Normal.getValue();
                        curService.id = jobItem.getString("id", "null", "");
                        curService.bh = jobItem.getString("num", "null", "");
                        curService.locationName = StringUtil.getString(jobItem.getString("name"),
                                "null","");
                        String relid = jobItem.getString("relId", "null", "");
                        if (!relid.equals(curService.id)) {
                            curService.parentId = relid;
                        }
                        curService.regionCode = jobItem.getString("xzqdm", "null", "");
                        if (!TextUtils.isEmpty(curService.regionCode)) {
                            CountyInfo countyInfo = new CountyInfo();
                            if (UserDbManager.getInstance(mContext).getCountyNameByCode(
                                    curService.regionCode, countyInfo, strError)) {
                                curService.regionName = countyInfo.name;
                            }
                        }
                        curService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        curService.resultTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        curService.url = jobItem.getString("result", "null", "");
                        curService.mj = jobItem.getDouble("area", 0);
                        curService.isFavorite = (jobItem.getInt("isCollect", 0) != 0);
                        curService.fromId = jobItem.getString("shareId", "null", "");
                        String param = jobItem.getString("param", "null", "");
                        if (!TextUtils.isEmpty(param)) {
                            JSONObject jobParam = new JSONObject(param);
                            GwJSONObject gwParamJson = new GwJSONObject(jobParam);
                            if (gwParamJson != null) {
                                curService.picWidth = gwParamJson.getInt("width", 0);
                                curService.picHeight = gwParamJson.getInt("height", 0);
                                curService.analyzeType_choose = gwParamJson
                                        .getString("anlysedisplay", "null", "");
                                curService.analyzeType_exchange = gwParamJson.getString("analyzetype",
                                        "null", "");
                                if (gwParamJson.has("sourceRange")) {
                                    curService.wkt = gwParamJson.getString("sourceRange",
                                            "null", "");
                                } else if (gwParamJson.has("range2000")) {
                                    curService.wkt = gwParamJson.getString("range2000",
                                            "null", "");
                                } else {
                                    curService.wkt = gwParamJson.getString("range", "null", "");
                                }
                                curService.shape = GeometryUtil.getWkbFromWkt(curService.wkt);
                                if (gwParamJson.has("lat") && gwParamJson.has("lon")) {
                                    double lat = StringUtil.getDouble(gwParamJson.getString("lat"),
                                            0);
                                    double lon = StringUtil.getDouble(gwParamJson.getString("lon"),
                                            0);
                                    curService.centerLat = lat;
                                    curService.centerLon = lon;
                                }
                            }
                        }
                        curService.requestId = jobItem.getString("requestId", "null", "");
                        curService.nodeId = jobItem.getString("nodeId", "null", "");
                        curService.tag = jobItem.getString("tag", "null", "");
                        curService.typeMark = jobItem.getInt("mark", 0);
                        cloudServices.add(curService);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            strError.append("previewShareCloud error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 接受共享过来的外业策划数据
     *
     * @param shareid
     * @param task_prj out
     * @param task_tb  out
     * @param strError out
     * @return
     */
    public boolean acceptShareTask(String shareid, TaskDczfPrj task_prj, TaskDczfTb task_tb,
                                   StringBuffer strError) {
        strError.setLength(0);

        String content = String.format("shareId=%s", shareid);
        GwJSONObject jobResult = new GwJSONObject();
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.strUrl = "/share/acceptShareTask.action";
        if (!SendToServer_Post_Thread(httpConfig, content, jobResult, strError)) {
            return false;
        }

        try {
            JSONObject data = jobResult.getJSONObject("data");
            GwJSONObject jobData = new GwJSONObject(data);
            if (jobData != null) {
                JSONObject jobPrj = jobData.getJSONObject("prj");
                GwJSONObject jobPrjItem = new GwJSONObject(jobPrj);
                if (jobPrjItem != null) {
                    task_prj.setId(UUID.randomUUID().toString());
                    task_prj.setPrjName(StringUtil.getString(jobPrjItem.getString("prj_name"),
                            "null", ""));
                    task_prj.setAddress(StringUtil.getString(jobPrjItem.getString("prj_address"),
                            "null", ""));
                    task_prj.setTbAddress(
                            StringUtil.getString(jobPrjItem.getString("prj_tbAddress"), "null", ""));
                    task_prj.setArea(
                            StringUtil.getString(jobPrjItem.getString("prj_area"), "null", ""));
                    task_prj.setFromId(
                            StringUtil.getString(jobPrjItem.getString("prj_fromid"), "null", ""));
                    task_prj.setBizId("6");
                    task_prj.setMyTask(true);
                    task_prj.setCreateTime(String.valueOf(System.currentTimeMillis()));

                    JSONObject tb = jobPrjItem.getJSONObject("tb");
                    GwJSONObject jobTbItem = new GwJSONObject(tb);
                    task_tb.setId(task_prj.getId());
                    task_tb.setOutDescBefore(StringUtil
                            .getString(jobTbItem.getString("tb_outDescBefore"), "null", ""));
                    task_tb.setOutDescAfter(StringUtil
                            .getString(jobTbItem.getString("tb_outDescAfter"), "null", ""));
                    task_tb.setShape(
                            StringUtil.getString(jobTbItem.getString("tb_shape"), "null", ""));
                    task_tb.setShape1(
                            StringUtil.getString(jobTbItem.getString("tb_shape1"), "null", ""));
                    task_tb.setCloudId(
                            StringUtil.getString(jobTbItem.getString("tb_cloudId"), "null", ""));
                    task_tb.setVipCloudId(StringUtil
                            .getString(jobTbItem.getString("tb_vipCloudId"), "null", ""));
                    task_tb.setWebCloudId(StringUtil
                            .getString(jobTbItem.getString("tb_myCloudId"), "null", ""));
                    task_tb.setRequestId(StringUtil
                            .getString(jobTbItem.getString("tb_requestid"), "null", ""));
                    task_tb.setMyCreate(true);
                    task_tb.setDroneState(jobTbItem.getInt("tb_droneState", 0));
                    task_tb.setDroneTime(
                            StringUtil.getLong(jobTbItem.getString("tb_droneTime"), 0L));
                    int taskState = jobTbItem.getInt("tb_taskState", 0);
                    task_tb.setTaskState(taskState == 4 ? 1 : taskState);
                    task_tb.setMj(StringUtil.getString(jobTbItem.getString("tb_mj"), "null", ""));
                    task_tb.setPrjid(task_prj.getId());
                    task_tb.setBizid(task_prj.getBizId());

                    JSONArray mediaList = jobTbItem.getJSONArray("list");
                    if (mediaList != null && mediaList.length() > 0) {
                        List<Media> mediaArrayList = new ArrayList<>();
                        for (int i = 0; i < mediaList.length(); i++) {
                            JSONObject mediaItem = mediaList.getJSONObject(i);
                            GwJSONObject jobMedia = new GwJSONObject(mediaItem);
                            Media media = new Media();
                            media.setId(UUID.randomUUID().toString());
                            media.setGalleryOrDailyTaskId(task_tb.getId());
                            media.setType(jobMedia.getInt("type", 0));
                            media.setTime(jobMedia.getString("time", "null", ""));
                            media.setLon(jobMedia.getDouble("lon", 0));
                            media.setLat(jobMedia.getDouble("lat", 0));
                            media.setAzimuth(jobMedia.getString("azimuth", "null", ""));
                            media.setPitch(jobMedia.getString("pitch", "null", ""));
                            media.setShape(jobMedia.getString("shape", "null", ""));
                            media.setVideorecord(jobMedia.getString("videorecord", "null", ""));
                            String serverPath = jobMedia.getString("serverpath", "null", "");
                            media.setServerpath(serverPath);
                            String downloadUrl = jobMedia.getString("downloadUrl", "null", "");
                            if (TextUtils.isEmpty(downloadUrl)) {
                                downloadUrl = serverPath;
                            }
                            media.setDownloadUrl(downloadUrl);
                            media.setMediaSize(jobMedia.getDouble("mediasize", 0));
                            media.setTimeLength(jobMedia.getInt("mediatimelength", 0));
                            if (jobMedia.has("mark")) {
                                media.setMark((jobMedia.getInt("mark") == 1) ? true : false);
                            }
                            if (jobMedia.has("typetype")) {
                                media.setTypeType(jobMedia.getInt("typetype"));
                            }
                            if (jobMedia.has("rname")) {
                                media.setRname(jobMedia.getString("rname", "null", ""));
                            }
                            mediaArrayList.add(media);
                        }
                        task_tb.setOnlineMediaList(mediaArrayList);
                    } else {
                        task_tb.setOnlineMediaList(new ArrayList<>());
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private String createQuestionPicJson(List<QuestionAnswerPic> pics) {
        if (pics == null || pics.size() == 0) {
            return "";
        }

        String jsonByPoints = "";
        try {
            JSONArray pointArr = new JSONArray();
            JSONObject pointObj;
            for (QuestionAnswerPic pic : pics) {
                pointObj = new JSONObject();
                pointObj.put("pic", pic.getLabel());
                pointObj.put("type", pic.getIndex());
                if (!TextUtils.isEmpty(pic.getRemark())) {
                    pointObj.put("time", pic.getRemark());
                }
                if (pic.getLongitude() > 0) {
                    pointObj.put("lon", pic.getLongitude());
                }
                if (pic.getLatitude() > 0) {
                    pointObj.put("lat", pic.getLatitude());
                }
                if (pic.getIndex() == 1 && pic.getAltitude() >= 0) {
                    pointObj.put("azimuth", pic.getAltitude());
                }
                pointArr.put(pointObj);
            }
            jsonByPoints = pointArr.toString();
        } catch (Exception e1) {

        }
        return jsonByPoints;
    }

    public static boolean downloadUserManualFile(Handler handlerRead, String loadurl, String version,
                                                 StringBuffer strError) {
        File userManualRoot = new File(SurveyApp.USER_MANUAL_PATH);
        if (!userManualRoot.exists()) {
            userManualRoot.mkdirs();
        }
        List<String> files = FileUtil.getDirNames(SurveyApp.USER_MANUAL_PATH);
        if (files.size() > 0) {
            if (Integer.parseInt(version) > Integer.parseInt(files.get(0))) {
                FileUtil.deleteDir(SurveyApp.USER_MANUAL_PATH + File.separator + files.get(0));
            } else {
                return true;
            }
        }
        File versionRoot = new File(SurveyApp.USER_MANUAL_PATH + File.separator + version);
        if (!versionRoot.exists()) {
            versionRoot.mkdirs();
        }
        String curFilePath = SurveyApp.USER_MANUAL_PATH + File.separator + version + File.separator
                + "\u7528\u6237\u624b\u518c.pdf";

        GwBytes curBytes = new GwBytes();
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.isFullUrl = true;
        httpConfig.strUrl = loadurl;
        httpConfig.handlerRead = handlerRead;
        if (!NetworkUtil.SendToServer_Get_Thread(httpConfig, curBytes, new HashMap<>(), strError)) {
            return false;
        }
        try {
            File curFile = new File(curFilePath);
            FileOutputStream fos = new FileOutputStream(curFile);
            fos.write(curBytes.buf);
            fos.close();
        } catch (Exception e) {
            strError.append("downloadUserManualFile error: ");
            strError.append(e.toString());
            return false;
        }
        return true;
    }

    private boolean getMyMissionIdList(List<String> ids, String type, String mission,
                                       StringBuffer strError) {
        strError.setLength(0);
        ids.clear();

        if (TextUtils.isEmpty(mission)) {
            mission = "All";
        }
        String content = String.format(Locale.getDefault(), "type=%s&task=%s", type, mission);
        GwJSONObject json = new GwJSONObject();
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.strUrl = "/record/getMyTaskId.action";
        if (!SendToServer_Post_Thread(httpConfig, content, json, strError)) {
            return false;
        }
        JSONArray missionIdArr = json.getJSONArray("data");
        if (missionIdArr != null) {
            for (int i = 0; i < missionIdArr.length(); i++) {
                try {
                    if (!ids.contains(missionIdArr.getString(i))) {
                        ids.add(missionIdArr.getString(i));
                    }
                } catch (JSONException e) {
                    strError.append("解析后台返回数据失败：" + e.toString());
                    return false;
                }
            }
        }
        return true;
    }

    private boolean SendToServer_Get_Thread(HttpConfig httpConfig, GwJSONObject jsonResult,
                                            StringBuffer strError) {
        boolean success = false;
        StringBuffer result = new StringBuffer();
        strError.setLength(0);
        httpConfig.strIp = IP;
        httpConfig.iPort = PORT;
        if (!NetworkUtil.SendToServer_Get_Thread(httpConfig, result, MAP_SESSION, strError)) {
            success = false;
        } else {
            LogUtils.i("test", "get::" + httpConfig.strUrl + "    " + result.toString());
            LogWriter.writeNetLog("get::" + httpConfig.strUrl + "    " + result.toString(),
                    System.currentTimeMillis());
            try {
                jsonResult.setJson(new JSONObject(result.toString()));
                if (!jsonResult.getString("status").toUpperCase().equals("OK")) {
                    success = false;
                    strError.append(jsonResult.getString("message"));
                } else {
                    success = true;
                }
            } catch (Exception e) {
                success = false;
                strError.append("解析后台返回数据失败：" + e.getMessage());
            }
        }
        return success;
    }

    private boolean SendToServer_Post_Thread(HttpConfig httpConfig, GwBytes params,
                                             GwJSONObject jsonResult, StringBuffer strError) {
        boolean success = false;
        StringBuffer result = new StringBuffer();
        strError.setLength(0);
        httpConfig.strIp = IP;
        httpConfig.iPort = PORT;
        if (!NetworkUtil.SendToServer_Post_Thread(httpConfig, params, result, MAP_SESSION, strError)) {
            success = false;
        } else {
            LogUtils.i("test", "post::" + httpConfig.strUrl + "    " + result.toString());
            LogWriter.writeNetLog("post::" + httpConfig.strUrl + "    OK", System.currentTimeMillis());
            success = parseResponse(result, jsonResult, strError);
        }
        return success;
    }

    private boolean SendToServer_Post_Thread(HttpConfig httpConfig, String params,
                                             GwJSONObject jsonResult, StringBuffer strError) {
        boolean success = false;
        StringBuffer result = new StringBuffer();
        strError.setLength(0);
        httpConfig.strIp = IP;
        httpConfig.iPort = PORT;
        if (!NetworkUtil.SendToServer_Post_Thread(httpConfig, params, result, MAP_SESSION, strError)) {
            success = false;
        } else {
            LogUtils.i("test", "post::" + httpConfig.strUrl + "    " + result.toString());
            LogWriter.writeNetLog("post::" + httpConfig.strUrl + "    OK", System.currentTimeMillis());
            success = parseResponse(result, jsonResult, strError);
        }
        return success;
    }

    private boolean SendToServer_Post_Thread(HttpConfig httpConfig, String params,
                                             GwBytes result, StringBuffer strError) {
        strError.setLength(0);
        httpConfig.strIp = IP;
        httpConfig.iPort = PORT;
        return NetworkUtil.SendToServer_Post(httpConfig, params, result, MAP_SESSION, strError);
    }

}
