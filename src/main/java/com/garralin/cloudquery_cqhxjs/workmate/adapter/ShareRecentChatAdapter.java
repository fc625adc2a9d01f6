/*
 * Lists ChatBasic entries as rows with a name, an icon and a choose marker. On each bind the
 * marker's selected state comes from the entry's isChosen(). Whether the marker is shown at all is
 * fixed for each holder by the static ShareActivity.isMultiSelect flag when the holder is built.
 * Click and long-click handlers are attached once per holder and pass only the row view, so a
 * listener must work out the position itself, for example with
 * RecyclerView.getChildAdapterPosition.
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
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;

import java.util.List;

public class ShareRecentChatAdapter extends RecyclerView.Adapter<ShareRecentChatAdapter.ShareRecentChatViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ChatBasic> list;

    private OnItemClickListener mItemClickListener;

    public ShareRecentChatAdapter(Context mContext, List<ChatBasic> list) {
        this.mContext = mContext;
        this.mInflater=LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list!=null? list.size():0;
    }

    @Override
    public void onBindViewHolder(ShareRecentChatViewHolder holder, int position) {
        holder.nameText.setText(list.get(position).getName());
        // The selected flag is set in both branches because holders are recycled between rows.
        if(list.get(position).isChosen()){
            holder.chooseIcon.setSelected(true);
        }else {
            holder.chooseIcon.setSelected(false);
        }
        // Type 2 entries get the fixed group icon. Type 1 entries load their icon URL as a circle,
        // with the person icon as placeholder and error image.
        if (list.get(position).getType() == 2) {
            Glide.with(mContext).load(R.mipmap.icon_work_group).into(holder.icon);
        }else if (list.get(position).getType() == 1) {
            Glide.with(mContext).load(list.get(position).getIconUrl())
                    .apply(new RequestOptions().transform(new CircleCropTransformation()).placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                    .into(holder.icon);
        }
    }

    @Override
    public ShareRecentChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.item_create_group_chose_child,parent,false);
        ShareRecentChatViewHolder holder= new ShareRecentChatViewHolder(view);
        // Handlers installed here exist once per holder and stay valid for whatever row the holder
        // is later bound to. That is why no position is passed to the callbacks.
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
                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            }
        });
        return holder;
    }

    class ShareRecentChatViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        ImageView icon;
        ImageView chooseIcon;

        public ShareRecentChatViewHolder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(R.id.iv);
            nameText=itemView.findViewById(R.id.tv_name);
            chooseIcon=itemView.findViewById(R.id.iv_chose);
            // The flag is read once per holder. Holders created while isMultiSelect is false keep
            // the marker hidden, and onBindViewHolder never changes its visibility, so the flag
            // has to be set before the list is first laid out.
            if (!ShareActivity.isMultiSelect){
                chooseIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener=listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View v);
    }

    /**
     * Replaces the list reference and rebinds all rows. Existing holders keep the marker
     * visibility they were built with.
     */
    public void updateData(List<ChatBasic> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
