/*
 * Defines a fixed set of notification types, each created once and registered by name in a static
 * map. getInstance can then turn a name string back into the shared constant. The private
 * constructor means these constants are the only instances, so identity comparison is enough, as
 * NotificationEvent.shouldLog does with !=.
 */
package Notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Being final with a private constructor, the class keeps the set of types closed to the constants
 * below.
 */
public final class NotificationType {

    // Fields
    // ------------------------------------------------------------------------

    private static final Map mNotificationTypeMap = new HashMap();

    // Public Constants
    // ------------------------------------------------------------------------

    public static final NotificationType CONFIGURATION = new NotificationType("CONFIGURATION");

    public static final NotificationType CLIENT_CONFIGURATION = new NotificationType("CLIENT_CONFIGURATION");

    public static final NotificationType DATA_ERROR = new NotificationType("DATA_ERROR");

    public static final NotificationType DATABASE = new NotificationType("DATABASE");

    /**
     * Used by LocalNotificationSender for the event it logs when an XML file cannot be written.
     */
    public static final NotificationType FILE_IO = new NotificationType("FILE_IO");

    public static final NotificationType INFORMATION = new NotificationType("INFORMATION");

    public static final NotificationType INTERNAL = new NotificationType("INTERNAL");

    public static final NotificationType MEMORY = new NotificationType("MEMORY");

    public static final NotificationType NETWORK = new NotificationType("NETWORK");

    public static final NotificationType PROTOCOL = new NotificationType("PROTOCOL");

    public static final NotificationType SECURITY = new NotificationType("SECURITY");

    public static final NotificationType SYSTEM = new NotificationType("SYSTEM");

    /**
     * NotificationEvent.shouldLog excludes this type from the text log.
     */
    public static final NotificationType APPLICATION_DATA = new NotificationType("APPLICATION_DATA");

    public static final NotificationType TRACER = new NotificationType("TRACER");

    // Private Attributes
    // ------------------------------------------------------------------------

    private String mName;

    // Methods
    // ------------------------------------------------------------------------

    public static NotificationType getInstance(String name) {
        // Lookup uses the exact name: getInstance("DATABASE") returns DATABASE, while "database"
        // or an unknown name returns null.
        return (NotificationType) mNotificationTypeMap.get(name);
    }

    // Constructor
    // ------------------------------------------------------------------------

    private NotificationType(String name) {
        mName = name;
        // Static fields initialize in textual order, so the map must stay declared above the
        // constants; otherwise this put would run against a null map.
        mNotificationTypeMap.put(mName, this);
    }

    @Override
    public String toString() {
        // Prefixes the name with Object's default class-and-hash text; getName gives the bare
        // name.
        return super.toString() + ": " + mName;
    }

    public String getName() {
        return mName;
    }
}
