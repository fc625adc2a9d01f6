/*
 * Lets the user review the surveyed tubans of one configured task, choose some and upload them,
 * and also pulls task updates down from the server. onCreate takes the task, a template tuban and
 * an optional SQL filter from the intent, opens the task database through ConfigTaskDataManager,
 * and loads two lists shown under two tabs: unsubmitted rows (f_status 3 or 5) and submitted rows
 * (f_status 4). The chosen flags on the unsubmitted tubans are the selection. uploadToCould checks
 * the selection's photo files, may ask the user through loseTipDialog, then confirms and hands the
 * selection to ConfigTaskUploadManager on a worker thread; handler, which that manager is given,
 * turns result codes into UI updates, marks rows submitted and reloads both lists. Separately,
 * synConfigTask queues unread update messages, and loadConfigData downloads and imports them one
 * after another, chaining through needSynMegs.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.PubDef.GwMessage;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.UploadGroupConfigTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.configtask.upload.adapter.ConfigTaskUploadAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.upload.adapter.ConfigTaskUploadWeiExAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.download.DownloadListener;
import com.garralin.cloudquery_cqhxjs.download.DownloadThread;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.LoseDialog;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnClickListener for the views that share onClick below: the time-sort header, the
 * filter button, the filter frame, and the reset and ok buttons.
 */
public class ConfigTaskUploadActivity extends BaseActivity implements OnClickListener {

    /**
     * Tab identifiers held in mUploadType and passed to setData and the submitted-list adapter;
     * WEI_UPLOAD selects the unsubmitted list, YI_UPLOAD the submitted one.
     */
    public static int WEI_UPLOAD = 1;
    public static int YI_UPLOAD = 2;

    //数据管理
    private ConfigTaskDataManager dataManager;
    /**
     * Import outcome written by the worker thread in loadConfigData and read in the UI-thread
     * runnable that thread posts right after, so each import overwrites the previous value before
     * it is read.
     */
    private boolean bResult;
    private int requestCode;

    /**
     * Set in onCreate from whether the account has a non-empty institution; initView enables the
     * unit-cloud button from it, and uploadToOrganWithoutSyn adds the institution name to its
     * prompt when it is true.
     */
    private boolean isHaveOrgan;
    /**
     * Holds the sort field and direction toggled by the time header; each tab switch replaces it
     * with a fresh FilterBean, which resets sorting.
     */
    private FilterBean filterBean = new FilterBean();
    /**
     * Filter option views collected in initView; initClick gives each one a listener that only
     * flips its selected state.
     */
    private List<View> filterViews = new ArrayList<>();
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban taskTuban;
    private TextView comformTv;
    private RelativeLayout uploadWarringRl;

    /**
     * Unsubmitted rows loaded by initWeiTaskData; each tuban's chosen flag is the upload selection
     * that getUploadGalleryList and refreshChooseNum read.
     */
    private List<ConfigTaskTuban> allWtjGalleryList = new ArrayList<>();
    /**
     * Submitted rows loaded by initYiTaskData and shown in data_yi_upload_lv; uploads never read
     * their chosen flags.
     */
    private List<ConfigTaskTuban> allYtjGalleryList = new ArrayList<>();

    private LinearLayout activity_data_upload_none;
    private TextView tv_data_upload_none_name;
    /**
     * Becomes true after a successful upload in handler; backHandle then broadcasts task.change
     * when the screen is left.
     */
    private boolean isUpload = false;
    /**
     * Select-all state shown by the blue and gray icons and toggled by upload_selectall.
     */
    private boolean mIsSelAll = true;

    private int mUploadType = WEI_UPLOAD;//1-未提交，2-已提交
    //顶部
    private View titleTaskSyn;
    private ImageView iv_title_task_syn;
    private TextView tv_title_task_syn;
    //顶部-动长项目提醒
    private View tab_dczf_msg;
    private ImageView iv_tab_dczf_msg;
    private View divider_dczf_msg;
    private TextView tv_wei_upload;
    private TextView tv_yi_upload;
    private ProgressDialog mProgressDialog;

    //提交数据
    private ListView data_yi_upload_lv;
    private ListView data_wei_upload_lv;
    private ExpandableListView expandWeiUploadExlist;
    private View ybrw_group;
    private View ybrw_biz_divider;
    private TextView tv_ybrw_bizname;
    private TextView tv_ybrw_cloud_open;
    private ImageView iv_ybrw_sel;
    private TextView tipView;//最下方提示语
    private TextView emptyTipView;

    private LinearLayout rl_upload_btn;
    private View uploadMyView;
    private View uploadOrganView;

    private LinearLayout upload_selectall;
    private ImageView upload_select_gray_iv;
    private ImageView upload_select_blue_iv;
    private TextView uploadNumTv;

    private TextView uploadTv;

    private LinearLayout filterTitleLl;
    private View sortTimeView;
    private TextView timeTv;
    private ImageView sortImgTime;
    private View filterView;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private View filterKplxTop;
    private ImageView filterKplxIv;
    private LinearLayout snapKplxP;
    private TextView ytjTv;
    private TextView wtjTv;
    private TextView sddyTv;
    private TextView jcjdTv;
    private TextView nfspTv;
    private TextView phjgTv;
    private TextView gdbhTv;
    private TextView zzxmgzTv;
    private TextView tdwfxcTv;
    private TextView kswfxcTv;
    private TextView dzzhyhxcTv;
    private TextView clbzxcTv;
    private TextView qtTv;
    private TextView reset;
    private TextView ok;
    private View frame_tj;//统计
    /**
     * Extra SQL from the intent, appended unchanged after the status condition in both list
     * queries, so it must be empty or text that may follow that condition, such as an added
     * and-clause.
     */
    private String filterSql;
    private View frame_dczf_msg;//动长项目反馈信息
    private TextView tv_dczf_msg_top;
    private ImageView iv_dczf_msg;
    private View view_dczf_msg_bottom;

    private ConfigTaskUploadAdapter yiUploadAdapter;

    private ConfigTaskUploadWeiExAdapter uploadWeiExAdapter;

    private DataExportDialog dialog;
    /**
     * Progress dialog of the current upload: created anew in uploadData and dismissed by handler
     * on success, on failure, or when a tuban has no f_id or cannot be saved.
     */
    private DataExportDialog uploadDialog;
    /**
     * Built once in initView and not cancelable by back or an outside touch, so the user has to
     * answer yes or no.
     */
    private LoseDialog loseTipDialog;//照片缺失提示框

    /**
     * HTML for the first-upload notice, rendered with Html.fromHtml by checkWarn.
     */
    private String upload_warring = " <font color=\"#333333\">【成果提交】默认提交到您的</font><font color=\"#4287FF\">单位云盘</font><font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font><font color=\"#4287FF\">工作组云盘</font><font color=\"#333333\">，您可随时登录web端查看。</font>";
    private TextView uploadInfoContent;

    private List<GwMessage> messageList = new ArrayList<>();
    private int needImportNum = 99999999;
    private int importedNum = 0;

    private List<Gallery> galleryList = new ArrayList<>();
    private DczfMsgReceiver mDczfMsgBroadcastReceiver;
    //错误信息
    private StringBuffer strErr = new StringBuffer();
    private DataExportDialog synDialog;//同步数据框
    private boolean hasDczfMsg = false;
    private long lastServerDczfMsgTime;
    private boolean isFirstIn = true;//是否是第一次进入界面

    /**
     * Queue of update messages still to import; synConfigTask fills it, and loadConfigData removes
     * each one after a successful import and starts the next from index 0.
     */
    private List<GwMessage> needSynMegs = new ArrayList<>();
    /**
     * Results of the latest photo check: tubans whose media rows all lack a file, and tubans with
     * only some missing. checkTubanImgs, checkUpGroupImgs and checkUploadImgs each clear both
     * lists first; the dialog listeners read them later.
     */
    private List<ConfigTaskTuban> noImgsTuban = new ArrayList<>();
    private List<ConfigTaskTuban> havePartImgsTuban = new ArrayList<>();
    /**
     * Group list from the intent; when it is non-empty and the task remark is not zjd, both list
     * adapters are built with it.
     */
    private ArrayList<TaskGroupInfo> listGroupInfos;

    /**
     * An open filter panel is closed first, and only a second back press leaves.
     * super.onBackPressed here reaches the inherited handler, not this class's override, so it
     * does not loop back into backHandle.
     */
    private void backHandle() {
        if (filterFrame.getVisibility() == View.VISIBLE) {
            filterFrame.setVisibility(View.GONE);
        } else {
            if (isUpload) {
                // Sent only when isUpload was set by a successful upload during this visit.
                Intent intent = new Intent("task.change");
                mContext.sendBroadcast(intent);
            }
            super.onBackPressed();
        }
    }

    /**
     * Checks one tuban's photo files. Returns false when it has no f_id or when no media row lacks
     * a file, an empty media list included, and true otherwise. Unlike checkUploadImgs, every
     * media row counts here, applied or server-only ones too. If every row lacks a file, the rows
     * are deleted, f_status is set to 2 and saved, and the tuban goes into noImgsTuban; if only
     * some do, it goes into havePartImgsTuban and nothing is changed.
     */
    private boolean checkTubanImgs(ConfigTaskTuban tuban) {
        havePartImgsTuban.clear();
        noImgsTuban.clear();

        String tubanId = null;
        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField field : taskFields) {
            if (field.f_fieldname.equals("f_id")) {
                tubanId = (String) field.getValue();
                break;
            }
        }
        if (tubanId == null) {
            return false;
        }
        // Reads every media row whose f_galleryid equals the tuban's f_id.
        List<Media> list = dataManager.selectMedias("f_galleryid =? ", new String[]{tubanId}, null, null, strErr);
        List<Media> droplist = new ArrayList<>();
        for (Media media : list) {
            // A row counts as missing when it has no local path or its file no longer exists on
            // disk.
            if (TextUtils.isEmpty(media.getLocalPath())) {
                droplist.add(media);
            } else {
                File imageFile = new File(media.getLocalPath());
                if (!imageFile.exists()) {
                    droplist.add(media);
                }
            }
        }
        if (droplist.size() == 0) {//证明所有的都有图片,直接走提交逻辑
            return false;
        } else {//证明部分或者全部不存在
            // Example: 3 rows with all 3 files gone gives droplist 3 equal to list 3, so every
            // record goes; with 1 of 3 gone the next branch records a partial case instead.
            if (droplist.size() == list.size()) {//全部缺失：删除照片记录，并将图斑状态重置为未调查
                // Deletes all media rows of the tuban by f_galleryid, since none of them has a
                // file left.
                dataManager.deleteMedia("f_galleryid = ?", new String[]{tubanId});
                //更新图斑状态为未调查
                for (TaskField field : taskFields) {
                    if (field.f_fieldname.equals("f_status")) {
                        // Status 2 lies outside both list queries (3 or 5, and 4), so after a
                        // reload the tuban leaves both tabs.
                        field.setValue(2);
                        break;
                    }
                }
                // Writing the changed field list back under the same f_id is what makes the reset
                // persist.
                dataManager.updateData(tuban, " f_id =? ", new String[]{tubanId});
                noImgsTuban.add(tuban);
                return true;
            } else if (droplist.size() != 0 && droplist.size() != list.size()) {//部分缺失，记录下来待处理
                havePartImgsTuban.add(tuban);
            }
            return true;
        }
    }

    /**
     * Runs the same check as checkTubanImgs over every tuban of a group and collects the results
     * in the two lists instead of returning a value. Tubans with nothing missing are skipped, and
     * one tuban's result never stops the loop. All-missing tubans are reset and saved at once,
     * before any caller can show a dialog.
     */
    private void checkUpGroupImgs(UploadGroupConfigTuban tuban) {
        noImgsTuban.clear();
        havePartImgsTuban.clear();

        List<ConfigTaskTuban> yPList = tuban.getTuben();
        for (ConfigTaskTuban ypArea : yPList) {
            String ypId = null;
            List<TaskField> taskFields = ypArea.getTaskFields();
            for (TaskField field : taskFields) {
                if (field.f_fieldname.equals("f_id")) {
                    ypId = (String) field.getValue();
                    break;
                }
            }
            List<Media> list = dataManager.selectMedias("f_galleryid =? ", new String[]{ypId}, null, null, strErr);
            List<Media> droplist = new ArrayList<>();
            for (Media media : list) {
                if (TextUtils.isEmpty(media.getLocalPath())) {
                    droplist.add(media);
                } else {
                    File imageFile = new File(media.getLocalPath());
                    if (!imageFile.exists()) {
                        droplist.add(media);
                    }
                }
            }
            if (droplist.size() == 0) {
                continue;
            } else {//证明部分或者全部不存在
                if (droplist.size() == list.size()) {//全部缺失：删除照片记录，并将图斑状态重置为未调查
                    noImgsTuban.add(ypArea);
                    dataManager.deleteMedia("f_galleryid = ?", new String[]{ypId});
                    //更新图斑状态为未调查
                    for (TaskField field : taskFields) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(2);
                            break;
                        }
                    }
                    dataManager.updateData(ypArea, " f_id =? ", new String[]{ypId});
                    continue;
                } else if (droplist.size() != 0 && droplist.size() != list.size()) {
                    havePartImgsTuban.add(ypArea);
                }
            }
        }
    }

    /**
     * Sorts the given tubans into noImgsTuban (every photo missing) and havePartImgsTuban (some
     * counted photos missing while others, or uploaded ones, remain). Both lists are cleared
     * first, so they hold only this call's result. A tuban with no counted photos goes into
     * neither list.
     */
    private void checkUploadImgs(List<ConfigTaskTuban> tubans) {
        noImgsTuban.clear();
        havePartImgsTuban.clear();

        if (CollectionUtil.isEmpty(tubans)) {
            return;
        }

        for (ConfigTaskTuban tuban : tubans) {
            String ypId = null;
            List<TaskField> taskFields = tuban.getTaskFields();
            for (TaskField field : taskFields) {
                if (field.f_fieldname.equals("f_id")) {
                    ypId = (String) field.getValue();
                    break;
                }
            }
            List<Media> list = dataManager.selectMedias("f_galleryid =? ", new String[]{ypId}, null, null, strErr);
            // allCount keeps the unfiltered size, which the comparisons with droplist below use.
            int allCount = list.size();
            if (CollectionUtil.isNotEmpty(list)) {
                // The iterator's own remove drops rows during the loop without a
                // ConcurrentModificationException.
                Iterator<Media> it = list.iterator();
                while (it.hasNext()) {
                    Media media = it.next();
                    // 排除已上传或只有服务端路径的照片
                    if (media.isApplied() || (TextUtils.isEmpty(media.getLocalPath()) && !TextUtils.isEmpty(media.getServerpath()))) {
                        it.remove();
                    }
                }
            }
            // Example: 4 media rows, 1 applied and 3 local with 2 files gone. 3 are counted and 2
            // dropped, so the tuban is partial. Had all 3 files been gone, it would still be
            // partial, since the applied photo remains: only a tuban none of whose rows remain
            // counts as all missing.
            List<Media> droplist = new ArrayList<>();
            for (Media media : list) {
                if (TextUtils.isEmpty(media.getLocalPath())) {
                    droplist.add(media);
                } else {
                    File imageFile = new File(media.getLocalPath());
                    if (!imageFile.exists()) {
                        droplist.add(media);
                    }
                }
            }
            if (droplist.size() == 0) {
                continue;
            } else {//证明部分或者全部不存在
                if (droplist.size() == allCount) {//全部缺失：删除照片记录，并将图斑状态重置为未调查
                    noImgsTuban.add(tuban);
                    // The delete matches on f_galleryid: every media row of the tuban is missing
                    // here, none of them skipped by the filter above.
                    dataManager.deleteMedia("f_galleryid = ?", new String[]{ypId});
                    //更新图斑状态为未调查
                    for (TaskField field : taskFields) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(2);
                            break;
                        }
                    }
                    dataManager.updateData(tuban, " f_id =? ", new String[]{ypId});
                    continue;
                } else if (droplist.size() != 0 && droplist.size() != allCount) {//部分照片缺失，先提示用户，根据用户选择是否删除相关记录
                    havePartImgsTuban.add(tuban);
                }
            }
        }
    }

    /**
     * Shows the first-upload notice while the FRISTACTION preference still holds true, its
     * default; the comformTv listener in initClick stores false so it is not shown again.
     */
    private void checkWarn() {
        Boolean fristAction = (Boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristUpload", true);
        if (fristAction) {
            // Returning true consumes every touch on the overlay, so views beneath it get none
            // while the notice is up.
            uploadWarringRl.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            uploadWarringRl.setVisibility(View.VISIBLE);
            uploadInfoContent.setText(Html.fromHtml(upload_warring));
        }
    }

    /**
     * Two tubans match when their f_id values are equal; false when either tuban is null. Used
     * after a reload to find the fresh copy of a tuban chosen before.
     */
    private boolean compareConfigTuban(ConfigTaskTuban tuban, ConfigTaskTuban otherTuban) {
        if (tuban == null || otherTuban == null) {
            return false;
        }
        List<TaskField> taskFields = tuban.getTaskFields();
        List<TaskField> otherTaskFields = otherTuban.getTaskFields();

        String id = null;
        String otherId = null;
        for (TaskField field : taskFields) {
            if (field.f_fieldname.equals("f_id")) {
                id = (String) field.getValue();
                break;
            }
        }

        for (TaskField field : otherTaskFields) {
            if (field.f_fieldname.equals("f_id")) {
                otherId = (String) field.getValue();
                break;
            }
        }
        return otherId.equals(id);
    }

    /**
     * Shows loseTipDialog for the latest check and returns true when either list is non-empty,
     * false when both are empty. The message names each tuban by f_tbmc with its case. Yes removes
     * the missing rows of partial tubans through dealPartImgsTuban and reloads the unsubmitted
     * list; all-missing tubans were already reset by the check itself.
     */
    private boolean dealImgs() {
        if (noImgsTuban.size() != 0 && havePartImgsTuban.size() != 0) {
            if (loseTipDialog != null) {
                loseTipDialog.show();
                StringBuffer sb = new StringBuffer();
                for (ConfigTaskTuban tubanItem : noImgsTuban) {
                    sb.append(getTubanMc(tubanItem) + " 图斑照片全部缺失 (已经重置成未调查)\n");
                }
                for (ConfigTaskTuban tubanItem : havePartImgsTuban) {
                    sb.append(getTubanMc(tubanItem) + " 图斑照片部分缺失 \n");
                }

                sb.append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(sb.toString());
                loseTipDialog.setListener(new LoseDialog.OnLoseListener() {

                    @Override
                    public void onOk() {
                        loseTipDialog.dismiss();
                        for (ConfigTaskTuban tuban : havePartImgsTuban) {
                            dealPartImgsTuban(tuban);
                        }
                        initWeiTaskData();
                    }

                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        initWeiTaskData();
                        uploadWeiExAdapter.notifyDataSetChanged();
                    }
                });
            }
            return true;
        } else if (havePartImgsTuban.size() != 0 && noImgsTuban.size() == 0) {
            if (loseTipDialog != null) {
                loseTipDialog.show();
                StringBuffer sb = new StringBuffer();

                for (ConfigTaskTuban tubanItem : havePartImgsTuban) {
                    sb.append(getTubanMc(tubanItem) + " 图斑照片部分缺失 \n");
                }

                sb.append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(sb.toString());
                loseTipDialog.setListener(new LoseDialog.OnLoseListener() {

                    @Override
                    public void onOk() {
                        for (ConfigTaskTuban tuban : havePartImgsTuban) {
                            dealPartImgsTuban(tuban);
                        }
                        loseTipDialog.dismiss();
                        initWeiTaskData();
                        uploadWeiExAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        uploadWeiExAdapter.notifyDataSetChanged();
                    }
                });
            }
            return true;
        } else if (havePartImgsTuban.size() == 0 && noImgsTuban.size() != 0) {
            if (loseTipDialog != null) {
                loseTipDialog.show();
                StringBuffer sb = new StringBuffer();
                for (ConfigTaskTuban tubanItem : noImgsTuban) {
                    sb.append(getTubanMc(tubanItem) + " 图斑照片全部缺失 (已经重置成未调查)\n");
                }

                sb.append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(sb.toString());
                loseTipDialog.setListener(new LoseDialog.OnLoseListener() {

                    @Override
                    public void onOk() {
                        loseTipDialog.dismiss();
                        initWeiTaskData();
                        uploadWeiExAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        initWeiTaskData();
                        uploadWeiExAdapter.notifyDataSetChanged();
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes the media rows of one tuban whose local file is missing, but only when some and not
     * all are missing; true only in that case. False for no f_id, nothing missing or everything
     * missing. uploadToCould treats false as failure and stops the upload. As in checkUploadImgs,
     * applied rows and rows with only a server path are skipped and never deleted here.
     */
    private boolean dealPartImgsTuban(ConfigTaskTuban tuban) {
        String tubanId = null;
        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField field : taskFields) {
            if (field.f_fieldname.equals("f_id")) {
                tubanId = (String) field.getValue();
                break;
            }
        }
        if (tubanId == null) {
            return false;
        }
        List<Media> list = dataManager.selectMedias("f_galleryid =? ", new String[]{tubanId}, null, null, strErr);
        List<Media> droplist = new ArrayList<>();
        for (Media media : list) {
            // 排除已上传或只有服务端路径的照片
            if (media.isApplied() || (TextUtils.isEmpty(media.getLocalPath()) && !TextUtils.isEmpty(media.getServerpath()))) {
                continue;
            }
            if (TextUtils.isEmpty(media.getLocalPath())) {
                droplist.add(media);
            } else {
                File imageFile = new File(media.getLocalPath());
                if (!imageFile.exists()) {
                    droplist.add(media);
                }
            }
        }
        if (droplist.size() == 0) {//证明所有的都有图片,直接走提交逻辑
            return false;
        } else {//证明部分或者全部不存在
            // Example: 5 rows, 1 applied and 4 local with all 4 files gone: droplist 4 differs
            // from list 5, so the 4 rows are deleted and true returned. With no applied row, 4 of
            // 4 gone gives equal sizes and false.
            if (droplist.size() == list.size()) {
                return false;
            } else if (droplist.size() != 0 && droplist.size() != list.size()) {//部分损坏，那么直接删除这些损坏的记录，整个提交流程继续跑
                for (Media media : droplist) {
                    // Each missing row is deleted by its own f_id, leaving the tuban's other
                    // photos in place.
                    dataManager.deleteMedia("f_id = ?", new String[]{media.getId()});
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Builds a new list of the unsubmitted tubans whose chosen flag is set, in list order; it is
     * empty when none are chosen, and removing from it leaves allWtjGalleryList unchanged.
     */
    private List<ConfigTaskTuban> getOtherUploadGalleryList() {
        List<ConfigTaskTuban> list = new ArrayList<>();
        for (ConfigTaskTuban tuban : allWtjGalleryList) {
            if (tuban.isChose()) {
                list.add(tuban);
            }
        }
        return list;
    }

    /**
     * Returns the tuban's f_tbmc value, or an empty string when the field is absent or empty; used
     * to name tubans in the loss messages.
     */
    private String getTubanMc(ConfigTaskTuban tuban) {
        String tubanMc = null;
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_tbmc")) {
                tubanMc = (String) field.getValue();
                break;
            }
        }
        return TextUtils.isEmpty(tubanMc) ? "" : tubanMc;
    }

    /**
     * Each call rebuilds the selection from the current flags, so callers see it as it stands at
     * that moment.
     */
    private List<ConfigTaskTuban> getUploadGalleryList() {
        return getOtherUploadGalleryList();
    }

    /**
     * Registers DczfMsgReceiver for new.msg.config once; the null check stops a second
     * registration, and unregistBroadcast clears the field again.
     */
    private void initBroadcast() {
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.config"));
        }
    }

    /**
     * Wires listeners to the views found in initView, so it must run after it; it also looks up
     * the notice views that checkWarn uses, so checkWarn must come later.
     */
    private void initClick() {
        m_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backHandle();
            }
        });

        // Title button that starts the update import chain through synConfigTask.
        titleTaskSyn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                synConfigTask();
            }
        });
        iv_ybrw_sel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Flips only mIsSelAll and its two icons; the tubans' chosen flags are not changed here.
        upload_selectall.setOnClickListener(new OnClickListener() {//全选和反选

            @Override
            public void onClick(View v) {
                mIsSelAll = !mIsSelAll;
                refreshSelAllView();
            }
        });
        // Opens the message panel in place of the list frame and enables both list tabs, so either
        // can bring the lists back. The panel text depends on whether the lower config record for
        // this bizid has isNewMsg equal to 1.
        tab_dczf_msg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(true);
                frame_dczf_msg.setVisibility(View.VISIBLE);
                frame_tj.setVisibility(View.GONE);
                tv_wei_upload.setEnabled(true);
                tv_yi_upload.setEnabled(true);
                LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                if (lownerConfigInfo != null && lownerConfigInfo.isNewMsg == 1) {
                    refreshDczfMsgFrameView(true);
                } else {
                    refreshDczfMsgFrameView(false);
                }
            }
        });
        // Switching to the unsubmitted tab resets sorting and clears every chosen flag, so a
        // selection never survives a tab switch.
        tv_wei_upload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);
                mUploadType = WEI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();

                for (ConfigTaskTuban tuban : allWtjGalleryList) {
                    tuban.setChose(false);
                }

                setData(mUploadType);

            }
        });
        // Same reset for the submitted tab; it clears the submitted list's flags.
        tv_yi_upload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);

                mUploadType = YI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();

                for (ConfigTaskTuban tuban : allYtjGalleryList) {
                    tuban.setChose(false);
                }

                setData(mUploadType);
            }
        });
        // uploadMyView uploads with share type 1 after a confirm dialog; uploadOrganView uses
        // share type 2.
        uploadMyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadToMyWithoutSyn();
            }
        });
        uploadOrganView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadToOrganWithoutSyn();
            }
        });

        // These clicks land in onClick below, whose switch acts only on the time-sort view.
        sortTimeView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        filterParentLl.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 防止触摸
                return true;
            }
        });

        // Toggles the kplx option panel and flips the arrow icon to match its visibility.
        filterKplxTop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (snapKplxP.getVisibility() == View.VISIBLE) {
                    snapKplxP.setVisibility(View.GONE);
                    filterKplxIv.setImageResource(R.drawable.arror_down);
                } else {
                    snapKplxP.setVisibility(View.VISIBLE);
                    filterKplxIv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        for (final View filterItem : filterViews) {
            filterItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    filterItem.setSelected(!filterItem.isSelected());
                }
            });
        }

        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        // The main submit button: the photo check and the whole upload flow start here.
        uploadTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {//确认上传，弹窗
                uploadToCould();
            }
        });

        uploadWarringRl = (RelativeLayout) findViewById(R.id.upload_warring_rl);
        uploadInfoContent = (TextView) findViewById(R.id.upload_info_content);
        comformTv = (TextView) findViewById(R.id.comform_tv);
        // Closing the notice stores false under FRISTACTION/fristUpload, which checkWarn reads on
        // later visits.
        comformTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristUpload", false);
            }
        });
    }

    /**
     * Finds all views and sets their starting visibility. It also fills filterViews, which
     * initClick iterates, so it must run first; isHaveOrgan must already be set, since the
     * unit-cloud button is enabled from it.
     */
    private void initView() {
        if (loseTipDialog == null) {
            loseTipDialog = new LoseDialog(m_Activity);
            loseTipDialog.setCanceledOnTouchOutside(false);
            loseTipDialog.setCancelable(false);
        }
        titleTaskSyn = findViewById(R.id.title_right);
        titleTaskSyn.setVisibility(View.GONE);
        iv_title_task_syn = (ImageView) findViewById(R.id.title_iv_task_syn);
        tv_title_task_syn = (TextView) findViewById(R.id.title_tv_task_syn);

        tab_dczf_msg = findViewById(R.id.dczf_msg);
        iv_tab_dczf_msg = (ImageView) findViewById(R.id.iv_dczf_msg);
        divider_dczf_msg = findViewById(R.id.dczf_msg_divider);
        tab_dczf_msg.setVisibility(View.GONE);
        divider_dczf_msg.setVisibility(View.GONE);

        frame_dczf_msg = findViewById(R.id.dczf_msf_frame);
        frame_tj = findViewById(R.id.activity_upload_tj);
        frame_dczf_msg.setVisibility(View.GONE);
        frame_tj.setVisibility(View.VISIBLE);
        tv_dczf_msg_top = (TextView) findViewById(R.id.dczf_upload_msg_tv_top);
        iv_dczf_msg = (ImageView) findViewById(R.id.dczf_upload_msg_iv);
        view_dczf_msg_bottom = findViewById(R.id.dczf_upload_msg_tv_bottom);

        tv_wei_upload = (TextView) findViewById(R.id.tv_wei_upload);
        tv_yi_upload = (TextView) findViewById(R.id.tv_yi_upload);

        activity_data_upload_none = (LinearLayout) findViewById(R.id.activity_data_upload_none);
        tv_data_upload_none_name = (TextView) findViewById(R.id.tv_data_upload_name);
        data_yi_upload_lv = (ListView) findViewById(R.id.data_yi_upload_lv);
        data_wei_upload_lv = (ListView) findViewById(R.id.data_wei_upload_lv);
        expandWeiUploadExlist = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist);
        ybrw_group = findViewById(R.id.actiivty_upload_ybrw_group);
        ybrw_biz_divider = findViewById(R.id.activity_upload_ybrw_divider);
        tv_ybrw_bizname = (TextView) findViewById(R.id.activity_upload_ybrw_bizname);
        tv_ybrw_cloud_open = (TextView) findViewById(R.id.activity_upload_ybrw_open_close_tv);
        iv_ybrw_sel = (ImageView) findViewById(R.id.activity_upload_ybrw_select_iv);
        tv_ybrw_cloud_open.setVisibility(View.GONE);
        //最下面的两个提交至-
        rl_upload_btn = (LinearLayout) findViewById(R.id.rl_upload_btn);
        uploadMyView = findViewById(R.id.activity_data_upload_my);
        uploadOrganView = findViewById(R.id.activity_data_upload_organ);

        tipView = (TextView) findViewById(R.id.activity_upload_tip);
        tipView.setVisibility(View.GONE);
        emptyTipView = (TextView) findViewById(R.id.tv_upload_tip);
        if (!isHaveOrgan) {
            uploadOrganView.setEnabled(false);
        } else {
            uploadOrganView.setEnabled(true);
        }

        upload_selectall = (LinearLayout) findViewById(R.id.upload_select);
        upload_select_gray_iv = (ImageView) findViewById(R.id.upload_gray_iv);
        upload_select_blue_iv = (ImageView) findViewById(R.id.upload_blue_iv);
        uploadNumTv = (TextView) findViewById(R.id.upload_num_tv);
        uploadTv = (TextView) findViewById(R.id.upload_tv);

        filterTitleLl = (LinearLayout) findViewById(R.id.filter_title_ll);
        sortTimeView = findViewById(R.id.activity_upload_time);
        timeTv = (TextView) findViewById(R.id.time_tv);
        sortImgTime = (ImageView) findViewById(R.id.sort_img_time);
        filterView = findViewById(R.id.activity_upload_filter);
        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) findViewById(R.id.filter_parent_ll);
        filterKplxTop = findViewById(R.id.activity_upload_filter_kplx_top);
        filterKplxIv = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv);

        ytjTv = (TextView) findViewById(R.id.ytj_tv);
        filterViews.add(ytjTv);
        wtjTv = (TextView) findViewById(R.id.wtj_tv);
        filterViews.add(wtjTv);
        snapKplxP = (LinearLayout) findViewById(R.id.snap_kplx_p);

        sddyTv = (TextView) findViewById(R.id.sddy_tv);
        filterViews.add(sddyTv);
        jcjdTv = (TextView) findViewById(R.id.jcjd_tv);
        filterViews.add(jcjdTv);
        nfspTv = (TextView) findViewById(R.id.nfsp_tv);
        filterViews.add(nfspTv);
        phjgTv = (TextView) findViewById(R.id.phjg_tv);
        filterViews.add(phjgTv);
        gdbhTv = (TextView) findViewById(R.id.gdbh_tv);
        filterViews.add(gdbhTv);
        zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv);
        filterViews.add(zzxmgzTv);

        tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv);
        filterViews.add(tdwfxcTv);
        kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv);
        filterViews.add(kswfxcTv);
        dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv);
        filterViews.add(dzzhyhxcTv);
        clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv);
        filterViews.add(clbzxcTv);
        qtTv = (TextView) findViewById(R.id.qt_tv);
        filterViews.add(qtTv);

        reset = (TextView) findViewById(R.id.reset);
        ok = (TextView) findViewById(R.id.ok);
    }

    /**
     * Reloads the unsubmitted list from the task table: rows with f_status 3 or 5, narrowed by
     * filterSql. A null result means a query error, which is toasted while the old list stays;
     * otherwise the same list object is cleared and refilled, so every holder of that object sees
     * the new rows.
     */
    private void initWeiTaskData() {
        String sql = "select * from " + taskInfo.f_tablename + " where (f_status = 3 or f_status = 5) " + filterSql;
        List<ConfigTaskTuban> list = dataManager.selectDatas(sql, strErr);
        if (list == null) {
            ToastUtil.showMsg(mContext, strErr.toString());
        } else {
            allWtjGalleryList.clear();
            allWtjGalleryList.addAll(list);
        }
    }

    /**
     * Same reload for submitted rows, f_status 4.
     */
    private void initYiTaskData() {
        String sql = "select * from " + taskInfo.f_tablename + " where f_status = 4 " + filterSql;

        List<ConfigTaskTuban> list = dataManager.selectDatas(sql, strErr);
        if (list == null) {
            ToastUtil.showMsg(mContext, strErr.toString());
        } else {
            allYtjGalleryList.clear();
            allYtjGalleryList.addAll(list);
        }
    }

    /**
     * Downloads one update message's data file and imports it, then continues with the next queued
     * message. Order: online and network checks, a file name from message.data, a download into
     * SurveyApp.TEMP_PATH, an import on a worker thread, then bookkeeping on the UI thread. Each
     * early exit closes synDialog, because later links of the chain arrive with the dialog already
     * open.
     */
    private void loadConfigData(final GwMessage message) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            if (synDialog != null && synDialog.isShowing()) {
                synDialog.dismiss();
            }
            return;
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            if (synDialog != null && synDialog.isShowing()) {
                synDialog.dismiss();
            }
            return;

        }

        String tempPath = SurveyApp.TEMP_PATH;
        String fileName = null;

        // The file name is the text after the last separator: data dir/sub/file.zip gives
        // file.zip. No separator, or a trailing one, leaves it empty and ends with a path error
        // toast.
        if (!TextUtils.isEmpty(message.data)) {
            int index = message.data.lastIndexOf(File.separator);
            if (index != -1) {
                fileName = message.data.substring(index + File.separator.length());
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.showMsg(mContext, "数据文件路径错误：" + message.data);
            if (synDialog != null && synDialog.isShowing()) {
                synDialog.dismiss();
            }
            return;
        }
        FileUtil.mkDirs(tempPath);
        // Any file already at this path is deleted before the download writes there.
        final File saveFile = new File(tempPath, fileName);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        // The dialog is built when the field is null or the earlier dialog was closed, and is then
        // reused by every later message of the chain. It is closed only at the end of the chain or on a failure.
        if (synDialog == null || !synDialog.isShowing()) {
            synDialog = new DataExportDialog(mContext);
            synDialog.setDescription("任务数据同步中...");
            synDialog.setTitle("任务加载");
            synDialog.setCancelable(false);
            synDialog.show();
        }
        // The survey logic turns the message's data path into the download URL; its errors go to
        // strErr.
        String urlString = app.getSurveyLogic().getObsUrl(message.data, strErr);
        new DownloadThread(urlString, tempPath, fileName, new DownloadListener() {

            @Override
            public void updateProgress(int status, long downloadPos, long totalSize) {
                synDialog.updateProgress(Integer.parseInt("" + totalSize), Integer.parseInt("" + downloadPos));
            }

            @Override
            public void onFinished() {//下载完成
                // The import runs off the UI thread; on this callback only the dialog text
                // changes.
                synDialog.updateDescription("数据导入中...");

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        //下载成功，开始解析导入
                        try {
                            // parserTask gets the message's bizId, update flag, task mode and
                            // action along with the downloaded file; any exception marks the
                            // import failed and adds its message to strErr.
                            ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, saveFile.getAbsolutePath());
                            bResult = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            strErr.append(e.getMessage());
                            bResult = false;
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {//主要更新UI

                            @Override
                            public void run() {
                                if (bResult) {
                                    UserDbManager udm = UserDbManager.getInstance(mContext);
                                    // A failed status update is only reported: message.isHandled
                                    // stays false, yet the chain still moves on.
                                    if (udm.updateMessageHandle(message.id, true, strErr)) {
                                        message.isHandled = true;
                                    } else {
                                        ToastUtil.showMsg(mContext, "消息状态更新失败：" + strErr);
                                    }
                                    //如果有多条消息的话，递回去继续执行
                                    needSynMegs.remove(message);
                                    if (CollectionUtil.isNotEmpty(needSynMegs)) {
                                        GwMessage msg = needSynMegs.get(0);
                                        loadConfigData(msg);
                                    } else {
                                        synDialog.dismiss();
                                        refreshConfigMsgView();//刷新动长提醒按钮
                                        Intent intent = new Intent("task.uploaded");
                                        sendBroadcast(intent);
                                        ToastUtil.showMsg(mContext, "数据同步成功!");

                                    }
                                } else {
                                    // A failed import ends the chain; the remaining messages stay
                                    // in needSynMegs until the next synConfigTask clears and
                                    // refills it.
                                    synDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "数据导入失败：同步失败" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String status) {
                // A download error ends the chain the same way, switching to the UI thread because
                // the dialog and toast are UI work.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synDialog.dismiss();
                        ToastUtil.showMsg(mContext, "数据同步失败！");
                    }
                });
            }
        }).start();
    }


    /**
     * Counts the chosen tubans in the unsubmitted list and writes the count to the label; 2 of 5
     * chosen gives 选择：2. The null check lets it run before initView.
     */
    private void refreshChooseNum() {
        int chooseNum = 0;//已选取的图斑个数
        if (CollectionUtil.isNotEmpty(allWtjGalleryList)) {
            for (ConfigTaskTuban tuban : allWtjGalleryList) {
                if (tuban.isChose()) {
                    chooseNum++;
                }
            }
        }
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + chooseNum);
        }
    }

    /**
     * Reads the lower config record for this bizid and, when isNewMsg is 1, shows the red tab icon
     * and the new-task panel text; any other value, or no record, gives the gray icon and the
     * no-update text.
     */
    private void refreshConfigMsgView() {
        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (lownerConfigInfo != null && lownerConfigInfo.isNewMsg == 1) {
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_red);
        } else {
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_gray);
        }
        //顶部的反馈信息
        if (lownerConfigInfo != null && lownerConfigInfo.isNewMsg == 1) {
            refreshDczfMsgFrameView(true);
        } else {
            refreshDczfMsgFrameView(false);
        }
    }

    /**
     * The no-update text colors and bolds the substring 暂无: indexOf gives 8 and the span ends at 8
     * + 2 = 10, covering just those two characters.
     */
    private void refreshDczfMsgFrameView(boolean isNew) {
        if (isNew) {
            tv_dczf_msg_top.setText("您有新的任务待同步！");
            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_big);
            view_dczf_msg_bottom.setVisibility(View.VISIBLE);
        } else {
            String txt = "当前外网web端暂无数据更新！";
            SpannableString sText = new SpannableString(txt);
            sText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue2)), txt.indexOf("暂无"), txt.indexOf("暂无") + "暂无".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sText.setSpan(new StyleSpan(Typeface.BOLD), txt.indexOf("暂无"), txt.indexOf("暂无") + "暂无".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_dczf_msg_top.setText(sText);
            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_none);
            view_dczf_msg_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Shows exactly one of the two select icons, matching mIsSelAll.
     */
    private void refreshSelAllView() {
        if (mIsSelAll) {
            upload_select_blue_iv.setVisibility(View.VISIBLE);
            upload_select_gray_iv.setVisibility(View.GONE);
        } else {
            upload_select_blue_iv.setVisibility(View.GONE);
            upload_select_gray_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the drop icon back, matching the fresh FilterBean set on a tab switch.
     */
    private void refreshSortTimeIv() {
        sortImgTime.setImageResource(R.mipmap.drop);
    }

    /**
     * Styles the two tabs and swaps the visible lists for mUploadType. The active tab is disabled
     * so it cannot be clicked again, the other enabled. Unsubmitted mode shows the expandable
     * list, the upload buttons and an empty-list tip chosen by whether the remark is zjd;
     * submitted mode shows the flat list and hides the upload buttons.
     */
    private void refreshUploadTypeView() {
        if (mUploadType == WEI_UPLOAD) {
            tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_1);
            tv_yi_upload.setBackgroundResource(R.drawable.right_2);
            tv_wei_upload.setEnabled(false);
            tv_yi_upload.setEnabled(true);
            rl_upload_btn.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.VISIBLE);
            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                emptyTipView.setText(mContext.getString(R.string.tips_zjd_task_upload_empty));
            } else {
                emptyTipView.setText(mContext.getString(R.string.tips_task_upload_empty));
            }

            data_yi_upload_lv.setVisibility(View.GONE);
            data_wei_upload_lv.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            expandWeiUploadExlist.setVisibility(View.VISIBLE);
            filterTitleLl.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            ybrw_biz_divider.setVisibility(View.GONE);
        } else {
            tv_yi_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_2);
            tv_yi_upload.setBackgroundResource(R.drawable.right_1);
            tv_wei_upload.setEnabled(true);
            tv_yi_upload.setEnabled(false);
            rl_upload_btn.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            filterTitleLl.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.VISIBLE);
            ybrw_biz_divider.setVisibility(View.VISIBLE);
            tv_ybrw_cloud_open.setVisibility(View.GONE);
            iv_ybrw_sel.setVisibility(View.GONE);
            data_yi_upload_lv.setVisibility(View.VISIBLE);
            data_wei_upload_lv.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry that writes a given count into the label refreshChooseNum uses; the null check
     * covers calls before initView.
     */
    public void setUploadNum(int num) {
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + num);
        }
    }

    /**
     * Hides the empty-state view first, so only the branch that finds its list empty shows it
     * again.
     */
    private void setData(int uploadType) {

        activity_data_upload_none.setVisibility(View.GONE);
        if (uploadType == WEI_UPLOAD) {
            setWeiData();
        } else if (uploadType == YI_UPLOAD) {
            setYiData();
        }
    }

    /**
     * Wraps the whole unsubmitted list into one group named after the task and shows it in the
     * expandable list. The adapter is created once: a zjd remark selects the variant given 1, a
     * non-empty listGroupInfos the one given the groups, else the plain one; later calls only pass
     * it a new group list. Every group is expanded after setAdapter.
     */
    private void setWeiData() {
        if (CollectionUtil.isNotEmpty(allWtjGalleryList)) {
            rl_upload_btn.setVisibility(View.VISIBLE);
            expandWeiUploadExlist.setVisibility(View.VISIBLE);

            if (uploadWeiExAdapter == null) {
                UploadGroupConfigTuban groupPrjs = new UploadGroupConfigTuban();
                groupPrjs.setName(taskInfo.f_bizname);
                groupPrjs.setTuben(allWtjGalleryList);
                groupPrjs.setConfigInfo(taskInfo.f_configinfo);
                List<UploadGroupConfigTuban> groupTubans = new ArrayList<>();
                groupTubans.add(groupPrjs);
                if ("zjd".equals(taskInfo.f_remark)) {
                    uploadWeiExAdapter = new ConfigTaskUploadWeiExAdapter(mContext, groupTubans, 1);
                } else if (listGroupInfos != null && listGroupInfos.size() > 0) {
                    uploadWeiExAdapter = new ConfigTaskUploadWeiExAdapter(mContext, groupTubans, listGroupInfos);
                } else {
                    uploadWeiExAdapter = new ConfigTaskUploadWeiExAdapter(mContext, groupTubans);
                }
            } else {
                UploadGroupConfigTuban groupPrjs = new UploadGroupConfigTuban();
                groupPrjs.setTuben(allWtjGalleryList);
                groupPrjs.setName(taskInfo.f_bizname);
                groupPrjs.setConfigInfo(taskInfo.f_configinfo);
                List<UploadGroupConfigTuban> groupTubans = new ArrayList<>();
                groupTubans.add(groupPrjs);
                uploadWeiExAdapter.setGroupPrjs(groupTubans);
            }
            expandWeiUploadExlist.setAdapter(uploadWeiExAdapter);
            for (int i = 0; i < uploadWeiExAdapter.getGroupCount(); i++) {
                expandWeiUploadExlist.expandGroup(i);
            }
        } else {
            rl_upload_btn.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            activity_data_upload_none.setVisibility(View.VISIBLE);
            tv_data_upload_none_name.setText("您暂时没有待提交数据");
        }
    }

    /**
     * Shows submitted rows with the same one-time adapter choice as setWeiData; later calls hand
     * the list to setPrjList instead. The upload buttons are always hidden in this mode.
     */
    private void setYiData() {
        rl_upload_btn.setVisibility(View.GONE);
        tv_ybrw_bizname.setText(StringUtil.getString(taskInfo.f_bizname, "配置任务"));
        if (CollectionUtil.isNotEmpty(allYtjGalleryList)) {
            ybrw_group.setVisibility(View.VISIBLE);
            ybrw_biz_divider.setVisibility(View.VISIBLE);
            data_yi_upload_lv.setVisibility(View.VISIBLE);
            if (yiUploadAdapter == null) {
                if ("zjd".equals(taskInfo.f_remark)) {
                    yiUploadAdapter = new ConfigTaskUploadAdapter(allYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo, 1);
                } else if (listGroupInfos != null && listGroupInfos.size() > 0) {
                    yiUploadAdapter = new ConfigTaskUploadAdapter(allYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo, listGroupInfos);
                } else {
                    yiUploadAdapter = new ConfigTaskUploadAdapter(allYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo);
                }
            } else {
                yiUploadAdapter.setPrjList(allYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo);
            }
            data_yi_upload_lv.setAdapter(yiUploadAdapter);

        } else {
            activity_data_upload_none.setVisibility(View.VISIBLE);
            data_yi_upload_lv.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            ybrw_biz_divider.setVisibility(View.GONE);
            tv_data_upload_none_name.setText("您暂时没有已提交数据");
        }
    }

    /**
     * Sorts the current tab's list in place with the current filterBean.
     */
    private void sortData(int uploadType) {
        if (uploadType == WEI_UPLOAD) {
            sortData(allWtjGalleryList, filterBean);
        } else {
            sortData(allYtjGalleryList, filterBean);
        }
    }

    /**
     * Only the f_lastmodifytime field sorts anything: rows are ordered by their toString() text,
     * ascending or descending; any other field, or no direction, leaves the list as it is.
     */
    private void sortData(List<ConfigTaskTuban> tubans, FilterBean filterBean) {
        if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
            if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                Collections.sort(tubans, new Comparator<ConfigTaskTuban>() {
                    @Override
                    public int compare(ConfigTaskTuban o1, ConfigTaskTuban o2) {
                        return o1.toString().compareTo(o2.toString());
                    }
                });
            } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                Collections.sort(tubans, new Comparator<ConfigTaskTuban>() {
                    @Override
                    public int compare(ConfigTaskTuban o1, ConfigTaskTuban o2) {
                        return o2.toString().compareTo(o1.toString());
                    }
                });
            }
        }
    }

    /**
     * Starts the import chain: clears the queue, reads unread messages for this bizid and queues
     * those of type 3 that have data and are not handled. A null result means a query error and
     * toasts strErr; an empty list or an empty queue reports no updates. Only the first message
     * starts here; loadConfigData moves on to the next.
     */
    private void synConfigTask() {
        needSynMegs.clear();
        //开始同步数据
        if (taskInfo == null) {
            ToastUtil.showMsg(mContext, "获取业务ID失败!");
            return;
        }
        final UserDbManager udm = UserDbManager.getInstance(mContext);
        List<GwMessage> msgList = udm.getUnreadMessageByBizId(taskInfo.f_bizid, strErr);
        if (msgList == null) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }
        if (CollectionUtil.isEmpty(msgList)) {
            ToastUtil.showMsg(mContext, "暂无数据更新!");
            return;
        }

        for (GwMessage message : msgList) {
            if (message.type != 3) {
                continue;
            }
            if (TextUtils.isEmpty(message.data)) {
                continue;
            }
            if (message.isHandled) {
                continue;
            }
            needSynMegs.add(message);
        }
        if (CollectionUtil.isNotEmpty(needSynMegs)) {//开始同步
            GwMessage msg = needSynMegs.get(0);
            loadConfigData(msg);
        } else {
            ToastUtil.showMsg(mContext, "暂无数据更新!");
        }
    }

    /**
     * Unregisters the receiver only if one is held and nulls the field, so a later initBroadcast
     * can register again and a second call does nothing.
     */
    private void unregistBroadcast() {
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * Gate before uploading: online login, then network, then at least one chosen tuban, each
     * failure ending with a toast. shareType and isRepet pass through to uploadData unchanged.
     */
    private void upload(int shareType, boolean isRepet) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        } else if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        uploadData(shareType, isRepet);
    }

    /**
     * Shows a non-cancelable progress dialog, then on a new thread prepares the upload database,
     * removes Gdzldj initial values when the task says so, copies the chosen rows in and calls
     * uploadGallery. A failed step posts what 112 with strErr's text and stops, which handler
     * turns into a dismissed dialog and a toast.
     */
    private void uploadData(final int shareType, final boolean isRepet) {
        uploadDialog = new DataExportDialog(mContext);
        String title = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">云端</font>";
        uploadDialog.setTitle(Html.fromHtml(title));
        uploadDialog.setUploading(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upload database is prepared from the task database file
                // CONFIG_TASK_PATH/<table>.db.
                if (!ConfigTaskUploadManager.getInstance(ConfigTaskUploadActivity.this).initUploadDb(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", SurveyApp.CONFIG_TASK_PATH, strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    handler.sendMessage(msg);
                    return;
                }

                if (taskInfo.isGdzldj() && !ConfigTaskUploadManager.getInstance(mContext).removeGdzldjInitValue(getUploadGalleryList(), strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    handler.sendMessage(msg);
                    return;
                }

                if (!ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(getUploadGalleryList(), strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    handler.sendMessage(msg);
                    return;
                }

                // Progress and results reach the UI through handler, which this call receives.
                ConfigTaskUploadManager.getInstance(ConfigTaskUploadActivity.this).uploadGallery(app, taskInfo.f_bizid, shareType, isRepet, getUploadGalleryList(), handler, strErr);
            }
        }).start();
    }

    /**
     * Checks the selection's photo files and, when none are missing, goes straight to the confirm
     * dialog. Otherwise loseTipDialog asks first: yes drops all-missing tubans from the local
     * list, deletes the missing rows of partial ones, reloads the unsubmitted list and re-marks
     * the rest as chosen before confirming; no stops without uploading.
     */
    private void uploadToCould() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        // A separate copy of the selection, so removals below do not touch allWtjGalleryList.
        final List<ConfigTaskTuban> tubans = getUploadGalleryList();
        // Fills noImgsTuban and havePartImgsTuban for the selected tubans. A tuban with every
        // photo missing is reset and saved before any dialog appears, so that change stays
        // even if the user answers no.
        checkUploadImgs(tubans);
        if (havePartImgsTuban.size() == 0 && noImgsTuban.size() == 0) {
            uploadToWorkSpaceSyn();
        } else if (noImgsTuban.size() != 0 && havePartImgsTuban.size() != 0) {
            if (loseTipDialog != null) {
                loseTipDialog.show();
                StringBuffer sb = new StringBuffer();
                sb.append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(sb.toString());
                loseTipDialog.setListener(new LoseDialog.OnLoseListener() {

                    @Override
                    public void onOk() {
                        loseTipDialog.dismiss();
                        // Each removal is followed by break, so the inner loop never goes on over
                        // a list it has just changed and no ConcurrentModificationException
                        // arises.
                        for (ConfigTaskTuban tuban : noImgsTuban) {
                            for (ConfigTaskTuban item : tubans) {
                                if (item.equals(tuban)) {
                                    tubans.remove(item);
                                    break;
                                }
                            }
                        }
                        // ret turns false if any partial tuban could not be handled, and then no
                        // upload starts.
                        boolean ret = true;
                        for (ConfigTaskTuban tuban : havePartImgsTuban) {
                            if (!dealPartImgsTuban(tuban)) {
                                ret = false;
                            }
                        }
                        // The reload drops tubans reset to status 2, since the query keeps only 3
                        // and 5, and the loop below marks as chosen each reloaded tuban whose f_id
                        // is still in tubans; that chosen set is what getUploadGalleryList hands
                        // to the upload. Example: with A, B and C chosen and A all missing, B and
                        // C stay chosen; if A was the only one, nothing is chosen and the confirm
                        // step shows the select-data toast.
                        initWeiTaskData();
                        if (CollectionUtil.isNotEmpty(tubans) && CollectionUtil.isNotEmpty(allWtjGalleryList)) {
                            for (ConfigTaskTuban allTuban : allWtjGalleryList) {
                                for (ConfigTaskTuban tuban : tubans) {
                                    if (!compareConfigTuban(allTuban, tuban)) {
                                        continue;
                                    }

                                    allTuban.setChose(true);
                                }
                            }
                        }

                        uploadWeiExAdapter.notifyDataSetChanged();
                        if (ret) {//正常提交
                            uploadToWorkSpaceSyn();
                        } else {
                            ToastUtil.showMsg(mContext, "处理记录异常!");
                        }
                    }

                    // No removes the all-missing tubans from the local list and reloads, but
                    // nothing is uploaded; the reset already saved stays.
                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        initWeiTaskData();
                        for (ConfigTaskTuban tuban : noImgsTuban) {
                            for (ConfigTaskTuban item : tubans) {
                                if (item.equals(tuban)) {
                                    tubans.remove(item);
                                    break;
                                }
                            }
                        }
                        uploadWeiExAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else if (havePartImgsTuban.size() != 0 && noImgsTuban.size() == 0) {
            // Only partial tubans: the same flow without removals, since every chosen tuban keeps
            // at least one photo record.
            if (loseTipDialog != null) {
                loseTipDialog.show();
                StringBuffer sb = new StringBuffer();
                sb.append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(sb.toString());
                loseTipDialog.setListener(new LoseDialog.OnLoseListener() {

                    @Override
                    public void onOk() {
                        loseTipDialog.dismiss();
                        boolean ret = true;
                        for (ConfigTaskTuban tuban : havePartImgsTuban) {
                            if (!dealPartImgsTuban(tuban)) {
                                ret = false;
                            }
                        }
                        initWeiTaskData();
                        if (CollectionUtil.isNotEmpty(tubans) && CollectionUtil.isNotEmpty(allWtjGalleryList)) {
                            for (ConfigTaskTuban allTuban : allWtjGalleryList) {
                                for (ConfigTaskTuban tuban : tubans) {
                                    if (!compareConfigTuban(allTuban, tuban)) {
                                        continue;
                                    }

                                    allTuban.setChose(true);
                                }
                            }
                        }

                        uploadWeiExAdapter.notifyDataSetChanged();
                        if (ret) {//正常提交
                            uploadToWorkSpaceSyn();
                        } else {
                            ToastUtil.showMsg(mContext, "处理记录异常!");
                        }
                    }

                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        uploadWeiExAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else if (havePartImgsTuban.size() == 0 && noImgsTuban.size() != 0) {
            // Only all-missing tubans: yes removes them from tubans and re-marks the rest without
            // deleting anything, and ret stays true, so the upload goes ahead for whatever
            // remains.
            if (loseTipDialog != null) {
                loseTipDialog.show();
                StringBuffer sb = new StringBuffer();
                sb.append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(sb.toString());
                loseTipDialog.setListener(new LoseDialog.OnLoseListener() {

                    @Override
                    public void onOk() {
                        loseTipDialog.dismiss();
                        for (ConfigTaskTuban tuban : noImgsTuban) {
                            for (ConfigTaskTuban item : tubans) {
                                if (item.equals(tuban)) {
                                    tubans.remove(item);
                                    break;
                                }
                            }
                        }
                        boolean ret = true;
                        initWeiTaskData();
                        if (CollectionUtil.isNotEmpty(tubans) && CollectionUtil.isNotEmpty(allWtjGalleryList)) {
                            for (ConfigTaskTuban allTuban : allWtjGalleryList) {
                                for (ConfigTaskTuban tuban : tubans) {
                                    if (!compareConfigTuban(allTuban, tuban)) {
                                        continue;
                                    }

                                    allTuban.setChose(true);
                                }
                            }
                        }

                        uploadWeiExAdapter.notifyDataSetChanged();
                        if (ret) {//正常提交
                            uploadToWorkSpaceSyn();
                        } else {
                            ToastUtil.showMsg(mContext, "处理记录异常!");
                        }
                    }

                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        initWeiTaskData();
                        uploadWeiExAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Confirms with the user, then calls upload with share type 1; cancel only closes the dialog.
     */
    private void uploadToMyWithoutSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        final TwoButtonDialog confirmDialog = new TwoButtonDialog(mContext, "工作组", "工作组可查看提交的任务！");
        confirmDialog.show();
        // The dialog window is stretched to the full display width.
        WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        confirmDialog.getWindow().setAttributes(params);
        confirmDialog.setLeftButtonText("取消");
        confirmDialog.setRightButtonText("确定");
        confirmDialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                confirmDialog.dismiss();
                upload(1, false);
            }

            @Override
            public void onLeftButtonClick() {
                confirmDialog.dismiss();

            }
        });
    }

    /**
     * Same flow with share type 2; when the account has an institution, its name is added in red
     * to the prompt.
     */
    private void uploadToOrganWithoutSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        String title = "";
        if (isHaveOrgan) {
            title = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font><br>" +
                    "<font color=\"#fa5148\">(单位：" + app.getMyAccount().institution + ")</font>";
        } else {
            title = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>";
        }
        final TwoButtonDialog confirmDialog = new TwoButtonDialog(mContext, "单位云", Html.fromHtml(title));
        confirmDialog.show();
        WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        confirmDialog.getWindow().setAttributes(params);
        confirmDialog.setLeftButtonText("取消");
        confirmDialog.setRightButtonText("确定");
        confirmDialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                confirmDialog.dismiss();
                upload(2, false);
            }

            @Override
            public void onLeftButtonClick() {
                confirmDialog.dismiss();

            }
        });
    }

    /**
     * Final confirm step of uploadToCould; yes calls upload with share type 2 and isRepet false.
     */
    private void uploadToWorkSpaceSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        final TwoButtonDialog confirmDialog = new TwoButtonDialog(mContext, "提交外业成果", "是否将任务上传到云端？");
        confirmDialog.show();
        WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        confirmDialog.getWindow().setAttributes(params);
        confirmDialog.setLeftButtonText("取消");
        confirmDialog.setRightButtonText("确定");
        confirmDialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                confirmDialog.dismiss();
                upload(2, false);
            }

            @Override
            public void onLeftButtonClick() {
                confirmDialog.dismiss();

            }
        });
    }

    // 处理上传结果：111 成功，112 失败，113 进度
    Handler handler = new Handler() {
        // The handler is created on the main thread along with the activity, so these cases run on
        // the UI thread even when sent from the upload thread. On 111 every chosen tuban gets
        // f_status 4 and f_changeshape 0, is saved, and its photos of types 1 to 3 are marked
        // done; both lists are then reloaded and task.uploaded is broadcast with the bizid. 112
        // shows the failure text, and 113 passes arg1 and arg2 to the dialog's progress.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                // The selection is read again here, so it is whatever is chosen when the message
                // arrives.
                List<ConfigTaskTuban> tubans = getUploadGalleryList();
                for (int i = 0; i < tubans.size(); i++) {
                    ConfigTaskTuban tuban = tubans.get(i);
                    int countF_status = 0;
                    int countF_id = 0;
                    int countF_changeshape = 0;
                    String f_id = null;
                    List<TaskField> taskFields = tuban.getTaskFields();
                    for (TaskField field : taskFields) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(4);
                            countF_status++;
                        } else if (field.f_fieldname.equals("f_id")) {
                            f_id = (String) field.getValue();
                            countF_id++;
                        } else if (field.f_fieldname.equals("f_changeshape")) {
                            field.setValue(0);
                            countF_changeshape++;
                        }
                        // Stops scanning once all three fields were seen: with f_status, f_id and
                        // f_changeshape each appearing once, 1 + 1 + 1 reaches 3.
                        if (countF_status + countF_id + countF_changeshape == 3) {
                            break;
                        }
                    }
                    // A tuban without f_id stops the loop with a failure toast; tubans handled
                    // before it stay saved as submitted.
                    if (f_id == null) {
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 按上传返回结果回写图斑编号
                    if ("dcwy".equals(taskInfo.f_remark)) {
                        // For dcwy tasks the number the upload returned for this f_id is written
                        // into f_tbbh; entries with an empty code are skipped.
                        List<XfjbBackEntitiy> xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntitiys)) {
                            for (XfjbBackEntitiy backEntitiy : xfjbBackEntitiys) {
                                if (f_id.equals(backEntitiy.getId()) && !TextUtils.isEmpty(backEntitiy.getCode())) {
                                    for (TaskField field : taskFields) {
                                        if ("f_tbbh".equals(field.f_fieldname)) {
                                            field.setValue(backEntitiy.getCode());
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // 保存图斑状态
                    if (!dataManager.updateData(tuban, "f_id =? ", new String[]{f_id})) {
                        // A save failure ends handling just like a missing f_id.
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //修改与图斑绑定的照片的状态
                    if (!dataManager.updateMediaStatus(true, " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )",
                            new String[]{f_id, String.valueOf(1), String.valueOf(2), String.valueOf(3)})) {
                        // A media status failure is only reported; handling goes on with the next
                        // tuban.
                        ToastUtil.showMsg(mContext, "更新媒体信息错误!");
                    }
                }
                // Reloading both lists moves the saved tubans from the unsubmitted tab to the
                // submitted one.
                initWeiTaskData();
                initYiTaskData();
                setData(mUploadType);
                refreshChooseNum();
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                // Marks the visit so backHandle broadcasts task.change when the screen is left.
                isUpload = true;
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", taskInfo.f_bizid);
                mContext.sendBroadcast(intent);
            } else if (msg.what == 112) {
                String info = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败：" + info, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 113) {
                uploadDialog.updateProgress(msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * Routed through backHandle so an open filter panel closes before the screen does.
     */
    @Override
    public void onBackPressed() {
        backHandle();
    }

    /**
     * The time header cycles the sort: with no field yet it starts ascending, then alternates
     * descending and ascending; coming from f_name it restarts ascending. The field is then fixed
     * to f_lastmodifytime and the current tab is sorted and redrawn. Other registered views reach
     * default and do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_upload_time:
                if (filterBean.getSortField() == null) {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterBean.setSort(FilterBean.SortInfo.DESC);
                        sortImgTime.setImageResource(R.mipmap.drop);
                    } else {
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                        sortImgTime.setImageResource(R.mipmap.rise);
                    }
                } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortData(mUploadType);
                setData(mUploadType);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the intent extras and dataManager come first because every list query uses
     * them, isHaveOrgan before initView, initView before initClick, and initClick before
     * checkWarn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setTitle("成果提交");
        if (app.getMyAccount() != null && app.getMyAccount().institution != null && !app.getMyAccount().institution.equals("")) {
            isHaveOrgan = true;
        } else {
            isHaveOrgan = false;
        }

        filterSql = getIntent().getStringExtra("filterSql");
        taskInfo = (ConfigTaskInfo) getIntent().getSerializableExtra("taskInfo");
        taskTuban = (ConfigTaskTuban) getIntent().getSerializableExtra("taskTuban");
        // taskInfo, taskTuban and the extras bundle are used without null checks, so the starting
        // intent must carry them.
        listGroupInfos = (ArrayList<TaskGroupInfo>) getIntent().getExtras().getSerializable("listGroupInfos");
        // 任务数据库路径
        String srcPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        // The data manager opens CONFIG_TASK_PATH/<table>.db with the template tuban's field list.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(this, srcPath, taskInfo.f_tablename, taskTuban.getTaskFields());
        requestCode = getIntent().getIntExtra("request_code", -1);
        initView();
        initClick();
        refreshSelAllView();
        refreshUploadTypeView();

        initWeiTaskData();
        initYiTaskData();
        // Both lists load here, so a later tab switch only redraws through setData and runs no
        // query.
        setData(mUploadType);

        tv_title_task_syn.setVisibility(View.VISIBLE);
        iv_title_task_syn.setVisibility(View.VISIBLE);
        checkWarn();
    }

    /**
     * Drops the receiver, if one was registered, before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        unregistBroadcast();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the message tab icon and panel text whenever a new.msg.config broadcast arrives
     * while it is registered.
     */
    class DczfMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            refreshConfigMsgView();
        }

    }

}
