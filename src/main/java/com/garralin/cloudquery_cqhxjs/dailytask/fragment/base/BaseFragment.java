/*
 * Abstract fragment base that makes subclasses report unsaved edits and accept a listener told
 * whether the soft keyboard is showing.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public interface OnKeyBoardLister {
        public void showBaord(boolean isShow);
    }

    public abstract boolean checkChange();

    public abstract void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister);
}
