package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.wenld.multitypeadapter.a_2;
import com.wenld.multitypeadapter.a.e;
import java.util.ArrayList;
import java.util.List;

/**
 * 外业任务详情-图斑列表
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
    private static final String ACTION_BIZ_DATA_UPLOADED = "task.uploaded";
    private static final String ACTION_BIZ_CHANGE = "task.change";
    // 接收到调查制图新的数据
    private static final String ACTION_DCZF_NEW_MSG = "new.msg.dczf";

    private TaskBiz mTaskBiz;

    private BizRefreshReceiver mAddBroadcastReceiver;
    private DczfMsgReceiver mDczfMsgBroadcastReceiver;
    private BizDataRefreshReceiver mUploadBroadcastReceiver;
    private ProgressDialog mProgress;

    class BizDataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only for a matching "bizid". Intents with no "bizid", or with another task's
            // id, are ignored, as is any intent while mTaskBiz or its id is null.
            String bizId = intent.getStringExtra("bizid");
            if(bizId != null){
                if(mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)){
                    initDatas();
                }
            }

        }
    }
    class BizRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same matching rule as the upload receiver: reload only when "bizid" equals the
            // current task's id.
            String bizId = intent.getStringExtra("bizid");
            if(bizId != null){
                if(mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)){
                    initDatas();
                }
            }
        }
    }
    //大调查制图 - 接收到新的数据
    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mTaskBiz != null && "6".equals(mTaskBiz.getId())){
                //当前处在大调查制图界面, 暂不处理
            }
        }
    }
    //离线新增数据: 补全行政区信息
    private void handleOfflineData(){
        // Runs only when online and logged in online. Otherwise records with an empty region code
        // stay as they are until a later call finds the network.
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()){
            final List<TaskJflzPrj> offlineList = new ArrayList<>();
            // The DAO fills offlineList. On a false return the error goes to strErr and nothing is
            // processed or shown.
            if (GalleryDao.getInstance(mContext.getApplicationContext()).loadEmptyXzqdmJflzPrjs(offlineList, strErr)){
                //需要对这一部分去更新行政区字段的值
                if (CollectionUtil.isNotEmpty(offlineList)){
                    if(mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                    }
                    // The dialog cannot be cancelled, so the list stays blocked until every record
                    // has been processed.
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("正在处理离线新增数据");
                    mProgress.show();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (TaskJflzPrj jflzPrj : offlineList){
                                //通过形状求取经纬度点
                                PubDef.GwPoint centerPoint = PubDef.GeoPointToGwPoint(MapUtil.getCenterPoint(jflzPrj.getShape()));

                                //然后利用经纬度点,去更新行政区代码/行政区名称
                                RegionEntity regionEntity = mApp.getSurveyLogic().getRegionFromServer(centerPoint.dLon,centerPoint.dLat,strErr);
                                // Region code and name are taken only when both are non-empty.
                                // Otherwise the record keeps its current values.
                                if ((regionEntity != null) && !TextUtils.isEmpty(regionEntity.getName()) && !TextUtils.isEmpty(regionEntity.getCode())) {
                                    jflzPrj.setXzqdm(regionEntity.getCode());
                                    jflzPrj.setXzqmc(regionEntity.getName());
                                }

                                //然后利用经纬度点,去更新系统行政区代码/房屋坐落
                                StringBuffer strXzqdm = new StringBuffer();
                                StringBuffer strFwzl = new StringBuffer();
                                if (mApp.getSurveyLogic().getVillageInfo(strXzqdm, strFwzl, centerPoint.dLon, centerPoint.dLat, strErr)){
                                    if (!TextUtils.isEmpty(strXzqdm.toString())){
                                        jflzPrj.setXzqdmsys(strXzqdm.toString());
                                    }
                                    if (!TextUtils.isEmpty(strFwzl.toString())){
                                        jflzPrj.setFwzl(strFwzl.toString());
                                    }
                                }

                                // Writes all four fields every time, including ones whose lookup
                                // failed; those are written back with their existing values.
                                GalleryDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(jflzPrj.getId(),jflzPrj.getXzqdm(),jflzPrj.getXzqmc(),jflzPrj.getXzqdmsys(),jflzPrj.getFwzl(),strErr);
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list reloads only if the dialog is still showing. If it
                                    // was dismissed elsewhere, the reload is skipped.
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.dismiss();
                                        initDatas();/**加载列表数据*/
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }
    //大调查制图
    private RecyclerView recycler_view_batch;
    private a_2<BatchFilterBean> batchFilterAdapter;
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();

    /**
     * One buffer collects the error text from every DAO and server call in this class.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Only task ids "6", "-7" and "7" load batches. For any other id, or when mTaskBiz is null,
     * batchFilterList is left untouched.
     */
    private void initBatchData(){
        if(mTaskBiz != null && "6".equals(mTaskBiz.getId())){//大调查制图
            if(!GalleryDao.getInstance(mContext.getApplicationContext()).getDczfBatches(batchFilterList, strErr)){
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        } else if(mTaskBiz != null && "-7".equals(mTaskBiz.getId())){
            if(!GalleryDao.getInstance(mContext.getApplicationContext()).getBatchesForMinus7(batchFilterList, strErr)){
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        }else if(mTaskBiz != null && "7".equals(mTaskBiz.getId())){
            if(!GalleryDao.getInstance(mContext.getApplicationContext()).getBatchesForSeven(batchFilterList, strErr)){
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        }
    }

    private void initBatchRecycler() {
        initBatchData();
        //刷新之后, 先全部置为不选中
        for(BatchFilterBean item : batchFilterList){
            item.setSelect(false);
            for(BatchFilterBean sItem : selectBatchFilterList){
                if(item.getBatch().equals(sItem.getBatch())){
                    //批次仍在已选列表中, 才选中
                    item.setSelect(true);
                    break;
                }
            }
        }
        //设置ui
        batchFilterAdapter = new a_2<BatchFilterBean>(mContext, BatchFilterBean.class, R.layout.item_batch_filter) {

            protected void bindBatchItem(final e holder, final BatchFilterBean bean, int i) {
                final TextView tv_batch = (TextView) holder.a(R.id.tv_batch);
                tv_batch.setText(bean.getBatch());
                tv_batch.setSelected(bean.isSelect());

                tv_batch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click flips only this bean's flag and redraws the whole list.
                        // selectBatchFilterList is not changed here.
                        bean.setSelect(!bean.isSelect());
                        batchFilterAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            protected void convert(e holder, BatchFilterBean item, int i) {
                // The adapter binds each row through bindBatchItem.
                bindBatchItem(holder, item, i);
            }
        };
        batchFilterAdapter.setItems(batchFilterList);
        recycler_view_batch.setAdapter(batchFilterAdapter);

    }

    private void initBroadcast() {
        // The null checks register each receiver only once, so calling this again adds no
        // duplicate receivers.
        if(mUploadBroadcastReceiver == null){
            mUploadBroadcastReceiver = new BizDataRefreshReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter(ACTION_BIZ_DATA_UPLOADED));
        }
        if(mAddBroadcastReceiver == null){
            mAddBroadcastReceiver = new BizRefreshReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter(ACTION_BIZ_CHANGE));
        }
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter(ACTION_DCZF_NEW_MSG));
        }
    }

}
