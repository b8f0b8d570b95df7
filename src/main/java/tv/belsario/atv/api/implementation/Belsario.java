/*
 * Holds the SDK's one shared state. init stores the app adapter, starts app state monitoring and
 * builds the metrics, config, network and screen handlers. The app adapter installs the player
 * adapter later through setPlayerAdapter, and the sync layer reads it back with getPlayerAdapter.
 * Nothing here enforces that order, so getAppAdapter returns null before init and getPlayerAdapter
 * returns null until a player is set.
 */
package tv.belsario.atv.api.implementation;

import android.app.Application;

import tv.belsario.atv.api.contract.adapter.IAppAdapter;
import tv.belsario.atv.api.contract.adapter.IPlayerAdapter;
import tv.belsario.atv.config.ConfigHandler;
import tv.belsario.atv.controller.screen.base.BaseScreenController;
import tv.belsario.atv.controller.screen.factory.ScreenControllerFactory;
import tv.belsario.atv.environment.NetworkHandler;
import tv.belsario.atv.metrics.MetricsHandler;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * The SDK's entry: the app calls init from Application.onCreate, before any activity.
 */
public class Belsario {

    private static final String LOG_TAG = "VZBSDK::Belsario";

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final Belsario sInstance = new Belsario();

    private IAppAdapter mAppAdapter;
    private IPlayerAdapter mPlayerAdapter;

    private MetricsHandler mMetricsHandler;
    private ConfigHandler mConfigHandler;
    private NetworkHandler mNetworkHandler;
    private BaseScreenController mScreenController;

    public static Belsario getInstance() {
        return sInstance;
    }

    /**
     * Calling init again replaces the app adapter and every handler, but keeps the player adapter
     * already set.
     */
    public void init(Application application, String appId, IAppAdapter appAdapter) {
        Logger.i(LOG_TAG, "init " + appId);
        mAppAdapter = appAdapter;
        AppStateMonitor.getInstance().start(application);
        mMetricsHandler = new MetricsHandler(application);
        mConfigHandler = new ConfigHandler(application, appId);
        mNetworkHandler = new NetworkHandler(application);
        mScreenController = ScreenControllerFactory.create(application, appId);
    }

    public IAppAdapter getAppAdapter() {
        return mAppAdapter;
    }

    public void setPlayerAdapter(IPlayerAdapter playerAdapter) {
        mPlayerAdapter = playerAdapter;
    }

    public IPlayerAdapter getPlayerAdapter() {
        return mPlayerAdapter;
    }
}
