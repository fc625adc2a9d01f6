/*
 * Screen that lets the user pick one task from two lists, locally configured tasks and pending
 * tasks from the survey logic, and returns the choice with its task level to the caller. onCreate
 * inflates the layout, then initViews binds the two RecyclerViews to adapters backed by localTasks
 * and webTasks and starts the local load, and loadWebTasks starts the pending-task query. Each
 * load runs its survey-logic call on a background thread through ThreadUtil, then posts back to
 * the UI thread to dismiss the shared progressDialog, append results and notify the adapter.
 * Picking an item clears the other list's selection, queries the task level, and on success
 * finishes with RESULT_OK.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.adapter.BizRootAdapter;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplyDetailAreaActivity extends Activity {
	private Context context;
	private SurveyApp surveyApp;
	private View backButton;
	private View myTaskTab;
	private RecyclerView localRecycler;
	private RecyclerView webRecycler;
    private View loadTab;
	private ProgressDialog progressDialog;
	private BizRootAdapter localAdapter;
	private BizRootAdapter webAdapter;

	/**
	 * Same list instance handed to localAdapter.setDataList, so items added here show up after
	 * notifyDataSetChanged without re-setting the data.
	 */
	private List<BizRoot> localTasks=new ArrayList<BizRoot>();
	/**
	 * Backing list of webAdapter; filled only from the pending-task query callback.
	 */
	private List<BizRoot> webTasks=new ArrayList<BizRoot>();

	//获取待处理任务
	private void loadWebTasks(){
		// Reuses the dialog if the local load already created it, since both loads and both
		// selection listeners share one progressDialog field.
		if(progressDialog==null){
			progressDialog= ProgressDilogUtil.getProgressDialog(this);
		}
		progressDialog.setTitle("请稍候");
		progressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
					final List<LownerConfigInfo> querytasks=new ArrayList<LownerConfigInfo>();
					final StringBuffer errorMsg=new StringBuffer();
					// Runs off the UI thread; the empty list and buffer are filled by the call,
					// and the boolean decides which branch the UI callback takes.
					boolean getTaskResult=surveyApp.getSurveyLogic().queryPendingTask(querytasks,errorMsg);
					final boolean finalGetTaskResult = getTaskResult;
					// Adapter updates and dialog handling must happen on the UI thread, so results
					// cross over here.
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The null and isShowing check covers the case where another callback
							// on the shared field has already dismissed it and set it to null.
							if(progressDialog!=null&&progressDialog.isShowing()){
								progressDialog.dismiss();
								progressDialog=null;
							}
							if(finalGetTaskResult){
								for(LownerConfigInfo info:querytasks){
									// Results are appended, not replacing earlier entries, so
									// calling this again would add the same tasks a second time.
									webTasks.add(info);
								}
							}else{
								ToastUtil.showMsgInCenterLong(context,"未获取到自定义任务："+errorMsg);
							}
							// Notifies even on failure, so the list simply redraws with whatever
							// it already held.
							webAdapter.notifyDataSetChanged();
						}
					});
				}
		});
	}

	private void initViews() {
		backButton = findViewById(R.id.bluetitle_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.bluetitle_tv).setVisibility(View.GONE);

		myTaskTab = findViewById(R.id.myrw);
		loadTab = findViewById(R.id.loadrw);
		localRecycler = (RecyclerView) this.findViewById(R.id.localrwmcRecycler);
		localRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		webRecycler = (RecyclerView) this.findViewById(R.id.webrwmcRecycler);
		webRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		localAdapter = new BizRootAdapter();
		localAdapter.setDataList(localTasks);
		localRecycler.setAdapter(localAdapter);
		webAdapter = new BizRootAdapter();
		webRecycler.setAdapter(webAdapter);
		webAdapter.setDataList(webTasks);
		// Both tabs start selected, which matches both RecyclerViews being visible; each click
		// below flips the tab and shows or hides its own list.
		myTaskTab.setSelected(true);
		loadTab.setSelected(true);
		// Called after localAdapter exists, so the early notify inside loadLocalTasks has an
		// adapter to act on.
		loadLocalTasks();
		myTaskTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setSelected(!view.isSelected());
				if(view.isSelected()){
					localRecycler.setVisibility(View.VISIBLE);
				}else{
					localRecycler.setVisibility(View.GONE);
				}
			}
		});

		loadTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setSelected(!view.isSelected());
				if(view.isSelected()){
					webRecycler.setVisibility(View.VISIBLE);
				}else{
					webRecycler.setVisibility(View.GONE);
				}
			}
		});


		localAdapter.setListener(new BizRootAdapter.SelectListener() {
			@Override
			public void onSelected(final BizRoot root) {
					//获取选中项的任务级别
					String bizId = null;
					//取消另一列表中的选中状态
					if(webAdapter!=null){
						// Clears every selected flag in the web list so only one item across both
						// lists appears chosen.
						for(BizRoot bizRoot:webAdapter.getDataList()){
							bizRoot.selected=false;
						}
						webAdapter.notifyDataSetChanged();
					}
					final StringBuffer errorMsg=new StringBuffer();
					// Only TaskBiz and LownerConfigInfo give an id; any other BizRoot type leaves
					// bizId null, and that null is what queryTaskLevel receives.
					if(root instanceof TaskBiz){
						bizId=((TaskBiz)root).getId();
					}else if(root instanceof LownerConfigInfo){
						bizId=((LownerConfigInfo)root).lowerId;
					}
					if(progressDialog==null){
						progressDialog= ProgressDilogUtil.getProgressDialog(ApplyDetailAreaActivity.this);
					}
					progressDialog.setTitle("请稍候");
					progressDialog.show();
					final String finalTaskId = bizId;
					ThreadUtil.runOnSubThreadC(new Runnable() {
						@Override
						public void run() {
							StringBuffer taskLevel=new StringBuffer();
							// taskLevel is filled by the call on success; errorMsg carries the
							// failure text shown in the toast.
							boolean getLevelResult=surveyApp.getSurveyLogic().queryTaskLevel(finalTaskId,taskLevel,errorMsg);
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(progressDialog!=null&&progressDialog.isShowing()){
										progressDialog.dismiss();
										progressDialog=null;
									}
									if(getLevelResult){
										Intent intent=new Intent();
										Bundle bundle=new Bundle();
										bundle.putString("taskLevel",taskLevel.toString());
										bundle.putSerializable("bizRoot",root);
										intent.putExtras(bundle);
										// The caller reads the extras "taskLevel" and "bizRoot";
										// root must be Serializable for putSerializable.
										setResult(RESULT_OK,intent);
										finish();
									}else{
										ToastUtil.showMsgInCenterLong(context,"未获取到任务最小粒度:"+errorMsg);
									}
								}
							});
						}
					});
			}
		});
		// Mirror of the local listener, except that it clears the selection in the local list.
		webAdapter.setListener(new BizRootAdapter.SelectListener() {
			@Override
			public void onSelected(final BizRoot root) {
					final StringBuffer errorMsg=new StringBuffer();
					if(localAdapter!=null){
						for(BizRoot bizRoot:localAdapter.getDataList()){
							bizRoot.selected=false;
						}
						localAdapter.notifyDataSetChanged();
					}
					//获取选中项的任务级别
					String bizId = null;
					if(root instanceof TaskBiz){
						bizId=((TaskBiz)root).getId();
					}else if(root instanceof LownerConfigInfo){
						bizId=((LownerConfigInfo)root).lowerId;
					}
					if(progressDialog==null){
						progressDialog= ProgressDilogUtil.getProgressDialog(ApplyDetailAreaActivity.this);
					}
					progressDialog.setTitle("请稍候");
					progressDialog.show();
					final String finalTaskId = bizId;
					ThreadUtil.runOnSubThreadC(new Runnable() {
						@Override
						public void run() {
							StringBuffer taskLevel=new StringBuffer();
							boolean getLevelResult=surveyApp.getSurveyLogic().queryTaskLevel(finalTaskId,taskLevel,errorMsg);
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(progressDialog!=null&&progressDialog.isShowing()){
										progressDialog.dismiss();
										progressDialog=null;
									}
									if(getLevelResult){
										Intent intent=new Intent();
										Bundle bundle=new Bundle();
										bundle.putString("taskLevel",taskLevel.toString());
										bundle.putSerializable("bizRoot",root);
										intent.putExtras(bundle);
										setResult(RESULT_OK,intent);
										finish();
									}else{
										ToastUtil.showMsgInCenterLong(context,"未获取到任务最小粒度:"+errorMsg);
									}
								}
							});
						}
					});
			}
		});

	}
	//加载本地任务
	private void loadLocalTasks(){
		// Refreshes the list before the query starts; at this point localTasks may still be empty.
		if(localAdapter!=null){
			localAdapter.notifyDataSetChanged();
		}
		if(progressDialog==null){
			progressDialog= ProgressDilogUtil.getProgressDialog(this);
		}
		progressDialog.setTitle("请稍候");
		progressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final List<LownerConfigInfo> queryTaskList = new ArrayList<>();
				final StringBuffer errorMsg=new StringBuffer();
				final boolean finalGetConfigTaskListResult =surveyApp.getSurveyLogic().getConfigTaskList(queryTaskList,errorMsg);
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
							progressDialog=null;
						}
						if(finalGetConfigTaskListResult){
							for(LownerConfigInfo info:queryTaskList){
								localTasks.add(info);
							}
						}else{
							ToastUtil.showMsgInCenterLong(context,"未获取到自定义任务："+errorMsg);
						}
						//按照order从小到大排序

						Collections.sort(localTasks, new Comparator<BizRoot>() {
							@Override
							public int compare(BizRoot o1, BizRoot o2) {
								// Ascending by order: orders 3 and 1 give 3-1=2, a positive value,
								// so the item with order 1 comes first.
								return o1.getOrder()-o2.getOrder();
							}
						});
						localAdapter.notifyDataSetChanged();
					}
				});
			}
		});

	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_detail_area);
		surveyApp= (SurveyApp) getApplication();
		// The application context is used only for the toasts shown from the callbacks.
		context=getApplicationContext();
		initViews();
		// Runs after initViews because its callback calls webAdapter, which initViews creates.
		loadWebTasks();
	}


}
