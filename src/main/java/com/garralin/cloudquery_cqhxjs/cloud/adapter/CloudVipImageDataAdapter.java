/*
 * Binds one row per ImageEntity with a year heading, a map image and an expandable land-use table.
 * On every bind the row asks CloudDbManager for its land-type rows by cloudId and date. It sorts
 * them by mj in the direction stored for that cloudId in sortTypeMap, shows them through its own
 * CloudServiceDetailLandAnalyzeAdapter, and totals mj for display. Tapping the table header flips
 * that cloudId's direction and re-sorts the row's list in place. The constructor and updateData
 * both start each listed cloudId as descending.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudVipImageDataAdapter extends RecyclerView.Adapter<CloudVipImageDataAdapter.CloudVipImageDataViewHolder> {
    private List<ImageEntity> imageList = new ArrayList<>();

    private Context mContext;

    /**
     * Field initializers run before the constructor body, so sortTypeMap already exists when this
     * loop fills it. A null list throws here.
     */
    public CloudVipImageDataAdapter(Context context, List<ImageEntity> imageEntities){
        this.imageList = imageEntities;
        this.mContext = context;
        for(ImageEntity imageEntity : imageEntities){
            sortTypeMap.put(imageEntity.cloudId, SortType.Desc);
        }
    }

    /**
     * Holds one direction per cloudId, so entries that share a cloudId share a direction. Because
     * the direction lives here rather than in a holder, it survives rebinding. Entries are only
     * ever added or overwritten, never removed.
     */
    private Map<String, SortType> sortTypeMap = new HashMap<>();
    /**
     * Sorts the given row's list in place by mj. A cloudId missing from the map sorts
     * ascending. Equal areas keep their loaded order because Collections.sort is stable.
     */
    private void sortTableData(final ImageEntity imageEntity, List<LandTypeEntity> entities){
        Collections.sort(entities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity landTypeEntity, LandTypeEntity t1) {
                return compareByArea(landTypeEntity, t1);
            }

            private int compareByArea(LandTypeEntity landTypeEntity1, LandTypeEntity landTypeEntity2) {
                // The map is read on every comparison. Using < and > instead of subtraction keeps
                // the result to -1, 0 or 1; for example, areas 5, 12 and 8 sorted descending
                // become 12, 8, 5.
                if (sortTypeMap.get(imageEntity.cloudId) == SortType.Desc) {
                    return landTypeEntity1.mj > landTypeEntity2.mj ? -1 : (landTypeEntity1.mj < landTypeEntity2.mj ? 1 : 0);
                }else{
                    return landTypeEntity1.mj < landTypeEntity2.mj ? -1 : (landTypeEntity1.mj > landTypeEntity2.mj ? 1 : 0);
                }
            }
        });
    }

    public void clearData(){
        // Clears the list object the caller passed in, which the caller also holds.
        imageList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public void onBindViewHolder(final CloudVipImageDataViewHolder holder, int position) {
        final ImageEntity imageEntity = imageList.get(position);
        StringBuffer mjString = new StringBuffer();
        // Every row loads its own landTypeEntities list and hands it to its own table
        // adapter. A failed load empties it, giving an empty table and a total of 0.
        final List<LandTypeEntity> landTypeEntities = new ArrayList<>();
        // The database query runs on the binding thread every time the row is bound, including
        // when a row scrolls back into view. Results are appended to the new landTypeEntities
        // list.
        boolean isSucc = CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(imageEntity.cloudId, imageEntity.date, landTypeEntities, mjString);
        if(!isSucc)landTypeEntities.clear();
        // The first sort uses the stored direction, so a rebound row keeps the order the user last
        // chose.
        sortTableData(imageEntity, landTypeEntities);
        final CloudServiceDetailLandAnalyzeAdapter landAnalyzeAdapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        holder.tableListView.setAdapter(landAnalyzeAdapter);

        // The heading uses the first four characters of date, so date must be non-null and at
        // least four characters long.
        String name = imageEntity.date.substring(0, 4) + "年度土地利用现状";
        holder.nameText.setText(name);
        if(imageEntity.layerPic != null){
            holder.noneView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading); //占位图
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(imageEntity.layerPic)
                    .apply(options)
                    .into(holder.imageView);
        }
        else if(!TextUtils.isEmpty(imageEntity.imgPath)){
            holder.noneView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading); //占位图
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(imageEntity.imgPath)
                    .apply(options)
                    .into(holder.imageView);
        }
        else{
            holder.imageView.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.VISIBLE);
        }

        // Sums the loaded rows in double precision; for example, 1.5 and 2.25 give 3.75 before
        // formatting with Constant.DF_CLOUD_RESULT_DISPLAY.
        double totalArea = 0.0;
        for(LandTypeEntity entity : landTypeEntities){
            totalArea += entity.mj;
        }
        holder.areasText.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(totalArea)));

        // Expand and collapse read the table's current visibility, so the state lives in the view
        // and a recycled holder keeps the previous row's expansion. The icon and the label text
        // change together with it.
        holder.showDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.tableLayout.getVisibility() == View.GONE){
                    holder.tableLayout.setVisibility(View.VISIBLE);
                    holder.showDataIcon.setImageResource(R.drawable.icon_down_expand);
                    holder.showDataText.setText(mContext.getResources().getString(R.string.str_list_hide));
                }
                else{
                    holder.tableLayout.setVisibility(View.GONE);
                    holder.showDataIcon.setImageResource(R.drawable.icon_up_collapse);
                    holder.showDataText.setText(mContext.getResources().getString(R.string.str_list_show));
                }
            }
        });

        // The listener captures this bind's list and table adapter, so re-sorting in place and
        // then notifying refreshes exactly this row's table.
        holder.tableTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing entry falls to the else branch and becomes descending. Descending
                // switches to ascending with the rise icon, and anything else switches back to
                // descending with the drop icon.
                SortType sortType = sortTypeMap.get(imageEntity.cloudId);
                //修改新单击对应的排序类型
                if(sortType == SortType.Desc){
                    holder.tableTopRightIcon.setImageResource(R.mipmap.rise);
                    sortTypeMap.put(imageEntity.cloudId, SortType.Asc);
                }else{
                    holder.tableTopRightIcon.setImageResource(R.mipmap.drop);
                    sortTypeMap.put(imageEntity.cloudId, SortType.Desc);
                }
                sortTableData(imageEntity, landTypeEntities);
                landAnalyzeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public CloudVipImageDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_imagedata_layout, parent, false);
        CloudVipImageDataViewHolder viewHolder = new CloudVipImageDataViewHolder(view);
        return viewHolder;
    }

    /**
     * Swaps in the new list itself and resets every listed cloudId to descending. cloudIds that
     * appear only in the old list keep their map entries.
     */
    public void updateData(List<ImageEntity> entities){
        this.imageList = entities;
        for(ImageEntity imageEntity : entities){
            sortTypeMap.put(imageEntity.cloudId, SortType.Desc);
        }
        notifyDataSetChanged();
    }

    class CloudVipImageDataViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        LinearLayout showDataLayout;
        TextView showDataText;
        ImageView showDataIcon;
        ImageView imageView;
        View tableLayout;
        View tableTopRight;
        ImageView tableTopRightIcon;
        ListView tableListView;
        TextView areasText;
        View noneView;

        public CloudVipImageDataViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataLayout = (LinearLayout)itemView.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataText = (TextView)itemView.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIcon = (ImageView)itemView.findViewById(R.id.item_cloud_vip_images_show_data_iv);
            imageView = (ImageView)itemView.findViewById(R.id.item_cloud_vip_images_iv);
            tableLayout = itemView.findViewById(R.id.cloud_vip_imagedata_table_layout);
            tableTopRight = itemView.findViewById(R.id.cloud_vip_table_top_right);
            tableTopRightIcon = (ImageView)itemView.findViewById(R.id.cloud_vip_table_top_right_iv);
            tableListView = (ListView)itemView.findViewById(R.id.cloud_vip_table_content_lv);
            areasText = (TextView)itemView.findViewById(R.id.cloud_vip_table_areas);
            noneView = itemView.findViewById(R.id.item_cloud_vip_image_none);
        }
    }
}
