/*
 * Links the config fetch status to metrics logging. The constructor registers
 * mConfigStatusReceiver on the application context for CONFIG_STATUS_NOTIFICATION and then calls
 * MetricsAdapter.init. Each notification that carries the status extra enables or disables
 * MetricsAdapter. The order does not matter for logging, because enable only sets a flag and
 * events are logged only after both init and enable have happened.
 */
package tv.belsario.atv.metrics;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.utils.Logger;

public class MetricsHandler {

    // ------------------------------------------------------------------------
    // Local constants
    // ------------------------------------------------------------------------

    private final static String LOG_TAG = "VZBSDK::MetricsManager";

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    public MetricsHandler(Application application) {

        // Register for Config Change Notifications
        registerForConfigChangeNotifications(application.getApplicationContext());

        // Init Metrics
        MetricsAdapter.init(application);
    }

    // ------------------------------------------------------------------------
    // Registration
    // ------------------------------------------------------------------------

    private void registerForConfigChangeNotifications(Context context) {

        Logger.v(LOG_TAG, "MetricsManager initialized and registered for config status updates");
        // The receiver field is already set here: field initialisers run before the constructor
        // body.
        context.registerReceiver(mConfigStatusReceiver, new IntentFilter("tv.belsario.CONFIG_STATUS_NOTIFICATION"));
    }

    // ------------------------------------------------------------------------
    // Receivers
    // ------------------------------------------------------------------------

    private final BroadcastReceiver mConfigStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Intents without extras are ignored, and the current enabled state is kept.
            if ((null == intent) || (null == intent.getExtras())) {
                return;
            }

            // A notification without the status key leaves the state unchanged. If the key is
            // present but holds a non-boolean value, getBoolean returns false, which disables
            // metrics.
            if (intent.getExtras().containsKey("tv.belsario.EXTRA.CONFIG_STATUS")) {
                boolean isConfigFetched = intent.getExtras().getBoolean("tv.belsario.EXTRA.CONFIG_STATUS");
                if (isConfigFetched) {
                    MetricsAdapter.enable();
                } else {
                    MetricsAdapter.disable();
                }
            }
        }
    };
}
