/*
 * Lists incoming friend requests, each with an avatar, a name, a message line and either an accept
 * button or a status label. Each row's root is a SwipeMenuLayout, and its delete button closes the
 * menu before reporting. Clicks on accept, delete and the row body are forwarded with the bound
 * position to the OnItemClickListener, which the caller sets and which may be null. updateData
 * replaces the list and redraws every row.
 */
package com.garralin.cloudquery_cqhxjs.workmate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;

import java.util.List;

/**
 * 新的好友
 */
public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.RequestViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Personal> list;
    /**
     * Optional; each click handler checks it for null, so clicks before setOnItemClickListener are
     * ignored.
     */
    private OnItemClickListener mItemClickListener;

    public FriendRequestAdapter(Context context, List<Personal> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        Personal personal = list.get(position);
        holder.name.setText(personal.getName());
        Glide.with(mContext).load(list.get(position).getIconUrl())
                .apply(new RequestOptions().transform(new CircleCropTransformation()).placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person)).into(holder.icon);

        // The stored reason is shown unless it is empty or the literal "null"; otherwise a default
        // line is built from 我是 plus the name, e.g. a person named A gives 我是A.
        if (!TextUtils.isEmpty(personal.getApplyReason()) && !"null".equals(personal.getApplyReason())) {
            holder.content.setText(personal.getApplyReason());
        } else {
            holder.content.setText("我是" + personal.getName());
        }

        // Status 0 is pending and shows the accept button, while 1 and 2 hide it and show the
        // status label with its text; other values leave both views as they were.
        if (personal.getFriendApplyStatus() == 0) {//未处理
            holder.accept.setVisibility(View.VISIBLE);
            holder.isAccept.setVisibility(View.GONE);
        } else if (personal.getFriendApplyStatus() == 1) {//已接受
            holder.accept.setVisibility(View.GONE);
            holder.isAccept.setVisibility(View.VISIBLE);
            holder.isAccept.setText("已接受");
        } else if (personal.getFriendApplyStatus() == 2) {//已拒绝
            holder.accept.setVisibility(View.GONE);
            holder.isAccept.setVisibility(View.VISIBLE);
            holder.isAccept.setText("已拒绝");
        }

        // Listeners are replaced on every bind, so a recycled holder reports the position it was
        // last bound to.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onAccept(v, position);
                }
            }
        });
        // Delete closes the swipe menu before reporting, and the cast requires the inflated item's
        // root view to be a SwipeMenuLayout.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwipeMenuLayout) holder.itemView).closeMenu();
                if (mItemClickListener != null) {
                    mItemClickListener.onDelete(v, position);
                }
            }
        });
        // Row taps are taken from the ly_item view rather than from the root view.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so RecyclerView's layout params apply and
        // RecyclerView adds the view itself.
        View view = mInflater.inflate(R.layout.recycler_item_new_firend, parent, false);
        return new RequestViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void updateData(List<Personal> itemList) {
        list = itemList;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per holder so each bind skips findViewById.
     */
    class RequestViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        View itemLayout;
        TextView content;
        TextView name;
        TextView accept;
        TextView isAccept;
        Button delete;

        public RequestViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            content = (TextView) view.findViewById(R.id.tv_content);
            accept = (TextView) view.findViewById(R.id.tv_accept);
            isAccept = (TextView) view.findViewById(R.id.tv_is_accept);
            delete = (Button) view.findViewById(R.id.btnDelete);
            itemLayout = view.findViewById(R.id.ly_item);
        }
    }

    /**
     * Each callback gets the clicked view and the row's position in the adapter's current list.
     */
    public interface OnItemClickListener {
        void onAccept(View view, int position);

        void onDelete(View view, int position);

        void onRefuse(View view, int position);

        void onItemClick(View view, int position);
    }
}
