/*
 * Shows a favorites panel inside the shared UI container. showLayout registers a data-change
 * receiver, attaches or re-shows the root view, and then fills an expandable list from
 * InterestDbManager. The list data lives in interestBeans, which the adapter holds by reference,
 * so each load clears and refills that one list. destroyLayout detaches the view and unregisters
 * the receiver, while hiddenLayout only hides the view, so broadcasts still refresh a hidden
 * panel. Child clicks and the add buttons hand off to other layouts reached through mUiMgr or
 * MainActivity's pageManager.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.interestpoint.adapter.InterestPointAdapter;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.rename.AddInterestLayout;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class InterestPointLayout extends BaseLayout {

	private ViewGroup rootView;
	private LinearLayout detailLayout, addPointLayout, addGroupLayout;
	private RecyclerView noGroupRecycler;
	private ExpandableListView  expandList;
	private InterestPointAdapter expandAdapter;
	private InterestDataReceiver dataChangeReceiver;

	/**
	 * Passed to each database query; when a query returns null, the toast shows this buffer's
	 * text.
	 */
	private StringBuffer queryBuffer = new StringBuffer();
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<InterestBean> interestBeans = new ArrayList<>();

	public InterestPointLayout(Context context, ViewGroup container, ManagerHub manager) {
		super(context, container, manager);
	}

	/**
	 * Called from the receiver; builds the group list with a made-up default group placed first.
	 * For two stored groups A and B and three ungrouped points, the result is [默认组 (3), A, B]. If
	 * only the group query fails, the list holds just the default group; if both queries fail, it
	 * ends empty after two toasts.
	 */
	public void reloadData() {
		interestBeans.clear();
		List<InterestBean> beans = InterestDbManager.getInstance(mContext).getAllGroups(queryBuffer);
		if (beans == null) {
			Toast.makeText(mContext, queryBuffer.toString(), Toast.LENGTH_SHORT).show();
		}
		List<InterestBean.InterestPointBean> noGroup = InterestDbManager.getInstance(mContext).getDefaultPoints(queryBuffer);
		if (noGroup == null) {
			Toast.makeText(mContext, queryBuffer.toString(), Toast.LENGTH_SHORT).show();
		} else {
			if (beans == null) {
				beans = new ArrayList<>();
			}
			InterestBean noGroupBean = new InterestBean();
			noGroupBean.setGroupName("默认组");
			noGroupBean.setIntPoints(noGroup);
			beans.add(0, noGroupBean);
		}
		// beans is still null here only when both queries returned null.
		if (beans != null) {
			interestBeans.addAll(beans);
		}
		// Null until setupContent has run, so a broadcast before then only refreshes
		// interestBeans.
		if (expandAdapter != null) {
			expandAdapter.setGroups(interestBeans);
		}
	}

	/**
	 * Needs initLayout to have run, because it uses the views found there; showLayout ensures this
	 * by calling addLayout first.
	 */
	private void setupContent() {
		detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InterestMainActivity.class);
				mContext.startActivity(intent);
			}
		});
		interestBeans.clear();
		List<InterestBean> beans = InterestDbManager.getInstance(mContext).getAllGroups(queryBuffer);
		if (beans == null) {
			Toast.makeText(mContext, queryBuffer.toString(), Toast.LENGTH_SHORT).show();
		}
		List<InterestBean.InterestPointBean> noGroup = InterestDbManager.getInstance(mContext).getDefaultPoints(queryBuffer);
		if (noGroup == null) {
			Toast.makeText(mContext, queryBuffer.toString(), Toast.LENGTH_SHORT).show();
		} else {
			if (beans == null) {
				beans = new ArrayList<>();
			}
			InterestBean noGroupBean = new InterestBean();
			noGroupBean.setGroupName("默认组");
			noGroupBean.setIntPoints(noGroup);
			beans.add(0, noGroupBean);
		}
		if (beans != null) {
			interestBeans.addAll(beans);
		}
		// A new adapter is built on every showLayout, and reloadData afterward updates this latest
		// instance.
		expandAdapter = new InterestPointAdapter(mContext, interestBeans);
		expandList.setAdapter(expandAdapter);
		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The default group sits at groupPosition 0, so positions map straight onto
				// interestBeans.
				InterestBean.InterestPointBean point
						 = interestBeans.get(groupPosition).getIntPoints().get(childPosition);
				mUiMgr.getInterestDetail().showPoint(point);
				hiddenLayout();
				// Returning false reports the click as not consumed by this listener.
				return false;
			}
		});

		addPointLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenLayout();
				((MainActivity) mContext).pageManager.getNewInterest().showLayout();
			}
		});
		addGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).pageManager.getAddInterest().open(AddInterestLayout.MODE_GROUP, null);
			}
		});
	}

	/**
	 * Inflates only when rootView is null, but the view lookups run on every call.
	 */
	private void initLayout() {
		if (rootView == null) {
			rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.map_interset_point_layout, null);
		}
		detailLayout = (LinearLayout) rootView.findViewById(R.id.main_detail);
		expandList = (ExpandableListView) rootView.findViewById(R.id.expand_list);
		noGroupRecycler = (RecyclerView) rootView.findViewById(R.id.interest_point_no_group_recycler);
		addPointLayout = (LinearLayout) rootView.findViewById(R.id.add_new_interest_point);
		addGroupLayout = (LinearLayout) rootView.findViewById(R.id.add_new_interest_point_group);

		// Taps on the background that no child view with its own listener catches close the panel.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
	}

	@Override
	protected void addLayout() {
		// A view already in the container is only made visible again; otherwise it is inflated if
		// needed and added full-size.
		if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
			if (rootView == null) {
				initLayout();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(rootView, params);
		} else {
			rootView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void backBtnClick() {
		// Tears down the view and receiver before the base class handles the back step.
		destroyLayout();
		super.backBtnClick();
	}

	@Override
	public void destroyLayout() {
		if (rootView != null) {
			mUiContainer.removeView(rootView);
			// Clearing the reference makes the next addLayout inflate a fresh view.
			rootView = null;
		}
		if (dataChangeReceiver != null) {
			mContext.unregisterReceiver(dataChangeReceiver);
			dataChangeReceiver = null;
		}
	}

	@Override
	public void hiddenLayout() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isVisible() {
		return rootView != null && rootView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void showLayout() {
		super.showLayout();
		// The guard keeps repeated showLayout calls from registering more than one receiver;
		// destroyLayout clears it so a later call can register again.
		if (dataChangeReceiver == null) {
			dataChangeReceiver = new InterestDataReceiver();
			mContext.registerReceiver(dataChangeReceiver, new IntentFilter("com.interest.data_change"));
		}
		addLayout();
		//刷新界面内容
		setupContent();
	}

	@Override
	public void showLayoutFromStack() {
		addLayout();
	}

	class InterestDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadData();
		}
	}
}
