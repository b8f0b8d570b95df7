/*
 * A sync message named closedCaptions that carries one track id, written to and read from the
 * trackId field of the message JSON.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ClosedCaptionsMessage extends SyncMessage {

    static final String NAME = "closedCaptions";

    private String mTrackId;

    /**
     * The no-argument form, kept package-private for reading, where readFields fills in the id
     * after construction.
     */
    ClosedCaptionsMessage() {
        super(NAME);
    }

    public ClosedCaptionsMessage(String trackId) {
        this();
        mTrackId = trackId;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // putOpt skips a null id, so the key is left out instead of being written as null.
        json.putOpt("trackId", mTrackId);
    }

    @Override
    protected void readFields(JSONObject json) {
        mTrackId = SyncJson.optString(json, "trackId");
    }
}
