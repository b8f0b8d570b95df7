/*
 * Turns Cast receiver sender events into JSON objects and hands them to the screen controller's
 * sender connection callback given at construction. Connect and disconnect events each copy the
 * sender id and user agent, plus the credentials type and value when the launch request carries
 * them. Disconnect also adds the disconnect reason. Application stop is only logged.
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
public class ATVEventCallbackImpl extends CastReceiverContext.EventCallback {

    private static final String LOG_TAG = "VZBSDK::ATVEventCallback";

    // Constructor/Destructor
    public ATVEventCallbackImpl(BaseScreenController.SenderConnectionCallback senderConnectionCallback) {
        this.senderConnectionCallback = senderConnectionCallback;
    }

    // Data members
    private BaseScreenController.SenderConnectionCallback senderConnectionCallback;

    @Override
    public void onSenderConnected(SenderInfo senderInfo) {
        Log.i(LOG_TAG, "onSenderConnected " + senderInfo.getSenderId());
        // The JSON is only built when there is a callback to receive it.
        if (null != senderConnectionCallback) {
            JSONObject senderInfoObj = new JSONObject();
            try {
                senderInfoObj.put("senderId", senderInfo.getSenderId());
                senderInfoObj.put("userAgent", senderInfo.getUserAgent());
                CredentialsData credentialsData = senderInfo.getCastLaunchRequest().getCredentialsData();
                if (null != credentialsData) {
                    senderInfoObj.put("credentialsType", credentialsData.getCredentialsType());
                    senderInfoObj.put("credentials", credentialsData.getCredentials());
                }
                // Credentials are kept out of the log
                Log.v(LOG_TAG, "SenderInfo senderId=" + senderInfo.getSenderId()
                        + " userAgent=" + senderInfo.getUserAgent());
            } catch (JSONException e) {
                // A failed put still forwards the object with whatever keys were added before the
                // failure.
                e.printStackTrace();
            }
            senderConnectionCallback.onSenderConnected(senderInfoObj);
        } else {
            Log.w(LOG_TAG, "SenderConnectionCallback is null");
        }
    }

    @Override
    public void onSenderDisconnected(SenderDisconnectedEventInfo eventInfo) {
        Log.i(LOG_TAG, "onSenderDisconnected " + eventInfo.getSenderInfo().getSenderId());
        // Here the object is built before the callback check, so the verbose log line below is
        // written whether or not a callback is set.
        JSONObject senderInfoObj = new JSONObject();
        try {
            SenderInfo senderInfo = eventInfo.getSenderInfo();
            senderInfoObj.put("senderId", senderInfo.getSenderId());
            senderInfoObj.put("userAgent", senderInfo.getUserAgent());
            CredentialsData credentialsData = senderInfo.getCastLaunchRequest().getCredentialsData();
            if (null != credentialsData) {
                senderInfoObj.put("credentialsType", credentialsData.getCredentialsType());
                senderInfoObj.put("credentials", credentialsData.getCredentials());
            }
            // The reason key is the only field that connect events lack.
            senderInfoObj.put("disconnectionReason", eventInfo.getDisconnectReason());
            // Credentials are kept out of the log
            Log.v(LOG_TAG, "SenderInfo senderId=" + senderInfo.getSenderId()
                    + " userAgent=" + senderInfo.getUserAgent()
                    + " disconnectionReason=" + eventInfo.getDisconnectReason());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != senderConnectionCallback) {
            senderConnectionCallback.onSenderDisconnected(senderInfoObj);
        } else {
            Log.w(LOG_TAG, "SenderConnectionCallback is null");
        }
    }

    @Override
    public void onStopApplication() {
        // Only logged; no callback is told that the application stops.
        Log.i(LOG_TAG, "onStopApplication");
    }


}
