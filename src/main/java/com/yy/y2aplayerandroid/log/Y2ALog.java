/*
 * Keeps one process-wide priority threshold for Y2ALoggers; volatile, so a setLevel from any
 * thread reaches the next check.
 */
package com.yy.y2aplayerandroid.log;

import android.util.Log;

/**
 * 日志级别，取android.util.Log的优先级
 */
public class Y2ALog {
    private static volatile int sLevel = Log.DEBUG;

    public static void setLevel(int level) {
        sLevel = level;
    }

    static boolean isLoggable(int priority) {
        return priority >= sLevel;
    }
}
