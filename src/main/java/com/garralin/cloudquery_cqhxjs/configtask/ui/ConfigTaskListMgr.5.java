package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * @ClassName ConfigTaskListMgr
 * @Description 配置任务列表界面
 */
public class ConfigTaskListMgr extends BaseLayout {
    private LinearLayout titleBack;
    private TextView titleTv;
    private View viewAllSelect;
    private ImageView ivAllSelect;
    private TextView tvAllSelect;
    private LinearLayout bottomLayout;
    private FrameLayout filterFrame;
    private View view_mangage_tips;
    private TextView tv_sel_num;
    private LinearLayout configTaskSortTime;
    private ImageView configTaskSortTimeIv;
    private TextView configTaskSortTimeTv;
    private LinearLayout configTaskFilter;
    private TextView tvFilter;
    private ImageView configTaskFilterIv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomUploadTv;
    private View config_new_msg_tv;
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageReceive;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_title_right;
    private TextView tv_filter_num;
    private View title_layout;
    // 1 搜索部分
    // 1.1搜索框
    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;
    // 1.2 搜索布局
    private View view_search;
    private View tv_cancel_search,iv_manage;
    private View view_work_area, view_chosen_area, view_filter_area_sys, tv_start_search;
    // 1.3 作业区设置
    private TextView tv_chosen_area, tv_filter_area;
    private ImageView iv_chosen_area, iv_filter_area;

    // 个数部分
    private RelativeLayout view_task_tb_all, view_task_tb_my;
    // 1.4 全部图斑
    private TextView tv_task_tb_all, tv_task_tb_my;
    private View task_tb_all_divider, task_tb_my_divider;

    private ImageView ivDczfLevelStatus, ivDczfLevelStatusTj, iv_level_area, iv_zjd_tdyt, iv_zjd_qlrlx;
    private TextView tvDczfWdc, tvDczfYdc, tvDczfBcdc, tvDczfWtj, tvDczfYtj, reset, ok;
    private RecyclerView recycler_filter_area;
    /************************* 筛选弹层，start  *****************************/
    // 调查状态标题及区域
    private LinearLayout lyFilterDczf, lyTitleDczfStatus, lyContentDczfStatus, lyTitleDczfStatusTj, lyContentDczfStatusTj;
    // 作业区标题及区域
    private View ly_title_area, view_filter_area;
    // 宅基地土地用途、权利人类型标题及区域
    private View ly_title_zjd_tdyt, ly_content_zjd_tdyt, ly_title_zjd_qlrlx, ly_content_zjd_qlrlx;

    private ViewGroup rootView;
    private ConfigTaskListPresenter presenter;
    private StringBuffer strErr;

    // 筛选项
    private List<View> dczfFilterViews = new ArrayList<View>();
    private List<String> dczfFilterStr = new ArrayList<String>();

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while this layout is not in the stack are dropped, so no
            // refresh happens for a hidden list.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Inflates the layout only once and reuses it on later calls, while the view fields are looked
     * up again each time.
     */
    private void initUi() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_list_layout, null);
        }
        title_layout = rootView.findViewById(R.id.title_layout);
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = rootView.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = rootView.findViewById(R.id.title_tv_all_select);
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);

        configTaskListEtKey = rootView.findViewById(R.id.config_task_list_et_key);
        configTaskListTvSearch = rootView.findViewById(R.id.config_task_list_tv_search);
        iv_manage = rootView.findViewById(R.id.iv_manage);
        view_search = rootView.findViewById(R.id.view_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);
        view_work_area = rootView.findViewById(R.id.view_work_area);
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = rootView.findViewById(R.id.iv_filter_area);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = rootView.findViewById(R.id.tv_sel_num);

        configTaskSortTime = rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = rootView.findViewById(R.id.config_task_sort_time_iv);
        view_task_tb_all = rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);
        view_task_tb_my = rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);
        configTaskFilter = rootView.findViewById(R.id.config_task_filter);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = rootView.findViewById(R.id.config_task_filter_iv);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        configTaskListRecycler = rootView.findViewById(R.id.config_task_list_recycler);
        configTaskListBottomLayout = rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);
        configTaskListManageLayout = rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = rootView.findViewById(R.id.config_task_list_manage_receive);
        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);
        /************************* 筛选弹层，start  *****************************/
        dczfFilterStr.clear();
        dczfFilterViews.clear();
        filterFrame = rootView.findViewById(R.id.filter_frame);
        lyFilterDczf = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleDczfStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivDczfLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentDczfStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        dczfFilterViews.add(tvDczfWdc = rootView.findViewById(R.id.tv_dczf_wdc));
        dczfFilterViews.add(tvDczfYdc = rootView.findViewById(R.id.tv_dczf_ydc));
        dczfFilterViews.add(tvDczfBcdc = rootView.findViewById(R.id.tv_dczf_bcdc));

        lyTitleDczfStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        ivDczfLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentDczfStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        dczfFilterViews.add(tvDczfWtj = rootView.findViewById(R.id.tv_dczf_wtj));
        dczfFilterViews.add(tvDczfYtj = rootView.findViewById(R.id.tv_dczf_ytj));

        ly_title_zjd_tdyt = rootView.findViewById(R.id.ly_title_zjd_tdyt);
        iv_zjd_tdyt = rootView.findViewById(R.id.iv_zjd_tdyt);
        ly_content_zjd_tdyt = rootView.findViewById(R.id.ly_content_zjd_tdyt);

        ly_title_zjd_qlrlx = rootView.findViewById(R.id.ly_title_zjd_qlrlx);
        iv_zjd_qlrlx = rootView.findViewById(R.id.iv_zjd_qlrlx);
        ly_content_zjd_qlrlx = rootView.findViewById(R.id.ly_content_zjd_qlrlx);
        dczfFilterViews.add(rootView.findViewById(R.id.tv_nczjd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ggssnyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ywcsyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_kjyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_qt));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_gr));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_dw));

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);
        // Each filter option only toggles its own selected state. The selected state is the filter
        // choice, read later, and clicking an option runs no query.
        for (View view : dczfFilterViews
        ) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                }
            });

        }

        view_filter_area = rootView.findViewById(R.id.view_filter_area);
        ly_title_area = rootView.findViewById(R.id.ly_title_area);
        iv_level_area = rootView.findViewById(R.id.iv_level_area);
        recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
        // The work-area filter options are laid out in two columns.
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext, 2));
    }

    // 回传文件的事件
    private void rebackMediaFile() {
        // 回传专用地址
        String prePath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File fileDir = new File(prePath);
        // A missing media folder, or a file in its place, means there is nothing to register.
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            return;
        }

        String[] dirs = fileDir.list();
        if (dirs == null || dirs.length == 0) {
            return;
        }

        boolean isRefresh = false;
        // Each subfolder name is taken as a tuban id. Folders that are empty, or whose id has no
        // tuban, are skipped, so their files get no record.
        for (String dirName : dirs) {
            File tmpDir = new File(prePath + File.separator + dirName);
            if (tmpDir.exists() && tmpDir.isDirectory()) {
                String[] fileNames = tmpDir.list();
                if (fileNames == null || fileNames.length == 0) {
                    continue;
                }

                // Without a presenter nothing can be looked up or written, so every folder is
                // skipped.
                if (presenter == null) {
                    continue;
                }

                // 目录名为图斑id
                ConfigTaskTuban dbcBean = presenter.selectDataById(dirName);
                if (dbcBean == null) {
                    continue;
                }

                // 循环文件，插入新的文件记录
                boolean isNew = false;
                for (String mediaName : fileNames) {
                    // The existing-record lookup uses the bare file name, while a new record
                    // stores the full path built below.
                    List<Media> tmpList = presenter.checkMediaExistByLocalPath(mediaName);
                    if (CollectionUtil.isEmpty(tmpList)) {
                        long time = System.currentTimeMillis();
                        Media media = new Media();
                        media.setId(UUID.randomUUID().toString());
                        media.setGalleryOrDailyTaskId(dirName);
                        media.setLocalPath(prePath + File.separator + dirName + File.separator + mediaName);
                        media.setTime(String.valueOf(time));
                        String type = "jpg";
                        // The extension check is case sensitive and only looks at the end of the
                        // name. A name ending in "mp4" becomes type 2, and anything else becomes
                        // type 1 with a "jpg" upload extension.
                        if (mediaName.endsWith("mp4")) {
                            media.setType(2);
                            type = "mp4";
                        } else {
                            media.setType(1);
                        }
                        // 拼一个发布地址
                        media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), dirName, media.getTime(), media.getType(), media.getId(), type));
                        // The insert result is not checked, so the tuban below is still treated as
                        // having new media even if the insert failed. Errors go into strErr.
                        presenter.insertMedia(media, strErr);
                        isNew = true;
                    } else { // 文件已记录，视频类型不对时更正
                        // Only the first matching record is corrected. The type is only ever
                        // raised to 2 for mp4 names and never set back to 1.
                        Media tmpMedia = tmpList.get(0);
                        if (mediaName.endsWith("mp4") && tmpMedia.getType() != 2) {
                            presenter.updateMediaType(2, " f_id = ? ", new String[]{tmpMedia.getId()});
                        }
                    }
                }
                if (isNew) { // 如果存在新插入媒体文件，检查图斑状态
                    String shape = null;
                    String status = null;
                    String id = null;
                    // When a field name appears more than once, the last value wins.
                    for (TaskField tmpField : dbcBean.getTaskFields()) {
                        if ("f_status".equals(tmpField.f_fieldname)) {
                            status = String.valueOf(tmpField.getValue());
                        }

                        if ("f_id".equals(tmpField.f_fieldname)) {
                            id = String.valueOf(tmpField.getValue());
                        }

                        if ("f_shape".equals(tmpField.f_fieldname)) {
                            shape = String.valueOf(tmpField.getValue());
                        }
                    }

                    if ("2".equals(status) && !TextUtils.isEmpty(shape) && !TextUtils.isEmpty(id)) { // 状态为2且形状、id不为空
                        // Besides the status, f_ismy is set to 1, so the tuban is also marked as
                        // the user's own.
                        for (TaskField tmpField : dbcBean.getTaskFields()) {
                            if ("f_status".equals(tmpField.f_fieldname)) {
                                tmpField.setValue(3);
                            }

                            if ("f_ismy".equals(tmpField.f_fieldname)) {
                                tmpField.setValue(1);
                            }
                        }

                        // The update is keyed on the f_id value read above, not on the folder
                        // name.
                        if (presenter.updateTuban(dbcBean, "f_id =? ", new String[]{id})) {
                            isRefresh = true;
                        }
                    }
                }
            }
        }

        // The list is refreshed once after all folders are processed, and only if at least one
        // tuban update succeeded.
        if (isRefresh) {
            refreshData();
        }
    }
}
