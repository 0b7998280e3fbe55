/*
 * Sends messages to Android's Log under one shared tag; info messages are dropped unless DEBUG is
 * true, while errors always go out with their throwable.
 */
package com.ll.melbelix.library.bookparser.utils;

import android.util.Log;

public class LogUtils {
    public static final String TAG = "BookParser";
    public static final boolean DEBUG = false;

    public static void i(String msg) {

        if (DEBUG) {
            Log.i(TAG, msg);
        }

    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
