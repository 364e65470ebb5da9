package Notification;

import DataStructures.WorkQueue;

import HttpUtilities.HttpClient;
import HttpUtilities.UriBuilder;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

// A RemoteNotificationWorker is a thread that sends all the
// notifications received on its work queue, by posting the notifications
// to the desired URL.

public class RemoteNotificationWorker extends Thread {
    private WorkQueue mQueue;
    private URL mUrl;

    // mThreadCount is a static counter that will give us easily distinguished 
    // names (for debugging purposes) for all of the threads that are
    // created.

    private static volatile int mThreadCount = 0;

    private static final String SERVLET_PATH = "/Notification"
            + "/Notification.NotifierServlet";

    public RemoteNotificationWorker(URL url, WorkQueue queue) {
        // The counter is read and incremented without a lock, so two workers built at once may get
        // the same number; it only affects thread names.
        super("RemoteNotifier-" + mThreadCount++ + ":" + url);
        // As a daemon, a worker blocked on its queue does not keep the JVM alive at exit.
        setDaemon(true);
        String protocol = url.getProtocol();
        // Only http and https are accepted because the worker posts to a servlet; any other scheme
        // fails here at construction rather than later.
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            throw new IllegalArgumentException("invalid URL: "
                    + "must be http or https: " + url);
        }
        try {
            // SERVLET_PATH starts with "/", so it replaces any path in the given URL and keeps
            // only its protocol, host and port.
            mUrl = new URL(url, SERVLET_PATH);
        } catch (MalformedURLException e) {
            // Should not happen
            throw new IllegalStateException(e.toString());
        }
        mQueue = queue;
    }

    // run sends all of the messages queued up for the worker in turn.

    public void run() {
        while (true) {
            Object workItem = mQueue.getWork();
            // SHUTDOWN_CONSUMER is compared by identity, and it is the only way this loop ends.
            if (workItem == WorkQueue.SHUTDOWN_CONSUMER) {
                return;
            }
            // Any failure, including a queue item that is not a Notification, is logged and
            // skipped so one bad item does not stop the worker.
            try {
                NotificationEvent n = (NotificationEvent)workItem;
                postNotificationHttp(n);
            } catch (Exception e) {
                DebugManager.getDefault().printException("Error sending notification to " + mUrl,  e);
            }
        }
    }

    // postNotificationHttp posts a single Notification to the configured
    // notification servlet. 

    private void postNotificationHttp(NotificationEvent notification) {
        UriBuilder query = new UriBuilder();

        query.addParameter("description", notification.getDescription());
        query.addParameter("subsystem", notification.getSubsystem());
        query.addParameter("severity", notification.getSeverity().getName());
        query.addParameter("type", notification.getNotificationType().getName());
        query.addParameter("notificationid", notification.getNotificationId());
        // The identifier parameter is sent the subsystem value, so it always equals the subsystem
        // parameter.
        query.addParameter("identifier", notification.getSubsystem());
        query.addParameter("pacsversion", notification.getPacsVersion());
        query.addParameter("applicationversion", notification.getAppVersion());
        
        postHttp(query);
    }

    // postHttp posts the supplied query string to the notification servlet.

    private void postHttp(UriBuilder queryString) {
        String status;
        Debug debug = DebugManager.getDefault();
        String query = queryString.getQuery();
        try {
            status = HttpClient.sendPostRequest(mUrl, query);
            // Any response text other than exactly "OK" counts as a failure, and it is logged but
            // not retried.
            if (status.equals("OK")) {
                debug.printTrace("Notification successfully sent");
            } else {
                debug.printWarning("Notification failed: "
                        + "server response = " + status);
            }
        } catch (IOException e) {
            debug.printException("Error sending remote notification to " + mUrl, e);
        }
    }
}
