/*
 * Turns a Google Cast load request into the app's VideoInfo, and converts track descriptions both
 * ways between Cast MediaTrack and VideoTrackInfo. convertMediaLoadRequestToVideoInfo reads the
 * MediaInfo and its metadata, passes the custom JSON to appendCustomMetadata and passes each Cast
 * track to mediaTrackTypeToVideoTrackType. The reverse path, videoTrackTypeToMediaTrackType, sends
 * type and subtype through two switch helpers and copies the other fields. The class holds no
 * state beyond the log tag, so calls need no order.
 */
package tv.belsario.atv.model.atv;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoTrackInfo;

/**
 * Class to convert Google Cast SDK MediaLoadRequest
 */
@SuppressLint("LongLogTag")
public class GCTVConverter {

    /**
     * This tag is longer than the 23 characters Android lint allows, which is why the class
     * suppresses LongLogTag.
     */
    private static final String LOG_TAG = "VZBSDK::MediaLoadRequestConverter";

    public GCTVConverter() {

    }

    /**
     * Returns null only when the request or its MediaInfo is null. Otherwise it returns a
     * VideoInfo even if some fields could not be read.
     */
    public VideoInfo convertMediaLoadRequestToVideoInfo(MediaLoadRequestData mediaLoadRequest) {
        Log.v(LOG_TAG, "convertLoadRequestToVideo");

        if (null == mediaLoadRequest) {
            return null;
        }

        MediaInfo mediaInfo = mediaLoadRequest.getMediaInfo();
        if (null == mediaInfo) {
            return null;
        }

        MediaMetadata metadata = mediaInfo.getMetadata();

        VideoInfo videoInfo = new VideoInfo();

        // One try block covers every step, so a JSONException skips all later fields, and the
        // partly filled VideoInfo is still returned. A customData without "guid" leaves the GUID
        // and LUID empty.
        try {
            if (null != mediaInfo.getCustomData() && mediaInfo.getCustomData().has("guid")) {
                videoInfo.setGUID(mediaInfo.getCustomData().getString("guid"));
                // The same guid value fills both the GUID and the LUID.
                videoInfo.setLUID(mediaInfo.getCustomData().getString("guid"));
            }
            if (null != metadata) {
                videoInfo.setTitle(metadata.getString(MediaMetadata.KEY_TITLE));
                videoInfo.setSubtitle(metadata.getString(MediaMetadata.KEY_SUBTITLE));
                // Only the first image is used. With three images, the URL at index 0 is stored
                // and the rest are ignored.
                if (metadata.getImages().size() > 0) {
                    // TODO: Use the top-most image or analyze different image sizes
                    videoInfo.setImageURL(metadata.getImages().get(0).getUrl().toString());
                }
            }

            // A set contentUrl takes priority over contentId. For example, contentId "abc" with a
            // non-null contentUrl stores the contentUrl as the video URL.
            String videoUrl = mediaInfo.getContentId();
            if (null != mediaInfo.getContentUrl()) {
                videoUrl = mediaInfo.getContentUrl();
            }

            videoInfo.setVideoURL(videoUrl);

            // Default VOD, live if specifically tagged as live stream
            boolean isLiveStream = false;
            // Only STREAM_TYPE_LIVE counts as live. Buffered and unset stream types both end up as
            // VOD.
            if (mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE) {
                isLiveStream = true;
            }
            videoInfo.setLive(isLiveStream);


                // The Cast content type string is passed through unchanged as the protocol type.
                videoInfo.setProtocolType(mediaInfo.getContentType());

            if (null != mediaInfo.getCustomData()) {
                // appendCustomMetadata catches its own JSONException, so the track copying below
                // still runs when the DRM data is incomplete.
                appendCustomMetadata(videoInfo, mediaInfo.getCustomData());
            }

            // The track list is always set and stays empty when the request carries no tracks.
            List<VideoTrackInfo> mediaTracks = new ArrayList<>();
            if (null != mediaInfo.getMediaTracks()) {
                for (MediaTrack mt : mediaInfo.getMediaTracks()) {
                    mediaTracks.add(mediaTrackTypeToVideoTrackType(mt));
                }
            }
            videoInfo.setVideoTracks(mediaTracks);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videoInfo;
    }


    /**
     * A missing "customMetadata" or "customStreamInfo" keeps its empty default. getJSONObject
     * throws on a missing "drmInfo", so the DRM fields are set in order and stop at the first
     * missing one. The exception is swallowed, so the caller carries on.
     */
    private void appendCustomMetadata(VideoInfo videoInfo, JSONObject customData) {
        try {

            if (customData.has("customMetadata")) {
                videoInfo.setCustomMetadata(customData.getJSONObject("customMetadata"));
            }
            if (customData.has("customStreamInfo")) {
                videoInfo.setCustomStreamInfo(customData.getJSONObject("customStreamInfo"));
            }

            // Each setter looks up "drmInfo" again. A missing "drmLicenseURL" therefore leaves
            // drmType set while the license URL and custom data stay unset.
            videoInfo.setDrmType(customData.getJSONObject("drmInfo").getString("drmType"));
            videoInfo.setDrmLicenseURL(customData.getJSONObject("drmInfo").getString("drmLicenseURL"));
            videoInfo.setDrmCustomData(customData.getJSONObject("drmInfo").getString("drmCustomData"));

            if (customData.has("cuepoints")) {
                // TODO: Add custom cuepoint parsing
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id, type and subtype integers are copied as they are, with no mapping, so Cast values
     * reach VideoTrackInfo directly.
     */
    public VideoTrackInfo mediaTrackTypeToVideoTrackType(MediaTrack track) {

        return new VideoTrackInfo.Builder(track.getId(), track.getType())
                .setContentId(track.getContentId())
                .setContentType(track.getContentType())
                .setLanguage(track.getLanguage())
                .setName(track.getName())
                .setSubtype(track.getSubtype())
                .setCustomData(track.getCustomData())
                .build();
    }

    static MediaTrack videoTrackTypeToMediaTrackType(VideoTrackInfo videoTrack) throws IllegalArgumentException {

        // Only the type and subtype go through the helpers below. The id, content, language, name
        // and custom data fields are copied directly.
        return new MediaTrack.Builder(videoTrack.getId(), getMediaTrackType(videoTrack))
                .setContentId(videoTrack.getContentId())
                .setContentType(videoTrack.getContentType())
                .setCustomData(videoTrack.getCustomData())
                .setLanguage(videoTrack.getLanguage())
                .setName(videoTrack.getName())
                .setSubtype(getMediaTrackSubtype(videoTrack))
                .build();
    }

    // Track type values of VideoTrackInfo match those of MediaTrack
    private static int getMediaTrackType(VideoTrackInfo videoTrack) {
        // For example, type 2 gives TYPE_AUDIO and 3 gives TYPE_VIDEO. Any value other than 1, 2
        // or 3 falls to TYPE_UNKNOWN.
        switch (videoTrack.getType()) {
            case 2:
                return MediaTrack.TYPE_AUDIO;
            case 1:
                return MediaTrack.TYPE_TEXT;
            case 3:
                return MediaTrack.TYPE_VIDEO;
            case 0:
            default:
                return MediaTrack.TYPE_UNKNOWN;
        }
    }

    // Track subtype values of VideoTrackInfo match those of MediaTrack
    private static int getMediaTrackSubtype(VideoTrackInfo videoTrack) {
        // For example, subtype 4 gives SUBTYPE_CHAPTERS. -1 and any value not listed, such as 9,
        // both give SUBTYPE_UNKNOWN.
        switch (videoTrack.getSubtype()) {
            case 2:
                return MediaTrack.SUBTYPE_CAPTIONS;
            case 4:
                return MediaTrack.SUBTYPE_CHAPTERS;
            case 3:
                return MediaTrack.SUBTYPE_DESCRIPTIONS;
            case 5:
                return MediaTrack.SUBTYPE_METADATA;
            case 1:
                return MediaTrack.SUBTYPE_SUBTITLES;
            case 0:
                return MediaTrack.SUBTYPE_NONE;
            case -1:
                return MediaTrack.SUBTYPE_UNKNOWN;
            default:
                return MediaTrack.SUBTYPE_UNKNOWN;
        }
    }
}
