/*
 * Ties playback metrics to the start and stop hooks of the sync client it extends. beforeStart
 * ends any earlier session; for a non-null video it then creates a sanitizer and a metrics monitor
 * and schedules a poll on the UI thread. Each poll reads the player adapter's status, passes the
 * status to the monitor when it is accepted, runs the monitor and reschedules itself. beforeStop
 * and disconnect end the session, which cancels the poll and clears the session state; both hooks
 * always return true.
 */
package tv.belsario.atv.model.sync.extensions.session;

import tv.belsario.atv.api.contract.adapter.IPlayerAdapter;
import tv.belsario.atv.api.implementation.Belsario;
import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoStatus;
import tv.belsario.atv.metrics.PlaybackMetricsMonitor;
import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.atv.model.sync.extensions.BaseSyncClientExtension;
import tv.belsario.atv.model.sync.extensions.session.sanitizer.ISanitizer;
import tv.belsario.atv.model.sync.extensions.session.sanitizer.SanitizerFactory;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * The session of the current video: from its start until stop, another start or disconnect, the
 * player adapter's status is read about once a second, sanitized and handed to the playback
 * metrics monitor.
 */
public class CurrentVideoExtension extends BaseSyncClientExtension {

    private static final String LOG_TAG = "VZBSDK::CurrentVideoExtension";

    /**
     * The poll period in ms; at 1000, a video played for 60 s gets about 60 status reads.
     */
    public static final long POLL_INTERVAL_MS = 1000;

    private ISanitizer mSanitizer;
    private PlaybackMetricsMonitor mMonitor;
    /**
     * One Runnable is kept in a field so that cancelUIRunnable removes exactly the instance that
     * was scheduled; a fresh method reference would not match it.
     */
    private final Runnable mPollTask = this::poll;

    public CurrentVideoExtension(BaseSyncClient originalSyncClient) {
        super(originalSyncClient);
    }

    @Override
    protected boolean beforeStart(VideoInfo videoInfo, long positionMS) {
        // Ending the session first means a start during playback closes the old session before
        // opening the new one, so two polls never run at once.
        endSession();
        if (null != videoInfo) {
            setVideoInfo(videoInfo);
            mSanitizer = SanitizerFactory.getSanitizer(videoInfo);
            mMonitor = new PlaybackMetricsMonitor(videoInfo);
            // The first poll comes one interval after the start, not immediately.
            AsyncManager.runOnUIDelayed(mPollTask, POLL_INTERVAL_MS);
        }
        return true;
    }

    @Override
    protected boolean beforeStop(VideoInfo videoInfo, @StopVideoReason String reason) {
        endSession();
        return true;
    }

    @Override
    public void disconnect() {
        endSession();
        super.disconnect();
    }

    private void poll() {
        IPlayerAdapter playerAdapter = Belsario.getInstance().getPlayerAdapter();
        if (null != playerAdapter) {
            VideoStatus videoStatus = playerAdapter.getVideoStatus();
            // The player adapter reports no ads.
            if (null != videoStatus && mSanitizer.sanitize(videoStatus, false, false)) {
                mMonitor.updateVideoStatus(videoStatus);
            }
        }
        // The monitor runs on every poll, even when there is no player adapter or the status was
        // null or rejected by the sanitizer.
        mMonitor.run();
        // Rescheduling at the end keeps exactly one poll pending at a time.
        AsyncManager.runOnUIDelayed(mPollTask, POLL_INTERVAL_MS);
    }

    private void endSession() {
        // mMonitor doubles as the session flag: while it is null there is no session, so calling
        // endSession twice, or before any start, does nothing.
        if (null != mMonitor) {
            Logger.v(LOG_TAG, "End of the session of " + getVideoInfo());
            AsyncManager.cancelUIRunnable(mPollTask);
            mSanitizer = null;
            mMonitor = null;
            resetVideoInfo();
        }
    }
}
