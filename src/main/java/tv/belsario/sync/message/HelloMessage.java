/*
 * Adds sender type, sender ID and a video-in-progress flag to the shared video fields of its base
 * class. Its writeFields and readFields handle these three keys and then pass the same JSON object
 * to the base class, so one object holds both sets of keys.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/** A hello; from a sender it may also carry the video being played there. */
public class HelloMessage extends SyncVideoMessage implements ISyncVideoHello {

    static final String NAME = "hello";

    private String mSenderType;
    private String mSenderID;
    private boolean mVideoInProgress;

    public HelloMessage() {
        super(NAME);
    }

    @Override
    public String getSenderType() {
        return mSenderType;
    }

    @Override
    public String getSenderID() {
        return mSenderID;
    }

    @Override
    public boolean isVideoInProgress() {
        return mVideoInProgress;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // putOpt skips null, so a hello without a sender type has no senderType key, and
        // readFields turns that back into null.
        json.putOpt("senderType", mSenderType);
        json.putOpt("senderID", mSenderID);
        // Written only when true; readFields maps a missing key back to false.
        SyncJson.putTrue(json, "videoInProgress", mVideoInProgress);
        super.writeFields(json);
    }

    @Override
    protected void readFields(JSONObject json) {
        mSenderType = SyncJson.optString(json, "senderType");
        mSenderID = SyncJson.optString(json, "senderID");
        mVideoInProgress = json.optBoolean("videoInProgress", false);
        super.readFields(json);
    }
}
