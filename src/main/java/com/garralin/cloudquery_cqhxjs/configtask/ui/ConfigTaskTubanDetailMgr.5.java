package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one tuban of a configured task; it listens for clicks and keyboard events from
 * its fragments.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener,
		BaseFragment.OnKeyBoardLister {

	private ImageView ivDikuai;
	private View dikuaiImg;

	private RelativeLayout snapDetailWidgets;
	private TextView tvDikuai;

	private ConfigTaskDataManager dataManager;

	private BaseJbxxFragment jbxxFragment;
	private BasePhotoFragment photoFragment;
	private BaseWithAudioFragment situationFragment;

	private List<Media> onlineMedias;
	private StringBuffer error = new StringBuffer();
	private boolean isNewAdd;
	private List<RegionEntity> workAreaList = new ArrayList<>();
	private RegionEntity chosenRegion;
	private Map<String, String> tuBanKeyValue = new HashMap<>();

	//配置任务
	private ConfigTaskInfo taskInfo;
	private ConfigTaskTuban configTaskTuban;
	private String mChatMsgId;//作业完成后通知刷新用

	private ProgressDialog mProgressDialog;
	private StringBuffer strErr = new StringBuffer();

	/**
	 * 去地图目的地设置
	 */
	private void navToGallery(){
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		} else if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {
			PubDef.GwPoint gwPoint = getGalleryCenter();
			// A zero latitude or longitude is taken to mean no boundary or photo location, so no
			// destination is set.
			if (gwPoint.dLat == 0 || gwPoint.dLon == 0) {
				ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
			} else {
				// With both map apps installed the user chooses; with only one, that app opens
				// directly.
				if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") &&
						MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
					showGuideDialog(gwPoint);
				} else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
					intoGuideMap(1, gwPoint);//百度地图
				} else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
					intoGuideMap(2, gwPoint);//高德地图
				} else {
					ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
					LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
				}
			}
		}
	}

	/**
	 * 刷新并选择作业区域
	 */
	private void refreshAndChooseWorkArea() {
		// Clear the previous choice and list first, so an empty or failed load never shows stale
		// regions.
		chosenRegion = null;
		workAreaList.clear();
		// Offline login or no network falls back to the region list cached in shared preferences,
		// keyed by user ID and task bizid.
		if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
			String strWorkArea = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(),
				taskInfo.f_bizid, "");
			// The literal text "null" is treated the same as no cached value.
			if (!TextUtils.isEmpty(strWorkArea) && !strWorkArea.equals("null")) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(strWorkArea);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							RegionEntity re = new RegionEntity();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							if (jsonObject.has("code")) {
								re.setCode(jsonObject.getString("code"));
							}
							if (jsonObject.has("name")) {
								re.setName(jsonObject.getString("name"));
							}
							if (jsonObject.has("x")) {
								re.setLon(StringUtil.getDouble(jsonObject.getString("x"), 0.0));
							}
							if (jsonObject.has("y")) {
								re.setLat(StringUtil.getDouble(jsonObject.getString("y"), 0.0));
							}
							if (jsonObject.has("xmin")) {
								re.setXmin(jsonObject.getDouble("xmin"));
							}
							if (jsonObject.has("ymin")) {
								re.setYmin(jsonObject.getDouble("ymin"));
							}
							if (jsonObject.has("xmax")) {
								re.setXmax(jsonObject.getDouble("xmax"));
							}
							if (jsonObject.has("ymax")) {
								re.setYmax(jsonObject.getDouble("ymax"));
							}
							// An entry is kept only if it has both a code and a name, or has
							// sub-regions.
							if ((!TextUtils.isEmpty(re.getCode()) && !TextUtils.isEmpty(re.getName())) ||
								CollectionUtil.isNotEmpty(re.getRegionEntityList())) {
								workAreaList.add(re);
							}
						}
					}
				} catch (JSONException e) {
					// On a parse error, drop any entries already read, so the chooser never opens
					// with a partial list.
					e.printStackTrace();
					workAreaList.clear();
				}
				if (CollectionUtil.isNotEmpty(workAreaList)) {
					chooseWorkArea();
				}
			}
		} else {
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer strErr = new StringBuffer();
					List<RegionEntity> workAreaTemp = new ArrayList<>();
					// The regions go into a temporary list and are added only when the fetch
					// succeeds; on failure the list stays empty and no chooser opens.
					boolean getRegionRslt = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,
						workAreaTemp, strErr);
					if (getRegionRslt) {
						workAreaList.addAll(workAreaTemp);
						chooseWorkArea();
					}
				}
			});
		}
	}

	/**
	 * 刷新地块信息
	 */
	private void refreshDikuaiView() {
		// This branch needs "f_ismycreate" in tuBanKeyValue, because equals is called on its
		// value. Without edit rights on a tuban the user did not create, the button is shown
		// selected but disabled.
		if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {
			//无修改权限时的作业范围背景
			dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");
				} else if (taskInfo.isGdzldj()) {
					tvDikuai.setText("确定样点位置");
				} else {
					tvDikuai.setText("勾绘地块范围");
				}
			} else {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");
				} else if (taskInfo.isGdzldj()) {
					tvDikuai.setText("重新确定样点位置");
				} else {
					tvDikuai.setText("调整地块范围");
				}
			}
			dikuaiImg.setSelected(true);
			dikuaiImg.setEnabled(false);
		} else {
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				//未绘制作业范围
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");
				} else if (taskInfo.isGdzldj()) {
					tvDikuai.setText("确定样点位置");
				} else {
					tvDikuai.setText("勾绘地块范围");
				}
				dikuaiImg.setSelected(false);
			} else {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");
				} else if (taskInfo.isGdzldj()) {
					tvDikuai.setText("重新确定样点位置");
				} else {
					tvDikuai.setText("调整地块范围");
				}
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		}
		//修改宗地打点标题内容
		if ("zjd".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			// Selected when a shape exists or both lon and lat are above zero; values that cannot
			// be parsed count as 0.
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
					&& (!(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0) > 0.0) ||
					!(StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0) > 0.0))) {
				dikuaiImg.setSelected(false);
			} else {
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		} else if (taskInfo.isGdzldj()) {
			ivDikuai.setImageResource(R.drawable.icon_loc_yd);
		} else {
			ivDikuai.setImageResource(R.drawable.plot_dk_icon);
		}
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshListDatas(){
		// Only managers still in the layout stack are refreshed.
		if (mUiMgr.getTaskListMgr().isLayoutInStack()) {
			mUiMgr.getTaskListMgr().refreshData();
		}
		if (mUiMgr.getTaskMapMgr().isLayoutInStack()) {
			mUiMgr.getTaskMapMgr().refreshData();
		}
		if (mUiMgr.getTaskLayerMgr().isLayoutInStack()) {
			mUiMgr.getTaskLayerMgr().refreshDatas();
		}
	}

	/**
	 * 刷新控件位置
	 *
	 * @param status
	 */
	private void refreshWidgetLoc(ScrollLayout.Status status) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
		switch (status) {
			case OPENED:
				// Half the real screen height plus 4 dp. For example, a 1920 px screen where 4 dp
				// is 12 px gives 960 + 12 = 972 px.
				layoutParams.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
						+ DensityUtil.dip2px(mContext, 4.0F);
				break;
			case EXIT:
				layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 54.0F);
				break;
			// Other statuses keep the current margin.
			default:
				break;
		}
		snapDetailWidgets.setLayoutParams(layoutParams);
	}

	/**
	 * 保存图斑有权限文件
	 *
	 * @param fId
	 */
	private void saveShareTask(String fId) {
		// An empty id only shows a toast; no dialog and no thread are started.
		if (!TextUtils.isEmpty(fId)) {
			// The dialog is created once and reused on later calls.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			mProgressDialog.setMessage("数据获取中...");
			mProgressDialog.show();
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					String fXzqdm = null;
					for (TaskField taskField : configTaskTuban.getTaskFields()) {
						if ("f_xzqdm".equals(taskField.f_fieldname)) {
							fXzqdm = String.valueOf(taskField.getValue());
							break;
						}
					}
					boolean hasAuthApp = false;
					// Access is granted only if f_xzqdm matches a region code of this task. A
					// region that has sub-regions is matched on its sub-region codes only, not its
					// own code.
					if (!TextUtils.isEmpty(fXzqdm)) {
						List<RegionEntity> list = new ArrayList<>();
						if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, list, strErr)) {
							if (CollectionUtil.isNotEmpty(list)) {
								for (RegionEntity item : list) {
									//若区域内有子区域，验证子区域
									if(!CollectionUtil.isEmpty(item.getRegionEntityList())){
										for (RegionEntity subItem : item.getRegionEntityList()) {
											if (fXzqdm.equals(subItem.getCode())) {
												hasAuthApp = true;
												break;
											}
										}
										// Stop the outer loop as soon as a sub-region matches.
										if (hasAuthApp) {
											break;
										}
									}else if (fXzqdm.equals(item.getCode())) {
										hasAuthApp = true;
										break;
									}
								}
							}
						}

					}
					// Without a matching region nothing is saved.
					if (hasAuthApp) {
						if (CollectionUtil.isEmpty(onlineMedias)) {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mProgressDialog != null && mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									boolean bRes = dataManager.insertData(configTaskTuban, strErr);
									if (!bRes) {
										ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
									} else {
										ToastUtil.showMsgInCenterLong(mContext, "保存成功");
										//保存成功（通知刷新）
										afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
									}
								}
							});
						} else {
							// Downloads run on this worker thread before the UI step. A failed
							// download leaves the media's local path unset, but the media is still
							// inserted below.
							for (Media item : onlineMedias) {
								if (item != null && !TextUtils.isEmpty(item.getDownloadUrl())) {
									// The file name is the text after the last "/" of the URL,
									// saved under the gallery dir in a folder named by f_id.
									String name = item.getDownloadUrl().substring(item.getDownloadUrl().lastIndexOf("/") + 1);
									String dir = SurveyApp.GALLERY_DIR_PATH + File.separator + tuBanKeyValue.get("f_id");
									boolean bRslt = mApp.getSurveyLogic().downloadFile(item.getDownloadUrl(), name, dir, error);
									if (bRslt) {
										item.setLocalPath(dir + File.separator + name);
									}
								}
							}
							//所有任务照片下载完成
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.dismiss();
									boolean bRes = dataManager.insertData(configTaskTuban, strErr);
									if (!bRes) {
										ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
									} else {
										// If any media insert fails, a partial-success message is
										// shown, but the refresh is still sent.
										boolean result = true;
										if (CollectionUtil.isNotEmpty(onlineMedias)) {
											for (Media media : onlineMedias) {
												bRes = dataManager.insertMedia(media, error);
												if (!bRes) {
													result = false;
												}
											}
										}
										if (result) {
											ToastUtil.showMsg(mContext, "保存成功");
											//保存成功（通知刷新）
											afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));

										} else {
											ToastUtil.showMsg(mContext, "任务部分保存成功：" + error);
											//通知刷新
											afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
										}
									}
								}
							});
						}
					} else {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
							}
						});
					}
				}
			});

		} else {
			ToastUtil.showMsg(mContext, "任务id为空");
		}
	}

	/**
	 * 保存图斑暂缓
	 */
	private void saveTemp() {
		// Commit each fragment's edits and reset its baseline before saving, so the saved state
		// counts as unchanged.
		jbxxFragment.save(null);
		jbxxFragment.setOriginPrj(null);
		situationFragment.save(null);
		situationFragment.setOrginGallery(null);
		photoFragment.resetChange();

		// A new tuban is inserted. An existing one is updated by f_id, and only that path
		// refreshes the lists.
		if (isNewAdd) {
			if (!dataManager.insertData(configTaskTuban, strErr)) {
				ToastUtil.showMsg(mContext, strErr.toString());
			}
		} else {
			// Status "4" becomes "5" in both the key-value map and the matching task field, so the
			// two agree before the update is written.
			if (tuBanKeyValue.get("f_status").equals("4")) {
				tuBanKeyValue.put("f_status", "5");
				for (TaskField taskField : configTaskTuban.getTaskFields()) {
					if (taskField.f_fieldname.equals("f_status")) {
						taskField.setValue(5);
						break;
					}
				}
			}
			dataManager.updateData(configTaskTuban, "f_id=?",
				new String[]{tuBanKeyValue.get("f_id")});
			refreshListDatas();
		}
	}
}
