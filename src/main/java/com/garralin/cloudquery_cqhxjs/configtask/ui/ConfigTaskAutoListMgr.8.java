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
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.PopConfigFilterValueAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ConfigTaskAutoListMgr extends BaseLayout {

    private StringBuffer strErr;

    private ViewGroup rootView;

    private PopupWindow filterPopupWindow;

    private RecyclerView filterRv;

    private PopConfigFilterValueAdapter filterValueAdapter;

    private ConfigFilterAdapter configFilterAdapter;

    private List<TaskField> taskFields;

    private PopupWindow popupShareWindow;

    private com.wenld.multitypeadapter.a_2 adapter;

    private View popView;

    private ConfigTaskDataManager dataManager;

    private ConfigTaskInfo taskInfo;

    private Map<String, String> tuBanKeyValue;

    private List<ArchiveTemplateBean> beanList;

    private boolean hasCloud;

    private boolean hasShape;

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast only refreshes the list while isLayoutInStack() is true; otherwise it is
            // ignored.
            if (isLayoutInStack())
                refreshData();
        }
    }

    /**
     * 属性筛选弹窗
     *
     * @param position      点击的位置
     * @param filterFieldEntity 属性筛选项
     */
    private void showConfigFilterPopuoWindow(int position, FilterFieldEntity filterFieldEntity) {
        View filterView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_layout, null);

        filterRv = filterView.findViewById(R.id.filter_recyclerview);

        View backView = filterView.findViewById(R.id.view_back);
        TextView titleTv = filterView.findViewById(R.id.filter_title_tv);

        titleTv.setText(StringUtil.getString(filterFieldEntity.getGroupInfo().f_alias, "") + "筛选");
        //重置
        TextView resetTv = filterView.findViewById(R.id.filter_reset);
        //提交
        TextView okTv = filterView.findViewById(R.id.filter_ok);

        filterRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        filterRv.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, mContext.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(mContext, 0.5f)));
        // The filter popup is full-screen and focusable, so a back press dismisses it and still
        // runs the dismiss listener.
        filterPopupWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        filterValueAdapter = new PopConfigFilterValueAdapter(filterFieldEntity.getFieldDicLevel());

        // This strip has to run before setDatas, so the adapter never shows those entries. The
        // matching restore happens in the dismiss listener.
        removeMoreFromFilter(filterFieldEntity.getValues());
        filterValueAdapter.setDatas(filterFieldEntity.getValues());
        filterRv.setAdapter(filterValueAdapter);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopupWindow.dismiss();
            }
        });
        resetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the selection flags on the entity's own value objects, so the
                // cleared state outlives the popup. Closing afterwards does not bring back the
                // earlier choices.
                List<SelectEnumDomain> datas = filterFieldEntity.getValues();
                if (datas != null) {
                    for (SelectEnumDomain data : datas) {
                        data.setTreeSel(false);
                    }
                }

                filterValueAdapter.setDatas(filterFieldEntity.getValues());
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the popup. Whatever the selection flags hold at that moment is
                // what the row shows after the dismiss listener refreshes it.
                filterPopupWindow.dismiss();
            }
        });
        filterPopupWindow.setFocusable(true);
        filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        filterPopupWindow.showAtLocation(rootView, Gravity.START | Gravity.TOP, 0, 0);

        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the filter popup (back view, OK, or a back press on the
                // focusable window) ends here. This puts back what removeMoreFromFilter took out
                // before showing, then redraws only the row that was tapped, so the two calls must
                // stay paired.
                addMoreToFilter(filterFieldEntity);
                configFilterAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Builds the share popup for one tuban. Archive sharing needs a drawn shape, a network
     * connection, an online login and one of the listed apps installed. Gallery sharing has no
     * such checks.
     */
    private void showSharePopupWindow(View parent, ConfigTaskTuban tuban) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);

        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);

        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);

        View ly_refresh = popView.findViewById(R.id.ly_refresh);//获取模板中
        View ly_template = popView.findViewById(R.id.ly_template);//分享模板

        RecyclerView recyclerViewShare = popView.findViewById(R.id.recycler_view_share);
        recyclerViewShare.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);

        // Both flags are fields that the archive click listener reads later. They are reset on
        // every open, so each tuban is judged on its own fields.
        hasCloud = false;
        hasShape = false;

        // The database path is built from the table name. For example, f_tablename "abc" gives
        // CONFIG_TASK_PATH + "/abc.db".
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, tuban.getTaskFields());

        List<TaskField> taskFields = tuban.getTaskFields();
        // tuBanKeyValue is a shared field reused for every tuban. Clearing it keeps keys from a
        // previously opened tuban from leaking into this one.
        tuBanKeyValue.clear();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_tbmc")) {
                // Unlike the other keys, String.valueOf stores a null value as the text "null"
                // rather than null. The other keys cast directly, so they expect a String or null.
                tuBanKeyValue.put("f_tbmc", String.valueOf(taskField.getValue()));
            }
        }

        //判断是否有图斑,是否进行了云查询
        if ((tuBanKeyValue.get("f_shape") != null && !tuBanKeyValue.get("f_shape").equals(""))
                || (tuBanKeyValue.get("f_shape1") != null && !tuBanKeyValue.get("f_shape1").equals(""))) {
            hasShape = true;
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)) {
                    if (CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())) {
                        for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        //档案分享
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasShape) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后后进行档案分享");
                } else {
                    // The button is marked selected up front, and every failure branch below
                    // resets it to unselected.
                    ly_share_archive.setSelected(true);
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        ly_share_archive.setSelected(false);
                    } else if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        ly_share_archive.setSelected(false);
                    } else if (!ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.mm")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                        ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                        ly_share_archive.setSelected(false);
                    } else {
                        // The loading row is shown and the template list is hidden while the fetch
                        // runs, so an older list cannot be picked meanwhile.
                        ly_refresh.setVisibility(View.VISIBLE);
                        ly_template.setVisibility(View.GONE);
                        //显示正在获取模板弹窗
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                // The fetch runs on a worker thread. beanList is read afterwards
                                // as its result, and all view changes are posted back to the UI
                                // thread.
                                boolean isOk = mApp.getSurveyLogic().getArchiveTemplate(3,
                                        taskInfo.f_bizid, beanList, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ly_refresh.setVisibility(View.GONE);
                                        if (!isOk) {
                                            ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + strErr.toString());
                                            ly_share_archive.setSelected(false);
                                        } else if (beanList.size() <= 0) {
                                            ToastUtil.showMsgInCenterLong(mContext, "暂无此任务的档案分享模板");
                                            ly_share_archive.setSelected(false);
                                        } else {
                                            // A missing cloud query only warns the user; the share
                                            // still goes ahead.
                                            if (!hasCloud) {
                                                ToastUtil.showMsgInCenterLong(mContext, "您还没有进行云查询");
                                            }
                                            // With exactly one template the picker is skipped. If
                                            // the user closed the share popup while the fetch ran,
                                            // nothing is downloaded.
                                            if (beanList.size() == 1) {
                                                if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                                    popupShareWindow.dismiss();
                                                    downloadGalleryPdf(tuban, beanList.get(0));
                                                }
                                            } else {
                                                ly_template.setVisibility(View.VISIBLE);
                                                adapter = new com.wenld.multitypeadapter.a_2(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                                    @Override
                                                    protected void convert(com.wenld.multitypeadapter.a.e holder, Object item, int position) {
                                                        ArchiveTemplateBean bean = (ArchiveTemplateBean) item;
                                                        bindTemplate(holder, bean, position);
                                                    }

                                                    protected void bindTemplate(com.wenld.multitypeadapter.a.e holder, final ArchiveTemplateBean bean, int position) {
                                                        TextView tvTemplateName = (TextView) holder.a(R.id.tv_template_name);
                                                        ImageView ivTemplateSelect = (ImageView) holder.a(R.id.iv_template_select);
                                                        tvTemplateName.setText(bean.getName());
                                                        ivTemplateSelect.setSelected(bean.isSelected());

                                                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                // Templates use single selection: all flags are
                                                                // cleared before the tapped one is set. The whole
                                                                // list is then redrawn so the old mark disappears.
                                                                for (ArchiveTemplateBean archiveTemplateBean : beanList) {
                                                                    if (archiveTemplateBean.isSelected()) {
                                                                        archiveTemplateBean.setSelected(false);
                                                                    }
                                                                }
                                                                bean.setSelected(true);
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                    }
                                                };
                                                adapter.setItems(beanList);
                                                recyclerViewShare.setAdapter(adapter);
                                                btn_confirm.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // The first selected template is used. If none is
                                                        // selected, the confirm tap does nothing and the
                                                        // popup stays open.
                                                        for (ArchiveTemplateBean archiveTemplateBean : beanList) {
                                                            if (archiveTemplateBean.isSelected()) {
                                                                popupShareWindow.dismiss();
                                                                downloadGalleryPdf(tuban, archiveTemplateBean);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                });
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

        //图集分享
        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 7, taskInfo, tuban);
            }
        });

        //关闭分享弹窗
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
        // The listeners above use popupShareWindow, which is only assigned here. That works
        // because none of them can fire before the window is shown.
        popupShareWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
    }

}
