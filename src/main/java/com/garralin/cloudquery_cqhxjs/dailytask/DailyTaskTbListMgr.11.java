package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.a.e;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskTbListMgr extends BaseLayout implements android.view.View.OnClickListener{

    class DczfMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {

            }
        }



    }
    private void refreshFilterView(){
        List<BatchFilterBean> selectList = new ArrayList<>();
        for (BatchFilterBean bean : batchFilterList){
            if(bean.isSelect()){
                selectList.add(bean);
            }
        }
        // A filter counts as active when the list is non-empty, except when its single entry is
        // "我的" or "内业web端下发", or, for business id "7", its single entry is "图斑" or "房屋". Any
        // selected batch filter also makes it active. mFilterBean must be non-null, and mTaskBiz
        // is read whenever the list has exactly one other entry.
        if ((mFilterBean.getFilters() != null && mFilterBean.getFilters().size()>0 && !(mFilterBean.getFilters().size() == 1 && (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发")))
                && !(mFilterBean.getFilters().size() == 1 && "7".equals(mTaskBiz.getId()) && (mFilterBean.getFilters().contains("图斑") || mFilterBean.getFilters().contains("房屋")))) || selectList.size() > 0){
                tv_filter.setText("有筛选");
                tv_filter.setTextColor(Color.parseColor("#DD590F"));

            // Pending hides are cancelled before reposting, so the count stays visible a full 3000
            // ms from the latest refresh and an earlier post cannot hide it too soon.
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出"+count+"条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView,3000);
        }else{
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }

    }
    /**
     * The new-message marker is always hidden first; only business id "6" reloads its message
     * data.
     */
    private void refreshNewMsgView(){
        view_new_msg.setVisibility(View.GONE);
        if("6".equals(mTaskBiz.getId())) {
            initDczfMsgData();
        }
    }

    /**
     * Desc shows the drop icon, Asc the rise icon, and any other sort type the neutral icon.
     */
    private void refreshTimeSortView() {
        switch (timeSortType) {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * Name search has no separate path; it reruns the full data load.
     */
    private void searchByName() {
        initDatas();
    }
    /**
     * The listener is attached before show() so the first click is handled. The buttons read "否"
     * then "是".
     */
    private void showConfirmDlg(String msg, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dlg = new MessageDialog2(mContext, null, msg, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }
    private void showFilterPopWindow(View view){
        View popview = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView recyclerView = (RecyclerView) popview.findViewById(R.id.task_filter_state_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final PopupWindow popupWindow = new PopupWindow(popview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        final TaskPrjStateAdapter taskstateadapter = new TaskPrjStateAdapter(stateList);
        taskstateadapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Tapping the state that is already selected does not reload, but the popup is
                // still dismissed.
                if(!stateList.get(pos).isSel()){
                    for(TaskState state : stateList){
                        state.setSel(false);
                    }
                    stateList.get(pos).setSel(true);
                    taskstateadapter.notifyDataSetChanged();
                    currentState = stateList.get(pos);
                    initDatas();
                }
                // Dismissal is posted 50 ms later on a new Handler instead of running inside the
                // click callback, and it happens on every tap.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50);

            }

        });
        recyclerView.setAdapter(taskstateadapter);
        popview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        // On older platform versions a PopupWindow without a background drawable does not dismiss
        // on outside touch or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, view);
        // On dismiss the label is rebuilt from stateList alone: any selected state marks the
        // filter active and shows the count again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);
                for(TaskState state : stateList) {
                    if (state.isSel()) {
                        tv_filter.setText("有筛选");

                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        handler.removeCallbacks(hideNumView);
                        tv_filter_num.setText("共筛选出" + count + "条");
                        tv_filter_num.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideNumView, 3000);
                        break;
                    }
                }

            }
        });
    }
    /**
     * Shows the full-screen share popup for one record. hasShape and hasCloud are computed
     * synchronously before showing, including a database lookup on the calling thread.
     */
    private void showSharePopupWindow(View anchorView, final TaskPrj taskPrj, final Gallery gallery) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);

        final ImageView ivShareArchive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        final View lyShareArchive = (View) popView.findViewById(R.id.ly_share_archive);
        final ImageView ivShareWebSite = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        final View lyShareWebSite = (View) popView.findViewById(R.id.ly_share_gallery);
        final View lyRefresh = (View) popView.findViewById(R.id.ly_refresh);
        final View lyTemplate = (View) popView.findViewById(R.id.ly_template);
        final RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);
        // These are fields shared across calls, so they are reset for each record.
        hasCloud = false;
        hasShape = false;
        // 判断是否已勾绘图形
        if ((gallery.getShape() != null && !gallery.getShape().equals("")) || (gallery.getShape1() != null && !gallery.getShape1().equals(""))) {
            // A shape counts if either shape or shape1 is a non-empty string.
            hasShape = true;
            // 判断是否已经做过云查询
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                // hasCloud becomes true only if the request id is non-empty, the lookup succeeds
                // and at least one service has state 1.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                    // 判断数据是否可用
                    if (CollectionUtil.isNotEmpty(root.getCloudServices())) {
                        for (CloudService cloudServiceTemp : root.getCloudServices()) {
                            if (cloudServiceTemp.state == 1) {  // 有可用数据
                               hasCloud = true;
                               break;
                            }
                        }
                    }
                }
            }
        }

        lyShareArchive.setSelected(false);
        lyShareArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A missing cloud query only warns; the share still goes on.
                if(hasShape) {
                    if(!hasCloud) {
                        ToastUtil.showMsgInCenterLong(mContext, "您还没有进行云查询");
                    }
                    // The item is marked selected early, and every failure path below clears it
                    // again.
                    lyShareArchive.setSelected(true);
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        lyShareArchive.setSelected(false);
                        return;
                    }
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        lyShareArchive.setSelected(false);
                        return;
                    }
                    // 检查本机是否安装了QQ或微信，未安装则无法分享
                    if (!ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.mm")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                        ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                        lyShareArchive.setSelected(false);
                        return;
                    }
                    lyRefresh.setVisibility(View.VISIBLE);
                    lyTemplate.setVisibility(View.GONE);
                    // The template fetch runs off the UI thread and fills the shared beanList; all
                    // view changes are posted back to the UI thread.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        public void run() {
                            final boolean ret = mApp.getSurveyLogic().getArchiveTemplate(3,"6",beanList,strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    lyRefresh.setVisibility(View.GONE);
                                    if(!ret){
                                        ToastUtil.showMsgInCenterLong(mContext,"获取模板失败："+strErr.toString());
                                        lyShareArchive.setSelected(false);
                                    }else {
                                        // Zero templates only shows a message, one template
                                        // downloads at once, and more than one shows the picker
                                        // list.
                                        if (beanList.size() <= 0) {
                                            ToastUtil.showMsgInCenterLong(mContext, "没有获取到模板");
                                            lyShareArchive.setSelected(false);
                                        } else if (beanList.size() == 1) {
                                            // With one template the picker is skipped, but the
                                            // download only starts if the share popup is still
                                            // showing; closing it during the fetch drops the
                                            // result.
                                            if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                                popupShareWindow.dismiss();
                                                // 获取档案
                                                downloadGalleryPdf(taskPrj, gallery, beanList.get(0));
                                            }
                                        } else {
                                            lyTemplate.setVisibility(View.VISIBLE);
                                            // A new adapter is built each time several templates
                                            // arrive, replacing the previous one in the field.
                                            adapter = new com.wenld.multitypeadapter.a_2(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                                @Override
                                                protected void convert(e holder, Object item, int position) {
                                                    bindArchiveTemplateItem(holder, (ArchiveTemplateBean) item, position);
                                                }


                                                protected void bindArchiveTemplateItem(final e holder, final ArchiveTemplateBean archiveTemplate, final int position) {
                                                    final TextView tvTemplateName = (TextView) holder.a(R.id.tv_template_name);
                                                    final ImageView ivTemplateSelect = (ImageView) holder.a(R.id.iv_template_select);

                                                    tvTemplateName.setText(archiveTemplate.getName());
                                                    ivTemplateSelect.setSelected(archiveTemplate.isSelected());
                                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Single selection: every template is cleared before
                                                            // the tapped one is marked.
                                                            for (ArchiveTemplateBean bean : beanList) {
                                                                if (bean.isSelected()) {
                                                                    bean.setSelected(false);
                                                                }
                                                            }
                                                            archiveTemplate.setSelected(true);
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            };
                                            adapter.setItems(beanList);
                                            recyclerView.setAdapter(adapter);
                                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The first selected template wins; confirming with
                                                    // none selected does nothing and leaves the popup
                                                    // open.
                                                    for (final ArchiveTemplateBean template : beanList) {
                                                        if (template.isSelected()) {
                                                            popupShareWindow.dismiss();
                                                            // 进入获取档案
                                                            downloadGalleryPdf(taskPrj, gallery, template);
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
                } else  {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后后进行档案分享");
                }


            }
        });
        lyShareWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupShareWindow.dismiss();
                // Website sharing acts only for business id "6", and the casts require the record
                // to be those subclasses. The popup is dismissed either way.
                if("6".equals(mTaskBiz.getId())) {
                    ShareActivity.start(mContext,5,(TaskDczfPrj) taskPrj,(TaskDczfTb) gallery);
                }
            }
        });
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupShareWindow.dismiss();
            }
        });
        // The listeners above read popupShareWindow when clicked, so it is enough that the field
        // is assigned before the window is shown.
        popupShareWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Drawn at the top-left over the whole window; tapping the popup's own background
        // dismisses it.
        popupShareWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);
    }


    /**
     * Each receiver is unregistered at most once and then nulled, so repeat calls do nothing.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }


    private TaskBiz mTaskBiz;
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    private List<TaskState> stateList = new ArrayList<>();
    private TaskState currentState;

    private DczfMsgReceiver mDczfMsgBroadcastReceiver;
    private BizDataRefreshReceiver mUploadBroadcastReceiver;
    private BizRefreshReceiver mAddBroadcastReceiver;


    private SortType timeSortType = DEF_TIME_SORTTYPE;

    private PopupWindow popupShareWindow;
    /**
     * new Handler() binds to the looper of the thread that constructs this object.
     */
    private Handler handler = new Handler();

    /**
     * This buffer is shared by the database lookup and the template fetch, and the fetch writes to
     * it from a worker thread.
     */
    private StringBuffer strErr = new StringBuffer();
    private FilterBean mFilterBean;
    private int count;

    /**
     * A single shared instance lets removeCallbacks cancel an earlier pending hide.
     */
    private Runnable  hideNumView =new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    private View popView;
    /**
     * Filled by the worker-thread fetch and then bound to the picker adapter on the UI thread.
     */
    private List<ArchiveTemplateBean> beanList = new ArrayList<>();
    private com.wenld.multitypeadapter.a_2 adapter;
    private boolean hasCloud = false;
    private boolean hasShape = false;

    private ImageView iv_filter;
    private TextView tv_filter;

    private ImageView iv_sort_time;
    private TextView tv_filter_num;

    private View view_new_msg;
}
