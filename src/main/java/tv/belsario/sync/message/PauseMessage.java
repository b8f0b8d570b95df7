/*
 * A sync message named "pause" with no fields of its own.
 */
package tv.belsario.sync.message;

public class PauseMessage extends SyncMessage {

    static final String NAME = "pause";

    public PauseMessage() {
        super(NAME);
    }
}
