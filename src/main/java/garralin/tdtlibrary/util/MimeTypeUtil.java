/*
 * Opens a local file path in another app through an ACTION_VIEW intent carrying a file Uri and a
 * MIME type. The public two-argument openFile looks up the type from the file extension via
 * MimeTypeMap, and shows a toast instead when no type is found. The video and image helpers skip
 * the lookup and pass a wildcard type to the private overload. FLAG_ACTIVITY_NEW_TASK lets a
 * non-Activity context start the viewer.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * MimeType 根据文件类型启动相应程序
 */
public class MimeTypeUtil {
    /**
     * 根据文件url获取文件的MIME类型
     *
     * @param url
     * @return
     */
    private static String getFileMiniType(final String url) {
        String type = null;
        if (!StringUtil.isEmpty(url)) {
            // Uses the last dot in the whole string. For example, "dir/photo.JPG" yields "JPG",
            // lower-cased with Locale.ROOT so device-locale casing rules do not change the lookup
            // key.
            int point = url.lastIndexOf(".");
            if (point >= 0) {
                String sType = url.substring(point + 1, url.length());
                if (!StringUtil.isEmpty(sType)) {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(sType.toLowerCase(Locale.ROOT));
                }
            }
        }
        return type;
    }

    /**
     * 打开视频文件
     *
     * @param context
     * @param url
     */
    public static void getVideoFileIntent(Context context, String url) {
        openFile(context, url, "video/*");
    }

    /**
     * 打开文件
     *
     * @param context
     * @param url
     */
    public static void openFile(Context context, String url) {
        String type = getFileMiniType(url);
        if (!StringUtil.isEmpty(type)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // A new task is required when the context is not an Activity; without this flag,
            // startActivity from such a context throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(new File(url));
            intent.setDataAndType(uri, type);
            // If no installed app accepts the type, startActivity throws
            // ActivityNotFoundException, which is not caught here.
            context.startActivity(intent);
        } else {
            ToastUtil.showMsg(context, "无法打开该类型的文件");
        }
    }

    /**
     * open file
     *
     * @param context
     * @param url
     * @param dataType
     */
    private static void openFile(Context context, String url, String dataType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(url));
        intent.setDataAndType(uri, dataType);
        context.startActivity(intent);
    }

    /**
     * 打开图片文件
     *
     * @param context
     * @param url
     */
    public static void openImage(Context context, String url) {
        openFile(context, url, "image/*");
    }
}
