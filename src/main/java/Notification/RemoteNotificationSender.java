package Notification;

import DataStructures.WorkQueue;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

/**
 * Sender to place notifications on a work queue to be sent to a remote notification server.
 */
public class RemoteNotificationSender implements NotificationSender {

    private WorkQueue mQueue;

    public RemoteNotificationSender(WorkQueue queue) {
        mQueue = queue;
    }

    /* @see Notification.NotificationSender#send(Notification.NotificationEvent) */
    @Override
    public void send(NotificationEvent notification) {

        // Tracers are refused with an unchecked exception instead of being queued.
        if (notification.isTracer()) {
            throw new IllegalArgumentException("tracer notifications not handled");
        }

        // Get the default debug instance to log to.
        // XXX: we could set the debug instance in the notifier.
        Debug debug = DebugManager.getDefault();

        // Queuing is traced with the default debug instance, not one tied to the notifier.
        debug.printTrace("Queuing remote notification " + notification.getNotificationId());

        // addWork returning false means the queue is full. The event is dropped with a warning,
        // and the caller is not blocked.
        if (!mQueue.addWork(notification)) {
            debug.printWarning("Remote notification queue full -- dropping notification");
        }
    }

    /* @see Notification.NotificationSender#close() */
    @Override
    public void close() {
        // Closing the shared queue ends the remote delivery path for every user of this queue.
        mQueue.close();
    }

}
