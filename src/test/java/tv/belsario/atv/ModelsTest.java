/*
 * Checks the message models on their own: how VideoInfo copies, compares and prints; how statuses
 * copy and print their defaults; how CustomEvent reads JSON; and how VideoTrackStatus prints its
 * current track. No services or broadcasts are involved.
 */
package tv.belsario.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;

import tv.belsario.atv.api.messages.AdStatus;
import tv.belsario.atv.api.messages.CustomEvent;
import tv.belsario.atv.api.messages.PlaybackStatus;
import tv.belsario.atv.api.messages.VideoInfo;
import tv.belsario.atv.api.messages.VideoStatus;
import tv.belsario.atv.api.messages.VideoTrackInfo;
import tv.belsario.atv.api.messages.VideoTrackStatus;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void videoInfoCopiesSharesJsonAndIsEqualByGuid() throws Exception {
        VideoInfo video = new VideoInfo("guid-1", "Title", "", "", "http://video", false);
        video.setDescription("A description that is longer than twenty characters");
        VideoInfo copy = video.copy();
        // The copy shares its custom metadata object with the original, so a key put through the
        // copy shows up in both.
        copy.getCustomMetadata().put("shared", true);

        assertTrue(video.getCustomMetadata().getBoolean("shared"));
        // Equality and hashing go by GUID alone. A different title, URL and live flag still
        // compare equal, and the set built from three objects holds one entry.
        assertEquals(video, copy);
        assertEquals(video, new VideoInfo("guid-1", "Other", "", "", "http://other", true));
        assertFalse(video.equals(new VideoInfo("guid-2")));
        assertFalse(video.equals("guid-1"));
        assertEquals(1, new HashSet<>(List.of(video, copy, new VideoInfo("guid-1"))).size());
        // toString prints the description cut short, so its opening words appear but the later
        // word longer does not.
        assertTrue(video.toString().contains("= A description that "));
        assertFalse(video.toString().contains("longer"));
        assertEquals("VideoInfo [ GUID=guid-1 Title=Title Live=false]", video.toShortInlineString());
    }

    @Test
    public void statusesCopyAndPrint() {
        VideoStatus status = new VideoStatus("guid-1");
        status.mPlaybackStatus = PlaybackStatus.PLAYING;
        status.setPositionMs(1000);
        VideoStatus copy = new VideoStatus();
        // copy fills an existing status in place. The printed LUID equals the GUID, and the unset
        // duration prints as -1.
        copy.copy(status);
        assertEquals("VideoStatus [ GUID=guid-1 LUID=guid-1 Status=PLAYING du=-1 po=1000]", copy.toString());
        assertEquals(status.toString(), new VideoStatus(status).toString());

        AdStatus ad = new AdStatus();
        // A new AdStatus starts with quartile -1, status UNKNOWN and both times at -1.
        assertEquals(-1, ad.mQuartile);
        assertEquals("[Status=UNKNOWN du=-1 po=-1]", ad.toString());
    }

    @Test
    public void customEventReadsTypeAndDataOrNull() throws Exception {
        CustomEvent event = new CustomEvent();
        event.fromJSON(new JSONObject().put("type", "liked").put("data", new JSONObject().put("id", 3)));
        assertEquals("liked", event.getEventType());
        assertEquals(3, event.getEventData().getInt("id"));

        // A null JSON object changes nothing. An object with no type and non-object data sets both
        // fields to null.
        event.fromJSON(null);
        assertEquals("liked", event.getEventType());
        event.fromJSON(new JSONObject().put("data", "not an object"));
        assertNull(event.getEventType());
        assertNull(event.getEventData());
    }

    @Test
    public void videoTrackStatusPrintsTheCurrentTrackOrNone() {
        VideoTrackStatus status = new VideoTrackStatus();
        // With no tracks, the current id prints as -1 and the language as none; once a track is
        // set, the first builder argument shows as the id.
        assertEquals("Available=0 Id=-1 Lang=none", status.toString());
        VideoTrackInfo track = new VideoTrackInfo.Builder(2, 1).setLanguage("en").build();
        status.setAvailableTracks(List.of(track));
        status.setCurrentTrack(track);
        assertEquals("Available=1 Id=2 Lang=en", status.toString());
    }
}
