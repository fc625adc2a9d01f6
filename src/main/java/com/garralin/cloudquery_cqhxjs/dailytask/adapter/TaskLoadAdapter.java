/*
 * Lists business rows, either TaskBiz or LownerConfigInfo, as item_task_load cards with a name, a
 * last-update date and a sync button. All user actions go to one OnItemClickListener. The sync
 * button reports onItemClick, and a long press asks for confirmation in a MessageDialog2 before
 * reporting onLongItemClick. Tapping a TaskBiz of type 1 expands or collapses a nested list of
 * TaskPrj entries loaded from GalleryDao, whose taps report onChildItemClick. The Context those
 * handlers use is captured in onCreateViewHolder, so rows must be created before any click is
 * handled.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskLoadAdapter extends RecyclerView.Adapter<TaskLoadAdapter.TaskLoadHolder> {

	private List<BizRoot> bizList;
	/**
	 * Static and shared by every instance; it formats load times as year, month and day only.
	 */
	private static final  SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Receives the error text from GalleryDao.loadYbrwPrjs, which is shown in a toast when loading
	 * fails.
	 */
	private  StringBuffer strErr = new StringBuffer();
	private Context mContext;


	public TaskLoadAdapter(List<BizRoot> bizList) {
		this.bizList = bizList;
	}

	@Override
	public int getItemCount() {
		return bizList == null?0:bizList.size();
	}

	@Override
	public void onBindViewHolder(final TaskLoadHolder holder, final int position) {

		if(bizList.get(position) instanceof TaskBiz){
			TaskBiz taskBiz = (TaskBiz) bizList.get(position);
			
			holder.bizNameText.setText(StringUtil.getString(taskBiz.getName(),""));
			// A stored time of 0, or the default 0 that StringUtil.getLong is given, shows the
			// placeholder text instead of a date.
			long loadTime = StringUtil.getLong(taskBiz.getLoadtime(),0);
			if(loadTime>0){
				holder.lastUpdateText.setText("最新更新时间："+sdf.format(new Date(loadTime)));
			}else{
				holder.lastUpdateText.setText("最新更新时间：暂无");
			}
			holder.noneText.setVisibility(View.GONE);
			holder.syncButton.setVisibility(View.VISIBLE);

		}else if(bizList.get(position) instanceof LownerConfigInfo){
			LownerConfigInfo lownerConfigInfo=(LownerConfigInfo) bizList.get(position);
			holder.bizNameText.setText(StringUtil.getString(lownerConfigInfo.configTaskName,""));
			long loadTime = lownerConfigInfo.loadtime;
			if(loadTime>0){
				holder.lastUpdateText.setText("最新更新时间："+sdf.format(new Date(loadTime)));
			}else{
				holder.lastUpdateText.setText("最新更新时间：暂无");
			}
			// Mode 2 counts totolTuben and any other mode counts myTuban. A count of zero swaps
			// the sync button for the none text, so mode 1 with myTuban 0 hides the button even if
			// totolTuben is 30.
			int totalCount=lownerConfigInfo.mode==2?lownerConfigInfo.totolTuben:lownerConfigInfo.myTuban;
			if(totalCount==0){
				holder.noneText.setVisibility(View.VISIBLE);
				holder.syncButton.setVisibility(View.GONE);
			}else{
				holder.noneText.setVisibility(View.GONE);
				holder.syncButton.setVisibility(View.VISIBLE);

			}
		}


		// Reset on every bind, so a recycled row always starts collapsed and with the same button
		// label, whatever it showed before.
		holder.syncButton.setText("全量同步");
		holder.childRecycler.setVisibility(View.GONE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bizList.get(position) instanceof TaskBiz){
					final TaskBiz taskBiz = (TaskBiz) bizList.get(position);
					// Only TaskBiz rows of type 1 expand; other TaskBiz types and config rows
					// ignore a plain tap.
					if(taskBiz.getType()==1){
						if(holder.childRecycler.getVisibility()==View.GONE){
							final List<TaskPrj> prjList = new ArrayList<>();
							// Projects are reloaded on each expand. A new layout manager and a new
							// TaskLoadSecondAdapter then replace any previous ones on the nested
							// list.
							if(GalleryDao.getInstance(mContext.getApplicationContext()).loadYbrwPrjs(prjList,strErr)){
								if(prjList.size()>0){
									holder.childRecycler.setVisibility(View.VISIBLE);
									holder.childRecycler.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
									TaskLoadSecondAdapter adapter = new TaskLoadSecondAdapter(taskBiz,prjList);
									adapter.setOnItemClickListener(new TaskLoadSecondAdapter.OnItemClickListener() {
										@Override
										public void onItemClick(int pos) {
											if(mOnItemClickListener!=null){
												// prjList is final and captured, so pos indexes the
												// same list the child adapter was built with.
												mOnItemClickListener.onChildItemClick(taskBiz,prjList.get(pos));
											}
										}
									});
									holder.childRecycler.setAdapter(adapter);
								}else{
									ToastUtil.showMsgInCenterLong(mContext,"本地数据库中无其他任务");
								}
							}else {
								ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
							}
						}else{
							holder.childRecycler.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				//弹出Dialog
				final MessageDialog2 messageDialog = new MessageDialog2(mContext,null, "是否同步已提交图斑的状态？" , 2);
				messageDialog.setListener(new MessageDialog2.OnMessageListener() {
					@Override
					public void onPositive(MessageDialog2 dialog) {
						messageDialog.dismiss();
						if(mOnItemClickListener!=null){
							mOnItemClickListener.onLongItemClick(position);
						}
					}

					@Override
					public void onNegative(MessageDialog2 dialog) {
						dialog.dismiss();
					}

				});
				messageDialog.show();
				messageDialog.setSize(0.85, 0.22);
				// Returning true consumes the long press, so no normal click follows on release
				// and the child list of a type-1 row is left as it is.
				return true;
			}
		});

		// Only the button reports onItemClick; a tap elsewhere on the row goes to the expand logic
		// above.
		holder.syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener!=null){
					mOnItemClickListener.onItemClick(position);
				}
			}
		});
	}


	@Override
	public TaskLoadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context mContext = parent.getContext();
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_load,parent,false);
		// This assignment gives the click and long-click handlers their Context. The local of the
		// same name above is used only for the inflate call.
		this.mContext = parent.getContext();
		return new TaskLoadHolder(view);
	}

	class TaskLoadHolder extends RecyclerView.ViewHolder{

		private TextView bizNameText;
		private TextView lastUpdateText;
		private TextView updateText;
		private TextView syncButton;
		private TextView noneText;
		/**
		 * Filled only when a type 1 row is expanded by a tap; each bind hides it again.
		 */
		private RecyclerView childRecycler;
		public TaskLoadHolder(View view) {
			super(view);
			bizNameText = (TextView) view.findViewById(R.id.item_taskload_bizName);
			lastUpdateText = (TextView) view.findViewById(R.id.item_taskload_lastUpdateTime);
			updateText = (TextView) view.findViewById(R.id.item_taskload_update);
			syncButton = (TextView) view.findViewById(R.id.item_taskload_btn);
			noneText = (TextView) view.findViewById(R.id.item_task_none);
			childRecycler = (RecyclerView) view.findViewById(R.id.recycler_child);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		this.mOnItemClickListener = listener;
	}

	public interface OnItemClickListener{
		void onItemClick(int position);
		void onLongItemClick(int position);
		void onChildItemClick(TaskBiz taskBiz,TaskPrj prj);

	}

	/**
	 * Replaces the list reference and rebinds every row, which also collapses any expanded child
	 * lists, since each bind hides them.
	 */
	public void updateData(List<BizRoot> bizRoots){
		this.bizList = bizRoots;
		notifyDataSetChanged();
	}

}
