/*
 * Shows a full-size overlay inside a host ViewGroup that lists groups as tappable rows, each
 * labelled with a fixed prefix plus the group name. Callers go through showWithListener, which
 * stores the group list and listener before show lazily inflates and attaches the overlay. Row
 * taps report the group and its position, the empty-state layout asks for a new group, and
 * backdrop taps call dismiss. Dismiss detaches the view and drops it, so the next show builds it
 * afresh from the current groups.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.List;

public class ChooseGroupPopup {
    private Context context;
    private ViewGroup parentView;
    private ViewGroup contentView;
    private RecyclerView groupRecycler;
    private LinearLayout noGroupLayout;
    private CommonAdapter<InterestBean> groupAdapter;
    /**
     * Raw list handed straight to the adapter. Convert casts every element to InterestBean, so any
     * other element type throws ClassCastException at bind time.
     */
    private List groups;
    private ChooseGroupListener listener;

    public interface ChooseGroupListener{
        void onGroupSelected(InterestBean interestBean, int position);
        void onCreateGroup();
    }

    public ChooseGroupPopup(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
    }

    /**
     * Inflated with a null parent, so the root's size comes from the params show passes to
     * addView. A new adapter is built on every call and bound to whatever groups holds at that
     * moment.
     */
    private void createView(){
        if(contentView == null){
            contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.chose_group_dialog_layout, null);
        }
        groupRecycler = (RecyclerView) contentView.findViewById(R.id.group_recycler);
        noGroupLayout = (LinearLayout) contentView.findViewById(R.id.no_group_layout);
        groupRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        groupAdapter = new CommonAdapter(context, InterestBean.class, R.layout.item_chose_group_dialog_layout) {
            protected void bindItem(ViewHolder holder, final InterestBean item, final int position) {
                ((TextView)holder.getView(R.id.name)).setText("添加至" + item.getGroupName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, not captured, so the listener
                        // from the latest showWithListener call is the one notified. Selecting a
                        // row does not dismiss the popup.
                        if(ChooseGroupPopup.this.listener != null)
                            ChooseGroupPopup.this.listener.onGroupSelected(item, position);
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (InterestBean) item, position);
            }
        };
        groupAdapter.setItems(groups);
        groupRecycler.setAdapter(groupAdapter);

        noGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onCreateGroup();
            }
        });
        // Only clicks that reach the root dismiss the overlay; clicks taken by the clickable rows
        // or the empty-state layout do not.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void show() {
        if (!ViewUtil.checkViewAdded(parentView, contentView)) {
            if (contentView == null) {
                createView();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            parentView.addView(contentView, lp);
        } else {
            // Nothing is re-bound in this branch, so a newer group list passed to showWithListener
            // is not shown until the view is dismissed and rebuilt.
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void showWithListener(List groups, ChooseGroupListener listener){
        this.groups = groups;
        this.listener = listener;
        show();
    }

    public void dismiss() {
        if (contentView != null) {
            parentView.removeView(contentView);
            // Nulling the reference makes the next show rebuild the view and makes a second
            // dismiss a no-op.
            contentView = null;
        }
    }
}
