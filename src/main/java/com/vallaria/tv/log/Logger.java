/*
 * Gates every log call on the static islog flag, which starts false, and sends output to
 * android.util.Log under the fixed "ssTv" tag, or under a caller's tag in one i overload.
 * Instances only set a message prefix, and that prefix is a static field: the most recent
 * getLogger call sets it for all later messages, and the no-argument factory clears it.
 */
package com.vallaria.tv.log;

import android.util.Log;

public class Logger {

    private static final String APP_TAG = "ssTv";
    private static String mLogPrefix;
    private static boolean islog = false;

    // 静态工厂方法
    public static Logger getLogger(Class<?> clazz) {
        // The prefix is the simple class name plus ": ". For example, CourseInfo.class gives
        // "CourseInfo: ", so e("x") logs "CourseInfo: x".
        return new Logger(clazz.getSimpleName() + ": ");
    }

    public static Logger getLogger() {
        return new Logger();
    }

    private Logger() {
        mLogPrefix = null;
    }

    private Logger(String logPrefix) {
        mLogPrefix = logPrefix;
    }

    private static String getMsg(String msg) {
        return mLogPrefix != null ? (mLogPrefix + msg) : msg;
    }

    /********* Logger methods ***********/
    public static void i(String msg) {
        if (islog)
            Log.i(APP_TAG, getMsg(msg));
    }

    public static void i(String msg, Throwable throwable) {
        if (islog)
            Log.i(APP_TAG, getMsg(msg), throwable);
    }

    public static void i(String tag, String msg) {
        if (islog)
            Log.i(tag, getMsg(msg));
    }

    public static void d(String msg) {
        if (islog)
            Log.d(APP_TAG, getMsg(msg));
    }

    public static void d(String msg, Throwable throwable) {
        if (islog)
            Log.d(APP_TAG, getMsg(msg), throwable);
    }

    public static void w(String msg) {
        if (islog)
            Log.w(APP_TAG, getMsg(msg));
    }

    public static void w(String msg, Throwable throwable) {
        if (islog)
            Log.w(APP_TAG, getMsg(msg), throwable);
    }

    public static void e(String msg) {
        if (islog)
            Log.e(APP_TAG, getMsg(msg));
    }

    public static void e(String msg, Throwable throwable) {
        if (islog)
            Log.e(APP_TAG, getMsg(msg), throwable);
    }

    /********* 外部使用公开的方法 ***********/
    public static void pst(Throwable throwable) {
        // Logs at error level with the text "error:" behind any current prefix, along with the
        // throwable's stack trace.
        Logger.e("error:", throwable);
    }
}
