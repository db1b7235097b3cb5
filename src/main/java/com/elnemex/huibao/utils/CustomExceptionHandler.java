/*
 * Writes the crash of any thread to a text file named with a timestamp, then passes the crash on
 * to the handler that was installed before. That previous handler is captured when the constructor
 * runs, so the instance needs to be created before it is installed as the default.
 */
package com.elnemex.huibao.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把崩溃信息（时间、堆栈）写入给定的文件夹，再交给原来的默认处理器
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String localPath;

    /**
     * @param localPath 崩溃日志保存的文件夹
     * @param url       上传地址（调用处传null，不使用）
     * @param context   上下文
     */
    public CustomExceptionHandler(String localPath, String url, Context context) {
        this.localPath = localPath;
        // Captured here, before installation, so the chaining below reaches the earlier handler
        // rather than this one.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Date now = new Date();
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        // The file name has one-second resolution; for example, a crash at 14:05:09 produces a
        // name ending in _140509.txt.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(now) + ".txt";
        try {
            // The folder has to exist already. A write failure is only printed, and the chaining
            // below still runs.
            FileWriter writer = new FileWriter(new File(localPath, name));
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + "\n" + sw.toString());
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Without a previous handler, the crash is only recorded in the file.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
