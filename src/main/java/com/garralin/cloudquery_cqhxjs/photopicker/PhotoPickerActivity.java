/*
 * Loads image paths from the media store on a worker thread, shows them in a grid through
 * PhotoAdapter, and collects taps into mSelected. Single mode finishes on the first tap. Multi
 * mode toggles selections up to the cap and finishes from the right title text. The camera cell
 * inserts an empty media store row, lets a camera app fill it, then either deletes the row or adds
 * its path. Each chosen result leaves through returnResult, which echoes the start extras.
 */
package com.garralin.cloudquery_cqhxjs.photopicker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's image store, newest first, in a grid of three.
 * Extras: is_show_camera (a first cell that takes a new photo), select_mode (0: one picture, the
 * tap returns it; 1: several, up to max_num, 9 by default, returned with the 完成 button) and
 * str_title. The result holds the paths as "picker_result", together with the extras it was
 * started with (the evidence screen reads back its type, subtype and index).
 */
public class PhotoPickerActivity extends BaseActivity {
    public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_MAX_TOTAL = "max_num";
    public static final String EXTRA_TITLE = "str_title";
    public static final String KEY_RESULT = "picker_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    /**
     * Request code for the capture intent; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CAMERA = 1;

    private boolean mShowCamera;
    private int mSelectMode;
    private int mMaxNum;
    private final List<String> mPhotos = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private PhotoAdapter mAdapter;
    /**
     * Row inserted before the capture, kept so the result handler can read its path or delete it.
     */
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        mShowCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        mSelectMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        // Defaults are no camera cell, single mode, and at most 9 pictures in multi mode.
        mMaxNum = getIntent().getIntExtra(EXTRA_MAX_TOTAL, 9);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        tvTitle.setText(TextUtils.isEmpty(title) ? "选择图片" : title);
        if (mSelectMode == MODE_MULTI) {
            setRightText("完成");
            setRightTvVisibility(View.VISIBLE);
            setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult(mSelected);
                }
            });
            // Shows the starting count, such as 完成(0/9) for the default cap.
            refreshCommitText();
        }

        GridView gridView = (GridView) findViewById(R.id.photo_picker_grid);
        mAdapter = new PhotoAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell on, position 0 is that cell and not a photo.
                if (mShowCamera && position == 0) {
                    openCamera();
                    return;
                }
                String path = mAdapter.getItem(position);
                // Single mode returns at once. In multi mode a second tap on a picked path unpicks
                // it, and a new pick past the cap only shows a toast.
                if (mSelectMode == MODE_SINGLE) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(path);
                    returnResult(result);
                } else if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mMaxNum) {
                    ToastUtil.showMsg(mContext, "最多只能选择" + mMaxNum + "张");
                } else {
                    mSelected.add(path);
                }
                // Redraws the counter and the check marks after any change.
                refreshCommitText();
                mAdapter.notifyDataSetChanged();
            }
        });
        loadPhotos();
    }

    private void refreshCommitText() {
        if (mSelectMode == MODE_MULTI) {
            setRightText("完成(" + mSelected.size() + "/" + mMaxNum + ")");
        }
    }

    /**
     * The query runs off the UI thread; the list is swapped and the grid redrawn together on the
     * UI thread, where the adapter reads mPhotos.
     */
    private void loadPhotos() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final List<String> photos = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Only the file path column is read, newest first by date added; rows with an
                    // empty path are skipped.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (!TextUtils.isEmpty(path)) {
                            photos.add(path);
                        }
                    }
                } catch (Exception e) {
                    // A failing query is only logged; the grid is still refreshed with whatever
                    // was read.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPhotos.clear();
                        mPhotos.addAll(photos);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
        // The row is inserted first so the capture app has a target to write to through
        // EXTRA_OUTPUT.
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showMsg(mContext, "没有可用的相机");
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests and any result that arrives with no pending row.
        if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // A cancelled capture leaves an empty row, so that row is deleted.
            getContentResolver().delete(mCameraUri, null, null);
            return;
        }
        String path = null;
        // The path is read back from the row the camera filled; if none comes back, nothing
        // changes.
        Cursor cursor = getContentResolver().query(mCameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mSelectMode == MODE_SINGLE) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            returnResult(result);
        } else {
            // The new photo goes first, matching the newest-first order; it is picked only if the
            // cap still allows it, and otherwise it is left unpicked without a message.
            mPhotos.add(0, path);
            if (mSelected.size() < mMaxNum) {
                mSelected.add(path);
            }
            refreshCommitText();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void returnResult(ArrayList<String> paths) {
        Intent data = new Intent();
        // Copies every start extra into the result, so the caller gets back whatever it passed
        // alongside the paths.
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        data.putStringArrayListExtra(KEY_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera when it is shown.
            return mPhotos.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // Shifts by one past the camera cell: with the camera on, position 3 reads mPhotos
            // index 2.
            return mPhotos.get(mShowCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_picker, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.photo_picker_image);
            ImageView mask = (ImageView) convertView.findViewById(R.id.photo_picker_check);
            if (mShowCamera && position == 0) {
                // Clears any load left on a recycled view before setting the camera icon, so a
                // late Glide load cannot overwrite it.
                Glide.with(mContext).clear(image);
                image.setImageResource(R.drawable.photo_picker_camera);
                mask.setVisibility(View.GONE);
            } else {
                String path = getItem(position);
                Glide.with(mContext).load(path).into(image);
                // The check mark shows only in multi mode and reflects whether the path is picked.
                mask.setVisibility(mSelectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
                mask.setImageResource(mSelected.contains(path) ? R.drawable.photo_picker_checked : R.drawable.photo_picker_unchecked);
            }
            return convertView;
        }
    }
}
