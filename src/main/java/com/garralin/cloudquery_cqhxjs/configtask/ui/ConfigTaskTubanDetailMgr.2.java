package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton.AudioTouchListener;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton.OnAudioFinishListener;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;
import com.sobot.chat.api.apiUtils.SobotApp;

import io.reactivex.functions.Consumer;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements OnClickListener,
    BaseFragment.OnKeyBoardLister {

  /** 滚动布局 **/
  private ScrollLayout scrollLayout;
  private ImageView backSnapDetail;
  private LinearLayout photoSnapDetail;
  private View tab2TitleView;
  private LinearLayout wySnapDetail;
  private LinearLayout wjbsJbxxDetail;
  private View dikuaiImg;
  /** 绘图 **/
  private View view_draw;
  /** 定位 **/
  private ImageView snapDetailIvLocate;
  /** 聚焦 */
  private ImageView snapDetailIvFocus;
  /** 云查询 **/
  private ImageView snapDetailIvCloud;
  /**
   * 导航
   */
  private ImageView snapDetailIvNav;
  /**
   * 数据同步
   */
  private ImageView ivSync;
  /**
   * 语音录制
   */
  private AudioRecordButton audioRecordBt;
  private LinearLayout delPhotoReal;
  private LinearLayout savePhotoReal;
  private LinearLayout changePhotoReal;
  private LinearLayout backPhotoReal;
  private LinearLayout task_detail_video_ll;

  private BaseWithAudioFragment situationFragment;
  private Map<String, String> tuBanKeyValue = new HashMap<>();
  private DataExportDialog uploadDialog;

  /**
   * 分享任务对应的id
   */
  private String mShareId;

  private Button bottomSaveShareBtn;
  private Button bottomCancelShareBtn;
  private String mChatMsgId;
  private ProgressDialog mProgressDialog;
  private ProgressDialog mProgress;
  private FragmentManager supportFragmentManager;

  /**
   * 当前的任务
   */
  private ConfigTaskInfo taskInfo;
  /**
   * 当前任务的图斑
   */
  private ConfigTaskTuban configTaskTuban;

  /**
   * 任务数据库
   */
  private ConfigTaskDataManager dataManager;

  private LinearLayout task_2_task;


  private StringBuffer error = new StringBuffer();
  private StringBuffer strErr = new StringBuffer();

  public ConfigTaskTubanDetailMgr(Context context, ViewGroup parentViewGroup,
      ManagerHub uiMgr) {
    super(context, parentViewGroup, uiMgr);
    // The context must be a MainActivity; any other Activity fails on these casts.
    supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    m_proj = ((MainActivity) context).getBaseProjection2();
    getGps();
  }

  private Projection m_proj;

  /**
   * 任务变更广播
   */
  class TaskAddReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      boolean isAdd = intent.getBooleanExtra("isAdd", true);
      if (!isAdd) {
        ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");
      }

    }
  }
  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Code 111 means the upload succeeded. The local record is then marked uploaded, and its
      // f_id is used as the key for every update below.
      if (msg.what == 111) {//上传任务完成
        List<TaskField> tfs = configTaskTuban.getTaskFields();
        // Counts how many of the three fields f_status, f_id and f_changeshape have been matched,
        // so the scan stops as soon as all three are seen. A repeated field name also counts
        // towards the three.
        int i = 0;
        String f_id = null;
        for (TaskField tf : tfs) {
          if (tf.f_fieldname.equals("f_status")) {
            tf.setValue(4);
            i++;
          } else if (tf.f_fieldname.equals("f_id")) {
            f_id = (String) tf.getValue();
            i++;
          } else if (tf.f_fieldname.equals("f_changeshape")) {
            tf.setValue(0);
            i++;
          }
          if (i == 3) {
            break;
          }
        }
        // With no f_id there is no key for the local update, so this is reported as a failed
        // upload and nothing is written.
        if (f_id == null) {
          uploadDialog.dismiss();
          Toast.makeText(SobotApp.getApplicationContext(), "上传失败" + strErr.toString(),
              Toast.LENGTH_SHORT).show();
          return;
        }
        // Only for "dcwy" tasks: the code returned for the entry whose id equals f_id, if that
        // code is non-empty, is stored in f_tbbh before the record is saved. Only the first such
        // entry is used.
        if ("dcwy".equals(taskInfo.f_remark)) {//读取返回物业的图斑编号
          List<XfjbBackEntitiy> returnTubanBm = ConfigTaskUploadManager.getInstance(
              mContext.getApplicationContext()).getXfjbBackEntitiys();
          if (CollectionUtil.isNotEmpty(returnTubanBm)) {
            for (XfjbBackEntitiy returnTbbh : returnTubanBm) {
              if (f_id.equals(returnTbbh.getId()) && !TextUtils.isEmpty(returnTbbh.getCode())) {
                for (TaskField tf : tfs) {
                  if ("f_tbbh".equals(tf.f_fieldname)) {
                    tf.setValue(returnTbbh.getCode());//将返回的图斑编号保存到本地
                    break;
                  }
                }
                break;
              }
            }
          }
        }
        // If this update fails, the upload is reported as failed and the media statuses below are
        // left as they were.
        boolean result = dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{f_id});
        if (!result) {
          uploadDialog.dismiss();
          Toast.makeText(SobotApp.getApplicationContext(), "上传失败" + strErr.toString(),
              Toast.LENGTH_SHORT).show();
          return;
        }
        // Marks the media of media types 1, 2 and 3 that belong to this record. A failure here
        // only shows a warning; the upload still counts as successful.
        result = dataManager.updateMediaStatus(true,
            " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )",
            new String[]{f_id, String.valueOf(1), String.valueOf(2),
                String.valueOf(3)});
        if (!result) {
          ToastUtil.showMsg(mContext, "更新媒体信息错误!");
        }
        uploadDialog.dismiss();
        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
        //发送广播
        Intent intent = new Intent("task.uploaded");
        intent.putExtra("bizid", taskInfo.f_bizid);
        mContext.sendBroadcast(intent);
        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
        viewBack();
      } else if (msg.what == 112) {//上传任务失败
        // For code 112, msg.obj must hold a String message.
        String retError = (String) msg.obj;
        uploadDialog.dismiss();
        Toast.makeText(mContext, "上传失败：" + retError, Toast.LENGTH_SHORT).show();
      } else if (msg.what == 113) {
        // For code 113, arg1 and arg2 are passed to the dialog's progress display.
        uploadDialog.updateProgress(msg.arg1, msg.arg2);
      }
    }
  };
  private StringBuffer strCloudAreaCode = new StringBuffer();
  /**
   * 云查询坐落
   */
  private StringBuffer strLocationName = new StringBuffer();
  private StringBuffer returnId = new StringBuffer();

  /**
   *
   * 绑定所有的点击事件
   */
  private void bindClick() {
    //关闭当前详细视图
    backSnapDetail.setOnClickListener(this);
    photoSnapDetail.setOnClickListener(this);
    tab2TitleView.setOnClickListener(this);
    wySnapDetail.setOnClickListener(this);
    wjbsJbxxDetail.setOnClickListener(this);
    dikuaiImg.setOnClickListener(this);
    view_draw.setOnClickListener(this);
    snapDetailIvFocus.setOnClickListener(this);
    snapDetailIvLocate.setOnClickListener(this);
    snapDetailIvCloud.setOnClickListener(this);
    snapDetailIvNav.setOnClickListener(this);

    ivSync.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        // Hides the soft keyboard and clears focus from an EditText before the sync tip is shown.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (((Activity) mContext).getCurrentFocus() != null) {
          if (((Activity) mContext).getCurrentFocus() instanceof EditText) {
            ((Activity) mContext).getCurrentFocus().clearFocus();
          }
        }
        showSyncTip(v);
      }
    });

    delPhotoReal.setOnClickListener(this);
    savePhotoReal.setOnClickListener(this);
    changePhotoReal.setOnClickListener(this);
    backPhotoReal.setOnClickListener(this);
    task_detail_video_ll.setOnClickListener(this);

    audioRecordBt.setMaxRecordTime(180);
    checkAudioRecordPermission();//判断权限
    // The permission is checked again on every touch, because it can change while this view is
    // open. Returning false leaves the event to the button's own handling.
    audioRecordBt.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Boolean bl = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (bl) {
          if (!audioRecordBt.getHasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(true);
          }
        } else {
          if (audioRecordBt.getHasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(false);
          }
          Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
          checkAudioRecordPermission();//判断权限
        }
        return false;
      }
    });

    audioRecordBt.setOnAudioTouchListener(new AudioTouchListener() {
      @Override
      public void onTouchDown() {
        // Scrolling is turned off while the record button is held, so dragging on it is not taken
        // as a scroll. It is turned back on when the touch is released.
        scrollLayout.setEnable(false);
      }

      @Override
      public void onTouchUp() {
        scrollLayout.setEnable(true);
      }
    });

    audioRecordBt.setAudioFinishRecorderListener(new OnAudioFinishListener() {
      @Override
      public void onRecordFinished(float seconds, final String path) {
        // A recording is dropped when there is no situationFragment to show it.
        if (situationFragment != null) {
          // 添加语音

          if (mProgress == null) {
            // The dialog is created once and reused for later recordings.
            mProgress = new ProgressDialog(mContext);
            mProgress.setCanceledOnTouchOutside(false);
          }
          mProgress.setMessage("loading...");
          mProgress.show();
          i.a(new k<Media>() {
            @Override
            public void a(j<Media> emitter) {
              // MediaPlayer.create returns null when the file cannot be opened. That case is
              // reported through the error consumer.
              MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(path));
              if (mp != null) {
                int duration = mp.getDuration();
                // The player is used only to read the duration, so it is released at once.
                mp.release();
                // Milliseconds are rounded down to whole seconds, with a floor of 1. For example,
                // 2500 ms gives 2 and 800 ms gives 1.
                int D = duration / 1000;
                int timeLength = D == 0 ? 1 : D;
                // 创建多媒体对象
                Media media = new Media();
                media.setId(UUID.randomUUID().toString());
                media.setLocalPath(path);
                media.setType(3);
                // This timestamp is used both as the media time and in the server path, so the two
                // always match.
                media.setTime(System.currentTimeMillis() + "");
                media.setTimeLength(timeLength);
                media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                File oFile = new File(path);
                media.setServerpath("media/" + mApp.getUserID() + "/" + tuBanKeyValue.get("f_id")
                    + "/" + media.getTime() + "/3/" + oFile.getName());
                emitter.a(media);
                emitter.a();
              } else {
                emitter.a(new Throwable("录音文件获取失败！"));
              }
            }
          }).a(RxJavaUtil.transformerToMain()).a(new Consumer<Media>() {
            @Override
            public void accept(Media media) {
              if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
              }
              // The media row is inserted only after the dialog is closed. The clip is added to
              // the fragment only if the insert succeeds.
              boolean result = dataManager.insertMedia(media, error);
              if (!result) {
                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT)
                    .show();
              } else {
                situationFragment.addAudio(media);
              }
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
              if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
              }
              Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT)
                  .show();
            }
          });
        }
      }

    });
    //保存分享到图库事件
    bottomSaveShareBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        saveShareTask(mShareId);
      }
    });
    //取消分享到图库事件
    bottomCancelShareBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelMyShareTask(mShareId);
      }
    });
    task_2_task.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // This layout is hidden before the gallery opens with the current task and tuban.
        hiddenLayout();
        mUiMgr.getTubanGalleryMgr().showLayout(taskInfo,configTaskTuban);
      }
    });
  }

  /**
   * 取消分享图斑到服务器上
   *
   * @param idInServer
   */
  private void cancelMyShareTask(final String idInServer) {
    // An empty share id stops here with a message, and no request is sent.
    if (TextUtils.isEmpty(idInServer)) {
      ToastUtil.showMsg(mContext, "任务分享id为空");
    } else {
      if (mProgressDialog == null) {
        mProgressDialog = new ProgressDialog(mContext);
        // The dialog is created and configured once, then reused on later calls.
        Common.SetProgressDialog(mProgressDialog, 0);
      }
      mProgressDialog.setMessage("数据获取中...");
      mProgressDialog.show();

      i.a(new k<String>() {

        @Override
        public void a(j<String> emitter) {
          if (mApp.getSurveyLogic().cancelMyShareTask(idInServer, error)) {
            emitter.a("取消成功！");
          } else {
            emitter.a(new Throwable(error.toString()));
          }
        }
      }).a(RxJavaUtil.transformerToMain()).a(new Consumer<String>() {
        @Override
        public void accept(String s) {
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
          }
          // The chat message state is updated only after the server confirms the cancel.
          afterCancelShareGallery(mChatMsgId);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
          }
          Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  /**
   * 更新分享消息的是否保存图库的状态
   */
  private void afterCancelShareGallery(String chatMsgId) {
    // The button is disabled before the local update, so it stays disabled even if that update
    // fails.
    bottomCancelShareBtn.setEnabled(false);
    boolean res = ChatDbManager.getInstance(mContext)
        .updateMessageIsSaveShareByID(2, null, chatMsgId, error);
    if (res) {
      //发送广播
      Intent intent = new Intent("share.oper");
      intent.putExtra("msgId", chatMsgId);
      intent.putExtra("shareoper", 2);
      mContext.sendBroadcast(intent);
    } else {
      ToastUtil.showMsg(mContext, "消息取消失败：" + error);
    }
  }

  /**
   * 更新分享消息的是否保存图库的状态
   */
  private void afterSaveGallery(String chatMsgId, String fid) {
    // The button is disabled before the local update, so it stays disabled even if that update
    // fails.
    bottomSaveShareBtn.setEnabled(false);
    boolean res = ChatDbManager.getInstance(mContext)
        .updateMessageIsSaveShareByID(1, fid, chatMsgId, error);
    if (res) {
      //发送广播
      Intent intent = new Intent("share.oper");
      intent.putExtra("msgId", chatMsgId);
      intent.putExtra("shareoper", 1);
      mContext.sendBroadcast(intent);
    } else {
      ToastUtil.showMsg(mContext, "消息保存失败：" + error);
    }
  }
}
