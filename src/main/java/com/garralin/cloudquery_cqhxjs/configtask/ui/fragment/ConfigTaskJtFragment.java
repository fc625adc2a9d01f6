/*
 * Shows a read-only list of ConfigJt items for one tuban, found by its f_id value and the task's
 * f_bizid. initData sends the query to the survey logic on a worker thread. Back on the UI thread,
 * it sets a new ConfigTaskJtAdapter on the list, but only when the query returned true. The
 * configJts list passed to the query is the same list the adapter then displays. checkChange
 * always reports no change, and save and setOriginPrj do nothing.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTaskJtAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigJt;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfigTaskJtFragment extends BaseJbxxFragment {

    private View rootView;
    private RecyclerView configTaskRecycler;
    private ConfigTaskJtAdapter jtAdapter;

    private StringBuffer strErr = new StringBuffer();
    /**
     * Shared by the worker thread, which passes it to getTbgstById, and the UI thread, which hands
     * it to the adapter.
     */
    final List<ConfigJt> configJts = new ArrayList<>();

    private ConfigTaskInfo taskInfo;
    protected SurveyApp mApp;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    //id
    private String id;

    public ConfigTaskJtFragment() {
    }

    /**
     * The tuban is read only for its first f_id field, whose value is cast to String; id stays
     * null when no such field exists.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskJtFragment(ConfigTaskTuban tuban, ConfigTaskInfo taskInfo,SurveyApp mApp) {
        this.taskInfo = taskInfo;
        this.mApp = mApp;

        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_fieldname.equals(F_ID)) {
                id = (String) taskField.getValue();
                break;
            }
        }
    }

    private void initData() {
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean result = mApp.getSurveyLogic().getTbgstById(id, configJts, taskInfo.f_bizid, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a false result the list keeps no adapter, so it stays empty.
                        if (result) {
                            ConfigTaskJtAdapter taskJtAdapter = new ConfigTaskJtAdapter(mApp);
                            taskJtAdapter.setDatas(configJts);
                            configTaskRecycler.setAdapter(taskJtAdapter);
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        configTaskRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_recycler);
        configTaskRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public boolean checkChange() {
        // Always false, because the fragment keeps no edits to compare.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_jt, container, false);
        initView();
        // Only the three-argument constructor sets mApp and taskInfo, so a fragment built with the
        // no-argument constructor never queries and shows an empty list.
        if (mApp != null && taskInfo != null) {
            initData();
        }
        return rootView;
    }

    @Override
    public void save(TaskPrj originPrj) {

    }

    @Override
    public void setOriginPrj(TaskPrj prj) {

    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    private static final String F_ID = "f_id";
}
