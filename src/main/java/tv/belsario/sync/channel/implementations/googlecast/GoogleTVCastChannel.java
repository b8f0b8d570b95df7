/*
 * Bridges one Cast namespace to the sync layer. The constructor registers a listener that parses
 * each incoming text as a SyncMessage and emits it to the receivers. send delivers a message's
 * JSON to every connected sender, and disconnect removes the listener. connect does no work of its
 * own and reports success at once.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.SenderInfo;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The sync channel over a Cast namespace: it listens from its creation until disconnect.
 */
public class GoogleTVCastChannel extends BaseChannel {

    private static final String LOG_TAG = "VZBSDK::GoogleTVCastChannel";

    private final String mNamespace;

    public GoogleTVCastChannel(String namespace) {
        mNamespace = namespace;
        // Registered in the constructor, so incoming messages are emitted from creation on,
        // whether or not connect has been called.
        CastReceiverContext.getInstance().setMessageReceivedListener(mNamespace, (ns, senderId, message) -> {
            SyncMessage syncMessage;
            try {
                syncMessage = SyncMessage.fromJSON(message);
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Dropping text from " + senderId + " that is no message: " + message);
                return;
            }
            emit(syncMessage);
        });
    }

    @Override
    public String getChannelID() {
        return mNamespace;
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        callback.onConnectionSuccess();
    }

    @Override
    public void disconnect() {
        CastReceiverContext.getInstance().removeMessageReceivedListener(mNamespace);
    }

    @Override
    public void send(SyncMessage message, ICommandCallback callback) {
        String text = message.toJSON().toString();
        // Goes to each sender connected at send time; with no senders connected, nothing is sent.
        for (SenderInfo sender : CastReceiverContext.getInstance().getSenders()) {
            CastReceiverContext.getInstance().sendMessage(mNamespace, sender.getSenderId(), text);
        }
        // The callback is optional, and when given it is always told true, even if no sender was
        // connected.
        if (null != callback) {
            callback.onSuccess(true);
        }
    }
}
