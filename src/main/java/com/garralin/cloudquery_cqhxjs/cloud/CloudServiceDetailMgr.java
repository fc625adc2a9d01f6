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
import io.reactivex.i;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CloudServiceDetailMgr extends BaseLayout {

    private ViewGroup cloudServiceDetailLayout, titleView,tableView;

    private CloudService mBasicCloudService;
    private CloudServiceRoot mCloudServiceRoot;
    private CloudMod mCloudMod;

    //页面控件
    private View backView;
    //标题栏控件
    private ImageView iv_temporal_query, iv_high_query, iv_special_query, iv_cloud_type_open, iv_cloud_analyse;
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
    private MapPos mCenterPos;
    private float mZoomLevel;
    private final float mPointSize = 18.0F;
    private Projection mProj;
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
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

    private ListView lv_table_detail;
    private LinearLayout ll_cloud_detail_table_total;

    private com.wenld.multitypeadapter.a_2 adapter;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private ComonCloudDetailTableAdapter tableAdapter;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;

    private PopupWindow popupWindow, popupWindowRename, popupWindowChoose;

    public static final int ANALYZE_MODEL_JT_INDEX = 0;//行政监听通告
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX = 1;//行政专题图
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;//在线地图

    private static final int INIT_ANALYZETYPE_SELINDEX = 0;

    /**
     * -2 stays apart from the model indices 0 to 2 and from the -1 used by preAnalyzeModelIndex.
     */
    private static final int ANALYZE_MODEL_IMG_INDEX = -2;

    /**
     * Message codes for mHandler. They must stay distinct from each other.
     */
    private static final int Create_Success = 1;
    private static final int Create_Fail = 2;
    private static final int SERVER_GET_TEMPORAL = 3;
    private static final int REQUEST_ADV_CLOUD_NEW = 4;

    private int selAnalyzeTypeIndex;
    private int initAnalyzeModelIndex = ANALYZE_MODEL_JT_INDEX;//default
    /**
     * Starts equal to initAnalyzeModelIndex, so the first display uses the default model.
     */
    private int selAnalyzeModelIndex = initAnalyzeModelIndex;//当前显示的云结果模型
    /**
     * -1 means no model has been shown before.
     */
    private int preAnalyzeModelIndex = -1;
    private int selPicIndex = 0;
    private boolean hasLayerPic = false, hasImagePic = false;
    private List<byte[]> picBytes = new ArrayList<>();

    private boolean mCanAccept = false, mCanCancel = false;
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();

    private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;

    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;

    private PopupWindow popupShareWindow;
    private View shareView;
    private String mChatMsgId, mShareId;

    private NewCloudResultReceiver mNewCloudResultBroadcast;
    private HighQueryReceiver mNewVipCloudQueryBroadcastReceiver;

    private boolean mIsNeedVipQuery = true;
    private boolean mIsAnalyzeTypeChange = false;
    private boolean mHasNewVipQuery = false;
    private boolean mIsVipStateChange = false;

    private View bottom_oper_view;

    private Button btn_share_oper, btn_tochart;

    private ProgressDialog mProgressDialog;

    private ViewPager detailViewPager;

    private SegmentControl map_cloud_detail_segcontrol;

    private int mPrePhotoFrameHeight = 0;

    private static final int TAKE_MEDIO = 10003;

    private String mGalleryName;

    private PhotoView photoview_layer;
    private PhotoView photoview_image;

    public CloudServiceDetailMgr(Context context, ViewGroup group, ManagerHub uiMgr) {
        super(context, group, uiMgr);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = photo_frame.getHeight();
            Log.i("haha", "onGlobalLayout: " + height + ", " + mPrePhotoFrameHeight);
            // The layout listener runs on every layout pass, so it acts only while this layout is
            // visible and the frame height has really changed.
            if (isVisible()) {
                if (height != mPrePhotoFrameHeight) {
                    Log.i("haha", "height changed ");
                    // The new height is stored before setPhotoFrame runs, so a layout pass that
                    // setPhotoFrame triggers sees the same height and does not loop. Because the
                    // start value is 0, the first non-zero height always triggers it.
                    mPrePhotoFrameHeight = height;
                    setPhotoFrame();
                }
            }
        }

    };
    private boolean mIsShowSj;

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Create_Success and Create_Fail share the same cleanup: the segment control is shown
            // again, the timeout polling stops and the progress dialog closes.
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
                // m_bResult decides the branch. On success this layout is hidden before the
                // advanced query layout is shown with the remote and land temporal lists.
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
                    // This dialog cannot be cancelled by the user. It is dismissed on the main
                    // thread after 3500 ms.
                    final SuccessDialog successDialog = new SuccessDialog(mContext, "15");
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    i.b(3500, TimeUnit.MILLISECONDS)
                            .a(AndroidSchedulers.mainThread())
                            .b(new Consumer<Long>() {
                                public void dismissDelayed(Long aLong) {
                                    successDialog.dismiss();
                                }

                                @Override
                                public void accept(Long aLong) {
                                    dismissDelayed(aLong);
                                }
                            });
                    // For this message msg.obj must be a CloudService. Its state is reset to 0
                    // before it is saved.
                    CloudService tempCloudService = (CloudService) msg.obj;
                    tempCloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(tempCloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                    }
                    // The broadcast is sent even when the database write failed; that failure only
                    // shows a toast.
                    mContext.sendBroadcast(new Intent("vip.cloud.add"));
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "发送请求失败：" + strErr, 4000L);
                }
            }
        }

    };

    private CompositeDisposable compositeDisposable;

    /**
     * Error text is appended here and read when the messages are handled. Appending without
     * clearing adds new text after any earlier errors.
     */
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strHtml = new StringBuffer();

    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals = new ArrayList<>();

    private boolean mNeedAdvJbntbh = true;
    private int mNeedQueryTime = 0;
    private boolean m_bResult = false;
    //超过10秒仍未生成链接则按失败处理，否则每秒检查一次
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            // Fires a Create_Fail once more than 10000 ms have passed since startTime, so
            // startTime must be set before this is first posted. The Create_Success and
            // Create_Fail branches remove this runnable; nothing else ends the polling.
            if (System.currentTimeMillis() - startTime > 10000L) {
                strErr.append("连接超时，请重新生成！");
                mHandler.sendEmptyMessage(Create_Fail);
            } else {
                // Reposting itself makes the check run about once a second, so failure is reported
                // roughly 10 to 11 seconds after the start.
                mHandler.postDelayed(this, 1000L);
            }
        }
    };
    private StringBuffer cloudErr = new StringBuffer();
    private long startTime = 0;

    private class HighQueryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set first. If this layout is hidden, it stays true so the refresh can
            // happen later. If visible, the refresh runs now and the flag is cleared.
            mHasNewVipQuery = true;

            if (isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery = false;
            }

        }
    }

    private List<ArchiveTemplateBean> beanList = new ArrayList<>();
}
