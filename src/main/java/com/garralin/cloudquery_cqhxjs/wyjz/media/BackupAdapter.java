/*
 * Feeds a ListView with one row per backup entry. Each row shows the entry's file name, a time
 * string cut from that name, and an expandable strip with delete and recover buttons. Rows are
 * recycled through a view holder stored as the row's tag. Expansion state lives on each entity's
 * isExpand flag, so a recycled row redraws from data alone. Button clicks go to the listener set
 * by setListener, and are dropped if none is set.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份列表适配器
 */
public class BackupAdapter extends BaseAdapter{
    /**
     * The list is held by reference, not copied, so isExpand changes made here show up in the
     * caller's objects; the constructor and setBackupEntities replace it wholesale.
     */
    private List<PubDef.BackupEntity> backupEntities = new ArrayList<>();

    private OnBackupActionListener listener;
    public void setListener(OnBackupActionListener listener){
        this.listener = listener;
    }
    public BackupAdapter(List<PubDef.BackupEntity> backupEntities){
        this.backupEntities = backupEntities;
    }
    public void setBackupEntities(List<PubDef.BackupEntity> backupEntities){
        this.backupEntities = backupEntities;
        // Redraws every visible row because the whole data set may have changed.
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the framework never asks getItem or getView for a
        // position, and their direct indexing is never reached.
        return backupEntities == null ? 0 : backupEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return backupEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final BackupViewHolder holder;
        // Inflates and looks up child views only when no recycled row is offered; otherwise it
        // reuses the holder saved in the tag.
        if(view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_backup, viewGroup, false);
            holder = new BackupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (BackupViewHolder) view.getTag();
        }
        String fileName = backupEntities.get(i).fileName;
        holder.nameView.setText(fileName);
        // The time comes from the text after the last underscore, which must be at least 14
        // characters long or substring throws; for example "a_12345678901234" becomes "12345678
        // 90:12:34".
        String[] names = fileName.split("_");
        if(names != null && names.length > 0){
            String time = names[names.length - 1];
            String timeStr = time.substring(0, 8) + "  " + time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
            holder.timeView.setText(timeStr);
        }else{
            holder.timeView.setText("");
        }

        // Restores the arrow and strip from the entity flag so a recycled row does not keep
        // another entry's expansion.
        if(backupEntities.get(i).isExpand){
            holder.arrowView.setImageResource(R.drawable.v_arrow_up_blue);
            holder.operateView.setVisibility(View.VISIBLE);
        }else{
            holder.arrowView.setImageResource(R.drawable.v_arrow_down);
            holder.operateView.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so a recycled row's handlers use the current
        // position i rather than the one the row was first built for.
        holder.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag on the entity and updates only this holder's views in place,
                // without notifyDataSetChanged, since no other row changes.
                backupEntities.get(i).isExpand = !backupEntities.get(i).isExpand;
                if(backupEntities.get(i).isExpand){
                    holder.arrowView.setImageResource(R.drawable.v_arrow_up_blue);
                    holder.operateView.setVisibility(View.VISIBLE);
                }else{
                    holder.arrowView.setImageResource(R.drawable.v_arrow_down);
                    holder.operateView.setVisibility(View.GONE);
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onDelete(backupEntities.get(i));
                }
            }
        });
        holder.recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onRecover(backupEntities.get(i));
                }
            }
        });
        return view;
    }
    class BackupViewHolder {
        View topView;
        TextView nameView;
        TextView timeView;
        ImageView arrowView;
        View operateView;
        TextView deleteButton;
        TextView recoveryButton;
        public BackupViewHolder(View view) {
            topView = view.findViewById(R.id.item_backup_top);
            nameView = view.findViewById(R.id.item_backup_name);
            timeView = view.findViewById(R.id.item_backup_time);
            arrowView = view.findViewById(R.id.item_backup_ar);
            operateView = view.findViewById(R.id.item_backup_operate);
            deleteButton = view.findViewById(R.id.item_backup_del_btn);
            recoveryButton = view.findViewById(R.id.item_backup_recovery_btn);
        }
    }

    /**
     * Both callbacks receive the entity object taken from the list at click time.
     */
    public interface OnBackupActionListener{
        void onRecover(PubDef.BackupEntity entity);
        void onDelete(PubDef.BackupEntity entity);
    }
}
