package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudServiceDetailMgr extends BaseLayout {
	private ViewGroup cloudServiceDetailLayout;
	private View backView, shareView;
	private View title_cloud_detail_switch;
	private SegmentControl map_cloud_detail_segcontrol;
	private View map_cloud_detail_pic_content;
	private ImageView iv_cloud_analyse, iv_focus, iv_locate, iv_gallery, iv_nav, iv_edit, iv_cloud_type_open;
	private ImageView task_2_task;
	private Button btn_tochart, btn_share_oper;
	private TextView tv_cloud_type_choose, tv_cloud_type, tv_cloud_num;
	private RecyclerView recycleView_analyze_type;

	private CloudService mBasicCloudService;
	private CloudMod mCloudMod;
	private ProgressDialog mProgressDialog;
	private boolean mCanAccept, mIsShowSj, mIsNeedVipQuery;
	private String mGalleryName;

	private CloudServiceRoot mCloudServiceRoot;
	private static final SortType DEFAULT_SORT_TYPE;
	private List<CloudAnalyseEntity> analyzeTypeList;
	private int initAnalyzeModelIndex, preAnalyzeModelIndex, selAnalyzeModelIndex;
	private int selAnalyzeTypeIndex;
	private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
	private ComonCloudDetailTableAdapter tableAdapter;
	private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;
	private LinearLayout ll_base_query_btn, ll_special_query_btn, ll_temporal_query_btn, ll_adv_query_btn,
			ll_vip_querystate;
	private View ll_base_querystate, ll_special_querystate, ll_temporal_querystate;
	private LinearLayout ll_vip_queryother;
	private NewCloudResultReceiver mNewCloudResultBroadcast;
	private HighQueryReceiver mNewVipCloudQueryBroadcastReceiver;

	/**
	 * Splits on the Chinese enumeration comma and drops empty pieces. For example, "A、、B" gives
	 * ["A", "B"], and an empty input gives an empty array.
	 */
	private String[] getAnalyzeType(String str_analyzetype) {
		List<String> lst_types = new ArrayList<String>();
		String[] str_arraytypes = str_analyzetype.split("、");
		if (str_arraytypes != null && str_arraytypes.length > 0) {
			for (int i = 0; i < str_arraytypes.length; i++) {
				if (!TextUtils.isEmpty(str_arraytypes[i]))
					lst_types.add(str_arraytypes[i]);
			}
		}
		return lst_types.toArray(new String[lst_types.size()]);
	}

	private StringBuffer strErr, strHtml;
	private String mShareId, mChatMsgId;
	Handler mHandler;
	/**
	 * Runs on the calling thread. It returns false when the capture or the upload fails, with the
	 * reason left in strErr. The uploaded file is the PNG named after the cloud id under
	 * SHARE_PATH.
	 */
	private Boolean getLink(Bitmap bm) {
		if (!createScreenCapture(bm, strErr)) {
			return false;
		}
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("cloudId", mBasicCloudService.id);
		File uploadFile = new File(SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png");
		if (!mApp.getSurveyLogic().uploadShareCloud(urlParams, uploadFile, null, strHtml, strErr)) {
			return false;
		}
		return true;
	}

	/**
	 * Uploads on a worker thread and reports back through mHandler: message 1 on success, 2 on
	 * failure. mHandler must therefore be set before this is called.
	 */
	private void getLink(final String path) {
		// 开启线程
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("cloudId", mBasicCloudService.id);
				File uploadFile = new File(path);
				if (!mApp.getSurveyLogic().uploadShareCloud(urlParams, uploadFile, null, strHtml, strErr)) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * mHasNewVipQuery records a pending update. It is cleared here only when the view is visible
	 * and refreshed at once, so a hidden view keeps the flag set for later.
	 */
	private class HighQueryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHasNewVipQuery = true;
			if (isVisible()) {
				refreshHighQuery();
				mHasNewVipQuery = false;
			}
		}
	}

	private void initBroadcast() {
		// 注册广播
		mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeReceiver();
		IntentFilter filter = new IntentFilter("analyze.type.change");
		mContext.registerReceiver(mAnalyzeTypeChangeBroadcastReceiver, filter);
		// The VIP and new-result receivers are created only when mIsNeedVipQuery is set. The
		// analyse-type receiver is always registered.
		if (mIsNeedVipQuery) {
			mNewVipCloudQueryBroadcastReceiver = new HighQueryReceiver();
			filter = new IntentFilter("vip.cloud.add");
			mContext.registerReceiver(mNewVipCloudQueryBroadcastReceiver, filter);

			mNewCloudResultBroadcast = new NewCloudResultReceiver();
			filter = new IntentFilter("new.cloud.result");
			mContext.registerReceiver(mNewCloudResultBroadcast, filter);
		}
	}

	private void initClick() {
		mProgressDialog = new ProgressDialog(mContext);
		Common.SetProgressDialog(mProgressDialog, 0);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).onBackPressed();
			}
		});
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSharePopupWindow(cloudServiceDetailLayout);
			}
		});
		// 在两种基础查询之间切换
		title_cloud_detail_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the Chongqing variant is shown, this switches to the generic base query,
				// and the other way round. The first exact tag match wins. Only state 1 opens a
				// result: 0 means still analysing, 3 means failed and triggers a re-query, and any
				// other state does nothing.
				if (mIsShowSj) {
					CloudService service = null;
					for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
						if (cloudService.tag.equals("基础查询")) {
							service = cloudService;
							break;
						}
					}
					if (service != null) {
						Common.CLOUD_TAG = "基础查询";
						switch (service.state) {
							case 0:
								ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
								break;
							case 1: {
								// A new object carrying only the id is filled from the database,
								// so the entry in the root's list is not passed on.
								CloudService itemService = new CloudService();
								itemService.id = service.id;
								boolean bSuccess = CloudDbManager.getInstance(mContext)
										.getCloudQuerysFromDbById(itemService, strErr);
								if (bSuccess) {
									hiddenLayout();
									mUiMgr.getCloudServiceDetailMgr().showLayout();
									mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, itemService, mCloudMod, null, false, false, null, null);
								} else {
									ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
								}
							}
							break;
							case 3:
								ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
								reQuery(mCloudServiceRoot, "基础查询");
								break;
							default:
								break;
						}
					}
				} else {
					CloudService service = null;
					for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
						if (cloudService.tag.equals("重庆基础")) {
							service = cloudService;
							break;
						}
					}
					if (service != null) {
						Common.CLOUD_TAG = "重庆基础";
						switch (service.state) {
							case 0:
								ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
								break;
							case 1: {
								CloudService itemService = new CloudService();
								itemService.id = service.id;
								boolean bSuccess = CloudDbManager.getInstance(mContext)
										.getCloudQuerysFromDbById(itemService, strErr);
								if (bSuccess) {
									hiddenLayout();
									mUiMgr.getCloudServiceDetailMgr().showLayout();
									mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, itemService, mCloudMod, null, false, false, null, null);
								} else {
									ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
								}
							}
							break;
							case 3:
								ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
								reQuery(mCloudServiceRoot, "重庆基础");
								break;
							default:
								break;
						}
					}
				}
			}
		});
		btn_tochart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenLayout();
				// The chart receives the index and current sort type of the selected analysis
				// type, so selAnalyzeTypeIndex must be a valid position in analyzeTypeList.
				mUiMgr.getCloudChartMgr().setData(mBasicCloudService, selAnalyzeTypeIndex,
						analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType);
				mUiMgr.getCloudChartMgr().showLayout();
			}
		});
		// This re-queries the base variant that matches the current mode: Chongqing base when
		// mIsShowSj is set, generic base otherwise. CLOUD_TAG is set first so that it names the
		// query being re-issued.
		ll_base_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsShowSj) {
					Common.CLOUD_TAG = "重庆基础";
					reQuery(mCloudServiceRoot, "重庆基础");
				} else {
					Common.CLOUD_TAG = "基础查询";
					reQuery(mCloudServiceRoot, "基础查询");
				}
			}
		});
		ll_special_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reQuery(mCloudServiceRoot, "专题");
			}
		});
		ll_temporal_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsShowSj) {
					Common.CLOUD_TAG = "重庆时序";
					reQuery(mCloudServiceRoot, "重庆时序");
				} else {
					Common.CLOUD_TAG = "时序查询";
					reQuery(mCloudServiceRoot, "时序查询");
				}
			}
		});
		ll_adv_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsShowSj) {
					Common.CLOUD_TAG = "重庆高级";
					reQuery(mCloudServiceRoot, "重庆高级");
				} else {
					Common.CLOUD_TAG = "高级查询";
					reQuery(mCloudServiceRoot, "高级查询");
				}
			}
		});
		ll_base_querystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags are matched with contains, and mIsShowSj picks the Chongqing or the generic
				// base tag. State 0 and any other unknown state move on to the next match. After a
				// successful display the scan keeps going, so a later match can replace what was
				// shown. A failed load stops the scan.
				for (CloudService service : mCloudServiceRoot.getCloudServices()) {
					if ((mIsShowSj && !service.tag.contains("重庆基础"))
							|| (!mIsShowSj && !service.tag.contains("基础查询")))
						continue;
					Common.CLOUD_TAG = service.tag;
					switch (service.state) {
					case 0:
						ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
						continue;
					case 1: {
						hiddenLayout();
						CloudService itemService = new CloudService();
						itemService.id = service.id;
						boolean bSuccess = CloudDbManager.getInstance(mContext)
								.getCloudQuerysFromDbById(itemService, strErr);
						if (bSuccess) {
							mUiMgr.getCloudServiceDetailMgr().showLayout();
							mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false, false, null, null);
							continue;
						} else
							ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
					}
					break;
					default:
						continue;
					}
					break;
				}
			}
		});
		ll_special_querystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same scan as the base state button, except that any tag containing
				// 专题 matches whatever mIsShowSj is. The stored mCloudMod is passed on instead of
				// Normal, and CLOUD_TAG is left as it is.
				for (CloudService service : mCloudServiceRoot.getCloudServices()) {
					if (!service.tag.contains("专题"))
						continue;
					switch (service.state) {
					case 0:
						ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
						continue;
					case 1: {
						hiddenLayout();
						CloudService itemService = new CloudService();
						itemService.id = service.id;
						boolean bSuccess = CloudDbManager.getInstance(mContext)
								.getCloudQuerysFromDbById(itemService, strErr);
						if (bSuccess) {
							mUiMgr.getCloudServiceDetailMgr().showLayout();
							mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, itemService, mCloudMod, null, false, false, null, null);
							continue;
						} else
							ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
					}
					break;
					default:
						continue;
					}
					break;
				}
			}
		});

		ll_vip_querystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan rules are the same as for the base state button. If any analysis item's
				// display name contains 多年, the multi-year detail view opens with mGalleryName and
				// the scan stops. Otherwise the plain detail view opens with Normal mode and the
				// scan continues.
				for (CloudService service : mCloudServiceRoot.getCloudServices()) {
					if ((mIsShowSj && !service.tag.contains("重庆高级"))
							|| (!mIsShowSj && !service.tag.contains("高级查询")))
						continue;
					Common.CLOUD_TAG = service.tag;
					switch (service.state) {
					case 0:
						ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
						continue;
					case 1: {
						CloudService itemService = new CloudService();
						itemService.id = service.id;
						boolean bSuccess = CloudDbManager.getInstance(mContext)
								.getCloudQuerysFromDbById(itemService, strErr);
						if (bSuccess) {
							List<CloudQueryItem> cloudQueryItemsFromAnalyzeTypes = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(
									itemService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
							hiddenLayout();
							if (CollectionUtil.isNotEmpty(cloudQueryItemsFromAnalyzeTypes)) {
								boolean have = false;
								for (CloudQueryItem cloudQueryItem : cloudQueryItemsFromAnalyzeTypes) {
									if (cloudQueryItem.getDisplayname().contains("多年")) {
										have = true;
										break;
									}
								}

								if (have) {
									mUiMgr.getCloudMultiYearDetailMgr().showLayout();
									mUiMgr.getCloudMultiYearDetailMgr().setData(mCloudServiceRoot, itemService, mCloudMod, mGalleryName, false,
											false, null, null);
								} else {
									mUiMgr.getCloudServiceDetailMgr().showLayout();
									mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false,
											false, null, null);
									continue;
								}
							} else {
								mUiMgr.getCloudServiceDetailMgr().showLayout();
								mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false, false,
										null, null);
								continue;
							}
						} else
							ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
					}
					break;
					default:
						continue;
					}
					break;
				}
			}
		});
		ll_temporal_querystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The routing is the same as for the advanced state button, but keyed on the
				// temporal tags.
				for (CloudService service : mCloudServiceRoot.getCloudServices()) {
					if ((mIsShowSj && !service.tag.contains("重庆时序"))
							|| (!mIsShowSj && !service.tag.contains("时序查询")))
						continue;
					Common.CLOUD_TAG = service.tag;
					switch (service.state) {
					case 0:
						ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
						continue;
					case 1: {
						CloudService itemService = new CloudService();
						itemService.id = service.id;
						boolean bSuccess = CloudDbManager.getInstance(mContext)
								.getCloudQuerysFromDbById(itemService, strErr);
						if (bSuccess) {
							List<CloudQueryItem> cloudQueryItemsFromAnalyzeTypes = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(
									itemService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
							hiddenLayout();
							if (CollectionUtil.isNotEmpty(cloudQueryItemsFromAnalyzeTypes)) {
								boolean bShowTable = false;
								for (CloudQueryItem cloudQueryItem : cloudQueryItemsFromAnalyzeTypes) {
									if (cloudQueryItem.getDisplayname().contains("多年")) {
										bShowTable = true;
										break;
									}
								}

								if (bShowTable) {
									mUiMgr.getCloudMultiYearDetailMgr().showLayout();
									mUiMgr.getCloudMultiYearDetailMgr().setData(mCloudServiceRoot, itemService, mCloudMod, mGalleryName, false,
											false, null, null);
								} else {
									mUiMgr.getCloudServiceDetailMgr().showLayout();
									mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false,
											false, null, null);
									continue;
								}
							} else {
								mUiMgr.getCloudServiceDetailMgr().showLayout();
								mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false, false,
										null, null);
								continue;
							}
						} else
							ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
					}
					break;
					default:
						continue;
					}
					break;
				}
			}
		});
		btn_share_oper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCanAccept chooses between accepting a share and cancelling one's own share.
				// Both are keyed by mShareId and mChatMsgId.
				if (mCanAccept) {
					acceptCloud(mShareId, mChatMsgId);
				} else {
					cancelMyShareCloud(mShareId, mChatMsgId);
				}
			}
		});
		ll_vip_queryother.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vipQuery();
			}
		});
		iv_cloud_type_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
				recycleView_analyze_type.setVisibility(View.GONE);
				tv_cloud_type_choose.setVisibility(View.VISIBLE);
				showPopupWindow(iv_cloud_type_open);
			}
		});
		analyseAdapter.setOnItemClickListener(new CloudServiceDetailAnalyseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(CloudAnalyseEntity item, int position) {
				// Only a change of selection does anything. The newly selected type gets its area
				// sort reset to DEFAULT_SORT_TYPE, and the table is redrawn only when that reset
				// actually changed the value.
				if (position != selAnalyzeTypeIndex) {
					// 索引位置不等，则更新状态位并且刷新界面
					analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
					analyzeTypeList.get(position).isSel = true;
					selAnalyzeTypeIndex = position;
					if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
						analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
						tableAdapter.notifyDataSetChanged();
					}
					refreshCloudDetail(selAnalyzeTypeIndex);
					// The display model goes back to its initial index, and -1 marks that no
					// previous model exists. Index 0 or 1 shows a picture and -2 shows the HD
					// image. Any other index changes nothing here.
					selAnalyzeModelIndex = initAnalyzeModelIndex;
					preAnalyzeModelIndex = -1;
					map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
					if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1)
						showPic(selAnalyzeModelIndex);
					else if (selAnalyzeModelIndex == -2)
						showHDImage();
				}
			}
		});
		map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
			@Override
			public void onSegmentClick(int idx) {
				// preAnalyzeModelIndex keeps the index being left. Any index other than 0, 1 or -2
				// hides both the analyse icon and the picture area.
				if (selAnalyzeModelIndex != idx) {
					preAnalyzeModelIndex = selAnalyzeModelIndex;
					selAnalyzeModelIndex = idx;
					if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
						showPic(selAnalyzeModelIndex);
					} else if (selAnalyzeModelIndex == -2) {
						showHDImage();
					} else {
						iv_cloud_analyse.setVisibility(View.GONE);
						map_cloud_detail_pic_content.setVisibility(View.GONE);
					}
				}
			}
		});

		iv_focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBasicCloudService != null)
					focusAndZoomToCloud();
			}
		});
		iv_locate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locate(true);
			}
		});
		iv_cloud_analyse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cloudAnalyseBtnClick();
			}
		});
		iv_nav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navToMission();
			}
		});

		iv_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery is looked up by requestId, not by id. A successful lookup that
				// leaves the gallery id empty means no quick snap exists yet, so a new one is
				// started.
				Gallery gallery = new Gallery();
				boolean bSuccess = GalleryDao.getInstance(mContext).loadGalleryByCloudId(
						mBasicCloudService.requestId, gallery, strErr);
				if (bSuccess) {
					if (TextUtils.isEmpty(gallery.getId())) {
						newQuickSnap();
					} else {
						seeQuickSnap(gallery);
					}
				} else {
					ToastUtil.showMsg(mContext, strErr.toString());
				}
			}
		});

		iv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//云查询名称改变
				showRenameView(cloudServiceDetailLayout);
			}
		});
		tv_cloud_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the name or the number acts as the edit button only while that button is
				// visible.
				if (iv_edit.getVisibility() == View.VISIBLE)
					iv_edit.callOnClick();
			}
		});
		tv_cloud_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (iv_edit.getVisibility() == View.VISIBLE)
					iv_edit.callOnClick();
			}
		});

		task_2_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first cloud service is converted. Its shape is reloaded from the
				// database and turned from WKB into WKT before the task layout opens. A missing
				// shape stops the conversion with a message.
				if(mCloudServiceRoot != null && mCloudServiceRoot.getCloudServices() != null
						&& mCloudServiceRoot.getCloudServices().size()>0){
					CloudService item = mCloudServiceRoot.getCloudServices().get(0);
					boolean bSuccess = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(
							item,strErr);
					if(!bSuccess){
						ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
					}else{
						if(item.shape == null){
							ToastUtil.showMsg(mContext,"获取云查询SHAPE图形失败！"+strErr.toString());
						}else{
							item.wkt = GeometryUtil.getWktFromWkb(item.shape);
							mUiMgr.getCloudToTaskMgr().showLayout(mCloudServiceRoot);
						}
					}
				}else{
					ToastUtil.showMsg(mContext,"云查询内容为空,不可转换任务！"+strErr.toString());
				}
			}
		});

	}
}
