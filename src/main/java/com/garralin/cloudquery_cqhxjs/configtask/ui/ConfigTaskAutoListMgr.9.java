package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigFilterAdapter0;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class  ConfigTaskAutoListMgr   extends    BaseLayout {



    private ViewGroup    rootView;

     private GwEditText      configTaskListEtKey;
      private TextView   tv_filter_area;



    private RecyclerView  configTaskListRecycler;
    private com.wenld.multitypeadapter.c.a_2  loadMoreAdapter;
    private AreaFilterExpandAdapter   expandAdapter;
    private CompositeDisposable    compositeDisposable;
    private ConfigTaskAutoListPresenter   presenter;

    private ConfigTaskInfo   taskInfo;


    private Map<String, ConfigTaskTuban> tubanMap=new HashMap<>();
    private ConfigTuBanAutoListAdapter   commomAdapter;




    private  com.wenld.multitypeadapter.a_2    areaSysAdapter;
    private PopupWindow    popupWindow;
    private PopupWindow    areaPopupWindow;




    private DataRefreshReceiver   mUploadBroadcastReceiver;

    private BizIdChangeReceiver mAddBroadcastReceiver;
    private RefreshReceiver configTaskNewMsgReceiver;

    private FilterBean    mFilterBean;
    private PopupWindow    filterPopupWindow;
    private List<View> filterViews=new ArrayList<>();
    private List<String> filterStr=new ArrayList<>();
    private RegionEntity  chosenRegion;
    private List<RegionEntity>    regionEntityList=new ArrayList<>();
    private List<RegionEntity>    regionFilterList=new ArrayList<>();
    private ConfigFilterAdapter0  configFilterAdapter0;

    private ConfigFilterAdapter   configFilterAdapter;

    private View  view_mangage_tips;
    private View  view_work_area;



    private Runnable   mRunnable;
    private Handler   mHandler=new Handler();

    private Set<String>     areaHasChecked=new ArraySet<>();




     /**
      * Shows the full-screen area picker over regionFilterList. Selection flags are flipped in
      * place on the list's own entities, so picks persist between openings until the list is
      * replaced.
      */
     private void   showSysAreaPopWindow(View  view){
           //显示区域选择界面
         if(CollectionUtil.isEmpty(regionFilterList)&&chosenRegion!=null&&!TextUtils.isEmpty(chosenRegion.getCode())){
               getSysFilterAreaData();
         }

         View   contentHead=LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout,null);

         RecyclerView areaRecyclerView=(RecyclerView) contentHead.findViewById(R.id.task_filter_area_recyclerview);

         ExpandableListView   areaExpandListView=(ExpandableListView) contentHead.findViewById(R.id.elv_area_sys);

         View  areaEmptyView=contentHead.findViewById(R.id.view_empty_tips);

         View  view_area_sel_back=contentHead.findViewById(R.id.view_area_sel_back);

         TextView tv_area_sel_request=(TextView) contentHead.findViewById(R.id.tv_area_sel_request);
         Button     btn_select_all=(Button) contentHead.findViewById(R.id.btn_select_all);

         Button     btn_confirm=(Button) contentHead.findViewById(R.id.btn_confirm);


         // -1 is MATCH_PARENT for width and height, so the popup covers the screen. Being
         // focusable lets it take input.
         areaPopupWindow=new PopupWindow(contentHead,-1,-1,true);


         if(CollectionUtil.isEmpty(regionFilterList)){
               areaEmptyView.setVisibility(View.VISIBLE);
               areaRecyclerView.setVisibility(View.GONE);
               areaExpandListView.setVisibility(View.GONE);
         }else{
               areaEmptyView.setVisibility(View.GONE);

               //包含孩子 ,展开列表，反之则列表
               if(CollectionUtil.isNotEmpty(regionFilterList.get(0).getRegionEntityList())){
                     areaRecyclerView.setVisibility(View.GONE);
                     areaExpandListView.setVisibility(View.VISIBLE);

                        expandAdapter=new AreaFilterExpandAdapter(regionFilterList);
                       expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                           @Override
                           public void onGroupChosen(int groupPosition) {
                                 //取反
                                 if(groupPosition<regionFilterList.size()){
                                      boolean   isChosen=!regionFilterList.get(groupPosition).isChosen();
                                      regionFilterList.get(groupPosition).setChosen(isChosen);

                                      // Toggling a group pushes its new state down to every child,
                                      // keeping group and children consistent.
                                      if(CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())){
                                           for(RegionEntity entity:regionFilterList.get(groupPosition).getRegionEntityList()){
                                                 entity.setChosen(regionFilterList.get(groupPosition).isChosen());
                                           }
                                      }

                                      expandAdapter.notifyDataSetChanged();
                                 }
                           }

                           @Override
                           public void onGroupExpand(int groupPosition) {
                                 //主动缩放
                                 if(groupPosition<regionFilterList.size()){
                                       if(areaExpandListView.isGroupExpanded(groupPosition)){
                                             areaExpandListView.collapseGroup(groupPosition);
                                       } else{
                                             areaExpandListView.expandGroup(groupPosition);
                                       }
                                 }

                           }
                       });

                       // The default arrow is removed; expansion is driven only by onGroupExpand.
                       areaExpandListView.setGroupIndicator(null);
                       //孩子条目点击监听，所有孩子都选中时分组才算选中
                     areaExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                             @Override
                             public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                   // A group counts as chosen only when this child has just been
                                   // chosen and every sibling is chosen too. Unchecking any child
                                   // clears the group.
                                   regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());

                                   boolean   isChoose=false;
                                   if(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen()) {
                                         isChoose=true;
                                         for (RegionEntity entity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                             if (!entity.isChosen()) {
                                                 isChoose = false;
                                                 break;
                                             }
                                          }
                                     }

                                     regionFilterList.get(groupPosition).setChosen(isChoose);

                                     expandAdapter.notifyDataSetChanged();
                                 // Returning true marks the click as handled.
                                 return true;
                             }
                         });

                       areaExpandListView.setAdapter(expandAdapter);
               }else{
                     areaRecyclerView.setVisibility(View.VISIBLE);
                     areaExpandListView.setVisibility(View.GONE);
                     areaSysAdapter=new com.wenld.multitypeadapter.a_2(mContext, RegionEntity.class, R.layout.item_area_sys) {
                           @Override
                           protected void convert(com.wenld.multitypeadapter.a.e holder, Object baseEntity, int position) {
                                   bindItem(holder, (RegionEntity) baseEntity, position);
                           }

                           protected void bindItem(com.wenld.multitypeadapter.a.e holder, RegionEntity item, int position) {
                                     View rootView=holder.itemView;
                                     TextView tv_region_name=(TextView) holder.a(R.id.tv_region_name);
                                     ImageView iv_chosen_mark=(ImageView) holder.a(R.id.iv_chosen_mark);

                                   tv_region_name.setText(String.valueOf(item.getName()));
                                   iv_chosen_mark.setSelected(item.isChosen());


                                   rootView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                               // Flips the entity itself, then rebinds every row.
                                               item.setChosen(!item.isChosen());
                                               notifyDataSetChanged();
                                         }
                                   });

                           }
                     };


                       areaSysAdapter.setItems(regionFilterList);
                       areaRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                       areaRecyclerView.setAdapter(areaSysAdapter);
               }
         }

          //点击全部
         btn_select_all.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                       //已全部选中则全部取消，否则全部选中
                     if(CollectionUtil.isNotEmpty(regionFilterList)){

                           // Only top-level flags decide this. If every one is chosen, both levels
                           // are cleared, otherwise both levels are set.
                           boolean   isAllSelect=true;
                           for(RegionEntity   entity:regionFilterList){
                               if(!entity.isChosen()){
                                     isAllSelect=false;
                                      break;
                               }
                           }

                         for(RegionEntity   entity:regionFilterList){
                               entity.setChosen(!isAllSelect);
                               if(CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                                     for(RegionEntity  entity1:entity.getRegionEntityList()){
                                           entity1.setChosen(!isAllSelect);
                                     }
                               }
                         }


                           // Only the visible adapter is refreshed. The other one may be null or
                           // left over from an earlier opening.
                           if(areaRecyclerView.getVisibility()==View.VISIBLE){
                                 if(areaSysAdapter!=null){
                                       areaSysAdapter.notifyDataSetChanged();
                                 }
                           }


                           if(areaExpandListView.getVisibility()==View.VISIBLE){
                                 if(expandAdapter!=null){
                                       expandAdapter.notifyDataSetChanged();
                                 }
                           }

                     }
               }
         });

         //点击确认
         btn_confirm.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                     // The reload uses the current search text and mFilterBean and runs before the
                     // label is recomputed; the label itself does not depend on it.
                     if(presenter!=null){
                                presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                     }
                     refreshTaskNum();
                     //确定文本
                    if(CollectionUtil.isNotEmpty(regionFilterList)) {
                          //是否全部选中
                          boolean  isAllChoose=true;
                          //是否包含区级别以上
                          boolean  flag_area=false;
                        //是否包含街镇级别
                          boolean  flag_street=false;

                          int   area_num=0;

                          int   street_num=0;

                          String   defaultName="";

                          String    streetName="";
                          // Top-level entries that are chosen count toward area_num, and the first
                          // one names defaultName. An unchosen entry's chosen children are counted
                          // only while no chosen top-level entry has been seen yet, so the result
                          // depends on list order. Each such entry with at least one chosen child
                          // adds 1 to area_num, and each chosen child adds 1 to street_num.
                          for(RegionEntity   entity:regionFilterList){

                                if(!entity.isChosen()){
                                      isAllChoose=false;
                                }

                                if(entity.isChosen()){

                                      if(TextUtils.isEmpty(defaultName)){
                                             defaultName = entity.getName();
                                      }
                                      flag_area=true;

                                      area_num++;
                                }else{
                                      if(CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                                            if(!flag_area){
                                                  boolean flag=false;
                                                   for(RegionEntity   entity1:entity.getRegionEntityList()) {
                                                           if(entity1.isChosen()){
                                                                 flag=true;
                                                                 flag_street=true;

                                                                 if(TextUtils.isEmpty(streetName)){
                                                                     streetName = entity1.getName();
                                                                 }

                                                                 street_num++;
                                                           }
                                                   }

                                                   //该区有街镇被选中
                                                   if(flag){
                                                         area_num++;
                                                   }
                                            }
                                      }
                                }
                          }


                          //全部显示
                          if(isAllChoose){
                                tv_filter_area.setText("全部");
                          }else{
                                //仅仅包含子节点
                                if(!flag_area){

                                      if(flag_street){
                                            if(street_num>1){
                                                  if(streetName.length()>3){
                                                        streetName =streetName.substring(0,3)+"...";
                                                  }

                                                  streetName=streetName+"等";
                                            }

                                            tv_filter_area.setText(streetName);
                                      }else{
                                            tv_filter_area.setText("全部");
                                      }
                                }
                                else{
                                      // Chosen top-level entries "ABCD" and "XY" give area_num 2
                                      // and the label "ABC...等". A lone chosen "AB" with no
                                      // counted streets shows "AB".
                                      if(area_num>1||street_num>1){
                                            if(defaultName.length()>3){
                                                  defaultName =defaultName.substring(0,3)+"...";
                                            }
                                            defaultName=defaultName+"等";
                                      }
                                      tv_filter_area.setText(defaultName);

                                }
                          }
                     }

                     areaPopupWindow.dismiss();
               }
         });

         //点击返回 直接关掉窗口
          view_area_sel_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaPopupWindow.dismiss();
                }
          });


         //点击更改区域
         tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                   // Changing the region needs an online login and a network connection; otherwise
                   // only a toast is shown.
                   if(!mApp.isOnlineLogin()){
                        ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                   }else if(!ConnectUtil.isNetworkConnected(mContext)){
                         ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                   }else{
                         Intent intent=new Intent(mContext, RegionMultiSelectActivity.class);
                         // maxLevel is the task's f_granularity, or 3 when that is 0. The result
                         // comes back to MainActivity under request code 223.
                         intent.putExtra("maxLevel",taskInfo.f_granularity==0?3:taskInfo.f_granularity);
                         ((MainActivity) mContext).startActivityForResult(intent,223);
                   }
             }
         });


          areaPopupWindow.setFocusable(true);
          // 16 is the platform's adjust-resize soft input mode.
          areaPopupWindow.setSoftInputMode(16);
          // The anchor view only supplies the window; the popup sits at the top-start corner with
          // no offset.
          areaPopupWindow.showAtLocation(view,Gravity.TOP|Gravity.START,0,0);




     }




     /**
      * Refreshes only while the layout is in the stack; broadcasts arriving at other times are
      * dropped.
      */
     class  RefreshReceiver extends BroadcastReceiver {
           @Override
           public void onReceive(Context context, Intent intent) {
                 if(isLayoutInStack()){
                       refreshData();
                 }
           }
     }





    /**
     * Reposts itself every 30 seconds after each check, so the chain runs until this same instance
     * is removed from mHandler. That is why mRunnable is kept.
     */
    private class  WorkAreaRecheckTask  implements   Runnable{
          @Override
          public void run() {
                recheckWorkArea();
                mHandler.postDelayed(this,30000);
          }
    }




   /**
    * Each receiver is nulled after unregistering, so a repeated call does not unregister it twice,
    * which would throw IllegalArgumentException.
    */
   private void   unregistBroadcast(){
             if(mUploadBroadcastReceiver!=null){
                   mContext.unregisterReceiver(mUploadBroadcastReceiver);
                   mUploadBroadcastReceiver=null;
             }


           if(mAddBroadcastReceiver!=null){
                 mContext.unregisterReceiver(mAddBroadcastReceiver);
                 mAddBroadcastReceiver=null;
           }


           if(configTaskNewMsgReceiver!=null){
                 mContext.unregisterReceiver(configTaskNewMsgReceiver);
                 configTaskNewMsgReceiver=null;
           }
   }


     @Override
     protected void addLayout() {
          // The view, click bindings and receivers are built only when rootView is null. That
          // happens once until destroyLayout clears it. An attached view is just made visible
          // again.
          if(!ViewUtil.checkViewAdded(mUiContainer,rootView)){
                if(rootView==null){
                      initUi();
                      bindClick();
                      initBroadcast();
                }

               ViewGroup.LayoutParams   params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                mUiContainer.addView(rootView,params);
          }else{
               //直接显示
                rootView.setVisibility(View.VISIBLE);
          }


          //工作区域检测
          if(mRunnable==null){
                mRunnable=new WorkAreaRecheckTask();
                mHandler.postDelayed(mRunnable,30000);
          }
     }


     @Override
     public void backBtnClick() {
            //处于管理状态时，先退出管理
         if(commomAdapter.isManager()){
             view_work_area.setVisibility(View.VISIBLE);
             view_mangage_tips.setVisibility(View.GONE);
             commomAdapter.updateView(false);
             refreshManageView(false);
             // RecyclerView throws IllegalStateException if notified while computing layout, so
             // the refresh is deferred to the next loop.
             if(configTaskListRecycler.isComputingLayout()){
                   configTaskListRecycler.post(new Runnable() {
                       @Override
                       public void run() {
                             loadMoreAdapter.notifyDataSetChanged();
                       }
                   });
             }else{
                   loadMoreAdapter.notifyDataSetChanged();
             }
         }else if(popupWindow!=null&&popupWindow.isShowing()){
             popupWindow.dismiss();
         }else if(areaPopupWindow!=null&&areaPopupWindow.isShowing()){
             areaPopupWindow.dismiss();
         }else if(filterPopupWindow!=null&&filterPopupWindow.isShowing()){
             filterPopupWindow.dismiss();
         }else{
               super.backBtnClick();
               destroyLayout();
               ((MainActivity)mContext).showDefaultLayers();
         }

     }


     @Override
     public void destroyLayout() {
           //销毁之前先收回软键盘
           InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
           imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘


           // Clearing rootView makes the next addLayout rebuild the UI and register the receivers
           // again.
           if(rootView!=null){
                 mUiContainer.removeView(rootView);
                 rootView=null;
           }

             if(compositeDisposable!=null){
                   compositeDisposable.dispose();
                   compositeDisposable=null;
             }



            mFilterBean=null;
            filterStr.clear();
            filterViews.clear();

            unregistBroadcast();

            presenter=null;
            commomAdapter =null;
            configFilterAdapter0=null;
            configFilterAdapter=null;

            if(tubanMap!=null){
                  tubanMap.clear();
            }



            if(regionEntityList!=null){
                  regionEntityList.clear();
            }


            // Removing the callback ends the 30-second recheck chain.
            if(mRunnable!=null){
                   mHandler.removeCallbacks(mRunnable);
                   mRunnable=null;
            }


            if(areaHasChecked!=null){
                   areaHasChecked.clear();
            }
     }

     /**
      * Returns null when no task is set.
      */
     public  String   getBizId(){
           if(taskInfo==null){
                  return  null;
           }else{
                  return   taskInfo.f_bizid;
           }
     }


     /**
      * Returns a new list holding chosenRegion, or an empty list when there is none. As a side
      * effect, the shared entity is marked chosen.
      */
     public List<RegionEntity> getRegionEntityList() {
         List<RegionEntity> regionList = new ArrayList<>();
         if (chosenRegion != null) {
             chosenRegion.setChosen(true);
             regionList.add(chosenRegion);
         }
         return regionList;
     }


    /**
     * Returns the live list, so changes by the caller show up in the picker.
     */
    public List<RegionEntity> getRegionFilterList() {
         return  regionFilterList;
    }


    /**
     * Unlike destroyLayout, this keeps the view and receivers. It only hides the view and stops
     * the timer, which addLayout starts again.
     */
    @Override
     public void hiddenLayout() {
           //隐藏之前先收回软键盘
           InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
           imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘


           if(rootView!=null){
                  rootView.setVisibility(View.GONE);
           }


          if(mRunnable!=null){
                mHandler.removeCallbacks(mRunnable);
                mRunnable=null;
          }
     }
}
