/*
 * Read-only view of playback state and of which controls are allowed; getClosedCaptions may return
 * null when the message had no captions object.
 */
package tv.belsario.sync.message;

public interface ISyncVideoStatus {

    String getVideoStatus();

    String getGUID();

    long getVideoDuration();

    long getVideoPosition();

    long getVolumeLevel();

    SyncTextTrackStatus getClosedCaptions();

    boolean mayPlayPause();

    boolean maySeekForward();

    boolean maySeekBackward();

    boolean mayShowCaptions();

    boolean mayAdjustVolume();
}
