/*
 * A texture view that sizes itself to keep a video's aspect ratio inside the space its parent
 * offers. adaptVideoSize records the video's pixel size and asks for a new layout. onMeasure then
 * fits that ratio to the measure specs, swapping the width and height specs when the view is
 * turned by 90 or 270 degrees. setRotation also requests a layout when the angle actually changes,
 * since the swap depends on it.
 */
package com.garralin.cloudquery_cqhxjs.nicevideoplayer;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public class NiceTextureView extends TextureView {
	private int videoHeight;
    private int videoWidth;

    public NiceTextureView(Context context) {
        super(context);
    }
  
    public void adaptVideoSize(int videoWidth, int videoHeight) {
        // Skipping unchanged sizes avoids a layout pass on each repeated size callback.
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float rotation = getRotation();
        // a sideways rotation swaps the roles of width and height
        if (rotation == 90.0f || rotation == 270.0f) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }
        // Until a video size is known, both sides come from the specs alone, and an unspecified
        // side measures as zero.
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);
            // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is MeasureSpec.AT_MOST.
            if (widthMode == 1073741824 && heightMode == 1073741824) {
                // Ratios are compared by cross-multiplying to stay in integers. For a 1280x720
                // video in an exact 1080x1920 box, 1280*1920 exceeds 720*1080, so height becomes
                // 720*1080/1280 = 607 and width stays 1080.
                if (this.videoWidth * height < this.videoHeight * widthSize) {
                    width = (this.videoWidth * height) / this.videoHeight;
                } else if (this.videoWidth * height > this.videoHeight * widthSize) {
                    height = (this.videoHeight * widthSize) / this.videoWidth;
                    width = widthSize;
                } else {
                    width = widthSize;
                }
            } else if (widthMode == 1073741824) {
                // This is the height that matches the exact width. If an at-most height limit
                // cannot hold it, the width shrinks to fit that limit instead.
                int scaledHeight = (this.videoHeight * widthSize) / this.videoWidth;
                if (heightMode == Integer.MIN_VALUE && scaledHeight > height) {
                    width = (this.videoWidth * height) / this.videoHeight;
                } else {
                    height = scaledHeight;
                    width = widthSize;
                }
            } else if (heightMode == 1073741824) {
                // This is the width that matches the exact height. An at-most width limit clamps
                // it and rescales the height to match.
                width = (this.videoWidth * height) / this.videoHeight;
                if (widthMode == Integer.MIN_VALUE && width > widthSize) {
                    height = (this.videoHeight * widthSize) / this.videoWidth;
                    width = widthSize;
                }
            } else {
                // With neither side exact, sizing starts from the video's own dimensions and
                // scales them down to fit any at-most height, then any at-most width.
                width = this.videoWidth;
                if (heightMode == Integer.MIN_VALUE && this.videoHeight > height) {
                    width = (this.videoWidth * height) / this.videoHeight;
                } else {
                    height = this.videoHeight;
                }
                if (widthMode == Integer.MIN_VALUE && width > widthSize) {
                    height = (this.videoHeight * widthSize) / this.videoWidth;
                    width = widthSize;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void setRotation(float f) {
        if (f != getRotation()) {
            super.setRotation(f);
            requestLayout();
        }
    }
}
