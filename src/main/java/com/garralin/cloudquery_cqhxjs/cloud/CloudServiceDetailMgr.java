package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import garralin.tdtlibrary.util.GeoPoint;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import android.graphics.Bitmap;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import java.io.FileOutputStream;
import android.app.Activity;
import android.content.IntentFilter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import java.util.HashMap;
import java.util.Map;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import java.util.concurrent.atomic.AtomicInteger;
import android.os.Looper;
import com.garralin.cloudquery_cqhxjs.util.JtsUtil;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTWriter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import java.util.Locale;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.view.GuideDialog;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.mobile.renderers.RendererCaptureListener;
import java.util.Timer;
import java.util.TimerTask;
import org.aspectj.lang.JoinPoint;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_cqhxjs.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Comparator;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Screen manager for one cloud query result. It overrides the BaseLayout hooks showLayout,
 * hiddenLayout, showLayoutFromStack, destroyLayout and backBtnClick, and it keeps the displayed
 * service, its sibling group and every view reference as fields that initUI rebuilds each time
 * showLayout runs. setData must run after showLayout, because it uses the adapters and views that
 * initUI creates.
 */
public class CloudServiceDetailMgr extends BaseLayout {

    /**
     * Root view inflated by initUI. It is null until the first addLayout and null again after
     * destroyLayout, and both isVisible and destroyLayout key off it. The layout heights of
     * titleView and tableView feed the screen-space crop in showLink and the fit rectangle in
     * zoomToBound.
     */
    private ViewGroup cloudServiceDetailLayout, titleView,tableView;

    /**
     * Service whose result is displayed. setData sets it, and most methods (overlay, title, share,
     * rename, navigation, quick snap) dereference it without a null check, so they assume setData
     * has already run.
     */
    private CloudService mBasicCloudService;
    /**
     * All services that share the displayed requestId. refreshCloudServiceRoot refills this object
     * in place from the database, while refreshHighQuery swaps in a new object, so a loop still
     * holding the old list keeps iterating it unchanged.
     */
    private CloudServiceRoot mCloudServiceRoot;
    /**
     * Display mode from setData. refreshNameTv and refreshCloudDetail pick the title format from
     * Normal, Wy or Gallery, and some buttons pass the mode on when they open another detail
     * screen.
     */
    private CloudMod mCloudMod;

    //页面控件
    private View backView;
    //标题栏控件
    private ImageView iv_temporal_query, iv_high_query, iv_special_query, iv_cloud_type_open, iv_cloud_analyse;
    /**
     * Title and state-button views. The refresh methods set their text, icon and background
     * according to the state of each sibling service.
     */
    private TextView tv_temporal_query_two, tv_cloud_type_choose, tv_high_query_two, tv_special_query_two, tv_cloud_type;
    private LinearLayout ll_vip_querystate;
    private View ll_base_querystate, ll_temporal_querystate, ll_special_querystate;
    private LinearLayout view_long;
    private TextView cloud_detail_long_text, title_cloud_detail_switch_tv;
    private View title_cloud_detail_switch;
    private TextView tv_cloud_num, tv_source;

    //基础查询容器
    private LinearLayout ll_base_query_btn, ll_vip_twobtn;
    private TextView tv_base_query_two;
    private ImageView iv_base_query;

    private TextView cloud_detail_empty_text;

    //高级查询容器
    private RelativeLayout captureView;
    private LinearLayout ll_vip_queryother;
    private LinearLayout ll_adv_query_btn;
    private LinearLayout ll_temporal_query_btn;
    private LinearLayout ll_special_query_btn;

    private LocationOverlay myLocationOverlay;
    private ImageView iv_nav;
    private ImageView iv_focus;
    private ImageView iv_locate;
    private ImageView iv_gallery;
    /**
     * Camera focus and zoom. hiddenLayout captures them and showLayoutFromStack restores them, so
     * coming back from a pushed screen shows the same map view.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    private final float mPointSize = 18.0F;
    /**
     * Projection from MainActivity, used for every conversion between WGS84 and map coordinates.
     * initLayer creates it and the two data sources, and destroyLayout releases the sources.
     */
    private Projection mProj;
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    /**
     * Public layers. hiddenLayout detaches them from the map but keeps them, showLayoutFromStack
     * adds them back, and destroyLayout removes and nulls them.
     */
    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;

    private LinearLayout view_empty;

    private RecyclerView recycleView_analyze_type;
    private View view_analyze_type;

    //重命名控件
    private ImageView task_2_task;
    private View renameView, photo_frame, map_cloud_detail_pic_content;
    private EditText et_edit;
    private TextView tv_cancel, tv_confirm;

    private ImageView iv_edit;

    //topPopWindow
    private View popView;

    //table控件
    private ImageView iv_table_top_right;
    private TextView tv_table_result;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;
    private View table_top_right, cloud_detail_total_below_line, table_top_divider_first, table_top_divider_second;
    private TextView tv_table_mj_draw;
    private TextView tvTotalAreas;
    private TextView tv_table_mj_cal;

    /**
     * Table views. The pager and its ComonCloudDetailTableAdapter show the per-type rows, and
     * tvTotalAreas shows the service area formatted by Constant.DF_CLOUD_RESULT_DISPLAY.
     */
    private ListView lv_table_detail;
    private LinearLayout ll_cloud_detail_table_total;

    /**
     * Template list adapter. It is built again each time the share popup receives more than one
     * archive template.
     */
    private com.wenld.multitypeadapter.CommonAdapter adapter;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private ComonCloudDetailTableAdapter tableAdapter;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;

    /**
     * popupWindow is the type grid from showPopupWindow, popupWindowRename is built once and
     * reused, and popupWindowChoose is the analysis chooser.
     */
    private PopupWindow popupWindow, popupWindowRename, popupWindowChoose;

    /**
     * Segment indices of the picture selector. Indices 0 and 1 show the result image of that
     * imageType in showPic. Index 2 hides the picture panel so the map shows through, and it makes
     * link creation capture the map renderer.
     */
    public static final int ANALYZE_MODEL_JT_INDEX = 0;//行政监听通告
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX = 1;//行政专题图
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;//在线地图

    private static final int INIT_ANALYZETYPE_SELINDEX = 0;

    /**
     * Model index of the high-definition image. The code compares against the literal -2 wherever
     * it means this value.
     */
    private static final int ANALYZE_MODEL_IMG_INDEX = -2;

    /**
     * Message codes for mHandler. getLink(String) sends 1 and 2 as literals, vipQuery sends 3 and
     * newAddAdvCloudInfo sends 4, so these constants must stay equal to those literals.
     */
    private static final int Create_Success = 1;
    private static final int Create_Fail = 2;
    private static final int SERVER_GET_TEMPORAL = 3;
    private static final int REQUEST_ADV_CLOUD_NEW = 4;

    /**
     * Index into analyzeTypeList of the selected analysis type. Every selection path (strip click,
     * page scroll, grid popup, broadcast) clears isSel on the old entry, sets it on the new one,
     * and then calls refreshCloudDetail.
     */
    private int selAnalyzeTypeIndex;
    /**
     * Model shown after any change of analysis type. Each time the type changes,
     * selAnalyzeModelIndex is reset to this value and preAnalyzeModelIndex to -1.
     */
    private int initAnalyzeModelIndex = ANALYZE_MODEL_JT_INDEX;//default
    private int selAnalyzeModelIndex = initAnalyzeModelIndex;//当前显示的云结果模型
    private int preAnalyzeModelIndex = -1;
    /**
     * selPicIndex and the two has flags are written only by refreshPic from picBytes, where index
     * 0 holds the layer picture bytes and index 1 the image picture bytes.
     */
    private int selPicIndex = 0;
    private boolean hasLayerPic = false, hasImagePic = false;
    private List<byte[]> picBytes = new ArrayList<>();

    /**
     * Share mode from setData. mCanAccept means a received share that is not yet saved, and
     * mCanCancel means the user's own share. Either one hides editing, skips the automatic
     * analysis prompt, and shows btn_share_oper.
     */
    private boolean mCanAccept = false, mCanCancel = false;
    /**
     * One entry per analysis type of the displayed service, in cloudQueryItem order. The strip,
     * pager and grid adapters all hold this same list, so it is cleared and refilled and never
     * replaced.
     */
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();

    private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;

    /**
     * Area sort applied whenever the selected analysis type changes.
     */
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;

    private PopupWindow popupShareWindow;
    private View shareView;
    /**
     * Share id and chat message id from setData. When both are empty, the result is the user's
     * own.
     */
    private String mChatMsgId, mShareId;

    private NewCloudResultReceiver mNewCloudResultBroadcast;
    private HighQueryReceiver mNewVipCloudQueryBroadcastReceiver;

    /**
     * Receiver flags. mHasNewVipQuery and mIsVipStateChange record broadcasts that arrived while
     * the screen was hidden, and mIsAnalyzeTypeChange records a type change made elsewhere;
     * showLayoutFromStack applies and clears them. initUI forces mIsNeedVipQuery to true.
     */
    private boolean mIsNeedVipQuery = true;
    private boolean mIsAnalyzeTypeChange = false;
    private boolean mHasNewVipQuery = false;
    private boolean mIsVipStateChange = false;

    private View bottom_oper_view;

    private Button btn_share_oper, btn_tochart;

    /**
     * One dialog reused by every async action. initClick creates it, and the lazy null checks in
     * other methods create one only if it is missing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Pager of table pages, one per analyzeTypeList entry. Its page index follows
     * selAnalyzeTypeIndex.
     */
    private ViewPager detailViewPager;

    private SegmentControl map_cloud_detail_segcontrol;

    /**
     * Last photo_frame height seen by the layout listener. destroyLayout resets it to zero, which
     * forces one frame rebuild on the next layout.
     */
    private int mPrePhotoFrameHeight = 0;

    private static final int TAKE_MEDIO = 10003;

    private String mGalleryName;

    /**
     * photoview_layer shows result pictures from showPic and refreshPic, and photoview_image shows
     * the high-definition image or the second picBytes entry.
     */
    private PhotoView photoview_layer;
    private PhotoView photoview_image;

    public CloudServiceDetailMgr(Context context, ViewGroup group, ManagerHub uiMgr) {
        super(context, group, uiMgr);
    }

    /**
     * Global layout fires on every layout pass, so the photo frame background is rebuilt only when
     * the visible frame's height changes. Example: heights 0, 640, 640 cause one rebuild, at 640.
     * The listener is added in initUI and showLayoutFromStack and removed in hiddenLayout and
     * destroyLayout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = photo_frame.getHeight();
            Log.i("haha", "onGlobalLayout: " + height + ", " + mPrePhotoFrameHeight);
            if (isVisible()) {
                if (height != mPrePhotoFrameHeight) {
                    Log.i("haha", "height changed ");
                    mPrePhotoFrameHeight = height;
                    setPhotoFrame();
                }
            }
        }

    };
    /**
     * True when the displayed tag contains 重庆基础, 重庆高级 or 重庆时序. It selects the 重庆 tag family for
     * the bottom buttons, and it makes the title switch look for the 基础查询 service instead of 重庆基础.
     */
    private boolean mIsShowSj;

    /**
     * The Handler is built with the no-argument constructor, so it runs on the looper of the
     * thread that creates this object. Worker threads report here through the what codes, and the
     * handler reads their results from m_bResult, strErr and strHtml.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Link upload finished: stop the timeout loop and share strHtml, which
            // uploadShareCloud filled with the link text, behind a fixed lead-in sentence.
            if (msg.what == Create_Success) {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();

                String strHtmlNew = "我发起了一次智能云查询，图表清晰，还有截图！复制整段信息，打开【智能管理】看结果。还没安装智能管理？点此查看截图或下载App，" + strHtml.toString();
                shareLink(strHtmlNew);
            } else if (msg.what == Create_Fail) {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "链接生成失败！--" + strErr.toString());
            } else if (msg.what == SERVER_GET_TEMPORAL) {
                mProgressDialog.dismiss();
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "数据初始化失败：" + strErr);
                } else {
                    hiddenLayout();
                    mUiMgr.getCloudAdvQuery().showLayout();
                    mUiMgr.getCloudAdvQuery().setData(mBasicCloudService, mCloudMod, remoteTemporals, landTemporals);
                }
            } else if (msg.what == REQUEST_ADV_CLOUD_NEW) {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    // The user cannot dismiss this dialog, so a 3.5 second Rx timer, observed on
                    // the main thread, closes it.
                    final SuccessDialog successDialog = new SuccessDialog(mContext, "15");
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    Observable.timer(3500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                public void dismissDelayed(Long aLong) {
                                    successDialog.dismiss();
                                }

                                @Override
                                public void accept(Long aLong) {
                                    dismissDelayed(aLong);
                                }
                            });
                    CloudService tempCloudService = (CloudService) msg.obj;
                    // The child is marked pending (state 0) before it is written to the local
                    // table.
                    tempCloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(tempCloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                    }
                    mContext.sendBroadcast(new Intent("vip.cloud.add"));
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "发送请求失败：" + strErr, 4000);
                }
            }
        }

    };

    /**
     * showLayout creates this when it is null or already disposed, and destroyLayout disposes it.
     * newQuickSnap adds its subscription here, so newQuickSnap depends on showLayout having run.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Error text shared by the UI thread and worker threads. Callees append to it and only
     * showLink and saveScreenBitmap reset it, so a message shows all text appended since the last
     * reset. StringBuffer synchronizes each call.
     */
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strHtml = new StringBuffer();

    /**
     * Temporal lists that vipQuery fills, in the order remote image, land, farmland, planning.
     */
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals = new ArrayList<>();

    /**
     * When true, newAddAdvCloudInfo adds the 基本农田保护 special analysis and its estimated time to the
     * request.
     */
    private boolean mNeedAdvJbntbh = true;
    /**
     * Estimated query time that newAddAdvCloudInfo sums from CloudUtil.getQueryTime. It is reset
     * there and in destroyLayout.
     */
    private int mNeedQueryTime = 0;
    /**
     * Result flag written by the workers in vipQuery, reQuery and newAddAdvCloudInfo and read by
     * mHandler after the message arrives.
     */
    private boolean m_bResult = false;
    //超过10秒仍未生成链接则按失败处理，否则每秒检查一次
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - startTime > 10000L) {
                strErr.append("连接超时，请重新生成！");
                mHandler.sendEmptyMessage(Create_Fail);
            } else {
                mHandler.postDelayed(this, 1000L);
            }
        }
    };
    /**
     * Errors of the current acceptCloud run. They are reset at the start of its success branch and
     * checked before the share is marked accepted.
     */
    private StringBuffer cloudErr = new StringBuffer();
    /**
     * Wall-clock start of link generation, read by timeout_Runnable.
     */
    private long startTime = 0;

    /**
     * Registered for vip.cloud.add. While the screen is hidden it only sets mHasNewVipQuery, so
     * that showLayoutFromStack refreshes later.
     */
    private class HighQueryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mHasNewVipQuery = true;

            if (isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery = false;
            }

        }
    }

    /**
     * Archive templates that getArchiveTemplate fills in the share popup. The template adapter and
     * the confirm button both read this same list.
     */
    private List<ArchiveTemplateBean> beanList = new ArrayList<>();

    /**
     * Saves a received share. After the id, login and network checks, a worker fetches the shared
     * services, using the work-group endpoint when the chat type of mChatMsgId is 2. It stores
     * each service as type 2, state 0, then downloads its PDF (typeMark 1) or its result database.
     * A failure for one service goes to cloudErr and skips the rest of that service; any such
     * failure leaves the chat message unaccepted. shareRef is the chat message id that
     * afterAcceptShare needs.
     */
    private void acceptCloud(final String shareId, final String shareRef) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // Filled by the SurveyLogic accept call inside the worker.
        final List<CloudService> cloudServices = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                int chatType = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                boolean result;
                if (chatType == 2) {//工作组
                    result = mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, cloudServices, strErr);
                } else {
                    result = mApp.getSurveyLogic().acceptShareCloud(shareId, cloudServices, strErr);
                }

                // A service without id or requestId would break the per-id downloads and database
                // writes, so one such entry fails the whole batch.
                int invalidCloudNum = 0;
                for (CloudService cloudService : cloudServices) {
                    if (TextUtils.isEmpty(cloudService.id) || TextUtils.isEmpty(cloudService.requestId)) {
                        invalidCloudNum++;
                    }
                }

                // Success needs a true result, at least one service and no invalid entry. An empty
                // list with a true result goes to the failure branch with whatever strErr holds.
                if (result && cloudServices.size() != 0 && invalidCloudNum == 0) {//分享加载成功
                    cloudErr.setLength(0);

                    for (CloudService cloudService : cloudServices) {
                        // Received services become the user's own (type 2), pending (state 0), and
                        // not previews.
                        cloudService.type = 2;//我的云查询
                        cloudService.state = 0;//待分析
                        cloudService.isPreview = false;

                        // The insert comes before any download, so a service whose download fails
                        // is still stored with state 0.
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {//确认云查询
                            cloudErr.append("数据加载失败：").append(strErr);
                            continue;
                        }

                        if (cloudService.typeMark == 1) {//云分析
                            // The PDF folder is USER_PATH/cloud/pdf/<requestId>/<id>/.
                            String pdfPrePath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator +
                                    "pdf" + File.separator + cloudService.requestId + File.separator +
                                    cloudService.id + File.separator;
                            String bh = cloudService.bh;
                            // A numeric bh below the last analysis bh plus 2 gets the NO. prefix
                            // in the file name. Example: with a last analysis bh of 15, bh 12 and
                            // tag T give NO.12Tp.pdf, while bh 17 gives 17Tp.pdf.
                            if (StringUtil.isNumeric(cloudService.bh) && Integer.valueOf(cloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr) + 2) {
                                bh = "NO." + cloudService.bh;
                            }
                            String pdfName = bh + cloudService.tag + "p.pdf";
                            if (!mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfPrePath, pdfName, 1, cloudService.requestId, cloudService.tag, strErr)) {
                                cloudErr.append("数据下载失败：").append(strErr);
                                continue;
                            }
                            cloudService.pdfPath = pdfPrePath + pdfName;
                            if (!FileUtil.isFileExist(cloudService.pdfPath)) {
                                cloudErr.append("数据下载失败：").append(strErr);
                                continue;
                            }
                            try {
                                // An empty PDF marks the analysis failed (state 3) in the database
                                // and counts as an error.
                                long pdfSize = FileUtil.getFileSize(cloudService.pdfPath);
                                if (pdfSize == 0) {
                                    cloudService.state = 3;//分析失败
                                    Log.e("haha", " 获取到的pdf文件大小为0");

                                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                        Log.e("haha", "run: " + strErr);
                                    }
                                    cloudErr.append("云分析失败：").append(strErr);
                                    continue;
                                }
                            } catch (IOException e) {
                                cloudErr.append("数据读取失败：").append(strErr);
                                continue;
                            }
                            // State 1 is stored only when StringUtil.getString still yields a
                            // non-empty path; otherwise the service is marked failed with state 3.
                            if (!TextUtils.isEmpty(StringUtil.getString(cloudService.pdfPath, "null", ""))) {
                                cloudService.state = 1;//已生成
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyze(cloudService, strErr)) {
                                    Log.e("haha", "run: " + strErr);
                                }
                            } else {
                                cloudService.state = 3;//分析失败
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                    Log.e("haha", "run: " + strErr);
                                }
                                cloudErr.append("云分析失败：").append(strErr);
                            }
                        } else {//云查询
                            // Query results arrive as CLOUD_TEMP_PATH/<id>.db. A missing or empty
                            // file fails this service, and otherwise the file is imported into the
                            // local database against the app's cloud node list.
                            if (!mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr)) {
                                cloudErr.append("数据加载失败：").append(strErr);
                                continue;
                            }
                            // Files are checked for existence and non-zero size before the import,
                            // because the download call can report success without producing a
                            // usable file.
                            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                                cloudErr.append("数据下载失败：").append(strErr);
                                continue;
                            }

                            try {
                                long cloudFileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                                if (cloudFileSize == 0) {
                                    cloudService.state = 3;//分析失败
                                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                        Log.e("haha", "run: " + strErr);
                                    }
                                    cloudErr.append("云查询分析失败：");
                                    continue;
                                }
                            } catch (IOException e) {
                                cloudErr.append("数据读取失败：");
                                continue;
                            }

                            // An import failure is recorded, but this is the last step for the
                            // service, so no continue is needed.
                            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                    SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", strErr)) {
                                cloudErr.append("数据获取失败：").append(strErr);
                            }
                        }
                    }

                    // First UI step: dismiss the dialog and show any collected errors. The worker
                    // then returns before the accept step if any error was recorded.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }

                            if (cloudErr.length() > 0) {
                                ToastUtil.showMsgInCenterLong(mContext, cloudErr.toString());
                            }
                        }
                    });
                    if (cloudErr.length() > 0)//有错误提交，不更新接收状态
                        return;

                    // Marks the message accepted, with the first service's requestId as the
                    // accepted id, and reloads the sibling group.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            afterAcceptShare(shareRef, cloudServices.get(0).requestId);
                        }
                    });
                } else {//分享加载失败
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "接收分享失败：" + strErr.toString());
                            // If the server reports that the share was cancelled, the message is
                            // marked cancelled locally as well.
                            if(strErr.toString().contains("分享已被取消")){
                                afterCancelShare(shareRef);
                            }
                        }
                    });


                }
            }
        });
    }

    //再次请求相同查询条件规则的多个云分析
    private void addCloudAnalyses(final CloudServiceRoot cloudServiceRoot, final List<String> checkAnalyses) {
        // Builds one request per checked tag. A tag already present in the root (exact match) is
        // reloaded from the database and gets the tag and analysis-type string of its analysis
        // node. A missing tag gets a new service built from its node and from the database copy of
        // mCloudServiceRoot's first service, with a random id and typeMark 1. The guard tests the
        // parameter for null but reads the sibling list from mCloudServiceRoot.
        if (cloudServiceRoot == null || CollectionUtil.isEmpty(checkAnalyses) || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }

        List<CloudService> cloudServices = new ArrayList<>();
        for (String tag : checkAnalyses) {
            CloudService temp = null;
            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                // The match is exact on the tag; the first match is reused.
                if (cloudService.tag.equals(tag)) {
                    CloudService existCloudService = cloudService;
                    temp = existCloudService;
                    break;
                }
            }

            if (temp == null) {//未在查询结果中找到节点
                CloudService requestCloudService = new CloudService();
                // Only the id is set here; getCloudQuerysFromDbById fills the rest of the record
                // from the database.
                requestCloudService.id = mCloudServiceRoot.getCloudServices().get(0).id;

                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(requestCloudService, strErr)) {
                    CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());

                    CloudService cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);

                    // This is break, not continue, so one tag that cannot be resolved ends the
                    // loop, and only the tags collected before it are sent. Example: for tags A, B
                    // and C, where B's node yields no service, only A is sent.
                    if (cloudService == null) {
                        break;//无法请求
                    }

                    //重新设置整个结构中的id
                    cloudService.id = UUID.randomUUID().toString();

                    cloudService.requestId = requestCloudService.requestId;
                    cloudService.bh = requestCloudService.bh;

                    // Pads request a fixed picture size of 530 by 426; other devices keep the size
                    // set by getCloudServiceFromTag.
                    if (PhoneUtil.isPad(mContext)) {
                        cloudService.picWidth = 530;
                        cloudService.picHeight = 426;
                    }
                    cloudService.type = requestCloudService.type;

                    cloudService.isCoorTrans = requestCloudService.isCoorTrans;
                    cloudService.shape = requestCloudService.shape;
                    // The request body needs WKT, so it is derived from the stored WKB shape.
                    cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);

                    cloudService.mj = requestCloudService.mj;
                    cloudService.radius = requestCloudService.radius;
                    cloudService.centerLat = requestCloudService.centerLat;
                    cloudService.centerLon = requestCloudService.centerLon;

                    cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

                    cloudService.mod = requestCloudService.mod;
                    cloudService.fromId = requestCloudService.fromId;
                    cloudService.shareId = requestCloudService.shareId;
                    cloudService.isFavorite = requestCloudService.isFavorite;
                    cloudService.typeMark = 1;//云分析

                    temp = cloudService;
                } else {
                    break;//无法请求
                }

            } else {
                // An existing service is refreshed from the database before its tag and analysis
                // types are reset from the analysis node list.
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(temp, strErr)) {
                    CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                    temp.tag = cloudTag.getTag();

                    temp.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
                } else {
                    break;//无法请求
                }
            }
            cloudServices.add(temp);
        }

        if (cloudServices.size() > 0) {
            addCloudAnalyses(cloudServices);
        } else {
            ToastUtil.showMsg(mContext, "无法请求：" + strErr);
        }

    }


    //第一次添加多个云分析
    private void addCloudAnalyses(final List<CloudService> cloudServices) {
        // Services without WKT get it from the database copy of their shape. Any that still have
        // none are removed in place, and i-- stops the next element from being skipped. Example:
        // in [a, b] where a has no shape, a is removed at i 0, i becomes -1, and the loop resumes
        // at b with i 0.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "无法请求！");
        } else {

            for (int i = 0; i < cloudServices.size(); i++) {
                if (!TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                    continue;
                }

                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServices.get(i), strErr)) {
                    cloudServices.get(i).wkt = GeometryUtil.getWktFromWkb(cloudServices.get(i).shape);
                }
                if (!TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                    continue;
                }

                cloudServices.remove(i);
                i--;
            }

            if (CollectionUtil.isEmpty(cloudServices)) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
                return;
            }

            // The dialog is created lazily but not shown here; the worker's failure path and the
            // final UI step dismiss it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }

            // Requests are sent one by one on a worker. After each success the server's region and
            // location are recorded, any local row under the old id is deleted, and the service
            // switches to the id the server returned, which is the id stored later.
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    StringBuffer addr = new StringBuffer();//中心地址名称
                    StringBuffer resultLocationName = new StringBuffer();//回传的地址名称
                    StringBuffer resultServiceId = new StringBuffer();//回传的查询id
                    int sentCount = 0;
                    for (CloudService cloudService : cloudServices) {
                        //返回中心地址名称和云查询执行结果的id
                        String requestParam = CloudUtil.changeNotArrayDateToJson(cloudService);
                        // On failure, break leaves the later services unsent. They are dropped
                        // from the list, so the final UI runnable below stores only sent ones.
                        if (!mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag,
                                cloudService.typeMark, cloudService.bh, requestParam, cloudService.centerLon,
                                cloudService.centerLat, CloudMod.valueOf(cloudService.mod), addr, resultLocationName, resultServiceId, strErr)) {

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "请求失败：" + String.valueOf(strErr), 4000);
                                }
                            });

                            // Example: with three services and the second failing, sentCount is 1,
                            // so subList(1, 3) is cleared and only the first is stored. The break
                            // must follow at once, because the for-each iterator would throw
                            // ConcurrentModificationException on its next step after this
                            // structural change.
                            cloudServices.subList(sentCount, cloudServices.size()).clear();
                            break;
                        }

                        //根据中心地址信息，匹配区域
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // The region name comes from the county table when the returned code is
                        // known; the code itself is stored either way.
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(addr.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = addr.toString();
                        cloudService.locationName = resultLocationName.toString();

                        //如果数据库中id已存在则必须先删除再添加
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }
                        cloudService.id = resultServiceId.toString();//id：待分析的云查询id
                        sentCount++;
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();

                            // The database inserts run on the UI thread, after all requests have
                            // finished. An insert failure shows a toast.
                            for (CloudService tempCloudService : cloudServices) {
                                // Each sent service is stored as pending, with a fresh request
                                // time and empty result time and chosen types, the same way
                                // reQuery stores a re-sent service.
                                tempCloudService.state = 0;//待分析
                                tempCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                tempCloudService.resultTime = "";
                                tempCloudService.analyzeType_choose = "";
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(tempCloudService, strErr)) {
                                    ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                                }
                            }

                            //刷新当前根节点
                            refreshCloudServiceRoot();
                        }
                    });

                }
            });
        }

    }

    //地图添加覆盖物
    private void addCloudOverlay() {
        // Type 1 services get a centre marker plus a polygon, type 2 services only the polygon,
        // and other types draw nothing. Each int pair is passed to addPolygonOverlay as its
        // minZoom and maxZoom arguments.
        if (mBasicCloudService.type == 1) {//设置颜色
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 16711680, -23296);
        } else if (mBasicCloudService.type == 2) {
            addPolygonOverlay(mBasicCloudService, 16711680, -65536);
        }
    }

    // 添加中心点标记
    private void addPointOverlay(CloudService cloudService) {
        // The point source is cleared first, so at most one marker exists. Coordinates become
        // integer micro-degrees by truncation, for example 29.5631237 becomes 29563123, and are
        // shifted to GCJ-02 when the app displays in that system.
        m_vdsPoint.clear();

        // GeoPoint takes latitude first, then longitude, both in micro-degrees.
        GeoPoint position = new GeoPoint((int) (cloudService.centerLat * 1e6), (int) (cloudService.centerLon * 1e6));
        if (mApp.is_gcj02)
            position = GCJ02Util.gps84ToGcj02Geo(position);

        MarkerStyleBuilder markerStyleCreator = new MarkerStyleBuilder();
        markerStyleCreator.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleCreator.setScaleWithDPI(true);
        markerStyleCreator.setSize(18.0f);
        MapPos mapPos2 = mProj.fromWgs84(PubDef.GeoPointToMapPos84(position));
        Marker m = new Marker(mapPos2, markerStyleCreator.buildStyle());
        m_vdsPoint.add(m);
        // Tags the marker with the service id under the key cloud, as the polygons are tagged.
        m.setMetaDataElement("cloud", new Variant(cloudService.id));
    }

    private void addPolygonOverlay(CloudService basicCloudService, int minZoom, int maxZoom) {
        // The polygon source is cleared first, so a failed or empty conversion leaves no polygon
        // on the map.
        m_vdsPolygon.clear();
        //多边形数据(兼容radis和经纬度类型)
        List<Polygon> listPolygon = null;
        if (basicCloudService.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        // Type 2, and type 1 without coordinate transform, store a real WKB shape that is drawn as
        // is. Type 1 with isCoorTrans 1 is drawn as a circle around the centre instead.
        if (basicCloudService.type == 2 || (basicCloudService.type == 1 && basicCloudService.isCoorTrans == 0)) {
            //多边形创建
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(basicCloudService.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            // The same Geometry is converted with the GCJ-02 helper or the plain helper, depending
            // on the app's display system.
            if (mApp.is_gcj02) {
                listPolygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, minZoom, maxZoom);
            } else {
                listPolygon = MapUtil.getPolygonListFromGeom(mProj, geom, null, minZoom, maxZoom);
            }
        } else if (basicCloudService.type == 1 && basicCloudService.isCoorTrans == 1) {
            // Circle case: a fixed radius of 20 is turned into a map distance at the centre.
            // Points are then placed every pi/20 radians, from pi/20 up to 2 pi, with x offset by
            // sin and y by cos, which gives up to 40 vertices. Each point goes back through WGS84
            // and GeoPoint, which rounds it to micro-degrees.
            GeoPoint pt = new GeoPoint((int) (basicCloudService.centerLat * 1e6), (int) (basicCloudService.centerLon * 1e6));
            MapPos mapPos = mProj.fromWgs84(PubDef.GeoPointToMapPos84(pt));
            float radius = 20;
            float screenDist = Spatialcalculate.getDistOnMap(mProj, pt, radius);

            ArrayList<MapPos> mapPos_arrs = new ArrayList<MapPos>();
            for (double angle = Math.PI / 20; 2 * Math.PI - angle >= 0; angle += Math.PI / 20) {
                double dx = screenDist * Math.sin(angle);
                double dy = screenDist * Math.cos(angle);
                MapPos mapPos_temp =  new MapPos(mapPos.getX() + dx, mapPos.getY() + dy);
                mapPos_temp = PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(mProj.toWgs84(mapPos_temp)));
                mapPos_arrs.add(mapPos_temp);
            }
            Coordinate[] coords = new Coordinate[ mapPos_arrs.size() + 1];
            for (int i = 0; i < mapPos_arrs.size(); i++) {
                coords[i] = new Coordinate(mapPos_arrs.get(i).getX(), mapPos_arrs.get(i).getY());
            }
            // JTS requires a closed ring, so the first coordinate is repeated at the end; the
            // array is one larger than the point list for that reason.
            coords[mapPos_arrs.size()] = coords[0];

            String strWkt = "";
            GeometryFactory fac = new GeometryFactory();
            LinearRing linear = fac.createLinearRing(coords);
            com.vividsolutions.jts.geom.Polygon polygon = fac.createPolygon(linear, null);
            // The polygon is written to WKT and parsed back, so the circle goes through the same
            // Geometry-to-polygon conversion as the WKB case.
            strWkt = polygon.toText();

            WKTReader reader = new WKTReader();
            Geometry geometry = null;
            try {
                geometry = reader.read(strWkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            if (mApp.is_gcj02) {
                listPolygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, minZoom, maxZoom);
            } else {
                listPolygon = MapUtil.getPolygonListFromGeom(mProj, geometry, null, minZoom, maxZoom);
            }
        }

        if (null == listPolygon || listPolygon.size() <= 0) {
            return;
        }
        //polygon数据添加
        for (Polygon polygon : listPolygon) {
            m_vdsPolygon.add(polygon);
            polygon.setMetaDataElement("cloud", new Variant(basicCloudService.id));
        }
        // Only the first polygon is kept as the service's overlay reference, although all of them
        // are added to the source.
        basicCloudService.overlay = listPolygon.get(0);
    }

    /**
     * Opens analysis results or asks for new ones. After the network, login and permission checks
     * (a null tag list means no analysis rights, and an unaccepted share is refused), the local
     * analyses for this requestId decide. No record, or every record in state 3, opens the
     * chooser; any state 1 opens the analysis detail screen; anything else shows a wait toast.
     * Example: states [1, 3] show results, [3, 3] open the chooser, and [0, 3] show the toast.
     */
    private void cloudAnalyseBtnClick() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        List<CloudTag> analyseTagList = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
        if (analyseTagList == null) {
            ToastUtil.showMsgInCenterLong(mContext, "没有云分析权限，无法进行云分析");
            return;
        } else if(mCanAccept) {
            ToastUtil.showMsgInCenterLong(mContext, "接收下载后，才能支持云分析！");
            return;
        }

        // 本地没有分析记录时弹出分析窗口
        CloudServiceRoot localCloudTask = new CloudServiceRoot();
        localCloudTask.setRequestId(mCloudServiceRoot.getRequestId());
        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(localCloudTask, strErr);
        boolean needPopup = false;
        // An empty analysis list means no analysis was ever requested for this requestId.
        if (localCloudTask.getCloudServices().size() == 0) {
            needPopup = true;
        }

        // 有分析结果时显示结果，全部未分析时弹出分析窗口
        if (!needPopup) {
            List<String> resultTagList = new ArrayList<>();
            List<String> needAnalyseTagList = new ArrayList<>();
            for (int k = 0, len = localCloudTask.getCloudServices().size(); k < len; k++) {
                CloudService service = localCloudTask.getCloudServices().get(k);
                if (service.state == 1) {
                    resultTagList.add(service.tag);
                } else if (service.state == 3) {
                    needAnalyseTagList.add(service.tag);
                }
            }

            // One finished analysis is enough to open the result screen, even while others are
            // still pending or failed.
            if (resultTagList.size() > 0) {
                mUiMgr.getCloudAnalyseDetail().showLayout();
                mUiMgr.getCloudAnalyseDetail().setData(localCloudTask, false, false, null, null);
                return;
            } else if (needAnalyseTagList.size() == localCloudTask.getCloudServices().size()) {//所有没进行分析
                needPopup = true;
            } else {
                ToastUtil.showMsgInCenterLong(mContext, "正在分析中，请等待……");
            }
        }

        if (needPopup) {
            showAnalysePopupWindow(localCloudTask, analyseTagList, cloudServiceDetailLayout);
        }
    }

    /**
     * Builds, saves and uploads the share picture. mapBitmap is the cropped map capture in model 2
     * and null otherwise. Every failure goes through createLinkFailed, which shows the segment
     * control again and stops the timeout. The picture is saved before the login and network
     * checks, and getLink(String) uploads it on a worker.
     */
    private void createLink(Bitmap bitmap) {
        Bitmap finalBitmap = createScreenBitmap(bitmap);
        if (finalBitmap == null) {
            createLinkFailed("图片生成失败");
            return;
        }
        // The share folder is created on demand before the picture is written into it.
        File f = new File(SurveyApp.SHARE_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        String savePath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        if (!saveScreenBitmap(finalBitmap, savePath, strErr)) {
            createLinkFailed("图片保存失败：" + strErr);
            return;
        }
        f = new File(savePath);
        if (!f.exists()) {
            createLinkFailed("图片保存失败");
            return;
        }
        // Login and network are checked after the picture is saved, so a failure here still leaves
        // the file on disk.
        if (!mApp.isOnlineLogin()) {
            createLinkFailed("离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            createLinkFailed("当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        getLink(savePath);
    }
    /**
     * With a map bitmap, the result is stacked top to bottom as map, analysis-type strip, pager
     * and bottom bar. Without one, the result is a snapshot of captureView alone.
     */
    private Bitmap createScreenBitmap(Bitmap mapBitmap) {
        if (mapBitmap != null) {
            //分析结果类型View
            Bitmap modelBitMap = loadBitmapFromView(view_analyze_type);
            //分析结果列表
            Bitmap listBitmap = loadBitmapFromView(detailViewPager);
            //底部view
            Bitmap bottomBitmap = loadBitmapFromView(bottom_oper_view);

            //拼接
            Bitmap modelBottomBp = BitmapUtils.mergeBitmap_TB(modelBitMap, listBitmap, true);
            Bitmap viewBitmap = BitmapUtils.mergeBitmap_TB(modelBottomBp, bottomBitmap, true);
            return BitmapUtils.mergeBitmap_TB(mapBitmap, viewBitmap, true);
        }
        Bitmap viewBitmap = loadBitmapFromView(captureView);

        return viewBitmap;
    }

    /**
     * Uses the same stacking as createScreenBitmap, but chooses it by selAnalyzeModelIndex 2
     * instead of a null map bitmap, and writes the result with createPicture; getLink(Bitmap) uses
     * it.
     */
    private Boolean createScreenCapture(Bitmap mapBitmap, StringBuffer strErr) {
        //创建文件夹
        File f = new File(SurveyApp.SHARE_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        Bitmap viewBitmap;
        if (selAnalyzeModelIndex == 2) {
            //分析结果类型View
            Bitmap modelBitMap = loadBitmapFromView(view_analyze_type);
            //分析结果列表
            Bitmap listBitmap = loadBitmapFromView(detailViewPager);
            //底部view
            Bitmap bottomBitmap = loadBitmapFromView(bottom_oper_view);

            //拼接
            Bitmap modelBottomBp = BitmapUtils.mergeBitmap_TB(modelBitMap, listBitmap, true);
            viewBitmap = BitmapUtils.mergeBitmap_TB(mapBitmap,
                    BitmapUtils.mergeBitmap_TB(modelBottomBp, bottomBitmap, true), true);
        } else {
            viewBitmap = loadBitmapFromView(captureView);
        }
        return createPicture(viewBitmap, strErr);
    }

    /**
     * 创建图片文件
     */
    private Boolean createPicture(Bitmap bitmap, StringBuffer strErr) {
        if (bitmap == null) {
            return false;
        }
        try {
            String savePath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
            File targetFile = new File(savePath);
            FileOutputStream out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            return true;

        } catch (Exception e) {
            strErr.append(e.toString());
            return false;
        }
    }

    /**
     * Downloads the archive PDF for this requestId with the chosen template and offers it through
     * ShareDialog. The file goes into CLOUD_PATH/archive/<requestId>/ and is named after the title
     * text, or after a fixed default when the title is empty. Any old file of that name is deleted
     * first, so a zero length afterwards means the download wrote nothing.
     */
    private void downloadCloudPdf(final ArchiveTemplateBean archiveTemplate) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();

        StringBuilder strBuild = new StringBuilder();
        // The title text already holds the NO. prefix or the raw bh chosen by refreshCloudDetail,
        // so the archive is named the way the title reads.
        if(TextUtils.isEmpty(tv_cloud_num.getText().toString())){
            strBuild.append("国土调查云云查询结果").append(".pdf");
        } else {
            strBuild.append(tv_cloud_num.getText().toString()).append(".pdf");
        }

        final String versionName = strBuild.toString();
        final String archivePath = SurveyApp.CLOUD_PATH + File.separator + "archive" + File.separator +
                mBasicCloudService.requestId + File.separator;

        File tempFile = new File(archivePath);
        if(!tempFile.exists()){
            tempFile.mkdirs();
        }

        final File archiveFile = new File(archivePath + versionName);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean downloadCloudArchiveByRequestId = mApp.getSurveyLogic().
                        downloadCloudArchiveByRequestId(archiveFile,
                                mBasicCloudService.requestId,
                                archiveTemplate.getId(),
                                strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (downloadCloudArchiveByRequestId) {
                            // A reported success with an empty file is still treated as a failure.
                            if (archiveFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }
                            ShareDialog dialog = new ShareDialog(mContext, archivePath + versionName);
                            dialog.show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
                        }
                    }
                });

            }
        });
    }

    // 定位并缩放到云查询图斑
    private void focusAndZoomToCloud() {
        // Fits the map to the service's polygon points. When MapUtil returns no points, it only
        // focuses on the stored centre, converting to GCJ-02 when the app displays in that system.
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(mBasicCloudService);
        if (geoPointList != null) {
            zoomToBound(geoPointList);
        } else if (mBasicCloudService != null) {
            if (mApp.is_gcj02) {
                ((MainActivity) mContext).getMapView().setFocusPos(mProj.fromWgs84(
                        GCJ02Util.gps84ToGcj02(mBasicCloudService.centerLat, mBasicCloudService.centerLon)), 0f);
            } else {
                PubDef.GwPoint gwPoint = new PubDef.GwPoint();
                gwPoint.dLat = mBasicCloudService.centerLat;
                gwPoint.dLon = mBasicCloudService.centerLon;
                ((MainActivity) mContext).getMapView().setFocusPos(mProj.fromWgs84(PubDef.GwPointToMapPos84(gwPoint)), 0f);
            }
        }
    }

    /**
     * Common failure exit of link creation: it shows the segment control hidden by showLink again,
     * closes the dialog and stops timeout_Runnable.
     */
    private void createLinkFailed(String msg) {
        map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        mProgressDialog.dismiss();
        mHandler.removeCallbacks(timeout_Runnable);
        ToastUtil.showMsg(mContext, msg);
        Log.i("haha", "createLinkFailed: ");
    }

    /**
     * Returns the first image of the given imageType. Under the 重庆时序 tag, a dated image is
     * returned only when its date equals the second underscore-separated part of analyseName, or
     * when analyseName is empty. Example: for analyseName x_y, an image dated y matches and one
     * dated z is skipped. Undated images match directly, and the result is null when nothing
     * matches.
     */
    private ImageEntity getAnalyzeImg(CloudAnalyseEntity cloudAnalyseEntity, int imageType) {
        if (cloudAnalyseEntity != null && !CollectionUtil.isEmpty(cloudAnalyseEntity.imageList)) {
            for (ImageEntity entity : cloudAnalyseEntity.imageList) {
                if (entity.imageType == imageType) {
                    // Images without a date, and images of every other tag, fall through to the
                    // else branch and match on imageType alone.
                    if ("重庆时序".equals(cloudAnalyseEntity.cloudQueryItem.getTag()) && !TextUtils.isEmpty(entity.date)) {
                        if (TextUtils.isEmpty(cloudAnalyseEntity.analyseName)) {
                            return entity;
                        }
                        // A name without an underscore yields one part, so no dated image can
                        // match it.
                        String[] dateCompi = cloudAnalyseEntity.analyseName.split("_");
                        if (dateCompi.length > 1 && dateCompi[1].equals(entity.date)) {
                            return entity;
                        }
                    } else {
                        return entity;
                    }
                }
            }
        }
        return null;
    }


    /**
     * msgId is the chat message id. The method marks the message saved (flag 1) with the accepted
     * request id and broadcasts share.oper so that message views update. The share button is
     * disabled and the sibling group reloaded whether or not the update succeeded.
     */
    private void afterAcceptShare(String msgId, String shareAcceptedId) {
        //按钮不可用
        btn_share_oper.setEnabled(false);
        //接收成功，消息修改为接收,发送广播刷新消息界面
        boolean flag = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, shareAcceptedId, msgId, strErr);
        // The broadcast is sent only when the local message update succeeded.
        if (flag) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", shareAcceptedId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }
        //刷新
        refreshCloudServiceRoot();
    }

    // 我的分享取消分享
    private void cancelMyShareCloud(final String shareAcceptedId, final String msgId) {
        // Cancels the user's own share. cancelShareCloud runs inside Observable.create and emits
        // either a success string or an error carrying strErr, delivered through
        // RxJavaUtil.transformerToMain. On success afterCancelShare runs with the chat message id;
        // on error a toast shows the message.
        if (TextUtils.isEmpty(shareAcceptedId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // The emitter signals onNext or onError only; the success consumer runs once per cancel.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                boolean cancelShareCloud = mApp.getSurveyLogic().cancelShareCloud(shareAcceptedId, strErr);
                if (cancelShareCloud) {
                    e.onNext("取消成功！");
                } else {
                    e.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String msg) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        afterCancelShare(msgId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same as afterAcceptShare, with flag 2 and no accepted id. acceptCloud also reaches this
     * method when the server reports the share as already cancelled.
     */
    private void afterCancelShare(String msgId) {
        //按钮不可用
        btn_share_oper.setEnabled(false);
        //消息设置为取消，发送广播刷新消息界面
        boolean flag = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr);
        if (flag) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }
        //刷新
        refreshCloudServiceRoot();
    }

    /**
     * Creates GALLERY_DIR_PATH/media/<dirPath> and registers it with AudioPathUtil as the cached
     * directory. seeQuickSnap does the same for an existing gallery.
     */
    private void creatSnapDir(String dirPath) {
        File f = new File(SurveyApp.GALLERY_DIR_PATH);
        File tempFile = new File(f.getAbsolutePath() + File.separator + "media" + File.separator + dirPath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        AudioPathUtil.setCachedDir(tempFile.getAbsolutePath());
    }

	/**
	 * Splits the exchange string on 、 and drops empty pieces. Example: A、、B gives [A, B]. The
	 * input must be non-null, because split is called on it directly.
	 */
	private String[] getAnalyzeType(String str_analyzetype) {
		List<String> lst_types = new ArrayList<String>();
		String[] str_arraytypes = str_analyzetype.split("、");
		if (str_arraytypes != null && str_arraytypes.length > 0) {
			for (int i = 0; i < str_arraytypes.length; i++) {
				if (!TextUtils.isEmpty(str_arraytypes[i]))
					lst_types.add(str_arraytypes[i]);
			}
		}
		return lst_types.toArray(new String[lst_types.size()]);
	}
	/**
	 * Synchronous variant: it writes the capture with createScreenCapture and uploads it on the
	 * calling thread, returning false on either failure with the reason in strErr.
	 */
	private Boolean getLink(Bitmap bm) {
		if (!createScreenCapture(bm, strErr)) {
			return false;
		}
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("cloudId", mBasicCloudService.id);
		File uploadFile = new File(SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png");
		if (!mApp.getSurveyLogic().uploadShareCloud(urlParams, uploadFile, null, strHtml, strErr)) {
			return false;
		}
		return true;
	}

	/**
	 * Uploads the saved picture on a worker and reports with what 1 (Create_Success) or 2
	 * (Create_Fail). strHtml receives the link text that mHandler later shares.
	 */
	private void getLink(final String path) {
		// 开启线程
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("cloudId", mBasicCloudService.id);
				File uploadFile = new File(path);
				if (!mApp.getSurveyLogic().uploadShareCloud(urlParams, uploadFile, null, strHtml, strErr)) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Registers the receivers. initUI calls this on each rebuild and destroyLayout unregisters
	 * them, so each registration has a matching unregister. mIsNeedVipQuery is already true at
	 * this point, so all three receivers are registered.
	 */
	private void initBroadcast() {
		// 注册广播
		mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeReceiver();
		IntentFilter filter = new IntentFilter("analyze.type.change");
		mContext.registerReceiver(mAnalyzeTypeChangeBroadcastReceiver, filter);
		if (mIsNeedVipQuery) {
			mNewVipCloudQueryBroadcastReceiver = new HighQueryReceiver();
			filter = new IntentFilter("vip.cloud.add");
			mContext.registerReceiver(mNewVipCloudQueryBroadcastReceiver, filter);

			mNewCloudResultBroadcast = new NewCloudResultReceiver();
			filter = new IntentFilter("new.cloud.result");
			mContext.registerReceiver(mNewCloudResultBroadcast, filter);
		}
	}

	/**
	 * Wires every control. The progress dialog is created here, so the lazy null checks elsewhere
	 * normally find it already present.
	 */
	private void initClick() {
		mProgressDialog = new ProgressDialog(mContext);
		Common.SetProgressDialog(mProgressDialog, 0);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).onBackPressed();
			}
		});
		// The share view starts INVISIBLE and setData keeps it INVISIBLE in every mode, but it
		// still opens the share popup when tapped.
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSharePopupWindow(cloudServiceDetailLayout);
			}
		});
		// 在两种基础查询之间切换
		title_cloud_detail_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In the 重庆 family the switch looks for the service whose tag equals 基础查询;
				// otherwise it looks for 重庆基础. State 0 only shows a toast, state 1 reloads the
				// service and reopens the detail screen with it, and state 3 re-requests that tag.
				// If no sibling has the tag, nothing happens.
				if (mIsShowSj) {
					CloudService service = null;
					for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
						// Tags are compared exactly here, while the state buttons below use
						// contains.
						if (cloudService.tag.equals("基础查询")) {
							service = cloudService;
							break;
						}
					}
					if (service != null) {
						Common.CLOUD_TAG = "基础查询";
						switch (service.state) {
							case 0:
								ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
								break;
							case 1: {
								CloudService itemService = new CloudService();
								itemService.id = service.id;
								boolean bSuccess = CloudDbManager.getInstance(mContext)
										.getCloudQuerysFromDbById(itemService, strErr);
								if (bSuccess) {
									hiddenLayout();
									mUiMgr.getCloudServiceDetail().showLayout();
									mUiMgr.getCloudServiceDetail().setData(mCloudServiceRoot, itemService, mCloudMod, null, false, false, null, null);
								} else {
									ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
								}
							}
							break;
							case 3:
								ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
								reQuery(mCloudServiceRoot, "基础查询");
								break;
							default:
								break;
						}
					}
				} else {
					CloudService service = null;
					for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
						if (cloudService.tag.equals("重庆基础")) {
							service = cloudService;
							break;
						}
					}
					if (service != null) {
						Common.CLOUD_TAG = "重庆基础";
						switch (service.state) {
							case 0:
								ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
								break;
							case 1: {
								CloudService itemService = new CloudService();
								itemService.id = service.id;
								boolean bSuccess = CloudDbManager.getInstance(mContext)
										.getCloudQuerysFromDbById(itemService, strErr);
								if (bSuccess) {
									hiddenLayout();
									mUiMgr.getCloudServiceDetail().showLayout();
									mUiMgr.getCloudServiceDetail().setData(mCloudServiceRoot, itemService, mCloudMod, null, false, false, null, null);
								} else {
									ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
								}
							}
							break;
							case 3:
								ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
								reQuery(mCloudServiceRoot, "重庆基础");
								break;
							default:
								break;
						}
					}
				}
			}
		});
		// The chart screen receives the service, the selected type index and that type's current
		// area sort.
		btn_tochart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is hidden before the chart is shown, so its layers leave the map and
				// the camera is saved for the return.
				hiddenLayout();
				mUiMgr.getCloudServiceDetailChart().setData(mBasicCloudService, selAnalyzeTypeIndex,
						analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType);
				mUiMgr.getCloudServiceDetailChart().showLayout();
			}
		});
		// Request buttons re-send the tag of the current family. Common.CLOUD_TAG is set first, so
		// it names the tag being requested.
		ll_base_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsShowSj) {
					Common.CLOUD_TAG = "重庆基础";
					reQuery(mCloudServiceRoot, "重庆基础");
				} else {
					Common.CLOUD_TAG = "基础查询";
					reQuery(mCloudServiceRoot, "基础查询");
				}
			}
		});
		ll_special_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reQuery(mCloudServiceRoot, "专题");
			}
		});
		ll_temporal_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsShowSj) {
					Common.CLOUD_TAG = "重庆时序";
					reQuery(mCloudServiceRoot, "重庆时序");
				} else {
					Common.CLOUD_TAG = "时序查询";
					reQuery(mCloudServiceRoot, "时序查询");
				}
			}
		});
		ll_adv_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsShowSj) {
					Common.CLOUD_TAG = "重庆高级";
					reQuery(mCloudServiceRoot, "重庆高级");
				} else {
					Common.CLOUD_TAG = "高级查询";
					reQuery(mCloudServiceRoot, "高级查询");
				}
			}
		});
		// Inside this switch, continue moves on to the next service, break leaves only the switch,
		// and the break after the switch ends the loop. So a pending match shows a toast and the
		// scan goes on, a successful load opens the detail screen and the scan goes on, other
		// states are skipped, and only a failed load stops the scan. Example: two matches with
		// states 0 and 1 give one toast, then the second one opens.
		ll_base_querystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (CloudService service : mCloudServiceRoot.getCloudServices()) {
					if ((mIsShowSj && !service.tag.contains("重庆基础"))
							|| (!mIsShowSj && !service.tag.contains("基础查询")))
						continue;
					Common.CLOUD_TAG = service.tag;
					switch (service.state) {
					case 0:
						ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
						continue;
					case 1: {
						hiddenLayout();
						CloudService itemService = new CloudService();
						itemService.id = service.id;
						boolean bSuccess = CloudDbManager.getInstance(mContext)
								.getCloudQuerysFromDbById(itemService, strErr);
						if (bSuccess) {
							mUiMgr.getCloudServiceDetail().showLayout();
							// The base state button always opens in Normal mode, whatever
							// mCloudMod is.
							mUiMgr.getCloudServiceDetail().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false, false, null, null);
							continue;
						} else
							ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
					}
					break;
					default:
						continue;
					}
					break;
				}
			}
		});
		// Same scan as the base state button, for tags containing 专题. It opens with mCloudMod
		// instead of Normal and does not set Common.CLOUD_TAG.
		ll_special_querystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (CloudService service : mCloudServiceRoot.getCloudServices()) {
					if (!service.tag.contains("专题"))
						continue;
					switch (service.state) {
					case 0:
						ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
						continue;
					case 1: {
						hiddenLayout();
						CloudService itemService = new CloudService();
						itemService.id = service.id;
						boolean bSuccess = CloudDbManager.getInstance(mContext)
								.getCloudQuerysFromDbById(itemService, strErr);
						if (bSuccess) {
							mUiMgr.getCloudServiceDetail().showLayout();
							mUiMgr.getCloudServiceDetail().setData(mCloudServiceRoot, itemService, mCloudMod, null, false, false, null, null);
							continue;
						} else
							ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
					}
					break;
					default:
						continue;
					}
					break;
				}
			}
		});

		// Same scan as the base state button. A loaded result whose query items include a display
		// name containing 多年 opens the vip detail screen and ends the scan. Other loaded results
		// open the normal detail screen in Normal mode and the scan continues.
		ll_vip_querystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (CloudService service : mCloudServiceRoot.getCloudServices()) {
					if ((mIsShowSj && !service.tag.contains("重庆高级"))
							|| (!mIsShowSj && !service.tag.contains("高级查询")))
						continue;
					Common.CLOUD_TAG = service.tag;
					switch (service.state) {
					case 0:
						ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
						continue;
					case 1: {
						CloudService itemService = new CloudService();
						itemService.id = service.id;
						boolean bSuccess = CloudDbManager.getInstance(mContext)
								.getCloudQuerysFromDbById(itemService, strErr);
						if (bSuccess) {
							List<CloudQueryItem> cloudQueryItemsFromAnalyzeTypes = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(
									itemService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
							hiddenLayout();
							if (CollectionUtil.isNotEmpty(cloudQueryItemsFromAnalyzeTypes)) {
								boolean have = false;
								for (CloudQueryItem cloudQueryItem : cloudQueryItemsFromAnalyzeTypes) {
									if (cloudQueryItem.getDisplayname().contains("多年")) {
										have = true;
										break;
									}
								}

								if (have) {
									mUiMgr.getCloudVipDetail().showLayout();
									mUiMgr.getCloudVipDetail().setData(mCloudServiceRoot, itemService, mCloudMod, mGalleryName, false,
											false, null, null);
								} else {
									mUiMgr.getCloudServiceDetail().showLayout();
									mUiMgr.getCloudServiceDetail().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false,
											false, null, null);
									continue;
								}
							} else {
								mUiMgr.getCloudServiceDetail().showLayout();
								mUiMgr.getCloudServiceDetail().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false, false,
										null, null);
								continue;
							}
						} else
							ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
					}
					break;
					default:
						continue;
					}
					break;
				}
			}
		});
		// Same branching as the vip state button, for tags containing 重庆时序 or 时序查询.
		ll_temporal_querystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (CloudService service : mCloudServiceRoot.getCloudServices()) {
					if ((mIsShowSj && !service.tag.contains("重庆时序"))
							|| (!mIsShowSj && !service.tag.contains("时序查询")))
						continue;
					Common.CLOUD_TAG = service.tag;
					switch (service.state) {
					case 0:
						ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
						continue;
					case 1: {
						CloudService itemService = new CloudService();
						itemService.id = service.id;
						boolean bSuccess = CloudDbManager.getInstance(mContext)
								.getCloudQuerysFromDbById(itemService, strErr);
						if (bSuccess) {
							List<CloudQueryItem> cloudQueryItemsFromAnalyzeTypes = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(
									itemService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
							hiddenLayout();
							if (CollectionUtil.isNotEmpty(cloudQueryItemsFromAnalyzeTypes)) {
								boolean bShowTable = false;
								for (CloudQueryItem cloudQueryItem : cloudQueryItemsFromAnalyzeTypes) {
									if (cloudQueryItem.getDisplayname().contains("多年")) {
										bShowTable = true;
										break;
									}
								}

								if (bShowTable) {
									mUiMgr.getCloudVipDetail().showLayout();
									mUiMgr.getCloudVipDetail().setData(mCloudServiceRoot, itemService, mCloudMod, mGalleryName, false,
											false, null, null);
								} else {
									mUiMgr.getCloudServiceDetail().showLayout();
									mUiMgr.getCloudServiceDetail().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false,
											false, null, null);
									continue;
								}
							} else {
								mUiMgr.getCloudServiceDetail().showLayout();
								mUiMgr.getCloudServiceDetail().setData(mCloudServiceRoot, itemService, CloudMod.Normal, null, false, false,
										null, null);
								continue;
							}
						} else
							ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
					}
					break;
					default:
						continue;
					}
					break;
				}
			}
		});
		// Both actions take mShareId and mChatMsgId: accept for a received share, cancel
		// otherwise.
		btn_share_oper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCanAccept) {
					acceptCloud(mShareId, mChatMsgId);
				} else {
					cancelMyShareCloud(mShareId, mChatMsgId);
				}
			}
		});
		ll_vip_queryother.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vipQuery();
			}
		});
		// Opening the grid hides the strip and shows the caption in its place; the popup's dismiss
		// listener restores both.
		iv_cloud_type_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
				recycleView_analyze_type.setVisibility(View.GONE);
				tv_cloud_type_choose.setVisibility(View.VISIBLE);
				showPopupWindow(iv_cloud_type_open);
			}
		});
		// On a selection change: swap isSel, reset a non-default sort, refresh the detail, then
		// return the picture model to its initial index and redraw the picture.
		analyseAdapter.setOnItemClickListener(new CloudServiceDetailAnalyseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(CloudAnalyseEntity item, int position) {
				if (position != selAnalyzeTypeIndex) {
					// 索引位置不等，则更新状态位并且刷新界面
					analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
					analyzeTypeList.get(position).isSel = true;
					selAnalyzeTypeIndex = position;
					// The table is notified only when the sort actually changes.
					if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
						analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
						tableAdapter.notifyDataSetChanged();
					}
					refreshCloudDetail(selAnalyzeTypeIndex);
					selAnalyzeModelIndex = initAnalyzeModelIndex;
					preAnalyzeModelIndex = -1;
					map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
					if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1)
						showPic(selAnalyzeModelIndex);
					else if (selAnalyzeModelIndex == -2)
						showHDImage();
				}
			}
		});
		// preAnalyzeModelIndex keeps the previous choice. Index 0 or 1 shows a result image and -2
		// the HD image. Any other index, such as the online map at 2, hides the picture panel and
		// the analyse icon so that the map is visible.
		map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
			@Override
			public void onSegmentClick(int idx) {
				if (selAnalyzeModelIndex != idx) {
					preAnalyzeModelIndex = selAnalyzeModelIndex;
					selAnalyzeModelIndex = idx;
					if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
						showPic(selAnalyzeModelIndex);
					} else if (selAnalyzeModelIndex == -2) {
						showHDImage();
					} else {
						iv_cloud_analyse.setVisibility(View.GONE);
						map_cloud_detail_pic_content.setVisibility(View.GONE);
					}
				}
			}
		});

		iv_focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBasicCloudService != null)
					focusAndZoomToCloud();
			}
		});
		iv_locate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locate(true);
			}
		});
		iv_cloud_analyse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cloudAnalyseBtnClick();
			}
		});
		iv_nav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navToMission();
			}
		});

		// The gallery linked to this requestId is looked up. An empty gallery id means none exists
		// yet, so a new gallery is created and the camera opened; otherwise the camera opens for
		// the existing gallery.
		iv_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Gallery gallery = new Gallery();
				boolean bSuccess = GalleryDao.getInstance(mContext).loadGalleryByCloudId(
						mBasicCloudService.requestId, gallery, strErr);
				if (bSuccess) {
					// loadGalleryByCloudId succeeds with an empty Gallery when nothing is linked,
					// so the id, not the return value, decides between creating and reopening.
					if (TextUtils.isEmpty(gallery.getId())) {
						newQuickSnap();
					} else {
						seeQuickSnap(gallery);
					}
				} else {
					ToastUtil.showMsg(mContext, strErr.toString());
				}
			}
		});

		iv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//云查询名称改变
				showRenameView(cloudServiceDetailLayout);
			}
		});
		// Taps on the title texts are forwarded to the edit icon only while editing is allowed,
		// that is, while the icon is visible.
		tv_cloud_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (iv_edit.getVisibility() == View.VISIBLE)
					iv_edit.callOnClick();
			}
		});
		tv_cloud_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (iv_edit.getVisibility() == View.VISIBLE)
					iv_edit.callOnClick();
			}
		});

		// Conversion to a task needs the first sibling's shape. Its WKT is filled on that list
		// element before the snap-to-task screen receives the root.
		task_2_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCloudServiceRoot != null && mCloudServiceRoot.getCloudServices() != null
						&& mCloudServiceRoot.getCloudServices().size()>0){
					CloudService item = mCloudServiceRoot.getCloudServices().get(0);
					boolean bSuccess = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(
							item,strErr);
					if(!bSuccess){
						ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
					}else{
						if(item.shape == null){
							ToastUtil.showMsg(mContext,"获取云查询SHAPE图形失败！"+strErr.toString());
						}else{
							// The WKT is derived from WKB on the same object that the next screen
							// reads through mCloudServiceRoot.
							item.wkt = GeometryUtil.getWktFromWkb(item.shape);
							mUiMgr.getSnapToTask().showLayout(mCloudServiceRoot);
						}
					}
				}else{
					ToastUtil.showMsg(mContext,"云查询内容为空,不可转换任务！"+strErr.toString());
				}
			}
		});

	}

    /**
     * Creates KD-tree indexed point and polygon sources on the base projection and adds their
     * layers to the map. initUI calls this on every rebuild, after destroyLayout has removed the
     * old layers.
     */
    private void initLayer() {
        mProj = ((MainActivity) mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

    /**
     * Inflates the screen and binds the fields, then sets up the adapters around analyzeTypeList,
     * the listeners, the layers and the receivers. Order matters: initClick needs analyseAdapter
     * and the views, and initLayer must run before showOverlay draws anything.
     */
    private void initUI() {
        cloudServiceDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_service_detail_layout, null);
        // 截屏view
        captureView = (RelativeLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_capture);
        titleView = (ViewGroup) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_title);
        backView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);

        iv_edit = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_edit);
        iv_edit.setVisibility(View.VISIBLE);

        shareView.setVisibility(View.INVISIBLE);

        title_cloud_detail_switch = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch);
        title_cloud_detail_switch_tv = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch_tv);
        // 云查勘图像类型切换
        map_cloud_detail_segcontrol = (SegmentControl) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_map_pic_segcontrol);
        // 图片总view
        map_cloud_detail_pic_content = cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = (PhotoView) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        photoview_image = (PhotoView) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        view_empty = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        view_long = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_long_pic);
        cloud_detail_empty_text = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_empty_text);
        cloud_detail_long_text = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_long_text);

        // 图像样式选择view
        view_analyze_type = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analyze_type);
        recycleView_analyze_type = (RecyclerView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_recycle_view);
        iv_cloud_type_open = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_type_open);
        tv_cloud_type_choose = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analysetype_choose_tv);

        // 表格view
        tableView = (ViewGroup) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_layout);
        tv_table_result = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_draw.setVisibility(View.GONE);
        tv_table_mj_cal = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_cal);
        tv_table_top_left =(TextView)  cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_iv);
        table_top_divider_first = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);

        // The total row and its divider are shown from the start; tvTotalAreas is filled by
        // refreshCloudDetail.
        ll_cloud_detail_table_total = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.ll_cloud_detail_table_total);
        ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        cloud_detail_total_below_line = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_total_below_line);
        cloud_detail_total_below_line.setVisibility(View.VISIBLE);
        tvTotalAreas = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_areas);
        lv_table_detail = (ListView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_content_lv);
        // viewpager
        detailViewPager = (ViewPager) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_viewpager);


        // 底部view
        bottom_oper_view = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper);
        tv_source = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_source_tv);
        btn_tochart = (Button) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_tochart_btn);

        // 用于查询判断
        ll_base_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_base_button);
        ll_special_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_special_button);
        ll_temporal_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_temporal_button);
        ll_adv_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_high_button);
        iv_high_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_high_state_pic);
        tv_high_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_high_state);
        ll_vip_twobtn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_twobtn);
        ll_vip_querystate = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_querystate);
        ll_vip_queryother = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_queryother);
        btn_share_oper = (Button)cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);
        ll_base_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_base_query_querystate);
        ll_special_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_special_query_querystate);
        ll_temporal_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_temporal_query_querystate);

        iv_base_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_base_state_pic);
        iv_special_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_special_state_pic);
        iv_temporal_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_temporal_state_pic);
        tv_base_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_base_state);
        tv_special_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_special_state);
        tv_temporal_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_temporal_special_state);

        // 定位等操作按钮
        iv_focus = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_focus);
        iv_locate = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_locate);
        iv_cloud_analyse = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_analyse);
        task_2_task = (ImageView) cloudServiceDetailLayout.findViewById(R.id.task_2_task);
        iv_nav = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_nav);

        iv_gallery = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_quick_snap);

        // The control starts on the initial model before any data arrives.
        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);

        analyzeTypeList.clear();

        recycleView_analyze_type.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        // The strip adapter and the table adapter hold the same analyzeTypeList, so clearing and
        // refilling it in setData updates both after a notify.
        analyseAdapter = new CloudServiceDetailAnalyseRecyclerAdapter(analyzeTypeList);
        recycleView_analyze_type.setAdapter(analyseAdapter);

        // ViewPager raises any limit below 1 to its default of 1, so -1 keeps one page on each
        // side.
        detailViewPager.setOffscreenPageLimit(-1);
        // The table adapter starts empty; setData calls updateData with the service id and area.
        tableAdapter = new ComonCloudDetailTableAdapter(analyzeTypeList, "", 0.0, mApp.getCloudNodeList());
        detailViewPager.setAdapter(tableAdapter);

        // 根据是否需要会员查询显示相关项
        mIsNeedVipQuery = true;

        // mIsNeedVipQuery was set to true just above, so this branch always shows the advanced
        // request button and hides the chart button.
        if (mIsNeedVipQuery) {
            ll_adv_query_btn.setVisibility(View.VISIBLE);
            btn_tochart.setVisibility(View.GONE);
        } else {
            ll_adv_query_btn.setVisibility(View.GONE);
            btn_tochart.setVisibility(View.VISIBLE);
        }
        // 图片区域布局完成后回调
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // 添加page change event，可以用来确定当前要显示用哪种type进行
        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("haha", "onPageScrollStateChanged: " + state);
            }

            /**
             * This method will be invoked when the current page is scrolled, either as part
             * of a programmatically initiated smooth scroll or a user initiated touch scroll.
             *
             * @param position             Position index of the first page currently being displayed.
             *                             Page position+1 will be visible if positionOffset is nonzero.
             * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
             * @param positionOffsetPixels Value in pixels indicating the offset from position.
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A page counts as selected only once scrolling settles with zero offset on a
                // different page. Example: a swipe from page 0 ends with (1, 0, 0) and selects 1.
                // refreshCloudDetail then calls setCurrentItem with the same index, which does not
                // select again because the indices already match.
                if (selAnalyzeTypeIndex != position && positionOffset == 0.0f && positionOffsetPixels == 0) {
                    // 切换选中的分析类型
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;

                    selAnalyzeTypeIndex = position;
                    // 刷新表格
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    // 切换分析类型时重置图片样式的选中
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                    Log.i("haha", "onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
                }
            }

            /**
             * This method will be invoked when a new page becomes selected. Animation is not
             * necessarily complete.
             *
             * @param position Position index of the new selected page.
             */
            @Override
            public void onPageSelected(int position) {
                Log.i("haha", "onPageSelected: " + position);
            }
        });
        initClick();
        // 图层初始化
        initLayer();

        initBroadcast();

    }

    /**
     * Starts navigation in an external map app. The target is the stored centre when both
     * coordinates are non-zero, otherwise the average of the polygon's micro-degree points.
     * guideType 1 selects the first app checked in navToMission and its URI scheme, and any other
     * value selects the second. Each branch first runs its SurveyLogic conversion on the centre,
     * then shows a toast, logs the error and stops if that conversion fails.
     */
    private void intoGuideMap(int guideType) {
        double dLon = 0.0;
        double dLat = 0.0;
        StringBuffer err = new StringBuffer();

        Intent intent = new Intent();
        PubDef.GwPoint centerPoint = new PubDef.GwPoint();
        // A centre with either coordinate at exactly 0 counts as missing.
        if (mBasicCloudService.centerLat != 0.0 && mBasicCloudService.centerLon != 0.0) {
            centerPoint.dLat = mBasicCloudService.centerLat;
            centerPoint.dLon = mBasicCloudService.centerLon;
        } else {
            // 利用图斑坐标求中心点
            ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(mBasicCloudService);
            if (pointList == null) {
                ToastUtil.showMsg(mContext, "图斑为空");
                return;
            }
            for (int i = 0; i < pointList.size(); i++) {
                dLat += pointList.get(i).getLatitudeE6();
                dLon += pointList.get(i).getLongitudeE6();
            }
            // 所有图斑坐标中心点
            int size = pointList.size();
            // The average is truncated to whole micro-degrees before the division by 1e6. Example:
            // latitudes 29000000 and 29000010 average to 29000005, which gives 29.000005.
            dLat = (int)(dLat / size) / 1000000.0;
            dLon = (int)(dLon / size) / 1000000.0;

            centerPoint.dLat = dLat;
            centerPoint.dLon = dLon;
        }
        // The conversion call may change centerPoint before its values are put into the URI.
        if (guideType == 1) {
            if (!mApp.getSurveyLogic().getBaiDu(centerPoint, err)) {
                ToastUtil.showMsg(mContext, "导航失败" + err.toString());
                LogWriter.writeErrorLog(mContext, "百度导航失败" + err.toString());
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location=" + centerPoint.dLat + "," + centerPoint.dLon));
        } else {
            if (!mApp.getSurveyLogic().getGaoDe(centerPoint, err)) {
                ToastUtil.showMsg(mContext, "导航失败" + err.toString());
                LogWriter.writeErrorLog(mContext, "高德导航失败" + err.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?" + "sourceApplication=softname" + "&dlat=" + centerPoint.dLat + "&dlon=" + centerPoint.dLon + "&dname=目的地" + "&dev=0&m=0&t=2&showType=1"));
        }
        mContext.startActivity(intent);
    }

    /**
     * 从view的绘制缓存生成bitmap
     * @param view 要生成图片的view，为null时返回null
     */
    private Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap;
        if (view == null) {
            bitmap = null;
        } else {
            // getDrawingCache returns the view's own cached bitmap, so createBitmap copies it
            // before the cache changes; the drawing cache stays enabled afterwards.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
        }
        return bitmap;
    }

    /**
     * Refreshes the location overlay through LocationStateUpdater, passing a 60000 ms age limit
     * and the value 200, then zooms to the current position at level 16. A warning type of 3 means
     * no position: the method returns false without moving the map. Type 1 still zooms but warns
     * that the newest position was not obtained. isLocate only controls whether toasts appear.
     */
    private boolean locate(boolean isLocate) {
        boolean rs = true;
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(),
                200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);
        // The updater reports its result through the AtomicInteger out-parameter.
        if(locWarnType.get() == 3) {
            if (isLocate) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            rs = false;
        }
        else {
            if(locWarnType.get() == 1) {
                if (isLocate) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
            }
            // zoomToCenter fits a box around the position that is as large as the visible span at
            // zoom 16.
            zoomToCenter(myLocationOverlay.getGeoPoint(), 16.0f);
        }
        return rs;
    }

    /**
     * 导航
     */
    private void navToMission() {
        // Requires online login and network. Two navigation apps are checked by package name: with
        // both installed a picker dialog opens, with one installed intoGuideMap runs at once with
        // 1 or 2, and with none a toast appears and an error is logged.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") &&
                MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog();//百度、高德都已安装则弹出对话框选择地图
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
        }
    }

    /**
     * 专业云服务叠加请求
     */
    private void newAddAdvCloudInfo() {
        //判断当前是否为离线登录状态
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        //展示等待弹出框，填充数据
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        // The dialog is shown only when this method runs on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mProgressDialog.setTitle("请稍后...");
            mProgressDialog.show();
        }

        // Builds a child request of the displayed service: a random id, parentId set to the
        // displayed id, and the same type, area, radius, shape, region and coordinate-transform
        // flag. A worker then fetches four temporal lists, composes the analysis-type strings and
        // the time estimate, and sends the request. Every outcome reaches mHandler as what 4 with
        // the child in msg.obj.
        final CloudService cloud = new CloudService();
        if (PhoneUtil.isPad(mContext)) {
            cloud.picWidth = 530;
            cloud.picHeight = 426;
        }
        //设置是否进行坐标转换
        cloud.isCoorTrans = mBasicCloudService.isCoorTrans;

        //随机生成id
        cloud.id = UUID.randomUUID().toString();
        // parentId links the child to the displayed service.
        cloud.parentId = mBasicCloudService.id;

        cloud.type = mBasicCloudService.type;
        cloud.mj = mBasicCloudService.mj;
        cloud.radius = mBasicCloudService.radius;
        // The WKB shape is shared by reference with the displayed service and converted to WKT
        // just below.
        cloud.shape = mBasicCloudService.shape;

        //当前行政编号
        cloud.regionCode = mBasicCloudService.regionCode;
        cloud.regionName = mBasicCloudService.regionName;

        Geometry geometry = null;
        //转换图形
        WKBReader wkbReader = new WKBReader();
        try {
            geometry = wkbReader.read(cloud.shape);
            WKTWriter wktWriter = new WKTWriter();
            cloud.wkt = wktWriter.write(geometry);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // The stored centre is used only when both values are positive; otherwise the centroid of
        // the geometry is used, if the WKB parsed.
        if (mBasicCloudService.centerLon > 0 && mBasicCloudService.centerLat > 0) {
            cloud.centerLat = mBasicCloudService.centerLat;
            cloud.centerLon = mBasicCloudService.centerLon;
        } else if (geometry != null) {
            Point point = geometry.getCentroid();
            cloud.centerLat = point.getY();
            cloud.centerLon = point.getX();
        }

        // The estimate is rebuilt from zero for each request.
        mNeedQueryTime = 0;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                //当前分析集合
                List<AnalyzeTypeTemporal> airList = new ArrayList<>();
                List<AnalyzeTypeTemporal> soilList = new ArrayList<>();
                List<AnalyzeTypeTemporal> protectList = new ArrayList<>();
                List<AnalyzeTypeTemporal> regionalList = new ArrayList<>();

                //遥感影像分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", airList, strErr);
                // The four temporal lists are fetched in order. The first failure sends what 4
                // with m_bResult false, so mHandler shows the request failure with strErr.
                if (!m_bResult) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = cloud;
                    mHandler.sendMessage(message);
                    return;
                }
                //地类分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", soilList, strErr);
                if (!m_bResult) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = cloud;
                    mHandler.sendMessage(message);
                    return;
                }
                //基本农田分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", protectList, strErr);
                if (!m_bResult) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = cloud;
                    mHandler.sendMessage(message);
                    return;
                }
                //规划分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", regionalList, strErr);
                if (!m_bResult) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = cloud;
                    mHandler.sendMessage(message);
                    return;
                }

                //2、叠加分析类别
                StringBuilder overlayTypeTxts = new StringBuilder();
                //3、专业分析类别
                StringBuilder specialTypeTxts = new StringBuilder();
                //4、专项分析类别
                StringBuilder pktypeTxts = new StringBuilder();

                // The overlay types are a fixed list of four, joined with 、.
                overlayTypeTxts.append("审批备案分析").append("、")
                        .append("耕地等别分析").append("、")
                        .append("自然保护区分析").append("、")
                        .append("遥感影像分析");

                // Each of the four overlay items adds getQueryTime(2).
                mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                String remoteOverlayTxt = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", airList);
                String soilOverlayTxt = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", soilList);
                String protectOverlayTxt = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", protectList);
                String regionOverlayTxt = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", regionalList);

                // The special types are joined in the order land, remote image, farmland,
                // planning, skipping empty entries. Example: land S and remote image R with the
                // others empty give S、R、, and the trailing 、 is removed to leave S、R.
                if (!TextUtils.isEmpty(soilOverlayTxt)) {
                    specialTypeTxts.append(soilOverlayTxt).append("、");
                }

                if (!TextUtils.isEmpty(remoteOverlayTxt)) {
                    specialTypeTxts.append(remoteOverlayTxt).append("、");
                }

                if (!TextUtils.isEmpty(protectOverlayTxt)) {
                    specialTypeTxts.append(protectOverlayTxt).append("、");
                }

                if (!TextUtils.isEmpty(regionOverlayTxt)) {
                    specialTypeTxts.append(regionOverlayTxt).append("、");
                }

                if (specialTypeTxts.length() > 0) {
                    specialTypeTxts.deleteCharAt(specialTypeTxts.length() - 1);
                }

                // Only the remote-image and land lists count toward this estimate. Example: 2
                // remote-image and 3 land temporals add 5 times getQueryTime(3).
                mNeedQueryTime += (airList.size() + soilList.size()) * CloudUtil.getQueryTime(3);    //添加专业分析所耗时间

                // The special item is a pipe-separated triple of a name and its two analysis
                // types.
                if (mNeedAdvJbntbh) {
                    pktypeTxts.append(
                            String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析")
                    );

                    mNeedQueryTime += CloudUtil.getQueryTime(4);      //添加专项分析所耗时间
                }
                // analyzeType_choose holds the display JSON and analyzeType_exchange the type
                // string that getAnalyzeType later splits on 、.
                String analyType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,
                        null, overlayTypeTxts.toString(), specialTypeTxts.toString(), pktypeTxts.toString());

                cloud.analyzeType_choose = analyType_choose;
                StringBuilder junk = new StringBuilder();
                cloud.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, overlayTypeTxts.toString(), specialTypeTxts.toString(), pktypeTxts.toString(),junk);
                //设置请求时间
                cloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                // The child carries the current display mode's value.
                cloud.mod = mCloudMod.getValue();

                String hisnoteStr = CloudUtil.changeNotArrayDateToJson(cloud);

                // The result of the send becomes m_bResult, which the what 4 handler reads; on
                // success the child is stored there.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.bh, hisnoteStr,cloud.centerLon, cloud.centerLat, cloud.parentId, mCloudMod, true, new StringBuffer(), new StringBuffer(), strErr);
                Message message = new Message();
                message.what = 4;
                message.obj = cloud;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 随手拍
     */
    private void newQuickSnap() {
        // Creates a snapshot gallery tied to this service's requestId, centre and WKT shape, and
        // makes its media folder. The default name comes from GalleryDao.getGalleryName inside an
        // Observable. On success the gallery is saved, its id becomes the service's missionId, its
        // modification time is updated, and takeMedia opens the camera.
        Gallery gallery = new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        gallery.setLon(mBasicCloudService.centerLon);
        gallery.setLat(mBasicCloudService.centerLat);
        // The shape is stored as WKT converted from the service's WKB.
        gallery.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));
        if (!TextUtils.isEmpty(mBasicCloudService.requestId)) {
            gallery.setRequestId(mBasicCloudService.requestId);
        } else {
            gallery.setRequestId(mBasicCloudService.requestId);
        }
        //非检查绘制
        gallery.setEnableDrawShape(false);

        //图片目录
        creatSnapDir(gallery.getId());

        // Creation and modification times are epoch milliseconds stored as strings.
        long currentTime = System.currentTimeMillis();
        gallery.setCreatTime(String.valueOf(currentTime));
        gallery.setLastModifyTime(String.valueOf(currentTime));
        //展示等待弹出框，填充数据
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.show();
        //获取默认名称，存入数据库
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                StringBuffer temName = new StringBuffer();
                // The name lookup uses the gallery's stored centre.
                if (GalleryDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), temName, strErr)) {
                    emitter.onNext(temName.toString());
                    emitter.onComplete();
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                    }

                }
            }
        });
        Disposable disposable = observable.compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String name) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        gallery.setName(name);
                        gallery.setGalleryName(mBasicCloudService.bh);
                        // The service row is updated only after the gallery is saved, so missionId
                        // never points to an unsaved gallery.
                        if (GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
                            mBasicCloudService.missionId = gallery.getId();
                            CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, strErr);

                            GalleryDao.getInstance(mContext).
                                    updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(),
                                            gallery.getLastModifyTime(), strErr);
                            //新增拍照
                            takeMedia(gallery);
                        } else {
                            ToastUtil.showMsg(mContext, "生成随手拍失败：" + strErr);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        // The subscription is added so that destroyLayout disposes it if the screen closes first.
        // compositeDisposable must exist here, which showLayout ensures.
        compositeDisposable.add(disposable);
    }

    /**
     * Re-sends one service. WKT is taken from the database shape when missing. On a worker the
     * full record is reloaded, nodeId is filled from the tag when empty, and addNewCloudQuery
     * sends the request. On success the region data is updated, the local row under the old id is
     * deleted, and the id becomes the server's. On the UI thread the service is then inserted as
     * pending, basic.cloud.add is broadcast and the sibling group is reloaded.
     */
    private void reQuery(final CloudService cloud1) {
        if (cloud1 == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        if (TextUtils.isEmpty(cloud1.wkt)) {
            //需要获取wkt
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloud1, strErr)) {
                cloud1.wkt = GeometryUtil.getWktFromWkb(cloud1.shape);
            }
            if (TextUtils.isEmpty(cloud1.wkt)) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                return;
            }
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {

                // The record is reloaded so that every stored field is present before it is turned
                // into the request JSON.
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloud1, strErr)) {//先查询确保拿到所有的数据
                    if (TextUtils.isEmpty(cloud1.nodeId)) {
                        cloud1.nodeId = CloudUtil.getNodeIdByTag(cloud1.tag, mApp.getCloudNodeList());
                    }
                }

                final CloudService cloud = cloud1;
                //重新下发
                StringBuffer regionCode = new StringBuffer();
                StringBuffer locationNameBuffer = new StringBuffer();
                StringBuffer idBuffer = new StringBuffer();
                String hisnoteStr = CloudUtil.changeNotArrayDateToJson(cloud);
                // The region code, location name and new id come back through the three
                // StringBuffer out-parameters.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId, cloud.tag, cloud.typeMark, cloud.bh,
                        hisnoteStr,cloud.centerLon, cloud.centerLat, CloudMod.valueOf(cloud.mod), regionCode, locationNameBuffer, idBuffer, strErr);

                if (!m_bResult) {
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "重新请求失败：" + strErr, 4000);
                        }
                    });
                    return;
                }

                //刷新下预判自然地理信息
                PubDef.CountyInfo info = new PubDef.CountyInfo();
                // The region name is resolved from the county table; the code is stored whether or
                // not the lookup succeeds.
                if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), info, strErr)) {
                    cloud.regionName = info.name;
                }
                cloud.regionCode = regionCode.toString();
                cloud.locationName = locationNameBuffer.toString();
                //刷新下预判自然地理信息end

                //更新数据库
                if (CloudDbManager.getInstance(mContext).isExistCloudId(cloud.id, strErr)) {
                    //删除先前数据
                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloud.id, strErr);
                }

                // From here the service carries the server's id, which is the id addNewCloudToDb
                // stores.
                cloud.id = idBuffer.toString();

                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // Stored as pending, with a fresh request time and empty result and chosen
                        // types.
                        cloud.state = 0;
                        cloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        cloud.resultTime = "";
                        cloud.analyzeType_choose = "";
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                        }

                        //发送广播
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        // Reloading the group redraws the state buttons, so the re-sent tag now
                        // shows as pending.
                        refreshCloudServiceRoot();
                    }
                });

            }
        });


    }


	/**
	 * Finds the first sibling whose tag contains the given tag, a substring match unlike the exact
	 * match in addCloudAnalyses. If none exists, a new query service (typeMark 0) is built from
	 * the tag's cloud node and the database copy of the first sibling, with a random id and copied
	 * geometry and metadata. If one exists, its tag and analysis types are reset from the cloud
	 * node list. Either way the single-service reQuery sends it.
	 */
	private void reQuery(CloudServiceRoot serviceRoot,String tag){
		if(serviceRoot == null || TextUtils.isEmpty(tag) || CollectionUtil.isEmpty(serviceRoot.getCloudServices()))
		{
			ToastUtil.showMsg(mContext, "无法重新请求！");
			return;
		}

		CloudService reQueryService = null;
		for (CloudService cloudService : serviceRoot.getCloudServices()) {
			// Example: the tag 专题 matches any sibling whose tag contains 专题.
			if(cloudService.tag.contains(tag)){
				reQueryService = cloudService;
				break;
			}
		}

		//如果没找到相同类型的，就从数据库中查找

		if(reQueryService ==null){
			CloudService cloudService = new CloudService();
			cloudService.id = serviceRoot.getCloudServices().get(0).id;
			if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr)) {
				CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag,
						mApp.getCloudNodeList());
				CloudService newCloudService = CloudUtil.getCloudServiceFromTag(cloudTag);

				newCloudService.id = UUID.randomUUID().toString();
				newCloudService.requestId = cloudService.requestId;
				newCloudService.bh = cloudService.bh;
				//处理一下图片分辨率
				if (PhoneUtil.isPad(mContext)) {
					newCloudService.picWidth = 530;
					newCloudService.picHeight = 426;
				}

				newCloudService.type = cloudService.type;
				newCloudService.isCoorTrans = cloudService.isCoorTrans;
				newCloudService.shape = cloudService.shape;
				newCloudService.wkt = GeometryUtil.getWktFromWkb(newCloudService.shape);
				newCloudService.mj = cloudService.mj;
				newCloudService.radius = cloudService.radius;
				newCloudService.centerLat = cloudService.centerLat;
				newCloudService.centerLon = cloudService.centerLon;
				newCloudService.requestTime = Constant.SDF_REQUESTTIME_DB
						.format(new Date());
				newCloudService.mod = cloudService.mod;
				newCloudService.fromId = cloudService.fromId;
				newCloudService.shareId = cloudService.shareId;
				newCloudService.isFavorite = cloudService.isFavorite;
				// typeMark 0 marks a query; addCloudAnalyses uses 1 for analyses.
				newCloudService.typeMark = 0;

				reQueryService = newCloudService;
			}else{
				ToastUtil.showMsg(mContext, "无法重新请求："+strErr);
				return;
			}
		}else{
			CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getCloudNodeList());
			// The found sibling gets the node's canonical tag before it is re-sent.
			reQueryService.tag = cloudTag.getTag();
			reQueryService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
		}

		reQuery(reQueryService);

	}

	/**
	 * Chooses the 重庆 or the national button family according to mIsShowSj.
	 */
	private void refreshBottomCloudBtn() {
		if(mIsShowSj)
		{
			refreshSjBottomCloudBtn();
		}else
		{
			refreshNationBottomCloudBtn();
		}
	}

	/**
	 * Refills mCloudServiceRoot in place from the database, then redraws the buttons and the
	 * analysis icon. The icon step may open the analysis chooser when no analyses exist yet.
	 */
	private void refreshCloudServiceRoot()
	{
		CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr);
		refreshBottomCloudBtn();
		resetCloudAnalyseIcon();
	}

	/**
	 * Shows the data source of the selected type. The line is hidden when the list is empty, the
	 * index is out of range, the item has no query item or the source is empty.
	 */
	private void refreshCloudSource(){
		if(CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >=analyzeTypeList.size()){
			tv_source.setVisibility(View.GONE);
		}else{
			CloudQueryItem queryItem = analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem;
			String sourceStr = queryItem!=null?queryItem.getDatasource():"";
			if(TextUtils.isEmpty(sourceStr)){
				tv_source.setVisibility(View.GONE);
			}else{
				tv_source.setVisibility(View.VISIBLE);
				tv_source.setText("数据来源："+sourceStr);
			}
		}
	}

	private void refreshHighQuery() {
		if (mCloudServiceRoot != null) {
			//新的根对象：调用setData的列表可能正在遍历原根对象的子查询
			CloudServiceRoot root = new CloudServiceRoot();
			root.setRequestId(mCloudServiceRoot.getRequestId());
			mCloudServiceRoot = root;
			//只刷新高级查询按钮：云分析图标由setData刷新（其无分析记录时会发起分析）
			CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr);
			refreshBottomCloudBtn();
		}
	}
	
	/**
	 * State 0 shows the pending look and state 1 the finished look, both hiding the request
	 * button; any other state shows the request button and hides the two-button group.
	 */
	private void refreshHighQueryView(int state){
		switch(state){
			case 0:
				ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
				iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
				tv_high_query_two.setText("高级查询中");
				ll_adv_query_btn.setVisibility(View.GONE);
				ll_vip_twobtn.setVisibility(View.VISIBLE);
				break;
			case 1:
				ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
				iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
				tv_high_query_two.setText("高级查询结果");
				ll_adv_query_btn.setVisibility(View.GONE);
				ll_vip_twobtn.setVisibility(View.VISIBLE);
				break;
			default:
				ll_adv_query_btn.setVisibility(View.VISIBLE);
				ll_vip_twobtn.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Maps the sort type to the header arrow icon.
	 */
	private void refreshMjSortTypeView(SortType type){
		switch(type){
			case Desc:
				iv_table_top_right.setImageResource(R.mipmap.drop);
				break;
			case Asc:
				iv_table_top_right.setImageResource(R.mipmap.rise);
				break;
			case None:
				iv_table_top_right.setImageResource(R.mipmap.sort);
				break;
			default:
				break;
		}
	}



	/**
	 * Sets the title from a name. In Normal mode, a numeric name below the last cloud bh plus 2
	 * gets the NO. prefix and a family label. Example: with a last bh of 40, 41 shows NO.41, while
	 * 42 shows plain 42 and the label is hidden. Gallery mode shows the name, or the gallery name
	 * when the name is empty. Wy mode leaves the title unchanged.
	 */
	private void refreshNameTv(String retrNum) {
		if (mCloudMod == CloudMod.Normal) {
			if (TextUtils.isEmpty(retrNum)) {
				tv_cloud_num.setVisibility(View.GONE);
			}else{
				tv_cloud_num.setVisibility(View.VISIBLE);
			}

			// Same emptiness check as above, now also choosing the text.
			if (TextUtils.isEmpty(retrNum)) {
				tv_cloud_num.setVisibility(View.GONE);
			}else{
				 if (StringUtil.isNumeric(retrNum)
							&& Integer.valueOf(retrNum) < (CloudDbManager.getInstance(
									mContext.getApplicationContext()).getLastCloudBh(strErr) + 2)) {
					tv_cloud_num.setText("NO." + retrNum);
					tv_cloud_type.setVisibility(View.VISIBLE);
					
					// The 重庆 tags are checked before the national ones, so 重庆基础 shows 省级基础 rather
					// than a national label.
					if(mBasicCloudService.tag.contains("重庆基础"))
						tv_cloud_type.setText("省级基础");
					else if(mBasicCloudService.tag.contains("重庆高级"))
						tv_cloud_type.setText("省级高级");
					else if(mBasicCloudService.tag.contains("高级查询"))
						tv_cloud_type.setText("高级查询");
					else if(mBasicCloudService.tag.contains("基础查询"))
						tv_cloud_type.setText("基础查询");
					else if(mBasicCloudService.tag.contains("专题"))
						tv_cloud_type.setText("专题查询");
					else
						tv_cloud_type.setText("");
					
				} else {
					tv_cloud_type.setVisibility(View.GONE);
					tv_cloud_num.setText(retrNum);
				}
			}
		} else if (mCloudMod == CloudMod.Gallery) {
			// Gallery mode never shows the family label.
			tv_cloud_type.setVisibility(View.GONE);
			tv_cloud_num.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(retrNum))
				tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
			else
				tv_cloud_num.setText(retrNum);
		}
	}


	/**
	 * Hides all eight buttons, then shows a request button for each permitted national family,
	 * then lets the sibling states override.
	 */
	private void refreshNationBottomCloudBtn() {
		ll_base_querystate.setVisibility(View.GONE);
		ll_base_query_btn.setVisibility(View.GONE);
		ll_special_querystate.setVisibility(View.GONE);
		ll_special_query_btn.setVisibility(View.GONE);
		ll_vip_querystate.setVisibility(View.GONE);
		ll_adv_query_btn.setVisibility(View.GONE);
		ll_temporal_querystate.setVisibility(View.GONE);
		ll_temporal_query_btn.setVisibility(View.GONE);

		List<CloudTag> cloudTagList = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
		if(!CollectionUtil.isEmpty(cloudTagList))
		{
			for(CloudTag cloudTag:cloudTagList)
			{
				// A request button is offered for each permitted family other than the displayed
				// tag's own: the permitted tag must not contain the displayed tag, and for 高级查询
				// the displayed tag must not contain it either. Example: when 基础查询 is displayed,
				// the base request button stays hidden.
				if(cloudTag.getTag().contains("基础查询")&&!cloudTag.getTag().contains(mBasicCloudService.tag))
					ll_base_query_btn.setVisibility(View.VISIBLE);
				else if(cloudTag.getTag().contains("专题")&&!cloudTag.getTag().contains(mBasicCloudService.tag))
					ll_special_query_btn.setVisibility(View.VISIBLE);
				else if(cloudTag.getTag().contains("高级查询")&&!cloudTag.getTag().contains(mBasicCloudService.tag)&&!mBasicCloudService.tag.contains(cloudTag.getTag()))
					ll_adv_query_btn.setVisibility(View.VISIBLE);
				else if(cloudTag.getTag().contains("时序查询")&&!cloudTag.getTag().contains(mBasicCloudService.tag))
					ll_temporal_query_btn.setVisibility(View.VISIBLE);
				
			}

			// Sibling states then override: 0 shows the pending state button, 1 the result button,
			// and anything else the request button. The displayed tag itself is skipped, and a
			// later sibling of the same family overrides an earlier one.
			for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
				if(cloudService.tag.contains("基础查询"))
				{
					if(cloudService.tag.equals(mBasicCloudService.tag))
						continue;
					
					switch(cloudService.state){
						case 0:
							ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
							iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
							tv_base_query_two.setText("基础查询中");
							ll_base_querystate.setVisibility(View.VISIBLE);
							ll_base_query_btn.setVisibility(View.GONE);
							break;
						case 1:
							ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
							iv_base_query.setImageResource(R.drawable.icon_base_query_done);
							tv_base_query_two.setText("基础查询结果");
							ll_base_querystate.setVisibility(View.VISIBLE);
							ll_base_query_btn.setVisibility(View.GONE);
							break;
						default:
							ll_base_querystate.setVisibility(View.GONE);
							ll_base_query_btn.setVisibility(View.VISIBLE);
							break;
						}
				}
				else if(cloudService.tag.contains("专题"))
				{
					if(cloudService.tag.equals(mBasicCloudService.tag))
						continue;
					
					switch(cloudService.state){
						case 0:
							ll_special_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
							iv_special_query.setImageResource(R.drawable.icon_vip_query_ing);
							tv_special_query_two.setText("专题查询中");
							ll_special_querystate.setVisibility(View.VISIBLE);
							ll_special_query_btn.setVisibility(View.GONE);
							break;
						case 1:
							ll_special_querystate.setBackgroundResource(R.drawable.query_special_fillet_finish);
							iv_special_query.setImageResource(R.drawable.icon_special_query_done);
							tv_special_query_two.setText("专题查询结果");
							ll_special_querystate.setVisibility(View.VISIBLE);
							ll_special_query_btn.setVisibility(View.GONE);
							break;
						default:
							ll_special_querystate.setVisibility(View.GONE);
							ll_special_query_btn.setVisibility(View.VISIBLE);
							break;
						}
				}
				else if(cloudService.tag.contains("高级查询"))
				{
					if(cloudService.tag.equals(mBasicCloudService.tag))
						continue;
					
					switch(cloudService.state){
						case 0:
							ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
							iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
							tv_high_query_two.setText("高级查询中");
							ll_vip_querystate.setVisibility(View.VISIBLE);
							ll_adv_query_btn.setVisibility(View.GONE);
							break;
						case 1:
							ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
							iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
							tv_high_query_two.setText("高级查询结果");
							ll_vip_querystate.setVisibility(View.VISIBLE);
							ll_adv_query_btn.setVisibility(View.GONE);
							break;
						default:
							ll_vip_querystate.setVisibility(View.GONE);
							ll_adv_query_btn.setVisibility(View.VISIBLE);
							break;
						}
				}
				else if(cloudService.tag.contains("时序查询"))
				{
					if(cloudService.tag.equals(mBasicCloudService.tag))
						continue;
					
					switch(cloudService.state){
						case 0:
							ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
							iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
							tv_temporal_query_two.setText("时序查询中");
							ll_temporal_querystate.setVisibility(View.VISIBLE);
							ll_temporal_query_btn.setVisibility(View.GONE);
							break;
						case 1:
							ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
							iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
							tv_temporal_query_two.setText("时序查询结果");
							ll_temporal_querystate.setVisibility(View.VISIBLE);
							ll_temporal_query_btn.setVisibility(View.GONE);
							break;
						default:
							ll_temporal_querystate.setVisibility(View.GONE);
							ll_temporal_query_btn.setVisibility(View.VISIBLE);
							break;
						}
				}
			}
		}
	}

	/**
	 * Decodes picBytes into the two photo views. State 0 shows the layer picture if there is one
	 * and -2 the image picture; anything else hides both and sets selPicIndex to -1. The has flags
	 * are only ever set to true here.
	 */
	private void refreshPic(int state){
    	if(picBytes==null || picBytes.size()<1)
    		return;
    	
    	if(picBytes.get(0)!=null && picBytes.get(0).length>0){
    		map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
    		hasLayerPic = true;
    		Bitmap bitmap = ImageUtil.decodeByteArray(picBytes.get(0));
    		photoview_layer.setImageBitmap(bitmap);
    	}

    	// The second picture is read only when the list holds exactly two entries.
    	if(picBytes.size()==2 && picBytes.get(1)!=null && picBytes.get(1).length>0){
    		hasImagePic = true;
    		Bitmap bitmap = ImageUtil.decodeByteArray(picBytes.get(1));
    		photoview_image.setImageBitmap(bitmap);
    	}
    	
    	// A state whose picture is missing falls to the else branch and hides both views.
    	if(state==0 && hasLayerPic){
    		photoview_layer.setVisibility(View.VISIBLE);
    		photoview_image.setVisibility(View.INVISIBLE);
    		selPicIndex = 0;
    	}else if(state==-2 && hasImagePic){
    		photoview_layer.setVisibility(View.INVISIBLE);
    		photoview_image.setVisibility(View.VISIBLE);
    		selPicIndex = 1;
    	}else{
    		photoview_layer.setVisibility(View.INVISIBLE);
    		photoview_image.setVisibility(View.INVISIBLE);
			selPicIndex = -1;
    	}
    }

    // 收到新的高级查询通知时，界面可见则立即刷新高级查询状态
    private class VipQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same behaviour as HighQueryReceiver, written with qualified references to the outer
            // instance.
            CloudServiceDetailMgr.this.mHasNewVipQuery = true;
            if (CloudServiceDetailMgr.this.isVisible()) {
                CloudServiceDetailMgr.this.refreshHighQuery();
                CloudServiceDetailMgr.this.mHasNewVipQuery = false;
            }
        }
    }

    /**
     * Same scheme as refreshNationBottomCloudBtn, for the 重庆 tags. This family has no 专题 entry, so
     * the special buttons stay hidden.
     */
    private void refreshSjBottomCloudBtn() {
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> allOpenServices = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        if (!CollectionUtil.isEmpty(allOpenServices)) {
            // 重庆部分
            for (CloudTag tag : allOpenServices) {
                if (tag.getTag().contains("重庆基础") && !tag.getTag().contains(this.mBasicCloudService.tag)) {
                    this.ll_base_query_btn.setVisibility(View.VISIBLE);
                } else if (tag.getTag().contains("重庆高级") && !tag.getTag().contains(this.mBasicCloudService.tag)
                        && !this.mBasicCloudService.tag.contains(tag.getTag()))
                {
                    this.ll_adv_query_btn.setVisibility(View.VISIBLE);
                }
                else if (tag.getTag().contains("重庆时序") && !tag.getTag().contains(this.mBasicCloudService.tag)) {
                    this.ll_temporal_query_btn.setVisibility(View.VISIBLE);
                }
            }

            List<CloudService> container = this.mCloudServiceRoot.getCloudServices();
            for (int i = 0; i < container.size(); i++) {
                CloudService conService = container.get(i);
                if (conService.tag.contains("重庆基础")) {
                    if (!conService.tag.equals(this.mBasicCloudService.tag)) {
                        // 基础查询
                        switch (conService.state) {
                            case 0:// 查询中
                                this.ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_base_query_two.setText("基础查询中");
                                this.ll_base_querystate.setVisibility(View.VISIBLE);
                                this.ll_base_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:// 查询完毕
                                this.ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                                iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                                tv_base_query_two.setText("基础查询结果");
                                this.ll_base_querystate.setVisibility(View.VISIBLE);
                                this.ll_base_query_btn.setVisibility(View.GONE);
                                break;
                            default:// 其他状态，提供查询入口
                                this.ll_base_querystate.setVisibility(View.GONE);
                                this.ll_base_query_btn.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } else if (conService.tag.contains("重庆高级")) {
                    if (!conService.tag.equals(this.mBasicCloudService.tag)) {
                        // vip查询
                        switch (conService.state) {
                            case 0:// 查询中
                                this.ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_high_query_two.setText("高级查询中");
                                this.ll_vip_querystate.setVisibility(View.VISIBLE);
                                this.ll_adv_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:// 查询完毕
                                this.ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                                tv_high_query_two.setText("高级查询结果");
                                this.ll_vip_querystate.setVisibility(View.VISIBLE);
                                this.ll_adv_query_btn.setVisibility(View.GONE);
                                break;
                            default:// 其他状态，提供查询入口
                                this.ll_vip_querystate.setVisibility(View.GONE);
                                this.ll_adv_query_btn.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (conService.tag.contains("重庆时序")) {
                    if (!conService.tag.equals(this.mBasicCloudService.tag)) {
                        switch (conService.state) {
                            case 0:// 查询中
                                this.ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_temporal_query_two.setText("时序查询中");
                                this.ll_temporal_querystate.setVisibility(View.VISIBLE);
                                this.ll_temporal_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:// 查询完毕
                                this.ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                                iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                                tv_temporal_query_two.setText("时序查询结果");
                                this.ll_temporal_querystate.setVisibility(View.VISIBLE);
                                this.ll_temporal_query_btn.setVisibility(View.GONE);
                                break;
                            default:// 其他状态，提供查询入口
                                this.ll_temporal_querystate.setVisibility(View.GONE);
                                this.ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Optimistic rename: the title shows the new name at once, the server rename runs on a worker,
     * and the local rename by requestId runs on the UI thread. Only when both succeed does bh
     * change, and in Normal mode cloud.rename is then broadcast with id, requestId and the new
     * name. Otherwise the title goes back to the old bh.
     */
    private void renameCloudService(final String newName) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // The title is updated before the network call, so a failure has to revert it below.
        this.refreshNameTv(newName);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean result = (mApp.getSurveyLogic().renameCloudServiceName(mBasicCloudService.requestId, newName, strErr));
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local rename runs only if the server rename succeeded, because &&
                        // short-circuits.
                        if (result && CloudDbManager.getInstance(mContext.getApplicationContext())
                                .renameCloudServiceNameByRequestId(mBasicCloudService.requestId, newName, strErr)) {
                            // bh is updated last, so the revert branch still sees the old name.
                            mBasicCloudService.bh = newName;
                            if (mCloudMod == CloudMod.Normal) {
                                Intent intent = new Intent("cloud.rename");
                                intent.putExtra("id", mBasicCloudService.id);
                                intent.putExtra("requestId", mBasicCloudService.requestId);
                                intent.putExtra("bh", newName);
                                mContext.sendBroadcast(intent);
                            }
                        } else {
                            refreshNameTv(mBasicCloudService.bh);
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * In share modes the icon is the plain analysis icon. Otherwise the local analyses for this
     * requestId choose it. With none, the pending icon is shown and cloudAnalyseBtnClick is
     * called, which opens the chooser or sends the single analysis at once. Any state 1 shows the
     * result icon, all in state 3 show the plain icon, and anything else shows the pending icon.
     */
    private void resetCloudAnalyseIcon() {
        if (this.mCanCancel || this.mCanAccept) {
            this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
        } else {
            CloudServiceRoot cloudAnalyseRoot = new CloudServiceRoot();
            cloudAnalyseRoot.setRequestId(mCloudServiceRoot.getRequestId());
            // The analysis records are loaded into a fresh root, so mCloudServiceRoot keeps only
            // query services.
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudAnalyseRoot, strErr);
            // 根据实际状态对云分析按钮进行图标置换
            if (cloudAnalyseRoot.getCloudServices().size() == 0) {
                // 请求分析图标
                this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
                this.cloudAnalyseBtnClick();
            } else {
                // 状态为1（已有结果）的分析项
                List<String> hasResultVec = new ArrayList<>();
                // 状态为3的分析项
                List<String> isDataIdleVec = new ArrayList<>();
                for (CloudService cs : cloudAnalyseRoot.getCloudServices()) {
                    if (cs.state == 1) {
                        hasResultVec.add(cs.tag);
                    } else if (cs.state == 3) {
                        isDataIdleVec.add(cs.tag);
                    }
                }

                if (hasResultVec.size() > 0) {
                    // 请求分析结果图片
                    this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
                } else if (isDataIdleVec.size() == cloudAnalyseRoot.getCloudServices().size()) {
                    // 请求分析图标
                    this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
                } else {
                    this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
                }
            }
        }
    }

    /**
     * Clears strErr, deletes any existing file, and writes the bitmap as JPEG at quality 70. A
     * return inside finally overrides the earlier return true, so a flush or close failure after a
     * successful compress still yields false.
     */
    private boolean saveScreenBitmap(Bitmap bm, String savePath, StringBuffer strErr) {
        if (strErr != null) {
            strErr.setLength(0);
        }

        if (bm == null || TextUtils.isEmpty(savePath))
            return false;

        FileOutputStream fos = null;
        try {
            File f = new File(savePath);
            // The old file is deleted first so that the stream writes into a new file.
            if (f.exists()) {
                f.delete();
            }
            fos = new FileOutputStream(f);
            // The return value of compress is not checked; success means only that no exception
            // was thrown.
            bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (strErr != null)
                strErr.append(ex.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    if (strErr != null)
                        strErr.append(ioe.toString());
                    // This return replaces any return true from the try block.
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Ensures the media folder of an existing gallery exists and is registered with AudioPathUtil,
     * then opens the camera for it.
     */
    private void seeQuickSnap(Gallery gallery) {
        File xjRootDir = new File(SurveyApp.GALLERY_DIR_PATH);
        File cacheDir = new File(xjRootDir.getAbsolutePath() + File.separator + "media" + File.separator
                + gallery.getId());
        // A gallery created elsewhere may have no media folder on this device yet.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        AudioPathUtil.setCachedDir(cacheDir.getAbsolutePath());
        takeMedia(gallery);
    }

    /**
     * Draws the album-style frame at screen width by the last measured frame height; it is skipped
     * while either value is zero.
     */
    private void setPhotoFrame() {
        int screenWidth = DensityUtil.getScreenWidth(this.mContext);
        int frameHeight = this.mPrePhotoFrameHeight;
        // The frame height comes from mPrePhotoFrameHeight, which the layout listener sets before
        // calling this method.
        if (screenWidth > 0 && frameHeight > 0) {
            Bitmap frame = BitmapUtils.combinateFrame(mContext, screenWidth, frameHeight, R.drawable.bg_album_left_top,
                    R.drawable.bg_album_left);
            photo_frame.setBackground(new BitmapDrawable(frame));
        }
    }

    /* 系统分享代码 */
    private void shareLink(String msg) {
        // Shares plain text through the system chooser with a fixed subject.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // 设置分享主题
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        // createChooser wraps the send intent, so the user picks the target app each time.
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    /**
     * Sends the file as a stream through the chooser. The second setComponent call replaces the
     * first.
     */
    private void sharePdf(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri imageUri = Uri.fromFile(new File(url));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));

        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));

        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    /**
     * Same chooser flow as shareLink.
     */
    private void shareWord(String msg) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // 设置分享主题
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    /**
     * Turns each permitted analysis tag into a candidate service. With no candidates a tips toast
     * appears, with one candidate addCloudAnalyses requests it directly, and with several a
     * full-screen chooser opens whose send button requests the selected tags.
     */
    private void showAnalysePopupWindow(CloudServiceRoot root, List<CloudTag> ts, View view) {
        List<CloudService> allSvs = new ArrayList<>();
        for (CloudTag ct : ts) {
            // Tags for which getCloudServiceFromTag returns null are left out.
            CloudService cs = CloudUtil.getCloudServiceFromTag(ct);
            if (cs != null) {
                allSvs.add(cs);
            }
        }

        if (CollectionUtil.isEmpty(allSvs)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
        } else {
            // With a single candidate no dialog is shown.
            if (allSvs.size() == 1) {
                List<String> tags = new ArrayList<>();
                tags.add(allSvs.get(0).tag);
                addCloudAnalyses(root, tags);
            } else {
                // 弹出分析列表弹框
                View contentView = LayoutInflater.from(this.mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
                RecyclerView recyclerViewType = (RecyclerView) contentView.findViewById(R.id.recycler_analyse_type);
                recyclerViewType.setLayoutManager(new LinearLayoutManager(this.mContext, LinearLayoutManager.VERTICAL, false));

                View dialog_back = contentView.findViewById(R.id.dialog_back);

                final ImageView selectAll = (ImageView) contentView.findViewById(R.id.iv_choose_analyse_type_all);

                TextView send = (TextView) contentView.findViewById(R.id.tv_analyse_type_send);

                // The chooser adapter binds each candidate's tag and selection icon. Tapping a row
                // toggles isSelected on the CloudService object itself, which the send button
                // reads.
                final com.wenld.multitypeadapter.CommonAdapter mta = new com.wenld.multitypeadapter.CommonAdapter(this.mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
                    protected void bindItem(com.wenld.multitypeadapter.base.ViewHolder vh, final CloudService bean, int pos) {
                        View layout = vh.getView(R.id.list_item_layout);
                        final ImageView selectChoose = (ImageView) vh.getView(R.id.iv_select);
                        TextView name = (TextView) vh.getView(R.id.tv_name);
                        if (bean.isSelected) {
                            selectChoose.setImageResource(R.drawable.icon_select_yes);
                        } else {
                            selectChoose.setImageResource(R.drawable.icon_select_no);
                        }

                        name.setText("" + bean.tag);

                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bean.isSelected = !bean.isSelected;
                                notifyDataSetChanged();
                                // The select-all icon is set to yes, then back to no if any
                                // candidate is still unselected.
                                selectAll.setImageResource(R.drawable.icon_select_yes);
                                for (CloudService s : allSvs) {
                                    if (!s.isSelected) {
                                        selectAll.setImageResource(R.drawable.icon_select_no);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    protected void convert(com.wenld.multitypeadapter.base.ViewHolder vh, Object item, int pos) {
                        bindItem(vh, (CloudService) item, pos);
                    }
                };

                mta.setItems(allSvs);
                recyclerViewType.setAdapter(mta);

                // Select-all only selects; there is no deselect-all.
                selectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (CloudService s : allSvs) {
                            s.isSelected = true;
                        }
                        selectAll.setImageResource(R.drawable.icon_select_yes);
                        mta.notifyDataSetChanged();
                    }
                });

                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<CloudService> selectedSvs = new ArrayList<>();
                        for (CloudService s : allSvs) {
                            if (s.isSelected) {
                                selectedSvs.add(s);
                            }
                        }

                        if (selectedSvs.size() > 0) {
                            List<String> tags = new ArrayList<>();
                            for (CloudService cloudService : selectedSvs) {
                                tags.add(cloudService.tag);
                            }
                            addCloudAnalyses(root, tags);
                            popupWindowChoose.dismiss();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                        }
                    }
                });

                dialog_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindowChoose.dismiss();
                    }
                });

                // The chooser is focusable and full screen; the back view and send both dismiss
                // it.
                this.popupWindowChoose = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                this.popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                this.popupWindowChoose.setFocusable(true);
                this.popupWindowChoose.setOutsideTouchable(true);

                this.popupWindowChoose.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
            }
        }
    }

    /**
     * Opens the app picker and sends the chosen index to intoGuideMap.
     */
    private void showGuideDialog() {
        GuideDialog dia = new GuideDialog(this.mContext);
        dia.setListener(new GuideDialog.OnMapSelectListener() {
            @Override
            public void onMapSelected(int index) {
                CloudServiceDetailMgr.this.intoGuideMap(index);
            }
        });
        dia.show();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The dialog width is 85 percent of the display width, for example 918 px on a 1080 px
        // display.
        params.width = (int) (((Activity) this.mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        dia.getWindow().setAttributes(params);
    }

    /**
     * Grid popup of all analysis types in four columns, sized to the table's current height.
     * Picking a type mirrors the strip selection, except that it always resets the sort and
     * notifies the table.
     */
    private void showPopupWindow(View v){
        GridView gv = new GridView(mContext);
        gv.setNumColumns(4);
        gv.setBackgroundColor(Color.parseColor("#ffffff"));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                recycleView_analyze_type.scrollToPosition(position);
                if (position != selAnalyzeTypeIndex){
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;

                    // Unlike the strip and pager paths, the sort is reset and the table notified
                    // without checking the current value.
                    analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                    tableAdapter.notifyDataSetChanged();
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1){
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                }

                popupWindow.dismiss();
            }
        });
        // The height comes from tableView's measured height at the moment the popup opens.
        popupWindow = new PopupWindow(gv, ViewGroup.LayoutParams.MATCH_PARENT, tableView.getHeight(), true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        // The grid adapter reads the same analyzeTypeList as the strip.
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                recycleView_analyze_type.setVisibility(View.VISIBLE);
                tv_cloud_type_choose.setVisibility(View.GONE);
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
            }
        });
        gv.setAdapter(cloudTypeOpenAdapter);
        PopupWindowUtil.showAsDropDown(popupWindow, v);
    }

    /**
     * The popup is built once and reused. Confirm rejects blank text and the current name. The
     * keyboard is requested 333 ms after the popup shows, and it is hidden both at dismiss and
     * again 333 ms later; each Timer cancels itself after its single run.
     */
    private void showRenameView(View v) {
        if (popupWindowRename == null) {
            renameView = LayoutInflater.from(mContext).inflate(R.layout.layout_rename_cloud_name,null);

            tv_cancel = renameView.findViewById(R.id.tv_cancel);
            tv_confirm = renameView.findViewById(R.id.tv_confirm);
            et_edit = renameView.findViewById(R.id.et_edit);
            et_edit.setFocusable(true);
            et_edit.setFocusableInTouchMode(true);
            et_edit.requestFocus();

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowRename.dismiss();
                }
            });

            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both blank input and an unchanged name are rejected with the same prompt.
                    if (et_edit.getText() == null || et_edit.getText().toString().trim().equals("")
                    || et_edit.getText().toString().equals(mBasicCloudService.bh)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
                    } else {
                        renameCloudService(et_edit.getText().toString());
                        popupWindowRename.dismiss();
                    }
                }
            });

            //自定义PoputWindow大小为屏幕大小
            popupWindowRename = new PopupWindow(renameView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager
                    .LayoutParams.MATCH_PARENT, true);
            // The field is cleared on every dismiss, so the next opening starts empty.
            popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    et_edit.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    //隐藏
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    }, 333);
                }
            });

            popupWindowRename.setFocusable(true);
            popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowRename.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);

        } else {
            popupWindowRename.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
        }

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_edit, 0);
                timer.cancel();
            }
        }, 333);
    }

    /**
     * Shows the image of imageType index (0 or 1) for the selected analysis type. Without a usable
     * image, the panel shows the narrow-shape message for long polygons or the empty text for that
     * analysis. Otherwise stored layer bytes are decoded, with Glide loading imgPath when there
     * are no bytes.
     */
    private void showPic(int index){
        iv_cloud_analyse.setVisibility(View.VISIBLE);

        if (CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >= analyzeTypeList.size()){
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
            return;
        }

        // The analysis name chooses the empty-image text when no image exists.
        String analyseName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
        int position = index;

        ImageEntity imgEntity = null;
        if(position == 1) imgEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex),1);
        else if(position == 0) imgEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex),0);

        if (imgEntity == null || (TextUtils.isEmpty(imgEntity.imgPath) && (imgEntity.layerPic == null || imgEntity.layerPic.length == 0))){
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            // Long polygons get a fixed message per picture type instead of the generic empty
            // text.
            if (mBasicCloudService.isLongPolygon) {
                view_long.setVisibility(View.VISIBLE);
                view_empty.setVisibility(View.INVISIBLE);
                if(position == 1) cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
                else if(position == 0) cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
            }else {
                view_long.setVisibility(View.INVISIBLE);
                view_empty.setVisibility(View.VISIBLE);
                String emptyText = CloudUtil.getEmptyImgText(analyseName);
                cloud_detail_empty_text.setText(emptyText);
            }
            return;
        }
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        photoview_layer.setVisibility(View.VISIBLE);
        photoview_image.setVisibility(View.INVISIBLE);
        view_empty.setVisibility(View.INVISIBLE);
        view_long.setVisibility(View.INVISIBLE);
        // Stored bytes take priority over the file path.
        if (imgEntity.layerPic == null || imgEntity.layerPic.length <= 0){
            Glide.with(mContext).asBitmap().load(imgEntity.imgPath).into(photoview_layer);
        } else {
            Bitmap bitmap = ImageUtil.decodeByteArray(imgEntity.layerPic);
            photoview_layer.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the HD image decoded from mBasicCloudService.imageHDByte, which setData loads once;
     * without bytes the empty view is shown instead.
     */
    private void showHDImage(){
        iv_cloud_analyse.setVisibility(View.VISIBLE);
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        // Both null and zero-length bytes count as no image.
        if(mBasicCloudService.imageHDByte != null && mBasicCloudService.imageHDByte.length > 0){
            Bitmap bitmap = ImageUtil.decodeByteArray(mBasicCloudService.imageHDByte);

            photoview_image.setImageBitmap(bitmap);

            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.INVISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        }else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts link generation. It deletes the old picture, hides the segment control until an exit
     * path shows it again, starts timeout_Runnable, clears strErr and shows the dialog. In model 2
     * the map renderer is captured and cropped; otherwise createLink(null) takes a snapshot of
     * captureView.
     */
    private void showLink(){
        if (!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Deleting the old file means a stale picture can never be uploaded.
        String filepath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        File f=new File(filepath);
        if (f.exists()) {
            f.delete();
        }
        map_cloud_detail_segcontrol.setVisibility(View.GONE);

        // startTime must be set before the runnable starts, since its first check reads it.
        startTime = System.currentTimeMillis();
        new Thread(timeout_Runnable).start();
        strErr.setLength(0);

        mProgressDialog.setTitle("链接生成中…");
        mProgressDialog.show();

        // Only model 2 has the map visible, so only then is the renderer captured.
        if (selAnalyzeModelIndex == 2){
            ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener(){
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                    Log.i("haha", "onMapRendered: " + (Looper.getMainLooper() == Looper.myLooper()));
                    super.onMapRendered(bitmap);

                    // The crop starts below the title and ends above the table, type strip and
                    // bottom bar. Example: a 1920 px screen, 60 px status bar, 600 px table, 100
                    // px type strip, 150 px bottom bar and 120 px title give screenHeight 1010, so
                    // the crop is 890 px tall starting at y 120.
                    int titleHeight = titleView.getLayoutParams().height;
                    int bottomHeight = bottom_oper_view.getLayoutParams().height;
                    int tableHeight = tableView.getLayoutParams().height;
                    int typeHeight = view_analyze_type.getLayoutParams().height;

                    int screenHeight = DensityUtil.getScreenHeight(mContext)
                            - DensityUtil.getStatusBarHeight(mContext)
                            -  tableHeight
                            - typeHeight
                            - bottomHeight;

                    int screenWidth = DensityUtil.getScreenWidth(mContext);

                    // The crop is taken from an Android bitmap converted from the renderer's own
                    // bitmap type.
                    final Bitmap cropped = Bitmap.createBitmap(com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap), 0, titleHeight, screenWidth, screenHeight - titleHeight);

                    if (cropped == null) {
                        createLinkFailed("获取地图截屏失败！");
                        return;
                    }

                    // createLink touches views, so it is posted to the UI thread from the renderer
                    // callback.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createLink(cropped);
                        }
                    });
                }
            }, false);
        } else {
            createLink(null);
        }
    }

    /**
     * Body of takeMedia, run by the closure when the permission aspect proceeds. It opens
     * SelfCameraActivity for result 71 with the gallery folder, id, shape, map type, biz id and
     * task state.
     */
    static final void takeMedia_aroundBody0(CloudServiceDetailMgr mgr, Gallery gallery, JoinPoint joinPoint) {
        Intent it = new Intent(mgr.mContext, SelfCameraActivity.class);
        it.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        it.putExtra("from_tag", 1);
        it.putExtra("isRecordMode", false);
        it.putExtra("gallery_id", gallery.getId());
        // shape1 is preferred when set, otherwise shape is used.
        String shape = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
        it.putExtra("gallery_shape", shape);
        it.putExtra("map_type", ((MainActivity) mgr.mContext).getMapType());
        it.putExtra("biz_id", gallery.getBizid());
        it.putExtra("task_state", gallery.getTaskState());
        it.putExtra("request_code", 71);
        ((Activity) mgr.mContext).startActivityForResult(it, 71);
    }

    /**
     * Each receiver is nulled after it is unregistered, so repeated calls skip it.
     */
    private void unregistBroadcast() {
        if (mAnalyzeTypeChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAnalyzeTypeChangeBroadcastReceiver);
            mAnalyzeTypeChangeBroadcastReceiver = null;
        }
        if (mNewVipCloudQueryBroadcastReceiver != null) {
            mContext.unregisterReceiver(mNewVipCloudQueryBroadcastReceiver);
            mNewVipCloudQueryBroadcastReceiver = null;
        }

        if (mNewCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
    }

    /**
     * Share popup with two options. Archive checks network, login and the installed messaging
     * apps, then fetches templates and downloads the archive. Gallery hands the requestId, request
     * time and bh to ShareActivity. Tapping the background dismisses the popup.
     */
    private void showSharePopupWindow(View v) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);

        ImageView ivArchive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        View archiveView = popView.findViewById(R.id.ly_share_archive);

        ImageView ivGallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        View galleryView = popView.findViewById(R.id.ly_share_gallery);

        View refreshView = popView.findViewById(R.id.ly_refresh);
        View templateView = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);

        archiveView.setSelected(false);
        archiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The archive row stays selected only while its flow continues; each failure
                // deselects it. At least one of the messaging app packages listed below must be
                // installed.
                archiveView.setSelected(true);
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext,
                            "当前网络连接不可用，请打开网络后再重试！");
                    archiveView.setSelected(false);
                    return;
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");

                    archiveView.setSelected(false);
                    return;
                }
                // 需安装QQ或微信才可分享
                if (ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") ||
                        ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") ||
                        ShareDialog.isAppInstalled(mContext, "com.tencent.mm") ||
                        ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    refreshView.setVisibility(View.VISIBLE);
                    templateView.setVisibility(View.GONE);
                    // Templates of type 2 are fetched on a worker. None gives a toast, exactly one
                    // downloads directly if the popup is still open, and several show a
                    // single-choice list whose confirm downloads the first selected.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = mApp.getSurveyLogic()
                                    .getArchiveTemplate(2, null, beanList, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView.setVisibility(View.GONE);
                                    if (!result) {
                                        ToastUtil.showMsgInCenterLong(mContext,
                                                "获取模板失败：" + strErr.toString());
                                        archiveView.setSelected(false);
                                    } else {
                                        if (beanList.size() <= 0) {
                                            ToastUtil.showMsgInCenterLong(mContext,
                                                    "没有获取到模板");
                                            archiveView.setSelected(false);
                                        } else if (beanList.size() == 1) {
                                            // With one template, nothing happens if the popup was
                                            // already closed.
                                            if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                                popupShareWindow.dismiss();
                                                downloadCloudPdf(beanList.get(0));
                                            }
                                        } else {
                                            templateView.setVisibility(View.VISIBLE);
                                            adapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                                @Override
                                                protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int Position) {
                                                    bindTemplateItem(holder, (ArchiveTemplateBean) item, Position);
                                                }

                                                protected void bindTemplateItem(com.wenld.multitypeadapter.base.ViewHolder holder, ArchiveTemplateBean model, int position) {
                                                    TextView tvName = (TextView) holder.getView(R.id.tv_template_name);
                                                    ImageView ivSelect = (ImageView) holder.getView(R.id.iv_template_select);
                                                    tvName.setText(model.getName());
                                                    ivSelect.setSelected(model.isSelected());
                                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Single choice: all templates are cleared, then
                                                            // this one is selected.
                                                            for (ArchiveTemplateBean bean : beanList) {
                                                                if (bean.isSelected()) {
                                                                    bean.setSelected(false);
                                                                }
                                                            }
                                                            model.setSelected(true);
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }

                                            };
                                            adapter.setItems(beanList);
                                            recyclerView.setAdapter(adapter);
                                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Only the first selected template is downloaded;
                                                    // with nothing selected, confirm does nothing.
                                                    for (ArchiveTemplateBean bean : beanList) {
                                                        if (bean.isSelected()) {
                                                            popupShareWindow.dismiss();
                                                            downloadCloudPdf(bean);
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
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    archiveView.setSelected(false);
                }

            }
        });

        // The gallery share closes the popup before ShareActivity starts.
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 2,
                        mBasicCloudService.requestId, 0, mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // The popup is full screen and focusable, so the background tap and back both close it.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Fetches the four temporal lists in a fixed order, skipping the rest after the first failure,
     * and sends what 3 either way. mHandler then opens the advanced-query screen or shows the
     * error.
     */
    private void vipQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        } else {
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                // 网络未开启
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            } else {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog, 0);
                }
                mProgressDialog.setTitle("请稍后...");
                mProgressDialog.show();

                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        // Each fetch runs only while m_bResult is still true, so it ends up false
                        // if any step failed.
                        m_bResult = mApp
                                .getSurveyLogic()
                                .getCloudAnalyzeTemporal(
                                        "遥感影像分析",
                                        remoteTemporals, strErr);
                        if (m_bResult)
                            m_bResult = mApp.getSurveyLogic()
                                    .getCloudAnalyzeTemporal(
                                            "地类分析",
                                            landTemporals, strErr);
                        if (m_bResult)
                            m_bResult = mApp.getSurveyLogic()
                                    .getCloudAnalyzeTemporal(
                                            "基本农田分析",
                                            farmTemporals, strErr);
                        if (m_bResult)
                            m_bResult = mApp.getSurveyLogic()
                                    .getCloudAnalyzeTemporal(
                                            "规划分析",
                                            planTemporals, strErr);

                        // Sent in every case; mHandler reads m_bResult to choose the outcome.
                        Message message = new Message();
                        message.what = 3;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }
    }




    /**
     * Fits the map to the points with a 10 percent margin on each side. Example: a bounds width of
     * 1000 map units grows by 100 on each side to 1200. Points are converted to GCJ-02 first when
     * the app displays in that system.
     */
    private void zoomToBound(ArrayList<GeoPoint> points) {
        //需要将84坐标转为高德GCJ
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> altPointsGEOs = new ArrayList<GeoPoint>();
            for (GeoPoint geoPoint : points) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                altPointsGEOs.add(geoPoint);
            }
            points = altPointsGEOs;
        }

        // The bounds are computed in map coordinates after projection.
        MapBounds selectByLocationRect = MapUtil.getMapBounds(mProj, points);
        MapPos min = selectByLocationRect.getMin();
        MapPos max = selectByLocationRect.getMax();

        double selectxLen = max.getX() - min.getX();
        double selectyLen = max.getY() - min.getY();
        // Each side grows by a tenth of the span on its axis.
        MapPos newMin = new MapPos(min.getX() - selectxLen / 10, min.getY() - selectyLen / 10);
        MapPos newMax = new MapPos(max.getX() + selectxLen / 10, max.getY() + selectyLen / 10);
        selectByLocationRect = new MapBounds(newMin, newMax);

        //设置展示区域
        ScreenPos screenMin = new ScreenPos(0, titleView.getLayoutParams().height);
        // The target screen area runs from below the title to above the table, type strip and
        // bottom bar, so the shape is not hidden behind panels.
        ScreenPos screenMax = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height -
                        view_analyze_type.getLayoutParams().height - bottom_oper_view.getLayoutParams().height);
        ScreenBounds selectByLocationBySrceenRect = new ScreenBounds(screenMin, screenMax);
        ((MainActivity) mContext).getMapView().moveToFitBounds(selectByLocationRect, selectByLocationBySrceenRect, false, 0);
    }

    /**
     * Sets the target zoom first, so that screenToMap measures the visible span at that zoom. It
     * then builds a box of that span's size centred on pos, in micro-degrees, and fits the map to
     * it with zoomToBound.
     */
    private void zoomToCenter(GeoPoint pos, float targetZoom) {
        ((MainActivity) mContext).getMapView().setZoom(targetZoom, 0);

        // The visible area here is measured from below the title, minus the table and the strip
        // height.
        ScreenPos ltScreenPos = new ScreenPos(0, titleView.getLayoutParams().height);
        float screenWidth = DensityUtil.getScreenWidth(mContext);
        float screenHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                - tableView.getLayoutParams().height - recycleView_analyze_type.getLayoutParams().height;
        ScreenPos rbScreenPos = new ScreenPos(screenWidth, screenHeight);
        MapPos ltMapPos = ((MainActivity) mContext).getMapView().screenToMap(ltScreenPos);
        MapPos rbMapPos = ((MainActivity) mContext).getMapView().screenToMap(rbScreenPos);

        GeoPoint point = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(ltMapPos));
        GeoPoint rt = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(rbMapPos));

        // The two corners lie half the measured span above-left and below-right of pos.
        GeoPoint pt1 = new GeoPoint(pos.getLatitudeE6() + Math.abs(rt.getLatitudeE6() - point.getLatitudeE6()) / 2,
                pos.getLongitudeE6() - Math.abs(rt.getLongitudeE6() - point.getLongitudeE6()) / 2);
        GeoPoint pt2 = new GeoPoint(pos.getLatitudeE6() - Math.abs(rt.getLatitudeE6() - point.getLatitudeE6()) / 2,
                pos.getLongitudeE6() + Math.abs(rt.getLongitudeE6() - point.getLongitudeE6()) / 2);
        ArrayList<GeoPoint> tubanPoints = new ArrayList<>();
        tubanPoints.add(pt1);
        tubanPoints.add(pt2);
        zoomToBound(tubanPoints);
    }


    /**
     * Adds the root view when it is absent, building it first if needed, or otherwise just makes
     * it visible. All MainActivity map layer groups are switched off while this screen shows.
     */
    @Override
    protected void addLayout() {
        // checkViewAdded avoids adding the same view twice.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailLayout)) {
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (cloudServiceDetailLayout == null) {
                initUI();
            }
            mUiContainer.addView(cloudServiceDetailLayout, param);
        } else {
            cloudServiceDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }
    /**
     * Tears this screen down and restores the default layers before BaseLayout's own back handling
     * runs. Afterwards, with an empty stack the map returns to state 6; otherwise the new top
     * screen gets its layer visibility and its data refreshed according to its type.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideOverlay();
        super.backBtnClick();
        // The stack is read after super.backBtnClick, so it no longer contains this screen.
        if (mUiMgr.getEntries().size() == 0) {
            ((MainActivity) mContext).showDefaultLayers();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getEntries().size() != 0) {
            List<BaseLayout> lis = mUiMgr.getEntries();
            BaseLayout ui = lis.get(lis.size() - 1);
            // These screens show their own layers, so the default layers restored above are hidden
            // again.
            if (ui instanceof SnapDetailMgr || ui instanceof CloudVipDetailNewMgr || ui instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
            }
            if (ui instanceof SnapDetailMgr) {
                mUiMgr.getSnapDetail().refreshLayerDatas(false);
            } else if (ui instanceof DailyTaskPrjTbDetailMgr) {
                mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
            } else if (ui instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
            } else if (ui instanceof ConfigTaskTubanNewDetailMgr) {
                mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(false);
            }

        }
    }

    /**
     * Undoes initUI: removes the listener, the view, both layers and the receivers, and disposes
     * subscriptions.
     */
    @Override
    public void destroyLayout() {
        if (photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (cloudServiceDetailLayout != null) {
            mUiContainer.removeView(cloudServiceDetailLayout);
            cloudServiceDetailLayout = null;
            // Selection indices and counters are reset only when the view existed.
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            preAnalyzeModelIndex = -1;
            mPrePhotoFrameHeight = 0;
            mNeedQueryTime = 0;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        // Receivers are unregistered even when the view was never built; unregistBroadcast skips
        // the null ones.
        unregistBroadcast();

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Cached Permission annotation and join-point static part for takeMedia. The static
     * initializer builds the static part once with AspectJ's Factory, and takeMedia reads the
     * annotation reflectively on first use.
     */
    private static Annotation takeMediaAnnotation;
    private static JoinPoint.StaticPart takeMediaStaticPart;

    private static void initJoinPoints() {
        Factory factory = new Factory("CloudServiceDetailMgr.java", CloudServiceDetailMgr.class);
        takeMediaStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "takeMedia", "com.garralin.cloudquery_cqhxjs.cloud.CloudServiceDetailMgr", "com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery", "gallery", "", "void"), 0);
    }

    static {
        // Runs at class load, before any takeMedia call needs the static part.
        initJoinPoints();
    }

    /**
     * Hides without destroying: the listener and layers are detached but kept, and the camera is
     * saved for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        //移除监听器
        if (mOnGlobalLayoutListener != null && photo_frame != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (cloudServiceDetailLayout != null) {
            cloudServiceDetailLayout.setVisibility(View.GONE);
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        //记录当前地图位置和缩放级别
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        // Zoom and focus are saved after the layers are removed; the removal does not move the
        // camera.
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * Visible means built and VISIBLE. The receivers use this to decide between refreshing now and
     * deferring to showLayoutFromStack.
     */
    @Override
    protected boolean isVisible() {
        return cloudServiceDetailLayout != null && cloudServiceDetailLayout.getVisibility() == View.VISIBLE;
    }

    @PermissionDenied
    public void onDenied() {
    }

    /**
     * 取消权限
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        // Request code 122 matches the @Permission on takeMedia.
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Applies a selected analysis type: it sets isSel, moves the pager and the strip, updates the
     * source line and the picture, then the title (number, family label and switch caption by
     * mode) and the total area.
     */
    public void refreshCloudDetail(int selAnalyzeTypeIndex) {
        this.selAnalyzeTypeIndex = selAnalyzeTypeIndex;
        //更新tab栏选中项状态
        for (int i = 0; i < analyzeTypeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {// 这里是关键，就是如果你的索引等于你点击事件时的索引就相当于你点击了这个
                analyzeTypeList.get(i).isSel = true;
            } else {
                analyzeTypeList.get(i).isSel = false;
            }
        }
        analyseAdapter.notifyDataSetChanged();
        //设置下方数据列表
        detailViewPager.setCurrentItem(selAnalyzeTypeIndex);
        //设置tab栏居中
        recycleView_analyze_type.scrollToPosition(selAnalyzeTypeIndex);
        //是否能切换省市
        refreshCloudSource();//省市切换信息等
        //根据是否是高清图更改其visible和gone
        if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
            showPic(selAnalyzeModelIndex);
        } else if (selAnalyzeModelIndex == -2) {
            showHDImage();
        }
        //刷新结果编号，结果分类，包括根据是否是图集显示
        if (mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                //兼容表格数据编号可能不是数字的问题
                if (StringUtil.isNumeric(mBasicCloudService.bh) && Integer.valueOf(mBasicCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2) {
                    // A numeric bh below the last cloud bh plus 2 gets the NO. prefix; any other
                    // bh is shown raw, with the type label hidden.
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }

            // The switch caption names the other family: 重庆 tags offer the national family and all
            // other tags the provincial one.
            if (mBasicCloudService.tag.contains("重庆基础") || mBasicCloudService.tag.contains("重庆高级") || mBasicCloudService.tag.contains("重庆时序")) {
                this.title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                this.title_cloud_detail_switch_tv.setText("切换省级");
            }

            if (mBasicCloudService.tag.contains("基础查询") || mBasicCloudService.tag.contains("重庆基础")) {
                this.tv_cloud_type.setText("基础查询");
            } else if (mBasicCloudService.tag.contains("高级查询") || mBasicCloudService.tag.contains("重庆高级")) {
                this.tv_cloud_type.setText("高级查询");
            } else if (mBasicCloudService.tag.contains("专题")) {
                this.tv_cloud_type.setText("专题查询");
            } else {
                this.tv_cloud_type.setText("");
            }


        } else if (mCloudMod == CloudMod.Wy) {

            // Wy mode shows the number inside the type label and hides the number view.
            tv_cloud_num.setVisibility(View.GONE);
            tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            if (mBasicCloudService.tag.contains("重庆基础") || mBasicCloudService.tag.contains("重庆高级") || mBasicCloudService.tag.contains("重庆时序")) {
                this.title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                this.title_cloud_detail_switch_tv.setText("切换省级");
            }


        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            //没有编号时显示图库名称
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(mBasicCloudService.bh);
            }
            if (mBasicCloudService.tag.contains("重庆基础") || mBasicCloudService.tag.contains("重庆高级") || mBasicCloudService.tag.contains("重庆时序")) {
                this.title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                this.title_cloud_detail_switch_tv.setText("切换省级");
            }
        }
        //刷新总面积
        tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * 填装数据
     *
     * @param cloudService
     * @param mod
     * @param imagePath
     * @param canAccept
     * @param canCancel
     * @param shareId      共享id
     * @param ChatMsgId    消息聊天id
     */
    public void setData(CloudService cloudService, CloudMod mod, String imagePath, boolean canAccept, boolean canCancel, String shareId, String ChatMsgId) {
        // Loads a service for display. It stores the inputs, loads the HD image once, and builds
        // analyzeTypeList from the analysis types that belong to this tag, sorted by query item
        // order. It then sets the share mode, edit and icon visibility and mIsShowSj, draws the
        // overlay and selects the first type. refreshHighQuery reads mCloudServiceRoot, which the
        // eight-argument setData sets first.
        this.mBasicCloudService = cloudService;
        this.mCloudMod = mod;
        this.mGalleryName = imagePath;
        this.mCanAccept = canAccept;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mChatMsgId = ChatMsgId;
        //获取一次高清图片
        this.mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext).getCloudHDImageFromCloud(mBasicCloudService.id, strErr);

        // Common.CLOUD_TAG is a static that names the displayed tag until a button sets another.
        Common.CLOUD_TAG = this.mBasicCloudService.tag;

        // The list is cleared, not replaced, because the adapters hold this same instance.
        analyzeTypeList.clear();
        // Only analysis types that belong to this tag's query items are kept, and each gets its
        // result images from the image table of its query item.
        List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsByTag(this.mBasicCloudService.tag, mApp.getCloudNodeList());//获取该结果所属的查询分类
        String[] analyseTypes = getAnalyzeType(this.mBasicCloudService.analyzeType_exchange);//分开的分析类型，预防全部查询的情况
        for (int i = 0; i < analyseTypes.length; i++) {
            CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseTypes[i], mApp.getCloudNodeList());//获取当前的分类
            if (CollectionUtil.isNotEmpty(items) && queryItem != null && items.contains(queryItem)) {
                CloudAnalyseEntity analyseEntity = new CloudAnalyseEntity(queryItem);
                String queryTableName = CloudUtil.getImgTableName(queryItem);//根据分类获取参考图片的图库名称
                if (!CloudDbManager.getInstance(mContext).getCloudImageFromCloud(mBasicCloudService.id, queryTableName, analyseEntity.imageList, strErr)) {
                    ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果截图失败：" + strErr);
                }
                analyzeTypeList.add(analyseEntity);
            }
        }
        //对查询结果进行排序
        Collections.sort(analyzeTypeList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity o1, CloudAnalyseEntity o2) {
                // Orders by query item order, with missing items last as 99. Example: orders 3,
                // none and 1 become 1, 3, 99.
                int order1 = o1.cloudQueryItem != null ? o1.cloudQueryItem.getOrder() : 99;
                int order2 = o2.cloudQueryItem != null ? o2.cloudQueryItem.getOrder() : 99;
                return order1 - order2;
            }
        });
        // Both adapters are refreshed after sorting, so page i and strip item i match.
        analyseAdapter.notifyDataSetChanged();
        tableAdapter.updateData(analyzeTypeList, mBasicCloudService.id, mBasicCloudService.mj);

        // Share modes replace the share, chart, advanced-request and edit controls with the accept
        // or cancel button.
        if (mCanCancel || mCanAccept) {
            shareView.setVisibility(View.INVISIBLE);//不显示共享功能
            btn_share_oper.setVisibility(View.VISIBLE);//显示accept或者cancel
            btn_tochart.setVisibility(View.GONE);
            ll_adv_query_btn.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);//都不是我的云查询上拾取
            if (mCanAccept) {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
        }//设置分享，高级查询，结果转图表功能
        else if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)) {//我的云查询结果
            // For the user's own result, the share button is hidden and the bottom buttons are
            // refreshed from the sibling group.
            shareView.setVisibility(View.INVISIBLE);
            //本地不显示
            btn_share_oper.setVisibility(View.GONE);
            refreshHighQuery();
        } else {//共享或聊天中的云查询结果
            shareView.setVisibility(View.INVISIBLE);//不显示分享功能
            btn_share_oper.setVisibility(View.GONE);
            //刷新高级查询功能
            refreshHighQuery();
        }


        // The quick-snap and task icons are hidden in both branches; only the edit icon depends on
        // the mode.
        if (mCloudMod == CloudMod.Gallery) {
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);
        } else {
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);
            if (!mCanCancel && !mCanAccept) {//edit是否是我的云查询为前提条件.
                iv_edit.setVisibility(View.VISIBLE);
            }
        }
        //根据信息类型切换
        if (mBasicCloudService.tag.contains("重庆基础")
                || mBasicCloudService.tag.contains("重庆高级")
                || mBasicCloudService.tag.contains("重庆时序")) {
            // mIsShowSj is set after refreshHighQuery has already drawn the buttons with the
            // previous value; the eight-argument setData draws them again afterwards.
            mIsShowSj = true;
        } else {
            mIsShowSj = false;
        }

        //添加图层到地图中
        showOverlay();
        //刷新云查询详情
        refreshCloudDetail(0);
    }

    /**
     * Sets the sibling group first, because the single-service setData calls refreshHighQuery,
     * which reads it. It then redraws the buttons and the analysis icon, and the icon step may
     * start an analysis request.
     */
    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService, CloudMod mod, String galleryName, boolean canAccept, boolean canCancel, String shareId, String chatMsgId) {
        this.mCloudServiceRoot = cloudServiceRoot;
        setData(cloudService, mod, galleryName, canAccept, canCancel, shareId, chatMsgId);
        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    /**
     * Hides the current top screen and calls BaseLayout.showLayout, then rebuilds everything: an
     * existing view is destroyed along with its layers, receivers and subscriptions, and addLayout
     * runs initUI again.
     */
    @Override
    public void showLayout() {
        //先清除上一个ui
        List<BaseLayout> stks = mUiMgr.getEntries();
        // The previous screen is hidden before this one is pushed, so its layers leave the map.
        if (stks.size() > 0) {
            BaseLayout backPageup = stks.get(stks.size() - 1);
            backPageup.hiddenLayout();
        }

        super.showLayout();
        if (cloudServiceDetailLayout != null) {//如果存在，先移除
            destroyLayout();
        }
        addLayout();
        // destroyLayout disposed the old container, so a new one is created for this session.
        if (compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable(); //监听默认新的
    }

    /**
     * Reattaches what hiddenLayout detached, applies the refreshes that receivers deferred while
     * hidden, and restores the saved camera.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        //添加监听器
        if (mOnGlobalLayoutListener != null && photo_frame != null) {
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        // A type change made while hidden is applied now, with the sort reset as the receiver
        // would have done.
        if (mIsAnalyzeTypeChange) {
            //重置当前分析类型的排序方式为默认
            analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
            tableAdapter.notifyDataSetChanged();
            refreshCloudDetail(selAnalyzeTypeIndex);
            if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                showPic(selAnalyzeModelIndex);
            } else if (selAnalyzeModelIndex == -2) {
                showHDImage();
            }
            mIsAnalyzeTypeChange = false;
        }
        // Either vip flag triggers one reload of the sibling group and its buttons.
        if (mHasNewVipQuery || mIsVipStateChange) {
            refreshHighQuery();
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }
        // The same layer objects kept by hiddenLayout are added again.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        //返回后，重新定位到这个位置
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * 刷新overlay
     */
    public void showOverlay() {
        // Draws the marker and polygon for the displayed service, then fits the map to it.
        addCloudOverlay();
        focusAndZoomToCloud();
    }

    @Permission(requestCode = 122, value = "android.permission.CAMERA")
    public void takeMedia(Gallery gallery) {
        //交由权限切面检查相机权限后执行
        try {
            JoinPoint joinPoint = Factory.makeJP(takeMediaStaticPart, this, this, gallery);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] closureArgs = {this, gallery, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new CloudServiceDetailMgrAdviceClosureTakeMedia(closureArgs).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeMediaAnnotation;
            if (annotation == null) {
                annotation = CloudServiceDetailMgr.class.getDeclaredMethod("takeMedia", Gallery.class).getAnnotation(Permission.class);
                takeMediaAnnotation = annotation;
            }
            aspect.aProceedingJoinPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * The cast to T is erased, so a checked Throwable passes through without a throws clause. The
     * RuntimeException return type lets callers write throw rethrowUnchecked(e).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    //高级查询状态变化广播
    private class NewCloudResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast ids are matched against the siblings first and then, if none matched,
            // against the local analyses of this requestId. A match refreshes at once when the
            // screen is visible, and otherwise stays flagged for showLayoutFromStack.
            if (mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices()))
                return;
            // The ids extra lists the services whose results changed.
            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                for (String id : ids) {
                    if (cloudService.id != null && id != null && cloudService.id.equals(id)) {
                        mIsVipStateChange = true;
                    }
                }
            }

            // Analysis services are not in mCloudServiceRoot, so they are loaded separately for
            // the second check.
            if (!mIsVipStateChange) {
                //从db中取
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, strErr);
                if (cloudServiceRoot.getCloudServices().size() > 0) {
                    for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                        for (String id : ids) {
                            if (cloudService.id != null && id != null && cloudService.id.equals(id)) {
                                mIsVipStateChange = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The flag is cleared only after a refresh; while hidden it stays set for
            // showLayoutFromStack.
            if (isVisible() && mIsVipStateChange) {
                //刷新根记录
                refreshCloudServiceRoot();
                mIsVipStateChange = false;
            }

        }
    }

    //分析类型切换广播
    private class AnalyzeTypeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The selection changes even while the screen is hidden. The table and picture refresh
            // now when visible, and otherwise in showLayoutFromStack.
            mIsAnalyzeTypeChange = true;
            // A missing index extra means 0.
            int index = intent.getIntExtra("index", 0);
            analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
            analyzeTypeList.get(index).isSel = true;
            selAnalyzeTypeIndex = index;
            if (isVisible()) {
                //重置当前分析类型的排序方式为默认
                analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                tableAdapter.notifyDataSetChanged();
                refreshCloudDetail(selAnalyzeTypeIndex);
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    showPic(selAnalyzeModelIndex);
                } else if (selAnalyzeModelIndex == -2) {
                    showHDImage();
                }
                mIsAnalyzeTypeChange = false;
            }
        }
    }
}
