/*
 * Shows business rows, either TaskBiz or LownerConfigInfo, by name only, reusing the
 * item_task_drag layout of the drag list. getView hides the new label, new icon and delete icon on
 * every bind. As a result, the rows carry no badges and offer no delete action.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;

import java.util.List;

public class TaskBizSelectAdapter extends BaseAdapter{

	private List<BizRoot>mTaskBizList;
	private StringBuffer strErr = new StringBuffer();
	public TaskBizSelectAdapter(List<BizRoot>taskBizList){
		mTaskBizList=taskBizList;
	}
	@Override
	public int getCount() {
		// The list must not be null; unlike the RecyclerView adapters here, no null check is made.
		return mTaskBizList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTaskBizList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context=parent.getContext();
		
		BizSelectHolder mHolder;
		if(convertView==null){
			convertView= LayoutInflater.from(context).inflate(R.layout.item_task_drag,parent,false);
			mHolder=new BizSelectHolder(convertView);
			convertView.setTag(mHolder);
		}else{
			mHolder=(BizSelectHolder)convertView.getTag();
		}
		// These views are hidden before the row is named, so the shared layout never shows its
		// badge or delete icon here, whether the view is fresh or recycled.
		mHolder.newText.setVisibility(View.GONE);
		mHolder.newIcon.setVisibility(View.GONE);
		mHolder.deleteIcon.setVisibility(View.GONE);
		Object o = mTaskBizList.get(position);
		// A row of any other type keeps the name the recycled view last held.
		if(o instanceof  TaskBiz){
			TaskBiz taskBiz=(TaskBiz) o;
			mHolder.nameText.setText(taskBiz.getName());
		}
		else if(o instanceof LownerConfigInfo){
			LownerConfigInfo lownerConfigInfo=(LownerConfigInfo) o;
			mHolder.nameText.setText(lownerConfigInfo.configTaskName);
		}

		return convertView;
	}


	/**
	 * Looks up the same layout ids as the drag adapter's holder, since both inflate
	 * item_task_drag.
	 */
	class BizSelectHolder {
		private TextView nameText;
		private ImageView deleteIcon;
		private ImageView newIcon;
		private TextView newText;

		public BizSelectHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.tv_name);
			deleteIcon =(ImageView)view.findViewById(R.id.iv_del);
			newIcon =(ImageView)view.findViewById(R.id.iv_new);
			newText =(TextView)view.findViewById(R.id.tv_new);
		}
	}
}
