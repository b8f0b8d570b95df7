/*
 * Holds a custom event's type string and data object, filled from a JSON object by fromJSON and
 * read back through the getters and toString.
 */
package tv.belsario.atv.api.messages;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class CustomEvent {
    private static final String LOG_TAG = CustomEvent.class.getSimpleName();

    private String mEventType = null;
    private JSONObject mEventData = null;

    public CustomEvent() {
        super();
    }

    /**
     * Each call overwrites both fields from the keys "type" and "data"; a missing type or
     * non-object data becomes null, while a null argument keeps earlier values.
     */
    public void fromJSON(JSONObject jsonObject) {
        if (null == jsonObject) return;
        try {
            mEventType = jsonObject.optString("type", null);
            mEventData = jsonObject.optJSONObject("data");
        } catch(Exception e) {
            Logger.w(LOG_TAG, "Failed to parse JSONObject=" + jsonObject.toString());
        }
    }

    public String getEventType() {
        return mEventType;
    }

    public JSONObject getEventData() {
        return mEventData;
    }

    // Stringification
    @Override
    public String toString() {
        return "CustomEvent [ type=" + mEventType + " data=" + mEventData + "]";
    }
}
