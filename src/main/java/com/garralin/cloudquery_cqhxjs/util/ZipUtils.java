/*
 * Extracts a zip archive in two passes over its entries: the first sums uncompressed sizes for
 * onStart, the second writes files under the output folder and reports bytes written. Any
 * exception ends the run with onFail and no onSuccess, leaving files already written in place.
 */
package com.garralin.cloudquery_cqhxjs.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩包解压（在调用线程中同步执行，进度按已解出的字节数回调）
 */
public class ZipUtils {

    public static void UnZipFolder(String zipFileString, String outPathString, IUnZipProgress progress) {
        try (ZipFile zipFile = new ZipFile(zipFileString)) {
            long total = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                long size = entries.nextElement().getSize();
                // getSize is -1 when unknown; such entries add nothing to total, so current can
                // end up above it.
                if (size > 0) {
                    total += size;
                }
            }
            if (progress != null) {
                progress.onStart(total);
            }
            File outDir = new File(outPathString);
            String outCanonical = outDir.getCanonicalPath();
            long current = 0;
            entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outDir, entry.getName());
                String targetCanonical = target.getCanonicalPath();
                // The trailing separator stops /out from matching a sibling such as /out2/x.
                String outPrefix = outCanonical.endsWith(File.separator) ? outCanonical : outCanonical + File.separator;
                // Entries whose canonical path falls outside the output folder, e.g. "../x.txt",
                // are skipped without any callback.
                if (!targetCanonical.equals(outCanonical) && !targetCanonical.startsWith(outPrefix)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made here because a file entry can come before its directory entry,
                // or have none.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                    }
                }
                // Reported once per finished file, not per buffer read.
                if (progress != null) {
                    progress.onProgress(current, total);
                }
            }
            if (progress != null) {
                progress.onSuccess();
            }
        } catch (Exception e) {
            if (progress != null) {
                progress.onFail(e);
            }
        }
    }

    /**
     * RAR解压需要RAR解码库，当前构建未包含，回调失败
     */
    public static void UnRarFolder(String rarFileString, String outPathString, IUnZipProgress progress) {
        if (progress != null) {
            progress.onFail(new Exception("不支持RAR格式的压缩包：" + rarFileString));
        }
    }
}
