package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;
import com.wenld.multitypeadapter.a.e;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Task list screen for the business in mTaskBiz; which item type, list field and row layout are
 * used depends on its id.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
    private com.wenld.multitypeadapter.a_2 commonAdapter;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private RecyclerView recyclerView;
    private TaskBiz mTaskBiz;

    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    private List<TaskState> stateList = new ArrayList<>();

    private TaskState currentState;

    /**
     * Collects error text from the DAO and network calls, which run on both the UI thread and a
     * worker thread.
     */
    private StringBuffer strErr = new StringBuffer();

    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mTaskBiz!=null && "6".equals(mTaskBiz.getId())) {
            }
        }
    }

    class BizRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Reloads only when the broadcast's bizid extra equals the current business id; a
            // missing extra or an unset business is ignored.
            if(bizId!=null && mTaskBiz!=null && mTaskBiz.getId()!=null && mTaskBiz.getId().equals(bizId)) {
                //刷新数据
                initDatas();
            }
        }
    }

    class BizDataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Same matching rule as BizRefreshReceiver: a missing bizid or a different business is
            // ignored.
            if(bizId!=null && mTaskBiz!=null && mTaskBiz.getId()!=null && mTaskBiz.getId().equals(bizId)) {
                //刷新数据
                initDatas();
            }
        }
    }

    private View view_new_msg;

    //反馈消息时间
    private long lastServerDczfMsgTime;
    /**
     * Shows the new-message marker for business "6" when the newest known message is later than
     * the last recorded read time. The server is asked only when the local copy is not already
     * newer.
     */
    private void initDczfMsgData(){
        //获取上次查看反馈消息的时间
        TaskLoadRecord record = GalleryDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        // With no read record the read time is 0, so any message with a positive time counts as
        // new.
        long lastReadTime = record!=null ? record.getTime() : 0;

        //首先从本地数据库读取
        PubDef.GwMessage dczfLastLocalMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
        // A missing message or an unparseable time gives 0, which never beats the read time.
        long lastLocallTime = dczfLastLocalMsg!=null ? StringUtil.getLong(dczfLastLocalMsg.time, 0) : 0;

        //本地消息比上次查看时间新则提示
        if(lastLocallTime>lastReadTime){
            view_new_msg.setVisibility(View.VISIBLE);
        } else {
            //从服务器上获取
            if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                // The server call runs on a worker thread; the views are touched only through
                // runOnUiThread below.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        List<PubDef.GwMessage> serverMsgs = new ArrayList<>();
                        // Asks for business "6" messages across the whole range from 0 to now.
                        boolean bSuc = mApp.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(),
                                serverMsgs, strErr);
                        // On failure or an empty result lastServerDczfMsgTime keeps its earlier
                        // value, and the UI step still runs.
                        if(bSuc && CollectionUtil.isNotEmpty(serverMsgs)) {
                            //保存到本地
                            UserDbManager.getInstance(mContext).saveTextMessage(serverMsgs, strErr);
                            //倒序
                            Collections.sort(serverMsgs, new Comparator<PubDef.GwMessage>() {
                                @Override
                                public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                    long t1 = StringUtil.getLong(o1.time, 0);
                                    long t2 = StringUtil.getLong(o2.time, 0);
                                    if (t1 > t2) {
                                        return -1;
                                    } else if (t1 < t2) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            // The list is known to be non-empty here, and after the sort index 0
                            // holds the latest time.
                            PubDef.GwMessage lastMsg = serverMsgs.get(0);
                            lastServerDczfMsgTime = StringUtil.getLong(lastMsg.time, 0);
                        }
                        //最终显示出来
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLocalDczfMsgData();
                            }
                        });
                    }
                });

            } else {
                initLocalDczfMsgData();
            }
        }
    }

    /**
     * Uses the server time when one has been fetched (above 0), otherwise the newest local
     * message. This only ever shows the marker and never hides it.
     */
    private void initLocalDczfMsgData(){
        //获取上次查看反馈消息的时间
        TaskLoadRecord record = GalleryDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastReadTime = record!=null ? record.getTime() : 0;

        long curTime = 0;
        if(lastServerDczfMsgTime > 0){
            curTime = lastServerDczfMsgTime;
        } else{
            //首先从本地数据库读取
            PubDef.GwMessage dczfLastLocalMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            curTime = dczfLastLocalMsg!=null ? StringUtil.getLong(dczfLastLocalMsg.time, 0) : 0;
        }
        //最新消息时间比上次查看时间新则提示
        if(curTime>lastReadTime){
            view_new_msg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the adapter for the current business id, so mTaskBiz must be set first. Each branch
     * wraps the item adapter in the load-more adapter and sets the wrapper on the RecyclerView. An
     * id matching no branch leaves both adapters unset.
     */
    private void initRecycler() {
        //根据业务逻辑 显示数据
        if("1".equals(mTaskBiz.getId())){
            commonAdapter = new com.wenld.multitypeadapter.a_2(mContext, Gallery.class, R.layout.item_del_task_prj_layout) {
                protected void bindGalleryItem(e holder, final Gallery gallery, int position) {
                    // The root view of the row layout is cast to SwipeMenuLayout.
                    SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;

                    View data = holder.a(R.id.list_item_layout);
                    data.findViewById(R.id.ly_prj_info);

                    ImageView item_task_prj_iv = data.findViewById(R.id.item_task_prj_iv);
                    TextView item_task_prj_tv = data.findViewById(R.id.item_task_prj_tv);
                    item_task_prj_tv.setVisibility(View.GONE);

                    TextView item_task_prj_name_tv = data.findViewById(R.id.item_task_prj_name_tv);
                    TextView item_task_prj_time_tv = data.findViewById(R.id.item_task_prj_time_tv);
                    TextView item_task_prj_area_tv = data.findViewById(R.id.item_task_prj_area_tv);
                    TextView item_task_prj_state_tv = data.findViewById(R.id.item_task_prj_state_tv);
                    TextView item_task_tb_state = data.findViewById(R.id.item_task_tb_state);

                    holder.a(R.id.ly_share).setVisibility(View.GONE);//隐藏分享按钮
                    item_task_prj_state_tv.setVisibility(View.GONE);
                    item_task_tb_state.setVisibility(View.VISIBLE);

                    if(gallery!=null){
                        if(TextUtils.isEmpty(gallery.getLastPicPath())){
                            item_task_prj_iv.setImageResource(R.drawable.default_pic);
                        } else{
                            //加载图片
                            Glide.with(DailyTaskTbListMgr.this.mContext).load(gallery.getLastPicPath())
                                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                                    .into(item_task_prj_iv);
                        }

                        //图班编号
                        item_task_prj_name_tv.setText(gallery.getTbbh());

                        //占地面积
                        String mj = gallery.getMj();
                        // An empty area is shown as "0亩".
                        if(TextUtils.isEmpty(mj)) mj = "0";
                        item_task_prj_area_tv.setText(mj+"亩");

                        // A null or non-numeric modify time makes parseLong throw, and the time
                        // text is cleared.
                        try {
                            Date modifyTime = new Date(Long.parseLong(gallery.getLastModifyTime()));
                            item_task_prj_time_tv.setText(QuickSnapMgr.formatter.format(modifyTime));
                        } catch (Exception e) {
                            e.printStackTrace();
                            item_task_prj_time_tv.setText("");
                        }
                        // Swiping is turned off for these rows.
                        swipeMenuLayout.setSwipeEnable(false);

                        String strState = Gallery.getStrState(gallery.getTaskState());
                        // The "补充待提交" state is shown with the shorter label "补充待交"; every other
                        // state text is used as is.
                        item_task_tb_state.setText("补充待提交".equals(strState) ? "补充待交" : strState);
                        // State 1 is blue and state 2 is green. Every other value, including 0 and
                        // 3, is red.
                        switch (gallery.getTaskState()){
                            case 1:
                                item_task_tb_state.setBackgroundResource(R.drawable.bg_state_blue);
                                break;
                            case 2:
                                item_task_tb_state.setBackgroundResource(R.drawable.bg_state_green);
                                break;
                            default:
                                item_task_tb_state.setBackgroundResource(R.drawable.bg_state_red);
                                break;
                        }
                    }

                    //设置点击监听器
                    data.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            //设置目录路径
                            File qianyiDir = new File(SurveyApp.GALLERY_DIR_PATH);
                            File galleryFile = new File(qianyiDir.getAbsolutePath() + File.separator + gallery.getId());
                            if(!galleryFile.exists()){
                                galleryFile.mkdirs();
                            }
                            AudioPathUtil.setCachedDir(galleryFile.getAbsolutePath());

                            // This list is hidden before the detail screen is shown. The new
                            // TaskPrj carries business id "1" to match this branch.
                            hiddenLayout();
                            TaskPrj task = new TaskPrj();
                            task.setBizId("1");
                            mUiMgr.getGalleryDetailMgr().showLayout(task, gallery);
                        }
                    });


                }

                @Override
                protected void convert(e holder, Object o, int position) {
                    bindGalleryItem(holder, (Gallery) o, position);
                }
            };
            // Wrapping this adapter in the load-more adapter before setting the wrapper on the
            // RecyclerView adds the loading row around these items.
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);
            commonAdapter.setItems(galleries);
            //加载中的布局
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);

            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("2".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.a_2(mContext, TaskWjbsPrj.class, R.layout.item_del_task_prj_layout) {
                protected void bindWjbsPrjItem(e holder, TaskWjbsPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(e holder, Object o, int position) {
                    bindWjbsPrjItem(holder, (TaskWjbsPrj) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);
            commonAdapter.setItems(taskWjbsPrjs);
            //加载中的布局
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);

            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("3".equals(mTaskBiz.getId()) || "4".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.a_2(mContext, TaskXcJgPrj.class, R.layout.item_del_task_prj_layout) {
                protected void bindXcJgPrjItem(e holder, TaskXcJgPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(e holder, Object o, int position) {
                    bindXcJgPrjItem(holder, (TaskXcJgPrj) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);
            // Ids 3 and 4 share an item type and row binding but have separate lists.
            if("3".equals(mTaskBiz.getId())) {
                commonAdapter.setItems(taskXcPrjs);
            } else if("4".equals(mTaskBiz.getId())) {
                commonAdapter.setItems(taskJgPrjs);
            }
            //加载中的布局
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);

            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        }  else if("5".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.a_2(mContext, TaskXfjbPrj.class, R.layout.item_del_task_prj_layout) {
                protected void bindXfjbPrjItem(e holder, TaskXfjbPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(e holder, Object o, int position) {
                    bindXfjbPrjItem(holder, (TaskXfjbPrj) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);
            commonAdapter.setItems(taskXfjbPrjs);
            //加载中的布局
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);

            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("6".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.a_2(mContext, TaskDczfPrj.class, R.layout.item_del_task_prj_layout) {
                protected void bindDczfPrjItem(e holder, TaskDczfPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(e holder, Object o, int position) {
                    bindDczfPrjItem(holder, (TaskDczfPrj) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);
            commonAdapter.setItems(taskDczfPrjs);
            //加载中的布局
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);

            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("-7".equals(mTaskBiz.getId())) {
            // "-7" and "7" use the same row layout. "-7" binds through adapterConvert and "7"
            // through adapterConvertJflz.
            commonAdapter = new com.wenld.multitypeadapter.a_2(mContext, TaskLzgdBean.class, R.layout.item_del_lzgd_task_prj_layout) {
                protected void bindLzgdBeanItem(e holder, TaskLzgdBean prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(e holder, Object o, int position) {
                    bindLzgdBeanItem(holder, (TaskLzgdBean) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);
            commonAdapter.setItems(taskLzgdBeans);
            //加载中的布局
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);

            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("7".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.a_2(mContext, TaskJflzBean.class, R.layout.item_del_lzgd_task_prj_layout) {
                protected void bindJflzBeanItem(e holder, TaskJflzBean prj, int position) {
                    adapterConvertJflz(holder, prj, position);
                }

                @Override
                protected void convert(e holder, Object o, int position) {
                    bindJflzBeanItem(holder, (TaskJflzBean) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);
            commonAdapter.setItems(taskJflzBeans);
            //加载中的布局
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);

            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        }
    }

    /**
     * Rebuilds the state filter entries in a fixed order: "全部" (9), then states 0, 1, 2 and 3,
     * each labelled by Gallery.getStrState. The list is cleared in place rather than replaced,
     * unless it is null.
     */
    private void initStateData(){
        if(stateList==null){
            stateList = new ArrayList<>();
        } else{
            stateList.clear();
        }
        TaskState state3 = new TaskState(9, "全部", false);
        stateList.add(state3);

        TaskState state0 = new TaskState();
        state0.setState(0);
        state0.setStrState(Gallery.getStrState(state0.getState()));
        stateList.add(state0);

        TaskState state1 = new TaskState();
        state1.setState(1);
        state1.setStrState(Gallery.getStrState(state1.getState()));
        stateList.add(state1);

        TaskState state2 = new TaskState();
        state2.setState(2);
        state2.setStrState(Gallery.getStrState(state2.getState()));
        stateList.add(state2);

        TaskState state4 = new TaskState();
        state4.setState(3);
        state4.setStrState(Gallery.getStrState(state4.getState()));
        stateList.add(state4);

        // Clears any earlier selection so that no state filter is chosen after a rebuild.
        currentState = null;
    }

}
