// Stand-in for the Cast TV receiver (play-services-cast-tv), the TV device's Google Play services host; not rebuilt here.
package com.google.android.gms.cast.tv.media;

import com.google.android.gms.cast.MediaTrack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MediaTracksModifier {
    private final Map<Integer, List<MediaTrack>> activeByType = new TreeMap<>();

    MediaTracksModifier() {}

    public void setActiveTracksByType(int trackType, List<MediaTrack> tracks) {
        activeByType.put(trackType, new ArrayList<>(tracks));
    }

    List<MediaTrack> getActiveTracks() {
        List<MediaTrack> all = new ArrayList<>();
        for (List<MediaTrack> tracks : activeByType.values()) {
            all.addAll(tracks);
        }
        return all;
    }

    void clear() {
        activeByType.clear();
    }
}
