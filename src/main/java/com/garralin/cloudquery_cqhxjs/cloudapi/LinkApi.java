/*
 * Turns a file id issued by FileApi.updateFile back into its upload address, returned as JSON
 * {url}.
 */
package com.garralin.cloudquery_cqhxjs.cloudapi;

import org.json.JSONObject;

/**
 * 云盘外链：返回已上传文件的下载地址 {url}
 */
public class LinkApi {

    /**
     * The result depends only on fileId; the remaining arguments do not change it.
     */
    public static String createLink(long ownerId, long fileId, String access, String timeout, String plainCode, String role) throws Exception {
        return getLinkInfo(ownerId, fileId, plainCode);
    }

    public static String getLinkInfo(long ownerId, long fileId, String plainCode) throws Exception {
        String url;
        synchronized (FileApi.class) {
            // Read under FileApi.class, the lock FileApi's synchronized updateFile holds while
            // writing; an id not issued in this process throws below.
            url = FileApi.FILE_URLS.get(fileId);
        }
        if (url == null) {
            throw new Exception("云盘文件不存在：" + fileId);
        }
        JSONObject result = new JSONObject();
        result.put("url", url);
        return result.toString();
    }
}
