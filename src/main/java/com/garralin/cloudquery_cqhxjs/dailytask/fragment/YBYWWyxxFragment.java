/*
 * Shows and edits one gallery entry's type, description, task details and voice recordings, and
 * reports whether the user changed any of them. The creating code passes in the scroll layout,
 * task, gallery and preview flag. onCreateView registers two broadcast receivers, builds the views
 * and the recording list, then fills them from the gallery and records the description and type as
 * a baseline for change checks. Recordings come from the gallery's online media list in preview
 * mode, or from GalleryDao otherwise, and playing one may first download it to local storage. save
 * copies the edited text into a gallery, and saveOk makes the current gallery values the new
 * baseline.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.SnapTypeActivity;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TypeSelectDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the hooks of BaseWithAudioFragment (addAudio, checkChange, save and others) on top of
 * a single inflated layout, and handles its own row clicks.
 */
public class YBYWWyxxFragment extends BaseWithAudioFragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout typeNameP;
    private EditText descTv;
    private LinearLayout xzqExternalLl;
    private LinearLayout tasknameExternalLl;
    private LinearLayout tbbhExternalLl;
    private TextView xzqTv;
    private TextView tasknameTv;
    private TextView tbbhTv;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private TextView typeName;
    /**
     * Sticky change flag. Adding or deleting a recording sets it, and checkChange sets it when the
     * text differs from the baseline. Only saveOk clears it.
     */
    private boolean isChange;
    private  RelativeLayout signView;
    private  ImageView signImg;
    private  ImageView signIcon;
    private String originSign;
    private TaskPrj taskPrj;
    private Gallery gallery;//相册信息
    /**
     * Broadcast action whose "sign" extra is applied by SignResultReceiver.
     */
    public static final String ACTIVITY_SIGN_ACTIION="com.leader.sign_result";
    /**
     * Duration cap used by getAudioLenght, so any clip longer than 180 is drawn at the same width
     * as one of exactly 180.
     */
    public static final int MaxAudioTime = 180;

    private RecyclerView audioRecordRecycler; // 语音信息记录列表
    private CommonAdapter<Media> audioAdapter; // 语音信息记录列表
    private List<Media> audioMedias = new ArrayList<>(); // 语音信息列表
    /**
     * Shared buffer that GalleryDao and the survey logic write failure text into. Its contents
     * feed the toasts and the IOException message.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Request code sent to SnapTypeActivity, both as the startActivityForResult code and as the
     * "request_code" extra. onActivityResult matches on it.
     */
    private static final int TYPE_SELECT = 1009;

    /**
     * Holds the animation of the most recently bound row marked as started. Every stop or reset
     * acts on this single instance.
     */
    private AnimationDrawable animationDrawable;
    /**
     * isPlay and playMedia together identify the row now playing, so a second tap on that same row
     * stops it instead of restarting it.
     */
    private boolean isPlay;
    private Media playMedia;
    private View tasknameExternalDiver;
    private View xzqExternalDiver;
    private View tbbhExternalDiver;
    private TextView signName;
    private View signP;
    /**
     * Rows that are shown only for gallery type 908. initView hides them for every other type.
     */
    private List<View> taskViews = new ArrayList<>();
    private View typeNameDivider;
    private View descP;
    private TextView task2Task;
    private ScrollLayout scrollLayout;
    /**
     * Copied from the gallery in the constructor. It stays 0 with the no-argument constructor,
     * which hides the task rows.
     */
    private int GALLERY_TYPE;
    /**
     * In preview mode the fields are read-only, recordings come from the online list, and playback
     * uses download URLs.
     */
    private boolean mIsOnlinePreview;
    /**
     * Kept in a field so onDestroyView can pass the same instance back when removing it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    public YBYWWyxxFragment() {
        super();
    }
    /**
     * The gallery must be non-null here, because its type is read at once.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public YBYWWyxxFragment(ScrollLayout scrollLayout,TaskPrj taskPrj, Gallery gallery, boolean isOnlinePreview) {
        super();
        this.taskPrj= taskPrj;
        this.scrollLayout = scrollLayout;
        this.gallery=gallery;
        GALLERY_TYPE = gallery.getGalleryType();
        mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * Opens a TypeSelectDialog seeded with 6 and the current type text, and writes the chosen text
     * into the type field.
     */
    private void choseType(){
        TypeSelectDialog typeSelectDialog=new TypeSelectDialog(getActivity(), R.style.ActionSheetDialogStyle);
        typeSelectDialog.setSelection(6,typeName.getText().toString());
        typeSelectDialog.setListener(new TypeSelectDialog.TypeSelectListener() {
            @Override
            public void onItemSelected(int index, String text) {
                typeName.setText(text);
            }
        });
        typeSelectDialog.show();
    }

    /**
     * 根据语音时长计算语音宽度
     */
    private int getAudioLenght(long length) {
        float totalWidth = DensityUtil.getScreenWidth(getActivity());
        float mMinAudioItemWidth = totalWidth - DensityUtil.dip2px(getActivity(), 150);
        // Clamps the duration first, so the computed width never passes the cap.
        if (length > MaxAudioTime) {
            length = MaxAudioTime;
        }
        // totalWidth minus mMinAudioItemWidth equals dip2px(150), so width grows linearly with
        // duration up to that span. For example, if dip2px(150) is 300 px, a 90 s clip gets 300 /
        // 180 * 90 = 150 px.
        int audioWidth = (int) ((totalWidth - mMinAudioItemWidth) / MaxAudioTime * length);
        // A base of dip2px(50) is added, so even a zero-length clip has a tappable width.
        audioWidth = DensityUtil.dip2px(getActivity(), 50) + audioWidth;
        return audioWidth;
    }
    private void initDatas(){
        // Nothing is filled when the no-argument constructor left the gallery null.
        if (gallery!=null){
            if (mIsOnlinePreview) {
                typeName.setEnabled(false);
                descTv.setEnabled(false);
                typeNameP.setEnabled(false);
            } else {
                typeName.setEnabled(true);
                descTv.setEnabled(true);
                typeNameP.setEnabled(true);
            }
            if (gallery.getName()!=null&&gallery.getName().toString().equals("")){

            }
            descTv.setText(gallery.getDesc());
            // The baseline is read back from the view rather than the gallery. A null description
            // therefore becomes the empty text the EditText shows, and checkChange compares like
            // with like.
            orginDesc = descTv.getText().toString();
            typeName.setText(gallery.getType());
            orginTypeName = typeName.getText().toString();
            // Task details are filled only for type 908. The project name is looked up by the
            // gallery's project id, with "" passed to StringUtil as the fallback.
            if (GALLERY_TYPE==908) {
                tbbhTv.setText(gallery.getTbbh());
                xzqTv.setText(gallery.getXzqmc());
                String prjName = GalleryDao.getInstance(getContext()).getPrjNameById(gallery.getPrjid(), error);
                tasknameTv.setText(StringUtil.getString(prjName,""));
            }
            // 加载录音信息列表
            audioMedias.clear();
            if (mIsOnlinePreview) {
                if(CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        // Only online media of type 3 enter the recording list.
                        if (media.getType() == 3) {
                            audioMedias.add(media);
                        }
                    }
                    // Times are compared as strings, so the order is chronological only when every
                    // time string has the same fixed-width format.
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        @Override
                        public int compare(Media o1, Media o2) {
                            String time1 = StringUtil.getString(o1.getTime(), "null", "");
                            String time2 = StringUtil.getString(o2.getTime(), "null", "");
                            return time1.compareTo(time2);
                        }
                    });

                    // The adapter normally exists already, because initView builds it before
                    // initDatas runs.
                    if (audioAdapter != null)
                        audioAdapter.notifyDataSetChanged();
                }
            }else {
                // The DAO fills audioMedias directly with type-3 media of this gallery in
                // ascending order. It returns false on failure and leaves the reason in error.
                if(GalleryDao.getInstance(getActivity()).getMediaListByGalleryId(gallery.getId(),
                        3, SortType.Asc, audioMedias, error)){
                    if (audioAdapter!=null){
                        audioAdapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    private void initRecycler(){
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,  false));

        // Keeps up to 50 off-screen rows bound, so scrolling back does not rebind them.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            protected void convertMedia(ViewHolder holder, final Media audio, final int position) {
                final LinearLayout timeLength = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    timeLength.setLongClickable(false);
                } else {
                    timeLength.setLongClickable(true);
                }
                final ImageView audioImg= (ImageView) holder.getView(R.id.audio_img);
                TextView timeTv = (TextView) holder.getView(R.id.time_tv);
                if (audio != null) {
                    // Row width comes from the clip duration through getAudioLenght. Height is
                    // 35dp and the left margin 10dp.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getAudioLenght(audio.getTimeLength()),
                            DensityUtil.dip2px(getActivity(),35));
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLength.setLayoutParams(params);
                    timeTv.setText(audio.getTimeLength() + "″");
                }
                // A rebound row marked as started restarts its animation and becomes the shared
                // animationDrawable.
                if (audio.isStart()){
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }
                timeLength.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already playing stops playback, resets its
                        // animation to the first frame and clears the play state.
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
                            // Any other tap first resets the previous animation, then marks only
                            // the tapped media as started.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for(Media temp:audioMedias){
                                if(temp==audio){
                                    temp.setStart(true);
                                }else{
                                    temp.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            // Rebinding happens before playback, so the tapped row's convertMedia
                            // starts its animation and stores it as animationDrawable.
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = audio;
                            String path = mIsOnlinePreview ? audio.getDownloadUrl() : audio.getLocalPath();
                            // Outside preview, a recording with no local path is downloaded first.
                            // Otherwise the chosen path or URL is played directly.
                            if (!mIsOnlinePreview && (audio.getLocalPath() == null || audio.getLocalPath().equals(""))) {
                                final String downLoadUrl = audio.getDownloadUrl();
                                // A one-item Observable only carries the download work in map.
                                // Results pass through RxJavaUtil.transformerToMain before the
                                // consumers touch views.
                                Observable.just(1).
                                        map(new Function<Integer, File>() {
                                            @Override
                                            public File apply(Integer integer) throws IOException {
                                                boolean result = false;
                                                // Target file is GALLERY_DIR_PATH/<gallery
                                                // id>/<media id>.mp3. Directories are created as
                                                // needed, and createNewFile leaves an existing file
                                                // in place.
                                                File file = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                                if (!file.exists())
                                                    file.mkdirs();
                                                File audioFile = new File(file.getAbsolutePath(), audio.getId() + ".mp3");
                                                audioFile.createNewFile();
                                                String audioDownload = "";
                                                // The server path is preferred, and the download URL
                                                // is used only when the server path is empty.
                                                if (TextUtils.isEmpty(audio.getServerpath())) {
                                                    audioDownload = audio.getDownloadUrl();
                                                } else {
                                                    audioDownload = audio.getServerpath();
                                                }
                                                String obsUrl =((SurveyApp) getActivity().getApplication()).getSurveyLogic().
                                                        getObsUrl(audioDownload, error);
                                                // If getObsUrl returns an empty string, the
                                                // unconverted address is downloaded instead.
                                                String url = TextUtils.isEmpty(obsUrl) ? audioDownload : obsUrl;
                                                result = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().
                                                        downloadSamllFile(audioFile, error, url);
                                                // A failed download becomes an IOException carrying
                                                // the error text, which the error consumer shows.
                                                if (result)
                                                    return audioFile;
                                                else
                                                    throw new IOException(error.toString());
                                            }
                                        }).compose(RxJavaUtil.transformerToMain()).
                                        subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(final File file) {
                                                // The path is stored on the media and in the
                                                // database, so the next tap plays the local file. A
                                                // failed database write only shows a toast, and
                                                // playback still goes ahead.
                                                audio.setLocalPath(file.getAbsolutePath());
                                                if (!GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(audio.getId(), file.getAbsolutePath(), error))
                                                    Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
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
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                // On failure the play flag and start flag are
                                                // cleared and the animation is reset before the
                                                // message is shown.
                                                isPlay = false;
                                                audio.setStart(false);
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                }
                                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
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
                            }
                        }
                    }
                });
                // A long press asks for confirmation before deleting the recording.
                timeLength.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                dialog.dismiss();
                                // Deletes through the DAO with the media id, the gallery and its
                                // id, true, and whether the gallery type differs from 908. Only on
                                // success is the item removed from the list and the change flag
                                // set.
                                if (GalleryDao.getInstance(getActivity()).
                                        deleteMediaById(audio.getId(), gallery, gallery.getId(), true,gallery.getGalleryType()!=908, error)) {
                                    audioMedias.remove(audio);
                                    isChange=true;
                                    if (audioAdapter != null)
                                        audioAdapter.notifyDataSetChanged();
                                } else
                                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNegative(MessageDialog2 dialog) {
                                dialog.dismiss();
                            }
                        });

                        // Returning true consumes the long press, so no click fires after it.
                        return true;
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Media audio, int position) {
                convertMedia(holder, audio, position);
            }
        };
        // The adapter is given the audioMedias list object itself, so later edits to that list
        // show after notifyDataSetChanged.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }
    private void initView(){
        // Cleared so that a rebuilt view does not keep stale views in the list.
        taskViews.clear();
        typeNameP =rootView.findViewById(R.id.type_name_p);
        taskViews.add(typeNameP);
        typeNameDivider = rootView.findViewById(R.id.type_name_divier);
        taskViews.add(typeNameDivider);
        typeName =  rootView.findViewById(R.id.type_name);
        descP = rootView.findViewById(R.id.descP);
        taskViews.add(descP);
        descTv = rootView.findViewById(R.id.desc_tv);
        task2Task = rootView.findViewById(R.id.task_2_task);
        // Treats the keyboard as open when the hidden height below the visible frame exceeds a
        // third of the root height.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDiff = getActivity().getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                int hh = getActivity().getWindow().getDecorView().getRootView().getHeight();
                // For example, a root of 1920 with r.bottom at 1100 gives 820 > 640, which counts
                // as open. An r.bottom of 1850 gives 70, which counts as closed.
                boolean isO = (heightDiff > hh/3) ? true : false;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isO);
                }
            }
        };
        // Registered on the description field's observer.
        descTv.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        signView.setOnClickListener(this);

        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        initRecycler();
        typeNameP.setOnClickListener(this);

        xzqExternalLl = rootView.findViewById(R.id.xzq_external_ll);
        taskViews.add(xzqExternalLl);
        xzqTv = rootView.findViewById(R.id.xzq_tv);
        xzqExternalDiver = rootView.findViewById(R.id.xzq_external_diver);
        tasknameExternalLl = rootView.findViewById(R.id.taskname_external_ll);
        taskViews.add(tasknameExternalLl);
        tasknameTv = rootView.findViewById(R.id.taskname_tv);
        tasknameExternalDiver = rootView.findViewById(R.id.taskname_external_diver);
        taskViews.add(tasknameExternalDiver);
        tbbhExternalLl = rootView.findViewById(R.id.tbbh_external_ll);
        taskViews.add(tbbhExternalLl);
        tbbhTv = rootView.findViewById(R.id.tbbh_tv);
        taskViews.add(tbbhTv);
        tbbhExternalDiver = rootView.findViewById(R.id.tbbh_external_diver);
        taskViews.add(tbbhExternalDiver);
        // xzqExternalDiver and xzqTv are not in taskViews, so this switch leaves their visibility
        // as the layout set it.
        if (GALLERY_TYPE==908) {
            //仅908类型显示任务相关信息
            for (View view : taskViews) {
                view.setVisibility(View.VISIBLE);
            }
        }else{
            for (View view : taskViews) {
                view.setVisibility(View.GONE);
            }
            // For types other than 908, the type row, its divider and the description stay
            // visible.
            typeNameP.setVisibility(View.VISIBLE);
            typeNameDivider.setVisibility(View.VISIBLE);
            descP.setVisibility(View.VISIBLE);
        }
        // The cast requires the host activity to be MainActivity. The detail page runs
        // beforeSnapToTaskSave before the snap-to-task layout opens with this task and gallery.
        task2Task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().beforeSnapToTaskSave();
                ((MainActivity) getActivity()).pageManager.getSnapToTask().showLayout(taskPrj, gallery);
            }
        });
    }
    // 注册activity相关的广播数据
    private void registOnActivityResultReceiver() {
        // Both receivers are created and registered here, once per onCreateView. onDestroyView
        // unregisters them.
        activityResultReceiver = new YBYWWyxxFragment.ActivityResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"));
        signResultReciver = new YBYWWyxxFragment.SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }
    /**
     * The negative button reads "否" and the positive "是". The size is set only after show.
     */
    private void showComfrimDlg(String message, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dlg = new MessageDialog2(getActivity(), null, message, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }

    @Override
    public void addAudio(Media audio) {
        // The new recording is added and the change flag is set even when no adapter exists yet.
        audioMedias.add(audio);
        isChange = true;
        if (audioAdapter != null){
            // Start flags on every item are cleared, so no row keeps an old playing animation
            // after the refresh.
            for(Media temp:audioMedias){
                temp.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean checkChange() {
        if(!descTv.getText().toString().equals(orginDesc)) {
            isChange = true;
        }
        if(!typeName.getText().toString().equals(orginTypeName)) {
            isChange = true;
        }
        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        if(!descTv.getText().toString().equals(orginDesc))
            return true;
        if(!typeName.getText().toString().equals(orginTypeName))
            return true;
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful type selection is applied. A missing "typeName" extra leaves the field
        // unchanged.
        if (requestCode == TYPE_SELECT && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("typeName");
            if (name != null)
                typeName.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_name_p:
                Intent intent = new Intent(getActivity(), SnapTypeActivity.class);
                intent.putExtra("type", typeName.getText().toString());
                // The request code also travels as an extra, so the result can return through
                // ActivityResultReceiver with the same code.
                intent.putExtra("request_code", TYPE_SELECT);
                startActivityForResult(intent, TYPE_SELECT);
                break;
            case R.id.sign_view:
                Intent signIntent = new Intent(getActivity(), SignActivity.class);
                startActivity(signIntent);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView creates the views and the adapter that initDatas fills and
        // refreshes.
        rootView=inflater.inflate(R.layout.fragment_ybyw_wyxx, container, false);
        registOnActivityResultReceiver();
        initView();
        initDatas();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Taken off the window it was added to: the detail screen may have detached this view already.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        // Both receivers are assigned in onCreateView, so these checks matter only if it never
        // ran.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public boolean save(Gallery gallery) {
        // Writes the edited description and type into the given gallery and always reports
        // success.
        gallery.setDesc(descTv.getText().toString());
        gallery.setType(typeName.getText().toString());
        return true;
    }
    /**
     * After a save, the fragment's own gallery becomes the new baseline and the sticky change flag
     * is cleared.
     */
    public void saveOk() {
        if (gallery != null) {
            setOrginGallery(gallery);
            isChange = false;
        }
    }

    public void setDesc(String desc) {
        descTv.setText(desc);
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        // Takes the raw gallery values, unlike initDatas, which reads the baseline back from the
        // views.
        orginDesc = gallery.getDesc();
        orginTypeName = gallery.getType();
    }

    /**
     * Applies a signature broadcast: stores the "sign" extra on the gallery and shows it as an
     * image once the view exists.
     */
    class SignResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String sign=intent.getStringExtra("sign");
                if(gallery!=null){
                    gallery.setSign(sign);
                    if (signImg!=null){
                        // The signature string is Base64-decoded and the bytes are decoded into a
                        // bitmap.
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign),0, Base64Codec.decode(sign).length));
                    }
                }
            }
        }
    }
    /**
     * Forwards broadcast activity results into onActivityResult.
     */
    class ActivityResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 is the default when an extra is absent, so a broadcast missing either code is
            // ignored.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if(requestCode != -9876 && resultCode != -9876){
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
    private YBYWWyxxFragment.ActivityResultReceiver activityResultReceiver;
    /**
     * Baseline description and type that checkChange and checkChangeWithoutAudio compare against.
     * initDatas and setOrginGallery set them.
     */
    private String orginDesc;
    private String orginTypeName;
    private YBYWWyxxFragment.SignResultReceiver signResultReciver;
}
