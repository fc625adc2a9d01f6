/*
 * Lists tasks for result submission. Each row shows the task's display name, its last upload time
 * and a marker for content waiting to be sent. The marker appears only when MissionDbManager
 * reports uploadable missions for the task's code and also fills the supplied StringBuilder with
 * text. The task list is set once in the constructor and held by reference, and rows are recycled
 * through a holder kept in the view tag.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 成果提交列表适配器
 */

public class TaskSubmitAdapter extends BaseAdapter {

    private List<Task> tasks = new ArrayList<>();//数据源
    public TaskSubmitAdapter(List<Task> tasks){
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        // No null check is made, so the list given to the constructor must not be null.
        return tasks.size();
    }

    @Override
    public Object getItem(int i) {
        return tasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        TaskSubmitViewHolder holder;
        Context context = viewGroup.getContext();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task_sumbit, viewGroup, false);
            holder = new TaskSubmitViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TaskSubmitViewHolder) view.getTag();
        }

        // Filled by hasUploadMission; if it stays empty, the marker is hidden even when the call
        // returns true.
        StringBuilder stringBuilder = new StringBuilder();
        if(MissionDbManager.getInstance(context) != null
                && MissionDbManager.getInstance(context).hasUploadMission(tasks.get(i).getCode(), stringBuilder, new StringBuffer())
                && !TextUtils.isEmpty(stringBuilder)){//存在待提交内容
            holder.newView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the marker's space so the row layout does not
            // shift.
            holder.newView.setVisibility(View.INVISIBLE);
        }
        // A null or empty submit time shows "暂无"; otherwise TimeUtil.stampToDateYear converts it
        // for display.
        if(TextUtils.isEmpty(tasks.get(i).getSubmitTime())){
            holder.timeView.setText("最新上传时间：暂无");
        }else{
            holder.timeView.setText("最新上传时间：" + TimeUtil.stampToDateYear(tasks.get(i).getSubmitTime()));
        }
        holder.nameView.setText(Common.getTaskShowName(tasks.get(i)));
        return view;
    }

    class TaskSubmitViewHolder {//View初始化类
        private TextView nameView;//区域名称
        private View newView;//待提交内容标记
        private TextView timeView;//最新上传时间
        public TaskSubmitViewHolder(View view) {

            nameView = view.findViewById(R.id.item_task_sumbit_name);
            newView = view.findViewById(R.id.item_task_sumbit_new);
            timeView = view.findViewById(R.id.item_task_sumbit_lastUpdateTime);
        }
    }
}
