package Notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed set of severities. Each constant registers itself by name in a shared map as it is
 * constructed.
 */
public class NotificationSeverity {

    // Fields
    // ------------------------------------------------------------------------

    private static Map mSeverityMap = new HashMap();

    // Public Constants
    // ------------------------------------------------------------------------

    public static final NotificationSeverity MESSAGE = new NotificationSeverity("MESSAGE");

    public static final NotificationSeverity MINOR = new NotificationSeverity("MINOR");

    public static final NotificationSeverity MAJOR = new NotificationSeverity("MAJOR");

    public static final NotificationSeverity CRITICAL = new NotificationSeverity("CRITICAL");

    public static final NotificationSeverity APPLICATION_DATA = new NotificationSeverity("APPLICATION_DATA");

    public static final NotificationSeverity TRACER = new NotificationSeverity("TRACER");

    // Private Attributes
    // ------------------------------------------------------------------------

    private String mName;

    // Constructor
    // ------------------------------------------------------------------------
    /**
     * NotificationSeverity object.
     * 
     * @param name string containing name of severity level.
     */

    private NotificationSeverity(String name) {
        mName = name;
        // This works only because the map field is declared above the constants. If it were moved
        // below them, this put would throw NullPointerException during class initialisation.
        mSeverityMap.put(mName, this);
    }

    /**
     * Looks up the severity level registered under the given name.
     */
    public static NotificationSeverity getInstance(String name) {
        // Returns null for a name with no registered constant.
        return (NotificationSeverity) mSeverityMap.get(name);
    }

    @Override
    public String toString() {
        // Includes the default identity text; use getName for output.
        return super.toString() + ": " + mName;
    }

    /**
     * Gets the name of the severity level.
     * 
     * @return String containing the name.
     */

    public String getName() {
        return mName;
    }
}
