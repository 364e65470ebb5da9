/*
 * Formats a key/value pair into a message and sends it over a connection that the subclass opens.
 * If a resolver is set, it waits for a matching acknowledgement and retries a configured number of
 * times. sendAsync hands sendMessage to one static executor shared by every sender instance. Any
 * failure goes to handleError, and the connection is closed whether or not the send succeeded.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.Executor;

import java.io.IOException;
import java.net.UnknownHostException;

public abstract class AbstractMessageSender
{
    public static final String TRUE_VALUE = "1";
    public static final String FALSE_VALUE = "0";

    public static final String RETRY_KEY = "Retry";
    public static final String WAIT_RETRY_KEY = "WaitRetryMillisec";

    private static final Executor sendExecutor = new BoundedExecutor(1);

    public final String destination;
    public final ServerConnectionConfig settings;
    public final PairNameFormatter messageFormatter;
    public final PairNameResolver ackFormatter;

    public AbstractMessageSender(String host, ServerConnectionConfig settings, PairNameFormatter messageFormatter,
            PairNameResolver ackFormatter)
    {
        this.destination = host;
        this.settings = settings;
        this.messageFormatter = messageFormatter;
        this.ackFormatter = ackFormatter;
    }

    public abstract MagViewConnection openConnection() throws UnknownHostException, IOException;

    public final void sendAsync(final String key, final String value)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                sendMessage(key, value);
            }
        };
        sendExecutor.execute(task);
    }

    /**
     * Posts the error-logger report, which carries only the throwable's message, through the
     * event-queue helper; the full trace is printed at once on the calling thread.
     */
    public void handleError(String msg, final Throwable ex)
    {
        EventQueueUtilities.invokeNowOrLater(new Runnable()
        {
            @Override
            public void run()
            {
                ErrorLogger.getInstance().reportMessage(settings.getContext(), ex.getMessage());
            }
        });

        DebugUtilities.printException(msg, ex);
    }

    public void sendMessage(String key, String value)
    {
        // Holds placeholder text until format succeeds, so a formatting failure is reported with
        // this text instead of a half-built message.
        String msg = "Error building message.";
        MagViewConnection con = null;
        try
        {
            msg = messageFormatter.format(key, value);
            DebugUtilities.printTrace("Sending message to " + destination + ": " + msg);
            con = openConnection();
            // A null expected reply means a single send ends the exchange and no reply is read.
            String ack = null != ackFormatter ? ackFormatter.resolve(key, value) : null;
            int count = Integer.valueOf(settings.getRetryCount());
            long millis = Long.valueOf(settings.getRetryWaitMillis());
            // A zero or negative retry count still allows one attempt. Example: a count of 3 runs
            // the loop with count 2, 1 and 0, and a failed third try leaves count at -1.
            if (count <= 0)
            {
                count = 1;
            }
            while (--count >= 0)
            {
                con.send(msg);
                if (null == ack)
                {
                    break; // No reply expected.
                }
                String rv = con.receive();
                if (null != rv && ack.equals(rv))
                {
                    DebugUtilities.printTrace("Acknowledged " + value);
                    break;
                }
                DebugUtilities.printError("Received wrong ack: " + (null == rv ? "" : rv));
                Thread.sleep(millis);
            }
            // Count is negative only when every attempt ended without the expected reply; each
            // break leaves it at zero or more.
            if (count < 0)
            {
                DebugUtilities.printError("Failed to get an acknowledgement for " + value);
            }
        } catch (Throwable t)
        {
            handleError(msg, t);
        } finally
        {
            if (null != con)
            {
                con.close();
            }
        }
    }
}
