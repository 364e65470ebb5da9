package MelvaVo;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the regular expressions that a series description is matched against as a whole
 * (String.matches). The description is first brought to upper case with every run of separators
 * as one space, so the patterns name words in upper case and use a space as the only separator.
 */
public class PatternUtils {
    private PatternUtils() {
    }

    /**
     * The description in upper case, each run of characters other than letters and digits
     * replaced by one space.
     */
    public static String containsWordIgnoringSeparators(String description) {
        // Example: "T1 post-contrast_ax" becomes "T1 POST CONTRAST AX". Letters outside A-Z, such
        // as accented ones, count as separators.
        return description.toUpperCase().replaceAll("[^A-Z0-9]+", " ").trim();
    }

    /**
     * One of the alternatives.
     */
    public static String anyOf(String... alternatives) {
        // Alternatives are joined as given, so regex metacharacters in them stay active.
        return "(" + StringUtils.join(alternatives, "|") + ")";
    }

    /**
     * The parts one after the other, with or without a space between them.
     */
    public static String joinWithOptionalSpace(String first, String second) {
        return first + " ?" + second;
    }

    /**
     * The prefix, with or without a space after it.
     */
    public static String prefixPattern(String prefix) {
        return prefix + " ?";
    }

    /**
     * The pattern anywhere, even inside a word.
     */
    public static String containsAny(String pattern) {
        return ".*(" + pattern + ").*";
    }

    /**
     * The pattern at the start of a word.
     */
    public static String containsWord(String pattern) {
        // Example: "AX" matches "T1 AXIAL" but not "T1 MAX".
        return "(.*\\b)?(" + pattern + ").*";
    }

    /**
     * The pattern as a word of its own.
     */
    public static String containsWholeWord(String pattern) {
        // Example: "AX" matches "T1 AX" but not "T1 AXIAL".
        return "(.*\\b)?(" + pattern + ")(\\b.*)?";
    }
}
