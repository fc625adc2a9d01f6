/*
 * Feeds a ListView-style widget with rows built from a list of GwMessage items, using one
 * item_message layout per row. getView recycles rows through an ItemViewHolder stored in each
 * view's tag. It then fills in the title, the formatted time, the content, a new-message marker
 * and a type icon from the message at that position. setMessages swaps the backing list and tells
 * the widget to redraw.
 */
package com.garralin.cloudquery_cqhxjs.message.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this initial list, so the adapter reads the caller's list directly,
	 * and a null argument makes getCount throw.
	 */
	private List<PubDef.GwMessage> messages = new ArrayList<PubDef.GwMessage>();
	/**
	 * One instance formats the time for every row, in the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public MessageListAdapter(List<PubDef.GwMessage> messages) {
		this.messages = messages;
	}
	
	/**
	 * Keeps a reference to the new list and calls notifyDataSetChanged so the visible rows are
	 * rebuilt from it.
	 */
	public void setMessages(List<PubDef.GwMessage> messages){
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
		// Ids are plain positions, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ItemViewHolder holder;
		// A fresh row inflates the layout and caches its child lookups in the tag. A recycled row
		// reuses the cached holder, so every field below must be set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(messages.get(position).title);
		// Date reads the parsed value as epoch milliseconds.
		long time = StringUtil.getLong(messages.get(position).time);
		holder.timeView.setText(dateFormat.format(new Date(time)));
		// Null or empty content shows a blank line rather than text left over from a recycled row.
		if(TextUtils.isEmpty(messages.get(position).content)){
			holder.contentView.setText("");
		}else{
			holder.contentView.setText(messages.get(position).content);
		}
		
		if(messages.get(position).isNew){
			holder.newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.newIcon.setVisibility(View.INVISIBLE);
		}
		
		// Any other type value leaves typeIcon showing whatever the layout or an earlier bind set.
		switch (messages.get(position).type) {
		case 4://单推
			holder.typeIcon.setImageResource(R.drawable.icon_message_single);
			break;

		case 1://群推
			holder.typeIcon.setImageResource(R.drawable.icon_message_mass);
			break;
		}
		
		return convertView;
	}
	
	class ItemViewHolder{
		private ImageView typeIcon;
		private ImageView newIcon;
		private TextView titleView;
		private TextView contentView;
		private TextView timeView;
		private View divider;
		
		public ItemViewHolder(View view) {
			typeIcon = (ImageView)view.findViewById(R.id.item_message_iv_type);
			newIcon = (ImageView)view.findViewById(R.id.item_message_iv_isnew);
			titleView = (TextView)view.findViewById(R.id.item_message_tv_title);
			contentView = (TextView)view.findViewById(R.id.item_message_tv_content);
			timeView = (TextView)view.findViewById(R.id.item_message_tv_time);
			divider = view.findViewById(R.id.item_message_divider);
		}
	}
}
