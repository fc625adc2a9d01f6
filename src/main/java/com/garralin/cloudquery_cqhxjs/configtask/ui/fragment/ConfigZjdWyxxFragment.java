/*
 * Builds and runs a form page that shows the outwork fields of one ConfigTaskTuban, a picker for
 * the registration status, an editable conclusion, an optional handwritten signature and a list of
 * voice recordings for the record. The constructor or initDatas(ConfigTaskTuban) copies the
 * record's id and signature into fieldKeyValue, and onCreateView then binds views, builds both
 * recycler adapters and fills them from the record. Edits collect in the adapter's contents map,
 * in the originX/afterX string pairs and in the isChange flag. checkChange compares them with the
 * stored field values, and save writes them back into the TaskField objects. Signatures arrive by
 * a broadcast from SignActivity, and audio items are played, downloaded on demand or deleted in
 * place.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Type;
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
 * desc   :补充信息
 */
@Deprecated
public class ConfigZjdWyxxFragment extends BaseWithAudioFragment {

    /**
     * Field names looked up in tuban.getTaskFields(). F_DCDEQK and F_DCJL drive the two dedicated
     * rows, while F_ID and F_SIGN are copied into fieldKeyValue.
     */
    private static final String F_DCDEQK = "f_dcdjqk";//调查登记情况
    private static final String F_DCJL= "f_dcjl";//调查结论
    private static final String F_ID = "f_id";
    private static final String F_SIGN = "f_sign";
    /**
     * Upper bound on a recording's length in getAudioLenght; longer recordings all get the widest
     * bubble.
     */
    public static final int MaxAudioTime = 180;

    /**
     * Intent action that SignResultReceiver is registered for in registReciver.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";


    //ViewGroup视图
    private ViewGroup rootView;
    //签字
    private RelativeLayout signP;
    private  RelativeLayout signView;
    private TextView signName;
    private ImageView signImg;
    private ImageView signIcon;

    private RecyclerView audioRecordRecycler;
    private CommonAdapter<Media> audioAdapter;
    private List<Media> audioMedias = new ArrayList<>();
    /**
     * Animation of the bubble currently marked as started; convert reassigns it, and every stop
     * path resets it to frame 0.
     */
    private AnimationDrawable animationDrawable;
    /**
     * True while a recording started from this list is meant to be playing; together with
     * playMedia it decides whether a tap stops or switches playback.
     */
    private boolean isPlay;
    private Media playMedia;

    private RecyclerView outworkeditRecycler;

    /**
     * Shared buffer passed to the data-manager, download and DAO calls; a failed download turns
     * its text into the IOException message.
     */
    private StringBuffer error = new StringBuffer();
    private SignResultReceiver signResultReciver;

    private ProgressDialog mProgress;

    private TextView tv_qlr;//权利人
    private TextView tv_qlxz;//权利性质
    private View view_dcdjqk;//调查登记情况
    private TextView need_dcdjqk;//调查登记情况
    private TextView tv_dcdjqk;//调查登记情况
    private View view_dcjl;
    private View need_dcjl;
    private EditText tv_dcjl;//调查结论

    /**
     * Original values of fields with f_isoutwork == 1, keyed by field, refilled whenever a record
     * is bound.
     */
    private Map<TaskField,Object> orginValues = new HashMap<>();
    private OnAudioPressListener onAudioPressListener;
    //当前表单数据
    private ConfigTaskTuban tuban;

    /**
     * Holds only the F_ID and F_SIGN values of the bound record; F_ID names the media gallery and
     * the download folder.
     */
    private Map<String,String> fieldKeyValue = new HashMap<>();

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;

    /**
     * Set by audio add or delete and by a new signature; checkChange returns true at once when it
     * is set.
     */
    private boolean isChange;//如果语音有变化，则有变化


    private View popView;
    private View popBack;
    private TextView popTitle;
    private CommonAdapter<Type> commonAdapter;
    private RecyclerView popRecyclerView;
    /**
     * Four fixed status options shared with the popup adapter; initDatas rebuilds them so the
     * stored status shows as selected.
     */
    private List<Type> types = new ArrayList<>();
    private PopupWindow popupWindow;

    /**
     * Status and conclusion as loaded, compared with the after values (the current UI text) in
     * checkChange and written from them in save.
     */
    private String originDcdjqk;

    private String originDcjl;

    private String afterDcdjqk;

    private String afterDcjl;


    /*
    配置任务
     */
    private ConfigTaskInfo taskInfo;
    /**
     * In online preview, recordings are not loaded from the local database, long-click delete is
     * turned off and playback uses the download URL directly.
     */
    private boolean mIsOnlinePreview;
    private ConfigTaskDataManager dataManager;

    public ConfigZjdWyxxFragment() {
    }

    /**
     * Binds a record before any view exists: it fills orginValues and fieldKeyValue the same way
     * initDatas(ConfigTaskTuban) does, then opens a data manager on the database file named after
     * the task's table. The view setup runs later, in onCreateView.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdWyxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        // Casts F_ID and F_SIGN values to String, so those fields must hold strings or null.
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if(field.f_fieldname.equals(F_ID)){
                fieldKeyValue.put(F_ID,(String) field.getValue());
            }else if(field.f_fieldname.equals(F_SIGN)){
                fieldKeyValue.put(F_SIGN,(String) field.getValue());
            }
        }
        // The database path is CONFIG_TASK_PATH/<f_tablename>.db, and the record's task fields are
        // also passed to the manager.
        mIsOnlinePreview = isOnlinePreview;
        //dataManager
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
    }

    /**
     * Width in pixels of a recording bubble: 50dp plus a fixed step per unit of length. The step
     * is 150dp in pixels divided by 180 with integer division; at 450px for 150dp it is 2px, so a
     * 60 long clip gets 150 + 2*60 = 270px.
     */
    private int getAudioLenght(long timeLength){
        int screenWidthPx = DensityUtil.getScreenWidth(getActivity());
        int minWidth = screenWidthPx-DensityUtil.dip2px(getActivity(),150);
        // Clamps to MaxAudioTime, so no bubble grows past 50dp plus 180 steps.
        long tempTimeLength = timeLength>MaxAudioTime?MaxAudioTime:timeLength;
        int interdval = (screenWidthPx-minWidth)/MaxAudioTime;
        int lenth = (int) (DensityUtil.dip2px(getActivity(),50) + interdval * tempTimeLength);
        return lenth;
    }

    /**
     * Fills the views from the current tuban. It needs initView and initRecycler done first,
     * because it touches the sign, status and conclusion views and configTaskWyxxAdapter.
     */
    private void initDatas(){
        if(tuban!=null){

            // Binding a record starts with no pending change, so edits are counted only from here
            // on.
            isChange = false;

            // Signature row shows only for tasks with f_needsign == 1; a stored value is
            // Base64-decoded into a bitmap, and an empty or null one clears the image.
            if(taskInfo.f_needsign==1){
                signP.setVisibility(View.VISIBLE);

                if(fieldKeyValue.get(F_SIGN)!=null && !fieldKeyValue.get(F_SIGN).equals("")){
                    Bitmap bitmap = BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_SIGN)),0,Base64Codec.decode(fieldKeyValue.get(F_SIGN)).length);
                    signImg.setImageBitmap(bitmap);
                }else{
                    signImg.setImageBitmap(null);
                }
            }
            else{
                signP.setVisibility(View.GONE);
            }


            // The list is cleared even in online preview, so a previous record's recordings never
            // stay visible.
            audioMedias.clear();
            if(!mIsOnlinePreview){
                // Query media of this record's gallery id with type code 3, ordered oldest first
                // by f_time.
                String[] values = new String[]{fieldKeyValue.get(F_ID),String.valueOf(3)};
                List<Media> medias = dataManager.selectMedias("where f_galleryid=? and f_type = ? ",values," order by f_time asc",null,error);
                audioMedias.addAll(medias);
                if(audioAdapter!=null){
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }


            // Collects the outwork fields that are not the status or conclusion field, so those
            // two show only in their dedicated rows.
            List<TaskField> temp = new ArrayList<>();

            for (TaskField field:tuban.getTaskFields()) {
                if(F_DCDEQK.equals(field.f_fieldname)){
                    view_dcdjqk.setVisibility(View.VISIBLE);
                    // The stored value goes through String.valueOf, so a null value becomes the
                    // text "null" before StringUtil.getString normalises it; the after value
                    // starts equal to the origin so an untouched form reports no change.
                    originDcdjqk = StringUtil.getString(String.valueOf(field.getValue()),"null","");
                    afterDcdjqk = originDcdjqk;
                    if(!TextUtils.isEmpty(originDcdjqk)){
                        tv_dcdjqk.setText(originDcdjqk);
                    }else {
                        tv_dcdjqk.setText("");
                    }
                }
                else if(F_DCJL.equals(field.f_fieldname)){
                    //字段-调查结论，显示条目
                    view_dcjl.setVisibility(View.VISIBLE);
                    originDcjl = StringUtil.getString(String.valueOf(field.getValue()),"null","");
                    afterDcjl = originDcjl;
                    if(!TextUtils.isEmpty(originDcjl)){
                        tv_dcjl.setText(originDcjl);
                    }else {
                        tv_dcjl.setText("");
                    }
                }
                else if(field.f_isoutwork==1){
                    temp.add(field);
                }
            }
            configTaskWyxxAdapter.setDatas(temp);
        }

        // Runs even when tuban is null; the option whose name equals the stored status is
        // preselected, and with no status all four stay unselected.
        types.clear();
        types.add(new Type("1","已调查登记",originDcdjqk!=null&&originDcdjqk.equals("已调查登记")));
        types.add(new Type("2","已调查未登记",originDcdjqk!=null&&originDcdjqk.equals("已调查未登记")));
        types.add(new Type("3","应登记未登记",originDcdjqk!=null&&originDcdjqk.equals("应登记未登记")));
        types.add(new Type("4","不能登记",originDcdjqk!=null&&originDcdjqk.equals("不能登记")));

    }

    /**
     * Creates both list adapters once per view; audioAdapter is bound to the same audioMedias list
     * that initDatas and addAudio change in place.
     */
    private void initRecycler(){
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class,R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ViewHolder holder, final Media media, int position) {
                // Long click, which deletes, is turned off in online preview because there is no
                // local media row to remove.
                final LinearLayout time_length = (LinearLayout) holder.getView(R.id.time_length);
                if(mIsOnlinePreview){
                    time_length.setLongClickable(false);
                }else {
                    time_length.setLongClickable(true);
                }

                final ImageView audioImg = (ImageView) holder.getView(R.id.audio_img);
                TextView timeTv = (TextView) holder.getView(R.id.time_tv);
                if(media!=null){
                    // Bubble width follows getAudioLenght, with a fixed 35dp height and a 10dp
                    // left margin.
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()),DensityUtil.dip2px(getActivity(),35));
                    mLayoutParams.setMargins(DensityUtil.dip2px(getActivity(),10),0,0,0);
                    time_length.setLayoutParams(mLayoutParams);

                    timeTv.setText(media.getTimeLength()+"″");
                }

                // Rebinding a started item takes its drawable as the shared animationDrawable, so
                // a notifyDataSetChanged after marking an item started is what begins its
                // animation.
                if(media.isStart()){
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }

                //单个语音播放
                time_length.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the clip that is playing stops it; compared by reference with
                        // playMedia.
                        if(isPlay&&playMedia!=null&&playMedia==media){
                            media.setStart(false);
                            if(animationDrawable!=null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                        }else {
                            // Switching clips stops the old animation, leaves only this item
                            // marked started, stops the player and rebinds, which starts this
                            // item's animation in convert.
                            if(animationDrawable!=null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media item : audioMedias) {
                                if(item == media){
                                    item.setStart(true);
                                }else {
                                    item.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = media;
                            // Preview plays the remote URL; otherwise the local path, unless that
                            // is empty and the file must be fetched first.
                            String path = mIsOnlinePreview?media.getDownloadUrl():media.getLocalPath();
                            // Download branch: runs the file work inside an Observable map, then
                            // on success records the local path and plays the file.
                            if (!mIsOnlinePreview &&(media.getLocalPath()==null||media.getLocalPath().equals("")) ){
                                String downloadUrl = media.getDownloadUrl();

                                Observable.just(1).map(new Function<Integer,File>()  {
                                    @Override
                                    public File apply(Integer integer) throws IOException {

                                        // Files go to CONFIG_TASK_PATH/<record id>/<media id>.mp3;
                                        // the folder is created if absent and the file created
                                        // empty before download.
                                        File file_folder = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                        if(!file_folder.exists()){
                                            file_folder.mkdirs();
                                        }
                                        File file = new File(file_folder.getAbsolutePath(),media.getId()+".mp3");
                                        file.createNewFile();
                                        String downloadURL;
                                        // Prefers the media's server path when set, otherwise its
                                        // download URL.
                                        if(TextUtils.isEmpty(media.getServerpath())){
                                            downloadURL = media.getDownloadUrl();
                                        }else {
                                            downloadURL = media.getServerpath();
                                        }
                                        // getObsUrl may turn the path into another URL; an empty
                                        // result falls back to the raw path.
                                        String f_downurl = ((SurveyApp) (getActivity().getApplication())).getSurveyLogic().getObsUrl(downloadURL, error);
                                        if (TextUtils.isEmpty(f_downurl)) {
                                            f_downurl = downloadURL;
                                        }
                                        //是否下载成功
                                        boolean result = ((SurveyApp)(getActivity().getApplication())).getSurveyLogic().downloadSamllFile(file,error,f_downurl);
                                        // A failed download deletes the empty file and raises
                                        // IOException with the error buffer text, routing to the
                                        // error consumer below.
                                        if(!result){
                                            file.delete();
                                            throw new IOException(error.toString());
                                        }
                                        return file;
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File result) {
                                        // Stores the new path on the media and in the gallery
                                        // database, so later taps play the local file without
                                        // downloading; a failed database write only shows a toast.
                                        media.setLocalPath(result.getAbsolutePath());

                                        boolean updateResult =  GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(),result.getAbsolutePath(),error);
                                        if (!updateResult) {
                                            Toast.makeText(getActivity(),"本地路径写入失败！",Toast.LENGTH_SHORT).show();
                                        }
                                        AudioPlayer.play(result.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // On completion isPlay is cleared only when an
                                                // animation is present, together with stopping it.
                                                if(animationDrawable!=null){
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                    isPlay = false;
                                                }
                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable result) {
                                        // Download failure resets playback state and this item's
                                        // started flag, rebinds and shows the exception message.
                                        isPlay = false;
                                        media.setStart(false);
                                        if(animationDrawable!=null){
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        notifyDataSetChanged();
                                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                // Plays from a local path, or from the remote URL in preview, with
                                // the same completion handling as the download branch.
                                AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if(animationDrawable!=null){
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

                //语音长按删除
                time_length.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Deletion asks for confirmation first; only "是" removes the row.
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 messageDialog2) {
                                messageDialog2.dismiss();
                                // Removes the media row by media id and record id, drops it from
                                // the shared list and sets isChange so the page reports an edit.
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?",new String[]{media.getId(), fieldKeyValue.get(F_ID)});
                                audioMedias.remove(media);
                                isChange = true;
                                if(audioAdapter!=null){
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNegative(MessageDialog2 messageDialog2) {
                                messageDialog2.dismiss();
                            }
                        });
                        return true;
                    }
                });
            }
        };
        // Both adapters share audioMedias, so changes in initDatas and addAudio need only a
        // notify.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);


        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        ItemDecorationPowerful itemDecorationPowerful = new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1));
        outworkeditRecycler.addItemDecoration(itemDecorationPowerful);
        // The generic outwork field editor; its contents map is what checkChange, save and
        // getFiledVale read.
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter(true);
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
    }

    /**
     * Looks up all views and sets listeners; must run before initRecycler and initDatas, which use
     * these references.
     */
    private void initView() {
        //签字
        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);

        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);

        //签字
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the signature screen; the result comes back through the
                // ACTIVITY_SIGN_ACTIION broadcast, not an activity result.
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        outworkeditRecycler = rootView.findViewById(R.id.outwork_edit_infos_recycler);


        //软键盘状态监听
        signP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Keyboard counts as open when more than a third of the root height lies below the
                // visible frame; for 1920px with a frame bottom of 1100, 820 > 640 so it is open.
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                boolean isOpen = (screenHeight - r.bottom) > screenHeight / 3;

                if(onKeyBoardLister!=null){
                    onKeyBoardLister.showBaord(isOpen);
                }
            }
        });





        tv_qlr = rootView.findViewById(R.id.tv_qlr);
        tv_qlxz = rootView.findViewById(R.id.tv_qlxz);

        view_dcdjqk = rootView.findViewById(R.id.view_dcdjqk);
        need_dcdjqk = rootView.findViewById(R.id.need_dcdjqk);
        tv_dcdjqk = rootView.findViewById(R.id.tv_dcdjqk);
        view_dcjl = rootView.findViewById(R.id.view_dcjl);
        need_dcjl = rootView.findViewById(R.id.need_dcjl);
        tv_dcjl = rootView.findViewById(R.id.tv_dcjl);

        // Status is picked from a list only; tapping the row opens the popup instead of taking
        // typed input.
        view_dcdjqk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(v);
            }
        });
    }

    /**
     * Registers the sign receiver for ACTIVITY_SIGN_ACTIION; called from onCreateView, and
     * onDestroyView unregisters it.
     */
    private void registReciver(){
        signResultReciver = new SignResultReceiver();
        IntentFilter filter = new IntentFilter(ACTIVITY_SIGN_ACTIION);
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, filter);
    }


    /**
     * 删除弹框
     * @param title
     * @param listener
     */
    private void showComfrimDlg(String title, MessageDialog2.OnMessageListener listener) {
        // Confirmation dialog with buttons labelled "否" and "是"; its size is set after show, at
        // 85% by 22% by those factors.
        MessageDialog2 messageDialog = new MessageDialog2(getActivity(), null, title, 2);
        messageDialog.setListener(listener);
        messageDialog.setButtonTexts("否","是");
        messageDialog.show();
        messageDialog.setSize(0.85d, 0.22d);
    }

    /**
     * Full-screen single-choice list for the status; it hides the soft keyboard first so the popup
     * is not covered.
     */
    private void showPopupView(View v){

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

        // The popup and its adapter are built on first use and reused after that, always shown
        // over the full window from the top-left.
        if(popupWindow==null){
            popView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_st_type,null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = popView.findViewById(R.id.title_tv);
            popTitle.setText("选择调查登记情况");
            popRecyclerView = popView.findViewById(R.id.sttype_recycler);

            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
            commonAdapter = new CommonAdapter<Type>(getActivity(), Type.class,R.layout.item_xmyt_single_select) {
                @Override
                protected void convert(ViewHolder holder, final Type type, int position) {
                    View item_layout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView select = (ImageView) holder.getView(R.id.iv_select);

                    tv_num.setText(type.num);
                    tv_name.setText(type.name);
                    select.setSelected(type.isSelect);

                    item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears every option, then flips the tapped one, which is always
                            // false by then, so exactly one option ends selected.
                            for (Type st : types) {
                                st.isSelect = false;
                            }
                            type.isSelect = !type.isSelect;
                            notifyDataSetChanged();
                            // The chosen name goes to both the label and afterDcdjqk, which save
                            // writes into the status field.
                            tv_dcdjqk.setText(type.name);
                            afterDcdjqk = type.name;
                            popupWindow.dismiss();
                        }
                    });
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(types);
            // Created focusable and full size, so it takes input until dismissed by the back title
            // or a pick.
            popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(v, Gravity.START|Gravity.TOP,0,0);
        }else {
            popupWindow.showAtLocation(v, Gravity.START|Gravity.TOP,0,0);
        }
    }


    /**
     * 语音回调
     * @param media
     */
    @Override
    public void addAudio(Media media) {
        // Called with each new recording; it appends it, flags a change and clears every started
        // flag so no stale animation restarts on rebind.
        audioMedias.add(media);
        isChange = true;
        if(audioAdapter!=null){
            for (Media temp:audioMedias) {
                temp.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    //数据是否有改变
    @Override
    public boolean checkChange() {
        // A set isChange short-circuits; otherwise text edits are compared with the stored values.
        if(isChange){
            return isChange;
        }
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        // Compares each edited entry with the field's value as a string; a
                        // non-null entry compared with a null stored value counts as a change.
                        if (!contents.get(key).equals(field.getValue() == null ? field.getValue() : field.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }

        // Refreshes afterDcdjqk and afterDcjl from the UI text, trimmed, as a side effect; both
        // sides are normalised by the same StringUtil.getString call before comparing.
        if(tv_dcdjqk!=null&&tv_dcdjqk.getText()!=null){
            afterDcdjqk = tv_dcdjqk.getText().toString().trim();
            if(!StringUtil.getString(afterDcdjqk,"null","").equals(StringUtil.getString(originDcdjqk,"null",""))){
                return true;
            }
        }
        if(tv_dcjl!=null&&tv_dcjl.getText()!=null){
            afterDcjl = tv_dcjl.getText().toString().trim();
            if(!StringUtil.getString(afterDcjl,"null","").equals(StringUtil.getString(originDcjl,"null",""))){
                return true;
            }
        }


        // Reached only when isChange is false, so this returns false.
        return isChange;
    }

    /**
     * Same comparison as checkChange without the isChange flag, so audio and signature edits are
     * ignored; it also refreshes the after values.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        if (!contents.get(key).equals(field.getValue() == null ? field.getValue() : field.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }

        if(tv_dcdjqk!=null&&tv_dcdjqk.getText()!=null){
            afterDcdjqk = tv_dcdjqk.getText().toString().trim();
            if(!StringUtil.getString(afterDcdjqk,"null","").equals(StringUtil.getString(originDcdjqk,"null",""))){
                return true;
            }
        }
        if(tv_dcjl!=null&&tv_dcjl.getText()!=null){
            afterDcjl = tv_dcjl.getText().toString().trim();
            if(!StringUtil.getString(afterDcjl,"null","").equals(StringUtil.getString(originDcjl,"null",""))){
                return true;
            }
        }

        return false;
    }

    /**
     * Current text for a field name from the editor's contents; returns "" when the adapter is
     * missing or has no entry for the name.
     */
    public String getFiledVale(String name) {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                if(name.equals(key)){
                    return contents.get(key);
                }
            }
        }
        return "";
    }

    /**
     * Rebinds the page to another record on an already created view; it must be called after
     * onCreateView because it touches views directly.
     */
    public void initDatas(ConfigTaskTuban tuban) {



        // Both dedicated rows are hidden first, since initDatas only makes visible those whose
        // field exists in the new record.
        view_dcdjqk.setVisibility(View.GONE);
        view_dcjl.setVisibility(View.GONE);

        this.tuban = tuban;


        // Maps are rebuilt, not merged, so id and signature values from the previous record never
        // leak into this one.
        orginValues.clear();
        fieldKeyValue.clear();
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if(field.f_fieldname.equals(F_ID)){
                fieldKeyValue.put(F_ID,(String) field.getValue());
            }else if(field.f_fieldname.equals(F_SIGN)){
                fieldKeyValue.put(F_SIGN,(String) field.getValue());
            }
        }
        initDatas();
    }

    @Override
    public void setOrginGallery(Gallery orginGallery) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_zjd,container,false);
        // Order matters: the receiver is registered first, then views are bound, adapters built
        // and data filled, each step using what the one before set up.
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver exists only if onCreateView ran; it is then unregistered through the
        // activity.
        if(signResultReciver!=null){
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    //回调保存数据
    @Override
    public boolean save(Gallery gallery) {
        // Copies each edited entry into the first task field with the same name, converting by
        // f_fieldtype; the break stops after that first match.
        if(configTaskWyxxAdapter!=null){
            HashMap<String,String> contents = configTaskWyxxAdapter.contents;
            for (String key:contents.keySet()) {
                for (TaskField field:tuban.getTaskFields()) {
                    if(field.f_fieldname.equals(key)){

                        switch (field.f_fieldtype) {
                            case "int":
                            case "int4":
                                // Numeric types parse through StringUtil with 0 or 0.0 as the
                                // default, so unparsable text is saved as zero.
                                field.setValue(StringUtil.getInt(contents.get(key),0));
                                break;
                            case "varchar":
                            case "text":
                                field.setValue(contents.get(key));
                                break;
                            case "decimal":
                            case "double":
                                field.setValue(StringUtil.getDouble(contents.get(key),0.0));
                                break;
                            // Unknown field types keep the raw string.
                            default:
                                field.setValue(contents.get(key));
                        }
                        break;
                    }
                }
            }
        }
        // The conclusion is read fresh from its EditText, while the status uses afterDcdjqk as
        // last set by the popup or checkChange.
        afterDcjl = tv_dcjl.getText().toString().trim();
        for (TaskField field : tuban.getTaskFields()) {
            if (F_DCDEQK.equals(field.f_fieldname)) {
                field.setValue(afterDcdjqk);
            }
            else if (F_DCJL.equals(field.f_fieldname)) {
                field.setValue(afterDcjl);
            }
        }
        // Returns true on every path; the values live in the TaskField objects until the caller
        // persists them.
        return true;
    }

    /**
     * Stores a listener for audio press state; this class only keeps the reference.
     */
    public void setOnAudioPressListener(ConfigZjdWyxxFragment.OnAudioPressListener onAudioPressListener) {
        this.onAudioPressListener = onAudioPressListener;
    }
    public interface OnAudioPressListener {
        void audioPress(boolean isPressed);
    }


    /**
     * Receives the keyboard listener that the layout listener in initView calls with the open or
     * closed state.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }




    /**
     * Takes a Base64 signature from the "sign" extra, stores it in the F_SIGN field and in
     * fieldKeyValue, and shows it.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String sign = intent.getStringExtra("sign");
                if(tuban!=null){
                    // isChange is set only when the record has an F_SIGN field; the image is
                    // updated either way while tuban is set.
                    for (TaskField field : tuban.getTaskFields()) {
                        if(field.f_fieldname.equals(F_SIGN)){
                            field.setValue(sign);
                            fieldKeyValue.put(F_SIGN,sign);
                            isChange = true;
                            break;
                        }
                    }
                    if(signImg!=null){
                        Bitmap bitmap = BitmapFactory.decodeByteArray(Base64Codec.decode(sign),0,Base64Codec.decode(sign).length);
                        signImg.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

}
