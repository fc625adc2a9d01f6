/*
 * Binds a flat list of Gallery records, each read as a TaskJflzFw, into item_task_upload rows that
 * show a selection tick, a name, a creation time and an area in square metres. The upload mode
 * decides whether the tick is shown at all, and each record's own selected flag decides its
 * colour. The list and mode come from the constructor or from setPrjList, which also redraws. Both
 * keep the caller's list by reference, so later changes the owner makes to that list appear on the
 * next refresh. Row taps are passed on as positions to an optional OnItemClickLitener.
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
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.upload.UploadActivity;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskJflzUploadAdapter extends BaseAdapter {
    /**
     * Shared by every row to render creation times as yyyy-MM-dd HH:mm in the device locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Starts empty but is replaced by the list given to the constructor or setPrjList; getCount
     * and getView index into it by position.
     */
    private List<Gallery> taskPrjs = new ArrayList<>();
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Compared with UploadActivity.PENDING_MODE; only that mode shows the selection tick.
     */
    private int uploadType;

    public TaskJflzUploadAdapter(List<Gallery> taskPrjs, int uploadType){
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
        // Row ids are just positions, so they change when the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        JflzItemHolder holder = null;

        // A recycled row already carries its holder in the tag, so only a new row is inflated and
        // has its views looked up.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_upload, parent, false);
            holder = new JflzItemHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (JflzItemHolder) convertView.getTag();
        }

        // Visibility is set on both branches because a recycled row may have been bound under the
        // other mode.
        if(uploadType == UploadActivity.PENDING_MODE){ // 待上传模式
            holder.selectIcon.setVisibility(View.VISIBLE);
        }else{
            holder.selectIcon.setVisibility(View.GONE);
        }

        Gallery taskPrj = taskPrjs.get(position);

        // Both drawables are set explicitly so a recycled row never keeps the previous record's
        // tick colour.
        if(taskPrj.isSelected()){ // 已选中
            holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        }else{ // 未选中
            holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }

        // getTbbh is shown when non-empty, otherwise getFwzl, with StringUtil.getString given an
        // empty fallback.
        if(!TextUtils.isEmpty(((TaskJflzFw) taskPrj).getTbbh())){
            holder.nameText.setText(StringUtil.getString(((TaskJflzFw) taskPrj).getTbbh(), ""));
        }else{
            holder.nameText.setText(StringUtil.getString(((TaskJflzFw) taskPrj).getFwzl(), ""));
        }

        if(taskPrj instanceof TaskJflzFw){
            if(!TextUtils.isEmpty(((TaskJflzFw) taskPrj).getTbbh())){
                holder.nameText.setText(StringUtil.getString(((TaskJflzFw) taskPrj).getTbbh(), ""));
            }else{
                holder.nameText.setText(StringUtil.getString(((TaskJflzFw) taskPrj).getFwzl(), ""));
            }
        }

        // An empty creation time blanks the field. Otherwise the text is parsed as a long and
        // formatted by TimeUtil.stampToDate, and any exception, such as from non-numeric text like
        // "abc", blanks it too.
        if(TextUtils.isEmpty(((TaskJflzFw) taskPrj).getCreatTime())){
            holder.timeText.setText("");
        }else{
            try{
                holder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(((TaskJflzFw) taskPrj).getCreatTime()), simpleDateFormat));
            }catch (Exception e){
                holder.timeText.setText("");
            }
        }

        // A zero area prints as "0平方米". Any other value gets two decimals and at least one integer
        // digit, e.g. 12.5 gives "12.50平方米" and 0.456 gives "0.46平方米".
        if(((TaskJflzFw) taskPrj).getFwmj() == 0){
            holder.areaText.setText(0 + "平方米");
        }else{
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            holder.areaText.setText(decimalFormat.format(((TaskJflzFw) taskPrj).getFwmj()) + "平方米");
        }

        // A new listener is attached on each bind so the captured position matches the row's
        // current item; taps are dropped while no listener is set.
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
    class JflzItemHolder {

        private ImageView selectIcon; // 选中图标
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;

        public JflzItemHolder(View itemView){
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
    public void setPrjList(List<Gallery> taskPrjs, int uploadType){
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
