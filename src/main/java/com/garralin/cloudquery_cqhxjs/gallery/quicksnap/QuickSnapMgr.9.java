package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServicesMgr;
import com.garralin.cloudquery_cqhxjs.cloudapi.StringBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.i;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {
	private TaskChangeReceiver mTaskChangeBroadcastReceiver;
	private ViewGroup quickSnapLayout;
	private DataExportDialog uploadDialog;
	private CompositeDisposable compositeDisposable;
	/**
	 * DAO calls append their failure text here, and it is included in logs and failure messages.
	 */
	private StringBuffer error = new StringBuffer();
	private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
	private LinearLayout newUpLayout;
	private LinearLayout delLayout;
	private TextView titleRightTv;
	private boolean showDel;
	private TextView titleTvBack;
	private int count;
	private int CURRENT_TYPE = 1009;
	private int mPreMainHeight = 0;// 记录ui容器的上一次高度

	private int handledLocalRecordNum = 0;// 同一批本地上图记录中 处理的个数
	private int totalLocalRecordNum = 0;// 同一批本地上图记录的总个数

	// 一段文字及其对应的标志
	private static class TextFlag {
		public String text;
		public boolean flag;

		public TextFlag(String text, boolean flag) {
			this.text = text;
			this.flag = flag;
		}
	}

	class TaskChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 标志任务切换过了
			mIsTaskChange = true;
			// When hidden, the flag stays true, so the refresh is left for later.
			if (isVisible()) {// 可见表示在查看
				initDatas();
				refreshTaskNames();
				// 表明已经切换过了，关闭时不用再次执行
				mIsTaskChange = false;
			}
		}
	};

	@Override
	public void destroyLayout() {
		// Subscriptions are disposed only if the layout was built, but the receiver is always
		// released.
		if (quickSnapLayout != null) {
			CURRENT_TYPE = 1009;
			mUiContainer.removeView(quickSnapLayout);
			quickSnapLayout = null;

			if (compositeDisposable != null) {
				compositeDisposable.dispose();
			}
		}
		mPreMainHeight = 0;
		count = 0;
		unregistBroadcast();
	}

	@Override
	public void backBtnClick() {
		// The first back press only leaves delete mode; the second one closes the screen.
		if (showDel) {
			showDel = false;
			titleRightTv.setText("管理");
			titleTvBack.setText("返回");
			delLayout.setVisibility(View.GONE);
			newUpLayout.setVisibility(View.VISIBLE);
			if (loadMoreAdapter != null) {
				loadMoreAdapter.notifyDataSetChanged();
			}
		} else {
			super.backBtnClick();
			destroyLayout();

			((MainActivity) mContext).showDefaultLayers();
		}
	}

	private void sync() {
		if (mApp.isOnlineLogin()) {// 而且要判断是否能联网
			if (!ConnectUtil.isNetworkConnected(mContext)) {
				ToastUtil
						.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
				return;
			}

			if (uploadDialog == null) {
				uploadDialog = new DataExportDialog(mContext);
			}
			uploadDialog.setDetailVisible(false);
			uploadDialog.setUploading(true);
			uploadDialog.setCancelable(false);
			uploadDialog.setCanceledOnTouchOutside(false);
			uploadDialog.setMax(1000);
			uploadDialog.setPercentFormat(new DecimalFormat("#0.0"));
			uploadDialog.show();
			uploadDialog.setStatusText("数据同步中...");
			uploadDialog.updateProgress(0, 100);

			// 查询本地数据表中已缓存的时间戳列表
			StringBuffer synTimes = new StringBuffer();
			// 记录每个虚拟目录对应的最新同步时间
			HashMap<String, String> sonPathSynTime = new HashMap<String, String>();
			boolean querySuccess = GalleryDao
					.getInstance(mContext)
					.loadSynTimes(synTimes, sonPathSynTime, error);
			if (!querySuccess) {
				Log.e("haha", "sync: " + error);
				synFailed("同步失败：" + error);
			} else {
				// 不需要循环查询得到最新结果
				CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = false;
				// 第一次为全量更新，之后为增量更新
				if (synTimes.length() > 0) {
					synIncrement2(synTimes.toString(), sonPathSynTime);
				} else {
					synFullVolume2();
				}
			}
		} else {
			ToastUtil
					.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		}
	}

	private void unregistBroadcast() {
		// 注销广播
		if (mTaskChangeBroadcastReceiver != null) {
			mContext.unregisterReceiver(mTaskChangeBroadcastReceiver);
			mTaskChangeBroadcastReceiver = null;
		}
	}

	/**
	 * 上传同步
	 */
	private void uploadSync(final List<String> updatedSonPaths)
			throws Exception {
		final StringBuffer delAndLabelIds = new StringBuffer();
		if (CollectionUtil.isNotEmpty(updatedSonPaths)) {
			// The ids are joined with commas, so ["a","b"] becomes "a,b". A null or empty list
			// leaves an empty string.
			for (String id : updatedSonPaths) {
				if (delAndLabelIds.length() > 0) {
					delAndLabelIds.append(",");
				}
				delAndLabelIds.append(id);
			}
		}

		// 查询操作记录
		final List<OperRecord> operRecordBeans = new ArrayList<>();
		if (!GalleryDao.getInstance(mContext).queryOperRecords(
				operRecordBeans, error)) {
			Log.e("haha", "uploadSync: " + error);
			throw new Exception(error.toString());
		}
		if (operRecordBeans.size() != 0) {
			Iterator<OperRecord> iterator = operRecordBeans.iterator();
			while (iterator.hasNext()) {
				OperRecord or = iterator.next();
				Media media = new Media();
				if (!GalleryDao.getInstance(mContext).getMediaByIdFromDb(
						or.getObjId(), or.getParentObjId(), media, error)) {
					Log.e("haha", "uploadSync: " + error);
					throw new Exception(error.toString());
				}
				// Records whose media type is 5 or 4 are dropped from the batch and are not
				// uploaded.
				if (media.getType() == 5) {
					totalLocalRecordNum--;
					iterator.remove();
				} else if (media.getType() == 4) {
					totalLocalRecordNum--;
					iterator.remove();
				}
			}
		}
		handledLocalRecordNum = 0;// 重置
		// The total is taken after filtering, so it matches the records that will actually reach
		// the counting callback. Any decrements made above are overwritten here.
		totalLocalRecordNum = operRecordBeans.size();
		// With nothing to upload, jump straight to 90 and continue, because the counting callback
		// would never fire.
		if (totalLocalRecordNum == 0) {
			// 直接进行后续处理
			uploadDialog.updateProgress(90, 100);
			afterHandleLocalRecords(delAndLabelIds, operRecordBeans);
		} else {
			final StringBean stringBean = new StringBean();
			final boolean[] changed = { false };
			final boolean[] finished = { false };
			i.a(operRecordBeans)
					.a(new Consumer<OperRecord>() {// 对于每个新增修改的照片的元数据回调到jf
								@Override
								public void accept(final OperRecord or)
										throws Exception {
									Log.i("haha",
											"uploadSync doOnNext: "
													+ or.getId());
									// Only records with object type 3 and operation type 1 are
									// uploaded. All others still pass through and advance the
									// progress count.
									if (or.getObjType() == 3
											&& or.getOperType() == 1) {// 新增修改
										Media media = new Media();
										if (!GalleryDao.getInstance(mContext)
												.getMediaByIdFromDb(
														or.getObjId(),
														or.getParentObjId(),
														media, error)) {
											Log.e("haha",
													"uploadSync: " + error);
											throw new Exception(
													error.toString());
										}
										// A media row with an empty id is skipped without error,
										// but a non-empty id with a missing path or file fails the
										// whole batch.
										if (!TextUtils.isEmpty(media.getId())) {
											if (TextUtils.isEmpty(media
													.getLocalPath())) {
												throw new Exception(
														"文件路径为空");
											}
											if (!new File(media.getLocalPath())
													.exists()) {
												throw new Exception("多媒体文件不存在");
											}
											GalleryUploader.getInstance(mContext)
													.uploadMediaFileToJf(mApp,
															media, or);
										}
									}// 其他情况不需要处理
								}
							})
					.b(io.reactivex.h.a_2.b())
					.a(AndroidSchedulers.mainThread())
					.a(new Consumer<OperRecord>() {
						@Override
						public void accept(final OperRecord or) {
							Log.i("haha", "uploadSync subscribe: " + or.getId());
							// 只要处理一条，进度就递个增
							if (totalLocalRecordNum == 0) {
								// 直接重置为90，而且进行后续处理
								uploadDialog.updateProgress(90, 100);
							} else {
								handledLocalRecordNum++;
								// Progress runs from 50 to 90 percent over the batch. With 4
								// records, the 2nd handled gives 0.5 + 0.4 * 2 / 4 = 0.7, shown as
								// 70; the last one always lands on 90.
								float currProgress = 0.5f + 0.4f
										* handledLocalRecordNum
										/ totalLocalRecordNum;
								uploadDialog.updateProgress(
										(int) (currProgress * 100), 100);
							}
							// The follow-up step runs once, only when the last record is counted.
							// If any record fails, the error callback reports the failure instead
							// and the follow-up never runs.
							if (handledLocalRecordNum == totalLocalRecordNum) {// 专门判断最后一个任务完成
								// 该批次本地上图记录已处理完毕
								afterHandleLocalRecords(delAndLabelIds,
										operRecordBeans);
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) {
							Log.e("haha",
									"uploadSync subscribe: "
											+ throwable.getMessage());
							synFailed("同步失败："
									+ throwable.getMessage());
						}
					});
		}
	}

	@Override
	protected void addLayout() {
		// The UI and receiver are built only when the layout is null. destroyLayout nulls it, so
		// the receiver is registered once per layout lifetime.
		if (!ViewUtil.checkViewAdded(mUiContainer, quickSnapLayout)) {
			if (quickSnapLayout == null) {
				initUI();
				initBroadcast();
			}
			// 重新add
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(quickSnapLayout, params);
		} else {
			// 原样复显
			quickSnapLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isVisible() {
		if (quickSnapLayout != null)
			return quickSnapLayout.getVisibility() == View.VISIBLE;
		return false;
	}

	@Override
	public void hiddenLayout() {
		if (quickSnapLayout != null)
			quickSnapLayout.setVisibility(View.GONE);
	}
}
