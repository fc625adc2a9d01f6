/*
 * Runs the main map screen of MainActivity: it sets up the MapView with base, offline tile and
 * vector layers, wires the buttons laid over the map, and keeps badges and overlays current. The
 * constructor reads the saved map type and role ids, then initUI builds the map helper, offline
 * layers, vector layers, views and click listeners in that order, and initBroadcast registers
 * receivers that unregisterReceiver later removes. Map type switches go through MapHelper; when a
 * switch crosses between types 6/GOOGLE_STREET and the others, refreshDataSource re-centres with a
 * coordinate conversion, redraws interest points and clears the task layers. POI results, interest
 * points and task layers each have their own data source or layer list, and taps on them open
 * pages through MainActivity's pageManager. Camera access is routed through PermissionAspect
 * before the camera activity starts.
 */
package com.garralin.cloudquery_cqhxjs.mgr;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.AppChoiceActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.TaskLayerChoseActivity;
import com.garralin.cloudquery_cqhxjs.WebActivity;
import com.garralin.cloudquery_cqhxjs.adapter.InterestPointAdapter;
import com.garralin.cloudquery_cqhxjs.adapter.TaskLayerAdapter;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.MapHelper;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.constant.MapTypeConstant;
import com.garralin.cloudquery_cqhxjs.dailytask.TaskTbClickSelectDialog;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.entity.TaskLayerBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.overlay.OrientationSensor;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_cqhxjs.permission.util.PermissionUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.garralin.cloudquery_cqhxjs.poi.bean.PoiItem2;
import com.garralin.cloudquery_cqhxjs.query.ui.AssetsActivity;
import com.garralin.cloudquery_cqhxjs.query.ui.CycleFilterActivity;
import com.garralin.cloudquery_cqhxjs.query.ui.CycleResultActivity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.LayerTaskUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.SobotUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ChangeInfoDialog;
import com.garralin.cloudquery_cqhxjs.view.CycleDialog;
import com.garralin.cloudquery_cqhxjs.view.FloatingImageView;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.CustomOfflineTdtTileLayer;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.zxing.android.CaptureActivity;
import com.garralin.zxing.bean.ZxingConfig;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Expects context to be a MainActivity, which is cast in many places. The receivers it registers
 * stay bound to that activity until unregisterReceiver runs, so the owner has to call it when the
 * screen goes away.
 */
public class MapMgr {
    /**
     * Static, so it points at the vector layer of whichever MapMgr ran initLayers last. It draws
     * m_intpoints; showMap, the layer panel toggles and the interest point tap lookup all go
     * through it, and showMap reaches it through the class name.
     */
    public static VectorLayer m_layerIntPoints = null;
    /**
     * Role ids as one string from the user preferences. The checks use contains("10007"), a
     * substring test, so any string holding those digits, such as "100071", also hides the bottom
     * task button and blocks quick snap and the home entry.
     */
    private final String m_roleIdS;
    public Context context;
    private MapView m_MapView;                //视图
    /**
     * Marker size for the numbered POI bubbles. The highlighted bubble made in loadPoiResult and
     * restyled in setPoiFocusPos uses 26 instead, so the selected result is drawn larger than the
     * rest.
     */
    private float mPicArrowSize = 18f;
    /**
     * The one highlighted POI marker. loadPoiResult creates it hidden at the first result;
     * setPoiFocusPos restyles and moves it rather than making a new one, so loadPoiResult must
     * have run before setPoiFocusPos gets a non-null item.
     */
    private Marker poiCurrentMarker;
    private RelativeLayout title;
    private ImageView map_user_iv;
    private ImageView map_kbhb;
    private View top_toolbar_task;
    private View top_toolbar_layer;
    private View top_toolbar_saoyisao;
    private View map_indoor_locate;

    private View map_add_cloud_query;
    private View map_add_cloud_query_merge;
    private View map_add_cloud_query_point;
    private View map_add_cloud_query_polygon;
    private View map_add_cloud_query_vip;

    private ImageView map_quick_snap;
    private View map_interest_point_iv;
    private View offline_tips;
    private TextView bottom_configtask_tv_num;
    private FloatingImageView iv_sobot;

    /**
     * Callbacks to the host screen for buttons that leave the map for another page. Every call
     * site checks the listener for null first, so without a listener those buttons do nothing.
     */
    public interface OnMapMgrListener {
        void hideMapShowUser();

        void hideMapShowTask();

        void hideMapShowPlatform();

        void hideMapShowCloud();

        void initFileData();

        void hideMapShowIntelligentSurvey();

        void onIntersetClick();
    }

    // 地图页面事件监听器
    private OnMapMgrListener onMapMgrListener;

    public void setOnMapMgrListener(OnMapMgrListener onMapMgrListener) {
        this.onMapMgrListener = onMapMgrListener;
    }

    private ImageView map_iv_locate;
    private ImageView map_iv_locate_myarea;

    private MapHelper mMapHelper = null;            //地图小助手
    /**
     * Selected base map: 1 online image, 2 online vector, 4 offline tiles, 6 and
     * MapTypeConstant.GOOGLE_STREET, as the show methods below set them. Read once from the
     * map_type preference with default 1 and passed to MapHelper and to camera intents; this class
     * does not save it back to the preference.
     */
    private int m_selMapType = 1;                    //当前底图类型
    private OrientationSensor m_DeviceSensor = null;// 方向传感器
    private SurveyApp app;            //应用
    private ProgressDialog mProgressDialog;
    /**
     * Error buffer shared by most data calls here, including calls made on worker threads in
     * getReqFriNum and refreshTaskNewView. Toasts and the exception in refreshTaskLayer show
     * whatever text it holds at that moment.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Focus positions in WGS84 captured when a map switch crosses between the 6/GOOGLE_STREET pair
     * and the other types. Each switch resets both and fills at most one; refreshDataSource then
     * converts centerPos with gps84ToGcj02 and centerPosG with gcj02ToGps84.
     */
    private MapPos centerPos, centerPosG;
    private boolean mIsRegionChange = false;
    /**
     * Set after the first initFileData callback from a click handler so later clicks skip it. It
     * stays false while no listener is set, so the callback is tried again on the next click.
     */
    public boolean isInitFileData = false;
    /**
     * True from the first onMapMoved until a finger lifts, when the touch listener sets it false
     * on ACTION_UP. Declared volatile as it is written by both the touch listener and the map
     * event listener.
     */
    private volatile boolean isTouchMap = false;
    private LocationOverlay myLocationOverlay;
    private ImageView iv_friend_circle;
    private LinearLayout top_toolbar_user_search;
    private TextView top_toolbar_searchkey;
    private TaskLayerAdapter taskLayerAdapter;
    private View map_head;
    private View map_iv_platform;
    private View map_iv_layer;
    private View map_iv_task;
    private MainActivity activity;
    private ImageView map_assets;
    private String showWho;
    private View map_cloudBtn;
    private View map_bottom;
    private View map_bottom_leftBtn;
    private View map_bottom_quicksnap;

    private View map_bottom_cloud;
    private View map_workmate;
    private TextView tv_msg_num;
    private View map_bottom_workcircle;
    private View map_bottom_workcircle_new;
    private TextView map_bottom_workcircle_num_tv;
    private TextView map_bottom_task_num_tv;
    private View map_bottom_task;
    private View map_bottom_task_new;
    /**
     * Adapter of the interest point list in the full layer panel; it is replaced each time the
     * panel opens, and delInterestPointNet removes a deleted point from its data list.
     */
    private InterestPointAdapter adapter;
    private InterestDataChangeReceiver interestReceiver;
    private OfflineMapChangeBroadcast offlineMapChangeBroadcast;
    /**
     * Interest point groups with the default group inserted at index 0. Reloaded by
     * refreshIntpointsOnMapLayer and initFulleLayerSwitch; the map tap listener in initLayers and
     * the panel's child click listener both index into it.
     */
    private List<InterestBean> allInterest;
    private UserImgUpdateReceiver mUserImgUpdateReceiver;
    /**
     * Newest biz 6 message time found on the server by refreshTaskNewView's worker thread. While
     * it is above 0, initLocalDczfMsgData compares with it instead of the newest stored message.
     */
    private long lastServerDczfMsgTime;
    private DczfMsgReceiver mDczfMsgBroadcastReceiver;
    private ConfigTaskReceiver configTaskReceiver;

    private int state = 0;
    private ViewGroup view;

    public void enableLocLayerClickListener(boolean enable) {
        if (mMapHelper != null)
            mMapHelper.enableLocLayerClickListener(enable);
    }

    /**
     * Loads the chosen task layers onto the map. The saved selection is used when it parses as a
     * list. Otherwise a default is built from the first listed task, saved, and this method runs
     * again.
     */
    public void refreshTaskLayer() {
        // Stays null unless the saved string parses to a non-null list, so both a parse failure
        // and an empty saved value send the method down the default path below.
        String layerJson = null;
        // The saved selection is a JSON array of TaskNameBean in preference file
        // task_layer_filename under key task_layer_key; the default "" means nothing has been
        // chosen yet.
        String jsonBeen = SharedPrefrencesUtil.getJsonBeen(context, "task_layer_filename", "task_layer_key", "");
        try {
            List<TaskNameBean> nameBeen = JSON.parseArray(jsonBeen, TaskNameBean.class);
            if (nameBeen != null) {
                layerJson = jsonBeen;
            }
        } catch (Exception e) {
            // A malformed value is only logged; layerJson stays null and the default path below
            // overwrites the saved value.
            e.printStackTrace();
        }
        if (layerJson == null || layerJson.equals("")) {
            List<TaskBiz> taskList = new ArrayList<TaskBiz>();
            // getTaskBizList fills taskList and reports failure through strErr, which is shown as
            // a toast; on failure nothing is saved and no layer is loaded.
            if (!GalleryDao.getInstance(context).getTaskBizList(taskList, strErr)) {
                Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
            } else {
                List<TaskNameBean> nameBeen = new ArrayList<>();
                List<TaskBiz> tempBeen = new ArrayList<>();
                for (TaskBiz task : taskList) {
                    if ("1".equals(task.getId())) {// 外业任务，如果任务条数为0，则默认不显示
                        if (task.getNumAll() == 0) {
                            continue;
                        }
                    }
                    tempBeen.add(task);
                }
                // With no task left there is nothing to save, so the method returns without a
                // dialog and the next call takes this default path again.
                if (tempBeen.size() == 0) return;
                // Only the first remaining task becomes the default, e.g. tasks 1 (numAll 0), 3
                // and 5 give a saved list holding task 3 alone.
                nameBeen.add(new TaskNameBean(false, tempBeen.get(0).getName(), tempBeen.get(0).getId(), tempBeen.get(0).getType()));
                SharedPrefrencesUtil.saveBeen(context, "task_layer_filename", "task_layer_key", nameBeen);// 只保存第一个元素,格式为TaskNameBean
                // The second call finds the list just saved, parses it and takes the loading
                // branch; the recursion stops there because the saved value reads back as a
                // non-null list.
                refreshTaskLayer();
            }
        } else {
            // The constructor already made this dialog, so normally it is reused with whatever
            // message it last had; the Loading... text is only set when the dialog is created
            // here.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage("Loading...");
            }
            mProgressDialog.show();
            // The selection string flows through map: LayerTaskUtil.transform fills the fields
            // taskLayerBeen and jsonBeanList in place, and that same taskLayerBeen list is
            // emitted. The chain then passes through RxJavaUtil.transformerToMain before the
            // subscribers close the dialog and update the adapter.
            Observable.just(layerJson).map(new Function<String, List<TaskLayerBean>>() {
                @Override
                public List<TaskLayerBean> apply(String s) throws Exception {
                    List<TaskNameBean> nameBeen = JSON.parseArray(s, TaskNameBean.class);
                    // The listener is kept by LayerTaskUtil for taps on task features. The
                    // no-argument onClick reads jsonBeanList: one entry opens its detail at once,
                    // several open chooseTaskTb, and an empty list does nothing.
                    if (LayerTaskUtil.getInstance(context, m_MapView).transform(taskLayerBeen, nameBeen, jsonBeanList, new LayerTaskUtil.onTbClickListener() {
                        @Override
                        public void onClick() {
                            if (!CollectionUtil.isEmpty(jsonBeanList)) {
                                if (jsonBeanList.size() == 1) {
                                    String bizId = jsonBeanList.get(0).getBizId();
                                    String prjId = jsonBeanList.get(0).getPrjId();
                                    String galleryId = jsonBeanList.get(0).getGalleryId();
                                    showTaskTbDetail(bizId, prjId, galleryId);
                                } else {
                                    chooseTaskTb();
                                }
                            }
                        }

                        @Override
                        public void onClick(String bizId, String prjId, String galleryId) {
                            // The three-argument form skips the list and opens the given ids
                            // directly.
                            showTaskTbDetail(bizId, prjId, galleryId);
                        }
                    })) {
                        return taskLayerBeen;
                    }
                    // transform is not handed strErr, so the message is whatever the shared buffer
                    // last held, possibly empty; the error consumer shows it through
                    // throwable.toString(), class name included.
                    throw new Exception(strErr.toString());
                }
            }).compose(RxJavaUtil.<List<TaskLayerBean>>transformerToMain()).subscribe(new Consumer<List<TaskLayerBean>>() {
                @Override
                public void accept(List<TaskLayerBean> taskLayerBeen) throws Exception {
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    // taskLayerBeen is the same list object the map step returned. The adapter
                    // exists only after the full layer panel has been opened once, so before that
                    // the list is loaded without a view to show it.
                    if (taskLayerAdapter != null) taskLayerAdapter.setDataList(MapMgr.this.taskLayerBeen);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    Toast.makeText(context, throwable.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Loaded task layers; each bean carries a line layer, a vector layer and a text layer plus an
     * open flag and a zoom threshold swithLevel. LayerTaskUtil.transform fills it in
     * refreshTaskLayer, showMap and showTaskTbDetail change visibility, and refreshDataSource and
     * taskLayerReciverRefresh remove entries and their layers from the map.
     */
    private List<TaskLayerBean> taskLayerBeen = new ArrayList<>();
    /**
     * Task features picked by the last tap on a task layer. showTaskTbDetail clears it after each
     * detail and the chooser clears it on dismiss, so each tap starts from an empty list.
     */
    private List<LayerTaskUtil.TaskLayerJsonBean> jsonBeanList = new ArrayList<>();

    /**
     * context must be the MainActivity that owns the map view; the casts here and throughout would
     * fail otherwise. The map type and role ids are read before initUI because initOnlineMap needs
     * the type and initView the roles.
     */
    public MapMgr(Context context, ViewGroup view) {
        this.context = context;
        this.view = view;
        activity = (MainActivity) context;
        app = (SurveyApp) ((MainActivity) context).getApplication();
        mProgressDialog = new ProgressDialog(context);
        Common.SetProgressDialog(mProgressDialog, 0);
        m_selMapType = (int) SharedPrefrencesUtil.getData(context, "user", "map_type", 1);
        m_roleIdS = (String) SharedPrefrencesUtil.getData(context, "user", "roleids", "");
        // initBroadcast comes after initUI since its receivers call methods that need the views
        // and layers built there, such as m_intpoints and iv_friend_circle.
        initUI();
        initBroadcast();
    }

    private void initUI() {
        m_MapView = ((MainActivity) context).getMapView();
        // The listener returns false so the map still receives every touch; it only clears
        // isTouchMap when a finger lifts.
        m_MapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        isTouchMap = false;
                        break;
                }
                return false;
            }
        });
        m_MapView.getOptions().setTileThreadPoolSize(8);  //设置瓦片请求线程个数
        // The base projection is needed by every data source and coordinate conversion below, so
        // it is read before the offline and vector layers are built.
        m_proj = m_MapView.getOptions().getBaseProjection();
        m_DeviceSensor = new OrientationSensor(context, 3, app.getLocationService());
        // Order matters: MapHelper is created first for the base map, the offline tile layers are
        // added to the layer list before the vector layers, and initClick runs after initView
        // because it attaches listeners to the views initView looks up.
        initOnlineMap();
        initOfflineMap();
        initLayers();
        initIndorLayers();
        initView();
        initClick();
    }

    private void initView() {
        title = (RelativeLayout) view.findViewById(R.id.title);
        map_user_iv = (ImageView) view.findViewById(R.id.map_user_iv);
        map_kbhb = (ImageView) view.findViewById(R.id.map_kbhb);
        map_workmate = view.findViewById(R.id.ly_friends_circle);
        tv_msg_num = (TextView) view.findViewById(R.id.tv_msg_num);
        iv_friend_circle = (ImageView) view.findViewById(R.id.iv_friend_circle);
        // Needs iv_friend_circle, which is looked up on the line above.
        refreshUserImg();
        top_toolbar_user_search = (LinearLayout) view.findViewById(R.id.top_toolbar_user_search);
        top_toolbar_searchkey = (TextView) view.findViewById(R.id.top_toolbar_searchkey);
        top_toolbar_task = view.findViewById(R.id.map_top_task);
        top_toolbar_layer = view.findViewById(R.id.map_top_layer);
        top_toolbar_saoyisao = view.findViewById(R.id.map_top_saoyisao);
        map_top_home = view.findViewById(R.id.map_top_home);
        map_iv_layer = view.findViewById(R.id.map_iv_layer);
        map_iv_platform = (ImageView) view.findViewById(R.id.map_iv_platform);
        map_iv_locate_myarea = (ImageView) view.findViewById(R.id.map_iv_locate_myarea);
        map_iv_locate = (ImageView) view.findViewById(R.id.map_iv_locate);
        map_indoor_locate = view.findViewById(R.id.map_indoor_locate);
        map_indoor_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        map_add_cloud_query = view.findViewById(R.id.map_add_cloud_query_entrance);
        map_add_cloud_query_merge = view.findViewById(R.id.map_add_cloud_query_merge);
        map_add_cloud_query_point = view.findViewById(R.id.map_add_cloud_query_point);
        map_add_cloud_query_polygon = view.findViewById(R.id.map_add_cloud_query_polygon);
        map_add_cloud_query_vip = view.findViewById(R.id.map_cloud_vip);

        map_quick_snap = (ImageView) view.findViewById(R.id.map_quick_snap);
        map_head = view.findViewById(R.id.map_head);
        map_bottom_leftBtn = view.findViewById(R.id.map_bottom_left);
        map_cloudBtn = view.findViewById(R.id.map_cloud);
        map_bottom = view.findViewById(R.id.map_bottom);
        map_bottom_cloud = view.findViewById(R.id.bottom_cloud);
        map_bottom_quicksnap = view.findViewById(R.id.bottom_quicksnap);
        map_bottom_workcircle = view.findViewById(R.id.bottom_workcircle);
        map_bottom_task = view.findViewById(R.id.bottom_task);

        map_bottom_workcircle_new = view.findViewById(R.id.bottom_workcircle_iv_new);
        map_bottom_workcircle_num_tv = (TextView) view.findViewById(R.id.bottom_workcircle_tv_num);
        map_bottom_task_new = view.findViewById(R.id.bottom_task_iv_new);
        map_bottom_task_num_tv = (TextView) view.findViewById(R.id.bottom_task_tv_num);
        bottom_configtask_tv_num = (TextView) view.findViewById(R.id.bottom_configtask_tv_num);

        iv_sobot = (FloatingImageView) view.findViewById(R.id.iv_sobot);
        map_assets = (ImageView) view.findViewById(R.id.map_assets);
        // Users whose roles string contains 10007 lose the bottom task button; the same test
        // blocks the home entry and both quick snap buttons in initClick.
        if (m_roleIdS.contains("10007")) {
            map_bottom_task.setVisibility(View.GONE);
        }
        // Acts on showWho as set by showZcqy: "smzq" opens the cycle dialog, "zcqy" the assets
        // activity; any other value, or a tap before showZcqy ran, does nothing.
        map_assets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("smzq".equals(showWho)) {
                    // 跳转生命周期
                    showCycleDialog();
                } else if ("zcqy".equals(showWho)) {
                    context.startActivity(new Intent(context, AssetsActivity.class));
                }
            }
        });
        map_interest_point_iv = view.findViewById(R.id.map_iv_interest_point);
        map_interest_point_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMapMgrListener != null)
                    onMapMgrListener.onIntersetClick();
            }
        });

        map_iv_task = view.findViewById(R.id.map_iv_task);
        map_iv_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        offline_tips = view.findViewById(R.id.offline_tips);
        // Sets the tip's first state; it shows when there is no network or the login was offline.
        refreshOfflineTips();
    }

    /**
     * Maps the dialog's flag to an action: 1 starts the cycle cloud query through
     * addSmNewCloudQuery, 2 opens the filter screen, 3 the result screen, and any other flag is
     * ignored.
     */
    private void showCycleDialog() {
        CycleDialog dialog = new CycleDialog(context, R.style.cycle_dialog);
        dialog.setOnCycleSelectListener(new CycleDialog.OnCycleSelectListener() {
            @Override
            public void onCycleSelected(int flag) {
                if (flag == 1) {
                    addSmNewCloudQuery();
                } else if (flag == 2) {
                    context.startActivity(new Intent(context, CycleFilterActivity.class));
                } else if (flag == 3) {
                    context.startActivity(new Intent(context, CycleResultActivity.class));
                }
            }
        });
        dialog.show();
        // The width is set after show() so it applies to the window now in place: 85% of the
        // display width, e.g. 918 px on a 1080 px wide screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int windowWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        params.width = (int) (windowWidth * 0.85);
        dialog.getWindow().setAttributes(params);
    }

    private void refreshUserImg() {
        // With no image URL nothing is loaded and the view keeps its current image; the request
        // options come from the app object.
        if (!TextUtils.isEmpty(app.getUserImgUrl()))
            Glide.with(context)
                    .load(app.getUserImgUrl())
                    .apply(app.getMapUserImgOption())
                    .into(iv_friend_circle);
    }

    /**
     * Zoom limits 5 and 25, handed to setZoomRange in initLayers.
     */
    private static final int MixLevel = 5;            //地图显示最小级别
    private static final int MaxLevel = 25;           //地图显示最大级别
    private View map_top_home;

    private void initLayers() {
        // Seven local sources with a KD-tree spatial index, all in the base projection, so
        // anything added to them must be in projected coordinates; that is why positions pass
        // through m_proj.fromWgs84 everywhere.
        m_vdsMarker = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsText = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolyline = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_PoiMarker = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsTemp = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_intpoints = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerMarker = new VectorLayer(m_vdsMarker);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layour_PoiMarker = new VectorLayer(m_PoiMarker);
        m_layerTemp = new VectorLayer(m_vdsTemp);
        // Assigned to the static field, so the newest MapMgr replaces any earlier one; showMap
        // reads it through the class name.
        m_layerIntPoints = new VectorLayer(m_intpoints);

        // Elements of the text layer do not react to selection.
        m_layerText.setSelectedAvailable(false);
        // Added after the offline tile layers from initOfflineMap, in the order polygon, temp,
        // marker, POI, with interest points last.
        m_MapView.getLayers().add(m_layerPolygon);
        m_MapView.getLayers().add(m_layerTemp);
        m_MapView.getLayers().add(m_layerMarker);
        m_MapView.getLayers().add(m_layour_PoiMarker);
        m_MapView.getLayers().add(m_layerIntPoints);
        m_MapView.setZoom(16, 1);
        m_MapView.getOptions().setRotatable(false);
        m_MapView.getOptions().setZoomRange(new MapRange(MixLevel, MaxLevel));
        m_MapView.getOptions().setZoomViewEnble(false);
        m_MapView.getOptions().setLocationEnble(false);
        m_MapView.getOptions().setScaleBarAlignment(-1, -1);
        // Scale bar padding of 10 dp by 60 dp converted to pixels for the screen density, e.g.
        // about 30 and 180 px at density 3.
        m_MapView.getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 60)));

        // setStateShow installs a fresh MapEventHandler the same way, replacing this one.
        m_MapView.setMapEventListener(new MapEventHandler());
        m_layerIntPoints.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {

                // Each interest Point carries its point id in the "id" metadata set by
                // refreshIntpointsOnMapLayer; that id is matched against allInterest to find the
                // bean.
                VectorElement elemCombination = vectorElementClickInfo.getVectorElement();
                if (elemCombination != null) {
                    Variant id = elemCombination.getMetaDataElement("id");
                    if (id != null) {
                        String pointId = id.getString();
                        InterestBean.InterestPointBean currentPoint = null;
                        // isBreak stops the outer group loop once the inner loop has found the
                        // point, so the first match wins if an id appears twice.
                        boolean isBreak = false;
                        if (allInterest != null) {
                            for (InterestBean bean : allInterest) {
                                if (isBreak) break;
                                List<InterestBean.InterestPointBean> intPoints = bean.getIntPoints();
                                if (intPoints != null) {
                                    for (InterestBean.InterestPointBean pb : intPoints) {
                                        if (pb.getPointId().equals(pointId)) {
                                            currentPoint = pb;
                                            isBreak = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (currentPoint != null) {
                            final InterestBean.InterestPointBean point = currentPoint;
                            // The page work is deferred by 20 ms and passed through
                            // transformerToMain, so the POI result panel is hidden and the
                            // interest detail shown from that chain rather than inside the click
                            // callback.
                            Observable.timer(20, TimeUnit.MILLISECONDS).compose(RxJavaUtil.<Long>transformerToMain())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            if (((MainActivity) context).pageManager.getPoiResult().isVisible())
                                                ((MainActivity) context).pageManager.getPoiResult().hiddenLayout();
                                            ((MainActivity) context).pageManager.getInterestDetail().showPoint(point);
                                        }
                                    });
                        }
                    }
                }
                // The superclass result is returned whether or not a point was found.
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });

        // Fills m_intpoints once at start; later changes arrive through the
        // com.interest.data_change broadcast.
        refreshIntpointsOnMapLayer();
    }

    /**
     * 初始化广播
     */
    private void initBroadcast() {
        // Actions handled: region.change, com.interest.data_change, offlienmap.change,
        // user.img.update, new.msg.dczf and new.msg.config. The first two are registered without a
        // null check, the other four only while their field is null, and unregisterReceiver
        // removes all six.
        mRegionChangeBroadcast = new RegionChangeReceiver();
        context.registerReceiver(mRegionChangeBroadcast, new IntentFilter("region.change"));
        interestReceiver = new InterestDataChangeReceiver();
        context.registerReceiver(interestReceiver, new IntentFilter("com.interest.data_change"));
        if (offlineMapChangeBroadcast == null) {
            offlineMapChangeBroadcast = new OfflineMapChangeBroadcast();
            context.registerReceiver(offlineMapChangeBroadcast, new IntentFilter("offlienmap.change"));
        }
        if (mUserImgUpdateReceiver == null) {
            mUserImgUpdateReceiver = new UserImgUpdateReceiver();
            ((Activity) context).registerReceiver(mUserImgUpdateReceiver, new IntentFilter("user.img.update"));
        }
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            context.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.dczf"));
        }
        if (configTaskReceiver == null) {
            configTaskReceiver = new ConfigTaskReceiver();
            context.registerReceiver(configTaskReceiver, new IntentFilter("new.msg.config"));
        }
    }

    private class RegionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MapMgr.this.mIsRegionChange = true;
            mIsRegionChange = false;
        }
    }

    class InterestDataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // delInterestPointNet sends this broadcast itself after a local delete, so the map
            // layer is redrawn from the database.
            refreshIntpointsOnMapLayer();
        }
    }

    /**
     * The numbered POI markers from loadPoiResult in result order, so a list index equals the
     * marker's "position" metadata and its index in poiResultList; poiCurrentMarker is not in this
     * list.
     */
    private List<Marker> poiMarkers = new ArrayList<>();

    /**
     * Removes both offline layers and nulls them so initOfflineMap can add fresh ones;
     * OfflineMapChangeBroadcast calls the two in that order.
     */
    private void removeOffline() {
        if (m_layerTdtOffline != null) {
            m_MapView.getLayers().remove(m_layerTdtOffline);
            m_layerTdtOffline = null;
        }
        if (m_layerTdtOfflineLabel != null) {
            m_MapView.getLayers().remove(m_layerTdtOfflineLabel);
            m_layerTdtOfflineLabel = null;
        }
    }

    /**
     * @param focX 显示焦点的经度
     * @param focY 显示焦点的纬度
     * @param scl  显示比例
     */
    public void focusArea(int focX, int focY, int scl) {

        // A scale of 0 falls back to zoom 11; any other value is used as the zoom level, e.g. scl
        // 14 zooms to 14.
        if (scl != 0) {
            m_MapView.setZoom((float) scl, 0.5f);
        } else {
            m_MapView.setZoom((float) 11, 0.5f);
        }
        // GeoPoint's int constructor is fed latitude (focY) first and longitude second, the same
        // order locateToMyArea uses with degrees scaled by 1E6.
        MapPos mapPos = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(new GeoPoint(focY, focX)));

        Log.i("mapPos", mapPos.toString());
        m_MapView.setFocusPos(mapPos, 0.5f);
    }

    /**
     * 清除POI标注
     */
    public void backPoi() {
        // Only the data source is cleared; poiMarkers and poiCurrentMarker keep references to the
        // removed markers until loadPoiResult runs again.
        this.m_PoiMarker.clear();
    }

    /**
     * 获得地图视图指针
     */
    public MapView getMapView() {
        return this.m_MapView;
    }

    /**
     * 获得地图小助手
     */
    public MapHelper getMapHelper() {
        if (this.mMapHelper != null)
            return this.mMapHelper;
        else
            return null;
    }

    /**
     * 获得方向传感器指针
     */
    public OrientationSensor getSensor() {
        return this.m_DeviceSensor;
    }

    public void hideLocAreaBtn() {
        map_iv_locate_myarea.setVisibility(View.GONE);
    }

    public void hideLocBtn() {
        map_iv_locate.setVisibility(View.VISIBLE);
    }

    public void hideSobotBtn() {
        iv_sobot.setVisibility(View.GONE);
    }

    /**
     * 初始化在线地图
     */
    public void initOnlineMap() {
        // Created at most once here; the show methods below also create it if still null and
        // otherwise switch the existing helper.
        if (mMapHelper == null) {
            mMapHelper = new MapHelper(app, this, m_MapView, m_selMapType);
        }
    }

    /**
     * Two sources over the same offline files: one reads image tiles (dataForImage), the other
     * labels (dataForLabel), each with its own layer.
     */
    private CustomOfflineTdtTileDataSource m_vds_TdtOffline = null;
    private CustomOfflineTdtTileDataSource m_vds_TdtOffline_label = null;
    private CustomOfflineTdtTileLayer m_layerTdtOffline = null;
    private CustomOfflineTdtTileLayer m_layerTdtOfflineLabel = null;

    /**
     * 查找本地天地图图层，初始化离线地图
     */
    private void initOfflineMap() {
        // Scans PubDef.OFFLINE_MAPS for downloaded maps; each path is mapPath + mapName joined
        // with no separator, so mapPath has to end with one.
        TOfflineMapManager mgr = new TOfflineMapManager(context, null);
        mgr.setMapPath(PubDef.OFFLINE_MAPS);
        ArrayList<TOfflineMapInfo> mapInfos = mgr.searchLocalMaps();
        StringVector strVec = new StringVector();
        for (TOfflineMapInfo info : mapInfos) {
            strVec.add(info.getMapPath() + info.getMapName());
        }
        // Zoom levels 1 to 18 and 256-pixel tiles for both sources. An exception is only logged,
        // which can leave the image layer added while the label layer is null; every caller checks
        // both fields for null.
        try {
            m_vds_TdtOffline = new CustomOfflineTdtTileDataSource(1, 18, strVec, m_proj);
            m_vds_TdtOffline.setTileSize(256);
            m_vds_TdtOffline.dataForImage();
            m_layerTdtOffline = new CustomOfflineTdtTileLayer(m_vds_TdtOffline);
            m_MapView.getLayers().add(m_layerTdtOffline);
            // The layer is shown only while map type 4 is selected (also when remembered from the last start).
            m_layerTdtOffline.setVisible(m_selMapType == 4);

            m_vds_TdtOffline_label = new CustomOfflineTdtTileDataSource(1, 18, strVec, m_proj);
            m_vds_TdtOffline_label.setTileSize(256);
            m_vds_TdtOffline_label.dataForLabel();
            m_layerTdtOfflineLabel = new CustomOfflineTdtTileLayer(m_vds_TdtOffline_label);
            m_MapView.getLayers().add(m_layerTdtOfflineLabel);
            m_layerTdtOfflineLabel.setVisible(m_selMapType == 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State of the satellite toggle in the full layer panel; it starts false for each MapMgr and
     * is not saved.
     */
    private boolean isShowSatellite = false;

    public boolean isShowSatellite() {
        return isShowSatellite;
    }

    public void loadPoiResult(List<PoiItem2> pois) {
        // Kept so a marker tap can map its "position" back to a PoiItem2.
        this.poiResultList = pois;
        // At most ten markers get a numbered bubble: 3 results give 3 markers, 25 give 10. pois
        // must be non-empty, since pois.get(0) below places the highlight and the map focus.
        int poiNum = pois.size() <= 10 ? pois.size() : 10;
        ((MainActivity) context).pageManager.getPoiResult().clearSelection();
        this.poiMarkers.clear();
        m_PoiMarker.clear();
        for (int i = 0; i < poiNum; i++) {
            PoiItem2 item = pois.get(i);
            MarkerStyleBuilder styleBuilder = new MarkerStyleBuilder();
            // The bubble image follows the index: result i uses bule_bubble_(i+1), e.g. the fourth
            // result gets bule_bubble_4.
            if (i == 0) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_1));
            } else if (i == 1) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_2));
            } else if (i == 2) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_3));
            } else if (i == 3) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_4));
            } else if (i == 4) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_5));
            } else if (i == 5) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_6));
            } else if (i == 6) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_7));
            } else if (i == 7) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_8));
            } else if (i == 8) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_9));
            } else if (i == 9) {
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.bule_bubble_10));
            }
            styleBuilder.setScaleWithDPI(true);
            styleBuilder.setSize(mPicArrowSize);
            Marker marker = new Marker(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(item.getLocation())), styleBuilder.buildStyle());
            poiMarkers.add(marker);
            // The index stored here is what PoiElementClickListener reads to find both the result
            // and its marker.
            marker.setMetaDataElement("position", new Variant(i));
            m_PoiMarker.add(marker);
        }
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_1));
        builder.setScaleWithDPI(true);
        builder.setSize(26f);
        // The highlight starts hidden at the first result; setPoiFocusPos shows, restyles and
        // moves it.
        poiCurrentMarker = new Marker(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(pois.get(0).getLocation())), builder.buildStyle());
        poiCurrentMarker.setVisible(false);
        m_PoiMarker.add(poiCurrentMarker);
        // A new listener replaces the previous one on each load.
        m_layour_PoiMarker.setVectorElementEventListener(new PoiElementClickListener());
        // Zoom 16.5 centred on the first result.
        m_MapView.setZoom(16.5F, 0.5F);
        m_MapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(pois.get(0).getLocation())), 0.2F);
    }

    public void refreshConfigTaskNewView(){
        // The new-message badge shows if any lower config task has isNewMsg == 1; an empty list,
        // as CollectionUtil.isEmpty judges it, or a list without such a task hides it.
        List<LownerConfigInfo> lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (!CollectionUtil.isEmpty(lowerConfigTask)) {
            bottom_configtask_tv_num.setVisibility(View.GONE);
            for(LownerConfigInfo lowerConfigInfo : lowerConfigTask){
                if(lowerConfigInfo.isNewMsg == 1){
                    bottom_configtask_tv_num.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            bottom_configtask_tv_num.setVisibility(View.GONE);
        }
    }

    public void refreshConfigTaskNewView2(){
    }

    public void setPoiFocusPos(PoiItem2 item, final int index) {
        // Highlights the given index: 0 to 9 pick red_bubble_1 to red_bubble_10, e.g. index 2 gets
        // red_bubble_3; any other index leaves the style without a bitmap.
        MarkerStyleBuilder styleBuilder = new MarkerStyleBuilder();
        styleBuilder.setScaleWithDPI(true);
        styleBuilder.setSize(26f);
        if (index == 0) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_1));
        } else if (index == 1) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_2));
        } else if (index == 2) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_3));
        } else if (index == 3) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_4));
        } else if (index == 4) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_5));
        } else if (index == 5) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_6));
        } else if (index == 6) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_7));
        } else if (index == 7) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_8));
        } else if (index == 8) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_9));
        } else if (index == 9) {
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_10));
        }
        // The numbered marker under the highlight is hidden and every other one shown, so one
        // bubble marks the selection.
        for (int i = 0; i < poiMarkers.size(); i++) {
            if (i == index)
                poiMarkers.get(i).setVisible(false);
            else
                poiMarkers.get(i).setVisible(true);
        }
        // With a null item only the numbered markers change and the highlight stays where it was.
        if (item != null) {
            poiCurrentMarker.setVisible(true);
            poiCurrentMarker.setStyle(styleBuilder.buildStyle());
            poiCurrentMarker.setPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(item.getLocation())));
            m_MapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(item.getLocation())), 0.2F);
            m_MapView.setZoom((float) 16.5, 0.2F);

            // setCurrentPage goes through runOnUiThread because this method is also reached from
            // the marker click listener.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) context).pageManager.getPoiResult().setCurrentPage(index);
                }
            });
        }
    }

    public void removeSelectMarker() {
        // Undoes setPoiFocusPos: the highlight is hidden and all numbered markers are shown again.
        if (poiCurrentMarker != null) {
            poiCurrentMarker.setVisible(false);
        }
        for (int i = 0; i < poiMarkers.size(); i++) {
            poiMarkers.get(i).setVisible(true);
        }
    }

    /**
     * POI标注点击事件
     */
    private class PoiElementClickListener extends VectorElementEventListener {

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // Reads the index stored by loadPoiResult. A Variant whose text is "null" is passed
            // straight to the superclass with no page change.
            Variant position = vectorElementClickInfo.getVectorElement().getMetaDataElement("position");
            if (position != null && position.toString().equals("null")) {
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
            // With markers present the stored index selects the result, as loadPoiResult numbered
            // markers and results the same way.
            if (position != null && poiMarkers.size() != 0) {
                int index = (int) position.getLong();
                PoiItem2 item = poiResultList.get(index);
                setPoiFocusPos(item, index);
            }
            // Runs even when no position was found: after the short timer the result panel leaves
            // scroll mode if needed and then shows the POI detail.
            Observable.timer(10, TimeUnit.MICROSECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (!((MainActivity) context).pageManager.getPoiResult().isScrollExited())
                                ((MainActivity) context).pageManager.getPoiResult().exitScroll();
                            ((MainActivity) context).pageManager.getPoiResult().showPoiDetail();
                        }
                    });
            return super.onVectorElementClicked(vectorElementClickInfo);
        }
    }

    /**
     * 地图事件监听
     */
    private class MapEventHandler extends MapEventListener {

        @Override
        public void onMapClicked(MapClickInfo mapClickInfo) {
            // Any tap on the map takes the POI result panel out of scroll mode, on the main thread
            // after a short timer; the state is checked again inside because it can change before
            // the timer fires.
            ClickType clickType = mapClickInfo.getClickType();
            if (((MainActivity) context).pageManager.getPoiResult() != null && !((MainActivity) context).pageManager.getPoiResult().isScrollExited()) {
                Observable.timer(20, TimeUnit.MICROSECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (!((MainActivity) context).pageManager.getPoiResult().isScrollExited())
                                    ((MainActivity) context).pageManager.getPoiResult().exitScroll();
                            }
                        });
            }

            if (clickType == ClickType.CLICK_TYPE_DOUBLE) {

            }
            super.onMapClicked(mapClickInfo);
        }

        @Override
        public void onMapMoved() {
            super.onMapMoved();
            // Each move re-applies task layer visibility through LayerTaskUtil, passing
            // isShowLayer as showMap last set it.
            LayerTaskUtil.getInstance(context, m_MapView).swithShowLayer(taskLayerBeen, isShowLayer);
            // Cleared again by the touch listener on ACTION_UP.
            isTouchMap = true;
            if (!isTouchMap) {

            }
        }

        @Override
        public void onMapStable() {
            super.onMapStable();

        }
    }


    /**
     * Returns the overlay's location; a toast appears only when the overlay exists but has no
     * location, while a null overlay returns null silently.
     */
    public Location getCurLocation() {
        if (myLocationOverlay != null) {
            Location location = myLocationOverlay.getLocation();
            if (location == null)
                ToastUtil.showMsg(context, "暂未定位到您的位置");
            else
                return location;
        }
        return null;
    }

    public GeoPoint getMyLocation() {
        // Same contract as getCurLocation, for the GeoPoint form.
        if (myLocationOverlay != null) {
            GeoPoint geoPoint = myLocationOverlay.getGeoPoint();
            if (geoPoint == null)
                ToastUtil.showMsg(context, "暂未定位到您的位置");
            else
                return geoPoint;
        }
        return null;
    }

    /**
     * 设置当前地图浏览状态
     */
    public void setStateShow(int a_nNewState) {
        // Replaces the map event listener with a new handler on each call and records the state.
        m_MapView.setMapEventListener(new MapEventHandler());
        this.state = a_nNewState;
    }

    private Projection m_proj = null;

    public int getCurMapType() {
        return m_selMapType;
    }

    /**
     * 显示离线地图影像
     */
    public void showTdtOfflineMapImg() {
        // Runs only when type 4 is not already selected; unlike the other show methods it checks
        // m_selMapType rather than the helper's type.
        if (m_selMapType != 4) {
            m_selMapType = 4;
            boolean isNeedRefresh = false;
            centerPos = null;
            centerPosG = null;
            // Coming from type 6 or GOOGLE_STREET the current focus is captured in WGS84 as
            // centerPosG and refreshDataSource runs at the end; coming from 1 or 2 no refresh is
            // needed.
            if (mMapHelper != null && (mMapHelper.getMapType() == 6 || mMapHelper.getMapType() == MapTypeConstant.GOOGLE_STREET)) {
                isNeedRefresh = true;
                centerPosG = m_proj.toWgs84(m_MapView.getFocusPos());
            }
            // A null helper is created straight with type 4; an existing one is switched with
            // setMapType.
            if (mMapHelper == null)
                mMapHelper = new MapHelper(app, this, m_MapView, m_selMapType);
            else
                mMapHelper.setMapType(m_selMapType);
            if (m_layerTdtOffline != null) {
                m_layerTdtOffline.setVisible(true);
            }
            if (m_layerTdtOfflineLabel != null) {
                m_layerTdtOfflineLabel.setVisible(true);
            }
            if (isNeedRefresh)
                refreshDataSource();
        }
    }

    /**
     * 显示在线矢量地图
     */
    public void showOnlineMapVec() {
        // Creates the helper on demand; nothing else happens when its type is already 2.
        if (mMapHelper == null)
            mMapHelper = new MapHelper(app, this, m_MapView, m_selMapType);

        if (mMapHelper.getMapType() != 2) {
            m_selMapType = 2;
            // Offline layers are hidden for each online type; showTdtOfflineMapImg turns them back
            // on.
            if (m_layerTdtOffline != null) {
                m_layerTdtOffline.setVisible(false);
            }
            if (m_layerTdtOfflineLabel != null) {
                m_layerTdtOfflineLabel.setVisible(false);
            }
            boolean isNeedRefresh = false;
            centerPos = null;
            centerPosG = null;
            // Leaving 6 or GOOGLE_STREET crosses coordinate systems, so the focus is saved as
            // centerPosG for refreshDataSource; e.g. 6 to 2 refreshes, 1 to 2 does not.
            if (mMapHelper.getMapType() == 6 || mMapHelper.getMapType() == MapTypeConstant.GOOGLE_STREET) {
                isNeedRefresh = true;
                centerPosG = m_proj.toWgs84(m_MapView.getFocusPos());
            }

            mMapHelper.showStreet();

            if (isNeedRefresh)
                refreshDataSource();
        }
    }

    /**
     * 显示在线影像地图
     */
    public void showOnlineMapImg() {
        if (mMapHelper == null)
            mMapHelper = new MapHelper(app, this, m_MapView, m_selMapType);
        // Same flow as showOnlineMapVec for type 1, ending in showSatellite.
        if (mMapHelper.getMapType() != 1) {
            m_selMapType = 1;
            if (m_layerTdtOffline != null) {
                m_layerTdtOffline.setVisible(false);
            }
            if (m_layerTdtOfflineLabel != null) {
                m_layerTdtOfflineLabel.setVisible(false);
            }
            boolean isNeedRefresh = false;
            centerPos = null;
            centerPosG = null;
            if (mMapHelper.getMapType() == 6 || mMapHelper.getMapType() == MapTypeConstant.GOOGLE_STREET) {
                isNeedRefresh = true;
                centerPosG = m_proj.toWgs84(m_MapView.getFocusPos());
            }


            mMapHelper.showSatellite();

            if (isNeedRefresh)
                refreshDataSource();
        }
    }

    /**
     * 显示谷歌影像
     */
    public void showGoogleMapImg() {
        if (mMapHelper == null)
            mMapHelper = new MapHelper(app, this, m_MapView, m_selMapType);
        // Type 6 and GOOGLE_STREET form one group: switching between them needs no refresh, while
        // arriving from 1, 2 or 4 saves the focus as centerPos for conversion with gps84ToGcj02.
        if (mMapHelper.getMapType() != 6) {
            m_selMapType = 6;
            if (m_layerTdtOffline != null) {
                m_layerTdtOffline.setVisible(false);
            }
            if (m_layerTdtOfflineLabel != null) {
                m_layerTdtOfflineLabel.setVisible(false);
            }
            boolean isNeedRefresh = false;
            centerPos = null;
            centerPosG = null;
            if (mMapHelper.getMapType() != MapTypeConstant.GOOGLE_STREET) {
                isNeedRefresh = true;
                centerPos = m_proj.toWgs84(m_MapView.getFocusPos());
            }

            mMapHelper.showGoogle();

            if (isNeedRefresh)
                refreshDataSource();
        }
    }

    /**
     * 显示谷歌地图
     */
    public void showGoogleMapStreet() {
        if (mMapHelper == null)
            mMapHelper = new MapHelper(app, this, m_MapView, m_selMapType);
        // Mirror of showGoogleMapImg: from 6 there is no refresh, from any other type the focus is
        // saved as centerPos.
        if (mMapHelper.getMapType() != MapTypeConstant.GOOGLE_STREET) {
            m_selMapType = MapTypeConstant.GOOGLE_STREET;
            if (m_layerTdtOffline != null) {
                m_layerTdtOffline.setVisible(false);
            }
            if (m_layerTdtOfflineLabel != null) {
                m_layerTdtOfflineLabel.setVisible(false);
            }
            boolean isNeedRefresh = false;
            centerPos = null;
            centerPosG = null;
            if (mMapHelper.getMapType() != 6) {
                isNeedRefresh = true;
                centerPos = m_proj.toWgs84(m_MapView.getFocusPos());
            }

            mMapHelper.showGoogleStreet();

            if (isNeedRefresh)
                refreshDataSource();
        }
    }

    private LocalVectorDataSource m_vdsMarker = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsPolyline = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_PoiMarker = null;
    private LocalVectorDataSource m_vdsTemp = null;
    private LocalVectorDataSource m_intpoints = null;

    private VectorLayer m_layerMarker = null;
    private VectorLayer m_layerText = null;
    private VectorLayer m_layour_PoiMarker = null;

    private VectorLayer m_layerPolygon = null;
    private VectorLayer m_layerTemp = null;

    /**
     * Accuracy circle and marker drawn by drawIndoorLocation, kept on their own layer.
     */
    private LocalVectorDataSource m_vds_location_indoor = null;
    private VectorLayer m_layer_location_indoor = null;
    private Marker m_markerLocation = null;
    private Polygon m_polygonLocation;


    private void initIndorLayers() {
        m_vds_location_indoor = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layer_location_indoor = new VectorLayer(m_vds_location_indoor);
        // Added after the layers from initLayers.
        m_MapView.getLayers().add(m_layer_location_indoor);
    }

    /**
     * Set by showMap; onMapMoved passes it to LayerTaskUtil.
     */
    private boolean isShowLayer = true; // 是否显示图层
    /**
     * The user's interest layer toggle; showMap shows that layer only while this and the search
     * bar flag are both true.
     */
    private boolean isShowIntPointsLayer = true;
    private RegionChangeReceiver mRegionChangeBroadcast;
    private List<PoiItem2> poiResultList;

    /**
     * 绘制室内定位位置及精度范围
     */
    private void drawIndoorLocation(Location location) {
        // A null location leaves geoPoint2D null and the method draws nothing.
        GeoPoint geoPoint2D = null;
        if (location != null)
            geoPoint2D = GeoPointEx.Double2GeoPoint(location.getLongitude(), location.getLatitude());

        if (geoPoint2D != null) {

            // The radius is the reported accuracy, or 0 when the location has none, and is added
            // directly to projected coordinates.
            float accuracy = 0;
            if (location != null && location.hasAccuracy())
                accuracy = location.getAccuracy();

            MapPosVector vertices = new MapPosVector();
            MapPos center = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint2D));
            // Vertices at steps of π/60 from π/60 to 2π, about 120 points round the centre; e.g.
            // accuracy 20 puts the first vertex at centre + (20·cos 3°, 20·sin 3°).
            for (double angle = Math.PI / 60.0; angle <= Math.PI * 2.0; angle += Math.PI / 60.0) {
                MapPos point = new MapPos(center.getX() + Math.cos(angle) * accuracy, center.getY() + Math.sin(angle) * accuracy);
                vertices.add(point);
            }

            PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
            lineStyleBuilder.setWidth(0.5f);
            lineStyleBuilder.setColor(new Color(0xFFFF0000));
            polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
            // Opaque red outline; the fill is red with alpha 0x77, about 47% opaque.
            polygonStyleBuilder.setColor(new Color(0x77FF0000));
            // The polygon is replaced rather than changed in place: the old one is removed and a
            // new one added.
            if (m_polygonLocation == null) {
                m_polygonLocation = new Polygon(vertices, polygonStyleBuilder.buildStyle());
                m_vds_location_indoor.add(m_polygonLocation);
            } else {
                m_vds_location_indoor.remove(m_polygonLocation);
                m_polygonLocation = new Polygon(vertices, polygonStyleBuilder.buildStyle());
                m_vds_location_indoor.add(m_polygonLocation);
            }

            // The previous marker is likewise removed before a new one is made.
            if (m_markerLocation != null) {
                m_vds_location_indoor.remove(m_markerLocation);
                m_markerLocation = null;
            }

            MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
            markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.red_bubble_1));
            markerStyleBuilder.setAnchorPointY(-0.5f);
            markerStyleBuilder.setSize(16);
            // The marker and the focus use the raw longitude and latitude, converted only by
            // fromWgs84.
            m_markerLocation = new Marker(m_proj.fromWgs84(new MapPos(location.getLongitude(), location.getLatitude())), markerStyleBuilder.buildStyle());
            m_MapView.setFocusPos(m_proj.fromWgs84(new MapPos(location.getLongitude(), location.getLatitude())), 0.1f);
            m_markerLocation.setRotation(0);
            m_vds_location_indoor.add(m_markerLocation);
        }
    }

    /**
     * 移动到当前位置
     */
    public boolean setLocate(int gotoMyPos) {
        // The overlay comes from the app; if it is still null, fine location is requested and the
        // app is asked again.
        if (myLocationOverlay == null) {
            myLocationOverlay = app.getMyLocationOverlay();
        }
        if(myLocationOverlay == null) {
            ((MainActivity) context).requestFineLocation();
            myLocationOverlay = app.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        // LocationStateUpdater judges the overlay's position with the cell-location flag, the
        // app's second location source and its time, 60000 ms and 200, and writes a warning code
        // into locWarnType.
        LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, app.getGaodeLocation(), 60000L, app.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);

        // Code 3 means no usable position: a tap (gotoMyPos 0) gets a toast whose text depends on
        // isLocByCell, other calls get locateDialog unless cell location is already on, and the
        // method returns false without moving.
        if (locWarnType.get() == 3) {
            boolean isLocByCell = context.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isLocByCell", false);
            if (gotoMyPos == 0) {
                if (isLocByCell) {
                    ToastUtil.showMsg(context, "暂未定位到您的位置，请在开阔处重新定位！");
                } else {
                    ToastUtil.showMsg(context, "暂未定位到您的位置,请在开阔处重新定位或打开室内定位模式！");
                }
            } else {
                if (!isLocByCell) {
                    locateDialog();
                }
            }
            return false;
        } else if (locWarnType.get() == 1) {
            if (gotoMyPos == 0) {
                ToastUtil.showMsg(context, "未获取到最新位置，请在开阔处重新定位！");
            }
        }
        // Zoom 16 and centre on the position, converted to GCJ-02 first when app.is_gcj02 is set.
        m_MapView.setZoom((float) 16, 0.5f);
        //设置地图中心位置
        if (app.is_gcj02)
            m_MapView.setFocusPos(m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(myLocationOverlay.getGeoPoint())), 0.5F);
        else
            m_MapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(myLocationOverlay.getGeoPoint())), 0.5F);
        return true;
    }

    /**
     * 移动到辖区位置
     */
    public boolean locateToMyArea(boolean showToast) {
        // Accepts only a centre with both coordinates above 0; a null account or a 0 value shows
        // the toast and returns false.
        if (app.getMyAccount() != null && app.getMyAccount().dCenterLon > 0 && app.getMyAccount().dCenterLat > 0) {
            m_MapView.setZoom((float) 12, 0.5f);
            if (app.is_gcj02) {
                m_MapView.setFocusPos(m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(app.getMyAccount().dCenterLat, app.getMyAccount().dCenterLon)), 0.5F);
            } else {
                // Outside GCJ-02 mode the degrees are scaled by 1E6 into GeoPoint's int form, e.g.
                // 29.5 becomes 29500000, dropping digits past six decimals.
                GeoPoint g_MyCenter = new GeoPoint((int) (app.getMyAccount().dCenterLat * 1E6), (int) (app.getMyAccount().dCenterLon * 1E6));
                m_MapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(g_MyCenter)), 0.5F);
            }
            return true;
        } else {
            ToastUtil.showMsg(context, "抱歉，未获取到您的辖区位置！");
            return false;
        }
    }

    /**
     * Applies one visibility set for the overlay views of the current page; each flag drives its
     * own views, and the task layers follow isShowLayer and the current zoom.
     */
    public void showMap(boolean title_toolbar, boolean top_toolbar_user_search, boolean map_ietm_add_cloud_query, boolean toolbar_tool, boolean isShowLayer, boolean bottom, boolean locate, boolean toolbar_task, boolean platform, boolean isShowTask) {
        if (title_toolbar)
            title.setVisibility(View.VISIBLE);
        else
            title.setVisibility(View.GONE);
        if (top_toolbar_user_search)
            this.top_toolbar_user_search.setVisibility(View.VISIBLE);
        else
            this.top_toolbar_user_search.setVisibility(View.GONE);
        // The interest layer shows only while the search bar is shown and the user's toggle is on.
        if (top_toolbar_user_search && isShowIntPointsLayer) {
            MapMgr.m_layerIntPoints.setVisible(true);
        } else {
            MapMgr.m_layerIntPoints.setVisible(false);
        }

        if (map_ietm_add_cloud_query)
            map_add_cloud_query.setVisibility(View.VISIBLE);
        else
            map_add_cloud_query.setVisibility(View.GONE);
        if (toolbar_tool) {
            map_head.setVisibility(View.VISIBLE);
            map_head.setVisibility(View.GONE);
        } else {
            map_head.setVisibility(View.GONE);
        }
        this.isShowLayer = isShowLayer;
        if (isShowLayer) {
            map_iv_layer.setVisibility(View.VISIBLE);
            if (taskLayerBeen != null) {
                for (TaskLayerBean bean : taskLayerBeen) {
                    if (bean.isOpen()) {
                        // Open task layers switch by zoom: below swithLevel only the line layer
                        // shows, at or above it the vector and text layers; e.g. swithLevel 14 at
                        // zoom 12 shows lines only.
                        if (m_MapView.getZoom() < bean.swithLevel) {
                            bean.getLineLayer().setVisible(true);
                            bean.getVectorLayer().setVisible(false);
                            bean.getTextLayer().setVisible(false);
                        } else {
                            bean.getLineLayer().setVisible(false);
                            bean.getVectorLayer().setVisible(true);
                            bean.getTextLayer().setVisible(true);
                        }
                    } else {
                        bean.getVectorLayer().setVisible(false);
                        bean.getTextLayer().setVisible(false);
                        bean.getLineLayer().setVisible(false);
                    }
                }
            }
        } else {
            // With layers off every task layer is hidden, open or not.
            map_iv_layer.setVisibility(View.GONE);
            if (taskLayerBeen != null) {
                for (TaskLayerBean bean : taskLayerBeen) {
                    bean.getVectorLayer().setVisible(false);
                    bean.getTextLayer().setVisible(false);
                    bean.getLineLayer().setVisible(false);
                }
            }
        }
        if (!bottom) {
            map_bottom.setVisibility(View.GONE);
        } else {
            map_bottom.setVisibility(View.VISIBLE);
        }
        // The area locate button is hidden in both cases; the indoor button follows the locate
        // flag.
        if (locate) {
            map_iv_locate.setVisibility(View.VISIBLE);
            map_iv_locate_myarea.setVisibility(View.GONE);
        } else {
            map_iv_locate.setVisibility(View.GONE);
            map_iv_locate_myarea.setVisibility(View.GONE);
        }
        map_indoor_locate.setVisibility(locate ? View.VISIBLE : View.GONE);

        boolean isShowSObot = false;
        if (isShowSObot) {
            iv_sobot.setVisibility(View.VISIBLE);
        } else {
            iv_sobot.setVisibility(View.GONE);
        }

        if (toolbar_task) {
            map_interest_point_iv.setVisibility(View.GONE);
        } else {
            map_interest_point_iv.setVisibility(View.GONE);
        }
        if (isShowTask) {
            map_iv_task.setVisibility(View.VISIBLE);
        } else {
            map_iv_task.setVisibility(View.GONE);
        }

        if (platform)
            map_iv_platform.setVisibility(View.VISIBLE);
        else
            map_iv_platform.setVisibility(View.GONE);
        m_MapView.pan(new MapVec(0.00001, 0, 0), 0.001F);
    }


    public void unregisterReceiver() {
        // Each receiver is unregistered once and its field nulled, so a second call does nothing;
        // this pairs with initBroadcast.
        if (mRegionChangeBroadcast != null) {
            context.unregisterReceiver(mRegionChangeBroadcast);
            mRegionChangeBroadcast = null;
        }
        if (interestReceiver != null) {
            context.unregisterReceiver(interestReceiver);
            interestReceiver = null;
        }
        if (mUserImgUpdateReceiver != null) {
            context.unregisterReceiver(mUserImgUpdateReceiver);
            mUserImgUpdateReceiver = null;
        }
        if (offlineMapChangeBroadcast != null) {
            context.unregisterReceiver(offlineMapChangeBroadcast);
            offlineMapChangeBroadcast = null;
        }
        if (mDczfMsgBroadcastReceiver != null) {
            context.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }

        if(configTaskReceiver != null){
            context.unregisterReceiver(configTaskReceiver);
            configTaskReceiver = null;
        }
    }

    /**
     * Rebuilds the unread badge on the work circle entries and the launcher icon from local
     * counts, then tops it up with pending friend requests.
     */
    public void refreshMsgView() {
        // Total unread count: chat messages plus the UserDbManager counts for kinds 1 and 6 and
        // for kinds 2 and 3 excluding the dczf ones.
        msgNum = ChatDbManager.getInstance(context).getAllMessageNumFromDb();
        msgNum += UserDbManager.getInstance(context).getNewMessageNum(1, strErr);
        msgNum += UserDbManager.getInstance(context).getNewMessageNumExceptDczf(2, strErr);
        msgNum += UserDbManager.getInstance(context).getNewMessageNumExceptDczf(3, strErr);
        msgNum += UserDbManager.getInstance(context).getNewMessageNum(6, strErr);
        if (msgNum > 0) {
            // Capped for display at 99, e.g. 130 shows as 99; the same number goes to the launcher
            // badge, and 0 clears it.
            if (msgNum > 99)
                msgNum = 99;
            tv_msg_num.setVisibility(View.VISIBLE);
            tv_msg_num.setText("" + msgNum);
            map_bottom_workcircle_num_tv.setVisibility(View.VISIBLE);
            map_bottom_workcircle_num_tv.setText("" + msgNum);
            ShortcutBadger.applyCount(context, msgNum);
        } else {
            tv_msg_num.setVisibility(View.INVISIBLE);
            map_bottom_workcircle_num_tv.setVisibility(View.GONE);
            ShortcutBadger.applyCount(context, 0);
        }
        // Friend requests are fetched only below the cap; getReqFriNum adds its count onto this
        // total.
        if (msgNum < 99) {
            getReqFriNum();
        }
    }

    /**
     * Running unread total shared by refreshMsgView and the UI callback in getReqFriNum.
     */
    private int msgNum = 0;
    /**
     * Compares the last load time for biz 6 with the newest message time: the server value from
     * refreshTaskNewView when above 0, otherwise the newest stored message, whose time text parses
     * to 0 on failure.
     */
    private void initLocalDczfMsgData() {
        TaskLoadRecord taskLoadRecord = GalleryDao.getInstance(context).getBizLastLoadRecord("6", strErr);
        long localDczfMsgTime = 0;
        if (taskLoadRecord != null) {
            localDczfMsgTime = taskLoadRecord.getTime();
        }
        long time = 0;
        if(lastServerDczfMsgTime > 0){
            time = lastServerDczfMsgTime;
        }else {
            PubDef.GwMessage lastDczfMessage = UserDbManager.getInstance(context).getLastDczfMessage(strErr);
            if (lastDczfMessage != null) {
                String timeStr = lastDczfMessage.time;
                time = StringUtil.getLong(timeStr, 0);
            }
        }
        // A newer message shows the badge and stores true under key 6 in preference file
        // SP_HAS_NEW_BIZ plus the user id, e.g. message 5000 against load 4000; an older or equal
        // one changes nothing, so callers hide the badge first.
        if (time > localDczfMsgTime) {
            map_bottom_task_num_tv.setVisibility(View.VISIBLE);
            SharedPrefrencesUtil.saveData(context, "SP_HAS_NEW_BIZ" + app.getUserID(), "6", true);
        }
    }

    private void getReqFriNum() {
        // Offline login or no network skips the fetch and leaves the local count.
        if (!app.isOnlineLogin() || !ConnectUtil.isNetworkConnected(context)) {
            return;
        }
        final List<Personal> applyList = new ArrayList<Personal>();

        // The server call runs on a worker thread and fills applyList; on failure nothing further
        // happens.
        ThreadUtil.runOnSubThreadC(new Runnable() {

            @Override
            public void run() {
                if (app.getSurveyLogic().getWaitApplyFriendListFromServer(applyList, strErr)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Personal> list = new ArrayList<>();
                            // Only requests with friendApplyStatus 0 are counted.
                            for (Personal personal : applyList) {
                                if (personal.getFriendApplyStatus() == 0)
                                    list.add(personal);
                            }
                            // Added to msgNum as refreshMsgView left it, then capped at 99, e.g. 8
                            // unread plus 3 requests shows 11.
                            msgNum += list.size();
                            if (msgNum > 99) {

                                msgNum = 99;
                            }
                            if (msgNum > 0) {
                                tv_msg_num.setVisibility(View.VISIBLE);
                                tv_msg_num.setText(msgNum + "");
                                map_bottom_workcircle_num_tv.setVisibility(View.VISIBLE);
                                map_bottom_workcircle_num_tv.setText(msgNum + "");
                                ShortcutBadger.applyCount(context, msgNum);
                            } else {
                                tv_msg_num.setVisibility(View.INVISIBLE);
                                map_bottom_workcircle_num_tv.setVisibility(View.GONE);
                                ShortcutBadger.applyCount(context, 0);
                            }
                        }
                    });
                }
            }
        });
    }

    public void refreshTaskNewView() {
        // Without a biz 6 project there is no badge at all.
        if (GalleryDao.getInstance(context).getTaskPrjByBizId("6", strErr) == null) {
            map_bottom_task_num_tv.setVisibility(View.GONE);
        } else {
            TaskLoadRecord taskLoadRecord = GalleryDao.getInstance(context).getBizLastLoadRecord("6", strErr);
            long localDczfMsgTime = 0;
            if (taskLoadRecord != null) {
                localDczfMsgTime = taskLoadRecord.getTime();
            }
            long time = 0;
            PubDef.GwMessage lastDczfMessage = UserDbManager.getInstance(context).getLastDczfMessage(strErr);
            if (lastDczfMessage != null) {
                String timeStr = lastDczfMessage.time;
                time = StringUtil.getLong(timeStr, 0);
            }
            // Badge and flag are reset first so each outcome below starts from hidden and false.
            map_bottom_task_num_tv.setVisibility(View.GONE);
            SharedPrefrencesUtil.saveData(context, "SP_HAS_NEW_BIZ" + app.getUserID(), "6", false);
            // A stored message newer than the last load shows the badge without any network call.
            if (time > localDczfMsgTime) {
                map_bottom_task_num_tv.setVisibility(View.VISIBLE);
                SharedPrefrencesUtil.saveData(context, "SP_HAS_NEW_BIZ" + app.getUserID(), "6", true);
            } else if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        List<PubDef.GwMessage> messages = new ArrayList<PubDef.GwMessage>();
                        if (app.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(), messages, strErr)
                                && CollectionUtil.isNotEmpty(messages)) {
                            UserDbManager.getInstance(context).saveTextMessage(messages, strErr);
                            // Sorts newest first, with times that fail to parse counted as 0; e.g.
                            // times 300, 100, 200 sort to 300, 200, 100, so get(0) holds 300.
                            Collections.sort(messages, new Comparator<PubDef.GwMessage>() {
                                @Override
                                public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                    long createTime = StringUtil.getLong(o1.time, 0);
                                    long createTime2 = StringUtil.getLong(o2.time, 0);
                                    if (createTime > createTime2) {
                                        return -1;
                                    } else if (createTime < createTime2) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });

                            // Written on the worker thread; initLocalDczfMsgData reads it on the
                            // UI thread and prefers it to the stored message time.
                            lastServerDczfMsgTime = StringUtil.getLong(messages.get(0).time, 0);
                        }
                        // Runs even when the fetch failed or returned nothing, so the comparison
                        // falls back to an earlier lastServerDczfMsgTime or to the stored
                        // messages.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLocalDczfMsgData();
                            }
                        });
                    }
                });
            }else{
               // Offline path: compares using whatever lastServerDczfMsgTime an earlier fetch
               // left.
               initLocalDczfMsgData();
            }
        }
    }

    public void refreshTaskNewView2() {

    }

    class UserImgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserImg();
        }
    }

    public void refreshOfflineTips() {
        // The tip hides only with both a network and an online login.
        if (ConnectUtil.isNetworkConnected(context) && app.isOnlineLogin())
            offline_tips.setVisibility(View.GONE);
        else
            offline_tips.setVisibility(View.VISIBLE);
    }

    // ***************** 以下为任务监听广播 ******************************
    class ConfigTaskReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshConfigTaskNewView2();
        }
    }

    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTaskNewView2();
        }
    }

    /**
     * Most handlers here share one pattern: the storage permission gate isSetPermission, a
     * one-time initFileData callback, then the action itself.
     */
    private void initClick() {
        map_user_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onMapMgrListener != null)
                    onMapMgrListener.hideMapShowUser();
            }
        });

        map_kbhb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, WebActivity.class));
            }
        });

        // FLAG_LAYOUT 114 is passed to ContactsActivity here and 111 from the bottom work circle
        // button.
        map_workmate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSetPermission()) {
                    if (!isInitFileData) {
                        if (onMapMgrListener != null) {
                            onMapMgrListener.initFileData();
                            isInitFileData = true;
                        }
                    }
                    Intent intent = new Intent(context, ContactsActivity.class);
                    intent.putExtra("FLAG_LAYOUT", 114);
                    context.startActivity(intent);
                }
            }
        });

        top_toolbar_searchkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSetPermission()) {
                    if (!isInitFileData) {
                        if (onMapMgrListener != null) {
                            onMapMgrListener.initFileData();
                            isInitFileData = true;
                        }
                    }
                    ((MainActivity) context).pageManager.getPoiSearch().showLayout();
                }
            }
        });

        top_toolbar_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMapMgrListener != null)
                    onMapMgrListener.hideMapShowTask();
            }
        });

        top_toolbar_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With POI results visible the compact popup drops under the button; otherwise the
                // full side panel with task and interest layers opens.
                if (activity.pageManager.getPoiResult().isVisible())
                    showPopLayer(v);
                else
                    showFullPopLayer(v);
            }
        });

        top_toolbar_saoyisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning needs an online login and a network; the result returns to the activity
                // under request code 15.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(context, CaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(false);//是否播放扫描声音
                config.setShake(true);//是否震动
                config.setDecodeBarCode(true);//是否扫描条形码
                config.setReactColor(R.color.blue);//设置扫描框四个角的颜色
                config.setFrameLineColor(R.color.blue);//设置扫描框边框颜色
                config.setScanLineColor(R.color.blue);//设置扫描线的颜色
                config.setFullScreenScan(false);//是否全屏扫描
                intent.putExtra("zxingConfig", config);
                activity.startActivityForResult(intent, 15);
            }
        });

        map_top_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_roleIdS.contains("10007")) {
                    ToastUtil.showMsg(context, "抱歉，您暂无重庆云使用权限，请联系主管部门！");
                } else {
                    Intent intent = new Intent(context, AppChoiceActivity.class);
                    intent.putExtra("From", "main");
                    context.startActivity(intent);
                }
            }
        });

        map_iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSetPermission()) {
                    if (!isInitFileData) {
                        if (onMapMgrListener != null) {
                            onMapMgrListener.initFileData();
                            isInitFileData = true;
                        }
                    }
                    if (activity.pageManager.getPoiResult().isVisible())
                        showPopLayer(v);
                    else
                        showFullPopLayer(v);
                }
            }
        });

        map_iv_platform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMapMgrListener != null)
                    onMapMgrListener.hideMapShowPlatform();
            }
        });

        map_iv_locate_myarea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locateToMyArea(true);
            }
        });

        map_iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSetLocatePermission shows its own dialog and returns true when fine location
                // is not granted, so setLocate(0) only runs with the permission in place.
                if (!isSetLocatePermission()) {
                    setLocate(0);
                }
            }
        });

        map_add_cloud_query_merge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSetPermission()) {
                    if (!isInitFileData) {
                        if (onMapMgrListener != null) {
                            onMapMgrListener.initFileData();
                            isInitFileData = true;
                        }
                    }
                    // The merge button opens the new cloud query with fill on; the point button
                    // opens it with fill off and the polygon button with fill on, those two
                    // without the permission gate.
                    addNewCloudQuery(true);
                }
            }
        });

        map_add_cloud_query_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCloudQuery(false);
            }
        });

        map_add_cloud_query_polygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCloudQuery(true);
            }
        });

        map_add_cloud_query_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(context, R.string.function_to_be_online);
            }
        });
        map_quick_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera access goes through toSnapCamera and its permission handling.
                if (m_roleIdS.contains("10007")) {
                    ToastUtil.showMsg(context, "抱歉，您暂无随手拍使用权限，请联系主管部门！");
                } else {
                    toSnapCamera();
                }
            }
        });

        map_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the camera with a gallery folder built from APP_PATH, the user id and
                // "gallery", without waiting for a result; the quick snap path uses USER_PATH and
                // request code 71 instead.
                Intent intent = new Intent(context, SelfCameraActivity.class);
                intent.putExtra("gallery_dir", PubDef.APP_PATH + File.separator + app.getUserID() + File.separator + "gallery");
                intent.putExtra("isRecordMode", false);
                intent.putExtra("map_type", m_selMapType);
                context.startActivity(intent);
            }
        });
        map_bottom_leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMapMgrListener != null)
                    onMapMgrListener.hideMapShowIntelligentSurvey();
            }
        });
        map_cloudBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMapMgrListener != null)
                    onMapMgrListener.hideMapShowCloud();
            }
        });

        map_bottom_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSetPermission()) {
                    if (!isInitFileData) {
                        if (onMapMgrListener != null) {
                            onMapMgrListener.initFileData();
                            isInitFileData = true;
                        }
                    }

                    // checkRnameAndPhone returns true after opening its dialog when the name or
                    // phone is blank, so the cloud page opens only with both filled.
                    if (!checkRnameAndPhone()) {
                        if (onMapMgrListener != null)
                            onMapMgrListener.hideMapShowCloud();
                    }
                }
            }
        });

        map_bottom_quicksnap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_roleIdS.contains("10007")) {
                    ToastUtil.showMsg(context, "抱歉，您暂无随手拍使用权限，请联系主管部门！");
                } else {
                    if (!checkRnameAndPhone()) {
                        if (onMapMgrListener != null)
                            onMapMgrListener.hideMapShowIntelligentSurvey();
                    }
                }
            }
        });

        map_bottom_workcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkRnameAndPhone()) {
                    Intent intent = new Intent(context, ContactsActivity.class);
                    intent.putExtra("FLAG_LAYOUT", 111);
                    context.startActivity(intent);
                }
            }
        });

        map_bottom_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkRnameAndPhone()) {
                    if (onMapMgrListener != null)
                        onMapMgrListener.hideMapShowTask();
                }
            }
        });

        iv_sobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SobotUtil.startSobot(context);
            }
        });
    }

    /**
     * 点击任务图层里的详情
     */
    private void chooseTaskTb() {
        // Reached only with two or more hits. Picking one opens its detail; dismissing the dialog
        // clears jsonBeanList either way.
        TaskTbClickSelectDialog dialog = new TaskTbClickSelectDialog(context, jsonBeanList);
        dialog.setOnChoiceDialogListener(new TaskTbClickSelectDialog.OnChoiceDialogListener() {
            @Override
            public void choice(LayerTaskUtil.TaskLayerJsonBean bean) {
                String bizId = bean.getBizId();
                String prjId = bean.getPrjId();
                String galleryId = bean.getGalleryId();
                showTaskTbDetail(bizId, prjId, galleryId);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                jsonBeanList.clear();
            }
        });
        dialog.show();
        // setWH gets width 0.85 with height 0.22 for exactly two entries and 0.27 otherwise.
        if (jsonBeanList.size() == 2)
            dialog.setWH(0.85, 0.22);
        else
            dialog.setWH(0.85, 0.27);

    }

    /**
     * 地图上选择的任务图层详情
     *
     * @param bizId
     * @param prjId
     * @param galleryId
     */
    private void showTaskTbDetail(String bizId, String prjId, String galleryId) {
        // A null bizId is treated as a gallery record: it is loaded by galleryId, and when the
        // record has an id a TaskPrj with bizId "1" goes with it to the detail page.
        if (bizId == null) {
            Gallery gallery = new Gallery();
            if (GalleryDao.getInstance(context).loadGallery(galleryId, gallery, strErr)) {
                if (!TextUtils.isEmpty(gallery.getId())) {
                    TaskPrj prj = new TaskPrj();
                    prj.setBizId("1");
                    if (activity.pageManager.getTopEntry() != null)
                        activity.pageManager.getTopEntry().hiddenLayout();
                    activity.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                    // Opening any detail hides the three sublayers of every open task layer;
                    // showMap restores their visibility.
                    if (taskLayerBeen != null)
                        for (TaskLayerBean bean : taskLayerBeen) {
                            if (bean.isOpen()) {
                                bean.getTextLayer().setVisible(false);
                                bean.getLineLayer().setVisible(false);
                                bean.getVectorLayer().setVisible(false);
                            }
                        }
                }
            }
        } else if (bizId.equals("3")) {
            // Biz 3 and 4 share the TaskXcJg beans with different loaders, 2 uses TaskWjbs, 5
            // TaskXfjb and 6 TaskDczf; each branch loads the tuban and the project by prjId, needs
            // both to succeed, and otherwise shows strErr.
            TaskXcJgPrj xcPrj = new TaskXcJgPrj();
            TaskXcJgTb xcTb = new TaskXcJgTb();
            boolean ifTb = GalleryDao.getInstance(context).getRcxcTbByIdFromDb(prjId, xcTb, strErr);
            boolean ifPrj = GalleryDao.getInstance(context).loadRcxcPrj(prjId, xcPrj, strErr);
            if (ifTb && ifPrj) {
                if (activity.pageManager.getTopEntry() != null)
                    activity.pageManager.getTopEntry().hiddenLayout();
                ((MainActivity) context).pageManager.getDailyTaskPrjTbDetail().showLayout(xcPrj, xcTb);
                if (taskLayerBeen != null)
                    for (TaskLayerBean bean : taskLayerBeen) {
                        if (bean.isOpen()) {
                            bean.getTextLayer().setVisible(false);
                            bean.getLineLayer().setVisible(false);
                            bean.getVectorLayer().setVisible(false);
                        }
                    }
            } else {
                Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("4")) {
            TaskXcJgPrj xcPrj = new TaskXcJgPrj();
            TaskXcJgTb xcTb = new TaskXcJgTb();
            boolean ifTb = GalleryDao.getInstance(context).loadXmjgTbById(prjId, xcTb, strErr);
            boolean ifPrj = GalleryDao.getInstance(context).loadXmjgPrj(prjId, xcPrj, strErr);
            if (ifTb && ifPrj) {
                if (activity.pageManager.getTopEntry() != null)
                    activity.pageManager.getTopEntry().hiddenLayout();
                ((MainActivity) context).pageManager.getDailyTaskPrjTbDetail().showLayout(xcPrj, xcTb);
                if (taskLayerBeen != null)
                    for (TaskLayerBean bean : taskLayerBeen) {
                        if (bean.isOpen()) {
                            bean.getTextLayer().setVisible(false);
                            bean.getLineLayer().setVisible(false);
                            bean.getVectorLayer().setVisible(false);
                        }
                    }
            } else {
                Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("2")) {
            TaskWjbsPrj wjPrj = new TaskWjbsPrj();
            TaskWjbsTb wjTb = new TaskWjbsTb();
            boolean ifTb = GalleryDao.getInstance(context).getWjbsTbByIdFromDb(prjId, wjTb, strErr);
            boolean ifPrj = GalleryDao.getInstance(context).loadWjbsPrj(prjId, wjPrj, strErr);
            if (ifTb && ifPrj) {
                if (activity.pageManager.getTopEntry() != null)
                    activity.pageManager.getTopEntry().hiddenLayout();
                ((MainActivity) context).pageManager.getDailyTaskPrjTbDetail().showLayout(wjPrj, wjTb);
                if (taskLayerBeen != null)
                    for (TaskLayerBean bean : taskLayerBeen) {
                        if (bean.isOpen()) {
                            bean.getTextLayer().setVisible(false);
                            bean.getLineLayer().setVisible(false);
                            bean.getVectorLayer().setVisible(false);
                        }
                    }
            } else {
                Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("5")) {
            TaskXfjbPrj xcPrj = new TaskXfjbPrj();
            TaskXfjbTb xcTb = new TaskXfjbTb();
            boolean ifTb = GalleryDao.getInstance(context).loadXfjbTbById(prjId, xcTb, strErr);
            boolean ifPrj = GalleryDao.getInstance(context).loadXfjbPrj(prjId, xcPrj, strErr);
            if (ifTb && ifPrj) {
                if (activity.pageManager.getTopEntry() != null)
                    activity.pageManager.getTopEntry().hiddenLayout();
                ((MainActivity) context).pageManager.getDailyTaskPrjTbDetail().showLayout(xcPrj, xcTb);
                if (taskLayerBeen != null)
                    for (TaskLayerBean bean : taskLayerBeen) {
                        if (bean.isOpen()) {
                            bean.getTextLayer().setVisible(false);
                            bean.getLineLayer().setVisible(false);
                            bean.getVectorLayer().setVisible(false);
                        }
                    }
            } else {
                Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("6")) {
            TaskDczfPrj dczfPrj = new TaskDczfPrj();
            TaskDczfTb dczfTb = new TaskDczfTb();
            boolean ifTb = GalleryDao.getInstance(context).getDczfTbById(prjId, dczfTb, strErr);
            boolean ifPrj = GalleryDao.getInstance(context).getDczfPrjById(prjId, dczfPrj, strErr);
            if (ifTb && ifPrj) {
                if (activity.pageManager.getTopEntry() != null)
                    activity.pageManager.getTopEntry().hiddenLayout();
                ((MainActivity) context).pageManager.getDailyTaskPrjTbDetail().showLayout(dczfPrj, dczfTb);
                if (taskLayerBeen != null)
                    for (TaskLayerBean bean : taskLayerBeen) {
                        if (bean.isOpen()) {
                            bean.getTextLayer().setVisible(false);
                            bean.getLineLayer().setVisible(false);
                            bean.getVectorLayer().setVisible(false);
                        }
                    }
            } else {
                Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else { // 配置任务
            // Any other bizId is looked up as a lower config task; when none is found nothing is
            // shown.
            LownerConfigInfo configTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId);
            if(configTask != null) {
                Map configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(configTask.locaDbpath);
                // The loop keeps the last key in the map's iteration order, so with a single table
                // that table is used.
                Iterator iterator = configInfos.keySet().iterator();
                ConfigTaskInfo configTaskInfo = null;
                while (iterator.hasNext()) {
                    configTaskInfo = (ConfigTaskInfo) iterator.next();
                }
                // 转义单引号，防止拼接SQL时被注入
                String safeGalleryId = galleryId != null ? galleryId.replace("'", "''") : null;
                // The query compares f_id with the escaped id, e.g. galleryId a'b becomes 'a''b';
                // a null galleryId becomes the text null inside the quotes. Without table info no
                // query is run.
                List<ConfigTaskTuban> configTaskTuban = configTaskInfo == null ? null : ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, configTask.locaDbpath, configTaskInfo.f_tablename, (List) configInfos.get(configTaskInfo))
                        .selectDatas("select * from " + configTaskInfo.f_tablename + " where f_id  =  '" + safeGalleryId + "'", strErr);

                // Only the first matching row is shown.
                if (configTaskInfo != null && CollectionUtil.isNotEmpty(configTaskTuban)) {
                    if (activity.pageManager.getTopEntry() != null)
                        activity.pageManager.getTopEntry().hiddenLayout();
                    ((MainActivity) context).pageManager.getConfigTaskTubanDetail().showLayout(configTaskInfo, configTaskTuban.get(0), false, false);
                    if (taskLayerBeen != null)
                        for (TaskLayerBean bean : taskLayerBeen) {
                            if (bean.isOpen()) {
                                bean.getTextLayer().setVisible(false);
                                bean.getLineLayer().setVisible(false);
                                bean.getVectorLayer().setVisible(false);
                            }
                        }
                }
            }
        }
        // Cleared after every branch, found or not, so the next tap starts with an empty list.
        jsonBeanList.clear();
    }

    /**
     * Requires an online login and a network. Open POI, interest and cloud service pages are
     * closed in order before the new cloud page opens; setData gets 2 with fill and 1 without,
     * with 1 as the second argument in both.
     */
    private void addNewCloudQuery(boolean isOpenFill) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(context)) {
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (((MainActivity) context).pageManager.getPoiResult().isPoiDetailShown())
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
        if (((MainActivity) context).pageManager.getPoiResult().isVisible()) {
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();
        }
        if (((MainActivity) context).pageManager.getPoiSearch().isLayoutInStack())
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();

        if (((MainActivity) context).pageManager.getInterestDetail().isLayoutInStack())
            ((MainActivity) context).pageManager.getInterestDetail().backBtnClick();

        if (((MainActivity) context).pageManager.getCloudServiceDetail().isLayoutInStack())
            ((MainActivity) context).pageManager.getCloudServiceDetail().backBtnClick();


        ((MainActivity) context).pageManager.getNewCloud2().showLayout();
        if (isOpenFill) {
            ((MainActivity) context).pageManager.getNewCloud2().setData(2, 1);
        } else {
            ((MainActivity) context).pageManager.getNewCloud2().setData(1, 1);
        }
    }

    /**
     * Public form taking a code: the same checks and page cleanup, plus hiding the top entry, then
     * setData(code, 1).
     */
    public void addNewCloudQuery(String code) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(context)) {
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (((MainActivity) context).pageManager.getPoiResult().isPoiDetailShown())
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
        if (((MainActivity) context).pageManager.getPoiResult().isVisible()) {
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();
        }
        if (((MainActivity) context).pageManager.getPoiSearch().isLayoutInStack())
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();

        if (((MainActivity) context).pageManager.getInterestDetail().isLayoutInStack())
            ((MainActivity) context).pageManager.getInterestDetail().backBtnClick();

        if (((MainActivity) context).pageManager.getCloudServiceDetail().isLayoutInStack())
            ((MainActivity) context).pageManager.getCloudServiceDetail().backBtnClick();

        if (((MainActivity) context).pageManager.getTopEntry() != null)
            ((MainActivity) context).pageManager.getTopEntry().hiddenLayout();

        ((MainActivity) context).pageManager.getNewCloud2().showLayout();
        ((MainActivity) context).pageManager.getNewCloud2().setData(code, 1);
    }

    /**
     * Same checks and cleanup, but opens getNewCloud and calls its setData(); reached from flag 1
     * of the cycle dialog.
     */
    private void addSmNewCloudQuery() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(context)) {
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (((MainActivity) context).pageManager.getPoiResult().isPoiDetailShown())
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
        if (((MainActivity) context).pageManager.getPoiResult().isVisible()) {
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();
        }
        if (((MainActivity) context).pageManager.getPoiSearch().isLayoutInStack())
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();

        if (((MainActivity) context).pageManager.getInterestDetail().isLayoutInStack())
            ((MainActivity) context).pageManager.getInterestDetail().backBtnClick();

        if (((MainActivity) context).pageManager.getCloudServiceDetail().isLayoutInStack())
            ((MainActivity) context).pageManager.getCloudServiceDetail().backBtnClick();


        ((MainActivity) context).pageManager.getNewCloud().showLayout();

        ((MainActivity) context).pageManager.getNewCloud().setData();
    }

    /**
     * Focusable popup sized to its content. The background drawable with setOutsideTouchable lets
     * a touch outside close it, and the interceptor returns false so touches are handled as usual.
     */
    private void showPopLayer(View anchorView) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, contentView);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Dropped 136 dp to the left of the anchor's left edge.
        popupWindow.showAsDropDown(anchorView, DensityUtil.dip2px(context, -136), 0);
    }

    private void showFullPopLayer(View anchorView) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layers_switch_and_interestpoint_layout, null);
        // Side panel 260 dp wide and full height, shown at the right edge.
        final PopupWindow popupWindow = new PopupWindow(contentView, DensityUtil.dip2px(context, 260), ViewGroup.LayoutParams.MATCH_PARENT, true);
        initFulleLayerSwitch(popupWindow, contentView);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationTrans);
        popupWindow.showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
    }

    private void initLayerSwitch(final PopupWindow popupWindow, View contentView) {
        final RelativeLayout vectorLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout streetLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google_street);
        final ImageView satelliteSwitch = (ImageView) contentView.findViewById(R.id.user_showwp_switch);
        // The entry of the current map type starts selected and the other four are cleared.
        if (m_selMapType == 2) {
            vectorLayout.setSelected(true);
            imageLayout.setSelected(false);
            offlineLayout.setSelected(false);
            googleLayout.setSelected(false);
            streetLayout.setSelected(false);
        } else if (m_selMapType == 1) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(true);
            offlineLayout.setSelected(false);
            googleLayout.setSelected(false);
            streetLayout.setSelected(false);
        } else if (m_selMapType == 4) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            offlineLayout.setSelected(true);
            googleLayout.setSelected(false);
            streetLayout.setSelected(false);
        } else if (m_selMapType == 6) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            offlineLayout.setSelected(false);
            googleLayout.setSelected(true);
            streetLayout.setSelected(false);
        } else if (m_selMapType == MapTypeConstant.GOOGLE_STREET) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            offlineLayout.setSelected(false);
            googleLayout.setSelected(false);
            streetLayout.setSelected(true);
        }

        vectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorLayout.setSelected(true);
                imageLayout.setSelected(false);
                offlineLayout.setSelected(false);
                googleLayout.setSelected(false);
                streetLayout.setSelected(false);
                showOnlineMapVec();
                popupWindow.dismiss();
            }
        });
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorLayout.setSelected(false);
                imageLayout.setSelected(true);
                offlineLayout.setSelected(false);
                googleLayout.setSelected(false);
                streetLayout.setSelected(false);
                showOnlineMapImg();
                popupWindow.dismiss();
            }
        });
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorLayout.setSelected(false);
                imageLayout.setSelected(false);
                offlineLayout.setSelected(true);
                googleLayout.setSelected(false);
                streetLayout.setSelected(false);
                showTdtOfflineMapImg();
                popupWindow.dismiss();
            }
        });
        // The type 6 entry only shows a toast, so it cannot be chosen here, though it is
        // highlighted when type 6 is already current.
        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(context, "该功能暂停使用！");
            }
        });
        streetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorLayout.setSelected(false);
                imageLayout.setSelected(false);
                offlineLayout.setSelected(false);
                googleLayout.setSelected(false);
                streetLayout.setSelected(true);
                showGoogleMapStreet();
                popupWindow.dismiss();
            }
        });
    }

    private void initFulleLayerSwitch(final PopupWindow popupWindow, View contentView) {
        final RelativeLayout vectorLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout streetLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google_street);
        final ImageView satelliteSwitch = (ImageView) contentView.findViewById(R.id.user_showwp_switch);
        if (m_selMapType == 2) {
            vectorLayout.setSelected(true);
            imageLayout.setSelected(false);
            offlineLayout.setSelected(false);
            googleLayout.setSelected(false);
            streetLayout.setSelected(false);
        } else if (m_selMapType == 1) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(true);
            offlineLayout.setSelected(false);
            googleLayout.setSelected(false);
            streetLayout.setSelected(false);
        } else if (m_selMapType == 4) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            offlineLayout.setSelected(true);
            googleLayout.setSelected(false);
            streetLayout.setSelected(false);
        } else if (m_selMapType == 6) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            offlineLayout.setSelected(false);
            googleLayout.setSelected(true);
            streetLayout.setSelected(false);
        } else if (m_selMapType == MapTypeConstant.GOOGLE_STREET) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            offlineLayout.setSelected(false);
            googleLayout.setSelected(false);
            streetLayout.setSelected(true);
        }
        if (isShowSatellite) {
            satelliteSwitch.setImageResource(R.drawable.toggle_on);
        } else {
            satelliteSwitch.setImageResource(R.drawable.toggle_off);
        }
        satelliteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state. Turning on calls MapUtil.showWp for the current area's
                // county code when one is known, otherwise only the icon changes; turning off
                // calls hideWp. Failures show strErr.
                isShowSatellite = !isShowSatellite;

                if (isShowSatellite) {
                    if (app.getCurAreaEntity() != null && app.getCurAreaEntity().countyCode != null) {
                        if (!MapUtil.showWp(app.getCurAreaEntity().countyCode, m_MapView, app, strErr)) {
                            ToastUtil.showMsg(context, strErr.toString());
                        }
                    }
                    satelliteSwitch.setImageResource(R.drawable.toggle_on);
                } else {
                    if (!MapUtil.hideWp(m_MapView, strErr)) {
                        ToastUtil.showMsg(context, strErr.toString());
                    }
                    satelliteSwitch.setImageResource(R.drawable.toggle_off);
                }
            }
        });
        vectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorLayout.setSelected(true);
                imageLayout.setSelected(false);
                offlineLayout.setSelected(false);
                googleLayout.setSelected(false);
                streetLayout.setSelected(false);
                showOnlineMapVec();
                popupWindow.dismiss();
            }
        });
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorLayout.setSelected(false);
                imageLayout.setSelected(true);
                offlineLayout.setSelected(false);
                googleLayout.setSelected(false);
                streetLayout.setSelected(false);
                showOnlineMapImg();
                popupWindow.dismiss();
            }
        });
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorLayout.setSelected(false);
                imageLayout.setSelected(false);
                offlineLayout.setSelected(true);
                googleLayout.setSelected(false);
                streetLayout.setSelected(false);
                showTdtOfflineMapImg();
                popupWindow.dismiss();
            }
        });
        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(context, "该功能暂停使用！");
            }
        });
        streetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorLayout.setSelected(false);
                imageLayout.setSelected(false);
                offlineLayout.setSelected(false);
                googleLayout.setSelected(false);
                streetLayout.setSelected(true);
                showGoogleMapStreet();
                popupWindow.dismiss();
            }
        });

        // 任务图层
        TextView choseLayerTv = (TextView) contentView.findViewById(R.id.task_layer_more);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.task_layer_recycler);
        choseLayerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TaskLayerChoseActivity.class);
                context.startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // A new adapter is made each time the panel opens, with the layers loaded so far.
        // refreshTaskLayer and taskLayerReciverRefresh feed whichever adapter was made last.
        taskLayerAdapter = new TaskLayerAdapter();
        recyclerView.setAdapter(taskLayerAdapter);
        taskLayerAdapter.setDataList(taskLayerBeen);

        // 兴趣点
        TextView addInterestHintTv = (TextView) contentView.findViewById(R.id.add_new_interest);
        final LinearLayout intPointLayerLl = (LinearLayout) contentView.findViewById(R.id.intpoint_layer_ll);
        TextView intPointNumTv = (TextView) contentView.findViewById(R.id.intpoint_num_tv);
        final TextView intPointStatuTv = (TextView) contentView.findViewById(R.id.intpoint_layer_statu_tv);
        RecyclerView allIntPontsRecy = (RecyclerView) contentView.findViewById(R.id.all_intpoints_recycler);
        ExpandableListView allIntPointsEspListV = (ExpandableListView) contentView.findViewById(R.id.all_intpoints_expand);
        LinearLayout addIntPointLL = (LinearLayout) contentView.findViewById(R.id.add_new_interest_point);
        final ImageView intPointImg = (ImageView) contentView.findViewById(R.id.intpoint_off_on_img);
        final EditText et_lon_du = (EditText) contentView.findViewById(R.id.lon_du);
        final EditText et_lon_fen = (EditText) contentView.findViewById(R.id.lon_fen);
        final EditText et_lon_miao = (EditText) contentView.findViewById(R.id.lon_miao);
        final EditText et_lat_du = (EditText) contentView.findViewById(R.id.lat_du);
        final EditText et_lat_fen = (EditText) contentView.findViewById(R.id.lat_fen);
        final EditText et_lat_miao = (EditText) contentView.findViewById(R.id.lat_miao);
        TextView locationTv = (TextView) contentView.findViewById(R.id.loction_tv);

        et_lon_du.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Parses the whole field as an int; empty or non-numeric text throws and is only
                // logged. Above 180 the last two characters are dropped, e.g. 181 becomes 1, and
                // setText runs this listener again with the shorter text.
                try {
                    et_lon_fen.setHint("00");
                    et_lon_miao.setHint("00");
                    int num = Integer.valueOf(s.toString());
                    et_lon_du.setSelection(s.toString().length());
                    if (num > 180) {
                        et_lon_du.setText(s.toString().substring(0, s.toString().length() - 2));
                        Toast.makeText(context, "输入数值超过最大值！", Toast.LENGTH_SHORT).show();
                    } else if (num < 0) {
                        Toast.makeText(context, "输入数值超过最小值！", Toast.LENGTH_SHORT).show();
                    }
                    // A three-digit value moves focus on to the minutes field.
                    if (num > 99) {
                        showSoftInputFromWindow(activity, et_lon_fen);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        et_lon_fen.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int num = Integer.valueOf(s.toString());
                    et_lon_fen.setSelection(s.toString().length());
                    // Minutes above 60 lose two characters, e.g. 75 becomes empty; a two-digit
                    // value above 9 moves focus to the seconds field.
                    if (num > 60) {
                        et_lon_fen.setText(s.toString().substring(0, s.toString().length() - 2));
                        Toast.makeText(context, "输入数值超过最大值！", Toast.LENGTH_SHORT).show();
                    } else if (num < 0) {
                        Toast.makeText(context, "输入数值超过最小值！", Toast.LENGTH_SHORT).show();
                    }
                    if (num > 9) {
                        showSoftInputFromWindow(activity, et_lon_miao);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        et_lon_miao.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int num = Integer.valueOf(s.toString());
                    et_lon_miao.setSelection(s.toString().length());
                    // Seconds above 60 lose two characters; there is no next field to move to.
                    if (num > 60) {
                        et_lon_miao.setText(s.toString().substring(0, s.toString().length() - 2));
                        Toast.makeText(context, "输入数值超过最大值！", Toast.LENGTH_SHORT).show();
                    } else if (num < 0) {
                        Toast.makeText(context, "输入数值超过最小值！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        et_lat_du.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    et_lat_fen.setHint("00");
                    et_lat_miao.setHint("00");
                    int num = Integer.valueOf(s.toString());
                    et_lat_du.setSelection(s.toString().length());
                    // Latitude degrees above 90 lose two characters, e.g. 95 becomes empty;
                    // otherwise a two-digit value moves focus to the minutes field.
                    if (num > 90) {
                        et_lat_du.setText(s.toString().substring(0, s.toString().length() - 2));
                        Toast.makeText(context, "输入数值超过最大值！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (num < 0) {
                            Toast.makeText(context, "输入数值超过最小值！", Toast.LENGTH_SHORT).show();
                        }
                        if (num > 9) {
                            showSoftInputFromWindow(activity, et_lat_fen);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        et_lat_fen.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int num = Integer.valueOf(s.toString());
                    et_lat_fen.setSelection(s.toString().length());
                    // Same rules as the longitude minutes, moving on to the latitude seconds.
                    if (num > 60) {
                        et_lat_fen.setText(s.toString().substring(0, s.toString().length() - 2));
                        Toast.makeText(context, "输入数值超过最大值！", Toast.LENGTH_SHORT).show();
                    } else if (num < 0) {
                        Toast.makeText(context, "输入数值超过最小值！", Toast.LENGTH_SHORT).show();
                    }
                    if (num > 9) {
                        showSoftInputFromWindow(activity, et_lat_miao);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        et_lat_miao.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int num = Integer.valueOf(s.toString());
                    et_lat_miao.setSelection(s.toString().length());
                    if (num > 60) {
                        et_lat_miao.setText(s.toString().substring(0, s.toString().length() - 2));
                        Toast.makeText(context, "输入数值超过最大值！", Toast.LENGTH_SHORT).show();
                    } else if (num < 0) {
                        Toast.makeText(context, "输入数值超过最小值！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        locationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts degrees, minutes and seconds to decimal degrees as degrees + minutes/60
                // + seconds/3600, e.g. 29, 30, 36 give 29.51. A part that is empty or zero is
                // skipped, and when degrees and minutes are both empty or zero the seconds field
                // is required; latitude is checked before longitude.
                try {
                    double longitude = 0;
                    double latitue = 0;
                    if (et_lat_du.getText() == null || et_lat_du.getText().toString().equals("") || Double.valueOf(et_lat_du.getText().toString()) == 0) { // 度 为空
                        if (et_lat_fen.getText() == null || et_lat_fen.getText().toString().equals("") || Double.valueOf(et_lat_fen.getText().toString()) == 0) { // 分 为空，只看秒
                            // Here only the seconds can carry a value, so an empty seconds field
                            // stops with a toast.
                            if (et_lat_miao.getText() == null || et_lat_miao.getText().toString().equals("")) {
                                Toast.makeText(context, "请输入纬度！", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                latitue += Double.valueOf(et_lat_miao.getText().toString()) / 3600;
                            }
                        } else { // 分 不为空
                            latitue += Double.valueOf(et_lat_fen.getText().toString()) / 60;
                            if (et_lat_miao.getText() != null && !et_lat_miao.getText().toString().equals("")) {
                                latitue += Double.valueOf(et_lat_miao.getText().toString()) / 3600;
                            }
                        }
                    } else { // 度 不为空
                        latitue += Double.valueOf(et_lat_du.getText().toString());
                        if (et_lat_fen.getText() == null || et_lat_fen.getText().toString().equals("") || Double.valueOf(et_lat_fen.getText().toString()) == 0) { // 分 为空，秒是否不为空
                            if (et_lat_miao.getText() != null && !et_lat_miao.getText().toString().equals("")) {
                                latitue += Double.valueOf(et_lat_miao.getText().toString()) / 3600;
                            }
                        } else { // 分 不为空
                            latitue += Double.valueOf(et_lat_fen.getText().toString()) / 60;
                            if (et_lat_miao.getText() != null && !et_lat_miao.getText().toString().equals("")) {
                                latitue += Double.valueOf(et_lat_miao.getText().toString()) / 3600;
                            }
                        }
                    }

                    if (et_lon_du.getText() == null || et_lon_du.getText().toString().equals("") || Double.valueOf(et_lon_du.getText().toString()) == 0) { // 度 为空
                        if (et_lon_fen.getText() == null || et_lon_fen.getText().toString().equals("") || Double.valueOf(et_lon_fen.getText().toString()) == 0) { // 分 为空，只看秒
                            if (et_lon_miao.getText() == null || et_lon_miao.getText().toString().equals("")) {
                                Toast.makeText(context, "请输入经度！", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                longitude += Double.valueOf(et_lon_miao.getText().toString()) / 3600;
                            }
                        } else { // 分 不为空
                            longitude += Double.valueOf(et_lon_fen.getText().toString()) / 60;
                            if (et_lon_miao.getText() != null && !et_lon_miao.getText().toString().equals("")) {
                                longitude += Double.valueOf(et_lon_miao.getText().toString()) / 3600;
                            }
                        }
                    } else { // 度 不为空
                        longitude += Double.valueOf(et_lon_du.getText().toString());
                        if (et_lon_fen.getText() == null || et_lon_fen.getText().toString().equals("") || Double.valueOf(et_lon_fen.getText().toString()) == 0) { // 分 为空，秒是否不为空
                            if (et_lon_miao.getText() != null && !et_lon_miao.getText().toString().equals("")) {
                                longitude += Double.valueOf(et_lon_miao.getText().toString()) / 3600;
                            }
                        } else { // 分 不为空
                            longitude += Double.valueOf(et_lon_fen.getText().toString()) / 60;
                            if (et_lon_miao.getText() != null && !et_lon_miao.getText().toString().equals("")) {
                                longitude += Double.valueOf(et_lon_miao.getText().toString()) / 3600;
                            }
                        }
                    }
                    // The result is used as WGS84 longitude and latitude for the focus; a parse
                    // error lands in the catch and its message is shown.
                    MapPos mapPos = new MapPos(longitude, latitue);
                    m_MapView.setFocusPos(m_proj.fromWgs84(mapPos), 0.1f);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Row selection and the toggle icon start from the current layer state.
        intPointLayerLl.setSelected(isShowIntPointsLayer);
        if (isShowIntPointsLayer) {
            intPointImg.setImageResource(R.drawable.toggle_on);
        } else {
            intPointImg.setImageResource(R.drawable.toggle_off);
        }
        intPointImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image toggle flips the layer and the row selection too; the status text is
                // set when the panel opens and by the row click.
                isShowIntPointsLayer = !isShowIntPointsLayer;
                if (isShowIntPointsLayer) {
                    intPointImg.setImageResource(R.drawable.toggle_on);
                } else {
                    intPointImg.setImageResource(R.drawable.toggle_off);
                }
                m_layerIntPoints.setVisible(isShowIntPointsLayer);
                intPointLayerLl.setSelected(isShowIntPointsLayer);
            }
        });
        // 收藏点图层展示
        m_layerIntPoints.setVisible(isShowIntPointsLayer);
        if (isShowIntPointsLayer) {
            intPointStatuTv.setText(Html.fromHtml("<font color=\"#2f86fa\">我的收藏点图层</font><font color=\"#24ff00\">已开启</font>"));
        } else {
            intPointStatuTv.setText(Html.fromHtml("<font color=\"#2f86fa\">我的收藏点图层</font><font color=\"#e60012\">已关闭</font>"));
        }
        addInterestHintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加兴趣点
                popupWindow.dismiss();
                if (activity.pageManager.getTopEntry() != null)
                    activity.pageManager.getTopEntry().hiddenLayout();
                ((MainActivity) context).pageManager.getNewInterest().showLayout();
            }
        });
        intPointLayerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row click flips its own selection and drives the layer, the status text and
                // the icon from it.
                intPointLayerLl.setSelected(!intPointLayerLl.isSelected());

                if (intPointLayerLl.isSelected()) {
                    isShowIntPointsLayer = true;
                    m_layerIntPoints.setVisible(true);
                    intPointStatuTv.setText(Html.fromHtml("<font color=\"#2f86fa\">我的收藏点图层</font><font color=\"#24ff00\">已开启</font>"));
                } else {
                    isShowIntPointsLayer = false;
                    m_layerIntPoints.setVisible(false);
                    intPointStatuTv.setText(Html.fromHtml("<font color=\"#2f86fa\">我的收藏点图层</font><font color=\"#e60012\">已关闭</font>"));
                }
                if (isShowIntPointsLayer) {
                    intPointImg.setImageResource(R.drawable.toggle_on);
                } else {
                    intPointImg.setImageResource(R.drawable.toggle_off);
                }
            }
        });

        // Local buffer, so errors from these two reads are not mixed into the shared one.
        StringBuffer strErr = new StringBuffer();
        // Reassigns the shared allInterest; a failed read leaves an empty list and a toast, and
        // the default group goes in at index 0 when its points load.
        allInterest = InterestDbManager.getInstance(context).getAllGroups(strErr);
        if (allInterest == null) {
            Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
            allInterest = new ArrayList<>();
        }
        List<InterestBean.InterestPointBean> defaultPoints = InterestDbManager.getInstance(context).getDefaultPoints(strErr);
        if (defaultPoints == null) {
            Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
        } else {
            InterestBean defaultBean = new InterestBean();
            defaultBean.setGroupName("默认组");
            defaultBean.setIntPoints(defaultPoints);
            allInterest.add(0, defaultBean);
        }
        // Counts points across groups, skipping groups without a list, e.g. a default group of 2
        // and groups of 3 and 5 show 10.
        int allIntPointsCount = 0;
        for (InterestBean interestBean : allInterest) {
            if (interestBean.getIntPoints() == null) continue;
            allIntPointsCount += interestBean.getIntPoints().size();
        }
        intPointNumTv.setText("共" + allIntPointsCount + "个收藏点");
        // Fully qualified because a different InterestPointAdapter class is imported for the list
        // below.
        allIntPointsEspListV.setAdapter(new com.garralin.cloudquery_cqhxjs.interestpoint.adapter.InterestPointAdapter(context, allInterest));


        allIntPontsRecy.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // A fresh adapter each time the panel opens; deleting a point goes to delInterestPointNet,
        // and a tap closes the panel and opens the point.
        adapter = new InterestPointAdapter(context);
        allIntPontsRecy.setAdapter(adapter);
        adapter.setListener(new InterestPointAdapter.ItemListener() {
            @Override
            public void onDelete(InterestBean.InterestPointBean pointBean) {
                delInterestPointNet(pointBean);
            }

            @Override
            public void onItemClick(InterestBean.InterestPointBean pointBean) {
                if (activity.pageManager.getTopEntry() != null)
                    activity.pageManager.getTopEntry().hiddenLayout();
                popupWindow.dismiss();
                ((MainActivity) context).pageManager.getInterestDetail().showPoint(pointBean);
            }
        });

        InterestBean currentIntBean = null;
        // The list shows the points of the first group named 默认组, which is the one inserted at
        // index 0 when the default points loaded.
        for (InterestBean intBean : allInterest) {
            if (intBean.getGroupName().equals("默认组")) {
                currentIntBean = intBean;
                break;
            }
        }
        if (currentIntBean != null)
            adapter.setDataList(currentIntBean.getIntPoints());


        allIntPointsEspListV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (((MainActivity) context).pageManager.getPoiResult().isVisible())
                    ((MainActivity) context).pageManager.getPoiResult().hiddenLayout();
                popupWindow.dismiss();
                // Indexes allInterest with the positions the expandable adapter reports, which
                // lines up because that adapter was built on this same list.
                InterestBean.InterestPointBean childBean = allInterest.get(groupPosition).getIntPoints().get(childPosition);
                ((MainActivity) context).pageManager.getInterestDetail().showPoint(childBean);
                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });
    }

    public void refreshIntpointsOnMapLayer() {
        // Rebuilds the interest layer from the database: a failed group read shows a toast, and
        // the default group is put at index 0 when its points load.
        allInterest = InterestDbManager.getInstance(context).getAllGroups(strErr);
        if (allInterest == null) {
            Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
        }

        List<InterestBean.InterestPointBean> defaultPoints = InterestDbManager.getInstance(context).getDefaultPoints(strErr);
        if (defaultPoints == null) {
            Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
        } else {
            if (allInterest == null) {
                allInterest = new ArrayList<>();
            }
            InterestBean defaultBean = new InterestBean();
            defaultBean.setGroupName("默认组");
            defaultBean.setIntPoints(defaultPoints);
            allInterest.add(0, defaultBean);
        }

        // The source is cleared before the points are added again, so a refresh does not double
        // them.
        m_intpoints.clear();

        if (allInterest != null)
            for (InterestBean bean : allInterest) {
                if (bean.getIntPoints() == null) continue;
                for (InterestBean.InterestPointBean pointBean : bean.getIntPoints()) {
                    // With GCJ-02 on, coordinates are converted from WGS84 first; otherwise the
                    // MapPos is built from the stored values directly. Each Point keeps its point
                    // id as "id" metadata for the tap lookup in initLayers.
                    if (app.is_gcj02) {
                        MapPos mapPos = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(pointBean.getLon(), pointBean.getLat()));
                        Point point = new Point(mapPos, getPointBuilder(pointBean.getDrawbleIndex()).buildStyle());
                        point.setMetaDataElement("id", new Variant(pointBean.getPointId()));
                        m_intpoints.add(point);
                    } else {
                        MapPos mapPos = m_proj.fromWgs84(new MapPos(pointBean.getLat(), pointBean.getLon()));
                        Point point = new Point(mapPos, getPointBuilder(pointBean.getDrawbleIndex()).buildStyle());
                        point.setMetaDataElement("id", new Variant(pointBean.getPointId()));
                        m_intpoints.add(point);
                    }
                }
            }
    }

    private PointStyleBuilder getPointBuilder(int drawIndex) {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        // The icon bitmap is decoded from resources for every point and drawn at size 14.
        pointStyleBuilder.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(context.getResources(), Common.getNormalDrawFromDrawIndex(drawIndex))));
        pointStyleBuilder.setSize(14.0f);
        return pointStyleBuilder;
    }


    /**
     * Focuses the field and asks the activity window to keep the soft keyboard visible.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Returns true when storage write permission is not granted, after opening a dialog whose
     * positive button leads to the app settings; callers continue only on false.
     */
    private boolean isSetPermission() {
        boolean result = false;
        if (!Boolean.valueOf(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            result = true;
            MessageDialog2 dia = new MessageDialog2(context, null, "App需要您的手机存储权限来创建根目录\n否则无法正常运行,是否授权？", 2);
            dia.setButtonTexts("退出", "去授权");
            dia.setListener(new MessageDialog2.OnMessageListener() {

                @Override
                public void onPositive(MessageDialog2 dlg) {
                    dlg.dismiss();
                    PermissionUtils.startAndroidSettings(context);
                }

                @Override
                public void onNegative(MessageDialog2 dlg) {
                    dlg.dismiss();

                }
            });
            dia.setCanceledOnTouchOutside(false);
            dia.show();
            dia.setSize(Double.valueOf(0.9), Double.valueOf(0.23));
        }
        return result;
    }

    /**
     * Same contract as isSetPermission, for fine location.
     */
    private boolean isSetLocatePermission() {
        boolean result = false;
        if (!Boolean.valueOf(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            result = true;
            MessageDialog2 dia = new MessageDialog2(context, null, "App需要您的手机定位权限来进行定位\n否则无法正常运行,是否授权？", 2);
            dia.setButtonTexts("退出", "去授权");
            dia.setListener(new MessageDialog2.OnMessageListener() {

                @Override
                public void onPositive(MessageDialog2 dlg) {
                    dlg.dismiss();
                    PermissionUtils.startAndroidSettings(context);
                }

                @Override
                public void onNegative(MessageDialog2 dlg) {
                    dlg.dismiss();
                }
            });
            dia.setCanceledOnTouchOutside(false);
            dia.show();
            dia.setSize(Double.valueOf(0.9), Double.valueOf(0.23));
        }
        return result;
    }

    /**
     * Returns true, after opening the profile dialog, when the saved name or phone is blank after
     * trimming. The dialog's flags use the untrimmed values, so a name of two spaces opens it with
     * the name flag false.
     */
    private boolean checkRnameAndPhone() {
        String rname = (String) SharedPrefrencesUtil.getData(context, "user", "rname", "");
        String phone_num = (String) SharedPrefrencesUtil.getData(context, "user", "phone_num", "");
        if (TextUtils.isEmpty(rname.trim()) || TextUtils.isEmpty(phone_num.trim())) {
            // 弹出修改真实姓名和手机号码的对话框
            ChangeInfoDialog dialog = new ChangeInfoDialog(context, app, TextUtils.isEmpty(rname), TextUtils.isEmpty(phone_num));
            // Closing the dialog hides the keyboard from the activity window.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    View viewFocus = ((Activity) context).getWindow().getDecorView();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }
            });
            dialog.setWidthRatio(0.85);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Splits the comma list into one push tag per item, e.g. "a,b" gives two tags; the current
     * time in milliseconds goes as the request's serial text, and the result code is only logged.
     * Empty input returns at once.
     */
    private void setGetuiPushTag(String tagStr) {
        if (TextUtils.isEmpty(tagStr)) {
            return;
        }
        Log.i("getui", "setGetuiPushTag: " + tagStr);
        String[] tagNames = tagStr.split(",");
        Tag[] tags = new Tag[tagNames.length];
        for (int i = 0; i < tagNames.length; i++) {
            Tag tag = new Tag();
            tag.setName(tagNames[i]);
            tags[i] = tag;
        }
        int result = PushManager.getInstance().setTag(context, tags, "" + System.currentTimeMillis());
        Log.i("getui", "setGetuiPushTag result: " + result);
    }

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    public void toSnapCamera() {
        JoinPoint makeJP = Factory.makeJP(toSnapCameraStaticPart, this, this);
        ProceedingJoinPoint linkClosureAndJoinPoint = new MapMgrAdviceClosureToSnapCamera(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
        PermissionAspect.aspectOf().aProceedingJoinPoint(linkClosureAndJoinPoint, permissionOf("toSnapCamera"));
    }

    /**
     * Forwards to toSnapCameraBody on the given MapMgr; the join point argument is not used.
     */
    static final void toSnapCamera_aroundBody2(MapMgr mapMgr, JoinPoint joinPoint) {
        mapMgr.toSnapCameraBody();
    }

    /**
     * A fine location permission that is not granted is requested but does not stop the flow. The
     * camera test is true only when CAMERA is granted, so a denied camera gives a toast and a
     * granted one continues to getAudioPermission.
     */
    private void toSnapCameraBody() {
        if (!Boolean.valueOf(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            ((MainActivity) context).requestFineLocation();
        }
        if (!Boolean.valueOf(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ? false : true)) {
            ToastUtil.showMsg(context, "请在设置中打开拍照权限，否则该功能无法使用！");
        } else
            getAudioPermission();
    }

    /**
     * Marked for request code 122, the camera request of toSnapCamera.
     */
    @PermissionCancel(rquestCode = 122)
    public void testCancel() {
        Toast.makeText(context, "权限被拒绝,无法使用该功能", Toast.LENGTH_SHORT).show();
    }

    /**
     * Marked as the handler for a denied request, with no request code given.
     */
    @PermissionDenied
    public void testDenied() {
        Toast.makeText(context, "权限被拒绝（用户勾选了，不再提醒）", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same routing as toSnapCamera, for request 12 and RECORD_AUDIO; getAudioPermissionBody does
     * the work.
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() {
        JoinPoint makeJP = Factory.makeJP(getAudioPermissionStaticPart, this, this);
        ProceedingJoinPoint linkClosureAndJoinPoint = new MapMgrAdviceClosureGetAudioPermission(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
        PermissionAspect.aspectOf().aProceedingJoinPoint(linkClosureAndJoinPoint, permissionOf("getAudioPermission"));
    }

    /**
     * Static join point descriptions, built once in the static block below and reused on every
     * call.
     */
    private static JoinPoint.StaticPart getAudioPermissionStaticPart;
    private static JoinPoint.StaticPart toSnapCameraStaticPart;

    static {
        // Builds the two static join points once when the class loads.
        Factory factory = new Factory("MapMgr.java", MapMgr.class);
        getAudioPermissionStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "getAudioPermission", "com.garralin.cloudquery_cqhxjs.mgr.MapMgr", "", "", "", "void"), 3261);
        toSnapCameraStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "toSnapCamera", "com.garralin.cloudquery_cqhxjs.mgr.MapMgr", "", "", "", "void"), 3236);
    }

    /** The @Permission annotation of one of this class's methods without parameters. */
    private static Permission permissionOf(String methodName) {
        try {
            // Looks up a parameterless method by name; a wrong name throws IllegalStateException
            // wrapping the NoSuchMethodException.
            return MapMgr.class.getDeclaredMethod(methodName).getAnnotation(Permission.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    static final void getAudioPermission_aroundBody0(MapMgr mapMgr, JoinPoint joinPoint) {
        mapMgr.getAudioPermissionBody();
    }

    /**
     * Closes open POI, interest and cloud service pages in the same order as addNewCloudQuery,
     * then starts the camera for result 71, passing 71 again as the request_code extra along with
     * from_tag 1 and the current map type.
     */
    private void getAudioPermissionBody() {
        if (((MainActivity) context).pageManager.getPoiResult().isPoiDetailShown())
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
        if (((MainActivity) context).pageManager.getPoiResult().isVisible()) {
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();
        }
        if (((MainActivity) context).pageManager.getPoiSearch().isLayoutInStack())
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();

        if (((MainActivity) context).pageManager.getInterestDetail().isLayoutInStack())
            ((MainActivity) context).pageManager.getInterestDetail().backBtnClick();

        if (((MainActivity) context).pageManager.getCloudServiceDetail().isLayoutInStack())
            ((MainActivity) context).pageManager.getCloudServiceDetail().backBtnClick();

        Intent intent = new Intent(context, SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("isRecordMode", false);
        intent.putExtra("from_tag", 1);
        intent.putExtra("map_type", m_selMapType);
        intent.putExtra("request_code", 71);
        ((Activity) context).startActivityForResult(intent, 71);
    }

    /**
     * Marked for request code 12, the audio request.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {

        ToastUtil.showMsg(context, "请打开该权限,否则无法进行录制视频!");
    }

    private void locateDialog() {
        // Shown only for an activity that is not finishing; the check is repeated just before
        // show().
        if ((context instanceof Activity && !((Activity) context).isFinishing())) {
            final MessageDialog2 dia = new MessageDialog2(context, null, "暂未定位到您的位置!\n请在开阔处重新定位或打开\n【室内定位】模式", 4);
            dia.setHighlight("【室内定位】模式");
            dia.setListener(new MessageDialog2.OnMessageListener() {
                @Override
                public void onPositive(MessageDialog2 dlg) {
                    // Turning on indoor location stores isLocByCell, reloads it into
                    // Common.IS_LOCATE_BY_CELL and retries setLocate(0), so a further failure
                    // gives a toast rather than this dialog.
                    dia.dismiss();
                    SharedPrefrencesUtil.saveData(context, "user", "isLocByCell", true);
                    Common.IS_LOCATE_BY_CELL = (boolean) SharedPrefrencesUtil.getData(context, "user", "isLocByCell", false);
                    setLocate(0);
                }

                @Override
                public void onNegative(MessageDialog2 dlg) {
                    dlg.dismiss();
                }
            });
            dia.setButtonTexts("忽略", "开启室内定位");
            if (((context instanceof Activity && !((Activity) context).isFinishing())))
                dia.show();
            dia.setSize(Double.valueOf(0.87), Double.valueOf(0.27));
        }
    }


    private class OfflineMapChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the offline layers from a fresh scan of the map folder; they are visible
            // only while type 4 is selected.
            removeOffline();
            initOfflineMap();
            if (m_selMapType == 4) {
                if (m_layerTdtOffline != null) {
                    m_layerTdtOffline.setVisible(true);
                }
                if (m_layerTdtOfflineLabel != null) {
                    m_layerTdtOfflineLabel.setVisible(true);
                }
            }
        }
    }

    public void showZcqy(String s) {
        // Hidden first; a non-empty value stores showWho and shows the button, with the icon
        // chosen for "smzq" or "zcqy". An empty value leaves it hidden and keeps the previous
        // showWho.
        map_assets.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(s)) {
            showWho = s;
            map_assets.setVisibility(View.VISIBLE);
            if ("smzq".equals(s)) {
                map_assets.setImageResource(R.drawable.cycle_all_icon_translucent);
            } else if ("zcqy".equals(s)) {
                map_assets.setImageResource(R.drawable.assets_all_icon_translucent);
            }
        }
    }

    public void taskLayerReciverRefresh(String layerName) {
        // Removes the task layer named layerName. The search runs to the end of the list, so with
        // duplicates the last match is removed.
        if (layerName != null && taskLayerBeen != null) {
            TaskLayerBean removedBean = null;
            boolean isFound = false;
            for (TaskLayerBean bean : taskLayerBeen) {
                if (bean.getTaskLayerName().equals(layerName)) {
                    isFound = true;
                    removedBean = bean;
                }
            }
            if (isFound && removedBean != null) {
                // Only open layers are taken off the map; a closed bean's layers are left as they
                // are.
                if (removedBean.isOpen()) {
                    m_MapView.getLayers().remove(removedBean.getTextLayer());
                    m_MapView.getLayers().remove(removedBean.getVectorLayer());
                    m_MapView.getLayers().remove(removedBean.getLineLayer());
                }
                taskLayerBeen.remove(removedBean);
                // If the removed layer was open, the first remaining bean with the same name is
                // marked open and the adapter refreshed; without such a duplicate the list is
                // simply refreshed.
                if (removedBean.isOpen() && taskLayerAdapter != null) {
                    for (int i = 0; i < taskLayerBeen.size(); i++) {
                        if (taskLayerBeen.get(i).getTaskLayerName().equals(removedBean.getTaskLayerName())) {
                            taskLayerBeen.get(i).setOpen(true);
                            break;
                        }
                    }
                    taskLayerAdapter.setDataList(taskLayerBeen);
                }
            }
        }
    }

    private void refreshDataSource() {
        // Re-centres on the saved spot in the new coordinate system: centerPos, captured when
        // entering 6 or GOOGLE_STREET, goes through gps84ToGcj02, and centerPosG, captured when
        // leaving them, through gcj02ToGps84, both without animation.
        if (centerPos != null) {
            m_MapView.setFocusPos(m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(centerPos)), 0f);
        }
        if (centerPosG != null) {
            m_MapView.setFocusPos(m_proj.fromWgs84(GCJ02Util.gcj02ToGps84(centerPosG)), 0f);
        }
        // The location marker and interest points are redrawn for the new base map.
        if (myLocationOverlay != null) {
            myLocationOverlay.refresh();
        }
        refreshIntpointsOnMapLayer();
        if (taskLayerBeen != null) {
            // Iterates over a copy because the loop removes from taskLayerBeen; afterwards the
            // list is empty and every open bean's layers are off the map.
            for (TaskLayerBean bean : new ArrayList<>(taskLayerBeen)) {
                if (bean.isOpen()) {
                    m_MapView.getLayers().remove(bean.getTextLayer());
                    m_MapView.getLayers().remove(bean.getVectorLayer());
                    m_MapView.getLayers().remove(bean.getLineLayer());
                }
                taskLayerBeen.remove(bean);
                if (bean.isOpen()) {
                    if (taskLayerAdapter != null) {
                        for (int i = 0; i < taskLayerBeen.size(); i++) {
                            if (taskLayerBeen.get(i).getTaskLayerName().equals(bean.getTaskLayerName())) {
                                taskLayerBeen.get(i).setOpen(true);
                                break;
                            }
                        }
                        taskLayerAdapter.setDataList(taskLayerBeen);
                    }
                }
            }
        }

        // Then closes the POI detail, result and search pages.
        if (((MainActivity) context).pageManager.getPoiResult().hasPoiDetail()) {
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
        }
        if (((MainActivity) context).pageManager.getPoiResult().isVisible()) {
            ((MainActivity) context).pageManager.getPoiResult().backBtnClick();
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();
        }
        if (((MainActivity) context).pageManager.getPoiSearch().isLayoutInStack())
            ((MainActivity) context).pageManager.getPoiSearch().backBtnClick();
    }

    private void delInterestPointNet(final InterestBean.InterestPointBean pointBean) {
        // Uses the shared progress dialog with its message changed, so later shows by
        // refreshTaskLayer keep this text.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.show();
        // Deletes on the server with the point id as a query parameter; the response body is not
        // inspected, so any successful response leads to the local delete.
        String method = "/interestPoint/deleteInterestPoint.action?ids=" + pointBean.getPointId();
        HttpApiClient.getInstance().getText(app.getSurveyLogic().getUrlPrefix(), method)
                .compose(RxJavaUtil.<String>transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // After a local delete the change broadcast makes InterestDataChangeReceiver
                // redraw the map layer, and the point is removed from the panel list if it is
                // there.
                if (InterestDbManager.getInstance(context).deletePoint(pointBean, strErr)) {
                    Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                    context.sendBroadcast(new Intent("com.interest.data_change"));
                    if (adapter != null) {
                        List<InterestBean.InterestPointBean> dataList = adapter.getDataList();
                        if (dataList.contains(pointBean))
                            dataList.remove(pointBean);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, strErr.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // String.valueOf turns a null message into the text null.
                Toast.makeText(context, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
