package com.garralin.cloudquery_cqhxjs.dailytask;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.k;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private TaskPrj taskPrj;//当前打开的项目
    private AudioRecordButton audioRecordBt;
    private Gallery gallery;
    private StringBuffer error = new StringBuffer();
    private ProgressDialog mProgress;
    private ScrollLayout scrollLayout;
    private BaseWithAudioFragment situationFragment;
    private StringBuffer strErr = new StringBuffer();
    private Button bottomSaveShareBtn, bottomCancelShareBtn;//在我的分享页面的底部本别是保存和取消
    private String mShareId;
    private TextView tv_fz_sxxx, tv_fz_sdzp;
    private View dikuaiImg;
    private ImageView backSnapDetail;
    private LinearLayout photoSnapDetail, wySnapDetail, wjbsJbxxDetail,
            backPhotoReal, savePhotoReal, delPhotoReal, task_detail_video_ll;
    private ImageView snapDetailIvFocus, snapDetailIvLocate, snapDetailIvCloud, snapDetailIvNav, snapDetailIvArchive, ivSync;
    private TaskLzgdTb taskLzgdTb;
    private View view_fz_back, view_fz_del;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private View view_add_zd, view_draw_zd;
    private TaskLzgdTb showLzgdTb;
    private TaskJflzFw taskJflzFw;
    private TaskJflzFw showJflzFw;


    /**
     * Reacts only to delete broadcasts. A broadcast without "isAdd" counts as an add and is
     * ignored. The screen is flagged as deleted only when the removed ids include the open
     * gallery's id.
     */
    class TaskDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {//删除的广播
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null) {
                    if (gallery != null) {
                        if (gallery.getId() != null && taskIds.contains(gallery.getId())) {
                            mIsDeleted = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Every view field must already be bound before this runs, because each is dereferenced
     * without a null check.
     */
    private void bindClick() {
        //返回按钮
        backSnapDetail.setOnClickListener(this);
        //拍照按钮
        photoSnapDetail.setOnClickListener(this);
        //外业按钮
        wySnapDetail.setOnClickListener(this);
        //外业部署详情-基本信息
        wjbsJbxxDetail.setOnClickListener(this);

        view_fz_back.setOnClickListener(this);
        view_fz_del.setOnClickListener(this);

        tv_fz_sxxx.setOnClickListener(this);
        tv_fz_sdzp.setOnClickListener(this);

        dikuaiImg.setOnClickListener(this);

        //聚焦,定位,上传,导航,归档按钮

        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvArchive.setOnClickListener(this);

        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only business id "6" shows the sync tip and only "7" opens the Jflz sync dialog.
                // Every other id does nothing.
                if ("6".equals(taskPrj.getBizId())) {
                    showSyncTip(view);
                } else if ("7".equals(taskPrj.getBizId())) {
                    showJflzSyncDlg();
                }

            }
        });

        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        //拍摄实景>视频
        task_detail_video_ll.setOnClickListener(this);

        // 拍摄音频
        audioRecordBt.setMaxRecordTime(180);
        // Permission is requested once while binding, before the first press.
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //录音权限
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Permission is checked again on every press because it can change after
                        // the first check. The button's own flag is kept in step with the result.
                        Boolean b = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                        if (b) {
                            if (!audioRecordBt.isHasRecordPromission()) {
                                //如果用户赋予了录音权限
                                audioRecordBt.setHasRecordPromission(true);
                            }
                        } else {
                            if (audioRecordBt.isHasRecordPromission()) {
                                //设置用户没有给权限
                                audioRecordBt.setHasRecordPromission(false);
                            }
                            Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                            //去请求权限
                            checkAudioRecordPermission();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the record button still handles
                // the press itself.
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.AudioTouchListener() {
            @Override
            public void onTouchDown() {
                // The scroll layout is disabled while the record button is held, so a drag during
                // recording does not move the panel. It is enabled again on release.
                scrollLayout.setEnable(false);
            }

            @Override
            public void onTouchUp() {
                scrollLayout.setEnable(true);
            }
        });

        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnAudioFinishListener() {
            @Override
            public void onRecordFinished(float seconds, final String filePath) {
                //录制完成后,filePath就是音频的路径,然后可以吧音频信息存到数据库
                if (situationFragment != null) {
                    //显示Loading
                    if (mProgress == null) {
                        // The dialog is created on first use and reused afterwards. It cannot be
                        // dismissed by touching outside it.
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();

                    i.a(new k<Media>() {
                        @Override
                        public void a(io.reactivex.j<Media> emitter) {
                            // MediaPlayer.create gives null when the recorded file cannot be
                            // opened; that case reports the failure text instead of a Media. The
                            // player is used only to read the duration and is released at once.
                            MediaPlayer mediaplayer = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if (mediaplayer != null) {
                                int length = mediaplayer.getDuration();
                                mediaplayer.release();

                                // getDuration is in milliseconds and integer division truncates,
                                // so 2500 ms gives 2 and 999 ms gives 0, which is raised to 1.
                                // Every saved clip records at least one second.
                                length = length / 1000;
                                if (length == 0) {
                                    length = 1;
                                }
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(filePath);
                                media.setType(3);
                                media.setTime("" + System.currentTimeMillis());
                                media.setTimeLength(length);//时长，单位秒
                                media.setGalleryOrDailyTaskId(gallery.getId());

                                File f = new File(filePath);
                                StringBuffer serverPath = new StringBuffer();
                                serverPath.append("media").append("/").append(mApp.getUserID()).append("/").
                                        append(gallery.getId()).append("/").
                                        append(media.getTime()).append("/").append(3).append("/").append(f.getName());
                                media.setServerpath(serverPath.toString());
                                emitter.a(media);
                                emitter.a();
                            } else {
                                emitter.a(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).a(RxJavaUtil.<Media>transformerToMain())
                            .a(new f() {
                                public void onSuccess(Media value) {
                                    // The dialog is dismissed before the database save, so it is
                                    // closed even when saving fails.
                                    if (mProgress != null) {
                                        if (mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }

                                    // The third argument is true for every gallery type except
                                    // 908. Failure text is appended to the shared error buffer,
                                    // and the toast below shows that buffer.
                                    boolean b = GalleryDao.getInstance(mContext).saveMedia(value, gallery,
                                            gallery.getGalleryType() != 908, error);
                                    if (b) {
                                        //成功后加入到BaseWithAudioFragment中
                                        situationFragment.addAudio(value);
                                    } else {
                                        Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // This is the callback actually invoked. It casts the value to
                                // Media and forwards it to onSuccess.
                                @Override
                                public void accept(Object o) {
                                    onSuccess((Media) o);
                                }
                            }, new f() {
                                public void onError(Throwable e) {
                                    if (mProgress != null) {
                                        if (mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }

                                    Toast.makeText(mContext, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }

                                // This is the callback actually invoked. It casts the value to
                                // Throwable and forwards it to onError.
                                @Override
                                public void accept(Object o) {
                                    onError((Throwable) o);
                                }
                            });

                }
            }
        });
        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving a share uses the project's from id together with the current share id.
                saveShareTask(taskPrj.getFromId(), mShareId);
            }
        });
        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareTask(mShareId);
            }
        });

        view_add_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Business id "-7" creates a TaskLzgdTb and "7" creates a TaskJflzFw; any other id
                // does nothing. The new record is kept in the show field so the draw button can
                // reopen it.
                if ("-7".equals(taskPrj.getBizId())) {
                    taskLzgdTb = new TaskLzgdTb();
                    taskLzgdTb.setId(UUID.randomUUID().toString());
                    taskLzgdTb.setPrjid(taskPrj.getId());
                    // The plot number is the list size plus one, padded to four digits. With 3
                    // plots it becomes "0004"; a null list gives "0001".
                    taskLzgdTb.setTbbh(String.format(Locale.getDefault(), "%04d", lzgdTbList != null ? lzgdTbList.size() + 1 : 1));
                    taskLzgdTb.setBizid("-7");
                    taskLzgdTb.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskLzgdTb.setIsmain(false);
                    taskLzgdTb.setMyCreate(true);
                    taskLzgdTb.setJszt_syzt_sfyz(true);
                    taskLzgdTb.setSyzt_bccm(true);
                    taskLzgdTb.setJszt_sfbccm(true);
                    showLzgdTb = taskLzgdTb;
                    hiddenLayout();
                    mUiMgr.getTbEditMgr().showLayout();
                    mUiMgr.getTbEditMgr().setData(showLzgdTb, true, true, true);
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskJflzPrj) {
                        // Before the new range is created, the map is zoomed to the project's own
                        // shape so the user draws relative to it.
                        zoomToBound(MapUtil.getGeoPointList(((TaskJflzPrj) taskPrj).getShape()), 0.0F);
                    }
                    taskJflzFw = new TaskJflzFw();
                    taskJflzFw.setId(UUID.randomUUID().toString());
                    // The record number is a separate random UUID, not the same value as the id.
                    taskJflzFw.setSjbh(UUID.randomUUID().toString());
                    taskJflzFw.setPrjid(taskPrj.getId());
                    int projectCount = GalleryDao.getInstance(mContext.getApplicationContext()).countJflzFw(strErr);
                    // A count of -1 is treated as a failed query and falls back to "FW0001", while
                    // a count of 12 gives "FW0013". The count call takes no project id.
                    taskJflzFw.setTbbh("FW" + String.format(Locale.getDefault(), "%04d",projectCount != -1 ? (projectCount + 1) : 1));
                    taskJflzFw.setBizid("7");
                    taskJflzFw.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskJflzFw.setIsmain(false);
                    taskJflzFw.setMyCreate(true);
                    taskJflzFw.setJszt_sfbccm(1);
                    showJflzFw = taskJflzFw;
                    hiddenLayout();
                    mUiMgr.getTbEditMgr().showLayout();
                    mUiMgr.getTbEditMgr().setData(showJflzFw, true, true, true);
                }
            }
        });

        view_draw_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("-7".equals(taskPrj.getBizId())) {
                    if (showLzgdTb != null) {
                        //如果当前宗地没有图形,直接进入编辑界面
                        if (TextUtils.isEmpty(showLzgdTb.getShape()) && TextUtils.isEmpty(showLzgdTb.getShape1())) {
                            hiddenLayout();
                            mUiMgr.getTbEditMgr().showLayout();
                            mUiMgr.getTbEditMgr().setData(showLzgdTb, true, true, true);
                        } else {
                            final MessageDialog2 dialog = new MessageDialog2(mContext, null,
                                    "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                            dialog.setButtonTexts("取消", "确认调整");
                            dialog.setListener(new MessageDialog2.OnMessageListener() {
                                @Override
                                public void onPositive(MessageDialog2 messageDialog) {
                                    dialog.dismiss();
                                    hiddenLayout();
                                    mUiMgr.getTbEditMgr().showLayout();
                                    mUiMgr.getTbEditMgr().setData(showLzgdTb, true, true, true);
                                }

                                @Override
                                public void onNegative(MessageDialog2 messageDialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            dialog.setSize(0.91, 0.24);
                        }
                    } else {
                        // The show field is set only by the add button. Without it there is no
                        // plot to draw, so the user is told to leave and come back.
                        ToastUtil.showMsgInCenterLong(mContext, "请返回后再重新进入");
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (showJflzFw != null) {
                        //如果当前宗地没有图形,直接进入编辑界面
                        if (TextUtils.isEmpty(showJflzFw.getShape()) && TextUtils.isEmpty(showJflzFw.getShape1())) {
                            hiddenLayout();
                            mUiMgr.getTbEditMgr().showLayout();
                            mUiMgr.getTbEditMgr().setData(showJflzFw, true, true, true);
                        } else {
                            final MessageDialog2 dialog = new MessageDialog2(mContext, null,
                                    "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                            dialog.setButtonTexts("取消", "确认调整");
                            dialog.setListener(new MessageDialog2.OnMessageListener() {
                                @Override
                                public void onPositive(MessageDialog2 messageDialog) {
                                    dialog.dismiss();
                                    hiddenLayout();
                                    mUiMgr.getTbEditMgr().showLayout();
                                    mUiMgr.getTbEditMgr().setData(showJflzFw, true, true, true);
                                }

                                @Override
                                public void onNegative(MessageDialog2 messageDialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            dialog.setSize(0.91, 0.24);
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "请返回后再重新进入");
                    }
                }

            }
        });

    }

}
