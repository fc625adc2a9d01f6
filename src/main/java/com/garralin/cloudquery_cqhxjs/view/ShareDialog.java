/*
 * Offers up to three share targets and sends one file, or a list of files, to the chosen target
 * through ACTION_SEND or ACTION_SEND_MULTIPLE. Each target is hidden when its package is not
 * installed. A click builds the intent, wraps it in a chooser, starts it and closes the dialog.
 * One constructor sets filePath and the other sets filePaths; shareToApp uses filePath whenever it
 * is set.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog {

    private Context context;
    private String filePath;
    private List<String> filePaths;

    public ShareDialog(Context context, String filePath) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.filePath = filePath;
    }

    public ShareDialog(Context context, List<String> filePaths) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.filePaths = filePaths;
    }

    /**
     * Chooses the stream extra from the input. A single path or a one-element list gives
     * ACTION_SEND with one URI. A longer list gives ACTION_SEND_MULTIPLE with a URI list. A null
     * or empty list leaves the intent with no stream.
     */
    private void shareToApp(int type) {
        Intent intent = new Intent();
        //设置分享行为
        intent.setAction(Intent.ACTION_SEND);
        if(filePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));//添加文件
        }else if(filePaths != null &&  filePaths.size() == 1){
            Uri uri = Uri.fromFile(new File(filePaths.get(0)));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);//添加文件
        }else if (filePaths != null && filePaths.size() > 0) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String file : filePaths) {
                uris.add(Uri.fromFile(new File(file)));//添加文件
            }
            //多个文件使用批量分享
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置分享内容的类型
        intent.setType("*/*");
        // Types 1 to 3 each pin the intent to a fixed activity in another package. Any other value
        // leaves it unpinned.
        if (type == 1) {
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
        } else if (type == 2) {
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
        } else if (type == 3) {
            ComponentName comp = new ComponentName("com.tencent.minihd.qq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
        }
        //创建分享的选择器
        Intent chooser = Intent.createChooser(intent, "分享");
        context.startActivity(chooser);
    }

    /**
     * Scans the full installed-package list, logging each name, and returns true at the first one
     * equal to packagename. A null or empty list gives false.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        boolean installed = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageN = packages.get(i).packageName;
                Log.d("testt", packageN);
                if (packagename.equals(packageN)) {
                    return true;
                }
            }
        }
        return installed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_file_share_dialog);

        ImageView qqView = (ImageView) findViewById(R.id.iv_qq);
        ImageView wxView = (ImageView) findViewById(R.id.iv_wx);
        View qqhdView = findViewById(R.id.iv_qqhd);

        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each target starts the chooser first and then closes this dialog.
                shareToApp(1);
                dismiss();
            }
        });
        wxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp(2);
                dismiss();
            }
        });
        qqhdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp(3);
                dismiss();
            }
        });
        // Each target is hidden if its package is absent. This runs after the listeners are set,
        // and a view that is GONE receives no clicks.
        if (!isAppInstalled(context, "com.tencent.mobileqq")) {
            qqView.setVisibility(View.GONE);
        }
        if (!isAppInstalled(context, "com.tencent.mm")) {
            wxView.setVisibility(View.GONE);
        }
        if (!isAppInstalled(context, "com.tencent.minihd.qq")) {
            qqhdView.setVisibility(View.GONE);
        }
    }
}
