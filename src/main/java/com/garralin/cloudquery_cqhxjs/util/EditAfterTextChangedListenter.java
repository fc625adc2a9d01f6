/*
 * TextWatcher base whose two other callbacks do nothing, so subclasses implement only
 * afterTextChanged.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.text.TextWatcher;

/**
 * 只需处理 afterTextChanged 的 TextWatcher
 */
public abstract class EditAfterTextChangedListenter implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
