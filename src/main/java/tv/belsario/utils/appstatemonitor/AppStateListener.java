/*
 * Told when the whole app moves to the foreground or the background.
 */
package tv.belsario.utils.appstatemonitor;

public interface AppStateListener {

    void onForeground();

    void onBackground();
}
