/*
 * Shows one task business's parcels on the map for filtering, searching, opening, creating and
 * uploading. setData, which needs the views built by showLayout, resets the filter and calls
 * initDatas: counts are reloaded, galleries (taskJflzBeans for business "7") are filled from
 * GalleryDao, and addOverlays redraws polygons, labels and marker lines into three vector layers
 * on a background thread. A tap collects the ids stored on each hit polygon, and mHandler opens
 * the detail page or a chooser. For business "7", map drags reload only the visible area.
 * hiddenLayout and showLayoutFromStack park and restore the layers and view; destroyLayout tears
 * everything down.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.LayerTaskUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.TransUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Also acts as the click listener for the filter panel: initUI registers this instance on the
 * panel frame, its reset and ok buttons, the section headers and the option views, and onClick
 * dispatches on the view id.
 */
public class DailyTaskTbMapMgr extends BaseLayout implements View.OnClickListener {
    private View topView;
    private View backView;
    private TextView tv_title;
    private View view_title_right;
    private TextView tv_title_right;
    private ImageView iv_title_right;

    private GwEditText et_searchkey;
    private TextView tv_search;

    private View iv_layer_style;
    private View view_filter_dc_state;
    private ImageView iv_locate_center;
    private View view_all;
    private TextView tv_all_num;
    private View view_wdc;
    private TextView tv_wdc_num;

    private View view_filter_dczf;
    private View view_dczf_all;
    private TextView tv_dczf_num_all;
    private View view_dczf_xf;
    private TextView tv_dczf_num_xf;
    private View view_dczf_my;
    private TextView tv_dczf_num_my;
    private View view_dczf_divider;

    //filter
    private View task_tb_filter;
    private ImageView iv_filter;
    private TextView tv_filter;
    private FrameLayout filterFrame;
    private TextView reset;
    private TextView ok;

    //filter  dczf 筛选内容
    private View ly_filter_dczf;

    //项目来源
    private View ly_title_dczf_sjly;
    private ImageView iv_level_dczf_sjly;
    private View ly_content_dczf_sjly;
    private TextView tv_dczf_wyxz;
    private TextView tv_dczf_nyxf;
    private TextView tv_dczf_wyxs;

    //调查状态
    private View ly_title_dczf_status_dc;
    private ImageView iv_dczf_status_dc;
    private View ly_content_dczf_status_dc;
    private TextView tv_dczf_status_wdc;
    private TextView tv_dczf_status_ydc;
    private TextView tv_dczf_status_bcdc;

    //提交状态
    private View ly_title_dczf_status_tj;
    private ImageView iv_dczf_status_tj;
    private View ly_content_dczf_status_tj;
    private TextView tv_dczf_status_wtj;
    private TextView tv_dczf_status_ytj;

    /**
     * The eight selectable option views of the business "6" filter panel, filled by initUI. Their
     * trimmed label text is the filter string itself: opening the panel selects a view whose text
     * matches a string in mFilterBean, and the ok button turns the selected views back into
     * strings.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Scratch list rebuilt on each ok press in onClick: cleared, seeded with "我的" when the current
     * filters hold it, then given one entry per selected option, and finally passed to
     * mFilterBean.setFilters.
     */
    private List<String> dczfFilterStr = new ArrayList<>();

    private ImageView iv_layer;
    private ImageView gps_status_iv;
    private TextView gps_status_tv;

    private View view_add;
    private TextView tv_add;

    private View view_upload;
    private View view_new_msg;

    private TextView tv_submit;

    private ViewGroup mDailyTaskTbMapLayout;

    /**
     * The business being shown, set by setData and cleared by destroyLayout; its id string ("1" to
     * "7", or "-7") selects the loading, drawing, creation and detail branches throughout the
     * class.
     */
    private TaskBiz mTaskBiz;
    /**
     * Project used by business "1", which loads its galleries and counts per project; it also
     * supplies the title when the business type is not 0. For other businesses it is read only by
     * the title and the initDatas guard.
     */
    private TaskPrj mTaskPrj;

    /**
     * Filter strings shared by the tab buttons, the filter panel and the DAO queries. setData
     * replaces the bean on each call; the click handlers add and remove strings such as "未调查",
     * "我的", "内业web端下发", "图斑" and "房屋", and getTaskData passes it to every query except the
     * business "1" one.
     */
    private FilterBean mFilterBean;

    /**
     * State passed to loadGalleries for business "1"; getTaskData resets it to null on each run
     * and then sets stateList.get(1) when the 未调查 tab is selected.
     */
    private TaskState currentTaskState;
    /**
     * Built by initStateData with exactly two entries: index 0 is state 9 "全部", index 1 is state
     * 0. getTaskData depends on index 1 existing; destroyLayout sets the list to null and the next
     * initUI recreates it.
     */
    private List<TaskState> stateList = new ArrayList<>();

    /**
     * Taken from MainActivity in the constructor; every WGS84 position is converted with fromWgs84
     * before drawing, and screen points read from the map are converted back with toWgs84.
     */
    private Projection mProj = null;// 地图的矢量投影
    /**
     * One data source per layer: polygons, parcel labels, and the short marker lines used when too
     * many business "7" items are loaded. addOverlays clears and refills all three; destroyLayout
     * drops them together with their layers.
     */
    private LocalVectorDataSource m_vdsPolygon = null; // 数据源
    private LocalVectorDataSource m_vdsText = null; // 数据源
    private LocalVectorDataSource m_vdsLine = null; // 数据源
    /**
     * Layers built in initLayer over the three sources. hiddenLayout removes them from the map but
     * keeps them, showLayoutFromStack adds them back, and destroyLayout removes and nulls them.
     */
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    public VectorLayer m_layerLine = null;

    /**
     * Map focus and zoom captured by hiddenLayout and restored by showLayoutFromStack, so
     * returning from a detail page shows the same view. mCenterPos stays null until the first
     * hide, and until then nothing is restored.
     */
    private MapPos mCenterPos = null;
    private float mZoomLevel;

    /**
     * Items drawn for every business except "7", and also the lock object: addOverlays draws while
     * holding it and getTaskDataOnMoved swaps the business "7" list under it, so a moved-map
     * reload doesn't replace the lists while a redraw is reading them.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Items drawn for business "7"; each bean carries a project and a parcel, and its type decides
     * which shape, label and center are used (type 2 uses the parcel, any other type the project).
     */
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();

    /**
     * Created lazily by the add button for business "5" and reused on later presses; it blocks the
     * screen while the default project name is fetched.
     */
    private ProgressDialog mProgress;

    /**
     * Each receiver is registered once by initBroadcast and unregistered and nulled by
     * unregistBroadcast; the null checks make both calls safe to repeat.
     */
    private TaskUploadedReceiver mUploadBroadcastReceiver;
    private TaskChangeReceiver mAddBroadcastReceiver;
    private GpsStatusReceiver mGpsStatusBroadcast;
    private DczfMsgReceiver mDczfMsgBroadcastReceiver;//小红点提示

    //防止拖动地图重复加载
    private long lastRefreshTime;
    /**
     * Set by GpsStatusReceiver when a satellite update arrives; if the page is hidden it stays
     * true until showLayoutFromStack repaints the GPS view and clears it.
     */
    private boolean mGpsStatusChange;

    /**
     * Holds the business "5" name request; destroyLayout disposes it, so a result arriving after
     * the page is gone is dropped, and initUI creates a fresh container.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Newest message time fetched from the server by initDczfMsgData; while it is above 0,
     * initLocalDczfMsgData compares with it instead of the newest locally stored message.
     */
    private long lastServerDczfMsgTime;//第一次加载网络的最新消息时间

    /**
     * Ids of every polygon hit by one tap, decoded from each polygon's GRALLER_KEY metadata.
     * Filled by the polygon layer listener, read by mHandler, and cleared after a detail page
     * opens or the chooser closes.
     */
    private List<LayerTaskUtil.TaskLayerJsonBean> mClickedJsonBeans = new ArrayList<>();

    /**
     * Marks that the current gesture has already triggered a refresh. Declared volatile, so a
     * write from the map-move callback or the touch callback is visible to the other whatever
     * thread each runs on.
     */
    private volatile boolean isTouchMap = false;

    /**
     * Size threshold for business "7": with fewer than 200 loaded items each gets a polygon and a
     * label, with 200 or more each gets only a short line at its center. For example 199 items
     * draw 199 polygons, while 200 items draw 200 lines.
     */
    private int MAX_NUM = 200;//显示多边形的最大数目
    /**
     * Row cap appended to every business "7" area query as "Limit 500 offset 0", so one viewport
     * load returns at most 500 items; since that is above MAX_NUM, a full load switches the
     * drawing to lines.
     */
    private int LIMIT_NUM = 500;//拖动显示数据库最大数目

    /**
     * Error buffer shared by every DAO call in this class, including the calls made on background
     * threads; failure toasts and log lines show its whole contents.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Message code posted by the polygon layer listener once the last hit element of a tap has
     * been reported.
     */
    private static final int POLYGON_CLICK = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager. The
     * polygon listener only posts here, so opening a page or dialog happens on that thread, after
     * every hit of the tap is already in mClickedJsonBeans.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POLYGON_CLICK:
                    if (!CollectionUtil.isEmpty(mClickedJsonBeans)) {
                        // A single hit opens its detail page directly; overlapping polygons hit
                        // together go through the chooser dialog so the user picks one.
                        if (mClickedJsonBeans.size() == 1) {
                            LayerTaskUtil.TaskLayerJsonBean jsonBean = mClickedJsonBeans.get(0);
                            showTaskTbDetail(jsonBean.getBizId(), jsonBean.getPrjId(), jsonBean.getGalleryId());
                        } else {
                            chooseTaskTb();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * mProj is read once here, so the base projection must already exist on MainActivity, and
     * mContext must be a MainActivity because the class casts it everywhere.
     */
    public DailyTaskTbMapMgr(Context context, ViewGroup uiContainer, ManagerHub hub) {
        super(context, uiContainer, hub);
        mProj = ((MainActivity) mContext).getBaseProjection2();
    }

    /**
     * Lists the overlapping hits; choosing one opens its page. The dismiss listener clears the hit
     * list in every case, including a cancel, so the next tap starts from an empty list.
     */
    private void chooseTaskTb() {
        TaskTbClickSelectDialog dialog = new TaskTbClickSelectDialog(mContext, mClickedJsonBeans);
        dialog.setOnChoiceDialogListener(new TaskTbClickSelectDialog.OnChoiceDialogListener() {

            @Override
            public void choice(LayerTaskUtil.TaskLayerJsonBean jsonBean) {
                showTaskTbDetail(jsonBean.getBizId(), jsonBean.getPrjId(), jsonBean.getGalleryId());
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mClickedJsonBeans.clear();
            }
        });
        dialog.show();
        dialog.setWidth(0.85);
    }

    /**
     * Dispatch is by business id. A null bizId means a plain gallery, and "1" a 一般任务 parcel
     * (its outline carries its project's bizId); both open with a project whose bizId is "1", as
     * the 一般任务 list does. An unknown id shows nothing, but the clicked list is still cleared.
     */
    private void showTaskTbDetail(String bizId, String prjId, String galleryId) {
        // This path opens only when loadGallery succeeds and the loaded record has a non-empty id;
        // a failed load shows no message here, unlike the other branches.
        if (bizId == null || bizId.equals("1")) {
            Gallery gallery = new Gallery();
            if (GalleryDao.getInstance(mContext).loadGallery(galleryId, gallery, strErr) && !TextUtils.isEmpty(gallery.getId())) {
                TaskPrj prj = new TaskPrj();
                prj.setBizId("1");
                // Whatever page is on top is hidden first so the detail page is not shown over it;
                // every branch repeats this step before opening.
                if (((MainActivity) mContext).pageManager.isTopVisible()) {
                    ((MainActivity) mContext).pageManager.getTopEntry().hiddenLayout();
                }
                ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
            }
        } else if (bizId.equals("3")) {
            TaskXcJgPrj prj = new TaskXcJgPrj();
            TaskXcJgTb tb = new TaskXcJgTb();
            // Both the parcel and the project are looked up by prjId (galleryId is not used in
            // this branch nor in the ones for "4", "2", "5", "6" and "-7"), and both must load;
            // otherwise the shared error buffer is toasted and nothing opens.
            boolean tbLoaded = GalleryDao.getInstance(mContext).getRcxcTbByIdFromDb(prjId, tb, strErr);
            boolean prjLoaded = GalleryDao.getInstance(mContext).loadRcxcPrj(prjId, prj, strErr);
            if (tbLoaded && prjLoaded) {
                if (((MainActivity) mContext).pageManager.isTopVisible()) {
                    ((MainActivity) mContext).pageManager.getTopEntry().hiddenLayout();
                }
                ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
            } else {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("4")) {
            TaskXcJgPrj prj = new TaskXcJgPrj();
            TaskXcJgTb tb = new TaskXcJgTb();
            boolean tbLoaded = GalleryDao.getInstance(mContext).loadXmjgTbById(prjId, tb, strErr);
            boolean prjLoaded = GalleryDao.getInstance(mContext).loadXmjgPrj(prjId, prj, strErr);
            if (tbLoaded && prjLoaded) {
                if (((MainActivity) mContext).pageManager.isTopVisible()) {
                    ((MainActivity) mContext).pageManager.getTopEntry().hiddenLayout();
                }
                ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
            } else {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("2")) {
            TaskWjbsPrj prj = new TaskWjbsPrj();
            TaskWjbsTb tb = new TaskWjbsTb();
            boolean tbLoaded = GalleryDao.getInstance(mContext).getWjbsTbByIdFromDb(prjId, tb, strErr);
            boolean prjLoaded = GalleryDao.getInstance(mContext).loadWjbsPrj(prjId, prj, strErr);
            if (tbLoaded && prjLoaded) {
                if (((MainActivity) mContext).pageManager.isTopVisible()) {
                    ((MainActivity) mContext).pageManager.getTopEntry().hiddenLayout();
                }
                ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
            } else {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("5")) {
            TaskXfjbPrj prj = new TaskXfjbPrj();
            TaskXfjbTb tb = new TaskXfjbTb();
            boolean tbLoaded = GalleryDao.getInstance(mContext).loadXfjbTbById(prjId, tb, strErr);
            boolean prjLoaded = GalleryDao.getInstance(mContext).loadXfjbPrj(prjId, prj, strErr);
            if (tbLoaded && prjLoaded) {
                if (((MainActivity) mContext).pageManager.isTopVisible()) {
                    ((MainActivity) mContext).pageManager.getTopEntry().hiddenLayout();
                }
                ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
            } else {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("6")) {
            TaskDczfPrj prj = new TaskDczfPrj();
            TaskDczfTb tb = new TaskDczfTb();
            boolean tbLoaded = GalleryDao.getInstance(mContext).getDczfTbById(prjId, tb, strErr);
            boolean prjLoaded = GalleryDao.getInstance(mContext).getDczfPrjById(prjId, prj, strErr);
            if (tbLoaded && prjLoaded) {
                if (((MainActivity) mContext).pageManager.isTopVisible()) {
                    ((MainActivity) mContext).pageManager.getTopEntry().hiddenLayout();
                }
                ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
            } else {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("-7")) {
            TaskLzgdPrj prj = new TaskLzgdPrj();
            TaskLzgdTb tb = new TaskLzgdTb();
            boolean tbLoaded = GalleryDao.getInstance(mContext).loadLzgdTbMain(prjId, tb, strErr);
            boolean prjLoaded = GalleryDao.getInstance(mContext).loadLzgdPrj(prjId, prj, strErr);
            if (tbLoaded && prjLoaded) {
                if (((MainActivity) mContext).pageManager.isTopVisible()) {
                    ((MainActivity) mContext).pageManager.getTopEntry().hiddenLayout();
                }
                ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
            } else {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (bizId.equals("7")) {
            TaskJflzPrj prj = new TaskJflzPrj();
            TaskJflzFw fw = new TaskJflzFw();
            boolean fwLoaded = GalleryDao.getInstance(mContext).getJflzFwMainByPrjId(prjId, fw, strErr);
            boolean prjLoaded = GalleryDao.getInstance(mContext).getJflzPrjByPrjId(prjId, prj, strErr);
            if (fwLoaded && prjLoaded) {
                if (((MainActivity) mContext).pageManager.isTopVisible()) {
                    ((MainActivity) mContext).pageManager.getTopEntry().hiddenLayout();
                }
                // With the 房屋 tab (view_dczf_my) selected, the tapped record is loaded by
                // galleryId: a main record opens the page with the project's main record only, any
                // other opens it with the tapped record as a third argument. Other tabs open the
                // main record.
                if (view_dczf_my.isSelected()) {
                    TaskJflzFw clickedFw = new TaskJflzFw();
                    GalleryDao.getInstance(mContext.getApplicationContext()).getJflzFwById(galleryId, clickedFw, strErr);
                    if (clickedFw.ismain()) {
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, fw);
                    } else {
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, fw, clickedFw);
                    }
                } else {
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, fw);
                }
            } else {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        // Cleared on every path, including unknown ids and failed loads, so hits from this tap
        // don't carry over into the next one.
        mClickedJsonBeans.clear();
    }

    /**
     * Runs the three refresh steps in their needed order: counts first, then getTaskData fills
     * galleries or taskJflzBeans, then addOverlays draws from those lists on a background thread.
     * setData, refreshDatas, the dczf tabs, the filter ok button and both task receivers all go
     * through here.
     */
    private void initDatas() {
        if (mTaskBiz != null || mTaskPrj != null) {
            refreshNum();
            getTaskData();
            addOverlays();
        }
    }

    /**
     * For business "1" the counts come from the project via fillPrjTbNum; for the others
     * loadBizCounts fills them into mTaskBiz. A failed load is only logged, and the labels still
     * show whatever numbers the bean holds.
     */
    private void refreshNum() {
        if (!"1".equals(mTaskBiz.getId())) {
            if (!GalleryDao.getInstance(mContext).loadBizCounts(mTaskBiz, strErr)) {
                Log.e("haha", "refreshNum: " + strErr);
            }
            tv_all_num.setText("全部" + "(" + mTaskBiz.getNumAll() + ")");
            tv_wdc_num.setText("未调查" + "(" + mTaskBiz.getNumWdc() + ")");
            // "-7" and "7" show the second tab bar, so its labels are set here: "-7" reuses the
            // business counts, while "7" counts 图斑 and 房屋 records separately, e.g. 12 parcels and
            // 5 houses give 图斑(12) and 房屋(5). Business "6" sets its bar in getTaskData instead.
            if ("-7".equals(mTaskBiz.getId())) {
                tv_dczf_num_all.setText("全部" + "(" + mTaskBiz.getNumAll() + ")");
                tv_dczf_num_my.setText("我的" + "(" + mTaskBiz.getNumMyTask() + ")");
            } else if ("7".equals(mTaskBiz.getId())) {
                int tbSize = GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "图斑", strErr);
                tv_dczf_num_all.setText("图斑" + "(" + tbSize + ")");
                int fwSize = GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "房屋", strErr);
                tv_dczf_num_my.setText("房屋" + "(" + fwSize + ")");
            }
        } else {
            if (!GalleryDao.getInstance(mContext).fillPrjTbNum(mTaskPrj, strErr)) {
                Log.e("haha", "refreshNum: " + strErr);
            }
            tv_all_num.setText("全部" + "(" + mTaskPrj.getTbNum() + ")");
            tv_wdc_num.setText("未调查" + "(" + mTaskPrj.getTbNumWdc() + ")");
        }
    }

    private void getTaskData() {
        currentTaskState = null;
        // bLogicR takes the state value of the selected tab as defined in stateList: 9 for 全部, 0
        // for 未调查. It filters the parcel lists loaded per project for businesses "2" to "6".
        int bLogicR = 9;
        // The 未调查 tab is mirrored into the filter strings, added at most once; when the state bar
        // is visible and 全部 is selected the string is removed again. Example: a null list becomes
        // ["未调查"], and tapping 全部 later leaves an empty list.
        if (view_wdc.isSelected()) {
            currentTaskState = stateList.get(1);
            bLogicR = 0;
            if (mFilterBean.getFilters() == null) {
                List<String> strings = new ArrayList<>();
                strings.add("未调查");
                mFilterBean.setFilters(strings);
            } else if (!mFilterBean.getFilters().contains("未调查")) {
                mFilterBean.getFilters().add("未调查");
            }
        } else if (view_filter_dc_state.getVisibility() == View.VISIBLE && mFilterBean.getFilters() != null) {
            mFilterBean.getFilters().remove("未调查");
        }
        // Business "1" loads galleries straight from the project, filtered by currentTaskState and
        // the trimmed search key; the DAO writes into galleries and returns -1 on error.
        if ("1".equals(mTaskBiz.getId())) {//图斑
            int ibr_zt = GalleryDao.getInstance(mContext).loadGalleries(mTaskPrj.getId(), SortType.Desc, currentTaskState, et_searchkey.getText().toString().trim(), -1, galleries, strErr);
            if (ibr_zt == -1) {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if ("2".equals(mTaskBiz.getId())) {//违建别墅
            // Businesses "2" to "6" share one pattern: query the matching projects with the filter
            // bean and search key, then for each project load its parcels for bLogicR, convert
            // them to Gallery objects and append them. galleries is cleared only after the project
            // query succeeds, so a failed query keeps the previous items.
            List<TaskWjbsPrj> wjbsPrjs = new ArrayList<>();
            int iRet = GalleryDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(wjbsPrjs, mFilterBean, et_searchkey.getText().toString().trim(), -1, strErr);
            if (iRet == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                galleries.clear();
                List<TaskWjbsTb> wjbsTbs = new ArrayList<>();
                List<Gallery> grallers = new ArrayList<>();
                for (TaskWjbsPrj prj : wjbsPrjs) {
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).getWjbsTbs(prj.getId(), bLogicR, wjbsTbs, strErr)) {
                        TransUtil.WjbsTbsToGrallerys(wjbsTbs, grallers);
                        galleries.addAll(grallers);
                    }
                }
            }
        } else if ("3".equals(mTaskBiz.getId())) {//日常巡查
            List<TaskXcJgPrj> xcJgPrjs = new ArrayList<>();
            int iRet = GalleryDao.getInstance(mContext.getApplicationContext()).queryRcxcPrjs(xcJgPrjs, mFilterBean, et_searchkey.getText().toString().trim(), -1, strErr);
            if (iRet == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                galleries.clear();
                List<TaskXcJgTb> xcJgTbs = new ArrayList<>();
                List<Gallery> grallers = new ArrayList<>();
                for (TaskXcJgPrj prj : xcJgPrjs) {
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).getRcxcTbListFromDb(prj.getId(), bLogicR, xcJgTbs, strErr)) {
                        TransUtil.XcJgTbsToGrallerys(xcJgTbs, grallers);
                        galleries.addAll(grallers);
                    }
                }
            }
        } else if ("4".equals(mTaskBiz.getId())) {//项目监管
            List<TaskXcJgPrj> xcJgPrjs = new ArrayList<>();
            int iRet = GalleryDao.getInstance(mContext.getApplicationContext()).loadXmjgPrjs(xcJgPrjs, mFilterBean, et_searchkey.getText().toString().trim(), -1, strErr);
            if (iRet == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                galleries.clear();
                List<TaskXcJgTb> xcJgTbs = new ArrayList<>();
                List<Gallery> grallers = new ArrayList<>();
                for (TaskXcJgPrj prj : xcJgPrjs) {
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).getXmjgTbListFromDb(prj.getId(), bLogicR, xcJgTbs, strErr)) {
                        TransUtil.XcJgTbsToGrallerys(xcJgTbs, grallers);
                        galleries.addAll(grallers);
                    }
                }
            }
        } else if ("5".equals(mTaskBiz.getId())) {//信访举报
            List<TaskXfjbPrj> xfjbPrjs = new ArrayList<>();
            int iRet = GalleryDao.getInstance(mContext.getApplicationContext()).queryXfjbPrjs(xfjbPrjs, mFilterBean, et_searchkey.getText().toString().trim(), -1, strErr);
            if (iRet == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                galleries.clear();
                List<TaskXfjbTb> xfjbTbs = new ArrayList<>();
                List<Gallery> grallers = new ArrayList<>();
                for (TaskXfjbPrj prj : xfjbPrjs) {
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).loadXfjbTbs(prj.getId(), bLogicR, xfjbTbs, strErr)) {
                        TransUtil.XfjbTbsToGallerys(xfjbTbs, grallers);
                        galleries.addAll(grallers);
                    }
                }
            }
        } else if ("6".equals(mTaskBiz.getId())) {
            List<TaskDczfPrj> dczfPrjList = new ArrayList<>();
            int iRet = GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjs(dczfPrjList, mFilterBean, null, et_searchkey.getText().toString().trim(), -1, strErr);
            if (iRet == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                galleries.clear();
                List<TaskDczfTb> xfjbTbs = new ArrayList<>();
                List<Gallery> grallers = new ArrayList<>();
                for (TaskDczfPrj prj : dczfPrjList) {
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).getDczfTbsFromDb(prj.getId(), bLogicR, xfjbTbs, strErr)) {
                        TransUtil.DczfTbsToGallerys(xfjbTbs, grallers);
                        galleries.addAll(grallers);
                    }
                }
                // After a successful load business "6" refreshes its three tab counts; these come
                // from separate count queries, not from the size of the loaded list.
                int numAll = GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr);
                tv_dczf_num_all.setText("全部" + "(" + numAll + ")");
                int numXf = GalleryDao.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr);
                tv_dczf_num_xf.setText("核实任务" + "(" + numXf + ")");
                int numMy = GalleryDao.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr);
                tv_dczf_num_my.setText("我的" + "(" + numMy + ")");
            }
        } else if ("-7".equals(mTaskBiz.getId())) {
            List<TaskLzgdPrj> lzgdPrjs = new ArrayList<>();
            int iRet = GalleryDao.getInstance(mContext.getApplicationContext()).queryLzgdPrjs(lzgdPrjs, mFilterBean, null, et_searchkey.getText().toString().trim(), -1, strErr);
            if (iRet == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                galleries.clear();
                // Business "-7" adds one main parcel per project; a TaskLzgdTb goes into galleries
                // directly, so it is a Gallery itself and needs no conversion.
                for (TaskLzgdPrj taskLzgdPrj : lzgdPrjs) {
                    TaskLzgdTb taskLzgdTb = new TaskLzgdTb();
                    boolean b = GalleryDao.getInstance(mContext.getApplicationContext()).loadLzgdTbMain(taskLzgdPrj.getId(), taskLzgdTb, strErr);
                    if (b) {
                        galleries.add(taskLzgdTb);
                    }
                }
            }
        } else if ("7".equals(mTaskBiz.getId())) {
            // Business "7" loads in two steps: first one item with positive coordinates is fetched
            // to find where data lies, the map jumps there, and then every item inside the visible
            // area is queried, capped at LIMIT_NUM.
            List<TaskJflzBean> jflzBeans = new ArrayList<>();
            // SQL fragment handed to the DAO; "Limit 1 offset 0" keeps only the first located row.
            String sql = " and b.f_lon > 0 and b.f_lat > 0 Limit 1 offset 0";
            int iRet = GalleryDao.getInstance(mContext.getApplicationContext()).loadJflzBeans(jflzBeans, mFilterBean, null, et_searchkey.getText().toString().trim(), -1, sql, strErr);
            if (iRet == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                // An empty first result empties galleries and taskJflzBeans and returns, so the
                // following addOverlays draws nothing.
                if (jflzBeans.size() == 0) {
                    galleries.clear();
                    taskJflzBeans.clear();
                    return;
                }
                TaskJflzBean bean = jflzBeans.get(0);
                double lon = bean.getTb().getLon();
                double lat = bean.getTb().getLat();
                // If the item lacks positive coordinates, the single item becomes the whole list
                // and no area query runs.
                if (lon > 0 && lat > 0) {
                    // The item's stored coordinates are WGS84; they are shifted to GCJ-02 for
                    // display when the app uses that system, and the screen corners below are
                    // shifted back so both sides of the query compare WGS84 values.
                    MapPos pos84 = new MapPos(lon, lat);
                    MapPos map;
                    if (mApp.is_gcj02) {
                        //84转化 火星坐标
                        map = GCJ02Util.gps84ToGcj02(pos84);
                    } else {
                        map = pos84;
                    }
                    ((MainActivity) mContext).getMapView().setZoom(18, 0);
                    //移动镜头
                    ((MainActivity) mContext).getMapView().setFocusPos(mProj.fromWgs84(map), 0);

                    // With the map moved, its screen corners give the area to load: bottom-left is
                    // (0, screen height) and top-right is (screen width, status bar height), so
                    // the strip under the status bar is left out. The zoom and focus calls above
                    // pass 0 as duration before the corners are read.
                    ScreenPos pos1 = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));//左下角
                    ScreenPos pos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));//右上角
                    MapPos leftBottom = mProj.toWgs84(((MainActivity) mContext).getMapView().screenToMap(pos1));
                    MapPos rightTop = mProj.toWgs84(((MainActivity) mContext).getMapView().screenToMap(pos2));

                    if (mApp.is_gcj02) {
                        leftBottom = GCJ02Util.gcj02ToGps84(leftBottom);
                        rightTop = GCJ02Util.gcj02ToGps84(rightTop);
                    }

                    // With corners left-bottom (114.1, 30.5) and right-top (114.2, 30.6) the
                    // clause reads " and  b.f_lon < 114.2 and b.f_lon > 114.1 and b.f_lat < 30.6
                    // and b.f_lat > 30.5 Limit 500 offset 0", a strict box, so items exactly on an
                    // edge are left out.
                    String strClause = " and  b.f_lon < " + rightTop.getX()
                            + " and b.f_lon > " + leftBottom.getX()
                            + " and b.f_lat < " + rightTop.getY()
                            + " and b.f_lat > " + leftBottom.getY()
                            + " Limit " + LIMIT_NUM + " offset 0";
                    int iRet2 = GalleryDao.getInstance(mContext.getApplicationContext()).loadJflzBeans(jflzBeans, mFilterBean, null, et_searchkey.getText().toString().trim(), -1, strClause, strErr);
                    if (iRet2 == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        // galleries is emptied too; for business "7" only taskJflzBeans is drawn.
                        galleries.clear();
                        taskJflzBeans.clear();
                        taskJflzBeans.addAll(jflzBeans);
                    }
                } else {
                    galleries.clear();
                    taskJflzBeans.clear();
                    taskJflzBeans.addAll(jflzBeans);
                }
            }
        }
    }

    /**
     * 地图移动后刷新实体
     */
    private synchronized void getTaskDataOnMoved() {
        // Runs on a sub-thread from refreshOnMapMoved and is synchronized on this manager, so
        // overlapping reloads run one after another. It repeats the area query of getTaskData for
        // the current view without moving the map, and on failure returns quietly, leaving the
        // previous items in place.
        List<TaskJflzBean> jflzBeans = new ArrayList<>();

        ScreenPos pos1 = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));//左下角
        ScreenPos pos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));//右上角
        MapPos leftBottom = mProj.toWgs84(((MainActivity) mContext).getMapView().screenToMap(pos1));
        MapPos rightTop = mProj.toWgs84(((MainActivity) mContext).getMapView().screenToMap(pos2));
        if (mApp.is_gcj02) {
            leftBottom = GCJ02Util.gcj02ToGps84(leftBottom);
            rightTop = GCJ02Util.gcj02ToGps84(rightTop);
        }

        String strClause = " and  b.f_lon < " + rightTop.getX()
                + " and b.f_lon > " + leftBottom.getX()
                + " and b.f_lat < " + rightTop.getY()
                + " and b.f_lat > " + leftBottom.getY()
                + " Limit " + LIMIT_NUM + " offset 0";
        int iRet = GalleryDao.getInstance(mContext.getApplicationContext()).loadJflzBeans(jflzBeans, mFilterBean, null, et_searchkey.getText().toString().trim(), -1, strClause, strErr);
        if (iRet == -1) {
            return;
        }
        // The lists are swapped under the galleries lock that addOverlays holds while drawing, so
        // a redraw already in progress finishes with the old items before the new ones appear.
        synchronized (galleries) {
            galleries.clear();
            taskJflzBeans.clear();
            taskJflzBeans.addAll(jflzBeans);
        }
    }

    private void addOverlays() {
        // The three data sources are cleared and refilled on the background thread, one refresh at
        // a time, so two quick refreshes (setData, then a task.change) don't both fill the sources.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                synchronized (galleries) {
                try {
                    m_vdsPolygon.clear();
                    m_vdsText.clear();
                    m_vdsLine.clear();
                    // Business "7" draws from taskJflzBeans, every other business from galleries;
                    // mTaskBiz is read when the task runs, not when it was queued.
                    if("7".equals(mTaskBiz.getId())){
                        initOverLayByJflzBeans();
                    }else{
                        initOverLayByGalleries();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "图层加载失败：" + e.getMessage());
                        }
                    });
                }
                }
            }
        });
    }

    /**
     * The center comes from the parcel shape when the bean type is 2 and from the project shape
     * otherwise, and is shifted to GCJ-02 when the app uses it. The size test against MAX_NUM
     * covers the whole list, so every item in one load takes the same form.
     */
    private void initOverLayByJflzBeans() {
        if (taskJflzBeans != null) {
            for (int i = 0; i < taskJflzBeans.size(); i++) {
                TaskJflzBean bean = taskJflzBeans.get(i);
                GeoPoint centerPoint;
                if (bean.getType() == 2) {
                    centerPoint = MapUtil.getCenterPoint(bean.getTb().getShape());
                } else {
                    centerPoint = MapUtil.getCenterPoint(bean.getPrj().getShape());
                }
                if (centerPoint != null && mApp.is_gcj02) {
                    centerPoint = GCJ02Util.gps84ToGcj02Geo(centerPoint);
                }
                // For example 150 beans give 150 polygons plus a label for each one with a center;
                // 350 beans give only lines, one per bean with a center, and no labels.
                if (taskJflzBeans.size() < MAX_NUM) {
                    //绘制多边形
                    addPolygonByGallery(bean, m_vdsPolygon);
                    if (centerPoint != null) {
                        //绘制图斑编号
                        addTextOverlay(bean, centerPoint, m_vdsText);
                    }
                } else {
                    if (centerPoint != null) {
                        //绘制标注线
                        addLineOverlay(centerPoint,m_vdsLine);
                    }
                }
            }
        }
    }

    /**
     * Draws every gallery: its project is fetched per item by biz and project id for color, ids
     * and label, the center is stored on the gallery for addTextOverlay, and at the end the map
     * pans to the first gallery that has a center. An item without a center gets a polygon but no
     * label.
     */
    private void initOverLayByGalleries() {
        GeoPoint centerGeo = null;

        if (galleries != null) {
            for (int i = 0; i < galleries.size(); i++) {
                Gallery gallery = galleries.get(i);
                // 画图斑多边形
                TaskPrj prj = GalleryDao.getInstance(mContext).getPrj(gallery.getBizid(), gallery.getPrjid(), strErr);
                addPolygonByGallery(prj, gallery, m_vdsPolygon);

                GeoPoint geo = MapUtil.getCenterPoint(gallery);
                if (geo != null) {
                    if (mApp.is_gcj02) {
                        geo = GCJ02Util.gps84ToGcj02Geo(geo);
                    }
                    gallery.setTaskCenterPoint(geo);
                    //标注地块号
                    addTextOverlay(prj, gallery, m_vdsText);
                }
                // Assigned while still null, so it ends as the first non-null center even if
                // earlier galleries had none.
                if (centerGeo == null) {
                    centerGeo = geo;
                }
            }
        }

        if (centerGeo != null) {
            // The pan uses a 0.5 duration and the center as stored above, already shifted to
            // GCJ-02 when that mode is on.
            Projection proj = ((MainActivity) mContext).getMapView().getOptions().getBaseProjection();
            ((MainActivity) mContext).getMapView().setFocusPos(proj.fromWgs84(PubDef.GeoPointToMapPos84(centerGeo)), 0.5f);
        }
    }

    /**
     * Builds the map polygons for one gallery and tags each with the ids needed to reopen it. In
     * GCJ-02 mode shapeG is taken as is; otherwise shape1, then shape, are read as WGS84 and
     * converted while building. An empty shape or unreadable geometry adds nothing.
     */
    private void addPolygonByGallery(TaskPrj prj, Gallery gallery, LocalVectorDataSource vdsPolygon) {
        int color;
        // The fill color depends only on the project: a TaskLzgdPrj of type "FW" gets one value,
        // any other TaskLzgdPrj a second, and every other project, or none, a third.
        if (prj instanceof TaskLzgdPrj) {
            if ("FW".equals(((TaskLzgdPrj) prj).getType()))
            {
                color = -1776412;
            } else {
                color = -256;
            }
        } else {
            color = -65536;
        }
        if (gallery == null) {
            return;
        }
        String strShape;
        boolean isGcj02Shape;
        if (mApp.is_gcj02) {
            // 如果是火星坐标系，优先取gcj02字段
            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                strShape = gallery.getShapeG();
                isGcj02Shape = true;
            } else if (gallery.getShape1() != null && !gallery.getShape1().equals("")) {
                strShape = gallery.getShape1();
                isGcj02Shape = false;
            } else {
                strShape = gallery.getShape();
                isGcj02Shape = false;
            }
        } else if (gallery.getShape1() != null && !gallery.getShape1().equals("")) {
            strShape = gallery.getShape1();
            isGcj02Shape = false;
        } else {
            strShape = gallery.getShape();
            isGcj02Shape = false;
        }

        if (strShape == null || strShape.equals("")) {
            return;
        }
        //wkb
        byte[] wkb = GeometryUtil.getWkbFromWkt(strShape);

        // The WKT text was turned into WKB and is parsed with JTS here; a parse exception returns
        // without drawing, so one bad shape doesn't abort the caller's loop.
        WKBReader wkbReader = new WKBReader();
        Geometry jtsGeo = null;
        try {
            jtsGeo = wkbReader.read(wkb);
        } catch (Exception e) {
            return;
        }

        // isGcj02Shape chooses the builder: only WGS84 shapes in GCJ-02 mode go through the
        // converting variant; shapeG, or any shape outside GCJ-02 mode, is used as stored.
        List<Polygon> polygonList = null;
        if (mApp.is_gcj02 && !isGcj02Shape) {
            polygonList = MapUtil.getGcj02PolygonListFromGeom(mProj, jtsGeo,
                    null, 0xff << 16, color);
        } else {
            polygonList = MapUtil.getPolygonListFromGeom(mProj, jtsGeo,
                    null, 0xff << 16, color);
        }
        if (polygonList == null || polygonList.size() <= 0) {
            return;
        }

        // One geometry can give several polygons; each is added and tagged with the same JSON
        // under GRALLER_KEY, which the polygon click listener parses back. Without a project,
        // bizId and prjId stay unset, and showTaskTbDetail treats a null bizId as a plain gallery.
        for (Polygon polygon : polygonList) {
            vdsPolygon.add(polygon);
            LayerTaskUtil.TaskLayerJsonBean taskLayerJsonBean = new LayerTaskUtil.TaskLayerJsonBean();
            if (prj != null) {
                taskLayerJsonBean.setBizId(prj.getBizId());
                taskLayerJsonBean.setPrjId(prj.getId());
            }
            taskLayerJsonBean.setGalleryId(gallery.getId());
            String jsonString = JSONObject.toJSONString(taskLayerJsonBean);
            polygon.setMetaDataElement("GRALLER_KEY", new Variant(jsonString));
        }
    }

    /**
     * Same steps as the gallery version, for business "7" beans. Type 2 draws the parcel shape,
     * preferring shapeG in GCJ-02 mode; any other type draws the project shape, which is treated
     * as WGS84 and converted in that mode.
     */
    private void addPolygonByGallery(TaskJflzBean bean, LocalVectorDataSource vdsPolygon) {
        int color = -13261;
        String strShape = "";
        Boolean isGcj02Shape = false;
        int colorF = 0xff << 16;

        if (bean.getType() == 2) {
            // 默认获取未调查的样式、颜色
            if (bean.getTb().getTaskState() != 1) {//未调查红色
                color = -65536;
            }
            if (mApp.is_gcj02) {
                // 如果是火星坐标系，优先取gcj02字段
                if (!TextUtils.isEmpty(bean.getTb().getShapeG())) {
                    strShape = bean.getTb().getShapeG();
                    isGcj02Shape = true;
                } else {
                    strShape = bean.getTb().getShape();
                    isGcj02Shape = false;
                }
            } else {
                strShape = bean.getTb().getShape();
            }
        } else {
            // 默认获取未调查的样式、颜色
            if (bean.getPrj().getState() != 1) {//未调查红色
                color = -65536;
            }
            strShape = bean.getPrj().getShape();
        }

        if (strShape == null || strShape.equals("")) {
            return;
        }
        //wkb
        byte[] wkb = GeometryUtil.getWkbFromWkt(strShape);

        WKBReader wkbReader = new WKBReader();
        Geometry jtsGeo = null;
        try {
            jtsGeo = wkbReader.read(wkb);
        } catch (Exception e) {
            return;
        }

        List<Polygon> polygonList = null;
        if (mApp.is_gcj02 && !isGcj02Shape) {
            polygonList = MapUtil.getGcj02PolygonListFromGeom(mProj, jtsGeo,
                    null, colorF, color);
        } else {
            polygonList = MapUtil.getPolygonListFromGeom(mProj, jtsGeo,
                    null, colorF, color);
        }
        if (polygonList == null || polygonList.size() <= 0) {
            return;
        }

        for (Polygon polygon : polygonList) {
            vdsPolygon.add(polygon);
            LayerTaskUtil.TaskLayerJsonBean taskLayerJsonBean = new LayerTaskUtil.TaskLayerJsonBean();
            // Besides the three ids the tag carries the bean type; the ids are taken from the
            // project and the parcel whatever the type.
            taskLayerJsonBean.setBizId(bean.getPrj().getBizId());
            taskLayerJsonBean.setPrjId(bean.getPrj().getId());
            taskLayerJsonBean.setGalleryId(bean.getTb().getId());
            taskLayerJsonBean.setType(bean.getType());
            String jsonString = JSONObject.toJSONString(taskLayerJsonBean);
            polygon.setMetaDataElement("GRALLER_KEY", new Variant(jsonString));
        }
    }

    /**
     * Labels a gallery at the center stored by initOverLayByGalleries. Font and stroke shrink from
     * 10 to 6 dip and from 0.6 to 0.2 dip when MainActivity.activeCount is above 350. Business "5"
     * shows the code, "6" the project name or else the address, "-7" the parcel number, others the
     * project name; without a project the gallery's own number is used.
     */
    private void addTextOverlay(TaskPrj prj, Gallery gallery, LocalVectorDataSource vdsText) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setStrokeColor(new Color(0xFF01FDFD));
        textStyleBuilder.setColor(new Color(0xFF01FDFD));

        if (MainActivity.activeCount > 350) {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }

        MapPos mapPos = mProj.fromWgs84(PubDef.GeoPointToMapPos84(gallery.getTaskCenterPoint()));
        Text text = new Text(mapPos, textStyleBuilder.buildStyle(), "hh_yk");
        text.autoNotifyElementChanged(false);

        // The casts assume getPrj returned the project subclass that matches each business id.
        if (prj != null && prj.getBizId() != null) {
            if ("5".equals(prj.getBizId())) {
                text.setText(((TaskXfjbPrj) prj).getCode());
            } else if ("6".equals(prj.getBizId())) {
                TaskDczfPrj dczfPrj = (TaskDczfPrj) prj;
                if (!TextUtils.isEmpty(dczfPrj.getPrjName())) {
                    text.setText(StringUtil.getString(dczfPrj.getPrjName(), ""));
                } else {
                    text.setText(StringUtil.getString(dczfPrj.getAddress(), ""));
                }
            } else if ("-7".equals(prj.getBizId())) {
                text.setText(((TaskLzgdPrj) prj).getTbbh());
            } else {
                text.setText(prj.getPrjName());
            }
        } else {
            text.setText(gallery.getTbbh());
        }

        if (!TextUtils.isEmpty(text.getText())) {
            vdsText.add(text);
        }
    }

    /**
     * Labels a business "7" item at the given center with the same size rules, using the parcel
     * number for type 2 and the project number otherwise; an empty text adds no label.
     */
    private void addTextOverlay(TaskJflzBean bean, GeoPoint location, LocalVectorDataSource vdsText) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setStrokeColor(new Color(0xFF01FDFD));
        textStyleBuilder.setColor(new Color(0xFF01FDFD));

        if (MainActivity.activeCount > 350) {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }

        MapPos mapPos = mProj.fromWgs84(PubDef.GeoPointToMapPos84(location));
        Text text = new Text(mapPos, textStyleBuilder.buildStyle(), "hh_yk");
        text.autoNotifyElementChanged(false);
        if(bean.getType() == 2){
            text.setText(bean.getTb().getTbbh());
        } else {
            text.setText(bean.getPrj().getTbbh());
        }
        if (!TextUtils.isEmpty(text.getText())) {
            vdsText.add(text);
        }
    }

    /**
     * Draws a short horizontal marker eastwards from the center. GeoPoint holds microdegrees, so
     * dx 400 is 0.0004 degrees of longitude: a center at 114.300000 ends at 114.300400. The offset
     * is fixed in degrees, so its length on screen changes with zoom.
     */
    private void addLineOverlay(GeoPoint location, LocalVectorDataSource vdsLine) {
        ArrayList<GeoPoint> gpList = new ArrayList<>();
        gpList.add(location);
        int dx = 400;
        gpList.add(new GeoPoint(location.getLatitudeE6(), location.getLongitudeE6() + dx));

        MapPosVector mpList = new MapPosVector();
        for (int i = 0; i < gpList.size(); i++) {
            mpList.add(mProj.fromWgs84(PubDef.GeoPointToMapPos84(gpList.get(i))));
        }

        LineStyleBuilder lineStyle = new LineStyleBuilder();
        lineStyle.setWidth(6);
        lineStyle.setColor(new Color(0xFFFF0000));
        Line line = new Line(mpList, lineStyle.buildStyle());
        line.autoNotifyElementChanged(false);

        vdsLine.add(line);
    }

    private void refreshOnMapMoved() {
        if (mTaskBiz != null && "7".equals(mTaskBiz.getId()) && isVisible()) {
            // This throttles bbox reloads to one per 500 ms. lastRefreshTime is stamped before the
            // work starts, so a slow query still blocks another refresh for that half second. A
            // finger lift sets it back to 0, so the refresh for the final area always runs.
            if (System.currentTimeMillis() - lastRefreshTime > 500) {
                lastRefreshTime = System.currentTimeMillis();
                // The reload and redraw leave the UI thread: getTaskDataOnMoved blocks this
                // sub-thread for the query, then addOverlays queues the redraw on another
                // background task.
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        getTaskDataOnMoved();
                        addOverlays();
                    }
                });
            }
        }
    }

    /**
     * Registers four receivers on the context: "task.uploaded" and "task.change" reload data for
     * the matching business, "gps.count" refreshes the satellite display, and "new.msg.dczf"
     * updates the message dot. Each is registered at most once until unregistBroadcast nulls it.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadedReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        }
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskChangeReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }
        if (mGpsStatusBroadcast == null) {
            mGpsStatusBroadcast = new GpsStatusReceiver();
            mContext.registerReceiver(mGpsStatusBroadcast, new IntentFilter("gps.count"));
        }
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.dczf"));
        }
    }

    /**
     * Called from destroyLayout; nulling each receiver lets a later initUI register fresh ones.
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
        if (mGpsStatusBroadcast != null) {
            mContext.unregisterReceiver(mGpsStatusBroadcast);
            mGpsStatusBroadcast = null;
        }
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * Fits the given WGS84 points into the part of the map not covered by the title: the top edge
     * is the status bar plus the top view height, and the bottom-right corner is the container's
     * position plus its size. The move animates over 0.5.
     */
    private void zoomToBound(ArrayList<GeoPoint> gpList) {
        MapBounds mapBounds = MapUtil.getMapBounds(mProj, gpList);

        ScreenPos pos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + DensityUtil.getViewHeight(topView));
        ScreenPos pos2 = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(), mUiContainer.getY() + mUiContainer.getHeight());
        ScreenBounds screenBounds = new ScreenBounds(pos1, pos2);

        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the back arrow and the 列表 title button leave the map through backBtnClick,
                // which destroys this page.
                backBtnClick();
            }
        });

        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });


        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search first returns to the 全部 tab, so getTaskData drops the 未调查 filter and
                // the key searches every item.
                view_all.setSelected(true);
                view_wdc.setSelected(false);

                searchByName();
            }
        });

        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the box re-runs the search with an empty key, but unlike the search
                // button it keeps the selected tab.
                searchByName();
            }
        });

        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);

                getTaskData();
                addOverlays();
            }
        });

        view_wdc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(false);
                view_wdc.setSelected(true);

                // Choosing 未调查 empties the search key first, so the tab shows every unsurveyed
                // item rather than only matching ones.
                et_searchkey.setText("");
                getTaskData();
                addOverlays();
            }
        });

        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });

        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a new project and first parcel for the current business and opens them
                // in the detail page. Ids are random UUIDs and a project folder is prepared first.
                // hiddenLayout runs before the page opens, saving the map view and removing the
                // layers until showLayoutFromStack.
                if ("2".equals(mTaskBiz.getId()))
                {
                    TaskWjbsPrj prj = new TaskWjbsPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("2");
                    // Prepares the project folder and points audio recording at it before any
                    // record exists.
                    creatPrjDir(prj.getId());

                    // One timestamp feeds both the project and the parcel creation time, so the
                    // two match exactly.
                    long current = System.currentTimeMillis();

                    prj.setCreateTime(String.valueOf(current));
                    prj.setUserid(mApp.getUserID());

                    //项目名称
                    int num = GalleryDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                    // On a count error the project gets no name or number, but the detail page
                    // still opens.
                    if (num == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + strErr);
                    } else {
                        String numStr = "";
                        // The name is the existing project count plus one, padded to two digits
                        // below 10: a count of 3 gives "04号", 8 gives "09号", 9 gives "10号" and 120
                        // gives "121号".
                        if (num < 9) {
                            numStr = "0" + String.valueOf(++num);
                        } else {
                            numStr = String.valueOf(++num);
                        }
                        prj.setPrjName(numStr + "号");
                        prj.setPrjNum(numStr);
                    }

                    TaskWjbsTb tb = new TaskWjbsTb();
                    tb.setId(UUID.randomUUID().toString());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("2");
                    tb.setCreatTime(String.valueOf(current));
                    tb.setMyCreate(true);

                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null, null, null, null, null, false);
                } else if ("3".equals(mTaskBiz.getId())) {//日常巡查
                    TaskXcJgPrj prj = new TaskXcJgPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("3");
                    prj.setUserid(mApp.getUserID());
                    creatPrjDir(prj.getId());

                    long current = System.currentTimeMillis();

                    prj.setCreateTime(String.valueOf(current));
                    //项目名称
                    int num = GalleryDao.getInstance(mContext.getApplicationContext()).getRcxcPrjSize(strErr);
                    if (num == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "获取日常巡查项目数目出错：" + strErr);
                    } else {
                        String numStr = "";
                        // Same numbering as above, taken from the 日常巡查 project count.
                        if (num < 9) {
                            numStr = "0" + String.valueOf(++num);
                        } else {
                            numStr = String.valueOf(++num);
                        }
                        prj.setPrjName(numStr + "号");
                        prj.setPrjNum(numStr);
                    }

                    TaskXcJgTb tb = new TaskXcJgTb();
                    tb.setId(UUID.randomUUID().toString());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("3");
                    tb.setCreatTime(String.valueOf(current));
                    tb.setMyCreate(true);

                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null, null, null, null, null, false);
                } else if ("4".equals(mTaskBiz.getId())) {//项目监管
                    TaskXcJgPrj prj = new TaskXcJgPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("4");
                    prj.setUserid(mApp.getUserID());
                    creatPrjDir(prj.getId());

                    long current = System.currentTimeMillis();

                    prj.setCreateTime(String.valueOf(current));
                    //项目名称
                    int num = GalleryDao.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                    if (num == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "获取项目监管项目数目出错：" + strErr);
                    } else {
                        String numStr = "";
                        // Same numbering, taken from the 项目监管 project count.
                        if (num < 9) {
                            numStr = "0" + String.valueOf(++num);
                        } else {
                            numStr = String.valueOf(++num);
                        }
                        prj.setPrjName(numStr + "号");
                        prj.setPrjNum(numStr);
                    }

                    TaskXcJgTb tb = new TaskXcJgTb();
                    tb.setId(UUID.randomUUID().toString());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("4");
                    tb.setCreatTime(String.valueOf(current));
                    tb.setMyCreate(true);

                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null, null, null, null, null, false);
                } else if ("5".equals(mTaskBiz.getId())) {//信访举报
                    TaskXfjbPrj xfjbPrj = new TaskXfjbPrj();
                    xfjbPrj.setId(UUID.randomUUID().toString());
                    xfjbPrj.setBizId("5");
                    creatPrjDir(xfjbPrj.getId());

                    long current = System.currentTimeMillis();

                    xfjbPrj.setCreateTime(String.valueOf(current));
                    xfjbPrj.setUserid(mApp.getUserID());
                    xfjbPrj.setMyCreate(true);

                    TaskXfjbTb xfjbTb = new TaskXfjbTb();
                    xfjbTb.setId(UUID.randomUUID().toString());
                    xfjbTb.setPrjid(xfjbPrj.getId());
                    xfjbTb.setBizid("5");
                    xfjbTb.setCreatTime(String.valueOf(current));
                    xfjbTb.setMyCreate(true);
                    xfjbTb.setUserid(mApp.getUserID());

                    //获取当前位置
                    GeoPoint locationPoint = mApp.getMyLocationOverlay().getGeoPoint();
                    // Without a current location nothing opens; only a message is shown.
                    if (locationPoint == null) {
                        ToastUtil.showMsgInCenterLong(mContext, "未获取到当前位置");
                    } else {
                        // GeoPoint stores microdegrees, so dividing by 1E6 gives decimal degrees,
                        // e.g. 30123456 becomes 30.123456.
                        double lon = locationPoint.getLongitudeE6() / 1E6;
                        double lat = locationPoint.getLatitudeE6() / 1E6;
                        // The progress dialog is created once and reused; it cannot be cancelled,
                        // so the screen waits until the name lookup succeeds or fails.
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(mContext);
                        }
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        mProgress.show();

                        // The default name lookup goes through RxJavaUtil.transformerToMain, and
                        // both result handlers touch views and dialogs. An error is emitted only
                        // while the subscriber is still attached.
                        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) {
                                StringBuffer name = new StringBuffer();
                                if (GalleryDao.getInstance(mContext).getDefaultPrjName(mApp, lon, lat, name, strErr)) {
                                    emitter.onNext(name.toString());
                                    emitter.onComplete();
                                } else {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                                    }
                                }
                            }
                        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer() {
                                    @Override
                                    public void accept(Object o) {
                                        handleResult((String) o);
                                    }

                                    // The count query runs after the name arrives, and the name
                                    // becomes the prefix: a name N with 4 existing projects gives
                                    // N plus "05号". On a count error the page does not open.
                                    public void handleResult(String name) {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        //项目名称
                                        int num = GalleryDao.getInstance(mContext.getApplicationContext()).getXfjbPrjSize(strErr);
                                        if (num == -1) {
                                            ToastUtil.showMsgInCenterLong(mContext, "获取信访举报项目数目出错：" + strErr);
                                        } else {
                                            String numStr = "";
                                            if (num < 9) {
                                                numStr = "0" + String.valueOf(++num);
                                            } else {
                                                numStr = String.valueOf(++num);
                                            }
                                            xfjbPrj.setPrjName(name + numStr + "号");
                                            hiddenLayout();
                                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(xfjbPrj, xfjbTb, true, false, false, null, null, null, null, null, false);
                                        }
                                    }
                                },
                                new Consumer() {
                                    @Override
                                    public void accept(Object o) {
                                        handleError((Throwable) o);
                                    }

                                    // An error only closes the dialog and shows the message;
                                    // nothing is opened.
                                    public void handleError(Throwable throwable) {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // Added so destroyLayout can dispose a lookup still pending when the page
                        // goes away.
                        compositeDisposable.add(disposable);
                    }
                } else if ("6".equals(mTaskBiz.getId())) {
                    TaskDczfPrj dczfPrj = new TaskDczfPrj();
                    dczfPrj.setId(UUID.randomUUID().toString());
                    dczfPrj.setBizId("6");
                    dczfPrj.setUserid(mApp.getUserID());
                    // Projects created here get source type 1 and take their level from the role
                    // ids stored in the user preferences.
                    dczfPrj.setSourceType(1);
                    dczfPrj.setLevel(DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    creatPrjDir(dczfPrj.getId());

                    long current = System.currentTimeMillis();
                    dczfPrj.setCreateTime(String.valueOf(current));

                    TaskDczfTb dczfTb = new TaskDczfTb();
                    dczfTb.setId(UUID.randomUUID().toString());
                    dczfTb.setPrjid(dczfPrj.getId());
                    dczfTb.setBizid("6");
                    dczfTb.setCreatTime(String.valueOf(current));
                    dczfTb.setMyCreate(true);
                    dczfTb.setUserid(mApp.getUserID());

                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(dczfPrj, dczfTb, true, false, false, null, null, null, null, null, false);
                } else if ("-7".equals(mTaskBiz.getId())) {
                    TaskLzgdPrj lzgdPrj = new TaskLzgdPrj();
                    lzgdPrj.setId(UUID.randomUUID().toString());
                    lzgdPrj.setBizId("-7");
                    lzgdPrj.setType("FW");
                    lzgdPrj.setMpjg(1);
                    lzgdPrj.setSffz(2);
                    lzgdPrj.setYhlevel(LzgdLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    lzgdPrj.setYhxzqdm(String.valueOf(SharedPrefrencesUtil.getData(mContext, "user", "provinces", "")));
                    creatPrjDir(lzgdPrj.getId());

                    long current = System.currentTimeMillis();
                    lzgdPrj.setCreateTime(String.valueOf(current));
                    lzgdPrj.setIsmycreate(true);
                    lzgdPrj.setState(0);
                    //项目名称
                    int num = GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr);
                    if (num != -1) {
                        // The number is "FW" plus the project count plus one, zero-padded to four
                        // digits: 12 existing projects give "FW0013". On a count error no number
                        // is set.
                        lzgdPrj.setTbbh("FW" + String.format(Locale.getDefault(), "%04d", ++num));
                    }

                    TaskLzgdTb lzgdTb = new TaskLzgdTb();
                    // The parcel reuses the project id as its own id, tying the first house to its
                    // project one to one.
                    lzgdTb.setId(lzgdPrj.getId());
                    lzgdTb.setPrjid(lzgdPrj.getId());
                    lzgdTb.setBizid("-7");
                    lzgdTb.setCreatTime(String.valueOf(current));
                    lzgdTb.setIsmain(true);//新增地块， 默认第一个主房屋
                    lzgdTb.setMyCreate(true);//新增的地块，默认为true
                    lzgdTb.setJszt_syzt_sfyz(true);
                    lzgdTb.setSyzt_bccm(true);
                    lzgdTb.setJszt_sfbccm(true);


                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(lzgdPrj, lzgdTb, true, false, false, null, null, null, null, null, false);
                } else if ("7".equals(mTaskBiz.getId())) {
                    TaskJflzPrj jflzPrj = new TaskJflzPrj();
                    jflzPrj.setId(UUID.randomUUID().toString());
                    // sjbh gets its own random UUID here, while the house below uses the project
                    // id for its id, sjbh and prjid.
                    jflzPrj.setSjbh(UUID.randomUUID().toString());
                    jflzPrj.setBizId("7");
                    jflzPrj.setType("FW");
                    jflzPrj.setMpjg(1);
                    jflzPrj.setSffz(2);
                    creatPrjDir(jflzPrj.getId());

                    long current = System.currentTimeMillis();
                    jflzPrj.setCreateTime(String.valueOf(current));
                    jflzPrj.setIsmycreate(true);
                    jflzPrj.setState(0);
                    //项目名称
                    int num = GalleryDao.getInstance(mContext.getApplicationContext()).getJflzPrjSize(strErr);
                    if (num != -1) {
                        // Numbered the same way from the business "7" project count, e.g. 41
                        // existing projects give "FW0042".
                        jflzPrj.setTbbh("FW" + String.format(Locale.getDefault(), "%04d", ++num));
                    }

                    TaskJflzFw jflzFw = new TaskJflzFw();
                    jflzFw.setId(jflzPrj.getId());
                    jflzFw.setSjbh(jflzPrj.getId());
                    jflzFw.setPrjid(jflzPrj.getId());
                    jflzFw.setBizid("7");
                    jflzFw.setCreatTime(String.valueOf(current));
                    jflzFw.setIsmain(true);//新增地块， 默认第一个主房屋
                    jflzFw.setMyCreate(true);//新增的地块，默认为true
                    jflzFw.setJszt_sfbccm(1);

                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(jflzPrj, jflzFw, true, false, false, null, null, null, null, null, false);
                }
            }
        });

        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the upload screen with request code 14, used both as the extra and for
                // startActivityForResult, and passes the current business id.
                Intent intent = new Intent();
                intent.setClass(mContext, TaskUploadActivity.class);
                intent.putExtra("request_code", 14);
                intent.putExtra("bizId", mTaskBiz.getId());
                ((MainActivity) mContext).startActivityForResult(intent, 14);
            }
        });

        //dczf
        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全部 removes "我的"; for business "7" it also swaps "房屋" back to "图斑", so ["房屋"]
                // becomes ["图斑"].
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
                if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("我的")) {
                    mFilterBean.getFilters().remove("我的");
                }
                if ("7".equals(mTaskBiz.getId()) && mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("房屋")) {
                    mFilterBean.getFilters().remove("房屋");
                    mFilterBean.getFilters().add("图斑");
                }
                initDatas();
            }
        });

        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds "内业web端下发" when missing, creating the bean or list as needed; "我的" is
                // dropped only when the string was newly added. Example: ["我的"] becomes
                // ["内业web端下发"].
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
                view_dczf_all.setSelected(false);
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                    List<String> filters = new ArrayList<>();
                    filters.add("内业web端下发");
                    mFilterBean.setFilters(filters);
                } else if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                    List<String> filters = new ArrayList<>();
                    filters.add("内业web端下发");
                    mFilterBean.setFilters(filters);
                } else {
                    if (!mFilterBean.getFilters().contains("内业web端下发")) {
                        mFilterBean.getFilters().add("内业web端下发");
                        if (mFilterBean.getFilters().contains("我的")) {
                            mFilterBean.getFilters().remove("我的");
                        }
                    }
                }
                initDatas();
            }
        });

        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_dczf_my.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_all.setSelected(false);
                // The 我的 tab stands for "我的", or for "房屋" in business "7". When newly added it
                // removes "内业web端下发" and "图斑", so ["内业web端下发"] becomes ["我的"] and ["图斑"] becomes
                // ["房屋"]; if already present nothing else changes.
                String filterName = "我的";
                if("7".equals(mTaskBiz.getId())){
                    filterName = "房屋";
                }

                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                    List<String> filters = new ArrayList<>();
                    filters.add(filterName);
                    mFilterBean.setFilters(filters);
                } else if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                    List<String> filters = new ArrayList<>();
                    filters.add(filterName);
                    mFilterBean.setFilters(filters);
                } else {
                    if (!mFilterBean.getFilters().contains(filterName)) {
                        mFilterBean.getFilters().add(filterName);
                        if (mFilterBean.getFilters().contains("内业web端下发")) {
                            mFilterBean.getFilters().remove("内业web端下发");
                        }
                        if(mFilterBean.getFilters().contains("图斑")){
                            mFilterBean.getFilters().remove("图斑");
                        }
                    }
                }
                initDatas();
            }
        });
        task_tb_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the panel only if it is hidden and a filter bean exists. Every option is
                // deselected first; for business "6" each filter string then selects the option
                // with the same trimmed text, and strings with no matching option, such as "我的",
                // select nothing. ly_filter_dczf is made visible only for business "6".
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    for (View view : dczfFilterViews) {
                        view.setSelected(false);
                    }
                    List<String> filters = mFilterBean.getFilters();
                    if (filters != null && filters.size() > 0) {
                        for (String filter : filters) {
                            if (mTaskBiz.getId().equals("6")) {
                                for (View view : dczfFilterViews) {
                                    if (filter.equals(((TextView) view).getText().toString().trim())) {
                                        view.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                    if (mTaskBiz.getId().equals("6")) {
                        ly_filter_dczf.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //定位到当前全部地块
        iv_locate_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fits the map to the centers of every loaded item, with the same shape choice as
                // drawing for business "7". These centers are used as stored and not shifted to
                // GCJ-02. With no centers the map does not move.
                ArrayList<GeoPoint> points = new ArrayList<>();
                if("7".equals(mTaskBiz.getId())){
                    for (TaskJflzBean bean : taskJflzBeans) {
                        GeoPoint centerPoint = null;
                        if (bean.getType() == 2){
                            centerPoint = MapUtil.getCenterPoint(bean.getTb().getShape());
                        } else {
                            centerPoint = MapUtil.getCenterPoint(bean.getPrj().getShape());
                        }
                        if (centerPoint != null) {
                            points.add(centerPoint);
                        }
                    }
                }else{
                    for (int i = 0; i < galleries.size(); i++) {
                        GeoPoint centerPoint = MapUtil.getCenterPoint(galleries.get(i));
                        if (centerPoint != null) {
                            points.add(centerPoint);
                        }
                    }
                }

                if (CollectionUtil.isNotEmpty(points)) {
                    zoomToBound(points);
                }
            }
        });
    }

    /**
     * Reads 筛选 when there are no filters or the only one is "我的", and 有筛选 in the highlight color
     * otherwise: ["我的"] shows 筛选, ["我的", "未调查"] shows 有筛选. mFilterBean must be non-null.
     */
    private void refreshFilterView() {
        if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0 && mFilterBean.getFilters().size() == 1 && mFilterBean.getFilters().contains("我的")) {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(android.graphics.Color.parseColor("#333333"));
        } else if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0) {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(android.graphics.Color.parseColor("#DD590F"));
        } else {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(android.graphics.Color.parseColor("#333333"));
        }
    }

    /**
     * Hides the dot first; only business "6" can show it again, through initDczfMsgData.
     */
    private void refreshNewMsgView() {
        view_new_msg.setVisibility(View.GONE);
        if ("6".equals(mTaskBiz.getId())) {
            initDczfMsgData();
        }
    }

    /**
     * Rebuilds the two states getTaskData relies on by index; the second takes its label from
     * Gallery.getStrState(0).
     */
    private void initStateData() {
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }
        TaskState ts = null;
        ts = new TaskState(9, "全部", false);
        stateList.add(ts);
        ts = new TaskState();
        ts.setState(0);
        ts.setStrState(Gallery.getStrState(ts.getState()));
        stateList.add(ts);

        currentTaskState = null;
    }

    /**
     * 按名称筛选，并刷新地块
     */
    private void searchByName() {
        // Same reload as the tabs; the search key is read inside getTaskData.
        getTaskData();
        addOverlays();
    }

    private void initLayer() {
        // Each data source uses the map projection and a KD-tree spatial index; the layers are
        // then added to the map in polygon, label, line order.
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsText = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerLine = new VectorLayer(m_vdsLine);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);


        // Collects one id bean per hit polygon. It returns false while haveMoreSelected() reports
        // further hits and true on the last one, which also posts POLYGON_CLICK so mHandler sees
        // the complete list.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {

            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                String n = clickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if (n != null) {
                    LayerTaskUtil.TaskLayerJsonBean taskLayerJsonBean = JSONObject.parseObject(n, LayerTaskUtil.TaskLayerJsonBean.class);
                    mClickedJsonBeans.add(taskLayerJsonBean);
                }

                if (!clickInfo.haveMoreSelected()) {
                    mHandler.sendEmptyMessage(POLYGON_CLICK);
                }
                return !clickInfo.haveMoreSelected();
            }
        });

        // Labels and marker lines return false from their listeners and open nothing.
        m_layerText.setVectorElementEventListener(new VectorElementEventListener() {

            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                return false;
            }
        });

        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {

            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                return false;
            }
        });


        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift a moved map refreshes once more for the final area, and clearing
                // isTouchMap re-arms the refresh in onMapMoved for the next drag. It returns false
                // so the map view still gets the touch and can pan.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isTouchMap) {
                        lastRefreshTime = 0;
                        refreshOnMapMoved();
                    }
                    isTouchMap = false;
                }
                return false;
            }
        });

        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                // Only the first move event of a gesture triggers a refresh. The flag then stays
                // set until the touch listener sees ACTION_UP, which refreshes once more for the
                // final area. A map moved without a finger lift refreshes once and is then ignored
                // until the next lift.
                if (!isTouchMap) {
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });
    }

    /**
     * 初始化图层切换
     *
     * @param popupWindow
     * @param convertView
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View convertView) {
        //矢量地图
        final RelativeLayout vectorItem = (RelativeLayout) convertView.findViewById(R.id.layerSwitch_vector);
        //影像地图
        final RelativeLayout imageItem = (RelativeLayout) convertView.findViewById(R.id.layerSwitch_image);
        //离线地图
        final RelativeLayout offlineItem = (RelativeLayout) convertView.findViewById(R.id.layerSwitch_offline_image);
        //Google地图
        final RelativeLayout googleItem = (RelativeLayout) convertView.findViewById(R.id.layerSwitch_google);
        //goolestreet地图
        final RelativeLayout streetItem = (RelativeLayout) convertView.findViewById(R.id.layerSwitch_google_street);
        //坐标点显示样式开关
        final ImageView userShowwpSwitch = (ImageView) convertView.findViewById(R.id.user_showwp_switch);
        // Highlights the item for the current map type: 2 vectorItem, 1 imageItem, 4 offlineItem,
        // 6 googleItem, and RtcConstants.MAP_GOOGLE_STREET streetItem. Any other type leaves all
        // five unselected.
        if (((MainActivity) mContext).getMapType() == 2) {
            vectorItem.setSelected(true);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            streetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorItem.setSelected(false);
            imageItem.setSelected(true);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            streetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(true);
            googleItem.setSelected(false);
            streetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(true);
            streetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == RtcConstants.MAP_GOOGLE_STREET) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            streetItem.setSelected(true);
        }

        //初始化点击事件
        vectorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //由Google切换为其他地图时需要刷新图层
                boolean needRefresh = false;
                // The overlays are redrawn only when switching away from googleItem or streetItem;
                // moving among vector, image and offline keeps them as they are.
                if (googleItem.isSelected() || streetItem.isSelected()) {
                    needRefresh = true;
                }
                vectorItem.setSelected(true);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                streetItem.setSelected(false);
                ((MainActivity) mContext).showOnlineVectorMap();
                popupWindow.dismiss();
                if (needRefresh) {
                    addOverlays();
                }
            }
        });
        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //由Google切换为其他地图时需要刷新图层
                boolean needRefresh = false;
                if (googleItem.isSelected() || streetItem.isSelected()) {
                    needRefresh = true;
                }

                vectorItem.setSelected(false);
                imageItem.setSelected(true);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                streetItem.setSelected(false);
                ((MainActivity) mContext).showOnlineImageMap();
                popupWindow.dismiss();
                if (needRefresh) {
                    addOverlays();
                }
            }
        });
        offlineItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //由Google切换为其他地图时需要刷新图层
                boolean needRefresh = false;
                if (googleItem.isSelected() || streetItem.isSelected()) {
                    needRefresh = true;
                }

                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(true);
                googleItem.setSelected(false);
                streetItem.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineImageMap();
                popupWindow.dismiss();
                if (needRefresh) {
                    addOverlays();
                }
            }
        });

        googleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // googleItem only shows a notice; the map and the selection stay unchanged.
                ToastUtil.showMsg(mContext, "该功能暂停使用！");
            }
        });

        streetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needRefresh = false;
                // streetItem redraws only when coming from an item other than googleItem or
                // itself, the reverse of the other items: vector to street redraws, street to
                // street does not.
                if (!googleItem.isSelected() && !streetItem.isSelected()) {
                    needRefresh = true;
                }

                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                streetItem.setSelected(true);
                ((MainActivity) mContext).showGoogleStreetMap();
                popupWindow.dismiss();
                if (needRefresh) {
                    addOverlays();
                }
            }
        });
    }

    /**
     * 显示图层切换
     *
     * @param anchorView
     */
    private void showPopLayer(View anchorView) {
        // The popup inflates the layer chooser, is focusable, and gets a background drawable so
        // touches outside dismiss it. It drops below the anchor shifted 136 dip to the left.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, contentView);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow外部可点击
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // 设置popWindow的显示和消失动画
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        popupWindow.showAsDropDown(anchorView, DensityUtil.dip2px(mContext, -136f), 0);
    }

    /**
     * Decides the message dot for business "6". A local message newer than the last sync shows it
     * at once. Otherwise, when online and connected, messages from time 0 to now are fetched and
     * saved on a sub-thread, the newest time is kept, and initLocalDczfMsgData decides on the UI
     * thread; offline it decides at once. Example: sync 1000, local 900, server 1200 shows the
     * dot.
     */
    private void initDczfMsgData() {
        TaskLoadRecord loadRecord = GalleryDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long qsTime = loadRecord != null ? loadRecord.getTime() : 0;
        boolean isNewLocal = false;
        long localMsgTime = 0;
        PubDef.GwMessage gwMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
        if (gwMessage != null) {
            localMsgTime = StringUtil.getLong(gwMessage.time, 0);
            if (localMsgTime > qsTime) {
                isNewLocal = true;
            }
        }

        if (isNewLocal) {
            view_new_msg.setVisibility(View.VISIBLE);
        } else {
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        List<PubDef.GwMessage> messageList = new ArrayList<>();
                        if (mApp.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(), messageList, strErr)) {
                            if (CollectionUtil.isNotEmpty(messageList)) {
                                UserDbManager.getInstance(mContext).saveTextMessage(messageList, strErr);
                                // 按时间倒序
                                Collections.sort(messageList, new Comparator<PubDef.GwMessage>() {
                                    // Compares o2 with o1 to sort newest first: times 5 and 9 end
                                    // up as 9, 5, so element 0 is the newest. A time that fails to
                                    // parse counts as 0.
                                    @Override
                                    public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                        long a = StringUtil.getLong(o2.time, 0);
                                        long b = StringUtil.getLong(o1.time, 0);
                                        if (a > b) {
                                            return 1;
                                        } else if (a < b) {
                                            return -1;
                                        }
                                        return 0;
                                    }
                                });
                                lastServerDczfMsgTime = StringUtil.getLong(messageList.get(0).time, 0);
                            }
                        }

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
     * Shows the dot if the newest known message is later than the last business "6" sync,
     * preferring the fetched server time when there is one. It only ever shows the dot;
     * refreshNewMsgView is what hides it.
     */
    private void initLocalDczfMsgData() {
        TaskLoadRecord loadRecord = GalleryDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long qsTime = loadRecord != null ? loadRecord.getTime() : 0;
        boolean isNewLocal = false;
        long localMsgTime = 0;
        if (lastServerDczfMsgTime > 0) {
            localMsgTime = lastServerDczfMsgTime;
            if (localMsgTime > qsTime) {
                isNewLocal = true;
            }
        } else {
            PubDef.GwMessage gwMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            if (gwMessage != null) {
                localMsgTime = StringUtil.getLong(gwMessage.time, 0);
                if (localMsgTime > qsTime) {
                    isNewLocal = true;
                }
            }
        }
        if (isNewLocal) {
            view_new_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the page and looks up every view, then wires clicks, builds the map layers, creates
     * the state list and receivers, and makes a fresh disposable container. addLayout calls it
     * only while the layout is null, that is the first time and after destroyLayout.
     */
    private void initUI() {
        mDailyTaskTbMapLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_map_layout, null);
        topView = mDailyTaskTbMapLayout.findViewById(R.id.task_map_top);
        backView = mDailyTaskTbMapLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.title_tv);
        view_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_right);
        tv_title_right = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.title_iv_map_list);
        // The right title button shows 列表 with a list icon; initClick makes it leave the map like
        // the back button.
        tv_title_right.setText("列表");
        iv_title_right.setImageResource(R.drawable.icon_task_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        et_searchkey = (GwEditText) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_et_key);
        tv_search = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_tv_search);


        iv_locate_center = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_locate_center);
        iv_layer_style = mDailyTaskTbMapLayout.findViewById(R.id.iv_layer_style);

        view_filter_dc_state = mDailyTaskTbMapLayout.findViewById(R.id.filter_dc_state);

        view_all = mDailyTaskTbMapLayout.findViewById(R.id.task_map_all);
        tv_all_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_all_num);
        view_wdc = mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc);
        tv_wdc_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc_num);

        //全部、核实任务、我的
        view_filter_dczf = mDailyTaskTbMapLayout.findViewById(R.id.filter_dczf);
        view_dczf_all = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_divider);

        task_tb_filter = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_filter);
        iv_filter = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_filter_iv);
        tv_filter = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_filter);
        filterFrame = (FrameLayout) mDailyTaskTbMapLayout.findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);
        reset = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        ly_filter_dczf = mDailyTaskTbMapLayout.findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);

        ly_title_dczf_sjly = mDailyTaskTbMapLayout.findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = mDailyTaskTbMapLayout.findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);

        ly_title_dczf_status_dc = mDailyTaskTbMapLayout.findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = mDailyTaskTbMapLayout.findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_bcdc);
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = mDailyTaskTbMapLayout.findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = mDailyTaskTbMapLayout.findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        // The order here is the order in which the ok button appends the selected labels.
        dczfFilterViews.clear();
        dczfFilterViews.add(tv_dczf_wyxz);
        dczfFilterViews.add(tv_dczf_nyxf);
        dczfFilterViews.add(tv_dczf_wyxs);
        dczfFilterViews.add(tv_dczf_status_wdc);
        dczfFilterViews.add(tv_dczf_status_ydc);
        dczfFilterViews.add(tv_dczf_status_bcdc);
        dczfFilterViews.add(tv_dczf_status_wtj);
        dczfFilterViews.add(tv_dczf_status_ytj);

        // The 全部 tab starts selected, so the first getTaskData runs without the 未调查 filter.
        view_all.setSelected(true);
        view_wdc.setSelected(false);
        iv_layer = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_iv_layer);

        gps_status_iv = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.gps_status_iv);
        gps_status_tv = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.gps_status_tv);

        view_add = mDailyTaskTbMapLayout.findViewById(R.id.task_map_add);
        tv_add = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbMapLayout.findViewById(R.id.task_map_upload);
        view_new_msg = mDailyTaskTbMapLayout.findViewById(R.id.task_map_new_msg_tv);
        tv_submit = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task__map_submit_tv);

        initClick();

        initLayer();
        initStateData();

        initBroadcast();

        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Builds the UI on first use and attaches it full size; if the layout is already in the
     * container it is only made visible again. It then calls showMapLayers with this page's fixed
     * flag set.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbMapLayout)) {
            if (mDailyTaskTbMapLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbMapLayout, params);
        } else {
            mDailyTaskTbMapLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * Tears this page down first, then restores the default map layers and hides the overlay
     * before the base class's own back handling.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideOverlay();

        super.backBtnClick();
    }

    /**
     * Starts satellite updates and paints the GPS status at once; data is loaded separately by
     * setData.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        GpsUtils.getInstance(mContext).addSatelliteListener();
        GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
    }

    /**
     * Return path after a page hid this one: re-adds the three layers removed by hiddenLayout,
     * restores the saved focus and zoom, applies a GPS update that arrived while hidden, and
     * installs the same touch and move listeners as initLayer again. It skips super.showLayout and
     * reloads no data.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        GpsUtils.getInstance(mContext).addSatelliteListener();

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }

        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        if (mGpsStatusChange) {
            GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
            mGpsStatusChange = false;
        }
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isTouchMap) {
                        lastRefreshTime = 0;
                        refreshOnMapMoved();
                    }
                    isTouchMap = false;
                }
                return false;
            }
        });

        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                if (!isTouchMap) {
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });
    }

    /**
     * Hides the keyboard and the page and takes the three layers off the map, keeping their
     * sources and items for showLayoutFromStack. The current focus and zoom are saved last so they
     * can be restored.
     */
    @Override
    public void hiddenLayout() {
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = ((Activity) mContext).getWindow().getDecorView();
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (mDailyTaskTbMapLayout != null) {
            mDailyTaskTbMapLayout.setVisibility(View.GONE);
        }

        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * Full teardown: detaches the view and nulls it so the next addLayout runs initUI again,
     * disposes pending requests, unregisters receivers, stops satellite updates, forgets the
     * business, project and state list, and removes the layers along with their sources.
     */
    @Override
    public void destroyLayout() {
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = ((Activity) mContext).getWindow().getDecorView();
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (mDailyTaskTbMapLayout != null) {
            mUiContainer.removeView(mDailyTaskTbMapLayout);
            mDailyTaskTbMapLayout = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        unregistBroadcast();
        GpsUtils.getInstance(mContext).removeSatelliteListener();
        mTaskBiz = null;
        mTaskPrj = null;
        currentTaskState = null;
        stateList = null;

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
            m_layerText = null;
            m_vdsText = null;
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
    }

    /**
     * True only while the layout exists and is visible; hiddenLayout makes it false, which stops
     * map-move reloads and defers GPS repaints.
     */
    @Override
    protected boolean isVisible() {
        return mDailyTaskTbMapLayout != null && mDailyTaskTbMapLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Creates SurveyApp.GALLERY_DIR_PATH/<prjId> when missing and sets it as the audio cache
     * directory, so recordings for the new project land in its folder.
     */
    private void creatPrjDir(String prjId) {
        File galleryDir = new File(SurveyApp.GALLERY_DIR_PATH);
        File prjDir = new File(galleryDir.getAbsolutePath() + File.separator + prjId);
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        //设置音频缓存路径
        AudioPathUtil.setCachedDir(prjDir.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset only clears the option highlights; the filters themselves change only when ok
            // is pressed.
            case R.id.reset:
                if (mTaskBiz.getId().equals("6")) {
                    for (View filterView : dczfFilterViews) {
                        filterView.setSelected(false);
                    }
                }
                break;
            case R.id.ok:
                // For business "6" the new list keeps "我的" if present and adds the label of every
                // selected option; other strings, such as "内业web端下发", are dropped unless an option
                // carries the same text. Example: "我的" plus two selected options give three
                // strings. Every business then closes the panel, reloads and updates the filter
                // label.
                if (mTaskBiz.getId().equals("6")) {
                    boolean isMyDc = false;
                    if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("我的")) {
                        isMyDc = true;
                    }
                    dczfFilterStr.clear();
                    if (isMyDc) {
                        dczfFilterStr.add("我的");
                    }
                    for (View filterView : dczfFilterViews) {
                        if (filterView.isSelected()) {
                            dczfFilterStr.add(((TextView) filterView).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                initDatas();
                refreshFilterView();
                break;
            // Tapping the frame around the panel closes it. ly_filter_dczf is registered too but
            // has no case, so taps on the panel body are consumed without closing it.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.ly_title_dczf_status:
                // Each of the three section headers toggles its content and swaps the arrow icon;
                // option clicks only flip their own selection.
                if (ly_content_dczf_status_dc.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_dc.setVisibility(View.GONE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.tv_dczf_wdc:
                tv_dczf_status_wdc.setSelected(tv_dczf_status_wdc.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_ydc:
                tv_dczf_status_ydc.setSelected(tv_dczf_status_ydc.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_bcdc:
                tv_dczf_status_bcdc.setSelected(tv_dczf_status_bcdc.isSelected() ? false : true);
                break;


            //提交状态
            case R.id.ly_title_dczf_status_tj:
                if (ly_content_dczf_status_tj.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_tj.setVisibility(View.GONE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.tv_dczf_wtj:
                tv_dczf_status_wtj.setSelected(tv_dczf_status_wtj.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_ytj:
                tv_dczf_status_ytj.setSelected(tv_dczf_status_ytj.isSelected() ? false : true);
                break;

            //项目来源
            case R.id.ly_title_dczf_sjly:
                if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.tv_dczf_wyxz:
                tv_dczf_wyxz.setSelected(tv_dczf_wyxz.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_nyxf:
                tv_dczf_nyxf.setSelected(tv_dczf_nyxf.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_wyxs:
                tv_dczf_wyxs.setSelected(tv_dczf_wyxs.isSelected() ? false : true);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the page for a business and resets the filter bean. The views must already exist, so
     * showLayout has to run first. It sets the title, search hint and add button, chooses which
     * tab bar shows and its default selection, then loads data and the message dot.
     */
    public void setData(TaskBiz biz, TaskPrj prj) {
        mTaskBiz = biz;
        mTaskPrj = prj;
        mFilterBean = new FilterBean();

        if (mTaskBiz.getType() == 0) {
            tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        } else {
            tv_title.setText(StringUtil.getString(mTaskPrj.getPrjName(), ""));
        }

        if ("5".equals(biz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(biz.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(biz.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else if ("-7".equals(biz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("7".equals(biz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else {
            et_searchkey.setHint("请输入名称");
        }

        if (biz.canAddTb()) {
            view_add.setVisibility(View.VISIBLE);
            if (biz.getId() != null && "5".equals(biz.getId())) {
                tv_add.setText("新增信访记录");
            } else if ("-7".equals(biz.getId())) {
                tv_add.setText("新增房屋");
            } else if ("7".equals(biz.getId())){
                tv_add.setText("新增房屋");
            } else {
                tv_add.setText("新增地块");
            }
        } else {
            view_add.setVisibility(View.GONE);
        }

        // Business "6" hides the state bar and shows the three-tab bar; a bean holding the
        // R.string.str_dczf_filter_my text selects 我的, otherwise "内业web端下发" is ensured in the
        // filters and that tab is selected.
        if ("6".equals(biz.getId())) {
            view_filter_dc_state.setVisibility(View.GONE);
            view_filter_dczf.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
            tv_submit.setText("成果提交");
            if (mFilterBean != null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                if (mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
            } else {
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                }
                if (mFilterBean.getFilters() == null) {
                    List<String> name = new ArrayList<>();
                    name.add("内业web端下发");
                    mFilterBean.setFilters(name);
                }
                if (mFilterBean.getFilters().size() == 0) {
                    mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            }
        } else if ("-7".equals(biz.getId())) {
            view_filter_dc_state.setVisibility(View.GONE);
            view_filter_dczf.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
            if (mFilterBean != null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                if (mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
            } else {
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }
        } else if("7".equals(biz.getId())){
            view_filter_dc_state.setVisibility(View.GONE);
            view_filter_dczf.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.VISIBLE);
            tv_submit.setText("提交成果");
            if (mFilterBean != null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                if (mFilterBean.getFilters().contains("图斑")) {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                } else if (mFilterBean.getFilters().contains("房屋")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
            } else {
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                }
                if (mFilterBean.getFilters() == null) {
                    List<String> name = new ArrayList<>();
                    name.add("图斑");
                    mFilterBean.setFilters(name);
                }
                if (mFilterBean.getFilters().size() == 0) {
                    mFilterBean.getFilters().add("图斑");
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }
        }
        else {
            // Every other business uses the 全部 and 未调查 bar instead of the three-tab bar.
            view_filter_dc_state.setVisibility(View.VISIBLE);
            view_filter_dczf.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
        }
        initDatas();
        refreshNewMsgView();
    }

    /**
     * Public reload hook running the same steps as the data load in setData, for callers outside
     * this page.
     */
    public void refreshDatas() {
        initDatas();
    }

    /**
     * Updates the message dot on a new business "6" message; the broadcast is ignored for other
     * businesses.
     */
    class DczfMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
                refreshNewMsgView();
            }
        }
    }

    /**
     * Repaints the GPS view at once when visible; otherwise the pending flag makes
     * showLayoutFromStack do it later.
     */
    private class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mGpsStatusChange = true;
            if (isVisible()) {
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }

    /**
     * Reloads only when the broadcast's bizid extra equals the current business id; a missing
     * extra or a cleared business is ignored.
     */
    class TaskUploadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    /**
     * Same match rule for a changed task; the reload goes through initDatas, so counts, items and
     * overlays all refresh.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }


}
