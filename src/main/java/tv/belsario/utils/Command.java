/*
 * call runs the subclass's action with a wrapper callback that forwards to the caller's callback,
 * unless the command was cancelled or no callback was given.
 */
package tv.belsario.utils;

/**
 * A command runs its action once per call and passes the result to the caller's callback,
 * unless it was cancelled first.
 */
public abstract class Command<T> {

    protected final String LOG_TAG = "VZBSDK::" + getClass().getSimpleName();

    /**
     * Volatile so that a cancel on one thread is seen by a result arriving on another; it is never
     * reset, so later calls deliver nothing either.
     */
    private volatile boolean mCancelled;

    protected abstract void action(ICommandCallback<T> callback);

    public void call(final ICommandCallback<T> callback) {
        action(new ICommandCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (!mCancelled && null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (!mCancelled && null != callback) {
                    callback.onFailure(error);
                }
            }
        });
    }

    public void cancel() {
        Logger.v(LOG_TAG, "cancel");
        // Only mutes delivery; an action already under way keeps running.
        mCancelled = true;
    }
}
