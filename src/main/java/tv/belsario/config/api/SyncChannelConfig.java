/*
 * An immutable pair: the type, which SyncChannelFactory matches to choose a channel class, and the
 * id, which for the Cast channel is its namespace.
 */
package tv.belsario.config.api;

/**
 * A sync channel's type and id.
 */
public class SyncChannelConfig {

    private final String mType;
    private final String mChannelId;

    public SyncChannelConfig(String type, String channelId) {
        mType = type;
        mChannelId = channelId;
    }

    public String getType() {
        return mType;
    }

    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public String toString() {
        return "SyncChannelConfig [ type=" + mType + " id=" + mChannelId + "]";
    }
}
