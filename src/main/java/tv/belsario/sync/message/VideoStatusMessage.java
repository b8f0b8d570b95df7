/*
 * A "videoStatus" message: the shared video fields plus ad state, which is whether an ad is on,
 * its ID and status, duration, position and quartile. Each hook calls the base class first and
 * then reads or writes the ad keys on the same JSON object. The keys don't overlap, so the order
 * decides only which set is handled first.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoStatusMessage extends SyncVideoMessage implements ISyncAdStatus {

    static final String NAME = "videoStatus";

    private boolean mHasAd;
    private String mAdID;
    private String mAdStatus;
    /**
     * The three ad numbers default to -1, the same value writeFields leaves out and readFields
     * restores.
     */
    private long mAdDuration = -1;
    private long mAdPosition = -1;
    private long mAdQuartile = -1;

    public VideoStatusMessage() {
        super(NAME);
    }

    @Override
    public boolean hasAd() {
        return mHasAd;
    }

    @Override
    public String getAdID() {
        return mAdID;
    }

    @Override
    public String getAdStatus() {
        return mAdStatus;
    }

    @Override
    public long getAdDuration() {
        return mAdDuration;
    }

    @Override
    public long getAdPosition() {
        return mAdPosition;
    }

    @Override
    public long getAdQuartile() {
        return mAdQuartile;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        SyncJson.putTrue(json, "hasAd", mHasAd);
        json.putOpt("adID", mAdID);
        json.putOpt("adStatus", mAdStatus);
        SyncJson.putLong(json, "adDuration", mAdDuration, -1);
        SyncJson.putLong(json, "adPosition", mAdPosition, -1);
        SyncJson.putLong(json, "adQuartile", mAdQuartile, -1);
    }

    @Override
    protected void readFields(JSONObject json) {
        super.readFields(json);
        // A missing "hasAd" key means no ad.
        mHasAd = json.optBoolean("hasAd", false);
        mAdID = SyncJson.optString(json, "adID");
        mAdStatus = SyncJson.optString(json, "adStatus");
        mAdDuration = json.optLong("adDuration", -1);
        mAdPosition = json.optLong("adPosition", -1);
        mAdQuartile = json.optLong("adQuartile", -1);
    }
}
