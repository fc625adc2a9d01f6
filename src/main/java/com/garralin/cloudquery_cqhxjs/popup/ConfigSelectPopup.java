/*
 * Full-screen popup that lists SelectBean options for one TaskField and reports the user's choice
 * back with that field. With selectMode 1, a confirm button gathers every bean whose isSelect is
 * true and passes the list to ConfigConfirmListener, then dismisses. Picking an item in the
 * adapter dismisses the popup and passes that single bean to ConfigSelectListener. The constructor
 * builds the views before the adapter, and both listeners are read only when the user acts.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigSelectAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择标准版配置项的数据
 */
public class ConfigSelectPopup extends PopupWindow {
    private Context context;
    /**
     * 1 shows the confirm button for choosing several items; any other value hides it.
     */
    private int selectMode;
    private ViewGroup rootView;
    private View titleBack;
    private TextView titleText;
    private TextView rightText;
    private RecyclerView recyclerView;
    private ConfigSelectAdapter adapter;

    /**
     * The confirm handler reads isSelect on these same objects, which are also the list given to
     * the adapter.
     */
    private List<SelectBean> selectBeans;
    private ConfigConfirmListener confirmListener;
    private ConfigSelectListener selectListener;
    //当前选中字段
    private TaskField taskField;

    public ConfigSelectPopup(Context context, TaskField field, int selectMode, List<SelectBean> list) {
        this.context = context;
        this.selectMode = selectMode;
        this.taskField = field;
        this.selectBeans = list;

        // initViews must run first, because initAdapter attaches to the RecyclerView that it looks
        // up.
        initViews();
        initAdapter();
    }

    private void initAdapter(){
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            adapter = new ConfigSelectAdapter(selectMode);
            recyclerView.setAdapter(adapter);
            // A single pick dismisses the popup before notifying the listener with the field this
            // popup was opened for.
            adapter.setSelectListener(new ConfigSelectAdapter.OnSelectListener() {
                @Override
                public void onSelect(SelectBean bean, int position) {
                    dismiss();
                    if (selectListener!=null){
                        selectListener.onSelect2(taskField,bean);
                    }
                }
            });
        }

        // The adapter is given data only when a list was supplied.
        if (selectBeans != null) {
            adapter.setDatas(selectBeans);
        }
    }

    private void initViews() {
        rootView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.config_onlevel_layout, null);
        titleBack = rootView.findViewById(R.id.title_back);
        titleText = rootView.findViewById(R.id.title_tv);
        rightText = rootView.findViewById(R.id.title_right_tv);
        rightText.setText("确定");
        titleText.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recycler);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Only mode 1 offers the confirm action; other modes rely on the adapter's per-item select
        // callback.
        if (selectMode == 1) {
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
        }
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty list the tap does nothing; with no bean marked isSelect the
                // popup shows a toast and stays open.
                if (CollectionUtil.isNotEmpty(selectBeans)) {
                    List<SelectBean> list = new ArrayList<>();
                    for (SelectBean temp : selectBeans) {
                        if (temp.isSelect) {
                            list.add(temp);
                        }
                    }
                    if (CollectionUtil.isEmpty(list)) {
                        Toast.makeText(context, "未选择数据!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The popup dismisses even when no confirm listener is set, so the choice
                        // is then dropped.
                        if (confirmListener != null) {
                            confirmListener.onConfirm(taskField, list);
                        }
                        dismiss();
                    }
                }
            }
        });
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /**
     * Both listeners are read at click time, so they can be set after construction, as long as
     * that happens before the user acts.
     */
    public void setConfirmListener(ConfigConfirmListener listener){
        this.confirmListener = listener;
    }

    public void setSelectListener(ConfigSelectListener listener){
        this.selectListener = listener;
    }



    public interface ConfigConfirmListener{
        void onConfirm(TaskField field,List<SelectBean> selectBeans);
    }

    public interface ConfigSelectListener{
        void onSelect2(TaskField field, SelectBean selectBean);
    }




}
