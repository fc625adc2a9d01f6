/*
 * Builds and edits a form for one configured task record. The record's task fields, held in tuban,
 * are split into plain rows shown by ConfigTaskWyxxAdapter, radio rows built as GwRadioGroup
 * views, and enum pickers built as GwChoseGroup views; the radio and picker views are added to
 * autoUiRoot. Two dialog-driven rows handle f_bhtbrdqk and f_rdbtglx, alongside a list of audio
 * recordings and an optional signature image. Field metadata triggers compare a field's value with
 * a condition and then show or hide, lock or unlock, or set other fields; an edit through a radio,
 * picker or adapter row reruns the triggers and rebuilds the form with initDatas. The TaskField
 * objects are the shared state: handlers write into them directly, save copies typed adapter text
 * into them, and the change checks compare them with that text, the isChange flag and the values
 * last shown in the dialog rows.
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
import android.view.Gravity;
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
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.MetaInfoBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.util.ConfigCompareUtil;
import com.garralin.cloudquery_cqhxjs.popup.ConfigSelectPopup;
import com.garralin.cloudquery_cqhxjs.popup.SelectPopupWindow;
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
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TypeSelectDialog;
import com.garralin.cloudquery_cqhxjs.widget.config.GwChoseGroup;
import com.garralin.cloudquery_cqhxjs.widget.config.GwRadioGroup;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTaskAutoWyxxFragment extends BaseWithAudioFragment implements ConfigTaskWyxxAdapter.onMetainfoListener, RadioAdapter.OnRadioClickListener, GwChoseGroup.OnChoseListener {
    /**
     * Keys used in fieldKeyValue for the record's id and its Base64 signature; the F_ID value also
     * names the media directory and is the gallery id in media queries and deletion.
     */
    private static final String F_ID = "f_id";
    private static final String F_SIGN = "f_sign";
    /**
     * Length cap used when sizing audio bars in getAudioLenght; a clip at or above it draws at the
     * widest size.
     */
    public static final int MaxAudioTime = 180;


    /**
     * Intent action that SignResultReceiver is registered for in registReciver; a signature result
     * must be broadcast with this action and a "sign" extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";


    /**
     * Row for f_rdbtglx; getbhtbrdqk hides it for a stored "1" and the f_bhtbrdqk dialog hides or
     * shows it depending on the picked label.
     */
    private View rdbtglxView;

    /**
     * True from a tap that starts a clip until that clip is tapped again or its completion
     * callback runs; together with playMedia it decides whether a tap stops or switches playback.
     */
    private boolean isPlay;
    private Media playMedia;
    /**
     * Animation of the most recently bound row flagged as started; taps and playback completion
     * stop it and reset it to its first frame.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Adapter for the recording rows, created in initRecycler and notified whenever audioMedias
     * changes.
     */
    private CommonAdapter<Media> audioAdapter;


    private RecyclerView audioRecordRecycler;

    /**
     * List of plain editable fields; onCheckMetainfo checks its layout state before rebuilding.
     */
    private RecyclerView outworkeditRecycler;
    /**
     * Adapter for plain fields; its contents map, keyed by f_fieldname and holding the typed text,
     * is what save and both change checks read.
     */
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
    /**
     * Receives the keyboard-visible result computed in the global layout listener set up in
     * initView.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    /**
     * Scroll view handed to scrollLayout in onHiddenChanged.
     */
    private ContentScrollView scroll_view;
    private RelativeLayout signP;
    private TextView signName;
    private ImageView signImg;
    private RelativeLayout signView;
    private ImageView signIcon;
    /**
     * Supplies f_tablename for the database path and f_needsign for showing the signature row.
     */
    private ConfigTaskInfo taskInfo;
    /**
     * Per-table manager opened in the constructor; used for the audio media query in initDatas and
     * for deleting a recording.
     */
    private ConfigTaskDataManager dataManager;

    //管理被抽取的字段值
    private Map<TaskField, Object> orginValues = new HashMap<>();
    //主要是为了找出唯一标识
    private Map<String, String> fieldKeyValue = new HashMap<>();


    /**
     * Holds the record's fields; every handler reads and writes through it, and
     * initDatas(ConfigTaskTuban) replaces it.
     */
    private ConfigTaskTuban tuban;

    /**
     * Shared message buffer handed to the media query, URL lookup, download and DB update; a
     * failed download throws its accumulated text as the error message.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Backing list for audioAdapter; initDatas clears it and, outside preview mode, refills it
     * from the database.
     */
    private List<Media> audioMedias = new ArrayList<>();
    /**
     * Dirty flag for edits that the adapter text can't reveal (audio, signature, pickers, radios);
     * initDatas resets it to false, and checkAndRefreshMetainfo keeps it across that reset.
     */
    private boolean isChange;


    /**
     * Receiver created in registReciver and unregistered in onDestroyView.
     */
    private SignResultReceiver signResultReciver;
    /**
     * Shared scroll container; onHiddenChanged binds scroll_view to it each time this fragment is
     * shown.
     */
    private ScrollLayout scrollLayout;


    /**
     * Container that the radio and picker views are added to; autoViews tracks which of its
     * children initDatas may remove.
     */
    private LinearLayout autoUiRoot;
    /**
     * Values last shown by getbhtbrdqk and getrdbtglx; the change checks compare them with the
     * fields' current values, which the two dialogs overwrite.
     */
    private Object m_bhtbrdqk;
    private Object m_rdbtglx;


    /**
     * Set in initDatas when either dialog-driven field is visible; only then do the change checks
     * look at those two fields.
     */
    private boolean hasbhtbrdqk = false;
    private TextView tv_bhtbrdqk;
    private View bhtbrdqkView;
    private TextView tv_rdbtglx;
    private ViewGroup rootView;
    /**
     * In preview, audio plays straight from its download URL and no local audio is loaded from the
     * database.
     */
    private boolean mIsOnlinePreview;

    //存放原始的单选
    private Map<TaskField, GwRadioGroup> radioViews = new HashMap<>();
    //存放选择控件
    private Map<TaskField, GwChoseGroup> choseViews = new HashMap<>();
    //存放已添加到autoUiRoot的控件
    private List<View> autoViews = new ArrayList<>();

    /**
     * Applies each field's triggers once before any view exists, so the first build already
     * reflects stored values. Effects run inside the same loop, so a value an earlier field's
     * trigger sets on a later field is what orginValues records for that later field. Values of
     * f_id and f_sign are cast to String, so they must be strings or null. The per-table database
     * is CONFIG_TASK_PATH/<f_tablename>.db, and the enum database is a shared file in the same
     * folder.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoWyxxFragment(ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean mOnlyPreview) {
        this.scrollLayout = scrollLayout;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        for (TaskField taskField : tuban.getTaskFields()) {
            checkMetainfo(taskField);
            if (taskField.f_isoutwork == 1) {
                this.orginValues.put(taskField, taskField.getValue());
            }
            if (taskField.f_fieldname.equals("f_id")) {
                this.fieldKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_sign")) {
                this.fieldKeyValue.put("f_sign", (String) taskField.getValue());
            }
        }
        this.mIsOnlinePreview = mOnlyPreview;

        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
        EnumDataManager.getInstance().init(this.getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
    }

    /**
     * Framework constructor; with it tuban stays null, so initDatas builds nothing.
     */
    public ConfigTaskAutoWyxxFragment() {
    }

    /**
     * Returns null for null or empty domains. Otherwise it gives one SelectBean per domain, in
     * order, carrying f_id as the id and f_name as the name, selected when the field value holds
     * the domain's f_code. Example: value "12&13" with domains coded "12", "14", "13" gives
     * selected, unselected, selected. A null value becomes the text "null" before matching.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField field) {
        List<SelectBean> list = null;
        if (CollectionUtil.isNotEmpty(domains)) {
            list = new ArrayList<>();
            String value = String.valueOf(field.getValue());

            /**多选的字段很多获取的字段可能有 多个值 用&链接而开的 如：12&12&13*/
            String[] codes = null;
            // A value without "&" is not split and is matched whole in the else branch; "12&"
            // splits to just "12", because split drops trailing empty parts.
            if (value.contains("&")) {
                codes = value.split("&");
            }

            for (EnumDomain domain : domains) {
                if (codes != null) {
                    boolean select = false;
                    for (String code : codes) {
                        if (code.equals(domain.f_code)) {
                            select = true;
                            break;
                        }
                    }
                    list.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, select));
                } else {
                    list.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, String.valueOf(field.getValue()).equals(domain.f_code)));
                }
            }
        }
        return list;
    }


    /**
     * Domains with f_pid == -1 become groups, and each domain whose f_pid equals a group's id
     * becomes a child of it. A child is selected when its f_code is among the "&"-separated parts
     * of the field value. Example: group {f_id 1, "A"} and child {f_pid 1, f_code "03"} with value
     * "03&07" give group A holding one selected child. Domains whose parent is itself a child are
     * left out, and a group without children keeps a null child list. Empty input gives null, and
     * input without root domains gives an empty list.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> domains, TaskField field) {
        List<SelectGroupBean> list = null;
        if (CollectionUtil.isNotEmpty(domains)) {
            list = new ArrayList<>();
            for (EnumDomain domain : domains) {
                if (domain.f_pid == -1) {
                    list.add(new SelectGroupBean(String.valueOf(domain.f_id), domain.f_name));
                }
            }

            if (CollectionUtil.isNotEmpty(list)) {
                for (SelectGroupBean selectGroupBean : list) {
                    for (EnumDomain domain : domains) {
                        // Group ids were built from f_id with String.valueOf, so parsing them back
                        // here gives integers for the f_pid comparison.
                        if (domain.f_pid == Integer.valueOf(selectGroupBean.id)) {
                            List<SelectBean> selectBeen = selectGroupBean.getSelectBeen();
                            if (selectBeen == null) {
                                selectBeen = new ArrayList<>();
                                selectGroupBean.setSelectBeen(selectBeen);
                            }
                            selectBeen.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, Arrays.asList(String.valueOf(field.getValue()).split("&")).contains(domain.f_code)));
                        }
                    }
                }
            }
        }

        return list;
    }


    /**
     * Width is 50dp plus a share of 150dp, since screenWidth minus minWidth is just dip2px(150)
     * and the screen width cancels out. Example: a length of 90 gives 50dp + 150dp*90/180 = 125dp,
     * 0 gives 50dp, and 180 or more gives 200dp. The product is formed in long arithmetic before
     * dividing, so short clips are not truncated to zero early.
     */
    private int getAudioLenght(long time) {
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int minWidth = screenWidth - DensityUtil.dip2px(getActivity(), 150);
        long length = time > MaxAudioTime ? MaxAudioTime : time;
        return DensityUtil.dip2px(getActivity(), 50) + (int) ((screenWidth - minWidth) * length / MaxAudioTime);
    }


    /**
     * Appends the clip and marks the form changed; every start flag is cleared so no row animates
     * after the refresh. While audioAdapter is null the list grows but nothing is redrawn.
     */
    @Override
    public void addAudio(Media audio) {
        this.audioMedias.add(audio);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports a change when isChange is set or when any adapter text differs from its field's
     * value. When hasbhtbrdqk is set, it also reports one when either dialog-driven field differs
     * from the value last shown. Example: an int field holding 5 matches adapter text "5", while
     * text "05" does not.
     */
    @Override
    public boolean checkChange() {
        if (isChange) {
            return isChange;
        }
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            Set<String> strings = contents.keySet();
            for (String key : strings) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        String value_org = contents.get(key);
                        // Non-null values are compared as text because the adapter holds strings;
                        // a null value stays null and equals fails, so any adapter text for a
                        // field with no value counts as a change.
                        Object value_change = taskField.getValue() == null ? taskField.getValue() : taskField.getValue().toString();
                        if (!value_org.equals(value_change)) {
                            return true;
                        }
                    }
                }
            }
        }

        if (hasbhtbrdqk) {
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_bhtbrdqk")) {
                    // Null-aware comparison: a shown null matches only a field value that is also
                    // null.
                    if (m_bhtbrdqk == null ? taskField.getValue() != null : !m_bhtbrdqk.equals(taskField.getValue())) {
                        return true;
                    }
                }
            }

            //退回地块原因和驳回地块情况
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_rdbtglx")) {
                    if (m_rdbtglx == null ? taskField.getValue() != null : !m_rdbtglx.equals(taskField.getValue())) {
                        return true;
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * Runs the same comparisons as checkChange without consulting isChange. Audio, signature,
     * radio and picker edits that only set that flag are therefore not reported. Returns false
     * when nothing differs.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            Set<String> strings = contents.keySet();
            for (String key : strings) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        String value_org = contents.get(key);
                        Object value_change = taskField.getValue() == null ? taskField.getValue() : taskField.getValue().toString();
                        if (!value_org.equals(value_change)) {
                            return true;
                        }
                    }
                }
            }
        }

        if (hasbhtbrdqk) {
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_bhtbrdqk")) {
                    if (!m_bhtbrdqk.equals(taskField.getValue())) {
                        return true;
                    }
                }
            }

            //退回地块原因和驳回地块情况
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_rdbtglx")) {
                    if (!m_rdbtglx.equals(taskField.getValue())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * 检查是否有联动元信息字段
     *
     * @param taskField
     */
    public void checkMetainfo(TaskField taskField) {
        if (taskField.getMetaInfo() != null) {
            List<MetaInfoBean.TriggersBean> triggers = taskField.getMetaInfo().getTriggers();
            if (!CollectionUtil.isEmpty(triggers)) {
                MetaInfoBean.TriggersBean triggersBean = null;
                for (int i = 0; i < triggers.size(); i++) {
                    triggersBean = triggers.get(i);
                    MetaInfoBean.TriggersBean.ConditionBean condition = triggersBean.getCondition();
                    boolean compare = ConfigCompareUtil.compare(taskField.getValue(), condition);
                    if (compare) {
                        List<MetaInfoBean.TriggersBean.EffectsBean> effects = triggersBean.getEffects();
                        if (!CollectionUtil.isEmpty(effects)) {
                            MetaInfoBean.TriggersBean.EffectsBean effectsBean;
                            for (int j = 0; j < effects.size(); j++) {
                                effectsBean = effects.get(j);
                                //是否可见 1 代表显示 -1 代表不显示
                                String targetFiledName = effectsBean.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiledName)) {
                                    for (TaskField field : this.tuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(targetFiledName)) {
                                            // Any visibility value other than -1, including 0,
                                            // shows the target.
                                            field.isVisible = effectsBean.getVisiable() != -1;
                                            int editable = effectsBean.getEditable();
                                            if (editable == 1) {
                                                field.f_isedit = 1;
                                            } else if (editable == -1) {
                                                field.f_isedit = 0;
                                            }

                                            String dftvalue = effectsBean.getValue();
                                            if (dftvalue != null) {
                                                field.setValue(dftvalue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles matching triggers as checkMetainfo does, but a trigger that doesn't match also acts,
     * through the else branch. After all triggers are processed the whole form is rebuilt; a field
     * with no triggers causes no rebuild. Example: a trigger "value is 1" whose effect hides a
     * target hides it while the value is 1 and shows it for any other value.
     */
    public void checkAndRefreshMetainfo(TaskField taskField) {
        if (taskField.getMetaInfo() != null) {
            List<MetaInfoBean.TriggersBean> triggers = taskField.getMetaInfo().getTriggers();
            if (CollectionUtil.isNotEmpty(triggers)) {
                MetaInfoBean.TriggersBean triggersBean = null;
                for (int i = 0; i < triggers.size(); i++) {
                    triggersBean = triggers.get(i);
                    MetaInfoBean.TriggersBean.ConditionBean condition = triggersBean.getCondition();
                    boolean compare = ConfigCompareUtil.compare(taskField.getValue(), condition);
                    if (compare) {
                        List<MetaInfoBean.TriggersBean.EffectsBean> effects = triggersBean.getEffects();
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (MetaInfoBean.TriggersBean.EffectsBean effectsBean : effects) {
                                //是否可见 1 代表显示 -1 代表不显示
                                String targetFiledName = effectsBean.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiledName)) {
                                    for (TaskField field : this.tuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(targetFiledName)) {
                                            field.isVisible = effectsBean.getVisiable() != -1;
                                            int editable = effectsBean.getEditable();
                                            if (editable == 1) {
                                                field.f_isedit = 1;
                                            } else if (editable == -1) {
                                                field.f_isedit = 0;
                                            }

                                            String dftvalue = effectsBean.getValue();
                                            if (dftvalue != null) {
                                                field.setValue(dftvalue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        List<MetaInfoBean.TriggersBean.EffectsBean> effects = triggersBean.getEffects();
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (MetaInfoBean.TriggersBean.EffectsBean effectsBean : effects) {
                                //是否可见 1 代表显示 -1 代表不显示
                                String targetFiledName = effectsBean.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiledName)) {
                                    for (TaskField field : this.tuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(targetFiledName)) {
                                            // The target gets the opposite of the matched-case
                                            // visibility, and its f_isedit is left as it is.
                                            field.isVisible = effectsBean.getVisiable() == -1;
                                            // on an unmet condition, a target that an effect value
                                            // may have set gets its original value back
                                            String dftvalue = effectsBean.getValue();
                                            // Only fields with f_isoutwork == 1 are in
                                            // orginValues, so other targets keep whatever value an
                                            // effect set.
                                            if (dftvalue != null && orginValues.containsKey(field)) {
                                                field.setValue(orginValues.get(field));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // initDatas resets isChange to false, so the flag is saved and put back; a trigger
                // refresh on its own neither sets nor clears it.
                boolean changed = isChange;
                initDatas();
                isChange = changed;
            }
        }
    }

    /**
     * Swaps in another record and rebuilds orginValues and fieldKeyValue as the constructor does,
     * but without running checkMetainfo, so trigger effects are not reapplied before the rebuild.
     * Views must already exist, because initDatas fills them.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;

        orginValues.clear();
        fieldKeyValue.clear();
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_isoutwork == 1) {
                this.orginValues.put(field, field.getValue());
            }
            if (field.f_fieldname.equals("f_id")) {
                this.fieldKeyValue.put("f_id", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_sign")) {
                this.fieldKeyValue.put("f_sign", (String) field.getValue());
            }
        }
        initDatas();
    }


    /**
     * Called by the adapter after a plain field changes. save(null) first copies all typed text
     * into the fields, so the triggers and the rebuilt rows see it. The rebuild replaces the
     * adapter's data, so it is skipped while the RecyclerView is computing a layout; the triggers
     * are then not re-evaluated for this change.
     */
    @Override
    public void onCheckMetainfo(TaskField taskField) {
        //检查字段值，处理字段显示隐藏逻辑
        if (!this.outworkeditRecycler.isComputingLayout()) {
            this.save(null);
            checkAndRefreshMetainfo(taskField);
        }

    }

    /**
     * Remembers the value for the change checks and maps "1" and "2" to labels; anything else,
     * including a non-String value such as Integer 1, yields "". In initDatas this runs after the
     * f_tbdatatype check, so a "1" here hides the f_rdbtglx row even when that check showed it.
     */
    private String getbhtbrdqk(Object value) {
        this.m_bhtbrdqk = value;
        String tempContent = "";
        if ("1".equals(value)) {
            rdbtglxView.setVisibility(View.GONE);
            tempContent = "通过";
        } else if ("2".equals(value)) {
            tempContent = "不通过";
        }
        return tempContent;
    }


    //退回地块原因
    private String getrdbtglx(Object value) {
        // Remembers the value for the change checks and maps the codes "1" to "7" to labels;
        // anything else yields "". The dialog handler in initView stores the picked position plus
        // one, so position 0 is stored as "1".
        this.m_rdbtglx = value;
        String tempContent = "";
        if ("1".equals(value)) {
            tempContent = "存有撂荒/零星/劣质耕地";
        } else if ("2".equals(value)) {
            tempContent = "实为林园草坑塘";
        } else if ("3".equals(value)) {
            tempContent = "实为设施农用地";
        } else if ("4".equals(value)) {
            tempContent = "实为其他农用地";
        } else if ("5".equals(value)) {
            tempContent = "实为农村道路/沟渠等线性地物";
        } else if ("6".equals(value)) {
            tempContent = "实为建设用地";
        } else if ("7".equals(value)) {
            tempContent = "其他";
        }
        return tempContent;
    }


    /**
     * Must run after initView, which looks up both RecyclerViews, and before initDatas, which
     * fills configTaskWyxxAdapter. setItemViewCacheSize(50) lets up to 50 off-screen recording
     * rows be kept without rebinding.
     */
    private void initRecycler() {
        this.audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        this.audioRecordRecycler.setItemViewCacheSize(50);

        //初始化适配器 得到所有的录音
        audioAdapter = new CommonAdapter(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            // Binds one recording row: bar width from getAudioLenght, a length label, the
            // animation for the row flagged as started, tap to play or stop, and long press to
            // delete.
            protected void bindAudio(ViewHolder holder, final Media audio, int position) {
                LinearLayout timeLength = holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    //禁用长按事件
                    timeLength.setLongClickable(false);
                } else {
                    //启用长按事件
                    timeLength.setLongClickable(true);
                }
                ImageView audioImg = holder.getView(R.id.audio_img);
                TextView timeTv = holder.getView(R.id.time_tv);
                if (audio != null) {
                    //设置宽度
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(audio.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    // Every bar gets the same 35dp height and 10dp left margin; only the width
                    // depends on the clip length.
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLength.setLayoutParams(layoutParams);
                    timeTv.setText(audio.getTimeLength() + "″");
                }

                // Only the row flagged as started begins its animation, and animationDrawable is
                // repointed at it so later taps and completion can stop it. The cast requires the
                // audio_img drawable to be an AnimationDrawable.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }

                timeLength.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the clip that is playing stops it. Tapping any other clip stops
                        // the current one and flags only the tapped clip, and the refresh rebinds
                        // the rows so the tapped one starts animating.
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
                            if (animationDrawable != null) {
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

                            // Preview plays the download URL directly; otherwise a stored local
                            // path is played, and a clip without one is downloaded first.
                            String audioPath = mIsOnlinePreview ? audio.getDownloadUrl() : audio.getLocalPath();

                            if (mIsOnlinePreview || (audio.getLocalPath() != null && !audio.getLocalPath().equals(""))) {
                                AudioPlayer.play(audioPath, new MediaPlayer.OnCompletionListener() {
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
                                String downloadUrl = audio.getDownloadUrl();
                                // just(1) only starts the chain. The work in map creates
                                // CONFIG_TASK_PATH/<f_id>/<media id>.mp3 and fetches the server
                                // path (or the download URL when that is empty), going through the
                                // getObsUrl result when it is non-empty. On failure it deletes the
                                // file and throws, which reaches the error consumer as a toast.
                                Observable.just(1)
                                        .map(new Function<Integer, File>() {
                                            @Override
                                            public File apply(Integer progress) throws IOException {

                                                File parentFile = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                                // mkdirs creates any missing parent folders, so the
                                                // first download for a record also creates its
                                                // directory.
                                                if (!parentFile.exists()) {
                                                    parentFile.mkdirs();
                                                }
                                                File toFile = new File(parentFile.getAbsolutePath(), audio.getId() + ".mp3");
                                                toFile.createNewFile();
                                                String tm_downloadUrl = "";
                                                if (TextUtils.isEmpty(audio.getServerpath())) {
                                                    tm_downloadUrl = audio.getDownloadUrl();
                                                } else {
                                                    tm_downloadUrl = audio.getServerpath();
                                                }
                                                String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(tm_downloadUrl, error);
                                                String url = TextUtils.isEmpty(obsUrl) ? tm_downloadUrl : obsUrl;

                                                boolean download = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(toFile, error, url);
                                                if (!download) {
                                                    toFile.delete();
                                                    throw new IOException(error.toString());
                                                }
                                                return toFile;
                                            }
                                        })
                                        .compose(RxJavaUtil.<File>transformerToMain())
                                        .subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) {
                                                // Saving the path in the object and in the database
                                                // sends the next tap down the local-path branch
                                                // instead of downloading again; a failed DB update
                                                // is only toasted, and playback still starts.
                                                audio.setLocalPath(file.getAbsolutePath());
                                                //更新数据库
                                                if (!GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(audio.getId(), file.getAbsolutePath(), error)) {
                                                    Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                                }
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
                                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        }
                    }
                });

                // Long press asks for confirmation, then deletes the media row whose f_id is the
                // clip id and whose f_galleryid is the record's f_id. It also drops the clip from
                // the list and marks the form changed.
                timeLength.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                dialog.dismiss();
                                //删除数据库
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

            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                bindAudio(holder, (Media) o, position);
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);


        this.outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // Rows of the plain-field list are separated by a divider in divider_color, sized with
        // dip2px of 1.
        ItemDecorationPowerful horizontalLine = new ItemDecorationPowerful(1,
                rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1));
        this.outworkeditRecycler.addItemDecoration(horizontalLine);
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter();
        this.outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
        // Routes plain-field edits to onCheckMetainfo, which reruns triggers and rebuilds the
        // form.
        configTaskWyxxAdapter.setOnMetainfoListener(this);
    }


    /**
     * Looks up every view and wires the click handlers. The two dialog rows write the picked
     * position plus one into the first f_isoutwork == 1 field with the matching name, and they
     * update the label without setting isChange. The change checks spot these edits by comparing
     * the field with the value last shown.
     */
    private void initView() {
        this.bhtbrdqkView = this.rootView.findViewById(R.id.view_bhtbrdqk);
        this.tv_bhtbrdqk = this.rootView.findViewById(R.id.tv_bhtbrdqk);
        this.rdbtglxView = this.rootView.findViewById(R.id.view_rdbtglx);
        this.tv_rdbtglx = this.rootView.findViewById(R.id.tv_rdbtglx);
        bhtbrdqkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypeSelectDialog typeSelectDialog = new TypeSelectDialog(getActivity(), R.style.ActionSheetDialogStyle);
                // The dialog gets a fixed selector for this row together with the label now shown.
                typeSelectDialog.setSelection(8, tv_bhtbrdqk.getText().toString());
                typeSelectDialog.setListener(new TypeSelectDialog.TypeSelectListener() {
                    @Override
                    public void onItemSelected(int index, String name) {
                        tv_bhtbrdqk.setText(name);
                        // The label compared here is the one getbhtbrdqk gives for "1", so picking
                        // it hides the f_rdbtglx row just as a stored "1" does; any other pick
                        // shows the row.
                        if (name.equals("通过")) {
                            rdbtglxView.setVisibility(View.GONE);
                        } else {
                            rdbtglxView.setVisibility(View.VISIBLE);
                        }

                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_isoutwork == 1) {
                                if (taskField.f_fieldname.equals("f_bhtbrdqk")) {
                                    taskField.setValue(String.valueOf(index + 1));
                                    break;
                                }
                            }
                        }
                    }
                });
                typeSelectDialog.show();
            }
        });

        rdbtglxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypeSelectDialog typeSelectDialog = new TypeSelectDialog(getActivity(), R.style.ActionSheetDialogStyle);
                typeSelectDialog.setSelection(9, tv_rdbtglx.getText().toString());
                typeSelectDialog.setListener(new TypeSelectDialog.TypeSelectListener() {
                    @Override
                    public void onItemSelected(int index, String name) {
                        tv_rdbtglx.setText(name);
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_isoutwork == 1) {
                                if (taskField.f_fieldname.equals("f_rdbtglx")) {
                                    taskField.setValue(String.valueOf(index + 1));
                                    break;
                                }
                            }
                        }
                    }
                });
                typeSelectDialog.show();
            }
        });


        this.scroll_view = this.rootView.findViewById(R.id.scroll_view);

        this.autoUiRoot = this.rootView.findViewById(R.id.auto_ui);


        this.signP = this.rootView.findViewById(R.id.sign_p);
        this.signName = this.rootView.findViewById(R.id.sign_name);
        this.signView = this.rootView.findViewById(R.id.sign_view);
        this.signImg = this.rootView.findViewById(R.id.sign_img);
        this.signIcon = this.rootView.findViewById(R.id.sign_icon);

        this.audioRecordRecycler = this.rootView.findViewById(R.id.audio_record_recycler);


        // Opens the signing screen with startActivity; the result comes back as a broadcast
        // handled by SignResultReceiver, not through onActivityResult.
        this.signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });

        this.outworkeditRecycler = this.rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // The keyboard counts as shown when the visible frame ends more than a third of the root
        // height above the root's bottom. Example: a root of 1920px with a visible bottom of 1100
        // gives 820 > 640, so it counts as shown. The listener fires on each layout pass, so the
        // same state can be reported repeatedly.
        this.signP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener outlives its fragment once that is removed (it stays on the
                // window): there is no activity to measure then.
                if (null == getActivity()) return;
                Rect rect = new Rect();
                //获取当前窗口内容的可见区域
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - rect.bottom;//键盘的高度
                boolean visible = heightDifference > screenHeight / 3;
                //监听键盘状态
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }
            }
        });
    }

    /**
     * 签名结果广播
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String signContent = intent.getStringExtra("sign");
                if (tuban != null) {
                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_sign")) {
                            taskField.setValue(signContent);
                            fieldKeyValue.put("f_sign", signContent);
                            isChange = true;
                            break;
                        }
                    }
                    if (signImg != null) {
                        // The text is decoded twice, once for the bytes and once for their length;
                        // both calls get the same input.
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(signContent), 0, Base64Codec.decode(signContent).length));
                    }


                }
            }
        }
    }

    /**
     * Called from onCreateView, so each new view registers a fresh receiver, which onDestroyView
     * unregisters.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }


    /**
     * Two-button confirmation used for audio deletion; the listener receives both button
     * callbacks, and the size is applied only after the dialog is shown.
     */
    private void showComfrimDlg(String msg, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 mDialog = new MessageDialog2(getActivity(), null, msg,
                2);
        mDialog.setListener(listener);
        mDialog.setButtonTexts("否", "是");
        mDialog.show();
        mDialog.setSize(0.85, 0.22);
    }


    /**
     * Rebuilds the whole form from tuban. It resets isChange, shows the signature row when
     * f_needsign is 1, and reloads audio. It then sorts the visible f_isoutwork == 1 fields into
     * radio fields, picker fields (the four one- and two-level single and multi types), the two
     * dialog-driven fields, and plain fields for the adapter. Earlier radio and picker views are
     * removed and new ones created, so each call yields fresh group objects bound to the current
     * field values.
     */
    private void initDatas() {
        if (this.tuban != null) {
            isChange = false;
            if (this.taskInfo.f_needsign == 1) {
                this.signP.setVisibility(View.VISIBLE);
                // The signature is drawn only for a non-empty stored value; an empty one leaves
                // whatever image signImg already shows.
                if (this.fieldKeyValue.get(F_SIGN) != null && !this.fieldKeyValue.get(F_SIGN).equals("")) {
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(this.fieldKeyValue.get(F_SIGN)), 0, Base64Codec.decode(this.fieldKeyValue.get(F_SIGN)).length));
                }
            } else {
                this.signP.setVisibility(View.GONE);
            }

            //先处理音频数据  到数据库中查询ID是当前问题表的ID的 类型是音频的数据
            audioMedias.clear();
            if (!mIsOnlinePreview) {
                // Selects the media rows of this record's f_id with f_type 3, oldest first by
                // f_time.
                String selection = "where f_galleryid=? and f_type = ? ";
                String[] selectionArgs = {this.fieldKeyValue.get(F_ID), String.valueOf(3)};
                String orderBy = " order by f_time asc";
                List<Media> mediaList = this.dataManager.selectMedias(selection, selectionArgs, orderBy, null, error);
                audioMedias.addAll(mediaList);
                if (this.audioAdapter != null) {
                    this.audioAdapter.setItems(audioMedias);
                    this.audioAdapter.notifyDataSetChanged();
                }
            }

            //如果第一个字段信息系是拓扑不通过 则也出现驳回的原因
            for (TaskField taskField : tuban.getTaskFields()) {
                // f_tbdatatype "1" shows both dialog rows; other values leave their visibility
                // alone, and getbhtbrdqk below may hide the f_rdbtglx row again.
                if (taskField.f_fieldname.equals("f_tbdatatype")) {
                    if ("1".equals(taskField.getValue())) {
                        bhtbrdqkView.setVisibility(View.VISIBLE);
                        rdbtglxView.setVisibility(View.VISIBLE);
                    }
                }
            }

            List<TaskField> taskFields = new ArrayList<>();

            List<TaskField> radioTaskFields = new ArrayList<>();

            List<TaskField> choseTaskFields = new ArrayList<>();

            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_isoutwork == 1) {
                    if (taskField.f_displaytype == AutoUICommom.RADIO_TYPE) {
                        if (taskField.isVisible) {
                            radioTaskFields.add(taskField);
                        }
                        //添加自定义ui控件
                        continue;
                    } else if (taskField.f_displaytype == AutoUICommom.MULTI_ONE_LEVEL ||
                            taskField.f_displaytype == AutoUICommom.SING_ONE_LEVEL ||
                            taskField.f_displaytype == AutoUICommom.SING_TWO_LEVEL ||
                            taskField.f_displaytype == AutoUICommom.MULTI_TWO_LEVEL) {
                        if (taskField.isVisible) {
                            //添加自定义ui控件
                            choseTaskFields.add(taskField);
                        }
                        continue;
                    }
                    // Hidden fields get no row at all; hasbhtbrdqk is set as soon as either
                    // dialog-driven field is visible.
                    if (taskField.isVisible) {
                        if (taskField.f_fieldname.equals("f_bhtbrdqk")) {
                            this.hasbhtbrdqk = true;
                            this.tv_bhtbrdqk.setText(getbhtbrdqk(taskField.getValue()));
                        } else if (taskField.f_fieldname.equals("f_rdbtglx")) {
                            this.hasbhtbrdqk = true;
                            this.tv_rdbtglx.setText(getrdbtglx(taskField.getValue()));
                        } else {
                            taskFields.add(taskField);
                        }
                    }
                }
            }
            // Plain fields reach the adapter in the same order they have in tuban.
            this.configTaskWyxxAdapter.setDatas(taskFields);

            //处理radio

            for (View autoView : autoViews) {
                autoUiRoot.removeView(autoView);
            }
            autoViews.clear();
            if (radioTaskFields.size() != 0) {
                for (TaskField radioField : radioTaskFields) {
                    // A radio field without f_dicno, or whose enum list is empty, gets no view; a
                    // non-numeric f_dicno makes Integer.valueOf throw NumberFormatException.
                    if (!TextUtils.isEmpty(radioField.f_dicno)) {
                        List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(radioField.f_dicno));
                        if (CollectionUtil.isNotEmpty(enumDomains)) {
                            Map<String, String> radios = new HashMap<>();
                            for (EnumDomain domain : enumDomains) {
                                radios.put(String.valueOf(domain.f_id), domain.f_name);
                            }
                            // Options map each enum f_id, as text, to its f_name; radioViews keeps
                            // the latest group per field.
                            GwRadioGroup radioGroup = new GwRadioGroup(getActivity(), radioField, radios);
                            View radioView = radioGroup.getView();
                            radioViews.put(radioField,radioGroup);
                            radioGroup.setOnRadioClickListener(this);
                            autoUiRoot.addView(radioView);
                            autoViews.add(radioView);
                        }


                    }
                }
            }

            //处理单选和多选

            if (choseTaskFields.size()!=0) {
                // A picker view is built for each visible picker field even without f_dicno; the
                // missing configuration is reported only on tap, in onChoseClick.
                for (TaskField choseField : choseTaskFields) {
                    GwChoseGroup choseGroup = new GwChoseGroup(getActivity(), choseField);
                    View choseView = choseGroup.getView();
                    choseViews.put(choseField,choseGroup);
                    choseGroup.setOnChoseListener(this);
                    autoUiRoot.addView(choseView);
                    autoViews.add(choseView);
                }
            }
        }
    }


    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Copies each adapter text into the first field with that f_fieldname, converting by
     * f_fieldtype. "double" and "decimal" go through StringUtil.getDouble, and "int" and "int4"
     * through StringUtil.getInt, both with 0 as fallback; any other type is stored as text. Only
     * the in-memory field values change, and the method returns true.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (this.configTaskWyxxAdapter != null) {
            HashMap<String, String> content = this.configTaskWyxxAdapter.contents;
            Set<String> keys = content.keySet();
            for (String key : keys) {
                for (TaskField taskField : this.tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        switch (taskField.f_fieldtype) {
                            case "varchar":
                            case "text":
                                taskField.setValue(content.get(key));
                                break;
                            case "double":
                            case "decimal":
                                double aDouble = StringUtil.getDouble(content.get(key), 0);
                                taskField.setValue(aDouble);
                                break;
                            case "int":
                            case "int4":
                                int integer = StringUtil.getInt(content.get(key), 0);
                                taskField.setValue(integer);
                                break;
                            default:
                                taskField.setValue(content.get(key));
                                break;
                        }
                        break;
                    }

                }
            }
        }

        return true;
    }

    /**
     * Order matters: the receiver first, then the views, then both lists, then the data, because
     * initDatas fills views and adapters that the earlier steps create.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_auto_wyxx_config_task, container, false);
        registReciver();
        initView();
        //初始化录音的recycler
        initRecycler();
        initDatas();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that onCreateView registered.
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When this fragment is shown again, the shared ScrollLayout is pointed at its scroll
            // view.
            this.scrollLayout.setAssociatedScrollView(this.scroll_view);
        }
    }

    /**
     * Radio callback: stores the radio's name as the field value and flags a change only when it
     * differs from the current value as text; it then reruns the triggers and rebuilds the form.
     */
    @Override
    public void onClick(TaskField taskField, RadioBean radioBean, int position) {
        if (!String.valueOf(taskField.getValue()).equals(radioBean.name)) {
            isChange = true;
        }
        taskField.setValue(radioBean.name);

        checkAndRefreshMetainfo(taskField);
    }


    /**
     * Opens the picker matching the field's display type: a flat list for one-level types and a
     * grouped list for two-level types. Single-choice popups are built with 0 and multi-choice
     * popups with 1. A picked item's id is looked up as an enum f_id, its f_code is stored, its
     * name is shown on the picker view, and the triggers then rerun. A field without f_dicno only
     * gets a toast.
     */
    @Override
    public void onChoseClick(final TaskField taskField) {
        //单选-一级
        if (taskField.f_displaytype == AutoUICommom.SING_ONE_LEVEL) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> selectBeen = this.domainsToSelectBeen(enumDomains, taskField);
                ConfigSelectPopup configSelectPopup = new ConfigSelectPopup(getActivity(), taskField, 0, selectBeen);
                configSelectPopup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField taskField1, SelectBean selectBean) {
                        // SelectBean ids carry the enum f_id, so the domain is fetched back to
                        // store its f_code rather than the id.
                        EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        isChange = true;
                        taskField1.setValue(enumDomainByFid.f_code);
                        choseViews.get(taskField).setValueText(selectBean.name);
                        checkAndRefreshMetainfo(taskField1);
                    }
                });
                configSelectPopup.showAtLocation(this.rootView, Gravity.BOTTOM, 0, 0);
            }
        } else if (taskField.f_displaytype == AutoUICommom.SING_TWO_LEVEL) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> selectBeen = this.domainsToSelectGroupBeen(enumDomains, taskField);
                SelectPopupWindow selectPopupWindow = new SelectPopupWindow(getActivity(), 0, selectBeen);
                selectPopupWindow.showAtLocation(this.rootView, Gravity.BOTTOM, 0, 0);
                selectPopupWindow.setItemListener(new SelectPopupWindow.OnSelectItemListener() {
                    @Override
                    public void onItemSelected(TaskField taskField1, SelectBean bean) {
                        EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                        taskField.setValue(enumDomainByFid.f_code);
                        isChange = true;
                        choseViews.get(taskField).setValueText(bean.name);
                        checkAndRefreshMetainfo(taskField);
                    }
                });
            }
        } else if (taskField.f_displaytype == AutoUICommom.MULTI_ONE_LEVEL) {
            // 多选
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> selectBeen = domainsToSelectBeen(enumDomains, taskField);
                ConfigSelectPopup configSelectPopup = new ConfigSelectPopup(getActivity(), taskField, 1, selectBeen);
                configSelectPopup.showAtLocation(this.rootView, Gravity.BOTTOM, 0, 0);
                configSelectPopup.setConfirmListener(new ConfigSelectPopup.ConfigConfirmListener() {
                    @Override
                    public void onConfirm(final TaskField taskField1, List<SelectBean> selectBeen) {

                        // Codes and names are joined with "&" in selection order, the form that
                        // domainsToSelectBeen splits again. Example: picks coded "01" and "03"
                        // store "01&03", with the trailing "&" cut below. An empty selection
                        // stores null and shows null text.
                        String values = null;
                        String names = null;
                        if (CollectionUtil.isNotEmpty(selectBeen)) {
                            values = "";
                            names = "";
                            for (SelectBean domain : selectBeen) {
                                EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(domain.id));
                                values += enumDomainByFid.f_code + "&";
                                names += enumDomainByFid.f_name + "&";
                            }
                        }
                        if (values != null && values.endsWith("&")) {
                            values = values.substring(0, values.length() - 1);
                        }
                        if (names != null && names.endsWith("&")) {
                            names = names.substring(0, names.length() - 1);
                        }
                        taskField1.setValue(values);
                        isChange = true;
                        choseViews.get(taskField).setValueText(names);
                        checkAndRefreshMetainfo(taskField1);
                    }
                });
            }
        } else if (taskField.f_displaytype == AutoUICommom.MULTI_TWO_LEVEL) {
            // 多选
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> selectBeen = domainsToSelectGroupBeen(enumDomains, taskField);
                SelectPopupWindow selectPopupWindow = new SelectPopupWindow(getActivity(), 1, selectBeen);
                selectPopupWindow.showAtLocation(this.rootView, Gravity.BOTTOM, 0, 0);
                selectPopupWindow.setConfirmListener(new SelectPopupWindow.OnSelectConfirmListener() {
                    @Override
                    public void onConfirm(final TaskField taskField1, List<SelectBean> selectBeen) {
                        // Joins codes and names the same way as the one-level multi picker, but
                        // writes the outer taskField rather than the callback's taskField1.
                        String values = null;
                        String names = null;
                        if (CollectionUtil.isNotEmpty(selectBeen)) {
                            values = "";
                            names = "";
                            for (SelectBean domain : selectBeen) {
                                EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(domain.id));
                                values += enumDomainByFid.f_code + "&";
                                names += enumDomainByFid.f_name + "&";
                            }
                        }
                        if (values != null && values.endsWith("&")) {
                            values = values.substring(0, values.length() - 1);
                        }
                        if (names != null && names.endsWith("&")) {
                            names = names.substring(0, names.length() - 1);
                        }
                        taskField.setValue(values);
                        isChange = true;
                        choseViews.get(taskField).setValueText(names);
                        checkAndRefreshMetainfo(taskField);
                    }
                });
            }
        }
    }
}
