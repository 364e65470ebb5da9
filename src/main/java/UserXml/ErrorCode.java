/*
 * Maps each failure reason string to its single ErrorCode constant: the constructor registers
 * every instance in valueMap, and fromValue looks an instance up by its exact text.
 */
package UserXml;

import java.util.HashMap;
import java.util.Map;

/**
 * Java content class for why a user request failed: one instance for each value, so they compare with ==.
 */
public class ErrorCode {

    /**
     * Declared before the constants because static fields initialize in text order; the
     * constructors below put into this map, which would still be null if it came after them.
     */
    private final static Map valueMap = new HashMap();
    public final static String _OK = "OK";
    public final static ErrorCode OK = new ErrorCode(_OK);

    public final static String _FAILED_AUTHENTICATION_MACADDRESS = "FAILED_AUTHENTICATION_MACADDRESS";
    public final static ErrorCode FAILED_AUTHENTICATION_MACADDRESS = new ErrorCode(_FAILED_AUTHENTICATION_MACADDRESS);

    public final static String _FAILED_AUTHENTICATION_PASSWORD = "FAILED_AUTHENTICATION_PASSWORD";
    public final static ErrorCode FAILED_AUTHENTICATION_PASSWORD = new ErrorCode(_FAILED_AUTHENTICATION_PASSWORD);

    public final static String _FAILED_AUTHENTICATION_SID = "FAILED_AUTHENTICATION_SID";
    public final static ErrorCode FAILED_AUTHENTICATION_SID = new ErrorCode(_FAILED_AUTHENTICATION_SID);

    private final String lexicalValue;

    /**
     * Protected, so subclasses may add values; an instance built with text that is already
     * registered replaces the earlier entry in the map.
     */
    protected ErrorCode(String v) {
        lexicalValue = v;
        valueMap.put(v, this);
    }

    public String toString() {
        return lexicalValue;
    }

    public String getValue() {
        return lexicalValue;
    }

    /**
     * @throws IllegalArgumentException if the value is not one of this type's
     */
    public static ErrorCode fromValue(String value) {
        // Lookup is exact and case-sensitive: "OK" finds OK, while "ok" or null misses and throws.
        ErrorCode t = (ErrorCode) valueMap.get(value);
        if (t == null) {
            throw new IllegalArgumentException("Not a ErrorCode: " + value);
        }
        return t;
    }

    public static ErrorCode fromString(String str) {
        return fromValue(str);
    }

}
