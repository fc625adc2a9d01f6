/*
 * Binds a flat list of TaskPrj records of several subtypes into item_task_upload rows with a
 * selection tick, a name, a creation time and an area. The row's name, area unit and area format
 * depend on the record's runtime subtype. Any other type falls back to its project name and the
 * unit 亩. The upload mode hides or shows the tick, and each record's isSelect flag sets its
 * colour. Row taps are reported by position to an optional OnItemClickLitener. setPrjList replaces
 * list and mode together and redraws.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.gallery.upload.UploadActivity;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskOtherUploadAdapter extends BaseAdapter {
    /**
     * Shared by every row to render creation times as yyyy-MM-dd HH:mm in the device locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private List<TaskPrj> taskPrjs = new ArrayList<>();
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Compared with UploadActivity.PENDING_MODE; only that mode shows the selection tick.
     */
    private int uploadType;

    public TaskOtherUploadAdapter(List<TaskPrj> taskPrjs, int uploadType){
        this.taskPrjs = taskPrjs;
        this.uploadType = uploadType;
    }

    @Override
    public int getCount() {
        return taskPrjs.size();
    }

    @Override
    public Object getItem(int position) {
        return taskPrjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        OtherItemHolder holder = null;

        // A recycled row already carries its holder in the tag, so only a new row is inflated.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_upload, parent, false);
            holder = new OtherItemHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (OtherItemHolder) convertView.getTag();
        }

        // Visibility is set on both branches because a recycled row may have been bound under the
        // other mode.
        if(uploadType == UploadActivity.PENDING_MODE){ // 待上传模式
            holder.selectIcon.setVisibility(View.VISIBLE);
        }else{
            holder.selectIcon.setVisibility(View.GONE);
        }

        TaskPrj taskPrj = taskPrjs.get(position);

        // Both drawables are set so a recycled row never keeps the previous record's tick colour.
        if(taskPrj.isSelect()){ // 已选中
            holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        }else{ // 未选中
            holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }

        // The name depends on the subtype, checked in this order. TaskXfjbPrj shows its code, and
        // TaskDczfPrj its project name or else its address. TaskLzgdPrj and TaskJflzPrj show
        // getTbbh or else getFwzl, and anything else shows its project name.
        if(taskPrj instanceof TaskXfjbPrj){
            TaskXfjbPrj taskXfjbPrj = (TaskXfjbPrj)taskPrj;
            holder.nameText.setText(StringUtil.getString(taskXfjbPrj.getCode(), ""));
        }else if(taskPrj instanceof TaskDczfPrj){
            if(!TextUtils.isEmpty(taskPrj.getPrjName())){
                holder.nameText.setText(StringUtil.getString(taskPrj.getPrjName(), ""));
            }else{
                holder.nameText.setText(StringUtil.getString(((TaskDczfPrj)taskPrj).getAddress(), ""));
            }

        }else if(taskPrj instanceof TaskLzgdPrj){
            if(!TextUtils.isEmpty(((TaskLzgdPrj) taskPrj).getTbbh())){
                holder.nameText.setText(StringUtil.getString(((TaskLzgdPrj) taskPrj).getTbbh(), ""));
            }else{
                holder.nameText.setText(StringUtil.getString(((TaskLzgdPrj) taskPrj).getFwzl(), ""));
            }
        }else if(taskPrj instanceof TaskJflzPrj){
            if(!TextUtils.isEmpty(((TaskJflzPrj) taskPrj).getTbbh())){
                holder.nameText.setText(StringUtil.getString(((TaskJflzPrj) taskPrj).getTbbh(), ""));
            }else{
                holder.nameText.setText(StringUtil.getString(((TaskJflzPrj) taskPrj).getFwzl(), ""));
            }
        }else{
            holder.nameText.setText(StringUtil.getString(taskPrj.getPrjName(), ""));
        }

        // An empty creation time blanks the field. Otherwise it is parsed as a long for
        // TimeUtil.stampToDate, and any exception, such as from non-numeric text, blanks it too.
        if(TextUtils.isEmpty(taskPrj.getCreateTime())){
            holder.timeText.setText("");
        }else{
            try{
               holder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(taskPrj.getCreateTime()), simpleDateFormat));
            }catch (Exception e){
                holder.timeText.setText("");
            }
        }

        // 亩 is the default unit; only TaskLzgdPrj and TaskJflzPrj switch to 平方米.
        String areaUnit = "亩";
        if(taskPrj instanceof TaskLzgdPrj || taskPrj instanceof TaskJflzPrj){
            areaUnit = "平方米";
        }
        // An empty area blanks the field. Square-metre types are parsed by StringUtil.getDouble
        // with 0.0 given as default and shown with two decimals, e.g. "12.5" becomes "12.50平方米".
        // Other types show the raw text, e.g. "3.2" becomes "3.2亩".
        if(TextUtils.isEmpty(taskPrj.getArea())){
            holder.areaText.setText("");
        }else if(taskPrj instanceof TaskLzgdPrj || taskPrj instanceof TaskJflzPrj){ // 面积保留两位小数
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            holder.areaText.setText(decimalFormat.format(StringUtil.getDouble(taskPrj.getArea(), 0.0)) + areaUnit);
        }else{
            holder.areaText.setText(taskPrj.getArea() + areaUnit);
        }

        // A new listener per bind keeps the captured position in step with the row's current item;
        // taps are dropped while no listener is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickLitener != null){
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the four child views of one row so findViewById runs once per inflated row.
     */
    class OtherItemHolder {

        private ImageView selectIcon; // 选中图标
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;

        public OtherItemHolder(View itemView){
            selectIcon = itemView.findViewById(R.id.item_upload_task_sel_iv);
            nameText = itemView.findViewById(R.id.item_upload_task_name);
            timeText = itemView.findViewById(R.id.item_upload_task_time);
            areaText = itemView.findViewById(R.id.item_upload_task_mj);
        }
    }

    /**
     * Replaces list and mode together and redraws, so both must be passed even when only one
     * changes.
     */
    public void setPrjList(List<TaskPrj> taskPrjs, int uploadType){
        this.taskPrjs = taskPrjs;
        this.uploadType = uploadType;

        this.notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener OnItemClickLitener) {
        this.mOnItemClickLitener = OnItemClickLitener;
    }

    /**
     * Receives the tapped row's position, which indexes the list last given to the adapter.
     */
    public interface OnItemClickLitener {
        void onItemClick(int position);
    }
}
