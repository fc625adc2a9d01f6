/*
 * Binds a list of PubDef.GwMessage items into item_biz_load_layout rows for a RecyclerView. Each
 * row shows the message's time as a formatted date and reflects its isSel flag in the check icon's
 * selected state. A null list counts as zero rows.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskBizLoadAdapter extends RecyclerView.Adapter<TaskBizLoadAdapter.BizLoadHolder>{
	private List<PubDef.GwMessage> messageList;
	/**
	 * Date and time to the second, in the device's default time zone; each adapter instance has
	 * its own formatter.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public TaskBizLoadAdapter(List<PubDef.GwMessage> messageList) {
		this.messageList = messageList;
	}

	@Override
	public int getItemCount() {
		return messageList == null?0:messageList.size();
	}

	@Override
	public void onBindViewHolder(BizLoadHolder holder, int position) {
		PubDef.GwMessage gwMessage = messageList.get(position);
		// The time field is parsed through StringUtil.getLong and used as epoch milliseconds by
		// new Date.
		long time = StringUtil.getLong(gwMessage.time);
		holder.nameText.setText(sdf.format(new Date(time)));
		// Selection is only displayed here; changing isSel and rebinding is left to whoever owns
		// the list.
		holder.checkIcon.setSelected(gwMessage.isSel);
	}

	@Override
	public BizLoadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context mContext = parent.getContext();
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_biz_load_layout,parent,false);
		return new BizLoadHolder(view);
	}


	/**
	 * Holds all six child views of a row; onBindViewHolder fills only the name text and the check
	 * icon.
	 */
	class BizLoadHolder extends RecyclerView.ViewHolder{

		ImageView checkIcon;
		TextView nameText;
		ProgressBar progressBar;
		TextView progressText;
		TextView stateText;
		ImageView operateIcon;

		public BizLoadHolder(View itemView) {
			super(itemView);

			checkIcon = itemView.findViewById(R.id.item_bizload_check);
			nameText = itemView.findViewById(R.id.item_bizload_name);
			progressBar = itemView.findViewById(R.id.item_bizload_pb);
			progressText = itemView.findViewById(R.id.item_bizload_progress_tv);
			stateText = itemView.findViewById(R.id.item_bizload_state_tv);
			operateIcon = itemView.findViewById(R.id.item_bizload_operate_iv);

		}
	}
}
