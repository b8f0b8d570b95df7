package tv.belsario.atv.config;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Initializes the config manager and fetches the config whenever
 * the network becomes connected.
 * 
 */
public class ConfigHandler {

	private static final String LOG_TAG = "VZBSDK::ConfigHandler";

	private final Context context;

	public ConfigHandler(Application app, String appId) {
		this.context = app.getApplicationContext();
		// Sets up the config manager without fetching; the first fetch happens only when a
		// connected network status arrives.
		ConfigManager.getInstance().initWithoutFetch(context, appId, false, false, URLMode.PRODUCTION);
		registerBroadcastReceiver(context);
	}


	/**
	 * Registers the broadcast receiver for network status updates. The config itself
	 * is only initialized through initWithoutFetch() and fetched once the network is connected.
	 *
	 * @param context
	 */
	private void registerBroadcastReceiver(Context context) {
		Logger.v(LOG_TAG, "ConfigManager initialized and registered for network status updates");
		// The receiver is registered on the application context, so it is tied to the app's
		// lifetime rather than an activity's.
		context.registerReceiver(mNetworkStatusReceiver, new IntentFilter("tv.belsario.NETWORK_STATUS_NOTIFICATION"));
	}

	/**
	 * Handler for the network connectivity status.
	 * Checks if the network is connected, If connected then fetch the config
	 */
	private final BroadcastReceiver mNetworkStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without the status extra are ignored rather than read as disconnected.
			if (null != intent && null != intent.getExtras() &&
					intent.getExtras().containsKey("tv.belsario.EXTRA.NETWORK_STATUS")) {
				boolean isConnectedToWiFiOrLAN = intent.getExtras().getBoolean(
						"tv.belsario.EXTRA.NETWORK_STATUS");
				Logger.v(LOG_TAG, "Received network status " + isConnectedToWiFiOrLAN);
				// Fetch the config on every network connection
				if(isConnectedToWiFiOrLAN) {
					// A false status triggers neither a fetch nor a config status broadcast.
					fetchConfig();
				}
			}
		}
	};

	/**
	 * Fetches the config for the appId and broadcasts whether it succeeded.
	 */
	private void fetchConfig() {
		Logger.d(LOG_TAG, "Fetching config ...");
		ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
			@Override
			public void onSuccess(SDKMode sdkMode) {
				Logger.d(LOG_TAG, "Successfully fetched config." + sdkMode);
				// Listeners get true on success and false on failure in the CONFIG_STATUS extra,
				// once per fetch attempt.
				broadcastConfigStatus(true);
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.d(LOG_TAG, "Failed fetching config");
				broadcastConfigStatus(false);
			}
		});
	}

	/**
	 * Broadcasts the status of the config fetch.
	 * @param status
	 */
	private void broadcastConfigStatus(boolean status) {
		if (null != context) {
			Logger.v(LOG_TAG,"broadcast config status " + status);
			Intent intent = new Intent("tv.belsario.CONFIG_STATUS_NOTIFICATION");
			intent.putExtra("tv.belsario.EXTRA.CONFIG_STATUS", status);
			context.sendBroadcast(intent);
		}
	}

}
