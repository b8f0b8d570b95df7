/*
 * An immutable code and message pair, built only through newError; toString prints both.
 */
package tv.belsario.utils;

/**
 * An error with a code and a message, handed to the callbacks.
 */
public class BelsarioError {

    private final String mCode;
    private final String mMessage;

    private BelsarioError(String code, String message) {
        mCode = code;
        mMessage = message;
    }

    public static BelsarioError newError(String code, String message) {
        return new BelsarioError(code, message);
    }

    @Override
    public String toString() {
        // For example code "x" and message "y" give "BelsarioError [ code=x message=y]".
        return "BelsarioError [ code=" + mCode + " message=" + mMessage + "]";
    }
}
