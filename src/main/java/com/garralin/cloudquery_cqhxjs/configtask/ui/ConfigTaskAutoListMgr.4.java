package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：配置化模板列表-自动化界面管理类
 */
public class ConfigTaskAutoListMgr extends BaseLayout {
	private ViewGroup rootView;

	private LinearLayout lyFilter;
	private LinearLayout lyTitleStatus;
	private ImageView ivLevelStatus;
	private LinearLayout lyContentStatus;
	private TextView tvWdc;
	private TextView tvYdc;
	private TextView tvBcdc;
	private LinearLayout lyTitleStatusTj;
	private ImageView ivLevelStatusTj;
	private LinearLayout lyContentStatusTj;
	private TextView tvWtj;
	private TextView tvYtj;

	private View view_filter_area;  //区域筛选
	private View ly_title_area;
	private TextView tv_filter_area;
	private ImageView iv_level_area;
	private RecyclerView recycler_filter_area;


	private List<View> filterViews = new ArrayList<>();
	private List<String> filterStr = new ArrayList<>();
	private FilterBean mFilterBean;

	private FrameLayout filterFrame;
	private TextView reset;
	private TextView ok;
	private LinearLayout bottomLayout;

	private RecyclerView configFilterRv;

	private List<RegionEntity> regionEntityList = new ArrayList<>();

	private RegionEntity chosenRegion = null;

	private ConfigTaskInfo taskInfo;

	private List<TaskField> taskFields;

	private List<RegionEntity> regionFilterList = new ArrayList<>();

	private ConfigTaskAutoListPresenter presenter;

	private boolean bAreaSysFilter; //true :系统区域分级筛选 false: 不是

	private List<RegionEntity> workAreaList = new ArrayList<>();
	private com.wenld.multitypeadapter.a_2 areaFilterAdapter;

	/**
	 * 刷新列表数据
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored unless this layout is in the stack, so a hidden screen does
			// not reload.
			if (isLayoutInStack()) {
				refreshData();
			}
		}

	}

	/**
	 * 刷新外业提交数据
	 */
	class DataRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isLayoutInStack()) {
				refreshData();
			}
		}

	}

	/**
	 * 刷新bizid 数据
	 */
	class BizIdChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isLayoutInStack()) {
				final String bizId = intent.getStringExtra("bizid");
				// The task is refreshed only when the broadcast bizid equals this task's bizid. A
				// null on either side skips the refresh.
				if(bizId!=null
						&&taskInfo!=null
						&&taskInfo.f_bizid!=null){
					if(taskInfo.f_bizid.equals(bizId)){
						refreshData();
					}
				}
			}
		}

	}

	/**
	 * 配置化模板新消息,刷新列表数据
	 */
	private RefreshReceiver configTaskNewMsgReceiver;

	private void getSysFilterAreaData(){
		if (bAreaSysFilter) {
			tv_filter_area.setText("全部");
			regionFilterList.clear();
			// The list is emptied on the calling thread and refilled by the presenter on a worker
			// thread. Nothing is loaded unless the system area filter is on and the chosen region
			// has a non-empty code.
			if(presenter!= null &&chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
				ThreadUtil.runOnSubThreadS(new Runnable() {
					@Override
					public void run() {
						//获取到相关的列表
						presenter.getRegionFilterList(regionFilterList,chosenRegion.getCode(), taskInfo.f_granularity,workAreaList);
					}
				});
			}
		}
	}

	private TaskField getTaskFieldByName(String name){
		TaskField ff = null;
		if(!TextUtils.isEmpty(name)){
			// Returns the first field whose name matches. Returns null for an empty name or when
			// nothing matches.
			for(TaskField f : taskFields){
				if(name.equals(f.f_fieldname)){
					ff = f;
					break;
				}
			}
		}

		return ff;
	}

	private DataRefreshReceiver mUploadBroadcastReceiver;

	private BizIdChangeReceiver mAddBroadcastReceiver;

	private void initBroadcast() {
		mUploadBroadcastReceiver = new DataRefreshReceiver();
		mContext.registerReceiver(mUploadBroadcastReceiver,
				new IntentFilter("task.uploaded"));

		// The null check means a repeat call registers this receiver only once.
		if (mAddBroadcastReceiver == null) {
			mAddBroadcastReceiver = new BizIdChangeReceiver();
			mContext.registerReceiver(mAddBroadcastReceiver,
					new IntentFilter("task.change"));
		}

		if (configTaskNewMsgReceiver == null) {
			configTaskNewMsgReceiver = new RefreshReceiver();
			mContext.registerReceiver(configTaskNewMsgReceiver,new IntentFilter("new.msg.config"));
		}
	}

	private void initFilterUi() {
		// The lists are cleared first so a repeat init does not add the same views twice.
		filterStr.clear();
		filterViews.clear();
		filterFrame=rootView.findViewById(R.id.filter_frame);

		lyFilter = (LinearLayout) rootView.findViewById(R.id.ly_filter_dczf);
		lyTitleStatus = (LinearLayout) rootView
				.findViewById(R.id.ly_title_dczf_status);
		ivLevelStatus = (ImageView) rootView
				.findViewById(R.id.iv_dczf_level_status);
		lyContentStatus = (LinearLayout) rootView
				.findViewById(R.id.ly_content_dczf_status);
		tvWdc = (TextView) rootView.findViewById(R.id.tv_dczf_wdc);
		tvYdc = (TextView) rootView.findViewById(R.id.tv_dczf_ydc);
		tvBcdc = (TextView) rootView.findViewById(R.id.tv_dczf_bcdc);


		lyTitleStatusTj = (LinearLayout) rootView
				.findViewById(R.id.ly_title_dczf_status_tj);
		ivLevelStatusTj = (ImageView) rootView
				.findViewById(R.id.iv_dczf_level_status_tj);
		lyContentStatusTj = (LinearLayout) rootView
				.findViewById(R.id.ly_content_dczf_status_tj);
		tvWtj = (TextView) rootView.findViewById(R.id.tv_dczf_wtj);
		tvYtj = (TextView) rootView.findViewById(R.id.tv_dczf_ytj);

		bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
		reset=rootView.findViewById(R.id.reset);
		ok=rootView.findViewById(R.id.ok);

		filterViews.add(tvWdc);
		filterViews.add(tvYdc);
		filterViews.add(tvBcdc);
		filterViews.add(tvWtj);
		filterViews.add(tvYtj);
		// A tap only toggles the selected state; the filter is not applied until later.
		for (View view : filterViews) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setSelected(!v.isSelected());
				}
			});
		}

		/*区县*/
		view_filter_area = rootView.findViewById(R.id.view_filter_area);
		ly_title_area = rootView.findViewById(R.id.ly_title_area);
		iv_level_area = (ImageView) rootView
				.findViewById(R.id.iv_level_area);
		recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
		// Region choices are laid out in two columns.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
		recycler_filter_area.setLayoutManager(gridLayoutManager);

		configFilterRv=rootView.findViewById(R.id.filter_config_recyclerview);
		LinearLayoutManager layoutManager0 = new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false);
		configFilterRv.setLayoutManager(layoutManager0);
	}

	private void initLocalRegionEntityList(){
        // Old regions are cleared and the adapter is notified before reloading, so stale areas are
        // not shown.
        if(CollectionUtil.isNotEmpty(regionEntityList)){
			regionEntityList.clear();
		}
		if(areaFilterAdapter!= null)areaFilterAdapter.notifyDataSetChanged();
		getOfflineWorkArea();
		// The chosen region is refreshed only when getRegoinData reports success.
		if (getRegoinData()) {
			refreshChosenRegion();
		}

		if (presenter != null) {
			presenter.initDatas(null,mFilterBean);
		}
	}

	private void initOnlineRegionEntityList(){
		// The online check runs only for an online login with a live network. Otherwise the local
		// regions from initLocalRegionEntityList stand.
		if (mApp.isOnlineLogin()
				&& ConnectUtil
				.isNetworkConnected(mContext)) {
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer result = new StringBuffer();
					List<RegionEntity> allOnlineRegionEntityList = new ArrayList<>();
					boolean bSuc = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,
							allOnlineRegionEntityList, result);
					// If the region request fails, the local work areas and the UI stay as they
					// were.
					if(bSuc) {
						List<String> codesList1 = getStrngListFromRegionList(allOnlineRegionEntityList);
						List<String> codesList2 = getStrngListFromRegionList(workAreaList);
						boolean bChangedToPromot = false;
						// A different count of region codes is treated as a change. With equal
						// counts, a change means some online code is missing locally. For example,
						// online [A,B] against local [A,C] is a change because B is absent.
						// Duplicates are not counted, so [A,A] against [A,B] passes as unchanged.
						if (codesList1.size() != codesList2.size()) {
							bChangedToPromot = true;
						}
						if (bChangedToPromot == false) {
							for (String cc1 : codesList1) {
								boolean bExists = false;
								for (String cc2 : codesList2) {
									if (cc1.equals(cc2)) {
										bExists = true;
										break;
									}
								}
								if (bExists == false) {
									bChangedToPromot = true;
									break;
								}
							}
						}

						if (bChangedToPromot) {
							//变化了,更新离线工区信息,更新界面
							workAreaList.clear();
							workAreaList.addAll(allOnlineRegionEntityList);
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (getRegoinData()) {
										refreshChosenRegion();
									}

									if (presenter != null) {
										presenter.initDatas(null,mFilterBean);
									}
								}
							});
						}
					}
				}
			});
		}
	}
}
