/*
 * Wraps java.io file operations: creating, deleting, checking and sizing files, reading a text
 * file, and writing a stream or string to a path. Both writeToFile overloads go through
 * createFile, which deletes any existing file, creates an empty one, and makes parent directories
 * on demand, so a write always replaces the file. Most errors are printed and reported as a null
 * or false return rather than thrown.
 */
package garralin.tdtlibrary.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 文件操作类
 */
public class UtilsFile {
    /**
     * 创建文件
     *
     * @param filepath
     * @return
     */
    public static File createFile(String filepath) {
        File result = null;
        try {
            File file = new File(filepath);
            // The existing file is removed first so createNewFile can succeed and the caller gets
            // an empty file.
            if (file.exists()) {
                file.delete();
            }
            boolean bSuccess = false;
            try {
                bSuccess = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The first attempt fails when the parent directory is missing. The parent is taken up
            // to the last '/', so "/sdcard/a/b.txt" creates "/sdcard/a" and retries. With no slash
            // after the first character, path stays the whole file path, mkdirs makes a directory
            // with that name, and the retry returns false, giving null.
            if (!bSuccess) {
                String path = filepath;
                int endIndex = filepath.lastIndexOf('/');
                if (endIndex > 0) {
                    path = filepath.substring(0, endIndex);
                }
                File f = new File(path);
                f.mkdirs();
                // An IOException on this second attempt reaches the outer catch, and null is
                // returned.
                boolean bCreate = file.createNewFile();
                if (!bCreate) {
                    return result;
                }
            }
            result = file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 新建文件夹
     *
     * @param strFolder
     * @return
     */
    public static boolean createFolder(String strFolder) {
        // Returns false for null or empty input.
        if (null == strFolder || strFolder.length() == 0) {
            return false;
        }
        boolean result = false;
        File file = new File(strFolder);
        // A regular file already at the path makes mkdirs fail, so false is returned.
        if (!file.exists() || !file.isDirectory()) {
            boolean createResult = file.mkdirs();
            if (!createResult) {
                Log.i("UtilsFile", "mkdirs false strFolder = " + strFolder);
                return result;
            } else {
                Log.i("UtilsFile", "mkdirs true strFolder = " + strFolder);
            }
        }
        // True when the directory already existed or was just created.
        result = true;
        return result;
    }

    /**
     * 删除文件
     *
     * @param strFile
     */
    public static void deleteFile(String strFile) {
        Log.i("UtilsFile", "deleteFile strFile = " + strFile);
        File fileobj = new File(strFile);
        // The result of delete is ignored, and a non-empty directory is not removed.
        if (fileobj.exists()) {
            fileobj.delete();
        }
    }

    /**
     * 删除strFolder文件夹中的所有文件，不删除strFolder这个文件夹
     *
     * @param strFolder
     */
    public static void deleteFiles(String strFolder) {
        // A regular file at strFolder is deleted itself. For a directory, entries one level down
        // inside subdirectories are deleted first, then each child. Deeper nesting survives,
        // because delete fails on non-empty directories.
        Log.i("UtilsFile", "deleteFiles strFolder = " + strFolder);
        File file = new File(strFolder);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] f = file.listFiles();
                for (int i = 0; i < f.length; i++) {
                    if (f[i].isDirectory()) {
                        File[] ff = f[i].listFiles();
                        for (int j = 0; j < ff.length; j++) {
                            ff[j].delete();
                        }
                    }
                    f[i].delete();
                }
            }
        }
    }

    /**
     * 获取文件大小显示字符串
     *
     * @param fileS
     * @return
     */
    public static String getFileSize(long fileS) {
        // Thresholds are powers of 1024: 512 prints "512B", 1536 prints "1.5KB", and 5242880
        // prints "5.0MB". Negative sizes fall into the byte branch. The default locale may print a
        // comma as the decimal separator.
        String fileSize;
        if (fileS < 1024) {
            long size = fileS;
            fileSize = String.format(Locale.getDefault(), "%1$d", size) + "B";
        } else if (fileS < 1048576) {
            float size = (float) fileS / (float) 1024;
            fileSize = String.format(Locale.getDefault(), "%1$.1f", size) + "KB";
        } else if (fileS < 1073741824) {
            float size = (float) fileS / (float) 1024 / (float) 1024;
            fileSize = String.format(Locale.getDefault(), "%1$.1f", size) + "MB";
        } else {
            float size = (float) fileS / (float) 1024 / (float) 1024 / (float) 1024;
            fileSize = String.format(Locale.getDefault(), "%1$.1f", size) + "GB";
        }
        return fileSize;
    }

    public static boolean isExists(String filePath) {
        if (null != filePath && filePath.length() != 0) {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the path is missing or is a directory, and an empty string for an empty
     * file. Otherwise the content is decoded as GBK with line breaks removed, since each line is
     * appended without a separator. An exception returns whatever was read so far.
     */
    public static String readFile(String filePath) {
        String result = null;
        File file = new File(filePath);
        if (file.exists() && !file.isDirectory()) {
            result = "";
            try {
                InputStream instream = new FileInputStream(file);

                InputStreamReader inputreader = new InputStreamReader(instream, "GBK");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                // The reader is never null, so the loop ends only when readLine returns null at
                // end of file.
                while (null != buffreader) {
                    line = buffreader.readLine();
                    if (line == null) {
                        break;
                    }
                    result += line;
                }
                buffreader.close();
                instream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return result;
    }

    /**
     * Copies the stream into a freshly recreated file in 1 KB chunks. The input stream is not
     * closed here, so the caller keeps ownership of it. Returns false when the file cannot be
     * created or an IOException occurs.
     */
    public static boolean writeToFile(String filePath, InputStream inputStream) {
        boolean result = false;
        try {
            File file = UtilsFile.createFile(filePath);
            if (file != null) {
                FileOutputStream fr = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    fr.write(buffer, 0, n);
                }
                fr.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean writeToFile(final String filePath, final String args) {
        boolean result = false;
        try {
            File file = UtilsFile.createFile(filePath);
            if (file != null) {
                FileOutputStream fr = new FileOutputStream(file);

                // getBytes encodes with the platform default charset, which is UTF-8 on Android.
                byte[] buffer = args.getBytes();
                fr.write(buffer);
                fr.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
