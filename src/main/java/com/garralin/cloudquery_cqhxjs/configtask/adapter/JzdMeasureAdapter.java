/*
 * Shows one editable length per JZDMeasuerBean and records the typed text in metas, keyed by bean,
 * for callers of getMetas. Each bind swaps in a new DecimalTextWatcher, which first stores the
 * bean's current length and then stores the text after each edit. The watcher also limits input to
 * two decimals and a single leading zero. setDatas clears metas before loading a new list.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JzdMeasureAdapter extends CommomAdapter<JZDMeasuerBean> {
    /**
     * Keyed by bean instance, so lookups rely on the bean's equals and hashCode; values are raw
     * text, not parsed numbers.
     */
    private Map<JZDMeasuerBean, String> metas = new HashMap<>();

    @Override
    public void bindData(JZDMeasuerBean bean, BaseViewHolder holder, int position) {
        TextView name = (TextView) holder.getView(R.id.name);
        EditText val = (EditText) holder.getView(R.id.length);

        name.setText(bean.getName());
        // The previous watcher is kept in the view's tag. It is removed before setText so filling
        // a recycled field doesn't write into the prior bean's entry, and the new watcher is added
        // after setText so the fill isn't recorded as an edit.
        Object oldWatcher = val.getTag(R.id.length);
        if (oldWatcher instanceof TextWatcher) {
            val.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // A length of 0 shows an empty field rather than "0".
        val.setText(bean.getLength() == 0 ? "" : bean.getLength() + "");
        DecimalTextWatcher watcher = new DecimalTextWatcher(val, holder, metas);
        val.addTextChangedListener(watcher);
        val.setTag(R.id.length, watcher);
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_jzd_mesure_layout;
    }

    public Map<JZDMeasuerBean, String> getMetas() {
        return metas;
    }

    @Override
    public void setDatas(List<JZDMeasuerBean> list) {
        // Otherwise entries for beans from the old list would remain.
        metas.clear();
        super.setDatas(list);
    }

    /**
     * EditText小数点后数值输入控制
     */
    private class DecimalTextWatcher implements TextWatcher {

        /**
         * 控制保留的小数点位数
         */
        private int decimalPlaces = 2;
        private EditText editText;
        private BaseViewHolder holder;
        public Map<JZDMeasuerBean, String> metas;

        /**
         * Runs on every bind, so after a rebind the bean's entry holds getLength() + "" until the
         * user edits again.
         */
        public DecimalTextWatcher(EditText editText, BaseViewHolder holder, Map<JZDMeasuerBean, String> metas) {
            this.editText = editText;
            this.holder = holder;
            this.metas = metas;
            //先保存原始数据
            if (holder != null && metas != null) {
                // Looks up the bean by the holder's adapter position at that moment, not by the
                // position from bind time.
                JZDMeasuerBean item = getDatas().get(holder.getAdapterPosition());
                metas.put(item, item.getLength() + "");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // “.”后面超过2位后就不再让输入
            if (s.toString().contains(".")) {
                // More than two decimals are cut off, so "3.141" becomes "3.14". The setText call
                // reruns this watcher with the corrected text before returning.
                if (s.length() - 1 - s.toString().indexOf(".") > decimalPlaces) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + decimalPlaces + 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }
            // 如果第一个字符是“.”自动补0
            if (s.toString().trim().substring(0).equals(".")) {
                // A lone "." becomes "0.", with the cursor placed after it.
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }
            // 如果第一个数字是0，第二个不是点，就不允许继续输入
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                // "05" is cut back to "0", while "0.5" passes unchanged.
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Stores the final text, which after any correction above is the corrected value.
            if (holder != null && metas != null) {
                JZDMeasuerBean item = getDatas().get(holder.getAdapterPosition());
                metas.put(item, s.toString());
            }
        }
    }
}
