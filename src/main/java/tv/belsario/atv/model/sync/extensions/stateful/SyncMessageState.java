/*
 * Holds the latest sender, video and ad state reported by sync messages, in public fields that
 * other code reads directly. As a message receiver, onReceive clears the message-derived fields
 * and rebuilds them from each hello or video status message, so no value carries over between
 * messages; other message types are only logged. Any message, even an unhandled one, sets
 * mReceivedFirstUpdate. reset clears that flag as well as the message state.
 */
package tv.belsario.atv.model.sync.extensions.stateful;

import java.util.Arrays;

import tv.belsario.atv.model.messages.VideoTrackStatus;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.ISyncAdStatus;
import tv.belsario.sync.message.ISyncVideoHello;
import tv.belsario.sync.message.ISyncVideoInfo;
import tv.belsario.sync.message.ISyncVideoStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/*
 * This class keeps track of the shared receiver string properties that
 *  make up state of the video being played on the sender and basic device info
 */
public class SyncMessageState implements SyncMessageEmitter.SyncMessageReceiver {

    private static final String LOG_TAG = "VZBSDK::SyncMessageState";


    // Basic device info
    public String mSenderType;
    public String mSenderID;

    /**
     * False after a reset, then taken from the hello flag and recomputed from the status string
     * whenever a status is read.
     */
    public boolean mVideoInProgress;

    // Common properties for video members
    public String mGUID;
    public String mVideoURL;
    public String mImageURL;
    public String mTitle;
    public String mDescription;
    public String mVideoStatus;

    public long mVideoDuration;
    public long mVideoPosition;
    public long mVolume;

    public VideoTrackStatus mClosedCaptions;

    public boolean mMayPlayPause;
    public boolean mMaySeekForward;
    public boolean mMaySeekBackward;
    public boolean mMayShowCaptions;
    public boolean mMayAdjustVolume;

    public boolean mHasAd;
    public String mAdID;
    public String mAdStatus;
    public long mAdDuration;
    public long mAdPosition;
    public long mAdQuartile;

    public boolean mIsLive;

    public boolean mReceivedFirstUpdate;

    public SyncMessageState() {
        // To initialize values to default
        reset();
    }

    /**
     * The stateful extension calls this on connect, start and disconnect, so it waits again for a
     * first message.
     */
    public void reset() {
        mReceivedFirstUpdate = false;
        resetMessageState();
    }

    public void resetMessageState() {
        mSenderType = null;
        mSenderID = null;

        mVideoInProgress = false;
        mIsLive = false;
        mGUID = null;
        mImageURL = null;
        mTitle = null;
        mDescription = null;
        mVideoURL = null;
        mVideoStatus = "UNKNOWN";

        // A value of -1 marks duration and position as not yet reported, while values read from a
        // status message are never below zero.
        mVideoDuration = -1;
        mVideoPosition = -1;
        mVolume = 0;

        mClosedCaptions = new VideoTrackStatus();

        // by default, set allowed control features to false
        mMayPlayPause = false;
        mMaySeekForward = false;
        mMaySeekBackward = false;
        mMayShowCaptions = false;
        mMayAdjustVolume = false;

        mHasAd = false;
        // These ad defaults match what a status message without an ad produces.
        mAdID = "?";
        mAdStatus = "UNKNOWN";
        mAdDuration = -1;
        mAdPosition = -1;
        mAdQuartile = -1;
    }

    @Override
    public void onReceive(SyncMessage message) {

        // This is set before the type check, so an unhandled message also counts as a first
        // update.
        mReceivedFirstUpdate = true;

        if (message instanceof HelloMessage) {
            // A hello clears everything and reads sender info, and reads video info and status
            // only when it reports a video in progress; ad fields stay at their defaults.
            resetMessageState();

            HelloMessage msg = (HelloMessage) message;
            updateWithSyncVideoHello(msg);
            if (mVideoInProgress) {
                // update the status and info from the same message if VIP
                updateWithSyncVideoInfo(msg);
                updateWithSyncVideoExtendedInfo(msg);
                updateWithSyncVideoStatus(msg);
            }
        } else if (message instanceof VideoStatusMessage) {
            // A status message also clears first, which leaves sender type and ID null because
            // this branch does not reread them.
            resetMessageState();

            VideoStatusMessage msg = (VideoStatusMessage) message;
            updateWithSyncVideoInfo(msg);
            updateWithSyncVideoExtendedInfo(msg);
            updateWithSyncVideoStatus(msg);
            updateWithSyncAdStatus(msg);
        } else {
            Logger.w(LOG_TAG, "Unhandled sync message: " + message.toString());
        }

        Logger.v(LOG_TAG, this.toString());
    }

    private void updateWithSyncVideoHello(ISyncVideoHello syncVideoHello) {
        mSenderType = syncVideoHello.getSenderType();
        mSenderID = syncVideoHello.getSenderID();

        mVideoInProgress = syncVideoHello.isVideoInProgress();
    }

    private void updateWithSyncVideoInfo(ISyncVideoInfo syncVideoInfo) {
        mIsLive = syncVideoInfo.isLive();
    }

    private void updateWithSyncVideoExtendedInfo(ISyncVideoInfo syncVideoInfo) {
        mTitle = syncVideoInfo.getTitle();
        mImageURL = syncVideoInfo.getImageURL();
        mDescription = syncVideoInfo.getVideoDescription();
    }

    private void updateWithSyncVideoStatus(ISyncVideoStatus syncVideoStatus) {
        // Any status other than FAILED, INTERRUPTED or FINISHED, including null or UNKNOWN, counts
        // as in progress.
        mVideoInProgress = !Arrays.asList("FAILED", "INTERRUPTED", "FINISHED").contains(syncVideoStatus.getVideoStatus());

        mGUID = syncVideoStatus.getGUID();
        mVideoStatus = syncVideoStatus.getVideoStatus();

        // durations should never be negative and set to min of zero
        mVideoDuration = syncVideoStatus.getVideoDuration() < 0 ? 0 : syncVideoStatus.getVideoDuration();

        // positions should similarly not be negative and capped at duration
        if (syncVideoStatus.getVideoPosition() < 0) {
            mVideoPosition = 0;
        } else if (syncVideoStatus.getVideoPosition() > mVideoDuration) {
            mVideoPosition = mVideoDuration;
        } else {
            mVideoPosition = syncVideoStatus.getVideoPosition();
        }

        // cap volume values to range [0,100]
        if (syncVideoStatus.getVolumeLevel() < 0) {
            mVolume = 0;
        } else if (syncVideoStatus.getVolumeLevel() > 100) {
            mVolume = 100;
        } else {
            mVolume = syncVideoStatus.getVolumeLevel();
        }

        // A null caption status yields an empty track status rather than an exception.
        mClosedCaptions = SyncTextTrackStatusHelper.toVideoTrackStatus(syncVideoStatus.getClosedCaptions());

        mMayPlayPause = syncVideoStatus.mayPlayPause();
        mMaySeekForward = syncVideoStatus.maySeekForward();
        mMaySeekBackward = syncVideoStatus.maySeekBackward();
        mMayShowCaptions = syncVideoStatus.mayShowCaptions();
        mMayAdjustVolume = syncVideoStatus.mayAdjustVolume();
    }

    private void updateWithSyncAdStatus(ISyncAdStatus syncAdStatus) {
        mHasAd = syncAdStatus.hasAd();

        // Without an ad, the ad fields return to their defaults whatever else the message carries.
        if (mHasAd) {
            mAdID = syncAdStatus.getAdID();
            mAdStatus = syncAdStatus.getAdStatus();
            mAdDuration = syncAdStatus.getAdDuration();
            mAdPosition = syncAdStatus.getAdPosition();
            mAdQuartile = syncAdStatus.getAdQuartile();
        } else {
            mAdID = "?";
            mAdStatus = "UNKNOWN";
            mAdDuration = -1;
            mAdPosition = -1;
            mAdQuartile = -1;
        }
    }

    private void setVideoStatus(String videoStatus) {
        // The value is assigned only when it differs both by reference and by equals, and a null
        // argument throws when mVideoStatus is non-null.
        if (mVideoStatus != videoStatus
                && !videoStatus.equals(mVideoStatus)
                ) {
            mVideoStatus = videoStatus;
        }
    }

    /**
     * Only the in-progress flag is printed, and this is what onReceive logs after each message.
     */
    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();

        info.append("\n===========================\n");
        info.append("Sync Player State\n");
        info.append("----------------------------\n");

        info.append(String.format("VIP : %s\n", mVideoInProgress));

        info.append("\n===========================\n");
        return info.toString();
    }
}
