/*
 * Feeds a ListView with business rows, each either a TaskBiz or a LownerConfigInfo, using the
 * item_task_drag layout. For each row, getView queries a database to decide whether to show the
 * "new" label. A TaskBiz is checked through GalleryDao or UserDbManager, and a LownerConfigInfo
 * through its own local config-task database. The delete icon reports the row position to a
 * DragAdapterListener set through setDragAdapterListener; if none is set, taps on it do nothing.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;

import java.util.List;

public class TaskBizDragAdapter extends BaseAdapter{
	/**
	 * The list is held by reference, so callers that change it must notify the adapter themselves.
	 */
	private List<BizRoot>mTaskBizList;
	/**
	 * One error buffer is handed to every database lookup in getView and is not read back here.
	 */
	private StringBuffer strErr = new StringBuffer();
	private DragAdapterListener mDragAdapterListener;
	public TaskBizDragAdapter(List<BizRoot>taskBizList){
		mTaskBizList=taskBizList;
	}
	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Context context=parent.getContext();
		
		DragItemHolder mHolder;
		// View-holder reuse: a view is inflated and tagged only when no recycled one is given.
		// Otherwise the tagged holder is reused, so every text and visibility below must be set
		// again on each call.
		if(convertView==null){
			convertView= LayoutInflater.from(context).inflate(R.layout.item_task_drag,parent,false);
			mHolder=new DragItemHolder(convertView);
			convertView.setTag(mHolder);
		}else{
			mHolder=(DragItemHolder)convertView.getTag();
		}
		
		Object o = mTaskBizList.get(position);
		boolean showNew=false;
		if(o instanceof  TaskBiz){
			TaskBiz taskBiz=(TaskBiz) o;
			// The TaskBiz whose id is "6" takes its flag from GalleryDao.isDczfNotStarted. Every
			// other TaskBiz shows the label when UserDbManager counts more than zero new messages
			// for its id.
			if("6".equals(taskBiz.getId())){
				GalleryDao dao=GalleryDao.getInstance(context.getApplicationContext());
				if(dao.isDczfNotStarted(strErr)){
					showNew=true;
				}else{
					showNew=false;
				}
			}else{
				UserDbManager db=UserDbManager.getInstance(context.getApplicationContext());
				if(db.getNewMessageNumByBizId(taskBiz.getId(),strErr)>0){
					showNew=true;
				}else{
					showNew=false;
				}
			}
			if(showNew){
				mHolder.newText.setVisibility(View.VISIBLE);
	        }else{
	        	mHolder.newText.setVisibility(View.GONE);
	        }
			
			mHolder.nameText.setText(taskBiz.getName());
		}
		else if(o instanceof LownerConfigInfo){
			LownerConfigInfo lownerConfigInfo=(LownerConfigInfo) o;
			boolean hasNewConfigTask=true;
			// Three checks can each clear the flag in turn: no local database path, no config task
			// in that database, or no fields for the first task's table. Only the first
			// ConfigTaskInfo returned is consulted.
			if(TextUtils.isEmpty(lownerConfigInfo.locaDbpath)){
				hasNewConfigTask=false;
			}else{
				ConfigTaskDao configTaskDao=new ConfigTaskHelper(lownerConfigInfo.locaDbpath);
				List<ConfigTaskInfo> configTaskInfos=configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
				if(CollectionUtil.isEmpty(configTaskInfos)){
					hasNewConfigTask=false;
				}else{
					ConfigTaskInfo configTaskInfo=configTaskInfos.get(0);
					List<TaskField> taskFields=configTaskDao.getTaskFieldsByTableName(TaskField.class,configTaskInfo.f_tablename);
					if(CollectionUtil.isEmpty(taskFields)){
						hasNewConfigTask =false;
					}else{
						// Reads the first task's table through a data manager built for that path,
						// table and field list; the outcome sets the flag below.
						List configDatas= ConfigTaskDataManagerFactory.getConfigTaskDataManager(context,lownerConfigInfo.locaDbpath,configTaskInfo.f_tablename,taskFields).selectDatas("select * from "+configTaskInfo.f_tablename+" where f_status  <> 2 ",strErr);
						// only marked as new when no record has a status other than 2
						if(CollectionUtil.isEmpty(configDatas)){
							hasNewConfigTask=true;
						}else{
							hasNewConfigTask=false;
						}
					}
				}
				
			}
			if(hasNewConfigTask){
				mHolder.newText.setVisibility(View.VISIBLE);
	        }else{
	        	mHolder.newText.setVisibility(View.GONE);
	        }
			mHolder.nameText.setText(lownerConfigInfo.configTaskName);
		}

		// A fresh listener is attached on every bind so the captured position matches the row this
		// recycled view now shows.
		mHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDragAdapterListener != null){
					mDragAdapterListener.onDel(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of item_task_drag so findViewById runs once per inflated row rather
	 * than once per bind.
	 */
	class DragItemHolder {
		private TextView nameText;
		private ImageView deleteIcon;
		private ImageView newIcon;
		private TextView newText;

		public DragItemHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.tv_name);
			deleteIcon =(ImageView)view.findViewById(R.id.iv_del);
			newIcon =(ImageView)view.findViewById(R.id.iv_new);
			newText =(TextView)view.findViewById(R.id.tv_new);
		}
	}

	public void setDragAdapterListener(DragAdapterListener listener){
		mDragAdapterListener = listener;
	}

	/**
	 * Callback for the delete icon; it receives the position the row had when it was last bound.
	 */
	public interface DragAdapterListener{
		void onDel(int position);
	}

}
