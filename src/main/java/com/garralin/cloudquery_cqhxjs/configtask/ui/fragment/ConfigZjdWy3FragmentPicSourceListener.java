package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import com.garralin.cloudquery_cqhxjs.help.PicSourceDialog;

/**
 * Source-choice listener for the photo slot at position. The code argument is ignored, and the
 * dialog is closed only after the chosen action starts.
 */
class ConfigZjdWy3FragmentPicSourceListener implements PicSourceDialog.PicSourceListener {
    final ConfigZjdWy3Fragment fragment;
    final PicSourceDialog dialog;
    final int position;

    ConfigZjdWy3FragmentPicSourceListener(ConfigZjdWy3Fragment fragment, int position, PicSourceDialog dialog) {
        this.fragment = fragment;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onTakePhoto(int code) {
        this.fragment.takeCamera(this.position);
        this.dialog.dismiss();
    }

    @Override
    public void onChoosePhoto(int code) {
        // The gallery path passes no position, unlike takeCamera.
        this.fragment.select();
        this.dialog.dismiss();
    }
}
