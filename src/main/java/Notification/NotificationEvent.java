package Notification;

import DateUtilities.DateStringBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class representing an encapsulated notification event, containing all the fields required by the notification
 * mechanism.
 */
public class NotificationEvent {

    /**
     * Millisecond-precision pattern in the local time zone, used for log and stderr output.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    // Notifier generating this notification. May not be reflected in fields below.
    private Notifier mNotifier;

    // Host the notification is applied to.
    private String mHostname;

    // Subsystem where the notification occurred.
    private String mSubsystem;

    // Severity of the notification.
    private NotificationSeverity mSeverity;

    // Notification description.
    private String mDescription;

    // Type of notification.
    private NotificationType mNotificationType;

    // Unique ID for the notification.
    private String mNotificationId;

    // Notification transfer mode.
    private TransferMode mTransferMode;

    // Local timestamp for when the notification occurred. This is in the local time zone.
    private Date mLocalTimestamp;

    public NotificationEvent(Notifier notifier,
        String subsystem,
        NotificationSeverity severity,
        String description,
        NotificationType type,
        String notificationId,
        TransferMode transferMode) {
        mNotifier = notifier;
        // The hostname is copied when the event is built, so later setHostname calls on the
        // notifier do not change it. The two version getters, by contrast, read from the notifier
        // at call time.
        mHostname = mNotifier.getHostname();
        mSubsystem = subsystem;
        mSeverity = severity;
        mDescription = description;
        mNotificationType = type;
        mNotificationId = notificationId;
        mTransferMode = transferMode;
        mLocalTimestamp = new Date();
    }

    /* @see java.lang.Object#equals(java.lang.Object) */
    @Override
    public boolean equals(Object obj) {
        // Check type and identity.
        if (!(obj instanceof NotificationEvent)) {
            return false;
        } else if (obj == this) {
            return true;
        }

        // Check if fields match.
        NotificationEvent that = (NotificationEvent) obj;
        // Notifier, hostname and timestamp are left out, so two events differing only in time
        // compare equal. All six compared fields must be non-null.
        return (mSubsystem.equals(that.mSubsystem)) && (mSeverity.equals(that.mSeverity))
            && (mDescription.equals(that.mDescription)) && (mNotificationType.equals(that.mNotificationType))
            && (mNotificationId.equals(that.mNotificationId)) && (mTransferMode.equals(that.mTransferMode));
    }

    /* @see java.lang.Object#hashCode() */
    @Override
    public int hashCode() {
        // Combines exactly the fields compared in equals, keeping hashCode consistent with it.
        return (mSubsystem.hashCode()) ^ (mSeverity.hashCode()) ^ (mDescription.hashCode())
            ^ (mNotificationType.hashCode()) ^ (mNotificationId.hashCode()) ^ (mTransferMode.hashCode());
    }

    /**
     * Get the notifier generating this notification. The fields on this object may not actually reflect the ones on the
     * notification object, as these may be specialized for the notification.
     * 
     * @return Notifier generating the notification.
     */
    public Notifier getNotifier() {
        return mNotifier;
    }

    /**
     * Should this notification event be reported as a tracer? Defaults to false and overridden in TracerNotification.
     * 
     * @return
     */
    public boolean isTracer() {
        return false;
    }

    public boolean shouldLog() {
        // An identity comparison is enough because NotificationType instances are singletons.
        return mNotificationType != NotificationType.APPLICATION_DATA;
    }

    public String getSubsystem() {
        return mSubsystem;
    }

    public String getAppVersion() {
        return mNotifier.getAppVersion();
    }

    public String getPacsVersion() {
        return mNotifier.getPacsVersion();
    }

    public NotificationSeverity getSeverity() {
        return mSeverity;
    }

    public String getDescription() {
        return mDescription;
    }

    public NotificationType getNotificationType() {
        return mNotificationType;
    }

    public String getNotificationId() {
        return mNotificationId;
    }

    public TransferMode getTransferMode() {
        return mTransferMode;
    }

    public String getHostname() {
        return mHostname;
    }

    /**
     * Get the timestamp when the notification occurred. This will be local to the machine generating the notification.
     * 
     * @return
     */
    public Date getTimestamp() {
        return mLocalTimestamp;
    }

    /**
     * Get a string representation of the local time this notification occurred. This is used for local logging. TODO:
     * why not use MilTime or DateStringBuilder?
     * 
     * @return
     */
    public String getFormattedLocalTime() {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(mLocalTimestamp);
        }
    }

    public String getFormattedGmtTime() {
        // GMT rendering of the same instant as getFormattedLocalTime.
        return DateStringBuilder.formatDate(DateStringBuilder.getDateTimeGmtMs(mLocalTimestamp));
    }

    public void setDescription(String newDescription) {
        // The description takes part in equals and hashCode, so changing it changes both results.
        mDescription = newDescription;
    }
}
