// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.attachment.FileAttachment), which no registry
// serves: a message's file: its local path, and the url the IM relay serves it from once uploaded. In the
// relay's messages it is the "attach" object {"url","name","size","md5","ext","duration","width","height"}.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public abstract class FileAttachment implements MsgAttachment {
    protected String path;
    protected String url;
    protected long size;
    protected String md5;
    protected String extension;
    protected String displayName;

    protected FileAttachment() {
    }

    protected FileAttachment(File file) {
        path = file.getAbsolutePath();
        size = file.length();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        extension = dot >= 0 ? name.substring(dot + 1) : "";
        displayName = name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("url", url);
        o.put("name", displayName);
        o.put("size", size);
        o.put("md5", md5);
        o.put("ext", extension);
        return o;
    }

    protected void readJson(JSONObject o, String localPath) {
        url = o.optString("url", null);
        displayName = o.optString("name", null);
        size = o.optLong("size");
        md5 = o.optString("md5", null);
        extension = o.optString("ext", "");
        path = localPath;
    }

    public String getExtension() {
        return extension;
    }
}
