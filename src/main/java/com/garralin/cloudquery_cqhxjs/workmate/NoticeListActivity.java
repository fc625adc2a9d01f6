/*
 * Shows the notices of one work group passed in by the launching intent, and lets the user open,
 * delete or create them. initData checks login mode and network, fetches the list on a worker
 * thread into noticeList, then switchListView shows either the list or the empty layout on the UI
 * thread. noticeList and strErr are shared by the load, delete and result paths, and the one
 * adapter is built on the first non-empty load and reused after that. A broadcast on
 * BROADCAST_REFRESH_NOTICE_LIST reloads the list. A returned notice id removes that row.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Notice;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoticeListActivity extends BaseActivity {
	/**
	 * Action of the broadcast that makes an open list reload itself; the receiver is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	public static String BROADCAST_REFRESH_NOTICE_LIST = "BROADCAST_REFRESH_NOTICE_LIST";
	/**
	 * Intent key for a boolean that shows or hides both create buttons; it defaults to false when
	 * absent.
	 */
	public static final String FlAG_CREATE = "FlAG_CREATE";

	private boolean canCreate;
	/**
	 * Backing list handed to the adapter; the load fills it and delete or result handling removes
	 * from it, always on the UI thread after a worker call returns.
	 */
	private List<Notice> noticeList = new ArrayList<>();
	/**
	 * Passed to every worker call; its contents are shown as the reason when a load or delete
	 * reports failure.
	 */
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Row timestamp pattern of year, month, day and 24-hour time, applied to each notice's
	 * createTime as epoch milliseconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
	private CommonAdapter commonAdapter;
	private RefreshReceiver mRefreshBroadcastReceiver;
	private WorkGroup mWorkGroup;

	// 界面控件
	private Button btn_create_notice;
	private ProgressBar progress_bar;
	private View ly_list;
	private RecyclerView recycler_notice_list;
	private View ly_empty;
	private Button btn_empty_create;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);

		// The key must match the literal used in start, since no constant is shared between them.
		mWorkGroup = (WorkGroup) getIntent().getSerializableExtra("FlAG_WORKGROUP");
		canCreate = getIntent().getBooleanExtra(FlAG_CREATE, false);

		initUI();
		initClick();
		// initUI must run first, because initData reads progress_bar and the layouts it finds.
		initData();
		registerReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on request 211 with result 212 and a data intent; any other result passes
		// straight to the superclass.
		if (requestCode == 211 && resultCode == 212 && data != null) {
			String id = data.getStringExtra("NOTICE_ID");
			if (!TextUtils.isEmpty(id)) {
				// Removes only the first notice whose id matches, then stops; an unknown id leaves
				// the list unchanged but still refreshes the adapter.
				for (int i = 0; i < noticeList.size(); i++) {
					if (id.equals(noticeList.get(i).getId())) {
						noticeList.remove(i);
						break;
					}
				}
				commonAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 创建公告
	 */
	private void createNotice() {
		CreateNoticeActivity.start(mContext, mWorkGroup, null);
	}

	private void initClick() {
		//发布公告
		btn_create_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNotice();
			}
		});

		//空数据界面发布公告
		btn_empty_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNotice();
			}
		});
	}

	/**
	 * Loads the notice list, also run again by each refresh broadcast. Offline login or no network
	 * hides the spinner, shows a toast and keeps whatever layout is visible. Otherwise both
	 * layouts are hidden while the fetch runs.
	 */
	private void initData() {
		if (!app.isOnlineLogin()) {
			progress_bar.setVisibility(View.GONE);
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			progress_bar.setVisibility(View.GONE);
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		progress_bar.setVisibility(View.VISIBLE);
		ly_list.setVisibility(View.GONE);
		ly_empty.setVisibility(View.GONE);

		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; the 1 and 999 are passed through unchanged, and the
				// result flag is made final so the UI runnable can read it.
				final boolean isSuccess = app.getSurveyLogic().getNoticeList(mWorkGroup.getWorkId(), noticeList, 1, 999, strErr);
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress_bar.setVisibility(View.GONE);
						if (isSuccess) {
							switchListView(CollectionUtil.isNotEmpty(noticeList));
						} else {
							ToastUtil.showMsgInCenterLong(mContext, "联网获取公告失败：" + strErr.toString());
							// On failure the empty layout is shown, so a create button stays
							// reachable when canCreate is true.
							ly_empty.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}

	private void initUI() {
		setTitle("公告");

		progress_bar = findViewById(R.id.progress_bar);
		ly_list = findViewById(R.id.ly_list);
		recycler_notice_list = findViewById(R.id.recycler_notice_list);
		btn_create_notice = findViewById(R.id.btn_create_notice);
		ly_empty = findViewById(R.id.ly_empty);
		btn_empty_create = findViewById(R.id.btn_empty_create);

		// Both create buttons follow the single flag, so an empty list offers creation only to
		// users allowed to create.
		if (canCreate) {
			btn_empty_create.setVisibility(View.VISIBLE);
			btn_create_notice.setVisibility(View.VISIBLE);
		} else {
			btn_empty_create.setVisibility(View.GONE);
			btn_create_notice.setVisibility(View.GONE);
		}
	}

	private void registerReceiver() {
		// The null check stops a second registration of the same receiver.
		if (mRefreshBroadcastReceiver == null) {
			mRefreshBroadcastReceiver = new RefreshReceiver();
			registerReceiver(mRefreshBroadcastReceiver, new IntentFilter(BROADCAST_REFRESH_NOTICE_LIST));
		}
	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRefreshBroadcastReceiver != null) {
			unregisterReceiver(mRefreshBroadcastReceiver);
			// Clearing the field lets a later registerReceiver call register a new receiver again.
			mRefreshBroadcastReceiver = null;
		}
	}

	/**
	 * Shows a yes/no dialog whose positive button calls onPositive; callers must dismiss the
	 * dialog themselves in both callbacks.
	 */
	private void showConfirmDlg(String strTip, MessageDialog2.OnMessageListener onMessageListener) {
		MessageDialog2 msgDlg = new MessageDialog2(mContext, null, strTip, 2);
		msgDlg.setListener(onMessageListener);
		msgDlg.setButtonTexts("否", "是");
		msgDlg.show();
		msgDlg.setSize(0.85, 0.22);
	}


	/**
	 * Shows the list when isList is true, else the empty layout. The first list display builds the
	 * layout manager and adapter; later calls only notify the existing adapter that noticeList
	 * changed.
	 */
	private void switchListView(boolean isList) {
		progress_bar.setVisibility(View.GONE);
		if (isList) {
			ly_list.setVisibility(View.VISIBLE);
			ly_empty.setVisibility(View.GONE);
			if (commonAdapter != null) {
				commonAdapter.notifyDataSetChanged();
			} else {
				recycler_notice_list.setLayoutManager(new LinearLayoutManager(mContext));
				// Each row is inflated from the delete-capable layout; its root must be a
				// SwipeMenuLayout, since the delete handler casts itemView to it.
				commonAdapter = new CommonAdapter(mContext, Notice.class, R.layout.layout_notice_item_del) {
					protected void bind(final ViewHolder holder, final Notice notice, int position) {
						holder.getConvertView();
						View itemView = holder.getView(R.id.view_notice_item);
						Button btnDelete = (Button) holder.getView(R.id.btnDelete);
						TextView tvTop = (TextView) holder.getView(R.id.tv_top);
						TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
						TextView tvAuthorDate = (TextView) holder.getView(R.id.tv_author_date);
						if (notice.isTop()) {
							tvTop.setVisibility(View.VISIBLE);
						} else {
							tvTop.setVisibility(View.GONE);
						}
						tvTitle.setText(notice.getTitle());
						// Row subtitle is the author, a full-width colon, then the formatted
						// creation time.
						tvAuthorDate.setText(notice.getAuthor() + "：" + sdf.format(new Date(notice.getCreateTime())));
						//删除公告
						btnDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((SwipeMenuLayout) holder.itemView).smoothClose();
								if (!app.isOnlineLogin()) {
									ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
								} else if (!ConnectUtil.isNetworkConnected(mContext)) {
									ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
								} else {
									showConfirmDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
										@Override
										public void onPositive(MessageDialog2 dialog) {
											dialog.dismiss();
											// The progress dialog is created on first use and
											// reused by later deletes.
											if (progressDialog == null) {
												progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
											}
											progressDialog.show();
											ThreadUtil.runOnSubThreadC(new Runnable() {
												@Override
												public void run() {
													final boolean isSuccess = app.getSurveyLogic().deleteNoticeById(notice.getId(), strErr);
													ThreadUtil.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (progressDialog != null && progressDialog.isShowing()) {
																progressDialog.dismiss();
															}
															if (isSuccess) {
																// Removes by object equality with the captured
																// notice rather than by position, so the row is
																// still found if earlier rows moved.
																noticeList.remove(notice);
																commonAdapter.notifyDataSetChanged();
															} else {
																ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + strErr.toString());
															}
														}
													});
												}
											});
										}

										@Override
										public void onNegative(MessageDialog2 dialog) {
											dialog.dismiss();
										}
									});
								}
							}
						});
						//查看公告
						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the detail screen for a result; a returned id of a deleted
								// notice reaches onActivityResult.
								NoticeDetailActivity.startForResult(mContext, mWorkGroup, notice);
							}
						});
					}

					@Override
					protected void convert(ViewHolder holder, Object item, int position) {
						// The adapter supplies rows as Object, so each is cast to Notice;
						// noticeList holds only Notice objects.
						bind(holder, (Notice) item, position);
					}
				};
				commonAdapter.setItems(noticeList);
				recycler_notice_list.setAdapter(commonAdapter);
			}
		} else {
			ly_list.setVisibility(View.GONE);
			ly_empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Launches the screen with the work group and create permission that onCreate reads back.
	 */
	public static void start(Context context, WorkGroup mWorkGroup, boolean canCreate) {
		Intent intent = new Intent(context, NoticeListActivity.class);
		intent.putExtra("FlAG_WORKGROUP", mWorkGroup);
		intent.putExtra(FlAG_CREATE, canCreate);
		context.startActivity(intent);
	}
}
