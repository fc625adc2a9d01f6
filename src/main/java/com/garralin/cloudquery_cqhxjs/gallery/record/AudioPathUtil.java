/*
 * Resolves the folder where voice recordings are saved. getRecordDirPath returns a path set
 * through setCachedDir when one exists. Otherwise it asks getRecordDir, which picks a wxr folder
 * on mounted external storage or in the app's private files directory and creates it if absent.
 */
package com.garralin.cloudquery_cqhxjs.gallery.record;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AudioPathUtil
{
    /**
     * Null until setCachedDir is called. getRecordDirPath never fills it itself, so each uncached
     * call recomputes and rechecks the folder.
     */
    private static String cachedDir;

    public static File getRecordDir(Context context)
    {
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        boolean hasSD = Environment.getExternalStorageDirectory().exists();
        String dir;
        if(sdCardExist && hasSD)
        {
            dir = String.format("%s/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(), "wxr/");
        }
        else
        {
            dir = String.format("%s/%s/", context.getApplicationContext().getFilesDir().getAbsolutePath(), "wxr/");
        }
        File file = new File(dir);
        if(!file.exists())
        {
            file.mkdirs();
        }
        return file;
    }

    public static void setCachedDir(String dir)
    {
        cachedDir = dir;
    }

    public static String getRecordDirPath(Context context)
    {
        if(cachedDir == null)
        {
            return AudioPathUtil.getRecordDir(context).getAbsolutePath();
        }
        else
        {
            return cachedDir;
        }
    }
}
