package com.garralin.cloudquery_cqhxjs.configtask.ui;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UAVutil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * mContext, mInflater, mUiContainer, mUiMgr and mApp are used here without being declared, so they
 * come from BaseLayout; the field initializers below that read mContext run only after the
 * BaseLayout constructor returns.
 */
public class ConfigTaskTubanMapMgr extends BaseLayout {
	//定位
	private ImageView iv_locate_center;
	/**
	 * oid
	 */
	private static final String F_ID = "f_id";
	/**
	 * 84坐标
	 */
	private static final String F_SHAPE = "f_shape";
	/**
	 * 84坐标
	 */
	private static final String F_SHAPE1 = "f_shape1";
	/**
	 * 火星坐标
	 */
	private static final String F_SHAPEG = "f_shape_g";
	/**
	 * In the query builders the filter labels WDC, YDC, BCDC and YTJ become f_status = 2, 3, 5 and
	 * 4, and WTJ becomes f_status <> 4; addTuban writes 2 for a new row, and the style code counts
	 * any value other than 2 as the user's own.
	 */
	private static final String F_STATUS = "f_status";
	//经度
	private static final String F_LON = "f_lon";
	/**
	 * 纬度
	 */
	private static final String F_LAT = "f_lat";
	private static final String F_REQUESTID = "f_requestid";
	//地图页布局
	private ViewGroup mDailyTaskTbMapLayout;
	/**
	 * Its measured height, added to the status bar height, sets the top edge of the screen area
	 * that zoomToBound fits the rows into.
	 */
	private View topView;
	/**
	 * 返回按钮
	 */
	private View backView;
	/**
	 * 标题
	 */
	private TextView tv_title;
	/**
	 * Title-bar "list" button; its click does the same as the back button.
	 */
	private View view_title_right;
	private TextView tv_title_right;
	//图标 列表
	private ImageView iv_title_right;
	//搜索布局
	private View view_search;
	//搜索关键字
	private GwEditText et_searchkey;
	//搜索
	private TextView tv_search;
	//批量操作
	private ImageView iv_manage;
	//过滤 数据任务数据
	private View view_filter_dc_state;
	//全部
	private View view_all;
	private TextView tv_all_num;
	//  未调查
	private View view_wdc;
	private TextView tv_wdc_num;
	//  我的
	private View view_my;
	private TextView tv_my_num;
	//图层管理
	private ImageView iv_layer;
	//卫星信号
	private ImageView gps_status_iv;
	private TextView gps_status_tv;
	//底部布局
	private View configTaskListBottomLayout;
	//新增
	private View view_add;
	//新增文字 随 类型变化
	private TextView tv_add;
	//提交成果
	private View view_upload;
	//新消息提示
	private View view_new_msg;
	//提交成果的文字
	private TextView tv_submit;
	//批量操作布局
	private LinearLayout configTaskListManageLayout;
	//批量接收
	private LinearLayout configTaskListManageReceive;
	//批量删除
	private LinearLayout configTaskListManageDel;
	//批量调用无人机
	private LinearLayout configTaskListManageUav;
	/**
	 * 提示选中布局
	 */
	private View view__choose_tips;
	private ImageView iv_tips_close;
	
	/**
	 * The flag lets showLayoutFromStack refresh the satellite view once when a broadcast arrived
	 * while this screen was hidden.
	 */
	private boolean mGpsStatusChange = false;// 是否有GPS状态变化
	private GpsStatusReceiver mGpsStatusBroadcast;// gps状态广播接收器

	/**
	 * Taken from MainActivity in the constructor; every element is placed by converting its WGS84
	 * position with fromWgs84.
	 */
	private Projection mProj = null;
	/**
	 * Each redraw clears all three sources before it adds elements, so only the rows of the latest
	 * query are on the map.
	 */
	private LocalVectorDataSource m_vdsPolygon = null;
	private LocalVectorDataSource m_vdsText = null;
	private LocalVectorDataSource m_vdsLine = null;
	/**
	 * Added to the map in initLayer and showLayoutFromStack, removed in hiddenLayout and
	 * destroyLayout, and set to null in destroyLayout.
	 */
	public VectorLayer m_layerPolygon = null;
	public VectorLayer m_layerText = null;
	public VectorLayer m_layerLine = null;
	/**
	 * Star marker style, used only for rows drawn as a single point: zjd rows with no shape text,
	 * and rows of a gdzldj task whose geometry yields no polygon.
	 */
	private MarkerStyleBuilder centetBuilder;
	/**普通样式 红线 */
	private PolygonStyle redStyle;
	/**已属于我的图斑 黄线 */
	private PolygonStyle yellowStyle;
	/**选中样式 蓝线 */
	private PolygonStyle chosenStyle;
	/**
	 * ARGB ints; the 0x00 alpha makes red and yellow polygons outline-only, while chosen polygons
	 * get a fill with 0x66 alpha, so a selected parcel stays see-through.
	 */
	private int fillColor = 0x00FF0000;
	private int redstorkColor = 0xFFFF0000;
	private int yellowStorkColor = 0xFFF7B51C;
	
	private int blueFillColor = 0x662F86FA;
	private int blueStorkColor = 0xFF2F86FA;
	//中心点
	private MapPos mCenterPos = null;
	/**
	 * Saved with mCenterPos in hiddenLayout and put back on the map in showLayoutFromStack, so
	 * returning from a detail screen keeps the same view.
	 */
	private float mZoomLevel;
	
	/**
	 * Null until setData and again after destroyLayout; most handlers dereference it without a
	 * check.
	 */
	private ConfigTaskInfo taskInfo;
	/** 本地sqlite路径 */
	private String dbPath;
	private List<TaskField> taskFields;
	/**
	 * Created in setData for this task's database file and table; every select, count, update and
	 * delete here goes through it.
	 */
	private ConfigTaskDataManager taskDataManager;
	/**
	 * Replaced as a whole by each query; the redraw methods read it on a worker thread, and an
	 * empty list makes a redraw clear the map.
	 */
	private List<ConfigTaskTuban> tubanList = new ArrayList<>();
	
	/** 地图过滤器*/
	private FilterBean mFilterBean;

	/**
	 * Reloads counts and the map when a "task.change" broadcast carries this task's f_bizid.
	 */
	private AddBroadcastReceiver mAddBroadcastReceiver;
	class AddBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String bizid = intent.getStringExtra("bizid");
			// Broadcasts for other tasks, or those that arrive before setData, are ignored.
			if(bizid != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizid)){
				initDatas();
			}
		}
	}

	/**
	 * Reloads on "task.uploaded" for this task's f_bizid, with the same check as the change
	 * receiver.
	 */
	private UploadBroadcastReceiver mUploadBroadcastReceiver;
	class UploadBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String bizid = intent.getStringExtra("bizid");
			if(bizid != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizid)){
				initDatas();
			}
		}
	}

	/**
	 * Made on first use and reused for both the "checking" and "receiving" phases of a claim.
	 */
	private ProgressDialog mProgress;

	/**
	 * Concurrent because addPolygonByGallery fills it on worker threads while click handlers read
	 * it on the main thread; a redraw does not clear it, so it keeps every row drawn since setData
	 * until a delete or destroyLayout removes them.
	 */
	private Map<String, ConfigTaskTuban> tubanMap = new ConcurrentHashMap<>();
	/**
	 * Cleared at the start of each redraw and refilled only for rows that produced polygons;
	 * refreshPolygon finds nothing for markers, lines or rows from older redraws.
	 */
	private Map<String, List<Polygon>> polygonsMap = new ConcurrentHashMap<>();
	/**
	 * Batch mode: taps toggle selection instead of opening a detail screen, and the
	 * claim/delete/UAV bar replaces the bottom bar.
	 */
	private boolean isManage;
	/**
	 * Written in the map move callback and read in the touch listener on another thread, hence
	 * volatile.
	 */
	private volatile boolean isTouchMap = false;
	private double space = 0.014;
	/**
	 * With 200 or more rows in tubanList, each row is drawn only as a short line at its center,
	 * with no polygon, label or tap target.
	 */
	private int MAX_NUM = 200;
	/**
	 * Caps every bounds query at 500 rows, so the line mode starts at 200 and a view never draws
	 * more than 500 rows.
	 */
	private int LIMIT_NUM = 500;
	
	/**
	 * Read from resources and compared by equalsIgnoreCase with the strings kept in
	 * mFilterBean.getFilters().
	 */
	private String WDC = mContext.getResources().getString(R.string.wdc);
	private String YDC = mContext.getResources().getString(R.string.ydc);
	private String BCDC = mContext.getResources().getString(R.string.bcdc);
	private String WTJ = mContext.getResources().getString(R.string.wtj);
	private String YTJ = mContext.getResources().getString(R.string.ytj);
	
	/**
	 * ISMY is added for the "my" tab and XF is removed by both tab filters; in the query builders
	 * XF becomes f_ismycreate = 0.
	 */
	private String ISMY = mContext.getResources().getString(R.string.str_task_filter_my);
	private String XF = mContext.getResources().getString(R.string.str_task_filter_xf);
	
	/**
	 * Loaded from shared preferences in setData; when its code is non-empty, counts, queries and
	 * getFilterSql add a LIKE match on the XZQDM column.
	 */
	private RegionEntity chosenRegion;
	/**
	 * Column used for region matching: f_xzqdmsys when the task has that field, otherwise f_xzqdm.
	 */
	private String XZQDM;
	
	/**
	 * Region tree given to setData; TaskQueryBuilder adds an equality list of the chosen leaves
	 * only when some, but not all, leaves are chosen.
	 */
	private List<RegionEntity> regionFilterList;
	/**
	 * False only when the group database has no SEARCH fields; refreshManageView uses it to decide
	 * whether the search bar comes back after batch mode.
	 */
	private boolean hasSearchItem = true;

	/** 图斑点击后oid缓存*/
	private List<String> mClickedIds = new ArrayList<>();
	
	/**
	 * Receives error text from selectDatas; getTaskData shows it in a toast when the first query
	 * returns null.
	 */
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Fields of the SEARCH group; when the task has no configinfo, a search matches the text with
	 * LIKE against each of them.
	 */
	private List<TaskGroupInfo> searchGroupInfos;
	
	/**
	 * Updates the satellite icon and text on "gps.count" broadcasts while visible, and otherwise
	 * leaves the flag set.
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
	
	// 图斑点击后在主线程处理
	private Handler mHandler = new Handler() {
		// Messages to this Handler run in order on its looper, so the ids posted by the layer
		// listener are already in mClickedIds when POLYGON_CLICK arrives.
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case POLYGON_CLICK: 
				// A tap that yielded no id (empty metadata) does nothing.
				if (CollectionUtil.isEmpty(mClickedIds)) {
					break;
				}
				// In batch mode every id under the tap has its selection toggled, even when
				// several shapes overlap.
				if (isManage) {
					chooseTubanAndSetColor();
					break;
				}
				// One id opens its detail screen at once; two or more open a dialog to pick one.
				if (mClickedIds.size() == 1) {
					String id = mClickedIds.get(0);
					showTaskTbDetail(id);
				} else {
					chooseTaskTb();
				}
				break;  
			  
			default: 
				break; 
			}
		}
	};

	private static final int POLYGON_CLICK = 1;

	/**
	 * The cast requires the context to be MainActivity, which also supplies the map view used
	 * throughout.
	 */
	public ConfigTaskTubanMapMgr(Context context, ViewGroup mUiContainer, ManagerHub mUiMgr) {
		super(context, mUiContainer, mUiMgr);
		mProj = ((MainActivity) context).getBaseProjection2();
	}
	
	/**
	 * Runs from addLayout only when the root view is null, that is on first show and after
	 * destroyLayout.
	 */
	private void initUI() {
		mDailyTaskTbMapLayout = (ViewGroup) mInflater.inflate(
				R.layout.daily_task_tb_map_layout, null);
		
		topView = mDailyTaskTbMapLayout.findViewById(R.id.task_map_top);
		backView = mDailyTaskTbMapLayout.findViewById(R.id.title_back);
		tv_title = mDailyTaskTbMapLayout.findViewById(R.id.title_tv);
		
		view_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_right);
		tv_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_tv_map_list);
		iv_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_iv_map_list);
		
		tv_title_right.setText("列表");
		iv_title_right.setImageResource(R.drawable.icon_task_list);
		
		tv_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.VISIBLE);
		
		view_search = mDailyTaskTbMapLayout.findViewById(R.id.view_search);
		et_searchkey = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_et_key);
		tv_search = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_tv_search);
		
		iv_locate_center = mDailyTaskTbMapLayout.findViewById(R.id.iv_locate_center);
		iv_manage = mDailyTaskTbMapLayout.findViewById(R.id.iv_manage);
		
		view_filter_dc_state = mDailyTaskTbMapLayout.findViewById(R.id.filter_dc_state);
		view_all = mDailyTaskTbMapLayout.findViewById(R.id.task_map_all);
		tv_all_num = mDailyTaskTbMapLayout.findViewById(R.id.task_map_all_num);
		view_wdc = mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc);
		tv_wdc_num = mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc_num);
		view_my = mDailyTaskTbMapLayout.findViewById(R.id.task_map_my);
		tv_my_num = mDailyTaskTbMapLayout.findViewById(R.id.task_map_my_num);
		// The "not surveyed" tab is hidden, so the user can switch only between "all" and "my".
		view_wdc.setVisibility(View.GONE);
		view_my.setVisibility(View.VISIBLE);
		
		view_all.setSelected(true);
		view_wdc.setSelected(false);
		view_my.setSelected(false);
		iv_layer = mDailyTaskTbMapLayout.findViewById(R.id.task_map_iv_layer);
		gps_status_iv = mDailyTaskTbMapLayout.findViewById(R.id.gps_status_iv);
		gps_status_tv = mDailyTaskTbMapLayout.findViewById(R.id.gps_status_tv);
		
		configTaskListBottomLayout = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_bottom_layout);
		view_add = mDailyTaskTbMapLayout.findViewById(R.id.task_map_add);
		tv_add = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
		view_upload = mDailyTaskTbMapLayout.findViewById(R.id.task_map_upload);
		view_new_msg = mDailyTaskTbMapLayout.findViewById(R.id.task_map_new_msg_tv);
		tv_submit = mDailyTaskTbMapLayout.findViewById(R.id.task__map_submit_tv);
		
		configTaskListManageLayout = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_layout);
		configTaskListManageReceive = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_receive);
		configTaskListManageDel = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_del);
		configTaskListManageUav = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_uav);
		
		view__choose_tips = mDailyTaskTbMapLayout.findViewById(R.id.view__choose_tips);
		iv_tips_close = mDailyTaskTbMapLayout.findViewById(R.id.iv_tips_close);
		
		// initLayer installs the map layers and the tap, touch and move listeners, and
		// initBroadcast skips receivers that are already registered.
		initClick();
		initLayer();
		initBroadcast();
		
		// destroyLayout disposes and clears this container, so a new one is made on the next
		// initUI.
		if(compositeDisposable == null || compositeDisposable.isDisposed()){
			compositeDisposable = new CompositeDisposable();
		}
	}
	
	private void initClick() {
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
		// The "list" button leaves this map screen like back; backBtnClick refreshes any list
		// screen still in the stack.
		view_title_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
		// A search always queries under the "all" tab, so the text is combined only with the
		// filters that tab keeps.
		tv_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view_all.setSelected(true);
				view_wdc.setSelected(false);
				view_my.setSelected(false);
				searchByName();
			}
		});
		// Clearing the box re-runs the query with no text.
		et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {

			@Override
			public void OnClear() {
				searchByName();
			}
		});
		// getTaskData rewrites mFilterBean's filters from the selected tab before querying, and
		// addOverlays then redraws from the new tubanList.
		view_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view_all.setSelected(true);
				view_wdc.setSelected(false);
				view_my.setSelected(false);
				getTaskData();
				addOverlays();
			}
		});
		view_wdc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view_all.setSelected(false);
				view_wdc.setSelected(true);
				view_my.setSelected(false);
				// Switching to a status tab drops the search text, so the tab filter alone
				// applies.
				et_searchkey.setText("");
				getTaskData();
				addOverlays();
			}
		});
		view_my.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view_all.setSelected(false);
				view_wdc.setSelected(false);
				view_my.setSelected(true);
				et_searchkey.setText("");
				getTaskData();
				addOverlays();
			}
		});
		iv_layer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopLayer(v);
			}
		});
		// For zjd tasks the new row's f_tbbh starts empty; for other tasks addTuban writes this
		// random UUID into f_tbbh.
		view_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("zjd".equals(taskInfo.f_remark)) {
					addTuban("");
				} else {
					String uuid = UUID.randomUUID().toString();
					addTuban(uuid);
				}
			}
		});
		// The upload screen gets an empty row that only carries the field list, plus the region
		// clause from getFilterSql for its own query.
		view_upload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
				intent.putExtra("taskInfo", taskInfo);
				ConfigTaskTuban taskTuban = new ConfigTaskTuban();
				taskTuban.setTaskFields(taskFields);
				intent.putExtra("taskTuban", taskTuban);
				intent.putExtra("filterSql", getFilterSql());
				mContext.startActivity(intent);
			}
		});
		// Fits the map to the centers of the rows in tubanList, the last query result, so rows
		// outside the current query are not included; rows without coordinates are skipped.
		iv_locate_center.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<GeoPoint> points = new ArrayList<>();
				if (tubanList != null && tubanList.size() > 0) {
					for (int i = 0; i < tubanList.size(); i++) {
						ConfigTaskTuban taskTuban = tubanList.get(i);
						GeoPoint centerPoint = MapUtil.getCenterPoint(taskTuban);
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
		
		// This button only enters batch mode; back or a finished batch action leaves it.
		iv_manage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isManage) {
					isManage = true;
					refreshManageView(isManage);
				}
			}
		});
		// Claiming needs an online login and a working network; see receiveTuben.
		configTaskListManageReceive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				receiveTuben();
			}
		});
		configTaskListManageDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				delChosenTuban();
			}
		});
		configTaskListManageUav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				uavChosenTuban();
			}
		});
		iv_tips_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				view__choose_tips.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * The target screen area runs from below the status bar and top bar down to the container's
	 * bottom-right corner, so fitted rows are not hidden behind the title; moveToFitBounds then
	 * fits the map bounds of the points into it.
	 */
	private void zoomToBound(ArrayList<GeoPoint> points) {
		MapBounds bounds = MapUtil.getMapBounds(mProj, points);
		ScreenPos min = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + DensityUtil.getViewHeight(topView));
		ScreenPos max = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(), mUiContainer.getY() + mUiContainer.getHeight());
		ScreenBounds screenBounds = new ScreenBounds(min, max);
		((MainActivity) mContext).getMapView().moveToFitBounds(bounds,
				screenBounds, false, 0.5f);
	}
	
	/**
	 * Swaps between the batch toolbar and the normal title, search, tabs and bottom bar.
	 */
	private void refreshManageView(boolean isManage) {
		if (isManage) {
			tv_title.setText("批量操作");
			view__choose_tips.setVisibility(View.VISIBLE);
			configTaskListManageLayout.setVisibility(View.VISIBLE);
			// The UAV action is hidden for gdzldj tasks.
			if (taskInfo != null && taskInfo.isGdzldj()) {
				configTaskListManageUav.setVisibility(View.GONE);
			} else {
				configTaskListManageUav.setVisibility(View.VISIBLE);
			}
			configTaskListBottomLayout.setVisibility(View.GONE);
			// Claiming is offered only in task mode 2, the mode in which f_ismy marks ownership.
			if (taskInfo.f_mode == 2) {
				configTaskListManageReceive.setVisibility(View.VISIBLE);
			} else {
				configTaskListManageReceive.setVisibility(View.GONE);
			}
			view_title_right.setVisibility(View.GONE);
			view_search.setVisibility(View.GONE);
			view_filter_dc_state.setVisibility(View.GONE);
			// Entering batch mode from a filtered tab or a search resets to "all" with no text and
			// reloads, so the user selects from the unfiltered rows in view.
			if (!view_all.isSelected() || !TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
				view_all.setSelected(true);
				view_wdc.setSelected(false);
				view_my.setSelected(false);
				et_searchkey.setText("");
				getTaskData();
				addOverlays();
			}
		} else {
			// Leaving batch mode puts the task name back; the search bar returns only when the
			// task has search fields.
			tv_title.setText(taskInfo.f_bizname);
			view__choose_tips.setVisibility(View.GONE);
			configTaskListManageLayout.setVisibility(View.GONE);
			configTaskListBottomLayout.setVisibility(View.VISIBLE);
			view_title_right.setVisibility(View.VISIBLE);
			if (hasSearchItem) {
				view_search.setVisibility(View.VISIBLE);
			} else {
				view_search.setVisibility(View.GONE);
			}
			view_filter_dc_state.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Claims the chosen rows that are not yet the user's: it first asks the server whether any
	 * were already claimed, confirms with the user when so, then claims them online and marks them
	 * locally.
	 */
	private void receiveTuben() {
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		
		final StringBuffer errBuf = new StringBuffer();
		boolean hasChosen = false;
		List<ConfigTaskTuban> receList = new ArrayList<>();
		// Chosen rows whose f_ismy is non-zero are skipped; the (int) cast expects the field to
		// hold an Integer.
		for(String oid : tubanMap.keySet()){
			ConfigTaskTuban taskTuban = tubanMap.get(oid);
			if (taskTuban.isChose()) {
				boolean isMyCreate = false;
				for (TaskField field : taskTuban.getTaskFields()) {
					if ("f_ismy".equals(field.f_fieldname)) {
						isMyCreate = (int) field.getValue() != 0;
						break;
					}
				}
				if (!isMyCreate) {
					receList.add(taskTuban);
				}
				hasChosen = true;
			}
		}
		//已经选中的都已被领取
		if (receList.size() <= 0) {
			if (!hasChosen) {
				ToastUtil.showMsgInCenterLong(mContext, "请勾选要认领的图斑");
			} else {
				ToastUtil.showMsgInCenterLong(mContext, "勾选的图斑都已经被领取了");
			}
			return;
		}
		
		if (mProgress == null) {
			mProgress = ProgressDilogUtil.getProgressDialog(mContext);
		}
		mProgress.setTitle("检测领取状态中");
		mProgress.show();
		// One f_id per row to claim, sent as a JSON array string; a row without f_id adds an empty
		// string.
		final JSONArray idArray = new JSONArray();
		for (int i = 0; i < receList.size(); i++) {
			ConfigTaskTuban taskTuban = receList.get(i);
			String f_id = "";
			for (TaskField field : taskTuban.getTaskFields()) {
				if (F_ID.equals(field.f_fieldname)) {
					f_id = (String) field.getValue();
					break;
				}
			}
			idArray.put(f_id);
		}
		// The server check runs off the main thread; a true result leads to the prompt that some
		// rows were claimed by others, a false result claims at once.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				if(mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, idArray.toString(), errBuf)){
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.dismiss();
							}
							String claimPrompt = "";
							// The prompt wording follows the number of ids sent, not the number
							// found claimed.
							if (idArray.length() == 1) {
								claimPrompt = "该图斑已被其他人认领，是否继续认领？";
							} else {
								claimPrompt = "已有图斑被其他人认领过，是否继续认领？";
							}
							showComfrimDlg(claimPrompt, new MessageDialog2.OnMessageListener() {
								@Override
								public void onPositive(MessageDialog2 dialog) {
									dialog.dismiss();
									if (mProgress == null) {
										mProgress = ProgressDilogUtil.getProgressDialog(mContext);
									}
									mProgress.setTitle("正在领取中");
									mProgress.show();
									ThreadUtil.runOnSubThreadC(new Runnable() {
										@Override
										public void run() {
											// On success receiveTubanList marks the rows locally
											// on this worker thread and then ends the progress
											// dialog on the UI thread.
											if(mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, idArray.toString(), errBuf)){
												receiveTubanList(receList);
											} else {
												ThreadUtil.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (mProgress != null && mProgress.isShowing()) {
															mProgress.dismiss();
														}
														ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errBuf.toString());
													}
												});
											}
										}
									});
								}

								@Override
								public void onNegative(MessageDialog2 dialog) {
									dialog.dismiss();
								}
							});
						}
					});

				} else {
					// Only the dialog title changes here; the claim call that follows stays on the
					// same worker thread.
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.setTitle("正在领取中");
							}
						}
					});
					if(mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, idArray.toString(), errBuf)){
						receiveTubanList(receList);
					} else {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mProgress != null && mProgress.isShowing()) {
									mProgress.dismiss();
								}
								ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errBuf.toString());
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Runs on a worker thread after a successful online claim: each row with an f_ismy field that
	 * is neither claimed nor self-created gets f_ismy = 1 and is written back by its f_id.
	 */
	private void receiveTubanList(List<ConfigTaskTuban> receList) {
		for (ConfigTaskTuban taskTuban : receList) {
			String f_id = "";
			boolean hasIsMy = false;
			boolean isMy = false;
			boolean isMyCreate = false;
			for (TaskField field : taskTuban.getTaskFields()) {
				if (F_ID.equals(field.f_fieldname)) {
					f_id = (String) field.getValue();
				}
				if ("f_ismy".equals(field.f_fieldname)) {
					hasIsMy = true;
					isMy = (int) field.getValue() != 0;
				}
				if ("f_ismycreate".equals(field.f_fieldname)) {
					isMyCreate = (int) field.getValue() != 0;
				}
			}
			// Rows without an f_ismy field are left unchanged in the database.
			if (hasIsMy && !isMy && !isMyCreate) {
				for (TaskField field : taskTuban.getTaskFields()) {
					if ("f_ismy".equals(field.f_fieldname)) {
						field.setValue(1);
					}
				}
				taskDataManager.updateData(taskTuban, " " + F_ID + " =? ", new String[]{f_id});
			}
		}
		
		receiveFinished();
	}
	
	/**
	 * Posts to the UI thread because it is called from the worker thread; it leaves batch mode,
	 * recounts the tabs and restyles every row that was chosen.
	 */
	private void receiveFinished() {
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mProgress != null && mProgress.isShowing()){
					mProgress.dismiss();
				}
				ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
				isManage = false;
				refreshManageView(isManage);
				refreshNum();
				// Clearing the chosen flag before refreshPolygon makes each row take its yellow or
				// red style again.
				for(String oid : tubanMap.keySet()){
					ConfigTaskTuban taskTuban = tubanMap.get(oid);
					if (taskTuban.isChose()) {
						taskTuban.setChose(false);
						refreshPolygon(taskTuban);
					}
				}
			}
		});
	}
	
	/**
	 * Deletes every chosen row from the database by f_id after a confirm dialog, drops it from
	 * tubanMap, then reloads counts and the map.
	 */
	private void delChosenTuban() {
		boolean hasChosen = false;
		for(String oid : tubanMap.keySet()){
			ConfigTaskTuban taskTuban = tubanMap.get(oid);
			if (taskTuban.isChose()) {
				hasChosen = true;
				break;
			}
		}
		if (hasChosen) {
			showComfrimDlg("确认删除", new MessageDialog2.OnMessageListener() {
				@Override
				public void onPositive(MessageDialog2 dialog) {
					dialog.dismiss();
					StringBuffer errInfo = new StringBuffer();
					// Removing through the entry-set iterator also removes the entry from
					// tubanMap.
					Iterator<Map.Entry<String, ConfigTaskTuban>> iterator = tubanMap.entrySet()
							.iterator();
					while (iterator.hasNext()) {
						ConfigTaskTuban taskTuban = iterator.next().getValue();
						if (taskTuban.isChose()) {
							String oid = null;
							Iterator<TaskField> iterator1 = taskTuban.getTaskFields().iterator();
							while (iterator1.hasNext()) {
								TaskField field = iterator1.next();
								if (field.f_fieldname.equals(F_ID)) {
									oid = String.valueOf(field.getValue());
									break;
								}
							}
							// A chosen row without an f_id ends the whole method here, so rows
							// already deleted stay deleted and no toast, mode change or reload
							// follows.
							if (oid == null) {
								errInfo.append("需要删除的图斑id为NULL!");
								return;
							}
							taskDataManager.deleteData(" " + F_ID + "  =? ", new String[]{oid});
							iterator.remove();
						}
					}
					ToastUtil.showMsgInCenterLong(mContext, "删除成功");
					isManage = false;
					refreshManageView(isManage);
					// The reload redraws from a new query, so deleted rows also leave polygonsMap
					// and the map.
					initDatas();
				}

				@Override
				public void onNegative(MessageDialog2 dialog) {
					dialog.dismiss();
				}
			});
		} else {
			ToastUtil.showMsgInCenterLong(mContext, "请选择要删除的图斑");
		}
	}
	
	/**
	 * Two-button dialog labelled "否" (no) and "是" (yes); onPositive receives the "是" choice, as
	 * the delete and claim flows use it. The size is set after show.
	 */
	private void showComfrimDlg(String comfirmInfo, MessageDialog2.OnMessageListener onMessageListener) {
		MessageDialog2 mConfirmDlg = new MessageDialog2(mContext, null,
				comfirmInfo, 2);
		mConfirmDlg.setListener(onMessageListener);
		mConfirmDlg.setButtonTexts("否", "是");
		mConfirmDlg.show();
		mConfirmDlg.setSize(0.85, 0.22);
	}
	
	/**
	 * Hands every chosen row to the UAV app through UAVutil; the label field is the configinfo
	 * list field, or f_tbbh for zjd and f_tbmc otherwise.
	 */
	private void uavChosenTuban() {
		List<ConfigTaskTuban> uavList = new ArrayList<>();
		for(String oid : tubanMap.keySet()){
			ConfigTaskTuban taskTuban = tubanMap.get(oid);
			if (taskTuban.isChose()) {
				uavList.add(taskTuban);
			}
		}
		if (CollectionUtil.isNotEmpty(uavList)) {
			String xzsxfield = null;
			if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
				try {
					ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo,
							ListShowConfigInfo.class);
					if (configInfo != null && configInfo.getList() != null) {
						xzsxfield = configInfo.getList().getFieldname();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (TextUtils.isEmpty(xzsxfield)) {
				if ("zjd".equals(taskInfo.f_remark)) {
					xzsxfield = "f_tbbh";
				} else {
					xzsxfield = "f_tbmc";
				}
			}
			// zjd tasks send the business number 201; other tasks send an empty string.
			String ywbh = "";
			if ("zjd".equals(taskInfo.f_remark)) {
				ywbh = String.valueOf(201);
			}
			// After the hand-off the screen leaves batch mode and clears every selection.
			UAVutil.callUAV(mContext, uavList, xzsxfield, ywbh, new UAVutil.AfterGotoApp() {
				@Override
				public void afterGotoApp() {
					isManage = false;
					refreshManageView(isManage);
					for(String oid : tubanMap.keySet()){
						ConfigTaskTuban taskTuban = tubanMap.get(oid);
						if (taskTuban.isChose()) {
							taskTuban.setChose(false);
							refreshPolygon(taskTuban);
						}
					}
				}
			});
		} else {
			ToastUtil.showMsgInCenterLong(mContext, "请选择图斑");
		}
	}
	
	/**
	 * Builds a new row from the field list of the first task config parsed from dbPath, fills
	 * defaults, makes the row's media folder, and opens the detail screen in "new" mode.
	 */
	private void addTuban(String requestId) {
		ConfigTaskTuban taskTuban = new ConfigTaskTuban();
		Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
		List<TaskField> taskFields = null;
		if (map != null && map.size() > 0) {
			// When several configs are parsed, only the first one the key iterator returns
			// supplies the fields.
			Iterator<ConfigTaskInfo> iterator = map.keySet().iterator();
			if (iterator.hasNext()) {
				taskFields = map.get(iterator.next());
			}
		}
		if (taskFields == null || taskFields.size() == 0) {
			ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
			return;
		}
		String oid = null;
		for (TaskField taskField : taskFields) {
			// The new f_id is a random UUID and also names the row's folder under
			// CONFIG_TASK_PATH.
			if (taskField.f_fieldname.equals(F_ID)) {
				oid = UUID.randomUUID().toString();
				taskField.setValue(oid);
			} else if (taskField.f_fieldname.equals("f_ismycreate")) {
				taskField.setValue(1);
			} else if (taskField.f_fieldname.equals(F_STATUS)) {
				// Status 2 is the value the "not surveyed" filter matches.
				taskField.setValue(2);
			} else if(taskField.f_fieldname.equals("f_createtime")){
				// f_createtime holds epoch milliseconds as text, the column the query builders
				// sort by.
				taskField.setValue(System.currentTimeMillis() + "");
			} else if(taskField.f_fieldname.equals("f_cjsj")){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String currentTimeStr = sdf.format(new Date(System.currentTimeMillis()));
				taskField.setValue(currentTimeStr);
			}else if ("f_tbbh".equals(taskField.f_fieldname)) {
				taskField.setValue(requestId);  //填写图斑编号
			} else if ("f_tbmc".equals(taskField.f_fieldname)) {
				// Numbered by the current row count, so a table with 12 rows names the new one
				// "13号".
				int size = taskDataManager.selectDatasSize();
				taskField.setValue(size + 1 + "号");
			} else if (taskField.f_fieldname.equals(F_LON)) {
				taskField.setValue(0.0);
			} else if (taskField.f_fieldname.equals(F_LAT)) {
				taskField.setValue(0.0);
			} else if (taskField.f_fieldname.equals("f_dczt")) {
				if ("dcwy".equals(taskInfo.f_remark)) {
					taskField.setValue("HC");
				}
			} else if (taskField.f_fieldname.equals("f_ywbh")) {
				if ("zjd".equals(taskInfo.f_remark)) {
					taskField.setValue(UUID.randomUUID().toString());
				}
			} else {
				// Any other non-nullable field gets 0 or "" by its type name or type code;
				// nullable fields and unlisted types keep their parsed value.
				if (taskField.f_nullable == 0) {
					switch (taskField.f_fieldtype) {
					case "int":
					case "int4":
					case "double":
					case "decimal":
					case "3":
					case "7":
					case "8":
						taskField.setValue(0);
						break;
					case "varchar":
					case "text":
					case "1":
					case "2":
					case "4":
					case "5":
					case "6":
					case "9":
					case "10":
						taskField.setValue("");
						break;
					}
				}
			}
		}

		taskTuban.setTaskFields(taskFields);
		// A null oid, when no f_id field exists, gives a folder named "null".
		File dirfile = new File(SurveyApp.CONFIG_TASK_PATH);
		File wpFile = new File(dirfile.getAbsolutePath() + File.separator + oid);
		if (!wpFile.exists())
			wpFile.mkdirs();

		AudioPathUtil.setCachedDir(wpFile.getAbsolutePath()); // 设置录音文件路径

		// Hiding this screen also saves the map position, which showLayoutFromStack restores.
		hiddenLayout();
		if (taskInfo.isUseNewDetail()) {
			mUiMgr.getConfigTaskTubanNewDetail().showLayout(taskInfo, taskTuban, true, false);
		} else {
			mUiMgr.getConfigTaskTubanDetail().showLayout(taskInfo, taskTuban, true, false);
		}
	}

	/**
	 * Makes the gallery folder named by the id under GALLERY_DIR_PATH and points audio recording
	 * at it.
	 */
	private void creatPrjDir(String oid) {
		
		File dirfile = new File(SurveyApp.GALLERY_DIR_PATH);
		File wpFile = new File(dirfile.getAbsolutePath() + File.separator
				+ oid);
		if (!wpFile.exists())
			wpFile.mkdirs();

		AudioPathUtil.setCachedDir(wpFile.getAbsolutePath()); // 设置录音文件路径
	}
	
	/**
	 * Toggles each tapped row and restyles its polygons; the list is cleared afterwards so the
	 * next tap starts empty.
	 */
	private void chooseTubanAndSetColor() {
		for (String oid : mClickedIds) {
			ConfigTaskTuban taskTuban = tubanMap.get(oid);
			taskTuban.setChose(!taskTuban.isChose());
			
			refreshPolygon(taskTuban, oid);
		}
		mClickedIds.clear();
	}
	
	/**
	 * Shows a picker for overlapping rows; the picked id opens its detail screen, and dismissing
	 * the dialog clears the tapped ids.
	 */
	private void chooseTaskTb() {
		Map<String, ConfigTaskTuban> map = new HashMap<>();
		for (String oid : mClickedIds) {
			ConfigTaskTuban configTaskTuban = tubanMap.get(oid);
			map.put(oid, configTaskTuban);
		}
		ConfigTaskTbClickSelectDialog choiceDialog = new ConfigTaskTbClickSelectDialog(mContext, mClickedIds, map,
				taskInfo);
		choiceDialog.setOnChoiceDialogListener(new ConfigTaskTbClickSelectDialog.OnChoiceDialogListener() {

			@Override
			public void choice(String value) {
				showTaskTbDetail(value);
			}
		});
		choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				mClickedIds.clear();
			}
		});
		choiceDialog.show();
		// Dialog height ratio 0.22 for two choices, 0.27 for three or more.
		if (mClickedIds.size() == 2) {
			choiceDialog.setWH(0.85, 0.22);
		} else {
			choiceDialog.setWH(0.85, 0.27);
		}
	}
	
	/**
	 * Looks the row up in tubanMap, sets the audio folder for that f_id, hides this screen and
	 * opens the detail screen.
	 */
	private void showTaskTbDetail(String fid ) {
		if (TextUtils.isEmpty(fid)) {
			ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
			return;
		}
		
		ConfigTaskTuban taskTuban = tubanMap.get(fid);
		if (taskTuban == null) {
			ToastUtil.showMsg(mContext, "未找到图斑!");
			return;
		}
		File dirfile = new File(SurveyApp.CONFIG_TASK_PATH);
		File wpFile = new File(dirfile.getAbsolutePath() + File.separator + fid);
		if (!wpFile.exists())
			wpFile.mkdirs();

		AudioPathUtil.setCachedDir(wpFile.getAbsolutePath()); // 设置录音文件路径
		
		hiddenLayout();
		// The new detail screen is opened with true and the old one with false as the third
		// argument.
		if (taskInfo.isUseNewDetail()) {
			mUiMgr.getConfigTaskTubanNewDetail().showLayout(taskInfo, taskTuban, true, false);
		} else {
			mUiMgr.getConfigTaskTubanDetail().showLayout(taskInfo, taskTuban, false, false);
		}
		mClickedIds.clear();
	}


	/**
	 * Same drawing as addOverlays, run inline by refreshOnMapMoved's worker; synchronized on this,
	 * like addOverlays' block, so two redraws never interleave clearing and adding.
	 */
	private synchronized void addOverlaysOnMoved() {
		polygonsMap.clear();
		m_vdsPolygon.clear();
		m_vdsText.clear();
		m_vdsLine.clear();

		try {
			if (tubanList != null && tubanList.size() > 0) {
				for (int i = 0; i < tubanList.size(); i++) {
					ConfigTaskTuban configTaskTuban = tubanList.get(i);
					GeoPoint center = getCenterPoint(configTaskTuban);
					//火星坐标 更换显示的中心点
					if (mApp.is_gcj02) {
						center = GCJ02Util.gps84ToGcj02Geo(center);
					}
					// The size test is against the whole list, so all rows of one result are drawn
					// in the same mode.
					if (tubanList.size() < MAX_NUM) {
						addPolygonByGallery(configTaskTuban, center, m_vdsPolygon);
						if (center != null) {
							addTextOverlay(configTaskTuban, center, m_vdsText);
						}
					} else {
						if (center != null) {
							addLineOverlay(center, m_vdsLine);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "图层加载失败：" + e.getMessage());
				}
			});
		}

	}
	
	/**
	 * Queries the rows whose coordinates fall in the visible screen: min is the bottom-left pixel
	 * and max the top-right below the status bar, and since screen y grows downward min ends up
	 * with the smaller lon and lat.
	 */
	private synchronized void getTaskDataOnMoved() {
		ScreenPos min = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
		ScreenPos max = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getStatusBarHeight(mContext));
		MapPos mapMin = mProj.toWgs84(((MainActivity) mContext).getMapView()
				.screenToMap(min));
		MapPos mapMax = mProj.toWgs84(((MainActivity) mContext).getMapView()
				.screenToMap(max));
		//地图为火星坐标时，将屏幕范围转回84坐标参与查询
		if (mApp.is_gcj02) {
			mapMin = GCJ02Util.gcj02ToGps84(mapMin);
			mapMax = GCJ02Util.gcj02ToGps84(mapMax);
		}
		
		// Strict bounds; with lon between 106.50 and 106.52 and lat between 29.55 and 29.57 it
		// reads "f_lon < 106.52 and f_lon > 106.50 and f_lat < 29.57 and f_lat > 29.55".
		String boundWhere = " " + F_LON + " < " + mapMax.getX()
				+ " and " + F_LON + " > " + mapMin.getX() + " and "
				+ F_LAT + " < " + mapMax.getY() + " and " + F_LAT + " > "
				+ mapMin.getY();
		
		// mFilterBean is null only before setData.
		if (mFilterBean == null) {
			tubanList = taskDataManager.selectDatas("select * from " + taskInfo.f_tablename +
					" where " + boundWhere + " Limit " + LIMIT_NUM + " offset 0", strErr);

		} else {
			TaskQueryBuilder builder;
			if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
				builder = new TaskQueryBuilder(mFilterBean);
			} else {
				builder = new TaskQueryBuilder(taskInfo, mFilterBean,
						et_searchkey.getText().toString().trim(), searchGroupInfos);
			}
			// The tab, search and region clause is joined to the bounds with "and"; the builder's
			// args and order still apply.
			if (!TextUtils.isEmpty(StringUtil.getString(builder.whereClause, "null", ""))) {
				boundWhere = builder.whereClause + " and " + boundWhere;
			}
			tubanList = taskDataManager.selectDatas(boundWhere, builder.whereArgs, builder.orderBy, " Limit "
					+ LIMIT_NUM + " offset 0", strErr);
		}
	}
	
	/**
	 * Each receiver is registered only when its field is null, so repeated initUI calls do not
	 * double-register; unregistBroadcast clears the fields.
	 */
	private void initBroadcast(){
		if (mUploadBroadcastReceiver == null) {
			mUploadBroadcastReceiver = new UploadBroadcastReceiver();
			IntentFilter uploadIntentFilter = new IntentFilter("task.uploaded");
			mContext.registerReceiver(mUploadBroadcastReceiver, uploadIntentFilter);
		}

		if(mAddBroadcastReceiver == null){
			mAddBroadcastReceiver = new AddBroadcastReceiver();
			IntentFilter addIntentFilter = new IntentFilter("task.change");
			mContext.registerReceiver(mAddBroadcastReceiver, addIntentFilter);
		}
		
		if (mGpsStatusBroadcast == null) {
			mGpsStatusBroadcast = new GpsStatusReceiver();
			IntentFilter filter = new IntentFilter("gps.count");
			mContext.registerReceiver(mGpsStatusBroadcast, filter);
		}
	}
	
	private void unregistBroadcast(){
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
	}
	
	/**
	 * Builds the three styles and the marker style, creates one data source and layer each for
	 * shapes, labels and lines, and installs the map's tap, touch and move listeners.
	 */
	private void initLayer() {
		centetBuilder = new MarkerStyleBuilder();
		centetBuilder.setBitmap(PubDef.resIdToGwBitmap(
				mContext, R.drawable.icon_red_star));
		centetBuilder.setScaleWithDPI(true);
		centetBuilder.setSize(18);
		centetBuilder.setAnchorPoint(0, 0);
		
		PolygonStyleBuilder builder11 = new PolygonStyleBuilder();
		builder11.setColor(new com.garralin.mobile.graphics.Color(fillColor));
		LineStyleBuilder lbuilder11 = new LineStyleBuilder();
		lbuilder11.setWidth(2);
		lbuilder11.setColor(new com.garralin.mobile.graphics.Color(redstorkColor));
		builder11.setLineStyle(lbuilder11.buildStyle());
		redStyle = builder11.buildStyle();
		
		PolygonStyleBuilder builder = new PolygonStyleBuilder();
		builder.setColor(new com.garralin.mobile.graphics.Color(fillColor));
		LineStyleBuilder lbuilder = new LineStyleBuilder();
		lbuilder.setWidth(2);
		lbuilder.setColor(new com.garralin.mobile.graphics.Color(yellowStorkColor));
		builder.setLineStyle(lbuilder.buildStyle());
		yellowStyle = builder.buildStyle();
		
		PolygonStyleBuilder builder2 = new PolygonStyleBuilder();
		builder2.setColor(new com.garralin.mobile.graphics.Color(blueFillColor));
		LineStyleBuilder lbuilder2 = new LineStyleBuilder();
		lbuilder2.setWidth(2);
		lbuilder2.setColor(new com.garralin.mobile.graphics.Color(blueStorkColor));
		builder2.setLineStyle(lbuilder2.buildStyle());
		chosenStyle = builder2.buildStyle();
		
		
		// All three sources use a KD-tree spatial index in the task's projection.
		m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsText = new LocalVectorDataSource(mProj,  LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsLine = new LocalVectorDataSource(mProj,  LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		
		m_layerPolygon = new VectorLayer(m_vdsPolygon);
		m_layerText = new VectorLayer(m_vdsText);
		m_layerLine = new VectorLayer(m_vdsLine);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
		
		m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
			
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
				// Every clickable element carries its f_id under "GRALLER_KEY". The listener runs
				// once per element under the tap; ids are handed to the main thread until the last one.
				String oid = arg0.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
				// Ids are added through the Handler so mClickedIds changes only on the main
				// thread.
				if(!TextUtils.isEmpty(oid)){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mClickedIds.add(oid);
						}
					});
				}
				
				// Returns true only when no more elements remain under the tap.
				if (!arg0.haveMoreSelected()) {
					mHandler.sendEmptyMessage(POLYGON_CLICK);
				}
				return !arg0.haveMoreSelected();
			}
		});
		// Labels and lines return false, so taps on them are not handled here.
		m_layerText.setVectorElementEventListener(new VectorElementEventListener() {
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
				return false;
			}
		});
		m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
				return false;
			}
		});
		((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A finger lift after a move forces one more refresh with the throttle reset, so
				// the final area is always loaded.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (isTouchMap) {
						lastRefreshTime = 0;
						refreshOnMapMoved();
					}
					isTouchMap = false;
				}
				// False lets the map view still handle the touch.
				return false;
			}
		});
		((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener(){
			@Override
			public void onMapMoved() {
				super.onMapMoved();
				// Set after the refresh request, so the rest of this gesture's move events are
				// ignored until ACTION_UP, which refreshes once more for the final area.
				if (!isTouchMap) {
					refreshOnMapMoved();
					isTouchMap = true;
				}
			}
        });
	}
	
	/**
	 * Returns early only when both task and fields are null; otherwise recounts the tabs, queries
	 * and redraws, in that order.
	 */
	private void initDatas() {
		if (taskInfo == null && taskFields == null) {
			return;
		}
		refreshNum();
		getTaskData();
		addOverlays();
	}
	
	/**
	 * Always hides the new-message badge.
	 */
	private void refreshNewMsgView() {
		view_new_msg.setVisibility(View.GONE);
	}
	
	/**
	 * Restyles the polygons stored for fid: blue when chosen, otherwise yellow when f_ismy or
	 * f_ismycreate is 1 or f_status is not 2, else red.
	 */
	private void refreshPolygon(ConfigTaskTuban configTaskTuban, String fid) {
		if (configTaskTuban == null || TextUtils.isEmpty(fid)) {
			return;
		}
		List<Polygon> polygons = polygonsMap.get(fid);
		if (polygons == null || polygons.size() == 0) {
			return;
		}
		if (configTaskTuban.isChose()) {
			for (Polygon polygon : polygons) {
				polygon.setStyle(chosenStyle);
			}
		} else {
			boolean isMy = false;
			for (TaskField field : configTaskTuban.getTaskFields()) {
				if (field.f_fieldname.equals("f_ismy")) {
					if ((int) field.getValue() == 1) {
						isMy = true;
					}
				} else if (field.f_fieldname.equals("f_ismycreate")) {
					if ((int) field.getValue() == 1) {
						isMy = true;
					}
				} else if (field.f_fieldname.equals(F_STATUS)) {
					if ((int) field.getValue() != 2) {
						isMy = true;
					}
				}
			}
			for (Polygon polygon : polygons) {
				if (isMy) {
					polygon.setStyle(yellowStyle);
				} else {
					polygon.setStyle(redStyle);
				}
			}
		}
	}
	
	/**
	 * Same styling as the two-argument version, with the id read from the row's f_id field; the
	 * (int) casts expect Integer values.
	 */
	private void refreshPolygon(ConfigTaskTuban taskTuban) {
		if (taskTuban == null) {
			return;
		}
		String oid = null;
		boolean isMy = false;
		for (TaskField field : taskTuban.getTaskFields()) {
			if (field.f_fieldname.equals(F_ID)) {
				oid = field.getValue() == null ? null : (String) field.getValue();
			} else if (field.f_fieldname.equals("f_ismy")) {
				if ((int) field.getValue() == 1) {
					isMy = true;
				}
			} else if (field.f_fieldname.equals("f_ismycreate")) {
				if ((int) field.getValue() == 1) {
					isMy = true;
				}
			} else if (field.f_fieldname.equals(F_STATUS)) {
				if ((int) field.getValue() != 2) {
					isMy = true;
				}
			}
		}
		// Rows without an id, or with no polygons in polygonsMap such as marker or line rows, are
		// left as drawn.
		if (oid == null || TextUtils.isEmpty(oid)) {
			return;
		}
		List<Polygon> polygons = polygonsMap.get(oid);
		if (polygons == null || polygons.size() == 0) {
			return;
		}
		if (taskTuban.isChose()) {
			for (Polygon polygon : polygons) {
				polygon.setStyle(chosenStyle);
			}
		} else {
			for (Polygon polygon : polygons) {
				if (isMy) {
					polygon.setStyle(yellowStyle);
				} else {
					polygon.setStyle(redStyle);
				}
			}
		}
	}
	
	/**
	 * Rewrites the tab filters in mFilterBean, fetches one matching row, centers the map on it at
	 * zoom 18, then reloads tubanList with the matching rows inside that view; it dereferences
	 * mFilterBean first, so it needs setData.
	 */
	private void getTaskData() {
		if(view_my.isSelected()) {
			// "My" tab: adds ISMY and removes WDC and XF, so only the ownership condition is left
			// from the tab filters.
			if(mFilterBean.getFilters() == null){
				List<String> list = new ArrayList<>();
				list.add(ISMY);
				mFilterBean.setFilters(list);
			}else{
				if(!mFilterBean.getFilters().contains(ISMY)) {
					mFilterBean.getFilters().add(ISMY);
				}
				if(mFilterBean.getFilters().contains(WDC)) {
					mFilterBean.getFilters().remove(WDC);
				}
				if(mFilterBean.getFilters().contains(XF)) {
					mFilterBean.getFilters().remove(XF);
				}
			}
		} else if(view_wdc.isSelected()) {
			// "Not surveyed" tab: adds WDC and removes ISMY and XF.
			if(mFilterBean.getFilters() == null){
				List<String> list = new ArrayList<>();
				list.add(WDC);
				mFilterBean.setFilters(list);
			}else{
				if(!mFilterBean.getFilters().contains(WDC)) {
					mFilterBean.getFilters().add(WDC);
				}
				if(mFilterBean.getFilters().contains(ISMY)) {
					mFilterBean.getFilters().remove(ISMY);
				}
				if(mFilterBean.getFilters().contains(XF)) {
					mFilterBean.getFilters().remove(XF);
				}
			}
		} else {
			// "All" tab: removes ISMY and WDC and leaves any other filter in place.
			if(mFilterBean.getFilters() != null){
				if(mFilterBean.getFilters().contains(ISMY)) {
					mFilterBean.getFilters().remove(ISMY);
				}
				if(mFilterBean.getFilters().contains(WDC)) {
					mFilterBean.getFilters().remove(WDC);
				}
			}
		}

		TaskQueryBuilder builder = null;
		// One row is enough here; it only gives a point to center the map on.
		String baseSql = "select * from " + taskInfo.f_tablename + " Limit " + 1 + " offset 0";
		if (mFilterBean == null) {
			tubanList = taskDataManager.selectDatas(baseSql, strErr);
		} else {
			if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
				builder = new TaskQueryBuilder(mFilterBean);
			} else {
				builder = new TaskQueryBuilder(taskInfo, mFilterBean,
						et_searchkey.getText().toString().trim(), searchGroupInfos);
			}
			tubanList = taskDataManager.selectDatas(builder.whereClause, builder.whereArgs, builder.orderBy, " Limit "
					+ 1 + " offset 0", strErr);
		}

		if (tubanList == null) {
			ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr);
			return;
		}
		// With no match the map is not moved and tubanList stays empty, so the following
		// addOverlays clears the map.
		if(tubanList.size() ==0){
			return;
		}
		double lon = 0;
		double lat = 0;
		int count = 0;
		for (TaskField field: tubanList.get(0).getTaskFields()) {
			if (F_LON.equals(field.f_fieldname)) {
				lon = StringUtil.getDouble(String.valueOf(field.getValue()), 0);
				count++;
			} else if (F_LAT.equals(field.f_fieldname)) {
				lat = StringUtil.getDouble(String.valueOf(field.getValue()), 0);
				count++;
			}
			if (count == 2) {
				break;
			}
		}
		// A row with a 0 coordinate cannot be centered on, so tubanList keeps that single row.
		if (lon == 0 || lat == 0) {
			return;
		}

		// Coordinates are stored as WGS84 and turned into GCJ-02 only when the map shows GCJ-02
		// tiles.
		MapPos mapPos = new MapPos(lon, lat);
		if (mApp.is_gcj02) {
			mapPos = GCJ02Util.gps84ToGcj02(mapPos);
		}
		// 1缩放地图
		((MainActivity) mContext).getMapView().setZoom(18, 0);
		((MainActivity) mContext).getMapView()
				.setFocusPos(mProj.fromWgs84(mapPos), 0);

		// Same screen-to-bounds step as getTaskDataOnMoved, done after the zoom and focus change
		// so it covers the new view.
		ScreenPos min2 = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
		ScreenPos max2 = new ScreenPos(
				DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));
		MapPos mapMin2 = mProj.toWgs84(((MainActivity) mContext).getMapView().screenToMap(min2));
		MapPos mapMax2 = mProj.toWgs84(((MainActivity) mContext).getMapView().screenToMap(max2));
		if(mApp.is_gcj02){
			mapMin2 = GCJ02Util.gcj02ToGps84(mapMin2);
			mapMax2 = GCJ02Util.gcj02ToGps84(mapMax2);
		}

		// 2再按屏幕范围查询
		String boundWhere = " " + F_LON + " < " + mapMax2.getX()
				+ " and " + F_LON + " > " + mapMin2.getX() + " and "
				+ F_LAT + " < " + mapMax2.getY() + " and " + F_LAT + " > "
				+ mapMin2.getY();
		if (mFilterBean == null) {
			tubanList = taskDataManager.selectDatas("select * from " + taskInfo.f_tablename +
					" where " + boundWhere + " Limit " + LIMIT_NUM + " offset 0", strErr);
		} else {
			// Reuses the clause built for the first query and adds the bounds, so the same filters
			// and search apply.
			if (builder != null) {
				if (!TextUtils.isEmpty(StringUtil.getString(builder.whereClause, "null", ""))) {
					boundWhere = builder.whereClause + " and " + boundWhere;
				}
				tubanList = taskDataManager.selectDatas(boundWhere, builder.whereArgs, builder.orderBy, " Limit "
						+ LIMIT_NUM + " offset 0", strErr);
			}
		}
	}

	/**
	 * 初始化图斑数据
	 */
	private void addOverlays() {
		// Sources are cleared and shapes built on a worker from the current tubanList, under the
		// lock of addOverlaysOnMoved, so a redraw after a map move does not add the shapes twice.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				// Same lock as addOverlaysOnMoved, so a move refresh waits for this redraw to
				// finish.
				synchronized (ConfigTaskTubanMapMgr.this) {
				polygonsMap.clear();
				m_vdsPolygon.clear();
				m_vdsText.clear();
				m_vdsLine.clear();
				try {
					if (tubanList != null && tubanList.size() > 0) {
						for (int i = 0; i < tubanList.size(); i++) {
							ConfigTaskTuban configTaskTuban = tubanList.get(i);
							GeoPoint center = getCenterPoint(configTaskTuban);
							//火星坐标 更换显示的中心点
							if (mApp.is_gcj02) {
								center = GCJ02Util.gps84ToGcj02Geo(center);
							}
							// 如果查询结果不少于MAX_NUM 则显示为 短线
							if (tubanList.size() < MAX_NUM) {
								addPolygonByGallery(configTaskTuban, center, m_vdsPolygon);
								if (center != null) {
									addTextOverlay(configTaskTuban, center, m_vdsText);
								}
							} else {
								if (center != null) {
									addLineOverlay(center, m_vdsLine);
								}
							}

						}
					}
				} catch (Exception e) {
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
	 * Scans the fields for f_lon and f_lat and stops once both are read; unparsable text reads as
	 * 0, and a 0 in either one means no center, so lon 106.5 with lat 0 returns null.
	 */
	public static GeoPoint getCenterPoint(ConfigTaskTuban taskTuban) {
		if (taskTuban == null) {
			return null;
		}
		double lon = 0;
		double lat = 0;
		int count = 0;
		for (TaskField field : taskTuban.getTaskFields()) {
			if (F_LON.equals(field.f_fieldname)) {
				lon = StringUtil.getDouble(String.valueOf(field.getValue()), 0);
				count++;
			} else if (F_LAT.equals(field.f_fieldname)) {
				lat = StringUtil.getDouble(String.valueOf(field.getValue()), 0);
				count++;
			}
			if (count == 2) {
				break;
			}
		}
		if (lon != 0 && lat != 0) {
			return PubDef.MapPos84ToGeoPoint(new MapPos(lon, lat));
		}
		return null;
	}

	/**
	 * Draws one row: records it in tubanMap, picks a shape column, parses it as WKT, and adds the
	 * polygons in red, yellow or blue, or a star marker when there is no usable shape in the cases
	 * below.
	 */
	private void addPolygonByGallery(ConfigTaskTuban taskTuban, GeoPoint centerPoint, LocalVectorDataSource vdsPolygon) {
		if (taskTuban != null) {
			String f_shape = null;
			String f_shape1 = null;
			String f_shapeg = null;
			String fid = null;
			boolean isMy = false;
			boolean isMyCreate = false;
			boolean isChosen = false;
			for (TaskField taskField : taskTuban.getTaskFields()) {
				String fieldname = taskField.f_fieldname;
				if (fieldname.equals(F_SHAPE)) {
					f_shape = taskField.getValue() == null ? null : (String) taskField.getValue();
				} else if (fieldname.equals(F_SHAPE1)) {
					f_shape1 = taskField.getValue() == null ? null : (String) taskField.getValue();
				} else if (fieldname.equals(F_ID)) {
					fid = taskField.getValue() == null ? null : (String) taskField.getValue();
				} else if (fieldname.equals(F_SHAPEG)) {
					f_shapeg = taskField.getValue() == null ? null : (String) taskField.getValue();
				} else if (fieldname.equals("f_ismy")) {
					// f_ismy counts only in mode 2, while f_ismycreate = 1 or f_status other than
					// 2 makes a row the user's in any mode.
					if (taskInfo.f_mode == 2 && (int) taskField.getValue() == 1) {
						isMy = true;
					}
				} else if (fieldname.equals("f_ismycreate")) {
					isMyCreate = ((int) taskField.getValue() == 1);
					if (isMyCreate) {
						isMy = isMyCreate;
					}
				} else if (fieldname.equals(F_STATUS)) {
					if ((int) taskField.getValue() != 2) {
						isMy = true;
					}
				}
			}
			// tubanMap keeps the latest object loaded for each f_id. A fresh row for
			// an id already marked chosen inherits the flag, so a selection survives panning and
			// re-querying. Later toggles act on the stored, reloaded row.
			if (!TextUtils.isEmpty(fid)) {
				ConfigTaskTuban tempTuban = tubanMap.get(fid);
				if (tempTuban != null && tempTuban.isChose()) {
					isChosen = true;
					taskTuban.setChose(true);
				}
				tubanMap.put(fid, taskTuban);
			}
			// f_shape1 is preferred and f_shape is the fallback; with GCJ-02 on, a non-empty
			// f_shape_g wins and the flag marks it as already converted.
			String f_shape_target = f_shape1;
			if (f_shape_target == null
					|| f_shape_target.equals("")) {
				f_shape_target = f_shape;
			}
			boolean isOneOfShapeFiledNotNull = false;
			//开启了火星坐标且存在火星坐标字段时，直接使用火星坐标字段
			if (mApp.is_gcj02 && !TextUtils.isEmpty(f_shapeg)) {
				isOneOfShapeFiledNotNull = true;
				f_shape_target = f_shapeg;
			}
			//没有可用的shape字段
			if (f_shape_target == null
					|| f_shape_target.equals("")) {
				//如果是宅基地分支,则以单点形式显示
				if ("zjd".equals(taskInfo.f_remark)) {
					if (centerPoint != null) {
						MapPos mapPos = PubDef.GeoPointToMapPos84(centerPoint);
						Marker marker = new Marker(mProj.fromWgs84(mapPos), centetBuilder.buildStyle());
						vdsPolygon.add(marker);
						marker.setMetaDataElement("GRALLER_KEY", new Variant(fid));
					}
				}
			} else {
				// The WKT is turned into WKB and read with JTS; a parse failure returns silently,
				// after the row is already in tubanMap.
				byte[] bytes = GeometryUtil.getWkbFromWkt(f_shape_target);
				WKBReader reader = new WKBReader();
				Geometry geom;
				try {
					geom = reader.read(bytes);
				} catch (Exception e) {
					return;
				}
				// The local fillColor shadows the field; a chosen row gets the blue fill and blue
				// stroke whatever its ownership.
				int fillColor = this.fillColor;
				int storkColor = isMy ? yellowStorkColor : redstorkColor;
				if (isChosen) {
					fillColor = blueFillColor;
					storkColor = blueStorkColor;
				}
				List<Polygon> polygonList;
				// Shape text from f_shape or f_shape1 is converted to GCJ-02 when that map mode is
				// on; f_shape_g is used as stored.
				if (mApp.is_gcj02 && !isOneOfShapeFiledNotNull) {
					polygonList = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, fillColor, storkColor);
				} else {
					polygonList = MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor, storkColor);
				}
				// Every polygon of a multipart row carries the same f_id, so a tap on any part
				// selects the whole row.
				if (polygonList != null && polygonList.size() > 0) {
					for (Polygon polygon : polygonList) {
						vdsPolygon.add(polygon);
						polygon.setMetaDataElement("GRALLER_KEY",
								new Variant(fid));
					}
					if (!TextUtils.isEmpty(fid)) {
						polygonsMap.put(fid, polygonList);
					}
				} else {
					//没有面时以中心点标注显示
					if (taskInfo.isGdzldj()) {
						if (centerPoint != null) {
							MapPos mapPos = PubDef.GeoPointToMapPos84(centerPoint);
							Marker marker = new Marker(mProj.fromWgs84(mapPos), centetBuilder.buildStyle());
							vdsPolygon.add(marker);
							marker.setMetaDataElement("GRALLER_KEY", new Variant(fid));
						}
					}
				}
			}
		}
	}

	/**
	 * Picks a label for a row and adds it at its center: the first non-empty field of the LIST
	 * group wins; otherwise zjd rows use f_tbbh after its first 12 characters, or f_ywbh, and
	 * other rows use the configinfo list field, then f_tbmc, then f_tbbh. When no label is found
	 * nothing is added.
	 */
	private void addTextOverlay(ConfigTaskTuban taskTuban, GeoPoint centerPoint, LocalVectorDataSource vdsText) {
		TextStyleBuilder tb = new TextStyleBuilder();
		tb.setStrokeColor(new com.garralin.mobile.graphics.Color(0xFF01FDFD));
		tb.setColor(new com.garralin.mobile.graphics.Color(0xFF01FDFD));
		// Above 350 on MainActivity.activeCount the label uses 6dp text and a 0.2dp stroke instead
		// of 10dp and 0.6dp.
		if (MainActivity.activeCount > 350) {
			tb.setFontSize(DensityUtil.dip2px(mContext, 6));
			tb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
		} else {
			tb.setFontSize(DensityUtil.dip2px(mContext, 10));
			tb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
		}
		tb.setHideIfOverlapped(false);// 设置可重叠
		// "hh_yk" is only the initial text; each path that adds the label sets its own text first.
		Text text = new Text(mProj.fromWgs84(PubDef.GeoPointToMapPos84(centerPoint)),
				tb.buildStyle(), "hh_yk");

		text.autoNotifyElementChanged(false);

		String textName = "";
		List<TaskField> taskFields = taskTuban.getTaskFields();
		String tbbh = "";
		String tbmc = "";
		String ywbh = "";
		String xzsxf = null;
		String xzsxField = null;

		ConfigTaskGroupHelper mGroupHelper;
		// The group helper is looked up once per row drawn, for this task's database file.
		mGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(
				SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db");
		if(mGroupHelper != null && mGroupHelper.checkGroupExist()){
			List<TaskGroupInfo> list = mGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
			if(CollectionUtil.isNotEmpty(list)){
				for (int j = 0; j < list.size(); j++) {
					TaskGroupInfo info = list.get(j);
					for (TaskField taskField : taskFields) {
						String fieldName = taskField.f_fieldname;
						if (fieldName.equals(info.f_filedname)) {
							// The (String) cast expects a text value in the group field.
							xzsxf = taskField.getValue() == null ? "" : (String) taskField.getValue();
						}
						// The check sits inside the field loop, so once a group field gives text
						// the label is added and the method returns.
						if (!TextUtils.isEmpty(xzsxf)) {
							text.setText(xzsxf);
							vdsText.add(text);
							return;
						}
					}
				}
			}
		}

		if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
			try {
				ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo,
						ListShowConfigInfo.class);
				if (configInfo != null && configInfo.getList() != null) {
					xzsxField = configInfo.getList().getFieldname();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (TaskField taskField : taskFields) {
			String fieldName = taskField.f_fieldname;
			if (fieldName.equals("f_tbmc")) {
				tbmc = taskField.getValue() == null ? null : (String) taskField.getValue();
			} else if (fieldName.equals("f_tbbh")) {
				tbbh = taskField.getValue() == null ? null : (String) taskField.getValue();
			} else if (fieldName.equals("f_ywbh")) {
				ywbh = taskField.getValue() == null ? null : (String) taskField.getValue();
			}
			if (!TextUtils.isEmpty(xzsxField)) {
				if (fieldName.equals(xzsxField)) {
					// A null value leaves no label text, so f_tbmc or f_tbbh is used instead.
					xzsxf = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
				}
			}
		}
		//宅基地时
		if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
			// An f_tbbh of 19 characters shows only its last 7.
			if (tbbh != null && tbbh.length() > 12) {
				tbbh = tbbh.substring(12);
			}
			if(!TextUtils.isEmpty(tbbh)){
				textName = tbbh;
				text.setText(textName);
				vdsText.add(text);
			} else {
				// zjd rows without f_tbbh fall back to f_ywbh; with neither, no label is added.
				if(!TextUtils.isEmpty(ywbh)){
					textName = ywbh;
					text.setText(textName);
					vdsText.add(text);
				}
			}
		} else {
			if (!TextUtils.isEmpty(xzsxf)) {
				textName = xzsxf;
				text.setText(textName);
				vdsText.add(text);
			} else {
				if(!TextUtils.isEmpty(tbmc)){
					textName = tbmc;
				}else if(!TextUtils.isEmpty(tbbh)){
					textName = tbbh;
				}
				if (!TextUtils.isEmpty(textName)) {
					text.setText(textName);
					vdsText.add(text);
				}
			}

		}
				
	}

	/**
	 * Made in initUI when missing or disposed, and disposed and cleared in destroyLayout.
	 */
	private CompositeDisposable compositeDisposable;
	
	/**
	 * Marks a row with a short horizontal stroke from its center eastward, 400 E6 units (0.0004°)
	 * of longitude, so a longitude of 106.500000 ends at 106.500400.
	 */
	private void addLineOverlay(GeoPoint centerGeo, LocalVectorDataSource vdsLine) {
        ArrayList<GeoPoint> points = new ArrayList<>();
        GeoPoint geo2 = new GeoPoint(centerGeo.getLatitudeE6(), centerGeo.getLongitudeE6() + 400);
        points.add(centerGeo);
        points.add(geo2);

        MapPosVector mapPosVector = new MapPosVector();
        for (int i = 0; i < points.size(); i++) {
            mapPosVector.add(mProj.fromWgs84(PubDef.GeoPointToMapPos84(points.get(i))));
        }
        LineStyleBuilder builder = new LineStyleBuilder();
        // Six pixels wide and opaque red, built once per row.
        builder.setWidth(6);
        builder.setColor(new com.garralin.mobile.graphics.Color(0xFFFF0000));
        Line line = new Line(mapPosVector, builder.buildStyle());
        line.autoNotifyElementChanged(false);
        vdsLine.add(line);
    }

	/**
	 * Also starts satellite listening and shows the current satellite state.
	 */
	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
		GpsUtils.getInstance(mContext).addSatelliteListener();
		GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
	}

	/**
	 * Re-adds the layers that hiddenLayout removed, restores the saved view, and installs the
	 * touch and move listeners again, since setOnTouchListener and setMapEventListener keep one
	 * listener each and another screen may have replaced them meanwhile.
	 */
	@Override
	public void showLayoutFromStack() {
		addLayout();
		GpsUtils.getInstance(mContext).addSatelliteListener();

		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		}
		if(m_layerText != null){
			((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
		}
		if(m_layerLine != null){
			((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
		}
		//中心点
		if (mCenterPos != null) {
			((MainActivity) mContext).getMapView()
					.setFocusPos(mCenterPos, 0);
			((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
		}

		// 卫星信号刷新
		if (mGpsStatusChange) {
			GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
			mGpsStatusChange = false;
		}
		((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (isTouchMap) {
						lastRefreshTime = 0;
						refreshOnMapMoved();
					}
					isTouchMap = false;
				}
				return false;
			}
		});
		((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener(){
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
	 * Public entry for other screens to reload counts and the map.
	 */
	public void refreshDatas() {
		initDatas();
    }

	/**
	 * Does nothing while this screen is hidden, so moves made on other screens do not load rows.
	 */
	public void refreshOnMapMoved() {
		if(isVisible()){
			// At most one reload per 500 ms. lastRefreshTime starts at 0, and a finger lift sets it
			// back to 0, so those calls always pass. Query and redraw run back to back in the same
			// worker task.
			if(System.currentTimeMillis() -lastRefreshTime > 500) {
				lastRefreshTime = System.currentTimeMillis();
				
				ThreadUtil.runOnSubThreadS(new Runnable() {
					@Override
					public void run() {
						getTaskDataOnMoved();
						addOverlaysOnMoved();
					}
				});
			}
		}
    }
	/**
	 * Millisecond time of the last accepted refresh; 0 lets the next call through.
	 */
	private long lastRefreshTime;

	/**
	 * Builds the UI on first use or after destroyLayout, attaches it to the container, and
	 * otherwise just makes it visible again.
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

		((MainActivity) mContext).showMapLayers(false, false, false, false,
				false, false, true, false, false, false);
		((MainActivity)mContext).hideSobotButton();
	}

	/**
	 * Visible means built and not hidden; destroyLayout sets the root to null, so it then reads
	 * false.
	 */
	@Override
	protected boolean isVisible() {
		return mDailyTaskTbMapLayout != null
				&& mDailyTaskTbMapLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the keyboard and this screen, takes its layers off the map, and saves the map focus
	 * and zoom for showLayoutFromStack.
	 */
	@Override
	public void hiddenLayout() {
		
		((InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(((Activity) mContext).getWindow()
						.getDecorView().getWindowToken(), 0);
		if (mDailyTaskTbMapLayout != null) {
			mDailyTaskTbMapLayout.setVisibility(View.GONE);
		}
		
		if(m_layerText != null){
			((MainActivity) mContext).getMapView().getLayers()
			.remove(m_layerText);
		}
		
		if(m_layerLine != null){
			((MainActivity) mContext).getMapView().getLayers()
			.remove(m_layerLine);
		}
		
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
		}

		((MainActivity) mContext).getMapMgr().setStateShow(6);

		// 记录当前地图位置和缩放级别
		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
	}

	/**
	 * In batch mode back only leaves the mode and clears every selection; otherwise it tears the
	 * screen down, refreshes any task list still stacked, and restores the default map layers.
	 */
	@Override
	public void backBtnClick() {
		if (isManage) {
			isManage = false;
			refreshManageView(false);
			for (String oid : tubanMap.keySet()) {
				ConfigTaskTuban taskTuban = tubanMap.get(oid);
				if (taskTuban.isChose()) {
					taskTuban.setChose(false);
					refreshPolygon(taskTuban);
				}
			}
		} else {
			destroyLayout();
			if (mUiMgr.getConfigTaskList().isLayoutInStack()) {
				mUiMgr.getConfigTaskList().refreshData();
			}
			if (mUiMgr.getConfigTaskAutoList().isLayoutInStack()) {
				mUiMgr.getConfigTaskAutoList().refreshData();
			}
			
			((MainActivity) mContext).showDefaultLayers();
			((MainActivity) mContext).hideOverlay();
			super.backBtnClick();	
		}
	}
	
	/**
	 * Removes the view, disposables, receivers and satellite listener, then drops task state,
	 * cached rows and layers; setData must be called again before any query.
	 */
	@Override
	public void destroyLayout() {
		((InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(((Activity) mContext).getWindow()
						.getDecorView().getWindowToken(), 0);
		if (mDailyTaskTbMapLayout != null) {
			mUiContainer.removeView(mDailyTaskTbMapLayout);
			mDailyTaskTbMapLayout = null;
		}
		
		if(compositeDisposable != null){
			compositeDisposable.dispose();
			compositeDisposable = null;
		}
		unregistBroadcast();
		GpsUtils.getInstance(mContext).removeSatelliteListener();

		// With taskDataManager null, any query or count before the next setData would fail.
		dbPath = null;
		taskDataManager = null;
		taskInfo = null;
		taskFields = null;
		if(tubanList != null && tubanList.size() > 0){
			tubanList.clear();
		}
		if (tubanMap != null && tubanMap.size() > 0) {
			tubanMap.clear();
		}
		if (polygonsMap != null && polygonsMap.size() > 0) {
			polygonsMap.clear();
		}
		if (mClickedIds != null && mClickedIds.size() > 0) {
			mClickedIds.clear();
		}
		// Layers and sources are set to null, so the next initUI builds new ones.
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(
					m_layerPolygon);
			m_layerPolygon = null;
			m_vdsPolygon = null;
		}
		if (m_layerText != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(
					m_layerText);
			m_layerText = null;
			m_vdsText = null;
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(
					m_layerLine);
			m_layerLine = null;
			m_vdsLine = null;
		}
		
		((MainActivity) mContext).getMapMgr().setStateShow(6);
	}

	/**
	 * Binds the screen to a task: opens its data manager, picks the region column, resets the
	 * filter to newest-first, sets the search hint and buttons, loads the saved region, and runs
	 * the first load.
	 */
	public void setData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, List<RegionEntity> regionFilterList) {
		this.taskInfo = taskInfo;
		this.taskFields = taskFields;

		// The database file is named after the task's table, for example table t1 gives
		// CONFIG_TASK_PATH/t1.db.
		dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
		taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath,
				taskInfo.f_tablename, taskFields);
		XZQDM = "f_xzqdm";
		for (TaskField taskField: taskFields) {
			if ("f_xzqdmsys".equals(taskField.f_fieldname)) {
				XZQDM = "f_xzqdmsys";
				break;
			}
		}
		tv_title.setText(taskInfo.f_bizname);
		// A new FilterBean on each call drops the tab filters of the task shown before.
		mFilterBean = new FilterBean();
		mFilterBean.setSort(FilterBean.SortInfo.DESC);
		hasSearchItem = true;
		if (taskInfo != null) {
			String configInfo = taskInfo.f_configinfo;
			// With configinfo the hint names the alias of its list field; without it the hint
			// comes from the SEARCH group, or the search bar is hidden when that group is empty.
			if (!TextUtils.isEmpty(configInfo)) {
				try {
					ListShowConfigInfo listShowConfigInfo = JSON.parseObject(configInfo,
							ListShowConfigInfo.class);
					if (listShowConfigInfo != null && listShowConfigInfo.getList() != null) {
						String fieldName = listShowConfigInfo.getList().getFieldname();
						for (TaskField field : taskFields) {
							if (field.f_fieldname.equals(fieldName)) {
								et_searchkey.setHint("请输入" + field.f_alias);
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ConfigTaskGroupHelper mGroupHelper;
				mGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(
						SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db");
				if (mGroupHelper == null || !mGroupHelper.checkGroupExist()) {
					et_searchkey.setHint("请输入名称或编号");
				} else {
					searchGroupInfos = mGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
					if (searchGroupInfos == null || searchGroupInfos.size() == 0) {
						hasSearchItem = false;
						view_search.setVisibility(View.GONE);
					} else {
						view_search.setVisibility(View.VISIBLE);
						String searchHint = getSearchHint(searchGroupInfos);
						if (!TextUtils.isEmpty(searchHint)) {
							et_searchkey.setHint(searchHint);
						} else {
							et_searchkey.setHint("请输入");
						}
					}
				}
			}
			// zjd tasks always end with this hint, whichever source set it before.
			if ("zjd".equals(taskInfo.f_remark)) {
				et_searchkey.setHint("请输入关键字");
			}
		}
		
		// Saved per user and per task f_bizid; an empty string means no region.
		Object chosenRegionObj = SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(),
				taskInfo.f_bizid, "");
		String chosenRegionString = (String) chosenRegionObj;
		if (!TextUtils.isEmpty(chosenRegionString)) {
			chosenRegion = JSONObject.parseObject(chosenRegionString, RegionEntity.class);
		}
		this.regionFilterList = regionFilterList;
		
		iv_manage.setVisibility(View.VISIBLE);
		// The add button is shown only when the task allows new rows, with a label by task type.
		if (taskInfo != null && taskInfo.f_allownew == 1) {
			view_add.setVisibility(View.VISIBLE);
			if (taskInfo.isZjd()) {
				tv_add.setText("新增宗地");
			} else if (taskInfo.isGdzldj()){
				tv_add.setText("新增调查样点");
			} else {
				tv_add.setText("新增地块");
			}
		} else {
			view_add.setVisibility(View.GONE);
		}

		view_filter_dc_state.setVisibility(View.VISIBLE);
		tv_submit.setText("提交成果");
		// initDatas runs before the badge is hidden; both need taskDataManager, set earlier in
		// this method.
		initDatas();
		refreshNewMsgView();
	}
	
	/**
	 * Joins the non-empty aliases with "或", so aliases A and B give "请输入A或B"; returns null when
	 * every alias is empty.
	 */
	private String getSearchHint(List<TaskGroupInfo> infos) {
		String result = null;
		if (infos == null || infos.size() == 0) {
			return null;
		}
		String fieldname = "";
		for (TaskGroupInfo info: infos) {
			if (TextUtils.isEmpty(info.f_alias)) {
				continue;
			}
			if (!TextUtils.isEmpty(fieldname)) {
				fieldname += "或";
			}
			fieldname += info.f_alias;
		}
		if (!TextUtils.isEmpty(fieldname)) {
			result = "请输入" + fieldname;
		}
		return result;
	}
	
	/**
	 * With a region, both counts add a LIKE match on the region code and the "not surveyed" count
	 * is left as is; without one, all three counts are read.
	 */
	private void refreshNum() {
		if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
			tv_all_num.setText("全部(" + taskDataManager.selectDatasSize(XZQDM + " like '%" + chosenRegion.getCode() + "%'", null) + ")");

			int tubanSize;
			if(taskInfo.f_mode == 2){
				// In mode 2 "mine" means claimed or self-created; in other modes self-created or
				// any status other than 2.
				tubanSize = taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and " + XZQDM + " like '%" + chosenRegion.getCode() + "%'", null);
			} else {
				tubanSize = taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_status <> 2) and " + XZQDM + " like '%" + chosenRegion.getCode() + "%'", null);
			}
			tv_my_num.setText("我的(" + String.valueOf(tubanSize) + ")");
		} else {
			tv_all_num.setText("全部(" + taskDataManager.selectDatasSize() + ")");
			tv_wdc_num.setText("未调查(" + taskDataManager.selectNotStartDatasSize() + ")");
			int tubanSize;
			if(taskInfo.f_mode == 2){
				tubanSize = taskDataManager.selectMyDatasSize();
			} else {
				tubanSize = taskDataManager.selectDatasSize(" f_ismycreate = 1 or f_status <> 2", null);
			}
			tv_my_num.setText("我的(" + String.valueOf(tubanSize) + ")");
		}

	}
	
	/**
	 * Same reload as a tab switch, using the current text.
	 */
	private void searchByName() {
		getTaskData();
		addOverlays();
	}
	
	/**
	 * The popup opens below the button, shifted 136dp to the left.
	 */
	private void showPopLayer(View view) {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
		PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		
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
		popupWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);
	}
	
	/**
	 * Marks the current base map by type code (2, 1, 4, 6 or the street constant) and wires the
	 * switches; the google item only shows a notice.
	 */
	private void initLayerSwitch(final PopupWindow popup,
			View layout) {
		final RelativeLayout vectorItem = layout
				.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout imageItem = layout
				.findViewById(R.id.layerSwitch_image);
		final RelativeLayout offlineItem = layout
				.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout googleItem = layout
				.findViewById(R.id.layerSwitch_google);
		final RelativeLayout streetItem = layout
				.findViewById(R.id.layerSwitch_google_street);
		ImageView showWpSwitch = layout.findViewById(R.id.user_showwp_switch);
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
		} else if (((MainActivity) mContext).getMapType() == RtcConstants.MAP_TYPE_GOOGLE_STREET) {
			vectorItem.setSelected(false);
			imageItem.setSelected(false);
			offlineItem.setSelected(false);
			googleItem.setSelected(false);
			streetItem.setSelected(true);
		}
		
		vectorItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The overlays are redrawn only when switching away from one of the two google
				// items.
				boolean needRefresh = (googleItem.isSelected() || streetItem.isSelected()) ? true : false;
		
				vectorItem.setSelected(true);
				imageItem.setSelected(false);
				offlineItem.setSelected(false);
				googleItem.setSelected(false);
				streetItem.setSelected(false);

				((MainActivity) mContext).showOnlineVectorMap();
				popup.dismiss();
				if (needRefresh) {
					addOverlays();
				}
			}
		});
		
		imageItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean needRefresh = (googleItem.isSelected() || streetItem.isSelected()) ? true
						: false;
				vectorItem.setSelected(false);
				imageItem.setSelected(true);
				offlineItem.setSelected(false);
				googleItem.setSelected(false);
				streetItem.setSelected(false);
				
				((MainActivity) mContext).showOnlineImageMap();
				popup.dismiss();
				if(needRefresh){
					addOverlays();
				}
			}
		});
		
		offlineItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean needRefresh = (googleItem.isSelected() || streetItem.isSelected()) ? true
						: false;
				vectorItem.setSelected(false);
				imageItem.setSelected(false);
				offlineItem.setSelected(true);
				googleItem.setSelected(false);
				streetItem.setSelected(false);

				((MainActivity) mContext).showTdtOfflineImageMap();
				popup.dismiss();
				if(needRefresh){
					addOverlays();
				}
			}
		});
				
		googleItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToastUtil.showMsg(mContext, "该功能暂停使用！");
			}
		});
		
		streetItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reverse test: moving to the street map from any non-google map redraws the
				// overlays.
				boolean needRefresh = (googleItem.isSelected() || streetItem.isSelected()) ? false : true;
				vectorItem.setSelected(false);
				imageItem.setSelected(false);
				offlineItem.setSelected(false);
				googleItem.setSelected(false);
				streetItem.setSelected(true);
				
				((MainActivity) mContext).showGoogleStreetMap();
				popup.dismiss();
				if(needRefresh){
					addOverlays();
				}
			}
		});

	}
	
	/**
	 * Turns the filter, region and search state into a where clause with ? args and an order by;
	 * it reads the outer WDC and similar strings, chosenRegion, regionFilterList and XZQDM, and
	 * leaves whereClause null when no condition applies.
	 */
	private class TaskQueryBuilder {
		/**
		 * sql拼接where条件
		 */
		private String whereClause;
		private String[] whereArgs;
		private String orderBy;

		/**
		 * 搜索过滤条件
		 *
		 * @param taskInfo
		 * @param filterinfo
		 * @param searchText
		 * @param list
		 */
		public TaskQueryBuilder(ConfigTaskInfo taskInfo, FilterBean filterinfo, String searchText,
				List<TaskGroupInfo> list) {
			// Used when the search box has text.
			buildSearchQuery(taskInfo, filterinfo, searchText, list);
		}

		/**
		 * 图斑状态 默认排序过滤条件
		 *
		 * @param filterinfo
		 */
		public TaskQueryBuilder(FilterBean filterinfo) {
			// Used when the search box is empty.
			buildFilterQuery(filterinfo);
		}

		/**
		 * 构造带搜索条件的sql语句各个部分
		 *
		 * @param taskInfo
		 * @param filterinfo
		 * @param searchText
		 * @param list
		 */
		private void buildSearchQuery(ConfigTaskInfo taskInfo, FilterBean filterinfo, String searchText,
				List<TaskGroupInfo> list) {
			// 转义单引号，避免搜索内容破坏拼接的sql
			if (searchText != null) {
				searchText = searchText.replace("'", "''");
			}
			// Sorting is always by f_createtime; setData sets it to DESC.
			if (FilterBean.SortInfo.DESC == filterinfo.getSort()) {
				this.orderBy = " order by " + "f_createtime desc";
			} else {
				this.orderBy = " order by " + "f_createtime asc";
			}

			// Each known filter appends one "or" term whose arg sits at the filter's index; ISMY
			// in mode 2 gives " (f_ismy = 1 or f_ismycreate = ?)" with arg "1".
			List<String> filters = filterinfo.getFilters();
			StringBuffer sb = new StringBuffer();
			if (!CollectionUtil.isEmpty(filters)) {
				whereArgs = new String[filters.size()];
				for (int i = 0; i < filters.size(); i++) {
					String filter = filters.get(i);
					if (WDC.equalsIgnoreCase(filter)) {
						sb.append(" f_status = ? or");
						whereArgs[i] = "2";
					} else if (YDC.equalsIgnoreCase(filter)) {
						sb.append(" f_status = ? or");
						whereArgs[i] = "3";
					} else if (BCDC.equalsIgnoreCase(filter)) {
						sb.append(" f_status = ? or");
						whereArgs[i] = "5";
					} else if (YTJ.equalsIgnoreCase(filter)) {
						sb.append(" f_status = ? or");
						whereArgs[i] = "4";
					} else if (WTJ.equalsIgnoreCase(filter)) {
						sb.append(" f_status <> ? or");
						whereArgs[i] = "4";
					} else if (XF.equalsIgnoreCase(filter)) {
						sb.append(" f_ismycreate = ? or");
						whereArgs[i] = "0";
					} else if (ISMY.equalsIgnoreCase(filter)) {
						if(taskInfo.f_mode == 2){
							sb.append(" (f_ismy = 1 or f_ismycreate = ?) or");
						} else {
							sb.append(" (f_status <> 2 or f_ismycreate = ?) or");
						}
						whereArgs[i] = "1";
					}
				}
				if (sb.length() > 0) {
					whereClause = sb.toString();
					// Drops the trailing "or" left by the last term.
					if (whereClause.endsWith("or")) {
						whereClause = whereClause.substring(0, whereClause.length() - 2);
					}
				}
			}

			// A region with child entries uses the code of its first child.
			String regionCode = null;
			if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
				if (CollectionUtil.isEmpty(chosenRegion.getRegionEntityList())) {
					regionCode = chosenRegion.getCode();
				} else {
					regionCode = chosenRegion.getRegionEntityList().get(0).getCode();
				}
				if (!TextUtils.isEmpty(regionCode)) {
					if (whereClause != null && whereClause.length() != 0) {
						// With clause " f_status = ?" and code 5001 this gives " f_status = ? and
						// f_xzqdm like '%5001%'", or f_xzqdmsys when that column exists.
						whereClause = whereClause + " and " + XZQDM + " like '%" + regionCode + "%'";
					} else {
						whereClause = XZQDM + " like '%" + regionCode + "%'";
					}
				}
			}
			
			// Collects the chosen leaves of the region tree; the list is applied only when at
			// least one leaf, but not every leaf, is chosen.
			boolean needParen = false;
			if (CollectionUtil.isNotEmpty(regionFilterList)) {
				boolean hasAllChicked = true;
				List<RegionEntity> chickedList = new ArrayList<>();
				for (RegionEntity entity : regionFilterList) {
					if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
						if (entity.isChosen()) {
							chickedList.add(entity);
						} else {
							hasAllChicked = false;
						}
					} else {
						for (RegionEntity entity2 : entity.getRegionEntityList()) {
							if (entity2.isChosen()) {
								chickedList.add(entity2);
							} else {
								hasAllChicked = false;
							}
						}
					}
				}
				if (chickedList.size() > 0 && !hasAllChicked) {
					if (whereClause != null && whereClause.length() != 0) {
						// With existing conditions and chosen codes 11 and 12, the clause ends
						// "and ( f_xzqdmsys = 11 or f_xzqdmsys = 12 )".
						whereClause = whereClause + "and (";
						needParen = true;
					}
					StringBuilder regionSQBuilder = new StringBuilder();
					for (RegionEntity entity : chickedList) {
						regionSQBuilder.append(" f_xzqdmsys = ").append(entity.getCode()).append(" or");
					}
					// Removes the last two characters, the trailing "or".
					regionSQBuilder.delete(regionSQBuilder.length() - 2, regionSQBuilder.length());
					if (needParen) {
						whereClause = whereClause + regionSQBuilder.toString();
						whereClause = whereClause + ")";
					} else {
						// Without earlier conditions the region list becomes the whole clause.
						whereClause = regionSQBuilder.toString();
					}
				}
			}

			// zjd searches with a region need f_tbbh to start with the region code and contain the
			// text, or the text anywhere in four other columns.
			if (!TextUtils.isEmpty(searchText)) {
				if (taskInfo != null && "zjd".equals(taskInfo.f_remark) && !TextUtils.isEmpty(regionCode)) {
					if (whereClause != null && whereClause.length() != 0) {
						whereClause = whereClause + " and (f_tbbh " + " like '" + regionCode + "%" + searchText + "%' or "
								+ "f_qlr" + " like '%" + searchText + "%' or "
								+ "f_sfzhm" + " like '%" + searchText + "%' or "
								+ "f_zzjgdm" + " like '%" + searchText + "%' or "
								+ "f_zdwz" + " like '%" + searchText + "%' " + ")";
					} else {
						whereClause = " (f_tbbh" + " like '" + regionCode + "%" + searchText + "%' or "
								+ "f_qlr" + " like '%" + searchText + "%' or "
								+ "f_sfzhm" + " like '%" + searchText + "%' or "
								+ "f_zzjgdm" + " like '%" + searchText + "%' or "
								+ "f_zdwz" + " like '%" + searchText + "%' " + ")";
					}
				} else {
					// Otherwise the text is matched against the configinfo list field, then
					// against each SEARCH group field, and finally against f_tbmc or f_tbbh.
					String configInfo = taskInfo == null ? null : taskInfo.f_configinfo;
					if (!TextUtils.isEmpty(configInfo)) {
						try {
							ListShowConfigInfo listShowConfigInfo = JSON.parseObject(configInfo,
									ListShowConfigInfo.class);
							if (listShowConfigInfo != null && listShowConfigInfo.getList() != null) {
								String fieldName = listShowConfigInfo.getList().getFieldname();
								if (!TextUtils.isEmpty(fieldName)) {
									if (whereClause != null && whereClause.length() != 0) {
										whereClause = whereClause + " and ( " + fieldName
												+ " like '%" + searchText + "%' )";
									} else {
										whereClause = " (" + fieldName
												+ " like '%" + searchText + "%' )";
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (taskInfo != null && list != null && list.size() > 0) {
						String sql = "";
						// Group fields are OR'ed inside one pair of parentheses, for example " (
						// f_a like '%x%'  or f_b like '%x%'  )".
						for (TaskGroupInfo groupInfo: list) {
							if (TextUtils.isEmpty(sql)) {
								sql += " (";
							} else {
								sql += " or ";
							}
							sql += groupInfo.f_filedname + " like '%" + searchText + "%' ";
						}
						if (!TextUtils.isEmpty(sql)) {
							sql += " )";
						}
						if (whereClause != null && whereClause.length() != 0) {
							whereClause = whereClause + " and " + sql;
						} else {
							whereClause = sql;
						}
					} else {
						if (whereClause != null && whereClause.length() != 0) {
							whereClause = whereClause + " and " + "(f_tbmc" + " like '%" + searchText + "%'  "
									+ "or " + "f_tbbh" + " like '%" + searchText + "%' " + ")";
						} else {
							whereClause = " (" + "f_tbmc" + " like '%" + searchText + "%'  "
									+ "or " + "f_tbbh" + " like '%" + searchText + "%' " + ")";
						}
					}
				}
			}

		}

		/**
		 * 构造带过滤条件的sql语句各个部分
		 *
		 * @param filterinfo
		 */
		private void buildFilterQuery(FilterBean filterinfo) {
			// Same sort, status filters and region handling as the search case, without the text
			// match.
			if (FilterBean.SortInfo.DESC == filterinfo.getSort()) {
				this.orderBy = " order by " + "f_createtime desc";
			} else {
				this.orderBy = " order by " + "f_createtime asc";
			}

			List<String> filters = filterinfo.getFilters();
			StringBuffer sb = new StringBuffer();
			if (!CollectionUtil.isEmpty(filters)) {
				whereArgs = new String[filters.size()];
				for (int i = 0; i < filters.size(); i++) {
					String filter = filters.get(i);
					if (WDC.equalsIgnoreCase(filter)) {
						sb.append(" f_status = ? or");
						whereArgs[i] = "2";
					} else if (YDC.equalsIgnoreCase(filter)) {
						sb.append(" f_status = ? or");
						whereArgs[i] = "3";
					} else if (BCDC.equalsIgnoreCase(filter)) {
						sb.append(" f_status = ? or");
						whereArgs[i] = "5";
					} else if (YTJ.equalsIgnoreCase(filter)) {
						sb.append(" f_status = ? or");
						whereArgs[i] = "4";
					} else if (WTJ.equalsIgnoreCase(filter)) {
						sb.append(" f_status <> ? or");
						whereArgs[i] = "4";
					} else if (XF.equalsIgnoreCase(filter)) {
						sb.append(" f_ismycreate = ? or");
						whereArgs[i] = "0";
					} else if (ISMY.equalsIgnoreCase(filter)) {
						if(taskInfo.f_mode == 2){
							sb.append(" (f_ismy = 1 or f_ismycreate = ?) or");
						} else {
							sb.append(" (f_status <> 2 or f_ismycreate = ?) or");
						}
						whereArgs[i] = "1";
					}
				}
				if (sb.length() > 0) {
					whereClause = sb.toString();
					if (whereClause.endsWith("or")) {
						whereClause = whereClause.substring(0, whereClause.length() - 2);
					}
				}
			}

			if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
				String regionCode = null;
				if (CollectionUtil.isEmpty(chosenRegion.getRegionEntityList())) {
					regionCode = chosenRegion.getCode();
				} else {
					regionCode = chosenRegion.getRegionEntityList().get(0).getCode();
				}
				if (!TextUtils.isEmpty(regionCode)) {
					if (whereClause != null && whereClause.length() != 0) {
						whereClause = whereClause + " and " + XZQDM + " like '%" + regionCode + "%'";
					} else {
						whereClause = XZQDM + " like '%" + regionCode + "%'";
					}
				}
			}
			
			boolean needParen = false;
			if (CollectionUtil.isNotEmpty(regionFilterList)) {
				boolean hasAllChicked = true;
				List<RegionEntity> chickedList = new ArrayList<>();
				for (RegionEntity entity : regionFilterList) {
					if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
						if (entity.isChosen()) {
							chickedList.add(entity);
						} else {
							hasAllChicked = false;
						}
					} else {
						for (RegionEntity entity2 : entity.getRegionEntityList()) {
							if (entity2.isChosen()) {
								chickedList.add(entity2);
							} else {
								hasAllChicked = false;
							}
						}
					}
				}
				if (chickedList.size() > 0 && !hasAllChicked) {
					if (whereClause != null && whereClause.length() != 0) {
						whereClause = whereClause + "and (";
						needParen = true;
					}
					StringBuilder regionSQBuilder = new StringBuilder();
					for (RegionEntity entity : chickedList) {
						regionSQBuilder.append(" f_xzqdmsys = ").append(entity.getCode()).append(" or");
					}
					regionSQBuilder.delete(regionSQBuilder.length() - 2, regionSQBuilder.length());
					if (needParen) {
						whereClause = whereClause + regionSQBuilder.toString();
						whereClause = whereClause + ")";
					} else {
						whereClause = regionSQBuilder.toString();
					}
				}
			}

		}

	}
	
	/**
	 * Returns an extra clause that starts with " and ", for appending to a where clause elsewhere;
	 * it is empty without a chosen region, and the region list part compares XZQDM, not always
	 * f_xzqdmsys.
	 */
	private String getFilterSql() {
		String sql = "";
		if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
			String regionCode = chosenRegion.getCode();
			if (!TextUtils.isEmpty(regionCode)) {
				sql = " and " + XZQDM + " like '%" + regionCode + "%'";
				if (CollectionUtil.isNotEmpty(regionFilterList)) {
					boolean hasAllChicked = true;
					List<RegionEntity> chickedList = new ArrayList<>();
					for (RegionEntity entity : regionFilterList) {
						if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
							if (entity.isChosen()) {
								chickedList.add(entity);
							} else {
								hasAllChicked = false;
							}
						} else {
							for (RegionEntity entity2 : entity.getRegionEntityList()) {
								if (entity2.isChosen()) {
									chickedList.add(entity2);
								} else {
									hasAllChicked = false;
								}
							}
						}
					}
					if (chickedList.size() > 0 && !hasAllChicked) {
						boolean needParen = false;
						// sql already holds the LIKE part here, so the region list is always put
						// in parentheses.
						if (sql.length() != 0) {
							sql = sql + "and (";
							needParen = true;
						}
						StringBuilder regionSQBuilder = new StringBuilder();
						for (RegionEntity entity : chickedList) {
							regionSQBuilder.append(" " + XZQDM + " = ").append(entity.getCode()).append(" or");
						}
						regionSQBuilder.delete(regionSQBuilder.length() - 2, regionSQBuilder.length());
						if (needParen) {
							sql = sql + regionSQBuilder.toString();
							sql = sql + ")";
						} else {
							sql += regionSQBuilder.toString();
						}
					}
				}

			}
		}
		return sql;
	}
	
}
