/*
 * Shows the user's QR business card: avatar, name and ID, plus a QR image fetched from the server.
 * onCreate builds the dialog, then calls initViews, initData and requestQrCode in that order,
 * because the request needs userId from initData. After a 500 ms delay a worker thread fills
 * qrBytes, success and errorBuffer and posts message 1 to qrHandler, which shows the image and
 * reveals the save button. saveQrImage snapshots qrLayout to a temp JPEG, copies it to the media
 * folder and asks the media scanner to index it.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ScreenShotUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;

import java.io.File;

public class PersonQRActivity extends BaseActivity {

    private RelativeLayout qrLayout;
    private ImageView iconView;
    private TextView usernameView;
    private TextView useridView;
    private ImageView qrImageView;
    private TextView saveView;

    private String userId;
    private String userName;
    private ProgressDialog progressDialog;
    /**
     * Filled in place by getPersonalCode on the worker thread; qrHandler reads buf afterwards.
     */
    private PubDef.GwBytes qrBytes=new PubDef.GwBytes();
    private StringBuffer errorBuffer=new StringBuffer();
    private boolean success=false;

    private void initViews(){
        qrLayout=(RelativeLayout)findViewById(R.id.ly_qr);
        iconView=(ImageView)findViewById(R.id.iv_icon);
        usernameView=(TextView)findViewById(R.id.activity_qr_username);
        useridView=(TextView)findViewById(R.id.activity_qr_userid);
        qrImageView=(ImageView)findViewById(R.id.activity_qr_iv);
        saveView=(TextView)findViewById(R.id.activity_qr_save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQrImage();
            }
        });
    }

    private void initData(){
        Intent intent=getIntent();
        // Passes the "name" extra and the saved username from the "user" preferences to
        // StringUtil.getString.
        userName= StringUtil.getString(intent.getStringExtra("name"),
                (String) SharedPrefrencesUtil.getData(mContext, "user", "username",""));
        userId=intent.getStringExtra("id");
        userId= StringUtil.getString(intent.getStringExtra("id"),
                (String) SharedPrefrencesUtil.getData(mContext, "user", "userId",""));
        Glide.with(mContext).load(app.getUserImgUrl()).apply(new RequestOptions().transform(new CircleCropTransformation())
                .placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def)).into(iconView);
        usernameView.setText(userName);
        useridView.setText("ID："+userId);
    }

    private void requestQrCode(){
        // With no user ID, no request is made and the dialog is never shown.
        if(!TextUtils.isEmpty(userId)){
            progressDialog.show();
            // The delayed Runnable runs on the main thread, so it starts a worker thread to keep
            // the server call off the UI thread.
            qrHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            success=app.getSurveyLogic().getPersonalCode(qrBytes, userId, errorBuffer);
                            qrHandler.sendEmptyMessage(1);
                        }
                    }).start();
                }
            },500);
        }
    }

    Handler qrHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                progressDialog.dismiss();
                if(!success){
                    ToastUtil.showMsg(mContext,"获取二维码失败："+errorBuffer);
                }else if(qrBytes==null || qrBytes.buf==null || qrBytes.buf.length==0){
                    ToastUtil.showMsg(mContext,"获取二维码失败！");
                }else{
                    // Glide decodes the raw bytes as a bitmap, and the save button appears only
                    // once an image exists.
                    Glide.with(mContext).asBitmap().load(qrBytes.buf).into(qrImageView);
                    saveView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void saveQrImage(){
        // The file is named by the current time in milliseconds, so repeated saves get distinct
        // names.
        String tempImgPathName = System.currentTimeMillis()+".jpg";
        String tempImgFullPath = SurveyApp.TEMP_PATH + File.separator + tempImgPathName;
        File  tempDir =new  File(SurveyApp.TEMP_PATH);
        if(!tempDir.exists()){
            tempDir.mkdirs();
        }
        File tempFile=new  File(SurveyApp.TEMP_PATH,tempImgPathName);
        // Captures qrLayout as it is drawn on screen, not the raw QR bytes.
        qrLayout.invalidate();
        Bitmap b = ScreenShotUtil.getViewBitmap(qrLayout);
        // A failed save only shows a toast and does not return, so the existence check below then
        // decides which message follows.
        if(!ScreenShotUtil.saveBitmap(b,tempImgFullPath)){
            ToastUtil.showMsgInCenterShort(mContext,"保存失败！");
        }
        if (tempFile.exists()) {
            StringBuffer errorInfo = new StringBuffer();
            // Copies to SAVE_MEDIAS_PATH under the same name; the temp file is deleted only after
            // a successful copy.
            if (FileUtil.copyFile(tempFile.getParent(), tempFile.getName(),
                    SurveyApp.SAVE_MEDIAS_PATH, tempFile.getName(), null, errorInfo)) {
                // The scan broadcast makes the copied image visible to gallery apps.
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH,
                                        tempFile.getName()))));
                ToastUtil.showMsg(mContext,"保存成功！");
                tempFile.delete();
            } else {
                ToastUtil.showMsg(mContext,"保存失败："+errorInfo);
            }
        } else {
            ToastUtil.showMsg(mContext,"保存失败：文件不存在！");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_qr);
        setTitle("二维码名片");

        // The dialog must exist before requestQrCode, which shows it, and before qrHandler, which
        // dismisses it.
        progressDialog=new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        Common.SetProgressDialog(progressDialog, 0);
        progressDialog.setMessage("正在生成二维码...");
        progressDialog.setTitle("");
        initViews();
        initData();
        requestQrCode();
    }
}
