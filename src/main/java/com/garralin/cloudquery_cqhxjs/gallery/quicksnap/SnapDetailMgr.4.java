package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SnapDetailMgr extends BaseLayout
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	/**
	 * Marks the shown gallery as deleted when a removal broadcast lists its id. A missing "isAdd"
	 * extra counts as an add and is ignored.
	 */
	class GalleryDeleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isAdd = intent.getBooleanExtra("isAdd", true);
			if (!isAdd) {
				ArrayList<String> ids = intent.getStringArrayListExtra("taskIds");
				if(ids!=null){
					if(gallery!=null && gallery.getId()!=null){
						if(ids.contains(gallery.getId())){
							mIsDeleted = true;
						}
					}
				}
			}
		}
	}

	private View dikuaiImg;
	private boolean fromPhoto;
	private Gallery gallery;
	private RealPhotoFragment photoFragment;
	private boolean plotAreaChange;
	private ExternalSituationFragment situationFragment;
	private boolean m_bResult = false;
	private StringBuffer error = new StringBuffer();
	private int mNeedQueryTime = 0;

	private String mChatMsgId;

	/**
	 * 新建随手拍的云分析请求，结果通过mHandler发送
	 */
	private void newAddAdvCloudInfo(final CloudService service) {
		// Builds a child request: a fresh id, parentId set to the source service's id, and the
		// source's mission, shape, area and region copied over.
		final CloudService newService = new CloudService();

        // Tablets get a fixed 530x426 picture size; other devices keep the CloudService defaults.
        if (PhoneUtil.isPad(mContext)) {
            newService.picWidth = 530;
            newService.picHeight = 426;
        }
        newService.isCoorTrans = 1;
		newService.id = UUID.randomUUID().toString();
		newService.missionId = service.missionId;
        newService.parentId = service.id;
        newService.type = service.type;
        newService.mj = service.mj;
        newService.radius = service.radius;
        newService.shape = service.shape;
        newService.wkt = service.wkt;
        newService.centerLat = service.centerLat;
        newService.centerLon = service.centerLon;
        newService.regionCode = service.regionCode;
        newService.regionName = service.regionName;
		// The four temporal lookups run in a fixed order, and the first failure skips the rest.
		// m_bResult and error then hold that failure.
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				List<AnalyzeTypeTemporal> slztList = new ArrayList<AnalyzeTypeTemporal>();//遥感影像
				List<AnalyzeTypeTemporal> dlfxList = new ArrayList<AnalyzeTypeTemporal>();//地类
				ArrayList<AnalyzeTypeTemporal> jbntList = new ArrayList<AnalyzeTypeTemporal>();//基本农田
				ArrayList<AnalyzeTypeTemporal> ghfxList = new ArrayList<AnalyzeTypeTemporal>();//规划
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", slztList, error);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlfxList, error);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbntList, error);
						if (m_bResult) {
							m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghfxList, error);
							if (m_bResult) {

								StringBuilder chooseName = new StringBuilder();//选择的名称
								StringBuilder displayName = new StringBuilder();//展示的名称
								StringBuilder exchangeName = new StringBuilder();//转换的名称
								//选择的
								chooseName.append("审批备案分析").append("、");
								chooseName.append("耕地等别分析").append("、");
								chooseName.append("自然保护区分析").append("、");
								chooseName.append("遥感影像分析");

                                // mNeedQueryTime is only ever added to here, never reset, so
                                // repeated requests keep adding up.
                                mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                                //展示的
								String SLZT = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", slztList);
								String DLFX = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlfxList);
								String JBNT = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbntList);
								String GHFX = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghfxList);
								if (!TextUtils.isEmpty(DLFX)) {
									displayName.append(DLFX).append("、");
								}
								if (!TextUtils.isEmpty(SLZT)) {
									displayName.append(SLZT).append("、");
								}
								if (!TextUtils.isEmpty(JBNT)) {
									displayName.append(JBNT).append("、");
								}
								if (!TextUtils.isEmpty(GHFX)) {
									displayName.append(GHFX).append("、");
								}
								// Drops the trailing "、" left by the last appended part. If all
								// four strings are empty, displayName stays empty.
								if (displayName.length() > 0) {
									displayName.deleteCharAt(displayName.length() - 1);
								}

                                // The cost grows with the number of temporal entries. For example,
                                // 3 imagery plus 2 land-class entries adds 5 * getQueryTime(3).
                                mNeedQueryTime += (slztList.size() + dlfxList.size()) * CloudUtil.getQueryTime(3);

                                //转换的
								exchangeName.append(String.format(Locale.getDefault(), "%s|%s|%s",
										"基本农田保护", "基本农田分析", "地类分析"));

								mNeedQueryTime += CloudUtil.getQueryTime(4);

                                newService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null,
                                        chooseName.toString(), displayName.toString(), exchangeName.toString());
								StringBuilder sb = new StringBuilder();
								newService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, chooseName.toString(),
                                        displayName.toString(), exchangeName.toString(),sb);

                                newService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								newService.mod = CloudMod.Gallery.getValue();
								String newMapString = CloudUtil.changeNotArrayDateToJson(newService);

								// This runs only if all four lookups succeeded. Its result
								// overwrites m_bResult.
								m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                                        newService.id, newService.bh, newMapString,
                                        newService.centerLon, newService.centerLat, newService.parentId,
                                        CloudMod.valueOf(newService.mod), true, new StringBuffer(), new StringBuffer(), error);
							}
						}
					}
				}

				// Message 2 is always sent, even after a failed lookup. The handler must check
				// m_bResult before using newService.
				Message message = new Message();
				message.what = 2;
				message.obj = newService;
				mHandler.sendMessage(message);
			}
		});
	}

	private void refreshDikuaiView() {
		// Type 908 is the plot-linked gallery. The same check picks the list in refreshListDatas.
		if (gallery.getGalleryType() == 908) {
			dikuaiImg.setSelected(true);
		} else {
			dikuaiImg.setSelected(false);
		}
	}

	private List<Media> medias = new ArrayList<>();//随手拍媒体集合

	private void refreshGallery() {
		// If the record is gone, the list is refreshed (unless opened from a photo), this layout
		// is closed and the method stops before touching the fragments.
		if (!GalleryDao.getInstance(mContext.getApplicationContext()).isGalleryExist(gallery.getId(), error)) {
			ToastUtil.showMsgInCenterLong(mContext, "随手拍已被web端删除！");
			if (!fromPhoto) {
				refreshListDatas();
			}
			destroyLayout();
			super.backBtnClick();
			return;
		}
		boolean isOk = GalleryDao.getInstance(mContext.getApplicationContext()).fillGalleryFromDb(this.gallery,error);
		// A failed reload stops here, so the fragments and the map keep their old data.
		if(!isOk){
			ToastUtil.showMsgInCenterLong(mContext,error.toString());
			return;
		}
		GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);

		photoFragment.refreshData();
		photoFragment.resetChange();
		situationFragment.setOrginGallery(gallery);
		situationFragment.saveOk();

		plotAreaChange = false;
		showLayerData();

		resetCloudIcon();
		refreshNavIcon();
		refreshDikuaiView();

		// Runs after a 500 ms delay and only while the locate button exists. It falls back to
		// locate(false) when the gallery has no shape or media to zoom to.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (snapDetailIvLocate != null) {
					if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
						locate(false);
					}
				}
			}
		}, 500);



		// Failures of these two updates only show a toast. The refresh still goes on to the list.
		isOk = GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), true, error);
		if (!isOk) {
			ToastUtil.showMsgInCenterLong(mContext,error.toString());
		}

		isOk = GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("",gallery.getId(),2,System.currentTimeMillis(),error);
		if(!isOk){
			ToastUtil.showMsgInCenterLong(mContext,error.toString());
		}

		if (!fromPhoto) {
			refreshListDatas();
		}
	}

	private void refreshListDatas() {
		if (gallery != null) {
			// Non-908 lists are refreshed only if the list layout is still in the stack.
			if (gallery.getGalleryType() == 908) {
				mUiMgr.getDikuaiGalleryMgr().refreshDatas();
			} else {
				if (mUiMgr.getGalleryListMgr().isLayoutInStack()) {
					mUiMgr.getGalleryListMgr().refrashDatas();
				}
			}
		}
	}

	private ImageView snapDetailIvLocate;//定位按钮
	private RelativeLayout snapDetailWidgets;//地图控件容器

	private void refreshWidgetLoc(ScrollLayout.Status status) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
		switch (status) {
			case OPENED:
				// Keeps the map widgets above the half-open panel. For example, a 1920 px screen
				// gives 960 px + 4dp.
				params.bottomMargin = (int) (DensityUtil.getRealHeight(mContext)*0.5) + DensityUtil.dip2px(mContext, 4);
				break;
			case EXIT:
				params.bottomMargin = DensityUtil.dip2px(mContext, 54);
				break;
			// Any other status keeps the current margin, but the params are still reapplied.
			default:
				break;
		}
		snapDetailWidgets.setLayoutParams(params);

	}

	private ProgressDialog mProgressDialog;

	private void saveNewGallery(final String galleryId) {
		if (TextUtils.isEmpty(galleryId)) {
			ToastUtil.showMsg(mContext,"随手拍id为空");
			return;
		}
		// The dialog is created once and then reused by later calls.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final Gallery gallery = new Gallery();
				boolean ok = false;
				// Chat type 2 takes the gallery through the workgroup share path; any other type
				// uses the direct share path.
				if (ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer()) == 2) {
					ok = mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(galleryId, gallery, error);
				} else {
					ok = mApp.getSurveyLogic().acceptSharedNewGallery(galleryId, gallery, error);
				}
				if (!ok) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext,error.toString());
						}
					});
					return;
				}
				// With no online media, the gallery is saved at once on the UI thread, with no
				// downloads.
				if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							gallery.setGalleryType(907);
							boolean ok = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery,true,error);
							if (!ok) {
								ToastUtil.showMsg(mContext,"保存随手拍失败："+error);
							} else {
								boolean isOk = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(),gallery.getLastModifyTime(),error);
								if (!isOk) {
									Log.e("haha", "run: "+error);
								}
								ToastUtil.showMsg(mContext,"保存成功");
								afterSaveGallery(mChatMsgId,gallery.getId());
							}
						}
					});
				} else {//下载
					// Downloads run one after another on the worker thread. A failed download
					// leaves that media's local path unset, but the media is still saved below.
					for (Media media : gallery.getOnlineMediaList()) {
						if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
							// Takes the name after the last '/' and adds the suffix by type (1
							// jpg, 2 mp4, 3 mp3, otherwise jpg). For example, ".../a1" of type 2
							// becomes "a1.mp4", while "a1.jpg" of type 1 stays as it is.
							String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
							String suffix = ".jpg";
							switch (media.getType()) {
								case 1:suffix = ".jpg";break;
								case 2:suffix = ".mp4";break;
								case 3:suffix = ".mp3";break;
							}
							if (!fileName.endsWith(suffix))
								fileName += suffix;

							String mediaParentPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + gallery.getId();
							ok = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(),fileName,mediaParentPath,error);
							if (ok) {
								media.setLocalPath(mediaParentPath + File.separator + fileName);
							}

						}
					}

					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							gallery.setGalleryType(907);
							boolean ok = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery,true,error);
							if (!ok) {
								ToastUtil.showMsg(mContext,"保存随手拍失败："+error);
								return;
							}
							// A single failed saveMedia turns the result into a partial success.
							// afterSaveGallery runs in both cases.
							ok = true;
							if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
								for (Media media : gallery.getOnlineMediaList()) {
									boolean isSave = GalleryDao.getInstance(mContext).saveMedia(media,gallery,true,error);
									if (!isSave) {//若有一个保存失败
										ok = false;
									}
								}
							}
							if (ok) {
								ToastUtil.showMsg(mContext,"保存成功");
								afterSaveGallery(mChatMsgId,gallery.getId());
							} else {
								ToastUtil.showMsg(mContext,"随手拍部分保存成功："+error);
								afterSaveGallery(mChatMsgId,gallery.getId());
							}
						}
					});

				}
			}
		});
	}
}
