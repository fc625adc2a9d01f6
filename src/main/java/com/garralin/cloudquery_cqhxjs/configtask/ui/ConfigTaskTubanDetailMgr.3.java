package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjSwdyxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjTrxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoWyxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.styles.MarkerStyleBuilder;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigTaskTubanDetailMgr extends BaseLayout
	implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	//图斑相关
	private ConfigTaskTuban configTaskTuban;
	private List<Media> medias = new ArrayList<>();
	private LocalVectorDataSource m_vdsPolygon = null;
	//任务相关
	private ConfigTaskInfo taskInfo;
	private ConfigTaskDataManager dataManager;
	private StringBuffer error = new StringBuffer();

	//上报任务区
	private RegionEntity chosenRegion;
	private List<RegionEntity> workAreaList = new ArrayList<>();

	private LocationOverlay myLocationOverlay;

	private Map<String, String> tuBanKeyValue = new HashMap<>();
	private BaseJbxxFragment jbxxFragment; // 基本信息
	private BaseWithAudioFragment situationFragment; // 完養情況
	private BaseWithAudioFragment situation2Fragment;

	private ProgressDialog mProgressDialog;

	private void chooseWorkArea() {
		if (workAreaList == null || workAreaList.size() == 0) {
			return;
		}
		String xzqdm = "";
		// The first task field named f_xzqdm decides. String.valueOf turns a null value into the
		// text "null", which is passed to getString together with "null" and an empty default.
		for (TaskField field : configTaskTuban.getTaskFields()) {
			if (field.f_fieldname.equals("f_xzqdm")) {
				xzqdm = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
				break;
			}
		}
		if (!TextUtils.isEmpty(xzqdm)) {
			// A region code that matches no region leaves chosenRegion as it was. The final
			// fallback below then picks the first region only if nothing was chosen before.
			for (RegionEntity regionEntity : workAreaList) {
				if (xzqdm.equals(regionEntity.getCode())) {
					chosenRegion = regionEntity;
					break;
				}
			}
		}else{
			double w = 0 ,j = 0;
			if (myLocationOverlay == null) {
				myLocationOverlay = mApp.getMyLocationOverlay();
			}
			if (myLocationOverlay != null) {
				AtomicInteger locationState = new AtomicInteger();
				LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL,mApp.getGaodeLocation(), 60 * 1000, mApp.getGaodedLocationTime(), 200, locationState);
				// states 3 and 1 leave the position unknown
				if (locationState.get() != 3 && locationState.get() != 1) {
					GeoPoint geoPointShow = myLocationOverlay.getGeoPoint();
					// A zero latitude or longitude is treated as having no fix.
					if (geoPointShow != null && geoPointShow.getLatitudeE6() != 0 && geoPointShow.getLongitudeE6() != 0) {
						MapPos mapPos = null;
						// When is_gcj02 is set, the overlay point is converted with
						// gps84ToGcj02Geo before use, so the region bounds are compared in GCJ-02.
						if (mApp.is_gcj02) {

							GeoPoint geoPoint84 = GCJ02Util.gps84ToGcj02Geo(geoPointShow);
							mapPos = PubDef.GeoPointToMapPos84(geoPoint84);
						}else{
							mapPos = PubDef.GeoPointToMapPos84(geoPointShow);
						}
						w = mapPos.getX();
						j = mapPos.getY();
					}
				}
			}

			// Only positive coordinates are tested. Bounds are strict, so a point on a region edge
			// matches none, and the first containing region wins.
			if (w > 0 && j > 0) {
				for (RegionEntity regionEntity : workAreaList) {
					if (w < regionEntity.getXmax()
						&& w > regionEntity.getXmin()
						&& j < regionEntity.getYmax()
						&& j > regionEntity.getYmin()) {
						chosenRegion = regionEntity;
						break;
					}
				}
			}
			// Without a usable position or a containing region, the first region in the list is
			// used.
			if (chosenRegion == null) {
				chosenRegion = workAreaList.get(0);
			}
		}

		if (chosenRegion == null) {
			chosenRegion = workAreaList.get(0);
		}
	}

	/*** 删除多个数据 */
	private void deleteDrawScreenShot() {
		String whereClause = "f_galleryid=? and f_type = ?";
		// Removes only this record's media of type 6, keyed by its f_id.
		String[] whereArgs = new String[] { tuBanKeyValue.get("f_id"),	String.valueOf(6) };
		dataManager.deleteMedia(whereClause, whereArgs);
	}


	/**定位并缩放到当前任务所属ShapeJson
	 * * @param gallery
	 * @return true：成功  false：失败*/
	private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
		if (gallery == null) {
			return false;
		}
		// Both shapes are merged so the zoom covers their combined extent.
		ArrayList<GeoPoint> locs = new ArrayList<>();

		ArrayList<GeoPoint> locs1 = MapUtil.getGeoPointList(gallery.getShape());
		ArrayList<GeoPoint> locs2 = MapUtil.getGeoPointList(gallery.getShape1());
		if (locs1 != null) {
			locs.addAll(locs1);
		}
		if (locs2 != null) {
			locs.addAll(locs2);
		}

		if (CollectionUtil.isNotEmpty(locs)) {
			zoomToBound(locs);//缩放到适当的比例尺，并居中显示
			return true;
		}


		// When neither shape has points, the view zooms to the type-1 media positions instead.
		ArrayList<GeoPoint> listMedia = new ArrayList<>();
		for (Media media : medias) {
			if (media.getType() == 1) {
				// Degrees are scaled to E6 integers and truncated. For example, latitude
				// 30.1234567 becomes 30123456. The constructor takes latitude first.
				listMedia.add(new GeoPoint((int)(media.getLat()*1000000), (int)(media.getLon()*1000000)));
			}
		}
		if (CollectionUtil.isNotEmpty(listMedia)) {
			zoomToBound(listMedia);//缩放到适当的比例尺，并居中显示
			return true;
		}
		return  false;
	}

	private MarkerStyleBuilder getCenterMSB() {
		//创建center点的图层
		MarkerStyleBuilder styleBuilderCenter = new MarkerStyleBuilder();
		styleBuilderCenter.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
		styleBuilderCenter.setScaleWithDPI(true);
		styleBuilderCenter.setSize(18);
		// The anchor is 0,0 and the size of 18 is scaled with screen DPI.
		styleBuilderCenter.setAnchorPoint(0,0);
		return styleBuilderCenter;
	}


	/**
	 * 获取云端地块信息
	 *
	 */
	private void getCloudTaskInfo(final boolean updateBasic, final boolean updateSituation) {
		// The dialog is created once and reused on later calls.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
		}
		mProgressDialog.setTitle("数据获取中");
		mProgressDialog.show();

		// The cloud request runs off the UI thread. Dismissing the dialog, writing fields and
		// showing toasts are posted back to the UI thread.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> map = new HashMap<>();
				final boolean cloudTaskInfo = mApp.getSurveyLogic().getCloudTaskInfo(taskInfo.f_bizid,
						tuBanKeyValue.get("f_id"), null, map, error);
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog may already be gone by the time the result arrives, so it is
						// dismissed only while still showing.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (cloudTaskInfo) {
							if (!map.isEmpty()) {
								//如果云端获取不到数据则提示错误
								boolean isNullSelected = true;
								boolean isNullJbxx = true;
								boolean isNullSituation = true;
								Set<String> footKeys = map.keySet();
								for (String key : footKeys) {
									// f_status and f_ismy are never copied from the cloud map,
									// even when they match a task field.
									if (key.equals("f_status") || key.equals("f_ismy")) {
										continue;
									}
									for (TaskField taskField : configTaskTuban.getTaskFields()) {
										if (!taskField.f_fieldname.equals(key)) {
											continue;
										}
										boolean isSelected;
										// In f_fieldinneroutersys, 1, 3, 5 and 7 mark basic-info
										// fields and 2, 3, 6 and 7 mark situation fields. A field
										// with 0 falls back to f_isoutwork, where 1 means
										// situation and anything else means basic.
										if (taskField.f_fieldinneroutersys != 0) {
											if (updateBasic && updateSituation) {
												isSelected = true;
											}
											else {
												isSelected = updateBasic
													? taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7
													: taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7;
											}
										}else{
											if (updateBasic && updateSituation) {
												isSelected = true;
											}
											else {
												isSelected = updateBasic ? taskField.f_isoutwork != 1 : taskField.f_isoutwork == 1;
											}
										}
										if (isSelected && !TextUtils.isEmpty(map.get(key))) {
											isNullSelected = false;
										}
										break;
									}
									if (!isNullSelected) {
										break;
									}
								}
								// With both groups requested, each group's emptiness is tracked on
								// its own, so the write loop can leave alone a group the cloud had
								// nothing for.
								if (updateBasic && updateSituation) {
									// basic-info fields
									for (String key : footKeys) {
										if (key.equals("f_status") || key.equals("f_ismy")) {
											continue;
										}
										for (TaskField taskField : configTaskTuban.getTaskFields()) {
											if (!taskField.f_fieldname.equals(key)) {
												continue;
											}
											boolean isSelected;
											if (taskField.f_fieldinneroutersys != 0) {
												isSelected = taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7;
											} else {
												isSelected = taskField.f_isoutwork != 1;
											}
											if (isSelected && !TextUtils.isEmpty(map.get(key))) {
												isNullJbxx = false;
											}
											break;
										}
										if (!isNullJbxx) {
											break;
										}
									}
									// situation fields
									for (String key : footKeys) {
										if (key.equals("f_status") || key.equals("f_ismy")) {
											continue;
										}
										for (TaskField taskField : configTaskTuban.getTaskFields()) {
											if (!taskField.f_fieldname.equals(key)) {
												continue;
											}
											boolean isSelected;
											if (taskField.f_fieldinneroutersys != 0) {
												isSelected = taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7;
											} else {
												isSelected = taskField.f_isoutwork == 1;
											}
											if (isSelected && !TextUtils.isEmpty(map.get(key))) {
												isNullSituation = false;
											}
											break;
										}
										if (!isNullSituation) {
											break;
										}
									}
								}

								if (!isNullSelected) {
									for (String key : footKeys) {
										if (key.equals("f_status") || key.equals("f_ismy")) {
											continue;
										}
										for (TaskField taskField : configTaskTuban.getTaskFields()) {
											if (!taskField.f_fieldname.equals(key)) {
												continue;
											}
											boolean isSelected;
											if (taskField.f_fieldinneroutersys != 0) {
												if (updateBasic && updateSituation) {
													isSelected = true;
												}
												else {
													isSelected = updateBasic
														? taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7
														: taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7;
												}
											}else{
												if (updateBasic && updateSituation) {
													isSelected = true;
												}
												else {
													isSelected = updateBasic ? taskField.f_isoutwork != 1 : taskField.f_isoutwork == 1;
												}
											}
											if (isSelected) {
												if (updateBasic && updateSituation) {
													if (taskField.f_fieldinneroutersys != 0) {
														// A field can sit in both groups (values 3 and 7).
														// It is skipped only when both groups came back
														// empty; a field in one group is skipped when that
														// group is empty, so an empty group keeps its local
														// values.
														if ((taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7)
															&& (taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7)) {
															if (isNullJbxx && isNullSituation) continue;
														}else if (taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7) {
															if (isNullJbxx) continue;
														}else if (taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7) {
															if (isNullSituation) continue;
														}
													}else{
														if (taskField.f_isoutwork == 1) {
															if (isNullSituation) continue;
														}else{
															if (isNullJbxx) continue;
														}
													}
												}
												// An empty cloud value becomes 0 for numeric types
												// and "" otherwise. Non-empty numeric text must
												// parse, or parseInt/parseDouble throws on the UI
												// thread.
												switch (taskField.f_fieldtype) {
													case "int":
													case "int4": {
														taskField.setValue(TextUtils.isEmpty(map.get(key)) ? 0 : Integer.parseInt(map.get(key)));
														break;
													}
													case "double":
													case "decimal": {
														taskField.setValue(TextUtils.isEmpty(map.get(key)) ? 0 : Double.parseDouble(map.get(key)));
														break;
													}
													case "text":
													case "varchar": {
														taskField.setValue(TextUtils.isEmpty(map.get(key)) ? "" : map.get(key));
														break;
													}
													default: {
														taskField.setValue(TextUtils.isEmpty(map.get(key)) ? "" : map.get(key));
														break;
													}
												}
											}
											break;
										}
									}

									// Only the in-memory fields changed above are persisted. Views
									// are refreshed only if the row update succeeds.
									if (dataManager.updateData(configTaskTuban,
										"f_id=?", new String[] { tuBanKeyValue.get("f_id") })) {
										refreshListDatas();
										if (updateBasic) {
											// The polygon source is cleared before showLayerData
											// so the updated shape is not drawn over the old one.
											// If the shape cannot be focused, the map falls back
											// to locate(false).
											m_vdsPolygon.clear();
											showLayerData();
											if (!focusAndZoomToGalleryShape()) {
												locate(false);
											}
											if (jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
												((ConfigTaskAutoJbxxFragment)jbxxFragment).initDatas(configTaskTuban);
											}else if (jbxxFragment instanceof ConfigZjdJbxxFragment) {
												((ConfigZjdJbxxFragment)jbxxFragment).initDatas(configTaskTuban);
											}else if (jbxxFragment instanceof ConfigGdzldjJbxxFragment ) {
												((ConfigGdzldjJbxxFragment)jbxxFragment).initDatas(configTaskTuban);
											}
										}
										if (updateSituation) {
											if (situationFragment instanceof ConfigTaskAutoWyxxFragment) {
												((ConfigTaskAutoWyxxFragment)situationFragment).initDatas(configTaskTuban);
											}else if (situationFragment instanceof ConfigZjdWy3Fragment) {
												((ConfigZjdWy3Fragment)situationFragment).initDatas(configTaskTuban);
												for (TaskField taskField : configTaskTuban.getTaskFields()) {
													if ("f_sfydjzl".equals(taskField.f_fieldname)) {
														// String.valueOf on a null value gives "null", not
														// an empty string. Such a value passes this check
														// and ends up as setZs(false).
														if (!TextUtils.isEmpty(String.valueOf(taskField.getValue()))) {
															String value = String.valueOf(taskField.getValue());
															((ConfigZjdWy3Fragment)situationFragment).setZs(value.equals("1"));
														}
														break;
													}
												}
											}else if(situationFragment instanceof ConfigGdzldjSwdyxFragment) {
												((ConfigGdzldjSwdyxFragment)situationFragment).initDatas(configTaskTuban);
											}
											if (situation2Fragment != null && situation2Fragment instanceof ConfigGdzldjTrxxFragment) {
												((ConfigGdzldjTrxxFragment)situation2Fragment).initDatas(configTaskTuban);
											}
										}
										ToastUtil.showMsgInCenterLong(mContext, "信息同步成功");
									}else{
										ToastUtil.showMsgInCenterLong(mContext, "更新本地数据库失败：" + error.toString());
									}
								}else{
									ToastUtil.showMsgInCenterLong(mContext, "云端无信息");
								}
							}else{
								ToastUtil.showMsgInCenterLong(mContext, "云端无信息");
							}
						}else{
							ToastUtil.showMsgInCenterLong(mContext, "获取信息失败：" + error.toString());
						}
					}
				});
			}
		});

	}
}
