/*
 * Flat list adapter for Gallery records, showing each record's number, formatted modify time and
 * area in 亩. A tick icon is shown only when the list mode equals UploadActivity.PENDING_MODE. The
 * adapter never changes selection itself; it reports row taps by position to an
 * OnItemClickLitener. The caller is expected to update Gallery.isSelected and redraw, either
 * through setGalleryList or by notifying the adapter.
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
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.upload.UploadActivity;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 任务类型：已分配，已上报
 */
public class TaskYbrwUploadAdapter extends BaseAdapter {
    /**
     * One formatter is shared by all rows, with minute precision in the default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * The mode is compared against UploadActivity.PENDING_MODE to decide whether the tick icon is
     * shown.
     */
    private int uploadType;
    /**
     * The empty initial list is always replaced in the constructor. getCount calls size() with no
     * null check, so the list passed in must be non-null.
     */
    private List<Gallery> galleries = new ArrayList<Gallery>();

    //声明接口
    private OnItemClickLitener mOnItemClickLitener;

    public TaskYbrwUploadAdapter(List<Gallery> galleriesUpload, int type) {
        galleries = galleriesUpload;
        uploadType = type;
    }

    @Override
    public int getCount() {
        return galleries.size();
    }

    @Override
    public Object getItem(int position) {
        return galleries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UploadItemHolder holder = null;
        // The adapter keeps no Context of its own, so the inflater uses the parent's.
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_upload, parent, false);
            holder = new UploadItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UploadItemHolder) convertView.getTag();
        }
        // Visibility is set on every bind so that a recycled row does not keep the state it had in
        // the other mode.
        if (uploadType == UploadActivity.PENDING_MODE) {
            //待上传才显示勾选框
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        Gallery gallery = galleries.get(position);
        // The tick image is chosen even when the icon is hidden, so it is already correct if the
        // mode switches back to pending.
        if (gallery.isSelected()) {
            holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        holder.nameText.setText(StringUtil.getString(gallery.getTbbh(), ""));
        // An empty time, or one that cannot be parsed as a long or formatted, shows as blank text.
        if (TextUtils.isEmpty(gallery.getLastModifyTime())) {
            holder.timeText.setText("");
        } else {
            try {
                holder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(gallery.getLastModifyTime()), simpleDateFormat));
            } catch (Exception e) {
                holder.timeText.setText("");
            }
        }
        // A missing area displays "0亩"; otherwise the raw value is shown with the unit added.
        if (TextUtils.isEmpty(gallery.getMj())) {
            holder.areaText.setText("0亩");
        } else {
            holder.areaText.setText(gallery.getMj() + "亩");
        }

        //设置点击监听器
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Changes both the data and the mode, then redraws so the visibility of every tick icon is
     * recomputed.
     */
    public void setGalleryList(List<Gallery> galleriesUpload, int type) {
        galleries = galleriesUpload;
        uploadType = type;
        notifyDataSetChanged();
    }

    /**
     * 添加点击事件对应的OnItemClickLitener接口对象
     *
     * @param mOnItemClickLitener
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        // Passing null turns row clicks into no-ops, because onClick checks the listener first.
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    //自定义点击监听接口
    public interface OnItemClickLitener {
        void onItemClick(int position);
    }

    class UploadItemHolder {
        private ImageView selectIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;

        public UploadItemHolder(View itemView) {
            selectIcon = (ImageView) itemView.findViewById(R.id.item_upload_task_sel_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_upload_task_name);
            timeText = (TextView) itemView.findViewById(R.id.item_upload_task_time);
            areaText = (TextView) itemView.findViewById(R.id.item_upload_task_mj);
        }
    }
}
