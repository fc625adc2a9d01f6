package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskListMgr extends BaseLayout
{
	private String			       XZQDM;
	private GwEditText		       configTaskListEtKey;
	private List<RegionEntity>	       regionEntityList		      = new ArrayList<RegionEntity>();
	private List<RegionEntity>	       regionFilterList		      = new ArrayList<RegionEntity>();
	private List<RegionEntity>	       workAreaList			      = new ArrayList<RegionEntity>();		// 任务离线作业区
	private Set<String>		       areaHasChecked		      = new ArraySet<String>();				// 本次打开页面期间查询过的作业区
	private RegionEntity		       chosenRegion		          = null;
	private boolean			       bAreaSysFilter;

	private boolean			       canShareDirect;								// 是否可以直接分享
	private MessageDialog2		       reqAreaDlg;
	private Map<String, String>	       tuBanKeyValue;								// 当前图斑的字段值
	private ConfigTaskInfo		       taskInfo;

	private TextView		       tv_chosen_area;
	private TextView		       tv_filter_area;
	private ConfigTaskDataManager	       dataManager;
	private List<Media>		       mediaList;
	private ConfigTaskListPresenter	       presenter;
	private StringBuffer		       strErr;

	// 图斑分享
	private boolean			       isArchiveSharing;
	private Handler			       shareHandler;
	private File			       archiveFile;									// 待分享的图斑档案
	private ConfigTaskTuban		       archiveTuban;								// 待分享的图斑
	private String			       archiveTemplateId;
	private ProgressDialog		       mProgress;

	private void getOfflineWorkArea()
	{
		workAreaList.clear();
		// The stored value is a JSON array of regions, kept per user and per task bizid. The
		// literal text "null" counts as no data.
		String strRegion = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");

		if (!TextUtils.isEmpty(strRegion) && !strRegion.equals("null"))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(strRegion);
				if (jsonArray.length() > 0)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						RegionEntity region = new RegionEntity();
						// Coordinates x and y are read as strings and fall back to 0.0. The
						// bounding values are read with getDouble, which throws on non-numeric
						// text.
						JSONObject obj = (JSONObject) jsonArray.get(i);
						if (obj.has("code"))
						{
							region.setCode(obj.getString("code"));
						}
						if (obj.has("name"))
						{
							region.setName(obj.getString("name"));
						}
						if (obj.has("x"))
						{
							region.setLon(StringUtil.getDouble(obj.getString("x"), 0.0));
						}
						if (obj.has("y"))
						{
							region.setLat(StringUtil.getDouble(obj.getString("y"), 0.0));
						}
						if (obj.has("xmin"))
						{
							region.setXmin(obj.getDouble("xmin"));
						}
						if (obj.has("ymin"))
						{
							region.setYmin(obj.getDouble("ymin"));
						}
						if (obj.has("xmax"))
						{
							region.setXmax(obj.getDouble("xmax"));
						}
						if (obj.has("ymax"))
						{
							region.setYmax(obj.getDouble("ymax"));
						}
						// A region is kept if it has both code and name, or if it has child
						// regions.
						if (!TextUtils.isEmpty(region.getCode()) && !TextUtils.isEmpty(region.getName())
								|| CollectionUtil.isNotEmpty(region.getRegionEntityList()))
						{
							workAreaList.add(region);
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// On any parse error the list is emptied, so a partly read array is never used.
				workAreaList.clear();
			}

			if (CollectionUtil.isNotEmpty(workAreaList))
			{
			}
		}
	}

	private boolean getRegoinData()
	{
		List<String> strAreaCode = getStrngListFromRegionList(workAreaList);
		// 查询离线作业区下的区域
		if (presenter != null)
		{
			this.regionEntityList = presenter.getRegionList(strAreaCode);
		}

		if (CollectionUtil.isNotEmpty(regionEntityList))
		{
			return true;
		}
		else
		{
			// An empty result is replaced by a fresh list, so regionEntityList is never left null
			// after a query. If there is no presenter, the previous list stays.
			regionEntityList = new ArrayList<>();
			return false;
		}
	}

	private List<String> getStrngListFromRegionList(List<RegionEntity> list)
	{
		List<String> listString = new ArrayList<String>();
		if (CollectionUtil.isNotEmpty(list))
		{
			for (RegionEntity bean : list)
			{
				if (bean != null && !TextUtils.isEmpty(bean.getCode()))
				{
					listString.add(bean.getCode());
				}
			}
		}

		return listString;
	}

	/**
	 * 系统筛选作业区判断，根据作业范围的级别动态加载
	 */
	private void getSysFilterAreaData()
	{
		if (bAreaSysFilter)
		{
			// The label and the list are reset before the background query. The presenter receives
			// this same list instance.
			tv_filter_area.setText("全部");
			regionFilterList.clear();
			if (presenter != null && chosenRegion!=null && !TextUtils.isEmpty(chosenRegion.getCode()))
			{
				ThreadUtil.runOnSubThreadS(new Runnable()
				{
					@Override
					public void run()
					{
						presenter.getRegionFilterList(regionFilterList,
								chosenRegion.getCode(),
								taskInfo.f_granularity,
								workAreaList);
					}
				});
			}
		}
	}

	private class WorkAreaCheckTask implements Runnable
	{
		@Override
		public void run()
		{
			recheckWorkArea();
			// The task reposts itself, so it runs every 30 000 ms until it is removed from
			// mHandler.
			mHandler.postDelayed(this, 30 * 1000);
		}
	}

	private void initBroadcast()
	{
		mUploadBroadcastReceiver = new ReloadReceiver();
		mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
		if (mAddBroadcastReceiver == null)
		{
			mAddBroadcastReceiver = new BizIdRefreshReceiver();
			mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
		}

		if (configTaskNewMsgReceiver == null)
		{
			configTaskNewMsgReceiver = new RefreshReceiver();
			mContext.registerReceiver(configTaskNewMsgReceiver, new IntentFilter("new.msg.config"));
		}
	}

	private void checkWorkAreaByLocation(boolean bWithReq)
	{
		// The current region is cleared, then restored from the value saved per user and bizid. It
		// stays null if nothing was saved.
		chosenRegion = null;
		String area = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), this.taskInfo.f_bizid, "");
		if (!TextUtils.isEmpty(area))
		{
			this.chosenRegion = com.alibaba.fastjson.JSONObject.parseObject(area, RegionEntity.class);
		}

		initLocalRegionEntityList();

		// 如果网络未连接，不进行网络连线查询
		if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext))
		{
			// 获取在线作业区列表
			initOnlineRegionEntityList();
			// 地点检索作业区
			if ("dcwy".equals(taskInfo.f_remark))
			{
				return;
			}

			if (bWithReq)
			{
				GeoPoint location = null;

				LocationOverlay overlay = mApp.getMyLocationOverlay();
				// 获取定位图层的位置对象
				if (overlay != null)
				{
					location = overlay.getMyLocation();
				}

				// A zero latitude or longitude is treated as having no position fix.
				if (location != null && location.getLatitudeE6() != 0 && location.getLongitudeE6() != 0)
				{
					if (mApp.is_gcj02)
					{
						location = GCJ02Util.gps84ToGcj02Geo(location);
					}

					// The anonymous Runnable needs an effectively final copy of the location.
					GeoPoint finalLocation = location;
					PubDef.GwPoint gwPoint = PubDef.GeoPointToGwPoint(finalLocation);

					ThreadUtil.runOnSubThreadC(new Runnable()
					{
						@Override
						public void run()
						{
							StringBuffer sErr = new StringBuffer();
							RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, gwPoint.dLon, gwPoint.dLat, sErr);

							if (entity != null && !TextUtils.isEmpty(entity.getCode()))
							{
								// 记录已经查询过的
								if (!areaHasChecked.contains(entity.getCode()))
								{
									areaHasChecked.add(entity.getCode());
								}
							}

							ThreadUtil.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// The query finishes on a worker thread. By then the layout
									// may be hidden, so nothing is shown in that case.
									if (!isVisible() || entity == null)
									{
										return;
									}

									if (entity.hasPermission() == 1)
									{
										// Automatic switching applies only to granularity 3, and
										// only when the found area differs from the current one.
										if (taskInfo.f_granularity != 3 ||
												(chosenRegion != null && entity.getCode().equals(chosenRegion.getCode())))
										{
											return;
										}

										chosenRegion = entity;
										refreshChosenRegion();

										if (chosenRegion != null)
										{
											if (presenter != null)
											{
												presenter.initDatas(null, mFilterBean);
											}
											// The new area is saved under the same key read at the
											// start, so it is restored the next time the layout
											// opens.
											SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(),
													taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
											//将切换后的区域缓存到作业区显示
											LownerConfigInfo remang = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
											remang.workArea = chosenRegion.getName();
											remang.areaCode = chosenRegion.getCode();
											AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(remang);
											String strName = chosenRegion.getName();
											tv_chosen_area.setText(strName);

											ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
										}

									}
									else if (entity.hasPermission() == 0)
									{
										if (!isVisible())
										{
											return;
										}

										// When f_busicode is empty, the table name decides;
										// otherwise only the code "BYSXZ" counts. Only such tasks
										// are offered an area application.
										boolean isByssBir = TextUtils.isEmpty(taskInfo.f_busicode) ? taskInfo.f_tablename.contains("bysxz") : "BYSXZ".equals(taskInfo.f_busicode) ? true : false;
										if (isByssBir)
										{
											// A second dialog is not created while one is still
											// showing.
											if (reqAreaDlg == null || !reqAreaDlg.isShowing())
											{
												reqAreaDlg = new MessageDialog2(mContext, "是否立即申请该作业区？"
														, "当前位置的作业区是：【" + entity.getName() + "】 "
														, 5);

												reqAreaDlg.setOnMessageListener(new MessageDialog2.OnMessageListener()
												{
													@Override
													public void onConfirm(MessageDialog2 dlg)			// 确定
													{
														dlg.dismiss();
														ThreadUtil.runOnSubThreadC(new Runnable()
														{
															@Override
															public void run()
															{
																mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, entity.getCode(), strErr);
															}
														});
													}

													@Override
													public void onCancel(MessageDialog2 dlg)			// 取消
													{
														dlg.dismiss();
													}
												});

												reqAreaDlg.setButtonText("否", "是");
												reqAreaDlg.show();
												// The window size is set after show().
												reqAreaDlg.setWindowSize(Double.valueOf(0.91), Double.valueOf(0.28));
											}
										}
									}
								}
							});
						}
					});
				}
			}
		}
	}

	private void downloadGalleryPdf(ConfigTaskTuban tuban, ArchiveTemplateBean atb)
	{
		if (mProgress == null)
		{
			mProgress = new ProgressDialog(mContext);
		}
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setMessage("正在生成档案文件，请稍等...");
		mProgress.show();
		// Archives for one tuban live under its f_id folder. Earlier files there are deleted
		// before each new request.
		String fileRootPath = SurveyApp.CONFIG_TASK_PATH
				+ File.separator
				+ "archive"
				+ File.separator
				+ tuBanKeyValue.get("f_id")
				+ File.separator;
		File fileRoot = new File(fileRootPath);
		if (!fileRoot.exists())
		{
			fileRoot.mkdirs();
		}
		FileUtil.deleteAllFilesOfDir(fileRoot, false);

		// A millisecond timestamp subfolder gives each archive a fresh path.
		String filePath = fileRootPath + String.valueOf((new Date()).getTime()) + File.separator;
		File file = new File(filePath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		// Example: bizname "A" and tbmc "B" give "AB档案.pdf". A missing value becomes "".
		String fileName = String.format(Locale.getDefault(), "%s%s档案.pdf", StringUtil.getString(taskInfo.f_bizname, ""), StringUtil.getString(tuBanKeyValue.get("f_tbmc"), ""));
		archiveFile = new File(filePath + fileName);
		if (archiveFile.exists())
		{
			archiveFile.delete();
		}
		isArchiveSharing = true;
		archiveTuban = tuban;
		archiveTemplateId = atb.getId();
		ThreadUtil.runOnSubThreadS(new Runnable()
		{
			@Override
			public void run()
			{
				// 先查询是否存在影像
				mediaList.clear();
				List<Media> medias = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
				mediaList.addAll(medias);
				boolean bDown = false;
				// With no media, the archive is requested at once with an empty "list". Message 1
				// reports success and 2 reports failure.
				if (CollectionUtil.isEmpty(mediaList))
				{
					canShareDirect = true;
					try
					{
						// 直接传递所有数据，下载档案
						JSONObject root = new JSONObject();
						root.put("info", taskInfo.getShareJson());
						JSONObject jsonTuban = tuban.getShareJson();
						jsonTuban.put("list", new JSONArray());
						root.put("tb", jsonTuban);
						bDown = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, root.toString(), atb.getId(), strErr);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						strErr.append(e.getMessage());
						bDown = false;
					}
				}
				else
				{
					// With media, the files are uploaded first. This method sends no message;
					// shareHandler is handed to the upload manager instead.
					canShareDirect = false;
					ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp, mediaList, tuban, shareHandler, strErr);
				}

				if (canShareDirect)
				{
					if (bDown)
					{
						Message msg = new Message();
						msg.what = 1;
						shareHandler.sendMessage(msg);
					}
					else
					{
						shareHandler.sendEmptyMessage(2);
					}
				}
			}
		});
	}

	class RefreshReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (isLayoutInStack())
			{
				refreshData();
			}
		}
	}

	class BizIdRefreshReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (isLayoutInStack())
			{
				String bizId = intent.getStringExtra("bizid");
				// Only a broadcast for this task's bizid triggers a reload.
				if (bizId != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizId))
				{
					refreshData();
				}
			}
		}
	}

	class ReloadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (isLayoutInStack())
			{
				refreshData();
			}
		}
	}

	private String getFilterSql()
	{
		int bContidionOr = 1;
		String filterSql = "";
		if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()))
		{
			String xzqdm = chosenRegion.getCode();
			if (!TextUtils.isEmpty(xzqdm))
			{
				// The fragment starts with " and ", so it is appended to a WHERE clause that
				// already has a condition. The like test matches every code containing the chosen
				// code. For example, "500101" also matches "50010101".
				filterSql = " and " + XZQDM + " like '%" + quoteSqlText(xzqdm) + "%'";

				if (CollectionUtil.isNotEmpty(regionFilterList))
				{
					List<RegionEntity> listSelect = new ArrayList<RegionEntity>();
					boolean bSysFilterAll = true;
					for (RegionEntity regionEntity : regionFilterList)
					{
						// An entry with children counts through its children only. Its own chosen
						// flag is ignored.
						if (!CollectionUtil.isEmpty(regionEntity.getRegionEntityList()))
						{
							for (RegionEntity entity : regionEntity.getRegionEntityList())
							{
								if (entity.isChosen())
								{
									listSelect.add(entity);
								}
								//只要有一个不是全选的，bSysFilterAll都是为false
								else
								{
									bSysFilterAll = false;
								}
							}
						}
						else if (regionEntity.isChosen())
						{
							listSelect.add(regionEntity);
						}
						else
						{
							bSysFilterAll = false;
						}
					}
					// If every filter entry is chosen, or none is, only the like clause is kept.
					// Otherwise the chosen codes are ORed inside brackets, e.g. " and X like
					// '%500101%'and ( X = 'A' or X = 'B' )".
					if (listSelect.size() > 0 && !bSysFilterAll)	// 如果作业区筛选在全选的基础上，没必要继续增加sql查询条件
					{
						if (filterSql.length() != 0)
						{
							filterSql = filterSql + "and (";
						}
						else
						{
							bContidionOr = 0;
						}

						StringBuilder sb = new StringBuilder();
						for (RegionEntity region : listSelect)
						{
							sb.append(" ").append(XZQDM).append(" = '").append(quoteSqlText(region.getCode())).append("' or");
						}
						// Drops the trailing "or" after the last code. This is only reached when
						// listSelect is non-empty, so the delete never runs on a short buffer.
						sb.delete(sb.length() - 2, sb.length());

						if (bContidionOr != 0)
						{
							filterSql = filterSql + sb.toString();
							filterSql = filterSql + ")";
						}
						else
						{
							filterSql = sb.toString();
						}
					}
				}
			}
		}

		return filterSql;
	}

	private static String quoteSqlText(String value)
	{
		// Doubling single quotes keeps the value inside its SQL literal, so O'Brien becomes
		// O''Brien. Null gives an empty string, and the like clause then matches any code.
		return value == null ? "" : value.replace("'", "''");
	}

	private FilterBean     mFilterBean;

	private SortType timeSortType = SortType.Desc;

	private void changeTimeSortType()
	{
		// DESC is set first, so any sort type other than Desc or Asc falls back to descending.
		mFilterBean.setSort(FilterBean.SortInfo.DESC);
		if (timeSortType == SortType.Desc)
		{
			timeSortType = SortType.Asc;
			mFilterBean.setSort(FilterBean.SortInfo.ASC);
		}
		else if (timeSortType == SortType.Asc)
		{
			timeSortType = SortType.Desc;
			mFilterBean.setSort(FilterBean.SortInfo.DESC);
		}
		refreshTimeSortView();

		// The list reloads with the current search text and the new order.
		presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
	}

	private ReloadReceiver      mUploadBroadcastReceiver;
	private BizIdRefreshReceiver mAddBroadcastReceiver;
	private RefreshReceiver      configTaskNewMsgReceiver;


}
