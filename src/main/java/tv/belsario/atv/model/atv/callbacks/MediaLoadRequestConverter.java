/*
 * Turns a Cast load request into a VideoInfo for the player. Title, subtitle and the first image
 * come from the metadata. The stream URL, live flag and content type come from MediaInfo. GUID,
 * the custom objects and the DRM fields come from the custom data JSON. A null request or a null
 * MediaInfo yields null; otherwise a VideoInfo is returned, possibly only partly filled when a
 * JSONException stops conversion.
 */
package tv.belsario.atv.model.atv.callbacks;

import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;

import org.json.JSONException;

import tv.belsario.atv.api.messages.VideoInfo;

public class MediaLoadRequestConverter {

    private static final String LOG_TAG = "VZBSDK::MediaLoadRequestConverter";

    public VideoInfo convertMediaLoadRequestToVideoInfo(MediaLoadRequestData loadRequestData) {

        Log.v(LOG_TAG, "convertLoadRequestToVideo");

        // Callers must handle a null result for a missing request or MediaInfo.
        if (null == loadRequestData)
            return null;

        MediaInfo mediaInfo = loadRequestData.getMediaInfo();
        if (null == mediaInfo)
            return null;

        MediaMetadata metadata = mediaInfo.getMetadata();
        VideoInfo videoInfo = new VideoInfo();

        try {

            // Without "guid" the GUID and LUID stay empty.
            if (null != mediaInfo.getCustomData() && mediaInfo.getCustomData().has("guid")) {
                videoInfo.setGUID(mediaInfo.getCustomData().getString("guid"));
                // LUID receives the same value as GUID.
                videoInfo.setLUID(mediaInfo.getCustomData().getString("guid"));
            }

            if (null != metadata) {
                videoInfo.setTitle(metadata.getString(MediaMetadata.KEY_TITLE));
                videoInfo.setSubtitle(metadata.getString(MediaMetadata.KEY_SUBTITLE));
                // Only the first image is used; with three images, the URL at index 0 is taken.
                if (metadata.getImages().size() > 0) {
                    videoInfo.setImageURL(metadata.getImages().get(0).getUrl().toString());
                }
            }

            // The content URL replaces the content ID when set; if both are present, the URL is
            // kept.
            String videoUrl = mediaInfo.getContentId();
            if (null != mediaInfo.getContentUrl()) {
                videoUrl = mediaInfo.getContentUrl();
            }
            videoInfo.setVideoURL(videoUrl);
            // True only for STREAM_TYPE_LIVE; buffered and unknown stream types both give false.
            videoInfo.setLive(mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE);
            // The content type string is stored unchanged as the protocol type.
            videoInfo.setProtocolType(mediaInfo.getContentType());

            if (null != mediaInfo.getCustomData()) {
                // A missing object keeps its empty default. All three drmInfo strings must exist:
                // the first missing one stops conversion, and fields set before it are kept.
                if (mediaInfo.getCustomData().has("customMetadata"))
                    videoInfo.setCustomMetadata(mediaInfo.getCustomData().getJSONObject("customMetadata"));
                if (mediaInfo.getCustomData().has("customStreamInfo"))
                    videoInfo.setCustomStreamInfo(mediaInfo.getCustomData().getJSONObject("customStreamInfo"));

                // drmInfo is a nested object
                videoInfo.setDrmType(mediaInfo.getCustomData().getJSONObject("drmInfo").getString("drmType"));
                videoInfo.setDrmLicenseURL(mediaInfo.getCustomData().getJSONObject("drmInfo").getString("drmLicenseURL"));
                videoInfo.setDrmCustomData(mediaInfo.getCustomData().getJSONObject("drmInfo").getString("drmCustomData"));

                if (mediaInfo.getCustomData().has("cuepoints")) {
                }
            }

        } catch (JSONException e) {
            // The exception is printed and the VideoInfo built so far is returned.
            e.printStackTrace();
        }
        return videoInfo;
    }
}
