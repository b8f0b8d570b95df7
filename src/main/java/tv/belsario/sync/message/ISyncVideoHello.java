/*
 * Read-only view of the sender details that a hello message carries.
 */
package tv.belsario.sync.message;

public interface ISyncVideoHello {

    String getSenderType();

    String getSenderID();

    boolean isVideoInProgress();
}
