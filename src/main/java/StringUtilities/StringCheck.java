package StringUtilities;

/**
 * Checks on strings that may be null.
 */
public final class StringCheck {

    private StringCheck() {
    }

    /** True if the string is null or has no characters. */
    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True if the string is null or holds only white space. */
    public static boolean isStringBlank(String s) {
        // trim() removes only characters up to U+0020, so other Unicode white space counts as
        // content.
        return s == null || s.trim().length() == 0;
    }

    /** True if both strings are null or equal. */
    public static boolean stringsEqual(String s1, String s2) {
        // Null-safe: s1.equals is called only when s1 is not null.
        return s1 == null ? s2 == null : s1.equals(s2);
    }
}
