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

/**
 * Detail page for a cloud query result. It manages accepting shared results, drawing the result on
 * the map and reporting back through the handler.
 */
public class CloudVipDetailNewMgr extends BaseLayout {

    private static final int SERVER_GET_TEMPORAL = 1;//初始化数据完成
    private static final int SAVE_BITMAP_FINISH = 3;//保存图片结束
    private ViewGroup cloudVipDetailLayout;//最外层布局
    private ViewGroup titleView;//标题栏
    private ViewGroup tableView;//表格视图
    private View backView;//返回按钮
    private ImageView openView;//分享的点击按钮
    private View screenshotView;//截图按钮
    private View shareView;//分享结果函数按钮
    private View chooseView;

    private View popView;//弹出框
    private PopupWindow popupWindow;//弹出框
    private PopupWindow popupShareWindow;
    private ImageView iv_focus;

    private SwitchPagerRelativeLayout rl_swith_pager;//上一个，下一个控件

    private CloudServiceRoot mCloudServiceRoot;
    private CloudService mBasicCloudService;//基本云查询
    private String mGalleryName;//画廊名称
    private CloudMod mCloudMod;//图斑信息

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
    private TextView tv_table_mj;//下方的估算面积


    private ListView lv_table_detail;//明细表格
    private TextView tv_table_result;//检查结果
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;//表格右边的估算面积 字眼
    private ImageView iv_table_top_right;//表格右下方切换2进1
    private View table_top_right;

    private View tips_cloud_vip_image_long;//图例：长条提示
    private View tips_cloud_vip_image_none;//图例：无动图提示
    private View map_cloud_detail_pic_content;//动图背景：在recyclerView 外面
    private View photo_frame;

    private RecyclerView recyclerView_images;//缩略图
    private CloudVipImageAdapter imageAdapter;//缩略图适配器
    private RecyclerView hrv;//时相分析recyclerView
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;// 时相分析adapter
    private com.wenld.multitypeadapter.a_2 adapter;
    private ListView lv_gddb_label;//广东地表分析表格
    //定位control
    private ImageView iv_locate;//定位按钮
    private LocationOverlay myLocationOverlay;//位置图层
    /***************************************************控件**************************************************/

    /**
     * 初始化方法及静态变量：存储点坐标相关信息
     */
    private ProgressDialog mProgressDialog;//下载的进度条
    private final float mPointSize = 18;
    private int mPrePhotoFrameHeight = 0;

    /**
     * 初始化方法及静态变量：存储要素
     */
    private Projection mProj = null; // 自定义坐标系
    private LocalVectorDataSource m_vdsPolygon = null; // 要素图层
    private LocalVectorDataSource m_vdsPoint = null; // 要素图层
    public VectorLayer m_layerPolygon = null; // 要素图层
    public VectorLayer m_layerPoint = null; // 要素图层
    private MapPos mCenterPos;//当前中心点要素
    private float mZoomLevel;//当前的缩放等级

    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();//属性分析
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();//多时相分析
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();//汇总分析
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList = new ArrayList<>();//规划 一致性

    private List<SpbaEntity> spbaEntities=new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues=new ArrayList<>();
    private List<LandGradeEntity> landGrades=new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqValues=new ArrayList<>();

    private List<CloudAnalyseEntity> analyzeList = new ArrayList<>();//当前显示在界面上的 分析数据
    private List<ImageEntity> imageList = new ArrayList<>();//ImageEntity 缩略图bean类
    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList = new ArrayList<>();

    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;//分析适配器
    private CloudVipMultiLandAdapter multiLandAdapter;//一致性分析适配器抽象
    private CloudVipMultiPlanFarmAdapter multiPlanFarmAdapter;//一致性分析适配器抽象

    /**
     * 属性分析：模型相关变量
     */
    private int initAnalyzeModelIndex = 0;//详细查看与二调切换
    /**
     * Index values for the segment positions of the analysis model selector.
     */
    public static final int AGGR_ANALYZE_MODEL_JT1_INDEX = 0;
    public static final int AGGR_ANALYZE_MODEL_JT2_INDEX = 1;
    public static final int AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;

    /**
     * The current selection starts at the initial index, and later changes leave
     * initAnalyzeModelIndex as it is.
     */
    private int selAnalyzeModelIndex = initAnalyzeModelIndex;

    /**
     * 汇总分析：模型相关变量
     */
    private int initAggrAnalyzeModelIndex = 0;//AGGR_ANALYZE_MODEL_JT1_INDEX
    private int selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;

    /**
     * 界面控件相关变量
     */
    private static final SortType DEF_SORT_TYPE = SortType.Desc;//排序方式：从大到小
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;
    private TextView cloud_detail_empty_text;//空值：
    private int selAnalyzeTypeIndex = 0;//当前页面的索引：专题属性
    private int scrollHeight = 0;

    //属性分析
    private LinearLayout view_yellow_icon;//角落的黄色logo+分享窗口的弹出

    /**
     * 二级分析部分
     */
    private PhotoView photoview_layer;//图片部分
    private View secondAnalyzeView;//二级分析 View
    private Button btn_query;

    /**
     * 分享标志id相关
     */
    private Button btn_share_oper;//分享关闭按钮
    private String mShareId;
    private String mChatMsgId;
    private boolean mCanAccept = false;
    private boolean mCanCancel = false;

    private View queryView;//图层图斑查询父View
    private ScrollView imagesLayout;//动图+缩略图ScrollView

    /**
     * 汇总分析使用：
     */
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();

    /**
     * Set by the data-loading work and read by the handler when SERVER_GET_TEMPORAL arrives; false
     * sends the user a toast that includes mStrErr.
     */
    private boolean m_bResult = false;//专题接口是否初始化成功
    private StringBuffer mStrErr = new StringBuffer();
    private boolean mNeedAdvJbntbh = true;
    private boolean mIsOpen = false;
    /**
     * Collects the errors of one acceptCloud batch. It is written on the worker thread and read on
     * the UI thread.
     */
    StringBuffer cloudErr = new StringBuffer();

    private Bitmap resultBitmap = null;

    // 处理数据初始化完成与截图保存完成的消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == SERVER_GET_TEMPORAL) {
                // Assumes the progress dialog was created before this message was posted.
                mProgressDialog.dismiss();
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "数据初始化失败：" + String.valueOf(mStrErr));
                } else {
                    // On success this layout hides itself and hands the chosen service, pattern
                    // and both temporal lists to the temporal manager.
                    hiddenLayout();
                    mUiMgr.getCloudTemporalMgr().showLayout();
                    mUiMgr.getCloudTemporalMgr().setData(mBasicCloudService, mCloudMod,
                            remoteTemporals, landTemporals);
                }
            }
            if (message.what == SAVE_BITMAP_FINISH) {
                Bundle data = message.getData();
                // The sender puts "path" in the bundle whenever "isSuccess" is true; Uri.fromFile
                // needs a real path.
                boolean isSuccess = data.getBoolean("isSuccess", false);
                String path = data.getString("path");
                // Drops the screenshot reference as soon as the save ends, whether it worked or
                // not.
                resultBitmap = null;
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (isSuccess) {
                    // Asks the media scanner to index the saved file so it appears in gallery
                    // apps.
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

    private List<ArchiveTemplateBean> beanList = new ArrayList<>();

    /**
     * 构造函数
     */
    public CloudVipDetailNewMgr(Context context, ViewGroup container,
                                ManagerHub uiManager) {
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

        // The dialog is created once and reused for later calls and for screenshot saves.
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
                // Chat type 2 selects the workgroup variant of the accept call. Any other result,
                // including an unknown message id, uses the plain call. The error text of the
                // lookup is discarded.
                boolean isFromChat = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer()) == 2 ? true : false;
                if (isFromChat) {
                    bRet = mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, services, mStrErr);
                } else {
                    bRet = mApp.getSurveyLogic().acceptShareCloud(shareId, services, mStrErr);
                }
                // A single service with an empty id or requestId makes the whole batch fail, even
                // if the accept call returned true.
                boolean emptyId = false;
                for (CloudService service : services) {
                    if (TextUtils.isEmpty(service.id)
                            || TextUtils.isEmpty(service.requestId)) {
                        emptyId = true;
                    }
                }
                if (bRet && services.size() != 0 && !emptyId) {
                    // cloudErr is a field, so it is cleared before each batch. It then collects
                    // the errors of every service in the batch.
                    cloudErr.setLength(0);
                    for (CloudService service : services) {
                        // Marks each accepted service as type 2 before storing it. addCloudOverlay
                        // draws type 2 as a polygon only.
                        service.type = 2;
                        service.state = 0;
                        service.isPreview = false;

                        if (!CloudDbManager.getInstance(mContext)
                                .addNewCloudToDb(service, mStrErr)) {
                            cloudErr.append("数据加载失败：").append(mStrErr);
                        } else {
                            if (mApp.getSurveyLogic().downloadCloudResult(
                                    service.id, service.url, mStrErr)) {
                                // The download is expected at CLOUD_TEMP_PATH/<id>.db, for example
                                // ".../abc.db" for id "abc".
                                if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH
                                        + File.separator + service.id + ".db")) {
                                    try {
                                        if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH
                                                + File.separator + service.id + ".db") == 0) {
                                            service.state = 3;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .updateCloudAnalyzeState(service, mStrErr)) {
                                                // A failed state update is only logged; the error
                                                // text is still added below.
                                                Log.e("haha", "run: " + mStrErr);
                                            }
                                            cloudErr.append("云查询分析失败：");
                                            // continue skips the import for this service only; the
                                            // remaining services are still processed.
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

                    // This first post always closes the dialog and shows every error collected for
                    // the batch.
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

                    // Reads cloudErr on the worker thread after the loop, so the follow-up step
                    // runs only when no service failed.
                    if (cloudErr.length() <= 0) {

                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgressDialog != null
                                        && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                // get(0) is safe because the branch requires a non-empty list.
                                // Only the first service's requestId is passed on.
                                afterAcceptShare(shareKey, services.get(0).requestId);
                            }

                        });

                    }

                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // The dialog is not null here, because it is created at the top of
                            // this method before the thread starts.
                            mProgressDialog.dismiss();

                            ToastUtil.showMsg(mContext, "接收分享失败："
                                    + mStrErr.toString());

                            // An error text that contains this phrase is handled as a cancelled
                            // share, not only as a failure.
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
        // Type 1 draws a point and a polygon, type 2 a polygon only, and any other type draws
        // nothing. Both branches pass the same first value to addPolygonOverlay and differ only in
        // the second.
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

        // GeoPoint takes microdegrees, latitude first. The cast truncates: 30.1234567 becomes
        // 30123456. Values up to 180 × 1E6 fit in an int.
        GeoPoint point = new GeoPoint((int) (service.centerLat * 1E6), (int) (service.centerLon * 1E6));

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        // With DPI scaling on, mPointSize is taken in density-independent units rather than raw
        // pixels.
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(mPointSize);
        // The point is built as WGS84 and then converted into the map's own projection. m_vdsPoint
        // must be set before this method is called.
        Marker marker = new Marker(mProj.fromWgs84(PubDef.GeoPointToMapPos84(point)),markerStyleBuilder.buildStyle());
        m_vdsPoint.add(marker);
        // Tags the marker with the service id under the key "cloud".
        marker.setMetaDataElement("cloud", new Variant(service.id));
    }

}
