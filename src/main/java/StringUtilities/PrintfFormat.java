/*
 * Formats one value with a printf-style format by scanning it with SPEC. The first conversion
 * other than %% is replaced by the value, as built by format, which maps the C conversion onto a
 * java.util.Formatter spec; %% becomes a percent sign, and any later conversions are copied
 * unchanged. The numeric overloads box their argument and go through sprintf(Object).
 */
package StringUtilities;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats one value with a C printf format such as "%.3f", "%02d" or "%4.4x".
 * Numbers are converted to the type that the conversion asks for.
 */
public class PrintfFormat {

    /**
     * Groups: 1 flags, 2 width, 3 precision (null when absent), 4 conversion letter or %.
     */
    private static final Pattern SPEC = Pattern.compile("%([-#+ 0,(]*)(\\d*)(?:\\.(\\d+))?([a-zA-Z%])");

    private final String mFormat;

    public PrintfFormat(String format) {
        mFormat = format;
    }

    public String sprintf(double value) {
        return sprintf(Double.valueOf(value));
    }

    public String sprintf(long value) {
        return sprintf(Long.valueOf(value));
    }

    public String sprintf(int value) {
        return sprintf(Long.valueOf(value));
    }

    public String sprintf(Object value) {
        Matcher m = SPEC.matcher(mFormat);
        StringBuffer buf = new StringBuffer();
        boolean used = false;
        while (m.find()) {
            String conversion = m.group(4);
            String text;
            if (conversion.equals("%")) {
                text = "%";
            } else if (used) {
                text = m.group();
            } else {
                used = true;
                text = format(m.group(1), m.group(2), m.group(3), conversion.charAt(0), value);
            }
            // quoteReplacement keeps a $ or backslash in the formatted text from being read as a
            // group reference.
            m.appendReplacement(buf, Matcher.quoteReplacement(text));
        }
        m.appendTail(buf);
        return buf.toString();
    }

    private static String format(String flags, String width, String precision, char conversion, Object value) {
        String spec = "%" + flags + width;
        switch (Character.toLowerCase(conversion)) {
        case 'd': case 'i': case 'x': case 'o': case 'u': {
            // A value that is not a Number is parsed from its trimmed string, so non-numeric text
            // throws NumberFormatException.
            long n = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
            // Formatter has no i or u conversion, so both become d; the toLowerCase above lets X
            // reach here and stay upper case.
            char c = conversion == 'i' || conversion == 'u' ? 'd' : conversion;
            if (precision == null) {
                return String.format(Locale.US, spec + c, n);
            }
            // C precision on an integer: at least that many digits
            String digits = String.format(Locale.US, "%0" + precision + c, n);
            // The width is applied to the padded digits as a string, with the 0 flag removed
            // because %s rejects it: "%6.3d" with 7 gives "007", then "   007".
            return String.format(Locale.US, "%" + flags.replace("0", "") + width + "s", digits);
        }
        case 'f': case 'e': case 'g': {
            double d = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
            return String.format(Locale.US, spec + (precision == null ? "" : "." + precision) + conversion, d);
        }
        default:
            // Other conversions, such as s, hand the value to String.format unchanged.
            return String.format(Locale.US, spec + (precision == null ? "" : "." + precision) + conversion, value);
        }
    }
}
