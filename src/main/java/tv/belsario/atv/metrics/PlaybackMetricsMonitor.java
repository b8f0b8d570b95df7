/*
 * Samples playback of one video on each run of this TimerTask and turns the samples into metrics
 * events. updateVideoStatus supplies the latest player status, and run reads it. On the first
 * PLAYING sample, run logs a single view-start event. It then adds the time since the previous
 * sample to the played time, works out the position, and sends a duration event each time the
 * played time reaches a new whole minute. trackAdEvent reports ads under the same session ID,
 * using the latest status for the content position.
 */
package tv.belsario.atv.metrics;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimerTask;

import tv.belsario.atv.api.messages.PlaybackStatus;
import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoStatus;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.Logger;

public class PlaybackMetricsMonitor extends TimerTask {

    // 60 * 1000 ms = 1 minute
    public static final int LOG_INTERVAL = 1 * 60 * 1000;

    private VideoInfo mVideoInfo;
    /**
     * The field is volatile, so a status stored by updateVideoStatus from another thread is
     * visible to run.
     */
    private volatile VideoStatus mVideoStatus;

    /**
     * Fixed for the monitor's lifetime as "<creation time ms>:<device ID>:<content GUID>", for
     * example "1000:abc:g1".
     */
    private String mSessionId;

    private boolean mDidTrackVideoStart;

    private long mStartTime;

    /**
     * This is the wall-clock time of the previous sample. It is 0 before the first sample, which
     * therefore adds no playing time.
     */
    private long mElapsedTime;

    private long mVideoPosition;
    private long mVideoPositionMin;

    private long mVideoElapsedTime;
    private long mVideoElapsedTimeMin;

    public PlaybackMetricsMonitor(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        mSessionId = String.format("%s:%s:%s", timestamp, IDUtils.getMyDeviceID(), getContentGuid());
    }

    public void updateVideoStatus(VideoStatus videoStatus) {
        mVideoStatus = videoStatus;
    }

    public void trackAdEvent(String adGuid, long adDuration) {
        // A null or empty ad GUID is reported as "UNKNOWN".
        String finalAdGuid = (null == adGuid || TextUtils.isEmpty(adGuid) ? "UNKNOWN" : adGuid);
        MetricsAdapter.trackScreenAdView(
                mSessionId,
                getContentGuid(),
                getContentTitle(),
                getContentPosition(),
                getContentDuration(),
                isContentLive(),
                finalAdGuid,
                adDuration);
    }

    @Override
    public void run() {
        Logger.v(this.getClass().getSimpleName(), "Playback monitor running");

        // Until a status has been supplied, run does nothing, and mElapsedTime stays 0.
        if (null == mVideoInfo || null == mVideoStatus) {
            return;
        }

        if (mStartTime == 0) {
            mStartTime = Calendar.getInstance().getTimeInMillis();
        }

        if (PlaybackStatus.PLAYING == mVideoStatus.mPlaybackStatus) {
            logVideoStart();

            long diffTime = 0;
            // The whole gap since the previous sample is credited when the current sample is
            // PLAYING. Samples at 0 ms and 60000 ms, both playing, add 0 and then 60000.
            if (mElapsedTime > 0) {
                diffTime = Calendar.getInstance().getTimeInMillis() - mElapsedTime;
            }

            mVideoElapsedTime += diffTime;
        }

        // The sample time is updated even while paused, so a paused sample becomes the baseline
        // for the next gap.
        mElapsedTime = Calendar.getInstance().getTimeInMillis();

        // For live content the position is the accumulated playing time; otherwise it is the
        // player's reported position. For example, 150000 ms gives 2 minutes after integer
        // division.
        mVideoPosition = mVideoInfo.isLive() ? mVideoElapsedTime : mVideoStatus.mPositionMs;
        mVideoPositionMin = mVideoPosition / 60000;

        checkAndLog();
    }

    private void logVideoStart() {
        if (mDidTrackVideoStart) {
            return;
        }

        mDidTrackVideoStart = true;
        MetricsAdapter.trackScreenTVViewStart(
                mSessionId,
                getContentGuid(),
                getContentTitle(),
                getContentDuration(),
                isContentLive());
    }

    private void checkAndLog() {
        long currentElapsedTimeMin = mVideoElapsedTime / 60000;
        // An event is sent only when the whole-minute count rises: 119999 ms gives 1, and 120000
        // ms gives 2 and logs. If a long gap skips several minutes, a single event is sent for the
        // new value.
        if (currentElapsedTimeMin > mVideoElapsedTimeMin) {
            mVideoElapsedTimeMin = mVideoElapsedTime / 60000;
            MetricsAdapter.trackScreenTVViewDuration(
                    mSessionId,
                    getContentGuid(),
                    getContentTitle(),
                    isContentLive(),
                    mVideoPosition,
                    mVideoPositionMin,
                    mVideoStatus.mDurationMs,
                    mVideoElapsedTime,
                    mVideoElapsedTimeMin);
        }
    }

    private String getContentGuid() {
        return (null != mVideoInfo && !TextUtils.isEmpty(mVideoInfo.getGUID()) ? mVideoInfo.getGUID() : "UNKNOWN");
    }

    private String getContentTitle() {
        return (null != mVideoInfo && !TextUtils.isEmpty(mVideoInfo.getTitle()) ? mVideoInfo.getTitle() : "UNKNOWN");
    }

    private boolean isContentLive() {
        return (null != mVideoInfo ? mVideoInfo.isLive() : false);
    }

    private long getContentPosition() {
        return (null != mVideoStatus ? mVideoStatus.mPositionMs : 0);
    }

    private long getContentDuration() {
        return (null != mVideoStatus ? mVideoStatus.mDurationMs : 0);
    }
}
