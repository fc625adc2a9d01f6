package com.garralin.cloudquery_cqhxjs.app;
import android.os.Handler;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * 实地调查模块逻辑
 */
public class SurveyLogic {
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
