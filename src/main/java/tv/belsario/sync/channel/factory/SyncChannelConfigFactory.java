/*
 * Names the Cast channel type and namespace and builds the config that pairs them;
 * SyncChannelFactory turns that config into a GoogleTVCastChannel on that namespace.
 */
package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;

public class SyncChannelConfigFactory {

    public static final String GOOGLE_TV_CAST_CHANNEL = "google_tv_cast";

    /**
     * The Cast namespace that carries the sync messages.
     */
    public static final String GOOGLE_TV_CAST_NAMESPACE = "urn:x-cast:tv.belsario.sync";

    public static SyncChannelConfig createGoogleTVCastChannelConfig() {
        return new SyncChannelConfig(GOOGLE_TV_CAST_CHANNEL, GOOGLE_TV_CAST_NAMESPACE);
    }
}
