// Stand-in for the CJT camera library (com.cjt2325.cameralibrary.listener.JCameraListener), which no
// registry serves; called by the app under its short name a.d: a(Bitmap) = captureSuccess,
// a(String, Bitmap) = recordSuccess(videoPath, firstFrame).
package com.cjt2325.cameralibrary.a;

import android.graphics.Bitmap;

public interface d {
    void a(Bitmap bitmap);

    void a(String url, Bitmap firstFrame);
}
