package GuiUtilities.Util;

import java.text.DateFormat;
import java.util.Date;

/**
 * The helpers of {@link GuiUtilities_2}, and texts built for display.
 */
public class GuiUtils extends GuiUtilities_2 {

    /**
     * @return The text with each word's first letter upper case and the rest lower case; null
     *  stays null.
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            buf.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return buf.toString();
    }

    /**
     * @return "Last, First (username) tel1 / tel2 - date", leaving out the parts that are empty.
     */
    public static String buildUserCredentialsString(String lastName, String firstName, String username,
            String telephone1, String telephone2, Date date) {
        StringBuilder buf = new StringBuilder();
        append(buf, lastName, "");
        append(buf, firstName, buf.length() > 0 ? ", " : "");
        if (!isEmpty(username)) {
            buf.append(buf.length() > 0 ? " " : "").append('(').append(username).append(')');
        }
        append(buf, telephone1, " ");
        append(buf, telephone2, isEmpty(telephone1) ? " " : " / ");
        if (date != null) {
            buf.append(" - ").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
        }
        return buf.toString().trim();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static void append(StringBuilder buf, String value, String separator) {
        if (!isEmpty(value)) {
            buf.append(separator).append(value.trim());
        }
    }
}
