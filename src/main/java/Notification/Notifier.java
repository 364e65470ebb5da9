package Notification;

import DataStructures.WorkQueue;

import com.syrobex.lib.net.LocalHost;

import java.net.URL;
import java.util.Hashtable;

/**
 * Interface for notifying about application events. Essentially, this results in an xml Notification message. Notifier
 * instances can be created for each thread, in which case an instance of this class can be used. Alternatively, the
 * global instance can be used. The Notifier uses a NotificationSender to send a notification, without expecting any
 * response back.
 */
public class Notifier {

    /**
     * Placeholder version used by the no-argument getInstance.
     */
    public static final String UNKNOWN_APPLICATION_VERSION = "UNKNOWN_APPLICATION_VERSION";

    public static final String UNKNOWN_PACS_VERSION = "UNKNOWN_PACS_VERSION";

    /**
     * Capacity of the remote work queue. When it is full, RemoteNotificationSender drops new
     * events.
     */
    private static final int NOTIFICATION_QUEUE_SIZE = 10;

    // Global notifier instance.
    private static Notifier mInstance = null;

    private Hashtable mUniqueKeys = new Hashtable();

    // Instance Variables
    private String mSubsystem;

    private String mPacsVersion;

    private String mAppVersion;

    private String mHostname;

    // Supporting classes
    private NotificationSender mSender;

    // Public static properties
    /**
     * Get the global instance of Notifier, creating a local notifier if none is set yet.
     * 
     * @param subsystem
     * @param pacsVersion
     * @param appVersion
     * @return the global instance.
     */
    public static synchronized Notifier getInstance(String subsystem, String pacsVersion, String appVersion) {

        // Only the first call's arguments take effect. Later calls return the existing instance
        // and ignore their parameters.
        if (mInstance == null) {
            // Always create notifiers in local mode.
            setInstance(createLocalNotifier(subsystem, pacsVersion, appVersion));
        }

        return mInstance;
    }

    /**
     * Setting the notifier instance allows the property to be initialized elsewhere.
     * 
     * @param notifier the instance to set.
     */
    public static synchronized void setInstance(Notifier notifier) {
        mInstance = notifier;
    }

    /**
     * Get an instance of Notifier which log messages to the default "UNKNOWN" destination. This should be used with
     * extreme caution, and only for debugging purposes.
     */
    public static synchronized Notifier getInstance() {
        // Shares the global instance with the three-argument getInstance, so whichever is called
        // first fixes the subsystem and versions.
        if (mInstance == null) {
            setInstance(createLocalNotifier("UNKNOWN_SUBSYSTEM",
                UNKNOWN_PACS_VERSION,
                UNKNOWN_APPLICATION_VERSION));
        }

        return mInstance;
    }

    public static Notifier createLocalNotifier(final String subsystem, final String pacsVersion,
        final String appVersion) {
        Notifier notifier = new Notifier(LocalHost.getLongName(),
            subsystem,
            pacsVersion,
            appVersion);
        notifier.setNotificationSender(new LocalNotificationSender());
        return notifier;
    }

    public static Notifier createRemoteNotifier(final String subsystem, final String pacsVersion,
        final String appVersion, final URL remoteNotificatioURL) {

        // The hostname is the literal "localhost" here, not the LocalHost lookup used by the other
        // factories.
        Notifier notifier = new Notifier("localhost",
            subsystem,
            pacsVersion,
            appVersion);
        WorkQueue queue = new WorkQueue(NOTIFICATION_QUEUE_SIZE);
        Thread worker = new RemoteNotificationWorker(remoteNotificatioURL,
            queue);
        // The sender is attached before the worker starts. Both share the same queue: the sender
        // only enqueues, and the worker delivers to the URL.
        notifier.setNotificationSender(new RemoteNotificationSender(queue));
        worker.start();

        return notifier;
    }

    public static Notifier createNotifier(final String subsystem,
        final String pacsVersion,
        final String appVersion,
        final NotificationSender sender) {
        Notifier notifier = new Notifier(LocalHost.getLongName(),
            subsystem,
            pacsVersion,
            appVersion);
        notifier.setNotificationSender(sender);
        return notifier;
    }

    public static Notifier createNullNotifier() {
        // All fields are null. This is workable only because NullNotificationSender never reads
        // the events it receives.
        Notifier notifier = new Notifier(null, null, null, null);
        notifier.setNotificationSender(new NullNotificationSender());
        return notifier;
    }

    // Constructor
    public Notifier(String hostname, String subsystem, String pacsVersion, String appVersion) {
        mHostname = hostname;
        mSubsystem = subsystem;
        mPacsVersion = pacsVersion;
        mAppVersion = appVersion;
    }

    /**
     * Default constructor.
     */
    public Notifier() {
    }

    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Close the notifier and any related resources (e.g. TCP connection), if needed.
     */
    public void close() {
        // Throws NullPointerException if no sender was ever set, for example after the no-argument
        // constructor.
        mSender.close();
    }

    /**
     * Set the notification sender to use.
     * 
     * @param sender
     */
    public void setNotificationSender(NotificationSender sender) {
        mSender = sender;
    }

    public String getSubsystem() {
        return mSubsystem;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getPacsVersion() {
        return mPacsVersion;
    }

    /**
     * Get the hostname associated with this notifier.
     * 
     * @return String containing the hostname.
     */
    public String getHostname() {
        return mHostname;
    }

    /**
     * Set the hostname associated with this notifier. In some cases, the notifier can be configured before the hostname
     * is known. FIXME: it would be better to make the hostname immutable.
     * 
     * @param newHostname
     */
    public void setHostname(String newHostname) {
        mHostname = newHostname;
    }

    /**
     * This function should be called if a notification is to be generated at program exit.
     */
    public void registerShutdown() {
        final String description = "Application exiting.";
        final NotificationType type = NotificationType.INFORMATION;
        final String notificationId = "DEFAULT_NOTIFICATION_ID";
        // The hook sends the exit notification through whatever sender is set when the JVM shuts
        // down. Each call registers another hook, so calling it twice sends two exit messages.
        Thread shutdownHook = new Thread() {
            @Override
            public void run() {
                notifyMessage(description,
                    type,
                    notificationId);
            }
        };

        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

    public void notifyMessage(String description, NotificationType type, String notificationId) {
        notify(NotificationSeverity.MESSAGE,
            description,
            type,
            notificationId);
    }

    public void notifyMinor(String description, NotificationType type, String notificationId) {
        notify(NotificationSeverity.MINOR,
            description,
            type,
            notificationId);
    }

    public void notifyMajor(String description, NotificationType type, String notificationId) {
        notify(NotificationSeverity.MAJOR,
            description,
            type,
            notificationId);
    }

    public void notifyCritical(String description, NotificationType type, String notificationId) {
        notify(NotificationSeverity.CRITICAL,
            description,
            type,
            notificationId);
    }

    public void notifyMessageOnlyOnce(String uniqueKey, String description, NotificationType type, String notificationId) {
        notifyOnlyOnce(NotificationSeverity.MESSAGE,
            uniqueKey,
            description,
            type,
            notificationId);
    }

    public void notifyMinorOnlyOnce(String uniqueKey, String description, NotificationType type, String notificationId) {
        notifyOnlyOnce(NotificationSeverity.MINOR,
            uniqueKey,
            description,
            type,
            notificationId);
    }

    public void notifyMajorOnlyOnce(String uniqueKey, String description, NotificationType type, String notificationId) {
        notifyOnlyOnce(NotificationSeverity.MAJOR,
            uniqueKey,
            description,
            type,
            notificationId);
    }

    public void notifyCriticalOnlyOnce(String uniqueKey, String description, NotificationType type, String notificationId) {
        notifyOnlyOnce(NotificationSeverity.CRITICAL,
            uniqueKey,
            description,
            type,
            notificationId);
    }

    /**
     * Send a tracer notification for the given data.
     * 
     * @param description
     * @param logged
     * @param dataID
     * @param dataType
     * @param source
     * @param destination
     * @param notificationId
     */
    public void notifyTracer(String description, boolean logged, final String dataID, final String dataType,
        final String source, final String destination, final String notificationId) {

        // Tracers bypass createNotification. RemoteNotificationSender rejects them with
        // IllegalArgumentException, so tracers need a local sender.
        notify(new TracerNotification(this, mSubsystem, description, notificationId, logged, dataID, dataType, source, destination));
    }

    public void notifyStatistics(String description, boolean logged, final String dataID, final String dataType,
        final String source, final String destination, float statisticValue, final String notificationId) {
    // Not implemented currently
    }

    public void notifyApplicationData(String description, String notificationId) {
        // Application data always uses PROTECTED transfer mode. LocalNotificationSender writes its
        // XML but never logs it, because shouldLog is false for this type.
        NotificationEvent notification = new NotificationEvent(this,
            mSubsystem,
            NotificationSeverity.APPLICATION_DATA,
            description,
            NotificationType.APPLICATION_DATA,
            notificationId,
            TransferMode.PROTECTED);

        mSender.send(notification);
    }

    /**
     * Send a notification with the given severity and description.
     * 
     * @param severity Severity for the notification.
     * @param description Description of the notification.
     * @param type Type of notification.
     * @param notificationId Unique identifier for the notification.
     */
    public void notify(NotificationSeverity severity, String description, NotificationType type, String notificationId) {
        mSender.send(createNotification(severity,
            description,
            type,
            notificationId));
    }

    /**
     * Send the given notification.
     * 
     * @param notification notification to send.
     */
    public void notify(NotificationEvent notification) {
        mSender.send(notification);
    }

    /**
     * Create a NotificationEvent encapsulating the given details, with the subsystem taken from the Notifier instance.
     * 
     * @param severity
     * @param description
     * @param type
     * @param notificationId
     * @return
     */
    public NotificationEvent createNotification(NotificationSeverity severity, String description, NotificationType type,
        String notificationId) {

        return new NotificationEvent(this,
            mSubsystem,
            severity,
            description,
            type,
            notificationId,
            TransferMode.NORMAL);
    }

    /**
     * Send a notification but only once for a given key (e.g. client version). Using this method, if this notification
     * has been sent previously from this Notifier, the notification will be dropped.
     * 
     * @param severity
     * @param uniqueKey
     * @param description
     * @param type
     * @param notificationId
     */
    public synchronized void notifyOnlyOnce(NotificationSeverity severity, String uniqueKey, String description, NotificationType type,
        String notificationId) {
        // Keys are kept for the notifier's lifetime. The first severity and description sent for a
        // key win, and later calls with that key are silently dropped. Hashtable throws
        // NullPointerException for a null key.
        if (mUniqueKeys.containsKey(uniqueKey)) {
            return;
        }
        // Only the key's presence matters; the stored value is never read.
        mUniqueKeys.put(uniqueKey,
            new Integer(1));
        notify(severity,
            getUniqueDescription(description,
                uniqueKey),
            type,
            notificationId);
    }

    private String getUniqueDescription(String description, String uniqueKey) {
        String spacer = " ";
        // For example, "Disk full" with key "AE1" becomes "[UNIQUE] Disk full [key: AE1]". A
        // description ending in a newline gets no space, so the key starts the next line.
        if (description.endsWith("\n")) {
            spacer = ""; //an expanded hints section almost definitely ends in \n ... we don't want this separating
        }

        return "[UNIQUE] " + description + spacer + "[key: " + uniqueKey + "]";
    }

    /**
     * Construct a description for the given message string and exception.
     * 
     * @param message String containing the basic information about the problem.
     * @param user A string describing which user performed the operation potentially causing the problem.
     * @param thrown Throwable thrown when the problem occured.
     * @return String containing the full description of the problem.
     */
    public static String getMessage(String message, String user, Throwable thrown) {
        return message + "\n" + getContext(user,
            thrown);
    }

    public static String getContext(String user, Throwable thrown) {
        // Throws NullPointerException if thrown is null; a null user prints as "null".
        return "(user:" + user + ") " + thrown.getMessage() + "\n" + getContext(thrown);
    }

    public static String getContext(Throwable thrown) {
        // Output is at most 3 top frames, plus one extra frame for a native top, then up to 7
        // caller frames, plus one summary line for each skipped block.
        final int maxlines = 7;
        int lines = maxlines;
        int top_of_stack = 3;

        StringBuffer context = new StringBuffer();

        StackTraceElement[] trace = thrown.getStackTrace();
        if (trace.length == 0) {
            return "(no stack trace)\n";
        }

        top_of_stack = Math.min(top_of_stack,
            trace.length);
        int i;
        for (i = 0; i < top_of_stack; i++) {
            context.append(trace[i]).append('\n');
        }

        // At this point i equals top_of_stack, so this appends the frame just below the shown top
        // frames.
        if (trace[0].isNativeMethod()) {
            // Display one more frame if the top of the stack is a native method
            context.append(trace[i++]).append('\n');
        }

        int skipped = 0;
        // Skips a run of platform-library frames, stopping at the first other frame. The last
        // frame is never counted as skipped.
        for (; i < trace.length - 1; i++) {
            String className = trace[i].getClassName();
            if (className.startsWith("java.") || className.startsWith("javax.") || className.startsWith("com.sun.") || className.startsWith("sun.")) {
                // This is Java/Sun code not calling any our methods (probably)
                skipped++;
                continue;
            }
            break;
        }
        // Example: 5 library frames are collapsed into one marker line. With 2, i is moved back
        // and lines grows to 9, so those 2 frames are printed without shortening the caller
        // section.
        if (skipped > 2) {
            context.append("[... skipped " + skipped + " stack frames of java/sun code ...]\n");
        } else {
            // If only a few lines can be skipped, don't bother skipping: move back and show them.
            i -= skipped;
            lines += skipped;
        }

        for (skipped = 0; i < trace.length && skipped < lines; i++, skipped++) {
            context.append(trace[i]).append("\n");
        }

        // print how many frames were skipped
        skipped = trace.length - i;
        if (skipped > 0) {
            context.append("[... skipped " + skipped + " remaining stack frames ...]\n");
        }

        return context.toString();
    }

    public static void main(String args[]) {

        System.out.println("Testing...!");

        String ID1 = "TEST_JAVA";
        String ID2 = "JJ";
        String ID3 = "KK";
        String MOD_PACS_VERSION = "PACS-4-7-1-P159";

        // The first getInstance call creates the global notifier. notifierForJj and notifierForKk below
        // receive the same object, still using subsystem TEST_JAVA.
        Notifier notifier = Notifier.getInstance(ID1,
            MOD_PACS_VERSION,
            MOD_PACS_VERSION);

        final String description = "Description; This is a long hints message.\n\tPlease be sure to follow <<here>> these steps:\n\t1. Here\n\t2. There";
        final NotificationType type = NotificationType.SECURITY;
        final String notificationId = "DEFAULT_NOTIFICATION_ID";

        notifier.registerShutdown();
        notifier.notifyMessage(description,
            type,
            notificationId);

        Notifier notifierForJj = Notifier.getInstance(ID2,
            MOD_PACS_VERSION,
            MOD_PACS_VERSION);

        Notifier notifierForKk = Notifier.getInstance(ID3,
            MOD_PACS_VERSION,
            MOD_PACS_VERSION);

        notifierForJj.notifyMajor("New Description for Major",
            NotificationType.INFORMATION,
            "NOTIFIER_TEST_1");

        notifierForKk.notifyMajor("Another Description for Major",
            NotificationType.INFORMATION,
            "NOTIFIER_TEST_1");

        notifier.notifyMessage("New notification system without hints",
            NotificationType.SECURITY,
            "NOTIFIER_TEST_1");

        notifier.notifyTracer("deleted study",
            true,
            "1.2.3.4.5.66666.7777",
            "SerInsUID",
            "devmod1",
            "devmod2",
            "NOTIFIER_TEST_2");

        String aeTitle = "UNIQUE_KEY_AE_TITLE";

        // Only this first call for the key is sent. The three later calls with the same key are
        // dropped, whatever their severity.
        notifier.notifyMessageOnlyOnce(aeTitle,
            "This is the only one that will show up",
            NotificationType.SECURITY,
            "NOTIFIER_TEST_1");

        notifier.notifyMinorOnlyOnce(aeTitle,
            "2222 This won't show since it's been reported already",
            NotificationType.SECURITY,
            "NOTIFIER_TEST_1");

        notifier.notifyMajorOnlyOnce(aeTitle,
            "3333 This won't show since it's been reported already",
            NotificationType.SECURITY,
            "NOTIFIER_TEST_1");

        notifier.notifyMessageOnlyOnce(aeTitle,
            "4444 This won't show since it's been reported already",
            NotificationType.SECURITY,
            "NOTIFIER_TEST_1");

        notifier.notifyMessage("Hello this is a test with no hints and prepend PREPEND",
            NotificationType.SECURITY,
            "NOTIFIER_TEST_1");

        notifier.notifyMessage("Hello this is another test with no hints and prepend PREPEND",
            NotificationType.SECURITY,
            "NOTIFIER_TEST_1");
    }
}
