/*
 * Moves itself so its centre sits on the focus point and shows the focusing drawable. When a
 * result arrives it switches to the focused or failed drawable. A single Handler holds the pending
 * hide, and each call clears it before scheduling a new one.
 */
package com.garralin.cloudquery_cqhxjs.camera.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.R;

/**
 * The focus mark of PicCameraContainer: shown centred on the tapped point while focusing, then
 * as focused or failed, and hidden a second later.
 */
public class FocusImageView extends ImageView {
    private final Handler mHandler = new Handler();

    public FocusImageView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void startFocus(Point point) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            // Positive layout sizes are used as given; MATCH_PARENT or WRAP_CONTENT fall back to
            // the current width and height. A 100x100 mark tapped at (500, 300) gets margins 450
            // and 250. Nothing moves unless the params are MarginLayoutParams.
            int width = params.width > 0 ? params.width : getWidth();
            int height = params.height > 0 ? params.height : getHeight();
            ((ViewGroup.MarginLayoutParams) params).leftMargin = point.x - width / 2;
            ((ViewGroup.MarginLayoutParams) params).topMargin = point.y - height / 2;
            setLayoutParams(params);
        }
        mHandler.removeCallbacksAndMessages(null);
        setImageResource(R.drawable.focus_focusing);
        setVisibility(VISIBLE);
        // Hidden after 3 s even if no focus result arrives.
        hideLater(3000);
    }

    public void onFocusSuccess() {
        setImageResource(R.drawable.focus_focused);
        hideLater(1000);
    }

    public void onFocusFailed() {
        setImageResource(R.drawable.focus_failed);
        hideLater(1000);
    }

    /**
     * Clearing the handler first means only the latest delay counts: a success one second after
     * startFocus hides the mark one second later instead of at three seconds.
     */
    private void hideLater(long delay) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, delay);
    }
}
