package tv.belsario.atv.model.sync.extensions.filter;

import android.text.TextUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Class to help with filtering out the VideoStatus messages that the TV device echos back to us.
 *
 * Currently, we do the following filtering:
 * -- If we set the video to be paused now, then we will filter out any messages from the remote that tell us that the video is currently playing.
 * -- Similarly, if we set the video to be playing now, then we will filter out any messages from the remote that tell us that the video is currently paused.
 * -- If we are seeking the video, we will ignore any HB messages that have a video offset beyond a predefined margin around the target seeked position.
 * -- If we stop a video, we will ignore any HB messages for that video.
 * -- If we turn closed captions on or off, we alter HB messages that report the opposite state.
 *
 */
public class SyncFilter {

    private static final String LOG_TAG = "VZBSDK::SyncFilter";

    /**
     * These values are in milliseconds. A STOP filter stays active for 4000 ms after it is
     * enabled.
     */
    private static final long SYNC_STOP_FILTER_TIME = 4000;
    /**
     * Also in milliseconds: every other filter type except NO_FILTER stays active for 2000 ms.
     */
    private static final long SYNC_DEFAULT_FILTER_TIME = 2000;
    /**
     * Seek tolerance: 60000 ms on either side of the target position.
     */
    private static final int ONE_MINUTE = 60 * 1000;

    /**
     * There is one entry per video GUID. Enabling a new filter for the same GUID replaces the
     * previous one, whatever its type.
     */
    private Map<String, SyncFilterEntry> mFilters;

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    public SyncFilter() {
        // ConcurrentHashMap iterators are weakly consistent, so cleanFilters() and toString() can
        // iterate while other threads put or remove entries. This map also rejects null keys,
        // which is why getFilterKey() returns "" instead of null.
        mFilters = new ConcurrentHashMap<>();

        // Clear out all filters to start
        disableFilters();
    }

    // ----------------------------------------------------------------------
    // Filter related methods
    // ----------------------------------------------------------------------

    /**
     * Returns true if this is a message that should be filtered; false if it is not.
     *
     * @param syncMessage Sync message to analyze
     * @return true if the message should be filtered out, false if not.
     */
    public boolean shouldFilter(SyncMessage syncMessage) {

        if (!(syncMessage instanceof VideoStatusMessage)) {
            return false;
        }

        VideoStatusMessage vsMsg = (VideoStatusMessage) syncMessage;
        String filterKey = vsMsg.getGUID();
        // A message without a GUID can never match a filter.
        SyncFilterEntry filter = TextUtils.isEmpty(filterKey) ? null : mFilters.get(filterKey);

        // If we don't have a filter corresponding to this message's content, then never filter out this message
        if (null == filter) {
            return false;
        }

        // If we have a non-NO-FILTER filter type set
        if (filter.mFilterType != SyncFilterType.NO_FILTER) {

            // Clean out the filters that have expired
            if (filter.isExpired()) {
                mFilters.remove(filterKey);
                return false;
            }

            // If we have not yet expired the filter, then examine various filter types and from the hb message
            // and see if we can deliver the filtering action

            if (filter.mFilterType == SyncFilterType.STOP_FILTER) {
                Logger.w(LOG_TAG, "FILTERING for STOP!");
                Logger.w(LOG_TAG, String.format("Message = %s", syncMessage.toString()));
                Logger.w(LOG_TAG, toString());
                return true;
            } else if ((filter.mFilterType == SyncFilterType.PAUSE_FILTER) && ("PLAYING".equals(vsMsg.getVideoStatus()))) {
                Logger.w(LOG_TAG, "FILTERING for PAUSE!");
                Logger.w(LOG_TAG, String.format("Message = %s", syncMessage.toString()));
                Logger.w(LOG_TAG, toString());
                return true;
            } else if ((filter.mFilterType == SyncFilterType.PLAY_FILTER) && ("PAUSED_BY_USER".equals(vsMsg.getVideoStatus()))) {
                Logger.w(LOG_TAG, "FILTERING for PLAY!");
                Logger.w(LOG_TAG, String.format("Message = %s", syncMessage.toString()));
                Logger.w(LOG_TAG, toString());
                return true;
            } else if (filter.mFilterType == SyncFilterType.SEEK_FILTER) {
                // Only playback-like states are range-checked; all other states pass. A target of
                // 0 means there is no seek target, so seeking to position 0 never filters
                // anything.
                boolean playbackState = (("PLAYING".equals(vsMsg.getVideoStatus())) || ("BUFFERING".equals(vsMsg.getVideoStatus())) || ("LOADING".equals(vsMsg.getVideoStatus())) || ("PAUSED_BY_USER".equals(vsMsg.getVideoStatus())));
                if (playbackState && (filter.mTargetPosition != 0)) {
                    // Let's only filter out if we got a HB and it has a position value that is off
                    // target seek by a margin of ONE_MINUTE.
                    if ((filter.mTargetPosition + ONE_MINUTE < vsMsg.getVideoPosition()) ||
                            (filter.mTargetPosition - ONE_MINUTE > vsMsg.getVideoPosition())) {
                        Logger.w(LOG_TAG, "FILTERING for SEEK!");
                        Logger.w(LOG_TAG, "Message = " + syncMessage.toString());
                        Logger.w(LOG_TAG, toString());
                        return true;
                    }
                }
            } else if((filter.mFilterType == SyncFilterType.CC_OFF_FILTER) && (null != vsMsg.getClosedCaptions()) && (null != vsMsg.getClosedCaptions().getCurrentTextTrack())) {
                // If the hb message indicates CC being on while we asked to turn it off, then alter the message to
                // indicate CC off
                vsMsg.getClosedCaptions().setCurrentTextTrack(null);
                Logger.w(LOG_TAG, "MODIFYING for CC OFF!");
                Logger.w(LOG_TAG, "Message = " + vsMsg);
            } else if ((filter.mFilterType == SyncFilterType.CC_ON_FILTER) && (null != vsMsg.getClosedCaptions()) && (null == vsMsg.getClosedCaptions().getCurrentTextTrack())){
                // If the hb message indicates CC being off while we asked to turn it on, then alter the message to
                // indicate CC on
                SyncTextTrack track = new SyncTextTrack(1, "fake");
                vsMsg.getClosedCaptions().setCurrentTextTrack(track);
                Logger.w(LOG_TAG, "MODIFYING for CC ON!");
                Logger.w(LOG_TAG, "Message = " + syncMessage);
            }

        }

        return false;
    }

    /**
     * Enables a filter with a given video info
     *
     * @param type        filter type
     * @param videoInfo   video info to be used for matching VideoStatus messages
     */
    public void enableFilter(SyncFilterType type, VideoInfo videoInfo) {
        // A position of 0 means there is no seek target (see shouldFilter).
        enableFilter(type, videoInfo, 0);
    }

    /**
     * Enables a filter with a given video info
     *
     * @param type        filter type
     * @param videoInfo   video info to be used for matching VideoStatus messages
     * @param position    target video position (useful for SEEK_FILTER)
     */
    public void enableFilter(SyncFilterType type, VideoInfo videoInfo, long position) {
        // Expired entries are pruned on every enable, so GUIDs that are never heard from again do
        // not pile up.
        cleanFilters();
        SyncFilterEntry filter = new SyncFilterEntry();
        filter.mFilteredVideoInfo = videoInfo;
        filter.mFilterType = type;
        filter.mFilterStartTime = new Date();
        filter.mTargetPosition = position;
        String filterKey = getFilterKey(videoInfo);
        // If the video info is null or has no GUID, nothing is stored and no filter applies.
        if (!TextUtils.isEmpty(filterKey)) {
            mFilters.put(filterKey, filter);
        }
        Logger.v(LOG_TAG, "Enable filter");
        Logger.v(LOG_TAG, toString());
    }

    /**
     * Disables filters for a given video
     *
     * @param videoInfo video info
     */
    public void disableFilters(VideoInfo videoInfo) {
        String filterKey = getFilterKey(videoInfo);
        if (!TextUtils.isEmpty(filterKey)) {
            mFilters.remove(filterKey);
            Logger.v(LOG_TAG, String.format("Disable filters for %s", videoInfo));
        } else {
            Logger.w(LOG_TAG, String.format("Trying to disable filters for a null video"));
        }
        Logger.v(LOG_TAG, toString());
    }


    /**
     * Disables filters for all videos
     */
    public void disableFilters() {
        mFilters.clear();
        Logger.v(LOG_TAG, "Disable filters");
        Logger.v(LOG_TAG, toString());
    }

    private void cleanFilters() {
        Iterator<Map.Entry<String, SyncFilterEntry>> it = mFilters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SyncFilterEntry> pair = it.next();
            SyncFilterEntry filter = pair.getValue();
            if (filter.isExpired()) {
                it.remove();
            }
        }
        Logger.v(LOG_TAG, "Clean filters");
        Logger.v(LOG_TAG, toString());
    }

    private String getFilterKey(VideoInfo videoInfo) {
        // Returns "" for null video info or an empty GUID, and callers treat "" as "no key".
        return (null != videoInfo && !TextUtils.isEmpty(videoInfo.getGUID())) ? videoInfo.getGUID() : "";
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("------------------------------------\n");
        sb.append("Sync HB Filter\n");
        sb.append("------------------------------------\n");
        Iterator<Map.Entry<String, SyncFilterEntry>> it = mFilters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SyncFilterEntry> pair = it.next();
            sb.append(String.format("FilteredVideoInfo       = %s\n", pair.getValue().mFilteredVideoInfo));
            sb.append(String.format("FilterType              = %s\n", pair.getValue().mFilterType));
            sb.append(String.format("FilterTimeElapsed       = %d\n", pair.getValue().getTimeElapsed()));
            sb.append(String.format("TargetPosition          = %d\n", pair.getValue().mTargetPosition));
            sb.append("------------------------------------\n");
        }
        return sb.toString();
    }

    // ----------------------------------------------------------------------
    // SyncFilterEntry Entry class
    // -- Holds data for the entries
    // ----------------------------------------------------------------------

    static class SyncFilterEntry {
        private VideoInfo mFilteredVideoInfo;
        private SyncFilterType mFilterType;
        private Date mFilterStartTime;
        private long mTargetPosition;

        public SyncFilterEntry() {
            mFilterStartTime = new Date();
        }

        /**
         * Returns the milliseconds elapsed since the filter was enabled.
         */
        public long getTimeElapsed() {
            Date currTime = new Date();
            return currTime.getTime() - mFilterStartTime.getTime();
        }

        /**
         * Each filter type is compared against its own window. NO_FILTER matches no clause, so it
         * never expires. For example, a STOP filter is still active at 4000 ms and has expired at
         * 4001 ms.
         */
        public boolean isExpired() {
            return
                    ((getTimeElapsed() > SYNC_STOP_FILTER_TIME) && (mFilterType == SyncFilterType.STOP_FILTER)) ||
                    ((getTimeElapsed() > SYNC_DEFAULT_FILTER_TIME) && (mFilterType == SyncFilterType.SEEK_FILTER)) ||
                    ((getTimeElapsed() > SYNC_DEFAULT_FILTER_TIME) && ((mFilterType == SyncFilterType.CC_ON_FILTER) || (mFilterType == SyncFilterType.CC_OFF_FILTER))) ||
                    ((getTimeElapsed() > SYNC_DEFAULT_FILTER_TIME) && ((mFilterType == SyncFilterType.PLAY_FILTER) || (mFilterType == SyncFilterType.PAUSE_FILTER)));
        }
    }

    // ----------------------------------------------------------------------
    // Filter types
    // ----------------------------------------------------------------------

    /**
     * Specifies various states filters could be in
     */
    public enum SyncFilterType {
        CC_OFF_FILTER,
        CC_ON_FILTER,
        NO_FILTER,
        SEEK_FILTER,
        STOP_FILTER,
        PAUSE_FILTER,
        PLAY_FILTER
    }

}
