/*
 * Runs onSafeClick only when more than 500 ms have passed since the last click on any instance,
 * because the timestamp is static and is updated even for ignored clicks.
 */
package com.garralin.cloudquery_cqhxjs.listener;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private static  long lastClickTime=0;
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if(currentTime-lastClickTime>500){
            onSafeClick(v);
        }
        lastClickTime=currentTime;
    }

    public abstract void onSafeClick(View v);
}
