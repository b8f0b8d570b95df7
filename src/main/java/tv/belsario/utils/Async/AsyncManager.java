/*
 * Static helpers that post work to the main looper after a delay, and cancel it.
 */
package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) looper.
 */
public class AsyncManager {

    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    public static void runOnUIDelayed(Runnable runnable, long delayMs) {
        sUIHandler.postDelayed(runnable, delayMs);
    }

    public static void cancelUIRunnable(Runnable runnable) {
        // Removes every pending post of this runnable; a run already under way is not stopped.
        sUIHandler.removeCallbacks(runnable);
    }
}
