/*
 * One closed-caption text track: an integer ID and an optional language code, written to and read
 * from the nested JSON of a captions status.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTextTrack {

    private final int mTrackId;
    private final String mLanguageCode;

    public SyncTextTrack(int trackId, String languageCode) {
        mTrackId = trackId;
        mLanguageCode = languageCode;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("trackId", mTrackId);
        json.putOpt("languageCode", mLanguageCode);
        return json;
    }

    static SyncTextTrack fromJSON(JSONObject json) {
        // A missing or non-numeric trackId reads as -1 and a missing language as null; for example
        // {"trackId":3} gives ID 3 with no language.
        return new SyncTextTrack(json.optInt("trackId", -1), SyncJson.optString(json, "languageCode"));
    }
}
