/*
 * Edits one group of task fields taken from a ConfigTaskTuban: two fields picked from a dictionary
 * list in a bottom dialog, two free-text fields and five decimal fields. putOriginValues records
 * each recognised field's starting value in orginValues. initView binds each layout view to its
 * TaskField by field name in viewTaskFieldMap, and initData writes the current values into those
 * views. Dialog picks write a code straight onto the field, while checkChange and save copy typed
 * text back into the fields. checkChange then compares every field with its recorded value, so
 * that record must be taken before any edit and retaken through initDatas whenever another tuban
 * is loaded.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.widget.config.GwBottomChoseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigGdzldjSwdyxFragment extends BaseWithAudioFragment {
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * Set only by a dialog pick; once true, checkChange reports a change without comparing any
     * values.
     */
    private boolean isChange;
    private View rootView;
    private TextView tv_gdejdl, tv_ggfs, et_outfdzs, et_Chao1zs, et_Shannonzs, et_Simpsonzs;
    private EditText et_zzms, et_dttq, et_qw;
    private String tubanId;
    private TextView btn_tomedia;
    /**
     * These constants are compared with TaskField.f_fieldname to decide which view a field goes to
     * and how its value is typed.
     */
    public static final String F_ID = "f_id";
    public static final String F_GDEJDL = "f_gdejdl";
    public static final String F_ZZMS = "f_zzms";
    public static final String F_GGFS = "f_ggfs";
    public static final String F_DTTQ = "f_dttq";
    public static final String F_QW = "f_qw";
    public static final String F_OUTFDZS = "f_outfdzs";
    public static final String F_CHAO1ZS = "f_chao1zs";
    public static final String F_SHANNONZS = "f_shannonzs";
    public static final String F_SIMPSONZS = "f_simpsonzs";
    public static final String F_ISMYCREATE = "f_ismycreate";
    private ConfigGdzldjTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Maps each bound view to the field it edits; initView rebuilds it. Only fields present in the
     * tuban get an entry, so a view with no matching field is left unbound.
     */
    private Map<View, TaskField> viewTaskFieldMap = new HashMap<>();
    /**
     * Starting value per field, keyed by the TaskField object itself. Decimal values are stored as
     * Double, or as null when empty, "0", "0.0" or unparseable. Fields whose name matches no type
     * are not stored, so they are never shown or compared.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    private StringBuffer strErr = new StringBuffer();

    public ConfigGdzldjSwdyxFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdzldjSwdyxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        this.tuban = tuban;
        this.taskInfo = taskInfo;
        putOriginValues(tuban);
    }


    /**
     * Returns null when domains is null or empty. A value holding "&" is split into codes, and
     * each domain whose f_code is among them is marked selected. Otherwise the whole value is
     * compared with each f_code. Example: value "2&5" marks the domains coded "2" and "5".
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField taskField) {
        List<SelectBean> selectBeanList = null;
        if (CollectionUtil.isNotEmpty(domains)) {
            selectBeanList = new ArrayList<>();
            boolean hasSel;
            // String.valueOf turns a null value into the text "null", so an unset field matches
            // only a domain whose code is that text.
            String fValue = String.valueOf(taskField.getValue());
            String[] arrs = null;
            if (fValue.contains("&")) {
                arrs = fValue.split("&");
            }
            for (EnumDomain domain : domains) {
                if (arrs != null) {
                    hasSel = false;
                    for (String code : arrs) {
                        if (code.equals(domain.f_code)) {
                            hasSel = true;
                            break;
                        }
                    }

                    // The SelectBean id is the domain's f_id as text; choose turns it back into a
                    // domain with getEnumDomainByFid.
                    selectBeanList.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, hasSel));

                } else {
                    selectBeanList.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name,
                            String.valueOf(taskField.getValue()).equals(domain.f_code)));
                }
            }
        }
        return selectBeanList;
    }

    /**
     * 获取字典值或枚举值
     */
    private String getShowText(TaskField field, String value) {
        // A null field yields null, while any other input yields a string, possibly empty.
        if (field == null) {
            return null;
        }
        String showText = "";
        // Multi-code values are turned into names one code at a time and joined with "&". Codes
        // with no matching domain are dropped. Example: "3&7" with both codes found gives
        // "name3&name7".
        if (value != null && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value)) {
            if (value.contains("&")) {
                String[] splits = value.split("&");
                for (String code : splits) {
                    // Without a dictionary number, a multi-code value produces "", while a single
                    // value is shown as given.
                    if (!TextUtils.isEmpty(field.f_dicno)) {
                        // Integer.valueOf throws on a non-numeric f_dicno; the two dialog fields
                        // receive numeric ones in putOriginValues.
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), code);
                        if (enumDomain != null) {
                            showText += enumDomain.f_name + "&";
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(field.f_dicno)) {

                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), value);
                    if (enumDomain != null) {
                        showText = enumDomain.f_name;
                    }
                } else {
                    showText = value;
                }
            }
        }

        // Removes the separator left after the last name in the multi-code branch.
        if (showText.endsWith("&")) {
            showText = showText.substring(0, showText.length() - 1);
        }

        return showText;
    }

    /**
     * Matches by f_fieldname rather than by object; initDatas rebinds the views to the new fields
     * first. Returns null if no name matches.
     */
    private View getViewByField(TaskField field) {
        if (viewTaskFieldMap.size() == 0) {
            return null;
        }
        if (field == null) {
            return null;
        }
        for (View v : viewTaskFieldMap.keySet()) {
            // The argument's f_fieldname must be non-null here, since equals is called on it.
            if (field.f_fieldname.equals(viewTaskFieldMap.get(v).f_fieldname)) {
                return v;
            }
        }
        return null;
    }


    /**
     * Only the two dialog fields and the media button get listeners. Typed fields are read later
     * by checkChange and save.
     */
    private void initClick() {
        tv_gdejdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_gdejdl);
            }
        });
        tv_ggfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_ggfs);
            }
        });
        btn_tomedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping the media button does nothing.
                if (onTakeMediaClickListner != null) {
                    onTakeMediaClickListner.toTakeMedia();
                }
            }
        });
    }


    /**
     * Walks the recorded fields rather than the view map, so each recorded field is expected to
     * have a bound view. Shows the field's current value, not the recorded one.
     */
    private void initData() {
        Iterator<TaskField> keyIterator = orginValues.keySet().iterator();
        while (keyIterator.hasNext()) {
            TaskField f = keyIterator.next();
            View v = getViewByField(f);
            if (isTextType(f.f_fieldname)) {
                ((TextView) v).setText(f.getValue() == null ? null : String.valueOf(f.getValue()));
            } else if (isEnumType(f.f_fieldname)) {
                String code = f.getValue() == null ? "" : String.valueOf(f.getValue());
                // Stored codes are shown as dictionary names; the code itself stays on the field.
                String showTx = getShowText(f, code);
                ((TextView) v).setText(TextUtils.isEmpty(showTx) ? "" : showTx);
            } else if (isIntType(f.f_fieldname)) {
                String strInt = f.getValue() == null ? null : String.valueOf(f.getValue());
                if (TextUtils.isEmpty(strInt)) {
                    ((TextView) v).setText("");
                } else {
                    try {
                        Integer intS = Integer.valueOf(strInt);
                        if (intS == 0) {
                            ((TextView) v).setText("");
                        } else {
                            ((TextView) v).setText(intS + "");
                        }
                    } catch (Exception e) {
                        ((TextView) v).setText("");
                    }
                }
            } else if (isDecimalType(f.f_fieldname)) {
                List<InputFilter> filters = new ArrayList<>();
                // getInt is given -1 as its default; only a result of 0 or more adds a
                // DecimalDigitsInputFilter.
                int decimi = StringUtil.getInt(f.f_precision, -1);
                if (decimi >= 0) {
                    filters.add(new DecimalDigitsInputFilter(decimi));
                }
                // An f_length of 0 adds no length limit.
                if (f.f_length != 0) {
                    filters.add(new InputFilter.LengthFilter((int) f.f_length));
                }
                // setFilters replaces the view's existing filters, so it is called only when there
                // is at least one filter to apply.
                if (CollectionUtil.isNotEmpty(filters)) {
                    InputFilter[] ifilters = filters.toArray(new InputFilter[0]);
                    ((TextView) v).setFilters(ifilters);
                }
                String strDecimal = f.getValue() == null ? null : String.valueOf(f.getValue());
                // A stored zero is shown blank. Example: "0.00" is not one of the listed literals,
                // so it parses to 0.0 and is shown as "0.0", while "12.50" is shown as "12.5".
                if (TextUtils.isEmpty(strDecimal) || "0".equals(strDecimal) || "0.0".equals(strDecimal)) {
                    ((TextView) v).setText("");
                } else {
                    try {
                        Double doubleS = Double.valueOf(strDecimal);
                        ((TextView) v).setText(doubleS + "");
                    } catch (Exception e) {
                        ((TextView) v).setText("");
                    }
                }
            }

        }
    }

    private void initView() {
        tv_gdejdl = (TextView) rootView.findViewById(R.id.tv_gdejdl);
        et_zzms = (EditText) rootView.findViewById(R.id.et_zzms);
        tv_ggfs = (TextView) rootView.findViewById(R.id.tv_ggfs);
        et_dttq = (EditText) rootView.findViewById(R.id.et_dttq);
        et_qw = (EditText) rootView.findViewById(R.id.et_qw);
        et_outfdzs = (TextView) rootView.findViewById(R.id.et_outfdzs);
        et_Chao1zs = (TextView) rootView.findViewById(R.id.et_Chao1zs);
        et_Shannonzs = (TextView) rootView.findViewById(R.id.et_Shannonzs);
        et_Simpsonzs = (TextView) rootView.findViewById(R.id.et_Simpsonzs);
        btn_tomedia = (TextView) rootView.findViewById(R.id.tv_tomedia);
        // Clearing first keeps views from being left bound to fields of an earlier tuban. Each
        // view is then bound to the recorded field of the same name.
        viewTaskFieldMap.clear();
        for (TaskField f : orginValues.keySet()) {
            if (f != null) {
                if (F_GDEJDL.equals(f.f_fieldname)) {
                    viewTaskFieldMap.put(tv_gdejdl, f);
                } else if (F_ZZMS.equals(f.f_fieldname)) {
                    viewTaskFieldMap.put(et_zzms, f);
                } else if (F_GGFS.equals(f.f_fieldname)) {
                    viewTaskFieldMap.put(tv_ggfs, f);
                } else if (F_DTTQ.equals(f.f_fieldname)) {
                    viewTaskFieldMap.put(et_dttq, f);
                } else if (F_QW.equals(f.f_fieldname)) {
                    viewTaskFieldMap.put(et_qw, f);
                } else if (F_OUTFDZS.equals(f.f_fieldname)) {
                    viewTaskFieldMap.put(et_outfdzs, f);
                } else if (F_CHAO1ZS.equals(f.f_fieldname)) {
                    viewTaskFieldMap.put(et_Chao1zs, f);
                } else if (F_SHANNONZS.equals(f.f_fieldname)) {
                    viewTaskFieldMap.put(et_Shannonzs, f);
                } else if (F_SIMPSONZS.equals(f.f_fieldname)) {
                    viewTaskFieldMap.put(et_Simpsonzs, f);
                }
            }
        }

    }

    /**
     * Fields typed as decimal numbers: shown with input filters and read back through getDouble.
     */
    private boolean isDecimalType(String fieldName) {
        boolean isT = false;
        if (fieldName != null) {
            switch (fieldName) {
                case F_QW:
                case F_OUTFDZS:
                case F_CHAO1ZS:
                case F_SHANNONZS:
                case F_SIMPSONZS:
                    isT = true;
                    break;
            }
        }
        return isT;
    }

    /**
     * Fields picked from a dictionary list through the bottom dialog, stored as codes and shown as
     * names.
     */
    private boolean isEnumType(String fieldName) {
        boolean isT = false;
        if (fieldName != null) {
            switch (fieldName) {
                case F_GDEJDL:
                case F_GGFS:
                    isT = true;
                    break;
            }
        }
        return isT;
    }

    private boolean isIntType(String fieldName) {
        boolean isT = false;
        return isT;
    }

    /**
     * Fields copied between the field value and the view text as they are.
     */
    private boolean isTextType(String fieldName) {
        boolean isT = false;
        if (fieldName != null) {
            switch (fieldName) {
                case F_ZZMS:
                case F_DTTQ:
                    isT = true;
                    break;
            }
        }
        return isT;
    }

    private void onChooseTextClicked(final TextView tv) {
        // Views whose field is missing from the tuban have no entry, so a tap on them is ignored.
        final TaskField taskField = viewTaskFieldMap.get(tv);
        if (taskField == null) {
            return;
        }
        List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno), 0);
        List<SelectBean> beanList = domainsToSelectBeen(domains, taskField);
        // The dialog is given the field so that it can pass it back to onChose.
        GwBottomChoseDialog<SelectBean> bottomChoseDialog = new GwBottomChoseDialog<>(getActivity(), taskField);
        bottomChoseDialog.show();
        bottomChoseDialog.setTitle("请选择");
        bottomChoseDialog.setDatas(beanList);
        bottomChoseDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener() {
            @Override
            public void onChose(TaskField f, Object data) {
                choose(f, (SelectBean) data);
            }

            // Stores the chosen domain's code, not its name, on the field captured from the click,
            // and shows the name. isChange is set so checkChange reports the pick even if the same
            // code is chosen again.
            public void choose(TaskField f, SelectBean data) {
                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(data.id));
                taskField.setValue(enumDomain.f_code);
                isChange = true;
                tv.setText(data.name);
            }
        });

    }

    private void putOriginValues(ConfigTaskTuban tuban) {
        // Clearing first makes a reload through initDatas record the new tuban's fields only.
        orginValues.clear();
        if (tuban != null && CollectionUtil.isNotEmpty(tuban.getTaskFields())) {
            for (TaskField f : tuban.getTaskFields()) {
                // The two dialog fields are given fixed dictionary numbers before recording,
                // replacing whatever the tuban held. getShowText and the dialog both read f_dicno.
                if (F_GDEJDL.equals(f.f_fieldname)) {
                    f.f_dicno = "10017";
                } else if (F_GGFS.equals(f.f_fieldname)) {
                    f.f_dicno = "10019";
                }
                // Text and dialog values are recorded unchanged. Decimals are normalised so that
                // they compare equal to what checkChange will later write from the view.
                if (isTextType(f.f_fieldname)) {
                    orginValues.put(f, f.getValue());
                } else if (isEnumType(f.f_fieldname)) {
                    orginValues.put(f, f.getValue());
                } else if (isIntType(f.f_fieldname)) {
                    String strInt = f.getValue() == null ? null : String.valueOf(f.getValue());
                    if (TextUtils.isEmpty(strInt)) {
                        orginValues.put(f, null);
                    } else {
                        try {
                            Integer intS = Integer.valueOf(strInt);
                            if (intS == 0) {
                                orginValues.put(f, null);
                            } else {
                                orginValues.put(f, intS);
                            }
                        } catch (Exception e) {
                            orginValues.put(f, null);
                        }
                    }
                } else if (isDecimalType(f.f_fieldname)) {
                    // Example: "3" is recorded as 3.0. The view shows "3.0", and checkChange
                    // writes 3.0 back, so an untouched field counts as unchanged.
                    String strDecimal = f.getValue() == null ? null : String.valueOf(f.getValue());
                    if (TextUtils.isEmpty(strDecimal) || "0".equals(strDecimal) || "0.0".equals(strDecimal)) {
                        orginValues.put(f, null);
                    } else {
                        try {
                            Double doubleS = Double.valueOf(strDecimal);
                            orginValues.put(f, doubleS);
                        } catch (Exception e) {
                            orginValues.put(f, null);
                        }
                    }
                }
                Log.i("haha", "ConfigGdzldjTrxxFragment: " + f.f_fieldname + ", " + f.getValue());
            }
        }
    }


    @Override
    public void addAudio(Media media) {

    }

    @Override
    public boolean checkChange() {
        // Before comparing, the view text is copied into the fields, so this call updates field
        // values much as save does.
        if (isChange) {
            return true;
        } else {
            //判断Field是不是发生改变
            if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
                for (View v : viewTaskFieldMap.keySet()) {
                    TaskField f = viewTaskFieldMap.get(v);
                    if (f != null) {
                        if (isTextType(f.f_fieldname) && !isEnumType(f.f_fieldname)) {
                            String text = ((TextView) v).getText().toString().trim();
                            // Empty text stays null only when the recorded value was null, so
                            // clearing an unset field is not a change. Otherwise the trimmed text,
                            // possibly "", is stored.
                            f.setValue(TextUtils.isEmpty(text) && orginValues.get(f) == null ? null : text);
                        } else if (isIntType(f.f_fieldname)) {
                            String s = ((TextView) v).getText().toString().trim();
                            if (TextUtils.isEmpty(s)) {
                                f.setValue(null);
                            } else {
                                f.setValue(StringUtil.getInt(s, 0));
                            }
                        } else if (isDecimalType(f.f_fieldname)) {
                            String s = ((TextView) v).getText().toString().trim();
                            if (TextUtils.isEmpty(s)) {
                                f.setValue(null);
                            } else {
                                // The decimal is written as a number so that it can be compared
                                // with the Double recorded for the field.
                                f.setValue(StringUtil.getDouble(s, 0));
                            }
                        }
                    }
                }
            }
            // Returns at the first field whose current value differs from its recorded one: null
            // on one side only, or unequal under equals.
            if (orginValues.size() > 0) {
                Iterator<TaskField> keyIterator = orginValues.keySet().iterator();
                while (keyIterator.hasNext()) {
                    TaskField f = keyIterator.next();
                    Log.i("haha", "checkChange: " + f.f_fieldname + ", " + f.getValue() + ", " + orginValues.get(f));
                    // Example: a decimal recorded as null because it was "0", then typed as "1.5",
                    // becomes 1.5, and this reports a change.
                    if (f.getValue() == null && orginValues.get(f) != null) {
                        return true;
                    } else if (orginValues.get(f) == null && f.getValue() != null) {
                        return true;
                    } else if (f.getValue() != null && orginValues.get(f) != null && !orginValues.get(f).equals(f.getValue())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // addAudio does nothing here, so the result is the same as checkChange.
        return checkChange();
    }


    /**
     * Reloads the original values and refreshes the views. viewTaskFieldMap is rebuilt when the
     * view exists, and the views are matched by field name.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        putOriginValues(tuban);
        // Before onCreateView there are no views to bind, so only the recorded values are
        // replaced.
        if (rootView != null) {
            initView();
        }
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a fragment's view must be. initView has
        // to run before initData, because initData looks the views up through the bindings.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_gdzldj_swdyx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public boolean save(Gallery query) {
        // Copies view text into each bound field. Unlike checkChange, an empty text field is
        // stored as "" rather than null. Dialog fields already hold their code.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            for (View v : viewTaskFieldMap.keySet()) {
                TaskField f = viewTaskFieldMap.get(v);
                if (f != null) {
                    if (isTextType(f.f_fieldname) && !isEnumType(f.f_fieldname)) {
                        f.setValue(((TextView) v).getText().toString().trim());
                    } else if (isIntType(f.f_fieldname)) {
                        String s = ((TextView) v).getText().toString().trim();
                        if (TextUtils.isEmpty(s)) {
                            f.setValue(null);
                        } else {
                            f.setValue(StringUtil.getInt(s, 0));
                        }
                    } else if (isDecimalType(f.f_fieldname)) {
                        String s = ((TextView) v).getText().toString().trim();
                        if (TextUtils.isEmpty(s)) {
                            f.setValue(null);
                        } else {
                            f.setValue(StringUtil.getDouble(s, 0));
                        }
                    }
                }
            }
        }
        // Returns true whatever the fields hold, and the Gallery argument is not read.
        return true;
    }


    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // The listener is only stored.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void setOnTakeMediaClickListner(ConfigGdzldjTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner) {
        // Used by the media button; null leaves the button inert.
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }

    @Override
    public void setOrginGallery(Gallery query) {
    }
}
