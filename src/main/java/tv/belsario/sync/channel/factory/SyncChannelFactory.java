/*
 * Maps a channel config's type to a new channel instance, and passes the config's id on to it.
 */
package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleTVCastChannel;

public class SyncChannelFactory {

    /**
     * The channel for the config's type; null for a type that has none.
     */
    public static BaseChannel create(SyncChannelConfig config) {
        // The check calls equals on the constant, so a null type falls through to null instead of
        // throwing; callers must check the result for null.
        if (SyncChannelConfigFactory.GOOGLE_TV_CAST_CHANNEL.equals(config.getType())) {
            return new GoogleTVCastChannel(config.getChannelId());
        }
        return null;
    }
}
