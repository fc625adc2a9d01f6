/*
 * Shows and edits the basic-information fields of a ConfigTaskTuban: plain fields go to a
 * RecyclerView adapter, radio fields to GwRadioGroup rows, and dictionary chooser fields to
 * GwChoseGroup rows with pop-up pickers, all built from the same TaskField list. Field metadata
 * carries triggers whose conditions on one field's value change the visibility, editability and
 * value of other fields, found by name. Every edit path first calls save to copy the adapter's
 * typed text into the fields, then applies triggers, then rebuilds all rows with initData, which
 * clears the adapter's text map. orginValues holds the values that an unmet trigger puts back, and
 * isChange marks edits made outside the text adapter for checkChange.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTaskJbxxAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.MetaInfoBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.MetaInfoBean.TriggersBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.MetaInfoBean.TriggersBean.EffectsBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.util.ConfigCompareUtil;
import com.garralin.cloudquery_cqhxjs.popup.ConfigSelectPopup;
import com.garralin.cloudquery_cqhxjs.popup.SelectPopupWindow;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.widget.config.GwChoseGroup;
import com.garralin.cloudquery_cqhxjs.widget.config.GwRadioGroup;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the adapter for metainfo checks on text fields, to radio groups for clicks and to
 * chooser rows for taps that open pickers; the radio and picker paths and the adapter path all end
 * in checkAndRefreshMetainfo.
 */
public class ConfigTaskAutoJbxxFragment
        extends BaseJbxxFragment
        implements
        ConfigTaskJbxxAdapter.onMetainfoListener,RadioAdapter.OnRadioClickListener, GwChoseGroup.OnChoseListener{

    private RecyclerView configTaskRecycler;
    /**
     * Created in initView. Its public contents map holds typed text keyed by field name; save
     * copies that text into the fields and initData clears it.
     */
    private ConfigTaskJbxxAdapter jbxxAdapter;
    /**
     * Set from outside and may stay null; it receives the soft keyboard state computed in the
     * layout listener.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private StringBuffer strErr = new StringBuffer();
    private View rootView;
    private LinearLayout autoUiRoot;
    /**
     * Rebuilt by initData, with one radio group for each visible base radio field that has
     * dictionary entries.
     */
    private Map<TaskField,GwRadioGroup> radioViews = new HashMap<>();
    /**
     * Rebuilt by initData. The picker callbacks look up the row here to show the chosen text, so a
     * chooser must have been built by the latest initData.
     */
    private Map<TaskField,GwChoseGroup> choseViews = new HashMap<>();
    /**
     * Each field's value as captured in the constructor or in initDatas; checkAndRefreshMetainfo
     * puts these back into effect targets whose trigger condition is unmet.
     */
    private Map<TaskField,Object> orginValues = new HashMap<>();
    /**
     * Every row view added under autoUiRoot, kept so that the next initData removes exactly these
     * and leaves the layout's own children in place.
     */
    private List<View> autoViews = new ArrayList<>();
    private ContentScrollView scroll_view;
    /**
     * Used only inside initData, as the per-field flag for whether a text field is listed.
     */
    private boolean isAdd = true;
    /**
     * Set by radio and chooser edits, which never reach the adapter's text map; nothing shown here
     * resets it.
     */
    private boolean isChange;

    private ConfigTaskTuban tuban;
    private ScrollLayout scrollLayout;
    private ConfigTaskInfo taskInfo;
    /**
     * Value of f_ismycreate, read in the constructor and passed to the adapter in initView. It
     * stays 0 when the no-argument constructor is used.
     */
    private int isMyCreate;
    /**
     * Stays -1 until initData finds f_tbdatatype as the string "0" or "1"; types 0 and 1 each hide
     * a different set of text fields.
     */
    private int tbdatatype=-1;
    /**
     * Public no-argument constructor, as Android needs to re-create a fragment. With it,
     * scrollLayout, taskInfo and tuban stay null.
     */
    public ConfigTaskAutoJbxxFragment(){

    }
    /**
     * ValidFragment is suppressed because this fragment takes its arguments through a constructor.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoJbxxFragment(ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tban){
        this.scrollLayout = scrollLayout;
        this.taskInfo = taskInfo;
        this.tuban = tban;

        // Triggers are applied before any view exists, so each field's initial visibility,
        // editability and preset values come from its own current value. Every field is checked,
        // including those after f_ismycreate. Each field's value is kept before its own triggers
        // run, for an unmet condition to give it back.
        for(TaskField field:tban.getTaskFields()) {
            orginValues.put(field, field.getValue());
            checkMetainfo(field);

            // The value is cast to Integer and unboxed, so this field must hold a non-null
            // Integer.
            if(field.f_fieldname.equals("f_ismycreate")){
                isMyCreate = (Integer)field.getValue();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container. initView, initData and initClick then run
        // in that order, because initData needs the adapter and autoUiRoot that initView sets up.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_auto_jbxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    private void initClick() {

    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public boolean checkChange(){

        // Radio and chooser changes are tracked through isChange, because they never pass through the
        // adapter's text map. Text fields are detected by comparing the typed text with the string
        // form of the stored value.
        if(isChange){
            return true;
        }
        if (jbxxAdapter != null) {

            HashMap<String, String> contents = jbxxAdapter.contents;
            for(String key : contents.keySet()) {
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        // A null stored value never equals the typed text, so any entry for it
                        // counts as a change. A stored 12.0 against typed "12" also counts, since
                        // only the exact string form matches.
                        if (!contents.get(key).equals(field.getValue()==null?field.getValue():field.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Copies every entry of the adapter's text map into the field of the same name, parsing by
     * f_fieldtype. double and decimal go through StringUtil.getDouble with default 0.0, int and
     * int4 through StringUtil.getInt with default 0, and every other type is stored as the raw
     * string. Callers run this before setting other values and before initData, which clears the
     * text map.
     */
    @Override
    public void save(final TaskPrj originTaskPrj) {
        if (jbxxAdapter != null) {

            HashMap<String, String> contents = jbxxAdapter.contents;
            for(String key : contents.keySet()) {
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        switch (field.f_fieldtype) {
                            case "double":
                            case "decimal":
                                field.setValue(StringUtil.getDouble(contents.get(key),0.0));
                                break;
                            case "int":
                            case "int4":
                                field.setValue(StringUtil.getInt(contents.get(key),0));
                                break;
                            case "varchar":
                            case "text":
                                field.setValue(contents.get(key));
                                break;
                            default:
                                field.setValue(contents.get(key));
                                break;
                        }

                        // Stops at the first field with this name, so only one field per name
                        // receives the text.
                        break;
                    }
                }
            }
        }
    }
    @Override
    public void setOriginPrj(TaskPrj originTaskPrj) {

    }

    /**
     * Turns dictionary entries into picker items, using the f_id text as the id and marking the
     * selected ones by code. It returns null when CollectionUtil finds no domains.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField field) {
        if (CollectionUtil.isNotEmpty(domains)) {
            List<SelectBean> selectBeen = new ArrayList<>();
            // String.valueOf turns a null value into the text "null", which matches no code unless
            // a code is literally that.
            String value = String.valueOf(field.getValue());
            String[] datas = null;
            // Only a value containing '&' is split, so for "02&05" the entries with code 02 or 05
            // are selected. Without '&', the whole string must equal a code, so "02" selects only
            // code 02.
            if (value.contains("&")) {
                datas = value.split("&");
            }

            for (EnumDomain domain : domains) {

                if (datas != null) {
                    boolean isExit = false;
                    for (String data : datas) {
                        if (data.equals(domain.f_code)) {
                            isExit = true;
                            break;
                        }
                    }
                    selectBeen.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, isExit));
                    continue;

                }
                selectBeen.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, String.valueOf(field.getValue()).equals(domain.f_code)));
            }
            return selectBeen;
        }
        return null;
    }

    /**
     * Builds a two-level picker list. Entries with f_pid -1 become groups, and entries whose f_pid
     * equals a group's f_id become its children, in dictionary order; deeper levels are not
     * attached. It returns null when there are no domains.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> domains, TaskField field) {
        if (CollectionUtil.isNotEmpty(domains)) {
            List<SelectGroupBean> groupBeen = new ArrayList<>();
            for (EnumDomain domain : domains) {
                if (domain.f_pid == -1) {
                    groupBeen.add(new SelectGroupBean(String.valueOf(domain.f_id), domain.f_name));
                }
            }
            if (CollectionUtil.isNotEmpty(groupBeen)) {
                for (SelectGroupBean groupBean : groupBeen) {
                    for (EnumDomain domain : domains) {
                        // groupBean.id holds the f_id text set above, so parsing it back gives the
                        // group's id for the parent match.
                        if (domain.f_pid == Integer.valueOf(groupBean.id)) {
                            List<SelectBean> selectBeen = groupBean.getSelectBeen();
                            if (selectBeen == null) {
                                selectBeen = new ArrayList<>();
                                groupBean.setSelectBeen(selectBeen);
                            }
                            // Selection here matches each '&'-separated code of the stored value
                            // exactly. For a value of "10&12", a child with code "1" is not selected.
                            selectBeen.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, Arrays.asList(String.valueOf(field.getValue()).split("&")).contains(domain.f_code)));
                        }
                    }
                }
            }
            return groupBeen;
        }
        return null;
    }


    private void initView() {
        scroll_view = (ContentScrollView) rootView.findViewById(R.id.scroll_view);
        autoUiRoot = (LinearLayout) rootView.findViewById(R.id.auto_ui);
        configTaskRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_recycler);
        configTaskRecycler
                .setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false));
        // Draws list dividers in divider_color, 1 dp thick after conversion to pixels.
        configTaskRecycler.addItemDecoration(new ItemDecorationPowerful(
                1, rootView.getResources()
                .getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1.0F)));
        // isMyCreate is already set, because the constructor runs before onCreateView.
        jbxxAdapter = new ConfigTaskJbxxAdapter(isMyCreate);
        jbxxAdapter.setOnMetainfoListener(this);
        configTaskRecycler.setAdapter(jbxxAdapter);
        // Fires on every layout pass of the window, so the keyboard state is reported again and
        // again, not only when it changes.
        configTaskRecycler.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener outlives its fragment once that is removed (it stays on the
                        // window): there is no activity to measure then.
                        if (null == getActivity()) return;
                        Rect r = new Rect();
                        // r will be populated with the coordinates of your
                        // view that area still visible.
                        getActivity().getWindow()
                                .getDecorView()
                                .getWindowVisibleDisplayFrame(r);
                        // Height of the whole root view, including the area the keyboard covers.
                        int screenHeight = getActivity().getWindow()
                                .getDecorView().getRootView().getHeight();

                        // r.bottom is the position above soft keypad or
                        // device button.
                        // if keypad is shown, the r.bottom is smaller than
                        // that before.
                        int keypadHeight = screenHeight - r.bottom;
                        boolean isShown = false;

                        // The keyboard counts as shown when it covers more than a third of the
                        // screen. With a 1920 px screen and r.bottom at 1100, keypadHeight is 820,
                        // which is above 640.
                        if (keypadHeight > screenHeight / 3) {

                            isShown = true;
                        }
                        if (onKeyBoardLister != null) {

                            // Reported on each pass, with false whenever the gap is a third of the
                            // screen or less.
                            onKeyBoardLister.showBaord(isShown);
                        }
                    }
                });
    }

    /**
     * Called by the adapter when a text field's triggers need checking.
     */
    @Override
    public void onCheckMetainfo(TaskField field) {
        // The rebuild in checkAndRefreshMetainfo changes the adapter's data, which RecyclerView
        // does not allow during layout, so the check is dropped while a layout is being computed.
        // save runs first so the field holds the typed text that the trigger conditions compare.
        if(!configTaskRecycler.isComputingLayout()) {
            save(null);
            checkAndRefreshMetainfo(field);
        }
    }



    /**
     * Rebuilds the whole form from the field list: text fields go into the adapter, then radio
     * rows and then chooser rows are appended under autoUiRoot. Only fields with f_isbase 1 and
     * isVisible set are shown, so triggers that hide a field take effect here.
     */
    private void initData() {
        List<TaskField> datas = new ArrayList<>();
        List<TaskField> datas1 = new ArrayList<>();
        List<TaskField> datas2 = new ArrayList<>();
        List<TaskField> taskFields = null;
        if (tuban != null) {
            taskFields = tuban.getTaskFields();
        }

        if (taskFields != null) {
            for (TaskField field : taskFields) {
                if (1 != field.f_isbase) {
                    continue;
                }
                // tbdatatype is not reset before this loop, so the previous type stays when
                // f_tbdatatype is absent or is neither "0" nor "1" as a string. An Integer value
                // does not match these string checks.
                if(field.f_fieldname.equals("f_tbdatatype")){
                    if ("0".equals(field.getValue())) {
                        tbdatatype=0;
                        break;
                    } else if ("1".equals(field.getValue())) {
                        tbdatatype=1;
                        break;
                    }
                }
            }
            for (TaskField field : taskFields) {
                if (1 != field.f_isbase) {
                    continue;
                }
                // Each visible base field goes to one list by display type: radio rows, the four
                // dictionary chooser types, or the text adapter.
                if(field.f_displaytype == AutoUICommom.RADIO_TYPE) {

                    if (field.isVisible) {
                        datas1.add(field);
                    }
                }else if(field.f_displaytype == AutoUICommom.MULTI_ONE_LEVEL
                        ||field.f_displaytype == AutoUICommom.SING_ONE_LEVEL
                        ||field.f_displaytype == AutoUICommom.SING_TWO_LEVEL
                        ||field.f_displaytype == AutoUICommom.MULTI_TWO_LEVEL)  {

                    if (field.isVisible) {
                        datas2.add(field);
                    }
                }else{

                    if (field.isVisible) {
                        isAdd = true;
                        // Type 0 leaves out four named text fields and type 1 leaves out two
                        // others; with type -1 every visible text field is listed.
                        if(tbdatatype == 0){
                            if(field.f_fieldname.equals("f_kqxbh")
                                    ||field.f_fieldname.equals("f_dbxzqdm")
                                    ||field.f_fieldname.equals("f_dbxzqmc")
                                    ||field.f_fieldname.equals("f_syxzsjnf")){
                                isAdd = false;
                            }
                        }else if(tbdatatype == 1) {
                            if (field.f_fieldname.equals("f_zymj")
                                    ||field.f_fieldname.equals("f_zldjdm")) {
                                isAdd = false;
                            }
                        }
                        if(isAdd) {
                            datas.add(field);
                        }
                    }
                }
            }
        }
        // The text map is cleared because rows are rebound from the field values, so any typed
        // text not yet saved is lost; this is why every caller runs save first.
        if (jbxxAdapter != null) {
            jbxxAdapter.contents.clear();
            jbxxAdapter.setDatas(datas);
        }

        // Only the views this method added are removed, and both maps are emptied before the rows
        // are built again.
        for (View autoView : autoViews) {
            autoUiRoot.removeView(autoView);
        }
        autoViews.clear();
        radioViews.clear();
        choseViews.clear();
        if (datas1.size() != 0) {
            for (TaskField field : datas1) {
                // f_dicno must parse as an integer. A radio field with no dictionary number, or
                // with no entries, gets no row.
                if (!TextUtils.isEmpty(field.f_dicno)) {
                    List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(field.f_dicno));
                    if (CollectionUtil.isNotEmpty(domains)) {
                        // Choices are keyed by the entry's f_id text and show f_name.
                        Map<String, String> datasRadio = new HashMap<>();

                        for (EnumDomain domain : domains) {

                            datasRadio.put(String.valueOf(domain.f_id), domain.f_name);
                        }
                        GwRadioGroup gwRadiogroup = new GwRadioGroup(getActivity(), field, datasRadio);
                        final View view = gwRadiogroup.getView();
                        radioViews.put(field,gwRadiogroup);
                        gwRadiogroup.setOnRadioClickListener(this);
                        autoUiRoot.addView(view);
                        autoViews.add(view);
                    }
                }
            }
        }

        if (datas2.size() != 0) {
            for (TaskField field : datas2) {
                // Chooser rows are built even without f_dicno; the missing number is reported with
                // a toast only when the row is tapped.
                GwChoseGroup gwChose = new GwChoseGroup(getActivity(), field);
                final View view = gwChose.getView();
                choseViews.put(field,gwChose);
                gwChose.setOnChoseListener(this);
                autoUiRoot.addView(view);
                autoViews.add(view);
            }
        }

    }
    /**
     * Sets f_xzqdm to the given code and rebuilds the form, saving typed text first so the rebuild
     * keeps it. The field's triggers are not run and isChange is not set.
     */
    public void refreashXzqdm(String xzqdm){
        save(null);
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                field.setValue(xzqdm);
                break;
            }
        }
        initData();
    }
    /**
     * Same steps as refreashXzqdm, applied to f_xzqmc.
     */
    public void refreashXzqmc(String xzqmc){
        save(null);
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqmc")) {
                field.setValue(xzqmc);
                break;
            }
        }
        initData();
    }

    /**
     * Same steps applied to f_tbmj, with a numeric value.
     */
    public void refreashTbmj(double tbmj){
        save(null);
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_tbmj")) {
                field.setValue(tbmj);
                break;
            }
        }
        initData();
    }

    /**
     * Same steps applied to f_zlwz.
     */
    public void refreashZlwz(String zlwz){
        save(null);
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_zlwz")) {
                field.setValue(zlwz);
                break;
            }
        }
        initData();
    }

    /**
     * Switches to another field list. The current values become the new originals for trigger
     * restores, and the form is rebuilt. Unlike the constructor, this does not apply triggers, and
     * isChange keeps its state.
     */
    public void initDatas(ConfigTaskTuban configTaskTuban) {
        this.tuban = configTaskTuban;
        orginValues.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            orginValues.put(field, field.getValue());
        }
        initData();
    }

    /**
     * Stores the clicked option's name as the field value, not a dictionary code. isChange is set
     * only when that name differs from the string form of the old value. Typed text is saved
     * before the value changes, and the triggers then rebuild the form.
     */
    @Override
    public void onClick(TaskField radioField, RadioBean child, int position) {

        if(!String.valueOf(radioField.getValue()).equals(child.name)){
            isChange = true;
        }
        save(null);
        radioField.setValue(child.name);
        checkAndRefreshMetainfo(radioField);
    }



    @Override
    public void onChoseClick(final TaskField choseField) {
        // Each of the four chooser types needs f_dicno to load its dictionary; without one, a
        // toast is shown and nothing opens.
        if (choseField.f_displaytype == AutoUICommom.SING_ONE_LEVEL) {
            if (TextUtils.isEmpty(choseField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(choseField.f_dicno));
                List<SelectBean> selectBeen = domainsToSelectBeen(domains, choseField);
                // Mode 0 is the single-choice popup, given items with the current code
                // pre-selected.
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), choseField, 0, selectBeen);
                popup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField field, SelectBean bean) {
                        // The picked item's id is mapped back to its dictionary entry, so that the
                        // code is stored and the name is shown.
                        EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                        save(null);
                        isChange = true;
                        field.setValue(enumDomainByFid.f_code);
                        // The row is found through the field this chooser was opened for. The form
                        // is rebuilt afterwards, which replaces this row.
                        choseViews.get(choseField).setValueText(bean.name);
                        checkAndRefreshMetainfo(field);
                    }
                });
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        } else if (choseField.f_displaytype == AutoUICommom.SING_TWO_LEVEL) {
            if (TextUtils.isEmpty(choseField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(choseField.f_dicno));
                List<SelectGroupBean> groupBeen = domainsToSelectGroupBeen(domains, choseField);
                // Two-level single choice built from the grouped dictionary; the selection handler
                // stores the child's code on the chooser field.
                SelectPopupWindow selectPopup = new SelectPopupWindow(getActivity(), 0, groupBeen);
                selectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

                selectPopup.setItemListener(new SelectPopupWindow.OnSelectItemListener() {
                    @Override
                    public void onItemSelected(TaskField field, SelectBean bean) {
                        EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                        save(null);
                        isChange = true;
                        choseField.setValue(enumDomainByFid.f_code);
                        choseViews.get(choseField).setValueText(bean.name);
                        checkAndRefreshMetainfo(choseField);
                    }
                });
            }
        } else if (choseField.f_displaytype == AutoUICommom.MULTI_ONE_LEVEL) {
            if (TextUtils.isEmpty(choseField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(choseField.f_dicno));
                List<SelectBean> selectBeen = domainsToSelectBeen(domains, choseField);
                // Mode 1 lets several items be picked and confirmed together.
                ConfigSelectPopup popup = new ConfigSelectPopup(getActivity(), choseField, 1, selectBeen);
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                popup.setConfirmListener(new ConfigSelectPopup.ConfigConfirmListener() {
                    @Override
                    public void onConfirm(TaskField field, List<SelectBean> beens) {
                        String value = null;
                        String text = null;
                        if (CollectionUtil.isNotEmpty(beens)) {
                            value = "";
                            text = "";
                            for (SelectBean bean : beens) {
                                // Each picked id is looked up again to get its code and name, in
                                // the order the popup returns them.
                                EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                                value += enumDomainByFid.f_code + "&";
                                text += enumDomainByFid.f_name + "&";
                            }
                        }
                        // The stored code string and the displayed text both lose their trailing
                        // '&'. For codes 01 and 03 named A and B, the value becomes "01&03"
                        // and the text "A&B". An empty confirmation stores null and shows null.
                        if (value != null && value.endsWith("&")) {
                            value = value.substring(0, value.length() - 1);
                        }
                        if (text != null && text.endsWith("&")) {
                            text = text.substring(0, text.length() - 1);
                        }
                        save(null);
                        isChange = true;
                        field.setValue(value);
                        choseViews.get(choseField).setValueText(text);
                        checkAndRefreshMetainfo(field);
                    }
                });
            }
        } else if (choseField.f_displaytype == AutoUICommom.MULTI_TWO_LEVEL) {
            if (TextUtils.isEmpty(choseField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            } else {
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(choseField.f_dicno));
                List<SelectGroupBean> groupBeen = domainsToSelectGroupBeen(domains, choseField);
                // Two-level multiple choice; confirmed items from any group are joined into one
                // code string.
                SelectPopupWindow selectPopup = new SelectPopupWindow(getActivity(), 1, groupBeen);
                selectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

                selectPopup.setConfirmListener(new SelectPopupWindow.OnSelectConfirmListener() {
                    @Override
                    public void onConfirm(TaskField field, List<SelectBean> beens) {
                        String value = null;
                        String text = null;
                        if (CollectionUtil.isNotEmpty(beens)) {
                            value = "";
                            text = "";
                            for (SelectBean bean : beens) {
                                EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                                value += enumDomainByFid.f_code + "&";
                                text += enumDomainByFid.f_name + "&";
                            }
                        }
                        // Same joining as the one-level multi-select: the stored value and the
                        // shown text both drop the trailing '&', and an empty confirmation gives
                        // null for both.
                        if (value != null && value.endsWith("&")) {
                            value = value.substring(0, value.length() - 1);
                        }
                        if (text != null && text.endsWith("&")) {
                            text = text.substring(0, text.length() - 1);
                        }
                        save(null);
                        isChange = true;
                        choseField.setValue(value);
                        choseViews.get(choseField).setValueText(text);
                        checkAndRefreshMetainfo(choseField);
                    }
                });
            }
        }
    }


    /**
     * Applies the triggers whose condition matches the field's current value, without touching any
     * view. A target is hidden when the effect's visibility is -1 and shown otherwise. It is made
     * editable for 1 and read-only for -1, while other values leave it unchanged, and it gets the
     * effect value when that is non-null. Unmet conditions change nothing here. Every field with
     * the target name is updated, since the loop does not stop at the first match.
     */
    public void checkMetainfo(TaskField field){
        if(field.getMetaInfo()!=null){
            List<TriggersBean> triggersBeen = field.getMetaInfo().getTriggers();
            if(CollectionUtil.isNotEmpty(triggersBeen)){
                for(TriggersBean beanI:triggersBeen){
                    MetaInfoBean.TriggersBean.ConditionBean conditionBean = beanI.getCondition();
                    if(ConfigCompareUtil.compare(field.getValue(),conditionBean)){
                        List<EffectsBean> effects = beanI.getEffects();
                        if(CollectionUtil.isNotEmpty(effects)){
                            for(EffectsBean effect:effects){
                                String fieldName = effect.getTargetFiled();
                                if(!TextUtils.isEmpty(fieldName)){
                                    for(TaskField field1:tuban.getTaskFields()){
                                        if(field1.f_fieldname.equals(fieldName)){
                                            field1.isVisible = effect.getVisiable()==-1?false:true;
                                            int editable = effect.getEditable();
                                            if(editable == 1){
                                                field1.f_isedit = 1;
                                            }else if(editable == -1){
                                                field1.f_isedit = 0;

                                            }
                                            String value = effect.getValue();
                                            if(value!=null){
                                                field1.setValue(value);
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
    //请务必加执行 save 先获取界面上的文本
    public void checkAndRefreshMetainfo(TaskField field){
        // Works like checkMetainfo for met conditions, but also handles unmet ones and rebuilds
        // the form after all triggers have run. Example: a trigger on value "1" with an effect
        // that shows field B makes B visible when the value is "1" and hides it for any other
        // value.
        if(field.getMetaInfo()!=null){
            List<TriggersBean> triggersBeen = field.getMetaInfo().getTriggers();
            if(CollectionUtil.isNotEmpty(triggersBeen)){
                for(TriggersBean beanI:triggersBeen){
                    MetaInfoBean.TriggersBean.ConditionBean conditionBean = beanI.getCondition();
                    if(ConfigCompareUtil.compare(field.getValue(),conditionBean)){
                        List<EffectsBean> effects = beanI.getEffects();
                        if(CollectionUtil.isNotEmpty(effects)){
                            for(EffectsBean effect:effects){
                                String fieldName = effect.getTargetFiled();
                                if(!TextUtils.isEmpty(fieldName)){
                                    for(TaskField field1:tuban.getTaskFields()){
                                        if(field1.f_fieldname.equals(fieldName)){
                                            field1.isVisible = effect.getVisiable()==-1?false:true;
                                            int editable = effect.getEditable();
                                            if(editable == 1){
                                                field1.f_isedit = 1;
                                            }else if(editable == -1){
                                                field1.f_isedit = 0;

                                            }
                                            String value = effect.getValue();
                                            if(value!=null){
                                                field1.setValue(value);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }else{
                        // For an unmet condition the visibility is inverted, and editability is
                        // left as it is.
                        List<EffectsBean> effects = beanI.getEffects();
                        if(CollectionUtil.isNotEmpty(effects)){
                            for(EffectsBean effect:effects){
                                String fieldName = effect.getTargetFiled();
                                if(!TextUtils.isEmpty(fieldName)){
                                    for(TaskField field1:tuban.getTaskFields()){
                                        if(field1.f_fieldname.equals(fieldName)){
                                            //是否可见
                                            field1.isVisible = effect.getVisiable()==-1?true:false;

                                            //改变值: on an unmet condition, a target that an
                                            // effect value may have set gets its original value back
                                            String value = effect.getValue();
                                            // The original is put back only when the effect
                                            // carries a value and the target has an entry in
                                            // orginValues; an effect without a value leaves the
                                            // target's value alone.
                                            if(value!=null && orginValues.containsKey(field1)){

                                                field1.setValue(orginValues.get(field1));
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                // Runs once after every trigger, and only when the field has triggers, so a field
                // without triggers causes no rebuild.
                initData();
            }
        }
    }



    /**
     * When the fragment is shown again, its scroll view is handed to the ScrollLayout. Nothing
     * happens if no scrollLayout was given.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && scrollLayout != null) {
            scrollLayout.setAssociatedScrollView(
                    scroll_view);
        }
    }



    private static final String F_ISMYCREATE = "f_ismycreate";
}
