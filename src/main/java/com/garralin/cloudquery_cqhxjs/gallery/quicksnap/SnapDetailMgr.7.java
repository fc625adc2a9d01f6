package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean.OperRecordNetBean;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Photograph details
 * 拍照功能详情界面
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private Gallery gallery;//管理图片
    private Disposable synDisposable;
    private DataExportDialog uploadDialog;
    /**
     * Online preview shows only the save button, whichever fragment is in front.
     */
    private boolean mIsOnlinePreview;
    // 是否显示了自定义属性界面
    private boolean isShowJbxxFG;//当前加载了自定义属性的fragment
    private boolean isShowSituatFG;//当前加载了自定义详情的fragment
    // 底部三个按钮的条目
    private LinearLayout photoSnapDetail;//实况照片
    private LinearLayout wySnapDetail;//自定义详情
    private LinearLayout wyJbxxDetail;//自定义属性详情
    private LinearLayout bottomAction;//位置切换映射
    // 实况照片
    private RealPhotoFragment photoFragment;


    // 自定义详情
    private ExternalSituationFragment situationFragment;

    // 自定义属性
    private GalleryJbxxFragment jbxxFragment;

    /**
     * When mCanCancel is set and this is not an online preview, only the cancel button is shown.
     */
    private boolean mCanCancel;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private View dikuaiImg;

    private ImageView snapToTask;

    private ProgressDialog mProgress;

    private ScrollLayout scrollLayout;


    /**
     * 显示自定义详情
     */
    private void showSituationFG(boolean isHideToolBar) {
        // The two branches differ only in the final call, which is chosen by isHideToolBar.
        if (isHideToolBar) {
            supportFragmentManager.a().
                    b(jbxxFragment).
                    b(photoFragment).
                    c(situationFragment).d();
        } else {
            supportFragmentManager.a().
                    b(jbxxFragment).
                    b(photoFragment).
                    c(situationFragment).c();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        wyJbxxDetail.setSelected(false);
        // Bottom buttons are set only while the scroll layout is not in EXIT. Online preview takes
        // precedence over mCanCancel, which takes precedence over the default bar.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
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
                // In the situation view the default state shows bottomAction. The attribute view
                // shows dikuaiImg instead.
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                if (gallery.getGalleryType() == 908) {
                    // no extra handling for this gallery type
                }
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
        // These flags record which fragment is in front. Exactly one of them is true after either
        // show method.
        isShowSituatFG = true;
        isShowJbxxFG = false;
    }

    /**
     * 显示自定义属性
     */
    private void showWyJbxxFG(boolean isHideToolBar) {

        if (isHideToolBar) {
            supportFragmentManager.a()
                    .b(photoFragment)
                    .c(jbxxFragment)
                    .b(situationFragment).d();
        } else {
            supportFragmentManager.a()
                    .b(photoFragment)
                    .c(jbxxFragment)
                    .b(situationFragment).c();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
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
                // In the attribute view the default state swaps bottomAction for dikuaiImg.
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.VISIBLE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    private void snapToTask(){
        // This layout is hidden before the task layout opens, and the current gallery is handed to
        // it.
        hiddenLayout();
        mUiMgr.getSnapToTaskMgr().showLayout(gallery);
    }

    class GalleryDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdd defaults to true, so a broadcast without the extra is ignored. Only a removal
            // whose taskIds contain the current gallery id marks it deleted.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> ids = intent.getStringArrayListExtra("taskIds");
                if (ids != null && gallery != null && gallery.getId() != null) {
                    if (ids.contains(gallery.getId())) {
                        mIsDeleted = true;
                    }
                }
            }
        }
    }

    /**
     * 下载增量变更（管理图片）
     */
    private boolean synDownIncrementGallery(OperRecordNetBean record, List<OperRecord> records) throws Exception {
        if (record.getObjtype() == 1) {
            switch (record.getOpttype()) {
                case 1:
                    // Every DAO failure throws with the shared error text. Thrown inside the
                    // per-record consumer, it ends the stream and reaches synFailed.
                    if (!GalleryDao.getInstance(mContext).addGalleryFromRecord(record, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    } else {
                        Gallery g = record.getGallery();
                        if (g != null) {
                            // A gallery with a requestId but no cloudId and no webCloudId is
                            // resolved by request. Otherwise cloudId and vipCloudId are each
                            // synced, and webCloudId is used only when both of those are empty.
                            if (!TextUtils.isEmpty(g.getRequestId()) && TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getWebCloudId())) {
                                synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                            } else {
                                synGalleryCloud(g.getCloudId(), g.getId());
                                synGalleryCloud(g.getVipCloudId(), g.getId());
                                if (TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getVipCloudId()))
                                    synGalleryCloud(g.getWebCloudId(), g.getId());
                            }
                        }
                    }
                    break;
                case 2:
                    boolean isAdd = false;
                    if (CollectionUtil.isNotEmpty(records)) {
                        for (OperRecord t : records) {
                            // When the server sends opttype 2, local records for the same gallery
                            // decide the outcome. A local operType 3 skips the server change. A
                            // local operType 2 takes the server change only if the local time is
                            // not later, and passes the local record id. Any other matching
                            // operType sets isAdd, which skips the update below.
                            if (t.getObjType() == 1 && t.getObjId().equals(record.getObjid())) {
                                if (t.getOperType() == 3)
                                    return true;
                                else if (t.getOperType() == 2) {
                                    long lt = StringUtil.getLong(t.getOperTime());
                                    long lr = StringUtil.getLong(record.getOpttime());
                                    if (lt <= lr) {
                                        if (!GalleryDao.getInstance(mContext).updateGalleryFromRecord(record, t.getId(), error)) {
                                            Log.e("haha", "synIncrement: " + error);
                                            throw new Exception(error.toString());
                                        }
                                        Gallery g = record.getGallery();
                                        if (g != null) {
                                            if (!TextUtils.isEmpty(g.getRequestId()) && TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getWebCloudId())) {
                                                synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                            } else {
                                                synGalleryCloud(g.getCloudId(), g.getId());
                                                synGalleryCloud(g.getVipCloudId(), g.getId());
                                                if (TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getVipCloudId()))
                                                    synGalleryCloud(g.getWebCloudId(), g.getId());
                                            }
                                        }
                                    }
                                    // After a matching local operType 2 the method returns here,
                                    // whether or not the server change was applied.
                                    return true;
                                }
                                isAdd = true;
                            }
                        }
                        // Only when no local record matched is the server change applied with no
                        // local record id.
                        if (!isAdd) {
                            if (!GalleryDao.getInstance(mContext).updateGalleryFromRecord(record, null, error)) {
                                Log.e("haha", "synIncrement: " + error);
                                throw new Exception(error.toString());
                            } else {
                                Gallery g = record.getGallery();
                                if (g != null) {
                                    if (!TextUtils.isEmpty(g.getRequestId()) && TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getWebCloudId())) {
                                        synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                    } else {
                                        synGalleryCloud(g.getCloudId(), g.getId());
                                        synGalleryCloud(g.getVipCloudId(), g.getId());
                                        if (TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getVipCloudId()))
                                            synGalleryCloud(g.getWebCloudId(), g.getId());
                                    }
                                }
                            }
                        }
                    } else {
                        if (!GalleryDao.getInstance(mContext).updateGalleryFromRecord(record, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        } else {
                            Gallery g = record.getGallery();
                            if (g != null) {
                                if (!TextUtils.isEmpty(g.getRequestId()) && TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getWebCloudId())) {
                                    synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                } else {
                                    synGalleryCloud(g.getCloudId(), g.getId());
                                    synGalleryCloud(g.getVipCloudId(), g.getId());
                                    if (TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getVipCloudId()))
                                        synGalleryCloud(g.getWebCloudId(), g.getId());
                                }
                            }
                        }
                    }


                    break;
                case 3:
                    if (!GalleryDao.getInstance(mContext).deleteGallery(record.getObjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    break;
            }
        } else if (record.getObjtype() == 3) {
            switch (record.getOpttype()) {
                case 1:
                    Media media = record.getMedia();
                    if (media != null) {
                        // The media file is downloaded only when the SP_SNAP preference is 2
                        // (default 1) and a server path exists. It is saved as "<id>_<millis>"
                        // plus .mp4 for type 2, .mp3 for type 3, or .jpg otherwise.
                        if ((Integer) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", 1) == 2 && !TextUtils.isEmpty(media.getServerpath())) {
                            String path = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();
                            String ext = ".jpg";
                            switch (media.getType()) {
                                case 2:
                                    ext = ".mp4";
                                    break;
                                case 3:
                                    ext = ".mp3";
                                    break;
                            }
                            String fileName = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + ext;
                            if (mApp.getSurveyLogic().downloadFile(media.getServerpath(), fileName, path, error)) {
                                media.setLocalPath(path + File.separator + fileName);
                                media.setApplied(true);
                            }
                        }
                        // The media row is saved even when the download failed or was skipped. In
                        // that case it has no local path and is not marked applied.
                        if (!GalleryDao.getInstance(mContext).saveMedia(media, null, false, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                    }
                    break;
                case 3:
                    if (!GalleryDao.getInstance(mContext).deleteMedia(record.getObjid(), record.getParentobjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    break;
            }
        }
        // The method returns true or throws. A record with any other objtype or opttype is
        // ignored, and that includes opttype 2 for media.
        return true;
    }

    /**
     * One buffer is shared by every DAO and network call in this class. Its text becomes the
     * message of thrown exceptions and toasts.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * 同步失败处理
     */
    private void synFailed(CharSequence msg) {
        // synFailed may run when no dialog was created, so the null check is kept.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * mContext must be a MainActivity, or this field initializer throws a ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity)mContext).getSupportFragmentManager();
    /**
     * 云查询同步
     */
    private void synGalleryCloud(String cloudId, String missionId) throws Exception {
        // Empty ids and ids already stored locally are skipped, so repeated sync calls do not add
        // duplicate cloud records.
        if (!TextUtils.isEmpty(cloudId) && !CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
            CloudService service = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
            if (service != null) {
                // The new cloud row is tied to this gallery through missionId, and its state
                // starts at 0.
                service.type = 2;
                service.state = 0;
                service.missionId = missionId;
                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(service, error)) {
                    Log.e("haha", "synGalleryCloud: " + error);
                    throw new Exception("云查询写入失败：" + error);
                }
                if (!TextUtils.isEmpty(service.url)) {
                    // Download and import failures only log and return, so one cloud result does
                    // not abort the whole gallery sync. Only a failed DB write, or a failed lookup
                    // that left error text, throws.
                    if (!mApp.getSurveyLogic().downloadCloudResult(service.id, service.url, error)) {
                        Log.e("haha", "synGalleryCloud: " + error);
                        return;
                    } else {
                        if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db")) {
                            Log.e("haha", "synGalleryCloud: 数据下载失败" + error);
                            return;
                        }
                        try {
                            // An empty downloaded .db file is recorded as state 3 and not
                            // imported.
                            if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db") == 0) {
                                service.state = 3;
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(service, error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                return;
                            }
                        } catch (IOException e) {
                            Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                            return;
                        }
                        if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db", error)) {
                            Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + error);
                            return;
                        }
                    }
                }
            } else if (error.length() > 0) {
                throw new Exception("获取云查询信息失败：" + error);
            }
        }
    }

    /**
     * 根据requestId下载云查询信息
     */
    private void synGalleryCloudByRequestId(String requestId, String missionId) throws Exception {
        if (!TextUtils.isEmpty(requestId)) {
            List<CloudService> services = new ArrayList<CloudService>();
            if (mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, services, error)) {
                if (!CollectionUtil.isEmpty(services)) {
                    for (CloudService service : services) {
                        synGalleryCloud(service.id, missionId);
                    }
                }
            }
        }
    }

    /**
     * 同步下载增量
     */
    private void synIncrement2(String syncTime) {
        final List<OperRecord> records = new ArrayList<>();
        // Local operation records are loaded before the request because the opttype 2 handling
        // compares server records against them. If this load fails, nothing is fetched.
        if (!GalleryDao.getInstance(mContext).getOperRecords(gallery.getId(), records, error)) {
            synFailed("同步失败：" + error);
            return;
        }

        final List<String> successIds = new ArrayList<>();

        // Single-element arrays let the anonymous callbacks update these counters.
        final int[] current = {0};
        final int[] size = {0};
        Disposable disposable = HttpApiClient.getInstance().getGalleryOperRecords(mApp.getSurveyLogic().getUrlPrefix(), syncTime, gallery.getId(), false).c(new Function<String, OperRecordListNetBean>() {
            @Override
            public OperRecordListNetBean apply(String s) {
                Log.i("haha", "map: " + s);
                return com.alibaba.fastjson.JSONObject.parseObject(s, OperRecordListNetBean.class);
            }
        }).a(new Function<OperRecordListNetBean, ObservableSource<OperRecordNetBean>>() {
            @Override
            public ObservableSource<OperRecordNetBean> apply(OperRecordListNetBean jsonObject) {
                Log.i("haha", "concatMap: ");
                List<OperRecordNetBean> datas = jsonObject.getData();
                // Records are applied oldest first by opttime, so a later server operation on the
                // same object overwrites an earlier one.
                Collections.sort(datas, new Comparator<OperRecordNetBean>() {
                    @Override
                    public int compare(OperRecordNetBean gallery, OperRecordNetBean t1) {
                        long t1_long = StringUtil.getLong(gallery.getOpttime());
                        long t2_long = StringUtil.getLong(t1.getOpttime());
                        if (t1_long > t2_long)
                            return 1;
                        else if (t1_long < t2_long)
                            return -1;
                        return 0;
                    }
                });
                size[0] = datas.size();
                // An empty list still emits one blank record, so the subscriber runs once. Then
                // current and size are both 0, and uploadSync is still reached.
                return size[0] == 0 ? Observable.just(new OperRecordNetBean()) : Observable.a(datas);
            }
        }).a(new Consumer<OperRecordNetBean>() {
            @Override
            public void accept(OperRecordNetBean record) throws Exception {
                Log.i("haha", "doOnNext: " + record.getId());
                synDownIncrementGallery(record, records);
            }
        }).b(Schedulers.b()).a(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperRecordNetBean>() {
            @Override
            public void accept(OperRecordNetBean record) throws Exception {
                Log.i("haha", "subscribe accept: " + record.getId());
                if (size[0] == 0)
                    uploadDialog.updateProgress(50, 100);
                else {
                    current[0]++;
                    // Download progress runs from 10 to 50 percent: 0.5 * 0.2 gives a base of 10,
                    // and the processed share adds up to 40. With size 4 and current 2, that is
                    // (0.1 + 0.5 * 0.4) * 100 = 30. The last record gives 50, the same value the
                    // empty case sets.
                    uploadDialog.updateProgress((int) ((0.5F * 0.2F + current[0] * 1.0F / size[0] * 0.4F) * 100), 100);
                    // Only non-empty record ids are collected for uploadSync, so the blank record
                    // from an empty list adds nothing.
                    if (!TextUtils.isEmpty(StringUtil.getString(record.getId(), "")))
                        successIds.add(StringUtil.getString(record.getId(), ""));
                }
                // uploadSync runs only after every record has arrived. An error in any record goes
                // to the error consumer instead, so the upload step is skipped.
                if (current[0] == size[0]) {
                    uploadSync(successIds);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.e("haha", "subscribe accept: " + throwable.getMessage());
                synFailed("同步失败：" + throwable.getMessage());
            }
        });
        // uploadDialog must already exist here and in the subscriber, which use it without a null
        // check. Cancel stops both this download and synDisposable, then refreshes the gallery.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                refreshGallery();
            }
        });
    }

    private Observable synServiceBasic() {
        // The basic-info request is sent only for an online login, a gallery that is not
        // draw-shape, and changed situation fields. Otherwise the method returns null, and callers
        // must check for it.
        if (mApp.isOnlineLogin() && !gallery.isDrawShape() && situationFragment.checkChange()) {
            // The edited fields are saved into gallery first, because the request below reads
            // name, type and description from it.
            situationFragment.save(gallery);
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            // The progress dialog is reused across calls and cannot be cancelled by the user. This
            // method never dismisses it.
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setTitle("请稍后...");
            mProgress.show();
            String url = "/jctb/updateAppbasic.action?id=" + gallery.getId() + "&heading=" + gallery.getGalleryName() + "&type=" + gallery.getType() + "&desc=" + gallery.getDesc();
            return HttpApiClient.getInstance().updateGalleryBasic(mApp.getSurveyLogic().getUrlPrefix(), gallery.getId(), gallery.getGalleryName(), gallery.getType(), gallery.getDesc()).a(RxJavaUtil.transformerToMain());
        }
        return null;
    }
}
