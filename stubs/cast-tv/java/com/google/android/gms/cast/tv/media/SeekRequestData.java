// Stand-in for the Cast TV receiver (play-services-cast-tv), the TV device's Google Play services host; not rebuilt here.
package com.google.android.gms.cast.tv.media;

import com.google.android.gms.cast.RequestData;
import org.json.JSONObject;

public class SeekRequestData implements RequestData {
    private final long currentTime;
    private final int resumeState;

    public SeekRequestData(long currentTime, int resumeState) {
        this.currentTime = currentTime;
        this.resumeState = resumeState;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getResumeState() {
        return resumeState;
    }

    @Override
    public long getRequestId() {
        // Always 0 here, while the Cast TV SeekRequestData carries the request's own id.
        return 0;
    }

    @Override
    public JSONObject getCustomData() {
        return null;
    }
}
