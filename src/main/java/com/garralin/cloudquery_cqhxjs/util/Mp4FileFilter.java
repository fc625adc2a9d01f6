/*
 * Accepts any file or directory whose lowercased name contains ".mp4" anywhere, so "a.mp4.bak"
 * passes as well as "a.MP4".
 */
package com.garralin.cloudquery_cqhxjs.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class Mp4FileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        String name = file.getName().toLowerCase(Locale.getDefault());
        if (name.contains(".mp4")){
            return true;
        }
        return false;
    }
}
