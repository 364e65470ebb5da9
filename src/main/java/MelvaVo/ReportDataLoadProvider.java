/*
 * Loads the report data of a series by running a ReportDataLoader for its header, with callbacks
 * going through the event-thread invoker. Failures are turned into NotificationExceptions that
 * carry a message, a notification type and a code before they reach the caller's listener.
 */
package MelvaVo;

import Notification.NotificationType;

import DrariNix.RisDataClient.IncompatibleSchemaException;
import DrariNix.RisDataClient.RisDataException;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.io.IOException;

public class ReportDataLoadProvider implements SeriesLoadProvider
{
    private ProtocolRepository reportClient;

    public ReportDataLoadProvider(ProtocolRepository reportClient)
    {
        this.reportClient = reportClient;
    }

    @Override
    public TaskController loadSeries(SeriesHeader sh, CallListener listener)
    {
        // Wrapping comes before execute, so every exception the loader reports passes through the
        // translation below.
        listener = wrapListener(listener);
        return CallableUtilities.execute(new ReportDataLoader(reportClient, sh), listener, Invoker.EVENT_THREAD_INVOKER);
    }

    private CallListener wrapListener(CallListener listener)
    {
        return new CallListenerWrapper(listener)
        {
            @Override
            public void handleException(Exception e)
            {
                Exception wrapperException;
                // The checks run in order, so an exception matching more than one type takes the
                // first matching branch.
                if (e instanceof IOException)
                {
                    wrapperException = new NotificationException("Unable to connect to report viewer server", e, NotificationType.NETWORK, "IV_7");
                }
                else if (e instanceof IncompatibleSchemaException)
                {
                    wrapperException = new NotificationException("Incompatible schema", e, NotificationType.PROTOCOL, "IV_8");
                }
                else if (e instanceof RisDataException)
                {
                    wrapperException = new NotificationException("Error getting data from report viewer server", e, NotificationType.PROTOCOL, "IV_8");
                }
                else
                {
                    // Any other exception reaches the listener unchanged.
                    wrapperException = e;
                }
                // The translated exception goes on to the listener that was wrapped.
                mWrappedCallListener.handleException(wrapperException);
            }
        };
    }
}
