/*
 * Read-only view of the ad fields that a video status message carries.
 */
package tv.belsario.sync.message;

public interface ISyncAdStatus {

    boolean hasAd();

    String getAdID();

    String getAdStatus();

    long getAdDuration();

    long getAdPosition();

    long getAdQuartile();
}
