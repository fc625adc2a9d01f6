package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipMultiPlanFarmAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.view.SwitchPagerRelativeLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.github.chrisbanes.photoview.PhotoView;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import android.widget.RelativeLayout;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import java.util.concurrent.atomic.AtomicInteger;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudAggregateDetailAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailCommonAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailGqzrbhqAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailLandGradeAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailLandGradeLabelAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CommonValue;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailSpbaAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailZrbhqAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ScreenShotUtil;
import com.garralin.mobile.renderers.RendererCaptureListener;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.cloudquery_cqhxjs.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;

/**
 * A screen layer driven through BaseLayout: showLayout and showLayoutFromStack put it on screen,
 * hiddenLayout parks it while another page sits on top, and backBtnClick or destroyLayout tear it
 * down. Views, map layers, selection indices and analysis lists are all instance state, so one
 * instance shows one query at a time and a second setData call rebuilds analyzeList and the
 * grouping lists from scratch.
 */
public class CloudVipDetailNewMgr extends BaseLayout {

    /**
     * Sent by queryMore's worker once both period lookups are done. queryMore writes the literal 1
     * rather than this constant, so the two values must stay equal for handleMessage to react.
     */
    private static final int SERVER_GET_TEMPORAL = 1;//初始化数据完成
    /**
     * Sent by each of the three save paths in screenShotLong, which write the literal 3 and put
     * isSuccess and path into the message bundle; handleMessage reads both keys back.
     */
    private static final int SAVE_BITMAP_FINISH = 3;//保存图片结束
    /**
     * Root of the inflated page. It stays null until addLayout calls initUI and is set back to
     * null by destroyLayout, so isVisible and addLayout use it to tell whether the page currently
     * exists.
     */
    private ViewGroup cloudVipDetailLayout;//最外层布局
    private ViewGroup titleView;//标题栏
    /**
     * Bottom panel holding the detail table. Its layout-params height marks the lower edge of the
     * usable map area in zoomToBound, zoomToCenter and the map-capture crop, and it is captured as
     * the last strip of a table-mode screenshot.
     */
    private ViewGroup tableView;//表格视图
    private View backView;//返回按钮
    /**
     * Arrow beside the analysis chips. Each click flips mIsOpen; opening shows the grid popup, and
     * refreshOpenView swaps the icon and which of hrv or chooseView is visible.
     */
    private ImageView openView;//分享的点击按钮
    private View screenshotView;//截图按钮
    private View shareView;//分享结果函数按钮
    /**
     * Label shown in place of the chip row while the grid popup is open; refreshOpenView toggles
     * it opposite to hrv.
     */
    private View chooseView;

    private View popView;//弹出框
    private PopupWindow popupWindow;//弹出框
    private PopupWindow popupShareWindow;
    private ImageView iv_focus;

    /**
     * Container that reports left and right flings; initUI maps them to selecting the previous or
     * next entry of analyzeList.
     */
    private SwitchPagerRelativeLayout rl_swith_pager;//上一个，下一个控件

    private CloudServiceRoot mCloudServiceRoot;
    /**
     * The query whose result is displayed. Both setData overloads assign it, and the refresh
     * methods read its mj, isLongPolygon, bh and requestId without a null check, so they assume
     * setData has already run.
     */
    private CloudService mBasicCloudService;//基本云查询
    private String mGalleryName;//画廊名称
    private CloudMod mCloudMod;//图斑信息

    /**
     * Number label; setData shows bh, NO. followed by bh, or the gallery name depending on the
     * CloudMod passed in.
     */
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;//云查询类型
    private View table_top_divider_first;//分割线1
    private View table_top_divider_second;//分割线2

    private View view_table_total;//图斑合计视图
    private View line_table_total;//分割线
    private TextView tv_table_mj_name;//总面积
    private TextView tv_table_mj_cal;//核实面积
    private TextView tv_table_mj_draw;//图斑面积
    private TextView tv_gddb_label_source;//标签
    /**
     * Bottom figure under the table. The table refresh methods fill it with the query area
     * formatted by DF_CLOUD_RESULT_DISPLAY, and refreshCommonTypeView can write an integer column
     * sum instead.
     */
    private TextView tv_table_mj;//下方的估算面积


    private ListView lv_table_detail;//明细表格
    private TextView tv_table_result;//检查结果
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;//表格右边的估算面积 字眼
    /**
     * Sort-direction arrow; the header click swaps it between the rise and drop images as it flips
     * the selected entry's mjSortType, and refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq sets it from the
     * entry's stored direction.
     */
    private ImageView iv_table_top_right;//表格右下方切换2进1
    /**
     * Clickable table header area. The spba and land-grade table refreshes make it clickable and
     * refreshAggregateWithoutHlv makes it unclickable, because the aggregate rows are always read
     * in descending order and do not follow mjSortType.
     */
    private View table_top_right;

    /**
     * Hints shown when a multi-year view ends up with no rows: one for long polygons, one for
     * queries with no stored images.
     */
    private View tips_cloud_vip_image_long;//图例：长条提示
    private View tips_cloud_vip_image_none;//图例：无动图提示
    /**
     * Panel holding the single result picture or the empty-state icon. The picture refreshes show
     * it for segment index 0 or 1 and hide it for index 2, and screenShotLong captures it in the
     * simple table mode.
     */
    private View map_cloud_detail_pic_content;//动图背景：在recyclerView 外面
    private View photo_frame;

    /**
     * List of per-year images. Its adapter is swapped between imageAdapter, multiLandAdapter and
     * multiPlanFarmAdapter depending on which image analysis is selected.
     */
    private RecyclerView recyclerView_images;//缩略图
    private CloudVipImageAdapter imageAdapter;//缩略图适配器
    /**
     * Horizontal chip row of the analyses in analyzeList; flings and the grid popup scroll it so
     * the newly selected chip is in view.
     */
    private RecyclerView hrv;//时相分析recyclerView
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;// 时相分析adapter
    /**
     * Template list adapter built inside showSharePopupWindow once more than one archive template
     * arrives; its item clicks call notifyDataSetChanged on this field, so it has to be the
     * adapter currently attached.
     */
    private com.wenld.multitypeadapter.CommonAdapter adapter;
    /**
     * Grade label list, shown only for 耕地等别 when at least one row is not 非耕地.
     */
    private ListView lv_gddb_label;//广东地表分析表格
    //定位control
    private ImageView iv_locate;//定位按钮
    /**
     * Fetched from the application on the first locate call and reused afterwards.
     */
    private LocationOverlay myLocationOverlay;//位置图层
    /***************************************************控件**************************************************/

    /**
     * 初始化方法及静态变量：存储点坐标相关信息
     */
    private ProgressDialog mProgressDialog;//下载的进度条
    /**
     * Marker size for the query's centre point; addPointOverlay passes it together with
     * setScaleWithDPI(true).
     */
    private final float mPointSize = 18;
    /**
     * Photo frame height for which the current background was built. The global layout listener
     * rebuilds the frame only when the measured height differs, and destroyLayout resets this to 0
     * so a rebuilt page draws its frame once it has a non-zero height.
     */
    private int mPrePhotoFrameHeight = 0;

    /**
     * 初始化方法及静态变量：存储要素
     */
    private Projection mProj = null; // 自定义坐标系
    /**
     * Polygon and point sources for the query's shapes. initLayer creates them with a KD-tree
     * spatial index, addCloudOverlay fills them, and destroyLayout drops them together with their
     * layers.
     */
    private LocalVectorDataSource m_vdsPolygon = null; // 要素图层
    private LocalVectorDataSource m_vdsPoint = null; // 要素图层
    /**
     * Layers that show the two sources. hiddenLayout takes them off the map and
     * showLayoutFromStack puts the same objects back, so the shapes survive while another page is
     * on top.
     */
    public VectorLayer m_layerPolygon = null; // 要素图层
    public VectorLayer m_layerPoint = null; // 要素图层
    /**
     * Map focus and zoom captured in hiddenLayout and restored in showLayoutFromStack, so coming
     * back to this page shows the map where the user left it.
     */
    private MapPos mCenterPos;//当前中心点要素
    private float mZoomLevel;//当前的缩放等级

    /**
     * Entries of mode 2 other than the one named 最新影像; setData fills them and appends them to
     * analyzeList after the multi-year chips.
     */
    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();//属性分析
    /**
     * Entries of mode 3 in state 1 or 2, unique by analyseName: when a second entry with the same
     * name arrives, the earlier one is removed and the new one appended, so each name appears once
     * and the last one read wins.
     */
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();//多时相分析
    /**
     * Entries of mode 4 in state 1 or 2 whose analyseName does not contain 违法用地分析; added only
     * while mNeedAdvJbntbh is true.
     */
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();//汇总分析
    /**
     * multiTemporalAnalyzeEntityList split by showAnalyseName into four groups. Only the first
     * element of each group becomes a chip, but the refresh methods receive the whole group and
     * render one row or image set per element.
     */
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList = new ArrayList<>();//规划 一致性

    /**
     * Detail rows for the selected table analyses. The database lookups write into these shared
     * lists and the table refreshes sort them in place, so the header sort click can re-render
     * spba and land-grade rows without another read.
     */
    private List<SpbaEntity> spbaEntities=new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues=new ArrayList<>();
    private List<LandGradeEntity> landGrades=new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqValues=new ArrayList<>();

    /**
     * Entries currently shown as chips. The chip adapter, the grid popup adapter and
     * selAnalyzeTypeIndex all refer to this one list, so it is changed in place rather than
     * replaced, and after setData exactly one element carries isSel whenever the list is
     * non-empty.
     */
    private List<CloudAnalyseEntity> analyzeList = new ArrayList<>();//当前显示在界面上的 分析数据
    /**
     * Backing list handed to imageAdapter when it is built in initUI; destroyLayout clears it.
     */
    private List<ImageEntity> imageList = new ArrayList<>();//ImageEntity 缩略图bean类
    /**
     * Row data rebuilt on each refresh of the multi-year views. The plan view and the farmland
     * view both write into multiPlanFarmDataList, so showing one discards the other's rows.
     */
    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList = new ArrayList<>();

    /**
     * Chip adapter created in initUI over analyzeList; its item click listener is wired in
     * initClick, which therefore has to run after the adapter exists.
     */
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;//分析适配器
    private CloudVipMultiLandAdapter multiLandAdapter;//一致性分析适配器抽象
    private CloudVipMultiPlanFarmAdapter multiPlanFarmAdapter;//一致性分析适配器抽象

    /**
     * 属性分析：模型相关变量
     */
    private int initAnalyzeModelIndex = 0;//详细查看与二调切换
    /**
     * Segment indices shared by both segment controls and by initAnalyzeModelIndex: the first two
     * choose which stored picture to show, and index 2 hides the picture panel, which
     * screenShotLong reads as map mode and captures the rendered map instead.
     */
    public static final int AGGR_ANALYZE_MODEL_JT1_INDEX = 0;
    public static final int AGGR_ANALYZE_MODEL_JT2_INDEX = 1;
    public static final int AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;

    /**
     * Selected index of the attribute segment control; refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage
     * reads it to decide whether to show or hide the picture, and every selection change resets it
     * to initAnalyzeModelIndex.
     */
    private int selAnalyzeModelIndex = initAnalyzeModelIndex;

    /**
     * 汇总分析：模型相关变量
     */
    private int initAggrAnalyzeModelIndex = 0;//AGGR_ANALYZE_MODEL_JT1_INDEX
    /**
     * Selected index of the aggregate segment control; refreshAggregateWithoutHlv resets it to the
     * initial value and refreshAggregateImage reads it to pick the picture.
     */
    private int selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;

    /**
     * 界面控件相关变量
     */
    private static final SortType DEF_SORT_TYPE = SortType.Desc;//排序方式：从大到小
    /**
     * Attribute and aggregate segment controls; each listener in initClick ignores a click on its
     * current index.
     */
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;
    /**
     * Text under the yellow empty-state icon, filled from showAnalyseName when no matching picture
     * exists.
     */
    private TextView cloud_detail_empty_text;//空值：
    /**
     * Position of the selected chip in analyzeList. The table comparators read the sort direction
     * through it, so it must point at the entry whose table is being sorted.
     */
    private int selAnalyzeTypeIndex = 0;//当前页面的索引：专题属性
    private int scrollHeight = 0;

    //属性分析
    private LinearLayout view_yellow_icon;//角落的黄色logo+分享窗口的弹出

    /**
     * 二级分析部分
     */
    private PhotoView photoview_layer;//图片部分
    /**
     * Bar below the title; its layout-params height is added to the title's to find the top edge
     * of the usable map area, and it is the second strip of every screenshot.
     */
    private View secondAnalyzeView;//二级分析 View
    /**
     * Query button; its layout-params height is subtracted together with the table's when the
     * lower edge of the map area is computed, and clicks run queryMore.
     */
    private Button btn_query;

    /**
     * 分享标志id相关
     */
    private Button btn_share_oper;//分享关闭按钮
    /**
     * Share context passed in by the share-aware setData; btn_share_oper uses mShareId for the
     * server call and mChatMsgId to update and broadcast the chat message state.
     */
    private String mShareId;
    private String mChatMsgId;
    /**
     * mCanAccept selects between accepting and cancelling on btn_share_oper; when both flags are
     * false the operation button is hidden.
     */
    private boolean mCanAccept = false;
    private boolean mCanCancel = false;

    /**
     * Hidden in initUI; its click, like btn_query's, runs queryMore.
     */
    private View queryView;//图层图斑查询父View
    /**
     * Scroll container of the image list; its visibility decides whether screenShotLong captures
     * the image content or the table.
     */
    private ScrollView imagesLayout;//动图+缩略图ScrollView

    /**
     * 汇总分析使用：
     */
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();

    /**
     * Result of queryMore's two lookups; written on the worker thread before the message is sent
     * and read in handleMessage.
     */
    private boolean m_bResult = false;//专题接口是否初始化成功
    /**
     * Error text buffer shared by most database and network calls here; its contents are appended
     * to failure toasts. Calls running on worker threads write into this same buffer.
     */
    private StringBuffer mStrErr = new StringBuffer();
    /**
     * Gate for collecting mode-4 entries in both setData overloads; every assignment in this class
     * sets it to true.
     */
    private boolean mNeedAdvJbntbh = true;
    /**
     * True while the analysis grid popup is meant to be open; the popup's dismiss listener sets it
     * back to false so the arrow icon matches.
     */
    private boolean mIsOpen = false;
    /**
     * Per-service failures collected by acceptCloud's worker; any text here after the loop stops
     * afterAcceptShare from running and is shown in a long toast.
     */
    StringBuffer cloudErr = new StringBuffer();

    /**
     * Screenshot being assembled strip by strip; handleMessage sets it back to null once the save
     * result arrives so the large bitmap is not kept.
     */
    private Bitmap resultBitmap = null;

    // 处理数据初始化完成与截图保存完成的消息
    private Handler mHandler = new Handler() {
        // Built with the no-argument Handler constructor, so messages run on the looper of the
        // thread that constructs this object. Both message kinds first dismiss the progress
        // dialog, then either switch pages or show a toast.
        @Override
        public void handleMessage(Message message) {
            if (message.what == SERVER_GET_TEMPORAL) {
                mProgressDialog.dismiss();
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "数据初始化失败：" + String.valueOf(mStrErr));
                } else {
                    // On success this page is hidden, not destroyed, so its layers and saved map
                    // position remain available to showLayoutFromStack.
                    hiddenLayout();
                    mUiMgr.getCloudAdvQuery().showLayout();
                    mUiMgr.getCloudAdvQuery().setData(mBasicCloudService, mCloudMod,
                            remoteTemporals, landTemporals);
                }
            }
            if (message.what == SAVE_BITMAP_FINISH) {
                Bundle data = message.getData();
                // A missing key defaults to false, so an incomplete message is reported as a
                // failed screenshot.
                boolean isSuccess = data.getBoolean("isSuccess", false);
                String path = data.getString("path");
                resultBitmap = null;
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (isSuccess) {
                    // Asks the media scanner to index the new PNG so it appears in gallery apps.
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(new File(path)));
                    mContext.sendBroadcast(intent);
                    ToastUtil.showMsg(mContext, "截图成功，已储存到本地！");
                } else {
                    ToastUtil.showMsg(mContext, "截图失败！");
                }
            }
        }
    };

    /**
     * Archive templates returned by the server; showSharePopupWindow reuses this list on every
     * open, and the single-selection and confirm handlers iterate it.
     */
    private List<ArchiveTemplateBean> beanList = new ArrayList<>();

    /**
     * 构造函数
     */
    public CloudVipDetailNewMgr(Context context, ViewGroup container,
                                ManagerHub uiManager) {
        // The projection is read here for addPointOverlay and addPolygonOverlay, and again in
        // initLayer when the data sources are built.
        super(context, container, uiManager);
        // 自定义坐标系
        mProj = ((MainActivity) mContext).getBaseProjection2();
    }



    /**
     * 接受分享
     *
     * @param shareId 分享id
     */
    private void acceptCloud(String shareId, final String shareKey) {
        // Accepts a shared query. After the id, login and network checks, a worker fetches the
        // shared services, stores each one, downloads its result database to CLOUD_TEMP_PATH as
        // the service id plus .db, and imports it. Only when every step succeeded for every
        // service does afterAcceptShare mark the chat message accepted, using the first service's
        // requestId. shareKey is the chat message id, which is also used to mark the message
        // cancelled when the server reports the share as cancelled.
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

        // The dialog is created lazily and shared with the other long-running actions, so its
        // message is reset before each use.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        final List<CloudService> services = new ArrayList<CloudService>();

        ThreadUtil.runOnSubThreadC(new Runnable() {

            @Override
            public void run() {
                //判断消息是否来自聊天：
                boolean bRet = false;
                // The chat type stored for mChatMsgId picks the server call: type 2 goes through
                // the work-group accept, anything else through the direct accept.
                boolean isFromChat = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer()) == 2 ? true : false;
                if (isFromChat) {
                    bRet = mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, services, mStrErr);
                } else {
                    bRet = mApp.getSurveyLogic().acceptShareCloud(shareId, services, mStrErr);
                }
                // One service without an id or requestId makes the whole batch count as failed;
                // the id names the downloaded database file and the first requestId is passed to
                // afterAcceptShare.
                boolean emptyId = false;
                for (CloudService service : services) {
                    if (TextUtils.isEmpty(service.id)
                            || TextUtils.isEmpty(service.requestId)) {
                        emptyId = true;
                    }
                }
                if (bRet && services.size() != 0 && !emptyId) {
                    // Cleared once per accept so failures from an earlier attempt do not block
                    // this one.
                    cloudErr.setLength(0);
                    for (CloudService service : services) {
                        // Accepted services are stored as type 2, which addPolygonOverlay reads as
                        // a WKB shape, with state 0 and not as a preview.
                        service.type = 2;
                        service.state = 0;
                        service.isPreview = false;

                        // A failed insert records the error and skips the download for that
                        // service; the loop goes on with the next one.
                        if (!CloudDbManager.getInstance(mContext)
                                .addNewCloudToDb(service, mStrErr)) {
                            cloudErr.append("数据加载失败：").append(mStrErr);
                        } else {
                            if (mApp.getSurveyLogic().downloadCloudResult(
                                    service.id, service.url, mStrErr)) {
                                if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH
                                        + File.separator + service.id + ".db")) {
                                    try {
                                        // A zero-byte download is treated as a failed analysis:
                                        // the stored state becomes 3, the message is recorded and
                                        // the import is skipped. An IOException while measuring
                                        // the file records a read failure and skips the import the
                                        // same way.
                                        if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH
                                                + File.separator + service.id + ".db") == 0) {
                                            service.state = 3;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .updateCloudAnalyzeState(service, mStrErr)) {
                                                Log.e("haha", "run: " + mStrErr);
                                            }
                                            cloudErr.append("云查询分析失败：");
                                            continue;
                                        }
                                    } catch (IOException e) {
                                        cloudErr.append("数据读取失败：");
                                        continue;
                                    }
                                } else {
                                    cloudErr.append("数据下载失败："+mStrErr);
                                    continue;
                                }

                                // The downloaded database is merged into the local store using the
                                // app's cloud node list; a failure here is recorded but does not
                                // stop the remaining services.
                                if (!CloudDbManager.getInstance(mContext)
                                        .importCloudFromDownload(
                                                mApp.getCloudNodeList(),
                                                SurveyApp.CLOUD_TEMP_PATH
                                                        + File.separator
                                                        + service.id + ".db",
                                                mStrErr)) {
                                    cloudErr.append("数据获取失败：").append(mStrErr);
                                }

                            } else {
                                cloudErr.append("数据加载失败：").append(mStrErr);
                            }
                        }

                    }

                    // The first UI post closes the dialog and shows any collected errors; the
                    // second, queued only when nothing failed, runs afterAcceptShare. Both guard
                    // the dismiss, so whichever runs second finds the dialog already closed.
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgressDialog != null
                                    && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (cloudErr.length() > 0) {
                                ToastUtil.showMsgInCenterLong(mContext,
                                        cloudErr.toString());
                            }
                        }
                    });

                    if (cloudErr.length() <= 0) {

                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgressDialog != null
                                        && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                // Only the first service's requestId is recorded as the accepted
                                // id, even when the share held several services.
                                afterAcceptShare(shareKey, services.get(0).requestId);
                            }

                        });

                    }

                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            mProgressDialog.dismiss();

                            ToastUtil.showMsg(mContext, "接收分享失败："
                                    + mStrErr.toString());

                            // When the server's text says the share was cancelled, the chat
                            // message is moved to the cancelled state and the operation button is
                            // disabled.
                            if (mStrErr.toString().contains("分享已被取消")) {
                                afterCancelShare(shareKey);

                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * 在地图中添加地类图斑
     */
    private void addCloudOverlay() {
        // Type 1 queries get a centre marker plus an area polygon and type 2 queries only the
        // polygon, each with its own colour arguments; any other type adds nothing.
        // addPolygonOverlay decides how the area is built from the same type field and
        // isCoorTrans.
        if (mBasicCloudService.type == 1) {
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 16711680, -23296);
        } else if (mBasicCloudService.type == 2) {
            addPolygonOverlay(mBasicCloudService, 16711680, -65536);
        }
    }

    /**
     * 添加点要素
     */
    private void addPointOverlay(CloudService service) {

        // Coordinates pass through an E6 integer GeoPoint, so the cast truncates to six decimals:
        // a latitude of 30.1234567 becomes 30123456 and then 30.123456 degrees before the WGS84
        // point is projected into mProj.
        GeoPoint point = new GeoPoint((int) (service.centerLat * 1E6), (int) (service.centerLon * 1E6));

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(mPointSize);
        Marker marker = new Marker(mProj.fromWgs84(PubDef.GeoPointToMapPos84(point)),markerStyleBuilder.buildStyle());
        m_vdsPoint.add(marker);
        // The marker and every polygon of the same query carry the query id under the key cloud,
        // so an element from either layer can be traced back to its query.
        marker.setMetaDataElement("cloud", new Variant(service.id));
    }

    /**
     * 添加多边形覆盖物
     *
     * @param cs
     * @param alpha
     * @param color
     */
    private void addPolygonOverlay(CloudService cs, int alpha, int color) {
        // Builds the area polygons into m_vdsPolygon. A null shape only raises a toast, whatever
        // the type. Otherwise type 2, or type 1 with isCoorTrans 0, reads cs.shape as WKB, while
        // type 1 with isCoorTrans 1 ignores the shape and draws a circle around the centre point.
        // Any other combination adds nothing.
        if (cs.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
        } else if (cs.type == 2 || cs.type == 1 && cs.isCoorTrans == 0) {
            WKBReader reader = new WKBReader();
            Geometry geometry = null;
            try {
                // A parse failure shows the reader's message and returns before anything is added
                // to the map.
                geometry = reader.read(cs.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<Polygon> polygons = MapUtil.getPolygonListFromGeom(mProj,
                    geometry, null, alpha,
                    color);
            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                    polygon.setMetaDataElement("cloud", new Variant(
                            cs.id));
                }
                // Every returned polygon is added to the layer, but only the first is kept on
                // cs.overlay.
                cs.overlay = polygons.get(0); // 暂时只支持添加一个多边形
            }
        } else if (cs.type == 1 && cs.isCoorTrans == 1) { // 标点生成圈
            GeoPoint gp = new GeoPoint((int) (cs.centerLat * 1E6),
                    (int) (cs.centerLon * 1E6));
            MapPos mpCenter = mProj.fromWgs84(PubDef.GeoPointToMapPos84(gp));
            // The radius comes from Spatialcalculate.getDistOnMap for this point and 20.0f and is
            // added straight to projected x and y below, so it is used as a distance in mProj
            // units.
            float distance = Spatialcalculate.getDistOnMap(mProj, gp,
                    20.0f);
            // 首先需要转化为GeoPoint
            List<MapPos> allPoints = new ArrayList<>();
            // Vertices start one step past north and go clockwise in steps of π/20 (x uses sine, y
            // cosine), giving up to 40 points; whether the point at exactly 2π is produced depends
            // on rounding in the running sum, which does not matter because the ring is closed
            // explicitly below.
            double unitAngle = Math.PI / 20;
            for (double angle = unitAngle; angle <= Math.PI * 2; angle += unitAngle) {
                double x = mpCenter.getX() + distance * Math.sin(angle);
                double y = mpCenter.getY() + distance * Math.cos(angle);
                MapPos mp = new MapPos(x, y);

                // Each vertex is converted back to WGS84 through an E6 GeoPoint, so the circle's
                // coordinates end up as longitude and latitude truncated to six decimals.
                GeoPoint gpTemp = PubDef
                        .MapPos84ToGeoPoint(mProj.toWgs84(mp));
                mp = PubDef.GeoPointToMapPos84(gpTemp);
                allPoints.add(mp);
            }
            Coordinate[] coord = new Coordinate[allPoints.size() + 1];
            for (int pntIdx = 0; pntIdx < allPoints.size(); ++pntIdx) {
                coord[pntIdx] = new Coordinate(allPoints.get(pntIdx).getX(),
                        allPoints.get(pntIdx).getY());
            }
            // JTS requires a linear ring to end on its first coordinate, so the array has one
            // extra slot repeating the first vertex; without it createLinearRing throws.
            coord[allPoints.size()] = coord[0]; // 闭合
            GeometryFactory gf = new GeometryFactory();
            LinearRing lr = gf.createLinearRing(coord);
            com.vividsolutions.jts.geom.Polygon pln = gf.createPolygon(lr, null);
            // The circle is written as WKT and parsed back, so this branch hands
            // getPolygonListFromGeom a reader-produced Geometry in the same way as the WKB branch.
            String curEditGeom = pln.toText();
            WKTReader wktReader = new WKTReader();
            Geometry geometry = null;
            try {
                geometry = wktReader.read(curEditGeom);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygons = MapUtil.getPolygonListFromGeom(mProj,
                    geometry, null, alpha,
                    color);
            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                    polygon.setMetaDataElement("cloud", new Variant(
                            cs.id));
                }
                cs.overlay = polygons.get(0); // 暂时只支持添加一个多边形
            }
        }
    }

    /**
     * 消息已读更改成已同意
     */
    private void afterAcceptShare(String messageId, String myAccepteId) {
        // Disables the operation button, stores state 1 and the accepted id on the chat message,
        // then broadcasts share.oper with msgId, shareoper 1 and shareAcceptedId. If the store
        // fails, no broadcast is sent and a toast shows the error, while the button stays
        // disabled.
        btn_share_oper.setEnabled(false);
        boolean isSaveSucc = ChatDbManager.getInstance(mContext)
                .updateMessageIsSaveShareByID(1, myAccepteId, messageId,
                        mStrErr);
        if (isSaveSucc) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", messageId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", myAccepteId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + mStrErr);
        }
    }

    /**
     * 消息已读更改成已取消
     */
    private void afterCancelShare(String messageId) {
        // Same flow as afterAcceptShare with state 2 and no accepted id; the button is disabled
        // before the store, so it stays disabled even when the store fails.
        btn_share_oper.setEnabled(false);
        boolean isSaveSucc = ChatDbManager.getInstance(mContext)
                .updateMessageIsSaveShareByID(2, null, messageId, mStrErr);
        if (isSaveSucc) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", messageId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + mStrErr);
        }
    }

    /**
     * 发出方取消云查询分享
     *
     * @param shareId
     * @param messageId
     */
    private void cancelMyShareCloud(final String shareId,
                                    final String messageId) {
        // Cancels a share the current user sent. The server call runs inside the Observable,
        // RxJavaUtil.transformerToMain is applied before subscribing, and both consumers update
        // views and the dialog. Success marks the chat message cancelled through afterCancelShare;
        // failure shows the server's error text in a short toast.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog,
                    ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) {
                        boolean succ = mApp.getSurveyLogic().cancelShareCloud(
                                shareId, mStrErr);
                        if (succ) {
                            e.onNext("取消成功！");
                        } else {
                            // The failure text is copied from mStrErr when the error is built, so
                            // the toast shows what cancelShareCloud wrote.
                            e.onError(new Throwable(mStrErr.toString()));
                        }
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (mProgressDialog != null
                                && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        afterCancelShare(messageId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (mProgressDialog != null
                                && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        Toast.makeText(mContext, throwable.getMessage(),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    //生成档案文件
    private void downloadCloudPdf(ArchiveTemplateBean archiveTemplate) {
        // Asks the server for this query's archive PDF using the chosen template id and writes it
        // under CLOUD_PATH/archive/ in a folder named by requestId. The dialog is made
        // non-cancellable for the whole download, and a reported success with an empty file gives
        // a toast instead of the share dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();

        StringBuilder builderPdfName = new StringBuilder(); //pdf名称编号
        // A numeric bh below the value getLastCloudBh returns plus 2 gets the fixed name; any
        // other bh names the file. With a last bh of 41, bh 42 gets the fixed name because 42 <
        // 43, while bh 50 gives 50.pdf. A non-numeric bh skips Integer.valueOf because of && and
        // names the file directly.
        if (StringUtil.isNumeric(mBasicCloudService.bh) && Integer.valueOf(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2)) {
            builderPdfName.append("国土调查云云查询结果").append(".pdf");
        } else {
            builderPdfName.append(mBasicCloudService.bh).append(".pdf");
        }
        String fileName = builderPdfName.toString();
        String dirPath = SurveyApp.CLOUD_PATH + File.separator + "archive"
                + File.separator + mBasicCloudService.requestId + File.separator;
        File tmpDir = new File(dirPath);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        final File targetFile = new File(dirPath + fileName);
        // A file left from an earlier download is deleted first, so the length check after the
        // download measures only this response.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean downloadCloudArchiveByRequestId = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(targetFile, mBasicCloudService.requestId, archiveTemplate.getId(), mStrErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        if (downloadCloudArchiveByRequestId) {
                            // A successful call can still leave an empty file, which is reported
                            // rather than shared.
                            if (targetFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                            } else {
                                ShareDialog shareDialog = new ShareDialog(mContext, dirPath + fileName);
                                shareDialog.show();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + mStrErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 聚焦缩放至当前云
     */
    private void focusAndZoomToCloud() {
        // Fits the map to the query's shape points when MapUtil returns a list, using
        // zoomToBound's padding and viewport; with no list it only moves the focus to the query's
        // centre point without setting a zoom.
        ArrayList<GeoPoint> allPoints = MapUtil
                .getGeoPointList(mBasicCloudService);

        if (allPoints != null) {
            zoomToBound(allPoints);
        } else { // 如果没有覆盖物，则聚焦到云中心点
            if (mBasicCloudService != null) {
                PubDef.GwPoint pt = new PubDef.GwPoint();
                pt.dLat = mBasicCloudService.centerLat;
                pt.dLon = mBasicCloudService.centerLon;
                ((MainActivity) mContext).getMapView().setFocusPos(
                        mProj.fromWgs84(PubDef.GwPointToMapPos84(pt)), 0f);
            }
        }
    }

    /**
     * Wires every click, segment and chip listener. It reads views assigned in initUI and
     * analyzeRecyclerAdapter, so initUI calls it after both exist, and the listeners read the
     * selection state from analyzeList, selAnalyzeTypeIndex and the two model indices.
     */
    private void initClick(){
        backView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backBtnClick();
                            }
                        }
                );

        screenshotView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                screenShotLong();
                            }
                        }
                );

        shareView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showSharePopupWindow(cloudVipDetailLayout);
                            }
                        }
                );

        queryView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                queryMore();
                            }
                        }
                );

        // Chip click. Clicking the already selected chip does nothing; otherwise the selection
        // moves, the model index resets and the view is rebuilt with the same name-based routing
        // refreshDetail uses, so a new analysis name has to be added in both places.
        analyzeRecyclerAdapter.setOnItemClickListener
                (
                        new CloudVipDetailAnalyseRecyclerAdapter.OnItemClickListener() {
                                   @Override
                                   public void onItemClick(int position) {
                                       if(! analyzeRecyclerAdapter.getData().get(position).isSel) {
                                           selAnalyzeTypeIndex = position;
                                           selAnalyzeModelIndex=initAnalyzeModelIndex;

                                           for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                                               if (i == position) {
                                                   analyzeRecyclerAdapter.getData().get(i).isSel = true;
                                               } else {
                                                   analyzeRecyclerAdapter.getData().get(i).isSel = false;
                                               }
                                           }
                                           analyzeRecyclerAdapter.notifyDataSetChanged();

                                           CloudAnalyseEntity entity = analyzeRecyclerAdapter.getData().get(position);
                                           if(entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地") || entity.showAnalyseName.equals("耕地等别") || entity.showAnalyseName.equals("保护区(国情)")) {
                                               //无hlv影像的但通过数量分析的,如审批备案、自然保护地、耕地等别、保护区(国情)
                                               selAnalyzeModelIndex=initAnalyzeModelIndex;
                                               map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                                               // selAnalyzeModelIndex was just reset to
                                               // initAnalyzeModelIndex, so with the initial value 0
                                               // only the first branch runs; the second is reached
                                               // only if the initial index becomes 1.
                                               if (selAnalyzeModelIndex == 0) {
                                                   refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity,0);
                                               } else if (selAnalyzeModelIndex == 1) {
                                                   refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity,1);
                                               }
                                           }else{

                                               if (entity.showAnalyseName.equals("最新影像")) {//无回溯影像的,组合（图斑/图片）
                                                   refreshRemoteWithoutHlv(entity);
                                                   //下面其它无回溯影像的多年影像(或多年融合)
                                               } else if (entity.showAnalyseName.equals("多年影像")) {//无回溯影像的,组合（图斑/图片）
                                                   refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
                                               } else if (entity.showAnalyseName.equals("多年现状")) {
                                                   refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
                                               } else if (entity.showAnalyseName.equals("多年土地规划")) {
                                                   refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
                                               } else if (entity.showAnalyseName.equals("多年基本农田")) {
                                                   refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
                                                   //下面点击综合分析的(组合（图斑/图片）)
                                               } else {
                                                   selAnalyzeModelIndex=initAnalyzeModelIndex;
                                                   map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                                                   if (selAnalyzeModelIndex == 0) {
                                                       refreshAggregateWithoutHlv(entity, 0);
                                                   } else if (selAnalyzeModelIndex == 1) {
                                                       refreshAggregateWithoutHlv(entity, 1);
                                                   }
                                               }
                                           }

                                       }
                                   }
                               }
                        );

        // Only the closed-to-open transition shows the popup; the popup's dismiss listener sets
        // mIsOpen back to false and refreshes the icon.
        openView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(!mIsOpen){
                                    showPopupWindow((RelativeLayout) titleView.getParent());
                                }

                                mIsOpen=!mIsOpen;
                                refreshOpenView();
                            }
                        }
                );

        btn_query.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                queryMore();
                            }
                        }
                );

        // Does nothing until setData has provided a query.
        iv_focus.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mBasicCloudService!=null) {
                                    focusAndZoomToCloud();
                                }
                            }
                            }
                );

        // Passing true lets locate show its toasts when no fresh position is available.
        iv_locate.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                locate(true);
                            }
                        }
                );

        // Attribute segment control. Index 0 or 1 swaps the picture to that image type for 审批备案,
        // 自然保护地 and 耕地等别, and reloads the aggregate picture for 综合分析 and 违法用地分析; other names, such
        // as 最新影像 or 保护区(国情), keep the current picture. Index 2 hides the picture panel.
        map_cloud_detail_prof_segcontrol.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
            @Override
            public void onSegmentClick(int index) {
                if (selAnalyzeModelIndex != index) {
                    selAnalyzeModelIndex = index;

                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        // Indexes analyzeList directly, so it assumes the list is non-empty.
                        String showAnalyseName = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;

                        if (showAnalyseName.equals("审批备案") || showAnalyseName.equals("自然保护地") || showAnalyseName.equals("最新影像") || showAnalyseName.equals("耕地等别")){
                            // The selected entry is found through isSel rather than
                            // selAnalyzeTypeIndex; the two agree because every selection change
                            // updates both.
                            CloudAnalyseEntity entity=null;
                            for(int i=0;i<analyzeRecyclerAdapter.getData().size();i++){
                                if(analyzeRecyclerAdapter.getData().get(i).isSel) {
                                    entity = analyzeRecyclerAdapter.getData().get(i);
                                    break;
                                }
                            }

                            if(entity!=null && (entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地") || entity.showAnalyseName.equals("耕地等别"))) {
                                if (selAnalyzeModelIndex == 0) {
                                    refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(entity,0);
                                } else if (selAnalyzeModelIndex == 1) {
                                    refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(entity, 1);
                                }
                            }
                        } else {
                            if(showAnalyseName.equals("综合分析") || showAnalyseName.equals("违法用地分析")) {//回溯影像
                                CloudAnalyseEntity entity = null;
                                for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                                    if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                        entity = analyzeRecyclerAdapter.getData().get(i);
                                        break;
                                    }
                                }

                                if (entity != null) {
                                    if (selAnalyzeModelIndex == 0) {
                                        refreshAggregateImage(entity, 0);
                                    } else if (selAnalyzeModelIndex == 1) {
                                        refreshAggregateImage(entity, 1);
                                    }
                                }
                            }
                        }
                    } else if (selAnalyzeModelIndex == 2) {
                        map_cloud_detail_pic_content.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Aggregate segment control. Index 0 or 1 reloads the aggregate picture with image type 0:
        // refreshAggregateImage then matches type 0 when selAggrAnalyzeModelIndex is 0 and takes
        // the list's second image when it is 1. Index 2 hides the picture panel.
        map_cloud_detail_aggr_segcontrol.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
            @Override
            public void onSegmentClick(int index) {
                if (selAggrAnalyzeModelIndex != index) {
                    selAggrAnalyzeModelIndex = index;

                    if (selAggrAnalyzeModelIndex == 0 || selAggrAnalyzeModelIndex == 1) {
                        String showAnalyseName = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                        if(showAnalyseName.equals("综合分析") || showAnalyseName.equals("违法用地分析")) {//回溯影像
                            CloudAnalyseEntity entity = null;
                            for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                                if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                    entity = analyzeRecyclerAdapter.getData().get(i);
                                    break;
                                }
                            }

                            if (entity != null) {
                                refreshAggregateImage(entity, 0);
                            }
                        }
                    } else if (selAggrAnalyzeModelIndex == 2) {
                        map_cloud_detail_pic_content.setVisibility(View.GONE);
                    }
                }
            }
        });

        //图表排序
        table_top_right.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flips the selected entry's mjSortType and arrow, then re-renders
                                // only the selected entry's table: 审批备案 and 耕地等别 re-sort the rows
                                // already held in their shared lists, while 自然保护地 and 保护区(国情) go
                                // through refreshCommonTypeView, which reads its rows again.
                                CloudAnalyseEntity analyseEntity = analyzeList.get(selAnalyzeTypeIndex);
                                if (analyseEntity.mjSortType == SortType.Desc) {
                                    analyseEntity.mjSortType = SortType.Asc;
                                    iv_table_top_right.setImageResource(R.mipmap.rise);
                                } else {
                                    analyseEntity.mjSortType = SortType.Desc;
                                    iv_table_top_right.setImageResource(R.mipmap.drop);
                                }

                                for(int i=0;i<analyzeList.size();i++) {
                                    if(! analyzeList.get(i).isSel)
                                        continue;

                                    if (analyzeList.get(i).showAnalyseName.equals("审批备案")) {
                                        refreshSpbaTable(spbaEntities);
                                    }
                                    if (analyzeList.get(i).showAnalyseName.equals("自然保护地")) {
                                        refreshCommonTypeView(analyzeList.get(i));
                                    }
                                    if (analyzeList.get(i).showAnalyseName.equals("耕地等别")) {
                                        refreshLandGradeTable(landGrades);
                                    }
                                    if (analyzeList.get(i).showAnalyseName.equals("保护区(国情)")) {
                                        refreshCommonTypeView(analyzeList.get(i));
                                    }

                                    // Only the first entry with isSel is handled.
                                    break;
                                }
                            }
                        }
                );

        //“接收”和"取消分享"按钮
        btn_share_oper.setOnClickListener
                (
                        new View.OnClickListener() {
                            // mCanAccept decides the action; both branches pass mChatMsgId as the
                            // message key that the follow-up state update and broadcast use.
                            @Override
                            public void onClick(View v) {
                                if(mCanAccept)//接收分享
                                {
                                    acceptCloud(mShareId,mChatMsgId);
                                }//取消分享
                                else
                                {
                                    cancelMyShareCloud(mShareId,mChatMsgId);
                                }
                            }

                        }
                );
    }

    /**
     * Creates fresh point and polygon sources in the current base projection and adds their layers
     * to the map view, polygon layer first. destroyLayout removes and nulls them, so each initUI
     * run builds a new pair.
     */
    private void initLayer()
    {
        mProj = ((MainActivity)mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new com.garralin.mobile.layers.VectorLayer(m_vdsPolygon);
        m_layerPoint = new com.garralin.mobile.layers.VectorLayer(m_vdsPoint);

        //add layer
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);

    }

    /**
     * Inflates the page, looks up every view, sets up the chip and image lists, the fling handler
     * and the frame-height listener, then wires clicks and creates the map layers. addLayout calls
     * it only while the root is null, so it runs once between destroyLayout calls.
     */
    private void initUI() {
        // Inflated without a parent, so the root's XML layout parameters are not applied;
        // addLayout supplies MATCH_PARENT parameters when it attaches the view.
        cloudVipDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cloud_service_vip_detail_layout2, null);

        View vss = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_switch);
        vss.setVisibility(View.GONE);

        shareView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);

        titleView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_title);
        backView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);


        tv_cloud_num = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);

        screenshotView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_screenshot);
        queryView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_more);
        queryView.setVisibility(View.GONE);

        map_cloud_detail_prof_segcontrol = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_prof_segcontrol);
        map_cloud_detail_aggr_segcontrol = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_aggr_segcontrol);


        map_cloud_detail_pic_content = cloudVipDetailLayout.
                findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = cloudVipDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = cloudVipDetailLayout.
                findViewById(R.id.activity_cloudservice_detail_layer_pic);

        view_yellow_icon = cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        cloud_detail_empty_text = cloudVipDetailLayout.findViewById(R.id.cloud_detail_empty_text);

        View image_pic = cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        image_pic.setVisibility(View.GONE);

        secondAnalyzeView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_analyze_sec);

        hrv = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_hrv);
        hrv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        openView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_type_open);

        chooseView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_analysetype_choose_tv);


        tableView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_layout);

        tv_table_result = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_cal = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_mj_cal);


        tv_table_top_left = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right_iv);

        table_top_divider_first = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);

        lv_table_detail = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_content_lv);


        view_table_total = cloudVipDetailLayout.findViewById(R.id.ll_cloud_detail_table_total);
        line_table_total = cloudVipDetailLayout.findViewById(R.id.cloud_detail_total_below_line);
        tv_table_mj_name = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_total);
        tv_table_mj = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_areas);


        iv_table_top_right.setVisibility(View.GONE);
        tv_table_result.setVisibility(View.GONE);


        lv_gddb_label = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        tv_gddb_label_source = cloudVipDetailLayout.findViewById(R.id.cloud_detail_gddb_source_tv);


        btn_query = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_query_btn);
        iv_focus = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_focus);
        iv_locate = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_locate);

        imagesLayout = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_layout);
        recyclerView_images = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_recyclerview);
        tips_cloud_vip_image_none = cloudVipDetailLayout.findViewById(R.id.cloud_vip_image_none);
        tips_cloud_vip_image_long = cloudVipDetailLayout.findViewById(R.id.cloud_vip_image_long);


        rl_swith_pager = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_capture);

        btn_share_oper = cloudVipDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);


        // Flings move the selection one step, left to the previous entry and right to the next,
        // with no wrap-around at either end. Each step clears the old isSel, resets the model
        // index, rebuilds the detail and scrolls the chip row to the new entry.
        rl_swith_pager.setOnFlingListener(new SwitchPagerRelativeLayout.OnFlingListener() {
            @Override
            public void toLeft() {
                if (analyzeList.size() > 0) {
                    if (selAnalyzeTypeIndex > 0) {

                        analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                        selAnalyzeTypeIndex--;
                        CloudAnalyseEntity entity = analyzeList.get(selAnalyzeTypeIndex);
                        entity.isSel = true;
                        selAnalyzeModelIndex = initAnalyzeModelIndex;


                        analyzeRecyclerAdapter.notifyDataSetChanged();

                        refreshDetail(selAnalyzeTypeIndex);
                        hrv.scrollToPosition(selAnalyzeTypeIndex);
                    }
                }
            }

            @Override
            public void toRight() {
                if (analyzeList.size() > 0) {
                    if (selAnalyzeTypeIndex < analyzeList.size() - 1) {
                        analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                        selAnalyzeTypeIndex++;
                        CloudAnalyseEntity entity = analyzeList.get(selAnalyzeTypeIndex);
                        entity.isSel = true;
                        selAnalyzeModelIndex = initAnalyzeModelIndex;

                        analyzeRecyclerAdapter.notifyDataSetChanged();
                        refreshDetail(selAnalyzeTypeIndex);
                        hrv.scrollToPosition(selAnalyzeTypeIndex);
                    }
                }
            }
        });


        // analyzeList is cleared before it is handed to the new adapter, so the page starts with
        // no chips until setData fills the list.
        analyzeList.clear();
        analyzeRecyclerAdapter = new CloudVipDetailAnalyseRecyclerAdapter(analyzeList, mContext);
        hrv.setAdapter(analyzeRecyclerAdapter);

        imageList.clear();
        // The image adapter starts empty; updateData fills it later with a label, the image list
        // and the analysis name.
        imageAdapter = new CloudVipImageAdapter(mApp, "", imageList, "");
        // Vertical scrolling is switched off and nested scrolling disabled, so the enclosing
        // ScrollView imagesLayout does the scrolling for the image rows.
        recyclerView_images.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView_images.setNestedScrollingEnabled(false);
        recyclerView_images.setHasFixedSize(true);
        recyclerView_images.setAdapter(imageAdapter);


        // The frame background is rebuilt only when the page is visible and the measured height
        // changed, so ordinary layout passes do not regenerate the bitmap.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = photo_frame.getHeight();
                        if (isVisible() && height != mPrePhotoFrameHeight) {
                            mPrePhotoFrameHeight = height;
                            setPhotoFrame();
                        }
                    }
                }
        );


        // initClick needs the adapters and views set above, and initLayer reads the projection
        // from the activity again.
        initClick();

        initLayer();

    }


    /**
     * Centres the map on the user's position at zoom 16 unless LocationStateUpdater reports
     * warning type 3, in which case nothing moves and false is returned. Type 1 still zooms but
     * warns that no recent position was obtained; isLocate only controls whether the toasts
     * appear.
     */
    private boolean locate(boolean isLocate) {
        boolean b = true;
        // The location overlay is taken from the application once and cached in the field.
        if (myLocationOverlay == null) myLocationOverlay = mApp.getMyLocationOverlay();

        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (isLocate) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            b = false;
        } else {
            if (locWarnType.get() == 1) {
                if (isLocate) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
            }
            zoomToCenter(myLocationOverlay.getGeoPoint(), 16f);
        }
        return b;
    }


    /**
     * 分析
     */
    private void queryMore() {
        // Requires online login and a network. A worker fetches the periods for two analysis kinds
        // into remoteTemporals and landTemporals, stopping after the first failure, and posts
        // message 1; handleMessage then opens the advanced query page or shows the error.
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
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                        "遥感影像分析", remoteTemporals, mStrErr);
                if (m_bResult) {
                    // The second lookup runs only if the first succeeded, so m_bResult is true
                    // only when both lists were fetched.
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                            "地类分析", landTemporals, mStrErr);

                }
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });

    }


    /**
     * 按聚合分析模式刷新图片
     *
     * @param entity
     * @param imageType
     */
    private void refreshAggregateImage(CloudAnalyseEntity entity, int imageType) {
        // Shows the stored picture for an aggregate analysis. Images are read from the database
        // only while the entity's list is empty, so a filled list is reused and a failed read is
        // retried on the next selection. Mode 0 shows the first image whose imageType equals the
        // argument, mode 1 the list's second image regardless of type, and mode 2 hides the panel.
        // Raw bytes win over a path, which Glide loads asynchronously.
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        if (selAggrAnalyzeModelIndex == 2) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
        } else {
            if (entity.imageList.size() == 0) {
                String showAnalyName = entity.showAnalyseName;
                // The database key is the part of analyseName before the first |, split with an
                // escaped pattern because a bare | is regex alternation: a|b gives a. A name made
                // only of separators, such as |, splits to an empty array, and showAnalyseName
                // stays the key.
                String[] arrays = entity.analyseName.split("\\|");
                if (arrays != null && arrays.length > 0) {
                    showAnalyName = arrays[0];
                }

                boolean result = CloudDbManager.getInstance(mContext).getCloudAggregateImageFromCloud(entity.cloudId,
                        showAnalyName, entity.imageList, mStrErr);

                if (!result) {
                    ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果截图失败：" + mStrErr);
                }
            }

            if (entity.imageList != null && entity.imageList.size() > 0) {
                photoview_layer.setVisibility(View.VISIBLE);
                view_yellow_icon.setVisibility(View.GONE);

                if (selAggrAnalyzeModelIndex == 0) {
                    ImageEntity imageEntity = null;
                    for (ImageEntity e : entity.imageList) {
                        if (e.imageType == imageType) {
                            imageEntity = e;
                            break;
                        }
                    }

                    if (imageEntity != null) {
                        if (imageEntity.layerPic != null && imageEntity.layerPic.length > 0) {
                            Bitmap layerBitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                            photoview_layer.setImageBitmap(layerBitmap);
                        } else {
                            if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                                Glide.with(mContext).asBitmap()
                                        .load(imageEntity.imgPath)
                                        .into(photoview_layer);
                            }
                        }
                    } else {
                        photoview_layer.setVisibility(View.GONE);
                        view_yellow_icon.setVisibility(View.VISIBLE);
                    }
                } else if (selAggrAnalyzeModelIndex == 1) {
                    // Mode 1 needs at least two images; with fewer, the empty-state icon is shown
                    // instead.
                    if (entity.imageList.size() >= 2) {
                        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

                        ImageEntity imageEntity = entity.imageList.get(1);
                        if (imageEntity.layerPic != null) {
                            Bitmap layerBitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                            photoview_layer.setImageBitmap(layerBitmap);
                        } else if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                            Glide.with(mContext).asBitmap()
                                    .load(imageEntity.imgPath)
                                    .into(photoview_layer);
                        }
                    } else {
                        photoview_layer.setVisibility(View.GONE);
                        view_yellow_icon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                photoview_layer.setVisibility(View.GONE);
                view_yellow_icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches the lower panel to the aggregate table: hides the image list, total row and grade
     * labels, makes the header unsortable, resets both model indices and loads the picture. Rows
     * are read in descending order under the same first-segment key the picture uses; a failed
     * read shows a toast and the table is still built from whatever contentDetails holds.
     */
    private void refreshAggregateWithoutHlv(CloudAnalyseEntity analyseEntity, int type) {
        // 汇总统计
        // 图片
        imagesLayout.setVisibility(View.GONE);
        iv_table_top_right.setVisibility(View.GONE);
        // total
        view_table_total.setVisibility(View.GONE);
        // 耕地等别
        lv_gddb_label.setVisibility(View.GONE);
        tv_gddb_label_source.setVisibility(View.GONE);
        // 明细表
        table_top_right.setClickable(false);

        //重置初始切换 模式
        selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
        selAnalyzeModelIndex = initAnalyzeModelIndex;
        refreshAggregateImage(analyseEntity, type);
        /**
         * 明细表的设置
         */
        tv_table_top_left.setText("类型");
        tv_table_top_right.setText("面积(亩)");

        tv_table_top_left.setVisibility(View.VISIBLE);
        tv_table_top_mid.setVisibility(View.GONE);
        table_top_right.setVisibility(View.VISIBLE);
        table_top_divider_first.setVisibility(View.GONE);
        table_top_divider_second.setVisibility(View.VISIBLE);
        // The left header column and the total's name label both get weight 2 here; the spba and
        // land-grade layouts set them to 1 and the two-column generic layout sets the label to 1.
        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        paramsLeft.weight = 2;
        tv_table_top_left.setLayoutParams(paramsLeft);

        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
        paramsRight.weight = 2;
        tv_table_mj_name.setLayoutParams(paramsRight);

        //汇总统计查询
        String analysisName = analyseEntity.analyseName;
        String[] analysisNames = analysisName.split("\\|");
        if (analysisNames != null && analysisNames.length > 0)
            analysisName = analysisNames[0];
        else
            analysisName = analyseEntity.showAnalyseName;

        AggregateEntity aggregateEntity = new AggregateEntity();
        if (!CloudDbManager.getInstance(mContext).getCloudAggregateFromCloud(analyseEntity.cloudId, analysisName, aggregateEntity, SortType.Desc, mStrErr))
            ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果失败：" + mStrErr);

        CloudAggregateDetailAdapter adapter = new CloudAggregateDetailAdapter(aggregateEntity.contentDetails);
        lv_table_detail.setAdapter(adapter);

        // The bottom figure is the query's area, not a sum of the rows.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    //通用
    private void refreshCommonTypeView(final CloudAnalyseEntity analyseEntity) {
        //根据配置灵活设置明细表的栏目
        final CloudQueryItem.TableContentBean tableContent = analyseEntity.cloudQueryItem.getTableContentApp();
        // Generic table driven by the entity's query item: the configured vector table defines two
        // or three columns, the rows come from the database and are sorted, and a total is shown
        // when the config asks for one. Without a table config the method changes nothing. With
        // any other field count the header keeps its earlier layout and the comparator returns 0,
        // so the stable sort leaves the database order.
        if (tableContent != null && tableContent.getVectorTable() != null) {
            final List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContent.getVectorTable().getFields();
            final int fieldCount = fields.size();
            // Two columns fill the middle and right header cells and hide the left one; three
            // columns fill all three.
            if (fieldCount == 2) {
                tv_table_top_left.setVisibility(View.GONE);
                tv_table_top_mid.setVisibility(View.VISIBLE);
                table_top_right.setVisibility(View.VISIBLE);
                table_top_divider_first.setVisibility(View.GONE);
                table_top_divider_second.setVisibility(View.VISIBLE);

                tv_table_top_mid.setText(fields.get(0).getDisplay());
                tv_table_top_right.setText(fields.get(1).getDisplay());

                LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
                paramsRight.weight = 1;
                tv_table_mj_name.setLayoutParams(paramsRight);
            } else if (fieldCount == 3) {
                tv_table_top_left.setVisibility(View.VISIBLE);
                tv_table_top_mid.setVisibility(View.VISIBLE);
                table_top_right.setVisibility(View.VISIBLE);
                table_top_divider_first.setVisibility(View.VISIBLE);
                table_top_divider_second.setVisibility(View.VISIBLE);

                tv_table_top_left.setText(fields.get(0).getDisplay());
                tv_table_top_mid.setText(fields.get(1).getDisplay());
                tv_table_top_right.setText(fields.get(2).getDisplay());

                LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
                paramsRight.weight = 2;
                tv_table_mj_name.setLayoutParams(paramsRight);
            }

            // 耕地等别
            lv_gddb_label.setVisibility(View.GONE);
            final List<CommonValue> commonValueList = new ArrayList<>();
            // This local buffer shadows the field mStrErr, so the toast below shows only this
            // lookup's error and the shared buffer is left untouched.
            StringBuffer mStrErr = new StringBuffer();
            // 查询
            if (!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyseEntity.cloudId, commonValueList, analyseEntity.cloudQueryItem, mStrErr)) {
                ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果失败：" + mStrErr);
                commonValueList.clear();
            }

            //排序：按最后一列的值，非数字时按字符串比较
            Collections.sort(commonValueList, new Comparator<CommonValue>() {
                @Override
                public int compare(CommonValue detailEntity, CommonValue detailEntity2) {
                    int result = 0;

                    if (fieldCount == 2) {//两列

                        if (analyseEntity.mjSortType == SortType.Asc) {
                            //升序
                            try {
                                String leftValue = detailEntity.getFieldValue2().getValue();
                                String rightValue = detailEntity2.getFieldValue2().getValue();

                                // Ascending numeric order puts 9 before 12.5, whereas the string
                                // fallback would put 12.5 first because '1' sorts before '9'; the
                                // fallback is used only when a value fails to parse.
                                result = Double.compare(Double.parseDouble(leftValue), Double.parseDouble(rightValue));

                            } catch (Exception e) {
                                e.printStackTrace();
                                result = detailEntity.getFieldValue2().getValue().compareTo(detailEntity2.getFieldValue2().getValue());
                            }
                        } else {
                            //降序
                            try {
                                String leftValue = detailEntity.getFieldValue2().getValue();
                                String rightValue = detailEntity2.getFieldValue2().getValue();

                                result = Double.compare(Double.parseDouble(rightValue), Double.parseDouble(leftValue));

                            } catch (Exception e) {
                                e.printStackTrace();
                                result = detailEntity2.getFieldValue2().getValue().compareTo(detailEntity.getFieldValue2().getValue());
                            }
                        }
                    } else if (fieldCount == 3) {//三列

                        if (analyseEntity.mjSortType == SortType.Asc) {
                            //升序
                            try {
                                String leftValue = detailEntity.getFieldValue3().getValue();
                                String rightValue = detailEntity2.getFieldValue3().getValue();

                                result = Double.compare(Double.parseDouble(leftValue), Double.parseDouble(rightValue));

                            } catch (Exception e) {
                                e.printStackTrace();
                                result = detailEntity.getFieldValue3().getValue().compareTo(detailEntity2.getFieldValue3().getValue());
                            }
                        } else {
                            //降序
                            try {
                                String leftValue = detailEntity.getFieldValue3().getValue();
                                String rightValue = detailEntity2.getFieldValue3().getValue();

                                result = Double.compare(Double.parseDouble(rightValue), Double.parseDouble(leftValue));

                            } catch (Exception e) {
                                e.printStackTrace();
                                result = detailEntity2.getFieldValue3().getValue().compareTo(detailEntity.getFieldValue3().getValue());
                            }
                        }
                    }
                    return result;
                }
            });

            //通用合计读取参数配置灵活设置

            if (tableContent.getVectorTable().isSummery()) {
                // The total row is shown whenever the config enables it, but a value is written
                // only for an int last column; otherwise the figure keeps the text of an earlier
                // refresh.
                view_table_total.setVisibility(View.VISIBLE);
                line_table_total.setVisibility(View.VISIBLE);

                //通用合计仅在最后一列为int类型时对其总和进行展示
                boolean isSummary = false;
                // Field types string, string, int give a sum; int, string, string do not, because
                // only the last index is checked.
                for (int i = 0; i < fields.size(); i++) {
                    if (i == (fieldCount - 1)) {
                        String typeForTotal = fields.get(i).getType();
                        if (typeForTotal.equals("int")) {
                            isSummary = true;
                            break;
                        }
                    }
                }

                if (isSummary) {
                    long dCount = 0;
                    for (CommonValue commonValue : commonValueList) {
                        if (fieldCount == 2) {
                            // The total is kept in a long so the sum of many int rows cannot wrap.
                            // An empty row value counts as 0 and a decimal one by its whole part.
                            dCount += StringUtil.getInt(commonValue.getFieldValue2().getValue(), 0);
                        } else if (fieldCount == 3) {
                            dCount += StringUtil.getInt(commonValue.getFieldValue3().getValue(), 0);
                        }
                    }
                    String cntStr = dCount + "";
                    tv_table_mj.setText(cntStr);
                }
            } else {
                view_table_total.setVisibility(View.GONE);
                line_table_total.setVisibility(View.GONE);
            }

            // 明细表
            CloudServiceDetailCommonAnalyzeAdapter comonAnalyzeAdapter = new CloudServiceDetailCommonAnalyzeAdapter(commonValueList);
            lv_table_detail.setAdapter(comonAnalyzeAdapter);
            comonAnalyzeAdapter.notifyDataSetChanged();
        }


    }

    /**
     * 切换 服务上按钮 联动 具体服务单项明细表
     *
     * @param position 分析项在主页面列表中的位置
     */
    private void refreshDetail(int position) {
        // Central router from an entry's showAnalyseName to its view. The four table analyses and
        // the aggregate fallback first reset the attribute segment to its initial index; 最新影像
        // shows that entry's images; the four multi-year names render their whole class-level
        // group rather than just the entry at position. Any name not listed falls through to the
        // aggregate view.
        String strType = analyzeList.get(position).showAnalyseName;

        if (strType.equals("审批备案") || strType.equals("自然保护地") || strType.equals("耕地等别") || strType.equals("保护区(国情)")) {
            //重置初始切换 模式
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

            if (selAnalyzeModelIndex == 0) {
                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(position), 0);
            } else if (selAnalyzeModelIndex == 1) {
                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(position), 1);
            }
        }
        // 影像 or 多年影像
        else if (strType.equals("最新影像")) {
            refreshRemoteWithoutHlv(analyzeList.get(position));
        } else if (strType.equals("多年影像")) {
            refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
        } else if (strType.equals("多年现状")) {
            refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
        } else if (strType.equals("多年土地规划")) {
            refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
        } else if (strType.equals("多年基本农田")) {
            refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
        } else {
            // 汇总统计
            //重置初始切换 模式
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
            if (selAnalyzeModelIndex == 0) {
                refreshAggregateWithoutHlv(analyzeList.get(position), 0);
            } else if (selAnalyzeModelIndex == 1) {
                refreshAggregateWithoutHlv(analyzeList.get(position), 1);
            }
        }
    }

    private void refreshGqzrbhqTable(List<GqzrbhqEntity> gqzrbhqEntities) {
        table_top_right.setClickable(true);

        // 按面积排序
        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
                    @Override
                    public int compare(GqzrbhqEntity detailEntity, GqzrbhqEntity detailEntity2) {
                        int result = 0;
                        if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                            result = (detailEntity.mj > detailEntity2.mj) ? -1 : ((detailEntity.mj < detailEntity2.mj) ? 1 : 0);
                        } else {
                            result = (detailEntity.mj > detailEntity2.mj) ? 1 : ((detailEntity.mj < detailEntity2.mj) ? -1 : 0);
                        }


                        return result;
                    }
                }
        );


        // 明细表
        CloudServiceDetailGqzrbhqAdapter landGradeAnalyzeAdapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        lv_table_detail.setAdapter(landGradeAnalyzeAdapter);
    }

    /**
     * Builds the grade label list from every row except 非耕地, sorted by the number before 等 so that
     * 2等 comes before 10等, which a plain string sort would reverse. A grade without 等, or whose
     * prefix does not parse, counts as 0 and sorts first. With no graded rows the label list is
     * hidden.
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> landGradeEntities) {
        List<LandGradeEntity> landGradeEntitiesLabel = new ArrayList<>();
        for (LandGradeEntity entity : landGradeEntities) {
            if (!entity.landGrade.equals("非耕地")) {
                landGradeEntitiesLabel.add(entity);
            }
        }
        if (CollectionUtil.isEmpty(landGradeEntitiesLabel)) {
            lv_gddb_label.setVisibility(View.GONE);
        } else {
            lv_gddb_label.setVisibility(View.VISIBLE);
            // 按等别数字升序
            Collections.sort(landGradeEntitiesLabel, new Comparator<LandGradeEntity>() {
                @Override
                public int compare(LandGradeEntity landGradeEntity, LandGradeEntity landGradeEntity2) {
                    int order1 = 0, order2 = 0;
                    String order1Str = StringUtil.getString(landGradeEntity.landGrade, "");
                    if (!TextUtils.isEmpty(order1Str)) {
                        int lastIndex = order1Str.indexOf("等");
                        if (lastIndex >= 0) {
                            order1Str = order1Str.substring(0, lastIndex);
                            order1 = StringUtil.getInt(order1Str, 0);
                        }
                    }
                    String order2Str = StringUtil.getString(landGradeEntity2.landGrade, "");
                    if (!TextUtils.isEmpty(order2Str)) {
                        int lastIndex = order2Str.indexOf("等");
                        if (lastIndex >= 0) {
                            order2Str = order2Str.substring(0, lastIndex);
                            order2 = StringUtil.getInt(order2Str, 0);
                        }
                    }
                    return (order1 - order2);
                }
            });

            CloudServiceDetailLandGradeLabelAdapter landGradeAnalyzeAdapter = new CloudServiceDetailLandGradeLabelAdapter(landGradeEntitiesLabel);
            lv_gddb_label.setAdapter(landGradeAnalyzeAdapter);

        }

    }

    /**
     * Sorts the shared landGrades rows in place by value in the selected entry's direction,
     * keeping 非耕地 at the end in both directions, and shows them with a sortable header. Values 5.0
     * and 3.2 plus a 非耕地 row of 1.1 come out as 5.0, 3.2, 非耕地 descending and 3.2, 5.0, 非耕地
     * ascending.
     */
    private void refreshLandGradeTable(List<LandGradeEntity> landGradeEntities) {
        table_top_right.setClickable(true);
        Collections.sort(landGradeEntities, new Comparator<LandGradeEntity>() {
                    @Override
                    public int compare(LandGradeEntity detailEntity, LandGradeEntity detailEntity2) {
                        int result = 0;

                        if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {   //非耕地始终排在最后
                            result = (detailEntity.landGrade.equals("非耕地")) ? 1 : ((detailEntity2.landGrade.equals("非耕地")) ? -1 : ((
                                    detailEntity.value
                                            >
                                            detailEntity2.value) ? -1 : (detailEntity.value < detailEntity2.value ? 1 : 0)));
                        } else {
                            result = (detailEntity.landGrade.equals("非耕地")) ? 1 : ((detailEntity2.landGrade.equals("非耕地")) ? -1 : ((
                                    detailEntity.value
                                            >
                                            detailEntity2.value) ? 1 : (detailEntity.value < detailEntity2.value ? -1 : 0)));
                        }

                        return result;
                    }
                }
        );


        // 明细表
        CloudServiceDetailLandGradeAnalyzeAdapter landGradeAnalyzeAdapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeEntities);
        lv_table_detail.setAdapter(landGradeAnalyzeAdapter);
    }

    //多年基本农田
    private void refreshMultiTemporalFarmWithoutHlv(List<CloudAnalyseEntity> analyseEntity) {
        // Builds one row per multi-year farmland entry: the year comes from after the first _ in
        // analyseName, the first stored image, or a placeholder carrying that year, becomes the
        // row picture, and the farmland table for that year is loaded. Rows are then sorted and
        // shown with dataType 1. With a null or empty input the method returns after showing
        // imagesLayout and leaves the list as it was.
        imagesLayout.setVisibility(View.VISIBLE);
        // 图片
        if (analyseEntity == null || analyseEntity.size() == 0) return;
        String filterName = "";
        multiPlanFarmDataList.clear();
        for (CloudAnalyseEntity cloudAnalyseEntity : analyseEntity) {
            // An analyseName such as name_2020 yields 2020; a name without _ leaves the year
            // empty, which the date sort counts as 0.
            String[] names = cloudAnalyseEntity.analyseName.split("_");
            String date = "";
            if (names != null && names.length >= 2)
                date = names[1];
            MultiPlanFarmDataEntity multiMultiPlanFarmDataEntity = new MultiPlanFarmDataEntity();
            multiMultiPlanFarmDataEntity.mjSortType = SortType.Desc;
            multiMultiPlanFarmDataEntity.isShowTable = false;
            multiMultiPlanFarmDataEntity.dataType = 1;
            multiMultiPlanFarmDataEntity.analyzeName = cloudAnalyseEntity.analyseName;
            multiMultiPlanFarmDataEntity.showtext = CloudUtil.getShowAnalyseResultStr(cloudAnalyseEntity.analyseName, mApp.getCloudNodeList());

            if (!CloudDbManager.getInstance(mContext).getCloudMultiFarmFromCloud(cloudAnalyseEntity.cloudId, false, cloudAnalyseEntity.analyseName, cloudAnalyseEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                cloudAnalyseEntity.imageList.clear();
            }
            if (cloudAnalyseEntity.imageList.size() > 0)
                multiMultiPlanFarmDataEntity.imageEntity = cloudAnalyseEntity.imageList.get(0);
            else {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.date = date;
                multiMultiPlanFarmDataEntity.imageEntity = imageEntity;
            }
            /**
             * 基本农田的数据获取逻辑
             */
            if (!CloudDbManager.getInstance(mContext).getMultiTemporalFarmTableDataFromCloud(cloudAnalyseEntity.cloudId, date, multiMultiPlanFarmDataEntity.planFarmEntities, mStrErr)) {
                multiMultiPlanFarmDataEntity.planFarmEntities.clear();
            }
            // A long polygon keeps rows without any picture so their tables still appear; for
            // other queries a row with neither bytes nor a path is dropped.
            if (multiMultiPlanFarmDataEntity.imageEntity.layerPic != null || !TextUtils.isEmpty(multiMultiPlanFarmDataEntity.imageEntity.imgPath) || mBasicCloudService.isLongPolygon)
                multiPlanFarmDataList.add(multiMultiPlanFarmDataEntity);
            // The label passed to the adapter is the last non-empty showAnalyseName in the group.
            if (!TextUtils.isEmpty(cloudAnalyseEntity.showAnalyseName))
                filterName = cloudAnalyseEntity.showAnalyseName;
        }

        // 按日期从新到旧排序
        Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
            @Override
            public int compare(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2) {
                // This sorts newest first by date read as an int, so "2020" comes before "2018".
                // A date that does not parse counts as 0 and sorts last.
                return StringUtil.getInt(o1.imageEntity.date, 0) - StringUtil.getInt(o2.imageEntity.date, 0) > 0 ? -1 : 1;
            }
        });

        // The adapter is given the query area, the label, the long-polygon flag and an extra true
        // argument that the plan view's adapter does not receive.
        multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, filterName, mBasicCloudService.isLongPolygon, true);
        recyclerView_images.setAdapter(multiPlanFarmAdapter);
        // With no rows the list is hidden and one of two hints is shown: the long-polygon hint for
        // long queries, the no-image hint otherwise.
        if (multiPlanFarmDataList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }

    }
    /**
     * Builds one row per multi-year land-use entry. The row date is the query item's formatted
     * time, the picture is the first stored image or a placeholder with that date, and each row
     * carries both the generic configured values and the land-type table for that date. Rows
     * without a picture are kept only for long polygons; the rest are date-sorted into a new
     * multiLandAdapter.
     */
    private void refreshMultiTemporalLandWithoutHlv(List<CloudAnalyseEntity> cloudAnalyseEntities){
        imagesLayout.setVisibility(View.VISIBLE);
        if(cloudAnalyseEntities==null||cloudAnalyseEntities.size()==0){
            return;
        }
        String showAnalyseName="";
        multiLandTypeDataList.clear();
        for (CloudAnalyseEntity cEntity : cloudAnalyseEntities) {
            CloudQueryItem item=cEntity.cloudQueryItem;
            String date="";//日期
            if(item!=null&&item.getFormatedTime()!=null){
                date=item.getFormatedTime();
            }
            MultiLandTypeDataEntity multiLandTypeDataEntity = new MultiLandTypeDataEntity();
            multiLandTypeDataEntity.mjSortType=SortType.Desc;
            multiLandTypeDataEntity.isShowTable = false;
            multiLandTypeDataEntity.analyzeName =cEntity.analyseName;
            multiLandTypeDataEntity.showtext = item==null?"":StringUtil.getString(item.getDisplaytext(),"");
            if(!CloudDbManager.getInstance(mContext).getCloudMultiLandFromCloud(mApp.getCloudNodeList(),cEntity.cloudId,false,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshMultiTemporalLandWithoutHlv: "+mStrErr);
                cEntity.imageList.clear();
            }
            if(cEntity.imageList.size()>0){
                multiLandTypeDataEntity.imageEntity=cEntity.imageList.get(0);
            }else{
                ImageEntity entity=new ImageEntity();
                entity.date=date;
                multiLandTypeDataEntity.imageEntity=entity;
            }
            multiLandTypeDataEntity.cloudQueryItem = cEntity.cloudQueryItem;
            // A failed read of either table empties only that table; the row is still added if it
            // qualifies by picture or shape.
            if(!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cEntity.cloudId,multiLandTypeDataEntity.commonValueList,cEntity.cloudQueryItem,mStrErr)){
                multiLandTypeDataEntity.commonValueList.clear();
            }
            if(!CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(cEntity.cloudId,date,multiLandTypeDataEntity.landTypeEntities,mStrErr)){
                multiLandTypeDataEntity.landTypeEntities.clear();
            }
            //有影像或者是长条图斑时添加
            if(multiLandTypeDataEntity.imageEntity.layerPic!=null||!TextUtils.isEmpty(multiLandTypeDataEntity.imageEntity.imgPath)||mBasicCloudService.isLongPolygon) {
                multiLandTypeDataList.add(multiLandTypeDataEntity);
            }
            if(!TextUtils.isEmpty(cEntity.showAnalyseName)){
                showAnalyseName=cEntity.showAnalyseName;
            }
        }
        Collections.sort(multiLandTypeDataList, new Comparator(){
            public int compareByDate(MultiLandTypeDataEntity o1, MultiLandTypeDataEntity o2){
                // Newest first: a larger date sorts earlier, so "20200101" comes before
                // "20190101". A date that does not parse, such as the placeholder entity's empty
                // one, counts as 0 and sorts last.
                int a = StringUtil.getInt(o1.imageEntity.date, 0) - StringUtil.getInt(o2.imageEntity.date, 0);
                if (a > 0) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
            @Override
            public int compare(Object arg0, Object arg1){
                return compareByDate((MultiLandTypeDataEntity)arg0, (MultiLandTypeDataEntity)arg1);
            }
        });
        multiLandAdapter=new CloudVipMultiLandAdapter(multiLandTypeDataList,mBasicCloudService.mj,showAnalyseName,mBasicCloudService.isLongPolygon);
        recyclerView_images.setAdapter(multiLandAdapter);
        if(multiLandTypeDataList.size()==0) {//没有影像数据的时候显示提示
            recyclerView_images.setVisibility(View.GONE);
            if(mBasicCloudService.isLongPolygon) {//长条图斑
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
            }
        }else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as the farmland view but for plan entries: the year comes after the first _ in
     * analyseName, rows are marked dataType 0 and carry both the generic values and the plan table
     * for that year, and they share multiPlanFarmDataList and multiPlanFarmAdapter with the
     * farmland view.
     */
    private void refreshMultiTemporalPlanWithoutHlv(List<CloudAnalyseEntity> cloudAnalyseEntities){
        imagesLayout.setVisibility(View.VISIBLE);
        if(cloudAnalyseEntities==null||cloudAnalyseEntities.size()==0){
            return;
        }
        String showAnalyseName="";
        multiPlanFarmDataList.clear();
        for (CloudAnalyseEntity cEntity : cloudAnalyseEntities) {
            String[] arr=  cEntity.analyseName.split("_");
            String year="";
            if(arr!=null&&arr.length>=2) {
                year=arr[1];
            }
            MultiPlanFarmDataEntity multiPlanFarmDataEntity = new MultiPlanFarmDataEntity();
            multiPlanFarmDataEntity.mjSortType=SortType.Desc;
            multiPlanFarmDataEntity.isShowTable = false;
            multiPlanFarmDataEntity.dataType=0;
            multiPlanFarmDataEntity.analyzeName =cEntity.analyseName;
            multiPlanFarmDataEntity.showtext = CloudUtil.getShowAnalyseResultStr(cEntity.analyseName,mApp.getCloudNodeList());
            if(!CloudDbManager.getInstance(mContext).getCloudMultiPlanFromCloud(cEntity.cloudId,false,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshMultiTemporalLandWithoutHlv: "+mStrErr);
                cEntity.imageList.clear();
            }
            if(cEntity.imageList.size()>0){
                multiPlanFarmDataEntity.imageEntity=cEntity.imageList.get(0);
            }else{
                ImageEntity entity=new ImageEntity();
                entity.date=year;
                multiPlanFarmDataEntity.imageEntity=entity;
            }
            multiPlanFarmDataEntity.cloudQueryItem = cEntity.cloudQueryItem;
            if(!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cEntity.cloudId,multiPlanFarmDataEntity.commonValueList,cEntity.cloudQueryItem,mStrErr)){
                multiPlanFarmDataEntity.commonValueList.clear();
            }
            if(!CloudDbManager.getInstance(mContext).getMultiTemporalPlanTableDataFromCloud(cEntity.cloudId,year,multiPlanFarmDataEntity.planFarmEntities,mStrErr)){
                multiPlanFarmDataEntity.planFarmEntities.clear();
            }
            if(multiPlanFarmDataEntity.imageEntity.layerPic!=null||!TextUtils.isEmpty(multiPlanFarmDataEntity.imageEntity.imgPath)||mBasicCloudService.isLongPolygon) {
                multiPlanFarmDataList.add(multiPlanFarmDataEntity);
            }
            if(!TextUtils.isEmpty(cEntity.showAnalyseName)){
                showAnalyseName=cEntity.showAnalyseName;
            }
        }
        Collections.sort(multiPlanFarmDataList, new Comparator(){
            public int compareByDate(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2){
                // Same newest-first order as the land list, applied to the year taken from
                // analyseName or to the image date. A value that does not parse counts as 0.
                int a = StringUtil.getInt(o1.imageEntity.date, 0) - StringUtil.getInt(o2.imageEntity.date, 0);
                if (a > 0) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
            @Override
            public int compare(Object arg0, Object arg1){
                return compareByDate((MultiPlanFarmDataEntity)arg0, (MultiPlanFarmDataEntity)arg1);
            }
        });
        multiPlanFarmAdapter=new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList,mBasicCloudService.mj,showAnalyseName,mBasicCloudService.isLongPolygon);
        recyclerView_images.setAdapter(multiPlanFarmAdapter);
        if(multiPlanFarmDataList.size()==0) {//没有影像数据的时候显示提示
            recyclerView_images.setVisibility(View.GONE);
            if(mBasicCloudService.isLongPolygon) {//长条图斑
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
            }
        }else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Merges the images of every multi-year image entry into one list, date-sorted, and shows it
     * through imageAdapter under the 最新影像 label. An image is dropped when it has neither bytes nor
     * a path, or when its byte array is shorter than 12288; a path-only image is kept. The label
     * is the showAnalyseName of the last entry processed.
     */
    private void refreshMultiTemporalRemoteWithoutHlv(List<CloudAnalyseEntity> cloudAnalyseEntities){
        imagesLayout.setVisibility(View.VISIBLE);
        if(cloudAnalyseEntities==null||cloudAnalyseEntities.size()==0){
            return;
        }
        String showAnalyseName="";
        List<ImageEntity> list=new ArrayList<>();
        for (CloudAnalyseEntity cEntity : cloudAnalyseEntities) {
            if(!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(cEntity.cloudId,false,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshRemoteWithoutHlv: "+mStrErr);
                cEntity.imageList.clear();
            }
            if(cEntity.imageList.size()!=0){
                // Removal goes through the iterator so the list can shrink during the loop without
                // a ConcurrentModificationException.
                Iterator it = cEntity.imageList.iterator();
                while(it.hasNext()){
                    ImageEntity imageEntity=(ImageEntity)it.next();
                    if(imageEntity.layerPic==null&&TextUtils.isEmpty(imageEntity.imgPath)){//影像不存在，移除
                        it.remove();
                        continue;
                    }
                    if(imageEntity.layerPic != null){
                        if(imageEntity.layerPic.length < 12288){
                            it.remove();
                        }
                    }
                }
            }
            list.addAll(cEntity.imageList);
            showAnalyseName=cEntity.showAnalyseName;
        }
        Collections.sort(list, new Comparator(){
            public int compareByDate(ImageEntity o1, ImageEntity o2){
                // Newest first over image dates. A date that does not parse counts as 0.
                int a = StringUtil.getInt(o1.date, 0) - StringUtil.getInt(o2.date, 0);
                if (a > 0) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
            @Override
            public int compare(Object arg0, Object arg1){
                return compareByDate((ImageEntity)arg0, (ImageEntity)arg1);
            }
        });
        recyclerView_images.setAdapter(imageAdapter);
        imageAdapter.updateData("最新影像",list,showAnalyseName);
        if(list.size()==0) {//没有影像数据的时候显示提示
            recyclerView_images.setVisibility(View.GONE);
            if(mBasicCloudService.isLongPolygon) {//长条图斑
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
            }
        }else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }

    }

    private void refreshMultiTemporalWithoutHlv(CloudAnalyseEntity cEntity){
        imagesLayout.setVisibility(View.VISIBLE);
        if(cEntity.showAnalyseName.equals("多年影像")||cEntity.showAnalyseName.equals("多年现状")){
            if(!CloudDbManager.getInstance(mContext).getAllCloudRemoteImageFromCloud(cEntity.cloudId,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshRemoteWithoutHlv: "+mStrErr);
                ToastUtil.showMsg(mContext,"未获取到遥感影像数据："+mStrErr);
                cEntity.imageList.clear();
                imageAdapter.clearData();
            }else{
                imageAdapter.updateData("最新影像",cEntity.imageList,cEntity.showAnalyseName);
            }
        }
    }
    /**
     * Open state hides the chip row and shows the chooser label with an up arrow; closed state
     * restores the chip row and the more arrow.
     */
    private void refreshOpenView() {
        if(mIsOpen){
            hrv.setVisibility(View.GONE);
            chooseView.setVisibility(View.VISIBLE);
            openView.setImageResource(R.drawable.v_arrow_round_up);
        }else{
            hrv.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);
            openView.setImageResource(R.drawable.v_arrow_round_more);
        }
    }
    /**
     * Acts only for the 最新影像 entry. Images are re-read from the database on every call; on failure
     * a toast appears and the image adapter is emptied, on success it is refilled and attached to
     * the image list, replacing any multi-year adapter.
     */
    private void refreshRemoteWithoutHlv(CloudAnalyseEntity cEntity){
        if(cEntity.showAnalyseName.equals("最新影像")){
            imagesLayout.setVisibility(View.VISIBLE);
            if(!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(cEntity.cloudId,false,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshRemoteWithoutHlv: "+mStrErr);
                ToastUtil.showMsg(mContext,"未获取到遥感影像数据："+mStrErr);
                cEntity.imageList.clear();
                imageAdapter.clearData();
            }else{
                imageAdapter.updateData("最新影像",cEntity.imageList,cEntity.showAnalyseName);
                recyclerView_images.setAdapter(imageAdapter);
            }
        }
    }
    /**
     * Switches the lower panel to table mode for the four table analyses: hides the image list,
     * shows the total row, sets the arrow from the entity's sort direction, loads the picture and
     * shows the data source when the query item names one. Each name then fills the header and
     * table its own way.
     */
    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(CloudAnalyseEntity cEntity,int showType){
        imagesLayout.setVisibility(View.GONE);
        view_table_total.setVisibility(View.VISIBLE);
        if(cEntity.mjSortType == SortType.Desc){
            iv_table_top_right.setImageResource(R.mipmap.drop);
        }else {
            iv_table_top_right.setImageResource(R.mipmap.rise);
        }
        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(cEntity,showType);
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tv_table_top_left.getLayoutParams();
        params.weight=1.0f;
        tv_table_top_left.setLayoutParams(params);

        // A missing query item or an empty datasource hides the source line.
        String sourceStr=cEntity.cloudQueryItem!=null?cEntity.cloudQueryItem.getDatasource():"";
        if(TextUtils.isEmpty(sourceStr)){
            tv_gddb_label_source.setVisibility(View.GONE);
        }else{
            tv_gddb_label_source.setVisibility(View.VISIBLE);
            tv_gddb_label_source.setText("数据来源："+sourceStr);
        }
        if(cEntity.showAnalyseName.equals("审批备案")){
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            lv_gddb_label.setVisibility(View.GONE);
            iv_table_top_right.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)tv_table_mj_name.getLayoutParams();
            params3.weight=1.0f;
            tv_table_mj_name.setLayoutParams(params3);
            tv_table_top_left.setText("备案情况");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            // A failed read clears spbaEntities, so the table shows only the rows refreshSpbaTable
            // adds itself.
            if(!CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(cEntity.cloudQueryItem,cEntity.cloudId,spbaEntities,mStrErr)) {
                ToastUtil.showMsg(mContext,"从数据库中获取审批备案分析结果失败！\n"+mStrErr);
                spbaEntities.clear();
            }
            refreshSpbaTable(spbaEntities);
        }else if(cEntity.showAnalyseName.equals("自然保护地")) {
            refreshCommonTypeView(cEntity);
        }else if(cEntity.showAnalyseName.equals("耕地等别")) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            iv_table_top_right.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)tv_table_mj_name.getLayoutParams();
            params3.weight=1.0f;
            tv_table_mj_name.setLayoutParams(params3);
            tv_table_top_left.setText("耕地等别");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            //获取耕地等别数据
            if(!CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(cEntity.cloudQueryItem,cEntity.cloudId,landGrades,mStrErr)) {
                ToastUtil.showMsg(mContext,"从数据库中获取耕地等别分析结果失败！\n"+mStrErr);
                landGrades.clear();
            }
            // Area not covered by any grade becomes a 非耕地 row: with an area of 12.5 and grades
            // summing to 10.25, a row of 2.25 is added. A remainder that DF_CLOUD_RESULT_DISPLAY
            // renders as 0.00 adds no row.
            double mjSum=0;
            for (LandGradeEntity landGrade :landGrades) {
                mjSum+=landGrade.value;
            }
            if(mBasicCloudService.mj-mjSum>0&&!Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj-mjSum).equals("0.00")){
                LandGradeEntity entity=new LandGradeEntity();
                entity.landGrade="非耕地";
                entity.value=mBasicCloudService.mj-mjSum;
                landGrades.add(entity);
            }
            // The table is sorted first, then the label list is built from the same rows without
            // 非耕地.
            refreshLandGradeTable(landGrades);
            refreshLandGradeLabel(landGrades);
        }else if(cEntity.showAnalyseName.equals("保护区(国情)")){
            refreshCommonTypeView(cEntity);
        }
        // Runs after every branch, so entering through this method leaves the query area as the
        // bottom figure.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * Loads and shows the stored picture for a table analysis. The image table name from the query
     * item's app config is the lookup key, empty when any part of that config is missing, and
     * images are read only while the entity's list is empty. Modes 0 and 1 show the first image
     * whose imageType equals index; when none matches, or the list is empty, the empty state shows
     * a message built from showAnalyseName, worded differently for 自然保护地. Mode 2 hides the panel.
     */
    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(CloudAnalyseEntity analyseEntity,int index) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        if (selAnalyzeModelIndex == 2) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
        } else {
            if (analyseEntity.imageList.size() == 0) {
                String imageTypeValue = "";
                if (analyseEntity.cloudQueryItem != null
                        && analyseEntity.cloudQueryItem.getTableContentApp() != null &&
                        analyseEntity.cloudQueryItem.getTableContentApp().getImageTable() != null &&
                        analyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName() != null) {
                    String tableName = analyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName();
                    imageTypeValue = tableName;
                }
                boolean getResult = CloudDbManager.getInstance(mContext).getCloudImageFromCloud(analyseEntity.cloudId, imageTypeValue, analyseEntity.imageList, mStrErr);
                if (!getResult) {
                    ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
                }
            }
            if (analyseEntity.imageList != null && analyseEntity.imageList.size() > 0) {
                photoview_layer.setVisibility(View.VISIBLE);
                view_yellow_icon.setVisibility(View.GONE);
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    ImageEntity imageEntity = null;
                    for (ImageEntity entity : analyseEntity.imageList) {
                        if (entity.imageType == index) {
                            imageEntity = entity;
                            break;
                        }
                    }
                    if (imageEntity != null) {
                        // Stored bytes are decoded directly; otherwise a non-empty path is loaded
                        // by Glide, and with neither the previous picture stays.
                        if (imageEntity.layerPic != null && imageEntity.layerPic.length>0) {
                            Bitmap bitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                            photoview_layer.setImageBitmap(bitmap);
                        }else {
                            if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                                Glide.with(mContext).asBitmap().load(imageEntity.imgPath).into(photoview_layer);
                            }
                        }
                    }else {
                        // 没有对应类型的图片时展示黄色空态
                        photoview_layer.setVisibility(View.GONE);
                        view_yellow_icon.setVisibility(View.VISIBLE);
                        if(TextUtils.isEmpty(analyseEntity.showAnalyseName)){
                            cloud_detail_empty_text.setText("无");
                        }else {
                            String empty="查询范围内无" + analyseEntity.showAnalyseName + "信息";
                            if(analyseEntity.showAnalyseName.equals("自然保护地")){
                                empty="查询范围内不涉及" + analyseEntity.showAnalyseName;
                            }
                            cloud_detail_empty_text.setText(empty);
                        }
                    }
                }
            } else {
                photoview_layer.setVisibility(View.GONE);
                view_yellow_icon.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(analyseEntity.showAnalyseName)){
                    cloud_detail_empty_text.setText("无");
                }else {
                    String empty="查询范围内无" + analyseEntity.showAnalyseName + "信息";
                    if(analyseEntity.showAnalyseName.equals("自然保护地")){
                        empty="查询范围内不涉及" + analyseEntity.showAnalyseName;
                    }
                    cloud_detail_empty_text.setText(empty);
                }
            }
        }
    }

    //添加备案审查表格数据展示
    private void refreshSpbaTable(List<SpbaEntity> entities) {
        //设置表头右侧可点击
        table_top_right.setClickable(true);
        // Pads the approval rows before showing them. When the approvals sum to zero, or to NaN,
        // which the negated test also catches, an 已备案 row of 0 is added; when the area exceeds the
        // sum by more than what formats as 0.00, a 无备案信息 row carries the difference. With an area
        // of 8 and approvals of 3 and 2.5, a 2.5 row is added. Rows are then sorted by approvalMj
        // in the selected direction. The list passed in is modified.
        double totalHA = 0;
        for (SpbaEntity entity : entities) {
            totalHA += entity.approvalMj;
        }
        if (!(totalHA > 0)) {
            SpbaEntity entity = new SpbaEntity();
            entity.licenseNumber = "已备案";
            entity.approvalTime = "已备案";
            entity.approvalMj = 0;
            entities.add(entity);
        }
        if (mBasicCloudService.mj - totalHA > 0) {
            if (Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj - totalHA).equals("0.00")) {

            } else {
                SpbaEntity entity = new SpbaEntity();
                entity.licenseNumber = "无备案信息";
                entity.approvalTime = "无备案信息";
                entity.approvalMj = mBasicCloudService.mj - totalHA;
                entities.add(entity);
            }
        }

        //按当前分析项的面积排序方向排序
        Collections.sort(entities, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                SpbaEntity lhs1 = (SpbaEntity) lhs;
                SpbaEntity rhs1 = (SpbaEntity) rhs;
                return compareByApprovalMj(lhs1, rhs1);
            }

            private int compareByApprovalMj(SpbaEntity lhs1, SpbaEntity rhs1) {
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    return lhs1.approvalMj > rhs1.approvalMj ? -1 : (lhs1.approvalMj < rhs1.approvalMj ? 1 : 0);
                } else {
                    return lhs1.approvalMj > rhs1.approvalMj ? 1 : (lhs1.approvalMj < rhs1.approvalMj ? -1 : 0);
                }
            }
        });

        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(entities);
        lv_table_detail.setAdapter(adapter);
    }

    //添加自然保护区表格数据展示
    private void refreshZrbhqTable(List<ZrbhqEntity> entities) {
        //设置表头右侧可点击
        table_top_right.setClickable(true);
        //按当前分析项的面积排序方向排序
        Collections.sort(entities, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ZrbhqEntity lhs1 = (ZrbhqEntity) lhs;
                ZrbhqEntity rhs1 = (ZrbhqEntity) rhs;
                return compareByApprovalMj(lhs1, rhs1);
            }

            private int compareByApprovalMj(ZrbhqEntity lhs1, ZrbhqEntity rhs1) {
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    return lhs1.value > rhs1.value ? -1 : (lhs1.value < rhs1.value ? 1 : 0);
                } else {
                    return lhs1.value > rhs1.value ? 1 : (lhs1.value < rhs1.value ? -1 : 0);
                }
            }
        });

        CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(entities);
        lv_table_detail.setAdapter(adapter);
    }


    /**
     * 长截图保存
     */
    private void screenShotLong() {
        // Builds a long screenshot from top to bottom: the title bar and analysis bar first, then
        // either the image list's full scroll content when it is visible, the rendered map plus
        // the table when a visible segment control sits on index 2, or the picture panel plus the
        // table. Views are captured on the UI thread, merging and saving run on a worker, and the
        // result returns through mHandler as message 3.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("截图中...");
        mProgressDialog.show();
        File parentFile = new File(SurveyApp.SCREENSHOT_PATH);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // Files are named by the current time in milliseconds, so successive screenshots do not
        // overwrite each other unless taken within the same millisecond.
        String filePath = SurveyApp.SCREENSHOT_PATH + File.separator + System.currentTimeMillis() + ".png";
        resultBitmap = ScreenShotUtil.getViewBitmap(titleView);
        secondAnalyzeView.invalidate();
        Bitmap topBitmap = ScreenShotUtil.getViewBitmap(secondAnalyzeView);
        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, topBitmap, true);
        //图片模式与其他模式分别处理

        if (imagesLayout.getVisibility() == View.VISIBLE) {
            //图片模式下长截屏
            imagesLayout.invalidate();
            // The scroll capture, merged onto resultBitmap over the page background colour,
            // happens here on the UI thread; only the save moves to the worker.
            Bitmap scrollBitmap = ScreenShotUtil.getScrollViewBitmapWithMarge(resultBitmap, imagesLayout,
                    mContext.getResources().getColor(R.color.system_bg));
            Runnable ru = new Runnable() {
                @Override
                public void run() {
                    boolean isSucc = false;
                    resultBitmap = scrollBitmap;
                    if (resultBitmap != null) {
                        boolean result = ScreenShotUtil.saveBitmap(resultBitmap, filePath);
                        if (result && (new File(filePath).exists())) {
                            isSucc = true;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle b = new Bundle();
                    b.putBoolean("isSuccess", isSucc);
                    b.putString("path", filePath);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            };
            ThreadUtil.runOnSubThreadC(ru);
        } else {//表格模式下的截屏
            // Map mode is detected from whichever segment control is visible having index 2; the
            // rendered map then takes the place of the picture panel in the screenshot.
            if ((map_cloud_detail_aggr_segcontrol.getVisibility() == View.VISIBLE && selAggrAnalyzeModelIndex == 2) ||
                    (map_cloud_detail_prof_segcontrol.getVisibility() == View.VISIBLE && selAnalyzeModelIndex == 2)) {//专题图模式下的截屏
                MainActivity activity = (MainActivity) mContext;
                // The capture callback hops to the UI thread to read view sizes and capture the
                // table, then to a worker to merge and save.
                activity.getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                    @Override
                    public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                        super.onMapRendered(bitmap);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
//                标题栏与分析栏的高度
                                int PRE_INDEX = titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height;
                                int rightHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                                        - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;
                                int width = DensityUtil.getScreenWidth(mContext);
//                截取地图区域
                                final Bitmap resultBitmapEnd = Bitmap.createBitmap(com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap),
                                        0, PRE_INDEX, width, rightHeight - PRE_INDEX);

                                tableView.invalidate();
                                Bitmap bottomBitmap = ScreenShotUtil.getViewBitmap(tableView);
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
//                        合成地图界面
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, resultBitmapEnd, true);
//                        合成底部table界面
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bottomBitmap, true);

                                        boolean isSucc = false;
                                        if (resultBitmap != null) {
                                            boolean result = ScreenShotUtil.saveBitmap(resultBitmap, filePath);
                                            if (result && (new File(filePath)).exists()) {
                                                isSucc = true;
                                            }
                                        }
                                        Message msg = new Message();
                                        msg.what = 3;
                                        Bundle b = new Bundle();
                                        b.putBoolean("isSuccess", isSucc);
                                        b.putString("path", filePath);
                                        msg.setData(b);
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }
                        });
                    }
                }, false);
            } else {
                //表格简版截屏
                map_cloud_detail_pic_content.invalidate();
                // Simple table mode: the picture panel and the table are captured on the UI thread
                // and then merged and saved on a worker.
                Bitmap bitmap = ScreenShotUtil.getViewBitmap(map_cloud_detail_pic_content);
                tableView.invalidate();
                Bitmap tableBitmap = ScreenShotUtil.getViewBitmap(tableView);
                Runnable ru2 = new Runnable() {
                    @Override
                    public void run() {
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bitmap, true);
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, tableBitmap, true);
                        boolean isSucc = false;
                        if (resultBitmap != null) {
                            boolean result = ScreenShotUtil.saveBitmap(resultBitmap, filePath);
                            if (result && (new File(filePath)).exists()) {
                                isSucc = true;
                            }
                        }
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle b = new Bundle();
                        b.putBoolean("isSuccess", isSucc);
                        b.putString("path", filePath);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                };
                ThreadUtil.runOnSubThreadC(ru2);

            }


        }

    }


    /**
     * 设置上方图片的相框背景
     */
    private void setPhotoFrame() {
        // The frame bitmap spans the screen width and the last measured frame height, composed
        // from the two album edge drawables, and replaces the frame's background.
        int mPageWidth = DensityUtil.getScreenWidth(mContext);
        int mPageHeight = mPrePhotoFrameHeight;
        Bitmap bg = BitmapUtils.combinateFrame(mContext, mPageWidth, mPageHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        photo_frame.setBackground(new BitmapDrawable(bg));
    }


    // 弹出PopupWindow
    private void showPopupWindow(View view) {
        // Builds a full-screen popup: a transparent strip as tall as the title plus the arrow
        // button, a three-column grid of analysis names over analyzeList, and a dimmed area
        // filling the rest. Tapping the strip or the dimmed area dismisses; picking an entry that
        // is not selected moves the selection and rebuilds the detail, and any pick scrolls the
        // chip row and dismisses.
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickItem, int position, long id) {
                // type 类型也要变化
                if (position != selAnalyzeTypeIndex) {
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    refreshDetail(selAnalyzeTypeIndex);
                }
                hrv.scrollToPosition(position);
                popupWindow.dismiss();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        View topFreeView = new View(mContext);
        // The strip uses measured heights, so it matches the bars only after the page has been
        // laid out.
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleView.getHeight() + openView.getHeight());
        topFreeView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        topFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(topFreeView, layoutParams1);
        linearLayout.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View bottomFreeView = new View(mContext);
        bottomFreeView.setBackgroundColor(Color.parseColor("#88000000"));
        bottomFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(bottomFreeView, layoutParams2);

        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));

        popupWindow.setFocusable(true);

        // A new grid adapter is built on each open over the same analyzeList, so it reflects the
        // current isSel flags.
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeList);
        // 窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsOpen = false;
                refreshOpenView();
            }
        });
        gridView.setAdapter(cloudTypeOpenAdapter);
        // Anchored at the top-left of the given view's window; the transparent strip leaves the
        // title bar visible above the grid.
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }//隐藏时的地图缩放级别

    /**
     * 展示分享弹窗
     *
     * @param view
     */
    private void showSharePopupWindow(View view) {
        // Builds the share popup with two options. The archive option checks network, online login
        // and whether one of a fixed set of messaging app packages is installed, then fetches
        // archive templates on a worker: none gives a toast, one downloads at once, several show a
        // single-choice list whose confirm button downloads the selected one. The gallery option
        // opens ShareActivity with this query's requestId, requestTime and bh. Tapping the popup
        // background closes it.
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView ivArchiveIcon = popView.findViewById(R.id.iv_share_archive);
        View lyArchiveLayout = popView.findViewById(R.id.ly_share_archive);

        ImageView ivGalleryIcon = popView.findViewById(R.id.iv_share_gallery);
        View lyGalleryLayout = popView.findViewById(R.id.ly_share_gallery);

        View lyRefresh = popView.findViewById(R.id.ly_refresh);
        View lyTemplate = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerViewShare = popView.findViewById(R.id.recycler_view_share);
        recyclerViewShare.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        Button btnConfirm = popView.findViewById(R.id.btn_confirm);

        //归档
        lyArchiveLayout.setSelected(false);
        lyArchiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The archive option is marked selected while its request is in progress and
                // unselected again on every failure path.
                lyArchiveLayout.setSelected(true);
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    lyArchiveLayout.setSelected(false);
                } else if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    lyArchiveLayout.setSelected(false);
                } else if (ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") || ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") ||
                        ShareDialog.isAppInstalled(mContext, "com.tencent.mm") || ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    // The refresh indicator replaces the template list while the request runs.
                    lyRefresh.setVisibility(View.VISIBLE);
                    lyTemplate.setVisibility(View.GONE);
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Templates are fetched into the shared beanList, which the selection
                            // and confirm handlers iterate later.
                            final boolean bRet = mApp.getSurveyLogic().getArchiveTemplate(2, null, beanList, mStrErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lyRefresh.setVisibility(View.GONE);
                                    if (!bRet) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + mStrErr.toString());
                                        lyArchiveLayout.setSelected(false);
                                    } else if (beanList.size() <= 0) {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有获取到模板");
                                        lyArchiveLayout.setSelected(false);
                                    } else if (beanList.size() == 1) {
                                        //如果只有一个模板不需要选择模板
                                        if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                            // Reached only while the popup is still showing; if it
                                            // was closed during the fetch, nothing is downloaded.
                                            popupShareWindow.dismiss();
                                            downloadCloudPdf(beanList.get(0));
                                        }
                                    } else {
                                        lyTemplate.setVisibility(View.VISIBLE);
                                        adapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                            protected void bindTemplate(com.wenld.multitypeadapter.base.ViewHolder holder, final ArchiveTemplateBean bean, int position) {
                                                TextView tvTemplateName = (TextView) holder.getView(R.id.tv_template_name);
                                                ImageView ivTemplateSelect = (ImageView) holder.getView(R.id.iv_template_select);
                                                tvTemplateName.setText(bean.getName());
                                                ivTemplateSelect.setSelected(bean.isSelected());
                                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Single selection: every other template is cleared
                                                        // before the tapped one is marked.
                                                        for (ArchiveTemplateBean item : beanList) {
                                                            if (item.isSelected()) item.setSelected(false);
                                                        }
                                                        bean.setSelected(true);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }

                                            @Override
                                            protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int position) {
                                                bindTemplate(holder, (ArchiveTemplateBean) item, position);
                                            }
                                        };
                                        adapter.setItems(beanList);
                                        recyclerViewShare.setAdapter(adapter);
                                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //下载选择的模板
                                                for (ArchiveTemplateBean bean : beanList) {
                                                    // A confirm with no selected template does nothing
                                                    // and leaves the popup open.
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
                            });
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    lyArchiveLayout.setSelected(false);
                }
            }
        });

        //传递到工作圈
        lyGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 2, mBasicCloudService.requestId, 0,
                        mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });

        //关闭弹窗
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // A new full-window, focusable popup replaces the field on every open, so the dismiss
        // calls in the handlers above always target the one just shown.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Fits the points into the map area between the top bars and the bottom table. Each side of
     * the bounding box is padded by a tenth of its size, so a 1000 by 600 box becomes 1200 by 720.
     * The screen rectangle starts below the title and analysis bars and ends above the table and
     * query button, using layout-params heights as the screenshot crop does.
     */
    private void zoomToBound(ArrayList<GeoPoint> listLocation) {
        MapBounds mapBounds = MapUtil.getMapBounds(mProj, listLocation);
        MapPos bottomLeft = mapBounds.getMin();
        MapPos topRight = mapBounds.getMax();

        double project_width = topRight.getX() - bottomLeft.getX();
        double project_height = topRight.getY() - bottomLeft.getY();

        MapPos bottomLeftfinal = new MapPos(bottomLeft.getX() - project_width / 10, bottomLeft.getY() - project_height / 10);
        MapPos topRightfinal = new MapPos(topRight.getX() + project_width / 10, topRight.getY() + project_height / 10);

        MapBounds bounds = new MapBounds(bottomLeftfinal, topRightfinal);
        ScreenPos topleft = new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
        ScreenPos rightbottom = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - btn_query.getLayoutParams().height);
        ScreenBounds screenBounds = new ScreenBounds(topleft, rightbottom);
        ((MainActivity) mContext).getMapView().moveToFitBounds(bounds, screenBounds, false, 0);
    }

    /**
     * 移动屏幕到中心点，并改变map到map层级
     *
     * @param geoPoint
     * @param level
     */
    private void zoomToCenter(GeoPoint geoPoint, float level) {

        ((MainActivity) mContext).getMapView().setZoom(level, 0);   //为了获取地图合适的宽高，所以必须先设置缩放level

        //处理二维地图，等比缩放
        ScreenPos topLeft = new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
        // Centres on geoPoint at roughly the given zoom. After the zoom is set, the visible map
        // rectangle is converted to E6 latitude and longitude, a box of the same size is built
        // around geoPoint, and zoomToBound fits it. Because zoomToBound pads every side by 10%,
        // the box grows by a factor of 1.2 and the final view ends slightly farther out than
        // level.
        float screenWidth = DensityUtil.getScreenWidth(mContext);
        float screenHeight = DensityUtil.getScreenHeight(mContext);
        float statusHeight = DensityUtil.getStatusBarHeight(mContext);
        float adjustHeight = screenHeight - statusHeight - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;
        ScreenPos rightBottom = new ScreenPos(screenWidth, adjustHeight);
        MapPos topLeftMapPos = ((MainActivity) mContext).getMapView().screenToMap(topLeft);
        MapPos rightBottomMapPos = ((MainActivity) mContext).getMapView().screenToMap(rightBottom);
        GeoPoint topleft = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(topLeftMapPos));
        GeoPoint rightbottom = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(rightBottomMapPos));
        //原点屏幕在地图上的对称点
        int top = geoPoint.getLatitudeE6() + Math.abs(rightbottom.getLatitudeE6() - topleft.getLatitudeE6()) / 2;
        int left = geoPoint.getLongitudeE6() - Math.abs(rightbottom.getLongitudeE6() - topleft.getLongitudeE6()) / 2;
        GeoPoint topLeftSymPoint = new GeoPoint(top, left);
        // Half the visible span is added to or subtracted from the centre: with visible latitudes
        // 30010000 and 29990000 E6 the span is 20000, so the box runs from 10000 above to 10000
        // below the centre. abs keeps the spans positive whatever the screen-to-map orientation.
        int bottom = geoPoint.getLatitudeE6() - Math.abs(rightbottom.getLatitudeE6() - topleft.getLatitudeE6()) / 2;
        int right = geoPoint.getLongitudeE6() + Math.abs(rightbottom.getLongitudeE6() - topleft.getLongitudeE6()) / 2;
        GeoPoint rightBottomSymPoint = new GeoPoint(bottom, right);

        //放到集合中
        ArrayList<GeoPoint> geoPointList = new ArrayList<>();
        geoPointList.add(topLeftSymPoint);
        geoPointList.add(rightBottomSymPoint);
        //原点屏幕对称点移动到中心点
        zoomToBound(geoPointList);
    }

    /**
     * Builds the page on first use and attaches it to mUiContainer with full-size parameters; when
     * the view is already attached it is just made visible. The main activity's map layers are
     * then all switched off.
     */
    @Override
    protected void addLayout() {
        //1.添加图层
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudVipDetailLayout)) {
            if (cloudVipDetailLayout == null)
                initUI();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudVipDetailLayout, params);
        } else {
            cloudVipDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Destroys this page, restores the default layers, hides the activity overlay, then lets
     * BaseLayout go back. If no page remains, the default layers are restored and the map manager
     * is set to state 6. Otherwise the page now on top decides what follows: snap, cloud and
     * daily-task detail pages switch the activity layers off again, and snap, daily-task and
     * config-task detail pages reload their layer data.
     */
    @Override
    public void backBtnClick() {
        //1.销毁图层
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();

        //2. 左侧控件
        ((MainActivity) mContext).hideOverlay();
        //3. 返回上层界面
        super.backBtnClick();
        if (mUiMgr.getEntries().size() == 0) {
            ((MainActivity) mContext).showDefaultLayers();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else {
            if (mUiMgr.getEntries().size() != 0) {
                List<BaseLayout> list = mUiMgr.getEntries();
                BaseLayout layout = list.get(list.size() - 1);
                // The single | evaluates all three instanceof tests; with no side effects the
                // result is the same as ||.
                if (layout instanceof SnapDetailMgr | layout instanceof CloudVipDetailNewMgr | layout instanceof DailyTaskPrjTbDetailMgr) {
                    ((MainActivity) mContext).showMapLayers(false, false, false, false,
                            false, false, false, false, false, false);
                }
                if (layout instanceof SnapDetailMgr)
                    mUiMgr.getSnapDetail().refreshLayerDatas(false);
                else if (layout instanceof DailyTaskPrjTbDetailMgr)
                    mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                else if (layout instanceof ConfigTaskTubanDetailMgr)
                    mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
            }
        }
    }

    /**
     * Hides the page without destroying it: both map layers are removed from the map but kept, and
     * the current focus and zoom are saved so showLayoutFromStack can restore the view.
     */
    @Override
    public void hiddenLayout() {
        //1.隐藏图层
        if (cloudVipDetailLayout != null)
            cloudVipDetailLayout.setVisibility(View.GONE);
        if (m_layerPoint != null)
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        if (m_layerPolygon != null)
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * Tears the page down: the root view is detached and nulled, the adapters dropped, the lists
     * cleared and the flags reset, and both layers are removed and nulled together with their
     * sources. The next addLayout therefore runs initUI again and builds new views and layers.
     */
    @Override
    public void destroyLayout() {
        //1.销毁图层
        if (cloudVipDetailLayout != null) {
            mUiContainer.removeView(cloudVipDetailLayout);
            cloudVipDetailLayout = null;
            mPrePhotoFrameHeight = 0;
            analyzeList.clear();
            analyzeRecyclerAdapter = null;
            imageAdapter = null;
            multiLandAdapter = null;
            mNeedAdvJbntbh = true;
            mIsOpen = false;
            //清空数据
            if (analyzeList != null)
                analyzeList.clear();
            if (imageList != null)
                imageList.clear();
            if (multiLandTypeDataList != null)
                multiLandTypeDataList.clear();
            if (multiPlanFarmDataList != null)
                multiPlanFarmDataList.clear();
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
    }

    /**
     * Visible means the root exists and is VISIBLE; the frame-height listener uses this to skip
     * work while the page is hidden.
     */
    @Override
    protected boolean isVisible() {
        return cloudVipDetailLayout != null && cloudVipDetailLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * Loads a query for display. The title shows the tag or 高级查询 and a number chosen by mode, and
     * the query's shapes are drawn and zoomed to. Child services come from one entry built out of
     * the exchanged analysis types when the request did not start in this app, otherwise from the
     * database. Each child's analysis states are bucketed by mode into analyzeList, whose first
     * entry is selected and shown; with nothing to show a toast appears and the page closes.
     */
    public void setData(CloudService cloudService, CloudMod cloudMod, String galleryName) {
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;

        if (mBasicCloudService.tag.contains("高级查询")) {
            tv_cloud_type.setText("高级查询");
        } else {
            tv_cloud_type.setText(StringUtil.getString(mBasicCloudService.tag, ""));
        }

        if (mBasicCloudService != null) {
            if (mCloudMod == CloudMod.Normal) {
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else {
                    // A numeric bh below the value getLastCloudBh returns plus 2 is shown as NO.
                    // followed by bh; otherwise the raw bh is shown and the type label is hidden.
                    // With a last bh of 41, bh 42 shows NO.42 and bh 50 shows 50.
                    if (StringUtil.isNumeric(mBasicCloudService.bh) && (Integer.valueOf(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2))) {
                        tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                    } else {
                        tv_cloud_type.setVisibility(View.GONE);
                        tv_cloud_num.setText(mBasicCloudService.bh);
                    }
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
                } else {
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }


            showOverlay();
        }

        //先从本地数据库获取这个商品对应的固化信息
        if (mBasicCloudService.vipCloudServiceList == null) {
            mBasicCloudService.vipCloudServiceList = new ArrayList<BaseCloudService>();
        } else {
            mBasicCloudService.vipCloudServiceList.clear();
        }

        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();

        boolean isOk = false;

        //如果不是从本应用发起的请求，则按交换的分析类型构造一条记录
        if (!mBasicCloudService.isRequestFromApp(mContext)) {
            BaseCloudService newBaseCloudService = new BaseCloudService();
            newBaseCloudService.id = mBasicCloudService.id;
            newBaseCloudService.parentId = mBasicCloudService.id;
            newBaseCloudService.state = mBasicCloudService.state;
            StringBuilder analyzeType_exchange = new StringBuilder();
            if (mBasicCloudService.analyzeType_exchange != null) {
                // Exchanged analysis types split on 、 are kept only when their query item's tag
                // equals the query's tag and are joined again with 、, so A、B、C with only A and C
                // matching becomes A、C.
                String[] split = mBasicCloudService.analyzeType_exchange.split("、");
                if (split.length > 0) {
                    for (int i = 0; i < split.length; i++) {
                        String analyzeType = split[i];
                        CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeType, mApp.getCloudNodeList());
                        if (cloudQueryItem != null && cloudQueryItem.getTag().equals(mBasicCloudService.tag)) {
                            if (analyzeType_exchange.length() > 0) {
                                analyzeType_exchange.append("、");
                            }
                            analyzeType_exchange.append(analyzeType);
                        }

                    }
                }
            }

            newBaseCloudService.analyzeType_exchange = analyzeType_exchange.toString();
            newBaseCloudService.analyzeType_choose = CloudDbManager.getInstance(mContext).getDisplayAnalyzeTypeFromExchange(newBaseCloudService.analyzeType_exchange);
            newBaseCloudService.resultTime = mBasicCloudService.resultTime;
            newBaseCloudService.requestTime = mBasicCloudService.requestTime;
            mBasicCloudService.vipCloudServiceList.add(newBaseCloudService);
            isOk = true;
        } else {
            isOk = CloudDbManager.getInstance(mContext).getVipCloudQuerysFromDb(mBasicCloudService.id, mBasicCloudService.vipCloudServiceList, mStrErr);

        }

        if (!isOk) {
            Log.e("haha", "getVipCloudQuerysFromDb error: " + mStrErr);
        } else {
            //查询商品下的分析状态
            if (mBasicCloudService.vipCloudServiceList != null && mBasicCloudService.vipCloudServiceList.size() > 0) {
                for (BaseCloudService cloudService1 : mBasicCloudService.vipCloudServiceList) {
                    if (!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(cloudService1.id, cloudService1.state, cloudService1.analyzeType_choose, cloudService1.analyseEntityList, mApp.getCloudNodeList(), mStrErr)) {
                        Log.e("haha", "setData: " + mStrErr);
                    } else {
                        if (cloudService1.analyseEntityList != null && cloudService1.analyseEntityList.size() > 0) {
                            for (CloudAnalyseEntity analyseEntity : cloudService1.analyseEntityList) {
                                CloudAnalyseEntity analyseEntity1 = null;
                                // Mode 2 entries other than 最新影像 and mode 4 entries are kept only
                                // in state 1 or 2; mode 3 entries in state 1 or 2 replace any
                                // earlier entry with the same analyseName.
                                if (analyseEntity.mode == 2) {
                                    if (!analyseEntity.showAnalyseName.equals("最新影像")) {
                                        if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                            professionAnalyzeEntityList.add(analyseEntity);
                                        }
                                    }
                                } else if (analyseEntity.mode == 3) {
                                    if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                        //查找已经存在的相同分析
                                        for (CloudAnalyseEntity analyseEntity2 : multiTemporalAnalyzeEntityList) {
                                            if (analyseEntity2.analyseName != null && analyseEntity.analyseName != null && analyseEntity2.analyseName.equals(analyseEntity.analyseName)) {
                                                analyseEntity1 = analyseEntity2;
                                            }
                                        }

                                        if (analyseEntity1 != null) {
                                            multiTemporalAnalyzeEntityList.remove(analyseEntity1);
                                        }

                                        multiTemporalAnalyzeEntityList.add(analyseEntity);
                                    }

                                } else if (analyseEntity.mode == 4) {
                                    if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                        if (!analyseEntity.analyseName.contains("违法用地分析")) {
                                            if (mNeedAdvJbntbh) {
                                                aggregateAnalyzeEntityList.add(analyseEntity);
                                            }
                                        }
                                    }
                                }
                            }
                            // Entries in state 3 are dropped from the multi-year list after each
                            // child's pass.
                            if (multiTemporalAnalyzeEntityList != null) {
                                for (int i = multiTemporalAnalyzeEntityList.size() - 1; i >= 0; i--) {
                                    CloudAnalyseEntity analyseEntity = multiTemporalAnalyzeEntityList.get(i);
                                    if (analyseEntity.state == 3) {
                                        multiTemporalAnalyzeEntityList.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        multiTemporalRemoteAnalyseList.clear();
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();
        // An entry whose showAnalyseName matches none of the four groups stays only in
        // multiTemporalAnalyzeEntityList and gets no chip.
        for (CloudAnalyseEntity analyseEntity : multiTemporalAnalyzeEntityList) {
            if (analyseEntity.showAnalyseName.equals("多年影像")) {
                multiTemporalRemoteAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年现状")) {
                multiTemporalLandAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(analyseEntity);
            }
        }

        // Chip order: the multi-year groups in fixed order with one chip each, then the mode 2
        // entries, then the mode 4 entries, each in the order collected.
        analyzeList.clear();
        if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }

        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if (multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }

        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        selAnalyzeTypeIndex = 0;
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }
        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
        } else {
            // With nothing to show, the page backs out straight away.
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }
    }

    /**
     * Share-aware variant: stores the share context, fills the title and draws the shape, then
     * reads the query's own analysis states instead of child services. Only entries whose query
     * item belongs to the query's tag are kept; mode 2 entries are kept in any state, modes 3 and
     * 4 only in state 1 or 2. analyzeList is then built as in the other overload, ordered by query
     * item, and the share and operation buttons are configured.
     */
    public void setData(CloudServiceRoot root, CloudService cloudService, CloudMod cloudMod, String galleryName, boolean canAccept, boolean canCancel,
                        String shareId, String chatMsgId) {
        mCloudServiceRoot = root;
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;

        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;
        mChatMsgId = chatMsgId;

        if (mBasicCloudService != null) {
            if (mCloudMod == CloudMod.Normal) {
                if (mBasicCloudService.tag.contains("高级查询")) {
                    tv_cloud_type.setText("高级查询");
                } else {
                    tv_cloud_type.setText(StringUtil.getString(mBasicCloudService.tag, ""));
                }
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else {
                    if (StringUtil.isNumeric(mBasicCloudService.bh) && (Integer.valueOf(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2))) {
                        tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                    } else {
                        tv_cloud_type.setVisibility(View.GONE);
                        tv_cloud_num.setText(mBasicCloudService.bh);
                    }
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
                } else {
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }


            showOverlay();
        }

        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();

        if (mBasicCloudService != null) {
            // Without a matching tag node, or with one that has no items, no analyses are
            // collected and the page backs out as empty.
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(mBasicCloudService.tag, mApp.getCloudNodeList());
            if (cloudTag != null && CollectionUtil.isNotEmpty(cloudTag.getItems())) {
                if (!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(mBasicCloudService.id, mBasicCloudService.state, mBasicCloudService.analyzeType_choose, mBasicCloudService.analyseEntityList, mApp.getCloudNodeList(), mStrErr)) {
                    Log.e("haha", "setData: " + mStrErr);
                } else if (CollectionUtil.isNotEmpty(mBasicCloudService.analyseEntityList)) {
                    for (CloudAnalyseEntity analyseEntity : mBasicCloudService.analyseEntityList) {
                        //只保留属于当前模板标签的分析
                        CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseEntity.analyseName, mApp.getCloudNodeList());
                        if (cloudQueryItem == null || !cloudTag.getTag().equals(cloudQueryItem.getTag())) {
                            continue;
                        }
                        CloudAnalyseEntity analyseEntity1 = null;
                        if (analyseEntity.mode == 2) {
                            if (!analyseEntity.showAnalyseName.equals("最新影像")) {
                                professionAnalyzeEntityList.add(analyseEntity);
                            }
                        } else if (analyseEntity.mode == 3) {
                            if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                //查找已经存在的相同分析
                                for (CloudAnalyseEntity analyseEntity2 : multiTemporalAnalyzeEntityList) {
                                    if (analyseEntity2.analyseName != null && analyseEntity.analyseName != null && analyseEntity2.analyseName.equals(analyseEntity.analyseName)) {
                                        analyseEntity1 = analyseEntity2;
                                    }
                                }

                                if (analyseEntity1 != null) {
                                    multiTemporalAnalyzeEntityList.remove(analyseEntity1);
                                }

                                multiTemporalAnalyzeEntityList.add(analyseEntity);
                            }
                        } else if (analyseEntity.mode == 4) {
                            if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                if (!analyseEntity.analyseName.contains("违法用地分析")) {
                                    if (mNeedAdvJbntbh) {
                                        aggregateAnalyzeEntityList.add(analyseEntity);
                                    }
                                }
                            }
                        }
                    }
                    if (multiTemporalAnalyzeEntityList != null) {
                        for (int i = multiTemporalAnalyzeEntityList.size() - 1; i >= 0; i--) {
                            CloudAnalyseEntity analyseEntity = multiTemporalAnalyzeEntityList.get(i);
                            if (analyseEntity.state == 3) {
                                multiTemporalAnalyzeEntityList.remove(i);
                            }
                        }
                    }
                }
            }
        }

        multiTemporalRemoteAnalyseList.clear();
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();
        for (CloudAnalyseEntity analyseEntity : multiTemporalAnalyzeEntityList) {
            if (analyseEntity.showAnalyseName.equals("多年影像")) {
                multiTemporalRemoteAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年现状")) {
                multiTemporalLandAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(analyseEntity);
            }
        }

        analyzeList.clear();
        if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }
        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if (multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }

        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        //按查询项顺序排列，没有查询项的排在后面
        Collections.sort(analyzeList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity entity1, CloudAnalyseEntity entity2) {
                // An entry without a query item counts as order 99, so orders 3, none and 1 sort
                // to 1, 3, none. Collections.sort is stable, so equal orders keep the grouping
                // order built above.
                return (entity1.cloudQueryItem != null ? entity1.cloudQueryItem.getOrder() : 99)
                        - (entity2.cloudQueryItem != null ? entity2.cloudQueryItem.getOrder() : 99);
            }
        });

        selAnalyzeTypeIndex = 0;
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }
        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }

        // With neither accept nor cancel, the share button appears only when neither a share id
        // nor a chat message id was passed; any share context hides it and shows the operation
        // button labelled for accepting or cancelling.
        if (!mCanCancel && !mCanAccept) {
            if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.INVISIBLE);
            }
            btn_share_oper.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.INVISIBLE);
            btn_share_oper.setVisibility(View.VISIBLE);
            if (mCanAccept) {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
            }
        }
    }

    /**
     * Lets BaseLayout do its part first, then builds or reshows this page.
     */
    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();

    }

    /**
     * Coming back to this page re-adds the layers hiddenLayout removed and, once a position has
     * been saved, restores focus and zoom without animation.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }


    /**
     * Draws the query's shapes into the data sources and then zooms to them; both setData
     * overloads call it once the title is set.
     */
    public void showOverlay() {
        addCloudOverlay();

        focusAndZoomToCloud();
    }

}
