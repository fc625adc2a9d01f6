// Stand-in for the CJT camera library (com.cjt2325.cameralibrary.listener.ErrorListener), which no registry
// serves. onError: the camera can't be opened.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
