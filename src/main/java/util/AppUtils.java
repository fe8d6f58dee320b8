/*
 * Holds static helpers only.
 */
package util;

public final class AppUtils {
    /**
     * The soid codes whose push topics are removed before the stored ones are subscribed. None is
     * named yet.
     */
    public static final String[] soids = {};

    /**
     * Upper-cases the first letter.
     */
    public static String capitalize(String text) {
        // null and "" come back unchanged. Example: "kbro" gives "Kbro" and "kBRO" gives "KBRO";
        // only the first character changes.
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
