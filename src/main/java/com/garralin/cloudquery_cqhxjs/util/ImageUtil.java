/*
 * Adds bitmap helpers to the library ImageUtil: decoding bytes without letting an out-of-memory
 * error escape, rotating, and writing raw bytes or a JPEG into dir/fileName, creating the folder
 * first when it is missing.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：getThumbBitmap 等同 tdtlibrary 的 ImageUtil
 */
public class ImageUtil extends garralin.tdtlibrary.util.ImageUtil {

    /**
     * Returns null for null or empty input, for bytes BitmapFactory cannot decode, and when
     * decoding runs out of memory.
     */
    public static Bitmap decodeByteArray(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateImageView(int angle, Bitmap bitmap) {
        // Any multiple of 360, such as 0, 360 or -720, hands back the same instance; otherwise a
        // new bitmap is built, e.g. 90 turns 400x300 into 300x400.
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 把图片字节写到 dir/fileName
     */
    public static void saveToSDCard(byte[] data, String dir, String fileName) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // An existing file of that name is overwritten; if the folder could not be made, the
        // stream throws to the caller.
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(data);
        }
    }

    /**
     * 把位图以JPEG写到 dir/fileName
     */
    public static boolean saveBitmapFile(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
