package Notification;

/**
 * Null notification sender, which doesn't do anything.
 */
public class NullNotificationSender implements NotificationSender {

    /* @see Notification.NotificationSender#send(Notification.NotificationEvent) */
    @Override
    public void send(NotificationEvent notification) {
        //nothing
    }

    /* @see Notification.NotificationSender#close() */
    @Override
    public void close() {
        //nothing to do
    }

}
