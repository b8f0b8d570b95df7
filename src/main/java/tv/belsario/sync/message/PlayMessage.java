/*
 * A sync message named "play" with no fields of its own.
 */
package tv.belsario.sync.message;

public class PlayMessage extends SyncMessage {

    static final String NAME = "play";

    public PlayMessage() {
        super(NAME);
    }
}
