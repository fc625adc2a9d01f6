/*
 * File-system helpers for the app's storage. They resolve storage roots and create or test paths.
 * They read, write, copy and delete files and whole directory trees, measure sizes, compute an MD5
 * hex digest and report free space. The write and copy methods report failure by returning false
 * and appending to an optional StringBuffer. The read methods return null or an empty value
 * instead of throwing. Only the size methods throw.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 存储根目录：SD卡已挂载时为外部存储，否则为数据目录
     */
    public static String getRootPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return Environment.getDataDirectory().getAbsolutePath();
    }

    public static boolean mkDirs(String path) {
        File dir = new File(path);
        // True whenever something already exists at the path, or when mkdirs created it.
        return dir.exists() || dir.mkdirs();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf(File.separator);
        // Splits on the platform separator only; a path with none is returned whole.
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * 文件大小（字节），文件不存在时抛出 FileNotFoundException
     */
    public static long getFileSize(String path) throws IOException {
        File file = new File(String.valueOf(path));
        if (!file.exists()) {
            throw new FileNotFoundException("文件不存在：" + path);
        }
        return file.length();
    }

    public static long getDirSize(File dir) throws IOException {
        if (dir == null || !dir.exists()) {
            throw new FileNotFoundException("目录不存在：" + dir);
        }
        // A plain file counts as its own length, which is also how the recursion below ends.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        // listFiles returns null for an unreadable directory, which then adds 0 instead of
        // failing.
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * 目录下的子目录名，按名称排序
     */
    public static List<String> getDirNames(String path) {
        List<String> names = new ArrayList<>();
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        // Natural String order, so it is case-sensitive: "B" sorts before "a".
        Collections.sort(names);
        return names;
    }

    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // Directories and missing paths are ignored, and a failed delete is not reported.
        if (file.isFile()) {
            file.delete();
        }
    }

    public static void deleteDir(String path) {
        deleteAllFilesOfDir(new File(path), true);
    }

    public static void deleteAllFilesOfDir(String path, boolean deleteSelf) {
        deleteAllFilesOfDir(new File(path), deleteSelf);
    }

    /**
     * 删除目录下的所有文件，deleteSelf为true时连目录本身一起删除
     */
    public static void deleteAllFilesOfDir(File path, boolean deleteSelf) {
        if (path == null || !path.exists()) {
            return;
        }
        if (path.isFile()) {
            path.delete();
            return;
        }
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are always removed completely; deleteSelf only decides whether the top
                // directory itself survives, e.g. false leaves it in place and empty.
                deleteAllFilesOfDir(file, true);
            }
        }
        if (deleteSelf) {
            path.delete();
        }
    }

    /**
     * 在应用的图片目录下建文件（拍照输出）
     */
    public static File createFile(Context context, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // getExternalFilesDir returns null when external storage is unavailable, so the app's
            // internal cache directory is used instead.
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static byte[] getFileBytes(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Sized from the file's length at open time; if the file shrinks meanwhile, the loop
            // stops at end of stream and the tail of the array stays zero.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 把字节写入文件 outPath/outFileName
     */
    public static boolean getFile(byte[] data, String outPath, String outFileName, StringBuffer errInfo) {
        File dir = new File(outPath);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if it fails, the FileOutputStream below throws and
            // the message lands in errInfo.
            dir.mkdirs();
        }
        // FileOutputStream truncates and overwrites an existing file.
        try (OutputStream out = new FileOutputStream(new File(dir, outFileName))) {
            out.write(data);
            return true;
        } catch (Exception e) {
            if (errInfo != null) {
                errInfo.append(e.getMessage());
            }
            return false;
        }
    }

    public static boolean writeStrToFile(String str, String path, String fileName) {
        StringBuffer err = new StringBuffer();
        try {
            // Any error detail collected in err is discarded; callers only see the boolean.
            return getFile(str.getBytes("UTF-8"), path, fileName, err);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 复制文件；handler不为空时每写一段发送 what=99、obj=写入字节数(Integer) 的消息
     */
    public static boolean copyFile(String srcPath, String srcName, String destPath, String destName,
                                   Handler handler, StringBuffer errInfo) {
        File src = new File(srcPath, srcName);
        if (!src.exists()) {
            if (errInfo != null) {
                errInfo.append("源文件不存在：").append(src.getAbsolutePath());
            }
            return false;
        }
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(destDir, destName))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (handler != null) {
                    // obj is the size of this chunk, not a running total, so a receiver sums the
                    // values to track progress.
                    Message msg = handler.obtainMessage(99, Integer.valueOf(n));
                    handler.sendMessage(msg);
                }
            }
            return true;
        } catch (Exception e) {
            if (errInfo != null) {
                errInfo.append(e.getMessage());
            }
            return false;
        }
    }

    /**
     * 复制文件 srcPath 到 destPath（destPath 是已有目录时复制到该目录下、文件名不变）
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        // A destination that is an existing directory keeps the source's file name inside it.
        if (dest.isDirectory()) {
            dest = new File(dest, src.getName());
        }
        // A bare name such as "a.txt" has no parent, so "." resolves it against the working
        // directory.
        String parent = dest.getParent() == null ? "." : dest.getParent();
        return copyFile(src.getParent() == null ? "." : src.getParent(), src.getName(), parent, dest.getName(), null, null);
    }

    /**
     * 递归复制目录
     */
    public static boolean copyDir(String srcDir, String destDir, Handler handler, StringBuffer errInfo) {
        File src = new File(srcDir);
        File[] files = src.listFiles();
        // Also null when srcDir is a file rather than a directory.
        if (files == null) {
            if (errInfo != null) {
                errInfo.append("目录不存在：").append(srcDir);
            }
            return false;
        }
        mkDirs(destDir);
        for (File file : files) {
            boolean ok;
            if (file.isDirectory()) {
                // Subdirectories recurse with the same handler and errInfo.
                ok = copyDir(file.getPath(), destDir + File.separator + file.getName(), handler, errInfo);
            } else {
                ok = copyFile(srcDir, file.getName(), destDir, file.getName(), handler, errInfo);
            }
            if (!ok) {
                // Stops at the first failure; anything already copied stays in place.
                return false;
            }
        }
        return true;
    }

    /**
     * 文件的MD5（32位小写十六进制）
     */
    public static String getMD5Three(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            // BigInteger drops leading zero digits, e.g. a digest whose first byte is 0x0f gives
            // 31 characters, so the loop pads it back to 32.
            String md5 = new BigInteger(1, md.digest()).toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (Exception e) {
            // An empty string signals any read or digest failure.
            return "";
        }
    }

    public static long getExtStorageFreeSize() {
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    public static long getSDAvailableSize() {
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    public static long getRomAvailableSize() {
        return getAvailableSize(Environment.getDataDirectory());
    }

    private static long getAvailableSize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // Free space usable by the app, in bytes; any StatFs error yields 0.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
