/*
 * Holds the selected video track and the list of tracks on offer, set and read through plain
 * accessors, with a short summary for logs.
 */
package tv.belsario.atv.api.messages;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoTrackStatus {

    private VideoTrackInfo currentTrack;
    /**
     * Starts as an empty list so toString can count it before any setter runs; the setter keeps
     * the reference it is given.
     */
    private List<VideoTrackInfo> availableTracks = new ArrayList<>();

    public void setCurrentTrack(VideoTrackInfo currentTrack) {
        this.currentTrack = currentTrack;
    }

    @Nullable
    public VideoTrackInfo getCurrentTrack() {
        return currentTrack;
    }

    public void setAvailableTracks(List<VideoTrackInfo> availableTracks) {
        this.availableTracks = availableTracks;
    }

    public List<VideoTrackInfo> getAvailableTracks() {
        return availableTracks;
    }

    //Stringification
    @Override
    public String toString() {
        // With three tracks and none selected this yields "Available=3 Id=-1 Lang=none"; Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US,
                "Available=%d Id=%d Lang=%s",
                availableTracks.size(),
                null != currentTrack ? currentTrack.getId() : -1L,
                null != currentTrack ? currentTrack.getLanguage() : "none");
    }
}
