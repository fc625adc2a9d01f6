package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.cloudapi.StringBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.regist.DepBean;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Notice;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the server endpoints used by the app. Each call clears errorInfo first and returns false
 * when the request fails. It fills caller-supplied output objects instead of returning new ones.
 */
public class SurveyLogic {


    private Context mContext;
    public static String IP = "203.0.113.21";
    public static int PORT = -1;
    /**
     * A single static map shared by every instance. It is passed with the request in
     * getPersonalCode.
     */
    public static final Map<String, String> MAP_SESSION = new HashMap<>();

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
}
