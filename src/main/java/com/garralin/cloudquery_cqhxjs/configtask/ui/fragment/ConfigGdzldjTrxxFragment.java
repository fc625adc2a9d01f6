/*
 * Shows and edits the soil fields of one plot record: one integer field (f_tchd), two decimal
 * fields (f_tryjzhl, f_trphz) and two dictionary-backed choice fields (f_trzd, f_trzjswrzk).
 * putOriginValues takes a normalized snapshot of the plot's TaskField values into orginValues.
 * initView then binds each matching view to its field in viewTaskFieldMap, and initData fills the
 * views from the field values. A choice field opens a bottom dialog, and the pick writes the
 * domain code straight into the field and sets isChange. save and checkChange write view text back
 * into the fields, and checkChange then compares each field with its snapshot; the snapshot must
 * come first because initView binds only fields present in orginValues.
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

public class ConfigGdzldjTrxxFragment extends BaseWithAudioFragment {

    /**
     * Values of TaskField.f_fieldname. The methods below compare against string literals with the
     * same text, not against these constants.
     */
    public static final String F_TRZD = "f_trzd";
    public static final String F_TCHD = "f_tchd";
    public static final String F_TRYJZHL = "f_tryjzhl"; // 土壤有机质含量
    public static final String F_TRPHZ = "f_trphz";
    public static final String F_TRZJSWRZK = "f_trzjswrzk";
    public static final String F_ID = "f_id";

    private View rootView;

    private EditText et_tchd;  // 土层厚度
    private TextView tv_trzd;
    private TextView et_tryjzhl;     // 土壤有机质含量
    private EditText et_trph; // 土壤pH值
    private TextView et_trzjswrzk;
    private TextView btn_tomedia; // 前往拍照

    /**
     * Set only when a dialog choice is made. Once true, checkChange returns true without comparing
     * values, and nothing in this class sets it back to false.
     */
    private boolean isChange;

    private OnTakeMediaClickListner onTakeMediaClickListner;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private int isMyCreate = 1;

    private String tubanId;

    /**
     * Each bound view maps to the field it edits. initView rebuilds this map, and click handling,
     * getViewByField and writeViewValuesToFields read it.
     */
    private Map<View, TaskField> viewTaskFieldMap = new HashMap<>();
    /**
     * Keys are the live TaskField objects that later get new values. The map values are the
     * normalized snapshot taken when the plot was loaded: an Integer, a Double, the raw enum
     * value, or null for empty, zero or unparseable input.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    private StringBuffer strErr = new StringBuffer();

    /**
     * With this constructor orginValues stays empty, so initView binds no views until initDatas
     * supplies a plot.
     */
    public ConfigGdzldjTrxxFragment() {
    }

    /**
     * The snapshot is taken here so that onCreateView can later bind views to these fields.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdzldjTrxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        putOriginValues(tuban);
    }

    /**
     * Does nothing: this fragment keeps no gallery state, and save ignores its gallery argument as
     * well.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    @Override
    public void addAudio(Media media) {
        // nothing to do because this Fragment not has an audio button.
    }

    /**
     * 将枚举域转换为选择项，已选中的编码（可用&分隔多个）标记为选中
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> list, TaskField field) {
        // Returns null rather than an empty list when the domain list is empty. Each SelectBean
        // carries the domain's f_id as its id, not its code, and onSelected maps the id back to
        // the domain.
        List<SelectBean> selectBeans = null;
        if (CollectionUtil.isNotEmpty(list)) {
            selectBeans = new ArrayList<>();
            // A null field value becomes the text "null" here.
            String value = String.valueOf(field.getValue());
            String[] codes;
            // A value such as "01&03" is split, and every domain whose f_code equals one of the
            // parts is marked selected. A value without "&" is compared whole, so "01" marks only
            // the domain with code "01".
            if (value.contains("&")) {
                codes = value.split("&");
            } else {
                codes = null;
            }
            for (EnumDomain domain : list) {
                if (codes != null) {
                    boolean selected = false;
                    for (String code : codes) {
                        if (code.equals(domain.f_code)) {
                            selected = true;
                            break;
                        }
                    }
                    selectBeans.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, selected));
                    continue;
                }
                selectBeans.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name,
                        String.valueOf(field.getValue()).equals(domain.f_code)));
            }
        }
        return selectBeans;
    }

    /**
     * 根据字典将编码转换为显示文本，多个编码以&分隔
     */
    private String getShowText(TaskField field, String value) {
        // Returns null only for a null field; otherwise the result starts as "" and stays "" for
        // an empty value. Codes not found in the dictionary are dropped. For example, with f_dicno
        // set and value "A&B" where only A is found, the text becomes "NameA&" and then "NameA"
        // once the trailing "&" is trimmed. With no f_dicno, a multi-code value yields "" while a
        // single value is returned unchanged.
        String showText;
        if (field == null) {
            showText = null;
        } else {
            showText = "";
            if (value != null && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value)) {
                if (value.contains("&")) {
                    for (String part : value.split("&")) {
                        if (!TextUtils.isEmpty(field.f_dicno)) {
                            EnumDomain enumDomainByCodeAndDicno = EnumDataManager.getInstance()
                                    .getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), part);
                            if (enumDomainByCodeAndDicno != null) {
                                showText = showText + enumDomainByCodeAndDicno.f_name + "&";
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(field.f_dicno)) {
                    EnumDomain enumDomainByCodeAndDicno = EnumDataManager.getInstance()
                            .getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), value);
                    if (enumDomainByCodeAndDicno != null) {
                        showText = enumDomainByCodeAndDicno.f_name;
                    }
                } else {
                    showText = value;
                }
            }
            // Removes the separator left after the last name found by the loop.
            if (showText.endsWith("&")) {
                showText = showText.substring(0, showText.length() - 1);
            }
        }
        return showText;
    }

    /**
     * Matches by f_fieldname, not identity; initDatas rebinds the views to the new fields first.
     * Returns the first match, or null.
     */
    private View getViewByField(TaskField field) {
        // Scans the map keys one by one and checks the name of each bound field.
        if (viewTaskFieldMap.size() != 0 && field != null) {
            Iterator<View> iterator = viewTaskFieldMap.keySet().iterator();
            View view;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                view = iterator.next();
            } while (!field.f_fieldname.equals(viewTaskFieldMap.get(view).f_fieldname));
            return view;
        }
        return null;
    }

    /**
     * 点击事件的初始化
     */
    private void initClick() {
        // Must run after initView, which assigns these views. Only the two choice views open a
        // dialog. The handlers look up their field in viewTaskFieldMap at click time, so they
        // follow any later rebinding.
        tv_trzd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_trzd);
            }
        });
        et_trzjswrzk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(et_trzjswrzk);
            }
        });
        // If no listener has been set, the photo button does nothing.
        btn_tomedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTakeMediaClickListner != null) {
                    onTakeMediaClickListner.toTakeMedia();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Walks the snapshot keys, which are the live fields, finds each field's bound view and
        // renders the value by field type; a zero value is shown as empty text. It depends on
        // initView having built viewTaskFieldMap first.
        for (TaskField field : orginValues.keySet()) {
            View viewByField = getViewByField(field);
            if (isTextType(field.f_fieldname)) {
                ((TextView) viewByField).setText(field.getValue() == null ? null : String.valueOf(field.getValue()));
                continue;
            }
            if (isEnumType(field.f_fieldname)) {
                String showText = getShowText(field, field.getValue() == null ? "" : String.valueOf(field.getValue()));
                ((TextView) viewByField).setText(TextUtils.isEmpty(showText) ? "" : showText);
                // For this choice field, a display text of "0" is also shown as empty.
                if ("f_trzjswrzk".equals(field.f_fieldname) && "0".equals(showText)) {
                    ((TextView) viewByField).setText("");
                }
                continue;
            }
            // For example, "12" shows "12", while "0", an empty value or "abc" shows "".
            if (isIntType(field.f_fieldname)) {
                String value;
                if (field.getValue() == null) {
                    value = null;
                } else {
                    value = String.valueOf(field.getValue());
                }
                if (TextUtils.isEmpty(value)) {
                    ((TextView) viewByField).setText("");
                    continue;
                }
                try {
                    Integer integer = Integer.valueOf(value);
                    if (integer.intValue() == 0) {
                        ((TextView) viewByField).setText("");
                        continue;
                    }
                    ((TextView) viewByField).setText("" + integer);
                    continue;
                } catch (Exception e) {
                    ((TextView) viewByField).setText("");
                    continue;
                }
            }
            if (isDecimalType(field.f_fieldname)) {
                List<InputFilter> list = new ArrayList<>();
                // A missing or invalid f_precision gives -1, so no DecimalDigitsInputFilter is
                // added, and an f_length of 0 adds no length cap. Precision 2 with length 6
                // installs both filters.
                int precision = StringUtil.getInt(field.f_precision, -1);
                if (precision >= 0) {
                    list.add(new DecimalDigitsInputFilter(precision));
                }
                if (field.f_length != 0.0) {
                    list.add(new InputFilter.LengthFilter((int) field.f_length));
                }
                if (CollectionUtil.isNotEmpty(list)) {
                    InputFilter[] filters = list.toArray(new InputFilter[0]);
                    ((TextView) viewByField).setFilters(filters);
                }
                String value;
                if (field.getValue() == null) {
                    value = null;
                } else {
                    value = String.valueOf(field.getValue());
                }
                // For example, "3.50" is parsed to 3.5 and shown as "3.5", while "0", "0.0" and
                // text that cannot be parsed show "".
                if (!TextUtils.isEmpty(value) && !"0".equals(value) && !"0.0".equals(value)) {
                    try {
                        Double d = Double.valueOf(value);
                        ((TextView) viewByField).setText("" + d);
                        continue;
                    } catch (Exception e) {
                        ((TextView) viewByField).setText("");
                        continue;
                    }
                }
                ((TextView) viewByField).setText("");
            }
        }
    }

    /**
     * 初始化当前Fragment的视图
     */
    private void initView() {
        // f_tryjzhl is bound to a plain TextView (tv_tryjzhl), while f_tchd and f_trphz use
        // EditTexts.
        et_tchd = (EditText) rootView.findViewById(R.id.et_tchd);
        tv_trzd = (TextView) rootView.findViewById(R.id.tv_trzd);
        et_tryjzhl = (TextView) rootView.findViewById(R.id.tv_tryjzhl);
        et_trph = (EditText) rootView.findViewById(R.id.et_trph);
        et_trzjswrzk = (TextView) rootView.findViewById(R.id.et_trzjswrzk);
        btn_tomedia = (TextView) rootView.findViewById(R.id.tv_tomedia);
        // Clearing drops the bindings to the previous plot's field objects when initDatas runs
        // this again. Fields whose names match none of the five below stay unbound.
        viewTaskFieldMap.clear();
        for (TaskField field : orginValues.keySet()) {
            if (field != null) {
                if ("f_tchd".equals(field.f_fieldname)) {
                    viewTaskFieldMap.put(et_tchd, field);
                    continue;
                }
                if ("f_trzd".equals(field.f_fieldname)) {
                    viewTaskFieldMap.put(tv_trzd, field);
                    continue;
                }
                if ("f_tryjzhl".equals(field.f_fieldname)) {
                    viewTaskFieldMap.put(et_tryjzhl, field);
                    continue;
                }
                if ("f_trphz".equals(field.f_fieldname)) {
                    viewTaskFieldMap.put(et_trph, field);
                    continue;
                }
                if ("f_trzjswrzk".equals(field.f_fieldname)) {
                    viewTaskFieldMap.put(et_trzjswrzk, field);
                }
            }
        }
    }

    /**
     * Fields are classified by name only. A name in none of these sets is skipped by
     * putOriginValues, initData and writeViewValuesToFields.
     */
    private boolean isDecimalType(String fieldName) {
        boolean result = false;
        if (fieldName != null) {
            switch (fieldName) {
                case "f_tryjzhl":
                case "f_trphz":
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    private boolean isEnumType(String fieldName) {
        boolean result = false;
        if (fieldName != null) {
            switch (fieldName) {
                case "f_trzd":
                case "f_trzjswrzk":
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    private boolean isIntType(String fieldName) {
        boolean result = false;
        if (fieldName != null) {
            switch (fieldName) {
                case "f_tchd":
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Returns false for every name, so the text-type branches in the other methods never run.
     */
    private boolean isTextType(String fieldName) {
        return false;
    }

    private void onChooseTextClicked(final TextView textView) {
        // A view with no bound field does nothing. The domain list is loaded by the field's
        // f_dicno, which putOriginValues sets for both choice fields.
        final TaskField taskField = viewTaskFieldMap.get(textView);
        if (taskField != null) {
            List<SelectBean> list = domainsToSelectBeen(EnumDataManager.getInstance()
                    .getEnumDomains(Integer.valueOf(taskField.f_dicno).intValue(), 0), taskField);
            GwBottomChoseDialog dialog = new GwBottomChoseDialog<>(getActivity(), taskField);
            dialog.show();
            dialog.setTitle("\u8bf7\u9009\u62e9");
            dialog.setDatas(list);
            dialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener() {
                public void onSelected(TaskField field, SelectBean bean) {
                    // The chosen bean's id is a domain f_id. It is resolved back to the domain,
                    // whose f_code is stored in the field, while the view shows the bean's name.
                    EnumDomain enumDomainByFid = EnumDataManager.getInstance()
                            .getEnumDomainByFid(Integer.valueOf(bean.id));
                    taskField.setValue(enumDomainByFid.f_code);
                    isChange = true;
                    textView.setText(bean.name);
                }

                @Override
                public void onChose(TaskField field, Object o) {
                    // The dialog reports the pick through onChose, which passes it to onSelected
                    // with the item cast to SelectBean.
                    onSelected(field, (SelectBean) o);
                }
            });
        }
    }

    /**
     * 记录各字段的原始值，用于判断是否修改
     */
    private void putOriginValues(ConfigTaskTuban tuban) {
        // Clearing first means that loading another plot keeps no fields from the previous one.
        orginValues.clear();
        if (tuban != null && CollectionUtil.isNotEmpty(tuban.getTaskFields())) {
            for (TaskField field : tuban.getTaskFields()) {
                if ("f_trzd".equals(field.f_fieldname)) {
                    // Writes the dictionary numbers onto the field objects themselves, so
                    // getShowText and the dialog use them whatever was stored before.
                    field.f_dicno = "10015";
                } else if ("f_trzjswrzk".equals(field.f_fieldname)) {
                    field.f_dicno = "10020";
                }
                if (isTextType(field.f_fieldname)) {
                    orginValues.put(field, field.getValue());
                } else if (isEnumType(field.f_fieldname)) {
                    orginValues.put(field, field.getValue());
                } else if (isIntType(field.f_fieldname)) {
                    String value;
                    if (field.getValue() == null) {
                        value = null;
                    } else {
                        value = String.valueOf(field.getValue());
                    }
                    if (TextUtils.isEmpty(value)) {
                        orginValues.put(field, null);
                    } else {
                        try {
                            Integer integer = Integer.valueOf(value);
                            if (integer.intValue() == 0) {
                                orginValues.put(field, null);
                            } else {
                                orginValues.put(field, integer);
                            }
                        } catch (Exception e) {
                            orginValues.put(field, null);
                        }
                    }
                } else if (isDecimalType(field.f_fieldname)) {
                    String value;
                    if (field.getValue() == null) {
                        value = null;
                    } else {
                        value = String.valueOf(field.getValue());
                    }
                    // For example, "0" and "0.0" become null and "2.50" becomes Double 2.5, in the
                    // same form as the values written back from the view.
                    if (!TextUtils.isEmpty(value) && !"0".equals(value) && !"0.0".equals(value)) {
                        try {
                            Double d = Double.valueOf(value);
                            orginValues.put(field, d);
                        } catch (Exception e) {
                            orginValues.put(field, null);
                        }
                    } else {
                        orginValues.put(field, null);
                    }
                }
                Log.i("haha", "ConfigGdzldjTrxxFragment: " + field.f_fieldname + ", " + field.getValue());
            }
        }
    }

    /**
     * 将界面输入写回字段
     */
    private void writeViewValuesToFields() {
        // Choice fields are not written here, because only the dialog changes them. Empty text
        // stores null; otherwise the text goes through StringUtil.getInt or getDouble with 0 or
        // 0.0 as the fallback argument.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            for (View view : viewTaskFieldMap.keySet()) {
                TaskField field = viewTaskFieldMap.get(view);
                if (field != null) {
                    if (isTextType(field.f_fieldname) && !isEnumType(field.f_fieldname)) {
                        field.setValue(((TextView) view).getText().toString().trim());
                        continue;
                    }
                    if (isIntType(field.f_fieldname)) {
                        String text = ((TextView) view).getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            field.setValue(null);
                            continue;
                        }
                        field.setValue(StringUtil.getInt(text, 0));
                        continue;
                    }
                    if (isDecimalType(field.f_fieldname)) {
                        String text = ((TextView) view).getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            field.setValue(null);
                            continue;
                        }
                        field.setValue(StringUtil.getDouble(text, 0.0));
                    }
                }
            }
        }
    }

    @Override
    public boolean checkChange() {
        // Returns true at once once a dialog pick has been made. Otherwise it first writes the
        // views into the fields, so even a call that returns false changes the fields, and then
        // compares them with the snapshot with null handled on each side.
        if (isChange) {
            return true;
        }
        writeViewValuesToFields();
        if (orginValues.size() > 0) {
            for (TaskField field : orginValues.keySet()) {
                Log.i("haha",
                        "checkChange: " + field.f_fieldname + ", " + field.getValue() + ", "
                        + orginValues.get(field));
                Object origin = orginValues.get(field);
                Object current = field.getValue();
                // For example, f_tchd loaded as "0" has a snapshot of null and shows ""; it writes
                // back null and counts as unchanged. Typing "15" stores Integer 15 against null,
                // which counts as changed.
                if (current == null && origin != null) {
                    return true;
                }
                if (origin == null && current != null) {
                    return true;
                }
                // For example, a decimal snapshot of 3.5 and view text "3.50" both become Double
                // 3.5, so equals reports no change.
                if (current != null && origin != null && !origin.equals(current)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        return checkChange();
    }

    /**
     * Takes the snapshot, rebinds the views, then fills them. It needs rootView, so onCreateView
     * must have run. initClick is not repeated, because the handlers read the new bindings at
     * click time.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        putOriginValues(tuban);
        initView();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. The view lookups and
        // bindings must come before filling the views and attaching the listeners.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_gdzldj_trxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public boolean save(Gallery gallery) {
        // Only copies view input into the fields and always returns true. No persistence happens
        // in this method.
        writeViewValuesToFields();
        return true;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void setOnTakeMediaClickListner(OnTakeMediaClickListner onTakeMediaClickListner) {
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }

    /**
     * Implemented by the host to react to the photo button.
     */
    public interface OnTakeMediaClickListner {
        void toTakeMedia();
    }
}
