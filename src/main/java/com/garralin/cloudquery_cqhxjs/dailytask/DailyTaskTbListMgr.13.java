package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import java.util.ArrayList;
import java.util.List;

/**
 * List screen for one task business; setData configures the search hint, filter bar, buttons and
 * sections from the task id, and the receivers reload data for that id.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

	private TaskPrj mTaskPrj;
	private TaskBiz mTaskBiz;
	private FilterBean mFilterBean;

	private GwEditText et_searchkey;
	private TextView tv_title;

	private TextView tv_submit;
	private TextView tv_new;

	private View view_new;
	private View view_dczf_all;
	private View view_dczf_my;
	private View view_dczf_xf;
	private View view_dczf_divider;
	private View view_sort_time;
	
	private List<View> dczfFilterViews = new ArrayList<>();

	private View ly_title_lzgd_type;
	private View ly_content_lzgd_type;

	private View ly_title_dczf_tasktype;
	private View ly_content_dczf_tasktype;
	private TextView tv_lzgd_type_fw;
	private TextView tv_lzgd_type_tb;


	public void setData(TaskBiz taskBiz, TaskPrj taskPrj,FilterBean fb) {
		mTaskBiz = taskBiz;
		((MainActivity)mContext).syncTaskMessages(mTaskBiz.getId());
		
		mTaskPrj = taskPrj;
		mFilterBean = fb;
		if (mTaskBiz.getType() == 0) {
			tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
		} else {
			tv_title.setText(StringUtil.getString(mTaskPrj.getPrjName(), ""));
		}

		if ("5".equals(mTaskBiz.getId())) {
			et_searchkey.setHint("请输入编号");
		} else if ("6".equals(mTaskBiz.getId())) {
			et_searchkey.setHint("请输入项目名称或项目位置");
		}else if ("1".equals(mTaskBiz.getId())) {
			et_searchkey.setHint("请输入图斑编号");
		}else if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
			et_searchkey.setHint("请输入编号");
		} else {
			et_searchkey.setHint("请输入名称");
		}

		if ("6".equals(mTaskBiz.getId())) {
            view_sort_time.setVisibility(View.GONE);

			
			view_dczf_all.setVisibility(View.GONE);
			view_dczf_xf.setVisibility(View.VISIBLE);
			view_dczf_my.setVisibility(View.VISIBLE);

			tv_submit.setText("成果提交");
			
            // A stored selection wins over the default. The "my" filter is tested first, so if
            // both it and the issued filter are present, "my" is selected. If neither matches, the
            // selected states stay as they were.
            if(mFilterBean!=null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {//有选择项，就显示上一次选择项
            	if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
            		//我的
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(false);
    				view_dczf_my.setSelected(true);
            	}else if(mFilterBean.getFilters().contains("内业web端下发")) {
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(true);
    				view_dczf_my.setSelected(false);
            	}
            }else {//默认显示内业下发
            	// After this branch mFilterBean is never null, even when fb was null, because a
            	// new bean is created here.
            	if(mFilterBean==null) {
            		mFilterBean = new FilterBean();
            	}
            	if(mFilterBean.getFilters() == null) {
            		List<String> list = new ArrayList<>();
            		list.add("内业web端下发");
            		mFilterBean.setFilters(list);
            	}
            	// An empty list gets the issued filter as well, not only a null one.
            	if(mFilterBean.getFilters().size() == 0) {
            		mFilterBean.getFilters().add("内业web端下发");
            	}
            	view_dczf_all.setSelected(false);
            	view_dczf_xf.setSelected(true);
            	view_dczf_my.setSelected(false);
            }
		} else if("-7".equals(mTaskBiz.getId())){
            view_sort_time.setVisibility(View.GONE);

			
			view_dczf_all.setVisibility(View.VISIBLE);
			view_dczf_xf.setVisibility(View.GONE);
			view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            
            if(mFilterBean!=null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {//有选择项，就显示上一次选择项
            	if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
            		//我的
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(false);
    				view_dczf_my.setSelected(true);
            	}else if(mFilterBean.getFilters().contains("内业web端下发")) {
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(true);
    				view_dczf_my.setSelected(false);
            	}
            }else {//默认显示全部
            	if(mFilterBean==null) {
            		mFilterBean = new FilterBean();
            	}
            	// For -7 the default "all" is an empty filter list, with no entry added.
            	if(mFilterBean.getFilters() == null) {
            		List<String> list = new ArrayList<>();
            		mFilterBean.setFilters(list);
            	}
            	
            	view_dczf_all.setSelected(true);
            	view_dczf_xf.setSelected(false);
            	view_dczf_my.setSelected(false);
            }
		} else if("7".equals(mTaskBiz.getId())){
            // These two views leave the list before refreshFilterView runs below. Nothing in
            // setData adds them back, so a later call with another id still lacks them.
            dczfFilterViews.remove(tv_lzgd_type_tb);
            dczfFilterViews.remove(tv_lzgd_type_fw);
            view_sort_time.setVisibility(View.GONE);

			view_dczf_all.setVisibility(View.VISIBLE);
			view_dczf_xf.setVisibility(View.GONE);
			view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            
            if(mFilterBean!=null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {//有选择项，就显示上一次选择项
            	// The "图斑" filter is tested before "房屋", so when both are present "all" is
            	// selected.
            	if(mFilterBean.getFilters().contains("图斑")) {
            		//全部
            		view_dczf_all.setSelected(true);
    				view_dczf_xf.setSelected(false);
    				view_dczf_my.setSelected(false);
            	}else if(mFilterBean.getFilters().contains("房屋")) {
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(false);
    				view_dczf_my.setSelected(true);
            	}else if(mFilterBean.getFilters().contains("内业web端下发")) {
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(true);
    				view_dczf_my.setSelected(false);
            	}
            }else {//默认显示全部
            	if(mFilterBean==null) {
            		mFilterBean = new FilterBean();
            	}
            	if(mFilterBean.getFilters() == null) {
            		List<String> list = new ArrayList<>();
            		mFilterBean.setFilters(list);
            	}
            	
            	
            	view_dczf_all.setSelected(true);
            	view_dczf_xf.setSelected(false);
            	view_dczf_my.setSelected(false);
            }
		} else {
			view_sort_time.setVisibility(View.VISIBLE);

			view_dczf_all.setVisibility(View.GONE);
			view_dczf_xf.setVisibility(View.GONE);
			view_dczf_my.setVisibility(View.GONE);
			// The divider is only hidden here; the other branches leave its visibility unchanged.
			view_dczf_divider.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
		}

		// The button text set here is always replaced by the id block further down, which runs
		// after it.
		if (mTaskBiz.canAddTb()) {
			view_new.setVisibility(View.VISIBLE);
			if(mTaskBiz.getId() != null && "5".equals(mTaskBiz.getId())) {
				tv_new.setText("新增信访记录");
			}else {
				tv_new.setText("新增地块");
			}
		} else {
			view_new.setVisibility(View.GONE);
		}

		// This runs after the filter and selection state above is settled and before the list is
		// loaded.
		refreshFilterView();

		initRecycler();
		initDatas();

		// This block decides the final tv_new text for every id.
		if ("-7".equals(mTaskBiz.getId())) {
			ly_title_lzgd_type.setVisibility(View.VISIBLE);
			ly_content_lzgd_type.setVisibility(View.VISIBLE);
			tv_new.setText("新增房屋");
		} else if ("7".equals(mTaskBiz.getId())) {
			ly_title_lzgd_type.setVisibility(View.GONE);
			ly_content_lzgd_type.setVisibility(View.GONE);
			tv_new.setText("新增房屋");
		} else {
			ly_title_lzgd_type.setVisibility(View.GONE);
			ly_content_lzgd_type.setVisibility(View.GONE);
			tv_new.setText("新增地块");
		}
		
		if ("7".equals(mTaskBiz.getId())) {
			ly_title_dczf_tasktype.setVisibility(View.VISIBLE);
			ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
		} else {
			ly_title_dczf_tasktype.setVisibility(View.GONE);
			ly_content_dczf_tasktype.setVisibility(View.GONE);
		}

		handleOfflineData();
	}

	@Override
	public void showLayout() {
		super.showLayout();
		 // Unlike showLayoutFromStack, this path also runs the base showLayout before addLayout.
		 addLayout();
	}

	@Override
	public void showLayoutFromStack() {
		addLayout();
	}

	class BizRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String bizId = intent.getStringExtra("bizid");
			// Only a broadcast whose "bizid" equals the current task id reloads the data. A
			// missing id or no task set yet is ignored.
			if (bizId != null && mTaskBiz != null
					&& mTaskBiz.getId() != null
					&& mTaskBiz.getId().equals(bizId)) {
				initDatas();
			}
		}
	}

	class BizDataRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String bizId = intent.getStringExtra("bizid");
			if (bizId != null && mTaskBiz != null
					&& mTaskBiz.getId() != null
					&& mTaskBiz.getId().equals(bizId)) {
				initDatas();
			}
		}
	}

	class DczfMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mTaskBiz!=null && "6".equals(mTaskBiz.getId())) {
				
			}
		}
	}
}
