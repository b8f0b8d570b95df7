/*
 * Adapts an Android MediaSession to the Belsario player interface. Transport commands are
 * forwarded through the session's controller, and status queries turn the controller's playback
 * state and metadata into a VideoStatus. The controller is fetched once at construction. Every
 * method does nothing, or returns defaults, when it is null. Reading the status also updates
 * videoStarted, which changes how a later paused state is reported.
 */
package tv.belsario.screen.api.adapter;

import android.annotation.SuppressLint;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import tv.belsario.atv.api.messages.BelsarioStatusCodes;
import tv.belsario.atv.api.messages.PlaybackStatus;
import tv.belsario.atv.api.messages.VideoStatus;
import tv.belsario.utils.Logger;

/**
 *
 * Lightweight wrapper around the Android MediaSession object
 */
public class MediaSessionPlayerAdapter extends BelsarioPlayerAdapter {

    private static final String LOG_TAG = MediaSessionPlayerAdapter.class.getSimpleName();

    private final MediaSession mediaSession;
    private MediaController mediaController;
    /**
     * Becomes true the first time the session reports PLAYING and is never reset in this class;
     * getPlaybackStatus uses it to tell a user pause from a pause before playback began.
     */
    private boolean videoStarted;

    public MediaSessionPlayerAdapter(@NonNull MediaSession mediaSession) {
        this.mediaSession = mediaSession;
        // Cached once here, so commands and queries use this controller for the adapter's
        // lifetime.
        mediaController = mediaSession.getController();
        Logger.i(LOG_TAG, "constructor - mediaSession = " + mediaSession);
    }

    public MediaSession getMediaSession() {
        return mediaSession;
    }

    @Override
    public void play() {
        Logger.i(LOG_TAG, "play - mediaController = " + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().play();
        }
    }

    @Override
    public void pause() {
        Logger.i(LOG_TAG, "pause - mediaController = " + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    @Override
    public void seek(long positionMs) {
        Logger.i(LOG_TAG, "seek - mediaController = " + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().seekTo(positionMs);
        }
    }

    @Override
    public void stop(BelsarioStatusCodes statusCode) {
        // The status code is not forwarded; the session only receives a plain stop.
        Logger.i(LOG_TAG, "stop - mediaController = " + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().stop();
        }
    }

    @Override
    public VideoStatus getVideoStatus() {
        Logger.v(LOG_TAG, "getVideoStatus - mediaController = " + mediaController);
        VideoStatus videoStatus = new VideoStatus();
        // These defaults are returned unchanged when there is no controller, state or metadata:
        // UNKNOWN status and a duration of -1.
        videoStatus.mPlaybackStatus = PlaybackStatus.UNKNOWN;
        videoStatus.setDurationMs(-1);
        if (mediaController != null) {
            /////
            // 1. Playback status
            /////

            // Get and convert playback state
            PlaybackState playbackState = mediaController.getPlaybackState();
            Logger.v(LOG_TAG, "media session playbackState = " + playbackState);
            if (playbackState != null) {
                // Besides converting the state, this call can set videoStarted, so later queries
                // depend on the states seen by earlier ones.
                PlaybackStatus vzbPlaybackStatus = getPlaybackStatus(playbackState);
                Logger.v(LOG_TAG, "belsario playbackStatus = " + vzbPlaybackStatus);
                videoStatus.mPlaybackStatus = vzbPlaybackStatus;
                // The state holds the position at its last update time; while playing, it is
                // extrapolated to the current time at the playback speed.
                long positionMs = playbackState.getPosition();
                if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                    // Example: position 10000 ms last updated at elapsed time 50000, now 52000,
                    // speed 1.0 gives 10000 + 2000 = 12000 ms; at speed 2.0 it gives 14000 ms. The
                    // cast truncates fractional milliseconds.
                    positionMs += (long) ((SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime())
                            * playbackState.getPlaybackSpeed());
                }
                Logger.v(LOG_TAG, "playbackState position = " + positionMs);
                videoStatus.setPositionMs(positionMs);
            }

            /////
            // 2. Duration - retrieved from metadata
            /////
            MediaMetadata metadata = mediaController.getMetadata();
            // Duration is only read when the metadata actually carries the key, since getLong
            // would otherwise yield a default rather than a real value.
            if (null != metadata && metadata.containsKey(MediaMetadata.METADATA_KEY_DURATION)) {
                long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                Logger.v(LOG_TAG, "metadata duration = " + duration);
                // Zero or negative durations are ignored, leaving -1 in place.
                if (duration > 0) {
                    videoStatus.setDurationMs(duration);
                }
            }
        }
        return videoStatus;
    }

    /**
     * The switch handles only five session states on purpose; any other state, such as none or
     * connecting, falls through to UNKNOWN.
     */
    @SuppressLint("SwitchIntDef")
    private PlaybackStatus getPlaybackStatus(PlaybackState playbackState) {
        PlaybackStatus vzbPlaybackStatus = PlaybackStatus.UNKNOWN;
        switch (playbackState.getState()) {
            case (PlaybackState.STATE_ERROR):
                vzbPlaybackStatus = PlaybackStatus.FAILED;
                break;
            case (PlaybackState.STATE_PAUSED):
                // Only mark as PAUSED_BY_USER if videoStarted has already been set to true
                if (videoStarted) {
                    vzbPlaybackStatus = PlaybackStatus.PAUSED_BY_USER;
                } else {
                    // Otherwise, the video has not started yet and is still loading
                    vzbPlaybackStatus = PlaybackStatus.LOADING;
                }
                break;
            case (PlaybackState.STATE_PLAYING):
                vzbPlaybackStatus = PlaybackStatus.PLAYING;
                videoStarted = true;
                break;
            case (PlaybackState.STATE_BUFFERING):
                vzbPlaybackStatus = PlaybackStatus.BUFFERING;
                break;
            case (PlaybackState.STATE_STOPPED):
                // A stopped session is reported as INTERRUPTED, not as completed.
                vzbPlaybackStatus = PlaybackStatus.INTERRUPTED;
                break;
        }
        return vzbPlaybackStatus;
    }
}
