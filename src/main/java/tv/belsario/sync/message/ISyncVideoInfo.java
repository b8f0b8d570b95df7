/*
 * Read-only view of the video description fields shared by hello and status messages.
 */
package tv.belsario.sync.message;

public interface ISyncVideoInfo {

    boolean isLive();

    String getTitle();

    String getImageURL();

    String getVideoDescription();
}
