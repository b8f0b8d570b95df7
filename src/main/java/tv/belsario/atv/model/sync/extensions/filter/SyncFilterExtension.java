/*
 * Hooks a SyncFilter into a sync client's commands so that VideoStatus messages echoing a
 * superseded state are dropped or corrected. Each play, pause, stop, seek or caption change arms a
 * filter keyed by that video's GUID, and starting a video clears that video's filter. Every
 * incoming message passes through shouldFilter before delivery, and each before-hook returns true,
 * so no command is blocked.
 */
package tv.belsario.atv.model.sync.extensions.filter;

import java.util.List;

import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoTrackInfo;
import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.atv.model.sync.extensions.BaseSyncClientExtension;
import tv.belsario.sync.message.SyncMessage;

public class SyncFilterExtension extends BaseSyncClientExtension {

    /**
     * Created in extend(); holds at most one filter per video GUID, and each new command replaces
     * the previous one.
     */
    private SyncFilter mSyncFilter;

    public SyncFilterExtension(BaseSyncClient originalSyncClient) {
        super(originalSyncClient);
    }

    protected void extend() {
        super.extend();
        mSyncFilter = new SyncFilter();
    }

    protected boolean beforeStart(VideoInfo videoInfo, long milliseconds) {
        // Drops any filter left over for the same video, so its first status reports after a new
        // start are not suppressed.
        mSyncFilter.disableFilters(videoInfo);
        return true;
    }

    protected boolean beforePlay(VideoInfo videoInfo) {
        mSyncFilter.enableFilter(SyncFilter.SyncFilterType.PLAY_FILTER, videoInfo);
        return true;
    }

    protected boolean beforePause(VideoInfo videoInfo) {
        mSyncFilter.enableFilter(SyncFilter.SyncFilterType.PAUSE_FILTER, videoInfo);
        return true;
    }

    protected boolean beforeStop(VideoInfo videoInfo, String stopReason) {
        mSyncFilter.enableFilter(SyncFilter.SyncFilterType.STOP_FILTER, videoInfo);
        return true;
    }

    protected boolean beforeSeek(VideoInfo videoInfo, long milliseconds) {
        // The seek target is kept so that, within the 2000 ms window, only heartbeats more than
        // one minute away from it are dropped.
        mSyncFilter.enableFilter(SyncFilter.SyncFilterType.SEEK_FILTER, videoInfo, milliseconds);
        return true;
    }

    protected boolean beforeOnReceive(SyncMessage syncMessage) {
        // Returns false, which suppresses the message, when the filter matches; caption filters
        // rewrite the message instead and still let it through.
        return !(mSyncFilter.shouldFilter(syncMessage));
    }

    // ----------------------------------------------------------------------
    // BaseSyncClientExtension overrides
    // ----------------------------------------------------------------------

    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> activeTrackIds) {
        // A null or empty list arms the captions-off filter, and any other list arms the
        // captions-on filter.
        if ((null == activeTrackIds) || (activeTrackIds.isEmpty())) {
            mSyncFilter.enableFilter(SyncFilter.SyncFilterType.CC_OFF_FILTER, videoInfo);
        } else {
            mSyncFilter.enableFilter(SyncFilter.SyncFilterType.CC_ON_FILTER, videoInfo);
        }

        super.setActiveTracks(videoInfo, activeTrackIds);
    }

    public void disconnect() {
        // Clears filters for every video so none carry over to a later connection.
        mSyncFilter.disableFilters();
        super.disconnect();
    }

}
