/*
 * Closed-caption state nested inside a video message under "closedCaptions", turned to and from
 * JSON by SyncVideoMessage through the package-private toJSON and fromJSON.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Closed captions status: the current text track (null when captions are off) and the available ones. */
public class SyncTextTrackStatus {

    private SyncTextTrack mCurrentTextTrack;
    /**
     * Final and never replaced; the getter returns this list itself, so tracks added through it
     * appear in the next toJSON.
     */
    private final List<SyncTextTrack> mAvailableTracks = new ArrayList<>();

    /** Null when captions are off. */
    public SyncTextTrack getCurrentTextTrack() {
        return mCurrentTextTrack;
    }

    public void setCurrentTextTrack(SyncTextTrack currentTextTrack) {
        mCurrentTextTrack = currentTextTrack;
    }

    /** Never null. */
    public List<SyncTextTrack> getAvailableTracks() {
        return mAvailableTracks;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (mCurrentTextTrack != null) {
            json.put("currentTextTrack", mCurrentTextTrack.toJSON());
        }
        // The array is written even when empty, so a reader always finds "availableTracks".
        JSONArray tracks = new JSONArray();
        for (SyncTextTrack track : mAvailableTracks) {
            tracks.put(track.toJSON());
        }
        json.put("availableTracks", tracks);
        return json;
    }

    static SyncTextTrackStatus fromJSON(JSONObject json) {
        SyncTextTrackStatus status = new SyncTextTrackStatus();
        JSONObject current = json.optJSONObject("currentTextTrack");
        if (current != null) {
            status.mCurrentTextTrack = SyncTextTrack.fromJSON(current);
        }
        JSONArray tracks = json.optJSONArray("availableTracks");
        // A missing or non-array key leaves the list empty.
        if (tracks != null) {
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.optJSONObject(i);
                // Entries that are not objects, such as a string or null, are skipped; for example
                // [{"trackId":1}, "x"] yields one track.
                if (track != null) {
                    status.mAvailableTracks.add(SyncTextTrack.fromJSON(track));
                }
            }
        }
        return status;
    }
}
