/*
 * Used by every sync message class to read and write its fields.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON helpers for the sync messages: absent or null values read as defaults, defaults are not written. */
final class SyncJson {

    private SyncJson() {
    }

    static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so either gives null rather
        // than "" or the text "null"; any other value, such as the number 5, comes back as its
        // text "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    static void putLong(JSONObject json, String key, long value, long defaultValue) throws JSONException {
        // The caller's default must match the one its reader passes to optLong, or a skipped value
        // would read back wrong.
        if (value != defaultValue) {
            json.put(key, value);
        }
    }

    static void putTrue(JSONObject json, String key, boolean value) throws JSONException {
        if (value) {
            json.put(key, true);
        }
    }
}
