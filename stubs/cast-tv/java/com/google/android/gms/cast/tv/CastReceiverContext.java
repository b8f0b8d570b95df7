// Stand-in for the Cast TV receiver (play-services-cast-tv), the TV device's Google Play services host; not rebuilt here.
package com.google.android.gms.cast.tv;

import android.content.Context;
import com.google.android.gms.cast.tv.media.MediaManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CastReceiverContext {
    private static CastReceiverContext instance;

    private final List<EventCallback> callbacks = new ArrayList<>();
    private final Map<String, SenderInfo> senders = new LinkedHashMap<>();
    private final Map<String, MessageReceivedListener> listeners = new HashMap<>();
    private final List<SentMessage> sentMessages = new ArrayList<>();
    private final MediaManager mediaManager = new MediaManager();
    private boolean started;

    private CastReceiverContext() {}

    public static synchronized void initInstance(Context context) {
        if (instance == null) {
            instance = new CastReceiverContext();
        }
    }

    public static synchronized CastReceiverContext getInstance() {
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    public void registerEventCallback(EventCallback callback) {
        callbacks.add(callback);
    }

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public Collection<SenderInfo> getSenders() {
        return new ArrayList<>(senders.values());
    }

    /**
     * Only records the message for getSentMessages; unlike the Cast TV library, nothing is sent to
     * the sender.
     */
    public void sendMessage(String namespace, String senderId, String message) {
        sentMessages.add(new SentMessage(namespace, senderId, message));
    }

    public void setMessageReceivedListener(String namespace, MessageReceivedListener listener) {
        listeners.put(namespace, listener);
    }

    public void removeMessageReceivedListener(String namespace) {
        listeners.remove(namespace);
    }

    /**
     * A test hook that the Cast TV library doesn't have; there, senders become known only by
     * connecting for real.
     */
    public void connectSender(SenderInfo sender) {
        senders.put(sender.getSenderId(), sender);
        for (EventCallback callback : new ArrayList<>(callbacks)) {
            callback.onSenderConnected(sender);
        }
    }

    /**
     * A test hook that the Cast TV library doesn't have: it calls the namespace's listener
     * synchronously, and drops the message silently if no listener is set.
     */
    public void receiveMessage(String namespace, String senderId, String message) {
        MessageReceivedListener listener = listeners.get(namespace);
        if (listener != null) {
            listener.onMessageReceived(namespace, senderId, message);
        }
    }

    public List<SentMessage> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public abstract static class EventCallback {
        public void onSenderConnected(SenderInfo senderInfo) {}

        public void onSenderDisconnected(SenderDisconnectedEventInfo eventInfo) {}

        public void onStopApplication() {}
    }

    public interface MessageReceivedListener {
        void onMessageReceived(String namespace, String senderId, String message);
    }

    public static final class SentMessage {
        public final String namespace;
        public final String senderId;
        public final String message;

        SentMessage(String namespace, String senderId, String message) {
            this.namespace = namespace;
            this.senderId = senderId;
            this.message = message;
        }

        @Override
        public String toString() {
            return namespace + " -> " + senderId + ": " + message;
        }
    }
}
