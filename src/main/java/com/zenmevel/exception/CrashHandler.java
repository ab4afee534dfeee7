/*
 * Installs itself as the process-wide default uncaught-exception handler and records each crash,
 * with its time, thread name and full stack trace, to the log and to a file. It then passes the
 * same exception to whichever default handler was installed before init, if there was one.
 */
package com.zenmevel.exception;

import android.content.Context;

import com.zenmevel.util.FileUtil;
import com.zenmevel.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：把未捕获的异常写进日志和日志文件，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Context context;
    // 系统默认的异常处理器
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    /**
     * Synchronized, so threads that race on the first call still share a single instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复初始化时不要把自己当成原来的处理器
        if (current != this) {
            // Without the current != this check, a second init would save this handler as the
            // previous one, and uncaughtException would call itself in a loop.
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        // A fixed pattern and locale keep the timestamp format the same on every device.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String msg = "崩溃时间：" + time + "，线程：" + thread.getName() + "\n" + writer + "\n";
        LogUtil.e("CrashHandler-->" + msg);
        FileUtil.saveMsg2File(msg);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
