/*
 * Tracks a sync client's connection state from incoming messages: a hello request sends a hello
 * response and marks the link connected, and an exit message while connected disconnects and
 * reports it through the connection callback. disconnect resets the state and cancels any pending
 * hello command before the base class disconnects.
 */
package tv.belsario.atv.model.sync.extensions.connection;

import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.atv.model.sync.extensions.BaseSyncClientExtension;
import tv.belsario.sync.message.ExitMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

public class ATVConnectionWithHelloExtension extends  BaseSyncClientExtension {
    private MetaCommand mHelloCmd;
    private long mConnectionHelloTimeout;

    public ATVConnectionWithHelloExtension(BaseSyncClient client, long helloTimeout) {
        this(client);
        mConnectionHelloTimeout = helloTimeout;
    }
    public ATVConnectionWithHelloExtension(BaseSyncClient client) {
        super(client);
    }

    protected void extend() {

        // Defaults of a 90000 hello timeout and a NOT_CONNECTED state.
        mConnectionHelloTimeout = 90000;
        mConnectionStatus = BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED;
    }

    public BaseSyncClient.SyncConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public void disconnect() {
        mConnectionStatus = BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED;
        log();
        // Cancel the pending hello command and drop it, so a repeated disconnect skips this step.
        if (null != mHelloCmd) {
            mHelloCmd.cancel();
            mHelloCmd = null;
        }
        super.disconnect();
    }

    public void onReceive(SyncMessage aMessage) {
        super.onReceive(aMessage);
        // The class must match exactly, so subclasses of HelloMessage don't count; the type check
        // ignores case.
        if (aMessage.getClass().equals(HelloMessage.class) &&
                aMessage.getType().equalsIgnoreCase("req")) {
            // Report the connection and answer the hello request
            if (null != mConnectionCallback) {
                mConnectionCallback.onConnectionSuccess();
            }

            hello("rsp");
            mConnectionStatus = BaseSyncClient.SyncConnectionStatus.CONNECTED;
        }

        if (aMessage.getClass().equals(ExitMessage.class)){
            // disconnect sets NOT_CONNECTED first, so a repeated exit message reports the
            // disconnection only once.
            if (mConnectionStatus == BaseSyncClient.SyncConnectionStatus.CONNECTED) {
                disconnect();
                if (null != mConnectionCallback) {
                    mConnectionCallback.onDisconnection(BelsarioError.newError("SCREEN_EXIT_WITH_OLLEH", "Device sent exit"));
                }
            }
        }
    }
}
