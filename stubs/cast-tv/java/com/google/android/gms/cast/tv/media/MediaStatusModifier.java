// Stand-in for the Cast TV receiver (play-services-cast-tv), the TV device's Google Play services host; not rebuilt here.
package com.google.android.gms.cast.tv.media;

public class MediaStatusModifier {
    private final MediaTracksModifier tracksModifier = new MediaTracksModifier();

    MediaStatusModifier() {}

    public MediaTracksModifier getMediaTracksModifier() {
        return tracksModifier;
    }
}
