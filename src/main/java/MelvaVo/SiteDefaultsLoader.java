package MelvaVo;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the site's control file from the server at login and hands it to the session.
 */
public class SiteDefaultsLoader
{
    /**
     * Reads the control file from the session's control file URL (set by the login strategy).
     * Returns null when the session has no such URL, as in standalone work.
     *
     * @throws UrlFetchException when the file can't be fetched or parsed
     */
    public static ControlFile loadSiteDefaults(ProtocolRepository session) throws UrlFetchException
    {
        URL url = session.getControlFileUrl();
        if (url == null)
        {
            return null;
        }
        try
        {
            InputStream input = url.openStream();
            try
            {
                ControlFile controlFile = new ControlFile(input, url.toExternalForm());
                controlFile.Read();
                return controlFile;
            }
            finally
            {
                // Closed in finally, so the stream is released whether reading succeeds or throws.
                input.close();
            }
        }
        catch (IOException e)
        {
            // I/O failures carry the exception's toString and parse failures only its message;
            // both are wrapped with the URL.
            throw new UrlFetchException(url, e.toString());
        }
        catch (ControlFileException e)
        {
            throw new UrlFetchException(url, e.getMessage());
        }
    }

    /**
     * Replaces the session's control file with the one given; a null from loadSiteDefaults is
     * passed on unchanged.
     */
    public static void applyControlFile(ProtocolRepository session, ControlFile controlFile)
    {
        session.setControlFile(controlFile);
    }
}
