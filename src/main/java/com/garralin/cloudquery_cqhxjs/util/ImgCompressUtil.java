/*
 * Writes bitmaps as JPEG files: one method decodes a file and re-encodes it at a fixed quality,
 * the other lowers quality in steps of 5 until the encoded bytes drop under MAX_SIZE.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩
 */
public class ImgCompressUtil {

    /**
     * 10 MiB, that is 10,485,760 bytes.
     */
    private static final long MAX_SIZE = 10 * 1024 * 1024;

    /**
     * 读取srcPath的图片，以JPEG质量quality写到dstPath
     */
    public static boolean compressImage(String srcPath, String dstPath, int quality) {
        // Decodes at full size; returns false when the source is missing or not an image.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        File dst = new File(dstPath);
        if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(dst)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        } finally {
            // Runs after compress has finished, so the decoded bitmap is freed on every path.
            bitmap.recycle();
        }
    }

    /**
     * 质量压缩写入文件：从quality开始，结果超过10M则逐步降低质量
     */
    public static boolean qualityCompress(Bitmap bitmap, File file, int quality) {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // E.g. starting at 90 with 12 MB of output tries 85, 80 and so on until under the limit;
        // it stops at 5 or below, so a start of 7 ends at 2.
        while (baos.size() >= MAX_SIZE && quality > 5) {
            quality -= 5;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            baos.writeTo(out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
