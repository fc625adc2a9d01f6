package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.adapter.TaskNameAdapter;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private com.wenld.multitypeadapter.a_2 snapAdapter;
    private io.reactivex.b.a_2 compositeDisposable;
    private List<Gallery> galleries = new ArrayList<>();
    private GwEditText et_searchkey;
    private StringBuffer error = new StringBuffer();
    private int CURRENT_TYPE = 1009;
    private List<TaskNameBean> taskNames = new ArrayList<>();
    private FilterBean filterBean = new FilterBean();
    private Boolean isCollect = false;
    private boolean organCollect = false;
    private ProgressDialog mProgress;
    private TaskNameAdapter taskLocAdapter;
    private ImageView sortImgTime;
    private TextView snapTimeTv;
    private PopupWindow popupWindow;
    private com.wenld.multitypeadapter.a_2 popAdapter;
    private List<TextFlag> sortBeans = new ArrayList<>();

    private static class TextFlag {
        public String text;
        public boolean flag;

        public TextFlag(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }
    }

    /**
     * Loads the next page of galleries from the local database off the main thread. When online
     * with a connection, it refreshes drone times from the server before appending the page.
     */
    private void loadMoreDatas() {
        //访问本地数据库，加载配图
        final int page = galleries.size() / 20;
        io.reactivex.b.b disposable =
                i.a(new k<List<Gallery>>() {
                    @Override
                    public void a(j<List<Gallery>> emitter) {
                        ArrayList<Gallery> list = new ArrayList<Gallery>();
                        int code = GalleryDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, list, filterBean, et_searchkey.getText().toString().trim(), isCollect, page, error);
                        // Records which collect filter this page was queried with. It is written
                        // on the background thread.
                        organCollect = isCollect;


                        if (code != -1) {
                            emitter.a(list);
                            emitter.a();
                        } else {
                            emitter.a(new Throwable(error.toString()));
                        }
                    }
                }).a(RxJavaUtil.transformerToMain())
                        .a(new f<List<Gallery>>() {
                            @Override
                            public void accept(List<Gallery> list) {
                                //如果要获取飞行时间的话currentThread==main
                                if (galleries.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
                                    final HashMap<String, Long> droneTimes = new HashMap<>();
                                    // Builds a comma-joined id list, so ids a and b give "a,b". An
                                    // empty page yields an empty string.
                                    final StringBuilder builder=new StringBuilder();
                                    for (Gallery gallery : list) {
                                        builder.append(gallery.getId()).append(",");
                                    }
                                    if (builder.length()>0){
                                        builder.deleteCharAt(builder.length()-1);
                                    }

                                    // The dialog is reused across loads. It cannot be cancelled,
                                    // so the user waits until the drone-time request returns.
                                    if (mProgress == null)
                                        mProgress = new ProgressDialog(mContext);
                                    mProgress.setCancelable(false);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setMessage("请稍后...");
                                    mProgress.show();

                                    // Anonymous classes can only capture final locals, and list is
                                    // a plain parameter.
                                    final List<Gallery> finalList = list;
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The server call runs on a worker thread. The flag
                                            // and droneTimes are read only after switching back to
                                            // the UI thread.
                                            final boolean flag=mApp.getSurveyLogic().getDroneTime(builder.toString(),droneTimes, error);
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing())
                                                        mProgress.dismiss();

                                                    // On failure this page is not appended.
                                                    // galleries.size(), and with it the next page
                                                    // number, stays the same, so the next load asks for
                                                    // the same page again.
                                                    if (!flag) {
                                                        loadMoreAdapter.a();
                                                        ToastUtil.showMsgInCenterLong(mContext,error.toString());
                                                    }else{
                                                        for(Gallery gallery : finalList){
                                                            // An id missing from droneTimes becomes the string
                                                            // "null" and is handed to getLong with fallback 0.
                                                            // Only a server time strictly newer than the local
                                                            // one changes anything.
                                                            if (gallery.getDroneTime()<StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())),0)) {
                                                                // A newer time sets drone state 1, stores the new
                                                                // time, clears the apply flag and stamps a
                                                                // last-modify time. Each of these writes is
                                                                // separate, so one can fail while the others
                                                                // succeed.
                                                                gallery.setDroneState(1);
                                                                gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())),0));
                                                                GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), error);
                                                                if (GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)) {
                                                                    gallery.setApply(false);
                                                                }
                                                                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                                                                    Log.e("haha", "backBtnClick: " + error);
                                                                }
                                                            }
                                                }

                                                //更新galleries
                                                loadMoreAdapter.a();
                                                if (finalList.size() != 20) {
                                                    loadMoreAdapter.a(false);
                                                } else {
                                                    loadMoreAdapter.a(true);
                                                }
                                                // Appending must happen before the next load,
                                                // because the page number is derived from
                                                // galleries.size().
                                                galleries.addAll(finalList);
                                                snapAdapter.setItems(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();}

                                                }
                                            });
                                        }
                                    });
                                }else{
                                    // Here the page is appended without a drone-time check. A
                                    // toast gives the reason only when offline or disconnected. On
                                    // the very first page nothing is shown even when online.
                                    loadMoreAdapter.a();
                                    if (list.size() != 20) {
                                        loadMoreAdapter.a(false);
                                    } else {
                                        loadMoreAdapter.a(true);
                                    }
                                    galleries.addAll(list);
                                    snapAdapter.setItems(galleries);
                                    loadMoreAdapter.notifyDataSetChanged();
                                    if (!mApp.isOnlineLogin()){
                                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                                    }else {
                                        if (! ConnectUtil.isNetworkConnected(mContext)){
                                            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                                        }
                                    }

                                }
                            }
                        }, new f<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // A query failure shows the text gathered in error.
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

        // Kept in the composite so the query can be disposed along with the others.
        compositeDisposable.a(disposable);
    }

    /**
     * 增量刷新 只用来检测TaskName
     */
    private void refreshTaskNames() {
        boolean isChange = false;
        List<TaskNameBean> allTaskNames = new ArrayList<>();
        if (GalleryDao.getInstance(mContext).getAllTaskNames(allTaskNames, error)) {
            //allTaskNames多了的话
            for (TaskNameBean taskNameBean : allTaskNames) {
                boolean isHave = false;
                for (TaskNameBean taskName : taskNames) {
                    if (taskName.getTaskName().equals(taskNameBean.getTaskName())) {
                        isHave = true;
                    }
                }
                if (!isHave) {
                    // taskNames grows inside this loop, so a name repeated in allTaskNames is
                    // added only once.
                    taskNames.add(taskNameBean);
                    isChange = true;
                }
            }
            //taskNames多了的话
            Iterator<TaskNameBean> iterator = taskNames.iterator();
            while(iterator.hasNext()){
                boolean isHave=false;
                TaskNameBean taskName = iterator.next();
                for (TaskNameBean allTaskName : allTaskNames) {
                    if (taskName.getTaskName().equals(allTaskName.getTaskName())){
                        isHave=true;
                    }
                }
                if (!isHave){
                    iterator.remove();
                    isChange=true;
                }
            }
            // The adapter is reset only when something was added or removed.
            if (isChange) {
                //刷新recycleView
                taskLocAdapter.setTaskNames(taskNames);
            }
        }
    }

    private void searchByName() {
        initDatas();
    }


    /**
     * 分享Pdf文件（使用系统的api）
     */
    private void sharePdf(String path) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        Uri uri = Uri.fromFile(new File(path));//获取URI
        // Needed when mContext is not an Activity, since starting an activity from such a context
        // requires a new task.
        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.setType("*/*");
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容
        share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        share_intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        Intent intent = Intent.createChooser(share_intent, "分享");
        mContext.startActivity(intent);
    }

    private void showComfrimDlg(String message, MessageDialog2.OnMessageListener onMessageListener) {
        MessageDialog2 messageDialog=new MessageDialog2(mContext,null,message,2);
        messageDialog.setListener(onMessageListener);
        messageDialog.setButtonTexts("否","是");
        messageDialog.show();
        messageDialog.setSize(0.85, 0.22);
    }

    private void showPopupWindow(View view) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView popRecylerView = inflate.findViewById(R.id.pop_recycler);
        LinearLayout llDis=inflate.findViewById(R.id.ll_dis_pop);
        llDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popRecylerView.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new com.wenld.multitypeadapter.a_2<TextFlag>(mContext, TextFlag.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(com.wenld.multitypeadapter.a.e holder, final TextFlag item, int position) {
                View itemLayoutRl = holder.a(R.id.item_layout);
                TextView nameTxt = (TextView) holder.a(R.id.name_tv);
                itemLayoutRl.setSelected(item.flag);
                nameTxt.setText(item.text);
                //点击每条数据发生的动作
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //选中以后更改勾选状态
                        for (TextFlag sortBean : sortBeans) {
                            // Single selection by text, so every option text must be unique.
                            if (sortBean.text.equals(item.text))
                                sortBean.flag=true;
                            else
                                sortBean.flag=false;
                        }
                        popAdapter.notifyDataSetChanged();
                        //延迟200ms再dismiss
                        i.b(200, TimeUnit.MILLISECONDS)
                                .a(RxJavaUtil.transformerToMain())
                                .b(new f<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        // -1 is MATCH_PARENT for both width and height. The final true makes the popup focusable.
        popupWindow = new PopupWindow(inflate, -1, -1, true);
        popRecylerView.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, view, 0, 2, 80);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss的时候执行动作，某一条show出来
                if (sortBeans != null) {
                    for (TextFlag sortBean : sortBeans) {
                        if (sortBean.flag) {
                            snapTimeTv.setText(sortBean.text);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            // Only this exact text sorts ascending. Every other option sorts
                            // descending.
                            if (sortBean.text.equals("时间从远到近")) {
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            } else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            initDatas();
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * While the view is hidden, mIsTaskChange stays true so the change can be picked up later. It
     * is cleared only after a refresh here.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

}
