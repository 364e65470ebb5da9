/*
 * Downloads a site file from the server and writes it to a local file. buildSiteUrl forms the
 * request URL from the server URL, a fixed servlet path and query parameters for action, user,
 * session id and client id.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import HttpUtilities.UriBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SiteDownloader
{

    public SiteDownloader()
    {
    }

    public static void download(URL sessionUrl, File siteFile)
        throws IOException
    {
        Log.trace("Downloading site "+LicenseKeys.PRIMARY_TEXT+" from " + sessionUrl + " to " + siteFile);
        // The local file is created or truncated before the connection opens, so a failed download
        // leaves it empty or partial.
        OutputStream out = new FileOutputStream(siteFile);
        InputStream in = null;
        try
        {
            URLConnection connection = sessionUrl.openConnection();
            // Caches are turned off so each download fetches the content from the server.
            connection.setUseCaches(false);
            in = connection.getInputStream();
            FileOperations.copy(in, out);
        }

        finally
        {
            // Each close has its own try so a failure closing one stream still lets the other
            // close; close errors are swallowed, but a failure during the copy still propagates.
            try
            {
                out.close();
            }
            catch(Exception exception) { }
            try
            {
                if(in != null)
                    in.close();
            }
            catch(Exception exception) { }
        }
    }

    public static URL buildSiteUrl(URL serverUrl, String username, String sid)
    {
        UriBuilder builder = new UriBuilder(serverUrl, "/XmlDataServlet/XmlDataServlet.Execute");
        // The action value is "getSite" followed by LicenseKeys.KEY_PREFIX.
        builder.addParameter("action", "getSite"+LicenseKeys.KEY_PREFIX);
        builder.addParameter("username", username);
        builder.addParameter("SID", sid);
        builder.addParameter("clientId", ProtocolRepository.CLIENT_ID);
        return builder.getUrl();
    }
}
