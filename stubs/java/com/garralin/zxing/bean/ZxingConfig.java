// Stand-in for the app's QR-scanner module (com.garralin.zxing.bean.ZxingConfig, a renamed zxing scanner
// wrapper served by no registry): the scanner's settings, passed to CaptureActivity as the extra "zxingConfig".
package com.garralin.zxing.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private boolean playBeep = true;
    private boolean shake = true;
    private boolean decodeBarCode = true;
    private int reactColor;
    private int frameLineColor;
    private int scanLineColor;
    private boolean fullScreenScan = true;

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    /** colour resource id of the frame corners */
    public void setReactColor(int reactColor) {
        this.reactColor = reactColor;
    }

    /** colour resource id of the frame */
    public void setFrameLineColor(int frameLineColor) {
        this.frameLineColor = frameLineColor;
    }

    /** colour resource id of the scan line */
    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    public boolean isShake() {
        return shake;
    }

    public int getFrameLineColor() {
        return frameLineColor;
    }
}
