/*
 * Watches connectivity and republishes it as an app-level broadcast carrying a WiFi/LAN boolean.
 * The constructor keeps the application context, initialises UtilsManager and only then registers
 * the receiver, so NetworkUtils is set up before the first callback queries it. Each
 * CONNECTIVITY_CHANGE broadcast is routed to the connect or disconnect handler, and both compare
 * against mIsConnectedToWiFiOrLAN before calling broadcastNetworkStatus. That field is the only
 * mutable state, and the handlers and the broadcast all read it.
 */
package tv.belsario.atv.environment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.UtilsManager;

/**
 * Turns raw connectivity broadcasts into tv.belsario.NETWORK_STATUS_NOTIFICATION, sent only when the
 * WiFi/LAN state actually flips.
 */
public class NetworkHandler {

	// ------------------------------------------------------------------------
	// Local variables
	// ------------------------------------------------------------------------

	private final static String LOG_TAG = "VZBSDK::NetworkManager";

	private final Context context;

	/**
	 * This is the last state that was announced. It starts false, so a first callback that reports
	 * no WiFi/LAN sends nothing, while a first callback that reports a connection sends true.
	 */
	private boolean mIsConnectedToWiFiOrLAN;

	// ------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------

	public NetworkHandler(Application application) {

		// The application context is kept for broadcastNetworkStatus, which sends the status
		// notification through it.
		context = application.getApplicationContext();

		// Init Utils Manager
		UtilsManager.init(application.getApplicationContext());

		// Now register for network connectivity events
		registerNetworkConnectivityReceiver(application);
	}

	// ------------------------------------------------------------------------
	// Registration
	// ------------------------------------------------------------------------

	private void registerNetworkConnectivityReceiver(Application application) {
		Logger.v(LOG_TAG, "NetworkManager initialized and registered for connectivity updates");
		NetworkConnectivityReceiver networkConnectivityReceiver = new NetworkConnectivityReceiver();
		// A receiver registered without a handler gets onReceive on the main thread, so callbacks
		// run one at a time and the state flag is not touched concurrently from here.
		application.registerReceiver(
				networkConnectivityReceiver,
				new IntentFilter(
						"android.net.conn.CONNECTIVITY_CHANGE")
				 );
	}

	// ------------------------------------------------------------------------
	// Network connectivity callbacks
	// ------------------------------------------------------------------------

	private class NetworkConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			Logger.v(LOG_TAG, "Received Broadcast status");
			// The intent's extras are not read: the current state is queried from NetworkUtils, so
			// every connectivity change, whatever its kind, is reduced to a single WiFi/LAN yes or
			// no.
			if ( NetworkUtils.isConnectedToWiFiOrLAN() ) {
				initOnWiFiOrLANConnected();
			} else {
				uninitOnWiFiOrLANDisconnected();
			}
		}
	};

	private void initOnWiFiOrLANConnected() {
		Logger.v(LOG_TAG, "initOnWiFiOrLANConnected");

		// A repeated "connected" callback changes nothing and is not rebroadcast, so listeners see
		// only changes of state.
		if ( mIsConnectedToWiFiOrLAN ) {
			Logger.v(LOG_TAG, "Ignore duplicate network callbacks");
			return;
		}
		mIsConnectedToWiFiOrLAN = true;

		broadcastNetworkStatus();

	}

	private void uninitOnWiFiOrLANDisconnected() {
		Logger.v(LOG_TAG, "uninitOnWiFiOrLANDisconnected");

		// Likewise, a repeated "disconnected" callback is dropped here, including one that arrives
		// before any connection has been seen.
		if ( !mIsConnectedToWiFiOrLAN ) {
			Logger.v(LOG_TAG, "Ignore duplicate network callbacks");
			return;
		}
		mIsConnectedToWiFiOrLAN = false;

		broadcastNetworkStatus();
	}

	private void broadcastNetworkStatus() {
		if ( null != context ) {
			Logger.v(LOG_TAG, "Broadcast network status " + mIsConnectedToWiFiOrLAN);
			Intent intent = new Intent("tv.belsario.NETWORK_STATUS_NOTIFICATION");
			// Listeners read the new state from the tv.belsario.EXTRA.NETWORK_STATUS boolean
			// extra, which is true when WiFi or LAN is connected.
			intent.putExtra("tv.belsario.EXTRA.NETWORK_STATUS", mIsConnectedToWiFiOrLAN);
			context.sendBroadcast(intent);
		}
	}

}
