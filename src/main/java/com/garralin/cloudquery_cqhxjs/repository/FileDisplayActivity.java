/*
 * Opens a local file in a full-screen SuperFileView. show starts the activity with the path in an
 * extra, onCreate hands that path to the view through its listener, and onDestroy stops the
 * reader.
 */
package com.garralin.cloudquery_cqhxjs.repository;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garralin.cloudquery_cqhxjs.BaseActivity;

import java.io.File;

/**
 * 文档浏览：用 SuperFileView 显示本地文件
 */
public class FileDisplayActivity extends BaseActivity {

    private SuperFileView superFileView;

    public static void show(Context context, String path) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra("path", path);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("path");
        superFileView = new SuperFileView(this);
        setContentView(superFileView);
        // The title is only the file name; if the extra is missing, the title is empty.
        setTitle(path == null ? "" : new File(path).getName());
        superFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView view) {
                view.displayFile(path);
            }
        });
        // show calls the listener synchronously, so displayFile runs during onCreate.
        superFileView.show();
    }

    @Override
    protected void onDestroy() {
        if (superFileView != null) {
            superFileView.onStopDisplay();
        }
        super.onDestroy();
    }
}
