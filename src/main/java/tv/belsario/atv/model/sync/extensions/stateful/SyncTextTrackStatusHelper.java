/*
 * Converts a sync message's caption track status into the player's VideoTrackStatus, mapping the
 * current track and each available track through the same id-and-language conversion.
 */
package tv.belsario.atv.model.sync.extensions.stateful;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.atv.api.messages.VideoTrackInfo;
import tv.belsario.atv.model.messages.VideoTrackStatus;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.utils.Logger;

class SyncTextTrackStatusHelper {
    private static final String LOG_TAG = "VZBSDK::SyncTextTrackStatusHelper";

    static VideoTrackStatus toVideoTrackStatus(SyncTextTrackStatus syncTextTrackStatus) {
        VideoTrackStatus videoTrackStatus = new VideoTrackStatus();

        // With null input, the fresh VideoTrackStatus is returned without a current track or
        // available list being set.
        if (null == syncTextTrackStatus) {
            Logger.w(LOG_TAG, "Warning: Trying to create VideoTrackStatus with a null SyncTextTrackStatus!");
            return videoTrackStatus;
        }

        if (null != syncTextTrackStatus.getCurrentTextTrack()) {
            videoTrackStatus.setCurrentTrack(syncTextTrackToVideoTrackInfo(syncTextTrackStatus.getCurrentTextTrack()));
        }

        List<VideoTrackInfo> availableTracks = new ArrayList<>();
        // Each available track is converted in order, and the list must be non-null or this loop
        // throws.
        for (SyncTextTrack syncTextTrack : syncTextTrackStatus.getAvailableTracks()) {
            availableTracks.add(syncTextTrackToVideoTrackInfo(syncTextTrack));
        }
        videoTrackStatus.setAvailableTracks(availableTracks);

        return videoTrackStatus;
    }

    private static VideoTrackInfo syncTextTrackToVideoTrackInfo(SyncTextTrack syncTextTrack) {
        // Each track keeps only its id and language code, and 0 is always passed as the builder's
        // second argument.
        return new VideoTrackInfo.Builder(syncTextTrack.getTrackId(), 0).setLanguage(syncTextTrack.getLanguageCode()).build();
    }
}
