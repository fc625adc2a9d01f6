package com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment;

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
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.ChooseSdxzActivity;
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
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TypeSelectDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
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
 * 外业情况和图斑信息
 * 感知外业情况的编辑与否
 */
public class ExternalSituationFragment extends BaseWithAudioFragment implements View.OnClickListener {
    /**
     * Broadcast action that SignResultReceiver is registered for; the intent's "sign" extra
     * carries the new signature string.
     */
    public static final String ACTIVITY_SIGN_ACTIION="com.leader.sign_result";
    //语音最大时长
    public static final int MaxAudioTime=180;
    /**
     * Request codes are passed both to startActivityForResult and as a "request_code" extra, so a
     * result can arrive through onActivityResult directly or through the ActivityResultReceiver
     * broadcast, and onActivityResult handles both paths the same way.
     */
    private static final int TYPE_SELECT=1009;
    private static final int TYPE_SDXZ=1010;
    private View rootView;
    //快照名称
    private EditText placeNameEdt;
    //影像资料名称
    private EditText gallerynameEdt;
    private ImageView dikuaiImg;
    //语音列表
    private RecyclerView audioRecordRecycler;
    /**
     * A sticky flag. Adding or deleting a clip and any difference found by checkChange set it to
     * true, and only saveOk sets it back to false.
     */
    private boolean isChange;
    //是否处于播放中
    private boolean isPlay;
    /**
     * The clip started most recently. Together with isPlay it decides whether a tap on a clip
     * stops that clip or starts it.
     */
    private Media playMedia;
    private CommonAdapter<Media> audioAdapter;
    /**
     * Holds the clips handed to the adapter through setItems. initDatas clears and refills this
     * same list rather than assigning a new one, then notifies the adapter.
     */
    private List<Media> audioMedias=new ArrayList<>();
    /**
     * Out-parameter shared by the GalleryDao and download calls, which put failure text into it;
     * the text is then shown in Toasts or wrapped in an IOException.
     */
    private StringBuffer error=new StringBuffer();
    //播放动画
    private AnimationDrawable animationDrawable;
    private TextView typeName;
    private EditText descTv;
    /**
     * Baseline values taken from the gallery. checkChange and checkChangeWithoutAudio compare the
     * current widget text against them.
     */
    private String orginName;
    private String orginEditName;
    private String orginDesc;
    private String orginTypeName;
    private LinearLayout typeNameP;
    /**
     * Receives keyboard shown/hidden events from the global layout listener added in initView; it
     * stays null until setOnKeyBoardLister is called.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private LinearLayout bottomAction;

    private View descP;
    private TextView sdxzTv;
    private View sdxzP;
    private View sdxzDivider;
    private View typeNameDivider;

    private EditText wyhcjlEt;
    private View wyhcjlDivider;
    private View wyhcjlP;
    private String originWyhcjl;

    private View signP;
    /**
     * Baseline signature. Only setOrginGallery assigns it, and checkChange compares
     * gallery.getSign() against it.
     */
    private String originSign;
    private String originSdxz;

    private ImageView signImg;

    private RelativeLayout signView;
    private TextView signName;

    private View snapNameDiver;
    private LinearLayout snapNameLl;
    private TextView snap2task;

    private LinearLayout xzqExternalLl;
    private View xzqExternalDiver;
    private TextView xzqTv;
    private LinearLayout tasknameExternalLl;
    private View tasknameExternalDiver;
    private TextView tasknameTv;

    private LinearLayout tbbhExternalLl;
    private View tbbhExternalDiver;
    private TextView tbbhTv;
    private ImageView signIcon;

    private ScrollLayout scrollLayout;
    private Gallery gallery;
    /**
     * Copied from the gallery at construction. A value of 908 selects the task layout in initView,
     * fills the tbbh/xzq/task fields in initDatas, and changes the last flag passed to
     * deleteMediaById.
     */
    private int GALLERY_TYPE;
    /**
     * When true, the editable fields are disabled, clips come from the gallery's online media list
     * and play straight from their download URL, and long-press delete is turned off.
     */
    private boolean mIsOnlinePreview;

    /**
     * With this constructor gallery stays null and GALLERY_TYPE stays 0. initView therefore shows
     * the snapshot rows, and initDatas fills nothing.
     */
    public ExternalSituationFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ExternalSituationFragment(ScrollLayout s, Gallery gallery_,boolean mIsOnlinePreview_) {
        this.scrollLayout=s;
        this.gallery=gallery_;
        this.GALLERY_TYPE=gallery_.getGalleryType();
        mIsOnlinePreview=mIsOnlinePreview_;
    }

    private ActivityResultReceiver activityResultReceiver;

    /**
     * 选择项目类型
     */
    private void choseType(){
        TypeSelectDialog dialog = new TypeSelectDialog(getActivity(), R.style.ActionSheetDialogStyle);
        dialog.setSelection(6, typeName.getText().toString());
        dialog.setListener(new TypeSelectDialog.TypeSelectListener() {
            @Override
            public void onItemSelected(int item, String value) {
                typeName.setText(value);
            }
        });
        dialog.show();
    }

    /**
     * Called by convertMedia to size each clip's bar. timeLenght is read as seconds, which matches
     * the ″ suffix shown beside the bar.
     */
    private int getAudioLenght(long timeLenght){
        int screenWidth= DensityUtil.getScreenWidth(getActivity());
        int step=screenWidth-DensityUtil.dip2px(getActivity(),150);
        int count=timeLenght>MaxAudioTime?MaxAudioTime:(int)timeLenght;
        // Width in px is 50dp plus a share of 150dp per second, since screenWidth minus step
        // always equals 150dp and the screen width cancels out. Lengths above MaxAudioTime are
        // drawn as 180 seconds. The multiply comes before the division: with 150dp = 300px and
        // 50dp = 100px, a 60-second clip is 100 + 300*60/180 = 200px wide.
        return (DensityUtil.dip2px(getActivity(),50))+(screenWidth-step)*count/MaxAudioTime;
    }

    /**
     * Must run after initView, because it writes into the bound widgets. It does nothing when
     * gallery is null.
     */
    private void initDatas(){
        if (gallery!=null){
            /**
             * 在线调图的时候，所有信息禁用
             */
            if (mIsOnlinePreview){//在线调图
                placeNameEdt.setEnabled(false);
                gallerynameEdt.setEnabled(false);
                typeName.setEnabled(false);
                descTv.setEnabled(false);
                typeNameP.setEnabled(false);
            }else{
                placeNameEdt.setEnabled(true);
                gallerynameEdt.setEnabled(true);
                typeName.setEnabled(true);
                descTv.setEnabled(true);
                typeNameP.setEnabled(true);
            }
            // An empty or null name leaves both the place field and orginName as they were, so a
            // name already set through setPlaceName is kept.
            if (gallery.getName()!=null&&!gallery.getName().toString().equals("")){
                placeNameEdt.setText(gallery.getName());
                orginName=gallery.getName();
            }
            descTv.setText(gallery.getDesc());
            orginDesc=gallery.getDesc();
            typeName.setText(gallery.getType());
            orginTypeName=gallery.getType();
            gallerynameEdt.setText(gallery.getGalleryName());
            orginEditName=gallery.getGalleryName();
            // Only type 908 fills the task rows, and initView shows those rows only for that type.
            if (GALLERY_TYPE==908){
                tbbhTv.setText(gallery.getTbbh());
                xzqTv.setText(gallery.getXzqmc());
                tasknameTv.setText(gallery.getTaskType());
            }
            // Cleared first so that running this again does not duplicate clips.
            audioMedias.clear();
            if(mIsOnlinePreview) {
                // Returns with an empty clip list when the gallery has no online media, so the
                // sort and adapter notify below are skipped.
                if (!CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    return;
                }
                for (Media onlineMedia : gallery.getOnlineMediaList()) {
                    // Keeps only media of type 3, the same type the offline branch asks GalleryDao
                    // for.
                    if (onlineMedia.getType()==3) {
                        audioMedias.add(onlineMedia);
                    }
                }
                // Sorts ascending by the time text compared as strings, so order is lexicographic:
                // for example "09" sorts before "10", but "9" sorts after "10".
                Collections.sort(audioMedias, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        String a = StringUtil.getString(((Media) o1).getTime(), "null", "");
                        String b = StringUtil.getString(((Media) o2).getTime(), "null", "");
                        return a.compareTo(b);
                    }
                });
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            }else {
                // GalleryDao appends this gallery's type-3 media to audioMedias in ascending order
                // and returns false on failure, leaving the reason in error.
                if (!GalleryDao.getInstance(getActivity()).getMediaListByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                } else {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 初始化录音列表
     */
    private void initRecycler(){
        // Vertical list. The cache keeps up to 50 off-screen item views without rebinding them.
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        audioRecordRecycler.setItemViewCacheSize(50);
        // Built as a raw CommonAdapter for Media items; convert casts each item and delegates to
        // convertMedia.
        audioAdapter=new CommonAdapter(getActivity(), Media.class, R.layout.item_audio_record_layout) {

            // Binds one clip row: it sizes the bar from the clip's length, shows the seconds,
            // restarts the animation of a row flagged as started, and wires tap-to-play and
            // long-press-to-delete.
            protected void convertMedia(ViewHolder h, final Media audio, final int position) {
                final LinearLayout timeLength= (LinearLayout) h.getView(R.id.time_length);
                final ImageView audioImg= (ImageView) h.getView(R.id.audio_img);
                TextView timeTv= (TextView) h.getView(R.id.time_tv);
                if (audio!=null){
                    int lenght=getAudioLenght(audio.getTimeLength());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lenght, DensityUtil.dip2px(getActivity(),35));
                    params.setMargins(DensityUtil.dip2px(getActivity(),10),0,0,0);
                    //View,设置Layout布局参数
                    timeLength.setLayoutParams(params);
                    timeTv.setText(audio.getTimeLength()+"″");
                }
                // The drawable of a started row becomes the shared animationDrawable. The tap,
                // completion and error handlers later reset it to frame 0 and stop it, and only
                // one drawable is tracked at a time.
                if (audio.isStart()){
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }
                timeLength.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on the clip that is playing stops it. Any other tap stops
                        // the current clip and starts this one.
                        if (isPlay&&(playMedia!=null)&&(playMedia==audio)){
                            //停止播放
                            audio.setStart(false);
                            if (animationDrawable!=null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay=false;
                        }else{
                            //开启播放
                            if (animationDrawable!=null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            // Exactly one clip ends up flagged as started. The
                            // notifyDataSetChanged that follows rebinds the rows, so only that
                            // row's animation runs.
                            for (Media media:audioMedias){
                                if (media==audio){
                                    media.setStart(true);
                                }else{
                                    media.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay=true;
                            playMedia=audio;
                            // Online preview always plays the download URL directly. Offline, a
                            // non-empty local path is played as a file; otherwise the clip is
                            // downloaded first.
                            String path =mIsOnlinePreview?audio.getDownloadUrl(): audio.getLocalPath();
                            if (mIsOnlinePreview||(audio.getLocalPath()!=null&&!audio.getLocalPath().equals(""))){//本地路径不为空
                                AudioPlayer.play(path
                                        , new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                audio.setStart(false);
                                                if (animationDrawable!=null){
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                    isPlay=false;
                                                }
                                            }
                                        });
                            }else{//本地路径为空,先下载
                                audio.getDownloadUrl();
                                // The download runs inside map. Its success consumer records the
                                // path and starts playback, and its error consumer resets the play
                                // state.
                                Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer code) throws IOException {
                                        // The file goes to GALLERY_DIR_PATH/<gallery id>/<media
                                        // id>.mp3. The folder is created if it is missing, and
                                        // createNewFile's result is ignored, so an existing file
                                        // at that path is reused.
                                        File direct = new File(SurveyApp.GALLERY_DIR_PATH + File.separator+gallery.getId());
                                        if (!direct.exists()) {
                                            direct.mkdirs();
                                        }
                                        String fileName = audio.getId() + ".mp3";
                                        File audioFile = new File(direct.getAbsolutePath(),fileName);
                                        audioFile.createNewFile();
                                        String filePath="";
                                        // The server path is preferred; the download URL is used
                                        // only when the server path is empty.
                                        if (TextUtils.isEmpty(audio.getServerpath())){
                                            filePath=audio.getDownloadUrl();
                                        }else {
                                            filePath=audio.getServerpath();
                                        }
                                        // Asks the survey logic for an OBS URL for the path. When
                                        // the result is empty, the path itself is downloaded.
                                        String obsUrl=( (SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl( filePath,error);
                                        String url=TextUtils.isEmpty( obsUrl)?filePath:obsUrl;
                                        // On failure the file is deleted and an IOException
                                        // carrying the error text reaches the error consumer.
                                        if (((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(audioFile, error,url)) {
                                            return audioFile;
                                        } else {
                                            audioFile.delete();
                                            throw new IOException(error.toString());
                                        }
                                    }
                                }).compose(RxJavaUtil.<File>transformerToMain())
                                        .subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File audioFile) {
                                                // Stores the local path on the Media and in the
                                                // database so later taps play the file without
                                                // downloading it again. A database failure only
                                                // shows a Toast, and playback still starts.
                                                audio.setLocalPath(audioFile.getAbsolutePath());
                                                GalleryDao dao= GalleryDao.getInstance(getActivity());
                                                if (!dao.updateMediaLocaPathByID(audio.getId(),audioFile.getAbsolutePath(),error)){
                                                    Toast.makeText(getActivity(),"本地路径写入失败！",Toast.LENGTH_SHORT).show();
                                                }
                                                //开始播放
                                                AudioPlayer.play(audioFile.getAbsolutePath()
                                                        , new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mp) {
                                                                audio.setStart(false);
                                                                if (animationDrawable!=null){
                                                                    animationDrawable.selectDrawable(0);
                                                                    animationDrawable.stop();
                                                                    isPlay=false;
                                                                }
                                                            }
                                                        });
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable t) {
                                                // Playback state is reset only if this clip is still
                                                // the current one, so a failed download does not
                                                // stop a different clip the user started in the
                                                // meantime.
                                                audio.setStart(false);
                                                if (playMedia==audio){
                                                    isPlay=false;
                                                    if (animationDrawable!=null){
                                                        animationDrawable.selectDrawable(0);
                                                        animationDrawable.stop();
                                                    }
                                                }
                                                Toast.makeText(getActivity(),t.getMessage(),Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        }
                    }
                });
                timeLength.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The dialog asks for confirmation before the clip is deleted.
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dlg) {
                                dlg.dismiss();
                                GalleryDao dao=GalleryDao.getInstance(getActivity());
                                // On success the clip is removed from the list and isChange is
                                // set. On failure the dao's error text is shown and the list stays
                                // as it was.
                                if (dao.deleteMediaById(audio.getId(),gallery,gallery.getId(),true,
                                        gallery.getGalleryType()!=908,error)){
                                    audioMedias.remove(audio);
                                    isChange=true;
                                    if (audioAdapter!=null){
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    Toast.makeText(getActivity(),error.toString(),Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNegative(MessageDialog2 dlg) {
                                dlg.dismiss();
                            }
                        });
                        // Returning true consumes the long click, so no regular click follows it.
                        return true;
                    }
                });
                // Deleting clips by long press is only allowed outside online preview; it is set
                // after the listener, which turns long clicks on.
                timeLength.setLongClickable(!mIsOnlinePreview);
            }

            @Override
            protected void convert(ViewHolder h, Object o, int position) {
                convertMedia(h,(Media) o, position);
            }
        };
        //设置资源模块adapter数据及格式
        audioAdapter.setItems(audioMedias);
        //设置适配器
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * 初始化视图
     */
    private void initView(){
        // Binds every widget from rootView, so it must run after inflation. It also builds the
        // clip adapter through initRecycler and chooses which rows are visible for the gallery
        // type.
        snapNameLl=(LinearLayout) rootView.findViewById(R.id.snap_name_ll);
        snapNameDiver=rootView.findViewById(R.id.snap_name_diver);
        gallerynameEdt=(EditText) rootView.findViewById(R.id.gallery_name_edt);
        placeNameEdt=(EditText) rootView.findViewById(R.id.place_name_tv);
        typeNameP=(LinearLayout) rootView.findViewById(R.id.type_name_p);
        typeNameDivider=rootView.findViewById(R.id.type_name_divier);
        typeName=(TextView)rootView.findViewById(R.id.type_name);
        descP=rootView.findViewById(R.id.descP);
        descTv=(EditText) rootView.findViewById(R.id.desc_tv);
        sdxzP=rootView.findViewById(R.id.sdxz_p);
        sdxzDivider=rootView.findViewById(R.id.sdxz_divider);
        sdxzTv=(TextView) rootView.findViewById(R.id.sdxz_tv);
        wyhcjlP=rootView.findViewById(R.id.wyhcjl_p);
        wyhcjlEt=(EditText) rootView.findViewById(R.id.wyhcjl_et);
        wyhcjlDivider=rootView.findViewById(R.id.wyhcjl_divider);
        signP=rootView.findViewById(R.id.sign_p);
        signName = (TextView)rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout)rootView.findViewById(R.id.sign_view);
        signImg =(ImageView)rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView)rootView.findViewById(R.id.sign_icon);
        // Taps on the signature area, the type row and the sdxz row go to this fragment's onClick.
        signView.setOnClickListener(this);
        //加载语音
        audioRecordRecycler=(RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        initRecycler();
        typeNameP.setOnClickListener(this);
        sdxzP.setOnClickListener(this);
        snap2task=(TextView)rootView.findViewById(R.id.snap_2_task);

        /**
         * 监听软键盘的显示与隐藏，并通知onKeyBoardLister
         */
        gallerynameEdt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout of the name field's view tree and reports the
                // keyboard state each time. For example, with a root height of 1920 and a visible
                // bottom of 1000 the difference is 920, which is more than 1920/3 = 640, so the
                // keyboard counts as shown; a difference of 0 counts as hidden.
                Rect r = new Rect();
                //获取当前界面可视部分
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference>screenHeight/3){
                    if (onKeyBoardLister!=null){
                        onKeyBoardLister.showBaord(true);
                    }

                }else{
                    if (onKeyBoardLister!=null){
                        onKeyBoardLister.showBaord(false);
                    }

                }
            }
        });

        xzqExternalLl=(LinearLayout)rootView.findViewById(R.id.xzq_external_ll);
        xzqTv=(TextView)rootView.findViewById(R.id.xzq_tv);
        xzqExternalDiver=rootView.findViewById(R.id.xzq_external_diver);

        tasknameExternalLl=(LinearLayout)rootView.findViewById(R.id.taskname_external_ll);
        tasknameTv=(TextView)rootView.findViewById(R.id.taskname_tv);
        tasknameExternalDiver=rootView.findViewById(R.id.taskname_external_diver);
        // Cleared before refilling so that a recreated view does not keep views from an earlier
        // inflation.
        taskViews.clear();
        tbbhExternalLl=(LinearLayout)rootView.findViewById(R.id.tbbh_external_ll);
        tbbhTv=(TextView)rootView.findViewById(R.id.tbbh_tv);
        tbbhExternalDiver=rootView.findViewById(R.id.tbbh_external_diver);
        taskViews.add(tbbhExternalLl);
        taskViews.add(tbbhTv);
        taskViews.add(tbbhExternalDiver);
        taskViews.add(sdxzP);
        taskViews.add(sdxzDivider);
        taskViews.add(wyhcjlP);
        taskViews.add(wyhcjlDivider);
        taskViews.add(signP);
        // Type 908 shows the task rows and hides the snapshot name, type and description rows;
        // every other type does the reverse.
        if (GALLERY_TYPE==908){
            for(View v:taskViews){
                v.setVisibility(View.VISIBLE);
            }
            snapNameLl.setVisibility(View.GONE);
            snapNameDiver.setVisibility(View.GONE);
            typeNameP.setVisibility(View.GONE);
            typeNameDivider.setVisibility(View.GONE);
            descP.setVisibility(View.GONE);
        }else{
            for(View v:taskViews){
                v.setVisibility(View.GONE);
            }
            snapNameLl.setVisibility(View.VISIBLE);
            snapNameDiver.setVisibility(View.VISIBLE);
            typeNameP.setVisibility(View.VISIBLE);
            typeNameDivider.setVisibility(View.VISIBLE);
            descP.setVisibility(View.VISIBLE);
        }
        // Calls beforeSnapToTaskSave on the snap detail page and then shows the snap-to-task
        // layout for this gallery. The host activity must be a MainActivity.
        snap2task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).pageManager.getSnapDetail().beforeSnapToTaskSave();
                ((MainActivity)getActivity()).pageManager.getSnapToTask().showLayout(gallery);
            }
        });
    }
    /**
     * Task-only rows whose visibility initView switches together. The field initializer runs at
     * construction, so the list already exists when initView uses it.
     */
    private List<View> taskViews=new ArrayList<>();

    /**
     * 设置地址
     * @param address
     */
    public void setPlaceName(String address){
        if (placeNameEdt!=null){
            placeNameEdt.setText(address);
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * 注册activity结果与签名结果广播
     */
    private void registOnActivityResultReceiver() {
        // Both receivers are registered when the view is created and unregistered in
        // onDestroyView, so they live exactly as long as the view.
        activityResultReceiver = new ActivityResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), activityResultReceiver, new IntentFilter("com.leader.activity_for_result"));
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }

    /**
     * 确认提示
     * @param text
     * @param listener
     */
    private void showComfrimDlg(String text,MessageDialog2.OnMessageListener listener){
        // Two-button confirmation. The first button text goes to the negative action and the
        // second to the positive action, and the size is set as screen fractions after show.
        MessageDialog2 vDialog = new MessageDialog2(getActivity(), null, text,2);
        vDialog.setListener(listener);
        vDialog.setButtonTexts("否","是");
        vDialog.show();
        vDialog.setSize(0.85, 0.22);
    }

    public EditText getPlaceNameEdt() {
        return placeNameEdt;
    }

    @Override
    public void addAudio(Media audio) {
        audioMedias.add(audio);
        isChange=true;
        if (audioAdapter!=null){
            for (Media media:audioMedias){
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes broadcast results on to onActivityResult, with the intent itself as data. -9876 is
     * the default for a missing extra, so a broadcast lacking either code is ignored.
     */
    class ActivityResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode == -9876 || resultCode == -9876) {
                return;
            }
            onActivityResult(requestCode, resultCode, intent);
        }
    }
    /**
     * 监听签名结束广播
     */
    private SignResultReceiver signResultReciver;
    class SignResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the signature on the gallery, then decodes it with Base64Codec into bytes and
            // shows them as a bitmap. Because the gallery now holds the new signature, checkChange
            // reports a change against originSign.
            if (intent != null && gallery != null) {
                gallery.setSign(intent.getStringExtra("sign"));
                byte[] sign = Base64Codec.decode(gallery.getSign());
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(sign, 0, sign.length));
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==TYPE_SELECT){
            if (resultCode== Activity.RESULT_OK){
                String type=data.getStringExtra("typeName");
                if(type!=null){
                    typeName.setText(type);
                }
            }
        }else if (requestCode==TYPE_SDXZ){
            if (resultCode== Activity.RESULT_OK){
                String type=data.getStringExtra("sdxz");
                sdxzTv.setText(StringUtil.getString(type,""));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sign_view:
                Intent intent = new Intent(getActivity(),SignActivity.class);
                startActivity(intent);
                break;
            case R.id.type_name_p:
                Intent typeIntent=new Intent(getActivity(), SnapTypeActivity.class);
                typeIntent.putExtra("type",typeName.getText().toString());
                typeIntent.putExtra("request_code",TYPE_SELECT);
                startActivityForResult(typeIntent,TYPE_SELECT);
                break;
            case R.id.sdxz_p:
                Intent sdxzIntent=new Intent(getActivity(), ChooseSdxzActivity.class);
                sdxzIntent.putExtra("sdxz",sdxzTv.getText().toString());
                sdxzIntent.putExtra("request_code",TYPE_SDXZ);
                startActivityForResult(sdxzIntent,TYPE_SDXZ);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_external_situation,container,false);
        //注册activity跳转
        registOnActivityResultReceiver();
        initView();
        initDatas();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver!=null){
            getActivity().unregisterReceiver(activityResultReceiver);
        }
        if (signResultReciver!=null){
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public boolean checkChange() {
        if (gallerynameEdt.getText()!=null&&!gallerynameEdt.getText().toString().equals("")){
            if (!gallerynameEdt.getText().toString().equals(orginEditName)){
                isChange=true;
            }
        }
        if (placeNameEdt.getText()!=null&&!placeNameEdt.getText().toString().equals("")){
            if (!placeNameEdt.getText().toString().equals(orginName)){
                isChange=true;
            }
        }
        if (!descTv.getText().toString().equals(StringUtil.getString(orginDesc, ""))){
            isChange=true;
        }
        if (!typeName.getText().toString().equals(StringUtil.getString(orginTypeName, ""))){
            isChange=true;
        }
        if (gallery != null && !StringUtil.getString(gallery.getSign(), "").equals(StringUtil.getString(originSign, ""))) {
            isChange=true; // a new signature from the pad
        }
        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        if (gallerynameEdt.getText()!=null&&!gallerynameEdt.getText().toString().equals("")){
            if (!gallerynameEdt.getText().toString().equals(orginEditName)){
                return true;
            }
        }
        if (placeNameEdt.getText()!=null&&!placeNameEdt.getText().toString().equals("")){
            if (!placeNameEdt.getText().toString().equals(orginName)){
                return true;
            }
        }
        if (!descTv.getText().toString().equals(StringUtil.getString(orginDesc, "")))
        {
            return true;
        }
        if (!typeName.getText().toString().equals(StringUtil.getString(orginTypeName, ""))){
            return true;
        }
        return false;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery.getName()!=null&&!gallery.getName().toString().equals("")){
            orginName=gallery.getName();
        }
        orginDesc=gallery.getDesc();
        orginTypeName=gallery.getType();
        orginEditName=gallery.getGalleryName();
        originSign=gallery.getSign();
    }

    /**
     * Requires the view to exist, because descTv is only bound in initView.
     */
    public void setDesc(String str){
        descTv.setText(str);
    }

    @Override
    public boolean save(Gallery gallery) {
        if (gallerynameEdt.getText()!=null&&!gallerynameEdt.getText().toString().equals("")){
            gallery.setGalleryName(gallerynameEdt.getText().toString());
        }
        if (placeNameEdt.getText()!=null&&!placeNameEdt.getText().toString().equals("")){
            gallery.setName(placeNameEdt.getText().toString());
        }
        gallery.setDesc(descTv.getText().toString());
        gallery.setType(typeName.getText().toString());
        return true;
    }

    /**
     * Resets the baseline from this fragment's own gallery, not from the Gallery passed to save,
     * and clears isChange so that later checks start fresh.
     */
    public void saveOk() {
        if (gallery != null) {
            setOrginGallery(gallery);
            isChange = false;
        }
    }
}
