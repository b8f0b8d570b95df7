/*
 * Runs the SDK end to end inside one Robolectric test, acting as both the TV app and one Cast
 * sender. It points the SDK's service address at a local services stub and starts the SDK with an
 * app adapter. It then brings the network up, puts an activity in the foreground, says hello,
 * loads a video, and sends play, pause, seek and stop. The app adapter installs ExamplePlayer,
 * which prints each command before passing it to a MediaSession. Work done on background threads
 * reaches the main thread only when idle() drains the looper, so each stage ends with idle()
 * before its results are printed.
 */
package tv.belsario.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.tv.CastLaunchRequest;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.SenderInfo;
import com.google.android.gms.cast.tv.media.MediaCommandCallback;
import com.google.android.gms.cast.tv.media.MediaManager;
import com.google.android.gms.cast.tv.media.SeekRequestData;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import tv.belsario.atv.api.implementation.Belsario;
import tv.belsario.atv.api.messages.BelsarioStatusCodes;
import tv.belsario.config.api.URLMode;
import tv.belsario.screen.api.adapter.MediaSessionPlayerAdapter;
import tv.belsario.stubs.BelsarioServicesStub;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;

/**
 * A TV app using the SDK, run under Robolectric (the Android host here), with one sender played
 * through the Cast TV receiver stand-in and the services stand-in on loopback.
 * Run it with: mvn test -Dtest=ExampleTvApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ExampleTvApp {

    /**
     * Prints one progress line to standard output with a fixed prefix, so the whole run reads as
     * one transcript.
     */
    private static void step(String text) {
        System.out.println("[example] " + text);
    }

    /**
     * Gives background threads time to post back, and runs what they posted: 25 rounds of draining
     * the main looper with a 20 ms sleep between them, about 500 ms in all. Anything posted later
     * than that is not seen by the step that follows.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The app's player: it shows each command, then hands it to its MediaSession. */
    private static class ExamplePlayer extends MediaSessionPlayerAdapter {
        ExamplePlayer(MediaSession session) {
            super(session);
        }

        @Override
        public void play() {
            step("player: play");
            super.play();
        }

        @Override
        public void pause() {
            step("player: pause");
            super.pause();
        }

        @Override
        public void seek(long positionMs) {
            step("player: seek to " + positionMs + " ms");
            super.seek(positionMs);
        }

        @Override
        public void stop(BelsarioStatusCodes statusCode) {
            step("player: stop (" + statusCode + ")");
            super.stop(statusCode);
        }
    }

    @Test
    public void run() throws Exception {
        // The stub's address is read once here, and its getEvents() list is printed at the end of
        // the run.
        BelsarioServicesStub services = new BelsarioServicesStub();
        // Must be set before init: URLMode reads this property on every use, so the config fetch
        // and every metrics post go to the stub instead of the built-in address.
        System.setProperty(URLMode.SERVICES_URL_PROPERTY, services.getURL());
        Application app = RuntimeEnvironment.getApplication();
        // Registered ahead of init so it is already in place for anything broadcast while the SDK
        // starts; getBooleanExtra reports false when the extra is missing.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                step("config fetched: " + intent.getBooleanExtra("tv.belsario.EXTRA.CONFIG_STATUS", false));
            }
        }, new IntentFilter("tv.belsario.CONFIG_STATUS_NOTIFICATION"));

        // The app starts the SDK from Application.onCreate
        Belsario.getInstance().init(app, "belsario-example", (activity, video, positionMs) -> {
            // Runs each time the SDK starts a video in an activity: it prints the video's details,
            // then installs a fresh ExamplePlayer on a new MediaSession for that activity, so
            // every start replaces the previous player adapter.
            step("app adapter asked to start " + video.toShortInlineString() + " at " + positionMs + " ms in "
                    + activity.getClass().getSimpleName() + ", tracks " + video.getVideoTracks().size()
                    + ", custom metadata " + video.getCustomMetadata());
            Belsario.getInstance().setPlayerAdapter(new ExamplePlayer(new MediaSession(activity, "example")));
        });

        step("network up");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on the connectivity shadow reports a connected Wi-Fi network, but nothing
        // hears of the change until the broadcast below lets connectivity receivers read the new
        // state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        step("activity in the foreground");
        // setup() takes a plain Activity through create, start and resume, so lifecycle callbacks
        // registered on the application see a resumed activity.
        Robolectric.buildActivity(Activity.class).setup();
        CastReceiverContext cast = CastReceiverContext.getInstance();
        step("Cast receiver started: " + cast.isStarted());

        step("sender connects and says hello");
        // The sender must be connected before it talks: GoogleTVCastChannel sends only to the
        // connected senders, so without this the reply to hello would have no recipient.
        cast.connectSender(new SenderInfo("sender-1", "Android sender", new CastLaunchRequest(null)));
        String namespace = SyncChannelConfigFactory.GOOGLE_TV_CAST_NAMESPACE;
        // A raw JSON hello request from an Android sender, delivered on the namespace that
        // GoogleTVCastChannel listens on.
        cast.receiveMessage(namespace, "sender-1", "{\"name\":\"hello\",\"type\":\"req\",\"senderType\":\"android\"}");
        // Read right after receiveMessage with no idle in between, so only replies sent
        // synchronously are listed.
        for (CastReceiverContext.SentMessage message : cast.getSentMessages()) {
            step("sender got back: " + message);
        }

        step("sender loads a video");
        MediaMetadata metadata = new MediaMetadata();
        metadata.putString(MediaMetadata.KEY_TITLE, "Big Buck Bunny");
        metadata.addImage(new WebImage(Uri.parse("https://images.example/bunny.png")));
        MediaInfo mediaInfo = new MediaInfo.Builder("bunny")
                .setContentUrl("https://videos.example/bunny.m3u8")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setMediaTracks(List.of(new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT).setLanguage("en").build()))
                .setCustomData(new JSONObject().put("guid", "bunny-guid")
                        .put("customMetadata", new JSONObject().put("genre", "animation"))
                        .put("customStreamInfo", new JSONObject())
                        .put("drmInfo", new JSONObject().put("drmType", "none").put("drmLicenseURL", "")
                                .put("drmCustomData", "")))
                .build();
        MediaManager mediaManager = cast.getMediaManager();
        // The load starts at 10000 ms for sender-1; idle() then lets the SDK's posted work run
        // before the broadcast media statuses are counted.
        mediaManager.load("sender-1", new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setCurrentTime(10000).build());
        idle();
        step("media status broadcast: " + mediaManager.getBroadcastMediaStatuses().size());

        step("sender plays, pauses, seeks and stops");
        MediaCommandCallback commands = mediaManager.getMediaCommandCallback();
        // One request carrying 60000 ms is reused for all four commands below.
        SeekRequestData request = new SeekRequestData(60000, 0);
        commands.onPlay("sender-1", request);
        commands.onPause("sender-1", request);
        commands.onSeek("sender-1", request);
        commands.onStop("sender-1", request);
        // Idle before reading the stub's events, because BelsarioMetrics posts them from its own
        // executor thread.
        idle();

        for (String event : services.getEvents()) {
            step("metrics service received: " + event);
        }
        // Stops the stub after its events are read; the services URL property stays set for the
        // rest of the process.
        services.stop();
    }
}
