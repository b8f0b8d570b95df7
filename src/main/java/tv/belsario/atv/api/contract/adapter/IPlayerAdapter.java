/*
 * Covers the commands the SDK sends to the app's player, the status it reads back, and the
 * active-track setting with its selection notice.
 */
package tv.belsario.atv.api.contract.adapter;

import tv.belsario.atv.api.messages.BelsarioStatusCodes;
import tv.belsario.atv.api.messages.VideoStatus;
import tv.belsario.atv.api.messages.VideoTrackInfo;

/**
 * The app's player, as the SDK drives it.
 */
public interface IPlayerAdapter {

    void play();

    void pause();

    void seek(long positionMs);

    void stop(BelsarioStatusCodes statusCode);

    /**
     * Read about once a second by CurrentVideoExtension; a null result skips the status update for
     * that round.
     */
    VideoStatus getVideoStatus();

    void setActiveTrackInfo(VideoTrackInfo trackInfo);

    void onSelectActiveTrackInfo(VideoTrackInfo trackInfo);
}
