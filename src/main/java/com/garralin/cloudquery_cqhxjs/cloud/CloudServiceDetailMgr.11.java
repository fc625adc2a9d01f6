package com.garralin.cloudquery_cqhxjs.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorLayer;
import io.reactivex.disposables.CompositeDisposable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 云查询结果详情
 */
public class CloudServiceDetailMgr extends BaseLayout {

    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;
    private CloudServiceRoot mCloudServiceRoot;
    private CloudService mBasicCloudService;//云查询的服务信息
    private boolean mIsShowSj;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    private ComonCloudDetailTableAdapter tableAdapter;
    private List<CloudAnalyseEntity> analyzeTypeList;
    private int selAnalyzeTypeIndex;
    private int selAnalyzeModelIndex;
    private boolean mHasNewVipQuery;
    private boolean mIsVipStateChange;
    private Button btn_share_oper;//接受或取消共享
    private Button btn_tochart;
    private String mShareId;//分享id，为空表示不是共享的消息
    private String mChatMsgId;//聊天消息id，为空表示不是聊天消息
    private MapPos mCenterPos;
    private float mZoomLevel;
    private StringBuffer strErr;
    private View photo_frame;
    private boolean mCanAccept;
    private boolean mCanCancel;
    private TextView tvTotalAreas;//总面积

    private boolean mIsAnalyzeTypeChange;
    private CloudMod mCloudMod;//云查询模式
    private ViewGroup cloudServiceDetailLayout;
    private RecyclerView recycleView_analyze_type;
    private ViewPager detailViewPager;
    private LinearLayout ll_adv_query_btn;//专题，高级查询按钮
    private TextView tv_cloud_num;//云查询编号
    private TextView tv_cloud_type;//云查询分类
    private TextView title_cloud_detail_switch_tv;  //云查询详情切换名称
    private String mGalleryName;//影像图库名称

    private View shareView;

    private ImageView iv_gallery;

    private ImageView iv_edit;

    private ImageView task_2_task;

    private static final SortType DEFAULT_SORT_TYPE;
    private CompositeDisposable compositeDisposable;

    private static Annotation ajc$anno$0;
    private static final JoinPoint.StaticPart ajc$tjp_0 = null;

    @Override
    public void hiddenLayout() {
        //移除监听器
        if (mOnGlobalLayoutListener != null && photo_frame != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (cloudServiceDetailLayout != null) {
            cloudServiceDetailLayout.setVisibility(View.GONE);
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        //记录当前地图位置和缩放级别
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // Before the view is created this returns false, so receivers defer their work.
        return cloudServiceDetailLayout != null && cloudServiceDetailLayout.getVisibility() == View.VISIBLE;
    }

    @PermissionDenied
    public void onDenied() {
    }

    /**
     * 取消权限
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    public void refreshCloudDetail(int selAnalyzeTypeIndex) {
        this.selAnalyzeTypeIndex = selAnalyzeTypeIndex;
        //更新tab栏选中项状态
        for (int i = 0; i < analyzeTypeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {// 这里是关键，就是如果你的索引等于你点击事件时的索引就相当于你点击了这个
                analyzeTypeList.get(i).isSel = true;
            } else {
                analyzeTypeList.get(i).isSel = false;
            }
        }
        analyseAdapter.notifyDataSetChanged();
        //设置下方数据列表
        detailViewPager.setCurrentItem(selAnalyzeTypeIndex);
        //设置tab栏居中
        recycleView_analyze_type.scrollToPosition(selAnalyzeTypeIndex);
        //是否能切换省市
        refreshCloudSource();//省市切换信息等
        //根据是否是高清图更改其visible和gone
        if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
            showPic(selAnalyzeModelIndex);
        } else if (selAnalyzeModelIndex == -2) {
            showHDImage();
        }
        //刷新结果编号，结果分类，包括根据是否是图集显示
        if (mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                //兼容表格数据编号可能不是数字的问题
                if (StringUtil.isNumeric(mBasicCloudService.bh) && Integer.valueOf(mBasicCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2) {
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }

            if (mBasicCloudService.tag.contains("重庆基础") || mBasicCloudService.tag.contains("重庆高级") || mBasicCloudService.tag.contains("时序查询")) {
                this.title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                this.title_cloud_detail_switch_tv.setText("切换省级");
            }

            if (mBasicCloudService.tag.contains("基础查询") || mBasicCloudService.tag.contains("重庆基础")) {
                this.tv_cloud_type.setText("基础查询");
            } else if (mBasicCloudService.tag.contains("高级查询") || mBasicCloudService.tag.contains("重庆高级")) {
                this.tv_cloud_type.setText("高级查询");
            } else if (mBasicCloudService.tag.contains("专题")) {
                this.tv_cloud_type.setText("专题查询");
            } else {
                this.tv_cloud_type.setText("");
            }


        } else if (mCloudMod == CloudMod.Wy) {

            tv_cloud_num.setVisibility(View.GONE);
            tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            if (mBasicCloudService.tag.contains("重庆基础") || mBasicCloudService.tag.contains("重庆高级") || mBasicCloudService.tag.contains("重庆时序")) {
                this.title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                this.title_cloud_detail_switch_tv.setText("切换省级");
            }


        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            //没有编号时显示图库名称
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(mBasicCloudService.bh);
            }
            if (mBasicCloudService.tag.contains("重庆基础") || mBasicCloudService.tag.contains("重庆高级") || mBasicCloudService.tag.contains("重庆时序")) {
                this.title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                this.title_cloud_detail_switch_tv.setText("切换省级");
            }
        }
        //刷新总面积
        tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * 填装数据
     *
     * @param cloudService
     * @param mod
     * @param imagePath
     * @param canAccept
     * @param canCancel
     * @param shareId      共享id
     * @param ChatMsgId    消息聊天id
     */
    public void setData(CloudService cloudService, CloudMod mod, String imagePath, boolean canAccept, boolean canCancel, String shareId, String ChatMsgId) {
        this.mBasicCloudService = cloudService;
        this.mCloudMod = mod;
        this.mGalleryName = imagePath;
        this.mCanAccept = canAccept;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mChatMsgId = ChatMsgId;
        //获取一次高清图片
        this.mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext).getCloudHDImageFromCloud(mBasicCloudService.id, strErr);

        // The tag is stored globally so that other screens can read the tag of the result
        // currently shown.
        Common.CLOUD_TAG = this.mBasicCloudService.tag;

        analyzeTypeList.clear();
        List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsByTag(this.mBasicCloudService.tag, mApp.getCloudNodeList());//获取该结果所属的查询分类
        String[] analyseTypes = getAnalyzeType(this.mBasicCloudService.analyzeType_exchange);//分开的分析类型，预防全部查询的情况
        for (int i = 0; i < analyseTypes.length; i++) {
            CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseTypes[i], mApp.getCloudNodeList());//获取当前的分类
            // Only analysis types that belong to the query items for this result's tag are kept.
            // Unknown types are dropped.
            if (CollectionUtil.isNotEmpty(items) && queryItem != null && items.contains(queryItem)) {
                CloudAnalyseEntity analyseEntity = new CloudAnalyseEntity(queryItem);
                String queryTableName = CloudUtil.getImgTableName(queryItem);//根据分类获取参考图片的图库名称
                // A failed screenshot load only shows a toast. The entity is still added, so its
                // image list may be empty.
                if (!CloudDbManager.getInstance(mContext).getCloudImageFromCloud(mBasicCloudService.id, queryTableName, analyseEntity.imageList, strErr)) {
                    ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果截图失败：" + strErr);
                }
                analyzeTypeList.add(analyseEntity);
            }
        }
        //对查询结果进行排序
        Collections.sort(analyzeTypeList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity o1, CloudAnalyseEntity o2) {
                // Entities without a query item sort with order 99, so they go after the normal
                // items. Collections.sort is stable, so equal orders keep the order from
                // analyzeType_exchange.
                int order1 = o1.cloudQueryItem != null ? o1.cloudQueryItem.getOrder() : 99;
                int order2 = o2.cloudQueryItem != null ? o2.cloudQueryItem.getOrder() : 99;
                return order1 - order2;
            }
        });
        analyseAdapter.notifyDataSetChanged();
        tableAdapter.updateData(analyzeTypeList, mBasicCloudService.id, mBasicCloudService.mj);

        // When both flags are set, the accept text wins. Edit, chart and advanced-query entries
        // are hidden for results that can be accepted or cancelled.
        if (mCanCancel || mCanAccept) {
            shareView.setVisibility(View.INVISIBLE);//不显示共享功能
            btn_share_oper.setVisibility(View.VISIBLE);//显示accept或者cancel
            btn_tochart.setVisibility(View.GONE);
            ll_adv_query_btn.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);//都不是我的云查询上拾取
            if (mCanAccept) {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
        }//设置分享，高级查询，结果转图表功能
        else if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)) {//我的云查询结果
            shareView.setVisibility(View.INVISIBLE);
            //本地不显示
            btn_share_oper.setVisibility(View.GONE);
            refreshHighQuery();
        } else {//共享或聊天中的云查询结果
            shareView.setVisibility(View.INVISIBLE);//不显示分享功能
            btn_share_oper.setVisibility(View.GONE);
            //刷新高级查询功能
            refreshHighQuery();
        }


        if (mCloudMod == CloudMod.Gallery) {
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);
        } else {
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);
            // The edit icon is only shown when the result can be neither accepted nor cancelled.
            if (!mCanCancel && !mCanAccept) {//edit是否是我的云查询为前提条件.
                iv_edit.setVisibility(View.VISIBLE);
            }
        }
        //根据信息类型切换
        if (mBasicCloudService.tag.contains("重庆基础")
                || mBasicCloudService.tag.contains("重庆高级")
                || mBasicCloudService.tag.contains("重庆时序")) {
            mIsShowSj = true;
        } else {
            mIsShowSj = false;
        }

        //添加图层到地图中
        showOverlay();
        //刷新云查询详情
        refreshCloudDetail(0);
    }

    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService, CloudMod mod, String galleryName, boolean canAccept, boolean canCancel, String shareId, String chatMsgId) {
        // The root must be set before delegating, because later refreshes and the result receiver
        // read it.
        this.mCloudServiceRoot = cloudServiceRoot;
        setData(cloudService, mod, galleryName, canAccept, canCancel, shareId, chatMsgId);
        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    @Override
    public void showLayout() {
        //先清除上一个ui
        List<BaseLayout> stks = mUiMgr.getLayoutStack();
        if (stks.size() > 0) {
            BaseLayout backPageup = stks.get(stks.size() - 1);
            backPageup.hiddenLayout();
        }

        super.showLayout();
        // An existing view is destroyed before addLayout so that only one detail view is attached.
        if (cloudServiceDetailLayout != null) {//如果存在，先移除
            destroyLayout();
        }
        addLayout();
        // A disposed CompositeDisposable disposes anything added to it afterwards, so a fresh one
        // is created.
        if (compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable(); //监听默认新的
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        //添加监听器
        if (mOnGlobalLayoutListener != null && photo_frame != null) {
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        // These are changes flagged by the broadcast receivers while the page was hidden, now
        // applied.
        if (mIsAnalyzeTypeChange) {
            //重置当前分析类型的排序方式为默认
            analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
            tableAdapter.notifyDataSetChanged();
            refreshCloudDetail(selAnalyzeTypeIndex);
            if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                showPic(selAnalyzeModelIndex);
            } else if (selAnalyzeModelIndex == -2) {
                showHDImage();
            }
            mIsAnalyzeTypeChange = false;
        }
        if (mHasNewVipQuery || mIsVipStateChange) {
            refreshHighQuery();
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        //返回后，重新定位到这个位置
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * 刷新overlay
     */
    public void showOverlay() {
        addCloudOverlay();
        focusAndZoomToCloud();
    }

    @Permission(requestCode = 122, value = "android.permission.CAMERA")
    public void takeMedia(Gallery gallery) {
        //交由权限切面检查相机权限后执行
        try {
            // Calling takeMedia does not run the capture directly. The call is wrapped as a join
            // point and passed to PermissionAspect, which checks the CAMERA permission from the
            // @Permission annotation before proceeding.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, gallery);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] closureArgs = {this, gallery, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new CloudServiceDetailMgr$AjcClosure1(closureArgs).linkClosureAndJoinPoint(69648);
            // The annotation is looked up by reflection only once and then cached in the static
            // field. Renaming takeMedia or changing its parameter list breaks that lookup.
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                annotation = CloudServiceDetailMgr.class.getDeclaredMethod("takeMedia", Gallery.class).getAnnotation(Permission.class);
                ajc$anno$0 = annotation;
            }
            aspect.aProceedingJoinPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable e) {
            // Anything the aspect throws, including checked exceptions, is passed on unchanged to
            // the caller without being wrapped.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * The unchecked cast lets a checked Throwable be thrown without a throws clause. The
     * RuntimeException return type lets callers write "throw rethrowUnchecked(e)" so the compiler
     * treats the call as ending the method.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    //高级查询状态变化广播
    private class NewCloudResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices()))
                return;
            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                for (String id : ids) {
                    if (cloudService.id != null && id != null && cloudService.id.equals(id)) {
                        mIsVipStateChange = true;
                    }
                }
            }

            if (!mIsVipStateChange) {
                //从db中取
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, strErr);
                if (cloudServiceRoot.getCloudServices().size() > 0) {
                    for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                        for (String id : ids) {
                            if (cloudService.id != null && id != null && cloudService.id.equals(id)) {
                                mIsVipStateChange = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The refresh only happens while this page is visible. Otherwise mIsVipStateChange
            // stays true and showLayoutFromStack applies it when the page comes back.
            if (isVisible() && mIsVipStateChange) {
                //刷新根记录
                refreshCloudServiceRoot();
                mIsVipStateChange = false;
            }

        }
    }

    //新高级查询广播
    private class HighQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag stays set while the page is hidden so the advanced-query refresh is done on
            // return.
            mHasNewVipQuery = true;
            if (isVisible()) {
                //刷新高级查询
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }

    //分析类型切换广播
    private class AnalyzeTypeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsAnalyzeTypeChange = true;
            // The index must be a valid position in analyzeTypeList. If the extra is missing, it
            // falls back to 0.
            int index = intent.getIntExtra("index", 0);
            analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
            analyzeTypeList.get(index).isSel = true;
            selAnalyzeTypeIndex = index;
            // When hidden, only the selection flags change here. The rest is done in
            // showLayoutFromStack.
            if (isVisible()) {
                //重置当前分析类型的排序方式为默认
                analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                tableAdapter.notifyDataSetChanged();
                refreshCloudDetail(selAnalyzeTypeIndex);
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    showPic(selAnalyzeModelIndex);
                } else if (selAnalyzeModelIndex == -2) {
                    showHDImage();
                }
                mIsAnalyzeTypeChange = false;
            }
        }
    }


}
