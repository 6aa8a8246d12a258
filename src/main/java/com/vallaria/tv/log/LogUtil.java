/*
 * Wraps android.util.Log behind one static flag; while islog is false, every call is dropped
 * without logging.
 */
package com.vallaria.tv.log;

import android.util.Log;

public class LogUtil {

    /**
     * The only switch; it starts false and nothing here sets it.
     */
    private static boolean islog = false;

    public static void e(String tag, String msg) {
        if (islog)
            Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (islog)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (islog)
            Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (islog)
            Log.v(tag, msg);
    }

    /**
     * Logs the throwable's stack trace at error level under the fixed tag "ssTv".
     */
    public static void pst(Throwable throwable) {
        if (islog)
            Log.e("ssTv", "error:", throwable);
    }
}
