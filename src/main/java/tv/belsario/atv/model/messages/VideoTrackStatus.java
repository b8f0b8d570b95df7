/*
 * Holds a video's current track and its list of available tracks, filled through setters by
 * whoever queries track status, and formats them as a short log line.
 */
package tv.belsario.atv.model.messages;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.belsario.atv.api.messages.VideoTrackInfo;

public class VideoTrackStatus {

    private VideoTrackInfo currentTrack;
    /**
     * Starts as an empty list so toString can call size() on a fresh instance.
     */
    private List<VideoTrackInfo> availableTracks = new ArrayList<>();

    public void setCurrentTrack(VideoTrackInfo track) {
        this.currentTrack = track;
    }

    @Nullable
    public VideoTrackInfo getCurrentTrack() {
        return currentTrack;
    }

    public void setAvailableTracks(List<VideoTrackInfo> availableTracks) {
        // Stores the caller's list reference as given, so later changes to that list show through
        // the getter.
        this.availableTracks = availableTracks;
    }

    public List<VideoTrackInfo> getAvailableTracks() {
        return availableTracks;
    }

    @Override
    public String toString() {
        // With no current track and three available tracks this gives "Available=3 Id=-1
        // Lang=none"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "Available=%d Id=%d Lang=%s",
                availableTracks.size(),
                (null != currentTrack) ? currentTrack.getId() : -1L,
                (null != currentTrack) ? currentTrack.getLanguage() : "none");
    }

}
