package com.evsario.utils;

import android.util.Log;

/**
 * The app's logging entry point; writes through android.util.Log.
 */
public class AppLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
