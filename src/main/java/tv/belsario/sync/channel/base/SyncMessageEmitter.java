/*
 * Keeps a list of receivers and calls each one, in the order added, for every emitted message.
 */
package tv.belsario.sync.channel.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.sync.message.SyncMessage;

/**
 * Hands each emitted message to every receiver, each held once. A receiver may remove itself
 * while it is being called.
 */
public abstract class SyncMessageEmitter {

    public interface SyncMessageReceiver {
        void onReceive(SyncMessage message);
    }

    /**
     * Copy-on-write: emit walks a snapshot, so a receiver added or removed during emit takes
     * effect from the next message on.
     */
    private final List<SyncMessageReceiver> mReceivers = new CopyOnWriteArrayList<>();

    public void addReceiver(SyncMessageReceiver receiver) {
        // Duplicates are found by equals, so a receiver added twice is still called only once per
        // message.
        if (!mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    public void removeReceiver(SyncMessageReceiver receiver) {
        mReceivers.remove(receiver);
    }

    protected void emit(SyncMessage message) {
        for (SyncMessageReceiver receiver : mReceivers) {
            receiver.onReceive(message);
        }
    }
}
