/*
 * Shows locally stored Gallery records in two tabs, one for records that can still be submitted
 * and one for records already submitted, and uploads a set of pending records the user picks on a
 * background thread. On each refresh, data moves in one direction. loadGalleries reads the DAO
 * into pendingSource and uploadedSource, applyFilter builds filtered and sorted copies from
 * filterBean, and refreshLists binds them to the lists, regrouping them into groupList in pending
 * mode; callers keep this order because each step reads the previous step's output. Selection is
 * the isChoice flag on each Gallery object, and both getSelectedGalleries and updateSelectedCount
 * read it through groupList. An upload passes from a confirmation dialog through confirmUpload and
 * startUpload to GalleryUploader, which reports back through uploadHandler on the main thread; the
 * handler marks the records in the DAO, writes upload records and runs the refresh sequence again.
 */
package com.garralin.cloudquery_cqhxjs.gallery.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.PlatformActivity;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.GroupGallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_cqhxjs.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;
import com.garralin.cloudquery_cqhxjs.view.LoseDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UploadActivity extends BaseActivity implements OnClickListener {

    /**
     * Pairs a display label with a sort direction; the constructor adds two of these to
     * sortOptions.
     */
    private static class SortOption {
        public String label;
        public boolean ascending;

        public SortOption(String label, boolean ascending) {
            this.label = label;
            this.ascending = ascending;
        }
    }

    /**
     * Values for currentMode: 1 shows the pending tab and 2 the uploaded tab. refreshLists acts
     * only on these two values, while applyFilter, sortByMode and updateTabStyle treat anything
     * other than PENDING_MODE as the uploaded tab.
     */
    public static int PENDING_MODE = 1;
    private static int UPLOADED_MODE = 2;
    private int currentMode = PENDING_MODE;

    private ImageView platformIcon;
    private LinearLayout selectAllLayout;
    private ImageView checkGrayIcon;
    private ImageView checkBlueIcon;
    private TextView selectedCountText;

    private LinearLayout uploadBtnLayout;
    /**
     * True when every record in the current filtered list has isChoice set; applyFilter and the
     * click handlers recompute it and updateSelectAllIcon displays it. An empty list counts as all
     * checked, because the loops that would clear the flag find nothing.
     */
    private boolean allChecked = true;

    private TextView pendingTab;
    private TextView uploadedTab;
    private ListView pendingList;
    private ListView uploadedList;
    private ExpandableListView pendingExpandList;
    /**
     * Set in onCreate from the account's institution before initViews runs, because initViews
     * reads it once to enable or disable organUploadButton.
     */
    private boolean isOrgMember;

    /**
     * Shared buffer that DAO and uploader calls write their error text into; both the upload
     * thread and uploadHandler use it, and the failure toasts show its contents.
     */
    private StringBuffer errorMessage = new StringBuffer();
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView uploadTipLabel;

    private LinearLayout filterTitleLayout;
    private FrameLayout filterFrame;
    private LinearLayout filterContainer;
    private View kplxFilterTop;
    private ImageView kplxArrowIcon;
    private LinearLayout kplxOptionsPanel;
    private TextView submittedFilterTab;
    private TextView unsubmittedFilterTab;
    private TextView sddyFilter;
    private TextView jcjdFilter;
    private TextView nfspFilter;
    private TextView phjgFilter;
    private TextView gdbhFilter;
    private TextView zzxmgzFilter;



    private TextView tdwfxcFilter;
    private TextView kswfxcFilter;
    private TextView dzzhyhxcFilter;
    private TextView clbzxcFilter;
    private TextView otherFilter;
    private TextView resetButton;
    private TextView okButton;

    /**
     * Holds the chosen type filters and the sort field and direction. Each tab switch replaces it
     * with a new instance, so filters and sorting do not carry over from one tab to the other.
     */
    private FilterBean filterBean = new FilterBean();
    /** 存储筛选项目的引用 */
    private List<View> filterViews = new ArrayList<View>();
    /** 时间排序选项 */
    private List<SortOption> sortOptions = new ArrayList<SortOption>();

    /**
     * Every record that may be submitted, as built by loadGalleries; applyFilter reads it without
     * changing it.
     */
    private List<Gallery> pendingSource = new ArrayList<Gallery>();

    /**
     * Records shown on the uploaded tab, as built by loadGalleries. A record with no upload types
     * can sit in both this list and pendingSource as the same object.
     */
    private List<Gallery> uploadedSource = new ArrayList<Gallery>();
    /** 已经上传的集合Gallery 主要用于数据筛选、数据加载以及数据刷新 */
    private List<Gallery> uploadedFiltered = new ArrayList<Gallery>();
    /** 待处理的集合Gallery 主要用于数据筛选、数据加载以及数据刷新 */
    private List<Gallery> pendingFiltered = new ArrayList<Gallery>();
    /** 分组 */
    private List<GroupGallery> groupList = new ArrayList<GroupGallery>();
    /** adapter */
    private UploadGalleryAdapter uploadedAdapter;
    /** adapter */
    private UploadGalleryAdapter pendingAdapter;
    /** adapter */
    private UploadGroupAdapter groupAdapter;
    private TextView timeSortText;
    private TextView uploadTipExtra;
    private ImageView timeSortIcon;

    private View timeSortView;
    private View filterButton;
    private View myUploadButton;
    private View organUploadButton;
    private TextView uploadButton;

    private RelativeLayout warningLayout;
    private TextView warningText;

    private TextView confirmButton;

    private SurveyApp surveyApp;

    /**
     * Set after a successful upload; handleBackPress then reports RESULT_OK to the caller instead
     * of performing a plain back.
     */
    private boolean hasUploadedOnce = false;

    private LoseDialog loadingDialog;

    /**
     * Fills sortOptions with the first label paired with ascending false, followed by the second
     * label paired with ascending true.
     */
    public UploadActivity() {
        sortOptions.add(new SortOption("时间从远到近", false));
        sortOptions.add(new SortOption("时间从近到远", true));
    }

    /**
     * 根据选中条件 筛选 Gallery
     * @param from
     * @param filter
     * @return
     */
    private List<Gallery> filterGalleries(List<Gallery> from,FilterBean filter){
        // Always returns a new list, so callers can sort it without reordering the source. With no
        // filters chosen it copies every record; otherwise it keeps a record when at least one
        // chosen filter matches its type. Example: with filters [检查督导, 其他] and a record of type
        // 检查督导, the first filter matches, the record is added and the break skips 其他.
        List<Gallery> filtered = new ArrayList<Gallery>();

        if (CollectionUtil.isEmpty(filter.getFilters())) {
            filtered.addAll(from);
            return filtered;
        }

        for (Gallery gallery: from){
            for (String filterType: filter.getFilters()) {
                String galleryType = gallery.getType();
                // A record whose type is null matches no filter, so it is dropped whenever any
                // filter is active.
                if (filterType != null && galleryType != null){
                    // 其他 is a catch-all: it matches any type that is not one of the ten names
                    // listed here, so this list must stay in step with the named type filters.
                    if (filterType.equals( "其他")){
                        if (!galleryType.equals( "实地调研") && !galleryType.equals("检查督导") &&
                                !galleryType.equals("农房审批") && !galleryType.equals("批后监管") &&
                                !galleryType.equals("耕地保护") && !galleryType.equals("整治项目跟踪") &&
                                !galleryType.equals("土地违法巡查") && !galleryType.equals("矿山违法巡查") &&
                                !galleryType.equals("地质灾害隐患点巡查") && !galleryType.equals("测量标志点巡查"))
                        {
                            filtered.add(gallery);
                            // The break stops at the first matching filter, so a record is added
                            // only once even when several chosen filters fit it.
                            break;
                        }
                    } else {
                        if (galleryType.equals(filterType)){
                            filtered.add(gallery);
                            break;
                        }
                    }

                }

            }
        }

        return filtered;

    }


    /**
     * 弹框提示
     */
    private void confirmUpload(final int uploadMode,final boolean uparcelFlag) {
        // Runs before any upload: it checks online login, then the network, then that something is
        // selected, and returns with a toast at the first check that fails. uploadMode and
        // uparcelFlag pass through unchanged to startUpload.
        if (!surveyApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if(getSelectedGalleries().size()==0){
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        // When the DAO reports true for the selection, the user must confirm in a dialog before
        // startUpload runs; cancelling only closes the dialog and leaves the selection as it was.
        boolean has = GalleryDao.getInstance(mContext).hasUnuploadedMedia(getSelectedGalleries());

        if (has){
            final MessageDialog2 dialog = new MessageDialog2(mContext, null, "有部分随手拍任务未采集实地照片,\n是否提交？", 2);
            dialog.setListener(new MessageDialog2.OnMessageListener() {
                @Override
                public void onPositive(MessageDialog2 d) {
                    // 确定
                    dialog.dismiss();
                    startUpload(uploadMode,uparcelFlag);

                }

                @Override
                public void onNegative(MessageDialog2 d) {
                    // 取消
                    d.dismiss();

                }

            });

            dialog.show();
            dialog.setSize(0.9, 0.23);




        }else {
            startUpload(uploadMode,uparcelFlag);

        }


    }

    /**
     * 开始上传任务
     */
    private void startUpload(final int uploadMode,final boolean uparcelFlag) {
        // Shows a progress dialog that cannot be cancelled and hides its cancel control, so it
        // stays up until uploadHandler dismisses it through this same field. The thread then
        // builds the temporary database for the selection and starts the upload only if that step
        // succeeded.
        progressDialog = new DataExportDialog(mContext);
        String gzName = "" + " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">云端</font>";
        progressDialog.setTitle(Html.fromHtml(gzName));
        progressDialog.setDetailVisible(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                GalleryUploader galleryUploader = GalleryUploader.getInstance(UploadActivity.this);
                boolean buildUptmpb= galleryUploader.buildUptmpDb(errorMessage, null, getSelectedGalleries(), null);
                // On failure the thread posts code 12 with the error text and returns, so
                // uploadGalleries is never called.
                if (!buildUptmpb){
                    Message message = new Message();
                    message.what = 12;
                    message.obj = errorMessage.toString();
                    uploadHandler.sendMessage(message);
                    return;
                }

                // uploadHandler handles three codes: 11 with an Integer status in obj on success,
                // 12 on failure, and 13 with progress values in arg1 and arg2.
                GalleryUploader.getInstance(UploadActivity.this).uploadGalleries(surveyApp, null, uploadMode,uparcelFlag,getSelectedGalleries(), null, uploadHandler, errorMessage);
            }

        }).start();
    }

    /**
     * Built by a field initializer, so it binds to the looper of the thread that creates the
     * activity, which is the main thread. handleMessage therefore runs there and may touch views,
     * even though the messages are posted from the upload thread.
     */
    Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // For each selected record, this sets the applied flag, clears the draw-shape flag,
            // sets task state 1 for type 908, and records drone state 2 with the current time. A
            // failure in any of the first three updates dismisses the progress dialog, shows the
            // error and returns. Records earlier in the loop keep their new values, no upload
            // records are written and the lists are not refreshed.
            if (msg.what == 11) {
                final List<Gallery> selectedGalleries = getSelectedGalleries();

                for (int i = 0; i < selectedGalleries.size(); i++) {
                    if (!GalleryDao.getInstance(UploadActivity.this).
                            updateIsApply(selectedGalleries.get(i).getId(), true, errorMessage)) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + errorMessage.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!GalleryDao.getInstance(UploadActivity.this).
                            updateIsDrawShapeById(selectedGalleries.get(i).getId(), false, errorMessage)) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + errorMessage.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Type 908 records also get task state 1, which is the value loadGalleries
                    // requires for a 908 record to stay in the pending list.
                    if (selectedGalleries.get(i).getGalleryType() == 908) {
                        if (!GalleryDao.getInstance(UploadActivity.this).
                                updateGalleryTaskState(selectedGalleries.get(i).getId(), 1, errorMessage)) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + errorMessage.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (!GalleryDao.getInstance(mContext.getApplicationContext())
                            .updateDroneStateAndTime("", selectedGalleries.get(i).getId(), 2, System.currentTimeMillis(), errorMessage)) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + errorMessage.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                //保存上传记录
                int status = (int) msg.obj;
                // obj must hold an Integer, which the cast unboxes. Status 1 writes one upload
                // record per selected record, keyed by its own id. Status 2 looks up each record
                // in the uploader's org results by old id and stores the returned new id. In both
                // cases type 908 records are stored with record type 3 instead of the status.
                // Example: status 2, record "a" and results [{old "a", new "b"}] give the record
                // ("a", 2, now, "b"); a record with no matching result gets none. Any other status
                // writes nothing.
                if (status == 1) {
                    for (Gallery g : selectedGalleries) {
                        UploadRecordBean uploadRecordBean = null;
                        if (g.getGalleryType() == 908) {
                            uploadRecordBean = new UploadRecordBean(g.getId(), 3, System.currentTimeMillis()+ "", g.getId());
                        } else {
                            uploadRecordBean = new UploadRecordBean(g.getId(), status, System.currentTimeMillis()+ "", g.getId());
                        }

                        // A failed insert only shows a toast, and the loop moves on to the next
                        // record.
                        boolean insert = GalleryDao.getInstance(mContext).insertUploadRecord(uploadRecordBean, errorMessage);
                        if (!insert) {
                            Toast.makeText(mContext, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (status == 2) {
                    // A null or empty result list writes no records, but the handler still goes on
                    // to refresh and report success.
                    List<OrgNetBackEntity> netBackEntities = GalleryUploader.getInstance(mContext).getOrgNetBackEntities();

                    if (netBackEntities != null && netBackEntities.size() != 0) {
                        for (Gallery g : selectedGalleries) {
                            for (OrgNetBackEntity entity : netBackEntities) {
                                if (entity.getOldId().equals(g.getId())) {
                                    UploadRecordBean uploadRecordBean = null;
                                    if (g.getGalleryType() == 908) {
                                        uploadRecordBean = new UploadRecordBean(g.getId(), 3, System.currentTimeMillis()+ "", entity.getNewId());
                                    } else {
                                        uploadRecordBean = new UploadRecordBean(g.getId(), status, System.currentTimeMillis()+ "", entity.getNewId());
                                    }

                                    boolean insert = GalleryDao.getInstance(mContext).insertUploadRecord(uploadRecordBean, errorMessage);
                                    if (!insert) {
                                        Toast.makeText(mContext, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    // The break stops at the first result whose old id matches, so
                                    // each record gets at most one upload record.
                                    break;

                                }
                            }
                        }
                    }
                }

                // Reloads from the DAO, filters again and redraws, in that order, because each
                // step reads the previous step's output. In pending mode refreshLists clears
                // isChoice on every shown record, so nothing is selected afterwards and
                // updateSelectedCount shows 0.
                loadGalleries();
                applyFilter(currentMode);
                refreshLists(currentMode);

                updateSelectedCount();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                // From here on, leaving the screen reports RESULT_OK to the caller; see
                // handleBackPress.
                hasUploadedOnce = true;

            } else if (msg.what == 12) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败：" + errorMessage.toString(), Toast.LENGTH_SHORT).show();

            } else if (msg.what == 13) {
                // Passes the progress values to the dialog unchanged.
                progressDialog.updateProgress(msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * Created anew by each startUpload call and dismissed only by uploadHandler.
     */
    private DataExportDialog progressDialog;
    /**
     * The request_code extra from the launching intent, or -1 when it is absent; on older
     * platforms handleBackPress sends it back in its broadcast.
     */
    private int requestCode;

    /**
     * 根据排序条件 进行排序
     */
    private void sortGalleries(List<Gallery> data, FilterBean filter) {

        // Sorts the given list in place, and only when the sort field is f_lastmodifytime; with no
        // field, or with f_name, the list keeps the order filterGalleries produced. Times are
        // compared as strings, so the order is lexicographic and matches time order only when
        // every value has the same fixed-width format; for example, "9" sorts after "10".
        if (filter.getSortField() == FilterBean.SortField.f_lastmodifytime) {

            if (filter.getSort() == FilterBean.SortInfo.ASC) {

                // Ascending: lexicographically smaller time strings come first.
                Collections.sort(data, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Gallery first = (Gallery) lhs;
                        Gallery second = (Gallery) rhs;

                        String lastmodifytime1 = StringUtil.getString(first.getLastModifyTime(), "null", "");
                        String lastmodifytime2 = StringUtil.getString(second.getLastModifyTime(), "null", "");
                        return lastmodifytime1.compareTo(lastmodifytime2);
                    }
                });
            } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                // Descending: the arguments are swapped, so larger time strings come first.
                Collections.sort(data, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Gallery first = (Gallery) lhs;
                        Gallery second = (Gallery) rhs;

                        String lastmodifytime1 = StringUtil.getString(first.getLastModifyTime(), "null", "");
                        String lastmodifytime2 = StringUtil.getString(second.getLastModifyTime(), "null", "");
                        return lastmodifytime2.compareTo(lastmodifytime1);
                    }
                });
            }
        }
    }


    /**
     * Looks up every view, so it must run after setContentView and after isOrgMember is set. The
     * null check creates the loading dialog only once, and that dialog cannot be cancelled by
     * touch or by back.
     */
    private void initViews() {
        if (loadingDialog == null) {
            loadingDialog = new LoseDialog(m_Activity);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }

        platformIcon = (ImageView) findViewById(R.id.title_iv_platform);
        platformIcon.setVisibility(View.GONE);

        pendingTab = (TextView) findViewById(R.id.tv_wei_upload);
        uploadedTab = (TextView) findViewById(R.id.tv_yi_upload);

        emptyLayout = (LinearLayout) findViewById(R.id.activity_data_upload_none);
        emptyText = (TextView) findViewById(R.id.tv_data_upload_name);

        View divider = findViewById(R.id.actiivty_upload_ybrw_group);
        View divider2 = findViewById(R.id.activity_upload_ybrw_divider);
        divider.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);


        uploadedList = (ListView) findViewById(R.id.data_yi_upload_lv);
        pendingList = (ListView) findViewById(R.id.data_wei_upload_lv);
        pendingExpandList = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist);

        uploadBtnLayout = (LinearLayout) findViewById(R.id.rl_upload_btn);
        myUploadButton = findViewById(R.id.activity_data_upload_my);
        organUploadButton = findViewById(R.id.activity_data_upload_organ);
        uploadTipLabel = (TextView) findViewById(R.id.activity_upload_tip);
        uploadTipLabel.setText("声明：同步数据保存在个人云盘，提交至单位的数据保存在单位云盘，其他单位和个人均无法查看");

        uploadTipExtra = (TextView) findViewById(R.id.tv_upload_tip);
        uploadTipExtra.setVisibility(View.GONE);

        // Organisation submission is disabled when the account has no institution. isOrgMember is
        // read only here, so a later change would not update the button.
        if (!isOrgMember) {
            organUploadButton.setEnabled(false);
        } else {
            organUploadButton.setEnabled(true);
        }

        selectAllLayout = (LinearLayout) findViewById(R.id.upload_select);
        checkGrayIcon = (ImageView) findViewById(R.id.upload_gray_iv);
        checkBlueIcon = (ImageView) findViewById(R.id.upload_blue_iv);

        filterTitleLayout = (LinearLayout) findViewById(R.id.filter_title_ll);
        timeSortView = findViewById(R.id.activity_upload_time);
        timeSortText = (TextView) findViewById(R.id.time_tv);
        timeSortIcon = (ImageView) findViewById(R.id.sort_img_time);
        filterButton = findViewById(R.id.activity_upload_filter);


        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterContainer = (LinearLayout) findViewById(R.id.filter_parent_ll);
        kplxFilterTop = findViewById(R.id.activity_upload_filter_kplx_top);
        kplxArrowIcon = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv);

        // Each view added to filterViews is cast to TextView in onClick, and its trimmed text
        // becomes the filter string that filterGalleries compares with a record's type.
        submittedFilterTab = (TextView) findViewById(R.id.ytj_tv);
        filterViews.add(submittedFilterTab);

        unsubmittedFilterTab = (TextView) findViewById(R.id.wtj_tv);
        filterViews.add(unsubmittedFilterTab);

        kplxOptionsPanel = (LinearLayout) findViewById(R.id.snap_kplx_p);

        sddyFilter = (TextView) findViewById(R.id.sddy_tv);
        filterViews.add(sddyFilter);

        jcjdFilter = (TextView) findViewById(R.id.jcjd_tv);
        filterViews.add(jcjdFilter);

        nfspFilter = (TextView) findViewById(R.id.nfsp_tv);
        filterViews.add(nfspFilter);
        phjgFilter = (TextView) findViewById(R.id.phjg_tv);
        filterViews.add(phjgFilter);
        gdbhFilter = (TextView) findViewById(R.id.gdbh_tv);
        filterViews.add(gdbhFilter);
        zzxmgzFilter = (TextView) findViewById(R.id.zzxmgz_tv);
        filterViews.add(zzxmgzFilter);



        tdwfxcFilter = (TextView) findViewById(R.id.tdwfxc_tv);
        filterViews.add(tdwfxcFilter);

        kswfxcFilter = (TextView) findViewById(R.id.kswfxc_tv);
        filterViews.add(kswfxcFilter);

        dzzhyhxcFilter = (TextView) findViewById(R.id.dzzhyhxc_tv);
        filterViews.add(dzzhyhxcFilter);

        clbzxcFilter = (TextView) findViewById(R.id.clbzxc_tv);
        filterViews.add(clbzxcFilter);

        // filterGalleries treats the filter string 其他 as a catch-all, so this view's trimmed text
        // must equal 其他 for that branch to apply.
        otherFilter = (TextView) findViewById(R.id.qt_tv);
        filterViews.add(otherFilter);

        resetButton = (TextView) findViewById(R.id.reset);
        okButton = (TextView) findViewById(R.id.ok);
        selectedCountText = (TextView) findViewById(R.id.upload_num_tv);
        uploadButton = (TextView) findViewById(R.id.upload_tv);
    }

    /**
     * Rebuilds the filtered list for the given mode from its source and filterBean, sorts it, then
     * recomputes allChecked and the select-all icon. An empty result leaves allChecked true.
     */
    private void applyFilter(int mode) {
        if (mode == PENDING_MODE) {
            pendingFiltered.clear();
            pendingFiltered = filterGalleries(pendingSource, filterBean);
            sortGalleries(pendingFiltered, filterBean);
            allChecked = true;
            for (Gallery g : pendingFiltered) {
                if (!g.isChoice) {
                    allChecked = false;
                    break;
                }
            }
            updateSelectAllIcon();

        } else {
            uploadedFiltered.clear();
            uploadedFiltered = filterGalleries(uploadedSource, filterBean);
            sortGalleries(uploadedFiltered, filterBean);
            allChecked = true;
            for (Gallery g : uploadedFiltered) {
                if (!g.isChoice) {
                    allChecked = false;
                    break;
                }
            }
            updateSelectAllIcon();

        }

    }

    /**
     * Sorts the current filtered list again in place without filtering it again; the time-sort
     * click uses this, so the chosen filters stay applied.
     */
    private void sortByMode(int mode) {
        if (mode == PENDING_MODE) {
            sortGalleries(pendingFiltered, filterBean);
        } else {
            sortGalleries(uploadedFiltered, filterBean);
        }
    }

    /**
     * Hides the empty-state layout first, then shows either the empty state or the lists for the
     * mode. In pending mode it rebuilds groupList from pendingFiltered on every call and clears
     * isChoice on each record, so any refresh, including a re-sort or an applied filter, drops the
     * selection. The flat pendingList also gets its adapter and listener here.
     */
    private void refreshLists(int mode) {
        this.emptyLayout.setVisibility(View.GONE);
        if (mode == PENDING_MODE) {

            // With nothing to show, the button bar and the grouped list are hidden, so no upload
            // can start from an empty tab.
            if (pendingFiltered.size() == 0) {
                //当前数据没有，单显示无数据
                uploadBtnLayout.setVisibility(View.GONE);
                pendingExpandList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("您暂时没有待提交数据");

            } else {

                uploadBtnLayout.setVisibility(View.VISIBLE);
                pendingExpandList.setVisibility(View.VISIBLE);

                // The flat adapter is created once and then handed each new list, because
                // applyFilter replaces pendingFiltered with a new list object every time.
                if (pendingAdapter == null) {
                    pendingAdapter = new UploadGalleryAdapter(pendingFiltered, PENDING_MODE);
                } else {
                    pendingAdapter.updateData(pendingFiltered, PENDING_MODE);
                }

                // Both branches build the same two groups: index 0 holds type 909 records without
                // a fromId, and index 1 holds 909 records with a fromId plus every 907 record.
                // Records of any other type, such as 908, go into neither group, so they cannot be
                // selected here. Both groups are added even when empty, and the branches differ
                // only in creating the adapter versus handing it the new groups.
                if (groupAdapter == null) {
                    groupList.clear();
                    List<Gallery> galleries = new ArrayList<Gallery>();
                    List<Gallery> sharedGalleries = new ArrayList<Gallery>();
                    for (Gallery bean : pendingFiltered) {
                        bean.isChoice = false;
                        if (bean.getGalleryType() == 909) {
                            if (bean.getFromId() == null || bean.getFromId().equals("")) {
                                galleries.add(bean);
                            } else {
                                sharedGalleries.add(bean);
                            }
                        } else {
                            if (bean.getGalleryType() == 907) {
                                sharedGalleries.add(bean);
                            }
                        }
                    }
                    GroupGallery pendingGroupGallery = new GroupGallery();
                    pendingGroupGallery.setGalleries(galleries);
                    pendingGroupGallery.setGALLERY_TYPE(909);
                    pendingGroupGallery.setGroupName("我的随手拍");

                    GroupGallery sharedGroupGallery = new GroupGallery();
                    sharedGroupGallery.setGalleries(sharedGalleries);
                    sharedGroupGallery.setGALLERY_TYPE(907);
                    sharedGroupGallery.setGroupName("分享的随手拍");


                    groupList.add(pendingGroupGallery);
                    groupList.add(sharedGroupGallery);
                    groupAdapter = new UploadGroupAdapter(this, groupList);
                } else {
                    groupList.clear();
                    List<Gallery> galleries = new ArrayList<Gallery>();
                    List<Gallery> sharedGalleries = new ArrayList<Gallery>();
                    for (Gallery bean : pendingFiltered) {
                        bean.isChoice = false;
                        if (bean.getGalleryType() == 909) {
                            if (bean.getFromId() == null || bean.getFromId().equals("")) {
                                galleries.add(bean);
                            } else {
                                sharedGalleries.add(bean);
                            }
                        } else {
                            if (bean.getGalleryType() == 907) {
                                sharedGalleries.add(bean);
                            }
                        }
                    }
                    GroupGallery pendingGroupGallery = new GroupGallery();
                    pendingGroupGallery.setGalleries(galleries);
                    pendingGroupGallery.setGALLERY_TYPE(909);
                    pendingGroupGallery.setGroupName("我的随手拍");

                    GroupGallery sharedGroupGallery = new GroupGallery();
                    sharedGroupGallery.setGalleries(sharedGalleries);
                    sharedGroupGallery.setGALLERY_TYPE(907);
                    sharedGroupGallery.setGroupName("分享的随手拍");


                    groupList.add(pendingGroupGallery);
                    groupList.add(sharedGroupGallery);
                    groupAdapter.setGroups(groupList);
                }
                // The adapter is set again on each refresh, and expanding every group must come
                // after it, because the groups come from the adapter.
                pendingExpandList.setAdapter(groupAdapter);
                allChecked = false; // every choice was cleared above
                updateSelectAllIcon();

                for (int i = 0; i < groupList.size(); i++) {
                    pendingExpandList.expandGroup(i);
                }

                // A tap clears every record and the select flag in the other groups, toggles the
                // tapped record, and sets this group's select flag only when all of its records
                // are now chosen. Example: with two records chosen in the shared group, tapping
                // child 0 of the first group clears the shared ones and chooses child 0. The first
                // group's flag stays false if it has a second, unchosen record. Returning true
                // consumes the click.
                pendingExpandList.setOnChildClickListener(new OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        GroupGallery expand = groupList.get(groupPosition);
                        if (expand != null) {
                            // 只允许在同一分组内选择
                            for (GroupGallery ggallry : groupList) {
                                if (!ggallry.equals(expand)) {
                                    ggallry.setSelect(false);
                                    List<Gallery> galleries = ggallry.getGalleries();
                                    if (galleries != null) {
                                        for (Gallery g : galleries) {
                                            g.isChoice = false;
                                        }
                                    }
                                }
                            }
                            List<Gallery> galleries = expand.getGalleries();
                            if (galleries != null) {
                                Gallery gallery = galleries.get(childPosition);
                                gallery.isChoice = !gallery.isChoice;

                            }

                            boolean allSelected = true;
                            for (Gallery g : galleries) {
                                if (!g.isChoice) {
                                    allSelected = false;
                                }
                            }
                            expand.setSelect(allSelected);
                        }

                        updateSelectedCount();
                        groupAdapter.notifyDataSetChanged();
                        return true;
                    }
                });

                pendingList.setAdapter(pendingAdapter);
                // Toggles the tapped record in pendingFiltered and recomputes allChecked over the
                // whole list, stopping at the first unchosen record.
                pendingAdapter.setListener(new UploadGalleryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int postion) {
                        pendingFiltered.get(postion).isChoice = !pendingFiltered.get(postion).isChoice;
                        pendingAdapter.notifyDataSetChanged();
                        allChecked = true;
                        for (int i = 0; i < pendingFiltered.size(); i++) {
                            if (!pendingFiltered.get(i).isChoice) {
                                allChecked = false;
                                break;
                            }

                        }
                        updateSelectAllIcon();


                    }
                });

            }

        } else if (mode == UPLOADED_MODE) {
            // The uploaded tab has no selection: the button bar is hidden and its adapter gets no
            // click listener.
            uploadBtnLayout.setVisibility(View.GONE);

            if (uploadedFiltered.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                uploadedList.setVisibility(View.GONE);
                emptyText.setText("您暂时没有已提交数据");
            } else {
                uploadedList.setVisibility(View.VISIBLE);

                // Created once and then handed each new filtered list, because applyFilter
                // replaces uploadedFiltered with a new object.
                if (uploadedAdapter == null) {
                    uploadedAdapter = new UploadGalleryAdapter(uploadedFiltered, UPLOADED_MODE);
                } else {
                    uploadedAdapter.updateData(uploadedFiltered, UPLOADED_MODE);
                }


                uploadedList.setAdapter(uploadedAdapter);
            }

        }
    }

    /**
     * Must run after initViews, because it uses the views found there. It also finds the first-run
     * warning views, which onCreate uses right after, so the two calls must stay in this order.
     */
    private void bindListeners() {
        platformIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlatformActivity.class);
                startActivity(intent);
            }
        });

        // The groups hold the same Gallery objects as pendingFiltered, so this also changes what
        // getSelectedGalleries returns; the grouped list and its count are refreshed with it.
        selectAllLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                allChecked = !allChecked;
                updateSelectAllIcon();

                // Outside pending mode the toggle changes only allChecked and the icon; no
                // record's isChoice is touched.
                if (currentMode == PENDING_MODE) {
                    for (int i = 0; i < pendingFiltered.size(); i++) {
                        pendingFiltered.get(i).isChoice = allChecked;
                    }

                    if (pendingAdapter != null) {
                        pendingAdapter.notifyDataSetChanged();
                    }
                    for (GroupGallery groupGallery : groupList) {
                        groupGallery.setSelect(allChecked);
                    }
                    if (groupAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                    }
                    updateSelectedCount();

                }

            }
        });

        pendingTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs starts fresh: a new FilterBean drops filters and sort, the sort
                // icon goes back to its default, and isChoice is cleared on every record of the
                // target source before filtering and redrawing. updateTabStyle runs first so that
                // the empty-state visibility set by refreshLists wins.
                currentMode = PENDING_MODE;
                updateTabStyle();
                filterBean = new FilterBean();
                resetSortIcon();
                List<Gallery> uploadedGalleries = pendingSource;
                for (Gallery g : uploadedGalleries) {
                    g.isChoice = false;
                }

                applyFilter(currentMode);
                refreshLists(currentMode);

            }
        });

        uploadedTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the pending tab, applied to uploadedSource.
                currentMode = UPLOADED_MODE;
                updateTabStyle();
                filterBean = new FilterBean();
                resetSortIcon();
                List<Gallery> uploadedGalleries = uploadedSource;
                for (Gallery g : uploadedGalleries) {
                    g.isChoice = false;
                }
                applyFilter(currentMode);
                refreshLists(currentMode);
            }
        });

        // The my-upload button goes through showWorkGroupDialog and submits with upload mode 1;
        // the organisation button below uses mode 2.
        myUploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWorkGroupDialog();
            }
        });

        organUploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSubmitDialog();
            }
        });


        // These views, along with reset and OK below, are handled by onClick(View), which tells
        // them apart by id.
        timeSortView.setOnClickListener(this);

        filterButton.setOnClickListener(this);

        filterFrame.setOnClickListener(this);

        // Returns true so every touch on the options container is consumed there and goes no
        // further; a click on filterFrame closes the panel without applying anything.
        filterContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Shows or hides the type options panel and flips its arrow icon to match.
        kplxFilterTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kplxOptionsPanel.getVisibility() == View.VISIBLE) {
                    kplxOptionsPanel.setVisibility(View.GONE);
                    kplxArrowIcon.setImageResource(R.drawable.arror_down);
                } else {
                    kplxOptionsPanel.setVisibility(View.VISIBLE);
                    kplxArrowIcon.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // A tap only toggles the view's selected state. filterBean changes only when OK is
        // pressed, and reopening the panel restores the views from filterBean.
        for (final View view : filterViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setSelected(!view.isSelected());
                }
            });
        }

        resetButton.setOnClickListener(this);

        okButton.setOnClickListener(this);



        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUploadClicked();
            }
        });

        // Found here rather than in initViews; onCreate uses warningLayout and warningText after
        // bindListeners returns.
        warningLayout = (RelativeLayout) findViewById(R.id.upload_warring_rl);

        warningText = (TextView) findViewById(R.id.upload_info_content);

        confirmButton = (TextView) findViewById(R.id.comform_tv);


        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                warningLayout.setVisibility(View.GONE);
                // Stores false under the same file and key that onCreate reads with a default of
                // true, so the first-run warning is not shown again.
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristUpload", false);
            }
        });
    }

    /**
     * Sets tab colours, backgrounds and visibility for currentMode, and disables the active tab so
     * tapping it again does nothing. refreshLists may override some of these visibilities
     * afterwards, for example to show the empty state.
     */
    private void updateTabStyle() {
        if (currentMode == PENDING_MODE) {
            uploadedTab.setTextColor(Color.parseColor("#2F86FA"));
            pendingTab.setTextColor(Color.parseColor("#FFFFFF"));
            pendingTab.setBackgroundResource(R.drawable.left_1);
            uploadedTab.setBackgroundResource(R.drawable.right_2);

            pendingTab.setEnabled(false);
            uploadedTab.setEnabled(true);
            uploadBtnLayout.setVisibility(View.VISIBLE);
            uploadTipLabel.setVisibility(View.VISIBLE);
            uploadedList.setVisibility(View.GONE);
            pendingList.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.INVISIBLE);
            pendingExpandList.setVisibility(View.VISIBLE);
            filterTitleLayout.setVisibility(View.GONE);

        } else {
            uploadedTab.setTextColor(Color.parseColor("#FFFFFF"));
            pendingTab.setTextColor(Color.parseColor("#2F86FA"));
            pendingTab.setBackgroundResource(R.drawable.left_2);
            uploadedTab.setBackgroundResource(R.drawable.right_1);

            pendingTab.setEnabled(true);
            uploadedTab.setEnabled(false);
            uploadBtnLayout.setVisibility(View.GONE);
            uploadTipLabel.setVisibility(View.GONE);
            uploadedList.setVisibility(View.VISIBLE);
            pendingList.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.INVISIBLE);
            pendingExpandList.setVisibility(View.GONE);
            filterTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the sort icon back to the drop image when a tab switch replaces filterBean.
     */
    private void resetSortIcon() {
        timeSortIcon.setImageResource(R.mipmap.drop);
    }

    /**
     * 根据全选状态切换图标
     */
    private void updateSelectAllIcon() {
        if (allChecked) {
            checkBlueIcon.setVisibility(View.VISIBLE);
            checkGrayIcon.setVisibility(View.GONE);
        } else {
            checkBlueIcon.setVisibility(View.GONE);
            checkGrayIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置 提交个数
     * @param count
     */
    public void setSelectedCount(int count) {
        // The null check lets this run before initViews has found the label.
        if (selectedCountText != null) {
            selectedCountText.setText("选择：" + count);
        }
    }


    /**
     * First-run notice, shown as HTML in warningText by onCreate.
     */
    private String promptHtml = " <font color=\"#333333\">【成果提交】默认提交到您的</font>"
        + "<font color=\"#4287FF\">单位云盘</font>"
        + "<font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font>"
        + "<font color=\"#4287FF\">工作组云盘</font><font color=\"#333333\">，您可随时登录web端查看。</font>";

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Handles reset, time sort, opening and closing the filter panel, and OK, telling them apart
     * by view id; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Reset only clears the views; filterBean keeps its filters until OK is pressed.
        case R.id.reset:
            for (View view : filterViews) {
                view.setSelected(false);
            }
            break;


        case R.id.activity_upload_time:

            // Cycles the time sort. With no field, or with f_name, the first tap gives ascending;
            // while time sorting is active, each tap swaps ascending and descending, and any
            // direction other than ascending becomes ascending. Example: successive taps give
            // ascending, descending, ascending. The field is then set to f_lastmodifytime so later
            // taps take the middle branch, and the refresh afterwards clears the pending
            // selection.
            if (filterBean.getSortField() == null) {
                timeSortIcon.setImageResource(R.mipmap.rise);
                filterBean.setSort(FilterBean.SortInfo.ASC);
            } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                    filterBean.setSort(FilterBean.SortInfo.DESC);
                    timeSortIcon.setImageResource(R.mipmap.drop);
                } else {
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                    timeSortIcon.setImageResource(R.mipmap.rise);
                }

            } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                timeSortIcon.setImageResource(R.mipmap.rise);
                filterBean.setSort(FilterBean.SortInfo.ASC);
            }

            filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
            sortByMode(currentMode);
            refreshLists(currentMode);
            break;
        case R.id.activity_upload_filter:
            // Opening the panel first clears every view, then selects each view whose trimmed text
            // equals a stored filter, so toggles made before closing without OK are discarded.
            if (filterFrame.getVisibility() == View.GONE) {
                if (filterBean != null) {
                    for (View view : filterViews) {
                        view.setSelected(false);
                    }
                    List<String> selectedFilter = filterBean.getFilters();

                    if (selectedFilter != null) {
                        for (String filter : selectedFilter) {
                            for (View view : filterViews) {
                                if (filter.equals(((TextView) view).getText().toString().trim())) {
                                    view.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                filterFrame.setVisibility(View.VISIBLE);
            }
            break;
        // Tapping the frame closes it without applying the views' selected state to filterBean.
        case R.id.filter_frame:
            if (filterFrame.getVisibility() == View.VISIBLE) {
                filterFrame.setVisibility(View.GONE);
            }
            break;

        // Collects the trimmed text of each selected view in filterViews order; an empty list
        // makes filterGalleries keep every record.
        case R.id.ok:
            List<String> filters = new ArrayList<String>();
            for (View view : filterViews) {
                if (view.isSelected()) {
                    filters.add(((TextView) view).getText().toString().trim());
                }
            }

            filterBean.setFilters(filters);
            filterFrame.setVisibility(View.GONE);

            applyFilter(currentMode);
            refreshLists(currentMode);

            break;

        default:
            break;
        }
    }
    /**
     * Builds a new list on each call from groupList rather than from pendingFiltered, so only
     * records inside the two groups can be returned, with group 0's records before group 1's. The
     * returned records are the same objects held in the groups.
     */
    private List<Gallery> getSelectedGalleries() {
        List<Gallery> rtnGalleries = new ArrayList<Gallery>();
        for (GroupGallery grp : groupList) {
            List<Gallery> galleries = grp.getGalleries();
            if (galleries != null) {
                for (Gallery g : galleries) {
                    if (g.isChoice) {
                        rtnGalleries.add(g);
                    }
                }
            }

        }
        return rtnGalleries;
    }

    /**
     * Back first closes an open filter panel. After at least one upload it reports RESULT_OK and
     * finishes: up to SDK 21 through a broadcast that carries the result and the request code, and
     * above that through setResult. Otherwise it performs the default back. Both the title back
     * button and the system back come here.
     */
    private void handleBackPress() {
        if (filterFrame.getVisibility() == View.VISIBLE) {
            filterFrame.setVisibility(View.GONE);
            return;
        }
        if (hasUploadedOnce) {
            if (Build.VERSION.SDK_INT <= 21) {
                Intent intent = new Intent();
                intent.setAction("com.leader.activity_for_result");
                intent.putExtra("result_code", Activity.RESULT_OK);
                intent.putExtra("request_code", requestCode);
                sendBroadcast(intent);
                finish();
            } else {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        } else {
            super.onBackPressed();
        }

    }


    /**
     * Order matters here: the layout is set before views are looked up, isOrgMember is computed
     * before initViews reads it, bindListeners finds the warning views before the first-run check
     * uses them, and the data is loaded, filtered and drawn in that sequence.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setTitle("提交外业成果");
        m_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        surveyApp = (SurveyApp) getApplication();

        // Any non-null, non-empty institution counts as organisation membership.
        if (surveyApp.getMyAccount() != null && surveyApp.getMyAccount().institution != null
            && !surveyApp.getMyAccount().institution.equals("")) {
            isOrgMember = true;
        } else {
            isOrgMember = false;
        }

        requestCode = getIntent().getIntExtra("request_code", -1);

        initViews();
        bindListeners();
        loadGalleries();
        applyFilter(currentMode);
        refreshLists(currentMode);
        boolean isFrist = (boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristUpload", true);
        if (isFrist) {
            // The warning consumes every touch on itself, so it blocks the screen until the
            // confirm button hides it.
            warningLayout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            warningLayout.setVisibility(View.VISIBLE);
            warningText.setText(Html.fromHtml(promptHtml));
        }
    }

    /**
     * Confirmation for photo records from the main upload button; on confirm it calls
     * confirmUpload with mode 2 and flag true. The dialog width is set to the display width after
     * show().
     */
    private void showPhotoUploadDialog() {
        if(getSelectedGalleries().size()==0){
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "", Html.fromHtml(" <font color=\"#333333\">"
            + "是否将随手拍上传到云盘？"
            + "</font>"));
        dialog.show();
        android.view.WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.width = getWindowManager()
            .getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(localLayoutParams);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                confirmUpload(2,true);
            }

            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }
        });
    }

    /*
    提交表单
     */
    private void showFormSubmitDialog() {
        // Used for type 908 records; on confirm it calls confirmUpload with mode 2 and flag false.
        if(getSelectedGalleries().size()==0){
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提交外业成果", "是否将任务上传到云端？");
        dialog.show();
        android.view.WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.width = getWindowManager()
            .getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(localLayoutParams);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                confirmUpload(2,false);
            }

            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opened by the organisation button. It shows the same text as showPhotoUploadDialog but
     * confirms with mode 2 and flag false. Each of these dialogs checks the selection before
     * showing, and confirmUpload checks it again along with login and network.
     */
    private void showPhotoSubmitDialog() {
        if(getSelectedGalleries().size()==0){
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "", Html.fromHtml(" <font color=\"#333333\">"
            + "是否将随手拍上传到云盘？"
            + "</font>"));
        dialog.show();
        android.view.WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.width = getWindowManager()
            .getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(localLayoutParams);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                confirmUpload(2,false);
            }

            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }
        });
    }

    /*
    上传到工作组
     */
    private void showWorkGroupDialog() {
        // Opened by the my-upload button; on confirm it calls confirmUpload with mode 1 and flag
        // false.
        if(getSelectedGalleries().size()==0){
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "工作组", "工作组可查看提交的任务！");
        dialog.show();
        android.view.WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.width = getWindowManager()
            .getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(localLayoutParams);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                confirmUpload(1,false);
            }

            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Type 909 or 907 opens the photo dialog, 908 the form dialog, and any other type opens
     * nothing. Because getSelectedGalleries lists group 0 first, a choice in the first group
     * decides over one in the second.
     */
    private void onUploadClicked() {
        if(getSelectedGalleries().size()==0){
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        // 按第一条选中数据的类型决定提交方式
        Gallery first = getSelectedGalleries().get(0);
        if (first.getGalleryType() == 909 || first.getGalleryType() == 907) {
            showPhotoUploadDialog();
        } else if (first.getGalleryType() == 908) {
            showFormSubmitDialog();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Clears both sources and queries every record with an empty FilterBean; on failure it shows a
     * toast and leaves both sources empty. A record not yet applied goes to pending. For an
     * applied record, the first upload type decides: 1 sends it to pending, any other value to
     * uploaded, and no types puts the same object in both lists. If reading the types fails, the
     * record is skipped. Example: types [2, 1] put the record only in uploaded.
     */
    private void loadGalleries() {
        pendingSource.clear();
        uploadedSource.clear();
        List<Gallery> galleries = new ArrayList<Gallery>();
        if (!GalleryDao.getInstance(this).queryGalleries(galleries, new FilterBean(), false,
            errorMessage)) {
               ToastUtil.showMsg(this, "数据获取失败！" + errorMessage.toString());
        } else {


            for (int i = 0; i < galleries.size(); i++) {
                if (galleries.get(i).isApply()) {
                    Gallery gallery = galleries.get(i);
                    if (!GalleryDao.getInstance(mContext)
                        .getGalleryUploadTypes(gallery.getId(), gallery.getUploadTypeList(), errorMessage)) {
                        ToastUtil.showMsg(this, "数据获取失败！" + errorMessage.toString());
                        continue;
                    }
                    if (CollectionUtil.isNotEmpty(gallery.getUploadTypeList())) {
                        Integer type = gallery.getUploadTypeList().get(0);
                        if (type == 1) {
                            pendingSource.add(gallery);
                        } else {
                            uploadedSource.add(gallery);
                        }
                    } else {
                        uploadedSource.add(gallery);
                        pendingSource.add(gallery);
                    }
                }
                else {
                    pendingSource.add(galleries.get(i));
                }
            }

            // 未完成的表单任务不可提交
            Iterator<Gallery> iterator = pendingSource.iterator();
            // Uses the iterator's remove so entries can be dropped while walking the list;
            // removing through the list inside a for-each would throw
            // ConcurrentModificationException.
            while (iterator.hasNext()){
                Gallery next = iterator.next();
                if (next.getGalleryType() == 908 && next.getTaskState()!=1){
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Counts chosen records across groupList, the same source getSelectedGalleries reads, so the
     * label matches what an upload would send; with no groups it shows 0.
     */
    private void updateSelectedCount() {
        int count = 0;
        if (CollectionUtil.isNotEmpty(groupList)) {
            for (GroupGallery groupGallery : groupList) {
                List<Gallery> galleries = groupGallery.getGalleries();
                if (galleries != null) {
                    for (Gallery g : galleries) {
                        if (g.isChoice) {
                            count++;
                        }
                    }
                }

            }
        }

        setSelectedCount(count);

    }

}
