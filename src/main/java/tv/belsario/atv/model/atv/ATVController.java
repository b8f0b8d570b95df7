package tv.belsario.atv.model.atv;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaManager;

import org.json.JSONObject;

import tv.belsario.atv.controller.screen.base.BaseScreenController;
import tv.belsario.atv.model.atv.callbacks.ATVEventCallback;
import tv.belsario.atv.model.atv.callbacks.ATVMediaCommandCallbackImpl;
import tv.belsario.atv.model.atv.callbacks.ATVMediaLoadCommandCallback;
import tv.belsario.atv.model.sync.factory.SyncClientFactory;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.BelsarioError;

/**
 * Screen controller for Android TV that bridges Google Cast for TV receiver events and load
 * requests into the Belsario sync client.
 */
public class ATVController extends BaseScreenController {

    private static final String LOG_TAG = "VZBSDK::ATVController";

    ATVEventCallback atvEventCallback;
    ATVMediaLoadCommandCallback atvMediaLoadCommandCallback;

    /**
     * The sync client is created before initCastReceiverContext because the load callback captures
     * syncClient when it is constructed; reversing the steps would hand it null.
     */
    public ATVController(Application app, String appId) {
        super(app, appId);

        // STEP 1: Init Sync Client
        syncClient = SyncClientFactory.create("android_tv");

        // STEP 2: Init Cast Receiver Context
        initCastReceiverContext(app.getApplicationContext());
    }

    /**
     * This is where we communicate with Google Cast SDK for TV.
     * <p>
     * 1. initialize CastReceiverContext
     * 2. create EventCallback to monitor senders
     * 3. create MediaLoadCommandCallback to receive the Load requests. Send this to sync client
     * 4. dock MediaLoadCommandCallback and MediaCommandCallback with CastReceiverContext
     */

    private void initCastReceiverContext(Context context) {

        Log.v(LOG_TAG, "Initializing CastReceiverContext");
        // initInstance must run before any CastReceiverContext.getInstance() call below and in
        // onForeground/onBackground.
        CastReceiverContext.initInstance(context);

        // STEP 3: Register for Sender events
        Log.v(LOG_TAG, "Registering for EventCallback");
        // Every sender connection triggers a postConnect over the Google TV Cast channel config;
        // the status callbacks only log and do not change state.
        atvEventCallback = new ATVEventCallback(new SenderConnectionCallback() {
            @Override
            public void onSenderConnected(@NonNull JSONObject senderData) {
                Log.v(LOG_TAG, "onSenderConnected do post connect processing " + syncClient);
                // Do sender connected processing
                ATVController.this.onSenderConnected(senderData);

                SyncChannelConfig channelConfig = SyncChannelConfigFactory.createGoogleTVCastChannelConfig();
                syncClient.postConnect(channelConfig, "", false, new IChannelProvider.IChannelStatusCallback() {
                    @Override
                    public void onConnectionSuccess() {
                        Log.i(LOG_TAG, "onSenderConnectionSuccess");
                    }

                    @Override
                    public void onConnectionFailure(BelsarioError error) {
                        Log.i(LOG_TAG, "onSenderConnectionFailure " + error);
                    }

                    @Override
                    public void onDisconnection(BelsarioError disconnectReason) {
                        Log.i(LOG_TAG, "onSenderDisconnection " + disconnectReason);
                    }
                });
            }

            @Override
            public void onSenderDisconnected(@NonNull JSONObject senderData) {
                // No-op. Do not un-register the atvMediaLoadCommandCallback
            }
        });
        CastReceiverContext.getInstance().registerEventCallback(atvEventCallback);

        // STEP 4: DOCK media load command callback, so we can receive load requests
        atvMediaLoadCommandCallback = new ATVMediaLoadCommandCallback(syncClient);
        // The MediaManager comes from the context initialized above, and the callback keeps the
        // syncClient reference taken at construction.
        MediaManager mediaManager = CastReceiverContext.getInstance().getMediaManager();
        Log.v(LOG_TAG, "Registering for MediaLoadCommandCallback " + mediaManager);
        mediaManager.setMediaLoadCommandCallback(atvMediaLoadCommandCallback);
        // The senders' play, pause, seek, stop and track commands go to the player adapter
        mediaManager.setMediaCommandCallback(new ATVMediaCommandCallbackImpl());
    }

    @Override
    public void onForeground() {

        super.onForeground();

        Log.v(LOG_TAG, "onForeground - Starting CastReceiverContext");
        // Paired with stop() in onBackground, so the receiver only accepts senders while the app
        // is in the foreground.
        CastReceiverContext.getInstance().start();
    }

    @Override
    public void onBackground() {
        Log.v(LOG_TAG, "onStop - Stopping CastReceiverContext");
        CastReceiverContext.getInstance().stop();
    }
}
