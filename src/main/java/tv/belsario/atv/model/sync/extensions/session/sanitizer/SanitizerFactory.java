/*
 * Picks the live or on-demand status sanitizer for a video, and each call returns a new instance
 * with its own stored state.
 */
package tv.belsario.atv.model.sync.extensions.session.sanitizer;

import tv.belsario.atv.api.messages.VideoInfo;

public class SanitizerFactory {

    public static ISanitizer getSanitizer(VideoInfo videoInfo) {
        if (videoInfo.isLive()) {
            return new LIVESanitizer();
        } else {
            return new VODSanitizer();
        }
    }
}
