package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Utility class for handling operations related to the OnlineHelp index file.
 */
public class OnlineHelp
{
    /** 
     * The path where the online help will be hosted. 
     */
    public static final String ONLINE_HELP_PATH = "OnlineHelp/en/index.html";

    /**
     * Checks asynchronously whether the online help is available and reports
     * the result to the listener on the event thread.
     */
    public static TaskController checkOnlineHelpAsync(final ProtocolRepository bus, CallListener listener)
    {
        // The probe runs off the calling thread, and the listener is called back through
        // EVENT_THREAD_INVOKER.
        TaskController taskController = CallableUtilities.execute(new Callable<Boolean>()
                {
                    public Boolean call() throws Exception
                    {
                        return isAvailable(bus);
                    }
                },
                listener, Invoker.EVENT_THREAD_INVOKER);

        return taskController;
    }

    /**
     * Verifies if the online help is available on the server. The check is done
     * by verifying if a request for the ONLINE_HELP_PATH returns HTTP 200 (OK).
     *
     * @return true if the server returns HTTP 200. Otherwise false.
     */
    private static boolean probeOnlineHelp(ProtocolRepository bus)
    {
        URL serverUrl = getOnlineHelpUrl(bus);
        if (serverUrl == null)
        {
            // We failed to construct the online help URL. This means we already
            // know that the online help is not accessible.
            return false;
        }

        try
        {
            HttpURLConnection connection = (HttpURLConnection)serverUrl.openConnection();
            connection.connect();

            // Only exactly 200 counts as available; any other status, including other 2xx codes,
            // gives false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        }
        catch (IOException ex)
        {
            // I/O failures are logged and reported as unavailable rather than thrown.
            DebugManager.getDefault().printException(
                "Unexpected exception while trying to determine if the online help is available.",
                ex);

            return false;
        }
    }

    /**
     * Constructs the online help URL.
     *
     * @return Online help URL.
     */
    private static URL getOnlineHelpUrl(ProtocolRepository bus)
    {
        return HelpActionHandler.buildDocumentUrl(bus, ONLINE_HELP_PATH);
    }

    /**
     * Shows the online help in the user's web-browser.
     *
     * @param toolContext The context in which this is being launched.
     */
    public static void showOnlineHelp(ToolContext toolContext)
    {
        // No availability check is made here; the URL is launched as built.
        URL helpUrl = getOnlineHelpUrl(toolContext.getContext());
        HelpActionHandler.launchUrl(toolContext, helpUrl, "Online Help");
    }

    /**
     * Finds out if the user has access to the OnlineHelp located on the server.
     * This operation waits for a request to the server, so it should not be
     * used in the UI thread.
     *
     * @return True of the online help is accessible. Otherwise false.
     */
    public static boolean isAvailable(ProtocolRepository bus)
    {
        return probeOnlineHelp(bus);
    }

}
