/*
 * Lets the user apply for work areas for a chosen task. The task row opens ApplyDetailAreaActivity
 * for request 1001, which returns the task object and its level. The area row works only once a
 * level is known; it opens RegionMultiSelectActivity for request 223 with that level as maxLevel.
 * The region list that comes back is joined into comma-separated names and ids. Pressing OK checks
 * both fields, then submit calls regTaskZyq on a worker thread and reports the result on the UI
 * thread.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.List;

public class ApplyAreaActivity extends Activity {
	private View backV;
	private TextView titleTv;
	private TextView tvChooseTaskName,tvChooseZyq;
	private View okV;
	private ProgressDialog progressDialog;
	/**
	 * Task picked through request 1001; it is either a TaskBiz or a LownerConfigInfo, and submit
	 * reads its id according to the type.
	 */
	private BizRoot bizRoot;
	/**
	 * Comma-separated ids of the selected regions, such as "11,12"; null when the selection came
	 * back empty.
	 */
	private String regionIds;
	private SurveyApp surveyApp;
	private RegionBean region;
	/**
	 * Passed to regTaskZyq, and its contents are appended to the result toast.
	 */
	private StringBuffer errorMsg = new StringBuffer();
	/**
	 * Level string returned with the task. It gates the area picker and is parsed as an int, so it
	 * must hold a number.
	 */
	private String taskLevel;
	private void initViews() {
		
		backV = this.findViewById(R.id.bluetitle_back);
		backV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTv = (TextView) this.findViewById(R.id.bluetitle_tv);
		titleTv.setText("申请作业区");
		this.findViewById(R.id.choose_rwmc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ApplyAreaActivity.this, ApplyDetailAreaActivity.class);
				startActivityForResult(i, 1001);
			}
		});
		tvChooseTaskName = (TextView) this.findViewById(R.id.tv_choose_rwmc);
		this.findViewById(R.id.choose_zyq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The area picker needs the task level, so the task must be chosen first.
				if(TextUtils.isEmpty(taskLevel)){
					Toast.makeText(ApplyAreaActivity.this, "请先选择任务名称!", Toast.LENGTH_SHORT).show();
				}else{
					Intent i = new Intent(ApplyAreaActivity.this, RegionMultiSelectActivity.class);
					RegionBean baseRegion = new RegionBean();
					baseRegion.setId(Common.AREACODE);
					i.putExtra("maxLevel", Integer.parseInt(taskLevel));
					startActivityForResult(i, 223);
				}
				
			}
		});
		tvChooseZyq = (TextView) this.findViewById(R.id.tv_choose_zyq);
		okV = this.findViewById(R.id.ok);
		okV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateInput()) {
					submit();
				}
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestcode, int resultCode, Intent data) {
		super.onActivityResult(requestcode, resultCode, data);
		// Cancelled results change nothing, so earlier choices stay in place.
		if(resultCode == RESULT_OK) {
			if(requestcode == 1001) {
				 bizRoot = (BizRoot) data.getSerializableExtra("bizRoot");
				 taskLevel = data.getStringExtra("taskLevel");
				 if(bizRoot instanceof TaskBiz) {
					 tvChooseTaskName.setText(((TaskBiz) bizRoot).getName());
				 } else if(bizRoot instanceof LownerConfigInfo) {
					 tvChooseTaskName.setText(((LownerConfigInfo) bizRoot).configTaskName);
				 }
			}else if(requestcode == 1002) {
				 region = (RegionBean) data.getSerializableExtra("region");
				 tvChooseZyq.setText(region.getName());
			}else if (requestcode == 223){
				Bundle bundle = data.getExtras();
				List<RegionBean> residentResult = (List<RegionBean>) bundle.getSerializable("regionList");
				// Names and ids are joined with trailing commas, and the last comma is then
				// dropped. For example, regions A(11) and B(12) give the text "A,B" and regionIds
				// "11,12". The size check keeps deleteCharAt from running on an empty builder.
				if (residentResult!= null && residentResult.size() > 0) {
					StringBuilder builderName = new StringBuilder();
					StringBuilder  builder    = new StringBuilder();
					for (RegionBean regionBean: residentResult) {
						builderName.append(regionBean.getName()+",");
						builder.append(regionBean.getId() + ",");
					}
					builderName.deleteCharAt(builderName.length() - 1);
					builder.deleteCharAt(builder.length() - 1);
					tvChooseZyq.setText(builderName);
					regionIds = builder.toString();
				} else {
					tvChooseZyq.setText("");
					regionIds = null;
 				}
			}
			
		}
	}
	
	private boolean validateInput() {
		// Checks only the displayed text; submit then checks the underlying bizRoot and regionIds.
		if(TextUtils.isEmpty(tvChooseTaskName.getText())) {
			Toast.makeText(this, "请选择任务名称!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(tvChooseZyq.getText())) {
			Toast.makeText(this, "请选择作业区!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	private void submit() {
		if(bizRoot == null) {
			Toast.makeText(this, "请选择任务名称!", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(TextUtils.isEmpty(regionIds)) {
			Toast.makeText(this, "请选择作业区!", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The dialog is created lazily and set back to null after it is dismissed, so each submit
		// gets a fresh one.
		if(progressDialog==null)
		{
			progressDialog = ProgressDilogUtil.getProgressDialog(this);
		}
		progressDialog.setTitle("请稍候");
		progressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			
			@Override
			public void run() {
				// Stays null if bizRoot is neither of the two known types.
				String bizId = null;
				if(bizRoot instanceof TaskBiz) {
					bizId = ((TaskBiz) bizRoot).getId();
				} else if(bizRoot instanceof LownerConfigInfo) {
					bizId = ((LownerConfigInfo) bizRoot).lowerId;
				}
			   // Runs on the worker thread; the result is made final so the UI-thread runnable can
			   // read it.
			   final boolean flag = surveyApp.getSurveyLogic().regTaskZyq(bizId, regionIds, errorMsg);
				
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(null != progressDialog&&progressDialog.isShowing())
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						
						// On success the activity closes; on failure it stays open so the user can
						// try again.
						if(flag){
							ToastUtil.showMsgInCenterLong(ApplyAreaActivity.this, "申请作业区成功，请等待审核！" +errorMsg);
							finish();
						}else{
							ToastUtil.showMsgInCenterLong(ApplyAreaActivity.this, "注册任务区失败!" +errorMsg);
						}
					}
				});
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_area);
		surveyApp = (SurveyApp) getApplication();
		initViews();
	}

}
