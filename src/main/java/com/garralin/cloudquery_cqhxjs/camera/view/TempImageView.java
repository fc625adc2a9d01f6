/*
 * Shows a thumbnail in an ImageView while an animation plays over it, then hands the shown bitmap
 * to a take-picture listener. The animation comes either from the caller or from a resource id
 * read from XML or set by playAnimationRes. In both cases this view registers itself as the
 * animation listener, so the start makes it visible and the end hides it and reports the bitmap
 * with the flag last set by setAnimationFlag. Set the listener and the flag before playing, since
 * both are read only when the animation ends.
 */
package com.garralin.cloudquery_cqhxjs.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.R;

/**
 * 显示拍照等操作的缩略图的View 播放拍照等操作的缩略图文件的动画
 */
public class TempImageView extends ImageView implements
        Animation.AnimationListener {
    private boolean animationFlag;// 动画标识

    /**
     * -1 means no resource, and startAnimation(null) then plays nothing.
     */
    private int animationResId = -1;// 动画文件资源ID

    private CameraContainer.TakePictureListener listener;

    public TempImageView(Context context) {
        super(context);
    }

    public TempImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TempImageView);
        // Index 0 is the first attribute of the TempImageView styleable; a missing attribute
        // leaves -1.
        animationResId = a.getResourceId(0, -1);
        a.recycle();
    }

    /**
     * xml中预定义的动画
     */
    public void playAnimation() {
        // A null animation makes startAnimation fall back to animationResId.
        startAnimation(null);
    }

    /**
     * 播放指定的动画资源
     * 
     * @param animResId 动画资源ID
     */
    public void playAnimationRes(int animResId) {
        animationResId = animResId;
        // 播放预定义的动画资源
        playAnimation();
    }

    /**
     * 设置动画标识
     * 
     * @param result 动画标识
     */
    public void setAnimationFlag(boolean result) {
        animationFlag = result;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 动画播放结束
        setVisibility(View.GONE);// 隐藏ImageView
        Bitmap bitmap = null;// 动画播放的帧图片
        Drawable drawable = getDrawable();// 获得ImageView的图片
        // A drawable of any other type, or no drawable, reports a null bitmap to the listener.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();// 获得位图
        }
        if (listener != null) {
            listener.onAnimtionEnd(bitmap, animationFlag);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // 动画开始，显示ImageView
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    /**
     * 设置动画监听
     * @param listener 动画监听
     */
    public void setListener(CameraContainer.TakePictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void startAnimation(Animation animation) {
        if (animation != null) {
            animation.setAnimationListener(this);
            super.startAnimation(animation);
        } else {
            if (animationResId != -1) {
                Animation anim = AnimationUtils.loadAnimation(getContext(),
                        animationResId);
                anim.setAnimationListener(this);
                super.startAnimation(anim);
            }
        }
    }
}
