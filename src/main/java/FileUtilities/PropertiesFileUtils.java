package FileUtilities;

import StreamUtilities.IOUtils;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class for interacting directly with properties files.
 */
public final class PropertiesFileUtils {

    private static final String KEY_VALUE_DELIMITER_REGEX = "(=|:)";

    private static final Pattern COMMENT_LINE_PATTERN = Pattern.compile("^(#|!).*");

    private PropertiesFileUtils() {
    }

    /**
     * Used to parse a property within a properties file.
     * @param propertyFile The file to be parsed.
     * @param property The property to be matched in the file.  If the property is encountered multiple times in the
     *                 file, the values of all occurrences are concatenated.
     * @return Returns the value of the property as it is in the file.  If the key was not found or has no value, the
     *         value returned is null.
     */
    public static String parsePropertyWithoutEscaping(File propertyFile, String property) {
        BufferedReader br = null;
        String line;

        try {
            br = new BufferedReader(new FileReader(propertyFile));
            // The value of the property when found. (Without any Escaping removed).
            StringBuilder valueAsRead = new StringBuilder();
            boolean isContinuation = false; // Flag for if the previous line of the property continues on this line.

            while ((line = br.readLine()) != null) {

                // Only trailing spaces are stripped, so a line ending in " \\ " still counts as a
                // continuation; leading tabs are kept.
                line = StringUtils.stripEnd(line, " "); // Some of the lines in the properties file could be padded.
                // That padding can corrupt the line ending character at the end of the line.  Do not clean the whole
                // The line as it can at the beginning of the line encounter tabs after the valuable characters have
                // started.

                if (isLineStartOfProperty(property, line)) {
                    // This is an instance of the property.  Use this line for the Value of the property.
                    line = extractValueFromKeyValue(line);
                } else if (!isContinuation || isCommentLine(line)) {
                    // This line does not continue the property, or is a comment line.  Do not commit this line.
                    continue;
                }

                // An odd number of trailing backslashes continues the line, as in java.util.Properties:
                // "a=x \\" and "a=x\\" both continue, "a=x\\\\" ends in an escaped backslash and does not.
                isContinuation = (line.length() - StringUtils.stripEnd(line, "\\").length()) % 2 == 1;
                if (isContinuation) { // Remove the continuation flag from the end of the line.
                    // Drops only the backslash; the space before it goes with the trim below.
                    line = line.substring(0, line.length() - 1);
                }

                // Concatenate the remaining lines of the property ignoring preceding and trailing white space.
                valueAsRead.append(!StringCheck.isStringBlank(line) ? line.trim() : "");
            }
            // An empty value and a missing key both return null.
            return valueAsRead.length() > 0 ? valueAsRead.toString() : null;
        } catch (IOException ioe) {
            DebugManager.getDefault().printWarning("PropertiesFileUtils: Could not read properties file: "
                    + propertyFile);
            return null;
        } finally {
            IOUtils.closeQuietly(br);
        }
    }

    private static boolean isLineStartOfProperty(String property, String line) {
        // The property name is spliced into the regex unquoted, so dots and other metacharacters
        // in it act as patterns; leading whitespace before the key never matches.
        return Pattern.matches("^" + property + "[ \t]*" + KEY_VALUE_DELIMITER_REGEX + ".*", line);
    }

    private static boolean isCommentLine(String line) {
        return COMMENT_LINE_PATTERN.matcher(line).matches();
    }

    private static String extractValueFromKeyValue(String line) {
        String[] keyVal = Pattern.compile(KEY_VALUE_DELIMITER_REGEX).split(line);

        // A line with nothing after the delimiter, e.g. "k=", splits to one element and has an
        // empty value.
        if (keyVal.length < 2) {
            DebugManager.getDefault().printWarning("PropertiesFileUtils: could not extract value from: "
                                                                       + line + " returning an empty value");
            return "";
        }
        // Takes everything after the first '=' or ':', so later delimiters stay in the value:
        // "url=a:b" gives "a:b".
        return line.substring(keyVal[0].length() + 1);
    }
}
