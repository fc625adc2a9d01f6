/*
 * Lets the user pick a job rank from a list fetched from the server, or type one under the 其他
 * entry, and saves it to the user's profile. onCreate reads the previous value from the
 * last_jobrank extra, sets up the list and the completion button, then loads ranks on a worker
 * thread and marks the matching entry. Choosing a normal entry saves at once, while 其他 reveals a
 * text field whose value is saved from the title-bar button. Both server calls run on a worker
 * thread through ThreadUtil and post their outcome back to the UI thread. On success the activity
 * finishes with RESULT_OK and the new value.
 */
package com.garralin.cloudquery_cqhxjs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.entity.JobRank;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改职务职称
 */
public class ModifyJobRankActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView rightText;
    private com.wenld.multitypeadapter.CommonAdapter<JobRank> rankAdapter;
    /**
     * The list handed to the adapter in initViews. loadJobRanks refills it in place, and the click
     * handler resets the selection of every entry in it.
     */
    private List<JobRank> rankList = new ArrayList<>();

    private View inputLayout;
    private EditText inputEdit;

    /**
     * Written on the worker thread and read in the runnable that thread posts to the UI thread.
     */
    private boolean loadSuccess;
    private boolean updateSuccess;

    /**
     * The user's previous rank; an empty or null value leaves every entry unselected after
     * loading.
     */
    private String lastJobRank;

    private StringBuffer errorMsg = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_job_rank);
        lastJobRank = getIntent().getStringExtra("last_jobrank");
        initViews();
        bindListeners();
        loadJobRanks();
    }

    private void initViews() {
        setTitle("职级");
        rightText = (TextView) findViewById(R.id.title_right_tv);
        rightText.setText("完成");

        inputLayout = findViewById(R.id.ly_input_job_rank);
        inputEdit = (EditText) findViewById(R.id.et_input_job_rank);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rankAdapter = new com.wenld.multitypeadapter.CommonAdapter<JobRank>(this, JobRank.class, R.layout.item_job_rank_select) {

            @Override
            protected void convert(ViewHolder holder, final JobRank jobRank, int position) {
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.item_layout);
                TextView nameText = (TextView) holder.getView(R.id.tv_name);
                TextView numText = (TextView) holder.getView(R.id.tv_num);
                nameText.setText(jobRank.getName());

                ImageView selImage = (ImageView) holder.getView(R.id.item_job_rank_iv_sel);
                // Setting the selected state from isSel on every bind keeps recycled rows from
                // showing stale marks.
                if(jobRank.isSel())
                    selImage.setSelected(true);
                else
                    selImage.setSelected(false);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every entry, then selects the tapped one, so after a tap exactly
                        // one entry is selected.
                        for(JobRank jobRank:rankList)
                            jobRank.setSel(false);
                        jobRank.setSel(true);
                        notifyDataSetChanged();

                        // 其他 only opens the text field and the 完成 button and shows the keyboard.
                        // Any other name hides them and is saved immediately.
                        if(jobRank.getName().equals("其他")) {
                            rightText.setVisibility(View.VISIBLE);
                            inputLayout.setVisibility(View.VISIBLE);
                            inputEdit.requestFocus();
                            InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imManager.showSoftInput(inputEdit, 0);
                        }
                        else {
                            inputLayout.setVisibility(View.GONE);
                            rightText.setVisibility(View.GONE);
                            updateJobRank(jobRank.getName());
                        }
                    }
                });
            }
        };

        recyclerView.setAdapter(rankAdapter);
        rankAdapter.setItems(rankList);
    }


    /**
     * Shows the progress dialog if there is one and sends jobRank as the only non-null field of
     * updateUserInfo. Back on the UI thread it dismisses the dialog. On success it stores the
     * value under user/zwzc in shared preferences and returns it as result_info with RESULT_OK; on
     * failure it shows errorMsg in a toast.
     */
    private void updateJobRank(final String jobRank) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                updateSuccess = app.getSurveyLogic().updateUserInfo(null, null, null, jobRank, null,
                        null, null, errorMsg);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (updateSuccess) {
                            SharedPrefrencesUtil.saveData(mContext, "user", "zwzc", jobRank);
                            Intent resultIntent=new Intent();
                            resultIntent.putExtra("result_info", jobRank);
                            ModifyJobRankActivity.this.setResult(RESULT_OK,resultIntent);
                            finish();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "修改职级失败:" + errorMsg.toString());
                        }
                    }
                });
            }
        });
    }


    private void bindListeners() {
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input is required; a blank or whitespace-only entry shows a prompt
                // instead of saving.
                if(TextUtils.isEmpty(inputEdit.getText().toString().trim()) || "".equals(inputEdit.getText().toString().trim()))
                    ToastUtil.showMsgInCenterShort(mContext, "请输入职级");
                else
                    updateJobRank(inputEdit.getText().toString().trim());
            }
        });
    }

    private void loadJobRanks() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Fetched into a local list, so rankList is changed only on the UI thread.
                final List<JobRank> ranks = new ArrayList<>();
                loadSuccess = app.getSurveyLogic().getJobRank(ranks, errorMsg);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadSuccess) {
                            rankList.clear();
                            rankList.addAll(ranks);
                            if(TextUtils.isEmpty(lastJobRank)) {
                                for (JobRank jobRank : rankList)
                                    jobRank.setSel(false);
                            }
                            else {
                                // Marks each entry whose name equals lastJobRank. When none
                                // matches, the first 其他 entry is selected instead, if the list has
                                // one.
                                boolean sel = false;
                                for (JobRank jobRank : rankList) {
                                    if (jobRank.getName().equals(lastJobRank)) {
                                        jobRank.setSel(true);
                                        sel = true;
                                    } else
                                        jobRank.setSel(false);
                                }
                                if(!sel) {
                                    for (JobRank jobRank : rankList) {
                                        if(jobRank.getName().equals("其他")) {
                                            jobRank.setSel(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            rankAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取职级信息失败：" + errorMsg.toString());
                        }
                    }
                });

            }
        });
    }

}
