package tv.belsario.atv.model.sync.extensions.connection;

import java.lang.ref.WeakReference;

import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Command that finds out the validity of the current sync channel connection
 * by sending a hello message and waiting for a response back.
 *
 */
public class SyncCheckHelloCommand extends Command<Boolean> implements SyncMessageEmitter.SyncMessageReceiver {
    
    // ----------------------------------------------------------------------
    // Member variables
    // ----------------------------------------------------------------------

    private BaseSyncClient mSyncClient;
    private boolean mIsActive;
    private ICommandCallback<Boolean> mCallback;
    private Runnable mDelayedHelloTask;
    
    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------
    
    public SyncCheckHelloCommand(BaseSyncClient syncClient) {
        
        mSyncClient = syncClient;
        
    }
    
    // ----------------------------------------------------------------------
    // Command implementation
    // ----------------------------------------------------------------------

    @Override
    protected void action(ICommandCallback<Boolean> callback) {
        
        Logger.d(LOG_TAG, "Running check hello command on channel " + mSyncClient.getSyncChannelId());
        
        mCallback = callback;
        
        // Register as a receiver before sending the request so that a fast reply is not missed.
        start();

        // Send Hello Request
        mSyncClient.hello("req");

        // Now set a 2 second timer to send it again
        synchronized(this) {
            // Only one resend is scheduled, 2000 ms after the first request, and none when a reply
            // has already stopped the command. This block is synchronized with
            // resetDelayedHelloTask() so that a concurrent stop() either sees the task or sees it
            // already cleared.
            if (mIsActive) {
                mDelayedHelloTask = new SendHelloTimerTask(mSyncClient);
                AsyncManager.runOnUIDelayed(mDelayedHelloTask, 2000);
            }
        }
        
    }
    
    // ----------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------
    
    private void start() {
        mIsActive = true;
        mSyncClient.addReceiver(this);
    }
    
    /**
     * Clears the active flag before unregistering, so a message that is already in flight no
     * longer triggers the callback. It also drops the callback and cancels the pending resend.
     */
    private void stop() {
        mIsActive = false;
        mSyncClient.removeReceiver(this);
        // null references to allow GC for cases where
        // execution completed (i.e. stop called during receive)
        mCallback = null;
        resetDelayedHelloTask();
    }

    private synchronized void resetDelayedHelloTask() {
        if (null != mDelayedHelloTask) {
            AsyncManager.cancelUIRunnable(mDelayedHelloTask);
            mDelayedHelloTask = null;
        }
    }

    // ----------------------------------------------------------------------
    // Receiver interface implementation
    // ----------------------------------------------------------------------

    @Override
    public void onReceive(SyncMessage syncMessage) {
        
        Logger.d(LOG_TAG, String.format("Got message on channel = %s while waiting for hello response %s",
                mSyncClient.getSyncChannelId(), syncMessage.toString()));
        
        // Any message on the channel counts as proof that the connection is alive, not just a
        // hello response. mIsActive makes sure the callback fires at most once.
        if (mIsActive) {
            // This must run before stop(), because stop() nulls mCallback.
            mCallback.onSuccess(true);
            stop();
        }
        
    }

    // ----------------------------------------------------------------------
    // Inner classes
    // ----------------------------------------------------------------------

    // Use a static class holding a weak reference to prevent a potential memory leak with this timer task
    // (this timer task is wrapped by a handler)
    private static class SendHelloTimerTask implements Runnable {
        private final WeakReference<BaseSyncClient> syncClientWeakReference;

        SendHelloTimerTask(BaseSyncClient syncClient) {
            this.syncClientWeakReference = new WeakReference<>(syncClient);
        }

        public void run() {
            BaseSyncClient syncClient = syncClientWeakReference.get();
            // If the client has already been collected, the resend is skipped.
            if (null != syncClient) {
                syncClient.hello("req");
            }
        }
    }
}
