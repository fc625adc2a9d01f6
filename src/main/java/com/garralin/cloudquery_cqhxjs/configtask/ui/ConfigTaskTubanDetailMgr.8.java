package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskGdzldjPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
	private ImageView iv_syn_task_base;
	private TextView tv_syn_cancel;
	private TextView tv_syn_confirm;
	private View popView;
	private View view_bg;
	private View view_task_base;

	private ScrollLayout scrollLayout;
	//底部菜单
	private Button bottomSaveShareBtn;
	private Button bottomCancelShareBtn;

	private BaseWithAudioFragment situationFragment;
	private BaseWithAudioFragment situation2Fragment;
	private BaseJbxxFragment jbxxFragment;
	private BasePhotoFragment photoFragment;
	private boolean isShowSituatFG;
	private boolean isShowJbxxFG;
	private boolean isShowSituat2FG = false;

	private PopupWindow synPopupWindow;
	private Projection m_proj;
	private DataExportDialog uploadDialog;
	private ConfigTaskInfo taskInfo;
	//反馈数据
	private ConfigTaskTuban configTaskTuban;
	private boolean isNeedSave;
	private boolean drawChange;
	private boolean plotAreaChange;

	//是否是在线预览
	private boolean mIsOnlinePreview;
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Field initializers run after the BaseLayout constructor, so mContext must already be set
	 * there and must be a MainActivity, or construction throws.
	 */
	private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
	private View dikuaiImg;
	private View view_draw;
	private LinearLayout bottomAction;
	private View divider_base;
	private ImageView iv_syn_task_out;

	//基本信息详情
	private LinearLayout wjbsJbxxDetail;
	//照片详情
	private LinearLayout photoSnapDetail;
	//外勤详情
	private LinearLayout wySnapDetail;
	//拍摄detail的总布局
	private ViewGroup snapDetailLayout;

	private boolean mCanCancel;
    private int maxOffset;
	private View tab2TitleView;
	private ImageView iv_syn_media;

	private void showSyncTip(View v) {
		// Checks run in order: online login, then network, then preview mode. Each failure shows a
		// message and opens no popup.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {
			if (mIsOnlinePreview) {
				ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
				return;
			}
			// The popup is built once and reused, so checkbox selections carry over from one
			// showing to the next.
			if (synPopupWindow == null) {
				popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
				view_bg = popView.findViewById(R.id.view_bg);
				view_task_base = popView.findViewById(R.id.view_task_base);
				iv_syn_task_base = (ImageView) popView.findViewById(R.id.iv_syn_task_base);
				divider_base = popView.findViewById(R.id.divider_base);
				iv_syn_task_out = (ImageView) popView.findViewById(R.id.iv_syn_task);
				iv_syn_media = (ImageView) popView.findViewById(R.id.iv_syn_media);
				tv_syn_cancel = (TextView) popView.findViewById(R.id.tv_syn_cancel);
				tv_syn_confirm = (TextView) popView.findViewById(R.id.tv_syn_confirm);

				view_task_base.setVisibility(View.VISIBLE);
				divider_base.setVisibility(View.VISIBLE);
				iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
					}
				});

				iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
					}
				});

				iv_syn_media.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						iv_syn_media.setSelected(!iv_syn_media.isSelected());
					}
				});

				tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						synPopupWindow.dismiss();
					}
				});

				tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						synPopupWindow.dismiss();
						if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
							// Unsaved edits are stored before syncing only when saving is allowed
							// and at least one fragment, the drawing or the plot area has changed.
							// situation2Fragment is optional, hence the null check.
							if (isNeedSave && (jbxxFragment.checkChange() || photoFragment.checkChange()
									|| situationFragment.checkChange()
									|| (situation2Fragment != null && situation2Fragment.checkChange())
									|| plotAreaChange || drawChange)) {
								saveTemp();
							}
							showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
						}
						// Media sync is independent of the two task checkboxes. Only the three
						// listed photo fragment types react; any other photoFragment type does
						// nothing here.
						if (iv_syn_media.isSelected()) {
							if (photoFragment instanceof ConfigZjdPhotoFragment) {
								((ConfigZjdPhotoFragment)photoFragment).zoomCloudMedia(true);
							} else if (photoFragment instanceof ConfigTaskPhotoFragment) {
								((ConfigTaskPhotoFragment)photoFragment).zoomCloudMedia(true);
							} else if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
								((ConfigTaskGdzldjPhotoFragment)photoFragment).zoomCloudMedia(true);
							}
						}
					}
				});

				view_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						synPopupWindow.dismiss();
					}
				});

				synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

				//允许虚拟键点击外面消失
				synPopupWindow.setFocusable(true);
				//软键盘遮挡
				synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				//显示位置
				synPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
			} else {
				synPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
			}
		}
	}

	private void showWjbsJbxxFG(boolean isShow) {
		// Both branches differ only in whether the optional situation2Fragment is included. The
		// last call depends on isShow.
		if (isShow) {
			if (situation2Fragment != null) {
				supportFragmentManager.a().b(photoFragment).c(jbxxFragment).b(situationFragment).b(situation2Fragment).d();
			} else {
				supportFragmentManager.a().b(photoFragment).c(jbxxFragment).b(situationFragment).d();
			}
		} else {
			if (situation2Fragment != null) {
                supportFragmentManager.a().b(photoFragment).c(jbxxFragment).b(situationFragment).b(situation2Fragment).c();
			} else {
				supportFragmentManager.a().b(photoFragment).c(jbxxFragment).b(situationFragment).c();
			}
		}

		photoSnapDetail.setSelected(false);
		wySnapDetail.setSelected(false);
		wjbsJbxxDetail.setSelected(true);
		tab2TitleView.setSelected(false);
		isShowSituatFG = false;
        isShowSituat2FG = false;
        isShowJbxxFG = true;
		// Bottom actions change only while the scroll panel exists and is not in EXIT state.
		if (null != scrollLayout && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
			// Preview shows only the save-share button, cancel mode only the cancel button, and
			// the normal mode shows the plot image with neither button.
			if(mIsOnlinePreview){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
			} else {
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.VISIBLE);
                //zjd任务显示修改边界入口
                if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                    view_draw.setVisibility(View.VISIBLE);
                }
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

	private void uploadData(final int removeMode, final boolean qualityCheck) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
			// The dialog cannot be cancelled and has no buttons, so it stays up until the handler
			// reacts to the result of the background thread.
			uploadDialog = new DataExportDialog(mContext);
			String title = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">" + "云端" + "</font>";
			uploadDialog.setTitle(Html.fromHtml(title));
            uploadDialog.setShowProgress(true);
			uploadDialog.setCancelable(false);
			uploadDialog.show();
			uploadDialog.setShowButtons(false);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Only the current tuban is uploaded, wrapped in a one-element list as the
					// manager expects.
					List<ConfigTaskTuban> uploadBeans = new ArrayList<>();
					uploadBeans.add(configTaskTuban);
                    //先初始化上传数据库
                    if (!ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", SurveyApp.CONFIG_TASK_PATH, strErr)) {
                        Message message = new Message();
                        // Each failing step posts what=112 with the error text and stops, so no
                        // later step or upload runs.
                        message.what = 112;
                        message.obj = strErr.toString();
                        mHandler.sendMessage(message);
                        return;
                    }
                    // Initial values are removed only for gdzldj tasks, and before the data is
                    // written.
                    if (taskInfo.isGdzldj()) {
                        if (!ConfigTaskUploadManager.getInstance(mContext).removeGdzldjInitValue(uploadBeans, strErr)) {
                            Message message = new Message();
                            message.what = 112;
                            message.obj = strErr.toString();
                            mHandler.sendMessage(message);
                            return;
                        }
                    }
					if (!ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(uploadBeans, strErr)) {
						Message message = new Message();
						message.what = 112;
						message.obj = strErr.toString();
						mHandler.sendMessage(message);
						return;
					}
					//上传数据
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadGallery(mApp, taskInfo.f_bizid, removeMode, qualityCheck, uploadBeans, mHandler, strErr);
                }
            }).start();
		}
	}

	private void viewBack() {
		// The layout is torn down before the default layers return and the base back handling
		// runs.
		destroyLayout();
		((MainActivity) mContext).showDefaultLayers();
		((MainActivity) mContext).hideOverlay();
		super.backBtnClick();
	}

	private void zoomToBound(ArrayList<GeoPoint> pointArrayList) {
		ArrayList<GeoPoint> tmpGeoPoint = new ArrayList<>();
		// Points are converted to GCJ-02 only when the app runs in that datum. Otherwise the
		// caller's list is used as is, not copied.
		if (mApp.is_gcj02) {
			for (GeoPoint point : pointArrayList) {
				GeoPoint tmp = GCJ02Util.gps84ToGcj02Geo(point);
				tmpGeoPoint.add(tmp);
			}
		} else {
			tmpGeoPoint = pointArrayList;
		}
		// 缩放并移动地图至可视范围
		MapBounds mapRect = MapUtil.getMapBounds(m_proj, tmpGeoPoint);
		ScreenPos screenPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		// The fit area runs from below the status bar down to the screen height minus
		// scrollLayout.maxOffset and a further 90dp, so the fitted shape stays clear of the bottom
		// panel.
		ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
		ScreenBounds screenBounds = new ScreenBounds(screenPos, screenPos2);
		((MainActivity) mContext).getMapView().moveToFitBounds(mapRect, screenBounds, false, 0.5f);
	}

	private void zoomToCenter(GeoPoint point, float zoom) {
		((MainActivity) mContext).getMapView().setZoom(zoom, 0);
		float statusBarHeight = DensityUtil.getStatusBarHeight(mContext);
		ScreenPos screenPos = new ScreenPos(0, statusBarHeight);
		float screenWidth = DensityUtil.getScreenWidth(mContext);
		// The bottom edge is lifted by maxOffset less 44dp, so the span measured is the map area
		// left above the bottom panel.
		float screenHeight = DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44));
		ScreenPos screenPos2 = new ScreenPos(screenWidth, screenHeight);
		MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
		MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
		GeoPoint geoPoint1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos1));
		GeoPoint geoPoint2 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos2));
		// Builds a box of the currently visible span centred on point: if the visible latitude
		// span is 2000 E6 units, p1 sits 1000 above and p2 1000 below point. Fitting that box
		// keeps roughly the zoom just set.
		GeoPoint p1 = new GeoPoint(point.getLatitudeE6() + Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, point.getLongitudeE6() - Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);
		GeoPoint p2 = new GeoPoint(point.getLatitudeE6() - Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, point.getLongitudeE6() + Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);
		ArrayList<GeoPoint> pointList = new ArrayList<>();
		pointList.add(p1);
		pointList.add(p2);
		zoomToBound(pointList);
	}

    @Override
    protected void addLayout() {
        // initUI runs only on first use. If the view is already attached it is just made visible
        // again, keeping its state.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, lp);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }
}
