/*
 * Binds each TaskField row of a recycler list as either an editable input or a read-only label:
 * with isMyCreate equal to 1 every row gets the input layout, otherwise the field's own f_isedit
 * flag decides. Typed text is mirrored into the shared contents map, keyed by f_fieldname, through
 * FieldTextWatcher. When an input loses focus, its text is written back into the item and handed
 * to the registered onMetainfoListener. Area fields f_tbmj and f_zdmj can be shown with a unit
 * suffix, and stripAreaUnit removes that suffix before a value reaches contents or the item.
 * setUnit and setOnMetainfoListener take effect only for binds and focus changes that happen after
 * they are called.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.HashMap;

public class ConfigTaskJbxxAdapter extends CommomAdapter<TaskField> {

    /**
     * Filled from two sides: watchers record typed text, and bindData records the stored value of
     * every non-null field it binds.
     */
    public HashMap<String, String> contents = new HashMap<>();
    private onMetainfoListener onMetainfoListener;
    /**
     * When true, the required marker is never shown and the f_tbbh hint changes.
     */
    private boolean isZjd = false;
    /**
     * Only the value 1 selects the editable layout for all rows; any other value defers to each
     * field's f_isedit.
     */
    private int isMyCreate;
    /**
     * A null or empty unit falls back to "亩" wherever a suffix is added or stripped.
     */
    private String unit; // 面积单位


    public ConfigTaskJbxxAdapter(int isMyCreate) {
        super();
        this.isMyCreate = isMyCreate;
    }


    public ConfigTaskJbxxAdapter(int isMyCreate, boolean isZjd) {
        super();
        this.isMyCreate = isMyCreate;
        this.isZjd = isZjd;
    }

    @Override
    public void bindData(TaskField item, BaseViewHolder holder, int position) {
        TextView textView = (TextView) holder.getView(R.id.field_aliname);
        TextView textView1 = (TextView) holder.getView(R.id.need_edit);
        TextView textView2 = (TextView) holder.getView(R.id.field_name);
        LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.edit_task_ll);
        EditText editText = (EditText) holder.getView(R.id.et_task_fieldvalue);
        holder.getView(R.id.edit_iv);
        textView.setText(item.f_alias + ":");
        if (isMyCreate == 1){
            linearLayout.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.GONE);
            // The length filter counts characters, while the hint shows half of that. The int cast
            // binds before the division, so f_length 20 gives a 20-character limit and a hint of
            // 10, and 21 also gives 10.
            if (item.f_length != 0){
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) item.f_length)});
                editText.setHint("(输入文字内容不超过" + (int) item.f_length / 2 + "个字)");
            } else {
                // The empty array drops any length filter left on this recycled view by an earlier
                // bind.
                editText.setFilters(new InputFilter[0]);
                editText.setHint("请输入");
            }

            editText.setText(item.getValue() == null ? null : String.valueOf(item.getValue()));
            // Keyboard type follows f_fieldtype. Decimal types also get a key listener that
            // accepts only digits and a dot, so signs and exponents cannot be typed.
            switch (item.f_fieldtype) {
                case "int4":
                case "int":
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "double":
                case "decimal":
                    editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editText.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                    break;
                default:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                    break;
            }
            // Outside isZjd mode, the required marker appears only for f_nullable 0.
            if (isZjd) {
                textView1.setVisibility(View.GONE);
            } else {
                if (item.f_nullable == 0) {
                    //添加必填标识
                    textView1.setVisibility(View.VISIBLE);
                } else {
                    textView1.setVisibility(View.GONE);
                }
            }
            // The watcher holds the holder rather than the item, so it resolves the row's field at
            // the moment the text changes.
            editText.addTextChangedListener(new FieldTextWatcher(holder, contents));
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Only focus loss acts here, and the item is updated only while a listener is
                    // set; without one, edits reach contents alone.
                    if (!b) {
                        if (null != onMetainfoListener) {
                            item.setValue(stripAreaUnit(item, editText.getText().toString()));
                            onMetainfoListener.onCheckMetainfo(item);
                        }
                    }
                }
            });


            // Per-field rules set the enabled state and replace the length hint set above. f_ywbh
            // switches the row to the read-only label instead.
            if (item.f_fieldname.equals("f_tbmj")) {
                //图斑面积：不可编辑
                editText.setEnabled(false);
                editText.setHint("勾绘地块后自动生成面积");
            } else if (item.f_fieldname.equals("f_zdmj")) {
                //宗地面积：手动输入
                editText.setEnabled(true);
                editText.setHint("根据证书登记面积输入");
            } else if (item.f_fieldname.equals("f_xzqdm")) {
                //行政区代码：不可编辑
                editText.setEnabled(false);
                editText.setHint("");
            } else if (item.f_fieldname.equals("f_jzdzb")) {
                editText.setEnabled(true);
                editText.setHint("如果有准确坐标请输入");
            } else if (item.f_fieldname.equals("f_qsdw") || item.f_fieldname.equals("f_zlwz")) {
                editText.setEnabled(false);
                editText.setHint("勾绘地块后自动生成面积");
            } else if (item.f_fieldname.equals("f_zdsxh")) {
                //宗地顺序号：不可编辑
                editText.setEnabled(false);
                editText.setHint("确定宗地位置后自动生成");
            } else if (item.f_fieldname.equals("f_zdwz")) {
                //宗地位置：可以编辑
                editText.setEnabled(true);
                editText.setHint("确定宗地位置后自动生成");
            } else if (item.f_fieldname.equals("f_tbbh")) {
                //图斑编号：不可编辑
                editText.setEnabled(false);
                if (isZjd) {
                    editText.setHint("确定宗地位置后自动生成");
                } else {
                    editText.setHint("提交后由后台返回核查编号");
                }

            } else if (item.f_fieldname.equals("f_ywbh")) {
                //只读显示
                linearLayout.setVisibility(View.GONE);
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(item.getValue() == null ? "" : item.getValue() + "");
            } else {
                //其他：可以编辑
                editText.setEnabled(true);
            }
            // A non-null value is written to the field a second time. For area fields, zero shows
            // as empty so the hint appears. An alias naming a unit gets the bare number, and any
            // other area alias gets a suffix: value 12.5, alias "宗地面积", no unit set gives "12.5亩".
            if (item.getValue() != null) {
                //处理面积单位
                if (item.f_fieldname.equals("f_tbmj") || item.f_fieldname.equals("f_zdmj")) {
                    double value = StringUtil.getDouble(String.valueOf(item.getValue()), 0.0);
                    if (0.0 == value) {
                        editText.setText("");
                    } else if (item.f_alias.contains("平方米") || item.f_alias.contains("亩")) {
                        editText.setText(StringUtil.getString(String.valueOf(item.getValue()), "0.0", ""));
                    } else {
                        editText.setText(StringUtil.getString(String.valueOf(item.getValue()), "0.0", "") +
                                (TextUtils.isEmpty(unit) ? "亩" : unit));
                    }
                } else {
                    //其他属性值
                    editText.setText(String.valueOf(item.getValue()));
                }
                // Runs after setText, so contents ends up with the raw stored value rather than
                // the displayed text, which the watcher may have just recorded.
                contents.put(item.f_fieldname, String.valueOf(item.getValue()));
            }
        }else {
            // This branch never shows the required marker. Editable rows get the same input setup
            // as above, but without the per-field enable and hint rules.
            textView1.setVisibility(View.GONE);
            if (item.f_isedit == 1){
                linearLayout.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.GONE);
                if (item.f_length != 0){
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) item.f_length)});
                    editText.setHint("(输入文字内容不超过" + (int) item.f_length / 2 + "个字)");
                } else {
                    editText.setFilters(new InputFilter[0]);
                    editText.setHint("请输入");
                }
                editText.setText(item.getValue() == null ? null : String.valueOf(item.getValue()));
                switch (item.f_fieldtype) {
                    case "int4":
                    case "int":
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case "double":
                    case "decimal":
                        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        editText.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                        break;
                    default:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                        break;
                }
                editText.addTextChangedListener(new FieldTextWatcher(holder, contents));
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b) {
                            if (null != onMetainfoListener) {
                                item.setValue(stripAreaUnit(item, editText.getText().toString()));
                                onMetainfoListener.onCheckMetainfo(item);
                            }
                        }
                    }
                });
                if (item.getValue() != null) {
                    //处理面积单位
                    if (item.f_fieldname.equals("f_tbmj") || item.f_fieldname.equals("f_zdmj")) {
                        double value = StringUtil.getDouble(String.valueOf(item.getValue()), 0.0);
                        if (0.0 == value) {
                            editText.setText("");
                        } else if (item.f_alias.contains("平方米") || item.f_alias.contains("亩")) {
                            editText.setText(StringUtil.getString(String.valueOf(item.getValue()), "0.0", ""));
                        } else {
                            editText.setText(StringUtil.getString(String.valueOf(item.getValue()), "0.0", "") +
                                    (TextUtils.isEmpty(unit) ? "亩" : unit));
                        }
                    } else {
                        //其他属性值
                        editText.setText(String.valueOf(item.getValue()));
                    }
                    contents.put(item.f_fieldname, String.valueOf(item.getValue()));
                }
            }else {
                // Non-editable fields show their value as plain text, or an empty string when it
                // is null.
                linearLayout.setVisibility(View.GONE);
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(item.getValue() == null ? "" : item.getValue() + "");
            }
        }



    }

    /**
     * Undoes the display suffix added in bindData, and only for the two area fields whose alias
     * names neither unit. For example, "12.5亩" with alias "宗地面积" and no unit set returns "12.5".
     * With an alias containing "平方米", the text comes back unchanged.
     */
    private String stripAreaUnit(TaskField item, String text) {
        if (item.f_fieldname.equals("f_tbmj") || item.f_fieldname.equals("f_zdmj")) {
            String suffix = TextUtils.isEmpty(unit) ? "亩" : unit;
            if (!item.f_alias.contains("平方米") && !item.f_alias.contains("亩") && text.endsWith(suffix)) {
                return text.substring(0, text.length() - suffix.length());
            }
        }
        return text;
    }

    private class FieldTextWatcher implements TextWatcher{
        private BaseViewHolder holder;
        public HashMap<String, String> contents;
        public FieldTextWatcher(BaseViewHolder holder, HashMap<String, String> contents){
            this.holder = holder;
            this.contents = contents;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            if(holder != null && contents != null){
                // The current adapter position picks the field, so text typed into a recycled row
                // is stored under the field that row shows now.
                TaskField data = getDatas().get(holder.getAdapterPosition());
                contents.put(data.f_fieldname, stripAreaUnit(data, editable.toString()));
            }
        }
    }



    @Override
    public int getLayout(int viewType) {
        // Uses the same row layout as ConfigTaskWyxxAdapter.
        return R.layout.item_config_task_jbxx_recycler;
    }


    //利用回调
    public interface onMetainfoListener {
        /**
         * Called on focus loss, after the item's value has already been replaced with the
         * unit-stripped text.
         */
        void onCheckMetainfo(TaskField taskfield);
    }

    public void setOnMetainfoListener(onMetainfoListener onMetainfoListener) {
        this.onMetainfoListener = onMetainfoListener;
    }

    // 面积单位
    public void setUnit(String unit) {
        // Applies to rows bound after this call, and to every later strip of a suffix.
        this.unit = unit;
    }
}
