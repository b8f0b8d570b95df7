/*
 * A sync message named "stop" with no fields of its own.
 */
package tv.belsario.sync.message;

public class StopMessage extends SyncMessage {

    static final String NAME = "stop";

    public StopMessage() {
        super(NAME);
    }
}
