/*
 * Extends or kills a server session by posting a form query to the XmlDataServlet under the
 * connection's base URL. writeTo sends the extendSession action and readFrom sends killSession.
 * Both build the same query of action, username, session id and this client's id, post it, then
 * read one reply line. A reply of OK is success; an empty reply or any other line raises
 * IOException.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

import com.syrobex.lib.logging.DebugManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class XmlDataSessionClient
    implements Serializer
{
    /**
     * Resolved against the base URL with new URL(base, path), so the leading slash replaces any
     * path the base URL already has.
     */
    private static final String SERVLET_PATH = "/XmlDataServlet/XmlDataServlet.Execute";
    /**
     * Used as both connect and read timeout, so a stalled servlet fails with a timeout after five
     * seconds for each step.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    private static final String ACTION_PARAM = "action";
    private static final String USERNAME_PARAM = "username";
    private static final String SID_PARAM = "SID";
    private static final String CLIENT_ID_PARAM = "clientId";

    private static final String EXTEND_SESSION_ACTION = "extendSession";
    private static final String KILL_SESSION_ACTION = "killSession";

    /**
     * Sent as the clientId parameter with every request.
     */
    private final String clientId;

    public XmlDataSessionClient(String clientId)
    {
        this.clientId = clientId;
    }

    @Override
    public void writeTo(ServerConnectionSettings data)
        throws IOException
    {
        DebugManager.getDefault().printTrace("Extending server session: "
                                             + data);
        String query = buildQuery(data, EXTEND_SESSION_ACTION);
        postToServlet(buildServletUrl(data.getBaseUrl()), query);
    }

    @Override
    public void readFrom(ServerConnectionSettings data)
        throws IOException
    {
        DebugManager.getDefault().printTrace("Killing server session: "
                                             + data);
        String query = buildQuery(data, KILL_SESSION_ACTION);
        postToServlet(buildServletUrl(data.getBaseUrl()), query);
    }

    private static void postToServlet(URL servletURL, String query)
        throws IOException
    {
        // The query carries the session id, so it is kept out of the trace
        DebugManager.getDefault().printTrace(
               String.format("Posting to XmlDataServlet to extend session: "
                             + "URL=[%s]",
                             servletURL.toExternalForm()));

        HttpURLConnection connection = (HttpURLConnection)servletURL.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // Output must be enabled before getOutputStream is called, and the POST body is the query
        // string from buildQuery.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");

        // The body is written, flushed and closed here, before readReply calls getInputStream to
        // read the response.
        PrintWriter pw = new PrintWriter(connection.getOutputStream());
        pw.print(query);
        pw.flush();
        pw.close();

        readReply(connection);
    }

    private static void readReply(HttpURLConnection connection)
        throws IOException
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
            String reply = reader.readLine();
            if (reply == null)
            {
                throw new IOException("XmlDataServlet returned an empty response");
            }
            else if (reply.equals("OK"))
            {
                Log.trace("XmlDataServlet successfully extended server session");
            }
            else
            {
                // A non-OK reply that splits on "|" into three fields is reported as a servlet
                // error and any other shape as unrecognized, e.g. "a|b|c" gives the
                // unable-to-handle message; both throw IOException carrying the raw reply.
                String[] errorFormat = reply.split("\\|");
                if (errorFormat.length != 3)
                {
                    throw new IOException("XmlDataServlet returned an "
                        + "unrecognized reply: " + reply);
                }
                throw new IOException(
                    "XmlDataServlet was unable to handle the request: " + reply);
            }
        }
        finally
        {
            // The reader is closed even when an IOException is thrown above; if getInputStream
            // fails, reader is still null and nothing is closed.
            if (reader != null)
            {
                reader.close();
            }
        }
    }

    /**
     * Parameters go in the order action, username, SID, clientId; all values come from the
     * settings except clientId, which comes from this instance.
     */
    private String buildQuery(ServerConnectionSettings data, String action)
    {
        UriBuilder builder = new UriBuilder();
        builder.addParameter(ACTION_PARAM, action);
        builder.addParameter(USERNAME_PARAM, data.getUsername());
        builder.addParameter(SID_PARAM, data.getSessionId());
        builder.addParameter(CLIENT_ID_PARAM, clientId);
        return builder.getQuery();
    }

    private static URL buildServletUrl(URL hostUrl)
    {
        URL servletUrl;
        try
        {
            servletUrl = new URL(hostUrl, SERVLET_PATH);
        }
        catch (MalformedURLException ex)
        {
            // A malformed URL is rethrown unchecked, so writeTo and readFrom report it as
            // RuntimeException rather than IOException.
            throw new RuntimeException(ex);
        }
        return servletUrl;
    }
}
