/*
 * Normalizes each incoming live-video status in place against the last status it stored, and
 * returns false only to drop an interrupted or finished status that arrives while the stored
 * status is UNKNOWN. Once the stored status is interrupted, finished or failed, every later status
 * becomes ZOMBIED and is not stored. Otherwise the playback state is rewritten from the ad flags
 * and from whether playback has started. Position and duration are zeroed, and the result is
 * copied into mVideoStatus for the next call to compare against.
 */
package tv.belsario.atv.model.sync.extensions.session.sanitizer;

import tv.belsario.atv.api.messages.PlaybackStatus;
import tv.belsario.atv.api.messages.VideoStatus;
import tv.belsario.utils.Logger;

public class LIVESanitizer implements ISanitizer {

    private VideoStatus mVideoStatus = new VideoStatus();
    /**
     * Set when a status leaves as PLAYING and never cleared, after which BUFFERING is no longer
     * turned into LOADING.
     */
    private boolean videoStartedPlaying;

    @Override
    public boolean sanitize(VideoStatus vs, boolean canMonitorAd, boolean contentPausedForAd) {
        Logger.v(LOG_TAG, "BEFORE sanitizing video = " + vs.toString());

        if (vs.mPlaybackStatus == PlaybackStatus.INTERRUPTED
                || vs.mPlaybackStatus == PlaybackStatus.FINISHED) {
            if (mVideoStatus.mPlaybackStatus == PlaybackStatus.UNKNOWN) {
                Logger.v(LOG_TAG, "AFTER sanitizing video = DROPPED ");
                return false;
            }
        }

        if (null != mVideoStatus) {
            if (mVideoStatus.mPlaybackStatus == PlaybackStatus.INTERRUPTED
                    || mVideoStatus.mPlaybackStatus == PlaybackStatus.FINISHED
                    || mVideoStatus.mPlaybackStatus == PlaybackStatus.FAILED) {
                vs.mPlaybackStatus = PlaybackStatus.ZOMBIED;
                Logger.v(LOG_TAG, "AFTER sanitizing video = " + vs.toString());
                return true;
            }
        }

        // An interrupted status is stored unchanged, so every later call returns ZOMBIED.
        if (vs.mPlaybackStatus == PlaybackStatus.INTERRUPTED) {
            if (null != mVideoStatus) {
                mVideoStatus.copy(vs);
            }
            Logger.v(LOG_TAG, "AFTER sanitizing video = " + vs.toString());
            return true;
        }

        // Gradually progress through statuses while the video is loading. If we're not sure
        // about whether the ad is playing, assume it isn't. Once we've seen a playing state,
        // then assume the video is now the main cause of buffering after that.
        if (vs.mPlaybackStatus == PlaybackStatus.UNKNOWN) {
            vs.mPlaybackStatus = PlaybackStatus.PLAYING;
        }

        // The rules below run in order, and each one sees the previous result: UNKNOWN with
        // canMonitorAd false and contentPausedForAd true becomes PLAYING, then BUFFERING, then
        // LOADING if nothing has played yet.
        if (contentPausedForAd && !canMonitorAd && PlaybackStatus.PAUSED_BY_AD != vs.mPlaybackStatus) {
            vs.mPlaybackStatus = PlaybackStatus.BUFFERING;
        }
        // When an ad can be monitored, every status reaching here ends as PAUSED_BY_AD, and the
        // later rules, all gated on !canMonitorAd, leave it alone.
        if (canMonitorAd && PlaybackStatus.PAUSED_BY_AD != vs.mPlaybackStatus) {
            vs.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
        }
        if (!canMonitorAd && PlaybackStatus.BUFFERING == vs.mPlaybackStatus && !videoStartedPlaying) {
            vs.mPlaybackStatus = PlaybackStatus.LOADING;
        }

        if (!canMonitorAd && PlaybackStatus.PAUSED_BY_UNKNOWN == vs.mPlaybackStatus) {
            vs.mPlaybackStatus = PlaybackStatus.PAUSED_BY_USER;
        }

        if (vs.mPlaybackStatus == PlaybackStatus.PLAYING) {
            videoStartedPlaying = true;
        }

        // Position and duration are always zero for a live status that gets past the early
        // returns.
        vs.mPositionMs = 0;
        vs.mDurationMs = 0;

        Logger.v(LOG_TAG, "AFTER sanitizing video = " + vs.toString());

        if (null != mVideoStatus) {
            mVideoStatus.copy(vs);
        }

        return true;
    }
}
