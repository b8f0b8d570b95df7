/*
 * A "seek" message carrying a target position as a long under the key "position".
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SeekMessage extends SyncMessage {

    static final String NAME = "seek";

    private long mPosition;

    SeekMessage() {
        super(NAME);
    }

    public SeekMessage(long position) {
        this();
        mPosition = position;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // Always written, even when 0; a missing or non-numeric key reads back as 0.
        json.put("position", mPosition);
    }

    @Override
    protected void readFields(JSONObject json) {
        mPosition = json.optLong("position", 0);
    }
}
