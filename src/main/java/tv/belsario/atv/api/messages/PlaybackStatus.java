/*
 * Lists the playback states a video status can hold; VideoStatus starts at UNKNOWN.
 */
package tv.belsario.atv.api.messages;

/**
 * Playback status enum
 * 
 *
 */
public enum PlaybackStatus {
    LOADING, PLAYING, PAUSED_BY_UNKNOWN, PAUSED_BY_AD, PAUSED_BY_USER, BUFFERING, FAILED, INTERRUPTED, FINISHED, UNKNOWN, ZOMBIED
}
