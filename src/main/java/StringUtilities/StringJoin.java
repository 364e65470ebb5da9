package StringUtilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Joins the elements of collections and arrays into one string.
 */
public final class StringJoin {

    private StringJoin() {
    }

    /** The elements' string values, the separator between each two; null elements give "null". */
    public static String collectionJoin(Collection<?> items, String separator) {
        StringBuilder buf = new StringBuilder();
        // Null gives "".
        if (items == null) {
            return "";
        }
        for (Iterator<?> i = items.iterator(); i.hasNext();) {
            // StringBuilder.append writes a null element as "null".
            buf.append(i.next());
            if (i.hasNext()) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }

    public static String listJoin(List<?> items, String separator) {
        return collectionJoin(items, separator);
    }

    public static String vectorJoin(Vector<?> items, String separator) {
        return collectionJoin(items, separator);
    }

    public static String arrayJoin(Object[] items, String separator) {
        // Arrays.asList wraps the array without copying; a null array gives "".
        return items == null ? "" : collectionJoin(Arrays.asList(items), separator);
    }

    /** Joins command line arguments with spaces, quoting those that hold a space. */
    public static String commandLineJoin(String[] args) {
        StringBuilder buf = new StringBuilder();
        // Null args give "".
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) {
                buf.append(' ');
            }
            String arg = args[i] == null ? "" : args[i];
            // Null and empty arguments are written as "" so they still count as an argument. Only
            // a space or tab causes quoting.
            if (arg.length() == 0 || arg.indexOf(' ') >= 0 || arg.indexOf('\t') >= 0) {
                buf.append('"').append(arg).append('"');
            } else {
                buf.append(arg);
            }
        }
        return buf.toString();
    }
}
