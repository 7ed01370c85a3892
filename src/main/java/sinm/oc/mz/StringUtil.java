/*
 * Static string checks used by validation: blank means null or only whitespace after trimming, and
 * the other checks test for an exact-length run of ASCII letters and digits.
 */
package sinm.oc.mz;

class StringUtil {

    public static boolean isNullOrBlank(String str) {
        return (str == null || "".equals(str.trim()));
    }

    public static boolean isValidAlphanumeric(String str, int length) {

        return !isNullOrBlank(str) && str.matches(regex) && str.length() == length;
    }

    public static boolean isValidAlphanumericOrNull(String str, int length) {

        // A blank value such as "  " passes here. A non-blank value still has to match the regex
        // and the length exactly.
        if (isNullOrBlank(str)) {
            return true;
        }

        return str.matches(regex) && str.length() == length;
    }

    static final String regex = "^[0-9a-zA-Z]+$";

}
