package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和服务器交互的类，所有的方法都是阻塞方法
 */
public class SurveyLogic {
    public static String IP = "203.0.113.21";
    public static int PORT = -1;
    /**
     * 保存会话信息，供后续请求使用
     */
    public static final Map<String, String> MAP_SESSION = new HashMap<>();
    private Context mContext;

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
        config.strUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + secret + "&code=" + code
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
        config.strUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openId;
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
}
