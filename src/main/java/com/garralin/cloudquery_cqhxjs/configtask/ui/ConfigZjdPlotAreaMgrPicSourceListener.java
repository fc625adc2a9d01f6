package com.garralin.cloudquery_cqhxjs.configtask.ui;

import com.garralin.cloudquery_cqhxjs.help.PicSourceDialog;

/**
 * Photo-source choice for one position. Choosing a photo calls select() without the position,
 * while taking one passes it on; both close the dialog.
 */
class ConfigZjdPlotAreaMgrPicSourceListener implements PicSourceDialog.PicSourceListener {

        final ConfigZjdPlotAreaMgr mgr;
        final PicSourceDialog dialog;
        final int position;

        ConfigZjdPlotAreaMgrPicSourceListener(ConfigZjdPlotAreaMgr mgr, int position, PicSourceDialog dialog) {
            this.mgr = mgr;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onChoosePhoto(int i) {
            mgr.select();
            dialog.dismiss();
        }

        @Override
        public void onTakePhoto(int i) {
            mgr.takeCamera(position);
            dialog.dismiss();
        }
    }
