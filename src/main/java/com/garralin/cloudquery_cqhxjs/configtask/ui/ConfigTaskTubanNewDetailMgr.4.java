package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail panel for one configured task record, with a sliding info sheet over the map, GPS
 * satellite status, locate, navigation and work area loading.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister  {

	private boolean isShowJt = false;


	/**
	 * 碎片详情布局
	 */
	private RelativeLayout snapDetailWidgets;
	private ViewGroup snapDetailLayout;
	private LinearLayout photoSnapDetail;
	private LinearLayout wySnapDetail;
	private LinearLayout jtSnapDetail;

	private LinearLayout tab2;
	private TextView tab1Tv;
	private TextView tab2Tv;
	private TextView wyTitle;
	private ImageView snapDetailIvFocus;
	private ImageView snapDetailIvLocate;
	private ImageView snapDetailIvCloud;
	private ImageView snapDetailIvNav;
	private ImageView ivSync;
	private ImageView iv_satellite;
	private TextView tv_satellite;
	private LinearLayout wjbsJbxxDetail;
	private LinearLayout bottomActionLayout;
	private LinearLayout delPhotoReal;
	private LinearLayout savePhotoReal;
	private LinearLayout backPhotoReal;
	private ScrollLayout scrollLayout;
	private int maxOffset;
	private int exitOffset;
	private ImageView backSnapDetail;
	private Button bottomSaveShareBtn;
	private Button bottomCancelShareBtn;
	private LinearLayout bottomAction;
	private LinearLayout task_2_task;
	private AudioRecordButton audioRecordBt;
	private View dikuaiImg;
	private ImageView ivDikuai;
	private TextView tvDikuai;
	private View view_draw;
	private TextView tv_draw;
	private LinearLayout task_detail_video_ll;
	private ImageView task_detail_video_iv;
	private TextView task_detail_video_tv;

	/**
	 * 任务绑定的地块
	 */
	private RegionEntity chosenRegion;
	/**
	 * 任务中所有地块
	 */
	private List<RegionEntity> workAreaList = new ArrayList<>();


	/**
	 * layer变量
	 */
	private Projection m_proj;




	private ConfigTaskTuban configTaskTuban;
	private ConfigTaskInfo taskInfo;

	/**
	 * 上次定位的位置
	 */
	private GeoPoint lastLoca;


	private GpsUtils mGpsUtils;
	private GpsUtils.OnSatelliteListener mOnSatelliteListener;


	/**
	 * 我的位置覆盖物
	 */
	private LocationOverlay myLocationOverlay;


	private void initUI() {

		// The layout is inflated only once; later calls rebind views on the same instance.
		if (snapDetailLayout == null)
			snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null);

		backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_config_task_detail);



		// 碎片详情 滑动布局
		scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);
		photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);
		wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);
		jtSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.jt_snap_detail);

		// The jt section stays hidden unless isShowJt is set.
		jtSnapDetail.setVisibility(View.GONE);

		if (isShowJt)
			jtSnapDetail.setVisibility(View.VISIBLE);
		wyTitle = (TextView) snapDetailLayout.findViewById(R.id.wyTitle);
		wjbsJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);

		tab2 = (LinearLayout) snapDetailLayout.findViewById(R.id.tab_2);
		tab2Tv = (TextView) snapDetailLayout.findViewById(R.id.tab_2_tv);
		tab1Tv = (TextView) snapDetailLayout.findViewById(R.id.tab_1_tv);

		iv_satellite = (ImageView) snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
		tv_satellite = (TextView) snapDetailLayout
				.findViewById(R.id.activity_selfcamera_tv_satellite);

		// The satellite listener is created once and reused on every call.
		if (mOnSatelliteListener == null) {
			mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
				@Override
				public void onSatelliteChange() {
					GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
				}
			};
		}
		// It is registered only when mGpsUtils is already set.
		if (mGpsUtils != null) {
			mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
		}


		// 碎片详情地图控件
		snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
		snapDetailIvFocus = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
		snapDetailIvLocate = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
		snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
		snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
		ivSync = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
		bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);
		delPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.del_photo_real);
		savePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.save_photo_real);
		backPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.back_photo_real);

		// The opened sheet height is half the real screen height plus 54dp. For example, a 2000px
		// screen at density 3 gives 1000 + 162 = 1162px.
		maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
		scrollLayout.setMaxOffset(maxOffset);
		// 104dp is 312px at density 3.
		exitOffset = DensityUtil.dip2px(mContext, 104);
		scrollLayout.setExitOffset(exitOffset);// 退出状态时系留高度
		scrollLayout.setIsSupportExit(true);
		scrollLayout.setAllowHorizontalScroll(false);
		scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
		scrollLayout.setToOpen();

		bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
		bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);
		bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);

		task_2_task = (LinearLayout) snapDetailLayout.findViewById(R.id.task_2_task);
		audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);

		dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
		ivDikuai = (ImageView) snapDetailLayout.findViewById(R.id.iv_dikuai);
		tvDikuai = (TextView) snapDetailLayout.findViewById(R.id.tv_dikuai);
		view_draw = snapDetailLayout.findViewById(R.id.view_draw);
		tv_draw = (TextView) snapDetailLayout.findViewById(R.id.tv_draw);
		task_detail_video_ll = (LinearLayout) snapDetailLayout.findViewById(R.id.task_detail_video_ll);
		task_detail_video_iv = (ImageView) snapDetailLayout.findViewById(R.id.task_detail_video_iv);
		task_detail_video_tv = (TextView) snapDetailLayout.findViewById(R.id.task_detail_video_tv);


		// Widget placement follows the sheet status, so this must run after setToOpen.
		refreshWidgetLoc(scrollLayout.getCurrentStatus());

		bindClick();

		initLayer();



	}

	private void intoGuideMap(int mapType, PubDef.GwPoint mLocation) {
		StringBuffer errorMsg = new StringBuffer();
		Intent intent = new Intent();
		// Type 1 is Baidu; any other value falls through to Gaode.
		if (mapType == 1) { // 百度导航
			// If the destination check fails, it reports the error and returns without launching
			// anything.
			if (!mApp.getSurveyLogic().getBaiDu(mLocation, errorMsg)) {
				ToastUtil.showMsg(mContext, "导航失败" + errorMsg.toString());
				LogWriter.writeErrorLog(mContext, "百度导航失败" + errorMsg.toString());
				return;
			}
			intent.setData(Uri.parse("baidumap://map/navi?location=" + mLocation.dLat + "," + mLocation.dLon));
		} else { // 高德导航
			if (!mApp.getSurveyLogic().getGaoDe(mLocation, errorMsg)) {
				ToastUtil.showMsg(mContext, "导航失败" + errorMsg.toString());
				LogWriter.writeErrorLog(mContext, "高德导航失败" + errorMsg.toString());
				return;
			}
			intent.setData(Uri.parse(
					"androidamap://route?" + "sourceApplication=" + "softname" + "&dlat=" + mLocation.dLat + "&dlon="
							+ mLocation.dLon + "&dname=" + "目的地" + "&dev=" + "0" + "&m=" + "0" + "&t=" + "2" + "&showType=1"));
		}

		mContext.startActivity(intent);
	}


	/**
	 * Statuses other than OPENED, EXIT and CLOSED leave the sheet unchanged.
	 */
	private void invalidateScrollLayout(ScrollLayout.Status status) {
		switch (status) {
			case OPENED: {
				scrollLayout.setToOpen();
			}
			break;
			case EXIT: {
				scrollLayout.setToExit();
			}
			break;
			case CLOSED: {
				scrollLayout.setToClosed();
			}
			break;
			default:
				break;
		}

	}


	/**
	 * Returns true when there is no task record. Only fields that are not nullable (f_nullable ==
	 * 0), visible and stored as text are checked. A null value counts as empty, and the first
	 * empty field ends the check.
	 */
	private boolean isAllNotNullableFieldHasValue() {
		boolean result = true;
		if (configTaskTuban == null) {
			return true;
		} else {
			List<TaskField> taskFieldsTemp = configTaskTuban.getTaskFields();
			if (taskFieldsTemp != null) {
				for (TaskField field : taskFieldsTemp) {
					if (field.f_nullable == 0 && field.isVisible && field.isTextInDb()) {
						String value = field.getValue() == null ? "" : String.valueOf(field.getValue());
						if (TextUtils.isEmpty(value)) { // 有一个无值就返回
							result = false;
							break;
						}
					}
				}
			}
			return result;
		}
	}


	/**
	 * Returns false only when no fix exists (warn type 3). A stale fix (type 1) still centers the
	 * map. Toasts are shown only when byDriveTo is true.
	 */
	private boolean locate(boolean byDriveTo) {
		// 将地图居中到定位点
		boolean success = true;
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		AtomicInteger locWarnType = new AtomicInteger();
		LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
				60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
		Log.i("setLocate", "locWarnType:" + locWarnType);
		if (locWarnType.get() == 3) {
			if (byDriveTo) {
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			}
			success = false;
		} else {
			if (locWarnType.get() == 1) {
				if (byDriveTo) {
					ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
				}
			}
			//地图居中到定位点,如有偏移时，进行更新
			MapPos  mapPosTemp = ((MainActivity) mContext).getMapView().getFocusPos();
			GeoPoint locaEnd = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosTemp));
			// Compares the current map focus with the last recorded one. More than 10 E6 units
			// (0.00001 degrees) on either axis triggers a re-center at zoom 16. lastLoca stores
			// the map focus after centering, not the GPS fix.
			if (lastLoca != null) {
				int lonMove = Math.abs(lastLoca.getLongitudeE6() - locaEnd.getLongitudeE6());
				int latMove = Math.abs(lastLoca.getLatitudeE6() - locaEnd.getLatitudeE6());
				if (lonMove > 10 || latMove > 10) {
					zoomToCenter(myLocationOverlay.getGeoPoint(), 16);
					MapPos  mapPosTemp1 = ((MainActivity) mContext).getMapView().getFocusPos();
					locaEnd = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosTemp1));
					lastLoca = locaEnd;
				}
			} else {
				zoomToCenter(myLocationOverlay.getGeoPoint(), 16);
				lastLoca = locaEnd;
			}
		}
		return success;
	}



	/**
	 * Centers the map on a point inside the part of the screen left visible above the opened
	 * sheet. Only latitude is shifted; longitude is used as given.
	 */
	private void moveToCenter(GeoPoint point) {
		//地图居中计算，只移动y轴
		if (mApp.is_gcj02) {
			point = GCJ02Util.gps84ToGcj02Geo(point);
		}

		//屏幕坐标(0,statusHeight),(width,height)
		ScreenPos ptTopLeft =  new ScreenPos(0,(float)DensityUtil.getStatusBarHeight(mContext));
		ScreenPos ptRightBottom = new ScreenPos((float)DensityUtil.getScreenWidth(mContext), (float)DensityUtil.getScreenHeight(mContext));
		MapPos ptTopLeftMap = ((MainActivity) mContext).getMapView().screenToMap(ptTopLeft);
		MapPos ptRightBottomMap = ((MainActivity) mContext).getMapView().screenToMap(ptRightBottom);
		GeoPoint ptMapLeftTop = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(ptTopLeftMap));
		GeoPoint ptMapRightBottom = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(ptRightBottomMap));

		//右下角屏幕坐标点，减去偏移
		ScreenPos ptRight = new ScreenPos((float)DensityUtil.getScreenWidth(mContext), (float)(DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44))));
		MapPos ptRightMap = ((MainActivity) mContext).getMapView().screenToMap(ptRight);
		GeoPoint ptMapRight = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(ptRightMap));

		int x = point.getLongitudeE6();
		float y = point.getLatitudeE6();
		//(bottomlat - toplat)/2 + mapCenterPos.lat - (ptmapRight.lat - ptmapleftTop.lat)/2;
		y = y + 1.0f * (ptMapRightBottom.getLatitudeE6() - ptMapLeftTop.getLatitudeE6()) / 2 - 1.0f * (ptMapRight.getLatitudeE6() - ptMapLeftTop.getLatitudeE6()) / 2;
		// GeoPoint takes latitude first, then longitude, both in E6 units.
		GeoPoint newCenter = new GeoPoint((int) y, x);

        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(newCenter)), 0.5f);
	}

	/**
	 * Navigation needs both an online login and a network connection.
	 */
	private void navToGallery() {
		if (!mApp.isOnlineLogin()) { //离线登陆
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		PubDef.GwPoint galleryCenter = getGalleryCenter();
		// A zero latitude or zero longitude is treated as having no destination.
		if (galleryCenter.dLat != 0.0 && galleryCenter.dLon != 0.0) {
			// With both map apps installed the user picks one; with only one installed it opens
			// directly.
			if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")
					&& MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				showGuideDialog(galleryCenter);
			} else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
				intoGuideMap(1, galleryCenter);
			} else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				intoGuideMap(2, galleryCenter);
			} else {
				ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
				LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
			}
		} else {
			ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
		}
	}



	/**
	 * Clears the chosen region and list before reloading. On the online path the list is filled
	 * and chooseWorkArea is called on a worker thread. If the request fails, the list stays empty
	 * and nothing is chosen.
	 */
	private void refreshAndChooseWorkArea() {
		chosenRegion = null;
		workAreaList.clear();
		if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
			// 如果是在线登录并且网络正常
			ThreadUtil.runOnSubThreadC(new Runnable() {
				public void run() {
					StringBuffer errorMsg = new StringBuffer();
					ArrayList<RegionEntity> resultList = new ArrayList<RegionEntity>();
					boolean success = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, resultList, errorMsg);
					if (success) {
						workAreaList.addAll(resultList);
						chooseWorkArea();
					}
				}
			});
		} else { //离线登录或无网络时读取本地缓存
			// The offline cache is stored per user, keyed by task bizid. The literal text "null"
			// is treated like an empty cache.
			String workAreas = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");
			if (!TextUtils.isEmpty(workAreas) && !workAreas.equals("null")) {
				try {
					JSONArray resultJson = new JSONArray(workAreas);
					if (resultJson.length() > 0) {
						for (int i = 0; i < resultJson.length(); i++) {
							RegionEntity entity = new RegionEntity();
							JSONObject resultJsonE = (JSONObject) resultJson.get(i);
							if (resultJsonE.has("code")) {
								entity.setCode(resultJsonE.getString("code"));
							}
							if (resultJsonE.has("name")) {
								entity.setName(resultJsonE.getString("name"));
							}
							// x and y are read as strings and fall back to 0.0. The bounds use
							// getDouble, which throws on non-numeric values and so aborts the
							// whole parse.
							if (resultJsonE.has("x")) {
								entity.setLon(StringUtil.getDouble(resultJsonE.getString("x"), 0.0));
							}
							if (resultJsonE.has("y")) {
								entity.setLat(StringUtil.getDouble(resultJsonE.getString("y"), 0.0));
							}
							if (resultJsonE.has("xmin")) {
								entity.setXmin(resultJsonE.getDouble("xmin"));
							}
							if (resultJsonE.has("ymin")) {
								entity.setYmin(resultJsonE.getDouble("ymin"));
							}
							if (resultJsonE.has("xmax")) {
								entity.setXmax(resultJsonE.getDouble("xmax"));
							}
							if (resultJsonE.has("ymax")) {
								entity.setYmax(resultJsonE.getDouble("ymax"));
							}

							// && binds tighter than ||, so an entry is kept if it has both a code
							// and a name, or if it has sub-regions.
							if (!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName())
									|| (CollectionUtil.isNotEmpty(entity.getRegionEntityList()))) {
								workAreaList.add(entity);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					workAreaList.clear();
				}
				// chooseWorkArea runs only when at least one region was read.
				if (CollectionUtil.isNotEmpty(workAreaList)) {
					chooseWorkArea();
				}
			}

		}

	}

}
