/*
 * A "launchApplet" message carrying one applet ID under the key "appletId".
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchAppletMessage extends SyncMessage {

    static final String NAME = "launchApplet";

    private String mAppletId;

    /**
     * Package-private because SyncMessage.create uses it when parsing and readFields then fills
     * the ID; outside the package the public constructor is the way in.
     */
    LaunchAppletMessage() {
        super(NAME);
    }

    public LaunchAppletMessage(String appletId) {
        this();
        mAppletId = appletId;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.putOpt("appletId", mAppletId);
    }

    @Override
    protected void readFields(JSONObject json) {
        mAppletId = SyncJson.optString(json, "appletId");
    }
}
