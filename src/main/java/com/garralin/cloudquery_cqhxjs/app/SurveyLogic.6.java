package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls for survey data. Each method fills caller-supplied lists and a StringBuffer of
 * error text, and reports success as a boolean. mContext is used only to cache cloud query items.
 */
public class SurveyLogic {
    private Context mContext;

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
                                String str1 = additionString
                                        .replace("\\", "")
                                        .replace("\\{", "{")
                                        .replace("}\\", "}");
                                JSONObject addition = new JSONObject(str1);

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
                            JSONArray jsonArray0 = jsonobj.getJSONArray("attachList");
                            if(!(jsonArray0 == null || jsonArray0.length() <= 0))
                            {
                                for(int j = 0;j < jsonArray0.length();j++)
                                {
                                    JSONObject obj0 = jsonArray0.getJSONObject(j);
                                    GwJSONObject pic = new GwJSONObject(obj0);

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
}
