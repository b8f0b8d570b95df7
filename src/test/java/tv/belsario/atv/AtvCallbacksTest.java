/*
 * Robolectric tests of the Android TV receiver path. They check that a Cast load request becomes a
 * VideoInfo handed to the app adapter, that media commands from the Cast media manager reach the
 * player adapter, and that a MediaSession player adapter maps transport controls and playback
 * state. Each Cast test calls start, which initialises Belsario with the given app adapter and
 * builds a resumed activity, then drives the MediaManager and checks the recorded calls. Results
 * are read through result, which drains the main looper first. Other tests check the converters
 * and a parcel round trip of VideoInfo.
 */
package tv.belsario.atv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaCommandCallback;
import com.google.android.gms.cast.tv.media.MediaManager;
import com.google.android.gms.cast.tv.media.SeekRequestData;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTransportControls;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.atv.api.contract.adapter.IAppAdapter;
import tv.belsario.atv.api.implementation.Belsario;
import tv.belsario.atv.api.messages.BelsarioStatusCodes;
import tv.belsario.atv.api.messages.PlaybackStatus;
import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoStatus;
import tv.belsario.atv.api.messages.VideoTrackInfo;
import tv.belsario.atv.metrics.MetricsAdapter;
import tv.belsario.atv.model.atv.GCTVConverter;
import tv.belsario.atv.model.atv.callbacks.ATVMediaLoadCommandCallbackImpl;
import tv.belsario.atv.model.atv.callbacks.MediaLoadRequestConverter;
import tv.belsario.atv.model.sync.factory.SyncClientFactory;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.adapter.MediaSessionPlayerAdapter;

/**
 * The television qualifier makes Robolectric run with TV device configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class AtvCallbacksTest {

    private Application app;
    private Activity visibleActivity;
    /**
     * Each entry holds the activity, video and position that one start call received, in that
     * order.
     */
    private final List<Object[]> starts = new ArrayList<>();
    /**
     * Names of player adapter calls in the order they arrived, with arguments appended as text.
     */
    private final List<String> playerCalls = new ArrayList<>();
    /**
     * Records each start call instead of opening a player, so tests can inspect what a load
     * produced.
     */
    private final IAppAdapter appAdapter = (activity, video, position) -> starts.add(new Object[] {activity, video, position});

    @Before
    public void setUp() {
        CastReceiverContext.reset();
        MetricsAdapter.disable();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears the player adapter that mediaCommandsReachThePlayerAdapter installs, so it
        // doesn't carry over to the next test through the shared instance.
        Belsario.getInstance().setPlayerAdapter(null);
    }

    private MediaManager start(IAppAdapter adapter) {
        Belsario.getInstance().init(app, "belsario-example", adapter);
        // setup() takes the activity through create, start and resume; the load test expects this
        // activity as the adapter's first argument.
        visibleActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return CastReceiverContext.getInstance().getMediaManager();
    }

    private static MediaLoadRequestData loadRequest() throws Exception {
        // Fully qualified because android.media.MediaMetadata is imported for the MediaSession
        // tests.
        com.google.android.gms.cast.MediaMetadata metadata = new com.google.android.gms.cast.MediaMetadata();
        metadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, "Title");
        metadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, "Subtitle");
        metadata.addImage(new WebImage(Uri.parse("http://images/1.png")));
        // Custom data carries the guid, custom metadata, stream info and DRM fields; the load test
        // checks the guid, genre and DRM type read from here.
        JSONObject customData = new JSONObject()
                .put("guid", "guid-1")
                .put("customMetadata", new JSONObject().put("genre", "drama"))
                .put("customStreamInfo", new JSONObject().put("cdn", "a"))
                .put("drmInfo", new JSONObject().put("drmType", "widevine").put("drmLicenseURL", "http://license")
                        .put("drmCustomData", "token"));
        // Two text tracks, one with a language and one without, so the test can see a missing
        // language come through as null.
        MediaInfo mediaInfo = new MediaInfo.Builder("content-id")
                .setContentUrl("http://video/1.m3u8")
                .setContentType("application/x-mpegURL")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setMediaTracks(List.of(
                        new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT).setLanguage("en").setName("English").build(),
                        new MediaTrack.Builder(2, MediaTrack.TYPE_TEXT).setName("Unknown").build()))
                .setCustomData(customData)
                .build();
        // Start position 42000 ms, expected as the adapter's third argument.
        return new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setCurrentTime(42000).build();
    }

    private static <T> T result(Task<T> task) {
        // Draining the main looper first lets any work queued there finish, so the task has a
        // result before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A failed task fails the test here, before getResult is called.
        assertTrue(task.isSuccessful());
        return task.getResult();
    }

    @Test
    public void loadStartsTheAppAdapterAndBroadcastsTheMediaStatus() throws Exception {
        MediaManager mediaManager = start(appAdapter);
        MediaLoadRequestData request = loadRequest();

        // The load task hands back the very request it was given.
        assertSame(request, result(mediaManager.load("sender-1", request)));

        assertEquals(1, starts.size());
        assertSame(visibleActivity, starts.get(0)[0]);
        VideoInfo video = (VideoInfo) starts.get(0)[1];
        // 42000L is boxed as a Long to match the stored argument; an int 42000 would box to
        // Integer and not be equal.
        assertEquals(42000L, starts.get(0)[2]);
        assertEquals("guid-1", video.getGUID());
        assertEquals("Title", video.getTitle());
        assertEquals("http://images/1.png", video.getImageURL());
        // The content URL is used as the video URL here; converterRules shows the content ID used
        // when none is set.
        assertEquals("http://video/1.m3u8", video.getVideoURL());
        assertEquals("widevine", video.getDrmType());
        assertEquals("drama", video.getCustomMetadata().getString("genre"));
        assertEquals(2, video.getVideoTracks().size());
        assertEquals("en", video.getVideoTracks().get(0).getLanguage());
        // Track 2 was built without a language, so its language stays null rather than "".
        assertNull(video.getVideoTracks().get(1).getLanguage());

        // Exactly one media status is broadcast for one successful load.
        assertEquals(1, mediaManager.getBroadcastMediaStatuses().size());
        assertEquals("content-id", mediaManager.getCurrentMediaStatus().getMediaInfo().getContentId());
    }

    @Test
    public void loadWithoutAnAppAdapterFails() throws Exception {
        MediaManager mediaManager = start(null);
        Task<MediaLoadRequestData> load = mediaManager.load("sender-1", loadRequest());

        shadowOf(Looper.getMainLooper()).idle();
        // Without an app adapter the load task fails and nothing is broadcast.
        assertFalse(load.isSuccessful());
        assertTrue(mediaManager.getBroadcastMediaStatuses().isEmpty());
    }

    @Test
    public void loadWithoutMediaInfoStartsNoVideo() throws Exception {
        start(appAdapter);
        MediaLoadRequestData request = new MediaLoadRequestData.Builder().build();

        // Calls the load callback directly, bypassing the media manager; a request with no media
        // info still starts the adapter once, with a null video.
        result(new ATVMediaLoadCommandCallbackImpl(SyncClientFactory.create("android_tv")).onLoad("sender-1", request));
        assertEquals(1, starts.size());
        assertNull(starts.get(0)[1]);
    }

    @Test
    public void mediaCommandsReachThePlayerAdapter() throws Exception {
        MediaManager mediaManager = start(appAdapter);
        result(mediaManager.load("sender-1", loadRequest()));
        // Records each call by name so the order of delivery can be checked at the end.
        BelsarioPlayerAdapter player = new BelsarioPlayerAdapter() {
            @Override
            public void play() {
                playerCalls.add("play");
            }

            @Override
            public void pause() {
                playerCalls.add("pause");
            }

            @Override
            public void seek(long positionMs) {
                playerCalls.add("seek " + positionMs);
            }

            @Override
            public void stop(BelsarioStatusCodes statusCode) {
                playerCalls.add("stop " + statusCode);
            }

            @Override
            public VideoStatus getVideoStatus() {
                return new VideoStatus();
            }

            @Override
            public void onSelectActiveTrackInfo(VideoTrackInfo trackInfo) {
                playerCalls.add("select " + (null == trackInfo ? "none" : trackInfo.getLanguage()));
            }
        };
        Belsario.getInstance().setPlayerAdapter(player);
        MediaCommandCallback commands = mediaManager.getMediaCommandCallback();
        // The same request data serves every command; only the seek call records its 30000 ms
        // position.
        SeekRequestData requestData = new SeekRequestData(30000, 0);

        result(commands.onPlay("sender-1", requestData));
        result(commands.onPause("sender-1", requestData));
        result(commands.onSeek("sender-1", requestData));
        // Each command is drained in turn, which fixes the order the adapter sees them.
        result(commands.onStop("sender-1", requestData));
        MediaTrack french = new MediaTrack.Builder(3, MediaTrack.TYPE_TEXT).setLanguage("fr").build();
        // Selecting text track 3 passes the converted track to the adapter and marks it active
        // both on the adapter and in the media status.
        result(commands.onSelectTracksByType("sender-1", MediaTrack.TYPE_TEXT, List.of(french)));

        // A stop from a sender reaches the adapter with the status code whose text is
        // stop_by_user.
        assertEquals(List.of("play", "pause", "seek 30000", "stop stop_by_user", "select fr"), playerCalls);
        assertEquals(3, player.getActiveTrackInfo().getId());
        assertArrayEquals(new long[] {3}, mediaManager.getCurrentMediaStatus().getActiveTrackIds());

        // An empty list for the text type turns captions off: the adapter gets null and its active
        // track is cleared.
        result(commands.onSelectTracksByType("sender-1", MediaTrack.TYPE_TEXT, List.of()));
        assertNull(player.getActiveTrackInfo());
        assertEquals("select none", playerCalls.get(playerCalls.size() - 1));
    }

    @Test
    public void mediaSessionPlayerAdapterSendsTransportControls() {
        MediaSession session = new MediaSession(app, "test");
        MediaSessionPlayerAdapter player = new MediaSessionPlayerAdapter(session);
        // The shadow records the last transport action, so each adapter call can be checked right
        // after it.
        ShadowTransportControls controls = Shadow.extract(session.getController().getTransportControls());

        player.play();
        assertEquals(PlaybackState.ACTION_PLAY, controls.getLastPerformedAction());
        player.pause();
        assertEquals(PlaybackState.ACTION_PAUSE, controls.getLastPerformedAction());
        player.seek(5000);
        assertEquals(5000, controls.getSeekToPositionMs());
        player.stop(BelsarioStatusCodes.SWITCHING_VIDEO);
        // A stop with SWITCHING_VIDEO still sends the plain stop action.
        assertEquals(PlaybackState.ACTION_STOP, controls.getLastPerformedAction());
    }

    private static VideoStatus statusAfter(MediaSessionPlayerAdapter player, MediaSession session, int state) {
        // Each state is set at position 7000 with speed 1 and read back with no time passing, so
        // the position stays 7000.
        shadowOf(session.getController()).setPlaybackState(new PlaybackState.Builder().setState(state, 7000, 1f).build());
        return player.getVideoStatus();
    }

    @Test
    public void mediaSessionPlayerAdapterMapsPlaybackStateAndDuration() {
        MediaSession session = new MediaSession(app, "test");
        MediaSessionPlayerAdapter player = new MediaSessionPlayerAdapter(session);

        VideoStatus beforePlay = statusAfter(player, session, PlaybackState.STATE_PAUSED);
        // A pause seen before any playing state is reported as LOADING, not as a user pause.
        assertEquals(PlaybackStatus.LOADING, beforePlay.mPlaybackStatus);
        assertEquals(7000, beforePlay.mPositionMs);
        // Without metadata carrying a duration, the duration is -1.
        assertEquals(-1, beforePlay.mDurationMs);

        assertEquals(PlaybackStatus.PLAYING, statusAfter(player, session, PlaybackState.STATE_PLAYING).mPlaybackStatus);
        shadowOf(session.getController()).setMetadata(
                new MediaMetadata.Builder().putLong(MediaMetadata.METADATA_KEY_DURATION, 600000).build());
        // After a playing state, the same paused state maps to PAUSED_BY_USER, and the duration
        // comes from the metadata: 600000 ms.
        VideoStatus paused = statusAfter(player, session, PlaybackState.STATE_PAUSED);
        assertEquals(PlaybackStatus.PAUSED_BY_USER, paused.mPlaybackStatus);
        assertEquals(600000, paused.mDurationMs);
        assertEquals(PlaybackStatus.INTERRUPTED, statusAfter(player, session, PlaybackState.STATE_STOPPED).mPlaybackStatus);
    }

    @Test
    public void mediaSessionPlayerAdapterReportsTheCurrentPositionWhilePlaying() {
        MediaSession session = new MediaSession(app, "test");
        MediaSessionPlayerAdapter player = new MediaSessionPlayerAdapter(session);
        shadowOf(session.getController()).setPlaybackState(
                new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 5000, 1f).build());

        // The playing state was set at 5000 ms with speed 1; after the looper clock moves 2
        // seconds the adapter reports 5000 + 2000 = 7000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(7000, player.getVideoStatus().mPositionMs);
    }

    @Test
    public void converterRules() throws Exception {
        GCTVConverter converter = new GCTVConverter();
        // A live stream with no content URL, no DRM info, no stream info and a single audio track.
        MediaInfo live = new MediaInfo.Builder("content-id").setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setCustomData(new JSONObject().put("guid", "guid-2").put("customMetadata", new JSONObject().put("a", 1)))
                .setMediaTracks(List.of(new MediaTrack.Builder(4, MediaTrack.TYPE_AUDIO).build()))
                .build();
        VideoInfo video = converter.convertMediaLoadRequestToVideoInfo(new MediaLoadRequestData.Builder().setMediaInfo(live).build());

        // With no content URL, the content ID is used as the video URL.
        assertEquals("content-id", video.getVideoURL());
        assertTrue(video.isLive());
        assertEquals(1, video.getCustomMetadata().getInt("a"));
        // Missing stream info becomes an empty object and a missing DRM type an empty string, not
        // null.
        assertEquals(0, video.getCustomStreamInfo().length());
        assertEquals("", video.getDrmType());
        // Audio tracks are kept too, so the one track counts.
        assertEquals(1, video.getVideoTracks().size());
        // A request without media info converts to null.
        assertNull(converter.convertMediaLoadRequestToVideoInfo(new MediaLoadRequestData.Builder().build()));

        MediaInfo withoutGuidAndMetadata = new MediaInfo.Builder("content-id").setContentType("video/mp4")
                .setCustomData(new JSONObject().put("customStreamInfo", new JSONObject().put("cdn", "a"))
                        .put("drmInfo", new JSONObject().put("drmType", "widevine").put("drmLicenseURL", "http://license")
                                .put("drmCustomData", "token")))
                .build();
        MediaLoadRequestData request = new MediaLoadRequestData.Builder().setMediaInfo(withoutGuidAndMetadata).build();
        // Both converters must agree on a request with stream info and DRM data but no guid or
        // custom metadata; a missing guid becomes "" and the content type becomes the protocol
        // type.
        for (VideoInfo converted : List.of(converter.convertMediaLoadRequestToVideoInfo(request),
                new MediaLoadRequestConverter().convertMediaLoadRequestToVideoInfo(request))) {
            assertEquals("", converted.getGUID());
            assertEquals("content-id", converted.getVideoURL());
            assertEquals("video/mp4", converted.getProtocolType());
            assertEquals("a", converted.getCustomStreamInfo().getString("cdn"));
            assertEquals("http://license", converted.getDrmLicenseURL());
        }
    }

    @Test
    public void videoInfoSurvivesAParcelRoundTrip() throws Exception {
        VideoInfo video = new VideoInfo("guid-1", "Title", "Subtitle", "http://image", "http://video", true);
        video.setDescription("Description");
        video.setCustomMetadata(new JSONObject().put("genre", "drama"));
        video.setDrmLicenseURL("http://license");
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Reading starts at the current position, which is the end after writing, so the parcel is
        // rewound first.
        parcel.setDataPosition(0);

        VideoInfo read = VideoInfo.CREATOR.createFromParcel(parcel);

        // toString output is compared to check that the description, metadata and license URL set
        // above came through.
        assertEquals(video.toString(), read.toString());
        assertTrue(read.isLive());
        // The creator builds a new object rather than returning the one written.
        assertFalse(read == video);
    }
}
