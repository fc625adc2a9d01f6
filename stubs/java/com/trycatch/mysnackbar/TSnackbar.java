// Stand-in for the TSnackbar library (com.trycatch.mysnackbar.TSnackbar), which no registry serves.
// A bar with the text drops in at the top of the nearest FrameLayout (or the window's content) above the
// given view and goes away after the duration (duration <= 0: about 2.5 s).
package com.trycatch.mysnackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {
    private final ViewGroup parent;
    private final TextView bar;
    private final int duration;

    private TSnackbar(ViewGroup parent, String text, int duration) {
        this.parent = parent;
        this.duration = duration > 0 ? duration : 2500;
        Context context = parent.getContext();
        bar = new TextView(context);
        bar.setText(text);
        bar.setTextColor(0xFFFFFFFF);
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(0xFF323232);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
    }

    /** The parent is found from view as a Snackbar does. */
    public static TSnackbar make(View view, String text, int duration, int appearDirection) {
        // In this stub appearDirection is ignored and the bar is always added at the top without
        // animation, unlike TSnackbar, which uses the direction to have the bar slide in from the
        // top or from the bottom.
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new TSnackbar(parent, text, duration);
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = view instanceof ViewGroup ? (ViewGroup) view : null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            ViewParent p = view.getParent();
            view = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    public TSnackbar setMinHeight(int stateBarHeight, int actionBarHeight) {
        bar.setMinimumHeight(stateBarHeight + actionBarHeight);
        bar.setMinHeight(stateBarHeight + actionBarHeight);
        return this;
    }

    public TSnackbar setPromptThemBackground(Prompt prompt) {
        bar.setBackgroundColor(prompt.backgroundColor);
        return this;
    }

    public void show() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        if (parent instanceof FrameLayout) {
            parent.addView(bar, lp);
        } else {
            parent.addView(bar, new ViewGroup.LayoutParams(lp.width, lp.height));
        }
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(bar);
            }
        }, duration);
    }
}
