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

/**
 * Handles Cast load requests by starting the video through the sync client and then publishing the
 * load to the MediaManager.
 */
@SuppressLint("LongLogTag")
public class ATVMediaLoadCommandCallback extends MediaLoadCommandCallback {

    private static final String LOG_TAG = "VZBSDK::ATVMediaLoadCommandCallback";

    private BaseSyncClient syncClient;

    public ATVMediaLoadCommandCallback(BaseSyncClient syncClient) {
        this.syncClient = syncClient;
    }

    @Override
    @NonNull
    public Task<MediaLoadRequestData> onLoad(String senderId, @NonNull MediaLoadRequestData loadRequestData) {
        // Tasks.call runs the callable on the main thread; the returned task completes with the
        // request data, or fails with the callable's exception.
        Log.v(LOG_TAG, "onLoad request from sender " + senderId);

        // send info to lower layer
        return Tasks.call(new Callable<MediaLoadRequestData>() {
            @Override
            public MediaLoadRequestData call() throws Exception {

                // Without an app adapter or a sync client the task fails, so the sender learns
                // that nothing was loaded; no media status is set or broadcast.
                if (null == Belsario.getInstance().getAppAdapter()) {
                    Logger.w(LOG_TAG, "Ignoring start, app adapter is not set!");
                    throw new IllegalStateException("App adapter is not set");
                }

                if (null == syncClient) {
                    Logger.w(LOG_TAG, "Ignoring start, sync client is not set!");
                    throw new IllegalStateException("Sync client is not set");
                }

                GCTVConverter mediaLoadRequestConverter = new GCTVConverter();
                // The converter returns null when the request has no MediaInfo, and that null is
                // passed to start as is.
                VideoInfo video = mediaLoadRequestConverter.convertMediaLoadRequestToVideoInfo(loadRequestData);

                Log.v(LOG_TAG, "Start Video with " + video);
                // The load request's current time is used as the start position.
                syncClient.start(video, loadRequestData.getCurrentTime());

                MediaManager mediaManager = CastReceiverContext.getInstance().getMediaManager();
                // The data is set before the broadcast so senders receive the status of the newly
                // loaded media.
                mediaManager.setDataFromLoad(loadRequestData);
                mediaManager.broadcastMediaStatus();

                return loadRequestData;
            }
        });
    }
}
