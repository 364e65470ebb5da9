package StringUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Escapes and unescapes characters in strings.
 */
public final class StringEscape {

    /** Characters that XEP-0106 escapes in a Jabber ID node, each as '\' and two hex digits. */
    private static final String JID_ESCAPED = " \"&'/:<>@\\";

    private StringEscape() {
    }

    /** Puts the escape character before each of the given characters. */
    public static String escapeCharacters(String s, String characters, char escape) {
        // Null in, null out; the same holds for unescapeCharacters.
        if (s == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The escape character itself is escaped only if it is among the characters.
            if (characters.indexOf(c) >= 0) {
                buf.append(escape);
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /** Drops the escape character before each of the given characters. */
    public static String unescapeCharacters(String s, String characters, char escape) {
        if (s == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // An escape not followed by one of the characters, or at the very end, is kept as it
            // is.
            if (c == escape && i + 1 < s.length() && characters.indexOf(s.charAt(i + 1)) >= 0) {
                c = s.charAt(++i);
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /** Joins the values with the separator, escaping separators and escapes inside them. */
    public static String createEscapedSeparatedString(String[] values, char separator, char escape) {
        StringBuilder buf = new StringBuilder();
        // Escaping the escape too keeps a value that ends in it from hiding the next separator.
        // With ',' and '\', {"a,b", "c"} gives "a\,b,c".
        String special = new String(new char[] { separator, escape });
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            // Null values are written as "" and so come back as "".
            buf.append(escapeCharacters(values[i] == null ? "" : values[i], special, escape));
        }
        return buf.toString();
    }

    /** Splits a string made by createEscapedSeparatedString back into its values. */
    public static String[] splitAndUnescapeString(String s, char separator, char escape) {
        List<String> values = new ArrayList<String>();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Any character after an escape is taken literally here, not only the separator and
            // escape; a lone escape at the end is kept.
            if (c == escape && i + 1 < s.length()) {
                buf.append(s.charAt(++i));
            } else if (c == separator) {
                values.add(buf.toString());
                buf.setLength(0);
            } else {
                buf.append(c);
            }
        }
        // The last piece is always added: "" gives one empty value, n separators give n+1 values.
        // An empty array joins to "" and comes back as one empty value.
        values.add(buf.toString());
        return values.toArray(new String[values.size()]);
    }

    /** Escapes the characters that have a meaning in XML. */
    public static String getSafeXml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // One character at a time, so an '&' is never escaped twice.
            switch (c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&apos;"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /** Escapes the characters that have a meaning in HTML. */
    public static String escapeHtml(String s) {
        // HTML 4 has no &apos; entity. A literal "&apos;" in the input is already "&amp;apos;", so
        // only escaped quotes are replaced.
        return getSafeXml(s).replace("&apos;", "&#39;");
    }

    /** Escapes a Jabber ID node as XEP-0106 says. */
    public static String escapeJabberIdNode(String node) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < node.length(); i++) {
            char c = node.charAt(i);
            if (JID_ESCAPED.indexOf(c) >= 0) {
                // All these characters lie between 0x20 and 0x5c, so toHexString always gives two
                // digits: '@' becomes "\40", a space "\20".
                buf.append('\\').append(Integer.toHexString(c));
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /** Undoes escapeJabberIdNode. */
    public static String unescapeJabberIdNode(String node) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < node.length(); i++) {
            char c = node.charAt(i);
            // Needs two characters after the backslash. Only a code of one of the escaped
            // characters is decoded, so "\40" becomes "@" while "\41" stays as it is.
            if (c == '\\' && i + 2 < node.length()) {
                try {
                    char decoded = (char) Integer.parseInt(node.substring(i + 1, i + 3), 16);
                    if (JID_ESCAPED.indexOf(decoded) >= 0) {
                        buf.append(decoded);
                        i += 2;
                        continue;
                    }
                } catch (NumberFormatException e) {
                    // not an escape: keep the backslash
                }
            }
            buf.append(c);
        }
        return buf.toString();
    }
}
