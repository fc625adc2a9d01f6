/*
 * Shows GwMessage entries as rows with an icon, title, content and time, read straight from the
 * message's public fields. onBindViewHolder picks one of two bundled notice icons by isNew and
 * copies the text fields. Click and long-click handlers are attached once per holder in
 * onCreateViewHolder and pass only the row view to the OnItemClickListener. updateData swaps the
 * list and redraws all rows.
 */
package com.garralin.cloudquery_cqhxjs.workmate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.workmate.bean.GwMessage;

import java.util.List;

public class WorkmateMsgAdapter extends RecyclerView.Adapter<WorkmateMsgAdapter.WorkmateMsgViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<GwMessage> msgList;

    private WorkmateMsgAdapter.OnItemClickListener mItemClickListener;

    public WorkmateMsgAdapter(Context context, List<GwMessage> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        msgList = list;
    }

    @Override
    public int getItemCount() {
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public void onBindViewHolder(WorkmateMsgAdapter.WorkmateMsgViewHolder holder, int position) {
        GwMessage gwMessage = msgList.get(position);
        // Both branches load an icon, so a recycled holder never keeps the icon of the row it
        // showed before. A message with isNew true gets icon_notice2, and any other gets
        // icon_notice1.
        if (gwMessage.isNew){
            Glide.with(mContext).load(R.mipmap.icon_notice2).into(holder.icon);
        }else {
            Glide.with(mContext).load(R.mipmap.icon_notice1).into(holder.icon);
        }
        // Title, content and time go to setText as they are, with no formatting or empty check
        // here.
        holder.titleText.setText(gwMessage.title);
        holder.contentText.setText(gwMessage.content);
        holder.timeText.setText(gwMessage.time);
    }

    @Override
    public WorkmateMsgAdapter.WorkmateMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_workmate_msg, parent, false);
        WorkmateMsgAdapter.WorkmateMsgViewHolder holder = new WorkmateMsgAdapter.WorkmateMsgViewHolder(view);
        // Handlers are set once per holder rather than on each bind, so the callbacks carry no
        // position. A listener can map the view back to a row with
        // RecyclerView.getChildAdapterPosition.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(v);
                }
                // Returning true stops the long press from also producing a click.
                return true;
            }
        });
        return holder;
    }


    /**
     * Holds the four child views, found once when the row layout is inflated.
     */
    class WorkmateMsgViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleText;
        TextView contentText;
        TextView timeText;

        public WorkmateMsgViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_msg_icon);
            titleText = itemView.findViewById(R.id.tv_msg_name);
            contentText = itemView.findViewById(R.id.tv_msg_content);
            timeText = itemView.findViewById(R.id.tv_msg_time);
        }
    }

    public void setOnItemClickListener(WorkmateMsgAdapter.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View v);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row is bound
     * again. A null list shows no rows.
     */
    public void updateData(List<GwMessage> list) {
        msgList = list;
        notifyDataSetChanged();
    }
}
