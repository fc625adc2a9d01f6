package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GuideDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
	private GalleryJbxxFragment jbxxFragment;
	private RealPhotoFragment photoFragment;
	private ExternalSituationFragment situationFragment;
	private ScrollLayout scrollLayout;
	private List<Media> medias = new ArrayList<>();

	/**
	 * Field initializers run after the BaseLayout constructor, so mContext is already set; it must
	 * be a MainActivity or the cast throws.
	 */
	private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

	private boolean isShowSituatFG, isShowJbxxFG;
	private Gallery gallery;
	private View dikuaiImg;
	private LinearLayout photoSnapDetail;
	private LinearLayout wySnapDetail;
	private LinearLayout wyJbxxDetail;
	private ImageView snapDetailIvCloud;

	private Projection m_proj;
	private LocalVectorDataSource m_vdsPolygon = null;

	private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

	private boolean mCanCancel; // 是否可以撤回
	private boolean mIsOnlinePreview;// 是否在线预览

	private Button bottomSaveShareBtn;
	private Button bottomCancelShareBtn;
	private LinearLayout bottomAction;

	class GalleryDeleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing isAdd extra counts as an addition, so only a deletion whose list holds
			// this gallery's id sets mIsDeleted.
			boolean isAdd = intent.getBooleanExtra("isAdd", true);
			if (!isAdd) {
				List<String> taskIds = intent.getStringArrayListExtra("taskIds");
				if (taskIds != null) {
					if (gallery != null && gallery.getId() != null) {
						if (taskIds.contains(gallery.getId())) {
							mIsDeleted = true;
						}
					}
				}
			}
		}

	}

	private StringBuffer error = new StringBuffer();
	private StringBuffer strErr = new StringBuffer();
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName = new StringBuffer();
	private StringBuffer returnId = new StringBuffer();// 返回的ID
	private boolean m_bResult = false;

	private List<CloudService> cloudServices;

	private ProgressDialog mProgressDialog;

	// 通知服务器新增云查询请求，成功后写入本地数据库并更新图斑状态
	private void sendNewCloudQuery(final Gallery gallery) {
		// Checks run in this order and each one stops the request with its own message.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			return;
		}
		String wkt = gallery.getShape();
		WKTReader wktReader = new WKTReader();
		Geometry geometry;
		double centerLat = 0;
		double centerLon = 0;
		try {
			geometry = wktReader.read(wkt);
			WKBWriter wkbWriter = new WKBWriter();
			byte[] geom = wkbWriter.write(geometry);
			if (geometry != null) {

				ArrayList<GeoPoint> geoList = MapUtil.getGeoPointList(geometry);
				if (geoList != null && geoList.size() != 0) {
					long centerPointStartX = 0;
					long centerPointStartY = 0;
					for (GeoPoint point : geoList) {
						centerPointStartX += point.mLat;
						centerPointStartY += point.mLon;
					}
					// The sums are longs and the division is integral, so the mean is truncated
					// before scaling from millionths of a degree; e.g. mLat values 30000001 and
					// 30000002 sum to 60000003, divide to 30000001 and give 30.000001.
					centerLat = ((double) (centerPointStartX / geoList.size())) / 1000000;
					centerLon = ((double) (centerPointStartY / geoList.size())) / 1000000;
				}
				double area = MapUtil.getArea(wkt);
				// Dividing by 666.66 expresses the area in mu, rounded half-up to two decimals;
				// e.g. 1333.32 gives 2.00.
				BigDecimal bigMj = new BigDecimal(area / 666.66);
				BigDecimal mj = bigMj.setScale(2, BigDecimal.ROUND_HALF_UP);// 亩
				String requestId = UUID.randomUUID().toString();
				String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
				for (CloudService cloud : cloudServices) {
					// Every service gets its own id but all share one requestId, which is also
					// stored on the gallery.
					cloud.id = UUID.randomUUID().toString();
					cloud.requestId = requestId;
					cloud.bh = "";
					// Only pads override the picture size; other devices keep the values the
					// services were built with.
					if (PhoneUtil.isPad(mContext)) {
						// 平板端 picWidth 和 picHeight 都设置为530、426
						cloud.picWidth = 530;
						cloud.picHeight = 426;
					}
					cloud.type = 2;
					cloud.isCoorTrans = 0;
					cloud.wkt = geometry.toText();
					cloud.shape = geom;
					cloud.mj = mj.doubleValue();
					// Radius of a circle whose area equals mj; e.g. mj 3.14 gives a radius of
					// about 1.0.
					cloud.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
					cloud.centerLat = 1.0 * centerLat;
					cloud.centerLon = 1.0 * centerLon;
					cloud.requestTime = requestTime;
					cloud.mod = CloudMod.Gallery.getValue();
					cloud.typeMark = 0;
				}
				// Set before sending; it reaches the database only through saveOrUpdateGallery in
				// the success handler.
				gallery.setRequestId(requestId);
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mContext);
				}
				mProgressDialog.setTitle("请稍后...");
				mProgressDialog.show();
				Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
					@Override
					public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
						boolean isSuccess = true;
						for (CloudService cloud : cloudServices) {
							String newCloud = CloudUtil.changeNotArrayDateToJson(cloud);
							// strCloudAreaCode, strLocationName, returnId and strErr are filled by
							// this call and read right after it for the same service.
							m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId,
									cloud.tag, cloud.typeMark, cloud.bh, newCloud, cloud.centerLon, cloud.centerLat,
									CloudMod.valueOf(cloud.mod), strCloudAreaCode, strLocationName, returnId, strErr);
							// 如果服务器返回失败，则结束该地块的新增操作，提示错误信息
							if (!m_bResult) {
								isSuccess = false;
								emitter.a(new Throwable("新增云查询请求失败：" + strErr));
								break;
							}
							// 根据区域代码获取县名称
							PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
							if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
									countyInfo, strErr)) {
								cloud.regionName = (countyInfo.name);
							}
							cloud.regionCode = strCloudAreaCode.toString();
							cloud.locationName = strLocationName.toString();

							boolean isExist = CloudDbManager.getInstance(mContext).isExistCloudId(cloud.id, strErr);
							if (isExist) {
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloud.id, strErr);
							}
							// The local record is looked up and deleted under the client-generated
							// id before that id is replaced by the one the server returned, so the
							// later insert stores the server id.
							cloud.id = returnId.toString();// 给填入数据的ID重新赋值
						}
						if (isSuccess) {
							emitter.onNext(cloudServices);
							emitter.a();
						} else {
							emitter.a(new Throwable("新增云查询请求失败"));
						}
					}
				}).a(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
					@Override
					public void accept(List<CloudService> cloudServiceLists) throws Exception {
						for (CloudService cloudList : cloudServiceLists) {
							// Every stored service starts with state 0.
							cloudList.state = 0;
							CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudList, strErr);
						}
						mProgressDialog.dismiss();
						final SuccessDialog dialog = new SuccessDialog(mContext);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						// The dialog cannot be cancelled by the user, so this timer closes it
						// after 3000 ms.
						Observable.b(3000, TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(new Consumer<Long>() {
							@Override
							public void accept(Long aLong) throws Exception {
								dialog.dismiss();
							}
						});
						if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
							Log.e("haha", "accept: " + error);
						}
						if (snapDetailIvCloud != null) {
							snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
						}

						// The list is refreshed only when the apply flag was written.
						if (!GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)) {
							Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();// 状态改变出错，提示用户
						} else {
							refreshListDatas();// 状态提交更改之后，刷新列表状态
						}
						// Stored as epoch milliseconds in text form.
						gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
						if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(),
								gallery.getLastModifyTime(), error)) {
							Log.e("haha", "accept: " + error);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						mProgressDialog.dismiss();
						// Messages mentioning the permission scope get a centred hint instead of
						// the server text.
						if (!throwable.getMessage().contains("云查询权限范围")) {
							ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
						} else {
							ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
						}
					}
				});
			} else {
				ToastUtil.showMsg(mContext, "获取多边形失败");
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
			return;

		}

	}

	/**
	 * 显示是/否确认对话框
	 */
	private void showComfrimDlg(String contentStr, MessageDialog2.OnMessageListener listener) {
		MessageDialog2 dialog;
		dialog = new MessageDialog2(mContext, null, contentStr, 2);
		dialog.setListener(listener);
		dialog.setButtonTexts("否", "是");
		dialog.show();
		dialog.setSize(0.85, 0.22);
	}

	/**
	 * 在地图上显示图斑的多边形图形
	 */
	private void showGalleryShapeLayer() {
		// 根据是否是火星坐标系，选择相应的坐标变换
		String wktStr = null;
		boolean isShapeG = false;
		// In GCJ-02 mode shapeG is preferred and shape is the fallback; outside GCJ-02 mode shapeG
		// is ignored.
		if (mApp.is_gcj02) {
			if (!TextUtils.isEmpty(gallery.getShapeG())) {
				isShapeG = true;
				wktStr = gallery.getShapeG();
			} else if (!TextUtils.isEmpty(gallery.getShape())) {
				wktStr = gallery.getShape();
			}
		} else {
			if (!TextUtils.isEmpty(gallery.getShape())) {
				wktStr = gallery.getShape();
			}
		}

		if (!TextUtils.isEmpty(wktStr)) {
			WKTReader wktReader = new WKTReader();
			Geometry geometry;
			try {
				geometry = wktReader.read(wktStr);
			} catch (Exception ex) {
				ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
				return;
			}

			List<Polygon> polygonList;
			// Only a shape read in GCJ-02 mode goes through the GCJ-02 conversion; shapeG is drawn
			// unchanged.
			if (mApp.is_gcj02 && !isShapeG) {
				polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
			} else {
				polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
			}
			if (polygonList != null && polygonList.size() > 0) {
				for (Polygon polygon : polygonList) {
					m_vdsPolygon.add(polygon);
				}
			}
		}
	}

	/**
	 * 在地图上显示图斑的多边形图形（经WKB转换）
	 */
	private void showGalleryShapeLayerBeifen() {
		if (gallery.getShape() != null && !gallery.getShape().equals("")) {
			// The WKT is turned into WKB and parsed back; no GCJ-02 handling is applied here.
			byte[] b = GeometryUtil.getWkbFromWkt(gallery.getShape());
			WKBReader wktbReader = new WKBReader();
			Geometry geometry;
			try {
				geometry = wktbReader.read(b);
			} catch (Exception ex) {
				ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
				return;
			}

			List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xffff0000);

			if (polygonList != null && polygonList.size() > 0) {
				for (Polygon polygon : polygonList) {
					m_vdsPolygon.add(polygon);
				}
			}
		}
	}

	/**
	 * 显示导航地图选择对话框
	 */
	private void showGuideDialog(final PubDef.GwPoint point) {
		final GuideDialog guideDialog = new GuideDialog(mContext);
		guideDialog.setListener(new GuideDialog.OnMapSelectListener() {
			@Override
			public void onMapSelected(int item) {
				intoGuideMap(item, point);
			}
		});
		guideDialog.show();

		android.view.WindowManager.LayoutParams layoutParams = guideDialog.getWindow().getAttributes();
		// Width is 85% of the display, e.g. 918 px on a 1080 px screen; the attributes are set
		// after show().
		layoutParams.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
		guideDialog.getWindow().setAttributes(layoutParams);
	}

	private void showLayerData() {
		// Cleared before redrawing so the table only keeps markers of the current media list;
		// types other than 1 and 2 get no marker.
		arrowMarkers.clear();
		if (gallery != null) {
			showGalleryShapeLayer();

			for (Media media : medias) {
				if (media.getType() == 1) {
					showMediaLayer(media);
				} else if (media.getType() == 2) {
					showMediaLayer(media);
				}
			}
		}
	}

	private void showMediaLayer(Media media) {
		Marker marker = null;
		if (media.getType() == 1) {
			MapPos mapPos;
			if (mApp.is_gcj02) {
				// gps84ToGcj02 takes latitude first, while MapPos takes longitude first.
				mapPos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
			} else {
				mapPos = new MapPos(media.getLon(), media.getLat());
			}
			marker = new Marker(m_proj.fromWgs84(mapPos), getNomalMSB().buildStyle());
			// The azimuth must parse as a float; (360 - a) % 360 maps 90 to 270 and 0 to 0.
			marker.setRotation(((360 - Float.parseFloat(media.getAzimuth())) % 360));
		} else if (media.getType() == 2) {
			VideoLocation videoLocation = null;
			try {
				// Any missing key or malformed record throws JSONException and leaves this video
				// without a marker.
				JSONObject js = new JSONObject(media.getVideorecord());
				videoLocation = new VideoLocation();
				videoLocation.starttime = js.getDouble("starttime");
				videoLocation.endtime = js.getDouble("endtime");
				videoLocation.timeinterval = js.getInt("timeinterval");
				// 实例化当前video对应的items集合
				JSONArray items = js.getJSONArray("items");
				videoLocation.itemsList = new ArrayList<>();
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = (JSONObject) items.get(j);
					VideoLocation.Item videoLocationItem = videoLocation.new Item();
					videoLocationItem.position = item.getInt("position");
					videoLocationItem.x = item.getDouble("x");
					videoLocationItem.y = item.getDouble("y");
					videoLocationItem.angel = item.getDouble("angel");
					videoLocation.itemsList.add(videoLocationItem);
				}

				media.setVideoLocation(videoLocation);
			} catch (JSONException e) {
				e.printStackTrace();
				videoLocation = null;
			}

			// Only the first track item sets the marker position and rotation; y is passed as
			// latitude and x as longitude.
			if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
				MapPos mapPos;
				if (mApp.is_gcj02) {
					mapPos = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
				} else {
					mapPos = new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
				}
				marker = new Marker(m_proj.fromWgs84(mapPos), getNomalMSB().buildStyle());
				marker.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360);
			}
		}

		if (marker != null) {
			m_vdsPolygon.add(marker);
			// Hashtable rejects null keys, so each media needs an id; a repeated id replaces the
			// earlier entry.
			arrowMarkers.put(media.getId(), marker);
		}

	}

	/**
	 * 切换到照片标签
	 */
	private void showPhotoFG(boolean dir) {
		if (dir) {
			// Both branches hide the other two fragments and show the photo one; they differ only
			// in the final commit call.
			supportFragmentManager.a().b(jbxxFragment).b(situationFragment).c(photoFragment).d();
		} else {
			supportFragmentManager.a().b(jbxxFragment).b(situationFragment).c(photoFragment).c();
		}

		photoSnapDetail.setSelected(true);
		wySnapDetail.setSelected(false);
		wyJbxxDetail.setSelected(false);

		isShowJbxxFG = isShowSituatFG = false;

		if (scrollLayout != null) {
			if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
				// Online preview takes precedence over withdrawal, and the buttons change only
				// while the scroll layout is not in EXIT state.
				if (mIsOnlinePreview) {
					bottomAction.setVisibility(View.GONE);
					dikuaiImg.setVisibility(View.GONE);
					bottomSaveShareBtn.setVisibility(View.VISIBLE);
					bottomCancelShareBtn.setVisibility(View.GONE);
				} else if (mCanCancel) {
					bottomAction.setVisibility(View.GONE);
					dikuaiImg.setVisibility(View.GONE);
					bottomSaveShareBtn.setVisibility(View.GONE);
					bottomCancelShareBtn.setVisibility(View.VISIBLE);
				} else {
					bottomAction.setVisibility(View.GONE);
					dikuaiImg.setVisibility(View.GONE);
					bottomSaveShareBtn.setVisibility(View.GONE);
					bottomCancelShareBtn.setVisibility(View.GONE);
				}
			}
		}

	}
}
