/*
 * Abstract fragment contract for photo screens: change tracking with reset, a scroll hook, and
 * save, back and delete photo actions.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment.base;

import android.support.v4.app.Fragment;

public abstract class BasePhotoFragment extends Fragment {
    public abstract void onScrollChange();

    public abstract boolean checkChange();

    public abstract void resetChange();

    public abstract void onSavePhotoClick();

    public abstract void onBackPhotoClick();

    public abstract void onDelPhotoClick();
}
