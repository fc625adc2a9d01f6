/*
 * Lists JPEG and PNG images from the device media store, newest modification first, keeps those
 * whose folder path contains "DCIM", and shows them in a three-column grid. onCreate fills
 * imagePaths through loadImagePaths before building PhotoAdapter on that same list. The adapter
 * then loads each path into a thumbnail with Glide.
 */
package com.garralin.cloudquery_cqhxjs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestActivity extends AppCompatActivity {
    // 数据源:
    private List<String> imagePaths = new ArrayList<>();
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;

    // 读取相册(DCIM)中的照片路径:
    private void loadImagePaths() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        String where = MediaStore.Images.Media.MIME_TYPE + " in(?, ?,?)";
        String[] whereArgs = {"image/jpeg", "image/png", "image/jpg"};
        //查询包含指定条件的cursor
        Cursor cursor = contentResolver.query(uri, null, where, whereArgs, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // The finally block closes the cursor even if reading a row throws.
        try {
        //从查询结果中获取相应列的值
        int columIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst()) {
            do {
                // 获取到当前图像的路径
                String path = cursor.getString(columIndex);
                // Inside a do-while, continue jumps to the moveToNext condition, so a skipped row
                // still advances the cursor.
                if (path == null) {
                    continue;
                }
                // 获取父目录进行校验
                File parFile = new File(path).getParentFile();
                if (parFile == null) {
                    continue;
                }
                // 只保留 DCIM 目录下的图片
                String dirPath = parFile.getAbsolutePath().toUpperCase(Locale.getDefault());
                // Substring test on the uppercased parent path. For example,
                // "/storage/emulated/0/DCIM/Camera/a.jpg" has parent ".../DCIM/CAMERA" and is
                // kept, while a file under ".../Pictures" is dropped. Any folder name containing
                // those letters also passes.
                if (dirPath.contains("DCIM")) {
                    imagePaths.add(path);
                }


            } while (cursor.moveToNext());
        }
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        recyclerView = (RecyclerView) findViewById(R.id.test_recyclerview);
        // 加载数据:
        loadImagePaths();
        // 适配器
        adapter = new PhotoAdapter(imagePaths);
        // 设置适配器:
        recyclerView.setAdapter(adapter);
        // Grid of three columns, scrolling vertically and not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

    }


    private class PhotoAdapter extends RecyclerView.Adapter {
        private List<String> imagePaths = new ArrayList<>();

        public PhotoAdapter(List<String> imagePaths) {
            // Keeps a reference to the activity's list rather than a copy, so the adapter shows
            // whatever loadImagePaths added.
            this.imagePaths = imagePaths;
        }

        public PhotoViewHolder createHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attach_media, viewGroup, false);
            return new PhotoViewHolder(view);
        }

        /**
         * Items follow the query order, newest modified first. Glide decodes each path as a bitmap
         * into the holder's thumbnail.
         */
        public void bindHolder(PhotoViewHolder holder, int position) {
            Glide.with(holder.itemView)
                    .asBitmap().load(imagePaths.get(position)).into(holder.thumbnail);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns PhotoViewHolder instances.
            bindHolder((PhotoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        // 内部定义一个创建出View类:
        class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.grid_item_iv_add);
            }
        }
    }
}
