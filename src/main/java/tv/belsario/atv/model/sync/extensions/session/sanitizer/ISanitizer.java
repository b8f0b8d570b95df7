/*
 * Contract for objects that rewrite a video status in place and return whether to keep it.
 */
package tv.belsario.atv.model.sync.extensions.session.sanitizer;

import tv.belsario.atv.api.messages.VideoStatus;

public interface ISanitizer {
    static String LOG_TAG = ISanitizer.class.getSimpleName();

    boolean sanitize(VideoStatus vs, boolean canMonitorAd, boolean contentPausedForAd);
}
