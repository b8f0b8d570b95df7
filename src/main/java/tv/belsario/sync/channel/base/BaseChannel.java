/*
 * Adds an id, connect, disconnect and send to the emitter: a channel is connected with a status
 * callback, sends SyncMessages out with a command callback, and hands incoming messages to
 * receivers through emit.
 */
package tv.belsario.sync.channel.base;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;

/**
 * A sync channel: it carries messages to the senders and emits theirs.
 */
public abstract class BaseChannel extends SyncMessageEmitter {

    public abstract String getChannelID();

    public abstract void connect(IChannelProvider.IChannelStatusCallback callback);

    public abstract void disconnect();

    public abstract void send(SyncMessage message, ICommandCallback callback);
}
