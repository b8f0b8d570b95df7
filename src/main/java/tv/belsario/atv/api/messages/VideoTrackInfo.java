/*
 * Holds one track's id and type, fixed at construction, plus optional details that are filled in
 * only through the Builder; details never set read as null, and the subtype as 0.
 */
package tv.belsario.atv.api.messages;

import org.json.JSONObject;

/**
 * One track of a video (text, audio or video), built with its Builder.
 */
public class VideoTrackInfo {

    private final long id;
    private final int type;
    private int subtype;
    private String contentId;
    private String contentType;
    private String language;
    private String name;
    private JSONObject customData;

    /**
     * Private, so the Builder is the only way to create a track and the id and type can never
     * change afterwards.
     */
    private VideoTrackInfo(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static class Builder {

        /**
         * The Builder fills one instance in place, and build() returns that same instance, so
         * setters called after build() still change the built track and a second build() returns
         * the same object.
         */
        private final VideoTrackInfo track;

        public Builder(long id, int type) {
            track = new VideoTrackInfo(id, type);
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            track.customData = customData;
            return this;
        }

        public VideoTrackInfo build() {
            return track;
        }
    }
}
