/*
 * Shows a swipeable pager over a list of Media passed in the launching Intent and returns the
 * user's choice to the caller. The static startForResult helpers pack the list, start index and
 * flags into extras. onCreate unpacks them, builds the pager, and shows or hides the delete and
 * change buttons. The OK and delete actions end the activity with a result that is either
 * broadcast or set, depending on the platform level. The type change always uses setResult with
 * code 2 and the modified Media.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.adapter.MediaPagerAdapter;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaPicViewActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Set to the Media on the visible page when the type sheet opens; the sheet item listener
     * changes and returns this object.
     */
    private Media currentMedia;

    private ViewPager viewPager;
    private MediaPagerAdapter mediaAdapter;
    private int currentPosition;
    private boolean showSingle = false;
    /**
     * Read from the "hindDelete" extra, which only the Fragment overload of startForResult writes;
     * launches from an Activity leave it false, so the delete button stays shown.
     */
    private boolean hideDelete = false;
    private boolean hasChange = false;
    /**
     * Echoed back in the broadcast result so the receiver can match it to the original request; -1
     * when the extra is absent.
     */
    private int requestCode;

    private View okButton;
    private View deleteButton;
    private View changeButton;
    private TextView changeTextView;
    private View saveButton;


    private StringBuffer errorBuffer = new StringBuffer();
    private boolean busy = false;

    private List<Media> medias;

    /**
     * Asks for confirmation, then finishes with isDel true and the Media on the current page. On
     * API 21 and lower the result is sent as a broadcast with action
     * com.leader.activity_for_result, which also carries result_code and request_code. Above that
     * level it is returned through setResult with RESULT_OK.
     */
    private void showDeleteConfirm() {
        MessageDialog2 messageDialog2 = new MessageDialog2(this,null,"确定删除这张图片吗？", 2);
        messageDialog2.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 messageDialog2) {
                messageDialog2.dismiss();

                // Stays null if the pager is missing, and is then sent as a null deleteMedia
                // extra.
                Media media = null;
                if(viewPager != null)
                {
                    int newPos = viewPager.getCurrentItem();
                    media = medias.get(newPos);
                }

                if (Build.VERSION.SDK_INT <= 21) {
                    Intent intent = new Intent();
                    intent.setAction("com.leader.activity_for_result");
                    intent.putExtra("isDel", true);
                    intent.putExtra("deleteMedia", media);
                    intent.putExtra("result_code", RESULT_OK);
                    intent.putExtra("request_code", requestCode);
                    sendBroadcast(intent);
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra("isDel", true);
                    i.putExtra("deleteMedia", media);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }

            @Override
            public void onNegative(MessageDialog2 messageDialog2) {
                messageDialog2.dismiss();
            }
        });
        messageDialog2.show();
        messageDialog2.setSize(0.85,0.22);
    }

    /**
     * Activity launcher. The Media list must be Serializable at run time because of the cast.
     * request_code is both the startActivityForResult code and an extra, so the broadcast path can
     * return it. This overload writes no hindDelete extra.
     */
    public static void startForResult(Activity activity, int clip_index, Boolean isShowSingle, List<Media> medias, boolean hasChange, int who, int request_code) {
        Intent intent = new Intent(activity, MediaPicViewActivity.class);
        intent.putExtra("index", clip_index);
        intent.putExtra("isShowSingle", isShowSingle);
        intent.putExtra("hasChange", hasChange);
        intent.putExtra("who", who);
        intent.putExtra("medias", (Serializable) medias);
        intent.putExtra("request_code", request_code);
        activity.startActivityForResult(intent, request_code);
    }

    /**
     * Fragment variant that also passes hideDelete under the key "hindDelete", which onCreate
     * reads back with the same spelling; the result is delivered to the fragment's
     * onActivityResult.
     */
    public static void startForResult(Fragment fragment, int clip_index,boolean hideDelete, Boolean isShowSingle, List<Media> medias, boolean hasChange, int who, int request_code) {
        Intent intent = new Intent(fragment.getActivity(), MediaPicViewActivity.class);
        intent.putExtra("index", clip_index);
        intent.putExtra("isShowSingle", isShowSingle);
        intent.putExtra("hindDelete",hideDelete);
        intent.putExtra("hasChange", hasChange);
        intent.putExtra("who", who);
        intent.putExtra("medias", (Serializable) medias);
        intent.putExtra("request_code", request_code);
        fragment.startActivityForResult(intent, request_code);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtils.i("haha", "onPageScrollStateChanged: "+state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtils.i("haha", "onPageScrolled: "+position+", "+positionOffset+", "+positionOffsetPixels);

    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.i("haha", "onPageSelected: "+position);
        currentPosition = position;
    }

    /**
     * 调用来源，0 为房屋
     */
    private int whoType;

    // 修改图片类型
    private void showChangeTypeDialog() {

        // Returns early if onCreate has not built the pager. Otherwise it fixes currentMedia to
        // the visible page before the sheet opens, so the listener edits the Media that was shown
        // when the sheet appeared.
        if (viewPager == null || mediaAdapter == null) {
            return;
        }
        int newPos = viewPager.getCurrentItem();
        currentMedia = medias.get(newPos);

        List<MediaPicViewActivity.SheetOption> selectedOptions = new ArrayList<MediaPicViewActivity.SheetOption>();
        selectedOptions.clear();
        // The first option depends on the caller: whoType 0 gets the house attachment type, any
        // other value gets the parcel type; the ID card and certificate options follow in every
        // case.
        if (whoType == 0) {
            //房屋
            selectedOptions.add(new MediaPicViewActivity.SheetOption('\u00cb', "房屋附图", false));

        } else {
            //宗地
            selectedOptions.add(new MediaPicViewActivity.SheetOption('\u00ca', "宗地附图", false));
        }
        selectedOptions.add(new MediaPicViewActivity.SheetOption('\u00cd', "身份证照片", false));
        selectedOptions.add(new MediaPicViewActivity.SheetOption('\u00cc', "证书照片", false));

        ActionSheetDialog dialog = new ActionSheetDialog(this).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        {
            dialog.setTitle("请选择类型");
            for (int index = 0; index < selectedOptions.size(); ++index) {
                dialog.addItem(selectedOptions.get(index).label, selectedOptions.get(index).code, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                        // Each item carries its option code as its tag. Picking one writes that
                        // tag into currentMedia, shows a toast and finishes with result code 2
                        // rather than RESULT_OK, passing isChange and the changed Media as extras.
                        currentMedia.setTypeType(item.tag);
                        ToastUtil.showMsgInCenterLong(MediaPicViewActivity.this,"修改成功！");
                        Intent intent = new Intent();
                        intent.putExtra("isChange", true);
                        intent.putExtra("changeMedia", currentMedia);
                        setResult(2, intent);
                        finish();
                    }
                });
            }
        }

        dialog.show();

    }

    /**
     * Holder for one sheet entry: code becomes the item tag and label becomes its text.
     */
    public class SheetOption {
        public SheetOption(int code, String label, boolean selected) {
            this.code = code;
            this.label = label;
            this.selected = selected;
        }

        public int code;
        public String label;
        public boolean selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_pic_view);
        ActivityCollector.addActivity(this);
        ((SurveyApp) getApplication()).setPreview(false);
        showSingle = getIntent().getBooleanExtra("isShowSingle", false);
        hideDelete = getIntent().getBooleanExtra("hindDelete",false);
        hasChange = getIntent().getBooleanExtra("hasChange", false);
        whoType = getIntent().getIntExtra("who", 0);
        int index = getIntent().getIntExtra("index", -1);
        requestCode = getIntent().getIntExtra("request_code", -1);
        // Unchecked cast of the Serializable extra; this same list object is given to
        // MediaPagerAdapter and indexed by the delete and type actions.
        medias = (List<Media>) getIntent().getSerializableExtra("medias");
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        mediaAdapter = new MediaPagerAdapter(medias);

        viewPager.setAdapter(mediaAdapter);
        // Only a nonzero index moves the pager, since page 0 is already its initial item.
        if (index != 0) {
            viewPager.setCurrentItem(index);
        }

        okButton = findViewById(R.id.activity_picview_btn_ok);
        deleteButton = findViewById(R.id.activity_picview_btn_del);
        changeButton = findViewById(R.id.activity_picview_btn_change);
        changeTextView = (TextView) findViewById(R.id.activity_picview_tv_change);
        saveButton = findViewById(R.id.activity_picview_btn_save);
        // Save is hidden whatever extras were passed.
        saveButton.setVisibility(View.GONE);
        if (hideDelete){
            deleteButton.setVisibility(View.GONE);
        }

        // The change-type button appears only when the caller passed hasChange true.
        if (hasChange) {
            changeButton.setVisibility(View.VISIBLE);
        } else {
            changeButton.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK returns isDel false with no Media, using the same split as delete: a
                // broadcast on API 21 and lower, setResult above that.
                if (Build.VERSION.SDK_INT <= 21) {
                    Intent intent = new Intent();
                    intent.setAction("com.leader.activity_for_result");
                    intent.putExtra("isDel", false);
                    intent.putExtra("result_code", RESULT_OK);
                    intent.putExtra("request_code", requestCode);
                    sendBroadcast(intent);
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra("isDel", false);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeTypeDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made with ActivityCollector in onCreate.
        ActivityCollector.removeActivity(this);
    }

}
