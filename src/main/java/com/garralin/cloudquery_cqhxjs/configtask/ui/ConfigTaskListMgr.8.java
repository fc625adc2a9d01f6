package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.a.e;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ConfigTaskListMgr extends BaseLayout
{
	private com.wenld.multitypeadapter.a_2 adapter;
	private ConfigTaskDataManager dataManager;
	private View popView;
	private PopupWindow popupShareWindow;
	private List<TaskField> taskFields;
	private ConfigTaskInfo taskInfo;
	private StringBuffer strErr;
	private Map<String, String> tuBanKeyValue;
	private List<ArchiveTemplateBean> beanList;
	
	private boolean hasCloud = false;//图斑是否已上图并已云查询
	private boolean hasShape = false;
	
	
	class RefreshReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The list is reloaded only while this layout is in the stack.
			if(isLayoutInStack())
				refreshData();
		}
	}
	
	private void showComfrimDlg(String content, MessageDialog2.OnMessageListener listener){
		MessageDialog2 dlg = new MessageDialog2(mContext, null, content, 2);
		dlg.setOnMessageListener(listener);
		// The first button reads "no", the second "yes".
		dlg.setButtonText("否", "是");
		dlg.show();
		dlg.setSizeRatio(0.85,0.22);
	}
	
	/**
	 * Builds and shows the share popup for one tuban. Archive sharing needs a drawn shape, a
	 * network connection, an online login, an installed QQ or WeChat, and at least one template.
	 */
	private void showSharePopupWindow(View anchor, ConfigTaskTuban taskTuban)
	{
		popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
		ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
		View iv_share_archivelayout = popView.findViewById(R.id.ly_share_archive);
		ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
		View iv_share_gallerylayout = popView.findViewById(R.id.ly_share_gallery);
		View ly_refresh = popView.findViewById(R.id.ly_refresh);
		View ly_template = popView.findViewById(R.id.ly_template);
		RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		Button btn_confirm = popView.findViewById(R.id.btn_confirm);
		// Reset per tuban so the previous tuban's state does not carry over into this popup.
		hasCloud = false;
		hasShape = false;
		// Opens the task database at CONFIG_TASK_PATH/<f_tablename>.db, for example
		// CONFIG_TASK_PATH/abc.db when f_tablename is "abc".
		dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext
				, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db"
				, taskInfo.f_tablename, taskTuban.getTaskFields());
		
		List<TaskField> taskFields = taskTuban.getTaskFields();
		// Cleared so keys from an earlier tuban cannot leak in when this tuban lacks that field.
		tuBanKeyValue.clear();
		for(TaskField f : taskFields){
			if(f.f_fieldname.equals("f_id")){
				// These field values are cast to String, so any other value type throws
				// ClassCastException.
				tuBanKeyValue.put("f_id", f.getValue() == null ? null : (String)f.getValue());
			}else if(f.f_fieldname.equals("f_shape")){
				tuBanKeyValue.put("f_shape",f.getValue() == null ? null : (String)f.getValue());
			}else if(f.f_fieldname.equals("f_shape1")){
				tuBanKeyValue.put("f_shape1",f.getValue() == null ? null : (String)f.getValue());
			}else if(f.f_fieldname.equals("f_requestid")){
				tuBanKeyValue.put("f_requestid", f.getValue() == null ? null : (String)f.getValue());
			}else if(f.f_fieldname.equals("f_tbmc")) {
				// String.valueOf turns a null name into the text "null" rather than null.
				tuBanKeyValue.put("f_tbmc", String.valueOf(f.getValue()));
			}
		}
//判断图斑是否已上图并已云查询
		if((tuBanKeyValue.get("f_shape") !=null && !tuBanKeyValue.get("f_shape").equals("")) ||
				(tuBanKeyValue.get("f_shape1") !=null && !tuBanKeyValue.get("f_shape1").equals(""))){

			// Either f_shape or f_shape1 being non-empty counts as a drawn shape.
			hasShape = true;
			if(!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid")))
			{
				CloudServiceRoot root = new CloudServiceRoot();
				root.setRequestId(tuBanKeyValue.get("f_requestid"));
				// hasCloud becomes true only if the request record loads and at least one of its
				// services has state 1.
				if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)){
					if(CollectionUtil.isNotEmpty(root.getCloudServices())){
						for(CloudService service : root.getCloudServices()){
							if(service.state ==1){
								hasCloud = true;
								break;
							}
						}
					}
				}
			}
		}

		iv_share_archivelayout.setSelected(false);
		iv_share_archivelayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!hasShape)
				{
					ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后后进行档案分享");
				}else{
					// The entry is marked selected up front, and every failing check below clears
					// the selection again.
					iv_share_archivelayout.setSelected(true);
					if(!ConnectUtil.isNetworkConnected(mContext))
					{
						ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
						iv_share_archivelayout.setSelected(false);
					}else if(!mApp.isOnlineLogin()){
						ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
						iv_share_archivelayout.setSelected(false);
					}else if(!ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
							&& !ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
							&& !ShareDialog.isAppInstalled(mContext, "com.tencent.mm")
							&& !ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")){
						ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
						iv_share_archivelayout.setSelected(false);
					} else {
						ly_refresh.setVisibility(View.VISIBLE);
						ly_template.setVisibility(View.GONE);
						// Templates are fetched off the UI thread into beanList. All view changes
						// and toasts are posted back to the UI thread.
						ThreadUtil.runOnSubThreadC(new Runnable()
						{
							@Override
							public void run()
							{
								boolean isSuccess = mApp.getSurveyLogic()
										.getArchiveTemplate(3, taskInfo.f_bizid,beanList,strErr);
								ThreadUtil.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										ly_refresh.setVisibility(View.GONE);
										if (!isSuccess)
										{
											ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + strErr.toString());
											iv_share_archivelayout.setSelected(false);
										} else
										{
											if (beanList.size() <= 0)
											{
												ToastUtil.showMsgInCenterLong(mContext, "暂无此任务的档案分享模板");
												iv_share_archivelayout.setSelected(false);
											} else
											{
												// A missing cloud query only warns. Sharing still
												// goes ahead.
												if (!hasCloud)
												{
													ToastUtil.showMsgInCenterLong(mContext, "您还没有进行云查询");
												}
												// With exactly one template the picker is skipped.
												// That template is downloaded only if the popup is
												// still showing, because the user may have closed it
												// while the fetch ran.
												if (beanList.size() == 1 )
												{
													if(popupShareWindow != null && popupShareWindow.isShowing()) {
														popupShareWindow.dismiss();
														downloadGalleryPdf(taskTuban,beanList.get(0));
													}
												} else
												{
													ly_template.setVisibility(View.VISIBLE);
													adapter = new com.wenld.multitypeadapter.a_2(mContext,
																									   ArchiveTemplateBean.class,
																									   R.layout.item_archive_template_layout)
													{
														protected void bindTemplateItem(e holder,
																						ArchiveTemplateBean bean,
																						int position)
														{
															TextView tv_name = (TextView) holder.a(R.id.tv_template_name);
															ImageView iv_select = (ImageView) holder.a(R.id
																															   .iv_template_select);
															tv_name.setText(bean.getName());
															iv_select.setSelected(bean.isSelected());
															holder.itemView.setOnClickListener(new View.OnClickListener()
															{
																@Override
																public void onClick(View v)
																{
																	// Single choice: every other template is cleared,
																	// then the tapped one is marked. After the loop,
																	// bean again refers to the tapped item.
																	for (ArchiveTemplateBean bean : beanList)
																	{
																		if (bean.isSelected())
																		{
																			bean.setSelected(false);
																		}
																	}
																	bean.setSelected(true);
																	adapter.notifyDataSetChanged();
																}
															});
														}
														
														@Override
														protected void convert(e holder,
																					  Object item,
																					  int position)
														{
															bindTemplateItem(holder, (ArchiveTemplateBean) item, position);
														}
													};
													adapter.setItems(beanList);
													recyclerView.setAdapter(adapter);
													btn_confirm.setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															// Confirming with nothing selected does nothing.
															// Otherwise the first selected template is used.
															for (ArchiveTemplateBean bean : beanList)
															{
																if (bean.isSelected())
																{
																	popupShareWindow.dismiss();
																	downloadGalleryPdf(taskTuban,bean);
																	break;
																}
															}
														}
													});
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
		});
		iv_share_gallerylayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Gallery sharing has no shape, network or login check.
				popupShareWindow.dismiss();
				ShareActivity.start(mContext, 7, taskInfo, taskTuban);
			}
		});
		// The popup fills the screen, so a tap on its background closes it.
		popView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupShareWindow.dismiss();
			}
		});
		// Created after the listeners are attached. They read popupShareWindow only when clicked,
		// and by then it is assigned.
		popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);// 宽高
		// 点其他地方可以消失
		popupShareWindow.setFocusable(true);
		popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The anchor only supplies the window. The popup is placed at the top-start corner with no
		// offset.
		popupShareWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
	}

}
