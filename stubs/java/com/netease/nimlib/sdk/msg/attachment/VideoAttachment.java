// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.attachment.VideoAttachment), which no
// registry serves: the clip of a video message, with its length (ms) and size.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class VideoAttachment extends FileAttachment {
    private long duration;
    private int width, height;

    public VideoAttachment(File file, long duration, int width, int height) {
        super(file);
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public VideoAttachment(JSONObject o, String localPath) {
        readJson(o, localPath);
        duration = o.optLong("duration");
        width = o.optInt("width");
        height = o.optInt("height");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("duration", duration).put("width", width).put("height", height);
    }
}
