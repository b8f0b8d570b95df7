/*
 * An "event" message carrying an event name and a free-form JSON object of event data.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncMessageEvent extends SyncMessage {

    static final String NAME = "event";

    private String mEventName;
    private JSONObject mEventData;

    public SyncMessageEvent() {
        super(NAME);
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public void setEventData(JSONObject eventData) {
        mEventData = eventData;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.putOpt("eventName", mEventName);
        json.putOpt("eventData", mEventData);
    }

    @Override
    protected void readFields(JSONObject json) {
        mEventName = SyncJson.optString(json, "eventName");
        // Anything other than a JSON object under "eventData", or no key at all, leaves the data
        // null.
        mEventData = json.optJSONObject("eventData");
    }
}
