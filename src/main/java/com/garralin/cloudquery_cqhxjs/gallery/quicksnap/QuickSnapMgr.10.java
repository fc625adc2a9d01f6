package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.PlatformActivity;
import com.garralin.cloudquery_cqhxjs.gallery.adapter.TaskNameAdapter;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.gallery.upload.UploadActivity;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Screen for quick snapshots. CURRENT_TYPE picks one of four tabs, and onClick reads and writes
 * that tab's filter views and strings. It also handles sorting, the filter panel, manage/delete
 * mode and creating a new snapshot.
 */
public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {
    public Handler handler;

    private static class TextFlag {
        public String text;
        public boolean flag;

        public TextFlag(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }
    }

    /**
     * If a task change arrives while the layout is hidden, mIsTaskChange stays true. It is cleared
     * only after a reload that ran while visible.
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

    //标题
    private TextView titleTvBack;
    private TextView titleRightTv;

    //二级标题
    private RelativeLayout snapTaskAllRl, snapMyRl, taskRl, snapTaskShareRl;
    private List<View> secondTitles = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    private StringBuffer error = new StringBuffer();
    private ProgressDialog mProgress; // 等待框
    /**
     * Each tab value selects which view list and string list the ok, reset and panel-restore
     * branches use. 1009 and 1008 both use views and myFilterStr.
     */
    private int CURRENT_TYPE = 1009;//1009:展示快照任务所有照片;1008:展示我的快照;1007展示快照任务照片;1006展示分享任务照片

    private boolean showDel;//是否处于点击[管理]的管理界面中
    private TextView tv_filter_num;//显示筛选数量的textview

    private LinearLayout delLayout;//删除图库的父容器，即删除布局
    private LinearLayout newUpLayout;//新增上传布局的父容器

    private ImageView sortImgName;//按照名称排序
    private ImageView sortImgTime;//按照时间排序
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;

    private List<TaskNameBean> taskNames = new ArrayList<>();//快照相关的所有任务名
    private TaskNameAdapter taskLocAdapter;

    private FilterBean filterBean = new FilterBean();
    private FrameLayout filterFrame;//点击[筛选]后的界面
    private LinearLayout filterAllLl, filterParentLl, filterTaskLl, filterShareLl;

    /**
     * 重置，确定
     */
    private TextView reset, ok;

    /**
     * 影像类型
     */
    private TextView ssp_my, ssp_share;
    private TextView kswfxcTv, tdwfxcTv, dzzhyhxcTv, clbzxcTv, qtTv;//类型筛选
    private TextView jcjdTv, nfspTv, sddyTv, ytjTv, wtjTv, phjgTv, gdbhTv, zzxmgzTv;//状态筛选
    private List<View> views = new ArrayList<>();

    /**
     * 全部列表点击时筛选列表里的选项列表
     */
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();

    private LinearLayout snapFavorite;
    private Boolean isCollect = false; // 快照收藏筛选项
    private TextView tv_filter;//筛选的textview
    /**
     * Copied into snapFavorite each time the filter panel opens. The toggle itself only updates
     * isCollect.
     */
    private boolean organCollect = false; // 打开筛选时恢复的收藏状态
    private int count;//筛选出的快照数目

    /**
     * Posted 3000 ms after a filter is confirmed to hide the result banner again.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    private CompositeDisposable compositeDisposable;

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            // Selected labels are stored trimmed, and later matched back to views by the same
            // trimmed text. Changing a label's text drops it from saved filters.
            case R.id.ok:
                if (CURRENT_TYPE == 1008) {//在我的快照中
                    myFilterStr.clear();
                    for (View v_ : views) {
                        if (v_.isSelected()) {
                            String tvContent = ((TextView) v_).getText().toString().trim();
                            myFilterStr.add(tvContent);
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == 1009) {//在快照任务照片中
                    // Cleared first, so deselected options do not linger from the previous
                    // confirm.
                    myFilterStr.clear();//每次点击先清空，将所有视图中状态变为选中的加入到Str集合中
                    for (View v_ : views) {
                        if (v_.isSelected()) {
                            String tvContent = ((TextView) v_).getText().toString().trim();
                            myFilterStr.add(tvContent);
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == 1007) {//在快照任务选择界面
                    taskFilterStr.clear();
                    //将任务筛选视图中选中项放入集合
                    for (View v_ : taskFilterViews) {
                        if (v_.isSelected()) {
                            String tvContent = ((TextView) v_).getText().toString().trim();
                            taskFilterStr.add(tvContent);
                        }
                    }
                    //将任务名列表选中项放入集合
                    for (TaskNameBean nameBean : taskNames) {
                        if (nameBean.isSelect()) {
                            taskFilterStr.add(nameBean.getTaskName());
                        }
                    }


                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == 1006) {//在快照分享任务界面
                    shareFilterStr.clear();
                    for (View v_ : shareFilterViews) {
                        if (v_.isSelected()) {
                            String tvContent = ((TextView) v_).getText().toString().trim();
                            shareFilterStr.add(tvContent);
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                // The list is reloaded before count is written into the banner.
                initDatas();
                // A null or empty filter list resets the label to the plain style and hides the
                // banner at once.
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    tv_filter.setText("有筛选");
                    // The pending hide is removed before reposting, so confirming twice restarts
                    // the 3 s timer instead of hiding early.
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);

                } else {
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                }
                break;
            case R.id.title_back:
                // In manage mode the left title reads 取消. The first back press only leaves manage
                // mode, and backBtnClick runs only when not managing.
                if (titleTvBack.getText().equals("取消")) {
                    titleTvBack.setText("返回");
                    titleRightTv.setText("管理");
                }
                if (showDel) {
                    showDel = false;
                    delLayout.setVisibility(View.GONE);
                    newUpLayout.setVisibility(View.VISIBLE);
                    //刷新列表
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else {
                    backBtnClick();
                }
                break;
            // The first click, or a switch from time sort, starts ascending. Repeated clicks on
            // name sort flip between ascending and descending.
            case R.id.snap_name://名稱排序
                if (filterBean.getSortField() == null) {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterBean.setSort(FilterBean.SortInfo.DESC);
                        sortImgName.setImageResource(R.mipmap.drop);
                    } else {
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                        sortImgName.setImageResource(R.mipmap.rise);
                    }
                } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                // Set after the checks above, because they compare against the previous sort
                // field.
                filterBean.setSortField(FilterBean.SortField.f_name);//按照名称排序
                // Only one sort icon shows a direction. The other is reset to the neutral icon.
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            // Mirrors name sort: ascending on first use or on a field switch, toggling on repeat
            // clicks.
            case R.id.snap_time://时间排序
                if (filterBean.getSortField() == null) {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterBean.setSort(FilterBean.SortInfo.DESC);
                        sortImgTime.setImageResource(R.mipmap.drop);
                    } else {
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                        sortImgTime.setImageResource(R.mipmap.rise);
                    }
                } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                // Must follow the checks, for the same reason as name sort.
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);//按照更新时间排序
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_filter://筛选
                // Only opens the panel. Closing happens through ok or a tap on filter_frame.
                if (filterFrame.getVisibility() == View.GONE) {
                    //显示筛选前初始筛选状态
                    if (filterBean != null) {
                        // 先将所有选项置为未选中
                        for (View view : views) {
                            view.setSelected(false);
                        }
                        for (View v : allFilterViews) {
                            v.setSelected(false);
                        }
                        for (View v : taskFilterViews) {
                            v.setSelected(false);
                        }
                        for (View v : shareFilterViews) {
                            v.setSelected(false);
                        }
                        // 恢复上次筛选的收藏状态
                        snapFavorite.setSelected(organCollect);
                        // 每次显示前，再将保存的筛选状态显示出来
                        List<String> filters = filterBean.getFilters();
                        if (filters != null)
                            for (String t : filters) {//遍历已经的filters
                                if (CURRENT_TYPE == 1008) {
                                    // 还原我的照片中的筛选状态
                                    for (View view : views) {
                                        if (t.equals(((TextView) view).getText().toString().trim())) {
                                            view.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1009) {
                                    // 还原目前任务的全部照片中的筛选状态
                                    for (View view : views) {
                                        if (t.equals(((TextView) view).getText().toString().trim())) {
                                            view.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1007) {
                                    // 快照任务选择界面进入快照任务[全部]时的筛选
                                    for (View v : taskFilterViews) {
                                        if (t.equals(((TextView) v).getText().toString().trim())) {
                                            v.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1006) {
                                    // 快照分享任务的筛选
                                    for (View v : shareFilterViews) {
                                        if (t.equals(((TextView) v).getText().toString().trim())) {
                                            v.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                    // Only the option group for the current tab is shown. 1009 and 1008 share
                    // filterParentLl.
                    if (CURRENT_TYPE == 1009) {//显示的界面类型
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == 1008) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == 1007) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.VISIBLE);
                        filterShareLl.setVisibility(View.GONE);
                        List<TaskNameBean> taskNames1 = new ArrayList<>();
                        GalleryDao.getInstance(mContext).getAllTaskNames(taskNames1, error);
                        if (taskNames1.size() > taskNames.size()) {
                            List<TaskNameBean> newTasks = new ArrayList<>();
                            for (int i = 0; i < taskNames1.size(); i++) {
                                TaskNameBean task = taskNames1.get(i);
                                boolean have = false;
                                for (int j = 0; j < taskNames.size(); j++) {
                                    TaskNameBean taskName = taskNames.get(j);
                                    if (task.getTaskName().equals(taskName)) {
                                        have = true;
                                    }
                                }
                                if (!have) {
                                    newTasks.add(new TaskNameBean(false, task.getTaskName()));
                                }
                            }
                        }
                        taskLocAdapter.notifyDataSetChanged();
                    } else if (CURRENT_TYPE == 1006) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            // Option toggles only change selection state. Nothing reaches filterBean until ok is
            // pressed.
            case R.id.ytj_tv:
                ytjTv.setSelected(!ytjTv.isSelected());
                break;
            case R.id.wtj_tv:
                wtjTv.setSelected(!wtjTv.isSelected());
                break;
            case R.id.ssp_my:
                ssp_my.setSelected(!ssp_my.isSelected());
                break;
            case R.id.ssp_share:
                ssp_share.setSelected(!ssp_share.isSelected());
                break;
            case R.id.sddy_tv:
                sddyTv.setSelected(!sddyTv.isSelected());
                break;
            case R.id.jcjd_tv:
                jcjdTv.setSelected(!jcjdTv.isSelected());
                break;
            case R.id.nfsp_tv:
                nfspTv.setSelected(!nfspTv.isSelected());
                break;
            case R.id.phjg_tv:
                phjgTv.setSelected(!phjgTv.isSelected());
                break;
            case R.id.gdbh_tv:
                gdbhTv.setSelected(!gdbhTv.isSelected());
                break;
            case R.id.zzxmgz_tv:
                zzxmgzTv.setSelected(!zzxmgzTv.isSelected());
                break;
            case R.id.tdwfxc_tv:
                tdwfxcTv.setSelected(!tdwfxcTv.isSelected());
                break;
            case R.id.kswfxc_tv:
                kswfxcTv.setSelected(!kswfxcTv.isSelected());
                break;
            case R.id.dzzhyhxc_tv:
                dzzhyhxcTv.setSelected(!dzzhyhxcTv.isSelected());
                break;
            case R.id.clbzxc_tv:
                clbzxcTv.setSelected(!clbzxcTv.isSelected());
                break;
            case R.id.qt_tv:
                qtTv.setSelected(!qtTv.isSelected());
                break;
            // Unlike the other options, the favorite state goes into isCollect immediately, not on
            // ok.
            case R.id.snap_favorite:
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            // Clears only the current tab's visible selections. filterBean keeps the old filters
            // until ok is pressed.
            case R.id.reset://重置
                if (CURRENT_TYPE == 1008) {
                    for (View view : views) {
                        view.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == 1009) {
                    for (View view : views) {
                        view.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == 1007) {
                    for (View v : taskFilterViews) {
                        v.setSelected(false);
                    }
                    // The task tab also deselects every task name, and the adapter is refreshed so
                    // the list redraws.
                    for (TaskNameBean bean : taskNames) {
                        bean.setSelect(false);
                    }
                    if (taskLocAdapter != null) {
                        taskLocAdapter.notifyDataSetChanged();
                    }
                } else if (CURRENT_TYPE == 1006) {
                    for (View v : shareFilterViews) {
                        v.setSelected(false);
                    }
                }
                break;
            case R.id.title_right_tv:
                sync();
                break;
            case R.id.title_iv_platform:
                Intent intent = new Intent(mContext, PlatformActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.gallery_list_tv_search:
                searchByName();
                break;
            case R.id.new_add_snap:
                GeoPoint location = mApp.getMyLocationOverlay().getMyLocation();
                // Without a fix no snapshot is created. The return leaves onClick entirely.
                if (location == null) {
                    Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                final Gallery snapGallery = new Gallery();
                snapGallery.setId(UUID.randomUUID().toString());
                // The E6 values are integer micro-degrees. Casting to double first keeps the
                // fraction, e.g. 116397000 / 1000000 = 116.397 instead of 116.
                snapGallery.setLon(((double) location.getLongitudeE6()) / 1000000);
                snapGallery.setLat(((double) location.getLatitudeE6()) / 1000000);
                // The directory is keyed by the new UUID, before any name exists.
                creatSnapDir(snapGallery.getId());
                // Creation and last-modified times start equal, stored as millisecond strings.
                long timeMillis = System.currentTimeMillis();
                snapGallery.setCreatTime(String.valueOf(timeMillis));
                snapGallery.setLastModifyTime(String.valueOf(timeMillis));
                // 显示等待框
                if (mProgress == null)
                    mProgress = new ProgressDialog(mContext);
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                // 耗时操作-先从数据库取得默认名称-然后进入编辑界面
                Disposable dis = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) {
                        StringBuffer galleryName = new StringBuffer();
                        if (GalleryDao.getInstance(mContext).getDefaultName(mApp, snapGallery.getLon(), snapGallery.getLat(), galleryName, error)) {
                            emitter.onNext(galleryName.toString());
                            emitter.onComplete();
                        } else {
                            // onError is emitted only while subscribed. Its message carries the
                            // text in the shared error buffer.
                            if (!emitter.isDisposed()) {
                                emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                            }
                        }
                    }
                }).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String galleryName) {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                snapGallery.setName(galleryName);
                                // A result of -1 signals a failed count. The snapshot still opens
                                // in the detail layout, just without a gallery name.
                                int num = GalleryDao.getInstance(mContext).getGallerySize(error);
                                if (num == -1) {
                                    ToastUtil.showMsgInCenterLong(mContext, "getGallerySize获取随手拍数目出错：" + error);
                                } else {
                                    // Compared before the increment, then padded to two digits: 3
                                    // gives 04号, 8 gives 09号, 9 gives 10号.
                                    if (num < 9) {
                                        snapGallery.setGalleryName("0" + ++num + "号");
                                    } else {
                                        snapGallery.setGalleryName(++num + "号");
                                    }
                                }
                                hiddenLayout();
                                mUiMgr.getGalleryDetailMgr().showLayout(snapGallery, false, true, false, false, null, null, null);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                // Kept in compositeDisposable so the pending lookup can be disposed together with
                // the others.
                compositeDisposable.add(dis);

                break;
            case R.id.up_could_snap:
                Intent intent1 = new Intent(mContext, UploadActivity.class);
                // Request code 13 is sent both as an extra and as the result code. mContext must
                // be a MainActivity for the cast.
                intent1.putExtra("request_code", 13);

                ((MainActivity) mContext).startActivityForResult(intent1, 13);
                break;
            case R.id.del_layout:
                //获取被选中的数据
                List<Gallery> compGalleries = new ArrayList<>();
                // Only the selected galleries count. With none selected the user is told and no
                // dialog opens.
                if (galleries.size() != 0) {
                    for (Gallery gallery : galleries) {
                        if (gallery.isSelected()) {
                            compGalleries.add(gallery);//获取到要删除的数据
                        }
                    }
                }
                if (compGalleries.size() == 0) {
                    Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                showComfrimDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 msDlg) {
                        msDlg.dismiss();

                        if (galleries.size() != 0) {
                            // Removing through the iterator allows deleting while walking
                            // galleries.
                            for (Iterator<Gallery> iterator = galleries.iterator(); iterator.hasNext(); ) {
                                Gallery gallery = iterator.next();
                                if (gallery.isSelected()) {
                                    //数据库删除
                                    if (!GalleryDao.getInstance(mContext).deleteGallery(gallery.getId(), error)) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    iterator.remove();
                                }
                            }
                        }
                        // After deleting, the screen leaves manage mode the same way back does.
                        showDel = false;
                        delLayout.setVisibility(View.GONE);
                        newUpLayout.setVisibility(View.VISIBLE);
                        titleTvBack.setText("返回");
                        titleRightTv.setText("管理");
                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onNegative(MessageDialog2 msDlg) {
                        msDlg.dismiss();
                    }
                });
                break;

            // Each tab swaps in its own saved filter list and highlights only its own header.
            // CURRENT_TYPE is set before initDatas().
            case R.id.snap_task_all_rl:
                // 复原全部时的筛选
                filterBean.setFilters(allFilterStr);
                for (View v : secondTitles) {
                    v.setSelected(v.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = 1009;
                initDatas();
                break;
            case R.id.snap_my_rl:
                // 复原我的快照时的筛选
                filterBean.setFilters(myFilterStr);

                for (View v : secondTitles) {
                    v.setSelected(v.equals(snapMyRl));
                }
                CURRENT_TYPE = 1008;
                initDatas();
                break;
            case R.id.task_rl:
                // 复原类型为"快照任务"时的选项状态
                filterBean.setFilters(taskFilterStr);
                for (View v : secondTitles) {
                    v.setSelected(v.equals(taskRl));
                }
                CURRENT_TYPE = 1007;
                initDatas();
                break;
            case R.id.snap_task_share_rl:
                // 复原类型为"快照分享任务"时的选项状态
                filterBean.setFilters(shareFilterStr);

                for (View v : secondTitles) {
                    v.setSelected(v.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = 1006;
                initDatas();
                break;
            // A clicked view is toggled only if it is in one of the three option lists. Any other
            // view is ignored.
            default://切换筛选选项的选中状态
                for (View view : allFilterViews) {
                    if (view.equals(clickedView)) {
                        view.setSelected(!view.isSelected());
                    }
                }
                for (View view : taskFilterViews) {
                    if (view.equals(clickedView)) {
                        view.setSelected(!view.isSelected());
                    }
                }
                for (View view : shareFilterViews) {
                    if (view.equals(clickedView)) {
                        view.setSelected(!view.isSelected());
                    }
                }
                break;
        }
    }
}
