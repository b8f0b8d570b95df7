/*
 * Tracks the sync connection state for a wrapped sync client. It starts NOT_CONNECTED and becomes
 * CONNECTED once an incoming hello request has been answered with a hello response. On disconnect
 * it drops back to NOT_CONNECTED and cancels any pending hello command before the base disconnect
 * runs.
 */
package tv.belsario.atv.model.sync.extensions.connection;

import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.atv.model.sync.extensions.BaseSyncClientExtension;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.MetaCommand;

public class ConnectionWithHelloExtension extends BaseSyncClientExtension  {

    /**
     * Hello timeout in milliseconds: extend() sets 90000, and the two-argument constructor assigns
     * its own value.
     */
    private long mConnectionHelloTimeout;
    /**
     * Pending hello command, or null when there is none; disconnect cancels it and clears the
     * reference.
     */
    private MetaCommand mHelloCmd;

    public ConnectionWithHelloExtension(BaseSyncClient originalSyncClient) {
        super(originalSyncClient);
    }

    public ConnectionWithHelloExtension(BaseSyncClient originalSyncClient, long connectionHelloTimeout) {
        this(originalSyncClient);
        mConnectionHelloTimeout = connectionHelloTimeout;
    }

    protected void extend() {
        mConnectionHelloTimeout =  90000L;
        mConnectionStatus = BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED;
    }

    @Override
    public BaseSyncClient.SyncConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public void disconnect() {
        // Reset the connection state on disconnect
        mConnectionStatus = BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED;
        log();
        if (null != mHelloCmd) {
            mHelloCmd.cancel();
            mHelloCmd = null;
        }

        // Local state is reset first, so the status already reads NOT_CONNECTED while the base
        // disconnect runs.
        super.disconnect();
    }

    // ----------------------------------------------------------------------
    // Receiver interface implementation
    // ----------------------------------------------------------------------

    @Override
    public void onReceive(SyncMessage syncMessage) {

        // The base client handles every message first, including hello requests.
        super.onReceive(syncMessage);

        // Only the exact HelloMessage class matches, not subclasses, and its type must be "req" in
        // any letter case; any other message leaves the status unchanged.
        if (syncMessage.getClass().equals(HelloMessage.class) &&
                syncMessage.getType().equalsIgnoreCase("req")) {
            // When we get a hello request, respond back with a
            // hello response and mark the connection as connected
            hello("rsp");
            mConnectionStatus = BaseSyncClient.SyncConnectionStatus.CONNECTED;
        }
    }

}
