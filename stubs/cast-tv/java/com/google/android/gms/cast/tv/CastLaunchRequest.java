// Stand-in for the Cast TV receiver (play-services-cast-tv), the TV device's Google Play services host; not rebuilt here.
package com.google.android.gms.cast.tv;

import androidx.annotation.Nullable;
import com.google.android.gms.cast.CredentialsData;

public class CastLaunchRequest {
    @Nullable private final CredentialsData credentialsData;

    public CastLaunchRequest(@Nullable CredentialsData credentialsData) {
        this.credentialsData = credentialsData;
    }

    @Nullable
    public CredentialsData getCredentialsData() {
        return credentialsData;
    }
}
