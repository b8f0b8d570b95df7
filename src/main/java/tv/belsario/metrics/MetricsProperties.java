/*
 * Wraps one JSONObject that collects an event's properties. The typed put overloads write under
 * the Key constant's exact name, and append merges a whole JSONObject. getProperties hands out
 * that live object itself, so any change made through it shows up here.
 */
package tv.belsario.metrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * An event's properties, under the key names as given.
 */
public class MetricsProperties {

    public enum Key {
        /**
         * Names are written exactly as declared, so distinct_id stays lower case while the other
         * keys are upper case.
         */
        distinct_id,
        SCREEN_SDK_VERSION, SCREEN_OS_VERSION, SCREEN_DEVICE_ID, SCREEN_DEVICE_TYPE, SCREEN_FRIENDLY_NAME,
        SCREEN_MAC_ADDRESS, SCREEN_INTERNAL_IP, SCREEN_SERIAL_NUMBER, SCREEN_LAUNCHED_WITH_BELSARIO,
        VIDEO_ID, VIDEO_TITLE, VIDEO_DURATION_MS, VIDEO_POSITION_MS, VIDEO_POSITION_MIN,
        VIDEO_ELAPSED_TIME_MS, VIDEO_ELAPSED_TIME_MIN, IS_LIVE,
        AD_ID, AD_DURATION
    }

    private final JSONObject mProperties = new JSONObject();

    public void put(Key key, String value) {
        putValue(key.name(), value);
    }

    public void put(Key key, boolean value) {
        putValue(key.name(), value);
    }

    public void put(Key key, long value) {
        putValue(key.name(), value);
    }

    public boolean has(Key key) {
        return mProperties.has(key.name());
    }

    public JSONObject getProperties() {
        return mProperties;
    }

    /**
     * Copies the other object's entries in, replacing those of the same name.
     */
    public void append(JSONObject properties) {
        // Entries with the same name are overwritten, so the last write wins: appending an object
        // with VIDEO_ID b over an existing VIDEO_ID a leaves b.
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            putValue(key, properties.opt(key));
        }
    }

    private void putValue(String name, Object value) {
        try {
            mProperties.put(name, value);
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one, so callers need no try block;
            // JSONObject.put throws it, for example, for a NaN or infinite number.
            throw new IllegalArgumentException(e);
        }
    }
}
