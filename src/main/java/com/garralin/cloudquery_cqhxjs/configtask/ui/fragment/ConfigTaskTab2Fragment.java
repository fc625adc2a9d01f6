/*
 * Builds one tab of a configurable task form. Each field of a TabTaskInfo whose group info is
 * visible becomes a row in a RecyclerView, sorted by field order, and a second list shows audio
 * recordings when the tab has a speech group. Row events come back through the adapter's listener
 * interfaces. Choice fields open popups or dialogs filled from enum domains, and every picked
 * value goes through checkAndRefreshMetainfo, which applies the linkage rules that show, hide,
 * lock or set other fields and then rebuilds the rows. Typed text stays in the adapter's contents
 * map until save copies it into the fields; checkChange compares that text with the values
 * captured at load time, and signature results arrive by local broadcast.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.Sign2Activity;
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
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
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.ConfigTaskFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.popup.ConfigSelectPopup;
import com.garralin.cloudquery_cqhxjs.popup.SelectPopupWindow;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DatePickDialogUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.widget.config.GwBottomChoseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskTab2Fragment extends ConfigTaskFragment implements TabRecyclerAdapter.OnUiActionListener, TabRecyclerAdapter.onMetainfoListener {

    /**
     * Broadcast action the sign receiver filters on, so the sender of a signature result must use
     * exactly this string.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * Group name whose presence in tabInfo.infos puts an entry for this key into fieldKeyValue.
     */
    private static final String F_WKT = "f_spot";
    /**
     * Group name whose presence in tabInfo.infos enables loading of the tab's audio medias in
     * initDatas.
     */
    private static final String F_AUDIO = "f_speak";
    /**
     * Non-null only while registered; registReciver and unRegister use the null check to register
     * at most once and unregister at most once.
     */
    private SignResultReceiver signResultReciver;
    private RecyclerView audioRecordRecycler;
    /**
     * Set by initDatas when a visible field is a sign control and read once in onCreateView; it is
     * never reset to false.
     */
    private boolean needRegisterReciver;
    private ViewGroup rootView;
    private RecyclerView outworkeditRecycler;
    /**
     * The same list object is handed to the audio adapter, so clearing and refilling it in
     * initDatas shows up in the list after a notify.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private TabRecyclerAdapter tabTaskAdapter;
    /**
     * Field whose signature was last requested; the receiver accepts a result only when its field
     * name matches this field.
     */
    private TaskField currentSignField;
    private ConfigTaskInfo taskInfo;
    private TabTaskInfo tabInfo;
    /**
     * Value of each field when the tab was loaded, keyed by the field object; used by checkChange
     * and to restore targets when a linkage condition stops matching, and refilled by
     * initDatas(TabTaskInfo).
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    /**
     * Holds only the F_AUDIO and F_WKT markers set in the constructor; initDatas loads audio only
     * when the F_AUDIO entry is non-empty.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();


    /**
     * Leaves taskInfo and tabInfo null; only initDatas(TabTaskInfo) can set tabInfo afterwards.
     */
    public ConfigTaskTab2Fragment() {
    }

    /**
     * Linkage rules run on each field before its starting value is recorded, so order matters: if
     * field A's rule sets a later field B to "x", B's recorded original is "x", but if B comes
     * before A, B keeps its stored value as original.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskTab2Fragment(ConfigTaskInfo taskInfo, TabTaskInfo tabInfo, boolean onlinePreview) {
        this.taskInfo = taskInfo;
        this.tabInfo = tabInfo;
        for (TaskField field : tabInfo.fields) {
            checkMetainfo(field);
            orginValues.put(field, field.getValue());
        }
        for (TaskGroupInfo info : tabInfo.infos) {
            if (info.f_filedname.equals(F_AUDIO)) {
                fieldKeyValue.put(F_AUDIO, "有");
            } else if (info.f_filedname.equals(F_WKT)) {
                fieldKeyValue.put(F_WKT, "有");
            }
        }
        mIsOnlinePreview = onlinePreview;
        // The task database path is built from the table name, e.g. table t1 gives
        // CONFIG_TASK_PATH/t1.db; the enum database in the same folder feeds every choice popup.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",taskInfo.f_tablename, tabInfo.fields);
        EnumDataManager.getInstance().init(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
    }


    /**
     * Converts enum domains into select items and returns null for a null or empty list. The item
     * id is the domain's f_id, not its code, so callers map a choice back through
     * getEnumDomainByFid. A value containing "&" is split and each domain whose code equals one
     * part is marked, e.g. "2&5" marks codes 2 and 5. Otherwise the whole value text must equal
     * the code.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField field) {
        List<SelectBean> beens = null;
        if (CollectionUtil.isNotEmpty(domains)) {
            beens = new ArrayList<>();
            String fv = String.valueOf(field.getValue());
            String[] fvArr = null;

            // Without an "&" the array stays null, so a single value takes the whole-string
            // comparison below.
            if (fv.contains("&")) {
                fvArr = fv.split("&");
            }

            for (EnumDomain domain : domains) {
                if (fvArr != null) {
                    boolean b = false;
                    for (String fvi : fvArr) {
                        if (fvi.equals(domain.f_code)) {
                            b = true;
                            break;
                        }
                    }
                    beens.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, b));
                } else {
                    beens.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, String.valueOf(field.getValue()).equals(domain.f_code)));
                }
            }
        }
        return beens;
    }

    /**
     * Builds two-level groups. Domains with f_pid -1 become groups, and every domain whose f_pid
     * equals a group's f_id is added as a child. Returns null for a null or empty list, and a
     * group with no children keeps a null child list. A domain whose parent is itself a child is
     * placed in no group.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> domains, TaskField field) {
        List<SelectGroupBean> beans = null;
        if (CollectionUtil.isNotEmpty(domains)) {
            beans = new ArrayList<>();
            for (EnumDomain domain : domains) {
                if (domain.f_pid == -1) {
                    SelectGroupBean groupBean = new SelectGroupBean(String.valueOf(domain.f_id), domain.f_name);
                    beans.add(groupBean);
                }
            }
            if (CollectionUtil.isNotEmpty(beans)) {
                for (SelectGroupBean bean : beans) {
                    for (EnumDomain domain : domains) {
                        // bean.id holds the group domain's f_id as text, so parsing it gives back
                        // the id that children reference through f_pid.
                        if (domain.f_pid == Integer.valueOf(bean.id)) {
                            List<SelectBean> beenss = bean.getSelectBeen();
                            if (beenss == null) {
                                beenss = new ArrayList<>();
                                bean.setSelectBeen(beenss);
                            }
                            // Selection here uses the exact "&"-split match of the flat list, so
                            // code "1" is not marked when the value is "12".
                            beenss.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, Arrays.asList(String.valueOf(field.getValue()).split("&")).contains(domain.f_code)));
                        }
                    }
                }
            }
        }
        return beans;
    }

    /**
     * Linear search by group name that returns null when no group matches or infos is empty; name
     * must be non-null because equals is called on it.
     */
    private TaskGroupInfo getGroupInfo(String name) {
        if (CollectionUtil.isNotEmpty(tabInfo.infos)) {
            for (TaskGroupInfo info : tabInfo.infos) {
                if (name.equals(info.f_filedname)) {
                    return info;
                }

            }
        }
        return null;
    }

    /**
     * Rebuilds both lists from tabInfo. Fields without a group info or whose group has f_visible
     * other than 1 get no row. tabTaskAdapter is used without a check, so initRecycler must have
     * run first.
     */
    private void initDatas() {
        if (tabInfo != null) {
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_AUDIO))) {
                // Cleared before the preview check, so in online preview the audio list ends up
                // empty, including medias added through addAudio.
                audioMedias.clear();
                if (!mIsOnlinePreview) {
                    String whereClaus = "where f_galleryid=? and f_type = ? ";
                    // Selects medias of type 3 whose gallery id is this tab's f_id, oldest first.
                    String[] whereArgs = new String[]{tabInfo.f_id, String.valueOf(3)};
                    String orderBy = " order by f_time asc";
                    List<Media> tempMedias = dataManager.selectMedias(whereClaus, whereArgs, orderBy, null, error);
                    audioMedias.addAll(tempMedias);
                    if (audioAdapter != null) {
                        audioAdapter.setItems(audioMedias);
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }
            List<TabTaskField> tabTaskFields = new ArrayList<>();

            for (TaskField field : tabInfo.fields) {
                TaskGroupInfo info = getGroupInfo(field.f_fieldname);
                if (info != null && info.f_visible == 1) {
                    // A visible sign control means signature results must be received, so this
                    // sets the flag onCreateView checks.
                    if (info.f_controltype == AutoUICommom.SIGN_TYPE) {
                        needRegisterReciver = true;
                    }
                    TabTaskField tabTaskFieldTemp = new TabTaskField();
                    tabTaskFieldTemp.taskField = field;
                    tabTaskFieldTemp.groupInfo = info;
                    tabTaskFields.add(tabTaskFieldTemp);
                }
            }

            if (CollectionUtil.isNotEmpty(tabTaskFields)) {
                sortTabTaskFiles(tabTaskFields);
            }
            // Rows are replaced as a whole on each call, which is how visibility changes from the
            // linkage rules take effect.
            tabTaskAdapter.setDatas(tabTaskFields);

        }
    }

    /**
     * Both lists get vertical layout managers that refuse vertical scrolling. The audio list
     * caches up to 50 off-screen item views. The field list gets a 1 dp divider in the divider
     * color, and this fragment registers as both adapter listeners so row events come back here.
     */
    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        audioRecordRecycler.setLayoutManager(linearLayoutManager);
        audioRecordRecycler.setItemViewCacheSize(50);
        //语音
        audioAdapter = new AudioAdapter(getActivity(), tabInfo.f_id, Media.class, R.layout.item_audio_record_layout);
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);

        LinearLayoutManager llmSubFunction = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        outworkeditRecycler.setLayoutManager(llmSubFunction);
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL,
                rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));
        tabTaskAdapter = new TabRecyclerAdapter();
        outworkeditRecycler.setAdapter(tabTaskAdapter);
        tabTaskAdapter.setOnMetainfoListener(this);
        tabTaskAdapter.setOnUiActionListener(this);

    }

    private void initView() {
        // Views must be looked up before initRecycler attaches layout managers and adapters to
        // them.
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        outworkeditRecycler = rootView.findViewById(R.id.outwork_edit_infos_recycler);
    }

    /**
     * Order is required: initView finds the views, initRecycler creates the adapters, and
     * initDatas fills them and sets needRegisterReciver. isChange is reset last so loading does
     * not count as an edit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_tab_layout, container, false);
        initView();
        initRecycler();
        initDatas();
        if (needRegisterReciver) {
            registReciver();
        }
        isChange = false;
        return rootView;
    }

    private void registReciver() {
        if (signResultReciver == null) {
            signResultReciver = new SignResultReceiver();
            // LocalBroadcastManager delivers only broadcasts sent within this app process.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
        }
    }

    /**
     * Applies linkage rules once, without rebuilding rows. For every connection of the field's
     * group whose condition matches the field's value, each effect sets the target's visibility
     * and sets f_code to "1" or "0" for editable 1 or 0 (other values leave it). A non-null effect
     * value is written into every field named as the target. Unmet connections are not reverted.
     */
    public void checkMetainfo(TaskField taskField) {
        TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if (groupInfo != null) {
            List<TaskGroupConnection> connections = groupInfo.getConnection();
            if (CollectionUtil.isNotEmpty(connections)) {
                for (TaskGroupConnection connection : connections) {
                    TaskGroupConnection.ConditionBean conditionBean = connection.getCondition();
                    if (ConfigCompareUtil.compare(taskField.getValue(), conditionBean)) {
                        List<TaskGroupConnection.EffectsBean> effectsBeen = connection.getEffects();
                        if (CollectionUtil.isNotEmpty(effectsBeen)) {
                            for (TaskGroupConnection.EffectsBean bean : effectsBeen) {
                                String targetFiled = bean.getTargetFiled();
                                // An empty target name skips the lookup; an effect applies only
                                // when the target has both a group info and a field of that name.
                                TaskGroupInfo groupInfoTemp = TextUtils.isEmpty(targetFiled) ? null : getGroupInfo(targetFiled);
                                if (!TextUtils.isEmpty(targetFiled) && groupInfoTemp != null) {
                                    for (TaskField field : tabInfo.fields) {
                                        if (field.f_fieldname.equals(targetFiled)) {
                                            groupInfoTemp.f_visible = bean.getVisiable();
                                            int editable = bean.getEditable();
                                            if (editable == 1) {
                                                groupInfoTemp.f_code = "1";
                                            } else if (editable == 0) {
                                                groupInfoTemp.f_code = "0";
                                            }
                                            String effectsBeenValue = bean.getValue();
                                            if (effectsBeenValue != null) {
                                                field.setValue(effectsBeenValue);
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
     * Applies linkage rules after a value change. Connections are checked in order and the first
     * match applies its effects and ends the loop. Each earlier connection that failed reverts its
     * targets. Example: with c1 "hide B when A" and c2 "show D when C", value "C" reverts B and
     * shows D, while value "A" hides B and leaves D as it was.
     */
    public void checkAndRefreshMetainfo(TaskField taskField) {
        TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if (groupInfo != null) {
            List<TaskGroupConnection> connections = groupInfo.getConnection();
            if (CollectionUtil.isNotEmpty(connections)) {
                for (TaskGroupConnection connection : connections) {
                    TaskGroupConnection.ConditionBean conditionBean = connection.getCondition();
                    if (ConfigCompareUtil.compare(taskField.getValue(), conditionBean)) {
                        List<TaskGroupConnection.EffectsBean> effectsBeen = connection.getEffects();
                        if (CollectionUtil.isNotEmpty(effectsBeen)) {
                            for (TaskGroupConnection.EffectsBean bean : effectsBeen) {
                                String targetFiled = bean.getTargetFiled();
                                TaskGroupInfo groupInfoTemp = TextUtils.isEmpty(targetFiled) ? null : getGroupInfo(targetFiled);
                                if (!TextUtils.isEmpty(targetFiled) && groupInfoTemp != null) {
                                    for (TaskField field : tabInfo.fields) {
                                        if (field.f_fieldname.equals(targetFiled)) {
                                            groupInfoTemp.f_visible = bean.getVisiable();
                                            int editable = bean.getEditable();
                                            if (editable == 1) {
                                                groupInfoTemp.f_code = "1";
                                            } else if (editable == 0) {
                                                groupInfoTemp.f_code = "0";
                                            }
                                            String effectsBeenValue = bean.getValue();
                                            if (effectsBeenValue != null) {
                                                field.setValue(effectsBeenValue);
                                            }
                                            // Only the first field with the target name is updated
                                            // in the matching branch.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // only the first matching connection is applied
                        break;
                    } else {
                        // condition not met: restore the target's stored visibility and editability
                        List<TaskGroupConnection.EffectsBean> effectsBeen = connection.getEffects();
                        if (CollectionUtil.isNotEmpty(effectsBeen)) {
                            for (TaskGroupConnection.EffectsBean bean : effectsBeen) {
                                String targetFiled = bean.getTargetFiled();
                                TaskGroupInfo groupInfoTemp = TextUtils.isEmpty(targetFiled) ? null : getGroupInfo(targetFiled);
                                if (!TextUtils.isEmpty(targetFiled) && groupInfoTemp != null) {
                                    // Reloads the target's stored group record from the task
                                    // database by its fid; this is the state a target returns to.
                                    TaskGroupInfo groupInfoTemp2 = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db").getGroupInfoById(groupInfoTemp.fid);
                                    for (TaskField field : tabInfo.fields) {
                                        if (field.f_fieldname.equals(targetFiled)) {
                                            groupInfoTemp.f_visible = groupInfoTemp2.f_visible;
                                            // Tabs that dataManager reports as created by this
                                            // user make the target editable again; otherwise the
                                            // stored f_code is used.
                                            if (dataManager.checkIsMyCreate(tabInfo.f_id)) {
                                                groupInfoTemp.f_code = "1";
                                            } else {
                                                groupInfoTemp.f_code = groupInfoTemp2.f_code;
                                            }
                                            // On an unmet condition, a target that an effect value
                                            // may have set gets its original value back.
                                            String effectsBeenValue = bean.getValue();
                                            if (effectsBeenValue != null && orginValues.containsKey(field)) {
                                                field.setValue(orginValues.get(field));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs whether or not any connection matched, but only when the group has
                // connections; a group without rules leaves the rows as they are.
                initDatas();
            }
        }
    }


    @Override
    public void onChoseClick(TaskField taskField) {
        // groupInfo is used without a null check, so every clickable field needs a group info.
        // Each branch shows a toast when f_dicno is empty and otherwise parses it as an integer
        // dictionary number.
        final TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        // Branch order matters. A field with f_diclevel == 2 uses the flat popup when its control
        // is SING_ONE_LEVEL, the bottom dialog is only used for levels up to 1, and any other
        // control with level 2 except MULTI_TWO_LEVEL falls into the grouped popup below.
        if (groupInfo.f_controltype == AutoUICommom.SING_ONE_LEVEL) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                // Loads every domain of the dictionary, whatever its level.
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> domainBeens = domainsToSelectBeen(domains, taskField);
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), taskField, 0, domainBeens);
                popup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField taskField, SelectBean domain) {
                        EnumDomain domainTemp = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(domain.id));
                        isChange = true;
                        taskField.setValue(domainTemp.f_code);
                        checkAndRefreshMetainfo(taskField);
                        if (tabTaskAdapter != null) {
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

            }
        } else if (groupInfo.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE && taskField.f_diclevel <= 1) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                // Unlike the other branches, only domains of the field's own level are loaded.
                List<EnumDomain> domainList = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno), taskField.f_diclevel);
                List<SelectBean> selectBeen = domainsToSelectBeen(domainList, taskField);
                GwBottomChoseDialog dialog = new GwBottomChoseDialog(getActivity(), taskField);
                // The dialog is shown first and then given its title and items.
                dialog.show();
                dialog.setTitle("请选择");
                dialog.setDatas(selectBeen);
                dialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener() {
                    // Helper inside the listener: the value goes into the clicked field, but the
                    // linkage rules run on the field the dialog passes back.
                    public void onBottomDialogChosen(TaskField obj, SelectBean code) {
                        EnumDomain domainTemp = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(code.id));
                        taskField.setValue(domainTemp.f_code);
                        isChange = true;
                        checkAndRefreshMetainfo(obj);
                        if (tabTaskAdapter != null) {
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onChose(TaskField taskField1, Object selectBean) {
                        onBottomDialogChosen(taskField1, (SelectBean) selectBean);
                    }
                });
            }
        } else if ((groupInfo.f_controltype == AutoUICommom.SING_TWO_LEVEL || taskField.f_diclevel == 2) && groupInfo.f_controltype != AutoUICommom.MULTI_TWO_LEVEL) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> domainsGroup = domainsToSelectGroupBeen(domains, taskField);
                // Mode 0 with an item listener gives single selection from grouped domains.
                SelectPopupWindow popupWindow = new SelectPopupWindow(getActivity(), 0, domainsGroup);
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                popupWindow.setItemListener(new SelectPopupWindow.OnSelectItemListener() {
                    @Override
                    public void onItemSelected(TaskField thisTaskField, SelectBean domain) {
                        EnumDomain domainTemp = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(domain.id));
                        taskField.setValue(domainTemp.f_code);
                        isChange = true;
                        checkAndRefreshMetainfo(taskField);
                        if (tabTaskAdapter != null) {
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

        } else if (groupInfo.f_controltype == AutoUICommom.MULTI_ONE_LEVEL ||
                groupInfo.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL || groupInfo.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> domainBeens = domainsToSelectBeen(domains, taskField);
                // Mode 1 with a confirm listener returns several selections at once.
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), taskField, 1, domainBeens);
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                popup.setConfirmListener(new ConfigSelectPopup.ConfigConfirmListener() {
                    @Override
                    public void onConfirm(TaskField taskField, List<SelectBean> domains) {
                        // Codes are joined with "&", e.g. codes 2 and 5 give "2&5". Confirming
                        // with nothing selected stores an empty string.
                        String fValue = "";
                        String fName = "";
                        if (CollectionUtil.isNotEmpty(domains)) {
                            for (SelectBean domain : domains) {
                                EnumDomain domainTemp = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(domain.id));
                                fValue += domainTemp.f_code + "&";
                                fName += domainTemp.f_name + "&";
                            }
                        }
                        if (fValue.endsWith("&")) {
                            fValue = fValue.substring(0, fValue.length() - 1);
                        }
                        if (fName.endsWith("&")) {
                            fName.substring(0, fName.length() - 1);
                        }
                        taskField.setValue(fValue);
                        isChange = true;
                        checkAndRefreshMetainfo(taskField);
                        if (tabTaskAdapter != null) {
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }

        } else if (groupInfo.f_controltype == AutoUICommom.MULTI_TWO_LEVEL) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> domainsGroup = domainsToSelectGroupBeen(domains, taskField);
                SelectPopupWindow popupWindow = new SelectPopupWindow(getActivity(), 1, domainsGroup);
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                popupWindow.setConfirmListener(new SelectPopupWindow.OnSelectConfirmListener() {
                    @Override
                    public void onConfirm(TaskField thisTaskField, List<SelectBean> domains) {
                        // Same joining as the flat multi-select, but the value goes into the field
                        // the popup passes back.
                        String fValue = "";
                        String fName = "";
                        if (CollectionUtil.isNotEmpty(domains)) {
                            for (SelectBean domain : domains) {
                                EnumDomain domainTemp = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(domain.id));
                                fValue += domainTemp.f_code + "&";
                                fName += domainTemp.f_name + "&";
                            }
                        }
                        if (fValue.endsWith("&")) {
                            fValue = fValue.substring(0, fValue.length() - 1);
                        }
                        if (fName.endsWith("&")) {
                            fName.substring(0, fName.length() - 1);
                        }
                        thisTaskField.setValue(fValue);
                        isChange = true;
                        checkAndRefreshMetainfo(thisTaskField);
                        if (tabTaskAdapter != null) {
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

        } else if (groupInfo.f_controltype == AutoUICommom.TIME_TYPE || groupInfo.f_controltype == AutoUICommom.DATE_TYPE) {
            // The latest pickable date is now; time is shown only for TIME_TYPE. The picked text
            // is stored as formatted by the shared date format. Cancelling leaves the value
            // unchanged.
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
                public void onOk(String text) {
                    taskField.setValue(text);
                    isChange = true;
                    checkAndRefreshMetainfo(taskField);
                    if (tabTaskAdapter != null) {
                        tabTaskAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onRadioClick(TaskField task, RadioBean radioBean) {
        if (!String.valueOf(task.getValue()).equals(radioBean.name)) {
            isChange = true;
        }
        task.setValue(radioBean.name);
        checkAndRefreshMetainfo(task);
    }


    @Override
    public void onSignClick(TaskField taskField) {
        currentSignField = taskField;
        Intent intent = new Intent(getActivity(), Sign2Activity.class);
        intent.putExtra("f_fieldName", taskField.f_fieldname);
        startActivity(intent);
    }

    @Override
    public void onCheckMetainfo(TaskField taskField) {
        if (outworkeditRecycler.isComputingLayout()) {
            return;
        }
        save(null);
        checkAndRefreshMetainfo(taskField);
    }


    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media2 : audioMedias) {
                media2.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 不包含语音的是否有了修改
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (tabTaskAdapter != null) {
            HashMap<String, String> changes = tabTaskAdapter.contents;
            for (String fieldName : changes.keySet()) {
                for (TaskField field : tabInfo.fields) {
                    if (field.f_fieldname.equals(fieldName)) {
                        if (changes.get(fieldName).equals(field.getValue() == null ? field.getValue() : field.getValue().toString())) {
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否有改变
     */
    @Override
    public boolean checkChange() {
        if (isChange) {
            return isChange;
        } else {
            if (tabTaskAdapter != null) {
                HashMap<String, String> changes = tabTaskAdapter.contents;

                for (String fieldName : changes.keySet()) {
                    for (TaskField field : tabInfo.fields) {
                        if (field.f_fieldname.equals(fieldName)) {
                            // The text is compared with the value the field had when the tab was
                            // loaded, since a row that loses focus has already copied its text into
                            // the field. A null value is compared as null; other values are
                            // compared by their text form, so 3 and "3" count as equal.
                            Object orginValue = orginValues.get(field);
                            if (changes.get(fieldName).equals(orginValue == null ? null : orginValue.toString())) {
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
            return isChange;
        }
    }

    @Override
    public boolean save(Gallery gallery) {
        if (tabTaskAdapter != null) {
            HashMap<String, String> changes = tabTaskAdapter.contents;
            for (String fieldName : changes.keySet()) {
                for (TaskField field : tabInfo.fields) {
                    if (field.f_fieldname.equals(fieldName)) {
                        if (field.isTextInDb()) {
                            field.setValue(changes.get(fieldName));
                        } else if (field.isDecimal()) {
                            double d = StringUtil.getDouble(changes.get(fieldName), 0);
                            field.setValue(d);
                        } else if (field.isInt()) {
                            int in = StringUtil.getInt(changes.get(fieldName), 0);
                            field.setValue(in);
                        } else {
                            field.setValue(changes.get(fieldName));
                        }
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Empty names and a missing tab are ignored, and unknown names change nothing. The rebuild
     * through initDatas(tabInfo) also resets the originals and isChange, so the new value becomes
     * the baseline.
     */
    public void setFieldValueAndRefresh(String fieldName, Object code) {
        if (TextUtils.isEmpty(fieldName) || tabInfo == null) {
            return;
        }
        for (TaskField field : tabInfo.fields) {
            if (field.f_fieldname.equals(fieldName)) {
                field.setValue(code);
                initDatas(tabInfo);
                return;
            }
        }

    }

    /**
     * Replaces the tab, clears the change flag and recaptures every field's value as its original.
     * Unlike the constructor, it does not run the linkage rules before capturing.
     */
    public void initDatas(TabTaskInfo tabInfo) {
        isChange = false;
        this.tabInfo = tabInfo;
        orginValues.clear();
        for (TaskField field : tabInfo.fields) {
            orginValues.put(field, field.getValue());
        }
        initDatas();
    }

    /**
     * Returns the tab whose fields hold the values written by save and the choice handlers.
     */
    public TabTaskInfo getTabInfo() {
        return tabInfo;
    }


    /**
     * The null check makes calls after the first one do nothing.
     */
    public void unRegister() {
        if (signResultReciver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(signResultReciver);
            signResultReciver = null;
        }
    }

    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String sign = intent.getStringExtra("sign");

                String fieldName = intent.getStringExtra("f_fieldName");
                if (!TextUtils.isEmpty(fieldName) && currentSignField != null && fieldName.equals(currentSignField.f_fieldname)) {
                    currentSignField.setValue(sign);
                    isChange = true;
                    if (tabTaskAdapter != null) {
                        tabTaskAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * Sorts by ascending f_fieldorder; Collections.sort is stable, so rows with equal order keep
     * the order of tabInfo.fields.
     */
    private void sortTabTaskFiles(List<TabTaskField> list) {
        if (CollectionUtil.isNotEmpty(list)) {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByFieldOrder((TabTaskField) lhs, (TabTaskField) rhs);
                }

                public int compareByFieldOrder(TabTaskField lhs, TabTaskField rhs) {
                    return lhs.groupInfo.f_fieldorder - rhs.groupInfo.f_fieldorder;
                }
            });
        }
    }
}
