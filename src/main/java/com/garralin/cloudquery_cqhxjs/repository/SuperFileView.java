/*
 * Wraps a TbsReaderView that is created on the first valid displayFile call and added to fill this
 * layout. The host sets an OnGetFilePathListener and then calls show, which invokes that listener;
 * the listener passes the path on to displayFile. The host calls onStopDisplay when it is
 * destroyed so the reader gets its onStop.
 */
package com.garralin.cloudquery_cqhxjs.repository;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * 文档显示控件（X5 TbsReaderView）：show() 时通过 OnGetFilePathListener 取得文件并 displayFile
 */
public class SuperFileView extends FrameLayout implements TbsReaderView.ReaderCallback {

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView superFileView);
    }

    private TbsReaderView readerView;
    private OnGetFilePathListener onGetFilePathListener;

    public SuperFileView(Context context) {
        this(context, null);
    }

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        this.onGetFilePathListener = listener;
    }

    public void show() {
        if (onGetFilePathListener != null) {
            onGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(String filePath) {
        // A null or missing path only logs an error and returns, and any content already shown
        // stays in place.
        if (filePath == null || !new File(filePath).exists()) {
            Log.e("SuperFileView", "文件不存在：" + filePath);
            return;
        }
        // The reader view is reused, so repeated displayFile calls do not stack several reader
        // views.
        if (readerView == null) {
            readerView = new TbsReaderView(getContext(), this);
            addView(readerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The reader is given a temp directory path, which is created here if it does not exist
        // yet.
        File tempDir = new File(SurveyApp.TEMP_PATH);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tempDir.getAbsolutePath());
        // Takes the text after the last dot, e.g. "pdf" from "/a/b.pdf"; a path with no dot yields
        // the whole path.
        String ext = filePath.substring(filePath.lastIndexOf('.') + 1);
        if (readerView.preOpen(ext, false)) {
            readerView.openFile(bundle);
        } else {
            Log.e("SuperFileView", "不支持的文件类型：" + ext);
        }
    }

    public void onStopDisplay() {
        if (readerView != null) {
            readerView.onStop();
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
    }
}
