/*
 * Shared body of the hello and video status messages. It describes the video (live flag, title,
 * image, description) and its playback (status, GUID, duration, position, volume, captions and
 * which controls are allowed). The fields are private and assigned only in readFields, so a
 * message built by a constructor keeps the defaults set here. writeFields and readFields mirror
 * each other key by key with the same defaults, so a message written by toJSON and parsed by
 * fromJSON comes back with the same values.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/** Video info and status fields, shared by the hello and video status messages. */
public abstract class SyncVideoMessage extends SyncMessage implements ISyncVideoInfo, ISyncVideoStatus {

    private boolean mLive;
    private String mTitle;
    private String mImageURL;
    private String mVideoDescription;

    private String mVideoStatus;
    private String mGUID;
    /**
     * -1 is the default for both: writeFields leaves it out and readFields restores it for a
     * missing key.
     */
    private long mVideoDuration = -1;
    private long mVideoPosition = -1;
    /**
     * Defaults to 0, unlike duration and position, so both the writer and the reader pass 0 for
     * it.
     */
    private long mVolumeLevel;
    private SyncTextTrackStatus mClosedCaptions;
    private boolean mMayPlayPause;
    private boolean mMaySeekForward;
    private boolean mMaySeekBackward;
    private boolean mMayShowCaptions;
    private boolean mMayAdjustVolume;

    SyncVideoMessage(String name) {
        super(name);
    }

    @Override
    public boolean isLive() {
        return mLive;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getImageURL() {
        return mImageURL;
    }

    @Override
    public String getVideoDescription() {
        return mVideoDescription;
    }

    @Override
    public String getVideoStatus() {
        return mVideoStatus;
    }

    @Override
    public String getGUID() {
        return mGUID;
    }

    @Override
    public long getVideoDuration() {
        return mVideoDuration;
    }

    @Override
    public long getVideoPosition() {
        return mVideoPosition;
    }

    @Override
    public long getVolumeLevel() {
        return mVolumeLevel;
    }

    @Override
    public SyncTextTrackStatus getClosedCaptions() {
        return mClosedCaptions;
    }

    @Override
    public boolean mayPlayPause() {
        return mMayPlayPause;
    }

    @Override
    public boolean maySeekForward() {
        return mMaySeekForward;
    }

    @Override
    public boolean maySeekBackward() {
        return mMaySeekBackward;
    }

    @Override
    public boolean mayShowCaptions() {
        return mMayShowCaptions;
    }

    @Override
    public boolean mayAdjustVolume() {
        return mMayAdjustVolume;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // The JSON key is "isLive", not the field's name, and readFields uses the same key.
        SyncJson.putTrue(json, "isLive", mLive);
        json.putOpt("title", mTitle);
        json.putOpt("imageURL", mImageURL);
        json.putOpt("videoDescription", mVideoDescription);
        json.putOpt("videoStatus", mVideoStatus);
        json.putOpt("guid", mGUID);
        // For example a duration of 600000 is written, while -1 leaves no key, and a volume of 0
        // leaves none either.
        SyncJson.putLong(json, "videoDuration", mVideoDuration, -1);
        SyncJson.putLong(json, "videoPosition", mVideoPosition, -1);
        SyncJson.putLong(json, "volumeLevel", mVolumeLevel, 0);
        // Captions go out as a nested object only when present; readFields turns a missing or
        // non-object key back into null.
        if (mClosedCaptions != null) {
            json.put("closedCaptions", mClosedCaptions.toJSON());
        }
        // The permission flags are written only when true, so a message that allows nothing has
        // none of these keys.
        SyncJson.putTrue(json, "mayPlayPause", mMayPlayPause);
        SyncJson.putTrue(json, "maySeekForward", mMaySeekForward);
        SyncJson.putTrue(json, "maySeekBackward", mMaySeekBackward);
        SyncJson.putTrue(json, "mayShowCaptions", mMayShowCaptions);
        SyncJson.putTrue(json, "mayAdjustVolume", mMayAdjustVolume);
    }

    @Override
    protected void readFields(JSONObject json) {
        mLive = json.optBoolean("isLive", false);
        mTitle = SyncJson.optString(json, "title");
        mImageURL = SyncJson.optString(json, "imageURL");
        mVideoDescription = SyncJson.optString(json, "videoDescription");
        mVideoStatus = SyncJson.optString(json, "videoStatus");
        mGUID = SyncJson.optString(json, "guid");
        mVideoDuration = json.optLong("videoDuration", -1);
        mVideoPosition = json.optLong("videoPosition", -1);
        mVolumeLevel = json.optLong("volumeLevel", 0);
        JSONObject captions = json.optJSONObject("closedCaptions");
        // Each read builds a new status object with its own track list.
        mClosedCaptions = captions == null ? null : SyncTextTrackStatus.fromJSON(captions);
        mMayPlayPause = json.optBoolean("mayPlayPause", false);
        mMaySeekForward = json.optBoolean("maySeekForward", false);
        mMaySeekBackward = json.optBoolean("maySeekBackward", false);
        mMayShowCaptions = json.optBoolean("mayShowCaptions", false);
        mMayAdjustVolume = json.optBoolean("mayAdjustVolume", false);
    }
}
