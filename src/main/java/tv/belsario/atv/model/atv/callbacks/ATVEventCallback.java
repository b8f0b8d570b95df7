/*
 * Receives Cast for TV sender events and hands each sender's details, as a JSONObject, to the
 * SenderConnectionCallback given at construction. Connect and disconnect both build the same
 * payload: senderId, userAgent and, when the launch request carries credentials, credentialsType
 * and credentials. Disconnect also adds disconnectionReason. A JSONException while building is
 * printed, and the partly filled object is still forwarded.
 */
package tv.belsario.atv.model.atv.callbacks;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.android.gms.cast.CredentialsData;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.SenderDisconnectedEventInfo;
import com.google.android.gms.cast.tv.SenderInfo;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.atv.controller.screen.base.BaseScreenController;

@SuppressLint("LongLogTag")
public class ATVEventCallback extends CastReceiverContext.EventCallback {

    private static final String LOG_TAG = "VZBSDK::ATVEventCallback";

    private BaseScreenController.SenderConnectionCallback senderConnectionCallback;

    /**
     * The callback may be null; connect events are then dropped before any JSON is built, and
     * disconnect events end in a warning.
     */
    public ATVEventCallback(BaseScreenController.SenderConnectionCallback senderConnectionCallback) {
        this.senderConnectionCallback = senderConnectionCallback;
    }

    @Override
    public void onSenderConnected(SenderInfo sender) {
        Log.i(LOG_TAG, "onSenderConnected " + sender.getSenderId());
        // Returns early because with no callback there is nowhere to send the payload.
        if (null == senderConnectionCallback)
            return;

        // send data to above layer
        JSONObject senderInfo = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so a sender without
            // a user agent yields a payload without "userAgent".
            senderInfo.put("senderId", sender.getSenderId());
            senderInfo.put("userAgent", sender.getUserAgent());

            CredentialsData credentialsData = sender
                    .getCastLaunchRequest()
                    .getCredentialsData();

            // Credentials exist only when the sender launched with CredentialsData; otherwise both
            // credential keys are absent.
            if (null != credentialsData) {
                senderInfo.put("credentialsType", credentialsData.getCredentialsType());
                senderInfo.put("credentials", credentialsData.getCredentials());
            }

            Log.v(LOG_TAG, "SenderInfo " + sender.getSenderId());
        } catch (JSONException e) {
            // Keys put before the failure stay in the object, which is still passed on below.
            e.printStackTrace();
        }

        if (null != senderConnectionCallback) {
            senderConnectionCallback.onSenderConnected(senderInfo);
        } else {
            Log.w(LOG_TAG, "SenderConnectionCallback is null");
        }
    }

    @Override
    public void onSenderDisconnected(SenderDisconnectedEventInfo eventInfo) {
        Log.i(LOG_TAG, "onSenderDisconnected " + eventInfo.getSenderInfo().getSenderId());
        // send data to above layer
        JSONObject senderInfo = new JSONObject();
        try {
            SenderInfo sender = eventInfo.getSenderInfo();
            senderInfo.put("senderId", sender.getSenderId());
            senderInfo.put("userAgent", sender.getUserAgent());

            CredentialsData credentialsData = sender
                    .getCastLaunchRequest()
                    .getCredentialsData();

            if (null != credentialsData) {
                senderInfo.put("credentialsType", credentialsData.getCredentialsType());
                senderInfo.put("credentials", credentialsData.getCredentials());
            }

            // This key is the only difference from the connect payload.
            senderInfo.put("disconnectionReason", eventInfo.getDisconnectReason());

            Log.v(LOG_TAG, "SenderInfo " + sender.getSenderId() + " disconnectionReason " + eventInfo.getDisconnectReason());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != senderConnectionCallback) {
            senderConnectionCallback.onSenderDisconnected(senderInfo);
        } else {
            Log.w(LOG_TAG, "SenderConnectionCallback is null");
        }
    }

    @Override
    public void onStopApplication() {
        // Only logs; nothing is forwarded to the callback.
        Log.i(LOG_TAG, "onStopApplication");
    }

}
