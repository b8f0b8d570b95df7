/*
 * Static front for metrics: init creates a BelsarioMetrics instance and seeds mDefaultProperties
 * with the SDK and OS versions, and enable or disable switch logging on and off. Every track
 * method first checks shouldLog. It then builds a fresh property set that starts from the
 * defaults, adds its event-specific keys and hands the result to IMetrics.log. trackScreenLaunched
 * writes the device identity and launch flag into the shared defaults, so every later event
 * carries them, and trackScreenRemoteConnected refuses to log until that has happened. All state
 * is static and has no synchronisation.
 */
package tv.belsario.atv.metrics;

import android.app.Application;
import android.os.Build;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.BelsarioMetrics;
import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;

/**
 * Metrics conventions
 * ===================
 *
 * All methods within the class follow the naming convention as mentioned below:
 *
 * track<Screen><Category of event><Specific Event>
 *
 *-----------------------------------------------------------------------------------------------------
 *METHOD            |CATEGORY           |DESCRIPTION
 *-----------------------------------------------------------------------------------------------------
 *track             |Screen             |Events triggered during screen workflows
 *-----------------------------------------------------------------------------------------------------
 */
public class MetricsAdapter {

	private static final String LOG_TAG = "VZBSDK::MetricsAdapter";

	/**
	 * This stays null until init runs; shouldLog tests it, so track calls made before init are
	 * dropped.
	 */
	private static IMetrics metrics = null;

	/**
	 * Logging starts disabled, and events are dropped until enable is called, even after init.
	 */
	private static boolean mEnabled = false;

	/**
	 * The base properties copied into every event. init creates them, so track methods depend on
	 * init having run; shouldLog guarantees this because it needs metrics, which init assigns as
	 * well.
	 */
	private static MetricsProperties mDefaultProperties;

	/**
	 * Sets up Metrics methods
	 * 
	 * @param application - application
	 */
	public static void init(Application application) {
		
		metrics = new BelsarioMetrics(application, ConfigManager.getInstance());

        mDefaultProperties = new MetricsProperties();
        mDefaultProperties.put(MetricsProperties.Key.SCREEN_SDK_VERSION, "6.2.3-rc1-1.0.0-rc6");
        // Build.VERSION.RELEASE is the user-visible Android release string, for example "11".
        mDefaultProperties.put(MetricsProperties.Key.SCREEN_OS_VERSION, Build.VERSION.RELEASE);

		Logger.d(LOG_TAG, "Metrics adapter initialized");
	}

	public static void enable() {
		mEnabled = true;
	}

	public static void disable() {
		mEnabled = false;
	}

	public static void setCustomAttributes(@NonNull JSONObject customAttributes) {

	}

	/**
	 * Both conditions are required: calling enable before init still logs nothing until init has
	 * created metrics.
	 */
	private static boolean shouldLog() {
		return null != metrics && mEnabled;
	}

	/**
	 * Each event gets a new MetricsProperties with the defaults appended, and the callers' puts go
	 * on this new object, so event-specific keys such as distinct_id are not written into
	 * mDefaultProperties.
	 */
	private static MetricsProperties createMetricsProperties() {
		MetricsProperties metricsProperties = new MetricsProperties();
		metricsProperties.append(mDefaultProperties.getProperties());
		return metricsProperties;
	}

	/**
	 * Tracks the event when Belsario screen launches.
	 * 
	 * @param launchedWithBelsario    - launched with belsario
	 * @param belsarioLaunchParams    - launch params
	 */
	public static void trackScreenLaunched(boolean launchedWithBelsario, String belsarioLaunchParams) {

		if (!shouldLog()) {
			Logger.d(LOG_TAG, "trackScreenLaunched event ignored. Metrics adapter has not initialized");
			return;
		}

		// Forms "<device ID>:<model>"; for example, device ID "abc" and model "X1" give "abc:X1".
		String uniqueId = String.format("%s:%s", IDUtils.getMyDeviceID(), Build.MODEL);

		// These puts go into the shared defaults, not only into this event, so every later event
		// inherits them, and a second launch overwrites the earlier values.
		mDefaultProperties.put(MetricsProperties.Key.distinct_id, uniqueId);
		mDefaultProperties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, uniqueId);
		mDefaultProperties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, Build.MODEL);
		mDefaultProperties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, "UNKNOWN");
		mDefaultProperties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, NetworkUtils.getIPAddress());
		mDefaultProperties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, "UNKNOWN");
		// trackScreenRemoteConnected checks for the presence of this key to decide whether launch
		// data has already been recorded.
		mDefaultProperties.put(MetricsProperties.Key.SCREEN_LAUNCHED_WITH_BELSARIO, launchedWithBelsario);

		MetricsProperties properties = createMetricsProperties();

		metrics.log(MetricsEvent.SCREEN_LAUNCHED, properties);

		Logger.d(LOG_TAG, "trackScreenLaunched");
	}

	/**
	 * Logs SCREEN_REMOTE_CONNECTED with the launch defaults (remoteInfo, which can carry the
	 * sender's credentials, is not sent) and returns true only when logging is enabled, remoteInfo
	 * is non-null and the launch defaults are present; otherwise it returns false.
	 */
	public static boolean trackScreenRemoteConnected(JSONObject remoteInfo) {

		if (!shouldLog()) {
			Logger.w(LOG_TAG, "trackScreenRemoteConnected event ignored. Metrics adapter has not initialized");
			return false;
		}

		if (null == remoteInfo) {
			Logger.w(LOG_TAG, "trackScreenRemoteConnected event ignored. RemoteInfo is null");
			return false;
		}

		// Only the copied defaults are logged here; no field of remoteInfo is read, and the method
		// checks it only for null.
		if (mDefaultProperties.has(MetricsProperties.Key.SCREEN_LAUNCHED_WITH_BELSARIO)) {
			metrics.log(MetricsEvent.SCREEN_REMOTE_CONNECTED, createMetricsProperties());
			Logger.d(LOG_TAG, "trackScreenRemoteConnected");

			return true;
		} else {
			Logger.w(LOG_TAG, "trackScreenRemoteConnected event ignored. Default properties not yet set");
			return false;
		}
	}

	public static void trackScreenTVViewStart(
			String sessionId,
			String guid,
			String videoTitle,
			long videoDuration,
			boolean isLive) {

		// Unlike the launch and remote-connected events, the playback and ad events return
		// silently when logging is off.
		if (!shouldLog()) {
			return;
		}

		MetricsProperties workflowProperties = createMetricsProperties();
		// The default distinct_id (the device ID) is overridden on the copy with the playback
		// session ID, so viewing events are grouped per session while later events still start
		// from the device ID.
		workflowProperties.put(MetricsProperties.Key.distinct_id, sessionId);
		workflowProperties.put(MetricsProperties.Key.VIDEO_ID, guid);
		workflowProperties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle);
		workflowProperties.put(MetricsProperties.Key.VIDEO_DURATION_MS, videoDuration);
		workflowProperties.put(MetricsProperties.Key.IS_LIVE, isLive);

		metrics.log(MetricsEvent.SCREEN_TV_VIEW_START, workflowProperties);

		Logger.d(LOG_TAG, "trackScreenTVViewStart");
	}

	public static void trackScreenTVViewDuration(
			String sessionId, String guid,
			String title,
			boolean isLive,
			long videoPosition,
			long videoPositionMin,
			long videoDurationMs,
			long videoElapsedTimeMs,
			long videoElapsedTimeMin) {

		if (!shouldLog()) {
			return;
		}

		MetricsProperties workflowProperties = createMetricsProperties();
		workflowProperties.put(MetricsProperties.Key.distinct_id, sessionId);
		workflowProperties.put(MetricsProperties.Key.VIDEO_ID, guid);
		workflowProperties.put(MetricsProperties.Key.VIDEO_TITLE, title);
		workflowProperties.put(MetricsProperties.Key.IS_LIVE, isLive);

		// Millisecond and minute values arrive already computed from the caller and are not
		// converted or checked against each other here.
		workflowProperties.put(MetricsProperties.Key.VIDEO_POSITION_MS, videoPosition);
		workflowProperties.put(MetricsProperties.Key.VIDEO_POSITION_MIN, videoPositionMin);
		workflowProperties.put(MetricsProperties.Key.VIDEO_DURATION_MS, videoDurationMs);

		workflowProperties.put(MetricsProperties.Key.VIDEO_ELAPSED_TIME_MS, videoElapsedTimeMs);
		workflowProperties.put(MetricsProperties.Key.VIDEO_ELAPSED_TIME_MIN, videoElapsedTimeMin);

		metrics.log(MetricsEvent.SCREEN_TV_VIEW_DURATION, workflowProperties);

		Logger.d(LOG_TAG, "trackScreenTVViewDuration");
	}

	public static void trackScreenAdView(
			String sessionId, String contentGuid, String contentTitle, long videoPositionMs, long contentDurationMs, boolean isLive, String adGuid, long adDurationMs) {

		if (!shouldLog()) {
			return;
		}

		MetricsProperties workflowProperties = createMetricsProperties();
		workflowProperties.put(MetricsProperties.Key.distinct_id, sessionId);
		workflowProperties.put(MetricsProperties.Key.VIDEO_ID, contentGuid);
		workflowProperties.put(MetricsProperties.Key.VIDEO_TITLE, contentTitle);
		workflowProperties.put(MetricsProperties.Key.IS_LIVE, isLive);
		workflowProperties.put(MetricsProperties.Key.VIDEO_DURATION_MS, contentDurationMs);
		workflowProperties.put(MetricsProperties.Key.VIDEO_POSITION_MS, videoPositionMs);

		// The device type comes from ConfigManager at the time of the call and is added only to ad
		// events.
		workflowProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, ConfigManager.getInstance().getDeviceType());
		workflowProperties.put(MetricsProperties.Key.AD_ID, adGuid);
		workflowProperties.put(MetricsProperties.Key.AD_DURATION, adDurationMs);

		metrics.log(MetricsEvent.SCREEN_AD_VIEW, workflowProperties);

		Logger.d(LOG_TAG, "trackScreenAdView");
	}
}
