/*
 * Writes to android.util.Log only when Y2ALog admits the priority: with the level at WARN, i is
 * dropped while e still writes.
 */
package com.yy.y2aplayerandroid.log;

import android.util.Log;

/**
 * 按Y2ALog设置的级别输出到android.util.Log
 */
public class Y2ALoggers {
    public static void i(String tag, String msg) {
        if (Y2ALog.isLoggable(Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Y2ALog.isLoggable(Log.ERROR)) {
            Log.e(tag, msg);
        }
    }
}
