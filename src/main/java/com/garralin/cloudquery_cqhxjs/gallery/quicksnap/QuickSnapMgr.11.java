package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.List;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {
    private CompositeDisposable compositeDisposable;
    private View offline_tips;
    private RelativeLayout synWarringRl;
    private TextView uploadInfoContent;

    private FilterBean filterBean = new FilterBean();
    private List<View> views = new ArrayList<>();
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    private Boolean isCollect = false;
    private boolean organCollect = false;
    private boolean mIsTaskChange = false;

    public void refrashDatas() {
        initDatas();
    }

    public void refreshOfflineTips() {
        // Tips stay visible unless the network is up and the login is online.
        if (ConnectUtil.isNetworkConnected(mContext)
                && mApp.isOnlineLogin()) {
            offline_tips.setVisibility(View.GONE);
        } else {
            offline_tips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Filters and tab state are reset before addLayout and initDatas, so a fresh show never
        // keeps the previous selection.
        filterBean = new FilterBean();
        isCollect = false;
        organCollect = false;
        views.clear();
        allFilterStr.clear();
        myFilterStr.clear();
        taskFilterStr.clear();
        shareFilterStr.clear();
        addLayout();
        initDatas();
        // The warning shows while "fristSyn" is true, including when it has never been stored.
        if ((boolean) SharedPrefrencesUtil.getData(mContext, "FRISTACTION",
                "fristSyn", true)) {
            // Block touches from reaching the views beneath the warning
            synWarringRl.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            synWarringRl.setVisibility(View.VISIBLE);
            uploadInfoContent.setText(Html.fromHtml(syn_warring));
        }
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
        // needed after disposal.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    @Override
    public void showLayoutFromStack() {
        // Filter state is kept when returning from the stack; data is reloaded only when a task
        // change was flagged.
        addLayout();
        if (mIsTaskChange) {
            initDatas();
            refreshTaskNames();
            mIsTaskChange = false;
        }
    }

    private static class TextFlag {
        public String text;
        public boolean flag;

        public TextFlag(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }

    }

    /**
     * 任务发生改变
     */
    class TaskChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is always set first, so a change that arrives while the layout is hidden is
            // still picked up by showLayoutFromStack on return.
            mIsTaskChange = true;

            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                // Cleared only after a visible refresh; otherwise it stays set for the next return
                // from the stack.
                mIsTaskChange = false;
            }
        }

    }
}
