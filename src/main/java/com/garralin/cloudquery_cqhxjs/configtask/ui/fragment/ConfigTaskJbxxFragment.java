/*
 * Shows a tuban's base fields, those with f_isbase equal to 1, as a list through
 * ConfigTaskJbxxAdapter, whose contents map holds edited values keyed by field name. save copies
 * those strings back into the tuban's TaskFields, converting each by field type, and checkChange
 * compares them with the stored values. Each refreash method saves first, then overwrites one
 * field and rebuilds the list, because rebuilding clears the map. A global layout listener reports
 * whether the soft keyboard is shown to the listener set through setOnKeyBoardLister.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTaskJbxxAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * @Description: 按字段加载 基本信息
 */
@Deprecated
public class ConfigTaskJbxxFragment extends BaseJbxxFragment {

    private View rootView;
    private RecyclerView configTaskRecycler;
    private ConfigTaskJbxxAdapter jbxxAdapter;

    private StringBuffer strErr = new StringBuffer();

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardListener;

    /**
     * Value of the first f_ismycreate field, read once in the constructor and handed to the
     * adapter; it stays 0 when no such field exists.
     */
    private int isMyCreate = 0;

    public ConfigTaskJbxxFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskJbxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;

        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_fieldname.equals(F_ISMYCREATE)) {
                isMyCreate = (int) taskField.getValue();
                break;
            }
        }
    }

    private void initClick() {

    }

    /**
     * Rebuilds the list from the tuban's current field values. It does not touch the view before
     * onCreateView has created the adapter.
     */
    private void initData() {
        List<TaskField> datas = new ArrayList<>();
        List<TaskField> allFields = tuban.getTaskFields();
        if(allFields!=null) {
            for (TaskField taskField : allFields) {
                if(1==taskField.f_isbase){
                    datas.add(taskField);
                }
            }
        }
        if(jbxxAdapter!=null){
            // Clearing the map drops unsaved edits, so callers that need them must call save
            // first. Clearing also keeps checkChange from seeing stale entries.
            jbxxAdapter.contents.clear();
            jbxxAdapter.setDatas(datas);
        }
    }

    /**
     * Must run before initData, which fills the list only once jbxxAdapter exists.
     */
    private void initView() {
        configTaskRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_recycler);
        configTaskRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        jbxxAdapter = new ConfigTaskJbxxAdapter(isMyCreate);
        configTaskRecycler.setAdapter(jbxxAdapter);
        keyBoardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A view detached before onDestroyView leaves the listener on the window: there is
                // no activity to measure then.
                if (getActivity() == null) {
                    return;
                }
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();

                // This is the height hidden below the visible frame. For example, a 1920 pixel
                // root with the visible bottom at 1100 gives 820, which is above 640, so the
                // keyboard counts as shown; a bottom at 1800 gives 120, so it counts as hidden.
                int keypadHeight = screenHeight - r.bottom;
                boolean keyBoardStatus = (keypadHeight > screenHeight / 3);

                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(keyBoardStatus);
                }
            }
        };
        // The instance is kept in keyBoardListener so that onDestroyView can remove this same
        // listener.
        configTaskRecycler.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardListener);
    }

    /**
     * Returns true at the first edit that differs from the string form of a matching field's
     * value; a null field value differs from any edited string. Keys with no matching field are
     * ignored, and the result is false before the adapter exists.
     */
    @Override
    public boolean checkChange() {
        if (jbxxAdapter != null) {
            HashMap<String, String> newValues = jbxxAdapter.contents;
            Set<String> keys = newValues.keySet();
            for (String key : keys) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        String value = taskField.getValue() == null ? null : taskField.getValue().toString();
                        if (!newValues.get(key).equals(value)) {
                            return true;
                        } else continue;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setOriginPrj(TaskPrj prj) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_jbxx, container, false);
        initView();
        initData();
        initClick();

        return rootView;
    }

    /**
     * Detaches the keyboard listener before the base class tears the view down; nulling it stops a
     * second call from removing it again.
     */
    @Override
    public void onDestroyView() {
        if (configTaskRecycler != null && keyBoardListener != null) {
            configTaskRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(keyBoardListener);
            keyBoardListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Saves pending edits, stores totalArea in the first f_tbmj field, then redisplays, so the new
     * area shows without losing other edits.
     */
    public void refreashTbmj(double totalArea) {
        save(null);
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_tbmj")) {
                taskField.setValue(totalArea);
                break;
            }
        }
        initData();
    }

    /**
     * originPrj is not used. Each edited entry updates only the first field that has the same
     * name.
     */
    @Override
    public void save(TaskPrj originPrj) {
        if (jbxxAdapter != null) {
            HashMap<String, String> newValues = jbxxAdapter.contents;
            Set<String> keys = newValues.keySet();
            for (String key : keys) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        // Values arrive as strings. varchar and text are stored as given; int4/int
                        // and decimal/double go through StringUtil with 0 or 0.0 as the second
                        // argument; any other type keeps the string.
                        switch (taskField.f_fieldtype) {
                            case "varchar":
                            case "text":
                                taskField.setValue(newValues.get(key));
                                break;
                            case "int4":
                            case "int":
                                taskField.setValue(com.garralin.cloudquery_cqhxjs.util.StringUtil.getInt(newValues.get(key), 0));
                                break;
                            case "decimal":
                            case "double":
                                taskField.setValue(com.garralin.cloudquery_cqhxjs.util.StringUtil.getDouble(newValues.get(key), 0.0));
                                break;
                            default:
                                taskField.setValue(newValues.get(key));
                                break;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Follows the same save, overwrite and redisplay steps as refreashTbmj, for the first f_xzqdm
     * field.
     */
    public void refreashXzqdm(String xzqdm) {
        save(null);
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_xzqdm")) {
                taskField.setValue(xzqdm);
                break;
            }
        }
        initData();
    }

    /**
     * Likewise, for the first f_xzqmc field.
     */
    public void refreashXzqmc(String xzqmc) {
        save(null);
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_xzqmc")) {
                taskField.setValue(xzqmc);
                break;
            }
        }
        initData();
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    private static final String F_ISMYCREATE = "f_ismycreate";
}
