package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.a.e;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List screen for the integrated-acceptance items of one task business. Rows can be deleted, and a
 * PDF archive can be generated for a single record.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    private TaskBiz mTaskBiz;
    /**
     * 当前显示的集成管理列表
     */
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();

    private FilterBean mFilterBean;
    /**
     * 用于初始化和切换排序方式
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;

    private StringBuffer strErr = new StringBuffer();
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private ProgressDialog mProgress;
    private Gallery archiveTb;
    //是否是图斑直接分享档案，默认为是
    private boolean canShareDirect = true;
    private List<Media> mediaList = new ArrayList<>();

    /**
     * 是否是分享时设置的图斑档案
     */
    private boolean isArchiveSharing = false;
    /**
     * 当前的图斑档案模板id
     */
    private String archiveTemplateId;
    private File archiveFile;
    private TaskPrj archivePrj;
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_my;
    class DczfMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {
            // Broadcasts are ignored unless a business is set and its id is "6".
            if(mTaskBiz == null) {
                return;
            }

            if(!"6".equals(mTaskBiz.getId())) {
                return;
            }
        }
    }

    /**
     * 广播中的业务id与当前业务一致时刷新列表
     */
    class BizRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            String bizId = arg1.getStringExtra("bizid");

            // Every part of the comparison is null-checked first, so the equals call below cannot
            // throw and a broadcast without "bizid" is ignored.
            if(bizId == null || mTaskBiz == null || mTaskBiz.getId() == null) {
                return;
            }

            if(mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    /**
     * Follows the same rule as BizRefreshReceiver: the list reloads only when the broadcast's
     * "bizid" matches the current business.
     */
    class BizDataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            String bizId = arg1.getStringExtra("bizid");

            if(bizId == null || mTaskBiz == null || mTaskBiz.getId() == null) {
                return;
            }

            if(mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    /**
     * 集成受理 列表item布局
     */
    private void adapterConvertJflz(final e viewHolder,
                                    final TaskJflzBean bean, final int position) {
        final SwipeMenuLayout sml = (SwipeMenuLayout) viewHolder.itemView;
        View view = viewHolder.a(R.id.list_item_layout);
        view.findViewById(R.id.ly_prj_info);
        //项目id图标
        ImageView prjIdIv = view.findViewById(R.id.item_task_prj_iv);
        //项目id
        TextView prjIdTv = view.findViewById(R.id.item_task_prj_tv);
        prjIdIv.setVisibility(View.GONE);
        prjIdTv.setVisibility(View.GONE);
        ImageView iv = view.findViewById(R.id.item_task_num_iv);
        TextView tv = (TextView) view.findViewById(R.id.item_task_num_tv);
        final TaskJflzPrj prj = bean.getPrj();
        final TaskJflzFw tb = bean.getTb();
        // The row number is 1-based and its font shrinks as it gets longer. Up to 3 digits uses
        // 22, 4 digits uses 16, 5 digits uses 13, and 6 or more digits falls back to 22. For
        // example, position 999 shows "1000" at size 16.
        String index = String.valueOf(position + 1);
        if (index.length() == 4) {
            tv.setTextSize(16);
        } else if (index.length() == 5) {
            tv.setTextSize(13);
        } else {
            tv.setTextSize(22);
        }
        tv.setText(index);
        //项目名称
        TextView prjNameTv = (TextView) view.findViewById(R.id.item_task_prj_name_tv);
        TextView updTimeTv = (TextView) view.findViewById(R.id.item_task_prj_time_tv);
        //面积
        TextView areaTv = (TextView) view.findViewById(R.id.item_task_prj_area_tv);
        //处理状态
        TextView stateTv = (TextView) view.findViewById(R.id.item_task_prj_state_tv);
        TextView stateDcTv = (TextView) view.findViewById(R.id.item_task_prj_dcstate_tv);
        Button btnDel = (Button) viewHolder.a(R.id.btnDelete);
        View lyShare = viewHolder.a(R.id.ly_share);
        lyShare.setVisibility(View.GONE);
        areaTv.setVisibility(View.GONE);
        stateDcTv.setVisibility(View.VISIBLE);

        int taskState = 0;
        int tjState = 0;
        // Type 2 rows take their number, states and icon from the house record. Every other type
        // takes them from the project.
        if (bean.getType() == 2) {
            String fwId = StringUtil.getString(tb.getTbbh(), "");
            // When the house has no number of its own and the project type is "FW", the project's
            // number is shown instead.
            if (TextUtils.isEmpty(fwId) && "FW".equals(prj.getType())) {
                fwId = StringUtil.getString(prj.getTbbh(), "");
            }
            prjNameTv.setText(fwId);
            taskState = tb.getTaskState();
            tjState = tb.getTjState();
            if(tb.isNeedhc()){
                iv.setImageResource(R.drawable.icon_blue_round);
            }
            else{
                iv.setImageResource(R.drawable.icon_gray_round);
            }
        } else {
            prjNameTv.setText(StringUtil.getString(prj.getTbbh(), ""));
            taskState = prj.getState();
            tjState = prj.getTjState();
            iv.setImageResource(R.drawable.icon_blue_round);
        }
        updTimeTv.setText(StringUtil.getString(prj.getFwzl(), ""));
        stateTv.setText(Gallery.getStrTjState(tjState));
        stateDcTv.setText(Gallery.getStrDcState(taskState));
        switch (taskState) {
            case 1:
                // Masking with 0xFFFFFFFF leaves the ARGB value unchanged, so this sets the colour
                // literally.
                stateDcTv.setTextColor(0xFFFFFFFF & 0xFF2AA300);
                break;
            case 4:
                stateDcTv.setTextColor(0xFFFFFFFF & 0xFF4287FF);
                break;
            default:
                stateDcTv.setTextColor(0xFFFFFFFF & 0xFFFF5858);
                break;
        }
        // Submission state 0 is shown in red. Any other value is shown in green.
        if (tjState == 0) {
            stateTv.setTextColor(0xFFFFFFFF & 0xFFFF5858);
        } else {
            stateTv.setTextColor(0xFFFFFFFF & 0xFF2AA300);
        }

        sml.setSwipeEnable(true);

        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // 创建项目目录并配置多媒体目录
                creatPrjDir(prj.getId());
                hiddenLayout();
                if (bean.getType() == 2) {
                    TaskJflzFw jflzFw = new TaskJflzFw ();
                    TaskJflzFw jflzLyFw = new TaskJflzFw ();
                    GalleryDao dao = GalleryDao.getInstance(mContext.getApplicationContext());
                    // jflzFw receives the project's main house and jflzLyFw receives the clicked
                    // house. Only a clicked house that is not the main one is passed as a second
                    // argument.
                    dao.getJflzFwMainByPrjId(prj.getId(), jflzFw, strErr);
                    dao.getJflzFwById(tb.getId(), jflzLyFw, strErr);

                    if (jflzLyFw.ismain()) {
                        //该房屋为主房屋时按主房屋显示
                        mUiMgr.getJflzDetailMgr().showLayout(prj, jflzFw);
                    } else {
                        //否则按兼辅房屋显示
                        mUiMgr.getJflzDetailMgr().showLayout(prj, jflzFw, jflzLyFw);
                    }

                } else {
                    TaskJflzFw jflzFw = new TaskJflzFw ();
                    GalleryDao dao = GalleryDao.getInstance(mContext.getApplicationContext());
                    dao.getJflzFwMainByPrjId(prj.getId(), jflzFw, strErr);
                    mUiMgr.getJflzDetailMgr().showLayout(prj, jflzFw);
                }
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before the confirm dialog appears.
                sml.closeMenu();
                showConfirmDlg("确认删除", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dlg) {
                        dlg.dismiss();
                        boolean del;
                        // A type 2 row deletes only its house. Other rows delete the project
                        // together with its records.
                        if (bean.getType() == 2) {
                            del = GalleryDao.getInstance(mContext)
                                    .delTbById(tb.getId(), prj.getBizId(), strErr);
                        } else {
                            del = GalleryDao.getInstance(mContext)
                                    .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                        }
                        if (del) {
                            // The header counts are re-read from the database rather than adjusted
                            // locally, so they match what was actually deleted.
                            taskJflzBeans.remove(position);
                            tv_dczf_num_all.setText("图斑" + "("
                                    + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "图斑", strErr) + ")");
                            tv_dczf_num_my.setText("房屋" + "("
                                    + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "房屋", strErr) + ")");
                        }
                        if (del) {
                            loadMoreAdapter.notifyDataSetChanged();
                            //如果此时图斑界面在栈中则需要刷新图斑列表
                            if (mUiMgr.getTaskDataListMgr().isLayoutInStack()) {
                                mUiMgr.getTaskDataListMgr().refreshData();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                    @Override
                    public void onNegative(MessageDialog2 dlg) {
                        dlg.dismiss();
                    }
                });
            }
        });
        lyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void changeTimeSortType() {
        // 默认降序
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc){
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        // The data is reloaded so the new order takes effect.
        initDatas();
    }

    private void creatPrjDir(String mediaDir) {
        File rootDir = new File(SurveyApp.GALLERY_DIR_PATH);
        File prjDir = new File(rootDir.getAbsolutePath() + File.separator + mediaDir);
        // The directory is created only when missing. It is named after the given id, under the
        // gallery root.
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        AudioPathUtil.setCachedDir(prjDir.getAbsolutePath());
    }

    /**
     * Builds the archive PDF for one record. The dialog is created once and reused, and it cannot
     * be cancelled while the background work runs.
     */
    private void downloadGalleryPdf(final TaskPrj prjGal, final Gallery tbGal, final ArchiveTemplateBean template) {
        if(mProgress == null) {
            this.mProgress = new ProgressDialog(this.mContext);
        }
        this.mProgress.setCancelable(false);
        this.mProgress.setCanceledOnTouchOutside(false);
        this.mProgress.setMessage("正在生成档案文件，请稍等...");
        this.mProgress.show();
        //删除已生成的pdf
        String dirPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + tbGal.getId() + File.separator;
        File dirFile = new File(dirPath);
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }
        // Earlier archives of this record are cleared first. Each run then writes to a new
        // millisecond-timestamp folder, for example archive/<id>/1700000000000/name.pdf.
        FileUtil.deleteAllFilesOfDir(dirFile, false);

        String path = dirPath + String.valueOf(new Date().getTime()) + File.separator;
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }

        // Only business "6" gets a name derived from the project name. Every other business keeps
        // "未命名.pdf".
        String fileName = "未命名.pdf";
        if ("6".equals(mTaskBiz.getId())) {
            fileName = String.format(Locale.getDefault(),"%s问题核实方案.pdf", StringUtil.getString(prjGal.getPrjName(), ""));
        }
        archiveFile = new File(path + fileName);
        if(archiveFile.exists()){
            archiveFile.delete();
        }
        // The target and template are stored in fields so they remain available after this method
        // returns.
        isArchiveSharing = true;
        archiveTb = tbGal;
        archivePrj = prjGal;
        archiveTemplateId = template.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                boolean result = false;

                // mediaList is a shared field, so it is emptied before being refilled from the
                // database.
                mediaList.clear();
                if(GalleryDao.getInstance(mContext).getPhotoListByGalleryIdFromDb(tbGal.getId(), mediaList, strErr)) {
                    // With no photos, the archive is requested straight away with an empty "list".
                    // The casts assume the objects are the business "6" types, and any exception
                    // is appended to strErr.
                    if(CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;
                        try {
                            if("6".equals(mTaskBiz.getId())) {
                                JSONObject jsonArchive = new JSONObject();
                                JSONObject dataJson = ((TaskDczfPrj)prjGal).getShareJson();
                                JSONObject tbJson = ((TaskDczfTb)tbGal).getShareJson();
                                String userName = mApp.getUserName();

                                tbJson.put("list", new JSONArray());
                                dataJson.put("tb", tbJson);

                                jsonArchive.put("username", StringUtil.getString(userName, ""));
                                jsonArchive.put("prj", dataJson);
                                result = mApp.getSurveyLogic().downloadTaskArchive(archiveFile, jsonArchive.toString(), template.getId(), strErr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            strErr.append(e.getMessage());
                        }
                    }
                    else {
                        // 标注过的照片排在前面
                        Collections.sort(mediaList, new Comparator<Media>() {
                            // Marked photos sort before unmarked ones. Collections.sort is stable,
                            // so the order within each group is kept.
                            public int compareByMark(Media o1, Media o2) {
                                if ((o1.isMark() && o2.isMark())
                                        || (!o1.isMark() && !o2.isMark())
                                ) {
                                    return 0;
                                } else if (o1.isMark()) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }

                            @Override
                            public int compare(Media o1, Media o2) {
                                return compareByMark(o1, o2);
                            }
                        });
                        // With photos, the upload path reports through shareHandler and no message
                        // is sent from here.
                        canShareDirect = false;
                        GalleryUploader.getInstance(mContext).uploadGalleryMedia(mApp, mediaList, tbGal, shareHandler,  strErr);
                    }
                }
                // canShareDirect is a field that is only set when the photo query succeeds. If the
                // query fails, the value from the previous run decides this branch.
                if(canShareDirect) {
                    // Message 1 reports a generated archive. Message 2 reports a failure,
                    // including when the business is not "6".
                    if(result) {
                        Message msg = new Message();
                        msg.what = 1;
                        shareHandler.sendMessage(msg);
                    }
                    else {
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }
}
