/*
 * Gives concrete player adapters the active-track storage of IPlayerAdapter, so a subclass only
 * implements the playback commands and getVideoStatus.
 */
package tv.belsario.screen.api.adapter;

import tv.belsario.atv.api.contract.adapter.IPlayerAdapter;
import tv.belsario.atv.api.messages.VideoTrackInfo;

/**
 * Base of the app's player adapters: it keeps the active track that the senders select.
 */
public abstract class BelsarioPlayerAdapter implements IPlayerAdapter {

    private VideoTrackInfo mActiveTrackInfo;

    @Override
    public void setActiveTrackInfo(VideoTrackInfo trackInfo) {
        // Only stores the track; showing it is left to onSelectActiveTrackInfo, which does nothing
        // unless a subclass overrides it.
        mActiveTrackInfo = trackInfo;
    }

    public VideoTrackInfo getActiveTrackInfo() {
        return mActiveTrackInfo;
    }

    /**
     * Told of each selection; a player overrides it to show the track.
     */
    @Override
    public void onSelectActiveTrackInfo(VideoTrackInfo trackInfo) {
    }
}
