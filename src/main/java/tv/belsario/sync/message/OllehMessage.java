/*
 * A sync message named "olleh" that carries only the shared name, type and param.
 */
package tv.belsario.sync.message;

public class OllehMessage extends SyncMessage {

    static final String NAME = "olleh";

    public OllehMessage() {
        super(NAME);
    }
}
