/*
 * A notification event that records the outcome of one data action: whether it succeeded, the data
 * id and type, and its source and destination.
 */
package Notification;

public class TracerNotification extends NotificationEvent {

    private boolean mSuccess;
    private String mDataId;
    private String mDataType;
    private String mSource;
    private String mDestination;

    public TracerNotification(Notifier notifier, String description, String subsystem,
            String notificationId, boolean success, String dataId, String dataType, String source,
            String destination) {

        // Severity and type are always TRACER, and the transfer mode is always PROTECTED. Callers
        // choose only the description, subsystem and id.
        super(notifier, description, NotificationSeverity.TRACER, subsystem, NotificationType.TRACER, notificationId, TransferMode.PROTECTED);

        mSuccess = success;
        mDataId = dataId;
        mDataType = dataType;
        mSource = source;
        mDestination = destination;
    }

    @Override
    public boolean isTracer() {
        return true;
    }

    @Override
    public boolean shouldLog() {
        return false;
    }

    @Override
    public String getDescription() {
        // The success flag is appended to the base description. For example, "Copy done" with
        // success false reads "Copy done, action succeeded : false".
        return super.getDescription() + ", action succeeded : " + mSuccess;
    }

    public String getDataId() {
        return mDataId;
    }

    public String getDataType() {
        return mDataType;
    }

    public String getDestination() {
        return mDestination;
    }

    public String getSource() {
        return mSource;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
