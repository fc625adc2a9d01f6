/*
 * Binds a RecyclerView to a list of GwMessage items, using the same item_message row layout as the
 * list adapter. onCreateViewHolder inflates a row and looks up its views once. onBindViewHolder
 * fills in the title, formatted time, content and new marker, and wires a click that reports the
 * bound position to an optional OnItemClickListener. The list reference is held as given, and a
 * null list yields zero items.
 */
package com.garralin.cloudquery_cqhxjs.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.MessageViewHolder> {
	private List<PubDef.GwMessage> messages = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * This listener is optional and is read at click time, so it can be set before or after rows
	 * are bound.
	 */
	private OnItemClickListener listener;

	public MessageRecyclerAdapter(List<PubDef.GwMessage> messages) {
		this.messages = messages;
	}

	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with attachToRoot false because RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
		MessageViewHolder holder = new MessageViewHolder(v);
		return holder;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onBindViewHolder(MessageViewHolder holder, final int position) {
		holder.titleView.setText(messages.get(position).title);
		long time = StringUtil.getLong(messages.get(position).time);
		holder.timeView.setText(dateFormat.format(new Date(time)));
		// Content is set as is, with no empty check.
		holder.contentView.setText(messages.get(position).content);

		if (messages.get(position).isNew) {
			holder.newIcon.setVisibility(View.VISIBLE);
		} else {
			holder.newIcon.setVisibility(View.INVISIBLE);
		}
		
		// A new click listener is set on each bind so the captured position matches the current
		// item. A row that moves without being rebound still reports the position it was bound at.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onItemClick(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Returns zero for a null list so the RecyclerView binds no rows.
		return messages == null ? 0 : messages.size();
	}

	class MessageViewHolder extends RecyclerView.ViewHolder {
		private ImageView typeIcon;
		private ImageView newIcon;
		private TextView titleView;
		private TextView contentView;
		private TextView timeView;
		private View divider;

		public MessageViewHolder(View view) {
			super(view);
			typeIcon = (ImageView) view.findViewById(R.id.item_message_iv_type);
			newIcon = (ImageView) view.findViewById(R.id.item_message_iv_isnew);
			titleView = (TextView) view.findViewById(R.id.item_message_tv_title);
			contentView = (TextView) view.findViewById(R.id.item_message_tv_content);
			timeView = (TextView) view.findViewById(R.id.item_message_tv_time);
			divider = view.findViewById(R.id.item_message_divider);
		}
	}
	
	/**
	 * Receives the adapter position of a tapped row.
	 */
	public interface OnItemClickListener{
		public void onItemClick(int position);
	}
}
