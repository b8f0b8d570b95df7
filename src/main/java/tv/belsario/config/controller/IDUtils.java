/*
 * Reports the device type and id from build values, the context held by UtilsManager and secure
 * settings. Without a context, the type falls back to "android" unless the build check matches,
 * and the id falls back to an empty string.
 */
package tv.belsario.config.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import tv.belsario.utils.UtilsManager;

/**
 * The device's type and id.
 */
public class IDUtils {

    /**
     * "firetv" on an Amazon Fire TV, "android_tv" on another television, else "android".
     */
    public static String getMyDeviceType() {
        // The build check comes first and needs no context, so it matches even before UtilsManager
        // holds one.
        if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER) && null != Build.MODEL && Build.MODEL.startsWith("AFT")) {
            return "firetv";
        }
        Context context = UtilsManager.getContext();
        // Masks uiMode down to its type bits, because uiMode also carries night-mode bits that
        // would break a plain equality test.
        if (null != context && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "android_tv";
        }
        return "android";
    }

    public static String getMyDeviceID() {
        Context context = UtilsManager.getContext();
        return (null != context) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : "";
    }
}
