// Stand-in for the Cast TV receiver (play-services-cast-tv), the TV device's Google Play services host; not rebuilt here.
package com.google.android.gms.cast.tv;

public class SenderDisconnectedEventInfo {
    private final SenderInfo senderInfo;
    private final int reason;

    public SenderDisconnectedEventInfo(SenderInfo senderInfo, int reason) {
        this.senderInfo = senderInfo;
        this.reason = reason;
    }

    public SenderInfo getSenderInfo() {
        return senderInfo;
    }

    public int getDisconnectReason() {
        return reason;
    }
}
