/*
 * Android TV client that keeps its own channel in mSyncChannel, separate from the private field of
 * the same name in DefaultSyncClient. postConnect creates that channel once from the config and
 * registers this client as its receiver; send, hello and disconnect route through it. start lets
 * the parent handle the call, then asks the app adapter to begin playback on the currently visible
 * activity. disconnect queues an OLLEH message, then disconnects and clears the channel.
 * getSyncChannel returns null in every case.
 */
package tv.belsario.atv.model.sync.implementations;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaStatus;

import tv.belsario.atv.api.implementation.Belsario;
import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Main sync client for android tv
 * Defines logic for a typical tv player.
 */

public class ATVSyncClient extends DefaultSyncClient {
    private static final String LOG_TAG = "VZBSDK::ATVSyncClient";

    private boolean mIsAtleastOneSyncMessageReceived = false;
    /**
     * Null until the first postConnect and again after disconnect; while null, send drops
     * messages.
     */
    private BaseChannel mSyncChannel;

    /**
     * Creates the channel only on the first call, so later calls reuse it even with a different
     * config. It registers this client as receiver on every call and does not itself call connect
     * on the channel.
     */
    @Override
    public void postConnect(SyncChannelConfig channel, String alias, boolean reconnect, IChannelProvider.IChannelStatusCallback callback) {
        Log.v(LOG_TAG, "postConnect");
        mConnectionCallback = callback;

        // we initialize the BaseChannel here
        if (null == mSyncChannel) {
            mSyncChannel = SyncChannelFactory.create(channel);
            Log.v(LOG_TAG, "created synch channel with id " + mSyncChannel.getChannelID());

        }
        mSyncChannel.addReceiver(this);
    }

    /**
     * The OLLEH message must be sent before the channel is cleared, because send becomes a no-op
     * once mSyncChannel is null. Both callbacks only log the outcome.
     */
    @Override
    public void disconnect() {
        OllehMessage msg = new OllehMessage();
        send(msg, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.d(LOG_TAG, String.format("[%s] Successfully sent OLLEH message %s", this.getClass().getSimpleName(), msg));
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, String.format("[%s] Failed to send OLLEH message %s", this.getClass().getSimpleName(), msg));
            }
        });

        if (null != mSyncChannel) {
            mSyncChannel.disconnect();
            mSyncChannel = null;
        }
    }

    /**
     * The parent start is called before playback begins on whichever activity AppStateMonitor
     * reports as visible.
     */
    @Override
    public void start(VideoInfo video, long position) {
        super.start(video, position);
        Logger.v(LOG_TAG, "Received START_VIDEO message");

        Activity activity = AppStateMonitor.getInstance().getVisibleActivity();

        // start video
        Belsario.getInstance()
                .getAppAdapter()
                .start(activity, video, position);
    }

    /**
     * Does not call the parent send. With no channel, the message is dropped and the callback is
     * never invoked.
     */
    @Override
    public void send(SyncMessage message, ICommandCallback callback) {
        if (null != mSyncChannel) {
            mSyncChannel.send(message, callback);
        }
    }

    /**
     * Replaces the parent hello without calling it, and attaches a callback that logs whether the
     * send succeeded.
     */
    @Override
    public void hello(String type) {
        HelloMessage msg = new HelloMessage();
        msg.setType(type);
        send(msg, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.d(LOG_TAG, String.format("[%s] Successfully sent HELLO message %s", this.getClass().getSimpleName(), msg));
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, String.format("[%s] Failed to send HELLO message %s", this.getClass().getSimpleName(), msg));
            }
        });
    }

    /**
     * Returns null even when mSyncChannel is set, so callers cannot reach this class's channel
     * through this method.
     */
    @Override
    @Nullable
    public BaseChannel getSyncChannel() {
        return null;
    }

    /**
     * Reads the current media status from the GoogleCastFacade singleton and only logs it.
     */
    public void onStatusUpdated() {
        MediaStatus mediaStatus = GoogleCastFacade.getInstance().getMediaStatus();
        Logger.v(LOG_TAG, "Got media status = " + mediaStatus);
    }
}
