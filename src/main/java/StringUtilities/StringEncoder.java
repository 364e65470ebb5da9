package StringUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import com.syrobex.lib.logging.Debug;

/**
 * Encodes strings.
 */
public final class StringEncoder {

    private StringEncoder() {
    }

    /** The name of the platform's default character encoding. */
    public static String getDefaultStringEncoding() {
        // Follows the JVM's default charset, which can differ between machines.
        return Charset.defaultCharset().name();
    }

    /** The string URL-encoded as UTF-8. */
    public static String urlEncode(String s) {
        return encode(s, "UTF-8");
    }

    /** The string URL-encoded as ISO-8859-1. */
    public static String urlEncodeISO_8859_1(String s) {
        return encode(s, "ISO-8859-1");
    }

    /** The string URL-encoded as UTF-8; a failure is printed to the debug log and gives the string as it is. */
    public static String urlEncode(String s, Debug debug) {
        return encode(s, "UTF-8", debug);
    }

    /** The string URL-encoded as ISO-8859-1; a failure is printed to the debug log and gives the string as it is. */
    public static String urlEncodeISO_8859_1(String s, Debug debug) {
        return encode(s, "ISO-8859-1", debug);
    }

    private static String encode(String s, String encoding) {
        try {
            // URLEncoder does form encoding: a space becomes "+", not "%20".
            return URLEncoder.encode(s, encoding);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8 and ISO-8859-1, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s, String encoding, Debug debug) {
        try {
            return URLEncoder.encode(s, encoding);
        } catch (UnsupportedEncodingException e) {
            // debug is used only on this path.
            debug.printException("Cannot URL-encode as " + encoding, e);
            return s;
        }
    }
}
