/*
 * Lets the user report errors for the cloud-service records passed in the intent under "list":
 * they pick an error type, write a description, attach up to six photos from the camera or the
 * photo picker, and submit. Photos live in imgs, where the takePhotos placeholder stands for the
 * add tile and stays the last element while present, because new photos are inserted at index 0.
 * Each added photo is compressed into a cache file, and that path is what the upload sends. The
 * upload runs on the IO scheduler, and its Disposable is shared with the progress-dialog cancel
 * handler and onDestroy so either can stop it.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.PicShowActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceReportAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceReportBean;
import com.garralin.cloudquery_cqhxjs.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_cqhxjs.help.adapter.HelpPicAdapter;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ImgCompressUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;
import com.garralin.cloudquery_cqhxjs.view.TypeSelectDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 错误上传页面
 */

public class CloudServiceReportActivity extends Activity {
    private ProgressDialog progressDialog;// 上传提示框
    /**
     * Set in onSubscribe of the upload observer; read by the cancel handler, the error and
     * completion callbacks, and onDestroy.
     */
    private Disposable disposable;// 上传操作的订阅对象
    private View backView,lyErrorType;
    private Button commitLayout;
    private Context mContext;
    private ImageView ivErrorType;
    private TextView tvErrorType;
    private EditTextWithScrollView etProblemContent;//错误描述
    private RecyclerView cloudservicesRecycler, photeRecycler;
    private CloudServiceReportAdapter cloudServiceAdapter;
    private List<CloudServiceReportBean> cloudServiceList;
    private SurveyApp app;
    private HelpPicAdapter photoAdapter;
    /**
     * Request code for the photo picker; the camera uses 31.
     */
    private static final int PHOTO_CODE = 112;
    /**
     * Photos shown in the grid, newest first, with takePhotos as the last entry whenever the add
     * tile is present.
     */
    private List<QuestionAnswerPic> imgs = new ArrayList<>();
    /**
     * Placeholder for the add tile; the tap handler tells it apart from real photos by reference.
     */
    private QuestionAnswerPic takePhotos = new QuestionAnswerPic();
    /**
     * Output file of the current camera capture, set just before the camera starts and read when
     * result code 31 arrives.
     */
    private File tmpPicFile;//图片
    private ImgBroadcastReceiver imgBordcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.cloud_service_report);
        mContext = this;
        app = (SurveyApp) this.getApplication();
        // Null if the intent has no "list"; the adapter gets it as is, and the commit button
        // checks for null or empty.
        cloudServiceList = (List<CloudServiceReportBean>) getIntent().getSerializableExtra("list");
        backView = findViewById(R.id.cloud_service_back);
        commitLayout = (Button) findViewById(R.id.ly_commit);
        lyErrorType = findViewById(R.id.ly_error_type);
        ivErrorType = (ImageView) findViewById(R.id.iv_error_type);
        tvErrorType = (TextView) findViewById(R.id.tv_error_type);
        etProblemContent = (EditTextWithScrollView) findViewById(R.id.ets_problem_content);
        cloudservicesRecycler = (RecyclerView) findViewById(R.id.recycler_cloudservices);
        cloudservicesRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        cloudServiceAdapter = new CloudServiceReportAdapter(mContext, cloudServiceList);
        cloudservicesRecycler.setAdapter(cloudServiceAdapter);
        photeRecycler = (RecyclerView) findViewById(R.id.phote_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        photeRecycler.setLayoutManager(gridLayoutManager);
        // The grid starts with only the add tile, so the user begins with zero photos.
        imgs.add(takePhotos);
        photoAdapter = new HelpPicAdapter(imgs);
        photeRecycler.setAdapter(photoAdapter);
        imgBordcast = new ImgBroadcastReceiver();
        // Any broadcast with action "pic.xx" puts the add tile back; see ImgBroadcastReceiver.
        registerReceiver(imgBordcast, new IntentFilter("pic.xx"));
        initClick();
    }

    /**
     * Wires all listeners; it runs after photoAdapter is created, which setActionListener needs.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lyErrorType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setErrorTypeDialog();
            }
        });
        etProblemContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns only when the length is exactly 500, for example right after the 500th
                // character is typed; other lengths show nothing.
                if (s.length() == 500){
                    ToastUtil.showMsg(mContext, "最多输入500字");
                }
            }
        });
        // 图片回调
        photoAdapter.setActionListener(new HelpPicAdapter.PicActionListener() {
            @Override
            public void onItemClick2(int pos) {
                //查看大图
                if (imgs.get(pos) != takePhotos) {
                // Taps on the add tile do nothing; only real photos open the viewer. The whole
                // list is handed over through SurveyApp, and isContain records whether that list
                // includes the placeholder.
                Intent detailIntent = new Intent(mContext, PicShowActivity.class);
                detailIntent.putExtra("tag", 3);
                detailIntent.putExtra("pos", pos);
                if (imgs.contains(takePhotos)) {
                    detailIntent.putExtra("isContain", true);
                } else {
                    detailIntent.putExtra("isContain", false);
                }
                ((SurveyApp) getApplication()).setPicList(imgs);
                startActivity(detailIntent);}
            }

            @Override
            public void onItemEdit(int pos) {
                //跳转相册
                Intent intent = new Intent(mContext, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", false);
                // 默认选择模式
                intent.putExtra("select_mode", 1);
                // 默认选择数量
                if (imgs.contains(takePhotos)) {
                    // The limit is six minus the photos already present, not counting the tile:
                    // two photos plus the tile give size 3 and max_num 6 - 2 = 4.
                    intent.putExtra("max_num", 6 - (imgs.size() - 1));
                } else {
                    intent.putExtra("max_num", 6 - imgs.size());
                }
                startActivityForResult(intent, PHOTO_CODE);
            }

            @Override
            public void onAddPicture(int pos) {
                //拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    // 创建保存图片的文件
                    tmpPicFile = FileUtil.createFile(mContext, System.currentTimeMillis() + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPicFile));
                    startActivityForResult(intent, 31);
                } else {
                    ToastUtil.showMsg(mContext, R.string.msg_no_camera);
                }
            }
        });
        //提交错误信息
        commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: online login, network, then a non-empty record list; the
                // upload starts only when all pass. An empty or missing list is reported as
                // already uploaded.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else if (cloudServiceList == null || cloudServiceList.size() == 0) {
                    ToastUtil.showMsgInCenterLong(mContext, "错误信息已上传");
                } else {
                    progressDialog = new ProgressDialog(mContext);
                    progressDialog.setTitle("请稍后...");
                    progressDialog.show();
                    // Cancelling the dialog disposes the running upload, which stops later
                    // callbacks; the toast shows only if the upload was still active.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                                ToastUtil.showMsgInCenterLong(mContext, "上传已取消");
                            }
                        }
                    });

                    StringBuilder sbNumbers = new StringBuilder();
                    for (CloudServiceReportBean cloudServiceReportBean:cloudServiceList){
                        sbNumbers.append( cloudServiceReportBean.id+",");
                    }
                    // Joins the record ids with commas and drops the trailing one, so ids 3 and 7
                    // give "3,7"; the list is known to be non-empty here, so there is always a
                    // comma to remove.
                    sbNumbers.deleteCharAt(sbNumbers.length() - 1);
                    SurveyApp surveyApp = (SurveyApp) mContext.getApplicationContext();
                    // If the package lookup fails, the version name stays empty and the upload
                    // still goes ahead.
                    String versionName = "";
                    try {
                        versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    List<File> list = new ArrayList<>();
                    // The bound leaves out the last entry when the tile is present, since the tile
                    // is always last; each remaining url is the compressed cache path.
                    for (int i = 0; i < (imgs.contains(takePhotos) ? imgs.size() - 1 : imgs.size()); i++) {
                        list.add(new File(imgs.get(i).getUrl()));
                    }

                    // The chosen error type text is sent as the deviceType argument.
                    String deviceType = tvErrorType.getText().toString();
                    String errorMsg = etProblemContent.getText().toString();
                    String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");//操作用户的手机号

                    HttpApiClient.getInstance().postCloudQueryError(surveyApp, sbNumbers.toString(), surveyApp.getUserID(),
                            surveyApp.getUserName(), versionName, user,deviceType,errorMsg,list)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Stored so the cancel handler and onDestroy can stop this
                                    // upload.
                                    disposable = d;
                                }

                                @Override
                                public void onNext(Object o) {
                                    // Each emitted item is cast to String before the success
                                    // dialog opens.
                                    showSuccessDialog((String) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Dismisses the progress dialog and shows the error message,
                                    // leaving the user on the page with their input to retry.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(mContext, "上传失败 : " + e.getMessage(), Toast.LENGTH_SHORT).show();

                                    //上传失败之后 关闭disposable
                                    if (disposable != null && !disposable.isDisposed()) {
                                        disposable.dispose();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    if (disposable != null && !disposable.isDisposed()) {
                                        disposable.dispose();
                                    }
                                }

                                void showSuccessDialog(String message) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    TwoButtonDialog twoButtonDialog = new TwoButtonDialog(mContext, "", "提交成功！ 谢谢您的报错！" + "\n(相关记录及回复请到【问题反馈】查看)");
                                    twoButtonDialog.show();
                                    // Only the right, confirm button does anything, and it closes
                                    // this page; the left button gets empty text.
                                    twoButtonDialog.setLeftButtonText("");
                                    twoButtonDialog.setRightButtonText("确定");
                                    twoButtonDialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
                                        @Override
                                        public void onLeftButtonClick() {
                                        }

                                        @Override
                                        public void onRightButtonClick() {
                                            finish();
                                        }
                                    });
                                    WindowManager.LayoutParams p = twoButtonDialog.getWindow().getAttributes();  // 获取对话框当前的参数值
                                    // Widens the dialog to the full display width; the attributes
                                    // must be set on the window again for the change to apply.
                                    p.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
                                    twoButtonDialog.getWindow().setAttributes(p);
                                }
                            });
                }
            }
        });
    }

    private void setErrorTypeDialog() {
        final TypeSelectDialog dialog =  new TypeSelectDialog(this, R.style.ActionSheetDialogStyle);
        // setSelection gets 7 and the current type text, trimmed; the chosen value replaces the
        // label and is later sent with the report.
        dialog.setSelection(7, tvErrorType.getText().toString().trim());
        dialog.setListener(new TypeSelectDialog.TypeSelectListener() {
            @Override
            public void onItemSelected(int position, String value) {
                tvErrorType.setText(value);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //拍照后图片
        if (requestCode == 31 && resultCode == RESULT_OK) {
            String picPath = "";
            // Without tmpPicFile there is no captured file to read, so the user is asked to retry
            // and nothing is added.
            if (tmpPicFile == null) {
                ToastUtil.showMsg(mContext, "抱歉，拍照失败，请重新拍照！");
                return;
            }
            picPath = tmpPicFile.getAbsolutePath();
            //已满六张时移除最后一张
            if (imgs.size() == 6) {
                // At six entries the last one is dropped before adding: with five photos plus the
                // tile, the tile goes, leaving six photos and no add tile; with six photos the
                // oldest photo goes.
                imgs.remove(imgs.size() - 1);
            }
            // 将图片添加到图片列表
            QuestionAnswerPic pic = new QuestionAnswerPic();
            File f = new File(picPath);
            // The compressed copy is named after the source file under TEMP_PATH/imgCasch; if that
            // file already exists, it is reused without compressing again.
            picPath = SurveyApp.TEMP_PATH + File.separator + "imgCasch" + File.separator + f.getName();
            File cashFile = new File(picPath);
            if (!cashFile.exists()) {
                //压缩照片
                ImgCompressUtil.compressImage(tmpPicFile.getAbsolutePath(), picPath, 30);
            }
            Bitmap newBm = BitmapFactory.decodeFile(picPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the cached image as JPEG at quality 40 and keeps the bytes as picData,
            // while url keeps the cache path used by the upload.
            newBm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] photoBytes = baos.toByteArray();
            // 设置缩略图路径
            pic.setUrl(picPath);
            pic.setPicData(photoBytes);
            // 临时添加到最前面
            imgs.add(0, pic);
            // Inserting at index 0 keeps the newest photo first and the tile last.
            photoAdapter.notifyDataSetChanged();
        }
        //选择照片
        if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
            //防止点进相册又退出的出现空指针异常
            if (data == null) {
                ToastUtil.showMsg(mContext, "抱歉，选择照片失败，请重新选择！");
                return;
            }
            ArrayList<String> picPathArr = data
                    .getStringArrayListExtra("picker_result");
            if (picPathArr != null) {
                // Each picked path goes through the same steps as a camera photo: trim to at most
                // six entries, compress into the cache, re-encode, insert at the front.
                for (String picPath : picPathArr) {
                    //已满六张时移除最后一张
                    if (imgs.size() == 6) {
                        imgs.remove(imgs.size() - 1);
                    }
                    // 将图片添加到图片列表
                    QuestionAnswerPic pic = new QuestionAnswerPic();
                    File f = new File(picPath);
                    // Keeps the source path, because picPath is replaced by the cache path before
                    // compression reads the source.
                    final String path = picPath;
                    picPath = SurveyApp.TEMP_PATH + File.separator + "imgCasch" + File.separator + f.getName();
                    File cashFile = new File(picPath);
                    if (!cashFile.exists()) {
                        //压缩照片
                        ImgCompressUtil.compressImage(path, picPath, 30);
                    }
                    Bitmap newBm = BitmapFactory.decodeFile(picPath);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    newBm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                    byte[] photoBytes = baos.toByteArray();
                    // 设置缩略图路径
                    pic.setUrl(picPath);
                    pic.setPicData(photoBytes);
                    // 临时添加到最前面
                    imgs.add(0, pic);
                }
                // One refresh after all picks are inserted.
                photoAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (imgBordcast != null) {
            // Unregisters the receiver registered in onCreate, and disposes an upload still
            // running so its callbacks stop once this page is gone.
            unregisterReceiver(imgBordcast);
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Appends the add tile if it is missing and refreshes the grid; a repeated broadcast only
     * refreshes, so the tile never appears twice.
     */
    private class ImgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 添加拍照按钮
            if (photoAdapter != null) {
                if (!imgs.contains(takePhotos)) {
                    imgs.add(takePhotos);
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }
}
