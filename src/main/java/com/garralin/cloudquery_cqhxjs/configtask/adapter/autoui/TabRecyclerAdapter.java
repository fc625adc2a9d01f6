/*
 * Renders each TabTaskField as one RecyclerView row whose widgets depend on its group's control
 * type. getItemViewType returns groupInfo.f_controltype, getLayout maps that type to one of four
 * layouts, and bindData fills the matching views. Radio rows build a RadioAdapter from enum
 * domains looked up by the field's dictionary number. Sign rows decode a Base64 image, and chooser
 * rows show enum names for "&"-joined codes. The default rows show an EditText or a read-only
 * label; clicks go to OnUiActionListener, finished edits are written into the TaskField before
 * onMetainfoListener is called, and a ContentWatcher copies typed text into the shared contents
 * map.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 自动生成界面适配器
 */

public class TabRecyclerAdapter extends CommomAdapter<TabTaskField> {

    /**
     * Called when an edit field loses focus; the text is copied into the TaskField only inside its
     * null check, so with no listener set focus changes leave the field value unchanged.
     */
    private onMetainfoListener onMetainfoListener;
    /**
     * Receives radio, sign and chooser clicks; it is checked for null when the click happens, so
     * it may be set after rows are bound.
     */
    private OnUiActionListener actionListener;
    /**
     * Shared by every ContentWatcher and keyed by f_fieldname, holding the latest typed text of
     * edit rows whose group f_code is "1"; this class only adds or overwrites entries.
     */
    public HashMap<String, String> contents = new HashMap<>();

    public void setOnMetainfoListener(TabRecyclerAdapter.onMetainfoListener onMetainfoListener) {
        this.onMetainfoListener = onMetainfoListener;
    }

    public void setOnUiActionListener(OnUiActionListener actionListener) {
        this.actionListener = actionListener;
    }

    //验证
    private boolean Regex(String regexp, String s) {
        // String.matches needs the whole string to match, so with "\\d+" the input "12a" fails; an
        // invalid pattern throws PatternSyntaxException, which the focus listener does not catch.
        return s.matches(regexp);
    }

    /**
     * Gets the field after its value has been set from the edit box.
     */
    public interface onMetainfoListener{
        abstract void onCheckMetainfo(TaskField taskField);
    }

    public interface OnUiActionListener {
        /**
         * 单选条目点击
         * @param t
         * @param bean
         */
        abstract void onRadioClick(TaskField t, RadioBean bean);

        /**
         * 签名控件点击
         * @param t
         */
        abstract void onSignClick(TaskField t);

        /**
         * 非单选，多选控件点击
         * @param t
         */
        abstract void onChoseClick(TaskField t);
    }

    /**
     * Works on the same f_controltype that getItemViewType returned, so the holder's views come
     * from the layout getLayout chose for that type and each branch finds its ids.
     */
    @Override
    public void bindData(final TabTaskField t, final BaseViewHolder holder, int position) {

        final TaskField taskField = t.taskField;
        final TaskGroupInfo groupInfo = t.groupInfo;
        if(groupInfo.f_controltype == AutoUICommom.RADIO_TYPE){
            //单选框显示
            TextView isNecessary = (TextView) holder.getView(R.id.need_edit);
            TextView name = (TextView) holder.getView(R.id.name);
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.radio_item);
            if(taskField!=null) {
                name.setText(taskField.f_alias);
                isNecessary.setVisibility(taskField.f_nullable == 0 ? View.VISIBLE : View.GONE);
            }
            String f_dicno = taskField.f_dicno;
            //根据字典码值加载枚举项
            if (!TextUtils.isEmpty(f_dicno)) {
                try {

                    // Integer.parseInt throws on a non-numeric f_dicno; the catch below then
                    // leaves the row showing name and marker but no options.
                    List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt(f_dicno));
                    if (CollectionUtil.isNotEmpty(domains)) {
                        // Keyed by the id as a string, so domains sharing an id keep only the last
                        // name, and HashMap iteration decides option order rather than the domain
                        // list order.
                        Map<String, String> enumDomainHashMap = new HashMap<>();
                        String code;
                        for (EnumDomain dm : domains) {
                            code = String.valueOf(dm.f_id);
                            enumDomainHashMap.put(code, dm.f_name);
                        }
                        //将枚举绑定到单选条目
                        recyclerView.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), enumDomainHashMap.size()));
                        // A fresh RadioAdapter per bind keeps a recycled holder from showing the
                        // previous field's options.
                        final RadioAdapter radioAdapter = new RadioAdapter(taskField);
                        recyclerView.setAdapter(radioAdapter);
                        String key;
                        String value;
                        List<RadioBean> radioBeans = new ArrayList<>();
                        for (Iterator<String> iterator = enumDomainHashMap.keySet().iterator(); iterator.hasNext(); ) {
                            key = iterator.next();
                            value = enumDomainHashMap.get(key);
                            // An option is checked only when the field's stored value equals the
                            // option's display name, not its id; a value "Yes" checks the option
                            // named "Yes".
                            RadioBean radioBean = new RadioBean(key, value,value.equals(taskField.getValue()));
                            radioBeans.add(radioBean);
                        }
                        radioAdapter.setDatas(radioBeans);
                        //单选条目点击事件
                        radioAdapter.setOnRadioClickListener(new RadioAdapter.OnRadioClickListener() {
                            @Override
                            public void onClick(TaskField t, RadioBean radioBean, int position) {
                                // The row position from RadioAdapter is dropped; only the field
                                // and the chosen bean are passed on.
                                if(actionListener!=null){
                                    actionListener.onRadioClick(t,radioBean);
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                    // Any failure in building the options, including parse errors, is only
                    // printed.
                    e.printStackTrace();
                }


            }

        }else if(groupInfo.f_controltype == AutoUICommom.SIGN_TYPE){
            //签名
            RelativeLayout signP = (RelativeLayout) holder.getView(R.id.sign_p);
            TextView isNecessary = (TextView) holder.getView(R.id.need_edit);
            TextView signAlian = (TextView) holder.getView(R.id.sign_alian_name);
            RelativeLayout signView = (RelativeLayout) holder.getView(R.id.sign_view);
            ImageView signImg = (ImageView) holder.getView(R.id.sign_img);
            ImageView signIcon = (ImageView) holder.getView(R.id.sign_icon);
            isNecessary.setVisibility(taskField!=null && taskField.f_nullable == 0 ? View.VISIBLE : View.GONE);
            Object value = taskField.getValue();
            // The value is cast to String and treated as Base64 image bytes; with no value the
            // image view is not touched.
            if(value!=null && !TextUtils.isEmpty((String)value)){
                String sign = (String) value;
                // BitmapFactory.decodeByteArray returns null when the decoded bytes are not an
                // image, which clears the view.
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
            }

            signAlian.setText(taskField.f_alias);

            // The whole sign area is the tap target; the listener decides how the signature is
            // captured and stored.
            signView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener!=null){
                        actionListener.onSignClick(taskField);
                    }
                }
            });

        }else if(groupInfo.f_controltype == AutoUICommom.MULTI_ONE_LEVEL||
                groupInfo.f_controltype == AutoUICommom.SING_ONE_LEVEL||
                groupInfo.f_controltype == AutoUICommom.SING_TWO_LEVEL||
                groupInfo.f_controltype == AutoUICommom.MULTI_TWO_LEVEL||
                groupInfo.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE||
                groupInfo.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL||
                groupInfo.f_controltype == AutoUICommom.TIME_TYPE||
                groupInfo.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE||
                groupInfo.f_controltype == AutoUICommom.DATE_TYPE){
            //特殊控件显示
            TextView isNecessary = (TextView) holder.getView(R.id.need_edit);
            TextView name = (TextView) holder.getView(R.id.name);
            TextView tip = (TextView) holder.getView(R.id.tip);
            if(taskField!=null) {
                name.setText(taskField.f_alias);
                isNecessary.setVisibility(taskField.f_nullable == 0 ? View.VISIBLE : View.GONE);
                String showTxt = "";
                // Chooser rows with no value skip this block, so the tip text is not set on this
                // bind.
                if(taskField.getValue()!=null&&!TextUtils.isEmpty(String.valueOf(taskField.getValue()))) {
                    String values = String.valueOf(taskField.getValue());
                    if(!TextUtils.isEmpty(values)){
                        // Several codes are joined by "&"; each is mapped to its enum name and the
                        // names are joined again. Value "1&3" with names A and C gives "A&C&",
                        // trimmed below to "A&C". Unknown codes are dropped, and with no f_dicno
                        // the text stays empty.
                        if(values.contains("&")){
                            String[] teststr =values.split("&");
                            for (String str:teststr) {
                                if(!TextUtils.isEmpty(taskField.f_dicno)){
                                    // Integer.valueOf throws on a non-numeric f_dicno and nothing
                                    // here catches it.
                                    EnumDomain enumDomainbyCodeAndDicno = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), str);
                                    if(enumDomainbyCodeAndDicno!=null){
                                        showTxt += enumDomainbyCodeAndDicno.f_name+"&";
                                    }
                                }
                            }
                        }else{
                            // A single code shows its enum name, or empty text when the dictionary
                            // has no match; without a dictionary the raw value is shown.
                            if(!TextUtils.isEmpty(taskField.f_dicno)){
                                EnumDomain enumDomainbyCodeAndDicno = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), values);
                                if(enumDomainbyCodeAndDicno!=null){
                                    showTxt = enumDomainbyCodeAndDicno.f_name;
                                }
                            }else{
                                showTxt = taskField.getValue().toString();
                            }
                        }
                    }

                    // Removes the separator left after the last name in the multi-value loop.
                    if(showTxt.endsWith("&")){
                        showTxt = showTxt.substring(0,showTxt.length()-1);
                    }
                    tip.setText(TextUtils.isEmpty(showTxt)?"":showTxt);
                }

                // The tip is the tap target; the listener opens the chooser that fits the control
                // type.
                tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(actionListener!=null){
                            actionListener.onChoseClick(taskField);
                        }
                    }
                });
            }

        }else{
            //默认显示
            TextView fieldAliname = (TextView) holder.getView(R.id.field_aliname);
            TextView isNecessary = (TextView) holder.getView(R.id.need_edit);
            TextView fileldName = (TextView) holder.getView(R.id.field_name);
            LinearLayout editLl = (LinearLayout) holder.getView(R.id.edit_task_ll);
            final EditText editText = (EditText) holder.getView(R.id.et_task_fieldvalue);
            final TextView enumTask = (TextView) holder.getView(R.id.et_task_enum_fieldvalue);
            //设置别名和必填符号显示
            fieldAliname.setText(taskField.f_alias+":");
            // EDITE_TYPE shows the edit box, TEXT_TYPE a read-only label; any other type reaching
            // this branch shows only alias and marker.
            if(groupInfo.f_controltype == AutoUICommom.EDITE_TYPE){
                editLl.setVisibility(View.VISIBLE);
                fileldName.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                enumTask.setVisibility(View.GONE);
                editText.setHint(groupInfo.f_tip);
                // f_code "0" makes the row read-only; any other code allows editing.
                if(groupInfo.f_code.equals("0")){
                    editText.setEnabled(false);
                }else{
                    editText.setEnabled(true);
                }
                // Filters are set on every bind because holders are reused; without the reset a
                // short row's length limit would carry over to the next field shown in this
                // EditText.
                if(taskField.f_length!=0){
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int)taskField.f_length)});
                }else{
                    editText.setFilters(new InputFilter[0]);
                }
                // The previous row's watcher is kept in the tag and removed before setText;
                // otherwise watchers pile up on a reused EditText and loading this row's value
                // would fire the old one.
                Object oldWatcher = editText.getTag();
                if(oldWatcher instanceof TextWatcher){
                    editText.removeTextChangedListener((TextWatcher) oldWatcher);
                    editText.setTag(null);
                }
                String setValue = taskField.getValue()==null?null:String.valueOf(taskField.getValue());
                editText.setText(setValue);
                // Decimal fields holding 0.0 show an empty box, so the user types over nothing
                // instead of "0.0".
                if(taskField.isDecimal()){
                    if(String.valueOf(taskField.getValue()).equals("0.0")){
                        editText.setText("");
                    }
                }

                // f_fieldtype arrives either as a type name or as a numeric code string; unknown
                // types fall back to multi-line text input.
                switch (taskField.f_fieldtype) {
                    case "int":
                    case "int4":
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case "8":
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case "double":
                    case "3":
                    case "7":
                    case "decimal":
                        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // Only digits and a dot can be typed, so negative numbers cannot be
                        // entered.
                        editText.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                        // A non-numeric precision gives -1 and keeps the length filter; a
                        // precision of 0 or more replaces the whole filter array, dropping the
                        // length limit. Precision 2 keeps at most two decimal places.
                        int f_precision = StringUtil.getInt(taskField.f_precision, -1);

                        if(f_precision >= 0){
                            // 限制小数位数
                            editText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(f_precision)});
                        }
                        break;
                    default:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                }
                // Added after setText, so loading the stored value does not write into contents;
                // only typing afterwards does.
                if("1".equals(groupInfo.f_code)){
                    ContentWatcher contentWatcher = new ContentWatcher(holder,contents);
                    editText.addTextChangedListener(contentWatcher);
                    editText.setTag(contentWatcher);
                }

                // On blur, nonblank text that fails f_regexp shows a toast naming the field and
                // clears the box; otherwise the text, untrimmed, becomes the field value. The
                // check uses trimmed text, so " 12 " passes "\\d+" but is stored with its spaces.
                // Clearing also fires a ContentWatcher, putting "" into contents.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if(!hasFocus){
                            if(editText.getText()!=null&&!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                if (!TextUtils.isEmpty(groupInfo.f_regexp) && !Regex(groupInfo.f_regexp, editText.getText().toString().trim())) {
                                    String tip = "请输入正确的";
                                    tip += taskField.f_alias;
                                    Toast.makeText(holder.itemView.getContext(), tip, Toast.LENGTH_SHORT).show();
                                    editText.setText(null);
                                }else{
                                    if(onMetainfoListener!=null){
                                        taskField.setValue(editText.getText().toString());
                                        onMetainfoListener.onCheckMetainfo(taskField);
                                    }
                                }
                            } else {
                                if(onMetainfoListener!=null){
                                    taskField.setValue(editText.getText().toString());
                                    onMetainfoListener.onCheckMetainfo(taskField);
                                }
                            }
                        }
                    }
                });

                // A read-only field with a dictionary shows the enum name of its code in place of
                // the edit box; with no match the edit box stays, since enumTask was hidden above.
                if(groupInfo.f_code.equals("0")&&!TextUtils.isEmpty(taskField.f_dicno)){
                    EnumDomain enumDomainbyCodeAndDicno = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), (String)taskField.getValue());
                    if(enumDomainbyCodeAndDicno!=null){
                        editText.setVisibility(View.GONE);
                        enumTask.setVisibility(View.VISIBLE);
                        enumTask.setText(TextUtils.isEmpty(enumDomainbyCodeAndDicno.f_name)?"":enumDomainbyCodeAndDicno.f_name);
                    }
                }

            }else if(groupInfo.f_controltype ==  AutoUICommom.TEXT_TYPE){
                // The raw value is shown first and replaced by the enum name only for read-only
                // rows whose code is found in the dictionary.
                editLl.setVisibility(View.GONE);
                fileldName.setVisibility(View.VISIBLE);
                fileldName.setText(taskField.getValue()==null?"":String.valueOf(taskField.getValue()));
                if(groupInfo.f_code.equals("0")&&!TextUtils.isEmpty(taskField.f_dicno)){
                    EnumDomain enumDomainbyCodeAndDicno = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), (String) taskField.getValue());
                    if(enumDomainbyCodeAndDicno!=null){
                        fileldName.setText(TextUtils.isEmpty(enumDomainbyCodeAndDicno.f_name)?"":enumDomainbyCodeAndDicno.f_name);
                    }
                }
            }

            // The marker shows only for required, editable rows; for a required row with f_code
            // "0" its visibility is left as it was.
            if (taskField.f_nullable == 0) {
                if(!"0".equals(groupInfo.f_code)){
                    isNecessary.setVisibility(View.VISIBLE);
                }
            } else {
                isNecessary.setVisibility(View.GONE);
            }

        }



    }

    /**
     * Built per bind for edit rows with f_code "1", holding the adapter's contents map.
     */
    private class ContentWatcher implements TextWatcher{
        private BaseViewHolder holder;

        public HashMap<String, String> contents ;

        public ContentWatcher(BaseViewHolder holder, HashMap<String, String> contents) {
            this.holder = holder;
            this.contents = contents;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(holder!=null&&contents!=null){
                // The row is looked up by the holder's position when the text changes, not when it
                // was bound, so the entry follows the item the holder shows now.
                TabTaskField tabTaskField = datas.get(holder.getAdapterPosition());
                TaskField field = tabTaskField.taskField;
                // Keyed by field name, so each edit overwrites the previous text for that field.
                contents.put(field.f_fieldname, s.toString());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each control type gets its own view type and recycled pool, even where several types
        // share one layout.
        TabTaskField tabTaskField = datas.get(position);
        TaskGroupInfo groupInfo = tabTaskField.groupInfo;
        return groupInfo.f_controltype;
    }

    @Override
    public int getLayout(int viewType) {
        // The default layout serves EDITE_TYPE, TEXT_TYPE and any other unlisted type; the chooser
        // list below must match the one in bindData, or a row's views will be missing.
        int layoutId = R.layout.item_config_task_jbxx_recycler;
        if(viewType == AutoUICommom.RADIO_TYPE){
            layoutId = R.layout.gw_radiogroup;
        }else if(viewType == AutoUICommom.SIGN_TYPE){
            layoutId = R.layout.gw_sign_layout;
        }else if(viewType == AutoUICommom.MULTI_ONE_LEVEL||
                viewType == AutoUICommom.SING_ONE_LEVEL||
                viewType == AutoUICommom.SING_TWO_LEVEL||
                viewType == AutoUICommom.MULTI_TWO_LEVEL||
                viewType == AutoUICommom.BOTTOM_DIGLOG_TYPE||
                viewType == AutoUICommom.MULTI_CHECK_BOX_LEVEL ||
                viewType == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE||
                viewType == AutoUICommom.TIME_TYPE||
                viewType == AutoUICommom.DATE_TYPE){
            layoutId = R.layout.auto_ui_chose_layout;
        }
        return layoutId;
    }

}
