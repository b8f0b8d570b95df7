/*
 * Lets a test wait for a condition that turns true once work done off the main thread posts its
 * result back to the main looper.
 */
package tv.belsario.atv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work that runs off the main thread and calls back on it.
 */
public final class TestHelpers {

    private TestHelpers() {
    }

    /**
     * Polls for up to 10 s of wall time, idling the main looper before each check so that posted
     * callbacks run first, then sleeps 20 ms. If time runs out, it throws an AssertionError naming
     * what.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }
}
