/*
 * Shows and edits one record's task fields. Five coded fields are picked from fixed lists or a
 * year picker, other outwork fields are edited through ConfigTaskWyxxAdapter, and the fragment
 * also holds a signature image and a list of recorded clips. onCreateView registers the signature
 * receiver, then runs initView, initRecycler, initEnum and initDatas in that order. Each of those
 * steps relies on views, adapters or lists set up by the one before. Edits are kept in the after*
 * fields next to their origin* values, so checkChange can compare the two, and save copies every
 * edit back into the TaskField objects of tuban. The clip rows share one set of playback state
 * (isPlay, playMedia, animationDrawable), so at most one clip animates and plays at a time.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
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
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.popup.ConfigSelectPopup;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.YearPickerDialog;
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
import java.util.Set;

/**
 * The base class calls the overrides below (save, checkChange, checkChangeWithoutAudio, addAudio)
 * to persist edits and to ask whether anything changed.
 */
public class ConfigTaskDcwyFragment extends BaseWithAudioFragment {
    /**
     * These names are compared against TaskField.f_fieldname. The first five pick out the fields
     * that get their own rows, and the last three are cached in fieldKeyValue.
     */
    private static final String F_HCDY = "f_hcdy";
    private static final String F_DCRW = "f_dcrw";
    private static final String F_DCZT = "f_dczt";
    private static final String F_DCNF = "f_dcnf";
    private static final String F_DCJG = "f_dcjg";
    private static final String F_SIGN = "f_sign";
    private static final String F_TBBH = "f_tbbh";
    private static final String F_ID = "f_id";
    /**
     * Broadcast action that SignResultReceiver is registered for. The broadcast carries the new
     * signature as a Base64 string in the "sign" extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    /**
     * Passed to dataManager, the survey logic and GalleryDao calls, which write their failure text
     * into it. The download step turns that text into an IOException message.
     */
    private StringBuffer error = new StringBuffer();

    private ViewGroup rootView;

    private RecyclerView outworkeditRecycler;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;//外业时经常编辑的信息

    private ConfigTaskTuban tuban;
    /**
     * When true, stored clips are not loaded from the database, clips play from their download
     * URL, and rows are made non-long-clickable.
     */
    private boolean mIsOnlinePreview;
    private ConfigTaskDataManager dataManager;

    private View view_dc;
    private TextView tv_dcjg;
    private View view_dcjg;
    private TextView tv_dcnf;
    private View view_dcnf;
    private TextView tv_dczt;
    private View view_dczt;
    private TextView tv_dcrw;
    private View view_dcrw;
    private TextView tv_hcdy;
    private View view_hcdy;
    private TextView name_dcjg;
    private TextView name_dcnf;
    private TextView name_dczt;
    private TextView name_dcrw;
    private TextView name_hcdy;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private RelativeLayout signP;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private RecyclerView audioRecordRecycler;
    private CommonAdapter<Media> audioAdapter;
    private List<Media> audioMedias = new ArrayList<>();
    private ImageView signIcon;
    /**
     * Set by adding or deleting a clip and by receiving a signature. initDatas clears it.
     * checkChange reports true whenever it is set, but checkChangeWithoutAudio ignores it, so
     * signature changes are ignored there as well.
     */
    private boolean isChange;

    /**
     * Option lists shown by ConfigSelectPopup. Each SelectBean holds a code, a display name and a
     * selected flag. initEnum fills them, and initDatas re-marks the selected entry from the
     * stored code.
     */
    private List<SelectBean> jgBeanList = new ArrayList<>();
    private List<SelectBean> ztBeanList = new ArrayList<>();
    private List<SelectBean> rwBeanList = new ArrayList<>();
    private List<SelectBean> dyBeanList = new ArrayList<>();

    /**
     * Values as loaded by initDatas. They are never changed by user picks, so checkChange can
     * compare each one against its after* counterpart.
     */
    private String originDcjg, originDcnf, originDczt, originDcrw, originHcdy;
    /**
     * Current picks. The popups and the year dialog change them, and save writes them into the
     * matching TaskField.
     */
    private String afterDcjg, afterDcnf, afterDczt, afterDcrw, afterHcdw;

    private ConfigTaskInfo taskInfo;
    /**
     * Snapshot of every outwork field's value, rebuilt on construction and on each
     * initDatas(ConfigTaskTuban).
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();

    /**
     * Caches the f_id, f_sign and f_tbbh values as strings. f_id keys the clip queries and the
     * download folder, f_sign drives the signature image, and f_tbbh decides whether view_dc is
     * shown.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();
    private SignResultReceiver signResultReciver;
    /**
     * Holds the animation of the row that convert last found started. The click handlers stop it
     * before starting another, and the completion callbacks stop it, so only one row animates.
     */
    private AnimationDrawable animationDrawable;
    /**
     * isPlay together with playMedia lets a second tap on the same row stop playback instead of
     * restarting it.
     */
    private boolean isPlay;
    private Media playMedia;

    /**
     * Builds the fragment for one record of one task. It opens the data manager for the database
     * file CONFIG_TASK_PATH/<f_tablename>.db, using the record's field list.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskDcwyFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean IsOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        // A field can be both outwork and one of the cached keys, so both checks run for every
        // field.
        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField field : taskFields) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if (field.f_fieldname.equals(F_ID)) {
                // The casts require these three field values to be Strings or null. Any other type
                // throws ClassCastException here.
                fieldKeyValue.put(F_ID, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SIGN)) {
                fieldKeyValue.put(F_SIGN, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_TBBH)) {
                fieldKeyValue.put(F_TBBH, (String) field.getValue());
            }
        }
        this.mIsOnlinePreview = IsOnlinePreview;
        // Called from the constructor, before the fragment is attached, so getActivity() is
        // evaluated at that point.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
    }

    /**
     * Needed when the framework re-creates the fragment. taskInfo and tuban stay null then, so
     * initDatas() does nothing.
     */
    public ConfigTaskDcwyFragment() {
        super();
    }

    /**
     * Rebinds the fragment to another record and refreshes the views. Views must already exist,
     * because initDatas() touches them directly.
     */
    public void initDatas(ConfigTaskTuban taskTuban) {
        this.tuban = taskTuban;
        this.orginValues.clear();
        List<TaskField> fields = taskTuban.getTaskFields();
        for (TaskField field : fields) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            // Only f_tbbh is refreshed here. f_id and f_sign keep the values cached by the
            // constructor.
            if (field.f_fieldname.equals(F_TBBH)) {
                fieldKeyValue.put(F_TBBH, (String) field.getValue());
            }
        }
        initDatas();
    }

    /**
     * Width in pixels of a clip bar. The base is 50dp plus a per-second step. That step is
     * (screenWidth - totalWidth) / 180, which equals the 150dp image width divided by
     * MaxAudioTime, with time capped at 180. For example, at density 2 the step is 300 / 180 ≈
     * 1.67 px, so a 60 s clip gets 100 + 100 = 200 px, and anything of 180 s or longer stops at
     * 100 + 300 = 400 px.
     */
    private int getAudioLenght(long time) {
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        //图片的长度
        int imgwidth = DensityUtil.dip2px(getActivity(), 150);
        //总长度
        int totalWidth = screenWidth - imgwidth;
        //最长是180秒
        time = time > MaxAudioTime ? MaxAudioTime : time;
        //每秒的长度
        float averageLenght = (screenWidth - totalWidth) / (float) MaxAudioTime;
        //起始大小50
        return DensityUtil.dip2px(getActivity(), 50) + (int) (averageLenght * time);
    }

    /**
     * Cap in seconds used by getAudioLenght, so longer clips get the same bar width as a 180 s
     * clip.
     */
    public static final int MaxAudioTime = 180;


    /**
     * Fills every view from tuban. It is skipped entirely when tuban is null. It needs initView
     * and initRecycler to have run, since it uses their views and configTaskWyxxAdapter, and it
     * needs initEnum for the option lists it marks.
     */
    private void initDatas() {
        if (tuban != null) {
            isChange = false;
            // The signature area is shown only when taskInfo.f_needsign is 1. The image is decoded
            // only when a non-empty f_sign value is cached.
            if (taskInfo.f_needsign == 1) {
                signP.setVisibility(View.VISIBLE);
                if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals("")) {
                    // The Base64 text is decoded twice, once for the bytes and once for their
                    // length, and BitmapFactory builds the image from the full array.
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_SIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_SIGN)).length));
                }
            } else {
                signP.setVisibility(View.GONE);
            }
            audioMedias.clear();
            // In preview mode the clip list is simply left empty after the clear above.
            if (!mIsOnlinePreview) {
                // Loads this record's media rows whose f_type is 3, ordered by f_time ascending.
                // The adapter is refreshed only if initRecycler has already created it.
                List<Media> medias = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", new String[]{fieldKeyValue.get(F_ID), String.valueOf(3)}, " order by f_time asc", null, error);
                audioMedias.addAll(medias);
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }
            // All five coded rows are hidden first. The loop below re-shows only the rows whose
            // field exists in this record's field list.
            view_dcjg.setVisibility(View.GONE);
            view_dcnf.setVisibility(View.GONE);
            view_dczt.setVisibility(View.GONE);
            view_dcrw.setVisibility(View.GONE);
            view_hcdy.setVisibility(View.GONE);
            List<TaskField> outwortFields = new ArrayList<>();
            List<TaskField> fields = tuban.getTaskFields();
            // Each field goes to at most one branch. A coded field never reaches the outwork list,
            // even when its f_isoutwork is 1.
            for (TaskField field : fields) {
                if (F_DCJG.equals(field.f_fieldname)) {
                    view_dcjg.setVisibility(View.VISIBLE);
                    name_dcjg.setText(field.f_alias + ":");
                    // String.valueOf turns a null value into the text "null". That text is passed
                    // to StringUtil.getString together with "null" and "".
                    originDcjg = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                    afterDcjg = originDcjg;
                    tv_dcjg.setText("");
                    // Re-marks the list so exactly the entry with the stored code is selected. For
                    // example, a stored "SH" selects the third entry and shows its name. A code
                    // not in the list leaves the label blank and nothing selected.
                    for (SelectBean selectBean : jgBeanList) {
                        if (selectBean.id.equals(afterDcjg)) {
                            selectBean.isSelect = true;
                            tv_dcjg.setText(selectBean.name);
                        } else {
                            selectBean.isSelect = false;
                        }
                    }
                } else if (F_DCNF.equals(field.f_fieldname)) {
                    view_dcnf.setVisibility(View.VISIBLE);
                    name_dcnf.setText(field.f_alias + ":");
                    // The year is shown as stored, with no lookup in an option list.
                    originDcnf = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                    afterDcnf = originDcnf;//不去筛选
                    tv_dcnf.setText(afterDcnf);
                } else if (F_DCZT.equals(field.f_fieldname)) {
                    view_dczt.setVisibility(View.VISIBLE);
                    name_dczt.setText(field.f_alias + ":");
                    // The stored value of this field is not read. Its origin and pick are both set
                    // to "HC", so checkChange finds no difference here, and save writes "HC".
                    originDczt = "HC";//默认核查
                    afterDczt = originDczt;
                } else if (F_DCRW.equals(field.f_fieldname)) {
                    view_dcrw.setVisibility(View.VISIBLE);
                    name_dcrw.setText(field.f_alias + ":");
                    originDcrw = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                    afterDcrw = originDcrw;
                    tv_dcrw.setText("");
                    for (SelectBean selectBean : rwBeanList) {
                        if (selectBean.id.equals(afterDcrw)) {
                            selectBean.isSelect = true;
                            tv_dcrw.setText(selectBean.name);
                        } else {
                            selectBean.isSelect = false;
                        }
                    }
                } else if (F_HCDY.equals(field.f_fieldname)) {
                    view_hcdy.setVisibility(View.VISIBLE);
                    name_hcdy.setText(field.f_alias + ":");
                    originHcdy = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                    afterHcdw = originHcdy;
                    tv_hcdy.setText("");
                    for (SelectBean selectBean : dyBeanList) {
                        if (selectBean.id.equals(afterHcdw)) {
                            selectBean.isSelect = true;
                            tv_hcdy.setText(selectBean.name);
                        } else {
                            selectBean.isSelect = false;
                        }
                    }
                } else if (field.f_isoutwork == 1) {
                    outwortFields.add(field);
                }
            }
            //初始化outwork字段
            configTaskWyxxAdapter.setDatas(outwortFields);
            // view_dc is shown only when the record has no f_tbbh, meaning an empty value or the
            // literal text "null" in any case.
            if (TextUtils.isEmpty(fieldKeyValue.get(F_TBBH)) || "null".equalsIgnoreCase(fieldKeyValue.get(F_TBBH))) {
                view_dc.setVisibility(View.VISIBLE);
            } else {
                view_dc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the four fixed option lists. The selected flags compare against origin* values, which
     * are still null on the first run from onCreateView, so initDatas sets the real flags
     * afterwards.
     */
    private void initEnum() {
        jgBeanList.clear();
        jgBeanList.add(new SelectBean("BJ", "北京督察局", "BJ".equals(originDcjg)));
        jgBeanList.add(new SelectBean("SY", "沈阳督察局", "SY".equals(originDcjg)));
        jgBeanList.add(new SelectBean("SH", "上海督察局", "SH".equals(originDcjg)));
        jgBeanList.add(new SelectBean("NJ", "南京督察局", "NJ".equals(originDcjg)));
        jgBeanList.add(new SelectBean("JN", "济南督察局", "JN".equals(originDcjg)));
        jgBeanList.add(new SelectBean("GZ", "广州督察局", "GZ".equals(originDcjg)));
        jgBeanList.add(new SelectBean("WH", "武汉督察局", "WH".equals(originDcjg)));
        jgBeanList.add(new SelectBean("CD", "成都督察局", "CD".equals(originDcjg)));
        jgBeanList.add(new SelectBean("XA", "西安督察局", "XA".equals(originDcjg)));
        jgBeanList.add(new SelectBean("ZD", "总督察办", "ZD".equals(originDcjg)));
        ztBeanList.clear();
        ztBeanList.add(new SelectBean("HC", "核查", "HC".equals(originDczt)));
        ztBeanList.add(new SelectBean("YS", "疑似", "YS".equals(originDczt)));
        ztBeanList.add(new SelectBean("WT", "问题", "WT".equals(originDczt)));
        ztBeanList.add(new SelectBean("ZG", "整改", "ZG".equals(originDczt)));
        rwBeanList.clear();
        rwBeanList.add(new SelectBean("01", "农村乱占耕地建房", "01".equals(originDcrw)));
        rwBeanList.add(new SelectBean("02", "重点工程项目未批先建", "02".equals(originDcrw)));
        rwBeanList.add(new SelectBean("03", "挖田造湖", "03".equals(originDcrw)));
        rwBeanList.add(new SelectBean("04", "“大棚房”问题", "04".equals(originDcrw)));
        rwBeanList.add(new SelectBean("05", "批而未供土地", "05".equals(originDcrw)));
        rwBeanList.add(new SelectBean("06", "闲置土地", "06".equals(originDcrw)));
        rwBeanList.add(new SelectBean("07", "永久基本农田保护制度落实情况", "07".equals(originDcrw)));
        rwBeanList.add(new SelectBean("08", "补充耕地项目", "08".equals(originDcrw)));
        rwBeanList.add(new SelectBean("09", "省域内城乡建设用地增减挂钩项目", "09".equals(originDcrw)));
        rwBeanList.add(new SelectBean("10", "跨省域调剂项目拆旧复垦情况", "10".equals(originDcrw)));
        rwBeanList.add(new SelectBean("11", "省级土地卫片执法监管职责履行情况", "11".equals(originDcrw)));
        rwBeanList.add(new SelectBean("12", "2019年耕地保护督察发现问题整改情况", "12".equals(originDcrw)));
        dyBeanList.clear();
        dyBeanList.add(new SelectBean("A", "项目", "A".equals(originHcdy)));
        dyBeanList.add(new SelectBean("B", "图斑", "B".equals(originHcdy)));
        dyBeanList.add(new SelectBean("C", "房屋", "C".equals(originHcdy)));
        dyBeanList.add(new SelectBean("D", "其他", "D".equals(originHcdy)));
    }

    /**
     * Sets up two lists. The clip list uses a CommonAdapter whose rows share this fragment's
     * playback state, and the outwork list uses ConfigTaskWyxxAdapter with 1dp dividers.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        // Keeps up to 50 off-screen rows cached so their views are not rebound.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ViewHolder holder, final Media item, int position) {
                final LinearLayout timeLenght = (LinearLayout) holder.getView(R.id.time_length);
                // Long-press deletion is offered only when the clips are local.
                if (mIsOnlinePreview) {
                    timeLenght.setLongClickable(false);
                } else {
                    timeLenght.setLongClickable(true);
                }
                final ImageView audiImg = (ImageView) holder.getView(R.id.audio_img);
                TextView timeTV = (TextView) holder.getView(R.id.time_tv);
                if (item != null) {
                    // The bar width grows with clip length via getAudioLenght, and the height is
                    // fixed at 35dp with a 10dp left margin.
                    int paddingLenght = getAudioLenght(item.getTimeLength());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(paddingLenght, DensityUtil.dip2px(getActivity(), 35));
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLenght.setLayoutParams(params);
                    timeTV.setText(item.getTimeLength() + "″");
                }
                // A rebind after notifyDataSetChanged restarts the animation on the started row
                // and makes it the shared animationDrawable.
                if (item.isStart()) {
                    animationDrawable = (AnimationDrawable) audiImg.getDrawable();
                    animationDrawable.start();
                }
                timeLenght.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row that is currently playing stops it. It clears the row's
                        // flag, resets the animation to its first frame and refreshes the list.
                        if (isPlay && playMedia != null && playMedia == item) {//如果正在播放
                            item.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                        } else {
                            // Otherwise any running animation is reset before another row takes
                            // over.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            // Exactly the tapped row is flagged as started, so only that row
                            // restarts its animation when the list is rebound.
                            for (Media media : audioMedias) {
                                if (media == item) {
                                    media.setStart(true);
                                } else {
                                    media.setStart(false);
                                }
                            }
                            // Current playback is stopped before new playback begins, and the
                            // refresh triggers the rebind that starts the tapped row's animation.
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = item;
                            // Preview mode always plays from the URL. Otherwise the stored local
                            // path is used.
                            String cpathorurl = mIsOnlinePreview ? item.getDownloadUrl() : item.getLocalPath();
                            // A local record whose clip has no local path is downloaded first. The
                            // result is delivered through RxJavaUtil.transformerToMain, and the UI
                            // work happens in the consumers.
                            if (!mIsOnlinePreview && (item.getLocalPath() == null || item.getLocalPath().equals(""))) {
                                item.getDownloadUrl();
                                Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws IOException {
                                        //判断文件是否存在，不存在创建
                                        File dir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                        // The clip is saved as <mediaId>.mp3 inside a folder named
                                        // after the record's f_id, under CONFIG_TASK_PATH. The
                                        // folder is created on first use.
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        File destFile = new File(dir.getAbsolutePath(), item.getId() + ".mp3");
                                        destFile.createNewFile();
                                        String imgurl = "";
                                        // The server path is preferred, and the download URL is
                                        // used only when the server path is empty.
                                        if (TextUtils.isEmpty(item.getServerpath())) {
                                            imgurl = item.getDownloadUrl();
                                        } else {
                                            imgurl = item.getServerpath();
                                        }
                                        //获取对象存储的url
                                        String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(imgurl, error);
                                        // An object-storage URL from getObsUrl replaces the source
                                        // only when it is non-empty.
                                        imgurl = TextUtils.isEmpty(obsUrl) ? imgurl : obsUrl;
                                        boolean downFileResult = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(destFile, error, imgurl); //下载文件
                                        // A failed download deletes the empty target file and
                                        // raises an IOException carrying the error text, which the
                                        // error consumer shows as a Toast.
                                        if (!downFileResult) {
                                            destFile.delete();
                                            throw new IOException(error.toString());
                                        }
                                        return destFile;
                                    }
                                })
                                        .compose(RxJavaUtil.<File>transformerToMain())
                                        .subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) {
                                                // The new path is stored on the item first, so the
                                                // next tap plays the file directly instead of
                                                // downloading it again.
                                                item.setLocalPath(file.getAbsolutePath());
                                                //修改为本地路径
                                                boolean updateResult = GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(item.getId(), file.getAbsolutePath(), error);
                                                // If writing the path to GalleryDao fails, a Toast
                                                // is shown, but playback still goes ahead.
                                                if (!updateResult) {
                                                    Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                                }
                                                // On completion the animation is reset and isPlay
                                                // cleared. The clear happens only when an animation
                                                // exists, so otherwise isPlay stays true.
                                                AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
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
                                                // Covers both download failures and any other
                                                // exception from the map step.
                                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                // The clip is already local, or this is preview mode: playback
                                // starts immediately from the path or URL.
                                AudioPlayer.play(cpathorurl, new MediaPlayer.OnCompletionListener() {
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

                // After confirmation, the clip is deleted from the database by its id and the
                // record's f_id, removed from the shared list and counted as a change.
                timeLenght.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 messageDialog2) {
                                messageDialog2.dismiss();
                                // Deletion goes through dataManager, while the download path above
                                // updates rows through GalleryDao.
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{item.getId(), fieldKeyValue.get(F_ID)});
                                audioMedias.remove(item);
                                isChange = true;
                                if (audioAdapter != null) {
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
        // The adapter is given the same audioMedias list, which is why addAudio and the delete
        // handler only need notifyDataSetChanged.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
        //初始化外业修改recycler
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        // The dividers are 1dp tall and use the divider_color resource.
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(OrientationHelper.VERTICAL,
                rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter();
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
    }

    /**
     * Binds every view, then attaches the handlers. signView opens SignActivity, a layout listener
     * reports keyboard visibility, and tapping a coded row opens its picker.
     */
    private void initView() {
        view_dc = rootView.findViewById(R.id.view_dc);
        view_dcjg = rootView.findViewById(R.id.view_dcjg);
        view_dcnf = rootView.findViewById(R.id.view_dcnf);
        view_dczt = rootView.findViewById(R.id.view_dczt);
        view_dcrw = rootView.findViewById(R.id.view_dcrw);
        view_hcdy = rootView.findViewById(R.id.view_hcdy);
        name_dcjg = (TextView) rootView.findViewById(R.id.name_dcjg);
        name_dcnf = (TextView) rootView.findViewById(R.id.name_dcnf);
        name_dczt = (TextView) rootView.findViewById(R.id.name_dczt);
        name_dcrw = (TextView) rootView.findViewById(R.id.name_dcrw);
        name_hcdy = (TextView) rootView.findViewById(R.id.name_hcdy);
        tv_dcjg = (TextView) rootView.findViewById(R.id.tv_dcjg);
        tv_dcnf = (TextView) rootView.findViewById(R.id.tv_dcnf);
        tv_dczt = (TextView) rootView.findViewById(R.id.tv_dczt);
        tv_dcrw = (TextView) rootView.findViewById(R.id.tv_dcrw);
        tv_hcdy = (TextView) rootView.findViewById(R.id.tv_hcdy);
        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        // The signature itself is not handled here. It is applied when the ACTIVITY_SIGN_ACTIION
        // broadcast reaches SignResultReceiver.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // This runs on every layout pass. It compares the window's visible bottom with the root
        // height to decide whether the soft keyboard is up.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener outlives its fragment once that is removed (it stays on the
                // window): there is no activity to measure then.
                if (null == getActivity()) return;
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();

                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                // The keyboard counts as shown when more than a third of the height is covered.
                // For example, with a 1920 px root and a visible bottom of 1100, the difference is
                // 820 > 640, so it is shown. With a bottom of 1776, the difference is 144, so it
                // is hidden.
                boolean isKeyboardShown = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isKeyboardShown);
                }
            }
        });
        // The popup gets no TaskField (null and 0) and only the option list. Its callback hands
        // back the chosen SelectBean.
        view_dcjg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), null, 0,
                        jgBeanList);
                popup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField field, SelectBean item) {
                        // Only the pick and the label change. originDcjg stays, so checkChange can
                        // see the difference, for example "SH" against a new "WH".
                        afterDcjg = item.id;
                        tv_dcjg.setText(item.name);
                    }
                });
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        view_dcnf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current year, with 2020 passed as the fallback when
                // afterDcnf is not a number.
                int year = StringUtil.getInt(afterDcnf, 2020);
                YearPickerDialog pickerDialog = new YearPickerDialog(getActivity(), "请选择督察年份", 3, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only the chosen year is kept, stored as text. Month and day are ignored.
                        afterDcnf = String.valueOf(year);
                        tv_dcnf.setText(afterDcnf);
                    }
                }, year, 1, 1);
                pickerDialog.show();
            }
        });
        view_dcrw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), null, 0,
                        rwBeanList);
                popup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField field, SelectBean item) {
                        afterDcrw = item.id;
                        tv_dcrw.setText(item.name);
                    }
                });
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        view_hcdy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), null, 0,
                        dyBeanList);
                popup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField field, SelectBean item) {
                        afterHcdw = item.id;
                        tv_hcdy.setText(item.name);
                    }
                });
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Yes/no dialog used for deleting a clip. The "是" button calls onPositive and "否" calls
     * onNegative. setSize is called after show().
     */
    private void showComfrimDlg(String content, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dialog = new MessageDialog2(getActivity(), null, content, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85d, 0.22d);
    }

    /**
     * Unregisters the signature receiver created by the last onCreateView, so broadcasts no longer
     * reach it once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Writes the edits into tuban's TaskField objects. Outwork edits from the adapter come first,
     * then the five coded picks. It returns true in every case.
     */
    @Override
    public boolean save(Gallery gallery) {
        //外业信息编辑
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            Set<String> keySet = contents.keySet();
            for (String key : keySet) {
                // Each key is matched by name against the full field list.
                List<TaskField> fields = tuban.getTaskFields();
                for (TaskField field : fields) {
                    if (field.f_fieldname.equals(key)) {
                        // The text is converted by the field's type: int/int4 becomes an int with
                        // 0 as fallback, decimal/double becomes a double with 0 as fallback, and
                        // every other type is stored as the raw text.
                        switch (field.f_fieldtype) {
                            case "int4":
                            case "int":
                                field.setValue(StringUtil.getInt(contents.get(key), 0));
                                break;
                            case "varchar":
                            case "text":
                                field.setValue(contents.get(key));
                                break;

                            case "decimal":
                            case "double":
                                field.setValue(StringUtil.getDouble(contents.get(key), 0));
                                break;
                            default:
                                field.setValue(contents.get(key));
                                break;
                        }
                        // Only the first field with a matching name receives the value.
                        break;
                    }
                }
            }
        }
        // Each coded field receives its current pick. A field that is missing simply gets nothing,
        // and the pick is left unused.
        List<TaskField> fields = tuban.getTaskFields();
        for (TaskField field : fields) {
            if (F_DCJG.equals(field.f_fieldname)) {
                field.setValue(afterDcjg);
            } else if (F_DCNF.equals(field.f_fieldname)) {
                field.setValue(afterDcnf);
            } else if (F_DCZT.equals(field.f_fieldname)) {
                field.setValue(afterDczt);
            } else if (F_DCRW.equals(field.f_fieldname)) {
                field.setValue(afterDcrw);
            } else if (F_HCDY.equals(field.f_fieldname)) {
                field.setValue(afterHcdw);
            }
        }
        // Because the save succeeds unconditionally, a caller checking the result will always
        // proceed.
        return true;
    }

    /**
     * Has an empty body: calling it changes no state.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    /**
     * Appends a newly recorded clip to the shared list and marks the record changed.
     */
    @Override
    public void addAudio(Media audioPath) {
        audioMedias.add(audioPath);
        isChange = true;
        if (audioAdapter != null) {
            // All start flags are cleared, so after the refresh no row shows as playing, including
            // one that was still animating.
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true as soon as any change is found. The checks run in order: the isChange flag
     * (clips, signature), then outwork edits, then the five coded fields.
     */
    @Override
    public boolean checkChange() {
        boolean isChanged = this.isChange;
        if (isChanged) {
            return true;
        }
        //检查外业时需要修改的字段是否已经发生变化
        if (configTaskWyxxAdapter != null) {
            // contents holds the edited text for each outwork field name, as collected by
            // ConfigTaskWyxxAdapter.
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            Set<String> keySet = contents.keySet();
            for (String key : keySet) {
                List<TaskField> fields = tuban.getTaskFields();
                for (TaskField field : fields) {
                    if (field.f_fieldname.equals(key)) {
                        // The edited text is compared with the field's current value as text. For
                        // example, "5" matches an Integer 5 but not "5.0". After save writes the
                        // edits back, the same contents compare equal.
                        if (!contents.get(key).equals(field.getValue()==null ? field.getValue() : field.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }
        // Both sides pass through StringUtil.getString with "null" and "" before the comparison.
        String s_dcjg = StringUtil.getString(afterDcjg, "null", "");
        String o_dcjg = StringUtil.getString(originDcjg, "null", "");
        if (!s_dcjg.equals(o_dcjg)) {
            return true;
        }

        String s_dcnf = StringUtil.getString(afterDcnf, "null", "");
        String o_dcnf = StringUtil.getString(originDcnf, "null", "");
        if (!s_dcnf.equals(o_dcnf)) {
            return true;
        }
        String s_dczt = StringUtil.getString(afterDczt, "null", "");
        String o_dczt = StringUtil.getString(originDczt, "null", "");
        if (!s_dczt.equals(o_dczt)) {
            return true;
        }
        String s_dcrw = StringUtil.getString(afterDcrw, "null", "");
        String o_dcrw = StringUtil.getString(originDcrw, "null", "");
        if (!s_dcrw.equals(o_dcrw)) {
            return true;
        }
        String s_hcdy = StringUtil.getString(afterHcdw, "null", "");
        String o_hcdy = StringUtil.getString(originHcdy, "null", "");
        if (!s_hcdy.equals(o_hcdy)) {
            return true;
        }
        // Reached only when every comparison matched, and isChanged is false here, since the true
        // case returned at the start.
        return isChanged;
    }

    /**
     * Same comparisons as checkChange without the isChange flag. Clip additions, deletions and a
     * new signature are therefore not reported by this method.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        //检查外业时需要修改的字段是否已经发生变化
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            Set<String> keySet = contents.keySet();
            for (String key : keySet) {
                List<TaskField> fields = tuban.getTaskFields();
                for (TaskField field : fields) {
                    if (field.f_fieldname.equals(key)) {
                        if (!contents.get(key).equals(field.getValue()==null ? field.getValue() : field.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }

        String s_dcjg = StringUtil.getString(afterDcjg, "null", "");
        String o_dcjg = StringUtil.getString(originDcjg, "null", "");
        if (!s_dcjg.equals(o_dcjg)) {
            return true;
        }

        String s_dcnf = StringUtil.getString(afterDcnf, "null", "");
        String o_dcnf = StringUtil.getString(originDcnf, "null", "");
        if (!s_dcnf.equals(o_dcnf)) {
            return true;
        }
        String s_dczt = StringUtil.getString(afterDczt, "null", "");
        String o_dczt = StringUtil.getString(originDczt, "null", "");
        if (!s_dczt.equals(o_dczt)) {
            return true;
        }
        String s_dcrw = StringUtil.getString(afterDcrw, "null", "");
        String o_dcrw = StringUtil.getString(originDcrw, "null", "");
        if (!s_dcrw.equals(o_dcrw)) {
            return true;
        }
        String s_hcdy = StringUtil.getString(afterHcdw, "null", "");
        String o_hcdy = StringUtil.getString(originHcdy, "null", "");
        if (!s_hcdy.equals(o_hcdy)) {
            return true;
        }
        return false;
    }

    /**
     * The listener receives the keyboard state from the layout listener set up in initView.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Applies a signature delivered by broadcast. It stores the signature in the record's f_sign
     * field and the cache, marks the record changed, and shows the image.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String sign = intent.getStringExtra("sign");
                if (tuban != null) {
                    List<TaskField> taskFields = tuban.getTaskFields();
                    for (TaskField field : taskFields) {
                        // Only the first field named f_sign is updated. If no such field exists,
                        // nothing is marked changed, but the image below is still replaced.
                        if (field.f_fieldname.equals(F_SIGN)) {
                            field.setValue(sign);
                            fieldKeyValue.put(F_SIGN, sign);
                            isChange = true;
                            break;
                        }
                    }
                    //显示签字
                    if (signImg != null) {
                        // As in initDatas, the Base64 text is decoded twice to get both the bytes
                        // and their length.
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                    }
                }
            }
        }
    }

    /**
     * A new receiver is created on every onCreateView. onDestroyView unregisters whichever one was
     * created last.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }

    /**
     * Runs the setup in a fixed order. The receiver is registered, initView binds the views,
     * initRecycler creates the adapters, initEnum builds the option lists, and initDatas fills
     * everything from tuban.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, so the fragment framework attaches it to
        // the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_dcwy, container, false);
        registReciver();
        initView();
        initRecycler();
        initEnum();
        initDatas();
        return rootView;
    }
}
