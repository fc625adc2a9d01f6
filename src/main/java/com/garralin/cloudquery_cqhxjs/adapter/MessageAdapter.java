/*
 * Backs a ListView of messages, filling each recycled row with title, time, content, a new-message
 * marker, a type icon and a divider. The message list is held by reference, and setMessages swaps
 * it and redraws. Row views are found once and kept in a holder stored in the row's tag, so
 * recycled rows skip the lookups.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private List<PubDef.GwMessage> messages = new ArrayList<>();

    public MessageAdapter(List<PubDef.GwMessage> messages) {
        this.messages = messages;
    }

    /**
     * Replaces the list and redraws at once. The new list must not be null, because getCount calls
     * size() on it.
     */
    public void setMessages(List<PubDef.GwMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        holder.titleView.setText(messages.get(position).title);
        holder.timeView.setText(messages.get(position).time);
        holder.contentView.setText(messages.get(position).content);
        // INVISIBLE keeps the marker's space, so the row's other views stay in the same place
        // whether or not a message is new.
        if (messages.get(position).isNew) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.INVISIBLE);
        }
        // Type 1 shows the mass icon; every other type the single icon, as the row's layout does.
        switch (messages.get(position).type) {
            case 1:
                holder.typeIcon.setImageResource(R.drawable.icon_message_mass);
                break;
            // Listing 4 beside default does not change the result: it reaches the same branch.
            case 4:
            default:
                holder.typeIcon.setImageResource(R.drawable.icon_message_single);
                break;
        }
        // Example: with 5 messages, rows 0 to 3 show the divider and row 4 hides it with GONE.
        // Both branches are needed because a recycled row may carry either state.
        if (position != messages.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's child views so getView does not search the layout each time a row is reused.
     */
    class MessageViewHolder {

        private ImageView typeIcon;
        private ImageView newIcon;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private View divider;

        public MessageViewHolder(View itemView) {
            typeIcon = itemView.findViewById(R.id.item_message_iv_type);
            newIcon = itemView.findViewById(R.id.item_message_iv_isnew);
            titleView = itemView.findViewById(R.id.item_message_tv_title);
            contentView = itemView.findViewById(R.id.item_message_tv_content);
            timeView = itemView.findViewById(R.id.item_message_tv_time);
            divider = itemView.findViewById(R.id.item_message_divider);
        }
    }
}
