/*
 * Lays out TaskBiz names as item_task_horizontal_layout rows in a RecyclerView and reports the
 * position of a tapped row to an OnItemClickListener. The list field is public, so callers may
 * replace or edit it, but they must then notify the adapter.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.List;

public class TaskHAdapter extends RecyclerView.Adapter<TaskHAdapter.HorizontalHolder>{

	public List<TaskBiz> bizList;
	private OnItemClickListener mOnItemClickListener;
	public TaskHAdapter(List<TaskBiz> bizList) {
		this.bizList = bizList;
	}

	@Override
	public int getItemCount() {
		return bizList==null?0:bizList.size();
	}


	@Override
	public void onBindViewHolder(HorizontalHolder holder, final int position) {
		TaskBiz taskBiz = bizList.get(position);
		// A null name shows as empty text through the "" fallback passed to StringUtil.getString.
		holder.titleText.setText(StringUtil.getString(taskBiz.getName(),""));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after binding still receives
				// taps.
				if(mOnItemClickListener!=null){
					mOnItemClickListener.onItemClick(position);
				}

			}
		});
	}


	@Override
	public HorizontalHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_horizontal_layout,parent,false);
		return new HorizontalHolder(itemView);

	}

	class HorizontalHolder extends RecyclerView.ViewHolder{
		ImageView iconView;
		TextView titleText;
		public HorizontalHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.item_task_horizontal_iv);
			titleText = (TextView) itemView.findViewById(R.id.item_task_horizontal_tv);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		this.mOnItemClickListener = listener;
	}

	/**
	 * Receives the adapter position captured when the tapped row was bound.
	 */
	public interface OnItemClickListener{
		void onItemClick(int position);
	}
}
