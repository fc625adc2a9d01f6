/*
 * Binds each multi-year plan or farmland entry into a recycler row that shows a picture, a
 * collapsible table and a sortable area column. onBindViewHolder sizes the frame and sets the
 * table's shown state. It then fills the table through the farm path (refreshMjSortView) or the
 * generic field path (refreshCommonMjSortView), chosen by isFARM, and finally picks between a
 * Glide-loaded image and a text placeholder. Sort order and shown/hidden state live on each
 * MultiPlanFarmDataEntity, so click listeners change the entity and redraw the same holder, and a
 * later rebind restores them. A single mj value is shared by every row as its area figure.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CommonValue;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 多年土地规划内部adapter
 */

public class CloudVipMultiPlanFarmAdapter extends RecyclerView.Adapter<CloudVipMultiPlanFarmAdapter.SavedPolygon> {

    /**
     * Held by reference, not copied, so clearData empties the caller's list too.
     */
    private List<MultiPlanFarmDataEntity> dataList;
    /**
     * One area for all rows: printed in areasTv on every bind and used as the whole when a missing
     * farm type is padded in.
     */
    private double mj;
    private String showAnalyseName;
    /**
     * When no picture source exists, true shows the narrow-shape message instead of the
     * empty-result text.
     */
    private boolean isLongPolygon;
    /**
     * Chooses the table path for every row: true uses planFarmEntities, false uses cloudQueryItem
     * with commonValueList.
     */
    private boolean isFARM = false;//是否是基本农田
    /**
     * isLongPolygon and isFARM keep their default of false with this overload.
     */
    public CloudVipMultiPlanFarmAdapter(List<MultiPlanFarmDataEntity> dataList, double mj, String showAnalyseName) {
        this.dataList = dataList;
        this.mj = mj;
        this.showAnalyseName = showAnalyseName;
    }
    /**
     * isFARM stays false here, so every row takes the generic table path.
     */
    public CloudVipMultiPlanFarmAdapter(List<MultiPlanFarmDataEntity> dataList, double mj, String showAnalyseName,boolean isLongPolygon) {
        this.dataList = dataList;
        this.mj = mj;
        this.showAnalyseName = showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }
    public CloudVipMultiPlanFarmAdapter(List<MultiPlanFarmDataEntity> dataList, double mj, String showAnalyseName,boolean isLongPolygon,boolean isFARM) {
        this.isFARM = isFARM;
        this.dataList = dataList;
        this.mj = mj;
        this.showAnalyseName = showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }
    //实质刷新的是同mjSortView方法。
    private void refreshCommonMjSortView(final SavedPolygon holder, final SortType sortType, CloudQueryItem cloudQueryItemDetail,List<CommonValue> list) {
        // Sets the header icon from sortType. When the query result holds a vector table, it then
        // sorts list in place by its last value column, shows or hides the total row and sets a
        // new list adapter. Without a vector table only the icon changes.
        if(sortType == SortType.Desc){
            holder.tableTopRightIv.setImageResource(R.mipmap.drop);//刷新图标
        }else if(sortType == SortType.Asc ){
            holder.tableTopRightIv.setImageResource(R.mipmap.rise);//刷新图标
        }else{
            holder.tableTopRightIv.setImageResource(R.mipmap.sort);
        }
        //调用API返回的表格内容(标题+字段+字段数量+字段值+数量值)
        CloudQueryItem.TableContentBean tableContentApp = cloudQueryItemDetail.getTableContentApp();
        //（表格型数据非空，设置表格内容）
        if(tableContentApp != null && tableContentApp.getVectorTable() != null){
            //设置标题行右侧文字(是一个集合)
            List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContentApp.getVectorTable().getFields();
            //字段数量
            final int fieldCount = fields.size();//如果是2，就是只有一个字段数据。如果是3就有两个字段数据。（还有格式相关的字段）
            //排序//集合中字段1和字段2 最值
            Collections.sort(list, new Comparator<CommonValue>() {
                @Override
                public int compare(CommonValue o1, CommonValue o2) {
                    // The compared column is fieldValue2 for two fields and fieldValue3 for three.
                    // Any other count returns 0, and since Collections.sort is stable the rows
                    // keep their order. Asc sorts low to high, and every other sort type sorts
                    // high to low.
                    if(fieldCount == 2){
                        if (sortType == SortType.Asc ) {
                            // Values are compared as numbers first, so "9" sorts before "10". If
                            // either fails to parse, the raw strings are compared, and then "10"
                            // comes before "9".
                            try{
                                return Double.compare(Double.parseDouble(o1.getFieldValue2().getValue()), Double.parseDouble(o2.getFieldValue2().getValue()));
                            }catch(Exception e){
                                e.printStackTrace();
                                return o1.getFieldValue2().getValue().compareTo(o2.getFieldValue2().getValue());
                            }
                        } else {
                            try{
                                return Double.compare(Double.parseDouble(o2.getFieldValue2().getValue()), Double.parseDouble(o1.getFieldValue2().getValue()));
                            }catch(Exception e){
                                e.printStackTrace();
                                return o2.getFieldValue2().getValue().compareTo(o1.getFieldValue2().getValue());
                            }
                        }
                    }else if(fieldCount == 3){
                        if (sortType == SortType.Asc  ) {
                            try{
                                return Double.compare(Double.parseDouble(o1.getFieldValue3().getValue()), Double.parseDouble(o2.getFieldValue3().getValue()));
                            }catch(Exception e){
                                e.printStackTrace();
                                return o1.getFieldValue3().getValue().compareTo(o2.getFieldValue3().getValue());
                            }
                        } else {
                            try{
                                return Double.compare(Double.parseDouble(o2.getFieldValue3().getValue()), Double.parseDouble(o1.getFieldValue3().getValue()));
                            }catch(Exception e){
                                e.printStackTrace();
                                return o2.getFieldValue3().getValue().compareTo(o1.getFieldValue3().getValue());
                            }
                        }
                    }else{
                        return 0;
                    }
                }
            });

            //总计布局
            if(tableContentApp.getVectorTable().isSummery()){
                holder.totalLayout.setVisibility(View.VISIBLE);
                boolean sum_mj = false;//如果没有指定字段，默认没有面积字段，不进行计算。
                //只检查最后一列的类型，为int时才进行统计
                for(int i = 0 ; i < fields.size() ; i++ ){
                    if (i == fieldCount-1){
                        if(fields.get(i).getType().equals("int")){
                            sum_mj = true;
                        }
                        break;
                    }
                }
                //最后一列为int类型时，对该列求和
                long dataTotal = 0;
                // If sum_mj stays false, areasTv is left as it was.
                if(sum_mj){
                    for(CommonValue commonValue : list){
                        if(fieldCount == 2){
                            // An empty value counts as 0 and a decimal one by its whole part. The
                            // sum is a long, so adding many ints does not overflow it.
                            dataTotal = dataTotal + StringUtil.getInt(commonValue.getFieldValue2().getValue(), 0);
                        }else if(fieldCount == 3){
                            dataTotal = dataTotal + StringUtil.getInt(commonValue.getFieldValue3().getValue(), 0);
                        }
                    }
                    // onBindViewHolder sets the formatted mj before this runs, so the column sum
                    // is shown both on a normal bind and after a sort click.
                    holder.areasTv.setText(dataTotal + "");
                }
            }else{
                holder.totalLayout.setVisibility(View.GONE);
            }
            //设置表格内容
            CloudServiceDetailCommonAnalyzeAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(list);
            holder.contentLv.setAdapter(adapter);
        }
    }

    /**
     * Fills the farm table: it may pad in the missing farm type, sets the header icon, sorts
     * planFarmEntities in place by area and hands the list to a new list adapter. The list belongs
     * to the entity, so the padded row and the order persist for later binds and clicks.
     */
    private void refreshMjSortView(final SavedPolygon holder, final SortType sortType, List<PlanFarmEntity> planFarmEntities) {

        //只有一种农田类型时，补充另一种类型的剩余面积
        if(this.dataList.get(0).dataType == 1){
            // The running total keeps fractional parts, so the padded row gets mj minus the exact sum.
            double sum = 0;
            for(PlanFarmEntity planFarmEntity : planFarmEntities){
                sum = sum + planFarmEntity.mj;
            }

            // Padding happens only when exactly one row exists. Once a row is added the list has
            // two, so later sorts and rebinds never add it again. Example: mj 10.0 with one 基本农田
            // row of 6.5 adds a 非基本农田 row of 3.5. A type matching neither name leaves type empty
            // and adds nothing.
            if (planFarmEntities.size() == 1) {
                String type = "";
                switch (planFarmEntities.get(0).type){
                    case "基本农田":
                        type = "非基本农田";
                        break;
                    case "非基本农田":
                        type = "基本农田";
                        break;
                    default:
                        break;
                }
                switch (type){
                    case "基本农田":
                        PlanFarmEntity other1 = new PlanFarmEntity();
                        other1.type = "基本农田";
                        other1.mj = mj - sum;
                        other1.percent = 0;
                        other1.date = "";
                        planFarmEntities.add(other1);
                        break;
                    case "非基本农田":
                        PlanFarmEntity other2 = new PlanFarmEntity();
                        other2.type = "非基本农田";
                        other2.mj = mj - sum;
                        other2.percent = 0;
                        other2.date = "";
                        planFarmEntities.add(other2);
                        break;

                }
            }

        }

        if(sortType == SortType.Desc){
            holder.tableTopRightIv.setImageResource(R.mipmap.drop);//刷新图标
        }else if(sortType == SortType.Asc ){
            holder.tableTopRightIv.setImageResource(R.mipmap.rise);//刷新图标
        }else{
            holder.tableTopRightIv.setImageResource(R.mipmap.sort);
        }

        //排序
        Collections.sort(planFarmEntities, new Comparator<PlanFarmEntity>() {
            @Override
            public int compare(PlanFarmEntity o1, PlanFarmEntity o2) {
                if (sortType == SortType.Desc) {
                    return o1.mj > o2.mj ? -1 : (o1.mj < o2.mj ? 1 : 0);
                } else {
                    return o1.mj > o2.mj ? 1 : (o1.mj < o2.mj ? -1 : 0);
                }
            }
        });
        CloudServiceDetailPlanFarmAdapter adapter = new CloudServiceDetailPlanFarmAdapter(planFarmEntities);
        holder.contentLv.setAdapter(adapter);
    }

    /**
     * Changes table visibility together with the toggle's icon and label, so all three agree with
     * isShowTable.
     */
    private void refreshTableShowView(boolean isShowTable, SavedPolygon holder) {
        if (isShowTable) {
            holder.tableLayout.setVisibility(View.VISIBLE);
            holder.showDataIv.setImageResource(R.drawable.icon_up_collapse);
            holder.showDataTv.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_hide));
        } else {
            holder.tableLayout.setVisibility(View.GONE);
            holder.showDataIv.setImageResource(R.drawable.icon_down_expand);
            holder.showDataTv.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_show));
        }
    }

    /**
     * Empties the held list in place, which clears the caller's list as well, then redraws with
     * zero rows.
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Runs for each visible row, including recycled holders, so every view whose state differs
     * between rows is set again here.
     */
    @Override
    public void onBindViewHolder(final SavedPolygon holder, int position) {
        //图像，根据图像大小对布局容器进行适配
        int width = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int originHeight = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        ViewGroup.LayoutParams parms = holder.frameLayout.getLayoutParams();
        float desity = holder.itemView.getContext().getResources().getDisplayMetrics().density;
        // originHeight*width/1080 is int division done before the float scale. Example: width 720,
        // originHeight 600 and density 2 give 600*720/1080 = 400, then 3/2*400 = 600 px.
        parms.height = (int) (3 / desity * (originHeight * width / 1080));
        holder.frameLayout.setLayoutParams(parms);
        Bitmap frameBitmap = BitmapUtils.combinateFrame(holder.itemView.getContext(), width, originHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        holder.frameLayout.setBackground(new BitmapDrawable(frameBitmap));

        //当前显示数据
        final MultiPlanFarmDataEntity data = dataList.get(position);
        //显示或隐藏表格
        refreshTableShowView(data.isShowTable, holder);

        //面积(所有统计值默认是面积，直接mj)
        holder.areasTv.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(mj)));

        if(isFARM){
            //表格内容
            refreshMjSortView(holder, data.mjSortType, data.planFarmEntities);
        }else{
            //表格内容
            refreshCommonMjSortView(holder, data.mjSortType, data.cloudQueryItem,data.commonValueList);
        }

        //标题
        if(data.dataType == 0){
            holder.nameTv.setText("土地规划" + "(" + data.imageEntity.date.substring(0, 4) + ")");
        }else {
            switch (position) {
                case 0:
                    holder.nameTv.setText("永久基本农田");
                    break;
                case 1:
                    holder.nameTv.setText("基本农田");
                    break;
                default:
                    holder.nameTv.setText(data.imageEntity.date.substring(0, 4) + "年末基本农田");
                    break;
            }
        }

        holder.nameTv.setText( StringUtil.getString(data.showtext, "") );

        //图像:返回的数据有的有图片地址，有的有具体地址，那么优先选择图片地址。
        if (data.imageEntity.layerPic != null) {
            holder.noneLayout.setVisibility(View.GONE);
            holder.longLayout.setVisibility(View.GONE);
            holder.imageIv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(data.imageEntity.layerPic)
                    .apply(options)
                    .into(holder.imageIv);
        } else if (!TextUtils.isEmpty(data.imageEntity.imgPath)) {
            holder.noneLayout.setVisibility(View.GONE);
            holder.longLayout.setVisibility(View.GONE);
            holder.imageIv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(data.imageEntity.imgPath)
                    .apply(options)
                    .into(holder.imageIv);
        }else {
            // With neither source, the narrow-shape flag picks between the fixed narrow-shape
            // message and text built from showAnalyseName.
            if (isLongPolygon) {
                holder.imageIv.setVisibility(View.GONE);
                holder.noneLayout.setVisibility(View.GONE);
                holder.longLayout.setVisibility(View.VISIBLE);
                holder.longTextTv.setText("狭长图形，暂不提供截图！");
            } else {
                holder.imageIv.setVisibility(View.GONE);
                holder.noneLayout.setVisibility(View.VISIBLE);
                holder.longLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(showAnalyseName)) {
                    holder.emptyTextTv.setText("无");
                } else {
                    if ("多年土地规划".equals(showAnalyseName)) {
                        holder.emptyTextTv.setText("查询范围内无" + showAnalyseName.replace("多年", "当年") + "信息");///查询范围内无当年土地规划信息
                    } else if ("多年基本农田".equals(showAnalyseName)) {
                        // For 多年基本农田 the first two positions get fixed wording. Later positions
                        // build the message from the name with 多年 replaced by 当年.
                        if (position == 0) {
                            holder.emptyTextTv.setText("查询范围内不涉及永久基本农田");
                        } else if (position == 1) {
                            holder.emptyTextTv.setText("查询范围内不涉及基本农田");
                        } else {
                            holder.emptyTextTv.setText("查询范围内不涉及" + showAnalyseName.replace("多年", "当年") + "信息");
                        }
                    }
                }
            }
        }

        //收缩展开监听
        holder.showDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.isShowTable = !data.isShowTable;
                refreshTableShowView(data.isShowTable, holder);
            }
        });
        //排序监听
        holder.tableTopRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击排序。
                if (data.mjSortType == SortType.Desc) {
                    data.mjSortType = SortType.Asc;
                } else {
                    data.mjSortType = SortType.Desc;
                }
                // Redraws through the same path as the bind, so the list is re-sorted in place and
                // a new table adapter is set.
                if(isFARM){
                    refreshMjSortView(holder, data.mjSortType, data.planFarmEntities);
                }else{
                    refreshCommonMjSortView(holder, data.mjSortType, data.cloudQueryItem,data.commonValueList);
                }

            }
        });
    }

    /**
     * Every row uses the same layout, and viewType is ignored.
     */
    @Override
    public SavedPolygon onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_imagedata_layout, parent, false);
        return new SavedPolygon(view);
    }


    //定义数据中布局
    class SavedPolygon extends RecyclerView.ViewHolder {
        /**
         * Holds the row's views, looked up once per created holder. onBindViewHolder and the
         * refresh methods only change their content and visibility.
         */
        TextView nameTv;
        LinearLayout showDataLayout;
        TextView showDataTv;
        ImageView showDataIv;

        ImageView imageIv;

        View tableLayout;
        TextView tableTopMidTv;
        View tableTopRightLayout;
        ImageView tableTopRightIv;
        ListView contentLv;
        TextView areasTv;

        View noneLayout;
        View frameLayout;
        TextView emptyTextTv;
        View longLayout;
        TextView longTextTv;
        View totalLayout;
        public SavedPolygon(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataLayout = (LinearLayout) itemView.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataTv = (TextView) itemView.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIv = (ImageView) itemView.findViewById(R.id.item_cloud_vip_images_show_data_iv);
            imageIv = (ImageView) itemView.findViewById(R.id.item_cloud_vip_images_iv);
            tableLayout = itemView.findViewById(R.id.cloud_vip_imagedata_table_layout);
            tableTopMidTv = (TextView) itemView.findViewById(R.id.cloud_detail_table_top_mid);
            // The middle header label is set once at creation and no bind changes it.
            tableTopMidTv.setText("类型");
            tableTopRightLayout = itemView.findViewById(R.id.cloud_vip_table_top_right);
            tableTopRightIv = (ImageView) itemView.findViewById(R.id.cloud_vip_table_top_right_iv);
            contentLv = (ListView) itemView.findViewById(R.id.cloud_vip_table_content_lv);
            areasTv = (TextView) itemView.findViewById(R.id.cloud_vip_table_areas);
            noneLayout = itemView.findViewById(R.id.item_cloud_vip_image_none);
            frameLayout = itemView.findViewById(R.id.item_cloud_vip_images_frame);
            emptyTextTv = (TextView) itemView.findViewById(R.id.cloud_vip_empty_text);
            longLayout = itemView.findViewById(R.id.item_cloud_vip_image_long);
            longTextTv = (TextView) itemView.findViewById(R.id.cloud_vip_long_text);
            //统计子布局
            totalLayout = itemView.findViewById(R.id.ll_cloud_vip_table_total);
        }
    }
}
