/*
 * Shows the people already picked for a new work group, each as an avatar and a name. The list is
 * held by reference, so addData and removeData change the caller's list too. Each of these calls
 * redraws the whole list with notifyDataSetChanged. updateData swaps in a different list instead
 * of editing the current one.
 */
package com.garralin.cloudquery_cqhxjs.workmate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;

import java.util.List;

/**
 * 新建工作群*已选预览列表
 */
public class CreateGroupPreviewAdapter extends RecyclerView.Adapter<CreateGroupPreviewAdapter.PreviewViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Personal> list;

    public CreateGroupPreviewAdapter(Context context, List<Personal> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void addData(Personal personal) {
        list.add(personal);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        Personal personal = list.get(position);
        holder.name.setText(personal.getName());
        // Avatars are circle-cropped, with the new-contacts icon shown while loading and when the
        // URL fails.
        Glide.with(mContext).load(personal.getIconUrl())
                .apply(new RequestOptions().transform(new CircleCropTransformation()).placeholder(R.mipmap.icon_new_contacts).error(R.mipmap.icon_new_contacts)).into(holder.icon);
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_create_group_preview, parent, false);
        return new PreviewViewHolder(view);
    }

    public void removeData(Personal personal) {
        // List.remove drops the first element equal to personal, so the result depends on
        // Personal's equals; nothing changes if it is absent.
        list.remove(personal);
        notifyDataSetChanged();
    }

    public void updateData(List<Personal> personalList) {
        // After this the earlier list is no longer touched, so later addData and removeData calls
        // act on personalList.
        list = personalList;
        notifyDataSetChanged();
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
