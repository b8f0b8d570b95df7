/*
 * Turns player commands into sync messages sent over a single BaseChannel and tracks that
 * channel's connection status. Each command method first calls its BaseSyncClient counterpart,
 * then builds the matching message and passes it to send, which forwards it to the channel when
 * one exists. connect must run before messages can flow: it creates or replaces the channel,
 * registers this client as receiver, and updates mConnectionStatus from the channel's callbacks.
 * It relays each outcome to the callback stored in mConnectionCallback. onReceive stamps the time
 * of the last message, which connect resets to null.
 */
package tv.belsario.atv.model.sync.implementations;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoTrackInfo;
import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.message.ClosedCaptionsMessage;
import tv.belsario.sync.message.ExitMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.LaunchAppletMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Default implementation of a sync client.
 * Sends messages over a sync channel and tracks the channel's connection status.
 *
 */

public class DefaultSyncClient extends BaseSyncClient {
    private static final String LOG_TAG = "VZBSDK::DefaultSyncClient";
    /**
     * Null until connect or test injection; disconnect does not clear it, so a later connect with
     * the same channel id reuses it.
     */
    private BaseChannel mSyncChannel;

    /**
     * Moves to CONNECTING in connect, then to CONNECTED or NOT_CONNECTED from the channel
     * callbacks; disconnect forces NOT_CONNECTED.
     */
    private SyncConnectionStatus mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;

    /**
     * Injects a channel so that a connect whose config has the same id reuses it instead of asking
     * SyncChannelFactory.
     */
    @VisibleForTesting
    DefaultSyncClient(BaseChannel channel) {
        this();
        mSyncChannel = channel;
    }

    public DefaultSyncClient() {}

    /**
     * Channel reuse depends only on id: with an existing channel "a", a config with id "a" keeps
     * it and the alias, while id "b" disconnects it, creates a new one and stores the new alias.
     * With no channel, one is always created.
     */
    public void connect(
            SyncChannelConfig channel,
            String alias,
            boolean reconnect,
            IChannelProvider.IChannelStatusCallback callback) {

        super.connect(channel, alias, reconnect, callback);

        // The inner callback reads this field when it fires, so a later connect call redirects the
        // outcome of an earlier attempt to the newer caller.
        mConnectionCallback = callback;
        // we initialize the BaseChannel here unless a channel with the same id already exists
        if (null != mSyncChannel) {

            if ( ! mSyncChannel.getChannelID().equals(channel.getChannelId())) {
                // Channel IDs do not match, treat the passed in channel as the "real" one
                mSyncChannel.disconnect();
                mSyncChannel = null;
                mSyncChannel = SyncChannelFactory.create(channel);
                mSyncChannelAlias = alias;
            }
        } else {
            mSyncChannel = SyncChannelFactory.create(channel);
            mSyncChannelAlias = alias;
        }

        // Reset the time of the last received message
        setTimeSinceLastMessage(null);
        // Registration happens on every call, including when the existing channel is reused.
        mSyncChannel.addReceiver(this);

        // Connect to the channel and track the connection status
        mConnectionStatus = SyncConnectionStatus.CONNECTING;
        mSyncChannel.connect(new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // In each callback, status is updated before the caller is notified, so
                // getConnectionStatus already reflects the outcome inside the caller's callback.
                mConnectionStatus = SyncConnectionStatus.CONNECTED;
                log();
                mConnectionCallback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
                log();
                mConnectionCallback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
                log();
                mConnectionCallback.onDisconnection(error);
            }
        });

    }

    /**
     * Disconnects the channel but keeps the reference. The status becomes NOT_CONNECTED even when
     * there was no channel, and no connection callback is fired here.
     */
    public void disconnect() {
        super.disconnect();

        if (null != mSyncChannel) {
            mSyncChannel.disconnect();
        }

        mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
        log();
    }

    public SyncConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    /**
     * A null callback is passed through unchanged; every command method in this class passes null.
     * With no channel, the message is dropped and the callback is never invoked.
     */
    public void send(SyncMessage message, ICommandCallback callback) {
        super.send(message, callback);

        if (null != mSyncChannel) {
            mSyncChannel.send(message, callback);
        }
    }

    public void launchApplet(String appletID) {
        super.launchApplet(appletID);

        // create sync message
        LaunchAppletMessage msg = new LaunchAppletMessage(appletID);

        // send
        send(msg, null);
    }

    public void start(VideoInfo videoInfo, long playbackPosition) {
        super.start(videoInfo, playbackPosition);
    }

    /**
     * stopReason is copied into the message param as given, with no empty check, unlike exit.
     */
    public void stop(VideoInfo videoInfo, String stopReason) {
        super.stop(videoInfo, stopReason);

        // create sync message
        StopMessage msg = new StopMessage();
        msg.setParam(stopReason);

        // send
        send(msg, null);

        Logger.d(LOG_TAG, String.format("[%s] Sent STOP message %s", this.getClass().getSimpleName(), msg));
    }

    public void play(VideoInfo video) {
        super.play(video);

        // create sync message
        PlayMessage msg = new PlayMessage();

        // send
        send(msg, null);

        Logger.d(LOG_TAG, String.format("[%s] Sent PLAY message %s", this.getClass().getSimpleName(), msg));

    }

    public void pause(VideoInfo video) {
        super.pause(video);

        // create sync message
        PauseMessage msg = new PauseMessage();

        // send
        send(msg, null);

        Logger.d(LOG_TAG, String.format("[%s] Sent PAUSE message %s", this.getClass().getSimpleName(), msg));
    }

    @Override
    public void seek(VideoInfo videoInfo, long position) {
        super.seek(videoInfo, position);

        // create sync message
        SeekMessage msg = new SeekMessage(position);

        // send
        send(msg, null);

        Logger.d(LOG_TAG, String.format("[%s] Sent SEEK message %s", this.getClass().getSimpleName(), msg));

    }

    /**
     * Does not call the parent method. A null list logs a warning and sends nothing. An empty list
     * sends an empty track id. Otherwise only the first element's id is sent, so tracks with ids 3
     * and 7 send "3".
     */
    @Override
    public void setActiveTracks(VideoInfo video, List<VideoTrackInfo> activeTrackInfos) {
        if(null == activeTrackInfos) {
            Logger.w(LOG_TAG, "Trying to set active tracks with null list!");
            return;
        }

        // create sync message
        String activeCaptionsTrackId = "";
        if (!activeTrackInfos.isEmpty()) {
            //Currently only one active track is expected
            activeCaptionsTrackId = String.valueOf(activeTrackInfos.get(0).getId());
        }
        ClosedCaptionsMessage msg = new ClosedCaptionsMessage(activeCaptionsTrackId);

        // send
        send(msg, null);

        Logger.v(LOG_TAG, String.format("[%s] Sent CLOSED CAPTIONS message %s", this.getClass().getSimpleName(), msg));
    }

    /**
     * A non-empty reason is lowercased, so "USER_EXIT" becomes "user_exit". A null or empty reason
     * leaves the param unset.
     */
    @Override
    public void exit(String reason) {
        super.exit(reason);

        // create sync message and set reason message
        ExitMessage msg = new ExitMessage();
        if(!TextUtils.isEmpty(reason)) {
            msg.setParam(reason.toLowerCase());
        }

        // send
        send(msg, null);

        Logger.d(LOG_TAG, String.format("[%s] Sent EXIT message %s", this.getClass().getSimpleName(), msg));
    }

    /**
     * Builds a HELLO message carrying the given type and sends it with no callback.
     */
    @Override
    public void hello(String type) {
        super.hello(type);

        // create sync message
        HelloMessage msg = new HelloMessage();
        msg.setType(type);

        // send
        send(msg, null);

        Logger.d(LOG_TAG, String.format("[%s] Sent HELLO message %s", this.getClass().getSimpleName(), msg));

    }

    /**
     * Name and data go into a single event message.
     */
    @Override
    public void sendEventWithName(@NonNull String name, @NonNull JSONObject data) {
        super.sendEventWithName(name, data);

        // create sync message
        SyncMessageEvent msg = new SyncMessageEvent();
        msg.setEventName(name);
        msg.setEventData(data);

        // send
        send(msg, null);

        Logger.d(LOG_TAG, String.format("[%s] Sent EVENT message %s", this.getClass().getSimpleName(), msg));
    }

    /**
     * The timestamp is taken after the parent handles the message; a null value means nothing has
     * been received since the last connect.
     */
    @Override
    public void onReceive(SyncMessage msg) {
        super.onReceive(msg);
        setTimeSinceLastMessage(new Date());
    }

    /**
     * Replaces the channel without disconnecting the old one or registering this client as
     * receiver; connect does the registration.
     */
    @VisibleForTesting
    public void setSyncChannel(BaseChannel syncChannel) {
        this.mSyncChannel = syncChannel;
    }

    /**
     * Returns the channel even after disconnect, because disconnect keeps the reference.
     */
    @Override
    public BaseChannel getSyncChannel() {
        return mSyncChannel;
    }
}
