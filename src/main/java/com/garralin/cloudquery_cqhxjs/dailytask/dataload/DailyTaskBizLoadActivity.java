/*
 * Sets up a screen for one business item: onCreate reads the business id from the launching
 * intent, looks up the item through GalleryDao and puts its name in the title. A segment control
 * and a select-all view each keep their own field, mSelIndex and mIsSelAll, and every change to a
 * field is followed by the matching refresh method, which redraws the load button label or the
 * select-all selected state. onCreate calls initView before initClick and initData because both
 * use the views that initView finds.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.dataload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;

/**
 * 业务选择界面
 */
public class DailyTaskBizLoadActivity extends BaseActivity {

    private Button btn_load;
    private RecyclerView recyclerView;
    private SegmentControl segmentControl;//segment选择
    private View selAllView; //全选view

    /**
     * Extra key shared by activityStart and onCreate; if the extra is absent, mBizId is null and
     * that null is passed to the DAO lookup in initData.
     */
    private static final String EXTRA_BIZID = "bizid";
    private String mBizId; //业务id
    private int mSelIndex = 0; //segment 选定索引
    private boolean mIsSelAll = false; //是否全选

    /**
     * Error buffer handed to the GalleryDao lookup in initData.
     */
    private StringBuffer strErr = new StringBuffer();

    public static void activityStart(Activity activity, String id) {
        Intent intent = new Intent(activity, DailyTaskBizLoadActivity.class);
        intent.putExtra(EXTRA_BIZID, id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task_biz_load);

        // Read before initData, which needs the id for the title lookup.
        mBizId = getIntent().getStringExtra(EXTRA_BIZID);
        initView();
        initClick();
        initData();
    }

    /**
     * 事件
     */
    private void initClick() {
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
            @Override
            public void onSegmentClick(int index) {
                // The stored index changes here and the button text follows it.
                if(index != mSelIndex){
                    mSelIndex = index;
                    refreshLoadBtn();
                }
            }
        });
        selAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsSelAll = !mIsSelAll;
                refreshSelAllView();
            }
        });
        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * 加载业务数据信息
     */
    private void initData() {
        //业务名称显示到title
        TaskBiz taskBiz = GalleryDao.getInstance(mContext).getTaskBizById(mBizId, strErr);
        // A missing record and a record with a null name both fall back to an empty title.
        if(taskBiz != null && taskBiz.getName() != null){
            setTitle(taskBiz.getName());
        }else{
            setTitle("");
        }

    }
    /**
     * 初始化view
     */
    private void initView() {
        segmentControl = (SegmentControl) findViewById(R.id.activity_taskload_biz_segcontrol);
        recyclerView = (RecyclerView) findViewById(R.id.activity_taskload_biz_recyclerview);
        selAllView = findViewById(R.id.activity_taskload_biz_selall);
        btn_load = (Button) findViewById(R.id.activity_taskload_biz_load_btn);

        //默认选中第一个
        segmentControl.setSelectedIndex(mSelIndex);
        //未全选
        mIsSelAll = false;

        // Both refresh calls must come after the findViewById calls above, since they write to
        // selAllView and btn_load.
        refreshSelAllView();
        refreshLoadBtn();
    }

    /**
     * 刷新底部按钮
     */
    private void refreshLoadBtn() {
        // Index 0 gets the first label and every other index gets the second, so a control with
        // more than two segments would give all later segments the same label.
        if(mSelIndex == 0){
            btn_load.setText("加载");
        }else{
            btn_load.setText("重新加载");
        }
    }

    /**
     * 刷新全选view
     */
    private void refreshSelAllView() {
        // The view's selected state is the only visible form of mIsSelAll, so this must run after
        // every change to the flag.
        if(mIsSelAll){
            selAllView.setSelected(true);
        }else{
            selAllView.setSelected(false);
        }

    }
}
