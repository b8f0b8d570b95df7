/*
 * Base of all sync messages. toJSON writes the name and the optional type and param, then lets a
 * subclass add its keys through writeFields. fromJSON parses text, picks the subclass from the
 * "name" key, sets type and param, then lets the subclass read its keys through readFields. A
 * subclass overrides both hooks with matching keys and defaults so that its message survives a
 * round trip.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/** A sync message exchanged with Cast senders as JSON text. */
public class SyncMessage {

    /**
     * Fixed per subclass through its constructor; it becomes the "name" key that create switches
     * on.
     */
    private final String mName;
    private String mType;
    private String mParam;

    protected SyncMessage(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mName);
            json.putOpt("type", mType);
            json.putOpt("param", mParam);
            writeFields(json);
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one, so callers of toJSON and toString
            // need no try block.
            throw new IllegalStateException("Cannot write " + mName + " message", e);
        }
        return json;
    }

    protected void writeFields(JSONObject json) throws JSONException {
    }

    protected void readFields(JSONObject json) {
    }

    public static SyncMessage fromJSON(String text) throws JSONException {
        if (text == null) {
            throw new JSONException("No sync message text");
        }
        // Malformed text throws JSONException here, before any message is built.
        JSONObject json = new JSONObject(text);
        SyncMessage message = create(SyncJson.optString(json, "name"));
        message.setType(SyncJson.optString(json, "type"));
        message.setParam(SyncJson.optString(json, "param"));
        message.readFields(json);
        return message;
    }

    private static SyncMessage create(String name) throws JSONException {
        // Checked first because a switch on a null String throws NullPointerException; this way a
        // missing or JSON-null name gives a JSONException like any other bad input.
        if (name == null) {
            throw new JSONException("Sync message without a name");
        }
        // Each case uses the subclass's own NAME constant, so the name a subclass writes maps back
        // to that class; for example {"name":"seek","position":5000} gives a SeekMessage at 5000.
        switch (name) {
            case HelloMessage.NAME:
                return new HelloMessage();
            case OllehMessage.NAME:
                return new OllehMessage();
            case ExitMessage.NAME:
                return new ExitMessage();
            case StopMessage.NAME:
                return new StopMessage();
            case PlayMessage.NAME:
                return new PlayMessage();
            case PauseMessage.NAME:
                return new PauseMessage();
            case SeekMessage.NAME:
                return new SeekMessage();
            case ClosedCaptionsMessage.NAME:
                return new ClosedCaptionsMessage();
            case LaunchAppletMessage.NAME:
                return new LaunchAppletMessage();
            case SyncMessageEvent.NAME:
                return new SyncMessageEvent();
            case VideoStatusMessage.NAME:
                return new VideoStatusMessage();
            default:
                throw new JSONException("Unknown sync message: " + name);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + toJSON();
    }
}
