/*
 * Drives the sync client from the Cast channel config on down to the Cast TV stub, with no real
 * sender. setUp makes a fresh receiver context with one connected sender, builds the client
 * through the factory and connects it. Each test then feeds sender JSON through senderSays and
 * checks the stateful extension's SyncMessageState or the outgoing messages. The stub records
 * outgoing messages instead of delivering them, so sent() reads back every message sent so far, in
 * order.
 */
package tv.belsario.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.cast.tv.CastLaunchRequest;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.SenderInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoTrackInfo;
import tv.belsario.atv.model.sync.base.BaseSyncClient;
import tv.belsario.atv.model.sync.extensions.connection.SyncCheckHelloCommand;
import tv.belsario.atv.model.sync.extensions.stateful.SyncMessageState;
import tv.belsario.atv.model.sync.extensions.stateful.SyncStatefulExtension;
import tv.belsario.atv.model.sync.factory.SyncClientFactory;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class SyncStackTest {

    /**
     * Every receive and send uses this namespace; the stub drops a message for any other namespace
     * silently, since no listener is found for it.
     */
    private static final String NS = SyncChannelConfigFactory.GOOGLE_TV_CAST_NAMESPACE;

    private CastReceiverContext cast;
    private BaseSyncClient client;
    private SyncMessageState state;
    /**
     * Counts onConnectionSuccess calls, so a test can check that connecting happens exactly once
     * however many hellos arrive.
     */
    private int connectionSuccesses;
    /**
     * Its guid matches the "guid-1" that videoStatus puts in every status, so commands and
     * incoming statuses concern the same video.
     */
    private final VideoInfo video = new VideoInfo("guid-1");

    @Before
    public void setUp() {
        // The stub keeps its instance in a static field, so without reset initInstance would reuse
        // the previous test's context with its listeners and recorded messages.
        CastReceiverContext.reset();
        CastReceiverContext.initInstance(RuntimeEnvironment.getApplication());
        cast = CastReceiverContext.getInstance();
        // Makes "sender-1" the only known sender, which is why sent() can require it as the target
        // of every outgoing message.
        cast.connectSender(new SenderInfo("sender-1", "phone", new CastLaunchRequest(null)));
        client = SyncClientFactory.create("android_tv");
        // The state object is shared with the client, so fields read after senderSays show what
        // the client made of the message.
        state = ((SyncStatefulExtension) client).getState();
        client.postConnect(SyncChannelConfigFactory.createGoogleTVCastChannelConfig(), "", false,
                new IChannelProvider.IChannelStatusCallback() {
                    @Override
                    public void onConnectionSuccess() {
                        connectionSuccesses++;
                    }

                    @Override
                    public void onConnectionFailure(BelsarioError error) {
                    }

                    @Override
                    public void onDisconnection(BelsarioError error) {
                    }
                });
    }

    /**
     * The stub calls the listener at once on this thread, so the client has handled the message by
     * the time this returns.
     */
    private void senderSays(String json) {
        cast.receiveMessage(NS, "sender-1", json);
    }

    /**
     * Reads all messages from the start of the test on every call, so indexes count from the first
     * message sent in this test; a message that isn't JSON makes the JSONObject constructor throw.
     */
    private List<JSONObject> sent() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (CastReceiverContext.SentMessage message : cast.getSentMessages()) {
            assertEquals(NS, message.namespace);
            assertEquals("sender-1", message.senderId);
            messages.add(new JSONObject(message.message));
        }
        return messages;
    }

    /**
     * Duration is fixed at 600000 and volume at 150; a null captionsTrack leaves out
     * closedCaptions entirely, otherwise track 2 with that language is current next to a "fr"
     * track 1, e.g. videoStatus("PLAYING", 1000, null) ends in
     * "videoPosition":1000,"volumeLevel":150}.
     */
    private static String videoStatus(String status, long position, String captionsTrack) {
        String captions = null == captionsTrack ? ""
                : ",\"closedCaptions\":{\"currentTextTrack\":{\"trackId\":2,\"languageCode\":\"" + captionsTrack + "\"},"
                + "\"availableTracks\":[{\"trackId\":1,\"languageCode\":\"fr\"},{\"trackId\":2,\"languageCode\":\"" + captionsTrack + "\"}]}";
        return "{\"name\":\"videoStatus\",\"guid\":\"guid-1\",\"videoStatus\":\"" + status + "\",\"videoDuration\":600000,"
                + "\"videoPosition\":" + position + ",\"volumeLevel\":150" + captions + "}";
    }

    @Test
    public void helloRequestIsAnsweredAndConnectsOnce() throws Exception {
        senderSays("{\"name\":\"hello\",\"type\":\"req\"}");
        senderSays("{\"name\":\"hello\",\"type\":\"rsp\"}");

        List<JSONObject> sent = sent();
        assertEquals(1, sent.size());
        assertEquals("hello", sent.get(0).getString("name"));
        assertEquals("rsp", sent.get(0).getString("type"));
        assertEquals(BaseSyncClient.SyncConnectionStatus.CONNECTED, client.getConnectionStatus());
        assertEquals(1, connectionSuccesses);
    }

    @Test
    public void helloWithAVideoFillsTheSenderState() {
        senderSays("{\"name\":\"hello\",\"type\":\"req\",\"senderType\":\"android\",\"senderID\":\"sender-1\","
                + "\"videoInProgress\":true,\"guid\":\"guid-1\",\"videoStatus\":\"PLAYING\",\"title\":\"Title\",\"isLive\":true}");

        assertEquals("android", state.mSenderType);
        assertEquals("Title", state.mTitle);
        assertTrue(state.mIsLive);
        assertTrue(client.isVideoPlaying());
    }

    @Test
    public void videoStatusFillsTheStateWithCappedValues() {
        senderSays(videoStatus("PLAYING", 700000, "en"));
        assertEquals(600000, state.mVideoPosition);
        assertEquals(100, state.mVolume);
        assertEquals("en", client.getTrackStatus().getCurrentTrack().getLanguage());
        assertEquals(2, client.getTrackStatus().getAvailableTracks().size());
        assertTrue(client.isVideoPlaying());

        senderSays(videoStatus("PLAYING", -5, null).replace("150", "-3"));
        assertEquals(0, state.mVideoPosition);
        assertEquals(0, state.mVolume);
        assertNull(client.getTrackStatus().getCurrentTrack());

        // FINISHED is not a playing status, unlike PLAYING above.
        senderSays(videoStatus("FINISHED", 600000, null));
        assertFalse(client.isVideoPlaying());
    }

    @Test
    public void echoesAreFilteredForTheirTimeAfterCommands() throws Exception {
        senderSays(videoStatus("PAUSED_BY_USER", 1000, null));
        client.play(video);
        senderSays(videoStatus("PAUSED_BY_USER", 2000, null));
        assertEquals(1000, state.mVideoPosition);

        client.pause(video);
        senderSays(videoStatus("PLAYING", 3000, null));
        assertEquals("PAUSED_BY_USER", state.mVideoStatus);

        client.seek(video, 100000);
        senderSays(videoStatus("PLAYING", 500000, null));
        assertEquals(1000, state.mVideoPosition);
        senderSays(videoStatus("PLAYING", 110000, null));
        assertEquals(110000, state.mVideoPosition);

        client.setActiveTracks(video, new ArrayList<>());
        senderSays(videoStatus("PLAYING", 111000, "en"));
        assertNull(client.getTrackStatus().getCurrentTrack());

        // Real wall-clock time, not the Robolectric looper, so this test really waits over two
        // seconds for the track filter to run out.
        Thread.sleep(2100);
        senderSays(videoStatus("PLAYING", 113000, "en"));
        assertEquals("en", client.getTrackStatus().getCurrentTrack().getLanguage());
    }

    @Test
    public void stopDropsEveryEchoOfTheVideo() {
        senderSays(videoStatus("PLAYING", 1000, null));
        client.stop(video, BaseSyncClient.STOP_VIDEO_REASON_BY_USER);
        senderSays(videoStatus("PAUSED_BY_USER", 2000, null));
        assertEquals("PLAYING", state.mVideoStatus);
    }

    @Test
    public void commandsGoOutAsTheirMessagesAndDisconnectSaysOlleh() throws Exception {
        JSONObject data = new JSONObject().put("key", "value");
        client.play(video);
        client.pause(video);
        client.seek(video, 42000);
        client.stop(video, BaseSyncClient.STOP_VIDEO_REASON_IMPLICIT);
        client.setActiveTracks(video, List.of(new VideoTrackInfo.Builder(7, 1).build()));
        client.exit("Timeout");
        client.hello("req");
        client.sendEventWithName("liked", data);
        client.launchApplet("applet-1");
        client.disconnect();

        List<JSONObject> sent = sent();
        String[] names = {"play", "pause", "seek", "stop", "closedCaptions", "exit", "hello", "event", "launchApplet", "olleh"};
        assertEquals(names.length, sent.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], sent.get(i).getString("name"));
        }
        assertEquals(42000, sent.get(2).getLong("position"));
        assertEquals("stop_implicit", sent.get(3).getString("param"));
        assertEquals("7", sent.get(4).getString("trackId"));
        assertEquals("timeout", sent.get(5).getString("param"));
        assertEquals("req", sent.get(6).getString("type"));
        assertEquals("liked", sent.get(7).getString("eventName"));
        assertEquals("value", sent.get(7).getJSONObject("eventData").getString("key"));
        assertEquals("applet-1", sent.get(8).getString("appletId"));

        // After disconnect an incoming status no longer reaches the state, so the first update is
        // never recorded.
        senderSays(videoStatus("PLAYING", 1000, null));
        assertFalse(state.mReceivedFirstUpdate);
    }

    @Test
    public void checkHelloResendsOnceAndSucceedsOnAnyMessage() throws Exception {
        List<Boolean> results = new ArrayList<>();
        new SyncCheckHelloCommand(client).call(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                results.add(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                results.add(false);
            }
        });
        assertEquals(1, sent().size());
        // idleFor moves Robolectric's main looper clock forward and runs the posts that fall due,
        // which is how the delayed resend fires without waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, sent().size());
        assertEquals("req", sent().get(1).getString("type"));

        senderSays(videoStatus("PLAYING", 1000, null));
        senderSays(videoStatus("PLAYING", 2000, null));
        assertEquals(List.of(true), results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, sent().size());
    }

    @Test
    public void textThatIsNoMessageIsDropped() {
        senderSays("not json");
        senderSays("{\"name\":\"bogus\"}");
        assertFalse(state.mReceivedFirstUpdate);

        senderSays("{\"name\":\"play\"}");
        assertTrue(state.mReceivedFirstUpdate);
    }
}
