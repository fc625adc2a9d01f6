// Stand-in for the CJT camera library (com.cjt2325.cameralibrary.listener.JCameraListener), which no
// registry serves.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
