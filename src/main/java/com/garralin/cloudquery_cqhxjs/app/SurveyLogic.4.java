package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server requests for the survey app. Each method returns true on success and otherwise leaves a
 * reason in the caller's StringBuffer, which is cleared at the start of the call.
 */
public class SurveyLogic {

    private Context mContext;

    // 与服务器通信ip和端口
     public static String IP = "203.0.113.21";
    public static int PORT = -1;

    // 公用的SessionID
    public final static Map<String, String> MAP_SESSION = new HashMap<String, String>();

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

}
