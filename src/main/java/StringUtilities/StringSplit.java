package StringUtilities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits strings at a literal separator.
 */
public final class StringSplit {

    private StringSplit() {
    }

    /** The pieces between the separators, empty ones included; null or "" gives an empty list. */
    public static List<String> split(String s, String separator) {
        return split(s, separator, false, false);
    }

    public static List<String> split(String s, String separator, boolean trim) {
        return split(s, separator, trim, false);
    }

    /**
     * @param trim trim each piece
     * @param skipEmpty leave out the pieces that are empty (after trimming)
     */
    public static List<String> split(String s, String separator, boolean trim, boolean skipEmpty) {
        List<String> result = new ArrayList<String>();
        // An empty string gives no pieces, not one empty piece.
        if (s == null || s.length() == 0) {
            return result;
        }
        int start = 0;
        while (true) {
            // An empty separator would match at every position and never advance, so it yields the
            // whole string as one piece.
            int end = separator.length() == 0 ? -1 : s.indexOf(separator, start);
            String piece = end < 0 ? s.substring(start) : s.substring(start, end);
            if (trim) {
                piece = piece.trim();
            }
            if (!skipEmpty || piece.length() > 0) {
                result.add(piece);
            }
            if (end < 0) {
                return result;
            }
            // Skips the whole separator. With ",", "a,,b" gives "a", "", "b", and "a," gives "a",
            // "" (trailing empties are kept).
            start = end + separator.length();
        }
    }

    public static Set<String> setSplit(String s, String separator) {
        return setSplit(s, separator, false, false);
    }

    public static Set<String> setSplit(String s, String separator, boolean trim, boolean skipEmpty) {
        // LinkedHashSet keeps the first occurrence of each piece in order and drops repeats.
        return new LinkedHashSet<String>(split(s, separator, trim, skipEmpty));
    }
}
