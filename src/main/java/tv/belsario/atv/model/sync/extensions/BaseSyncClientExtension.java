package tv.belsario.atv.model.sync.extensions;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoTrackInfo;
import tv.belsario.atv.model.messages.VideoTrackStatus;
import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Wraps another sync client and forwards every call to it. The before* hooks let a subclass veto
 * start, play, pause, seek, stop and incoming messages. Extensions may wrap other extensions,
 * which forms a stack down to one base client.
 */
public class BaseSyncClientExtension extends BaseSyncClient {

    // Member Variables
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public BaseSyncClient mExtendedClient;

    public BaseSyncClientExtension(BaseSyncClient extendedClient) {
        mExtendedClient = extendedClient;
        // Registering as a receiver makes messages emitted by the wrapped client arrive at this
        // onReceive, so they pass up through the stack.
        mExtendedClient.addReceiver(this);

        // Runs inside the constructor after mExtendedClient is set but before a subclass's own
        // field initialisers. An override must therefore not rely on subclass fields.
        extend();
    }

    /**
     * Recurses through nested extensions and returns the innermost client that is not an
     * extension. The recursion depth equals the stack height.
     */
    public BaseSyncClient getBaseClient() {
        if (mExtendedClient instanceof BaseSyncClientExtension) {
            return ((BaseSyncClientExtension)mExtendedClient).getBaseClient();
        } else {
            return mExtendedClient;
        }
    }

    /**
     * Logs this layer first, then each wrapped layer in turn, and ends with the base client.
     */
    public void logExtensionsStack() {
        Logger.v(LOG_TAG, String.format("[Sync Extension] %s", this.getClass().getSimpleName()));
        if (mExtendedClient instanceof BaseSyncClientExtension) {
            ((BaseSyncClientExtension)mExtendedClient).logExtensionsStack();
        } else {
            Logger.v(LOG_TAG, String.format("[Sync Base] %s", mExtendedClient.getClass().getSimpleName()));
        }
    }

    protected void extend() {
        //nothing for now
    }

    @Override
    public void preConnect(SyncChannelConfig channel, String alias, boolean reconnect,
            IChannelProvider.IChannelStatusCallback callback) {
        mExtendedClient.preConnect(channel, alias, reconnect, callback);
    }


    @Override
    public void connect(SyncChannelConfig channel, String alias, boolean reconnect,
            IChannelProvider.IChannelStatusCallback callback) {
        // The alias and config are stored on the wrapped client, which is why the getters below
        // forward as well.
        mExtendedClient.connect(channel, alias, reconnect, callback);
    }

    @Override
    public void postConnect(SyncChannelConfig channel, String alias, boolean reconnect,
            IChannelProvider.IChannelStatusCallback callback) {
        mExtendedClient.postConnect(channel, alias, reconnect, callback);
    }

    /**
     * Disconnect should happen even with extensions
     */
    @Override
    public void disconnect() {
        // Disconnect the base client
        mExtendedClient.disconnect();
    }

    /**
     * Get connection status
     */
    @Override
    public SyncConnectionStatus getConnectionStatus() {
        // Forwarding is required here, because this layer's own mConnectionStatus is never
        // updated.
        return mExtendedClient.getConnectionStatus();
    }

    /**
     * Send a sync message
     */
    @Override
    public void send(SyncMessage message, ICommandCallback callback) {
        mExtendedClient.send(message, callback);
    }

    /**
     * Launch an applet with a set payload
     */
    @Override
    public void launchApplet(String appletID) {
        mExtendedClient.launchApplet(appletID);
    }

    /**
     * Set information on the video being played
     */
    @Override
    public void setVideoInfo(VideoInfo videoInfo) {
        mExtendedClient.setVideoInfo(videoInfo);
    }

    @Override
    public void resetVideoInfo() {
        mExtendedClient.resetVideoInfo();
    }

    /**
     * Get information on the video being played
     */
    @Override
    public VideoInfo getVideoInfo() {
        return mExtendedClient.getVideoInfo();
    }

    /**
     * Hook to support any start flow
     */
    protected boolean beforeStart(VideoInfo videoInfo, long positionMS) {
        return true;
    }

    /**
     * Start video playback
     */
    @Override
    public void start(VideoInfo videoInfo, long positionMS) {
        // When the hook returns false the command is dropped: nothing is forwarded and no callback
        // is made.
        if (beforeStart(videoInfo, positionMS)) {
            mExtendedClient.start(videoInfo, positionMS);
        }
    }

    /**
     * Hook to support any play flow
     */
    protected boolean beforePlay(VideoInfo videoInfo) {
        return true;
    }

    /**
     * Send a play command
     */
    @Override
    public void play(VideoInfo videoInfo) {
        if (beforePlay(videoInfo)) {
            mExtendedClient.play(videoInfo);
        }
    }

    /**
     * Hook to support any pause flow
     */
    protected boolean beforePause(VideoInfo videoInfo) {
        return true;
    }

    /**
     * Send a pause command
     */
    @Override
    public void pause(VideoInfo videoInfo) {
        if (beforePause(videoInfo)) {
            mExtendedClient.pause(videoInfo);
        }
    }

    /**
     * Hook to support any seek flow
     */
    protected boolean beforeSeek(VideoInfo videoInfo, long milliseconds) {
        return true;
    }

    /**
     * Seek to a given time
     */
    @Override
    public void seek(VideoInfo videoInfo, long milliseconds) {
        if (beforeSeek(videoInfo, milliseconds)) {
            mExtendedClient.seek(videoInfo, milliseconds);
        }
    }

    /**
     * Hook to support any stop flow
     */
    protected boolean beforeStop(VideoInfo videoInfo, @StopVideoReason String reason) {
        return true;
    }

    /**
     * Send a stop command
     */
    @Override
    public void stop(VideoInfo videoInfo, @StopVideoReason String reason) {
        if (beforeStop(videoInfo, reason)) {
            mExtendedClient.stop(videoInfo, reason);
        }

    }

    /**
     * Query if a video is currently playing on screen
     */
    @Override
    public boolean isVideoPlaying() {
        return mExtendedClient.isVideoPlaying();
    }

    /**
     * Set selected tracks (audio, subtitles, etc)
     */
    @Override
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> tracks) {
        mExtendedClient.setActiveTracks(videoInfo, tracks);
    }

    /**
     * Get the currently active tracks and available tracks (audio, subtitles, etc)
     */
    @Override
    public VideoTrackStatus getTrackStatus() {
        return mExtendedClient.getTrackStatus();
    }

    /**
     * Ask the screen app to exit
     */
    @Override
    public void exit(@DeviceDisconnectionReason String reason) {
        mExtendedClient.exit(reason);
    }

    /**
     * Send a hello message to connect
     */
    @Override
    public void hello(String type) {
        mExtendedClient.hello(type);
    }

    /**
     * Sends a userEvent to the screen with name and data
     *
     * @param name user event name to be sent to the screen
     * @param data arbit data object to associate with the event
     */
    @Override
    public void sendEventWithName(@NonNull String name, @NonNull JSONObject data) {
        mExtendedClient.sendEventWithName(name, data);
    }

    @Override
    public long getTimeSinceLastMessage() {
        return mExtendedClient.getTimeSinceLastMessage();
    }

    @Override
    public void setTimeSinceLastMessage(Date date) {
        // The timestamp lives in the innermost client; this layer's own field is never set.
        mExtendedClient.setTimeSinceLastMessage(date);
    }

    /**
     * Hook to support any onReceive flow
     */
    protected boolean beforeOnReceive(SyncMessage message) {
        return true;
    }

    /**
     * Handle all incoming messages here
     */
    @Override
    public void onReceive(SyncMessage message) {
        if (beforeOnReceive(message)) {
            // Unlike the commands, a received message goes to this layer's own emit rather than
            // down to the wrapped client. The hook therefore filters what reaches the receivers
            // above.
            super.onReceive(message);
        }
    }

    /**
     * Utility to get the connection callback
     */
    @Override
    public IChannelProvider.IChannelStatusCallback getConnectionCallback() {
        return mExtendedClient.getConnectionCallback();
    }

    /**
     * Utility to get the sync channel config
     */
    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        return mExtendedClient.getSyncChannelConfig();
    }

    /**
     * Subclass to return the implementing sync channel
     */
    @Override
    public BaseChannel getSyncChannel() {
        return mExtendedClient.getSyncChannel();
    }

    @Override
    public String getSyncChannelId() {
        return mExtendedClient.getSyncChannelId();
    }

    @Override
    public String getSyncChannelAlias() {
        return mExtendedClient.getSyncChannelAlias();
    }
}
