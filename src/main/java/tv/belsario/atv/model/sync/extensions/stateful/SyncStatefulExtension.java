/*
 * Wraps a sync client so that connection success is reported only once a first sync message has
 * arrived, and exposes the message-derived state. extend registers a SyncMessageState as a
 * receiver. connect, start and disconnect reset it and clear mDidConnectCallback. Success is
 * signalled either when the client connects after a message was already seen, or from onReceive on
 * the first message through getConnectionCallback.
 */
package tv.belsario.atv.model.sync.extensions.stateful;

import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.model.messages.VideoTrackStatus;
import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.atv.model.sync.extensions.BaseSyncClientExtension;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;

public class SyncStatefulExtension extends BaseSyncClientExtension {
    private SyncMessageState mState;
    private boolean mDidConnectCallback;

    public SyncStatefulExtension(BaseSyncClient atvSyncClient) {
        super(atvSyncClient);
    }

    @Override
    protected void extend() {
        mState = new SyncMessageState();
        mDidConnectCallback = false;
        this.addReceiver(mState);
    }

    @Override
    public void connect(final SyncChannelConfig channel, String alias, final boolean reconnect, final IChannelProvider.IChannelStatusCallback callback) {
        // Resetting before connecting means only messages received on this connection can release
        // the success callback.
        mState.reset();
        mDidConnectCallback = false;

        mExtendedClient.connect(channel, alias, reconnect, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // Success is deferred to onReceive unless a message arrived since the reset above;
                // failure and disconnection pass straight through.
                if (mState.mReceivedFirstUpdate) {
                    callback.onConnectionSuccess();
                    mDidConnectCallback = true;
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                callback.onDisconnection(error);
            }
        });
    }

    @Override
    public void start(VideoInfo videoInfo, long position) {
        super.start(videoInfo, position);
        mState.reset();
        mDidConnectCallback = false;
    }

    @Override
    public void disconnect() {
        super.disconnect();

        mState.reset();
        mDidConnectCallback = false;
    }

    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);

        // Success is reported here once per reset, on the first message that arrives while the
        // flag is clear and a callback is available.
        if (!mDidConnectCallback && mState.mReceivedFirstUpdate && null != this.getConnectionCallback()) {
            this.getConnectionCallback().onConnectionSuccess();
            mDidConnectCallback = true;
        }
    }

    @Override
    public boolean isVideoPlaying() {
        return mState.mVideoInProgress;
    }

    @Override
    public VideoTrackStatus getTrackStatus() {
        return getState().mClosedCaptions;
    }

    public SyncMessageState getState() {
        return mState;
    }
}
