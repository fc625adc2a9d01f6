/*
 * Plays a video in one of three modes chosen from the launching intent. In the first, a remote
 * path is downloaded into SurveyApp.TEMP_PATH on a background thread. In the second, a local path
 * is played directly. In the third, with no path, the current MissionMedia's encrypted video is
 * checked against its stored MD5 and decrypted into TEMP_PATH. In the path modes, a throttled Rx
 * interval refreshes the seek bar and time labels until playback completes. The buttons close the
 * screen, report a deletion, or copy the video to a save folder, and onDestroy removes temporary
 * copies.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.DencryptUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.Md5Util;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 播放视频
 */
public class VideoViewActivity extends Activity {
    /**
     * start() gives this code only to startActivityForResult and not as an extra, so it reads -1
     * here unless the caller added request_code.
     */
    private int requestCode;

    private Context context;
    private SurveyApp surveyApp;
    private SeekBar seekBar;
    private VideoView videoView;
    /**
     * Null or empty selects the MissionMedia mode. Otherwise this is a remote URL-like path when
     * isOnlinePreview is set, or a local file path.
     */
    private String path;
    private boolean isOnlinePreview; // 是否是在线预览
    private CompositeDisposable disposables;
    private Disposable subscription;

    private ImageView playButton;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private ImageView okButton;
    private ImageView saveButton;
    private ImageView deleteButton;
    private View operateLayout;
    private LinearLayout savePhotoLayout;
    private LinearLayout backPhotoLayout;
    private LinearLayout deletePhotoLayout;
    private LinearLayout bottomActionLayout;

    private ProgressDialog progressDialog;

    private MissionMedia missionMedia;
    /**
     * Set by the completion listener and cleared whenever play starts. While true, ticks stop
     * overwriting the seek bar, so it stays full after the video ends.
     */
    private volatile boolean completed;

    /**
     * Shared by the download, decrypt and copy helpers and not reset in this class, so a shown
     * message holds all the text gathered so far.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    private boolean deleteSuccess = false;

    /**
     * Turns milliseconds into mm:ss and pads both parts to two digits. Leftover milliseconds are
     * dropped, so 9,999 gives "00:09". Minutes are not folded into hours, so 3,725,000 ms is 3725
     * s, which is 62 min 5 s and gives "62:05".
     */
    private String formatTime(int time) {
        String formatTime = "";
        if (time == 0) {
            formatTime = "00:00";
        } else {
            int time_seconds = time / 1000;
            if (time_seconds < 60) {
                if (time_seconds < 10) {
                    formatTime = "00:0" + time_seconds;
                } else {
                    formatTime = "00:" + time_seconds;
                }
            } else {
                int time_minute = time_seconds / 60;
                int time_second = time_seconds % 60;
                if (time_minute < 60) {
                    if (time_minute < 10) {
                        if (time_second < 10) {
                            formatTime = "0" + time_minute + ":0" + time_second;
                        } else {
                            formatTime = "0" + time_minute + ":" + time_second;
                        }
                    } else {
                        if (time_second < 10) {
                            formatTime = time_minute + ":0" + time_second;
                        } else {
                            formatTime = time_minute + ":" + time_second;
                        }
                    }
                } else {
                    // From 60 minutes up, the minute count already has at least two digits, so
                    // only the seconds need padding.
                    formatTime = time_minute + (time_second < 10 ? ":0" : ":") + time_second;
                }
            }

        }
        return formatTime;
    }

    /**
     * Passes no extras, so onCreate finds no path and falls into the MissionMedia mode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent i = new Intent(activity, VideoViewActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) getApplication();
        disposables = new CompositeDisposable();

        // The path and is_online_preview extras pick the playback mode below.
        requestCode = getIntent().getIntExtra("request_code", -1);
        path = getIntent().getStringExtra("path");
        isOnlinePreview = getIntent().getBooleanExtra("is_online_preview", false);

        seekBar = findViewById(R.id.seeker);
        playButton = findViewById(R.id.action_bt);
        currentTimeView = findViewById(R.id.current_time);
        totalTimeView = findViewById(R.id.total_time);
        // Consuming every touch makes the seek bar display-only, so the user cannot drag to seek.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                return true;
            }
        });

        videoView = findViewById(R.id.activity_videoview_vv);
        operateLayout = findViewById(R.id.activity_videoview_operate);
        okButton = findViewById(R.id.activity_videoview_btn_ok);
        deleteButton = findViewById(R.id.activity_videoview_btn_del);
        saveButton = findViewById(R.id.activity_videoview_btn_save);

        bottomActionLayout = (LinearLayout)findViewById(R.id.bottom_action_layout);
        deletePhotoLayout = (LinearLayout)findViewById(R.id.del_photo_real);
        savePhotoLayout = (LinearLayout)findViewById(R.id.save_photo_real);
        backPhotoLayout = (LinearLayout)findViewById(R.id.back_photo_real);

        operateLayout.setVisibility(View.GONE);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.play_video_icon);
                    videoView.pause();
                } else {
                    playButton.setImageResource(R.drawable.pause_video_icon);
                    videoView.start();
                    // Clearing the flag lets the progress ticks resume after a replay that follows
                    // completion.
                    completed = false;
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
                // Fills the bar by hand, because ticks stop once completed is true and could leave
                // it short of the end.
                seekBar.setProgress(seekBar.getMax());
                playButton.setImageResource(R.drawable.play_video_icon);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("haha", "onPrepared: ");
            }
        });

        if(isOnlinePreview) {
            // In online preview with an empty path, nothing is loaded and the screen stays open
            // with no video.
            if(!TextUtils.isEmpty(path)) {
                operateLayout.setVisibility(View.GONE);
                bottomActionLayout.setVisibility(View.VISIBLE);
                // 禁用第二、三按钮
                deletePhotoLayout.setVisibility(View.GONE);
                savePhotoLayout.setVisibility(View.GONE);

                // Created once and reused, and dismissed in the UI callback whether or not the
                // download worked.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    Common.SetProgressDialog(progressDialog, ProgressDialog.STYLE_SPINNER);
                }
                progressDialog.show();

                // downloadFile returns its result synchronously, so it runs on a separate thread
                // and hands the outcome back with ThreadUtil.runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The name is the text after the last '/', or the whole path if there is
                        // none. For example, ".../v/clip.mp4" is stored as TEMP_PATH/clip.mp4.
                        // onDestroy rebuilds the same name to delete it.
                        String fileName = path.substring(path.lastIndexOf("/") + 1);

                        // 下载视频文件
                        boolean downloaded = surveyApp.getSurveyLogic().downloadFile(path, fileName, SurveyApp.TEMP_PATH, errorBuffer);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // A failed download closes the screen at once, and nothing is set
                                // up for playback.
                                if(!downloaded) {
                                    ToastUtil.showMsg(context, "视频获取失败，无法播放");
                                    finish();
                                    return;
                                } else {
                                    String videoPath = SurveyApp.TEMP_PATH + File.separator + fileName;
                                    videoView.setVideoPath(videoPath);
                                    // The interval fires every 10 ms, but throttleFirst lets at
                                    // most one tick through each 500 ms window, so the labels
                                    // refresh about twice a second.
                                    subscription = Observable.interval(10L,
                                            TimeUnit.MILLISECONDS)
                                            .throttleFirst(500L, TimeUnit.MILLISECONDS)
                                            .compose(RxJavaUtil.transformerToMain())
                                            .subscribe(new Consumer() {
                                                // Max is reset on every tick, so the bar follows the
                                                // duration once the player knows it rather than
                                                // keeping the value read at subscription time.
                                                public void onTick(Long number) {
                                                    if (!completed) {
                                                        seekBar.setMax(videoView.getDuration());
                                                        seekBar.setProgress(videoView.getCurrentPosition());
                                                        currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
                                                        totalTimeView.setText(formatTime(videoView.getDuration()));
                                                    }
                                                    Log.i("video", "vv.getDuration()-->" + videoView.getDuration());
                                                    Log.i("video", "vv.getCurrentPosition()-->" + videoView.getCurrentPosition());
                                                }

                                                @Override
                                                public void accept(Object o) {
                                                    onTick((Long) o);
                                                }
                                            });
                                    // Adding the subscription to disposables ties the ticker's
                                    // life to onDestroy.
                                    disposables.add(subscription);
                                    // Starting through the play button also sets the pause icon
                                    // and clears completed.
                                    playButton.callOnClick();
                                }
                            }
                        });
                    }
                }).start();

            }
        } else {
            if (path != null && !path.equals("")) {
                operateLayout.setVisibility(View.GONE);
                bottomActionLayout.setVisibility(View.VISIBLE);
                // Plays the caller's file in place, so onDestroy has no copy to delete in this
                // mode.
                videoView.setVideoPath(path);

                subscription = Observable.interval(10L,
                        TimeUnit.MILLISECONDS)
                        .throttleFirst(500L, TimeUnit.MILLISECONDS)
                        .compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer() {
                            public void onTick(Long number) {
                                if (!completed) {
                                    seekBar.setMax(videoView.getDuration());
                                    seekBar.setProgress(videoView.getCurrentPosition());
                                    currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
                                    totalTimeView.setText(formatTime(videoView.getDuration()));
                                }
                                Log.i("video", "vv.getDuration()-->" + videoView.getDuration());
                                Log.i("video", "vv.getCurrentPosition()-->" + videoView.getCurrentPosition());
                            }

                            @Override
                            public void accept(Object o) {
                                onTick((Long) o);
                            }
                        });
                disposables.add(subscription);
                playButton.callOnClick();
            } else {
                missionMedia = Common.getMissionMedia();
                // With no media, no stored path or no stored hash, nothing is loaded and the
                // activity stays open and empty.
                if (missionMedia != null && !TextUtils.isEmpty(missionMedia.videoPath) && missionMedia.videoFlag != null) {
                    // The file's MD5 must match the stored videoFlag bytes. On a mismatch, or when
                    // no hash can be read, the media's path, flag and dataMini are cleared so it
                    // is not used again, and the screen closes.
                    byte[] md5 = Md5Util.getFileMD5Byte(missionMedia.videoPath);
                    if (md5 == null || !Arrays.equals(md5, missionMedia.videoFlag)) {
                        missionMedia.dataMini = null;
                        missionMedia.videoPath = "";
                        missionMedia.videoFlag = null;
                        ToastUtil.showMsg(this, "视频文件已更改，无法使用！");
                        finish();
                        return;
                    }

                    // Decrypts into TEMP_PATH under the same file name, using the MD5 of
                    // Common.getKey() as the key. Playback then uses the decrypted copy, and
                    // onDestroy deletes it.
                    if (DencryptUtil.decryptFile(missionMedia.videoPath, SurveyApp.TEMP_PATH, FileUtil.getFileName(missionMedia.videoPath), PubDef.getMD5(Common.getKey()), errorBuffer)) {
                        operateLayout.setVisibility(View.VISIBLE);
                        bottomActionLayout.setVisibility(View.GONE);
                        videoView.setVideoPath(SurveyApp.TEMP_PATH + File.separator + FileUtil.getFileName(missionMedia.videoPath));
                        // This mode shows the operate buttons instead of the bottom bar and starts
                        // playback directly, with no ticker, so the seek bar and time labels are
                        // not updated.
                        videoView.start();

                    } else {
                        // A failed decryption clears the media the same way as a hash mismatch,
                        // and the message includes the collected error text.
                        missionMedia.dataMini = null;
                        missionMedia.videoPath = "";
                        missionMedia.videoFlag = null;
                        ToastUtil.showMsg(this, "读取视频文件失败: " + errorBuffer);
                        finish();
                    }
                }
            }
        }

        // The bottom-bar layouts forward to the operate-layout buttons, so both bars share one set
        // of handlers.
        deletePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButton.callOnClick();
            }
        });
        savePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.callOnClick();
            }
        });
        backPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButton.callOnClick();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 21 and below, the deletion is reported by a broadcast that carries isDel,
                // RESULT_OK and the request code for the receiver to match. Above 21, it is
                // returned through setResult with isDel true.
                if (Build.VERSION.SDK_INT <= 21) {
                    Intent m = new Intent();
                    m.setAction("com.leader.activity_for_result");
                    m.putExtra("isDel", true);
                    m.putExtra("result_code", RESULT_OK);
                    m.putExtra("request_code", requestCode);
                    sendBroadcast(m);

                    finish();
                } else if (Build.VERSION.SDK_INT <= 21) {
                    Intent m = new Intent();
                    m.setAction("com.leader.activity_for_result");
                    m.putExtra("isDel", true);
                    m.putExtra("result_code", RESULT_OK);
                    m.putExtra("request_code", requestCode);
                    sendBroadcast(m);

                    finish();
                } else {
                    Intent m = new Intent();

                    m.putExtra("isDel", true);

                    setResult(RESULT_OK, m);
                    finish();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Path mode copies the source file into SAVE_MEDIAS_PATH under its own name. It
                // refuses when the source is missing or a file with that name is already saved.
                if (path != null && !path.equals("")) {// 检测外部参数
                    File f = new File(path);
                    if (!f.exists()) {
                        // 目标文件不存在,不进行保存.
                        Toast.makeText(VideoViewActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // 创建保存文件夹
                        File of = new File(SurveyApp.SAVE_MEDIAS_PATH);
                        if (!of.exists()) {
                            // Creates the save folder, including any missing parents, before the
                            // copy needs it.
                            of.mkdirs();
                        }

                        // 检测文件需不需保存
                        File df = new File(SurveyApp.SAVE_MEDIAS_PATH, f.getName());
                        // Only the name is compared, so a different video with the same file name
                        // is also treated as already saved.
                        if (df.exists()) {
                            // 目标文件已存在,不用保存.
                            Toast.makeText(VideoViewActivity.this, "该视频已经保存过", Toast.LENGTH_SHORT).show();
                        } else {
                            // 保存源文件
                            boolean result = FileUtil.copyFile(f.getParent(), f.getName(), SurveyApp.SAVE_MEDIAS_PATH, f.getName(), null, errorBuffer);
                            if(result) {
                                ToastUtil.showMsg(VideoViewActivity.this, "保存成功！");
                                try {
                                    // 发送广播，通知相册更新
                                    Uri uri = Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH + File.separator + f.getName()));
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                    sendBroadcast(intent);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtil.showMsg(VideoViewActivity.this, "保存失败：" + errorBuffer);
                            }
                        }
                    }
                }else{
                    // MissionMedia mode saves the decrypted temporary copy, not the encrypted
                    // original.
                    if(missionMedia == null){
                        ToastUtil.showMsg(VideoViewActivity.this, "无法保存");
                    }else{
                        // Named after the current time in milliseconds, so repeated saves create
                        // new files instead of being refused.
                        String fileName = System.currentTimeMillis() + ".mp4";
                        File outF = new File(SurveyApp.TEMP_PATH, FileUtil.getFileName(missionMedia.videoPath));
                        // A local buffer, so the failure message holds only this copy's errors.
                        StringBuffer errorMsg = new StringBuffer();
                        // If the decrypted copy is already gone, the copy is skipped and the save
                        // is reported as failed.
                        if(outF.exists() && FileUtil.copyFile(SurveyApp.TEMP_PATH, FileUtil.getFileName(missionMedia.videoPath), SurveyApp.SAVE_PIC_PATH, fileName, null, errorMsg)) {
                            ToastUtil.showMsg(VideoViewActivity.this, "保存至" + SurveyApp.SAVE_PIC_PATH + File.separator + fileName);
                        } else {
                            ToastUtil.showMsg(VideoViewActivity.this, "保存失败：" + errorMsg);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the decrypted copy only when the intent carried no path extra at all.
        if(path == null && missionMedia != null) {
            FileUtil.deleteFile(SurveyApp.TEMP_PATH + File.separator + FileUtil.getFileName(missionMedia.videoPath));
        }
        // Removes the downloaded copy in online preview mode, using the same last-'/' naming as
        // the download.
        if(!TextUtils.isEmpty(path) && isOnlinePreview) {
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            String videoPath = SurveyApp.TEMP_PATH + File.separator + fileName;
            File videoFile = new File(videoPath);
            if(videoFile.exists()) {
                videoFile.delete();
            }
        }

        // Stops the progress ticker so it no longer touches views after the activity is gone.
        if(disposables != null) {
            disposables.dispose();
        }

        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 reports a deletion outcome. Success on API 21 and below is broadcast with
            // the request code; above 21 it shows a toast and sets RESULT_OK. Failure shows the
            // collected error text. Every path then finishes the activity.
            if (msg.what == 1) {
                if (deleteSuccess) {
                    if (Build.VERSION.SDK_INT <= 21) {
                        Intent m = new Intent();
                        m.setAction("com.leader.activity_for_result");
                        m.putExtra("result_code", RESULT_OK);
                        m.putExtra("request_code", requestCode);
                        sendBroadcast(m);

                        finish();
                    } else {
                        ToastUtil.showMsg(VideoViewActivity.this, "删除成功！");
                        Intent m = new Intent();

                        setResult(RESULT_OK, m);
                    }
                } else {
                    ToastUtil.showMsg(VideoViewActivity.this, "删除失败！----" + errorBuffer);
                }
                finish();
            }
        }
    };

}
