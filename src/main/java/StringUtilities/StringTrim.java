package StringUtilities;

/**
 * Trims and shortens strings.
 */
public final class StringTrim {

    private StringTrim() {
    }

    /** The string trimmed of white space; null gives "". */
    public static String trim(String s) {
        // Unlike StringStrip.trim, null gives "" here.
        return s == null ? "" : s.trim();
    }

    /** The string cut to at most the given length. */
    public static String truncate(String s, int maxLength) {
        return s == null || s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    /**
     * The string without any of the given characters at its end.
     * @param leading strip them at the start too
     */
    public static String trimTrailingChar(String s, String characters, boolean leading) {
        int start = 0;
        int end = s.length();
        // The end is stripped first. The start loop stops at end, so a string made only of the
        // characters gives "".
        while (end > 0 && characters.indexOf(s.charAt(end - 1)) >= 0) {
            end--;
        }
        while (leading && start < end && characters.indexOf(s.charAt(start)) >= 0) {
            start++;
        }
        return s.substring(start, end);
    }

    /**
     * The string cut to the given length with an ellipsis at its end, if it is longer.
     * @param ellipsisCharacter end with the one character ellipsis rather than "..."
     */
    public static String trimWithEllipsis(String s, int maxLength, boolean ellipsisCharacter) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        String ellipsis = ellipsisCharacter ? "\u2026" : "...";
        // The ellipsis counts toward maxLength: ("abcdefgh", 6, false) gives "abc...". Math.max
        // keeps the index from going negative when maxLength is shorter than the ellipsis. The
        // result is then just the ellipsis, longer than maxLength.
        return s.substring(0, Math.max(0, maxLength - ellipsis.length())) + ellipsis;
    }
}
