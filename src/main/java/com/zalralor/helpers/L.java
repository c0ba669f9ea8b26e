/*
 * Forwards debug and error logs to android.util.Log with the same tag, message and throwable.
 */
package com.zalralor.helpers;

import android.util.Log;

/**
 * Short names for logging.
 */
public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
