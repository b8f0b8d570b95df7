/*
 * Keeps the context, app id and URL mode set by initWithoutFetch, and fetches the app's SDK mode
 * from the config service on request. fetchConfigInfo builds the URL on the calling thread and
 * does the HTTP GET on one background thread. It then posts exactly one callback, success or
 * failure, to the main thread. initWithoutFetch should come first, because the URL is built from
 * the stored app id and mode.
 */
package tv.belsario.config.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Keeps the app id and URL mode, and fetches the app's config from the config service.
 */
public class ConfigManager {

    private static final String LOG_TAG = "VZBSDK::ConfigManager";

    private static final ConfigManager sInstance = new ConfigManager();

    /**
     * A single worker thread, so overlapping fetches queue up and run one at a time in call order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private String mAppId;
    /**
     * Starts as PRODUCTION, so the services address resolves even before initWithoutFetch is
     * called.
     */
    private URLMode mURLMode = URLMode.PRODUCTION;

    public static ConfigManager getInstance() {
        return sInstance;
    }

    public void initWithoutFetch(Context context, String appId, boolean isDebug, boolean isVerbose, URLMode urlMode) {
        mContext = context;
        mAppId = appId;
        mURLMode = urlMode;
    }

    public URLMode getURLMode() {
        return mURLMode;
    }

    public String getDeviceType() {
        return IDUtils.getMyDeviceType();
    }

    /**
     * GETs the app's config off the main thread and calls back on the main thread.
     */
    public void fetchConfigInfo(final ICommandCallback<SDKMode> callback) {
        // Built before the task is queued, so a later change of mode or app id does not affect a
        // fetch already requested; Uri.encode escapes the app id as one path segment, so a space
        // becomes %20.
        final String url = mURLMode.getServicesURL() + "/config/" + Uri.encode(mAppId);
        mExecutor.execute(() -> {
            SDKMode sdkMode = null;
            BelsarioError error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // Any status other than 200 counts as a failure, and the body is then not
                    // read.
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        error = BelsarioError.newError("CONFIG_FETCH_FAILED", "Config service answered " + code);
                    } else {
                        JSONObject config = new JSONObject(read(connection.getInputStream()));
                        // The body must be a JSON object whose sdkMode string exactly names an
                        // SDKMode constant, such as ENABLED; a missing key, any other spelling or
                        // a non-JSON body throws and is caught below.
                        sdkMode = SDKMode.valueOf(config.getString("sdkMode"));
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Catches everything from connect to parse, so the worker thread survives a bad
                // answer and the caller still gets a failure callback.
                error = BelsarioError.newError("CONFIG_FETCH_FAILED", e.toString());
            }
            Logger.d(LOG_TAG, "Fetched config from " + url + " mode=" + sdkMode + " error=" + error);
            // Copied into final locals because the lambda posted to the main thread can only
            // capture effectively final values.
            final SDKMode result = sdkMode;
            final BelsarioError failure = error;
            mMainHandler.post(() -> {
                if (null != failure) {
                    callback.onFailure(failure);
                } else {
                    callback.onSuccess(result);
                }
            });
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        // try-with-resources closes the response stream whether or not reading succeeds.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads at most 4096 bytes at a time until the end of the stream; the bytes are
            // decoded as UTF-8 only once all are collected, so a multi-byte character split across
            // reads stays whole.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
