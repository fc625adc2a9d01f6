package com.garralin.cloudquery_cqhxjs.configtask.ui;

import com.garralin.cloudquery_cqhxjs.help.PicSourceDialog;

/**
 * Photo-source choice for one position. Choosing a photo calls select() without the position,
 * while taking one passes it on; both close the dialog.
 */
class ConfigZjdPlotAreaMgr$19 implements PicSourceDialog.PicSourceListener {

        final ConfigZjdPlotAreaMgr this$0;
        final PicSourceDialog val$dialog;
        final int val$position;

        ConfigZjdPlotAreaMgr$19(ConfigZjdPlotAreaMgr mgr, int position, PicSourceDialog dialog) {
            this$0 = mgr;
            val$position = position;
            val$dialog = dialog;
        }

        @Override
        public void onChoosePhoto(int i) {
            this$0.select();
            val$dialog.dismiss();
        }

        @Override
        public void onTakePhoto(int i) {
            this$0.takeCamera(val$position);
            val$dialog.dismiss();
        }
    }
