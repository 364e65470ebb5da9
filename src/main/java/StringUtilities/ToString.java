package StringUtilities;

import java.util.Arrays;
import java.util.Set;

/**
 * Builds toString texts.
 */
public final class ToString {

    private ToString() {
    }

    /**
     * The object's class name and the given description, as Name[description].
     * @param qualified use the fully qualified class name
     */
    public static String object(Object o, boolean qualified, Object description) {
        // getSimpleName is "" for an anonymous class, which leaves just "[description]".
        String name = qualified ? o.getClass().getName() : o.getClass().getSimpleName();
        return name + "[" + description + "]";
    }

    public static String set(Set<?> set) {
        // Null gives "null", an empty set "{}".
        return set == null ? "null" : "{" + StringJoin.collectionJoin(set, ", ") + "}";
    }

    public static String array(Object[] array) {
        // Arrays.toString gives "null" for a null array.
        return Arrays.toString(array);
    }
}
