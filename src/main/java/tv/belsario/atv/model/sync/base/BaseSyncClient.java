package tv.belsario.atv.model.sync.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoTrackInfo;
import tv.belsario.atv.model.messages.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

/**
 * Base of the sync client stack. It receives messages as a SyncMessageReceiver and re-emits them
 * to its own receivers. Most commands here only log, so the sub-classes supply the real transport.
 */
public abstract class BaseSyncClient extends SyncMessageEmitter
        implements SyncMessageEmitter.SyncMessageReceiver {

    // Constants
    protected final String LOG_TAG = "VZBSDK::BaseSyncClient";
    /**
     * These are the only values the StopVideoReason annotation below accepts.
     */
    public static final String STOP_VIDEO_REASON_BY_USER = "stop_by_user";
    public static final String STOP_VIDEO_REASON_IMPLICIT = "stop_implicit";

    // sync connection
    protected String mSyncChannelAlias = "";
    private SyncChannelConfig mSyncChannelConfig = null;

    // Sync connection status
    public enum SyncConnectionStatus {CONNECTING, CONNECTED, NOT_CONNECTED}
    /**
     * Nothing in this class changes the status; the transitions belong to sub-classes.
     */
    protected SyncConnectionStatus mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
    protected IChannelProvider.IChannelStatusCallback mConnectionCallback = null;
    private Date mLastMessageReceiveTime = null;

    /**
     * Source retention means the annotation only checks string arguments at compile time and
     * leaves nothing at runtime.
     */
    @StringDef({
            SCREEN_APP_CONNECTION_FAILURE, SCREEN_APP_UNLAUNCHED, SCREEN_APP_DISCONNECTED,
            USER_INVOKED_DISCONNECT, WIFI_CHANGED, UNKNOWN_REASON})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceDisconnectionReason {

    }

    public static final String SCREEN_APP_CONNECTION_FAILURE = "SCREEN_APP_CONNECTION_FAILURE";
    public static final String SCREEN_APP_UNLAUNCHED ="SCREEN_APP_UNLAUNCHED";
    public static final String SCREEN_APP_DISCONNECTED = "SCREEN_APP_DISCONNECTED";
    public static final String USER_INVOKED_DISCONNECT = "USER_INVOKED_DISCONNECT";
    public static final String WIFI_CHANGED = "WIFI_CHANGED";
    public static final String UNKNOWN_REASON = "UNKNOWN_REASON";

    @StringDef({
            STOP_VIDEO_REASON_BY_USER, STOP_VIDEO_REASON_IMPLICIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StopVideoReason {

    }

    // video playback status
    protected VideoInfo videoInfo;

    /**
     * <p>This method pre-connects the channel to the screen application
     * <p>Doesn't throw anything
     *
     * @param channel   channel to connect
     * @param alias     alias for the connection
     * @param reconnect whether this is a re-connection
     */
    public void preConnect(SyncChannelConfig channel, String alias, boolean reconnect,
            IChannelProvider.IChannelStatusCallback callback) {
        Logger.d(LOG_TAG, String.format("preConnect to channel = %s alias = %s", channel, alias));
    }

    /**
     * Stores the channel config and alias; fails the callback on a null channel.
     * Sub-classes init their specific connection and handle the callback methods
     */
    public void connect(SyncChannelConfig channel, String alias, boolean reconnect,
            IChannelProvider.IChannelStatusCallback callback) {

        Logger.d(LOG_TAG, String.format("Connect to channel = %s alias = %s", channel, alias));

        // A null channel is reported through the callback, when one is given. Alias and config
        // then keep their previous values.
        if (channel == null) {
            // Return error immediately
            if (null != callback) {
                callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR",
                        "Got null channel"));
            }
            return;
        }

        // Stored only after the null check, so a failed connect never replaces a config that is
        // already held.
        mSyncChannelAlias = alias;
        mSyncChannelConfig = channel;

    }

    /**
     * <p>This method is called after a sub-class has handled the connection and
     * generated a sync channel
     * <p>Doesn't throw anything
     *
     * @param channel   channel that was connected
     * @param alias     alias for the connection
     * @param reconnect whether this is a re-connection
     */
    public void postConnect(SyncChannelConfig channel, String alias, boolean reconnect,
            IChannelProvider.IChannelStatusCallback callback) {
        Logger.d(LOG_TAG, String.format("postConnect to channel = %s alias = %s", channel, alias));
    }

    /**
     * Disconnect the sync channel
     */
    public void disconnect() {
        Logger.d(LOG_TAG, "DISCONNECT called");
    }

    /**
     * Gets the connection status of the channel
     *
     * @return the connection status enum. Default will return NOT_CONNECTED
     */
    public SyncConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    /**
     * Generic send
     */
    public void send(SyncMessage message, ICommandCallback callback) {
        Logger.d(LOG_TAG, String.format("SEND called %s", message));
    }

    /**
     * Launch an applet with a set payload
     */
    public void launchApplet(String appletID) {
        Logger.d(LOG_TAG, String.format("LAUNCH_APPLET called %s", appletID));
    }

    /**
     * Set information on the video being played
     */
    public void setVideoInfo(VideoInfo videoInfo) {
        Logger.d(LOG_TAG, String.format("SET_VIDEO_INFO called %s", videoInfo));
        this.videoInfo = videoInfo;
    }

    public void resetVideoInfo() {
        Logger.d(LOG_TAG, String.format("RESET_VIDEO_INFO called %s", videoInfo));
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Start video playback explicitly
     */
    public void start(VideoInfo videoInfo, long positionMS) {
        Logger.d(LOG_TAG, String.format("START called %s at position %d", videoInfo, positionMS));
    }

    public void stop(VideoInfo videoInfo, @StopVideoReason String reason) {
        Logger.d(LOG_TAG, String.format("STOP called %s with reason %s", videoInfo, reason));
    }

    /**
     * Start video playback
     */
    public void play(VideoInfo videoInfo) {
        Logger.d(LOG_TAG, String.format("START called %s", videoInfo));
    }

    /**
     * Pause video playback
     */
    public void pause(VideoInfo videoInfo) {
        Logger.d(LOG_TAG, String.format("PAUSE called %s", videoInfo));
    }

    /**
     * Seek video to position
     */
    public void seek(VideoInfo videoInfo, long positionMS) {
        Logger.d(LOG_TAG, String.format("SEEK called %s to position %d", videoInfo, positionMS));
    }

    /**
     * Query if a video is currently playing on screen
     */
    public boolean isVideoPlaying() {
        return false;
    }

    /**
     * Set selected tracks (audio, subtitles, etc)
     */
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> tracks) {
        Logger.d(LOG_TAG, "SET ACTIVE TRACKS called");
    }

    /**
     * Get the currently active tracks and available tracks (audio, subtitles, etc)
     */
    public VideoTrackStatus getTrackStatus() {
        Logger.v(LOG_TAG, "GET TRACK STATUS called");
        // Returns a new, empty status on every call, never null. It has no current track and no
        // available tracks.
        return new VideoTrackStatus();
    }

    /**
     * Ask the screen app to exit
     */
    public void exit(@DeviceDisconnectionReason String reason) {
        Logger.d(LOG_TAG, "EXIT called - reason: " + reason);
    }

    /**
     * Send a hello message to connect
     */
    public void hello(String type) {
        Logger.d(LOG_TAG, "HELLO called");
    }


    /**
     * Sends a userEvent to the screen with name and data
     *
     * @param name user event name to be sent to the screen
     * @param data arbit data object to associate with the event
     */
    public void sendEventWithName(@NonNull String name, @NonNull JSONObject data) {
        Logger.d(LOG_TAG, "SEND EVENT called with name=" + name + " and data=" + data);
    }

    /**
     * Getter / setter for the time the last message was received
     * The sub-classes should set time as part of the receiving loop
     */
    public void setTimeSinceLastMessage(Date date) {
        mLastMessageReceiveTime = date;
    }

    /**
     * Gives milliseconds since the stored receive time. For example, stored 1000 with the clock at
     * 3500 gives 2500. Returns -1 when no time has been set. A stored time ahead of the clock
     * gives a negative value as well.
     */
    public long getTimeSinceLastMessage() {
        if (null != mLastMessageReceiveTime)
            return new Date().getTime() - mLastMessageReceiveTime.getTime();
        else
            return -1;
    }

    /**
     * Handle all incoming messages here
     */
    public void onReceive(final SyncMessage message) {
        // Log the message on receive
        logOnReceive(message);
        // Emit the message to all handlers
        emit(message);
    }

    /**
     * %-32s pads the class name to at least 32 characters, so the message text lines up in one
     * column. The message must be non-null, since toString is called on it.
     */
    private void logOnReceive(SyncMessage message) {
        String logInfo = String.format("%-32s %s",
                StringUtils.subString(this.getClass().getSimpleName(), 32),
                message.toString());
        Logger.v(LOG_TAG, String.format("[EMIT] %s", logInfo));
    }

    /**
     * Utility to get the connection callback
     */
    public IChannelProvider.IChannelStatusCallback getConnectionCallback() {
        return mConnectionCallback;
    }

    /**
     * Utility to get the sync channel config
     */
    public SyncChannelConfig getSyncChannelConfig() {
        return mSyncChannelConfig;
    }

    /**
     * Subclass to return the implementing sync channel
     */
    @Nullable
    public abstract BaseChannel getSyncChannel();

    /**
     * Returns an empty string, never null, when the sub-class has no channel.
     */
    public String getSyncChannelId() {
        BaseChannel channel = getSyncChannel();
        if (channel != null)
            return channel.getChannelID();
        else
            return "";
    }

    public String getSyncChannelAlias() {
        return mSyncChannelAlias;
    }

    /**
     * Fixed-width columns: class name 32, alias 20, channel id 32, status 16. With no config, the
     * channel id column is printed empty.
     */
    protected void log() {
        String logInfo = String.format(
                "%-32s"
                        + " "
                        + "%-20s"
                        + " "
                        + "%-32s"
                        + " "
                        + "%-16s",
                StringUtils.subString(this.getClass().getSimpleName(), 32),
                StringUtils.subString(mSyncChannelAlias, 20),
                StringUtils.subString((mSyncChannelConfig != null)?mSyncChannelConfig.getChannelId():"", 32),
                StringUtils.subString(getConnectionStatus().toString(), 16));

        Logger.d(LOG_TAG, logInfo);
    }
}
