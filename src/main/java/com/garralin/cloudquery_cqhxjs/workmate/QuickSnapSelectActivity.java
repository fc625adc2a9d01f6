/*
 * Lets the user pick quick-snap galleries from the local database and share them into one chat,
 * with either a single person or a work group, depending on the chat type passed to start.
 * Galleries are read through GalleryDao under a tab type, a FilterBean that holds filter labels
 * and sort order, and a favorites flag. initDatas reloads the first page, and loadMoreDatas
 * appends later pages, where a full page is taken to be 20 rows. gallerySelectedList keeps the
 * user's picks, matched by id, across every reload. Sending runs on a worker thread that walks the
 * selected galleries. Galleries without media are shared at once; the others upload their media
 * first. Every step reports back through mHandler on the main thread, which posts the chat message
 * and closes the screen once the success count reaches the number of selected galleries.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.adapter.TaskNameAdapter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the whole screen. It dispatches on the view id for the tabs, the sort
 * headers, the filter chips, reset and ok, and the send button. Chips whose ids have no case of
 * their own fall through to the default branch.
 */
public class QuickSnapSelectActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleBack;
    private TextView titleTv;

    private LinearLayout snapName;
    private LinearLayout snapTime;
    private TextView snapTimeTv;
    private ImageView sortImgName;
    private ImageView sortImgTime;
    private LinearLayout snapFilter;
    private ImageView filterImg;
    private TextView ytjTv;
    private TextView wtjTv;
    private TextView ssp_my;
    private TextView ssp_share;

    private LinearLayout snapKplxP;
    private TextView sddyTv;
    private TextView jcjdTv;
    private TextView nfspTv;
    private TextView phjgTv;
    private TextView gdbhTv;
    private TextView zzxmgzTv;
    private TextView tdwfxcTv;
    private TextView kswfxcTv;
    private TextView dzzhyhxcTv;
    private TextView clbzxcTv;
    private TextView qtTv;

    private ImageView collectZtImg;
    private LinearLayout snapFavorite;
    private ImageView snapCheck;
    private TextView reset;
    private TextView ok;

    private RecyclerView snapRecycler;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;

    private View title_snap_type;
    private ImageView img_snap_type;
    private View content_snap_type;

    private LinearLayout kplx;
    private ImageView kplx_img;
    private ImageView collect_img;

    /**
     * Holds the four tab headers in a fixed order. Clicking a tab marks only that header as
     * selected, so exactly one tab looks active after any tab click.
     */
    private List<View> secondTitles = new ArrayList<View>();

    /**
     * Decides which branch the filter panel, ok, reset and the queries take. Its value is one of
     * the TYPE_ constants, and it starts on TYPE_ALL to match the header that initUI preselects.
     */
    private int CURRENT_TYPE = TYPE_ALL;
    private TextView titleRightTv;

    /**
     * This list is shared with taskLocAdapter, so names added here while the filter panel opens
     * show up in the grid after a notify. Each bean's select flag carries the user's task-name
     * filter choice.
     */
    private List<TaskNameBean> taskNames = new ArrayList<TaskNameBean>();
    private RecyclerView loc_recylcer_task;
    private TaskNameAdapter taskLocAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout updateStatuLl;
    private LinearLayout tjzt;
    private ImageView tjzt_img;
    private ImageView levelZkImg;
    private LinearLayout snapTypeLl;
    private LinearLayout collectStatuLl;

    /**
     * 过滤条件
     */
    private FilterBean filterBean=new FilterBean();

    /**
     * Binds Gallery rows. It is never attached to the RecyclerView directly: the RecyclerView gets
     * loadMoreAdapter, which wraps this adapter. Every data change must therefore be notified on
     * loadMoreAdapter.
     */
    private com.wenld.multitypeadapter.CommonAdapter snapAdapter;
    /**
     * Collects the refresh timers and the load-more queries so that onDestroy can dispose them
     * together. It is created in onCreate after initUI and initDatas, which is early enough
     * because both only register listeners that use it later.
     */
    private CompositeDisposable compositeDisposable;
    private PopupWindow popupWindow;
    private com.wenld.multitypeadapter.CommonAdapter popAdapter;

    /**
     * Holds the selectable chips that the TYPE_ALL and TYPE_MY tabs share. Their trimmed texts
     * become the filter strings, and reopening the panel matches saved strings against these same
     * texts.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Holds the submit-status chips of the all, task and share panels. Their ids have no case in
     * onClick, so their toggling happens in the default branch by matching the clicked view
     * against these lists.
     */
    private List<View> allFilterViews = new ArrayList<View>();
    private List<View> taskFilterViews = new ArrayList<View>();
    private List<View> shareFilterViews = new ArrayList<View>();
    /**
     * Each tab keeps its own last applied filter list. Switching tabs hands that tab's list to
     * filterBean, so every tab comes back with the filters it had before.
     */
    private List<String> allFilterStr =new ArrayList<String>();
    private List<String> myFilterStr =new ArrayList<String>();
    private List<String> taskFilterStr =new ArrayList<String>();
    private List<String> shareFilterStr =new ArrayList<String>();

    private RelativeLayout snapMyRl;
    private RelativeLayout taskRl;
    private RelativeLayout snapTaskShareRl;
    private RelativeLayout snapTaskAllRl;

    private LinearLayout updateStatuLlAll;
    private ImageView levelKtImgAll;
    private LinearLayout snapTjztPAll;

    private LinearLayout updateStatuLlTask;
    private ImageView levelKtImgTask;
    private LinearLayout snapTjztPTask;

    private LinearLayout updateStatuLlShare;
    private ImageView levelKtImgShare;
    private LinearLayout snapTjztPShare;
    private LinearLayout bottomLayout;

    /**
     * Is the favorites choice the user is currently editing in the filter panel. Tapping the
     * favorites chip changes it at once, and the next query uses whatever value it holds.
     */
    private Boolean isCollect=false;
    /**
     * Records the favorites flag used by the most recent query. Reopening the filter panel
     * restores isCollect from it, so a toggle left behind in a closed panel does not survive into
     * the next opening.
     */
    private boolean organCollect =false;
    private TextView ytjTvAll;
    private TextView wtjTvAll;
    private TextView ytjTvTask;
    private TextView wtjTvTask;
    private TextView ytjTvShare;
    private TextView wtjTvShare;
    private LinearLayout filterAllLl;
    private LinearLayout filterTaskLl;
    private LinearLayout filterShareLl;
    /**
     * Is the one list that snapAdapter displays. initDatas refills it with the first page,
     * loadMoreDatas appends to it, and unfavoriting a row while the favorites filter is on removes
     * that row from it.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Counts the pages appended since the last full reload. initDatas sets it to 1 after the first
     * page, and loadMoreDatas uses it as the next page index and adds one only after a page loads
     * successfully.
     */
    private int loadedPages = 0;
    /**
     * Keeps the selected Gallery objects across reloads and pages. Membership is decided by id, so
     * a re-queried copy of a selected gallery is marked selected again even though it is a
     * different object.
     */
    private List<Gallery> gallerySelectedList = new ArrayList<>();
    /**
     * The DAO calls write their failure text into this shared buffer. It is shown in toasts and
     * used as the error message in loadMoreDatas.
     */
    private StringBuffer error=new StringBuffer();
    /**
     * Collects error text from the share, upload and media calls. The POST_FAIL handler inspects
     * it to choose its message.
     */
    private StringBuffer strErr = new StringBuffer();

    //排序菜单
    private List<SortOption> sortBeans = new ArrayList<>();
    /**
     * Wraps snapAdapter and adds a loading footer. Its load-more flag is switched on only after a
     * full page of 20 rows, and each callback it fires calls loadMoreDatas.
     */
    private com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2 loadMoreAdapter;


    /**
     * Reloads from the first page under the current tab, filters, favorites flag and sort. Every
     * tab switch, sort change, filter confirmation and pull-to-refresh ends here, and loadedPages
     * is reset so that paging starts again after page 0.
     */
    private void initDatas()
    {
        // The send button's selected state mirrors whether anything is picked. It is synced here
        // because a reload can follow a tab switch while gallerySelectedList still holds picks
        // from earlier.
        if (gallerySelectedList.size() > 0) {
            titleRightTv.setSelected(true);
        } else {
            titleRightTv.setSelected(false);
        }
        // Page 0 is queried straight into galleries on the calling thread. The empty string
        // argument is passed unchanged on every query in this class.
        int operationState = GalleryDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, galleries, filterBean, "", isCollect, 0, error);
        // Restores the selected look on freshly loaded rows. For example, if ids 5 and 9 are
        // picked and the new page holds id 9 but not id 5, only the row with id 9 is marked. id 5
        // stays in gallerySelectedList and is marked again if a later page brings it back.
        if(gallerySelectedList.size()>0){
            for(int i=0;i<gallerySelectedList.size();i++){
                for(int j=0;j<galleries.size();j++){
                    if(gallerySelectedList.get(i).getId().equals(galleries.get(j).getId())){
                        galleries.get(j).setSelected(true);
                        break;
                    }
                }
            }
        }
        // Snapshots the flag this query used, so that reopening the filter panel can roll
        // isCollect back to it.
        organCollect =isCollect;
        // A result of -1 marks a failed query. In that case galleries, loadedPages and the adapter
        // are left unchanged and only the error text is toasted.
        if (operationState != -1) {
            loadedPages = 1;
            if (loadMoreAdapter != null) {
                // Only a page of exactly 20 rows takes the a(true) branch. A shorter page,
                // including an empty one, takes a(false). The same 20 must match the page size
                // that loadMoreDatas pages by.
                if(galleries.size() == 20){
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(true);
                }else{
                    loadMoreAdapter.setLoadMore(false);
                }

                // galleries is handed to the adapter again and the wrapper is notified, because
                // the wrapper is the adapter the RecyclerView actually watches.
                snapAdapter.setItems(galleries);
                loadMoreAdapter.notifyDataSetChanged();
            }
        } else {
            // The toast shows whatever text the DAO wrote into the shared error buffer during this
            // query.
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the list adapter, wraps it for load-more and attaches the wrapper. initUI calls this
     * as its last step, before onCreate runs the first initDatas, so loadMoreAdapter already
     * exists when the first page arrives.
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // The anonymous CommonAdapter binds one layout for Gallery items. convert casts each item
        // and delegates to bindGallery, which also attaches the per-row click handlers.
        snapAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext,Gallery.class, R.layout.item_quick_snap_list_layout) {

            /**
             * 将数据绑定到item控件中
             * @param holder 控件容器
             * @param gallery 数据
             */
            protected void bindGallery(ViewHolder holder, final Gallery gallery, int i) {

                View list_item_layout = holder.getView(R.id.list_item_layout);
                final ImageView img = (ImageView) holder.getView(R.id.img);
                ImageView type_iv = (ImageView) holder.getView(R.id.type_iv);
                final TextView galleryNameTv = (TextView) holder.getView(R.id.gallery_name);
                TextView nameKeyTv = (TextView) holder.getView(R.id.name_key_tv);
                final TextView nameTv = (TextView) holder.getView(R.id.name);
                final TextView timeTv = (TextView) holder.getView(R.id.time);
                TextView isApplyTv = (TextView) holder.getView(R.id.is_apply);
                ImageView ivShare = (ImageView) holder.getView(R.id.iv_share);
                TextView tvShare = (TextView) holder.getView(R.id.tv_share);
                // Share markers and the favorite toggle are hidden on every bind, while the left
                // select box is always shown, because rows on this screen exist only to be
                // selected.
                ivShare.setVisibility(View.GONE);
                tvShare.setVisibility(View.GONE);
                final ImageView collectIv = (ImageView) holder.getView(R.id.collect_iv);
                final ImageView selectIvLeft = (ImageView) holder.getView(R.id.select_iv_left);
                selectIvLeft.setVisibility(View.VISIBLE);
                collectIv.setVisibility(View.GONE);

                // Picks the row's type icon from galleryType. A 909 gallery with a null or empty
                // fromId gets my_snap_icon_s, and one with a fromId gets the shared icon. 907 also
                // gets the shared icon, and 908 gets the daily-task icon. Any other type leaves
                // the image as it is.
                if (gallery.getGalleryType() == 909) {
                    if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                        type_iv.setImageResource(R.drawable.my_snap_icon_s);
                    } else {
                        type_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    type_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {
                    type_iv.setImageResource(R.drawable.daily_task_icon_s);
                }

                if (gallery != null) {

                    // Loads the gallery's last picture path as a center-cropped preview. error_pic
                    // is shown if Glide cannot load the path.
                    Glide.with(mContext).load(gallery.getLastPicPath()).apply(new RequestOptions()
                            .centerCrop().error(R.drawable.error_pic)).into(img);  //预览图

                    galleryNameTv.setText(gallery.getGalleryName());

                    nameTv.setText(gallery.getName());


                    int galleryType = gallery.getGalleryType();
                    boolean taskTimeShown = false;
                    // Type 908 rows relabel their fields: the heading shows getTbbh, the name
                    // shows getTaskType, and the date shows the time of the newest photo or video
                    // from the DAO instead of the gallery's own last-modify time.
                    if (galleryType == 908) {
                        nameKeyTv.setText("任务名称：");
                        galleryNameTv.setText(gallery.getTbbh());
                        nameTv.setText(gallery.getTaskType());
                        StringBuffer lastModify = new StringBuffer();
                        // lastModify is filled with a millisecond timestamp string. If the DAO
                        // call fails, or the string does not parse as a long, taskTimeShown stays
                        // false and the block below falls back to the gallery's last-modify time.
                        boolean b = GalleryDao.getInstance(mContext).getLastPhotoOrVideosTime(gallery.getId(), lastModify, error);
                        if (b) {
                            try {
                                timeTv.setText(formatter.format(new Date(Long.parseLong(lastModify.toString()))));
                                taskTimeShown = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                timeTv.setText("");
                            }
                        }
                    } else {
                        nameKeyTv.setText("地点：");
                    }

                    // The date comes from a millisecond string formatted as yyyy-MM-dd. A null or
                    // non-numeric string makes Long.parseLong throw, and the catch then clears the
                    // text rather than showing a stale date from a recycled row.
                    try {
                        if (!taskTimeShown) {
                            timeTv.setText(formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        timeTv.setText("");
                    }
                    // Both branches set the submit label's colour and text but hide it, so this
                    // state does not currently appear on the row.
                    if (gallery.isApply()) {
                        isApplyTv.setVisibility(View.GONE);
                        //已提交
                        isApplyTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                        isApplyTv.setText("已提交");
                    } else {
                        isApplyTv.setVisibility(View.GONE);
                        //未提交
                        isApplyTv.setTextColor(Color.RED);
                        isApplyTv.setText("未提交");
                    }
                    if (gallery.isCollect()) {
                        collectIv.setSelected(true);
                    } else {
                        collectIv.setSelected(false);
                    }
                    if (gallery.isSelected()) {
                        selectIvLeft.setSelected(true);
                    } else {
                        selectIvLeft.setSelected(false);
                    }
                }
                // Flips the favorite flag on the icon and in memory, then writes it to the DAO.
                // The list is changed and redrawn only when the write succeeds.
                collectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        collectIv.setSelected(!collectIv.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        if (!GalleryDao.getInstance(mContext).updateIsCollect(gallery.getId(), gallery.isCollect(), error)) {
                            Toast.makeText(mContext, "error:" + error, Toast.LENGTH_SHORT).show();
                        } else {
                            // While the favorites filter is on, a row that has just been
                            // unfavorited no longer matches the query, so it is removed from the
                            // list in place without a reload.
                            if (isCollect && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.notifyDataSetChanged();
                            }

                        }

                    }
                });

                // Toggles one row's selection and keeps gallerySelectedList in step with it. After
                // each tap the send button is selected exactly when at least one gallery is
                // picked.
                selectIvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectIvLeft.setSelected(!selectIvLeft.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                        // Deselecting removes the first entry with the same id, since the stored
                        // object may be an older copy from an earlier page load. Selecting appends
                        // the object bound to this row.
                        if(!gallery.isSelected()){
                            for(int j=0;j<gallerySelectedList.size();j++){
                                if(gallerySelectedList.get(j).getId().equals(gallery.getId())){
                                    gallerySelectedList.remove(j);
                                    break;
                                }
                            }
                        }else{
                            gallerySelectedList.add(gallery);
                        }

                        if (gallerySelectedList.size() > 0) {
                            titleRightTv.setSelected(true);
                        } else {
                            titleRightTv.setSelected(false);
                        }
                    }
                });

                // A tap anywhere on the row goes through the select box's click handler, so both
                // the row and the box follow one toggle path.
                list_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectIvLeft.callOnClick();
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                bindGallery(holder, (Gallery) o, position);
            }

        };

        // The wrapper is the adapter that the RecyclerView sees. snapAdapter only supplies the
        // item views inside it.
        loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(snapAdapter);

        snapAdapter.setItems(galleries);

        //设置加载更多 圈圈view
        loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        // Load-more stays off until initDatas receives a full first page, so an empty or short
        // list never shows the loading footer.
        loadMoreAdapter.setLoadMore(false); //设置第一次不能加载跟多
        // Each load-more request from the wrapper starts one asynchronous page query in
        // loadMoreDatas.
        loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });

    }


    /**
     * Looks up every view, registers the click and toggle listeners, loads the task-name grid,
     * wires pull-to-refresh and finally builds the list adapter. It must run before initDatas,
     * which relies on titleRightTv and the adapters.
     */
    private void initUI() {

        titleBack =  findViewById(R.id.title_back);
        titleTv = findViewById(R.id.title_tv);
        titleTv.setText("随手拍");
        titleRightTv = findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");

        // Clearing the list first keeps repeated calls from adding the headers twice. Only the
        // "all" header starts selected, which matches CURRENT_TYPE's initial TYPE_ALL.
        secondTitles.clear();
        snapTaskAllRl = findViewById(R.id.snap_task_all_rl);
        snapMyRl = findViewById(R.id.snap_my_rl);
        taskRl = findViewById(R.id.task_rl);
        snapTaskShareRl = findViewById(R.id.snap_task_share_rl);
        secondTitles.add(snapTaskAllRl);
        secondTitles.add(snapMyRl);
        secondTitles.add(taskRl);
        secondTitles.add(snapTaskShareRl);
        for(View v : secondTitles){
            v.setOnClickListener(this);
            if(v.equals(snapTaskAllRl))
            {
                v.setSelected(true);
            }

        }


        snapName = findViewById(R.id.snap_name);
        sortImgName = findViewById(R.id.sort_img_name);

        snapTime = findViewById(R.id.snap_time);
        snapTimeTv = findViewById(R.id.time_tv);
        sortImgTime = findViewById(R.id.sort_img_time);

        snapFilter = findViewById(R.id.snap_filter);
        filterImg = findViewById(R.id.filter_img);

        snapTimeTv.setText("时间");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        snapRecycler = findViewById(R.id.snap_recycler);

        filterFrame = findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) findViewById(R.id.filter_parent_ll);
        updateStatuLl = (LinearLayout) findViewById(R.id.update_statu_ll);
        tjzt = (LinearLayout) findViewById(R.id.snap_tjzt_p);
        tjzt_img = (ImageView) findViewById(R.id.level_kt_img);
        levelZkImg = (ImageView) findViewById(R.id.level_zk_img);
        title_snap_type = findViewById(R.id.title_snap_type);
        img_snap_type = (ImageView) findViewById(R.id.img_snap_type);
        content_snap_type = findViewById(R.id.content_snap_type);
        kplx_img = (ImageView) findViewById(R.id.level_zk_img);
        collect_img = (ImageView) findViewById(R.id.collect_zt_img);
        snapTypeLl = (LinearLayout) findViewById(R.id.snap_type_ll);
        kplx = (LinearLayout) findViewById(R.id.snap_kplx_p);
        collectStatuLl = (LinearLayout) findViewById(R.id.collect_statu_ll);
        filterAllLl = findViewById(R.id.filter_all_ll);
        updateStatuLlAll = (LinearLayout) findViewById(R.id.update_statu_ll_all);
        levelKtImgAll = (ImageView) findViewById(R.id.level_kt_img_all);
        snapTjztPAll = (LinearLayout) findViewById(R.id.snap_tjzt_p_all);

        ytjTvAll = findViewById(R.id.ytj_tv_all);
        allFilterViews.add(ytjTvAll);
        wtjTvAll = findViewById(R.id.wtj_tv_all);
        allFilterViews.add(wtjTvAll);

        //任务名称列表
        filterTaskLl = findViewById(R.id.filter_task_ll);
        updateStatuLlTask = (LinearLayout) findViewById(R.id.update_statu_ll_task);//提交状态整行
        levelKtImgTask=(ImageView) findViewById(R.id.level_kt_img_task);//提交状态展开小三角
        snapTjztPTask=(LinearLayout) findViewById(R.id.snap_tjzt_p_task);//提交状态内容区



        // The task-name grid shows two columns. Its list is filled once from the DAO here, and
        // later names are merged into it each time the task filter panel opens.
        loc_recylcer_task = findViewById(R.id.loc_recylcer_task);
        //设置布局管理器
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));

        GalleryDao.getInstance(mContext).getAllTaskNames(taskNames,error);

        taskLocAdapter = new TaskNameAdapter(mContext,taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);


        ytjTvTask = findViewById(R.id.ytj_tv_task);
        taskFilterViews.add(ytjTvTask);
        wtjTvTask = findViewById(R.id.wtj_tv_task);
        taskFilterViews.add(wtjTvTask);

        filterShareLl = findViewById(R.id.filter_share_ll);
        updateStatuLlShare = (LinearLayout) findViewById(R.id.update_statu_ll_share);
        levelKtImgShare = (ImageView) findViewById(R.id.level_kt_img_share);
        snapTjztPShare = (LinearLayout) findViewById(R.id.snap_tjzt_p_share);
        ytjTvShare = findViewById(R.id.ytj_tv_share);
        shareFilterViews.add(ytjTvShare);
        wtjTvShare = findViewById(R.id.wtj_tv_share);
        shareFilterViews.add(wtjTvShare);

        bottomLayout = findViewById(R.id.bottom_layout);

        // Each section header below works the same way: a tap flips its content between VISIBLE
        // and GONE and switches the arrow icon between down and up to match.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tjzt.getVisibility() == View.VISIBLE) {
                    tjzt.setVisibility(View.GONE);
                    tjzt_img.setImageResource(R.drawable.arror_down);
                } else {
                    tjzt.setVisibility(View.VISIBLE);
                    tjzt_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        title_snap_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (content_snap_type.getVisibility() == View.VISIBLE) {
                    content_snap_type.setVisibility(View.GONE);
                    img_snap_type.setImageResource(R.drawable.arror_down);
                } else {
                    content_snap_type.setVisibility(View.VISIBLE);
                    img_snap_type.setImageResource(R.drawable.arror_up);
                }
            }
        });

        snapTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kplx.getVisibility() == View.VISIBLE) {
                    kplx.setVisibility(View.GONE);
                    kplx_img.setImageResource(R.drawable.arror_down);
                } else {
                    kplx.setVisibility(View.VISIBLE);
                    kplx_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        collectStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // snapFavorite is assigned further down in this method. This listener reads the
                // field only when the header is clicked, by which time the assignment has already
                // run.
                if (snapFavorite.getVisibility() == View.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                } else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Order matters only for readability. Each chip added to views is matched later by its
        // trimmed text, both when ok builds the filter list and when the panel reopens.
        ytjTv = findViewById(R.id.ytj_tv);
        views.add(ytjTv);
        wtjTv = findViewById(R.id.wtj_tv);
        views.add(wtjTv);
        ssp_my = findViewById(R.id.ssp_my);
        views.add(ssp_my);
        ssp_share = findViewById(R.id.ssp_share);
        views.add(ssp_share);
        snapKplxP = (LinearLayout) findViewById(R.id.snap_kplx_p);
        sddyTv = findViewById(R.id.sddy_tv);
        views.add(sddyTv);
        jcjdTv = findViewById(R.id.jcjd_tv);
        views.add(jcjdTv);
        nfspTv = findViewById(R.id.nfsp_tv);
        views.add(nfspTv);
        phjgTv = findViewById(R.id.phjg_tv);
        views.add(phjgTv);
        gdbhTv = findViewById(R.id.gdbh_tv);
        views.add(gdbhTv);
        zzxmgzTv = findViewById(R.id.zzxmgz_tv);
        views.add(zzxmgzTv);
        tdwfxcTv = findViewById(R.id.tdwfxc_tv);
        views.add(tdwfxcTv);
        kswfxcTv = findViewById(R.id.kswfxc_tv);
        views.add(kswfxcTv);
        dzzhyhxcTv = findViewById(R.id.dzzhyhxc_tv);
        views.add(dzzhyhxcTv);
        clbzxcTv = findViewById(R.id.clbzxc_tv);
        views.add(clbzxcTv);
        qtTv = findViewById(R.id.qt_tv);
        views.add(qtTv);

        collectZtImg = findViewById(R.id.collect_zt_img);
        snapFavorite = findViewById(R.id.snap_favorite);
        snapCheck = findViewById(R.id.snap_check);
        reset = findViewById(R.id.reset);
        ok = findViewById(R.id.ok);

        titleRightTv.setOnClickListener(this);

        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        snapFilter.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // Returning true marks every touch on the filter panel as handled. A touch on the panel
        // itself is then not passed up to a parent such as filterFrame, whose own click hides the
        // panel.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        ytjTv.setOnClickListener(this);
        ssp_my.setOnClickListener(this);
        ssp_share.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
        sddyTv.setOnClickListener(this);
        jcjdTv.setOnClickListener(this);
        nfspTv.setOnClickListener(this);
        phjgTv.setOnClickListener(this);
        gdbhTv.setOnClickListener(this);
        zzxmgzTv.setOnClickListener(this);
        tdwfxcTv.setOnClickListener(this);
        kswfxcTv.setOnClickListener(this);
        dzzhyhxcTv.setOnClickListener(this);
        clbzxcTv.setOnClickListener(this);
        qtTv.setOnClickListener(this);
        snapFavorite.setOnClickListener(this);
        // These chips share onClick, but their ids have no dedicated case, so their toggling
        // happens in the default branch.
        for(View v : allFilterViews)
        {
            v.setOnClickListener(this);

        }
        for(View v : taskFilterViews)
        {
            v.setOnClickListener(this);

        }
        for(View v : shareFilterViews)
        {
            v.setOnClickListener(this);

        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        //刷新动画加载
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After one second the timer runs on the main thread and performs the same reload
                // as a tab switch, then stops the spinner. The timer is added to
                // compositeDisposable so that onDestroy can cancel a refresh that is still
                // pending.
                compositeDisposable.add(Observable.timer(1L, TimeUnit.SECONDS).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
                    public void onTick(Long time) {
                        initDatas();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void accept(Long time) {
                        onTick(time);
                    }
                }));

            }


        });
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));


        //初始化RecycleView
        initRecycler();

    }

    /**
     * Loads the next page off the main thread and appends it to galleries. All list and adapter
     * changes happen in the main-thread consumer, and loadedPages advances only on success, so a
     * failed request is retried for the same page the next time load-more is triggered.
     */
    private void loadMoreDatas() {

        // The page index is the number of pages already loaded, at 20 rows per page. For
        // example, after two loaded pages the next one is page 2 (the third page). Rows removed
        // from galleries outside a page load do not change this count.
        int page = loadedPages;
        // The query runs in subscribe on whichever scheduler transformerToMain applies for
        // subscription. A -1 result becomes onError carrying the DAO's error text.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Gallery>> emitter) {
                List<Gallery> list = new ArrayList<Gallery>();
                int operationState = GalleryDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, list, filterBean, "", isCollect, page, error);
                // Like initDatas, this records the favorites flag the query used, for the next
                // opening of the filter panel.
                organCollect =isCollect;
                if (operationState != -1) {
                    emitter.onNext(list);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<List<Gallery>>() {
                    public void onPageLoaded(List<Gallery> galleryList) {

                        // A page of exactly 20 keeps load-more enabled. For example, 20 rows leave
                        // the footer on for another request, while 7 rows or an empty page turn
                        // load-more off.
                        loadMoreAdapter.loadingComplete();
                        if(galleryList.size()!=20){
                            loadMoreAdapter.setLoadMore(false);
                        }else{
                            loadMoreAdapter.setLoadMore(true);
                        }

                        // Matching is by id, the same as in initDatas, so a gallery selected
                        // earlier shows as selected again when its row appears in an appended
                        // page.
                        if(gallerySelectedList.size()>0){
                            for(int i=0;i<gallerySelectedList.size();i++){
                                for(int j=0;j<galleryList.size();j++){
                                    if(gallerySelectedList.get(i).getId().equals(galleryList.get(j).getId())){
                                        galleryList.get(j).setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }

                        // The page is appended before the count is raised, so the next request
                        // asks for page loadedPages, which is the one after the last page
                        // appended.
                        galleries.addAll(galleryList);
                        loadedPages++;
                        snapAdapter.setItems(galleries);
                        loadMoreAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void accept(List<Gallery> galleryList) {
                        onPageLoaded(galleryList);
                    }
                }, new Consumer<Throwable>() {
                    public void onPageError(Throwable throwable) {
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void accept(Throwable throwable) {
                        onPageError(throwable);
                    }
                });

        // Registering the subscription lets onDestroy cancel a query that is still in flight.
        compositeDisposable.add(disposable);
    }

    /**
     * 文件夹标识
     */
    public static final int TYPE_SHARE = 1006;
    /**
     * These values are what CURRENT_TYPE holds, and they are passed as the first argument of every
     * queryGalleries call.
     */
    public static final int TYPE_TASK = 1007;
    public static final int TYPE_MY = 1008;
    public static final int TYPE_ALL = 1009;

    //分享
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";
    public static final String BUNDLE_PERSON = "BUNDLE_PERSON";
    public static final String BUNDLE_WORKGROUP = "BUNDLE_WORKGROUP";
    /**
     * Chat type 1 targets one person and type 2 a work group. sendSingleShare and case 11 pick the
     * matching share call from it, and onCreate fills either personalList or workGroupList from
     * it.
     */
    private int m_ChatType;
    private Personal person; //对方用户
    private WorkGroup workGroup; //工作群
    private List<Personal> personalList;
    private List<WorkGroup> workGroupList;
    /**
     * Holds exactly one id: the person's id for chat type 1 or the work group's id for chat type
     * 2. Any other chat type leaves it empty.
     */
    private List<String> targetUserIds; //工作群ID集合/用户ID集合

    public static final int SEND_SUCCESS = 5;//发送成功
    public static final int SEND_FAIL = 6; //发送失败
    public static final int SEND_SAVE_FAIL = 7; //发送失败保存DB失败
    public static final int SEND_EXCEPTION = 8; //发送异常
    /**
     * shareNum is the number of selected galleries when sending starts. shareSuccessNum counts
     * SEND_SUCCESS messages, and the screen closes when the count reaches shareNum.
     */
    private int shareNum;
    private int shareSuccessNum;


    //公用时间格式
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 发送数据
     */
    private void sendGalleries() {
        // Refuses to send while offline-logged-in or without a network connection, and asks for a
        // selection when none is picked. Otherwise it resets the counters, shows one progress
        // dialog, and shares each selected gallery in turn on a new thread.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (gallerySelectedList.size() == 0) {
            Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
        } else {
            // The counters are reset on every send so that an earlier, partly failed attempt does
            // not count toward this one.
            shareNum = gallerySelectedList.size();
            shareSuccessNum = 0;
            // The dialog is created once and reused. The handler dismisses it on every failure
            // message and after the last success.
            if (progressDialog == null) {
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                progressDialog.setTitle("请稍等");
            }
            progressDialog.show();
            // sendSingleShare makes network calls, so the loop runs on a plain thread. Results
            // come back only as messages on mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < gallerySelectedList.size(); i++) {
                        Gallery gallery = gallerySelectedList.get(i);
                        sendSingleShare(gallery);
                    }
                }
            }).start();
        }
    }

    /**
     * 发送消息
     */
    private void sendGalleryMsg(Gallery gallery, String shareId, String imgUrl) {
        // Builds the chat payload for one shared gallery and hands it to sendShareMessage with
        // mHandler. The SEND_ messages that mHandler receives are how success or failure of the
        // chat post is reported.
        JSONObject jsonObject = new JSONObject();
        String jsonString;
        try {
            jsonObject.put("id", gallery.getId());
            jsonObject.put("heading", gallery.getGalleryName());
            jsonObject.put("loc", gallery.getName());
            jsonObject.put("type", gallery.getType());
            jsonObject.put("username_from", app.getUserName());
            jsonObject.put("image_url", imgUrl);

            jsonString = jsonObject.toString();

        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        // Only one of personalList and workGroupList was filled in onCreate, according to the chat
        // type. On failure the error text is toasted, but no failure message is posted to mHandler
        // here.
        if (!app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, jsonString, 1, shareId, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Shares one gallery. With no media it builds the share JSON with an empty list and calls the
     * person or work-group share API directly. With media it hands off to GalleryUploader, whose
     * results arrive on mHandler. The direct path ends by posting POST_SUCCESS with the share id,
     * image url and gallery, or POST_FAIL.
     */
    private void sendSingleShare(Gallery gallery) {
        boolean isOk = true;
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();
        List<Media> mediaList = new ArrayList<>();
        // If the media list cannot be read at all, isOk becomes false and POST_FAIL is posted with
        // strErr holding the reason.
        if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, strErr)) {
            if (CollectionUtil.isEmpty(mediaList)) {
                try {
                    JSONObject shareJson = gallery.getShareJson();
                    shareJson.put("list", new JSONArray());
                    isOk = false;
                    // isOk is cleared before the call, so a chat type other than 1 or 2 makes no
                    // share call and ends in POST_FAIL.
                    if (m_ChatType == 1) {
                        isOk = app.getSurveyLogic().shareGallery(shareId, gallery.getId(), shareJson.toString(), 0, targetUserIds, imageUrl, strErr);
                    } else if (m_ChatType == 2) {
                        isOk = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, gallery.getId(), shareJson.toString(), 0, targetUserIds, imageUrl, strErr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isOk = false;
                }


            } else {
                // 有多媒体时先上传，上传结果由 mHandler 的 11/12 消息继续处理
                GalleryUploader.getInstance(mContext).uploadGalleryMedia(app,
                        mediaList, gallery, mHandler, strErr);
                return;
            }
        } else {
            isOk = false;
        }
        // The gallery travels in the Bundle by serialization, so the handler receives it as a
        // Serializable to cast back.
        if (isOk) {
            Message message = new Message();
            Bundle data = new Bundle();
            data.putString("shareId", shareId.toString());
            data.putString("imageUrl", imageUrl.toString());
            data.putSerializable("gallery", gallery);
            message.setData(data);
            message.what = POST_SUCCESS;
            mHandler.sendMessage(message);
        } else {
            mHandler.sendEmptyMessage(POST_FAIL);
        }
    }

    /**
     * These codes come from this class's own share steps and must not clash with the SEND_ codes
     * or with 11 and 12 in the handler switch.
     */
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    /**
     * Created while the activity is being built on the main thread, so it uses the main looper.
     * Worker threads, the uploader and sendShareMessage post to it, and each case below runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Each SEND_SUCCESS counts one finished chat post. For example, with three
                // galleries selected, the third message dismisses the dialog, broadcasts a chat
                // refresh and finishes the screen, and the first two only raise the count.
                case SEND_SUCCESS: { //发送分享成功
                    shareSuccessNum += 1;
                    if (shareSuccessNum >= shareNum) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        Intent data = new Intent();
                        data.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(data);
                        finish();
                    }
                    break;
                }
                // Failure cases dismiss the dialog and toast the reason, but leave the screen open
                // and the selection as it was, so the user can send again.
                case SEND_FAIL: {//发送分享失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    int status = message.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + status);
                    break;
                }
                case SEND_SAVE_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String str = message.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + str);
                    break;
                }
                case SEND_EXCEPTION: { //发送异常
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String str = message.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + str);
                    break;
                }
                // Runs on the main thread and turns a successful share into a chat message. The
                // success count is raised later, by SEND_SUCCESS.
                case POST_SUCCESS: {
                    Bundle data = message.getData();
                    Gallery tempGallery = (Gallery) data.getSerializable("gallery");
                    String mShareId = data.getString("shareId");
                    String imageUrl = data.getString("imageUrl");
                    sendGalleryMsg(tempGallery, mShareId, imageUrl);
                    break;
                }
                // The whole strErr text is shown as it is when it contains the literal compared
                // here. Any other error is shown after a network-failure prefix.
                case POST_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (strErr.toString().contains("提交到单位云的随手拍")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }
                    break;
                }
                // Message 11 carries the uploaded media list in obj and the gallery in its Bundle.
                // The share call runs on a sub thread and ends the same way as the direct path in
                // sendSingleShare, with POST_SUCCESS or POST_FAIL.
                case 11:
                    final List<Media> medias = (List<Media>) message.obj;
                    final Gallery mGallery = (Gallery) message.getData().getSerializable("gallery");

                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer shareId = new StringBuffer();
                            StringBuffer imageUrl = new StringBuffer();
                            try {
                                //把每一个媒体信息放置在list中
                                JSONObject shareJson = mGallery.getShareJson();
                                // Each media item contributes its share JSON to the "list" array,
                                // in the order the uploader returned them.
                                JSONArray array = new JSONArray();
                                for (Media media : medias) {
                                    //服务器路径不是URL时需要拼接URL
                                    if (!TextUtils.isEmpty(media.getServerpath()) &&
                                            !media.getServerpath().startsWith("http") &&
                                            app.getApplyOss() != null &&
                                            !TextUtils.isEmpty(app.getApplyOss().bucket) &&
                                            !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                        //oss图片拼接
                                        String serverpathUrl = String.format(Locale.getDefault(), "http://%s.%s/%s",
                                                app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath());
                                        media.setServerpath(serverpathUrl);
                                    }
                                    array.put(media.getShareJson());
                                }
                                shareJson.put("list", array);

                                // This flag starts true, unlike in sendSingleShare, and only the
                                // share call for chat type 1 or 2 can change it.
                                boolean isOk = true;
                                Log.i("haha", "run: "+shareJson.toString());
                                if (m_ChatType == 1) {
                                    isOk = app.getSurveyLogic().shareGallery(shareId, mGallery.getId(), shareJson.toString(), 0, targetUserIds, imageUrl, strErr);
                                } else if (m_ChatType == 2) {
                                    isOk = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, mGallery.getId(), shareJson.toString(), 0, targetUserIds, imageUrl, strErr);
                                }
                                if (isOk) {
                                    Message message = new Message();
                                    Bundle data = new Bundle();
                                    data.putString("shareId", shareId.toString());
                                    data.putString("imageUrl", imageUrl.toString());
                                    data.putSerializable("gallery", mGallery);
                                    message.setData(data);
                                    message.what = POST_SUCCESS;
                                    mHandler.sendMessage(message);
                                } else {
                                    mHandler.sendEmptyMessage(POST_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    });
                    break;
                // Message 12 reports a media upload failure with its text in obj. It ends this
                // send by dismissing the dialog and toasting that text.
                case 12:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String errStr = (String) message.obj;
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败，多媒体上传异常: " + errStr);

                    break;
            }
        }
    };

    /**
     * 构建弹窗
     */
    private void showPopupWindow(View view) {
        // Builds a full-screen popup listing sortBeans. A tap marks one option, and 200 ms later
        // the popup closes. The dismiss listener then applies the first selected option to the
        // time header and the sort order, and reloads through initDatas.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView popRecycler = contentView.findViewById(R.id.pop_recycler);
        LinearLayout llDisPop = (LinearLayout) contentView.findViewById(R.id.ll_dis_pop);
        llDisPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        //创建适配器
        popRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, SortOption.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(ViewHolder holder, Object o, int i) {
                bindSortOption( holder, (SortOption) o, i);
            }

            protected void bindSortOption(final ViewHolder holder, final SortOption sortOption, int i) {
                final View itemLayout = holder.getView(R.id.item_layout);
                TextView nameTv = (TextView) holder.getView(R.id.name_tv);
                itemLayout.setSelected(sortOption.selected);
                nameTv.setText(sortOption.label);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection goes by label: every option whose label equals the tapped one
                        // is marked, and all others are cleared.
                        for (SortOption sortOption1 : sortBeans) {
                            if (sortOption1.label.equals(sortOption.label)) {
                                sortOption1.selected = true;
                            } else {
                                sortOption1.selected = false;
                            }
                        }
                        popAdapter.notifyDataSetChanged();

                        // The short delay lets the redrawn selection show before the popup closes.
                        // Closing is what triggers the reload.
                        Observable.timer(200, TimeUnit.MILLISECONDS).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
                            public void dismissPopup(Long unused) {
                                popupWindow.dismiss();
                            }

                            @Override
                            public void accept(Long unused) {
                                dismissPopup(unused);
                            }
                        });
                    }
                });
            }
        };
        //创建popup
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        // sortBeans is handed to the adapter directly, so the selection flags changed by a tap are
        // the ones the dismiss listener reads.
        popRecycler.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, view,
                0, 2, 80);
        // Any way of closing the popup runs this listener, including a tap on ll_dis_pop. If any
        // option is selected, the closing applies it and reloads.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortBeans != null) {
                    for (SortOption sortOption : sortBeans) {
                        if (sortOption.selected) {
                            snapTimeTv.setText(sortOption.label);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            if (sortOption.label.equals("时间从远到近")) {
                                // Only the one label compared here sorts ascending. Any other
                                // selected label sorts descending. The sort field itself is left
                                // as it was.
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            } else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            initDatas();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the screen for one chat target. type 1 uses the person and type 2 the work group, and
     * both objects travel as Serializable extras. onCreate reads the target that matches the type.
     */
    public static void start(Context context, int type, Personal person, WorkGroup workGroup) {
        Intent intent = new Intent(context, QuickSnapSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_CHAT_TYPE, type);
        bundle.putSerializable(BUNDLE_PERSON, person);
        bundle.putSerializable(BUNDLE_WORKGROUP, workGroup);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
        // Cases that change filterBean, the tab or the sort order end in initDatas. Chip and
        // favorites cases only change the selection state, which waits for ok to be applied.
        switch (v.getId()) {
            // Turns the selected chips of the current tab into that tab's filter list, hides the
            // panel and reloads. The favorites flag needs no step here because isCollect was
            // already updated when its chip was tapped.
            case R.id.ok:
                if (CURRENT_TYPE == TYPE_MY) {
                    myFilterStr.clear();
                    for (View v2 : views) {
                        if (v2.isSelected()) {
                            String title = ((TextView) v2).getText().toString().trim();
                            myFilterStr.add(title);
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == TYPE_ALL) {
                    allFilterStr.clear();
                    for (View v2 : views) {
                        if (v2.isSelected()) {
                            String title = ((TextView) v2).getText().toString().trim();
                            allFilterStr.add(title);
                        }
                    }
                    filterBean.setFilters(allFilterStr);

                } else if (CURRENT_TYPE == TYPE_TASK) {
                    taskFilterStr.clear();
                    for (View v2 : taskFilterViews) {
                        if (v2.isSelected()) {
                            String title = ((TextView) v2).getText().toString().trim();
                            taskFilterStr.add(title);
                        }
                    }
                    // The task tab puts the selected status chip texts and the selected task names
                    // into one filter list. FilterBean receives them without any marker of which
                    // kind each string is.
                    for(TaskNameBean bean:taskNames){
                        if(bean.isSelect()){
                            String title = bean.getTaskName();
                            taskFilterStr.add(title);
                        }
                    }
                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == TYPE_SHARE) {
                    shareFilterStr.clear();
                    for (View v2 : shareFilterViews) {
                        if (v2.isSelected()) {
                            String title = ((TextView) v2).getText().toString().trim();
                            shareFilterStr.add(title);
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                // The panel is hidden before the reload so that the list of results is what shows
                // once ok finishes.
                filterFrame.setVisibility(View.GONE);
                initDatas();
                break;
            // Sorts by name. With no sort field yet it starts ascending. Tapping again on name
            // flips the direction, and coming from the time field restarts at ascending. For
            // example, time descending then a tap on name gives name ascending, and the time icon
            // resets to the neutral sort icon.
            case R.id.snap_name:
                //按名称排序
                if (filterBean.getSortField() == null) {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                } else {
                    if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgName.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgName.setImageResource(R.mipmap.rise);
                        }
                    } else {
                        if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                            sortImgName.setImageResource(R.mipmap.rise);
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                        }
                    }
                }
                filterBean.setSortField(FilterBean.SortField.f_name);
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();

                break;
            // Mirrors the name case for the time field. The first tap, or a switch from name,
            // gives ascending; further taps toggle between ascending and descending.
            case R.id.snap_time:
                if (filterBean.getSortField() == null) {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                } else {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {

                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else {
                        if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                            sortImgTime.setImageResource(R.mipmap.rise);
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                        }
                    }
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();


                break;
            // Opens the filter panel only while it is hidden, so a tap while it is open does
            // nothing. Opening rebuilds the chip states from the filters already applied, which
            // discards any unconfirmed taps from the last opening.
            case R.id.snap_filter:
                if (filterFrame.getVisibility() == View.GONE) {
                    // All four chip groups are cleared first. Then only the group for the current
                    // tab is reselected, from filterBean's filter strings.
                    if(filterBean!=null){
                        for(View v2:views){
                            v2.setSelected(false);
                        }
                        for(View v2:allFilterViews){
                            v2.setSelected(false);
                        }
                        for(View v2:taskFilterViews){
                            v2.setSelected(false);
                        }
                        for(View v2:shareFilterViews){
                            v2.setSelected(false);
                        }
                        // The favorites toggle and isCollect are both restored from the flag used
                        // by the last query.
                        snapFavorite.setSelected(organCollect);
                        isCollect = organCollect;
                        // Each saved string selects the first chip in the tab's group whose
                        // trimmed text equals it. Task names in the saved list match no chip here;
                        // their selection is kept in the taskNames beans instead.
                        List<String> filters = filterBean.getFilters();
                        if(filters!=null){
                            for(String title:filters){
                                if (CURRENT_TYPE == TYPE_MY) {
                                    for(View v2:views){
                                        if (title.equals(((TextView) v2).getText().toString().trim())) {
                                            v2.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == TYPE_ALL) {
                                    for(View v2:views){
                                        if (title.equals(((TextView) v2).getText().toString().trim())) {
                                            v2.setSelected(true);
                                            break;
                                        }
                                    }

                                } else if (CURRENT_TYPE == TYPE_TASK) {
                                    for(View v2:taskFilterViews){
                                        if (title.equals(((TextView) v2).getText().toString().trim())) {
                                            v2.setSelected(true);
                                            break;
                                        }
                                    }

                                } else if (CURRENT_TYPE == TYPE_SHARE) {
                                    for(View v2:shareFilterViews){
                                        if (title.equals(((TextView) v2).getText().toString().trim())) {
                                            v2.setSelected(true);
                                            break;
                                        }
                                    }

                                }
                            }
                        }

                    }

                    // Which sub-panel shows depends on the tab. The all and my tabs share
                    // filterParentLl, the task tab shows the status chips and the task-name grid,
                    // and the share tab shows its own status chips.
                    filterFrame.setVisibility(View.VISIBLE);
                    if (CURRENT_TYPE == TYPE_ALL) {
                        //过滤全部
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == TYPE_MY) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == TYPE_TASK) {
                        //任务名称列表
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.VISIBLE);
                        filterShareLl.setVisibility(View.GONE);

                        // New task names are merged only when the DAO returns more names than are
                        // held. For example, held A and B with the DAO returning A, B and C adds
                        // C, unselected, while the existing beans for A and B keep their
                        // selection.
                        List<TaskNameBean> taskNameLis = new ArrayList<TaskNameBean>();
                        GalleryDao.getInstance(mContext).getAllTaskNames(taskNameLis,error);
                        if (taskNameLis.size() > taskNames.size()) {
                            List<TaskNameBean> newTaskNameList = new ArrayList<>();

                            for (int i = 0; i < taskNameLis.size(); i++) {
                                TaskNameBean taskNameBean = taskNameLis.get(i);
                                boolean isContain = false;
                                for (int j = 0; j < taskNames.size(); j++) {
                                    if (taskNameBean.getTaskName().equals(taskNames.get(j).getTaskName())) {
                                        isContain = true;
                                    }
                                }
                                if (!isContain) {
                                    newTaskNameList.add(new TaskNameBean(false, taskNameBean.getTaskName()));
                                }

                            }
                            taskNames.addAll(newTaskNameList);
                        }
                        taskLocAdapter.notifyDataSetChanged();


                    } else if (CURRENT_TYPE == TYPE_SHARE) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.VISIBLE);

                    }
                }

                break;
            // A tap on the frame outside the panel closes it without applying anything. Chip
            // changes stay only on the views until ok is pressed.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);


                }


                break;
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
            // Favorites takes effect for the next query at once, through isCollect. If the panel
            // is closed without ok, the next opening restores it from organCollect.
            case R.id.snap_favorite:
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect=snapFavorite.isSelected();
                break;

            // Reset only clears the current tab's chips. It does not reload and does not change
            // filterBean, so the previous filters remain in force until ok. Only the my tab also
            // clears the favorites flag.
            case R.id.reset:
                if(CURRENT_TYPE==TYPE_MY){
                    for(View v2:views){
                        v2.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect=false;
                } else if(CURRENT_TYPE==TYPE_ALL){
                    for(View v2:views){
                        v2.setSelected(false);
                    }
                }else if(CURRENT_TYPE==TYPE_TASK){
                    for(View v2:taskFilterViews){
                        v2.setSelected(false);
                    }

                    for(TaskNameBean bean:taskNames){
                        bean.setSelect(false);
                    }
                    if(taskLocAdapter!=null){
                        taskLocAdapter.notifyDataSetChanged();
                    }

                }else if(CURRENT_TYPE==TYPE_SHARE){
                    for(View v2:shareFilterViews){
                        v2.setSelected(false);
                    }

                }
                break;

            // The send button starts sharing all picked galleries. An empty selection only
            // produces a toast.
            case R.id.title_right_send_tv:
                sendGalleries();
                break;
            // Each tab case selects its own header, switches CURRENT_TYPE, restores that tab's
            // saved filter list and reloads. The favorites flag and the sort order carry over
            // unchanged between tabs.
            case R.id.snap_task_all_rl:
                for(View v2:secondTitles){
                    v2.setSelected(v2.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = TYPE_ALL;
                filterBean.setFilters(allFilterStr);
                initDatas();
                break;
            case R.id.snap_my_rl:
                for(View v2:secondTitles){
                    v2.setSelected(v2.equals(snapMyRl));
                }
                CURRENT_TYPE = TYPE_MY;
                filterBean.setFilters(myFilterStr);
                initDatas();
                break;
            case R.id.task_rl:
                for(View v2:secondTitles){
                    v2.setSelected(v2.equals(taskRl));
                }
                CURRENT_TYPE = TYPE_TASK;
                filterBean.setFilters(taskFilterStr);
                initDatas();

                break;
            case R.id.snap_task_share_rl:
                for(View v2:secondTitles){
                    v2.setSelected(v2.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = TYPE_SHARE;
                filterBean.setFilters(shareFilterStr);
                initDatas();

                break;
            // Reached by the status chips of the all, task and share panels. The clicked view is
            // found by identity in each list and its selected state is flipped.
            default:

                for(View v2:allFilterViews){
                    if(v2.equals(v)){
                        v2.setSelected(!v2.isSelected());
                        break;
                    }
                }
                for(View v2:taskFilterViews){
                    if(v2.equals(v)){
                        v2.setSelected(!v2.isSelected());
                        break;
                    }
                }
                for(View v2:shareFilterViews){
                    if(v2.equals(v)){
                        v2.setSelected(!v2.isSelected());
                        break;
                    }
                }
                break;
        }
    }


    /**
     * Reads the chat target from the extras, then builds the UI and loads the first page, and only
     * then creates compositeDisposable. It does not reach the extras' contents beyond the type,
     * person and work group.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_snap_select);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        targetUserIds = new ArrayList<>();
        // A type other than 1 or 2 leaves both target lists null and targetUserIds empty.
        m_ChatType = bundle.getInt(BUNDLE_CHAT_TYPE);
        if (m_ChatType == 1) {
            person = (Personal) bundle.getSerializable(BUNDLE_PERSON);
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        } else if (m_ChatType == 2) {
            workGroup = (WorkGroup) bundle.getSerializable(BUNDLE_WORKGROUP);
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }
        // initUI must come first. It finds titleRightTv and creates loadMoreAdapter, which
        // initDatas uses straight away.
        initUI();
        initDatas();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }


    }

    /**
     * Disposing cancels pending refresh timers and load-more queries registered in
     * compositeDisposable, so their main-thread callbacks do not run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * One entry in the sort popup. label is both the shown text and the key for selection and sort
     * direction, and selected marks the option that the dismiss listener applies.
     */
    private static class SortOption {
        public String label;
        public boolean selected;
    }
}
