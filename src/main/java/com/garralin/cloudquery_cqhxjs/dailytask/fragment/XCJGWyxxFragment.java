/*
 * Shows a TaskXcJgTb record's three text fields, its Base64 signature image and its audio clips,
 * lets the user edit them, and reports whether anything differs from the loaded values.
 * onCreateView registers the signature receiver, binds the views, builds the audio adapter and
 * only then loads the data, so initDatas can notify an adapter that already exists. The signature
 * receiver, addAudio, the delete dialog and the text fields all feed shared state (newSign,
 * audioMedias, isChange). checkChange, checkChangeWithoutAudio and save read that state back.
 * Playback goes through the static AudioPlayer, and a clip with no local file is first downloaded
 * in an Observable chain.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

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

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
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
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import io.reactivex.Observable;

/**
 * The record comes from the two-argument constructor. The no-argument constructor leaves gallery
 * null, and initDatas then fills nothing.
 */
public class XCJGWyxxFragment extends BaseWithAudioFragment {

    private EditText etWyjgXcjg;
    private EditText etWylxXcjg;
    private TextView tvWyjlXcjg;
    private EditText etWyjlXcjg;

    private RelativeLayout signP;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;


    private RecyclerView audioRecordRecycler;
    private ViewGroup rootView;
    private ImageView iv_input_wyjg,iv_input_wylx,iv_input_wyjl;

    /**
     * True while a clip started from this list is playing. Together with playMedia it tells a
     * second tap on the same row (stop) apart from a tap on another row (switch). It is cleared on
     * stop and on download failure, and on completion when an animation exists.
     */
    private boolean isPlay;


    //当前开始播放的媒体
    private Media playMedia;
    private TaskXcJgTb gallery;
    /**
     * The origin values are the baseline that checkChange compares against. newSign is the current
     * signature, replaced by SignResultReceiver, and it is what save writes back.
     */
    private String originWyjg,originWylx,originWyjl,originSign,newSign;
    /**
     * Sticky flag. addAudio, a successful deletion and checkChange set it, and nothing here clears
     * it, so once true, checkChange keeps returning true.
     */
    private boolean isChange;
    //动画
    private AnimationDrawable animationDrawable;
    //错误信息
    private StringBuffer error=new StringBuffer();

    //私有变量 是否是在线预览
    private boolean mIsOnlinePreview;
    //签名结果广播理器
    private SignResultReceiver signResultReciver;
    //签名界面广播action
    public static final String ACTIVITY_SIGN_ACTIION="com.leader.sign_result";
    private CommonAdapter<Media> audioAdapter;
    /**
     * Duration cap in the same unit as Media.getTimeLength (3 * 60 = 180). A longer clip is drawn
     * at the same width as a clip of exactly 180.
     */
    public final static int MaxAudioTime = 3 * 60;
    /**
     * Handed to audioAdapter through setItems. The code only changes it in place (clear, add,
     * remove, flag updates) and then calls notifyDataSetChanged.
     */
    private List<Media> audioMedias=new ArrayList<>();
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Kept in a field so onDestroyView has a reference to remove.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Gives the bubble width in pixels: 50dp plus a share of screenWidth - fixWidth (that is,
     * 150dp) in proportion to the clamped duration. Example at 3 px/dp: the span is 450 px, so a
     * 60-unit clip gets 150 + 450 / 180 * 60 = 300 px. A clip of 180 or more gets 600 px, and a
     * zero-length clip gets just 150 px.
     */
    private int getAudioLenght(long audioTime) {
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int fixWidth = screenWidth - DensityUtil.dip2px(getActivity(), 150);
        if (audioTime > MaxAudioTime) {
            audioTime = MaxAudioTime;
        }
        // The division is done in float so the fraction per unit is kept; only the final product
        // is truncated to int.
        int plusWidth = (int) (((float) (screenWidth - fixWidth) / MaxAudioTime) * audioTime);
        return  DensityUtil.dip2px(getActivity(), 50) + plusWidth;
    }

    /**
     * Handles the broadcast sent under ACTIVITY_SIGN_ACTIION. Its "sign" extra is a Base64 string
     * that is decoded into image bytes for signImg. newSign is updated even when gallery is null,
     * so checkChange still sees the new signature.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                newSign= intent.getStringExtra("sign");
                if(gallery!=null){
                    gallery.setSign(newSign);
                    if(signImg!=null){
                        // Base64Codec.decode runs twice, once for the bytes and once for their
                        // length. Both calls get the same input.
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(newSign),0,Base64Codec.decode(newSign).length));
                    }
                }
            }
        }
    }

    /**
     * Copies the record into the form and takes a snapshot of the baseline values. A text field is
     * set only when its value is non-null and non-empty; otherwise it keeps the layout's text. In
     * preview mode the audio list comes from the record's online media; otherwise it comes from
     * the local database, by gallery id.
     */
    private void initDatas(){
        if(gallery!=null){
            // Preview mode turns off editing of the first text field.
            if (mIsOnlinePreview) {
                etWyjgXcjg.setEnabled(false);
            } else {
                etWyjgXcjg.setEnabled(true);
            }
            if(gallery.getWyjg()!=null&&!gallery.getWyjg().equals("")){
                etWyjgXcjg.setText(gallery.getWyjg());
            }
            if(gallery.getWylx()!=null&&!gallery.getWylx().equals("")){
                etWylxXcjg.setText(gallery.getWylx());
            }
            if(gallery.getWyjl()!=null&&!gallery.getWyjl().equals("")){
                etWyjlXcjg.setText(gallery.getWyjl());
            }
            if(gallery.getSign()!=null&&!gallery.getSign().equals("")) {
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(gallery.getSign()),0,Base64Codec.decode(gallery.getSign()).length));
            }
            originWyjg=gallery.getWyjg();
            originWylx=gallery.getWylx();
            originWyjl=gallery.getWyjl();
            originSign=gallery.getSign();
            // newSign starts equal to originSign, so a signature the user has not touched compares
            // as unchanged.
            newSign= gallery.getSign();
            // The list is cleared first so that calling this again does not duplicate clips.
            audioMedias.clear();
            if (mIsOnlinePreview) {
                List<Media> onlineMediaList = gallery.getOnlineMediaList();
                if (CollectionUtil.isNotEmpty(onlineMediaList)) {
                    for (Media media : onlineMediaList) {
                        // 3: audio media
                        if (media.getType() == 3) {
                            audioMedias.add(media);
                        }
                    }
                    // Clips are ordered by comparing the strings from StringUtil.getString
                    // lexically. The order is therefore chronological only for a fixed-width
                    // format: "09:30" sorts before "10:05", but "9:30" would sort after it.
                    Collections.sort(audioMedias, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareAudioTime((Media) o1, (Media) o2);
                        }

                        public int compareAudioTime(Media o1, Media o2) {
                            String s1 = StringUtil.getString(o1.getTime(), "null", "");
                            String s2 = StringUtil.getString(o2.getTime(), "null", "");
                            return s1.compareTo(s2);
                        }
                    });
                    // The adapter is null only if this runs before initRecycler. In onCreateView
                    // it has already been built.
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                GalleryDao galleryDao = GalleryDao.getInstance(getActivity());
                // The DAO fills audioMedias directly with type-3 media for this gallery id, in
                // ascending order. When it returns false, its message is in error.
                if (galleryDao.getMediaListByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), "获取语音失败："+ error, Toast.LENGTH_SHORT).show();
                }
            }
        }


    }
    /**
     * Sets up a vertical list. The cache of 50 keeps up to 50 offscreen rows bound without
     * rebinding.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL,false));
        audioRecordRecycler.setItemViewCacheSize(50);
        // CommonAdapter is used as a raw type, so convert receives an Object and casts it to
        // Media.
        audioAdapter = new CommonAdapter(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            // Sizes each row from the clip's duration, restarts the animation on the row flagged
            // as playing, and wires a tap to play or stop and a long press to delete.
            protected void bindAudioItem(ViewHolder viewHolder, final Media item, int position) {
                LinearLayout lLLayout = (LinearLayout) viewHolder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    lLLayout.setLongClickable(false);
                } else {
                    lLLayout.setLongClickable(true);
                }
                ImageView iv = (ImageView) viewHolder.getView(R.id.audio_img);
                TextView tv = (TextView) viewHolder.getView(R.id.time_tv);
                if (item != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(item.getTimeLength()),
                            DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    lLLayout.setLayoutParams(layoutParams);
                    tv.setText(item.getTimeLength()+"″");
                }
                // notifyDataSetChanged rebinds every row. The row whose item has isStart set takes
                // over the shared animationDrawable field and starts animating here.
                if (item.isStart()) {
                    animationDrawable = (AnimationDrawable) iv.getDrawable();
                    animationDrawable.start();
                }

                lLLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on the clip that is playing stops it, resets its animation
                        // to the first frame and rebinds the list.
                        if (isPlay&&playMedia!=null&&playMedia==item) {
                            item.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay= false;
                        } else {
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media media1:audioMedias){
                                if(media1==item){
                                    media1.setStart(true);
                                }else{
                                    media1.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();

                            isPlay= true;
                            playMedia=item;
                            // In preview mode the clip plays from its download URL. Otherwise it
                            // plays from the local file path.
                            String path = mIsOnlinePreview ? item.getDownloadUrl() : item.getLocalPath();
                            //如果没有本地的路径需要下载
                            if (mIsOnlinePreview == false && (item.getLocalPath() == null || item.getLocalPath().equals(""))) {
                                String downloadUrl = item.getDownloadUrl();
                                // Observable.just(1) only starts the chain, and its value is
                                // ignored. A failed download throws an IOException carrying the
                                // error text, which sends control to the error consumer below.
                                Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws IOException {
                                        File file = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        File audioFilePath =new File(file.getAbsolutePath(), item.getId() + ".mp3");
                                        audioFilePath.createNewFile();
                                        if (((SurveyApp)getActivity().getApplication()).getSurveyLogic().downloadSamllFile(audioFilePath, error, downloadUrl)) {
                                            return audioFilePath;
                                        }
                                        throw new IOException(error.toString());
                                    }
                                }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) {
                                        item.setLocalPath(file.getAbsolutePath());
                                        // The path is stored in the database so that later taps
                                        // skip the download. If that write fails, only a toast
                                        // appears and playback still goes ahead.
                                        if (!GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(item.getId(), file.getAbsolutePath(), error)) {
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }
                                        String path = file.getAbsolutePath();
                                        // When the clip finishes, the item's flag is cleared and
                                        // the animation returns to its first frame.
                                        AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                item.setStart(false);
                                                if(animationDrawable!=null){
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                    isPlay= false;
                                                }
                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // A failed download undoes the playing state set by the
                                        // tap and shows the exception message.
                                        item.setStart(false);
                                        isPlay= false;
                                        if(animationDrawable!=null){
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
                                        item.setStart(false);
                                        if(animationDrawable!=null){
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay= false;
                                        }
                                    }
                                });
                            }

                        }

                    }
                });

                // A long press asks for confirmation before deleting the clip.
                lLLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                dialog.dismiss();
                                GalleryDao galleryDao = GalleryDao.getInstance(getActivity());
                                // On success the clip leaves the list and isChange is set, so the
                                // deletion counts as an unsaved change. The last boolean argument
                                // is true for any gallery type other than 908.
                                if (galleryDao.deleteMediaById(item.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error)) {
                                    audioMedias.remove(item);
                                    isChange=true;
                                    if (audioAdapter != null) {
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(getActivity(),error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onNegative(MessageDialog2 dialog) {
                                dialog.dismiss();
                            }
                        });
                        // Returning true consumes the long press, so no click fires afterwards.
                        return true;
                    }
                });

            }

            @Override
            protected void convert(ViewHolder viewHolder, Object o, int position) {
                Media item = (Media) o;
                bindAudioItem(viewHolder, item, position);
            }
        };
        // The adapter is given the shared list, so later changes to audioMedias show up after a
        // notify.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }
    /**
     * Looks up every view, installs the keyboard-detection listener and attaches the click
     * handlers for signing and for the three input icons.
     */
    private void initView(){
        etWyjgXcjg=(EditText)rootView.findViewById(R.id.et_wyjg_xcjg);
        etWylxXcjg=(EditText)rootView.findViewById(R.id.et_wylx_xcjg);
        tvWyjlXcjg=(TextView)rootView.findViewById(R.id.tv_wyjl_xcjg);
        etWyjlXcjg=(EditText)rootView.findViewById(R.id.et_wyjl_xcjg);
        iv_input_wyjg=(ImageView)rootView.findViewById(R.id.iv_input_wyjg);
        iv_input_wylx=(ImageView)rootView.findViewById(R.id.iv_input_wylx);
        iv_input_wyjl=(ImageView)rootView.findViewById(R.id.iv_input_wyjl);


        signP=(RelativeLayout)rootView.findViewById(R.id.sign_p);
        signName=(TextView)rootView.findViewById(R.id.sign_name);
        signView=(RelativeLayout)rootView.findViewById(R.id.sign_view);
        signImg=(ImageView)rootView.findViewById(R.id.sign_img);
        signIcon=(ImageView)rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler=(RecyclerView)rootView.findViewById(R.id.audio_record_recycler);
        // Each layout pass compares the root height with the bottom of the visible frame. A gap
        // larger than a third of the screen counts as the keyboard showing. Example: a root of
        // 1920 px with a visible bottom of 1100 px gives 820 > 640, so the keyboard is showing. A
        // 100 px gap gives false.
        etWyjgXcjg.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前界面可视部分
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //此处就是用来获取键盘的高度的，在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                boolean isKeyboardShowing = false;
                if (heightDifference > screenHeight / 3) {
                    // 超过屏幕三分之一则表示弹出了输入法
                    isKeyboardShowing = true;
                }
                // The listener is optional, and it is called on every layout pass, not only when
                // the state changes.
                if(onKeyBoardLister!=null){
                    onKeyBoardLister.showBaord(isKeyboardShowing);
                }
            }
        });

        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signature does not come back as an activity result. It arrives as a
                // broadcast handled by SignResultReceiver.
                Intent intent=new Intent(getActivity(),SignActivity.class);
                startActivity(intent);
            }
        });

        iv_input_wyjg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each input icon hands its own text field to
                // WjbsJbxxFragment.showSoftInputFromWindow.
                WjbsJbxxFragment.showSoftInputFromWindow(etWyjgXcjg);
            }
        });

        iv_input_wylx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WjbsJbxxFragment.showSoftInputFromWindow(etWylxXcjg);
            }
        });

        iv_input_wyjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WjbsJbxxFragment.showSoftInputFromWindow(etWyjlXcjg);
            }
        });

    }

    /**
     * Registers the signature receiver through ReceiverUtil for ACTIVITY_SIGN_ACTIION. It must run
     * before SignActivity can be opened, and onDestroyView unregisters it.
     */
    private void registReciver(){
        signResultReciver=new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }
    /**
     * Shows a two-button confirmation dialog; the listener receives the positive and negative
     * choices. The size is set after show(), to 0.85 and 0.22.
     */
    private void showComfrimDlg(String msg,MessageDialog2.OnMessageListener listener) {
        MessageDialog2 messageDialog = new MessageDialog2(getActivity(), null, msg, 2);
        messageDialog.setListener(listener);
        messageDialog.setButtonTexts("否", "是");
        messageDialog.show();
        messageDialog.setSize(0.85d,0.22d);
    }
    /**
     * Stores the record and the preview flag. The views are not filled until onCreateView runs
     * initDatas.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public XCJGWyxxFragment(TaskXcJgTb gallery,boolean isOnlinePreview) {
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * Android recreates fragments through a public no-argument constructor. In that case gallery
     * stays null and preview mode is off.
     */
    public XCJGWyxxFragment() {
    }

    /**
     * Appends a new clip and marks the form as changed. When the adapter exists, every clip's
     * start flag is cleared so that no row animates after the rebind.
     */
    @Override
    public void addAudio(Media mediaItem) {
        audioMedias.add(mediaItem);
        isChange=true;
        if (audioAdapter != null) {
            for (Media media:audioMedias){
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean checkChange() {
        String s_etWyjgXcjg=etWyjgXcjg.getText().toString()==null?"":etWyjgXcjg.getText().toString();
        boolean change = !StringUtil.getString(s_etWyjgXcjg, "").equals(StringUtil.getString(originWyjg, ""));
        if(change){
            isChange=true;
        }
        String s_etwylxXcjg=etWylxXcjg.getText().toString()==null?"":etWylxXcjg.getText().toString();
        change=!StringUtil.getString(s_etwylxXcjg, "").equals(StringUtil.getString(originWylx, ""));
        if(change){
            isChange=true;
        }
        String s_Wyjl=etWyjlXcjg.getText().toString()==null?"":etWyjlXcjg.getText().toString();
        change=!StringUtil.getString(s_Wyjl, "").equals(StringUtil.getString(originWyjl, ""));
        if(change){
            isChange=true;
        }
        change = !StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""));
        if(change){
            isChange=true;
        }
       return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {

        return !StringUtil.getString(etWyjgXcjg.getText().toString(),"")
                .equals(StringUtil.getString(originWyjg, "")) ||
                !StringUtil.getString(etWylxXcjg.getText().toString(),"").equals(StringUtil.getString(originWylx, ""))
                || !StringUtil.getString(etWyjlXcjg.getText().toString(),"").equals(StringUtil.getString(originWyjl, ""))||
                !StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_xcjgwyxx, container, false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        if(signResultReciver!=null){
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public boolean save(Gallery gallery) {
        if(gallery instanceof TaskXcJgTb){
            TaskXcJgTb taskXcJgTb=(TaskXcJgTb)gallery;
            //基本信息
            taskXcJgTb.setWyjg(etWyjgXcjg.getText().toString());
            taskXcJgTb.setWyjl(etWyjlXcjg.getText().toString());
            taskXcJgTb.setWylx(etWylxXcjg.getText().toString());
            taskXcJgTb.setSign(newSign);
        }
        return true;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister listener) {
        onKeyBoardLister=listener;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        if(gallery instanceof TaskXcJgTb){
            TaskXcJgTb gh=(TaskXcJgTb)gallery;
            originWyjg=gh.getWyjg();
            originWylx=gh.getWylx();
            originWyjl=gh.getWyjl();
        }
    }
}
