/*
 * Parses an event JSON object into a type string and a data object, kept for later reads through
 * the getters and toString.
 */
package tv.belsario.atv.model.messages;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class CustomEvent {
    private static final String LOG_TAG = CustomEvent.class.getSimpleName();

    private String mEventType = null;
    private JSONObject mEventData = null;

    public void fromJSON(JSONObject event) {
        // A null event returns early and leaves the fields as they were, so both getters still
        // return null on a fresh instance.
        if (null == event) return;
        try {
            // A missing "type" key yields the null fallback.
            mEventType = event.optString("type", null);
            // Yields null when "data" is absent or not a JSON object.
            mEventData = event.optJSONObject("data");
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Failed to parse JSONObject=" + event.toString());
        }
    }

    public String getEventType() {
        return mEventType;
    }

    public JSONObject getEventData() {
        return mEventData;
    }

    @Override
    public String toString() {
        return "CustomEvent [ type=" + mEventType + " data=" + mEventData + "]";
    }
}
