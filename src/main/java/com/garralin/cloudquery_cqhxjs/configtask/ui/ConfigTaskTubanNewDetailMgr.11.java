package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

// Detail view of a task plot: drawn shapes and layers, media markers, cloud and video status
// icons, and the visibility of the bottom action controls.
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
	private ConfigTaskInfo taskInfo;
	private List<Media> medias = new ArrayList<>();
	private ScrollLayout scrollLayout;
	private int maxOffset;
	private int exitOffset;
	private LocalVectorDataSource m_vdsPolygon = null;
	private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
	private StringBuffer error = new StringBuffer();
	private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<String, ConfigTaskTab2Fragment>();
	private TextView tv_draw;
	private View view_draw;
	private LinearLayout bottomActionLayout;
	private LinearLayout bottomAction;
	private LinearLayout delPhotoReal;
	private LinearLayout savePhotoReal;
	private Button bottomCancelShareBtn;
	private Button bottomSaveShareBtn;
	private Media drawMedia;
	private boolean drawChange;
	private AudioRecordButton audioRecordBt;
	private boolean isDrawShap = false;
	private boolean mCanCancel;
	private ImageView snapDetailIvNav;
	private ImageView snapDetailIvCloud;
	private boolean mIsOnlinePreview;
	private ConfigTaskDataManager dataManager;
	private CloudResultReceiver cloudResultReciver;
	private View dikuaiImg;
	private ConfigTaskTuban configTaskTuban;
	private StringBuffer strErr = new StringBuffer();
	private Map<String, String> tuBanKeyValue = new HashMap<String, String>();
	private LinearLayout task_detail_video_ll;
	private ImageView task_detail_video_iv;
	private TextView task_detail_video_tv;
	private boolean mIsDeleted = false; //图斑是否被删除
	private Marker playingVideoMaker;
	private GalleryDelReceiver mGalleryDelReceiver;
	private ViewGroup snapDetailLayout;
	private boolean plotAreaChange;
	private GpsUtils mGpsUtils;
	private GpsUtils.OnSatelliteListener mOnSatelliteListener;
	private String showAudioTabName = "";
	private String showWktTabName = "";
	private boolean showBottomAction = false;

	@Override
	public void onContentLayoutHeightChange(int newHeight) {
		super.onContentLayoutHeightChange(newHeight);
		if (scrollLayout != null) {
			// The offsets are applied again before the panel is laid out in its current state,
			// because the content height changed.
			scrollLayout.setMaxOffset(maxOffset);
			scrollLayout.setExitOffset(exitOffset);
			invalidateScrollLayout(scrollLayout.getCurrentStatus());
			refreshWidgetLoc(scrollLayout.getCurrentStatus());
		}
	}

	@PermissionCancel(rquestCode = 12)
	public void permissionCancel() {
		// The toast shows only once, because the permission flag is cleared on the first refusal.
		if (audioRecordBt.getHasRecordPermission()) {
			audioRecordBt.setHasRecordPromission(false);
			ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
		}
	}

	/**
	 * 刷新调查草图按钮状态
	 */
	public void refreshDrawView() {
		if (taskInfo != null) {
			// Sketches are type 6 media of this plot, newest first, so index 0 is the latest one.
			List<Media> drawList = dataManager.selectMedias("f_galleryid=? and f_type = ?", new String[] {tuBanKeyValue.get("f_id"), String.valueOf(6) }, "order by f_time desc", null, error);
			if (CollectionUtil.isNotEmpty(drawList)) {
				drawMedia = drawList.get(0);
				tv_draw.setText("查看调查草图");
				view_draw.setSelected(true);
			} else {
				drawMedia = null;
				tv_draw.setText("生成调查草图");
				view_draw.setSelected(false);
			}
		}
	}

	public void refreshLayerDatas(String WKT, String xzqdm, String xzqmc, String targetXzqdm) {
		if (WKT != null) {
			byte[] geobytes = GeometryUtil.getWkbFromWkt(WKT);
			WKBReader wkbReader = new WKBReader();
			Geometry geom;
			try {
				geom = wkbReader.read(geobytes);
			} catch (Exception e) {
				ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
				return;
			}

			ArrayList<GeoPoint> polygonPoints = MapUtil.getGeoPointList(geom);
			if (polygonPoints == null || polygonPoints.size() == 0) {
				ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
				return;
			}
			// Both sums and the average below are long, so the average is cut to a whole unit
			// before dividing by 1E6. For example, a sum of 90000002 over 3 points gives 30000000,
			// which becomes 30.0.
			long sumLat = 0, sumLon = 0;
			for (GeoPoint point : polygonPoints) {
				sumLat += point.mLat;
				sumLon += point.mLon;
			}
			double centerLat = (sumLat / polygonPoints.size()) / 1E6;
			double centerLon = (sumLon / polygonPoints.size()) / 1E6;
			// A center exactly on latitude 0 or longitude 0 is also treated as a lost shape and
			// rejected.
			if (centerLat == 0 || centerLon == 0) {
				ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
				return;
			}
			String requsetId = tuBanKeyValue.get("f_requestid");
			// If the map has no request id, it is copied from the task field, so resetCloudIcon
			// below can find it.
			if (TextUtils.isEmpty(requsetId)) {
				for (TaskField field : configTaskTuban.getTaskFields()) {
					if (field.f_fieldname.equals("f_requestid")) {
						tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) (field.getValue()));
						break;
					}
				}
			}
			// f_shape and f_shape1 always get the same WKT, in both the map and the fields.
			// refreshNavIcon reads f_shape1 first and falls back to f_shape.
			tuBanKeyValue.put("f_shape", WKT);
			for (TaskField field : configTaskTuban.getTaskFields()) {
				if (field.f_fieldname.equals("f_shape")) {
					field.setValue(WKT);
					break;
				}
			}
			tuBanKeyValue.put("f_shape1", WKT);
			for (TaskField field : configTaskTuban.getTaskFields()) {
				if (field.f_fieldname.equals("f_shape1")) {
					field.setValue(WKT);
					break;
				}
			}
			// f_xzqdmsys is overwritten only when a target code is given.
			if (!TextUtils.isEmpty(targetXzqdm)) {
				for (TaskField field : configTaskTuban.getTaskFields()) {
					if (field.f_fieldname.equals("f_xzqdmsys")) {
						field.setValue(targetXzqdm);
						break;
					}
				}
			}

			refreshDikuaiView();
			deleteDrawScreenShot();
			refreshDrawView();
			isDrawShap = true;
			// The layer and arrowMarkers are cleared together, so no marker entry is left pointing
			// at a removed element.
			m_vdsPolygon.clear();
			arrowMarkers.clear();
			plotAreaChange = true;
			showLayerData();
			// f_lat, f_lon and f_tbmj still hold their old values here. They are set below, before
			// saveTemp runs.
			saveConfigTuBan();
			int finished = 0;
			for (TaskField field : configTaskTuban.getTaskFields()) {
				if (field.f_fieldname.equals("f_lat")) {
					field.setValue(centerLat);
					tuBanKeyValue.put("f_lat", centerLat + "");
					finished++;
				} else if (field.f_fieldname.equals("f_lon")) {
					field.setValue(centerLon);
					tuBanKeyValue.put("f_lon", centerLon + "");
					finished++;
				}
				// The loop stops after both f_lat and f_lon are set. If either field is missing,
				// the whole list is scanned.
				if (finished == 2) {
					break;
				}
			}

			// The area is rounded to two decimals by format and parse. For example, 123.456
			// becomes "123.46" and then 123.46, and 0.125 becomes 0.12 because DecimalFormat
			// rounds half-even.
			double tbmj = Spatialcalculate.toArea(polygonPoints);
			DecimalFormat df = new DecimalFormat("##0.00");
			if (configTaskTuban != null) {
				int t = 0;
				for (TaskField field : configTaskTuban.getTaskFields()) {
					if (field.f_fieldname.equals("f_tbmj")) {
						field.setValue(Double.parseDouble(df.format(tbmj)));
						setTabRefreashField("f_tbmj", (Object) field.getValue());
						++t;
					} else if (field.f_fieldname.equals("f_xzqdm")) {
						// An empty xzqdm or xzqmc leaves the old value in place, but the field
						// still counts toward the three, so the loop can stop early.
						if (!TextUtils.isEmpty(xzqdm)) {
							field.setValue(xzqdm);
							setTabRefreashField("f_xzqdm", (Object) field.getValue());
						}
						++t;
					} else if (field.f_fieldname.equals("f_xzqmc")) {
						if (!TextUtils.isEmpty(xzqmc)) {
							field.setValue(xzqmc);
							setTabRefreashField("f_xzqmc", (Object) field.getValue());
						}
						++t;
					}
					// The loop stops once f_tbmj, f_xzqdm and f_xzqmc have all been seen. If one
					// is missing, every field is scanned.
					if (t == 3) {
						break;
					}
				}
			}
			saveTemp();
			resetCloudIcon();
			focusAndZoomToShapeWithoutMedia();
		} else {
			ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
		}
	}

	public void refreshLayerDatas(boolean focus) {
		m_vdsPolygon.clear();
		arrowMarkers.clear();

		showGalleryShapeLayer();
		// Online preview keeps the media list it was given and neither reloads from the database
		// nor moves the map.
		if (!mIsOnlinePreview) {
			medias.clear();
			List<Media> data = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
			medias.addAll(data);
			for (Media temp : medias) {
				// Only photos (1) and videos (2) get map markers.
				if (temp.getType() == 1 || temp.getType() == 2) {
					showMediaLayer(temp);
				}
			}

			if (focus) {
				locate(false);
			}
		}
	}

	/**
	 * 设置snap的导航按钮是否可用
	 */
	public void refreshNavIcon() {
		boolean available = false;
		String geoStr = tuBanKeyValue.get("f_shape1");
		if (TextUtils.isEmpty(geoStr)) {
			geoStr = tuBanKeyValue.get("f_shape");
		}
		if (MapUtil.getGeoPointList(geoStr) != null) {
			available = true;
		} else {
			// Without a usable shape, navigation needs at least one photo (type 1) with nonzero
			// lat and lon. Online preview checks the in-memory list, and the local case reads the
			// database.
			if (mIsOnlinePreview) {
				for (Media media : medias) {
					if (media.getType() != 1) {
						continue;
					}
					if (media.getLat() != 0 && media.getLon() != 0) {
						available = true;
						break;
					}
				}
			} else {
				List<Media> originMediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
				for (Media media : originMediaList) {
					if (media.getType() != 1) {
						continue;
					}
					if (media.getLat() != 0 && media.getLon() != 0) {
						available = true;
						break;
					}
				}
			}
		}
		// The selected state marks the button as unavailable, so the flag is inverted here.
		if (available) {
			snapDetailIvNav.setSelected(false);
		} else {
			snapDetailIvNav.setSelected(true);
		}
	}

	@Override
	public void removeLayout() {
		super.removeLayout();
		mIsDeleted = false;
		if (snapDetailLayout != null) {
			mUiContainer.removeView(snapDetailLayout);
			snapDetailLayout = null;
			m_vdsPolygon.clear();
			arrowMarkers.clear();
			playingVideoMaker = null;
			medias.clear();
		}
		if (mGpsUtils != null && mOnSatelliteListener != null) {
			mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
		}
		if (mGpsUtils != null) {
			mGpsUtils.removeSatelliteListener();
		}
		// Receivers are nulled after unregistering, so a second removeLayout does not unregister
		// twice. unregisterReceiver throws for a receiver that is not registered.
		if (cloudResultReciver != null) {
			mContext.unregisterReceiver(cloudResultReciver);
			cloudResultReciver = null;
		}
		if (mGalleryDelReceiver != null) {
			mContext.unregisterReceiver(mGalleryDelReceiver);
			mGalleryDelReceiver = null;
		}
		// Errors from releasing the player are ignored, so teardown always completes.
		try {
			AudioPlayer.release();
		} catch (Exception e) {

		}
	}

	/**
	 * 设置云端图标
	 */
	public void resetCloudIcon() {
		if (mIsOnlinePreview) {
			snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
		} else {
			String requestId = tuBanKeyValue.get("f_requestid");
			if (TextUtils.isEmpty(requestId)) {
				snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
			} else {
				CloudServiceRoot root = new CloudServiceRoot();
				root.setRequestId(requestId);
				// If the lookup fails, the icon keeps its previous image.
				if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
					List<Object> havedDownloadCloudList = new ArrayList<>();
					List<Object> outDateCloudList = new ArrayList<>();
					for (CloudService cs : root.getCloudServices()) {
						// State 1 counts as downloaded and state 3 as outdated. Any downloaded
						// service wins. Only when every service is outdated, or the list is empty
						// (0 == 0), does the plain icon show. Anything else shows the in-progress
						// icon.
						if (cs.state == 1) {
							havedDownloadCloudList.add(cs.tag);
						} else if (cs.state == 3) {
							outDateCloudList.add(cs.tag);
						}
					}
					if (havedDownloadCloudList.size() > 0) {
						snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
					} else if (outDateCloudList.size() == root.getCloudServices().size()) {
						snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
					} else {
						snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
					}
				}
			}
		}
	}

	/**
	 * 设置视频状态图标
	 */
	public void resetVideoIcon() {
		// taskInfo must be set before this is called.
		if (Boolean.valueOf(VideoDatabase.getInstance(mContext).hasVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id")))) {
			task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
			task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
			task_detail_video_tv.setText("等待呼叫");
		} else {
			task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
			task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
			task_detail_video_tv.setText("视频请求");
		}
	}

	public void setArrowMSEL(String id) {
		// Any marker left from video playback is removed before the selection changes.
		if (playingVideoMaker != null) {
			m_vdsPolygon.remove(playingVideoMaker);
			playingVideoMaker = null;
		}

		for (String key : arrowMarkers.keySet()) {
			if (key.equals(id)) {
				arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
				arrowMarkers.get(key).setVisible(true);
				for (Media media : medias) {
					if (media.getId().equals(key)) {
						MapPos location = null;
						// Photos are centered on their own lon and lat, and only when both are
						// nonzero. Videos use the first track point, with x as lon and y as lat.
						if (media.getType() == 1) {
							if (media.getLon() != 0 && media.getLat() != 0) {
								location = new MapPos(media.getLon(), media.getLat());
							}
						} else if (media.getType() == 2) {
							if (media.getVideoLocation() != null
									&& media.getVideoLocation().itemsList != null
									&& media.getVideoLocation().itemsList.size() > 0) {
								location = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
							}
						}
						if (location != null) {
							moveToCenter(PubDef.MapPos84ToGeoPoint(location));
						}
						break;
					}
				}
				continue;
			}
			arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
			// Other markers stay visible only when id is "". Any other id hides them. id must not
			// be null, or this call throws.
			if (id.equals("")) {
				arrowMarkers.get(key).setVisible(true);
			} else {
				arrowMarkers.get(key).setVisible(false);
			}
		}
	}

	public void setScanMedias(List<Media> scanMedias) {
	}

	public void setSnapSaveBtVisiable(boolean b) {
		// The flag is recorded in every case, but the bar is shown only outside cancel mode and
		// online preview.
		showBottomAction = !b;
		if (b) {
			bottomActionLayout.setVisibility(View.GONE);
		} else {
			if (mCanCancel || mIsOnlinePreview) {} else {
				bottomActionLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setBottomActionVisiable(boolean isShow, boolean isOperationAble) {
		if (delPhotoReal != null) {
			delPhotoReal.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		if (savePhotoReal != null) {
			savePhotoReal.setVisibility(isOperationAble ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void showBaord(boolean showBoard) {
		// Keyboard changes are ignored while the panel is missing or hidden.
		if (scrollLayout == null || scrollLayout.getVisibility() != View.VISIBLE) {
			return;
		}
		// While the keyboard is up the panel is closed and cannot be dragged, and every bottom
		// control is hidden.
		if (showBoard) {
			scrollLayout.setToClosed();
			scrollLayout.setEnable(false);
			if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
				bottomAction.setVisibility(View.GONE);
			}
			if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
				dikuaiImg.setVisibility(View.GONE);
			}
			if (!mIsOnlinePreview && view_draw.getVisibility() == View.VISIBLE) {
				view_draw.setVisibility(View.GONE);
			}
			if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
				bottomSaveShareBtn.setVisibility(View.GONE);
			}
			if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
				bottomCancelShareBtn.setVisibility(View.GONE);
			}
		} else {
			scrollLayout.setEnable(true);
			// Controls are restored only when the panel has not exited.
			if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
				// A null or empty audio tab name becomes "", because Hashtable rejects null keys.
				ConfigTaskTab2Fragment  VideoWavetypefragment = tabFragments.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
				if (null != VideoWavetypefragment && VideoWavetypefragment.isVisible()) {
					if (mIsOnlinePreview) {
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
						// For "zjd" tasks the audio tab shows the plot and sketch buttons instead
						// of the bottom action bar. The WKT tab below does the opposite.
						if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
							bottomAction.setVisibility(View.GONE);
							dikuaiImg.setVisibility(View.VISIBLE);
							view_draw.setVisibility(View.VISIBLE);
						} else {
							bottomAction.setVisibility(View.VISIBLE);
							dikuaiImg.setVisibility(View.GONE);
							view_draw.setVisibility(View.GONE);
						}
						bottomSaveShareBtn.setVisibility(View.GONE);
						bottomCancelShareBtn.setVisibility(View.GONE);
					}
				}
				// showWktTabName must not be null, because Hashtable.get(null) throws. If both
				// tabs are visible, this block runs last and decides.
				ConfigTaskTab2Fragment andioBatchfragment = tabFragments.get(showWktTabName);
				if (null != andioBatchfragment && andioBatchfragment.isVisible()) {
					if (mIsOnlinePreview) {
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

						if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
							dikuaiImg.setVisibility(View.GONE);
							view_draw.setVisibility(View.GONE);
						} else {
							dikuaiImg.setVisibility(View.VISIBLE);
							view_draw.setVisibility(View.GONE);
						}

						bottomSaveShareBtn.setVisibility(View.GONE);
						bottomCancelShareBtn.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	public void setDrawChange(boolean drawChange) {
		this.drawChange = drawChange;
	}
}
