/*
 * Copies files bundled in the app's assets to the file system. OpenAsset returns an open stream,
 * or null on failure. exportAssetFile copies one asset to a target path and closes both streams.
 * exportAssetFolder creates the target directory, lists an asset directory, and exports each entry
 * by name. Failures are printed rather than thrown, so callers see only a missing or incomplete
 * output file.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * assets目录文件操作类
 */
public class UtilsAssetsFile {
    /**
     * 打开assets目录下的资源文件
     *
     * @param context
     * @param sFile
     * @return
     */
    public static InputStream OpenAsset(Context context, String sFile) {
        // A null context or asset manager yields null, so callers must check the result before
        // reading.
        if (null == context) {
            return null;
        }

        AssetManager assetManager = context.getAssets();
        if (null == assetManager) {
            return null;
        }

        InputStream result = null;
        try {
            // A missing asset throws FileNotFoundException, which is caught before the broader
            // IOException, and null is returned. Callers own the returned stream and must close
            // it.
            InputStream inputStream = assetManager.open(sFile);
            if (null != inputStream) {
                result = inputStream;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将asset下面的单文件导出
     *
     * @param context
     * @param fileName
     * @param expFileName
     * @param overwrite   是否覆盖已经存在的文件
     */
    public static void exportAssetFile(Context context, String fileName, String expFileName, boolean overwrite) {
        File file = new File(expFileName);
        // An existing target is left alone unless overwrite is true.
        if (!file.exists() || overwrite) {
            // The old file is deleted before the asset is opened, so if opening fails the target
            // ends up absent rather than unchanged.
            file.delete();
            InputStream inputStream = OpenAsset(context, fileName);
            if (null != inputStream) {
                FileOutputStream fileOutputStream = null;
                try {
                    // The target's parent directory must already exist, otherwise this throws
                    // IOException. exportAssetFolder creates it first.
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    // The asset is copied in chunks until the end of the stream is reached.
                    byte[] buffer = new byte[8192];
                    int iRead;
                    while ((iRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, iRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing happens in finally, so both streams are passed to closeQuietly
                    // whether the copy finished or failed.
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(fileOutputStream);
                }
            }
        }
    }

    /**
     * 将asset下面的文件夹导出
     *
     * @param context
     * @param oldPath
     * @param newPath
     * @param overwrite 是否覆盖已经存在的文件
     */
    public static void exportAssetFolder(Context context, String oldPath, String newPath, boolean overwrite) {
        File targetFile = new File(newPath);
        if (!targetFile.exists()) {
            // mkdirs also creates missing parents, so nested target paths work.
            targetFile.mkdirs();
        }
        List<String> nameList = getFilePaths(context, oldPath);
        if (null != nameList) {
            int iSize = nameList.size();
            if (iSize > 0) {
                for (int i = 0; i < iSize; i++) {
                    // Every listed name is handled as a single file; nested asset folders are not
                    // descended into.
                    exportAssetFile(context, oldPath + "/" + nameList.get(i), newPath + "/" + nameList.get(i), overwrite);
                }
            }
        }
    }

    /**
     * Returns null when listing throws IOException. Arrays.asList returns a fixed-size list, so
     * callers cannot add or remove entries.
     */
    public static List<String> getFilePaths(Context context, String filePath) {
        List<String> files = null;
        try {
            files = Arrays.asList(context.getAssets().list(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }
}
