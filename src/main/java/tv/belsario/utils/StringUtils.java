/*
 * A string truncation helper that accepts null.
 */
package tv.belsario.utils;

public class StringUtils {

    /**
     * At most max characters of the text; null gives "".
     */
    public static String subString(String text, int max) {
        if (null == text) {
            return "";
        }
        // For example ("abcdef", 3) gives "abc" and ("ab", 3) gives "ab"; max must not be
        // negative, or substring throws.
        return text.length() > max ? text.substring(0, max) : text;
    }
}
