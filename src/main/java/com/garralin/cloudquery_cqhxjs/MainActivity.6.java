package com.garralin.cloudquery_cqhxjs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: hosts the page stack in pageManager and processes the pushed task messages.
 * Broadcasts from other screens can add cloud queries, refresh task layers, forward activity
 * results or press back on the top page.
 */
public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener
{
	private io.reactivex.b.a_2 disposables;

	public ManagerHub pageManager;
	/**
	 * 是否显示同步进度框
	 */
	private boolean needsRefresh;
	private int pageIndex2;
	private String currentUserId;

	private Context context;

	/**
	 * Compared against 1 together with an empty page stack to decide when the home screen's empty
	 * view and default layers come back.
	 */
	List<ViewGroup> contentViews = new ArrayList<>();

	Runnable pendingAction;
	Runnable pendingRefresh;

	/**
	 * Shared by every download in a batch, so the two-second throttle in onProgress applies across
	 * messages, not per message.
	 */
	private long lastProgressTime;// 上次刷新进度的时间
	private StringBuffer failLog;

	private int messageTotal;// 消息总量
	private int messageDone;// 消息完成处理量

	/**
	 * 同步数据 进度框
	 */
	private DataExportDialog detailPanel;

	private StringBuffer errorBuffer = new StringBuffer();

	/**
	 * 处理消息列表
	 */
	private void handleMessages(final List<PubDef.GwMessage> dataList, final boolean needConver)
	{
		if (needsRefresh)
		{
			if (detailPanel == null)
			{
				detailPanel = new DataExportDialog(context);
			}
			detailPanel.setDetailVisible(false);
			detailPanel.setUploading(false);
			detailPanel.setCancelable(false);
			detailPanel.setCanceledOnTouchOutside(false);
			// pageIndex2 also serves as the progress maximum in onProgress; above 1000 the
			// longer-wait text is shown. The text is set both before and after show().
			if (pageIndex2 > 1000)
			{
				detailPanel.setDescription("任务同步数据较大，请耐心等待...");
			} else
			{
				detailPanel.setDescription("任务数据正在同步，请等待...");
			}
			if (!detailPanel.isShowing())
			{
				detailPanel.show();
			}
			if (pageIndex2 > 1000)
			{
				detailPanel.setDescription("任务同步数据较大，请耐心等待...");
			} else
			{
				detailPanel.setDescription("任务数据正在同步，请等待...");
			}
			detailPanel.setCancelVisible(false);
			// Starts at 0 of 100; large downloads later rescale it against pageIndex2.
			detailPanel.updateProgress(0, 100);
		}

		// failLog collects failures for this batch only. errorBuffer is shared by every call
		// below, so each append copies whatever it holds at that moment.
		failLog.setLength(0);

		ThreadUtil.runOnSubThreadC(new Runnable()
		{
			@Override
			public void run()
			{
				messageTotal = dataList.size();
				messageDone = 0;
				pageSize = 0;
				// An empty list only closes the dialog. Nothing is marked handled.
				if (messageTotal == 0)
				{
					if (needsRefresh)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (detailPanel != null && detailPanel.isShowing())
								{
									detailPanel.dismiss();
								}
							}
						});
					}
				} else
				{
					for (final PubDef.GwMessage message : dataList)
					{
						// Review messages are only marked handled. They never call
						// updateProgressForMessage, so they do not advance the count.
						if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVIEW.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_ZYQ_REVIEW.intValue())// 审核类消息
						{
							//只需要把 该消息标记为已读 不需要刷新状态
							UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);
						} else if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVOKE.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue())// 撤销类消息 包括撤销任务 撤销任务项 撤销数据
						{
							// Marked handled before any deletion runs, so a failed delete still
							// leaves the message handled.
							UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);

							if ("6".equals(message.bizId))
							{
								// Splits the comma list into ids, keeping the first occurrence of
								// each: "a,b,a" gives [a, b]. Empty entries between commas are
								// kept.
								List<String> ids = new ArrayList<>();
								if (!TextUtils.isEmpty(message.data))
								{
									String temp[] = message.data.split(",");
									if (null != temp && temp.length > 0)
									{
										for (int i = 0; i < temp.length; i++)
										{
											if (!ids.contains(temp[i]))
											{
												ids.add(temp[i]);
											}
										}

									}
								}

								boolean delSuccess = GalleryDao.getInstance(MainActivity.this.context).deleteDczfWebInfo(ids, errorBuffer);
								if (!delSuccess)
								{
									failLog.append(errorBuffer);
								}

								MainActivity.this.updateProgressForMessage(message);

							} else if ("7".equals(message.bizId))
							{
								List<String> ids = new ArrayList<>();
								if (!TextUtils.isEmpty(message.data))
								{
									String temp[] = message.data.split(",");
									if (null != temp && temp.length > 0)
									{
										for (int i = 0; i < temp.length; i++)
										{
											if (!ids.contains(temp[i]))
											{
												ids.add(temp[i]);
											}
										}

									}
								}

								// Both deletes run for every id, and a failure in one does not
								// stop the other.
								for (String id : ids)
								{
									boolean delSuccess = GalleryDao.getInstance(MainActivity.this.context).delPrjAndTbById(id, "7", errorBuffer);
									if (!delSuccess)
									{
										failLog.append(errorBuffer);
									}

									delSuccess = GalleryDao.getInstance(MainActivity.this.context).delTbById(id, "7", errorBuffer);
									if (!delSuccess)
									{
										failLog.append(errorBuffer);
									}
								}

								MainActivity.this.updateProgressForMessage(message);

							} else
							{

								String taskId = message.bizId;

								// bizId is used as the task id here. An unknown task is counted as
								// done and skipped.
								LownerConfigInfo lownerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskId);
								if (lownerConfigTask == null)
								{
									MainActivity.this.updateProgressForMessage(message);
									continue;
								}

								// With no database path the config entry is removed. With a path
								// whose file is gone, the entry is kept and only skipped.
								if (TextUtils.isEmpty(lownerConfigTask.locaDbpath))
								{
									// 删除掉信息
									AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(taskId);
									MainActivity.this.updateProgressForMessage(message);
									continue;
								}

								File dbFile = new File(lownerConfigTask.locaDbpath);
								if (!dbFile.exists())
								{
									MainActivity.this.updateProgressForMessage(message);
									continue;
								}
								if (message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue())
								{

									ConfigTaskDao helper = new ConfigTaskHelper(lownerConfigTask.locaDbpath);

									List<ConfigTaskInfo> configInfos = helper.getConfigTaskInfos(ConfigTaskInfo.class);
									if (CollectionUtil.isEmpty(configInfos))
									{
										MainActivity.this.updateProgressForMessage(message);
										continue;
									}

									// Only the first config's table is used for fields, deletes
									// and media.
									List<TaskField> taskFields = helper.getTaskFieldsByTableName(TaskField.class, configInfos.get(0).f_tablename);
									if (CollectionUtil.isEmpty(taskFields))
									{
										MainActivity.this.updateProgressForMessage(message);
										continue;
									}

									ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(MainActivity.this.context, lownerConfigTask.locaDbpath, configInfos.get(0).f_tablename, taskFields);

									if (TextUtils.isEmpty(message.data))
									{
										MainActivity.this.updateProgressForMessage(message);
										continue;
									}
									String ids[] = message.data.split(",");
									if (null == ids || ids.length == 0)
									{
										MainActivity.this.updateProgressForMessage(message);
										continue;
									}

									for (int i = 0; i < ids.length; i++)
									{
										String id = ids[i];

										// The top page is read on this worker thread. Closing it
										// is posted to the UI thread, while the deletes below run
										// at once, so data can be gone before the page closes.
										BaseLayout baseLayout = MainActivity.this.pageManager.getTopEntry();

										if (baseLayout instanceof ConfigTaskTubanDetailMgr)
										{
											final String mySelfId = ((ConfigTaskTubanDetailMgr) baseLayout).getTubanId();
											final String mySelfBizId = ((ConfigTaskTubanDetailMgr) baseLayout).getBizId();

											// Closes the page only when both the record id and the
											// task bizId match.
											if (id.equals(mySelfId) && taskId.equals(mySelfBizId))
											{
												MainActivity.this.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														((ConfigTaskTubanDetailMgr) baseLayout).snapBackBtnClick();

														// Once the last page is gone, the home view and
														// default layers are restored.
														if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
														{
															MainActivity.this.emptyView.setVisibility(View.VISIBLE);
															MainActivity.this.showDefaultLayers();
														}
													}
												});
											}

										} else if (baseLayout instanceof ConfigTaskTubanNewDetailMgr)
										{
											final String mySelfId = ((ConfigTaskTubanNewDetailMgr) baseLayout).getTubanId();
											final String mySelfBizId = ((ConfigTaskTubanNewDetailMgr) baseLayout).getBizId();

											if (id.equals(mySelfId) && taskId.equals(mySelfBizId))
											{
												MainActivity.this.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														((ConfigTaskTubanNewDetailMgr) baseLayout).snapBackBtnClick();

														if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
														{
															MainActivity.this.emptyView.setVisibility(View.VISIBLE);
															MainActivity.this.showDefaultLayers();
														}
													}
												});
											}
										}

										// 删除对应的任务图斑
										dataManager.deleteData(" f_id = ? ", new String[]{id});

										// 删除照片信息
										dataManager.deleteMedia(" f_galleryid = ? ", new String[]{id});
									}
								} else if (message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue())
								{
									// 撤消任务 需要删除配置表信息,删除任务数据库信息, 如果当前界面停留在该任务时 需要单独处理
									BaseLayout baseLayout = MainActivity.this.pageManager.getTopEntry();

									// If a detail page of this task is on top, it is closed. If
									// the page then on top is the same task's list, that is closed
									// as well.
									if (baseLayout instanceof ConfigTaskTubanDetailMgr || baseLayout instanceof ConfigTaskTubanNewDetailMgr)
									{
										String mySelfTaskBizId = null;
										if (baseLayout instanceof ConfigTaskTubanDetailMgr)
										{
											mySelfTaskBizId = ((ConfigTaskTubanDetailMgr) baseLayout).getBizId();
										} else
										{
											mySelfTaskBizId = ((ConfigTaskTubanNewDetailMgr) baseLayout).getBizId();
										}

										if (taskId.equals(mySelfTaskBizId))
										{
											// Copied into a final local so the posted Runnable can
											// read it.
											final String temp = mySelfTaskBizId;
											MainActivity.this.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													if (baseLayout instanceof ConfigTaskTubanDetailMgr)
													{
														((ConfigTaskTubanDetailMgr) baseLayout).snapBackBtnClick();
													} else
													{
														((ConfigTaskTubanNewDetailMgr) baseLayout).snapBackBtnClick();
													}

													BaseLayout bassss = MainActivity.this.pageManager.getTopEntry();

													if (bassss instanceof ConfigTaskListMgr || bassss instanceof ConfigTaskAutoListMgr)
													{
														String innerTaskBizId = null;
														if (bassss instanceof ConfigTaskListMgr)
														{
															innerTaskBizId = ((ConfigTaskListMgr) bassss).getBizId();
														} else
														{
															innerTaskBizId = ((ConfigTaskAutoListMgr) bassss).getBizId();
														}

														if (temp.equals(innerTaskBizId))
														{
															bassss.backBtnClick();
															if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
															{
																MainActivity.this.emptyView.setVisibility(View.VISIBLE);
																MainActivity.this.showDefaultLayers();
															}
														}
													}

													// Checked again because the list page may not have
													// been closed above.
													if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
													{
														MainActivity.this.emptyView.setVisibility(View.VISIBLE);
														MainActivity.this.showDefaultLayers();
													}
												}
											});

										}

									} else if (baseLayout instanceof ConfigTaskListMgr || baseLayout instanceof ConfigTaskAutoListMgr)
									{

										String selfTaskBizId = null;
										if (baseLayout instanceof ConfigTaskListMgr)
										{
											selfTaskBizId = ((ConfigTaskListMgr) baseLayout).getBizId();
										} else
										{
											selfTaskBizId = ((ConfigTaskAutoListMgr) baseLayout).getBizId();
										}

										if (taskId.equals(selfTaskBizId))
										{
											// 需要做的是 直接弹出界面 返回首页即可
											MainActivity.this.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													baseLayout.backBtnClick();
													if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
													{
														MainActivity.this.emptyView.setVisibility(View.VISIBLE);
														MainActivity.this.showDefaultLayers();
													}
												}
											});
										}
									}

									// 删除对应的数据库信息
									dbFile.delete();

									// 删除信息
									AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(taskId);
								}

								// Reached by every revoke that gets this far, whichever action it
								// carries.
								MainActivity.this.updateProgressForMessage(message);
							}

						} else if (message.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue())// 下发类消息
						{

							// 下载对应的文件
							String localFilePath = SurveyApp.TEMP_PATH;
							String fileName = null;

							if (!TextUtils.isEmpty(message.data))
							{
								int index = message.data.lastIndexOf(File.separator);
								if (index != -1)
								{
									fileName = message.data.substring(index + File.separator.length());
								}
							}

							if (TextUtils.isEmpty(fileName))
							{
								MainActivity.this.updateProgressForMessage(message);
								continue;
							}

							FileUtil.mkDirs(localFilePath);

							final File downFile = new File(localFilePath, fileName);
							// Removed first so an earlier download of the same name is never
							// parsed.
							if (downFile.exists())
							{
								downFile.delete();
							}

							Log.i("message", "download-start: " + DateUtil.getCurrentTime());
							// 下载文件
							FileDownloader.getInstance().download(message.data, localFilePath, fileName, new DownloadCallback()
							{
								@Override
								public void onComplete()
								{
									Log.i("message", "download-finish: " + DateUtil.getCurrentTime());
									// 更新数据
									if ("6".equals(message.bizId))
									{

										ArrayList<String> usedIds = new ArrayList<>();
										ArrayList<String> notUsedIds = new ArrayList<>();
										ArrayList<Gallery> localDatas = new ArrayList<>();

										boolean succ = GalleryDao.getInstance(MainActivity.this.context).importDczfTask(downFile.getAbsolutePath(), null, usedIds, notUsedIds, localDatas, errorBuffer);
										if (!succ)
										{
											failLog.append(errorBuffer);
										}

										// Marked handled even when the import failed; the failure
										// only shows in failLog.
										UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);

										MainActivity.this.updateProgressForMessage(message);

									} else if ("-7".equals(message.bizId))
									{
										ArrayList<String> usedIds = new ArrayList<>();
										ArrayList<String> notUsedIds = new ArrayList<>();
										ArrayList<Gallery> localDatas = new ArrayList<>();

										boolean succ = GalleryDao.getInstance(MainActivity.this.context).importLzgdDb(downFile.getAbsolutePath(), null, usedIds, notUsedIds, localDatas, errorBuffer);
										if (!succ)
										{
											failLog.append(errorBuffer);
										}

										UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);

										MainActivity.this.updateProgressForMessage(message);

									} else if ("7".equals(message.bizId))
									{
										ArrayList<String> usedIds = new ArrayList<>();
										ArrayList<String> notUsedIds = new ArrayList<>();
										ArrayList<Gallery> localDatas = new ArrayList<>();

										boolean succ = GalleryDao.getInstance(MainActivity.this.context).importJflzTask(downFile.getAbsolutePath(), null, usedIds, notUsedIds, localDatas, errorBuffer);
										if (!succ)
										{
											failLog.append(errorBuffer);
										}

										UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);

										MainActivity.this.updateProgressForMessage(message);

									} else
									{
										boolean success = false;

										try
										{
											Log.i("message", "insert-start: " + DateUtil.getCurrentTime());
											// The table structure is reparsed unless the message
											// is an update, taskMode is 1 and the action is
											// ACTION_UPDATE.
											boolean parseTableStruct = true; // 表结构是否发生了变化
											if (!message.isUpdate || message.taskMode != 1
													|| message.action != PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue())
											{
												parseTableStruct = true;
											} else
											{
												parseTableStruct = false;
											}
											// 开始解析数据
											ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, parseTableStruct, downFile.getAbsolutePath());
											Log.i("message", "insert-finish: " + DateUtil.getCurrentTime());
											// Marked handled only when parserTask returns without
											// throwing. On an exception the message stays
											// unhandled but is still counted.
											UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);
											success = true;

										} catch (Exception e)
										{
											e.printStackTrace();
											errorBuffer.append(e.getMessage());
										}

										if (success)
										{
											MainActivity.this.updateProgressForMessage(message);
										} else
										{
											// 记录失败消息
											failLog.append(errorBuffer);
											//更新消息的数量
											MainActivity.this.updateProgressForMessage(message);
										}
									}
								}

								@Override
								public void onProgress(int progress, long max, long done)
								{

									long nowTime = System.currentTimeMillis();
									// 数据量大时 每2秒刷新一次进度
									if (message.count > 1000 && (nowTime - lastProgressTime > 2000))
									{
										lastProgressTime = nowTime;
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												if (detailPanel != null && detailPanel.isShowing())
												{
													// Download maps onto 90% of this message's share:
													// progress 50 with count 2000 gives pageSize + 900,
													// out of pageIndex2.
													detailPanel.updateProgress(pageSize + (int) (progress * 0.01 * message.count * 0.9), pageIndex2);
												}
											}
										});
									}

								}

								@Override
								public void onError(Throwable t)
								{
									Log.i("message", "download-fail: " + DateUtil.getCurrentTime());
									// 下载文件失败
									MainActivity.this.updateProgressForMessage(message);
								}

								@Override
								public void onCancel()
								{
									MainActivity.this.updateProgressForMessage(message);
								}
							});

						} else if (message.action != PubDef.ReformTaskMessageAction.ACTION_STRUCT_CHANGE.intValue()
								&& message.action != PubDef.ReformTaskMessageAction.ACTION_DISPLAY_CHANGE.intValue())
						{
							MainActivity.this.updateProgressForMessage(message);
						}
					}
				}
			}
		});
	}

	private ViewGroup emptyView;

	private LocationOverlay dataHelper;

	private int pageSize;

	class CloudQueryReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				// A new cloud query is added only in an online login; offline shows a message
				// instead.
				String wkt = intent.getStringExtra("cloud_shape_wkt");
				if (wkt != null && surveyApp != null)
				{
					if (surveyApp.isOnlineLogin())
					{
						if (mapMgr != null)
						{
							mapMgr.addNewCloudQuery(wkt);
						}
					} else
					{
						ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
					}
				}
			}
		}
	}

	class TaskLayerReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				ArrayList<String> types = intent.getStringArrayListExtra("taskTypes");
				if (types != null)
				{
					for (String type : types)
					{
						mapMgr.taskLayerReciverRefresh(type);
					}
				}
			}
		}
	}

	// 将广播中的请求码和结果码转交给 onActivityResult
	class ActivityResultReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// -9876 marks a missing extra. Both codes must be present before forwarding to
			// onActivityResult.
			int requestCode = intent.getIntExtra("request_code", -9876);
			int resultCode = intent.getIntExtra("result_code", -9876);

			if (requestCode != -9876 && resultCode != -9876)
			{
				MainActivity.this.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}

	// 收到广播时 对栈顶页面执行返回操作
	class BackPressReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// SnapDetailMgr pages close through snapBackBtnClick; every other top page uses
			// backBtnClick.
			BaseLayout entry = pageManager.getTopEntry();
			if (entry instanceof SnapDetailMgr)
				((SnapDetailMgr) entry).snapBackBtnClick();
			else
				pageManager.getTopEntry().backBtnClick();
		}
	}
}
