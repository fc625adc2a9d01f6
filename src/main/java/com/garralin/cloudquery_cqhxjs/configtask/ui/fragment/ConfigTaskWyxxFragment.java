/*
 * Shows an editing page for one record: its out-of-field values, an optional handwritten signature
 * and a list of voice clips for that record. onCreateView registers the signature broadcast
 * receiver, finds the views, builds both RecyclerView adapters and then loads data from the
 * record's task fields and from the local media table. Edited text lives in the adapter's contents
 * map until save copies it back into the matching TaskField values, converted by field type. The
 * isChange flag, set by signature, audio add and audio delete, and the checkChange methods let the
 * host tell whether anything differs from the loaded state. Audio playback is handled per row,
 * downloading a clip first when it has no local file.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外业信息录入
 */
@Deprecated
public class ConfigTaskWyxxFragment extends BaseWithAudioFragment {
    /**
     * Field names looked up among the record's task fields; their values are cached in
     * fieldKeyValue under these same keys.
     */
    private static final String F_ID = "f_id";
    private static final String F_SIGN = "f_sign";
    /**
     * Broadcast action this fragment listens for; SignResultReceiver reads the signature from the
     * intent's "sign" string extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private ViewGroup rootView;
    private RecyclerView outworkeditRecycler;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
    /**
     * Shared message buffer passed to the data manager, download and DAO calls; its text becomes
     * the IOException message when a download fails.
     */
    private StringBuffer error = new StringBuffer();
    private RelativeLayout signP;
    private RelativeLayout signView;
    private TextView signName;
    private ImageView signImg;
    private ImageView signIcon;
    private SignResultReceiver signResultReciver;
    private RecyclerView audioRecordRecycler;
    /**
     * The same list instance is handed to audioAdapter, so changes here show after
     * notifyDataSetChanged without calling setItems again.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private CommonAdapter<Media> audioAdapter;
    /**
     * Holds the drawable of the last row whose animation was started in convert; every stop path
     * resets it to frame 0 before stopping.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Together with playMedia this marks which clip is playing, so a second tap on the same row
     * stops it instead of restarting.
     */
    private boolean isPlay;
    public static final int MaxAudioTime = 180;
    /**
     * Set by a new signature, an added clip or a deleted clip; checkChange returns true at once
     * when it is set, and initDatas clears it on reload.
     */
    private boolean isChange;
    private Media playMedia;
    private ConfigTaskDataManager dataManager;
    private boolean mIsOnlinePreview;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * Snapshot of each field with f_isoutwork == 1 and its value, taken in the constructor and
     * again in initDatas(tuban).
     */
    private Map<TaskField, Object> orginValues = new HashMap<TaskField, Object>();
    /**
     * Holds the f_id and f_sign values; f_id keys the media rows and names the download folder,
     * f_sign holds the signature as Base64 text.
     */
    private Map<String, String> fieldKeyValue = new HashMap<String, String>();

    public ConfigTaskWyxxFragment() {

    }

    /**
     * Snapshots the out-of-field values, caches the id and sign values and opens the data manager
     * on the record's table. tuban must be non-null and its f_id and f_sign values must be String
     * or null, or the casts below throw.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskWyxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_ID)) {
                fieldKeyValue.put(F_ID, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SIGN)) {
                fieldKeyValue.put(F_SIGN, (String) taskField.getValue());
            }
        }
        mIsOnlinePreview = isOnlinePreview;
        // The database file is CONFIG_TASK_PATH/<f_tablename>.db; for a table named t1 that is
        // CONFIG_TASK_PATH/t1.db.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
    }

    /**
     * Returns the pixel width of a clip bubble. Because space is screen width minus 150dp, (screen
     * width - space) is just dip2px(150), so the screen width cancels and the width is dip2px(150)
     * * seconds / 180 + dip2px(50). With dip2px(150) = 300 and dip2px(50) = 100, a 60 s clip gives
     * 300 * 60 / 180 + 100 = 200 px. Anything 180 s or longer is capped at 400 px.
     */
    private int getAudioLenght(long timeLenght) {
        int mScreenDensity = DensityUtil.getScreenWidth(getActivity());
        int space = mScreenDensity - DensityUtil.dip2px(getActivity(), 150f);
        long maxTime = 180;
        if (timeLenght > maxTime) {
            timeLenght = maxTime;
        }
        double param = (double) (mScreenDensity - space) / maxTime;
        int length = (int) (param * timeLenght);
        return length + DensityUtil.dip2px(getActivity(), 50f);
    }

    /**
     * Needs initView and initRecycler to have run, because signP and configTaskWyxxAdapter are
     * used here without null checks.
     */
    private void initDatas() {
        if (tuban != null) {
            // A reload sets a new baseline, so earlier change marks are dropped.
            isChange = false;
            //签字手写板
            if (taskInfo.f_needsign == 1) {
                signP.setVisibility(View.VISIBLE);
                // The stored signature is Base64 text and is decoded into image bytes before being
                // drawn; an empty or null value leaves the image as it is.
                if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals("")) {
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_SIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_SIGN)).length));
                }
            } else {
                signP.setVisibility(View.GONE);
            }
            //多语音
            audioMedias.clear();
            // In online preview no local media rows are read, so the clip list stays empty unless
            // addAudio adds to it.
            if (!mIsOnlinePreview) {
                // Selects media rows of type 3 for this record's f_id, ordered by f_time so the
                // oldest clip comes first.
                String[] params = new String[]{fieldKeyValue.get(F_ID), String.valueOf(3)};
                List<Media> audios = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", params, " order by f_time asc", null, error);
                audioMedias.addAll(audios);
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }

            //外业信息editText
            List<TaskField> outWorkField = new ArrayList<TaskField>();
            // Uses the same f_isoutwork == 1 filter as orginValues, so the edit list and the
            // snapshot cover the same fields.
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_isoutwork == 1) {
                    outWorkField.add(taskField);
                }
            }
            configTaskWyxxAdapter.setDatas(outWorkField);
        }
    }


    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        // Binds one clip row: sets the bubble size and duration, restarts its animation if it is
        // marked started, and wires tap-to-play and long-press-to-delete.
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(final ViewHolder holder, final Media audio, int position) {
                final LinearLayout layout = (LinearLayout) holder.getView(R.id.time_length);
                // Long-press deletes a clip, so it is turned off in online preview.
                if (mIsOnlinePreview) {
                    layout.setLongClickable(false);
                } else {
                    layout.setLongClickable(true);
                }
                ImageView audioImg = (ImageView) holder.getView(R.id.audio_img);
                TextView audioTime = (TextView) holder.getView(R.id.time_tv);
                if (audio != null) {
                    // The width comes from getAudioLenght, the height is fixed at 35dp, and a 10dp
                    // left margin is added.
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(getAudioLenght(audio.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    l.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    layout.setLayoutParams(l);
                    audioTime.setText(audio.getTimeLength() + "″");
                }

                // Rows are rebound after every play state change, so the row marked started picks
                // up its animation here, and its drawable becomes the one the stop paths reset.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the clip that is already playing stops playback, resets its
                        // animation and clears the playing state.
                        if (isPlay && playMedia != null && playMedia == audio) {
                            audio.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                        } else {
                            // Any other tap stops the previous animation and player, marks only
                            // this clip as started and rebinds, so exactly one row animates.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media m : audioMedias) {
                                if (m == audio) {
                                    m.setStart(true);
                                } else {
                                    m.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = audio;

                            // Preview streams from the download URL; otherwise the local file is
                            // played when it exists.
                            final String path = mIsOnlinePreview ? audio.getDownloadUrl() : audio.getLocalPath();
                            // Outside preview, a clip with no local path is downloaded first and
                            // then played from the new file.
                            if (mIsOnlinePreview || (audio.getLocalPath() != null && !audio.getLocalPath().equals(""))) {
                                AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        audio.setStart(false);
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay = false;
                                        }
                                    }
                                });
                            } else {
                                String url = audio.getDownloadUrl();
                                // 本地无文件时先下载再播放
                                Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws IOException {
                                        // Saves to CONFIG_TASK_PATH/<f_id>/<media id>.mp3,
                                        // creating the folder and an empty file before the
                                        // download writes into it.
                                        File file = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        File audioFile = new File(file.getAbsolutePath(), audio.getId() + ".mp3");
                                        audioFile.createNewFile();
                                        // Uses the server path when set, else the download URL; if
                                        // getObsUrl returns empty, that name itself is used as the
                                        // download address.
                                        String serverName = TextUtils.isEmpty(audio.getServerpath())?audio.getDownloadUrl():audio.getServerpath();
                                        String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(serverName, error);
                                        if(TextUtils.isEmpty(obsUrl)) {
                                            obsUrl = serverName;
                                        }
                                        boolean flag = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(audioFile, error, obsUrl);
                                        // A failed download becomes an exception, so it reaches
                                        // the error consumer below rather than the success
                                        // consumer.
                                        if (!flag) {
                                            throw new IOException(error.toString());
                                        }
                                        return audioFile;
                                    }
                                }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>(){
                                    @Override
                                    public void accept(File file) {
                                        // The new path is kept in memory and in the gallery table,
                                        // so the next tap plays the local file without downloading
                                        // again.
                                        audio.setLocalPath(file.getAbsolutePath());
                                        boolean updateFlag = GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(audio.getId(), file.getAbsolutePath(), error);
                                        if (!updateFlag) {
                                            // A failed table update only shows a message; the clip
                                            // still plays from the downloaded file.
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }
                                        AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                audio.setStart(false);
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                    isPlay = false;
                                                }
                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>(){
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // On failure the message is shown and the row goes back to
                                        // idle: animation reset, not started, not playing, then
                                        // rebound.
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        audio.setStart(false);
                                        isPlay = false;
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                });

                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Deletion needs confirmation; only the positive choice removes anything.
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                dialog.dismiss();
                                String[] params = new String[]{audio.getId(), fieldKeyValue.get(F_ID)};
                                // Removes the media row matching both the clip id and this
                                // record's f_id, then drops the clip from the list and marks the
                                // record changed.
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", params);
                                audioMedias.remove(audio);
                                isChange = true;
                                if (audioAdapter != null) {
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNegative(MessageDialog2 dialog) {
                                dialog.dismiss();
                            }
                        });
                        // Returning true consumes the long press, so the tap listener does not
                        // also start playback.
                        return true;
                    }
                });
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);

        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Draws a 1dp divider in the divider colour between edit rows.
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter();
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
    }

    private void initView() {
        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        // Opens the signing screen; its result comes back through the ACTIVITY_SIGN_ACTIION
        // broadcast, not through an activity result.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至签字界面
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        //外业
        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // Infers the soft keyboard from layout: the gap between the root view height and the
        // bottom of the visible frame must exceed a third of that height. With a height of 1920
        // and r.bottom at 1000 the gap is 920 > 640, so it reports shown; a 144-pixel bar gives
        // false.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDiffrent = screenHeight - r.bottom;
                int maxKeyBoardHeight = screenHeight / 3;
                boolean isKeyboardActive = heightDiffrent > maxKeyBoardHeight;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isKeyboardActive);
                }
            }
        });
    }

    /**
     * Writes the received signature into the first f_sign field and the cache, marks the record
     * changed and draws the decoded image when the view exists.
     */
    class SignResultReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Without tuban there is no field to store the signature in, so the broadcast is
            // ignored.
            if (intent != null && tuban != null) {
                String sign = intent.getStringExtra("sign");
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_SIGN)) {
                        taskField.setValue(sign);
                        fieldKeyValue.put(F_SIGN, sign);
                        isChange = true;
                        break;
                    }
                }
                if (signImg != null) {
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                }
            }
        }
    }

    /**
     * Listens for ACTIVITY_SIGN_ACTIION broadcasts; the receiver is kept in a field so
     * onDestroyView can unregister it.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }

    /**
     * Shows a two-button confirmation dialog with 否 and 是 labels and passes the caller's listener
     * for the user's choice.
     */
    private void showComfrimDlg(String msg, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dlg = new MessageDialog2(getActivity(), null, msg, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }

    /**
     * Replaces the record and re-snapshots its out-of-field values before reloading. fieldKeyValue
     * is not rebuilt here, so the f_id and f_sign values used by initDatas stay those cached
     * earlier.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        orginValues.clear();
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
        }
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be found before the adapters are built, and both must exist
        // before initDatas fills them.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_task, container, false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the signature receiver with the view, since its handler draws into signImg.
        super.onDestroyView();
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Reports a change when isChange is set, or when any edited text differs from its field's
     * value as a string. Fields are matched by f_fieldname; an Integer 5 equals the text "5", but
     * "05" counts as a change.
     */
    @Override
    public boolean checkChange() {
        if (isChange) {
            return isChange;
        }
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals(key)) {
                        // When the stored value is null, the comparison is equals(null), which is
                        // false, so any entry for such a field counts as changed.
                        if (!contents.get(key).equals(taskField.getValue() == null ? taskField.getValue() : taskField.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * Same text comparison as checkChange but ignores isChange, so signature and clip changes
     * alone return false.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals(key)) {
                        if (!contents.get(key).equals(taskField.getValue() == null ? taskField.getValue() : taskField.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean save(Gallery gallery) {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        switch (taskField.f_fieldtype){
                            case "varchar":
                            case "text":
                                taskField.setValue(contents.get(key));
                                break;
                            case "int4":
                            case "int":
                                // Integer columns go through StringUtil.getInt with 0 as the
                                // default, and decimal columns through getDouble with 0.0.
                                taskField.setValue(StringUtil.getInt(contents.get(key),0) );
                                break;
                            case "decimal":
                            case "double":
                                taskField.setValue(StringUtil.getDouble(contents.get(key),0.0));
                                break;
                            default:
                                // Unknown column types keep the raw text, the same as varchar and
                                // text.
                                taskField.setValue(contents.get(key));
                                break;
                        }
                        // Stops at the first field with that name, so a duplicate name updates
                        // only the first one.
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // The layout listener in initView reports keyboard show and hide to this listener when it
        // is set.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
    }


    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media audio : audioMedias) {
                audio.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

}
