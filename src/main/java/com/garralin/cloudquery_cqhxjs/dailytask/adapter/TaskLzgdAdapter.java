/*
 * Shows one row per TaskLzgdTb with a one-based house label and a survey status, and passes the
 * tapped record itself to an optional listener. The status is worked out again on every bind. A
 * record with media stored in the gallery database counts as surveyed. Failing that, a record with
 * any filled field counts as filled in, and any other record counts as not filled. The media check
 * asks GalleryDao using the record's id, so each bind does a database lookup.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;

import java.util.List;

public class TaskLzgdAdapter extends RecyclerView.Adapter<TaskLzgdAdapter.TaskLzgdViewHolder> {

    private List<TaskLzgdTb> taskLzgdTbs;

    private Context mContext;

    public TaskLzgdAdapter(List<TaskLzgdTb> taskLzgdTbs, Context context) {
        this.taskLzgdTbs = taskLzgdTbs;
        mContext = context;
    }

    @Override
    public TaskLzgdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_lagd, parent, false);
        return new TaskLzgdViewHolder(view);
    }

    // 判断图斑是否已有调查数据
    private boolean hasMedia(TaskLzgdTb taskLzgdTb) {
        // Counts the gallery media stored under the record id; any count above zero means the
        // record has been surveyed.
        return GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(taskLzgdTb.getId(), new StringBuffer()) > 0;
    }

    // 判断图斑是否已填写
    private boolean isTx(TaskLzgdTb taskLzgdTb){
        // A record counts as filled when jslx is nonzero or when desc or sign is non-empty; a
        // record with jslx 0 and both strings null or empty is not filled.
        return taskLzgdTb.getJslx() != 0 || !TextUtils.isEmpty(taskLzgdTb.getDesc()) || !TextUtils.isEmpty(taskLzgdTb.getSign());
    }

    @Override
    public void onBindViewHolder(TaskLzgdViewHolder holder, int position) {
        final TaskLzgdTb taskLzgdTb = taskLzgdTbs.get(position);

        //判断图斑是否需要核查
        boolean isneedhc = taskLzgdTb.isNeedhc();
        holder.tbbhView.setTextColor(isneedhc ? Color.RED : Color.parseColor("#333333"));
        // The label is one-based, so position 0 with tbbh A1 reads 房屋1：A1, and records that need
        // checking are drawn in red.
        holder.tbbhView.setText("房屋" + (position + 1) + "：" + taskLzgdTb.getTbbh());

        // 如果已调查
        if (hasMedia(taskLzgdTb)) {
            holder.txView.setTextColor(Color.parseColor("#3CB371"));
            holder.txView.setText("已调查");
        } else if (isTx(taskLzgdTb)) { // 如果已填写
            holder.txView.setText("已填写");
            holder.txView.setTextColor(Color.parseColor("#3a9efb"));
        } else { // 未填写
            holder.txView.setTextColor(Color.parseColor("#666666"));
            holder.txView.setText("未填写");
        }

        // The listener is read here at bind time, so a listener set later reaches only rows bound
        // after that.
        if (mItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(taskLzgdTb);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return taskLzgdTbs == null ? 0 : taskLzgdTbs.size();
    }

    class TaskLzgdViewHolder extends RecyclerView.ViewHolder {

        TextView needHcView, tbbhView, txView;

        public TaskLzgdViewHolder(View itemView) {
            super(itemView);
            needHcView = (TextView) itemView.findViewById(R.id.needhc);
            tbbhView = (TextView) itemView.findViewById(R.id.tv_fz_tbbh);
            txView = (TextView) itemView.findViewById(R.id.tv_fz_tx);
        }
    }

    private ItemClickListener mItemClickListener;

    public void setOnItemClickListener(ItemClickListener listener){
        mItemClickListener = listener;
    }

    public interface ItemClickListener{
        void onItemClick(TaskLzgdTb tb);
    }
}
