// Stand-in for the Cast TV receiver (play-services-cast-tv), the TV device's Google Play services host; not rebuilt here.
package com.google.android.gms.cast.tv.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class MediaManager {
    private final MediaStatusModifier statusModifier = new MediaStatusModifier();
    private final List<MediaStatus> broadcastStatuses = new ArrayList<>();
    private MediaLoadCommandCallback loadCallback;
    private MediaCommandCallback commandCallback;
    private MediaInfo currentMedia;

    public MediaManager() {}

    public void setMediaLoadCommandCallback(MediaLoadCommandCallback callback) {
        loadCallback = callback;
    }

    public MediaLoadCommandCallback getMediaLoadCommandCallback() {
        return loadCallback;
    }

    public void setMediaCommandCallback(MediaCommandCallback callback) {
        commandCallback = callback;
    }

    public MediaCommandCallback getMediaCommandCallback() {
        return commandCallback;
    }

    public void setDataFromLoad(MediaLoadRequestData loadRequestData) {
        currentMedia = loadRequestData.getMediaInfo();
        statusModifier.getMediaTracksModifier().clear();
    }

    public MediaStatusModifier getMediaStatusModifier() {
        return statusModifier;
    }

    public MediaStatus getCurrentMediaStatus() {
        if (currentMedia == null) {
            return null;
        }
        List<MediaTrack> active = statusModifier.getMediaTracksModifier().getActiveTracks();
        long[] ids = new long[active.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = active.get(i).getId();
        }
        // The player state is always idle here, unlike the Cast TV MediaManager, whose status
        // follows what the receiver sets.
        return new MediaStatus.Builder()
                .setMediaInfo(currentMedia)
                .setActiveTrackIds(ids)
                .setPlayerState(MediaStatus.PLAYER_STATE_IDLE)
                .build();
    }

    /**
     * Only stores the status for getBroadcastMediaStatuses; the Cast TV MediaManager sends it to
     * connected senders.
     */
    public void broadcastMediaStatus() {
        broadcastStatuses.add(getCurrentMediaStatus());
    }

    public List<MediaStatus> getBroadcastMediaStatuses() {
        return new ArrayList<>(broadcastStatuses);
    }

    public Task<MediaLoadRequestData> load(String senderId, MediaLoadRequestData request) {
        if (loadCallback == null) {
            return Tasks.forException(new IllegalStateException("No MediaLoadCommandCallback set"));
        }
        return loadCallback.onLoad(senderId, request);
    }
}
