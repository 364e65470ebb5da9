package StringUtilities;

/**
 * Pads strings.
 */
public final class StringPad {

    private static final String INDENT = "  ";

    private StringPad() {
    }

    /** The spaces for the given number of indent levels. */
    public static String getIndentSpaces(int levels) {
        StringBuilder buf = new StringBuilder();
        // Each level is two spaces; zero or negative levels give "".
        for (int i = 0; i < levels; i++) {
            buf.append(INDENT);
        }
        return buf.toString();
    }

    /** The string padded on the right with the pad character, or cut, to the given length. */
    public static String fixedLen(String s, int length, char pad) {
        // Null counts as "". ("ab", 4, '.') gives "ab..". A negative length makes setLength throw.
        StringBuilder buf = new StringBuilder(s == null ? "" : s);
        if (buf.length() > length) {
            buf.setLength(length);
        }
        while (buf.length() < length) {
            buf.append(pad);
        }
        return buf.toString();
    }
}
