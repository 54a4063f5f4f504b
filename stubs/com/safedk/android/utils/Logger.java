package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logger, which can't be had here: writes each line to Android's log.
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
