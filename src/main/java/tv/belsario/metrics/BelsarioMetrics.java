/*
 * Turns each event into a JSON body on the calling thread and posts it to the /events endpoint
 * from one background thread, so events are sent one at a time in the order they were logged. A
 * failure while writing the body or while sending it is logged and the event is dropped. Nothing
 * is retried, and the caller is never told.
 */
package tv.belsario.metrics;

import android.app.Application;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Logger;

/**
 * Sends each event, with its properties, to the metrics service, one after another off the main
 * thread.
 */
public class BelsarioMetrics implements IMetrics {

    private static final String LOG_TAG = "VZBSDK::BelsarioMetrics";

    private final ConfigManager mConfigManager;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public BelsarioMetrics(Application application, ConfigManager configManager) {
        mConfigManager = configManager;
    }

    @Override
    public void log(MetricsEvent event, MetricsProperties properties) {
        // The body is turned into a string before the task is queued, so later changes to the
        // properties object do not alter what is sent.
        final String body;
        try {
            // The body has two keys: event, holding the enum constant's name, and properties,
            // holding the whole properties object.
            body = new JSONObject().put("event", event.name()).put("properties", properties.getProperties()).toString();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Could not write event " + event + ": " + e);
            return;
        }
        mExecutor.execute(() -> {
            // The address is read when the task runs, not when the event is logged, so a property
            // change in between takes effect.
            String url = mConfigManager.getURLMode().getServicesURL() + "/events";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    // Asking for the response code completes the exchange, and the code is only
                    // logged, so a non-success answer is treated like any other.
                    Logger.v(LOG_TAG, "Sent " + event + " answered " + connection.getResponseCode());
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Could not send " + event + " to " + url + ": " + e);
            }
        });
    }
}
