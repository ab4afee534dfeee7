/*
 * Appends UTF-8 text to a single log file under LOG_PATH, doing nothing when AppUtil.hasSdcard()
 * returns false and creating the directory on first use.
 */
package com.zenmevel.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

    // 日志文件目录
    public static final String LOG_PATH = Environment.getExternalStorageDirectory() + "/xn/log/";
    public static final String LOG_FILE_NAME = "log.txt";

    private FileUtil() {
    }

    /**
     * 把信息追加到SD卡的日志文件里
     */
    public static void saveMsg2File(String msg) {
        if (!AppUtil.hasSdcard()) {
            return;
        }
        File dir = new File(LOG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // The true flag opens the file in append mode, so earlier entries stay; no newline is
            // added, so callers must end msg with their own separator.
            fos = new FileOutputStream(new File(dir, LOG_FILE_NAME), true);
            fos.write(msg.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtil.e("saveMsg2File-->" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
