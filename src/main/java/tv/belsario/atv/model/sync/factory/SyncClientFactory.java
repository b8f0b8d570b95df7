/*
 * Builds sync clients for a screen type by wrapping a base client in a chain of extensions, each
 * constructed around the previous client. For "android_tv", create wraps an ATVSyncClient in
 * CurrentVideoExtension, ConnectionWithHelloExtension, SyncFilterExtension and then
 * SyncStatefulExtension, and returns the outermost wrapper. Any other screen type yields null.
 * After building, the chain is walked through mExtendedClient to log every layer.
 */
package tv.belsario.atv.model.sync.factory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.atv.model.sync.extensions.BaseSyncClientExtension;
import tv.belsario.atv.model.sync.extensions.connection.ConnectionWithHelloExtension;
import tv.belsario.atv.model.sync.extensions.filter.SyncFilterExtension;
import tv.belsario.atv.model.sync.extensions.session.CurrentVideoExtension;
import tv.belsario.atv.model.sync.extensions.stateful.SyncStatefulExtension;
import tv.belsario.atv.model.sync.implementations.ATVSyncClient;
import tv.belsario.utils.Logger;

/**
 * Factory to create sync clients
 *
 */

public class SyncClientFactory {

    public static final String LOG_TAG = "VZBSDK::SyncClientFactory";
    /**
     * Timeout values available to callers; of these, createSyncWithBase passes only
     * CONNECT_DEFAULT_TIMEOUT, to ConnectionWithHelloExtension.
     */
    public static final int RECONNECTION_TIMEOUT = 6000;
    public static final int CONNECT_DEFAULT_TIMEOUT = 90000;
    public static final int CONNECT_LONG_TIMEOUT = 120000;
    public static final int CONNECT_VERY_LONG_TIMEOUT = 300000;

    /**
     * SOURCE retention means the compiler drops this annotation, so it marks intent in source only
     * and cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectTimeout {}

    /**
     * Callers must handle a null result for unknown screen types, and a null screenType throws
     * NullPointerException at the equals call.
     */
    public static BaseSyncClient create(String screenType) {
        BaseSyncClient syncClient = null;
        if (screenType.equals("android_tv")) {
            syncClient = createATVClientWithExtensions();
        }
        return syncClient;
    }

    private static BaseSyncClient createATVClientWithExtensions() {
        ATVSyncClient baseATVClient = new ATVSyncClient();
        BaseSyncClient syncClient = createSyncWithBase(baseATVClient);
        Logger.v(LOG_TAG, "Created atv sync client with extensions ");
        BaseSyncClient syncClientLog = syncClient;
        // Steps inward while the current layer is an extension, so the log reads
        // SyncStatefulExtension, SyncFilterExtension, ConnectionWithHelloExtension,
        // CurrentVideoExtension; the line after the loop logs the innermost ATVSyncClient.
        while (syncClientLog instanceof BaseSyncClientExtension) {
            Logger.v(LOG_TAG, "Extension " + syncClientLog.getClass().getSimpleName());
            syncClientLog = ((BaseSyncClientExtension)syncClientLog).mExtendedClient;
        }
        Logger.v(LOG_TAG, "Extension " + syncClientLog.getClass().getSimpleName());
        return syncClient;
    }

    /**
     * Each assignment wraps the previous result, so the last extension created is outermost and
     * receives calls from callers first; reordering these steps changes which extension sees a
     * call before the others.
     */
    private static BaseSyncClient createSyncWithBase(BaseSyncClient client) {
        // Vanilla client extended with.....

        // .... CurrentVideoExtension
        client = new CurrentVideoExtension(client);

        // .... ConnectionWithHelloExtension using the default connect timeout
        client = new ConnectionWithHelloExtension(client, CONNECT_DEFAULT_TIMEOUT);

        // .... SyncFilterExtension
        client = new SyncFilterExtension(client);

        // .... SyncStatefulExtension
        client = new SyncStatefulExtension(client);

        return client;
    }
}
