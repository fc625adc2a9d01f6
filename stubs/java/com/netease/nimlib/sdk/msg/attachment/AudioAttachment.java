// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.attachment.AudioAttachment), which no
// registry serves: the recording of an audio message, with its length in milliseconds.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class AudioAttachment extends FileAttachment {
    private long duration;

    public AudioAttachment(File file, long duration) {
        super(file);
        this.duration = duration;
    }

    public AudioAttachment(JSONObject o, String localPath) {
        readJson(o, localPath);
        duration = o.optLong("duration");
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("duration", duration);
    }
}
