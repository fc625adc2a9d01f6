/*
 * Lazily created singleton that writes a throwable's stack trace to a timestamped text file in the
 * error log directory, creating the directory if needed. It returns the file's absolute path, or
 * null when writing fails.
 */
package com.garralin.cloudquery_cqhxjs.app;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常信息保存到错误日志目录（PubDef.ERROR_LOG_DIR）下的 crash-时间.txt
 */
public class CrashHandler {

    private static CrashHandler instance;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public String saveCrashInfoToFile(Throwable ex) {
        File dir = new File(PubDef.ERROR_LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name has one-second resolution, and FileWriter opens in append mode, so two crashes
        // in the same second go into one file.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(dir, "crash-" + time + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            ex.printStackTrace(writer);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
