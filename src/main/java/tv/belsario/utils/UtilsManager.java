/*
 * Holds the context statically; getContext returns null until init is called.
 */
package tv.belsario.utils;

import android.content.Context;

/**
 * Keeps the application context that the utils read.
 */
public class UtilsManager {

    private static Context sContext;

    public static void init(Context context) {
        // Stores the application context, not the one passed in, so no activity is held
        // statically.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
