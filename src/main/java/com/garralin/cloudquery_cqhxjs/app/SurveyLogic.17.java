package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ShareType;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the app's server requests and IM share sends. Most methods clear the StringBuffer they
 * are given before use, so callers read only that call's error text. sendShareMessage and
 * updateDataMessage do not clear it.
 */
public class SurveyLogic {

    private Context mContext;

    //消息分享
    public boolean sendShareMessage(Handler handler, List<Personal> selectPersonal,
                                    List<WorkGroup> selectGroup,
                                    String shareJson, int shareType, String shareId, String shareTitle, StringBuffer message) {
        String userID = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
        String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "username", "");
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

}
