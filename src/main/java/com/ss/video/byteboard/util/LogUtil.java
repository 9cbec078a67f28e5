/*
 * The SDK's error log, under one tag.
 */
package com.ss.video.byteboard.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ByteBoard";

    public static void E(String message) {
        Log.e(TAG, message);
    }
}
