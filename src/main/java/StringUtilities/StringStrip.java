package StringUtilities;

/**
 * Strips characters from strings.
 */
public final class StringStrip {

    private StringStrip() {
    }

    /** The string trimmed of white space at both ends; null stays null. */
    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** The string without the given character at its end, however often it repeats there. */
    public static String trailing(String s, char c) {
        // ("x//", '/') gives "x"; a string made only of c gives "".
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(0, end);
    }

    /** The string without the given suffix, if it ends with it. */
    public static String trailing(String s, String suffix) {
        // Removes the suffix once: ("a.txt.txt", ".txt") gives "a.txt".
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    /** Only the digits of the string. */
    public static String stripNonNumericChars(String s) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // isDigit also accepts digits from other scripts, not only 0 to 9.
            if (Character.isDigit(s.charAt(i))) {
                buf.append(s.charAt(i));
            }
        }
        return buf.toString();
    }
}
