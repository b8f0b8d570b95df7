/*
 * Handles a Cast load request: checks that the app adapter and sync client exist, converts the
 * request into the SDK's video info, starts the sync client at the requested position and then
 * publishes the request as the receiver's media status. All of this runs inside a task whose
 * result is the unchanged request, and any thrown exception fails the load.
 */
package tv.belsario.atv.model.atv.callbacks;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaLoadCommandCallback;
import com.google.android.gms.cast.tv.media.MediaManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

import tv.belsario.atv.api.implementation.Belsario;
import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.model.atv.GCTVConverter;
import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.utils.Logger;

@SuppressLint("LongLogTag")
public class ATVMediaLoadCommandCallbackImpl extends MediaLoadCommandCallback {

    private static final String LOG_TAG = "VZBSDK::ATVMediaLoadCommandCallback";


    // Data members
    private BaseSyncClient syncClient;

    // Constructor/Destructor

    public ATVMediaLoadCommandCallbackImpl(BaseSyncClient syncClient) {
        this.syncClient = syncClient;
    }
    @NonNull
    @Override
    public Task<MediaLoadRequestData> onLoad(String senderId, @NonNull MediaLoadRequestData loadRequestData) {
        Log.v(LOG_TAG, "onLoad request from sender " + senderId);

        return Tasks.call(new Callable<MediaLoadRequestData>() {
            @Override
            public MediaLoadRequestData call() throws Exception {
                // When the app adapter or sync client is missing, the load task fails. Nothing
                // starts and no media status is set.
                if (null == Belsario.getInstance().getAppAdapter()) {
                    Logger.w(LOG_TAG, "Ignoring start, app adapter is not set!");
                    throw new IllegalStateException("App adapter is not set");
                }
                if (null == syncClient) {
                    Logger.w(LOG_TAG, "Ignoring start, sync client is not set!");
                    throw new IllegalStateException("Sync client is not set");
                }

                GCTVConverter converter = new GCTVConverter();
                VideoInfo startVideoInfo = converter.convertMediaLoadRequestToVideoInfo(loadRequestData);
                // A request without MediaInfo converts to null, which is passed to start as is.
                Log.v(LOG_TAG, "Start Video with " + (null == startVideoInfo ? null : startVideoInfo.toShortInlineString()));
                // The request's current time is passed as the start position alongside the
                // converted video.
                syncClient.start(startVideoInfo, loadRequestData.getCurrentTime());
                MediaManager mediaManager = CastReceiverContext.getInstance().getMediaManager();
                // The status is filled from the request first so the broadcast that follows
                // carries the newly loaded media.
                mediaManager.setDataFromLoad(loadRequestData);
                mediaManager.broadcastMediaStatus();
                // Returning the request unchanged completes the load with the sender's own data.
                return loadRequestData;
            }
        });
    }
}
