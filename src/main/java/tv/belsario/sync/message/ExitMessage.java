/*
 * A sync message named "exit" with no fields of its own.
 */
package tv.belsario.sync.message;

public class ExitMessage extends SyncMessage {

    static final String NAME = "exit";

    public ExitMessage() {
        super(NAME);
    }
}
