/*
 * Handles playback commands from Cast senders by forwarding them to the player adapter held by the
 * Belsario singleton. Play, pause, seek and stop call the adapter at once and return an already
 * completed task. Track selection runs in a task that updates the adapter for text tracks and then
 * the receiver's active tracks. Text style changes are only logged. The adapter is looked up on
 * every command rather than stored, so a replaced adapter is picked up on the next call.
 */
package tv.belsario.atv.model.atv.callbacks;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RequestData;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaCommandCallback;
import com.google.android.gms.cast.tv.media.SeekRequestData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.Callable;

import tv.belsario.atv.api.contract.adapter.IPlayerAdapter;
import tv.belsario.atv.api.implementation.Belsario;
import tv.belsario.atv.api.messages.VideoTrackInfo;
import tv.belsario.atv.api.messages.BelsarioStatusCodes;
import tv.belsario.atv.model.atv.GCTVConverter;

@SuppressLint("LongLogTag")
public class ATVMediaCommandCallbackImpl extends MediaCommandCallback {

    private static final String LOG_TAG = "VZBSDK::ATVMediaCommandCallback";


    // Constructor/Destructor

    public ATVMediaCommandCallbackImpl() {
    }

    @NonNull
    @Override
    public Task<Void> onPlay(String senderId, @NonNull RequestData requestData) {
        Log.v(LOG_TAG, "onPlay");
        IPlayerAdapter playerAdapter = Belsario.getInstance().getPlayerAdapter();
        playerAdapter.play();
        // A completed task tells the Cast framework the command succeeded; it does not wait for
        // the player.
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onPause(String senderId, RequestData requestData) {
        Log.v(LOG_TAG, "onPause");
        IPlayerAdapter playerAdapter = Belsario.getInstance().getPlayerAdapter();
        playerAdapter.pause();
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onSeek(@Nullable String senderId,
                             @NonNull SeekRequestData seekRequestData) {
        // Only the target position goes to the adapter; the resume state is logged but not passed
        // on.
        Log.v(LOG_TAG, "onSeek current " + seekRequestData.getCurrentTime() + "resume " + seekRequestData.getResumeState());
        IPlayerAdapter playerAdapter = Belsario.getInstance().getPlayerAdapter();
        playerAdapter.seek(seekRequestData.getCurrentTime());
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onSelectTracksByType(@Nullable String senderId,
                                           int type,
                                           @NonNull List<MediaTrack> tracks) {
        Log.v(LOG_TAG, "onSelectTracksByType senderId " + senderId + " type " + type + " mediaTracks " + tracks);

        // Any exception thrown inside the callable fails the returned task, so the sender sees the
        // selection as failed.
        return Tasks.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Only text tracks are sent to the player adapter. Other types only update the
                // receiver's media status.
                if (type == MediaTrack.TYPE_TEXT) {
                    IPlayerAdapter playerAdapter = Belsario.getInstance().getPlayerAdapter();
                    if (null != playerAdapter) {
                        // Only the first track is used, so selecting two text tracks activates
                        // just the first; an empty list turns text tracks off by passing null.
                        if (tracks.size() > 0) {
                            GCTVConverter converter = new GCTVConverter();
                            VideoTrackInfo videoTrackInfo = converter.mediaTrackTypeToVideoTrackType(tracks.get(0));
                            playerAdapter.setActiveTrackInfo(videoTrackInfo);
                            playerAdapter.onSelectActiveTrackInfo(videoTrackInfo);
                        } else {
                            playerAdapter.setActiveTrackInfo(null);
                            playerAdapter.onSelectActiveTrackInfo(null);
                        }
                    }
                }

                // Runs after the adapter update for every type, so an adapter call that throws
                // stops the selection before the media status is changed.
                CastReceiverContext.getInstance().getMediaManager().getMediaStatusModifier().getMediaTracksModifier()
                        .setActiveTracksByType(type, tracks);
                return null;
            }
        });
    }

    @NonNull
    @Override
    public Task<Void> onSetTextTrackStyle(@Nullable String senderId,
                                          @NonNull TextTrackStyle textTrackStyle) {
        Log.v(LOG_TAG, "onSetTextTrackStyle senderId " + senderId + " textTrackStyle " + textTrackStyle);
        // The style is not applied anywhere; the command still reports success.
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onStop(String senderId, RequestData requestData) {
        Log.v(LOG_TAG, "MediaCommandCallback onStop " + senderId + " RequestData " + requestData.getCustomData());
        IPlayerAdapter playerAdapter = Belsario.getInstance().getPlayerAdapter();
        // The stop reason stringifies to "stop_by_user", telling the adapter the sender stopped
        // playback rather than a video switch.
        playerAdapter.stop(BelsarioStatusCodes.USER_INVOKED_STOP);
        return Tasks.forResult(null);
    }


}
