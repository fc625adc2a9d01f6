/*
 * Feeds a RecyclerView of chat rows from a list of ChatBasic entries. Each row shows a name, the
 * content and time of the entry's last ChatMessage, a count badge and an icon. onCreateViewHolder
 * inflates the swipe row layout, and the view holder finds its child views once. onBindViewHolder
 * fills those views from the entry at that position and attaches click, long-click and delete
 * handlers. The handlers pass the position to the single OnItemClickListener set through
 * setOnItemClickListener, and updateData swaps in a new list and redraws every row.
 */
package com.garralin.cloudquery_cqhxjs.workmate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;

import java.util.List;

public class InstantMsgAdapter extends RecyclerView.Adapter<InstantMsgAdapter.InstantMsgViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so the adapter reads the caller's list directly and changes
     * to it appear only after updateData or another notify call.
     */
    private List<ChatBasic> msgList;

    private OnItemClickListener mItemClickListener;

    public InstantMsgAdapter(Context context, List<ChatBasic> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        msgList = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a row and never
        // reads the null list.
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final InstantMsgViewHolder holder, final int position) {
        ChatBasic chatBasic=msgList.get(position);
        ChatMessage firmMsg=chatBasic.getLastChatMessage();
        // The count is capped for display, so a count of 150 is shown as "99". Zero or a negative
        // count hides both badges.
        int red=chatBasic.getRedNum();
        if (red>0){
            if (red>99){
                red=99;
            }
            // Only one of the two badge views is visible at a time. A getIsIgnoreNotify() value of
            // 2 sends the count to ignoreNum, and any other value sends it to num. Both
            // visibilities are set on every bind because holders are reused between rows.
            if (chatBasic.getIsIgnoreNotify()!=2){
                holder.num.setVisibility(View.VISIBLE);
                holder.ignoreNum.setVisibility(View.GONE);
                holder.num.setText(red+"");
            }else {
                holder.num.setVisibility(View.GONE);
                holder.ignoreNum.setVisibility(View.VISIBLE);
                holder.ignoreNum.setText(red+"");
            }
        }else {
            holder.num.setVisibility(View.GONE);
            holder.ignoreNum.setVisibility(View.GONE);
        }

        holder.name.setText(chatBasic.getName());
        // A single space is written when there is no last message or its content is empty. The
        // time below does the same when it is null or 0.
        if (firmMsg!=null&&!TextUtils.isEmpty(firmMsg.getContent())){
            holder.content.setText(firmMsg.getContent());
        }else {
            holder.content.setText(" ");
        }
        if (firmMsg!=null&& firmMsg.getTime()!=null&&firmMsg.getTime()!=0){
            // TimeUtil.getDateToString2 formats the numeric time value, and only non-null,
            // non-zero values reach it.
            holder.time.setText(TimeUtil.getDateToString2(firmMsg.getTime()));
        }else {
            holder.time.setText(" ");
        }

        // A non-zero top time marks the row as selected, so state-based drawables in the row
        // layout can react to it. The flag is reset in the else branch because a reused holder may
        // still carry it.
        if(chatBasic.getTopTime()!=0){
            holder.itemView.setSelected(true);
        }else {
            holder.itemView.setSelected(false);
        }

        // Type 2 shows a fixed bundled icon. Type 1 loads the entry's icon URL cropped to a
        // circle, and uses the default person icon while loading, on failure, or when the URL is
        // empty.
        if (chatBasic.getType()==2) {
            Glide.with(mContext).load(R.mipmap.icon_work_group).into(holder.icon);
        }else if (chatBasic.getType()==1) {
            if (!TextUtils.isEmpty(chatBasic.getIconUrl())) {
                Glide.with(mContext).load(chatBasic.getIconUrl())
                        .apply(new RequestOptions().transform(new CircleCropTransformation())
                                .placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                        .into(holder.icon);
            } else {
                holder.icon.setImageResource(R.mipmap.icon_person_enabled);
            }
        }
        // Handlers are created again on every bind, so each one holds the position passed to this
        // call.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        //删除事务
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the row layout's root to be a SwipeMenuLayout. The menu is
                // closed before the delete callback, so the row's swipe menu is already shut when
                // the listener runs.
                SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
                itemView.closeMenu();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemDelete(v, position);
                }
            }
        });
    }

    @Override
    public InstantMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.swipe_recycler_item_workmate_msg, parent, false);
        return new InstantMsgViewHolder(view);
    }


    /**
     * Looks up each child view once when the row is inflated, so binding does no view searches.
     */
    class InstantMsgViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView newMark;
        TextView name;
        TextView content;
        TextView time;
        TextView num;
        TextView ignoreNum;
        View deleteButton;
        View itemLayout;

        public InstantMsgViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_msg_icon);
            newMark = itemView.findViewById(R.id.iv_msg_new);
            name = itemView.findViewById(R.id.tv_msg_name);
            content = itemView.findViewById(R.id.tv_msg_content);
            time = itemView.findViewById(R.id.tv_msg_time);
            num = itemView.findViewById(R.id.tv_msg_num);
            ignoreNum = itemView.findViewById(R.id.tv_msg_num_ignore);
            deleteButton = itemView.findViewById(R.id.item_msg_delete);
            itemLayout = itemView.findViewById(R.id.ly_item_workmate_msg);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Each callback receives the tapped view and the position that was bound into the row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);

        void onItemLongClick(View view, int postion);

        void onItemDelete(View view, int postion);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, which rebinds every visible row.
     * Passing null gives an empty list.
     */
    public void updateData(List<ChatBasic> list) {
        msgList = list;
        notifyDataSetChanged();
    }

}
