package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import com.garralin.cloudquery_cqhxjs.help.PicSourceDialog;

/**
 * Source-choice listener for the photo slot at val$position. The code argument is ignored, and the
 * dialog is closed only after the chosen action starts.
 */
class ConfigZjdWy3Fragment$8 implements PicSourceDialog.PicSourceListener {
    final ConfigZjdWy3Fragment this$0;
    final PicSourceDialog val$dialog;
    final int val$position;

    ConfigZjdWy3Fragment$8(ConfigZjdWy3Fragment configZjdWy3Fragment, int i, PicSourceDialog picSourceDialog) {
        this.this$0 = configZjdWy3Fragment;
        this.val$position = i;
        this.val$dialog = picSourceDialog;
    }

    @Override
    public void onTakePhoto(int code) {
        this.this$0.takeCamera(this.val$position);
        this.val$dialog.dismiss();
    }

    @Override
    public void onChoosePhoto(int code) {
        // The gallery path passes no position, unlike takeCamera.
        this.this$0.select();
        this.val$dialog.dismiss();
    }
}
