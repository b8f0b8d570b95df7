/*
 * Declares the callback a channel reports through: connection success, connection failure with an
 * error, or a later disconnection with an error.
 */
package tv.belsario.sync;

import tv.belsario.utils.BelsarioError;

/**
 * What provides sync channels, and how they report their connection.
 */
public interface IChannelProvider {

    interface IChannelStatusCallback {

        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError error);

        void onDisconnection(BelsarioError error);
    }
}
