package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail panel for one gallery. It handles its toolbar clicks, voice recording into the gallery's
 * media, share save and cancel, and map focus.
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	private LinearLayout wySnapDetail, photoSnapDetail;
	private ImageView backSnapDetail, snapDetailDel, snapDetailSave, snapDetailBack, snapDetailIvFocus, snapDetailIvLocate, snapToTask, iv_sync, snapDetailIvCloud
	,snapDetailIvNav,snapDetailIvArchive;
	private LinearLayout wyJbxxDetail;
	private List<Media> medias = new ArrayList<>();
	private AudioRecordButton audioRecordBt;

	private LocalVectorDataSource m_vdsPolygon = null;
	private VectorLayer m_layerPolygon = null;

	private StringBuffer error = new StringBuffer();

	private LinearLayout delPhotoReal, savePhotoReal, backPhotoReal;

	private Projection m_proj;

	private ExternalSituationFragment situationFragment;

	private ScrollLayout scrollLayout;

	private Gallery gallery;

	private View dikuaiImg;
	private boolean mIsOnlinePreview;

	private ProgressDialog mProgress;

	private String mChatMsgId;
	private String mShareId;//随手拍分享id
	private String mUserTarget;//随手拍分享用户

	private Button bottomSaveShareBtn;
	private Button bottomCancelShareBtn;
	private ProgressDialog mProgressDialog;

	/**
	 * Marks the open gallery as deleted when a removal broadcast lists its id.
	 */
	class GalleryDeleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// With no isAdd extra this defaults to true, so only broadcasts that explicitly mark a
			// removal are looked at.
			boolean isAdd = intent.getBooleanExtra("isAdd", true);
			if (!isAdd) {
				ArrayList<String> galleryIds = intent.getStringArrayListExtra("taskIds");
				boolean isFilter;
				if (galleryIds != null && gallery != null && gallery.getId() != null) {
					// The flag is set only when this view's gallery id is in the broadcast list. A
					// null list, gallery or id leaves it unchanged.
					isFilter = galleryIds.contains(gallery.getId());
					if (isFilter) {
						mIsDeleted = true;
					}
				}
			}
		}
	}

	private void bindClick() {
		backSnapDetail.setOnClickListener(this);
		photoSnapDetail.setOnClickListener(this);
		wySnapDetail.setOnClickListener(this);
		wyJbxxDetail.setOnClickListener(this);
		snapDetailDel.setOnClickListener(this);
		snapDetailSave.setOnClickListener(this);
		snapDetailBack.setOnClickListener(this);
		dikuaiImg.setOnClickListener(this);
		snapDetailIvFocus.setOnClickListener(this);
		snapDetailIvLocate.setOnClickListener(this);
		snapDetailIvCloud.setOnClickListener(this);
		snapDetailIvNav.setOnClickListener(this);
		snapDetailIvArchive.setOnClickListener(this);//归档
		delPhotoReal.setOnClickListener(this);
		savePhotoReal.setOnClickListener(this);
		backPhotoReal.setOnClickListener(this);
		snapToTask.setOnClickListener(this);
		iv_sync.setOnClickListener(this);//上传

		audioRecordBt.setMaxRecordTime(180);

		checkAudioRecordPermission();

		/*
		 * 录音权限 Start
		 */
		audioRecordBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Permission is checked again on every press, because it can be revoked while the
				// view is open.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					Boolean isGranted = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

					if (isGranted) {
						if (audioRecordBt.getHasRecordPermission()==false){
							audioRecordBt.setHasRecordPromission(true);
						}
					} else {
						if (audioRecordBt.getHasRecordPermission()){
							audioRecordBt.setHasRecordPromission(false);
						}
						Toast.makeText(mContext,"请打开录音权限，录音功能无法使用！",Toast.LENGTH_SHORT).show();
						checkAudioRecordPermission();
					}
				}
				// Returning false leaves the event unconsumed, so the record button still handles
				// the touch after this check.
				return false;
			}
		});
		/*
		 * 录音权限 End
		 */

		audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.AudioTouchListener() {
			@Override
			public void onTouchDown() {
				// Scrolling is turned off while the record button is held, so a drag does not move
				// the panel. onTouchUp turns it back on.
				scrollLayout.setEnable(false);
			}

			@Override
			public void onTouchUp() {
				scrollLayout.setEnable(true);
			}
		});
		audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnAudioFinishListener() {

			@Override
			public void onRecordFinished(float seconds, final String path) {
				if (situationFragment != null) {
					// The dialog is created once and reused for every later recording.
					if (mProgress == null) {
						mProgress = new ProgressDialog(mContext);
						mProgress.setCanceledOnTouchOutside(false);
					}
					mProgress.setMessage("loading...");
					mProgress.show();
					//更新数据库
					Observable.create(new ObservableOnSubscribe<Media>() {
						@Override
						public void subscribe(ObservableEmitter<Media> e) {
							// MediaPlayer.create returns null when the file cannot be opened. The
							// player is used only to read the duration and is released right away.
							MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.parse(path));
							if (mediaPlayer != null) {
								int duration = mediaPlayer.getDuration();
								mediaPlayer.release();
								// Converts milliseconds to whole seconds by truncation, e.g. 2500
								// ms gives 2. Anything under one second gives 0 and is then raised
								// to 1, so a saved recording never has length 0.
								duration = duration / 1000;
								if (duration == 0) {
									duration = 1;
								}
								Media media = new Media();
								media.setId(UUID.randomUUID().toString());
								media.setLocalPath(path);
								media.setType(3);
								media.setTime(System.currentTimeMillis()+"");
								media.setTimeLength(duration);
								media.setGalleryOrDailyTaskId(gallery.getId());
								File file = new File(path);
								media.setServerpath("media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/3/" + file.getName());

								e.onNext(media);
								e.onComplete();
							} else {
								e.onError(new Throwable("录音文件获取失败！"));
							}

						}
					})
							.compose(RxJavaUtil.<Media>transformerToMain())
							.subscribe(new Consumer<Media>() {
								@Override
								public void accept(Media media) {

									if (mProgress != null && mProgress.isShowing()) {
										mProgress.dismiss();
									}

									// Galleries of type 908 are saved with isAdd false. All other
									// types use true.
									boolean isAdd = gallery.getGalleryType() != 908;
									if (!GalleryDao.getInstance(mContext).saveMedia(media, gallery, isAdd, error)) {
										Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
									} else {
										// The audio appears in the fragment only after the
										// database save succeeds.
										situationFragment.addAudio(media);
									}
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable e) {
									if (mProgress != null && mProgress.isShowing()) {
										mProgress.dismiss();
									}
									Toast.makeText(mContext, e.getMessage().toString(), Toast.LENGTH_SHORT).show();

								}
							});

				}
			}
		});

		//保存随手拍分享图斑
		bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty id, or the literal text "null", counts as no share id and falls back to
				// the old gallery-id path. The cancel button uses the same check.
				if (mShareId != null && !mShareId.equals("") && !mShareId.equalsIgnoreCase("null")) {
					saveNewGallery(mShareId);
				} else {
					saveShareGallery(gallery.getId());
				}
			}
		});

		//取消随手拍分享图斑
		bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mShareId != null && !mShareId.equals("") && !mShareId.equalsIgnoreCase("null")) {
					cancelMyShareGallery(mShareId);
				} else {
					cancelMyShareOldGallery(gallery.getId(), mUserTarget);
				}
			}
		});

	}


	/**
	 * 取消用户分享 新版随手拍分享图斑
	 *
	 * @param shareId
	 */
	private void cancelMyShareGallery(final String shareId) {
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "随手拍分享id为空");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> e) {
				boolean tmpret = mApp.getSurveyLogic().cancelMyShareGallery(shareId, error);

				if (tmpret) {
					e.onNext("取消成功！");
				} else {
					e.onError(new Throwable(error.toString()));
				}
			}
		})
				.compose(RxJavaUtil.<String>transformerToMain())
				.subscribe(new Consumer<String>() {

					@Override
					public void accept(String ret) {

						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						// Both the new and the old cancel paths finish the same way, using the
						// current chat message id.
						afterCancelShareGallery(mChatMsgId);
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(Throwable e) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 取消用户分享 旧版随手拍分享图斑
	 *
	 * @param gid
	 * @param uid
	 */
	private void cancelMyShareOldGallery(final String gid, final String uid) {
		if (TextUtils.isEmpty(gid)) {
			ToastUtil.showMsg(mContext, "随手拍id为空");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> e) {
				boolean tmpret = mApp.getSurveyLogic().cancelMyShareOldGallery(gid, uid, error);

				if (tmpret) {
					e.onNext("取消成功！");
				} else {
					e.onError(new Throwable(error.toString()));
				}
			}
		})
				.compose(RxJavaUtil.<String>transformerToMain())
				.subscribe(new Consumer<String>() {

					@Override
					public void accept(String ret) {

						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						afterCancelShareGallery(mChatMsgId);
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(Throwable e) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}


	//region 跟地图相关的操作
	/**
	 * 将图斑的缩放级别放大到最佳
	 *
	 * @param gallery
	 * @return
	 */
	private boolean focusAndZoomToGalleryShape(Gallery gallery) {
		// Media points are added to the shape's points. The result is false only when there is no
		// shape list and no type-1 media.
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
		for (Media media : medias) {
			if (media.getType() == 1) {
				// Degrees are scaled to E6 integers and truncated toward zero, e.g. a latitude of
				// 29.5612345 becomes 29561234.
				GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
				if (geoPoints == null || geoPoints.size() == 0) {
					if (geoPoints == null) {
						geoPoints = new ArrayList<>();
					}
					geoPoints.add(geoPoint);
				} else {
					// Each media point goes in just before the shape's last point, so the shape's
					// final point stays at the end of the list.
					geoPoints.add(geoPoints.size() - 1, geoPoint);
				}

			}
		}
		if (geoPoints != null) {
			zoomToBound(geoPoints);
			return true;
		}
		return false;
	}

	/**
	 * Zooms to the shape when it has points. Only when the shape is empty does it zoom to the
	 * type-1 media points instead. Returns false when neither gives any points.
	 */
	private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {

		if (gallery == null) return false;
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
		if (CollectionUtil.isNotEmpty(geoPoints)) {
			zoomToBound(geoPoints);
			return true;
		} else {
			/*
			 * 没有图斑就看一下是否有媒体列表点坐标
			 */
			geoPoints = new ArrayList<>();
			for (Media media : medias) {
				if (media.getType() == 1) {
					GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
					geoPoints.add(geoPoint);
				}
			}
			if (CollectionUtil.isNotEmpty(geoPoints)) {
				zoomToBound(geoPoints);
				return true;
			}
		}
		return false;
	}

	private MarkerStyleBuilder getNomalMSB() {
		MarkerStyleBuilder nomalMarkerStyleBuilder = new MarkerStyleBuilder();
		nomalMarkerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
		nomalMarkerStyleBuilder.setScaleWithDPI(true);
		nomalMarkerStyleBuilder.setSize(18f);
		return nomalMarkerStyleBuilder;
	}

	private MarkerStyleBuilder getSelMSB() {
		MarkerStyleBuilder selectMarkerStyleBuilder = new MarkerStyleBuilder();
		selectMarkerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
		selectMarkerStyleBuilder.setScaleWithDPI(true);
		selectMarkerStyleBuilder.setSize(18f);
		return selectMarkerStyleBuilder;
	}
	//endregion

	//region 构建中心点、分析类型json

	private String getDistplayAnalyzeTypeJson(String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Builds a one-entry object keyed by the name of analyze mode 1, whose value is the
			// given type.
			jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private PubDef.GwPoint getGalleryCenter() {
		PubDef.GwPoint ret = new PubDef.GwPoint();
		if (gallery != null) {
			ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
			if (geoPoints != null) {
				GeoBound bound = new GeoBound(geoPoints);
				if (bound != null && bound.mGeoCenter != null) {
					ret = PubDef.GeoPointToGwPoint(bound.mGeoCenter);
				} else {
					//选择有图斑的中心点
					// 数组中心点
					double X = 0;
					double Y = 0;
					for (int i = 0; i < geoPoints.size(); i++) {
						X += geoPoints.get(i).getLatitudeE6();
						Y += geoPoints.get(i).getLongitudeE6();
					}

					// Averages the E6 values. The int cast applies to X before the division, so
					// 29561234.6 becomes 29561234 and then 29.561234. With an empty list, 0.0/0 is
					// NaN and the cast turns it into 0.
					X /= geoPoints.size();
					Y /= geoPoints.size();
					ret.dLat = (int) X / 1e6;
					ret.dLon = (int) Y / 1e6;
				}
			} else {
				// 定位点作为中心点
				if (mIsOnlinePreview) {
					for (Media media : medias) {
						if (media.getType() == 1) {
							ret.dLat = media.getLat();
							ret.dLon = media.getLon();
							break;
						}
					}
				}else{
					// This local list hides the medias field, so the offline branch reads media
					// only from the database.
					List<Media> medias = new ArrayList<>();
					if(GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(),medias,error)){
						for(Media media: medias){
							if (media.getType() == 1) {
								ret.dLat = media.getLat();
								ret.dLon = media.getLon();
								break;
							}
						}
					}
				}
			}
		}
		return ret;
	}
	//endregion

	//region 图层
	private void initLayer() {
		// m_proj must be set before this runs, because the data source is built on that projection
		// with a KD-tree spatial index.
		m_vdsPolygon = new LocalVectorDataSource(this.m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

		m_layerPolygon = new VectorLayer(m_vdsPolygon);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		m_layerPolygon.setVisible(true);
		m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
				return false;
			}
		});
	}
	//endregion

}
