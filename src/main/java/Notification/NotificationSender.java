package Notification;

/**
 * Notification strategy interface. A Notifier is configured with a NotificationSender (e.g. a
 * LocalNotificationSender or a RemoteNotificationSender) which handles the notifications.
 */
public interface NotificationSender {

    /**
     * Send a notification.
     * 
     * @param notification The notification to send.
     */
    void send(NotificationEvent notification);

    /**
     * Close resources.
     */
    void close();
}
