/*
 * An overlay listing interest-point groups so the user can pick where to add a point. initViews,
 * called from addLayout while rootView is null, inflates the layout and binds a CommonAdapter over
 * the groups list. Each row reads "添加至" plus the group name and reports its group and position to
 * the OnGroupSelectListener, while the no-group view reports onNoGroupClick. Tapping the root
 * background closes the layout through backBtnClick, which removes the view, so the next show
 * builds it again.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.rename;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.List;

public class ChooseGroupLayout extends BaseLayout {

    private ViewGroup rootView;
    private RecyclerView groupRecycler;
    private LinearLayout noGroupView;

    private CommonAdapter<InterestBean> groupAdapter;
    private OnGroupSelectListener listener;

    /**
     * A raw list handed to the adapter's setItems each time initViews builds the view.
     */
    private List groups;

    public ChooseGroupLayout(Context context, ViewGroup container, ManagerHub mgr) {
        super(context, container, mgr);
    }

    /**
     * The null check keeps an already inflated view, but the view lookups, adapter and listeners
     * are set up again on every call.
     */
    private void initViews() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.chose_group_dialog_layout, null);
        }

        groupRecycler = rootView.findViewById(R.id.group_recycler);
        noGroupView = rootView.findViewById(R.id.no_group_layout);
        groupRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        groupAdapter = new CommonAdapter<InterestBean>(mContext, InterestBean.class, R.layout.item_chose_group_dialog_layout) {
            @Override
            protected void convert(ViewHolder viewHolder, final InterestBean group, final int position) {
                TextView nameTv = (TextView) viewHolder.getView(R.id.name);
                nameTv.setText("添加至" + group.getGroupName());
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null listener, row taps and no-group taps do nothing.
                        if (listener != null) {
                            listener.onGroupChosen(group, position);
                        }
                    }
                });
            }

        };
        groupAdapter.setItems(groups);
        groupRecycler.setAdapter(groupAdapter);

        noGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoGroupClick();
                }
            }
        });

        // A tap that lands on the root outside the rows closes the overlay.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

    }

    /**
     * Builds the view on first show or after destroyLayout and adds it filling the container; if
     * it is already there, it is only made visible again.
     */
    @Override
    protected void addLayout() {
        boolean isExist = ViewUtil.checkViewAdded(mUiContainer, rootView);
        if (!isExist) {
            if (rootView == null) {
                initViews();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }

    /**
     * Removes and drops the view; the next show inflates it and rebinds the adapter.
     */
    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * onGroupChosen receives the tapped group and its adapter position; onNoGroupClick fires from
     * the no-group view.
     */
    public interface OnGroupSelectListener {
        void onGroupChosen(InterestBean item, int position);

        void onNoGroupClick();
    }
}
