/*
 * Shows a work group's name and ID, fetches that group's QR code image from the server and lets
 * the user save the QR card to the device. start() passes the name and ID as intent extras.
 * onCreate builds the progress dialog and subscription container, binds the views, reads the
 * extras and then calls getQr. A successful download reveals the save button, whose handler saveQr
 * renders the card layout to an image, copies it into the media folder and announces it to the
 * media scanner. onDestroy cancels any pending download.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ScreenShotUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class WorkGroupQRActivity extends BaseActivity {

    /**
     * This layout is what saveQr captures, so whatever it shows at save time is exactly what ends
     * up in the saved image.
     */
    private RelativeLayout ly_qr;

    private TextView tv_username;
    private TextView tv_userid;
    private ImageView iv_icon;
    private ImageView iv_qr;
    private TextView tv_error;
    private TextView tv_save;

    private ProgressDialog mProgressDialog;

    private String groupName;
    /**
     * Filled from the "id" extra; a null or empty value makes getQr return before any request is
     * made.
     */
    private String groupid;

    private CompositeDisposable compositeDisposable;
    private final static int SERVER_QR = 1;
    private PubDef.GwBytes bytes = new PubDef.GwBytes();
    private StringBuffer strErr = new StringBuffer();
    private boolean m_bResult = false;

    /**
     * Guards run in order (online login, then network, then group ID), and the first that fails
     * ends the call before the dialog is shown.
     */
    private void getQr() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Unlike the checks above, this exit shows no message, so the screen just stays without a
        // QR image.
        if (TextUtils.isEmpty(groupid)) {
            return;
        }

        // Shown only after every guard has passed, so both the success and the error consumer
        // below must dismiss it.
        mProgressDialog.show();

        // For example, groupid "42" gives "/workGroup/getQRCodeOfWorkGroup.action?workGroupId=42",
        // appended to the prefix from SurveyLogic.
        String urlTail = "/workGroup/getQRCodeOfWorkGroup.action?workGroupId=" + groupid;
        Disposable disposable = HttpApiClient.getInstance().getBytes(SurveyLogic.getUrlPrefix(), urlTail)
                .compose(RxJavaUtil.<byte[]>transformerToMain())
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] buffer) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // An empty or null body counts as failure, but only a toast is shown;
                        // tv_save and tv_error keep their current visibility.
                        if (buffer == null || buffer.length == 0) {
                            ToastUtil.showMsg(mContext, "获取二维码失败");
                        } else {
                            // Glide decodes the raw image bytes itself; the save button appears
                            // only on this path, so saving is offered only after a non-empty
                            // download.
                            Glide.with(mContext).asBitmap().load(buffer).into(iv_qr);
                            tv_save.setVisibility(View.VISIBLE);
                            tv_error.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        tv_save.setVisibility(View.GONE);
                        tv_error.setVisibility(View.VISIBLE);
                        tv_error.setText(throwable.getMessage());
                    }
                });
        // Kept in the container so onDestroy can cancel a download that is still running.
        compositeDisposable.add(disposable);
    }

    private void initView() {
        ly_qr = (RelativeLayout) findViewById(R.id.ly_qr);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_error = (TextView) findViewById(R.id.tv_error);
        // Cleared so no text shows before the first request finishes.
        tv_error.setText("");
        tv_username = (TextView) findViewById(R.id.activity_qr_username);
        tv_userid = (TextView) findViewById(R.id.activity_qr_userid);
        iv_qr = (ImageView) findViewById(R.id.activity_qr_iv);
        tv_save = (TextView) findViewById(R.id.activity_qr_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQr();
            }
        });
    }

    private void initWorkGroupInfo() {
        Intent intent = getIntent();
        groupName = intent.getStringExtra("name");
        groupid = intent.getStringExtra("id");

        tv_username.setText(groupName);
        // With id "42" this displays "ID：42"; a missing extra displays "ID：null".
        tv_userid.setText("ID：" + groupid);
    }

    private void saveQr() {
        // A millisecond timestamp such as 12345 gives "12345.jpg", so repeated saves get distinct
        // names.
        String fileName = System.currentTimeMillis() + ".jpg";
        String path = SurveyApp.TEMP_PATH + File.separator + fileName;
        //创建目录
        File file = new File(SurveyApp.TEMP_PATH);
        if(!file.exists()){
            file.mkdirs();
        }

        //创建文件
        File image = new File(SurveyApp.TEMP_PATH, fileName);

        // Asks for a redraw of the card before it is copied into a bitmap.
        ly_qr.invalidate();
        //保存到设备
        boolean ret = ScreenShotUtil.saveBitmap(ScreenShotUtil.getViewBitmap(ly_qr), path);
        if (!ret)
            ToastUtil.showMsgInCenterShort(mContext, "保存失败！");

        // This checks for the file on disk rather than using ret, so a failed write can show two
        // failure messages.
        if(image.exists()) {
            StringBuffer pstr = new StringBuffer();
            // Copies under the same name into SAVE_MEDIAS_PATH, and pstr collects the error text
            // shown if the copy fails.
            if (FileUtil.copyFile(image.getParent(), image.getName(), SurveyApp.SAVE_MEDIAS_PATH,
                    image.getName(), null, pstr)) {
                // The scan broadcast lets the gallery pick up the new file; the temporary copy is
                // deleted only after a successful copy.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, image.getName()))));
                ToastUtil.showMsg(mContext, "保存成功！");
                image.delete();
            } else {
                ToastUtil.showMsg(mContext, "保存失败：" + pstr);
            }
        }
        else{
            ToastUtil.showMsg(mContext, "保存失败：文件不存在！");
        }
    }

    /**
     * The "name" and "id" keys must match the ones initWorkGroupInfo reads.
     */
    public static void start(Context context, String name, String id) {
        Intent intent = new Intent(context, WorkGroupQRActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group_qr);
        setTitle("工作组二维码名片");

        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setMessage("正在生成二维码...");
        mProgressDialog.setTitle("");
        // Created before getQr runs, because getQr adds its subscription to it.
        compositeDisposable = new CompositeDisposable();
        initView();
        // Must follow initView, since it writes into the bound text views, and must precede getQr,
        // which needs groupid.
        initWorkGroupInfo();

        getQr();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing cancels an unfinished download so its consumers no longer run after the
        // activity is gone.
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

    }
}
