// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer), which
// no registry serves: the view a call's video is shown in. No media is carried, so it shows a dark surface.
package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AVChatSurfaceViewRenderer extends SurfaceView {
    public AVChatSurfaceViewRenderer(Context context) {
        super(context);
        setBackgroundColor(0xFF202020);
    }

    public AVChatSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF202020);
    }
}
