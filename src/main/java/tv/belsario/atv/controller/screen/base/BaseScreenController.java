package tv.belsario.atv.controller.screen.base;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.atv.metrics.MetricsAdapter;
import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Base screen controller that listens for app state changes and tracks
 * screen and sender connection metrics.
 * 
 * 
 */
public class BaseScreenController implements AppStateListener {

	private static final String LOG_TAG = "VZBSDK::BaseScreenContr";

	public BaseSyncClient syncClient;
	public boolean isLaunchedByBelsario;

	public BaseScreenController(Application app, final String appId) {
		// If the app is already in the foreground when the controller is built, the launch is
		// tracked immediately instead of waiting for a later foreground event.
		AppStateMonitor.getInstance().addListener(this);
		if (AppStateMonitor.getInstance().isAppInForeground()) {
			// isLaunchedByBelsario is still false at this point, since the constructor never sets
			// it.
			onForeground();
		}
	}

	/**
	 * Notify SDK that a sender device has connected
	 * @param senderInfo
	 */
	public void onSenderConnected(JSONObject senderInfo) {
		// Track analytics: Remote Connected
		MetricsAdapter.trackScreenRemoteConnected(senderInfo);
	}

	/**
	 * Notify SDK that the sender device has disconnected from the SDK
	 * 
	 * @param senderInfo
	 */
	public void onSenderDisconnected(JSONObject senderInfo) {
	}

	/**
	 * Both callbacks default to no-ops, so a subclass overrides only the events it needs.
	 */
	public static abstract class SenderConnectionCallback {
		public void onSenderConnected(@NonNull JSONObject senderInfo) {}

		public void onSenderDisconnected(@NonNull JSONObject senderInfo) {}
	}

	// ---------------------------------------
	// AppStateListener methods
	// ---------------------------------------

	/**
	 * Tracks the screen launch whenever the app comes to the foreground.
	 */
	@Override
	public void onForeground() {
		// Runs on every return to the foreground, so one controller can record several launches.
		Log.v(LOG_TAG,"onForeground " + this.getClass().getSimpleName());
		// Track analytics: Screen Launched
		MetricsAdapter.trackScreenLaunched(isLaunchedByBelsario, null);
	}

	@Override
	public void onBackground() {
		Log.v(LOG_TAG,"onBackground" + this.getClass().getSimpleName());
	}
}
