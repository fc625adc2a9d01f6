/*
 * Shows and edits one record's field-work values: an editable field list, a signature image,
 * recorded audio clips and two measurement-info dialogs. The record's values live in the TaskField
 * list of the ConfigTaskTuban given to the constructor; edits are written back either into those
 * fields (save, dialogs, signature broadcast) or straight to the task database through
 * dataManager. onCreateView must run registReciver, initView, initRecycler and then initDatas in
 * that order, because each step uses views or adapters made by the one before. isChange records
 * audio and signature edits so that checkChange can report them even when the field list itself is
 * unchanged.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ZSAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.MediaMeta;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ZSType;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ZSUploadBean;
import com.garralin.cloudquery_cqhxjs.popup.MediaMetaDialog;
import com.garralin.cloudquery_cqhxjs.popup.ZjdMeasureDialog;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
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

@Deprecated
public class ConfigZjdWy2Fragment extends BaseWithAudioFragment implements View.OnClickListener {


    /**
     * Field names looked up in the record's TaskField list: F_ID gives the row key used in every
     * database call, F_SIGN holds a Base64 signature, F_ZDKZXX and F_FWKZXX hold measurement JSON,
     * and F_ZSXX holds a JSON array of ZSUploadBean.
     */
    private static final String F_SIGN = "f_sign";
    private static final String F_ID = "f_id";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_FWKZXX = "f_fwkzxx";
    private static final String F_ZSXX = "f_zsxx";
    /**
     * Static, so all instances of this fragment share the same three ZSType objects; setZs resets
     * and recomputes each one's writed flag every time it runs, so a value left over from another
     * record does not carry over.
     */
    private static List<ZSType> zstypes = new ArrayList<>();

    static {
        // Default metadata templates for the first two types: six named fields, each starting with
        // a null value.
        ZSType zsType = new ZSType();
        zsType.name = "房屋所有权证";
        zsType.writed = 0;
        List<MediaMeta> metas = new ArrayList<>();
        metas.add(new MediaMeta("证书编号", null));
        metas.add(new MediaMeta("权利人名称", null));
        metas.add(new MediaMeta("坐落", null));
        metas.add(new MediaMeta("房屋面积", null));
        metas.add(new MediaMeta("发证机关", null));
        metas.add(new MediaMeta("发证时间", null));
        zsType.datas = metas;
        zstypes.add(zsType);
        ZSType zsType2 = new ZSType();
        zsType2.name = "集体土地/宅基地使用证";
        zsType2.writed = 0;
        List<MediaMeta> metas2 = new ArrayList<>();
        metas2.add(new MediaMeta("证书编号", null));
        metas2.add(new MediaMeta("权利人名称", null));
        metas2.add(new MediaMeta("坐落", null));
        metas2.add(new MediaMeta("宗地面积", null));
        metas2.add(new MediaMeta("发证机关", null));
        metas2.add(new MediaMeta("发证时间", null));
        zsType2.datas = metas2;
        zstypes.add(zsType2);
        // The last type has one name field only; showDetailInfo shows these templates when the
        // saved JSON has no entry for a type.
        ZSType zsType3 = new ZSType();
        zsType3.name = "其他";
        zsType3.writed = 0;
        List<MediaMeta> metas3 = new ArrayList<>();
        metas3.add(new MediaMeta("证书名称", null));
        zsType3.datas = metas3;
        zstypes.add(zsType3);
    }

    /**
     * Broadcast action the SignResultReceiver listens for; the signing screen is expected to send
     * the signature under the extra "sign".
     */
    public final static String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    /**
     * Upper limit of clip length in getAudioLenght, in the same unit as Media.getTimeLength;
     * longer clips are drawn at the width of this length.
     */
    public final static int MaxAudioTime = 180;
    private SignResultReceiver signResultReciver;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private View zslxLL;
    private TextView zslxTv;
    private ZSAdapter zsAdapter;
    private RecyclerView zslxRecylcer;
    private View wzsLL;

    private TextView zdkzxx;
    private TextView zdtipTv;
    private TextView fwkzxx;
    private TextView fwtipTv;
    private RecyclerView outworkeditRecycler;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;

    private RelativeLayout signP;
    private ImageView signImg;
    private ImageView signIcon;
    private RelativeLayout signView;
    private TextView signName;




    private RecyclerView audioRecordRecycler;
    /**
     * Set by addAudio, audio deletion and a received signature, and cleared by initDatas;
     * checkChange returns true at once while it is set.
     */
    private boolean isChange;


    private ConfigTaskTuban tuban;


    private ViewGroup rootView;
    /**
     * Backing list of audioAdapter; it is handed to the adapter with setItems, so adding or
     * removing here followed by notifyDataSetChanged updates the list.
     */
    private List<Media> audioMedias = new ArrayList<>();
    /**
     * Drawable of the item bound last with isStart() true; the click and completion handlers stop
     * this one to end the playing animation.
     */
    private AnimationDrawable animationDrawable;
    /**
     * playMedia is the clip started last and isPlay tells whether it is playing; together they let
     * a second tap on the same clip stop it.
     */
    private Media playMedia;
    private boolean isPlay;
    /**
     * Shared buffer handed to database and download calls, which add their error text to it.
     */
    private StringBuffer error = new StringBuffer();

    private CommonAdapter<Media> audioAdapter;

    private ZjdMeasureDialog jzdDialog;


    private MediaMetaDialog task2PagerDialog;
    /**
     * True when the record is viewed online: clips play from their download URL, local clips are
     * not loaded and long-press delete is off.
     */
    private boolean mIsOnlinePreview;

    public ConfigZjdWy2Fragment() {
    }

    /**
     * Value of each field-work field (f_isoutwork == 1) when the record was loaded, keyed by the
     * TaskField object itself.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    /**
     * Cache of the F_ID and F_SIGN string values, read by database calls and by the signature
     * image code.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();

    private ConfigTaskDataManager dataManager;
    private ConfigTaskInfo taskInfo;

    /**
     * Reads the record's fields once: field-work values go into orginValues and the ID and
     * signature strings into fieldKeyValue. The casts assume both values are Strings. The data
     * manager is opened on a database file named after the task table, e.g. table "t1" gives
     * CONFIG_TASK_PATH/t1.db.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdWy2Fragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlineOrLocal) {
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
        // Stored for the view code; it only takes effect when onCreateView runs initDatas and
        // initRecycler.
        mIsOnlinePreview = isOnlineOrLocal;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
    }

    /**
     * Maps clip length to a bubble width in pixels. screenWidth minus audioEmptySpace is just
     * dip2px(150), so the result is dip2px(50) plus dip2px(150) × length / 180. If dip2px gives
     * 150 px for 50 and 450 px for 150, a 60-unit clip gets 150 + 450/180×60 = 300 px, and a
     * 300-unit clip is clamped to 180 and gets 600 px.
     */
    private int getAudioLenght(long timeLength) {
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int audioEmptySpace = screenWidth - DensityUtil.dip2px(getActivity(), 150);
        if (timeLength > MaxAudioTime) {
            timeLength = MaxAudioTime;
        }
        return DensityUtil.dip2px(getActivity(), 50) + (int) ((screenWidth - audioEmptySpace) / (float) MaxAudioTime * timeLength);
    }

    /**
     * Refreshes the view from tuban: signature block, clip list and field list.
     * configTaskWyxxAdapter must already exist, so this runs only after initRecycler.
     */
    private void initDatas() {


        if ((tuban != null)) {
            isChange = false;

            if (taskInfo.f_needsign == 1) {
                signP.setVisibility(View.VISIBLE);
                // Both a null and an empty signature leave the image as it is; otherwise the
                // Base64 text is decoded to bytes and then into a bitmap.
                if ((fieldKeyValue.get(F_SIGN) != null) && !fieldKeyValue.get(F_SIGN).equals("")) {
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_SIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_SIGN)).length));
                }
            } else {
                signP.setVisibility(View.GONE);
            }
            // The list is cleared before the query so that a reload does not duplicate clips; in
            // online preview it stays empty here.
            audioMedias.clear();
            if (!mIsOnlinePreview) {
                // Loads media of type 3 (the type this code treats as audio) belonging to this
                // record's F_ID, oldest first by f_time.
                List<Media> audios = dataManager.selectMedias("where f_galleryid=? and f_type = ? "
                        , new String[]{fieldKeyValue.get(F_ID), String.valueOf(3)}, " order by f_time asc", null, error);
                audioMedias.addAll(audios);
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }

            // Only field-work fields are listed for editing; setZs later narrows this list further
            // by metadata.
            List<TaskField> taskFields = new ArrayList<>();
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_isoutwork == 1) {
                    taskFields.add(taskField);
                }
            }
            configTaskWyxxAdapter.setDatas(taskFields);

        }
    }


    /**
     * Adds a newly recorded clip and marks the record changed. Every start flag is cleared so
     * that, after the refresh, no bubble shows a playing animation, including one that was
     * playing.
     */
    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media1 : audioMedias) {
                media1.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches to another version of the record: orginValues is rebuilt from the new fields before
     * the view is refreshed. Because it calls initDatas, it expects the view to have been created.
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


    //删除的adapter也要刷新
    private void initRecycler() {
        //语音adapter初始化
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Keeps up to 50 off-screen item views without rebinding them.
        audioRecordRecycler.setItemViewCacheSize(50);
        // The adapter binds each Media row through bindAudioItem, which sets the bubble width, the
        // play toggle and the delete long-press.
        audioAdapter = new CommonAdapter(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            protected void bindAudioItem(ViewHolder holder, final Media audio, int position) {
                final LinearLayout audioLL = (LinearLayout) holder.getView(R.id.time_length);
                // Long-press on a bubble deletes the clip, so it is turned off in online preview.
                if (mIsOnlinePreview) {
                    audioLL.setLongClickable(false);
                } else {
                    audioLL.setLongClickable(true);
                }
                ImageView audio_img = (ImageView) holder.getView(R.id.audio_img);
                TextView timeTV = (TextView) holder.getView(R.id.time_tv);
                // The bubble width comes from getAudioLenght and its height is fixed at 35 dp; the
                // label shows the length followed by ″.
                if (audio != null) {
                    int audioLength = getAudioLenght(audio.getTimeLength());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(audioLength, DensityUtil.dip2px(getActivity(), 35));
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    audioLL.setLayoutParams(params);
                    timeTV.setText(audio.getTimeLength() + "″");
                }
                // Rebinding after notifyDataSetChanged is what starts the animation of the playing
                // clip and stores its drawable in animationDrawable for the handlers below.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) audio_img.getDrawable();
                    animationDrawable.start();

                }
                audioLL.setOnClickListener(new View.OnClickListener() {
                    //播放
                    //没本地路径从网络下载，下载后写入本地数据库，
                    // 网络下载错误提示


                    @Override
                    public void onClick(View v) {
                        // A tap on the clip that is already playing stops it: its start flag and
                        // the animation are reset, the player is stopped and the handler returns
                        // without playing anything.
                        if (isPlay && playMedia != null && playMedia == (audio)) {
                            audio.setStart(false);

                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                            return;
                        } else {
                            // Any other tap stops the current animation and player, marks only
                            // this clip as started, and makes it playMedia before playback begins
                            // below.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media media : audioMedias) {
                                if (media == (audio)) {
                                    media.setStart(true);
                                } else {
                                    media.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = audio;
                        }
                        String localPath = null;
                        // Online preview streams straight from the download URL; the completion
                        // listener resets the animation and isPlay.
                        if (mIsOnlinePreview) {
                            localPath = audio.getDownloadUrl();
                            AudioPlayer.play(localPath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (animationDrawable != null) {
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable.stop();
                                        isPlay = false;
                                    }
                                }
                            });
                        } else {
                            localPath = audio.getLocalPath();
                            // A clip with no local file is downloaded first; one with a local path
                            // plays from disk in the last branch.
                            if ((audio.getLocalPath() == null || audio.getLocalPath().equals(""))) {
                                localPath = audio.getDownloadUrl();
                                // The download runs in map and the result is handled back on the
                                // main thread through RxJavaUtil.transformerToMain. In RxJava 2 a
                                // null from map becomes an error, so a failed download reaches the
                                // error consumer, not the success one.
                                Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer num) throws IOException {
                                        // The file goes to CONFIG_TASK_PATH/<record F_ID>/<media
                                        // id>.mp3; the folder is created when missing.
                                        File path = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                        if (!path.exists()) {
                                            path.mkdirs();
                                        }
                                        File audio_local = new File(path.getAbsolutePath(), audio.getId() + ".mp3");
                                        audio_local.createNewFile();
                                        // serverpath is preferred over the download URL when it is
                                        // set; getObsUrl may give a replacement URL, and the
                                        // original is kept when it returns an empty one.
                                        String downurl = TextUtils.isEmpty(audio.getServerpath()) ? audio
                                                .getDownloadUrl() : audio.getServerpath();
                                        String newurl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(downurl, error);
                                        downurl = TextUtils.isEmpty(newurl) ? downurl : newurl;

                                        if (((SurveyApp) getActivity().getApplication()).getSurveyLogic()
                                                .downloadSamllFile(audio_local, error, downurl))
                                            return audio_local;
                                        return null;
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File f) {
                                        // The downloaded path is kept on the Media object and
                                        // written to the gallery table, so the next tap plays from
                                        // disk; a failed write only shows a toast.
                                        audio.setLocalPath(f.getAbsolutePath());
                                        if (!GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(audio.getId(), f.getAbsolutePath(), error)) {
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }
                                        AudioPlayer.play(f.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                    isPlay = false;
                                                }
                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // Playback state is reset only if this clip is still the
                                        // current one, so an error from an older download does not
                                        // stop a clip the user started since.
                                        if (playMedia == audio) {
                                            isPlay = false;
                                            if (animationDrawable != null) {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                            }
                                        }
                                        audio.setStart(false);
                                        notifyDataSetChanged();
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // Plays the stored local file; the completion handler is the same
                                // as in the other two branches.
                                AudioPlayer.play(audio.getLocalPath(), new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay = false;
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

                // Long-press asks for confirmation, then deletes the clip row matching both the
                // media id and this record's F_ID, removes it from the list and marks the record
                // changed.
                audioLL.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                dialog.dismiss();
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{audio.getId(), fieldKeyValue.get(F_ID)});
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

                        return true;
                    }
                });
            }

            // The library passes items as Object; convert casts each to Media and defers to
            // bindAudioItem.
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                Media m = (Media) item;
                bindAudioItem(holder, m, position);
            }
        };

        // The same audioMedias list is shared with the adapter, which is why initDatas and
        // addAudio only edit the list and notify.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);

        // Field list with a 1 dp divider; configTaskWyxxAdapter is created here and initDatas
        // fills it with setDatas.
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(
                RecyclerView.VERTICAL, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter(true);
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);


        // Only the layout manager is set now; setZs attaches zsAdapter when the type list is
        // shown.
        zslxRecylcer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    }

    /**
     * Looks up the views and wires the click handlers; it must run before initRecycler, which uses
     * the recycler views found here.
     */
    private void initView() {

        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        // Opens the signing screen; its result comes back through the SignResultReceiver
        // broadcast, not an activity result.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        outworkeditRecycler = rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // Each layout pass compares the visible window frame with the root view height to guess
        // whether the soft keyboard is open and reports it to onKeyBoardLister.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // For example, a root height of 1920 and a visible bottom of 1100 leave 820 below,
                // more than 1920/3 = 640, so the keyboard counts as open.
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                // 可视区域以下的高度超过屏高三分之一时视为键盘弹出
                boolean isOpen = screenHeight - r.bottom > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isOpen);
                }
            }


        });

        // Type list section, shown by setZs(true); wzsLL below is shown by setZs(false).
        zslxLL = rootView.findViewById(R.id.zslxLL);
        zslxTv = rootView.findViewById(R.id.zslxTv);
        zslxRecylcer = rootView.findViewById(R.id.zslxRecylcer);


        wzsLL = rootView.findViewById(R.id.wzs_ll);
        zdkzxx = rootView.findViewById(R.id.zdkzxx);
        zdtipTv = rootView.findViewById(R.id.zdtipTv);

        fwkzxx = rootView.findViewById(R.id.fwkzxx);
        fwtipTv = rootView.findViewById(R.id.fwtipTv);
        // Both hint views send clicks to onClick, which opens the measurement dialog for the
        // matching field.
        zdtipTv.setOnClickListener(this);
        fwtipTv.setOnClickListener(this);
    }

    /**
     * The receiver is kept in a field so that onDestroyView can unregister it.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        // 注册BroadcastReceiver
        IntentFilter filter = new IntentFilter(ACTIVITY_SIGN_ACTIION);
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, filter);
    }


    /**
     * Order matters: receiver, views, adapters, then data, as each step uses what the one before
     * made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_zjd2, container, false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }


    /**
     * Unregisters the receiver on the activity, pairing the registration done in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }


    /**
     * Reports true at once when audio or the signature changed; otherwise it compares each edited
     * value in the adapter with its field's value as a string and stops at the first difference.
     * Example: content "12" against field value 12 gives "12" equals "12", so no change.
     */
    @Override
    public boolean checkChange() {
        boolean result = false;
        if (!isChange) {
            if (configTaskWyxxAdapter != null) {
                HashMap<String, String> contents = configTaskWyxxAdapter.contents;
                for (String key : contents.keySet()) {
                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals(key)) {
                            result
                                    = !contents.get(key).equals(taskField.getValue() == null ?
                                    taskField.getValue() : taskField.getValue().toString());
                            if (result) {
                                break;
                            }
                        }
                    }
                    if (result) {
                        break;
                    }
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Same field comparison as checkChange without the isChange check, so audio and signature
     * edits are not counted here.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        boolean result = false;
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        result = !contents.get(key).equals(taskField.getValue() == null ? taskField.getValue() : taskField.getValue().toString());
                        if (result) {
                            break;
                        }
                    }
                }
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Copies the edited strings from the adapter into the matching TaskField values, converting by
     * field type; it writes nothing to the database itself and returns true.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        // Numeric types are parsed with a default of 0, so "abc" or "" in a double
                        // field becomes 0.0 and in an int field becomes 0; all other types keep
                        // the text.
                        switch (taskField.f_fieldtype) {
                            case "decimal":
                            case "double":
                                taskField.setValue(StringUtil.getDouble(contents.get(key), 0));
                                break;
                            case "int4":
                            case "int":
                                taskField.setValue(StringUtil.getInt(contents.get(key), 0));
                                break;
                            case "text":
                            case "varchar":
                                taskField.setValue(contents.get(key));
                                break;
                            default:
                                taskField.setValue(contents.get(key));
                                break;
                        }
                        // Field names are taken as unique, so the search stops at the first match.
                        break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Intentionally does nothing in this fragment.
     */
    @Override
    public void setOrginGallery(Gallery orginGallery) {
    }


    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }


    /**
     * Handles the signing result: the Base64 text from the "sign" extra is stored in the F_SIGN
     * field and in fieldKeyValue, the record is marked changed and the image is redrawn.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String sign = intent.getStringExtra("sign");
                if (tuban != null) {
                    for (TaskField taskField : tuban.getTaskFields()) {
                        // Only the first F_SIGN field is updated; if the record has none, the
                        // cache and image are not updated and isChange stays as it was.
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
    }

    /**
     * Yes/no dialog: the listener's positive callback belongs to the "是" button and the negative
     * one to "否". setSize is applied after show().
     */
    private void showComfrimDlg(String content, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dialog = new MessageDialog2(getActivity(), null, content, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }


    /**
     * Opens the measurement dialog prefilled with measureString (may be null). On submit, the text
     * goes into F_ZDKZXX when isZd is true or F_FWKZXX otherwise, the whole record is saved by
     * F_ID and the dialog closes; without a tuban the dialog stays open.
     */
    private void showJzdDialog(final boolean isZd, KZInfoBean measureString) {
        jzdDialog = new ZjdMeasureDialog(getActivity(), isZd, measureString);
        jzdDialog.setSubmitListener(new ZjdMeasureDialog.OnMeasureSubmitListener() {
            @Override
            public void onSubmit(String measure) {
                if (tuban != null) {
                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (isZd) {
                            if (taskField.f_fieldname.equals(F_ZDKZXX)) {
                                taskField.setValue(measure);
                                break;
                            }
                        } else {
                            if (taskField.f_fieldname.equals(F_FWKZXX)) {
                                taskField.setValue(measure);
                                break;
                            }
                        }

                    }
                    // Unlike save, this writes straight to the database, so the measurement is
                    // kept even if the page is not saved.
                    dataManager.updateData(tuban, "f_id=?", new String[]{fieldKeyValue.get(F_ID)});
                    jzdDialog.dismiss();
                }
            }
        });

        jzdDialog.show();
    }

    /**
     * Each hint view reads its field's JSON and parses it into KZInfoBean; empty or unparsable
     * JSON leaves measure null, so the dialog opens without preset data.
     */
    @Override
    public void onClick(View v) {
        String kzxxJson = null;
        switch (v.getId()) {
            case R.id.zdtipTv:
                if (tuban != null) {
                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals(F_ZDKZXX)) {
                            kzxxJson = (String) taskField.getValue();
                            break;
                        }
                    }
                }
                KZInfoBean measure = null;
                if (!TextUtils.isEmpty(kzxxJson)) {
                    try {
                        measure = JSON.parseObject(kzxxJson, KZInfoBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showJzdDialog(true, measure);
                break;
            case R.id.fwtipTv:
                if (tuban != null) {

                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals(F_FWKZXX)) {
                            kzxxJson = (String) taskField.getValue();
                            break;
                        }
                    }

                }
                // measure was declared in the first case and stays in scope for the whole switch,
                // so it is reset here, not declared again.
                measure = null;
                if (!TextUtils.isEmpty(kzxxJson)) {
                    try {
                        measure = JSON.parseObject(kzxxJson, KZInfoBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showJzdDialog(false, measure);
                break;
        }

    }

    /**
     * Switches between the two layouts. true shows the type list with fill status and the fields
     * whose metadata contains {f_sfydjzl}=='1' (without F_ZSXX); false shows wzsLL and the '2'
     * fields (without the two measurement fields).
     */
    public void setZs(boolean isZs) {

        if (isZs) {
            zslxLL.setVisibility(View.VISIBLE);
            wzsLL.setVisibility(View.GONE);

            // The adapter is kept across calls; the listener and the recycler binding are set
            // again on every call.
            if (zsAdapter == null) {
                zsAdapter = new ZSAdapter();
            }
            List<ZSUploadBean> zsUploadBeanList = null;
            zsAdapter.setOnZSItemClickListener(new ZSAdapter.OnZSItemClickListener() {
                @Override
                public void onClick(ZSType type, int position) {
                    showDetailInfo(type);
                }
            });
            zslxRecylcer.setAdapter(zsAdapter);

            String value = null;
            if (tuban != null) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_ZSXX)) {
                        value = (String) taskField.getValue();
                        break;
                    }
                }
            }
            // A missing or malformed F_ZSXX value leaves the list null or empty, and every type
            // then stays at writed 0.
            try {
                zsUploadBeanList = JSONArray.parseArray(value, ZSUploadBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every type is reset to 0 first, so a type with no saved entry shows as not filled.
            for (ZSType zsType : zstypes) {
                zsType.writed = 0;
            }
            if (CollectionUtil.isNotEmpty(zsUploadBeanList)) {
                for (ZSUploadBean zsUploadBean : zsUploadBeanList) {
                    for (ZSType zsType : zstypes) {
                        if (zsUploadBean.getTypeName().equals(zsType.name)) {
                            if (CollectionUtil.isNotEmpty(zsUploadBean.getMetas())) {

                                // writed becomes 0 when no value is filled, 1 when all are filled
                                // and 2 when some are. Example: six metas with three filled gives
                                // isWrite false and isEmpty false, so 2.
                                boolean isWrite = true;
                                boolean isEmpty = true;
                                for (MediaMeta mediaMeta : zsUploadBean.getMetas()) {
                                    if (TextUtils.isEmpty(mediaMeta.getValue())) {
                                        isWrite = false;
                                    } else {
                                        isEmpty = false;
                                    }
                                }
                                if (isEmpty) {
                                    zsType.writed = 0;
                                }
                                if (isWrite) {
                                    zsType.writed = 1;
                                }
                                if (!isEmpty && !isWrite) {
                                    zsType.writed = 2;
                                }
                            } else {
                                zsType.writed = 0;
                            }
                            break;
                        }
                    }

                }
            }
            // Each saved entry is matched to a type by its exact type name; entries with unknown
            // names are ignored.
            zsAdapter.setDatas(zstypes);

            if (configTaskWyxxAdapter != null) {
                List<TaskField> taskFields = new ArrayList<>();
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_isoutwork == 1) {
                        if (!taskField.f_fieldname.equals(F_ZSXX)) {
                            // The match is a plain substring test on f_metadata, so the text must
                            // appear exactly as written here.
                            if (taskField.f_metadata.contains("{f_sfydjzl}=='1'")) {
                                taskFields.add(taskField);
                            }
                        }
                    }
                }
                configTaskWyxxAdapter.setDatas(taskFields);
            }
        } else {
            zslxLL.setVisibility(View.GONE);
            wzsLL.setVisibility(View.VISIBLE);
            if (configTaskWyxxAdapter != null) {
                List<TaskField> taskFields = new ArrayList<>();
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_isoutwork == 1) {
                        if (!taskField.f_fieldname.equals(F_ZDKZXX) && !taskField.f_fieldname.equals(F_FWKZXX)) {
                            if (taskField.f_metadata.contains("{f_sfydjzl}=='2'")) {
                                taskFields.add(taskField);
                            }
                        }
                    }
                }
                configTaskWyxxAdapter.setDatas(taskFields);
            }

        }
    }

    /**
     * Opens the metadata dialog for one type, prefilled with that type's saved values from F_ZSXX,
     * or with the default templates when none are saved. Types with no templates only show a
     * toast.
     */
    private void showDetailInfo(final ZSType zsType) {
        if (zsType != null && !CollectionUtil.isEmpty(zsType.datas)) {
            List<ZSUploadBean> zsUploadBeanList = null;
            String value = null;
            if (tuban != null) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_ZSXX)) {
                        value = (String) taskField.getValue();
                        break;
                    }
                }
            }
            // An empty value skips parsing here, while a malformed one is caught and the defaults
            // are used.
            if (!TextUtils.isEmpty(value)) {
                try {
                    zsUploadBeanList = JSONArray.parseArray(value, ZSUploadBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            List<MediaMeta> metas = new ArrayList<>();
            boolean contain = false;
            if (CollectionUtil.isNotEmpty(zsUploadBeanList)) {
                for (ZSUploadBean zsUploadBean : zsUploadBeanList) {
                    if (zsUploadBean.getTypeName().equals(zsType.name)) {
                        contain = true;
                        metas.addAll(zsUploadBean.getMetas());
                        break;
                    }
                }
            }
            if (!contain) {
                metas.addAll(zsType.datas);
            }

            // The dialog is created once and reused; setData and the submit listener are replaced
            // on every opening.
            if (task2PagerDialog == null) {
                task2PagerDialog = new MediaMetaDialog(getActivity());
            }
            task2PagerDialog.setData(zsType.name, metas);
            // On submit the F_ZSXX JSON is read again so the newest stored list is updated: the
            // matching type's metas are replaced, or a new entry is appended, or a new list is
            // started when there was none.
            task2PagerDialog.setSubmitListener(new MediaMetaDialog.OnMediaMetaSubmitListener() {
                @Override
                public void onSubmit(List<MediaMeta> datas) {
                    //更新到数据库
                    boolean contain = false;
                    List<ZSUploadBean> zsUploadBeanList = null;
                    String value = null;
                    if (tuban != null) {
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals(F_ZSXX)) {
                                value = (String) taskField.getValue();
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(value)) {
                        zsUploadBeanList = JSONArray.parseArray(value, ZSUploadBean.class);
                    }
                    if (CollectionUtil.isNotEmpty(zsUploadBeanList)) {
                        for (ZSUploadBean zsUploadBean : zsUploadBeanList) {
                            if (zsUploadBean.getTypeName().equals(zsType.name)) {
                                contain = true;
                                zsUploadBean.setMetas(datas);
                                break;
                            }
                        }
                        if (!contain) {
                            //非空，但是不存在此分类
                            zsUploadBeanList.add(new ZSUploadBean(zsType.name, datas));
                        }
                    } else {
                        zsUploadBeanList = new ArrayList<>();
                        zsUploadBeanList.add(new ZSUploadBean(zsType.name, datas));
                    }
                    // The rebuilt list is written back as JSON and the record is saved by F_ID at
                    // once, as with the measurement dialogs.
                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals(F_ZSXX)) {
                            taskField.setValue(JSON.toJSONString(zsUploadBeanList));
                            break;
                        }
                    }
                    dataManager.updateData(tuban, "f_id=?", new String[]{fieldKeyValue.get(F_ID)});
                    // Rebuilding the type list recomputes each type's writed status from the JSON
                    // just saved.
                    setZs(true);
                }
            });
            task2PagerDialog.show();
        } else {
            // Shown when the type is null or has no template fields.
            ToastUtil.showMsg(getActivity(), "当前无子类!");
        }
    }
}
