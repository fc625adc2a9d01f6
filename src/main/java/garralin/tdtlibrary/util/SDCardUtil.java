/*
 * Checks whether external storage is mounted and returns its root path when it is. Otherwise
 * getSdCardPath shows a toast and returns null, which callers must handle.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.os.Environment;

/**
 * SDCard操作工具类
 */
public class SDCardUtil {

    /**
     * 判断SDCard是否可用
     *
     * @return
     */
    public static boolean IsCanUseSdCard() {
        try {
            // Only a read-write mount counts, so a read-only mount is reported as unusable. Any
            // exception also yields false.
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 获取SD卡路径
     */
    public static String getSdCardPath(Context context) {
        if (IsCanUseSdCard()) {
            //文件目录
            return Environment.getExternalStorageDirectory()
                    .getPath();
        } else {
            ToastUtil.showMsg(context, "扩展卡不可用");
            return null;
        }
    }
}
