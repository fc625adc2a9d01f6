/*
 * Binds a list of multi-land analysis results into RecyclerView cards, each with a captioned
 * picture, a collapsible table and a sortable list of values with an optional total.
 * onCreateViewHolder inflates a card, and ItemViewHolder caches its views. onBindViewHolder sizes
 * the picture frame and chooses between a loaded picture, a long-shape notice and an empty notice.
 * It then hands the table to refreshCommonMjSortView, which sorts the item's value list in place
 * and sets a CloudServiceDetailCommonAnalyzeAdapter on the inner ListView. The show/hide flag and
 * sort order are stored on each MultiLandTypeDataEntity, so clicks change the entity and a later
 * rebind restores the same state.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CommonValue;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudVipMultiLandAdapter extends RecyclerView.Adapter<CloudVipMultiLandAdapter.ItemViewHolder> {
    /**
     * The caller's list is kept by reference, so clearData empties the caller's list too, and
     * changes made to it elsewhere need a notify call before the view reflects them.
     */
    private List<MultiLandTypeDataEntity> dataList;
    /**
     * Area value shown in every card's total text; it stays there unless the summed int total in
     * refreshCommonMjSortView replaces it.
     */
    private double mj;
    /**
     * Name placed into the empty-result message; null or empty gives the short placeholder text
     * instead.
     */
    private String showAnalyseName;
    /**
     * When true, a card with no picture shows the long-shape notice instead of the empty-result
     * message; the three-argument constructor leaves it false.
     */
    private boolean isLongPolygon;

    public CloudVipMultiLandAdapter(List<MultiLandTypeDataEntity> data, double mjValue, String showAnalyseName) {
        this.dataList = data;
        this.mj = mjValue;
        this.showAnalyseName = showAnalyseName;
    }

    public CloudVipMultiLandAdapter(List<MultiLandTypeDataEntity> data, double mjValue, String showAnalyseName, boolean isLongPolygon) {
        this.dataList = data;
        this.mj = mjValue;
        this.showAnalyseName = showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }

    /**
     * Looks up every child view once per inflated card, so binding a recycled card only updates
     * the cached views.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        LinearLayout showDataLayout;
        TextView showDataText;
        ImageView showDataIcon;
        ImageView imageView;

        View tableLayout;
        View tableTopRightLayout;
        ImageView tableTopRightIcon;
        ListView contentListView;
        TextView areasText;
        View noneView;
        RelativeLayout imageFrame;
        TextView emptyText;

        //狭长处理
        View longView;
        TextView longText;
        View totalLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataLayout = itemView.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataText = itemView.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIcon = itemView.findViewById(R.id.item_cloud_vip_images_show_data_iv);
            imageView = itemView.findViewById(R.id.item_cloud_vip_images_iv);
            tableLayout = itemView.findViewById(R.id.cloud_vip_imagedata_table_layout);
            tableTopRightLayout = itemView.findViewById(R.id.cloud_vip_table_top_right);
            tableTopRightIcon = itemView.findViewById(R.id.cloud_vip_table_top_right_iv);
            contentListView = itemView.findViewById(R.id.cloud_vip_table_content_lv);
            areasText = itemView.findViewById(R.id.cloud_vip_table_areas);
            noneView = itemView.findViewById(R.id.item_cloud_vip_image_none);
            imageFrame = itemView.findViewById(R.id.item_cloud_vip_images_frame);
            emptyText = itemView.findViewById(R.id.cloud_vip_empty_text);
            longView = itemView.findViewById(R.id.item_cloud_vip_image_long);
            longText = itemView.findViewById(R.id.cloud_vip_long_text);
            totalLayout = itemView.findViewById(R.id.ll_cloud_vip_table_total);
        }
    }

    /**
     * Needs a non-null list; only getItemCount tolerates null.
     */
    public void clearData(){
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Sets the header icon for sortType, sorts comdatas in place by its last column and rebinds
     * the inner list. The column compared depends on how many fields the table defines: two fields
     * compare getFieldValue2, three compare getFieldValue3, and any other count keeps the current
     * order because the comparator returns 0 and Collections.sort is stable. Any type other than
     * Asc sorts descending, so a null sortType sorts descending while the neutral icon is shown.
     */
    private void refreshCommonMjSortView(final ItemViewHolder holder, final SortType sortType, CloudQueryItem cloudQueryItem, final List<CommonValue> comdatas) {
        if (sortType == SortType.Desc) {
            holder.tableTopRightIcon.setImageResource(R.mipmap.drop);
        } else if (sortType == SortType.Asc) {
            holder.tableTopRightIcon.setImageResource(R.mipmap.rise);
        } else {
            holder.tableTopRightIcon.setImageResource(R.mipmap.sort);
        }
        //table的
        CloudQueryItem.TableContentBean tableContent = cloudQueryItem.getTableContentApp();
        // Without a table definition the icon is still updated, but nothing is sorted and the list
        // and summary row are cleared.
        if (tableContent == null || tableContent.getVectorTable() == null) {
            holder.totalLayout.setVisibility(View.GONE);
            holder.contentListView.setAdapter(null);
            return;
        }
        final List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContent.getVectorTable().getFields();
        final int fieldCount = fields.size();
        // Each value is parsed as a double first; if either side fails to parse, the two raw
        // strings are compared as text instead. For example "10" and "9" sort as numbers, 10 first
        // in descending order, while "10a" and "9" fall back to text order, where "9" comes first
        // in descending order.
        Collections.sort(comdatas, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue o1, CommonValue o2) {
                if (fieldCount == 2) {
                    if (sortType != SortType.Asc) {
                        try {
                            double v1 = Double.parseDouble(o1.getFieldValue2().getValue());
                            double v2 = Double.parseDouble(o2.getFieldValue2().getValue());
                            return Double.compare(v2, v1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue2().getValue().compareTo(o1.getFieldValue2().getValue());
                        }
                    } else {
                        try {
                            double v1 = Double.parseDouble(o1.getFieldValue2().getValue());
                            double v2 = Double.parseDouble(o2.getFieldValue2().getValue());
                            return Double.compare(v1, v2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue2().getValue().compareTo(o2.getFieldValue2().getValue());
                        }
                    }
                } else if (fieldCount == 3) {
                    if (sortType != SortType.Asc) {
                        try {
                            double v1 = Double.parseDouble(o1.getFieldValue3().getValue());
                            double v2 = Double.parseDouble(o2.getFieldValue3().getValue());
                            return Double.compare(v2, v1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue3().getValue().compareTo(o1.getFieldValue3().getValue());
                        }
                    } else {
                        try {
                            double v1 = Double.parseDouble(o1.getFieldValue3().getValue());
                            double v2 = Double.parseDouble(o2.getFieldValue3().getValue());
                            return Double.compare(v1, v2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue3().getValue().compareTo(o2.getFieldValue3().getValue());
                        }
                    }
                }
                return 0;
            }
        });

        // The isSummery flag alone decides whether the total row is visible; the inner list
        // adapter is set afterwards either way.
        if(tableContent.getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
            //总面积
            boolean isInt = false;
            for (int i = 0; i < fields.size(); i++) {
                if (i == fieldCount - 1 && fields.get(i).getType().equals("int")) {
                    isInt = true;
                    break;
                }
            }
            if (isInt) {
                // Sums the same column the comparator used; with values "4", "" and "6" in the
                // second column of a two-field table, totalNum ends at 10 and the row shows "10".
                long totalNum = 0;
                for (CommonValue entity : comdatas) {
                    if (fieldCount == 2) {
                        // An empty value counts as 0 and a decimal one by its whole part.
                        // Summing into a long keeps the total of int values from overflowing.
                        totalNum += StringUtil.getInt(entity.getFieldValue2().getValue(), 0);
                    } else if (fieldCount == 3) {
                        totalNum += StringUtil.getInt(entity.getFieldValue3().getValue(), 0);
                    }
                }
                holder.areasText.setText(totalNum + "");
            }
        } else{
            holder.totalLayout.setVisibility(View.GONE);
        }
        // A new inner adapter is built on each call, so the ListView always shows the list in its
        // just-sorted order.
        CloudServiceDetailCommonAnalyzeAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(comdatas);
        holder.contentListView.setAdapter(adapter);
    }

    private void refreshMjSortView(final ItemViewHolder holder, final SortType sortType, final List<LandTypeEntity> comdatas) {
        if (sortType == SortType.Desc) {
            holder.tableTopRightIcon.setImageResource(R.mipmap.drop);
        } else if (sortType == SortType.Asc) {
            holder.tableTopRightIcon.setImageResource(R.mipmap.rise);
        } else {
            holder.tableTopRightIcon.setImageResource(R.mipmap.sort);
        }
        Collections.sort(comdatas, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
                if (sortType == SortType.Desc) {
                    return o1.mj > o2.mj ? -1 : (o1.mj < o2.mj) ? 1 : 0;
                }
                return o1.mj > o2.mj ? 1 : (o1.mj < o2.mj) ? -1 : 0;
            }
        });

        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(comdatas);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * Shows or hides the table and swaps the toggle's arrow icon and label to match; it is called
     * on bind and on each toggle click, so the three views stay in step.
     */
    private void refreshTableShowView(boolean isShowData, ItemViewHolder itemViewHolder) {
        if (isShowData) {
            itemViewHolder.tableLayout.setVisibility(View.VISIBLE);
            itemViewHolder.showDataIcon.setImageResource(R.drawable.icon_up_collapse);
            itemViewHolder.showDataText.setText(itemViewHolder.itemView.getContext().getResources().getString(R.string.str_list_hide));
        } else {
            itemViewHolder.tableLayout.setVisibility(View.GONE);
            itemViewHolder.showDataIcon.setImageResource(R.drawable.icon_down_expand);
            itemViewHolder.showDataText.setText(itemViewHolder.itemView.getContext().getResources().getString(R.string.str_list_show));
        }
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        int width = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int height = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        // Worked example for the height set below: a 720px-wide screen at density 2 with a
        // vip_image_height of 200px gives 200 * 720 / 1080 = 133 in integer arithmetic, then 3 / 2
        // * 133 = 199.5, truncated to 199px. On a 1080px screen at density 3 the height stays 200.
        ViewGroup.LayoutParams params = holder.imageFrame.getLayoutParams();
        // scale the frame height relative to a 1080px wide screen
        params.height = (int) (3.0F / holder.itemView.getContext().getResources().getDisplayMetrics().density * (height * width / 1080));
        // Reassigning the params is what makes the frame pick up the new height.
        holder.imageFrame.setLayoutParams(params);

        // Rebuilt on every bind from the full screen width and the unscaled dimension height, not
        // the scaled frame height.
        Bitmap bg = BitmapUtils.combinateFrame(holder.itemView.getContext(), width, height, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        holder.imageFrame.setBackground(new BitmapDrawable(bg));

        // item is captured by the click listeners below, so they act on the entity bound at this
        // position. The area text is set from mj before refreshCommonMjSortView runs, so a summed
        // int total can replace it.
        final MultiLandTypeDataEntity item = dataList.get(position);

        //表格显示隐藏
        refreshTableShowView(item.isShowTable, holder);
        //总面积
        holder.areasText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mj) + "");
        //table
        refreshCommonMjSortView(holder, item.mjSortType, item.cloudQueryItem, item.commonValueList);

        holder.nameText.setText(StringUtil.getString(item.showtext, ""));

        //图片
        if (item.imageEntity.layerPic != null) {
            // layerPic wins over imgPath when both are set; both picture branches hide noneView
            // and longView, since a recycled card may still show them from an earlier item.
            holder.noneView.setVisibility(View.GONE);
            holder.longView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            // Glide shows the loading icon until the bitmap arrives, and loading into the same
            // ImageView replaces any earlier request left on a recycled card.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(item.imageEntity.layerPic)
                    .apply(options)
                    .into(holder.imageView);

        } else if (!TextUtils.isEmpty(item.imageEntity.imgPath)) {
            holder.noneView.setVisibility(View.GONE);
            holder.longView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(item.imageEntity.imgPath)
                    .apply(options)
                    .into(holder.imageView);
        } else {
            // With neither picture source, isLongPolygon picks the fixed long-shape notice;
            // otherwise the empty notice is shown, with text that depends on showAnalyseName.
            if (isLongPolygon) {
                holder.imageView.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.GONE);
                holder.longView.setVisibility(View.VISIBLE);
                holder.longText.setText("狭长图形，暂不提供截图！");
            } else {
                holder.imageView.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(showAnalyseName)) {
                    holder.emptyText.setText("无");
                } else {
                    holder.emptyText.setText("查询范围内无" + showAnalyseName + "信息");
                }
            }
        }
        // Listeners are set on every bind, replacing those of the previously bound item, and the
        // flag is stored on the entity so a rebind shows the same expanded or collapsed state.
        holder.showDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.isShowTable = !item.isShowTable;
                refreshTableShowView(item.isShowTable, holder);
            }
        });

        //表格顶部点击
        holder.tableTopRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Desc goes to Asc, and anything else, including the neutral state, goes to Desc,
                // so the first tap on an unsorted table sorts descending. The refresh below then
                // re-sorts the list in place and recomputes the total.
                if (item.mjSortType == SortType.Desc) {
                    item.mjSortType = SortType.Asc;
                } else {
                    item.mjSortType = SortType.Desc;
                }
                refreshCommonMjSortView(holder, item.mjSortType, item.cloudQueryItem, item.commonValueList);
            }
        });

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself while the
        // parent still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_imagedata_layout, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(v);
        return itemViewHolder;
    }
}
