/*
 * Edits the outwork fields of one ConfigTaskTuban record. The record's fields appear in a
 * field-list adapter, three code pickers, an ID-number box, a remarks box, a voice-note list, two
 * signature images and two tip labels that open a MeasurePopup. The constructor or
 * initDatas(ConfigTaskTuban) copies selected field values into fieldKeyValue as the baseline.
 * onCreateView then builds the views, the adapters and the option lists before initDatas() fills
 * them, in that order. Edits stay in the adapter's contents map, the after* codes and the view
 * texts until save writes them back into the TaskFields, and checkChange compares them with the
 * baseline. Photos, captures, deletions and signatures arrive through onActivityResult and
 * SignResultReceiver and are stored through ConfigTaskDataManager under the F_ID value.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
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

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.MediaPicViewActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.util.ChangeMediaTypetypeListener;
import com.garralin.cloudquery_cqhxjs.popup.ConfigSelectPopup;
import com.garralin.cloudquery_cqhxjs.popup.MeasurePopup;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.help.PicSourceDialog;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ImgCompressUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import io.reactivex.functions.Function;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import java.lang.annotation.Annotation;
import org.aspectj.runtime.internal.Conversions;

/**
 * Implements View.OnClickListener for the two tip labels, and MeasurePopup.MeasureCallback so the
 * popup can report saves, scan requests and image views back here. The record's current state is
 * split between tuban's TaskFields, fieldKeyValue, the adapter contents and several view texts, so
 * any new field must be handled in initDatas, checkChange, checkChangeWithoutAudio and save alike.
 */
public class ConfigZjdWy3Fragment extends BaseWithAudioFragment implements View.OnClickListener, MeasurePopup.MeasureCallback {

    /**
     * Action of the broadcast that SignResultReceiver listens for. registReciver registers it in
     * onCreateView and onDestroyView unregisters it, so signatures are only received while the
     * view exists.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * Passed to every data-manager, gallery and download call to collect error text. It is private
     * and nothing here resets it, so the IOException raised after a failed download carries all
     * the text gathered so far.
     */
    private StringBuffer error = new StringBuffer();
    private ViewGroup rootView;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;
    /**
     * Set to true by any media, audio, signature or extension-info change. checkChange returns it
     * before comparing anything else, so once true it stays true until initDatas() resets it to
     * false.
     */
    private boolean isChange;
    private ChangeMediaTypetypeListener changeMediaTypetypeListener;
    /**
     * The same list object is handed to audioAdapter, so adding or removing here only shows after
     * notifyDataSetChanged. Each Media's start flag marks the row whose animation should run.
     */
    private List<Media> audioMedias = new ArrayList<>();
    /**
     * Drawable of the row bound last with its start flag set. The click, completion and error
     * handlers rewind it to frame 0 and stop it before another clip starts.
     */
    private AnimationDrawable animationDrawable;
    private com.wenld.multitypeadapter.CommonAdapter<Media> audioAdapter;
    /**
     * Together with playMedia, tells a tap on the clip that is already playing, which stops it,
     * apart from a tap on any other clip, which switches playback.
     */
    private boolean isPlay;
    private Media playMedia;
    private TextView zdkzxx;
    private TextView fwkzxx;
    private TextView zdtipTv;
    private TextView fwtipTv;
    private ConfigTaskTuban tuban;
    private ConfigTaskInfo taskInfo;
    /**
     * Receives keyboard shown or hidden from the global layout listener built in initView; it may
     * be null, and each call checks for that.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardListener;
    private LinearLayout autoUiRoot;

    private ImageView dcrIv;
    private View divider_sfz;
    private ImageView qrlIv;
    private TextView sfzhmTv;
    private TextView et_bzsm;

    /**
     * Field names looked up in tuban's TaskFields. The constructor and initDatas(ConfigTaskTuban)
     * copy the values of the fields from F_ID to F_BZSM into fieldKeyValue, which later serves as
     * the unchanged baseline.
     */
    public static final String F_ID = "f_id";
    public static final String F_SIGN = "f_sign";
    public static final String F_QLRSIGN = "f_qlrqm";
    public static final String F_DCRSIGN = "f_dcrqm";
    public static final String F_SFZHM = "f_sfzhm";
    public static final String F_ZDKZXX = "f_zdkzxx";
    public static final String F_FWKZXX = "f_fwkzxx";
    public static final String F_TDYT = "f_tdyt";
    public static final String F_BZ = "f_bz";
    public static final String F_QLRLX = "f_qlrlx";
    public static final String F_BZSM = "f_bzsm";
    public static final String F_QLRSJH = "f_qlrsjh";

    /**
     * These two names are only used in setZs, to keep those fields out of the field list it
     * checks.
     */
    public static final String F_ZSXX = "f_zsxx";
    public static final String F_JZDXX = "f_jzdxx";

    private RelativeLayout signP;
    /**
     * Value of every field with f_isoutwork == 1 at load time, keyed by the TaskField object;
     * filled by the constructor and by initDatas(ConfigTaskTuban), which clears it first.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    /**
     * Baseline text per field name. checkChange and checkChangeWithoutAudio compare the edits
     * against it, and SignResultReceiver overwrites the signature entries so that onSave and the
     * tip labels see the new signatures.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();
    /**
     * Its contents map holds the edited text per field name; save writes those texts into the
     * TaskFields and both change checks compare them with the stored values.
     */
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;

    //存放在同名文件夹下多媒体临时保存、
    private String saveDir;

    private View wzsLL;
    /**
     * Opened in the constructor for the task's table database; every media query, insert, delete
     * and typetype update in this class goes through it.
     */
    private ConfigTaskDataManager dataManager;
    private SignResultReceiver signResultReciver;
    /**
     * Chooses which scan list a photo result belongs to: 0 stores and queries media with
     * f_typetype 202, any other value uses 203. onSelectScan and onShowImgs set it before the
     * activity they start returns.
     */
    private int who;
    /**
     * Created on the first tip click and reused after that; onActivityResult refreshes its image
     * lists only when it exists.
     */
    private MeasurePopup infoPop;
    /**
     * Set by setZs. When true, the tip labels require the longer set of KZInfoBean properties to
     * be filled before they report the entry as complete.
     */
    private boolean isHaveZs;

    private RecyclerView audioRecordRecycler;
    private RecyclerView outworkeditRecycler;

    /**
     * Request code for the photo picker started by select(); the image viewer uses the literal 23
     * and the camera uses TAKE_MEDIO.
     */
    private static final int PHOTO_CODE = 1111;
    private static final int TAKE_MEDIO = 10003;

    /**
     * When true, voice notes are not loaded from the database, they play from their download URL,
     * and long-click delete is off.
     */
    private boolean mIsOnlinePreview;
    /**
     * Handed to the popup by showInfoPop on each opening; the list is kept by reference, not
     * copied.
     */
    private List<Media> scanMedias;

    private final int SIZE10M = 10 * 1024 * 1024;
    private View view_tdyt;
    private TextView name_tdyt;
    private TextView tv_tdyt;
    /**
     * Filled by initEnum. A SelectBean id is the code stored in the field and its name is the text
     * shown; save maps the label text back to the id by name.
     */
    private List<SelectBean> tdytBeanList = new ArrayList<>();
    private View view_bz;
    private TextView name_bz;
    private TextView tv_bz;
    private List<SelectBean> bzBeanList = new ArrayList<>();
    private View view_qlrlx;
    private TextView name_qlrlx;
    private TextView tv_qlrlx;
    private List<SelectBean> qlrlxBeanList = new ArrayList<>();
    private View view_bzsm;
    private TextView name_bzsm;
    private View sfzll;
    private EditText sfzEt;

    /**
     * Codes picked so far for the three picker fields. They start as the stored values and the
     * pickers replace them; the change checks compare them with the fieldKeyValue baselines.
     */
    private String afterTdyt;
    private String afterBz;
    private String afterQlrlx;
    /**
     * Container for the two signature images; it is made visible only when both the F_QLRSIGN and
     * the F_DCRSIGN values are non-empty.
     */
    private View sign;

    /**
     * Leaves tuban, taskInfo and dataManager null. initDatas() checks tuban and fills nothing in
     * that case.
     */
    public ConfigZjdWy3Fragment() {
    }

    /**
     * Clips longer than this many seconds all get the widest bar in getAudioLenght.
     */
    public static final int MaxAudioTime = 180;//语音秒数

    /**
     * Returns the pixel width of a voice-note bar for a clip timeLength seconds long; the caller
     * also sets the bar's height to 35dp.
     */
    private int getAudioLenght(long timeLength) {

        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int listenLen = screenWidth - DensityUtil.dip2px(getActivity(), 150);
        if (timeLength > MaxAudioTime) timeLength = MaxAudioTime;
        // screenWidth - listenLen is always the 150dp margin, so the bar is 50dp plus a share of
        // 150dp per second, capped at MaxAudioTime. At density 2: a 30 s clip is 100 + 300 * 30 /
        // 180 = 150 px wide and a 200 s clip is capped at 100 + 300 = 400 px.
        return DensityUtil.dip2px(getActivity(), 50) + (int) ((screenWidth - listenLen) / (float) MaxAudioTime * timeLength);
    }

    /**
     * Builds the baseline from the given record before any view exists. Each TaskField enters at
     * most one key of the if/else chain, and every field with f_isoutwork == 1 is also snapshotted
     * in orginValues.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdWy3Fragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlinPreview) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
            // The casts require these fields to hold a String or null; any other value type throws
            // ClassCastException here.
            if (taskField.f_fieldname.equals(F_ID))
                fieldKeyValue.put(F_ID, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_SIGN))
                fieldKeyValue.put(F_SIGN, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_QLRSIGN))
                fieldKeyValue.put(F_QLRSIGN, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_DCRSIGN))
                fieldKeyValue.put(F_DCRSIGN, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_SFZHM))
                fieldKeyValue.put(F_SFZHM, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_ZDKZXX))
                fieldKeyValue.put(F_ZDKZXX, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_FWKZXX))
                fieldKeyValue.put(F_FWKZXX, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_TDYT)) {
                // String.valueOf turns a null value into the text "null" before
                // StringUtil.getStringIgnoreCase receives it along with "null" and ""; the same
                // result seeds both the baseline and the picker code, so the two start out equal.
                fieldKeyValue.put(F_TDYT, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                //赋初值
                afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_BZ)) {
                fieldKeyValue.put(F_BZ, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                //赋初值
                afterBz = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_QLRLX)) {
                fieldKeyValue.put(F_QLRLX, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                //赋初值
                afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_BZSM)) {
                fieldKeyValue.put(F_BZSM, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
            }
        }
        this.mIsOnlinePreview = isOnlinPreview;
        // Database file CONFIG_TASK_PATH/<f_tablename>.db with a table named f_tablename, laid out
        // from the task fields; for f_tablename "t1" the file is CONFIG_TASK_PATH/t1.db.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
        // Picked photos are copied into CONFIG_TASK_PATH/media/<F_ID value>; for F_ID "a1" that is
        // CONFIG_TASK_PATH/media/a1.
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + fieldKeyValue.get(F_ID);
    }

    /**
     * The call order matters: initView finds the views that all later steps touch, initRecycler
     * creates the two adapters that initDatas and setQlrlxView need, and initEnum fills the option
     * lists before initDatas matches stored codes against them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_zjd3, container, false);
        registReciver();
        initView();
        initRecycler();
        initEnum();
        initDatas();
        return rootView;
    }

    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }

    /**
     * Redraws every view from tuban: it resets isChange, reloads the voice notes, shows the
     * signatures, copies field values into the dedicated views, recomputes both tip labels and
     * marks the stored picker options as selected.
     */
    private void initDatas() {
        if (null != tuban) {
            isChange = false;
            if (taskInfo.f_needsign == 1) {
            }
            signP.setVisibility(View.GONE);
            audioMedias.clear();
            if (!mIsOnlinePreview) {
                String[] sArgs = {fieldKeyValue.get(F_ID), String.valueOf(3)};
                // Voice notes are the media with f_galleryid equal to the F_ID value and f_type 3,
                // oldest first, so a new recording added by addAudio appears at the end as well.
                List<Media> mediaList = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", sArgs, " order by f_time asc", null, error);
                audioMedias.addAll(mediaList);
                // audioAdapter is still null if initRecycler has not run; the list is still filled
                // so that setItems later shows it.
                if (null != audioAdapter) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }
            List<TaskField> taskFields = new ArrayList<>();
            // Each signature is Base64 text that is decoded into image bytes; the image row only
            // appears when both signatures exist.
            if ((!TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))) && (!TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)))) {
                sign.setVisibility(View.VISIBLE);
                dcrIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_DCRSIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_DCRSIGN)).length));
                qrlIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_QLRSIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_QLRSIGN)).length));
            }
            if (null != tuban) {
                String zdkzxx = null;
                String fwkzxx = null;
                String sfzhm = null;
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_ZDKZXX))
                        zdkzxx = (String) taskField.getValue();
                    else if (taskField.f_fieldname.equals(F_FWKZXX))
                        fwkzxx = (String) taskField.getValue();
                    else if (taskField.f_fieldname.equals(F_SFZHM)) {
                        sfzhm = (String) taskField.getValue();
                        // An f_length of 0 means no cap; for example, an f_length of 18 limits the
                        // box to 18 characters, on top of the digit filter set in initView.
                        if (taskField.f_length != 0) {
                            InputFilter[] filters = {new InputFilter.LengthFilter((int) taskField.f_length)};
                            sfzEt.setFilters(filters);
                        }
                        if (!TextUtils.isEmpty(taskField.f_alias))
                            sfzEt.setHint("请输入" + taskField.f_alias);
                    } else if (F_TDYT.equals(taskField.f_fieldname)) {
                        // Re-read from the field value, so on a reload any choice made in the
                        // picker but not saved is replaced by the stored code.
                        afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                        view_tdyt.setVisibility(View.VISIBLE);
                    } else if (F_BZ.equals(taskField.f_fieldname)) {
                        afterBz = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                        view_bz.setVisibility(View.VISIBLE);
                    } else if (F_QLRLX.equals(taskField.f_fieldname)) {
                        afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                        view_qlrlx.setVisibility(View.VISIBLE);
                    } else if (F_BZSM.equals(taskField.f_fieldname)) {
                        view_bzsm.setVisibility(View.VISIBLE);
                        name_bzsm.setText(taskField.f_alias + "：");
                        et_bzsm.setText(StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                    }
                }
                //根据权利人类型加载所需要控件
                setQlrlxView(afterQlrlx);

                // Scan media for the two tips: f_typetype 202 feeds the first tip label and 203
                // the second, each newest first.
                String[] sArgs = {fieldKeyValue.get(F_ID), String.valueOf(202)};
                String[] sArgs1 = {fieldKeyValue.get(F_ID), String.valueOf(203)};
                List<Media> mediaList_zs = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", sArgs, "order by f_time desc", null, error);//加载证书信息多媒体
                List<Media> mediaList_jzd = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", sArgs1, "order by f_time desc", null, error);//加载构建筑物多媒体
                // Each tip gets one of three text and colour pairs. Complete needs a parsed
                // KZInfoBean with every listed property non-empty, both signatures, and at least
                // one scan. Empty needs both signatures missing, no bean or none of its checked
                // properties set, and no scan. Anything else is partial: a bean with only Gs set,
                // no signatures and no scans is partial, because Gs is not empty.
                if (isHaveZs) {
                    // A null bean counts as no data in the empty test and fails the complete test.
                    KZInfoBean kzInfoBean_zs = JSON.parseObject(zdkzxx, KZInfoBean.class);
                    if(kzInfoBean_zs!=null&& !TextUtils.isEmpty(kzInfoBean_zs.getGs())&&!TextUtils.isEmpty(kzInfoBean_zs.getMj())&&!TextUtils.isEmpty(kzInfoBean_zs.getZsbh())
                            && !TextUtils.isEmpty(kzInfoBean_zs.getCzmj()) && !TextUtils.isEmpty(kzInfoBean_zs.getZdqsxz()) && !TextUtils.isEmpty(kzInfoBean_zs.getZdszd())
                            && !TextUtils.isEmpty(kzInfoBean_zs.getZdszx()) && !TextUtils.isEmpty(kzInfoBean_zs.getZdszn()) && !TextUtils.isEmpty(kzInfoBean_zs.getZdszb()) &&!TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(mediaList_zs)){
                        zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        zdtipTv.setText("信息已录入");
                    }else if(TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&(kzInfoBean_zs==null || TextUtils.isEmpty(kzInfoBean_zs.getGs()) && TextUtils.isEmpty(kzInfoBean_zs.getMj()) && TextUtils.isEmpty(kzInfoBean_zs.getZsbh())) && CollectionUtil.isEmpty(mediaList_zs)){
                        zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        zdtipTv.setText("请填写");
                    }else{
                        zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        zdtipTv.setText("部分信息填写");
                    }
                    KZInfoBean kzInfoFw_zs = JSON.parseObject(fwkzxx, KZInfoBean.class);
                            if(kzInfoFw_zs!=null&& !TextUtils.isEmpty(kzInfoFw_zs.getFwjg()) &&!TextUtils.isEmpty(kzInfoFw_zs.getCs()) && !TextUtils.isEmpty(kzInfoFw_zs.getGs())&&!TextUtils.isEmpty(kzInfoFw_zs.getMj()) &&!TextUtils.isEmpty(kzInfoFw_zs.getZsbh())
                            && !TextUtils.isEmpty(kzInfoFw_zs.getCzmj()) && !TextUtils.isEmpty(kzInfoFw_zs.getFwyt()) && !TextUtils.isEmpty(kzInfoFw_zs.getFwxz())
                            && !TextUtils.isEmpty(kzInfoFw_zs.getJzxg())&& !TextUtils.isEmpty(kzInfoFw_zs.getSzcs()) && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(mediaList_jzd)){
                        fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        fwtipTv.setText("信息已录入");
                    }else if(TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&(kzInfoFw_zs==null|| TextUtils.isEmpty(kzInfoFw_zs.getGs()) && TextUtils.isEmpty(kzInfoFw_zs.getFwjg())
                            && TextUtils.isEmpty(kzInfoFw_zs.getCs()) && TextUtils.isEmpty(kzInfoFw_zs.getMj()) && TextUtils.isEmpty(kzInfoFw_zs.getZsbh())) && CollectionUtil.isEmpty(mediaList_jzd)){
                        fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        fwtipTv.setText("请填写");
                    }else{
                        fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        fwtipTv.setText("部分信息填写");
                    }
                } else {
                    // With isHaveZs false, complete only needs Gs and Mj on the first bean and
                    // Fwjg, Cs, Gs and Mj on the second, besides the signatures and scans.
                    KZInfoBean kzInfoBean_zs = JSON.parseObject(zdkzxx, KZInfoBean.class);
                    if(kzInfoBean_zs!=null&& !TextUtils.isEmpty(kzInfoBean_zs.getGs())&&!TextUtils.isEmpty(kzInfoBean_zs.getMj())&&(!TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(mediaList_zs))){
                        zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        zdtipTv.setText("信息已录入");
                    }else if(TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&(kzInfoBean_zs==null || (TextUtils.isEmpty(kzInfoBean_zs.getGs())&&TextUtils.isEmpty(kzInfoBean_zs.getMj()))) && CollectionUtil.isEmpty(mediaList_zs)){
                        zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        zdtipTv.setText("请填写");
                    }else{
                        zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        zdtipTv.setText("部分信息填写");
                    }
                    KZInfoBean kzInfoFw_zs = JSON.parseObject(fwkzxx, KZInfoBean.class);
                    if(kzInfoFw_zs!=null&& !TextUtils.isEmpty(kzInfoFw_zs.getFwjg()) &&!TextUtils.isEmpty(kzInfoFw_zs.getCs()) && !TextUtils.isEmpty(kzInfoFw_zs.getGs())&&!TextUtils.isEmpty(kzInfoFw_zs.getMj())
                            && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(mediaList_jzd)){
                        fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        fwtipTv.setText("信息已录入");
                    }else if(TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&(kzInfoFw_zs==null || TextUtils.isEmpty(kzInfoFw_zs.getGs()) && TextUtils.isEmpty(kzInfoFw_zs.getFwjg())
                            && TextUtils.isEmpty(kzInfoFw_zs.getCs())&&TextUtils.isEmpty(kzInfoFw_zs.getMj())) && CollectionUtil.isEmpty(mediaList_jzd)){
                        fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        fwtipTv.setText("请填写");
                    }else{
                        fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        fwtipTv.setText("部分信息填写");
                    }
                }

                // Only a non-empty stored number replaces the box text.
                if (!TextUtils.isEmpty(sfzhm)) {
                    sfzEt.setText(sfzhm);
                }
                //加载土地用途
                if (!TextUtils.isEmpty(afterTdyt)) {
                    for (SelectBean bean : tdytBeanList) {
                        if (bean.id.equals(afterTdyt)) {
                            bean.isSelect = true;
                            tv_tdyt.setText(bean.name);
                        } else {
                            bean.isSelect = false;
                        }
                    }
                }

                //加载不征
                if (!TextUtils.isEmpty(afterBz)) {
                    for (SelectBean bean : bzBeanList) {
                        if (bean.id.equals(afterBz)) {
                            bean.isSelect = true;
                            tv_bz.setText(bean.name);
                        } else {
                            bean.isSelect = false;
                        }
                    }
                }

                //加载权利人类型
                if (!TextUtils.isEmpty(afterQlrlx)) {
                    for (SelectBean bean : qlrlxBeanList) {
                        if (bean.id.equals(afterQlrlx)) {
                            bean.isSelect = true;
                            tv_qlrlx.setText(bean.name);
                        } else {
                            bean.isSelect = false;
                        }
                    }
                }


            }
        }
    }

    /**
     * The ids are the codes that save writes and initDatas matches; the names are what save
     * matches the label text against, so names must differ within each list.
     */
    private void initEnum() {
        //土地用途
        tdytBeanList.clear();
        tdytBeanList.add(new SelectBean("1", "农村宅基地", false));
        tdytBeanList.add(new SelectBean("2", "公共设施农用地", false));
        tdytBeanList.add(new SelectBean("3", "医卫慈善用地", false));
        tdytBeanList.add(new SelectBean("4", "科教用地", false));
        tdytBeanList.add(new SelectBean("5", "其他", false));

        //不征信息
        bzBeanList.clear();
        bzBeanList.add(new SelectBean("1", "已登记，影像无房", false));
        bzBeanList.add(new SelectBean("2", "已登记，登记附图需矢量化", false));
        bzBeanList.add(new SelectBean("3", "已登记，登记附图有矢量图形", false));
        bzBeanList.add(new SelectBean("4", "已登记，登记附图需矢量化，现已扩建", false));
        bzBeanList.add(new SelectBean("5", "已登记，登记附图有矢量图形，现已扩建", false));
        bzBeanList.add(new SelectBean("6", "已登记，登记附图需矢量化，现状无房屋", false));
        bzBeanList.add(new SelectBean("7", "已登记，登记附图有矢量图形，现状无房屋", false));
        bzBeanList.add(new SelectBean("8", "已登记，现状图形与登记面积一致", false));
        bzBeanList.add(new SelectBean("9", "已登记，现状图形与登记面积不一致", false));
        bzBeanList.add(new SelectBean("10", "未登记，现状图形", false));
        bzBeanList.add(new SelectBean("11", "其他", false));

        //权利人类型
        qlrlxBeanList.clear();
        qlrlxBeanList.add(new SelectBean("1", "个人", false));
        qlrlxBeanList.add(new SelectBean("2", "单位", false));

    }

    private void initRecycler() {
        //加载语音
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Keeps up to 50 bound rows out of recycling, so row views and their animation drawables
        // are reused less often.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ViewHolder viewHolder, final Media audio, int index) {
                final LinearLayout timeLayout = (LinearLayout) viewHolder.getView(R.id.time_length);
                final ImageView imgAudio = (ImageView) viewHolder.getView(R.id.audio_img);
                TextView timeTv = (TextView) viewHolder.getView(R.id.time_tv);
                if (audio != null) {
                    // The bar's width comes from getAudioLenght, with a height of 35dp and a 10dp
                    // left margin; for example, a 30 s clip at density 2 is 150 px wide.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(audio.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLayout.setLayoutParams(layoutParams);
                    timeTv.setText(audio.getTimeLength() + "″");
                }

                // Rebinding a playing row starts its animation again and points animationDrawable
                // at this row's drawable; the audio_img drawable must be an AnimationDrawable, or
                // the cast throws.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) imgAudio.getDrawable();
                    animationDrawable.start();
                }
                timeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Second tap on the clip that is playing: clear its flag, rewind the
                        // animation, stop the player and rebind, so the row shows as idle.
                        if (isPlay && playMedia != null && playMedia == audio) {
                            audio.setStart(false);
                            if (null != animationDrawable) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                        } else {
                            // A tap on another clip stops the previous animation and player, then
                            // sets the start flag on this clip only; notifyDataSetChanged rebinds
                            // the rows so only this one animates.
                            if (null != animationDrawable) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media media : audioMedias) {
                                if (media == audio) {
                                    media.setStart(true);
                                } else {
                                    media.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = audio;
                            final String path;
                            // Online preview plays straight from the download URL; otherwise it
                            // plays the local file.
                            if (mIsOnlinePreview)
                                path = audio.getDownloadUrl();
                            else
                                path = audio.getLocalPath();
                            // Local mode with no local file: download first, then play and record
                            // the path so the next tap plays the file directly.
                            if (!mIsOnlinePreview && (audio.getLocalPath() == null || audio.getLocalPath().equals(""))) {
                                String downloadUrl = audio.getDownloadUrl();
                                Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws IOException {
                                        // Cache file CONFIG_TASK_PATH/<F_ID value>/<media id>.mp3,
                                        // a folder other than saveDir; createNewFile leaves an
                                        // existing file in place, and the download then writes
                                        // into it.
                                        File cacheDir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                        if (!cacheDir.exists()) cacheDir.mkdirs();
                                        File file = new File(cacheDir.getAbsolutePath(), audio.getId() + ".mp3");
                                        file.createNewFile();
                                        String downloadUrl;
                                        // A non-empty server path is preferred over the download
                                        // URL, and a non-empty getObsUrl result then replaces
                                        // either one.
                                        if (TextUtils.isEmpty(audio.getServerpath())) {
                                            downloadUrl = audio.getDownloadUrl();
                                        } else {
                                            downloadUrl = audio.getServerpath();
                                        }
                                        //判断是否为中心可读取文件
                                        String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(downloadUrl, error);
                                        if (!TextUtils.isEmpty(obsUrl)) downloadUrl = obsUrl;
                                        // A failed download removes the empty file and raises its
                                        // error text, which the error handler shows.
                                        if (!((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(file, error, downloadUrl)) {
                                            file.delete();
                                            throw new IOException(error.toString());
                                        }
                                        return file;
                                    }
                                }).compose(RxJavaUtil.<File>transformerToMain()).subscribe((new Consumer<File>() {
                                            @Override
                                            public void accept(final File file) {
                                                // The path is stored in the Media and in GalleryDao
                                                // before playback; a failed database update only
                                                // shows a toast and the clip still plays.
                                                audio.setLocalPath(file.getAbsolutePath());
                                                boolean isSucc = GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(audio.getId(), file.getAbsolutePath(), error);
                                                if (!isSucc)
                                                    Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                                AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                                        // Clears the row's start flag and rewinds the
                                                        // animation without a rebind, so the row shows idle
                                                        // through the stopped drawable.
                                                        audio.setStart(false);
                                                        if (null != animationDrawable) {
                                                            animationDrawable.selectDrawable(0);
                                                            animationDrawable.stop();
                                                            isPlay = false;
                                                        }
                                                    }
                                                });
                                            }
                                        }), new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                // Download or playback preparation errors are shown
                                                // as a toast with the throwable's message, and the
                                                // clip is no longer marked as playing.
                                                if (playMedia == audio) {
                                                    isPlay = false;
                                                    if (null != animationDrawable) {
                                                        animationDrawable.selectDrawable(0);
                                                        animationDrawable.stop();
                                                    }
                                                }
                                                audio.setStart(false);
                                                notifyDataSetChanged();
                                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                );
                            } else {
                                // Playback starts from the chosen path; the completion callback
                                // resets the row the same way the downloaded-file path does.
                                AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        audio.setStart(false);
                                        if (null != animationDrawable) {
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
                // Long click asks for confirmation, then deletes the media row matching both its
                // id and the F_ID value, drops it from the list and marks the form changed.
                timeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                dialog.dismiss();
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{audio.getId(), fieldKeyValue.get(F_ID)});
                                audioMedias.remove(audio);
                                isChange = true;
                                if (null != audioAdapter) audioAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNegative(MessageDialog2 dialog) {
                                dialog.dismiss();
                            }
                        });
                        return true;
                    }
                });
                // Long click deletes a voice note, so it is turned off in online preview where
                // there is no local record to delete. It is set after the listener, which turns
                // long clicks on.
                timeLayout.setLongClickable(!mIsOnlinePreview);
            }
        };
        // The adapter keeps the same list object as audioMedias, which is why the other methods
        // only mutate that list and notify.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);

        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Draws a 1dp divider in divider_color between rows of the field list.
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL,
                rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter(true);
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);

    }

    /**
     * Looks up every view in rootView and wires the listeners; it must run before initRecycler and
     * initDatas, which use these views without null checks.
     */
    private void initView() {
        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        // Started without a request code; this class takes signature results only in
        // SignResultReceiver, never in onActivityResult.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signIntent = new Intent(getActivity(), SignActivity.class);
                startActivity(signIntent);
            }
        });

        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // The layout listener stays attached for the view's lifetime (onDestroyView removes it) and
        // reports keyboard state on every layout pass.
        keyBoardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A view detached before onDestroyView leaves the listener on the window: there is
                // no activity to measure then.
                if (null == getActivity()) return;
                Rect r = new Rect();
                //获取当前界面可视部分
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                // Treats the keyboard as shown when the visible frame ends more than a third of
                // the root height above the bottom. With a height of 1920, r.bottom 1100 gives 820
                // > 640, so shown; r.bottom 1800 gives 120, so hidden.
                boolean flag = (screenHeight - r.bottom) > (screenHeight / 3);
                if (null != onKeyBoardLister) onKeyBoardLister.showBaord(flag);
            }
        };
        signP.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardListener);

        wzsLL = rootView.findViewById(R.id.wzs_ll);
        //定义组件
        zdkzxx = (TextView) rootView.findViewById(R.id.zdkzxx);
        zdtipTv = (TextView) rootView.findViewById(R.id.zdtipTv);
        fwkzxx = (TextView) rootView.findViewById(R.id.fwkzxx);
        fwtipTv = (TextView) rootView.findViewById(R.id.fwtipTv);

        // Both labels are handled in onClick, which opens the popup for one or the other.
        zdtipTv.setOnClickListener(this);
        fwtipTv.setOnClickListener(this);

        sign = rootView.findViewById(R.id.sign);
        qrlIv = (ImageView) rootView.findViewById(R.id.qlrSignIv);
        dcrIv = (ImageView) rootView.findViewById(R.id.dcrSignIv);
        sfzll = rootView.findViewById(R.id.sfzll);
        sfzhmTv = (TextView) rootView.findViewById(R.id.sfzhm);
        sfzEt = (EditText) rootView.findViewById(R.id.sfzhm_et);
        divider_sfz = rootView.findViewById(R.id.divider_sfz);
        //限制身份证输入
        sfzEt.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
        sfzEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // On losing focus a non-empty invalid number only shows a toast; the text
                    // stays and save later falls back to the stored number.
                    if (sfzEt.getText() != null && !TextUtils.isEmpty(sfzEt.getText().toString()) && !personIdValidation(sfzEt.getText().toString())) {
                        Toast.makeText(getActivity(), "请输入正确的身份证号码!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //土地用途
        view_tdyt = rootView.findViewById(R.id.view_tdyt);
        name_tdyt = (TextView) rootView.findViewById(R.id.name_tdyt);
        tv_tdyt = (TextView) rootView.findViewById(R.id.tv_tdyt);

        //不征信息
        view_bz = rootView.findViewById(R.id.view_bz);
        name_bz = (TextView) rootView.findViewById(R.id.name_bz);
        tv_bz = (TextView) rootView.findViewById(R.id.tv_bz);

        //权利人类型
        view_qlrlx = rootView.findViewById(R.id.view_qlrlx);
        name_qlrlx = (TextView) rootView.findViewById(R.id.name_qlrlx);
        tv_qlrlx = (TextView) rootView.findViewById(R.id.tv_qlrlx);

        //备注说明
        view_bzsm = rootView.findViewById(R.id.view_bzsm);
        name_bzsm = (TextView) rootView.findViewById(R.id.name_bzsm);
        et_bzsm = (TextView) rootView.findViewById(R.id.et_bzsm);

        //点击事件
        view_tdyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picker popup gets the shared option list; a choice updates the pending code
                // and the label but not the TaskField, which save does later.
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), null, 0, tdytBeanList);
                popup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField taskField, SelectBean selectBean) {
                        afterTdyt = selectBean.id;
                        tv_tdyt.setText(selectBean.name);
                    }
                });
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        view_bz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), null, 0, bzBeanList);
                popup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField taskField, SelectBean selectBean) {
                        afterBz = selectBean.id;
                        tv_bz.setText(selectBean.name);
                    }
                });
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        view_qlrlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), null, 0, qlrlxBeanList);
                popup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField taskField, SelectBean selectBean) {
                        // Choosing an owner type rebuilds the field list at once, so rows that do
                        // not belong to the new type disappear before save.
                        afterQlrlx = selectBean.id;
                        tv_qlrlx.setText(selectBean.name);
                        //根据权利人类型加载所需控件
                        setQlrlxView(selectBean.id);
                    }
                });
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 根据权利人类型加载所需控件
     */
    private void setQlrlxView(String id) {
        // Does nothing before initRecycler has created the adapter.
        if (null != configTaskWyxxAdapter) {
            List<TaskField> taskFields = new ArrayList<>();
            for (TaskField taskField : tuban.getTaskFields()) {//不显示签名
                if (taskField.f_isoutwork == 1
                        && !taskField.f_fieldname.equals(F_ZDKZXX)
                        && !taskField.f_fieldname.equals(F_FWKZXX)
                        && !taskField.f_fieldname.equals(F_QLRSIGN)
                        && !taskField.f_fieldname.equals(F_DCRSIGN)
                        && !taskField.f_fieldname.equals(F_SFZHM)
                        && !taskField.f_fieldname.equals(F_TDYT)
                        && !taskField.f_fieldname.equals(F_BZ)
                        && !taskField.f_fieldname.equals(F_QLRLX)
                        && !taskField.f_fieldname.equals(F_BZSM)
                ) {
                    //个人
                    if ("1".equals(id)) {
                        sfzll.setVisibility(View.VISIBLE);
                        divider_sfz.setVisibility(View.VISIBLE);
                        if ("f_dwmc".equals(taskField.f_fieldname) || "f_zzjgdm".equals(taskField.f_fieldname))
                            continue;
                        taskFields.add(taskField);
                    } else if ("2".equals(id)) {//单位
                        sfzll.setVisibility(View.GONE);
                        divider_sfz.setVisibility(View.GONE);
                        if ("f_grdw".equals(taskField.f_fieldname) || "f_qlr".equals(taskField.f_fieldname) || "f_qlrsjh".equals(taskField.f_fieldname))
                            continue;
                        taskFields.add(taskField);
                    } else {
                        sfzll.setVisibility(View.GONE);
                        divider_sfz.setVisibility(View.GONE);
                        if ("f_grdw".equals(taskField.f_fieldname) || "f_qlr".equals(taskField.f_fieldname) || "f_qlrsjh".equals(taskField.f_fieldname) || "f_dwmc".equals(taskField.f_fieldname) || "f_zzjgdm".equals(taskField.f_fieldname))
                            continue;
                        taskFields.add(taskField);
                    }
                }
            }

            // The adapter receives a new list on every call, so the rows always follow the latest
            // code.
            configTaskWyxxAdapter.setDatas(taskFields);
        }
    }

    /**
     * Removes the keyboard listener from signP's tree observer before the view is torn down, and
     * stops receiving signature broadcasts.
     */
    @Override
    public void onDestroyView() {
        if (signP != null && keyBoardListener != null) {
            signP.getViewTreeObserver().removeGlobalOnLayoutListener(keyBoardListener);
            keyBoardListener = null;
        }
        super.onDestroyView();
        if (null != signResultReciver) getActivity().unregisterReceiver(signResultReciver);
    }

    private void showComfrimDlg(String tipText, MessageDialog2.OnMessageListener listener) {
        // Built with the activity, no title, the prompt text and 2; setSize is called after show.
        MessageDialog2 confirmDlg = new MessageDialog2(getActivity(), null, tipText, 2);
        confirmDlg.setListener(listener);
        confirmDlg.setButtonTexts("否", "是");
        confirmDlg.show();
        confirmDlg.setSize(0.85, 0.22);
    }

    /**
     * Rebinds the popup to the current tuban, isHaveZs, the chosen tip and the data manager on
     * every opening, and passes scanMedias; zsJzd is true for the first tip label and false for
     * the second.
     */
    private void showInfoPop(boolean zsJzd) {
        if (null == infoPop) {
            infoPop = new MeasurePopup(getActivity(), rootView);
        }
        infoPop.bindData(tuban, isHaveZs, zsJzd, dataManager);
        infoPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        infoPop.setCallback(this);
        infoPop.showOnlineScans(scanMedias);
    }

    /**
     * 拍照
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(getActivity(), "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    private static final JoinPoint.StaticPart takeMediasStaticPart = null;

    private static Annotation takeMediasAnnotation;

    @Permission(requestCode = 122, value = "android.permission.CAMERA")
    private void takeMedias(int typetype) {
        try {
            JoinPoint makeJP = Factory.makeJP(takeMediasStaticPart, this, this, Conversions.intObject(typetype));
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigZjdWy3FragmentAdviceClosureTakeMedias(new Object[]{this, Conversions.intObject(typetype), makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeMediasAnnotation;
            if (annotation == null) {
                annotation = ConfigZjdWy3Fragment.class.getDeclaredMethod("takeMedias", Integer.TYPE).getAnnotation(Permission.class);
                takeMediasAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Body run once the camera check has passed: it goes on to getAudioPermission with the same
     * typetype, which makes a second permission check before the source dialog.
     */
    static final void takeMedias_aroundBody0(ConfigZjdWy3Fragment fragment, int typetype, JoinPoint joinPoint) {
        fragment.getAudioPermission(typetype);
    }


    /**
     * Opens the capture screen for this record; albumType is 202 or 203 from onSelectScan and is
     * omitted when 0. The host activity must be a MainActivity, or the map-type cast throws. The
     * result returns with request code TAKE_MEDIO.
     */
    final void takeCamera(int albumType) {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", fieldKeyValue.get(F_ID));
        String shapeStr;
        // Prefers the f_shape1 entry when it is non-empty and falls back to f_shape.
        if(TextUtils.isEmpty(fieldKeyValue.get("f_shape1")))
            shapeStr = fieldKeyValue.get("f_shape");
        else
            shapeStr = fieldKeyValue.get("f_shape1");
        intent.putExtra("gallery_shape", shapeStr);
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("tasktuban", tuban);
        intent.putExtra("drone_num", 0);
        intent.putExtra("request_code", TAKE_MEDIO);
        if (albumType != 0) intent.putExtra("f_type_type", albumType);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Appends a newly recorded note, marks the form changed and clears every start flag before
     * rebinding, so no row keeps animating.
     */
    @Override
    public void addAudio(Media audio) {
        audioMedias.add(audio);
        isChange = true;
        if (null != audioAdapter) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports whether anything differs from the baseline, stopping at the first difference found:
     * the isChange flag, the adapter texts, the three picker codes, the remarks, then the ID
     * number.
     */
    @Override
    public boolean checkChange() {
        if (isChange) {
            return isChange;
        } else {
            if (null != configTaskWyxxAdapter) {
                HashMap<String, String> curContents = configTaskWyxxAdapter.contents;
                Set<String> keySet = curContents.keySet();
                // For each edited key, only the TaskField with the same name is compared; keys
                // with no matching field are ignored.
                for (String key : keySet) {
                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals(key)) {
                            String orgin = StringUtil.getString(curContents.get(key), "");
                            // Adapter text is compared with the stored value's toString(), a
                            // null value as empty text. Any mismatch on any key reports a change
                            // immediately.
                            if (!orgin.equals(taskField.getValue() == null ? "" : taskField.getValue().toString())) {
                                Log.i("yk-->","是否改变0:"+isChange);
                                return true;
                            }
                        }
                    }
                }
            }

            //土地用途
            if (null != tv_tdyt) {
                if (!StringUtil.getString(afterTdyt, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_TDYT), "null", ""))) {
                    return true;
                }
            }
            //不征
            if (null != tv_bz) {
                if (!StringUtil.getString(afterBz, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_BZ), "null", ""))) {
                    return true;
                }
            }
            //权利人类型
            if (null != tv_qlrlx) {
                if (!StringUtil.getString(afterQlrlx, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_QLRLX), "null", ""))) {
                    return true;
                }
            }
            if (null != et_bzsm && et_bzsm.getText() != null) {
                if (!StringUtil.getString(et_bzsm.getText().toString(), "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_BZSM), "null", ""))) {
                    return true;
                }
            }
            //身份证号码判断
            if (null != sfzEt) {
                if(TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && (sfzEt.getText()==null)){
                    return false;
                }
                if(!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && (sfzEt.getText()!=null)){
                    String oldSfz = fieldKeyValue.get(F_SFZHM);
                    String etSfz = sfzEt.getText().toString();
                    if(personIdValidation(etSfz)){
                        // The result is kept in isChange, so a true here makes later calls return
                        // true at once until initDatas() resets it.
                        isChange = !StringUtil.getString(oldSfz, "").equals(StringUtil.getString(etSfz, ""));
                        Log.i("yk-->","是否改变:"+isChange);
                        return isChange;
                    }
                }
                if(TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && (sfzEt.getText()!=null) && !TextUtils.isEmpty(sfzEt.getText()) && personIdValidation(sfzEt.getText().toString())){
                    isChange = true;
                    return isChange;
                }
                if(!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && TextUtils.isEmpty(sfzEt.getText())){
                    isChange = true;
                    return isChange;
                }
            }
            Log.i("yk-->","是否改变3:"+isChange);
            return isChange;
        }
    }

    /**
     * Same comparisons as checkChange without the isChange flag and without the remarks box; the
     * ID number is compared exactly, whether it is valid or not.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (null != configTaskWyxxAdapter) {
            HashMap<String, String> curContents = configTaskWyxxAdapter.contents;
            Set<String> keySet = curContents.keySet();
            for (String key : keySet) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        // Compares the adapter string with the stored value's toString(), null
                        // and empty text alike.
                        if (!StringUtil.getString(curContents.get(key), "").equals(taskField.getValue() == null ? "" : taskField.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }

        //土地用途
        if (null != tv_tdyt) {
            if (!StringUtil.getString(afterTdyt, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_TDYT), "null", ""))) {
                return true;
            }
        }
        //不征
        if (null != tv_bz) {
            if (!StringUtil.getString(afterBz, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_BZ), "null", ""))) {
                return true;
            }
        }
        //权利人类型
        if (null != tv_qlrlx) {
            if (!StringUtil.getString(afterQlrlx, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_QLRLX), "null", ""))) {
                return true;
            }
        }
        if (null != sfzEt) {
            // Empty stored number with an empty box is unchanged. A stored number is compared
            // exactly. A number typed where none was stored returns true.
            if(TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && TextUtils.isEmpty(sfzEt.getText())){
                return false;
            }else if(!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && (sfzEt.getText()!=null)){
                return !fieldKeyValue.get(F_SFZHM).equals(sfzEt.getText().toString());
            }else{
                return true;
            }
        }
        return false;
    }

    private static final JoinPoint.StaticPart getAudioPermissionStaticPart = null;

    private static Annotation getAudioPermissionAnnotation;

    /**
     * Requests RECORD_AUDIO under code 12 through the same aspect as takeMedias; videoCancel
     * handles a refusal.
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void getAudioPermission(final int typetype) {
        try {
            JoinPoint makeJP = Factory.makeJP(getAudioPermissionStaticPart, this, this, Conversions.intObject(typetype));
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigZjdWy3FragmentAdviceClosureGetAudioPermission(new Object[]{this, Conversions.intObject(typetype), makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = getAudioPermissionAnnotation;
            if (annotation == null) {
                annotation = ConfigZjdWy3Fragment.class.getDeclaredMethod("getAudioPermission", Integer.TYPE).getAnnotation(Permission.class);
                getAudioPermissionAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Shows the photo source dialog. Taking a photo calls takeCamera with the typetype passed in,
     * not the dialog's albumType; choosing one opens the picker, and that result is filed by the
     * who field.
     */
    static final void getAudioPermission_aroundBody2(ConfigZjdWy3Fragment fragment, int typetype, JoinPoint joinPoint) {
        final PicSourceDialog dialog = new PicSourceDialog(fragment.getActivity(), 0);
        dialog.setListener(new PicSourceDialog.PicSourceListener() {
            @Override
            public void onTakePhoto(int albumType) {
                dialog.dismiss();
                fragment.takeCamera(typetype);
            }

            @Override
            public void onChoosePhoto(int albumType) {
                dialog.dismiss();
                fragment.select();
            }
        });
        dialog.show();
    }


    /**
     * 更新
     */
    public void initDatas(ConfigTaskTuban instance) {
        this.tuban = instance;
        orginValues.clear();
        fieldKeyValue.clear();
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_ID))
                fieldKeyValue.put(F_ID, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_SIGN))
                fieldKeyValue.put(F_SIGN, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_QLRSIGN))
                fieldKeyValue.put(F_QLRSIGN, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_DCRSIGN))
                fieldKeyValue.put(F_DCRSIGN, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_SFZHM))
                fieldKeyValue.put(F_SFZHM, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_ZDKZXX))
                fieldKeyValue.put(F_ZDKZXX, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_FWKZXX))
                fieldKeyValue.put(F_FWKZXX, (String) taskField.getValue());
            else if (taskField.f_fieldname.equals(F_TDYT)) {
                fieldKeyValue.put(F_TDYT, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                //赋初值
                afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_BZ)) {
                fieldKeyValue.put(F_BZ, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                //赋初值
                afterBz = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_QLRLX)) {
                fieldKeyValue.put(F_QLRLX, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                //赋初值
                afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_BZSM)) {
                fieldKeyValue.put(F_BZSM, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
            }
        }
        // Redraws from the new record and resets isChange, so the change checks then compare
        // against the values just loaded.
        initDatas();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns file paths under "picker_result"; a missing list skips the
                // copy but the popup refresh below still runs.
                ArrayList<String> phoList = data.getStringArrayListExtra("picker_result");
                if (phoList != null) {
                    for (String path : phoList) {
                        File file = new File(path);
                        if (file.exists()) {
                            if (!new File(saveDir).exists())
                                new File(saveDir).mkdirs();
                            // The copy keeps the source file name; if a file with that name
                            // already exists in saveDir it is not overwritten, but a new media row
                            // is still created for it.
                            String galleryPath = saveDir + File.separator + file.getName();
                            File targetFile = new File(galleryPath);
                            if (!targetFile.exists()) {
                                try {
                                    targetFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                FileUtil.copyFile(path, galleryPath);
                            }
                            // Recompresses once at quality 40 when the copy is SIZE10M (10 *
                            // 1024 * 1024 = 10485760 bytes) or more. A picture that stays that
                            // large, or does not decode, is kept as it is.
                            if (targetFile.length() >= SIZE10M) {
                                ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(galleryPath), targetFile, 40);
                            }

                            // New image row: a random UUID id, type 1, the current time in
                            // milliseconds, and the server path media/<user id>/<F_ID
                            // value>/<time>/1/<id>.jpg, for example
                            // media/u1/a1/1700000000000/1/<uuid>.jpg.
                            Media media = new Media();
                            media.setId(UUID.randomUUID().toString());
                            media.setGalleryOrDailyTaskId(fieldKeyValue.get(F_ID));
                            media.setLocalPath(galleryPath);
                            media.setTime(String.valueOf((System.currentTimeMillis())));
                            media.setType(1);
                            media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", ((SurveyApp) getActivity().getApplication()).getUserID(), fieldKeyValue.get(F_ID), media.getTime(), media.getType(), media.getId(), "jpg"));
                            if (who == 0)
                                media.setTypeType(202);
                            else
                                media.setTypeType(203);
                            dataManager.insertMedia(media, error);
                            isChange = true;
                        }
                    }
                }

                //更新界面内容
                if(infoPop!=null){
                    String[] sArgs
                            = null;
                    if(who == 0)
                        sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
                    else
                        sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
                    List<Media> mediaList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", sArgs, "order by f_time desc", null, error);
                    if(CollectionUtil.isNotEmpty(mediaList)){
                        infoPop.setScanImages(who, mediaList);
                    }
                }
            }
        } else if (requestCode == TAKE_MEDIO) {//拍照后返回信息
            // A missing isAdd extra counts as true. This branch inserts nothing; it only marks the
            // change and re-queries the list for who.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isAdd", true)) {
                isChange = true;
                if (infoPop != null) {
                    String[] sArgs
                            = null;
                    if (who == 0)
                        sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
                    else
                        sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
                    List<Media> mediaList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", sArgs, "order by f_time desc", null, error);
                    if (CollectionUtil.isNotEmpty(mediaList)) {
                        infoPop.setScanImages(who, mediaList);
                    }
                }
            }
        } else if (requestCode == 23) {//图片删除返回
            if (resultCode == Activity.RESULT_OK) {//删除
                Media deleteMedia = (Media) data.getSerializableExtra("deleteMedia");
                if (null != deleteMedia) {
                    dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{deleteMedia.getId(), fieldKeyValue.get(F_ID)});
                    isChange = true;
                    if(infoPop!=null){
                        String[] sArgs
                                = null;
                        if(who == 0)
                            sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
                        else
                            sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
                        List<Media> mediaList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", sArgs, "order by f_time desc", null, error);
                        // After a delete an empty result does replace the popup list, so the last
                        // removed image disappears.
                        if(null == mediaList) mediaList = new ArrayList<>();
                        infoPop.setScanImages(who, mediaList);
                    }
                }
            } else if (resultCode == 2) {
                Media changeMedia = (Media) data.getSerializableExtra("changeMedia");
                if (null != changeMedia) {
                    // A changed typetype can move an image between the two lists, so both the 202
                    // and the 203 lists are reloaded into the popup.
                    dataManager.updateMediaTypetype(changeMedia.getTypeType(), " f_id = ? ", new String[]{changeMedia.getId()});
                    if (null != changeMediaTypetypeListener) {
                        changeMediaTypetypeListener.onChange(changeMedia.getTypeType());
                    }
                    isChange = true;
                    if(infoPop!=null){
                        String[] sArgs
                                = null;
                        sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
                        List<Media> mediaList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", sArgs, "order by f_time desc", null, error);
                        if (null == mediaList) mediaList = new ArrayList<>();
                        infoPop.setScanImages(0, mediaList);
                        sArgs
                                = null;
                        sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
                        mediaList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", sArgs, "order by f_time desc", null, error);
                        if (null == mediaList) mediaList = new ArrayList<>();
                        infoPop.setScanImages(1, mediaList);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zdtipTv:
                if (null != tuban) {
                    showInfoPop(true);
                }
                break;
            case R.id.fwtipTv:
                if (null != tuban) {
                    showInfoPop(false);
                }
                break;
        }
    }

    /**
     * Popup callback after it saves: dismiss it, show the signature row if both signatures now
     * exist, then recompute the tips from the stored data.
     */
    @Override
    public void onSave() {
        if(infoPop != null) {
            infoPop.dismiss();
            Toast.makeText(getActivity(), "保存成功!", Toast.LENGTH_SHORT).show();
        }
        if((sign.getVisibility() != View.VISIBLE) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN))){
            sign.setVisibility(View.VISIBLE);

            if ((!TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))) && (!TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)))) {
                sign.setVisibility(View.VISIBLE);
                dcrIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_DCRSIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_DCRSIGN)).length));
                qrlIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_QLRSIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_QLRSIGN)).length));
            }
        }

        refreshZdFwTipView();
    }

    /**
     * who 0 requests 202 scans and any other value 203, and who is kept so the photo result is
     * filed in the same list.
     */
    @Override
    public void onSelectScan(int who) {
        this.who = who;
        if (who == 0)
            takeMedias(202);
        else
            takeMedias(203);
    }

    /**
     * who is kept so that a delete or a typetype change returned with code 23 refreshes the right
     * popup list.
     */
    @Override
    public void onShowImgs(List<Media> images, int position, int which, boolean isOnlinePreview) {
        this.who = which;
        MediaPicViewActivity.startForResult(this, position, isOnlinePreview, false, images, true, which, 23);
    }

    /**
     * 判断15位或18位的身份证号码
     */
    public boolean personIdValidation(String str) {
        return str.matches("[0-9]{17}x") || str.matches("[0-9]{17}X") || str.matches("[0-9]{15}") || str.matches("[0-9]{18}");
    }

    /**
     * Recomputes both tip labels from the current F_ZDKZXX and F_FWKZXX field values and scan
     * lists, and marks the form changed when either value differs from its baseline.
     */
    public void refreshZdFwTipView(){
        if (null != tuban) {
            String zdkzxx = null;
            String fwkzxx = null;
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(F_ZDKZXX))
                    zdkzxx = (String) taskField.getValue();
                else if (taskField.f_fieldname.equals(F_FWKZXX))
                    fwkzxx = (String) taskField.getValue();
            }

            String[] sArgs
                    = null;
            sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
            List<Media> mediaList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", sArgs, "order by f_time desc", null, error);

            sArgs
                    = null;
            sArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
            List<Media> mediaList1 = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", sArgs, "order by f_time desc", null, error);
            if (isHaveZs) {
                // A null field value never marks a change, even when the baseline held text.
                if (null != zdkzxx && !zdkzxx.equals(fieldKeyValue.get(F_ZDKZXX))) {
                    isChange = true;
                }
                KZInfoBean kzInfoBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                if (kzInfoBean != null && !TextUtils.isEmpty(kzInfoBean.getGs()) && !TextUtils.isEmpty(kzInfoBean.getMj())
                        && !TextUtils.isEmpty(kzInfoBean.getZsbh()) && !TextUtils.isEmpty(kzInfoBean.getCzmj()) && !TextUtils.isEmpty(kzInfoBean.getZdqsxz())
                        && !TextUtils.isEmpty(kzInfoBean.getZdszd()) && !TextUtils.isEmpty(kzInfoBean.getZdszx()) && !TextUtils.isEmpty(kzInfoBean.getZdszn())
                        && !TextUtils.isEmpty(kzInfoBean.getZdszb()) &&!TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(mediaList)) {
                    zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    zdtipTv.setText("信息已录入");
                } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && (kzInfoBean == null || (TextUtils.isEmpty(kzInfoBean.getGs()) && TextUtils.isEmpty(kzInfoBean.getMj()) && TextUtils.isEmpty(kzInfoBean.getZsbh()))) && CollectionUtil.isEmpty(mediaList)) {
                    zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    zdtipTv.setText("请填写");
                } else {
                    zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    zdtipTv.setText("部分信息填写");
                }


                if (null != fwkzxx && !fwkzxx.equals(fieldKeyValue.get(F_FWKZXX))) {
                    isChange = true;
                }
                KZInfoBean kzInfoFw = JSON.parseObject(fwkzxx, KZInfoBean.class);
                if(kzInfoFw!=null&& !TextUtils.isEmpty(kzInfoFw.getFwjg()) &&!TextUtils.isEmpty(kzInfoFw.getCs()) && !TextUtils.isEmpty(kzInfoFw.getGs())&&!TextUtils.isEmpty(kzInfoFw.getMj()) &&!TextUtils.isEmpty(kzInfoFw.getZsbh())
                        && !TextUtils.isEmpty(kzInfoFw.getCzmj()) && !TextUtils.isEmpty(kzInfoFw.getFwyt()) && !TextUtils.isEmpty(kzInfoFw.getFwxz())
                        && !TextUtils.isEmpty(kzInfoFw.getJzxg())&& !TextUtils.isEmpty(kzInfoFw.getSzcs()) && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(mediaList1)){
                    fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    fwtipTv.setText("信息已录入");
                }else if(TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&(kzInfoFw==null|| TextUtils.isEmpty(kzInfoFw.getGs()) && TextUtils.isEmpty(kzInfoFw.getFwjg()) && TextUtils.isEmpty(kzInfoFw.getCs())
                        && TextUtils.isEmpty(kzInfoFw.getMj())&& TextUtils.isEmpty(kzInfoFw.getZsbh())) && CollectionUtil.isEmpty(mediaList1)){
                    fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    fwtipTv.setText("请填写");
                }else{
                    fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    fwtipTv.setText("部分信息填写");
                }
            } else {
                if (null != zdkzxx && !zdkzxx.equals(fieldKeyValue.get(F_ZDKZXX))) {
                    isChange = true;
                }
                KZInfoBean kzInfoBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                // With isHaveZs false this rule also needs getBeen() to be non-empty, unlike the
                // matching rule in initDatas().
                if(kzInfoBean!=null&& !TextUtils.isEmpty(kzInfoBean.getGs())&&!TextUtils.isEmpty(kzInfoBean.getMj())
                        &&(!CollectionUtil.isEmpty(kzInfoBean.getBeen()))&&!TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(mediaList)){
                    zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    zdtipTv.setText("信息已录入");
                }else if(TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&(kzInfoBean==null || (TextUtils.isEmpty(kzInfoBean.getGs())&&TextUtils.isEmpty(kzInfoBean.getMj())) && CollectionUtil.isEmpty(kzInfoBean.getBeen())) && CollectionUtil.isEmpty(mediaList)){
                    zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    zdtipTv.setText("请填写");
                }else{
                    zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    zdtipTv.setText("部分信息填写");
                }

                if (null != fwkzxx && !fwkzxx.equals(fieldKeyValue.get(F_FWKZXX))) {
                    isChange = true;
                }
                KZInfoBean kzInfoFw = JSON.parseObject(fwkzxx, KZInfoBean.class);
                if(kzInfoFw!=null&& !TextUtils.isEmpty(kzInfoFw.getFwjg()) &&!TextUtils.isEmpty(kzInfoFw.getCs()) && !TextUtils.isEmpty(kzInfoFw.getGs())&&!TextUtils.isEmpty(kzInfoFw.getMj())
                        && (CollectionUtil.isNotEmpty(kzInfoFw.getBeen())) &&!TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(mediaList1)){
                    fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    fwtipTv.setText("信息已录入");
                }else if(TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&(kzInfoFw==null|| TextUtils.isEmpty(kzInfoFw.getGs()) && TextUtils.isEmpty(kzInfoFw.getFwjg()) && TextUtils.isEmpty(kzInfoFw.getCs())
                        && TextUtils.isEmpty(kzInfoFw.getMj())&&CollectionUtil.isEmpty(kzInfoFw.getBeen())) && CollectionUtil.isEmpty(mediaList1)){
                    fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    fwtipTv.setText("请填写");
                }else{
                    fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    fwtipTv.setText("部分信息填写");
                }
            }
        }
    }

    /**
     * Writes the edits into tuban's TaskFields in two passes: the adapter texts converted by
     * f_fieldtype, then the five fields with dedicated views. It returns true in every case.
     */
    @Override
    public boolean save(Gallery instance) {
        int jzd = 0;
        if (null != configTaskWyxxAdapter) {
            HashMap<String, String> curContents = configTaskWyxxAdapter.contents;
            Set<String> keySet = curContents.keySet();
            for (String key : keySet) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        switch (taskField.f_fieldtype) {
                            case "int4":
                            case "int":
                                // Integer and decimal fields are parsed with 0 passed as the
                                // fallback; the text types and any other type store the string as
                                // it is.
                                taskField.setValue(StringUtil.getInt(curContents.get(key), 0));
                                break;
                            case "decimal":
                            case "double":
                                taskField.setValue(StringUtil.getDouble(curContents.get(key), 0d));
                                break;
                            case "varchar":
                            case "text":
                                taskField.setValue(curContents.get(key));
                                break;
                            default:
                                taskField.setValue(curContents.get(key));
                        }
                        // Stops at the first field with that name, so a duplicated field name only
                        // gets the first match.
                        break;
                    }
                }
            }
        }
        // jzd counts the dedicated fields handled and ends the loop once all five are done; a
        // field is counted even when nothing was written to it.
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_fieldname.equals(F_SFZHM)) {//身份证
                if (sfzEt.getText() != null ) {
                    // A valid typed number is saved; an invalid one keeps the stored number, and
                    // "" when none was stored.
                    if(personIdValidation(sfzEt.getText().toString())){
                        taskField.setValue(sfzEt.getText() != null ? sfzEt.getText().toString() : "");
                    }else{
                        taskField.setValue(TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM))?"":fieldKeyValue.get(F_SFZHM));
                    }
                }
                jzd++;
            }else if(F_TDYT.equals(taskField.f_fieldname)){//土地用途
                if (null != tv_tdyt) {
                    if (null != tv_tdyt.getText()) {
                        // Maps the label text back to its code by name; a label matching no option
                        // leaves the field value unchanged.
                        for (SelectBean bean : tdytBeanList) {
                            if (bean.name.equals(tv_tdyt.getText().toString())) {
                                taskField.setValue(bean.id);
                                break;
                            }
                        }
                    }
                }
                jzd++;
            }else if(F_BZ.equals(taskField.f_fieldname)){//不征信息
                if (null != tv_bz) {
                    if (null != tv_bz.getText()) {
                        for (SelectBean bean : bzBeanList) {
                            if (bean.name.equals(tv_bz.getText().toString())) {
                                taskField.setValue(bean.id);
                                break;
                            }
                        }
                    }
                }
                jzd++;
            }else if(F_QLRLX.equals(taskField.f_fieldname)){//权利人类型
                if (null != tv_qlrlx) {
                    if (null != tv_qlrlx.getText()) {
                        for (SelectBean bean : qlrlxBeanList) {
                            if (bean.name.equals(tv_qlrlx.getText().toString())) {
                                taskField.setValue(bean.id);
                                break;
                            }
                        }
                    }
                }
                jzd++;
            } else if (taskField.f_fieldname.equals(F_BZSM)) {//备注说明
                taskField.setValue(et_bzsm.getText() != null ? et_bzsm.getText().toString() : "");
                jzd++;
            }
            if(jzd == 5){
                break;
            }
        }
        return true;
    }

    /**
     * Opens the picker without its camera, with select_mode 1; the paths return under
     * "picker_result" for PHOTO_CODE.
     */
    public void select() {
        Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    public void setChangeMediaTypetypeListener(ChangeMediaTypetypeListener changeMediaTypetypeListener) {
        this.changeMediaTypetypeListener = changeMediaTypetypeListener;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister l) {
        onKeyBoardLister = l;
    }

    @Override
    public void setOrginGallery(Gallery instance) {
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(getActivity(), "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Kept by reference and handed to the popup on each showInfoPop.
     */
    public void setScanMedias(List<Media> medias) {
        this.scanMedias = medias;

    }

    /**
     * Touches views without null checks, so it must run after onCreateView. It sets the two
     * labels, shows wzsLL, re-seeds the picker views from the field values and rebuilds the field
     * list for the stored owner type.
     */
    public void setZs(boolean hasCet) {
        isHaveZs = hasCet;
        if (hasCet) {
            zdkzxx.setText("宗地登记资料（证书信息）");
            fwkzxx.setText("房屋登记资料（证书信息）");
        } else {
            zdkzxx.setText("宗地勘丈信息:");
            fwkzxx.setText("房屋勘丈信息:");
        }
        wzsLL.setVisibility(View.VISIBLE);
        //加载界面内容
        if (null != configTaskWyxxAdapter) {
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_isoutwork == 1
                        && !taskField.f_fieldname.equals(F_ZDKZXX)
                        && !taskField.f_fieldname.equals(F_FWKZXX)
                        && !taskField.f_fieldname.equals(F_QLRSIGN)
                        && !taskField.f_fieldname.equals(F_DCRSIGN)
                        && !taskField.f_fieldname.equals(F_ZSXX)
                        && !taskField.f_fieldname.equals(F_JZDXX)
                        && !taskField.f_fieldname.equals(F_BZSM)
                    ) {
                    // This only shows the ID row; setQlrlxView afterwards hides it again for any
                    // code other than "1".
                    if(taskField.f_fieldname.equals(F_SFZHM)){
                        sfzll.setVisibility(View.VISIBLE);
                        divider_sfz.setVisibility(View.VISIBLE);
                    }else if(taskField.f_fieldname.equals(F_TDYT)){
                        view_tdyt.setVisibility(View.VISIBLE);
                        //赋初值
                        afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                        //加载
                        for (SelectBean bean : tdytBeanList) {
                            if (bean.id.equals(afterTdyt)) {
                                bean.isSelect = true;
                                tv_tdyt.setText(bean.name);
                            } else {
                                bean.isSelect = false;
                            }
                        }
                    }else if(taskField.f_fieldname.equals(F_BZ)){
                        view_bz.setVisibility(View.VISIBLE);
                        //赋初值
                        afterBz = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                        //加载不征
                        for (SelectBean bean : bzBeanList) {
                            if (bean.id.equals(afterBz)) {
                                bean.isSelect = true;
                                tv_bz.setText(bean.name);
                            } else {
                                bean.isSelect = false;
                            }
                        }
                    }else if(taskField.f_fieldname.equals(F_QLRLX)){
                        view_qlrlx.setVisibility(View.VISIBLE);
                        afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                        //加载
                        for (SelectBean bean : qlrlxBeanList) {
                            if (bean.id.equals(afterQlrlx)) {
                                bean.isSelect = true;
                                tv_qlrlx.setText(bean.name);
                            } else {
                                bean.isSelect = false;
                            }
                        }
                    }
                }
            }
            //加载权利人类型控件
            setQlrlxView(afterQlrlx);
        }
    }

    /**
     * Handles signature broadcasts. With no REQUESTCODE the value goes to the F_SIGN field and
     * image. Code 112 goes to F_DCRSIGN and 111 to F_QLRSIGN, after the popup has been told, and
     * both update fieldKeyValue and their images.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestCode == -1) {
                    if (null != tuban) {
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals(F_SIGN)) {
                                // The F_SIGN value is written into its TaskField at once rather
                                // than in save.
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
                } else {
                    if (infoPop != null) {
                        infoPop.setSignature(requestCode, sign);
                    }
                    if (requestCode == 112) {
                        fieldKeyValue.put(F_DCRSIGN, sign);
                        isChange = true;
                        dcrIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                    } else if (requestCode == 111) {//权利人
                        fieldKeyValue.put(F_QLRSIGN, sign);
                        isChange = true;
                        qrlIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                    }
                }
            }
        }
    }

    /**
     * The unchecked cast lets a checked Throwable be thrown without a throws clause; the
     * RuntimeException return type only allows callers to write throw rethrow$(...), and the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
