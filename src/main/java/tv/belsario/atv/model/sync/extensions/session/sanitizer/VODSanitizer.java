/*
 * Normalizes each on-demand video status in place, filling missing position and duration from the
 * last positive values seen. It returns false only to drop an interrupted or finished status that
 * arrives while the stored status is UNKNOWN. After a stored interrupted, finished or failed
 * status, later statuses become ZOMBIED. For active statuses the playback state is rewritten from
 * the ad flags, missing timing, nearness to the end and how long the position has stood still;
 * terminal statuses are only promoted to FINISHED near the end. Every kept result except ZOMBIED
 * is copied into mVideoStatus, which the next call compares against.
 */
package tv.belsario.atv.model.sync.extensions.session.sanitizer;

import java.util.Calendar;

import tv.belsario.atv.api.messages.PlaybackStatus;
import tv.belsario.atv.api.messages.VideoStatus;
import tv.belsario.utils.Logger;

public class VODSanitizer implements ISanitizer {

    // VideoStatus class that is used to store metadata about the video
    private VideoStatus mVideoStatus = new VideoStatus();
    // Last position recorded in ms
    private int mLastPos = -1;
    // Last duration recorded in ms
    private int mLastDur = -1;
    // Timestamp for when the positive playback position last changed, in ms
    private long mLastPosUpdateTime = Calendar.getInstance().getTimeInMillis();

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

        if (vs.mPlaybackStatus != PlaybackStatus.INTERRUPTED &&
                vs.mPlaybackStatus != PlaybackStatus.FINISHED &&
                vs.mPlaybackStatus != PlaybackStatus.FAILED) {
            // Zero or negative positions are replaced by the last positive one, or -1 if none was
            // seen. Only a new positive position refreshes mLastPosUpdateTime, which the stall
            // check below relies on.
            if (vs.mPositionMs > 0) {
                if (vs.mPositionMs != mLastPos) {
                    mLastPosUpdateTime = Calendar.getInstance().getTimeInMillis();
                }
                mLastPos = vs.mPositionMs;
            } else {
                vs.mPositionMs = mLastPos;
            }

            // Duration is back-filled the same way, but a new duration does not refresh the stall
            // timer.
            if (vs.mDurationMs > 0) {
                mLastDur = vs.mDurationMs;
            } else {
                vs.mDurationMs = mLastDur;
            }

            // A position past the duration marks both values unknown (-1), which the check below
            // treats as loading; for example, position 5000 with no duration seen yet (-1) ends
            // here.
            if(vs.mPositionMs > vs.mDurationMs) {
                vs.mDurationMs = -1;
                vs.mPositionMs = -1;
            }

            // Gradually progress through statuses while the video is loading. If we're not sure
            // about whether the ad is playing, assume it isn't.
            if (vs.mPlaybackStatus == PlaybackStatus.UNKNOWN) {
                vs.mPlaybackStatus = PlaybackStatus.PLAYING;
            }

            if (contentPausedForAd && !canMonitorAd && PlaybackStatus.PAUSED_BY_AD != vs.mPlaybackStatus) {
                vs.mPlaybackStatus = PlaybackStatus.BUFFERING;
            }
            if (canMonitorAd && PlaybackStatus.PAUSED_BY_AD != vs.mPlaybackStatus) {
                vs.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
            }
            if (!canMonitorAd && PlaybackStatus.PAUSED_BY_UNKNOWN == vs.mPlaybackStatus) {
                vs.mPlaybackStatus = PlaybackStatus.PAUSED_BY_USER;
            }
            // Missing timing overrides the state chosen above: LOADING, or PAUSED_BY_AD if an ad
            // can be monitored.
            if (vs.mDurationMs == -1 || vs.mPositionMs == -1) {
                if (canMonitorAd) {
                    if (PlaybackStatus.PAUSED_BY_AD != vs.mPlaybackStatus) {
                        vs.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
                    }
                } else if (PlaybackStatus.LOADING != vs.mPlaybackStatus) {
                    vs.mPlaybackStatus = PlaybackStatus.LOADING;
                }
            }
            // Calculate if buffering or finished
            if (null != mVideoStatus && vs.mPositionMs != -1) {
                // A position within two seconds of the end counts as FINISHED, overriding even
                // PAUSED_BY_AD: position 58500 with duration 60000 gives 60500 >= 60000. Once
                // stored, FINISHED makes every later status ZOMBIED.
                if (vs.mPositionMs + 2000 >= vs.mDurationMs) {
                    vs.mPlaybackStatus = PlaybackStatus.FINISHED;
                } else if (mVideoStatus.mPositionMs == vs.mPositionMs) {
                    // A position equal to the stored one that has not changed for over three
                    // seconds is reported as BUFFERING. This does not apply when an ad can be
                    // monitored, or when the state is already user-paused, buffering or terminal.
                    if (Calendar.getInstance().getTimeInMillis() - mLastPosUpdateTime > 3000) {
                        if(!canMonitorAd && 
                            vs.mPlaybackStatus != PlaybackStatus.PAUSED_BY_USER &&
                                vs.mPlaybackStatus != PlaybackStatus.BUFFERING &&
                                vs.mPlaybackStatus != PlaybackStatus.FINISHED &&
                                vs.mPlaybackStatus != PlaybackStatus.INTERRUPTED) {
                            vs.mPlaybackStatus = PlaybackStatus.BUFFERING;
                        }
                    }
                }
            }

            if (null != mVideoStatus) {
                mVideoStatus.copy(vs);
            }
            Logger.v(LOG_TAG, "AFTER sanitizing video = " + vs.toString());
            return true;
        } else {
            // Terminal statuses keep their state unless both values are known and the position is
            // within 15 seconds of the end; for example, INTERRUPTED at 50000 of 60000 becomes
            // FINISHED.
            if (vs.mPositionMs != -1 && vs.mDurationMs != -1 && vs.mPositionMs + 15000 >= vs.mDurationMs) {
                vs.mPlaybackStatus = PlaybackStatus.FINISHED;
            }

            if (null != mVideoStatus) {
                mVideoStatus.copy(vs);
            }
            Logger.v(LOG_TAG, "AFTER sanitizing video = " + vs.toString());
            return true;
        }
    }
}
