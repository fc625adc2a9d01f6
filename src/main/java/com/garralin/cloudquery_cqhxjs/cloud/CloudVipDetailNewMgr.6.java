package com.garralin.cloudquery_cqhxjs.cloud;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipMultiPlanFarmAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseLayout {
    /**
     * Collects error text from the database calls for logs and toasts. It is not cleared between
     * calls here.
     */
    private StringBuffer mStrErr;
    private ScrollView imagesLayout;
    private RecyclerView recyclerView_images;
    private ListView lv_gddb_label;
    private RecyclerView hrv;
    private ImageView openView;
    private View chooseView;
    private boolean mIsOpen;
    private View line_table_total;
    private View view_table_total;
    private TextView tv_table_mj_name;
    private View table_top_right;
    private ImageView iv_table_top_right;
    private TextView tv_gddb_label_source;
    private TextView tv_table_mj;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;
    private View table_top_divider_first;
    private View table_top_divider_second;
    private CloudService mBasicCloudService;
    private View tips_cloud_vip_image_long;
    private View tips_cloud_vip_image_none;
    private CloudVipMultiLandAdapter multiLandAdapter;
    private CloudVipMultiPlanFarmAdapter multiPlanFarmAdapter;
    private CloudVipImageAdapter imageAdapter;
    /**
     * Builds one row per analysis for the multi-temporal land view and shows a tip instead when
     * nothing qualifies. On a null or empty input it returns after making the image area visible,
     * and earlier list and adapter contents stay as they were.
     */
    private void refreshMultiTemporalLandWithoutHlv(List<CloudAnalyseEntity> cloudAnalyseEntities){
        imagesLayout.setVisibility(View.VISIBLE);
        if(cloudAnalyseEntities==null||cloudAnalyseEntities.size()==0){
            return;
        }
        String showAnalyseName="";
        // The list is shared with the adapter built below, so it is cleared and rebuilt on every
        // refresh rather than replaced.
        multiLandTypeDataList.clear();
        for (CloudAnalyseEntity cEntity : cloudAnalyseEntities) {
            CloudQueryItem item=cEntity.cloudQueryItem;
            String date="";//日期
            if(item!=null&&item.getFormatedTime()!=null){
                date=item.getFormatedTime();
            }
            MultiLandTypeDataEntity multiLandTypeDataEntity = new MultiLandTypeDataEntity();
            multiLandTypeDataEntity.mjSortType=SortType.Desc;
            multiLandTypeDataEntity.isShowTable = false;
            multiLandTypeDataEntity.analyzeName =cEntity.analyseName;
            multiLandTypeDataEntity.showtext = item==null?"":StringUtil.getString(item.getDisplaytext(),"");
            // On a failed lookup the image list is emptied, so the placeholder entity below is
            // used instead of partial results. The error text in mStrErr is only logged here.
            if(!CloudDbManager.getInstance(mContext).getCloudMultiLandFromCloud(mApp.getCloudNodeList(),cEntity.cloudId,false,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshMultiTemporalLandWithoutHlv: "+mStrErr);
                cEntity.imageList.clear();
            }
            // Only the first image of each analysis is shown. Without one, a placeholder carries
            // the query item's formatted time as its date.
            if(cEntity.imageList.size()>0){
                multiLandTypeDataEntity.imageEntity=cEntity.imageList.get(0);
            }else{
                ImageEntity entity=new ImageEntity();
                entity.date=date;
                multiLandTypeDataEntity.imageEntity=entity;
            }
            multiLandTypeDataEntity.cloudQueryItem = cEntity.cloudQueryItem;
            if(!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cEntity.cloudId,multiLandTypeDataEntity.commonValueList,cEntity.cloudQueryItem,mStrErr)){
                multiLandTypeDataEntity.commonValueList.clear();
            }
            if(!CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(cEntity.cloudId,date,multiLandTypeDataEntity.landTypeEntities,mStrErr)){
                multiLandTypeDataEntity.landTypeEntities.clear();
            }
            //有影像或者是长条图斑时添加
            if(multiLandTypeDataEntity.imageEntity.layerPic!=null||!TextUtils.isEmpty(multiLandTypeDataEntity.imageEntity.imgPath)||mBasicCloudService.isLongPolygon) {
                multiLandTypeDataList.add(multiLandTypeDataEntity);
            }
            // The last non-empty showAnalyseName across the entities is passed to the adapter.
            if(!TextUtils.isEmpty(cEntity.showAnalyseName)){
                showAnalyseName=cEntity.showAnalyseName;
            }
        }
        Collections.sort(multiLandTypeDataList, new Comparator(){
            public int compareByDate(MultiLandTypeDataEntity o1, MultiLandTypeDataEntity o2){
                // Newest first: a larger date sorts earlier, so "20200101" comes before
                // "20190101". Both dates must parse as integers, or parseInt throws
                // NumberFormatException. An empty date from the placeholder entity does not parse.
                int a = Integer.parseInt(o1.imageEntity.date) - Integer.parseInt(o2.imageEntity.date);
                if (a > 0) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
            @Override
            public int compare(Object arg0, Object arg1){
                return compareByDate((MultiLandTypeDataEntity)arg0, (MultiLandTypeDataEntity)arg1);
            }
        });
        multiLandAdapter=new CloudVipMultiLandAdapter(multiLandTypeDataList,mBasicCloudService.mj,showAnalyseName,mBasicCloudService.isLongPolygon);
        recyclerView_images.setAdapter(multiLandAdapter);
        // The empty state depends on the polygon type. Long polygons get their own tip, and the
        // list is hidden in both cases.
        if(multiLandTypeDataList.size()==0) {//没有影像数据的时候显示提示
            recyclerView_images.setVisibility(View.GONE);
            if(mBasicCloudService.isLongPolygon) {//长条图斑
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
            }
        }else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Plan-farm counterpart of the land refresh. Rows are keyed by the year in analyseName instead
     * of a query-item time.
     */
    private void refreshMultiTemporalPlanWithoutHlv(List<CloudAnalyseEntity> cloudAnalyseEntities){
        imagesLayout.setVisibility(View.VISIBLE);
        if(cloudAnalyseEntities==null||cloudAnalyseEntities.size()==0){
            return;
        }
        String showAnalyseName="";
        multiPlanFarmDataList.clear();
        for (CloudAnalyseEntity cEntity : cloudAnalyseEntities) {
            // The year is the second underscore-separated part of analyseName, e.g. "a_2019_b"
            // gives "2019". With no underscore the year stays empty.
            String[] arr=  cEntity.analyseName.split("_");
            String year="";
            if(arr!=null&&arr.length>=2) {
                year=arr[1];
            }
            MultiPlanFarmDataEntity multiPlanFarmDataEntity = new MultiPlanFarmDataEntity();
            multiPlanFarmDataEntity.mjSortType=SortType.Desc;
            multiPlanFarmDataEntity.isShowTable = false;
            multiPlanFarmDataEntity.dataType=0;
            multiPlanFarmDataEntity.analyzeName =cEntity.analyseName;
            multiPlanFarmDataEntity.showtext = CloudUtil.getShowAnalyseResultStr(cEntity.analyseName,mApp.getCloudNodeList());
            if(!CloudDbManager.getInstance(mContext).getCloudMultiPlanFromCloud(cEntity.cloudId,false,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshMultiTemporalLandWithoutHlv: "+mStrErr);
                cEntity.imageList.clear();
            }
            if(cEntity.imageList.size()>0){
                multiPlanFarmDataEntity.imageEntity=cEntity.imageList.get(0);
            }else{
                ImageEntity entity=new ImageEntity();
                entity.date=year;
                multiPlanFarmDataEntity.imageEntity=entity;
            }
            multiPlanFarmDataEntity.cloudQueryItem = cEntity.cloudQueryItem;
            if(!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cEntity.cloudId,multiPlanFarmDataEntity.commonValueList,cEntity.cloudQueryItem,mStrErr)){
                multiPlanFarmDataEntity.commonValueList.clear();
            }
            if(!CloudDbManager.getInstance(mContext).getMultiTemporalPlanTableDataFromCloud(cEntity.cloudId,year,multiPlanFarmDataEntity.planFarmEntities,mStrErr)){
                multiPlanFarmDataEntity.planFarmEntities.clear();
            }
            if(multiPlanFarmDataEntity.imageEntity.layerPic!=null||!TextUtils.isEmpty(multiPlanFarmDataEntity.imageEntity.imgPath)||mBasicCloudService.isLongPolygon) {
                multiPlanFarmDataList.add(multiPlanFarmDataEntity);
            }
            if(!TextUtils.isEmpty(cEntity.showAnalyseName)){
                showAnalyseName=cEntity.showAnalyseName;
            }
        }
        Collections.sort(multiPlanFarmDataList, new Comparator(){
            public int compareByDate(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2){
                // Same newest-first order as the land list, applied to the year taken from
                // analyseName or to the image date. Both values must be integer strings for
                // parseInt.
                int a = Integer.parseInt(o1.imageEntity.date) - Integer.parseInt(o2.imageEntity.date);
                if (a > 0) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
            @Override
            public int compare(Object arg0, Object arg1){
                return compareByDate((MultiPlanFarmDataEntity)arg0, (MultiPlanFarmDataEntity)arg1);
            }
        });
        multiPlanFarmAdapter=new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList,mBasicCloudService.mj,showAnalyseName,mBasicCloudService.isLongPolygon);
        recyclerView_images.setAdapter(multiPlanFarmAdapter);
        if(multiPlanFarmDataList.size()==0) {//没有影像数据的时候显示提示
            recyclerView_images.setVisibility(View.GONE);
            if(mBasicCloudService.isLongPolygon) {//长条图斑
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
            }
        }else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Merges the images of every analysis into one newest-first list for the image adapter.
     * Entries without a picture, and those with a too-small layerPic, are left out.
     */
    private void refreshMultiTemporalRemoteWithoutHlv(List<CloudAnalyseEntity> cloudAnalyseEntities){
        imagesLayout.setVisibility(View.VISIBLE);
        if(cloudAnalyseEntities==null||cloudAnalyseEntities.size()==0){
            return;
        }
        String showAnalyseName="";
        List<ImageEntity> list=new ArrayList<>();
        for (CloudAnalyseEntity cEntity : cloudAnalyseEntities) {
            if(!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(cEntity.cloudId,false,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshRemoteWithoutHlv: "+mStrErr);
                cEntity.imageList.clear();
            }
            if(cEntity.imageList.size()!=0){
                Iterator it = cEntity.imageList.iterator();
                while(it.hasNext()){
                    ImageEntity imageEntity=(ImageEntity)it.next();
                    // The iterator's remove is used because removing from imageList directly while
                    // looping over it would throw ConcurrentModificationException.
                    if(imageEntity.layerPic==null&&TextUtils.isEmpty(imageEntity.imgPath)){//影像不存在，移除
                        it.remove();
                        continue;
                    }
                    if(imageEntity.layerPic != null){
                        // Images whose layerPic has fewer than 12288 bytes are dropped, even
                        // though picture data is present. Only entries with an imgPath or a
                        // layerPic of at least that size reach the list.
                        if(imageEntity.layerPic.length < 12288){
                            it.remove();
                        }
                    }
                }
            }
            list.addAll(cEntity.imageList);
            // Unlike the land and plan lists, the last entity's showAnalyseName is taken even when
            // it is empty.
            showAnalyseName=cEntity.showAnalyseName;
        }
        Collections.sort(list, new Comparator(){
            public int compareByDate(ImageEntity o1, ImageEntity o2){
                // Newest first over image dates. Every kept image needs an integer date string for
                // parseInt.
                int a = Integer.parseInt(o1.date) - Integer.parseInt(o2.date);
                if (a > 0) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
            @Override
            public int compare(Object arg0, Object arg1){
                return compareByDate((ImageEntity)arg0, (ImageEntity)arg1);
            }
        });
        // The adapter is attached before its data is replaced, so the list view picks up the
        // update.
        recyclerView_images.setAdapter(imageAdapter);
        imageAdapter.updateData("最新影像",list,showAnalyseName);
        if(list.size()==0) {//没有影像数据的时候显示提示
            recyclerView_images.setVisibility(View.GONE);
            if(mBasicCloudService.isLongPolygon) {//长条图斑
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
            }
        }else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }

    }

    private List<MultiLandTypeDataEntity> multiLandTypeDataList;
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList;
    /**
     * Only the "多年影像" and "多年现状" analyses load images here. For any other name the image area is
     * shown with its previous data.
     */
    private void refreshMultiTemporalWithoutHlv(CloudAnalyseEntity cEntity){
        imagesLayout.setVisibility(View.VISIBLE);
        if(cEntity.showAnalyseName.equals("多年影像")||cEntity.showAnalyseName.equals("多年现状")){
            if(!CloudDbManager.getInstance(mContext).getAllCloudRemoteImageFromCloud(cEntity.cloudId,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshRemoteWithoutHlv: "+mStrErr);
                ToastUtil.showMsg(mContext,"未获取到遥感影像数据："+mStrErr);
                cEntity.imageList.clear();
                imageAdapter.clearData();
            }else{
                imageAdapter.updateData("最新影像",cEntity.imageList,cEntity.showAnalyseName);
            }
        }
    }
    /**
     * When open, the horizontal list is hidden and the chooser panel shown. When closed, it is the
     * reverse, with the arrow icon matching the state.
     */
    private void refreshOpenView() {
        if(mIsOpen){
            hrv.setVisibility(View.GONE);
            chooseView.setVisibility(View.VISIBLE);
            openView.setImageResource(R.drawable.v_arrow_round_up);
        }else{
            hrv.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);
            openView.setImageResource(R.drawable.v_arrow_round_more);
        }
    }
    private List<SpbaEntity> spbaEntities;
    private List<LandGradeEntity> landGrades;
    /**
     * Only the "最新影像" analysis is handled. On failure a toast shows the error and the adapter is
     * cleared.
     */
    private void refreshRemoteWithoutHlv(CloudAnalyseEntity cEntity){
        if(cEntity.showAnalyseName.equals("最新影像")){
            imagesLayout.setVisibility(View.VISIBLE);
            if(!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(cEntity.cloudId,false,cEntity.analyseName,cEntity.imageList,mStrErr)){
                Log.e("haha","refreshRemoteWithoutHlv: "+mStrErr);
                ToastUtil.showMsg(mContext,"未获取到遥感影像数据："+mStrErr);
                cEntity.imageList.clear();
                imageAdapter.clearData();
            }else{
                imageAdapter.updateData("最新影像",cEntity.imageList,cEntity.showAnalyseName);
                recyclerView_images.setAdapter(imageAdapter);
            }
        }
    }
    /**
     * Switches from the image area to the table and fills it for one of four analysis names. The
     * sort icon follows mjSortType: drop for Desc, rise otherwise.
     */
    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(CloudAnalyseEntity cEntity,int showType){
        imagesLayout.setVisibility(View.GONE);
        view_table_total.setVisibility(View.VISIBLE);
        if(cEntity.mjSortType == SortType.Desc){
            iv_table_top_right.setImageResource(R.mipmap.drop);
        }else {
            iv_table_top_right.setImageResource(R.mipmap.rise);
        }
        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(cEntity,showType);
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tv_table_top_left.getLayoutParams();
        params.weight=1.0f;
        tv_table_top_left.setLayoutParams(params);

        // A missing query item or an empty data source hides the source label.
        String sourceStr=cEntity.cloudQueryItem!=null?cEntity.cloudQueryItem.getDatasource():"";
        if(TextUtils.isEmpty(sourceStr)){
            tv_gddb_label_source.setVisibility(View.GONE);
        }else{
            tv_gddb_label_source.setVisibility(View.VISIBLE);
            tv_gddb_label_source.setText("数据来源："+sourceStr);
        }
        if(cEntity.showAnalyseName.equals("审批备案")){
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            lv_gddb_label.setVisibility(View.GONE);
            iv_table_top_right.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)tv_table_mj_name.getLayoutParams();
            params3.weight=1.0f;
            tv_table_mj_name.setLayoutParams(params3);
            tv_table_top_left.setText("备案情况");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            // On failure the list is emptied, so an empty table is drawn after the toast.
            if(!CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(cEntity.cloudQueryItem,cEntity.cloudId,spbaEntities,mStrErr)) {
                ToastUtil.showMsg(mContext,"从数据库中获取审批备案分析结果失败！\n"+mStrErr);
                spbaEntities.clear();
            }
            refreshSpbaTable(spbaEntities);
        }else if(cEntity.showAnalyseName.equals("自然保护地")) {
            refreshCommonTypeView(cEntity);
        }else if(cEntity.showAnalyseName.equals("耕地等别")) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            iv_table_top_right.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)tv_table_mj_name.getLayoutParams();
            params3.weight=1.0f;
            tv_table_mj_name.setLayoutParams(params3);
            tv_table_top_left.setText("耕地等别");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            //获取耕地等别数据
            if(!CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(cEntity.cloudQueryItem,cEntity.cloudId,landGrades,mStrErr)) {
                ToastUtil.showMsg(mContext,"从数据库中获取耕地等别分析结果失败！\n"+mStrErr);
                landGrades.clear();
            }
            // The grade areas are summed so the part of the total area not covered by any grade
            // can be shown.
            double mjSum=0;
            for (LandGradeEntity landGrade :landGrades) {
                mjSum+=landGrade.value;
            }
            // The remainder becomes a "非耕地" row only when it is positive and does not format as
            // "0.00". For example, a total of 12.5 with grades summing to 10.0 adds a 2.5 row. A
            // tiny rounding leftover adds nothing.
            if(mBasicCloudService.mj-mjSum>0&&!Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj-mjSum).equals("0.00")){
                LandGradeEntity entity=new LandGradeEntity();
                entity.landGrade="非耕地";
                entity.value=mBasicCloudService.mj-mjSum;
                landGrades.add(entity);
            }
            // The table and the label are fed the same list, so both include the added
            // non-farmland row.
            refreshLandGradeTable(landGrades);
            refreshLandGradeLabel(landGrades);
        }else if(cEntity.showAnalyseName.equals("保护区(国情)")){
            refreshCommonTypeView(cEntity);
        }
        // The total always shows the whole area of the basic service, whichever analysis branch
        // ran.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }




}
