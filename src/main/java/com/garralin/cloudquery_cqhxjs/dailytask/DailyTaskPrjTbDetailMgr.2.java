package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.i;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 项目图斑详情页
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    private TaskPrj taskPrj;
    private DataExportDialog uploadDialog;
    /**
     * This buffer is shared by the cloud-query handling and the share methods, while strErr
     * collects errors from the upload path.
     */
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog mProgressDialog;
    private boolean m_bResult = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message code has its own handling. 2 ends the cloud query, 11 ends a successful
            // upload, 12 carries an upload error String in obj, and 13 carries progress in arg1
            // and arg2.
            if (msg.what == 2) {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    CloudService service = (CloudService) msg.obj;
                    // The state is reset to 0 before the cloud record is written. A failed write
                    // only shows a toast, and the gallery is still saved afterwards.
                    service.state = 0;
                    if (!CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(service, error)) {
                        ToastUtil.showMsg(mContext, "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---"
                                + error);
                    }
                    if (gallery != null) {
                        // The cloud record id is attached before the gallery is inserted, so the
                        // saved row points at the record just written.
                        gallery.setVipCloudId(service.id);
                        boolean bBack = false;
                        // Concrete subclasses must be tested before the generic insertYbrwTbToDb
                        // fallback, or they would be saved to the wrong table. A TaskXcJgTb whose
                        // project bizId is neither "3" nor "4" is not saved, so bBack stays false
                        // and the error toast shows.
                        if (gallery instanceof TaskXcJgTb) {
                            if (taskPrj.getBizId().equals("3")) {
                                bBack = GalleryDao.getInstance(mContext)
                                        .insertRcxcTb((TaskXcJgTb) gallery, error);
                            }else if (taskPrj.getBizId().equals("4")) {
                                bBack = GalleryDao.getInstance(mContext)
                                        .insertXmjgTb((TaskXcJgTb) gallery, error);
                            }
                        } else if (gallery instanceof TaskWjbsTb) {
                            bBack = GalleryDao.getInstance(mContext)
                                    .saveWjbsTb((TaskWjbsTb) gallery, error);
                        } else if (gallery instanceof TaskXfjbTb) {
                            bBack = GalleryDao.getInstance(mContext)
                                    .insertXfjbTb((TaskXfjbTb) gallery, error);
                        }else if (gallery instanceof TaskDczfTb) {
                            bBack = GalleryDao.getInstance(mContext)
                                    .saveDczfTb((TaskDczfTb) gallery, true,error);
                        }else if (gallery instanceof TaskLzgdTb) {
                            bBack = GalleryDao.getInstance(mContext)
                                    .insertLzgdTb((TaskLzgdTb) gallery,true,error);
                        }else if (gallery instanceof TaskJflzFw) {
                        bBack = GalleryDao.getInstance(mContext)
                                .saveJflzFw((TaskJflzFw) gallery,true,error);
                        } else {
                            bBack = GalleryDao.getInstance(mContext).insertYbrwTbToDb(
                                    gallery, error);
                        }
                        if (bBack) {
                            // Only a gallery in task state 2 is moved on. If the database change
                            // succeeds, bizid "6" goes to state 4 with tjState reset to 0, and
                            // every other bizid goes to state 3. The list is refreshed only on
                            // that success.
                            if (gallery.getTaskState() == 2) {
                                boolean flag = GalleryDao.getInstance(mContext)
                                        .changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), error);
                                if (!flag) {
                                    Log.e("haha", "\u4fee\u6539\u56fe\u6591\u8c03\u67e5\u72b6\u6001\u5931\u8d25: " + error);
                                } else {
                                    if ("6".equals(gallery.getBizid())) {
                                        gallery.setTaskState(4);
                                        gallery.setTjState(0);
                                    } else {
                                        gallery.setTaskState(3);
                                    }
                                    refreshListDatas();
                                }
                            }

                            // If requestTime cannot be parsed, the current time is used instead.
                            // The stored value is epoch milliseconds as a string, so a parsed time
                            // 1000 ms after the epoch is saved as "1000".
                            Date oleDate = new Date();
                            try {
                                oleDate = Constant.SDF_REQUESTTIME_DB.parse(service.requestTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            gallery.setLastModifyTime(String.valueOf(oleDate.getTime()));
                            GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                    gallery.getId(), gallery.getLastModifyTime(), error);
                        } else {
                            Toast.makeText(mContext, error.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The success dialog is shown after message 2 whether or not m_bResult is true. It
                // cannot be cancelled by the user and is closed by the timer below.
                final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();

                // Close the success dialog after 3.5 seconds on the main thread
                i.b(3500,
                        TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(new Consumer<Long>() {
                    @Override
                    public void accept(Long timeoutId) {
                        successDialog.dismiss();
                    }
                });
            } else if (msg.what == 11) {
                // The chain tests gallery.getBizid() for "5" and "6" but taskPrj.getBizId() for
                // "-7" and "7", and the first match wins. A gallery with bizid "6" never reaches
                // the project checks. Returned codes are written back only when
                // getXfjbBackEntities() is non-empty, and a failed write only shows a toast.
                if ("5".equals(gallery.getBizid())) {
                    List<XfjbBackEntitiy> backEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if(CollectionUtil.isNotEmpty(backEntities)){
                        boolean flag = GalleryDao.getInstance(mContext).updateXfjbPrjCodes(backEntities, strErr);
                        if (!flag) {
                            Toast.makeText(mContext, "\u66f4\u65b0\u7f16\u53f7\u5931\u8d25\uff1a" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if ("6".equals(gallery.getBizid())) {
                    List<XfjbBackEntitiy> backEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if(CollectionUtil.isNotEmpty(backEntities)){
                        boolean flag = GalleryDao.getInstance(mContext).updateDczfPrjCodes(backEntities, strErr);
                        if (!flag) {
                            Toast.makeText(mContext, "\u66f4\u65b0\u7f16\u53f7\u5931\u8d25\uff1a" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if ("-7".equals(taskPrj.getBizId())) {
                    List<XfjbBackEntitiy> backEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if(CollectionUtil.isNotEmpty(backEntities)){
                        boolean flag = GalleryDao.getInstance(mContext).updateLzgdPrjCodes(backEntities, strErr);
                        if (!flag) {
                            Toast.makeText(mContext, "\u66f4\u65b0\u7f16\u53f7\u5931\u8d25\uff1a" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if ("7".equals(taskPrj.getBizId())) {
                    List<XfjbBackEntitiy> backEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if(CollectionUtil.isNotEmpty(backEntities)){
                        boolean flag = GalleryDao.getInstance(mContext).updateXmjgPrjCodes(backEntities, strErr);
                        if (!flag) {
                            Toast.makeText(mContext, "\u66f4\u65b0\u7f16\u53f7\u5931\u8d25\uff1a" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The submit state is set to 2 in the table chosen by bizid. The "-7" and "7"
                // branches key on the project id, the others on the gallery id. On failure the
                // method returns before the uploaded flag is set, so the record is not marked as
                // uploaded.
                if ("6".equals(gallery.getBizid())) {
                    boolean flag = GalleryDao.getInstance(mContext).updateDczfTjState(2,
                            gallery.getId(), strErr);
                    if (!flag) {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } else if ("-7".equals(taskPrj.getBizId())) {
                    boolean flag = GalleryDao.getInstance(mContext).updateTjState(2,
                            taskPrj.getId(), strErr);
                    if (!flag) {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }else if ("7".equals(taskPrj.getBizId())) {
                boolean flag = GalleryDao.getInstance(mContext).updateJflzTjState(2,
                        taskPrj.getId(), strErr);
                if (!flag) {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                } else {
                    boolean flag = GalleryDao.getInstance(mContext).updateTaskTbState(
                            2, gallery.getId(), gallery.getBizid(), strErr);
                    if (!flag) {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
                // Media apply and drone state are updated only after the uploaded flag is written,
                // and their results are ignored. The "task.uploaded" broadcast with the bizid is
                // sent before viewBack() closes this page.
                if (GalleryDao.getInstance(mContext).updateUploadedFlag(
                        true, gallery.getId(), gallery.getBizid(), strErr)) {
                    GalleryDao.getInstance(mContext).updateGalleryMediaApply(gallery.getId(), true, strErr);
                    GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneState(gallery.getBizid(),
                            gallery.getId(), 2, strErr);
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                    Intent uploadIntent = new Intent("task.uploaded");
                    uploadIntent.putExtra("bizid", gallery.getBizid());
                    mContext.sendBroadcast(uploadIntent);
                    viewBack();
                } else {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (msg.what == 12) {
                // This local String hides the error field for the rest of this branch.
                String error = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25\uff1a" + error, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 13) {
                uploadDialog.updateProgress(msg.arg1, msg.arg2);
            }
        }
    };
    private Gallery gallery;
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private FragmentManager supportFragmentManager;
    private GpsUtils mGpsUtils;
    private Projection m_proj;

    public DailyTaskPrjTbDetailMgr(Context context, ViewGroup layer,
                                ManagerHub hub) {
        super(context, layer, hub);

        // The constructor casts the context to MainActivity, so the layout must be created with a
        // MainActivity or a ClassCastException is thrown.
        supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
        m_proj = ((MainActivity) context).getBaseProjection2();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * 收到任务删除广播时，若包含当前图斑则标记为已删除
     */
    class TaskDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra counts as an add and is ignored. Only a removal whose
            // taskIds list contains the current gallery id marks this page as deleted.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null && gallery.getId() != null
                        && taskIds.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

    /**
     * The button is disabled before the database update, so it stays disabled even if the update
     * fails. Share state 1 is stored with saveResult, and listeners get "share.oper" with
     * shareoper 1.
     */
    private void afterSaveGallery(String galleryId, String saveResult) {
        bottomSaveShareBtn.setEnabled(false);
        boolean bBack = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, saveResult, galleryId, error);
        if (bBack) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", galleryId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "\u6d88\u606f\u4fdd\u5b58\u5931\u8d25\uff1a" + error);
        }
    }

    /**
     * Cancelling stores share state 2 with a null result and broadcasts "share.oper" with
     * shareoper 2. The button stays disabled even if the update fails.
     */
    private void afterCancelShareGallery(String galleryId) {
        bottomCancelShareBtn.setEnabled(false);
        boolean bBack = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, galleryId, error);
        if (bBack) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", galleryId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "\u6d88\u606f\u53d6\u6d88\u5931\u8d25\uff1a" + error);
        }
    }
}
