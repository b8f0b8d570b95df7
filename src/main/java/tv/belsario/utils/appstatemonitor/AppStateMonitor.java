/*
 * Singleton that counts started activities to tell listeners when the app as a whole enters the
 * foreground or the background, and that remembers the last resumed activity. start must be called
 * with the Application before any events can arrive. It also drops every listener added earlier,
 * so addListener comes after it.
 */
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.utils.Logger;

/**
 * Follows the application's activities: the app is in the foreground from the first started
 * activity to the last stopped one, and the visible activity is the one resumed last.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "VZBSDK::AppStateMonitor";

    private static final AppStateMonitor sInstance = new AppStateMonitor();

    /**
     * Copy-on-write: each notification loop walks a snapshot, so a listener may add another during
     * a callback without disturbing the loop.
     */
    private final List<AppStateListener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedActivities;
    /**
     * Weak, so the monitor never keeps an activity alive; getVisibleActivity returns null once it
     * is collected.
     */
    private WeakReference<Activity> mVisibleActivity = new WeakReference<>(null);

    public static AppStateMonitor getInstance() {
        return sInstance;
    }

    /**
     * Follows this application's activities from now on, with no listeners yet.
     */
    public void start(Application application) {
        // Clearing here discards listeners added before this call.
        mListeners.clear();
        mStartedActivities = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(AppStateListener listener) {
        // A listener equal to one already added is ignored, so each is notified once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isAppInForeground() {
        return mStartedActivities > 0;
    }

    public Activity getVisibleActivity() {
        return mVisibleActivity.get();
    }

    // ---------------------------------------
    // ActivityLifecycleCallbacks methods
    // ---------------------------------------

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        // Only the step from 0 to 1 notifies; for example a second activity starting while one is
        // already started takes the count to 2 silently.
        if (mStartedActivities == 1) {
            Logger.v(LOG_TAG, "App in foreground");
            for (AppStateListener listener : mListeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mVisibleActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 check keeps the count from going negative when a stop arrives for an activity
        // started before start registered the callbacks; listeners hear onBackground only on the
        // step down to 0.
        if (mStartedActivities > 0 && --mStartedActivities == 0) {
            Logger.v(LOG_TAG, "App in background");
            for (AppStateListener listener : mListeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
