/*
 * Chooses the screen controller for the running device from the device type reported by IDUtils:
 * "android_tv" gets an ATVController bound to the given application and app ID, while "firetv" and
 * every other value get null, and the outcome is logged either way.
 */
package tv.belsario.atv.controller.screen.factory;

import android.app.Application;
import android.util.Log;

import tv.belsario.atv.controller.screen.base.BaseScreenController;
import tv.belsario.atv.model.atv.ATVController;
import tv.belsario.config.controller.IDUtils;

public class ScreenControllerFactory {

	// ------------------------------------------------------------------------
	// Local variables
	// ------------------------------------------------------------------------

	public static final String LOG_TAG = "VZBSDK::ScreenControllerFactory";

	// ------------------------------------------------------------------------
	// Public APIs
	// ------------------------------------------------------------------------

	public static BaseScreenController create(Application application,
			String appID) {
		BaseScreenController screenController = null;
		// The type must be non-null because equals is called on it; matching is exact and
		// case-sensitive, so a value such as "Android_TV" also ends with null.
		String myDeviceType = IDUtils.getMyDeviceType();
		if (myDeviceType.equals("firetv")) {
			// No screen controller is created for Fire TV

		} else if (myDeviceType.equals("android_tv")) {
			screenController = new ATVController(application, appID);
		}
		Log.v(LOG_TAG,
				"created screen controller "
						+ (null != screenController ? screenController.getClass().getSimpleName() : "null"));

		// Callers receive null on Fire TV and on any unrecognised device type and have to handle
		// that case themselves.
		return screenController;
	}

}
