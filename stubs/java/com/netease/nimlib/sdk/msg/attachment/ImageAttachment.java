// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.attachment.ImageAttachment), which no
// registry serves: the picture of an image message.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Reads the picture's size from its header without decoding pixels; an unreadable file gives 0 by
 * 0.
 */
public class ImageAttachment extends FileAttachment {
    private int width, height;

    public ImageAttachment(File file) {
        super(file);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        width = Math.max(0, opts.outWidth);
        height = Math.max(0, opts.outHeight);
    }

    public ImageAttachment(JSONObject o, String localPath) {
        readJson(o, localPath);
        width = o.optInt("width");
        height = o.optInt("height");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("width", width).put("height", height);
    }
}
