// Stand-in for the Cast TV receiver (play-services-cast-tv), the TV device's Google Play services host; not rebuilt here.
package com.google.android.gms.cast.tv.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RequestData;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;

public class MediaCommandCallback {
    @NonNull
    public Task<Void> onPlay(String senderId, @NonNull RequestData requestData) {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> onPause(String senderId, @NonNull RequestData requestData) {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> onSeek(@Nullable String senderId, @NonNull SeekRequestData seekRequestData) {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> onStop(String senderId, @NonNull RequestData requestData) {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> onSelectTracksByType(
            @Nullable String senderId, int type, @NonNull List<MediaTrack> tracks) {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> onSetTextTrackStyle(
            @Nullable String senderId, @NonNull TextTrackStyle textTrackStyle) {
        return Tasks.forResult(null);
    }
}
