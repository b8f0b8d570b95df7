/*
 * Receives a command's result or its error.
 */
package tv.belsario.utils;

public interface ICommandCallback<T> {

    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
