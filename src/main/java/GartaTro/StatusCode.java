package GartaTro;

import java.util.HashMap;
import java.util.Map;

/**
 * Java content class for the outcome of a report data request: one instance for each value, so they compare with ==.
 */
public class StatusCode {

    /**
     * Filled by the constructor. A second instance with the same value replaces the first in
     * fromValue lookups.
     */
    private final static Map valueMap = new HashMap();
    public final static String _OK = "OK";
    /**
     * These constants are declared after valueMap so the map exists when the constructor registers
     * them; declaring them first would fail class initialisation with a NullPointerException.
     */
    public final static StatusCode OK = new StatusCode(_OK);

    public final static String _ERROR = "ERROR";
    public final static StatusCode ERROR = new StatusCode(_ERROR);

    private final String lexicalValue;

    protected StatusCode(String v) {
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
    public static StatusCode fromValue(String value) {
        StatusCode t = (StatusCode) valueMap.get(value);
        if (t == null) {
            throw new IllegalArgumentException("Not a StatusCode: " + value);
        }
        return t;
    }

    public static StatusCode fromString(String str) {
        return fromValue(str);
    }

}
