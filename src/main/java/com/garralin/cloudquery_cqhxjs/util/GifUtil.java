/*
 * Shows a drawable resource, animated or still, in a full-screen dialog; Glide loads it and
 * tapping the image closes the dialog.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 全屏显示动图（点击关闭）
 */
public class GifUtil {

    public static void showGif(Context context, int resId) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide decodes the resource asynchronously and plays it if animated.
        Glide.with(context).load(resId).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }
}
