package StringUtilities;

import java.text.DecimalFormat;

/**
 * Strings shown to the user.
 */
public final class UiString {

    private static final String[] BYTE_UNITS = { "bytes", "KB", "MB", "GB", "TB" };

    private UiString() {
    }

    /** The values joined with the separator. */
    public static String array(int[] values, String separator) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            buf.append(values[i]);
        }
        return buf.toString();
    }

    /** A byte count in the largest unit that keeps it at 1 or more, as "1.5 GB". */
    public static String getByteLength(double bytes) {
        int unit = 0;
        // Stops at TB, so larger counts show as thousands of TB. 1536 gives "1.5 KB", 1572864 "1.5
        // MB".
        while (bytes >= 1024 && unit < BYTE_UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        // Plain bytes show whole; larger units keep one decimal. DecimalFormat uses the default
        // locale, so the separator may be a comma.
        return new DecimalFormat(unit == 0 ? "0" : "0.#").format(bytes) + " " + BYTE_UNITS[unit];
    }
}
