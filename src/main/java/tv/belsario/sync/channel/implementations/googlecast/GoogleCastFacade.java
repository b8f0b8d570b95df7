/*
 * A single shared access point that reads the Cast receiver's current media status through its
 * media manager.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.tv.CastReceiverContext;

/**
 * What the sync layer reads of the Cast receiver.
 */
public class GoogleCastFacade {

    private static final GoogleCastFacade sInstance = new GoogleCastFacade();

    public static GoogleCastFacade getInstance() {
        return sInstance;
    }

    public MediaStatus getMediaStatus() {
        // Read fresh from the receiver singleton on every call; nothing is cached here, so the
        // result is whatever the media manager holds now.
        return CastReceiverContext.getInstance().getMediaManager().getCurrentMediaStatus();
    }
}
