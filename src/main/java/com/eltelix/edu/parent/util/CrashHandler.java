/*
 * Logs crashes for the whole process. init installs the singleton as the default
 * uncaught-exception handler and remembers the previous one. On a crash the stack trace is written
 * to a new file under the app's files/crash directory, and then the previous handler runs.
 */
package com.eltelix.edu.parent.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 闪退日志：未捕获的异常写到 files/crash/ 下，再交给原来的处理者。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mDir = new File(context.getFilesDir(), "crash");
        // Only the first captured handler is kept, so calling init twice does not make this
        // instance its own delegate and loop.
        if (mDefaultHandler == null) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            mDir.mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(new File(mDir, "crash-" + System.currentTimeMillis() + ".log")));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            // A failure while writing the log is caught, so the previous handler below still
            // receives the crash.
            Log.e("CrashHandler", "写闪退日志失败", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
