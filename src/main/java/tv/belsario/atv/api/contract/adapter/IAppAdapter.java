/*
 * Lets the SDK hand the app a video and a start position in milliseconds, together with the
 * activity to open the player in.
 */
package tv.belsario.atv.api.contract.adapter;

import android.app.Activity;

import tv.belsario.atv.api.messages.VideoInfo;

/**
 * The app's part that opens its player on a video.
 */
public interface IAppAdapter {

    void start(Activity activity, VideoInfo videoInfo, long positionMs);
}
