/*
 * One method per level, from v to e, each passing tag and message straight to the matching
 * android.util.Log call.
 */
package tv.belsario.utils;

import android.util.Log;

/**
 * The SDK's logging, through android.util.Log.
 */
public class Logger {

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
