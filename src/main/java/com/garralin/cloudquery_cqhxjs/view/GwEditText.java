/*
 * Shows a clear icon at the right end of an edit field and empties the field when the icon is
 * tapped. Icon size and margins come from the view's styled attributes, with dp defaults when
 * unset. Each draw recomputes the icon's bounds and draws the icon only while the field has text,
 * is enabled and is focused. Touch handling tests the same conditions against the bounds from the
 * last draw, and after clearing it notifies an optional listener.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garralin.cloudquery_cqhxjs.R;

/**
 * 带清除按钮的自定义EditText
 */
public class GwEditText extends EditText {

    // 删除按钮的引用
    private int clearIconRes = 0;

    // 删除按钮的宽和高
    private float clearIconWidth = 0;

    private float clearIconHeight = 0;

    // 删除按钮的上边距
    private float clearIconTopMargin = 0;

    // 删除按钮的右边距
    private float clearIconEndMargin = 0;

    // 删除按钮的区域
    private Rect clearIconBounds = new Rect();

    public GwEditText(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public GwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public GwEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * 初始化样式
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position 0 to 4: icon resource, width, height, top margin and end
        // margin, each with its own default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GwEditText);

        if (typedArray != null) {
            clearIconRes = typedArray.getResourceId(0, R.drawable.icon_clear_graybg);

            clearIconWidth = typedArray.getDimension(1, dpToPx(24f));
            clearIconHeight = typedArray.getDimension(2, dpToPx(24f));
            clearIconTopMargin = typedArray.getDimension(3, dpToPx(5f));
            clearIconEndMargin = typedArray.getDimension(4, dpToPx(0f));

            typedArray.recycle();
        }
    }

    /**
     * 判断是否范围是否触及区域
     */
    private boolean isClearIconTouched(int x, int y) {
        // The bounds are set only in onDraw. The hit area is widened by 10 dp on every side, and
        // its edges themselves do not count.
        if (!this.isEnabled() || !this.isFocused() || getText().length() == 0) {
            return false;
        }

        Rect clearIconBoundsCopy = new Rect();
        clearIconBoundsCopy.top = clearIconBounds.top - dpToPx(10f);
        clearIconBoundsCopy.bottom = clearIconBounds.bottom + dpToPx(10f);
        clearIconBoundsCopy.right = clearIconBounds.right + dpToPx(10f);
        clearIconBoundsCopy.left = clearIconBounds.left - dpToPx(10f);

        if (x > clearIconBoundsCopy.left && x < clearIconBoundsCopy.right && y > clearIconBoundsCopy.top && y < clearIconBoundsCopy.bottom) {
            return true;
        }

        return false;
    }

    /**
     * 密度转像素
     */
    public int dpToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 =
        // 8 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 获取EditText的宽、高
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // 获取EditText的TextPaint
        TextPaint textPaint = getPaint();

        // 获取删除按钮图片
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(clearIconRes);
        Bitmap clearIconBitmap = bitmapDrawable.getBitmap();

        // 计算删除按钮图片的位置
        clearIconBounds.right = (int) (viewWidth - clearIconEndMargin);
        clearIconBounds.left = (int) (clearIconBounds.right - clearIconWidth);

        //设置图标居中
        int inputtype = this.getInputType();
        // An input type that includes the multi-line flag places the icon at the top margin.
        // Any other value centres it.
        if ((inputtype & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            clearIconBounds.top = (int) clearIconTopMargin;
            clearIconBounds.bottom = (int) (clearIconBounds.top + clearIconHeight);
        } else {
            // Centres the icon vertically: in a 100 px tall view, a 66 px icon gets top 50 - 33 =
            // 17 and bottom 83.
            clearIconBounds.top = (int) (viewHeight / 2 - clearIconHeight / 2);
            clearIconBounds.bottom = (int) (viewHeight / 2 + clearIconHeight / 2);
        }

        //当EditText有文本、可编辑、有焦点，绘制清除按钮
        if (getText().length() > 0 && isEnabled() && isFocused()) {
            canvas.drawBitmap(clearIconBitmap, null, clearIconBounds, textPaint);
        }

        // The icon is drawn before the text, so text that runs under it is painted on top.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch test uses the same conditions as drawing, so a tap in the area clears the text
        // only when the icon is drawn.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isClearIconTouched((int) event.getX(), (int) event.getY())) {
            // Emptying the text means the next draw, requested by invalidate, no longer shows the
            // icon. The event is still passed to super afterwards.
            this.setText("");
            invalidate();

            if (clearListener != null) {
                clearListener.OnClear();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置删除事件
     */
    private OnClearListener clearListener = null;

    /**
     * Only one listener is held: a new call replaces it, and null stops notification.
     */
    public void setOnClearListener(OnClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public interface OnClearListener {
        void OnClear();
    }
}
