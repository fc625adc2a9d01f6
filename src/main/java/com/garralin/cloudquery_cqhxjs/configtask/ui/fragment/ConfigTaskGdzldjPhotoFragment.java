/*
 * Shows the photo and video gallery of one survey parcel (tuban) in three tabs. For each tab it
 * merges required-shot placeholder tiles, locally stored media, drone results, 3D tile packages
 * and, on request, cloud media into one four-column grid, plus a swipe viewer for the items that
 * can be viewed. initDatas rebuilds the shared lists medias (grid) and noTakePicMedias (viewer)
 * for the selected tab, then adds drone results from a worker thread. Both adapters hold those
 * same list objects, so every change is an in-place list edit followed by notifyDataSetChanged on
 * the UI thread. Tile clicks lead to the camera (through camera, then audio, permission checks run
 * by PermissionAspect), the drone app, the 3D download and unzip pipeline, or the viewer. Camera
 * results come back through onActivityResult, which reloads the tab and refreshes the parent
 * detail page; that page is reached through MainActivity.pageManager, choosing the new or old
 * detail page by taskInfo.isUseNewDetail().
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FlyResult;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.IUnZipProgress;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UAVutil;
import com.garralin.cloudquery_cqhxjs.util.ZipUtils;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.ViewPagerFix;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import io.reactivex.functions.Predicate;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import java.lang.annotation.Annotation;

/**
 * Overrides the BasePhotoFragment hooks (checkChange, resetChange, onBackPhotoClick,
 * onDelPhotoClick, onSavePhotoClick, onScrollChange), and these all act on the item held in
 * showMedia. Real use goes through the six-argument constructor. The no-argument constructor
 * leaves tuban null, and then initDatas loads nothing.
 */
public class ConfigTaskGdzldjPhotoFragment extends BasePhotoFragment {

    /**
     * Request code for every camera launch. It is passed to startActivityForResult and also put
     * into the Intent as "request_code", the extra that ActivityResultReceiver reads, so a result
     * can be matched either way.
     */
    private static final int TAKE_MEDIO = 10003;
    private static final int SHOW_VIDEO = 10004; //显示视频播放页请求码
    /**
     * Field names searched for in the parcel's TaskField list by the constructor; the same strings
     * are the keys of tuBanKeyValue.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";

    private Context mContext;
    private View rootView;
    private View listLayout;
    private RecyclerView mediasRecycler;

    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg;
    private ImageView rightImg;
    private ViewPagerFix viewImgVp;

    private View view_tab1;
    private View view_tab2;
    private View view_tab3;
    private TextView tv_tab1;
    private TextView tv_tab2;
    private TextView tv_tab3;
    private TextView tv_tips;

    /**
     * Grid adapter bound to medias in initRecycler; it keeps the list object itself, so initDatas
     * must edit medias in place and never reassign it.
     */
    private com.wenld.multitypeadapter.CommonAdapter mediaAdapter;
    /**
     * Viewer adapter over noTakePicMedias. initDatas replaces it on every tab load, while the
     * page-change listener added once in initPagerAdapter stays on the pager and keeps reading
     * noTakePicMedias.
     */
    private MediaPagerAdapter photoAdapter;
    /**
     * One progress dialog shared by the cloud fetch and the 3D download; it is created lazily,
     * cannot be cancelled, and is dismissed by whichever path finishes.
     */
    private ProgressDialog mProgress;

    private final int REQUEST_PICK_IMAGE = 2;

    /**
     * Result of the last confirmed delete; it is written on the worker thread and read by the UI
     * runnable posted right after.
     */
    private boolean bDel;
    /**
     * Shared error sink passed to every data-layer and network call in this class; failure toasts
     * append its text. One buffer serves the UI thread and all worker threads.
     */
    private StringBuffer error = new StringBuffer();
    //current show media info
    private Media showMedia;

    /**
     * Set after a camera add or a delete, reported by checkChange until resetChange clears it.
     */
    private boolean haveChange;

    private SurveyApp mApp;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * Task database opened in the constructor; all local media queries, inserts, deletes and the
     * persisted 3D download and unzip states go through it.
     */
    private ConfigTaskDataManager dataManager;
    /**
     * Grid order after a load: required-shot tiles first, then this tab's photos and videos newest
     * first. Drone entries are later inserted from index 1, cloud entries go just before the last
     * entry, and the cloud toggle tile is appended last.
     */
    private List<Media> medias = new ArrayList<>();     //所有图片列表
    /**
     * Type 1 (photo) subset of the loaded media, added on load and removed on delete alongside the
     * other lists.
     */
    private List<Media> photos = new ArrayList<>();
    /**
     * Viewer list: only items that can be paged through, namely photos, videos, drone images and
     * shown cloud items, never the action or placeholder tiles. Pager positions index straight
     * into it.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();     //所有图片列表(不再添加拍照图标)

    /**
     * Action tile sentinels; bindItem and the click handler compare each grid item against them
     * with equals to pick the tile's role.
     */
    private Media takeMedia = new Media();      //拍照
    private Media takeMediaAfter = new Media();
    private Media takeMediaPlane = new Media();      //无人机飞控
    //无人机成果数据
    private Media mediaFlyResult = new Media();
    /**
     * Drone results built by setFlyResults on a worker thread and then inserted into medias on the
     * UI thread. Their count is sent to the camera as "drone_num".
     */
    private List<Media> mediaFlyResults = new ArrayList<>();

    //在线视图下的图片列表
    private List<Media> onlineMedias = new ArrayList<>();

    private ActivityResultReceiver activityResultReceiver;

    /**
     * Key parcel values copied once by the constructor. f_id is the gallery id bound in every
     * media query. f_shape1 is preferred over f_shape wherever a shape is passed on, when it is
     * non-empty.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();   //图斑关键字段的key,value
    /**
     * Required-shot configs keyed by config id, filled by initDatas from f_pic_config. A
     * placeholder tile is a Media whose id is one of these keys, which is how checkMediaInConfig
     * recognises it.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();   //必拍照片key,value
    /**
     * 显示/隐藏云端照片的入口
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cloud items from the last successful fetch. Hiding them removes them from the lists but
     * keeps this cache, so showing them again needs no network call.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * True while cloudMedias are in the lists; bindItem uses it to choose the toggle tile's icon.
     */
    private boolean showCloud = false;

    private ScrollLayout scrollLayout;

    /**
     * Preview mode: lists come only from onlineMedias. No database query, no required tiles, no
     * drone loading and no cloud toggle take place.
     */
    private boolean mIsOnlinePreview;

    /**
     * Shows (zoom true) or hides cloud media for this parcel. Hiding removes the cached items from
     * both lists. Showing reuses a non-empty cache; otherwise it checks online login and network,
     * then fetches on a worker thread behind the progress dialog and merges the result on the UI
     * thread. The lock covers only the synchronous part, because the fetch finishes later in
     * posted runnables.
     */
    public synchronized void zoomCloudMedia(boolean zoom) {
        // In preview there is no cloud tile, and the lists come from onlineMedias.
        if (mIsOnlinePreview) {
            return;
        }

        if (!zoom) {
            // Removing by object from both lists leaves local media untouched; the cache itself is
            // kept for the next show.
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            // The cache path adds nothing when showCloud is already true, so repeated taps cannot
            // insert the same cloud items twice.
            if (cloudMedias != null && cloudMedias.size() > 0) {
                if (!showCloud) {
                    showCloud = true;
                    // The cloud items go in ahead of the last entry, which is the slot of the
                    // toggle tile, so the toggle stays at the end. For example, with six entries,
                    // three cloud items take indexes 5 to 7 and the toggle moves to index 8.
                    medias.addAll(medias.size() - 1, cloudMedias);
                    noTakePicMedias.addAll(cloudMedias);
                    mediaAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                }
            } else {
                // Fetching needs both an online login and a live connection; each failure only
                // shows a toast and changes nothing.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // The cache is emptied before the fetch, so a failed or empty fetch leaves no
                // stale cloud items to show later.
                if (cloudMedias == null) {
                    cloudMedias = new ArrayList<>();
                } else {
                    cloudMedias.clear();
                }

                // The dialog blocks input until the fetch result is handled; it is dismissed first
                // thing in the UI runnable, whether or not the fetch succeeded.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                }
                mProgress.setTitle("请稍候..");
                mProgress.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // The fetch is keyed by the parcel id. results and error are filled by
                        // reference, and ds reports success.
                        String tbId = tuBanKeyValue.get("f_id");
                        final List<Media> results = new ArrayList<>();
                        final boolean ds = mApp.getSurveyLogic().getCloudMediaByTbId(tbId, results, error);
                        // List edits and adapter notifications are posted back to the UI thread,
                        // the only thread the adapters are touched from.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }

                                if (ds) {
                                    //先删除之前旧的云端照片列表
                                    medias.removeAll(cloudMedias);
                                    cloudMedias.clear();
                                    for (Media item : results) {
                                        // Only photos (type 1) and videos (type 2) are taken. An
                                        // id already in medias is skipped, so a locally held copy
                                        // wins over its cloud copy. An id already taken from this
                                        // reply is skipped too, so duplicates in the reply appear
                                        // once.
                                        if (item.getType() == 1 || item.getType() == 2) {
                                            boolean isExists = false;
                                            for (Media m : medias) {
                                                if (item.getId().equals(m.getId())) {
                                                    isExists = true;
                                                    break;
                                                }
                                            }
                                            if (!isExists) {
                                                for (Media m : cloudMedias) {
                                                    if (item.getId().equals(m.getId())) {
                                                        isExists = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            // Each newly taken cloud item is also drawn on the
                                            // parent detail page's map layer before joining the
                                            // cache.
                                            if (!isExists) {
                                                //在图层上显示
                                                if (taskInfo.isUseNewDetail()) {
                                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().showMediaLayer(item);
                                                } else {
                                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().showMediaLayer(item);
                                                }
                                                cloudMedias.add(item);
                                            }
                                        }
                                    }

                                    // An empty result leaves showCloud false, so the next tap on
                                    // the toggle tries the server again.
                                    if (cloudMedias.size() == 0) {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                    } else {
                                        showCloud = true;
                                        // Same insertion before the toggle tile as on the cached
                                        // path.
                                        medias.addAll(medias.size() - 1, cloudMedias);
                                        noTakePicMedias.addAll(cloudMedias);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // The error text comes from getCloudMediaByTbId through the
                                    // shared buffer.
                                    ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + error);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    //各页签必拍照片配置
    public static final String f_pic_config = "[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"景观照片\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"土层厚度\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"土壤质地判断照片\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"土壤样品照片\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4},{\"id\":\"80bcf257-81d3-4972-8dec-4589cd355232\",\"type\":\"生物多样性取土过程\",\"color\":\"#0D229A\",\"amount\":\"3\",\"typetype\":5},{\"id\":\"051fd89c-36cd-44eb-a6b0-2fe77e337826\",\"type\":\"生物多样性样品照片\",\"color\":\"#05871D\",\"amount\":\"3\",\"typetype\":6}]";

    //当前选中的tab
    private int selectTab = 1;
    /**
     * Formats cloud tile timestamps as year-month-day for the date label in bindItem.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * 检查每种必拍照片类型是否至少已拍一张
     */
    public boolean isMediaMeetLimitCondition() {
        // Checks every required typetype, whatever tab is selected, against the stored rows of
        // this parcel. It returns false at the first typetype with no row, and also when the
        // config list parses empty. For example, with typetypes 1 to 6 configured, a parcel with
        // rows for 1 to 5 only returns false at 6.
        List<AutoMediaConfig> configs = JSON.parseArray(f_pic_config, AutoMediaConfig.class);
        if (!CollectionUtil.isEmpty(configs)) {
            for (AutoMediaConfig config : configs) {
                // The typetype is an int from the parsed config and is joined into the SQL text,
                // while the parcel id is bound as the parameter.
                if (dataManager.getMediaNum("f_galleryid = ? and f_typetype = " + config.getTypetype(), new String[]{tuBanKeyValue.get("f_id")}, error) < 1)
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each tab switch simulates a click on the tab view, so the same listener path through initTab
     * runs as for a user tap.
     */
    public void switchToSwdyxPhoto() {
        view_tab3.callOnClick();
    }

    public void switchToTrxxPhoto() {
        view_tab2.callOnClick();
    }

    public void switchToJbxxPhoto() {
        view_tab1.callOnClick();
    }

    /**
     * Stores the task and parcel, opens the task's database file named after f_tablename under
     * CONFIG_TASK_PATH, and copies the key field values into tuBanKeyValue.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskGdzldjPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tb,
                                         boolean mIsOnlinePreview, List<Media> onlineMedias) {
        this.mApp = mApp;
        this.taskInfo = taskInfo;
        this.tuban = tb;
        this.onlineMedias = onlineMedias;
        //获取任务数据库
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                getActivity(),
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, tb.getTaskFields());

        // Scans the parcel fields once. All values except f_status are cast to String; f_status
        // goes through String.valueOf, so a numeric status 2 is stored as "2". A field that is
        // absent leaves its key out, and later get calls return null.
        List<TaskField> fields = tb.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField item : fields) {
            if (item.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put("f_id", item.getValue() == null ? null : (String) item.getValue());
            } else if (item.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put("f_shape", item.getValue() == null ? null : (String) item.getValue());
            } else if (item.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put("f_shape1", item.getValue() == null ? null : (String) item.getValue());
            } else if (item.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put("f_requestId", item.getValue() == null ? null : (String) item.getValue());
            } else if (item.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put("f_status", item.getValue() == null ? null : String.valueOf(item.getValue()));
            }
        }
        this.scrollLayout = scrollLayout;
        this.mIsOnlinePreview = mIsOnlinePreview;
    }

    /**
     * Leaves taskInfo, tuban and dataManager null; with tuban null, initDatas skips all loading.
     */
    public ConfigTaskGdzldjPhotoFragment() {

    }

    /**
     * Linear scan with the same result as containsKey. It is true only for placeholder tiles,
     * since their id is a config id.
     */
    private boolean checkMediaInConfig(String mediaId) {
        for (String id : mediaConfigMap.keySet()) {
            if (mediaId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters. The receiver is registered before any result can arrive. initRecycler
        // must run before initTab, because initDatas notifies mediaAdapter. initPagerAdapter adds
        // the one page listener before initTab(1) loads the first tab.
        rootView = inflater.inflate(R.layout.fragment_gdzldj_photo, container, false);
        mContext = getActivity();

        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initTab(1);
        return rootView;
    }

    /**
     * Creates the first pager adapter and its listener only while photoAdapter is null. Later
     * adapters set by initDatas rely on this same listener.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new MediaPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // The page index maps straight into noTakePicMedias because every pager
                    // adapter here pages over that list.
                    showMedia = noTakePicMedias.get(i);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setArrowMSEL(showMedia.getId());
                        // Drone images (type 5) get no bottom actions, in line with delete and
                        // save refusing them.
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true, true);
                        }
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                        }
                    }
                    // Arrow rule: the first page hides the left arrow, the last page hides the
                    // right one, and pages in between show both.
                    if (i == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (i == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    private void initView() {
        listLayout = rootView.findViewById(R.id.view_list);
        view_tab1 = rootView.findViewById(R.id.view_tab1);
        view_tab2 = rootView.findViewById(R.id.view_tab2);
        view_tab3 = rootView.findViewById(R.id.view_tab3);
        tv_tab1 = (TextView) rootView.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) rootView.findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) rootView.findViewById(R.id.tv_tab3);
        tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);

        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView) rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);

        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows step by showMedia's position in noTakePicMedias. The left guard stops
                // at index 0.
                int idx = noTakePicMedias.indexOf(showMedia);

                if (idx != 0 && idx < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(noTakePicMedias.indexOf(showMedia) - 1);
                    int position = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(position);
                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true, true);
                        }
                    } else {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = noTakePicMedias.indexOf(showMedia);
                // The right guard stops at the last index, and also when showMedia is not in the
                // list, where indexOf gives -1.
                if (idx != noTakePicMedias.size() - 1 && idx >= 0) {
                    showMedia = noTakePicMedias.get(noTakePicMedias.indexOf(showMedia) + 1);
                    int position = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(position);
                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true, true);
                        }
                    } else {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });
        view_tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTab(1);
            }
        });
        view_tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTab(2);
            }
        });
        view_tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTab(3);
            }
        });
    }

    /**
     * Highlights the chosen tab, sets its tip text and rebuilds the lists. selectTab is set before
     * initDatas because initDatas picks the placeholder tiles and the SQL filter from it. Values
     * other than 1 to 3 change nothing.
     */
    private void initTab(int i) {
        switch (i) {
            case 1:
                selectTab = 1;
                view_tab1.setSelected(true);
                view_tab2.setSelected(false);
                view_tab3.setSelected(false);
                tv_tab1.setTextColor(Color.parseColor("#2f86fa"));
                tv_tab2.setTextColor(Color.parseColor("#333333"));
                tv_tab3.setTextColor(Color.parseColor("#333333"));
                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_jbxx));
                initDatas();
                break;
            case 2:
                selectTab = 2;
                view_tab1.setSelected(false);
                view_tab2.setSelected(true);
                view_tab3.setSelected(false);
                tv_tab1.setTextColor(Color.parseColor("#333333"));
                tv_tab2.setTextColor(Color.parseColor("#2f86fa"));
                tv_tab3.setTextColor(Color.parseColor("#333333"));
                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_trxx));
                initDatas();
                break;
            case 3:
                selectTab = 3;
                view_tab1.setSelected(false);
                view_tab2.setSelected(false);
                view_tab3.setSelected(true);
                tv_tab2.setTextColor(Color.parseColor("#333333"));
                tv_tab1.setTextColor(Color.parseColor("#333333"));
                tv_tab3.setTextColor(Color.parseColor("#2f86fa"));
                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_swdyx));
                initDatas();
                break;
            default:
                break;
        }
    }

    private void initRecycler() {
        // Four columns; bindItem sizes each tile to a quarter of the screen width so tiles come
        // out square.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new MediaAdapter(getActivity(), Media.class, R.layout.item_media_layout);
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Rebuilds the grid and viewer lists for selectTab. Outside preview it adds the required-shot
     * tiles for the tab, then queries this tab's photos and videos, newest first. Drone results
     * are then fetched on a worker thread and merged on the UI thread. In preview it takes photos
     * and videos from onlineMedias and stops there.
     */
    private void initDatas() {
        if (tuban != null) {
            // The lists are cleared in place because both adapters hold these very objects.
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            if (!mIsOnlinePreview) { //不是预览模式下
                //获取必拍照片的属性
                List<AutoMediaConfig> configs = JSON.parseArray(f_pic_config, AutoMediaConfig.class);
                if (CollectionUtil.isNotEmpty(configs)) {
                    // Sorting by typetype descending and then inserting each match at index 0
                    // leaves the tiles in ascending typetype order. For example, tab 2 matches
                    // typetypes 2, 3 and 4; they are handled as 4, 3, 2 and end up as 2, 3, 4 at
                    // the front.
                    Collections.sort(configs, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            AutoMediaConfig m1 = (AutoMediaConfig) o1;
                            AutoMediaConfig m2 = (AutoMediaConfig) o2;
                            return m2.getTypetype() - m1.getTypetype();
                        }
                    });
                    for (AutoMediaConfig config : configs) {
                        mediaConfigMap.put(config.getId(), config);
                        // The amount field is compared with the tab number here, not used as a
                        // count. getInt falls back to 0, which matches no tab.
                        if (selectTab == StringUtil.getInt(config.getAmount(), 0)) {
                            Media media = new Media();
                            media.setId(config.getId());
                            medias.add(0, media);//将必拍图标放到最前面
                        }
                    }
                }
            }

            // In preview only photos and videos from onlineMedias are shown, with photos also
            // going to photos.
            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(onlineMedias)) {
                    for (Media media : onlineMedias) {
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1)
                                photos.add(media);
                        }
                    }
                }
            } else {
                //按当前页签的照片类型查询本地照片
                String sql = "";
                // Builds an OR filter over the tab's typetypes, taken in map order. Two matches X
                // and Y give "and ( f_typetype = X or  f_typetype = Y  ) ".
                StringBuilder sb = new StringBuilder();
                sb.append("and (");
                for (AutoMediaConfig config : mediaConfigMap.values()) {
                    if (selectTab == StringUtil.getInt(config.getAmount(), 0)) {
                        sb.append(" f_typetype = ").append(config.getTypetype()).append(" or ");
                    }
                }
                // "and (" is five characters long, so a longer builder means at least one clause
                // was added. Dropping three characters removes "or " from the trailing " or " and
                // keeps the space before it.
                if (sb.length() > 5) {
                    sb.deleteCharAt(sb.length() - 1);
                    sb.deleteCharAt(sb.length() - 1);
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append(" ) ");
                }

                // With no matching config, the query falls back to every media row of the parcel.
                if (sb.length() > 5) {
                    sql = "f_galleryid=?" + sb.toString();
                } else {
                    sql = "f_galleryid=?";
                }

                // Rows come newest first by f_time. A null return means the query failed, and its
                // error is shown as a toast.
                List<Media> itemMedias = dataManager.selectMedias(sql, new String[]{tuBanKeyValue.get("f_id")}, "order by f_time desc", null, error);
                if (itemMedias == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                }

                if (itemMedias != null) {
                    for (Media media : itemMedias) {
                        // Only photos and videos come from this query; types 4 and 5 are added by
                        // the drone path below.
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1)
                                photos.add(media);
                        }
                    }
                }
            }

            mediaAdapter.notifyDataSetChanged();
            // A fresh pager adapter over the same noTakePicMedias, so the pager rebuilds its pages
            // for the new tab.
            photoAdapter = new MediaPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            if (!mIsOnlinePreview) { //不是预览模式下
                //异步加入无人机照片
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String tbId = tuBanKeyValue.get(F_ID);
                        List<FlyResult> flyResults = new ArrayList<>();
                        // On success, the local 2D drone rows are deleted and setFlyResults
                        // inserts them again; an empty reply also deletes the 3D rows.
                        boolean ds = mApp.getSurveyLogic().getFlyResultsByGalleryId(tbId, flyResults, error);
                        if (ds) {
                            //先删除本地的无人机照片记录
                            dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            if (CollectionUtil.isEmpty(flyResults)) {
                                dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            }
                            // setFlyResults does its database writes on this worker thread and
                            // fills mediaFlyResults, which the UI runnable reads afterwards.
                            setFlyResults(flyResults);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This runnable only runs outside preview, so index is 1 and
                                    // drone entries go right after the first grid entry. For
                                    // example, [cfg2, cfg3, cfg4, p1] with two drone items becomes
                                    // [cfg2, d1, d2, cfg3, cfg4, p1].
                                    int index = mIsOnlinePreview ? 0 : 1;
                                    for (int j = 0; j < mediaFlyResults.size(); ++j) {
                                        medias.add(index + j, mediaFlyResults.get(j));
                                        Media temp = mediaFlyResults.get(j);
                                        // Only drone images in jpg format with a view URL, and
                                        // never 3D items, join the viewer list.
                                        if (!TextUtils.isEmpty(temp.getFlyViewUrl()) && "jpg".equals(temp.getFlyFormat()) && temp.getType() != 4) {
                                            noTakePicMedias.add(temp);
                                        }
                                    }
                                    // The toggle tile is removed and appended again so it always
                                    // ends up last. Tasks with remark "dcwy" get no toggle tile.
                                    if (medias.contains(zoomCloudMedia)) {
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if (!"dcwy".equals(taskInfo.f_remark)) {
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });

                        } else {
                            //如果获取失败仍然要将数据库的无人机照片加进去
                            final List<Media> item3Ds = dataManager.selectMedias("f_galleryid=?", new String[]{tuBanKeyValue.get(F_ID)}, "order by f_time desc", null, error);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (item3Ds != null) {
                                        for (Media media : item3Ds) {
                                            if (media.getType() == 5) {
                                                medias.add(media);
                                                noTakePicMedias.add(media);
                                            } else if (media.getType() == 4) {
                                                medias.add(media);
                                            }
                                        }
                                    }
                                    if (medias.contains(zoomCloudMedia)) {
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if (!"dcwy".equals(taskInfo.f_remark)) {
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs when the camera permission request 122 is refused.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * The join-point part and the cached annotation are used to hand this call to
     * PermissionAspect. The annotation is read once by reflection and kept in the static field.
     */
    private static final JoinPoint.StaticPart takeMediasStaticPart = null;

    private static Annotation takeMediasAnnotation;

    @Permission(requestCode = 122, value = {"android.permission.CAMERA"})
    private void takeMedias() {
        try {
            JoinPoint makeJP = Factory.makeJP(takeMediasStaticPart, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskGdzldjPhotoFragmentAdviceClosureTakeMedias(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeMediasAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskGdzldjPhotoFragment.class.getDeclaredMethod("takeMedias").getAnnotation(Permission.class);
                takeMediasAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Once the camera permission is in hand, moves on to the audio-permission step, which opens
     * the camera.
     */
    static final void takeMedias_aroundBody0(ConfigTaskGdzldjPhotoFragment fragment, JoinPoint joinPoint) {
        fragment.getAudioPermission();
    }


    private static final JoinPoint.StaticPart takeConfigMediasStaticPart = null;

    private static Annotation takeConfigMediasAnnotation;

    /**
     * Same camera-permission route as takeMedias for a required-shot tile; mediaId travels in the
     * closure so the camera can be told which config was tapped.
     */
    @Permission(requestCode = 122, value = {"android.permission.CAMERA"})
    private void takeConfigMedias(String mediaId) {
        try {
            JoinPoint makeJP = Factory.makeJP(takeConfigMediasStaticPart, this, this, mediaId);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskGdzldjPhotoFragmentAdviceClosureTakeConfigMedias(new Object[]{this, mediaId, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeConfigMediasAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskGdzldjPhotoFragment.class.getDeclaredMethod("takeConfigMedias", String.class).getAnnotation(Permission.class);
                takeConfigMediasAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Forwards mediaId so the camera Intent carries that config's typetype.
     */
    static final void takeConfigMedias_aroundBody2(ConfigTaskGdzldjPhotoFragment fragment, String mediaId, JoinPoint joinPoint) {
        fragment.getAudioPermission(mediaId);
    }


    /**
     * Listens for the app broadcast "com.leader.activity_for_result"; the receiver is unregistered
     * in onDestroyView.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter("com.leader.activity_for_result");
        ReceiverUtil.registerAppReceiver(getActivity(), activityResultReceiver, filter);
    }

    /**
     * Relays results delivered as broadcasts into onActivityResult. The value -9876 marks a
     * missing extra, and both request_code and result_code must be present.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            int requestCode = data.getIntExtra("request_code", -9876);

            int resultCode = data.getIntExtra("result_code", -9876);

            if (requestCode != -9876 && resultCode != -9876) {

                onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * TAKE_MEDIO: isAdd defaults to true when the extra is missing; the tab is reloaded and the
     * parent page's layers and navigation icon refreshed. SHOW_VIDEO with isDel true deletes
     * showMedia through the usual confirm dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isAdd = data.getBooleanExtra("isAdd", true);
                if (isAdd) {
                    haveChange = true;
                    initDatas();
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshLayerDatas(true);
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshNavIcon();
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshLayerDatas(true);
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshNavIcon();
                    }
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isDel = data.getBooleanExtra("isDel", false);
                if (isDel) {
                    haveChange = true;
                    onDelPhotoClick();
                }
            }
        }
    }

    /**
     * The viewer fills its parent when the scroll panel is closed. When it is open, the height is
     * exitOffset minus maxOffset; for example 1200 and 300 give 900 px. Other states leave the
     * layout as it was.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(lp);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                lp.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(lp);
            }
        }
    }

    /**
     * Goes back from the viewer to the grid, shows the snapshot/save button again and clears the
     * map selection with an empty id.
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (taskInfo.isUseNewDetail()) {
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setArrowMSEL("");
        } else {
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL("");
        }
    }

    /**
     * Deletes showMedia after confirmation. Drone images are refused, and a cloud item can only be
     * deleted when its rname equals the stored user rname. The delete runs on a worker thread:
     * cloud items through the server, local ones by deleting the row matching the media id and
     * parcel id, which always counts as success.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null && (showMedia.getType() == 5)) {
            ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
            return;
        }
        if (showMedia != null && showMedia.isCloud()) {
            // The stored user name defaults to "" when unset, so an unset login cannot match a
            // cloud item with a real rname.
            if (!((String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "")).equals(showMedia.getRname())) {
                ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                return;
            }
        }
        final MessageDialog2 dialog = new MessageDialog2(mContext, null, "确定删除吗？", 2);
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onNegative(MessageDialog2 dialog2) {
                dialog2.dismiss();
            }

            @Override
            public void onPositive(MessageDialog2 dialog2) {
                // dialog and dialog2 are the same dialog here.
                dialog.dismiss();
                // With no item shown, confirming just closes the dialog.
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String[] args = {showMedia.getId(), tuBanKeyValue.get("f_id")};
                                dataManager.deleteMedia("f_id = ? and f_galleryid =?", args);
                                bDel = true;
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        //删除文件成功，则删除相应的medias列表中的图片
                                        medias.remove(showMedia);
                                        // The item is removed from all four lists because it may
                                        // sit in any of them.
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        // Clearing showMedia makes later delete or save hooks do
                                        // nothing until another item is opened.
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        haveChange = true;

                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshNavIcon();
                                        } else {
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshNavIcon();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Copies the shown item's local file into SAVE_MEDIAS_PATH under the same name, then
     * broadcasts a media scan of the copy so gallery apps list it. Drone and cloud items are
     * refused, and an item with no local path or a missing file does nothing.
     */
    @Override
    public void onSavePhotoClick() {
        if (showMedia != null && showMedia.getType() == 5) {
            ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
            return;
        }
        if (showMedia != null && showMedia.isCloud()) {
            ToastUtil.showMsg(mContext, "云端照片不支持保存!");
            return;
        }
        try {
            if (showMedia != null && TextUtils.isEmpty(showMedia.getLocalPath())) {
            }
            if (showMedia != null && !TextUtils.isEmpty(showMedia.getLocalPath())) {

                File file = new File(showMedia.getLocalPath());
                if (file.exists()) {
                    boolean bRet = FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error);
                    if (bRet) {
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                        ToastUtil.showMsg(mContext, "保存成功！");
                    } else {
                        ToastUtil.showMsg(mContext, "保存失败：" + error);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
        }
    }

    //下载并保存网络原图
    private void saveOrgImg(final View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            view.setVisibility(View.GONE);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // Target path: USER_PATH/gallery/media/<gallery id>/<gallery
                    // id>_<millis><suffix>. For example, a photo of gallery g1 becomes
                    // g1_<millis>.jpg, and the current time keeps names from colliding.
                    String dir = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media"
                            + File.separator + showMedia.getGalleryOrDailyTaskId();
                    String suffix;
                    switch (showMedia.getType()) {
                        case 2:
                            suffix = ".mp4";
                            break;
                        case 3:
                            suffix = ".mp3";
                            break;
                        default:
                            suffix = ".jpg";
                            break;
                    }
                    String fileName = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                    if (mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), fileName, dir, error)) {
                        // The local path is set before the insert so the stored row records it.
                        // Grid and viewer entries are matched by id, since they may be other
                        // objects than showMedia.
                        showMedia.setLocalPath(dir + File.separator + fileName);
                        if (dataManager.insertMedia(showMedia, error)) {
                            for (Media media : medias) {
                                if (showMedia.getId().equals(media.getId())) {
                                    media.setLocalPath(showMedia.getLocalPath());
                                    break;
                                }
                            }
                            for (Media media : noTakePicMedias) {
                                if (showMedia.getId().equals(media.getId())) {
                                    media.setLocalPath(showMedia.getLocalPath());
                                    break;
                                }
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                    ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                                }
                            });
                            // On success the button stays hidden; the rebuilt photo page also
                            // hides it once a local path exists.
                            return;
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView.
        super.onDestroyView();
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Binds one grid tile per Media. The tile's role decides its image, badges and click action.
     */
    private class MediaAdapter extends com.wenld.multitypeadapter.CommonAdapter {

        public MediaAdapter(Context context, Class<? extends Media> type, int defaultItemLayoutId) {
            super(context, type, defaultItemLayoutId);
        }

        @Override
        protected void convert(ViewHolder viewHolder, Object o, int position) {
            bindItem(viewHolder, (Media) o, position);
        }

        protected void bindItem(final ViewHolder viewHolder, final Media item, int position) {
            // A square tile a quarter of the screen wide, matching the four grid columns.
            viewHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
            ImageView imageView = (ImageView) viewHolder.getView(R.id.item_img);
            TextView configName = (TextView) viewHolder.getView(R.id.config_name);
            ImageView videoIcon = (ImageView) viewHolder.getView(R.id.video_icon);

            final TextView downloadTv = (TextView) viewHolder.getView(R.id.downlode_tv);
            final RelativeLayout _3dLayout = (RelativeLayout) viewHolder.getView(R.id._3d_layout);
            final TextView progressTv = (TextView) viewHolder.getView(R.id.progress_tv);
            final LinearLayout stateLl = (LinearLayout) viewHolder.getView(R.id.state_ll);
            final ImageView stateIcon = (ImageView) viewHolder.getView(R.id.state_icon);
            final TextView stateTv = (TextView) viewHolder.getView(R.id.state_tv);

            final ImageView ivCloud = (ImageView) viewHolder.getView(R.id.iv_cloud);
            final TextView tvRname = (TextView) viewHolder.getView(R.id.tv_rname);
            final TextView tvDate = (TextView) viewHolder.getView(R.id.tv_date);

            // The cloud badge, uploader name and date are shown only for cloud items.
            if (item.isCloud()) {
                ivCloud.setVisibility(View.VISIBLE);
                tvRname.setVisibility(View.VISIBLE);
                tvDate.setVisibility(View.VISIBLE);
            } else {
                ivCloud.setVisibility(View.GONE);
                tvRname.setVisibility(View.GONE);
                tvDate.setVisibility(View.GONE);
            }

            // 3D download states set by downLoadAndShow3D: 99 not downloaded, 98 downloading, 91
            // paused, 92 failed, 97 downloaded. Unzip states set by unZipFile: 96 not unzipped, 95
            // unzipping, 94 done, 93 failed.
            if (item.getType() == 4) {
                if (item.get_3DdataLoadState() == 99) {
                    downloadTv.setVisibility(View.VISIBLE);
                } else if (item.get_3DdataLoadState() == 98) {
                    if (_3dLayout.getVisibility() != View.VISIBLE)
                        _3dLayout.setVisibility(View.VISIBLE);

                    // The percentage is guarded so a total size of 0 shows "0%" instead of
                    // dividing by zero.
                    progressTv.setText(item.get_3DtotalSize() != 0 ? (int) (item.get_3DdownSize() / item.get_3DtotalSize() * 100.0) + "%" : "0%");
                    Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                    stateLl.setVisibility(View.VISIBLE);
                    stateTv.setText("正在下载");

                    downloadTv.setVisibility(View.GONE);
                    // setFlyResults sets this flag when the stored state is 98. Any running
                    // download for the same URL is cancelled and restarted for this Media so its
                    // callbacks update this instance. downLoadAndShow3D clears the flag first, so
                    // this happens once.
                    if (item.isFlyNeedProgrees() && FileDownloader.isDownloading(item.get_3DdownLoadUrl())) {
                        FileDownloader.cancel(item.get_3DdownLoadUrl());
                        downLoadAndShow3D(item);
                    }
                } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 96) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载完成");
                    stateLl.setVisibility(View.GONE);
                } else if (item.get_3DdataLoadState() == 91) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText(item.get_3DtotalSize() != 0 ? (int) (item.get_3DdownSize() / item.get_3DtotalSize() * 100.0) + "%" : "0%");
                    stateIcon.setImageResource(R.drawable.pause_video_icon);
                    stateTv.setText("暂停下载");
                } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 95) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("正在解压");
                    stateLl.setVisibility(View.GONE);
                } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 94) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("解压完成");
                    stateLl.setVisibility(View.GONE);

                    _3dLayout.setVisibility(View.GONE);

                    downloadTv.setVisibility(View.VISIBLE);
                    // Context.getDrawable(int) exists only from API 21, so older devices get a
                    // plain background colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        downloadTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                    } else {
                        downloadTv.setBackgroundColor(getResources().getColor(R.color.camera_progress_three));
                    }
                    downloadTv.setText("查看");
                } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 93) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("解压错误");
                    stateLl.setVisibility(View.GONE);
                } else if (item.get_3DdataLoadState() == 92) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载错误");
                    stateLl.setVisibility(View.GONE);
                }
            } else {
                _3dLayout.setVisibility(View.GONE);
                downloadTv.setVisibility(View.GONE);
            }

            // The image is picked by role: add tile, required-shot placeholder with its coloured
            // label, after-work tile, drone-control tile, and only then by content.
            if (item.equals(takeMedia)) {
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(imageView);
            } else if (checkMediaInConfig(item.getId())) {
                Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(imageView);
                configName.setVisibility(View.VISIBLE);
                // config is non-null here because checkMediaInConfig just found the id among the
                // keys.
                AutoMediaConfig config = mediaConfigMap.get(item.getId());
                configName.setTextColor(Color.parseColor(config.getColor()));
                configName.setText(config.getType());
            } else if (item.equals(takeMediaAfter)) {
                Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imageView);
            } else if (item.equals(takeMediaPlane)) {

                Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imageView);
            } else {
                // Drone results: images, 3D items, or anything with a drone view URL. Only jpg
                // drone images load a real thumbnail; the rest show the default 3D icon.
                if (item.getType() == 5 || item.getType() == 4 ||
                        !TextUtils.isEmpty(item.getFlyViewUrl())) {
                    configName.setVisibility(View.GONE);

                    if (item.getType() == 5 && "jpg".equals(item.getFlyFormat())) {
                        String viewUrl = item.getFlyViewUrl();
                        // URLs containing "obs" get a resize query so a fixed 100 by 100 thumbnail
                        // is fetched instead of the full image.
                        if (viewUrl.contains("obs")) {
                            viewUrl += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                        }


                        Glide.with(mContext).asBitmap().load(viewUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop())
                                .into(imageView);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).
                                into(imageView);
                    }

                } else if (item.equals(zoomCloudMedia)) {
                    configName.setVisibility(View.GONE);
                    if (showCloud) {
                        Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imageView);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imageView);
                    }
                } else if (item.isCloud()) {
                    configName.setVisibility(View.GONE);

                    // Cloud items prefer their download URL and fall back to the server path;
                    // photos get a 100-high resize query.
                    String url = TextUtils.isEmpty(item.getDownloadUrl()) ? item.getServerpath() : item.getDownloadUrl();
                    if (item.getType() == 1 && url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).asBitmap().load(url)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(imageView);

                    tvRname.setText(item.getRname());
                    // The item's time string is parsed as a long and formatted with dateFormat.
                    tvDate.setText(TimeUtil.stampToDate(dateFormat, Long.valueOf(item.getTime())));

                } else {
                    configName.setVisibility(View.GONE);
                    String url;
                    // Preview uses the download URL. Otherwise a local file wins, and the resize
                    // query is added only when falling back to the server path.
                    if (mIsOnlinePreview) {
                        url = item.getDownloadUrl();
                        if (item.getType() == 1 && url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_100";
                        }
                    } else {
                        url = TextUtils.isEmpty(item.getLocalPath()) ? item.getServerpath() : item.getLocalPath();
                        if (TextUtils.isEmpty(item.getLocalPath()) && item.getType() == 1 && url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_100";
                        }
                    }

                    Glide.with(mContext).asBitmap().load(url)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(imageView);

                }
            }

            if (item.getType() == 2) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }

            ImageView imgTypeType = (ImageView) viewHolder.getView(R.id.img_type_type);
            // Type badge for photos, videos and drone images other than the action tiles. Typetype
            // 0 hides it, 102 and 101 show fixed icons, and any other typetype shows a dot in the
            // colour of the config with the same typetype.
            if ((item.getType() == 1 || item.getType() == 2 || item.getType() == 5) &&
                    !item.equals(takeMedia) && !item.equals(takeMediaPlane) && !item.equals(takeMediaAfter)) {
                imgTypeType.setVisibility(View.VISIBLE);
                if (item.getTypeType() == 0) {
                    imgTypeType.setVisibility(View.GONE);
                } else if (item.getTypeType() == 102) {
                    Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(imgTypeType);
                } else if (item.getTypeType() == 101) {
                    Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(imgTypeType);
                } else {
                    for (String id : mediaConfigMap.keySet()) {
                        AutoMediaConfig config = mediaConfigMap.get(id);
                        if (config != null && config.getTypetype() == item.getTypeType()) {
                            ColorDrawable cd = new ColorDrawable(Color.parseColor(config.getColor()));
                            Glide.with(mContext).load(cd).apply(new RequestOptions().circleCrop()).into(imgTypeType);
                            break;
                        }
                    }
                }
            } else {
                imgTypeType.setVisibility(View.GONE);
            }

            // The click checks run in the same order as the image choice above, so action and
            // placeholder tiles are handled before any content check.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.equals(takeMedia)) {
                        takeMedias();
                    } else if (checkMediaInConfig(item.getId())) {
                        takeConfigMedias(item.getId());
                    } else if (item.equals(takeMediaAfter)) {
                        // Here the camera permission is checked directly (0 is
                        // PackageManager.PERMISSION_GRANTED) instead of through the aspect, and no
                        // audio check happens. The camera gets f_type_type 102, the value that
                        // shows the after-work badge.
                        boolean isAllow = ContextCompat.checkSelfPermission(mContext, "android.permission.CAMERA") == 0;
                        if (isAllow) {
                            ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");

                            Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
                            intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                            intent.putExtra("isRecordMode", false);
                            intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
                            intent.putExtra("gallery_shape", TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1));
                            intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
                            intent.putExtra("drone_num", mediaFlyResults.size());
                            intent.putExtra("taskinfo", taskInfo);
                            intent.putExtra("tasktuban", tuban);
                            intent.putExtra("request_code", TAKE_MEDIO);
                            intent.putExtra("f_type_type", 102);
                            startActivityForResult(intent, TAKE_MEDIO);
                        } else {
                            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                        }
                    } else if (item.equals(takeMediaPlane)) {
                        //无人机控制页面
                        mApp.getUserName();
                        mApp.getSurveyLogic().getSession();

                        // The parcel label field comes from list.fieldname in the task's config
                        // JSON, and a parse failure is ignored. The fallback is "f_tbbh" for
                        // remark "zjd" and "f_tbmc" otherwise.
                        String fname = null;
                        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo config = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (config != null && config.getList() != null) {
                                    fname = config.getList().getFieldname();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (TextUtils.isEmpty(fname)) {
                            if ("zjd".equals(taskInfo.f_remark)) {
                                fname = "f_tbbh";
                            } else {
                                fname = "f_tbmc";
                            }
                        }
                        // String.valueOf turns a null field value into "null"; a field that is
                        // absent leaves the label empty.
                        String tbh = "";
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals(fname)) {
                                tbh = String.valueOf(taskField.getValue());
                                break;
                            }
                        }
                        // The drone app gets the parcel id, its shape (f_shape1 preferred) and the
                        // label.
                        UAVutil.callUAV(mContext, tuBanKeyValue.get(F_ID), TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1), null, tbh, null);
                    } else if (!TextUtils.isEmpty(item.getFlyViewUrl()) && TextUtils.isEmpty(item.get_3DdownLoadUrl()) && "osgb".equals(item.getFlyFormat())) {
                        //打开影像服务地址
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getFlyViewUrl()));
                        // A drone result with a view URL, no download URL and format "osgb" is
                        // opened by whatever app handles ACTION_VIEW for that URL.
                        startActivity(intent);

                    } else if (item.getType() == 4 && !TextUtils.isEmpty(item.get_3DdownLoadUrl())) {
                        // Tapping a 3D tile moves its state along: 98 cancels and shows paused,
                        // 99, 91 and 92 start or resume the download, 97 with 94 opens the 3D
                        // page, 95 asks the user to wait, and 93 retries the unzip.
                        if (item.get_3DdataLoadState() == 98) {
                            FileDownloader.cancel(item.get_3DdownLoadUrl());
                            // State 91 is set right away so the tile shows paused on its next
                            // bind.
                            item.set_3DdataLoadState(91);
                            updataAdapter(item);
                        } else if (item.get_3DdataLoadState() == 99 || item.get_3DdataLoadState() == 91 || item.get_3DdataLoadState() == 92) {
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                                mProgress.setCanceledOnTouchOutside(false);
                                mProgress.setCancelable(false);
                            }
                            mProgress.setTitle("请稍后..");
                            mProgress.show();
                            downLoadAndShow3D(item);
                        } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 94) {
                            // Hides the detail page and opens the 3D viewer for this item with the
                            // parcel shape, f_shape1 preferred here too.
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().hiddenLayout();
                                ((MainActivity) getActivity()).pageManager.getTitle3DShow().showLayout(item, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));

                            } else {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().hiddenLayout();
                                ((MainActivity) getActivity()).pageManager.getTitle3DShow().showLayout(item, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));

                            }
                        } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 95) {
                            ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                        } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 93) {
                            // Retries unzipping <_3DTITLE_PATH>/<id>.rar into a folder named after
                            // the id, reading the zip state once unZipFile returns. A null from
                            // map is refused by RxJava 2 and reaches the error consumer, which
                            // shows the unzip error.
                            Observable.just(item).map(new Function() {
                                @Override
                                public Object apply(Object o) {
                                    Media media = (Media) o;
                                    File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                    File f3d = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                    unZipFile(file, f3d, media);
                                    if (media.get_3DzipState() == 94) {
                                        return f3d;
                                    }
                                    return null;
                                }
                            }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) throws Exception {
                                    if (file.exists()) {
                                        ToastUtil.showMsg(mContext, "可以展示");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    ToastUtil.showMsg(mContext, "解压错误");
                                }
                            });

                        }
                    } else {
                        // Any other tile: the toggle tile flips cloud display, and anything else
                        // opens the viewer.
                        if (item.equals(zoomCloudMedia)) {
                            zoomCloudMedia(!showCloud);
                        } else {
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);
                            // Looks the item up in the viewer list. If it is not found, position
                            // stays 0 and the pager is not moved.
                            int position = 0;
                            for (int i = 0; i < noTakePicMedias.size(); ++i) {
                                Media temp = noTakePicMedias.get(i);
                                if (temp.equals(item)) {
                                    if (viewImgVp != null) {
                                        position = i;
                                        viewImgVp.setCurrentItem(position);
                                    }
                                    break;
                                }
                            }
                            // Sizes the viewer for the current panel state before it shows.
                            onScrollChange();
                            showMedia = item;
                            // Same arrow rule as onPageSelected. A single-item list hides both
                            // arrows, because the last-page branch re-hides the left one.
                            if (position == 0) {
                                leftImg.setVisibility(View.GONE);
                                rightImg.setVisibility(View.VISIBLE);
                            }
                            if (position == noTakePicMedias.size() - 1) {
                                leftImg.setVisibility(View.VISIBLE);
                                rightImg.setVisibility(View.GONE);
                                if (position == 0) {
                                    leftImg.setVisibility(View.GONE);
                                }
                            }
                            String url;
                            // Large image source, in order: preview download URL (photos on "obs"
                            // resized to height 200), the local file for non-drone items, the
                            // drone view URL, and finally the server path with the same resize.
                            if (mIsOnlinePreview) {
                                url = item.getDownloadUrl();
                                if (item.getType() == 1 && url.contains("obs")) {
                                    url += "?x-image-process=image/resize,m_fixed,h_200";
                                }
                            } else if (item.getType() != 5 && !TextUtils.isEmpty(item.getLocalPath())) {
                                url = item.getLocalPath();
                            } else if (item.getType() == 5 && !TextUtils.isEmpty(item.getFlyViewUrl())) {
                                url = item.getFlyViewUrl();
                            } else {
                                url = item.getServerpath();
                                if (item.getType() == 1 && url.contains("obs")) {
                                    url += "?x-image-process=image/resize,m_fixed,h_200";
                                }
                            }
                            Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).
                                    into(showImg);
                            // Hides the snapshot/save button, selects this item on the map, and
                            // hides the bottom actions for drone images.
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setArrowMSEL(item.getId());
                                if (showMedia.getType() == 5) {
                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true, true);
                                }
                            } else {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL(item.getId());
                                if (showMedia.getType() == 5) {
                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Pages over the list passed in, which is always noTakePicMedias here. Each page view is built
     * in instantiateItem and removed in destroyItem.
     */
    class MediaPagerAdapter extends PagerAdapter {
        private List<Media> items;

        public MediaPagerAdapter(List<Media> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            final Media media = items.get(position);
            // Photo page. A "view original" button showing the size in K appears only for
            // non-cloud items without a local copy; tapping it runs saveOrgImg.
            if (media.getType() == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                TextView saveImg = (TextView) view.findViewById(R.id.save_img);

                final ImageView ivCloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                } else {
                    ivCloud.setVisibility(View.GONE);
                }

                String url;
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                    if (url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                } else {
                    if (media.isCloud()) {
                        url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                        saveImg.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(media.getLocalPath())) {
                            url = media.getServerpath();
                            if (url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            saveImg.setVisibility(View.VISIBLE);
                            // For example, a media size of 512 shows 512K in the button text.
                            saveImg.setText("查看原图（" + media.getMediaSize() + "K）");
                        } else {
                            url = media.getLocalPath();
                            saveImg.setVisibility(View.GONE);
                        }
                    }
                }

                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });
                Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
                container.addView(view);
            } else if (media.getType() == 5) {
                PhotoView photoView = new PhotoView(mContext);
                String url = null;
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    url = media.getFlyViewUrl();
                }
                Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
                container.addView(photoView);
                view = photoView;
            } else if (media.getType() == 2) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        // position is the index this page was built for, captured from
                        // instantiateItem.
                        if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().updateVideoMSEL(mediaId, progress);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().updateVideoMSEL(mediaId, progress);
                            }
                        }
                    }
                });

                String url;
                // Preview uses the download URL. Otherwise cloud items prefer the download URL and
                // local items prefer their file, each falling back to the server path.
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                } else {
                    if (media.isCloud()) {
                        url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                    } else {
                        url = TextUtils.isEmpty(media.getLocalPath()) ? media.getServerpath() : media.getLocalPath();
                    }
                }
                Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, url, null);
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view added in instantiateItem.
            container.removeView((View) object);
        }
    }

    /**
     * Turns each FlyResult into a Media and stores it. A jpg result becomes a drone image (type 5)
     * and is inserted. A result with tilestate 2 becomes a 3D item (type 4) starting at state 99,
     * merged with any stored download state. Every result joins mediaFlyResults.
     */
    private void setFlyResults(List<FlyResult> result) {
        mediaFlyResults.clear();
        if (!CollectionUtil.isEmpty(result)) {
            for (FlyResult item : result) {
                Media media = new Media();
                media.setId(item.getId());
                media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                // The result tag is parsed as the typetype, with 0 when it is not a number.
                media.setTypeType(StringUtil.getInt(item.getTag(), 0));
                media.setFlyViewUrl(item.getViewurl());
                media.setFlyFormat(item.getFormat());

                if ("jpg".equals(media.getFlyFormat())) {
                    media.setType(5);
                    media.setApplied(true);
                    dataManager.insertMedia(media, error);
                    dataManager.update2DFlyMediaInfos(media);
                }


                if (item.getTilestate() == 2) { //三维瓦片数据
                    media.set_3DdownLoadUrl(item.getTileurl());
                    media.set_3DdataLoadState(99);
                    media.setType(4);

                    // When a row exists, its saved download and unzip state is loaded into this
                    // Media before the checks below.
                    if (dataManager.checkFlyMediaExists(media.getId())) {
                        dataManager.getFlyMediaInfos(media.getId(), media);
                        // A stored 98 means a download was running when the list was last built;
                        // the flag lets bindItem restart it for this instance.
                        if (media.get_3DdataLoadState() == 98) {
                            media.setFlyNeedProgrees(true);
                        }
                        // Resets to 99 when nothing was downloaded, or when neither the archive
                        // nor the unzipped folder exists on disk. Otherwise the stored progress is
                        // kept.
                        if (media.get_3DdownSize() == 0) {
                            media.set_3DdownLoadUrl(item.getTileurl());
                            media.set_3DdataLoadState(99);
                            media.set_3DzipState(0);
                            dataManager.update3DMediaInfos(media);
                        } else {
                            File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                            File f3d = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                            if (!file.exists() && !f3d.exists()) {
                                media.set_3DdownLoadUrl(item.getTileurl());
                                media.set_3DdataLoadState(99);
                                media.set_3DzipState(0);
                                dataManager.update3DMediaInfos(media);
                            }

                        }

                    } else {
                        // A new 3D row is inserted, then its state is written.
                        media.setApplied(true);

                        dataManager.insertMedia(media, error);
                        dataManager.update3DMediaInfos(media);
                    }


                }

                mediaFlyResults.add(media);

            }
        }
    }

    /**
     * Picks the extractor by file extension; any other extension is left alone with the zip state
     * unchanged. Every callback saves the zip state and refreshes the grid: 95 while running, 94
     * on success with the unzip path recorded, 93 on failure.
     */
    private void unZipFile(File file, final File f3d, final Media item) {
        if (file.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(file.getAbsolutePath(), f3d.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long count) {
                    item.set_3DzipState(95);
                    dataManager.update3DMediaInfos(item);
                    updataAdapter(item);
                }

                @Override
                public void onProgress(long persent, long count) {
                    item.set_3DzipState(95);
                    dataManager.update3DMediaInfos(item);
                    updataAdapter(item);
                }

                @Override
                public void onSuccess() {
                    item.set_3DzipState(94);
                    item.set_3dUnzipPath(f3d.getAbsolutePath());
                    dataManager.update3DMediaInfos(item);
                    updataAdapter(item);
                }

                @Override
                public void onFail(Exception e) {
                    item.set_3DzipState(93);
                    dataManager.update3DMediaInfos(item);
                    updataAdapter(item);
                }
            });
        } else if (file.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(file.getAbsolutePath(), f3d.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long count) {
                    item.set_3DzipState(95);
                    dataManager.update3DMediaInfos(item);
                    updataAdapter(item);
                }

                @Override
                public void onProgress(long persent, long count) {
                    item.set_3DzipState(95);
                    dataManager.update3DMediaInfos(item);
                    updataAdapter(item);

                }

                @Override
                public void onSuccess() {
                    item.set_3DzipState(94);
                    item.set_3dUnzipPath(f3d.getAbsolutePath());
                    dataManager.update3DMediaInfos(item);
                    updataAdapter(item);
                }

                @Override
                public void onFail(Exception e) {
                    item.set_3DzipState(93);
                    dataManager.update3DMediaInfos(item);
                    updataAdapter(item);
                }
            });
        }
    }

    /**
     * Downloads a 3D archive and then unzips it. It first clears the restart flag, then checks the
     * remote size against free storage, downloads to <_3DTITLE_PATH>/<id>.rar, and passes a
     * non-empty archive on to unZipFile. Every state change is saved and the grid refreshed.
     */
    private void downLoadAndShow3D(final Media item) {
        item.setFlyNeedProgrees(false);
        Observable.just(item).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) {
                boolean ret = false;
                long downLength = FileDownloader.getInstance().getFileSize(media.get_3DdownLoadUrl());
                long avalibleLength = FileUtil.getExtStorageFreeSize();
                if (downLength != 0) {
                    // Free storage must be at least three times the archive size; for example, a
                    // 200 MB archive needs 600 MB free. Less than that drops the item with no
                    // download. The checked size is saved as the total.
                    if (avalibleLength >= 3 * downLength) {
                        ret = true;
                        media.set_3DtotalSize(downLength);
                        dataManager.update3DMediaInfos(media);
                    } else {
                        ret = false;
                    }
                } else {
                    // A size of 0 ends the chain in the error consumer, which dismisses the dialog
                    // and shows a download error.
                    throw new IllegalArgumentException("获取文件大小为0");
                }

                if (downLength == 0) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                }
                return ret;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final Media item) throws Exception {
                // Makes sure the 3D folder exists before downloading into it.
                File file = new File(SurveyApp._3DTITLE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                FileDownloader.getInstance().download(item.get_3DdownLoadUrl(), file.getAbsolutePath(), item.getId() + ".rar", new DownloadCallback() {
                    @Override
                    public void onProgress(int progress, long downSize, long totalSize) {
                        // The progress dialog is dismissed at the first progress update, once the
                        // tile itself shows the percentage. subscribeOn(mainThread) makes the
                        // consumer run on the main thread.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        // The state is saved on every update, so setFlyResults can find a 98 row
                        // later and bindItem can restart it.
                        item.set_3DdataLoadState(98);
                        item.set_3DdownSize(downSize);
                        dataManager.update3DMediaInfos(item);
                        updataAdapter(item);

                    }

                    @Override
                    public void onComplete() {
                        // Completion marks the archive downloaded and not yet unzipped, and sets
                        // the downloaded size to the total so the tile reads full.
                        item.set_3DdataLoadState(97);
                        item.set_3DzipState(96);
                        item.set_3DdownSize(item.get_3DtotalSize());
                        dataManager.update3DMediaInfos(item);
                        updataAdapter(item);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel leaves state 91, and tapping the tile resumes from there.
                        item.set_3DdataLoadState(91);
                        dataManager.update3DMediaInfos(item);
                        updataAdapter(item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        // A failure leaves state 92, which the tile click treats as retryable; the
                        // message is shown on the UI thread.
                        item.set_3DdataLoadState(92);
                        dataManager.update3DMediaInfos(item);
                        updataAdapter(item);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "下载错误：" + e.getMessage());
                            }
                        });
                    }
                });

                // The state is read right after download() returns: 97 passes the archive on, and
                // 92 ends the chain with no value.
                if (item.get_3DdataLoadState() == 97) {
                    return Observable.just(new File(SurveyApp._3DTITLE_PATH, item.getId() + ".rar"));
                }
                if (item.get_3DdataLoadState() == 92) {
                    return Observable.empty();
                }

                return null;
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) {
                // Only an existing, non-empty archive reaches the unzip step.
                return file.exists() && file.length() > 0L;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File input) throws Exception {
                // Unzips into a folder named after the item id and emits it when the zip state is
                // 94 after unZipFile returns.
                File f3d = new File(SurveyApp._3DTITLE_PATH + File.separator + item.getId());
                unZipFile(input, f3d, item);
                if (item.get_3DzipState() == 94)
                    return Observable.just(f3d);
                return null;
            }
        }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any failure in the chain dismisses the dialog and shows a download error.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsg(mContext, "下载错误");
            }
        });
    }

    /**
     * Refreshes the grid on the main thread when the item, or another Media with the same id, is
     * in the adapter list. Download and unzip callbacks call it from other threads.
     */
    private void updataAdapter(final Media source) {
        Observable.just(source).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media item) throws Exception {
                if (mediaAdapter == null || mediaAdapter.getItems() == null)
                    return;
                List<Media> mediaList = (List<Media>) mediaAdapter.getItems();
                // The same-id match covers a download that still updates an older Media object
                // after initDatas rebuilt the list with new ones.
                if (!mediaList.contains(item)) {
                    for (Media m : mediaList) {
                        if (m.getId().equals(item.getId())) {
                            mediaList.indexOf(m);
                            mediaAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs when the audio permission request 12 is refused.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    private static final JoinPoint.StaticPart getAudioPermissionStaticPart = null;

    private static Annotation getAudioPermissionAnnotation;

    /**
     * Asks for the audio permission through PermissionAspect before the camera opens;
     * getAudioPermission_aroundBody6 holds the action behind the check.
     */
    @Permission(requestCode = 12, value = {"android.permission.RECORD_AUDIO"})
    public void getAudioPermission() {
        try {
            JoinPoint makeJP = Factory.makeJP(getAudioPermissionStaticPart, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskGdzldjPhotoFragmentAdviceClosureGetAudioPermission(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = getAudioPermissionAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskGdzldjPhotoFragment.class.getDeclaredMethod("getAudioPermission").getAnnotation(Permission.class);
                getAudioPermissionAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Opens the camera in photo mode with the parcel id, shape, map type, task, parcel and drone
     * count. TAKE_MEDIO goes both as the "request_code" extra and as the request code.
     */
    static final void getAudioPermission_aroundBody6(ConfigTaskGdzldjPhotoFragment fragment, JoinPoint joinPoint) {
        Intent intent = new Intent(fragment.getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", fragment.tuBanKeyValue.get(F_ID));
        intent.putExtra("gallery_shape", TextUtils.isEmpty(fragment.tuBanKeyValue.get(F_SHAPE1)) ? fragment.tuBanKeyValue.get(F_SHAPE) : fragment.tuBanKeyValue.get(F_SHAPE1));
        intent.putExtra("map_type", ((MainActivity) fragment.getActivity()).getMapType());
        intent.putExtra("taskinfo", fragment.taskInfo);
        intent.putExtra("tasktuban", fragment.tuban);
        intent.putExtra("drone_num", fragment.mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        fragment.startActivityForResult(intent, TAKE_MEDIO);
    }


    private static final JoinPoint.StaticPart getAudioPermissionMediaIdStaticPart = null;

    private static Annotation getAudioPermissionMediaIdAnnotation;

    /**
     * Same audio-permission route for a required-shot tile; mediaId travels in the closure with
     * the join point.
     */
    @Permission(requestCode = 12, value = {"android.permission.RECORD_AUDIO"})
    public void getAudioPermission(String mediaId) {
        try {
            JoinPoint makeJP = Factory.makeJP(getAudioPermissionMediaIdStaticPart, this, this, mediaId);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskGdzldjPhotoFragmentAdviceClosureGetAudioPermissionMediaId(new Object[]{this, mediaId, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = getAudioPermissionMediaIdAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskGdzldjPhotoFragment.class.getDeclaredMethod("getAudioPermission", String.class).getAnnotation(Permission.class);
                getAudioPermissionMediaIdAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same camera launch, plus the tapped config's typetype as f_type_type, the extra the
     * after-work tile sets to 102. An unknown or empty mediaId adds no typetype.
     */
    static final void getAudioPermission_aroundBody4(ConfigTaskGdzldjPhotoFragment fragment, String mediaId, JoinPoint joinPoint) {
        Intent intent = new Intent(fragment.getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", fragment.tuBanKeyValue.get(F_ID));
        intent.putExtra("gallery_shape", TextUtils.isEmpty(fragment.tuBanKeyValue.get(F_SHAPE1)) ? fragment.tuBanKeyValue.get(F_SHAPE) : fragment.tuBanKeyValue.get(F_SHAPE1));
        intent.putExtra("map_type", ((MainActivity) fragment.getActivity()).getMapType());
        intent.putExtra("taskinfo", fragment.taskInfo);
        intent.putExtra("tasktuban", fragment.tuban);
        intent.putExtra("drone_num", fragment.mediaFlyResults.size());
        if (!TextUtils.isEmpty(mediaId)) {
            AutoMediaConfig config = fragment.mediaConfigMap.get(mediaId);
            if (config != null) {
                intent.putExtra("f_type_type", config.getTypetype());
            }
        }

        intent.putExtra("request_code", TAKE_MEDIO);
        fragment.startActivityForResult(intent, TAKE_MEDIO);
    }


    /**
     * Because generic types are erased, the cast does not check anything, so any Throwable,
     * checked ones included, is thrown without being declared. The RuntimeException return type
     * only lets callers write throw rethrow$(...); the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
