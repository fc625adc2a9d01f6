/*
 * Runs the detail screen for one Mission record shown over the map: a sliding panel with
 * basic-info, survey and attachment tabs, plus three vector layers for the polygon, its label and
 * one rotated arrow per photo. The panel is filled from currentMission while user edits collect in
 * editMission. Save, clear and cloud-query work runs on worker threads and reports back through
 * the handler by message code (3, 4, 5). Photo, scan and video results arrive through
 * handleActivityResult, are re-encoded or encrypted, written to a copy table through
 * MissionDbManager and mirrored into per-kind lists and adapters. addLayout inflates the views and
 * registers four broadcast receivers; backBtnClick checks for unsaved changes before destroyLayout
 * removes views, layers and receivers, while hiddenLayout and showLayoutFromStack save and restore
 * map focus, zoom and panel state around other screens.
 */
package com.garralin.cloudquery_cqhxjs.wyjz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.PicViewActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.VideoViewActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.GridSpacingItemDecoration;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.camera.CameraActivity;
import com.garralin.cloudquery_cqhxjs.camera.TakePicActivity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.comparators.MissionMediaComparator;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_cqhxjs.popup.ShowTextDialog;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.util.AssetUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DencryptUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.EditTextUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.Md5Util;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GuideDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MediaTypeDef;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.PhotoTypeDef;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.media.MediaGridAdapter;
import com.garralin.cloudquery_cqhxjs.image.CheckCodes;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图斑详情
 */
public class MissionDetailMgr extends BaseLayout {

    /**
     * Tab shown when the header is built; initHeader resets currentTab to this value, so every
     * newly inflated content view opens on the basic-information tab.
     */
    private static final TabType DEFAULT_TAB = TabType.BASIC;
    //基本信息
    private View jbxxTopLayout;
    private ImageView jbxxTopIcon;
    private View jbxxTopDivider;
    private View jbxxDetailLayout;
    private TextView taskNameText;//任务名称
    private TextView tblxText;//图斑类型
    private TextView bzsmText;//备注说明
    private TextView bzsmLookText;
    private TextView bianhaoNameText;//图斑编号
    /**
     * Shows the short form of tbbh from MissionUtils.getShortTbbh for both own-created and
     * assigned missions; its text is never read back when saving.
     */
    private EditText bianhaoEdit;
    /**
     * fillMissionInfo hides this row and its divider in both branches, so the new-number field is
     * never visible even though it holds data.
     */
    private LinearLayout newBianhaoLayout;
    private View newBianhaoView;
    /**
     * For own-created missions fillMissionInfo loads the full tbbh here; saveMission and
     * saveMissionData read its trimmed text as the new number even while the row is hidden.
     */
    private EditText newBianhaoEdit;
    private View xzqdmLayout;
    private TextView xzqdmText;//行政区代码
    private View xzqdmDivider;
    private View xzqmcLayout;
    private TextView xzqmcText;//行政区名称
    private View xzqmcDivider;
    private TextView mianjiText;//图斑面积
    /**
     * Area editing is switched off: initInfoPanel hides this field and the modify label, so only
     * mianjiText shows tbmj.
     */
    private EditText mianjiEdit;
    private TextView mianjiModifyText;
    private TextView tzText;
    private TextView nyypdlText;
    private TextView sxText;
    private TextView xzbText;//中心坐标-x
    private TextView yzbText;//中心坐标-y
    // 辅助信息
    private View glxxTopLayout;
    private ImageView glxxTopIcon;
    private View glxxDetailLayout;
    private TextView villageCodeText;//村级行政区代码
    private TextView villageNameText;//村级行政区名称
    private TextView sfzyjbntText;
    private TextView sfbaText;
    private TextView gzqlxdmText;//工作区类型代码
    private TextView tbjtLoadText;
    /**
     * fillMissionInfo hides this icon on every fill.
     */
    private ImageView tbjtIcon;
    //调查
    private ViewGroup juzScrollView;
    private View wyjgLayout;//外业结果
    private View wyjgYesView;
    private View wyjgNoView;
    private View wyjgDivider;
    /**
     * wylx is mandatory in validateMission; together with wyjl it is the only text copied into
     * editMission by hasUnsavedChanges before comparing.
     */
    private EditText wylxEdit;//外业类型
    private EditText wyjlEdit;//外业结论
    private View dcjzTopLayout;
    private ImageView dcjzTopIcon;
    private View dcjzDetailLayout;
    /**
     * The selection of this yes/no pair mirrors mission.tbyzx; both click handlers are empty, so
     * the pair is display-only.
     */
    private LinearLayout dlyxzYesLayout;
    private LinearLayout dlyzxNoLayout;
    private LinearLayout sfjzYesLayout;
    private LinearLayout sfjzNoLayout;
    private View sfjzLayout;
    private View sfjzDivider;
    private LinearLayout gdlxYesLayout;
    private LinearLayout gdlxNoLayout;
    private TextView wyrddlText;//外业认定地类
    private EditText jzsmEdit;
    private TextView wjzlxText;
    private View wjzlxLayout;
    private View wjzlxDivider;
    private EditText wybzEdit;
    private View wybzLayout;
    private View wybzDivider;
    private TextView dcbzText;//调查备注
    private EditText qsdwmcEdit;//权属单位名称
    private TextView qsxzText;//权属性质
    private TextView tbbjText;
    private TextView tbbjDrawText;
    private ImageView gdxxTopIcon;
    private View gdxxDetailLayout;
    private TextView gdxhbzText;
    private ImageView othersTopIcon;
    private View othersDetailLayout;
    private TextView czcbzText;
    /**
     * A TextWatcher added in initJuzPanel trims input to at most one digit after the decimal
     * point.
     */
    private EditText xxtbkdEdit;//线性图斑宽度
    //附件
    private ViewGroup attachScrollView;
    /**
     * The three attachment sub-tabs; setMediaTabSelected selects and disables the active one so
     * tapping it again does nothing.
     */
    private RelativeLayout picTabLayout;
    private RelativeLayout scanTabLayout;
    private RelativeLayout videoTabLayout;
    //照片
    private View photoContentView;
    /**
     * Filled with fixed hint texts in initAttachPanel; the numbers in those hints match the slot
     * caps that addMediaToList passes for each photo subtype.
     */
    private TextView farCountText;
    private TextView nearCountText;
    private TextView featureCountText;
    private RecyclerView farRecycler;
    private RecyclerView nearRecycler;
    private RecyclerView featureRecycler;
    //扫描件
    private View scanContentView;
    private RecyclerView scanRecycler;
    //视频
    private View videoContentView;
    private RecyclerView videoRecycler;
    //照片列表
    private List<MissionMedia> farList = new ArrayList<>();
    private List<MissionMedia> nearList = new ArrayList<>();
    private List<MissionMedia> featureList = new ArrayList<>();
    private List<MissionMedia> scanList = new ArrayList<>(); //扫描件列表
    private List<MissionMedia> videoList = new ArrayList<>();//视频列表
    //地图图层
    public VectorLayer polygonLayer;//面图斑
    public VectorLayer textLayer;//图斑编号
    public VectorLayer markerLayer;//照片标记
    private ViewGroup contentView;
    private ImageView backIcon;
    private TextView gpsStatusText;
    private ImageView gpsStatusIcon;
    private ScrollLayout scrollLayout;
    private ViewGroup widgetsLayout;
    private View focusView;
    private View locateView;
    private ImageView cloudIcon;
    private ImageView pullIcon;
    private ViewGroup headerInfoView;
    private ViewGroup headerJuzhengView;
    private ViewGroup headerAttachView;
    private ViewGroup llInfoDel;//删除图斑
    private ViewGroup llInfoGuide;//导航
    private ViewGroup llInfoClean;//清除
    private ViewGroup llInfoKeep;//保存
    private ViewGroup infoScrollView;//基本信息
    /**
     * Passed to every MarkerStyleBuilder here together with setScaleWithDPI(true), so the arrow
     * size is in density-independent units.
     */
    private float markerSize = 18;//照片标记大小
    /**
     * Saved in hiddenLayout and re-applied by setScrollStatus in showLayoutFromStack, so returning
     * from a picker or cloud detail screen restores the panel position.
     */
    private ScrollLayout.Status panelStatus;//隐藏时保存的浮层状态
    /**
     * Rebuilt in refreshAttachLists from the far, near and feature lists only; scans and videos
     * never get map markers.
     */
    private List<MissionMedia> allMedia = new ArrayList<>();//所有照片列表，用于添加到地图
    /**
     * Together with savedZoom, captured in hiddenLayout and restored in showLayoutFromStack only
     * when non-null, i.e. after the screen was hidden at least once.
     */
    private MapPos focusPos;//隐藏时保存的地图中心点
    /**
     * Reset from defaultMaxOffset on every addLayout; used as the panel's open offset, for the
     * widget margin, and as the bottom screen margin when fitting the map so content lands above
     * the opened panel.
     */
    private int maxOffset;//最大偏移量
    /**
     * Reset from defaultExitOffset on every addLayout; the panel offset in its EXIT state and the
     * basis of the widget margin in that state.
     */
    private int exitOffset;//浮层关闭状态偏移量
    private float savedZoom;//隐藏时保存的地图缩放值
    private Projection projection = null;//地图投影方式
    private LocalVectorDataSource polygonSource = null;
    private LocalVectorDataSource textSource = null;
    private LocalVectorDataSource markerSource = null;
    /**
     * setCurrentTab compares against this value and skips the view switch when the requested tab
     * is already current.
     */
    private TabType currentTab = DEFAULT_TAB;//当前高亮的头，用于切换头部标签
    //图斑详情
    private Mission currentMission = null;//内存中图斑对象，所有值从该对象中取
    /**
     * Radio handlers and applyPickerResult write into it directly, while saveMission copies the
     * text fields in just before validating. confirmExit sets it to null and confirmClearMission
     * replaces it with a fresh Mission before the clear thread starts.
     */
    private Mission editMission = null;//存放编辑数据，用于保存时的数据来源(注意：currentMission不要随便改)
    //照片
    private int currentMediaType = 1;//当前附件类型
    /**
     * The one item flagged isSel in lists and on the map; each result handler calls
     * deselectCurrentMedia before pointing this field at the new item, so the old highlight and
     * arrow revert first.
     */
    private MissionMedia selectedMedia = null;//当前选中的图片、视频
    /**
     * Set by openPhotoViewer and openVideo to the item that was opened; when the viewer returns
     * without deletion it becomes the selected item.
     */
    private MissionMedia clickedMedia = null;//当前点击的图片、视频
    private GpsStatusReceiver gpsStatusReceiver;//GPS信号改变的广播接收器
    private CloudResultReceiver cloudResultReceiver;
    private TaskDelReceiver taskDelReceiver;
    private MissionSourceDelReceiver missionSourceDelReceiver;
    private ShowTextDialog missionNoteDialog;//备注说明全部展示弹窗
    private PolygonFillStyle fillStyle;//样式
    private LocationOverlay locationOverlay;//定位图层
    private int mapTypeValue;//地图类型
    private String offlineMapPath;//离线地图路径
    private ProgressDialog progressDialog;
    private MediaGridAdapter farAdapter;
    private MediaGridAdapter nearAdapter;
    private MediaGridAdapter featureAdapter;
    private MediaGridAdapter scanAdapter;
    private MediaGridAdapter videoAdapter;
    /**
     * Set after a successful deleteMission so backBtnClick exits without the unsaved-changes
     * check; destroyLayout resets it.
     */
    private boolean missionDeleted = false;//true 已删除新增图斑
    /**
     * Set by every attachment result handler and by deletion from a viewer. While true,
     * saveMission skips the unchanged-survey check and hasUnsavedChanges reports true; cleared
     * after a successful save, after a successful clear, or on a confirmed exit.
     */
    private boolean dataChanged = false;//true 图斑附件已变更
    /**
     * Recomputed by comparing editMission with currentMission in saveMission and
     * hasUnsavedChanges; refreshAttachLists also sets it when the stored media-change type is -2.
     */
    private boolean jzinfoChanged = false;//true 图斑的外业类型、外业结果等属性变更
    /**
     * Set by clearMissionJz when the mission was in state 1, which it resets to 0; the
     * clear-complete handler repaints the polygon and resets the flag.
     */
    private boolean pendingStyleRefresh = false;//清除后是否更新样式
    /**
     * Passed unchanged to every land-type picker call in the show*Picker methods.
     */
    private String pathSeparator = "/";
    /**
     * Empty until checkCertificate succeeds, then holds the key that CheckCodes.verifyCheckCode
     * wrote; launchTakePic re-verifies only while it is empty, and photo check codes are built
     * from it.
     */
    private StringBuffer keyBuffer = new StringBuffer();
    /**
     * 广播标志
     */
    private boolean sourceMissionDeleted = false;//true 本图斑数据被删除
    /**
     * Set by TaskDelReceiver when the mission's task code is deleted while the screen is hidden;
     * handled in showLayoutFromStack like sourceMissionDeleted.
     */
    private boolean taskDeleted = false;//true 图斑所属任务被删除
    /**
     * 云查询
     */
    private boolean cloudResultReady = false;//true 本次云查询结果有效，回到栈顶视图
    /**
     * Set only in confirmExit right before backBtnClick, which clears it on the exit path, so it
     * affects exactly one exit.
     */
    private boolean skipSaveCheck = false;//true 已确认不保存退出，跳过未保存检查
    /**
     * 操作反馈信息
     */
    private boolean operationSucceeded = true;
    /**
     * Shared out-parameter for error text: DB, network and check-code calls append to it, and its
     * contents are shown in toasts and written to the error log.
     */
    private StringBuffer errorMsg = new StringBuffer();

    /**
     * Set by GpsStatusReceiver when a GPS broadcast arrives while the screen is hidden;
     * showLayoutFromStack then refreshes the satellite indicator and clears it.
     */
    private boolean gpsRefreshPending = false;

    /**
     * Only onScrollFinished does work: it swaps the pull icon and moves the map widget group to
     * sit above the panel at its new resting position.
     */
    private ScrollLayout.OnScrollChangedListener scrollListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollProgressChanged(float progress) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // OPENED and EXIT show the up arrow and CLOSED the down arrow, matching what a tap on
            // the pull icon in initHeader will do next.
            switch (currentStatus) {
                case OPENED:
                    pullIcon.setImageResource(R.drawable.pull_up);
                    break;
                case CLOSED:
                    pullIcon.setImageResource(R.drawable.pull_down);
                    break;
                case EXIT:
                    pullIcon.setImageResource(R.drawable.pull_up);
                    break;
                default:
                    break;
            }
            // updateWidgetsMargin changes the margin only for OPENED and EXIT, so after CLOSED the
            // widgets keep the margin from the previous state.
            updateWidgetsMargin(currentStatus);
            Log.i("MissionDetailMgr", "onScrollFinished: " + currentStatus.name());
        }
    };

    /**
     * Built with the no-argument Handler constructor during field initialisation, so messages run
     * on the looper of the thread that constructs this manager. Codes: 3 save finished, 4 clear
     * finished, 5 cloud request finished with the CloudService in msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:  //保存
                    progressDialog.dismiss();
                    // On success both change flags reset, so a following back press passes
                    // hasUnsavedChanges unless new edits are made.
                    if (operationSucceeded) {
                        dataChanged = false;
                        jzinfoChanged = false;
                        // saveMissionData forces editMission.state to 1, so a mission in any other
                        // state gets its new state and a repaint of the polygon colours here.
                        if (currentMission.state != editMission.state) {
                            currentMission.state = editMission.state;
                            refreshMissionStyle();
                        }
                        editMission.isApply = false;
                        // Copies the saved survey fields into currentMission so it becomes the new
                        // baseline for later comparisons; editMission keeps its values for further
                        // editing.
                        currentMission.getJzinfoFromAnother(editMission);
                        ToastUtil.showMsg(mContext, "保存成功！");
                    } else {
                        ToastUtil.showMsg(mContext, "保存失败：" + errorMsg);
                        LogWriter.writeErrorLog(mContext, "保存失败：" + errorMsg);
                    }
                    break;
                case 4:  //清除界址
                    progressDialog.dismiss();
                    // clearMissionJz already reset currentMission's survey fields in place on the
                    // worker thread; copying them into editMission keeps the edit copy equal to
                    // the cleared baseline.
                    if (operationSucceeded) {
                        dataChanged = false;
                        editMission.getJzinfoFromAnother(currentMission);
                        ToastUtil.showMsg(mContext, "清除成功！");
                        // Redraws both tabs from the cleared record and reloads the attachment
                        // lists from the database, which clearMissionMedia has emptied;
                        // refreshAttachLists also re-adds photo markers and notifies adapters.
                        fillMissionInfo(currentMission);
                        fillMissionDetail(currentMission);
                        refreshAttachLists(currentMission);
                        if (pendingStyleRefresh) {
                            refreshMissionStyle();
                            pendingStyleRefresh = false;
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "清除失败！");
                        LogWriter.writeErrorLog(mContext, "清除失败：" + errorMsg);
                    }
                    break;
                case 5://发起云查询
                    progressDialog.dismiss();
                    if (operationSucceeded) {
                        // The success dialog cannot be cancelled by the user; the Rx timer
                        // dismisses it on the main thread after 3000 ms.
                        final SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();

                        Observable.timer(3000L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        successDialog.dismiss();
                                    }
                                });

                        final CloudService cloudService = (CloudService) msg.obj;
                        // State 0 is the querying state per setCloudIcon, so the record stored
                        // below and the icon both start out as in progress.
                        cloudService.state = 0; //云查询中
                        // 添加到云查询数据库
                        if (CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, errorMsg)) {
                        } else {
                            ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + errorMsg);
                        }
                        // The service is attached and the icon set even when the local database
                        // write above failed; the CloudResultReceiver matches later broadcasts
                        // against this service's id.
                        currentMission.cloudService = cloudService;
                        setCloudIcon(currentMission.cloudService.state);
                    } else {
                        // The progress dialog was already dismissed at the start of this case; the
                        // failure toast includes whatever the request appended to errorMsg.
                        progressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "云查询请求失败：" + errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Compared with currentMission.state in destroyLayout; any difference triggers the
     * mission.state.change broadcast carrying task and area codes.
     */
    private int initialState;
    /**
     * Cached at construction and copied into maxOffset and exitOffset on every addLayout.
     */
    private int defaultMaxOffset;
    private int defaultExitOffset;

    public MissionDetailMgr(Context context, ViewGroup container, ManagerHub hub) {
        super(context, container, hub);
        projection = ((MainActivity) context).getBaseProjection2();
        // 45% of the real screen height plus 45 dp; e.g. a 2000 px screen at density 3 gives 900 +
        // 135 = 1035 px.
        defaultMaxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.45) + DensityUtil.dip2px(mContext, 45f);
        // 48 dp plus 45 dp, i.e. 93 dp; at density 3 about 144 + 135 = 279 px.
        defaultExitOffset = DensityUtil.dip2px(mContext, 48f) + DensityUtil.dip2px(mContext, 45f);
        Log.i("MissionDetailMgr", "MissionDetailMgr: " + defaultMaxOffset);
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0);
    }

    /**
     * Shows a confirmation dialog; only the positive button deletes, and the dialog is dismissed
     * after deleteMission has run.
     */
    private void confirmDeleteMission() {
        final MessageDialog2 messageDialog = new MessageDialog2(mContext, null, "确定删除新增图斑？", 1);
        messageDialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                deleteMission();
                messageDialog.dismiss();
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
        messageDialog.setSize(0.85d, 0.22d);
    }

    /**
     * Deletes an own-created mission. The server-side cloud record is removed on a background
     * thread whose failure is only logged. Locally the basic row must be deleted before media rows
     * are tried; on success markers, lists, polygon and label overlays and the local cloud record
     * go away, a mission.del broadcast carries task and area codes, and the screen exits.
     */
    private void deleteMission() {
        // 后台删除云查询
        if (currentMission.cloudService != null && !TextUtils.isEmpty(currentMission.cloudService.id)) {
            // Runs independently of the local deletion below; a server failure is only logged and
            // never stops the local delete.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer delErrorMsg = new StringBuffer();
                    if (!mApp.getSurveyLogic().delCloudServiceFromServer(currentMission.cloudService.id, delErrorMsg)) {
                        Log.e("MissionDetailMgr", "删除图斑的云查询失败: " + delErrorMsg);
                    }
                }
            });
        }
        // The && chain stops at the first failure, so media rows are not touched when deleting the
        // basic row fails, and the error toast shows what errorMsg collected.
        if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).deleteMissionBasic(currentMission.id, errorMsg) &&
                MissionDbManager.getInstance(mContext).deleteMissionMedias(currentMission.id, errorMsg)) {

            // clearMissionMedia removes photo markers while the lists still hold them, deletes
            // media and copy rows plus matching video files, and empties all five lists.
            clearMissionMedia(currentMission);
            //从地图中移除 图斑
            if (currentMission.polygonOverlay != null) {
                // Overlays are removed from their data sources and the references nulled so
                // nothing later restyles or re-adds them.
                polygonSource.remove(currentMission.polygonOverlay);
                currentMission.polygonOverlay = null;
            }
            //从地图中移除 文字
            if (currentMission.textOverlay != null) {
                textSource.remove(currentMission.textOverlay);
                currentMission.textOverlay = null;
            }
            //删除云查询
            if (currentMission.cloudService != null) {
                // A missing CloudDbManager instance or a failed delete is logged only; the
                // deletion still counts as successful.
                if (CloudDbManager.getInstance(mContext) == null || !CloudDbManager.getInstance(mContext).delCloudServiceByMissionIdFromDb(currentMission.id, errorMsg)) {
                    Log.e("MissionDetailMgr", "delMission: " + errorMsg);
                }
            }

            ToastUtil.showMsg(mContext, "删除成功！");

            // 发送广播 通知Mission删除了
            Intent intent = new Intent("mission.del");
            // Receivers of mission.del get the task code and area code to know which list to
            // refresh.
            intent.putExtra("taskcode", currentMission.taskCode);
            intent.putExtra("areacode", currentMission.xzqdm);
            mContext.sendBroadcast(intent);
            // missionDeleted must be set before backBtnClick so the exit path skips
            // hasUnsavedChanges, which would otherwise block an own-created mission still in state
            // 0.
            missionDeleted = true;
            backBtnClick();
        } else {
            ToastUtil.showMsg(mContext, "删除失败！" + errorMsg.toString());
            LogWriter.writeErrorLog(mContext, "删除新增图斑失败: " + errorMsg);
        }
    }

    /**
     * Copies the editable texts into editMission, stops early when a surveyed record has neither
     * attachment nor survey changes, validates, then on a worker thread promotes copy media to the
     * media table and writes the survey data, reporting through handler code 3.
     */
    private void saveMission() {
        //更新界址对象
        editMission.wylx = wylxEdit.getText().toString().trim();
        // Only these six text fields and, for own-created missions, the number are read here;
        // radio and picker choices are already in editMission.
        editMission.wyjl = wyjlEdit.getText().toString().trim();
        editMission.jzsm = jzsmEdit.getText().toString().trim();
        editMission.wybz = wybzEdit.getText().toString().trim();
        editMission.bghqsdwmc = qsdwmcEdit.getText().toString().trim();
        editMission.xxtbkd = xxtbkdEdit.getText().toString().trim();
        // For own-created missions the hidden new-number field supplies tbbh.
        if (currentMission.isMyCreate) {
            editMission.tbbh = newBianhaoEdit.getText().toString().trim(); //新增图斑
        }
        //检查 只修改了界址时
        if (currentMission.state == 1 && !dataChanged) { //调查后
            // contrastJzinfoWithAnother returns true when the two records match, so an unchanged
            // record gives jzinfoChanged false and the early return below.
            jzinfoChanged = currentMission.contrastJzinfoWithAnother(editMission) ? false : true;
            if (!jzinfoChanged) {
                ToastUtil.showMsg(mContext, "举证信息未更改，无需保存！");
                return;
            }
        }
        // Validation failures show their own toast and leave the progress dialog closed.
        if (validateMission(editMission)) {
            progressDialog.setTitle("保存中");
            progressDialog.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // Media promotion runs first; if it fails, the && below skips saveMissionData,
                    // so the survey fields are not written without their media.
                    operationSucceeded = (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).saveMediaFromCopyToMedia(currentMission.id, currentMission.tbbh, currentMission.xzqdm, errorMsg) ? true : false);
                    operationSucceeded = (operationSucceeded && saveMissionData());
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Prepares editMission as the row to save: forces state 1 and copies id, isMyTask and taskCode
     * so the write targets the same record and the handler can compare states afterwards. Only the
     * saveMissionJz result decides the return value.
     */
    private boolean saveMissionData() {
        editMission.state = 1;
        editMission.id = currentMission.id; //保存后需要 更新原对象
        editMission.isMyTask = currentMission.isMyTask;
        editMission.taskCode = currentMission.taskCode;
        // Own-created missions always store wyjg 0 and get their number updated from the hidden
        // new-number field before the survey write.
        if (currentMission.isMyCreate) {
            editMission.wyjg = 0; //新增图斑 外业结果默认为：不可用
            MissionDbManager.getInstance(mContext).updateMissionTbbh(newBianhaoEdit.getText().toString().trim(), editMission.id, errorMsg);
        }
        return (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).saveMissionJz(editMission, errorMsg)) ? true : false;
    }

    /**
     * Only media type 1 is checked, across subtypes far (1), near (2) and feature (3); the first
     * subtype that fails shows its own toast and stops the loop, so at most one toast appears.
     * Types 2 and 3 pass through without any check.
     */
    private boolean checkAllMediaCounts() {
        boolean result = true;
        //检查照片数量
        for (int type = 1; type <= 3; type++) {
            // Scans and videos have no minimum count, so only the photo type enters the subtype
            // loop.
            if (type == 1) {
                //检查三个子类型：远景、近景、特征
                for (int subType = 1; subType <= 3; subType++) {
                    // E.g. far has one live photo but near has none: subtype 1 passes, subtype 2
                    // fails with the near-photo toast, and feature is never checked.
                    if (!checkMediaCount(type, subType)) {
                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Confirms leaving without saving. The positive button drops both change flags and the edit
     * copy, then sets skipSaveCheck so the following backBtnClick exits without asking again.
     */
    private void confirmExit() {
        final MessageDialog2 messageDialog = new MessageDialog2(mContext, null, "该图斑信息未保存，是否退出？", 1);
        messageDialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                messageDialog.dismiss();
                dataChanged = false;
                jzinfoChanged = false;
                editMission = null;
                skipSaveCheck = true;
                backBtnClick();
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
        messageDialog.setSize(0.85d, 0.22d);
    }

    /**
     * Rebuilds the polygon style from the current state: fill colour from state and fillStyle,
     * 2-px outline coloured by state. The overlay is updated only when it exists, while the tiny
     * 0.000001-unit pan over 0.1 s is issued either way.
     */
    private void refreshMissionStyle() {
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        polygonStyleBuilder.setColor(MissionUtils.toFillColor(currentMission.state, fillStyle));
        lineStyleBuilder.setColor(MissionUtils.toColor(currentMission.state));
        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
        if (currentMission.polygonOverlay != null) {
            currentMission.polygonOverlay.setStyle(polygonStyleBuilder.buildStyle());
            // notifyElementChanged tells the data source the element's style changed so the layer
            // picks up the new style.
            polygonSource.notifyElementChanged(currentMission.polygonOverlay);
        }
        ((MainActivity) mContext).getMapView().pan(new MapVec(0.000001d, 0.000001d), 0.1f);
    }

    /**
     * Reports whether leaving would lose edits. An own-created mission still in state 0 always
     * reports true, which backBtnClick turns into the save-or-delete toast. Otherwise attachment
     * changes win; failing that, wylx and wyjl are copied in from their fields and editMission is
     * compared with currentMission.
     */
    private boolean hasUnsavedChanges() {
        boolean result = true;
        // E.g. isMyCreate true and state 0 makes this condition false, so result stays true
        // without any comparison.
        if (!currentMission.isMyCreate || currentMission.state != 0) {
            if (dataChanged) {
                result = dataChanged;
            } else {
                if (currentMission != null && editMission != null) {
                    editMission.wylx = wylxEdit.getText().toString().trim();
                    editMission.wyjl = wyjlEdit.getText().toString().trim();
                    // A match from contrastJzinfoWithAnother means no change, hence the inverted
                    // assignment.
                    jzinfoChanged = currentMission.contrastJzinfoWithAnother(editMission) ? false : true;
                }
                result = jzinfoChanged;
            }
        }
        return result;
    }

    /**
     * Each receiver is unregistered only when non-null and then nulled, so repeated calls do
     * nothing extra.
     */
    private void unregisterReceivers() {
        // 注销新增图斑删除广播
        if (missionSourceDelReceiver != null) {
            mContext.unregisterReceiver(missionSourceDelReceiver);
            missionSourceDelReceiver = null;
        }
        // 注销任务删除广播
        if (taskDelReceiver != null) {
            mContext.unregisterReceiver(taskDelReceiver);
            taskDelReceiver = null;
        }
        // 注销云查询广播
        if (cloudResultReceiver != null) {
            mContext.unregisterReceiver(cloudResultReceiver);
            cloudResultReceiver = null;
        }
        // 注销GPS信号广播
        if (gpsStatusReceiver != null) {
            mContext.unregisterReceiver(gpsStatusReceiver);
            gpsStatusReceiver = null;
        }
    }

    /**
     * Registers four receivers for the actions source.mission.del, source.task.del,
     * new.cloud.result and gps.count; addLayout calls this once per newly inflated content view
     * and destroyLayout unregisters them.
     */
    private void registerReceivers() {
        // 处理编辑时的图斑被删除行为
        missionSourceDelReceiver = new MissionSourceDelReceiver();
        mContext.registerReceiver(missionSourceDelReceiver, new IntentFilter("source.mission.del"));
        // 处理编辑时的图斑所属任务被删除行为
        taskDelReceiver = new TaskDelReceiver();
        mContext.registerReceiver(taskDelReceiver, new IntentFilter("source.task.del"));
        // 处理云查询结果行为
        cloudResultReceiver = new CloudResultReceiver();
        mContext.registerReceiver(cloudResultReceiver, new IntentFilter("new.cloud.result"));
        // 处理GPS信号改变行为
        gpsStatusReceiver = new GpsStatusReceiver();
        mContext.registerReceiver(gpsStatusReceiver, new IntentFilter("gps.count"));
    }

    /**
     * Makes one of the three attachment panes visible and marks its sub-tab; hidden panes become
     * INVISIBLE rather than GONE, so they keep their layout space. Values other than 1, 2 or 3
     * change nothing.
     */
    private void showMediaContent(int type) {
        if (type == 1) {
            setMediaTabSelected(picTabLayout);
            photoContentView.setVisibility(View.VISIBLE);
            scanContentView.setVisibility(View.INVISIBLE);
            videoContentView.setVisibility(View.INVISIBLE);
        } else if (type == 2) {
            setMediaTabSelected(scanTabLayout);
            scanContentView.setVisibility(View.VISIBLE);
            photoContentView.setVisibility(View.INVISIBLE);
            videoContentView.setVisibility(View.INVISIBLE);
        } else if (type == 3) {
            setMediaTabSelected(videoTabLayout);
            videoContentView.setVisibility(View.VISIBLE);
            photoContentView.setVisibility(View.INVISIBLE);
            scanContentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes by object (List.remove uses equals) and then refreshes the whole adapter, since
     * removal shifts positions after the removed item.
     */
    private void removeMediaFromList(int type, int subType, MissionMedia del) {
        if (type == 1) {
            if (subType == 1) {
                farList.remove(del);
                farAdapter.notifyDataSetChanged();
            } else if (subType == 2) {
                nearList.remove(del);
                nearAdapter.notifyDataSetChanged();
            } else if (subType == 3) {
                featureList.remove(del);
                featureAdapter.notifyDataSetChanged();
            }
        } else if (type == 2) {
            scanList.remove(del);
            scanAdapter.notifyDataSetChanged();
        } else if (type == 3) {
            videoList.remove(del);
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a TakePicActivity result (request 21) for a photo or scan. The captured file is
     * decoded twice, at full size and at inSampleSize 2, both are re-encoded as JPEG quality 100,
     * and the file is deleted. The matching slot in the target list is then updated or a new item
     * is added, with a check code for photos, a copy-table save and a media-change flag in the
     * database.
     */
    private void handlePicResult(Intent data) {
        dataChanged = true;
        int type = data.getIntExtra("media_type", -1);
        int pityp = data.getIntExtra("pic_type", -1);
        int index = data.getIntExtra("pic_index", -1);
        String filesToUpload = data.getStringExtra("pic_path");
        String time = data.getStringExtra("pic_time");
        double lon = data.getDoubleExtra("pic_lon", -1);
        double lat = data.getDoubleExtra("pic_lat", -1);
        // Only photos (type 1) read the azimuth extra; other types keep -1 and never use it.
        double angle = -1d;
        if (type == 1) {
            angle = data.getDoubleExtra("pic_azimuth", -1);
        }

        // The capture activity reports a path; when no file is there, nothing else is changed
        // apart from dataChanged, which was already set.
        File txtFile = new File(filesToUpload);
        if (!txtFile.exists()) {
            LogWriter.writeErrorLog(mContext, "echoDetailAttachPic 拍照图片不存在");
            ToastUtil.showMsg(mContext, "抱歉，图片保存失败，请重新拍照！");
            return;
        }

        Bitmap bmpUpload = null;
        Bitmap bmpMini = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        byte[] module = null;
        byte[] miniModule = null;
        opts.inSampleSize = 1;

        // 根据图片的filepath获取到一个Bitmap对象
        try {
            // Error is caught as well as Exception, so failures such as running out of memory
            // while decoding end in a toast and log entry instead of a crash.
            bmpUpload = BitmapFactory.decodeFile(filesToUpload, opts);
        } catch (Error ex) {
            LogWriter.writeErrorLog(mContext, "echoDetailAttachPic decodeFile失败：" + ex.toString());
            ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！" + ex.toString());
            return;
        } catch (Exception ex) {
            LogWriter.writeErrorLog(mContext, "echoDetailAttachPic decodeFile失败：" + ex.toString());
            ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！" + ex.toString());
            return;
        }

        ByteArrayOutputStream uploadOutputStream = new ByteArrayOutputStream();
        if (bmpUpload != null) {
            bmpUpload.compress(Bitmap.CompressFormat.JPEG, 100, uploadOutputStream);
            // The sample size changes only after the full-size decode, so the second decode yields
            // a half-width, half-height bitmap, e.g. 4000x3000 becomes 2000x1500.
            opts.inSampleSize = 2;
        } else {
            LogWriter.writeErrorLog(mContext, "echoDetailAttachPic bmpUpload is null");
            ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！");
            return;
        }

        // Decodes the same file again, this time for the smaller display copy.
        try {
            bmpMini = BitmapFactory.decodeFile(filesToUpload, opts);
        } catch (Error ex) {
            LogWriter.writeErrorLog(mContext, "echoDetailAttachPic thumb decodeFile失败：" + ex.toString());
            ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！" + ex.toString());
            return;
        } catch (Exception ex) {
            LogWriter.writeErrorLog(mContext, "echoDetailAttachPic thumb decodeFile失败：" + ex.toString());
            ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！" + ex.toString());
            return;
        }

        ByteArrayOutputStream miniByteArrayOutputStream = new ByteArrayOutputStream();
        if (bmpMini != null) {
            bmpMini.compress(Bitmap.CompressFormat.JPEG, 100, miniByteArrayOutputStream);
        } else {
            LogWriter.writeErrorLog(mContext, "echoDetailAttachPic thumbBitmap is null");
            ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！");
            return;
        }

        //经过上面的处理，bmpUpload是将要上传的图片，bmpMini是用于显示的图片
        if (bmpUpload == null || bmpMini == null) {
            // Both bitmaps were already checked above; this repeats the guard before the file is
            // deleted.
            ToastUtil.showMsg(mContext, "抱歉，图片处理失败，请重新拍照！");
            return;
        }

        // From here on the image exists only in the two byte arrays, so every later failure loses
        // the capture.
        FileUtil.deleteFile(filesToUpload);

        module = uploadOutputStream.toByteArray();
        miniModule = miniByteArrayOutputStream.toByteArray();

        bmpUpload.recycle();
        bmpMini.recycle();

        // Photos pick the far, near or feature list by pic_type; scans use scanList. medias is set
        // only for these combinations.
        List<MissionMedia> medias = null;
        if (type == 1) {
            if (pityp == 1) {
                medias = farList;
            } else if (pityp == 2) {
                medias = nearList;
            } else if (pityp == 3) {
                medias = featureList;
            }
        } else if (type == 2) {
            medias = scanList;
        }

        boolean updated = false;
        // A slot matches on type, subtype and index; the first match is updated in place and the
        // loop stops at the break below.
        for (MissionMedia media : medias) {
            if (media.type == type && media.subType == pityp && media.index == index) {
                updated = true;
                media.pos.dLat = lat;
                media.pos.dLon = lon;
                media.data = module;
                media.dataMini = miniModule;
                media.updateTime = time;
                if (media.type == 1) {
                    media.angle = (float) angle;
                }
                if (TextUtils.isEmpty(media.id)) {//原来没数据
                    // operateState 1 when the item has no id yet, 2 when it already has one; e.g.
                    // re-taking a photo loaded from the database gives state 2, while replacing
                    // one captured this session stays 1.
                    media.operateState = 1;
                } else {
                    media.operateState = 2;
                }
                media.isSel = true;
                // The previous selection is cleared before this item becomes selectedMedia, so its
                // list cell and map arrow revert to normal.
                deselectCurrentMedia();
                selectedMedia = media;
                notifyMediaItemChanged(type, pityp, media);
                //添加图片标记到地图
                if (media.type == 1) {
                    // The map arrow uses the selected bitmap because isSel was just set to true.
                    MarkerStyleBuilder builder = new MarkerStyleBuilder();
                    if (media.isSel) {
                        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel));
                    } else {
                        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
                    }
                    builder.setScaleWithDPI(true);
                    builder.setSize(markerSize);
                    // The old marker is dropped and a new one built at the new capture position,
                    // since a re-take can move the photo.
                    if (media.markerOverlay != null) {
                        markerSource.remove(media.markerOverlay);
                        media.markerOverlay = null;
                    }
                    if (media.markerOverlay == null) {
                        media.markerOverlay = new Marker(projection.fromWgs84(new MapPos(media.pos.dLon, media.pos.dLat)), builder.buildStyle());
                    }
                    // Rotation is (360 - angle) % 360; e.g. an azimuth of 30 gives 330, 0 gives 0,
                    // and the -1 default gives 361 % 360 = 1.
                    media.markerOverlay.setRotation(((Float) (360 - media.angle)).floatValue() % 360); //设置旋转角度
                    markerSource.add(media.markerOverlay);
                }
                //保存图片
                StringBuffer checkCode = new StringBuffer();
                // For photos a JSON payload with longitude and latitude to 6 decimals, azimuth to
                // 2 decimals, user name and capture time is built; CheckCodes.buildCheckCode
                // combines it with keyBuffer, the device id and the image bytes to fill checkCode.
                if (media.type == 1) {
                    JSONObject js = new JSONObject();
                    try {
                        js.put("longitude", String.format("%.6f", media.pos.dLon));
                        js.put("latitude", String.format("%.6f", media.pos.dLat));
                        js.put("azimuth", String.format("%.2f", media.angle));
                        js.put("username", mApp.getUserName());
                        js.put("datetime", time);
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A failed check code returns after the in-memory item and marker were already
                    // updated, but before the copy-table save.
                    boolean res = CheckCodes.buildCheckCode(keyBuffer.toString(), mApp.getDevcieId(), media.data, js, checkCode, errorMsg);
                    if (!res) {
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Writes the item to the copy table with a key derived by PubDef.getMD5 from
                // Common.getKey() and the check code; scans pass an empty check code because the
                // photo branch above was skipped.
                if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).saveMissionMediaToCopy(media, PubDef.getMD5(Common.getKey()), checkCode, errorMsg)) {

                } else {
                    ToastUtil.showMsg(mContext, "保存图片失败：" + errorMsg);
                    LogWriter.writeErrorLog(mContext, "保存图片失败：" + errorMsg);
                    Log.e("MissionDetailMgr", errorMsg.toString());
                }
                //图斑数据状态改变
                if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).copyMediaChange(media.jctbid, media.jcbh, true, media.areaCode, errorMsg)) {
                    // copyMediaChange is called with true for this mission's id, number and area
                    // code; failures are reported but do not undo the save.
                    ToastUtil.showMsg(mContext, "更新图斑状态失败：" + errorMsg);
                    LogWriter.writeErrorLog(mContext, "更新图斑状态失败：" + errorMsg);
                    Log.e("MissionDetailMgr", errorMsg.toString());
                }
                break;
            }
        }

        // No existing slot matched, so a new item is created with owner fields from currentMission
        // and state 1.
        if (!updated) {
            MissionMedia media = new MissionMedia();
            media.areaCode = currentMission.xzqdm;
            media.jcbh = MissionUtils.getDisplayTbbh(currentMission);
            media.jctbid = currentMission.id;
            media.type = type;
            media.subType = pityp;
            media.index = index;
            media.pos.dLon = lon;
            media.pos.dLat = lat;
            media.updateTime = time;
            media.data = module;
            media.dataMini = miniModule;
            media.operateState = 1;
            if (type == 1) {
                media.angle = (float) angle;
            }
            media.isSel = true;
            deselectCurrentMedia();
            selectedMedia = media;
            // addMediaToList appends to the right list and notifies its adapter, possibly exposing
            // a further slot.
            addMediaToList(media.type, media.subType, media);
            //保存图片
            StringBuffer checkCode = new StringBuffer();
            // Same check-code step as the update path, but here it runs before any marker exists,
            // so a failure leaves the item in the list without a marker.
            if (media.type == 1) {
                JSONObject js = new JSONObject();
                try {
                    js.put("longitude", String.format("%.6f", media.pos.dLon));
                    js.put("latitude", String.format("%.6f", media.pos.dLat));
                    js.put("azimuth", String.format("%.2f", media.angle));
                    js.put("username", mApp.getUserName());
                    js.put("datetime", time);
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                boolean res = CheckCodes.buildCheckCode(keyBuffer.toString(), mApp.getDevcieId(), media.data, js, checkCode, errorMsg);
                if (!res) {
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Same copy-table save and change flag as in the update path.
            if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).saveMissionMediaToCopy(media, PubDef.getMD5(Common.getKey()), checkCode, errorMsg)) {

            } else {
                ToastUtil.showMsg(mContext, "保存图片失败：" + errorMsg);
                LogWriter.writeErrorLog(mContext, "保存图片失败：" + errorMsg);
                Log.e("MissionDetailMgr", errorMsg.toString());
            }
            if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).copyMediaChange(media.jctbid, media.jcbh, true, media.areaCode, errorMsg)) {
                ToastUtil.showMsg(mContext, "更新图斑状态失败：" + errorMsg);
                LogWriter.writeErrorLog(mContext, "更新图斑状态失败：" + errorMsg);
                Log.e("MissionDetailMgr", errorMsg.toString());
            }
            //添加图片标记到地图
            if (media.type == 1) {
                // New photos always get a fresh marker with the selected arrow, rotated as in the
                // update path.
                MarkerStyleBuilder builder = new MarkerStyleBuilder();
                if (media.isSel) {
                    builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel));
                } else {
                    builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
                }
                builder.setScaleWithDPI(true);
                builder.setSize(markerSize);
                media.markerOverlay = new Marker(projection.fromWgs84(new MapPos(media.pos.dLon, media.pos.dLat)), builder.buildStyle());
                media.markerOverlay.setRotation(((Float) (360 - media.angle)).floatValue() % 360); //设置旋转角度
                markerSource.add(media.markerOverlay);
            }
        }
    }

    /**
     * Marks one header tab as selected and disables it; the other two are re-enabled, so only a
     * different tab can be tapped.
     */
    private void setHeaderSelected(View view) {
        headerInfoView.setSelected(false);
        headerJuzhengView.setSelected(false);
        headerAttachView.setSelected(false);
        headerInfoView.setEnabled(true);
        headerJuzhengView.setEnabled(true);
        headerAttachView.setEnabled(true);
        view.setSelected(true);
        view.setEnabled(false);
    }

    /**
     * Keeps the map widget group just above the panel: bottom margin = panel offset minus the back
     * icon height, e.g. maxOffset 1035 with a 132 px icon gives 903. CLOSED and other states keep
     * the previous margin.
     */
    private void updateWidgetsMargin(ScrollLayout.Status currentStatus) {//地图功能按钮组随浮层调整下边距
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) widgetsLayout.getLayoutParams();
        switch (currentStatus) {
            case OPENED:
                params.bottomMargin = maxOffset - DensityUtil.getViewHeight(backIcon);
                break;
            case EXIT:
                params.bottomMargin = exitOffset - DensityUtil.getViewHeight(backIcon);
                break;
            default:
                break;
        }
        widgetsLayout.setLayoutParams(params);
    }

    /**
     * Appends media and refreshes its slot at index - 1. When the new item has the highest index
     * and that index is below the cap, a further position is inserted at currentMaxIndex. E.g. far
     * cap 6: adding index 3 as the new maximum changes position 2 and inserts position 3; adding
     * index 6 changes position 5 and inserts nothing.
     */
    private void addMediaToAdapter(MediaGridAdapter adapter, List<MissionMedia> list, MissionMedia media, int maxIndex) {
        list.add(media);
        adapter.notifyItemChanged(media.index - 1);
        int currentMaxIndex = MissionUtils.maxMediaIndex(list);
        if (media.index == currentMaxIndex && currentMaxIndex < maxIndex) {
            adapter.notifyItemInserted(currentMaxIndex);
        }
    }

    /**
     * Starts a server-side cloud analysis for the mission polygon. Requires an online login and a
     * network connection. The WKT shape is parsed with JTS and also encoded as WKB, a CloudService
     * with a new random id is filled, and a worker thread submits it; handler code 5 then stores
     * it locally and updates the icon.
     */
    private void startCloudAnalysis(final Mission currentMission) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            // A parse failure toasts and returns before any service object or dialog is created.
            final WKTReader reader = new WKTReader();
            final WKBWriter writer = new WKBWriter();
            Geometry geo = null;
            byte[] wkb = null;
            try {
                geo = reader.read(currentMission.shape);
                wkb = writer.write(geo);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
                return;
            }
            // Covers a read that returns no geometry, which would otherwise fail at geo.toText
            // below.
            if (geo == null) {
                ToastUtil.showMsg(mContext, "获取多边形失败");
                return;
            }
            // The random UUID is both the service id and the key later cloud-result broadcasts are
            // matched against.
            final CloudService cloudService = new CloudService();
            cloudService.missionId = currentMission.id;
            cloudService.id = UUID.randomUUID().toString();
            cloudService.centerLat = currentMission.center.dLat;
            cloudService.centerLon = currentMission.center.dLon;
            //云分析类型
            String choose = mApp.getAnalyzeTypes();
            // With no saved selection, all four analysis types are used and written back through
            // setAnalyzeTypes, so later requests read the same list.
            if (TextUtils.isEmpty(choose)) {
                mApp.setAnalyzeTypes("地类分析、权属分析、基本农田分析、规划分析");
                choose = "地类分析、权属分析、基本农田分析、规划分析";
            }
            // The choice is sent as a one-key JSON object from buildAnalyzeTypeJson, and also kept
            // as the raw string.
            cloudService.analyzeType_choose = buildAnalyzeTypeJson(choose);
            cloudService.analyzeType_exchange = choose;
            //请求时间
            cloudService.requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            //多边形
            cloudService.wkt = geo.toText();
            // The geometry is stored twice: as WKT text and as the WKB bytes produced above.
            cloudService.shape = wkb;
            //多边形类型
            cloudService.type = 2;
            //面积
            cloudService.mj = new BigDecimal(MapUtil.getArea(currentMission) / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            //外接矩形长宽
            ArrayList<GeoPoint> list = MapUtil.getGeoPointList(currentMission);
            GeoBound bound = new GeoBound(list);
            Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));
            Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));
            //行政区
            cloudService.regionCode = currentMission.xzqdm;
            // Region code and name come straight from the mission's xzqdm and xzqmc.
            cloudService.regionName = currentMission.xzqmc;
            //云任务模块
            cloudService.mod = CloudMod.Wy.getValue();
            // The progress dialog stays up until the handler receives message 5.
            progressDialog.setTitle("请稍后...");
            progressDialog.show();
            // The JSON body is built on the calling thread before the worker starts, so the worker
            // reads only finished values.
            final String json = CloudUtil.changeNotArrayDateToJson(cloudService);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // operationSucceeded and the service object travel to the handler; the two
                    // throwaway StringBuffers discard the extra outputs of addNewCloudQuery.
                    boolean res = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, json,
                            cloudService.centerLon, cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod),
                            false, new StringBuffer(), new StringBuffer(), errorMsg);
                    operationSucceeded = res;
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = cloudService;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Refreshes the list cell for media at position index - 1 in its type's adapter. Each adapter
     * is null-checked, so this is usable after deleteMediaByMission or destroyLayout have dropped
     * adapters, unlike notifyMediaItemChanged.
     */
    private void notifyMediaChanged(MissionMedia media) {
        if (media != null) {
            if (media.type == 1) {
                if (media.subType == 1) {
                    if (farAdapter != null) {
                        farAdapter.notifyItemChanged(media.index - 1);
                    }
                } else if (media.subType == 2) {
                    if (nearAdapter != null) {
                        nearAdapter.notifyItemChanged(media.index - 1);
                    }
                } else if (media.subType == 3) {
                    if (featureAdapter != null) {
                        featureAdapter.notifyItemChanged(media.index - 1);
                    }
                }
            } else if (media.type == 2) {
                if (scanAdapter != null) {
                    scanAdapter.notifyItemChanged(media.index - 1);
                }
            } else if (media.type == 3) {
                if (videoAdapter != null) {
                    videoAdapter.notifyItemChanged(media.index - 1);
                }
            }
        }
    }

    /**
     * Applies isSel to the photo's map arrow. replace = true removes the marker and builds a new
     * one at the current position and rotation; false only swaps the style on the existing marker.
     * Non-photos and items without a marker are skipped.
     */
    private void updateMediaMarker(MissionMedia media, boolean replace) {
        //更新图片标记
        if (media != null && media.type == 1 && media.markerOverlay != null) {
            // The bitmap follows isSel, so callers set isSel before calling.
            MarkerStyleBuilder builder = new MarkerStyleBuilder();
            if (media.isSel) {
                builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel));
            } else {
                builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
            }
            builder.setScaleWithDPI(true);
            builder.setSize(markerSize);
            // Rebuilding picks up a changed position, which a style swap alone would not.
            if (replace) {
                if (media.markerOverlay != null) {
                    markerSource.remove(media.markerOverlay);
                    media.markerOverlay = null;
                }
                media.markerOverlay = new Marker(projection.fromWgs84(new MapPos(media.pos.dLon, media.pos.dLat)), builder.buildStyle());
                media.markerOverlay.setRotation(((Float) (360 - media.angle)).floatValue() % 360); //设置旋转角度
                markerSource.add(media.markerOverlay);
            } else {
                // autoNotifyElementChanged(true) lets the marker report its own style change to
                // the layer.
                media.markerOverlay.setStyle(builder.buildStyle());
                media.markerOverlay.autoNotifyElementChanged(true);
            }
        }
    }

    /**
     * Shows exactly one of the three scroll views for the tab; the attachment tab also re-applies
     * the current media sub-tab so its pane is visible on entry.
     */
    private void applyTab(TabType tab) {
        switch (tab) {
            case BASIC:
                setHeaderSelected(headerInfoView);
                infoScrollView.setVisibility(View.VISIBLE);//显示基本信息项
                juzScrollView.setVisibility(View.GONE);//不显示调查项
                attachScrollView.setVisibility(View.GONE);//不显示附件信息
                break;
            case JZ:
                setHeaderSelected(headerJuzhengView);
                infoScrollView.setVisibility(View.GONE);
                juzScrollView.setVisibility(View.VISIBLE);
                attachScrollView.setVisibility(View.GONE);
                break;
            case ATTACH:
                setHeaderSelected(headerAttachView);
                infoScrollView.setVisibility(View.GONE);
                juzScrollView.setVisibility(View.GONE);
                attachScrollView.setVisibility(View.VISIBLE);
                showMediaContent(currentMediaType);
                break;
            default:
                break;
        }
    }

    /**
     * Centres the map on a point within the visible area above the opened panel. The zoom is set
     * first, the geographic span between the screen's top-left below the status bar and its right
     * edge at the panel top is measured, a box of that span is built around the point, and
     * zoomToFitPoints fits the box into the same screen area.
     */
    private void moveToPointWithZoom(GeoPoint point, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
        // 计算可见区域的跨度，再以该点为中心构建范围
        float x = 0.0f;
        // The visible area starts below the status bar and ends at screen height minus maxOffset,
        // the top of the opened panel.
        float y = DensityUtil.getStatusBarHeight(mContext);
        ScreenPos leftTop = new ScreenPos(x, y);
        x = DensityUtil.getScreenWidth(mContext);
        y = DensityUtil.getScreenHeight(mContext) - maxOffset;
        ScreenPos rightBottom = new ScreenPos(x, y);
        MapPos temp1 = ((MainActivity) mContext).getMapView().screenToMap(leftTop);
        MapPos temp2 = ((MainActivity) mContext).getMapView().screenToMap(rightBottom);
        // Both corners are converted from the base projection to WGS84 GeoPoints, whose values are
        // degrees times 10^6.
        GeoPoint p1 = PubDef.MapPos84ToGeoPoint(projection.toWgs84(temp1));
        GeoPoint p2 = PubDef.MapPos84ToGeoPoint(projection.toWgs84(temp2));
        // Half the span is added or subtracted around the point; e.g. a span of 20000 by 30000 E6
        // units around (30000000, 120000000) yields corners (30010000, 119985000) and (29990000,
        // 120015000).
        int tLat = point.getLatitudeE6() + Math.abs(p2.getLatitudeE6() - p1.getLatitudeE6()) / 2;
        int tLon = point.getLongitudeE6() - Math.abs(p2.getLongitudeE6() - p1.getLongitudeE6()) / 2;
        GeoPoint tempP1 = new GeoPoint(tLat, tLon);
        tLat = point.getLatitudeE6() - Math.abs(p2.getLatitudeE6() - p1.getLatitudeE6()) / 2;
        tLon = point.getLongitudeE6() + Math.abs(p2.getLongitudeE6() - p1.getLongitudeE6()) / 2;
        GeoPoint tempP2 = new GeoPoint(tLat, tLon);
        ArrayList<GeoPoint> list = new ArrayList<>();
        list.add(tempP1);
        list.add(tempP2);
        // Fitting the box to the screen area centres the point above the panel at roughly the
        // requested zoom.
        zoomToFitPoints(list);
    }

    /**
     * Moves the view so the points' bounds fill the screen area between the status bar and the
     * opened panel, without animation.
     */
    private void zoomToFitPoints(ArrayList<GeoPoint> list) {
        //构建地图范围
        MapBounds mapBounds = MapUtil.getMapBounds(projection, list);
        //构建屏幕范围
        ScreenPos leftTop = new ScreenPos(0f, DensityUtil.getStatusBarHeight(mContext));
        // The bottom edge leaves out maxOffset pixels so the bounds land above the opened panel.
        ScreenPos rightBottom = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - maxOffset);
        ScreenBounds screenBounds = new ScreenBounds(leftTop, rightBottom);
        //移动视图至该范围内
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0f);
    }

    /**
     * Adds a normal arrow marker for each photo in medias; other media types are skipped. Each
     * marker records type, subtype and index as metadata under the key marker.
     */
    private void addMediaMarkers(List<MissionMedia> medias) {
        //给图片添加标记
        for (int i = 0; i < medias.size(); i++) {
            // Only type 1 has a capture position and azimuth to draw.
            if (medias.get(i).type == 1) {
                MarkerStyleBuilder builder = new MarkerStyleBuilder();
                builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
                builder.setScaleWithDPI(true);
                builder.setSize(markerSize);
                medias.get(i).markerOverlay = new Marker(projection.fromWgs84(new MapPos(medias.get(i).pos.dLon, medias.get(i).pos.dLat)), builder.buildStyle());
                // Same (360 - angle) % 360 rotation as elsewhere; e.g. azimuth 90 gives 270.
                medias.get(i).markerOverlay.setRotation(((Float) (360 - medias.get(i).angle)).floatValue() % 360); //设置旋转角度
                // The metadata string joins type, subtype and index with commas, e.g. 1,2,3 for
                // near photo slot 3.
                medias.get(i).markerOverlay.setMetaDataElement("marker", new Variant(medias.get(i).type + "," + medias.get(i).subType + "," + medias.get(i).index));
                markerSource.add(medias.get(i).markerOverlay);
            }
        }
    }

    /**
     * Starts TakePicActivity for request 21. Photos first need a verified key, a current location
     * fix and fewer than 20 non-deleted photos in the given list. The bundle carries the slot, map
     * settings, a save directory under WYJZ_PATH named xzqdm_xzqmc with a pic or scan sub-folder,
     * mission identity, and the corrected centre coordinates.
     */
    private void launchTakePic(List<MissionMedia> medias, int type, int subType, int index) {
        if (type == 1) {
            // The certificate is checked only while keyBuffer is empty; once checkCertificate has
            // filled it, later captures skip the check.
            if (TextUtils.isEmpty(keyBuffer.toString()) && !checkCertificate()) {
                return;
            }
            // Without a fix locateSelf returns false after moving the map to the fallback point,
            // and no capture starts.
            if (!locateSelf(false)) {
                return;
            }
            // Counts photos that are not marked deleted (operateState 3) in the list passed in,
            // i.e. one subtype; e.g. 20 live far photos block further far captures.
            int count = 0;
            for (MissionMedia m : medias) {
                if (m.type == 1 && m.operateState != 3) {
                    count++;
                }
            }
            if (count >= 20) {
                ToastUtil.showMsg(mContext, "照片总数不能超过20张！");
                return;
            }
        }
        // Scans skip all three checks above and go straight to the capture screen.
        Intent intent = new Intent(mContext, TakePicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("picType", type);
        bundle.putInt("subType", subType);
        bundle.putInt("index", index);
        bundle.putInt("mapType", mapTypeValue);
        // The offline map path is sent only for map type 4 and only when a path is set.
        if (mapTypeValue == 4 && !TextUtils.isEmpty(offlineMapPath)) {
            bundle.putString("offline_map_path", offlineMapPath);
        }
        // The directory is created before the capture activity starts so it can write there.
        String savedir = null;
        if (type == 1) {
            savedir = SurveyApp.WYJZ_PATH + File.separator + currentMission.xzqdm + "_" + currentMission.xzqmc + File.separator + "pic";
            FileUtil.mkDirs(savedir);
            if (currentMission != null) {
                bundle.putString("shape", currentMission.shape);
            }
        } else {
            savedir = SurveyApp.WYJZ_PATH + File.separator + currentMission.xzqdm + "_" + currentMission.xzqmc + File.separator + "scan";
            FileUtil.mkDirs(savedir);
        }
        bundle.putString("savedir", savedir);
        bundle.putBoolean("isMyCreate", currentMission.isMyCreate);
        bundle.putString("bh", MissionUtils.getDisplayTbbh(currentMission));
        bundle.putString("missionId", currentMission.id);
        bundle.putString("taskcode", currentMission.taskCode);
        // correctXY is called twice with the same arguments, once per coordinate.
        bundle.putDouble("corrected_mission_lat", PubDef.correctXY(currentMission.center, null, currentMission).dLat);
        bundle.putDouble("corrected_mission_lon", PubDef.correctXY(currentMission.center, null, currentMission).dLon);
        intent.putExtras(bundle);
        // The request code is also put into the intent as an extra.
        intent.putExtra("request_code", 21);
        ((Activity) mContext).startActivityForResult(intent, 21);
    }

    /**
     * Checks that a photo subtype has at least minCount non-deleted items; every other media type
     * passes. Counting stops as soon as minCount is reached. On failure the toast text is the
     * subtype name, then the media type name, then a fixed suffix.
     */
    private boolean checkMediaCount(int mediatype, int subtype) {
        boolean result = false;
        List<MissionMedia> medias = null;
        int minCount = 0;
        if (mediatype == 1) {
            if (subtype == 1) {
                minCount = 1;
                medias = farList;
            } else if (subtype == 2) {
                minCount = 1;
                medias = nearList;
            } else if (subtype == 3) {
                minCount = 1;
                medias = featureList;
            }
        } else {
            return true;
        }

        // Only reached by a photo type with a subtype outside 1 to 3, which leaves minCount at 0
        // and passes.
        if (minCount == 0) {
            return true;
        }
        // 只统计未删除的附件
        int enableCount = 0;
        // Items marked deleted (operateState 3) are skipped; e.g. a far list whose two items are
        // both state 3 counts 0 and fails.
        for (MissionMedia m : medias) {
            if (m.operateState != 3)
                if (++enableCount >= minCount) {
                    return true;
                }
        }
        // Reached only when the loop ended without returning, i.e. enableCount is below minCount.
        if (enableCount < minCount) {
            String tips = "";
            if (mediatype == 1) {
                tips = PhotoTypeDef.photoTypeCodeToStr(subtype);
            }
            tips += MediaTypeDef.mediaTypeCodeToStr(mediatype) + "的数量不符合要求！";
            ToastUtil.showMsg(mContext, tips);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Moves the map to the user's position at zoom 16 and reports whether one is known. A fix
     * counts only when both E6 coordinates are non-zero. Without one, the map goes to
     * Common.bjMapPos_Mercator converted through the projection, and false is returned.
     */
    private boolean locateSelf(boolean checkDelay) {
        if (locationOverlay == null) {
            locationOverlay = mApp.getMyLocationOverlay();
        }
        boolean flag;
        // Both latitude and longitude must be non-zero, so a point at exactly 0,0 counts as no
        // fix.
        if (locationOverlay.getGeoPoint() != null && locationOverlay.getGeoPoint().getLatitudeE6() != 0 && locationOverlay.getGeoPoint().getLongitudeE6() != 0) {
            // A fix older than 60000 ms is still used; with checkDelay the user is only warned to
            // locate again.
            if (System.currentTimeMillis() - locationOverlay.getLastGarralinTime() > 60000L) {
                if (checkDelay) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
            }
            moveToPointWithZoom(locationOverlay.getGeoPoint(), 16f);
            flag = true;
        } else {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            // The fallback point is stored in the base projection and converted to WGS84 before
            // moving.
            moveToPointWithZoom(PubDef.MapPos84ToGeoPoint(projection.toWgs84(Common.bjMapPos_Mercator)), 16f);
            flag = false;
        }
        return flag;
    }

    /**
     * Wraps the analysis-type text in a JSON object under the name CloudAnalyzeMode returns for
     * mode 1; if put throws, the empty object's text is returned.
     */
    private String buildAnalyzeTypeJson(String content) {
        JSONObject json = new JSONObject();
        try {
            json.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1),
                    content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Inflates the screen and wires it. The panel gets min offset 0, the open and exit offsets and
     * exit support, and starts opened. initWidgets reads the panel status, so scrollLayout must
     * exist first; initHeader calls applyTab, which needs the three scroll views from the panel
     * initialisers, so it comes after them; initMapLayers creates the data sources that marker
     * code uses.
     */
    private void initContentView() {
        contentView = (ViewGroup) mInflater.inflate(R.layout.mission_detail_layout, null);
        backIcon = (ImageView) contentView.findViewById(R.id.mission_detail_iv_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        gpsStatusText = (TextView) contentView.findViewById(R.id.gps_status_tv);
        gpsStatusIcon = (ImageView) contentView.findViewById(R.id.gps_status_iv);
        // setToOpen is applied before any listener-driven margin update; initWidgets then sets the
        // margin from this status.
        scrollLayout = (ScrollLayout) contentView.findViewById(R.id.mission_detail_content_scrolllayout);
        scrollLayout.setMinOffset(0);
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);
        Log.i("MissionDetailMgr", "initUI: " + exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(scrollListener);
        scrollLayout.setToOpen();
        initWidgets();
        initInfoPanel();
        initJuzPanel();
        initAttachPanel();
        initHeader();
        initBottomButtons();
        initMapLayers();
    }

    /**
     * Maps cloud state to the icon: 0 querying, 1 finished with results, and 3 or any other value
     * the no-result icon.
     */
    private void setCloudIcon(int state) {
        switch (state) {
            case 0:
                cloudIcon.setImageResource(R.drawable.cloud_in_query);//查询中
                break;
            case 1:
                cloudIcon.setImageResource(R.drawable.cloud_query);//查询成功
                break;
            case 3:
                cloudIcon.setImageResource(R.drawable.cloud_no_query);//无结果
                break;
            default:
                cloudIcon.setImageResource(R.drawable.cloud_no_query);//无结果
                break;
        }
    }

    /**
     * Refreshes the cell at index - 1 in the adapter chosen by type and subtype; unlike
     * notifyMediaChanged it does not null-check adapters, so callers need them to exist.
     */
    private void notifyMediaItemChanged(int type, int subType, MissionMedia media) {
        if (type == 1) {
            if (subType == 1) {
                farAdapter.notifyItemChanged(media.index - 1);
            } else if (subType == 2) {
                nearAdapter.notifyItemChanged(media.index - 1);
            } else if (subType == 3) {
                featureAdapter.notifyItemChanged(media.index - 1);
            }
        } else if (type == 2) {
            scanAdapter.notifyItemChanged(media.index - 1);
        } else if (type == 3) {
            videoAdapter.notifyItemChanged(media.index - 1);
        }
    }

    /**
     * Handles a PhotoPickerActivity result (request 25), reached from the scan adapter. The first
     * chosen file is read with EXIF time and orientation, decoded with a size-based sample factor,
     * rotated, saved as JPEG quality 50 with an 80x80 thumbnail at quality 100, then stored in
     * scanList, the copy table and the change flag like a capture.
     */
    private void handlePickerResult(Intent data) {
        dataChanged = true;
        int type = data.getIntExtra("type", -1);
        int subtype = data.getIntExtra("subtype", -1);
        int index = data.getIntExtra("index", -1);
        List<String> list = data.getStringArrayListExtra("picker_result");
        String filesToUpload = "";
        double angle = 0;
        String time = "";
        int exifOrientation = 0;
        // Only the first path in picker_result is used; with none, filesToUpload stays empty and
        // the decode below fails into the error toast.
        if (list != null && list.size() > 0) {
            filesToUpload = list.get(0);
            try {
                ExifInterface exifInterface = new ExifInterface(filesToUpload);
                time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                if (!TextUtils.isEmpty(time)) {
                    // EXIF stores dates as yyyy:MM:dd HH:mm:ss; they are reformatted to the dashed
                    // form used elsewhere, and a missing date becomes the current time.
                    SimpleDateFormat tempformat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                    time = format.format(tempformat.parse(time));
                } else {
                    time = format.format(new Date());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Bitmap bmpUpload = null;
        Bitmap bmpMini = null;

        // Stays 1 when the size cannot be read; BitmapFactory treats any sample size of 1 or less
        // as 1.
        int inSampleSize = 1;
        try {
            long size = FileUtil.getFileSize(filesToUpload);
            // Sample size grows with the square root of the byte size over 307200, rounded; e.g.
            // 1228800 bytes gives sqrt(4) + 0.5 = 2.5, truncated to 2, and 100000 bytes gives
            // about 1.07, truncated to 1.
            inSampleSize = (int) (Math.sqrt(size * 1f / 307200.0F) + 0.5);
        } catch (IOException e) {
            e.printStackTrace();
            LogWriter.writeErrorLog(mContext, "获取文件" + filesToUpload + "大小失败：" + e.toString());
        }

        // 根据图片的filepath获取到一个Bitmap对象
        int degrees = 0;
        // EXIF rotation is applied only when the device's default orientation is portrait;
        // otherwise degrees stays 0.
        if (PhoneUtil.getDefaultOrientation((Activity) mContext) == Configuration.ORIENTATION_PORTRAIT) {
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // Decoded without a try/catch, unlike handlePicResult; a null bitmap goes through
        // rotateImageView before the null check below.
        bmpUpload = BitmapFactory.decodeFile(filesToUpload, options);
        bmpUpload = ImageUtil.rotateImageView(degrees, bmpUpload);

        ByteArrayOutputStream uploadOutputStream = new ByteArrayOutputStream();
        if (bmpUpload != null) {
            // Quality 50 here, against 100 for captured photos; the full bitmap is recycled once
            // its bytes are written.
            bmpUpload.compress(Bitmap.CompressFormat.JPEG, 50, uploadOutputStream);
            bmpUpload.recycle();
        } else {
            ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新选择！");
            LogWriter.writeErrorLog(mContext, "echoDetailAttachAlbumPic bmpUpload is null");
            return;
        }

        // The thumbnail is made separately from the file at 80x80 and given the same rotation.
        bmpMini = ImageUtil.rotateImageView(degrees, ImageUtil.getThumbBitmap(filesToUpload, 80, 80));

        ByteArrayOutputStream miniByteArrayOutputStream = new ByteArrayOutputStream();
        if (bmpMini != null) {
            bmpMini.compress(Bitmap.CompressFormat.JPEG, 100, miniByteArrayOutputStream);
        } else {
            ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新选择！");
            LogWriter.writeErrorLog(mContext, "echoDetailAttachAlbumPic thumbBitmap is null");
            return;
        }

        byte[] module = uploadOutputStream.toByteArray();
        byte[] miniModule = miniByteArrayOutputStream.toByteArray();

        bmpMini.recycle();

        // Only scanList is searched, matching on type, subtype and index as in handlePicResult.
        boolean updated = false;
        for (MissionMedia media : scanList) {
            if (media.type == type && media.subType == subtype && media.index == index) {
                updated = true;
                // Picked files get no capture position: position 0,0 and angle 0.
                media.pos.dLat = 0;
                media.pos.dLon = 0;
                media.data = module;
                media.dataMini = miniModule;
                media.updateTime = time;
                media.angle = (float) angle;
                if (TextUtils.isEmpty(media.id)) {//原来没数据
                    media.operateState = 1;
                } else {
                    media.operateState = 2;
                }
                if (media.type == 1) {
                    MarkerStyleBuilder builder = new MarkerStyleBuilder();
                    builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
                    builder.setScaleWithDPI(true);
                    builder.setSize(markerSize);
                    if (media.markerOverlay == null) {
                        media.markerOverlay = new Marker(projection.fromWgs84(new MapPos(media.pos.dLon, media.pos.dLat)), builder.buildStyle());
                    }
                    media.markerOverlay.setRotation(((Float) (360 - media.angle)).floatValue() % 360); //设置旋转角度
                    markerSource.add(media.markerOverlay);
                }
                media.isSel = true;
                deselectCurrentMedia();
                selectedMedia = media;
                notifyMediaItemChanged(type, subtype, media);
                //保存图片
                if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).saveMissionMediaToCopy(media, PubDef.getMD5(Common.getKey()), new StringBuffer(), errorMsg)) {

                } else {
                    ToastUtil.showMsg(mContext, "保存图片失败：" + errorMsg);
                    LogWriter.writeErrorLog(mContext, "保存图片失败：" + errorMsg);
                    Log.e("MissionDetailMgr", errorMsg.toString());
                }
                //图斑数据状态改变
                if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).copyMediaChange(media.jctbid, media.jcbh, true, media.areaCode, errorMsg)) {
                    ToastUtil.showMsg(mContext, "更新图斑状态失败：" + errorMsg);
                    LogWriter.writeErrorLog(mContext, "更新图斑状态失败：" + errorMsg);
                    Log.e("MissionDetailMgr", errorMsg.toString());
                }
                break;
            }
        }

        // New picked items follow the same path as new captures: owner fields from currentMission,
        // state 1, selected, added to the list, saved to the copy table with an empty check code.
        if (!updated) {
            MissionMedia media = new MissionMedia();
            media.areaCode = currentMission.xzqdm;
            media.jcbh = MissionUtils.getDisplayTbbh(currentMission);
            media.jctbid = currentMission.id;
            media.type = type;
            media.subType = subtype;
            media.index = index;
            media.pos.dLon = 0;
            media.pos.dLat = 0;
            media.updateTime = time;
            media.data = module;
            media.dataMini = miniModule;
            media.operateState = 1;
            media.angle = (float) angle;
            media.isSel = true;
            deselectCurrentMedia();
            selectedMedia = media;
            addMediaToList(media.type, media.subType, media);
            //保存图片
            if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).saveMissionMediaToCopy(media, PubDef.getMD5(Common.getKey()), new StringBuffer(), errorMsg)) {

            } else {
                ToastUtil.showMsg(mContext, "保存图片失败：" + errorMsg);
                LogWriter.writeErrorLog(mContext, "保存图片失败：" + errorMsg);
                Log.e("MissionDetailMgr", errorMsg.toString());
            }
            if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).copyMediaChange(media.jctbid, media.jcbh, true, media.areaCode, errorMsg)) {
                ToastUtil.showMsg(mContext, "更新图斑状态失败：" + errorMsg);
                LogWriter.writeErrorLog(mContext, "更新图斑状态失败：" + errorMsg);
                Log.e("MissionDetailMgr", errorMsg.toString());
            }
            if (media.type == 1) {
                MarkerStyleBuilder builder = new MarkerStyleBuilder();
                builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
                builder.setScaleWithDPI(true);
                builder.setSize(markerSize);
                if (media.markerOverlay == null) {
                    media.markerOverlay = new Marker(projection.fromWgs84(new MapPos(media.pos.dLon, media.pos.dLat)), builder.buildStyle());
                }
                media.markerOverlay.setRotation(((Float) (360 - media.angle)).floatValue() % 360); //设置旋转角度
                markerSource.add(media.markerOverlay);
            }
        }
    }

    /**
     * Selects and disables the active attachment sub-tab and re-enables the other two, as
     * setHeaderSelected does for the header.
     */
    private void setMediaTabSelected(View view) {
        picTabLayout.setSelected(false);
        scanTabLayout.setSelected(false);
        videoTabLayout.setSelected(false);
        picTabLayout.setEnabled(true);
        scanTabLayout.setEnabled(true);
        videoTabLayout.setEnabled(true);
        view.setSelected(true);
        view.setEnabled(false);
    }

    /**
     * Snaps the panel to OPENED, CLOSED or EXIT; any other status leaves it where it is.
     */
    private void setScrollStatus(ScrollLayout.Status status) {
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the basic-information tab from mission, expanding the main group and collapsing the
     * auxiliary one. Text values pass through StringUtil.getString with an empty default. The
     * remark gets a "more" link when it is long, and the number rows differ only in whether the
     * hidden new-number field is filled.
     */
    private void fillMissionInfo(Mission mission) {
        jbxxDetailLayout.setVisibility(View.VISIBLE);
        jbxxTopIcon.setImageResource(R.drawable.v_arrow_up_blue);
        glxxDetailLayout.setVisibility(View.GONE);
        glxxTopIcon.setImageResource(R.drawable.v_arrow_down);

        // The task name shown is what MissionUtils.decodeCheckCode returns for taskCode.
        taskNameText.setText(MissionUtils.decodeCheckCode(mContext, mission.taskCode));
        tblxText.setText(StringUtil.getString(mission.tblx, ""));
        String bzsm = StringUtil.getString(mission.bzsm, "");
        bzsmText.setText(bzsm);

        //备注超出显示范围 显示：更多
        String text;
        try {
            // Re-reading GB2312 bytes as ISO-8859-1 yields one char per byte, so the length below
            // counts bytes: each Chinese character counts as 2 and ASCII as 1.
            text = new String(bzsm.getBytes("GB2312"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            text = bzsm;
        }
        // E.g. 14 Chinese characters are 28 bytes and show the link, while 26 ASCII characters are
        // exactly 26 and do not. The dialog exists only in this branch, and the link that opens it
        // is visible only then.
        if (text.length() > 26) {
            bzsmLookText.setVisibility(View.VISIBLE);
            missionNoteDialog = new ShowTextDialog(mContext);
            missionNoteDialog.setTitle("备注说明");
            missionNoteDialog.setContent(bzsm);
        } else {
            bzsmLookText.setVisibility(View.GONE);
        }

        xzqdmText.setText(StringUtil.getString(mission.xzqdm, ""));
        xzqmcText.setText(StringUtil.getString(mission.xzqmc, ""));
        mianjiText.setText(String.valueOf(Common.df.format(mission.tbmj)));
        tzText.setText(StringUtil.getString(mission.tz, ""));
        nyypdlText.setText(StringUtil.getString(mission.nydlbm, ""));
        sxText.setText(StringUtil.getString(mission.sx, ""));
        villageNameText.setText(StringUtil.getString(mission.cjxzqmc, ""));
        villageCodeText.setText(StringUtil.getString(mission.cjxzqdm, ""));
        sfzyjbntText.setText(PubDef.Sfzyjbnt.getStrFromCode(mission.sfzyjbnt));
        sfbaText.setText(PubDef.Sfba.getStrFromCode(mission.sfba));
        gzqlxdmText.setText(StringUtil.getString(mission.gzqlxdm, ""));
        if (mission.center != null) {
            xzbText.setText(String.valueOf(mission.center.dLon));
            yzbText.setText(String.valueOf(mission.center.dLat));
        } else {
            xzbText.setText("");
            yzbText.setText("");
        }
        tbjtIcon.setVisibility(View.GONE);
        // Both branches show the short number; only own-created missions also load the full tbbh
        // into the hidden field that saving reads.
        if (mission.isMyCreate) {
            bianhaoNameText.setText("图斑编号：");
            bianhaoEdit.setText(StringUtil.getString(MissionUtils.getShortTbbh(mission), ""));
            newBianhaoLayout.setVisibility(View.GONE);
            newBianhaoView.setVisibility(View.GONE);
            newBianhaoEdit.setText(StringUtil.getString(mission.tbbh, ""));
        } else {
            bianhaoNameText.setText("图斑编号：");
            bianhaoEdit.setText(StringUtil.getString(MissionUtils.getShortTbbh(mission), ""));
            newBianhaoLayout.setVisibility(View.GONE);//新图斑编号隐藏
            newBianhaoView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores a request for the tab already shown, so tapping the active header does no work.
     */
    private void setCurrentTab(TabType tab) {
        //切换当前显示头部
        if (currentTab != tab) {
            currentTab = tab;
            applyTab(currentTab);
        }
    }

    /**
     * Starts PhotoPickerActivity for request 25 with the camera option off and select mode 0. The
     * type sent is currentMediaType rather than the type parameter, so the result comes back
     * tagged with the visible sub-tab.
     */
    private void launchPhotoPicker(List<MissionMedia> medias, int type, int subType, int index) {
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("type", currentMediaType);
        intent.putExtra("subtype", subType);
        intent.putExtra("index", index);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 0);
        intent.putExtra("request_code", 25);
        ((Activity) mContext).startActivityForResult(intent, 25);
    }

    /**
     * Wires the map buttons: locate recentres on the user and warns about a stale fix, focus fits
     * the mission polygon, and the cloud icon routes by cloud state. The bottom margin is set from
     * the panel's current status so the buttons start above it.
     */
    private void initWidgets() {
        //地图功能按钮
        widgetsLayout = (ViewGroup) contentView.findViewById(R.id.mission_detail_widgets);
        focusView = widgetsLayout.findViewById(R.id.mission_detail_iv_focus);
        locateView = widgetsLayout.findViewById(R.id.mission_detail_iv_locate);
        cloudIcon = (ImageView) widgetsLayout.findViewById(R.id.mission_detail_iv_cloud);
        updateWidgetsMargin(scrollLayout.getCurrentStatus()); //设置该按钮组的下边距
        locateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locateSelf(true);
            }
        });
        focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMission != null) {
                    focusMission(currentMission);
                }
            }
        });
        cloudIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No cloud record, or state 4 or 3, starts a new analysis; state 0 only reports
                // progress; state 1 opens the result; any other state does nothing.
                if (currentMission.cloudService == null || currentMission.cloudService.state == 4 || currentMission.cloudService.state == 3) {
                    startCloudAnalysis(currentMission);
                } else if (currentMission.cloudService.state == 0) {
                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                } else if (currentMission.cloudService.state == 1) {
                    //设置云查询box中的数据
                    currentMission.cloudService.bh = MissionUtils.getShortTbbh(currentMission);
                    // The short number is stored into the service before this screen hides and the
                    // cloud detail screen shows it; showLayoutFromStack restores this screen
                    // afterwards.
                    hiddenLayout();
                    mUiMgr.getCloudServiceDetail().showLayout();
                    mUiMgr.getCloudServiceDetail().setData(currentMission.cloudService, CloudMod.Wy, null,
                            false, false, null, null);
                }
            }
        });
    }

    /**
     * Switching to the same media type does nothing; otherwise the matching pane becomes visible.
     */
    private void setCurrentMediaType(int type) {
        if (currentMediaType != type) {
            currentMediaType = type;
            showMediaContent(currentMediaType);
        }
    }

    /**
     * Routes media to its list and adapter with the slot cap for that kind: far 6, near 9, feature
     * 5, scans 9, videos 9. Other type or subtype values add nothing.
     */
    private void addMediaToList(int type, int subType, MissionMedia media) {
        if (type == 1) {
            if (subType == 1) {
                // The caps match the hint texts set in initAttachPanel, e.g. far photos suggest 1
                // to 6.
                addMediaToAdapter(farAdapter, farList, media, 6);
            } else if (subType == 2) {
                addMediaToAdapter(nearAdapter, nearList, media, 9);
            } else if (subType == 3) {
                addMediaToAdapter(featureAdapter, featureList, media, 5);
            }
        } else if (type == 2) {
            addMediaToAdapter(scanAdapter, scanList, media, 9);
        } else if (type == 3) {
            addMediaToAdapter(videoAdapter, videoList, media, 9);
        }
    }

    /**
     * Handles a CameraActivity result (request 22). The recorded file is encrypted into the video
     * folder under the same file name; on failure nothing else changes. A thumbnail is made from
     * the recording, then the matching slot in videoList is updated or a new item added, saved to
     * the copy table and flagged as a media change.
     */
    private void handleVideoResult(Intent data) {
        dataChanged = true;
        int type = data.getIntExtra("pic_type", -1);
        int subType = data.getIntExtra("subType", -1);
        int index = data.getIntExtra("pic_index", -1);
        String fileToUpload = data.getStringExtra("video_path");
        String time = data.getStringExtra("pic_time");
        String videoInfo = data.getStringExtra("videoInfo");//视频水印信息
        double lon = data.getDoubleExtra("pic_lon", -1);
        double lat = data.getDoubleExtra("pic_lat", -1);

        // The target folder is WYJZ_PATH/xzqdm_xzqmc/video, the same folder that deleteVideoFiles
        // scans and viewer deletions target.
        String videoDir = SurveyApp.WYJZ_PATH + File.separator + currentMission.xzqdm + "_" + currentMission.xzqmc + File.separator + "video";
        String fileName = FileUtil.getFileName(fileToUpload);
        String password = PubDef.getMD5(Common.getKey());

        // The password is the same PubDef.getMD5(Common.getKey()) value used for copy-table saves.
        if (!DencryptUtil.encryptFile(fileToUpload, videoDir, fileName, password, errorMsg)) {
            LogWriter.writeErrorLog(mContext, "加密视频文件失败: " + errorMsg);
            ToastUtil.showMsg(mContext, "加密视频文件失败: " + errorMsg);
            return;
        }

        // Kind 3 is MediaStore's MICRO_KIND, the smallest thumbnail size.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileToUpload, 3);//微缩图
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            bitmap.recycle();
        }

        boolean updated = false;
        // Matches on type, subtype and index; videos keep no map marker because only type 1 gets
        // one.
        for (MissionMedia media : videoList) {
            if (media.type == type && media.subType == subType && media.index == index) {
                updated = true;
                media.videoPath = SurveyApp.WYJZ_PATH + File.separator + currentMission.xzqdm + "_" + currentMission.xzqmc + File.separator + "video" + File.separator + FileUtil.getFileName(fileToUpload);
                // videoFlag is the MD5 of the encrypted file at videoPath, not of the recording.
                media.videoFlag = Md5Util.getFileMD5Byte(media.videoPath);
                // The stream always exists; when no thumbnail was produced it is empty and
                // dataMini becomes a zero-length array.
                if (byteArrayOutputStream != null) {
                    media.dataMini = byteArrayOutputStream.toByteArray();
                }
                media.updateTime = time;
                media.videoInfo = videoInfo;
                if (TextUtils.isEmpty(media.id)) {//原来没数据
                    media.operateState = 1;
                } else {
                    media.operateState = 2;
                }
                media.isSel = true;
                deselectCurrentMedia();
                selectedMedia = media;
                notifyMediaItemChanged(type, subType, media);
                //保存视频
                if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).saveMissionMediaToCopy(media, PubDef.getMD5(Common.getKey()), new StringBuffer(), errorMsg)) {

                } else {
                    ToastUtil.showMsg(mContext, "保存视频失败：" + errorMsg);
                    LogWriter.writeErrorLog(mContext, "保存视频失败：" + errorMsg);
                    Log.e("MissionDetailMgr", errorMsg.toString());
                }
                //更新状态
                if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).copyMediaChange(media.jctbid, media.jcbh, true, media.areaCode, errorMsg)) {
                    ToastUtil.showMsg(mContext, "更新图斑状态失败：" + errorMsg);
                    LogWriter.writeErrorLog(mContext, "更新图斑状态失败：" + errorMsg);
                    Log.e("MissionDetailMgr", errorMsg.toString());
                }
                break;
            }
        }
        // A new video item also records the capture position from the extras, then follows the
        // same save and flag steps.
        if (!updated) {
            MissionMedia media = new MissionMedia();
            media.areaCode = currentMission.xzqdm;
            media.jcbh = MissionUtils.getDisplayTbbh(currentMission);
            media.jctbid = currentMission.id;
            media.type = type;
            media.subType = subType;
            media.index = index;
            media.pos.dLon = lon;
            media.pos.dLat = lat;
            media.updateTime = time;
            media.videoInfo = videoInfo;
            if (byteArrayOutputStream != null) {
                media.dataMini = byteArrayOutputStream.toByteArray();
            }
            media.videoPath = SurveyApp.WYJZ_PATH + File.separator + currentMission.xzqdm + "_" + currentMission.xzqmc + File.separator + "video" + File.separator + FileUtil.getFileName(fileToUpload);
            media.videoFlag = Md5Util.getFileMD5Byte(media.videoPath);
            media.operateState = 1;
            media.isSel = true;
            deselectCurrentMedia();
            selectedMedia = media;
            addMediaToList(media.type, media.subType, media);
            //保存视频
            if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).saveMissionMediaToCopy(media, PubDef.getMD5(Common.getKey()), new StringBuffer(), errorMsg)) {

            } else {
                ToastUtil.showMsg(mContext, "保存视频失败：" + errorMsg);
                LogWriter.writeErrorLog(mContext, "保存视频失败：" + errorMsg);
                Log.e("MissionDetailMgr", errorMsg.toString());
            }
            if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).copyMediaChange(media.jctbid, media.jcbh, true, media.areaCode, errorMsg)) {
                ToastUtil.showMsg(mContext, "更新图斑状态失败：" + errorMsg);
                LogWriter.writeErrorLog(mContext, "更新图斑状态失败：" + errorMsg);
                Log.e("MissionDetailMgr", errorMsg.toString());
            }

            FileUtil.deleteFile(fileToUpload);
        }
    }

    /**
     * Fills the survey tab. Its main group is expanded and the other two groups are collapsed
     * first.
     */
    private void fillMissionDetail(Mission mission) {
        dcjzDetailLayout.setVisibility(View.VISIBLE);
        dcjzTopIcon.setImageResource(R.drawable.v_arrow_up_blue);
        gdxxDetailLayout.setVisibility(View.GONE);
        gdxxTopIcon.setImageResource(R.drawable.v_arrow_down);
        othersDetailLayout.setVisibility(View.GONE);
        othersTopIcon.setImageResource(R.drawable.v_arrow_down);
        // Own-created missions hide wyjg, sfjz, wjzlx and wybz rows; the wjzlx check further down
        // decides the wybz row again, so with wjzlx LXJZ it becomes visible even here.
        if (mission.isMyCreate) {
            wyjgLayout.setVisibility(View.GONE);
            wyjgDivider.setVisibility(View.GONE);
            sfjzLayout.setVisibility(View.GONE);
            sfjzDivider.setVisibility(View.GONE);
            wjzlxLayout.setVisibility(View.GONE);
            wjzlxDivider.setVisibility(View.GONE);
            wybzLayout.setVisibility(View.GONE);
            wybzDivider.setVisibility(View.GONE);
        } else {
            wyjgLayout.setVisibility(View.VISIBLE);
            wyjgDivider.setVisibility(View.VISIBLE);
            sfjzLayout.setVisibility(View.VISIBLE);
            sfjzDivider.setVisibility(View.VISIBLE);
            wjzlxLayout.setVisibility(View.VISIBLE);
            wjzlxDivider.setVisibility(View.VISIBLE);
            wybzLayout.setVisibility(View.VISIBLE);
            wybzDivider.setVisibility(View.VISIBLE);
        }
        // wyjg -1 clears both choices, 0 selects No and 1 selects Yes; any other value leaves the
        // previous selection.
        if (mission.wyjg == -1) {
            wyjgYesView.setSelected(false);
            wyjgNoView.setSelected(false);
        } else if (mission.wyjg == 0) { //不可用
            wyjgNoView.setSelected(true);
            wyjgYesView.setSelected(false);
        } else if (mission.wyjg == 1) { //可用
            wyjgYesView.setSelected(true);
            wyjgNoView.setSelected(false);
        }
        wylxEdit.setText(StringUtil.getString(mission.wylx, ""));
        wyjlEdit.setText(StringUtil.getString(mission.wyjl, ""));

        wyrddlText.setText(StringUtil.getString(mission.wyrddl, ""));
        if (mission.tbyzx) {
            dlyxzYesLayout.setSelected(true);
            dlyzxNoLayout.setSelected(false);
        } else {
            dlyxzYesLayout.setSelected(false);
            dlyzxNoLayout.setSelected(true);
        }
        if (mission.sfjz) {
            sfjzYesLayout.setSelected(true);
            sfjzNoLayout.setSelected(false);
        } else {
            sfjzYesLayout.setSelected(false);
            sfjzNoLayout.setSelected(true);
        }
        jzsmEdit.setText(StringUtil.getString(mission.jzsm, ""));
        wjzlxText.setText(StringUtil.getString(mission.wjzlx, ""));
        wybzEdit.setText(StringUtil.getString(mission.wybz, ""));
        dcbzText.setText(StringUtil.getString(mission.dcbz, ""));
        qsdwmcEdit.setText(StringUtil.getString(mission.bghqsdwmc, ""));
        qsxzText.setText(StringUtil.getString(mission.bghqsxz, ""));
        tbbjText.setText(StringUtil.getString(mission.tbbj, ""));
        // wybz is shown only when wjzlx is exactly LXJZ; applyPickerResult applies the same rule
        // when the choice changes.
        if (mission.wjzlx != null && mission.wjzlx.equals("LXJZ")) {
            wybzLayout.setVisibility(View.VISIBLE);
            wybzDivider.setVisibility(View.VISIBLE);
        } else {
            wybzLayout.setVisibility(View.GONE);
            wybzDivider.setVisibility(View.GONE);
        }
        if (mission.gdlx) {
            gdlxYesLayout.setSelected(true);
            gdlxNoLayout.setSelected(false);
        } else {
            gdlxYesLayout.setSelected(false);
            gdlxNoLayout.setSelected(true);
        }
        gdxhbzText.setText(StringUtil.getString(mission.gdxhbz, ""));
        czcbzText.setText(StringUtil.getString(mission.czcbz, ""));
        xxtbkdEdit.setText(StringUtil.getString(mission.xxtbkd, ""));

        EditTextUtil.setSelection(jzsmEdit);
        EditTextUtil.setSelection(wybzEdit);
        EditTextUtil.setSelection(qsdwmcEdit);
        EditTextUtil.setSelection(xxtbkdEdit);
    }

    /**
     * Starts CameraActivity for request 22 with currentMediaType as the media type, the slot, the
     * mission identity and three folders under WYJZ_PATH/xzqdm_xzqmc: pic, scan (sent as
     * video_dir) and temp.
     */
    private void launchCamera(List<MissionMedia> medias, int type, int subType, int index) {
        Intent intent = new Intent(mContext, CameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mediaType", currentMediaType);
        bundle.putInt("subType", subType);
        bundle.putInt("index", index);
        bundle.putString("bh", MissionUtils.getDisplayTbbh(currentMission));
        bundle.putString("missionId", currentMission.id);
        bundle.putString("pic_dir", SurveyApp.WYJZ_PATH + File.separator + currentMission.xzqdm + "_" + currentMission.xzqmc + File.separator + "pic");
        bundle.putString("video_dir", SurveyApp.WYJZ_PATH + File.separator + currentMission.xzqdm + "_" + currentMission.xzqmc + File.separator + "scan");
        bundle.putString("temp_dir", SurveyApp.WYJZ_PATH + File.separator + currentMission.xzqdm + "_" + currentMission.xzqmc + File.separator + "temp");
        intent.putExtras(bundle);
        // The request code is repeated as an intent extra.
        intent.putExtra("request_code", 22);
        ((Activity) mContext).startActivityForResult(intent, 22);
    }

    /**
     * 初始化地图图层
     */
    private void initMapLayers() {
        // 创建矢量数据源
        polygonSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // All three sources use the base projection and a KD-tree spatial index.
        textSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        markerSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // 创建图层
        polygonLayer = new VectorLayer(polygonSource);
        // Each layer wraps one source; the layers are added to the map in the order polygon, text,
        // marker, the same order showLayoutFromStack re-adds them.
        textLayer = new VectorLayer(textSource);
        markerLayer = new VectorLayer(markerSource);
        // 添加到图层控制器中
        ((MainActivity) mContext).getMapView().getLayers().add(polygonLayer);
        ((MainActivity) mContext).getMapView().getLayers().add(textLayer);
        ((MainActivity) mContext).getMapView().getLayers().add(markerLayer);
    }

    /**
     * Opens external navigation to the corrected mission centre. Each provider check takes the
     * point and errorMsg, and a failure aborts with a toast and log entry before any intent is
     * built.
     */
    private void openNavigation(int mapType) {
        Intent intent = new Intent();
        PubDef.GwPoint point = new PubDef.GwPoint();
        // correctXY is called once per coordinate with the same arguments.
        point.dLat = PubDef.correctXY(currentMission.center, null, currentMission).dLat;
        point.dLon = PubDef.correctXY(currentMission.center, null, currentMission).dLon;
        // mapType 1 uses the first of the two navigation apps that navigateMission checks; every
        // other value uses the second.
        if (mapType == 1) { // 百度地图
            if (!mApp.getSurveyLogic().getBaiDu(point, errorMsg)) {
                ToastUtil.showMsg(mContext, "导航失败" + errorMsg.toString());
                LogWriter.writeErrorLog(mContext, "百度导航失败" + errorMsg.toString());
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location=" + point.dLat + "," + point.dLon));
        } else { // 高德地图
            if (!mApp.getSurveyLogic().getGaoDe(point, errorMsg)) {
                ToastUtil.showMsg(mContext, "导航失败" + errorMsg.toString());
                LogWriter.writeErrorLog(mContext, "高德导航失败" + errorMsg.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" + "&dlat=" + point.dLat + "&dlon=" + point.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
        }
        // The intent has only a data URI, so the system resolves which installed app handles it.
        mContext.startActivity(intent);
    }

    /**
     * Reloads the attachment lists for mission from the copy table and rebuilds photo markers.
     * Each list is loaded by mission id, type and subtype, and cleared when its load fails.
     * Adapters and their action routing are created on the first call and only notified
     * afterwards.
     */
    private void refreshAttachLists(Mission mission) {
        MissionMedia mediaQuery = new MissionMedia();
        mediaQuery.jctbid = mission.id;
        // loadMediaTypeChange fills mediaQuery; type -2 marks the survey as changed.
        if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).loadMediaTypeChange(mediaQuery, errorMsg)) {
            // jzinfoChanged is set here but never cleared, so an earlier true value survives.
            if (mediaQuery.type == -2) {
                jzinfoChanged = true;
            }
        } else {
            LogWriter.writeErrorLog(mContext, "updateJctbAttachInfo " + errorMsg);
        }

        // On failure the list is emptied so the adapter shows no stale items from a previous
        // mission.
        if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).loadCopyMediasByMissionId(mission.id, 1, 1, farList, PubDef.getMD5(Common.getKey()), errorMsg)) {
            LogWriter.writeErrorLog(mContext, "updateJctbAttachInfo 远景 " + errorMsg);
            farList.clear();
        }
        if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).loadCopyMediasByMissionId(mission.id, 1, 2, nearList, PubDef.getMD5(Common.getKey()), errorMsg)) {
            LogWriter.writeErrorLog(mContext, "updateJctbAttachInfo 近景" + errorMsg);
            nearList.clear();
        }
        if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).loadCopyMediasByMissionId(mission.id, 1, 3, featureList, PubDef.getMD5(Common.getKey()), errorMsg)) {
            LogWriter.writeErrorLog(mContext, "updateJctbAttachInfo 特征" + errorMsg);
            featureList.clear();
        }
        if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).loadCopyMediasByMissionId(mission.id, 2, 1, scanList, PubDef.getMD5(Common.getKey()), errorMsg)) {
            LogWriter.writeErrorLog(mContext, "updateJctbAttachInfo 扫描件 " + errorMsg);
            scanList.clear();
        }
        if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).loadCopyMediasByMissionId(mission.id, 3, 1, videoList, PubDef.getMD5(Common.getKey()), errorMsg)) {
            LogWriter.writeErrorLog(mContext, "updateJctbAttachInfo 视频 " + errorMsg);
            videoList.clear();
        }
        //将图斑中照片添加至图层中
        allMedia.clear();
        // Only the three photo lists feed allMedia, since only photos have map markers.
        if (farList != null) {
            allMedia.addAll(farList);
        }
        if (nearList != null) {
            allMedia.addAll(nearList);
        }
        if (featureList != null) {
            allMedia.addAll(featureList);
        }
        // addMediaMarkers always creates new markers, so callers remove old ones first
        // (clearMissionMedia does before a clear reload).
        addMediaMarkers(allMedia);
        // Re-applies the visible sub-tab after the lists change.
        showMediaContent(currentMediaType);
        // Adapters are created lazily; deleteMediaByMission and destroyLayout null them so the
        // next fill builds new ones against the same list objects.
        if (farAdapter == null) {
            farAdapter = new MediaGridAdapter(farList, 1, 1);
            farAdapter.setListener(new MediaGridAdapter.MediaActionListener() {
                @Override
                public void onViewMedia(int type, int subType, int index) {
                }

                @Override
                public void onReplaceMedia(int type, int subType, int index) {
                    // For photos, the replace action opens the photo viewer and the add action
                    // starts a capture; view, remove and record do nothing.
                    openPhotoViewer(farList, type, subType, index);
                }

                @Override
                public void onRemoveMedia(int type, int subType, int index) {
                }

                @Override
                public void onAddMedia(int type, int subType, int index) {
                    // launchTakePic applies the key, location and 20-photo checks before
                    // capturing.
                    launchTakePic(farList, type, subType, index);
                }

                @Override
                public void onRecordVideo(int type, int subType, int index) {
                }
            });
            // Photo subtypes scroll horizontally in one row each.
            farRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            farRecycler.setAdapter(farAdapter);
        } else {
            farAdapter.notifyDataSetChanged();
        }
        if (nearAdapter == null) {
            nearAdapter = new MediaGridAdapter(nearList, 1, 2);
            nearAdapter.setListener(new MediaGridAdapter.MediaActionListener() {
                @Override
                public void onViewMedia(int type, int subType, int index) {
                }

                @Override
                public void onReplaceMedia(int type, int subType, int index) {
                    openPhotoViewer(nearList, type, subType, index);
                }

                @Override
                public void onRemoveMedia(int type, int subType, int index) {
                }

                @Override
                public void onAddMedia(int type, int subType, int index) {
                    launchTakePic(nearList, type, subType, index);
                }

                @Override
                public void onRecordVideo(int type, int subType, int index) {
                }
            });
            nearRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            nearRecycler.setAdapter(nearAdapter);
        } else {
            nearAdapter.notifyDataSetChanged();
        }
        if (featureAdapter == null) {
            featureAdapter = new MediaGridAdapter(featureList, 1, 3);
            featureAdapter.setListener(new MediaGridAdapter.MediaActionListener() {
                @Override
                public void onViewMedia(int type, int subType, int index) {
                }

                @Override
                public void onReplaceMedia(int type, int subType, int index) {
                    openPhotoViewer(featureList, type, subType, index);
                }

                @Override
                public void onRemoveMedia(int type, int subType, int index) {
                }

                @Override
                public void onAddMedia(int type, int subType, int index) {
                    launchTakePic(featureList, type, subType, index);
                }

                @Override
                public void onRecordVideo(int type, int subType, int index) {
                }
            });
            featureRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            featureRecycler.setAdapter(featureAdapter);
        } else {
            featureAdapter.notifyDataSetChanged();
        }
        if (scanAdapter == null) {
            // Scans open the viewer on replace, open the photo picker on remove, and start a
            // capture on add.
            scanAdapter = new MediaGridAdapter(scanList, 2, 1);
            scanAdapter.setListener(new MediaGridAdapter.MediaActionListener() {
                @Override
                public void onViewMedia(int type, int subType, int index) {
                }

                @Override
                public void onReplaceMedia(int type, int subType, int index) {
                    openPhotoViewer(scanList, type, subType, index);
                }

                @Override
                public void onRemoveMedia(int type, int subType, int index) {
                    // The remove action opens PhotoPickerActivity, whose result handlePickerResult
                    // stores into scanList.
                    launchPhotoPicker(scanList, type, subType, index);
                }

                @Override
                public void onAddMedia(int type, int subType, int index) {
                    launchTakePic(scanList, type, subType, index);
                }

                @Override
                public void onRecordVideo(int type, int subType, int index) {
                }
            });
            // Scans and videos use a vertical three-column grid.
            scanRecycler.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false)); //设置3列布局
            // Horizontal spacing = (screen width − 3 × item width − 2 × left padding) / 2; e.g.
            // 1080 − 900 − 60 = 120 gives 60 px. The decoration is added only when the adapter is
            // created, i.e. once per recycler instance.
            scanRecycler.addItemDecoration(new GridSpacingItemDecoration(3, (DensityUtil.getScreenPixel((Activity) mContext).x - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_width) * 3 - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_paddingLeft) * 2) / 2, false));
            scanRecycler.setAdapter(scanAdapter);
        } else {
            scanAdapter.notifyDataSetChanged();
        }
        if (videoAdapter == null) {
            videoAdapter = new MediaGridAdapter(videoList, 3, 1);
            videoAdapter.setListener(new MediaGridAdapter.MediaActionListener() {
                @Override
                public void onViewMedia(int type, int subType, int index) {
                    // Videos open the player on view and start the camera on record; all other
                    // actions do nothing.
                    openVideo(videoList, type, subType, index);
                }

                @Override
                public void onReplaceMedia(int type, int subType, int index) {
                }

                @Override
                public void onRemoveMedia(int type, int subType, int index) {
                }

                @Override
                public void onAddMedia(int type, int subType, int index) {
                }

                @Override
                public void onRecordVideo(int type, int subType, int index) {
                    launchCamera(videoList, type, subType, index);
                }
            });
            videoRecycler.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false)); //设置3列布局
            videoRecycler.addItemDecoration(new GridSpacingItemDecoration(3, (DensityUtil.getScreenPixel((Activity) mContext).x - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_width) * 3 - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_paddingLeft) * 2) / 2, false));
            videoRecycler.setAdapter(videoAdapter);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the photo viewer (request 23) for all items of the same type and subtype, sorted with
     * MissionMediaComparator and passed through Common. The item at index becomes clickedMedia for
     * reselection when the viewer returns.
     */
    private void openPhotoViewer(List<MissionMedia> medias, int type, int subType, int index) {
        List<MissionMedia> photos = new ArrayList<>();
        // Items are filtered from medias by type and subtype, so the viewer only pages through one
        // subtype.
        for (MissionMedia m : medias) {
            if (m.type == type && m.subType == subType) {
                photos.add(m);
                if (m.index == index) {
                    clickedMedia = m;
                }
            }
        }
        // 图片排序
        Collections.sort(photos, new MissionMediaComparator());
        // The list is handed over through a static holder in Common rather than the intent.
        Common.setPrevMissionMedias(photos);
        // The index passed is the slot index, not a position in the sorted list.
        PicViewActivity.start((Activity) mContext, index, false, 23);
    }

    /**
     * Binds the pull icon and the three header tabs and applies the default tab. The pull icon
     * toggles between OPENED and CLOSED only; from EXIT a tap does nothing.
     */
    private void initHeader() {
        // 获取下拉 view
        pullIcon = (ImageView) contentView.findViewById(R.id.map_iv_pull);
        //获取头部的点击view
        headerInfoView = (ViewGroup) contentView.findViewById(R.id.tb_detail_header_info);//基本信息
        headerJuzhengView = (ViewGroup) contentView.findViewById(R.id.tb_detail_header_juzheng);//调查
        headerAttachView = (ViewGroup) contentView.findViewById(R.id.tb_detail_header_attach);//附件
        // Resetting here makes each newly built header start on the basic tab even if a previous
        // view had another tab open.
        currentTab = DEFAULT_TAB; //默认高亮头部标签
        applyTab(currentTab);

        // The icon is swapped at once as well as in onScrollFinished, so it updates before the
        // scroll ends.
        pullIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (scrollLayout.getCurrentStatus()) {
                    case OPENED:
                        scrollLayout.setToClosed();
                        pullIcon.setImageResource(R.drawable.pull_down);
                        break;
                    case CLOSED:
                        scrollLayout.setToOpen();
                        pullIcon.setImageResource(R.drawable.pull_up);
                        break;
                    default:
                        break;
                }
            }
        });

        // Each header tab goes through setCurrentTab, which ignores the tab already shown.
        headerInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(TabType.BASIC);
            }
        });
        headerJuzhengView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(TabType.JZ);
            }
        });
        headerAttachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(TabType.ATTACH);
            }
        });
    }

    /**
     * Moves the map to the mission: fits all polygon points when they can be listed, otherwise
     * centres on mission.center without changing zoom; with neither nothing moves.
     */
    private void focusMission(Mission mission) {
        //将地图移动至图斑所在范围
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(mission);
        // getGeoPointList returning null triggers the centre fallback.
        if (points != null) {
            zoomToFitPoints(points);
        } else if (mission.center != null) {
            // The centre is a WGS84 point and is projected into map coordinates before focusing.
            MapPos mapPos = projection.fromWgs84(PubDef.GwPointToMapPos84(mission.center));
            ((MainActivity) mContext).getMapView().setFocusPos(mapPos, 0);
        }
    }

    /**
     * Opens the video player (request 24) for the first type 3 item with the given subtype and
     * index; target stays null when none matches and is still handed over through Common.
     */
    private void openVideo(List<MissionMedia> medias, int type, int subType, int index) {
        MissionMedia target = null;
        for (MissionMedia m : medias) {
            if (m.type == 3 && m.subType == subType && m.index == index) {
                target = m;
                clickedMedia = m;
                break;
            }
        }
        // The item travels through a static holder in Common rather than the intent.
        Common.setMissionMedia(target);
        VideoViewActivity.start((Activity) mContext, 24);
    }

    /**
     * Binds the four bottom buttons: delete and clear go through confirmation dialogs, guide
     * starts navigation, keep saves.
     */
    private void initBottomButtons() {
        //底部功能按钮
        llInfoDel = (ViewGroup) contentView.findViewById(R.id.ll_info_del);
        llInfoGuide = (ViewGroup) contentView.findViewById(R.id.ll_info_guide);
        llInfoClean = (ViewGroup) contentView.findViewById(R.id.ll_info_clean);
        llInfoKeep = (ViewGroup) contentView.findViewById(R.id.ll_info_keep);
        // The delete button is wired for every mission; deleteMission removes the record
        // unconditionally once confirmed.
        llInfoDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteMission();
            }
        });
        llInfoGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateMission();
            }
        });
        llInfoClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearMission();
            }
        });
        llInfoKeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMission();
            }
        });
    }

    /**
     * Resets the survey result on mission in place and writes it with clearMissionJz. wyjg becomes
     * -1 and wylx and wyjl empty; own-created missions lose their number. States 2 and 3 are kept
     * and every other state becomes 0. Runs on the clear worker thread, and the handler redraws
     * afterwards.
     */
    private boolean clearMissionJz(Mission mission) {
        boolean result = false;
        mission.wyjg = -1; // 未处理
        mission.wylx = "";
        mission.wyjl = "";
        // Clearing the number of an own-created mission also clears what the hidden new-number
        // field shows after the refill.
        if (mission.isMyCreate) {
            mission.tbbh = ""; //新增图斑时清除编号
        }
        // State 1 is about to become 0, so the polygon colour must be repainted once the clear
        // completes.
        if (mission.state == 1) {
            pendingStyleRefresh = true;
        }
        // State 2 keeps its state and needs no repaint; the flag is explicitly reset here.
        if (mission.state == 2) {
            pendingStyleRefresh = false;
            mission.state = 2;
            result = MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).clearMissionJz(mission, errorMsg);
        } else {
            // E.g. state 3 stays 3, while states 0 and 1 end as 0; the database write is the same
            // in both branches.
            if (mission.state == 3) {
                mission.state = 3;
            } else {
                mission.state = 0;
            }
            result = MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).clearMissionJz(mission, errorMsg);
        }
        return result;
    }

    /**
     * Binds the basic-information views and hides what this screen does not use. The basic group's
     * header row is hidden, so the group cannot be collapsed; the region-code and region-name rows
     * are forced visible; the auxiliary rows for tz, sfzyjbnt, sfba and gzqlxdm are hidden
     * although fillMissionInfo still sets their texts.
     */
    private void initInfoPanel() {
        // 获取基本信息根 view
        infoScrollView = (ViewGroup) contentView.findViewById(R.id.sv_info);
        // 基本信息项
        jbxxTopLayout = infoScrollView.findViewById(R.id.ll_info_jbxx_top);
        jbxxTopIcon = (ImageView) infoScrollView.findViewById(R.id.iv_info_jbxx_top);
        jbxxTopDivider = infoScrollView.findViewById(R.id.info_jbxx_top_divider);
        jbxxDetailLayout = infoScrollView.findViewById(R.id.ll_info_jbxx_detail);
        taskNameText = (TextView) infoScrollView.findViewById(R.id.tv_info_taskName);//任务名称
        tblxText = (TextView) infoScrollView.findViewById(R.id.tv_info_tblx);//图斑类型
        bzsmText = (TextView) infoScrollView.findViewById(R.id.tv_info_bzsm);//备注说明
        bzsmLookText = (TextView) infoScrollView.findViewById(R.id.tv_info_bzsm_look);
        bianhaoNameText = (TextView) infoScrollView.findViewById(R.id.tv_info_bianhao_name);//图斑编号
        bianhaoEdit = (EditText) infoScrollView.findViewById(R.id.tv_info_bianhao);
        newBianhaoLayout = (LinearLayout) infoScrollView.findViewById(R.id.ll_info_new_bianhao);//编号
        newBianhaoView = infoScrollView.findViewById(R.id.ll_info_new_view);//间隔
        newBianhaoEdit = (EditText) infoScrollView.findViewById(R.id.tv_info_new_bianhao);//编号
        xzqdmLayout = infoScrollView.findViewById(R.id.ll_info_xzqdm);//行政区代码
        xzqdmText = (TextView) infoScrollView.findViewById(R.id.tv_info_xzqdm);
        xzqdmDivider = infoScrollView.findViewById(R.id.info_xzqdm_divider);
        xzqmcLayout = infoScrollView.findViewById(R.id.ll_info_xzqmc);
        xzqmcText = (TextView) infoScrollView.findViewById(R.id.tv_info_xzqmc);//行政区名称
        xzqmcDivider = infoScrollView.findViewById(R.id.info_xzqmc_divider);
        mianjiText = (TextView) infoScrollView.findViewById(R.id.tv_info_mianji);//面积
        mianjiEdit = (EditText) infoScrollView.findViewById(R.id.et_info_mianji);//面积
        mianjiModifyText = (TextView) infoScrollView.findViewById(R.id.tv_info_mianji_modify);//面积
        tzText = (TextView) infoScrollView.findViewById(R.id.tv_info_tz);
        nyypdlText = (TextView) infoScrollView.findViewById(R.id.tv_info_nyypdl);
        sxText = (TextView) infoScrollView.findViewById(R.id.tv_info_sx);
        xzbText = (TextView) infoScrollView.findViewById(R.id.tv_info_xzb);//中心坐标-x
        yzbText = (TextView) infoScrollView.findViewById(R.id.tv_info_yzb);//中心坐标-y
        // Hiding the header row also makes its toggle listener below unreachable.
        jbxxTopLayout.setVisibility(View.GONE);//基本信息组
        jbxxTopDivider.setVisibility(View.GONE);
        xzqdmLayout.setVisibility(View.VISIBLE);
        xzqdmDivider.setVisibility(View.VISIBLE);
        xzqmcLayout.setVisibility(View.VISIBLE);
        xzqmcDivider.setVisibility(View.VISIBLE);
        // 获取辅助信息根 view
        glxxTopLayout = infoScrollView.findViewById(R.id.ll_info_glxx_top);
        glxxTopIcon = (ImageView) infoScrollView.findViewById(R.id.iv_info_glxx_top);
        glxxDetailLayout = infoScrollView.findViewById(R.id.ll_info_glxx_detail);
        villageCodeText = (TextView) infoScrollView.findViewById(R.id.tv_info_villagecode);//村级行政区代码
        villageNameText = (TextView) infoScrollView.findViewById(R.id.tv_info_villagename);//村级行政区名称
        sfzyjbntText = (TextView) infoScrollView.findViewById(R.id.tv_info_sfzyjbnt);
        sfbaText = (TextView) infoScrollView.findViewById(R.id.tv_info_sfba);
        gzqlxdmText = (TextView) infoScrollView.findViewById(R.id.tv_info_gzqlxdm);//工作区类型代码
        //隐藏以下辅助信息项
        ViewGroup llInfoTz = (ViewGroup) infoScrollView.findViewById(R.id.ll_info_tz);
        View tzDivider = infoScrollView.findViewById(R.id.info_tz_divider);
        ViewGroup llInfoSfzyjbnt = (ViewGroup) infoScrollView.findViewById(R.id.ll_info_sfzyjbnt);
        View sfzyjbntDivider = infoScrollView.findViewById(R.id.info_sfzyjbnt_divider);
        ViewGroup llInfoSfba = (ViewGroup) infoScrollView.findViewById(R.id.ll_info_sfba);
        View sfbaDivider = infoScrollView.findViewById(R.id.info_sfba_divider);
        ViewGroup llInfoGzqlx = (ViewGroup) infoScrollView.findViewById(R.id.ll_info_gzqlxdm);
        View gzqlxdmDivider = infoScrollView.findViewById(R.id.info_gzqlxdm_divider);
        // These four rows are hidden for every mission; only villages and their codes remain in
        // the auxiliary group.
        llInfoTz.setVisibility(View.GONE);
        tzDivider.setVisibility(View.GONE);
        llInfoSfzyjbnt.setVisibility(View.GONE);
        sfzyjbntDivider.setVisibility(View.GONE);
        llInfoSfba.setVisibility(View.GONE);
        sfbaDivider.setVisibility(View.GONE);
        llInfoGzqlx.setVisibility(View.GONE);
        gzqlxdmDivider.setVisibility(View.GONE);
        tbjtIcon = (ImageView) infoScrollView.findViewById(R.id.iv_info_tbjt);
        tbjtLoadText = (TextView) infoScrollView.findViewById(R.id.tv_info_tbjt_load);
        // The area is shown read-only through mianjiText.
        mianjiEdit.setVisibility(View.GONE);
        mianjiModifyText.setVisibility(View.GONE);
        jbxxTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each group header toggles its detail view and swaps the arrow between up and
                // down.
                if (jbxxDetailLayout.getVisibility() == View.VISIBLE) { //基本信息组显示
                    jbxxTopIcon.setImageResource(R.drawable.v_arrow_down);
                    jbxxDetailLayout.setVisibility(View.GONE);//组合隐藏
                } else { //基本信息组隐藏
                    jbxxTopIcon.setImageResource(R.drawable.v_arrow_up_blue);
                    jbxxDetailLayout.setVisibility(View.VISIBLE);//组合显示
                }
            }
        });
        glxxTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (glxxDetailLayout.getVisibility() == View.VISIBLE) {
                    glxxTopIcon.setImageResource(R.drawable.v_arrow_down);
                    glxxDetailLayout.setVisibility(View.GONE);
                } else {
                    glxxTopIcon.setImageResource(R.drawable.v_arrow_up_blue);
                    glxxDetailLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        tbjtLoadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Focusing or tapping the new-number field collapses the panel; addLayout has set the
        // window to not adjust for the soft keyboard.
        newBianhaoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollLayout.setToClosed();
                }
            }
        });
        newBianhaoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToClosed();
            }
        });
        // Only reachable when the remark was long, because the link is visible only after
        // fillMissionInfo built the dialog.
        bzsmLookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                missionNoteDialog.setCanceledOnTouchOutside(true);
                missionNoteDialog.show();
            }
        });
    }

    /**
     * Removes all stored media of mission: photo markers, media rows, copy rows and matching video
     * files, then empties the five lists. Returns true only when the media-row delete succeeds; a
     * failed copy-row delete is only logged.
     */
    private boolean clearMissionMedia(Mission mission) {
        // Markers must be removed before the lists are cleared, because removeMarkers finds them
        // by walking the photo lists.
        removeMarkers();
        boolean result = false;
        // When the media-row delete fails, the lists and files are left untouched and false is
        // returned.
        if (MissionDbManager.getInstance(mContext) != null && MissionDbManager.getInstance(mContext).deleteMissionMedias(mission.id, errorMsg)) {
            // The copy table holds media captured this session; its delete failure does not change
            // the result.
            if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).deleteMediaCopy(mission.id, errorMsg)) {
                Log.e("MissionDetailMgr", errorMsg.toString());
                LogWriter.writeErrorLog(mContext, "clearMedia " + errorMsg);
            }
            // Video files are matched by the mission's display number in their names.
            deleteVideoFiles(mission);
            farList.clear();
            nearList.clear();
            featureList.clear();
            scanList.clear();
            videoList.clear();
            result = true;
        } else {
            LogWriter.writeErrorLog(mContext, "clearMedia " + errorMsg);
        }
        return result;
    }

    /**
     * Binds the survey tab. Yes/no pairs write their value into editMission immediately and update
     * selection; picker rows hide this screen and open the land-type picker; group headers toggle
     * their details; text fields collapse the panel when focused or tapped.
     */
    private void initJuzPanel() {
        // 获取调查根 view
        juzScrollView = (ViewGroup) contentView.findViewById(R.id.sv_juz);
        dcjzTopLayout = juzScrollView.findViewById(R.id.ll_info_dcjz_top);
        dcjzTopIcon = (ImageView) juzScrollView.findViewById(R.id.iv_info_dcjz_top);
        dcjzDetailLayout = juzScrollView.findViewById(R.id.ll_info_dcjz_detail);
        wyjgLayout = juzScrollView.findViewById(R.id.ll_info_wyjg);
        wyjgYesView = juzScrollView.findViewById(R.id.ll_info_wyjg_y);
        wyjgNoView = juzScrollView.findViewById(R.id.ll_info_wyjg_n);
        wyjgDivider = juzScrollView.findViewById(R.id.info_wyjg_divider);
        wylxEdit = (EditText) juzScrollView.findViewById(R.id.et_info_wylx);
        wyjlEdit = (EditText) juzScrollView.findViewById(R.id.et_info_wyjl);
        LinearLayout wyrddlLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_wyrddl);
        wyrddlText = (TextView) juzScrollView.findViewById(R.id.tv_info_wyrddl);
        dlyxzYesLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_dlyxz_y);
        dlyzxNoLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_dlyzx_n);
        sfjzYesLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_sfjz_y);
        sfjzNoLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_sfjz_n);
        sfjzLayout = juzScrollView.findViewById(R.id.ll_info_sfjz);
        sfjzDivider = juzScrollView.findViewById(R.id.info_sfjz_divider);
        wjzlxText = (TextView) juzScrollView.findViewById(R.id.tv_info_wjzlx);
        wjzlxLayout = juzScrollView.findViewById(R.id.ll_info_wjzlx);
        wjzlxDivider = juzScrollView.findViewById(R.id.info_wjzlx_divider);
        wybzEdit = (EditText) juzScrollView.findViewById(R.id.et_info_wybz);
        wybzLayout = juzScrollView.findViewById(R.id.ll_info_wybz);
        wybzDivider = juzScrollView.findViewById(R.id.info_wybz_divider);
        jzsmEdit = (EditText) juzScrollView.findViewById(R.id.et_info_jzsm);
        LinearLayout dcbzLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_dcbz);
        dcbzText = (TextView) juzScrollView.findViewById(R.id.tv_info_dcbz);
        qsdwmcEdit = (EditText) juzScrollView.findViewById(R.id.et_info_qsdwmc);
        LinearLayout qsxzLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_qsxz);
        qsxzText = (TextView) juzScrollView.findViewById(R.id.tv_info_qsxz);
        LinearLayout tbbjLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_tbbj);
        tbbjText = (TextView) juzScrollView.findViewById(R.id.tv_info_tbbj);
        tbbjDrawText = (TextView) juzScrollView.findViewById(R.id.tv_info_tbbj_draw);
        LinearLayout gdxxTopLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_gdxx_top);
        gdxxTopIcon = (ImageView) juzScrollView.findViewById(R.id.iv_info_gdxx_top);
        gdxxDetailLayout = juzScrollView.findViewById(R.id.ll_info_gdxx_detail);
        gdlxYesLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_gdlx_y);
        gdlxNoLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_gdlx_n);
        LinearLayout gdxhbzLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_gdxhbz);
        gdxhbzText = (TextView) juzScrollView.findViewById(R.id.tv_info_gdxhbz);
        LinearLayout othersTopLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_others_top);
        othersTopIcon = (ImageView) juzScrollView.findViewById(R.id.iv_info_others_top);
        othersDetailLayout = juzScrollView.findViewById(R.id.ll_info_others_detail);
        LinearLayout czcbzLayout = (LinearLayout) juzScrollView.findViewById(R.id.ll_info_czcbz);
        czcbzText = (TextView) juzScrollView.findViewById(R.id.tv_info_czcbz);
        xxtbkdEdit = (EditText) juzScrollView.findViewById(R.id.et_info_xxtbkd);
        // The width field is limited to one decimal place by deleting extra digits as they are
        // typed.
        xxtbkdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                //最多保留一位小数
                String text = editable.toString();
                // A leading dot (dotIndex 0) is not checked, so text such as .25 is left as is.
                int dotIndex = text.indexOf(".");
                // Each pass removes the character two places after the dot and the change fires
                // the watcher again; e.g. 12.34 becomes 12.3, and pasting 1.2345 goes 1.245, 1.25,
                // 1.2.
                if (dotIndex > 0 && text.length() - dotIndex - 1 > 1) {
                    editable.delete(dotIndex + 2, dotIndex + 3);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        EditTextUtil.setHintTextSize(jzsmEdit, 13);
        EditTextUtil.setHintTextSize(wybzEdit, 13);
        EditTextUtil.setHintTextSize(qsdwmcEdit, 13);
        EditTextUtil.setHintTextSize(xxtbkdEdit, 13);
        // wyjg is written straight into editMission; validateMission later requires a choice for
        // non-own missions.
        wyjgYesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMission.wyjg = 1;
                wyjgYesView.setSelected(true);
                wyjgNoView.setSelected(false);
            }
        });
        wyjgNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMission.wyjg = 0;
                wyjgNoView.setSelected(true);
                wyjgYesView.setSelected(false);
            }
        });
        dcjzTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dcjzDetailLayout.getVisibility() == View.VISIBLE) {
                    dcjzTopIcon.setImageResource(R.drawable.v_arrow_down);
                    dcjzDetailLayout.setVisibility(View.GONE);
                } else {
                    dcjzTopIcon.setImageResource(R.drawable.v_arrow_up_blue);
                    dcjzDetailLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        wyrddlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWyrddlPicker();
            }
        });
        dlyxzYesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dlyzxNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // sfjz and gdlx choices are stored in editMission and reach the database only on save.
        sfjzYesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMission.sfjz = true;
                sfjzYesLayout.setSelected(true);
                sfjzNoLayout.setSelected(false);
            }
        });
        sfjzNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMission.sfjz = false;
                sfjzYesLayout.setSelected(false);
                sfjzNoLayout.setSelected(true);
            }
        });
        wjzlxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWjzlxPicker();
            }
        });
        dcbzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDcbzPicker();
            }
        });
        qsxzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQsxzPicker();
            }
        });
        tbbjLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTbbjPicker();
            }
        });
        tbbjDrawText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noop();
            }
        });
        gdxxTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gdxxDetailLayout.getVisibility() == View.VISIBLE) {
                    gdxxTopIcon.setImageResource(R.drawable.v_arrow_down);
                    gdxxDetailLayout.setVisibility(View.GONE);
                } else {
                    gdxxTopIcon.setImageResource(R.drawable.v_arrow_up_blue);
                    gdxxDetailLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        gdlxYesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMission.gdlx = true;
                gdlxYesLayout.setSelected(true);
                gdlxNoLayout.setSelected(false);
            }
        });
        gdlxNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMission.gdlx = false;
                gdlxYesLayout.setSelected(false);
                gdlxNoLayout.setSelected(true);
            }
        });
        gdxhbzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGdxhbzPicker();
            }
        });
        othersTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (othersDetailLayout.getVisibility() == View.VISIBLE) {
                    othersTopIcon.setImageResource(R.drawable.v_arrow_down);
                    othersDetailLayout.setVisibility(View.GONE);
                } else {
                    othersTopIcon.setImageResource(R.drawable.v_arrow_up_blue);
                    othersDetailLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        czcbzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCzcbzPicker();
            }
        });
        // wylx and wyjl collapse the panel on focus and tap, like the new-number field.
        wylxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollLayout.setToClosed();
                }
            }
        });
        wylxEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToClosed();
            }
        });
        wyjlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollLayout.setToClosed();
                }
            }
        });
        wyjlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToClosed();
            }
        });
    }

    /**
     * Deletes files in the mission's video folder whose names contain the mission's display number
     * between the first and last underscore. Missions without a display number and missing folders
     * are skipped.
     */
    private void deleteVideoFiles(Mission mission) {
        // Without a display number no file name could match, so the scan is skipped.
        if (mission == null || TextUtils.isEmpty(MissionUtils.getDisplayTbbh(mission))) {
            return;
        }
        // Same folder as handleVideoResult writes to: WYJZ_PATH/xzqdm_xzqmc/video.
        String videoDir = SurveyApp.WYJZ_PATH + File.separator + mission.xzqdm + "_" + mission.xzqmc + File.separator + "video";
        File file = new File(videoDir);
        if (file.exists() && file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (int i = 0; i < listFiles.length; i++) {
                    // Names with fewer than two underscores give n1 >= n2 or -1 and are skipped.
                    int n1 = listFiles[i].getName().indexOf("_");
                    int n2 = listFiles[i].getName().lastIndexOf("_");
                    if (n1 == -1 || n2 == -1 || n1 >= n2) {
                        continue;
                    }
                    // E.g. JCTB_ABC_1.mp4 yields ABC and JCTB_A_B_2.mp4 yields A_B, matching the
                    // JCTB_<jcbh>_<index>.mp4 names that viewer deletions target.
                    String bh = listFiles[i].getName().substring(n1 + 1, n2);
                    if (!TextUtils.isEmpty(bh) && bh.equals(MissionUtils.getDisplayTbbh(mission))) {
                        listFiles[i].delete();
                    }
                }
            }
        }
    }

    //========================================================附件======================================================================================
    private void initAttachPanel() {
        // 获取附件根 view
        attachScrollView = (ViewGroup) contentView.findViewById(R.id.sv_attach);
        // Binds the attachment tab: three sub-tabs, the photo pane with far, near and feature
        // lists, the scan grid and the video grid. Photos are the default sub-tab.
        picTabLayout = (RelativeLayout) attachScrollView.findViewById(R.id.tb_attachInfo_pic);
        scanTabLayout = (RelativeLayout) attachScrollView.findViewById(R.id.tb_attachInfo_scan);
        videoTabLayout = (RelativeLayout) attachScrollView.findViewById(R.id.tb_attachInfo_video);

        photoContentView = attachScrollView.findViewById(R.id.photo_content);
        farCountText = (TextView) attachScrollView.findViewById(R.id.tv_photo_far_number);
        nearCountText = (TextView) attachScrollView.findViewById(R.id.tv_photo_near_number);
        featureCountText = (TextView) attachScrollView.findViewById(R.id.tv_photo_feature_number);
        farRecycler = (RecyclerView) attachScrollView.findViewById(R.id.photo_far_recyclerview);
        nearRecycler = (RecyclerView) attachScrollView.findViewById(R.id.photo_near_recyclerview);
        featureRecycler = (RecyclerView) attachScrollView.findViewById(R.id.photo_feature_recyclerview);
        scanContentView = attachScrollView.findViewById(R.id.scan_content);
        scanRecycler = (RecyclerView) attachScrollView.findViewById(R.id.scan_recyclerview);
        videoContentView = attachScrollView.findViewById(R.id.video_content);
        videoRecycler = (RecyclerView) attachScrollView.findViewById(R.id.video_recyclerview);
        // Reset to photos whenever a new content view is built.
        currentMediaType = 1;//默认类型:照片
        showMediaContent(currentMediaType);
        picTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentMediaType(1);
            }
        });
        scanTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentMediaType(2);
            }
        });
        videoTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentMediaType(3);
            }
        });
        // The hint ranges match the slot caps in addMediaToList, while checkMediaCount requires at
        // least 1 live photo per subtype.
        farCountText.setText("（建议1-6张）");
        nearCountText.setText("（建议1-9张）");
        featureCountText.setText("（建议1-5张）");
        showMediaContent(currentMediaType);
    }

    /**
     * Validates editMission before saving. Non-own missions need a wyjg choice; every mission
     * needs wylx. Photo minimums then apply to own-created missions and to non-own missions with
     * wyjg 0; non-own missions with wyjg 1 skip them.
     */
    private boolean validateMission(Mission mission) {
        boolean result = false;
        // isMyCreate is read from currentMission while the values come from mission.
        if (!currentMission.isMyCreate && mission.wyjg == -1) { //mission.wyjg:外业结果
            ToastUtil.showMsg(mContext, "请选择外业结果的正确性");
        } else if (TextUtils.isEmpty(mission.wylx)) {
            ToastUtil.showMsg(mContext, "请填写外业类型");
        } else {
            // E.g. a non-own mission with wyjg 1 passes with no photos, while the same mission
            // with wyjg 0 needs at least one far, one near and one feature photo.
            if (!currentMission.isMyCreate && mission.wyjg != 0) { //跳过检查
                result = true;
            } else if (!checkAllMediaCounts()) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each show*Picker hides this screen, opens the land-type picker and passes a code, the
     * current value from editMission and pathSeparator. applyPickerResult handles the same codes:
     * 3 wjzlx, 4 tbbj, 5 gdxhbz, 6 wyrddl, 7 dcbz, 8 czcbz, 9 bghqsxz.
     */
    private void showWyrddlPicker() {
        hiddenLayout();
        mUiMgr.getLandType().showLayout();
        // Code 6 fills wyrddl.
        mUiMgr.getLandType().setChooseData(6, editMission.wyrddl, pathSeparator); //外业认定地类
    }

    /**
     * Code 3 fills wjzlx, which also controls the wybz row.
     */
    private void showWjzlxPicker() {
        hiddenLayout();
        mUiMgr.getLandType().showLayout();
        mUiMgr.getLandType().setChooseData(3, editMission.wjzlx, pathSeparator);
    }

    /**
     * Code 4 fills tbbj.
     */
    private void showTbbjPicker() {
        hiddenLayout();
        mUiMgr.getLandType().showLayout();
        mUiMgr.getLandType().setChooseData(4, editMission.tbbj, pathSeparator);
    }

    private void noop() {
        // nothing to do
    }

    /**
     * Code 9 fills bghqsxz.
     */
    private void showQsxzPicker() {
        hiddenLayout();
        mUiMgr.getLandType().showLayout();
        mUiMgr.getLandType().setChooseData(9, editMission.bghqsxz, pathSeparator); //变更后权属性质
    }

    /**
     * Code 7 fills dcbz.
     */
    private void showDcbzPicker() {
        hiddenLayout();
        mUiMgr.getLandType().showLayout();
        mUiMgr.getLandType().setChooseData(7, editMission.dcbz, pathSeparator);//调查备注
    }

    /**
     * Code 5 fills gdxhbz.
     */
    private void showGdxhbzPicker() {
        hiddenLayout();
        mUiMgr.getLandType().showLayout();
        mUiMgr.getLandType().setChooseData(5, editMission.gdxhbz, pathSeparator);
    }

    /**
     * Code 8 fills czcbz.
     */
    private void showCzcbzPicker() {
        hiddenLayout();
        mUiMgr.getLandType().showLayout();
        mUiMgr.getLandType().setChooseData(8, editMission.czcbz, pathSeparator);
    }

    /**
     * Reloads the mission's cloud record from the database and updates the icon. When the load
     * fails, the existing cloudService is kept, and the no-result icon shows when there is none.
     */
    private void refreshCloudIcon() {
        //判断有无云查询
        CloudService qry = new CloudService();
        // A fresh CloudService receives the data, so a failed load leaves the current record
        // untouched.
        if (CloudDbManager.getInstance(mContext).getBasicMissionCloudQueryFromDb(currentMission.id, qry, errorMsg)) {
            currentMission.cloudService = qry;
        }
        // setCloudIcon maps 0, 1 and other states to their icons.
        if (currentMission.cloudService != null) {
            setCloudIcon(currentMission.cloudService.state);
        } else {
            cloudIcon.setImageResource(R.drawable.cloud_no_query);//无结果
        }
    }

    /**
     * Verifies the bundled certificate. An empty certificate, a failed verification or an empty
     * key each toast and return false; on success verifyCheckCode has filled keyBuffer for later
     * photo check codes.
     */
    private boolean checkCertificate() {
        boolean result = false;
        // The certificate text comes from the app's assets through AssetUtil.
        String licence = AssetUtil.readAssetsCert(mContext);
        if (TextUtils.isEmpty(licence)) {
            ToastUtil.showMsg(mContext, "未获取到证书！");
        } else if (!CheckCodes.verifyCheckCode(licence, keyBuffer, errorMsg)) {
            ToastUtil.showMsg(mContext, "证书验证失败--" + errorMsg);
        } else if (TextUtils.isEmpty(keyBuffer.toString())) {
            ToastUtil.showMsg(mContext, "key不合法");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Clears the highlight on the selected item in its list cell and restyles its existing map
     * arrow without moving it; selectedMedia itself is reassigned by the caller.
     */
    private void deselectCurrentMedia() {
        if (selectedMedia != null) {
            selectedMedia.isSel = false;
            notifyMediaChanged(selectedMedia);
            updateMediaMarker(selectedMedia, false);
        }
    }

    /**
     * Highlights the clicked item and rebuilds its map arrow with the selected bitmap at its
     * current position.
     */
    private void selectClickedMedia() {
        if (clickedMedia != null) {
            clickedMedia.isSel = true;
            notifyMediaChanged(clickedMedia);
            updateMediaMarker(clickedMedia, true);
        }
    }

    /**
     * Confirms clearing the survey and attachments, then replaces editMission, shows the progress
     * dialog and runs clearMissionData on a worker thread that posts handler code 4.
     */
    private void confirmClearMission() {
        final MessageDialog2 messageDialog = new MessageDialog2(mContext, null, "确定清除图斑的调查信息和照片？", 2);
        messageDialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                messageDialog.dismiss();
                // The edit copy is replaced before the worker runs; the handler then copies the
                // cleared values into it.
                editMission = new Mission();
                progressDialog.setTitle("清除中");
                progressDialog.show();
                // operationSucceeded carries the result to the handler, which redraws only on
                // success.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        operationSucceeded = clearMissionData();
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
        messageDialog.setSize(0.85d, 0.22d);
    }

    /**
     * Requires an online login and a network connection, then picks a navigation app by installed
     * package: both installed shows the chooser, one installed opens it directly, none gives a
     * toast and log entry.
     */
    private void navigateMission() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            // 如果既有百度又有高德那么显示一个弹窗 让用户选择
            showMapChooser();
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            // Only the first app is installed here, so code 1 is used; the next branch uses code
            // 2.
            openNavigation(1);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            openNavigation(2);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
        }
    }

    /**
     * Lets the user pick a navigation app; the chooser's selection code goes straight to
     * openNavigation.
     */
    private void showMapChooser() {
        GuideDialog guideDialog = new GuideDialog(mContext);
        guideDialog.setListener(new GuideDialog.OnMapSelectListener() {
            @Override
            public void onMapSelected(int which) {
                openNavigation(which);
            }
        });
        // Width is set after show(), at 85% of the default display width.
        guideDialog.show();
        WindowManager.LayoutParams lp = guideDialog.getWindow().getAttributes();
        lp.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        guideDialog.getWindow().setAttributes(lp);
    }

    /**
     * Attachments are cleared only when the survey clear succeeded, because && stops at the first
     * false.
     */
    private boolean clearMissionData() {
        return clearMissionJz(currentMission) && clearMissionMedia(currentMission);
    }

    /**
     * 删除所有marker
     */
    private void removeMarkers() {
        // Walks a combined copy of the three photo lists; the caller clears the lists afterwards.
        List<MissionMedia> tempList = new ArrayList<>();
        tempList.addAll(farList);
        tempList.addAll(nearList);
        tempList.addAll(featureList);
        for (MissionMedia media : tempList) {
            // Only photos have markers; each removed marker reference is nulled.
            if (media.type == 1 && media.markerOverlay != null) {
                markerSource.remove(media.markerOverlay);
                media.markerOverlay = null;
            }
        }
    }

    /**
     * Routes activity results while this screen is in the stack: 21 photo or scan capture, 22
     * video recording, 23 photo viewer, 24 video viewer, 25 picker. A viewer returning with isDel
     * removes that media everywhere; otherwise, or on cancel, the clicked item becomes the
     * selection.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("MissionDetailMgr", "onActivityResult: ");
        // Results arriving after the screen left the stack are ignored.
        if (!isLayoutInStack()) {
            return;
        }
        // Successful results with unknown request codes fall through without effect.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 21) {
                handlePicResult(data); //处理返回数据
            } else if (requestCode == 22) {
                handleVideoResult(data);
            } else if (requestCode == 23 || requestCode == 24) {
                // Viewer deletions are reported by an isDel extra, and the deleted item comes from
                // Common.getDelMedia.
                boolean del = data.getBooleanExtra("isDel", false);
                if (del) {
                    dataChanged = true;
                    // The marker is removed from the map source but its reference on the item is
                    // kept.
                    MissionMedia media = Common.getDelMedia();
                    if (media.type == 1 && media.markerOverlay != null) {
                        markerSource.remove(media.markerOverlay);
                    }
                    //再删除视频文件
                    String videoDir = SurveyApp.WYJZ_PATH + File.separator + currentMission.xzqdm + "_" + currentMission.xzqmc + File.separator + "video";
                    // Deletes JCTB_<jcbh>_<index>.mp4 in the video folder for every deleted type,
                    // so photos and scans attempt the same path.
                    FileUtil.deleteFile(videoDir + File.separator + "JCTB_" + media.jcbh + "_" + media.index + ".mp4");
                    removeMediaFromList(media.type, media.subType, media);
                    // The copy row is deleted by mission id, type, subtype and index; failures are
                    // only logged.
                    if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).deleteMediaFromCopy(currentMission.id, media.type, media.subType, media.index, errorMsg)) {
                        Log.e("MissionDetailMgr", errorMsg.toString());
                    }
                    // The mission is flagged as changed even if the copy-row delete failed.
                    if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).copyMediaChange(media.jctbid, media.jcbh, true, media.areaCode, errorMsg)) {
                        Log.e("MissionDetailMgr", "onActivityResult: " + errorMsg);
                    }
                } else {
                    // Reselects only when the clicked item differs from the current selection, or
                    // either is null.
                    if (selectedMedia == null || clickedMedia == null || selectedMedia != clickedMedia) {
                        deselectCurrentMedia();
                        selectClickedMedia();
                        selectedMedia = clickedMedia;
                    }
                }
            } else if (requestCode == 25) {
                handlePickerResult(data);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // 返回
            if (requestCode == 23 || requestCode == 24) {
                // A cancelled viewer reselects the clicked item exactly as a non-deleting return
                // does.
                if (selectedMedia == null || clickedMedia == null || selectedMedia != clickedMedia) {
                    deselectCurrentMedia();
                    selectClickedMedia();
                    selectedMedia = clickedMedia;
                }
            }
        }
    }

    /**
     * Discards the in-memory media state and the copy rows of missionId: removes photo markers,
     * empties the five lists, nulls the three photo adapters and deletes copy rows. backBtnClick
     * calls it on exit, so unsaved captures are dropped.
     */
    public void deleteMediaByMission(String missionId) {
        removeMarkers();
        farList.clear();
        nearList.clear();
        featureList.clear();
        scanList.clear();
        videoList.clear();
        // Only the photo adapters are nulled here; scan and video adapters survive until
        // destroyLayout.
        farAdapter = null;
        nearAdapter = null;
        featureAdapter = null;
        // Failures are logged only; exit continues regardless.
        if (MissionDbManager.getInstance(mContext) == null || !MissionDbManager.getInstance(mContext).deleteMediaCopy(missionId, errorMsg)) {
            LogWriter.writeErrorLog(mContext, "deleteCopyMedias " + errorMsg);
            Log.e("MissionDetailMgr", errorMsg.toString());
        }
    }

    /**
     * Applies a land-type picker choice to editMission and its label; the codes match those sent
     * by the show*Picker methods, and unknown codes are ignored.
     */
    public void applyPickerResult(String value, int type) {
        switch (type) {
            case 3:
                editMission.wjzlx = value;
                wjzlxText.setText(StringUtil.getString(value, ""));
                // The wybz row appears only for LXJZ; for any other value the row is hidden and
                // its text emptied, so no wybz text is kept when saving.
                if (value.equals("LXJZ")) {
                    wybzLayout.setVisibility(View.VISIBLE);
                    wybzDivider.setVisibility(View.VISIBLE);
                } else {
                    wybzLayout.setVisibility(View.GONE);
                    wybzDivider.setVisibility(View.GONE);
                    wybzEdit.setText("");
                }
                break;
            case 4:
                editMission.tbbj = value;
                tbbjText.setText(StringUtil.getString(value, ""));
                break;
            case 5:
                editMission.gdxhbz = value;
                gdxhbzText.setText(StringUtil.getString(value, ""));
                break;
            case 6:
                editMission.wyrddl = value;
                wyrddlText.setText(StringUtil.getString(value, ""));
                break;
            case 7:
                editMission.dcbz = value;
                dcbzText.setText(StringUtil.getString(value, ""));
                break;
            case 8:
                editMission.czcbz = value;
                czcbzText.setText(StringUtil.getString(value, ""));
                break;
            case 9:
                editMission.bghqsxz = value;
                qsxzText.setText(StringUtil.getString(value, ""));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the screen. Offsets are reset from their defaults. When the content view is not
     * attached it is inflated and the receivers registered if it does not exist yet, then added
     * full-size; an attached view is only made visible. The main map layers are switched off and
     * the window is set not to resize for the keyboard.
     */
    @Override
    protected void addLayout() {
        Log.i("MissionDetailMgr", "addLayout: " + DensityUtil.getRealHeight(mContext) + ", " + DensityUtil.getShowScreenHeight(mContext));
        // Resetting on each show undoes any offset change made while another screen was on top.
        maxOffset = defaultMaxOffset;
        exitOffset = defaultExitOffset;
        // Receivers are registered only alongside a newly inflated view, so one view never has
        // them twice.
        if (!ViewUtil.checkViewAdded(mUiContainer, contentView)) {
            if (contentView == null) {
                initContentView();
                // 创建视图时注册广播
                registerReceivers();
            }
            // An existing but detached view is re-added without being rebuilt.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(contentView, lp);
        } else {
            // The view is already attached, only hidden by hiddenLayout.
            contentView.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Leaves the screen when the mission was deleted, the exit was confirmed, or nothing is
     * unsaved: copy media are discarded, the layout destroyed, default layers and the overlay
     * restored and keyboard resizing re-enabled. Otherwise an own-created mission in state 0 must
     * be saved or deleted first, and any other mission asks for confirmation.
     */
    @Override
    public void backBtnClick() {
        // The order matters: missionDeleted and skipSaveCheck short-circuit before
        // hasUnsavedChanges can copy field text or compare records.
        if (missionDeleted || skipSaveCheck || !hasUnsavedChanges()) {
            //已删除、已确认退出或无未保存的修改
            skipSaveCheck = false;
            // Copy rows are dropped before the layout goes, so unsaved captures never persist past
            // exit.
            if (currentMission != null) {
                deleteMediaByMission(currentMission.id);
            }
            // destroyLayout reads currentMission.state for its broadcast, so it runs while
            // currentMission is still set.
            destroyLayout();
            ((MainActivity) mContext).showDefaultLayers();
            ((MainActivity) mContext).hideOverlay();
            ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            super.backBtnClick();
        } else {
            // Own-created missions in state 0 cannot be left with the confirm dialog; the user
            // must save or delete.
            if (currentMission.isMyCreate && currentMission.state == 0) {
                ToastUtil.showMsg(mContext, "请保存或删除新增图斑后退出！");
            } else {
                confirmExit();
            }
        }
    }

    /**
     * Tears the screen down: broadcasts mission.state.change when the state differs from
     * initialState, removes and drops the content view and all adapters, removes the three map
     * layers and drops them with their sources, then unregisters the receivers.
     */
    @Override
    public void destroyLayout() {
        // currentMission must be non-null here, since its state is read unguarded.
        if (currentMission.state != initialState) {
            Intent intent = new Intent("mission.state.change");
            intent.putExtra("taskcode", currentMission.taskCode);
            intent.putExtra("areacode", currentMission.xzqdm);
            mContext.sendBroadcast(intent);
        }
        // Dropping contentView makes the next addLayout inflate a new view and register receivers
        // again.
        if (contentView != null) {
            mUiContainer.removeView(contentView);
            contentView = null;
            farAdapter = null;
            nearAdapter = null;
            featureAdapter = null;
            scanAdapter = null;
            videoAdapter = null;
            missionDeleted = false;
        }
        // Sources are nulled with their layers, so marker and overlay code cannot run until new
        // layers are built.
        if (polygonLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(polygonLayer);
            polygonLayer = null;
            polygonSource = null;
        }
        if (textLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(textLayer);
            textLayer = null;
            textSource = null;
        }
        if (markerLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(markerLayer);
            markerLayer = null;
            markerSource = null;
        }
        // 注销广播
        unregisterReceivers();
    }

    /**
     * Hides the screen while another one is shown on top: the view goes GONE, the three layers
     * leave the map but stay in their fields for re-adding, and map focus, zoom and panel status
     * are saved for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        // Each layer is removed only if it exists.
        if (textLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(textLayer);
        }
        if (polygonLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(polygonLayer);
        }
        if (markerLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(markerLayer);
        }
        // 保存地图状态，用于还原
        focusPos = ((MainActivity) mContext).getMapView().getFocusPos();
        // Zoom and focus are saved together; showLayoutFromStack restores both only when focusPos
        // is set.
        savedZoom = ((MainActivity) mContext).getMapView().getZoom();
        panelStatus = scrollLayout.getCurrentStatus();
    }

    /**
     * True only while the content view exists and is VISIBLE; the receivers use it to act at once
     * or defer to showLayoutFromStack.
     */
    @Override
    protected boolean isVisible() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Re-applies the stored offsets to the panel, repositions the widgets and snaps the panel back
     * to its current status after the content height changes.
     */
    @Override
    public void onContentLayoutHeightChange(int height) {
        Log.i("haha", "onContentLayoutHeightChange: " + DensityUtil.getShowScreenHeight(mContext) + ", " + DensityUtil.getRealHeight(mContext));
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);
        updateWidgetsMargin(scrollLayout.getCurrentStatus());
        setScrollStatus(scrollLayout.getCurrentStatus());
    }

    /**
     * The base class runs first, then addLayout builds or re-shows the view; the map layers are
     * switched off again afterwards.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Returns to this screen from the stack. A pending task or mission deletion exits at once;
     * otherwise a pending cloud result refreshes the icon, the view is shown again, the three
     * layers are re-added, map focus and zoom restored, the panel snapped to its saved status and
     * a pending GPS refresh applied.
     */
    @Override
    public void showLayoutFromStack() {
        // backBtnClick runs before the flags are cleared; hasUnsavedChanges may still ask for
        // confirmation at that point.
        if (taskDeleted || sourceMissionDeleted) {
            Log.i("MissionDetailMgr", "showLayoutFromStack: mission source del handle");
            // 源图斑被删除
            backBtnClick();
            sourceMissionDeleted = false;
            taskDeleted = false;
        } else {
            // Set by CloudResultReceiver while the screen was hidden.
            if (cloudResultReady) {
                refreshCloudIcon();
                ToastUtil.showMsg(mContext, "云查询分析已完成，可进行查看");
                cloudResultReady = false;
            }
            //回到栈顶 重新显示该视图
            addLayout();
            //恢复地图图层
            if (textLayer != null) {
                ((MainActivity) mContext).getMapView().getLayers().remove(textLayer);
            }
            // Every layer is removed first, so re-adding starts with none of the three attached
            // and places them in the order polygon, text, marker.
            if (polygonLayer != null) {
                ((MainActivity) mContext).getMapView().getLayers().remove(polygonLayer);
            }
            if (markerLayer != null) {
                ((MainActivity) mContext).getMapView().getLayers().remove(markerLayer);
            }
            // Layers are re-added only if destroyLayout has not nulled them.
            if (polygonLayer != null) {
                ((MainActivity) mContext).getMapView().getLayers().add(polygonLayer);
            }
            if (textLayer != null) {
                ((MainActivity) mContext).getMapView().getLayers().add(textLayer);
            }
            if (markerLayer != null) {
                ((MainActivity) mContext).getMapView().getLayers().add(markerLayer);
            }
            // focusPos is set only after hiddenLayout has run at least once.
            if (focusPos != null) {
                ((MainActivity) mContext).getMapView().setFocusPos(focusPos, 0);
                ((MainActivity) mContext).getMapView().setZoom(savedZoom, 0);
            }
            // panelStatus was saved in hiddenLayout; setScrollStatus leaves the panel as is for
            // other values.
            if (scrollLayout != null) {
                setScrollStatus(panelStatus);
            }
            // The satellite indicator is refreshed once for any GPS broadcasts missed while
            // hidden.
            if (gpsRefreshPending) {
                GpsUtils.refreshSatellite(gpsStatusIcon, gpsStatusText);
                gpsRefreshPending = false;
            }
        }
    }

    /**
     * The three header tabs: basic information, survey and attachments.
     */
    private enum TabType {
        BASIC, JZ, ATTACH
    }

    /**
     * Handles gps.count broadcasts by refreshing the satellite indicator; while the screen is
     * hidden the refresh is deferred through gpsRefreshPending.
     */
    private class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set first and cleared only after an immediate refresh, so a hidden
            // screen still refreshes on return.
            gpsRefreshPending = true;
            if (isVisible()) {
                GpsUtils.refreshSatellite(gpsStatusIcon, gpsStatusText);
                gpsRefreshPending = false;
            }
        }
    }

    /**
     * Handles new.cloud.result broadcasts whose ids list contains this mission's cloud service id:
     * visible screens reload the icon and announce success (state 1) or no result (state 3);
     * hidden screens defer through cloudResultReady.
     */
    private class CloudResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新云查询状态或查询结果
            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            // Every link in the chain is null-checked before contains, so broadcasts without ids
            // or missions without a cloud record are ignored.
            if (ids != null && currentMission != null && currentMission.cloudService != null &&
                    currentMission.cloudService.id != null && ids.contains(currentMission.cloudService.id)) {
                // Cleared again below when handled at once; otherwise showLayoutFromStack handles
                // it.
                cloudResultReady = true;
                if (isVisible()) {
                    refreshCloudIcon();
                    if (currentMission.cloudService.state == 1) {
                        ToastUtil.showMsg(mContext, "云查询分析已完成，可进行查看");
                    }
                    if (currentMission.cloudService.state == 3) {
                        ToastUtil.showMsg(mContext, "该区域没有云查询结果");
                    }
                    cloudResultReady = false;
                }
            }
        }
    }

    /**
     * Handles source.task.del broadcasts: when the taskcode extra equals the mission's task code,
     * the screen exits at once if visible, or taskDeleted defers the exit to showLayoutFromStack.
     */
    private class TaskDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //任务删除，退出地图详情
            String taskCode = intent.getStringExtra("taskcode");
            // Null checks on both codes keep a missing extra or missing task code from matching.
            if (currentMission != null && currentMission.taskCode != null && taskCode != null && currentMission.taskCode.equals(taskCode)) {
                taskDeleted = true;
                if (isVisible()) {
                    backBtnClick();
                    taskDeleted = false;
                }
            }
        }
    }

    /**
     * Handles source.mission.del broadcasts: when the missionIds list contains the current mission
     * id, the screen exits at once if visible, or sourceMissionDeleted defers the exit to
     * showLayoutFromStack.
     */
    private class MissionSourceDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //图斑删除
            Log.i("MissionDetailMgr", "onReceive: mission source del");
            List<String> mids = intent.getStringArrayListExtra("missionIds");
            // The list must contain this exact id; broadcasts without the extra are ignored.
            if (mids != null && currentMission != null && currentMission.id != null && mids.contains(currentMission.id)) {
                sourceMissionDeleted = true;
                if (isVisible()) {
                    Log.i("MissionDetailMgr", "onReceive: mission source del handle");
                    backBtnClick();
                    sourceMissionDeleted = false;
                }
            }
        }
    }
}
