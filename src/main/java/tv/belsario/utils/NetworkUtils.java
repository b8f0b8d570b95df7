/*
 * Network checks: whether the device is on Wi-Fi or Ethernet, using the context kept by
 * UtilsManager, and the device's IPv4 address, read from the network interfaces.
 */
package tv.belsario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    private static final String LOG_TAG = "VZBSDK::NetworkUtils";

    /**
     * True when the active network is connected over Wi-Fi or Ethernet.
     */
    public static boolean isConnectedToWiFiOrLAN() {
        Context context = UtilsManager.getContext();
        // Before UtilsManager.init has run there is no context, and the answer is false rather
        // than an exception.
        if (null == context) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give false.
        NetworkInfo info = (null != cm) ? cm.getActiveNetworkInfo() : null;
        return null != info && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * The device's first IPv4 address that is not a loopback one, or "UNKNOWN".
     */
    public static String getIPAddress() {
        try {
            // Interfaces and their addresses are tried in the order the system lists them, and the
            // first match wins; a device with only IPv6 addresses gives "UNKNOWN".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged as a warning and ends in "UNKNOWN".
            Logger.w(LOG_TAG, "Could not read the IP address: " + e);
        }
        return "UNKNOWN";
    }
}
