/*
 * Shows a full-screen work-platform panel inside the shared UI container and handles its buttons.
 * The panel view is inflated lazily on the first addLayout, hidden with GONE by hiddenLayout, and
 * removed and dropped by destroyLayout, so the next show inflates it again. The back and cancel
 * buttons both run backBtnClick. That method tears the panel down and restores the main activity's
 * default layers and map state before the base class does the rest. The context must be a
 * MainActivity, since several methods cast it.
 */
package com.garralin.cloudquery_cqhxjs.mgr;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;

public class PlatformMgr extends BaseLayout {
    private TextView btn_share;
    private ImageView iv_friend_circle;
    private View title_back;
    private TextView tv_cancel;
    private ViewGroup view;

    public PlatformMgr(Context context, ViewGroup viewGroup, ManagerHub managerHub) {
        super(context, viewGroup, managerHub);
    }

    private void initUI() {
        // The view is inflated without a parent, so layout params from the XML root are not
        // applied, and addLayout supplies them instead.
        this.view = (ViewGroup) this.mInflater.inflate(R.layout.work_platform, null);
        this.title_back = this.view.findViewById(R.id.title_back);
        this.btn_share = (TextView) this.view.findViewById(R.id.btn_share);
        this.iv_friend_circle = (ImageView) this.view.findViewById(R.id.iv_friend_circle);
        this.tv_cancel = (TextView) this.view.findViewById(R.id.tv_cancel);
        this.title_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PlatformMgr.this.backBtnClick();
            }
        });
        this.tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PlatformMgr.this.backBtnClick();
            }
        });
        this.iv_friend_circle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the share screen with a mode argument of 4 and no extra data.
                ShareActivity.start(PlatformMgr.this.mContext, 4, null);
            }
        });
        this.btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares a fixed line of text that includes the platform address.
                PlatformMgr.this.shareLink("国土调查云外网工作平台：http://platform.example");
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent carrying plain text and wraps it in a system chooser so the
     * user picks the receiving app.
     */
    private void shareLink(String str) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", "f分享");
        intent.putExtra("android.intent.extra.TEXT", str);
        this.mContext.startActivity(Intent.createChooser(intent, "分享"));
    }

    protected void addLayout() {
        // If the container already holds the view, the view is only made visible again, which
        // undoes hiddenLayout without inflating a new one.
        if (ViewUtil.checkViewAdded(this.mUiContainer, this.view)) {
            this.view.setVisibility(View.VISIBLE);
            return;
        }
        if (this.view == null) {
            initUI();
        }
        // -1 by -1 is MATCH_PARENT in both directions, so the panel fills the container.
        this.mUiContainer.addView(this.view, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * The panel is destroyed first so it is gone before the activity restores its default layers
     * and map state.
     */
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) this.mContext).showDefaultLayers();
        ((MainActivity) this.mContext).getMapMgr().setStateShow(6);
        super.backBtnClick();
    }

    public void destroyLayout() {
        if (this.view != null) {
            this.mUiContainer.removeView(this.view);
            // Clearing the reference makes the next addLayout inflate a new view and wire its
            // listeners again.
            this.view = null;
        }
    }

    public void hiddenLayout() {
        if (this.view != null) {
            this.view.setVisibility(View.GONE);
        }
    }

    protected boolean isVisible() {
        // Returns false when the view was never inflated, was destroyed, or is hidden.
        return this.view != null && this.view.getVisibility() == View.VISIBLE;
    }

    /**
     * This method also hides the activity's overlay, while showLayoutFromStack only re-adds the
     * panel and skips both the base call and the overlay.
     */
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) this.mContext).hideOverlay();
    }

    public void showLayoutFromStack() {
        addLayout();
    }
}
