// Stand-in for the MediaPicker library (com.dmcbig.mediapicker.PickerActivity, JitPack only): a picker over
// the device's media (MediaStore). Extras: "select_mode" 100 = images, 101 = images and videos (102 =
// videos), "max_select_size" (bytes, per file), "max_select_count". A folder list (Folder, "全部" first) and
// a checked list of files; "完成" returns the picked files as Media in "select_result" with result code
// 19901026. The screen is built in code (no layout of its own).
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dmcbig.mediapicker.data.FolderHelper;
import com.dmcbig.mediapicker.entity.Folder;
import com.dmcbig.mediapicker.entity.Media;

import java.util.ArrayList;

public class PickerActivity extends Activity {
    public static final int PICKER_SELECT_IMAGE = 100;
    public static final int PICKER_SELECT_ALL = 101;
    public static final int PICKER_SELECT_VIDEO = 102;
    public static final int RESULT_CODE = 19901026;

    private int selectMode;
    private long maxSize;
    private int maxCount;
    private final ArrayList<Folder> folders = new ArrayList<Folder>();
    private final ArrayList<Media> selected = new ArrayList<Media>();
    private ArrayList<Media> shown = new ArrayList<Media>();
    private ListView listView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMode = getIntent().getIntExtra("select_mode", PICKER_SELECT_IMAGE);
        maxSize = getIntent().getLongExtra("max_select_size", Long.MAX_VALUE);
        maxCount = getIntent().getIntExtra("max_select_count", 40);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(this);
        Spinner folderSpinner = new Spinner(this);
        doneButton = new Button(this);
        top.addView(folderSpinner, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        top.addView(doneButton);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(top);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loadMedia();
        ArrayList<String> names = new ArrayList<String>();
        for (Folder f : folders) {
            names.add(f.name + " (" + f.getMedias().size() + ")");
        }
        folderSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showFolder(folders.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Media m = shown.get(position);
                if (listView.isItemChecked(position)) {
                    if (selected.size() >= maxCount) {
                        listView.setItemChecked(position, false);
                        Toast.makeText(PickerActivity.this, "最多选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (m.size > maxSize) {
                        listView.setItemChecked(position, false);
                        Toast.makeText(PickerActivity.this, "文件过大", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selected.add(m);
                } else {
                    selected.remove(m);
                }
                updateDone();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putParcelableArrayListExtra("select_result", selected);
                setResult(RESULT_CODE, result);
                finish();
            }
        });
        if (!folders.isEmpty()) {
            showFolder(folders.get(0));
        }
        updateDone();
    }

    private void updateDone() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void showFolder(Folder folder) {
        shown = folder.getMedias();
        ArrayList<String> rows = new ArrayList<String>();
        for (Media m : shown) {
            rows.add((m.mediaType == 3 ? "[视频] " : "[图片] ") + m.name);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        for (int i = 0; i < shown.size(); i++) {
            listView.setItemChecked(i, selected.contains(shown.get(i)));
        }
    }

    /** Reads the device's images (and videos, by mode) newest first, grouped into folders. */
    private void loadMedia() {
        Folder all = new Folder("全部");
        folders.add(all);
        String selection;
        if (selectMode == PICKER_SELECT_ALL) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=1 OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=3";
        } else if (selectMode == PICKER_SELECT_VIDEO) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=3";
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=1";
        }
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns._ID};
        Uri uri = MediaStore.Files.getContentUri("external");
        FolderHelper helper = new FolderHelper();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, selection, null,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || path.indexOf('/') < 0) {
                    continue;
                }
                Media media = new Media(path, cursor.getString(1), cursor.getLong(2), cursor.getInt(3),
                        cursor.getLong(4), cursor.getInt(5));
                all.addMedias(media);
                String dir = helper.getFolderName(path);
                int index = helper.getFolderIndex(folders, dir);
                if (index < 0) {
                    folders.add(new Folder(dir));
                    index = folders.size() - 1;
                }
                folders.get(index).addMedias(media);
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, "读取媒体文件失败", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
