/*
 * Drives the full start-up through the singleton entry point on a television configuration and
 * follows the results to the services stub. It checks config status broadcasts, tracked events,
 * the Cast receiver's callbacks and lifecycle, and the sync message channel. Later tests use the
 * sync client, the playback metrics monitor and the VOD and live sanitizers directly. The entry
 * point and the stub outlive each test, so event checks count from a value read before acting, and
 * tearDown clears the player adapter. A receiver registered in setUp collects every config status
 * broadcast into configStatuses.
 */
package tv.belsario.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.belsario.atv.TestHelpers.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.cast.tv.CastLaunchRequest;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.SenderInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.atv.api.implementation.Belsario;
import tv.belsario.atv.api.messages.PlaybackStatus;
import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoStatus;
import tv.belsario.atv.metrics.MetricsAdapter;
import tv.belsario.atv.metrics.PlaybackMetricsMonitor;
import tv.belsario.atv.model.atv.callbacks.ATVMediaCommandCallbackImpl;
import tv.belsario.atv.model.atv.callbacks.ATVMediaLoadCommandCallback;
import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.atv.model.sync.extensions.session.sanitizer.LIVESanitizer;
import tv.belsario.atv.model.sync.extensions.session.sanitizer.VODSanitizer;
import tv.belsario.atv.model.sync.factory.SyncClientFactory;
import tv.belsario.config.api.URLMode;
import tv.belsario.screen.api.adapter.MediaSessionPlayerAdapter;
import tv.belsario.stubs.BelsarioServicesStub;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class StartTest {

    /**
     * Started once for the class. The services URL property is set only here, since no test in
     * this class changes it.
     */
    private static BelsarioServicesStub services;

    private Application app;
    /**
     * Filled on the main thread by the receiver registered in setUp. It starts empty for every
     * test because JUnit makes a new instance for each test.
     */
    private final List<Boolean> configStatuses = new ArrayList<>();

    @BeforeClass
    public static void startServices() throws Exception {
        services = new BelsarioServicesStub();
        System.setProperty(URLMode.SERVICES_URL_PROPERTY, services.getURL());
    }

    @AfterClass
    public static void stopServices() {
        services.stop();
    }

    @Before
    public void setUp() {
        // Drops the receiver context made by an earlier init, so each test sees only what its own
        // init creates.
        CastReceiverContext.reset();
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                configStatuses.add(intent.getBooleanExtra("tv.belsario.EXTRA.CONFIG_STATUS", false));
            }
        }, new IntentFilter("tv.belsario.CONFIG_STATUS_NOTIFICATION"));
    }

    @After
    public void tearDown() {
        // The entry point is a singleton, so an adapter set by one test would otherwise still be
        // there for the next.
        Belsario.getInstance().setPlayerAdapter(null);
    }

    /**
     * Counts recorded bodies that contain the event name in quotes anywhere, as a key or a value.
     * Checks therefore compare the count before and after an action rather than an absolute
     * number.
     */
    private int eventCount(String event) {
        int count = 0;
        for (String body : services.getEvents()) {
            if (body.contains("\"" + event + "\"")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void initOnTelevisionRunsConfigMetricsTheCastReceiverAndTheSyncChannel() throws Exception {
        // On a television configuration, init creates the Cast receiver context and installs the
        // ATV load and command callbacks at once, before any network or activity exists.
        Belsario.getInstance().init(app, "belsario-example", (activity, video, position) -> { });

        CastReceiverContext cast = CastReceiverContext.getInstance();
        assertNotNull(cast);
        assertTrue(cast.getMediaManager().getMediaLoadCommandCallback() instanceof ATVMediaLoadCommandCallback);
        assertTrue(cast.getMediaManager().getMediaCommandCallback() instanceof ATVMediaCommandCallbackImpl);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network lets the config fetch run. The fetch finishes off the main
        // thread, hence the wait, and it reports true exactly once.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the config status", () -> !configStatuses.isEmpty());
        assertEquals(List.of(true), configStatuses);

        // Set before the activity starts because the launch event builds its device id from it:
        // tv-1, a colon, then the model.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tv-1");
        int launches = eventCount("SCREEN_LAUNCHED");
        // Bringing an activity up to resumed starts the Cast receiver and sends SCREEN_LAUNCHED;
        // the last recorded body is taken to be that event.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        waitFor("SCREEN_LAUNCHED at the services", () -> eventCount("SCREEN_LAUNCHED") == launches + 1);
        assertTrue(cast.isStarted());
        List<String> events = services.getEvents();
        JSONObject launched = new JSONObject(events.get(events.size() - 1)).getJSONObject("properties");
        assertEquals("tv-1:" + Build.MODEL, launched.getString("SCREEN_DEVICE_ID"));
        assertEquals("tv-1:" + Build.MODEL, launched.getString("distinct_id"));
        assertEquals(Build.MODEL, launched.getString("SCREEN_FRIENDLY_NAME"));
        // The internal address is either UNKNOWN or four dotted numbers.
        assertTrue(launched.getString("SCREEN_INTERNAL_IP").matches("UNKNOWN|\\d+\\.\\d+\\.\\d+\\.\\d+"));

        int connections = eventCount("SCREEN_REMOTE_CONNECTED");
        // Connecting a sender logs trackScreenRemoteConnected before the call returns, while the
        // event itself reaches the stub later, hence the wait.
        cast.connectSender(new SenderInfo("sender-1", "phone", new CastLaunchRequest(null)));
        assertTrue(ShadowLog.getLogsForTag("VZBSDK::MetricsAdapter").stream()
                .anyMatch(log -> "trackScreenRemoteConnected".equals(log.msg)));
        waitFor("SCREEN_REMOTE_CONNECTED at the services", () -> eventCount("SCREEN_REMOTE_CONNECTED") == connections + 1);
        // A hello request on the sync channel's Cast namespace gets exactly one reply, of type
        // rsp.
        cast.receiveMessage(SyncChannelConfigFactory.GOOGLE_TV_CAST_NAMESPACE, "sender-1", "{\"name\":\"hello\",\"type\":\"req\"}");
        assertEquals(1, cast.getSentMessages().size());
        assertEquals("rsp", new JSONObject(cast.getSentMessages().get(0).message).getString("type"));

        // Pausing and stopping the activity stops the Cast receiver again.
        activity.pause().stop();
        assertFalse(cast.isStarted());
    }

    @Test
    public void initOnFireTvCreatesNoScreenController() {
        // With this manufacturer and model set, init makes no screen controller and so no Cast
        // receiver context.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTMM");

        Belsario.getInstance().init(app, "belsario-example", (activity, video, position) -> { });

        assertNull(CastReceiverContext.getInstance());
    }

    @Test
    public void sessionTracksViewStartFromThePlayerUntilStop() throws Exception {
        Belsario.getInstance().init(app, "belsario-example", (activity, video, position) -> { });
        // Metrics are enabled directly instead of waiting for a config fetch.
        MetricsAdapter.enable();
        MediaSession session = new MediaSession(app, "test");
        // The session reports playing at 5000 ms of a 600000 ms video, so the adapter has a
        // playing status to return.
        shadowOf(session.getController()).setPlaybackState(
                new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 5000, 1f).build());
        shadowOf(session.getController()).setMetadata(
                new MediaMetadata.Builder().putLong(MediaMetadata.METADATA_KEY_DURATION, 600000).build());
        // A one-element array lets the anonymous subclass count calls to getVideoStatus.
        int[] polls = {0};
        Belsario.getInstance().setPlayerAdapter(new MediaSessionPlayerAdapter(session) {
            @Override
            public VideoStatus getVideoStatus() {
                polls[0]++;
                return super.getVideoStatus();
            }
        });
        BaseSyncClient client = SyncClientFactory.create("android_tv");
        VideoInfo video = new VideoInfo("guid-1", "Title", "", "", "http://video", false);
        int starts = eventCount("SCREEN_TV_VIEW_START");

        // Starting the client records the video and polls the player on the main looper. After
        // 1000 ms of looper time there has been one poll and one view start event.
        client.start(video, 0);
        assertEquals(video, client.getVideoInfo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor("SCREEN_TV_VIEW_START at the services", () -> eventCount("SCREEN_TV_VIEW_START") == starts + 1);
        assertEquals(1, polls[0]);

        // After a stop by the user, five more seconds of looper time bring no further polls,
        // showing that the stop ended the polling.
        client.stop(video, BaseSyncClient.STOP_VIDEO_REASON_BY_USER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, polls[0]);
    }

    @Test
    public void adEventIsTrackedWithTheDeviceTypeAndAnUnknownAdForAnEmptyGuid() throws Exception {
        Belsario.getInstance().init(app, "belsario-example", (activity, video, position) -> { });
        MetricsAdapter.enable();
        int from = services.getEvents().size();

        // An empty ad GUID is sent as AD_ID UNKNOWN, and the event carries the android_tv device
        // type.
        new PlaybackMetricsMonitor(new VideoInfo("guid-1")).trackAdEvent("", 15000);

        waitFor("SCREEN_AD_VIEW at the services", () -> services.getEvents().size() == from + 1);
        JSONObject event = new JSONObject(services.getEvents().get(from));
        assertEquals("SCREEN_AD_VIEW", event.getString("event"));
        assertEquals("UNKNOWN", event.getJSONObject("properties").getString("AD_ID"));
        assertEquals("android_tv", event.getJSONObject("properties").getString("SCREEN_DEVICE_TYPE"));
    }

    /**
     * Sets the fields directly, so a test can build any state, including a -1 duration, for one
     * sanitizer call.
     */
    private static VideoStatus status(PlaybackStatus playbackStatus, int positionMs, int durationMs) {
        VideoStatus vs = new VideoStatus("guid-1");
        vs.mPlaybackStatus = playbackStatus;
        vs.mPositionMs = positionMs;
        vs.mDurationMs = durationMs;
        return vs;
    }

    @Test
    public void vodSanitizerFinishesNearTheEndAndZombiesAfter() {
        VODSanitizer sanitizer = new VODSanitizer();
        // 598500 of 600000 ms, 1500 ms from the end, is treated as finished, and the call returns
        // true.
        VideoStatus nearEnd = status(PlaybackStatus.PLAYING, 598500, 600000);
        assertTrue(sanitizer.sanitize(nearEnd, false, false));
        assertEquals(PlaybackStatus.FINISHED, nearEnd.mPlaybackStatus);

        // The next status, even at 1000 ms, becomes ZOMBIED because the sanitizer has already seen
        // FINISHED.
        VideoStatus later = status(PlaybackStatus.PLAYING, 1000, 600000);
        assertTrue(sanitizer.sanitize(later, false, false));
        assertEquals(PlaybackStatus.ZOMBIED, later.mPlaybackStatus);
    }

    @Test
    public void vodSanitizerReportsBufferingWhenThePositionStallsForThreeSeconds() throws Exception {
        VODSanitizer sanitizer = new VODSanitizer();
        // A real sleep of 3100 ms, not looper time, separates two samples at the same 10000 ms
        // position. That stall passes three seconds, so the second PLAYING becomes BUFFERING.
        sanitizer.sanitize(status(PlaybackStatus.PLAYING, 10000, 600000), false, false);
        Thread.sleep(3100);

        VideoStatus stalled = status(PlaybackStatus.PLAYING, 10000, 600000);
        sanitizer.sanitize(stalled, false, false);
        assertEquals(PlaybackStatus.BUFFERING, stalled.mPlaybackStatus);
    }

    @Test
    public void sanitizersDropATerminalStatusBeforeAnyOther() {
        // A fresh sanitizer returns false for a FINISHED or INTERRUPTED status that arrives before
        // any other.
        assertFalse(new VODSanitizer().sanitize(status(PlaybackStatus.FINISHED, 10, 100), false, false));
        assertFalse(new LIVESanitizer().sanitize(status(PlaybackStatus.INTERRUPTED, 10, 100), false, false));
    }

    @Test
    public void vodSanitizerFillsGapsFromTheLastKnown() {
        VODSanitizer sanitizer = new VODSanitizer();
        sanitizer.sanitize(status(PlaybackStatus.PLAYING, 10000, 600000), false, false);

        // A zero position and a -1 duration are replaced by the last known 10000 and 600000.
        VideoStatus gap = status(PlaybackStatus.PLAYING, 0, -1);
        sanitizer.sanitize(gap, false, false);
        assertEquals(10000, gap.mPositionMs);
        assertEquals(600000, gap.mDurationMs);
    }

    @Test
    public void liveSanitizerZeroesTimesAndLoadsUntilFirstPlay() {
        LIVESanitizer sanitizer = new LIVESanitizer();
        // Before the first PLAYING, a live BUFFERING becomes LOADING, and its position and
        // duration are set to 0.
        VideoStatus buffering = status(PlaybackStatus.BUFFERING, 5000, 9000);
        sanitizer.sanitize(buffering, false, false);
        assertEquals(PlaybackStatus.LOADING, buffering.mPlaybackStatus);
        assertEquals(0, buffering.mPositionMs);
        assertEquals(0, buffering.mDurationMs);

        // Once a PLAYING sample has been seen, a later BUFFERING stays BUFFERING.
        sanitizer.sanitize(status(PlaybackStatus.PLAYING, 6000, 9000), false, false);
        VideoStatus later = status(PlaybackStatus.BUFFERING, 7000, 9000);
        sanitizer.sanitize(later, false, false);
        assertEquals(PlaybackStatus.BUFFERING, later.mPlaybackStatus);
    }
}
