/*
 * Maps each stop reason to the wire string its toString returns, e.g. USER_INVOKED_STOP yields
 * "stop_by_user".
 */
package tv.belsario.atv.api.messages;

import androidx.annotation.NonNull;

public enum BelsarioStatusCodes {
    UNKNOWN("unknown"),
    USER_INVOKED_STOP("stop_by_user"),
    SWITCHING_VIDEO("stop_implicit");
    private final String status;

    BelsarioStatusCodes(String stringStatus) {
        this.status = stringStatus;
    }
    @NonNull
    @Override
    public String toString() {
        return status;
    }
}
