package com.syrobex.lib.j2cprotocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility class for miscellaneous message functionality.
 */
public class MessageUtilities {

    /**
     * The string used to separate the key and value in a formatted parameter. See {@link #formatParameterMap} for
     * details.
     */
    private static final String KEY_SEPARATOR = "=";

    /**
     * This method converts a list of formatted parameter strings into a map. Each parameter string is of the form
     * [KEY]=[VALUE]. The equals character is the separator. The [VALUE] may be empty but not null. Strings without a
     * separator are skipped.
     *
     * @param protocolParams List of formatted parameter strings.
     * @return A map containing the parameters contained in the formatted protocolParams string. The [KEY] part of the
     *         parameter string is used as the key in the map, while the [VALUE] part is used as the value.
     */
    public static Map parseParameterMap(List protocolParams) {

        // LinkedHashMap keeps the parameter order; a repeated key keeps its first position but
        // takes the last value.
        Map result = new LinkedHashMap();

        Iterator paramIter = protocolParams.iterator();
        while (paramIter.hasNext()) {
            String param = (String) paramIter.next();
            // The limit of 2 splits only at the first '=', so "a=b=c" maps "a" to "b=c" and "k="
            // maps "k" to "". Strings without '=' give one element and are skipped.
            String[] keyValue = param.split(KEY_SEPARATOR, 2);
            if (keyValue.length != 2) {
                continue;
            }
            result.put(keyValue[0], keyValue[1]);
        }

        return result;
    }

    /**
     * This method converts a map of parameters into a list of formatted parameter strings. Each parameter string is of
     * the form [KEY]=[VALUE]. The equals character is the separator.
     *
     * @param parameters Map of parameters.
     * @return A List of properly formatted parameter strings.
     */
    public static List formatParameterMap(Map parameters) {
        List result = new ArrayList(parameters.size());
        Iterator entryIter = parameters.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIter.next();
            // Map keys or values that contain '=' will not parse back to the same pair.
            result.add(entry.getKey() + KEY_SEPARATOR + entry.getValue());
        }
        return result;
    }

    /**
     * Parses the integer from the given string
     *
     * @param inputString the string to parse
     * @return the integer value corresponding to the given string
     * @throws J2cProtocolException if a NumberFormatException occurs
     */
    public static int parseInteger(String inputString) throws J2cProtocolException {
        try {
            // Leading or trailing spaces and a null input both make this throw.
            return Integer.parseInt(inputString);
        }
        catch (NumberFormatException e) {
            throw new J2cProtocolException("Invalid Number Format for input string: " + inputString);
        }
    }

    /**
     * Parses a Boolean from a String, falling back on a supplied default in the event that the supplied string is null.
     *
     * @param boolAsString the String form of the boolean value to be parsed, which may be null
     * @param defaultBool the default value to use if the input string is null.
     * @return the boolean value corresponding to the given string
     */
    public static boolean parseBoolean(final String boolAsString, final boolean defaultBool) {
        // Only a null input uses the default; any text other than "true" (ignoring case) gives
        // false.
        return boolAsString != null ? Boolean.valueOf(boolAsString).booleanValue() : defaultBool;
    }

}
