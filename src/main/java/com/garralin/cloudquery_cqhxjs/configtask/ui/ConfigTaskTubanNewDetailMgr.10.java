package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Detail panel for one ConfigTaskTuban. Fields of the tuban are read from tuBanKeyValue by column
 * name, and every click on the panel is routed through onClick.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

  private LocalVectorDataSource m_vdsPolygon = null;
  private Hashtable<String,Marker> arrowMarkers = new Hashtable<>();
  private StringBuffer error = new StringBuffer();
  private boolean isDrawShap = false;
  private ImageView snapDetailIvNav;

  private StringBuffer strErr = new StringBuffer();
  private ConfigTaskTuban configTaskTuban;
  private Map<String, String> tuBanKeyValue = new HashMap<>();
  private ConfigTaskInfo taskInfo;
  private boolean mIsOnlinePreview;
  private LinearLayout task_detail_video_ll;

  private LinearLayout backPhotoReal;
  private BasePhotoFragment photoFragment;
  private Marker playingVideoMaker;

  private TextView wyTitle;
  private TextView tab1Tv;
  private TextView tab2Tv;


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.del_photo_real:
        if (photoFragment!=null) {
          photoFragment.onDelPhotoClick();
        }
        break;
      case R.id.save_photo_real:
        if (photoFragment!=null) {
          photoFragment.onSavePhotoClick();
        }
        break;
      case R.id.back_photo_real:
        if (photoFragment!=null) {
          photoFragment.onBackPhotoClick();
          // The marker is only removed when a photo fragment exists. It is nulled afterwards so a
          // second back click does not remove it again.
          if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
          }
        }
        break;

      case R.id.back_config_task_detail:
        ((Activity) mContext).onBackPressed();
        break;
      case R.id.snap_detail_iv_focus:
        // The && binds tighter than ||, so this reads as f_shape, or f_shape1, or (f_lon > 0 and
        // f_lat > 0). Missing or unparsable coordinates count as 0 and do not allow focusing.
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))||StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0)>0&&StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0)>0) {
          focusAndZoomToGalleryShape();
        }else{
          Toast.makeText(mContext,"您还未勾绘地块范围",Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.snap_detail_iv_locate:
        locate(true);
        break;
      case R.id.snap_detail_iv_nav:
        // A selected nav icon means there is no boundary or photo to use as a destination. Only an
        // unselected icon starts navigation.
        if (snapDetailIvNav.isSelected()) {
          // The snackbar needs the app's content view. Without it the same warning falls back to a
          // centred toast.
          if (mApp.getContentView()!=null)
          TSnackbar.a(mApp.getContentView(), "无地块边界或照片，无法设置目的地！",0,0)
                  .a(0, DensityUtil.dip2px(mContext,50))
                  .a(Prompt.WARNING)
                  .a();
          else
            ToastUtil.showMsgInCenterShort(mContext,"无地块边界或照片，无法设置目的地！");
        }else{
          navToGallery();
        }

        break;
      case  R.id.wjbs_jbxx_detail:
        // The tab is switched first. The simulated back click then closes any open photo view and
        // removes a playing video marker through the back_photo_real branch.
        showTabFragment(tab1Tv.getText().toString());
        backPhotoReal.callOnClick();
        break;
      case  R.id.tab_2:
        showTabFragment(tab2Tv.getText().toString());
        backPhotoReal.callOnClick();
        break;
      case  R.id.wy_snap_detail:
        showTabFragment(wyTitle.getText().toString());
        backPhotoReal.callOnClick();
        break;
      case  R.id.jt_snap_detail:
        showJtFG();
        break;
      case R.id.photo_snap_detail:
        showPhotoFG(false);
        break;
      case R.id.task_detail_video_ll:
        // Status "1" is treated as not yet submitted, so no video request may be sent.
        if (tuBanKeyValue.get("f_status").equals("1")) {
          ToastUtil.showMsg(mContext, "任务未提交，无法发送视频请求！");
        } else if (VideoDatabase.getInstance(mContext).isVideoRequestSent(taskInfo.f_bizid, tuBanKeyValue.get("f_id"))) {
          ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
        } else {
          sendVideo();
        }
        break;
      case R.id.snap_detail_iv_cloud:
        // An online preview has no local data to query against, so the tuban must be received and
        // downloaded first.
        if (mIsOnlinePreview) {
          ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
        } else {
          String shapeStr = "";
          // f_shape1 takes precedence over f_shape whenever it is non-empty.
          if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            shapeStr = tuBanKeyValue.get("f_shape1");
          } else {
            shapeStr = tuBanKeyValue.get("f_shape");
          }
          if (!TextUtils.isEmpty(shapeStr)) {
            // Without a stored request id a new cloud query is sent. Otherwise the earlier result
            // is loaded from the local database by that id.
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {

              sendNewCloudQuery(configTaskTuban);

            } else {
              CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
              cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
              if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)) {

                // Tags of finished (state 1) and failed (state 3) analyses
                List<String> tagList = new ArrayList<>();
                List<String> tag3List = new ArrayList<>();
                for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                  if (cs.state == 1) {
                    tagList.add(cs.tag);
                  } else if (cs.state == 3) {
                    tag3List.add(cs.tag);
                  }
                }

                // At least one analysis has finished. The map source and the arrow markers are
                // cleared before the result panel takes over.
                if (tagList.size() > 0) {
                  m_vdsPolygon.clear();
                  arrowMarkers.clear();
                  hiddenLayout();
                  // Tag families are tried in a fixed order: 重庆基础, 重庆高级, 基础查询, 专题, 高级查询, 时序查询.
                  // Only the first family with an exact tag match is shown. The inner loop then
                  // matches service tags by substring and does not check state, so every such
                  // service is loaded and passed to setData in list order.
                  if (tagList.contains("重庆基础")) {
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("重庆基础")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudResultMgr().showLayout();
                          // If the tuban has no f_tbmc field, bh is stored as "待确定". Otherwise bh
                          // takes that field's value, cast to String.
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          // bh is written back to the database before the result is displayed.
                          // Failures go into error and are not checked.
                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                          mUiMgr.getCloudResultMgr().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, null, false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          // After a failed load this break leaves only the service loop. Services
                          // already shown stay on screen.
                          break;
                        }
                      }
                    }
                  } else if(tagList.contains("重庆高级")){
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("重庆高级")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudMultiYearResultMgr().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                          // 重庆高级 results use the multi-year panel, and the root name is passed as
                          // the title.
                          mUiMgr.getCloudMultiYearResultMgr().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }

                      }
                    }
                  }else if (tagList.contains("基础查询")) {
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("基础查询")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudResultMgr().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                          mUiMgr.getCloudResultMgr().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, null, false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }
                      }
                    }
                  }else if (tagList.contains("专题")) {
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("专题")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudResultMgr().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                          mUiMgr.getCloudResultMgr().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, null, false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }
                      }
                    }
                  }else if (tagList.contains("高级查询")) {
                    // The label lets a multi-year match end the whole service loop. Without a
                    // match this service goes to the single-year panel and the loop continues.
                    serviceLoop:
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("高级查询")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudMultiYearResultMgr().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                          List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());

                          if(CollectionUtil.isNotEmpty(items)){
                            for (CloudQueryItem item:items) {
                              // Any query item whose display name contains "多年" sends this service
                              // to the multi-year panel instead of the single-year one.
                              if(item.getDisplayname().contains("多年")){
                                mUiMgr.getCloudMultiYearResultMgr().showLayout();
                                mUiMgr.getCloudMultiYearResultMgr().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                                break serviceLoop;
                              }
                            }
                          }
                          mUiMgr.getCloudResultMgr().showLayout();
                          mUiMgr.getCloudResultMgr().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }
                      }
                    }
                  }else if (tagList.contains("时序查询")) {
                    // This works the same as the 高级查询 branch. A "多年" item ends the loop on the
                    // multi-year panel, and any other service goes to the single-year panel.
                    serviceLoop:
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("时序查询")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;

                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudMultiYearResultMgr().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                          List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());

                          if(CollectionUtil.isNotEmpty(items)){
                            for (CloudQueryItem item:items) {
                              if(item.getDisplayname().contains("多年")){
                                mUiMgr.getCloudMultiYearResultMgr().showLayout();
                                mUiMgr.getCloudMultiYearResultMgr().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                                break serviceLoop;
                              }
                            }
                          }
                          mUiMgr.getCloudResultMgr().showLayout();
                          mUiMgr.getCloudResultMgr().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }
                      }
                    }
                  }
                }
                else {
                  // Nothing has finished yet. A new query is sent only when every service failed
                  // (state 3). For example, 3 failed out of 3 resends, while 2 failed out of 3
                  // reports that analysis is still running. An empty service list gives 0 == 0 and
                  // also resends.
                  if (tag3List.size() == cloudServiceRoot.getCloudServices().size()) {
                    sendNewCloudQuery(configTaskTuban);
                  } else {
                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                  }
                }
              }
            }
          } else {
            Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
          }

        }
        break;
      case R.id.dikuai_img:
        // Drawing a boundary needs an online login and a live network connection.
        if (!mApp.isOnlineLogin()){
          ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
          return ;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)){
          ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
          return ;
        }
        // Editing is allowed when the task has f_allownedit == 1 or the tuban's f_ismycreate is
        // "1".
        if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {
          Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
          return;
        }

        // With no existing shape the draw panel opens straight away. Otherwise the user must first
        // confirm replacing the current shape.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
          hiddenLayout();
          // isDrawShap is reset on both paths before the draw manager gets the task and tuban.
          isDrawShap = false;
          mUiMgr.getTubanDrawMgr().showLayout();
          mUiMgr.getTubanDrawMgr().setData(taskInfo,configTaskTuban, false,0);
        } else {
          final MessageDialog2 dialog = new MessageDialog2(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
          dialog.setButtonTexts("取消", "确认调整");
          dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 msg) {
              dialog.dismiss();
              hiddenLayout();
              isDrawShap = false;
              mUiMgr.getTubanDrawMgr().showLayout();
              mUiMgr.getTubanDrawMgr().setData(taskInfo,configTaskTuban, false,0);
            }

            @Override
            public void onNegative(MessageDialog2 msg) {
              dialog.dismiss();
            }
          });
          dialog.show();
          dialog.setSize(0.91, 0.24);
        }
        break;
    }
  }

  class GalleryDelReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
      boolean isAdd=intent.getBooleanExtra("isAdd",true);
      if (!isAdd){
        ArrayList<String> taskIds= intent.getStringArrayListExtra("taskIds");
      }

    }
  }

}
