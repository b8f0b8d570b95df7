/*
 * Handles four Cast media commands: play, pause, seek and stop. Each handler logs, makes one call
 * on the player adapter fetched from the Belsario singleton, and returns without checking the
 * player's outcome. Commands not overridden here keep MediaCommandCallback's own handling.
 */
package tv.belsario.atv.model.atv.callbacks;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.RequestData;
import com.google.android.gms.cast.tv.media.MediaCommandCallback;
import com.google.android.gms.cast.tv.media.SeekRequestData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import tv.belsario.atv.api.messages.BelsarioStatusCodes;
import tv.belsario.atv.api.implementation.Belsario;

/**
 * Maps Cast media commands onto the Belsario player adapter. Each handler returns an already
 * completed task, so the sender gets success without waiting for the player.
 */
public class ATVMediaCommandCallback extends MediaCommandCallback {

    private static final String LOG_TAG = "VZBSDK::ATVMediaCommandCallback";

    @NonNull
    @Override
    public Task<Void> onPlay(String senderId, @NonNull RequestData requestData) {

        Log.v(LOG_TAG, "onPlay");
        Belsario.getInstance().getPlayerAdapter().play();
        // Tasks.forResult(null) gives an already successful Task<Void>, which is what the Void
        // signature needs.
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onPause(String senderId, RequestData requestData) {

        Log.v(LOG_TAG, "onPause");
        Belsario.getInstance().getPlayerAdapter().pause();
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onSeek(@Nullable String senderId, @NonNull SeekRequestData seekRequestData) {

        Log.v(LOG_TAG, "onSeek current " + seekRequestData.getCurrentTime() + "resume " + seekRequestData.getResumeState());
        // Only the target position is passed to the player; the resume state is logged but not
        // applied.
        Belsario.getInstance().getPlayerAdapter().seek(seekRequestData.getCurrentTime());
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onStop(String senderId, RequestData requestData) {
        Log.v(LOG_TAG, "MediaCommandCallback onStop " + senderId + " RequestData " + requestData.getCustomData());
        // The stop carries USER_INVOKED_STOP as its reason, marking it as coming from a sender.
        Belsario.getInstance().getPlayerAdapter().stop(BelsarioStatusCodes.USER_INVOKED_STOP);
        return Tasks.forResult(null);
    }
}
