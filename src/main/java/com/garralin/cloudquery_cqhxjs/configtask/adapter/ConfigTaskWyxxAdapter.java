/*
 * Binds TaskField rows of a second form section, always as editable inputs. Edits are mirrored
 * into the public contents map, and on focus loss the text is pushed to onMetainfoListener. The
 * phone field f_qlrsjh is checked with PhoneNumUtil, and the ID field f_sfzhm is limited to digits
 * and X. Each bind removes the watcher a recycled EditText kept from its previous row, found
 * through the view's tag, before adding a new one.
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
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;

import java.util.HashMap;

public class ConfigTaskWyxxAdapter extends CommomAdapter<TaskField> {

    /**
     * Maps field name to the latest text, or for f_qlrsjh to the last valid phone number.
     */
    public HashMap<String, String> contents = new HashMap<>();
    private onMetainfoListener onMetainfoListener;
    /**
     * When true, the required marker is hidden for every row.
     */
    private boolean isZjd = false;

    public ConfigTaskWyxxAdapter() {
        super();
    }


    public ConfigTaskWyxxAdapter(boolean isZjd) {
        super();
        this.isZjd = isZjd;
    }

    @Override
    public void bindData(TaskField item, BaseViewHolder holder, int position) {
        TextView textView = (TextView) holder.getView(R.id.field_aliname);
        TextView textView1 = (TextView) holder.getView(R.id.need_edit);
        TextView textView2 = (TextView) holder.getView(R.id.field_name);
        LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.edit_task_ll);
        EditText editText = (EditText) holder.getView(R.id.et_task_fieldvalue);
        textView.setText(item.f_alias + ":");
        // The hint names the field. Unlike ConfigTaskJbxxAdapter, it does not mention the length
        // limit.
        editText.setHint("请输入" + item.f_alias);
        linearLayout.setVisibility(View.VISIBLE);
        textView2.setVisibility(View.GONE);
        // The empty array clears a length filter left over from the view's previous row.
        if (item.f_length != 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) item.f_length)});
        } else {
            editText.setFilters(new InputFilter[0]);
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

        // Runs after the type switch, so the phone field always gets a numeric keyboard whatever
        // its f_fieldtype.
        if (item.f_fieldname.equals("f_qlrsjh")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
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
        // Replaces any key listener chosen by the type switch, so this field accepts only digits
        // and X or x.
        if (item.f_fieldname.equals("f_sfzhm") ) {
            //证件号码：只允许输入数字和X
            editText.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
        }

        // A recycled row's EditText keeps the watcher of its last bind: that one is replaced, so
        // each row has one.
        Object oldWatcher = editText.getTag(R.id.et_task_fieldvalue);
        if (oldWatcher instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        FieldTextWatcher watcher = new FieldTextWatcher(holder, contents);
        editText.addTextChangedListener(watcher);
        editText.setTag(R.id.et_task_fieldvalue, watcher);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // A non-empty, invalid phone number only raises a toast: the item keeps its
                    // old value and the listener is not called. Empty text goes on to the
                    // listener.
                    if (item.f_fieldname.equals("f_qlrsjh") && null != editText.getText()
                            && !TextUtils.isEmpty(editText.getText().toString().trim())
                            && !PhoneNumUtil.isMobileNO(editText.getText().toString().trim())) {
                        String error = "请输入正确的" + item.f_alias;
                        Toast.makeText(holder.itemView.getContext(), error, Toast.LENGTH_SHORT).show();
                    } else {
                        if (null != onMetainfoListener) {
                            item.setValue(editText.getText().toString());
                            onMetainfoListener.onCheckMetainfo(item);
                        }
                    }
                }
            }
        });
    }

    private class FieldTextWatcher implements TextWatcher {
        private BaseViewHolder holder;
        public HashMap<String, String> contents;

        public FieldTextWatcher(BaseViewHolder holder, HashMap<String, String> contents) {
            this.holder = holder;
            this.contents = contents;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            if (holder != null && contents != null) {
                TaskField data = getDatas().get(holder.getAdapterPosition());
                // Text that is not a valid mobile number is not stored. Instead contents falls
                // back to the item's current value, so a half-typed number never replaces the last
                // accepted one.
                if (data.f_fieldname.equals("f_qlrsjh")) {
                    if (PhoneNumUtil.isMobileNO(editable.toString())) {
                        contents.put(data.f_fieldname, editable.toString());
                    } else {
                        contents.put(data.f_fieldname, (String) data.getValue());
                    }
                } else {
                    contents.put(data.f_fieldname, editable.toString());
                }
            }
        }
    }


    @Override
    public int getLayout(int viewType) {
        // Reuses the row layout of ConfigTaskJbxxAdapter, which is why the same view ids are
        // looked up in bindData.
        return R.layout.item_config_task_jbxx_recycler;
    }


    //利用回调
    public interface onMetainfoListener {
        void onCheckMetainfo(TaskField taskfield);
    }

    public void setOnMetainfoListener(onMetainfoListener onMetainfoListener) {
        this.onMetainfoListener = onMetainfoListener;
    }


}
