package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Quick-snap list layout. It loads galleries of type CURRENT_TYPE a page at a time, checks for
 * newer drone results, and offers collect, share, select and delete on each row.
 */
public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {

    private ViewGroup quickSnapLayout;

    private RecyclerView snapRecycler;
    private com.wenld.multitypeadapter.a_2 snapAdapter;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private GwEditText et_searchkey;
    private int count;
    private boolean showDel;
    private int CURRENT_TYPE=1009;
    private List<Gallery> galleries = new ArrayList<>();

    private FilterBean filterBean=new FilterBean();
    private StringBuffer error = new StringBuffer();
    public static final SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Boolean isCollect=false;
    private boolean organCollect=false;

    private void initDatas() {
        count = GalleryDao.getInstance(mContext).queryGalleries(
                CURRENT_TYPE,
                galleries,
                filterBean,
                et_searchkey.getText().toString().trim(),
                isCollect,
                0,
                error
        );
        // Remembers which collect filter the loaded list belongs to.
        organCollect = isCollect;
        // A count of -1 means the query failed and error holds the message. Any other value,
        // including 0, refreshes the list.
        if (count!=-1){
            //查询无人机解算状态
            if (galleries.size() != 0 && mApp.isOnlineLogin() &&
                    ConnectUtil.isNetworkConnected(mContext)){
                final HashMap<String, Long> droneTimes = new HashMap<>();
                StringBuilder ids = new StringBuilder();
                for (Gallery g : galleries) {
                    ids.append(g.getId()).append(",");
                }
                // Drops the trailing comma, so "a,b," becomes "a,b".
                if (ids.length() > 0) {
                    ids.deleteCharAt(ids.length() - 1);
                }
                // A single progress dialog is created lazily and reused by the refresh and delete
                // paths. It cannot be cancelled, so the user waits for the background call to
                // finish.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final boolean ok = mApp.getSurveyLogic().
                                getDroneTime(ids.toString(),
                                        droneTimes, error);
                        // Results are applied on the UI thread, because galleries backs the
                        // adapter and the dialog and views are touched here.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                if (!ok) {
                                    //获取解算结果失败
                                    ToastUtil.showMsgInCenterLong(mContext, error.toString());
                                } else {
                                    for (Gallery g : galleries) {
                                        // Only a server time strictly later than the stored drone
                                        // time counts as a new result; an equal or older time
                                        // leaves the gallery untouched. A gallery missing from
                                        // droneTimes passes the text "null" to getLong, because
                                        // String.valueOf turns a null entry into that text.
                                        if (g.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0)) {
                                            //有新的解算结果
                                            g.setDroneState(1);
                                            g.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0));
                                            GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, g.getId(),
                                                    g.getDroneState(), g.getDroneTime(), error);
                                            //外业已提交，将提交状态改为未提交
                                            if (GalleryDao.getInstance(mContext).updateIsApply(g.getId(), false, error)) {
                                                g.setApply(false);
                                            }
                                            //更新图集修改时间，以便影响查询
                                            boolean isSuccess = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(g.getBizid(), g.getId(), String.valueOf(System.currentTimeMillis()), error);
                                            if (!isSuccess) {
                                                Log.e("haha", "backBtnClick: " + String.valueOf(error));
                                            }
                                        }
                                    }
                                    if (loadMoreAdapter!=null){
                                        //满一页时开启加载更多
                                        if (galleries.size() == 20) {
                                            loadMoreAdapter.a();
                                            loadMoreAdapter.a(true);
                                        } else {
                                            loadMoreAdapter.a(false);
                                        }
                                        snapAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });

                    }
                });
            }else {
                if (loadMoreAdapter!=null){
                    if (galleries.size() == 20) {
                        loadMoreAdapter.a();
                        loadMoreAdapter.a(true);
                    } else {
                        loadMoreAdapter.a(false);
                    }
                    snapAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                }else if (!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                }
            }
        }else {
            Toast.makeText(mContext, error.toString() , Toast.LENGTH_SHORT).show();
        }

    }
    private ProgressDialog mProgress;

    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        snapAdapter = new com.wenld.multitypeadapter.a_2(mContext , Gallery.class ,R.layout.item_del_quick_snap_list_layout){

            protected void bindItem(final com.wenld.multitypeadapter.a.e holder, final Gallery gallery, int position) {
                SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
                final View listItemLayout = holder.a(R.id.list_item_layout);
                final ImageView typeIv = (ImageView) holder.a(R.id.type_iv);
                // Type 909 shows the own-snap icon only when fromId is null or empty. A 909
                // gallery with a fromId gets the shared icon instead.
                if (gallery.getGalleryType()==909){
                    //我的快拍图集
                    if (gallery.getFromId()==null || gallery.getFromId().equals("")){
                        typeIv.setImageResource(R.drawable.my_snap_icon_s);
                    }else {
                        typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                }else if (gallery.getGalleryType()==907){
                    //共享图集
                    typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                }else if (gallery.getGalleryType() == 908){
                    //日常任务
                    typeIv.setImageResource(R.drawable.daily_task_icon_s);
                }
                final ImageView pic = (ImageView) holder.a(R.id.img);
                TextView galleryNameTv = (TextView) holder.a(R.id.gallery_name);
                TextView nameKeyTv = (TextView) holder.a(R.id.name_key_tv);
                TextView nameTv = (TextView) holder.a(R.id.name);
                TextView timeTv = (TextView) holder.a(R.id.time);
                TextView applyTv = (TextView) holder.a(R.id.is_apply);
                View shareLayout = holder.a(R.id.ly_share);
                ImageView shareIv = (ImageView) holder.a(R.id.iv_share);
                TextView shareTv = (TextView) holder.a(R.id.tv_share);
                final ImageView collectIv = (ImageView) holder.a(R.id.collect_iv);
                final ImageView selectIv = (ImageView) holder.a(R.id.select_iv);
                Button deleteBtn = (Button) holder.a(R.id.btnDelete);
                if (showDel) {
                    selectIv.setVisibility(View.VISIBLE);
                    collectIv.setVisibility(View.GONE);
                } else {
                    collectIv.setVisibility(View.VISIBLE);
                    selectIv.setVisibility(View.GONE);
                }
                collectIv.setVisibility(View.GONE);
                shareIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.share_snap_or_task_icon_green).into(shareIv);
                shareTv.setTextColor(Color.parseColor("#3DCD5B"));

                if (gallery != null) {
                    if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                        pic.setImageResource(R.drawable.default_pic);
                    } else {
                        Glide.with(mContext)
                                .load(gallery.getLastPicPath())
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.default_pic)
                                        .error(R.drawable.error_pic)).into(pic);
                    }
                    galleryNameTv.setText(gallery.getGalleryName());
                    nameTv.setText(gallery.getName());
                    try {
                        // lastModifyTime holds epoch milliseconds as text. Null or non-numeric
                        // text throws, and the time is then shown empty.
                        timeTv.setText(formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                    }catch (Exception e){
                        e.printStackTrace();
                        timeTv.setText("");
                    }
                    // Daily-task rows (908) cannot be swiped, so their delete button is
                    // unreachable. They show the task number and task type where other rows show
                    // the name and place.
                    if (gallery.getGalleryType()== 908){
                        itemView.setSwipeEnable(false);
                        nameKeyTv.setText("任务名称：");
                        galleryNameTv.setText(gallery.getTbbh());
                        nameTv.setText(gallery.getTaskType());
                    }else {
                        nameKeyTv.setText("地点：");
                        itemView.setSwipeEnable(true);
                        itemView.a(true);
                    }
                    if (gallery.isApply()) {
                        applyTv.setVisibility(View.GONE);
                        applyTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                        applyTv.setText("已提交");
                    } else {
                        applyTv.setVisibility(View.GONE);
                        applyTv.setTextColor(Color.RED);
                        applyTv.setText("未提交");
                    }
                    if (gallery.isCollect()) {
                        collectIv.setSelected(true);
                    } else {
                        collectIv.setSelected(false);
                    }
                    if (gallery.isSelected()) {
                        selectIv.setSelected(true);
                    } else {
                        selectIv.setSelected(false);
                    }
                }
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            showSharePopupWindow(quickSnapLayout, gallery);
                    }
                });
                collectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collectIv.setSelected(!collectIv.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        if (!GalleryDao.getInstance(mContext).updateIsCollect(gallery.getId(), gallery.isCollect(), error)) {
                            Toast.makeText(mContext, "error:" + String.valueOf(error), Toast.LENGTH_SHORT).show();
                        } else {
                            // The DAO write comes after the icon and the model are toggled. When
                            // the list shows collected galleries only, un-collecting a row removes
                            // it from the list; in the full list it stays with its new state.
                            if (isCollect && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                selectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIv.setSelected(!selectIv.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                    }
                });
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SwipeMenuLayout) holder.itemView).b();
                        showComfrimDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                // The confirm dialog is closed before the delete work starts, so
                                // the progress dialog is the only one showing.
                                dialog.dismiss();
                                //检测连接
                                if (mApp.isOnlineLogin() && ConnectUtil
                                        .isNetworkConnected(mContext)) {
                                    //弹出提示框
                                    if (mProgress == null) {
                                        mProgress = new ProgressDialog(mContext);
                                    }
                                    Common.SetProgressDialog(mProgress, 0);
                                    mProgress.show();
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The server copy is removed first, then the flight
                                            // results, but only when the gallery holds special
                                            // media. Local rows are deleted only after both steps
                                            // succeed, so a server failure leaves the gallery in
                                            // the list and on the device.
                                            boolean ok = mApp.getSurveyLogic().delGalleryFromServer(gallery.getId(), error);
                                            if (ok) {
                                                if (GalleryDao.getInstance(mContext).hasSpecialMedia(gallery.getId(), error)) {
                                                    ok = mApp.getSurveyLogic().deleteFlyResults(gallery.getId(), error);
                                                }
                                            }
                                            final boolean finalOk = ok;
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mProgress.dismiss();
                                                    if (finalOk) {
                                                        if (!GalleryDao.getInstance(mContext).delGalleryWithRecords(gallery.getId(), error)) {
                                                            Toast.makeText(mContext,
                                                                    error.toString(), Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            galleries.remove(gallery);
                                                            if (loadMoreAdapter != null) {
                                                                loadMoreAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    } else {
                                                        ToastUtil.showMsg(mContext, "删除失败：" + error.toString());
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    //离线模式
                                    if (!GalleryDao.getInstance(mContext).delGalleryWithRecords(gallery.getId(), error)) {
                                        ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + error.toString());
                                    } else {
                                        galleries.remove(gallery);
                                        if (loadMoreAdapter!=null){
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        //添加删除记录
                                        OperRecord record = new OperRecord();
                                        record.setId(UUID.randomUUID().toString());
                                        record.setObjType(1);
                                        record.setObjId(gallery.getId());
                                        record.setOperTime(String.valueOf(System.currentTimeMillis()));
                                        String username = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                        record.setOperUserid(username);
                                        record.setOperOri(1);
                                        record.setOperType(3);
                                        boolean ok = GalleryDao.getInstance(mContext.getApplicationContext()).saveOperRecord(record, error);
                                        if (!ok) {
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onNegative(MessageDialog2 dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                listItemLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        //进入图集管理界面
                        File typeDir = new File(SurveyApp.GALLERY_DIR_PATH);
                        // Each gallery gets its own media cache under GALLERY_DIR_PATH/media/<id>.
                        // The directory is created before AudioPathUtil is pointed at it and the
                        // gallery screen opens.
                        File cacheDir = new File(typeDir.getAbsolutePath() + File.separator + "media"
                                + File.separator + gallery.getId());
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        AudioPathUtil.setCachedDir(cacheDir.getAbsolutePath());
                        // This layout is hidden before the gallery manager is shown for the
                        // clicked gallery.
                        hiddenLayout();
                        mUiMgr.getGalleryMgr().showLayout(gallery);

                    }
                });
            }


            @Override
            protected void convert(com.wenld.multitypeadapter.a.e viewHolder, Object o, int i) {
                bindItem(viewHolder, (Gallery) o, i);
            }
        };
        // The load-more adapter wraps snapAdapter and is the adapter attached to the RecyclerView.
        // List changes are therefore notified through loadMoreAdapter.
        loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(snapAdapter);
        // snapAdapter shares the same galleries instance that the queries fill and the delete and
        // collect handlers shrink.
        snapAdapter.setItems(galleries);
        loadMoreAdapter.a(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        // Load-more starts off; initDatas turns it on only after a full page.
        loadMoreAdapter.a(false);
        loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
            @Override
            public void a() {
                loadMoreDatas();
            }
        });
    }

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
            // The flag is set on every broadcast. It is cleared only when the layout is visible
            // and the list is refreshed at once; while hidden, the flag stays set.
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

}
