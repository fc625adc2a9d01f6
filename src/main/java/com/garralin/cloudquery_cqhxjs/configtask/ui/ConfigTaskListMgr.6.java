package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.d.f;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ConfigTaskListMgr extends BaseLayout
{
	private class WorkAreaCheckTask implements Runnable
	{
		@Override
		public void run()
		{
			recheckWorkArea();
			// Reposts itself every 30 seconds even when the check returns early, so checking
			// continues until the callback is removed from mHandler.
			mHandler.postDelayed(this, 30 * 1000);
		}
	}
	
	private RegionEntity chosenRegion;
	private MessageDialog2 reqAreaDlg;
	private void recheckWorkArea()
	{
		// Each guard below skips this round silently; the next round retries.
		if(taskInfo == null)
			return;
		// Tasks whose remark is "dcwy" are never checked against the location.
		if("dcwy".equals(taskInfo.f_remark))
			return;
		
		if (!mApp.isOnlineLogin())
			return;

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			return;
		}
		
		// While the apply dialog is open, no new check starts, so prompts cannot stack.
		if(reqAreaDlg != null && reqAreaDlg.isShowing())
			return;
		
		if(!isVisible())
			return;
		
		LocationOverlay locOverlay = mApp.getMyLocationOverlay();
		if(locOverlay == null)
			return;
		
		GeoPoint gp = locOverlay.getGeoPoint();
		// A latitude or longitude of exactly 0 is treated as no location fix yet.
		if(gp == null || gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0)
			return;
		
		// Converts to GCJ-02 only when the app runs in that coordinate system, so the point
		// matches the region data.
		if (mApp.is_gcj02) {
			gp = GCJ02Util.gps84ToGcj02Geo(gp);
		}
		
		final PubDef.GwPoint gwPoint = PubDef.GeoPointToGwPoint(gp);
		
		ThreadUtil.runOnSubThreadC(new Runnable()
		{
            @Override
            public void run()
            {
                StringBuffer strbErr = new StringBuffer();
                // The area lookup runs on a worker thread; only the UI update is posted back.
                final RegionEntity chkRe = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid,gwPoint.dLon,gwPoint.dLat,strbErr);
                if(chkRe == null)
                    return;
                
                // Each area code is handled at most once for this instance. Its code is recorded
                // before the UI step, so a declined prompt or an invisible layout still marks the
                // area as done.
                if(TextUtils.isEmpty(chkRe.getCode()) || areaHasChecked.contains(chkRe.getCode()))
                    return;
                
                areaHasChecked.add(chkRe.getCode());
                
                ThreadUtil.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {	
                    	if(!isVisible())
                    		return;
                    	
                        if(chkRe.hasPermission() == 1)
                        {
                            // Switches automatically only for tasks with granularity 3, and only
                            // when the area differs from the current choice.
                            if (taskInfo.f_granularity==3 && (chosenRegion == null || !chkRe.getCode().equals(chosenRegion.getCode())))
							{
								chosenRegion = chkRe;
                                // This may replace chosenRegion with the matching tree node, the
                                // first leaf as a default, or null when the region list is empty.
                                // The code below therefore rechecks for null, and the toast shows
                                // whatever area was settled on.
                                refreshChosenRegion();
                                if(chosenRegion != null)
                                {
                                    if (presenter != null)
                                    {
										presenter.initDatas(null, mFilterBean);
                                    }
                                    SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(),
                                    taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
                                    //保存选中的区域
									LownerConfigInfo lci = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
									lci.workArea = chosenRegion.getName();
									lci.areaCode = chosenRegion.getCode();
									AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lci);
									String name = chosenRegion.getName();
									tv_chosen_area.setText(name);
									
                                    ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【"+chosenRegion.getName()+"】");
                                }
                            }
                        }
                        else if(chkRe.hasPermission() == 0)
                        {
							// The apply prompt is only for BYSXZ tasks. The business code decides
							// when it is set; otherwise the table name is searched for "bysxz".
							boolean needWjswXzTip = false;
							if (TextUtils.isEmpty(taskInfo.f_busicode)) {
								needWjswXzTip = taskInfo.f_tablename.contains("bysxz");
							} else {
								needWjswXzTip = "BYSXZ".equals(taskInfo.f_busicode);
							}
							
                        	if(needWjswXzTip 
                        			&& (reqAreaDlg == null || !reqAreaDlg.isShowing()))
                        	{
                        		reqAreaDlg = new MessageDialog2(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + chkRe.getName() + "】 ", 5);
                        		reqAreaDlg.setListener(new MessageDialog2.OnMessageListener()
	                 			{
	                 				
	                 				@Override
	                 				public void onPositive(MessageDialog2 dlg)
	                 				{
	                 					dlg.dismiss();
	                 					
										ThreadUtil.runOnSubThreadC(new Runnable()
										{
			                                @Override
			                                public void run()
			                                {
											// The apply request runs off the UI thread.
											mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, chkRe.getCode(), strErr);
			                                }
										});
	                 				}
	                 				
	                 				@Override
	                 				public void onNegative(MessageDialog2 dlg)
	                 				{
	                 					dlg.dismiss();
	                 				}
	                 			});
                        		reqAreaDlg.setButtonTexts("否", "是");
                        		reqAreaDlg.show();
                        		// Size is set after show().
                        		reqAreaDlg.setSize(0.91, 0.28);
                        	}
                        }
                        
                    }
                });
            }
        });
	}
	
	private com.wenld.multitypeadapter.a_2 adapter;
	private ConfigTaskInfo taskInfo;
	private ConfigTaskListPresenter presenter;
	private FilterBean mFilterBean;
	private PopupWindow popupWindow;
	private TextView tvFilter;
	private TextView tv_chosen_area;
	private TextView tv_filter_num;
	private List<ConfigTaskTuban> tuben = new ArrayList<>();
	
	private com.wenld.multitypeadapter.a_2 areaFilterAdapter;
	private RecyclerView recycler_filter_area1;
	private List<RegionEntity> regionEntityList = new ArrayList<>();
	
	private Handler mHandler = new Handler();
	// 检测过的作业区
	private Set<String> areaHasChecked = new ArraySet<>();
	
	private StringBuffer strErr;

	/**
	 * 刷新工作区信息
	 */
	private void refreshChosenRegion()
	{
		// An empty tree clears the stored choice in both places: the per-user preference, keyed by
		// bizid, and the lower config record.
		if (CollectionUtil.isEmpty(regionEntityList))
		{
			chosenRegion = null;
			SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" +mApp.getUserID(),
					taskInfo.f_bizid, "");

			LownerConfigInfo lci = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
			lci.workArea = "";
			lci.areaCode = "";
			AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lci);

			tv_chosen_area.setText("无");

			if (areaFilterAdapter != null)
			{
				areaFilterAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			boolean hasChecked = false;
			// A saved choice is only matched when it has both a code and a name. Only third-level
			// nodes can match. chosenRegion is swapped for the tree's own instance, and its two
			// ancestors are marked chosen so the list can show the path.
			if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName()))
			{
				for (RegionEntity re : regionEntityList)
				{
					re.setChosen(false);
					if (!CollectionUtil.isEmpty(re.getRegionEntityList()))
					{
						for (RegionEntity re1 : re.getRegionEntityList())
						{
							re1.setChosen(false);
							if (!CollectionUtil.isEmpty(re1.getRegionEntityList()))
							{
								for (RegionEntity re2 : re1.getRegionEntityList())
								{
									re2.setChosen(false);
									if (chosenRegion.getCode().equals(re2.getCode()))
									{
										chosenRegion = re2;
										re2.setChosen(true);
										re1.setChosen(true);
										re.setChosen(true);

										hasChecked = true;
									}
								}
							}
						}
					}
				}
			}
			// 选择默认区域
			if (!hasChecked)
			{
				// 找到第一个末级区域，作为默认区域
				if (CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList()) && CollectionUtil
						.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList()))
				{
					regionEntityList.get(0).setChosen(true);
					regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
					regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
					chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
				}
			}
			if (chosenRegion != null)
			{
				SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid,
						com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
				//保存选中的区域
				LownerConfigInfo lci = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
				lci.workArea = chosenRegion.getName();
				lci.areaCode = chosenRegion.getCode();
				AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lci);
				String name = chosenRegion.getName();
				tv_chosen_area.setText(name);

			}
			else
			{
				tv_chosen_area.setText("无");
			}
			refreshTaskNum();
			getSysFilterAreaData();
			refreshFilterRecycler();
		}
	}

	private void refreshFilterRecycler()
	{
		// The adapter is rebuilt only while the filter list is visible, so a hidden list keeps its
		// old adapter.
		if (recycler_filter_area1 != null && recycler_filter_area1.getVisibility()==View.VISIBLE)
		{
			areaFilterAdapter = new com.wenld.multitypeadapter.a_2(mContext, RegionEntity.class, R.layout.item_multi_work_area)
			{
				@Override
				protected void convert(com.wenld.multitypeadapter.a.e holder, Object item, int position)
				{
					bindRegionItem(holder, (RegionEntity) item, position);
				}

				protected void bindRegionItem(com.wenld.multitypeadapter.a.e holder, RegionEntity re, int position)
				{
					View ly_parent_title = holder.a(R.id.ly_parent_title);
					TextView tv_parent_name = (TextView) holder.a(R.id.tv_parent_name);
					tv_parent_name.setText(String.valueOf(re.getName()));
					ImageView iv_parent_level = (ImageView) holder.a(R.id.iv_parent_level);
					iv_parent_level.setImageResource(R.drawable.arror_up);
					ExpandableListView elv_area = (ExpandableListView) holder.a(R.id.elv_area);
					ly_parent_title.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (elv_area.getVisibility() == View.VISIBLE)
							{
								elv_area.setVisibility(View.GONE);
								iv_parent_level.setImageResource(R.drawable.arror_down);
							}
							else
							{
								// Expands only when there are children, but the arrow flips either
								// way.
								if (CollectionUtil.isNotEmpty(re.getRegionEntityList()))
								{
									elv_area.setVisibility(View.VISIBLE);
								}
								iv_parent_level.setImageResource(R.drawable.arror_up);
							}
						}
					});
					if (CollectionUtil.isNotEmpty(re.getRegionEntityList()))
					{
						elv_area.setVisibility(View.VISIBLE);
						RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(re.getRegionEntityList());
						elv_area.setGroupIndicator(null);
						elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
						{
							@Override
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
							{
								RegionEntity re3 = re.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
								if (!re3.isChosen())
								{
									// 单选
									for (RegionEntity region : regionEntityList)
									{
										region.setChosen(false);
										for (RegionEntity regionEntity : region.getRegionEntityList())
										{
											regionEntity.setChosen(false);
											for (RegionEntity entity : regionEntity.getRegionEntityList())
											{
												entity.setChosen(false);
												if (entity.getCode().equals(re3.getCode()))
												{
													region.setChosen(true);
													regionEntity.setChosen(true);
													entity.setChosen(true);
												}
											}
										}
									}
									re3.setChosen(true);
									notifyDataSetChanged();
									regionExpandAdapter.notifyDataSetChanged();
									chosenRegion = re3;

									SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid,
											com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
									//保存选中的区域
									LownerConfigInfo lci = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
									lci.workArea = chosenRegion.getName();
									lci.areaCode = chosenRegion.getCode();
									AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lci);

									// The popup is dismissed 50 ms after the click handler returns
									// rather than inside it.
									mHandler.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											popupWindow.dismiss();
										}
									},50);
								}
								// Returning true marks the child click as handled.
								return true;
							}
						});
						elv_area.setAdapter(regionExpandAdapter);

						// All groups start expanded, so leaves can be picked without opening each
						// group.
						for (int i = 0; i < re.getRegionEntityList().size(); i++)
						{
							elv_area.expandGroup(i);
						}
					}
					else
					{
						elv_area.setVisibility(View.GONE);
					}
				}
			};
			areaFilterAdapter.setItems(regionEntityList);
			recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
			recycler_filter_area1.setAdapter(areaFilterAdapter);
		}
	}
	// 接收其它地方的刷新消息
	class RefreshReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts are ignored unless this layout is on the stack.
			if(isLayoutInStack())
				refreshData();
		}
	}

	class BizIdRefreshReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(isLayoutInStack()) {
				String bizid=intent.getStringExtra("bizid");
				// Refreshes only when the broadcast bizid matches the open task. A missing extra
				// is ignored.
				if(bizid!=null && taskInfo!=null && taskInfo.f_bizid!=null
						&& taskInfo.f_bizid.equals(bizid))
					refreshData();
			}
		}
	}

	private void refreshFilterView(){
		// An active filter is shown in orange, with the count of matching tuben items. The count
		// label is hidden again from the callback below.
		if(mFilterBean.getFilters()!=null&&mFilterBean.getFilters().size()>0){
			tvFilter.setText("有筛选");
			tvFilter.setTextColor(Color.parseColor("#DD590F"));
			tv_filter_num.setText("共筛选出"+tuben.size()+"条");
			tv_filter_num.setVisibility(View.VISIBLE);
			i.b(2L, TimeUnit.SECONDS)
					.a(io.reactivex.a.b.a_2.a()).b(new f() {
				@Override
				public void accept(Object o) {
					tv_filter_num.setVisibility(View.GONE);
				}
			});
		}else{
			tvFilter.setText("筛选");
			tvFilter.setTextColor(Color.parseColor("#333333"));
			tv_filter_num.setVisibility(View.GONE);
		}
	}
}
