/*
 * Exercises the network, config and metrics handlers and the screen controller factory one at a
 * time, linked only by the broadcasts they send each other. Each test either registers a receiver
 * through listen or sends a broadcast itself. It then runs the main looper or polls, so the
 * handler under test has reacted before the test checks what it broadcast or recorded. One
 * services stub, shared by the whole class, answers config fetches and records every tracked event
 * body, so event checks read from a count taken before the test acts. setUp resets the services
 * URL property and the Cast receiver context before every test, because some tests change them.
 */
package tv.belsario.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.belsario.atv.TestHelpers.waitFor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.cast.tv.CastReceiverContext;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.atv.config.ConfigHandler;
import tv.belsario.atv.controller.screen.factory.ScreenControllerFactory;
import tv.belsario.atv.environment.NetworkHandler;
import tv.belsario.atv.metrics.MetricsAdapter;
import tv.belsario.atv.metrics.MetricsHandler;
import tv.belsario.atv.model.atv.ATVController;
import tv.belsario.config.api.URLMode;
import tv.belsario.stubs.BelsarioServicesStub;
import tv.belsario.utils.UtilsManager;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Started once for the class and stopped after it. Its event list keeps growing across tests,
     * which is why event checks start from a saved index.
     */
    private static BelsarioServicesStub services;

    private Application app;

    @BeforeClass
    public static void startServices() throws Exception {
        services = new BelsarioServicesStub();
    }

    @AfterClass
    public static void stopServices() {
        services.stop();
    }

    @Before
    public void setUp() {
        // Set again for each test because
        // configHandlerBroadcastsTrueAfterAFetchAndFalseWhenNoServerAnswers points the property at
        // a stopped stub.
        System.setProperty(URLMode.SERVICES_URL_PROPERTY, services.getURL());
        // Clears any receiver context left by an earlier test, so the phone test can expect
        // getInstance to return null.
        CastReceiverContext.reset();
        app = RuntimeEnvironment.getApplication();
        AppStateMonitor.getInstance().start(app);
    }

    /**
     * Collects the boolean extra of every broadcast with this action, taking false when the extra
     * is absent; receivers add to the list on the main thread.
     */
    private List<Boolean> listen(String action, String extra) {
        List<Boolean> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getBooleanExtra(extra, false));
            }
        }, new IntentFilter(action));
        return received;
    }

    private void connectivity(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type means no active network at all; any other type is reported as a connected
        // network of that type.
        shadowOf(cm).setActiveNetworkInfo(null == type ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper delivers the connectivity broadcast, and any broadcast the
        // handler sends in reply, before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkHandlerBroadcastsOnlyWhenWifiOrLanFlips() {
        List<Boolean> statuses = listen("tv.belsario.NETWORK_STATUS_NOTIFICATION", "tv.belsario.EXTRA.NETWORK_STATUS");
        new NetworkHandler(app);

        // Mobile data alone produces no broadcast.
        connectivity(ConnectivityManager.TYPE_MOBILE);
        assertEquals(List.of(), statuses);
        // The first Wi-Fi change flips the status to true and broadcasts once. The repeated Wi-Fi
        // change and then the Ethernet change keep it true, so nothing more is sent.
        connectivity(ConnectivityManager.TYPE_WIFI);
        connectivity(ConnectivityManager.TYPE_WIFI);
        connectivity(ConnectivityManager.TYPE_ETHERNET);
        assertEquals(List.of(true), statuses);
        // Losing the network flips the status to false, giving exactly true then false.
        connectivity(null);
        assertEquals(List.of(true, false), statuses);
    }

    /**
     * Fakes the network handler's broadcast instead of driving connectivity. It then polls until
     * the config handler has answered expected times in total, since the fetch finishes off the
     * main thread.
     */
    private void networkConnected(List<Boolean> statuses, int expected) throws Exception {
        Intent network = new Intent("tv.belsario.NETWORK_STATUS_NOTIFICATION");
        network.putExtra("tv.belsario.EXTRA.NETWORK_STATUS", true);
        app.sendBroadcast(network);
        waitFor("the config status", () -> statuses.size() == expected);
    }

    @Test
    public void configHandlerBroadcastsTrueAfterAFetchAndFalseWhenNoServerAnswers() throws Exception {
        List<Boolean> statuses = listen("tv.belsario.CONFIG_STATUS_NOTIFICATION", "tv.belsario.EXTRA.CONFIG_STATUS");
        new ConfigHandler(app, "belsario-example");
        networkConnected(statuses, 1);

        // This stub is started and then stopped at once, leaving a URL that nothing answers on, so
        // the second fetch fails and reports false.
        BelsarioServicesStub gone = new BelsarioServicesStub();
        System.setProperty(URLMode.SERVICES_URL_PROPERTY, gone.getURL());
        gone.stop();
        networkConnected(statuses, 2);
        assertEquals(List.of(true, false), statuses);
    }

    @Test
    public void configHandlerBroadcastsFalseForAnUnknownApp() throws Exception {
        List<Boolean> statuses = listen("tv.belsario.CONFIG_STATUS_NOTIFICATION", "tv.belsario.EXTRA.CONFIG_STATUS");
        // An app id the stub does not know makes the fetch report false rather than true.
        new ConfigHandler(app, "no-such-app");
        networkConnected(statuses, 1);
        assertEquals(List.of(false), statuses);
    }

    /**
     * Sends the config status that the metrics handler listens for, then runs the looper so the
     * handler has acted before the next call.
     */
    private void configStatus(boolean fetched) {
        Intent intent = new Intent("tv.belsario.CONFIG_STATUS_NOTIFICATION");
        intent.putExtra("tv.belsario.EXTRA.CONFIG_STATUS", fetched);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void metricsHandlerEnablesAndDisablesMetricsOnConfigStatus() {
        new MetricsHandler(app);
        configStatus(true);
        MetricsAdapter.trackScreenLaunched(false, null);
        // trackScreenRemoteConnected returns whether metrics were enabled at the time: true after
        // a true config status, false after a false one.
        assertTrue(MetricsAdapter.trackScreenRemoteConnected(new JSONObject()));

        configStatus(false);
        assertFalse(MetricsAdapter.trackScreenRemoteConnected(new JSONObject()));
    }

    /**
     * Parses every recorded event body from index from to the end; each body holds an event name
     * and a properties object.
     */
    private List<JSONObject> events(int from) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String body : services.getEvents().subList(from, services.getEvents().size())) {
            events.add(new JSONObject(body));
        }
        return events;
    }

    @Test
    public void trackedEventsReachTheServicesWithDefaultsAndTheirOwnKeys() throws Exception {
        new MetricsHandler(app);
        configStatus(true);
        // Saved before tracking so that events left in the shared stub by earlier tests are
        // skipped.
        int from = services.getEvents().size();

        MetricsAdapter.trackScreenTVViewStart("session-1", "guid-1", "Title", 600000, false);
        MetricsAdapter.trackScreenLaunched(true, null);
        // Events leave asynchronously, so the test polls until both bodies arrive; they are then
        // expected in the order they were tracked.
        waitFor("two events at the services", () -> services.getEvents().size() == from + 2);

        List<JSONObject> events = events(from);
        JSONObject viewStart = events.get(0).getJSONObject("properties");
        assertEquals("SCREEN_TV_VIEW_START", events.get(0).getString("event"));
        // The view start uses the session id as distinct_id. The launch event, which has no
        // session, carries some other id and no VIDEO_ID.
        assertEquals("session-1", viewStart.getString("distinct_id"));
        assertEquals("guid-1", viewStart.getString("VIDEO_ID"));
        assertEquals(600000, viewStart.getLong("VIDEO_DURATION_MS"));
        assertTrue(viewStart.has("SCREEN_SDK_VERSION"));

        JSONObject launched = events.get(1).getJSONObject("properties");
        assertEquals("SCREEN_LAUNCHED", events.get(1).getString("event"));
        assertTrue(launched.getBoolean("SCREEN_LAUNCHED_WITH_BELSARIO"));
        assertTrue(launched.has("SCREEN_SDK_VERSION"));
        assertFalse(launched.has("VIDEO_ID"));
        assertFalse("session-1".equals(launched.getString("distinct_id")));
    }

    @Test
    @Config(qualifiers = "television")
    public void screenControllerFactoryMakesAnAtvControllerOnAndroidTv() {
        UtilsManager.init(app);
        assertTrue(ScreenControllerFactory.create(app, "belsario-example") instanceof ATVController);
    }

    @Test
    @Config(qualifiers = "television")
    public void screenControllerFactoryMakesNoneOnFireTv() {
        // With this manufacturer and model, the factory returns null even on a television
        // configuration.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTMM");
        // UtilsManager.init runs only after the Build values are set.
        UtilsManager.init(app);
        assertNull(ScreenControllerFactory.create(app, "belsario-example"));
    }

    @Test
    public void screenControllerFactoryMakesNoneOnAPhone() {
        // Without the television qualifier, no controller is made and no Cast receiver context is
        // created.
        UtilsManager.init(app);
        assertNull(ScreenControllerFactory.create(app, "belsario-example"));
        assertNull(CastReceiverContext.getInstance());
    }
}
