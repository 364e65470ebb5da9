package StringUtilities;

import java.text.ParseException;

/**
 * Converts between strings and values.
 */
public final class StringConverter {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringConverter() {
    }

    /** The string padded on the left with the pad character to the given length. */
    public static String getPaddedString(String s, char pad, int length) {
        StringBuilder buf = new StringBuilder();
        // A string at least as long as the length comes back uncut; ("7", '0', 3) gives "007".
        for (int i = s.length(); i < length; i++) {
            buf.append(pad);
        }
        return buf.append(s).toString();
    }

    /** The string's integer value, or the default if it holds none. */
    public static int parseInt(String s, int defaultValue) {
        try {
            // RuntimeException covers both a null string and a NumberFormatException; " 12 " gives
            // 12.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** "true" or "false", in any case. */
    public static boolean parseBoolean(String s) throws ParseException {
        // Null matches neither and throws ParseException.
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        throw new ParseException("Not a boolean: " + s, 0);
    }

    /** The bytes as lower case hex digits, two a byte. */
    public static String hexString(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because bytes are signed: for -1, ">> 4" gives -1, and "& 0xf"
            // turns that into 15, so the byte shows as "ff".
            buf.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
        }
        return buf.toString();
    }
}
