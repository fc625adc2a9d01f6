/*
 * Issues upload targets for files and sends files to them. updateFile requires credentials stored
 * by RequestBuilder, builds the target address locally from the URL prefix, owner, parent folder,
 * a new file id and the URL-encoded name, records it in FILE_URLS and returns it as JSON. The
 * caller then passes that uploadUrl to uploadFile, which PUTs the file's bytes there. LinkApi
 * later reads FILE_URLS to turn a file id back into the same address.
 */
package com.garralin.cloudquery_cqhxjs.cloudapi;

import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 云盘文件：申请上传位置（uploadUrl、fileId），再把文件PUT到该地址；文件存于服务器的对象存储
 */
public class FileApi {

    /** fileId -> 文件地址，供 LinkApi 生成链接 */
    static final Map<Long, String> FILE_URLS = new HashMap<>();

    /**
     * Last id handed out; with the max in updateFile it keeps ids strictly increasing within the
     * process.
     */
    private static long sLastFileId;

    public static synchronized String updateFile(long ownerId, long parentId, String name, long size) throws Exception {
        if (!RequestBuilder.isLoggedIn()) {
            throw new Exception("云盘未登录");
        }
        // Two calls in the same millisecond 1000 get ids 1000 and 1001; this synchronized method
        // holds FileApi.class, the same lock LinkApi takes to read FILE_URLS.
        long fileId = Math.max(System.currentTimeMillis(), sLastFileId + 1);
        sLastFileId = fileId;
        String uploadUrl = SurveyLogic.getUrlPrefixWithoutPackage() + "/disk/" + ownerId + "/" + parentId + "/" + fileId + "_"
                + URLEncoder.encode(name, "UTF-8");
        FILE_URLS.put(fileId, uploadUrl);
        JSONObject result = new JSONObject();
        result.put("uploadUrl", uploadUrl);
        result.put("fileId", fileId);
        result.put("size", size);
        return result.toString();
    }

    public static String uploadFile(String uploadUrl, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        // The bytes written must add up to exactly file.length(), or the connection throws an
        // IOException.
        conn.setFixedLengthStreamingMode(file.length());
        InputStream in = new FileInputStream(file);
        OutputStream out = null;
        try {
            out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        int code = conn.getResponseCode();
        conn.disconnect();
        try {
            JSONObject result = new JSONObject();
            // Any 2xx status, e.g. 204 / 100 = 2, becomes "OK"; others such as 404 come back as
            // their number in text.
            result.put("code", code / 100 == 2 ? "OK" : String.valueOf(code));
            return result.toString();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
