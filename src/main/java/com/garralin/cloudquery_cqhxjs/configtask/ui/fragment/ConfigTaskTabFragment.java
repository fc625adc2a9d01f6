/*
 * Renders one tab of a configured survey task and writes the user's input back into that tab's
 * TaskField objects. Each field whose TaskGroupInfo is visible goes to one of two places: plain
 * inputs go to a RecyclerView adapter, and radio, choose and sign fields become widgets in a
 * LinearLayout, all ordered by f_fieldorder. Audio recordings appear in a second list when the tab
 * configures an audio field. Input reaches the fields through the adapter, popups, dialogs, radio
 * clicks and a sign-result broadcast. Each input sets isChange and reruns the conditional rules,
 * which rebuild the views through initDatas. onCreateView must create the adapters before
 * initDatas runs, because initDatas uses tabTaskAdapter without a null check.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.TabRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupConnection;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.util.ConfigCompareUtil;
import com.garralin.cloudquery_cqhxjs.popup.ConfigSelectPopup;
import com.garralin.cloudquery_cqhxjs.popup.SelectPopupWindow;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.ConfigTaskFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DatePickDialogUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.widget.config.GwBottomChoseDialog;
import com.garralin.cloudquery_cqhxjs.widget.config.GwChoseGroup;
import com.garralin.cloudquery_cqhxjs.widget.config.GwRadioGroup;
import com.garralin.cloudquery_cqhxjs.widget.config.GwSignView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment for one tab. It acts as the listener for radio clicks, adapter metadata checks, choose
 * clicks and sign requests, so every widget it builds reports back here.
 */
@Deprecated
public class ConfigTaskTabFragment extends ConfigTaskFragment implements RadioAdapter.OnRadioClickListener, TabRecyclerAdapter.onMetainfoListener, GwChoseGroup.OnChoseListener, GwSignView.OnSignListener {


    /**
     * Broadcast action matched by SignResultReceiver; the broadcast carries the signature path in
     * "sign" and the target field name in "f_fieldName".
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    /**
     * A group info with this field name puts a marker into fieldKeyValue, and initDatas loads
     * recordings only when that marker is present.
     */
    private static final String F_AUDIO = "f_speak";// 录音字段
    private static final String F_WKT = "f_spot";// 是否带wkt字段

    /**
     * Supplies f_tablename, which names the task database file used by dataManager and by the
     * group-info lookups in checkAndRefreshMetainfo.
     */
    private ConfigTaskInfo taskInfo;
    /**
     * Holds the fields and group infos that drive every lookup here; initDatas(TabTaskInfo)
     * replaces it.
     */
    private TabTaskInfo tabInfo;

    /**
     * Inflated in onCreateView; initView searches it for the child views and the popups use it as
     * their anchor.
     */
    private ViewGroup rootView;

    private RecyclerView audioRecordRecycler;
    private RecyclerView outworkeditRecycler;
    /**
     * Created in initRecycler; its contents map holds the text typed into plain fields, keyed by
     * field name, and save, checkChange and checkChangeWithoutAudio read it.
     */
    private TabRecyclerAdapter tabTaskAdapter;


    /**
     * initRecycler hands this same list to audioAdapter. The clear and addAll in initDatas and the
     * add in addAudio therefore change what the adapter shows.
     */
    private List<Media> audioMedias = new ArrayList<>();
    // 保存外业录入字段初始数据
    private Map<TaskField, Object> orginValues = new HashMap<>();// 保存字段原始值

    /**
     * Maps a special field name to the marker "有" when the tab's group infos contain that field;
     * initDatas checks only for presence.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();

    /**
     * Maps each field to the widget built for it in initDatas. A rebuild puts a new widget under
     * the same key, and the choose callbacks and the sign receiver look widgets up here to update
     * the shown text.
     */
    private Map<TaskField, GwRadioGroup> radioViews = new HashMap<>();
    private Map<TaskField, GwChoseGroup> choseViews = new HashMap<>();
    private Map<TaskField, GwSignView> signViews = new HashMap<>();
    /**
     * Container for the radio, choose and sign widgets; initDatas empties it and fills it again on
     * every rebuild.
     */
    private LinearLayout autoUiRoot;

    /**
     * Registered in onCreateView and unregistered in onDestroyView when non-null.
     */
    private SignResultReceiver signResultReciver;

    /**
     * Leaves taskInfo, tabInfo and dataManager unset; only the three-argument constructor fills
     * them.
     */
    public ConfigTaskTabFragment() {
        super();
    }

    /**
     * Applies the configured rules to each field before any view exists. The order of the field
     * list matters: if a rule on an earlier field rewrites a later field, the rewritten value
     * becomes that later field's original value. If it rewrites an earlier field, the snapshot
     * already taken keeps the value from before the rule.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskTabFragment(ConfigTaskInfo configTaskInfo,
                                 TabTaskInfo tabTaskInfo, boolean isOnlinePreview) {
        super();
        this.taskInfo = configTaskInfo;
        this.tabInfo = tabTaskInfo;

        for (TaskField f : tabTaskInfo.fields) {
            // 检测数据的元信息
            checkMetainfo(f);
            // 设置原始值
            orginValues.put(f, f.getValue());
        }

        // Records which special fields the tab configures, matching each group info's f_filedname
        // against the two constants.
        for (TaskGroupInfo groupInfo : tabTaskInfo.infos) {
            String fieldName = groupInfo.f_filedname;
            if (fieldName.equals(F_AUDIO)) {
                fieldKeyValue.put(F_AUDIO, "有");
            } else if (fieldName.equals(F_WKT)) {
                fieldKeyValue.put(F_WKT, "有");
            }
        }

        // In online preview mode, initDatas skips loading recordings from the database.
        mIsOnlinePreview = isOnlinePreview;

        // The data manager works on the file <CONFIG_TASK_PATH>/<f_tablename>.db with this tab's
        // field list; checkAndRefreshMetainfo builds the same path to read group infos.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator
                        + taskInfo.f_tablename + ".db",
                configTaskInfo.f_tablename, tabTaskInfo.fields);

        EnumDataManager.getInstance();

        // Opens the enum dictionary database that later getEnumDomains and getEnumDomainByFid
        // calls read.
        EnumDataManager.init(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
    }

    /**
     * Converts dictionary entries into flat SelectBeans whose id is the entry's f_id as a string
     * and whose name is f_name. The field's current value decides which beans start selected. It
     * returns null when the domain list is null or empty.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, TaskField field) {
        List<SelectBean> selectBeen = null;
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            selectBeen = new ArrayList<>();

            // String.valueOf turns a null value into "null", which selects nothing unless some
            // code is literally "null".
            String fieldCode = String.valueOf(field.getValue());
            String[] codes = null;

            // An "&" marks a multi-select value. For example, "A&C" against codes A, B and C
            // selects A and C. A value without "&" goes to the single-equality branch below, so
            // "A" selects only A.
            if (fieldCode.contains("&")) {
                codes = fieldCode.split("&");
            }
            for (EnumDomain enumDomain : enumDomains) {
                boolean isSelected = false;
                if (codes != null) {
                    for (String code : codes) {
                        if (code.equals(enumDomain.f_code)) {
                            isSelected = true;
                            break;
                        }
                    }
                    selectBeen.add(new SelectBean(String.valueOf(enumDomain.f_id),
                            enumDomain.f_name, isSelected));
                } else {
                    selectBeen.add(new SelectBean(String.valueOf(enumDomain.f_id),
                            enumDomain.f_name, String.valueOf(field.getValue()).equals(enumDomain.f_code)));
                }
            }
        }
        return selectBeen;
    }

    /**
     * Builds a two-level tree. Entries with f_pid == -1 become groups, and entries whose f_pid
     * equals a group's f_id become its children. Entries deeper than one child level are not
     * attached, and the method returns null for empty input.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> enumDomains, TaskField field) {

        List<SelectGroupBean> selectGroupBeen = null;
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            selectGroupBeen = new ArrayList<>();
            for (EnumDomain enumDomain : enumDomains) {
                if (enumDomain.f_pid == -1) {
                    selectGroupBeen.add(new SelectGroupBean(String.valueOf(enumDomain.f_id),
                            enumDomain.f_name));
                }
            }
            if (CollectionUtil.isNotEmpty(selectGroupBeen)) {
                for (SelectGroupBean groupBean : selectGroupBeen) {
                    for (EnumDomain enumDomain : enumDomains) {
                        // Parses the group id back to an int for each comparison. For example,
                        // group id "5" collects every entry with f_pid 5.
                        if (enumDomain.f_pid == Integer.valueOf(groupBean.id)) {
                            List<SelectBean> beans = groupBean.getSelectBeen();
                            if (beans == null) {
                                beans = new ArrayList<>();
                                groupBean.setSelectBeen(beans);
                            }
                            // A child is selected when its code is one of the "&"-separated parts
                            // of the value; a single value such as "B" splits into just ["B"].
                            beans.add(new SelectBean(String.valueOf(enumDomain.f_id),
                                    enumDomain.f_name, Arrays.asList(String.valueOf(field.getValue()).split("&")).contains(enumDomain.f_code)));
                        }
                    }
                }
            }
        }

        return selectGroupBeen;
    }

    /**
     * Linear search over the tab's group infos by f_filedname, returning the first match or null
     * when nothing matches or infos is empty.
     */
    private TaskGroupInfo getGroupInfo(String fieldName) {
        if (CollectionUtil.isNotEmpty(tabInfo.infos)) {
            for (TaskGroupInfo info : tabInfo.infos) {
                if (fieldName.equals(info.f_filedname)) {
                    return info;
                }
            }
        }
        return null;
    }

    // 根据数据元信息 分类别展示到界面上
    private void initDatas() {
        // Does nothing when no tab is set. When a tab is set, it rebuilds all views from the
        // current field values and group flags.
        if (tabInfo != null) {
            // 移除所有视图
            if (autoUiRoot != null) {
                // Clears the old widgets first so a rebuild triggered by a rule does not add a
                // second copy of each control.
                autoUiRoot.removeAllViews();
            }

            // Recordings are queried only when the tab configures the audio field and this is not
            // an online preview; in preview the list stays cleared.
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_AUDIO))) {
                // 录音列表设值
                audioMedias.clear();
                if (!mIsOnlinePreview) {
                    // Selects media of type 3 that belong to the gallery whose id is this tab's
                    // f_id, oldest first by f_time.
                    String where = "where f_galleryid=? and f_type = ? ";
                    String[] args = new String[]{tabInfo.f_id, String.valueOf(3)};

                    List<Media> medias = dataManager.selectMedias(
                            where, args, " order by f_time asc", null, error);

                    audioMedias.addAll(medias);

                    if (audioAdapter != null) {
                        audioAdapter.setItems(audioMedias);
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }

            // 按控件类型对字段分类
            List<TabTaskField> normalFields = new ArrayList<>();
            List<TaskField> radioFields = new ArrayList<>();
            List<TaskField> choseFields = new ArrayList<>();
            List<TaskField> signFields = new ArrayList<>();

            List<TabTaskField> radioTabFields = new ArrayList<>();
            List<TabTaskField> choseTabFields = new ArrayList<>();
            List<TabTaskField> signTabFields = new ArrayList<>();
            // Puts each field into at most one bucket, checking radio, then choose, then sign,
            // then plain. A field is dropped when it has no group info or its f_visible is
            // anything but 1, which is how rules hide fields.
            for (TaskField f : tabInfo.fields) {

                // 外业录入字段进行分类统计
                TaskGroupInfo groupInfo = getGroupInfo(f.f_fieldname);
                if (groupInfo != null) {
                    if (groupInfo.isRadioType()) {
                        //当前radio不可见，不处理
                        if (groupInfo.f_visible == 1) {
                            radioFields.add(f);

                            TabTaskField tabTaskField = new TabTaskField();
                            tabTaskField.taskField = f;
                            tabTaskField.groupInfo = groupInfo;
                            radioTabFields.add(tabTaskField);
                        }
                    } else if (groupInfo.isChooseType()) {

                        if (groupInfo.f_visible == 1) {
                            choseFields.add(f);

                            TabTaskField tabTaskField = new TabTaskField();
                            tabTaskField.taskField = f;
                            tabTaskField.groupInfo = groupInfo;
                            choseTabFields.add(tabTaskField);
                        }
                    } else if (groupInfo.isSignType()) {
                        if (groupInfo.f_visible == 1) {
                            signFields.add(f);

                            TabTaskField tabTaskField = new TabTaskField();
                            tabTaskField.taskField = f;
                            tabTaskField.groupInfo = groupInfo;
                            signTabFields.add(tabTaskField);
                        }
                    } else {
                        //当前渲染项不可见，不处理
                        if (groupInfo.f_visible == 1) {
                            TabTaskField tabTaskField = new TabTaskField();
                            tabTaskField.taskField = f;
                            tabTaskField.groupInfo = groupInfo;

                            normalFields.add(tabTaskField);
                        }
                    }
                }
            }

            // 根据排序字段排序
            if (CollectionUtil.isNotEmpty(normalFields)) {
                // Sorts plain fields by f_fieldorder before they are handed to the list adapter.
                sortTabTaskFiles(normalFields);
            }

            // 为适配器设值
            tabTaskAdapter.setDatas(normalFields);

            //外业单选、选择、签名控件展示
            List<TabTaskField> tabTaskFields = new ArrayList<>();
            tabTaskFields.addAll(radioTabFields);
            tabTaskFields.addAll(choseTabFields);
            tabTaskFields.addAll(signTabFields);
            if (CollectionUtil.isNotEmpty(tabTaskFields)) {
                sortTabTaskFiles(tabTaskFields);
                for (TabTaskField tabTaskField : tabTaskFields) {
                    if (radioTabFields.contains(tabTaskField)) {
                        TaskField taskField = tabTaskField.taskField;

                        // A radio group is built only when the field has a dictionary number and
                        // the dictionary has entries; otherwise no widget appears. f_dicno must
                        // parse as an integer.
                        if (!TextUtils.isEmpty(taskField.f_dicno)) {
                            int dicNo = Integer.valueOf(taskField.f_dicno);
                            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(dicNo);
                            if (CollectionUtil.isNotEmpty(enumDomains)) {
                                // Maps each entry's f_id string to its display name for the radio
                                // options.
                                Map<String, String> codeNames = new HashMap<>();
                                for (EnumDomain enumDomain : enumDomains) {
                                    codeNames.put(String.valueOf(enumDomain.f_id), enumDomain.f_name);
                                }
                                GwRadioGroup radioGroup = new GwRadioGroup(getActivity(), taskField, codeNames);

                                View radioView = radioGroup.getView();

                                radioViews.put(taskField, radioGroup);

                                // Radio clicks come back to onClick in this fragment.
                                radioGroup.setOnRadioClickListener(this);
                                autoUiRoot.addView(radioView);
                            }
                        }
                    } else if (choseTabFields.contains(tabTaskField)) {
                        TaskField taskField = tabTaskField.taskField;

                        // Choose widgets are built whether or not a dictionary is configured; the
                        // missing-dictionary toast appears only when the widget is tapped.
                        GwChoseGroup choseGroup = new GwChoseGroup(getActivity(), taskField);
                        choseGroup.setTaskGroupInfo(tabTaskField.groupInfo);
                        final View lableView = choseGroup.getView();
                        choseViews.put(taskField, choseGroup);
                        choseGroup.setOnChoseListener(this);
                        autoUiRoot.addView(lableView);
                    } else if (signTabFields.contains(tabTaskField)) {
                        TaskField taskField = tabTaskField.taskField;
                        // Tapping the sign widget calls onSendSign; the result returns through
                        // SignResultReceiver.
                        GwSignView signView = new GwSignView(getActivity(), taskField);
                        View signRootView = signView.getView();
                        signViews.put(taskField, signView);
                        signView.setOnSignListener(this);
                        autoUiRoot.addView(signRootView);
                    }
                }
            }
        }
    }

    /**
     * Both lists use vertical layout managers that refuse vertical scrolling, so they lay out
     * their rows without scrolling on their own.
     */
    private void initRecycler() {
        // 录音列表设置
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        audioRecordRecycler.setLayoutManager(layoutManager);
        // Keeps up to 50 off-screen audio item views bound instead of recycling them.
        audioRecordRecycler.setItemViewCacheSize(50);
        // The audio adapter receives this tab's f_id as its gallery id, the id initDatas also uses
        // to query recordings.
        audioAdapter = new AudioAdapter(getActivity(), tabInfo.f_id, Media.class,
                R.layout.item_audio_record_layout);
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);


        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Draws a 1 dp divider in divider_color between plain field rows.
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(1,
                rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));

        tabTaskAdapter = new TabRecyclerAdapter();
        outworkeditRecycler.setAdapter(tabTaskAdapter);
        // Adapter edits call onCheckMetainfo so that rules run as the user types or changes a
        // plain field.
        tabTaskAdapter.setOnMetainfoListener(this);

    }

    /**
     * Must run after rootView is inflated; the later init methods use the three views found here.
     */
    private void initView() {
        autoUiRoot = (LinearLayout) rootView.findViewById(R.id.auto_ui);
        audioRecordRecycler = (RecyclerView) rootView
                .findViewById(R.id.audio_record_recycler);

        outworkeditRecycler = (RecyclerView) rootView
                .findViewById(R.id.outwork_edit_infos_recycler);

    }

    /**
     * The filter matches only ACTIVITY_SIGN_ACTIION; onDestroyView unregisters the receiver
     * through the activity.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver,
                new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }

    /**
     * Sorts in place by ascending f_fieldorder, so orders 3, 1, 2 become 1, 2, 3. Collections.sort
     * is stable, so on ties the merged list keeps radio before choose before sign.
     */
    private void sortTabTaskFiles(List<TabTaskField> normalFields) {
        if (CollectionUtil.isNotEmpty(normalFields)) {
            Collections.sort(normalFields, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFieldOrder((TabTaskField) lhs, (TabTaskField) rhs);
                }

                private int compareFieldOrder(TabTaskField tabTaskField1, TabTaskField tabTaskField2) {
                    return tabTaskField1.groupInfo.f_fieldorder - tabTaskField2.groupInfo.f_fieldorder;
                }
            });
        }
    }

    // 添加录音
    @Override
    public void addAudio(Media audio) {
        audioMedias.add(audio);

        isChange = true;

        if (audioAdapter != null) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    // 检查元数据 进行条件判断 重新填充数据
    public void checkAndRefreshMetainfo(TaskField taskField) {
        TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if (groupInfo != null) {
            List<TaskGroupConnection> connections = groupInfo.getConnection();

            if (CollectionUtil.isNotEmpty(connections)) {

                for (TaskGroupConnection connection : connections) {
                    TaskGroupConnection.ConditionBean conditionBean = connection.getCondition();
                    // 满足条件
                    if (ConfigCompareUtil.compare(taskField.getValue(), conditionBean)) {

                        List<TaskGroupConnection.EffectsBean> effects = connection.getEffects();
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (TaskGroupConnection.EffectsBean effectsBean : effects) {
                                String fieldName = effectsBean.getTargetFiled();
                                TaskGroupInfo tempGroupInfo = getGroupInfo(fieldName);
                                if (!TextUtils.isEmpty(fieldName) && tempGroupInfo != null) {
                                    for (TaskField f : tabInfo.fields) {
                                        if (f.f_fieldname.equals(fieldName)) {
                                            // Stores the effect's visibility directly; any value
                                            // other than 1 hides the target on the next rebuild.
                                            tempGroupInfo.f_visible = effectsBean.getVisiable();
                                            int editable = effectsBean.getEditable();

                                            // Only 1 and 0 change the editable code; any other
                                            // editable value keeps the target's current f_code.
                                            if (editable == 1) {
                                                tempGroupInfo.f_code = "1";
                                            } else if (editable == 0) {
                                                tempGroupInfo.f_code = "0";
                                            }

                                            String value = effectsBean.getValue();
                                            if (value != null) {
                                                f.setValue(value);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // 不满足条件
                        List<TaskGroupConnection.EffectsBean> effects = connection.getEffects();
                        if (CollectionUtil.isNotEmpty(effects)) {

                            for (TaskGroupConnection.EffectsBean effectsBean : effects) {
                                String fieldName = effectsBean.getTargetFiled();
                                TaskGroupInfo tempGroupInfo = getGroupInfo(fieldName);

                                if (!TextUtils.isEmpty(fieldName) && tempGroupInfo != null) {
                                    // Re-reads the target's group info by fid from the task
                                    // database to recover its configured visibility and
                                    // editability.
                                    TaskGroupInfo info = ConfigTaskGroupFactory.getFactory()
                                            .getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH
                                                    + File.separator + taskInfo.f_tablename + ".db")
                                            .getGroupInfoById(tempGroupInfo.fid);

                                    for (TaskField f : tabInfo.fields) {
                                        if (f.f_fieldname.equals(fieldName)) {
                                            tempGroupInfo.f_visible = info.f_visible;
                                            // 检测是否是本人创建
                                            boolean isMyCreate = dataManager.checkIsMyCreate(tabInfo.f_id);

                                            // Records this user created stay editable ("1")
                                            // whatever the configured code; otherwise the
                                            // configured f_code is restored.
                                            if (isMyCreate) {
                                                tempGroupInfo.f_code = "1";
                                            } else {
                                                tempGroupInfo.f_code = info.f_code;
                                            }

                                            // Unlike the branch above, this loop has no break, so
                                            // every field with the target name receives the value.
                                            String value = effectsBean.getValue();
                                            if (value != null) {
                                                f.setValue(value);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                // Rebuilds the views so changed visibility and values appear; the original-value
                // snapshot is left as it was.
                initDatas();
            }
        }
    }

    /**
     * Returns true as soon as isChange is set. Otherwise each typed value is compared with the
     * string form of its original value. For example, an original 12 gives "12" and matches typed
     * "12", while an original 12.0 gives "12.0" and counts as changed. A null original compared
     * with a typed value also counts as changed.
     */
    @Override
    public boolean checkChange() {
        if (isChange) {
            return isChange;
        } else {
            if (tabTaskAdapter != null) {
                HashMap<String, String> contents = tabTaskAdapter.contents;
                Set<String> keySet = contents.keySet();
                for (String key : keySet) {
                    for (TaskField field : tabInfo.fields) {
                        if (field.f_fieldname.equals(key)) {
                            String value = contents.get(key);
                            Object orginValue = orginValues.get(field);
                            Object originValue = orginValue == null ? null : orginValue.toString();

                            if (!value.equals(originValue)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * Ignores isChange, so recordings and widget selections are not counted. Typed text is
     * compared with the field's current value rather than the snapshot, so edits already written
     * back by save do not count here.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (tabTaskAdapter != null) {
            HashMap<String, String> contents = tabTaskAdapter.contents;
            Set<String> keySet = contents.keySet();
            for (String key : keySet) {
                for (TaskField field : tabInfo.fields) {
                    if (field.f_fieldname.equals(key)) {
                        String value = contents.get(key);
                        Object originValue = field.getValue() == null ? null : field.getValue().toString();

                        if (!value.equals(originValue)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检查外业录入字段数据的元信息 并在初始化时 直接呈现相应效果
     */
    public void checkMetainfo(TaskField taskField) {
        TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if (groupInfo != null) {
            List<TaskGroupConnection> connections = groupInfo.getConnection();
            if (CollectionUtil.isNotEmpty(connections)) {
                for (TaskGroupConnection connection : connections) {
                    TaskGroupConnection.ConditionBean conditionBean = connection.getCondition();
                    if (ConfigCompareUtil.compare(taskField.getValue(), conditionBean)) {
                        List<TaskGroupConnection.EffectsBean> effects = connection.getEffects();
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (TaskGroupConnection.EffectsBean effectsBean : effects) {
                                String fieldName = effectsBean.getTargetFiled();
                                TaskGroupInfo tempGroupInfo = getGroupInfo(fieldName);
                                if (!TextUtils.isEmpty(fieldName) && tempGroupInfo != null) {
                                    for (TaskField f : tabInfo.fields) {
                                        if (f.f_fieldname.equals(fieldName)) {
                                            tempGroupInfo.f_visible = effectsBean.getVisiable();
                                            int editable = effectsBean.getEditable();
                                            if (editable == 1) {
                                                tempGroupInfo.f_code = "1";
                                            } else if (editable == 0) {
                                                tempGroupInfo.f_code = "0";
                                            }

                                            String value = effectsBean.getValue();
                                            if (value != null) {
                                                f.setValue(value);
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

    public TabTaskInfo getTabInfo() {
        return tabInfo;
    }

    // 将最新的数据显示在界面上 同时更新列表显示
    public void initDatas(TabTaskInfo tabInfo) {
        isChange = false;
        this.tabInfo = tabInfo;
        orginValues.clear();
        for (TaskField f : tabInfo.fields) {
            orginValues.put(f, f.getValue());
        }
        initDatas();
    }


    /**
     * Copies the adapter text into the fields first so the rules see what was just typed. Both
     * steps are skipped while the list computes its layout, because the rebuild replaces the
     * adapter's data.
     */
    @Override
    public void onCheckMetainfo(TaskField taskField) {
        // 列表计算布局期间不保存也不刷新
        if (!this.outworkeditRecycler.isComputingLayout()) {
            save(null);
            checkAndRefreshMetainfo(taskField);
        }
    }

    /**
     * Opens a picker that matches the group's control type and writes the picked domain code into
     * the field, the display name into the widget, then sets isChange and reruns the rules. An
     * empty f_dicno shows a toast instead; control types with no matching branch do nothing.
     */
    @Override
    public void onChoseClick(final TaskField taskField) {
        final TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if (groupInfo.f_controltype == AutoUICommom.SING_ONE_LEVEL) {
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));

                final List<SelectBean> selectBeen = domainsToSelectBeen(enumDomains, taskField);
                final ConfigSelectPopup popupWindow = new ConfigSelectPopup(getActivity(), taskField, 0, selectBeen);

                popupWindow.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField field, SelectBean selectBean) {
                        // The SelectBean id is the domain's f_id string from domainsToSelectBeen,
                        // so the lookup maps the pick back to its stored code.
                        int id = Integer.valueOf(selectBean.id);
                        EnumDataManager enumDataManager = EnumDataManager.getInstance();

                        EnumDomain enumDomain = enumDataManager.getEnumDomainByFid(id);

                        isChange = true;
                        field.setValue(enumDomain.f_code);
                        choseViews.get(taskField).setValueText(selectBean.name);
                        //选择后检测元数据，看是否进行需要 重新加载条目
                        checkAndRefreshMetainfo(field);

                    }
                });
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            } else {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            }
        } else if (groupInfo.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE && taskField.f_diclevel <= 1) {

            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                EnumDataManager enumDataManager = EnumDataManager.getInstance();

                // This branch filters the dictionary by the field's f_diclevel, unlike the other
                // branches, which load the whole dictionary.
                List<SelectBean> selectBeen = domainsToSelectBeen(enumDataManager.getEnumDomains(Integer.valueOf(taskField.f_dicno), taskField.f_diclevel), taskField);
                GwBottomChoseDialog dialog = new GwBottomChoseDialog(getActivity(), taskField);
                dialog.show();
                dialog.setTitle("请选择");
                dialog.setDatas(selectBeen);

                dialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener() {
                    @Override
                    public void onChose(TaskField field, Object item) {
                        SelectBean selectBean = (SelectBean) item;
                        int id = Integer.valueOf(selectBean.id);
                        EnumDataManager enumDataManager = EnumDataManager.getInstance();

                        EnumDomain enumDomain = enumDataManager.getEnumDomainByFid(id);
                        taskField.setValue(enumDomain.f_code);

                        isChange = true;
                        choseViews.get(taskField).setValueText(selectBean.name);

                        //选择后检测元数据，看是否进行需要 重新加载条目
                        checkAndRefreshMetainfo(field);
                    }

                });
            } else {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            }

        } else if (groupInfo.f_controltype == AutoUICommom.SING_TWO_LEVEL || (groupInfo.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE && taskField.f_diclevel == 2)) {
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                EnumDataManager enumDataManager = EnumDataManager.getInstance();

                List<EnumDomain> enumDomains = enumDataManager.getEnumDomains(Integer.valueOf(taskField.f_dicno));

                final List<SelectGroupBean> selectGroupBeen = domainsToSelectGroupBeen(enumDomains, taskField);
                // Mode 0 makes the two-level popup report a single item through the item listener.
                SelectPopupWindow selectPopupWindow = new SelectPopupWindow(getActivity(), 0, selectGroupBeen);
                selectPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                selectPopupWindow.setItemListener(new SelectPopupWindow.OnSelectItemListener() {
                    @Override
                    public void onItemSelected(TaskField tField, SelectBean selectBean) {

                        int id = Integer.valueOf(selectBean.id);
                        EnumDataManager enumDataManager = EnumDataManager.getInstance();

                        EnumDomain enumDomain = enumDataManager.getEnumDomainByFid(id);
                        taskField.setValue(enumDomain.f_code);

                        isChange = true;
                        choseViews.get(taskField).setValueText(selectBean.name);

                        //选择后检测元数据，看是否进行需要 重新加载条目
                        checkAndRefreshMetainfo(taskField);
                    }
                });
            } else {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            }
        } else if (groupInfo.f_controltype == AutoUICommom.MULTI_ONE_LEVEL || groupInfo.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL || groupInfo.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE) {
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                EnumDataManager enumDataManager = EnumDataManager.getInstance();

                List<SelectBean> selectBeen = domainsToSelectBeen(enumDataManager.getEnumDomains(Integer.valueOf(taskField.f_dicno)), taskField);
                // Mode 1 opens the flat popup for multiple selection, and the result comes back
                // through the confirm listener.
                ConfigSelectPopup defaultSelectPopup = new ConfigSelectPopup(getActivity(), taskField, 1, selectBeen);
                defaultSelectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                defaultSelectPopup.setConfirmListener(new ConfigSelectPopup.ConfigConfirmListener() {
                    @Override
                    public void onConfirm(TaskField field, List<SelectBean> selectedItems) {
                        // Joins the picked codes and names with "&". For example, codes 01 and 03
                        // named A and C give the value "01&03" and the label "A&C". An empty
                        // selection stores "".
                        String fieldCode = "";
                        String fieldName = "";
                        if (CollectionUtil.isNotEmpty(selectedItems)) {
                            EnumDataManager enumDataManager = EnumDataManager.getInstance();
                            for (SelectBean selectBean : selectedItems) {
                                EnumDomain enumDomain = enumDataManager.getEnumDomainByFid(Integer.valueOf(selectBean.id));
                                fieldCode += enumDomain.f_code + "&";
                                fieldName += enumDomain.f_name + "&";
                            }
                        }

                        // Drops the trailing separator left by the join loop.
                        if (fieldCode.endsWith("&")) {
                            fieldCode = fieldCode.substring(0, fieldCode.length() - 1);
                        }

                        if (fieldName.endsWith("&")) {
                            fieldName = fieldName.substring(0, fieldName.length() - 1);
                        }

                        field.setValue(fieldCode);
                        isChange = true;
                        choseViews.get(taskField).setValueText(fieldName);

                        //选择后检测元数据，看是否进行需要 重新加载条目
                        checkAndRefreshMetainfo(field);
                    }
                });
            } else {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            }
        } else if (groupInfo.f_controltype == AutoUICommom.MULTI_TWO_LEVEL) {
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                EnumDataManager enumDataManager = EnumDataManager.getInstance();

                List<EnumDomain> enumDomains = enumDataManager.getEnumDomains(Integer.valueOf(taskField.f_dicno));

                final List<SelectGroupBean> selectGroupBeen = domainsToSelectGroupBeen(enumDomains, taskField);
                // Mode 1 makes the two-level popup confirm a list of picked children, joined the
                // same way as the flat multi-select.
                SelectPopupWindow selectPopupWindow = new SelectPopupWindow(getActivity(), 1, selectGroupBeen);
                selectPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

                selectPopupWindow.setConfirmListener(new SelectPopupWindow.OnSelectConfirmListener() {
                    @Override
                    public void onConfirm(TaskField f, List<SelectBean> selecteSelectBeen) {
                        String fieldCode = "";
                        String fieldName = "";
                        if (CollectionUtil.isNotEmpty(selecteSelectBeen)) {
                            EnumDataManager enumDataManager = EnumDataManager.getInstance();
                            for (SelectBean selectBean : selecteSelectBeen) {
                                EnumDomain enumDomain = enumDataManager.getEnumDomainByFid(Integer.valueOf(selectBean.id));
                                fieldCode += enumDomain.f_code + "&";
                                fieldName += enumDomain.f_name + "&";
                            }
                        }

                        if (fieldCode.endsWith("&")) {
                            fieldCode = fieldCode.substring(0, fieldCode.length() - 1);
                        }

                        if (fieldName.endsWith("&")) {
                            fieldName = fieldName.substring(0, fieldName.length() - 1);
                        }

                        f.setValue(fieldCode);

                        isChange = true;
                        choseViews.get(taskField).setValueText(fieldName);

                        //选择后检测元数据，看是否进行需要 重新加载条目
                        checkAndRefreshMetainfo(f);
                    }
                });
            } else {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            }
        } else if (groupInfo.f_controltype == AutoUICommom.TIME_TYPE || groupInfo.f_controltype == AutoUICommom.DATE_TYPE) {
            // Future dates cannot be picked because the maximum is now. The time part is shown
            // only for the time control type, and the formatted string is stored as the value.
            DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(getActivity(), "");
            datePickDialogUtil.setMaxDate(System.currentTimeMillis());
            datePickDialogUtil.setShowTime(groupInfo.f_controltype == AutoUICommom.TIME_TYPE);
            datePickDialogUtil.setSimpleDateFormat(PubDef.VideoAppointment.sdf);
            datePickDialogUtil.dateTimePicKDialog();
            datePickDialogUtil.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk(String time) {
                    taskField.setValue(time);
                    isChange = true;
                    choseViews.get(taskField).setValueText(time);

                    //选择后检测元数据，看是否进行需要 重新加载条目
                    checkAndRefreshMetainfo(taskField);
                }
            });
        }
    }

    /**
     * Stores the option's display name, not a dictionary code as the choose pickers do. The tab is
     * marked changed only when that name differs from the current value.
     */
    @Override
    public void onClick(TaskField taskField, RadioBean bean, int position) {

        if (!String.valueOf(taskField.getValue()).equals(bean.name)) {
            isChange = true;
        }

        taskField.setValue(bean.name);

        //选择后检测元数据，看是否进行需要 重新加载条目
        checkAndRefreshMetainfo(taskField);

    }

    /**
     * Registers the receiver, finds the views, creates the adapters and then fills them, in that
     * order, since each step uses what the previous one built. The change flag is reset last so
     * that filling the views is not taken as an edit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_config_task_tab_layout, container, false);
        registReciver();

        initView();
        initRecycler();
        initDatas();
        isChange = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the sign receiver only when one was created.
        super.onDestroyView();

        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Opens the signing screen with the field name; the result broadcast carries the same name
     * back so SignResultReceiver can find the field.
     */
    @Override
    public void onSendSign(TaskField taskField) {
        Intent intent = new Intent(getActivity(), SignActivity.class);
        intent.putExtra("f_fieldName", taskField.f_fieldname);

        startActivity(intent);
    }

    /**
     * 保存外业字段
     */
    @Override
    public boolean save(Gallery gallery) {
        // Copies typed text into the first field with each key, ignoring the gallery argument and
        // always returning true. Text columns are checked first and keep the raw string. Decimal
        // and integer fields are parsed through StringUtil with 0 as the fallback argument, so a
        // value that does not parse is stored as 0.
        if (tabTaskAdapter != null) {
            HashMap<String, String> contents = tabTaskAdapter.contents;
            Set<String> keySet = contents.keySet();
            for (String key : keySet) {
                for (TaskField field : tabInfo.fields) {
                    if (field.f_fieldname.equals(key)) {
                        if (field.isTextInDb()) {
                            field.setValue(contents.get(key));
                        } else if (field.isDecimal()) {
                            String value = contents.get(key);
                            field.setValue(StringUtil.getDouble(value, 0));
                        } else if (field.isInt()) {
                            String value = contents.get(key);
                            field.setValue(StringUtil.getInt(value, 0));
                        } else {
                            String value = contents.get(key);
                            field.setValue(value);
                        }
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sets the first field with the given name and then reloads the whole tab. The new value
     * becomes the original and the change flag is reset.
     */
    public void setFieldValueAndRefresh(String fieldName, Object value) {
        if (!TextUtils.isEmpty(fieldName) && tabInfo != null) {
            for (TaskField field : tabInfo.fields) {
                if (field.f_fieldname.equals(fieldName)) {
                    field.setValue(value);
                    initDatas(tabInfo);
                    break;
                }
            }
        }
    }

    /**
     * Applies a signature result to the first field whose name matches the broadcast, marks the
     * tab changed and updates that field's sign widget when one was built.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String resultPath = intent.getStringExtra("sign");
                String fieldName = intent.getStringExtra("f_fieldName");

                if (tabInfo != null && !TextUtils.isEmpty(fieldName)) {
                    for (TaskField field : tabInfo.fields) {
                        if (field.f_fieldname.equals(fieldName)) {
                            field.setValue(resultPath);

                            isChange = true;

                            GwSignView signView = signViews.get(field);
                            if (signView != null) {
                                signView.setSignResult(resultPath);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
