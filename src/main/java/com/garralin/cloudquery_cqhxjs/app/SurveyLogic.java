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
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import java.text.SimpleDateFormat;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.garralin.cloudquery_cqhxjs.query.bean.AreaItem;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryCategory;
import com.garralin.cloudquery_cqhxjs.query.bean.AssetsEntity;
import com.garralin.cloudquery_cqhxjs.query.bean.AssetsItemEntity;
import com.garralin.cloudquery_cqhxjs.query.bean.RecordItem;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.UpdateApkUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.help.bean.CloudErrorEntity;
import android.content.SharedPreferences;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryDetail;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import java.util.Iterator;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FlyResult;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryResult;
import com.garralin.cloudquery_cqhxjs.query.bean.StatusItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.entity.JobRank;
import com.garralin.cloudquery_cqhxjs.cloudapi.StringBean;
import com.garralin.cloudquery_cqhxjs.query.bean.CycleItem;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryGroup;
import com.garralin.cloudquery_cqhxjs.query.bean.ListResultSubItem;
import com.garralin.cloudquery_cqhxjs.regist.DepBean;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.netbean.TaskPrjListNetBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import org.json.JSONTokener;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Notice;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.netbean.TaskBizListNetBean;
import com.garralin.cloudquery_cqhxjs.repository.RepositoryEntity;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigJt;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.query.bean.CycleResultItem;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import android.os.Bundle;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ShareType;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OrgNetBackEntity;

/***************************************************************
 *类名称：          SurveyLogic
 *类描述：           测区数据逻辑类
 */
public class SurveyLogic {

    public static String PROTOCAL = "http";
    // Setting "cloudquery.serverip" (system property) points the server address used before the config center answers elsewhere.
    public static String IP = System.getProperty("cloudquery.serverip", "203.0.113.21");
    public static int PORT = -1;
    public static String PACKAGENAME = "";

    // 连接会话id
    public final static Map<String, String> MAP_SESSION = new HashMap<>();

    // Setting "cloudquery.configcenter" (system property) points it elsewhere, e.g. a local server.
    private String configCenterUrl = System.getProperty("cloudquery.configcenter", "https://www.configcenter.example:5443");
    // Settings "cloudquery.baiduapi", "cloudquery.amapapi" and "cloudquery.weixinapi" point the coordinate and WeChat services elsewhere.
    private static final String BAIDU_API = System.getProperty("cloudquery.baiduapi", "http://api.map.baidu.com");
    private static final String AMAP_API = System.getProperty("cloudquery.amapapi", "http://restapi.amap.com");
    private static final String WEIXIN_API = System.getProperty("cloudquery.weixinapi", "https://api.weixin.qq.com");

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
                    task_prj.setOri(TaskPrj.ORI_XJXZ);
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
	
	//接受工作组中分享的任务
	public boolean acceptShareTaskInWorkgroup(String id, TaskDczfPrj onlineprj, TaskDczfTb onlineTb, StringBuffer errMsg) {
		// Cleared first so a message left from an earlier call cannot be mistaken for this call's
		// result.
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("shareId=%s", id);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/share/acceptShareInWorkGroupTask.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			try {
				onlineJsObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
				if (onlineJsObj != null) {
					// 项目
					GwJSONObject jsontask = new GwJSONObject(onlineJsObj.getJSONObject("prj"));
					if (jsontask != null) {
						// A fresh random id is made on every accept, so accepting the same share
						// twice gives two separate local projects.
						onlineprj.setId(UUID.randomUUID().toString());
						//赋值
						onlineprj.setPrjName(StringUtil.getString(jsontask.getString("prj_name"), "null", ""));
						onlineprj.setAddress(StringUtil.getString(jsontask.getString("prj_address"), "null", ""));
						onlineprj.setTbAddress(StringUtil.getString(jsontask.getString("prj_tbAddress"), "null", ""));
						onlineprj.setArea(StringUtil.getString(jsontask.getString("prj_area"), "null", ""));
						onlineprj.setFromId(StringUtil.getString(jsontask.getString("prj_fromid"), "null", ""));
						// The biz id is fixed here, and the tb copies it below, so the project and
						// its tb always carry the same value.
						onlineprj.setBizId("6");
						onlineprj.setMyTask(true);
						onlineprj.setOri(TaskPrj.ORI_XJXZ);
						onlineprj.setCreateTime(String.valueOf(System.currentTimeMillis()));
						//图斑
						GwJSONObject rectmapinfo = new GwJSONObject(jsontask.getJSONObject("tb"));
						// The tb reuses the project's id as its own id and also as its project id,
						// so either can be used to look up the pair.
						onlineTb.setId(onlineprj.getId());
						onlineTb.setOutDescBefore(StringUtil.getString(rectmapinfo.getString("tb_outDescBefore"), "null", ""));
						onlineTb.setOutDescAfter(StringUtil.getString(rectmapinfo.getString("tb_outDescAfter"), "null", ""));
						onlineTb.setShape(StringUtil.getString(rectmapinfo.getString("tb_shape"), "null", ""));
						onlineTb.setShape1(StringUtil.getString(rectmapinfo.getString("tb_shape1"), "null", ""));
						onlineTb.setCloudId(StringUtil.getString(rectmapinfo.getString("tb_cloudId"), "null", ""));
						onlineTb.setVipCloudId(StringUtil.getString(rectmapinfo.getString("tb_vipCloudId"), "null", ""));
						onlineTb.setWebCloudId(StringUtil.getString(rectmapinfo.getString("tb_myCloudId"), "null", ""));
						onlineTb.setRequestId(StringUtil.getString(rectmapinfo.getString("tb_requestid"), "null", ""));
						onlineTb.setMyCreate(true);
						onlineTb.setDroneState(rectmapinfo.getInt("tb_droneState", 0));
						long droneTime = StringUtil.getLong(rectmapinfo.getString("tb_droneTime"), 0);
						onlineTb.setDroneTime(droneTime);
						int taskState = rectmapinfo.getInt("tb_taskState", 0);
						// A server task state of 4 is stored locally as 1, and every other value
						// passes through unchanged: 4 becomes 1, 2 stays 2, and a missing value
						// gives 0.
						onlineTb.setTaskState(taskState == 4 ? 1 : taskState);
						onlineTb.setMj(StringUtil.getString(rectmapinfo.getString("tb_mj"), "null", ""));
						onlineTb.setPrjid(onlineprj.getId());
						onlineTb.setBizid(onlineprj.getBizId());
						//影像列表
						JSONArray jsonexlist = rectmapinfo.getJSONArray("list");
						// A missing or empty "list" still gives an empty list, so the media list
						// is never left null after a successful parse.
						if (jsonexlist != null && jsonexlist.length() > 0) {
							List<Media> tempList = new ArrayList<Media>();
							for (int i = 0; i < jsonexlist.length(); i++) {
								GwJSONObject exobject = new GwJSONObject(jsonexlist.getJSONObject(i));
								Media _media = new Media();
								// Media ids are regenerated here and tied to the new tb id, unlike
								// the gallery calls, which keep the server's media id and
								// "galleryid".
								String id_temp = UUID.randomUUID().toString();
								_media.setId(id_temp);
								_media.setGalleryOrDailyTaskId(onlineTb.getId());
								_media.setType(exobject.getInt("type", 0));
								_media.setTime(exobject.getString("time", "null", ""));
								_media.setLon(exobject.getDouble("lon", 0.0));
								_media.setLat(exobject.getDouble("lat", 0.0));
								_media.setAzimuth(exobject.getString("azimuth", "null", ""));
								_media.setPitch(exobject.getString("pitch", "null", ""));
								_media.setShape(exobject.getString("shape", "null", ""));
								_media.setVideorecord(exobject.getString("videorecord", "null", ""));
								String serverPath = exobject.getString("serverpath", "null", "");
								_media.setServerpath(serverPath);
								String downloadUrl = exobject.getString("downloadUrl", "null", "");
								// When "downloadUrl" comes back empty, serverpath is used as the
								// download location.
								if (TextUtils.isEmpty(downloadUrl)) {
									downloadUrl = serverPath;
								}
								_media.setDownloadUrl(downloadUrl);
								_media.setMediaSize(exobject.getDouble("mediasize", 0.0));
								_media.setTimeLength(exobject.getInt("mediatimelength", 0));
								// The optional keys are applied only when present, so an absent
								// key leaves the Media default untouched. For "mark", only the
								// value 1 means true.
								if (exobject.has("mark")) {
									_media.setMark(exobject.getInt("mark") == 1 ? true : false);
								}
								// Only this task path reads "typetype". The gallery paths ignore
								// it.
								if (exobject.has("typetype")) {
									_media.setTypeType(exobject.getInt("typetype"));
								}
								if (exobject.has("rname")) {
									_media.setRname(exobject.getString("rname", "null", ""));
								}
								tempList.add(_media);
							}
							onlineTb.setOnlineMediaList(tempList);
						} else {
							onlineTb.setOnlineMediaList(new ArrayList<Media>());
						}
					}
				}
				// Any exception while reading the response, such as a missing "prj" or "tb"
				// object, returns false. In that case onlineprj and onlineTb may already be partly
				// filled, so callers must not use them when false comes back.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	//接受分享的集合
	public boolean acceptSharedGallery(String id, Gallery gallery, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("id=%s", id);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/share/acceptShare.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			try {
				onlineJsObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
				if (onlineJsObj != null) {
					//赋值
					gallery.setId(StringUtil.getString(onlineJsObj.getString("id"), "null", ""));
					gallery.setName(StringUtil.getString(onlineJsObj.getString("name"), "null", ""));
					gallery.setGalleryName(StringUtil.getString(onlineJsObj.getString("heading"), "null", ""));
					gallery.setDesc(onlineJsObj.getString("desc", "null", ""));
					gallery.setType(StringUtil.getString(onlineJsObj.getString("type"), "null", ""));
					
					String creatTime = StringUtil.getString(onlineJsObj.getString("createtime"), "null", "");
					// When createtime does not read as a nonzero millisecond count, it is parsed
					// as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and turned into
					// epoch milliseconds. If that parse fails, a fixed fallback value is stored
					// instead of now.
					if (StringUtil.getLong(creatTime, 0) == 0) {
						try {
							SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = format1.parse(creatTime);
							creatTime = String.valueOf(date.getTime());
						} catch (Exception e) {
							e.printStackTrace();
							creatTime = "1546142400000";
						}
					}
					gallery.setCreatTime(creatTime);
					gallery.setLastModifyTime(StringUtil.getString(onlineJsObj.getString("time"), "null", ""));
					gallery.setShape(StringUtil.getString(onlineJsObj.getString("shape"), "null", ""));
					gallery.setLon(StringUtil.getDouble(onlineJsObj.getString("lon"), 0.0));
					gallery.setLat(StringUtil.getDouble(onlineJsObj.getString("lat"), 0.0));
					gallery.setCloudId(StringUtil.getString(onlineJsObj.getString("cloudId"), "null", ""));
					gallery.setVipCloudId(StringUtil.getString(onlineJsObj.getString("vipCloudId"), "null", ""));
					gallery.setWebCloudId(StringUtil.getString(onlineJsObj.getString("myCloudId"), "null", ""));
					gallery.setRequestId(StringUtil.getString(onlineJsObj.getString("requestId"), "null", ""));
					// The request id falls back in order: requestId, then cloudId, then myCloudId.
					// vipCloudId is never used here, and if all three are empty the request id
					// stays empty.
					if (TextUtils.isEmpty(gallery.getRequestId())) {
						if (!TextUtils.isEmpty(gallery.getCloudId())) {
							gallery.setRequestId(gallery.getCloudId());
						} else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
							gallery.setRequestId(gallery.getWebCloudId());
						}
					}
					
					// The share id comes from the response, not from the id argument.
					gallery.setFromId(onlineJsObj.getString("shareId", "null", ""));
					//亩数
					if(onlineJsObj.has("mj")) {
						gallery.setMj(StringUtil.getString(onlineJsObj.getString("mj"), "null", ""));
					}
					JSONArray jsonexlist = onlineJsObj.getJSONArray("list");
					if (jsonexlist != null && jsonexlist.length() > 0) {
						List<Media> tempList = new ArrayList<Media>();
						for (int i = 0; i < jsonexlist.length(); i++) {
							GwJSONObject exobject = new GwJSONObject(jsonexlist.getJSONObject(i));
							Media _media = new Media();
							// Server media ids and gallery ids are kept as sent, so they match the
							// server-side records.
							String id_temp = exobject.getString("id", "null", "");
							_media.setId(id_temp);
							_media.setGalleryOrDailyTaskId(exobject.getString("galleryid", "null", ""));
							_media.setType(exobject.getInt("type", 0));
							_media.setTime(exobject.getString("time", "null", ""));
							_media.setLon(exobject.getDouble("lon", 0.0));
							_media.setLat(exobject.getDouble("lat", 0.0));
							_media.setAzimuth(exobject.getString("azimuth", "null", ""));
							_media.setPitch(exobject.getString("pitch", "null", ""));
							_media.setShape(exobject.getString("shape", "null", ""));
							_media.setVideorecord(exobject.getString("videorecord", "null", ""));
							String serverPath = exobject.getString("serverpath", "null", "");
							_media.setServerpath(serverPath);
							String downloadUrl = exobject.getString("downloadUrl", "null", "");
							if (TextUtils.isEmpty(downloadUrl)) {
								downloadUrl = serverPath;
							}
							_media.setDownloadUrl(downloadUrl);
							_media.setMediaSize(exobject.getDouble("mediasize", 0.0));
							_media.setTimeLength(exobject.getInt("mediatimelength", 0));
							if (exobject.has("mark")) {
								_media.setMark(exobject.getInt("mark") == 1 ? true : false);
							}
							if (exobject.has("rname")) {
								_media.setRname(exobject.getString("rname", "null", ""));
							}
							tempList.add(_media);
						}
						gallery.setOnlineMediaList(tempList);
					} else {
						gallery.setOnlineMediaList(new ArrayList<Media>());
					}
				}
				// Returns true once "data" has been read. If any exception occurs, the catch falls
				// through to the final return false, possibly with gallery partly filled.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//接受工作组中的分享集合
	public boolean acceptSharedGalleryInWorkgroup(String id, Gallery gallery, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("shareId=%s", id);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// The connection timeout is set to 30000 only for this workgroup call. The other calls
		// keep the HttpConfig default.
		config.iConnTimeOut = 30000;
		//服务器接口
		config.strUrl = "/share/acceptShareInWorkGroup.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			try {
				onlineJsObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
				if (onlineJsObj != null) {
					//赋值
					gallery.setId(StringUtil.getString(onlineJsObj.getString("id"), "null", ""));
					gallery.setName(StringUtil.getString(onlineJsObj.getString("name"), "null", ""));
					gallery.setGalleryName(StringUtil.getString(onlineJsObj.getString("heading"), "null", ""));
					gallery.setDesc(onlineJsObj.getString("desc", "null", ""));
					gallery.setType(StringUtil.getString(onlineJsObj.getString("type"), "null", ""));
					// The creation and modify times are set to the local time of accepting, not
					// read from the response, unlike acceptSharedGallery.
					gallery.setCreatTime(String.valueOf(new Date().getTime()));
					gallery.setLastModifyTime(String.valueOf(new Date().getTime()));
					gallery.setShape(StringUtil.getString(onlineJsObj.getString("shape"), "null", ""));
					gallery.setLon(StringUtil.getDouble(onlineJsObj.getString("lon"), 0.0));
					gallery.setLat(StringUtil.getDouble(onlineJsObj.getString("lat"), 0.0));
					gallery.setCloudId(StringUtil.getString(onlineJsObj.getString("cloudId"), "null", ""));
					gallery.setVipCloudId(StringUtil.getString(onlineJsObj.getString("vipCloudId"), "null", ""));
					gallery.setWebCloudId(StringUtil.getString(onlineJsObj.getString("myCloudId"), "null", ""));
					gallery.setRequestId(StringUtil.getString(onlineJsObj.getString("requestId"), "null", ""));
					if (TextUtils.isEmpty(gallery.getRequestId())) {
						if (!TextUtils.isEmpty(gallery.getCloudId())) {
							gallery.setRequestId(gallery.getCloudId());
						} else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
							gallery.setRequestId(gallery.getWebCloudId());
						}
					}
					
					gallery.setFromId(onlineJsObj.getString("shareId", "null", ""));
					//亩数
					if(onlineJsObj.has("mj")) {
						gallery.setMj(StringUtil.getString(onlineJsObj.getString("mj"), "null", ""));
					}
					JSONArray jsonexlist = onlineJsObj.getJSONArray("list");
					if (jsonexlist != null && jsonexlist.length() > 0) {
						List<Media> tempList = new ArrayList<Media>();
						for (int i = 0; i < jsonexlist.length(); i++) {
							GwJSONObject exobject = new GwJSONObject(jsonexlist.getJSONObject(i));
							Media _media = new Media();
							String id_temp = exobject.getString("id", "null", "");
							_media.setId(id_temp);
							_media.setGalleryOrDailyTaskId(exobject.getString("galleryid", "null", ""));
							_media.setType(exobject.getInt("type", 0));
							_media.setTime(exobject.getString("time", "null", ""));
							_media.setLon(exobject.getDouble("lon", 0.0));
							_media.setLat(exobject.getDouble("lat", 0.0));
							_media.setAzimuth(exobject.getString("azimuth", "null", ""));
							_media.setPitch(exobject.getString("pitch", "null", ""));
							_media.setShape(exobject.getString("shape", "null", ""));
							_media.setVideorecord(exobject.getString("videorecord", "null", ""));
							String serverPath = exobject.getString("serverpath", "null", "");
							_media.setServerpath(serverPath);
							String downloadUrl = exobject.getString("downloadUrl", "null", "");
							if (TextUtils.isEmpty(downloadUrl)) {
								downloadUrl = serverPath;
							}
							_media.setDownloadUrl(downloadUrl);
							_media.setMediaSize(exobject.getDouble("mediasize", 0.0));
							_media.setTimeLength(exobject.getInt("mediatimelength", 0));
							if (exobject.has("mark")) {
								_media.setMark(exobject.getInt("mark") == 1 ? true : false);
							}
							if (exobject.has("rname")) {
								_media.setRname(exobject.getString("rname", "null", ""));
							}
							tempList.add(_media);
						}
						gallery.setOnlineMediaList(tempList);
					} else {
						gallery.setOnlineMediaList(new ArrayList<Media>());
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//接受新版的分享集合
	public boolean acceptSharedNewGallery(String id, Gallery gallery, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("shareId=%s", id);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/share/acceptShareNew.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			try {
				onlineJsObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
				if (onlineJsObj != null) {
					//赋值
					gallery.setId(StringUtil.getString(onlineJsObj.getString("id"), "null", ""));
					gallery.setName(StringUtil.getString(onlineJsObj.getString("name"), "null", ""));
					gallery.setGalleryName(StringUtil.getString(onlineJsObj.getString("heading"), "null", ""));
					gallery.setDesc(onlineJsObj.getString("desc", "null", ""));
					gallery.setType(StringUtil.getString(onlineJsObj.getString("type"), "null", ""));
					// Like the workgroup path, the times here record when the share was accepted
					// locally.
					gallery.setCreatTime(String.valueOf(new Date().getTime()));
					gallery.setLastModifyTime(String.valueOf(new Date().getTime()));
					gallery.setShape(StringUtil.getString(onlineJsObj.getString("shape"), "null", ""));
					gallery.setLon(StringUtil.getDouble(onlineJsObj.getString("lon"), 0.0));
					gallery.setLat(StringUtil.getDouble(onlineJsObj.getString("lat"), 0.0));
					gallery.setCloudId(StringUtil.getString(onlineJsObj.getString("cloudId"), "null", ""));
					gallery.setVipCloudId(StringUtil.getString(onlineJsObj.getString("vipCloudId"), "null", ""));
					gallery.setWebCloudId(StringUtil.getString(onlineJsObj.getString("myCloudId"), "null", ""));
					gallery.setRequestId(StringUtil.getString(onlineJsObj.getString("requestId"), "null", ""));
					if (TextUtils.isEmpty(gallery.getRequestId())) {
						if (!TextUtils.isEmpty(gallery.getCloudId())) {
							gallery.setRequestId(gallery.getCloudId());
						} else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
							gallery.setRequestId(gallery.getWebCloudId());
						}
					}
					gallery.setFromId(onlineJsObj.getString("shareId", "null", ""));
					//亩数
					if(onlineJsObj.has("mj")) {
						gallery.setMj(StringUtil.getString(onlineJsObj.getString("mj"), "null", ""));
					}
					JSONArray jsonexlist = onlineJsObj.getJSONArray("list");
					if (jsonexlist != null && jsonexlist.length() > 0) {
						List<Media> tempList = new ArrayList<Media>();
						for (int i = 0; i < jsonexlist.length(); i++) {
							GwJSONObject exobject = new GwJSONObject(jsonexlist.getJSONObject(i));
							Media _media = new Media();
							String id_temp = exobject.getString("id", "null", "");
							_media.setId(id_temp);
							_media.setGalleryOrDailyTaskId(exobject.getString("galleryid", "null", ""));
							_media.setType(exobject.getInt("type", 0));
							_media.setTime(exobject.getString("time", "null", ""));
							_media.setLon(exobject.getDouble("lon", 0.0));
							_media.setLat(exobject.getDouble("lat", 0.0));
							_media.setAzimuth(exobject.getString("azimuth", "null", ""));
							_media.setPitch(exobject.getString("pitch", "null", ""));
							_media.setShape(exobject.getString("shape", "null", ""));
							_media.setVideorecord(exobject.getString("videorecord", "null", ""));
							String serverPath = exobject.getString("serverpath", "null", "");
							_media.setServerpath(serverPath);
							String downloadUrl = exobject.getString("downloadUrl", "null", "");
							if (TextUtils.isEmpty(downloadUrl)) {
								downloadUrl = serverPath;
							}
							_media.setDownloadUrl(downloadUrl);
							_media.setMediaSize(exobject.getDouble("mediasize", 0.0));
							_media.setTimeLength(exobject.getInt("mediatimelength", 0));
							if (exobject.has("mark")) {
								_media.setMark(exobject.getInt("mark") == 1 ? true : false);
							}
							if (exobject.has("rname")) {
								_media.setRname(exobject.getString("rname", "null", ""));
							}
							tempList.add(_media);
						}
						gallery.setOnlineMediaList(tempList);
					} else {
						gallery.setOnlineMediaList(new ArrayList<Media>());
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//添加管理员到工作组
	public boolean addAdminToWorkGroup(String workGroupid, String userids, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("workGroupId=%s&userIds=%s", workGroupid, userids);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/workGroup/addAdmins.action";
		
		//开始提交
		return SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg);
	}
	
	//添加好友
	public boolean addFriendToServer(String userId, String applyReason, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("userid=%s&applyReason=%s", userId, applyReason);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/friends/apply.action";
		
		//开始提交
		return SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg);
	}
	
	//添加查询记录
	public boolean addMapQuery(String lat, String lon, String newquery, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = "/ldlifeQuery/addQuery.action?" + "lon=" + lon + "&lat=" + lat + "&newquery=" + newquery;
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = strRequest;
		
		//开始提交
		return SendToServer_Get_Thread(config, onlineJsObj, errMsg);
	}
	
	//添加新的区域
	public boolean addNewArea(String xzqdm, StringBuffer errMsg)  {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("regionCode=%s", xzqdm);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/security/applyRegion.action";
		
		//开始提交
		return SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg);
	}
	
	//添加一条Cloud云查询记录
	public boolean addNewCloudQuery(String xzqdm, String xzqmc, String sjlcs, double lon, double lat, String relId, CloudMod curmod, boolean isLeaf, StringBuffer retxzqdm, StringBuffer retxzqmc, StringBuffer errMsg) {
		// The output buffers are cleared up front, so they stay empty whenever the call returns
		// false.
		errMsg.setLength(0);
		retxzqdm.setLength(0);
		retxzqmc.setLength(0);
		
		// The mode is sent as a number: Wy gives 1, Gallery gives 2, and any other mode, including
		// null, gives 0.
		int iType = 0;
		if (curmod == CloudMod.Wy) {
			iType = 1;
		} else if (curmod == CloudMod.Gallery) {
			iType = 2;
		}
		String strRequest;
		// Callers pass (id, bh, param json): a leaf query sends queryLevel 1 with no "num"; a
		// non-leaf query sends queryLevel 0 and passes the bh (xzqmc) as "num".
		if (isLeaf) {
			// %f always prints six fraction digits, so 116.4 becomes 116.400000, with a '.' in any
			// locale (Locale.US).
			strRequest = String.format(Locale.US,"id=%s&param=%s&lon=%f&lat=%f&type=%d&queryType=0&queryLevel=%d&relId=%s", xzqdm, sjlcs, lon, lat, iType, 1, relId);
		} else {
			strRequest = String.format(Locale.US,"id=%s&param=%s&lon=%f&lat=%f&type=%d&queryType=0&queryLevel=%d&relId=%s&num=%s", xzqdm, sjlcs, lon, lat, iType, 0, relId, xzqmc);
		}
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// The full request string, including coordinates and names, is written to the log under
		// the tag "test".
		Log.i("test", "strRequest::" + strRequest);
		//服务器接口
		config.strUrl = "/cloudQuery/addOne.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			// The returned region code and name are appended to the caller's buffers, which were
			// emptied at the start.
			GwJSONObject retObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
			retxzqdm.append(StringUtil.getString(retObj.getString("xzqdm"), "null", ""));
			retxzqmc.append(StringUtil.getString(retObj.getString("name"), "null", ""));
			return true;
		}
		return false;
	}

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
        String strRequest = String.format(Locale.US,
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
        String strRequest = String.format("tbId=%s&tbbh=%s&bizId=%s&projId=%s&name=%s", request.tubanId != null ? request.tubanId : request.galleryId, request.tbbh, request.bizId,
                request.prjId, request.name);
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
        config.strUrl = String.format(Locale.US, "/myDailyTask/findBizArea2.action?taskId=%s&lon=%f&lat=%f",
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
        config.strUrl = String.format(Locale.US, "/myDailyTask/getXzqmcByZyqdm.action?taskId=%s&zyqdm=%s&lon=%f&lat=%f",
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
        config.strUrl = String.format(Locale.US, "/myDailyTask/getXzqmcByPont.action?taskId=%s&lon=%f&lat=%f", taskId, lon, lat);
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

    public boolean deleteWorkGroup(String id, StringBuffer sbErr) {
    	// The error buffer is reset so it only ever holds text from this call.
    	sbErr.setLength(0);

        GwJSONObject jsonRec = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        String strUrl = "/workGroup/deleteWorkGroup.action?id="+id;
        config.strUrl = strUrl;
        boolean blRet = SendToServer_Get_Thread(config, jsonRec, sbErr);
        return blRet;
    }



    public boolean downloadCloudAnalysePdf(String path,String fileName,int analyzeType,String requestId,String tag,StringBuffer errorInfo){
        errorInfo.setLength(0);

        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        try {
            // tag is URL-encoded as UTF-8 because it goes into the query string. An encoding
            // failure returns false without touching errorInfo.
            tag = URLEncoder.encode(tag,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return  false;
        }
        String strPar = String.format(Locale.getDefault(),"analyzeType=%d&requestId=%s&tag=%s&narrow=1",analyzeType,requestId ,tag);
        config.strIp = IP;
        config.iPort = PORT;
        // Both timeouts are 30 * 1000 = 30000, set explicitly because a PDF export can take a long
        // time.
        config.iConnTimeOut = 30 * 1000;
        config.iReadTimeOut = 30 * 1000;
        config.strUrl = "/export/pdfAnalyze.action?" + strPar;
        boolean ret = NetworkUtil.SendToServer_Get_Thread(config, gwBytes, MAP_SESSION, errorInfo);
        if (!ret) {
            return false;
        }

        // The target folder is created if missing, and any file with the same name is deleted
        // before the new bytes are written.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        File filecArchive = new File(path, fileName);
        if (filecArchive.exists()){
            filecArchive.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(filecArchive);
            fos.write(gwBytes.buf);
            fos.close();
        } catch (Exception e) {
            errorInfo.append("downloadCloudAnalysePdf error: ").append(e.toString());
            return false;
        }

        return true;
    }


    /***
     * 下载分析云pdf
     * @param fileCArchive
     * @param cloudId
     * @param templateId
     * @param sbErr
     * @return
     */
    public boolean downloadCloudArchive(File fileCArchive, String cloudId,String templateId, StringBuffer sbErr){
    	sbErr.setLength(0);

        sbErr.setLength(0);

        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/export/pdfCloud.action";
        // Only the read timeout is raised here. The connect timeout stays at the HttpConfig
        // default.
        config.iReadTimeOut = 30 * 1000;

        // Values are inserted into the form body as given, without URL encoding.
        String strPar = String.format("cloudId=%s&templateId=%s",cloudId,templateId);

        boolean ret = SendToServer_Post_Thread(config, strPar, gwBytes, sbErr);
        if (!ret) {
            return false;
        }

        try {
            // FileOutputStream creates or truncates the file by itself but does not create missing
            // parent folders, so the parent directory must already exist.
            if (!fileCArchive.exists()) {
                fileCArchive.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(fileCArchive);
            fos.write(gwBytes.buf);
            fos.close();
        } catch (Exception e) {
            sbErr.append(e.toString());
            return false;
        }

        return true;
    }


    public boolean downloadCloudArchiveByRequestId(File fileCArchive, String requestId,String templateId, StringBuffer sbErr){
    	sbErr.setLength(0);

        sbErr.setLength(0);

        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/export/pdfCloud.action";
        config.iReadTimeOut = 30 * 1000;

        String strPar = String.format("requestId=%s&templateId=%s", requestId, templateId);

        boolean ret = SendToServer_Post_Thread(config, strPar, gwBytes, sbErr);
        if (!ret) {
            return false;
        }

        try {
            if (!fileCArchive.exists()) {
                fileCArchive.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(fileCArchive);
            fos.write(gwBytes.buf);
            fos.close();
        } catch (Exception e) {
            sbErr.append(e.toString());
            return false;
        }

        return true;
    }

    /***
     * 下载云查询结果db
     * @param resultName
     * @param strUrl
     * @param sbErr
     * @return
     */
    public boolean downloadCloudResult(String resultName, String strUrl,
            StringBuffer sbErr) {
        Log.i("haha", "downloadCloudResult: " + resultName + ", " + strUrl);
        sbErr.setLength(0);

        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        // strUrl here is a complete address, not a path relative to IP and PORT.
        config.isFullUrl = true;
        String obsUrl = getObsUrl(strUrl, sbErr);
        // If getObsUrl yields an empty result, the original strUrl is requested as given.
        if (!TextUtils.isEmpty(obsUrl)) {
            config.strUrl = obsUrl;
        } else {
            config.strUrl = strUrl;
        }

        boolean ret = NetworkUtil.SendToServer_Get_Thread(config, gwBytes,
                MAP_SESSION, sbErr);
        if (!ret){
            return false;
        }

        try {
            // 检查文件夹
            File file = new File(SurveyApp.CLOUD_TEMP_PATH);
            if (!file.exists()) {
            	// A folder that cannot be created ends the call before anything is written.
            	if (!file.mkdirs()) {
            		sbErr.append("create cloud directory failed: " + resultName);
                    return false;
            	}
            }
            // 检查文件
            file = new File(SurveyApp.CLOUD_TEMP_PATH, resultName + ".db");
            if (file.exists()) {
                if (!file.delete()) {
                    sbErr.append("delete old db failed: " + resultName);
                    return false;
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(gwBytes.buf);
            fos.close();
            return true;
        } catch (Exception e) {
            sbErr.append("downloadCloudResult error: ").append(e.toString());
            return false;
        }
    }

    /***
     * 下载图库打包文件
     * @param fileCArchive
     * @param basicAppInfo
     * @param templateId
     * @param sbErr
     * @return
     */
    public boolean downloadGalleryArchive(File fileCArchive, String basicAppInfo, String templateId,
            StringBuffer sbErr) {
        sbErr.setLength(0);

        sbErr.setLength(0);

        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/export/pdfByTaskInfo.action";
        config.iReadTimeOut = 30 * 1000;

        String strPar = String.format("basicAppInfo=%s&templateId=%s",basicAppInfo,templateId);
        boolean ret = SendToServer_Post_Thread(config, strPar, gwBytes, sbErr);
        if (!ret) {
            return false;
        }

        try {
            if (!fileCArchive.exists()) {
                fileCArchive.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(fileCArchive);
            fos.write(gwBytes.buf);
            fos.close();
        } catch (Exception e) {
            sbErr.append(e.toString());
            return false;
        }

        return true;
    }

    public boolean downloadConfigTaskArchive(File fileCArchive, String basicAppInfo, String templateId,
            StringBuffer sbErr) {
        sbErr.setLength(0);

        sbErr.setLength(0);

        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/export/pdfByDailyTaskForApp.action";
        config.iReadTimeOut = 30 * 1000;

        String strPar = String.format("basicAppInfo=%s&templateId=%s",basicAppInfo,templateId);
        boolean ret = SendToServer_Post_Thread(config, strPar, gwBytes, sbErr);
        if (!ret) {
            return false;
        }
        try {
            // 返回内容过短时为服务器的错误信息
            if (gwBytes.buf.length < 1000){
                // A body shorter than 1000 bytes is taken to be a JSON error from the server, not
                // an archive, and its "message" is returned as the error. For example, a 150-byte
                // reply is parsed and never written to disk. If that body is not JSON or has no
                // "message" key, the JSONException text is reported instead.
                JSONObject jsonObject = new JSONObject(new String(gwBytes.buf));
                String err = jsonObject.getString("message");
                sbErr.append(err);
                return false;
            } else {
                if (!fileCArchive.exists()) {
                    fileCArchive.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(fileCArchive);
                fos.write(gwBytes.buf);
                fos.close();
            }
        } catch (Exception e) {
            sbErr.append(e.toString());
            return false;
        }

        return true;
    }


    /**
     * 下载任务打包数据
     * @param fileCArchive
     * @param basicAppInfo
     * @param templateId
     * @param sbErr
     * @return
     */
    public boolean downloadTaskArchive(File fileCArchive, String basicAppInfo, String templateId,
            StringBuffer sbErr) {
        sbErr.setLength(0);

        sbErr.setLength(0);

        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/export/pdfByTaskInfo.action";
        config.iReadTimeOut = 30 * 1000;

        String strPar = String.format("basicAppInfo=%s&templateId=%s",basicAppInfo,templateId);
        boolean ret = SendToServer_Post_Thread(config, strPar, gwBytes, sbErr);
        if (!ret) {
            return false;
        }

        try {
            if (!fileCArchive.exists()) {
                fileCArchive.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(fileCArchive);
            fos.write(gwBytes.buf);
            fos.close();
        } catch (Exception e) {
            sbErr.append(e.toString());
            return false;
        }

        return true;
    }



    /***
     * 接收到任务下载成功，反馈给服务器
     *
     * @param ids
     * @param sbErr
     * @return
     */
    public boolean feedbackDownloadedTask(List<String> ids, StringBuffer sbErr) {
    	sbErr.setLength(0);
    	
    	// With no ids there is nothing to report, so no request is sent and the call counts as
    	// success.
    	if (ids == null || ids.size() == 0) {
            return true;
    	}
    	
    	// The ids are joined with commas and the trailing comma removed, so ["a","b"] is sent as
    	// "ids=a,b".
    	StringBuffer sb = new StringBuffer();
    	for (String id : ids) {
    		sb.append(id).append(",");
    	}
    	if (sb.length() > 0) {
    		sb.deleteCharAt(sb.length()-1);
    	}
    	
        boolean blRet = true;

        try {
            String strData = String.format(Locale.getDefault(), "ids=%s",
            		sb);
            GwJSONObject jsonRec = new GwJSONObject();
            NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
            config.strUrl = "/record/returnState.action";
            blRet = SendToServer_Post_Thread(config, strData, jsonRec, sbErr);
        } catch (Exception e) {
            sbErr.append("feedbackDownloadedTask error: ").append(e.toString());
            return false;
        }
        return blRet;
    }

    public boolean findUploadMission(String ids, List<String> listId, Context context,
            StringBuffer sbErr) {
        sbErr.setLength(0);

        String strData = String.format(Locale.getDefault(), "ids=%s",
                ids);

        GwJSONObject jsonRec = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/sync/findEnsureJctbIds.action";
        boolean blRet = SendToServer_Post_Thread(config, strData, jsonRec, sbErr);
        if (!blRet) {
            return false;
        }

        try {
            JSONArray jsonArray = jsonRec.getJSONArray("rows");
            for (int i=0; i<jsonArray.length(); ++i) {
                // Each row must contain at least one '#'. The segment after the first '#' is the
                // id collected, so a row "a#b#c" adds "b".
                String[] result = jsonArray.getString(i).split("#");
                // listId is not cleared here; ids are appended to whatever the caller passed in.
                listId.add(result[1]);

            }

        } catch (JSONException e) {

            sbErr.append("findUploadMission error: ");
            sbErr.append(e.toString());
            return false;
        }

        return true;
    }

    public boolean downloadFile(String strUrl,String fileName, String filePath, StringBuffer sbErr) {
        sbErr.setLength(0);
        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.isFullUrl = true;
        config.strUrl = getObsUrl(strUrl, sbErr);
        // This request uses a fresh, empty session map rather than MAP_SESSION, so it carries no
        // shared session state.
        boolean ret = NetworkUtil.SendToServer_Get_Thread(config, gwBytes,new HashMap<>(), sbErr);
        if (!ret) {
            return false;
        }

        // 检查文件夹
        File fileRequest = new File(filePath);
        if (!fileRequest.exists()) {
            fileRequest.mkdirs();
        }
        File fileHomePdf = new File(filePath, fileName);
        if (fileHomePdf.exists()){
            fileHomePdf.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(fileHomePdf);
            fos.write(gwBytes.buf);
            fos.close();
        } catch (Exception e) {
            sbErr.append("downloadUserManualFile error: ").append(e.toString());
            return false;
        }

        return true;
    }

    public boolean downloadSamllFile(File targetFile, StringBuffer sbErr,String strUrl) {
        sbErr.setLength(0);

        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.isFullUrl = true;
        config.strUrl = strUrl;

        boolean ret = NetworkUtil.SendToServer_Get_Thread(config, gwBytes,
                MAP_SESSION, sbErr);
        if (!ret){
            return false;
        }

        try {
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(targetFile);
            fos.write(gwBytes.buf);
            fos.close();
            return true;
        } catch (Exception e) {
            sbErr.append(e.toString());
            return false;
        }
    }

    public boolean downloadMission(Handler handlerRead, StringBuffer sbErr,String strUrl) {
        File oldFile = new File(SurveyApp.WYJZ_DB_DIR_PATH, "import.db");
        if (oldFile.exists()) {
            new File(SurveyApp.WYJZ_PATH, "import.db").delete();
        }

        sbErr.setLength(0);

        PubDef.GwBytes gwBytes = new PubDef.GwBytes();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.isFullUrl = true;
        config.strUrl = strUrl;
        config.handlerRead = handlerRead;

        boolean ret = NetworkUtil.SendToServer_Get_Thread(config, gwBytes,
                MAP_SESSION, sbErr);
        if (!ret){
            return false;
        }

        try {
            // import.db in WYJZ_DB_DIR_PATH is overwritten with the downloaded bytes, since
            // FileOutputStream truncates an existing file.
            File file = new File(SurveyApp.WYJZ_DB_DIR_PATH, "import.db");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(gwBytes.buf);
            fos.close();
            return true;
        } catch (Exception e) {
            sbErr.append(e.toString());
            return false;
        }
    }

    public boolean getAllCloudResult(List<CloudService> list, StringBuffer sbErr) {
        sbErr.setLength(0);
        // The caller's list is emptied first. If parsing then fails part way, it holds only the
        // records read before the failing one, and false is returned.
        list.clear();

        GwJSONObject jsonRec = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/cloudQuery/listByUser.action";
        boolean blRet = SendToServer_Get_Thread(config, jsonRec, sbErr);
        if (!blRet) {
            return false;
        }

        JSONArray ecRows = null;
        try {
            ecRows = jsonRec.getJSONArray("rows");

            if (ecRows != null) {

                for (int i = 0; i < ecRows.length(); i++) {

                    GwJSONObject ecItem = new GwJSONObject(ecRows.getJSONObject(i));

                    int isDeleted = ecItem.getInt("isDeleted", 0);

                    CloudService cloudService = new CloudService();
                    int type = ecItem.getInt("type", 0);
                    // type 1 maps to Wy and type 2 to Gallery. Every other value, including a
                    // missing type (default 0), maps to Normal.
                    if (type == 1){
                        cloudService.mod = CloudMod.Wy.getValue();
                    } else if(type == 2){
                        cloudService.mod = CloudMod.Gallery.getValue();
                    } else {
                        cloudService.mod = CloudMod.Normal.getValue();
                    }
                    cloudService.id = StringUtil
                            .getString(ecItem.getString("id"), "null", "");
                    cloudService.bh = StringUtil
                            .getString(ecItem.getString("num"), "null", "");
                    cloudService.isDeleted = isDeleted;
                    cloudService.locationName = StringUtil
                            .getString(ecItem.getString("name"), "null", "");
                    cloudService.regionCode = StringUtil
                            .getString(ecItem.getString("xzqdm"), "null", "");
                    // The region name is looked up locally only for a non-empty code. If the
                    // lookup fails, regionName stays unset and the record is still added.
                    if (!TextUtils.isEmpty(cloudService.regionCode)) {
                        PubDef.CountyInfo county = new PubDef.CountyInfo();
                        boolean ret = UserDbManager.getInstance(mContext).getCountyNameByCode(cloudService.regionCode, county, sbErr);
                        if (ret) {
                            cloudService.regionName = county.name;
                        }
                    }
                    cloudService.requestTime = StringUtil
                            .getString(ecItem.getString("querytime"), "null", "");
                    cloudService.resultTime = StringUtil.getString(
                            ecItem.getString("replyTime"), "null", "");
                    cloudService.url = StringUtil
                            .getString(ecItem.getString("result"), "null", "");
                    String relId =  StringUtil.getString(ecItem.getString("relId"), "null", "");
                    // A relId that is empty or equal to the record's own id marks a top-level
                    // entry, stored as parentId "-1". Any other relId becomes the parent link.
                    if (!TextUtils.isEmpty(relId) && !relId.equals(cloudService.id)){
                        cloudService.parentId = relId;
                    } else{
                        cloudService.parentId = "-1";
                    }
                    cloudService.nodeId = StringUtil
                            .getString(ecItem.getString("nodeId"), "null", "");
                    cloudService.requestId = StringUtil
                            .getString(ecItem.getString("requestId"), "null", "");
                    cloudService.tag = StringUtil
                            .getString(ecItem.getString("tag"), "null", "");

                    String param = ecItem.getString("param");
                    // param is itself a JSON string nested inside the row. If it does not parse,
                    // the JSONException aborts the whole listing, not just this record.
                    GwJSONObject ecParam = new GwJSONObject(new JSONObject(param));
                    cloudService.mj = StringUtil.getDouble(ecParam.getString("mj"), 0.0);
                    cloudService.picWidth = StringUtil.getInt(ecParam.getString("width"), 0);
                    cloudService.picHeight = StringUtil.getInt(ecParam.getString("height"), 0);

                    cloudService.analyzeType_exchange = StringUtil.getString(ecParam.getString("analyzetype"), "null", "");
                    cloudService.analyzeType_choose = StringUtil.getString(ecParam.getString("anlysedisplay"), "null", "");

                    // Geometry text is taken from the first key present, in this order:
                    // sourceRange, then range2000, then range.
                    if (ecParam.has("sourceRange")){
                        cloudService.wkt = StringUtil.getString(ecParam.getString("sourceRange"), "null", "");
                    } else if (ecParam.has("range2000")){
                        cloudService.wkt = StringUtil.getString(ecParam.getString("range2000"), "null", "");
                    } else {
                        cloudService.wkt = StringUtil.getString(ecParam.getString("range"), "null", "");
                    }
                    // The shape is always rebuilt from whichever WKT text was chosen above.
                    cloudService.shape = GeometryUtil.getWkbFromWkt(cloudService.wkt);
                    // The centre is set only when both lat and lon are present; otherwise
                    // centerLat and centerLon keep their defaults.
                    if (ecParam.has("lat") && ecParam.has("lon")){
                        cloudService.centerLat = StringUtil.getDouble(ecParam.getString("lat"), 0.0);
                        cloudService.centerLon = StringUtil.getDouble(ecParam.getString("lon"), 0.0);
                    }
                    if (ecParam.has("missionId")){
                        cloudService.missionId = StringUtil.getString(ecParam.getString("missionId"), "null", "");
                    }


                    list.add(cloudService);

                }

            }

        } catch (JSONException e) {

            e.printStackTrace();
            sbErr.append("解析后台返回数据rows失败：" + e.toString());
            return false;
        }

        return true;
    }
	//公共的基础数据操作

	public boolean getAllDataByCounty(List<AssetsEntity> categories,String countyCode,StringBuffer sysVersion, StringBuffer err) {
		err.setLength(0);
		sysVersion.setLength(0);
		categories.clear();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		boolean ret = false;
		httpConfig.strUrl = "/zzzcqQuery/getAllDataByCounty.json?year=2019&xzqdm="+countyCode;
		GwJSONObject jsonOb = new GwJSONObject();
		if (SendToServer_Get_Thread(httpConfig, jsonOb, err)) {

			// An empty or "null" data field counts as success with no categories.
			if (TextUtils.isEmpty(jsonOb.getString("data")) || "null".equals(jsonOb.getString("data"))) {
				return true;
			}
			try {
				GwJSONObject jData = new GwJSONObject(jsonOb.getJSONObject("data"));
				if (jData != null){
					GwJSONObject jLand = new GwJSONObject(jData.getJSONObject("land"));
					if (jLand!= null){
						// Categories are typed 1 to 4 in the order land, forest, grassland,
						// wetlands. The branches differ only in which per-item field they read:
						// tbxj for forest, gccl for grassland, myjz for wetlands.
						AssetsEntity category = new AssetsEntity();
						category.type=1;
						category.total=jLand.getString("total","null","");
						category.nominal=jLand.getString("nominal","null","");
						category.economic = jLand.getString("economic","null","");
						JSONArray jSub = jLand.getJSONArray("subItem");
						if(jSub!=null&&jSub.length()>0){
							for (int i = 0; i < jSub.length(); i++) {
								AssetsItemEntity item = new AssetsItemEntity();
								GwJSONObject jRecord = new GwJSONObject(jSub.getJSONObject(i));
								item.name = jRecord.getString("dlmc","null","");
								item.area = jRecord.getString("tbmj","null","");
								item.economic = jRecord.getString("jjjz","null","");
								category.items.add(item);
							}
						}
						categories.add(category);
					}
					GwJSONObject jForest = new GwJSONObject(jData.getJSONObject("forest"));
					if (jForest != null) {
						AssetsEntity category = new AssetsEntity();
						category.type = 2;
						category.total = jForest.getString("total", "null", "");
						category.nominal = jForest.getString("nominal", "null", "");
						category.economic = jForest.getString("economic", "null", "");
						JSONArray jSub = jForest.getJSONArray("subItem");
						if (jSub != null && jSub.length() > 0) {
							for (int i = 0; i < jSub.length(); i++) {
								AssetsItemEntity item = new AssetsItemEntity();
								GwJSONObject jRecord = new GwJSONObject(jSub.getJSONObject(i));
								item.name = jRecord.getString("dlmc", "null", "");
								item.area = jRecord.getString("tbmj", "null", "");
								item.volume = jRecord.getString("tbxj", "null", "");
								item.economic = jRecord.getString("jjjz", "null", "");
								category.items.add(item);
							}
						}
						categories.add(category);
					}
					GwJSONObject jGrassLand = new GwJSONObject(jData.getJSONObject("grassland"));
					if (jGrassLand != null) {
						AssetsEntity category = new AssetsEntity();
						category.type = 3;
						category.total = jGrassLand.getString("total", "null", "");
						category.nominal = jGrassLand.getString("nominal", "null", "");
						category.economic = jGrassLand.getString("economic", "null", "");
						JSONArray jSub = jGrassLand.getJSONArray("subItem");
						if (jSub != null && jSub.length() > 0) {
							for (int i = 0; i < jSub.length(); i++) {
								AssetsItemEntity item = new AssetsItemEntity();
								GwJSONObject jRecord = new GwJSONObject(jSub.getJSONObject(i));
								item.name = jRecord.getString("dlmc", "null", "");
								item.area = jRecord.getString("tbmj", "null", "");
								item.economic = jRecord.getString("jjjz", "null", "");
								item.hayYield = jRecord.getString("gccl", "null", "");
								category.items.add(item);
							}
						}
						categories.add(category);
					}
					GwJSONObject jWetland = new GwJSONObject(jData.getJSONObject("wetlands"));
					if (jWetland != null) {
						AssetsEntity category = new AssetsEntity();
						category.type = 4;
						category.total = jWetland.getString("total", "null", "");
						category.nominal = jWetland.getString("nominal", "null", "");
						category.economic = jWetland.getString("economic", "null", "");
						JSONArray jSub = jWetland.getJSONArray("subItem");
						if (jSub != null && jSub.length() > 0) {
							for (int i = 0; i < jSub.length(); i++) {
								AssetsItemEntity item = new AssetsItemEntity();
								GwJSONObject jRecord = new GwJSONObject(jSub.getJSONObject(i));
								item.name = jRecord.getString("dlmc", "null", "");
								item.area = jRecord.getString("tbmj", "null", "");
								item.nominal = jRecord.getString("myjz", "null", "");
								category.items.add(item);
							}
						}
						categories.add(category);
					}
					sysVersion.append(jData.getString("desc","null",""));
				}
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				err.append(e.toString());
			}
		}
		return ret;
	}

	public boolean getAllRegionList(List<AreaItem> regions, StringBuffer error) {
		error.setLength(0);
		regions.clear();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		boolean ret = false;
		httpConfig.strUrl = "/region/queryAllRegion.json";
		GwJSONObject object = new GwJSONObject();
		if (SendToServer_Get_Thread(httpConfig, object, error)) {
			try {
				JSONArray jsonRegions = object.getJSONArray("data");
				if (jsonRegions != null && jsonRegions.length() > 0) {
					for (int i = 0; i < jsonRegions.length(); i++) {
						GwJSONObject jRegion = new GwJSONObject(jsonRegions.getJSONObject(i));
						if (jRegion.getJson() != null) {
							AreaItem region = new AreaItem();
							region.code = jRegion.getString("code", "null", "");
							region.name = jRegion.getString("name", "null", "");
							// Only regions with level "3" are returned. Entries of other levels
							// are read and then dropped.
							if ("3".equals(jRegion.getString("level","null","")))
								regions.add(region);
						}
					}
				}
				ret = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				error.append(ex.toString());
			}
		}
		return ret;
	}


	public boolean getApkFromServer(SurveyApp surveyApp,String localApkversion,PubDef.VersionEntity versionEntity, StringBuffer err) {
		err.setLength(0);
		// The local version is sent as a form body, not in the URL.
		String param = String.format(
				Locale.getDefault(),
				"version=%s",localApkversion);
		GwJSONObject jsonOb = new GwJSONObject();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.strUrl = "/apk/findUpdate.action";
		boolean ret = false;
		if (SendToServer_Post_Thread(httpConfig, param,jsonOb, err)) {
			try{
				String str = jsonOb.getString("apk");
				if (!(str==null || str.equals("null"))) {
					GwJSONObject gwJson = new GwJSONObject();
					gwJson.setJson(new JSONObject(str));
					// Versions are compared part by part as numbers, so "2.10" is newer than "2.9".
					if (UpdateApkUtil.compareVersions(gwJson.getString("version"), UpdateApkUtil.getVersionName(surveyApp.getApplicationContext())) > 0){
						PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
						apkInfo.version = gwJson.getString("version");
						apkInfo.vname = gwJson.getString("vname");
						apkInfo.log = gwJson.getString("log");
						apkInfo.path = gwJson.getString("path");
						apkInfo.isForce= gwJson.getString("isForce");
						surveyApp.setApkInfo(apkInfo);
					}
					else {
						PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
						apkInfo.version = gwJson.getString("version");
						surveyApp.setApkInfo(apkInfo);
						UserDbManager.getInstance(mContext).UpdateApkVersion(str);
					}
				}
				else{
					PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
					apkInfo.version = UpdateApkUtil.getVersionName(surveyApp.getApplicationContext());
					surveyApp.setApkInfo(apkInfo);
				}
				String strRegion = jsonOb.getString("region");
				// Region and manual info are optional. When absent, versionEntity and the stored
				// manual info keep their previous values.
				if (!(strRegion==null || strRegion.equals("null"))) {
					GwJSONObject region = new GwJSONObject();
					region.setJson(new JSONObject(strRegion));
					versionEntity.version = region.getString("version");
					versionEntity.url =  region.getString("path");
				}
				String strManual = jsonOb.getString("userManual");
				if (!(strManual==null || strManual.equals("null"))) {
					GwJSONObject manual = new GwJSONObject();
					manual.setJson(new JSONObject(strManual));
					PubDef.UserManualInfo userManualInfo = new PubDef.UserManualInfo();
					userManualInfo.version = manual.getString("version");
					userManualInfo.path = manual.getString("path");
					surveyApp.setUserManualInfo(userManualInfo);
				}
				ret=true;
			} catch (Exception e) {
				err.append(e.toString());
			}
		}
		return ret;
	}

	public boolean getApkVersionFromServer(SurveyApp surveyApp,String localApkversion,String productid, StringBuffer err) {
		err.setLength(0);
		GwJSONObject jsonOb = new GwJSONObject();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.isFullUrl = true;
		// This request goes to the absolute config-center address. The fields it reads all carry
		// an "f" prefix.
		httpConfig.strUrl = configCenterUrl+"/t/app/publish/findUpdate?proId="+productid+"&version="+localApkversion;
		boolean ret = false;
		if (SendToServer_Get_Thread(httpConfig,jsonOb, err)) {
			try{
				String str = jsonOb.getString("data");
				if (!(str==null || str.equals("null"))) {
					GwJSONObject gwJson = new GwJSONObject();
					gwJson.setJson(new JSONObject(str));
					if (UpdateApkUtil.compareVersions(gwJson.getString("fVersion"), UpdateApkUtil.getVersionName(surveyApp.getApplicationContext())) > 0){
						PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
						apkInfo.version = gwJson.getString("fVersion");
						// The display name is filled from fVersion, because this response's fields
						// are read without a separate name.
						apkInfo.vname = gwJson.getString("fVersion");
						apkInfo.log = gwJson.getString("fLog");
						apkInfo.path = gwJson.getString("fPath");
						apkInfo.isForce= gwJson.getString("fForce");
						surveyApp.setApkInfo(apkInfo);
					}
					else {
						PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
						apkInfo.version = gwJson.getString("fVersion");
						surveyApp.setApkInfo(apkInfo);
						UserDbManager.getInstance(mContext).UpdateApkVersion(str);
					}
				}
				else{
					PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
					apkInfo.version = UpdateApkUtil.getVersionName(surveyApp.getApplicationContext());
					surveyApp.setApkInfo(apkInfo);
				}
				ret=true;
			} catch (Exception e) {
				err.append(e.toString());
			}
		}
		return ret;
	}

	public boolean getAppQRCode(PubDef.GwBytes pngFile, StringBuffer err) {
		err.setLength(0);
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.isFullUrl = true;
		httpConfig.strUrl = configCenterUrl+"/t/app/publish/apkPath?proId="+Common.PRODUCT_ID;
		// The body is returned as raw bytes in pngFile, not parsed as JSON.
		return NetworkUtil.SendToServer_Get_Thread(httpConfig, pngFile, MAP_SESSION, err);
	}

	public boolean getAppServerUrl(String areacode,String product, StringBuffer err) {
		err.setLength(0);
		GwJSONObject jsonOb = new GwJSONObject();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.isFullUrl = true;
		httpConfig.strUrl = configCenterUrl+"/t/appconfig/findByRegionAndProId?region="+areacode+"&proId="+product;
		boolean ret = false;
		if (SendToServer_Get_Thread(httpConfig,jsonOb, err)) {
			try{
				// A data value of "null", in any letter case, is handled as empty.
				String strJson = StringUtil.getStringIgnoreCase(jsonOb.getString("data"),"null","");
				if(TextUtils.isEmpty(strJson)){
					err.append("getAppServerUrl \u83b7\u53d6\u5230\u7684data\u4e3a\u7a7a");
					return ret;
				}
				GwJSONObject jObject = new GwJSONObject();
				jObject.setJson(new JSONObject(strJson));
				String serverUrl = jObject.getString("fServerurl");
				if(serverUrl==null){
					err.append("getAppServerUrl \u83b7\u53d6\u5230\u7684fServerurl\u4fe1\u606f\u4e3a\u7a7a");
					return ret;
				}
				//根据serverurl获取ip、端口
				if(getIpInfoFromServerUrl(serverUrl,err)){
					SharedPrefrencesUtil.saveData(mContext,"user","productid",product);
					SharedPrefrencesUtil.saveData(mContext,"user","serverurl",serverUrl);
					ret = true;
				}
			} catch (Exception e) {
				err.append("getAppServerUrl error: ").append(e.toString());
			}
		}
		return ret;
	}

	public boolean getApplication(List<String> strings, String authcode, StringBuffer err) {
		try {
			err.setLength(0);
			strings.clear();
			NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
			httpConfig.strUrl = "/application/getApplicationCodesForApp.json?userid="+authcode;
			GwJSONObject jsonOb = new GwJSONObject();
			// On network failure the last cached response is parsed instead, so a result can be
			// returned offline. The call fails only when nothing was ever cached.
			if (!SendToServer_Get_Thread(httpConfig, jsonOb, err)) {
				//尝试从缓存读取
				String jsonCode = (String) SharedPrefrencesUtil.getData(mContext,"user","AppCodesJson","");
				if(!TextUtils.isEmpty(jsonCode)){
					jsonOb.setJson(new JSONObject(jsonCode));
				}else
					return false;
			}
			//缓存结果到本地
			SharedPrefrencesUtil.saveData(mContext,"user","AppCodesJson", jsonOb.getJson().toString());

			GwJSONObject jData = new GwJSONObject(jsonOb.getJSONObject("data"));
			if (jData != null) {
				JSONArray thirdArr = jData.getJSONArray("thirdApps");
				if (thirdArr != null && thirdArr.length() > 0) {
					for (int i = 0; i < thirdArr.length(); i++) {
						GwJSONObject jItem = new GwJSONObject(thirdArr.getJSONObject(i));
						// Only entries whose permission is the string "true" are collected.
						// Duplicates across the two arrays are kept, third-party apps first.
						if ("true".equals(jItem.getString("permission", "null", "")))//有权限才采集
							strings.add(jItem.getString("applicationCode", "null", ""));
					}
				}
				// This array reads "applicationcode" in lower case while the thirdApps loop above
				// reads "applicationCode"; changing either key silently yields empty strings for
				// that list.
				JSONArray appArr = jData.getJSONArray("appCodes");
				if (appArr != null && appArr.length() > 0) {
					for (int i = 0; i < appArr.length(); i++) {
						GwJSONObject jItem = new GwJSONObject(appArr.getJSONObject(i));
						if ("true".equals(jItem.getString("permission", "null", "")))//有权限才采集
							strings.add(jItem.getString("applicationcode", "null", ""));
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			err.append(e.toString());
			return false;
		}
	}

    public boolean getArchiveTemplate(int type, String bizId, List<ArchiveTemplateBean> mList, StringBuffer error) {
        error.setLength(0);
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		// Only type 3 sends bizId. Other types list templates by type alone.
		if(type == 3){
			httpConfig.strUrl= "/archiveTemplate/getList.json?type="+3+"&bizId="+bizId;
		}else {
			httpConfig.strUrl = "/archiveTemplate/getList.json?type=" + type;
		}

        GwJSONObject jsonOb = new GwJSONObject();
        if (SendToServer_Get_Thread(httpConfig, jsonOb, error)) {
            try {
                JSONArray jArray = jsonOb.getJSONArray("data");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        GwJSONObject jItem = new GwJSONObject(jArray.getJSONObject(i));
                        ArchiveTemplateBean archive = new ArchiveTemplateBean();
                        archive.setId(StringUtil.getString(jItem.getString("id"),"null",""));
                        archive.setUserid(StringUtil.getString(jItem.getString("userid"),"null",""));
                        archive.setName(StringUtil.getString(jItem.getString("name"),"null",""));
                        archive.setCreateTime(jItem.getLong("createTime"));
                        archive.setType(jItem.getInt("type"));
                        archive.setCreater(StringUtil.getString(jItem.getString("creater"),"null",""));
                        mList.add(archive);
                    }
                }
            } catch (Exception e) {
                error.append("getArchiveTemplate error: " + e.getMessage());
                return false;
            }
            return true;
        }

        return false;
    }



	public int getAutoLoadNumConfig(StringBuffer error){
		int autoLoadNum = 0;
		error.setLength(0);
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.strUrl = "/config/getConfig.json?key=autoLoadNum";
		GwJSONObject jsonOb = new GwJSONObject();
		if (SendToServer_Get_Thread(httpConfig, jsonOb, error)) {
			try{
				//缓存到本地
				autoLoadNum = jsonOb.getInt("data");
				// A zero value is not cached, so a previously stored auto_load_num survives. Zero
				// is also what the caller gets on any failure.
				if(autoLoadNum!=0) {
					SharedPrefrencesUtil.saveData(mContext, "user", "auto_load_num", autoLoadNum);
				}
			} catch (Exception e) {
				e.printStackTrace();
				error.append("getAutoLoadNumConfig error: ").append(e.getMessage());
			}
		}
		return autoLoadNum;
	}

	public boolean getBaiDu(PubDef.GwPoint point, StringBuffer err) {
		err.setLength(0);
		GwJSONObject object = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.isFullUrl = true;
		config.strUrl = BAIDU_API + "/geoconv/v1/?coords="+point.dLon+","+point.dLat+"&from=1&to=5&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE";
		// The send result is ignored. The response is checked only through its status field, and
		// "0" is the success status of this conversion service.
		SendToServer_Get_Thread(config, object, err);
		if(object.getString("status").equals("0")) {
			JSONArray jArray = object.getJSONArray("result");
			// Only the first converted coordinate is used. The point is overwritten in place only
			// when both values parse.
			if (jArray.length() > 0) {
				try {
					JSONObject jObject = jArray.getJSONObject(0);
					point.dLon = Double.parseDouble(jObject.getString("x"));
					point.dLat = Double.parseDouble(jObject.getString("y"));
					return true;
				} catch (JSONException e) {
					err.append("getBaiDu error: ").append(e.toString());
					return false;
				}
			}
		}
		return false;
	}




    public boolean getBizTaskMessages(String bizId, long time,long bizVersion, List<PubDef.GwMessage> data,String VerifyCode, StringBuffer err) {
        err.setLength(0);
        if (data == null)
            return false;

		data.clear();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();

		// time is formatted as a whole number. bizId and the verify code are inserted as given,
		// without encoding.
		httpConfig.strUrl = String.format(
				Locale.getDefault(),
				"/notice/findTaskNoticesBySendTimeAndVerifyCode.action?bizId=%s&time=%d&verifycode=%s",
				bizId, time,VerifyCode);
        GwJSONObject jsonOb = new GwJSONObject();
        if (SendToServer_Get_Thread(httpConfig, jsonOb, err)) {
            try {
                JSONArray jsonMapTasks = jsonOb.getJSONArray("data");
                if (jsonMapTasks != null && jsonMapTasks.length() > 0) {
                    for (int i = 0; i < jsonMapTasks.length(); i++) {
                        GwJSONObject jsonMapTask = new GwJSONObject(jsonMapTasks.getJSONObject(i));
                        if (jsonMapTask != null) {
                            PubDef.GwMessage taskGroup = new PubDef.GwMessage();
                            taskGroup.id = jsonMapTask.getString("id","null","");
                            taskGroup.title = jsonMapTask.getString("title","null","");
                            taskGroup.content = jsonMapTask.getString("content","null","");
                            taskGroup.time = jsonMapTask.getString("sendTime","null","");
                            taskGroup.type = jsonMapTask.getInt("type");
							taskGroup.data = jsonMapTask.getString("data","null","");
                            taskGroup.action = jsonMapTask.getInt("action");
							taskGroup.areaCode = jsonMapTask.getString("region","null","");
                            taskGroup.taskOrigType = jsonMapTask.getInt("oriType");
                            taskGroup.taskOrigId = jsonMapTask.getString("oriId","null","");
							taskGroup.bizId = jsonMapTask.getString("bizId","null","");
							if(jsonMapTask.has("userData")) {
								// Strips escapes so an array sent as a quoted string becomes plain
								// JSON. For example, "\"[1,2]\"" with escaped quotes ends up as
								// [1,2].
								taskGroup.userData =jsonMapTask.getString("userData","null","").replace("\\","").replace("\"[","[").replace("]\"","]");
							}
                            if(jsonMapTask.has("addition")&&
                                    !TextUtils.isEmpty(jsonMapTask.getString("addition","null",""))){
                                //返回的addition可能带转义符"\"，有则替换，没有则替换无效；
								String ss=jsonMapTask.getString("addition","null","");
								// Removing every backslash first turns {\"count\":3} into
								// {"count":3}, which JSONObject can parse.
								ss = ss.replace("\\","");
								ss = ss.replace("\\{","{");
								ss = ss.replace("}\\","}");
                                JSONObject json = new JSONObject(ss);
                                if(json!=null&&json.has("count"))
                                    taskGroup.count = json.getInt("count");
                                    if(json!=null&&json.has("addOrUpdate"))
                                        taskGroup.isUpdate = "UPDATE".equalsIgnoreCase(json.getString("addOrUpdate"));
                                    if(json!=null&&json.has("taskMode"))
                                        taskGroup.taskMode = json.getInt("taskMode");
                            }
							// A missing or zero count is treated as a single message.
							if(taskGroup.count==0)
								taskGroup.count=1;
                            data.add(taskGroup);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                err.append("getBizTaskMessages error: "+e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }

    // 获取消息
    public boolean getBizTaskMessages(String bizid, long timeStamp, long userId, List<PubDef.GwMessage> listMsg, final StringBuffer detailInfo)
    {
        // detailInfo is cleared first, so it must be non-null. After a failure it holds only this
        // call's error text.
        detailInfo.setLength(0);
        if(listMsg == null)
        {
            return false;
        }
        // The list is cleared before the request, so a failed request leaves it empty rather than
        // stale. A null list returns false without any request.
        listMsg.clear();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = String.format(Locale.getDefault(),"/notice/findTaskNoticesBySendTime.action?bizId=%s&time=%d",bizid,timeStamp);

        GwJSONObject jsonResult = new GwJSONObject();
        boolean bRet = SendToServer_Get_Thread(config, jsonResult,detailInfo);
        if(!bRet)
        {
            return false;
        }

        try {
            JSONArray jsonArray = jsonResult.getJSONArray("data");
            // A missing or empty "data" array is a success with an empty list.
            if(!(jsonArray == null || jsonArray.length() <= 0))
            {
                for(int i = 0;i < jsonArray.length();i++)
                {
                    GwJSONObject obj = new GwJSONObject(jsonArray.getJSONObject(i));
                    if(obj != null)
                    {
                        PubDef.GwMessage msg = new PubDef.GwMessage();

                        msg.id = obj.getString("id","null","");
                        msg.title = obj.getString("title","null","");
                        msg.content = obj.getString("content","null","");
                        msg.time = obj.getString("sendTime","null","");
                        msg.type = obj.getInt("type");
                        msg.data = obj.getString("data","null","");
                        msg.action = obj.getInt("action");
                        msg.areaCode = obj.getString("region","null","");
                        msg.taskOrigType = obj.getInt("oriType");
                        msg.taskOrigId = obj.getString("oriId","null","");
                        msg.bizId = obj.getString("bizId","null","");

                        if (obj.has("userData")) {
                            String strUserData = obj.getString("userData", "null", "");
                            // This strips every backslash, then drops the quotes around a
                            // stringified array. For example "[{\"a\":1}]" becomes [{"a":1}]. A
                            // backslash that belongs inside a value is lost as well.
                            String str = strUserData
                                    .replace("\\", "")
                                    .replace("\"[", "[")
                                    .replace("]\"", "]");
                            msg.userData = str;
                        }

                        if (obj.has("addition")) {
                            String additionString = obj.getString("addition", "null", "");
                            if (!TextUtils.isEmpty(additionString)) {
                                // Removing every backslash turns the escaped addition text into
                                // object text that JSONObject can parse. If parsing fails, the
                                // whole call returns false, and listMsg keeps the messages already
                                // added.
                                String unescapedAddition = additionString
                                        .replace("\\", "")
                                        .replace("\\{", "{")
                                        .replace("}\\", "}");
                                JSONObject addition = new JSONObject(unescapedAddition);

                                if (addition != null) {
                                    if (addition.has("count")) {
                                        msg.count = addition.getInt("count");
                                    }
                                    if (addition.has("addOrUpdate")) {
                                        // Only "UPDATE", in any letter case, marks an update. Any
                                        // other value, or a missing key, leaves isUpdate false.
                                        msg.isUpdate = "UPDATE".equalsIgnoreCase(addition.getString("addOrUpdate"));
                                    }
                                    if (addition.has("taskMode")) {
                                        msg.taskMode = addition.getInt("taskMode");
                                    }
                                }
                            }
                        }

                        // 未设置count值，默认设置为1
                        if (msg.count == 0) {
                            msg.count = 1;
                        }

                        listMsg.add(msg);
                    }
                }
            }

            bRet = true;
        }catch(Exception ex)
        {
            ex.printStackTrace();
            detailInfo.append("getBizTaskMessages error: " + ex.getMessage());
            bRet = false;
        }

        return bRet;
    }

    // 填空框查询结果
    public boolean getBoxResultByRequestId(List<String> listResult,String requestId,final String tag,String clid,StringBuffer urlDetailGot,StringBuffer errorInfo)
    {
        boolean bRet = false;
        // All three outputs must be non-null. They are reset before the request, so a failed
        // request leaves them empty.
        errorInfo.setLength(0);
        urlDetailGot.setLength(0);
        listResult.clear();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = String.format(Locale.getDefault(), "/ldlifeQuery/getBoxResultByRequestId.json?tag=%s&requestid=%s&id=%s", tag,requestId,clid);
        GwJSONObject obj = new GwJSONObject();
        bRet = SendToServer_Get_Thread(config,obj,errorInfo);
        if(!bRet)
        {
            return false;
        }

        try {
            // data为空时，该项默认查询不到
            if (String.valueOf(obj.getString("data")).equals("")
                    || String.valueOf(obj.getString("data")).equals("null")) {
                return true;
            }

            GwJSONObject data = new GwJSONObject(obj.getJSONObject("data"));
            if(data != null)
            {
                // imgUrl is appended before basicInfo is read. If basicInfo then throws, the call
                // returns false but urlDetailGot keeps the URL.
                urlDetailGot.append(data.getString("imgUrl","null",""));

                GwJSONObject basicInfo = new GwJSONObject(data.getJSONObject("basicInfo"));
                if(basicInfo != null)
                {
                    // The result list carries no keys, so the position of each add is the only
                    // identity of a field. Keep the order within each tag branch. An unknown tag
                    // yields true with an empty list, while urlDetailGot may already be filled.
                    if("YDBP".equals(tag))
                    {
                        // 行政区
                        listResult.add(basicInfo.getString("XZQMC","null",""));

                        // 项目名称
                        listResult.add(basicInfo.getString("XMMC","null",""));
                        listResult.add(basicInfo.getString("DLMJ","null",""));

                        // 批准类型
                        listResult.add(basicInfo.getString("PZLX","null",""));
                        // 批准用途
                        listResult.add(basicInfo.getString("PZYT","null",""));
                        // 批准文号
                        listResult.add(basicInfo.getString("PZWH","null",""));
                        // 项目类型
                        listResult.add(basicInfo.getString("XMLX","null",""));

                    }
                    else if("TDCB".equals(tag))
                    {
                        // 行政区
                        listResult.add(basicInfo.getString("XZQMC","null",""));
                        listResult.add(basicInfo.getString("CBJGMC","null",""));
                        listResult.add(basicInfo.getString("CBLX","null",""));
                        listResult.add(basicInfo.getString("CBPWH","null",""));
                        listResult.add(basicInfo.getString("PTJB","null",""));
                        // 地块位置
                        listResult.add(basicInfo.getString("DKWZ","null",""));
                        listResult.add(basicInfo.getString("PZMJ","null",""));
                        listResult.add(basicInfo.getString("SFGDTJ","null",""));
                    }else if("GHTJ".equals(tag))
                    {
                        // 项目名称
                        listResult.add(basicInfo.getString("XMMC","null",""));
                        // 建设单位
                        listResult.add(basicInfo.getString("JSDW","null",""));
                        listResult.add(basicInfo.getString("BJBH","null",""));
                        listResult.add(basicInfo.getString("WSBH","null",""));
                        listResult.add(basicInfo.getString("XKJD","null",""));
                        listResult.add(basicInfo.getString("BJSJ","null",""));
                    }else if("TDGY".equals(tag))
                    {
                        // 行政区
                        listResult.add(basicInfo.getString("XZQMC","null",""));
                        // 项目名称
                        listResult.add(basicInfo.getString("XMMC","null",""));
                        listResult.add(basicInfo.getString("DZJGH","null",""));
                        // 批准文号
                        listResult.add(basicInfo.getString("PZWH","null",""));
                        // 批准机关
                        listResult.add(basicInfo.getString("PZJG","null",""));
                        // 批准时间
                        listResult.add(basicInfo.getString("PZSJ","null",""));
                        // 供应方式
                        listResult.add(basicInfo.getString("GYFS","null",""));
                        // 合同编号
                        listResult.add(basicInfo.getString("HTBH","null",""));
                        // 签订日期
                        listResult.add(basicInfo.getString("QDRQ","null",""));
                        // 主要用途
                        listResult.add(basicInfo.getString("ZYYT","null",""));
                        // 行业分类
                        listResult.add(basicInfo.getString("HYFL","null",""));
                        listResult.add(basicInfo.getString("YDJDSJ","null",""));
                        listResult.add(basicInfo.getString("SJJDSJ","null",""));
                        listResult.add(basicInfo.getString("YDDGSJ","null",""));
                        listResult.add(basicInfo.getString("SJDGSJ","null",""));
                        // 约定竣工时间
                        listResult.add(basicInfo.getString("YDJGSJ","null",""));
                        // 实际竣工时间
                        listResult.add(basicInfo.getString("SJJGSJ","null",""));
                        listResult.add(basicInfo.getString("ZMJ","null",""));
                        listResult.add(basicInfo.getString("JSZTDM","null",""));
                        listResult.add(basicInfo.getString("JSZTLX","null",""));
                    }else if("TDDJ".equals(tag))
                    {
                        listResult.add(basicInfo.getString("INDB_RIG","null",""));
                        listResult.add(basicInfo.getString("TEMP_NAM","null",""));
                        // 宗地号
                        listResult.add(basicInfo.getString("PARCEL_N","null",""));
                        listResult.add(basicInfo.getString("UNIT_NO","null",""));
                        listResult.add(basicInfo.getString("ZDYT","null",""));
                    }else if("GHXK".equals(tag))
                    {
                        // 项目名称
                        listResult.add(basicInfo.getString("XMMC","null",""));
                        // 建设单位
                        listResult.add(basicInfo.getString("JSDW","null",""));
                        // 建设位置
                        listResult.add(basicInfo.getString("JSWZ","null",""));
                        listResult.add(basicInfo.getString("BJBH","null",""));
                        listResult.add(basicInfo.getString("WSBH","null",""));
                        listResult.add(basicInfo.getString("XKJD","null",""));
                        listResult.add(basicInfo.getString("BJSJ","null",""));
                    }else if("BDCDJ".equals(tag))
                    {
                        // 项目名称
                        listResult.add(basicInfo.getString("XMMC","null",""));
                        listResult.add(basicInfo.getString("BJBH","null",""));
                        // 建设单位
                        listResult.add(basicInfo.getString("JSDW","null",""));
                    }
                }
            }

            bRet = true;
        }catch(Exception ex)
        {
            ex.printStackTrace();
            errorInfo.append(ex.toString());
            bRet = false;
        }

        return bRet;
    }

    /**
     * 后台发送验证码
     */
    public boolean getCardFromServer(String userId, String phone, StringBuffer errorInfo)
    {
        errorInfo.setLength(0);
        String body = String.format("userName=%s&phone=%s",userId,phone);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/security/sendVertifyCode.action";
        // The response body is read into json but not returned. Callers learn only whether the
        // request succeeded, and failure text goes to errorInfo.
        boolean bRet = SendToServer_Post_Thread(config, body, json,errorInfo);
        return bRet;
    }

    /**
     * 后台发送验证码（手机号在前）
     */
    public boolean getCardFromServerNew(String phone, String userId, StringBuffer errorInfo)
    {
        errorInfo.setLength(0);
        // This sends the same request as getCardFromServer. Only the order of the parameters
        // differs.
        String body = String.format("userName=%s&phone=%s",userId,phone);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/security/sendVertifyCode.action";
        boolean bRet = SendToServer_Post_Thread(config, body, json,errorInfo);
        return bRet;
    }

    /**
     * 更换手机号获取验证码
     */
    public boolean getChangeNumVerifyCode(String phone, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        String body = String.format("phone=%s", phone);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        // This endpoint sends only the phone number, with no user name.
        config.strUrl = "/security/sendVertifyCode3.action";
        boolean bRet = SendToServer_Post_Thread(config, body, json, errorInfo);
        return bRet;
    }

    //获取云查询图层版本时间
    public boolean getCloudAnalyzeTemporal(String analyzeName, List<AnalyzeTypeTemporal> listResult, StringBuffer detailInfo)
    {
        if(detailInfo != null)
        {
            detailInfo.setLength(0);
        }

        boolean bRet = false;
        // The do/while(false) block lets each early exit break to the single return with bRet
        // already set.
        do
        {
            // An empty name or a null list returns true without any request. With an empty name,
            // listResult is not cleared.
            if(TextUtils.isEmpty(analyzeName) || listResult == null)
            {
                bRet = true;
                break;
            }
            listResult.clear();

            String body = String.format("querytype=%s",analyzeName);
            GwJSONObject objResult = new GwJSONObject();
            NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
            config.strUrl = "/cloudQuery/queryLayerVersion.json";
            bRet = SendToServer_Post_Thread(config,body,objResult,detailInfo);
            if(!bRet)
            {
                bRet = false;
                break;
            }

            JSONArray jsonArray = objResult.getJSONArray("data");
            // Missing or empty "data" is a success with an empty list.
            if(jsonArray == null || jsonArray.length() == 0)
            {
                bRet = true;
                break;
            }

            try
            {
                for(int i = 0;i < jsonArray.length();i++)
                {
                    GwJSONObject objTmp = new GwJSONObject(jsonArray.getJSONObject(i));
                    AnalyzeTypeTemporal temp = new AnalyzeTypeTemporal();
                    temp.analyzeName = objTmp.getString("querytype","null","");
                    temp.time = objTmp.getString("time","null","");
                    temp.displayFormat = objTmp.getString("displayformat","null","");
                    listResult.add(temp);
                }

                bRet = true;
            }catch(Exception e)
            {
                bRet = false;
                detailInfo.append(e.toString());
            }
        }while (false);

        return bRet;
    }

    // 获取云查询反馈
    public boolean getCloudErrorList(int deviceCount, List<CloudErrorEntity> listResult, StringBuffer detailInfo)
    {
        boolean bRet = false;
        detailInfo.setLength(0);
        do
        {
            listResult.clear();

            NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
            config.strUrl = "/feedbackCloudQuery/getByCondition.action";
            GwJSONObject jsonResult = new GwJSONObject();
            bRet = SendToServer_Get_Thread(config, jsonResult,detailInfo);
            if(!bRet)
            {
                bRet = false;
                break;
            }

            try {
                // This endpoint returns its items under "rows", not "data".
                JSONArray jsonArray = jsonResult.getJSONArray("rows");
                if(!(jsonArray == null || jsonArray.length() <= 0))
                {
                    for(int i = 0;i < jsonArray.length();i++)
                    {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        GwJSONObject jsonobj = new GwJSONObject(obj);
                        if(jsonobj != null)
                        {
                            CloudErrorEntity entity= new CloudErrorEntity();
                            // id
                            entity.setId(jsonobj.getString("id","null",""));
                            // 云查询结果条目id
                            entity.setCloudids(jsonobj.getString("cloudIds","null",""));
                            // 手机型号
                            entity.setPhonetype(jsonobj.getString("phoneType","null",""));
                            // 电话号码
                            entity.setPhoneNum(jsonobj.getString("phone","null",""));
                            // 安卓版本
                            entity.setVersion_android(jsonobj.getString("androidVersion","null",""));
                            // 应用版本
                            entity.setVersion_app(jsonobj.getString("version","null",""));
                            // 问题类型
                            entity.setErrorType(jsonobj.getString("errortype","null",""));
                            // 描述
                            entity.setContent(jsonobj.getString("content","null",""));
                            // 时间
                            entity.setCreateTime(jsonobj.getString("createtime","null",""));
                            // 状态
                            entity.setSolveStatus(jsonobj.getInt("status",0));
                            // 答复内容
                            entity.setAnswer(jsonobj.getString("answer","null",""));
                            // 回复时间
                            entity.setReplyTime(jsonobj.getString("replytime","null",""));

                            //图片列表
                            List<QuestionAnswerPic> pics = new ArrayList<>();
                            JSONArray attachArray = jsonobj.getJSONArray("attachList");
                            if(!(attachArray == null || attachArray.length() <= 0))
                            {
                                for(int j = 0;j < attachArray.length();j++)
                                {
                                    JSONObject attachObject = attachArray.getJSONObject(j);
                                    GwJSONObject pic = new GwJSONObject(attachObject);

                                    if(pic != null)
                                    {
                                        QuestionAnswerPic questionAnswerPic = new QuestionAnswerPic();
                                        //id
                                        questionAnswerPic.setPicId(pic.getString("id","null",""));

                                        //所属反馈id
                                        questionAnswerPic.setPicName(pic.getString("cloudQueryErrorDescId","null",""));

                                        //附件地址
                                        questionAnswerPic.setLabel(pic.getString("attachUrl","null",""));

                                        pics.add(questionAnswerPic);
                                    }
                                }
                            }
                            entity.setPics(pics);
                            listResult.add(entity);
                        }
                    }
                }
            } catch (Exception e) {
                // On a parse failure the call returns false with nothing added to detailInfo.
                // listResult keeps the entries built so far.
                e.printStackTrace();
                bRet = false;
                break;
            }
            bRet = true;
        }while(false);
        return bRet;
    }

    /**
     * 根据tbId获取云端媒体数据
     */
    public boolean getCloudMediaByTbId(String dailytaskId, List<Media> listResult, StringBuffer detailInfo) {
        detailInfo.setLength(0);
        boolean result;
        // A null list is accepted. The parsed media then stay in a local list, and only the return
        // value reaches the caller.
        if (listResult == null) {
            listResult = new ArrayList<>();
        } else {
            listResult.clear();
        }
        // 获取任务相关
        GwJSONObject jsonResult = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        // This call uses 30000 ms for both the connect and read timeouts, set before the request
        // is sent.
        config.iConnTimeOut = 30 * 1000;
        config.iReadTimeOut = 30 * 1000;

        config.strUrl = "/myDailyTask/getTaskAttahchInfo.action?tbId=" + dailytaskId;
        result = SendToServer_Get_Thread(config, jsonResult, detailInfo);
        if (!result) {
            return false;
        }
        try {
            JSONArray jsonArray = jsonResult.getJSONArray("data");
            if (!(jsonArray == null || jsonArray.length() <= 0)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    GwJSONObject obj = new GwJSONObject(jsonArray.getJSONObject(i));
                    Media media = new Media();
                    //id
                    media.setId(obj.getString("id", "null", ""));
                    //galleryId
                    media.setGalleryOrDailyTaskId(obj.getString("galleryid", "null", ""));
                    //类型
                    media.setType(obj.getInt("type", 0));
                    //时间
                    media.setTime(obj.getString("time", "null", ""));
                    //lon
                    media.setLon(obj.getDouble("lon", 0));
                    //lat
                    media.setLat(obj.getDouble("lat", 0));
                    //azimuth
                    media.setAzimuth(obj.getString("azimuth", "null", ""));
                    //文件唯一标识
                    media.setFileId(obj.getString("fileId", "null", ""));
                    //照片俯仰角
                    media.setPitch(obj.getString("pitch", "null", ""));
                    media.setShape(obj.getString("shape", "null", ""));
                    //记录
                    media.setVideorecord(obj.getString("videorecord", "null", ""));
                    //服务器路径
                    String serverpath = obj.getString("serverpath", "null", "");
                    media.setServerpath(serverpath);
                    //下载路径，为空时使用服务器路径
                    String downUrl = obj.getString("downloadUrl", "null", "");
                    // When downloadUrl is empty or the literal "null", serverpath is the download
                    // source.
                    if (TextUtils.isEmpty(downUrl)) {
                        downUrl = serverpath;
                    }
                    media.setDownloadUrl(downUrl);
                    //媒体大小
                    media.setMediaSize(obj.getDouble("mediasize", 0));
                    //媒体时长
                    media.setTimeLength(obj.getInt("mediatimelength", 0));

                    // 标记状态
                    if (obj.has("mark")) {
                        // mark counts as true only when the value is 1. If the key is absent, the
                        // Media keeps its default.
                        media.setMark(obj.getInt("mark") == 1);
                    }
                    // 类型分类
                    if (obj.has("typetype")) {
                        media.setTypeType(obj.getInt("typetype", 0));
                    }
                    String name = obj.getString("username", "null", "");
                    media.setRname(name);
                    // 设置为在云端
                    media.setCloud(true);
                    listResult.add(media);
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            detailInfo.append("getCloudMediaByTbId error: ").append(e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * 获取云查询结果
     *
     * @param cloudType  0:云查询成果；1：分析成果
     */
    public boolean getCloudQueryItems(List<CloudNode> listResult, int cloudType, StringBuffer detailInfo) {
        boolean result;

        detailInfo.setLength(0);
        // A null list fails before any request is made, unlike getCloudMediaByTbId, which accepts
        // one.
        if (listResult == null) {
            return false;
        }
        listResult.clear();
        JSONArray jsonArray;

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/cloudQuery/queryMyCloudItem.json?displaySet=8&analyzeType=" + cloudType;
        GwJSONObject jsonResult = new GwJSONObject();
        result = SendToServer_Get_Thread(config, jsonResult, detailInfo);
        if (!result) {
            return false;
        }
        try {
            String data = jsonResult.getString("data", "");
            // The server sends "data" as JSON text with objects stored as quoted strings. These
            // replaces unwrap it, for example ["{\"id\":1}"] becomes [{"id":1}]. "\\r", "\\n" and
            // "\\t" match the two-character escape text, not real control characters.
            data = data.replace("\"{", "{")
                    .replace("}\"", "}")
                    .replace("\\\"", "\"")
                    .replace("\\r", "")
                    .replace("\\n", "")
                    .replace("\\t", "");
            if (cloudType == 0) {
                // The text is cached before it is parsed, so text that later fails to parse is
                // still stored. Only cloudType 0 and 1 have a cache key; any other value is parsed
                // but not cached.
                SharedPrefrencesUtil.saveData(mContext, "user", "cloudItems", data);
            } else if (cloudType == 1) {
                SharedPrefrencesUtil.saveData(mContext, "user", "analyseItems", data);
            }
            jsonArray = new JSONArray(data);
            if (!(jsonArray == null || jsonArray.length() <= 0)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is read as text and mapped onto CloudNode with fastjson. Empty
                    // texts and null results are skipped, so the list can be shorter than the
                    // array.
                    String jsonStr = jsonArray.getString(i);
                    if (TextUtils.isEmpty(jsonStr)) {
                        continue;
                    }
                    CloudNode node = com.alibaba.fastjson.JSONObject.parseObject(jsonStr, CloudNode.class);
                    if (node == null) {
                        continue;
                    }
                    listResult.add(node);
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            detailInfo.append("getCloudQueryItems error: " + e.getMessage());
            result = false;
        }
        return result;
    }

    // 查询所有的云端查询结果
    public boolean getCloudResult(List<CloudService> listResult, StringBuffer detailInfo)
    {
        boolean bRet = false;
        detailInfo.setLength(0);
        do {
            listResult.clear();

            // queryType is always "0" for this call.
            String body = String.format("queryType=%s", "0");
            GwJSONObject objResult = new GwJSONObject();
            NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
            config.strUrl = "/cloudQuery/list.action";
            bRet = SendToServer_Post_Thread(config, body, objResult, detailInfo);
            if (!bRet) {
                bRet = false;
                break;
            }

            Log.i("haha", "getCloudResult: " + objResult.getString("rows"));
            JSONArray jsonArray = objResult.getJSONArray("rows");
            // A missing "rows" array still counts as success, with an empty list.
            if (jsonArray != null) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objTmp = jsonArray.getJSONObject(i);
                        CloudService temp = new CloudService();

                        // "param" is itself JSON text. The item id lives inside it, not on the
                        // row.
                        if (objTmp.has("param")) {
                            String paramStr = StringUtil.getString(objTmp.getString("param"), "null", "");
                            if (!TextUtils.isEmpty(paramStr)) {
                                JSONObject param = new JSONObject(paramStr);
                                if (param != null && param.has("id")) {
                                    temp.id = StringUtil.getString(param.getString("id"), "null", "");
                                }
                            }
                        }

                        if (objTmp.has("requestId"))
                            temp.requestId = StringUtil.getString(objTmp.getString("requestId"), "null", "");

                        if (objTmp.has("tag"))
                            temp.tag = StringUtil.getString(objTmp.getString("tag"), "null", "");

                        if (objTmp.has("num"))
                            temp.bh = StringUtil.getString(objTmp.getString("num"), "null", "");

                        if (objTmp.has("mark"))
                            temp.typeMark = StringUtil.getInt(objTmp.getString("mark"), 0);

                        if (objTmp.has("result"))
                            temp.url = StringUtil.getString(objTmp.getString("result"), "null", "");

                        // Only rows with both an id and a result URL are kept. Other rows are
                        // dropped silently.
                        if (!TextUtils.isEmpty(temp.id) && !TextUtils.isEmpty(temp.url))
                            listResult.add(temp);
                    }
                } catch (JSONException e) {
                    bRet = false;
                    detailInfo.append("解析后台返回数据rows失败：" + e.toString());
                    break;
                }
            }

            bRet = true;
        } while (false);
        return bRet;
    }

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

    //查询部门列表
    public boolean getDepListFromServer(List<WorkGroup> pDepList, StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        // Cleared first so pErrMsg only ever carries this call's message.
        pErrMsg.setLength(0);
        if(pDepList==null)
        {
            pDepList = new ArrayList<WorkGroup>();
        }
        else
        {
            // Cleared before filling so repeated calls do not duplicate groups.
            pDepList.clear();
        }
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/friends/getMyColleagues2.action";
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else
        {
            JSONObject info = result.getJSONObject("data");
            if(info!=null)
            {
                try
                {
                    // Each key of "data" becomes one group's name, and its value must be an array
                    // of person rows. A non-array value throws and ends the parse.
                    Iterator<String> it = info.keys();
                    while (it.hasNext())
                    {

                        Object json_key = it.next();
                        String  bm = String.valueOf(json_key);
                        JSONArray tmpJson = info.getJSONArray(bm);
                        WorkGroup item = new WorkGroup();
                        item.setName(bm);
                        // Every group built from this response gets type 1.
                        item.setType(1);
                        List<Personal> personList = new ArrayList<>();
                        for(int i=0;i<tmpJson.length();i++)
                        {
                            GwJSONObject rowJson = new GwJSONObject(tmpJson.getJSONObject(i));
                            Personal per=new Personal();
                            per.setId(rowJson.getString("id"));
                            per.setName(rowJson.getString("rname"));
                            per.setSex(rowJson.getString("sex"));
                            per.setrName(rowJson.getString("name"));
                            per.setDepId(rowJson.getString("depId"));
                            per.setDesc(rowJson.getString("desc"));
                            per.setPost(rowJson.getString("post"));
                            per.setPhone(rowJson.getString("phone"));
                            per.setBusiness(rowJson.getString("business"));
                            per.setAccid(rowJson.getString("accid"));
                            per.setRoleIds(rowJson.getString("roleIds"));
                            // These flags come from a substring test on the raw roleIds text, so
                            // "10020,10022" sets both liaison and admin.
                            per.setLiaison(rowJson.getString("roleIds").contains("10020"));
                            per.setAdmin(rowJson.getString("roleIds").contains("10022"));
                            //头像
                            String imgUrl = StringUtil.getString(rowJson.getString("imgUrl"),"null", "");
                            if (!TextUtils.isEmpty(imgUrl)) {
                                String urlPath = "http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "."
                                        + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + imgUrl;
                                per.setIconUrl(urlPath);
                            }
                            personList.add(per);
                        }
                        item.setPersonals(personList);
                        pDepList.add(item);
                    }
                }
                catch (JSONException e)
                {
                    // Groups added before the failing row stay in pDepList, so a false return can
                    // come with a partly filled list.
                    bSucceess = false;
                    pErrMsg.append("getDepListFromServer:解析后台返回数据rows失败："+e.toString());
                }
            }
        }
        return bSucceess;
    }

    //查询部门人员
    public boolean getDepPersonListFromServer(List<Personal> pDepPersonList,StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        pDepPersonList.clear();
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/friends/getMyColleagues1.action";
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else
        {
            // A null rows array leaves the list empty, and the call still returns true.
            JSONArray rows = result.getJSONArray("rows");
            if(rows!=null)
            {
                try
                {
                    for(int i=0;i<rows.length();i++)
                    {
                        GwJSONObject rowJson = new GwJSONObject(rows.getJSONObject(i));
                        Personal per=new Personal();
                        per.setId(rowJson.getString("id"));
                        per.setName(rowJson.getString("rname"));
                        per.setSex(rowJson.getString("sex"));
                        per.setrName(rowJson.getString("name"));
                        per.setDepId(rowJson.getString("depId"));
                        per.setDesc(rowJson.getString("desc"));
                        per.setPost(rowJson.getString("post"));
                        per.setPhone(rowJson.getString("phone"));
                        per.setBusiness(rowJson.getString("business"));
                        per.setAccid(rowJson.getString("accid"));
                        per.setRoleIds(rowJson.getString("roleIds"));
                        per.setLiaison(rowJson.getString("roleIds").contains("10020"));
                        per.setAdmin(rowJson.getString("roleIds").contains("10022"));
                        //头像
                        String imgUrl = StringUtil.getString(rowJson.getString("imgUrl"),"null", "");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            String urlPath = "http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "."
                                    + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + imgUrl;
                            per.setIconUrl(urlPath);
                        }
                        pDepPersonList.add(per);
                    }
                }
                catch (JSONException e)
                {
                    // Rows parsed before the failure stay in pDepPersonList.
                    bSucceess = false;
                    pErrMsg.append("getDepPersonListFromServer:解析后台返回数据rows失败："+e.toString());
                }
            }
        }
        return bSucceess;
    }

    //查询好友列表
    public boolean getFriendListFromServer(List<Personal> pPersonList,StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        pPersonList.clear();
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/friends/getMyFriends.action";
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else
        {
            JSONArray rows = result.getJSONArray("rows");
            if(rows!=null)
            {
                try
                {
                    for(int i=0;i<rows.length();i++)
                    {
                        GwJSONObject rowJson = new GwJSONObject(rows.getJSONObject(i));
                        Personal per=new Personal();
                        per.setId(rowJson.getString("id"));
                        per.setName(rowJson.getString("rname"));
                        per.setSex(rowJson.getString("sex"));
                        per.setrName(rowJson.getString("name"));
                        per.setDepId(rowJson.getString("depId"));
                        per.setDesc(rowJson.getString("desc"));
                        per.setPost(rowJson.getString("post"));
                        per.setPhone(rowJson.getString("phone"));
                        per.setBusiness(rowJson.getString("business"));
                        // Unlike the colleague lists, friend rows set no roleIds, liaison or admin
                        // flags.
                        per.setAccid(rowJson.getString("accid"));
                        //头像
                        String imgUrl = StringUtil.getString(rowJson.getString("imgUrl"),"null", "");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            String urlPath = "http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "."
                                    + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + imgUrl;
                            per.setIconUrl(urlPath);
                        }
                        pPersonList.add(per);
                    }
                }
                catch (JSONException e)
                {
                    bSucceess = false;
                    pErrMsg.append("getFriendListFromServer:解析后台返回数据rows失败："+e.toString());
                }
            }
        }
        return bSucceess;
    }

    //面对面建群
    public boolean getFacePeopleByCodeAndLocate(List<Personal> pPersonList,double longitude,double latitude,String code,StringBuffer pErrMsg){
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        if(pPersonList==null){
            pPersonList = new ArrayList<Personal>();
        }
        else
        {
            pPersonList.clear();
        }
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // %s prints each double through Double.toString, so the decimal point is '.' whatever the
        // locale, e.g. "lon=106.55&lat=29.56".
        httpConfig.strUrl = String.format(Locale.getDefault(), "/workGroup/face2face.action?lon=%s&lat=%s&code=%s", longitude, latitude, code);
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else{
            // This catches every Exception, not only JSONException, so a bad row or a cast failure
            // also ends in false.
            try {
                // If "data" is absent, the null array throws inside the try. The call then returns
                // false with the message rather than an empty list.
                JSONArray temp=result.getJSONArray("data");
                for(int i=0; i < temp.length(); i++){
                    GwJSONObject rowJson = new GwJSONObject(temp.getJSONObject(i));
                    Personal per=new Personal();
                    per.setId(rowJson.getString("id"));
                    per.setName(rowJson.getString("rname"));
                    // Face-to-face rows fill only id, names and icon, and the login name is read
                    // from "username" instead of "name".
                    per.setrName(rowJson.getString("username"));
                    //头像
                    String imgUrl = StringUtil.getString(rowJson.getString("imgUrl"),"null", "");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        String urlPath = "http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "."
                                + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + imgUrl;
                        per.setIconUrl(urlPath);
                    }
                    pPersonList.add(per);
                }
            } catch (Exception e) {
                e.printStackTrace();
                pErrMsg.append("getFacePeopleByCodeAndLocate error: ").append(e.getMessage());
                bSucceess = false;
            }
        }
        return bSucceess;
    }

    //根据GUID 查询无人机时间
    public boolean getDroneTime(String guids, HashMap<String,Long> guidTimes,StringBuffer pErrMsg) {
        // The result starts as false, so an empty guids or a null map returns false with an empty
        // pErrMsg and sends no request.
        boolean bSucceess = false;
        pErrMsg.setLength(0);
        if (!TextUtils.isEmpty(guids) && guidTimes != null) {
            String post = String.format(Locale.getDefault(), "ids=%s", guids);
            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
            httpConfig.strUrl = "/mywork/getDroneExist.action";
            GwJSONObject result = new GwJSONObject();
            if (!SendToServer_Post_Thread(httpConfig, post, result, pErrMsg)) {
                bSucceess = false;
            } else {
                try {
                    JSONArray arr = result.getJSONArray("data");
                    if (arr != null && arr.length() > 0) {
                        // 处理数据
                        for (int i = 0; i < arr.length(); i++) {
                            String temp = arr.getString(i);
                            if (!TextUtils.isEmpty(temp)) {
                                try {
                                    // Each data element is itself a string holding a two-element
                                    // JSON array, guid first and time second. Arrays of any other
                                    // length are skipped without error.
                                    JSONArray tmp = new JSONArray(temp);
                                    if (tmp.length() == 2) {
                                        // The cast needs the time to be parsed as a Long. Any
                                        // other type throws, and the method returns false at once,
                                        // keeping whatever entries were already put into
                                        // guidTimes.
                                        guidTimes.put((String) tmp.get(0), (Long) tmp.get(1));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pErrMsg.append(e.getMessage());
                                    pErrMsg.append("getDroneTimeByGalleryIds error: ").append(e.getMessage());
                                    // Entries put before this element stay in guidTimes.
                                    return false;
                                }
                            }
                        }
                    }
                    bSucceess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    pErrMsg.append(e.getMessage());
                    pErrMsg.append("getDroneTimeByGalleryIds error: ").append(e.getMessage());
                    bSucceess = false;
                }
            }
        }
        return bSucceess;
    }

    //根据GUID 查询无人机结果图
    public boolean getFlyResultsByGalleryId(String guid, List<FlyResult> results,StringBuffer pErrMsg) {
        boolean bSucceess = false;
        pErrMsg.setLength(0);
        // A null results list returns false without a request and without an error message.
        if (null == results) {
            bSucceess = false;
        } else {
            results.clear();
            // The gallery guid is sent as the jctbid field.
            String post = String.format(Locale.getDefault(), "jctbid=%s", guid);
            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
            httpConfig.strUrl = "/drone/getResult.action";
            GwJSONObject result = new GwJSONObject();
            if (!SendToServer_Post_Thread(httpConfig, post, result, pErrMsg)) {
                bSucceess = false;
            } else {
                try {
                    JSONArray arr = result.getJSONArray("data");
                    if (null != arr && arr.length() > 0) {
                        // 处理数据
                        for (int i = 0; i < arr.length(); i++) {
                            String temp = arr.getString(i);
                            if (!TextUtils.isEmpty(temp)) {
                                // Each data element is a JSON string parsed by fastjson into a
                                // FlyResult. A parse error fails the whole call and leaves results
                                // partly filled.
                                FlyResult flyResult = com.alibaba.fastjson.JSONObject.parseObject(temp, FlyResult.class);
                                if (null != flyResult) {
                                    results.add(flyResult);
                                }
                            }
                        }
                    }
                    bSucceess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    pErrMsg.append("getFlyResultsByGalleryId error: " + e.getMessage());
                    bSucceess = false;
                }
            }
        }
        return bSucceess;
    }

    //根据requestid 查询详细结果
    public boolean getDetailResultByRequestId(String requestid, String gid, String category, QueryResult queryItem,StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        String post = String.format("requestid=%s&id=%s&tag=%s", requestid, gid, category);
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/ldlifeQuery/getDetailResultById.json";
        if(!SendToServer_Post_Thread(httpConfig, post, result, pErrMsg)) {
            bSucceess = false;
        }
        else {
            try {
                // A missing or empty "data", or the literal text "null", leaves queryItem
                // untouched and still returns true.
                if (!TextUtils.isEmpty(result.getString("data")) && !"null".equals(result.getString("data"))) {
                    GwJSONObject temp = new GwJSONObject(result.getJSONObject("data"));
                    if (null != temp) {
                        // 地类变化图
                        JSONArray LandTypeTemp = temp.getJSONArray("LandType");
                        if (null != LandTypeTemp && LandTypeTemp.length() > 0) {
                            GwJSONObject rowJson;
                            for(int i=0;i<LandTypeTemp.length();i++)
                            {
                                rowJson = new GwJSONObject(LandTypeTemp.getJSONObject(i));
                                //年份、地类影像
                                queryItem.keywords.add(rowJson.getString("year", "null", "") + "#"
                                        + rowJson.getString("imgUrl", "null", ""));
                            }
                        }
                        // 现状地类图
                        GwJSONObject item = new GwJSONObject(temp.getJSONObject("CURLandType"));
                        if (null != item) {
                            queryItem.title = item.getString("imgUrl", "null", "");
                            JSONArray basicInfoTemp = item.getJSONArray("basicInfo");
                            if(null != basicInfoTemp && basicInfoTemp.length() > 0)
                            {
                                GwJSONObject rowJson;
                                for(int i=0;i<basicInfoTemp.length();i++)
                                {
                                    StatusItem sof =new StatusItem();
                                    rowJson = new GwJSONObject(basicInfoTemp.getJSONObject(i));
                                    sof.name = rowJson.getString("dlmc", "null", "");
                                    sof.area = rowJson.getString("mj", "null", "");
                                    sof.percent = rowJson.getString("percent", "null", "");
                                    // Current land-type rows (type 2) and plan rows (type 3) share
                                    // statusItems. The type field is the only way to tell them
                                    // apart.
                                    sof.type = 2;
                                    queryItem.results.add(sof);
                                }
                            }
                        }
                        // 规划图
                        GwJSONObject item2 = new GwJSONObject(temp.getJSONObject("Plan"));
                        if (null != item2) {
                            queryItem.remark = item2.getString("imgUrl", "null", "");
                            JSONArray basicInfoTemp = item2.getJSONArray("basicInfo");
                            if(null != basicInfoTemp && basicInfoTemp.length() > 0){
                                for(int i=0;i<basicInfoTemp.length();i++)
                                {
                                    StatusItem sof =new StatusItem();
                                    GwJSONObject oTemp = new GwJSONObject(basicInfoTemp.getJSONObject(i));
                                    sof.name = oTemp.getString("ydlxmc", "null", "");
                                    sof.area = oTemp.getString("mj", "null", "");
                                    sof.percent = oTemp.getString("percent", "null", "");
                                    sof.type = 3;
                                    queryItem.results.add(sof);
                                }
                            }
                        }
                        // 基本信息
                        GwJSONObject item3 = new GwJSONObject(temp.getJSONObject("INFO"));
                        if (null != item3) {
                            queryItem.summary = item3.getString("imgUrl", "null", "");
                            GwJSONObject info = new GwJSONObject(item3.getJSONObject("basicInfo"));
                            if (null != info) {
                                // basicInfos holds values without keys, so the order of the adds
                                // is the only record of which field each entry is. A category not
                                // listed here adds nothing.
                                if ("YDBP".equals(category)) {// 用地报批
                                    queryItem.labels.add(info.getString("XZQMC", "null", ""));// 行政区（县）名称
                                    queryItem.labels.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.labels.add(info.getString("DLMJ", "null", ""));// 涉及面积DLMJ
                                    queryItem.labels.add(info.getString("PZLX", "null", ""));// 批准类型PZLX
                                    queryItem.labels.add(info.getString("PZYT", "null", ""));// 批准用途PZYT
                                    queryItem.labels.add(info.getString("PZWH", "null", ""));// 批准文号PZWH
                                    queryItem.labels.add(info.getString("XMLX", "null", ""));// 项目类型XMLX




                                } else if ("TDCB".equals(category)) {// 土地承包
                                    queryItem.labels.add(info.getString("XZQMC", "null", ""));// 行政区名称
                                    queryItem.labels.add(info.getString("CBJGMC", "null", ""));// 承包方名称
                                    queryItem.labels.add(info.getString("CBLX", "null", ""));// 承包类型
                                    queryItem.labels.add(info.getString("CBPWH", "null", ""));// 颁证号
                                    queryItem.labels.add(info.getString("PTJB", "null", ""));// 坡耕等则
                                    queryItem.labels.add(info.getString("DKWZ", "null", ""));// 地块位置
                                    queryItem.labels.add(info.getString("PZMJ", "null", ""));// 批准面积
                                    queryItem.labels.add(info.getString("SFGDTJ", "null", ""));// 是否坡耕地改良
                                } else if ("GHTJ".equals(category)) {// 规划条件
                                    queryItem.labels.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.labels.add(info.getString("JSDW", "null", ""));// 建设单位
                                    queryItem.labels.add(info.getString("BJBH", "null", ""));// 报建编号
                                    queryItem.labels.add(info.getString("WSBH", "null", ""));// 文书编号
                                    queryItem.labels.add(info.getString("XKJD", "null", ""));// 许可阶段
                                    queryItem.labels.add(info.getString("BJSJ", "null", ""));// 报建时间


                                } else if ("TDGY".equals(category)) {// 土地供应
                                    queryItem.labels.add(info.getString("XZQMC", "null", ""));// 行政区（县）名称
                                    queryItem.labels.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.labels.add(info.getString("DZJGH", "null", ""));// 电子监管号DZJGH
                                    queryItem.labels.add(info.getString("PZWH", "null", ""));// 批准文号PZWH
                                    queryItem.labels.add(info.getString("PZJG", "null", ""));// 批准机关PZJG
                                    queryItem.labels.add(info.getString("PZSJ", "null", ""));// 批准时间PZSJ
                                    queryItem.labels.add(info.getString("GYFS", "null", ""));// 供应方式GYFS
                                    queryItem.labels.add(info.getString("HTBH", "null", ""));// 合同编号HTBH
                                    queryItem.labels.add(info.getString("QDRQ", "null", ""));// 签订日期QDRQ
                                    queryItem.labels.add(info.getString("ZYYT", "null", ""));// 主要用途ZYYT
                                    queryItem.labels.add(info.getString("HYFL", "null", ""));// 行业分类HYFL
                                    queryItem.labels.add(info.getString("YDJDSJ", "null", ""));// 约定竣工时间YDJDSJ
                                    queryItem.labels.add(info.getString("SJJDSJ", "null", ""));// 实际竣工时间SJJDSJ
                                    queryItem.labels.add(info.getString("YDDGSJ", "null", ""));// 约定动工时间YDDGSJ
                                    queryItem.labels.add(info.getString("SJDGSJ", "null", ""));// 实际动工时间SJDGSJ
                                    queryItem.labels.add(info.getString("YDJGSJ", "null", ""));// 约定交工时间YDJGSJ
                                    queryItem.labels.add(info.getString("SJJGSJ", "null", ""));// 实际交工时间SJJGSJ
                                    queryItem.labels.add(info.getString("ZMJ", "null", ""));// 总面积ZMJ
                                    queryItem.labels.add(info.getString("JSZTDM", "null", ""));// 建设状态代码JSZTDM
                                    queryItem.labels.add(info.getString("JSZTLX", "null", ""));// 建设状态类型JSZTLX
                                } else if ("TDDJ".equals(category)) {// 土地登记
                                    // INDB_RIG 登记编
                                    // TEMP_NAM 宗名
                                    // PARCEL_N 宗地地类
                                    // UNIT_NO 宗地单元号
                                    // ZDYT 宗地用途

                                    queryItem.labels.add(info.getString("INDB_RIG", "null", ""));
                                    queryItem.labels.add(info.getString("TEMP_NAM", "null", ""));
                                    queryItem.labels.add(info.getString("PARCEL_N", "null", ""));
                                    queryItem.labels.add(info.getString("UNIT_NO", "null", ""));
                                    queryItem.labels.add(info.getString("ZDYT", "null", ""));
                                } else if ("GHXK".equals(category)) {// 规划许可
                                    queryItem.labels.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.labels.add(info.getString("JSDW", "null", ""));// 建设单位
                                    queryItem.labels.add(info.getString("JSWZ", "null", ""));// 建设位置
                                    queryItem.labels.add(info.getString("BJBH", "null", ""));// 报建编号
                                    queryItem.labels.add(info.getString("WSBH", "null", ""));// 文书编号
                                    queryItem.labels.add(info.getString("XKJD", "null", ""));// 许可阶段
                                    queryItem.labels.add(info.getString("BJSJ", "null", ""));// 报建时间
                                }else if ("BDCDJ".equals(category)) {// 不动产登记
                                    queryItem.labels.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.labels.add(info.getString("BJBH", "null", ""));// 报建编号
                                    queryItem.labels.add(info.getString("JSDW", "null", ""));// 建设单位
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                pErrMsg.append(e.toString());
                bSucceess = false;
            }

        }
        return bSucceess;
    }

    //查询无人机apk下载地址
    public boolean getDroneApkUrl(StringBuffer pDroneApkUrl,StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        pDroneApkUrl.setLength(0);
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // isFullUrl marks strUrl as a complete address, unlike the relative paths the other calls
        // use.
        httpConfig.isFullUrl = true;
        httpConfig.strUrl = this.configCenterUrl+"/t/app/publish/findUpdate?proId="+"dronedemo";
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else
        {
            try
            {
                String temp = result.getString("data");
                // The server may send the text "null" here. pDroneApkUrl then stays empty and the
                // call still returns true.
                if(temp!=null && !temp.equals("null"))
                {
                    GwJSONObject json = new GwJSONObject();
                    json.setJson(new JSONObject(temp));
                    pDroneApkUrl.append(json.getString("fPath"));
                }
            }
            catch(Exception e)
            {
                bSucceess = false;
                pErrMsg.append(e.toString());
            }
        }
        return bSucceess;
    }

    //获取高德位置
    public boolean getGaoDe(PubDef.GwPoint point,StringBuffer pErrMsg)
    {
        boolean bSucceess = false;
        pErrMsg.setLength(0);
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.isFullUrl = true;
        // coordsys=gps asks the service to convert GPS coordinates into its own system. Longitude
        // goes before latitude.
        httpConfig.strUrl = AMAP_API + "/v3/assistant/coordinate/convert" +
                "?key=YOUR_AMAP_KEY&locations=" + point.dLon + "," + point.dLat + "&coordsys=gps";
        // 不看请求结果，以返回的info判断是否转换成功
        SendToServer_Get_Thread(httpConfig, result, pErrMsg);
        // pErrMsg is not cleared after the request, so any request error stays in front of the
        // info text appended below.
        String info = result.getString("info");
        if(!info.equals("ok"))
        {
            pErrMsg.append(info);
        }
        else
        {
            String locations = result.getString("locations");
            // locations is "lon,lat", e.g. "106.551,29.563" gives dLon 106.551 and dLat 29.563,
            // with 0.0 passed as the fallback for each part. point is changed in place only when
            // info is "ok".
            point.dLon = StringUtil.getDouble(locations.split(",")[0], 0.0);
            point.dLat = StringUtil.getDouble(locations.split(",")[1], 0.0);
            bSucceess = true;
        }
        return bSucceess;
    }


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
        httpConfig.strUrl = String.format(Locale.US, "/landQualityGrade/samplePointInfo.json?lon=%f&lat=%f&genNum=%s",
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
        httpConfig.strUrl = String.format(Locale.US, "/v1/lzgdjf/createBh.action?lon=%f&lat=%f&type=%s",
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
                    queryGroup.typeCode = obj.getString("type", "null", "");
                    queryGroup.number = obj.getString("percent", "null", "");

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

                            queryGroup.children.add(item);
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
                                subItem.id = itemJsonArray.getString("dlmc", "null", "");
                                subItem.name = itemJsonArray.getString("tbmj", "null", "");
                                subItem.type = itemJsonArray.getString("jjjz", "null", "");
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
                                subItem.id = itemJsonArray.getString("dlmc", "null", "");
                                subItem.name = itemJsonArray.getString("tbmj", "null", "");
                                // Forest rows also carry tbxj.
                                subItem.region = itemJsonArray.getString("tbxj", "null", "");
                                subItem.type = itemJsonArray.getString("jjjz", "null", "");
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
                                subItem.id = itemJsonArray.getString("dlmc", "null", "");
                                subItem.name = itemJsonArray.getString("tbmj", "null", "");
                                subItem.type = itemJsonArray.getString("jjjz", "null", "");
                                // Grassland rows also carry gccl.
                                subItem.time = itemJsonArray.getString("gccl", "null", "");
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
                                subItem.id = itemJsonArray.getString("dlmc", "null", "");
                                subItem.name = itemJsonArray.getString("tbmj", "null", "");
                                // Wetland rows carry myjz instead of jjjz.
                                subItem.number = itemJsonArray.getString("myjz", "null", "");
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

    /**
     * Fills the given notice from the server, looked up by its existing id. It returns true only
     * when the "notice" field is non-empty and parses. An empty body returns false with errorInfo
     * left empty.
     */
    public boolean getNoticeById(Notice notice, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        if (null == notice) {
            notice = new Notice();
        } else {
            // The media list must be non-null because the loop below appends to it. Clearing it
            // keeps a second fetch from duplicating entries.
            if (null == notice.getMediaList()) {
                notice.setMediaList(new ArrayList<Media>());
            } else {
                notice.getMediaList().clear();
            }
        }
        boolean bRet = false;

        GwJSONObject jsonOut = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        String strUrl = String.format("/workGroup/getNotice.action?id=%s", notice.getId());
        httpConfig.strUrl = strUrl;
        bRet = SendToServer_Get_Thread(httpConfig, jsonOut, errorInfo);
        if (!bRet) {
            return false;
        }

        try {
            GwJSONObject childJson = new GwJSONObject(jsonOut.getJSONObject("data"));
            {
                long time = childJson.getLong("createtime");
                notice.setCreateTime(time);
                String id = childJson.getString("userid");
                notice.setUserId(id);
                String userName = childJson.getString("rname");
                notice.setAuthor(userName);
                String icon = childJson.getString("imgUrl");
                icon = StringUtil.getString(icon, "null", "");
                if (!TextUtils.isEmpty(icon)) {
                    if (!icon.startsWith("http")) {
                        icon = "http://" + ((SurveyApp) mContext.getApplicationContext()).getApplyOss().bucket + "." + ((SurveyApp) mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + icon;
                    }

                    notice.setIcon(icon);
                }

                String noticeContent = childJson.getString("notice");
                if (!TextUtils.isEmpty(noticeContent)) {
                    // the notice body is an escaped JSON string
                    noticeContent = noticeContent.replace("\"{", "{");
                    noticeContent = noticeContent.replace("}\"", "}");
                    noticeContent = noticeContent.replace(("\\\""), "\"");
                    // These remove the two-character sequences backslash-r, backslash-n and
                    // backslash-t. They do not convert them to control characters, so line breaks
                    // written as escapes in the content are deleted.
                    noticeContent = noticeContent.replace("\\r", "");
                    noticeContent = noticeContent.replace("\\n", "");
                    noticeContent = noticeContent.replace("\\t", "");
                    JSONObject object = new JSONObject(noticeContent);

                    // isTop, title, content and list are all required. org.json throws when one is
                    // missing, which lands in the catch and returns false.
                    notice.setTop(object.getBoolean("isTop"));
                    notice.setTitle(object.getString("title"));
                    notice.setContent(object.getString("content"));
                    JSONArray array = object.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        childJson = new GwJSONObject(array.getJSONObject(i));
                        Media media = new Media();
                        String path = childJson.getString("serverpath");
                        media.setServerpath(path);
                        media.setCloud(true);
                        notice.getMediaList().add(media);
                    }
                    // Success requires a non-empty body. An empty one reports failure without
                    // adding any message.
                    bRet = true;
                } else {
                    bRet = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getNoticeById error: ").append(e.getMessage());
            bRet = false;
        }

        return bRet;
    }

    /**
     * Loads one page of notices for a group. Notices with an empty body are skipped instead of
     * failing the call. An empty "data" array still returns true.
     */
    public boolean getNoticeList(String groupId, List<Notice> listOut, int currPage, int perPageNums, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        if (null == listOut) {
            listOut = new ArrayList<>();
        } else {
            listOut.clear();
        }
        boolean bRet = false;

        GwJSONObject jsonOut = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        String strUrl = String.format(Locale.getDefault(), "/workGroup/getWorkgroupNotice.action?page=%d&rows=%d&workGroupid=%s", currPage, perPageNums, groupId);
        httpConfig.strUrl = strUrl;
        bRet = SendToServer_Get_Thread(httpConfig, jsonOut, errorInfo);
        if (!bRet) {
            return false;
        }

        // One malformed item aborts the whole parse and returns false. listOut keeps the notices
        // already added before that item.
        try {
            JSONArray array = jsonOut.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                GwJSONObject childJson = new GwJSONObject(array.getJSONObject(i));
                Notice notice = new Notice();
                notice.setId(childJson.getString("id"));
                long time = childJson.getLong("createtime");
                notice.setCreateTime(time);
                String id = childJson.getString("userid");
                notice.setUserId(id);
                String userName = childJson.getString("rname");
                notice.setAuthor(userName);
                String icon = childJson.getString("imgUrl");
                icon = StringUtil.getString(icon, "null", "");
                if (!TextUtils.isEmpty(icon)) {
                    if (!icon.startsWith("http")) {
                        icon = "http://" + ((SurveyApp) mContext.getApplicationContext()).getApplyOss().bucket + "." + ((SurveyApp) mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + icon;
                    }

                    notice.setIcon(icon);
                }

                String noticeContent = childJson.getString("notice");
                if (!TextUtils.isEmpty(noticeContent)) {
                    // the notice body is an escaped JSON string
                    noticeContent = noticeContent.replace("\"{", "{");
                    noticeContent = noticeContent.replace("}\"", "}");
                    noticeContent = noticeContent.replace(("\\\""), "\"");
                    noticeContent = noticeContent.replace("\\r", "");
                    noticeContent = noticeContent.replace("\\n", "");
                    noticeContent = noticeContent.replace("\\t", "");
                    JSONObject object = new JSONObject(noticeContent);

                    notice.setTop(object.getBoolean("isTop"));
                    notice.setTitle(object.getString("title"));
                    notice.setContent(object.getString("content"));
                    JSONArray array1 = object.getJSONArray("list");
                    for (int j = 0; j < array1.length(); j++) {
                        childJson = new GwJSONObject(array1.getJSONObject(j));
                        Media media = new Media();
                        String path = childJson.getString("serverpath");
                        media.setServerpath(path);
                        media.setCloud(true);
                        notice.getMediaList().add(media);
                    }
                } else {
                    // Null marks the notice to be skipped by the check below.
                    notice = null;
                }
                if (null != notice) {
                    listOut.add(notice);
                }
            }
            // Reached even when every item was skipped, so an empty result still counts as
            // success.
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getNoticeList error: ").append(e.getMessage());
            bRet = false;
        }

        return bRet;
    }

    /**
     * Only URLs with no query string that contain "myhuaweicloud.com" or "obs" are sent to the
     * server for exchange. The original URL is returned on a failed request or an empty reply, so
     * the result is never null for a non-null input.
     */
    public String getObsUrl(String url, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        String bucketUrl = "";
        boolean bRet = false;
        if (url != null && !url.contains("?") && (url.contains("myhuaweicloud.com") || url.contains("obs"))) {
            String param = String.format("sourceUrl=%s", url);
            GwJSONObject jsonOut = new GwJSONObject();
            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
            // The address and port are set explicitly here from the static fields.
            httpConfig.strIp = SurveyLogic.IP;
            httpConfig.iPort = SurveyLogic.PORT;
            httpConfig.strUrl = "/tempUrl/getUrl.action?" + param;
            bRet = SendToServer_Get_Thread(httpConfig, jsonOut, errorInfo);
            if (bRet) {
                Log.e("testObs", "get getUrl.action::" + jsonOut.toString());
                bucketUrl = jsonOut.getString("data");
                if (!TextUtils.isEmpty(bucketUrl)) {
                    url = bucketUrl;
                }
            }
        }
        return url;
    }

    public boolean getOrganJFunBoxInfo(StringBean dataInfo, StringBuffer errorInfo) {
        return getJFunBoxInfo("organization", null, null, dataInfo, errorInfo);
    }

    /**
     * 通过关键字检索单位信息
     */
    public boolean getOrganizationByKeyWord(String strKeyWord, List<DepBean> listOut, StringBuffer errorInfo) {
        // listOut must be non-null because it is cleared unconditionally. A missing or empty
        // "data" array returns true with an empty list.
        errorInfo.setLength(0);
        listOut.clear();

        String strPost = "";
        strPost = String.format("keyWord=%s", strKeyWord);

        GwJSONObject jsonOut = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        String strUrl = String.format("/organization/getOrganizationByKeyWord.action");
        httpConfig.strUrl = strUrl;
        boolean bRet = false;
        bRet = SendToServer_Post_Thread(httpConfig, strPost, jsonOut, errorInfo);
        if (bRet) {
            try {
                JSONArray array = jsonOut.getJSONArray("data");
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject childJson = new GwJSONObject(array.getJSONObject(i));
                        if (null != childJson.getJson()) {
                            DepBean dep = new DepBean();
                            dep.setName(childJson.getString("name", "null", ""));
                            String strCode = childJson.getString("code", "null", "");
                            dep.setCode(strCode);
                            dep.setDescription(childJson.getString("description", "null", ""));
                            dep.setEmail(childJson.getString("email", "null", ""));
                            // The "id" field goes to setId and "code" to setCode, despite the
                            // local variable names.
                            String code = childJson.getString("id", "null", "");
                            dep.setId(code);
                            dep.setLevel(childJson.getString("level", "null", ""));
                            dep.setPhone(childJson.getString("phone", "null", ""));
                            dep.setPid(childJson.getString("pid", "null", ""));
                            dep.setRegisterTime(childJson.getString("registerTime", "null", ""));
                            dep.setState(childJson.getString("state", "null", ""));
                            listOut.add(dep);
                        }
                    }
                }
            } catch (Exception e) {
                errorInfo.append(e.getMessage());
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * Posts the org type, sjsf, paging and keyword as form fields. Parsing matches
     * getOrganizationByKeyWord.
     */
    public boolean getOrganizationByRegionCode(String orgType, String sjsf, int currPage, int numsPerPage, String strKeyWord, List<DepBean> listOut, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        listOut.clear();

        String strPost = "";
        strPost = String.format("orgType=%s&sjsf=%s&page=%s&rows=%s&keyWord=%s", orgType, sjsf, currPage, numsPerPage, strKeyWord);

        GwJSONObject jsonOut = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        String strUrl = String.format("/organization/getOrganizationByRegionName.action");
        httpConfig.strUrl = strUrl;
        boolean bRet = false;
        bRet = SendToServer_Post_Thread(httpConfig, strPost, jsonOut, errorInfo);
        if (bRet) {
            try {
                JSONArray array = jsonOut.getJSONArray("data");
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject childJson = new GwJSONObject(array.getJSONObject(i));
                        if (null != childJson.getJson()) {
                            DepBean dep = new DepBean();
                            dep.setName(childJson.getString("name", "null", ""));
                            String strCode = childJson.getString("code", "null", "");
                            dep.setCode(strCode);
                            dep.setDescription(childJson.getString("description", "null", ""));
                            dep.setEmail(childJson.getString("email", "null", ""));
                            String code = childJson.getString("id", "null", "");
                            dep.setId(code);
                            dep.setLevel(childJson.getString("level", "null", ""));
                            dep.setPhone(childJson.getString("phone", "null", ""));
                            dep.setPid(childJson.getString("pid", "null", ""));
                            dep.setRegisterTime(childJson.getString("registerTime", "null", ""));
                            dep.setState(childJson.getString("state", "null", ""));
                            listOut.add(dep);
                        }
                    }
                }
            } catch (Exception e) {
                errorInfo.append(e.getMessage());
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * Builds a fixed one-item list locally with no request, and always returns true.
     */
    public boolean getOrganizationType(List<String> listOut, StringBuffer errorInfo) {
        listOut.clear();
        errorInfo.setLength(0);

        listOut.add("社会公众");

        return true;
    }

    public boolean getPersonJFunBoxInfo(StringBean dataInfo, StringBuffer errorInfo) {
        return getJFunBoxInfo("person", null, null, dataInfo, errorInfo);
    }

    /**
     * The reply goes into dataOut through NetworkUtil instead of being parsed as JSON. The shared
     * static session map is passed along with it.
     */
    public boolean getPersonalCode(PubDef.GwBytes dataOut, String userId, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        boolean bRet = false;

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strIp = SurveyLogic.IP;
        httpConfig.iPort = SurveyLogic.PORT;
        String strUrl = String.format("/security/getQRCodeById.action?userId=%s", userId);
        httpConfig.strUrl = strUrl;
        bRet = NetworkUtil.SendToServer_Get_Thread(httpConfig, dataOut, MAP_SESSION, errorInfo);

        return bRet;
    }

    /**
     * psw receives the "data" field, normalised with "null" and "" like the other string fields.
     */
    public boolean getPswtipByUsername(String userName, StringBuffer psw, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        psw.setLength(0);

        String strPost = String.format("username=%s", userName);
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/security/getUserPswtip.action?";
        GwJSONObject jsonOut = new GwJSONObject();
        boolean bRet = false;
        bRet = SendToServer_Post_Thread(httpConfig, strPost, jsonOut, errorInfo);
        if (bRet) {
            String data = jsonOut.getString("data");
            psw.append(StringUtil.getString(data, "null", ""));
        }

        return bRet;
    }

    /**
     * Only rows whose type is 0, or missing, are kept. A missing "rows" array still returns true
     * with an empty list. Only JSONException is caught here; anything else thrown while parsing
     * reaches the caller.
     */
    public boolean getPureCloudResult(List<CloudService> listOut, int typeMark, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        listOut.clear();
        boolean bRet = false;
        GwJSONObject jsonOut = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // 20000 is given as the read timeout for this request only.
        httpConfig.iReadTimeOut = 20000;
        String strUrl = String.format("/cloudQuery/listByUser.action?analyzeType=%d", typeMark);
        httpConfig.strUrl = strUrl;

        bRet = SendToServer_Get_Thread(httpConfig, jsonOut, errorInfo);
        if (bRet) {
            JSONArray array = jsonOut.getJSONArray("rows");
            if (null != array) {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject childJson = new GwJSONObject(array.getJSONObject(i));

                        int type = childJson.getInt("type", 0);
                        if (type == 0) {
                            CloudService cloudService = new CloudService();
                            int isDeleted = childJson.getInt("isDeleted", 0);

                            cloudService.mod = CloudMod.Normal.getValue();
                            String strID = childJson.getString("id");
                            strID = StringUtil.getString(strID, "null", "");
                            cloudService.id = strID;
                            String bh = StringUtil.getString(childJson.getString("num"), "null", "");
                            if (!TextUtils.isEmpty(bh)) {
                                cloudService.bh = StringUtil.getString(childJson.getString("num"), "null", "");
                            }
                            cloudService.isDeleted = isDeleted;
                            cloudService.locationName = StringUtil.getString(childJson.getString("name"), "null", "");
                            cloudService.regionCode = StringUtil.getString(childJson.getString("xzqdm"), "null", "");
                            if (!TextUtils.isEmpty(cloudService.regionCode)) {
                                PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                                // The region name comes from the local user database. If the
                                // lookup fails, regionName stays unset and the row is still added.
                                if (UserDbManager.getInstance(mContext).getCountyNameByCode(cloudService.regionCode, countyInfo, errorInfo)) {
                                    cloudService.regionName = countyInfo.name;
                                }
                            }

                            cloudService.requestTime = StringUtil.getString(childJson.getString("querytime"), "null", "");
                            cloudService.resultTime = StringUtil.getString(childJson.getString("replyTime"), "null", "");
                            cloudService.url = StringUtil.getString(childJson.getString("result"), "null", "");
                            String relID = StringUtil.getString(childJson.getString("relId"), "null", "");
                            // A row is a root query when relId is empty or equals its own id, and
                            // that is stored as parentId "-1". For example, id "A" with relId "A"
                            // gives "-1", while relId "B" gives parent "B". The requestId and tag
                            // defaults below depend on this marker.
                            if (!TextUtils.isEmpty(relID) && !relID.equals(cloudService.id)) {
                                cloudService.parentId = relID;
                            } else {
                                cloudService.parentId = "-1";
                            }
                            cloudService.fromId = childJson.getString("shareId", "null", "");

                            cloudService.nodeId = StringUtil.getString(childJson.getString("nodeId"), "null", "");
                            cloudService.requestId = StringUtil.getString(childJson.getString("requestId"), "null", "");
                            cloudService.tag = StringUtil.getString(childJson.getString("tag"), "null", "");
                            // When the server sends no requestId, a root row uses its own id and a
                            // child row uses its parent's id.
                            if (TextUtils.isEmpty(cloudService.requestId)) {
                                if ("-1".equals(cloudService.parentId)) {
                                    cloudService.requestId = cloudService.id;
                                } else {
                                    cloudService.requestId = cloudService.parentId;
                                }
                            }
                            // A missing tag is filled from the same root/child split, one label
                            // for roots and another for children.
                            if (TextUtils.isEmpty(cloudService.tag)) {
                                if ("-1".equals(cloudService.parentId)) {
                                    cloudService.tag = "基础查询";
                                } else {
                                    cloudService.tag = "高级查询";
                                }
                            }

                            // "param" holds its own JSON text. Rebinding childJson here means
                            // every field read below comes from that inner object, not from the
                            // row, so statements cannot be moved across this line.
                            String strParam = childJson.getString("param");
                            childJson = new GwJSONObject(new JSONObject(strParam));
                            cloudService.mj = StringUtil.getDouble(childJson.getString("mj"), 0.0);
                            cloudService.picWidth = StringUtil.getInt(childJson.getString("width"), 0);
                            cloudService.picHeight = StringUtil.getInt(childJson.getString("height"), 0);
                            cloudService.analyzeType_exchange = StringUtil.getString(childJson.getString("analyzetype"), "null", "");
                            cloudService.analyzeType_choose = StringUtil.getString(childJson.getString("anlysedisplay"), "null", "");
                            String sourceRange = "";
                            // The geometry source has a fixed priority: sourceRange, then
                            // range2000, then range. The first key present wins, even if its value
                            // normalises to an empty string.
                            if (childJson.has("sourceRange")) {
                                sourceRange = StringUtil.getString(childJson.getString("sourceRange"), "null", "");
                            } else if (childJson.has("range2000")) {
                                sourceRange = StringUtil.getString(childJson.getString("range2000"), "null", "");
                            } else {
                                sourceRange = StringUtil.getString(childJson.getString("range"), "null", "");
                            }
                            cloudService.wkt = sourceRange;
                            cloudService.shape = GeometryUtil.getWkbFromWkt(cloudService.wkt);
                            // The centre is set only when both lat and lon are present. Otherwise
                            // the CloudService keeps its initial values.
                            if (childJson.has("lat") && childJson.has("lon")) {
                                cloudService.centerLat = StringUtil.getDouble(childJson.getString("lat"), 0.0);
                                cloudService.centerLon = StringUtil.getDouble(childJson.getString("lon"), 0.0);
                            }
                            if (childJson.has("missionId")) {
                                cloudService.missionId = StringUtil.getString(childJson.getString("missionId"), "null", "");
                            }

                            cloudService.typeMark = typeMark;
                            listOut.add(cloudService);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    bRet = false;
                    errorInfo.append("解析后台返回数据rows失败：" + e.toString());
                    return bRet;
                }
            }
            // Reached whether or not "rows" was present.
            bRet = true;
        }

        return bRet;
    }

    /**
     * 获取行政区信息
     */
    public boolean getRegionByPid(String pid, List<RegionBean> listOut, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        listOut.clear();
        boolean bRet = false;

        GwJSONObject jsonOut = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        String strUrl = "/region/queryByPcode.json?pCode=" + pid;
        httpConfig.strUrl = strUrl;
        bRet = SendToServer_Get_Thread(httpConfig, jsonOut, errorInfo);
        if (bRet) {
            try {
                JSONArray array = jsonOut.getJSONArray("data");
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        GwJSONObject childJson = new GwJSONObject(array.getJSONObject(i));
                        if (null != childJson.getJson()) {
                            RegionBean bean = new RegionBean();
                            String name = childJson.getString("name", "null", "");
                            bean.setName(name);
                            String code = childJson.getString("code", "null", "");
                            // The region "code" is stored as the bean id and "pcode" as p_id.
                            bean.setId(code);
                            String pcode = childJson.getString("pcode", "null", "");
                            bean.setP_id(pcode);
                            int level = childJson.getInt("level", 3);
                            bean.setLevel(level);
                            listOut.add(bean);
                        }
                    }
                }
            } catch (Exception e) {
                errorInfo.append(e.getMessage());
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * 版本更新接口(区划数据库文件)
     */
    public boolean getRegionDbInfoFromServer(PubDef.VersionEntity version, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        boolean result = false;

        GwJSONObject jsonParam = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/apk/findRegion.action";
        result = SendToServer_Get_Thread(httpConfig, jsonParam, errorInfo);
        if (result) {
            try {
                String json = jsonParam.getString("data");
                if (null != json && !json.equals("null")) {
                    GwJSONObject projData = new GwJSONObject();
                    projData.setJson(new JSONObject(json));
                    version.version = projData.getString("version");
                    version.url = projData.getString("path");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                errorInfo.append("getRegionDbInfoFromServer error: " + e.getMessage());
            }

        }

        return result;
    }

    /**
     * Returns null when the request fails, when data is empty, or when parsing throws. An entity
     * is still returned when xzqdm or xzqmc is absent, with that field left unset.
     */
    public RegionEntity getRegionFromServer(double lon, double lat, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        RegionEntity region = null;

        GwJSONObject jsonOut = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        String strUrl = String.format(Locale.getDefault(), "/cloudQuery/getXzqByPont.action?lon=" + lon + "&lat=" + lat);
        httpConfig.strUrl = strUrl;
        boolean bRet = SendToServer_Get_Thread(httpConfig, jsonOut, errorInfo);
        if (bRet) {
            try {
                String json = jsonOut.getString(StringUtil.getString("data", "null", ""));
                if (!TextUtils.isEmpty(json)) {
                    RegionEntity entity = new RegionEntity();
                    JSONObject object = new JSONObject(json);
                    if (object.has("xzqdm")) {
                        String code = object.getString("xzqdm");
                        entity.setCode(StringUtil.getString(code, "null", ""));
                    }
                    if (object.has("xzqmc")) {
                        String name = object.getString("xzqmc");
                        entity.setName(StringUtil.getString(name, "null", ""));
                    }
                    region = entity;
                }
            } catch (Exception e) {
                errorInfo.append(e.getMessage());
            }
        }

        return region;
    }

    /**
     * 根据lon和lat从后台读取到区县名称
     */
    public boolean getRegionNameFromServer(double dLon, double dLat, StringBuffer regionName, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        regionName.setLength(0);

        GwJSONObject jsonOut = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        String strUrl = String.format(Locale.getDefault(), "/cloudQuery/getXzqmcByPont.action?lon=" + dLon + "&lat=" + dLat);
        httpConfig.strUrl = strUrl;
        boolean bRet = SendToServer_Get_Thread(httpConfig, jsonOut, errorInfo);
        if (bRet) {
            regionName.append(jsonOut.getString("data"));
        }

        return bRet;
    }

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


	/**
	 * 获取图斑号
	 *
	 * @param buf      -图斑号(返回的数据)
	 * @param bizId    - 任务类型
	 * @param lon      - 当前坐标
	 * @param lat      - 当前坐标
	 * @param defResId - 默认标识
	 * @param tbbh     - 当前图斑号
	 * @param errMsg   -错误信息
	 * @return true:成功 false:失败
	 */
	public boolean getTbbhByLocation(StringBuffer buf, String bizId, double lon, double lat, String defResId, String tbbh, StringBuffer errMsg)
	{
		errMsg.setLength(0);
		boolean res = true;
		// The caller's buffer is emptied before the request, so a failed call leaves it empty
		// rather than holding an earlier result.
		if (buf == null) {
			buf = new StringBuffer();
		} else {
			buf.setLength(0);
		}

		GwJSONObject gwjson = new GwJSONObject();

		//获取图斑号
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// Coordinates are formatted with %f, which gives six decimal places, e.g. 106.5 becomes
		// 106.500000.
		config.strUrl = String.format(Locale.US, "/myDailyTask/generatorSeqByBizId.action?bizId=%s&x=%f&y=%f&type=%s&tbbh=%s",
				bizId, lon, lat, defResId, tbbh);
		//发送到后台
		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				JSONObject obj = gwjson.getJSONObject("data");
				// When "data" is missing, the call still returns true and buf stays empty.
				if (obj != null) {
					String tbbhS = obj.getString("tbbh");
					buf.append(StringUtil.getString(tbbhS, "null", ""));
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("getTbbhByLocation error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}

		return res;
	}

	/**
	 * 获取图斑号
	 *
	 * @param buf      -图斑号(返回的数据)
	 * @param bizId    - 任务类型
	 * @param gdm      - 作业区代码
	 * @param defResId - 默认标识
	 * @param errMsg   -错误信息
	 * @return true:成功 false:失败
	 */
	public boolean getTbbhByWorkArea(StringBuffer buf, String bizId, String gdm, String defResId, StringBuffer errMsg)
	{
		errMsg.setLength(0);
		boolean res = true;
		if (buf == null) {
			buf = new StringBuffer();
		} else {
			buf.setLength(0);
		}

		GwJSONObject gwjson = new GwJSONObject();

		//获取图斑号
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = String.format(Locale.getDefault(), "/myDailyTask/generatorSeqByBizId2.action?bizId=%s&zyqdm=%s&type=%s",
				bizId, gdm, defResId);
		//发送到后台
		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try
			{
				// Unlike the location variant, "data" here is the sequence string itself, not an
				// object holding "tbbh".
				String tbbhS = gwjson.getString("data");
				buf.append(StringUtil.getString(tbbhS, "null", ""));

			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("getTbbhByWorkArea error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}

		return res;
	}

	/**
	 * 获取图斑拍照取证
	 *
	 * @param fid
	 * @param items
	 * @param taskId
	 * @param errMsg
	 * @return
	 */
	public boolean getTbgstById(String fid, List<ConfigJt> items, String taskId, StringBuffer errMsg)
	{
		boolean isOk = false;

		try {
			// The list and errMsg are emptied inside the try, so any exception, including one from
			// a null argument, is reported through errMsg.
			items.clear();
			errMsg.setLength(0);
			String params = String.format(Locale.getDefault(), "id=%s&taskId=%s", fid, taskId);
			GwJSONObject gwjson = new GwJSONObject();
			//通过图斑主键去后台查取取证信息
			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
			config.strUrl = "/image/getImageUrl.action";

			if (SendToServer_Post_Thread(config, params, gwjson, errMsg))
			{
				JSONArray jsonArray = gwjson.getJSONArray("data");

				for (int i = 0; i < jsonArray.length(); ++i) {
					GwJSONObject json = new GwJSONObject(jsonArray.getJSONObject(i));
					if (json.getJson() == null) {
						continue;
					}

					ConfigJt todo = new ConfigJt();
					todo.fieldname = json.getString("fieldname", "null", "");
					todo.label = json.getString("label", "null", "");
					todo.url = json.getString("url", "null", "");

					items.add(todo);
				}

				// Success is set only after every entry is parsed. An error partway leaves the
				// earlier items in the list but returns false.
				isOk = true;
			}
		} catch (Exception ex) {
			errMsg.append("getTbgstById error: ");
			errMsg.append(ex.toString());

		}
		return isOk;
	}

	/**
	 * 获取当前SESSION
	 *
	 * @return SESSION
	 */
	public String getToken()
	{
		// The map is keyed by the current URL prefix, so each server keeps its own stored value;
		// it is static and shared by every SurveyLogic instance.
		if (MAP_SESSION.containsKey(getUrlPrefix())) {
			String[] arr = MAP_SESSION.get(getUrlPrefix()).split(";");
			if (arr == null || arr.length <= 0) {
				return "";
			}
			// Segments are compared as they stand, with no trimming. "SESSION=abc;Path=/" yields
			// "abc". A segment " SESSION=abc" after "; " does not match, and the method returns ""
			// when nothing matches.
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].startsWith("SESSION=")) {
					int len = "SESSION=".length();
					return arr[i].substring(len);
				}
			}
		}
		return "";
	}

	/**
	 * 获取实时用户列表
	 *
	 * @param mList
	 * @param name
	 * @param rowIndex
	 * @param errMsg
	 * @return
	 */
	public boolean getUserList(List<CycleResultItem> mList, String name, int rowIndex, StringBuffer errMsg)
	{
		boolean isOk = false;
		errMsg.setLength(0);
		mList.clear();

		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// A positive rowIndex requests a fixed page of 10 rows and ignores name. For example,
		// rowIndex 3 sends rows=10&page=3. Zero or less searches by name with no paging.
		if (rowIndex > 0) {
			config.strUrl = "/ldlifeQuery/getList.json?rows=" + 10 + "&page=" + rowIndex;
		}
		else {
			config.strUrl = "/ldlifeQuery/getList.json?name=" + name;
		}
		GwJSONObject gwjson = new GwJSONObject();
		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				JSONArray arr = gwjson.getJSONArray("data");
				// An empty or absent array is still a success with an empty list.
				if(arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); ++i) {
						GwJSONObject json = new GwJSONObject(arr.getJSONObject(i));
						if (json.getJson() == null) {
							continue;
						}

						CycleResultItem item = new CycleResultItem();
						item.order = json.getString("order", "null", "");
						item.requestId = json.getString("requestId", "null", "");
						item.name = json.getString("name", "null", "");
						item.time = json.getString("time", "null", "");
						item.number = json.getString("bh", "null", "");
						item.type = json.getString("type", "null", "");
						item.tag = json.getString("tag", "null", "");
						item.lon = json.getString("lon", "null", "");
						item.lat = json.getString("lat", "null", "");
						item.state = json.getInt("state");
						mList.add(item);

					}
				}
				isOk = true;
			}
			catch (Exception e) {
				e.printStackTrace();
				errMsg.append(e.toString());
			}
		}

		return isOk;
	}

	/***
	 * 根据当前经纬度坐标 返回当前所在位置的行政区划代码
	 * @param buf
	 * @param lon
	 * @param lat
	 * @param errMsg
	 * @return
	 * */
	public boolean getVillageCode(StringBuffer buf, double lon, double lat, StringBuffer errMsg)
	{
		errMsg.setLength(0);
		boolean res = true;
		if (buf == null) {
			buf = new StringBuffer();
		} else {
			buf.setLength(0);
		}

		GwJSONObject gwjson = new GwJSONObject();

		//获取行政区划代码
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = String.format(Locale.US, "/myDailyTask/getVillageCode.action?lon=%f&lat=%f", lon, lat);

		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				String data = gwjson.getString("data", "null", "");
				buf.append(data);
			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("checkWorkAreaByXzqdm error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}
		return res;
	}

	/***
	 * 根据当前经纬度坐标 返回村名及其代码
	 * @param buf1
	 * @param buf2
	 * @param lon
	 * @param lat
	 * @param errMsg
	 * @return
	 * */
	public boolean getVillageInfo(StringBuffer buf1, StringBuffer buf2, double lon, double lat, StringBuffer errMsg)
	{
		errMsg.setLength(0);
		boolean res = true;
		if (buf1 == null) {
			buf1 = new StringBuffer();
		} else {
			buf1.setLength(0);
		}

		if (buf2 == null) {
			buf2 = new StringBuffer();
		} else {
			buf2.setLength(0);
		}

		GwJSONObject gwjson = new GwJSONObject();

		//获取村名及其代码
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = String.format(Locale.US, "/myDailyTask/getVillageInfo.action?lon=%f&lat=%f", lon, lat);

		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				String data = gwjson.getString("data", "null", "");
				// "data" carries the village as JSON text, so it is parsed a second time. buf1
				// receives the code and buf2 the name. Empty data gives true with both buffers
				// left empty.
				if(!TextUtils.isEmpty(data)) {
					JSONObject buObj = new JSONObject(data);
					String xzqdm = buObj.getString("code");
					String xzqmc = buObj.getString("name");

					buf1.append(xzqdm);
					buf2.append(xzqmc);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("checkWorkAreaByXzqdm error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}
		return res;
	}

	/**
	 * 获取待审核好友列表（申请加好友时的申请列表）
	 * @param friendList
	 * @param errMsg
	 * @return
	 */
	public boolean getWaitApplyFriendListFromServer(List<Personal> friendList, StringBuffer errMsg) {
		boolean isOk = false;
		errMsg.setLength(0);
		friendList.clear();

		GwJSONObject gwjson = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/friends/getToBeAgreedFriends.action";

		if (SendToServer_Get_Thread(config, gwjson, errMsg)) {

			// 解析json，封装为Personal
			JSONArray array = gwjson.getJSONArray("rows");
			// A response without "rows" still counts as success and leaves the list empty.
			if (array != null) {
				try {

					for (int i = 0; i < array.length(); i++) {
						GwJSONObject json = new GwJSONObject(array.getJSONObject(i));

						Personal personal = new Personal();
						personal.setFriendConnectId(json.getString("id"));
						personal.setId(json.getString("ownerid"));
						personal.setName(json.getString("ownerName"));
						// Integer.parseInt throws NumberFormatException on a missing or
						// non-numeric status. It is not caught by the JSONException handler and
						// reaches the caller.
						personal.setFriendApplyStatus(Integer.parseInt(json.getString("status")));
						personal.setApplyReason(json.getString("applyReason"));
						personal.setApplyReason(json.getString("refuseReason"));

						GwJSONObject ownerInfoJson = new GwJSONObject(json.getJSONObject("ownerInfo"));
						personal.setPost(ownerInfoJson.getString("post"));
						personal.setDepId(ownerInfoJson.getString("company"));
						personal.setPhone(ownerInfoJson.getString("phoneNumber"));
						personal.setDesc(ownerInfoJson.getString("desc"));
						personal.setBusiness(ownerInfoJson.getString("business"));
						personal.setAccid(ownerInfoJson.getString("accid"));
						// Any value other than the exact string "false" marks the person as a
						// friend.
						personal.setMyFriend(!ownerInfoJson.getString("myFriend").equals("false"));

						String fileUrl =StringUtil.getString(ownerInfoJson.getString("imgUrl"), "null", "");
						if (!TextUtils.isEmpty(fileUrl)) {
							personal.setIconUrl("http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "." +
									((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + fileUrl);
						}

						friendList.add(personal);
					}

				} catch (JSONException e) {
					// Entries added before the failing row stay in friendList while false is
					// returned.
					errMsg.append("getWaitApplyFriendListFromServer:解析后台返回数据rows失败：").append(e.toString());
					return false;
				}
			}

			isOk = true;
		}
		return isOk;
	}

	/**
	 * 根据id获取详情并填充到task
	 * @param task
	 * @param errMsg
	 * @return
	 */
	public boolean getWebJflzFwById(TaskJflzFw task, StringBuffer errMsg)
	{
		boolean res = true;
		errMsg.setLength(0);

		GwJSONObject gwjson = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/lzgd/queryFwDetail.action?id=" + task.getId();

		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				// Several server keys differ from the setter they fill, for example fwbh to Tbbh,
				// idcard to Grsfzh and fwyt to Fwlb. The mapping lives only in these pairs.
				JSONObject obj = gwjson.getJSONObject("data");
				if (obj != null) {
					GwJSONObject data = new GwJSONObject(obj);
					// Each field is written only when the server sends a non-empty string or a
					// value above zero. Otherwise the task keeps what it had, so a zero or
					// negative value from the server never reaches the task.
					if(!TextUtils.isEmpty(data.getString("fwbh", "null", ""))) {
						task.setTbbh(data.getString("fwbh", "null", ""));
					}

					if(data.getDouble("fwmj", 0) > 0) {
						task.setFwmj(data.getDouble("fwmj", 0));
					}

					if(!TextUtils.isEmpty(data.getString("sign", "null", ""))) {
						task.setSign(data.getString("sign", "null", ""));
					}

					if(data.getInt("jslx", 0) > 0) {
						task.setJslx(data.getInt("jslx", 0));
					}

					if(!TextUtils.isEmpty(data.getString("fwlx", "0", ""))) {
						task.setFwxs(data.getString("fwlx", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("tdly", "0", ""))) {
						task.setTdqdfs(data.getString("tdly", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("jfyy", "0", ""))) {
						task.setJfyy(data.getString("jfyy", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("kgsj", "null", ""))) {
						task.setKgsj(data.getString("kgsj", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("fwyt", "0", ""))) {
						task.setFwlb(data.getString("fwyt", "0", ""));
					}

					if(data.getInt("sfbccm", 0) > 0) {
						task.setJszt_sfbccm(data.getInt("sfbccm", 0));
					}

					if(!TextUtils.isEmpty(data.getString("grsf", "0", ""))) {
						task.setJszt_zzmm(data.getString("grsf", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("jszt_xz", "0", ""))) {
						task.setJszt_xz(data.getString("jszt_xz", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("sffhyhyz", "0", ""))) {
						task.setSffhyhyzzc(data.getString("sffhyhyz", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("fwsfcs", "0", ""))) {
						task.setSfcz(data.getString("fwsfcs", "0", ""));
					}

					if(data.getDouble("fwzdmj", 0) > 0) {
						task.setQztdmj(data.getDouble("fwzdmj", 0));
					}

					if(data.getDouble("zygdmj", 0) > 0) {
						task.setZygdmj(data.getDouble("zygdmj", 0));
					}

					if(data.getDouble("ccbdqzjdmzmj", 0) > 0) {
						task.setCgbdqfddzjdmj(data.getDouble("ccbdqzjdmzmj", 0));
					}

					if(!TextUtils.isEmpty(data.getString("sffhcxgh", "0", ""))) {
						task.setFhcxghqk(data.getString("sffhcxgh", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("sffhtdlyztghqk", "0", ""))) {
						task.setFhtdlyztghqk(data.getString("sffhtdlyztghqk", "0", ""));
					}

					if(data.getInt("sfzcxzcf", 0) > 0) {
						task.setSfbxzcf(data.getInt("sfzcxzcf", 0));
					}

					if(data.getInt("sfsqfyqzzx", 0) > 0) {
						task.setSfss(data.getInt("sfsqfyqzzx", 0));
					}

					if(!TextUtils.isEmpty(data.getString("bcsm", "null", ""))) {
						task.setBcsm(data.getString("bcsm", "null", ""));
					}

					if(data.getInt("sffpxm", 0) > 0) {
						task.setSffpxm(data.getInt("sffpxm", 0));
					}

					if(!TextUtils.isEmpty(data.getString("xmmc", "null", ""))) {
						task.setXmmc(data.getString("xmmc", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("bmmc", "0", ""))) {
						task.setBmmc(data.getString("bmmc", "0", ""));
					}

					if(data.getDouble("zyyjjbntmj", 0) > 0) {
						task.setZyyjjbntmj(data.getDouble("zyyjjbntmj", 0));
					}

					if(data.getInt("yhdzyy", 0) > 0) {
						task.setYhdzyy(data.getInt("yhdzyy", 0));
					}

					if(data.getInt("zygdlx", 0) > 0) {
						task.setZygdlx(data.getInt("zygdlx", 0));
					}

					if(data.getInt("ydsxqk", 0) > 0) {
						task.setYdsxqk(data.getInt("ydsxqk", 0));
					}

					if(data.getInt("myhfhgydsxyy", 0) > 0) {
						task.setMyhfhgydsxyy(data.getInt("myhfhgydsxyy", 0));
					}

					if(data.getInt("fysfsl", 0) > 0) {
						task.setFysfsl(data.getInt("fysfsl", 0));
					}

					if(data.getInt("sfsjbmymqyq", 0) > 0) {
						task.setSfsjbmymqyq(data.getInt("sfsjbmymqyq", 0));
					}

					if(!TextUtils.isEmpty(data.getString("lyqk", "0", ""))) {
						task.setLyqk(data.getString("lyqk", "0", ""));
					}

					if(data.getInt("ybcncpdscxg", 0) > 0) {
						task.setYbcncpdscxg(data.getInt("ybcncpdscxg", 0));
					}

					if(!TextUtils.isEmpty(data.getString("hsjg", "0", ""))) {
						task.setHsjg(data.getString("hsjg", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("sjbh", "null", ""))) {
						task.setSjbh(data.getString("sjbh", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("sjpc", "null", ""))) {
						task.setSjpc(data.getString("sjpc", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("grxm", "null", ""))) {
						task.setGrxm(data.getString("grxm", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("dwmc", "null", ""))) {
						task.setDwmc(data.getString("dwmc", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("jsztmc", "null", ""))) {
						task.setJsztmc(data.getString("jsztmc", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("idcard", "null", ""))) {
						task.setGrsfzh(data.getString("idcard", "null", ""));
					}



				}
			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("getWebJflzFwById error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}
		return res;
	}

	/**
	 * 获取群组详细信息
	 * @param group
	 * @param workGroupId
	 * @param errMsg
	 * @return
	 */
	public boolean getWorkGroupById(WorkGroup group, String workGroupId, StringBuffer errMsg) {
		errMsg.setLength(0);

		GwJSONObject gwjson = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/workGroup/getWorkGroupById.action?workGroupId=" + workGroupId;
		if (SendToServer_Get_Thread(config, gwjson, errMsg)) {

			// 解析json，封装为WorkGroup
			JSONObject obj = gwjson.getJSONObject("data");
			try {
				// When "data" is missing, the group is left untouched and true is still returned.
				if (obj != null)
				{
					//封装到对象
					if (group == null) {
						group = new WorkGroup();
					}

					//群id
					group.setWorkId(obj.getString("id"));
					//群名称
					group.setName(obj.getString("name"));

					//accId
					group.setAccid(obj.getString("accid"));
					//群聊创建时间
					group.setCreateTime(obj.getLong("createTime"));

					//我在群里的角色
					group.setMyRole(obj.getInt("myRole"));
					//群主所属机构id
					group.setOrgIdOfOwner(obj.getString("orgIdOfOwner"));
					//群主所属机构名称
					group.setOrgNameOfOwner(obj.getString("orgNameOfOwner"));

					//群主
					group.setOwner(obj.getString("owner"));
					//群主的名称
					group.setOwnerName(obj.getString("ownerName"));

					//图片数量
					group.setPicNum(obj.getInt("picNum"));

					//群成员姓名
					group.setSomeOfmembers(obj.getString("someOfmembers"));
					//state
					group.setState(obj.getInt("state"));

					// 群组成员列表
					JSONArray arrMember = obj.getJSONArray("members");
					List<Personal> memberList = new ArrayList<>();
					for (int i = 0; i < arrMember.length(); i++) {
						GwJSONObject json = new GwJSONObject(arrMember.getJSONObject(i));

						Personal m = new Personal();
						m.setId(json.getString("id"));
						// The server's "rname" goes to setName and "name" goes to setrName. Keep
						// this pairing if either side is renamed.
						m.setName(json.getString("rname"));
						m.setSex(json.getString("sex"));
						m.setrName(json.getString("name"));
						m.setDepId(json.getString("depId"));
						m.setDesc(json.getString("desc"));
						m.setPost(json.getString("post"));

						m.setPhone(json.getString("phone"));
						m.setBusiness(json.getString("business"));
						m.setAccid(json.getString("accid"));
						m.setWorkGroupRole(json.getInt("workGroupRole"));

						String s = StringUtil.getString(json.getString("createTime"), "null", "");
						// The pattern uses the device's default locale and time zone. An empty or
						// malformed createTime falls back to the fixed timestamp below instead of
						// failing the whole group.
						try {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = format.parse(s);
							m.setCreateTime(date.getTime());
						} catch (Exception e) {
							m.setCreateTime(1546142400000L);
						}

						String fileUrl =StringUtil.getString(json.getString("imgUrl"), "null", "");
						if (!TextUtils.isEmpty(fileUrl)) {
							m.setIconUrl("http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "." +
									((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + fileUrl);
						}

						memberList.add(m);
					}

					// An existing member list is cleared and refilled in place, so any other
					// holder of that list sees the new members. The list is only replaced when the
					// group has none yet.
					if (group.getPersonals() == null) {
						group.setPersonals(memberList);
					} else {
						group.getPersonals().clear();
						group.getPersonals().addAll(memberList);
					}
				}

			} catch (JSONException e) {
				errMsg.append("getWorkGroupById:解析后台返回数据rows失败：").append(e.toString());
				return false;
			}

			// Reached only when the request succeeded and no JSONException was thrown while
			// filling the group.
			return true;
		}

		return false;
	}

    /**
     * 获得工作组二维码
     *
     * @param bitmapHolder 返回的二维码数据
     * @param workGroupId  工作组ID
     * @param errorInfo    错误描述
     * @return 获取成功与否
     */
    public boolean getWorkGroupCode(PubDef.GwBytes bitmapHolder,
                                    String workGroupId,
                                    StringBuffer errorInfo) {

        errorInfo.setLength(0);

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strIp = IP;
        config.iPort = PORT;
        config.strUrl = "/workGroup/getQRCodeOfWorkGroup.action?workGroupId=" + workGroupId;
        return NetworkUtil.SendToServer_Get_Thread(config, bitmapHolder, MAP_SESSION, errorInfo);
    }

    /**
     * 获取工作组列表
     *
     * @param outList   返回的工作组列表
     * @param pageIndex 页数
     * @param pageSize  页面数量
     * @param errorInfo 错误描述
     * @return 获取成功与否
     */
    public boolean getWorkGroupListFromServer(List<WorkGroup> outList,
                                              int pageIndex,
                                              int pageSize,
                                              StringBuffer errorInfo) {
        errorInfo.setLength(0);
        outList.clear();
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/workGroup/WorkGroupsIHave.action?"
                + String.format("page=%s&rows=%s", pageIndex, pageSize);
        if (SendToServer_Get_Thread(config, json, errorInfo)) {
            JSONArray jArray = json.getJSONArray("rows");
            if (jArray != null) {
                try {
                    for (int i = 0; i < jArray.length(); i++) {
                        GwJSONObject jo = new GwJSONObject(jArray.getJSONObject(i));
                        WorkGroup workGroup = new WorkGroup();
                        workGroup.setWorkId(jo.getString("id"));
                        workGroup.setName(jo.getString("name"));
                        workGroup.setAccid(jo.getString("accid"));
                        workGroup.setCreateTime(jo.getLong("createTime"));
                        workGroup.setMyRole(jo.getInt("myRole"));
                        workGroup.setOrgIdOfOwner(jo.getString("orgIdOfOwner"));
                        workGroup.setOrgNameOfOwner(jo.getString("orgNameOfOwner"));
                        workGroup.setOwner(jo.getString("owner"));
                        workGroup.setOwnerName(jo.getString("ownerName"));
                        workGroup.setPicNum(jo.getInt("picNum"));
                        workGroup.setSomeOfmembers(jo.getString("someOfmembers"));
                        workGroup.setState(jo.getInt("state"));
                        outList.add(workGroup);
                    }
                } catch (JSONException e) {
                    errorInfo.append("getWorkGroupListFromServer:解析后台返回数据rows失败：").append(e.toString());
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取工作组消息
     *
     * @param outList   返回的消息列表
     * @param errorInfo 错误信息
     * @return 获取成功与否
     */
    public boolean getWorkGroupMessageFromServer(List<PubDef.GwMessage> outList, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        outList.clear();
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/taskNotice/getNoticeByTypeForApp.json?type=7";
        if (SendToServer_Post_Thread(config, "", json, errorInfo)) {
            try {
                JSONArray jArray = json.getJSONArray("data");
                if (jArray != null && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        GwJSONObject jo = new GwJSONObject(jArray.getJSONObject(i));
                        PubDef.GwMessage msg = new PubDef.GwMessage();
                        msg.id = jo.getString("id", "null", "");
                        msg.title = jo.getString("title", "null", "");
                        msg.content = jo.getString("content", "null", "");
                        msg.time = jo.getString("sendTime", "null", "");
                        msg.type = jo.getInt("type");
                        msg.data = jo.getString("data", "null", "");
                        msg.action = jo.getInt("action");
                        outList.add(msg);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                errorInfo.append("getWorkGroupMessageFromServer error: ").append(e.getMessage());
            }
        }
        return false;
    }

    /**
     * 获取用户所创建的工作组数量
     *
     * @param errorInfo 错误信息
     * @return 工作组数量
     */
    public int getWorkGroupSizeICreate(StringBuffer errorInfo) {
        int size = 0;
        errorInfo.setLength(0);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/workGroup/WorkGroupsICreate.action?";
        if (SendToServer_Get_Thread(config, json, errorInfo)) {
            size = json.getInt("total");
        }
        return size;
    }

    /**
     * 获取微信临时token
     *
     * @param appId     the app id
     * @param secret    the secret
     * @param code      the code
     * @param retToken  返回的token和openid
     * @param errorInfo 错误信息
     * @return 获取成功与否
     */
    public boolean getWxAccessToken(String appId, String secret, String code, StringBuffer retToken, StringBuffer errorInfo) {
        boolean result = true;
        retToken.setLength(0);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.isFullUrl = true;
        config.strUrl = WEIXIN_API + "/sns/oauth2/access_token?appid=" + appId + "&secret=" + secret + "&code=" + code
                + "&grant_type=authorization_code";
        SendToServer_Get_Thread(config, json, errorInfo);
        if (!TextUtils.isEmpty(json.getString("access_token"))) {
            retToken.append(json.getString("access_token"));
            retToken.append("#" + json.getString("openid"));
        } else {
            errorInfo.setLength(0);
            errorInfo.append(json.getString("errcode") + "_" + json.getString("errmsg"));
            result = false;
        }
        return result;
    }


    /**
     * 获取微信登录用户信息
     *
     * @param token     the token
     * @param openId    the openId
     * @param retToken  返回的昵称和unionid
     * @param errorInfo 错误信息
     * @return 获取成功与否
     */
    public boolean getWxUser(String token, String openId, StringBuffer retToken, StringBuffer errorInfo) {
        boolean result = true;
        retToken.setLength(0);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.isFullUrl = true;
        config.strUrl = WEIXIN_API + "/sns/userinfo?access_token=" + token + "&openid=" + openId;
        SendToServer_Get_Thread(config, json, errorInfo);
        if (!TextUtils.isEmpty(json.getString("nickname"))) {
            retToken.append(json.getString("nickname"));
            retToken.append("#" + json.getString("unionid"));
        } else {
            errorInfo.setLength(0);
            errorInfo.append(json.getString("errcode") + "_" + json.getString("errmsg"));
            result = false;
        }
        return result;
    }

    /**
     * 获得oss写入权限标识
     *
     * @param applyOss  ApplyOss对象，返回OSS参数对象
     * @param errorInfo 请求错误信息
     * @return true 成功；false 失败。
     */
    public boolean getapplyOSS(PubDef.ApplyOss applyOss, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/sts/applyOSSWritePermission.action";
        if (SendToServer_Get_Thread(config, json, errorInfo)) {
            GwJSONObject identify = new GwJSONObject();
            try {
                identify.setJson(new JSONObject(json.getString("identify")));
                if (identify.getJson().has("ossType")) {
                    if (identify.getString("ossType").equals("huawei")) {
                        applyOss.type = OSSAndOBS.HUA_WEI;
                    } else {
                        applyOss.type = OSSAndOBS.A_LI;
                    }
                } else {
                    applyOss.type = OSSAndOBS.A_LI;
                }
                applyOss.accessKeyId = identify.getString("accessKeyId");
                applyOss.accessKeySecret = identify.getString("accessKeySecret");
                applyOss.token = identify.getString("token");
                applyOss.endpoint = identify.getString("endPoint");
                applyOss.bucket = identify.getString("bucket");
            } catch (JSONException e) {
                e.printStackTrace();
                errorInfo.append(e.toString());
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * 检查用户在后台有无任务
     *
     * @param errorInfo 错误信息描述
     * @return 有任务返回1, 无任务返回0, 请求失败返回-1
     */
    public int hasMyMissionFromServer(StringBuffer errorInfo) {
        int ret = -1;
        errorInfo.setLength(0);
        String params = String.format(Locale.getDefault(), "type=%s&task=%s", "All", "All");
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/record/getMyTaskId.action";
        if (SendToServer_Post_Thread(config, params, json, errorInfo)) {
            JSONArray array = json.getJSONArray("data");
            if (array == null || array.length() <= 0) {
                ret = 0;
            } else {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * 是否存在在task列表里的任务
     *
     * @param taskIds   任务列表
     * @param errorInfo 错误信息
     * @return 有任务返回1, 无任务返回0, 请求失败返回-1
     */
    public int hasMyTaskMissionFromServer(String taskIds, StringBuffer errorInfo) {
        int ret = -1;
        errorInfo.setLength(0);
        String params = String.format(Locale.getDefault(), "type=%s&task=%s", "All", taskIds);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/record/getMyTaskId.action";
        if (SendToServer_Post_Thread(config, params, json, errorInfo)) {
            JSONArray array = json.getJSONArray("data");
            if (array == null || array.length() <= 0) {
                ret = 0;
            } else {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * 忽略好友申请
     *
     * @param id        好友申请id
     * @param errorInfo 错误信息
     * @return 提交成功与否
     */
    public boolean ignoreAppleFriend(String id, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/friends/ignoreApply.action?id=" + id;
        return SendToServer_Get_Thread(config, json, errorInfo);
    }

    /**
     * 审核好友申请状态
     *
     * @param id           好友申请Id
     * @param refuseReason 拒绝的原因
     * @param isAgree      是否同意,true 是 false 否
     * @param errorInfo    错误信息
     * @return 提交成功与否
     */
    public boolean isAgreeFriendApplyToServer(String id, String refuseReason,
                                              boolean isAgree, StringBuffer errorInfo) {
        errorInfo.setLength(0);

        String params = String.format("id=%s&status=%s&refuseReason=%s", id,
                isAgree ? 1 : 2, refuseReason);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/friends/agreeOrRefuseApply.action";
        return SendToServer_Post_Thread(config, params, json, errorInfo);
    }

    /**
     * 向后台报告应用程序在线
     *
     * @param version   版本号
     * @param errorInfo 错误描述
     * @return 请求是否成功
     */
    public boolean isOnLine(String version, StringBuffer errorInfo) {
        boolean ret = false;
        errorInfo.setLength(0);
        String params = String.format("version=%s", version);
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/track/reportlogin.action";
        if (SendToServer_Post_Thread(config, params, json, errorInfo)) {
            ret = true;
            Log.i("haha", "isOnLine: ");
        }
        return ret;
    }

    /**
     * 通过地址和二维码加入工作组
     *
     * @param outWorkGroup 工作组对象
     * @param lon          经度
     * @param lat          纬度
     * @param code         二维码内容
     * @param errorInfo    错误信息描述
     * @return 加入是否成功
     */
    public boolean joinWorkGroupByCodeAndLocate(WorkGroup outWorkGroup,
                                                double lon,
                                                double lat,
                                                String code,
                                                StringBuffer errorInfo) {
        errorInfo.setLength(0);
        boolean result = false;
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = String.format(Locale.getDefault(), "/workGroup/face2faceJoin.action?lon=%s&lat=%s&code=%s", lon, lat, code);
        if (SendToServer_Get_Thread(config, json, errorInfo)) {
            JSONObject jo = json.getJSONObject("data");
            if (jo != null) {
                try {
                    if (outWorkGroup == null) outWorkGroup = new WorkGroup();
                    outWorkGroup.setWorkId(jo.getString("id"));
                    outWorkGroup.setName(jo.getString("name"));
                    outWorkGroup.setAccid(jo.getString("accid"));
                    outWorkGroup.setCreateTime(jo.getLong("createTime"));
                    outWorkGroup.setOrgIdOfOwner(jo.getString("orgIdOfOwner"));
                    outWorkGroup.setOrgNameOfOwner(jo.getString("orgNameOfOwner"));
                    outWorkGroup.setOwner(jo.getString("owner"));
                    outWorkGroup.setOwnerName(jo.getString("ownerName"));
                    outWorkGroup.setSomeOfmembers(jo.getString("someOfmembers"));
                    outWorkGroup.setState(jo.getInt("state"));

                } catch (JSONException e) {
                    errorInfo.append("joinWorkGroupByCodeAndLocate:解析后台返回数据失败：").append(e.toString());
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 用户登录
     *
     * @param errorInfo        错误信息
     * @param mLoginInfo       用户信息
     * @param areas            城市列表
     * @param isSavedLoginInfo 密码是否为已保存的登录信息 true  是  false  否
     * @param account          用户信息
     */
    public boolean login(String version, SurveyApp app, PubDef.GwLoginInfo mLoginInfo, String imei, String guid
            , PubDef.GwLoginInfo savedLoginInfo, List<PubDef.AreaEntity> areas, PubDef.UserAccount account
            , boolean isSavedLoginInfo, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        areas.clear();
        GwJSONObject json = new GwJSONObject();
        String params;
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        if (mLoginInfo.longMode == 0) { //用户名密码登录
            String passWord = "";
            String type = "0";
            if (isSavedLoginInfo) {
                type = "1";
                passWord = mLoginInfo.passWord;
            } else {
                passWord = PubDef.getMD5(mLoginInfo.passWord);
            }
            params = String.format("username=%s&password=%s&imei=%s&guid=%s&version=%s&type=%s&wx_access_token=%s&openid=%s"
                    , mLoginInfo.loginName, passWord, imei, guid, version, type, mLoginInfo.wx_access_token, mLoginInfo.openid);
            config.strUrl = "/security/loginMobileSthx.action";
        } else { //短信或token登录
            if (!TextUtils.isEmpty(mLoginInfo.verifyCode) || TextUtils.isEmpty(mLoginInfo.token)) {
                params = String.format("phoneNumber=%s&verifyCode=%s&imei=%s&guid=%s&version=%s", mLoginInfo.tel, mLoginInfo.verifyCode, imei, guid, version);
                config.strUrl = "/security/loginMobilePhoneSthx.action";
            } else {
                params = String.format("phoneNumber=%s&imei=%s&token=%s", mLoginInfo.tel, imei, mLoginInfo.token);
                config.strUrl = "/security/loginMobileImei.action";
            }
        }
        Log.i("test", config.strUrl);

        if (!SendToServer_Post_Thread(config, params, json, errorInfo)) {
            return false;
        }
        account.uisToken = json.getString("uistoken");
        account.accid = json.getString("accid");
        account.token = json.getString("token");
        SharedPrefrencesUtil.saveData(mContext, "user", "login_token", account.token);
        account.institution = json.getString("dept");
        account.orgId = json.getString("orgId");

        String zwzc = StringUtil.getString(json.getString("post"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "zwzc", zwzc);
        String ywly = StringUtil.getString(json.getString("business"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "ywly", ywly);
        String phone = StringUtil.getString(json.getString("tel"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "phone_num", phone);
        String qq = StringUtil.getString(json.getString("qqNumber"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "qq", qq);
        String bz = StringUtil.getString(json.getString("desc"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "bz", bz);
        int userLevel = StringUtil.getInt(json.getString("userLevel"), 0);
        SharedPrefrencesUtil.saveData(mContext, "user", "userLevel", userLevel);
        String rname = StringUtil.getString(json.getString("rname"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "rname", rname);
        String userId = StringUtil.getStringIgnoreCase(json.getString("userId"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "userId", userId);
        Common.SP_USERID = userId;
        String tel = StringUtil.getStringIgnoreCase(json.getString("tel"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "tel", tel);
        String imgUrl = StringUtil.getString(json.getString("imgUrl"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "user_imgurl", imgUrl);
        String xqfw = StringUtil.getStringIgnoreCase(json.getString("regionName"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "xqfw", xqfw);
        String username = StringUtil.getStringIgnoreCase(json.getString("username"), "null", "");
        SharedPrefrencesUtil.saveData(mContext, "user", "username", username);
        if (savedLoginInfo != null) {
            savedLoginInfo.loginName = json.getString("accid");
            savedLoginInfo.passWord = json.getString("token");
        }
        String roleId = "";
        JSONArray jRoles = json.getJSONArray("roles");
        GwJSONObject role;
        StringBuffer roleids = new StringBuffer();
        if (jRoles != null && jRoles.length() > 0) {
            try {
                for (int i = 0; i < jRoles.length(); i++) {
                    role = new GwJSONObject(jRoles.getJSONObject(i));
                    if (role != null) {
                        String id = role.getString("id");
                        if (!TextUtils.isEmpty(id)) {
                            if (roleids.length() > 0) {
                                roleids.append("#");
                            }
                            roleids.append(id);
                        }
                    }
                }
                SharedPrefrencesUtil.saveData(mContext, "user", "roleids", roleids.toString());
                role = new GwJSONObject(jRoles.getJSONObject(0));
                if (role != null) {
                    roleId = role.getString("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String regionLet = "";
        if (!TextUtils.isEmpty(regionLet)) {
            if (regionLet.equals(PubDef.UserType.getStrFromCode(1))) {
                SharedPrefrencesUtil.saveData(app, "type", "man", false);
            } else if (regionLet.equals(PubDef.UserType.getStrFromCode(2))) {
                SharedPrefrencesUtil.saveData(app, "type", "man", true);
            } else {
                SharedPrefrencesUtil.saveData(app, "type", "man", false);
            }
        }

        SharedPrefrencesUtil.saveData(app, "user", "roleId", StringUtil.getString(roleId, ""));
        SharedPrefrencesUtil.saveData(app, "user", "roleNames", StringUtil.getString("", ""));
        SharedPrefrencesUtil.saveData(app, "user", "provinces", json.getString("sjsf", "null", ""));
        SharedPrefrencesUtil.saveData(app, "user", "problemTypeNames", json.getString("problemTypeNames", "null", ""));

        SharedPrefrencesUtil.saveData(app, "user", "edit", json.getInt("edit", 0));
        SharedPrefrencesUtil.saveData(app, "user", "isNew", json.getInt("isNew", 0));
        SharedPrefrencesUtil.saveData(app, "user", "hasNewAnswer", json.getInt("newAnswer", 0));


        json.getJSONArray("regions");// 辖区范围信息
        JSONArray taskInfo = json.getJSONArray("taskInfos");// 任务地区信息
        if (taskInfo != null) {
            try {
                for (int i = 0; i < taskInfo.length(); i++) {
                    JSONObject jo = taskInfo.getJSONObject(i);
                    for (int k = 0; k < areas.size(); k++) {
                        if (areas.get(k).countyCode.equals(jo.getString("xzqdm"))) {
                            if ("1".equals(jo.getString("type"))) {
                                areas.get(k).version = StringUtil.getLong(jo.getString("version"), 0);
                                areas.get(k).dataUrl = jo.getString("domain") + "/" + jo.getString("path");
                            } else if ("2".equals(jo.getString("type"))) {
                                areas.get(k).mbtileVersion = StringUtil.getLong(jo.getString("version"), 0);
                                areas.get(k).mbtileUrl = jo.getString("domain") + "/" + jo.getString("path");
                            } else if ("3".equals(jo.getString("type"))) {
                                areas.get(k).tbjtVersion = StringUtil.getLong(jo.getString("version"), 0);
                                areas.get(k).tbjtUrl = jo.getString("domain") + "/" + jo.getString("path");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                errorInfo.append("login: " + e.getMessage());
            }
        }
        float lon = 0, lat = 0;

        try {
            JSONObject temp = json.getJSONObject("centerPoint");// 辖区中心点位置信息
            if (temp != null) {
                lon = (float) temp.getDouble("centerX");
                lat = (float) temp.getDouble("centerY");
            }
        } catch (Exception e) {
            errorInfo.append("login: " + e.getMessage());
        }
        account.dCenterLon = lon;
        account.dCenterLat = lat;


        SharedPrefrencesUtil.saveData(app, "user", "lon", lon);
        SharedPrefrencesUtil.saveData(app, "user", "lat", lat);

        boolean isOutTime = false;
        try {
            isOutTime = json.getJson().has("outTime") ? json.getJson().getBoolean("outTime") : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPrefrencesUtil.saveData(mContext, "user", "pwd_out_of_date", isOutTime ? 1 : 0);
        account.regionCode = json.getString("regionCode");
        return true;
    }



    /**
     * 通过二维码登录
     *
     * @param rcImage   rcImage
     * @param errorInfo 错误信息
     * @return 登录结果
     */
    public boolean loginQRCode(String rcImage, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        GwJSONObject json = new GwJSONObject();
        String params = String.format(Locale.getDefault(), "key=%s", rcImage);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = "/login/loginQRCode.do?";
        if (!SendToServer_Post_Thread(config, params, json, errorInfo)) {
            return false;
        }
        return true;
    }

    /**
     * 输入app码和机器码授权的接口
     *
     * @param appKey    app码
     * @param errorInfo  错误信息
     * @return 提交成功与否
     */
    public boolean oauthApp(StringBuffer data, String appKey, String machineCode, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        if (data == null) {
            data = new StringBuffer();
        } else {
            data.setLength(0);
        }
        GwJSONObject json = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.strUrl = String.format(Locale.getDefault(), "/taskApp/oauthApp.action?appkey=%s&machinecode=%s", appKey, machineCode);
        if (SendToServer_Get_Thread(config, json, errorInfo)) {
            try {
                data.append(json.getString("data"));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                errorInfo.append("oauthApp error: ").append(e.getMessage());
            }
        }
        return false;
    }

	//----------------------------------------------------------------
	// 在线预约
	// 添加预约点
	public boolean onlineAppointaddOneParam(String appointId, String xzqmc, double x, double y, double angel, int tag, StringBuffer strErrMsg)
	{
		strErrMsg.setLength(0);
		GwJSONObject gwJson = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// %s on a double uses Double.toString. For example 116.5 becomes "116.5", but 0.0001
		// becomes "1.0E-4".
		config.strUrl = String.format("/onlineAppoint/addOneParam.action?xzqdm=%s&x=%s&y=%s&angel=%s&tag=%s&appointId=%s",
				xzqmc,
				x, y, angel, tag, appointId);
		Log.i("test", "strUrl：" + config.strUrl);
		return SendToServer_Get_Thread(config, gwJson, strErrMsg);
	}

	/**
	 * Fills cloudServices with the shared cloud query results for shareId. The list is emptied
	 * first, even when the request then fails.
	 */
	public boolean previewShareCloud(String shareId, List<CloudService> cloudServices, StringBuffer strErrMsg)
	{
		if (cloudServices == null)
		{
			strErrMsg.append("cloudServices cannot be null");
			return false;
		}
		strErrMsg.setLength(0);
		// The list is cleared before the request. A failed request leaves it empty; an exception
		// partway through parsing leaves the entries added so far.
		cloudServices.clear();

		String postData = String.format("shareId=%s", shareId);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/cloudQueryShare/preview.action";
		GwJSONObject gwJson = new GwJSONObject();

		if (!SendToServer_Post_Thread(config, postData, gwJson, strErrMsg))
			return false;

		try
		{
			JSONArray array = gwJson.getJSONArray("data");
			if (array != null && array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					GwJSONObject obj = new GwJSONObject(array.get(i));
					if (obj == null)
						continue;

					CloudService cs = new CloudService();
					cs.id = obj.getString("id", "null", "");
					cs.bh = obj.getString("num", "null", "");
					String relId = obj.getString("relId", "null", "");
					// A relId equal to the record's own id marks a top-level record, so parentId
					// is set only when the two differ.
					if (!relId.equals(cs.id))
						cs.parentId = relId;

					String areaName = StringUtil.getString(obj.getString("name"), "null", "");
					cs.locationName = areaName;
					cs.regionCode = obj.getString("xzqdm", "null", "");
					//根据行政区规代码查询行政区名称
					if (!TextUtils.isEmpty(cs.regionCode))
					{
						PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
						// When the lookup fails, regionName keeps its default and the record is
						// still added.
						boolean b = UserDbManager.getInstance(mContext).getCountyNameByCode(cs.regionCode, countyInfo, strErrMsg);
						//查询成功后，行政区名称赋值给CloudService对象
						if (b)
						{
							cs.regionName = countyInfo.name;
						}
					}
					cs.requestTime = obj.getString("querytime", "null", "");
					cs.resultTime = obj.getString("replyTime", "null", "");
					cs.url = obj.getString("result", "null", "");
					cs.mj = obj.getDouble("area", 0);
					int collect = obj.getInt("isCollect", 0);
					// Any nonzero isCollect counts as a favorite.
					cs.isFavorite = (collect != 0);

					String param = obj.getString("param", "null", "");
					if (!TextUtils.isEmpty(param))
					{
						GwJSONObject objParam = new GwJSONObject(new JSONObject(param));
						if(objParam!=null){
							cs.picWidth = objParam.getInt("width", 0);
							cs.picHeight = objParam.getInt("height", 0);

							String anlysedisplay = objParam.getString("anlysedisplay", "null", "");
							cs.analyzeType_choose = anlysedisplay;

							String analyzetype = objParam.getString("analyzetype", "null", "");
							cs.analyzeType_exchange = analyzetype;

							// 范围依次取 sourceRange、range2000、range
							if(objParam.has("sourceRange")){
								cs.wkt = objParam.getString("sourceRange", "null", "");
							}else if(objParam.has("range2000")){
								cs.wkt = objParam.getString("range2000", "null", "");
							}else{
								cs.wkt = objParam.getString("range", "null", "");
							}

							// Must run after the range choice above, so the WKB shape always
							// matches the chosen WKT.
							cs.shape = GeometryUtil.getWkbFromWkt(cs.wkt);

							// The center is set only when both lat and lon are present; with just
							// one, both keep their defaults.
							if(objParam.has("lat") && objParam.has("lon")){
								cs.centerLat = StringUtil.getDouble(objParam.getString("lat"),0.0);
								cs.centerLon = StringUtil.getDouble(objParam.getString("lon"),0.0);
							}
						}

					}

					cs.requestId = obj.getString("requestId", "null", "");
					cs.nodeId = obj.getString("nodeId", "null", "");
					cs.tag = obj.getString("tag", "null", "");
					cs.typeMark = obj.getInt("mark",0);

					cloudServices.add(cs);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strErrMsg.append("previewShareCloud error: " + e.getMessage());
			return false;
		}
		return true;
	}


	/**
	 * Fills the task info, the tuban fields and the media list from one shared task. Every media
	 * entry is appended to mediaList after it is cleared.
	 */
	public boolean previewShareConfigTask(String shareId, ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban, List<Media> mediaList, StringBuffer strErrMsg)
	{
		strErrMsg.setLength(0);
		if (configTaskInfo == null)
			configTaskInfo = new ConfigTaskInfo();

		if (configTaskTuban == null)
			configTaskTuban = new ConfigTaskTuban();

		if (mediaList == null)
			mediaList = new ArrayList<>();
		else
			mediaList.clear();

		String postData = String.format("shareId=%s", shareId);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/share/previewShareTask.action";
		GwJSONObject gwJson = new GwJSONObject();

		if (!SendToServer_Post_Thread(config, postData, gwJson, strErrMsg))
			return false;

		try
		{
			// data
			GwJSONObject objData = new GwJSONObject(gwJson.getJSONObject("data"));

			// info
			GwJSONObject objInfo = new GwJSONObject(objData.getJSONObject("info"));
			configTaskInfo.f_bizname = StringUtil.getString(objInfo.getString("f_bizname"), "null", "");
			configTaskInfo.f_bizid = StringUtil.getString(objInfo.getString("f_bizid"), "null", "");
			configTaskInfo.f_tablename = StringUtil.getString(objInfo.getString("f_tablename"), "null", "");
			configTaskInfo.f_needsign = objInfo.getInt("f_needsign");
			configTaskInfo.f_allownew = objInfo.getInt("f_allownew");
			configTaskInfo.f_allownedit = objInfo.getInt("f_allownedit");
			configTaskInfo.f_tableversion = objInfo.getInt("f_tableversion");
			if (objInfo.has("f_mode"))
			{
				configTaskInfo.f_mode = objInfo.getInt("typetype");
			}
			if (objInfo.has("f_remark"))
			{
				configTaskInfo.f_remark = StringUtil.getString(objInfo.getString("f_remark"), "null", "");
			}


			// tuban
			GwJSONObject objTuban = new GwJSONObject(objData.getJSONObject("tb"));
			configTaskTuban.setType(objTuban.getInt("type"));

			JSONArray TaskFieldsArray = objTuban.getJSONArray("taskFields");
			// Task fields are replaced only when the array has entries; an empty or absent array
			// leaves the tuban's current fields as they are.
			if (TaskFieldsArray != null && TaskFieldsArray.length() > 0)
			{
				List<TaskField> taskFieldList = new ArrayList<>();

				for (int i = 0; i < TaskFieldsArray.length(); i++)
				{
					GwJSONObject objField = new GwJSONObject(TaskFieldsArray.getJSONObject(i));

					TaskField taskField = new TaskField();
					taskField.f_tablename = StringUtil.getString(objField.getString("f_tablename"), "null", "");
					taskField.f_fieldname = StringUtil.getString(objField.getString("f_fieldname"), "null", "");
					taskField.f_alias = StringUtil.getString(objField.getString("f_alias"), "null", "");
					taskField.f_fieldtype = StringUtil.getString(objField.getString("f_fieldtype"), "null", "");
					// f_length is read as a double, while f_precision and f_order are kept as
					// strings.
					taskField.f_length = objField.getDouble("f_length");
					taskField.f_precision = StringUtil.getString(objField.getString("f_precision"), "null", "");
					taskField.f_nullable = objField.getInt("f_nullable");
					taskField.f_order = StringUtil.getString(objField.getString("f_order"), "null", "");
					taskField.f_isbase = objField.getInt("f_isbase");
					taskField.f_isoutwork = objField.getInt("f_isoutwork");

					// 根据不同类型赋值
					switch (taskField.f_fieldtype)
					{
						case "varchar":
						case "text":
						case "geometry":
							if (taskField.f_fieldname.equals("f_sign"))
							{
								// Every space in the signature value is turned back into '+'. A
								// value whose '+' characters arrive as spaces is restored, but a
								// real space would also become '+'. Only f_sign gets this; other
								// text fields are stored as received.
								taskField.setValue(StringUtil.getString(objField.getString("value"), "null", "").replaceAll(" ", "+"));
							}
							else
								taskField.setValue(objField.getString("value"));
							break;

						case "int":
						case "int4":
							taskField.setValue(objField.getInt("value"));
							break;

						case "double":
						case "decimal":
							taskField.setValue(objField.getDouble("value"));
							break;
						case "blob":
							taskField.setValue(new byte[0]);
							break;
					}
					taskFieldList.add(taskField);
				}
				configTaskTuban.setTaskFields(taskFieldList);
			}

			JSONArray listArray = objTuban.getJSONArray("list");
			if (listArray != null && listArray.length() > 0)
			{
				for (int i = 0; i < listArray.length(); i++)
				{
					GwJSONObject objMedia = new GwJSONObject(listArray.getJSONObject(i));

					Media media = new Media();
					media.setId(objMedia.getString("id", "null", ""));
					media.setGalleryOrDailyTaskId(objMedia.getString("galleryid", "null", ""));
					media.setType(objMedia.getInt("type", 0));
					media.setTime(objMedia.getString("time", "null", ""));
					media.setLon(objMedia.getDouble("lon", 0));
					media.setLat(objMedia.getDouble("lat", 0));
					media.setAzimuth(objMedia.getString("azimuth", "null", ""));
					media.setPitch(objMedia.getString("pitch", "null", ""));
					media.setShape(objMedia.getString("shape", "null", ""));
					media.setVideorecord(objMedia.getString("videorecord", "null", ""));

					String serverpath = objMedia.getString("serverpath", "null", "");
					media.setServerpath(serverpath);
					String downloadUrl = objMedia.getString("downloadUrl", "null", "");

					// An empty downloadUrl falls back to serverpath, so the download URL is empty
					// only when both are.
					if (TextUtils.isEmpty(downloadUrl))
						downloadUrl = serverpath;
					media.setDownloadUrl(downloadUrl);

					media.setMediaSize(objMedia.getDouble("mediasize", 0));
					media.setTimeLength(objMedia.getInt("mediatimelength", 0));

					if (objMedia.has("mark"))
					{
						int mark = objMedia.getInt("mark");
						// Only a mark of exactly 1 counts as marked; any other number clears it.
						// Compare isCollect, where any nonzero value counts.
						media.setMark(mark == 1);
					}

					if (objMedia.has("typetype"))
					{
						media.setTypeType(objMedia.getInt("typetype"));
					}

					if (objMedia.has("rname"))
					{
						media.setRname(objMedia.getString("rname", "null", ""));
					}

					mediaList.add(media);
				}
			}
		}
		catch (Exception e)
		{
			// 解析失败时静默返回 false
			return false;
		}
		return true;
	}

	/**
	 * Fills mGallery in place from the shared gallery. Fields are set one by one, so a parse error
	 * can leave it partly filled.
	 */
	public boolean previewShareGallery(String shareId, Gallery mGallery, StringBuffer strErrMsg)
	{
		strErrMsg.setLength(0);
		// This endpoint takes the share id under the key "id", while the other preview calls send
		// "shareId".
		String postData = String.format("id=%s", shareId);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/share/previewShare.action";
		GwJSONObject gwJson = new GwJSONObject();

		if (!SendToServer_Post_Thread(config, postData, gwJson, strErrMsg))
			return false;

		try
		{
			GwJSONObject pnt_list = new GwJSONObject(gwJson.getJSONObject(("data")));
			if (pnt_list != null)
			{
				mGallery.setId(StringUtil.getString(pnt_list.getString("id"), "null", ""));
				mGallery.setName(StringUtil.getString(pnt_list.getString("name"), "null", ""));
				mGallery.setGalleryName(StringUtil.getString(pnt_list.getString("heading"), "null", ""));
				mGallery.setDesc(pnt_list.getString("desc", "null", ""));
				mGallery.setType(StringUtil.getString(pnt_list.getString("type"), "null", ""));
				String createTimeString = StringUtil.getString(pnt_list.getString("createtime"), "null", "");
				// Only a createtime that reads as a nonzero long is kept as epoch milliseconds.
				// Anything else, including "0" or an empty string, is parsed as a date string
				// below.
				if (StringUtil.getLong(createTimeString,0) == 0){
					//说明是年月日格式 需要转换
					try
					{
						// Parsed in the device's default time zone. For example "2019-06-01
						// 08:00:00" becomes the millisecond count of that local time, stored as a
						// decimal string.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						Date date = sdf.parse(createTimeString);
						// 毫秒值
						long millSec = date.getTime();
						createTimeString = String.valueOf(millSec);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Any unparseable createtime falls back to this fixed millisecond string,
						// so setCreatTime always gets digits, never the raw text.
						createTimeString = "1546142400000";
					}
				}
				mGallery.setCreatTime(createTimeString);
				mGallery.setShape(StringUtil.getString(pnt_list.getString("shape"), "null", ""));
				mGallery.setLon(StringUtil.getDouble(pnt_list.getString("lon"), 0));
				mGallery.setLat(StringUtil.getDouble(pnt_list.getString("lat"), 0));
				mGallery.setCloudId(StringUtil.getString(pnt_list.getString("cloudId"), "null", ""));
				mGallery.setVipCloudId(StringUtil.getString(pnt_list.getString("vipCloudId"), "null", ""));
				mGallery.setWebCloudId(StringUtil.getString(pnt_list.getString("myCloudId"), "null", ""));
				// requestId为空时依次取cloudId、webCloudId
				mGallery.setRequestId(StringUtil.getString(pnt_list.getString("requestId"), "null", ""));
				// vipCloudId is never used as a fallback here.
				if(TextUtils.isEmpty(mGallery.getRequestId())){
					if (!TextUtils.isEmpty(mGallery.getCloudId())){
						mGallery.setRequestId(mGallery.getCloudId());
					}else if(!TextUtils.isEmpty(mGallery.getWebCloudId())){
						mGallery.setRequestId(mGallery.getWebCloudId());
					}
				}
				// mj is set only when present, so an absent mj leaves the gallery's previous
				// value.
				if(pnt_list.has("mj")){
					mGallery.setMj(StringUtil.getString(pnt_list.getString("mj"), "null", ""));
				}

				JSONArray pnl = pnt_list.getJSONArray("list");
				if (pnl != null && pnl.length() > 0)
				{
					List<Media> mList = new ArrayList<>();
					for (int i = 0; i < pnl.length(); i++)
					{
						GwJSONObject mGalleryChild = new GwJSONObject(pnl.getJSONObject(i));

						Media media = new Media();
						media.setId(mGalleryChild.getString("id", "null", ""));
						media.setGalleryOrDailyTaskId(mGalleryChild.getString("galleryid", "null", ""));
						media.setType(mGalleryChild.getInt("type", 0));
						media.setTime(mGalleryChild.getString("time", "null", ""));
						media.setLon(mGalleryChild.getDouble("lon", 0));
						media.setLat(mGalleryChild.getDouble("lat", 0));
						media.setAzimuth(mGalleryChild.getString("azimuth", "null", ""));
						media.setPitch(mGalleryChild.getString("pitch", "null", ""));
						media.setShape(mGalleryChild.getString("shape", "null", ""));
						media.setVideorecord(mGalleryChild.getString("videorecord", "null", ""));
						String serverpath = mGalleryChild.getString("serverpath", "null", "");
						media.setServerpath(serverpath);
						String downloadUrl = mGalleryChild.getString("downloadUrl", "null", "");
						if (TextUtils.isEmpty(downloadUrl))
							downloadUrl = serverpath;
						media.setDownloadUrl(downloadUrl);
						media.setMediaSize(mGalleryChild.getDouble("mediasize", 0));
						media.setTimeLength(mGalleryChild.getInt("mediatimelength", 0));

						if (mGalleryChild.has("mark"))
						{
							int mark = mGalleryChild.getInt("mark");
							media.setMark(mark == 1);
						}
						if (mGalleryChild.has("rname"))
							media.setRname(mGalleryChild.getString("rname", "null", ""));

						mList.add(media);
					}
					// The media list is always replaced: with the parsed list, or with an empty
					// list when "list" is empty or absent, so earlier entries never remain.
					mGallery.setOnlineMediaList(mList);
				}
				else
				{
					mGallery.setOnlineMediaList(new ArrayList<>());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Parses the reply exactly as previewShareGallery does, but from a different endpoint with the
	 * key "shareId". Changes to the field mapping should go into both.
	 */
	public boolean previewShareNewGallery(String shareId, Gallery mGallery, StringBuffer strErrMsg)
	{
		strErrMsg.setLength(0);
		String postData = String.format("shareId=%s", shareId);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/share/previewShareNew.action";
		GwJSONObject gwJson = new GwJSONObject();

		if (!SendToServer_Post_Thread(config, postData, gwJson, strErrMsg))
			return false;

		try
		{
			GwJSONObject pnt_list = new GwJSONObject(gwJson.getJSONObject(("data")));
			if (pnt_list != null)
			{
				mGallery.setId(StringUtil.getString(pnt_list.getString("id"), "null", ""));
				mGallery.setName(StringUtil.getString(pnt_list.getString("name"), "null", ""));
				mGallery.setGalleryName(StringUtil.getString(pnt_list.getString("heading"), "null", ""));
				mGallery.setDesc(pnt_list.getString("desc", "null", ""));
				mGallery.setType(StringUtil.getString(pnt_list.getString("type"), "null", ""));
				String createTimeString = StringUtil.getString(pnt_list.getString("createtime"), "null", "");
				// Same rule as in previewShareGallery: a nonzero long is kept as milliseconds, and
				// anything else is parsed as "yyyy-MM-dd HH:mm:ss".
				if (StringUtil.getLong(createTimeString,0) == 0){
					//说明是年月日格式 需要转换
					try
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						Date date = sdf.parse(createTimeString);
						// 毫秒值
						long millSec = date.getTime();
						createTimeString = String.valueOf(millSec);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						createTimeString = "1546142400000";
					}
				}
				mGallery.setCreatTime(createTimeString);
				mGallery.setShape(StringUtil.getString(pnt_list.getString("shape"), "null", ""));
				mGallery.setLon(StringUtil.getDouble(pnt_list.getString("lon"), 0));
				mGallery.setLat(StringUtil.getDouble(pnt_list.getString("lat"), 0));
				mGallery.setCloudId(StringUtil.getString(pnt_list.getString("cloudId"), "null", ""));
				mGallery.setVipCloudId(StringUtil.getString(pnt_list.getString("vipCloudId"), "null", ""));
				mGallery.setWebCloudId(StringUtil.getString(pnt_list.getString("myCloudId"), "null", ""));
				// requestId为空时依次取cloudId、webCloudId
				mGallery.setRequestId(StringUtil.getString(pnt_list.getString("requestId"), "null", ""));
				if(TextUtils.isEmpty(mGallery.getRequestId())){
					if (!TextUtils.isEmpty(mGallery.getCloudId())){
						mGallery.setRequestId(mGallery.getCloudId());
					}else if(!TextUtils.isEmpty(mGallery.getWebCloudId())){
						mGallery.setRequestId(mGallery.getWebCloudId());
					}
				}
				if(pnt_list.has("mj")){
					mGallery.setMj(StringUtil.getString(pnt_list.getString("mj"), "null", ""));
				}

				JSONArray pnl = pnt_list.getJSONArray("list");
				if (pnl != null && pnl.length() > 0)
				{
					List<Media> mList = new ArrayList<>();
					for (int i = 0; i < pnl.length(); i++)
					{
						GwJSONObject mGalleryChild = new GwJSONObject(pnl.getJSONObject(i));

						Media media = new Media();
						media.setId(mGalleryChild.getString("id", "null", ""));
						media.setGalleryOrDailyTaskId(mGalleryChild.getString("galleryid", "null", ""));
						media.setType(mGalleryChild.getInt("type", 0));
						media.setTime(mGalleryChild.getString("time", "null", ""));
						media.setLon(mGalleryChild.getDouble("lon", 0));
						media.setLat(mGalleryChild.getDouble("lat", 0));
						media.setAzimuth(mGalleryChild.getString("azimuth", "null", ""));
						media.setPitch(mGalleryChild.getString("pitch", "null", ""));
						media.setShape(mGalleryChild.getString("shape", "null", ""));
						media.setVideorecord(mGalleryChild.getString("videorecord", "null", ""));
						String serverpath = mGalleryChild.getString("serverpath", "null", "");
						media.setServerpath(serverpath);
						String downloadUrl = mGalleryChild.getString("downloadUrl", "null", "");
						if (TextUtils.isEmpty(downloadUrl))
							downloadUrl = serverpath;
						media.setDownloadUrl(downloadUrl);
						media.setMediaSize(mGalleryChild.getDouble("mediasize", 0));
						media.setTimeLength(mGalleryChild.getInt("mediatimelength", 0));

						if (mGalleryChild.has("mark"))
						{
							int mark = mGalleryChild.getInt("mark");
							media.setMark(mark == 1);
						}
						if (mGalleryChild.has("rname"))
							media.setRname(mGalleryChild.getString("rname", "null", ""));

						mList.add(media);
					}
					mGallery.setOnlineMediaList(mList);
				}
				else
				{
					mGallery.setOnlineMediaList(new ArrayList<>());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean previewShareTask(String shareId, TaskDczfPrj prj, TaskDczfTb tb, StringBuffer strErr)
	{
		boolean bres = true;
		strErr.setLength(0);
		String strParam=String.format("shareId=%s",shareId);
		NetworkUtil.HttpConfig httpCfg=new NetworkUtil.HttpConfig();
		httpCfg.strUrl="/share/previewShareTask.action";
		GwJSONObject jData=new GwJSONObject();
		if(!SendToServer_Post_Thread(httpCfg, strParam, jData, strErr)){
			return false;
		}

		try{
			GwJSONObject jsonObject = new GwJSONObject(jData.getJSONObject("data"));
			if(jsonObject != null){
				GwJSONObject jPrj = new GwJSONObject(jsonObject.getJSONObject("prj"));
				if(jPrj != null){
					prj.setId(StringUtil.getString(jPrj.getString("prj_id"),"null",""));
					prj.setPrjName(StringUtil.getString(jPrj.getString("prj_name"),"null",""));
					prj.setAddress(StringUtil.getString(jPrj.getString("prj_address"),"null",""));
					prj.setTbAddress(StringUtil.getString(jPrj.getString("prj_tbAddress"),"null",""));
					prj.setArea(StringUtil.getString(jPrj.getString("prj_area"),"null",""));
					prj.setFromId(StringUtil.getString(jPrj.getString("prj_fromid"),"null",""));
					prj.setBizId("6");
					prj.setMyTask(true);

					GwJSONObject jTb = new GwJSONObject(jPrj.getJSONObject("tb"));
					tb.setId(StringUtil.getString(jTb.getString("tb_id"),"null",""));
					tb.setOutDescBefore(StringUtil.getString(jTb.getString("tb_outDescBefore"),"null",""));
					tb.setOutDescAfter(StringUtil.getString(jTb.getString("tb_outDescAfter"),"null",""));
					tb.setShape(StringUtil.getString(jTb.getString("tb_shape"),"null",""));
					tb.setShape1(StringUtil.getString(jTb.getString("tb_shape1"),"null",""));
					tb.setCloudId(StringUtil.getString(jTb.getString("tb_cloudId"),"null",""));
					tb.setVipCloudId(StringUtil.getString(jTb.getString("tb_vipCloudId"),"null",""));
					tb.setWebCloudId(StringUtil.getString(jTb.getString("tb_myCloudId"),"null",""));
					tb.setRequestId(StringUtil.getString(jTb.getString("tb_requestid"),"null",""));
					tb.setMyCreate(jTb.getInt("tb_isMyCreate",0)==1);
					tb.setDroneState(jTb.getInt("tb_droneState",0));
					tb.setDroneTime(StringUtil.getLong(jTb.getString("tb_droneTime"),0L));
					tb.setTaskState(jTb.getInt("tb_taskState",0));
					tb.setMj(StringUtil.getString(jTb.getString("tb_mj"),"null",""));
					tb.setPrjid(prj.getId());
					tb.setBizid(prj.getBizId());

					JSONArray jMedias=jTb.getJSONArray("list");
					if (jMedias != null && jMedias.length() > 0)
					{
						List<Media> medias = new ArrayList<Media>();
						for (int i = 0; i < jMedias.length(); i++)
						{
							GwJSONObject jMedia =new GwJSONObject(jMedias.getJSONObject(i));
							Media media = new Media();
							media.setId(jMedia.getString("id","null",""));
							media.setGalleryOrDailyTaskId(jMedia.getString("galleryid","null",""));
							media.setType(jMedia.getInt("type",0));
							media.setTime(jMedia.getString("time","null",""));
							media.setLon(jMedia.getDouble("lon", 0.0));
							media.setLat(jMedia.getDouble("lat", 0.0));
							media.setAzimuth(jMedia.getString("azimuth", "null", ""));
							media.setPitch(jMedia.getString("pitch", "null", ""));
							media.setShape(jMedia.getString("shape", "null", ""));
							media.setVideorecord(jMedia.getString("videorecord", "null", ""));
							String serverPath=jMedia.getString("serverpath","null","");
							media.setServerpath(serverPath);
							String downloadUrl=jMedia.getString("downloadUrl","null","");
							if(TextUtils.isEmpty(downloadUrl)) downloadUrl=serverPath;
							media.setDownloadUrl(downloadUrl);
							media.setMediaSize(jMedia.getDouble("mediasize", 0.0));
							media.setTimeLength(jMedia.getInt("mediatimelength",0));
							if(jMedia.has("mark")) media.setMark(jMedia.getInt("mark")==1);
							if(jMedia.has("typetype")) media.setTypeType(jMedia.getInt("typetype"));
							if(jMedia.has("rname")) media.setRname(jMedia.getString("rname","null",""));
							medias.add(media);
						}
						tb.setOnlineMediaList(medias);
					}else{
						tb.setOnlineMediaList(new ArrayList<Media>());
					}
				}
			}
		}catch (Exception ex){
			bres=false;
			ex.printStackTrace();
		}

		return bres;
	}
    
    /// 查询线下待处理的任务
	public boolean queryPendingTask(List<LownerConfigInfo> lownerLst, StringBuffer strErr)
	{
		boolean bres = false;
		strErr.setLength(0);
		if (lownerLst == null)
		{
			strErr.append("getConfigTaskList list cannot be null");
		}
		else
		{
			lownerLst.clear();
			NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
			httpCfg.strUrl = "/taskApp/queryPendingTask.action";
			GwJSONObject jObj = new GwJSONObject();
			if (SendToServer_Get_Thread(httpCfg, jObj, strErr))
			{
				try
				{
					String data = jObj.getString("data", "null", "");
					if (!TextUtils.isEmpty(data)){
						JSONArray jaryData = new JSONArray(data);
						for (int i = 0; i < jaryData.length(); i++)
						{
							JSONObject jLower = jaryData.getJSONObject(i);
							if (jLower == null) continue;

							LownerConfigInfo lownerInfo = new LownerConfigInfo();
							//分类任务id
							lownerInfo.lowerId = StringUtil.getString(jLower.getString("id"),"null","");
							//分类任务名称
							lownerInfo.configTaskName = StringUtil.getString(jLower.getString("name"),"null","");
							//任务图斑总数
							lownerInfo.totolTuben = StringUtil.getInt(jLower.getString("myCount"),0);
							if(!lownerInfo.lowerId.equals("")) lownerLst.add(lownerInfo);
						}
					}
					bres = true;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					strErr.append("getConfigTaskList error: " + ex.getMessage());
				}
			}
		}
		return bres;
	}
	
	public boolean queryTaskLevel(String taskId, StringBuffer maxLevel, StringBuffer strErr)
	{
		boolean bres = false;
		strErr.setLength(0);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		String strParam = String.format("taskId=%s", taskId);
		httpCfg.strUrl = "/taskApp/queryTaskLevel.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			maxLevel.setLength(0);
			maxLevel.append(jData.getString("data"));
			bres = true;
		}
		return bres;
	}
    
	/**查询在线视频任务*/
	public boolean queryVideoAppointment(StringBuffer strErr)
	{
		strErr.setLength(0);
		List<PubDef.VideoAppointment> videoList = new ArrayList<PubDef.VideoAppointment>();
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/onlineAppoint/sync.action";
		if (!SendToServer_Post_Thread(httpCfg, "", jData, strErr))
		{
			return false;
		}
		try
		{
			JSONArray jaryData=jData.getJSONArray("rows");
			for (int i=0; i<jaryData.length();i++)
			{
				PubDef.VideoAppointment videoInfo=new PubDef.VideoAppointment();
				GwJSONObject joParam=new GwJSONObject(jaryData.getJSONObject(i));
				videoInfo.videoID = joParam.getString("id");
				videoInfo.status = joParam.getInt("state");
				videoList.add(videoInfo);
			}
			if (videoList.size() > 0)
			{
				for (int i = 0; i < videoList.size(); i++)
				{
					UserDbManager.getInstance(mContext).updateVideoState(videoList.get(i), strErr);
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			strErr.append("queryVideoAppointment: "+ ex.getMessage());
			return false;
		}
	}

	public boolean quitWorkGroupFromServer(String workId, String nextGroupOwner, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = null;
		if (nextGroupOwner == null || TextUtils.isEmpty(nextGroupOwner))
		{
			strParam = String.format("workGroupId=%s", workId);
		}
		else
		{
			strParam = String.format("workGroupId=%s&nextGroupOwner=%s", workId, nextGroupOwner);
		}
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/workGroup/quitFromWorkGroup.action?" + strParam;
		if (SendToServer_Get_Thread(httpCfg, jData, strErr))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean receivedTask(String id, String galleryIds, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = String.format(Locale.getDefault(), "bizId=%s&tbIds=%s", id, galleryIds);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/myDailyTask/addRecords.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}


	public boolean regTaskZyq(String taskId, String zyqId, StringBuffer strErr)
	{
		strErr.setLength(0);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		String strParam = String.format("taskId=%s&xzqdm=%s", taskId, zyqId);
		httpCfg.strUrl = "/taskApp/regTaskZyq.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}
	
	public boolean register(PubDef.RegisterInfo registerInfo, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam;
		String passwordMD5 = PubDef.getMD5(registerInfo.password);
		boolean isGX = "10007".equals(registerInfo.roleId);
		if(isGX){
			strParam=String.format(Locale.getDefault(), "postId=%s&name=%s&password=%s&phone=%s&roleIds=%s&sjsf=%s&vertify=%s&rname=%s&bizRegion=%s&depName=%s"
					, registerInfo.institution
					, registerInfo.loginName
					, passwordMD5
					, registerInfo.phonemobile
					, registerInfo.roleId
					, registerInfo.regionCode
					, registerInfo.vertify
					, registerInfo.rname
			, registerInfo.bizRegion
			, registerInfo.institution);
		}else{
			strParam = String.format("postId=%s&name=%s&password=%s&phone=%s&roleIds=%s&sjsf=%s&vertify=%s&depNo=%s&parentDepNo=%s&rname=%s"
					, registerInfo.institution
					, registerInfo.loginName
					, passwordMD5
					, registerInfo.phonemobile
					, registerInfo.roleId
					, registerInfo.regionCode
					, registerInfo.vertify
					, registerInfo.institutionId
					, registerInfo.parentDepNo
					, registerInfo.rname);
		}

		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.iConnTimeOut = 10000;
		httpCfg.strUrl = "/security/register1.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}
	
	public boolean removeAdminToWorkGroup(String id, String usersid, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = String.format("workGroupId=%s&userIds=%s", id, usersid);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/workGroup/removeAdmins.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}
	
	public boolean removePersonFromWorkGroup(String id, List<String> userId, StringBuffer strErr)
	{
		boolean bres = false;
		strErr.setLength(0);
		StringBuffer userSB = new StringBuffer();
		for (int i = 0; i < userId.size(); i++)
		{
			userSB.append(userId.get(i) + ",");
		}
		if (userSB.length() > 0)
		{
			userSB.deleteCharAt(userSB.length() - 1);
		}
		String strParam = String.format("workGroupId=%s&userIds=%s", id, userSB.toString());
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/workGroup/removeUsers.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			bres = true;
		}
		return bres;
	}

	public boolean renameCloudServiceName(String reqId, String name, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = "requestId="+reqId+"&name="+name;
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/cloudQuery/alterNameByRequestId.action";
		GwJSONObject jData = new GwJSONObject();
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}

	/**上报任务*/
	public boolean reportCloud(List<String> cloudIdList, StringBuffer strErr)
	{
		boolean bres = false;
		if(cloudIdList == null || cloudIdList.size() == 0)
		{
			bres=true;
		}
		else
		{
			strErr.setLength(0);
			StringBuffer param = new StringBuffer();
			for (int i = 0; i < cloudIdList.size(); i++)
			{
				param.append(cloudIdList.get(i)).append(",");
			}
			param.deleteCharAt(param.length()-1);
			String strParam = String.format("ids=%s", param.toString());
			GwJSONObject jData = new GwJSONObject();
			NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
			httpCfg.strUrl = "/cloudQuery/report.action";
			if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
			{
				bres=true;
			}
		}
		return bres;
	}
	
	  /**
     * 上报拟定线路及拟定点位数据
     * */
    public boolean reportInventedLocation(int type,String strJson,StringBuffer strErr)
    {
    	strErr.setLength(0);
        String strParam= String.format(Locale.getDefault(),"type=%s&data=%s", type, strJson);
        GwJSONObject jData=new GwJSONObject();
        NetworkUtil.HttpConfig httpCfg=new NetworkUtil.HttpConfig();
        httpCfg.strUrl="/landCloudWork/blacklist/report.action";
        return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
    }
    
    public boolean reportLocation(String id, PubDef.GwPoint lonlat, int bFirst, StringBuffer strErr)
    {
    	strErr.setLength(0);
    	String strParam = String.format("deviceId=%s&lon=%s&lat=%s&firstFlag=%s", id, lonlat.dLon, lonlat.dLat, bFirst);
    	GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		Log.i("reportLocation", "reportLocation: " + strParam);
		httpCfg.strUrl = "/track/reportLocation.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			Log.i("haha", "reportLocation: ");
			return true;
		}
		else
		{
			return false;
		}
    }

    /**
     * 重置密码接口
     * */
    public boolean resetPasswordFromServer(String loginName, String newPass, String code, String phonemobile, StringBuffer strErr)
    {
    	strErr.setLength(0);
    	String strParam;
    	if(TextUtils.isEmpty(newPass))
    	{
    		strParam=String.format("userName=%s&code=%s&phone=%s", loginName, code, phonemobile);
    	}
    	else
    	{
    		newPass=PubDef.getMD5(newPass);
    		strParam=String.format("userName=%s&passWord=%s&code=%s&phone=%s", loginName, newPass, code, phonemobile);
    	}
    	GwJSONObject jData=new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg=new NetworkUtil.HttpConfig();
    	httpCfg.strUrl="/security/resetPassWord.action";
    	return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
    }

	public boolean resetPasswordFromServerNew(String newPass, String code, String phonemobile, String ques, String loginName, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam;
		if(TextUtils.isEmpty(newPass))
		{
			strParam=String.format("code=%s&phone=%s&userName=%s", code, phonemobile, loginName);
		}else{
			newPass=PubDef.getMD5(newPass);
			strParam=String.format("passWord=%s&code=%s&phone=%s&userName=%s", newPass, code, phonemobile, loginName);
			if(!TextUtils.isEmpty(ques)){
				strParam+=String.format("&pswtip=%s",ques);
			}
		}

		GwJSONObject jData=new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg=new NetworkUtil.HttpConfig();
		httpCfg.strUrl="/security/resetPassWord.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}

	public boolean saveNotice(String id, String info, Notice notice, StringBuffer strErr)
	{
		boolean bres=false;
		strErr.setLength(0);
		String strParam = String.format(Locale.getDefault(), "workgroupid=%s&notice=%s", id, info);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/workGroup/saveNotice.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			try
			{
				GwJSONObject data = new GwJSONObject(jData.getJSONObject("data"));
				notice.setId(data.getString("id"));
				bres=true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				strErr.append("saveNotice error: ").append(ex.getMessage());
			}
		}
		return bres;
	}
	
	public boolean saveOrUpdatePrj(TaskPrj prj, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = String.format(Locale.getDefault(), "id=%s&prjnum=%s&prjName=%s&bizId=%s", prj.getId(), prj.getPrjNum(), prj.getPrjName(), prj.getBizId());
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/mywork/savePrj.action";
		GwJSONObject jData = new GwJSONObject();
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			boolean bres = true;
			try
			{
				GwJSONObject data = new GwJSONObject(jData.getJSONObject("data"));
				prj.setId(data.getString("id","null",""));
				prj.setPrjName(data.getString("prjName","null",""));
				prj.setCreateTime(data.getString("createTime","null",""));
				prj.setAssignTime(data.getString("assignTime","null",""));
				prj.setUserid(data.getString("userId","null",""));
				prj.setBizId(data.getString("bizId","null",""));
				prj.setPrjNum(data.getString("prjnum","null",""));
				prj.setArea(data.getString("area","null",""));
			}
			catch (Exception ex)
			{
				bres = false;
				strErr.append("saveOrUpdatePrj Error: ").append(ex.getMessage());
			}
			return bres;
		}
		else
		{
			return false;
		}
	}

	public boolean searchWorkGroupInfoToServer(String userId, Personal groupper, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam=String.format("userId=%s",userId);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/security/getUserInfo.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			try{
				String data = jData.getString("data");
				boolean result = true;
				if (data == null || data.equals("null"))
				{
					result = true;
				}else{
					GwJSONObject personalInfo = new GwJSONObject();
					personalInfo.setJson(new JSONObject(data));
					groupper.setId(personalInfo.getString("userId"));
					groupper.setName(personalInfo.getString("userRefName"));
					groupper.setPost(personalInfo.getString("post"));
					groupper.setDepId(personalInfo.getString("company"));
					groupper.setPhone(personalInfo.getString("phoneNumber"));
					groupper.setDesc(personalInfo.getString("desc"));
					groupper.setSex(personalInfo.getString("gender"));
					groupper.setMyFriend(!personalInfo.getString("myFriend").equals("false"));
					groupper.setBusiness(personalInfo.getString("business"));
					groupper.setAccid(personalInfo.getString("accid"));
					String strUrl=StringUtil.getString(personalInfo.getString("imgUrl"),"null","");
					if(!TextUtils.isEmpty(strUrl))
						groupper.setIconUrl("http://"+((SurveyApp) mContext.getApplicationContext()).getApplyOss().bucket+"."+((SurveyApp) mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + strUrl);
				}
				return result;
			}catch (Exception ex){
				strErr.append("searchWorkGroupInfoToServer: " + ex.getMessage());
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public boolean sendInvite(String shareId, StringBuffer strErr)
	{
		strErr.setLength(0);
		strErr.append(getUrlPrefix()+"/share/apkShare.action?ids="+shareId);
		return true;
	}

    //消息分享
    public boolean sendShareMessage(Handler handler, List<Personal> selectPersonal,
                                    List<WorkGroup> selectGroup,
                                    String shareJson, int shareType, String shareId, String shareTitle, StringBuffer message) {
        String userID = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
        String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        String userIconUrl = (String) SharedPrefrencesUtil.getData(mContext, "user", "full_user_imgurl", "");
        if (selectPersonal != null && selectPersonal.size() > 0) {
            for (int i = 0; i < selectPersonal.size(); i++) {
                final Personal personal = selectPersonal.get(i);

                //发送消息给个人
                String accid = personal.getAccid();
                String tempContent = "";
                // For shareType 7 the visible text is built from the title, e.g. title "A" gives
                // "A分享". Any other type uses its name from ShareType.
                if (shareType == 7) {
                    tempContent = shareTitle + "分享";
                } else
                    tempContent = ShareType.getShareName(shareType);
                final String content = tempContent;
                IMMessage textMessage = MessageBuilder.createTextMessage(accid, SessionTypeEnum.P2P, content);
                Map<String, Object> pushPayload = new HashMap<>();
                pushPayload.put("shareJson", shareJson);
                pushPayload.put("shareType", String.valueOf(shareType));
                pushPayload.put("userName", userName);
                pushPayload.put("userIconUrl", userIconUrl);
                pushPayload.put("name", userName);//个人暂定为发消息人的名字，群组名字为群名字
                pushPayload.put("userId", userID);//分享者的id
                pushPayload.put("shareId", shareId);
                textMessage.setRemoteExtension(pushPayload);

                NIMClient.getService(MsgService.class).sendMessage(textMessage, false).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        final ChatMessage mLocalMessage = new ChatMessage();
                        mLocalMessage.setUserType(1);
                        mLocalMessage.setTime(System.currentTimeMillis());
                        mLocalMessage.setContent(content);
                        mLocalMessage.setShareJson(shareJson);
                        mLocalMessage.setShareType(shareType);
                        mLocalMessage.setId(textMessage.getUuid());
                        mLocalMessage.setSessionId(personal.getAccid());
                        mLocalMessage.setType(1);
                        // For one-to-one sends the stored message uses the recipient's id and
                        // name. The group branch below stores the sender's id and name instead.
                        mLocalMessage.setUserid(personal.getId());
                        mLocalMessage.setUsername(personal.getName());
                        mLocalMessage.setIconUrl(userIconUrl);
                        mLocalMessage.setShareId(shareId);
                        final ChatBasic mLocalBasic = new ChatBasic();
                        mLocalBasic.setId(personal.getAccid());
                        mLocalBasic.setTime(String.valueOf(System.currentTimeMillis()));
                        mLocalBasic.setType(1);
                        mLocalBasic.setChatid(personal.getId());
                        mLocalBasic.setName(personal.getName());
                        mLocalBasic.setIconUrl(personal.getIconUrl());
                        mLocalBasic.setLastChatMessage(mLocalMessage);
                        // Save result is reported per recipient: what=5 means saved, what=7
                        // carries the store's error text under "STR". Send failures come as what=6
                        // with the code under "INT", and exceptions as what=8 with the exception
                        // text under "STR".
                        if (!ChatDbManager.getInstance(mContext).saveAndUpdateBasicFromDb(mLocalBasic, message)) {
                            android.os.Message msg = new android.os.Message();
                            msg.what = 7;
                            Bundle bundle = new Bundle();
                            bundle.putString("STR", message.toString());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // In this callback and in onException, "message" is a new local
                        // android.os.Message that hides the StringBuffer parameter, so error text
                        // goes only into the Bundle.
                        android.os.Message message = new android.os.Message();
                        message.what = 6;
                        Bundle bundle = new Bundle();
                        bundle.putInt("INT", code);
                        message.setData(bundle);
                        handler.sendMessage(message);
                        //发送失败
                    }

                    @Override
                    public void onException(Throwable exception) {
                        android.os.Message message = new android.os.Message();
                        message.what = 8;
                        Bundle bundle = new Bundle();
                        bundle.putString("STR", exception.getMessage());
                        message.setData(bundle);
                        handler.sendMessage(message);
                        //发送失败
                    }
                });
            }
        }

        if (selectGroup != null && selectGroup.size() > 0) {
            for (int i = 0; i < selectGroup.size(); i++) {
                final WorkGroup personal = selectGroup.get(i);

                //发送消息给群组
                String accid = personal.getAccid();
                String tempContent = "";
                if (shareType == 7) {
                    tempContent = shareTitle + "分享";
                } else
                    tempContent = ShareType.getShareName(shareType);
                final String content = tempContent;
                IMMessage textMessage = MessageBuilder.createTextMessage(accid, SessionTypeEnum.Team, content);
                Map<String, Object> pushPayload = new HashMap<>();
                pushPayload.put("shareJson", shareJson);
                pushPayload.put("shareType", String.valueOf(shareType));
                pushPayload.put("userName", userName);
                pushPayload.put("userIconUrl", userIconUrl);
                pushPayload.put("userId", userID);
                pushPayload.put("name", personal.getName());//群组按群名字显示
                pushPayload.put("workId", personal.getWorkId());//群组的id
                pushPayload.put("shareId", shareId);
                textMessage.setRemoteExtension(pushPayload);

                NIMClient.getService(MsgService.class).sendMessage(textMessage, false).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        final ChatMessage mLocalMessage = new ChatMessage();
                        mLocalMessage.setUserType(1);
                        mLocalMessage.setTime(System.currentTimeMillis());
                        mLocalMessage.setContent(content);
                        mLocalMessage.setShareJson(shareJson);
                        mLocalMessage.setShareType(shareType);
                        mLocalMessage.setId(textMessage.getUuid());
                        mLocalMessage.setSessionId(personal.getAccid());
                        // Type 2 marks a group session, both here and on the ChatBasic below. The
                        // person branch uses 1.
                        mLocalMessage.setType(2);
                        mLocalMessage.setUserid(userID);
                        mLocalMessage.setUsername(userName);
                        mLocalMessage.setIconUrl(userIconUrl);
                        mLocalMessage.setShareId(shareId);
                        final ChatBasic mLocalBasic = new ChatBasic();
                        mLocalBasic.setId(personal.getAccid());
                        mLocalBasic.setTime(String.valueOf(System.currentTimeMillis()));
                        mLocalBasic.setType(2);
                        // The group's workId is the chat id for groups, while accid is the session
                        // id.
                        mLocalBasic.setChatid(personal.getWorkId());
                        mLocalBasic.setName(personal.getName());
                        mLocalBasic.setLastChatMessage(mLocalMessage);
                        if (!ChatDbManager.getInstance(mContext).saveAndUpdateBasicFromDb(mLocalBasic, message)) {
                            android.os.Message msg = new android.os.Message();
                            msg.what = 7;
                            Bundle bundle = new Bundle();
                            bundle.putString("STR", message.toString());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        android.os.Message message = new android.os.Message();
                        message.what = 6;
                        Bundle bundle = new Bundle();
                        bundle.putInt("INT", code);
                        message.setData(bundle);
                        handler.sendMessage(message);
                        //发送失败
                    }

                    @Override
                    public void onException(Throwable exception) {
                        android.os.Message message = new android.os.Message();
                        message.what = 8;
                        Bundle bundle = new Bundle();
                        bundle.putString("STR", exception.getMessage());
                        message.setData(bundle);
                        handler.sendMessage(message);
                        //发送失败
                    }
                });
            }
        }
        return true;
    }

    //获取短信验证码
    public boolean sendsmscodeSthx(final String phoneNumber, StringBuffer message) {
        // The phone number goes straight into the GET query string. The reply body is only used
        // through the send result.
        message.setLength(0);

        GwJSONObject json = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/login/sendsmscodeSthx?phoneNumber=" + phoneNumber;

        return SendToServer_Get_Thread(httpConfig, json, message);
    }

    //云数据分享到个人
    public boolean shareCloud(StringBuffer shareId, String appBasicInfo, List<String> selectPersonals, StringBuffer shareImageUrl, StringBuffer message) {
        // Returns true when the POST succeeds and "rows" is missing, empty, or has a first row
        // with "id" and "image". Returns false only when sending fails or that row cannot be
        // parsed. Rows after the first are ignored.
        boolean bReturn = false;

        // All three output buffers are cleared first, so after a success with no rows shareId and
        // shareImageUrl are empty.
        message.setLength(0);
        shareId.setLength(0);
        shareImageUrl.setLength(0);


        // Ids are joined with commas and the trailing comma is dropped, e.g. ["a","b"] gives
        // "a,b". An empty list sends an empty targetUsers value.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < selectPersonals.size(); i++) {
            stringBuffer.append(selectPersonals.get(i) + ",");
        }
        if (stringBuffer.length() > 0)
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        String strData = String.format(
                "ids=%s&targetUsers=%s",
                appBasicInfo, stringBuffer.toString());

        GwJSONObject retJson = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/cloudQueryShare/addOne.action";

        if (SendToServer_Post_Thread(httpConfig, strData, retJson, message)) {
            // A null array is treated as success with no share data.
            JSONArray rows = retJson.getJSONArray("rows");
            if (rows != null) {
                int length = rows.length();
                if (0 >= length)
                    bReturn = true;
                else {
                    try {
                        GwJSONObject jsonObject = new GwJSONObject(rows.getJSONObject(0));

                        shareId.append(jsonObject.getString("id"));
                        shareImageUrl.append(jsonObject.getString("image"));

                        bReturn = true;
                    } catch (JSONException e) {
                        message.append("shareCloud:解析后台返回数据data失败：" + e.toString());
                    }
                }
            } else
                bReturn = true;
        }

        return bReturn;
    }

    //云数据分享到群组
    public boolean shareCloudByWorkGroupIds(StringBuffer shareId, String appBasicInfo, List<String> selectWorkGroupIds, StringBuffer shareImageUrl, StringBuffer message) {
        boolean bReturn = false;

        message.setLength(0);
        shareId.setLength(0);
        shareImageUrl.setLength(0);


        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < selectWorkGroupIds.size(); i++) {
            stringBuffer.append(selectWorkGroupIds.get(i) + ",");
        }
        if (stringBuffer.length() > 0)
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        // The group endpoint gets the same fields as the person share, plus a fixed "sm=false".
        String strData = String.format(
                "ids=%s&targetUsers=%s&sm=false",
                appBasicInfo, stringBuffer.toString());

        GwJSONObject retJson = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/cloudQueryShare/addOneToWorkGroups.action";

        if (SendToServer_Post_Thread(httpConfig, strData, retJson, message)) {
            JSONArray rows = retJson.getJSONArray("rows");
            if (rows != null) {
                int length = rows.length();
                if (0 >= length)
                    bReturn = true;
                else {
                    try {
                        GwJSONObject jsonObject = new GwJSONObject(rows.getJSONObject(0));

                        shareId.append(jsonObject.getString("id"));
                        shareImageUrl.append(jsonObject.getString("image"));

                        bReturn = true;
                    } catch (JSONException e) {
                        message.append("shareCloud:解析后台返回数据data失败：" + e.toString());
                    }
                }
            } else
                bReturn = true;
        }

        return bReturn;
    }

    public boolean shareGallery(StringBuffer shareId, String resourceID, String appBasicInfo, int sharetype, List<String> selectPersonals, StringBuffer shareImageUrl, StringBuffer message) {
        boolean bReturn = false;

        message.setLength(0);
        shareId.setLength(0);
        shareImageUrl.setLength(0);

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < selectPersonals.size(); i++) {
            stringBuffer.append(selectPersonals.get(i) + ",");
        }
        if (stringBuffer.length() > 0)
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        // The int sharetype is written through %s, e.g. 3 gives "sharetype=3". This endpoint takes
        // "id" for the resource, while the group variant below takes "ids".
        String strData = String.format(
                "id=%s&targetUsers=%s&appBasicInfo=%s&sharetype=%s",
                resourceID, stringBuffer.toString(), appBasicInfo, sharetype);
        Log.i("test", "shareGallery: " + strData);
        GwJSONObject retJson = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/share/launchShare.action";

        if (SendToServer_Post_Thread(httpConfig, strData, retJson, message)) {
            // This endpoint's reply is read from "data", not "rows" as in the cloud-share methods.
            JSONArray rows = retJson.getJSONArray("data");
            if (rows != null) {
                int length = rows.length();
                if (0 >= length)
                    bReturn = true;
                else {
                    try {
                        GwJSONObject jsonObject = new GwJSONObject(rows.getJSONObject(0));
                        shareId.append(jsonObject.getString("id"));
                        shareImageUrl.append(jsonObject.getString("image"));
                        bReturn = true;
                    } catch (JSONException e) {
                        message.append("launchShareToServer:解析后台返回数据data失败：" + e.toString());
                    }
                }
            } else
                bReturn = true;
        }

        return bReturn;
    }

    public boolean shareGalleryByWorkGroupIds(StringBuffer shareId, String resourceID, String appBasicInfo, int sharetype, List<String> selectWorkGroupsIds, StringBuffer shareImageUrl, StringBuffer message) {
        boolean bReturn = false;

        message.setLength(0);
        shareId.setLength(0);
        shareImageUrl.setLength(0);

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < selectWorkGroupsIds.size(); i++) {
            stringBuffer.append(selectWorkGroupsIds.get(i) + ",");
        }
        if (stringBuffer.length() > 0)
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        // Same flow as shareGallery, but the targets are sent as workGroupIds.
        String strData = String.format(
                "ids=%s&workGroupIds=%s&appBasicInfo=%s&sharetype=%s",
                resourceID, stringBuffer.toString(), appBasicInfo, sharetype);
        Log.i("test", "shareGalleryByWorkGroupIds: " + strData);
        GwJSONObject retJson = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/share/shareByWorkGroupIds.action";

        if (SendToServer_Post_Thread(httpConfig, strData, retJson, message)) {
            JSONArray rows = retJson.getJSONArray("data");
            if (rows != null) {
                int length = rows.length();
                if (0 >= length)
                    bReturn = true;
                else {
                    try {
                        GwJSONObject jsonObject = new GwJSONObject(rows.getJSONObject(0));
                        shareId.append(jsonObject.getString("id"));
                        shareImageUrl.append(jsonObject.getString("image"));
                        bReturn = true;
                    } catch (JSONException e) {
                        message.append("launchShareToServer:解析后台返回数据data失败：" + e.toString());
                    }
                }
            } else
                bReturn = true;
        }

        return bReturn;
    }

    public boolean syncMyTask(List<Mission> missions, StringBuffer message) {
        boolean bReturn = false;

        message.setLength(0);
        // The caller's list is emptied first and refilled only from the server reply.
        missions.clear();
        GwJSONObject retJson = new GwJSONObject();


        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/sync/myjctbs.action";

        // Empty body: the server decides which missions belong to the current user.
        if (SendToServer_Post_Thread(httpConfig, "", retJson, message)) {
            Log.i("test", retJson.toString());
            JSONArray jsonArray = retJson.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    GwJSONObject jsonObject = new GwJSONObject(jsonArray.getJSONObject(i));
                    Mission mission = new Mission();
                    mission.id = jsonObject.getString("id");
                    mission.taskCode = jsonObject.getString("layerId");
                    missions.add(mission);
                } catch (JSONException e) {
                    message.append(e.toString());
                    return bReturn;
                }
            }
            // idsNew keeps the server's ids for the cleanup pass below.
            List<String> idsNew = new ArrayList<>();
            if (missions.size() > 0) {
                for (int i = 0; i < missions.size(); i++) {
                    idsNew.add(missions.get(i).id);
                    //创建或更新我的任务
                    if (!MissionDbManager.getInstance(mContext).saveNewMissionId(missions.get(i), message))
                        return bReturn;
                }
            }
            List<String> idsCloud = new ArrayList<>();
            // If loading the local ids fails, nothing is deleted and the method still returns
            // true.
            if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).loadMyAllocatedMissionIds(idsCloud, message)) {
                //从列表从后往前遍历
                for (int i = idsCloud.size() - 1; i >= 0; i--) {
                    if (!idsNew.contains(idsCloud.get(i))) {
                        if (!MissionDbManager.getInstance(mContext).deleteMission(idsCloud.get(i), message))
                            Log.e("haha", "syncMyTask: " + message);
                    }
                }
            }

            // Any mission id that the local store lists as allocated but the server did not return
            // is deleted here, so an empty "data" array removes every allocated mission. Delete
            // failures are only logged and the method still returns true.
            return true;
        }

        return bReturn;
    }

    //账号注销
    public boolean unregister(StringBuffer message) {
        // The body of the reply is not read; only the request outcome is returned.
        message.setLength(0);

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/userManager/unregister.json";
        GwJSONObject json = new GwJSONObject();

        return SendToServer_Get_Thread(httpConfig, json, message);
    }

    public void updateDataMessage(List<PubDef.GwMessage> messages, StringBuffer message) {
        for (int i = 0; i < messages.size(); i++) {
            try {
                GwJSONObject jsonObject = new GwJSONObject();
                jsonObject.setJson(new JSONObject(messages.get(i).data));
                JSONArray ids = jsonObject.getJSONArray("arr");
                // "arr" and "layerId" are read for every action, including actions that use only
                // one of them.
                String taskCode = jsonObject.getString("layerId");
                MissionDbManager db = MissionDbManager.getInstance(mContext);
                if (PubDef.MessageAction.ACTION_ASSIGN.intValue() == messages.get(i).action) {//消息类型为任务分配
                    for (int j = 0; j < ids.length(); j++) {
                        Mission mission = new Mission();
                        mission.id = ids.getString(j);
                        mission.taskCode = taskCode;
                        // The save result is ignored, and the message is never marked as having
                        // updated data for this action.
                        db.saveNewMissionId(mission, message);//创建任务本地数据
                    }
                } else if (PubDef.MessageAction.ACTION_REVOKE.intValue() == messages.get(i).action) {//消息类型为撤回
                    for (int j = 0; j < ids.length(); j++) {
                        db.updateIsMyTask(ids.getString(j), false, message);//更新任务是否是我的任务，撤回的是不是我的任务
                    }
                } else if (PubDef.MessageAction.ACTION_REPROOF.intValue() == messages.get(i).action) {//消息类型为驳回
                    // Ids with no local mission are skipped and do not affect the result. With an
                    // empty "arr" the result stays true and the message is still marked.
                    boolean result = true;
                    for (int j = 0; j < ids.length(); j++) {
                        //判断是否存在，存在再驳回
                        if (db.isMissionExists(ids.getString(j), message)) {
                            boolean isSuccess = db.updateIsMyTask(ids.getString(j), true, message);//更新任务是否是我的任务，驳回的本来就是我的任务
                            if (isSuccess) {
                                db.updateMissionState(ids.getString(j), 3, message);//更新任务状态为“已驳回”3
                            } else {
                                result = false;//若有一个更新失败，则更新消息的“是否更新数据”为失败
                            }
                        }
                    }
                    if (result) {//更新消息的“是否更新数据”为成功
                        UserDbManager.getInstance(mContext).updateMessageIsUpdateData(messages.get(i).id, message);
                    }
                } else if (PubDef.MessageAction.ACTION_AFTER_SUBMIT.intValue() == messages.get(i).action) {//消息类型为补充上传
                    for (int j = 0; j < ids.length(); j++) {
                        // The message is marked once for each id, and never when "arr" is empty.
                        db.updateApply(ids.getString(j), Boolean.valueOf(false), message);
                        //更新消息的“是否更新数据”为成功
                        UserDbManager.getInstance(mContext).updateMessageIsUpdateData(messages.get(i).id, message);
                    }
                } else if (PubDef.MessageAction.ACTION_MISSION_DEL.intValue() == messages.get(i).action) {//消息类型为删除
                    for (int j = 0; j < ids.length(); j++) {
                        //TODO 删除任务根据失败数据的逻辑设计
                        boolean isSuccess = db.deleteMission(ids.getString(j), message);
                        if (!isSuccess) {
                            Log.e("haha", "updateDataMessage: " + message);
                        }
                    }
                } else if (PubDef.MessageAction.ACTION_TASK_DEL.intValue() == messages.get(i).action) {//消息类型为删除任务
                    //TODO 删除任务根据失败数据的逻辑设计
                    boolean isSuccess = db.deleteTaskCascade(taskCode, message);
                    if (!isSuccess) {
                        Log.e("haha", "updateDataMessage: " + message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.append(e.toString());
            }
        }
    }

    public boolean updateHxPhoneNum(final String newPhoneNum, String verCode, StringBuffer message) {
        message.setLength(0);

        // Both values are sent as query parameters on a GET, e.g. "newPhoneNum=1&verifyCode=2".
        String strUrl = String.format("newPhoneNum=%s&verifyCode=%s", newPhoneNum, verCode);

        GwJSONObject json = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/security/renewPhoneNumSthx.action" + "?" + strUrl;

        return SendToServer_Get_Thread(httpConfig, json, message);
    }

    /**
     * Same request as updateHxPhoneNum, sent to a different endpoint.
     */
    public boolean updatePhoneNum(final String newPhoneNum, String verCode, StringBuffer message) {
        message.setLength(0);

        String strUrl = String.format("newPhoneNum=%s&verifyCode=%s", newPhoneNum, verCode);

        GwJSONObject json = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/security/renewPhoneNum.action" + "?" + strUrl;

        return SendToServer_Get_Thread(httpConfig, json, message);
    }

    public boolean updateRname(String id, String rname, StringBuffer message) {
        message.setLength(0);

        // id and rname are placed in the query string as given.
        String strUrl = String.format("id=%s&rname=%s", id, rname);

        GwJSONObject json = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/user/modifyUserRname.do" + "?" + strUrl;

        return SendToServer_Get_Thread(httpConfig, json, message);
    }

    public boolean updateUserInfo(String phone, String regionCode, String depId, String post, String desc, String business, String qqNumber, StringBuffer message) {
        boolean bReturn = false;

        message.setLength(0);

        // Only non-null fields are sent, so a field the server should leave unchanged is passed as
        // null. An empty string is still sent as "key=". Example: phone "1" with all others null
        // gives "phone=1". All null gives an empty body.
        StringBuffer strParam = new StringBuffer();

        if (phone != null)
            strParam.append("phone=" + phone + "&");
        if (regionCode != null)
            strParam.append("regionCode=" + regionCode + "&");
        if (depId != null)
            strParam.append("depId=" + depId + "&");
        if (post != null)
            strParam.append("post=" + post + "&");
        if (desc != null)
            strParam.append("desc=" + desc + "&");
        if (business != null)
            strParam.append("business=" + business + "&");
        if (qqNumber != null)
            strParam.append("qqNumber=" + qqNumber + "&");
        if (strParam.length() > 0)
            strParam.deleteCharAt(strParam.length() - 1);

        GwJSONObject json = new GwJSONObject();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/security/updateUserInfo.action";

        // bReturn is never set, so the result is exactly the POST result.
        return SendToServer_Post_Thread(httpConfig, strParam.toString(), json, message) ? true : bReturn;
    }
    /**
     * 更新用户组名
     *
     * @param workGroupId 用户组id
     * @param newName     用户组名
     * @param strError    额外数据
     */
    public boolean updateWorkGroupInfoToServer(String workGroupId, String newName, StringBuffer strError) {
        // The error buffer is reset so that it only holds messages from this call.
        strError.setLength(0);
        // 构建网络信息
        String params = String.format("workGroupId=%s&newName=%s", workGroupId, newName);
        GwJSONObject jsonObject = new GwJSONObject();
        // 请求http配置信息
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/workGroup/rename.action";
        return SendToServer_Post_Thread(httpConfig, params, jsonObject, strError);
    }

    /**
     * 上传组图文件
     *
     * @param params   参数
     * @param strError 额外数据
     */
    public boolean uploadConfigGallery(Map<String, String> params, boolean zip, File file, Handler handler, List<OrgNetBackEntity> list,
                                       StringBuffer strError) {
        String url = "/myDailyTask/upload.action";
        return this.uploadFile(params, file, handler, list, null, strError, url);
    }

    /**
     * 上传组图文件
     *
     * @param params   参数
     * @param strError 额外数据
     */
    public boolean uploadConfigTaskGallery(Map<String, String> params, String bizId, File file, Handler handler, List<OrgNetBackEntity> list, List<XfjbBackEntitiy> backEntityList,
                                           StringBuffer strError) {
        String url = "/myDailyTask/upload.action?bizId=" + bizId;
        return this.uploadFile(params, file, handler, list, backEntityList, strError, url);
    }

    /**
     * Shared multipart upload. The two output lists are optional, and each one is filled only when
     * it is non-null. The method returns true as soon as the request succeeds. Parse errors in the
     * response go into strError without changing that result, so a true return can still come with
     * a non-empty strError.
     */
    public boolean uploadFile(Map<String, String> params, File file, Handler handler, List<OrgNetBackEntity> list, List<XfjbBackEntitiy> backEntityList,
                              StringBuffer strError, String url) {
        boolean ret = false;
        strError.setLength(0);
        // The lists are cleared before the request, so after a failed call they are empty rather
        // than holding entries from an earlier call.
        if (list != null) {
            list.clear();
        }
        if (backEntityList != null) {
            backEntityList.clear();
        }
        GwJSONObject jsonObject = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.handlerWrite = handler;
        httpConfig.strUrl = url;
        // The same boundary must be used in the Content-Type header and in the body that
        // createFileBytes builds from httpConfig; otherwise the server cannot split the parts.
        httpConfig.multipartBoundary = NetworkUtil.generateMultipartBoundary();
        httpConfig.header.put("Content-Type", "multipart/form-data; boundary=" + httpConfig.multipartBoundary);
        // 设置上传的文件
        Map<String, File> files = new HashMap<>();
        PubDef.GwBytes requestBody = new PubDef.GwBytes();
        // The file is sent under the form field name "file".
        files.put("file", file);
        NetworkUtil.createFileBytes(params, httpConfig, files, requestBody, strError);
        // 发起请求
        if (SendToServer_Post_Thread(httpConfig, requestBody, jsonObject, strError)) {
            if (list != null) {
                try {
                    JSONArray array = jsonObject.getJSONArray("basicIds");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            GwJSONObject jsonItem = new GwJSONObject(array.getJSONObject(i));
                            // Items whose wrapped JSON is null are skipped, so the list can be
                            // shorter than the "basicIds" array.
                            if (jsonItem.getJson() != null) {
                                String oldId = jsonItem.getString("oldId");
                                String newId = jsonItem.getString("newId");
                                list.add(new OrgNetBackEntity(oldId, newId));
                            }
                        }
                    }
                } catch (Exception e) {
                    strError.append(e);
                }
            }
            if (backEntityList != null) {
                try {
                    JSONArray array = jsonObject.getJSONArray("data");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            GwJSONObject jsonItem = new GwJSONObject(array.getJSONObject(i));
                            String bsm = "";
                            String bh = "";
                            // 按返回的编号字段区分标识码与编号的取法
                            if(jsonItem.has("wtbh")){
                                bsm = jsonItem.getString("bsm");
                                bh = jsonItem.getString("wtbh");
                            }else if(jsonItem.has("xmbh")){
                                bsm = jsonItem.getString("tbbsm", "null", "");
                                bh = jsonItem.getString("xmbh", "null", "");
                            }else if(jsonItem.has("zdsxh")){
                                bsm = jsonItem.getString("tbbsm", "null", "");
                                bh = jsonItem.getString("zdsxh", "null", "");
                            }
                            backEntityList.add(new XfjbBackEntitiy(bsm,bh));
                        }
                    }

                } catch (Exception e) {
                    strError.append(e.toString());
                }
            }
            // This is reached whenever the request succeeded, whether or not the response parsing
            // above threw.
            ret = true;
        }
        return ret;
    }

    /**
     * Overload that returns the response's "data" field as text instead of parsing id lists. The
     * data buffer is cleared first, so it stays empty when the request fails.
     */
    public boolean uploadFile(Map<String, String> params, File file, String url, Handler handler, StringBuffer data, StringBuffer strError) {
        boolean ret = false;
        strError.setLength(0);
        data.setLength(0);
        GwJSONObject jsonObject = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.handlerWrite = handler;
        httpConfig.strUrl = url;
        httpConfig.multipartBoundary = NetworkUtil.generateMultipartBoundary();
        httpConfig.header.put("Content-Type", "multipart/form-data; boundary=" + httpConfig.multipartBoundary);
        // 设置上传的文件
        Map<String, File> files = new HashMap<>();
        PubDef.GwBytes requestBody = new PubDef.GwBytes();
        files.put("file", file);
        NetworkUtil.createFileBytes(params, httpConfig, files, requestBody, strError);
        // 发起请求
        if (SendToServer_Post_Thread(httpConfig, requestBody, jsonObject, strError)) {
            data.append(jsonObject.getString("data", "null", ""));
            ret = true;
        }
        return ret;
    }

    /**
     * 上传附件
     *
     * @param params   参数
     * @param strError 额外数据
     */
    public boolean uploadGallery(Map<String, String> params, boolean zip, File file, Handler handler, StringBuffer strError) {
        String url = "/jctb/uploadAttr.action";
        if (zip) {
            // The zip flag is sent as the bare query string "?true", with no parameter name.
            url += "?true";
        }
        return this.uploadFile(params, file, handler, null, null, strError, url);
    }

    /**
     * 同步上传文件
     *
     * @param params   参数
     * @param strError 额外数据
     */
    public boolean uploadGallerySyn(Map<String, String> params, String listZdysxh, File file, Handler handler,
                                    StringBuffer data, StringBuffer strError) {
        // listZdysxh is appended unchanged as the value of the "ids" query parameter.
        String url = "/sync/uploadSync.action?ids=" + listZdysxh;
        return this.uploadFile(params, file, url, handler, data, strError);
    }

    /**
     * 上传用户头像地址
     */
    public boolean uploadHeadImgUrl(String url, StringBuffer strError) {
        strError.setLength(0);
        // 构建网络信息
        String params = String.format(Locale.getDefault(), "url=%s", url);
        GwJSONObject jsonObject = new GwJSONObject();
        // 请求http配置信息
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/user/uploadUserImgUrl.action";
        return SendToServer_Post_Thread(httpConfig, params, jsonObject, strError);
    }

    /**
     * 任务上传
     */
    public boolean uploadMission(Map<String, String> params, File file, Handler handler, StringBuffer strError) {
        String url = "/jctb/uploadTb.action";
        return this.uploadFile(params, file, handler, null, null, strError, url);
    }

    /**
     * 上传组图文件
     *
     * @param params   参数
     * @param zip      是否压缩
     * @param strError 额外数据
     */
    public boolean uploadOrgGallery(Map<String, String> params, boolean zip, File file, Handler handler,
                                    List<OrgNetBackEntity> list, StringBuffer strError) {
        String url = "/jctb/uploadAttr2.action";
        if (zip) {
            url += "?true";
        }
        return this.uploadFile(params, file, handler, list, null, strError, url);
    }

    /**
     * 上传分享文件
     */
    public boolean uploadShareCloud(Map<String, String> params, File file, Handler handler, StringBuffer data, StringBuffer strError) {
        // This repeats the multipart flow of uploadFile against a fixed path. Unlike the overload
        // above, it reads "data" with the one-argument getString.
        boolean ret = false;
        data.setLength(0);
        strError.setLength(0);
        GwJSONObject jsonObject = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.handlerWrite = handler;
        httpConfig.strUrl = "/cloudQuery/uploadShare";
        httpConfig.multipartBoundary = NetworkUtil.generateMultipartBoundary();
        httpConfig.header.put("Content-Type", "multipart/form-data; boundary=" + httpConfig.multipartBoundary);
        // 设置上传的文件
        Map<String, File> files = new HashMap<>();
        PubDef.GwBytes requestBody = new PubDef.GwBytes();
        files.put("file", file);
        NetworkUtil.createFileBytes(params, httpConfig, files, requestBody, strError);
        Log.i("test", "uploadShareCloud_______---------uploadShareCloud");
        // 发起请求
        if (SendToServer_Post_Thread(httpConfig, requestBody, jsonObject, strError)) {
            data.append(jsonObject.getString("data"));
            ret = true;
        }
        return ret;
    }

    /**
     * 上传组图文件
     *
     * @param params   参数
     * @param strError 额外数据
     */
    public boolean uploadTaskGallery(Map<String, String> params, String bizId, File file, Handler handler, List<OrgNetBackEntity> list, List<XfjbBackEntitiy> backEntityList,
                                     StringBuffer strError) {
        String url = "/mywork/upload.action?bizId=" + bizId;
        return this.uploadFile(params, file, handler, list, backEntityList, strError, url);
    }

}
