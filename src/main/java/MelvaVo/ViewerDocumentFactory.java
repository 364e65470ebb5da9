/*
 * Builds ServerSettings launch settings for three cases: defaults, a server base URL with a user
 * name and optional session id, or a local directory in CD-viewer mode. Each factory method calls
 * initialise only after its setters.
 */
package MelvaVo;

import java.io.File;
import java.net.URL;

public class ViewerDocumentFactory
{
    public static LaunchSettings createDefault()
    {
        ServerSettings document = new ServerSettings();

        document.initialise();
        return document;
    }

    public static LaunchSettings createFromUrl(URL baseUrl, String authentication)
    {
        // The null title leaves the session id unset.
        return createFromUrlWithTitle(baseUrl, authentication, null);
    }

    public static LaunchSettings createFromUrlWithTitle(URL baseUrl, String authentication, String title)
    {
        ServerSettings document = new ServerSettings();

        document.setBaseUrl(baseUrl);
        document.setUserName(authentication);
        document.setSessionId(title);
        document.initialise();
        return document;
    }

    public static LaunchSettings createFromFile(File root, String title)
    {
        ServerSettings document = new ServerSettings();

        document.setCdViewer(true);
        // The absolute form resolves a relative root against the current working directory.
        document.setCacheDirectory(root.getAbsoluteFile());
        document.setUserName(title);
        document.initialise();
        return document;
    }
}
